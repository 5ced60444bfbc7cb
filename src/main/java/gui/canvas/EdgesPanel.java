package gui.canvas;

import data.DataStorage;

import gui.canvas.components.EdgeMode;
import gui.canvas.components.EdgeModeAdded;
import gui.canvas.components.EdgeModeBoth;
import gui.canvas.components.EdgeModeBoxes;
import gui.canvas.components.EdgeModeEmpty;
import gui.canvas.components.EdgeModeOmitted;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import main.Controller;

import model.DataEntry;

/**
 * Panel which shows the Edges between two DataBars.
 */

public class EdgesPanel extends JComponent implements MouseListener {

    private static final int BOXES = 0;
    public static final int BOTH = 1;

	
	private final DataStorage reducedData;

	private final Controller controller;
	private ArrayList<EdgeMode> polys = null;
	private final DataBar left;
	private final DataBar right;
	private HashMap <String, ArrayList<Integer>> edges;

	//Counter per group
	private int[] prevTypeCountRight;
	private int[] prevTypeCountLeft;
	//all types of the attribute
	private ArrayList<String> types;

	public EdgesPanel(Controller controller, DataBar left, DataBar right) {
		super();

		this.setBackground(Color.white);
		this.controller = controller;
		this.left = left;
		this.right = right;

		DataStorage reducedDataLeft = left.getData();
		DataStorage reducedDataRight = right.getData();

		this.reducedData = reducedDataLeft.mergeDataStorages(reducedDataLeft, reducedDataRight);

		this.addMouseListener(this);
	}


	/**
	 * Paints the Component.
	 */

	@Override
    protected void paintComponent(Graphics g) {
		super.paintComponent(g);


		//IDs of all current Objects
		ArrayList<Integer> objects = reducedData.getObjectIDs();
        if (objects == null) {
            return;
        }

		int classID = controller.getSelectedClassId();

		//all possible group values (from all time periods)
		ArrayList<String> classes = controller.getDataStorage().getClassNames();
		types = controller.getDataStorage().getTypeNames(classes.get(classID));
		// The trailing null makes index groupCount valid in types, so calcOmitted(i, groupCount)
		// and calcAdded(groupCount, i) build keys ending or starting in "null" that computeEdges
		// has seeded.
		types.add(null);

		computeEdges();
		computeGroupTransitions(classID, objects);



		//previous type counts per group, to paint the following edges under the previous ones
		this.prevTypeCountRight = new int[types.size()];
		this.prevTypeCountLeft = new int[types.size()];

		for (int i = 0; i < prevTypeCountRight.length; i++) {
			prevTypeCountRight[i] = 0;
			prevTypeCountLeft[i] = 0;
		}


		// A bar without positions gets a repaint request. Edges are drawn only once all four
		// position lists are non-empty.
		if(left.getYPos().size() <= 0 || left.getHPos().size() <= 0){
			left.repaint();
		}
		if(right.getYPos().size() <= 0 || right.getHPos().size() <= 0){
			right.repaint();
		}


		if(left.getYPos().size() > 0 &&
		   left.getHPos().size() > 0 &&
		   right.getYPos().size() > 0 &&
		   right.getHPos().size() > 0  ){


			ArrayList<Integer> dispOrder = controller.getEdgeDispOrder();
			int groupCount = controller.getDataStorage().getTypeNames(classes.get(classID)).size();


			// The default order 0..groupCount-1 is stored in the controller so later paints reuse
			// it.
			if(dispOrder == null){
				dispOrder = new ArrayList<>();
                for (int i = 0; i < groupCount; i++) {
                    dispOrder.add(i);
                }
				controller.setEdgeDispOrder(dispOrder);
			}


			//creates the edge objects
			createPolys(groupCount);


			//show wich group to which is connected with different colors
			if(controller.getEdgeColor() == CanvasPanel.SOURCE || controller.getEdgeColor() == CanvasPanel.EDGECOLORBOTH ){

				for (Integer aDispOrder : dispOrder) {
					//first paint the added and omitted
					for (int j = groupCount -1 +2; j >=0 ; j--) {
						paintPolygons(g, groupCount, j, aDispOrder);

					}

				}

			}else

				//paint all (unremoved edges first, added and omitted the on top of them)
				if(controller.getEdgeColor() == CanvasPanel.DESTINATION){

				
				int dispOrderSize = dispOrder.size();

				for (int i = 0; i < dispOrderSize; i++) {


					//first paint poly edges (not omited and addataed)
					//starts with 0
					Integer aDispOrder = dispOrder.get(i);
					paintPolygonsAllGroups(g, groupCount, aDispOrder);
				}

				//then the omitted and added ones, the two entries after the edges of each block
				for (int i = groupCount; i < groupCount + 2; i++) {
					paintPolygonsAllGroups(g, groupCount, i);
				}

			}

		}
	}



	/**
	 * aDispOrder is passed as the offset inside each block, so this paints the same entry of every
	 * group block.
	 */
	private void paintPolygonsAllGroups(Graphics g, int groupCount, Integer aDispOrder) {

		for (int j = groupCount - 1; j >= 0; j--) {
			paintPolygons(g, groupCount, aDispOrder, j);
		}
	}




	/**
	 * Computes all edges beginnning and ending in each group.
	 */

	private void computeGroupTransitions(int classID, ArrayList<Integer> objects) {

		for (int objectID = 0; objectID < objects.size(); objectID ++) {
			DataEntry objectLeft = reducedData.get(left.getTimeID(), objects.get(objectID));

			String typeStart = null;
			if(objectLeft != null){
				typeStart = objectLeft.getTypes().size() > classID ? objectLeft.getTypes().get(classID) : null;
			}

			DataEntry objetRight = reducedData.get(right.getTimeID(), objects.get(objectID));
			String typeEnd = null;

			if(objetRight != null){
				typeEnd = objetRight.getTypes().size() > classID ? objetRight.getTypes().get(classID) : null;
			}

			// An object with a type on one side only gives an omitted (type --> null) or added (null -->
			// type) edge; one with a type on neither side gives no edge.
			if (typeStart != null || typeEnd != null) {

				//create the edge-name: type1value --> type2value
				String key = typeStart +	" --> " + typeEnd;

				//this should never happen
                if (objects.get(objectID) == null) {
                    System.err.println(" Error in Edge the object "+objectID+" not found");
                } else{

					//existiert schon ein edge dann add die id
                    if (edges.containsKey(key)) {
                        edges.get(key).add(objects.get(objectID));
                    } else {
						ArrayList<Integer> ids = new ArrayList<>();
						ids.add(objects.get(objectID));
						edges.put(key, ids);
					}
				}
			}
		}
    }



	/**
	 * Paints all Polygons.
	 */

	private void paintPolygons(Graphics g, int groupCount, int j, int i) {
		// Each group contributes groupCount + 2 entries to polys (its edges, then omitted, then
		// added), so this picks entry j of block i. Example: groupCount 3, i 1, j 2 gives 1 * 5 +
		// 2 = 7. An index past the end paints nothing.
		int	ind = i * (groupCount + 2) + j;				
		if (ind < polys.size()) {
			polys.get(ind).paint(g);
		}
	}



	/**
	 * Computes all Edges.
	 */

	private void computeEdges() {
		// Rebuilt on every paint so counts never accumulate. Every pair of types is pre-seeded
		// with an empty list, so lookups in calcEdge, calcOmitted and calcAdded always find a
		// list.
		edges = new HashMap<>();

		for (int i = 0; i<types.size(); i++) {
			for (String type : types) {
				edges.put(types.get(i)+" --> "+type, new ArrayList<>());
				edges.put(types.get(i), new ArrayList<>());
			}
		}
	}

	
	
	/**
	 * Creates all Edge-Objects.
	 */

	private void createPolys(int groupCount) {

		polys = new ArrayList<>();
		// Only the added edges are children; the ones of the previous paint go first.
		removeAll();
		for (int i = groupCount - 1; i >= 0; i--) {
			for (int j = groupCount - 1; j > i; j--) {
				if (!controller.getVo().isShowIdenticalClassTransitionEdges() || j != i) {
					EdgeMode em = calcEdge(i, j);
					if (em != null) {
						polys.add(em);
					}
				}
			}

			// Called between the two edge loops, so the omitted slice sits below edges to higher
			// groups and above edges to lower and equal ones.
			EdgeMode omitted = calcOmitted(i, groupCount);

			for (int j = i; j >= 0; j--) {
				if (!controller.getVo().isShowIdenticalClassTransitionEdges() || j != i) {
					EdgeMode em = calcEdge(i, j);
					if (em != null) {
						polys.add(em);
					}
				} else {
					// A hidden identical edge keeps its place, so each block stays groupCount + 2 long.
					polys.add(new EdgeModeEmpty());
				}
			}
			
			if(omitted != null){
				polys.add(omitted);
			}

			EdgeMode ema = calcAdded(groupCount, i);
			if(ema != null){
				polys.add(ema);
				add(ema);
			}
		}
	}
	
	
	
	
	/**
	 * Edges are stacked inside each bar segment in call order: prevTypeCountLeft/Right hold how
	 * many objects earlier edges already used, and the new edge takes the next slice. Reordering
	 * calls in createPolys reorders the slices.
	 */
	private EdgeMode calcEdge(int leftIndex, int rightIndex) {

		// An unknown index yields an empty edge instead of an exception.
		if (types.size() <= leftIndex || types.size() <= rightIndex) {
			System.err.println("ERROR Edge: leftindex or rightindex not found in types");
			return new EdgeModeEmpty();
		}

		ArrayList<Integer> objectIds = edges.get(types.get(leftIndex)+" --> "+types.get(rightIndex));

		int typeCount = objectIds.size();

		if (typeCount == 0) {
			return new EdgeModeEmpty();
		}
		else{

			//Left
			float leftY = left.getYPos().get(leftIndex);
			float leftH = left.getHPos().get(leftIndex);
			float leftTypeCount = left.getTypeCount().get(leftIndex);

			//Right
			float rightY = right.getYPos().get(rightIndex);
			float rightH = right.getHPos().get(rightIndex);
			float rightTypeCount = right.getTypeCount().get(rightIndex);


			//TODO zwei varianten einebauen leftTypeCount und rightTypeCount oder einen von links addieren

			//computes the positin on the left side
			float leftYUp = leftY  + leftH *	(prevTypeCountLeft[leftIndex] / leftTypeCount);
			float leftYDown = leftYUp + leftH * ((float) typeCount / leftTypeCount);

			//computes the positino on the right side
			float rightYUp = rightY  + rightH * (prevTypeCountRight[rightIndex] / rightTypeCount);
			float rightYDown = rightYUp + rightH * ((float) typeCount / rightTypeCount);


			prevTypeCountLeft[leftIndex] += typeCount;
			prevTypeCountRight[rightIndex] += typeCount;

			// Edge types other than BOXES and BOTH draw nothing.
			if (controller.getEdgeType() == BOXES) {
				return new EdgeModeBoxes(leftYUp, leftYDown,
						rightYUp, rightYDown, this.getWidth(), objectIds, leftIndex, rightIndex, types.size(),
						controller, types);
			} else
			if (controller.getEdgeType() == BOTH) {
				return new EdgeModeBoth(leftYUp, leftYDown,
						rightYUp, rightYDown, this.getWidth(), objectIds, leftIndex, rightIndex, types.size(),
						controller, types);
			}else {	
				return new EdgeModeEmpty();
			}
		}
	}




	private EdgeMode calcOmitted(int leftIndex, int rightIndex) {
		ArrayList<Integer> objectIds = edges.get(types.get(leftIndex)+" --> "+types.get(rightIndex));

		int typeCount = objectIds.size();

		if (typeCount == 0) {
			return new EdgeModeEmpty();
		}
		else {

			//Left
			float leftY = left.getYPos().get(leftIndex);
			float leftH = left.getHPos().get(leftIndex);
			float leftTypeCount = left.getTypeCount().get(leftIndex);

			//computes the positin on the left side
			float leftYUp = leftY  + leftH * (prevTypeCountLeft[leftIndex] / leftTypeCount);
			float leftYDown = leftYUp + leftH * ((float) typeCount / leftTypeCount);

			prevTypeCountLeft[leftIndex] += typeCount;

			//TODO eventiell groupcount also type anpassen int rightIndex
			return new EdgeModeOmitted(leftYUp, leftYDown, this.getWidth(), objectIds, leftIndex, 
					Integer.MAX_VALUE, types.size(), controller, types);
		}
	}




	private EdgeMode calcAdded(int leftIndex, int rightIndex) {

		ArrayList<Integer> objectIds = edges.get(types.get(leftIndex)+" --> "+types.get(rightIndex));

		int typeCount = objectIds.size();

		if (typeCount == 0) {
			return new EdgeModeEmpty();
		}
		else{

			//Right
			float rightY = right.getYPos().get(rightIndex);
			float rightH = right.getHPos().get(rightIndex);
			float rightTypeCount = right.getTypeCount().get(rightIndex);

			//computes the positino on the right side
			float rightYUp = rightY  + rightH * (prevTypeCountRight[rightIndex] / rightTypeCount);
			float rightYDown = rightYUp + rightH * ((float) typeCount / rightTypeCount);

			prevTypeCountRight[rightIndex] += typeCount;

			return new EdgeModeAdded(rightYUp, rightYDown, this.getWidth(), objectIds, rightIndex, 
					Integer.MAX_VALUE, types.size(), controller, types);
		}



	}





	@Override
    public void mouseClicked(MouseEvent e) {}


	@Override
    public void mouseEntered(MouseEvent e) {}


	@Override
    public void mouseExited(MouseEvent e) {}

	/**
	 * Handles presses on edge objects; a press outside of all edges clears the emphasized objects.
	 */
	@Override
    public void mousePressed(MouseEvent e) {
		if (polys != null) {
			// Hits are tested in creation order, not paint order, and the first hit wins.
			for (EdgeMode em : polys) {
				if (em.isIn(e.getX(), e.getY())) {
					clickedItem(em, e);
					return;
				}
			}
		}



		// A press that hits no edge clears the emphasized objects.
		controller.setCanvasEmphasizeObjectIDs(new ArrayList<>());
	}
	
	

	private void clickedItem(EdgeMode em, MouseEvent e) {
		int pressedButton = e.getButton();
		int x = e.getX();
		int y = e.getY();

		if (pressedButton == MouseEvent.BUTTON3) {
			JPopupMenu menu = new JPopupMenu();

			int nr = 0;
			if (em.getObjectIds() != null) {
				nr = em.getObjectIds().size();
			}
			StringBuilder edgetext = new StringBuilder();

			if(em instanceof EdgeModeBoth){
				EdgeModeBoth emb = (EdgeModeBoth) em;

				if (types == null) {
					edgetext.append(emb.getLeftID() + " ->" + emb.getRightID());
				} else {
					//transition with strings
					if (emb.getLeftID() < types.size() && emb.getLeftID() >= 0 &&
							emb.getRightID() < types.size() && emb.getRightID() >= 0) {
						edgetext.append(types.get(emb.getLeftID()) + " -> " + types.get(emb.getRightID()));
					} else {
						edgetext.append(emb.getLeftID() + " ->" + emb.getRightID());
					}

				}
			}else{
				if (types == null) {
					edgetext.append(em.getTypeID(x,y));
				} else {
					// Bounds are checked before types.get, because getTypeID may return an index
					// outside types.
					if (em.getTypeID(x,y) < types.size()  &&  em.getTypeID(x,y) >= 0 ) {
						edgetext.append(types.get(em.getTypeID(x,y) ) +
								" -> " +  types.get(em.getTypeID(x,y) ));
					} else {
						edgetext.append(em.getTypeID(x,y));
					}
				}
			}


			StringBuilder text = new StringBuilder("Nr. Objects: " + nr);
			JMenuItem item2 = new JMenuItem(text.toString());
			menu.add(item2);
			JMenuItem item1 = new JMenuItem(edgetext.toString());
			menu.add(item1);
			
			
			menu.show(this, e.getX(), e.getY());
		} else if (pressedButton == MouseEvent.BUTTON1) {

			// Clicking the already emphasized type again resets the emphasis to -1.
			if (em.getTypeID(x, y) == controller.getCanvasEmphasizeTypeID()) {
				controller.setCanvasEmphasizeTypeID(-1);
			} else {
				controller.setCanvasEmphasizeTypeID(em.getTypeID(x, y));
			}
			

			if (em.getObjectIds() == null) {
				return;
			}
			if (controller.isControlPressed()) {
				// Copied so the controller's current list is not changed in place. Ids present in
				// both lists appear twice.
				ArrayList<Integer> newids = new ArrayList<>(controller.getCanvasEmphasizeObjectIDs());
				newids.addAll(em.getObjectIds());
				controller.setCanvasEmphasizeObjectIDs(newids);
			} else if (controller.isAltPressed()) {
				// Alt keeps only the ids present in both this edge and the current emphasis.
				ArrayList<Integer> newids = new ArrayList<>();
				ArrayList<Integer> oldids = controller.getCanvasEmphasizeObjectIDs();
				for (Integer id : em.getObjectIds()) {
					for (Integer oid : oldids) {
						// Compared with intValue because == on Integer objects compares identity.
						if (id.intValue() == oid.intValue()) {
                            newids.add(id);
                        }
					}
				}
				controller.setCanvasEmphasizeObjectIDs(newids);
			} else {
				controller.setCanvasEmphasizeObjectIDs(em.getObjectIds());
			}
		}
	}


	@Override
    public void mouseReleased(MouseEvent e) {}
	
}
