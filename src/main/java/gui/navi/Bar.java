/*
 * Draws one vertical bar for a single time index as a stack of colored Group segments, one per
 * group occurring at that time. The bar is scaled so that a time holding the storage maximum fills
 * visibleHeight. The constructor reads the time ID from the filtered data storage and computes
 * each segment's height. When the view state holds a highlighted element, it also computes a
 * patterned sub-height for the matching entries, then attaches a short HTML tooltip. A right click
 * opens a menu to toggle a lock border or to show the full per-type counts, and left presses and
 * drags are passed to the parent.
 */
package gui.navi;

import data.DataStorage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;

import main.Controller;

import model.DataModel;

public class Bar extends JPanel {

  private static final long serialVersionUID = -2084915786997689849L;

  private final int timeIndex;
  private final Controller controller;
  private boolean locked = false;
  private final int visibleHeight;
  private final DataStorage filteredDataStorage;
  /**
   * Each entry is {group id, occurrence count} at this bar's time, kept after construction so the
   * Show values dialog can rebuild the full tooltip.
   */
  private ArrayList<Integer[]> occurrences;

  public Bar(Controller controller, int timeIndex, int visibleHeight, DataStorage d) {
    // With no layout manager, the setBounds calls in createGroups decide where each segment sits;
    // a layout manager would reposition them.
    setLayout(null);
    this.controller = controller;
    this.filteredDataStorage = d;
    this.setBackground(controller.getBackgroundColor());
    this.timeIndex = timeIndex;
    this.visibleHeight = visibleHeight;
    // Both settings are global: the delay applies to every tooltip in the application, and the
    // gray background applies to tooltips created afterwards.
    ToolTipManager.sharedInstance().setInitialDelay(100);
    UIManager.put("ToolTip.background",
        new ColorUIResource(100, 100, 100));
    this.createGroups();
    BarGroupMouseListener ml = new BarGroupMouseListener();
    addMouseListener(ml);
    addMouseMotionListener(ml);
  }


  public int getTimeIndex() {
    return timeIndex;
  }

  /**
   * Builds the segments from bottom to top. The total height h is this time's element count
   * relative to the storage maximum, each group gets a share of h in proportion to its count, and
   * the last group absorbs the rounding remainder.
   */
  private void createGroups() {

    long time = filteredDataStorage.getTimeID(timeIndex);

    /// hole Informationen zur Zeit
    DataModel d = filteredDataStorage.filterData(time);

    int itemAmount = d.getElementCount();
    // For example, 30 elements, a maximum of 60 and a visible height of 100 give h = round(30 / 60
    // * 100) = 50.
    int h = (Math.round((float) itemAmount / (filteredDataStorage.getMax()) * visibleHeight));

    // alle Gruppen mit Occurrences
    occurrences = filteredDataStorage.getFilteredGroupOccurrencesAtTime(time);

    // anzahl Gruppen/Groups
    int occSize = occurrences.size();
    int yOffset = visibleHeight;

    // Dieses Model enthält alle Hilghlighted Bewegungen
    int[] highlighted = controller.getVo().getHighlightedElement();
    DataModel modelOfHighlightedElements = null;

    // highlighted holds a class index and a type index; the matching entries among this time's
    // filtered groups size the patterned part of each segment below.
    if (highlighted != null) {
      int type = highlighted[0];
      int value = highlighted[1];

      DataModel dm = filteredDataStorage.getFilteredGroupsAtTime(filteredDataStorage
          .getTimeID(timeIndex));
      if (dm != null) {
        String className = filteredDataStorage.getClassNames().get(type);

        // An unknown class index ends construction here, leaving the bar without segments or a
        // tooltip.
        if (className == null) {
          return;
        }

        String typeName =
            filteredDataStorage.getTypeNames(
                filteredDataStorage.getClassNames().get(type)).get(value);

        DataModel matchingEntries = dm.getEntriesBy(className, typeName);
        if (matchingEntries != null) {
          modelOfHighlightedElements =
              filteredDataStorage.filterData(matchingEntries,
                  filteredDataStorage.getTimeID(timeIndex));
        }
      }
    }

    // iteriere alle vorhanden Gruppen
    for (int i = 0; i < occSize; i++) {

      int barHeight;

      Integer currentGroup[] = occurrences.get(i);

      // wird dekrementiert, da von unten nach oben gezeichnet wird
      if (i != occSize - 1) {
        // With h = 50, 30 elements and counts 10, 10, 10, each of the first two groups gets
        // round(50 * 10 / 30) = 17, so yOffset moves from 100 to 83 and then to 66.
        barHeight = (Math.round((float) h * currentGroup[1] / itemAmount));
        yOffset = yOffset - barHeight;
      }
      // die letzte Gruppe füllt den verbleibenden Rest der Höhe
      else {
        // Continuing the example, the last group gets 66 - (100 - 50) = 16, so the segments sum to
        // exactly 50 and the top lands at y = 50.
        barHeight = yOffset - (visibleHeight - h);
        yOffset = visibleHeight - h;
      }

      // Höhe des hervorgehobenen Anteils der Gruppe
      int highlightedHeight = 0;

      if (modelOfHighlightedElements != null) {

        // Finds the selected class's type name whose data index equals this group's id; if several
        // match, the last one wins, and if none match, the empty string is used.
        String cl = filteredDataStorage.getClassNames().get(controller.getVo().getSelectedClassId());
        Iterator<String> itr = filteredDataStorage.getDataIndices().get(cl).keySet().iterator();
        String typeName = "";
        
        while(itr.hasNext()) {
          String cType = itr.next();
          if (filteredDataStorage.getDataIndices().get(cl).get(cType).intValue() == currentGroup[0].intValue()) {
            typeName = cType;
          }
        }

        float cGroupOccurences = currentGroup[1];
        float sum =
            modelOfHighlightedElements.getEntriesBy(
                filteredDataStorage.getClassNames().get(controller.getVo().getSelectedClassId()),
                typeName).getElementCount();
        // The highlighted fraction of this group scales its height: 4 highlighted out of 10 in a
        // 17-pixel segment gives round(17 * 0.4) = 7.
        highlightedHeight = Math.round(barHeight * (sum / cGroupOccurences));

      }

      // erstelle eine Gruppe
      Group b =
          new Group(barHeight, controller.getColorFactory().getColor(currentGroup[0], occSize),
              highlightedHeight);
      b.setBounds(0, yOffset, 1000, barHeight);

      // füge die Gruppe dem Bar Object zu
      add(b);
    }
    // Hovering shows only the time ID and the object total; the per-type listing is reserved for
    // the Show values dialog.
    String tt = setShortTooltip(filteredDataStorage, occurrences);

    setToolTipText(tt);

    validate();
  }

  /**
   * Tooltip on Hover over Bar
   * 
   * @param d the data storage holding the type names
   * @param occurrences the group occurrences of this bar
   * @return tt The complete Information as HTML
   */
  private String setTooltip(DataStorage d, ArrayList<Integer[]> occurrences) {
    // Top print TimeId
    String tt =
        "<html><b><font color=#000000>TIME: " + (filteredDataStorage.getTimeID(timeIndex))
            + "</font><br>";
    // Add Keys and Color Coded Hex Values
    int sum = 0;
    // The pre-decrement makes i run from size - 1 down to 0, so types are listed in reverse order;
    // masking with 0xffffff drops the alpha byte, leaving the RGB hex for the font color.
    for (int i =
        d.getTypeNames(d.getClassNames().get(controller.getVo().getSelectedClassId())).size(); --i > -1;) {
      tt +=
          "<font color="
              + Integer.toHexString(controller.getColorFactory()
                  .getColor(occurrences.get(i)[0], occurrences.size()).getRGB() & 0xffffff) + ">"
              + d.getTypeNames(d.getClassNames().get(controller.getVo().getSelectedClassId())).get(i)
              + " (" + occurrences.get(i)[1] + ")<br>";
      sum += occurrences.get(i)[1];
    }
    tt += "<font color=#000000>SUM:" + sum + "</font><br>";
    tt += "</b></html>";

    return tt;

  }

  /**
   * Short Tooltip (without showing all Types)
   * 
   * @param d the data storage holding the type names
   * @param occurrences the group occurrences of this bar
   * @return tt The complete Information as HTML
   */
  private String setShortTooltip(DataStorage d, ArrayList<Integer[]> occurrences) {
    // Top print TimeId
    String tt =
        "<html><b><font color=#000000>TIME: " + (filteredDataStorage.getTimeID(timeIndex))
            + "</font><br>";
    int sum = 0;
    for (int i =
        d.getTypeNames(d.getClassNames().get(controller.getVo().getSelectedClassId())).size(); --i > -1;) {
      sum += occurrences.get(i)[1];
    }
    tt += "<font color=#000000>Nr. Objects:" + sum + "</font><br>";
    tt += "</b></html>";

    return tt;

  }


  /**
   * Container Menu on Right Click to Lock Bar
   * 
   * @param e the mouse event that opens the menu
   */
  void showMenu(MouseEvent e) {
    JPopupMenu menu = new JPopupMenu();
    // lock in place
    JMenuItem item = new JMenuItem("Lock");
    item.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        lockBar();
      }
    });
    menu.add(item);

    // Show Values in a new Window
    JMenuItem item2 = new JMenuItem("Show values");
    item2.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {

        // The dialog rebuilds the full tooltip from the stored occurrences, listing each type with
        // its count and the sum.
        JOptionPane.showMessageDialog(controller.getMainWindow(),
            setTooltip(filteredDataStorage, occurrences));
      }
    });
    menu.add(item2);

    menu.show(this, e.getX(), e.getY());
  }

  private void lockBar() {
    // Each call flips the lock state; the black line border is the only visible sign of it here.
    locked = !locked;
    if (!locked) {
      setBorder(null);
    } else {
      setBorder(BorderFactory.createLineBorder(Color.BLACK));
    }
  }

  /**
   * Left presses and drags are re-dispatched to the parent so that selecting over the bars works
   * when the pointer starts on a bar. pressedButton remembers the pressed button because drag
   * events carry no reliable button.
   */
  private class BarGroupMouseListener extends MouseAdapter {


    private int pressedButton = 0;

    @Override
    public void mousePressed(MouseEvent e) {
      pressedButton = e.getButton();

      if (pressedButton == 1) {
        getParent().dispatchEvent(e);

      } else {
        if (pressedButton == 3) {
          showMenu(e);
        }
      }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
      pressedButton = 0;
    }

    @Override
    public void mouseDragged(MouseEvent e) {
      if (pressedButton == 1) {
        getParent().dispatchEvent(e);
      }
    }

  }
}
