/*
 * Builds and shows message, question and input dialogs on OKDialog, with explanatory text split
 * into one label per line. askForDoubleValue repeats askForStringValue until the input parses and
 * lies in range, replacing the explanation with the allowed range after a bad entry.
 */
package spade.lib.basicwin;

import java.awt.*;

/**
* Standard dialogs: messages, yes/no questions, entering values.
*/
public class Dialogs {
  protected static Panel makeTextPanel(String text) {
    Panel p=new Panel(new ColumnLayout());
    if (text!=null)
      for (String line:text.split("\n")) p.add(new Label(line));
    return p;
  }

  public static void showMessage(Frame frame, String msg, String title) {
    OKDialog dia=new OKDialog(frame,title,false);
    dia.addContent(makeTextPanel(msg));
    dia.show();
  }

  public static boolean askYesOrNo(Frame frame, String question, String title) {
    OKDialog dia=new OKDialog(frame,title,true);
    dia.addContent(makeTextPanel(question));
    dia.show();
    return !dia.wasCancelled();
  }

  public static String askForStringValue(Frame frame, String prompt, String initValue,
                                         String explanation, String title, boolean allowCancel) {
    Panel p=makeTextPanel(explanation);
    TextField tf=new TextField((initValue==null)?"":initValue,30);
    Panel pp=new Panel(new BorderLayout());
    pp.add(new Label(prompt),BorderLayout.WEST);
    pp.add(tf,BorderLayout.CENTER);
    p.add(pp);
    OKDialog dia=new OKDialog(frame,title,allowCancel);
    dia.addContent(p);
    dia.show();
    // null means cancelled; otherwise the text comes back trimmed.
    if (dia.wasCancelled()) return null;
    String s=tf.getText();
    return (s==null)?null:s.trim();
  }

  public static double askForDoubleValue(Frame frame, String prompt, double initValue,
                                         double minValue, double maxValue, String explanation,
                                         String title, boolean allowCancel) {
    while (true) {
      // Each attempt starts again from initValue, not from the rejected text.
      String s=askForStringValue(frame,prompt,String.valueOf(initValue),explanation,title,allowCancel);
      // Cancelling returns NaN, which callers must tell apart from a number.
      if (s==null) return Double.NaN;
      try {
        double v=Double.parseDouble(s);
        // Bounds are inclusive; an input of NaN fails both comparisons and is asked for again.
        if (v>=minValue && v<=maxValue) return v;
      } catch (NumberFormatException e) {}
      explanation="The value must be a number from "+minValue+" to "+maxValue+"!";
    }
  }

  public static String[] editStringValues(Frame frame, String prompts[], String values[],
                                          String explanation, String title, boolean allowCancel) {
    // With no prompts the given values come back unchanged and no dialog is shown.
    if (prompts==null) return values;
    Panel p=makeTextPanel(explanation);
    TextField tf[]=new TextField[prompts.length];
    for (int i=0; i<prompts.length; i++) {
      Panel pp=new Panel(new BorderLayout());
      pp.add(new Label(prompts[i]),BorderLayout.WEST);
      // Missing or null initial values start as empty fields, so values may be shorter than
      // prompts.
      tf[i]=new TextField((values!=null && i<values.length && values[i]!=null)?values[i]:"",30);
      pp.add(tf[i],BorderLayout.CENTER);
      p.add(pp);
    }
    OKDialog dia=new OKDialog(frame,title,allowCancel);
    dia.addContent(p);
    dia.show();
    if (dia.wasCancelled()) return null;
    String res[]=new String[prompts.length];
    // The result has one trimmed entry per prompt.
    for (int i=0; i<res.length; i++) res[i]=tf[i].getText().trim();
    return res;
  }
}
