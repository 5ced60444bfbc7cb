/*
 * Stand-in for Weka's EnsembleLibraryModel (ensemble library add-on, not served by any registry):
 * a classifier of an ensemble library, known by its class name and options.
 */
package weka.classifiers;

import weka.core.OptionHandler;
import weka.core.Utils;

public class EnsembleLibraryModel {

  protected Classifier classifier;

  public EnsembleLibraryModel(Classifier classifier) {
    this.classifier = classifier;
  }

  public String getStringRepresentation() {
    String s = classifier.getClass().getName();
    if (classifier instanceof OptionHandler)
      s += " " + Utils.joinOptions(((OptionHandler) classifier).getOptions());
    return s.trim();
  }
}
