/*
 * Holds a source name, a target name and a count.
 */
package quariRix.data;

public class MatrixField {

	public String from;

	public String to;

	public int count;
}
