/*
 * Collects from the user a scheme that describes how date/time strings are written. The field is
 * pre-filled with a guess taken from the first sample value. The panel can also report how many
 * samples fail to parse under the scheme. The constructor builds the form and then calls
 * guessScheme. getErrorMessage reads the text field each time, so it always reflects the user's
 * latest edit.
 */
package spade.time.ui;

import java.awt.*;
import java.util.Vector;

import spade.lib.basicwin.ColumnLayout;
import spade.time.Date;

/**
* Asks for the scheme of dates/times in strings (e.g. "dd.mm.yyyy hh:tt"),
* showing sample values; checks that the samples can be read.
*/
public class TimeFormatUI extends Panel {
  protected TextField tfScheme;
  protected Vector samples;

  public TimeFormatUI(String explanation, Vector sampleValues) {
    // This must be assigned before guessScheme runs below, because the guess reads this vector.
    samples=sampleValues;
    setLayout(new ColumnLayout());
    if (explanation!=null) for (String s:explanation.split("\n")) add(new Label(s));
    if (sampleValues!=null && !sampleValues.isEmpty()) add(new Label("Example: "+sampleValues.elementAt(0)));
    add(new Label("Use y (year), m (month), d (day), h (hour), t (minute), s (second):"));
    tfScheme=new TextField(guessScheme(),25);
    add(tfScheme);
  }

  /**
   * Only the first sample is examined, against four fixed patterns. For example,
   * "2021-03-04T10:20:30Z" matches the first pattern and gives "yyyy-mm-dd hh:tt:ss". No samples,
   * or no match, falls back to the day-first full scheme.
   */
  protected String guessScheme() {
    if (samples==null || samples.isEmpty()) return "dd/mm/yyyy hh:tt:ss";
    String s=samples.elementAt(0).toString();
    if (s.matches("\\d{4}-\\d{2}-\\d{2}[ T]\\d{2}:\\d{2}:\\d{2}.*")) return "yyyy-mm-dd hh:tt:ss";
    if (s.matches("\\d{4}-\\d{2}-\\d{2}")) return "yyyy-mm-dd";
    if (s.matches("\\d{2}:\\d{2}:\\d{2}")) return "hh:tt:ss";
    if (s.matches("\\d{2}:\\d{2}")) return "hh:tt";
    return "dd/mm/yyyy hh:tt:ss";
  }

  public String getScheme() { return tfScheme.getText().trim(); }

  /** A message if some of the samples can't be read with the scheme, else null. */
  public String getErrorMessage() {
    // A fresh Date is configured for each sample, so no state carries over between parses. Null
    // samples are never counted as bad but do count in the total; for example, 2 failures among 10
    // elements gives "2 of 10 ...".
    if (samples==null) return null;
    int bad=0;
    for (Object o:samples) {
      Date d=new Date();
      d.setDateScheme(getScheme());
      if (o!=null && !d.setMoment(o.toString())) bad++;
    }
    return (bad==0)?null:bad+" of "+samples.size()+" sample values do not match the scheme "+getScheme();
  }
}
