/*
 * Holds a Value under a boolean tag: v(Value) marks the holder initialized with tag false, and v()
 * returns the value only in that state, otherwise throwing a plain Exception.
 */
package org.opengis.sfcorba.exceptions;

public final class FieldValue {
  public FieldValue() {
      __initialized = false;
      __value = null;
  }

 
  /**
   * Sets the tag to true without marking initialized, so v() then throws.
   */
  public void _default() {
      __discriminator = _default;
  }


  public boolean discriminator()
      throws Exception
  {
      if (!__initialized)
          throw new Exception();
      else
          return __discriminator;
  }


	public Value v()
		throws Exception
	{
		if (!__initialized) {
			throw new Exception();
		} else {
			if (__discriminator != false)
				throw new Exception();
			else
				return ((Value) (__value));
		}
	}


	public void v(Value v) {
		__initialized = true;
		__discriminator = false;
		__value = v;
	}


  private boolean __discriminator;	
  private boolean __initialized;	
  private Object __value;	
	private boolean _default = true;
}
