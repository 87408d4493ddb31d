#!/usr/bin/python3
"""Makes typeface_kkdict.zip, the rare-character font package the resource server stand-in serves
(DownloadActivity's "生僻字字体"). Unpacked into <root>/font/ it gives what FontPathManager looks for:
kkdict.ttf, kkdict_exta.ttf, kkdict_extb1.ttf, kkdict_extb2.ttf and version.txt (the package version).
The real faces are art that is not here: these are valid TrueType fonts whose glyphs are empty (as
src/main/assets-src/make_fonts.py makes the app's own placeholder fonts).
Rebuild (Debian's python3-fonttools): /usr/bin/python3 stubs/server/packages/make_typeface_kkdict.py
"""
import io
import os
import zipfile
from fontTools.fontBuilder import FontBuilder
from fontTools.pens.ttGlyphPen import TTGlyphPen

VERSION = 1
OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'typeface_kkdict.zip')
FONTS = (('kkdict.ttf', 'KK Dict'), ('kkdict_exta.ttf', 'KK Dict Ext A'),
         ('kkdict_extb1.ttf', 'KK Dict Ext B1'), ('kkdict_extb2.ttf', 'KK Dict Ext B2'))


def blank_font(family):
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
    fb.font['head'].created = fb.font['head'].modified = 0
    data = io.BytesIO()
    fb.save(data)
    return data.getvalue()


with zipfile.ZipFile(OUT, 'w', zipfile.ZIP_DEFLATED) as zip_file:
    # fixed entry times: the same input makes the same zip (and md5)
    for file_name, family in FONTS:
        zip_file.writestr(zipfile.ZipInfo(file_name, (2016, 1, 1, 0, 0, 0)), blank_font(family),
                          zipfile.ZIP_DEFLATED)
    zip_file.writestr(zipfile.ZipInfo('version.txt', (2016, 1, 1, 0, 0, 0)), '%d\n' % VERSION,
                      zipfile.ZIP_DEFLATED)
