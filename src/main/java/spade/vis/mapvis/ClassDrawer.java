/*
 * Leaves all colouring to a replaceable classifier.
 */
package spade.vis.mapvis;

import java.awt.Color;

import spade.analysis.classification.Classifier;
import spade.vis.database.ThematicDataItem;

/**
* Colours the objects on a map by their classes.
*/
public class ClassDrawer extends Visualizer {
  protected Classifier classifier=null;

  public ClassDrawer(Classifier classifier) { this.classifier=classifier; }

  public Classifier getClassifier() { return classifier; }

  public void setClassifier(Classifier classifier) { this.classifier=classifier; }

  public Color getColorForObject(String objId, ThematicDataItem data) {
    if (classifier==null) return null;
    // The identifier is used when given, else the data item; a negative class, like a missing
    // classifier, gives null.
    int c=(objId!=null)?classifier.getObjectClass(objId):classifier.getObjectClass(data);
    return (c<0)?null:classifier.getClassColor(c);
  }
}
