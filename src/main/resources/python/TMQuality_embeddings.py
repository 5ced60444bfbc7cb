# 1D and 2D embeddings of the items (groups of all iterations) of <INPUT_FILE>.csv
# (iteration,topic,values...). Writes <INPUT_FILE>_embeddings_results.csv: iteration,topic and per
# embedding the columns <label>_1d,<label>_2dx,<label>_2dy. Parameter lists are comma separated.
# UMAP, PaCMAP and LocalMAP are not packaged for Debian; neighbour-graph embeddings of scikit-learn
# stand in for them (spectral embedding for UMAP, Isomap for PaCMAP/LocalMAP), with the same
# neighbour counts. usage: python TMQuality_embeddings.py params.txt
import sys
import numpy as np
from sklearn.manifold import TSNE, SpectralEmbedding, Isomap
from threadpoolctl import threadpool_limits


def read_params(fn):
    p = {}
    with open(fn) as f:
        for line in f:
            if '=' in line:
                k, v = line.strip().split('=', 1)
                p[k.strip()] = v.strip()
    return p


def values(p, key):
    return [v.strip() for v in p[key].split(',') if v.strip()] if key in p and p[key] else []


p = read_params(sys.argv[1])
prefix = p['INPUT_FILE']
data = np.loadtxt(prefix + '.csv', delimiter=',', skiprows=1, ndmin=2)
keys, X = data[:, :2].astype(int), data[:, 2:]
n = len(X)
runs = []   # (label, function of n_components)
for v in values(p, 'tsne_perplexities'):
    perp = min(float(v), n - 1.0)
    runs.append(('tSNE_p' + v, lambda d, perp=perp: TSNE(n_components=d, perplexity=perp, random_state=0, init='random').fit_transform(X)))
for nb in values(p, 'umap_neighbors'):
    for md in values(p, 'umap_mindist') or ['0.1']:
        k = min(int(nb), n - 1)
        runs.append(('UMAP_n%s_d%s' % (nb, md), lambda d, k=k: SpectralEmbedding(n_components=d, n_neighbors=k, random_state=0).fit_transform(X)))
for name in ('pacmap', 'localmap'):
    for nb in values(p, name + '_neighbors'):
        k = min(int(nb), n - 1)
        runs.append(('%s_n%s' % (name, nb), lambda d, k=k: Isomap(n_components=d, n_neighbors=k).fit_transform(X)))
cols, header = [], []
# A few hundred items are embedded faster by one thread: t-SNE's parallel gradient steps on all
# cores cost more in thread synchronisation than they save, above all on a busy machine.
with threadpool_limits(limits=1 if n < 500 else None):
    for label, f in runs:
        e1, e2 = f(1), f(2)
        cols.append(np.column_stack([e1[:, 0], e2[:, 0], e2[:, 1]]))
        header += [label + '_1d', label + '_2dx', label + '_2dy']
        print('embedding', label, 'done')
with open(prefix + '_embeddings_results.csv', 'w') as out:
    out.write(','.join(['iteration', 'topic'] + header) + '\n')
    for i in range(n):
        out.write('%d,%d,' % (keys[i][0], keys[i][1]) + ','.join('%g' % c[i][j] for c in cols for j in range(3)) + '\n')
