package spade.analysis.football.episodes;

import java.awt.BorderLayout;
import java.awt.Label;
import java.awt.Panel;

import spade.analysis.tools.TableAttrSemanticsUI;
import spade.lib.basicwin.CManager;
import spade.lib.basicwin.OKDialog;
import spade.time.TimeMoment;
import spade.vis.database.DataTable;
import spade.vis.geometry.RealPoint;

/**
 An object of this class represents a single shooting to the goal of the opponent team
 with the intent of scoring a goal.
 */
public class Shot {
    /*
     Contents of table columns to be retrieved from the table that is expected to describe
     shots in a game
     */
    public static final String shotTableContents[]={"identifier of the shooting player","subtype or outcome",
            "identifier of the assisting player","penalty?","free kick?", "distance",
            "angle", "speed"};
    /**
     * Each row lists accepted column names for the meaning at the same index in shotTableContents,
     * so both arrays must keep the same order and length.
     */
    public static final String expected_field_names[][]={
            {"puid1","id1"}, {"subtype","type","outcome","result"},{"puid2","id2"},
            {"penalty"},{"freekick","free kick","free_kick"},{"distance"},{"angle"},{"speed"}
    };
    /**
     * The first nMandContents meanings must be assigned. The rest are optional.
     */
    public static final int nMandContents=2; //The first two specifications are mandatory (id and outcome)
    /**
     * 0 marks a shot on target. The negative codes are the other outcomes, and undefined means not
     * set.
     */
    public static final byte on_target=0, saved=-1, blocked=-2, off_target=-3, own_goal=-4, undefined=-10;

    public String eventId=null; //the identifier of the original event
    public boolean penalty=false; //is it a penalty kick?
    public boolean freekick=false; //is it a free kick?
    public TimeMoment t0=null; //the time when the shot started
    public RealPoint p0=null; //the position from which the shot is performed
    public float distance=0, //the distance from p0 to the goal
            speed=0; //the speed of the shot
    public float angle=0; //angle of the shot
    public boolean ok=false; //was it on target?
    public byte result=undefined; //outcome of the shot: on_target, saved, blocked, off_target, own_goal or undefined
    public String shooterId=null, //the identifier of the shooting player
            assistId=null; //the identifier of the player performed the pass, if any, that preceded the shot
    public byte shooterTeam=0; //the team of the shooter: negative means left, positive means right

    /**
    Allows the user to specify the proper contents for the table columns
    */
    public static int[] getShotInfoColumnNumbers(DataTable shotTable) {
        if (shotTable==null)
            return null;
        // Returns null if there is no table, if the UI cannot be built, or if the user cancels.
        // Otherwise it returns the column numbers indexed by meaning.
        TableAttrSemanticsUI semUI=new TableAttrSemanticsUI(shotTable,shotTableContents,nMandContents);
        if (!semUI.isOK())
            return null;
        for (int i=0; i<expected_field_names.length; i++)
            semUI.setPossibleColumnNamesForMeaning(i,expected_field_names[i]);
        Panel p=new Panel(new BorderLayout());
        p.add(new Label("Specify the table columns with the given contents:"),BorderLayout.NORTH);
        p.add(semUI,BorderLayout.CENTER);
        OKDialog okd=new OKDialog(CManager.getAnyFrame(),"Specify meanings of table columns",true);
        okd.addContent(p);
        okd.show();
        if (okd.wasCancelled())
            return null;
        int colIdxMeaning[]=semUI.getColumnNumbers();
        return colIdxMeaning;
    }
}
