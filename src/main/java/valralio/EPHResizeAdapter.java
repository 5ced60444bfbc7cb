package valralio;

import java.awt.event.ComponentEvent;

/**
 * Rebuilds the panel's pixel-space slices and queues a repaint whenever the component is resized.
 */
class EPHResizeAdapter extends java.awt.event.ComponentAdapter
{
    EPHPanel adaptee;
    public void componentResized(ComponentEvent event)
    {
        adaptee.updateSlices(true);
    }
    public EPHResizeAdapter(EPHPanel adaptee)
    {
        this.adaptee = adaptee;
    }
}
