/*
 * Groups GLU, GLUT, an optional text renderer, preallocated scratch points, a rectangle and float
 * arrays, plus the current color and view flags, into one package-private holder whose public
 * fields callers read and change directly.
 */
package spade.vis.conn_vis.vis;

import com.jogamp.opengl.glu.GLU;
import com.jogamp.opengl.util.awt.TextRenderer;
import com.jogamp.opengl.util.gl2.GLUT;

import java.awt.Color;
import java.awt.geom.Rectangle2D;

import javax.vecmath.Point3f;

class RenderingContext {
  public TextRenderer textRenderer = null;
  public final GLU glu = new GLU();

  public final GLUT glut = new GLUT();

  /**
   * These final scratch objects are created once; callers overwrite their contents instead of
   * allocating new ones.
   */
  public final Point3f p = new Point3f();
  public final Point3f q = new Point3f();
  public final Rectangle2D.Float rect = new Rectangle2D.Float();
  public final float v[] = new float[4];
  public final float c[] = new float[4];
  public final float b[] = new float[4];

  public Color color = Color.MAGENTA;

  public float cosViewAngle = 0.f;
  public boolean isIDRendering = false;
}
