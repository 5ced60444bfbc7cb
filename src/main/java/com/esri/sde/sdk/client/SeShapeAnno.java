package com.esri.sde.sdk.client;

import com.esri.sde.sdk.geom.SeAnno;
import com.esri.sde.sdk.geom.SeAnnoAlign;
import com.esri.sde.sdk.geom.SeSDEShape;
import com.esri.sde.sdk.geom.SgShapeException;

import java.io.IOException;

/**
 * Annotation shape
 * <P>
 * 
 * @see SeShape
 */
public class SeShapeAnno extends SeShapeBase {
  /**
   * Wraps an SeAnno. All getters and setters read and write that object directly.
   */
  private SeAnno anno = new SeAnno();

  public SeShapeAnno() {
    // New annotations start with lower-left justification, 7.
    anno.setJustification(SE_ANNO_LOWER_LEFT);
  }

  /**
   * Creates a clone of the object
   * <P>
   * 
   * @exception SeException
   *              if the annotation cannot be duplicated
   * @return Object - the SeShapeAnno
   */
  public Object duplicate() throws SeException {
    // Copies through SeAnno.duplicate. A failure is reported as error -71.
    SeShapeAnno shape = new SeShapeAnno();
    try {
      shape.setAnno((SeAnno) anno.duplicate());
    } catch (SgShapeException e) {
      SeExceptionFactory.throwException(null, -71, "");
    }

    return shape;
  }

  public int getAlignment() {
    // Returns the SeAnnoAlign text alignment, in the 0 to 4 range of the SE_ANNO_ALIGN_*
    // constants.
    return anno.getAlignment().getTAlign();
  }

  /**
   * These nine justification codes, 1 to 9, are for setJustification, not setAlignment.
   */
  public static final int SE_ANNO_UPPER_LEFT = 1;
  public static final int SE_ANNO_UPPER_CENTER = 2;
  public static final int SE_ANNO_UPPER_RIGHT = 3;
  public static final int SE_ANNO_CENTER_LEFT = 4;
  public static final int SE_ANNO_CENTER_CENTER = 5;
  public static final int SE_ANNO_CENTER_RIGHT = 6;
  public static final int SE_ANNO_LOWER_LEFT = 7;
  public static final int SE_ANNO_LOWER_CENTER = 8;
  public static final int SE_ANNO_LOWER_RIGHT = 9;

  public void setAlignment(int a) throws SeException {
    // Accepts 0 to 4, the SE_ANNO_ALIGN_* range. Anything else is rejected with -66.
    if (a < 0 || a > 4) {
      SeExceptionFactory.throwException(null, -66, "");
    }
    SeAnnoAlign align = new SeAnnoAlign();
    align.setTAlign(a);
    anno.setAlignment(align);
  }

  public static final int SE_ANNO_ALIGN_DEFAULT = 0;
  public static final int SE_ANNO_ALIGN_LEFT = 1;
  public static final int SE_ANNO_ALIGN_RIGHT = 2;
  public static final int SE_ANNO_ALIGN_CENTER = 3;
  public static final int SE_ANNO_ALIGN_AUTOMATIC = 4;

  public int getJustification() {
    return anno.getJustification();
  }

  public void setJustification(int j) {
    // Not range-checked, unlike setAlignment.
    anno.setJustification(j);
  }

  public SeShape getLeader() {
    SeSDEShape l = anno.getLeader();
    // A missing leader gives null. Otherwise a new SeShape wrapper is built on every call.
    if (l == null) {
      return (null);
    }
    SeShape sh = new SeShape();
    sh.a(l);
    return sh;
  }

  public void setLeader(SeShape shape) {
    // A null shape throws NullPointerException.
    anno.setLeader(shape.c());
  }

  public SeShape getPlacement() {
    SeSDEShape p = anno.getPlacement();
    // A missing placement gives null. Otherwise a new SeShape wrapper is built on every call.
    if (p == null) {
      return (null);
    }
    SeShape sh = new SeShape();
    sh.a(p);
    return sh;
  }

  public void setPlacement(SeShape shape) {
    anno.setPlacement(shape.c());
  }

  public int getLevel() {
    return anno.getLevel();
  }

  public void setLevel(int l) {
    anno.setLevel(l);
  }

  public double getXOffset() {
    return anno.getXOffset();
  }

  public void setXOffset(double xoffset) {
    anno.setXOffset(xoffset);
  }

  public double getYOffset() {
    return anno.getYOffset();
  }

  /**
   * Sets the Y-offset for the annotation <P>
   * 
   * @param yoffset -
   *          the offset associated with the Y-value
   */
  public void setYOffset(double yoffset) {
    anno.setYOffset(yoffset);
  }

  /**
   * Returns the annotation text <P>
   * 
   * @return String - the text
   */
  public String getText() {
    return anno.getText();
  }

  /**
   * Sets the annotation text <P>
   * 
   * @param text -
   *          the text
   */
  public void setText(String text) {
    anno.setText(text);
  }

  /**
   * Returns the annotation gap ratio <P>
   * 
   * @return double - the gap ratio
   */
  public double getGapRatio() {
    return anno.getGapRatio();
  }

  /**
   * Sets the annotation gap ratio <P>
   * 
   * @param gr -
   *          the gap ratio
   */
  public void setGapRatio(double gr) {
    anno.setGapRatio(gr);
  }

  /**
   * Returns the annotation height <P>
   * 
   * @return double - the anno height
   */
  public double getHeight() {
    return anno.getHeight();
  }

  /**
   * Sets the annotation heigh <P>
   * 
   * @param h -
   *          the height
   */
  public void setHeight(double h) {
    anno.setHeight(h);
  }

  /**
   * Gets the index of the symbol in the symbol file
   * <P>
   * 
   * @return int
   */
  public int getSymbol() {
    return anno.getSymbol();
  }

  /**
   * Sets the index of the symbol in the symbol file
   * <P>
   * 
   * @param symbol -
   *          the symbol number
   */
  public void setSymbol(int symbol) {
    anno.setSymbol(symbol);
  }

  /**
   * Creates a custom transmittible object that implements SeTransmittable.
   * The returned object does nothing.
   * <P>
   * 
   * @return SeTransmittable - the implementing object.
   */
  SeTransmittable transmitter() {
    // A fresh instance on each call. It writes nothing, reads nothing and reports size 0, so the
    // annotation itself is not transmitted.
    return new TransmittableImpl();
  }

  SeAnno getAnno() {
    // Returns the live SeAnno, so changes made through it affect this shape.
    return anno;
  }

  void setAnno(SeAnno anno) {
    this.anno = anno;
  }

  /**
   * Transmittable implementation for SeShapeAnno. <br>
   * <br>
   * Reading and writing do nothing and the size is always 0.
   */
  protected final class TransmittableImpl implements SeTransmittable {
    private final SeShapeAnno owner;

    protected TransmittableImpl() {
      this.owner = SeShapeAnno.this;
    }

    /**
     * @see com.esri.sde.sdk.client.SeTransmittable#read(XdrInputStream, int)
     */
    public void read(XdrInputStream xdrIStream, int count) throws IOException {

    }

    /**
     * @see com.esri.sde.sdk.client.SeTransmittable#write(XdrOutputStream, int)
     */
    public void write(XdrOutputStream xdrOStream, int count) throws IOException {

    }

    /**
     * @see com.esri.sde.sdk.client.SeTransmittable#size(int)
     */
    public int size(int count) {
      return 0;
    }
  }
}
