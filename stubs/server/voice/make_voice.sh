#!/bin/bash
# Stand-in for the online voice recordings (http://dict.example/voice/<key>.mp3, served by
# stubs/com/kk/server/ContentHandler): one short MP3 tone per voice key, pitch following the
# tone, made from the same tone_wav() as the voice.db package (src/main/assets-src/build_db.py).
# Needs python3 and lame (apt-get install lame). Run from this folder: bash make_voice.sh
set -e
KEYS="zi4 dian3 han4 yu3 xue2 xi2 zhong1 zhong4 guo2 ren2 da4 dai4 xiao3 shui3 mu4 lin2 sen1 miao3 ri4 yue4 ming2"
for key in $KEYS; do
    python3 -c "import sys; sys.path.insert(0, '../../../src/main/assets-src'); import build_db; sys.stdout.buffer.write(build_db.tone_wav('$key'))" > /tmp/voice_$key.wav
    lame --quiet -b 32 /tmp/voice_$key.wav $key.mp3
    rm -f /tmp/voice_$key.wav
done
