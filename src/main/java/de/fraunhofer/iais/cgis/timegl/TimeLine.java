/*
 * Locates one record's line in the shared LINES buffer by its first vertex index and its vertex
 * count; selected holds whether TimeGraph last coloured it as selected.
 */
package de.fraunhofer.iais.cgis.timegl;

/**
* A line of a time graph in the LINES buffer: its first vertex index and
* its number of vertices; selected lines may be drawn alone.
*/
public class TimeLine {
	public boolean selected = false;
	private final int realIdx;
	private final int nPoints;

	public TimeLine(int realIdx, int nPoints) {
		this.realIdx = realIdx;
		this.nPoints = nPoints;
	}

	/** the index of the first vertex of the line in the LINES buffer */
	public int getRealndex() {
		return realIdx;
	}

	public int getNPoints() {
		return nPoints;
	}
}
