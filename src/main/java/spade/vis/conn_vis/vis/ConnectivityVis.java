/*
 * Renders the 3D view with the fixed-function GL2 pipeline and turns mouse input into camera
 * changes and area picks. The camera state (center, distance, yaw, tilt) and the band settings are
 * kept here. Every display rebuilds the matrices in setUpView, keeps copies of them for
 * viewToMapPlane, runs any pending pick, refreshes the band's link opacities when bandDirty is
 * set, and then draws through dg. Mouse handlers only change state and ask for a repaint, so GL
 * calls stay inside the GLEventListener callbacks.
 */
package spade.vis.conn_vis.vis;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLEventListener;
import com.jogamp.opengl.GLProfile;
import com.jogamp.opengl.awt.GLCanvas;
import com.jogamp.opengl.fixedfunc.GLMatrixFunc;
import com.jogamp.opengl.glu.GLU;
import com.jogamp.opengl.util.texture.Texture;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Rectangle2D;
import java.nio.ByteBuffer;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.vecmath.Point2f;
import javax.vecmath.Point3f;

import de.torbevio.utils.IterableBitSet;
import drametor.geo.GeographicProjection;
import drametor.geo.MercatorProjection;
import drametor.tiles.Tile;
import drametor.tiles.TileHandler;
import drametor.tiles.TileLoader;

import spade.analysis.system.ESDACore;
import spade.vis.action.HighlightListener;
import spade.vis.action.Highlighter;
import spade.vis.database.AttributeTypes;
import spade.vis.database.DataTable;
import spade.vis.dmap.DGeoLayer;
import spade.vis.geometry.Geometry;
import spade.vis.geometry.RealPoint;
import spade.vis.geometry.RealPolyline;

/**
 * The 3D connectivity view: a GL2 canvas showing the areas of one layer on the map plane and the
 * links of another layer as arcs between the area centroids (all drawing is done by DrawGraphics).
 * Left drag turns the view, right drag moves the map, the wheel zooms; a click selects the area
 * under the mouse (with Shift or Ctrl it is added to or removed from the selection). The DQ band
 * is a horizontal band of the view whose map footprint selects the links running inside it.
 * Selections of the system's highlighters of both layers are taken over.
 */
public class ConnectivityVis extends GLCanvas implements GLEventListener, MouseListener,
		MouseMotionListener, MouseWheelListener, HighlightListener {
	private static final long serialVersionUID = 1L;
	/**
	 * Vertical field of view in degrees; it also sets the starting distance.
	 */
	private static final float FOVY = 45f;

	public DrawGraphics dg;

	private final ESDACore core;
	private final DGeoLayer areas, moves;
	/**
	 * Mercator-projected bounds of the areas' polylines; extent is their larger side and scales
	 * the distance, clipping planes, light and tile zoom.
	 */
	private final Rectangle2D areaBounds;
	private final float extent;
	/**
	 * Map camera: looks at center from distance, turned by yaw around the vertical and tilted by
	 * tilt (degrees, 0 = straight down).
	 */
	private final Point2f center;
	private float distance, yaw = 0f, tilt = 35f;
	private final GLU glu = new GLU();
	/**
	 * Copied from GL in every setUpView, so viewToMapPlane and the drag handlers work with the
	 * last drawn frame.
	 */
	private final double[] modelview = new double[16], projection = new double[16];
	private final int[] viewport = new int[4];

	/**
	 * A negative position stands for the middle of the view.
	 */
	private float focusAreaHeight = 30f, focusAreaPosition = -1f;
	/**
	 * Set whenever the band's map footprint may have moved (band change, resize, pan, turn or
	 * zoom); display then recomputes the link opacities once and clears the flag.
	 */
	private boolean bandDirty = false;

	/**
	 * Display list of the area grid, built in init and freed in dispose.
	 */
	private int gridList = 0;
	/**
	 * pickAt is a click waiting for the next display; lastDrag is the previous mouse point of a
	 * drag, and is null when no button is held.
	 */
	private Point pickAt = null, lastDrag = null;
	private boolean pickToggle = false;

	/**
	 * Optional map background
	 */
	private final TileHandler mapTiles;
	/**
	 * Both are created in init only when mapTiles is given, and tiles are drawn only then.
	 */
	private TileLoader tileLoader = null;
	private MapTileCache tileCache = null;

	/**
	 * @param mapTiles source of background map tiles; null for no background
	 */
	public ConnectivityVis(ESDACore core, DGeoLayer areas, DGeoLayer moves, TileHandler mapTiles) {
		super(new GLCapabilities(GLProfile.get(GLProfile.GL2)));
		this.core = core;
		this.areas = areas;
		this.moves = moves;
		this.mapTiles = mapTiles;
		areaBounds = projectedBounds(areas);
		extent = (float) Math.max(areaBounds.getWidth(), areaBounds.getHeight());
		center = new Point2f((float) areaBounds.getCenterX(), (float) areaBounds.getCenterY());
		// At this distance, half the vertical view angle spans extent, so a strip twice the extent
		// high fits at the centre; with extent 100, tan 22.5° ≈ 0.414 gives a distance of about
		// 241.
		distance = (float) (extent / Math.tan(Math.toRadians(FOVY / 2)));

		dg = new DrawGraphics(this, core, areas, moves);

		// One listener registration per distinct highlighter, undone in removeNotify.
		for (Highlighter hl : highlighters())
			hl.addHighlightListener(this);
		addGLEventListener(this);
		addMouseListener(this);
		addMouseMotionListener(this);
		addMouseWheelListener(this);
	}

	private static Rectangle2D projectedBounds(DGeoLayer layer) {
		GeographicProjection proj = new MercatorProjection();
		Rectangle2D.Double r = null;
		for (int i = 0; i < layer.getObjectCount(); i++) {
			Geometry g = layer.getObject(i).getGeometry();
			// Only polyline geometries count toward the bounds.
			if (!(g instanceof RealPolyline))
				continue;
			for (RealPoint p : ((RealPolyline) g).p) {
				double x = proj.projectLon(p.x), y = proj.projectLat(p.y);
				if (r == null)
					r = new Rectangle2D.Double(x, y, 0, 0);
				else
					r.add(x, y);
			}
		}
		// When there are no points, a unit square at the origin is used, so extent and distance
		// stay positive.
		return r != null ? r : new Rectangle2D.Double(0, 0, 1, 1);
	}

	private Vector<Highlighter> highlighters() {
		Vector<Highlighter> v = new Vector<Highlighter>(2);
		for (DGeoLayer l : new DGeoLayer[] { areas, moves }) {
			Highlighter hl = core.getHighlighterForSet(l.getEntitySetIdentifier());
			// Both layers may share one highlighter; it is kept once so the view is not notified
			// twice.
			if (hl != null && !v.contains(hl))
				v.add(hl);
		}
		return v;
	}

	@Override
	public void removeNotify() {
		// Unregisters before the peer goes, so the highlighters stop calling a removed view.
		for (Highlighter hl : highlighters())
			hl.removeHighlightListener(this);
		super.removeNotify();
	}

	/**
	 * Encodes index+1 into the RGB bytes of an ID colour (0 is the background) and the kind into
	 * the alpha (255-kind).
	 */
	public static float[] assembleIDColor(int index, int kind, float[] store) {
		if (store == null)
			store = new float[4];
		// Adding 1 reserves black (0) for the background. The index uses 24 bits across RGB with
		// the low byte in red: index 0 gives (1,0,0) and index 256 gives (1,1,0) in byte units.
		int v = index + 1;
		store[0] = (v & 0xff) / 255f;
		store[1] = ((v >> 8) & 0xff) / 255f;
		store[2] = ((v >> 16) & 0xff) / 255f;
		store[3] = (255 - kind) / 255f;
		return store;
	}

	public static byte[] assembleIDColor(int index, int kind, byte[] store) {
		if (store == null)
			store = new byte[4];
		int v = index + 1;
		// The byte casts keep the low 8 bits, giving the same bytes as the float version.
		store[0] = (byte) v;
		store[1] = (byte) (v >> 8);
		store[2] = (byte) (v >> 16);
		store[3] = (byte) (255 - kind);
		return store;
	}

	/**
	 * Inverse of assembleIDColor: the index, or -1 for the background.
	 */
	public static int decodeIDColor(byte r, byte g, byte b) {
		// The & 0xff undoes Java's sign extension of bytes; bytes (1,1,0) give 257-1=256, and all
		// zeros give -1.
		return ((r & 0xff) | (g & 0xff) << 8 | (b & 0xff) << 16) - 1;
	}

	public Rectangle2D getAreaBounds() {
		return areaBounds;
	}

	public float getExtent() {
		return extent;
	}

	public int getViewHeight() {
		return getHeight();
	}

	// ------------------------------ DQ band ------------------------------

	/**
	 * The band in view coordinates: the whole width, focusAreaHeight high, centred at
	 * focusAreaPosition (the middle of the view until set).
	 */
	public Rectangle2D getFocusArea() {
		// For example, a height of 30 in a 400-pixel-high view with no position set gives a band
		// from y=185 to y=215.
		float y = getFocusAreaPosition();
		return new Rectangle2D.Float(0, y - focusAreaHeight / 2, getWidth(), focusAreaHeight);
	}

	public float getFocusAreaHeight() {
		return focusAreaHeight;
	}

	public float getFocusAreaPosition() {
		return focusAreaPosition < 0 ? getViewHeight() / 2f : focusAreaPosition;
	}

	public void setFocusAreaHeight(float h) {
		focusAreaHeight = h;
		bandDirty = true;
	}

	/**
	 * Positions below 1 (the least the options frame offers; it writes back 0 when it is built
	 * before the view has a size) mean the middle of the view.
	 */
	public void setFocusAreaPosition(float y) {
		// For example, 0 or 0.5 both become -1, which means the middle.
		focusAreaPosition = y < 1 ? -1 : y;
		bandDirty = true;
	}

	/**
	 * Moves the view point p (x, y in pixels from the top left) to the point of the map plane z=0
	 * seen there, using the matrices of the last frame.
	 */
	public void viewToMapPlane(Point3f p) {
		double[] a = new double[3], b = new double[3];
		// GL window coordinates count y from the bottom, so the pixel's y is flipped.
		double wy = viewport[3] - p.y;
		glu.gluUnProject(p.x, wy, 0, modelview, 0, projection, 0, viewport, 0, a, 0);
		glu.gluUnProject(p.x, wy, 1, modelview, 0, projection, 0, viewport, 0, b, 0);
		// Unprojecting at depths 0 and 1 gives the near and far ends of the pixel's ray, and t
		// finds where z reaches 0; for example, a near z of 10 and a far z of -30 give t=0.25.
		double t = a[2] / (a[2] - b[2]);
		p.set((float) (a[0] + t * (b[0] - a[0])), (float) (a[1] + t * (b[1] - a[1])), 0f);
	}

	// ------------------------------ attribute choice ------------------------------

	public String selectLinkWidthMapping() {
		return selectNumericAttribute(moves.getThematicData(), "Link width");
	}

	/**
	 * Link opacity runs from the score of the start area to that of the end area, so it maps an
	 * area attribute.
	 */
	public String selectLinkOpacityMapping() {
		return selectNumericAttribute(areas.getThematicData(), "Link opacity");
	}

	public String selectPolygonColorMapping() {
		return selectNumericAttribute(areas.getThematicData(), "Area colour");
	}

	public String selectPolygonHeightMapping() {
		return selectNumericAttribute(areas.getThematicData(), "Area height");
	}

	public String selectPolygonOpacityMapping() {
		return selectNumericAttribute(areas.getThematicData(), "Area opacity");
	}

	/**
	 * Asks for one numeric attribute of the table; returns its identifier, or null if cancelled.
	 */
	private String selectNumericAttribute(DataTable table, String what) {
		// names and ids stay parallel, so the chosen name's position yields its identifier; a null
		// table leads to the warning.
		Vector<String> names = new Vector<String>(), ids = new Vector<String>();
		for (int i = 0; table != null && i < table.getAttrCount(); i++)
			if (AttributeTypes.isNumericType(table.getAttributeType(i))) {
				names.add(table.getAttributeName(i));
				ids.add(table.getAttributeId(i));
			}
		if (names.isEmpty()) {
			JOptionPane.showMessageDialog(this, "No numeric attributes found!", what, JOptionPane.WARNING_MESSAGE);
			return null;
		}
		Object sel = JOptionPane.showInputDialog(this, "Attribute to map:", what, JOptionPane.QUESTION_MESSAGE,
				null, names.toArray(), names.get(0));
		return sel == null ? null : ids.get(names.indexOf(sel));
	}

	// ------------------------------ highlighters ------------------------------

	@Override
	public void highlightSetChanged(Object source, String setId, Vector highlighted) {
		dg.getSelectionManager().applyHighlighterTransientChange(setId, highlighted);
	}

	@Override
	public void selectSetChanged(Object source, String setId, Vector selected) {
		// Redraws only when the selection manager reports that the selection actually changed.
		if (dg.getSelectionManager().applyHighlighterSelectionChange(setId, selected)) {
			dg.invalidateSelectionState();
			repaint();
		}
	}

	// ------------------------------ rendering ------------------------------

	@Override
	public void init(GLAutoDrawable drawable) {
		GL2 gl = drawable.getGL().getGL2();
		// This state is enabled once per GL context; display switches lighting and blending per
		// frame.
		gl.glEnable(GL.GL_DEPTH_TEST);
		gl.glEnable(GL2.GL_NORMALIZE);
		gl.glEnable(GL2.GL_COLOR_MATERIAL);
		gl.glColorMaterial(GL.GL_FRONT_AND_BACK, GL2.GL_AMBIENT_AND_DIFFUSE);
		gl.glLightModeli(GL2.GL_LIGHT_MODEL_TWO_SIDE, 1);
		gl.glEnable(GL2.GL_LIGHT0);
		gridList = dg.createAreasGridList(gl);
		if (mapTiles != null) {
			tileCache = new MapTileCache(gl.getGLProfile());
			tileLoader = new TileLoader();
			tileLoader.setGLProfile(gl.getGLProfile());
			tileLoader.setTileHandler(mapTiles);
			// Each loaded tile triggers a repaint, so it shows up without user input.
			tileLoader.setOnTileLoadedRunnable(this::repaint);
		}
	}

	@Override
	public void dispose(GLAutoDrawable drawable) {
		GL2 gl = drawable.getGL().getGL2();
		gl.glDeleteLists(gridList, 1);
		if (tileCache != null)
			tileCache.destroy(gl);
	}

	@Override
	public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height) {
		// Only marks the band: the viewport is read in setUpView at the next display, and a new
		// size moves the band's map footprint.
		bandDirty = true;
	}

	private void setUpView(GL2 gl) {
		gl.glGetIntegerv(GL.GL_VIEWPORT, viewport, 0);
		gl.glMatrixMode(GLMatrixFunc.GL_PROJECTION);
		gl.glLoadIdentity();
		// The size is clamped to at least 1, so a zero-sized canvas does not divide by zero; the
		// near and far planes scale with distance and extent.
		glu.gluPerspective(FOVY, Math.max(1, viewport[2]) / (float) Math.max(1, viewport[3]), distance * 0.01f,
				distance * 10f + extent * 10f);
		gl.glMatrixMode(GLMatrixFunc.GL_MODELVIEW);
		gl.glLoadIdentity();
		// These are applied to vertices in reverse order: move center to the origin, yaw around
		// the vertical, tilt about x, then push back by distance.
		gl.glTranslatef(0, 0, -distance);
		gl.glRotatef(-tilt, 1, 0, 0);
		gl.glRotatef(yaw, 0, 0, 1);
		gl.glTranslatef(-center.x, -center.y, 0);
		// Read back after the setup, so unprojection uses exactly this frame's matrices.
		gl.glGetDoublev(GLMatrixFunc.GL_PROJECTION_MATRIX, projection, 0);
		gl.glGetDoublev(GLMatrixFunc.GL_MODELVIEW_MATRIX, modelview, 0);
	}

	@Override
	public void display(GLAutoDrawable drawable) {
		GL2 gl = drawable.getGL().getGL2();
		// Must run first, because the pick and the band both depend on the current matrices.
		setUpView(gl);
		// The pick draws ID colours into the same buffer, and the clear below erases them before
		// the visible frame is drawn.
		if (pickAt != null)
			pickArea(gl);
		if (bandDirty && dg.isDQBandFilterActive())
			dg.updateLinkOpacitiesFor(getFocusArea());
		bandDirty = false;

		gl.glClearColor(1f, 1f, 1f, 1f);
		gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);
		gl.glDisable(GL2.GL_LIGHTING);
		gl.glEnable(GL.GL_BLEND);
		gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
		// Map tiles are drawn first; drawMapTiles clears depth afterwards, so the map never hides
		// the geometry.
		if (tileLoader != null)
			drawMapTiles(gl);
		// light from above, behind the viewer's right shoulder
		float[] light = { center.x + extent, center.y - extent, 2 * extent, 1f };
		gl.glLightfv(GL2.GL_LIGHT0, GL2.GL_POSITION, light, 0);

		gl.glColor4f(0.5f, 0.5f, 0.5f, 1f);
		gl.glCallList(gridList);
		dg.drawAreas(gl, false);
		// When dg is not drawing the areas, selected areas still get outlines.
		if (!dg.isDrawAreas()) {
			gl.glColor4f(1f, 0.8f, 0f, 1f);
			IterableBitSet sel = dg.getSelectionManager().getAreasSelectedInCV();
			for (int i = sel.nextSetBit(0); i >= 0; i = sel.nextSetBit(i + 1))
				dg.drawAreaOutline(gl, i);
		}
		dg.drawCentroids(gl, false);
		if (dg.isDrawLinks())
			dg.drawLinks(gl, false);
		if (dg.isDQBandFilterActive())
			drawFocusArea(gl);
	}

	/**
	 * Draws the map footprint of the DQ band.
	 */
	private void drawFocusArea(GL2 gl) {
		Rectangle2D r = getFocusArea();
		Point3f ll = new Point3f((float) r.getMinX(), (float) r.getMaxY(), 0),
				lr = new Point3f((float) r.getMaxX(), (float) r.getMaxY(), 0),
				ur = new Point3f((float) r.getMaxX(), (float) r.getMinY(), 0),
				ul = new Point3f((float) r.getMinX(), (float) r.getMinY(), 0);
		for (Point3f p : new Point3f[] { ll, lr, ur, ul })
			viewToMapPlane(p);
		gl.glDisable(GL2.GL_LIGHTING);
		gl.glColor4f(0.2f, 0.4f, 1f, 1f);
		dg.drawRectangle(gl, ll, lr, ur, ul);
	}

	/**
	 * Draws the areas in ID colours, reads the pixel under pickAt and changes the area selection
	 * accordingly; a click beside all areas clears the selection.
	 */
	private void pickArea(GL2 gl) {
		// Clearing to zero makes every pixel outside all areas decode to -1.
		gl.glClearColor(0f, 0f, 0f, 0f);
		gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);
		gl.glPushAttrib(GL2.GL_ENABLE_BIT);
		// Dithering could alter the ID colours; popping the pushed enable bits restores it.
		gl.glDisable(GL.GL_DITHER);
		dg.drawAreasGrid(gl, true);
		dg.drawAreas(gl, true);
		gl.glPopAttrib();
		ByteBuffer px = ByteBuffer.allocateDirect(4);
		// Flips y into GL window coordinates; only red, green and blue carry the index.
		gl.glReadPixels(pickAt.x, viewport[3] - 1 - pickAt.y, 1, 1, GL.GL_RGBA, GL.GL_UNSIGNED_BYTE, px);
		int area = decodeIDColor(px.get(0), px.get(1), px.get(2));
		Point3f p = new Point3f(pickAt.x, pickAt.y, 0);
		viewToMapPlane(p);
		dg.setPickedPoint(new Point2f(p.x, p.y));
		// With Shift or Ctrl, a hit area is added to the selection; otherwise the picked index, -1
		// on a miss, goes to setSelectedArea.
		if (pickToggle && area >= 0) {
			dg.addToSelectedAreas(area);
			dg.invalidateSelectionState();
		} else
			dg.setSelectedArea(area);
		// Cleared so each click is picked only once.
		pickAt = null;
	}

	private void drawMapTiles(GL2 gl) {
		// The zoom level and the covered tiles depend only on the whole areas' bounds, not on the
		// current camera.
		int zoom = mapTiles.getDefaultZoomLevel(extent);
		gl.glEnable(GL.GL_TEXTURE_2D);
		gl.glColor4f(1f, 1f, 1f, 1f);
		for (Tile t : mapTiles.getTiles(mapTiles.getMapBounds(areaBounds, zoom), zoom)) {
			Texture tex = tileCache.getOrStore(gl, tileLoader.getTile(t.xId, t.yId, t.zoomLevel));
			// Tiles without a texture yet are skipped in this frame.
			if (tex == null)
				continue;
			tex.bind(gl);
			gl.glBegin(GL2.GL_QUADS);
			gl.glTexCoord2d(t.u0, t.v0);
			gl.glVertex3d(t.x0, t.y0, 0);
			gl.glTexCoord2d(t.u1, t.v0);
			gl.glVertex3d(t.x1, t.y0, 0);
			gl.glTexCoord2d(t.u1, t.v1);
			gl.glVertex3d(t.x1, t.y1, 0);
			gl.glTexCoord2d(t.u0, t.v1);
			gl.glVertex3d(t.x0, t.y1, 0);
			gl.glEnd();
		}
		gl.glDisable(GL.GL_TEXTURE_2D);
		// Clearing depth keeps the flat map from hiding anything drawn at z=0 after it.
		gl.glClear(GL.GL_DEPTH_BUFFER_BIT);
	}

	// ------------------------------ mouse ------------------------------

	@Override
	public void mouseClicked(MouseEvent e) {
		// Picking needs the GL context, so the click is only recorded here and handled in the next
		// display.
		pickAt = e.getPoint();
		pickToggle = e.isShiftDown() || e.isControlDown();
		repaint();
	}

	@Override
	public void mousePressed(MouseEvent e) {
		lastDrag = e.getPoint();
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		lastDrag = null;
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		if (lastDrag == null)
			return;
		int dx = e.getX() - lastDrag.x, dy = e.getY() - lastDrag.y;
		if (SwingUtilities.isLeftMouseButton(e)) {
			// Half a degree per pixel, with tilt kept within 0 to 80 degrees; for example,
			// dragging up 20 pixels from a tilt of 35 gives 45.
			yaw += dx * 0.5f;
			tilt = Math.max(0f, Math.min(80f, tilt - dy * 0.5f));
		} else {
			// A right drag pans by the difference of the two points on the map plane, so the spot
			// under the cursor follows it.
			Point3f p0 = new Point3f(lastDrag.x, lastDrag.y, 0), p1 = new Point3f(e.getX(), e.getY(), 0);
			viewToMapPlane(p0);
			viewToMapPlane(p1);
			center.x += p0.x - p1.x;
			center.y += p0.y - p1.y;
		}
		lastDrag = e.getPoint();
		bandDirty = true;
		repaint();
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		// Each wheel step scales the distance by 1.1: two steps away give 1.21 times the distance,
		// and negative steps zoom in.
		distance *= (float) Math.pow(1.1, e.getPreciseWheelRotation());
		bandDirty = true;
		repaint();
	}

	@Override
	public void mouseMoved(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}
}
