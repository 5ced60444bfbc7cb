# DBSCAN / OPTICS / HDBSCAN over a range of eps (min_cluster_size for HDBSCAN) or of min_samples;
# writes the four CSV files read by the exploration window. The noise points form the last group
# of every iteration. usage: python DensityCl_compute.py params.txt
import sys
import numpy as np
from scipy.sparse.csgraph import minimum_spanning_tree
from scipy.spatial.distance import cdist
from sklearn.cluster import DBSCAN, OPTICS
from sklearn.metrics import silhouette_score, davies_bouldin_score, calinski_harabasz_score
from sklearn.preprocessing import StandardScaler


def read_params(fn):
    p = {}
    with open(fn) as f:
        for line in f:
            if '=' in line:
                k, v = line.strip().split('=', 1)
                p[k.strip()] = v.strip()
    return p


def hdbscan(X, min_cluster_size, min_samples=0):
    """HDBSCAN (mutual reachability MST, condensed tree, excess of mass).
    Returns labels (-1 = noise), membership probabilities and GLOSH-like outlier scores."""
    n = len(X)
    ms = min(min_samples if min_samples > 0 else min_cluster_size, n)
    D = cdist(X, X)
    core = np.sort(D, axis=1)[:, ms - 1]
    M = np.maximum(D, np.maximum(core[:, None], core[None, :]))
    np.fill_diagonal(M, 0)
    M[M == 0] = 1e-12
    np.fill_diagonal(M, 0)
    mst = minimum_spanning_tree(M).tocoo()
    # single linkage tree: nodes n.. are merges
    uf = list(range(2 * n))
    size = [1] * n + [0] * n
    child = {}
    lam = {}

    def find(a):
        while uf[a] != a:
            uf[a] = uf[uf[a]]
            a = uf[a]
        return a
    nxt = n
    for d, a, b in sorted(zip(mst.data, mst.row, mst.col)):
        ra, rb = find(a), find(b)
        child[nxt] = (ra, rb)
        lam[nxt] = 1.0 / max(d, 1e-12)
        size[nxt] = size[ra] + size[rb]
        uf[ra] = uf[rb] = nxt
        nxt += 1
    root = nxt - 1

    def leaves(v):
        out, st = [], [v]
        while st:
            u = st.pop()
            if u < n:
                out.append(u)
            else:
                st.extend(child[u])
        return out
    birth, parent, fell = [0.0], [-1], [[]]   # cluster 0 = root
    point_lambda = np.zeros(n)
    point_cluster = np.zeros(n, dtype=int)
    st = [(root, 0)]
    while st:
        v, c = st.pop()
        if v < n:
            fell[c].append(v)
            point_lambda[v] = birth[c] if point_lambda[v] == 0 else point_lambda[v]
            point_cluster[v] = c
            continue
        l = lam[v]
        a, b = child[v]
        big = [x for x in (a, b) if size[x] >= min_cluster_size]
        if len(big) == 2:
            for x in big:
                birth.append(l)
                parent.append(c)
                fell.append([])
                st.append((x, len(birth) - 1))
        else:
            for x in (a, b):
                if x in big:
                    st.append((x, c))
                else:
                    for p in leaves(x):
                        fell[c].append(p)
                        point_lambda[p] = l
                        point_cluster[p] = c
    nc = len(birth)
    kids = [[] for _ in range(nc)]
    for c in range(1, nc):
        kids[parent[c]].append(c)
    csize = np.zeros(nc)
    stab = np.zeros(nc)
    for c in range(nc - 1, -1, -1):
        csize[c] = len(fell[c]) + sum(csize[k] for k in kids[c])
        stab[c] = sum(point_lambda[p] - birth[c] for p in fell[c]) + sum(csize[k] * (birth[k] - birth[c]) for k in kids[c])
    selected = [False] * nc
    best = stab.copy()
    for c in range(nc - 1, 0, -1):
        s = sum(best[k] for k in kids[c])
        if kids[c] and s > stab[c]:
            best[c] = s
        else:
            selected[c] = True
            st = list(kids[c])
            while st:
                k = st.pop()
                selected[k] = False
                st.extend(kids[k])
    labels = -np.ones(n, dtype=int)
    prob = np.zeros(n)
    outlier = np.zeros(n)
    lab = 0
    for c in range(1, nc):
        if not selected[c]:
            continue
        members, st = [], [c]
        while st:
            k = st.pop()
            members.extend(fell[k])
            st.extend(kids[k])
        lmax = max(point_lambda[p] for p in members)
        for p in members:
            labels[p] = lab
            prob[p] = point_lambda[p] / lmax if lmax > 0 else 1.0
        lab += 1
    for p in range(n):
        c = point_cluster[p]
        members, st = [], [c]
        while st:
            k = st.pop()
            members.extend(fell[k])
            st.extend(kids[k])
        lmax = max(point_lambda[q] for q in members)
        outlier[p] = 1 - point_lambda[p] / lmax if lmax > 0 else 0.0
    return labels, prob, outlier


def frange(a, b, s):
    out, v = [], a
    while v <= b + s / 2.0:
        out.append(v)
        v += s
    return out


if __name__ == '__main__':
    p = read_params(sys.argv[1])
    prefix = p['INPUT_FILE']
    method = p.get('METHOD', 'DBSCAN').upper()
    X = np.loadtxt(prefix + '.txt', delimiter=',', ndmin=2)
    if p.get('NORMALIZE', 'False') == 'True':
        X = StandardScaler().fit_transform(X)
    e_min, e_max, e_step = float(p['EPS_MIN']), float(p['EPS_MAX']), float(p['EPS_STEP'])
    m_min, m_max, m_step = int(p['MIN_SAMPLES_MIN']), int(p['MIN_SAMPLES_MAX']), int(p['MIN_SAMPLES_STEP'])
    n_jobs = int(p.get('N_JOBS', '1'))
    if abs(e_max - e_min) > 1e-12:
        runs = [(e, m_min) for e in frange(e_min, e_max, e_step)]
    else:
        runs = [(e_min, m) for m in range(m_min, m_max + 1, max(1, m_step))]
    first = 'Min_Cluster_Size' if method == 'HDBSCAN' else 'Eps'
    f_it = open(prefix + '-perIteration_metrics.csv', 'w')
    f_it.write('Iteration,%s,Min_Samples,K,N_Noise,Noise_Pct,Silhouette,Davies_Bouldin,Calinski_Harabasz\n' % first)
    f_top = open(prefix + '-perTopic_metrics.csv', 'w')
    f_top.write('iteration,topic,N_documents,prevalence,mean_distance\n')
    f_terms = open(prefix + '-termsInTopics.csv', 'w')
    f_terms.write('iteration,topic,' + ','.join('f%d' % j for j in range(X.shape[1])) + '\n')
    f_docs = open(prefix + '-docTopicAssignments.csv', 'w')
    f_docs.write('iteration,doc,topic,weight' + (',membership_prob,outlier_score' if method == 'HDBSCAN' else '') + '\n')
    for it, (e, m) in enumerate(runs, start=1):
        prob = outl = None
        if method == 'HDBSCAN':
            lab, prob, outl = hdbscan(X, max(2, int(round(e))), m)
        elif method == 'OPTICS':
            lab = OPTICS(max_eps=e, min_samples=max(2, m), cluster_method='dbscan', eps=e, n_jobs=n_jobs).fit(X).labels_
        else:
            lab = DBSCAN(eps=e, min_samples=max(1, m), n_jobs=n_jobs).fit(X).labels_
        k = int(lab.max()) + 1
        grp = np.where(lab < 0, k, lab)          # noise is the last group
        noise = int((lab < 0).sum())
        mask = lab >= 0
        ok = 1 < k < mask.sum()
        sil = silhouette_score(X[mask], lab[mask]) if ok else 0.0
        db = davies_bouldin_score(X[mask], lab[mask]) if ok else 0.0
        ch = calinski_harabasz_score(X[mask], lab[mask]) if ok else 0.0
        f_it.write('%d,%g,%d,%d,%d,%g,%g,%g,%g\n' % (it, e, m, k, noise, 100.0 * noise / len(X), sil, db, ch))
        cent = np.array([X[grp == g].mean(axis=0) if (grp == g).any() else np.zeros(X.shape[1]) for g in range(k + 1)])
        dist = np.linalg.norm(X - cent[grp], axis=1)
        for g in range(k + 1):
            sel = grp == g
            f_top.write('%d,%d,%d,%g,%g\n' % (it, g, sel.sum(), sel.sum() / len(X), dist[sel].mean() if sel.any() else 0.0))
            f_terms.write('%d,%d,%s\n' % (it, g, ','.join('%g' % v for v in cent[g])))
        for i in range(len(X)):
            extra = ',%g,%g' % (prob[i], outl[i]) if prob is not None else ''
            f_docs.write('%d,%d,%d,%g%s\n' % (it, i, grp[i], dist[i], extra))
        print('iteration', it, method, first, '=', e, 'min_samples =', m, 'clusters =', k, 'noise =', noise)
    for f in (f_it, f_top, f_terms, f_docs):
        f.close()
