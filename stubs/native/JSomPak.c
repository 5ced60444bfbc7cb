/*
 * Stand-in for the native SOM_PAK library (libJSomPak64.so / JSomPak64.dll) that
 * melanie.som.jsompak.JSomPak loads; no registry serves it. Own code for the four native methods
 * JSomPak declares, working on the fields of melanie.som.jsompak.JSomPakStruct:
 *   randinit / lininit  build an xdim*ydim codebook (row y*xdim+x) from the data: random values in
 *                       the data's range, or a plane spanned by the two main principal axes;
 *                       codebook and result both get it.
 *   vsom                online training of the codebook (random samples, best unit, bubble or
 *                       gaussian neighbourhood on a rect or hexa grid, rate and radius falling
 *                       linearly to 0 over -rlen steps, so the last steps move the best unit only); the trained map becomes both the new
 *                       codebook and the result, so a second call continues from it.
 *   visual              per data vector: x and y of its best unit and the quantization error.
 * Built by stubs/native/build.sh with gcc.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>
#include <string.h>

static unsigned long long rnd_state = 88172645463325252ULL;

static double rnd(void) {
	rnd_state ^= rnd_state << 13;
	rnd_state ^= rnd_state >> 7;
	rnd_state ^= rnd_state << 17;
	return (rnd_state >> 11) * (1.0 / 9007199254740992.0);
}

static jfieldID fid(JNIEnv *env, jobject s, const char *name, const char *sig) {
	return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, s), name, sig);
}

/* float[][] field -> flat malloc'd array (rows x cols) */
static float *getMatrix(JNIEnv *env, jobject s, const char *name, long *rows, int *cols) {
	jobjectArray a = (jobjectArray) (*env)->GetObjectField(env, s, fid(env, s, name, "[[F"));
	long r = 0, i;
	int c = 0;
	float *m;
	if (a != NULL)
		r = (*env)->GetArrayLength(env, a);
	if (r > 0) {
		jfloatArray row0 = (jfloatArray) (*env)->GetObjectArrayElement(env, a, 0);
		c = (*env)->GetArrayLength(env, row0);
		(*env)->DeleteLocalRef(env, row0);
	}
	m = (float *) malloc(sizeof(float) * (r * c + 1));
	for (i = 0; i < r; i++) {
		jfloatArray row = (jfloatArray) (*env)->GetObjectArrayElement(env, a, (jsize) i);
		(*env)->GetFloatArrayRegion(env, row, 0, c, m + i * c);
		(*env)->DeleteLocalRef(env, row);
	}
	*rows = r;
	*cols = c;
	return m;
}

/* flat array -> new float[rows][cols] in field name, with its size and dim fields */
static void setMatrix(JNIEnv *env, jobject s, const char *name, const char *sizeName, const char *dimName, const float *m, long rows,
		int cols) {
	jclass fc = (*env)->FindClass(env, "[F");
	jobjectArray a = (*env)->NewObjectArray(env, (jsize) rows, fc, NULL);
	long i;
	for (i = 0; i < rows; i++) {
		jfloatArray row = (*env)->NewFloatArray(env, cols);
		(*env)->SetFloatArrayRegion(env, row, 0, cols, m + i * cols);
		(*env)->SetObjectArrayElement(env, a, (jsize) i, row);
		(*env)->DeleteLocalRef(env, row);
	}
	(*env)->SetObjectField(env, s, fid(env, s, name, "[[F"), a);
	(*env)->SetLongField(env, s, fid(env, s, sizeName, "J"), rows);
	(*env)->SetShortField(env, s, fid(env, s, dimName, "S"), (jshort) cols);
}

/* value after "-key" in the parameter array, or def */
static double param(JNIEnv *env, jobjectArray params, const char *key, double def) {
	jsize n = (*env)->GetArrayLength(env, params), i;
	double v = def;
	for (i = 0; i + 1 < n; i++) {
		jstring k = (jstring) (*env)->GetObjectArrayElement(env, params, i);
		const char *ks = (*env)->GetStringUTFChars(env, k, NULL);
		if (strcmp(ks, key) == 0) {
			jstring val = (jstring) (*env)->GetObjectArrayElement(env, params, i + 1);
			const char *vs = (*env)->GetStringUTFChars(env, val, NULL);
			v = atof(vs);
			(*env)->ReleaseStringUTFChars(env, val, vs);
		}
		(*env)->ReleaseStringUTFChars(env, k, ks);
	}
	return v;
}

static int xdimOf(JNIEnv *env, jobject s) { return (*env)->GetShortField(env, s, fid(env, s, "xdim", "S")); }
static int ydimOf(JNIEnv *env, jobject s) { return (*env)->GetShortField(env, s, fid(env, s, "ydim", "S")); }

/* grid position of unit i; hexa rows are shifted by half a unit and packed closer */
static void pos(int i, int xdim, int hexa, double *px, double *py) {
	int x = i % xdim, y = i / xdim;
	*px = x + ((hexa && (y & 1)) ? 0.5 : 0.0);
	*py = hexa ? y * 0.8660254037844386 : y;
}

static int bestUnit(const float *cb, int units, int dim, const float *v, double *err) {
	int u, k, best = 0;
	double bd = -1;
	for (u = 0; u < units; u++) {
		double d = 0;
		for (k = 0; k < dim; k++) {
			double t = cb[u * dim + k] - v[k];
			d += t * t;
		}
		if (bd < 0 || d < bd) {
			bd = d;
			best = u;
		}
	}
	if (err)
		*err = sqrt(bd);
	return best;
}

static void storeMap(JNIEnv *env, jobject s, const float *cb, int units, int dim) {
	setMatrix(env, s, "codebook", "codebookSize", "codebookDim", cb, units, dim);
	setMatrix(env, s, "result", "resultSize", "resultDim", cb, units, dim);
}

JNIEXPORT void JNICALL Java_melanie_som_jsompak_JSomPak_randinit(JNIEnv *env, jclass cls, jobjectArray params, jobject s) {
	long n, i;
	int dim, k, u;
	int xdim = (int) param(env, params, "-xdim", xdimOf(env, s)), ydim = (int) param(env, params, "-ydim", ydimOf(env, s));
	float *data = getMatrix(env, s, "data", &n, &dim);
	float *cb = (float *) malloc(sizeof(float) * xdim * ydim * dim + 1);
	for (k = 0; k < dim; k++) {
		float mn = data[k], mx = data[k];
		for (i = 1; i < n; i++) {
			if (data[i * dim + k] < mn) mn = data[i * dim + k];
			if (data[i * dim + k] > mx) mx = data[i * dim + k];
		}
		for (u = 0; u < xdim * ydim; u++)
			cb[u * dim + k] = (float) (mn + rnd() * (mx - mn));
	}
	storeMap(env, s, cb, xdim * ydim, dim);
	free(cb);
	free(data);
}

/* main axis of the covariance c (dim x dim) by power iteration; returns its eigenvalue */
static double mainAxis(const double *c, int dim, double *v) {
	int it, j, k;
	double lambda = 0;
	for (j = 0; j < dim; j++)
		v[j] = 1.0 / (j + 1);
	for (it = 0; it < 200; it++) {
		double norm = 0, w[dim];
		for (j = 0; j < dim; j++) {
			w[j] = 0;
			for (k = 0; k < dim; k++)
				w[j] += c[j * dim + k] * v[k];
			norm += w[j] * w[j];
		}
		norm = sqrt(norm);
		if (norm == 0)
			return 0;
		for (j = 0; j < dim; j++)
			v[j] = w[j] / norm;
		lambda = norm;
	}
	return lambda;
}

JNIEXPORT void JNICALL Java_melanie_som_jsompak_JSomPak_lininit(JNIEnv *env, jclass cls, jobjectArray params, jobject s) {
	long n, i;
	int dim, j, k, x, y;
	int xdim = (int) param(env, params, "-xdim", xdimOf(env, s)), ydim = (int) param(env, params, "-ydim", ydimOf(env, s));
	float *data = getMatrix(env, s, "data", &n, &dim);
	double *mean = (double *) calloc(dim, sizeof(double)), *c = (double *) calloc(dim * dim, sizeof(double));
	double *e1 = (double *) calloc(dim, sizeof(double)), *e2 = (double *) calloc(dim, sizeof(double));
	double l1, l2;
	float *cb = (float *) malloc(sizeof(float) * xdim * ydim * dim + 1);
	for (i = 0; i < n; i++)
		for (j = 0; j < dim; j++)
			mean[j] += data[i * dim + j] / (double) n;
	for (i = 0; i < n; i++)
		for (j = 0; j < dim; j++)
			for (k = 0; k < dim; k++)
				c[j * dim + k] += (data[i * dim + j] - mean[j]) * (data[i * dim + k] - mean[k]) / (double) n;
	l1 = mainAxis(c, dim, e1);
	for (j = 0; j < dim; j++) /* deflate: remove the first axis */
		for (k = 0; k < dim; k++)
			c[j * dim + k] -= l1 * e1[j] * e1[k];
	l2 = mainAxis(c, dim, e2);
	for (y = 0; y < ydim; y++)
		for (x = 0; x < xdim; x++) {
			/* the longer grid side follows the main axis, spanning +-2 standard deviations */
			double a = (xdim > 1 ? 2.0 * x / (xdim - 1) - 1 : 0), b = (ydim > 1 ? 2.0 * y / (ydim - 1) - 1 : 0);
			double ua = 2 * sqrt(l1 > 0 ? l1 : 0), ub = 2 * sqrt(l2 > 0 ? l2 : 0);
			for (j = 0; j < dim; j++)
				cb[(y * xdim + x) * dim + j] = (float) (xdim >= ydim ? mean[j] + a * ua * e1[j] + b * ub * e2[j]
						: mean[j] + b * ua * e1[j] + a * ub * e2[j]);
		}
	storeMap(env, s, cb, xdim * ydim, dim);
	free(cb); free(mean); free(c); free(e1); free(e2); free(data);
}

JNIEXPORT void JNICALL Java_melanie_som_jsompak_JSomPak_vsom(JNIEnv *env, jclass cls, jobjectArray params, jobject s) {
	long n, units, t, rlen = (long) param(env, params, "-rlen", 0);
	int dim, cdim, u, k;
	int xdim = xdimOf(env, s);
	int hexa = (*env)->GetShortField(env, s, fid(env, s, "topol", "S")) == 3;
	int gauss = (*env)->GetShortField(env, s, fid(env, s, "neigh", "S")) == 2;
	double radius = param(env, params, "-radius", 1), alpha = param(env, params, "-alpha", 0.05);
	float *data = getMatrix(env, s, "data", &n, &dim);
	float *cb = getMatrix(env, s, "codebook", &units, &cdim);
	if (cdim != dim || n == 0 || units == 0) {
		(*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalStateException"), "vsom: codebook does not fit the data, run an init first");
		free(data); free(cb);
		return;
	}
	for (t = 0; t < rlen; t++) {
		double f = 1.0 - (double) t / rlen;
		double a = alpha * f, r = radius * f + 1e-6, bx, by;
		const float *v = data + ((long) (rnd() * n) % n) * dim;
		int b = bestUnit(cb, (int) units, dim, v, NULL);
		pos(b, xdim, hexa, &bx, &by);
		for (u = 0; u < units; u++) {
			double ux, uy, d2, h;
			pos(u, xdim, hexa, &ux, &uy);
			d2 = (ux - bx) * (ux - bx) + (uy - by) * (uy - by);
			if (gauss)
				h = a * exp(-d2 / (2 * r * r));
			else
				h = (d2 <= r * r + 1e-9) ? a : 0;
			if (h > 0)
				for (k = 0; k < dim; k++)
					cb[u * dim + k] += (float) (h * (v[k] - cb[u * dim + k]));
		}
	}
	storeMap(env, s, cb, (int) units, dim);
	free(data);
	free(cb);
}

JNIEXPORT void JNICALL Java_melanie_som_jsompak_JSomPak_visual(JNIEnv *env, jclass cls, jobjectArray params, jobject s) {
	long n, units, i;
	int dim, cdim, xdim = xdimOf(env, s);
	float *data = getMatrix(env, s, "data", &n, &dim);
	float *cb = getMatrix(env, s, "codebook", &units, &cdim);
	float *vis = (float *) malloc(sizeof(float) * n * 3 + 1);
	for (i = 0; i < n && cdim == dim; i++) {
		double err;
		int b = bestUnit(cb, (int) units, dim, data + i * dim, &err);
		vis[i * 3] = (float) (b % xdim);
		vis[i * 3 + 1] = (float) (b / xdim);
		vis[i * 3 + 2] = (float) err;
	}
	setMatrix(env, s, "visual", "visualSize", "visualDim", vis, cdim == dim ? n : 0, 3);
	free(vis);
	free(data);
	free(cb);
}
