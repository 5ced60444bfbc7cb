/*
 * Renders a set of trajectories in a JOGL canvas, as 2D lines on the ground plane and as bands
 * stacked in height above a map, with a radial query view, a color legend, a filter slider, a
 * compass rose and a help panel on top. Input events and public setters never draw directly; they
 * clear flags in the `valid` EnumSet and request a repaint. `display` then rebuilds only the stale
 * parts, in dependency order, and paints. Hit testing renders an integer ID image into an
 * offscreen framebuffer and reads the pixel under the mouse, which drives highlighting, the query
 * lens position and which drag starts on a press. Snapshots of order, encoding, selection,
 * settings, camera and filter are serialized into an undo/redo list and to a file, and a
 * class-name filter limits what loading may resolve.
 */
package drametor.visual;

import com.jogamp.common.nio.Buffers;
import com.jogamp.newt.event.KeyEvent;
import com.jogamp.newt.event.KeyListener;
import com.jogamp.newt.event.MouseEvent;
import com.jogamp.newt.event.MouseListener;
import com.jogamp.newt.event.awt.AWTKeyAdapter;
import com.jogamp.newt.event.awt.AWTMouseAdapter;
import com.jogamp.opengl.FBObject;
import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL3;
import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLEventListener;
import com.jogamp.opengl.GLException;
import com.jogamp.opengl.GLProfile;
import com.jogamp.opengl.GLRunnable;
import com.jogamp.opengl.awt.GLCanvas;
import com.jogamp.opengl.glu.GLU;
import com.jogamp.opengl.util.GLReadBufferUtil;

import ctvt.anim.FractionalAnimator;
import ctvt.camera.AnimatedCamera;
import ctvt.camera.Camera;
import ctvt.camera.DefaultCamera;
import ctvt.geom.Rectanglef;
import ctvt.gl.GLMatrix;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point2f;
import javax.vecmath.Point2i;
import javax.vecmath.Point3f;
import javax.vecmath.Tuple3f;
import javax.vecmath.Vector3f;

import drametor.geo.GeoUtil;
import drametor.geo.GeographicProjection;
import drametor.model.TrajectoriesData;
import drametor.model.Trajectory;
import drametor.model.TrajectoryPoint;
import drametor.tiles.Tile;
import drametor.tiles.TileHandler;
import drametor.time.TemporalResolution;
import drametor.util.BitmapFont;
import drametor.visual.gl.BinRenderer;
import drametor.visual.gl.CircleRenderer;
import drametor.visual.gl.CompassRenderer;
import drametor.visual.gl.CylinderRenderer;
import drametor.visual.gl.EncodingTextureData;
import drametor.visual.gl.LineRenderer;
import drametor.visual.gl.MapTileRenderer;
import drametor.visual.gl.NewTextRenderer;
import drametor.visual.gl.PointRenderer;
import drametor.visual.gl.QueryDotRenderer;
import drametor.visual.gl.QueryTimeLinkRenderer;
import drametor.visual.gl.RectangleRenderer;
import drametor.visual.gl.TextRenderer;
import drametor.visual.gl.TrajectoryBandRenderer;
import drametor.visual.gl.TrajectoryLineRenderer;
import drametor.visual.gl.TrajectoryVertexData;

/**
 * Acts as canvas, GL event listener and mouse/key listener at the same time; the constructor
 * registers this instance for all three roles, so every callback reads and writes the same fields
 * declared below.
 */
public class Visualization extends GLCanvas implements GLEventListener, MouseListener, KeyListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Asks for a GL4 profile, while the drawing code itself obtains its interface through
	 * getGL3(), so the created context must offer the GL3 calls used throughout.
	 */
	private static final GLProfile glProfile = GLProfile.get("GL4");
	/**
	 * Created lazily by requestedCapabilities and then shared by every instance of this class, so
	 * a change to it affects all canvases built afterwards.
	 */
	private static GLCapabilities glCapabilities = null;

	// ---------------------------------------------------------------------------------------------
	// Classes for ID picking and dragging
	// ---------------------------------------------------------------------------------------------
	private enum DragMode {None, RotateCamera, OrbitCamera, PanWorld, MoveQueryView, ResizeQueryViewOuterRim, ResizeQueryViewInnerRim, MoveFilterSliderMin, MoveFilterSliderMax, MoveFilterSliderBoth}

	/**
	 * Each value matches the layer number written into the first picking component: 1 Map, 2
	 * BaseLine, 3 Band, 4 QueryView, 5 Legend, 6 FilterSlider; any other layer, including the
	 * cleared value 0, becomes None in updatePickingResult.
	 */
	private enum PickedEntity {None, Band, BaseLine, Map, Legend, QueryView, FilterSlider}

	// ---------------------------------------------------------------------------------------------
	// Valid state constants
	// ---------------------------------------------------------------------------------------------
	private static enum ValidState {Display, DrawingOrder, TrajectoryBuffers, EncodingBuffers, PickingBuffers, PickingResult, TemporalResolution, QueryBuffers, QueryResults, BandWidth, BaseBounds, TextRenderer, ProjectionMatrix, ModelViewMatrix}

	// ---------------------------------------------------------------------------------------------
	// Members
	// ---------------------------------------------------------------------------------------------
	// Settings, data
	// ---------------------------------------------------------------------------------------------
	private Settings						settings		= new Settings();
	/**
	 * Indexed by trajectory index; the same index is used by order, indexInStack, the selection,
	 * idToIndex and the per-trajectory vertex data the renderers draw from.
	 */
	private Trajectory[]					trajectories;
	private final Rectangle2D 				trajectoriesBounds 	= new Rectangle2D.Float();
	private boolean							trajectoriesHaveMap;
	private GeographicProjection 			geoProjection;
	private TileHandler 					tileHandler;
	/**
	 * Maps a stack position to a trajectory index; the trajectory at position i is drawn as the
	 * band at height i*bandWidth and is passed as i to the band renderer.
	 */
	private int[]							order 			= null;
	private Encoding						enc 			= new Encoding();
	private Selection 						sel 			= new Selection();
	/**
	 * Inverse of order, so indexInStack[order[i]] == i; setOrder and load both rebuild it whenever
	 * order changes, and band heights and SHIFT range selection read it.
	 */
	private int[]							indexInStack;
	/**
	 * Turns external string IDs into indices for setOrder, setSelectedTrajectories and
	 * setHighlightedTrajectory; if the data held a duplicate ID, the later index overwrites the
	 * earlier one.
	 */
	private final HashMap<String, Integer> 	idToIndex 		= new HashMap<>();
	/**
	 * Holds the same trajectory indices as order, re-sorted by updateDrawingOrder so the selected
	 * and highlighted ones are drawn last and end up on top. It starts empty so the first update
	 * allocates it at the right length.
	 */
	private int[]							drawingOrder 	= new int[0];

	/**
	 * Data bounds, widened to whole map tiles when a map exists; the camera presets, the
	 * perspective depth range, the default query lens and the pickable base rectangle are all
	 * derived from it.
	 */
	private final Rectangle2D				baseBounds	= new Rectangle2D.Float();
	private final ArrayList<Tile>			baseTiles	= new ArrayList<>();
	/**
	 * Vertical distance in world units between consecutive stacked bands, derived in
	 * updateBandWidth from the data extent and the bands zoom setting.
	 */
	private float							bandWidth;
	private int								zoomLevel;

	private ActionListener selectionListener = null;

	// ---------------------------------------------------------------------------------------------
	// Matrices
	// ---------------------------------------------------------------------------------------------
	private final GLU 					glu 								= new GLU();

	/**
	 * The world matrices are 16-element column arrays handed to the renderers and to GLU; the
	 * model-view-projection product is recomputed whenever either factor changes.
	 */
	private final float[] 				glWorldModelViewMatrix 				= new float[16];
	private final float[] 				glWorldPerspectiveProjectionMatrix 	= new float[16];
	private final float[] 				glWorldModelViewProjectionMatrix	= new float[16];
	private final float[] 				glOrthoProjectionMatrix 			= new float[16];
	/**
	 * Compass rose matrices are separate from the world matrices because the rose is drawn in its
	 * own small viewport with a fixed projection.
	 */
	private final float[] 				glCompassModelViewMatrix 			= new float[16];
	private final float[] 				glNeedleModelViewMatrix 			= new float[16];
	private final float[] 				glCompassPerspectiveProjectionMatrix = new float[16];

	/**
	 * Viewport as x, y, width, height, filled by updateProjectionMatrix and reused by both render
	 * passes and by every gluProject/gluUnProject call.
	 */
	private final int[] 	glViewPort 			= new int[4];
	/**
	 * Scratch RGBA color shared by many draw calls; each caller overwrites it before use, so no
	 * method may rely on its contents after calling another draw method.
	 */
	private final float[] 	glColor 			= new float[4];
	/**
	 * Reshape keeps both sizes at 1 or more, so the aspect ratio in updateProjectionMatrix never
	 * divides by zero.
	 */
	private int 			glViewWidth 		= 1;
	private int 			glViewHeight 		= 1;
	
	// ---------------------------------------------------------------------------------------------
	// Camera, mouse and dragging, picking
	// ---------------------------------------------------------------------------------------------
	// Camera
	// ---------------------------------------------------------------------------------------------
	private Camera 			camera							= new AnimatedCamera();
	/**
	 * Mouse position in window coordinates with y growing downward; picking, unprojection and
	 * overlay hit tests convert to bottom-up coordinates with glViewHeight - y.
	 */
	private final Point2i 	mouseInView 					= new Point2i();
	/**
	 * Longitude and latitude of the picked world point, reset to NaN in every picking update and
	 * filled again only when the map, a base line or a band is under the mouse.
	 */
	private final Point2f 	mouseLonLat 					= new Point2f();
	
	// ---------------------------------------------------------------------------------------------
	// Valid flags for updating mechanism
	// ---------------------------------------------------------------------------------------------
	private EnumSet<ValidState> valid = EnumSet.noneOf(ValidState.class);

	// ---------------------------------------------------------------------------------------------
	// Picking
	// ---------------------------------------------------------------------------------------------
	private boolean						isPickingRendering	= false;
	/**
	 * Offscreen target for the ID pass, with an integer RGBA texture and a depth buffer; init
	 * creates it at 1x1 and reshape resizes it to the view.
	 */
	private final FBObject					pickingFBO			= new FBObject();
	/**
	 * Receives the whole ID image, four ints per pixel; reshape replaces it with a buffer sized
	 * for the new view so glReadPixels fits.
	 */
	private IntBuffer						pickingBuffer		= Buffers.newDirectIntBuffer(1);
	
	// ---------------------------------------------------------------------------------------------
	// Highlighting and selecting
	// ---------------------------------------------------------------------------------------------
	private PickedEntity pickedEntity;
	/**
	 * World position under the mouse, all NaN when nothing on the map plane, a base line or a band
	 * was hit. Orbit, pan and wheel zoom anchor to it and the query lens follows it.
	 */
	private final Point3f			pickedPoint						= new Point3f(Float.NaN, Float.NaN, Float.NaN);
	/**
	 * Anchor for SHIFT range selection, set by plain and CTRL clicks on a trajectory; -1 until the
	 * first such click, which disables the range branch.
	 */
	private int 					previouslyClickedTrajectory 	= -1;
		
	// ---------------------------------------------------------------------------------------------
	// Dragging
	// ---------------------------------------------------------------------------------------------
	private DragMode 	dragMode		= DragMode.None;
	/**
	 * Cleared on press and set by every drag event, so a release adds a history snapshot only
	 * after the mouse actually moved.
	 */
	private boolean  	wasDragged		= false;
	/**
	 * Offset between the grab point and the dragged object's anchor, recorded on press so the
	 * object keeps its position relative to the cursor instead of jumping to it on the first drag.
	 */
	private final Point2f dragOffset	= new Point2f();
	
	// ---------------------------------------------------------------------------------------------
	// Dragging: Panning
	// ---------------------------------------------------------------------------------------------
	private final Point2f 	panStartPoint 		= new Point2f();
	private Camera 			panCamera 			= new DefaultCamera();
	private final float[] 	panModelViewMatrix 	= new float[16];
	private float 			panPlaneZ 			= 0.0f;

	// ---------------------------------------------------------------------------------------------
	// Filter
	// ---------------------------------------------------------------------------------------------
	private FractionalAnimator 	filterMin = new FractionalAnimator(1, 1e-6f);
	private FractionalAnimator 	filterMax = new FractionalAnimator(1, 1e-6f);
	private Rectanglef 			filterSlider = new Rectanglef();
	/**
	 * 0 for the minimum handle and 1 for the maximum, as written by the picking branch of
	 * drawFilterSlider; it only has meaning while pickedEntity is FilterSlider.
	 */
	private int 				filterSliderPickId = -1;
	
	// ---------------------------------------------------------------------------------------------
	// Query mode
	// ---------------------------------------------------------------------------------------------
	private boolean queryMode = false;
    /**
     * 0 for the background disc, 1 for the outer rim, 2 for the inner rim, from the picking branch
     * of drawQueryView; mousePressed uses it to choose move or resize.
     */
    private int 	queryViewPickId = -1;
	private QueryLens queryLens = new QueryLens();
    private TemporalResolution temporalResolution = TemporalResolution.WeekDays;
    /**
     * Rotation of the radial query view in degrees, subtracted in toAngle and passed negated in
     * radians to the time-link and bin renderers so all parts turn together.
     */
    private int queryRotationDegrees = 0;
		
	// ---------------------------------------------------------------------------------------------
	// Video recording and screen shots
	// ---------------------------------------------------------------------------------------------
	private boolean takeScreenshot = false;
	/**
	 * In video mode takeScreenshot stays set after each capture, so every frame is saved with an
	 * increasing frameNumber in its file name.
	 */
	private boolean takeVideo = false;
	private int frameNumber = 0;
	
	// ---------------------------------------------------------------------------------------------
	// Arrays
	// ---------------------------------------------------------------------------------------------
	private boolean 						showWireFrame 				= false;
	/**
	 * Shared by the line and band renderers, which are constructed with these same objects, so a
	 * single upload in updateTrajectoryBuffers or updateEncodingBuffers serves both.
	 */
	private final TrajectoryVertexData		trajectoryVertexData		= new TrajectoryVertexData();
	private final EncodingTextureData		encodingTextureData			= new EncodingTextureData();
		
	// ---------------------------------------------------------------------------------------------
	// Renderers and visualization components
	// ---------------------------------------------------------------------------------------------
	private TextRenderer textRenderer;
	private int	textCharHeight;		// Height of all the characters, from top of the tallest to bottom of the deepest
	private int textLineHeight;		// Actual height of a line
	private final MapTileRenderer 			mapTileRenderer 			= new MapTileRenderer();
	private final CircleRenderer 			circleRenderer 				= new CircleRenderer();
	private final CylinderRenderer			cylinderRenderer			= new CylinderRenderer();
	private final LineRenderer 				lineRenderer 				= new LineRenderer();
	private final PointRenderer				pointRenderer				= new PointRenderer();
	private final RectangleRenderer 		rectangleRenderer 			= new RectangleRenderer();
	private final CompassRenderer 			compassRenderer 			= new CompassRenderer();
	
	/**
	 * The query renderers receive the lens's own vertex data, so they draw whatever the last query
	 * placed there without copying it.
	 */
	private final TrajectoryLineRenderer	trajectoryLineRenderer 		= new TrajectoryLineRenderer(trajectoryVertexData, encodingTextureData);
	private final TrajectoryBandRenderer	trajectoryBandRenderer 		= new TrajectoryBandRenderer(trajectoryVertexData, encodingTextureData);
	private final QueryDotRenderer			queryDotRenderer 			= new QueryDotRenderer(queryLens.queryVertexData, encodingTextureData);
	private final QueryTimeLinkRenderer		queryTimeLinkRenderer 		= new QueryTimeLinkRenderer(queryLens.queryVertexData, encodingTextureData);
	private final BinRenderer				binRenderer 				= new BinRenderer(queryLens.binVertexData, encodingTextureData);
	/**
	 * Loads the bitmap font when the canvas is constructed; updateTextRenderer later makes this
	 * instance the active textRenderer.
	 */
	private final NewTextRenderer 			newTextRenderer 			= new NewTextRenderer(BitmapFont.fromFnt("deja.fnt"));

	/**
	 * Packages one ID pass as a GLRunnable; isPickingRendering is set around the call because the
	 * draw methods emit IDs instead of colors while that flag is true.
	 */
	private final GLRunnable				pickingBufferUpdateRunnable;
	
	// ---------------------------------------------------------------------------------------------
	// Undo/redo history of serialized states
	// ---------------------------------------------------------------------------------------------
	private ArrayList<byte[]> 	history;
	private int					historyIndex;
	/**
	 * Deferred snapshot request; display stores it once the camera reports no further animation,
	 * so an animated move records one entry at its end instead of one per frame.
	 */
	private boolean				storeWhenAnimationFinished;
		
	// ---------------------------------------------------------------------------------------------
	// Constants
	// ---------------------------------------------------------------------------------------------
	private final static float PI 	= (float)Math.PI;	
	/**
	 * PI2 is a full turn and PI_2 a quarter turn, both used by toAngle to start the radial layout
	 * at the top.
	 */
	private final static float PI2 	= 2.0f*(float)Math.PI;
	private final static float PI_2 = 0.5f*(float)Math.PI;
	
	private static final boolean DO_REMAINDER_LABELS = false;
			
	/**
	 * The legend text column starts this many pixels left of the right edge; the color squares are
	 * placed further left of it.
	 */
	private static final int LEGEND_RIGHT_OFFSET = 100;
	/**
	 * Side length in pixels of the compass viewport in the lower-left corner; drawInformation
	 * starts the mouse coordinate line at this x when the rose is shown so they do not overlap.
	 */
	private static final int COMPASS_ROSE_SIZE = 100;
	
	/**
	 * Pairs of control and description that drawHelp prints two columns per row; a "\n" pair takes
	 * a row of its own and separates groups, and the array lengths also set the help box height.
	 */
	private static final String[] MOUSE_CONTROLS = {
		"Move",				"Highlight",
		"Left click", 		"Select/deselect",
		"Left drag", 		"Orbit around highlighted point",
		"Right drag", 		"Translate world",
		"Middle drag", 		"Change viewing direction",
		"Wheel", 			"Zoom toward highlighted point",
		"Wheel + [CTRL]", 	"Elevator up and down",
		"\n", "",
		"Move", 			"Set query position (query mode)",
		"Wheel + [SHIFT]", 	"Resize query radius (query mode)",
		"Wheel + [SHIFT] + [CTRL]", "Resize query height (query mode)",
		"\n", ""
	};
	
	private static final String[] KEY_CONTROLS = {
		"[ Q ]", 			"Query mode {off | show coordinates | show order}",
		"[ A ]", 			"Binning aggregate {trajectory count | total duration | average duration}",
		"[ 1-5 ]", 			"Temporal resolution {quarters | months | weekdays | hours24 | hours12}",
		"[ Arrow keys ]", 	"Rotate/flip query display",
		"\n", "",
		"[ F1 ] or [ H ]", 	"Toggle help",
		"[ F2 ] or [ L ]", 	"Toggle 2D trajectory lines",
		"[ F3 ] or [ B ]", 	"Toggle 3D trajectory bands",
		"[ I ]", 			"Toggle information display",
		"[ C ]", 			"Toggle color legend",
		"[ R ]", 			"Toggle comapss rose",
		"[ M ]", 			"Toggle map",
		"[ D ]", 			"Toggle map duplicate",
		"\n", "",
		"[ -/+ ]", 			"Decrease/increase trajectory band height",
		"[ -/+ ] + [CTRL]", "Decrease/increase trajectory base line width",
		"\n", "",
		"[ T/Z ]", 			"Reset to top/perspective view",
		"\n", "",
		"[ W ]", 			"Toggle wireframe", 
		"\n", "",
		"[ S ] + [CTRL]", 	"Capture screen shot",
		"[ V ] + [CTRL]", 	"Start/stop capturing video frames"
	};
	
	// ---------------------------------------------------------------------------------------------
	// Methods
	// ---------------------------------------------------------------------------------------------		
	// Set up
	// ---------------------------------------------------------------------------------------------
	public static GLCapabilities requestedCapabilities() {
		// Built once and cached in the static field, with four-sample multisampling so the
		// smoothing enabled in updateDisplay has samples to work with.
		if (glCapabilities == null) {
			glCapabilities = new GLCapabilities(glProfile);
			glCapabilities.setSampleBuffers(true);         
			glCapabilities.setNumSamples(4);
		}
		return glCapabilities;
	}
	
	public Visualization(TrajectoriesData trajectoriesData) {
		this(trajectoriesData, null);
	}

	public Visualization(TrajectoriesData trajectoriesData, ActionListener selectionListener) {
		// The capabilities must be passed to the superclass constructor before anything else runs,
		// which is why they come from a static factory.
		super(requestedCapabilities());
		
		// The tile renderer calls this back when a tile has loaded; repainting shows it at once
		// instead of waiting for the next input event.
		mapTileRenderer.setOnTileLoadedRunnable(new Runnable() {
			@Override
			public void run() {
				repaint();
			}
		});

		pickingBufferUpdateRunnable = new GLRunnable() {
			@Override
			public boolean run(GLAutoDrawable drawable) {
				isPickingRendering = true;
				updatePickingBuffers(drawable.getGL().getGL3());
				isPickingRendering = false;
				return true;
			}
		};

		// History starts empty with index -1, so the first store places its snapshot at index 0.
		history = new ArrayList<>();
		historyIndex = -1;
		storeWhenAnimationFinished = false;

		// Registers this instance so init, reshape, display and dispose are delivered here.
		addGLEventListener(this);

		// The adapters forward AWT events as the NEWT MouseEvent and KeyEvent callbacks
		// implemented below; one mouse adapter serves clicks, motion and the wheel.
		AWTMouseAdapter ml = new AWTMouseAdapter(this, this);
		AWTKeyAdapter kl = new AWTKeyAdapter(this, this);
		addMouseListener(ml);
		addMouseMotionListener(ml);
		addMouseWheelListener(ml);
		addKeyListener(kl);
		// Key events only arrive while the canvas has focus; mouseEntered requests it again when
		// the pointer comes back.
		setFocusable(true);
		requestFocusInWindow();
  
		setTrajectoriesData(trajectoriesData);
		
		this.selectionListener = selectionListener;
	}
	
	/**
	 * Replaces the data set: fills the trajectory array, resets selection and stack order to
	 * identity, picks a default color attribute, sets a two-class encoding, clears every flag,
	 * moves the camera to the perspective preset, opens the filter to the full range and queues a
	 * snapshot. Callers must supply a tile handler, since the zoom level is computed from it
	 * without a check.
	 */
	public void setTrajectoriesData(TrajectoriesData trajectoriesData) {
		// Set up trajectories
		trajectories = new Trajectory[trajectoriesData.getIds().size()];
		for (int i=0; i<trajectories.length; i++) {
			trajectories[i] = trajectoriesData.get(i);
		}

		// Selection and indexInStack must be sized to the new count before setOrder writes stack
		// positions into indexInStack.
		sel.reset(trajectories.length);
		indexInStack = new int[trajectories.length];

		// Set up data bounds
		trajectoriesBounds.setFrame(trajectoriesData.getBounds());
		trajectoriesHaveMap = trajectoriesData.hasMap();
		geoProjection = trajectoriesData.getGeographicProjection();
		tileHandler = trajectoriesData.getTileHandler();
		// The default zoom level is chosen from the larger side of the data bounds.
		zoomLevel = tileHandler.getDefaultZoomLevel(Math.max(trajectoriesBounds.getWidth(), trajectoriesBounds.getHeight()));
		mapTileRenderer.setTileHandler(tileHandler);
		
		// Map IDs to indexes
		idToIndex.clear();
		// Must be filled before setOrder, which looks up every ID here.
		for (int i=0; i<trajectories.length; i++) {
			idToIndex.put(trajectories[i].getId(), i);
		}

		// Initialize settings
		String [] initOrder = new String[trajectories.length];
		for (int i=0; i<initOrder.length; i++) {
			initOrder[i] = trajectories[i].getId();
		}
		// The initial order is the data order, so stack position i holds trajectory i.
		setOrder(initOrder);
		
		String initAttr = null;
		// Scans points in order and stops at the first point that yields a name: an attribute
		// whose lowercase name contains "speed", else that point's first numeric attribute. For
		// example a first point with attributes "id" and "Speed_kmh" gives "Speed_kmh"; a first
		// point with only a numeric "alt" gives "alt" even if later points carry a speed
		// attribute. If nothing qualifies, null is passed on.
		for (int i=0; i<trajectories.length && initAttr == null; i++) {
			Trajectory t = trajectories[i];
			for (int j=0; j<t.getPointCount() && initAttr == null; j++) {
				TrajectoryPoint p = t.getPoint(j);
				// Search for an attribute string with "speed" in it
				for (String attr : p.getAttributes()) {
					if (attr.toLowerCase().contains("speed")) {
						initAttr = attr;
						break;
					}
				}
				// If we couldn't find such an attribute ...
				if (initAttr == null) {
					// ... find a number attribute
					for (String attr : p.getAttributes()) {
						if (p.getAttribute(attr) instanceof Number) {
							initAttr = attr;
							break;
						}
					}
				}
			}
		}
		setAttributeForColorCoding(initAttr);
		// One break at 0 yields a class below and one above it, green and red, both unfiltered;
		// setClassesAndHiddenClasses appends the NaN class itself.
		setClassesAndHiddenClasses(new float[]{0.0f}, new Color[]{Color.GREEN, Color.RED}, new boolean[2]);

		// Set up all internal buffers and projections
		invalidate(EnumSet.allOf(ValidState.class));

		// perspectiveView recomputes baseBounds itself, because all flags were just cleared and
		// the bounds must be current before the camera is placed.
		perspectiveView();
		
		// Opens the filter to the full range 0 to 1.
		filterMin.setDestination(0.0f);
		filterMax.setDestination(1.0f);
		
		// The first snapshot is taken in display once the camera has stopped animating.
		storeWhenAnimationFinished();
	}
	
	// ---------------------------------------------------------------------------------------------
	// Flags
	// ---------------------------------------------------------------------------------------------
	// Invalidate
	// ---------------------------------------------------------------------------------------------
	private void invalidate(EnumSet<ValidState> invalid) {
		invalidate(invalid, true);
	}

	/**
	 * Only clears flags; the actual rebuilding happens in the next display. Passing false avoids
	 * requesting a repaint from inside reshape and dispose.
	 */
	private void invalidate(EnumSet<ValidState> invalid, boolean doRepaint) {
		// An empty set changes nothing and triggers no repaint.
		if (! invalid.isEmpty()) {
			for (ValidState v : invalid) {
				valid.remove(v);
			}
			if (doRepaint) {
				repaint();
			}
		}
	}
	
	// ---------------------------------------------------------------------------------------------
	// Events
	// ---------------------------------------------------------------------------------------------
	// Initialize, size, dispose
	// ---------------------------------------------------------------------------------------------
	@Override
	public void init(GLAutoDrawable glDrawable) {
		// Runs when the GL context is created and sets global state, the picking framebuffer and
		// all GPU-side objects.
		GL3 gl = glDrawable.getGL().getGL3();
				
		// The blend function is set once here; blending itself is switched on per frame in
		// updateDisplay and off for the picking pass.
		gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnable(GL.GL_DEPTH_TEST);

		// Set up the picking FBO
		pickingFBO.init(gl, 1, 1, 0);
		// The integer texture stores IDs exactly, and nearest filtering keeps neighbouring IDs
		// from mixing.
		pickingFBO.attachTexture2D(gl, 0, 
				GL3.GL_RGBA32I, GL3.GL_RGBA_INTEGER, GL3.GL_INT, GL.GL_NEAREST, GL.GL_NEAREST, GL.GL_REPEAT, GL.GL_REPEAT);
		pickingFBO.attachRenderbuffer(gl, FBObject.Attachment.Type.DEPTH, 0);
		// An incomplete framebuffer aborts initialization with the status text in the GLException.
		if (pickingFBO.getStatus() != GL.GL_FRAMEBUFFER_COMPLETE) {
			throw new GLException(pickingFBO.getStatusString());
		}
		pickingFBO.unbind(gl);

		// Initialize vertex, color-encoding and query data
		trajectoryVertexData.init(gl);
		encodingTextureData.init(gl);
		queryLens.init(gl);
		
		// Initialize all renderers
		mapTileRenderer.init(gl);
		circleRenderer.init(gl);
		cylinderRenderer.init(gl);
		lineRenderer.init(gl);
		pointRenderer.init(gl);
		rectangleRenderer.init(gl);
		compassRenderer.init(gl);
		trajectoryLineRenderer.init(gl);
		trajectoryBandRenderer.init(gl);
		queryDotRenderer.init(gl);
		queryTimeLinkRenderer.init(gl);
		binRenderer.init(gl);
		newTextRenderer.init(gl);
	}
	
	@Override
	public void reshape(GLAutoDrawable glDrawable, int x, int y, int w, int h) {
		GL3 gl = glDrawable.getGL().getGL3();

		// Remember the view width and height
		glViewWidth 		= Math.max(1, w);
		glViewHeight 		= Math.max(1, h);
		
		// Adjust the query view, the filter slider and the picking FBO
		if (settings.isQueryViewAttached()) {
			settings.setQueryViewCenterX(glViewWidth - settings.getQueryViewOuterRadius() - 2.0f*settings.getQueryViewLabelRadiusOffset());
			settings.setQueryViewCenterY(settings.getQueryViewOuterRadius() + 2.0f*settings.getQueryViewLabelRadiusOffset());
		}
		// The slider spans 70% of the width, centered, 7 pixels below the top edge, and size.y
		// doubles as the handle radius of 5. Example: width 1000 gives a track from x 150 to 850.
		filterSlider.size.x = glViewWidth*0.7f; 
		filterSlider.size.y = 5.0f;
		filterSlider.pos.x 	= (glViewWidth - filterSlider.size.x)/2.0f; 
		filterSlider.pos.y 	= glViewHeight - 7;
		
		// The picking framebuffer is resized to the new view and its status checked again before
		// use.
		pickingFBO.reset(gl , w, h, 0);
		if (pickingFBO.getStatus() != GL.GL_FRAMEBUFFER_COMPLETE) {
			throw new GLException(pickingFBO.getStatusString());
		}
		// Must match the glReadPixels call in updatePickingBuffers, which reads the whole view as
		// four ints per pixel.
		pickingBuffer = Buffers.newDirectIntBuffer(4*w*h);	// We have four integer components to store at each pixel
		pickingFBO.unbind(gl);
		
		// No repaint is requested here; the projection depends on the new aspect ratio, and the ID
		// image must be redrawn at the new size.
		invalidate(EnumSet.of(
						ValidState.ProjectionMatrix,
						ValidState.ModelViewMatrix,
						ValidState.PickingBuffers
				), false);
	}

	@Override
	public void dispose(GLAutoDrawable glDrawable) {
		GL3 gl = glDrawable.getGL().getGL3();
		
		// Dispose of the text renderer before destroying the FBO
		if (textRenderer != null) {
			textRenderer.dispose();
			textRenderer = null;
		}
		
		// The framebuffer is destroyed after the text renderer, as the existing note requires,
		// then every renderer and data object releases its GPU resources.
		pickingFBO.destroy(gl);

		mapTileRenderer.delete();
		circleRenderer.delete();
		cylinderRenderer.delete();
		lineRenderer.delete();
		pointRenderer.delete();
		rectangleRenderer.delete();
		compassRenderer.delete();
		trajectoryLineRenderer.delete();
		trajectoryBandRenderer.delete();
		queryDotRenderer.delete();
		queryTimeLinkRenderer.delete();
		binRenderer.delete();
		newTextRenderer.delete();

		trajectoryVertexData.delete();
		encodingTextureData.delete();
		queryLens.delete();
		
		// All flags are cleared so a later init rebuilds everything, without requesting a repaint
		// while the context goes away.
		invalidate(EnumSet.allOf(ValidState.class), false);
	}
	
	// ---------------------------------------------------------------------------------------------
	// Primary routines for scene rendering, highlight detection and interaction
	// ---------------------------------------------------------------------------------------------
	// Render scene, perform highlighting, handle interaction, trigger update
	// ---------------------------------------------------------------------------------------------
	@Override
	public void display(GLAutoDrawable glDrawable) {
		GL3 gl = glDrawable.getGL().getGL3();
		
		// Cleared at the start and set again by updateDisplay once the frame is painted.
		valid.remove(ValidState.Display);

		// Animation
		// -----------------------------------------------------------------------------------------
		boolean cameraNeedsFurtherUpdate = camera.update();
		boolean filterNeedsFurtherUpdate = filterMin.update();
		filterNeedsFurtherUpdate = filterMax.update() || filterNeedsFurtherUpdate;

		// Update Data
		// -----------------------------------------------------------------------------------------
		if (!valid.contains(ValidState.BandWidth)) 					updateBandWidth();
		if (!valid.contains(ValidState.BaseBounds)) 				updateBaseBounds();
		if (!valid.contains(ValidState.EncodingBuffers)) 			updateEncodingBuffers();
		if (!valid.contains(ValidState.TrajectoryBuffers)) 			updateTrajectoryBuffers();
		if (!valid.contains(ValidState.ProjectionMatrix))			updateProjectionMatrix();
		if (!valid.contains(ValidState.ModelViewMatrix))			updateModelViewMatrix();

		// Update highlighted point and trajectory
		// -----------------------------------------------------------------------------------------
		if (!valid.contains(ValidState.PickingResult)) {
			if (!valid.contains(ValidState.PickingBuffers)) {
				isPickingRendering = true;
				updatePickingBuffers(gl);
				isPickingRendering = false;
			}
			updatePickingResult();	// Determines what was picked, makes query interaction possible
		}

		// Update drawing order
		// -----------------------------------------------------------------------------------------
		if (!valid.contains(ValidState.DrawingOrder)) 				updateDrawingOrder();

		// Text metrics must be ready before any overlay draws text; the query steps follow so
		// their results are current for painting.
		if (!valid.contains(ValidState.TextRenderer)) 				updateTextRenderer();
		if (!valid.contains(ValidState.TemporalResolution)) 		updateTemporalResolution();
		if (!valid.contains(ValidState.QueryBuffers))				updateQueryBuffers();
		if (!valid.contains(ValidState.QueryResults)) 				updateQueryResult();
		
		// Paint
		// -----------------------------------------------------------------------------------------
		updateDisplay(gl);
		gl.glFlush();
		
		// Screen shot
		// -----------------------------------------------------------------------------------------
		takeScreenShot(gl);
		
		// Update input
		// -----------------------------------------------------------------------------------------
		if (cameraNeedsFurtherUpdate) {
			invalidate(EnumSet.of(
					ValidState.ModelViewMatrix,
					ValidState.PickingBuffers));
		} else {
			if (storeWhenAnimationFinished) {
				store();
				storeWhenAnimationFinished  = false;
			}
		}
		
		// A moving filter keeps repainting, and the ID image is redrawn because the slider handles
		// move with it.
		if (filterNeedsFurtherUpdate) {
			invalidate(EnumSet.of(
					ValidState.Display,
					ValidState.PickingBuffers));			
		}
	}

	/**
	 * Paints the visible frame with blending, smoothing and multisampling, all of which the
	 * picking pass turns off, then marks Display valid.
	 */
	private void updateDisplay(GL3 gl) {
		gl.glEnable(GL.GL_BLEND);
		gl.glEnable(GL3.GL_LINE_SMOOTH);
		gl.glEnable(GL3.GL_POLYGON_SMOOTH);
		gl.glEnable(GL3.GL_MULTISAMPLE);
		gl.glHint(GL3.GL_LINE_SMOOTH_HINT, GL3.GL_NICEST);
		gl.glHint(GL3.GL_POLYGON_SMOOTH_HINT, GL3.GL_NICEST);
		
		// Wireframe mode draws polygon outlines; the picking pass always forces filled polygons.
		gl.glPolygonMode(GL.GL_FRONT_AND_BACK, showWireFrame ? GL3.GL_LINE : GL3.GL_FILL);

		gl.glViewport(glViewPort[0], glViewPort[1], glViewPort[2], glViewPort[3]);
		settings.getBackgroundColor().getComponents(glColor);
		gl.glClearColor(glColor[0], glColor[1], glColor[2], 1.0f);
		gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);

		// The map is drawn first; the query circle comes before the bands unless a band is
		// hovered, in which case the cylinder is drawn after them, and the 2D overlays follow with
		// help on top.
		if (trajectoriesHaveMap && settings.isShowMap()) {
			drawMapTiles(gl, baseTiles, 0.0f, settings.getMapVisibility());
		}
		drawBounds(gl);
		drawLines(gl);
		if (queryMode && pickedEntity != PickedEntity.Band) drawQueryCircle(gl);
		drawBands(gl);
		if (queryMode && pickedEntity == PickedEntity.Band) drawQueryCylinder(gl);
		if (queryMode) drawQueryView(gl);
		if (dragMode == DragMode.PanWorld) drawHorizonLine(gl);
		if (settings.isShowInformation()) drawInformation(gl);
		if (settings.isShowColorLegend()) drawColorLegend(gl);
		if (settings.isShowCompassRose()) drawCompassRose(gl);
		drawFilterSlider(gl);
		if (settings.isShowHelp()) drawHelp(gl);
		
		valid.add(ValidState.Display);
	}

	private void drawBands(GL3 gl) {
		if (!settings.isShowBands()) return;

		// z of the view direction decides band opacity. Looking upward gives full opacity;
		// otherwise |z| is compared with 1 - cos of the two configured angles. With angles of 10
		// and 30 degrees, start is about 0.015 and end about 0.134, so |z| of 0.05 gives t near
		// 0.29 and alpha about 0.21.
		float cosAngle = camera.getDirection(null)[2];
		float cosAngleAbs = Math.abs(cosAngle);
		float alpha;
		float start = 1.0f - (float)Math.cos(Math.toRadians(settings.getBandsFullyTransparentAtAngle()));
		float end   = 1.0f - (float)Math.cos(Math.toRadians(settings.getBandsFullyVisibleAtAngle()));
		if (cosAngle > 0) {
			alpha = 1.0f;
		} else {
			alpha = interpolateAlpha(cosAngleAbs, start, end);
		}
		gl.glEnable(GL.GL_DEPTH_TEST);
		// Faded-out bands are skipped, but a highlighted trajectory is still drawn so the hovered
		// band stays visible.
		if (alpha > 0.001f || sel.isHighlighted()) {

			if (isPickingRendering) {
				trajectoryBandRenderer.beginPicking();
			} else {
				trajectoryBandRenderer.beginDrawing();
			}
			trajectoryBandRenderer.setTransformation(glWorldModelViewProjectionMatrix);
			trajectoryBandRenderer.setAlpha(alpha);
			trajectoryBandRenderer.setHighlightingColor(settings.getHighlightingColor().getColorComponents(null));
			trajectoryBandRenderer.setSelectionColor(settings.getSelectionColor().getColorComponents(null));
			// The filter bounds are the animators' current values, so bands fade in and out while
			// the slider animates.
			trajectoryBandRenderer.setFilterMinMax(filterMin.getCurrent()[0], filterMax.getCurrent()[0]);
			trajectoryBandRenderer.setHeight(bandWidth);
			trajectoryBandRenderer.setMarkRatio(settings.getBandFrameWidth());
			trajectoryBandRenderer.setHiddenRatio(settings.getShrinkFactorForHiddenClasses());

			if (alpha > 0.001f) {
				// Draw all bands respecting visibility
				for (int i=0; i<order.length; i++) {
					int trajectoryIndex = order[i];
					trajectoryBandRenderer.render(trajectoryIndex, sel.isHighlighted(trajectoryIndex), sel.isSelected(trajectoryIndex), i);
					if (sel.isHighlighted(trajectoryIndex)) {
						trajectoryBandRenderer.end();
						
						drawHighlightPlane(gl, indexInStack[sel.highlightedTrajectory()] * bandWidth, settings.getMapDuplicateVisibility());
						
						gl.glEnable(GL.GL_DEPTH_TEST);
						if (isPickingRendering) {
							trajectoryBandRenderer.beginPicking();
						} else {
							trajectoryBandRenderer.beginDrawing();
						}
					}
				}
				trajectoryBandRenderer.end();
			} else {
				// Draw the highlighted band no matter what
				if (sel.isHighlighted()) {
					int h = sel.highlightedTrajectory();
					trajectoryBandRenderer.render(h, sel.isHighlighted(h), sel.isSelected(h), indexInStack[h]);
					trajectoryBandRenderer.end();
					
					drawHighlightPlane(gl, indexInStack[h] * bandWidth, settings.getMapDuplicateVisibility());
				}
			}
		}
	}
	
	@SuppressWarnings("unused")
	private void drawConvexHulls(GL3 gl) {
		// Draws each convex hull as magenta segments between consecutive points on the ground
		// plane, then closes it with a segment from the first point to the last.
		lineRenderer.begin();
		lineRenderer.setTransformation(glWorldModelViewProjectionMatrix);
		
		float[] localColor = {1f, 0f, 1f, 1f};

		for (Trajectory tr : trajectories) {
			if (tr.hasConvexHull()) {
				Point2f[] chull = tr.getConvexHull();
				int maxIndex = chull.length - 1;
				for (int pointIdx = 0; pointIdx < maxIndex; ++pointIdx) {
					final Point2f pos1 = chull[pointIdx];
					final Point2f pos2 = chull[pointIdx + 1];
					lineRenderer.render(
							pos1.x, pos1.y, 0, 
							pos2.x, pos2.y, 0,
							localColor);
				}
				
				// draw hull border
				Point2f pos1 = chull[0];
				Point2f pos2 = chull[maxIndex];
				lineRenderer.render(
						pos1.x, pos1.y, 0, 
						pos2.x, pos2.y, 0, 
						localColor);
			}
		}

		lineRenderer.end();
	}

	/**
	 * Draws the map copy covering the highlighted trajectory's bounds at band height z, an outline
	 * of those bounds, a vertical line from the highlighted point down to the ground, and a dot at
	 * each end. It returns in the picking pass, so it writes no IDs.
	 */
	private void drawHighlightPlane(GL3 gl, float z, float alpha) {
		if (!sel.isHighlighted()) return;
		if (isPickingRendering) return;
		
		Trajectory t = trajectories[sel.highlightedTrajectory()];
		Rectangle2D b = t.getBounds();
		Point2f p = t.getPoint(sel.highlightedPoint()).getPosition();

		if (trajectoriesHaveMap && settings.isShowMapDuplicate()) {
			ArrayList<Tile> highlightTiles = tileHandler.getTiles(b, zoomLevel);
			drawMapTiles(gl, highlightTiles, z, alpha);
		}
		gl.glLineWidth(1);
		settings.getHighlightingColor().getComponents(glColor);
		rectangleRenderer.beginDrawing();
		rectangleRenderer.setTransformation(glWorldModelViewProjectionMatrix);
		// Draw the base square
		rectangleRenderer.render((float)b.getX(), (float)b.getY(), (float)b.getWidth(), (float)b.getHeight(), z, glColor, false);
		rectangleRenderer.end();
		
		// Depth testing is off for the vertical line and dots so they stay visible through bands
		// in front of them.
		gl.glDisable(GL.GL_DEPTH_TEST);
		
		// Draw the z-axis of the intersection
		lineRenderer.begin();
		lineRenderer.setTransformation(glWorldModelViewProjectionMatrix);
		lineRenderer.render(p.x, p.y, z, p.x, p.y, 0, glColor);
		lineRenderer.end();
		
		// Draw the point
		gl.glPointSize(5.0f);
		settings.getSelectionColor().getComponents(glColor);
		pointRenderer.begin();
		pointRenderer.setTransformation(glWorldModelViewProjectionMatrix);
		pointRenderer.setPointSize(5.0f);
		pointRenderer.render(p.x, p.y, z, glColor);
		pointRenderer.render(p.x, p.y, 0, glColor);

		pointRenderer.end();
		gl.glPointSize(1.0f);
	}

	private void drawLines(GL3 gl) {
		if (!settings.isShowLines()) return;

		// Same opacity scheme as the bands, but using |z| in every case and scaled by the lines
		// visibility setting afterwards.
		float cosAngle = Math.abs(camera.getDirection(null)[2]);
		float alpha;
		float start = 1.0f - (float)Math.cos(Math.toRadians(settings.getLinesFullyTransparentAtAngle()));
		float end   = 1.0f - (float)Math.cos(Math.toRadians(settings.getLinesFullyVisibleAtAngle()));
		
		alpha = interpolateAlpha(cosAngle, start, end);
		alpha *= settings.getLinesVisibility();
		// Lines are drawn without depth testing, so map tiles on the same plane cannot hide them.
		gl.glDisable(GL.GL_DEPTH_TEST);
		gl.glLineWidth(settings.getLinesWidth());
		if (alpha > 0.001f || sel.isHighlighted()) {
			if (isPickingRendering) {
				trajectoryLineRenderer.beginPicking();
			} else {
				trajectoryLineRenderer.beginDrawing();
			}
			trajectoryLineRenderer.setTransformation(glWorldModelViewProjectionMatrix);
			trajectoryLineRenderer.setAlpha(alpha);
			trajectoryLineRenderer.setHighlightingColor(settings.getHighlightingColor().getColorComponents(null));
			trajectoryLineRenderer.setSelectionColor(settings.getSelectionColor().getColorComponents(null));
			trajectoryLineRenderer.setFilterMinMax(filterMin.getCurrent()[0], filterMax.getCurrent()[0]);

			if (alpha > 0.001f) {
				// Draw all lines in drawing order
				for (int t : drawingOrder) {
					trajectoryLineRenderer.render(t, sel.isHighlighted(t), sel.isSelected(t));
				}
			} else {
				// Draw the highlighted line no matter what
				if (sel.isHighlighted()) {
					int h = sel.highlightedTrajectory();
					trajectoryLineRenderer.render(h, sel.isHighlighted(h), sel.isSelected(h));
				}
			}
		}
		trajectoryLineRenderer.end();

		gl.glLineWidth(1);
	}

	/**
	 * Depth testing is on so tiles drawn at band height z are occluded correctly by the bands.
	 */
	private void drawMapTiles(GL3 gl, ArrayList<Tile> tiles, float z, float alpha) {
		gl.glEnable(GL.GL_DEPTH_TEST);
		mapTileRenderer.begin();
		mapTileRenderer.setTransformation(glWorldModelViewProjectionMatrix);
		mapTileRenderer.setAlpha(alpha);
		for (Tile t: tiles) {
			mapTileRenderer.render(t, z);
		}
		mapTileRenderer.end();
	}

	/**
	 * In the picking pass a filled rectangle with layer 1 covers the base area, so any pixel there
	 * not overwritten by a later layer reads as Map. It is drawn first and without depth testing,
	 * so lines and bands drawn later replace its IDs.
	 */
	private void drawBounds(GL3 gl) {
		gl.glDisable(GL.GL_DEPTH_TEST);
		if (isPickingRendering) {
			int[] id = new int[]{1, 0, 0, 0};
			rectangleRenderer.beginPicking();
			rectangleRenderer.setTransformation(glWorldModelViewProjectionMatrix);
			rectangleRenderer.render((float)baseBounds.getX(), (float)baseBounds.getY(), 
					(float)baseBounds.getWidth(), (float)baseBounds.getHeight(), 0, id, true);
			rectangleRenderer.end();
		} else {
			gl.glLineWidth(1);
			rectangleRenderer.beginDrawing();
			rectangleRenderer.setTransformation(glWorldModelViewProjectionMatrix);
			rectangleRenderer.render((float)baseBounds.getX(), (float)baseBounds.getY(), 
					(float)baseBounds.getWidth(), (float)baseBounds.getHeight(), 0, Color.BLACK.getComponents(glColor), false);			
			rectangleRenderer.end();
		}
	}
	
	/**
	 * Lays text out from the top-left corner, moving y down one textLineHeight per line and
	 * indenting nested entries by 10 pixels; the mouse coordinate line is drawn separately at the
	 * bottom.
	 */
	private void drawInformation(GL3 gl) {
		gl.glDisable(GL.GL_DEPTH_TEST);
		// The left margin equals the gap between line and character height; with a 14-pixel
		// character height and an 18-pixel line it is 4 pixels.
		int x = textLineHeight - textCharHeight;
		int y = glViewHeight - textLineHeight;
		int indent = 10;
		
		StringBuilder sb = new StringBuilder();
		textRenderer.beginRendering(glViewWidth, glViewHeight);

		// -----------------------------------------------------------------------------------------
		// Data set statistics
		// -----------------------------------------------------------------------------------------
		drawOutlinedString("Data set:", x, y);
		y -= textLineHeight; x += indent;
		sb.setLength(0); sb.append("Trajectories: "); sb.append(order.length);
		drawOutlinedString(sb.toString(), x, y);
		y -= textLineHeight;
		sb.setLength(0);
		sb.append("Coordinates:");
		sb.append(" Lon: ");
		sb.append(String.format("%.2f", geoProjection.unProjectX(trajectoriesBounds.getMinX())));
		sb.append("° – ");
		sb.append(String.format("%.2f", geoProjection.unProjectX(trajectoriesBounds.getMaxX())));
		sb.append("° Lat: ");
		sb.append(String.format("%.2f", geoProjection.unProjectY(trajectoriesBounds.getMinY())));
		sb.append("° – ");
		sb.append(String.format("%.2f", geoProjection.unProjectY(trajectoriesBounds.getMaxY())));
		sb.append("°");
		drawOutlinedString(sb.toString(), x, y);
		y -= textLineHeight;
		x -= indent;

		// -----------------------------------------------------------------------------------------
		// Information about highlighted trajectory, if any
		// -----------------------------------------------------------------------------------------
		sb.setLength(0);
		// Trajectory and point details appear only while something is highlighted; the point shown
		// is the highlighted point of that trajectory.
		if (sel.isHighlighted()) {
			Trajectory t = trajectories[sel.highlightedTrajectory()];
			y -= textLineHeight;
			sb.setLength(0); sb.append("Details for trajectory "); sb.append(t.getId()); sb.append(":");
			drawOutlinedString(sb.toString(), x, y);
			y -= textLineHeight; x += indent;
			sb.setLength(0); sb.append("Points: "); sb.append(t.getPointCount());
			drawOutlinedString(sb.toString(), x, y);
			y -= textLineHeight;
			sb.setLength(0);
			sb.append("Coordinates:");
			sb.append(" Lon: ");
			sb.append(String.format("%.2f", geoProjection.unProjectX(t.getBounds().getMinX())));
			sb.append("° – ");
			sb.append(String.format("%.2f", geoProjection.unProjectX(t.getBounds().getMaxX())));
			sb.append("° Lat: ");
			sb.append(String.format("%.2f", geoProjection.unProjectY(t.getBounds().getMinY())));
			sb.append("° – ");
			sb.append(String.format("%.2f", geoProjection.unProjectY(t.getBounds().getMaxY())));
			sb.append("°");
			drawOutlinedString(sb.toString(), x, y);
			y -= textLineHeight;
			
			for (String key : t.getAttributes()) {
				sb.setLength(0); sb.append(key); sb.append(": "); sb.append(t.getAttribute(key));
				drawOutlinedString(sb.toString(), x, y);
				y -= textLineHeight;
			}
			x -= indent;
			
			// -----------------------------------------------------------------------------------------
			// Information about highlighted point, if any
			// -----------------------------------------------------------------------------------------
			TrajectoryPoint tp = t.getPoint(sel.highlightedPoint());
			y -= textLineHeight;
			sb.setLength(0); sb.append("Details for point "); sb.append(sel.highlightedPoint()); sb.append(":");
			drawOutlinedString(sb.toString(), x, y);
			y -= textLineHeight; x += indent;
			sb.setLength(0);
			sb.append("Location: ");
			sb.append(" Lon: ");
			sb.append(String.format("%.2f", geoProjection.unProjectX(tp.getPosition().x)));
			sb.append("° Lat: ");
			sb.append(String.format("%.2f", geoProjection.unProjectY(tp.getPosition().y)));
			sb.append("°");
			drawOutlinedString(sb.toString(), x, y);
			y -= textLineHeight;
			sb.setLength(0); sb.append("Time: "); sb.append(tp.getTime());
			drawOutlinedString(sb.toString(), x, y);
			y -= textLineHeight;
			sb.setLength(0); sb.append("Additional attributes:");
			drawOutlinedString(sb.toString(), x, y);
			y -= textLineHeight; x += indent;
			
			for (String key : tp.getAttributes()) {
				sb.setLength(0); sb.append(key); sb.append(": "); sb.append(tp.getAttribute(key));
				drawOutlinedString(sb.toString(), x, y);
				y -= textLineHeight;
			}
			x -= indent;
		} else {
			x -= indent;
		}

		// -----------------------------------------------------------------------------------------
		// Information about mouse location
		// -----------------------------------------------------------------------------------------
		x = settings.isShowCompassRose() ? COMPASS_ROSE_SIZE : textLineHeight - textCharHeight;
		// The mouse line sits at the bottom margin and moves right of the compass rose when the
		// rose is shown.
		y = textLineHeight - textCharHeight;
		sb.setLength(0);
		sb.append("Lon: ");
		sb.append(String.format("%.2f", mouseLonLat.x));
		sb.append("° Lat: ");
		sb.append(String.format("%.2f", mouseLonLat.y));
		sb.append("°");
		// The diameter is the geoDistance between (0,0) and (2*radius, 0), multiplied by 1000 and
		// truncated to a long before GeoUtil formats it.
		if (queryMode) {
			sb.append(" Query diameter: ");
			sb.append(GeoUtil.lengthToString(
					(long)(1000.0*GeoUtil.geoDistance(0.0, 0.0, 2.0f*queryLens.queryRadius, 0.0)), false));
		}
		drawOutlinedString(sb.toString(), x, y);
		
		// -----------------------------------------------------------------------------------------
		// Finish
		// -----------------------------------------------------------------------------------------
		textRenderer.endRendering();
	}

	@SuppressWarnings("unused")
	private void drawTextLines() {
		Color.WHITE.getColorComponents(glColor);
		
		lineRenderer.begin();
		lineRenderer.setTransformation(glOrthoProjectionMatrix);
		for (int i=0; i<20; i++) {
			// Draw horizontal lines
			int y = glViewHeight - textLineHeight*i;
			lineRenderer.render(0, y - 0.5f, 0, glViewWidth, y-0.5f, 0, glColor);
			lineRenderer.render(0, y - 0.5f + textCharHeight, 0, glViewWidth, y-0.5f + textCharHeight, 0, glColor);
		}
		lineRenderer.end();
	}
	
	/**
	 * Draws one square per encoding class below the attribute name, with its range label to the
	 * right; in the picking pass it writes only the squares as layer 5 with the class index as ID.
	 */
	private void drawColorLegend(GL3 gl) {
		gl.glDisable(GL.GL_DEPTH_TEST);
		
		int regularSize = textLineHeight;
		// Filtered classes are drawn shorter and centered in their row. Example: shrink factor 0.5
		// with an 18-pixel line gives a 9-pixel square offset by 4 pixels.
		int reducedSize = (int)(settings.getShrinkFactorForHiddenClasses()*regularSize);
		int reducedOffset = (regularSize - reducedSize)/2;
		// The first square sits one line below the attribute name, and its top row is aligned with
		// the text row.
		int x = glViewWidth - LEGEND_RIGHT_OFFSET - 2*textLineHeight + textCharHeight;
		int y = glViewHeight - 2*textLineHeight - (textLineHeight - textCharHeight)/2 - 1;
		
		// Pick mode
		// -----------------------------------------------------------------------------------------
		if (isPickingRendering) {
			rectangleRenderer.beginPicking();
			rectangleRenderer.setTransformation(glOrthoProjectionMatrix);
			int[] id = new int[]{5, 0, 0, 0};
			for (int i=0; i<enc.classCount(); i++) {
				id[1] = i;
				rectangleRenderer.render(x - 0.5f, y - 0.5f, regularSize, regularSize, 0, id, true);
				y -= textLineHeight;
			}
			rectangleRenderer.end();
			return;
		}
		
		// Draw mode
		// -----------------------------------------------------------------------------------------
		// Draw the color fields
		settings.getHighlightingColor().getComponents(glColor);
		gl.glLineWidth(1);
		rectangleRenderer.beginDrawing();
		rectangleRenderer.setTransformation(glOrthoProjectionMatrix);
		for (int i=0; i<enc.classCount(); i++) {
			if (enc.classFiltered(i) != 0.0f) {
				rectangleRenderer.render(x - 0.5f, y - 0.5f + reducedOffset, regularSize, reducedSize, 0, enc.classColor(i), true);
			} else {
				rectangleRenderer.render(x - 0.5f, y - 0.5f, regularSize, regularSize, 0, enc.classColor(i), true);
			}
			// The outline is always drawn full-size, so a filtered class still shows its full row.
			rectangleRenderer.render(x - 0.5f, y - 0.5f, regularSize, regularSize, 0, glColor, false);
			y -= textLineHeight;
		}
		
		// Show highlighted class, if any
		if (sel.highlightedClass() != -1) {
			gl.glLineWidth(3);
			y = glViewHeight - 2*textLineHeight - (textLineHeight - textCharHeight)/2 - 1;
			y -= sel.highlightedClass()*textLineHeight;
			rectangleRenderer.render(x - 0.5f, y - 0.5f, regularSize, regularSize, 0, glColor, false);
		}
		rectangleRenderer.end();
		
		// Draw the legend text
		textRenderer.beginRendering(glViewWidth, glViewHeight);
		// Attribute name
		x = glViewWidth - LEGEND_RIGHT_OFFSET;
		y = glViewHeight - textLineHeight;
		drawOutlinedString(getAttributeForColorCoding(), x, y);
		y -= textLineHeight;
		// Labels carry the previous break in rangeLow. If classForNaN were 3 with breaks 0 and 5,
		// the rows would read "< 0.00", "0.00 - 5.00", "> 5.00" and "NaN": rangeHigh is updated
		// only in the middle branch and then becomes the next row's low end.
		String rangeLow = String.format("%.2f", enc.classBreak(0));
		String rangeHigh = rangeLow;
		// Classes
		for (int i=0; i<enc.classCount(); i++) {
			String range;
			if (i == 0) {
				range = "< " + rangeLow;
			} else if (i == enc.classForNaN() - 1) {
				range = "> " + rangeLow;
			} else if (i == enc.classForNaN()) {
				range = "NaN";
			} else {
				rangeHigh = String.format("%.2f", enc.classBreak(i));
				range = rangeLow + " - " + rangeHigh;
			}
			drawOutlinedString(range, x, y);
			rangeLow = rangeHigh;
			y -= textLineHeight;
		}
		textRenderer.endRendering();
		
		// -----------------------------------------------------------------------------------------
		// Finish
		// -----------------------------------------------------------------------------------------
		gl.glLineWidth(1);
	}

	/**
	 * The rose is drawn into a COMPASS_ROSE_SIZE square viewport in the lower-left corner with its
	 * own matrices; the main viewport is restored afterwards so later overlays use the full view.
	 */
	private void drawCompassRose(GL3 gl) {
		gl.glDisable(GL.GL_DEPTH_TEST);
		
		gl.glViewport(0, 0, COMPASS_ROSE_SIZE, COMPASS_ROSE_SIZE);
		
		compassRenderer.begin();
		compassRenderer.setProjectionTransformation(glCompassPerspectiveProjectionMatrix);
		compassRenderer.setCompassViewTransformation(glCompassModelViewMatrix);
		compassRenderer.setNeedleViewTransformation(glNeedleModelViewMatrix);
		compassRenderer.render();
		compassRenderer.end();
		
		gl.glViewport(glViewPort[0], glViewPort[1], glViewPort[2], glViewPort[3]);
	}
	
	/**
	 * Draws the query lens as two cylinders extending up and down from just above the lens
	 * position, plus three translucent circles; a lens position of NaN means there is nothing to
	 * draw.
	 */
	private void drawQueryCylinder(GL3 gl) {
		if (Float.isNaN(queryLens.queryPosition.x)) return;
		
		// A query height of -1 is drawn like height 0; the orange circle color marks that state.
		int cylinderHeight = (queryLens.queryHeight == -1) ? 0 : queryLens.queryHeight;
		
		// Depth writes are off, so the translucent cylinder does not hide bands behind it; they
		// are turned back on at the end.
		gl.glDepthMask(false);
		
		// Cylinder
		// -----------------------------------------------------------------------------------------
		Color.WHITE.getComponents(glColor);
		cylinderRenderer.begin();
		cylinderRenderer.setTransformation(glWorldModelViewProjectionMatrix);
		// Both cylinders start half a band above the lens position. Example: height 2, bandWidth 1
		// and z 0 give one cylinder from 0.5 up to 3.0 and one from 0.5 down to -2.0.
		cylinderRenderer.render(queryLens.queryPosition.x, queryLens.queryPosition.y, queryLens.queryPosition.z + 0.5f*bandWidth,
				queryLens.queryRadius, (cylinderHeight + 0.5f)*bandWidth, glColor, false);
		cylinderRenderer.render(queryLens.queryPosition.x, queryLens.queryPosition.y, queryLens.queryPosition.z + 0.5f*bandWidth,
				queryLens.queryRadius, (-cylinderHeight - 0.5f)*bandWidth, glColor, false);
		cylinderRenderer.end();
		
		// Circles top/bottom
		// -----------------------------------------------------------------------------------------
		(queryLens.queryHeight == -1 ? Color.ORANGE : Color.LIGHT_GRAY).getComponents(glColor);
		glColor[3] = 0.5f;
		circleRenderer.beginDrawing();
		circleRenderer.setTransformation(glWorldModelViewProjectionMatrix);
		circleRenderer.render(queryLens.queryPosition.x, queryLens.queryPosition.y, queryLens.queryPosition.z + (-cylinderHeight + 0.5f)*bandWidth
				, queryLens.queryRadius, glColor, false);
		circleRenderer.render(queryLens.queryPosition.x, queryLens.queryPosition.y, queryLens.queryPosition.z + 0.5f*bandWidth
				, queryLens.queryRadius, glColor, false);
		circleRenderer.render(queryLens.queryPosition.x, queryLens.queryPosition.y, queryLens.queryPosition.z + (cylinderHeight + 0.5f)*bandWidth
				, queryLens.queryRadius, glColor, false);
		circleRenderer.end();
		
		// Finish
		// -----------------------------------------------------------------------------------------
		gl.glDepthMask(true);
	}
	
	/**
	 * Draws the lens on the ground plane as a thick ring in the highlighting color with a thin
	 * orange ring over it, giving an outlined circle, plus a crosshair spanning 10% of the radius
	 * each way.
	 */
	private void drawQueryCircle(GL3 gl) {
		if (Float.isNaN(queryLens.queryPosition.x)) return;
		
		gl.glDisable(GL.GL_DEPTH_TEST);
		circleRenderer.beginDrawing();
		circleRenderer.setTransformation(glWorldModelViewProjectionMatrix);
		
		settings.getHighlightingColor().getComponents(glColor);
		gl.glLineWidth(3);
		circleRenderer.render(queryLens.queryPosition.x, queryLens.queryPosition.y, 0, queryLens.queryRadius, glColor, false);
		Color.ORANGE.getComponents(glColor);
		gl.glLineWidth(1);
		circleRenderer.render(queryLens.queryPosition.x, queryLens.queryPosition.y, 0, queryLens.queryRadius, glColor, false);
		
		circleRenderer.end();
		
		lineRenderer.begin();
		lineRenderer.setTransformation(glWorldModelViewProjectionMatrix);
		gl.glLineWidth(1);
		lineRenderer.render(queryLens.queryPosition.x, queryLens.queryPosition.y - 0.1f*queryLens.queryRadius, 0
				, queryLens.queryPosition.x, queryLens.queryPosition.y + 0.1f*queryLens.queryRadius, 0
				, glColor);
		lineRenderer.render(queryLens.queryPosition.x - 0.1f*queryLens.queryRadius, queryLens.queryPosition.y, 0 
				, queryLens.queryPosition.x + 0.1f*queryLens.queryRadius, queryLens.queryPosition.y, 0
				, glColor);
		lineRenderer.end();
	}
	
	/**
	 * Dots are placed around the view center at the inner radius and drawn in drawingOrder, so
	 * highlighted and selected dots land on top.
	 */
	private void drawQueryDots(GL3 gl, float cx, float cy, float radius) {
		gl.glPointSize(settings.getQueryDotSize());
		queryDotRenderer.begin();
		queryDotRenderer.setTransformation(glOrthoProjectionMatrix);
		queryDotRenderer.setCenter(cx, cy);
		queryDotRenderer.setRadius(radius);
		queryDotRenderer.setDotSize(settings.getQueryDotSize());
		queryDotRenderer.setAlpha(settings.getQueryDotVisibility());
		queryDotRenderer.setHighlightingColor(settings.getHighlightingColor().getColorComponents(null));
		queryDotRenderer.setSelectionColor(settings.getSelectionColor().getColorComponents(null));

		// Draw all dots in drawing order
		for (int trajectoryIndex : drawingOrder) {
			queryDotRenderer.render(trajectoryIndex, sel.isHighlighted(trajectoryIndex), sel.isSelected(trajectoryIndex));
		}

		queryDotRenderer.end();
	}
	
	private void drawQueryTimeLinks(GL3 gl, float cx, float cy, float radius) {
		gl.glLineWidth(settings.getQueryTimeLinkWidth());
		queryTimeLinkRenderer.begin();
		queryTimeLinkRenderer.setTransformation(glOrthoProjectionMatrix);
		queryTimeLinkRenderer.setCenter(cx, cy);
		queryTimeLinkRenderer.setRadius(radius);
		// The offset is the negated rotation in radians, matching the subtraction in toAngle so
		// links line up with the bins and ticks.
		queryTimeLinkRenderer.setAngleOffset(-queryRotationDegrees*PI/180.0f); 
		queryTimeLinkRenderer.setAlpha(settings.getQueryTimeLinkVisibility());
		queryTimeLinkRenderer.setHighlightingColor(settings.getHighlightingColor().getColorComponents(null));
		queryTimeLinkRenderer.setSelectionColor(settings.getSelectionColor().getColorComponents(null));

		// Draw all time links in drawing order
		for (int trajectoryIndex : drawingOrder) {
			queryTimeLinkRenderer.render(trajectoryIndex, sel.isHighlighted(trajectoryIndex), sel.isSelected(trajectoryIndex));
		}

		queryTimeLinkRenderer.end();
	}

	private void drawQueryBins(GL3 gl, float cx, float cy, float radius) {
		binRenderer.begin();
		binRenderer.setTransformation(glOrthoProjectionMatrix);
		binRenderer.setCenter(cx, cy);
		// Bins fill the ring between inner and outer radius at full opacity.
		binRenderer.setRadius(settings.getQueryViewInnerRadius(), settings.getQueryViewOuterRadius());
		binRenderer.setAngleOffset(-queryRotationDegrees*PI/180.0f); 
		binRenderer.setAlpha(1.0f);
		binRenderer.render();
		binRenderer.end();
	}
	
	/**
	 * Draws the radial query view in bottom-up pixel coordinates: background disc, data (links,
	 * dots, bins), bin dividers, rings, ticks and labels. In the picking pass it writes only the
	 * disc and both rims as layer 4.
	 */
	private void drawQueryView(GL3 gl) {
		float radOuter = settings.getQueryViewOuterRadius();
		float radInner = settings.getQueryViewInnerRadius();
		float cx = settings.getQueryViewCenterX();
		float cy = settings.getQueryViewCenterY();
		TemporalResolution queryTemporalResolution = queryLens.getTemporalResolution();
		int binCount = queryTemporalResolution.numElements();
        gl.glDisable(GL.GL_DEPTH_TEST);
 
        if (!isPickingRendering) {
        	
        	// Circular background
    		settings.getBackgroundColor().getComponents(glColor);
    		// The background is slightly translucent and hides most of the scene behind the view.
    		glColor[3] = 0.95f;
    		circleRenderer.beginDrawing();
    		circleRenderer.setTransformation(glOrthoProjectionMatrix);
    		circleRenderer.render(cx, cy, 0, radOuter, glColor, true);
    		circleRenderer.end();

    		// Lines/dots to query position
    		if (!Float.isNaN(queryLens.queryPosition.x)) {
    			if (settings.isShowQueryTimeLinks()) {
    				drawQueryTimeLinks(gl, cx, cy, radInner);
    			}
	    		drawQueryDots(gl, cx, cy, radInner);
	    		drawQueryBins(gl, cx, cy, radInner);
    		}

    		// Dividers inside circles
    		Color.GRAY.getComponents(glColor);
    		
    		lineRenderer.begin();
    		lineRenderer.setTransformation(glOrthoProjectionMatrix);
    		gl.glLineWidth(1);
    		// Bin b begins at u = b/binCount. With 4 bins and no rotation, u 0 maps to the top and
    		// u 0.25 to the right, so bins run clockwise from the top.
    		for (int b=0; b<binCount; b++) {
    			float u = ((float)b)/binCount;
    			float angle = toAngle(u);
				float 
					x = (float)Math.cos(angle),
					y = (float)Math.sin(angle);
				lineRenderer.render(x*radInner + cx, y*radInner + cy, 0, x*radOuter + cx, y*radOuter + cy, 0, glColor);
    		}
    		lineRenderer.end();
    		
    		// Lines inside circles
    		circleRenderer.beginDrawing();
    		circleRenderer.setTransformation(glOrthoProjectionMatrix);
    		gl.glLineWidth(3);
    		// The outer ring is drawn 1.5 pixels outside the radius with width 3, so it sits just
    		// outside the bins.
    		circleRenderer.render(cx, cy, 0, radOuter + 1.5f, glColor, false);
    		gl.glLineWidth(1);
    		circleRenderer.render(cx, cy, 0, radInner, glColor, false);
    		circleRenderer.end();
    		
    		// Ticks inside circles
    		lineRenderer.begin();
    		lineRenderer.setTransformation(glOrthoProjectionMatrix);
    		gl.glLineWidth(1);
    		for (int b=0; b<binCount; b++) {
    			int tickCount = queryTemporalResolution.tickCountOf(b);
    			int minor = queryTemporalResolution.minorTicksOf(b);
    			int major = queryTemporalResolution.majorTicksOf(b);
    			for (int t=0; t<tickCount; t++) {
    				// Only ticks on a major or minor step are drawn; major ticks reach in to 95%
    				// of the inner radius and minor ticks to 97%.
    				if ((t % major) != 0 && (t % minor) != 0) continue;
    				// t/(tickCount - 1) puts the first tick at the bin's start and the last at its
    				// end; with 5 ticks, t = 2 lands halfway through the bin.
    				float u = ((float)b)/binCount + 1.0f/binCount*(t/(tickCount - 1.0f));
    				float angle = toAngle(u);
    				float 
    					x = (float)Math.cos(angle),
    					y = (float)Math.sin(angle);
    				
    				float r = (t % major) == 0 ? 0.95f : 0.97f;
    				lineRenderer.render(x*radInner + cx, y*radInner + cy, 0, x*r*radInner + cx, y*r*radInner + cy, 0, glColor);
    			}
    		}
    		lineRenderer.end();
    		
    		// Text
    		textRenderer.beginRendering(glViewWidth, glViewHeight);
    		
    		// Name of the aggregate function
    		String str;
    		switch (queryLens.aggregateFunction) {
    		case TrajectoryCount:
    			str = "Trajectory Count"; break;
    		case TotalDuration:
    			str = "Total Duration"; break;
    		default:
    			str = "Average Duration"; break;
    		}
    		Rectangle2D bounds = textRenderer.getBounds(str);
    		// The aggregate name is centered above the view, twice the label offset beyond the
    		// outer radius.
    		drawOutlinedString(str, (int)(cx - bounds.getWidth()/2.0), (int)(cy + radOuter + 2.0f*settings.getQueryViewLabelRadiusOffset()));
    		// Labels of the temporal units around the main circle
    		float r = radOuter + settings.getQueryViewLabelRadiusOffset();
    		for (int b=0; b<binCount; b++) {
    			// Unit labels sit at the middle angle of each bin, half a bin past its start, just
    			// outside the outer radius.
    			float u = ((float)b)/binCount + 1.0f/binCount*0.5f;
    			float angle = toAngle(u);
    			str = queryTemporalResolution.stringOf(b);
    			float 
    				x = cx + (float)Math.cos(angle)*r,
    				y = cy + (float)Math.sin(angle)*r;
    			bounds = textRenderer.getBounds(str);
    			drawOutlinedString(str, (int)(x - bounds.getWidth()/2.0), (int)(y - bounds.getHeight()/4.0));
    			
    			// Inside the labels of the temporal units (if any interesting information)
    			str = queryLens.labelForBin(b, false);
    			// The lens may return an empty label for a bin, in which case nothing is drawn in
    			// the ring.
    			if (str.length() != 0) {
    				x = cx + (float)Math.cos(angle)*(radInner + 0.5f*(radOuter - radInner));
    				y = cy + (float)Math.sin(angle)*(radInner + 0.5f*(radOuter - radInner));
    				bounds = textRenderer.getBounds(str);
    				drawOutlinedString(str, (int)(x - bounds.getWidth()/2.0), (int)(y - bounds.getHeight()/2.0));
    			}
    		}
    		textRenderer.endRendering();
    		
    		// Finish
    		gl.glLineWidth(1);
    		gl.glPointSize(1);
        } else {
        	// Layer 4 with ID 0 covers the whole disc; the outer and inner rims are then drawn as
        	// 5-pixel lines with IDs 1 and 2. Without depth testing the later draws win, so a rim
        	// pixel reports the rim, not the disc.
        	int[] id = new int[]{4, 0, 0, 0};

        	// Query view background in pick mode
			circleRenderer.beginPicking();
			circleRenderer.setTransformation(glOrthoProjectionMatrix);
			id[1] = 0;
			circleRenderer.render(cx, cy, 0, radOuter, id, true);
			
			gl.glLineWidth(5);
			id[1] = 1;
			circleRenderer.render(cx, cy, 0, radOuter, id, false);
			id[1] = 2;
			circleRenderer.render(cx, cy, 0, radInner, id, false);
			circleRenderer.end();
        }
	}
	
	/**
	 * Draws a centered translucent panel with the mouse and key tables in two columns.
	 */
	private void drawHelp(GL3 gl) {
	    gl.glDisable(GL.GL_DEPTH_TEST);
		int indent = 10;

	    Rectanglef r = new Rectanglef();
	    r.size.x = 680;
	    // Height is one line per table row plus three lines for the headers and margin; with the
	    // current tables that is 12 + 23 + 3 = 38 lines.
	    r.size.y = ((MOUSE_CONTROLS.length + KEY_CONTROLS.length)/2 + 3)*textLineHeight;
	    r.pos.x = (int)(glViewWidth/2 - r.size.x/2) + 0.5f;	        // Mind the half pixel offset when adjusting positions!
	    r.pos.y = (int)(glViewHeight/2 + r.size.y/2) + 0.5f;
	    
	    rectangleRenderer.beginDrawing();
	    rectangleRenderer.setTransformation(glOrthoProjectionMatrix);
	    glColor[0] = glColor[1] = glColor[2] = 0.6f;
	    glColor[3] = 0.7f;
	    // A negative height draws downward from the top edge: a gray translucent fill first, then
	    // a white outline.
	    rectangleRenderer.render(r.pos.x, r.pos.y, r.size.x, -r.size.y, 0, glColor, true);
	    glColor[0] = glColor[1] = glColor[2] = 1.0f;
	    glColor[3] = 1.0f;
	    rectangleRenderer.render(r.pos.x, r.pos.y, r.size.x, -r.size.y, 0, glColor, false);
	    rectangleRenderer.end();
	    
	    // Text starts 10 pixels inside the panel and one character height below its top; size.x is
	    // reused as the 180-pixel offset of the description column.
	    r.pos.x = glViewWidth/2 - r.size.x/2 + indent;
	    r.pos.y = glViewHeight/2 + r.size.y/2 - indent - textCharHeight;
	    r.size.x = 180;
	    
		textRenderer.beginRendering(glViewWidth, glViewHeight);
		drawOutlinedString("MOUSE", (int)r.pos.x, (int)r.pos.y);
	    r.pos.y -= textLineHeight;
	    for (int i=0; i<MOUSE_CONTROLS.length; i+=2) {
			drawOutlinedString(MOUSE_CONTROLS[i + 0], (int)(r.pos.x + 2*indent), (int)r.pos.y);
			drawOutlinedString(MOUSE_CONTROLS[i + 1], (int)(r.pos.x + r.size.x + 2*indent), (int)r.pos.y);
			r.pos.y -= textLineHeight;
	    }

		drawOutlinedString("KEYS", (int)r.pos.x, (int)r.pos.y);
	    r.pos.y -= textLineHeight;
	    for (int i=0; i<KEY_CONTROLS.length; i+=2) {
			drawOutlinedString(KEY_CONTROLS[i + 0], (int)(r.pos.x + 2*indent), (int)r.pos.y);
			drawOutlinedString(KEY_CONTROLS[i + 1], (int)(r.pos.x + r.size.x + 2*indent), (int)r.pos.y);
			r.pos.y -= textLineHeight;	    	
	    }
		textRenderer.endRendering();
	}
	
	/**
	 * Shown while panning: an orange strip around the horizon's screen row, fading with the
	 * mouse's distance from it, with a warning text on top.
	 */
	private void drawHorizonLine(GL3 gl) {
		gl.glDisable(GL.GL_DEPTH_TEST);
		float horizon = horizonScreenY();
		
		// Alpha is 1 within 15 pixels of the horizon and 0 at 50 pixels, linear in between; at
		// 32.5 pixels it is 0.5, and closer than 15 it exceeds 1.
		float 
			range = 15,
			start_fading_dist = 50,
			dist = Math.abs(glViewHeight - mouseInView.y - horizon),
			alpha = 1.0f - (dist - range)/(start_fading_dist - range);
		Color.ORANGE.getColorComponents(glColor);
		glColor[3] = alpha;
		rectangleRenderer.beginDrawing();
		rectangleRenderer.setTransformation(glOrthoProjectionMatrix);
		rectangleRenderer.render(0, horizon - range, glViewWidth, 2*range, 0, glColor, true);
		rectangleRenderer.end();
		
		// Height of "X" is used to center the warning vertically on the horizon row.
		float lineHeight = (float)textRenderer.getBounds("X").getHeight();
		textRenderer.beginRendering(glViewWidth, glViewHeight);
		String s = "You are approaching infinity! Press [Z] or [T] if you got lost.";
		int x = (int)(glViewWidth/2 - textRenderer.getBounds(s).getWidth()/2);
		int y = (int)(horizon - lineHeight/2.0f);
		drawOutlinedString(s, x, y, alpha);
		
		textRenderer.endRendering();
	}
	
	/**
	 * Draws the slider track, the highlighted filtered range and two round handles; in the picking
	 * pass it writes only the handles.
	 */
	private void drawFilterSlider(GL3 gl) {
		gl.glDisable(GL.GL_DEPTH_TEST);
		
	    // Handle centers sit one radius outside the range ends, so handles at 0 and 1 do not cover
	    // each other. Example: width 1000 and min 0.2 give 150 - 5 + 140 = 285.
	    float xMin = filterSlider.pos.x - filterSlider.size.y + filterMin.getCurrent()[0]*filterSlider.size.x;
	    float xMax = filterSlider.pos.x + filterSlider.size.y + filterMax.getCurrent()[0]*filterSlider.size.x;
	    
	    if (!isPickingRendering) {
		    lineRenderer.begin();
		    lineRenderer.setTransformation(glOrthoProjectionMatrix);
		    glColor[0] = glColor[1] = glColor[2] = 0.6f;
		    glColor[3] = 1.0f;
		    gl.glLineWidth(1);
		    // Draw the whole slider region
		    lineRenderer.render(filterSlider.getMinX(), filterSlider.pos.y, 0, filterSlider.getMaxX(), filterSlider.pos.y, 0, glColor);
		    glColor[0] = glColor[1] = glColor[2] = 1.0f;
		    glColor[3] = 1.0f;
		    gl.glLineWidth(3);
		    // Draw the filtered section
		    lineRenderer.render(xMin, filterSlider.pos.y, 0, xMax, filterSlider.pos.y, 0, glColor);
		    lineRenderer.end();
	    }
	    
	    if (!isPickingRendering) {
		    circleRenderer.beginDrawing();
		    circleRenderer.setTransformation(glOrthoProjectionMatrix);
		    glColor[0] = glColor[1] = glColor[2] = 0.6f;
		    glColor[3] = 1.0f;
		    // Draw the circles
		    circleRenderer.render(xMin, filterSlider.pos.y, 0, filterSlider.size.y, glColor, true);
		    circleRenderer.render(xMax, filterSlider.pos.y, 0, filterSlider.size.y, glColor, true);
		    glColor[0] = glColor[1] = glColor[2] = 1.0f;
		    glColor[3] = 1.0f;
		    // The hovered handle gets a 2-pixel outline, chosen by filterSliderPickId from the
		    // last picking result.
		    gl.glLineWidth(pickedEntity == PickedEntity.FilterSlider && filterSliderPickId == 0 ? 2 : 1);
		    // Draw the circle outlines
		    circleRenderer.render(xMin, filterSlider.pos.y, 0, filterSlider.size.y, glColor, false);
		    gl.glLineWidth(pickedEntity == PickedEntity.FilterSlider && filterSliderPickId == 1 ? 2 : 1);
		    circleRenderer.render(xMax, filterSlider.pos.y, 0, filterSlider.size.y, glColor, false);
		    circleRenderer.end();
	    } else {
	    	// Draw the pickable circles
	    	circleRenderer.beginPicking();
	    	circleRenderer.setTransformation(glOrthoProjectionMatrix);
		    int[] id = new int[]{6, 0, 0, 0};
		    id[1] = 0;
		    circleRenderer.render(xMin, filterSlider.pos.y, 0, filterSlider.size.y, id, true);
		    id[1] = 1;
		    circleRenderer.render(xMax, filterSlider.pos.y, 0, filterSlider.size.y, id, true);
	    	circleRenderer.end();
	    }	    
	}
	
	private void drawOutlinedString(String s, int x, int y) {
		drawOutlinedString(s, x, y, 1.0f);
	}
	
	/**
	 * Every overlay string uses the highlighting color with the given alpha; callers must be
	 * inside textRenderer.beginRendering and endRendering.
	 */
	private void drawOutlinedString(String s, int x, int y, float alpha) {
		settings.getHighlightingColor().getColorComponents(glColor);
		textRenderer.setColor(	
				glColor[0],
				glColor[1],
				glColor[2],
				alpha);
		textRenderer.draw(s, x, y);
	}
	
	// ---------------------------------------------------------------------------------------------
	// Update methods
	// ---------------------------------------------------------------------------------------------
	private void updateDrawingOrder() {
		// Sort drawing order such that highlighted is at the end, selected before it, the rest first
		if (drawingOrder.length != order.length) drawingOrder = new int[order.length];
		int first = 0;
		int last = drawingOrder.length - 1;
		if (sel.isHighlighted()) {
			drawingOrder[last] = sel.highlightedTrajectory();
			last--;
		}
		int trajectoryIndex;
		for (int i=0; i<order.length; i++) {
			trajectoryIndex = order[i];
			if (sel.isHighlighted(trajectoryIndex)) continue;
			if (sel.isSelected(trajectoryIndex)) {
				drawingOrder[last] = trajectoryIndex;
				last--;
				continue;
			}
			drawingOrder[first] = trajectoryIndex;
			first++;
		}
		valid.add(ValidState.DrawingOrder);
	}
	
	/**
	 * Uploads all trajectory vertices with the current encoding; the line and band renderers both
	 * read this data.
	 */
	private void updateTrajectoryBuffers() {
		trajectoryVertexData.store(trajectories, enc);
		valid.add(ValidState.TrajectoryBuffers);
	}

	private void updateEncodingBuffers() {
		encodingTextureData.update(enc);
		valid.add(ValidState.EncodingBuffers);
	}
	
	/**
	 * Renders only the pickable layers into the integer framebuffer, then reads the whole image
	 * back. Dithering, blending, smoothing and multisampling are off so each pixel holds exactly
	 * one unmixed ID, and clearing to zeros makes empty pixels layer 0, which picks None.
	 */
	private void updatePickingBuffers(GL3 gl) {
		pickingFBO.bind(gl);
		gl.glDisable(GL.GL_DITHER);
		gl.glDisable(GL.GL_BLEND);
		gl.glDisable(GL3.GL_LINE_SMOOTH);
		gl.glDisable(GL3.GL_POLYGON_SMOOTH);
		gl.glDisable(GL3.GL_MULTISAMPLE);
		
		gl.glPolygonMode(GL.GL_FRONT_AND_BACK, GL3.GL_FILL);
		
		gl.glViewport(glViewPort[0], glViewPort[1], glViewPort[2], glViewPort[3]);
		gl.glClearBufferiv(GL3.GL_COLOR, 0, new int[]{0, 0, 0, 0}, 0);
		gl.glClearBufferfv(GL3.GL_DEPTH, 0, new float[]{1.0f}, 0);
		// Layers are drawn in screen order, so the query view, legend and slider drawn last
		// overwrite scene IDs beneath them.
		drawBounds(gl);
		drawLines(gl);
		drawBands(gl);
		if (queryMode) drawQueryView(gl);
		drawColorLegend(gl);
		drawFilterSlider(gl);

		// Read pixels from color attachment and store them in the IntBuffer
		gl.glReadBuffer(GL.GL_COLOR_ATTACHMENT0);
		// The whole view is read back in one call; later mouse moves index into this buffer
		// without touching the GPU.
		gl.glReadPixels(0, 0, glViewWidth, glViewHeight, GL3.GL_RGBA_INTEGER, GL3.GL_INT, pickingBuffer);

		pickingFBO.unbind(gl);
		
		valid.add(ValidState.PickingBuffers);
	}
	
	/**
	 * Reads the ID under the mouse, derives the picked entity, point, trajectory and class,
	 * updates the lens position and longitude/latitude, invalidates what the change affects and
	 * notifies the listener when the highlight moves.
	 */
	private void updatePickingResult() {
		EnumSet<ValidState> invalid = EnumSet.noneOf(ValidState.class);
		
		// Remember old state
		Point3f oldPickPoint = new Point3f(pickedPoint);
		int 
			oldHighlightedTrajectory = sel.highlightedTrajectory(),
			oldHighlightedPoint = sel.highlightedPoint();
		int
			oldHighlightedClass = sel.highlightedClass();
		
		// Reset coordinates
		int newHighlightedTrajectory = -1; 
		int newHighlightedPoint = -1;
		int newHighlightedClass = -1;
		pickedPoint.set(Float.NaN, Float.NaN, Float.NaN);
		mouseLonLat.set(Float.NaN, Float.NaN);
		
		// Read the ID values from the pickingBuffer 
		int bufferIndex = ((glViewHeight - mouseInView.y - 1)*glViewWidth + mouseInView.x);
		assert bufferIndex*4 + 4 < pickingBuffer.capacity();
		int pLayer = pickingBuffer.get(bufferIndex*4 + 0);
		int pId =    pickingBuffer.get(bufferIndex*4 + 1);
		
		switch (pLayer) {
		case 1: pickedEntity = PickedEntity.Map; break;
		case 2: pickedEntity = PickedEntity.BaseLine; break;
		case 3: pickedEntity = PickedEntity.Band; break;
		case 4: pickedEntity = PickedEntity.QueryView; break;
		case 5: pickedEntity = PickedEntity.Legend; break;
		case 6: pickedEntity = PickedEntity.FilterSlider; break;
		default: pickedEntity = PickedEntity.None; break;
		}

		if (pickedEntity == PickedEntity.Map || pickedEntity == PickedEntity.BaseLine || pickedEntity == PickedEntity.Band) {
			if (pickedEntity == PickedEntity.Map) {
				// A map hit has no trajectory point, so the mouse ray is intersected with the
				// plane z = 0 instead.
				pickedPoint.set(mouseInView.x, mouseInView.y, 0);
				viewToMapPlane(pickedPoint);
			} else {
				// The ID packs the trajectory index in the low 16 bits and the point index in the
				// high 16 bits. Example: 327692 is 5*65536 + 12, so trajectory 12, point 5.
				newHighlightedTrajectory = pId & 0xFFFF;
				newHighlightedPoint = (pId >> 16) & 0xFFFF;
				TrajectoryPoint tp = trajectories[newHighlightedTrajectory].getPoint(newHighlightedPoint);
				newHighlightedClass = enc.classFor(tp);
				// A band hit lies at its stack height, indexInStack times bandWidth; a base line
				// hit lies on the ground at z 0.
				pickedPoint.set(	tp.getPosition().x, tp.getPosition().y, 
									pickedEntity == PickedEntity.Band ? indexInStack[newHighlightedTrajectory] * bandWidth : 0.0f);
			}
			
			// Compute longitude and latitude
			double lon = geoProjection.unProjectX(pickedPoint.x);
			double lat = geoProjection.unProjectY(pickedPoint.y);
			mouseLonLat.set((float)lon, 
					(float)lat);
			// The tile under the cursor is moved ahead in the tile loading queue.
			if (trajectoriesHaveMap) {
				int tileXIndex = tileHandler.lonToTileXIndex(GeoUtil.normalizeLon(lon), zoomLevel);
				int tileYIndex = tileHandler.latToTileYIndex(lat, zoomLevel);
				mapTileRenderer.prioritizeTile(tileXIndex, tileYIndex, zoomLevel);
			}
		} else if (pickedEntity == PickedEntity.Legend) {
			newHighlightedClass = pId;
		} else if (pickedEntity == PickedEntity.QueryView) { 
			queryViewPickId = pId;
		} else if (pickedEntity == PickedEntity.FilterSlider) {
			filterSliderPickId = pId;
		}
	
		// A new highlight changes the drawing order. Over a base line it also invalidates the ID
		// image, since the line and band passes draw the highlighted trajectory even when the
		// others are faded out.
		if (oldHighlightedTrajectory != newHighlightedTrajectory) {
			invalid.add(ValidState.DrawingOrder);
			if (pickedEntity == PickedEntity.BaseLine) {
				invalid.add(ValidState.PickingBuffers);
			}
		}
		if (oldHighlightedClass != newHighlightedClass) {
			invalid.add(ValidState.Display);
		}
		// The lens follows every change of the picked point, including changes to or from nothing.
		// NaN is tested separately because NaN never compares equal, so equals alone would report
		// a change on every update while nothing is picked.
		if (	(Float.isNaN(oldPickPoint.x) != Float.isNaN(pickedPoint.x)) ||
				(!Float.isNaN(oldPickPoint.x) && !Float.isNaN(pickedPoint.x) && !oldPickPoint.equals(pickedPoint))	) {
			queryLens.queryPosition.set(pickedPoint);
			// A lens on a band remembers its stack position; -1 marks a lens on the ground.
			queryLens.queryZIndex = (pickedEntity == PickedEntity.Band) ? indexInStack[newHighlightedTrajectory] : -1;
			invalid.add(ValidState.QueryResults);
		}
		
		invalidate(invalid);
		
		// The listener runs before setHighlight below, so during the callback sel still holds the
		// previous highlight.
		if	( selectionListener != null
			&&
			( oldHighlightedTrajectory != newHighlightedTrajectory || oldHighlightedPoint != newHighlightedPoint )	)
			selectionListener.actionPerformed(
				new ActionEvent(this, 1, "highlighted"));
		
		sel.setHighlight(newHighlightedTrajectory, newHighlightedPoint, newHighlightedClass);
		
		valid.add(ValidState.PickingResult);
	}	
	
	/**
	 * Band spacing is 1% of the larger data extent times the zoom setting. Example: bounds 2 by 1
	 * with zoom 1 give 0.02.
	 */
	private void updateBandWidth() {
		float extent = (float)Math.max(trajectoriesBounds.getWidth(), trajectoriesBounds.getHeight());
		bandWidth = 0.01f * extent * settings.getBandsZoom();
		valid.add(ValidState.BandWidth);
	}
	
	/**
	 * With a map the bounds are widened to the covering tiles at the current zoom level; the tile
	 * list drawn as the base map is rebuilt from those bounds.
	 */
	private void updateBaseBounds() {
		if (trajectoriesHaveMap) {
			baseBounds.setFrame(tileHandler.getMapBounds(trajectoriesBounds, zoomLevel));
		} else {
			baseBounds.setFrame(trajectoriesBounds);
		}
		baseTiles.clear();
		baseTiles.addAll(tileHandler.getTiles(baseBounds, zoomLevel));
		valid.add(ValidState.BaseBounds);
	}
	
	private void updateTextRenderer() {
		// Replace the text renderer
		if (textRenderer != null && textRenderer != newTextRenderer) {
			textRenderer.dispose();
		}
		textRenderer = newTextRenderer;
		
		// Compute the correct offsets
		textCharHeight = (int)textRenderer.getBounds("X").getHeight();
		// Line height is 1.3 times the height of "X"; a 14-pixel character gives 18 pixels.
		textLineHeight = (int)(1.3f*textCharHeight);
		valid.add(ValidState.TextRenderer);
	}

	private void updateTemporalResolution() {
		valid.add(ValidState.TemporalResolution);
		queryLens.setTemporalResolution(temporalResolution);
	}
	
	/**
	 * Clears the lens for the current trajectories and places it at the center of the base bounds,
	 * with a radius of 10% of the shorter side.
	 */
	private void updateQueryBuffers() {
		queryLens.reset(trajectories);
		queryLens.queryPosition.set((float)baseBounds.getCenterX(), (float)baseBounds.getCenterY(), 0.0f);
		queryLens.queryRadius = (float)(0.1f*Math.min(baseBounds.getWidth(), baseBounds.getHeight()));
		valid.add(ValidState.QueryBuffers);
	}
	
	private void updateQueryResult() {
		// Queries only in query mode with a placed lens; otherwise it only marks the results valid
		// and keeps the previous results.
		if (queryMode && !Float.isNaN(queryLens.queryPosition.x)) {
			queryLens.query(order, enc);
		} 
		valid.add(ValidState.QueryResults);
	}
	
	// ---------------------------------------------------------------------------------------------
	// Matrices
	// ---------------------------------------------------------------------------------------------
	// Update matrices/other camera related precomputed values
	// ---------------------------------------------------------------------------------------------
	private void updateProjectionMatrix() {
		// Update the view port
		glViewPort[0] = glViewPort[1] = 0;	// glViewPort[x] = 0
		glViewPort[2] = glViewWidth;							// glViewPort[w] = glViewWidth
		glViewPort[3] = glViewHeight;							// glViewPort[h] = glViewHeight
		Matrix4f projectionMatrix = new Matrix4f();
		
		// Update the orthogonal projection matrix
		GLMatrix.orthoProjection(0, glViewWidth, 0, glViewHeight, -1, 1, projectionMatrix);
		GLMatrix.toArray(projectionMatrix, glOrthoProjectionMatrix);
		
		// Update the perspective projection matrix
		float extent = (float)Math.max(baseBounds.getWidth(), baseBounds.getHeight());
		GLMatrix.perspectiveProjection(45, 
				(float)glViewWidth / (float)glViewHeight,
				extent*0.01f, extent*100.0f, projectionMatrix);
		GLMatrix.toArray(projectionMatrix, glWorldPerspectiveProjectionMatrix);
		
		// Update additional used matrices
		GLMatrix.perspectiveProjection(45, 1, 0.1f, 10f, projectionMatrix);
		GLMatrix.toArray(projectionMatrix, glCompassPerspectiveProjectionMatrix);
		
		valid.add(ValidState.ProjectionMatrix);
	}
	
	private void updateModelViewMatrix() {
		Matrix4f viewMatrix = new Matrix4f();
		float[] eye = camera.getPosition(null), lookAt = camera.getDirection(null), up = camera.getUpVector(null);
		// The camera gives a direction, so eye plus direction yields a point to look at.
		lookAt[0] += eye[0];
		lookAt[1] += eye[1];
		lookAt[2] += eye[2];
		GLMatrix.lookAt(eye[0], eye[1], eye[2], lookAt[0], lookAt[1], lookAt[2], up[0], up[1], up[2], viewMatrix);
		GLMatrix.toArray(viewMatrix, glWorldModelViewMatrix);
		// MVP = projection times model-view; the renderers receive only this product.
		GLMatrix.mult(glWorldPerspectiveProjectionMatrix, glWorldModelViewMatrix, glWorldModelViewProjectionMatrix);
		
		// Set up only the x rotation for the compass rose
		Matrix4f compassPitch = new Matrix4f();
		// The rose is tilted about x by 90 degrees plus the camera pitch; pitch -90 (top view)
		// gives no tilt and pitch -20 gives 70 degrees.
		GLMatrix.rotationMatrix(1, 0, 0, (90.0f + camera.getPitch())/180.0f*PI, compassPitch);

		// Set up the compass rose view matrix
		Matrix4f compassModelViewMatrix = new Matrix4f();
		GLMatrix.lookAt(0, 1, 3, 0, 0, 0, 0, 1, 0, compassModelViewMatrix);
		compassModelViewMatrix.mul(compassPitch, compassModelViewMatrix);
		GLMatrix.toArray(compassModelViewMatrix, glCompassModelViewMatrix);

		// Set up the compass rose needle to be aligned with the X and Z axis according to the camera yaw
		Matrix4f needleRotation = new Matrix4f();
		// The needle turns about z by 270 degrees plus the yaw, then the rose's pitch tilt is
		// applied, so it tracks both heading and tilt.
		GLMatrix.rotationMatrix(	0, 0, 1
							, (270.0f + camera.getYaw())/180.0f*PI
							, needleRotation);
		needleRotation.mul(needleRotation, compassPitch);

		Matrix4f needleModelViewMatrix = new Matrix4f();
		GLMatrix.lookAt(0, 1, 3, 0, 0, 0, 0, 1, 0, needleModelViewMatrix);
		needleModelViewMatrix.mul(needleRotation, needleModelViewMatrix);
		
		GLMatrix.toArray(needleModelViewMatrix, glNeedleModelViewMatrix);
		valid.add(ValidState.ModelViewMatrix);
	}
	
	// ---------------------------------------------------------------------------------------------
	// Rendering
	// ---------------------------------------------------------------------------------------------
	final private float toAngle(float u) {
		// Maps a fraction u of the circle to an angle starting at the top and running clockwise,
		// minus the rotation. Example with no rotation: u = 0.25 gives 1.5*PI + 0.5*PI = 2*PI,
		// pointing right.
		return PI2*(1 - u) + PI_2 - queryRotationDegrees*PI/180.0f;
	}
		
	// ---------------------------------------------------------------------------------------------
	// Projection
	// ---------------------------------------------------------------------------------------------
	// Projection helper functions
	// ---------------------------------------------------------------------------------------------
	final private float horizonScreenY() {
		// Returns the window y, counted from the bottom, of a point extremely far along +y, which
		// approximates the horizon.
		float [] v = new float[3];
		// Project a point infinitely far along the y axis to find the horizon on screen
		glu.gluProject(0, Float.MAX_VALUE, 0, 
				glWorldModelViewMatrix, 0, glWorldPerspectiveProjectionMatrix, 0, glViewPort, 0, 
				v, 0);
		return v[1];
	}
	
	private void takeScreenShot(GL3 gl) {
		// Single shots are named by date and time, video frames by a four-digit counter, and all
		// are written as PNG in the working directory.
		if (takeScreenshot) {

			String base;	// filename without extension
			if (takeVideo) {
				base = String.format("Capture_frame_%04d", frameNumber);
				frameNumber++;
			} else {
				Calendar cal = Calendar.getInstance();
				int year = cal.get(Calendar.YEAR);
				int month = cal.get(Calendar.MONTH) + 1;	// Calendar months are zero-based
				int day = cal.get(Calendar.DAY_OF_MONTH);
				int hour = cal.get(Calendar.HOUR_OF_DAY);
				int min = cal.get(Calendar.MINUTE);
				int sec = cal.get(Calendar.SECOND);
				base = String.format("%d-%02d-%02d_%02d-%02d-%02d", year, month, day, hour, min, sec);
			}
			// Reads the framebuffer just painted by display, writes it and frees the helper's
			// resources.
			GLReadBufferUtil screenshot = new GLReadBufferUtil(true, false);
			screenshot.readPixels(gl, false);
			screenshot.write(new File(base + ".png"));
			screenshot.dispose(gl);
			// Take video in loop, single screenshot otherwise
			takeScreenshot = takeVideo;
		}
	}

	/**
	 * Projects the field of view in world viewing direction
	 * onto the XY plane through the origin (z = 0). 
	 */
	private final void viewToMapPlane(Point3f m) {
		viewToMapPlane(m, glWorldModelViewMatrix, glWorldPerspectiveProjectionMatrix);
	}
	
	private final void viewToMapPlane(Point3f m, float[] modViewMatr, float[] projMatr) {
		viewToXYPlane(m, 0.0f, modViewMatr, projMatr);
	}
	/**
	 * Projects the field of view in world viewing direction
	 * onto the XY plane z = planeZ. 
	 * @param m The mouse coordinates to use for unprojection.
	 * @param planeZ The z value of the plane.
	 */
	private final void viewToXYPlane(Point3f m, float planeZ, float[] modViewMatr, float[] projMatr) {
		// Unprojects the mouse at depth 0 and 1 to get a ray p + t(q - p) and solves it for z =
		// planeZ. Example: p.z 10, q.z -90 and planeZ 0 give t = 0.1. A ray parallel to the plane
		// makes q.z zero and t infinite or NaN.
		float [] v = new float[3];
		Point3f p = new Point3f(), q = new Point3f();
		
		glu.gluUnProject(m.x, glViewHeight - m.y, 0,
				modViewMatr, 0, projMatr, 0, glViewPort, 0,
				v, 0);
		p.set(v);

		glu.gluUnProject(m.x, glViewHeight - m.y, 1,
				modViewMatr, 0, projMatr, 0, glViewPort, 0,
				v, 0);
		q.set(v);
		
		q.x -= p.x;
		q.y -= p.y;
		q.z -= p.z;

		float t = -(p.z - planeZ)/q.z;
		
		q.x *= t;
		q.y *= t;
		q.z *= t;
		q.x += p.x;
		q.y += p.y;
		q.z += p.z;

		// z is set to planeZ exactly instead of the computed value, which removes rounding error.
		m.x = q.x;
		m.y = q.y;
		m.z = planeZ;
	}

	/**
	 * Projects a world point to window coordinates, bottom-up, and discards depth by setting z to
	 * 0.
	 */
	public final void worldToView(Tuple3f t) {
		float [] v = new float[3];
		glu.gluProject(t.x, t.y, t.z, 
				glWorldModelViewMatrix, 0, glWorldPerspectiveProjectionMatrix, 0, glViewPort, 0, 
				v, 0);
		t.set(v[0], v[1], 0.0f);
	}

	// ---------------------------------------------------------------------------------------------
	// Mouse input
	// ---------------------------------------------------------------------------------------------
	// Events
	// ---------------------------------------------------------------------------------------------
	@Override
	public void mouseClicked(MouseEvent e) {
		// Left click toggles a legend class filter or changes the trajectory selection; right
		// click on the query view re-attaches it. Each change stores a snapshot.
		mouseInView.set(e.getX(), e.getY());
		EnumSet<ValidState> invalid = EnumSet.noneOf(ValidState.class);
		if (e.getButton() == MouseEvent.BUTTON1) {	// Toggle filtering of a legend class or selection of highlighted trajectory
			if (pickedEntity == PickedEntity.Legend) {
				// The class toggled is the one picking last found under the mouse on the legend.
				enc.toggleFiltered(sel.highlightedClass());
				invalid.add(ValidState.EncodingBuffers);
				invalid.add(ValidState.QueryResults);
				store();
			}
			else if (pickedEntity == PickedEntity.Band || pickedEntity == PickedEntity.BaseLine) {
				if (e.isControlDown()) {
					previouslyClickedTrajectory = sel.highlightedTrajectory();
					sel.toggleSelected(previouslyClickedTrajectory);
				} else if (e.isShiftDown() && previouslyClickedTrajectory != -1) {
					int from = previouslyClickedTrajectory;
					from = indexInStack[from];
					int to = sel.highlightedTrajectory();
					to = indexInStack[to];
					if (from > to) {
						int h = from; 
						from = to;
						to = h;
					}
					sel.clearSelected(); // Remove all previous selections
					for (int i=from; i<=to; i++) {
						sel.setSelected(order[i], true);
					}
				} else {
					// A plain click replaces the selection with the clicked trajectory and makes
					// it the new anchor.
					sel.clearSelected(); // Remove all previous selections
					previouslyClickedTrajectory = sel.highlightedTrajectory();
					sel.setSelected(previouslyClickedTrajectory, true);
				}
				if (selectionListener != null)
					selectionListener.actionPerformed(
						new ActionEvent(this, 0, "selected"));
			
				invalid.add(ValidState.DrawingOrder);
				store();
			}
		} else if (e.getButton() == MouseEvent.BUTTON3) {	// Attach query view to its default position when right clicking at it
			// Setting the attached flag lets reshape place the view in the corner again.
			if (pickedEntity == PickedEntity.QueryView) {
				settings.setQueryViewAttached(true);
				invalid.addAll(EnumSet.of(
					ValidState.Display,
					ValidState.PickingResult,
					ValidState.PickingBuffers));
				store();
			}
		}
		
		invalidate(invalid);
	}
	
	@Override
	public void mouseEntered(MouseEvent e) {
		mouseInView.set(e.getX(), e.getY());
		// Key events need focus, so entering the canvas requests it.
		requestFocusInWindow();
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// A press during an active drag, for example a second button, is ignored.
		if (dragMode != DragMode.None) return;
		
	    wasDragged = false;
	    if (e.getButton() == MouseEvent.BUTTON1) {	// Start orbiting around the picked point
			if (!e.isControlDown() && !e.isShiftDown()) {
	        	if (pickedEntity == PickedEntity.QueryView) {
	        		if (queryViewPickId == 0) {
		        		dragMode = DragMode.MoveQueryView;
		        		// The offset is kept in bottom-up pixels, matching the stored view center.
		        		dragOffset.x = e.getX() - settings.getQueryViewCenterX(); 
		        		dragOffset.y = glViewHeight - e.getY() - settings.getQueryViewCenterY();
	        		} else if (queryViewPickId == 1) {
	        			dragMode = DragMode.ResizeQueryViewOuterRim;
	        		} else if (queryViewPickId == 2) {
	        			dragMode = DragMode.ResizeQueryViewInnerRim;
	        		}
	        		// Any left press on the query view detaches it, even if no drag follows.
	        		settings.setQueryViewAttached(false);	// Detach query view if dragged
	        	} else if (pickedEntity == PickedEntity.FilterSlider) {
	        		if (filterSliderPickId == 0) {
	        			dragMode = DragMode.MoveFilterSliderMin;
		        		dragOffset.x = e.getX() - (filterSlider.pos.x + filterMin.getCurrent()[0]*filterSlider.size.x); 
	        		} else if (filterSliderPickId == 1) {
	        			dragMode = DragMode.MoveFilterSliderMax;
		        		dragOffset.x = e.getX() - (filterSlider.pos.x + filterMax.getCurrent()[0]*filterSlider.size.x); 
	        		}
	        	} else if (!Float.isNaN(pickedPoint.x)) {
		        	// The camera orbits around the world point under the mouse; with nothing
		        	// picked no drag starts.
		        	camera.beginOrbit(pickedPoint.x, pickedPoint.y, pickedPoint.z);
		        	dragMode = DragMode.OrbitCamera;
	        	}
	        }
		} else if (e.getButton() == MouseEvent.BUTTON2) {	// Start rotating the camera in place
			if (!e.isControlDown() && !e.isShiftDown()) {
	        	dragMode = DragMode.RotateCamera;
	        }
		} else if (e.getButton() == MouseEvent.BUTTON3) {	// Pan the camera in its viewing plane
			if (!e.isControlDown() && !e.isShiftDown()) {
	        	if (pickedEntity == PickedEntity.FilterSlider) {
	        		dragMode = DragMode.MoveFilterSliderBoth;
	        		// Moving both handles grips relative to the minimum handle, and the range
	        		// width is kept during the drag.
	        		dragOffset.x = e.getX() - (filterSlider.pos.x + filterMin.getCurrent()[0]*filterSlider.size.x); 
	        	} else if (!Float.isNaN(pickedPoint.x)) { 
		        	// Freezes the camera, start point, matrix and plane height that mouseDragged
		        	// measures against.
		        	panCamera.set(camera);
		        	panStartPoint.set(mouseInView.x, mouseInView.y);
		        	panPlaneZ = pickedPoint.z;
		        	System.arraycopy(glWorldModelViewMatrix, 0, panModelViewMatrix, 0, 16);
		        	dragMode = DragMode.PanWorld;
	        	}
	        }		
		} 
	}
	
	@Override
	public void mouseReleased(MouseEvent e) {
	    if (e.getButton() == MouseEvent.BUTTON1) {
	        if (dragMode == DragMode.OrbitCamera) {
	        	camera.endOrbit();
	        	dragMode = DragMode.None;
	        	// Each drag mode ends on its own button's release and stores a snapshot only if
	        	// the mouse moved.
	        	if (wasDragged) store();
	        } else if (dragMode == DragMode.MoveQueryView) {
	        	dragMode = DragMode.None;
	        	if (wasDragged) store();
	        } else if (dragMode == DragMode.ResizeQueryViewOuterRim) {
	        	dragMode = DragMode.None;
	        	if (wasDragged) store();
	        } else if (dragMode == DragMode.ResizeQueryViewInnerRim) {
	        	dragMode = DragMode.None;
	        	if (wasDragged) store();
	        } else if (dragMode == DragMode.MoveFilterSliderMin) {
	        	dragMode = DragMode.None;
	        	if (wasDragged) store();
	        } else if (dragMode == DragMode.MoveFilterSliderMax) {
	        	dragMode = DragMode.None;
	        	if (wasDragged) store();
	        }
		} else if (e.getButton() == MouseEvent.BUTTON2) {
	        if (dragMode == DragMode.RotateCamera) {
	        	dragMode = DragMode.None;
	        	if (wasDragged) store();
	        }
		} else if (e.getButton() == MouseEvent.BUTTON3) {
	        if (dragMode == DragMode.PanWorld) {
	        	dragMode = DragMode.None;
	        	if (wasDragged) store();
	        } else if (dragMode == DragMode.MoveFilterSliderBoth) {
	        	dragMode = DragMode.None;
	        	if (wasDragged) store();
	        }
		}
	}
	
	@Override
	public void mouseDragged(MouseEvent e) {
		EnumSet<ValidState> invalid = EnumSet.noneOf(ValidState.class);

		if (dragMode == DragMode.RotateCamera) {
			// Yaw and pitch change by 0.3 per pixel moved since the previous event; mouseInView is
			// updated at the end of this method, so deltas are per event.
			float ddx = (float)(e.getX() - mouseInView.x);
			float ddy = (float)(e.getY() - mouseInView.y);
			camera.yaw(-ddx * 0.3f);
			camera.pitch(-ddy * 0.3f);
			invalid.addAll(EnumSet.of(
					ValidState.Display,
					ValidState.ModelViewMatrix,
					ValidState.PickingBuffers));
		} else if (dragMode == DragMode.OrbitCamera) {
			float ddx = (float)(e.getX() - mouseInView.x);
			float ddy = (float)(e.getY() - mouseInView.y);
			camera.orbit(-ddx, -ddy);
			invalid.addAll(EnumSet.of(
					ValidState.Display,
					ValidState.ModelViewMatrix,
					ValidState.PickingBuffers));
		} else if (dragMode == DragMode.PanWorld) {
			// Both the start point and the current mouse are intersected with the plane at the
			// picked height using the frozen matrix, and their difference is added to the camera's
			// start position. Example: start hits x 10, current hits x 12, so the camera moves -2
			// in x and the grabbed point stays under the cursor.
			Point3f p = new Point3f(panStartPoint.x, panStartPoint.y, 0);
			viewToXYPlane(p, panPlaneZ, panModelViewMatrix, glWorldPerspectiveProjectionMatrix);
			Point3f q = new Point3f(e.getX(), e.getY(), 0);
			viewToXYPlane(q, panPlaneZ, panModelViewMatrix, glWorldPerspectiveProjectionMatrix);
			
			float dx = p.x - q.x;
			float dy = p.y - q.y;
			float[] v = panCamera.getPosition(null);
			v[0] += dx;
			v[1] += dy;
			camera.setPosition(v);
			invalid.addAll(EnumSet.of(
					ValidState.Display,
					ValidState.ModelViewMatrix,
					ValidState.PickingBuffers));
		} else if (dragMode == DragMode.MoveQueryView) {
			settings.setQueryViewCenterX(e.getX() - dragOffset.x); 
			settings.setQueryViewCenterY(glViewHeight - e.getY() - dragOffset.y);
			invalid.addAll(EnumSet.of(
					ValidState.Display,
					ValidState.PickingBuffers));
		} else if (dragMode == DragMode.ResizeQueryViewOuterRim) {
			// The new radius is the distance from the view center to the mouse, in bottom-up
			// pixels.
			float dx = e.getX() - settings.getQueryViewCenterX(); 
			float dy = glViewHeight - e.getY() - settings.getQueryViewCenterY();
			float l = (float)Math.sqrt(dx*dx + dy*dy);
			settings.setQueryViewOuterRadius(l);
			invalid.addAll(EnumSet.of(
					ValidState.Display,
					ValidState.PickingBuffers));
		} else if (dragMode == DragMode.ResizeQueryViewInnerRim) {
			float dx = e.getX() - settings.getQueryViewCenterX(); 
			float dy = glViewHeight - e.getY() - settings.getQueryViewCenterY();
			float l = (float)Math.sqrt(dx*dx + dy*dy);
			settings.setQueryViewInnerRadius(l);
			invalid.addAll(EnumSet.of(
					ValidState.Display,
					ValidState.PickingBuffers));
		} else if (dragMode == DragMode.MoveFilterSliderMin) {
			// The fraction keeps the grip offset and is clamped to [0, current max]. Example:
			// pos.x 150, length 700, mouse 360, offset 0 give 0.3.
			float fMin = 	(	e.getX()
							-	filterSlider.pos.x
							-	dragOffset.x	) / filterSlider.size.x;
			if (fMin < 0.0f) {
				fMin = 0.0f;
			} else {
				if (fMin > filterMax.getCurrent()[0]) 
					fMin = filterMax.getCurrent()[0];
			}
			filterMin.setDestination(fMin);
			invalid.addAll(EnumSet.of(
					ValidState.Display,
					ValidState.PickingBuffers));
		} else if (dragMode == DragMode.MoveFilterSliderMax) {
			float fMax = 	(	e.getX()
							-	filterSlider.pos.x
							-	dragOffset.x	) / filterSlider.size.x;
			// The maximum is clamped to [current min, 1].
			if (fMax < filterMin.getCurrent()[0]) {
				 fMax = filterMin.getCurrent()[0];
			} else if (fMax > 1.0f) {
				fMax = 1.0f;
			}
			filterMax.setDestination(fMax);
			invalid.addAll(EnumSet.of(
					ValidState.Display,
					ValidState.PickingBuffers));
		} else if (dragMode == DragMode.MoveFilterSliderBoth) {
			// Move both ends while keeping the filter range
			float range = filterMax.getDestination()[0] - filterMin.getDestination()[0];
			// Range comes from the destinations, not current values, so it stays constant while
			// the animation catches up; fMin is clamped so fMin + range stays within 1.
			float fMin = 	(	e.getX()
							-	filterSlider.pos.x
							-	dragOffset.x	) / filterSlider.size.x;
			if (fMin < 0.0f) {
				fMin = 0.0f;
			} else if (fMin > 1.0f - range) {
				fMin = 1.0f - range;
			}
			filterMin.setDestination(fMin);
			filterMax.setDestination(fMin + range);
			invalid.addAll(EnumSet.of(
					ValidState.Display,
					ValidState.PickingBuffers));
		}
		
		mouseInView.set(e.getX(), e.getY());
		wasDragged = true;
		invalidate(invalid);
	}
	
	@Override
	public void mouseMoved(MouseEvent e) {
		mouseInView.set(e.getX(), e.getY());
		// Only the picking result is invalidated, so the next frame re-reads the stored ID image
		// at the new position.
		invalidate(EnumSet.of(ValidState.PickingResult));
	}

	// ---------------------------------------------------------------------------------------------
	// Mouse wheel
	// ---------------------------------------------------------------------------------------------
	@Override
	public void mouseWheelMoved(MouseEvent e) {
		// Each wheel step acts on the lens or the camera depending on CTRL and SHIFT; camera moves
		// queue a snapshot for when the animation ends.
		EnumSet<ValidState> invalid = EnumSet.noneOf(ValidState.class);
		// Use the horizontal-wheel value if SHIFT is pressed, the vertical-wheel value otherwise
		float delta = (e.isShiftDown()) ? -e.getRotation()[0] : -e.getRotation()[1];

		// Affect the camera position using the value from the wheel
		if (e.isShiftDown() && e.isControlDown()) {
			// Change the query lens height
			queryLens.queryHeight += Math.signum(delta);
			// Below zero the height is held at -1, the marker drawQueryCylinder shows in orange;
			// stepping up from -1 gives 0.
			if (queryLens.queryHeight < 0) queryLens.queryHeight = -1;
			invalid.add(ValidState.QueryResults);
		} else if (e.isControlDown()) {
			// Move the camera up and down
			if (pickedEntity == PickedEntity.BaseLine && settings.isShowBands() && delta < 0.0f) {
				float toBand = indexInStack[sel.highlightedTrajectory()] * bandWidth;
				camera.move(0, 0, toBand);
				pickedEntity = PickedEntity.Band;
				pickedPoint.z = toBand;
				queryLens.queryPosition.set(pickedPoint);
				queryLens.queryZIndex = indexInStack[sel.highlightedTrajectory()];
				invalid.add(ValidState.QueryResults);
			} else {
				// Otherwise the camera moves vertically by 10% of the larger base extent per step.
				float alongZ = -delta*0.1f*(float)Math.max(baseBounds.getWidth(), baseBounds.getHeight());
				camera.move(0.0f, 0.0f, alongZ);
			}
			invalid.addAll(EnumSet.of(
					ValidState.Display,
					ValidState.ModelViewMatrix,
					ValidState.PickingBuffers));
			storeWhenAnimationFinished();
		} else if (e.isShiftDown()) {
			// Scale the query lens
			queryLens.queryRadius *= (delta < 0.0f ? 0.9f : 1/0.9f);
			invalid.add(ValidState.QueryResults);
		} else {
			// Move the camera forward and backward
			Vector3f direction = new Vector3f();
			// With a picked point, each step moves the camera 10% of its distance to that point,
			// so zooming slows down near it; otherwise it moves along the view direction by 10% of
			// the base extent.
			if (!Float.isNaN(pickedPoint.x)) {
				direction.set(camera.getPosition(null)); 
				direction.sub(pickedPoint);
				float speed = direction.length();
				direction.normalize();
				direction.scale(delta*0.1f*speed);
			} else {
				float speed = (float)Math.max(baseBounds.getWidth(), baseBounds.getHeight());
				direction.set(camera.getDirection(null));
				direction.normalize();
				direction.scale(-delta*0.1f*speed);
			}
			
			camera.move(direction.x, direction.y, direction.z);
			invalid.addAll(EnumSet.of(
					ValidState.Display,
					ValidState.ModelViewMatrix,
					ValidState.PickingBuffers));
			storeWhenAnimationFinished();
		}
		invalidate(invalid);
	}

	// ---------------------------------------------------------------------------------------------
	// Key input
	// ---------------------------------------------------------------------------------------------
	// Events
	// ---------------------------------------------------------------------------------------------
	@Override
	public void keyPressed(KeyEvent e) {
		EnumSet<ValidState> invalid = EnumSet.noneOf(ValidState.class);

	    // The first switch reacts to the typed character, the second to the key symbol.
	    switch (e.getKeyChar()) {
	    case '+':
	    	if (e.isControlDown()) {
	    		settings.setLinesWidth(settings.getLinesWidth() + 1);
	    		if (settings.getLinesWidth() > 10) settings.setLinesWidth(10);
	    		invalid.add(ValidState.PickingBuffers);
	        	store();
	    	} else if (! e.isShiftDown()) {
				settings.setBandsZoom(settings.getBandsZoom() / 0.9f);
		    	invalid.add(ValidState.BandWidth);
		    	invalid.add(ValidState.PickingBuffers);
		    	store();
	    	}
			break;
	    case '-':
	    	if (e.isControlDown()) {
	    		settings.setLinesWidth(settings.getLinesWidth() - 1);
	    		if (settings.getLinesWidth() < 1) settings.setLinesWidth(1);
	    		invalid.add(ValidState.PickingBuffers);
	        	store();
	    	} else if (! e.isShiftDown()) {
				settings.setBandsZoom(settings.getBandsZoom() * 0.9f);
		    	invalid.add(ValidState.BandWidth);
		    	invalid.add(ValidState.PickingBuffers);
		    	store();
	    	}
			break;
	    case '*':
	    	// The tile zoom level is clamped to 0..15; the base bounds and tiles are recomputed at
	    	// the new level.
	    	zoomLevel = Math.min(zoomLevel + 1, 15);
	    	invalid.add(ValidState.BaseBounds);
	    	break;
	    case '/':
	    	zoomLevel = Math.max(zoomLevel - 1, 0);
	    	invalid.add(ValidState.BaseBounds);
	    	break;
	    case '1':
	    case '2':
	    case '3':
	    case '4':
	    case '5':
	    	// The digit picks the resolution by position; '3' gives index 2, and the modulo wraps
	    	// digits beyond the number of resolutions.
	    	temporalResolution = TemporalResolution.values()[(Character.getNumericValue(e.getKeyChar()) - 1) % (TemporalResolution.values().length)];
	    	invalid.add(ValidState.TemporalResolution);
	    	invalid.add(ValidState.QueryResults);
	    	break;
	    }
	    
	    switch (e.getKeySymbol()) {
	    case KeyEvent.VK_PLUS:
	    case 139:
	    	if (e.isControlDown()) {
	    		settings.setLinesWidth(settings.getLinesWidth() + 1);
	    		if (settings.getLinesWidth() > 10) settings.setLinesWidth(10);
	    		invalid.add(ValidState.PickingBuffers);
	        	store();
	    	} else if (! e.isShiftDown()) {
				settings.setBandsZoom(settings.getBandsZoom() / 0.9f);
		    	invalid.add(ValidState.BandWidth);
		    	invalid.add(ValidState.PickingBuffers);
		    	store();
	    	}
			break;
	    case KeyEvent.VK_MINUS:
	    case 140:
	    	if (e.isControlDown()) {
	    		settings.setLinesWidth(settings.getLinesWidth() - 1);
	    		if (settings.getLinesWidth() < 1) settings.setLinesWidth(1);
	    		invalid.add(ValidState.PickingBuffers);
	        	store();
	    	} else if (! e.isShiftDown()) {
				settings.setBandsZoom(settings.getBandsZoom() * 0.9f);
		    	invalid.add(ValidState.BandWidth);
		    	invalid.add(ValidState.PickingBuffers);
		    	store();
	    	}
			break;
	    case KeyEvent.VK_H:
		case KeyEvent.VK_F1:
    		settings.setShowHelp(!settings.isShowHelp());
    		invalid.add(ValidState.Display);
        	store();
			break;
	    case KeyEvent.VK_I:
	    	if (!e.isControlDown() && !e.isShiftDown()) {
	    		settings.setShowInformation(!settings.isShowInformation());
	    		invalid.add(ValidState.Display);
	        	store();
	    	}
			break;
	    case KeyEvent.VK_C:
	    	if (e.isControlDown()) {
	    		// CTRL+C switches between the animated and the direct camera, copying the current
	    		// state; the pan camera is replaced with the same kind.
	    		Camera newCamera1 = null, newCamera2 = null;
	    		if (camera instanceof DefaultCamera) {
	    			newCamera1 = new AnimatedCamera();
	    			newCamera2 = new AnimatedCamera();
	    		} else if (camera instanceof AnimatedCamera) {
	    			newCamera1 = new DefaultCamera();
	    			newCamera2 = new DefaultCamera();
	    		}
	    		if (newCamera1 != null) {
	    			newCamera1.set(camera);
	    			camera = newCamera1;
	    			panCamera = newCamera2;
	    		}
	    		invalid.addAll(EnumSet.of(
						ValidState.Display,
						ValidState.ModelViewMatrix,
						ValidState.PickingBuffers));
	    	} else if (!e.isShiftDown()) {
	    		settings.setShowColorLegend(!settings.isShowColorLegend());
	    		invalid.add(ValidState.Display);
	        	store();
	    	}
			break;
	    case KeyEvent.VK_B:
	    case KeyEvent.VK_F3:
    		settings.setShowBands(!settings.isShowBands());
    		invalid.add(ValidState.PickingBuffers);
        	store();
			break;
	    case KeyEvent.VK_L:
	    case KeyEvent.VK_F2:
	    	if (e.isControlDown()) {
	    		settings.setLinesVisibility(settings.getLinesVisibility() - 0.05f);
	    		if (settings.getLinesVisibility() < 0.0f) settings.setLinesVisibility(0.0f);
	    		invalid.add(ValidState.Display);
	    	} else if (e.isShiftDown()) {
	    		settings.setLinesVisibility(settings.getLinesVisibility() + 0.05f);
	    		if (settings.getLinesVisibility() > 1.0f) settings.setLinesVisibility(1.0f);
	    		invalid.add(ValidState.Display);
	    	} else {
	    		settings.setShowLines(!settings.isShowLines());
	    		invalid.add(ValidState.PickingBuffers);
	    	}
        	store();
			break;
	    case KeyEvent.VK_D:
	    	if (e.isControlDown()) {
	    		settings.setMapDuplicateVisibility(settings.getMapDuplicateVisibility() - 0.05f);
	    		if (settings.getMapDuplicateVisibility() < 0.0f) settings.setMapDuplicateVisibility(0.0f);
	    		invalid.add(ValidState.Display);
	    	} else if (e.isShiftDown()) {
	    		settings.setMapDuplicateVisibility(settings.getMapDuplicateVisibility() + 0.05f);
	    		if (settings.getMapDuplicateVisibility() > 1.0f) settings.setMapDuplicateVisibility(1.0f);
	    		invalid.add(ValidState.Display);
	    	} else {
	    		settings.setShowMapDuplicate(!settings.isShowMapDuplicate());
	    		invalid.add(ValidState.Display);
	    	}
        	store();
			break;
	    case KeyEvent.VK_M:
	    	if (e.isControlDown()) {
	    		settings.setMapVisibility(settings.getMapVisibility() - 0.05f);
	    		if (settings.getMapVisibility() < 0.0f) settings.setMapVisibility(0.0f);
	    		invalid.add(ValidState.Display);
	    	} else if (e.isShiftDown()) {
	    		settings.setMapVisibility(settings.getMapVisibility() + 0.05f);
	    		if (settings.getMapVisibility() > 1.0f) settings.setMapVisibility(1.0f);
	    		invalid.add(ValidState.Display);
	    	} else {
	    		settings.setShowMap(!settings.isShowMap());
	    		invalid.add(ValidState.Display);
	    	}
        	store();
			break;
	    case KeyEvent.VK_Q:
	    	// Q cycles off, coordinates, order, off; turning query mode on or off redraws the ID
	    	// image so the query view appears in or disappears from it.
	    	if (queryMode) {
	    		if (queryLens.dotProjection == QueryLens.DotProjection.Order) {
	    			queryMode = false;
	    			invalid.add(ValidState.PickingBuffers);		// To remove the query view from picking map
	    		} else {
	    			queryLens.dotProjection = QueryLens.DotProjection.Order;
	    		}
	    	} else {
	    		queryMode = true;
	    		queryLens.dotProjection = QueryLens.DotProjection.Coordinates;
	    		invalid.add(ValidState.PickingBuffers);			// To add the query view to the picking map
	    	}
	    	invalid.add(ValidState.QueryResults);
	    	break;
	    case KeyEvent.VK_A:
	    	// Advances to the next aggregate function and wraps after the last.
	    	queryLens.aggregateFunction = QueryLens.AggregateFunction.values()[(queryLens.aggregateFunction.ordinal() + 1) % QueryLens.AggregateFunction.values().length];
	    	invalid.add(ValidState.QueryResults);
	    	break;
	    case KeyEvent.VK_LEFT:
	    	// Java's % keeps the sign, so rotating left from 0 gives -2, which toAngle handles
	    	// like any other angle.
	    	queryRotationDegrees = (queryRotationDegrees - 2) % 360;
	    	invalid.add(ValidState.Display);
	    	break;
	    case KeyEvent.VK_RIGHT:
	    	queryRotationDegrees = (queryRotationDegrees + 2) % 360;
	    	invalid.add(ValidState.Display);
	    	break;
	    case KeyEvent.VK_DOWN:
	    	// Down turns the view upside down, up restores it.
	    	queryRotationDegrees = 180;
	    	invalid.add(ValidState.Display);
	    	break;
	    case KeyEvent.VK_UP:
	    	queryRotationDegrees = 0;
	    	invalid.add(ValidState.Display);
	    	break;
	    case KeyEvent.VK_W: 
	    	showWireFrame = !showWireFrame;
	    	invalid.add(ValidState.Display);
	    	break;
	    case KeyEvent.VK_T: 
	    	topView();
	    	storeWhenAnimationFinished();
	    	break;
	    case KeyEvent.VK_Y:
	    	if(e.isControlDown())
	    		redo();
	    	break;
	    case KeyEvent.VK_Z:
	    	if (e.isControlDown()) {
		    	undo();
	    	} else {
	    		if(!e.isShiftDown()) {
			    	perspectiveView();
			    	storeWhenAnimationFinished();
	    		}
	    	}
	    	break;
	    case KeyEvent.VK_S:
	    	if (e.isControlDown()) {
	    		takeScreenshot = true;
	    		repaint();
	    	}
	    	break;
	    case KeyEvent.VK_V:
	    	if (e.isControlDown()) {
	    		takeVideo = !takeVideo;
	    		takeScreenshot = takeVideo;
	    		if (takeScreenshot) repaint();
	    	}
	    	break;
	    case KeyEvent.VK_F5:
	    	try {
	    		// Writes drametor.sav in the working directory. save closes the stream.
	    		save(new FileOutputStream("drametor.sav"));
	    	} catch (FileNotFoundException ex) {
	    		ex.printStackTrace();
	    	}
	    	break;
	    case KeyEvent.VK_F8:
	    	try {
	    		// Loads the state file from the working directory and closes it afterwards.
	    		FileInputStream f = new FileInputStream("drametor.sav");
	    		load(f);
	    		f.close();
	    	} catch (IOException ex) {
	    		ex.printStackTrace();
	    	}
	    	break;
	    case KeyEvent.VK_X:
	    	if (e.isControlDown()) {
	    		// X adjusts or toggles the time links in 0.05 steps clamped to [0,1] and stores a
	    		// snapshot.
	    		settings.setQueryTimeLinkVisibility(settings.getQueryTimeLinkVisibility() - 0.05f);
	    		if (settings.getQueryTimeLinkVisibility() < 0.0f) settings.setQueryTimeLinkVisibility(0.0f);
	    		invalid.add(ValidState.QueryResults);
	    	} else if (e.isShiftDown()) {
	    		settings.setQueryTimeLinkVisibility(settings.getQueryTimeLinkVisibility() + 0.05f);
	    		if (settings.getQueryTimeLinkVisibility() > 1.0f) settings.setQueryTimeLinkVisibility(1.0f);
	    		invalid.add(ValidState.QueryResults);
	    	} else {
	    		settings.setShowQueryTimeLinks(!settings.isShowQueryTimeLinks());
	    		invalid.add(ValidState.QueryResults);
	    	}
        	store();
			break;
	    case KeyEvent.VK_R:
	    	if (!e.isControlDown() && !e.isShiftDown()) {
	    		settings.setShowCompassRose(!settings.isShowCompassRose());
	    		invalid.add(ValidState.Display);
	        	store();
	    	}
			break;
	    }
	    invalidate(invalid);
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}
	
	// ---------------------------------------------------------------------------------------------
	// Camera animation
	// ---------------------------------------------------------------------------------------------
	// Methods
	// ---------------------------------------------------------------------------------------------
	private void topView() {
		// Places the camera above the center of the base bounds, at a height equal to their larger
		// side, looking straight down.
		if (!valid.contains(ValidState.BaseBounds)) updateBaseBounds();
		camera.setPosition(	(float)baseBounds.getCenterX(), 
							(float)baseBounds.getCenterY(), 
							(float)Math.max(baseBounds.getWidth(), baseBounds.getHeight()) 	);
		camera.setPitch(-90);
		camera.setRoll(0);
		camera.setYaw(0);
		
		invalidate(EnumSet.of(
				ValidState.Display,
				ValidState.ModelViewMatrix,
				ValidState.PickingBuffers));
	}
		
	private void perspectiveView() {
		// Places the camera half a height south of the base bounds, at half their width above the
		// ground, pitched 20 degrees down.
		if (!valid.contains(ValidState.BaseBounds)) updateBaseBounds();
		camera.setPosition(	(float)baseBounds.getCenterX(), 
							(float)baseBounds.getMinY() - (float)baseBounds.getHeight()*0.5f, 
							(float)baseBounds.getWidth()*0.5f 	);
		camera.setPitch(-20);
		camera.setRoll(0);
		camera.setYaw(0);

		invalidate(EnumSet.of(
				ValidState.Display,
				ValidState.ModelViewMatrix,
				ValidState.PickingBuffers));
	}
	
	/**
	 * Smoothly interpolates the given alpha within the range [start..end].
	 * @param alpha The alpha value in [0..1] to be interpolated.
	 * @param start The start value lower than end.
	 * @param end The end value higher than start.
	 * @return Alpha value between 0 and 1, 0 below start, 1 above end
	 */
	private float interpolateAlpha(float alpha, float start, float end) {
		// Smoothstep: t = (alpha - start)/(end - start), clamped to 0 and 1, then t*t*(3 - 2t).
		// Example: start 0.1, end 0.5, alpha 0.3 give t 0.5 and 0.5.
		assert alpha >= 0.0f && alpha <= 1.0f;
		assert start >= 0.0f && start <= 1.0f;
		assert end >= 0.0f && end <= 1.0f;
		
		float range = end - start;
		float t = (alpha - start) / range;
		if (t < 0.0f) return 0.0f;
		if (t > 1.0f) return 1.0f;
		
		alpha = t*t*(3 - 2*t);		// simple interpolation t^2 * (3 - 2t)

		return alpha;
	}
	
	// ---------------------------------------------------------------------------------------------
	// Interface
	// ---------------------------------------------------------------------------------------------
	@SuppressWarnings("unused")
	private void printCallStack() {
		// Starts at index 1 to skip this method's own frame.
		System.out.println("Called from:");
		Throwable t = new Throwable();
		StackTraceElement[] ste = t.getStackTrace();
		for (int i=1; i<ste.length; i++) {
			System.out.println("\tat " + ste[i]);
		}
	}
	
	/**
	 * Every ID must be in idToIndex; a missing one makes get return null, and unboxing it throws a
	 * NullPointerException. Trajectories not listed keep their previous stack position.
	 */
	public void setOrder(String [] order) {
		this.order = new int[order.length];
		for (int i=0; i<order.length; i++) {
			String id = order[i];
			int t = idToIndex.get(id);
			this.order[i] = t;
			indexInStack[t] = i;
		}
		invalidate(EnumSet.of(
				ValidState.DrawingOrder,
				ValidState.PickingBuffers,
				ValidState.QueryResults));
	}

	public void setClasses(float[] breaks, Color[] colors) {
		setClassesAndHiddenClasses(breaks, colors, null);
	}
	
	public void setHiddenClasses(boolean [] filtered) {
		setClassesAndHiddenClasses(null, null, filtered);
	}
	
	/**
	 * Breaks get NaN appended and colors the NaN color. Example: breaks {0} and colors {green,
	 * red} give breaks {0, NaN}, three color rows and filter flags {0, 0, 1}. Passing null breaks
	 * or colors changes only the filter flags.
	 */
	public void setClassesAndHiddenClasses(float[] breaks, Color[] colors, boolean [] filtered) {
		if (breaks != null && colors != null) {
			float [] b = new float[breaks.length + 1];
			for (int i=0; i<breaks.length; i++) {
				b[i] = breaks[i];
			}
			b[b.length - 1] = Float.NaN;
			
			float [][] c = new float[colors.length + 1][4];
			for (int i=0; i<colors.length; i++) {
				colors[i].getComponents(c[i]);
			}
			settings.getNaNColor().getComponents(c[c.length - 1]);
			
			enc.set(b, c);
			if (filtered == null) filtered = new boolean[colors.length];
		}
		// filtered must be non-null here, so callers passing null breaks or colors must supply it.
		float [] f = new float[filtered.length + 1];
		for (int i=0; i<filtered.length; i++) {
			f[i] = filtered[i] ? 1.0f : 0.0f;
		}
		// The NaN class's flag is set to 1.0 every time, whatever filtered holds.
		f[f.length - 1] = 1.0f;
		enc.set(f);
		invalidate(EnumSet.of(
				ValidState.EncodingBuffers,
				ValidState.QueryResults));
	}
	
	public void setSelectedTrajectories(String [] ids) {
		sel.clearSelected();
		for (String id : ids) {
			// Every ID must be known; an unknown one unboxes null and throws a
			// NullPointerException.
			int trajectoryIndex = idToIndex.get(id);
			sel.setSelected(trajectoryIndex, true);
		}
		invalidate(EnumSet.of(
				ValidState.DrawingOrder));
	}
	
	public HashSet<String> getSelectedTrajectories() {
		HashSet<String> selectedIds = new HashSet<>();
		for (int trajectoryIndex=0; trajectoryIndex<trajectories.length; trajectoryIndex++) {
			if (sel.isSelected(trajectoryIndex)) {
				selectedIds.add(trajectories[trajectoryIndex].getId());
			}
		}
		return selectedIds;
	}
	
	/**
	 * An unknown ID or an out-of-range point clears the highlight. A valid one moves the lens to
	 * that point at its band height and highlights it with its class.
	 */
	public void setHighlightedTrajectory(String highlightedId, int highlightedPoint) {
		int newHighlightedTrajectory = -1;
		if (highlightedId != null && idToIndex.containsKey(highlightedId))
			newHighlightedTrajectory = idToIndex.get(highlightedId);
		int newHighlightedPoint = -1;
		if (newHighlightedTrajectory != -1 && highlightedPoint >= 0 && highlightedPoint < trajectories[newHighlightedTrajectory].getPointCount())
			newHighlightedPoint = highlightedPoint;
		
		if (newHighlightedTrajectory == -1 || newHighlightedPoint == -1) {
			sel.setHighlight(-1, -1, -1);
		} else {
		    Trajectory t = trajectories[newHighlightedTrajectory];
		    queryLens.queryPosition.x = t.getPoint(highlightedPoint).getPosition().x;
		    queryLens.queryPosition.y = t.getPoint(highlightedPoint).getPosition().y;
		    queryLens.queryPosition.z = indexInStack[newHighlightedTrajectory] * bandWidth;
		    queryLens.queryZIndex = indexInStack[newHighlightedTrajectory];
			int newHighlightedClass = enc.classFor(t.getPoint(newHighlightedPoint));
			sel.setHighlight(newHighlightedTrajectory, newHighlightedPoint, newHighlightedClass);
		}
		invalidate(EnumSet.of(
				ValidState.DrawingOrder,
				ValidState.QueryResults));
	}
	
	public String getHighlightedTrajectory() {
		return sel.isHighlighted() ? trajectories[sel.highlightedTrajectory()].getId() : null;
	}

	public int getHighlightedPoint() {
		return sel.highlightedPoint();
	}
	
	public void setAttributeForColorCoding(String attributeForColorCoding) {
		enc.set(attributeForColorCoding);
		invalidate(EnumSet.of(
				ValidState.EncodingBuffers));
	}
	
	public String getAttributeForColorCoding() {
		return enc.attribute();
	}
	
	public void setSettings(Settings settings) {
		// Replaces the settings object and clears every flag, since any part of the display may
		// depend on it.
		this.settings = settings;
		invalidate(EnumSet.allOf(ValidState.class));
	}
	
	public Settings getSettings() {
		return this.settings;
	}
	
	// ---------------------------------------------------------------------------------------------
	// Save, restore and undo functionality
	// ---------------------------------------------------------------------------------------------
	// Methods
	// ---------------------------------------------------------------------------------------------
	private void save(OutputStream s) {
		try {
			// Field order here must match load exactly; the float camera angles and filter values
			// are boxed to Float by writeObject.
			ObjectOutputStream os = new ObjectOutputStream(s);
			os.writeObject(order);
			os.writeObject(enc);
			os.writeObject(sel);
			os.writeObject(settings);
			os.writeObject(camera.getPosition(null));
			os.writeObject(camera.getYaw());
			os.writeObject(camera.getRoll());
			os.writeObject(camera.getPitch());
			os.writeObject(filterMin.getDestination()[0]);
			os.writeObject(filterMax.getDestination()[0]);
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void storeWhenAnimationFinished() {
		storeWhenAnimationFinished = true;
	}
	
	private void store() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		save(bytes);
		// Redo impossible now, they will be removed
		while(historyIndex < history.size() - 1) {
			history.remove(history.size() - 1);
		}
		historyIndex++;
		history.add(historyIndex, bytes.toByteArray());
	}
	
	private void undo() {
		// Index 0 is the oldest snapshot and cannot be undone further.
		if(historyIndex > 0) {
			historyIndex--;
			load(new ByteArrayInputStream(history.get(historyIndex)));
		}
	}
	
	private void redo() {
		if(historyIndex < history.size() - 1) {
			historyIndex++;
			load(new ByteArrayInputStream(history.get(historyIndex)));
		}
	}
	
	private void load(InputStream s) {
		try {
			ObjectInputStream is = new ObjectInputStream(s) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					// Only class names accepted by isStateClass resolve; any other class in the
					// stream aborts loading with an InvalidClassException.
					if (!isStateClass(desc.getName())) {
						throw new InvalidClassException(desc.getName(), "Unexpected class in saved state");
					}
					return super.resolveClass(desc);
				}

				@Override
				protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
					// Proxy classes are rejected outright.
					throw new InvalidClassException("Unexpected proxy class in saved state");
				}
			};
			order = (int[])is.readObject();
			// indexInStack is rebuilt from the loaded order so band heights and range selection
			// stay consistent.
			for (int i=0; i<order.length; i++) indexInStack[order[i]] = i;
			enc = (Encoding)is.readObject();
			sel = (Selection)is.readObject();
			settings = (Settings)is.readObject();
			camera.setPosition((float[])is.readObject());
			camera.setYaw((Float)is.readObject());
			camera.setRoll((Float)is.readObject());
			camera.setPitch((Float)is.readObject());
			filterMin.setDestination((Float)is.readObject());
			filterMax.setDestination((Float)is.readObject());
			is.close();
			// Everything except PickingResult is invalidated, so the highlight loaded with the
			// selection stays in place until the mouse moves.
			invalidate(EnumSet.complementOf(EnumSet.of(
					ValidState.PickingResult)));
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Checks class names in the form ObjectStreamClass reports them. An array name starts with one
	 * '[' per dimension; a single remaining letter is a primitive element type, otherwise the
	 * element is written "L<name>;". For example, "[[Ltrvis.visual.Settings;" has two dimensions
	 * and package drametor.visual, so it passes, and "[F" passes as a float array. java.lang and
	 * java.util match only as exact packages, not their subpackages, and java.awt.Color and
	 * java.awt.Font (both held by Settings) are allowed by full name.
	 */
	private static boolean isStateClass(String name) {
		int dims = 0;
		while (dims < name.length() && name.charAt(dims) == '[') dims++;
		String n = name.substring(dims);
		if (dims > 0) {
			if (n.length() == 1) return true;	// Array of a primitive type
			// Strips the leading 'L' and trailing ';', so "[Ljava.util.ArrayList;" becomes
			// "java.util.ArrayList".
			n = n.substring(1, n.length() - 1);
		}
		int dot = n.lastIndexOf('.');
		// A name without a dot gets an empty package, which matches none of the accepted packages
		// and is rejected.
		String pkg = dot < 0 ? "" : n.substring(0, dot);
		return pkg.equals("drametor") || pkg.startsWith("drametor.")
				|| pkg.equals("ctvt") || pkg.startsWith("ctvt.")
				|| pkg.equals("java.lang") || pkg.equals("java.util")
				|| n.equals("java.awt.Color") || n.equals("java.awt.Font");
	}
	
}
