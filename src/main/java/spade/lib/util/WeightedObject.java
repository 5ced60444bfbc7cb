package spade.lib.util;

/**
* An object (e.g. a graph node or link, identified by id) with a number of
* occurrences, a relative frequency and a weight.
*/
public class WeightedObject implements java.lang.Comparable<Object> {
  public String id=null, label=null;
  public int count=0;
  /** relative frequency, in percent */
  public double frequency=0;
  public double weight=0;
  /** how many weights were added (for averaging) */
  public int nWeights=0;
  public int rank=-1;
  public double coords[]=null;

  /** whether counts were given (addOccurrences): then the single occurrences are no longer counted */
  protected boolean countsGiven=false;

  /** Counts one occurrence, unless counts are given for this object. */
  public void addOccurrence() { if (!countsGiven) ++count; }

  /** Adds the given count; the first given count replaces the single occurrences counted before. */
  public void addOccurrences(int n) {
    if (!countsGiven) { count=0; countsGiven=true; }
    count+=n;
  }

  public void addWeight(double w) {
    if (Double.isNaN(w)) return;
    weight+=w; ++nWeights;
  }

  public void setRank(int rank) { this.rank=rank; }

  public String getLabelOrId() { return (label!=null)?label:id; }

  public void reset() { count=0; frequency=0; weight=0; nWeights=0; countsGiven=false; }

  /** Orders by rank if both have it, else by id. */
  public int compareTo(Object o) {
    if (!(o instanceof WeightedObject)) return -1;
    WeightedObject w=(WeightedObject)o;
    if (rank>=0 && w.rank>=0 && rank!=w.rank) return (rank<w.rank)?-1:1;
    if (id==null) return (w.id==null)?0:1;
    return (w.id==null)?-1:id.compareTo(w.id);
  }

  public String toString() { return getLabelOrId(); }
}
