package spade.analysis.football.episodes;

import java.util.ArrayList;

import spade.vis.geometry.GeoComp;
import spade.vis.geometry.RealPoint;

/**
 An object of this class represents a single player in a football game.
 */
public class Player {
    /**
     * These indices must match the order of zoneNames.
     */
    public static final int centre=0, front=1, front_right=2, right=3, back_right=4,
            back=5, back_left=6, left=7, front_left=8, goal=9;
    public static final String zoneBL="backleft", zoneBC="back", zoneBR="backright",
            zoneL="left", zoneC="centre", zoneR="right",
            zoneFL="frontleft", zoneFC="front", zoneFR="frontright";
    public static final String zoneNames[]={zoneC,zoneFC,zoneFR,zoneR,zoneBR,zoneBC,zoneBL,zoneL,zoneFL,"goal"};
    public String playerId=null;
    public String playerName=null;
    public String playingPosition=null;

    public RealPoint relPosAttack=null; //the player's relative position when the team attacks
    public RealPoint relPosDefence=null; //the player's relative position when the opponents team attacks
    public int nPosAttack=0; //the number of positions when the team attacks
    public int nPosDefence=0; //the number of positions when the opponents attack
    public int zoneAttack=-1; //the index of the zone the player occupies in attack
    public int zoneDefence=-1; //the index of the zone the player occupies in defence
    public String nameZoneAttack=null; //the name of the zone the player occupies in attack
    public String nameZoneDefence=null; //the name of the zone the player occupies in defence
    /**
    Determines the player's zones when the team attacks and when the opponents attack.
    The zones are as follows: the origin constitutes the zone 0 which is named "centre",
    the zones around it are: N - front, NE - front right, E - on the right, SE - back right,
    S - back, SW - back left, W - on the left, NW - front left.
    */
    public void determineZones() {
        for (int i=0; i<2; i++) {
            RealPoint p=(i==0)?relPosAttack:relPosDefence;
            if (p==null) continue;
            int zone=-1;
            // 100 is 10 squared, compared against the squared distance so no root is needed.
            if (p.x*p.x+p.y*p.y<=100) //not more than 10m from the origin
                zone=centre;
            else {
                // The eight compass labels map to indices 1..8, clockwise from front, the same
                // order as zoneNames. An unlisted label leaves zone at -1.
                String angleStr = GeoComp.getAngleYAxisAsString(GeoComp.getAngleYAxis(p.x,p.y));
                if (angleStr.equals("N"))
                    zone=front;
                else if (angleStr.equals("NE"))
                    zone=front_right;
                else if (angleStr.equals("E"))
                    zone=right;
                else if (angleStr.equals("SE"))
                    zone=back_right;
                else if (angleStr.equals("S"))
                    zone=back;
                else if (angleStr.equals("SW"))
                    zone=back_left;
                else if (angleStr.equals("W"))
                    zone=left;
                else if (angleStr.equals("NW"))
                    zone=front_left;
            }
            // The attack slot is filled on the first pass of the loop and the defence slot on the
            // second. A null position leaves that slot unchanged.
            if (i==0) {
                zoneAttack=zone; nameZoneAttack=zoneNames[zone];
            }
            else {
                zoneDefence=zone; nameZoneDefence=zoneNames[zone];
            }
        }
    }
    /**
     * Returns the index of the player with the given id in the list of players
     */
    public static int indexOfPlayer(String playerId, ArrayList<Player> players) {
        // Returns the first match, or -1 for a null id, an empty list or no match.
        if (playerId==null || players==null || players.isEmpty()) return -1;
        for (int i=0; i<players.size(); i++)
            if (playerId.equals(players.get(i).playerId))
                return i;
        return -1;
    }
    /**
     * Determines the goalkeeper as the player with the lowest relative position both in attack and defence
     */
    public static boolean determineGoalkeeper(ArrayList<Player> players) {
        if (players==null || players.isEmpty()) return false;
        Player gk=null;
        // Only players with both positions qualify. The first one becomes the candidate and is
        // replaced only by someone lower in both, so the result can depend on list order.
        for (Player pl:players)
            if (pl.relPosAttack!=null && pl.relPosDefence!=null)
                if (gk==null)
                    gk=pl;
                else if (pl.relPosAttack.y<gk.relPosAttack.y && pl.relPosDefence.y<gk.relPosDefence.y)
                    gk=pl;
        if (gk==null) return false;
        // This overwrites both zones with goal. Running determineZones afterwards would replace
        // them again.
        gk.zoneDefence=gk.zoneAttack=goal;
        gk.nameZoneAttack=gk.nameZoneDefence=zoneNames[goal];
        return true;
    }
}
