package util;

public class IntRange {

	private int start = -1;
	/**
	 * Only toString reads this field; getStart and getEnd work from start and span.
	 */
	private int end = -1;
	private int span = 0;

	/**
	 * l is the span; a negative value makes the range run backwards from start.
	 */
	public IntRange(int start, int l) {
		setStart(start);
		setLength(l);
	}

	/**
	 * After setting the user given properties, this method can validate if they
	 * fit the needs of the IntRange class.
	 */
	public void validate() {
		// For start 4 and span 3 this leaves start 4, end 7, span 3; start 10 and span -3 give start 7,
		// end 10, span 3.
		setStart(span > 0 ? start : start - Math.abs(span));
		setEnd(start + Math.abs(span));
		setLength(end - start);
	}

	/**
	 * Sets the starting point of the interval. It could not fit the needed
	 * Range to be a normal one. In this case ranges with "span" < 0 exist.
	 * 
	 * @param start
	 *            the starting point of the interval.
	 */
	public void setStart(int start) {
		this.start = start;
	}

	/**
	 * Gets the span of the interval. A negative span means the range is
	 * going backwards.
	 * 
	 * @return the length of the interval
	 */
	public int getLength() {
		return span;
	}

	/**
	 * Sets the end of the interval.
	 * 
	 * @param end
	 *            the end of the interval
	 */
	public void setEnd(int end) {
		this.end = end;
	}

	/**
	 * Gets the starting point of the interval.
	 * 
	 * @return the starting point of the interval
	 */
	public int getStart() {
		// A backward range is reported in ascending order: start 10, span -3 gives getStart 7 and
		// getEnd 10.
		return span > 0 ? start : start - Math.abs(span);
	}

	/**
	 * Gets the end point of the interval.
	 */
	public int getEnd() {
		return span > 0 ? start + span : start;
	}

	@Override
	public String toString() {
		return "start:" + start + "/end:" + end + "/span:" + span;
	}

	/**
	 * Sets the length of the interval
	 * 
	 * @param i
	 *            the wanted length
	 */
	public void setLength(int i) {
		span = i;
	}
}
