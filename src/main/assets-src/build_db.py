#!/usr/bin/env python3
"""Builds an SQLite database of the app from an .sql file.

    python3 build_db.py SOURCE.sql TARGET.db [TARGET.info]

The .sql is plain SQLite SQL that may call these functions (registered here):
  blob(text)        the text as the app stores explanations: UTF-8, zero bytes up to a
                    multiple of 16, AES-128/ECB with the key of utils/BlobCodec.java
  tone_wav(key)     a short WAV tone for a voice key such as "zhong1" (pitch follows the
                    tone); it stands in for the recorded syllable
  picture_png(n)    a small grey PNG (frame and n bars); it stands in for a glyph picture
  movie_gif(n)      a small animated GIF of n frames; it stands in for a stroke movie
With TARGET.info, the decimal CRC32 of the built file is written there (no newline), as
SplashActivity reads it. Needs python3 and either the "cryptography" module or openssl.
"""
import math
import os
import sqlite3
import struct
import subprocess
import sys
import zlib

KEY = b"com.kk.dict.blob"


def aes_ecb(data):
    try:
        from cryptography.hazmat.primitives.ciphers import Cipher, algorithms, modes
        enc = Cipher(algorithms.AES(KEY), modes.ECB()).encryptor()
        return enc.update(data) + enc.finalize()
    except ImportError:
        return subprocess.run(["openssl", "enc", "-aes-128-ecb", "-nopad", "-K", KEY.hex()],
                              input=data, stdout=subprocess.PIPE, check=True).stdout


def blob(text):
    if text is None:
        return None
    data = text.encode("utf-8")
    data += b"\0" * (-len(data) % 16)
    return aes_ecb(data)


def tone_wav(key):
    rate, seconds = 8000, 0.3
    tone = int(key[-1]) if key and key[-1].isdigit() else 5
    # start and end pitch of the four tones (5: neutral)
    contour = {1: (330, 330), 2: (250, 330), 3: (250, 200), 4: (350, 220), 5: (260, 240)}[tone]
    n = int(rate * seconds)
    frames = bytearray()
    phase = 0.0
    for i in range(n):
        f = contour[0] + (contour[1] - contour[0]) * i / n
        phase += 2 * math.pi * f / rate
        envelope = min(1.0, i / 200.0, (n - i) / 400.0)
        frames.append(int(128 + 90 * envelope * math.sin(phase)))
    header = b"RIFF" + struct.pack("<I", 36 + len(frames)) + b"WAVE"
    header += b"fmt " + struct.pack("<IHHIIHH", 16, 1, 1, rate, rate, 1, 8)
    header += b"data" + struct.pack("<I", len(frames))
    return bytes(header + frames)


def picture_png(bars):
    w = h = 48
    rows = []
    for y in range(h):
        row = bytearray([0])
        for x in range(w):
            edge = x < 2 or y < 2 or x >= w - 2 or y >= h - 2
            bar = any(abs(y - (h * (k + 1)) // (bars + 1)) < 2 and 8 <= x < w - 8 for k in range(bars))
            row.append(60 if edge or bar else 235)
        rows.append(bytes(row))
    raw = b"".join(rows)

    def chunk(tag, data):
        return struct.pack(">I", len(data)) + tag + data + struct.pack(">I", zlib.crc32(tag + data) & 0xffffffff)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 0, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def movie_gif(frames):
    w = h = 16
    out = bytearray(b"GIF89a" + struct.pack("<HHBBB", w, h, 0x80, 0, 0))
    out += bytes([255, 255, 255, 0, 0, 0])  # palette: white, black
    out += b"\x21\xff\x0bNETSCAPE2.0\x03\x01\x00\x00\x00"  # loop
    for k in range(frames):
        out += b"\x21\xf9\x04\x00" + struct.pack("<H", 30) + b"\x00\x00"  # 0.3 s a frame
        out += b"\x2c" + struct.pack("<HHHHB", 0, 0, w, h, 0)
        pixels = [1 if y < (k + 1) * h // frames and 4 <= x < 12 else 0 for y in range(h) for x in range(w)]
        out += lzw_gif(pixels)
    out += b"\x3b"
    return bytes(out)


def lzw_gif(pixels):
    # minimum code size 2; a clear code before every code keeps the encoder trivial
    clear, end, size = 4, 5, 3
    bits, nbits = 0, 0
    data = bytearray()
    codes = []
    for p in pixels:
        codes += [clear, p]
    codes.append(end)
    for c in codes:
        bits |= c << nbits
        nbits += size
        while nbits >= 8:
            data.append(bits & 0xff)
            bits >>= 8
            nbits -= 8
    if nbits:
        data.append(bits & 0xff)
    out = bytearray([2])
    for i in range(0, len(data), 255):
        part = data[i:i + 255]
        out += bytes([len(part)]) + part
    out += b"\x00"
    return bytes(out)


def main():
    if len(sys.argv) < 3:
        sys.exit(__doc__)
    source, target = sys.argv[1], sys.argv[2]
    if os.path.exists(target):
        os.remove(target)
    db = sqlite3.connect(target)
    db.create_function("blob", 1, blob)
    db.create_function("tone_wav", 1, tone_wav)
    db.create_function("picture_png", 1, picture_png)
    db.create_function("movie_gif", 1, movie_gif)
    with open(source, encoding="utf-8") as f:
        db.executescript(f.read())
    db.commit()
    db.execute("VACUUM")
    db.close()
    if len(sys.argv) > 3:
        with open(target, "rb") as f:
            crc = zlib.crc32(f.read()) & 0xffffffff
        with open(sys.argv[3], "w") as f:
            f.write(str(crc))


if __name__ == "__main__":
    main()
