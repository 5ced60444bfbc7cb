/*
 * Draws one stacked bar for a single time moment and turns clicks on it into emphasis changes on
 * the controller. On each paint, the bar height for the selected class is split into one rectangle
 * per type, scaled against data.getMax(). The same pass rebuilds the per-type lists of y
 * positions, heights, counts and object ids that the getters return, so those lists are empty
 * until the first paint. The inner mouse listener hit-tests the rectangles from the last paint to
 * show a popup or to change the emphasized type and object ids.
 */
package gui.canvas;

import data.DataStorage;

import gui.canvas.components.MyRectangle2D;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import main.Controller;

/** one bar which represents the number of item types at one time moment */
public class DataBar extends Component {

	private static final long serialVersionUID = -2084915786997689849L;
	/** time id of the visualized time */
	private final long timeID;
	/** space at the bottom of the bar */
	private static final int bottomSpace = 15;
	/** data source */
	private final DataStorage data;
	/** data only of the selected time id */
	private final DataStorage reducedData;

	/** main controller */
	private final Controller controller;
	/** rectangles of all types */
	private ArrayList<MyRectangle2D> rects = new ArrayList<MyRectangle2D>();
	/** list with the Y positions of the items */
	private ArrayList<Float> yList = new ArrayList<Float>();
	/**
	 * Rounded heights of the type rectangles, index-aligned with yList and typeCountList.
	 */
	private ArrayList<Float> hList = new ArrayList<Float>();
	/** list with type counts */
	private ArrayList<Float> typeCountList = new ArrayList<Float>();
	/** list of object ids for each type */
	private final ArrayList<ArrayList<Integer>> objectIDsList = new ArrayList<ArrayList<Integer>>();
	/** order index of the time moment */
	private final int origtimeID;

	/** Constructor
	 * @param dataStorage complete data storage
	 * @param controller main controller
	 * @param timeID the time moment id
	 */
	public DataBar(final DataStorage dataStorage, final Controller controller, final int timeID) {
		// The constructor argument is an order index; it is kept for getTimeIndex while timeID
		// holds the id that storage maps it to.
		origtimeID = timeID;
		this.timeID = dataStorage.getTimeID(timeID);
		this.controller = controller;
		this.data = dataStorage;
		// reducedData holds only this time moment, so all per-bar counts below come from it.
		this.reducedData = dataStorage.reduceDataStorage(this.timeID);

		addMouseListener(new DataBarMouseListener(this));

	}
	
	/**
	 * 
	 * @return the order id of the data bar
	 */
	public int getTimeIndex(){		
		return origtimeID;
	}

	@Override
	public void paint(final Graphics g) {
		super.paint(g);
		final Graphics2D g2d = (Graphics2D) g;

		final int classID = this.controller.getSelectedClassId();

		// bottomSpace pixels are kept free below the bars for the time label.
		final float heightStart = getHeight() - bottomSpace;

		final ArrayList<String> classes = this.controller.getDataStorage().getClassNames();
		final ArrayList<String> types = this.controller.getDataStorage().getTypeNames(classes.get(classID));
		final ArrayList<String> reducedTypes = this.reducedData.getTypeNames(classes.get(classID));

		final float maxClassCount = this.data.getMax();
		final float classCount = this.reducedData.getClassCount(classes.get(classID));
		// Example: heightStart 285, max 100 and classCount 40 give a bar 114 pixels high.
		final float height = heightStart * (classCount / maxClassCount);
		// These lists are replaced on every paint, so the getters and the mouse listener always
		// see the most recent layout.
		this.rects = new ArrayList<MyRectangle2D>();
		this.yList = new ArrayList<Float>();
		this.hList = new ArrayList<Float>();
		this.typeCountList = new ArrayList<Float>();
		this.objectIDsList.clear();

		float prevTypeCount = 0;
		// Types come from the full storage, so every bar has the same rectangles in the same
		// order; a type absent at this moment keeps count 0 and an empty id list.
		for (int typeID = 0; typeID < types.size(); typeID++) {
			float typeCount = 0;

			ArrayList<Integer> objectIds = new ArrayList<Integer>(); // necessary to prevent NPE if list contains no
																							// data

			DataStorage typeData = new DataStorage();
			// Only a type present in reducedData gets a real count, data subset and object ids.
			for (final String reducedType : reducedTypes) {
				if (reducedType.contentEquals(types.get(typeID))) {
					typeCount = this.reducedData.getTypeCount(classes.get(classID), types.get(typeID));
					typeData = this.reducedData.reduceDataStorage(classes.get(classID), types.get(typeID));
					objectIds = typeData.getObjectIDs();
					break;
				}
			}
			
			this.objectIDsList.add(objectIds);

			this.typeCountList.add(typeCount);

			
			final float x = 0;
			// Types stack upward from the bottom. Example: heightStart 285, classCount 40, height
			// 114, prevTypeCount 10 and typeCount 20 give y = 285 - 30/40*114 = 199.5.
			float y = heightStart - (prevTypeCount + typeCount) / classCount * height;
			
			this.yList.add(y);
			final float w = getWidth();
			float h = typeCount / classCount * height;
			
			// The height absorbs the rounding of y, so the bottom edge stays near its unrounded
			// place. Example: h 57 + 199.5 - 200 = 56.5, which rounds to 57 with y 200.
			h = h + y - (float)Math.round(y);
			h = Math.round(h);
			y = Math.round(y);
			this.hList.add(h);

			// create color index for item type to display when selected in type
			// table
			final Color color = this.controller.getColorFactory().getColor(
							(Integer) ((Hashtable<?, ?>) this.controller
							.getDataStorage().getDataIndices().get(this.controller.getDataStorage().getClassNames().get(this.controller.getVo().getSelectedClassId()))).get(types.get(typeID)),
							types.size());

			// Drawing at y+1 with height h-1 leaves a one-pixel gap between stacked types.
			final MyRectangle2D rect = new MyRectangle2D(x, y + 1, w, h - 1, typeData, objectIds, typeID, types.size(),
					this.controller, color);
			this.rects.add(rect);

			rect.paint(g);

			prevTypeCount += typeCount;
		}

		// paint the time label
		final Shape clip = g2d.getClip();
		// The clip is lifted so the label can be drawn at the bottom edge; it is restored after
		// drawing.
		g2d.setClip(null);
		g2d.setColor(new Color(0, 0, 0));
		// The composite is reset to fully opaque so the label does not inherit whatever composite
		// is left on the graphics.
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));

		final String timeIDString = this.controller.getDataStorage().getTimeLabel(timeID);

		// The label is centred by assuming about 7 pixels per character. Example: width 60 and a
		// 4-character label give x = 30 - 14 = 16.
		g2d.drawString(timeIDString, getWidth() / 2 - timeIDString.length() * 3.5f, getHeight());

		g2d.setClip(clip);

	}

	/**
	 * 
	 * @return Y Positions of all type rectangles
	 */
	public ArrayList<Float> getYPos() {
		return this.yList;
	}
	
	public ArrayList<Float> getHPos() {
		return this.hList;
	}
	
	/**
	 * 
	 * @return type count of each type
	 */
	public ArrayList<Float> getTypeCount() {
		return this.typeCountList;
	}

	/**
	 * 
	 * @return list of object ids of each type
	 */
	public ArrayList<ArrayList<Integer>> getObjectIds() {
		return this.objectIDsList;
	}

	/**
	 * 
	 * @return all data from the time moment
	 */
	public DataStorage getData() {
		return this.reducedData;
	}

	/**
	 * 
	 * @return time id of the selected time moment
	 */
	public long getTimeID() {
		return this.timeID;
	}

	/** the tooltip for the time moment */
	private String setShortTooltip() {
		String tt = "<html><b><font color=#000000> Nr Objects: " + this.objectIDsList.size() + "</font><br>";
		tt = tt + "</b></html>";
		return tt;
	}

	/**
	 * Hit-tests a press against the rectangles of the last paint; a press that hits none clears
	 * both emphasized type and object ids.
	 */
	public final class DataBarMouseListener extends MouseAdapter {

		final DataBar databar;

		public DataBarMouseListener(final DataBar dataBar) {
			this.databar = dataBar;
		}

		@Override
		public void mousePressed(final MouseEvent e) {
			super.mousePressed(e);

			final int pressedButton = e.getButton();
			final int x = e.getX();
			final int y = e.getY();

			for (final MyRectangle2D rect : DataBar.this.rects) {
				if (rect.isIn(x, y)) {

					if (pressedButton == MouseEvent.BUTTON3) {
						final JPopupMenu menu = new JPopupMenu();

						final int typeid = rect.getTypeID();
						final ArrayList<String> classes = DataBar.this.controller.getDataStorage().getClassNames();

						final int classID = DataBar.this.controller.getSelectedClassId();

						final ArrayList<String> types = DataBar.this.controller.getDataStorage().getTypeNames(
								classes.get(classID));

						// Falls back to the numeric type id when no type name exists at that
						// index.
						String typtext = typeid + "";
						if (types != null && types.size() > typeid && typeid >= 0) {
							typtext = types.get(typeid);
						}

						final String text = " Nr. Objects: " + rect.getObjectIds().size();
						final JMenuItem item2 = new JMenuItem(text);
						menu.add(item2);
						final JMenuItem item1 = new JMenuItem(typtext);
						menu.add(item1);

						menu.show(this.databar, e.getX(), e.getY());
						// Returning after the first hit keeps a press from reaching later
						// rectangles or the clearing code at the end.
						return;
					}

					if (pressedButton == MouseEvent.BUTTON1) {
						// Clicking the already emphasized type toggles the emphasis off, which is
						// stored as -1.
						if (rect.getTypeID() == DataBar.this.controller.getCanvasEmphasizeTypeID()) {
							DataBar.this.controller.setCanvasEmphasizeTypeID(-1);
						} else {
							DataBar.this.controller.setCanvasEmphasizeTypeID(rect.getTypeID());
						}

						if (DataBar.this.controller.isControlPressed()) {
							// Ctrl adds the rectangle's ids to the current emphasis; ids already
							// present are not removed, so duplicates can appear.
							final ArrayList<Integer> newids = new ArrayList<Integer>(
									DataBar.this.controller.getCanvasEmphasizeObjectIDs());
							newids.addAll(rect.getObjectIds());
							DataBar.this.controller.setCanvasEmphasizeObjectIDs(newids);
						} else if (DataBar.this.controller.isAltPressed()) {
							// Alt keeps only the ids that occur both in the rectangle and in the
							// current emphasis.
							final ArrayList<Integer> newids = new ArrayList<Integer>();
							final ArrayList<Integer> oldids = DataBar.this.controller.getCanvasEmphasizeObjectIDs();
							for (final Integer id : rect.getObjectIds()) {
								for (final Integer oid : oldids) {
									if (id.intValue() == oid.intValue()) {
										newids.add(id);
									}
								}
							}
							DataBar.this.controller.setCanvasEmphasizeObjectIDs(newids);
						} else {
							DataBar.this.controller.setCanvasEmphasizeObjectIDs(rect.getObjectIds());
						}

						return;
					}
				}
			}

			// Reached only when the press hit no rectangle.
			DataBar.this.controller.setCanvasEmphasizeTypeID(-1);
			DataBar.this.controller
					.setCanvasEmphasizeObjectIDs(new ArrayList<Integer>());

		}
	}

}
