package gui.canvas;

import data.DataStorage;

import gui.canvas.components.EdgeMode;
import gui.canvas.components.EdgeModeAdded;
import gui.canvas.components.EdgeModeBoth;
import gui.canvas.components.EdgeModeBoxes;
import gui.canvas.components.EdgeModeEmpty;
import gui.canvas.components.EdgeModeOmitted;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;

import main.Controller;

import model.DataEntry;

/**
 * Draws the flows of objects between the groups of two DataBars, with one band per (left group,
 * right group) pair plus bands for objects that are only on one side.
 */
public class Edge extends Component{

	private static final long serialVersionUID = -2084915786697689849L;
	/**
	 * These values match the edge type checks in calcEdge: 0 draws EdgeModeBoxes and 1 draws
	 * EdgeModeBoth.
	 */
	public static final int BOXES=0, BOTH=1;

	private final DataStorage reducedData;

	private final Controller controller;

	private ArrayList<EdgeMode> polys; // simple array of polygons to be displayed

	private final DataBar left, right; // to obtain all the information of the bars

	private HashMap<String,ArrayList<Integer>> edges; // represents all the groups shown as edges, maps from-edge to these objects

	private int[] prevTypeCountRight; // represents how far down the object is really used
	private int[] prevTypeCountLeft; // represents how far down the object is really used

	ArrayList<String> types; // these are the types of the view currently shown, including null for omitted or added objects

	public Edge(Controller controller, DataBar left, DataBar right){
		this.controller=controller;
		this.left=left;
		this.right=right;

		final DataStorage reducedDataLeft=left.getData();
		final DataStorage reducedDataRight=right.getData();
		// One merged storage answers lookups for both the left and the right time IDs.
		reducedData=reducedDataLeft.mergeDataStorages(reducedDataLeft,reducedDataRight);

		addMouseListener(new EdgeMouseListener());
	}

	@Override
	public void paint(Graphics g){
		super.paint(g);
		// get data:
		int classID=controller.getSelectedClassId();
		final ArrayList<String> classes=controller.getDataStorage().getClassNames();
		types=controller.getDataStorage().getTypeNames(classes.get(classID));
		// Because null is in the list, the key matrix also has "null --> type" and "type --> null"
		// entries. String concatenation turns null into "null", which matches the keys built in
		// the object loop.
		types.add(null); // add null which represents objects that disappeared or appeared
		final ArrayList<Integer> objects=reducedData.getObjectIDs();

		// find out which objects are in which element of the matrix:
		edges=new HashMap<>();
		for(int i=0;i<types.size();i++){
			for (int j=0; j<types.size();j++){
				edges.put(types.get(i)+" --> "+types.get(j), new ArrayList<Integer>());
				edges.put(types.get(i), new ArrayList<Integer>());
			}
		}
		for (int objectID=0;objectID<objects.size();objectID++){
			final DataEntry objectLeft=reducedData.get(left.getTimeID(),objects.get(objectID));

			// An object missing at the left time gets the type null, so it lands in a "null -->
			// type" entry.
			final String typeStart=objectLeft!=null ? objectLeft.getTypes().get(classID) : null;

			final DataEntry objectRight=reducedData.get(right.getTimeID(),objects.get(objectID));
			final String typeEnd=objectRight!=null ? objectRight.getTypes().get(classID) : null;
			final String key=typeStart+" --> "+typeEnd;
			edges.get(key).add(objects.get(objectID));
		}

		prevTypeCountRight=new int[types.size()];
		prevTypeCountLeft=new int[types.size()];
		for (int i=0;i<prevTypeCountRight.length;i++){
			prevTypeCountRight[i]=0;
			prevTypeCountLeft[i]=0;
		}
		polys=new ArrayList<>();

		// Edges are only computed once both bars have non-empty position and height lists. Until
		// then the bars are asked to repaint.
		if(left.getYPos().size()<=0 || left.getHPos().size()<=0){
			left.repaint();
		}
		if(right.getYPos().size()<=0 || right.getHPos().size()<=0){
			right.repaint();
		}
		if(left.getYPos().size()>0 && left.getHPos().size()>0 && right.getYPos().size()>0 && right.getHPos().size()>0){ // only when dimensions set

			ArrayList<Integer> dispOrder=controller.getEdgeDispOrder();
			int groupCount=controller.getDataStorage().getTypeNames(classes.get(classID)).size();

			if(dispOrder==null){
				dispOrder=new ArrayList<>();
				for (int i=0;i<groupCount;i++){
					dispOrder.add(i);
				}
				controller.setEdgeDispOrder(dispOrder); // set the default display order
			}

			// Each left group adds groupCount+2 entries to polys: one per right group, then
			// omitted, then added. Edges to higher-indexed right groups are computed before
			// calcOmitted and the rest after it. That way the omitted slice on the left bar falls
			// between them, even though it is appended after both loops.
			for (int leftIndex=groupCount-1;leftIndex>=0;leftIndex--){ // left for-loop

				for (int rightIndex=groupCount-1;rightIndex>leftIndex;rightIndex--){ // right for-loop
					polys.add(calcEdge(leftIndex,rightIndex));
				}
				final EdgeMode omitted=calcOmitted(leftIndex,groupCount); // create omitted
				for (int rightIndex=leftIndex;rightIndex>=0;rightIndex--){ // right for-loop
					polys.add(calcEdge(leftIndex,rightIndex));
				}
				polys.add(omitted); // add omitted
				// calcAdded is called with swapped arguments, so the key is "null --> type" for
				// right group leftIndex.
				polys.add(calcAdded(groupCount,leftIndex)); // add added
			}

			// Bands painted later cover earlier ones. Modes 0 and 2 paint by left group in display
			// order. Mode 1 paints by right group, with the omitted and added columns last.
			if(controller.getEdgeColor()==CanvasPanel.SOURCE || controller.getEdgeColor()==CanvasPanel.EDGECOLORBOTH){
				for (int dispOrderIndex=0;dispOrderIndex<dispOrder.size();dispOrderIndex++){ // choose drawn order
					int leftIndex=dispOrder.get(dispOrderIndex); // choose left
					// draw edges, including omitted and added:
					for (int rightIndex=groupCount-1+2;rightIndex>=0;rightIndex--){
						polys.get(leftIndex*(groupCount+2)+rightIndex).paint(g);
					}
				}
			}else if(controller.getEdgeColor()==CanvasPanel.DESTINATION){
				for (int dispOrderIndex=0;dispOrderIndex<dispOrder.size();dispOrderIndex++){ // choose drawn order
					int rightIndex=dispOrder.get(dispOrderIndex); // choose right group
					// draw edges:
					for (int leftIndex=groupCount-1;leftIndex>=0;leftIndex--){ // draw all groups
						polys.get(leftIndex*(groupCount+2)+rightIndex).paint(g);
					}
				}
				// draw omitted and added:
				for (int rightIndex=dispOrder.size();rightIndex<dispOrder.size()+2;rightIndex++){
					// draw edges:
					for (int leftIndex=groupCount-1;leftIndex>=0;leftIndex--){ // draw all groups
						polys.get(leftIndex*(groupCount+2)+rightIndex).paint(g);
					}
				}
			}
		}
	}

	private EdgeMode calcEdge(int leftIndex,int rightIndex){ // rightIndex = target groupID
		// get this value:
		final ArrayList<Integer> objectIds=edges.get(types.get(leftIndex)+" --> "+types.get(rightIndex));
		// An empty group returns before the bookkeeping, so it takes no space on either bar.
		final int typeCount=objectIds.size();
		if(typeCount==0){ // if no edge elements exist
			return new EdgeModeEmpty();
		}
		// relevant from the left DataBar:
		final float leftY=left.getYPos().get(leftIndex); // get pixel start point of the target group
		final float leftH=left.getHPos().get(leftIndex); // get pixel height of the target group
		final float leftTypeCount=left.getTypeCount().get(leftIndex); // get number of objects of the target group

		// relevant from the right DataBar:
		final float rightY=right.getYPos().get(rightIndex); // get pixel start point of the target group
		final float rightH=right.getHPos().get(rightIndex); // get pixel height of the target group
		final float rightTypeCount=right.getTypeCount().get(rightIndex); // get number of objects of the target group

		// compute from this and relevant:
		final float yUpLeft=leftY+leftH*(prevTypeCountLeft[leftIndex]/(leftTypeCount)); // compute start of this edge group in pixels
		final float yDownLeft=yUpLeft+(leftH*(typeCount/(leftTypeCount))); // compute end of this edge group in pixels
		final float yUpRight=rightY+rightH*(prevTypeCountRight[rightIndex]/(rightTypeCount)); // compute start of this edge group in pixels
		final float yDownRight=yUpRight+(rightH*(typeCount/(rightTypeCount))); // compute end of this edge group in pixels

		// modify bookkeeping:
		prevTypeCountLeft[leftIndex]=prevTypeCountLeft[leftIndex]+typeCount;
		prevTypeCountRight[rightIndex]=prevTypeCountRight[rightIndex]+typeCount;

		if(controller.getEdgeType()==BOXES){
			return new EdgeModeBoxes(yUpLeft,yDownLeft,yUpRight,yDownRight,getWidth(),objectIds,leftIndex,rightIndex,types.size(),controller,types);
		}else if(controller.getEdgeType()==BOTH){
			return new EdgeModeBoth(yUpLeft,yDownLeft,yUpRight,yDownRight,getWidth(),objectIds,leftIndex,rightIndex,types.size(),controller,types);
		}else{
			return new EdgeModeEmpty();
		}
	}

	private EdgeMode calcOmitted(int leftIndex,int rightIndex){
		// get this value:
		final ArrayList<Integer> objectIds=edges.get(types.get(leftIndex)+" --> "+types.get(rightIndex));
		final int typeCount=objectIds.size();
		if(typeCount==0){ // if no edge elements exist
			return new EdgeModeEmpty();
		}
		// relevant from the left DataBar:
		final float leftY=left.getYPos().get(leftIndex); // get pixel start point of the target group
		final float leftH=left.getHPos().get(leftIndex); // get pixel height of the target group
		final float leftTypeCount=left.getTypeCount().get(leftIndex); // get number of objects of the target group

		// compute from this and relevant:
		final float yUpLeft=leftY+leftH*(prevTypeCountLeft[leftIndex]/(leftTypeCount)); // compute start of this edge group in pixels
		final float yDownLeft=yUpLeft+(leftH*(typeCount/(leftTypeCount))); // compute end of this edge group in pixels

		// modify bookkeeping:
		prevTypeCountLeft[leftIndex]=prevTypeCountLeft[leftIndex]+typeCount;

		return new EdgeModeOmitted(yUpLeft,yDownLeft,getWidth(),objectIds,leftIndex,Integer.MAX_VALUE,types.size(),controller,types);
	}

	private EdgeMode calcAdded(int leftIndex,int rightIndex){
		// get this value:
		final ArrayList<Integer> objectIds=edges.get(types.get(leftIndex)+" --> "+types.get(rightIndex));
		final int typeCount=objectIds.size();
		if(typeCount==0){ // if no edge elements exist
			return new EdgeModeEmpty();
		}
		// relevant from the right DataBar:
		final float rightY=right.getYPos().get(rightIndex); // get pixel start point of the target group
		final float rightH=right.getHPos().get(rightIndex); // get pixel height of the target group
		final float rightTypeCount=right.getTypeCount().get(rightIndex); // get number of objects of the target group

		// compute from this and relevant:
		final float yUpRight=rightY+rightH*(prevTypeCountRight[rightIndex]/(rightTypeCount)); // compute start of this edge group in pixels
		final float yDownRight=yUpRight+(rightH*(typeCount/(rightTypeCount))); // compute end of this edge group in pixels

		prevTypeCountRight[rightIndex]=prevTypeCountRight[rightIndex]+typeCount;

		return new EdgeModeAdded(yUpRight,yDownRight,getWidth(),objectIds,rightIndex,Integer.MAX_VALUE,types.size(),controller,types);
	}
	
	public final class EdgeMouseListener extends MouseAdapter {
		
		@Override
		public void mousePressed(MouseEvent e) {
			super.mousePressed(e);
			System.out.println("edge mouse listener");
			int x=e.getX();
			int y=e.getY();

			ArrayList<Integer> dispOrder=controller.getEdgeDispOrder();

			int classID=controller.getSelectedClassId();
			final ArrayList<String> classes=controller.getDataStorage().getClassNames();
			int groupCount=controller.getDataStorage().getTypeNames(classes.get(classID)).size();

			// The display order is walked in reverse, so the band painted last in modes 0 and 2 is
			// hit first.
			for (int dispOrderIndex=dispOrder.size()-1;dispOrderIndex>=0;dispOrderIndex--){ // choose drawn order
				int leftIndex=dispOrder.get(dispOrderIndex); // choose left
				for (int rightIndex=groupCount-1+2;rightIndex>=0;rightIndex--){

					int i=leftIndex*(groupCount+2)+rightIndex;

					// Before the first complete paint there are no bands, and the emphasis is left
					// unchanged.
					if(polys == null){
						System.out.println("ERROR polys null in Edge");
						return;
					}else if(polys.size() <= i){
						System.out.println("ERROR polys too small in Edge");
						return;

					}else if(polys.get(i).isIn(x,y)){

						// Clicking the already emphasized type turns the emphasis off.
						if(polys.get(i).getTypeID(x, y)==controller.getCanvasEmphasizeTypeID()){

							controller.setCanvasEmphasizeTypeID(-1);
						}else {
							controller.setCanvasEmphasizeTypeID(polys.get(i).getTypeID(x, y));
						}
						if(controller.isControlPressed()){
							// With control held, the band's IDs are appended to the current ones
							// and duplicates are kept.
							ArrayList<Integer> newids=new ArrayList<>(controller.getCanvasEmphasizeObjectIDs());
							newids.addAll(polys.get(i).getObjectIds());
							controller.setCanvasEmphasizeObjectIDs(newids);
						}else{
							controller.setCanvasEmphasizeObjectIDs(polys.get(i).getObjectIds());
						}
						return;
					}
				}
			}
			// nothing hit: clear the emphasis
			controller.setCanvasEmphasizeTypeID(-1);
			controller.setCanvasEmphasizeObjectIDs(new ArrayList<Integer>());
		}
	}

}
