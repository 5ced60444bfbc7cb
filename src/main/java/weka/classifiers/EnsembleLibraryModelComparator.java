package weka.classifiers;

import java.io.Serializable;
import java.util.Comparator;

import weka.core.RevisionHandler;
import weka.core.RevisionUtils;

/** 
 * Compares two EnsembleLibraryModel objects.
 */
public final class EnsembleLibraryModelComparator implements Comparator, Serializable, RevisionHandler {
	    
    /** For serialization */
    private static final long serialVersionUID = -6522464740036141188L;

    /**
     * Compare two bag entries. Comparison is based on the string representations of the models.
     *
     * @param o1 EnsembleLibraryModel object.
     * @param o2 EnsembleLibraryModel object.
     * @return an integer < 0 if the String representation of the first ELM is
     * 'lower' than the string representation of the second EnsembleLibraryModel.
     */
    public int compare(Object o1, Object o2) {
        
        int comparison = 0;
        // If either argument is not an EnsembleLibraryModel, the result is 0 and the two count as
        // equal.
        if (o1 instanceof EnsembleLibraryModel && o2 instanceof EnsembleLibraryModel) {
            // Ordering is lexicographic on the string representations, so a sorted set treats
            // models with identical strings as duplicates and keeps only one.
            comparison = ((EnsembleLibraryModel)o1).getStringRepresentation().compareTo(
                                ((EnsembleLibraryModel)o2).getStringRepresentation());
        }
        
        return comparison;
    }
    
    /** 
     * Returns the revision string.
     * 
     * @return          the revision
     */
    public String getRevision() {
      return RevisionUtils.extract("$Revision$");
    }
}
