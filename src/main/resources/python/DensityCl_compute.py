# DBSCAN / OPTICS / HDBSCAN over a range of eps (min_cluster_size for HDBSCAN) or of min_samples;
# writes the four CSV files read by the exploration window. The noise points form the last group
# of every iteration. usage: python DensityCl_compute.py params.txt
import sys
import numpy as np
from sklearn.cluster import DBSCAN, OPTICS
from sklearn.metrics import silhouette_score, davies_bouldin_score, calinski_harabasz_score
from sklearn.preprocessing import StandardScaler
from hdbscan_lite import read_params, hdbscan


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
