/*
 * Replaces each SOM cell panel with a SOMCellInfoPanel that carries a colour, the cell's object
 * count, and distances from the cell's prototype object to its other objects. It also holds the
 * Euclidean distances from the cell's weight vector to up to eight neighbouring cells. Cell i maps
 * to row i/ncols and column i%ncols, and weight vectors are indexed som[column][row]. A final pass
 * writes the largest neighbour distance found anywhere into every panel. Without a SOM or with a
 * dimension below 1, the input array is returned unchanged.
 */
package cyvoNix.IO.gui.somRenderer;

import fv2.model.DataEntry;
import fv2.model.DataModel;

import cyvoNix.DataModel.FV2Data;
import cyvoNix.DataModel.Project;
import cyvoNix.DataModel.SomData;
import cyvoNix.control.ProjectCoordination;
import cyvoNix.util.ColorScale2D;

import java.awt.Color;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.JPanel;

public class CellColorer implements SomRendererInterface {
		/**
		 * SOM distance matrix
		 */
		public double[][] distances = null;
	
		public void setDistanceMatrix(double[][] distances) {
			this.distances = distances;
		}
	
		/**
		 * jps must hold one panel per cell in row-major order, and cell i's object ids are looked
		 * up under key i.
		 */
		public JPanel[] renderSOM(JPanel[] jps, SomData sd) {
			if (sd != null && sd.som != null) {
				int nrows = sd.som.ydim;
				int ncols = sd.som.xdim;
				if (nrows >= 1 && ncols >= 1) {
					SOMCellInfoPanel[] _jps = new SOMCellInfoPanel[jps.length];
					double maxDistance = 0.0;			
					
					Project project = ProjectCoordination.getProject(ProjectCoordination.getActiveProject());
					FV2Data fv2data = null;
					if (project != null && project.models != null && project.aktiveModel != null) {
						fv2data = project.models.get(project.aktiveModel);
					}
					DataModel dm = null;
					if (fv2data != null) {
						dm = fv2data.dm;
					}
					
					// determine whether colourcoding from outside was passed
					boolean colorsDiffer = false;
					// The incoming colours are kept only when two non-null panels have different
					// backgrounds; if all backgrounds are equal, ColorScale2D colours by row and
					// column.
					Color col = (jps[0] != null) ? jps[0].getBackground() : null;
					for (int i = 1; i < jps.length && colorsDiffer == false; i++) {
						if (jps[i] != null) {
							if (col == null)
								col = jps[i].getBackground();
							else
								colorsDiffer = !col.equals(jps[i].getBackground());
						}
					}
	
					for (int i = 0; i < jps.length; i++) {
						_jps[i] = new SOMCellInfoPanel();
						_jps[i].setName(jps[i].getName());
						// copy all mouselisteners from JPanel to SOMCellInfoPanel
						MouseListener[] lst = jps[i].getMouseListeners();
						if (lst != null) {
							for (int j = 0; j < lst.length; j++) {
								_jps[i].addMouseListener(lst[j]);
							}
						}
						
						// Example with ncols 4: i = 6 gives r = 1, c = 2.
						int r = i/ncols;
						int c = i%ncols;
						
						if (colorsDiffer)
							_jps[i].cellColor = jps[i].getBackground();
						else
							_jps[i].cellColor = ColorScale2D.getColor(r, c, nrows, ncols);
						
						_jps[i].setBackground(_jps[i].cellColor);
						
						// assign distance of most distant object mapped to current cell
						
						if (sd.CellsObjectIds.containsKey(i)) {
							ArrayList<Integer> objIds = sd.CellsObjectIds.get(i);
							_jps[i].nObj = objIds.size();
						
							// Only cells with two or more objects are measured. The prototype
							// bestMatchingUnit[i] is skipped in the loop so its zero distance does
							// not lower the average.
							if (_jps[i].nObj > 1 && dm != null) {
								int bmuId = sd.bestMatchingUnit[i];
								// get values of BMU/prototype
								double[] bmuVals;
								bmuVals = getFeaturesOfObject(dm, bmuId);
								if (bmuVals != null) {
									double maxD = 0;
									double sumD = 0;
									int count = 0;
									for (int j = 0; j < objIds.size(); j++) {
										int oId = objIds.get(j);
										if (oId != bmuId) {
											double[] vals = getFeaturesOfObject(dm, oId);
											if (vals != null) {
												double d = getMinkowskiDistance(bmuVals, vals, 2);
												if (maxD < d) {
													maxD = d;
												}
												sumD += d;
												count++;
											}
										}	
									}
									// If no other object had features, the maximum and average
									// keep the panel's defaults.
									if (count > 0) {
										_jps[i].maxDistToPrototype = maxD;
										_jps[i].aveDistToPrototype = sumD/count;
									}
								}
							}
						}
						_jps[i].maxNObjPerCell = sd.maxObjectsPerCell;
						
						// calculate distances
						_jps[i].distances = new double[8];
						// Slot order: 0 above, 1 left, 2 below, 3 right, 4 up-left, 5 up-right, 6
						// down-left, 7 down-right; neighbours beyond the border stay 0.0.
						for (int j = 0; j < _jps[i].distances.length; j++)
							_jps[i].distances[j] = 0.0;
						
						if (r > 0) {
							_jps[i].distances[0] = getMinkowskiDistance(sd.som.som[c][r], sd.som.som[c][r-1], 2);
						}
						if (c > 0) {
							_jps[i].distances[1] = getMinkowskiDistance(sd.som.som[c][r], sd.som.som[c-1][r], 2);
						}
						if (r < nrows - 1) {
							_jps[i].distances[2] = getMinkowskiDistance(sd.som.som[c][r], sd.som.som[c][r+1], 2);
						}
						if (c < ncols - 1) {
							_jps[i].distances[3] = getMinkowskiDistance(sd.som.som[c][r], sd.som.som[c+1][r], 2);
						}
						if (r > 0 && c > 0) {
							_jps[i].distances[4] = getMinkowskiDistance(sd.som.som[c][r], sd.som.som[c-1][r-1], 2);
						}
						if (r > 0 && c < ncols - 1) {
							_jps[i].distances[5] = getMinkowskiDistance(sd.som.som[c][r], sd.som.som[c+1][r-1], 2);
						}
						if (r < nrows - 1 && c > 0) {
							_jps[i].distances[6] = getMinkowskiDistance(sd.som.som[c][r], sd.som.som[c-1][r+1], 2);
						}
						if (r < nrows - 1 && c < ncols - 1) {
							_jps[i].distances[7] = getMinkowskiDistance(sd.som.som[c][r], sd.som.som[c+1][r+1], 2);
						}
						for (int j = 0; j < _jps[i].distances.length; j++)
							if (_jps[i].distances[j] > maxDistance) maxDistance = _jps[i].distances[j];
					}
						
					
					// A second pass is needed because the overall maximum is known only after
					// every cell has been visited.
					for (int i = 0; i < _jps.length; i++) {
						_jps[i].maxDistance = maxDistance;
					}
					return _jps;
				} else {
					return jps;
				}
			} else {
				return jps;
			}
		}

		/**
		 * Returns the object's features as a primitive array, or null when there is no model, no
		 * entry, or no features.
		 */
		public double[] getFeaturesOfObject(DataModel dm, int oId)
		{
			// no DataModel attached?
			if (dm == null) return null;
			DataEntry bmuData = dm.get(1L, oId);
			if (bmuData == null) return null;
			ArrayList<Double> oVals = bmuData.getFeatures();
			if (oVals == null || oVals.size() < 1) return null;
			double[] vals = new double[oVals.size()];
			for (int i = 0; i < oVals.size(); i++)
				vals[i] = oVals.get(i);
			return vals;
		}
		
		public double getMinkowskiDistance(double[] v1, double[] v2, double p)
		{
			double distance, exp;
			double squaressum = 0;
			double component_weights = 0.0; // every component currently has weight 1
			// Null or mismatched vectors give 0, the same result as identical vectors.
			if (v1 == null || v2 == null || v1.length != v2.length) return 0;
			
			for (int i = 0; i < v1.length; i++) {
				// With p = 2, (3,4) against (0,0) gives (9 + 16)^(1/2) = 5.
				squaressum += Math.pow(Math.abs(v1[i]-v2[i]), p);
				component_weights += 1.0;
			}
			exp = 1.0/p;
			distance = Math.pow(squaressum, exp);
			// component_weights counts one per component, so the correction is 1 for non-empty
			// vectors and the distance stays the same.
			double component_weight_correction = component_weights / v1.length;
			if (component_weight_correction > 0.0)
				distance = distance / component_weight_correction;
			return distance;
		}
	}
