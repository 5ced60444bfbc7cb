/*
 * A component that draws one image at its top-left corner over its background and prefers exactly
 * the image's size, with a minimum size of zero. setImage waits on a MediaTracker until the image
 * has loaded, so width and height are known before layout. It then invalidates itself and any
 * valid parent so the container lays out again.
 */
package valralio;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;

public class Picture extends Component {

  Image image;

  public Picture() {
    this(null);
  }

  public Picture(Image image) {
    setImage(image);
  }

  public Image getImage() {
    return image;
  }

  public Dimension minimumSize() {
    return new Dimension(0,0);
  }

  public void paint(Graphics gr) {
    if (image != null)
      gr.drawImage(image,0,0,getBackground(),this);
  }

  public Dimension preferredSize() {
    Dimension dim = new Dimension(0,0);
    if (image != null) {
      dim.width = image.getWidth(this);
      dim.height = image.getHeight(this);
    }
    return dim;
  }

  public void setImage(Image newImg) {
    image = newImg;
    if (newImg != null) {
      MediaTracker tracker = new MediaTracker(this);
      tracker.addImage(newImg,0);
      try { tracker.waitForID(0); } catch (Exception e) {}
    }
    invalidate();
    if (getParent() != null)
      if (getParent().isValid())
	getParent().invalidate();
  }

  public String toString() {
    return image.toString();
  }

}
