/*
 * Builds a table of football game episodes from three sources: a layer of player trajectories, a
 * layer of ball trajectories and a table of time intervals, optionally enriched with pass and shot
 * events. A chain of modal dialogs collects the layers, tables, attribute columns, team sides and
 * ball-possession values, and any cancel or failed check ends the run with a message. The ball
 * tracks are then sampled onto a shared timeline of fixed steps that holds the possession side and
 * the ball position for each step. The player tracks are sampled onto per-step mean team positions
 * and per-player relative positions, which are also written back into the players' table as new
 * columns. Episode track fragments, passes and shots read these timeline arrays, so the arrays
 * must be filled first; finally each episode becomes a record with computed columns and the table
 * is handed to the data loader.
 */
package spade.analysis.football.episodes;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Vector;

import spade.analysis.system.DataKeeper;
import spade.analysis.system.DataLoader;
import spade.analysis.system.ESDACore;
import spade.analysis.tools.BaseAnalyser;
import spade.lib.basicwin.ColumnLayout;
import spade.lib.basicwin.Dialogs;
import spade.lib.basicwin.Line;
import spade.lib.basicwin.OKDialog;
import spade.lib.basicwin.RowLayout;
import spade.lib.util.IntArray;
import spade.time.TimeMoment;
import spade.time.TimeReference;
import spade.vis.database.Attribute;
import spade.vis.database.AttributeTypes;
import spade.vis.database.DataRecord;
import spade.vis.database.DataTable;
import spade.vis.database.ObjectFilter;
import spade.vis.database.Parameter;
import spade.vis.database.SpatialEntity;
import spade.vis.database.ThematicDataItem;
import spade.vis.dmap.DGeoLayer;
import spade.vis.dmap.DMovingObject;
import spade.vis.geometry.GeoComp;
import spade.vis.geometry.RealPoint;
import spade.vis.space.GeoLayer;
import spade.vis.space.LayerManager;

import ui.AttributeChooser;

/**
 * Analyser whose whole work happens in run; the only state it sets is the inherited core
 * reference, so each call starts from scratch.
 */
public class MakeEpisodes extends BaseAnalyser {

	/**
	 * Runs the full pipeline in one pass. Each early return leaves no episode table behind, but a
	 * return after the players' table has gained its six team-space columns (for example on the
	 * passes checks) leaves those columns in place.
	 */
	@Override
	public void run(final ESDACore core) {
		// Stored before the checks so that showMessage and getFrame, which come from the base
		// class, can use the core.
		this.core=core;
		// Without a UI no dialogs can be shown, so the run ends silently.
		if (core==null || core.getUI()==null) return;
		if (core.getUI().getCurrentMapViewer()==null ||
		    core.getUI().getCurrentMapViewer().getLayerManager()==null) {
			showMessage("No map exists!", true);
			return;
		}
		// Only the current map viewer's layers are searched for trajectory layers.
		final LayerManager lman=core.getUI().getCurrentMapViewer().getLayerManager();
		Vector<DGeoLayer> moveLayers=new Vector<DGeoLayer>(lman.getLayerCount(),1);
		// A layer qualifies when it is a DGeoLayer, its first object is a DMovingObject and its
		// thematic data is a DataTable; only the first object is tested, so the casts to
		// DMovingObject below rely on the layer being homogeneous.
		for (int i=0; i<lman.getLayerCount(); i++) {
			GeoLayer layer=lman.getGeoLayer(i);
			if (layer instanceof DGeoLayer && layer.getObjectCount()>0 &&
				layer.getObjectAt(0) instanceof DMovingObject && layer.getThematicData()!=null &&
				layer.getThematicData() instanceof DataTable)
				moveLayers.addElement((DGeoLayer) layer);
		}
		// Players and ball must come from two different layers, so at least two candidate layers
		// are needed.
		if (moveLayers.size()<2) {
			showMessage("There must be at least 2 layers with trajectories but "+moveLayers.size()+" found!",true);
			return;
		}
		
		DataKeeper dataKeeper=core.getDataKeeper();
		// tablesTime collects tables with any item time, and tablesTimeIntervals those with at
		// least one item longer than 1; an interval table therefore appears in both lists.
		Vector<DataTable> tablesTime=new Vector<DataTable>(dataKeeper.getTableCount());
		Vector<DataTable> tablesTimeIntervals=new Vector<DataTable>(dataKeeper.getTableCount());
		for (int i=0; i<dataKeeper.getTableCount(); i++)
			if (dataKeeper.getTable(i).hasTimeReferences() && dataKeeper.getTable(i) instanceof DataTable) {
				DataTable table=(DataTable)dataKeeper.getTable(i);
				TimeReference tr;
				boolean hasTime=false, hasDuration=false;
				// The scan stops at the first item whose duration exceeds 1, so hasDuration ends
				// true only if such an item exists; by then hasTime is also true, because that
				// item has a time.
				for (int j=0; j<table.getDataItemCount() && (!hasDuration); j++) {
					tr=table.getDataItemTime(j);
					hasTime=hasTime || tr!=null;
					hasDuration=tr!=null && tr.getDuration()>1;
				}
				if (hasDuration)
					tablesTimeIntervals.add(table);
				if (hasTime)
					tablesTime.add(table);
			}
		// Interval tables are required because they supply both the episode bounds and the pass
		// candidates.
		if (tablesTimeIntervals.isEmpty()) {
			showMessage("No tables specifying time intervals (interval events) have been found!",true);
			return;
		}

		// Both lists show at most 7 rows and hold the layer names in moveLayers order, so a list
		// index maps directly to moveLayers.
		List list1=new List(Math.min(7,moveLayers.size())), list2=new List(Math.min(7,moveLayers.size()));
		int idxP=-1, idxB=-1;
		for (int i=0; i<moveLayers.size(); i++) {
			String name=moveLayers.elementAt(i).getName();
			list1.add(name);
			list2.add(name);
			name=name.toLowerCase();
			// The first name containing "player" is preselected for players and the first
			// containing "ball" for the ball; because of the else, a name containing both words
			// counts only for players.
			if (idxP<0 && name.contains("player"))
				idxP=list1.getItemCount()-1;
			else
			if (idxB<0 && name.contains("ball"))
				idxB=list2.getItemCount()-1;
		}
		if (idxP>=0)
			list1.select(idxP);
		if (idxB>=0)
			list2.select(idxB);
		// Left column of the dialog: the two layer lists stacked in a 2-row grid, each with a
		// coloured hint label.
		Panel p=new Panel(new GridLayout(2,1)), pp=new Panel(new BorderLayout());
		p.add(pp);
		pp.add(new Label("Select the layer with the trajectories of field players (*):"),BorderLayout.NORTH);
		pp.add(list1,BorderLayout.CENTER);
		Label lab=new Label("* Trajectories of goalkeepers may be pre-filtered out.");
		lab.setBackground(Color.blue.darker());
		lab.setForeground(Color.yellow);
		pp.add(lab,BorderLayout.SOUTH);
		pp=new Panel(new BorderLayout());
		p.add(pp);
		pp.add(new Label("Select the layer with the trajectory of the ball (**):"),BorderLayout.NORTH);
		pp.add(list2,BorderLayout.CENTER);
		lab=new Label("** There must be an attribute specifying ball possession.");
		lab.setBackground(Color.blue.darker());
		lab.setForeground(Color.white);
		pp.add(lab,BorderLayout.SOUTH);
		Panel mainP=new Panel(new GridLayout(0,2));
		mainP.add(p);

		// Right column: three stacked panels for the passes table, the shots table and the table
		// of episode bounds.
		p=new Panel(new GridLayout(3,0));
		mainP.add(p);
		
		//the pass events
		pp=new Panel(new BorderLayout());
		p.add(pp);
		Checkbox cbPasses=new Checkbox("The following table describes passes (***):");
		pp.add(cbPasses,BorderLayout.NORTH);
		// The pass list and the episode-bounds list are both filled from tablesTimeIntervals, so
		// their indices map into that vector. Each name containing "pass" is selected in turn, so
		// the last such name stays selected and the checkbox is switched on.
		List listPassT=new List(Math.min(5,tablesTimeIntervals.size())),
			 listIntervalsT=new List(Math.min(5,tablesTimeIntervals.size()));
		for (int i=0; i<tablesTimeIntervals.size(); i++) {
			String name=tablesTimeIntervals.get(i).getName();
			listPassT.add(name);
			if (name.toLowerCase().contains("pass")) {
				listPassT.select(listPassT.getItemCount()-1);
				cbPasses.setState(true);
			}
			listIntervalsT.add(tablesTimeIntervals.get(i).getName());
		}
		pp.add(listPassT,BorderLayout.CENTER);
		lab=new Label("*** Other events, if any, should be filtered out.");
		lab.setBackground(Color.yellow.brighter());
		lab.setForeground(Color.blue);
		pp.add(lab,BorderLayout.SOUTH);

		//the shot events
		pp=new Panel(new BorderLayout());
		p.add(pp);
		Checkbox cbShots=new Checkbox("The following table describes shots (***):");
		pp.add(cbShots,BorderLayout.NORTH);
		// Shots may come from any time-referenced table, including interval tables; the last name
		// containing "shot" is preselected.
		List listShotT=new List(Math.min(5,tablesTime.size()));
		for (int i=0; i<tablesTime.size(); i++) {
			String name=tablesTime.get(i).getName();
			listShotT.add(name);
			if (name.toLowerCase().contains("shot")) {
				listShotT.select(listShotT.getItemCount()-1);
				cbShots.setState(true);
			}
		}
		pp.add(listShotT,BorderLayout.CENTER);
		pp.add(new Line(false),BorderLayout.SOUTH);

		//the time intervals
		lab=new Label("Select the table specifying the time bounds of the episodes:");
		// The episode-bounds selection is emphasised with a larger bold red label because it is
		// the mandatory choice.
		Font myFont=new Font("Dialog",Font.BOLD,16);
		lab.setFont(myFont);
		lab.setForeground(Color.red.darker());
		pp=new Panel(new BorderLayout());
		p.add(pp);
		pp.add(lab,BorderLayout.NORTH);
		pp.add(listIntervalsT,BorderLayout.CENTER);
		
		OKDialog dia=new OKDialog(getFrame(),"Creation of game episodes: select data sources",true);
		dia.addContent(mainP);
		dia.show();
		// Cancelling, or leaving either layer or the bounds table unselected, ends the run without
		// a message.
		if (dia.wasCancelled() ||
				list1.getSelectedIndex()<0 || list2.getSelectedIndex()<0 ||
				listIntervalsT.getSelectedIndex()<0)
			return;
		// Equal indices mean the same layer, because both lists were filled from moveLayers in the
		// same order.
		if (list1.getSelectedIndex()==list2.getSelectedIndex()) {
			showMessage("One and the same layer selected twice!",true);
			return;
		}
		// The episode table's name and each episode's bounds are taken from this table.
		DataTable tblIntervals=tablesTimeIntervals.get(listIntervalsT.getSelectedIndex());
		DGeoLayer pLayer=moveLayers.elementAt(list1.getSelectedIndex()),
				  bLayer=moveLayers.elementAt(list2.getSelectedIndex());
		DataTable pTable=pLayer.getThematicData();
		if (pTable==null) {
			showMessage("No table for layer \""+pLayer.getName()+"\"!",true);
			return;
		}
		// The player layer must cover at least one time unit; its time span is not used further,
		// since the game timeline is taken from the ball layer.
		TimeReference tr=pLayer.getTimeSpan();
		if (tr==null || tr.getDuration()<1) {
			showMessage("No times in the layer \""+pLayer.getName()+"\"!",true);
			return;
		}
		// An event table is used only when its checkbox is ticked and one of its rows is selected;
		// otherwise it stays null and its whole stage is skipped.
		DataTable tblPasses=null, tblShots=null;
		if (cbPasses.getState() && listPassT.getSelectedIndex()>=0) {
			tblPasses=tablesTimeIntervals.get(listPassT.getSelectedIndex());
		}
		if (cbShots.getState() && listShotT.getSelectedIndex()>=0) {
			tblShots=tablesTime.get(listShotT.getSelectedIndex());
		}
		// equals on a null argument is false, so these checks only fire when an event table is
		// really chosen.
		if (tblIntervals.equals(tblPasses) || tblIntervals.equals(tblShots)) {
			showMessage("The table specifying the episode time bounds selected also as describing events!",true);
			return;
		}
		if (tblPasses!=null && tblPasses.equals(tblShots)) {
			showMessage("The same table selected for passes and shots!",true);
			return;
		}
		//check the ball tracks
		Vector ballTrack=null;
		// Takes the track of the first ball object that has at least one element; its first
		// element supplies the attribute names offered for possession and status.
		for (int i=0; ballTrack==null && i<bLayer.getObjectCount(); i++) {
			ballTrack=((DMovingObject)bLayer.getObject(i)).getTrack();
			if (ballTrack!=null && ballTrack.size()<1) {
				ballTrack=null;
			}
		}
		SpatialEntity bspe=(SpatialEntity)ballTrack.elementAt(0);
		ThematicDataItem data=bspe.getThematicData();
		if (data==null || data.getAttrCount()<1) {
			showMessage("No attributes of trajectory positions in layer \""+bLayer.getName()+"\"!",true);
			return;
		}
		
		// Candidate team columns are classification, character or logical attributes; aIdxs maps
		// each candidate's choice position (minus the placeholder) to its column index.
		IntArray aIdxs=new IntArray(20,10);
		for (int i=0; i<pTable.getAttrCount(); i++) {
			Attribute at=pTable.getAttribute(i);
			if (at.isClassification() || at.getType()==AttributeTypes.character || at.getType()==AttributeTypes.logical)
				aIdxs.addElement(i);
		}
		if (aIdxs.size()<1) {
			showMessage("No attribute that could specify teams in table \""+pTable.getName()+"\"!",true);
			return;
		}
		// Every choice starts with a placeholder at index 0, so a selected index of 0 means "no
		// such attribute", and a real selection k maps to column aIdxs[k-1].
		Choice chTeamId=new Choice(), chTeamName=new Choice(), chPlayPos=new Choice();
		chTeamId.add("<no such attribute>");
		chTeamName.add("<no such attribute>");
		chPlayPos.add("<no such attribute>");
		for (int i=0; i<aIdxs.size(); i++) {
			String aName=pTable.getAttributeName(aIdxs.elementAt(i));
			chTeamId.add(aName);
			chTeamName.add(aName);
			chPlayPos.add(aName);
			aName=aName.toLowerCase();
			// A name with "team" and "id" is proposed as team identifier, otherwise one with
			// "team" and "name" as team name; getSelectedIndex()<=0 keeps the first match of each
			// kind.
			if (aName.contains("team")) {
				if (chTeamId.getSelectedIndex()<=0 && aName.contains("id"))
					chTeamId.select(chTeamId.getItemCount()-1);
				else
				if (chTeamName.getSelectedIndex()<=0 && aName.contains("name"))
					chTeamName.select(chTeamName.getItemCount()-1);
			}
			// The first name containing "position" or "role" is proposed as the playing-position
			// column.
			if (chPlayPos.getSelectedIndex()<=0 && (aName.contains("position") || aName.contains("role")))
				chPlayPos.select(chPlayPos.getItemCount()-1);
		}
		Choice chPoss=new Choice(), chStatus=new Choice();
		chPoss.add("<no such attribute>");
		chStatus.add("<no such attribute>");
		int chSelIdx=-1;
		// Ball columns are indexed in the record of the first track element, so choice index minus
		// 1 is the attribute index in each ball record.
		for (int i=0; i<data.getAttrCount(); i++) {
			String aName=data.getAttributeName(i);
			chPoss.add(aName);
			chStatus.add(aName);
			aName=aName.toLowerCase();
			// The first name containing "possess" or "own" is proposed for possession, and the
			// first containing "status" for the ball status.
			if (chPoss.getSelectedIndex()<=0 && (aName.contains("possess") || aName.contains("own")))
				chPoss.select(chPoss.getItemCount()-1);
			if (chSelIdx<0 && aName.contains("status")) {
				chSelIdx=chStatus.getItemCount()-1;
				chStatus.select(chSelIdx);
			}
		}
		p=new Panel(new ColumnLayout());
		p.add(new Label("Which attribute specifies the team identifier of a player?"));
		p.add(chTeamId);
		p.add(new Label("Which attribute specifies the team name of a player?"));
		p.add(chTeamName);
		p.add(new Label("Which attribute specifies the playing position of a player?"));
		p.add(chPlayPos);
		p.add(new Line(false));
		p.add(new Label("Which attribute specifies the ball possession?"));
		p.add(chPoss);
		p.add(new Label("Which attribute specifies the ball STATUS?"));
		p.add(chStatus);
		dia=new OKDialog(getFrame(),"Episodes characterisation: select attributes",true);
		dia.addContent(p);
		dia.show();
		// At least one team column (identifier or name) and a possession column are required; the
		// playing position and ball status are optional.
		if (dia.wasCancelled() || (chTeamId.getSelectedIndex()<=0 && chTeamName.getSelectedIndex()<=0) ||
				chPoss.getSelectedIndex()<=0)
			return;
		// teamCN prefers the name column over the identifier; for example, with the team name
		// chosen at choice position 3, teamNameCN is aIdxs.elementAt(2) and teamCN takes that
		// value.
		int
			teamIdCN=(chTeamId.getSelectedIndex()>0)?aIdxs.elementAt(chTeamId.getSelectedIndex()-1):-1,
			teamNameCN=(chTeamName.getSelectedIndex()>0)?aIdxs.elementAt(chTeamName.getSelectedIndex()-1):-1,
			teamCN=(teamNameCN>=0)?teamNameCN:teamIdCN,
			playPosCN=(chPlayPos.getSelectedIndex()>0)?aIdxs.elementAt(chPlayPos.getSelectedIndex()-1):-1;
		// Distinct team values are gathered in order of first appearance over the table rows,
		// skipping nulls; ids and names are later paired by their position in these lists.
		Vector<String> teamIds=(teamIdCN<0)?null:new Vector<String>(10,10),
				teamNames=(teamNameCN<0)?null:new Vector<String>(10,10);
		for (int i=0; i<pTable.getDataItemCount(); i++) {
			if (teamIdCN>=0) {
				String clVal=pTable.getAttrValueAsString(teamIdCN,i);
				if (clVal!=null && !teamIds.contains(clVal))
					teamIds.addElement(clVal);
			}
			if (teamNameCN>=0) {
				String clVal=pTable.getAttrValueAsString(teamNameCN,i);
				if (clVal!=null && !teamNames.contains(clVal))
					teamNames.addElement(clVal);
			}
		}
		// The labels come from the column teamCN points at, so they are names whenever a name
		// column was chosen.
		Vector<String> clValues=(teamCN==teamNameCN)?teamNames:teamIds;
		int nClasses=clValues.size();
		// Exactly two distinct team values are required, since everything below splits players
		// into a left and a right side.
		if (nClasses!=2) {
			showMessage("2 team names or identifiers expected; found: "+nClasses,true);
			return;
		}
		//Find all different values of 'ball possession' and 'ball STATUS':
		int ballOwnerColN=chPoss.getSelectedIndex()-1,
			ballStatusColN=chStatus.getSelectedIndex()-1; //ballStatusColN may be -1
		Vector<String> bpValues=new Vector<String>(3,3), bsValues=(ballStatusColN<0)?null:new Vector<String>(3,3);
		// Only the track found above is scanned for distinct possession and status values; other
		// ball objects are not examined here.
		for (int nChecked=0; nChecked<ballTrack.size(); nChecked++) {
			bspe=(SpatialEntity)ballTrack.elementAt(nChecked);
			DataRecord rec=(DataRecord)bspe.getThematicData();
			String v=rec.getAttrValueAsString(ballOwnerColN);
			if (v!=null && !bpValues.contains(v)) {
				bpValues.addElement(v);
			}
			if (ballStatusColN>=0) {
				v=rec.getAttrValueAsString(ballStatusColN);
				if (v!=null && !bsValues.contains(v)) {
					bsValues.addElement(v);
				}
			}
		}
		// Two distinct possession values are needed so that each team can get its own value in the
		// next dialog.
		if (bpValues.size()<2) {
			showMessage("Too few ball possession values found ("+bpValues.size()+")!",true);
			return;
		}
		// A status with a single value cannot mark suspensions, so it is dropped and status
		// handling is switched off for the rest of the run.
		if (bsValues!=null && bsValues.size()<2) {
			showMessage("Too few ball STATUS values found ("+bsValues.size()+"); will be ignored!",true);
			bsValues=null;
			ballStatusColN=-1;
		}
		final String name1=clValues.elementAt(0), name2=clValues.elementAt(1);
		mainP=new Panel(new ColumnLayout());
		mainP.add(new Label("Specify the relative positions (pitch sides) of the teams:"));
		// Radio group with two options: cb1 puts the first team label on the left and cb2 the
		// second; each row shows the other team as right.
		CheckboxGroup cbg=new CheckboxGroup();
		Checkbox cb1=new Checkbox("LEFT: Team "+name1,true,cbg), cb2=new Checkbox("LEFT: Team "+name2,false,cbg);
		p=new Panel(new BorderLayout());
		p.add(cb1,BorderLayout.WEST);
		p.add(new Label("RIGHT: Team "+clValues.elementAt(1)),BorderLayout.EAST);
		mainP.add(p);
		p=new Panel(new BorderLayout());
		p.add(cb2,BorderLayout.WEST);
		p.add(new Label("RIGHT: Team "+clValues.elementAt(0)),BorderLayout.EAST);
		mainP.add(p);
		mainP.add(new Line(false));
		final Choice chBallOwnValue[]=new Choice[2];
		chBallOwnValue[0] =new Choice();
		chBallOwnValue[1] =new Choice();
		// The choices list the possession values in bpValues order, so a choice index is also a
		// bpValues index. A value that contains a team label, or is contained in it, is
		// preselected for that team; because of the else, a value matching both labels goes to the
		// first team.
		for (int i=0; i<bpValues.size(); i++) {
			String sv=bpValues.elementAt(i);
			chBallOwnValue[0].add(sv);
			chBallOwnValue[1].add(sv);
			if (sv.contains(name1) || name1.contains(sv))
				chBallOwnValue[0].select(i);
			else
			if (sv.contains(name2) || name2.contains(sv))
				chBallOwnValue[1].select(i);
		}
		// When no value matched, or both choices landed on the same index, the first two values
		// are assigned so that the teams start out distinct; bpValues has at least two entries.
		if (chBallOwnValue[1].getSelectedIndex()==chBallOwnValue[0].getSelectedIndex()) {
			chBallOwnValue[0].select(0);
			chBallOwnValue[1].select(1);
		}
		// Keeps the two choices apart by moving the other one to the mirrored index count-1-sel;
		// with 3 values, choosing 0 here while the other shows 0 moves it to 2.
		chBallOwnValue[0].addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				int sel=chBallOwnValue[0].getSelectedIndex();
				if (chBallOwnValue[1].getSelectedIndex()==sel)
					chBallOwnValue[1].select(chBallOwnValue[1].getItemCount()-1-sel);
			}
		});
		// Same mirroring in the other direction. With an odd count the middle index mirrors onto
		// itself (3 values, index 1), so the two choices can still coincide, which the loop around
		// the dialog catches.
		chBallOwnValue[1].addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				int sel=chBallOwnValue[1].getSelectedIndex();
				if (chBallOwnValue[0].getSelectedIndex()==sel)
					chBallOwnValue[0].select(chBallOwnValue[0].getItemCount()-1-sel);
			}
		});
		mainP.add(new Label("Which ball possession value corresponds to which team?"));
		p=new Panel(new GridLayout(2,2));
		p.add(new Label(name1+":",Label.RIGHT));
		p.add(chBallOwnValue[0]);
		p.add(new Label(name2+":",Label.RIGHT));
		p.add(chBallOwnValue[1]);
		mainP.add(p);

		// Status values are offered only while status handling is on; the last value starting with
		// "0" is preselected as the out-of-play marker.
		Choice chStatus1=null;
		if (bsValues!=null) {
			mainP.add(new Line(false));
			chStatus1 =new Choice();
			for (int i=0; i<bsValues.size(); i++) {
				chStatus1.add(bsValues.elementAt(i));
				if (bsValues.elementAt(i).startsWith("0"))
					chStatus1.select(chStatus1.getItemCount()-1);
			}
			p=new Panel(new RowLayout(10,2));
			p.add(new Label("Ball status value indicating game suspension*:"));
			p.add(chStatus1);
			mainP.add(p);
			mainP.add(new Label("* The ball is out of play"));
		}
		
		mainP.add(new Line(false));
		dia=new OKDialog(getFrame(),"Episodes characterisation: team sides and ball possession",true);
		dia.addContent(mainP);
		// The same dialog object is shown again until the two possession values differ or the user
		// cancels.
		do {
			dia.show();
			if (dia.wasCancelled())
				return;
			if (chBallOwnValue[0].getSelectedIndex()==chBallOwnValue[1].getSelectedIndex())
				showMessage("The same ball possession value selected for both teams!",true);
		} while (chBallOwnValue[0].getSelectedIndex()==chBallOwnValue[1].getSelectedIndex());
		// leftIdx is 0 when the first team label was put on the left and 1 otherwise; it indexes
		// clValues, teamIds, teamNames and chBallOwnValue alike.
		final int leftIdx=(cb1.getState())?0:1;
		String leftTeamLabel=clValues.elementAt(leftIdx), rightTeamLabel=clValues.elementAt(1-leftIdx);
		String leftTeamId=(teamIds==null)?null:teamIds.elementAt(leftIdx),
				rightTeamId=(teamIds==null)?null:teamIds.elementAt(1-leftIdx),
				leftTeamName=(teamNames==null)?null:teamNames.elementAt(leftIdx),
				rightTeamName=(teamNames==null)?null:teamNames.elementAt(1-leftIdx);
		// chBallOwnValue[0] belongs to the first team label, so the left team's value is read from
		// chBallOwnValue[leftIdx]; if cb2 was chosen, leftIdx is 1 and the left value comes from
		// the second choice.
		final String valueOwnerLeft=bpValues.elementAt(chBallOwnValue[leftIdx].getSelectedIndex()),
			valueOwnerRight=bpValues.elementAt(chBallOwnValue[1-leftIdx].getSelectedIndex()),
			valueBallOut=(chStatus1==null)?null:chStatus1.getSelectedItem();
		showMessage(leftTeamLabel+" (LEFT): "+valueOwnerLeft+"; "
			+rightTeamLabel+" (RIGHT): "+valueOwnerRight,false);

		// Only active trajectories whose row has a non-null team value equal to one of the two
		// labels are split by side; the capacity guesses half of the objects per side.
		Vector<DMovingObject> trajLeft=new Vector<DMovingObject>(pLayer.getObjectCount()/2+5,5),
			trajRight=new Vector<DMovingObject>(pLayer.getObjectCount()/2+5,5);
		for (int i=0; i<pLayer.getObjectCount(); i++)
			if (pLayer.isObjectActive(i)) {
				DMovingObject mObj=(DMovingObject)pLayer.getObject(i);
				DataRecord rec=pTable.getDataRecord(pTable.indexOf(mObj.getIdentifier()));
				if (rec==null)
					continue;
				String team=rec.getAttrValueAsString(teamCN);
				if (team==null)
					continue;
				if (team.equals(leftTeamLabel))
					trajLeft.addElement(mObj);
				else
				if (team.equals(rightTeamLabel))
					trajRight.addElement(mObj);
			}
		// Each side needs at least five trajectories for its team statistics.
		if (trajLeft.size()<5) {
			showMessage(leftTeamLabel+": only "+trajLeft.size()+" trajectories found!",true);
			return;
		}
		if (trajRight.size()<5) {
			showMessage(rightTeamLabel+": only "+trajRight.size()+" trajectories found!",true);
			return;
		}
		showMessage(leftTeamLabel+": "+trajLeft.size()+" trajectories; "+
				rightTeamLabel+": "+trajRight.size()+" trajectories",false);

		//all data for representing episodes have been collected;
		//we may start building the table
		GameEpisodeCollection epTable=new GameEpisodeCollection();
		epTable.setName("Game episodes from "+tblIntervals.getName());
		epTable.ballLayer=bLayer;
		epTable.playersMoveLayer=pLayer;
		epTable.playersData=pTable;
		epTable.leftTeamId=leftTeamId; epTable.rightTeamId=rightTeamId;
		epTable.leftTeamName=leftTeamName; epTable.rightTeamName=rightTeamName;
		
		// A filter that currently filters nothing is dropped, so every row counts as active.
		ObjectFilter iFilter=tblIntervals.getObjectFilter();
		if (iFilter!=null && !iFilter.areObjectsFiltered())
			iFilter=null;

		// One episode is made per active interval row longer than 1 time unit, keeping the row's
		// id so attributes can be copied back from the same row later.
		epTable.episodes=new ArrayList<GameEpisode>(tblIntervals.getDataItemCount());
		for (int i=0; i<tblIntervals.getDataItemCount(); i++)
			if (iFilter==null || iFilter.isActive(tblIntervals.getObjectId(i))) {
				TimeReference iTime=tblIntervals.getDataItemTime(i);
				if (iTime!=null && iTime.getDuration()>1) {
					GameEpisode ep=new GameEpisode();
					ep.t0=iTime.getValidFrom(); ep.tEnd=iTime.getValidUntil();
					ep.eID=tblIntervals.getDataItemId(i);
					epTable.episodes.add(ep);
				}
			}
		
		if (epTable.episodes.isEmpty()) {
			showMessage("No active time intervals found!",true);
			return;
		}
		showMessage(epTable.episodes.size()+" episodes to be described",false);

		// The game timeline spans the ball layer's time range, and its step is the time between
		// the first two positions of ball object 0, so that object needs at least two positions.
		TimeReference gameTime=bLayer.getTimeSpan();
		TimeMoment t0=gameTime.getValidFrom(), tEnd=gameTime.getValidUntil();
		long gameDuration=tEnd.subtract(t0);
		DMovingObject bObj=(DMovingObject)bLayer.getObject(0);
		epTable.timeStep=(int)bObj.getPositionTime(1).getValidFrom().
			subtract(bObj.getPositionTime(0).getValidFrom());
		// Steps are counted from the game start, with one extra slot so that the end time also has
		// an index; for a duration of 1000 and a step of 40, ceil(25.0)+1 gives 26 slots, indices
		// 0 to 25.
		int nTimeSteps=(int)Math.ceil(1.0*gameDuration/epTable.timeStep)+1;
		// statusPoss uses -1 for left-team possession, 1 for right-team possession and 0 for
		// unknown or out of play; ballPos stays null for steps without a ball position.
		epTable.statusPoss=new byte[nTimeSteps];
		epTable.ballPos=new RealPoint[nTimeSteps];
		for (int i=0; i<nTimeSteps; i++) {
			epTable.statusPoss[i]=0; epTable.ballPos[i]=null;
		}
		//read the ball trajectories and get the ball possession status
		for (int bt=0; bt<bLayer.getObjectCount(); bt++) {
			bObj=(DMovingObject)bLayer.getObject(bt);
			ballTrack=bObj.getTrack();
			if (ballTrack==null || ballTrack.size()<2)
				continue;
			TimeMoment t1=bObj.getStartTime();
			// stepIdx starts one below the start step because the loop condition increments it
			// before the first element is used.
			int stepIdx0=(int)(t1.subtract(t0)/epTable.timeStep),
					stepIdx=stepIdx0-1;
			// The increment in the condition runs only while elements remain, and the loop stops
			// once a step would fall beyond the timeline.
			for (int bp=0; bp<ballTrack.size() && ++stepIdx<nTimeSteps; bp++) {
				bspe=(SpatialEntity)ballTrack.elementAt(bp); //trajectory element
				DataRecord ballRec=(DataRecord)bspe.getThematicData(); //attribute values
				TimeMoment t2=bspe.getTimeReference().getValidFrom();
				// A gap longer than one step skips the missing steps: with a step of 40 and a gap
				// of 120, the loop adds 1 and this line adds 2, moving 3 steps ahead.
				if (bp>0) { //update the current step index if necessary
					long tDiff=t2.subtract(t1);
					if (tDiff>epTable.timeStep) {
						stepIdx+=(int)(tDiff/epTable.timeStep)-1;
					}
					t1=t2;
				}
				// Elements without attributes or without a centre are skipped only after the step
				// index has been advanced, so the timeline stays aligned.
				if (ballRec==null)
					continue;
				RealPoint ballPos=bspe.getCentre();
				if (ballPos==null)
					continue;
				epTable.ballPos[stepIdx]=ballPos;
				//set ball position to episodes, recalculate mean ball position
				for (GameEpisode ep:epTable.episodes)
					if (ep.ballTrackFragment==null) {
						if (t2.compareTo(ep.t0)>=0 && t2.compareTo(ep.tEnd)<=0) {
							ep.ballTrackFragment=new TrackFragment();
							ep.ballTrackFragment.trajectory=bObj;
							ep.ballTrackFragment.idxEnd=ep.ballTrackFragment.idx0=bp;
							ep.ballTrackFragment.nPoints=1;
							ep.ballTrackFragment.pMean=new RealPoint(ballPos.x,ballPos.y);
						}
					}
					else
						if (ep.ballTrackFragment.trajectory==bObj && t2.compareTo(ep.tEnd)<=0) {
							ep.ballTrackFragment.idxEnd=bp;
							ep.ballTrackFragment.nPoints++;
							ep.ballTrackFragment.pMean.x+=ballPos.x;
							ep.ballTrackFragment.pMean.y+=ballPos.y;
						}

				// Out-of-play points and possession values matching neither team leave the step
				// unchanged, so it keeps 0 unless another ball object already set it.
				boolean out=false; //true if the ball is out of play
				if (valueBallOut!=null) {
					String val=ballRec.getAttrValueAsString(ballStatusColN);
					out=val!=null && val.equals(valueBallOut);
				}
				if (!out) {
					String vPoss=ballRec.getAttrValueAsString(ballOwnerColN);
					if (vPoss!=null) {
						int sp=(vPoss.equals(valueOwnerLeft))?-1:(vPoss.equals(valueOwnerRight))?1:0;
						if (sp!=0) {
							epTable.statusPoss[stepIdx]=(byte)sp;
						}
					}
				}
			}
		}
		//re-construct the ball status for episodes; remove episodes without ball trace
		int nExcluded=0;
		// Runs backwards so that removing an episode does not shift the entries still to be
		// visited.
		for (int i=epTable.episodes.size()-1; i>=0; i--) {
			GameEpisode ep=epTable.episodes.get(i);
			// An episode needs at least two ball points in its fragment; shorter ones are dropped
			// and counted.
			if (ep.ballTrackFragment==null || ep.ballTrackFragment.nPoints<2) {
				epTable.episodes.remove(i);
				++nExcluded;
			}
			else {
				// Episode bounds are turned into timeline steps and clamped into 0..nTimeSteps-1;
				// with a start 1000 after the game start and a step of 40, step0 is 25. The
				// episode's possession array is a copy of that timeline slice.
				ep.step0=Math.max(0,(int)(ep.t0.subtract(t0)/epTable.timeStep));
				ep.stepEnd=Math.min(nTimeSteps-1,(int)(ep.tEnd.subtract(t0)/epTable.timeStep));
				ep.statusPoss=new byte[ep.stepEnd-ep.step0+1];
				for (int j=ep.step0; j<=ep.stepEnd; j++) {
					ep.statusPoss[j-ep.step0]=epTable.statusPoss[j];
				}
			}
		}
		if (epTable.episodes.isEmpty()) {
			showMessage("No fragments of ball trajectory found for the given time intervals!",true);
			return;
		}
		// When some intervals were dropped, the user decides whether to go on with the rest.
		if (nExcluded>0) {
			if (!Dialogs.askYesOrNo(getFrame(),
					nExcluded+" time intervals have been excluded because no corresponding ball positions were found. "+
					"Continue with the remaining "+epTable.episodes.size()+" episodes?",
					"Excluded intervals"))
				return;
		}
		// mean ball position
		showMessage("Got ball positions for "+epTable.episodes.size()+" episodes. Extracting possession and status values ...",false);
		for (GameEpisode ep:epTable.episodes) {
			TrackFragment btf=ep.ballTrackFragment;
			// Turns the coordinate sums collected in the ball loop into the mean over the
			// fragment's points.
			btf.pMean.x/=btf.nPoints;
			btf.pMean.y/=btf.nPoints;
			btf.statusPoss=new byte[btf.nPoints];
			for (int i=0; i<btf.statusPoss.length; i++)
				btf.statusPoss[i]=0;
			bObj=btf.trajectory;
			ballTrack=bObj.getTrack();
			// Walks the fragment's own points again to record possession per point, using the same
			// out-of-play and possession rules as the timeline.
			for (int bp=btf.idx0; bp<=btf.idxEnd; bp++) {
				bspe=(SpatialEntity)ballTrack.elementAt(bp); //trajectory element
				DataRecord ballRec=(DataRecord)bspe.getThematicData(); //attribute values
				if (ballRec==null)
					continue;

				boolean out=false; //true if the ball is out of play
				if (valueBallOut!=null) {
					String val=ballRec.getAttrValueAsString(ballStatusColN);
					out=val!=null && val.equals(valueBallOut);
				}
				if (out)
					continue;
				String vPoss=ballRec.getAttrValueAsString(ballOwnerColN);
				if (vPoss!=null) {
					if (vPoss.equals(valueOwnerLeft))
						btf.statusPoss[bp-btf.idx0]=-1;
					else
					if (vPoss.equals(valueOwnerRight))
						btf.statusPoss[bp-btf.idx0]=1;
				}
				// Only points with a known possession side count as in play; they set the first
				// and last in-play positions and the in-play coordinate sums.
				if (btf.statusPoss[bp-btf.idx0]==0)
					continue;
				RealPoint ballPos=bspe.getCentre();
				if (ballPos==null)
					continue;
				if (btf.p0InPlay==null)
					btf.p0InPlay=ballPos;
				btf.pLastInPlay=ballPos;
				if (btf.pMeanInPlay==null)
					btf.pMeanInPlay=new RealPoint(ballPos.x,ballPos.y);
				else {
					btf.pMeanInPlay.x+=ballPos.x;
					btf.pMeanInPlay.y+=ballPos.y;
				}
				++btf.nPointsInPlay;
			}
			// Dividing only when there is more than one point is enough, because with one point
			// the sum already equals the mean; pMeanInPlay stays null when no point was in play.
			if (btf.nPointsInPlay>1) {
				btf.pMeanInPlay.x/=btf.nPointsInPlay;
				btf.pMeanInPlay.y/=btf.nPointsInPlay;
			}
		}
		//get player-wise position data
		showMessage("Extracted ball possession and status value for "+epTable.episodes.size()+
				" episodes. Obtaining data about the players ...",false);
		epTable.leftPlayers=new ArrayList<Player>(trajLeft.size()+5);
		epTable.rightPlayers=new ArrayList<Player>(trajRight.size()+5);
		//calculate the mean team positions
		epTable.leftTeamPos=new RealPoint[nTimeSteps];
		epTable.rightTeamPos=new RealPoint[nTimeSteps];
		// Row 0 counts the left team's contributing points per step and row 1 the right team's,
		// for averaging the team centres.
		int nPointsTeam[][]=new int[2][nTimeSteps];
		for (int i=0; i<nTimeSteps; i++) {
			epTable.leftTeamPos[i]=new RealPoint(0f,0f);
			epTable.rightTeamPos[i]=new RealPoint(0f,0f);
			nPointsTeam[1][i]=0; nPointsTeam[0][i]=0;
		}
		// As with the intervals, a filter that filters nothing is dropped.
		ObjectFilter pFilter=pTable.getObjectFilter();
		if (pFilter!=null && !pFilter.areObjectsFiltered())
			pFilter=null;
		// Unlike the side split above, all player objects are visited here, active or not, as long
		// as their row has a team value matching one of the labels.
		for (int i=0; i<pLayer.getObjectCount(); i++) {
			DMovingObject mObj=(DMovingObject)pLayer.getObject(i);
			String pId=mObj.getIdentifier();
			DataRecord rec=pTable.getDataRecord(pTable.indexOf(pId));
			if (rec==null)
				continue;
			String team=rec.getAttrValueAsString(teamCN);
			if (team==null)
				continue;
			boolean left=team.equals(leftTeamLabel),
					right=!left && team.equals(rightTeamLabel);
			if (!left && !right)
				continue;
			// Trajectories with the same identifier share one Player entry found by indexOfPlayer;
			// only a newly created entry gets its id, name, zeroed relative positions and playing
			// position.
			Player pl=null;
			boolean addedPlayer=false;
			if (left) {
				int idx=Player.indexOfPlayer(pId,epTable.leftPlayers);
				if (idx>=0)
					pl=epTable.leftPlayers.get(idx);
				else {
					pl=new Player();
					epTable.leftPlayers.add(pl);
					addedPlayer=true;
				}
			}
			else
				if (right) {
					int idx=Player.indexOfPlayer(pId,epTable.rightPlayers);
					if (idx>=0)
						pl=epTable.rightPlayers.get(idx);
					else {
						pl=new Player();
						epTable.rightPlayers.add(pl);
						addedPlayer=true;
					}
				}
			if (addedPlayer) {
				pl.playerId=pId;
				pl.playerName=mObj.getName();
				pl.relPosAttack=new RealPoint(0f,0f);
				pl.relPosDefence=new RealPoint(0f,0f);
				if (playPosCN>=0)
					pl.playingPosition=rec.getAttrValueAsString(playPosCN);
			}
			// While a filter is in effect, players it filters out are left out of the team centre;
			// otherwise players whose position is "TW" or "GK" are left out. They stay in the
			// player lists either way.
			boolean isOut=(pFilter!=null)?!pFilter.isActive(pId):
					pl.playingPosition!=null && (pl.playingPosition.equalsIgnoreCase("TW") ||
												 pl.playingPosition.equalsIgnoreCase("GK"));
			if (isOut) {
				System.out.println("Playing position "+pl.playingPosition+" (player "+pl.playerName+
						") is not used in calculating the team centre.");
				continue;
			}
			TimeMoment t1=mObj.getStartTime();
			// Same step indexing as for the ball, but this loop runs over all positions and only
			// checks the timeline bound when adding a point.
			int stepIdx0=(int)(t1.subtract(t0)/epTable.timeStep),
					stepIdx=stepIdx0-1;
			for (int j=0; j<mObj.getPositionCount(); j++) {
				++stepIdx;
				RealPoint pt=mObj.getPositionAsPoint(j);
				if (j>0) { //update the current step index if necessary
					TimeMoment t2=mObj.getPositionTime(j).getValidFrom();
					long tDiff=t2.subtract(t1);
					if (tDiff>epTable.timeStep) {
						stepIdx+=(int)(tDiff/epTable.timeStep)-1;
					}
					t1=t2;
				}
				if (pt==null) continue;
				if (stepIdx<nTimeSteps)
					if (left) {
						epTable.leftTeamPos[stepIdx].x+=pt.x;
						epTable.leftTeamPos[stepIdx].y+=pt.y;
						nPointsTeam[0][stepIdx]++;
					}
					else {
						epTable.rightTeamPos[stepIdx].x+=pt.x;
						epTable.rightTeamPos[stepIdx].y+=pt.y;
						nPointsTeam[1][stepIdx]++;
					}
			}
		}
		// Steps where no player of a side contributed keep the point (0,0).
		for (int i=0; i<nTimeSteps; i++) {
			if (nPointsTeam[0][i]>0) {
				epTable.leftTeamPos[i].x/=nPointsTeam[0][i];
				epTable.leftTeamPos[i].y/=nPointsTeam[0][i];
			}
			if (nPointsTeam[1][i]>0) {
				epTable.rightTeamPos[i].x/=nPointsTeam[1][i];
				epTable.rightTeamPos[i].y/=nPointsTeam[1][i];
			}
		}
		// Episode arrays hold the same RealPoint objects as the collection's timeline. The last
		// and first indices are clamped to the timeline.
		for (GameEpisode ep:epTable.episodes) {
			// np is the number of timeline steps in the episode, counting both ends.
			int i0=Math.max(0,(int)(ep.t0.subtract(t0)/epTable.timeStep)),
					iLast=Math.min((int)(ep.tEnd.subtract(t0)/epTable.timeStep),nTimeSteps-1),
					np=iLast-i0+1;
			ep.leftTeamPos=new RealPoint[np];
			ep.rightTeamPos=new RealPoint[np];
			for (int i=i0; i<=iLast; i++) {
				ep.leftTeamPos[i-i0]=epTable.leftTeamPos[i];
				ep.rightTeamPos[i-i0]=epTable.rightTeamPos[i];
			}
		}

		// Second pass over the players: accumulates each player's position relative to the team
		// centre in attack and defence and builds the per-episode player fragments.
		for (int i=0; i<pLayer.getObjectCount(); i++) {
			DMovingObject mObj=(DMovingObject)pLayer.getObject(i);
			String pId=mObj.getIdentifier();
			Player pl=null;
			// leftRight is -1 for left-team players and 1 for right-team players, matching the
			// signs in statusPoss; objects in neither list are skipped.
			byte leftRight=-1;
			int idx=Player.indexOfPlayer(pId,epTable.leftPlayers);
			if (idx>=0)
				pl=epTable.leftPlayers.get(idx);
			else {
				leftRight=1;
				idx=Player.indexOfPlayer(pId,epTable.rightPlayers);
				if (idx<0)
					continue;
				pl=epTable.rightPlayers.get(idx);
			}
			TimeMoment t1=mObj.getStartTime();
			int stepIdx0=(int)(t1.subtract(t0)/epTable.timeStep),
			    stepIdx=stepIdx0-1;
			// Holds the possession side for each position of this trajectory; positions past the
			// end of the timeline keep 0.
			byte statusPoss[]=new byte[mObj.getPositionCount()];
			for (int j=0; j<mObj.getPositionCount() && ++stepIdx<nTimeSteps; j++) {
				statusPoss[j]=0;
				RealPoint pt=mObj.getPositionAsPoint(j);
				if (j>0) { //update the current step index if necessary
					TimeMoment t2=mObj.getPositionTime(j).getValidFrom();
					long tDiff=t2.subtract(t1);
					if (tDiff>epTable.timeStep) {
						stepIdx+=(int)(tDiff/epTable.timeStep)-1;
					}
					t1=t2;
				}
				if (pt==null) continue;
				// A gap jump can push the index past the timeline; such positions keep status 0
				// and a diagnostic line is printed.
				if (stepIdx>=nTimeSteps) {
					long d=mObj.getEndTime().subtract(mObj.getStartTime());
					System.out.println("Player idx="+i+": time=["+
							mObj.getStartTime()+".."+mObj.getEndTime()+
							"], duration ="+d+" msec = "+(d/epTable.timeStep)+" time steps; "+
							"start time step = "+stepIdx0+", current point idx = "+j+
							", current time step idx = "+stepIdx);
				}
				else
					statusPoss[j]=epTable.statusPoss[stepIdx];
				// Only positions with a known possession side are used; offsets from the team
				// centre are mirrored per side so that both teams share orientation. A left player
				// at x=30 with centre x=20 and a right player at x=30 with centre x=40 both get
				// backFrontPos 10.
				if (statusPoss[j]!=0) {
					RealPoint teamP=(leftRight<0)?epTable.leftTeamPos[stepIdx]:epTable.rightTeamPos[stepIdx];
					
					float backFrontPos=(leftRight<0)?pt.x-teamP.x:teamP.x-pt.x,
							leftRightPos=(leftRight<0)?teamP.y-pt.y:pt.y-teamP.y;
					// Equal signs mean the player's own team has the ball, which counts as attack;
					// the lateral offset is stored in x and the back-front offset in y.
					if (leftRight==epTable.statusPoss[stepIdx]) {
						pl.relPosAttack.x+=leftRightPos; pl.relPosAttack.y+=backFrontPos;
						pl.nPosAttack++;
					}
					else {
						pl.relPosDefence.x+=leftRightPos; pl.relPosDefence.y+=backFrontPos;
						pl.nPosDefence++;
					}
				}
			}
			for (GameEpisode ep:epTable.episodes) {
				// Only episodes that overlap the trajectory's time range get a fragment for this
				// player.
				if (ep.t0.compareTo(mObj.getEndTime())>0 || ep.tEnd.compareTo(mObj.getStartTime())<0)
					continue;
				int i0=mObj.getPosIndexAroundTime(ep.t0), iLast=mObj.getPosIndexAroundTime(ep.tEnd);
				// Missing or out-of-range position indices are clamped to the first and last
				// positions of the trajectory.
				if (i0<0)
					i0=0;
				if (iLast<0 || iLast>=mObj.getPositionCount())
					iLast=mObj.getPositionCount()-1;
				TrackFragment trf=new TrackFragment();
				trf.trajectory=mObj;
				trf.idx0=i0;
				trf.idxEnd=iLast;
				trf.nPoints=iLast-i0+1;
				trf.statusPoss=new byte[trf.nPoints];
				trf.pMean=new RealPoint(0f,0f);
				trf.pMeanInPlay=new RealPoint(0f,0f);
				// nPoints counts every index in the range, including positions with no point, and
				// pMean is divided by it. pMeanInPlay stays (0,0) when no point was in play,
				// whereas for the ball fragment it stays null.
				for (int j=i0; j<=iLast; j++) {
					trf.statusPoss[j-i0]=statusPoss[j];
					RealPoint pt=mObj.getPositionAsPoint(j);
					if (pt==null)
						continue;
					trf.pMean.x+=pt.x;
					trf.pMean.y+=pt.y;
					if (statusPoss[j]!=0) {
						if (trf.p0InPlay==null)
							trf.p0InPlay=pt;
						trf.pLastInPlay=pt;
						trf.pMeanInPlay.x+=pt.x;
						trf.pMeanInPlay.y+=pt.y;
						trf.nPointsInPlay++;
					}
				}
				trf.pMean.x/=trf.nPoints;
				trf.pMean.y/=trf.nPoints;
				if (trf.nPointsInPlay>0) {
					trf.pMeanInPlay.x/=trf.nPointsInPlay;
					trf.pMeanInPlay.y/=trf.nPointsInPlay;
				}
				// The fragment list is created on first use, sized for all player objects of the
				// layer.
				if (ep.playersTrackFragments==null)
					ep.playersTrackFragments=new ArrayList<TrackFragment>(pLayer.getObjectCount());
				ep.playersTrackFragments.add(trf);
			}
		}
		// Finishes the attack and defence averages for both sides before determineZones and
		// determineGoalkeeper are called on them.
		for (int i=0; i<2; i++) {
			ArrayList<Player> players=(i==0)?epTable.leftPlayers:epTable.rightPlayers;
			for (Player pl:players) {
				if (pl.nPosAttack>0) {
					pl.relPosAttack.x/=pl.nPosAttack;
					pl.relPosAttack.y/=pl.nPosAttack;
				}
				if (pl.nPosDefence>0) {
					pl.relPosDefence.x/=pl.nPosDefence;
					pl.relPosDefence.y/=pl.nPosDefence;
				}
				pl.determineZones();
			}
			Player.determineGoalkeeper(players);
		}
		//add the obtained data to the pTable of player movements
		if (pTable.findAttrByName("Team space zone in attack")<0 &&
			pTable.findAttrByName("Team space zone in defence")<0) {
			// aIdx0 is the first new column, and the six columns follow in a fixed order that the
			// writes below rely on: attack X, attack Y, attack zone, then the same three for
			// defence.
			int aIdx0=pTable.getAttrCount();
			String aName="Mean team space X in attack";
			pTable.addAttribute(pTable.makeUniqueAttrName(aName),
					pTable.makeUniqueAttrIdForName(aName),AttributeTypes.real);
			aName="Mean team space Y in attack";
			pTable.addAttribute(pTable.makeUniqueAttrName(aName),
					pTable.makeUniqueAttrIdForName(aName),AttributeTypes.real);
			aName="Team space zone in attack";
			pTable.addAttribute(pTable.makeUniqueAttrName(aName),
					pTable.makeUniqueAttrIdForName(aName),AttributeTypes.character);
			aName="Mean team space X in defence";
			pTable.addAttribute(pTable.makeUniqueAttrName(aName),
					pTable.makeUniqueAttrIdForName(aName),AttributeTypes.real);
			aName="Mean team space Y in defence";
			pTable.addAttribute(pTable.makeUniqueAttrName(aName),
					pTable.makeUniqueAttrIdForName(aName),AttributeTypes.real);
			aName="Team space zone in defence";
			pTable.addAttribute(pTable.makeUniqueAttrName(aName),
					pTable.makeUniqueAttrIdForName(aName),AttributeTypes.character);
			for (int i=0; i<2; i++) {
				ArrayList<Player> players=(i==0)?epTable.leftPlayers:epTable.rightPlayers;
				for (Player pl: players) {
					// Players with a negative attack or defence zone index get no values, and
					// neither do players whose id is not a table row.
					if (pl.zoneAttack<0 || pl.zoneDefence<0)
						continue;
					int pIdx=pTable.indexOf(pl.playerId);
					if (pIdx<0) continue;
					DataRecord rec=pTable.getDataRecord(pIdx);
					rec.setNumericAttrValue(pl.relPosAttack.x,String.format("%.2f",pl.relPosAttack.x),aIdx0);
					rec.setNumericAttrValue(pl.relPosAttack.y,String.format("%.2f",pl.relPosAttack.y),aIdx0+1);
					rec.setAttrValue(pl.nameZoneAttack,aIdx0+2);
					rec.setNumericAttrValue(pl.relPosDefence.x,String.format("%.2f",pl.relPosDefence.x),aIdx0+3);
					rec.setNumericAttrValue(pl.relPosDefence.y,String.format("%.2f",pl.relPosDefence.y),aIdx0+4);
					rec.setAttrValue(pl.nameZoneDefence,aIdx0+5);
				}
			}
			// Listeners are told which attribute identifiers were added, so that displays of the
			// players' table can pick up the new columns.
			Vector<String> av=new Vector<String>(pTable.getAttrCount()-aIdx0);
			for (int i=aIdx0; i<pTable.getAttrCount(); i++)
				av.add(pTable.getAttributeId(i));
			pTable.notifyPropertyChange("new_attributes", null, av);
		}
		showMessage(epTable.leftPlayers.size()+" players in the left team and "+
				epTable.rightPlayers.size()+" on the right",false);

		//the pass events
		if (tblPasses!=null) {
			// Sender and receiver candidates are character or integer columns; these choices have
			// no placeholder, so choice index i maps directly to column aIdxs[i].
			aIdxs=new IntArray(20,10);
			for (int i=0; i<tblPasses.getAttrCount(); i++) {
				Attribute at=tblPasses.getAttribute(i);
				if (at.getType()==AttributeTypes.character || at.getType()==AttributeTypes.integer)
					aIdxs.addElement(i);
			}
			if (aIdxs.size()<2) {
				showMessage("No attributes that could specify pass sender and receiver in table \""
						+tblPasses.getName()+"\"!",true);
				return;
			}
			Choice chSender=new Choice(), chReceiver=new Choice();
			int idx1=-1, idx2=-1;
			// A name with "id" and "1" is proposed as sender, otherwise one with "id" and "2" as
			// receiver; only the first match of each is kept.
			for (int i=0; i<aIdxs.size(); i++) {
				String name=tblPasses.getAttributeName(aIdxs.elementAt(i));
				chSender.add(name);
				chReceiver.add(name);
				if (idx1<0 || idx2<0) {
					name=name.toLowerCase();
					if (name.contains("id"))
						if (idx1<0 && name.contains("1"))
							idx1=i;
						else
							if (idx2<0 && name.contains("2"))
								idx2=i;
				}
			}
			if (idx1>=0)
				chSender.select(idx1);
			if (idx2>=0)
				chReceiver.select(idx2);
			mainP=new Panel(new ColumnLayout());
			mainP.add(new Label("Table with passes:",Label.CENTER));
			mainP.add(new Label(tblPasses.getName(),Label.CENTER));
			mainP.add(new Line(false));
			mainP.add(new Label("Specify table columns with data about the passes"));
			mainP.add(new Label("Identifier of pass sender:"));
			mainP.add(chSender);
			mainP.add(new Label("Identifier of pass receiver:"));
			mainP.add(chReceiver);
			dia=new OKDialog(getFrame(),"Getting passes data",true);
			dia.addContent(mainP);
			dia.show();
			// Cancelling this dialog skips the passes but not the rest of the run.
			if (!dia.wasCancelled()) {
				int senderCN=aIdxs.elementAt(chSender.getSelectedIndex()),
					receiverCN=aIdxs.elementAt(chReceiver.getSelectedIndex());
				ArrayList<Pass> passes=new ArrayList<Pass>(tblPasses.getDataItemCount());
				ObjectFilter filter=tblPasses.getObjectFilter();
				if (filter!=null && !filter.areObjectsFiltered())
					filter=null;
				// A pass is kept only if its row is active, has a time, and its sender is a known
				// player; a receiver is optional, but when given it must also be a known player.
				for (int i=0; i<tblPasses.getDataItemCount(); i++) {
					DataRecord rec=tblPasses.getDataRecord(i);
					if (filter!=null && !filter.isActive(rec.getId()))
						continue;
					TimeReference ptr=rec.getTimeReference();
					if (ptr==null) continue;
					String senderId=rec.getAttrValueAsString(senderCN);
					if (senderId==null) continue;
					int sLeftIdx=Player.indexOfPlayer(senderId,epTable.leftPlayers),
							sRightIdx=(sLeftIdx>=0)?-1:
								Player.indexOfPlayer(senderId,epTable.rightPlayers);
					if (sLeftIdx<0 && sRightIdx<0) continue;
					String receiverId=rec.getAttrValueAsString(receiverCN);
					int rLeftIdx=-1, rRightIdx=-1;
					if (receiverId!=null) {
						rLeftIdx=Player.indexOfPlayer(receiverId,epTable.leftPlayers);
						if (rLeftIdx<0)
							rRightIdx=Player.indexOfPlayer(receiverId,epTable.rightPlayers);
						if (rLeftIdx<0 && rRightIdx<0) continue;
					}
					//otherwise, we have found a complete pass
					Pass pass=new Pass();
					passes.add(pass);
					pass.eventId=rec.getId();
					pass.t0=ptr.getValidFrom();
					pass.tEnd=ptr.getValidUntil();
					pass.senderId=senderId;
					// Teams use the same signs as statusPoss, -1 for left and 1 for right; a pass
					// is first counted as ok when sender and receiver belong to the same team.
					pass.senderTeam=(sLeftIdx>=0)?(byte)-1:(byte)1;
					pass.receiverId=receiverId;
					if (receiverId!=null)
						pass.receiverTeam=(rLeftIdx>=0)?(byte)-1:(byte)1;
					pass.ok=pass.senderTeam==pass.receiverTeam;
					// The pass bounds are turned into timeline steps; the start is clamped at 0
					// and the end at the last step.
					int i0=(int)(pass.t0.subtract(t0)/epTable.timeStep),
						iEnd=(int)(pass.tEnd.subtract(t0)/epTable.timeStep);
					if (i0<0)
						i0=0;
					if (iEnd>=nTimeSteps)
						iEnd=nTimeSteps-1;
					pass.statusPos0=epTable.statusPoss[i0];
					pass.statusPosEnd=epTable.statusPoss[iEnd];
					// A pass also needs a known possession at its end step that matches the
					// possession at its start step to stay ok.
					pass.ok=pass.ok && pass.statusPosEnd!=0 && pass.statusPosEnd==pass.statusPos0;
					pass.p0=epTable.ballPos[i0];
					pass.pEnd=epTable.ballPos[iEnd];
					if (pass.p0!=null && pass.pEnd!=null) {
						float dx=pass.pEnd.x-pass.p0.x, dy=pass.pEnd.y-pass.p0.y;
						// Advancement is the gain along x towards the opponent side, so for a
						// right-team sender the sign is flipped: a left sender with dx=15 advances
						// 15, and a right sender with dx=15 advances -15.
						pass.advancement=(pass.senderTeam<0)?dx:-dx;
						pass.distance=(float)Math.sqrt(dx*dx+dy*dy);
						// A left sender with dx=15 and dy=3 has |dx|>=|dy|, so the pass counts as
						// forward; pass.direction is set only inside this block, so passes missing
						// a start or end ball position keep the value Pass gives it.
						pass.angle=(int)Math.round(GeoComp.getAngleYAxis(dx, dy));
						// Moves of at most 1 in both axes get no direction. The lateral sign is mirrored
						// per team as in the player positions.
						if (Math.abs(dx)>1f || Math.abs(dy)>1f)
							if (Math.abs(dx)>=Math.abs(dy)) //left-right direction
								pass.direction=(pass.senderTeam<0)?
										(dx>0f)?Pass.forward:Pass.backward:(dx<0f)?Pass.forward:Pass.backward;
							else //up-down direction
								pass.direction=(pass.senderTeam<0)?
										(dy>0f)?Pass.left:Pass.right:(dy>0f)?Pass.right:Pass.left;
					}
				}
				showMessage("Extracted data for "+passes.size()+" passes!",false);
				System.out.println("Extracted data for "+passes.size()+" passes!");
				int n=0;
				// Each pass is attached to every episode whose bounds it intersects, so n can be
				// larger than the number of passes; the pass list itself is kept only through the
				// episodes.
				if (!passes.isEmpty()) {
					for (GameEpisode ep:epTable.episodes){
						for (Pass pass:passes)
							if (TimeReference.doIntersect(ep.t0,ep.tEnd,pass.t0,pass.tEnd)) {
								if (ep.passes==null)
									ep.passes=new ArrayList<Pass>(20);
								ep.passes.add(pass);
								++n;
							}
					}
				}
				showMessage(n+" passes assigned to episodes",false);
				System.out.println(n+" passes assigned to episodes");
			}
		}

		//the shot events
		if (tblShots!=null) {
			// Columns found in the shots table by position: 0 shooter, 1 result, 2 assist, 3
			// penalty, 4 free kick, 5 distance, 6 angle, 7 speed; a negative entry means the
			// column is absent, and shooter and result are required.
			int cNs[]=Shot.getShotInfoColumnNumbers(tblShots);
			if (cNs!=null && cNs[0]>=0 && cNs[1]>=0) { //shooter and result
				epTable.shots=new ArrayList<Shot>(50);
				ObjectFilter filter=tblShots.getObjectFilter();
				if (filter!=null && !filter.areObjectsFiltered())
					filter=null;
				// A shot is kept only if its row is active, has a time, and its shooter is a known
				// player; its ball position is read at the timeline step of its start, clamped
				// into the timeline.
				for (int i=0; i<tblShots.getDataItemCount(); i++) {
					DataRecord rec=tblShots.getDataRecord(i);
					if (filter!=null && !filter.isActive(rec.getId()))
						continue;
					TimeReference etr=rec.getTimeReference();
					if (etr==null) continue;
					String shooterId=rec.getAttrValueAsString(cNs[0]);
					if (shooterId==null) continue;
					int sLeftIdx=Player.indexOfPlayer(shooterId,epTable.leftPlayers),
							sRightIdx=(sLeftIdx>=0)?-1:
								Player.indexOfPlayer(shooterId,epTable.rightPlayers);
					if (sLeftIdx<0 && sRightIdx<0) continue;
					Shot shot=new Shot();
					epTable.shots.add(shot);
					shot.eventId=rec.getId();
					shot.t0=etr.getValidFrom();
					int i0=(int)(shot.t0.subtract(t0)/epTable.timeStep);
					if (i0<0)
						i0=0;
					if (i0>=nTimeSteps)
						i0=nTimeSteps-1;
					shot.p0=epTable.ballPos[i0];
					shot.shooterId=shooterId;
					// The shooter's team uses the same signs as passes and possession, -1 for left
					// and 1 for right.
					shot.shooterTeam=(sLeftIdx>=0)?(byte)-1:(byte)1;
					String outcome=rec.getAttrValueAsString(cNs[1]);
					if (outcome!=null) {
						outcome=outcome.toLowerCase();
						// The order of the tests matters. Because && binds tighter than ||, "on
						// target" counts as a success, while "off target" falls through to off_target. A
						// null outcome leaves result unset.
						if (outcome.contains("success") ||
								outcome.contains("target") && outcome.contains("on")) {
							shot.result=Shot.on_target; shot.ok=true;
						}
						else
						if (outcome.contains("block"))
							shot.result=Shot.blocked;
						else
						if (outcome.contains("save"))
							shot.result=Shot.saved;
						else
						if (outcome.contains("own"))
							shot.result=Shot.own_goal;
						else
							shot.result=Shot.off_target;
					}
					if (cNs[2]>=0)
						shot.assistId=rec.getAttrValueAsString(cNs[2]);
					if (cNs[3]>=0) {
						String value=rec.getAttrValueAsString(cNs[3]);
						if (value!=null) {
							value=value.toLowerCase();
							// Penalty and free-kick flags are true only for the texts "true" or
							// "yes", compared case-insensitively.
							shot.penalty=value.equals("true") || value.equals("yes");
						}
					}
					if (cNs[4]>=0) {
						String value=rec.getAttrValueAsString(cNs[4]);
						if (value!=null) {
							value=value.toLowerCase();
							shot.freekick=value.equals("true") || value.equals("yes");
						}
					}
					// A value that is missing or not a number leaves the field at its initial
					// value.
					if (cNs[5]>=0)
						try {
							shot.distance=Float.parseFloat(rec.getAttrValueAsString(cNs[5]));
						} catch (Exception ex) {}
					if (cNs[6]>=0)
						try {
							shot.angle=Float.parseFloat(rec.getAttrValueAsString(cNs[6]));
						} catch (Exception ex) {}
					if (cNs[7]>=0)
						try {
							shot.speed=Float.parseFloat(rec.getAttrValueAsString(cNs[7]));
						} catch (Exception ex) {}
				}
				showMessage("Extracted data for "+epTable.shots.size()+" shots!",false);
				System.out.println("Extracted data for "+epTable.shots.size()+" shots!");
				int n=0;
				// A shot goes to every episode whose closed bounds contain its start time, so n
				// can be larger than the number of shots.
				if (!epTable.shots.isEmpty()) {
					for (GameEpisode ep : epTable.episodes) {
						for (Shot shot : epTable.shots)
							if (shot.t0.compareTo(ep.t0) >= 0 && shot.t0.compareTo(ep.tEnd) <= 0) {
								if (ep.shots == null)
									ep.shots = new ArrayList<Shot>(5);
								ep.shots.add(shot);
								++n;
							}
					}
				}
				showMessage(n+" shots assigned to episodes",false);
				System.out.println(n+" shots assigned to episodes");
			}
		}

		//ask which attributes from tblIntervals should be copied to epTable
		AttributeChooser attrChooser=new AttributeChooser();
		attrChooser.setSupervisor(core.getSupervisor());
		attrChooser.setDataKeeper(core.getDataKeeper());
		// The user picks top-level attributes of the intervals table to copy; souColNs will list
		// the source column for each copied column, in the order the columns are added from aIdx0
		// on.
		Vector selTopAttr=attrChooser.selectTopLevelAttributes(tblIntervals,
				"Select attributes to be copied to the destination table:",
				core.getUI());
		int aIdx0=epTable.getAttrCount();
		IntArray souColNs=null;
		if (selTopAttr!=null && !selTopAttr.isEmpty()) {
			souColNs=new IntArray(tblIntervals.getAttrCount(),1);
			Vector params=tblIntervals.getParameters();
			// An empty parameter list is treated as none, so every selected attribute is copied as
			// a plain column.
			if (params!=null && params.size()<1)
				params=null;
			Parameter params2[]=(params==null)?null:new Parameter[params.size()];
			if (params2!=null)
				for (int i=0; i<params2.length; i++)
					params2[i]=null;
			for (int i=0; i<selTopAttr.size(); i++) {
				Attribute at=(Attribute)selTopAttr.elementAt(i);
				// A parameter-dependent attribute is copied as a parent whose children become the
				// columns; each parameter it depends on is copied once into the episode table
				// under a unique name.
				if (params!=null && at.hasChildren()) {
					for (int j = 0; j<params.size(); j++) {
						Parameter par = (Parameter) params.elementAt(j);
						if (at.dependsOnParameter(par) && params2[j] == null) {
							//need to add a copy of this parameter
							params2[j]=new Parameter();
							params2[j].setName(epTable.makeUniqueParName(par.getName()));
							for (int k = 0; k < par.getValueCount(); k++) {
								params2[j].addValue(par.getValue(k));
							}
							params2[j].setTemporal(par.isTemporal());
							epTable.addParameter(params2[j]);
						}
					}
					Attribute at2=at.makeCopy();
					at2.setIdentifier(epTable.makeUniqueAttrId(at2.getIdentifier()));
					at2.setName(epTable.makeUniqueAttrName(at2.getName()));
					for (int j = 0; j<at.getChildrenCount(); j++) {
						Attribute ch = at.getChild(j);
						Attribute ch2=ch.makeCopy(true);
						ch2.setIdentifier(epTable.makeUniqueAttrId(ch2.getIdentifier()));
						ch2.setName(epTable.makeUniqueAttrName(ch2.getName()));
						at2.addChild(ch2);
						// When a parameter copy had to be renamed, each child copy's
						// parameter-value pair is switched to the new name so the child refers to
						// the copied parameter.
						for (int k=0; k<ch2.getParameterCount(); k++) {
							String parName=ch2.getParamName(k);
							int pIdx=-1;
							for (int n=0; n<params.size() && pIdx<0; n++)
								if (parName.equalsIgnoreCase(((Parameter)params.elementAt(n)).getName()))
									pIdx=n;
							if (pIdx>=0 && !parName.equals(params2[pIdx].getName())) {
								Object pair[]=ch2.getParamValPair(k);
								pair[0]=params2[pIdx].getName();
							}
						}
						souColNs.addElement(tblIntervals.getAttrIndex(ch));
						epTable.addAttribute(ch2);
					}
				}
				else {
					souColNs.addElement(tblIntervals.getAttrIndex(at));
					Attribute at2=at.makeCopy();
					at2.setIdentifier(epTable.makeUniqueAttrId(at2.getIdentifier()));
					at2.setName(epTable.makeUniqueAttrName(at2.getName()));
					epTable.addAttribute(at2);
				}
			}
			// With nothing collected, the copying step below is skipped.
			if (souColNs.isEmpty())
				souColNs=null;
		}
		// Each group of computed columns records its start index, and every write below is an
		// offset from these: time at eIdx0, ball at bIdx0 (13 columns), team movement at tIdx0
		// (4), pass totals at pIdx0 (2), left passes at pLeftIdx0 (7), right passes at pRightIdx0
		// (7) and shots at sIdx0 (2). A column inserted in between must be matched by shifting
		// those offsets.
		int eIdx0=epTable.getAttrCount();
		epTable.addAttribute("Start time", "t0", AttributeTypes.time);
		epTable.addAttribute("End time", "tEnd", AttributeTypes.time);
		epTable.addAttribute("Duration (msec)", "duration", AttributeTypes.integer);
		int bIdx0=epTable.getAttrCount();
		epTable.addAttribute("N ball positions", "n_ball_pos", AttributeTypes.integer);
		epTable.addAttribute("N positions in play", "n_pos_in_play", AttributeTypes.integer);
		epTable.addAttribute("N positions of left team's possession", "n_pos_left", AttributeTypes.integer);
		epTable.addAttribute("N positions of right team's possession", "n_pos_right", AttributeTypes.integer);
		epTable.addAttribute("Mean ball X", "ball_x", AttributeTypes.real);
		epTable.addAttribute("Mean ball Y", "ball_y", AttributeTypes.real);
		epTable.addAttribute("Mean in-play ball X", "in_play_ball_x", AttributeTypes.real);
		epTable.addAttribute("Mean in-play ball Y", "in_play_ball_y", AttributeTypes.real);
		epTable.addAttribute("Ball X change", "ball_x_change", AttributeTypes.real);
		epTable.addAttribute("Ball Y change", "ball_y_change", AttributeTypes.real);
		epTable.addAttribute("Ball X range", "ball_x_range", AttributeTypes.real);
		epTable.addAttribute("Ball Y range", "ball_y_range", AttributeTypes.real);
		epTable.addAttribute("Ball track length", "ball_track_length", AttributeTypes.real);
		int tIdx0=epTable.getAttrCount();
		epTable.addAttribute("Left team's X change", "left_x_change", AttributeTypes.real);
		epTable.addAttribute("Left team's Y change", "left_y_change", AttributeTypes.real);
		epTable.addAttribute("Right team's X change", "right_x_change", AttributeTypes.real);
		epTable.addAttribute("Right team's Y change", "right_y_change", AttributeTypes.real);
		
		int pIdx0=epTable.getAttrCount();
		epTable.addAttribute("N passes", "n_passes", AttributeTypes.integer);
		epTable.addAttribute("N passes with advancement of 10+ m", "n_passes_advance_10m", AttributeTypes.integer);
		int pLeftIdx0=epTable.getAttrCount();
		epTable.addAttribute("N passes of left team", "n_passes_left", AttributeTypes.integer);
		epTable.addAttribute("N successful passes of left team", "n_passes_ok_left", AttributeTypes.integer);
		epTable.addAttribute("N forward passes of left team", "n_passes_forward_left", AttributeTypes.integer);
		epTable.addAttribute("N backward passes of left team", "n_passes_backward_left", AttributeTypes.integer);
		epTable.addAttribute("N side passes of left team", "n_side_passes_left", AttributeTypes.integer);
		epTable.addAttribute("Max pass distance of left team", "max_pass_distance_left", AttributeTypes.real);
		epTable.addAttribute("Max pass advancement of left team", "max_pass_advance_left", AttributeTypes.real);
		int pRightIdx0=epTable.getAttrCount();
		epTable.addAttribute("N passes of right team", "n_passes_right", AttributeTypes.integer);
		epTable.addAttribute("N successful passes of right team", "n_passes_ok_right", AttributeTypes.integer);
		epTable.addAttribute("N forward passes of right team", "n_passes_forward_right", AttributeTypes.integer);
		epTable.addAttribute("N backward passes of right team", "n_passes_backward_right", AttributeTypes.integer);
		epTable.addAttribute("N side passes of right team", "n_side_passes_right", AttributeTypes.integer);
		epTable.addAttribute("Max pass distance of right team", "max_pass_distance_right", AttributeTypes.real);
		epTable.addAttribute("Max pass advancement of right team", "max_pass_advance_right", AttributeTypes.real);
		int sIdx0=epTable.getAttrCount();
		epTable.addAttribute("N shots", "n_shots", AttributeTypes.integer);
		epTable.addAttribute("N successful shots", "n_shots_ok", AttributeTypes.integer);

		for (int ie=0; ie<epTable.episodes.size(); ie++) {
			GameEpisode ep=epTable.episodes.get(ie);
			// Episodes without an id get one made from the running record count, e.g. "e013" when
			// 12 records were added already.
			if (ep.eID==null)
				ep.eID=String.format("e%03d",epTable.getDataItemCount()+1);
			DataRecord rec=new DataRecord(ep.eID);
			rec.setTimeReference(new TimeReference(ep.t0,ep.tEnd));
			epTable.addDataRecord(rec);

			// Copied values keep their type: numeric columns are written with number and text, and
			// others with the raw value.
			if (souColNs!=null && ep.eID!=null) {
				DataRecord rec1=tblIntervals.getDataRecord(tblIntervals.indexOf(ep.eID));
				for (int j = 0; j<souColNs.size(); j++) {
					int colN=souColNs.elementAt(j);
					if (tblIntervals.isAttributeNumeric(colN))
						rec.setNumericAttrValue(rec1.getNumericAttrValue(colN),
								rec1.getAttrValueAsString(colN),
								j+aIdx0);
					else
						rec.setAttrValue(rec1.getAttrValue(colN),j+aIdx0);
				}
			}

			rec.setAttrValue(ep.t0,eIdx0);
			rec.setAttrValue(ep.tEnd,eIdx0+1);
			long duration=rec.getTimeReference().getDuration();
			rec.setNumericAttrValue(duration,Long.toString(duration),eIdx0+2);

			//ball position: descriptors, side possession, distribution across in-play time
			rec.setNumericAttrValue(ep.ballTrackFragment.nPoints,Integer.toString(ep.ballTrackFragment.nPoints),bIdx0);
			rec.setNumericAttrValue(ep.ballTrackFragment.nPointsInPlay,Integer.toString(ep.ballTrackFragment.nPointsInPlay),bIdx0+1);
			// Counts timeline steps, not ball points, of each side's possession within the
			// episode.
			int nLeft=0, nRight=0;
			for (int i=0; i<ep.statusPoss.length; i++)
				if (ep.statusPoss[i]<0) ++nLeft;
				else
				if (ep.statusPoss[i]>0) ++nRight;
			rec.setNumericAttrValue(nLeft,Integer.toString(nLeft),bIdx0+2);
			rec.setNumericAttrValue(nRight,Integer.toString(nRight),bIdx0+3);

			RealPoint pos=ep.ballTrackFragment.pMean;
			// pMean always exists for a kept episode, but pMeanInPlay can be null, which leaves
			// the in-play columns empty.
			if (pos!=null) {
				rec.setNumericAttrValue(pos.x,String.format("%.2f",pos.x),bIdx0+4);
				rec.setNumericAttrValue(pos.y,String.format("%.2f",pos.y),bIdx0+5);
			}
			pos=ep.ballTrackFragment.pMeanInPlay;
			if (pos!=null) {
				rec.setNumericAttrValue(pos.x,String.format("%.2f",pos.x),bIdx0+6);
				rec.setNumericAttrValue(pos.y,String.format("%.2f",pos.y),bIdx0+7);
			}

			DMovingObject btr=ep.ballTrackFragment.trajectory;
			RealPoint bp0=btr.getPositionAsPoint(ep.ballTrackFragment.idx0),
					  bpLast=btr.getPositionAsPoint(ep.ballTrackFragment.idxEnd);
			// The ball change is the difference between the fragment's last and first positions;
			// the ranges start from these two points and are widened by every point in between.
			float dx=bpLast.x-bp0.x, dy=bpLast.y-bp0.y;
			rec.setNumericAttrValue(dx,String.format("%.2f",dx),bIdx0+8);
			rec.setNumericAttrValue(dy,String.format("%.2f",dy),bIdx0+9);
			float minX=Math.min(bp0.x,bpLast.x), maxX=Math.max(bp0.x,bpLast.x),
					minY=Math.min(bp0.y,bpLast.y), maxY=Math.max(bp0.y,bpLast.y);
			double length=0;
			// Sums the distances between consecutive points from the first point through the inner
			// points, then adds the last segment to the end point.
			for (int j=ep.ballTrackFragment.idx0+1; j<ep.ballTrackFragment.idxEnd; j++) {
				RealPoint bp=btr.getPositionAsPoint(j);
				// The else is enough because minX<=maxX always holds, so a coordinate cannot be
				// below the minimum and above the maximum at once; with end x values 10 and 30 and
				// inner points 5 and 40, the X range is 35.
				if (bp.x<minX)
					minX=bp.x;
				else
				if (bp.x>maxX)
					maxX=bp.x;
				if (bp.y<minY)
					minY=bp.y;
				else
				if (bp.y>maxY)
					maxY=bp.y;
				length+=GeoComp.distance(bp0.x,bp0.y,bp.x,bp.y,false);
				bp0=bp;
			}
			length+=GeoComp.distance(bp0.x,bp0.y,bpLast.x,bpLast.y,false);
			dx=maxX-minX; dy=maxY-minY;
			rec.setNumericAttrValue(dx,String.format("%.2f",dx),bIdx0+10);
			rec.setNumericAttrValue(dy,String.format("%.2f",dy),bIdx0+11);
			rec.setNumericAttrValue(length,String.format("%.2f",length),bIdx0+12);

			// Team movement is the difference between the centres at the episode's last and first
			// steps, and a step without players counts as (0,0).
			dx=ep.leftTeamPos[ep.leftTeamPos.length-1].x-ep.leftTeamPos[0].x;
			dy=ep.leftTeamPos[ep.leftTeamPos.length-1].y-ep.leftTeamPos[0].y;
			rec.setNumericAttrValue(dx,String.format("%.2f",dx),tIdx0);
			rec.setNumericAttrValue(dy,String.format("%.2f",dy),tIdx0+1);
			dx=ep.rightTeamPos[ep.rightTeamPos.length-1].x-ep.rightTeamPos[0].x;
			dy=ep.rightTeamPos[ep.rightTeamPos.length-1].y-ep.rightTeamPos[0].y;
			rec.setNumericAttrValue(dx,String.format("%.2f",dx),tIdx0+2);
			rec.setNumericAttrValue(dy,String.format("%.2f",dy),tIdx0+3);

			// All pass and shot columns start at 0 (real ones as "0.00") so that episodes without
			// events get zeros, not missing values.
			for (int ai=pIdx0; ai<epTable.getAttrCount(); ai++) // initialise with 0 values
				rec.setNumericAttrValue(0.0,
						(epTable.getAttributeType(ai)== AttributeTypes.real)?"0.00":"0",ai);
			if (ep.passes!=null && !ep.passes.isEmpty()) {
				rec.setNumericAttrValue(ep.passes.size(),Integer.toString(ep.passes.size()),pIdx0);
				int npLeft=0, npRight=0, npLeftOk=0, npRightOk=0,
					npLeftF=0, npLeftB=0, npLeftS=0, npRightF=0, npRightB=0, npRightS=0;
				double maxDLeft=0, maxDRight=0;
				// The advancement maxima start as NaN so that the first pass sets them even when
				// its advancement is negative, while distances, which are never negative, start
				// from 0.
				float maxAdvLeft=Float.NaN, maxAdvRight=Float.NaN;
				int nAdv10=0;
				for (Pass pass:ep.passes) {
					if (pass.advancement>=10)
						++nAdv10;
					if (pass.senderTeam<0) {
						++npLeft;
						if (pass.ok)
							++npLeftOk;
						if (pass.direction==Pass.forward)
							++npLeftF;
						else
						if (pass.direction==Pass.backward)
							++npLeftB;
						else
						if (pass.direction!=Pass.local)
							++npLeftS;
						if (pass.distance>maxDLeft)
							maxDLeft=pass.distance;
						if (Float.isNaN(maxAdvLeft) || pass.advancement>maxAdvLeft)
							maxAdvLeft=pass.advancement;
					}
					else {
						++npRight;
						if (pass.ok)
							++npRightOk;
						if (pass.direction==Pass.forward)
							++npRightF;
						else
						if (pass.direction==Pass.backward)
							++npRightB;
						else
						if (pass.direction!=Pass.local)
							++npRightS;
						if (pass.distance>maxDRight)
							maxDRight=pass.distance;
						if (Float.isNaN(maxAdvRight) || pass.advancement>maxAdvRight)
							maxAdvRight=pass.advancement;
					}
				}
				// The 10+ advancement count is written only when positive; otherwise the initial
				// zero stays.
				if (nAdv10>0)
					rec.setNumericAttrValue(nAdv10,Integer.toString(nAdv10),pIdx0+1);
				if (npLeft>0) {
					rec.setNumericAttrValue(npLeft,Integer.toString(npLeft),pLeftIdx0);
					rec.setNumericAttrValue(npLeftOk,Integer.toString(npLeftOk),pLeftIdx0+1);
					rec.setNumericAttrValue(npLeftF,Integer.toString(npLeftF),pLeftIdx0+2);
					rec.setNumericAttrValue(npLeftB,Integer.toString(npLeftB),pLeftIdx0+3);
					rec.setNumericAttrValue(npLeftS,Integer.toString(npLeftS),pLeftIdx0+4);
					rec.setNumericAttrValue(maxDLeft,String.format("%.2f",maxDLeft),pLeftIdx0+5);
					rec.setNumericAttrValue(maxAdvLeft,String.format("%.2f",maxAdvLeft),pLeftIdx0+6);
				}
				if (npRight>0) {
					rec.setNumericAttrValue(npRight,Integer.toString(npRight),pRightIdx0);
					rec.setNumericAttrValue(npRightOk,Integer.toString(npRightOk),pRightIdx0+1);
					rec.setNumericAttrValue(npRightF,Integer.toString(npRightF),pRightIdx0+2);
					rec.setNumericAttrValue(npRightB,Integer.toString(npRightB),pRightIdx0+3);
					rec.setNumericAttrValue(npRightS,Integer.toString(npRightS),pRightIdx0+4);
					rec.setNumericAttrValue(maxDRight,String.format("%.2f",maxDRight),pRightIdx0+5);
					rec.setNumericAttrValue(maxAdvRight,String.format("%.2f",maxAdvRight),pRightIdx0+6);
				}
			}
			// Counts the episode's shots marked ok, which are those whose outcome was classed as
			// on target.
			if (ep.shots!=null && !ep.shots.isEmpty()) {
				rec.setNumericAttrValue(ep.shots.size(),Integer.toString(ep.shots.size()),sIdx0);
				int nOk=0;
				for (Shot shot:ep.shots)
					if (shot.ok)
						++nOk;
				if (nOk>0)
					rec.setNumericAttrValue(nOk,Integer.toString(nOk),sIdx0+1);
			}
		}
		// The finished table is registered with the loader, which then handles its time
		// references.
		DataLoader dLoader=core.getDataLoader();
		dLoader.addTable(epTable);
		dLoader.processTimeReferencedObjectSet(epTable);
	}

}
