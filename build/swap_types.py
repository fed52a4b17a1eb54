#!/usr/bin/env python3
"""Gives the linked resources the committed ids.

aapt 1 insists on attr being type 0x01, while the committed R classes have anim at 0x01 and
attr at 0x04, so res/values/public.xml pins the two swapped. This swaps type ids 0x01 and 0x04
back everywhere aapt wrote them: the resource table (type names, type chunks, every reference,
bag parents and keys, keys re-sorted), every compiled XML (resource map and typed values) and
the generated R sources. Then every field of the committed R classes must equal the built one.

usage: swap_types.py <in.ap_> <out.apk> <generated R dir> <committed R.java>...
"""
import re
import struct
import sys
import zipfile

A, B = 0x01, 0x04
REF_TYPES = (0x01, 0x02, 0x07, 0x08)


def swap_id(v):
    if v >> 24 == 0x7f:
        t = (v >> 16) & 0xff
        if t == A:
            return (v & 0xff00ffff) | (B << 16)
        if t == B:
            return (v & 0xff00ffff) | (A << 16)
    return v


def swap_u32(buf, off):
    struct.pack_into('<I', buf, off, swap_id(struct.unpack_from('<I', buf, off)[0]))


def swap_value(buf, off):
    # Res_value: size(2) res0(1) dataType(1) data(4)
    if buf[off + 3] in REF_TYPES:
        swap_u32(buf, off + 4)


def swap_type_id(buf, off):
    if buf[off] in (A, B):
        buf[off] = B if buf[off] == A else A


def fix_type_strings(buf, off):
    # Type names are indexed by type id - 1: swap the two string offsets.
    _, hsize, _ = struct.unpack_from('<HHI', buf, off)
    offs = off + hsize
    a, b = offs + 4 * (A - 1), offs + 4 * (B - 1)
    va, vb = struct.unpack_from('<I', buf, a)[0], struct.unpack_from('<I', buf, b)[0]
    struct.pack_into('<I', buf, a, vb)
    struct.pack_into('<I', buf, b, va)


def fix_type_chunk(buf, off):
    _, hsize, _ = struct.unpack_from('<HHI', buf, off)
    swap_type_id(buf, off + 8)
    count, entries_start = struct.unpack_from('<II', buf, off + 12)
    for i in range(count):
        eo = struct.unpack_from('<I', buf, off + hsize + 4 * i)[0]
        if eo == 0xFFFFFFFF:
            continue
        e = off + entries_start + eo
        esize, flags = struct.unpack_from('<HH', buf, e)
        if flags & 0x0001:  # complex: a bag
            swap_u32(buf, e + 8)
            n = struct.unpack_from('<I', buf, e + 12)[0]
            m = e + esize
            for j in range(n):
                swap_u32(buf, m + 12 * j)
                swap_value(buf, m + 12 * j + 4)
            maps = sorted((bytes(buf[m + 12 * j:m + 12 * j + 12]) for j in range(n)),
                          key=lambda r: struct.unpack_from('<I', r, 0)[0])
            buf[m:m + 12 * n] = b''.join(maps)
        else:
            swap_value(buf, e + esize)


def fix_arsc(data):
    buf = bytearray(data)
    _, hsize, size = struct.unpack_from('<HHI', buf, 0)
    off = hsize
    while off < size:
        ctype, chsize, csize = struct.unpack_from('<HHI', buf, off)
        if ctype == 0x0200:  # package
            type_strings = struct.unpack_from('<I', buf, off + 268)[0]
            fix_type_strings(buf, off + type_strings)
            sub = off + chsize
            while sub < off + csize:
                st, _, ssize = struct.unpack_from('<HHI', buf, sub)
                if st == 0x0202:  # type spec
                    swap_type_id(buf, sub + 8)
                elif st == 0x0201:  # type
                    fix_type_chunk(buf, sub)
                sub += ssize
        off += csize
    return bytes(buf)


def fix_xml(data):
    buf = bytearray(data)
    if len(buf) < 8 or struct.unpack_from('<H', buf, 0)[0] != 0x0003:
        return data
    _, hsize, size = struct.unpack_from('<HHI', buf, 0)
    off = hsize
    while off < size:
        ctype, chsize, csize = struct.unpack_from('<HHI', buf, off)
        if ctype == 0x0180:  # resource map
            for p in range(off + chsize, off + csize, 4):
                swap_u32(buf, p)
        elif ctype == 0x0102:  # start element
            ext = off + chsize
            astart, asize, acount = struct.unpack_from('<HHH', buf, ext + 8)
            for i in range(acount):
                swap_value(buf, ext + astart + asize * i + 12)
        elif ctype == 0x0104:  # cdata
            swap_value(buf, off + chsize + 4)
        off += csize
    return bytes(buf)


def swap_r_sources(gen_dir):
    import pathlib
    for path in pathlib.Path(gen_dir).rglob('R.java'):
        text = path.read_text()
        text = re.sub(r'0x7f0([14])([0-9a-fA-F]{4})',
                      lambda m: '0x7f0%d%s' % (B if m.group(1) == '1' else A, m.group(2)), text)
        path.write_text(text)


def r_fields(text):
    """{class.field: int or [ints]} of an R source, decimal or hex."""
    fields, cls = {}, None
    text = re.sub(r'/\*.*?\*/|//[^\n]*', '', text, flags=re.S)
    for m in re.finditer(r'class (\w+)|int(\[\])? (\w+)\s*(?:=\s*(\{[^}]*\}|[-\w]+))?\s*;', text):
        if m.group(1):
            cls = m.group(1)
            continue
        raw = m.group(4)
        if raw is None:
            value = 0
        elif raw.startswith('{'):
            value = [int(v, 0) for v in re.findall(r'-?(?:0x)?[0-9a-fA-F]+', raw)]
        else:
            value = int(raw, 0)
        fields['%s.%s' % (cls, m.group(3))] = value
    return fields


def main():
    src, dst, gen_dir, committed = sys.argv[1], sys.argv[2], sys.argv[3], sys.argv[4:]
    with zipfile.ZipFile(src) as zin, zipfile.ZipFile(dst, 'w') as zout:
        for info in zin.infolist():
            data = zin.read(info.filename)
            if info.filename == 'resources.arsc':
                zout.writestr(info.filename, fix_arsc(data), zipfile.ZIP_STORED)
                continue
            if info.filename.endswith('.xml'):
                data = fix_xml(data)
            zout.writestr(info.filename, data, info.compress_type)
    swap_r_sources(gen_dir)
    import pathlib
    built = {}
    for path in pathlib.Path(gen_dir).rglob('R.java'):
        if 'com/zenlavex/app' in path.as_posix():
            built = r_fields(path.read_text())
    bad = []
    for path in committed:
        for name, value in r_fields(open(path).read()).items():
            if built.get(name) != value:
                bad.append('%s: %s committed %s, built %s' % (path, name, value, built.get(name)))
    if bad:
        sys.exit('Resource ids differ from the committed R:\n' + '\n'.join(bad))


if __name__ == '__main__':
    main()
