# Apriori frequent item sets (apriori.py) or contrast patterns for CLASS_FIELD=TARGET_CLASS:
# jumping emerging patterns, absent from the other records (apriori_JEP.py), or strong emerging
# patterns, with support at most MAX_SUPPORT_OTHERS in the other records (apriori_SEP.py).
# apriori_JEP.py and apriori_SEP.py run this script (extracted beside them) in their mode.
# INPUT_FILE: CSV with header Identifier[,class],items. An item string with blanks, ';' or '|'
# is split there, otherwise each character is an item. OUTPUT_FILE: Combination and counts.
# usage: python apriori.py params.txt
import csv
import os
import re
import sys
from itertools import combinations


def read_params(fn):
    p = {}
    with open(fn, encoding='utf-8') as f:
        for line in f:
            if '=' in line:
                k, v = line.strip().split('=', 1)
                p[k.strip()] = v.strip()
    return p


def items(s):
    s = s.strip()
    return frozenset(t for t in re.split(r'[\s;|]+', s) if t) if re.search(r'[\s;|]', s) else frozenset(s)


def frequent(transactions, min_count, max_size):
    """all item sets contained in at least min_count transactions, up to max_size items"""
    counts = {}
    level = {frozenset([i]) for t in transactions for i in t}
    size = 1
    while level and size <= max_size:
        c = {s: sum(1 for t in transactions if s <= t) for s in level}
        c = {s: n for s, n in c.items() if n >= min_count}
        counts.update(c)
        keys = list(c)
        size += 1
        level = {a | b for a, b in combinations(keys, 2) if len(a | b) == size}
        level = {s for s in level if all(frozenset(x) in c for x in combinations(s, size - 1))}
    return counts


def name(s):
    return ('' if all(len(i) == 1 for i in s) else ' ').join(sorted(s))


p = read_params(sys.argv[1])
mode = globals().get('MODE', os.path.basename(__file__))
with open(p['INPUT_FILE'], encoding='utf-8', errors='replace', newline='') as f:
    rows = list(csv.reader(f))[1:]
min_sup, min_size, max_size = float(p['MIN_SUPPORT']), int(p['MIN_SIZE']), int(p['MAX_SIZE'])
out = open(p['OUTPUT_FILE'], 'w')
if 'JEP' not in mode and 'SEP' not in mode:
    tr = [items(r[-1]) for r in rows if r]
    counts = frequent(tr, max(1, min_sup * len(tr)), max_size)
    out.write('Combination,Absolute_Count,Support\n')
    for s, n in sorted(counts.items(), key=lambda x: -x[1]):
        if len(s) >= min_size:
            out.write('%s,%d,%g\n' % (name(s), n, n / len(tr)))
else:
    target = [items(r[2]) for r in rows if len(r) > 2 and r[1].strip() == p['TARGET_CLASS']]
    others = [items(r[2]) for r in rows if len(r) > 2 and r[1].strip() != p['TARGET_CLASS']]
    max_other = 0.0 if 'JEP' in mode else float(p.get('MAX_SUPPORT_OTHERS', '0'))
    counts = frequent(target, max(1, min_sup * max(len(target), 1)), max_size)
    out.write('Combination,Target_Count,Target_Support,Non_target_count,Non_target_support\n')
    for s, n in sorted(counts.items(), key=lambda x: -x[1]):
        no = sum(1 for t in others if s <= t)
        so = no / len(others) if others else 0.0
        if len(s) >= min_size and (no == 0 if 'JEP' in mode else so <= max_other):
            out.write('%s,%d,%g,%d,%g\n' % (name(s), n, n / len(target), no, so))
out.close()
