package spade.analysis.football.episodes;

import spade.vis.dmap.DMovingObject;
import spade.vis.geometry.RealPoint;

/**
* Contains parts of player or ball trajectory describing an episode
*/

public class TrackFragment {
  public DMovingObject trajectory=null;
  
  public int idx0=0;
  public int idxEnd=0;
  
  int nPoints=0, nPointsInPlay=0;
  
  /**
   * Entry i describes trajectory position idx0+i; value 0 marks a break between in-play segments.
   */
  public byte[] statusPoss=null;
  
  public RealPoint pMean=null, pMeanInPlay=null, p0InPlay=null, pLastInPlay=null;
}
