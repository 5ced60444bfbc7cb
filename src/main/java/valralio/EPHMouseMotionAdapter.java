/*
 * Moves an EPHPanel's cross to the mouse, snaps it with moveCrossToFltSlice, and sets the point's
 * X and Y criteria from the cross through the panel's scales.
 */
package valralio;

import java.awt.event.MouseEvent;

/**
 * Drags the cross of an EPHPanel along the filter slice and passes its X/Y values to the point.
 */
class EPHMouseMotionAdapter extends java.awt.event.MouseMotionAdapter
{
    EPHPanel adaptee;

    public EPHMouseMotionAdapter(EPHPanel adaptee)
    {
        this.adaptee = adaptee;
    }

    public void mouseDragged(MouseEvent e)
    {
        // Does nothing while the cross is hidden or before the panel has a point and a filter
        // slice.
        if(!adaptee.crossIsVisible() || adaptee.point == null || adaptee.fltSlice == null) return;
        synchronized(adaptee)
        {
            // XOR: drawing the old cross again erases it
            adaptee.crossPaint(adaptee.getGraphics());
            adaptee.cross = e.getPoint();
            adaptee.moveCrossToFltSlice();
            adaptee.crossPaint(adaptee.getGraphics());
        }
        // Y pixels grow downward, so the cross's y is flipped against height - 1 before scaleY
        // turns it into a value.
        adaptee.point.setValue(adaptee.ephs.getX(), adaptee.scaleX.valueOf(adaptee.cross.x),
                adaptee.ephs.getY(), adaptee.scaleY.valueOf(adaptee.getSize().height-1 - adaptee.cross.y));
    }
}
