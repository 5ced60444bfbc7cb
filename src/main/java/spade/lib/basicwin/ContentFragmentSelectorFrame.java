package spade.lib.basicwin;

import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

public class ContentFragmentSelectorFrame extends Frame
implements PropertyChangeListener, MouseListener, MouseMotionListener {
  /**
  * The image of the content pane captured upon switching to the image capture mode
  */
  private BufferedImage contentImage=null;
  /**
  * Image with rectangles marking regions from which image fragments were taken/copied
  */
  private BufferedImage boxesImage=null;
  /**
  * To check if the selection boxes have not changed or another content image has
  * been provided since the time of the last box image generation
  */
  private boolean boxesImageValid=false;
  /**
  * Fragments of the content image from which image fragments have been taken/copied,
  * marked by rectangles
  */
  private ArrayList<java.awt.Rectangle> selectionBoxes=null;
  /**
  * Whether the frame is currently in the image capture mode
  */
  private boolean imageCaptureMode=false;
  private java.awt.Point initialMousePosition=null;
  private java.awt.Rectangle selectedBox=null;
  private boolean dragging=false;
 
  private java.awt.Panel content = null;
  private java.awt.Panel imagePanel=null;
  private java.awt.Canvas imageCanvas=null;
  private java.awt.CardLayout cl=null;
  private ArrayList<PropertyChangeListener> listeners;
  /**
  * Normally, the frame itself is a card layout,
  * with the content on the first card and, optionally, the image on the second card,
  * which is brought forward while the image capture operation is going on
  */
  public ContentFragmentSelectorFrame(String title) {
    super(title);
    cl = new java.awt.CardLayout();
    super.setLayout(cl);
        
    content=new java.awt.Panel();
    content.setLayout(new java.awt.BorderLayout());
    super.add(content,"content");
    
    imageCanvas=new java.awt.Canvas() {
      public void paint(java.awt.Graphics g) {
        drawImage(g);
      }
    };
    imageCanvas.addMouseListener(this);
    imageCanvas.addMouseMotionListener(this);
    imagePanel=new java.awt.Panel(new java.awt.BorderLayout());
    imagePanel.add(imageCanvas,java.awt.BorderLayout.CENTER);
    super.add(imagePanel,"image");
    
    cl.show(this,"content");
  }
  
  /**
   * Until the constructor has created the content panel, the layout goes to the frame itself;
   * after that, callers set the layout of the content panel, and the frame keeps its card layout.
   */
  public void setLayout(java.awt.LayoutManager mgr) {
    if (content!=null)
      content.setLayout(mgr);
    else
      super.setLayout(mgr);
  }

  public java.awt.Container getContentPane() {
    return content;
  }
  
  /**
   * Root and layered panes and the card names "content" and "glass" go to the frame itself. Any
   * other component goes into the content panel, unless it is the content panel, which cannot be
   * added to itself.
   */
  public void add(java.awt.Component comp, Object constraints) {
    if (comp instanceof javax.swing.JRootPane ||
        comp instanceof javax.swing.JLayeredPane) {
      super.add(comp,constraints);
      return;
    }
    if ("content".equals(constraints)||"glass".equals(constraints))
      super.add(comp,constraints);
    else {
      java.awt.Container cp=getContentPane();
      if (cp!=null && !comp.equals(cp))
        cp.add(comp,constraints);
      else
        super.add(comp,constraints);
    }
  }
  
  public java.awt.Component add(java.awt.Component comp) {
    if (!comp.equals(getContentPane()))
      return getContentPane().add(comp);
    else
      return super.add(comp);
  }
  
  /**
   * When the content panel itself is added, the index is not passed on.
   */
  public java.awt.Component add(java.awt.Component comp, int index) {
    if (!comp.equals(getContentPane()))
      return getContentPane().add(comp,index);
    else
      return super.add(comp);
  }

  /**
  * Listens to events informing about switching between the normal and the image capture mode
  */
  public void propertyChange(PropertyChangeEvent evt) {
    if ("FRAME_BEHAVIOUR_MODE".equals(evt.getPropertyName())) {
      if ("NORMAL".equals(evt.getNewValue())) {
        imageCaptureMode=false;
        //get rid of the image
        contentImage=null;
        //switch to the content container
        setImagePaneOnTop(false);
      }
      else
      if ("IMAGE_CAPTURE".equals(evt.getNewValue())) {
        imageCaptureMode=true;
        //capture the current content image
        captureContentImage();
        // A boxes image of the old size no longer matches the new capture, so it is dropped and
        // rebuilt on the next draw.
        if (boxesImage!=null &&
            (boxesImage.getWidth()!=contentImage.getWidth() ||
             boxesImage.getHeight()!=contentImage.getHeight())) {
          boxesImage=null;
          boxesImageValid=false;
        }
        //switch to the image container on top
        setImagePaneOnTop(true);
      }
    }
  }
  
  public void setImagePaneOnTop(boolean onTop) {
    if (onTop)
      cl.show(this,"image");
    else
      cl.show(this,"content");
  }
  
  /**
   * The capture has the content panel's current pixel size. BufferedImage rejects a zero width or
   * height, so the panel must already be laid out.
   */
  private void captureContentImage() {
    int w=content.getWidth(), h=content.getHeight();
    contentImage=new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g2d = contentImage.createGraphics();
    content.printAll(g2d);
    g2d.dispose();
  }
  
  private void drawImage(Graphics g) {
    // With no boxes, the plain capture is shown and no boxes image is built.
    BufferedImage image=drawSelectionRectangles()?boxesImage:contentImage;
    if (image!=null) {
      int iw=image.getWidth(), ih=image.getHeight();
      if (iw>0 && ih>0) {
        int w=(imageCanvas!=null)?imageCanvas.getWidth():iw;
        int h=(imageCanvas!=null)?imageCanvas.getHeight():ih;
        // Scales to fit the canvas while keeping the aspect ratio. For example, a 400x300 image on
        // a 200x200 canvas gives factor min(0.5, 0.667) = 0.5 and is drawn at 200x150.
        if (w!=iw || h!=ih) {
          double factor=Math.min(1.0*w/iw,1.0*h/ih);
          w=(int)Math.round(factor*iw);
          h=(int)Math.round(factor*ih);
        }
        g.drawImage(image,0,0,w,h,null);
      }
    }
  }

  private void createBoxesImage() {
    boxesImage=null;
    boxesImageValid=false;
    if (contentImage==null) return;
    int w=contentImage.getWidth(), h=contentImage.getHeight();
    boxesImage=new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
  }

  /**
  * Draws the selection rectangles on the boxesImage and returns true
  * if there are rectangles.
  * Otherwise, no action. Returns false
  */
  protected boolean drawSelectionRectangles() {
    if (selectionBoxes==null || selectionBoxes.isEmpty()) return false;
    //the image for box marker drawing must have the same dimensions as the content image
    if (boxesImage==null ||
        boxesImage.getWidth()!=contentImage.getWidth() ||
        boxesImage.getHeight()!=contentImage.getHeight())
      createBoxesImage();
    Graphics2D g=boxesImage.createGraphics();
    //It is possible that only some parts of the image content will change;
    //we do not know what region(s) will be changed; therefore, we have to
    //copy the whole content to the image
    g.drawImage(contentImage,0,0,null);
    java.awt.Stroke str=g.getStroke();
    g.setStroke(new java.awt.BasicStroke(2f));
    for (Rectangle rect:selectionBoxes)
      if (!rect.equals(selectedBox)) {
        g.setColor(boxFillColor);
        g.fillRect(rect.x,rect.y,rect.width,rect.height);
        g.setColor(boxFrameColor);
        g.drawRect(rect.x,rect.y,rect.width,rect.height);
      }
    g.setStroke(str);
    g.dispose();
    boxesImageValid=true;
    return true;
  }
  
  private static java.awt.Color boxFrameColor=new java.awt.Color(100,100,255,192),
                                boxFillColor=new java.awt.Color(100,100,255,80),
                                activeBoxFrameColor=java.awt.Color.red,
                                activeBoxFillColor=new java.awt.Color(255,100,100,128);
  
  public void mouseClicked(MouseEvent e) {
    if (!imageCaptureMode) return;
    // Double-click with the left button copies the box's fragment to the clipboard; with the right
    // button it removes the box.
    if (e.getClickCount()==2) {
      java.awt.Rectangle frame=getSelectedBox(e.getPoint());
      if (frame!=null)
        if (e.getButton()==MouseEvent.BUTTON1)
          extractAndCopyImageFragment(frame);
        else
        if (e.getButton()==MouseEvent.BUTTON3) {
          selectionBoxes.remove(frame);
          boxesImageValid=false;
          drawImage(imageCanvas.getGraphics());
        }
    }
  }
  
  private final String[] boxOps={"new", "translate", "resize"};
  
  private final String[] corners={"TL","TR","BL","BR"},
      sides={"L","R","T","B"};
  
  private String whatIsMoved=null;
  private String operation=null;
  
  public void mousePressed(MouseEvent e) {
    if (!imageCaptureMode) return;
    operation=null;
    whatIsMoved=null;
    initialMousePosition=e.getPoint();
    selectedBox=getSelectedBox(initialMousePosition);
    if (selectedBox!=null) {
      //can be resized or translated
      if ((whatIsMoved=whichCorner(initialMousePosition,selectedBox))!=null)
        operation="resize";
      else
      if ((whatIsMoved=whichSide(initialMousePosition,selectedBox))!=null)
        operation="resize";
      else {
        whatIsMoved="FRAME";
        operation="translate";
      }
    }
    else {
      //create new 
      selectedBox=new Rectangle(initialMousePosition.x,initialMousePosition.y,0,0);
      if (selectionBoxes==null)
        selectionBoxes=new ArrayList<Rectangle>(10);
      selectionBoxes.add(selectedBox);
      operation="new";
    }

  }
  
  public void mouseReleased(MouseEvent e) {
    // The boxes image is redrawn only after a real drag. Clearing selectedBox makes the released
    // box appear in the normal colours again.
    if (dragging) {
      dragging=false;
      selectedBox=null;
      //the current image of boxes does no longer correspond to the
      //state of the selectionBoxes list
      boxesImageValid=false;
      drawImage(imageCanvas.getGraphics());
    }
    else
    if ("new".equals(operation) && selectedBox!=null) {
      selectionBoxes.remove(selectedBox);
      selectedBox=null;
    }
    operation=null;
    whatIsMoved=null;
    initialMousePosition=null;
  }
  
  public void mouseEntered(MouseEvent e) {
  
  }
  
  public void mouseExited(MouseEvent e) {
  
  }
  
  public void mouseDragged(MouseEvent e) {
    if (!imageCaptureMode) return;
    // A drag counts only if mousePressed set up an operation in capture mode.
    if (operation==null || selectedBox==null) return;
    dragging=true;
    int x=e.getX(), y=e.getY(),
        x0=initialMousePosition.x, y0=initialMousePosition.y;
    int imW=imageCanvas.getWidth(), imH=imageCanvas.getHeight();
    // The cursor is clamped to the canvas, so boxes never extend past it.
    if (x<0) x=0; else if (x>imW) x=imW;
    if (y<0) y=0; else if (y>imH) y=imH;
    if (x==x0  && y==y0) return;
    if (operation.equals("new")) {
      int dx=x-x0, dy=y-y0;
      // The box always spans from the anchor to the cursor with a positive size. For example,
      // anchor (50,40) and cursor (20,60) give bounds (20,40,30,20).
      selectedBox.setBounds(Math.min(x0,x),Math.min(y0,y),Math.abs(dx),Math.abs(dy));
    }
    else {
      if (operation.equals("resize") && whatIsMoved!=null) {
        int bx1=selectedBox.x, by1=selectedBox.y,
            bx2=bx1+selectedBox.width, by2=by1+selectedBox.height;
        // Each moved edge is limited by the opposite edge, so the box cannot turn inside out.
        if (whatIsMoved.equals("L") || whatIsMoved.equals("TL") || whatIsMoved.equals("BL"))
          bx1=Math.min(x,bx2);
        else
        if (whatIsMoved.equals("R") || whatIsMoved.equals("TR") || whatIsMoved.equals("BR"))
          bx2=Math.max(bx1,x);
        if (whatIsMoved.equals("T") || whatIsMoved.equals("TL") || whatIsMoved.equals("TR"))
          by1=Math.min(y,by2);
        else
        if (whatIsMoved.equals("B") || whatIsMoved.equals("BL") || whatIsMoved.equals("BR"))
          by2=Math.max(by1,y);
        // A resize that leaves either side under 10 pixels deletes the box instead.
        if (bx2-bx1<10 || by2-by1<10) {
          selectionBoxes.remove(selectedBox);
          selectedBox=null;
          operation=null;
          boxesImageValid=false;
          drawImage(imageCanvas.getGraphics());
          return;
        }
        selectedBox.setBounds(bx1,by1,bx2-bx1,by2-by1);
      }
      else {
        int dx=x-x0, dy=y-y0;
        int bx=selectedBox.x+dx, by=selectedBox.y+dy, bw=selectedBox.width, bh=selectedBox.height;
        // A move is applied only if the whole box stays inside the canvas; otherwise that step is
        // ignored.
        if (bx>=0 && by>=0 && bx+bw <= imW && by+bh <= imH)
          selectedBox.translate(dx,dy);
      }
      // For resize and move, the reference point advances so the next drag step is incremental.
      // For "new", it stays at the anchor.
      initialMousePosition=new java.awt.Point(x,y);
    }
    Graphics2D g=(Graphics2D)imageCanvas.getGraphics();
    drawImage(g);
    java.awt.Stroke str=g.getStroke();
    g.setStroke(new java.awt.BasicStroke(2f));
    g.setColor(activeBoxFillColor);
    g.fillRect(selectedBox.x,selectedBox.y,selectedBox.width,selectedBox.height);
    g.setColor(activeBoxFrameColor);
    g.drawRect(selectedBox.x,selectedBox.y,selectedBox.width,selectedBox.height);
    g.setStroke(str);
  }
  
  public void mouseMoved(MouseEvent e) {
  
  }
  
  /**
  * Returns the existing box containing the point or, failing that,
  * the first box whose bounds extended by 5 pixels contain it
  */
  private java.awt.Rectangle getSelectedBox(java.awt.Point point) {
    // Points inside a box win first; only then does a 5-pixel margin around each box count, so
    // edge handles just outside a box can be grabbed.
    if (selectionBoxes==null || selectionBoxes.isEmpty()) return null;
    for (Rectangle r:selectionBoxes)
      if (r.contains(point))
        return r;
    for (Rectangle r:selectionBoxes) {
      Rectangle r1=new Rectangle(r.x-5,r.y-5,r.width+10,r.height+10);
      if (r1.contains(point))
        return r;
    }
    return null;
  }
  
  private boolean isNearCorner(java.awt.Point point, java.awt.Rectangle box, String corner) {
    if ("TL".equals(corner)) {
      return Math.abs(point.x-box.x)<=5 && Math.abs(point.y-box.y)<=5;
    }
    if ("TR".equals(corner)) {
      return Math.abs(point.x-(box.x+box.width))<=5 && Math.abs(point.y-box.y)<=5;
    }
    if ("BL".equals(corner)) {
      return Math.abs(point.x-box.x)<=5 && Math.abs(point.y-(box.y+box.height))<=5;
    }
    if ("BR".equals(corner)) {
      return Math.abs(point.x-(box.x+box.width))<=5 && Math.abs(point.y-(box.y+box.height))<=5;
    }
    return false;
  }
  
  private String whichCorner(java.awt.Point point, java.awt.Rectangle box) {
    if (point==null || box==null) return null;
    for (String corner:corners)
      if (isNearCorner(point,box,corner))
        return corner;
    return null;
  }
  
  private boolean isNearBorder(java.awt.Point point, Rectangle box, String side) {
    // The strict inequalities exclude the corner zones, which whichCorner already handles.
    if ("L".equals(side))
      return Math.abs(point.x-box.x)<=5 && point.y>box.y && point.y<box.y+box.height;
    if ("R".equals(side))
      return Math.abs(point.x-(box.x+box.width))<=5 && point.y>box.y && point.y<box.y+box.height;
    if ("T".equals(side))
      return point.x>box.x && point.x<box.x+box.width && Math.abs(point.y-box.y)<=5;
    if ("B".equals(side))
      return point.x>box.x && point.x<box.x+box.width && Math.abs(point.y-(box.y+box.height))<=5;
    return false;
  }
  
  private String whichSide(java.awt.Point point, Rectangle box) {
    if (point==null || box==null) return null;
    for (String side:sides)
      if (isNearBorder(point,box,side))
        return side;
    return null;
  }
  
  /**
  * Copies the specified image fragment marked by the rectangle
  * to the clipboard
  */
  private void extractAndCopyImageFragment(java.awt.Rectangle box) {
    if (contentImage==null) return;
    // The box is clipped to the captured image. For example, on a 300-wide image, x=250 with width
    // 100 gives x2=300, so the fragment is 50 wide.
    int x1=Math.max(box.x,0), y1=Math.max(box.y,0),
        x2=Math.min(contentImage.getWidth(),x1+box.width),
        y2=Math.min(contentImage.getHeight(),y1+box.height);
    BufferedImage fragmentImage=contentImage.getSubimage(x1,y1,x2-x1,y2-y1);
    java.awt.datatransfer.Clipboard clipboard=java.awt.Toolkit.getDefaultToolkit().getSystemClipboard();
    clipboard.setContents(new ImageSelection(fragmentImage), null);
  }
}
