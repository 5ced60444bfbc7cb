/*
 * Holds a pair of WKSPoint corners in public mutable fields and is serializable.
 */
package org.opengis.sfcorba;

public final class Envelope implements java.io.Serializable
{
	/**
	 * Leaves both corners null until they are assigned.
	 */
	public Envelope() 
	{
	}

	public Envelope(WKSPoint min, WKSPoint max) 
	{
		minm = min;
		maxm = max;
	}

	public WKSPoint minm;
	public WKSPoint maxm;
}
