/*
 * The constructor builds a qualitative classifier for one column and fills the panel once with a
 * title and one coloured label per class. Nothing is updated afterwards.
 */
package spade.analysis.classification;

import java.awt.*;

import spade.analysis.system.Supervisor;
import spade.lib.basicwin.ColumnLayout;
import spade.vis.database.DataTable;

/**
* Shows the classes of a qualitative column with their colours and sizes.
*/
public class QualClassifierUI extends Panel {
  protected QualitativeClassifier classifier;

  public QualClassifierUI(DataTable table, int colN, Supervisor supervisor) {
    setLayout(new ColumnLayout());
    classifier=new QualitativeClassifier(table,table.getAttributeId(colN));
    // setup must run before getNClasses, or the count array would be sized from an empty list of
    // values.
    classifier.setup();
    setName(table.getAttributeName(colN));
    add(new Label(table.getAttributeName(colN)+" in "+table.getName()));
    int counts[]=new int[classifier.getNClasses()];
    // Counts by row index; rows with a missing value or a value outside the classes give -1 and
    // are left out, so the counts can add up to fewer than the rows.
    for (int i=0; i<table.getDataItemCount(); i++) {
      int c=classifier.getObjectClass(i);
      if (c>=0) counts[c]++;
    }
    for (int i=0; i<counts.length; i++) {
      Label l=new Label(classifier.getClassName(i)+": "+counts[i]);
      l.setForeground(classifier.getClassColor(i));
      add(l);
    }
  }

  public Classifier getClassifier() { return classifier; }
}
