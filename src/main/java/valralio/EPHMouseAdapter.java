/*
 * Forwards a mouse press to EPHMouseMotionAdapter.mouseDragged, so a click moves the panel's cross
 * just as the start of a drag would.
 */
package valralio;

import java.awt.event.MouseEvent;

/**
 * A press on the panel moves the cross there, as the first step of a drag.
 */
class EPHMouseAdapter extends java.awt.event.MouseAdapter
{
    EPHMouseMotionAdapter mma;

    public EPHMouseAdapter(EPHMouseMotionAdapter mma)
    {
        this.mma = mma;
    }

    public void mousePressed(MouseEvent e)
    {
        mma.mouseDragged(e);
    }
}
