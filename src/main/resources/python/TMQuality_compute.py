# LDA or NMF topic models over a range of topic counts or of random states, with quality metrics.
# Input: <INPUT_FILE>.txt, one document per line. Writes <INPUT_FILE>-perIteration_metrics.csv,
# -perTopic_metrics.csv, -termsInTopics.csv, -docTopicAssignments.csv and, with STOP_WORDS=True,
# -processed_docs.txt. usage: python TMQuality_compute.py params.txt
import ast
import re
import sys
import numpy as np
from sklearn.decomposition import LatentDirichletAllocation, NMF
from sklearn.feature_extraction.text import CountVectorizer, TfidfVectorizer


def read_params(fn):
    p = {}
    with open(fn, encoding='utf-8') as f:
        for line in f:
            if '=' in line:
                k, v = line.strip().split('=', 1)
                p[k.strip()] = v.strip()
    return p


def extra(s):
    """'a=1, b=x' -> {'a': 1, 'b': 'x'}"""
    out = {}
    for part in re.split(r'[;,]\s*(?=\w+\s*=)', s or ''):
        if '=' in part:
            k, v = part.split('=', 1)
            try:
                out[k.strip()] = ast.literal_eval(v.strip())
            except (ValueError, SyntaxError):
                out[k.strip()] = v.strip()
    return out


def coherence_cv(top, Xb):
    """mean NPMI of the pairs of top terms over binary document occurrence (a C_V-like score)"""
    n = Xb.shape[0]
    vals = []
    for i in range(len(top)):
        for j in range(i + 1, len(top)):
            pi, pj = Xb[:, top[i]].mean(), Xb[:, top[j]].mean()
            pij = (Xb[:, top[i]] & Xb[:, top[j]]).sum() / n
            if pij > 0 and pij < 1:
                vals.append(np.log(pij / (pi * pj)) / -np.log(pij))
            elif pij >= 1:
                vals.append(1.0)
            else:
                vals.append(-1.0 if pi > 0 and pj > 0 else 0.0)
    return float(np.mean(vals)) if vals else 0.0


p = read_params(sys.argv[1])
prefix = p['INPUT_FILE']
with open(prefix + '.txt', encoding='utf-8', errors='replace') as f:
    docs = [l.rstrip('\r\n') for l in f]
method = p.get('METHOD', 'LDA').upper()
stop = p.get('STOP_WORDS', 'False') == 'True'
vec_args = dict(max_features=int(p['N_FEATURES']) if p.get('N_FEATURES') else None,
                stop_words='english' if stop else None,
                ngram_range=(1, 2) if int(p.get('N_BIGRAMS', '0') or 0) > 0 else (1, 1))
vec_args.update(extra(p.get('VECTORIZER_PARAMS')))
vec = (CountVectorizer if method == 'LDA' else TfidfVectorizer)(**vec_args)
X = vec.fit_transform(docs)
terms = vec.get_feature_names_out()
Xb = (X > 0).toarray()
if stop:
    an = vec.build_analyzer()
    with open(prefix + '-processed_docs.txt', 'w', encoding='utf-8') as f:
        for d in docs:
            f.write(' '.join(w for w in an(d) if ' ' not in w) + '\n')
k_min, k_max, k_step = int(p['NTOPICS_MIN']), int(p['NTOPICS_MAX']), max(1, int(p.get('NTOPICS_STEP', '1')))
rs = int(p.get('RANDOM_STATE', '0') or 0)
rs_max = int(p.get('RANDOM_STATE_MAX', rs) or rs)
if k_max > k_min:
    runs = [(k, rs) for k in range(k_min, k_max + 1, k_step)]
else:
    seeds = list(range(rs, rs_max + 1))
    if p.get('RANDOM_MODE', 'False') == 'True':
        seeds = list(np.random.randint(0, 2 ** 31 - 1, len(seeds)))
    runs = [(k_min, s) for s in seeds]
n_top = int(p.get('N_TOP_WORDS', '10') or 10)
model_args = extra(p.get('MODEL_PARAMS'))
kmax = max(k for k, _ in runs)
f_it = open(prefix + '-perIteration_metrics.csv', 'w')
f_it.write('Iteration,K,Seed,frobenius_norm,reconstruction_pct,global_diversity,mean_topic_exclusivity,'
           'mean_coherence_cv,doc_sparsity,topic_sparsity\n')
f_top = open(prefix + '-perTopic_metrics.csv', 'w')
f_top.write('iteration,topic,N_documents,prevalence,dominance_frac,Topic_Diversity,Topic_Exclusivity,Coherence_Cv,Redundancy\n')
f_terms = open(prefix + '-termsInTopics.csv', 'w', encoding='utf-8')
f_terms.write('iteration,topic,' + ','.join(t.replace(',', ' ') for t in terms) + '\n')
f_docs = open(prefix + '-docTopicAssignments.csv', 'w')
f_docs.write('iteration,doc,topic,weight,' + ','.join('topic_%d_weight' % t for t in range(kmax)) + '\n')
Xd = X.toarray().astype(float)
for it, (k, seed) in enumerate(runs, start=1):
    if method == 'LDA':
        args = dict(learning_method=p.get('LDA_LEARNING_METHOD', 'batch'), n_jobs=int(p.get('N_JOBS', '1') or 1))
    else:
        init = p.get('NMF_INIT', 'None')
        args = dict(init=None if init == 'None' else init, max_iter=500)
    args.update(model_args)
    args.update(n_components=k, random_state=int(seed))
    m = (LatentDirichletAllocation if method == 'LDA' else NMF)(**args)
    W = m.fit_transform(X)
    H = m.components_
    Wn = W / np.maximum(W.sum(axis=1, keepdims=True), 1e-12)
    Hn = H / np.maximum(H.sum(axis=1, keepdims=True), 1e-12)
    err = np.linalg.norm(Xd - W @ H)
    recon = 100.0 * (1 - err ** 2 / max((Xd ** 2).sum(), 1e-12))
    tops = [list(np.argsort(-H[t])[:n_top]) for t in range(k)]
    all_top = [w for t in tops for w in t]
    diversity = len(set(all_top)) / max(len(all_top), 1)
    excl = [float(np.mean([Hn[t, w] / max(Hn[:, w].sum(), 1e-12) for w in tops[t]])) for t in range(k)]
    coh = [coherence_cv(tops[t], Xb) for t in range(k)]
    dom = Wn.argmax(axis=1)
    red = []
    for t in range(k):
        others = [len(set(tops[t]) & set(tops[o])) / n_top for o in range(k) if o != t]
        red.append(float(np.mean(others)) if others else 0.0)
    f_it.write('%d,%d,%d,%g,%g,%g,%g,%g,%g,%g\n' % (it, k, seed, err, recon, diversity, np.mean(excl), np.mean(coh),
                                                   (Wn < 0.01).mean(), (Hn < 1e-4).mean()))
    for t in range(k):
        sel = dom == t
        f_top.write('%d,%d,%d,%g,%g,%g,%g,%g,%g\n' % (it, t, sel.sum(), Wn[:, t].mean(), Wn[sel, t].mean() if sel.any() else 0.0,
                                                     len(set(tops[t])) / n_top, excl[t], coh[t], red[t]))
        f_terms.write('%d,%d,%s\n' % (it, t, ','.join('%g' % v for v in Hn[t])))
    for d in range(len(docs)):
        f_docs.write('%d,%d,%d,%g,%s\n' % (it, d, dom[d], Wn[d, dom[d]],
                                           ','.join('%g' % (Wn[d, t] if t < k else 0.0) for t in range(kmax))))
    print('iteration', it, method, 'K =', k, 'seed =', seed, 'coherence =', np.mean(coh))
for f in (f_it, f_top, f_terms, f_docs):
    f.close()
