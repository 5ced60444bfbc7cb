# Word clouds per class, side by side, written to one PNG.
# DATA_FILE: class_label,text (quoted CSV); COLORS_FILE: class_label,hex_color; OUTPUT_FILE: png;
# TITLE; WEIGHTING_MODE: frequency | topic_weights (then TERMS_IN_TOPICS_FILE: iteration,topic,terms...
# and the class labels "<iteration label>.<topic>"); ITERATION_LABELS: labels of iterations 1..n;
# WC_ORDER_MODE: labels | similarity (WC_SIMILARITY_ORDER: labels joined by |) | doc_count.
# usage: python TM_wordclouds.py params.txt
import collections
import csv
import math
import re
import sys
import matplotlib
matplotlib.use('Agg')
import matplotlib.pyplot as plt
from wordcloud import WordCloud


def read_params(fn):
    p = {}
    with open(fn, encoding='utf-8') as f:
        for line in f:
            if '=' in line:
                k, v = line.strip().split('=', 1)
                p[k.strip()] = v.strip()
    return p


p = read_params(sys.argv[1])
texts = collections.defaultdict(list)
with open(p['DATA_FILE'], encoding='utf-8', errors='replace') as f:
    for row in csv.DictReader(f):
        texts[row['class_label']].append(row['text'])
colors = {}
with open(p['COLORS_FILE'], encoding='utf-8') as f:
    for row in csv.DictReader(f):
        colors[row['class_label']] = row['hex_color']
labels = list(colors) if colors else sorted(texts)
labels = [l for l in labels if l in texts]
mode = p.get('WC_ORDER_MODE', 'labels')
if mode == 'similarity' and p.get('WC_SIMILARITY_ORDER'):
    order = p['WC_SIMILARITY_ORDER'].split('|')
    labels = [l for l in order if l in labels] + [l for l in labels if l not in order]
elif mode == 'doc_count':
    labels.sort(key=lambda l: -len(texts[l]))
weights = {}
if p.get('WEIGHTING_MODE') == 'topic_weights' and p.get('TERMS_IN_TOPICS_FILE'):
    it_labels = [s for s in p.get('ITERATION_LABELS', '').split(',') if s]
    with open(p['TERMS_IN_TOPICS_FILE'], encoding='utf-8') as f:
        rd = csv.reader(f)
        terms = next(rd)[2:]
        for row in rd:
            it, t = int(row[0]), int(row[1])
            names = {'%d.%d' % (it, t), '%s.%d' % (it_labels[it - 1] if 0 < it <= len(it_labels) else it, t)}
            for l in labels:
                nums = re.findall(r'\d+\.\d+', l)
                if any(n in names for n in nums):
                    weights[l] = {terms[i]: float(v) for i, v in enumerate(row[2:]) if float(v) > 0}
n = max(1, len(labels))
cols = min(4, n)
rows = math.ceil(n / cols)
fig, axes = plt.subplots(rows, cols, figsize=(4.5 * cols, 3.5 * rows + 0.6), squeeze=False)
for ax in axes.flat:
    ax.axis('off')
for ax, l in zip(axes.flat, labels):
    freq = weights.get(l) or collections.Counter(w for t in texts[l] for w in re.findall(r'\w\w+', t.lower()))
    if freq:
        c = colors.get(l, '#404040')
        wc = WordCloud(width=450, height=300, background_color='white', color_func=lambda *a, **k: c)
        ax.imshow(wc.generate_from_frequencies(freq), interpolation='bilinear')
    ax.set_title('%s (%d)' % (l, len(texts[l])), color=colors.get(l, 'black'))
fig.suptitle(p.get('TITLE', ''))
fig.tight_layout()
fig.savefig(p['OUTPUT_FILE'], dpi=80)
print('word clouds written to', p['OUTPUT_FILE'])
