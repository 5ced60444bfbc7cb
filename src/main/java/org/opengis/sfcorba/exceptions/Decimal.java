/*
 * Plain holder of three public mutable fields; the constructor keeps the array reference without
 * copying.
 */
package org.opengis.sfcorba.exceptions;

public final class Decimal {
	public Decimal() {}
	
	
  public Decimal(int precision, int scale, byte[] value) {
      this.precision = precision;
      this.scale = scale;
      this.value = value;
  }


  public int precision;	
  public int scale;	
  public byte[] value;	

}
