// Stand-in for the OpenForecast triple exponential smoothing (Holt-Winters) model, here with
// additive seasonality. With season length m and data y_0..y_{n-1} ordered by the time variable:
// level L = mean of the first season, trend T = (mean of the second season - mean of the first)/m
// (0 with less than two seasons), season S_i = y_i - L for i<m; for t>=m:
// L_t = a(y_t - S_{t-m}) + (1-a)(L_{t-1}+T_{t-1}), T_t = b(L_t-L_{t-1}) + (1-b)T_{t-1},
// S_t = g(y_t - L_t) + (1-g)S_{t-m}. The forecast for time t: inside the data (t>=m) the
// one-step forecast L_{t-1}+T_{t-1}+S_{t-m}; after the last time n-1: L+h*T+S of the same
// position in the last season, h=t-(n-1).
package net.sourceforge.openforecast.models;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.sourceforge.openforecast.DataPoint;
import net.sourceforge.openforecast.DataSet;
import net.sourceforge.openforecast.ForecastingModel;

public class TripleExponentialSmoothingModel implements ForecastingModel {
  private final double alpha, beta, gamma;
  private String timeVariable = null;
  private double t0 = 0;
  private int m = 1;
  private double[] y, level, trend, season;

  public TripleExponentialSmoothingModel(double alpha, double beta, double gamma) {
    if (alpha < 0 || alpha > 1 || beta < 0 || beta > 1 || gamma < 0 || gamma > 1)
      throw new IllegalArgumentException("smoothing parameters must be in [0,1]");
    this.alpha = alpha;
    this.beta = beta;
    this.gamma = gamma;
  }

  /** the model with the parameters (steps of 0.1) that give the least sum of squared one-step errors */
  public static TripleExponentialSmoothingModel getBestFitModel(DataSet data) {
    TripleExponentialSmoothingModel best = null;
    double bestSSE = Double.POSITIVE_INFINITY;
    for (int a = 1; a <= 9; a++)
      for (int b = 1; b <= 9; b++)
        for (int g = 1; g <= 9; g++) {
          TripleExponentialSmoothingModel mod = new TripleExponentialSmoothingModel(a / 10.0, b / 10.0, g / 10.0);
          mod.init(data);
          double sse = mod.sse();
          if (sse < bestSSE) {
            bestSSE = sse;
            best = mod;
          }
        }
    return best;
  }

  public double getAlpha() { return alpha; }
  public double getBeta() { return beta; }
  public double getGamma() { return gamma; }

  public void init(DataSet data) {
    timeVariable = data.getTimeVariable();
    m = Math.max(1, data.getPeriodsPerYear());
    List<DataPoint> pts = new ArrayList<>(data);
    if (timeVariable != null) pts.sort(Comparator.comparingDouble(p -> p.getIndependentValue(timeVariable)));
    int n = pts.size();
    if (n < m) throw new IllegalArgumentException("less data than one season");
    t0 = (timeVariable != null) ? pts.get(0).getIndependentValue(timeVariable) : 0;
    y = new double[n];
    for (int i = 0; i < n; i++) y[i] = pts.get(i).getDependentValue();
    level = new double[n];
    trend = new double[n];
    season = new double[n];
    double mean1 = 0;
    for (int i = 0; i < m; i++) mean1 += y[i] / m;
    double tr = 0;
    if (n >= 2 * m) {
      double mean2 = 0;
      for (int i = m; i < 2 * m; i++) mean2 += y[i] / m;
      tr = (mean2 - mean1) / m;
    }
    for (int i = 0; i < m; i++) {
      season[i] = y[i] - mean1;
      level[i] = mean1;
      trend[i] = tr;
    }
    for (int t = m; t < n; t++) {
      level[t] = alpha * (y[t] - season[t - m]) + (1 - alpha) * (level[t - 1] + trend[t - 1]);
      trend[t] = beta * (level[t] - level[t - 1]) + (1 - beta) * trend[t - 1];
      season[t] = gamma * (y[t] - level[t]) + (1 - gamma) * season[t - m];
    }
  }

  private double sse() {
    double s = 0;
    for (int t = m; t < y.length; t++) {
      double e = y[t] - (level[t - 1] + trend[t - 1] + season[t - m]);
      s += e * e;
    }
    return s;
  }

  public double forecast(DataPoint point) {
    if (y == null) throw new IllegalStateException("the model is not initialised");
    double tv = (timeVariable != null) ? point.getIndependentValue(timeVariable) : Double.NaN;
    if (Double.isNaN(tv)) return Double.NaN;
    int t = (int) Math.round(tv - t0), n = y.length;
    if (t < m) return (t >= 0) ? level[t] + season[t] : Double.NaN;
    if (t < n) return level[t - 1] + trend[t - 1] + season[t - m];
    int h = t - (n - 1);
    return level[n - 1] + h * trend[n - 1] + season[n - m + (h - 1) % m];
  }
}
