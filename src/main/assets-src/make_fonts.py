#!/usr/bin/python3
"""Makes the blank placeholder fonts the app loads from its assets (font/font_ruikt.ttf, the calligraphy
face of the home cards and moments; font/radicals.ttf, the radicals' face). The real faces are art that is
not here: these are valid TrueType fonts whose glyphs are empty, so text falls back to the system face.
Rebuild (Debian's python3-fonttools): /usr/bin/python3 src/main/assets-src/make_fonts.py
"""
import os
from fontTools.fontBuilder import FontBuilder
from fontTools.pens.ttGlyphPen import TTGlyphPen

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'assets', 'font')

for file_name, family in (('font_ruikt.ttf', 'KK Ruikai'), ('radicals.ttf', 'KK Radicals')):
    fb = FontBuilder(1000, isTTF=True)
    fb.setupGlyphOrder(['.notdef', 'space'])
    fb.setupCharacterMap({0x20: 'space'})
    empty = TTGlyphPen(None).glyph()
    fb.setupGlyf({'.notdef': empty, 'space': empty})
    fb.setupHorizontalMetrics({'.notdef': (500, 0), 'space': (500, 0)})
    fb.setupHorizontalHeader(ascent=880, descent=-120)
    fb.setupNameTable({'familyName': family, 'styleName': 'Regular'})
    fb.setupOS2(sTypoAscender=880, sTypoDescender=-120, usWinAscent=880, usWinDescent=120)
    fb.setupPost()
    fb.save(os.path.join(OUT, file_name))
