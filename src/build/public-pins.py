"""Prints a values/public.xml that pins the ids of the checked-in R.java, R.2.java and R.3.java.

Only resources that exist in the given res directory are pinned: aapt1 rejects a pin without its resource.
"""
import glob, os, re, sys

rdir, res = sys.argv[1], sys.argv[2]
have = set()
for f in glob.glob(os.path.join(res, 'values*', '*.xml')):
    for m in re.finditer(r'<(string|plurals|style|item type="(\w+)")\s+name="([^"]+)"', open(f, encoding='utf-8').read()):
        have.add((m.group(2) or m.group(1), m.group(3).replace('.', '_')))
for d in glob.glob(os.path.join(res, '*')):
    t = os.path.basename(d).split('-')[0]
    if t != 'values':
        for f in os.listdir(d):
            have.add((t, f.split('.')[0]))
print('<?xml version="1.0" encoding="utf-8"?>\n<resources>')
for f in sorted(glob.glob(os.path.join(rdir, 'R*.java'))):
    kind = None
    for line in open(f, encoding='utf-8'):
        m = re.search(r'class (\w+) \{', line)
        if m:
            kind = m.group(1)
        m = re.search(r'int (\w+) = (0x[0-9a-f]+);', line)
        if m and kind and (kind, m.group(1)) in have:
            name = m.group(1).replace('_', '.') if kind == 'style' else m.group(1)
            print(f'  <public type="{kind}" name="{name}" id="{m.group(2)}"/>')
print('</resources>')
