/*
 * A lightweight AWT button that draws an optional image and a text label, side by side or stacked,
 * inside a beveled border whose shading shows the mouse state. The mouse listener added in the
 * constructor moves state among UNPRESSED, HOVER and PRESSED and redraws. It also calls the one
 * action listener with a null event, either on press or on a release that ends a press. paint
 * places content from border, gap and orientation, and takes border colours from four shades that
 * setBackground derives from the background. paint runs setBackground once on first draw so those
 * shades exist before use, and preferredSize and minimumSize use the same border and gap sums.
 */
package valralio;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public class FlatButton extends Component {

  public final static int UNPRESSED = 0;
  public final static int HOVER = 1;
  public final static int PRESSED = 2;
  
  public final static int HORIZONTAL = 0;
  public final static int VERTICAL = 1;
  
  /**
   * When true the listener fires in mousePressed; otherwise it fires in mouseReleased, and only
   * when that release ends a press.
   */
  boolean actionOnPress = false;
  /**
   * Holds UNPRESSED, HOVER or PRESSED; it starts at 0, which is UNPRESSED.
   */
  int state;
  int orient;
  /**
   * Pixels of padding between the border, the image and the text.
   */
  int gap;
  /**
   * Bevel width: 0 draws no bevel, 1 draws a one-pixel ring, and anything above 1 draws a
   * two-pixel ring.
   */
  int border;
  Image src;
  String value;
  
  boolean valueVisible;
  /**
   * Makes the first paint call setBackground, so the shade colours are computed from the
   * background in effect at that time.
   */
  boolean firstDraw;

  ActionListener actionListener;
  
  public String hint;
  
  /**
   * Brightness variants of the background computed in setBackground; mlbackground is lighter than
   * lbackground and mdbackground darker than dbackground, and all are null until setBackground
   * runs.
   */
  Color lbackground, mlbackground, dbackground, mdbackground; 

  public FlatButton() {
    this(HORIZONTAL,"",null);
  }

  public FlatButton(int orient, String value, Image src) {
    this.orient = orient;
    this.value = value;
    this.src = src;
    gap = 2;
    border = 1;
    valueVisible = true;
    firstDraw = true;
    actionListener = null;
    addMouseListener(new MouseListener(){
	public void mouseClicked(MouseEvent e) {
	  // A full repaint is requested only when leaving PRESSED, because the content then moves back
	  // by one pixel; other changes redraw in place through paint on the component's own graphics.
	  boolean repaint = (state == PRESSED);
	  state = HOVER;
	  if (repaint)
	    repaint();
	  else
	    FlatButton.this.paint(FlatButton.this.getGraphics());
	}
	public void mouseEntered(MouseEvent e) {
	  state = HOVER;
	  FlatButton.this.paint(FlatButton.this.getGraphics());
	}
	public void mouseExited(MouseEvent e) {
	  boolean repaint = (state == PRESSED);
	  state = UNPRESSED;
	  if (repaint)
	    repaint();
	  else
	    FlatButton.this.paint(FlatButton.this.getGraphics());
	}
	public void mousePressed(MouseEvent e) {
	  // Pressing repaints unless already pressed; the action fires here only if actionOnPress is
	  // set.
	  boolean repaint = (state != PRESSED);
	  state = PRESSED;
	  if (repaint)
	    repaint();
	  else
	    FlatButton.this.paint(FlatButton.this.getGraphics());
	  if (actionListener != null)
            if( actionOnPress )	  
	      actionListener.actionPerformed(null);
	}
	public void mouseReleased(MouseEvent e) {
	  boolean repaint = (state == PRESSED);
	  state = HOVER;
	  if (repaint)
	    repaint();
	  else
	    FlatButton.this.paint(FlatButton.this.getGraphics());
	  // repaint is true only if the state was PRESSED; for example, pressing, dragging out
	  // (mouseExited sets UNPRESSED) and releasing fires nothing.
	  if (actionListener != null)
            if( !actionOnPress )	  
              if (repaint) 
	        actionListener.actionPerformed(null);
	}
      });
  }

  /**
   * Same as the three-argument constructor, but also chooses whether the action fires on press.
   */
  public FlatButton(int orient, String value, Image src, boolean actOnPress) {
    this(orient, value, src);
    actionOnPress = actOnPress;
  }

  /**
   * Replaces any previous listener; only one is held.
   */
  public void addActionListener(ActionListener listener) {
    actionListener = listener;
  }

  public ActionListener getActionListener() {
    return actionListener;
  }

  public int getBorder() {
    return border;
  }

  public int getGap() {
    return gap;
  }

  public Image getImage() {
    return src;
  }

  public String getValue() {
    return value;
  }

  /**
   * The same border width on all four sides.
   */
  public Insets insets() {
    return new Insets(border,border,border,border);
  }

  /**
   * Text is ignored here; for example, a 16x16 image with gap 2 and border 1 gives 16+4+2 = 22 in
   * each direction.
   */
  public Dimension minimumSize() {
    if (src == null)
      return new Dimension(0,0);
    return new Dimension(src.getWidth(this)+2*gap+2*border,
			 src.getHeight(this)+2*gap+2*border);
  }

  public void paint( Graphics gr)
  {
    // Shifts image and text one pixel right and down while pressed, so the content looks pushed
    // in.
    int p = state == PRESSED ? 1 : 0;
    if (firstDraw) {
      setBackground(getBackground());
      firstDraw = false;
    }
    if (src != null) {
      Dimension d = new Dimension(src.getWidth(this), src.getHeight(this));
      // Horizontal places the image at border+gap from the left, centred vertically; vertical
      // centres it horizontally at border+gap from the top.
      gr.drawImage(src, /* xc */p + (orient == HORIZONTAL ? border + gap : (getSize().width - d.width) / 2),
		   /* yc */p + (orient == HORIZONTAL ? (getSize().height - d.height) / 2 : border + gap),
		   /* bgnd */getBackground(), this);
      // Horizontal puts the text after the image at border+width+2*gap with its line box centred
      // vertically; vertical centres it and puts the baseline one descent above the bottom border
      // and gap.
      if (valueVisible)
      gr.drawString(value, /* xc */p + (orient == HORIZONTAL ? border + d.width + gap*2 : (getSize().width - getFontMetrics(getFont()).stringWidth(value)) / 2),
		    /* yc */p + (orient == HORIZONTAL ?
						  (getSize().height - getFontMetrics(getFont()).getHeight()) / 2 + getFontMetrics(getFont()).getAscent() :
						  getSize().height - 1 - border - gap - getFontMetrics(getFont()).getDescent()));
    } else if (valueVisible) {
      // With no image, horizontal text starts at border+gap, and vertical text has its baseline at
      // border+gap plus the ascent.
      gr.drawString(value, /* xc */p + (orient == HORIZONTAL ? border + gap : (getSize().width - getFontMetrics(getFont()).stringWidth(value)) / 2),
		    /* yc */p + (orient == HORIZONTAL ? (getSize().height - getFontMetrics(getFont()).getHeight()) / 2 + getFontMetrics(getFont()).getAscent(): border + gap +getFontMetrics(getFont()).getAscent()));
    }
    // Top and left edges get the light shade and bottom and right the dark one when hovered,
    // swapped when pressed, and the plain background when unpressed, which erases the bevel; with
    // border above 1 the outer ring uses the stronger shades.
    if (border > 0) {
      gr.setColor(state == HOVER ? (border > 1 ? mlbackground : lbackground) : state == PRESSED ? (border > 1 ? mdbackground : dbackground) : getBackground());
      gr.drawLine(0,getSize().height-1,0,0);
      gr.drawLine(1,0,getSize().width-2,0);
      gr.setColor(state == HOVER ? (border > 1 ? mdbackground : dbackground) : state == PRESSED ? (border > 1 ? mlbackground : lbackground) : getBackground());
      gr.drawLine(1,getSize().height-1,getSize().width-2,getSize().height-1);
      gr.drawLine(getSize().width-1,getSize().height-1,getSize().width-1,0);
      // The inner ring always uses the milder shades, in the same light and dark order as the
      // outer ring.
      if (border > 1) {
        gr.setColor(state == HOVER ? lbackground : state == PRESSED ? dbackground : getBackground());
        gr.drawLine(1,getSize().height-2,1,1);
        gr.drawLine(2,1,getSize().width-3,1);
        gr.setColor(state == HOVER ? dbackground : state == PRESSED ? lbackground : getBackground());
        gr.drawLine(2,getSize().height-2,getSize().width-3,getSize().height-2);
        gr.drawLine(getSize().width-2,getSize().height-2,getSize().width-2,1);
      }
    }
  }

  /**
   * Horizontal example with a 16x16 image, text 30 wide and 12 high, gap 2 and border 1: width
   * 2+16+2+30+2+2 = 54 and height max(16,12)+4+2 = 22; a part of size 0 adds no gap of its own.
   */
  public Dimension preferredSize() {
    Dimension d1 = new Dimension(getFontMetrics(getFont()).stringWidth(value),
				 getFontMetrics(getFont()).getHeight());
    if (!valueVisible)
      d1 = new Dimension(0,0);
    Dimension d2;
    if (src == null)
      d2 = new Dimension(0,0);
    else
      d2 = new Dimension(src.getWidth(this), src.getHeight(this));
    return (orient == HORIZONTAL ?
	    new Dimension(gap + d2.width + (d2.width == 0 ? 0 : gap) + d1.width +
			  (d1.width == 0 ? 0 : gap) + 2 * border,
			  Math.max(d2.height,d1.height) + 2 * gap + 2 * border) :
	    new Dimension(Math.max(d2.width, d1.width) + 2 * gap + 2 * border,
			  gap + d2.height + (d2.height == 0 ? 0 : gap) + d1.height +
			  (d1.height == 0 ? 0 : gap) + 2 * border));
  }

  /**
   * Reads the colour back through getBackground so the shades follow the effective colour; only
   * brightness changes, so brightness 0.6 gives md 0.15, d 0.4, l 0.8 and ml about 0.867.
   */
  public void setBackground(Color c) {
    super.setBackground(c);
    Color b = getBackground();
    float hsb[] = Color.RGBtoHSB(b.getRed(), b.getGreen(), b.getBlue(), null);
    mdbackground = new Color(Color.HSBtoRGB(hsb[0], hsb[1], hsb[2]/4));
    mlbackground = new Color(Color.HSBtoRGB(hsb[0], hsb[1], hsb[2] + (1 - hsb[2]) / 1.5f));
    dbackground = new Color(Color.HSBtoRGB(hsb[0], hsb[1], hsb[2]/1.5f));
    lbackground = new Color(Color.HSBtoRGB(hsb[0], hsb[1], hsb[2] + (1 - hsb[2]) / 2));
  }

  public void setBorder(int border) {
    this.border = border;
    validate();
  }

  public void setGap(int gap) {
    this.gap = gap;
    validate();
  }

  /**
   * MediaTracker blocks until the image loads so its width and height are known; failures while
   * waiting are ignored.
   */
  public void setImage(Image image) {
    src = image;
    if (src == null)
      return;
    MediaTracker tracker = new MediaTracker(this);
    tracker.addImage(src,0);
    try { tracker.waitForID(0); } catch (Exception e) {}
    // Relayout is requested only for a visible button; a valid parent is invalidated so its layout
    // is recomputed.
    if (!isVisible())
      return;
    validate();
    if (getParent() != null)
      if (getParent().isValid())
	getParent().invalidate();
  }

  /**
   * Sets component orientation.
   * @param type defines vertical orientation if argument is
   *   "vertical" (case ignored), horizontal orientation otherwise.
   */
  public void setOrient(String type) {
    // Only changes the field; there is no validate or repaint here.
    if ("vertical".equalsIgnoreCase(type))
      orient = VERTICAL;
    else
      orient = HORIZONTAL;
  }

  public void setValue(String value) {
    this.value = value;
    validate();
  }

  public void setValueVisible(boolean valueVisible) {
    // Validates only when the flag actually changes.
    if (this.valueVisible != valueVisible) {
      this.valueVisible = valueVisible;
      validate();
    }
  }

  public boolean valueIsVisible() {
    return valueVisible;
  }

}
