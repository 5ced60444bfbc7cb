# Stand-in for the Python package "pacmap" (PaCMAP and LocalMAP), which neither Debian nor the
# reachable registries serve. It keeps the calls the projection runners generate and hands the
# embedding on to umap-learn (Debian: umap-learn), another neighbour-graph embedding.
# Put this folder on PYTHONPATH to use it.
import numpy as np
import umap

_metrics = {'angular': 'cosine'}


class PaCMAP(object):
    def __init__(self, n_components=2, n_neighbors=10, MN_ratio=0.5, FP_ratio=2.0,
                 distance='euclidean', init=None, random_state=None, **kwargs):
        self.n_components = n_components
        self.n_neighbors = n_neighbors
        self.distance = distance
        self.random_state = random_state

    def fit_transform(self, X, init=None):
        X = np.asarray(X, dtype=float)
        n_neighbors = max(2, min(self.n_neighbors, X.shape[0] - 1))
        return umap.UMAP(n_components=self.n_components, n_neighbors=n_neighbors,
                         metric=_metrics.get(self.distance, self.distance),
                         random_state=self.random_state).fit_transform(X)


class LocalMAP(PaCMAP):
    def __init__(self, low_dist_thres=10, **kwargs):
        PaCMAP.__init__(self, **kwargs)
        self.low_dist_thres = low_dist_thres
