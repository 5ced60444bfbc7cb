/*
 * Type-safe enumeration of seven operator constants, each a singleton holding its int code 0 to 6.
 * The private constructor keeps these seven the only instances, so == comparison works.
 */
package org.opengis.sfcorba.exceptions;

public final class SpatialOperatorType {
	public static final int _TouchOp = 0;
	public static final int _ContainsOp = 1;
	public static final int _WithinOp = 2;
	public static final int _DisjointOp = 3;
	public static final int _CrossesOp = 4;
	public static final int _OverlapsOp = 5;
	public static final int _IntersectsOp = 6;

  public static final SpatialOperatorType TouchOp = new SpatialOperatorType(_TouchOp);
  public static final SpatialOperatorType ContainsOp = new SpatialOperatorType(_ContainsOp);
  public static final SpatialOperatorType WithinOp = new SpatialOperatorType(_WithinOp);
  public static final SpatialOperatorType DisjointOp = new SpatialOperatorType(_DisjointOp);
  public static final SpatialOperatorType CrossesOp = new SpatialOperatorType(_CrossesOp);
  public static final SpatialOperatorType OverlapsOp = new SpatialOperatorType(_OverlapsOp);
  public static final SpatialOperatorType IntersectsOp = new SpatialOperatorType(_IntersectsOp);

	/**
	 * Maps a code to its constant, e.g. 4 gives CrossesOp, and value() on that returns 4 again;
	 * any code outside 0..6 throws a plain Exception with no message.
	 */
	public static final SpatialOperatorType from_int(int value)
		throws Exception
	{
		switch (value) {
		case _TouchOp:
			return TouchOp;
		case _ContainsOp:
			return ContainsOp;
		case _WithinOp:
			return WithinOp;
		case _DisjointOp:
			return DisjointOp;
		case _CrossesOp:
			return CrossesOp;
		case _OverlapsOp:
			return OverlapsOp;
		case _IntersectsOp:
			return IntersectsOp;
		default:
			throw new Exception();
		}
	}


	private SpatialOperatorType(int value) {
		_value = value;
	}


	/**
	 * Returns the code fixed at construction, the same key from_int accepts.
	 */
	public int value() {
		return _value;
	}


	private int _value;
}
