# HDBSCAN (mutual reachability MST, condensed tree, excess of mass) for the density clustering and
# topic-quality scripts, which import it from the folder they are extracted to; and their
# parameter-file reader (key=value lines).
import numpy as np
from scipy.sparse.csgraph import minimum_spanning_tree
from scipy.spatial.distance import cdist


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
