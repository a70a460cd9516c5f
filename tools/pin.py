#!/usr/bin/env python3
"""Pins every resource in src/main/res to its value in R.java, the app's only R: writes
<out>/values/public.xml and <out>/values/ids.xml (each id a layout uses) for aapt.
Usage (from the project's root, run by the build): python3 tools/pin.py <out>"""
import os, re, glob, sys
R = open('src/main/java/com/zalmenia/kuaihaowei/R.java', encoding='utf-8').read()
vals = {}
cur = None
for line in R.splitlines():
    m = re.match(r'\s*public static final class (\w+)', line)
    if m: cur = m.group(1); continue
    m = re.match(r'\s*public static final int (\w+) = (\d+);', line)
    if m and cur != 'styleable':
        vals.setdefault(cur, {})[m.group(1)] = int(m.group(2))
res = 'src/main/res'
present = {}
for d in glob.glob(res + '/*'):
    base = os.path.basename(d).split('-')[0]
    if base in ('drawable', 'layout', 'menu', 'anim', 'raw', 'xml', 'color'):
        for f in os.listdir(d):
            present.setdefault(base, set()).add(f.split('.')[0])
    if base == 'values':
        for f in glob.glob(d + '/*.xml'):
            s = open(f, encoding='utf-8').read()
            for t, n in re.findall(r'<(color|string|style|dimen|attr|drawable|string-array|array|integer|bool)\s+name="([^"]+)"', s):
                if t == 'string-array': t = 'array'
                present.setdefault(t, set()).add(n.replace('.', '_'))
lines = ['<?xml version="1.0" encoding="utf-8"?>', '<resources>']
missing = []
for t in sorted(present):
    for n in sorted(present[t]):
        v = vals.get(t, {}).get(n)
        if v is None:
            missing.append(t + '/' + n); continue
        lines.append('<public type="%s" name="%s" id="0x%08x" />' % (t, n, v))
used = set()
for f in glob.glob(res + '/*/*.xml'):
    text = open(f, encoding='utf-8').read()
    used |= set(re.findall(r'@\+?id/(\w+)', text))
ids_used = {n: v for n, v in vals.get('id', {}).items() if n in used}
for n, v in sorted(ids_used.items(), key=lambda x: x[1]):
    lines.append('<public type="id" name="%s" id="0x%08x" />' % (n, v))
lines.append('</resources>')
out = sys.argv[1] + '/values'
os.makedirs(out, exist_ok=True)
open(out + '/public.xml', 'w', encoding='utf-8').write('\n'.join(lines) + '\n')
ids = ['<?xml version="1.0" encoding="utf-8"?>', '<resources>']
ids += ['<item type="id" name="%s"/>' % n for n in sorted(ids_used)]
ids.append('</resources>')
open(out + '/ids.xml', 'w', encoding='utf-8').write('\n'.join(ids) + '\n')
if missing: print('not in R.java (unpinned):', ' '.join(missing))
