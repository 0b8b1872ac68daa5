#!/usr/bin/env python3
"""Writes manifest.txt: the asset files the game code names and the atlas region names it
looks up by literal. Each literal found in findRegion(s)/createSprite(s)/createPatch(...) (or assigned to the variable, or put
in the map, given to it), in a String[] of frame names, or returned by a *RegionName/IconKey-style
getter is listed under every atlas its file names (getter names also under those of the files using
its types; failing both, those of its folder), and under the atlas its receiver is named after
(bgDeco: BGDECO) or a TextureAtlasConstants field passed just before it names. Gen.java
adds the names built from static data. Run from the repo root."""
import os, re, collections
SRC = 'src/main/java/com/tallerex/kasukabecity'
tac = re.findall(r'(\w+) = "(image/[^"]+\.txt)"', open(SRC + '/constant/TextureAtlasConstants.java').read())
consts = {k: v for k, v in tac if [a for a, _ in tac].count(k) == 1}  # fields set per texture size stay names
ref = re.compile(r'TextureAtlasConstants\.([A-Z0-9_]+)\b|"(image/[^"]+?\.txt)"')
call = re.compile(r'(?:findRegions?|createSprites?|createPatch)\(((?:[^()]|\([^()]*\))*)\)')
arr = re.compile(r'new String\[\]\s*\{([^}]*)\}')
lit = re.compile(r'"([A-Za-z0-9][A-Za-z0-9_\-]*)"')
looks = re.compile(r'^[A-Za-z][A-Za-z0-9]*([_-][A-Za-z0-9]+)+$')
getter = re.compile(r'RegionName|regionName|IconKey|ImageName|ImageFileName|ResourceName|TitleRegion|CurtainBaseName')
INDEXED = {'roulette_curtain': 6, 'roulette_curtain_rare': 6, 'roulette_curtain_normal': 6}  # findRegion(name, 1..n)
DIGITS = ['raid_number%d' % n for n in range(1, 6)]  # findRegions(name) in image/number.txt: index = the digit drawn (BattleNumber names 3-5 by a getter)

def key(k):
    k = k or ''
    if k.startswith('image/'): return k
    if k in consts: return consts[k]
    return k if re.fullmatch(r'[A-Z0-9_]+', k) and not k.endswith('SCALE') and k not in ('RAID_BG', 'RAID_BG_BATTLE', 'RAID_BG_BATTLE_RANKING', 'HELPBASE') else None

byname = {k.replace('_', '').lower(): key(k) for k in re.findall(r'public static (?:final )?String ([A-Z0-9_]+)\b', open(SRC + '/constant/TextureAtlasConstants.java').read()) if key(k)}  # receiver name -> atlas
files, texts = {}, set()
for dp, _, fn in os.walk(SRC):
    for f in fn:
        if f.endswith('.java'):
            s = open(os.path.join(dp, f), encoding='utf-8', errors='replace').read()
            files[os.path.join(dp, f)] = s
            texts |= set(re.findall(r'getText\(\s*"([^"]+)"', s))
words = {p: set(re.findall(r'\w+', s)) for p, s in files.items()}
atl = {p: {key(m.group(1) or m.group(2)) for m in ref.finditer(s)} - {None} for p, s in files.items()}
out = collections.defaultdict(lambda: collections.defaultdict(set))  # atlas -> name -> indices
def callers(p, s):  # the files that use a type declared in p
    types = set(re.findall(r'(?:enum|class|interface) (\w+)', s))
    return [q for q in files if q != p and words[q] & types]
for p, s in files.items():
    found = []  # (name, index or None)
    for m in call.finditer(s):
        a = m.group(1)
        idx = re.search(r'"\s*,\s*(-?\d+)\s*$', a)
        recv = re.search(r'(\w+)\s*\.\s*$', s[:m.start()])  # a receiver named like a field (bgDeco: BGDECO) names its atlas
        v = re.fullmatch(r'\s*(\w+)\s*(\.get\([^()]*\))?\s*', a)  # a variable or map: the literals put in it
        vals = (re.findall(r'\bput\("[^"]*",\s*"([^"]+)"\)', s) if v.group(2) else re.findall(r'\b%s\s*=\s*"([^"]+)"' % v.group(1), s)) if v else []
        for n in lit.findall(a) + [n for n in vals if looks.match(n)]:
            found.append((n, int(idx.group(1)) if idx else (-2 if ',' in a and not idx else None), recv and byname.get(recv.group(1).lower())))
    for m in re.finditer(r'TextureAtlasConstants\.(\w+)\s*,\s*"([A-Za-z][\w\-]*)"', s):  # (atlas, region) passed as a pair
        if key(m.group(1)): found.append((m.group(2), None, key(m.group(1))))
    for m in arr.finditer(s):
        found += [(n, None, None) for n in lit.findall(m.group(1))]
    got = [(n, None, None) for n in lit.findall(s) if looks.match(n) and n not in texts] if getter.search(s) else []
    users = callers(p, s) if got else []
    if any('+ "_gray"' in files[q] for q in users + [p]):  # a "_gray" twin for the unselected state
        got += [(n + '_gray', None, None) for n, _, _ in got if not n.endswith('_gray')]
    if '+ "_ja"' in s:  # a "_ja" twin picked by a language suffix
        got += [(n + '_ja', None, None) for n, _, _ in got if not n.endswith('_ja')]
    for names, targets in ((found, atl[p]), (got, atl[p].union(*(atl[q] for q in users)))):
        names = [x for x in names if not x[0].endswith(('-', '_'))]
        near = targets or set().union(*(v for q, v in atl.items() if os.path.dirname(q) == os.path.dirname(p)))
        for n, i, r in names:
            for t in (targets | {r} if r else near) or {'image/common/common.txt'}:
                out[t][n] |= set(range(1, INDEXED[n] + 1)) if n in INDEXED else {i}
for p, s in files.items():  # an atlas read whole by getRegions().first(): a background named after it, first on the page
    for m in re.finditer(r'"(image/([\w/]+?)\.txt)",\s*TextureAtlas\.class\)\.getRegions\(\)\.first\(\)', s):
        out[m.group(1)]['0' + m.group(2).split('/')[-1]] |= {None}
for n in DIGITS:
    for t in [t for t in out if n in out[t]] + ['image/number.txt']:
        out[t][n] = set(range(10))
code = lambda s: '\n'.join(l for l in s.split('\n') if not l.strip().startswith(('//', '*', '/*')))
every = lambda rx: sorted(set(m for s in files.values() for m in re.findall(rx, code(s))))
block = open(SRC + '/constant/TextureAtlasConstants.java').read().split('static {')[1]
variants = collections.defaultdict(set)
for k, v in re.findall(r'(\w+) = "(image/[^"]+)"', block):
    variants[k].add(v)
with open('tools/placeholders/manifest.txt', 'w') as w:
    w.write('# Written by scan.py. "files:" = textures/sounds named in code; "variants F:" = the paths of a\n'
            '# TextureAtlasConstants field per texture size; "atlas K:" = region names looked up in atlas K (a\n'
            '# path or field); name#1,2 = indexed regions, #* = index from data (0-20).\n')
    w.write('files: ' + ' '.join(every(r'"((?:image/|logo)[^"%]*\.(?:png|jpg|txt))"') + every(r'"((?:se|voice)/[^"%]*\.mp3)"')
            + ['bgm/%s.mp3' % k for k in every(r'bgmManager\.play\("(\w+)"')]) + '\n')
    ss = re.findall(r'"(spritestudio/[^"]+)"(?:\.replace\("(\w+)", "(\w+)"\))?,\s*"([^"]+\.json)"', '\n'.join(files.values()))
    w.write('files: ' + ' '.join(sorted({(d.replace(x, y) if x else d).rstrip('/') + '/' + j for d, x, y, j in ss})) + '\n')
    for k in sorted(variants):
        w.write('variants %s: %s\n' % (k, ' '.join(sorted(variants[k]))))
    for t in sorted(out):
        names = []
        for n in sorted(out[t]):
            ix = sorted(i for i in out[t][n] if i is not None and i >= 0) + (['*'] if -2 in out[t][n] else [])
            if ix and (None in out[t][n] or -1 in out[t][n]): ix = [-1] + ix
            names.append(n + ('#' + ','.join(map(str, ix)) if ix else ''))
        w.write('atlas ' + t + ': ' + ' '.join(names) + '\n')
