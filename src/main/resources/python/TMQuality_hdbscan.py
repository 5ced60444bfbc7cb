# HDBSCAN over the items (groups of all iterations) of <INPUT_FILE>.csv (iteration,topic,values...).
# Writes <INPUT_FILE>_hdbscan_results.csv (iteration,topic,cluster,probability,r,g,b: the item colour
# from its place in a 2D MDS of all items) and <INPUT_FILE>_clusterColors.csv (cluster,r,g,b: the
# colour at the cluster centre in that MDS). usage: python TMQuality_hdbscan.py params.txt
import colorsys
import sys
import numpy as np
from sklearn.manifold import MDS
from hdbscan_lite import read_params, hdbscan


def color(xy, lo, hi):
    """2D colour scale: hue by angle around the centre, saturation by distance from it"""
    c = (xy - (lo + hi) / 2) / np.maximum((hi - lo) / 2, 1e-12)
    h = (np.arctan2(c[1], c[0]) / (2 * np.pi)) % 1.0
    s = min(1.0, 0.25 + 0.75 * np.hypot(c[0], c[1]) / np.sqrt(2))
    return tuple(int(round(255 * v)) for v in colorsys.hsv_to_rgb(h, s, 0.9))


if __name__ == '__main__':
    p = read_params(sys.argv[1])
    prefix = p['INPUT_FILE']
    data = np.loadtxt(prefix + '.csv', delimiter=',', skiprows=1, ndmin=2)
    keys, X = data[:, :2].astype(int), data[:, 2:]
    labels, prob, outl = hdbscan(X, max(2, int(p.get('hdbscan_min_size', '5'))))
    xy = MDS(n_components=2, random_state=0, normalized_stress='auto').fit_transform(X) if len(X) > 2 else np.zeros((len(X), 2))
    lo, hi = xy.min(axis=0), xy.max(axis=0)
    with open(prefix + '_hdbscan_results.csv', 'w') as f:
        f.write('iteration,topic,cluster,probability,r,g,b\n')
        for i in range(len(X)):
            f.write('%d,%d,%d,%g,%d,%d,%d\n' % ((keys[i][0], keys[i][1], labels[i], prob[i]) + color(xy[i], lo, hi)))
    with open(prefix + '_clusterColors.csv', 'w') as f:
        f.write('cluster,r,g,b\n')
        for c in range(labels.max() + 1):
            f.write('%d,%d,%d,%d\n' % ((c,) + color(xy[labels == c].mean(axis=0), lo, hi)))
    print('HDBSCAN:', labels.max() + 1, 'clusters,', int((labels < 0).sum()), 'noise items')
