/*
 * Transferable that offers one image in the standard image flavour only, so that it can be put on
 * the clipboard.
 */
package spade.lib.basicwin;

import java.awt.Image;
import java.awt.datatransfer.*;

/**
* An image to be put into the system clipboard.
*/
public class ImageSelection implements Transferable {
  protected Image image;

  public ImageSelection(Image image) { this.image=image; }

  public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[]{DataFlavor.imageFlavor}; }

  public boolean isDataFlavorSupported(DataFlavor flavor) { return DataFlavor.imageFlavor.equals(flavor); }

  public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
    // Any other flavour is refused with UnsupportedFlavorException, as the Transferable contract
    // requires.
    if (!isDataFlavorSupported(flavor)) throw new UnsupportedFlavorException(flavor);
    return image;
  }
}
