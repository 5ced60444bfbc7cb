/*
 * Holds the state for mapping a data attribute to scores, shared by concrete mappings. Scores come
 * either from one global set value or from a bound attribute whose scores the Transformer
 * computes. setMappedAttributeID marks scores stale; computeMappedAttributeScores must then run
 * before scoresValid reports true with the global value off.
 */
package spade.vis.conn_vis.vis;

import com.google.common.base.Strings;

import java.util.List;

import spade.vis.conn_vis.math.ScoreType;
import spade.vis.conn_vis.math.Transformer;
import spade.vis.database.AttributeDataPortion;

public abstract class MappingInfo {
  // Value scores for mapped attributes
  protected boolean useGlobalSetValue = true;
  protected String mappedAttributreID = null;
  protected int mappedAttributeIndex = -1;
  protected Transformer mappedValueProvider = new Transformer();

  private ScoreType scoreType = ScoreType.Value;
  private boolean scoresComputed = false;

  protected MappingInfo() {
  }

  public boolean useGlobalSetValue() {
    return useGlobalSetValue;
  }

  public void setUseGlobalSetValue(boolean useGlobalSetValue) {
    this.useGlobalSetValue = useGlobalSetValue;
  }

  public boolean isBound() {
    return !Strings.isNullOrEmpty(mappedAttributreID);
  }

  public boolean scoresValid() {
    // Valid whenever the global value is in use, even if no attribute scores were ever computed.
    return useGlobalSetValue || scoresComputed;
  }

  public ScoreType getCurrentScoreType() {
    // Null until a computation has run, so callers can tell "not computed" from a real type.
    return scoresComputed ? scoreType : null;
  }

  public String getMappedAttributreID() {
    return mappedAttributreID;
  }

  public void setMappedAttributeID(String aid) {
    // An empty ID or the already bound ID only switches back to the global value; the bound ID
    // stays unchanged.
    if (Strings.isNullOrEmpty(aid) || aid.equals(mappedAttributreID))
      useGlobalSetValue = true;
    else {
      mappedAttributreID = aid;
      // The index is reset to -1 for the new attribute until setMappedAttributeIndex supplies it.
      mappedAttributeIndex = -1;
      useGlobalSetValue = false;
      // scores are computed later, in computeMappedAttributeScores
      scoresComputed = false;
    }
  }

  public int getMappedAttributeIndex() {
    return mappedAttributeIndex;
  }

  public void setMappedAttributeIndex(int index) {
    mappedAttributeIndex = index;
  }

  public void computeMappedAttributeScores(final AttributeDataPortion data, final ScoreType type) {
    // Skips the work when scores of this exact type already exist; a new attribute ID clears
    // scoresComputed first.
    if (scoresComputed && scoreType == type)
      return;
    switch (type) {
    // Order falls through to log scores here; actual ordering by selected IDs is done by
    // computeOrderedAttributeScores.
    case Order:
    case Log:
      mappedValueProvider.computeLogScores(data, mappedAttributreID);
      break;
    case Value:
      mappedValueProvider.computeValueScores(data, mappedAttributreID);
      break;
    case Zscore:
      mappedValueProvider.computeZScores(data, mappedAttributreID);
      break;
    default:
      break;
    }
    scoresComputed = true;
    scoreType = type;
  }

  public void computeOrderedAttributeScores(AttributeDataPortion data, List<Integer> selIDs) {
    mappedValueProvider.computeOrderedScores(data, mappedAttributreID, selIDs);
  }

  public Transformer getScoresProvider() {
    return mappedValueProvider;
  }
}
