/*
 * Builds an AWT panel where the user chooses one temporal cycle or two nested ones, enters the
 * cycle lengths and the step at which a cycle starts, picks how many additional time series (0 to
 * 10) to use, and sets smoothing parameters in an embedded ESParametersUI. Radio-button changes
 * enable only the length fields of the chosen structure. The get methods read and check the fields
 * and return 0 when a value is missing or too small. The show methods write model values back and
 * blank a field when the value cannot be a valid length or start.
 */
package spade.analysis.tools.time_series;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import spade.lib.basicwin.CManager;
import spade.lib.basicwin.ColumnLayout;
import spade.lib.basicwin.Dialogs;
import spade.lib.basicwin.RowLayout;

/**
* Shows information about the structure of time series and allows to set the
* parameters required for smoothing - the number of cycles, the cycle start
* and the smoothing parameters. The time series structure may be either
* a usual series with one temporal cycle (e.g., a daily step) or with two
* temporal cycles (e.g., 24 hours in a day and 7 days in week).
* The method double getSmoothingParameter(String parameterName) can be used
* for getting the parameters values for building a model.
*/

public class HWParametersUI extends Panel
                            implements ItemListener
{
  /**
   * Both boxes share one CheckboxGroup, so selecting one deselects the other; getNCycles reads
   * only cb1Cycle.
   */
  public Checkbox cb1Cycle=null,cb2Cycles=null;
  public TextField tf1Len=null,tfInnerLen=null,tfOuterLen=null,tfStart=null;
  /**
   * Items are the strings "0" to "10" in order, so the selected index equals the chosen count.
   */
  public Choice chNAddTS=null;
  /**
  * This panel shows the smoothing parameters
  */
  public ESParametersUI espui=null;
  /**
   * Lays out the single-cycle row with the cycle start on its right, then the two-cycle row with
   * the additional-series choice, then the smoothing parameters right-aligned below. Single cycle
   * starts selected, so the two-cycle length fields begin disabled.
   */
  public HWParametersUI() {
    super();
    Panel mainP=new Panel(new RowLayout()), p=null;
    mainP.add(new Label("Temporal cycles:"));
    Panel pp=new Panel(new ColumnLayout());
    mainP.add(pp);
    Panel up=new Panel(new BorderLayout());
    pp.add(up);
    p=new Panel(new RowLayout());
    up.add(p,"West");
    CheckboxGroup cbg=new CheckboxGroup();
    cb1Cycle=new Checkbox("single cycle; length =",true,cbg);
    cb1Cycle.addItemListener(this);
    p.add(cb1Cycle);
    tf1Len=new TextField(2);
    p.add(tf1Len);
    p.add(new Label("steps"));
    p=new Panel(new RowLayout());
    up.add(p,"East");
    p.add(new Label("Cycle start: step"));
    tfStart=new TextField("0",2);
    p.add(tfStart);
    p=new Panel(new RowLayout());
    pp.add(p);
    cb2Cycles=new Checkbox("two cycles; inner cycle length =",false,cbg);
    cb2Cycles.addItemListener(this);
    p.add(cb2Cycles);
    tfInnerLen=new TextField(2);
    tfInnerLen.setEnabled(false);
    p.add(tfInnerLen);
    p.add(new Label("steps; outer cycle consists of"));
    tfOuterLen=new TextField(2);
    tfOuterLen.setEnabled(false);
    p.add(tfOuterLen);
    p.add(new Label("inner cycles"));
    p.add(new Label("     Use"));
    chNAddTS=new Choice();
    for (int i=0; i<=10; i++)
      chNAddTS.addItem(String.valueOf(i));
    // Defaults to one additional time series.
    chNAddTS.select(1);
    p.add(chNAddTS);
    p.add(new Label("additional time series"));
    setLayout(new ColumnLayout());
    add(mainP);
    p=new Panel(new FlowLayout(FlowLayout.RIGHT));
    add(p);
    espui=new ESParametersUI(3);
    p.add(espui);
  }

  /**
   * Re-reads both box states instead of using the event, so the enabled fields always follow the
   * current selection, whichever box fired.
   */
  public void itemStateChanged(ItemEvent e) {
    tf1Len.setEnabled(cb1Cycle.getState());
    tfInnerLen.setEnabled(cb2Cycles.getState());
    tfOuterLen.setEnabled(cb2Cycles.getState());
  }

  public int getNCycles() {
    if (cb1Cycle.getState())
      return 1;
    return 2;
  }
  /**
   * Any count above one selects the two-cycle option; this method does not call itemStateChanged
   * itself to update which fields are enabled.
   */
  public void setNCycles(int nCycles) {
    cb1Cycle.setState(nCycles==1);
    cb2Cycles.setState(nCycles>1);
  }

  /**
   * Returns the trimmed field text as an int, or 0 when the field is blank or the value is below
   * minValue, showing a dialog in those cases only if showError is set. Text that does not parse
   * becomes 0 and is then judged against minValue: with a minimum of 2 it is reported as too
   * small, with a minimum of 0 it is silently accepted as 0.
   */
  protected int getIntFromField(TextField tf, String what, int minValue,
                                boolean showError) {
    String str=tf.getText();
    int len=0;
    if (str==null || str.trim().length()<1) {
      if (showError)
        Dialogs.showMessage(CManager.getAnyFrame(this),
                          what+" is not specified!",what+"?");
      return 0;
    }
    try {
      len=Integer.parseInt(str.trim());
    } catch (Exception e) {
      len=0;
    }
    if (len<minValue) {
      if (showError)
        Dialogs.showMessage(CManager.getAnyFrame(this),
                          what+" must be >= "+minValue+"!",what+"?");
      return 0;
    }
    return len;
  }

  public int getCycleLength(boolean showError) {
    return getIntFromField(tf1Len,"The cycle length",2,showError);
  }
  /**
   * Values of 1 or less clear the field, matching the minimum of 2 that getCycleLength accepts;
   * the inner and outer fields below follow the same rule.
   */
  public void showCycleLength(int cLen) {
    if (cLen>1)
      tf1Len.setText(String.valueOf(cLen));
    else
      tf1Len.setText("");
  }
  public int getInnerCycleLength(boolean showError) {
    return getIntFromField(tfInnerLen,"The inner cycle length",2,showError);
  }
  public void showInnerCycleLength(int cLen) {
    if (cLen>1)
      tfInnerLen.setText(String.valueOf(cLen));
    else
      tfInnerLen.setText("");
  }
  public int getOuterCycleLength(boolean showError) {
    return getIntFromField(tfOuterLen,"The outer cycle length",2,showError);
  }
  public void showOuterCycleLength(int cLen) {
    if (cLen>1)
      tfOuterLen.setText(String.valueOf(cLen));
    else
      tfOuterLen.setText("");
  }
  /**
   * Step 0 is a valid start, so a returned 0 may mean either step 0 or an entry that was blank or
   * unreadable.
   */
  public int getCycleStart(boolean showError) {
    return getIntFromField(tfStart,"The cycle start",0,showError);
  }
  /**
   * Only negative indices clear the field; 0 is shown as is.
   */
  public void showCycleStart(int startIdx) {
    if (startIdx>=0)
      tfStart.setText(String.valueOf(startIdx));
    else
      tfStart.setText("");
  }

  public double getSmoothingParameter(String paramName) {
    return espui.getSmoothingParameter(paramName);
  }
  public void showSmoothingParameter(String paramName, double value) {
    espui.showSmoothingParameter(paramName,value);
  }
  public int getNAdditionalTimeSeries() {
    if (chNAddTS!=null)
      return chNAddTS.getSelectedIndex();
    return 0;
  }
}
