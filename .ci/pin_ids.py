#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: each resource that res/ (and the PullToRefresh library's
res, unpacked by the build into target/apklib/res) defines and R.java names keeps R.java's id.
Each pinned id is declared in res/values/ids.xml. Run from the project's root after changing res/."""
import glob, os, re

R = 'src/main/java/com/garbenor/xiangyu/R.java'
RES = ['src/main/res', 'target/apklib/res']
ids, cur = {}, None
for line in open(R, encoding='utf-8'):
    m = re.match(r'\s*public static final class (\w+)', line)
    if m:
        cur = m.group(1)
    m = re.match(r'\s*public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);', line)
    if m and cur != 'styleable':
        ids[(cur, m.group(1))] = int(m.group(2), 0)

defined, layout_ids = set(), set()
for res in RES:
    for path in glob.glob(res + '/*/*'):
        folder, name = path.split('/')[-2:]
        kind = folder.split('-')[0]
        if name == 'public.xml':
            continue
        text = open(path, encoding='utf-8', errors='replace').read() if name.endswith('.xml') else ''
        if kind == 'values':
            for t, n in re.findall(r'<(string|color|dimen|style|bool|integer|string-array|array|integer-array|attr|declare-styleable)\s[^>]*name="([^"]+)"', text):
                t = {'string-array': 'array', 'integer-array': 'array'}.get(t, t)
                if t == 'declare-styleable':
                    for a in re.findall(r'<attr\s+name="([^":]+)"', text.split('name="%s"' % n, 1)[1].split('</declare-styleable>')[0]):
                        defined.add(('attr', a))
                else:
                    defined.add((t, n.replace('.', '_')))
            for n in re.findall(r'<item\s+type="id"\s+name="([^"]+)"', text) + re.findall(r'<item\s+name="([^"]+)"\s+type="id"', text):
                defined.add(('id', n))
        else:
            defined.add((kind, os.path.splitext(name.replace('.9.png', '.png'))[0]))
        layout_ids.update(re.findall(r'@\+id/(\w+)', text))
defined.update(('id', n) for n in layout_ids)

pinned = sorted(k for k in defined if k in ids)
with open('src/main/res/values/public.xml', 'w') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- ids kept from R.java, written by .ci/pin_ids.py -->\n<resources>\n')
    for t, n in pinned:
        f.write('    <public type="%s" name="%s" id="0x%08x" />\n' % (t, n, ids[(t, n)]))
    f.write('</resources>\n')
idsxml = 'src/main/res/values/ids.xml'
declared = set(re.findall(r'name="([^"]+)"', open(idsxml).read())) if os.path.exists(idsxml) else set()
missing = sorted(n for t, n in pinned if t == 'id' and n not in declared)
if missing:
    body = open(idsxml).read().rsplit('</resources>', 1)[0] if declared else '<?xml version="1.0" encoding="utf-8"?>\n<resources>\n'
    with open(idsxml, 'w') as f:
        f.write(body + ''.join('    <item type="id" name="%s" />\n' % n for n in missing) + '</resources>\n')
print('pinned %d resources' % len(pinned))
