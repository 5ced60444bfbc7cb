/*
 * Holds at most one value of one of twenty kinds, tagged by a ValueType. Each setter marks the
 * holder initialized, records the matching ValueType constant and stores the value, boxing
 * primitives into wrapper objects; a later setter replaces both tag and value. Each getter first
 * throws a plain Exception if nothing was set, then switches on the tag's int code and returns the
 * value only when that code equals its own case literal, otherwise throwing. These literals must
 * stay equal to the ValueType codes, since they alone link each getter to its setter.
 */
package org.opengis.sfcorba.exceptions;

import org.opengis.sfcorba.WKSGeometry;

public final class Value {
  /**
   * Starts with no tag, so discriminator() and every getter throw until some setter runs.
   */
  public Value() {
      __initialized = false;
      __value = null;
  }


  public Object a()
      throws Exception
  {
      if (!__initialized)
          throw new Exception();
      // Code 10 is ValueType._TypeAny; a value stored through obj() carries code 11 and is
      // rejected here, even though both hold a plain Object.
      switch (__discriminator.value()) {
      case 10:
          return __value;

      default:
          throw new Exception();
      }
  }


  /**
   * Stores the reference as given, without copying; null is accepted and later returned by a().
   */
  public void a(Object Any) {
      __initialized = true;
      __discriminator = ValueType.TypeAny;
      __value = Any;
  }


  public boolean b()
      throws Exception
  {
      if (!__initialized)
          throw new Exception();
      switch (__discriminator.value()) {
      case 0:
          return (((Boolean)__value)).booleanValue();

      default:
          throw new Exception();
      }
  }


  public void b(boolean Boolean) {
      __initialized = true;
      __discriminator = ValueType.TypeBoolean;
      __value = new Boolean(Boolean);
  }


  public char c()
      throws Exception
  {
      if (!__initialized)
          throw new Exception();
      switch (__discriminator.value()) {
      case 1:
          return ((Character)__value).charValue();

      default:
          throw new Exception();
      }
  }


  public void c(char Char) {
      __initialized = true;
      __discriminator = ValueType.TypeChar;
      __value = new Character(Char);
  }


  public String ch()
      throws Exception
  {
      if (!__initialized)
          throw new Exception();
      switch (__discriminator.value()) {
      case 16:
          // Returns the stored String itself, since toString() on a String gives back the same
          // object.
          return (((String)__value)).toString();

      default:
          throw new Exception();
      }
  }


  /**
   * Copies through new String, which throws NullPointerException on null after the flag and tag
   * have already been changed.
   */
  public void ch(String Character) {
      __initialized = true;
      __discriminator = ValueType.TypeCharacter;
      __value = new String(Character);
  }


  public double d()
      throws Exception
  {
      if (!__initialized)
          throw new Exception();
      switch (__discriminator.value()) {
      case 8:
          return (((Double)__value)).doubleValue();

      default:
          throw new Exception();
      }
  }


  public void d(double Double) {
      __initialized = true;
      __discriminator = ValueType.TypeDouble;
      __value = new Double(Double);
  }


  /**
   * Code 17 is TypeDecimal; n() holds the same Decimal class under code 18, so a value set by n()
   * is rejected here.
   */
  public Decimal dec()
      throws Exception
  {
      if (!__initialized)
          throw new Exception();
      switch (__discriminator.value()) {
      case 17:
          return ((Decimal)__value);

      default:
          throw new Exception();
      }
  }


  /**
   * Keeps the Decimal reference, so later changes to its public fields show through dec().
   */
  public void dec(Decimal Decimal) {
      __initialized = true;
      __discriminator = ValueType.TypeDecimal;
      __value = Decimal;
  }


  /**
   * Reports the tag of the last setter, letting a caller switch on its value() to pick the one
   * getter that will not throw.
   */
  public ValueType discriminator()
      throws Exception
  {
      if (!__initialized)
          throw new Exception();
      else
          return __discriminator;
  }


  /**
   * Both d and dp box into Double; only the tag, 15 here and 8 for d, tells them apart, so d()
   * after dp(x) throws.
   */
  public double dp()
      throws Exception
  {
      if (!__initialized)
          throw new Exception();
      switch (__discriminator.value()) {
      case 15:
          return (((Double)__value)).doubleValue();

      default:
          throw new Exception();
      }
  }


  public void dp(double DoublePrecision) {
      __initialized = true;
      __discriminator = ValueType.TypeDoublePrecision;
      __value = new Double(DoublePrecision);
  }


  /**
   * Code 7 is TypeFloat; r() reads a Float too but under code 14, so the two do not share values.
   */
  public float f()
      throws Exception
  {
      if (!__initialized)
          throw new Exception();
      switch (__discriminator.value()) {
      case 7:
          return (((Float)__value)).floatValue();

      default:
          throw new Exception();
      }
  }


  public void f(float Float) {
      __initialized = true;
      __discriminator = ValueType.TypeFloat;
      __value = new Float(Float);
  }


  public WKSGeometry geo()
      throws Exception
  {
      if (!__initialized)
          throw new Exception();
      switch (__discriminator.value()) {
      case 19:
          return ((WKSGeometry)__value);

      default:
          throw new Exception();
      }
  }


  /**
   * Keeps the WKSGeometry reference as given, without copying.
   */
  public void geo(WKSGeometry Geometry) {
      __initialized = true;
      __discriminator = ValueType.TypeWKSGeometry;
      __value = Geometry;
  }


  /**
   * Code 13 is TypeInteger; ul() also unboxes an Integer, but only under code 6.
   */
  public int i()
      throws Exception
  {
      if (!__initialized)
          throw new Exception();
      switch (__discriminator.value()) {
      case 13:
          return (((Integer)__value)).intValue();

      default:
          throw new Exception();
      }
  }


  public void i(int Integer) {
      __initialized = true;
      __discriminator = ValueType.TypeInteger;
      __value = new Integer(Integer);
  }


  public int l()
      throws Exception
  {
      if (!__initialized)
          throw new Exception();
      switch (__discriminator.value()) {
      case 5:
          return (((Long)__value)).intValue();

      default:
          throw new Exception();
      }
  }


  /**
   * Takes an int yet stores a Long; l() narrows back with intValue(), so the round trip is exact,
   * e.g. -5 goes in and -5 comes out.
   */
  public void l(int Long) {
      __initialized = true;
      __discriminator = ValueType.TypeLong;
      __value = new Long(Long);
  }


  public Decimal n()
      throws Exception
  {
      if (!__initialized)
          throw new Exception();
      switch (__discriminator.value()) {
      case 18:
          return ((Decimal)__value);

      default:
          throw new Exception();
      }
  }


  public void n(Decimal Numeric) {
      __initialized = true;
      __discriminator = ValueType.TypeNumeric;
      __value = Numeric;
  }


  public byte o()
      throws Exception
  {
      if (!__initialized)
          throw new Exception();
      switch (__discriminator.value()) {
      case 2:
          return (((Byte)__value)).byteValue();

      default:
          throw new Exception();
      }
  }


  /**
   * Boxes the byte into a Byte under code 2, which o() unboxes.
   */
  public void o(byte Octet) {
      __initialized = true;
      __discriminator = ValueType.TypeOctet;
      __value = new Byte(Octet);
  }


  public Object obj()
      throws Exception
  {
      if (!__initialized)
          throw new Exception();
      switch (__discriminator.value()) {
      case 11:
          return __value;

      default:
          throw new Exception();
      }
  }


  /**
   * Stores under code 11, so only obj() returns it; a() rejects it.
   */
  public void obj(Object Object) {
      __initialized = true;
      __discriminator = ValueType.TypeObject;
      __value = Object;
  }


  public float r()
      throws Exception
  {
      if (!__initialized)
          throw new Exception();
      switch (__discriminator.value()) {
      case 14:
          return (((Float)__value)).floatValue();

      default:
          throw new Exception();
      }
  }


  public void r(float Real) {
      __initialized = true;
      __discriminator = ValueType.TypeReal;
      __value = new Float(Real);
  }


  /**
   * Code 3 is TypeShort; si() and us() also unbox a Short, under codes 12 and 4, and each rejects
   * the others' values.
   */
  public short s()
      throws Exception
  {
      if (!__initialized)
          throw new Exception();
      switch (__discriminator.value()) {
      case 3:
          return (((Short)__value)).shortValue();

      default:
          throw new Exception();
      }
  }


  public void s(short Short) {
      __initialized = true;
      __discriminator = ValueType.TypeShort;
      __value = new Short(Short);
  }


  public short si()
      throws Exception
  {
      if (!__initialized)
          throw new Exception();
      switch (__discriminator.value()) {
      case 12:
          return (((Short)__value)).shortValue();

      default:
          throw new Exception();
      }
  }


  public void si(short SmallInt) {
      __initialized = true;
      __discriminator = ValueType.TypeSmallInt;
      __value = new Short(SmallInt);
  }


  public String st()
      throws Exception
  {
      if (!__initialized)
          throw new Exception();
      switch (__discriminator.value()) {
      case 9:
          return ((String)__value);

      default:
          throw new Exception();
      }
  }


  /**
   * Like ch(String), copies and throws on null after the tag changes, but tags with code 9 rather
   * than 16, so st() and ch() never read each other's strings.
   */
  public void st(String String) {
      __initialized = true;
      __discriminator = ValueType.TypeString;
      __value = new String(String);
  }


  public int ul()
      throws Exception
  {
      if (!__initialized)
          throw new Exception();
      switch (__discriminator.value()) {
      case 6:
          return (((Integer)__value)).intValue();

      default:
          throw new Exception();
      }
  }


  public void ul(int ULong) {
      __initialized = true;
      __discriminator = ValueType.TypeULong;
      __value = new Integer(ULong);
  }


  public short us()
      throws Exception
  {
      if (!__initialized)
          throw new Exception();
      switch (__discriminator.value()) {
      case 4:
          return (((Short)__value)).shortValue();

      default:
          throw new Exception();
      }
  }


  public void us(short UShort) {
      __initialized = true;
      __discriminator = ValueType.TypeUShort;
      __value = new Short(UShort);
  }

  /**
   * Null until the first setter; read only after __initialized has been checked.
   */
  private ValueType __discriminator;	
  /**
   * False until any setter runs, and nothing sets it back to false.
   */
  private boolean __initialized;	
  /**
   * Holds the boxed primitive or the reference; each setter pairs it with the tag whose getter
   * casts to its runtime class.
   */
  private Object __value;	
}
