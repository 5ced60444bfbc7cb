/*
 * A horizontal two-knob range slider, drawn over a color gradient, that picks a low and a high
 * value inside a minimum–maximum range. setBounds sizes the track and an offscreen image, and
 * updateGeometry maps the current values to knob shapes and lays out the label. paint redraws the
 * cached image of gradient, track, ticks and value texts only while offscreenValid is false, then
 * draws the dimming, the label and the knobs on top. Mouse handling runs in order: mouseMoved
 * picks the part under the pointer, mousePressed records a drag offset, mouseDragged turns
 * positions back into values, and a click on a knob opens a text entry dialog. Each value change
 * from dragging or the dialog ends in updateGeometry, an immediate repaint and a ChangeEvent to
 * the listeners.
 */
package ctvt.gui;

import ctvt.color.ColorMapper;
import ctvt.util.Util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.WeakHashMap;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**  Filter range slider
 * 
 */
public class RangeSlider extends JPanel implements MouseMotionListener, MouseListener {
    /**
     * The part under the pointer as decided by mouseMoved; it also tells mouseDragged which value
     * to move and mouseClicked what to do.
     */
    protected enum InteractiveComponent {
        SliderLow, SliderHigh, LabelButton, None
    }

    /**
     * End color of the white-to-blue gradients that fill the knobs and the label button.
     */
    static final Color lightBlue = new Color(30, 30, 255);
    /**
     * Track height in pixels; the size fields add 28 to it, giving a fixed component height of 38
     * for the knobs, ticks and value texts below the track.
     */
    static final int sliderTrackHeight = 10;

    //
    // Geometry
    //
    Dimension minimumSize = new Dimension(20, sliderTrackHeight + 28);
    /**
     * All three sizes share one height, so layouts can stretch the slider only horizontally; the
     * maximum width is unbounded.
     */
    Dimension maximumSize = new Dimension(Integer.MAX_VALUE, sliderTrackHeight + 28);
    Dimension preferredSize = new Dimension(200, sliderTrackHeight + 28);
    /**
     * Track rectangle set by setBounds to an 8-pixel inset on each side at y 4; every
     * value-to-pixel mapping uses its x and width.
     */
    final Rectangle sliderTrackBounds = new Rectangle();

    // String overlay
    private String label = "Add a q p g y text";

    // Active component
    InteractiveComponent activeComponent = InteractiveComponent.None;
    /**
     * Distance from the pointer to the dragged knob's anchor, taken in mousePressed and added to
     * each drag position so the knob does not jump to the pointer.
     */
    int dragOffset = 0;

    // Slider shapes
    Shape sliderL = new GeneralPath();
    /**
     * Knob shapes at their current positions; updateGeometry replaces both, and they serve for hit
     * testing in mouseMoved and for painting.
     */
    Shape sliderH = new GeneralPath();

    // Slider shape prototypes
    static final GeneralPath sliderLGeom = new GeneralPath();
    /**
     * Prototypes anchored at the origin, which updateGeometry moves to each value's x position;
     * the low knob extends 6 pixels left of its anchor and the high knob 6 pixels right, both 16
     * pixels up, so at equal values they meet back to back.
     */
    static final GeneralPath sliderHGeom;
    static {
        sliderLGeom.moveTo(0, 0);
        sliderLGeom.lineTo(0, -16);
        sliderLGeom.lineTo(-6, -16);
        sliderLGeom.lineTo(-6, -6);
        sliderLGeom.closePath();

        sliderHGeom = new GeneralPath();
        sliderHGeom.moveTo(0, 0);
        sliderHGeom.lineTo(0, -16);
        sliderHGeom.lineTo(6, -16);
        sliderHGeom.lineTo(6, -6);
        sliderHGeom.closePath();
    }

    // Label string / geometry
    final Rectangle2D.Float labelRect = new Rectangle2D.Float();
    /**
     * The label's text box and the small round button right of it, both laid out in
     * updateGeometry; the button is drawn and hit tested only while labelClickable is true.
     */
    final Ellipse2D.Float labelButton = new Ellipse2D.Float();

    // Color gradient
    private ColorMapper colorMapper = null;

    // Range and value. We currently assume the values to be of same type.
    private Number minValue = 0.0f;
    private Number maxValue = 0.0f;
    private Number currentLow = 0.0f;
    /**
     * The class of minValue decides the number type that dragged or typed values are converted to.
     */
    private Number currentHigh = 0.0f;

    // Appearance control
    private WeakHashMap<ChangeListener, Void> listeners = new WeakHashMap<ChangeListener, Void>();
    private boolean labelClickable = false;

    private Font font = new Font("Arial", Font.PLAIN, 10);

    // Buffered rendering
    private Image offscreen;
    /**
     * Cleared by updateGeometry and setColorMapper; paint rebuilds the offscreen image only while
     * it is false.
     */
    private boolean offscreenValid = false;

    /**
     * @param valueMin
     * @param valueMax
     * @param colorMapper
     */
    public RangeSlider(Number valueMin, Number valueMax, ColorMapper colorMapper) {
        super();

        this.colorMapper = colorMapper;

        // Set default values
        this.minValue = valueMin;
        this.maxValue = valueMax;
        // Both knobs start at the range ends, so initially the whole range is selected.
        this.currentLow = valueMin;
        this.currentHigh = valueMax;

        // Event handlers
        addMouseMotionListener(this);
        // The panel is its own mouse listener; the handlers below share activeComponent and
        // dragOffset.
        addMouseListener(this);
    }

    /* (non-Javadoc)
     * @see java.awt.Component#update(java.awt.Graphics)
     */
    @Override
    public void update(Graphics g) {
        // Paints without the default background clear; the offscreen image covers the whole
        // component.
        paint(g);
    }

    /* (non-Javadoc)
     * @see javax.swing.JComponent#getMinimumSize()
     */
    @Override
    public Dimension getMinimumSize() {
        return minimumSize;
    }

    /* (non-Javadoc)
     * @see javax.swing.JComponent#getMaximumSize()
     */
    @Override
    public Dimension getMaximumSize() {
        return maximumSize;
    }

    /* (non-Javadoc)
     * @see javax.swing.JComponent#getPreferredSize()
     */
    @Override
    public Dimension getPreferredSize() {
        return preferredSize;
    }

    /* (non-Javadoc)
     * @see java.awt.Component#setBounds(int, int, int, int)
     */
    @Override
    public void setBounds(int x, int y, int w, int h) {
        // Each bounds change creates a new offscreen image of the component's size, with 1 as the
        // floor for a zero or negative width or height.
        offscreen = createImage(w > 0 ? w : 1, h > 0 ? h : 1);

        // The track is then set to x 8, y 4, width w - 16, so w = 200 gives 184 pixels;
        // updateGeometry places the knobs and marks the image stale so the new image gets drawn.
        super.setBounds(x, y, w, h);

        // Setup initial geometry
        sliderTrackBounds.setFrame(8, 4, w - 16, sliderTrackHeight);

        // Translate slider to initial positions
        updateGeometry();
    }

    /**
     * Recomputes the geomery during dragging,
     * translating the shapes to new positions.
     */
    protected void updateGeometry() {
        // ta and tb are the track fractions of the low and high knobs, since (min - value) / (min
        // - max) equals (value - min) / (max - min). For min 0, max 100, low 25 and a 184-wide
        // track at x 8, ta = 0.25 and the low anchor lands at 8 + 46 = 54. An empty range puts the
        // knobs at the two track ends.
        double valueDistance = minValue.doubleValue() - maxValue.doubleValue();
        double ta = valueDistance != 0.0 ? (minValue.doubleValue() - currentLow.doubleValue()) / valueDistance : 0.0;
        double tb = valueDistance != 0.0 ? (minValue.doubleValue() - currentHigh.doubleValue()) / valueDistance : 1.0;

        // Anchors sit 3 pixels below the track bottom, y 17 for the default track, so the 16-pixel
        // knobs reach up to y 1 across the track.
        sliderL = sliderLGeom.createTransformedShape(AffineTransform.getTranslateInstance(sliderTrackBounds.x + ta * sliderTrackBounds.width,
                                                                                          sliderTrackBounds.y + sliderTrackBounds.height + 3));
        sliderH = sliderHGeom.createTransformedShape(AffineTransform.getTranslateInstance(sliderTrackBounds.x + tb * sliderTrackBounds.width,
                                                                                          sliderTrackBounds.y + sliderTrackBounds.height + 3));

        // getGraphics returns null while the panel is not displayable; the label box then keeps
        // its previous layout until a later call finds a graphics context.
        Graphics2D g2 = (Graphics2D) getGraphics();
        if (g2 != null) {
            FontMetrics fm = g2.getFontMetrics();
            labelRect.setFrame(fm.getStringBounds(label, g2));
            // The label box takes the string's width but the track's height and is centered on the
            // track; the button is a 6 by 6 circle one pixel past the label's right end,
            // vertically centered on it.
            labelRect.height = sliderTrackBounds.height;
            labelRect.x = sliderTrackBounds.x + sliderTrackBounds.width / 2 - labelRect.width / 2.0f;
            labelRect.y = sliderTrackBounds.y;

            labelButton.setFrame(labelRect.x + labelRect.width + 1, labelRect.y + labelRect.height / 2.0f - 3, 6, 6);
        }

        offscreenValid = false;
    }

    /* (non-Javadoc)
     * @see javax.swing.JComponent#paint(java.awt.Graphics)
     */
    @Override
    public void paint(Graphics g) {
        // The cached content is redrawn only when stale; the copy of the image and everything
        // after it run on every call.
        super.paint(g);

        if (!offscreenValid) {
            Graphics2D og = (Graphics2D) offscreen.getGraphics();

            // Clear background
            og.setColor(getBackground());
            og.fillRect(0, 0, offscreen.getWidth(null), offscreen.getHeight(null));

            // Enable AA
            og.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            og.setFont(font);

            // Draw the color gradient one column at a time.
            if (this.colorMapper != null) {
                // One vertical line per pixel column, x from 0 to width inclusive, so t runs from
                // 0 to exactly 1.0 at the track's right edge.
                for (int x = 0; x < sliderTrackBounds.width + 1; x++) {
                    float t = (float) x / sliderTrackBounds.width;
                    Color c = this.colorMapper.getColor(t);

                    og.setColor(c);
                    og.drawLine(x + sliderTrackBounds.x, sliderTrackBounds.y, x + sliderTrackBounds.x, sliderTrackBounds.y + sliderTrackBounds.height);
                }
            }

            // Draw track
            og.setColor(Color.BLACK);
            og.draw(sliderTrackBounds);

            // Value range
            double valueRange = maxValue.doubleValue() - minValue.doubleValue();

            // Draw scale
            final int scaleTickNum = 10;
            // Eleven ticks at tenths of the track; i % 5 == 0 picks both ends and the middle as
            // 8-pixel main ticks, the rest are 3 pixels. On a 184-wide track at x 8, tick 3 lands
            // at 8 + 55.2, truncated to 63.
            int y = sliderTrackBounds.y + sliderTrackBounds.height;
            int x = sliderTrackBounds.x;

            FontMetrics fm = og.getFontMetrics();
            og.setColor(Color.BLACK);
            for (int i = 0; i <= scaleTickNum; i++) {
                float t = (float) i / scaleTickNum;

                x = (int) (sliderTrackBounds.x + sliderTrackBounds.width * t);

                if (i % (scaleTickNum / 2) == 0) {
                    // Main tick
                    og.drawLine(x, y + 2, x, y + 2 + 8);
                } else {
                    // Secondary tick
                    og.drawLine(x, y + 2, x, y + 2 + 3);
                }
            }

            // The minimum is left-aligned to the track and the maximum right-aligned to it, both
            // below the main ticks.
            String str = Util.toString(minValue);
            Rectangle2D strSize = fm.getStringBounds(str, og);
            og.drawString(str, sliderTrackBounds.x, (int) (y + 2 + 8 + strSize.getHeight()));

            str = Util.toString(maxValue);
            strSize = fm.getStringBounds(str, og);
            og.drawString(str, (int) (sliderTrackBounds.x + sliderTrackBounds.width - strSize.getWidth()), (int) (y + 2 + 8 + strSize.getHeight()));

            // Draw ruler texts containing actual values
            str = Util.toString(currentLow);
            // The low value's text ends at the low knob's x and is pushed right so it never starts
            // before the track. With range 0–100, low 50 on a 184 track at x 8, the knob x is 100
            // and a 30-pixel text starts at 70.
            strSize = fm.getStringBounds(str, og);
            if (valueRange != 0.0) {
                x = (int) (sliderTrackBounds.x + sliderTrackBounds.width * ((currentLow.floatValue() - minValue.floatValue()) / valueRange));
            } else {
                x = sliderTrackBounds.x;
            }
            x = (int) (x - strSize.getWidth());
            if (x < sliderTrackBounds.x) {
                x = sliderTrackBounds.x;
            }

            og.drawString(str, x, y + 2 + 8 + 2);

            // The high value's text starts at the high knob's x and is pulled left just enough to
            // end at the track's right edge; with an empty range it starts at that edge and is
            // pulled left by its full width.
            str = Util.toString(currentHigh);
            strSize = fm.getStringBounds(str, og);
            if (valueRange != 0.0) {
                x = (int) (sliderTrackBounds.x + sliderTrackBounds.width * ((currentHigh.floatValue() - minValue.floatValue()) / valueRange));
            } else {
                x = sliderTrackBounds.x + sliderTrackBounds.width;
            }

            if (x + strSize.getWidth() > sliderTrackBounds.x + sliderTrackBounds.width) {
                x = (int) (sliderTrackBounds.x + sliderTrackBounds.width - strSize.getWidth());
            }

            og.drawString(str, x, y + 2 + 8 + 2);

            // Done
            offscreenValid = true;
            og.dispose();
        }

        Graphics2D g2 = (Graphics2D) g;
        g2.drawImage(offscreen, 0, 0, this);

        // Enable AA
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setFont(font);
        
        // Now draw slider knobs.

        // Semi-transparent background over the disabled areas.
        Color c = getBackground();
        // The background color at alpha 200 of 255 dims the track outside the selection: the first
        // fill runs from just inside the left edge to the low anchor, the second from the high
        // anchor to the right end.
        g2.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), 200));
        
        Rectangle r = new Rectangle();
        // The low knob's bounds end at its anchor because its shape extends left of it, and the
        // high knob's bounds start at its anchor for the mirrored reason.
        r.setFrame(sliderTrackBounds.x+1, sliderTrackBounds.y+1, sliderL.getBounds().x + sliderL.getBounds().width - sliderTrackBounds.x - 1, sliderTrackBounds.height - 1);
        g2.fill(r);
        
        r.setFrame(sliderH.getBounds().x, sliderTrackBounds.y + 1, sliderTrackBounds.x + sliderTrackBounds.width - sliderH.getBounds().x, sliderTrackBounds.height - 1);
        g2.fill(r);
        
        if (labelClickable) {
            // Label button
            g2.setPaint(new GradientPaint(labelButton.x, labelButton.y, Color.WHITE, labelButton.x + labelButton.width, labelButton.y + labelButton.height,
                                          lightBlue));
            g2.fill(labelButton);
            g2.setColor(Color.BLACK);
            g2.draw(labelButton);
        }
        
        // Centered text
        g2.setColor(Color.BLACK);
        // Drawn after the dimming so the text is not faded; its baseline is one pixel above the
        // label box bottom.
        g2.drawString(label, labelRect.x, labelRect.y + labelRect.height - 1);

        // Draw low slider
        g2.setPaint(
            new GradientPaint(sliderL.getBounds().x, sliderL.getBounds().y, Color.WHITE, sliderL.getBounds().x + sliderL.getBounds().width, sliderL.getBounds().y
                + sliderL.getBounds().height, lightBlue));
        // Knobs are painted last so they appear above track, dimming and label.
        g2.fill(sliderL);
        g2.setColor(Color.BLACK);
        g2.draw(sliderL);

        // Draw high slider
        g2.setPaint(
            new GradientPaint(sliderH.getBounds().x, sliderH.getBounds().y, Color.WHITE, sliderH.getBounds().x + sliderH.getBounds().width, sliderH.getBounds().y
                + sliderH.getBounds().height, lightBlue));
        g2.fill(sliderH);
        g2.setColor(Color.BLACK);
        g2.draw(sliderH);

    }

    //
    // Overridable event listeners
    // 
    
    /** 
     * Callback for label custom interaction. 
     * 
     * @param e
     */
    protected void onLabelClick(MouseEvent e) {

    }

    /** Called when the component under the mouse changes.
     * 
     * @param ic
     */
    protected void onActiveComponentChanged(InteractiveComponent ic) {
    }

    /**
     * A subclass that overrides this stops the listener notification unless it calls
     * super.onValueChanged().
     */
    protected void onValueChanged() {
        fireStateChanged();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.awt.event.MouseMotionListener#mouseDragged(java.awt.event.MouseEvent)
     */
    @Override
    public void mouseDragged(MouseEvent e) {
        // activeComponent stays fixed during a drag, because Swing sends motion with a button held
        // here and not to mouseMoved.
        if (this.activeComponent != InteractiveComponent.None) {
            // A right-button drag moves both knobs together, keeping the distance between them
            // measured before this event.
            boolean dragBoth = SwingUtilities.isRightMouseButton(e);

            // Prior to this round, distance of sliders was equal
            float sliderDiff = currentHigh.floatValue() - currentLow.floatValue();

            // Compensate the displacement by the distance to slider origin 
            int x = e.getX() + dragOffset;

            // Translate to value range (percentile)
            float t = (float) (x - sliderTrackBounds.x) / sliderTrackBounds.width;
            // x is the dragged knob's anchor and t its track fraction, below 0 or above 1 once the
            // pointer leaves the track; the clamps below catch that. On a 184 track at x 8 with
            // range 0–100, an anchor at 100 gives t = 0.5 and a value of 50.
            float valueRange = maxValue.floatValue() - minValue.floatValue();

            Class<?> type = minValue.getClass();

            // An empty range has no pixel mapping, so drags change nothing and send no
            // notification.
            if (valueRange != 0) {
                if (activeComponent == InteractiveComponent.SliderLow) {
                    // The float result is handed to Util.correctType with minValue's class, as in
                    // each assignment in this method.
                    currentLow = Util.correctType(minValue.floatValue() + t * valueRange, type);

                    if (currentLow.floatValue() < minValue.floatValue()) {
                        currentLow = minValue;
                    }

                    // If the high knob would pass the maximum it stops there and the low one is
                    // set back by the kept distance: with low 20, high 60 and the low knob dragged
                    // to 70, high would be 110, so it becomes 100 and low 60.
                    if (dragBoth) {
                        currentHigh = Util.correctType(currentLow.floatValue() + sliderDiff, type);
                        if (currentHigh.floatValue() > maxValue.floatValue()) {
                            currentHigh = maxValue;
                            currentLow = Util.correctType(currentHigh.floatValue() - sliderDiff, type);
                        }
                    } else {
                        // A single-knob drag stops the low value at the high value, so the knobs
                        // can meet but not cross.
                        if (currentLow.floatValue() > currentHigh.floatValue()) {
                            currentLow = currentHigh;
                        }
                    }
                } else if (activeComponent == InteractiveComponent.SliderHigh) {
                    currentHigh = Util.correctType(minValue.floatValue() + t * valueRange, type);

                    if (currentHigh.floatValue() > maxValue.floatValue()) {
                        currentHigh = maxValue;
                    }

                    // Mirror case: with min 0, low 20, high 60 and the high knob dragged to 10,
                    // low would be -30, so low becomes 0 and high 40.
                    if (dragBoth) {
                        currentLow = Util.correctType(currentHigh.floatValue() - sliderDiff, type);
                        if (currentLow.floatValue() < minValue.floatValue()) {
                            currentLow = minValue;
                            currentHigh = Util.correctType(currentLow.floatValue() + sliderDiff, type);
                        }
                    } else {
                        if (currentHigh.floatValue() < currentLow.floatValue()) {
                            currentHigh = currentLow;
                        }
                    }
                }

                // Recompute geometry (can be improved with translation only)
                updateGeometry();

                // Force repaint
                paintImmediately(0, 0, getWidth(), getHeight());

                // Notify a change in values to the listeners
                onValueChanged();
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.awt.event.MouseMotionListener#mouseMoved(java.awt.event.MouseEvent)
     */
    @Override
    public void mouseMoved(MouseEvent e) {
        // The high knob is tested first, so where both shapes hold the point it wins; the hook
        // below runs only when the result changes.
        InteractiveComponent old = activeComponent;

        if (sliderH.contains(e.getPoint())) {
            activeComponent = InteractiveComponent.SliderHigh;
        } else if (sliderL.contains(e.getPoint())) {
            activeComponent = InteractiveComponent.SliderLow;
        } else if (labelClickable && labelButton.contains(e.getPoint())) {
            activeComponent = InteractiveComponent.LabelButton;
        } else {
            activeComponent = InteractiveComponent.None;
        }

        if (old != activeComponent) {
            onActiveComponentChanged(activeComponent);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
     */
    @Override
    public void mouseClicked(MouseEvent e) {
        // Dispatches on the part found by the last mouseMoved: the label button calls
        // onLabelClick, either knob opens its value dialog.
        if (activeComponent == InteractiveComponent.LabelButton) {
            onLabelClick(e);
        } else if ((activeComponent == InteractiveComponent.SliderLow) || (activeComponent == InteractiveComponent.SliderHigh)) {
            showValueDialog(activeComponent);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
     */
    @Override
    public void mouseEntered(MouseEvent e) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
     */
    @Override
    public void mouseExited(MouseEvent e) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
     */
    @Override
    public void mousePressed(MouseEvent e) {
        // Use the difference between component anchor position and initial mouse touch point
        // as offset and use it for displacement calculations during dragging.
        if (activeComponent == InteractiveComponent.SliderLow) {
            // The low knob's anchor is its bounds' right edge and the high knob's the left edge;
            // pressing 2 pixels left of the low anchor gives dragOffset 2, which later drags add
            // back.
            this.dragOffset = sliderL.getBounds().x + sliderL.getBounds().width - e.getX();
        } else if (activeComponent == InteractiveComponent.SliderHigh) {
            this.dragOffset = sliderH.getBounds().x - e.getX();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
     */
    @Override
    public void mouseReleased(MouseEvent e) {
    }

    //
    // Advanced state listeners
    //
    public void addChangeListener(ChangeListener l) {
        // Listeners are weak keys: adding one twice stores it once, and a listener nothing else
        // references can be collected and then receives no events.
        this.listeners.put(l, null);
    }

    /** 
     * Remove a change listener.
     * 
     * @param l Listener to remove
     */
    public void removeChangeListener(ChangeListener l) {
        this.listeners.remove(l);
    }

    /** Raises the change event. */
    private void fireStateChanged() {
        // One event, with this slider as source, is shared by all listeners in the map's iteration
        // order.
        ChangeEvent e = new ChangeEvent(this);
        for (ChangeListener l : this.listeners.keySet()) {
            l.stateChanged(e);
        }
    }

    //
    // Properties
    //
       
    /** Sets the current low bound of the given element type.
     * 
     * @param currentLow
     */
    public void setCurrentLow(Number currentLow) {
        // Stores the value only; knobs, value texts and cached image follow it at the next
        // updateGeometry call, such as from setBounds, setLabel or a drag.
        this.currentLow = currentLow;        
    }

    /** Curent low bound */
    public Number getCurrentLow() {
        return this.currentLow;
    }
    
    /** Sets the current high bound of the given element type.
     * 
     * @param currentHigh
     */
    public void setCurrentHigh(Number currentHigh) {
        // Like setCurrentLow, with no geometry update, repaint or listener event.
        this.currentHigh = currentHigh;        
    }

    /** Current high bound. */
    public Number getCurrentHigh() {
        return this.currentHigh;
    }

    /** Sets the minimum & maximum values of the filter range.
     * 
     * @param minValue
     * @param maxValue
     */
    public void setMinMaxValues(Number minValue, Number maxValue) {
        // Stores the bounds without clamping the current values or updating the geometry.
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    /** Minimum value of the filter range.
     * 
     * @return Minimum value of the filter range.
     */
    public Number getMinimumValue() {
        return minValue;
    }

    /** Maximum value of the filter range.
     * 
     * @return Maximum value of the filter range.
     */
    public Number getMaximumValue() {
        return maxValue;
    }

    /** Sets the overlaid label text.
     * 
     * @param value
     */
    public void setLabel(String value) {
        label = value;
        // Lays the label box and button out around the new text before repainting.
        updateGeometry();
        repaint();
    }

    /** Returns the overlaid label text.
     * 
     * @return the overlaid label text.
     */
    public String getLabel() {
        return label;
    }

    /** Enables/disables the label button. Use this
     *  to perform custom actions when the label is clicked.
     * 
     * @param labelClickable The clickable state of the label
     */
    public void setLabelClickable(boolean labelClickable) {
        // Repaints only on an actual change; the cached image is kept because the button is drawn
        // over it on each paint.
        if (this.labelClickable != labelClickable) {
            this.labelClickable = labelClickable;
            repaint();
        }
    }

    /** True if the label is clickable.
     * 
     * @return the clickable state of the label
     */
    public boolean isLabelClickable() {
        return this.labelClickable;
    }
    
    public void setColorMapper(ColorMapper colorMapper) {
    	this.colorMapper = colorMapper;
    	// The gradient lives in the cached image, so it is marked stale for the next paint.
    	offscreenValid = false;
    	repaint();
    }

    private void showValueDialog(InteractiveComponent ic) {
        // With no choice list the dialog shows a text field prefilled with the knob's current
        // value and returns the typed string, or null on cancel.
        String s = (String) JOptionPane.showInputDialog(this, "Enter value: ", "Filter Value Dialog",
                                                        JOptionPane.PLAIN_MESSAGE, null, null,
                                                        (ic == InteractiveComponent.SliderLow) ? currentLow : currentHigh);

        // Cancel or an empty entry leaves everything unchanged.
        if ((s == null) || (s.length() == 0))
            return;

        Class<?> type = minValue.getClass();

        if (ic == InteractiveComponent.SliderLow) {
            // A non-numeric entry makes Float.valueOf throw NumberFormatException, which is not
            // caught here; a parsed value is clamped to the minimum and then to the high value.
            this.currentLow = Util.correctType(Float.valueOf(s), type);

            if (currentLow.floatValue() < minValue.floatValue()) {
                currentLow = minValue;
            }

            if (currentLow.floatValue() > currentHigh.floatValue()) {
                currentLow = currentHigh;
            }

        } else {
            // The high value is clamped to the maximum and then to the low value; the steps after
            // this match the end of mouseDragged.
            this.currentHigh = Util.correctType(Float.valueOf(s), type);

            if (this.currentHigh.floatValue() > this.maxValue.floatValue()) {
                this.currentHigh = this.maxValue;
            }

            if (currentHigh.floatValue() < currentLow.floatValue()) {
                currentHigh = currentLow;
            }
        }

        // Recompute geometry (can be improved with translation only)
        updateGeometry();

        // Force repaint
        paintImmediately(0, 0, getWidth(), getHeight());

        // Notify a change in values to the listeners
        onValueChanged();
    }

}
