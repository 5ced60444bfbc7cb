/*
 * Holds every view setting in one serializable object that is written to and read back from a .cfg
 * file. Most getters hand out the stored list or array itself, so a caller that changes it changes
 * the settings. Transition weights are made lazily by setWeight or getWeight at the size the
 * caller names, and setWeightOrder keeps each weight with its types when the type order changes.
 */
package data;

import gui.navi.BarSelection;
import gui.navi.BarSelectionSet;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * The view settings of the program; saved as a .cfg file by Java serialization.
 * Weights are indexed like the legend rows (reversed type order); filters are [class][type], true = shown.
 */
public class SettingsVO implements Serializable {

	/**
	 * A fixed serialVersionUID lets .cfg files written earlier still be read after compatible
	 * changes to the class.
	 */
	private static final long serialVersionUID = 1L;

	private File file;
	private int selectedClassId = 1;
	private int canvasEmphasizeTypeID = -1;
	private final BarSelectionSet<BarSelection> selectedTimeMomentBars = new BarSelectionSet<BarSelection>();
	private ArrayList<Integer> edgeDispOrder;
	private float canvasBarTransparency = 0.8f;
	private float canvasEdgeTransparency = 0.5f;
	private float canvasBoxTransparency = 0.5f;
	private float edgeBarRatio = 0.8f;
	private float edgeBoxRatio = 0.2f;
	private int edgeType = 0;
	private int canvasEmphasizeMode = 0;
	private int edgeColor = 0;
	private ArrayList<Integer> canvasEmphasizeObjectIDs = new ArrayList<Integer>();
	private boolean[][] filters;
	private int[] highlightedElement;
	/**
	 * Pairs {left id, right id} of emphasised transitions; addEmphasizeTransition keeps each pair
	 * at most once.
	 */
	private ArrayList<Integer[]> emphasizeEdgeIDs = new ArrayList<Integer[]>();
	private double[][] weights;
	private boolean showIdenticalEdges = false;

	public File getFile() { return file; }
	public void setFile(File file) { this.file = file; }

	public int getSelectedClassId() { return selectedClassId; }
	public void setSelectedClassId(int selectedClassId) { this.selectedClassId = selectedClassId; }

	public int getCanvasEmphasizeTypeID() { return canvasEmphasizeTypeID; }
	public void setCanvasEmphasizeTypeID(int id) { this.canvasEmphasizeTypeID = id; }

	public BarSelectionSet<BarSelection> getSelectedTimeMomentBars() { return selectedTimeMomentBars; }

	public ArrayList<Integer> getEdgeDispOrder() { return edgeDispOrder; }
	public void setEdgeDispOrder(ArrayList<Integer> edgeDispOrder) { this.edgeDispOrder = edgeDispOrder; }

	public float getCanvasBarTransparency() { return canvasBarTransparency; }
	public void setCanvasBarTransparency(float v) { this.canvasBarTransparency = v; }
	public float getCanvasEdgeTransparency() { return canvasEdgeTransparency; }
	public void setCanvasEdgeTransparency(float v) { this.canvasEdgeTransparency = v; }
	public float getCanvasBoxTransparency() { return canvasBoxTransparency; }
	public void setCanvasBoxTransparency(float v) { this.canvasBoxTransparency = v; }
	public float getEdgeBarRatio() { return edgeBarRatio; }
	public void setEdgeBarRatio(float v) { this.edgeBarRatio = v; }
	public float getEdgeBoxRatio() { return edgeBoxRatio; }
	public void setEdgeBoxRatio(float v) { this.edgeBoxRatio = v; }

	public int getEdgeType() { return edgeType; }
	public void setEdgeType(int edgeType) { this.edgeType = edgeType; }
	public int getCanvasEmphasizeMode() { return canvasEmphasizeMode; }
	public void setCanvasEmphasizeMode(int mode) { this.canvasEmphasizeMode = mode; }
	public int getEdgeColor() { return edgeColor; }
	public void setEdgeColor(int edgeColor) { this.edgeColor = edgeColor; }

	public ArrayList<Integer> getCanvasEmphasizeObjectIDs() { return canvasEmphasizeObjectIDs; }
	/** Keeps a copy, so later changes of the caller's list do not reach the settings. */
	public void setCanvasEmphasizeObjectIDs(ArrayList<Integer> ids) { this.canvasEmphasizeObjectIDs = new ArrayList<Integer>(ids); }

	public boolean[][] getFilters() { return filters; }
	/**
	 * Stores the caller's array itself, so later changes to that array reach the settings.
	 */
	public void setFilters(boolean[][] filters) { this.filters = filters; }

	public int[] getHighlightedElement() { return highlightedElement; }
	public void setHighlightedElement(int[] e) { this.highlightedElement = e; }

	public ArrayList<Integer[]> getEmphasizeEdgeIDs() { return emphasizeEdgeIDs; }
	public void setEmphasizeEdgeIDs(ArrayList<Integer[]> ids) { this.emphasizeEdgeIDs = ids; }

	/**
	 * Each Integer entry is unboxed against the int argument, so the pairs compare by value.
	 */
	public boolean isEmphasizedTransition(int leftID, int rightID) {
		for (Integer[] t : emphasizeEdgeIDs)
			if (t[0] == leftID && t[1] == rightID)
				return true;
		return false;
	}

	public void addEmphasizeTransition(int leftID, int rightID) {
		if (!isEmphasizedTransition(leftID, rightID))
			emphasizeEdgeIDs.add(new Integer[] { leftID, rightID });
	}

	public void removeEmphasizeTransition(int leftID, int rightID) {
		// Removes every matching pair, although add never creates more than one.
		emphasizeEdgeIDs.removeIf(t -> t[0] == leftID && t[1] == rightID);
	}

	public void resetEmphasizeTransition() {
		// Replaces the list, so a list obtained earlier from getEmphasizeEdgeIDs keeps the old
		// pairs.
		emphasizeEdgeIDs = new ArrayList<Integer[]>();
	}

	/**
	 * Swaps the weight rows and columns of two types given by their places in the type order, so weights
	 * follow their types (weights are indexed like the legend rows, the reversed type order).
	 */
	public void setWeightOrder(int oldType, int newType) {
		if (weights == null || oldType < 0 || newType < 0 || oldType >= weights.length || newType >= weights.length)
			return;
		// Type places count from the other end: with 4 types, type 0 is index 3 and type 3 is
		// index 0. Swapping both rows and columns keeps each weight between the same two types;
		// the column loop needs every row to be at least weights.length long.
		int oldIndex = weights.length - 1 - oldType, newIndex = weights.length - 1 - newType;
		double[] r = weights[oldIndex];
		weights[oldIndex] = weights[newIndex];
		weights[newIndex] = r;
		for (double[] row : weights) {
			double v = row[oldIndex];
			row[oldIndex] = row[newIndex];
			row[newIndex] = v;
		}
	}

	/** A w x h matrix of 1.0 is made when there is none of that size yet. */
	private void ensureWeights(int w, int h) {
		// A change of size discards all stored weights: after a 3x3 matrix, a call for 4x4 makes a
		// new matrix filled with 1.0.
		if (weights == null || weights.length != w || (w > 0 && weights[0].length != h)) {
			weights = new double[w][h];
			for (double[] row : weights)
				java.util.Arrays.fill(row, 1.0);
		}
	}

	public void setWeight(float v, int w, int h, int i, int j) {
		ensureWeights(w, h);
		// i and j must lie in 0..w-1 and 0..h-1, or an ArrayIndexOutOfBoundsException follows.
		weights[i][j] = v;
	}

	public double getWeight(int w, int h, int i, int j) {
		ensureWeights(w, h);
		return weights[i][j];
	}

	/** @return the transition weights, null while no weighting is set */
	public double[][] getWeights() { return weights; }

	public double getMaximumWeight() {
		// Starts at 0, so with no weights, or only negative ones, the result is 0.
		double max = 0;
		if (weights != null)
			for (double[] row : weights)
				for (double v : row)
					max = Math.max(max, v);
		return max;
	}

	/** @return true when the bands from a type to the same type are hidden */
	public boolean isShowIdenticalClassTransitionEdges() { return showIdenticalEdges; }
	public void setShowIdenticalEdges(boolean b) { this.showIdenticalEdges = b; }
}
