/*
 * Type-safe enumeration of six constants, each a singleton holding its int code 0 to 5, with a
 * private constructor so no other instances exist.
 */
package org.opengis.sfcorba.exceptions;

public final class QLType {
	public static final int _SQLQuery = 0;
	public static final int _SQL_92Query = 1;
	public static final int _OQL = 2;
	public static final int _OQLBasic = 3;
	public static final int _OQL_93 = 4;
	public static final int _OQL_93Basic = 5;

  public static final QLType SQLQuery = new QLType(_SQLQuery);
  public static final QLType SQL_92Query = new QLType(_SQL_92Query);
  public static final QLType OQL = new QLType(_OQL);
  public static final QLType OQLBasic = new QLType(_OQLBasic);
  public static final QLType OQL_93 = new QLType(_OQL_93);
  public static final QLType OQL_93Basic = new QLType(_OQL_93Basic);

	/**
	 * Maps a code back to its constant, so from_int(x.value()) returns x itself, e.g. 2 gives OQL;
	 * 6 or any other code throws a plain Exception.
	 */
	public static final QLType from_int(int value)
		throws Exception
	{
		switch (value) {
		case _SQLQuery:
			return SQLQuery;
		case _SQL_92Query:
			return SQL_92Query;
		case _OQL:
			return OQL;
		case _OQLBasic:
			return OQLBasic;
		case _OQL_93:
			return OQL_93;
		case _OQL_93Basic:
			return OQL_93Basic;
		default:
			throw new Exception();
		}
	}


	private QLType(int value) {
		_value = value;
	}


	public int value() {
		return _value;
	}


	private int _value;
}
