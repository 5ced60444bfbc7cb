/*
 * Abstract contract for a surface that paints annotations through a Graphics, attaches to a
 * Markable, and adds or removes mouse and mouse-motion listeners, returning a listener for each.
 */
package observer.annotation;

import java.awt.Graphics;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

abstract public class AnnotationSurfaceInterface {

  abstract public void paint(Graphics g);

  abstract public void connect(Markable m);

  abstract public MouseListener addMouseRedirector(MouseListener ml);

  abstract public MouseMotionListener addMouseMotionRedirector(MouseMotionListener mml);

  abstract public MouseListener removeMouseRedirector(MouseListener ml);

  abstract public MouseMotionListener removeMouseMotionRedirector(MouseMotionListener mml);
}
