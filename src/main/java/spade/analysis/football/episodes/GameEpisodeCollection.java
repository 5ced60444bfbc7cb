/*
 * Table that also holds a whole game's shared data: its layers, teams, players, per-step ball and
 * team positions, statusPoss, episodes and shots.
 */
package spade.analysis.football.episodes;

import java.util.ArrayList;

import spade.vis.database.DataTable;
import spade.vis.dmap.DGeoLayer;
import spade.vis.geometry.RealPoint;

public class GameEpisodeCollection extends DataTable {
  public DGeoLayer ballLayer=null, playersMoveLayer=null;
  public DataTable playersData=null;
  public String leftTeamId=null, rightTeamId=null;
  public String leftTeamName=null, rightTeamName=null;
  public ArrayList<Player> leftPlayers=null, rightPlayers=null;
  /**
   * Time between consecutive positions; it defaults to 1.
   */
  public int timeStep=1;
  public RealPoint ballPos[] = null;
  public byte[] statusPoss=null;
  public RealPoint leftTeamPos[]=null,
                  rightTeamPos[]=null;
  public ArrayList<GameEpisode> episodes=null;
  public ArrayList<Shot> shots=null;
}
