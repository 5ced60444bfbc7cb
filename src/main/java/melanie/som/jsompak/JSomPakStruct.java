package melanie.som.jsompak;

import java.util.Vector;

/**
 * 
 * Java wrapper for variables which the SOMPak library uses. Data vectors
 * passed to the native functions are stored in arrays of single precision
 * float numbers.
 *
 */
public class JSomPakStruct {

	/**
	 * Topology and neighborhood are stored as enum ordinals. Reordering the enum constants changes
	 * these values and what the getters return. The defaults are RECT and BUBBLE.
	 */
	protected short topol = (short) Topol.TOPOL_RECT.ordinal();
	protected short neigh = (short) Neigh.NEIGH_BUBBLE.ordinal();
	protected short xdim;
	protected short ydim;
	protected long dataSize;
	protected long codebookSize;
	protected long resultSize;
	protected long visualSize;
	protected short dataDim;
	protected short codebookDim;
	protected short resultDim;
	protected short visualDim;
	protected float[][] data;
	protected float[][] codebook;
	protected float[][] result;
	protected float[][] visual;

	// vertexIDs maintains the ordering of the given data
	protected Vector<Integer> vertexIDs;

	/**
	 * Leaves every array null. Only cloneShift fills the fields afterwards.
	 */
	protected JSomPakStruct() {

	}

	/**
	 * Initialization of SOMPak structure using the actual data matrix.
	 * 
	 * @param input The data matrix
	 * @param xdim  The width of the SOM
	 * @param ydim  The height of the SOM
	 */
	public JSomPakStruct(Vector<double[]> input, int xdim, int ydim) {
		// Init data and codebook matrix
		dataSize = input.size();
		// The width comes from the first row. Shorter rows throw in the copy loop below, and
		// longer rows are truncated. A width above 32767 wraps in the short cast.
		dataDim = (short) input.get(0).length;
		codebookDim = dataDim;
		// Codebook and result get one row per data vector, not xdim*ydim rows.
		codebookSize = dataSize;

		resultDim = dataDim;
		resultSize = dataSize;

		this.xdim = (short) xdim;
		this.ydim = (short) ydim;

		// Instantiate all arrays to be used by the SOMPak library
		data = new float[(int) dataSize][dataDim];
		codebook = new float[(int) codebookSize][codebookDim];

		result = new float[(int) resultSize][resultDim];

		vertexIDs = new Vector<Integer>();

		for (int i = 0; i < dataSize; i++) {

			// Keep the original vertex ID for pairing results with the input data
			vertexIDs.add(Integer.valueOf(i));

			for (int j = 0; j < dataDim; j++) {
				// Values are narrowed to float, so 0.1 is stored as 0.1f.
				data[i][j] = (float) (input.get(i)[j]);
			}
		}
	}

	/**
	 * Creates a copy of this structure that shares the data and uses the current
	 * result matrix as its codebook, with a new empty result matrix.
	 *
	 * @return The new structure
	 */
	public JSomPakStruct cloneShift() {
		JSomPakStruct newD = new JSomPakStruct();
		newD.dataSize = dataSize;
		newD.dataDim = dataDim;

		// Array clone is shallow, so both structs share the same row arrays.
		newD.data = data.clone();
		// The copied Vector holds the same immutable Integers, so the two ID lists can change
		// independently.
		newD.vertexIDs = (Vector<Integer>) vertexIDs.clone();

		// clone results to codebook
		newD.codebookSize = resultSize;
		newD.codebookDim = resultDim;
		// The new codebook rows are the very row arrays of this struct's result.
		newD.codebook = result.clone();

		// initialize new result matrix
		newD.resultSize = resultSize;
		newD.resultDim = resultDim;
		// A fresh zero-filled result with the same shape as the old one.
		newD.result = new float[(int) resultSize][resultDim];

		// The visual matrix is not copied and stays null in the new struct.
		newD.xdim = xdim;
		newD.ydim = ydim;

		newD.topol = topol;
		newD.neigh = neigh;
		return newD;
	}

	public void setTopol(Topol topol) {
		this.topol = (short) topol.ordinal();
	}

	public Topol getTopol() {
		// An ordinal outside the enum range throws ArrayIndexOutOfBoundsException.
		return Topol.values()[topol];
	}

	public void setNeigh(Neigh neigh) {
		this.neigh = (short) neigh.ordinal();
	}

	public Neigh getNeigh() {
		return Neigh.values()[neigh];
	}

	/**
	 * Getter method for the internal codebook matrix.
	 * 
	 * @return The codebook
	 */
	public float[][] getCodebook() {
		return this.codebook;
	}

	/**
	 * Getter method for the internal result matrix.
	 *
	 * @return The result
	 */
	public float[][] getResult() {
		return this.result;
	}

	/**
	 * Getter method for the internal U-Matrix representation
	 *
	 * @return The visualised data
	 */
	public float[][] getVisual() {
		return this.visual;
	}

	/**
	 * Accessor for the internal dataset vectors
	 * 
	 * @return 2D array of vectors
	 */
	public float[][] getData() {
		return this.data;
	}

	public short getXDim() {
		return this.xdim;
	}

	public short getYDim() {
		return this.ydim;
	}

	public short getDataDim() {
		return this.dataDim;
	}

	public void dump() {

		// Prints rows x columns, such as "100x3". A matrix with zero rows throws here.
		System.out.println("Data : " + (data == null ? "null" : (data.length + "x" + data[0].length)));
		System.out.println(
				"Codebook : " + (codebook == null ? "null" : (codebook.length + "x" + codebook[0].length)));
		System.out.println("Result : " + (result == null ? "null" : (result.length + "x" + result[0].length)));
		System.out.println("Visual : " + (visual == null ? "null" : (visual.length + "x" + visual[0].length)));

	}

	/**
	 * Gets the IDs of the data vectors in their original order
	 * 
	 * @return Vector of vertexIDs
	 */
	public Vector<Integer> getVertexIDs() {
		return vertexIDs;
	}

}
