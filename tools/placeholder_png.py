#!/usr/bin/env python3
"""Writes a placeholder PNG: one solid shape (a filled rectangle, or a circle with 'circle') in one colour.

Usage: placeholder_png.py PATH RRGGBB [SIZE] [circle]
"""
import struct
import sys
import zlib


def chunk(kind, data):
    body = kind + data
    return struct.pack(">I", len(data)) + body + struct.pack(">I", zlib.crc32(body) & 0xffffffff)


def main():
    path, colour = sys.argv[1], sys.argv[2]
    size = int(sys.argv[3]) if len(sys.argv) > 3 else 48
    circle = len(sys.argv) > 4 and sys.argv[4] == "circle"
    r, g, b = (int(colour[i:i + 2], 16) for i in (0, 2, 4))
    rows = b""
    c = (size - 1) / 2.0
    for y in range(size):
        rows += b"\0"
        for x in range(size):
            inside = not circle or (x - c) ** 2 + (y - c) ** 2 <= c * c
            rows += bytes((r, g, b, 255 if inside else 0))
    png = b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 6, 0, 0, 0))
    png += chunk(b"IDAT", zlib.compress(rows, 9)) + chunk(b"IEND", b"")
    with open(path, "wb") as f:
        f.write(png)


if __name__ == "__main__":
    main()
