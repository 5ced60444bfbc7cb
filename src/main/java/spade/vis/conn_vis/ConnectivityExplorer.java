/*
 * Lets the user explore moves between areas on the current map. It collects non-empty link layers
 * and area layers from the map's layer manager, asks the user to pick one of each in a modal
 * dialog when there are several, and opens a window holding a ConnectivityVis built from the
 * chosen pair. The static helpers read screen geometry from the local graphics environment, and
 * the window's position comes from one of them.
 */
package spade.vis.conn_vis;

import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import spade.analysis.system.ESDACore;
import spade.analysis.tools.BaseAnalyser;
import spade.lib.basicwin.ColumnLayout;
import spade.lib.basicwin.OKDialog;
import spade.vis.conn_vis.vis.ConnectivityVis;
import spade.vis.conn_vis.vis.ConnectivityVisGUI;
import spade.vis.dmap.DAggregateLinkLayer;
import spade.vis.dmap.DGeoLayer;
import spade.vis.dmap.DLinkLayer;
import spade.vis.dmap.MapCanvas;
import spade.vis.space.GeoLayer;
import spade.vis.space.LayerManager;

public class ConnectivityExplorer extends BaseAnalyser {
  protected ESDACore core = null;
  /**
   * The area layer and the moves layer chosen during run; both are passed to ConnectivityVis.
   */
  DGeoLayer areas=null;
  DGeoLayer moves=null;

  @Override
  public void run(final ESDACore core) {
    // Without a core and its UI no message can be shown, so the method just returns.
    if (core==null || core.getUI()==null)
      return;
    this.core = core;
    if (core.getUI().getCurrentMapViewer()==null || core.getUI().getCurrentMapViewer().getLayerManager()==null) {
        showMessage("No map exists!", true);
        return;
    }
    LayerManager lman=core.getUI().getCurrentMapViewer().getLayerManager();
    
    Vector<DGeoLayer> linksLayers=new Vector(),
      placeLayers=new Vector();
    // A links layer must be a DLinkLayer or DAggregateLinkLayer of type 'L'. A place layer may be
    // any DGeoLayer of type 'A'. Both must hold at least one object, and since the types differ no
    // layer lands in both lists.
    for (int i=0; i<lman.getLayerCount(); i++){
      GeoLayer layer = lman.getGeoLayer(i);
      if (layer instanceof DLinkLayer || layer instanceof DAggregateLinkLayer)
        if (layer.getObjectCount()>0 && layer.getType()=='L')
          linksLayers.addElement((DGeoLayer)layer);
      if (layer instanceof DGeoLayer && layer.getObjectCount()>0 && layer.getType()=='A')
        placeLayers.addElement((DGeoLayer)layer);
    }
    if (linksLayers.size()<1) {
      core.getUI().showMessage("No layers with moves between areas found!",true);
      return;
    }
    // With only one candidate, it is used directly and no dialog is shown.
    int idx=0;
    if (linksLayers.size()==1)
      idx=0;
    else {
      Panel mainP = new Panel(new ColumnLayout());
      mainP.add(new Label("Select links layer"));

      // The list shows at least five rows: two layers give max(3,5)=5 rows, seven layers give
      // eight.
      List mList=new List(Math.max(linksLayers.size()+1,5));
      for (int i=0; i<linksLayers.size(); i++)
        mList.add(linksLayers.elementAt(i).getName());
      mainP.add(mList);
      // The first entry is preselected, but the user can deselect it, in which case
      // getSelectedIndex yields -1 and the check below stops the run.
      mList.select(0);

      OKDialog dia = new OKDialog(core.getUI().getMainFrame(), "Select links layer", true);
      dia.addContent(mainP);
      dia.show();
      if (dia.wasCancelled())
        return;
      idx=mList.getSelectedIndex();
    }
    if (idx < 0)
      return;
    moves = linksLayers.get(idx);

    if (placeLayers.size()<1) {
      core.getUI().showMessage("No layers with areas found!",true);
      return;
    }

    idx=0;
    if (placeLayers.size()==1)
      idx=0;
    else {
      Panel mainP = new Panel(new ColumnLayout());
      mainP.add(new Label("Select place layer"));

      List pList=new List(Math.max(placeLayers.size()+1,5));
      for (int i=0; i<placeLayers.size(); i++)
        pList.add(placeLayers.elementAt(i).getName());
      mainP.add(pList);
      pList.select(0);

      OKDialog dia = new OKDialog(core.getUI().getMainFrame(), "Select place layer", true);
      dia.addContent(mainP);
      dia.show();
      if (dia.wasCancelled())
        return;
      idx=pList.getSelectedIndex();
    }
    if (idx < 0)
      return;
    areas = placeLayers.get(idx);

    if (areas.getType()!='A') {
      core.getUI().showMessage("Layer does not have area geometry", true);
      return;
    }
  
    // A map canvas must be present, though only its existence is checked here.
    MapCanvas map = (MapCanvas) core.getUI().getCurrentMapViewer().getMapDrawer();
    if (map == null)
      return;

    final ConnectivityVis cv = new ConnectivityVis(core,areas,moves,null);
    Insets desktopInsets=getDesktopInsets();

    // The frame is placed one pixel to the right of ConnectivityVisGUI's default width, measured
    // from the desktop's left inset, and aligned with the top inset.
    final Frame frame = new Frame("Flowcube");
    frame.add(cv);
    frame.setSize(1112, 834);
    frame.setLocation(desktopInsets.left + ConnectivityVisGUI.GUI_DEFAULT_WIDTH+1, desktopInsets.top);
    frame.setVisible(true);
    frame.addWindowListener(new WindowAdapter() {

      @Override
      public void windowClosing(WindowEvent we) {
            // The GUI frame owned by the visualisation is disposed together with this frame, so it
            // does not outlive the window.
            cv.dg.getGUIFrame().dispose();
            frame.dispose();
      }
    });
  }



  /**
   * Returns true as soon as any configuration of any screen has bounds not starting at (0,0). For
   * example, a second monitor at x=1920 makes the result true.
   */
  public static boolean isVirtualDeviceEnvironment() {

    GraphicsEnvironment ge
            = GraphicsEnvironment.getLocalGraphicsEnvironment();
    GraphicsDevice[] gDevs = ge.getScreenDevices();


        boolean isVirtual = false;
    for (GraphicsDevice gd : gDevs) {
                for (GraphicsConfiguration gc : gd.getConfigurations()) {
                        Rectangle r = gc.getBounds();
                        if (r.x != 0 || r.y != 0) {
                                isVirtual = true;
                        }
                }
        }

        return isVirtual;
    }

    public static Insets getDesktopInsets() {
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        // Only the default screen's insets are read, such as the space taken by a taskbar, so
        // other monitors are ignored.
        GraphicsDevice gd = ge.getDefaultScreenDevice();
        GraphicsConfiguration gc = gd.getDefaultConfiguration();
        return Toolkit.getDefaultToolkit().getScreenInsets(gc);
    }


}
