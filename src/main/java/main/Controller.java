package main;

import quariRix.data.TransitionFrequences;

import data.DataStorage;
import data.DataStorageTest;
import data.SettingsVO;

import gui.MainWindow;
import gui.navi.BarSelection;
import gui.navi.BarSelectionSet;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Vector;

import util.ColorFactory;

/**
 * The core of the application, synchronizes data storage views, menu etc.
 */
public class Controller {

    /**
     * When set, emphasized-object changes go to this listener instead of redrawing the view
     * directly.
     */
    private ActionListener selectionListener = null;
    private ActionListener selectionTimeListener = null;
	private MainWindow mainWindow;
	private final DataStorage dataStorage;
    private final DataStorageTest dataStorageTest ;
	private SettingsVO vo;
	private boolean controlPressed = false;
	private final ColorFactory cf;
	private final Color backgroundColor = new Color(238, 238, 238);
	private boolean altPressed = false;
	private boolean shiftPressed = false;


	/**
	 * Default Constructor, creates the data storages, the color factory and
	 * the settings
	 */
	public Controller() {
		// Both storages get a back reference to this controller, so they are created before
		// anything else uses them.
		dataStorage = new DataStorage();
        dataStorageTest = new DataStorageTest();
        cf= new ColorFactory();
		dataStorage.setController(this);
        dataStorageTest.setController(this);
		vo = new SettingsVO();
	}

	/**
	 * Set the Gui/ Chart settings.
	 * 
	 * @param vo
	 *            the Gui/ Chart settings
	 */
	public void setVo(SettingsVO vo) {
		this.vo = vo;
	}

	/**
	 * Get the Gui/Chart Settings
	 * 
	 * @return Gui/Chart settings
	 */
	public SettingsVO getVo() {
		return vo;
	}

	/**
	 * Set the (current) mainWindow
	 * 
	 * @param m
	 *            the mainwindow
	 */
	public void setMainWindow(MainWindow m) {
		mainWindow = m;
	}

	/**
	 * Get the (current) mainWindow
	 * 
	 * @return the current MainWindow
	 */
	public MainWindow getMainWindow() {
		return mainWindow;
	}

	/**
	 * Get the dataStorage (containing the data)
	 * 
	 * @return the dataStorage
	 */
	public DataStorage getDataStorage() {
		return dataStorage;
	}

	/**
	 * Set the type to be emphasized
	 * 
	 * @param id
	 *            the id of the type to be emphasized
	 */
	public void setCanvasEmphasizeTypeID(int id) {
		// An id of -1 means no type is emphasized; the draw order is then left unchanged.
		vo.setCanvasEmphasizeTypeID(id);
		// move the emphasized type's edges to the end of the display order
		if (id != -1) {
			int classID = getSelectedClassId();
			ArrayList<String> classes = getDataStorage().getClassNames();
			int groupCount = getDataStorage().getTypeNames(classes.get(classID))
					.size();
			// Without a stored order, start with the identity order 0..groupCount-1.
			ArrayList<Integer> dispOrder = getEdgeDispOrder();
			if (dispOrder == null) {
				dispOrder = new ArrayList<Integer>();
				for (int i = 0; i < groupCount; i++) {
					dispOrder.add(i);
				}
				setEdgeDispOrder(dispOrder);
			}
			// The order holds reversed type indices. With 4 types and type id 1, entry 2 moves to
			// the end, so it is drawn last. indexOf yields an int, so this removes by position.
			// The entry must be present, or remove(-1) throws.
			dispOrder.remove(dispOrder
					.indexOf((groupCount - 1 - getCanvasEmphasizeTypeID())));
			dispOrder.add((groupCount - 1 - getCanvasEmphasizeTypeID()));
			setEdgeDispOrder(dispOrder);
		}
		updateView();
	}

	/**
	 * Get the type that should be emphsized
	 * 
	 * @return the typeID to be emphasized
	 */
	public int getCanvasEmphasizeTypeID() {
		return vo.getCanvasEmphasizeTypeID();
	}

	/**
	 * Increment the current start time slice (time slice NO. 3 becomes time
	 * silce no. 4)
	 */
	public void incrementStart() {
		// Only the canvas is refreshed; the other views keep their state.
		vo.getSelectedTimeMomentBars().incrementSelection();
		updateCanvasData();
	}

	/**
	 * * Decerement the current start time slice (time slice NO. 3 becomes time
	 * silce no. 2)
	 */
	public void decrementStart() {

		vo.getSelectedTimeMomentBars().decrementSelection();
		updateCanvasData();
	}
	
	
	public void setEdgeDispOrder(  ArrayList<Integer> EdgeDispOrder ) {
		vo.setEdgeDispOrder(EdgeDispOrder);
	}
	
	public ArrayList<Integer> getEdgeDispOrder(){
		return ( vo.getEdgeDispOrder());
	}
	

	/**
	 * Get the current transparency of the bars
	 * 
	 * @return the current transparency of the bars
	 */
	public float getCanvasBarTransparency() {
		return (vo.getCanvasBarTransparency());
	}

	/**
	 * 
	 * Set the current transparency of the bars
	 * 
	 * @param canvasBarTransparency
	 *            the new transparency (has to be between 0 and 1)
	 */
	public void setCanvasBarTransparency(float canvasBarTransparency) {
		vo.setCanvasBarTransparency(canvasBarTransparency);

		updateView();
	}

	/**
	 * Get the current transparency of the flows
	 * 
	 * @return the current transparency of the flows
	 */
	public float getCanvasEdgeTransparency() {
		return vo.getCanvasEdgeTransparency();
	}

	/**
	 * 
	 * Set the current transparency of the flows
	 * 
	 * @param canvasEdgeTransparency
	 *            the new transparency (has to be between 0 and 1)
	 */
	public void setCanvasEdgeTransparency(float canvasEdgeTransparency) {
		vo.setCanvasEdgeTransparency(canvasEdgeTransparency);
		updateView();
	}

	/**
	 * Get the current transparency of the boxes (cubes) in the black area
	 * 
	 * @return the current transparency of the boxes
	 */
	public float getCanvasBoxTransparency() {
		return (vo.getCanvasBoxTransparency());
	}

	/**
	 * 
	 * Set the current transparency of the boxes
	 * 
	 * @param canvasBoxTransparency
	 *            the new transparency (has to be between 0 and 1)
	 */
	public void setCanvasBoxTransparency(float canvasBoxTransparency) {
		vo.setCanvasBoxTransparency(canvasBoxTransparency);
		updateView();
	}

	/**
	 * Set the ratio of bar (on each side) in r all class together which is not
	 * covered by flows.
	 * 
	 * @param edgeBarRatio
	 *            the ratio (has to be between 0 and 1) of uncovert bar
	 */
	public void setEdgeBarRatio(float edgeBarRatio) {
		vo.setEdgeBarRatio(edgeBarRatio);
		updateView();
	}

	/**
	 * Get the ratio of bar (on each side) in r all class together which is not
	 * covered by flows.
	 * 
	 * @return the ratio (has to be between 0 and 1) of uncovert bar
	 */
	public float getEdgeBarRatio() {
		return vo.getEdgeBarRatio();
	}

	/**
	 * Set the ratio of the bar (on each side) that is not occupied by flowlines
	 * when the class is selected
	 * 
	 * @param edgeBoxRatio
	 */
	public void setEdgeBoxRatio(float edgeBoxRatio) {
		vo.setEdgeBoxRatio(edgeBoxRatio);

		updateView();
	}

	/**
	 * Get the Current ratio (on each side) of the bar thats not occupied by
	 * flows while the class is emphasized
	 * 
	 * @return the current ratio
	 */
	public float getEdgeBoxRatio() {
		return vo.getEdgeBoxRatio();
	}

	/**
	 * Set the type of the edges to emphasize change types (e.g.,
	 * constant,....)
	 * 
	 * @param edgeType
	 */
	public void setEdgeType(int edgeType) {
		vo.setEdgeType(edgeType);
		updateView();
	}

	/**
	 * Get the edge type (see setEdgeType)
	 * 
	 * @return the Edge type
	 */
	public int getEdgeType() {
		return vo.getEdgeType();
	}

	/**
	 * Set the item, category, none or both emphasization mode
	 * 
	 * @param canvasEmphasizeMode
	 */
	public void setCanvasEmphasizeMode(int canvasEmphasizeMode) {
		vo.setCanvasEmphasizeMode(canvasEmphasizeMode);

		updateView();
	}

	/**
	 * Get the item, category, none or both emphasization
	 * 
	 * @return the current emphasizationmode
	 */
	public int getCanvasEmphasizeMode() {
		return vo.getCanvasEmphasizeMode();
	}

	/**
	 * Set the color setting (depending on time and class or only depending on
	 * time for each class, or each object has itw own, ...).
	 * 
	 * @param edgeColor
	 *            the setting you want to use
	 */
	public void setEdgeColor(int edgeColor) {
		vo.setEdgeColor(edgeColor);
		updateView();
	}

	/**
	 * Get the current behavior fro the flow colors.
	 * 
	 * @return the current setting
	 */
	public int getEdgeColor() {
		return vo.getEdgeColor();
	}

	/**
	 * Set the objects that should get a darkerrim
	 * 
	 * @param canvasEmphasizeObjectIDs
	 *            the objects with a darker rim
	 */
	public void setCanvasEmphasizeObjectIDs(
			ArrayList<Integer> canvasEmphasizeObjectIDs) {
        // A null list is ignored; the previous emphasis stays and nothing is redrawn.
        if (canvasEmphasizeObjectIDs == null) {
            System.err.println("TIPS: NULL setCanvasEmphasizeObjectIDs ");
            return;
        }
		// With no listener, the change is drawn at once.
		if (selectionListener == null) {

			vo.setCanvasEmphasizeObjectIDs(canvasEmphasizeObjectIDs);
			updateView();
			System.out.println("TIPS: setcanvasemphasizeObjectIDs size:" +(canvasEmphasizeObjectIDs.size()));
		} else {
			 
			// The settings are updated, but only the listener is told; updateView is not called on
			// this path.
			vo.setCanvasEmphasizeObjectIDs(canvasEmphasizeObjectIDs);
			 System.out.println("TIPS: sending selected objects "+(( canvasEmphasizeObjectIDs.size() ))+" time: " +getCurrentTimeString() );
			selectionListener.actionPerformed(new ActionEvent(this, 0,
					"selected"));
		}

	}

	/**
	 * Format is HH:MM:SS:mmm with a trailing dot. For example, 9 h 5 min 3 s 7 ms gives
	 * "09:05:03:007.".
	 */
	public  static String getCurrentTimeString(){
        GregorianCalendar gc= new GregorianCalendar();
        
         return (padString(""+gc.get( Calendar.HOUR_OF_DAY),'0',2,true)
             +":"+padString(""+gc.get( Calendar.MINUTE),'0',2,true)
             +":"+padString(""+gc.get( Calendar.SECOND),'0',2,true)+":"+
                padString(""+gc.get( Calendar.MILLISECOND),'0',3,true)+"." );
         
    }
 
	
    public void setSelectionListener(ActionListener sl ){
        this.selectionListener=sl;
    }
    
    /**
     * A null string counts as empty. A string already at least len long is returned unchanged,
     * never cut. For example, ("7", '0', 3, true) gives "007".
     */
    public static String padString( String str, char ch, int len, boolean left ) {
        if( str == null )
          str = "";
        int k = len - str.length();
        if( k <= 0 )
          return str;
        StringBuilder sb = new StringBuilder( k );
        for( int i = 0; i < k; i++ )
          sb.append( ch );
        if( left )
          return sb.toString()+str;
        return str+sb.toString();
      }
	
	public void setSelectionTimeListener(ActionListener sl ){
		this.selectionTimeListener=sl;
	}
    


	/**
	 * Set the objects that should get a darkerrim, by server
	 * 
	 * @param canvasEmphasizeObjectIDs
	 *            the objects with a darker rim
	 */
	public void setCanvasEmphasizeObjectIDsByServer(
			ArrayList<Integer> canvasEmphasizeObjectIDs) {
        // Unlike setCanvasEmphasizeObjectIDs, this never calls the selection listener and always
        // redraws.
        if (canvasEmphasizeObjectIDs == null) {
         return;
        }
        

		vo.setCanvasEmphasizeObjectIDs(canvasEmphasizeObjectIDs);
		updateView();
        System.out.println("TIPS: receiving  selected ObjectIDs by server size "+canvasEmphasizeObjectIDs.size()+" time "+getCurrentTimeString() );
	}

	/**
	 * Get the objects that should get a darker rim
	 * 
	 * @return the objects that should get a darkerRim
	 */
	public ArrayList<Integer> getCanvasEmphasizeObjectIDs() {
		return vo.getCanvasEmphasizeObjectIDs();
	}

	/**
	 * Get the id of the currently selected class.
	 * 
	 * @return the ID of the currently Selected class.
	 */
	public int getSelectedClassId() {
		return vo.getSelectedClassId();
	}

	/**
	 * Set the ID of the class we're interested in
	 * 
	 * @param selectedClassId
	 *            the currently Selected class.
	 */
	public void setSelectedClassId(int selectedClassId) {
		// The draw order is cleared first because it is sized to the old class's type count.
		vo.setEdgeDispOrder(null);
        vo.setSelectedClassId(selectedClassId);

		ArrayList<String> classes = getDataStorage().getClassNames();
		// Reads the id just stored. It must index an existing class, or get throws.
		ArrayList<String> types = getDataStorage().getTypeNames(
				classes.get(vo.getSelectedClassId()));
		// Colors are rebuilt for the new class's type count.
		cf.makecolors(types.size());

	}

	/**
	 * Updates all views (at the same time)
	 */
	public void updateView() {
		mainWindow.updateView();
	}

	/**
	 * Updates only the canvas part of the application
	 */
	public void updateCanvasData() {
		// h is the live selection set, not a copy.
		BarSelectionSet<BarSelection> h = vo.getSelectedTimeMomentBars();
		if (getDataStorage().hasSavedSettings()) {
			// the time may have changed. So just add the indices of the saved
			// setting again
			// initialize the time indices

			for (BarSelection aH : h) {

				addOneTimeMoment(aH.getIndex(), false);
			}
		}

		// With nothing selected, default to the first five time moments, or fewer if the data has
		// fewer. With 3 time ids, moments 0, 1 and 2 are chosen.
		if (h.size() <=0) {
			// nothing selected: select up to the first five time moments
			vo.getSelectedTimeMomentBars().clear();
			for (int i = 0; i < Math.min(dataStorage.getSizeTimeIDs(), 5); i++) {
				addOneTimeMoment(i, false);
			}
		} 
		mainWindow.updateOnlyCanvas();
		mainWindow.updateCanvasView();
	}

	/**
	 * Updates all data for this controller.
	 */
	public void updateData() {

		updateCanvasData();
        // Colors are only built once. Later class changes rebuild them in setSelectedClassId.
        if (!cf.isColorCreated(this)){
		ArrayList<String> classes = getDataStorage().getClassNames();
		ArrayList<String> types = getDataStorage()
				.getTypeNames(classes.get(vo.getSelectedClassId()));
		cf.makecolors(types.size());
        }
		mainWindow.updateData();

	}

	/**
	 * Check if filters are set
	 * 
	 * @return true, if filters are set
	 */
	public boolean hasFilters() {
		// A null filter matrix means nothing is filtered out.
		return vo.getFilters() != null;
	}

	/**
	 * Set whether the control button is pressed.
	 * @param b if Control buttien is pressed 
	 */
	public void controlPressed(boolean b) {
		controlPressed = b;
	}

	public boolean isAltPressed() {
		return altPressed;
	}

	/**
	 * return if shiftbutton is pressed 
	 * @return shift button is pressed
	 */ 
	public boolean shiftPressed() {
		return shiftPressed;
	}

	/**
	 * Check whether the control button is pressed (could be enough to jump to
	 * datastorage.
	 * 
	 * @return true if control is pressed
	 */
	public boolean isControlPressed() {
		return controlPressed;
	}

	/**
	 * Set or unset filters.
	 * 
	 * @param category
	 *            the class id
	 * @param itemid
	 *            the type id
	 * @param selected
	 *            the new filter settings
	 */
	public void updateFilter(int category, int itemid, Boolean selected) {
		if (!hasFilters()) {
			// On first use, build a classes-by-types matrix with every entry true, then change the
			// single cell. A null selected throws on unboxing.
			boolean[][] filters = new boolean[dataStorage.getClassNames()
					.size()][];
			for (int i = 0; i < filters.length; i++) {
				filters[i] = new boolean[dataStorage.getTypeNames(i).size()];
				for (int j = 0; j < dataStorage.getTypeNames(i).size(); j++)
					filters[i][j] = true;
			}
			vo.setFilters(filters);
		}
		vo.getFilters()[category][itemid] = selected;
		dataStorage.resetFiltered();
	}

	/**
	 * Set or clear the highlighted element.
	 * 
	 * @param category
	 *            the class id, -1 to clear
	 * @param itemid
	 *            the type id, -1 to clear
	 */
	public void setHighlightFor(int category, int itemid) {

		// Either index being -1 clears the highlight.
		if (category == -1 || itemid == -1) {
			getVo().setHighlightedElement(null);
		} else {
			getVo().setHighlightedElement(new int[] { category, itemid });
		}
	}

	/**
	 * get Highlighted elements;
	 * @return the highlighted elements
	 */
	public int[] getHighlight() {
		return getVo().getHighlightedElement();
	}

	public boolean hasHighlightedElement() {
		return vo.getHighlightedElement() != null;
	}

	/**
	 * Add a time moment to the marked moments.
	 * @param id time id
	 * @param locked if the time id is clicked or not
	 * @return true if the time id is valid and the moment was added
	 */
	private boolean addOneTimeMoment(int id, boolean locked) {
		// Short-circuits: an unknown time id never reaches the set. False is also returned when
		// the set's add returns false.
		return dataStorage.getTimeID(id) != null
				&& vo.getSelectedTimeMomentBars()
						.add(new BarSelection(id, locked));
	}

	/**
	 * Add a time moment to the selected time moments, triggered by server
	 * @param id 
	 * @param locked
	 * @return TRUE if valid id
	 */
	public boolean addTimeMomentByServer(int id, boolean locked) {
		return dataStorage.getTimeID(id) != null
				&& vo.getSelectedTimeMomentBars()
						.add(new BarSelection(id, locked));
	}
	/**
	 * Clear all marked time moments
	 */
	public void clearTimeMoments() {
		vo.getSelectedTimeMomentBars().clear();
	}

	/**
	 * Clear al marked time moments, when command sent by server
	 */
	public void resetMarkedByServer() {
        vo.getSelectedTimeMomentBars().clear();
	}

	/**
	 * Reset the view to normal, including resetting the values customized by
	 * the user.
	 */
	public void resetView() {
		// Selects class 1, so at least two classes must be loaded.
		resetView(1);
	}

	/**
	 * Reset the view to normal, including resetting the values customized by
	 * the user.
	 * @param classid the id of the class selected
	 */
	public void resetView(int classid) {
		// Filters go first. setSelectedClassId then clears the draw order and rebuilds colors
		// before the selections are cleared. No redraw happens here; callers must trigger one.
		vo.setFilters((boolean[][]) null);
		dataStorage.resetFiltered();
		setSelectedClassId(classid);
		vo.getSelectedTimeMomentBars().clear();
		vo.setCanvasEmphasizeObjectIDs(new ArrayList<Integer>());
		vo.setEdgeDispOrder(null);
		vo.setCanvasEmphasizeTypeID(-1);
		dataStorage.resetOrder();
	}

	/**
	 * Get the background color of
	 * @return the color used as Background
	 */
	public Color getBackgroundColor() {
		return backgroundColor;
	}

	/**
	 * Select marked time moments.
	 * @param ids ArrayList of selected time ids
	 * @param locked if they are locked
	 * @return true if all time moments were added
	 */
	public boolean selectTimeMoments(ArrayList<Integer> ids, boolean locked) {
		clearTimeMoments();
		// The listener is told after the old moments are cleared but before the new ones are
		// added.
		if (selectionTimeListener != null) {
			selectionTimeListener.actionPerformed(new ActionEvent(this, 0,
					"selected"));
		}
		return addSeveralTimeMoments(ids, locked);
	}

	/**
	 * Same as selectTimeMoments but never notifies the time listener.
	 */
	public boolean selectTimeMomentsbyServer(ArrayList<Integer> ids,
			boolean locked) {
		clearTimeMoments();

		return addSeveralTimeMoments(ids, locked);
	}

	private boolean addSeveralTimeMoments(ArrayList<Integer> ids, boolean b) {
		boolean ok = true;
		for (Integer id : ids) {
			// Every id is tried; a rejected id only makes the result false.
			ok = addOneTimeMoment(id, b) && ok;
		}
		return ok;
	}

	/**
	 * Set edges that should be emphasized. The rest of the edges is covert.
	 * 
	 * An array of two integers containing the leftID and Right ID.
	 * 
	 * @param arrayList
	 */
	public void setCanvasEmphasizeEdgeIDs(ArrayList<Integer[]> arrayList) {
		vo.setEmphasizeEdgeIDs(arrayList);

	}

	/**
	 * Get edges that shall be emphasized. The rest of the edges is covert.
	 * 
	 * @return the Array of connections that will be emphasized.
	 */
	public ArrayList<Integer[]> getCanvasEmphasizeTransitions() {
		return vo.getEmphasizeEdgeIDs();
	}

	/**
	 * Check whether an edge is emphasized.
	 * 
	 * @param leftID
	 *            the start ID
	 * @param rightID
	 *            the next ID
	 * @return true, if the edge is emphasized
	 */
	public boolean isEmphasizedTransition(int leftID, int rightID) {
		return vo.isEmphasizedTransition(leftID, rightID);
	}

	/**
	 * Emphasize a certain transition.
	 * 
	 * @param leftID
	 *            the start id
	 * @param rightID
	 *            the following id
	 */
	public void addEmphasizeTransition(int leftID, int rightID) {
		vo.addEmphasizeTransition(leftID, rightID);

	}

	/**
	 * Stop emphasizing a certain transition.
	 * 
	 * @param leftID
	 *            the start id
	 * @param rightID
	 *            the following id
	 */
	public void removeEmphasizeTransition(int leftID, int rightID) {
		vo.removeEmphasizeTransition(leftID, rightID);
	}

	/**
	 * Reset all the emphasized transitions. (no transition is emphasized any
	 * more).
	 */
	public void resetEmphasizeTransition() {
		vo.resetEmphasizeTransition();

	}

	/**
	 * 
	 * @param ids
	 *            ids of objects to be marked
	 */
	public void selectionChanged(String[] ids) {
		selectIDs(ids);
	}

	public void selectIDs(String[] ids) {
		System.out.println(" TIPS: selectIDs command received");
		ArrayList<Integer> canvasEmphasizeObjectIDs = new ArrayList<Integer>();
		int idsize = 0;
		for (String id1 : ids) {
			Integer id = null;
			// A non-numeric string throws NumberFormatException and aborts the whole selection.
			// parseInt never returns null, so only isIDOk filters.
			id = Integer.parseInt(id1);
			if (id != null && isIDOk(id)) {
				canvasEmphasizeObjectIDs.add(id);
			} else {
				idsize++;
			}
		}
		// Unknown ids are only counted and logged. The known ones are still applied.
		if (idsize > 0) {
			System.out.println("number of selected Ids not found" + idsize);
		}
		setCanvasEmphasizeObjectIDsByServer(canvasEmphasizeObjectIDs);

	}

	/**
	 * When selectIDs is set by server, the ids are stored in an array
	 * @param ids
	 */
	public void selectIDs(int[] ids) {
		System.out.println(" TIPS: selectIDs command received");
		ArrayList<Integer> canvasEmphasizeObjectIDs = new ArrayList<Integer>();
		int idsize = 0;
		for (int id : ids) {
			if (isIDOk(id)) {
				canvasEmphasizeObjectIDs.add(id);
			} else {
				idsize++;
			}
		}
		if (idsize > 0) {
			System.out.println("number of selected Ids not found" + idsize);
		}
		setCanvasEmphasizeObjectIDsByServer(canvasEmphasizeObjectIDs);
	}

	/**
	 * Linear scan over all object ids on every call. Compares int values, since Integer objects
	 * are not compared by identity here.
	 */
	private boolean isIDOk(Integer id) {
		// IDs are loaded from the datastorage.
		for (Integer i : dataStorage.getObjectIDs()) {
			if (i.intValue() == id.intValue()) {
				return true;
			}
		}
		return false;
	}


	/**
	 * When a timemoment is set by the server, this is the response.
	 * @param idx
	 */
	public void timeMomentsSelected(long[] idx) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (long anIdx : idx) {
			// Maps a time value to its step index. Values without a step are dropped silently.
			Integer id = getDataStorage().getTimeStep(anIdx);
			if (id != null) {
				ids.add(id);
			}
		}
		selectTimeMomentsbyServer(ids, false);
	}

	/**
	 * When a timemoment is set by the server, this is the response.
	 * @param idx
	 */
	public void timeMomentsSelected(int[] idx) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		// Values are taken as step indices unchecked. Invalid ones are skipped when added.
		for (int anIdx : idx) {
			ids.add(anIdx);
		}
		selectTimeMomentsbyServer(ids, false);
	}

	/**
	 * @return a list of selected times
	 */
	public ArrayList<Integer> getSelectedTimeMoments() {
		ArrayList<Integer> tids = new ArrayList<Integer>();
		for (BarSelection b : vo.getSelectedTimeMomentBars()) {
			tids.add(b.getIndex());
		}
		return tids;
	}

	/**
	 * set the labels for the time
	 * @param timeLabels
	 */
	public void setTimeLabels(Vector<String> timeLabels) {
		
		dataStorage.setTimeLabels(timeLabels);
	}

	/**
	 * @return colorFactory
	 */
	public ColorFactory getColorFactory() {
		return this.cf  ;
	}

	public void altpressed(boolean b) {
		this.altPressed=b;
		
	}

	public void shiftpressed(boolean b) {
		this.shiftPressed=b;
		
	}

	public void setTimeLabels(HashMap<Integer, String> timeLabelsMap) {
		dataStorage.setTimeLabels(timeLabelsMap);
		
	}

	public void setTimeLabelsbyTimeIDs(HashMap<Long, String> timeLabelsMap) {
		dataStorage.setTimeLabelsbyTimeIDs(timeLabelsMap);
		
	}

	public boolean isShiftPressed() {
		return shiftPressed;
	}

	/**
	 * Returns null when there is no model, the model is empty, there are no classes, or the
	 * selected class is out of range.
	 */
	public HashMap<Long, Integer> getTransitionfrequences(int interval) {
		if (dataStorage.getDataModel() == null) {
			return null;
		}
		if (dataStorage.getDataModel().isEmtpyModel()) {
			return null;
		}
		if (dataStorage.getDataModel().getClassNames().isEmpty()) {
			return null;
		}
		if (dataStorage.getDataModel().getClassNames().size() <= getSelectedClassId()) {
			return null;
		}
		String curclass = getDataStorage().getClassNames().get(
				getSelectedClassId());
		TransitionFrequences tf = new TransitionFrequences(
				dataStorage.getDataModel(), curclass, interval,
				this);
		return tf.getFreq();
	}

	public ActionListener getSelectionListener() {
		
		return this.selectionListener;
		
	}
	
	public void setWeightOrder(int   OldIndex,int curIndex){
		vo.setWeightOrder(OldIndex,curIndex);
	}
	
	public DataStorageTest getDataStorageTest(){
		return this.dataStorageTest;
	}

}
