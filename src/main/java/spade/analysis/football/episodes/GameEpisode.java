/*
 * Plain holder for one game episode: its time span and step indices, ID, ball and player track
 * fragments, passes, shots and team positions.
 */
package spade.analysis.football.episodes;

import java.util.ArrayList;

import spade.time.TimeMoment;
import spade.vis.geometry.RealPoint;

public class GameEpisode {
  public TimeMoment t0=null, tEnd=null;
  public int step0=-1, stepEnd=-1;
  public String eID=null;
  public TrackFragment ballTrackFragment = null;
  public byte[] statusPoss=null;
  public ArrayList<TrackFragment> playersTrackFragments = null;
  public ArrayList<Pass> passes = null;
  public ArrayList<Shot> shots = null;
  public RealPoint leftTeamPos[]=null,
                   rightTeamPos[]=null;
}
