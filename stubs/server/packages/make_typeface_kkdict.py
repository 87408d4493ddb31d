#!/usr/bin/python3
"""Makes typeface_kkdict.zip, the rare-character font package the resource server stand-in serves
(DownloadActivity's "生僻字字体"). Unpacked into <root>/font/ it gives what FontPathManager looks for:
kkdict.ttf, kkdict_exta.ttf, kkdict_extb1.ttf, kkdict_extb2.ttf and version.txt (the package version).
The real faces are art that is not here: each is a copy of Debian's DejaVu Sans Mono (fonts-dejavu-core).
Rebuild: python3 stubs/server/packages/make_typeface_kkdict.py
"""
import os
import zipfile

VERSION = 1
OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'typeface_kkdict.zip')
FONT = '/usr/share/fonts/truetype/dejavu/DejaVuSansMono.ttf'
FONTS = ('kkdict.ttf', 'kkdict_exta.ttf', 'kkdict_extb1.ttf', 'kkdict_extb2.ttf')

with open(FONT, 'rb') as font_file:
    font = font_file.read()
with zipfile.ZipFile(OUT, 'w', zipfile.ZIP_DEFLATED) as zip_file:
    # fixed entry times: the same input makes the same zip (and md5)
    for file_name in FONTS:
        zip_file.writestr(zipfile.ZipInfo(file_name, (2016, 1, 1, 0, 0, 0)), font, zipfile.ZIP_DEFLATED)
    zip_file.writestr(zipfile.ZipInfo('version.txt', (2016, 1, 1, 0, 0, 0)), '%d\n' % VERSION,
                      zipfile.ZIP_DEFLATED)
