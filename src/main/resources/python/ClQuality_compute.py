# k-means over a range of K or of random seeds; writes the four CSV files read by the
# exploration window: <INPUT_FILE>-perIteration_metrics.csv, -perTopic_metrics.csv,
# -termsInTopics.csv (cluster centres) and -docTopicAssignments.csv (cluster and distance).
# usage: python ClQuality_compute.py params.txt   (key=value lines, see RunClusteringIteratively)
import sys
import numpy as np
from sklearn.cluster import KMeans
from sklearn.metrics import silhouette_score, davies_bouldin_score, calinski_harabasz_score, silhouette_samples
from sklearn.preprocessing import StandardScaler


def read_params(fn):
    p = {}
    with open(fn) as f:
        for line in f:
            if '=' in line:
                k, v = line.strip().split('=', 1)
                p[k.strip()] = v.strip()
    return p


p = read_params(sys.argv[1])
prefix = p['INPUT_FILE']
X = np.loadtxt(prefix + '.txt', delimiter=',', ndmin=2)
if p.get('NORMALIZE', 'False') == 'True':
    X = StandardScaler().fit_transform(X)
k_min, k_max, k_step = int(p['K_MIN']), int(p['K_MAX']), int(p.get('K_STEP', 1))
s_min, s_max, s_step = int(p['SEED_MIN']), int(p['SEED_MAX']), int(p.get('SEED_STEP', 1))
if k_max > k_min:
    runs = [(k, s_min) for k in range(k_min, k_max + 1, k_step)]
else:
    seeds = list(range(s_min, s_max + 1, s_step))
    if p.get('RANDOM_MODE', 'False') == 'True':
        seeds = list(np.random.randint(0, 2 ** 31 - 1, len(seeds)))
    runs = [(k_min, s) for s in seeds]

total_ss = ((X - X.mean(axis=0)) ** 2).sum()
f_it = open(prefix + '-perIteration_metrics.csv', 'w')
f_it.write('Iteration,K,Seed,SSE,Variance_Explained_Pct,Silhouette,Davies_Bouldin,Calinski_Harabasz\n')
f_top = open(prefix + '-perTopic_metrics.csv', 'w')
f_top.write('iteration,topic,N_documents,prevalence,mean_distance,silhouette\n')
f_terms = open(prefix + '-termsInTopics.csv', 'w')
f_terms.write('iteration,topic,' + ','.join('f%d' % j for j in range(X.shape[1])) + '\n')
f_docs = open(prefix + '-docTopicAssignments.csv', 'w')
f_docs.write('iteration,doc,topic,weight\n')
for it, (k, seed) in enumerate(runs, start=1):
    km = KMeans(n_clusters=k, random_state=int(seed), n_init=10).fit(X)
    lab = km.labels_
    dist = np.linalg.norm(X - km.cluster_centers_[lab], axis=1)
    ok = 1 < len(set(lab)) < len(X)
    sil = silhouette_score(X, lab) if ok else 0.0
    db = davies_bouldin_score(X, lab) if ok else 0.0
    ch = calinski_harabasz_score(X, lab) if ok else 0.0
    ve = 100.0 * (1 - km.inertia_ / total_ss) if total_ss > 0 else 0.0
    f_it.write('%d,%d,%d,%g,%g,%g,%g,%g\n' % (it, k, seed, km.inertia_, ve, sil, db, ch))
    sil_s = silhouette_samples(X, lab) if ok else np.zeros(len(X))
    for c in range(k):
        m = lab == c
        n = int(m.sum())
        f_top.write('%d,%d,%d,%g,%g,%g\n' % (it, c, n, n / len(X), dist[m].mean() if n else 0.0,
                                             sil_s[m].mean() if n else 0.0))
        f_terms.write('%d,%d,%s\n' % (it, c, ','.join('%g' % v for v in km.cluster_centers_[c])))
    for i in range(len(X)):
        f_docs.write('%d,%d,%d,%g\n' % (it, i, lab[i], dist[i]))
    print('iteration', it, 'K =', k, 'seed =', seed, 'silhouette =', sil)
for f in (f_it, f_top, f_terms, f_docs):
    f.close()
