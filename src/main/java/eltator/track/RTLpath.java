package eltator.track;

import com.jogamp.common.nio.Buffers;
import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

import de.torbevio.utils.IterableBitSet;

import eltator.EltaTor;
import eltator.frame.PTF;
import eltator.spline.Inter3D_Geo;
import eltator.tools.ColorUtils;
import eltator.tools.MyMath;

import gov.nasa.worldwind.View;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.Extent;
import gov.nasa.worldwind.geom.Plane;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.geom.Vec4;
import gov.nasa.worldwind.globes.Globe;
import gov.nasa.worldwind.render.DrawContext;
import gov.nasa.worldwind.render.OrderedRenderable;
import gov.nasa.worldwind.render.Path;
import gov.nasa.worldwind.render.ShapeAttributes;
import gov.nasa.worldwind.terrain.Terrain;
import gov.nasa.worldwind.util.Logging;
import gov.nasa.worldwind.util.Range;

import java.awt.Color;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.joda.time.Instant;

/**
 * A path drawn as a ribbon, a tube or a plain line, with direction arrows, colouring by altitude
 * or cluster, time brushing and segment selection. Per-position and per-segment filters allow it
 * to be split into subpaths.
 */
public class RTLpath extends Path implements OrderedRenderable {

	/** The default length of each line segment in the arrowhead. */
	public static final double DEFAULT_ARROW_LENGTH = 30.0d;
	/** The default arrow head angle. */
	public static final Angle DEFAULT_ARROW_ANGLE = Angle.fromDegrees(45.0d);
	/** The maximum size on screen the arrow head can be scaled to, in pixels. Constant. */
	public static final double DEFAULT_MAX_SCREEN_SIZE = 20.0d;
	protected double arrowLength = DEFAULT_ARROW_LENGTH;
	/** The angle used by the arrowhead. */
	protected Angle arrowAngle = DEFAULT_ARROW_ANGLE;
	/** The maximum size on screen (in pixels) the arrow head can be scaled to. */
	protected double maxScreenSize = DEFAULT_MAX_SCREEN_SIZE;
	
	/**
	 * This holds the eight selection vertices, relative to the reference point, in the order
	 * drawSel reads them.
	 */
	protected List<Vec4> verticesSelSeg = null;
	/**
	 * This holds the tube colours, one block per ring, read at the same offsets as the tube
	 * vertices.
	 */
	protected List<Vec4> colorVT = null;
	/**
	 * This holds one colour per position of the active list, original or interpolated.
	 */
	protected List<Color> colList = null;
	protected List<PositionT> tpos = null;
	protected List<PositionT> curIntT = null;
	/**
	 * The keys "Color" and "Cluster label" map to parallel lists.
	 */
	protected Map<String, List<String>> clusterInfo = null;
	
	protected double offsetR = 0;
	/**
	 * The selection outline is raised by this amount.
	 */
	protected double offsetA = 10;
	protected double alphaTraj = 0.5;
	protected double alphaA = 1.0;
	
	// Each subpath has an identifier and an index, which together are unique.
	// They are initialised to the identifier of the full track and the index zero.
	protected String id;
	protected int subpathIndex;
	
	protected boolean segSel = false;
	protected PositionT segSelPos;
	protected MyMath mm = new MyMath();
	protected PTF ft;
	protected ArrayList<Vec4> tubeVertices;
	/**
	 * This is the number of vertices per tube ring.
	 */
	protected int tubeSeg = 8;
	protected double tubeRadius = 100;
	// interpolation segment
	protected int interSeg = 3;
	
	// For Tube/Ribbon render
	protected TrajectoryRenderType trajType = TrajectoryRenderType.Ribbon;
	
	// sp1 - used for interpolation for tube
	protected Inter3D_Geo sp1;
	
	// for drawing geometric objects
	protected FloatBuffer redDiffuseMaterial = FloatBuffer.wrap(new float[]
	        { 1.0f, 0.0f, 0.0f });
    protected FloatBuffer greenEmissiveMaterial = FloatBuffer.wrap(new float[]
    { 0.0f, 1.0f, 0.0f });
    protected FloatBuffer whiteSpecularMaterial = FloatBuffer.wrap(new float[]
    { 0.0f, 0.0f, 0.0f });
    protected FloatBuffer mShininess = FloatBuffer.wrap(new float[]
        { 128.0f });
    
    // Range selection
	private float minColorValue, maxColorValue;
	private boolean intFlag = false;
	private boolean intFlagEXT = false;
	private float minShapeValue, maxShapeValue, tubeRadiusScale = 1;
	
	private boolean idxTimeFlag;	
	private Instant idxTimeStart, idxTimeEnd;
	
	/** Keys used to store geometry and color buffers in the path data. */
    protected static final String ARROWS_KEY = "DirectedPath.DirectionArrows";
    protected static final String RIBBON_KEY = "DirectedPath.RIBBON";
    protected static final String TUBE_KEY = "DirectedPath.TUBE";
    protected static final String S_KEY = "DirectedPath.S";
    protected static final String A_COLORS_KEY = "DirectedPath.COLORS";
    protected static final String R_COLORS_KEY = "DirectedPath.RCOLORS";
    protected static final String T_COLORS_KEY = "DirectedPath.TCOLORS";
	
	/**
	 * Each array holds one buffer name, and null means no buffer has been generated.
	 */
	private int[] vboArrowVert;
	private int[] vboArrowCol;
	private int[] vboRibVert;
	private int[] vboRibCol;
	private boolean useVBO;

	
    /** Tangent of half the arrowhead angle, result of arrowAngle.tanHalfAngle() */
    private double aHalfAngle = arrowAngle.tanHalfAngle();
    private int prevSel = -1;
    private boolean clusterCflag = false;
    private Vector<Boolean> visClus =  null;
    
    private boolean arrowsVisible = true;
    
    /**
     * A set bit means the position or segment passes. Both filters start full.
     */
    private IterableBitSet positionFilter;
    private IterableBitSet segmentFilter;
    
    /**
	 * Creates a path connecting a list of positions.
	 * 
	 * @param pathPositions
	 *            the list of positions defining the path.
	 * @param clusterInfo
	 *            cluster colours and labels, may be null
	 * @param minAlt
	 * 			   minimum color value for range selection
	 * @param maxAlt
	 *            maximum color value for range selection
	 * @param minS 
	 * 			   minimum shape value for range selection
	 * @param maxS 
	 * 			   maximum shape value for range selection
	 */
	public RTLpath(List<PositionT> pathPositions, Map<String, List<String>> clusterInfo, float minAlt, float maxAlt, float minS, float maxS)
	{
		super(pathPositions);
		this.tpos = pathPositions;
		// The base id comes from the first position. An empty list throws
		// IndexOutOfBoundsException here.
		this.id = pathPositions.get(0).getId();
		this.minColorValue = minAlt;
		this.maxColorValue = maxAlt;
		this.minShapeValue = minS;
		this.maxShapeValue = maxS;
		this.clusterInfo = clusterInfo;
		colList = colorAlt(pathPositions);
		sp1 = new Inter3D_Geo();
	    // curIntT is computed eagerly so that setClusterC and computeTube always have an
	    // interpolated list available once intFlag is set.
	    this.curIntT = sp1.getInter3D(tpos, 1, this.interSeg, 1);
	    
		// Assume originally the track isn't subdivided, so it only contains one subpath and has index zero.
		this.subpathIndex = 0;
		// Initialise the subpath filters to pass all position vertices and
		// line segments. If the position list is subdivided into subpaths, then
		// the filters may be modified to restrict rendering of each subpath.
		// Note that each position has an associated adjacent line segment that
		// joins it to the next position in the list. The last position has no
		// such segment. Thus, the number of segments is one less than the number
		// of positions.
		this.positionFilter = new IterableBitSet(pathPositions.size());
		this.positionFilter.setAll();
		// A path with one position gets an empty segment filter. An empty list already fails at
		// get(0) in the id line above.
		this.segmentFilter = new IterableBitSet(pathPositions.size() - 1);
		this.segmentFilter.setAll();
	}
	
	/**
	 * Gets the base identifier of the path.
	 * @return the identifier of the path
	 */
	public String getID() {
		return this.id;
	}

	/**
	 * Gets the fully defined identifier for the subpath. This identifier comprises two
	 * tokens, separated by a colon, called the <em>metaphor</em> and the <em>qualifier</em>
	 * respectively. If the path has not been subdivided into subpaths, then the qualifier is
	 * 0 (zero). If the path is subdivided, then the qualifier is the index of the subpath.
	 * The index of the first subpath is 0 (zero) and all qualifiers are unique.
	 * @return the fully defined subpath identifier
	 */
	public String getSubpathID() {
		// For example, base id "T" with index 2 gives "T:2".
		return this.id + ":" + Integer.toString(this.subpathIndex);
	}
	
	/**
	 * Extracts the base identifier from a fully defined subpath identifier, ie: one that
	 * includes the metaphor and qualifier. If the identifier is not properly qualified, then
	 * it is assumed to be the base identifier and returned directly.
	 * @param subpathId the fully defined subpath identifier
	 * @return the base identifier alone
	 */
	public static String getBaseIdFor(String subpathId) {
		// The last colon splits off the qualifier, so a base id that contains colons keeps them.
		// For example, "a:b:3" gives "a:b". An unqualified id that contains a colon is still
		// split: "a:b" gives "a".
		int colIdx = subpathId.lastIndexOf(':');
		return (colIdx < 0) ? subpathId : subpathId.substring(0, colIdx);
	}

	/**
	 * Gets the index of the subpath. A full track, that is one which has not been
	 * subdivided into subpaths, has index zero. Each time a track is subdivided, each
	 * generated subpath is assigned a unique index value that can be used to distinguish
	 * the subpaths which share the same identifier as the unsubdivided track.
	 * @return the index of the subpath within the full track, ie: zero if the track has
	 * not been subdivided.
	 * @see #setSubpathIndex(int)
	 */
	public int getSubpathIndex() {
		return this.subpathIndex;
	}
	
	/**
	 * Sets the index of the subpath. A full track, that is one which has not been
	 * subdivided into subpaths, has index zero. Each time a track is subdivided, each
	 * generated subpath is assigned a unique index value that can be used to distinguish
	 * the subpaths which share the same identifier as the unsubdivided track.
	 * @param index the index of the subpath within the full track, logically greater than zero
	 * @see #getSubpathIndex()
	 * @throws IndexOutOfBoundsException if the index is less than zero
	 */
	public void setSubpathIndex(int index) throws IndexOutOfBoundsException {
		if (index < 0) {
			throw new IndexOutOfBoundsException("Subpath index must be >= 0");
		}
		this.subpathIndex = index;
	}

	/** {@inheritDoc} */
	@Override
	public Vec4 getReferencePoint()
	{
		return this.getCurrentPathData().getReferencePoint();
	}

	public Vec4 getExtCen() {
		return this.getExtent().getCenter();
	}
	
	public double getExtRad(Plane p) {
		return this.getExtent().getEffectiveRadius(p);
	}
	
	public Extent getCurrExt() {
		return this.getCurrentPathData().getExtent();
	}
	
	public int getPrevSel() {
		return this.prevSel;
	}
	
	/**
	 * Returns the length of each line segment in the arrowhead.
	 * 
	 * @return the arrowhead length.
	 */
	public double getArrowLength()
	{
		return this.arrowLength;
	}
	
	/**
	 * Returns maximum size on screen, in pixels, the arrow head can be scaled to.
	 * @return the maximum size on screen, in pixels, the arrow head can be scaled to.
	 */
	public double getMaxScreenSize()
	{
		return maxScreenSize;
	}
	
	/**
	 * Returns the radius of rendered shape for tube-like trajectory.
	 * @return the radius of drawing shape for tube.
	 */
	public double getTubeRadius() {
		return this.tubeRadius;
	}

	public TrajectoryRenderType getTrajType() {
		return this.trajType;
	}

    /**
     * Returns copies of the tessellated positions of the path, as PositionT, with their
     * elevations scaled by the path's current vertical exaggeration.
     * 
     * @return the list of positions defining the path; empty if there are no tessellated positions.
     */
	 @Override
	 public List<PositionT> getPositions() {
	        // Tessellated positions must be PositionT, or the cast fails. Elevations are
	        // multiplied by the vertical exaggeration, so 1000 m with exaggeration 2 becomes 2000.
	        List<PositionT> positionsCopy = new ArrayList<PositionT>();
	        List<Position> tessPositions = this.getCurrentPathData().getTessellatedPositions();
	        double vt = this.getCurrentPathData().getVerticalExaggeration();
	        if (tessPositions != null) {
	            for (Position p : tessPositions) {
	                PositionT pt = (PositionT) p;
	                positionsCopy.add(pt.newElevationCopy(pt.getElevation()*vt, false));
	            }
	        }

	        return positionsCopy;
	    }
	    
	 public void setIntpFlag(boolean flag) {
		 this.intFlagEXT = flag;
		 // Only turning the flag off has an effect here: it restores the original positions and
		 // altitude colours.
		 if(!intFlagEXT) {
			 setPositions(tpos);
			 this.colList = colorAlt(tpos);
		 }
	 }
	 
	 /* Update interpolation segment
	  * 
	  * @param interSeg
	  * 		interval between interpolated segments
	  */
	 public void setInterSeg(int interSeg, boolean intF) {
		 try {
			 // The flag is stored before the work runs, and any exception is discarded. After a
			 // failure, intFlag may already be set while positions and colours keep their earlier
			 // values.
			 this.intFlag = intF;
		 
			 if(intF) {
			 	this.interSeg = interSeg;
			 	this.curIntT = sp1.getInter3D(tpos, 1, interSeg, 1);
			 	setPositions(curIntT);
			 
			 	if(this.clusterCflag) {
			 		this.colList = colorCluster(curIntT);
			 	} else {
			 		this.colList = colorAlt(curIntT);
			 	}
			 } else {
			 	setPositions(tpos);
			 	if(this.clusterCflag) {
			 		this.colList = colorCluster(tpos);
			 	} else {
			 		this.colList = colorAlt(tpos);
			 	}
			 }
		 	} catch (Exception e) {
		 		
		 	}
	 }	    
	 
	public void setVisCluster(Vector<Boolean> visClus) {
		this.visClus = visClus;
	}
	
	/** Sets the number of sides of tube-like trajectory
	 * @param tubeSeg */
	public void setTubeSeg(int tubeSeg) {
		this.tubeSeg = tubeSeg;
	}
	
	/**
	 * Redraw current rendered spline trajectory, for real-time update of rendering properties (shape, color)
	 */
	public void redraw(DrawContext dc) {
		// This rebuilds geometry at once, bypassing the per-frame check in makeOrderedRenderable_.
		doMakeOrderedRenderable(dc);
	}
	
	/*
	 * Mark path as modified, require re-computing path position
	 */
	public void refresh() {
		reset();
	}
	
	/**
	 * Sets transparent parameter of trajectory
	 * 
	 * @param alpha
	 * 		transparency value of the trajectory
	 */
	public void setAlpha(double alpha) {
		this.alphaTraj = alpha;
	}
	
	/** Sets the size of drawing shape for tube
	 * @param tubeRadius
	 */
	public void setTubeRadius(double tubeRadius) {
		this.tubeRadius = tubeRadius;
	}
	
	/** Enable or disable segment selection
	 * @param segSel
	 * 		true or false
	 * @param segSelPos
	 * 		position for finding selected segment
	 */
	public void setSegSel(boolean segSel, PositionT segSelPos) {
		this.segSel = segSel;
		this.segSelPos = segSelPos;
	}
	
	public void setTrajType(TrajectoryRenderType trajType) {
		this.trajType = trajType;
	}
	
	public void setArrowsVisible(boolean visible) {
		this.arrowsVisible = visible;
	}
	
	/** Main method for color cluster representation
	 * @param clusterCflag
	 */
	public void setClusterC(boolean clusterCflag) {
		this.clusterCflag = clusterCflag;
		// Colours follow whichever position list is active, interpolated or original, so colList
		// stays parallel to the rendered positions.
		this.colList = clusterCflag ? colorCluster(this.intFlag ? this.curIntT : tpos)
			: colorAlt(this.intFlag ? this.curIntT : tpos);
	}

	public void setTubeRadiusScale(float rScale) {
		this.tubeRadiusScale  = rScale;
	}
	
	public void setIdxTime(boolean idxTimeF, Instant idxTimeS, Instant idxTimeE) {
		this.idxTimeFlag = idxTimeF;
		this.idxTimeStart = idxTimeS;
		this.idxTimeEnd = idxTimeE;
	}
	
	/**
	 * Sets the identifier of the path
	 */
	public void setID(String id) {
        this.id = id;
    }
	
	public void setColList(ArrayList<Color> colList) {
		this.colList = colList;
	}
	
	public void setPrevSel(int value) {
		this.prevSel = value;
	}
		
	/** Specifies the length of the arrowhead.
	 * @param arrowLength the arrowhead length
	 * @throws IllegalArgumentException if the length is not greater than 0
	 */
	public void setArrowLength(double arrowLength)
	{
		if (arrowLength <= 0.0d)
		{
			String message = Logging.getMessage("generic.ArgumentOutOfRange", arrowLength);
			Logging.logger().severe(message);
			throw new IllegalArgumentException(message);
		}
		this.arrowLength = arrowLength;
	}

	/** Specifies the maximum size on screen the arrow head can be scaled to.
	 * @param maxScreenSize the maximum size on screen, in pixels, the arrow head can be scaled to
	 * @throws IllegalArgumentException if the size is not greater than 0
	 */
	public void setMaxScreenSize(double maxScreenSize)
	{
		if (maxScreenSize <= 0.0d)
		{
			String message = Logging.getMessage("generic.ArgumentOutOfRange", maxScreenSize);
			Logging.logger().severe(message);
			throw new IllegalArgumentException(message);
		}
		this.maxScreenSize = maxScreenSize;
	}


	/** Specifies the arrowhead angle. The angle is expressed from one side of the arrowhead to the other.
	 * @param arrowAngle the angle expressed from one side of the arrowhead to the other.
	 * @throws IllegalArgumentException if the angle is null, less than or equal to zero, or greater than or equal to 90 degrees.
	*/
	public void setArrowAngle(Angle arrowAngle)
	{
		if (arrowAngle == null)
		{
			String message = Logging.getMessage("nullValue.AngleIsNull", arrowAngle);
			Logging.logger().severe(message);
			throw new IllegalArgumentException(message);
		}
		if (arrowAngle.compareTo(Angle.ZERO) <= 0 || arrowAngle.compareTo(Angle.POS90) >= 0)
		{
			String message = Logging.getMessage("generic.ArgumentOutOfRange", arrowAngle);
			Logging.logger().severe(message);
			throw new IllegalArgumentException(message);
		}

		this.arrowAngle = arrowAngle;
	}
	
	/**
	 * For light in direction vector rendering
	 * @param dc
	 * @param arrowPoint
	 * @param numPixels
	 * @return true if the eye is too high or the arrowhead is shorter than the given number of pixels
	 */
	protected boolean isArrowheadSmall(DrawContext dc, Vec4 arrowPoint, int numPixels)
	{
	    // Arrows are treated as small whenever the eye is 800000 m or higher. The negated test
	    // also counts a NaN altitude as small.
	    if (!(dc.getView().getEyePosition().getAltitude() < 800000))
	    	return true;
	    
	    // An arrow is small when its length covers fewer than numPixels pixels at that point. For
	    // example, at 5 m per pixel and numPixels 1, a 4 m arrow is small.
	    return !(this.getArrowLength() >= numPixels * dc.getView().computePixelSizeAtDistance(dc.getView().getEyePoint().distanceTo3(arrowPoint)));
	}
	
	protected boolean isRibbonSmall(DrawContext dc, Vec4 arrowPoint, int numPixels)
	{
	    return this.getArrowLength() >= numPixels * dc.getView().computePixelSizeAtDistance(
	            dc.getView().getEyePoint().distanceTo3(arrowPoint));
	}
	
	/**
	 * Variant of the ordered renderable setup from the super Path class
	 */
	protected void makeOrderedRenderable_(DrawContext dc)
    {
        // Compute per frame attributes outside of pick so that they are
        // available to ordered renderable during all selection modes.
        if (dc.getFrameTimeStamp() != this.getCurrentData().getFrameNumber())
        {
            this.determineActiveAttributes();
            if (this.getActiveAttributes() == null)
                return;
            
            if (this.mustRegenerateGeometry(dc))
            {
                if (!this.doMakeOrderedRenderable(dc))
                    return;
                
                if (this.shouldUseVBOs(dc))
                    this.fillVBO(dc);
                // The timer restarts only when geometry was actually regenerated.
                this.getCurrentData().restartTimer(dc);
            }
            
            this.getCurrentData().setFrameNumber(dc.getFrameTimeStamp());
        }
        
        if (!this.isOrderedRenderableValid(dc))
            return;
        
        if (dc.isPickingMode())
            this.pickLayer = dc.getCurrentLayer();
        
        this.addOrderedRenderable(dc);
    }
	
	protected void buildVBOs(DrawContext dc) {
	    GL gl = dc.getGL();
	    
        // Unbinding first ensures no earlier binding receives the uploads below.
        gl.glBindBuffer(GL.GL_ARRAY_BUFFER, 0);
        gl.glBindBuffer(GL.GL_ELEMENT_ARRAY_BUFFER, 0);
	    
	    Path.PathData pathData = this.getCurrentPathData();
	    FloatBuffer vbA = (FloatBuffer) pathData.getValue(ARROWS_KEY);
	    FloatBuffer cbA = (FloatBuffer) pathData.getValue(A_COLORS_KEY);
        FloatBuffer vbR = (FloatBuffer) pathData.getValue(RIBBON_KEY);
        FloatBuffer cbR = (FloatBuffer) pathData.getValue(R_COLORS_KEY);
	    
	    try
	    {
	        // if we have buffer builder data for the arrows or ribbon, then
	        // rebuild the vbos for geometry and color
	        if( vbA != null && cbA != null )
	        {
	            // Both buffers were filled with relative puts, so flip sets each limit to the
	            // number of floats written and rewinds to zero before upload. A second flip on the
	            // same buffer would set its limit to zero, so these buffers are dropped from the
	            // path data in the finally block and are never uploaded twice.
	            vbA.flip();
	            cbA.flip();
	            if (this.vboArrowVert != null) {
	                gl.glDeleteBuffers(1, vboArrowVert, 0);
	                this.vboArrowVert = null;
	            }
                if (this.vboArrowVert == null) {
                    this.vboArrowVert = new int[1];    
                    gl.glGenBuffers(1, this.vboArrowVert, 0);    
                }
                if (this.vboArrowCol != null) {
                    gl.glDeleteBuffers(1, vboArrowCol, 0);
                    this.vboArrowCol = null;
                }
                if (this.vboArrowCol == null) {
                    this.vboArrowCol = new int[1];    
                    gl.glGenBuffers(1, this.vboArrowCol, 0);
                }
                gl.glBindBuffer(GL.GL_ARRAY_BUFFER, this.vboArrowVert[0]);
                // Each segment's arrow is one triangle of three xyz vertices, which is 9 floats.
                // For example, 11 positions give 10 arrows, which is 90 floats or 360 bytes.
                gl.glBufferData(GL.GL_ARRAY_BUFFER, (this.numPositions-1) * 9 * Buffers.SIZEOF_FLOAT, vbA, GL.GL_STATIC_DRAW);
                
                gl.glBindBuffer(GL.GL_ARRAY_BUFFER, this.vboArrowCol[0]);
                // Each arrow has three RGBA colours, which is 12 floats.
                gl.glBufferData(GL.GL_ARRAY_BUFFER, (this.numPositions-1) * 12 * Buffers.SIZEOF_FLOAT, cbA, GL.GL_STATIC_DRAW);
	        }
		    if(vbR != null && cbR != null) {
		        vbR.flip();
		        cbR.flip();
		        if (this.vboRibVert != null) {
		            gl.glDeleteBuffers(1, vboRibVert, 0);
		            this.vboRibVert = null;
		        }
		        if (this.vboRibVert == null) {
		            this.vboRibVert = new int[1];
		            gl.glGenBuffers(1, this.vboRibVert, 0);
		        }
		        if (this.vboRibCol != null) {
                    gl.glDeleteBuffers(1, vboRibCol, 0);
                    this.vboRibCol = null;
                }
		        if (this.vboRibCol == null) {
                    this.vboRibCol = new int[1];
                    gl.glGenBuffers(1, this.vboRibCol, 0);
                }
		        
		        gl.glBindBuffer(GL.GL_ARRAY_BUFFER, this.vboRibVert[0]);
		        // Each ribbon segment has four xyz vertices, which is 12 floats.
		        gl.glBufferData(GL.GL_ARRAY_BUFFER, (this.numPositions-1) * 12 * Buffers.SIZEOF_FLOAT, vbR, GL.GL_STATIC_DRAW);
                gl.glBindBuffer(GL.GL_ARRAY_BUFFER, this.vboRibCol[0]);
                // The ribbon colour size is 16 floats per position, four RGBA colours each.
                gl.glBufferData(GL.GL_ARRAY_BUFFER, this.numPositions * 16 * Buffers.SIZEOF_FLOAT, cbR, GL.GL_STATIC_DRAW);
		    }
	    }
	    catch(Exception e)
	    {
	        System.err.println(e+" 1");
	    }
	    finally
	    {
	    	gl.glBindBuffer(GL.GL_ARRAY_BUFFER, 0);
	        gl.glBindBuffer(GL.GL_ELEMENT_ARRAY_BUFFER, 0);
	        vbA = null;
	        cbA = null;
	        vbR = null;
	        cbR = null;
	        // clean out the data ref's
	        pathData.setValue(ARROWS_KEY, null);
	        pathData.setValue(RIBBON_KEY, null);
	        pathData.setValue(A_COLORS_KEY, null);
	        pathData.setValue(R_COLORS_KEY, null);
	    }
	}
	
	/**
	 * Builds the ordered renderable in Path, then the vertex buffer objects if they are available
	 */
	@Override
    protected boolean doMakeOrderedRenderable(DrawContext dc)
    {
        // The Path build runs first so the point and ribbon buffers exist before they are
        // uploaded.
        boolean f = super.doMakeOrderedRenderable(dc);
        
        // VBO availability is checked on every rebuild. drawing then reads either the VBOs or the
        // client-side buffers to match.
        this.useVBO = dc.getGLRuntimeCapabilities().isVertexBufferObjectAvailable();
        // if some renderer data needs to be updated, do that now
        if( this.useVBO )
            this.buildVBOs(dc);
        
        return f;
    }
	
	@Override
	protected void computePath(DrawContext dc, List<Position> positions, Path.PathData pathData) {
			pathData.setHasExtrusionPoints(false);

	            // Compute the path points in Cartesian coordinates.
	            FloatBuffer path = pathData.getRenderedPath();
	            path = computeAbsolutePointsMod(dc, positions, path, pathData);

	            path.flip();
	            pathData.setRenderedPath(path);
	            // Each vertex takes vertexStride floats, so 30 floats with a stride of 3 make 10
	            // vertices.
	            pathData.setVertexCount(path.limit() / pathData.getVertexStride());
	        
	        // Ribbon and Tube build their extra geometry from the current path data after the line
	        // points are placed. Line adds nothing beyond the plain path.
	        if (this.trajType == TrajectoryRenderType.Ribbon) {
	        	computeRibbon(dc, this.getCurrentPathData());
	        } else if (this.trajType == TrajectoryRenderType.Tube) {
	        	computeTube(dc, this.getCurrentPathData());
	        } 
	}
	
	/**
	 * Variant of computeAbsolutePoints from Path that lifts positions below the terrain above it
	 * @param dc
	 * @param positions
	 * @param path
	 * @param pathData
	 * @return the buffer holding the computed points
	 */
	protected FloatBuffer computeAbsolutePointsMod(DrawContext dc, List<Position> positions,
            FloatBuffer path, Path.PathData pathData)
	{
	    // Prepare the rendered path's buffer for the Cartesian points computed below.
	    int numPoints = this.isExtrude() ? 2 * positions.size() : positions.size();
	    int compsPerVertex = 3;
	    int colorOffset = 0;
	
	    if (path == null || path.capacity() < numPoints * 3)
	    {
	        path = Buffers.newDirectFloatBuffer(compsPerVertex * numPoints);
	    }
	
	    path.clear();
	
	    // add for clamp to ground
	    int disp=60;
	
	    Globe globe = dc.getGlobe();
	    Vec4 referencePoint = pathData.getReferencePoint();
	    double ve = dc.getVerticalExaggeration();
	
	    for (Position pos : positions)
	    {
	    	//for clamp to ground
            double height = 0;
            // Positions below the terrain are lifted 60 m above it before vertical exaggeration is
            // applied. For example, an altitude of 100 over terrain at 250 becomes 310, and with
            // exaggeration 2 it is placed at 620.
            if (pos.getAltitude() < globe.getElevation(pos.latitude, pos.longitude)) {
                height = globe.getElevation(pos.latitude, pos.longitude) + disp;
            } else {
                height = pos.getAltitude();
            }
	        Vec4 pt = globe.computePointFromPosition(pos.getLatitude(), pos.getLongitude(), ve * height);
	
	        // Coordinates are stored relative to the reference point. Absolute Cartesian values
	        // are in the millions of metres and would lose metre-level detail in a float.
	        path.put((float) (pt.x - referencePoint.x));
	        path.put((float) (pt.y - referencePoint.y));
	        path.put((float) (pt.z - referencePoint.z));
	
	        if (this.isExtrude())
	        {
	            this.appendTerrainPoint(dc, pos, null, path, pathData);
	        }
	    }
	
	    pathData.setVertexStride(compsPerVertex);
	    pathData.setHasExtrusionPoints(this.isExtrude());
	    pathData.setColorOffset(colorOffset);
	
	    return path;
	}
	
	/**
	 * For Ribbon render
	 */
	protected void computeRibbon(DrawContext dc, PathData pathData) {
	    IntBuffer polePositions = pathData.getPolePositions();
	    List<Position> tessellatedPositions = pathData.getTessellatedPositions();
	    
	    final int FLOATS_PER_ARROWHEAD = 9;
	    FloatBuffer bufferA = (FloatBuffer) pathData.getValue(ARROWS_KEY);
	    // Each buffer is reused while it is large enough and replaced otherwise. The colour
	    // buffers are allocated four times larger than the size they are tested against.
	    if (bufferA == null || bufferA.capacity() < this.numPositions * FLOATS_PER_ARROWHEAD)
	    {
	        bufferA = Buffers.newDirectFloatBuffer(FLOATS_PER_ARROWHEAD * this.numPositions);
	    }
	    pathData.setValue(ARROWS_KEY, bufferA);
	    
	    bufferA.clear();
	    
	    final int FLOATS_PER_A_COL = 12; // need four color elements to support picking
	    FloatBuffer bufferAC = (FloatBuffer) pathData.getValue(A_COLORS_KEY);
	    if (bufferAC == null || bufferAC.capacity() < this.numPositions * FLOATS_PER_A_COL)
	    {
	        bufferAC = Buffers.newDirectFloatBuffer(4 * FLOATS_PER_A_COL * this.numPositions);
	    }
	    pathData.setValue(A_COLORS_KEY, bufferAC);
	    
	    bufferAC.clear();
	    
	    // ribbon 
		final int FLOATS_PER_SEG = 4*3;
		FloatBuffer bufferR = (FloatBuffer) pathData.getValue(RIBBON_KEY);
	    if (bufferR == null || bufferR.capacity() < this.numPositions * FLOATS_PER_SEG)
	    {
	        bufferR = Buffers.newDirectFloatBuffer(FLOATS_PER_SEG * this.numPositions);
	    }
	    pathData.setValue(RIBBON_KEY, bufferR);
	    
	    bufferR.clear();
	    
        final int FLOATS_PER_R_COL = 16; // need four color elements to support picking
        FloatBuffer bufferRC = (FloatBuffer) pathData.getValue(R_COLORS_KEY);
        if (bufferRC == null || bufferRC.capacity() < this.numPositions * FLOATS_PER_R_COL)
        {
        	bufferRC = Buffers.newDirectFloatBuffer(4 * FLOATS_PER_R_COL * this.numPositions);
        }
        pathData.setValue(R_COLORS_KEY, bufferRC);
        
        bufferRC.clear();    
	
        // selected segment
        final int FLOATS_PER_S = 4*3;
		FloatBuffer bufferS = (FloatBuffer) pathData.getValue(S_KEY);
	    if (bufferS == null || bufferS.capacity() < this.numPositions * FLOATS_PER_S)
	    {
	        bufferS = Buffers.newDirectFloatBuffer(FLOATS_PER_S * this.numPositions);
	    }
	    pathData.setValue(S_KEY, bufferS);
	    
	    bufferS.clear();
    
	    Terrain terrain = dc.getTerrain();
	    int thisPole, nextPole;
	    // start at the beginning
	    thisPole = polePositions.get(0) / 2;
	    Position poleA = tessellatedPositions.get(thisPole);
	    double height = dc.getGlobe().getElevation(poleA.getLatitude(), poleA.getLongitude()); 
	    if(poleA.getAltitude() < height) {
	    	// Poles under the terrain are raised 50 m above it. computeTube raises its first pole
	    	// by 20 m instead.
	    	height = height + 50;
	        poleA = new Position(poleA.getLatitude(), poleA.getLongitude(), height);
	    }
	    Vec4 polePtA = computePoint(terrain, poleA);
	    
	    double altEye = dc.getView().getEyePosition().getAltitude();
	    Vec4 PtE = computePoint(terrain, dc.getView().getEyePosition());
	    // The arrow length follows the distance from the eye to the middle tessellated position as
	    // length = 2 * sqrt(distance). For example, 250000 m gives 1000 m.
	    Vec4 PtM = computePoint(terrain, tessellatedPositions.get(tessellatedPositions.size()/2));
	    double eyedist = PtE.distanceTo3(PtM);

	    altEye = eyedist;
	    
	    double eyescale = Math.sqrt(altEye);
	    // setArrowLength throws IllegalArgumentException for a length of zero or less, so a zero
	    // eye distance ends the whole ribbon pass here.
	    this.setArrowLength(eyescale*2);
	
	    // aHalfAngle is computed once from the default angle when the object is built, and
	    // setArrowAngle does not update it. With 45 degrees, tan 22.5° ≈ 0.414, so a length of
	    // 1000 gives a base of about 414.
	    double arrowBase = this.getArrowLength() * this.aHalfAngle;
	    
	    Position posA = null;
	    Position posB = null;
	    
	    Vec4 polePtB = null;
	    Position poleB = null;
	    
	    Vec4 ptA = null;
	    Vec4 ptB = null;
	    
	    int k = 0;
	    // Pole entries are read in steps of two and halved to index the tessellated positions. k
	    // counts segments and picks the colours and positions passed on for each one.
	    for (int i = 2; i < polePositions.limit(); i += 2)
	    {
	    	try {
	        nextPole = polePositions.get(i) / 2;
	        poleB = tessellatedPositions.get(nextPole);
	        
	        height = dc.getGlobe().getElevation(poleB.getLatitude(), poleB.getLongitude());
		    if(poleB.getAltitude() < height) {
		    	height = height + 50;
			    poleB = new Position(poleB.getLatitude(), poleB.getLongitude(), height);
		    }
		    
	        polePtB = computePoint(terrain, poleB);
            
	        // The two consecutive positions at the middle index between the poles give the local
	        // direction. For example, poles 4 and 5 use positions 4 and 5.
	        int midPoint = (thisPole + nextPole) / 2;
	        posA = tessellatedPositions.get(midPoint);
	        posB = tessellatedPositions.get(midPoint + 1);
            
	        height = dc.getGlobe().getElevation(posA.getLatitude(), posA.getLongitude());
		    if(posA.getAltitude() < height) {
		    	height = height + 50;
		        posA = new Position(posA.getLatitude(), posA.getLongitude(), height);
		    }
		    
		    height = dc.getGlobe().getElevation(posB.getLatitude(), posB.getLongitude());
		    if(posB.getAltitude() < height) {
		    	height = height + 50;
		        posB = new Position(posB.getLatitude(), posB.getLongitude(), height);
		    }
		    
	        ptA = computePoint(terrain, posA);
	        ptB = computePoint(terrain, posB);
	        
	        /* Ribbon rendering */
            this.computeRibbonGeometryALL(dc, polePtA, polePtB, ptA, ptB, this.getArrowLength(), arrowBase, 
            		this.aHalfAngle, bufferR, bufferRC, bufferA, bufferAC, bufferS, pathData, this.colList.get(k), 
            		this.colList.get(k+1), (PositionT) tessellatedPositions.get(k), (PositionT) tessellatedPositions.get(k+1));
        
            thisPole = nextPole;
	        polePtA = polePtB;
	        
	        k++;
	    	} catch (Exception e) {
	    		
	    	}
	    }
	}
	
	private void computeRibbonGeometryALL(DrawContext dc,
			Vec4 polePtA, Vec4 polePtB, Vec4 ptA, Vec4 ptB, double arrowLength2,
			double arrowBase, double aHalfAngle, FloatBuffer bufferR, FloatBuffer bufferRC,
			FloatBuffer bufferA, FloatBuffer bufferAC, FloatBuffer bufferS, PathData pathData, Color curColor, 
			Color nextColor, PositionT positionT, PositionT positionT2) {
		float alpha = (float) this.alphaTraj;
		// parallel points from ptB back to ptA. perpendicular is the surface normal crossed with
		// it, so it lies across the track in the local tangent plane.
		Vec4 parallel = ptA.subtract3(ptB);
	    Vec4 surfaceNormal = dc.getGlobe().computeSurfaceNormalAtPoint(ptB);
	    Vec4 perpendicular = surfaceNormal.cross3(parallel);
	    Vec4 midPoint = (ptA.add3(ptB)).divide3(2.0);

	    Vec4 vertex1 = null, vertex2 = null, vertex3 = null, vertex4 = null, referencePoint = null;
	    
	    // Despite its name, isRibbonSmall returns true when the arrow length spans at least one
	    // pixel, and the ribbon quad and its colours are written only then.
	    if (this.isRibbonSmall(dc, midPoint, 1))
        {
            View view = dc.getView();
            double midpointDistance = view.getEyePoint().distanceTo3(midPoint);
            double pixelSize = view.computePixelSizeAtDistance(midpointDistance);

            // The width is clamped to maxScreenSize pixels. For example, with 10 m per pixel and a
            // limit of 20, it becomes 200 m.
            if (arrowLength2 / pixelSize > this.maxScreenSize
                    || arrowBase / pixelSize > this.maxScreenSize)
            {
                arrowLength2 = this.maxScreenSize * pixelSize;
                arrowBase = arrowLength2 * this.arrowAngle.tanHalfAngle();
            }
            
            // The ribbon half-width is arrowLength2 on each side. The unit parallel shifts both
            // ends 1 m towards ptA.
            perpendicular = perpendicular.normalize3().multiply3(arrowLength2);
    	    parallel = parallel.normalize3();
    	    
    	    vertex1 = polePtA.add3(parallel).add3(perpendicular);
    	    vertex2 = polePtA.add3(parallel).add3(perpendicular.multiply3(-1));
    	    vertex3 = polePtB.add3(parallel).add3(perpendicular);
    	    vertex4 = polePtB.add3(parallel).add3(perpendicular.multiply3(-1));
    	    
    	    referencePoint = pathData.getReferencePoint();
    	    
    	    // The corners go in the order 2, 1, 4, 3, giving four vertices per segment for
    	    // GL_QUAD_STRIP. The draw calls count (numPositions - 1) * 4 vertices.
    	    bufferR.put((float) (vertex2.x - referencePoint.x));
		    bufferR.put((float) (vertex2.y - referencePoint.y));
		    bufferR.put((float) (vertex2.z - referencePoint.z));
	
		    bufferR.put((float) (vertex1.x - referencePoint.x));
		    bufferR.put((float) (vertex1.y - referencePoint.y));
		    bufferR.put((float) (vertex1.z - referencePoint.z));
    	    
	        bufferR.put((float) (vertex4.x - referencePoint.x));
		    bufferR.put((float) (vertex4.y - referencePoint.y));
		    bufferR.put((float) (vertex4.z - referencePoint.z));
		
		    bufferR.put((float) (vertex3.x - referencePoint.x));
		    bufferR.put((float) (vertex3.y - referencePoint.y));
		    bufferR.put((float) (vertex3.z - referencePoint.z));
		    
		    float colArray[] = {0f, 0f, 0f, 0f};
		    
		    curColor.getRGBComponents(colArray);
		    // Marked positions are drawn opaque. A colour with zero alpha, such as a hidden
		    // cluster, is drawn at 0.1 so it stays faintly visible.
		    if (positionT.getMarkedStatus() == 1) alpha = 1.0f;
		    if(curColor.getAlpha() == 0) {
		    	alpha = 0.1f;
		    }
		    
		    // Set selected segment geometry for rendering
		    if (segSel) {
		    	PositionT tmpCurPos = positionT.newElevationCopy(positionT.getElevation()*this.getCurrentPathData().getVerticalExaggeration(), false);
		        // Calculate rendered points
				Vec4 v1 = vertex1.subtract3(referencePoint);
				Vec4 v2 = vertex2.subtract3(referencePoint);
				Vec4 v3 = vertex3.subtract3(referencePoint);
				Vec4 v4 = vertex4.subtract3(referencePoint);
		    	// A match needs segSelPos to equal this position with its elevation scaled by the
		    	// vertical exaggeration, as getPositions returns it.
		    	if (this.segSelPos.equals(tmpCurPos)) {
		    		// Set selected segment geometry
		    		this.verticesSelSeg = new ArrayList<Vec4>();
					this.verticesSelSeg.add(v1);
					this.verticesSelSeg.add(v2);
		   		    this.verticesSelSeg.add(v3);
		     	    this.verticesSelSeg.add(v4);
			
					// Seg
		       	    bufferS.put((float)v4.x);
			        bufferS.put((float)v4.y);
					bufferS.put((float)v4.z);
					
					bufferS.put((float)v3.x);
			        bufferS.put((float)v3.y);
					bufferS.put((float)v3.z);
					
					// Cross 1
					bufferS.put((float)v3.x);
			        bufferS.put((float)v3.y);
					bufferS.put((float)v3.z);
					
					bufferS.put((float)v1.x);
			        bufferS.put((float)v1.y);
					bufferS.put((float)v1.z);
					
					// Cross 2
					bufferS.put((float)v1.x);
			        bufferS.put((float)v1.y);
					bufferS.put((float)v1.z);
					
					bufferS.put((float)v2.x);
			        bufferS.put((float)v2.y);
					bufferS.put((float)v2.z);
					
					// Seg2
		       	    bufferS.put((float)v2.x);
			        bufferS.put((float)v2.y);
					bufferS.put((float)v2.z);
					
					bufferS.put((float)v4.x);
			        bufferS.put((float)v4.y);
					bufferS.put((float)v4.z);
					
		    		// Get polePt (top face)
			    	Vec4 pt1 = dc.computeTerrainPoint(positionT.getLatitude(), positionT.getLongitude(), 0.0);
					Vec4 pt2 = dc.computeTerrainPoint(positionT2.getLatitude(), positionT2.getLongitude(), 0.0);
					
					v1 = polePtA.subtract3(referencePoint);
					v2 = pt1.subtract3(referencePoint);
					v3 = polePtB.subtract3(referencePoint);
					v4 = pt2.subtract3(referencePoint);
					
					this.verticesSelSeg.add(v1);
					this.verticesSelSeg.add(v2);
		   		    this.verticesSelSeg.add(v3);
		     	    this.verticesSelSeg.add(v4);
			
					// Seg
		       	    bufferS.put((float)v4.x);
			        bufferS.put((float)v4.y);
					bufferS.put((float)v4.z);
					
					bufferS.put((float)v3.x);
			        bufferS.put((float)v3.y);
					bufferS.put((float)v3.z);
					
					// Cross
					bufferS.put((float)v1.x);
			        bufferS.put((float)v1.y);
					bufferS.put((float)v1.z);
					
					bufferS.put((float)v2.x);
			        bufferS.put((float)v2.y);
					bufferS.put((float)v2.z);
		    	}
		    }

		    /* Interactive time, brushing position with current time. 
		     * Check knob locations with brushed positions
		     * */
		    if (idxTimeFlag && !this.clusterCflag) {
			    Instant ts0 = positionT.getTime();
			    Instant ts1 = positionT2.getTime();
			
			    // A segment is highlighted only when both of its endpoint times fall inside the
			    // inclusive window. Segments outside it are drawn at alpha 0.1.
			    if(ts0.getMillis() >= idxTimeStart.getMillis() && ts1.getMillis() <= idxTimeEnd.getMillis()) {
			    	alpha = 1.0f;
			    	bufferRC.put(colArray[0]);
				    bufferRC.put(colArray[1]);
				    bufferRC.put(colArray[2]);
				    bufferRC.put(alpha);
		
				    bufferRC.put(colArray[0]);
				    bufferRC.put(colArray[1]);
				    bufferRC.put(colArray[2]);
				    bufferRC.put(alpha);
		
				    // The first two vertices take the current colour and the last two take the
				    // next colour, so colour blends along the segment.
				    nextColor.getRGBComponents(colArray);
				    bufferRC.put(colArray[0]);
				    bufferRC.put(colArray[1]);
				    bufferRC.put(colArray[2]);
				    bufferRC.put(alpha);
		
				    bufferRC.put(colArray[0]);
				    bufferRC.put(colArray[1]);
				    bufferRC.put(colArray[2]);
				    bufferRC.put(alpha);
			    }  else {
			    	alpha= 0.1f;
			    	bufferRC.put(colArray[0]);
				    bufferRC.put(colArray[1]);
				    bufferRC.put(colArray[2]);
				    bufferRC.put(alpha);
		
				    bufferRC.put(colArray[0]);
				    bufferRC.put(colArray[1]);
				    bufferRC.put(colArray[2]);
				    bufferRC.put(alpha);
		
				    nextColor.getRGBComponents(colArray);
				    bufferRC.put(colArray[0]);
				    bufferRC.put(colArray[1]);
				    bufferRC.put(colArray[2]);
				    bufferRC.put(alpha);
		
				    bufferRC.put(colArray[0]);
				    bufferRC.put(colArray[1]);
				    bufferRC.put(colArray[2]);
				    bufferRC.put(alpha);
			    }
		    } else {
		    	bufferRC.put(colArray[0]);
			    bufferRC.put(colArray[1]);
			    bufferRC.put(colArray[2]);
			    bufferRC.put(alpha);
	
			    bufferRC.put(colArray[0]);
			    bufferRC.put(colArray[1]);
			    bufferRC.put(colArray[2]);
			    bufferRC.put(alpha);
	
			    // In cluster mode all four vertices keep the current colour, so each segment shows
			    // a single cluster colour.
			    if (!this.clusterCflag) {
			    	nextColor.getRGBComponents(colArray);
			    }
			    bufferRC.put(colArray[0]);
			    bufferRC.put(colArray[1]);
			    bufferRC.put(colArray[2]);
			    bufferRC.put(alpha);
	
			    bufferRC.put(colArray[0]);
			    bufferRC.put(colArray[1]);
			    bufferRC.put(colArray[2]);
			    bufferRC.put(alpha);
			    
		    }
		    
		    
        }
        //------- Direction Arrow ----------/
        if (!this.isArrowheadSmall(dc, midPoint, 1))
        {
            double poleDistance = polePtA.distanceTo3(polePtB);
            
            // from speed to change arrow size
            double speed = positionT.getGlyphShapeValue();
    	    double vspeed = positionT.getGlyphColorValue();
    	    double vspeedNext = positionT2.getGlyphColorValue();
            if(speed > 0)
            	speed = speed / 200.0;
            else
            	speed = 1.0;
            arrowLength2 = arrowLength2 * speed;
            if (speed < 2) {
            	arrowBase = arrowBase + speed * 2;
            } else {
            	arrowLength2 = arrowLength2 * 1.2;
            }
            
            // get length of midpoint from front to normal
            if(poleDistance <= arrowLength2) {
            	arrowLength2 = poleDistance - 20;
            }
            perpendicular = perpendicular.normalize3().multiply3(arrowBase);
            parallel = parallel.normalize3().multiply3(arrowLength2);
        
            // Moving back by half the arrow length centres it on the segment midpoint. The tip is
            // midPoint and the base lies towards ptA, so the head points in the direction of
            // travel.
            if(poleDistance > arrowLength2) {
            	midPoint = (midPoint.subtract3(parallel.divide3(2)));
            }
            vertex1 = midPoint.add3(parallel).add3(perpendicular);
            vertex2 = midPoint.add3(parallel).add3(perpendicular.multiply3(-1));
    
            // The arrow is shifted 3 units along z, away from zero on that axis, so it does not
            // share the ribbon surface.
            double arrowH = 3;
            if(vertex2.z < 0)
            	arrowH = -3;
            
            bufferA.put((float) (vertex2.x - referencePoint.x));
		    bufferA.put((float) (vertex2.y - referencePoint.y));
		    bufferA.put((float) (vertex2.z + arrowH - referencePoint.z));
	
		    bufferA.put((float) (vertex1.x - referencePoint.x));
		    bufferA.put((float) (vertex1.y - referencePoint.y));
		    bufferA.put((float) (vertex1.z + arrowH - referencePoint.z));
	
		    bufferA.put((float) (midPoint.x - referencePoint.x));
		    bufferA.put((float) (midPoint.y - referencePoint.y));
		    bufferA.put((float) (midPoint.z + arrowH - referencePoint.z));    
        
            // ----- color of direction arrow ------------
		    
		    alpha = 1.0f;
	        // Each arrow takes 12 colour floats, one RGBA for each of its three vertices. The two
	        // base vertices follow the sign of this position's colour value: dark green for
	        // positive, orange for negative, cyan for zero. The tip follows the next position.
	        if (vspeed > 0) {
	            bufferAC.put(0.1f);
	            bufferAC.put(0.4f);
	            bufferAC.put(0);
	            bufferAC.put(alpha);
	            bufferAC.put(0.1f);
	            bufferAC.put(0.4f);
	            bufferAC.put(0);
	            bufferAC.put(alpha);
	        } else if (vspeed < 0){
	            bufferAC.put(1f);
	            bufferAC.put(0.5f);
	            bufferAC.put(0);
	            bufferAC.put(alpha);
	            bufferAC.put(1f);
	            bufferAC.put(0.5f);
	            bufferAC.put(0);
	            bufferAC.put(alpha);
	        } else {
	            bufferAC.put(0f);
	            bufferAC.put(1f);
	            bufferAC.put(1f);
	            bufferAC.put(alpha);
	            bufferAC.put(0f);
	            bufferAC.put(1f);
	            bufferAC.put(1f);
	            bufferAC.put(alpha);
	        }
	
	        if (vspeedNext > 0) {
	            bufferAC.put(0.1f);
	            bufferAC.put(0.4f);
	            bufferAC.put(0);
	            bufferAC.put(alpha);
	        }  else if(vspeedNext < 0) {
	            bufferAC.put(1f);
	            bufferAC.put(0.5f);
	            bufferAC.put(0);
	            bufferAC.put(alpha);
	        } else {
	            bufferAC.put(0f);
	            bufferAC.put(1f);
	            bufferAC.put(1f);
	            bufferAC.put(alpha);
	        }
    	} //END ARROW
	}

	/**
	 * Method to generate PTF tubes
	 */
	protected void computeTube(DrawContext dc, PathData pathData) {
	    IntBuffer polePositions = pathData.getPolePositions();
	    List<Position> tessellatedPositions = pathData.getTessellatedPositions();
	    
	    // A missing colour list is rebuilt from the active position list before it is indexed.
	    if(colList == null) {
	    	colList = clusterCflag ? colorCluster(this.intFlag ? this.curIntT : tpos)
			: colorAlt(this.intFlag ? this.curIntT : tpos);
	    }
	    colorVT = new ArrayList<Vec4>();
	    final int FLOATS_PER_ARROWHEAD = 9;
	    FloatBuffer bufferA = (FloatBuffer) pathData.getValue(ARROWS_KEY);
	    
	    if (bufferA == null || bufferA.capacity() < this.numPositions * FLOATS_PER_ARROWHEAD)
	    {
	        bufferA = Buffers.newDirectFloatBuffer(FLOATS_PER_ARROWHEAD * this.numPositions);
	    }
	    pathData.setValue(ARROWS_KEY, bufferA);
	    bufferA.clear();
	    
	    final int FLOATS_PER_A_COL = 12; // need four color elements to support picking
	    FloatBuffer bufferAC = (FloatBuffer) pathData.getValue(A_COLORS_KEY);
	    if (bufferAC == null || bufferAC.capacity() < this.numPositions * FLOATS_PER_A_COL)
	    {
	        bufferAC = Buffers.newDirectFloatBuffer(4 * FLOATS_PER_A_COL * this.numPositions);
	    }
	    pathData.setValue(A_COLORS_KEY, bufferAC);
	    bufferAC.clear();
	    
	    Terrain terrain = dc.getTerrain();
	    int thisPole, nextPole = 0;
	    // start at the beginning
	    thisPole = polePositions.get(0) / 2;
	    Position poleA = tessellatedPositions.get(thisPole);
	    double height = dc.getGlobe().getElevation(poleA.getLatitude(), poleA.getLongitude()); 
	    if(poleA.getAltitude() < height) {
	    	height = height + 20;
	        poleA = new Position(poleA.getLatitude(), poleA.getLongitude(), height);
	    }
	    Vec4 polePtA = computePoint(terrain, poleA);
	    
	    double altEye = dc.getView().getEyePosition().getAltitude();
	    Vec4 PtE = computePoint(terrain, dc.getView().getEyePosition());
	    Vec4 PtM = computePoint(terrain, tessellatedPositions.get(tessellatedPositions.size()/2));
	    double eyedist = PtE.distanceTo3(PtM);

	    altEye = eyedist;
	    
	    double eyescale = Math.sqrt(altEye);
	    this.setArrowLength(eyescale*2);
	
	    double arrowBase = this.getArrowLength() * this.aHalfAngle;
	    
	    Position posA = null;
	    Position posB = null;
	    
	    Vec4 polePtB = null;
	    Position poleB = null;
	    
	    Vec4 ptA = null;
	    Vec4 ptB = null;
	    
	    int k = 0;
	    
	    ArrayList<Vec4> posCarList = new ArrayList<Vec4>();
	    float colArray[] = new float[4];
	    
	    for (int i = 2; i < polePositions.limit(); i += 2)
	    {
	        nextPole = polePositions.get(i) / 2;
	        poleB = tessellatedPositions.get(nextPole);
	        
	        height = dc.getGlobe().getElevation(poleB.getLatitude(), poleB.getLongitude());
		    if(poleB.getAltitude() < height) {
		    	height = height + 50;
			    poleB = new Position(poleB.getLatitude(), poleB.getLongitude(), height);
		    }
		    
	        polePtB = computePoint(terrain, poleB);
            
            // arrow part
	        int midPoint = (thisPole + nextPole) / 2;
	        posA = tessellatedPositions.get(midPoint);
	        posB = tessellatedPositions.get(midPoint + 1);
            
	        height = dc.getGlobe().getElevation(posA.getLatitude(), posA.getLongitude());
		    if(posA.getAltitude() < height) {
		    	height = height + 50;
		        posA = new Position(posA.getLatitude(), posA.getLongitude(), height);
		    }
		    
		    height = dc.getGlobe().getElevation(posB.getLatitude(), posB.getLongitude());
		    if(posB.getAltitude() < height) {
		    	height = height + 50;
		        posB = new Position(posB.getLatitude(), posB.getLongitude(), height);
		    }
		    
	        ptA = computePoint(terrain, posA);
	        ptB = computePoint(terrain, posB);
	        
            // colList is indexed by the pole step i / 2 here, while positions are indexed by k.
            // The colour's integer alpha, from 0 to 255, is passed on as the arrow alpha.
            this.computeArrowGeometry(dc, polePtA, polePtB, ptA, ptB, this.getArrowLength(), arrowBase, bufferA, bufferAC, pathData, (PositionT) tessellatedPositions.get(k), (PositionT) tessellatedPositions.get(k+1), colList.get(i/2).getAlpha());
            posCarList.add(polePtA.subtract3(pathData.getReferencePoint()));
            // Each of tubeSeg / 4 passes adds four colours, so a ring gets 4 * (tubeSeg / 4)
            // entries. This equals tubeSeg only for multiples of four: 8 gives 8, but 6 gives 4.
            for (int j=0; j<tubeSeg/4; j++) {
	            // The last pole pair adds no colours inside the loop. Its ring colours come from
	            // the block after the loop.
	            if(i < polePositions.limit()-2) {
	                double alpha = this.alphaTraj;
	                if (colList.get(i/2).getAlpha() == 0) alpha = 0.1;
	                
	                colList.get(i/2).getRGBComponents(colArray);
	                colorVT.add(new Vec4(colArray[0], colArray[1], colArray[2], alpha));
	                colorVT.add(new Vec4(colArray[0], colArray[1], colArray[2], alpha));
	                
	                if (!clusterCflag) {
	                	colList.get(i/2+1).getRGBComponents(colArray);
	                }
	                colorVT.add(new Vec4(colArray[0], colArray[1], colArray[2], alpha));
	                colorVT.add(new Vec4(colArray[0], colArray[1], colArray[2], alpha));
	            }
            }
            thisPole = nextPole;
	        polePtA = polePtB;
	        	        
	        k = k+1;	        
	    }
	    // The final pole is added so that posCarList holds one point per pole. When the loop never
	    // runs, nextPole stays 0 and the first position is used.
	    polePtB = computePoint(terrain, tessellatedPositions.get(nextPole));
	    posCarList.add(polePtB.subtract3(pathData.getReferencePoint()));
        // The closing block adds 4 * tubeSeg colours taken from the last two entries of colList.
        for (int j=0; j<tubeSeg; j++) {
	        double tmpAlpha = this.alphaTraj;
	        colList.get(colList.size()-2).getRGBComponents(colArray);
	        
	        colorVT.add(new Vec4(colArray[0], colArray[1], colArray[2], tmpAlpha));
	        colorVT.add(new Vec4(colArray[0], colArray[1], colArray[2], tmpAlpha));  
	        
	        if (!this.clusterCflag) {
	        	colList.get(colList.size()-1).getRGBComponents(colArray);
	        }
	        colorVT.add(new Vec4(colArray[0], colArray[1], colArray[2], tmpAlpha));
	        colorVT.add(new Vec4(colArray[0], colArray[1], colArray[2], tmpAlpha));
        }
        
        // PTF builds the tube ring vertices from the pole points, and drawTube later reads them
        // through ft.
        ft = new PTF(posCarList, tubeSeg, interSeg, tubeRadius, tessellatedPositions, minShapeValue, maxShapeValue, tubeRadiusScale);
	}         
	
	/**
	 * Computes geometry for a ribbon connecting a list of 3D points with colors.
	 * 
	 * @param dc
	 *            the current draw context.
	 * @param polePtA
	 *            the first point of the arrow, and the first line segment, as a Vec4.
	 * @param polePtB
	 *            the second point of the arrow, and the second line segment, as a Vec4.
	 * @param ptA
	 *            the first point of the first line segment, as a Vec4.
	 * @param ptB
	 *            the second point of the second line segment, as a Vec4.
	 * @param arrowLength
	 *            the size of the arrow axis.
	 * @param ribbonBase
	 *            the size of the ribbon base.
	 * @param pathData
	 *            the current PathData for this path.
	 * @param curColor
	 *            the colour of the current segment
	 * @param nextColor
	 *            the colour of the next segment
	 * @param positionT
	 *            the current segment
	 * @param bufferC 
	 * 			  color buffer
	 */
	protected void computeRibbonGeometry(DrawContext dc, Vec4 polePtA, Vec4 polePtB, Vec4 ptA, Vec4 ptB,
	        double arrowLength, double ribbonBase, FloatBuffer bufferR, PathData pathData, Color curColor, 
	        Color nextColor, PositionT positionT, PositionT positionT2, FloatBuffer bufferC)
	{
	    Vec4 parallel = ptA.subtract3(ptB);
	    Vec4 surfaceNormal = dc.getGlobe().computeSurfaceNormalAtPoint(ptB);
	    Vec4 perpendicular = surfaceNormal.cross3(parallel);
	    Vec4 midPoint = (ptA.add3(ptB)).divide3(2.0);

        View view = dc.getView();
        double midpointDistance = view.getEyePoint().distanceTo3(midPoint);
        double pixelSize = view.computePixelSizeAtDistance(midpointDistance);

        if (arrowLength / pixelSize > this.maxScreenSize
                || ribbonBase / pixelSize > this.maxScreenSize)
        {
            arrowLength = this.maxScreenSize * pixelSize;
            ribbonBase = arrowLength * this.arrowAngle.tanHalfAngle();
        }
        
        perpendicular = perpendicular.normalize3().multiply3(arrowLength);
	    parallel = parallel.normalize3();
	    
	    Vec4 vertex1 = polePtA.add3(parallel).add3(perpendicular);
	    Vec4 vertex2 = polePtA.add3(parallel).add3(perpendicular.multiply3(-1));
	    Vec4 vertex3 = polePtB.add3(parallel).add3(perpendicular);
	    Vec4 vertex4 = polePtB.add3(parallel).add3(perpendicular.multiply3(-1));
	    
	    Vec4 referencePoint = pathData.getReferencePoint();
	    
	    Vec4 v1 = vertex1.subtract3(referencePoint);
		   Vec4 v2 = vertex2.subtract3(referencePoint);
		   Vec4 v3 = vertex3.subtract3(referencePoint);
		    Vec4 v4 = vertex4.subtract3(referencePoint);
	    
	    bufferR.put((float) (vertex2.x - referencePoint.x));
	    bufferR.put((float) (vertex2.y - referencePoint.y));
	    bufferR.put((float) (vertex2.z - referencePoint.z));
	
	    bufferR.put((float) (vertex1.x - referencePoint.x));
	    bufferR.put((float) (vertex1.y - referencePoint.y));
	    bufferR.put((float) (vertex1.z - referencePoint.z));
	    
        bufferR.put((float) (vertex4.x - referencePoint.x));
	    bufferR.put((float) (vertex4.y - referencePoint.y));
	    bufferR.put((float) (vertex4.z - referencePoint.z));
	
	    bufferR.put((float) (vertex3.x - referencePoint.x));
	    bufferR.put((float) (vertex3.y - referencePoint.y));
	    bufferR.put((float) (vertex3.z - referencePoint.z));
	    
	    float colArray[] = {0f, 0f, 0f, 0f};
	    
	    curColor.getRGBComponents(colArray);
	    double alpha=alphaTraj;
	    if (positionT.getMarkedStatus() == 1) alpha=1.0;
        if (segSel) {
            // Calculate rendered points
	    	PositionT tmpCurPos = positionT.modifiedElevationCopy(this.getCurrentPathData().getVerticalExaggeration(), false);
	        if (this.segSelPos.equals(tmpCurPos)) {
	        	this.verticesSelSeg = new ArrayList<Vec4>();
	        	this.verticesSelSeg.add(v1);
				this.verticesSelSeg.add(v2);
	   		    this.verticesSelSeg.add(v3);
	     	    this.verticesSelSeg.add(v4);
	     	    
	     	    Vec4 pt1 = dc.computeTerrainPoint(positionT.getLatitude(), positionT.getLongitude(), 0.0);
				Vec4 pt2 = dc.computeTerrainPoint(positionT2.getLatitude(), positionT2.getLongitude(), 0.0);
				
	     	   	v1 = polePtA.subtract3(referencePoint);
				v2 = pt1.subtract3(referencePoint);
				v3 = polePtB.subtract3(referencePoint);
				v4 = pt2.subtract3(referencePoint);
	     	    
	     	    this.verticesSelSeg.add(v1);
				this.verticesSelSeg.add(v2);
	   		    this.verticesSelSeg.add(v3);
	     	    this.verticesSelSeg.add(v4);
	        }
        }    
	    if (this.idxTimeFlag) {
		    //start time
		    Instant dtp = positionT.getTime();
		    Instant dtp2 = positionT2.getTime();
		    if(dtp.getMillis() >= idxTimeStart.getMillis() && dtp2.getMillis() <= idxTimeEnd.getMillis()) {
		    	alpha=1.0;
			    bufferC.put(colArray[0]);
			    bufferC.put(colArray[1]);
			    bufferC.put(colArray[2]);
			    bufferC.put((float) alpha);
	
			    bufferC.put(colArray[0]);
			    bufferC.put(colArray[1]);
			    bufferC.put(colArray[2]);
			    bufferC.put((float) alpha);
	
			    nextColor.getRGBComponents(colArray);
			    bufferC.put(colArray[0]);
			    bufferC.put(colArray[1]);
			    bufferC.put(colArray[2]);
			    bufferC.put((float) alpha);
	
			    bufferC.put(colArray[0]);
			    bufferC.put(colArray[1]);
			    bufferC.put(colArray[2]);
			    bufferC.put((float) alpha);
		    }  else {
		    	alpha=0;
			    bufferC.put(colArray[0]);
			    bufferC.put(colArray[1]);
			    bufferC.put(colArray[2]);
			    bufferC.put((float) alpha);
	
			    bufferC.put(colArray[0]);
			    bufferC.put(colArray[1]);
			    bufferC.put(colArray[2]);
			    bufferC.put((float) alpha);
	
			    nextColor.getRGBComponents(colArray);
			    bufferC.put(colArray[0]);
			    bufferC.put(colArray[1]);
			    bufferC.put(colArray[2]);
			    bufferC.put((float) alpha);
	
			    bufferC.put(colArray[0]);
			    bufferC.put(colArray[1]);
			    bufferC.put(colArray[2]);
			    bufferC.put((float) alpha);
		    }
	    } else {
	    	bufferC.put(colArray[0]);
		    bufferC.put(colArray[1]);
		    bufferC.put(colArray[2]);
		    bufferC.put((float) alpha);
	
		    bufferC.put(colArray[0]);
		    bufferC.put(colArray[1]);
		    bufferC.put(colArray[2]);
		    bufferC.put((float) alpha);
	
		    nextColor.getRGBComponents(colArray);
		    bufferC.put(colArray[0]);
		    bufferC.put(colArray[1]);
		    bufferC.put(colArray[2]);
		    bufferC.put((float) alpha);
	
		    bufferC.put(colArray[0]);
		    bufferC.put(colArray[1]);
		    bufferC.put(colArray[2]);
		    bufferC.put((float) alpha);
	    }
	    
	}
	
	/**
	 * Computes geometry for arrows connecting a list of 3D points.
	 * 
	 * @param dc
	 *            the current draw context.
	 * @param polePtA
	 *            the first point of the arrow, and the first line segment, as a Vec4.
	 * @param polePtB
	 *            the second point of the arrow, and the second line segment, as a Vec4.
	 * @param ptA
	 *            the first point of the first line segment, as a Vec4.
	 * @param ptB
	 *            the second point of the second line segment, as a Vec4.
	 * @param arrowLength
	 *            the size of the arrow axis.
	 * @param arrowBase
	 *            the size of the arrow base.
	 * @param pathData
	 *            the current PathData for this path.
	 */
	protected void computeArrowGeometry(DrawContext dc, Vec4 polePtA, Vec4 polePtB, Vec4 ptA, Vec4 ptB,
			double arrowLength, double arrowBase, FloatBuffer bufferA, FloatBuffer bufferAC, PathData pathData, PositionT positionT, PositionT positionTnext, int alpha)
	{
	    Vec4 parallel = ptA.subtract3(ptB);
	    Vec4 surfaceNormal = dc.getGlobe().computeSurfaceNormalAtPoint(ptB);
	    Vec4 perpendicular = surfaceNormal.cross3(parallel);
	    Vec4 midPoint = (ptA.add3(ptB)).divide3(2.0);

	    Vec4 vertex1 = null, vertex2 = null, vertex3 = null, vertex4 = null, referencePoint = null;
	    
        View view = dc.getView();
        double midpointDistance = view.getEyePoint().distanceTo3(midPoint);
        double pixelSize = view.computePixelSizeAtDistance(midpointDistance);

        if (arrowLength / pixelSize > this.maxScreenSize
                || arrowBase / pixelSize > this.maxScreenSize)
        {
            arrowLength = this.maxScreenSize * pixelSize;
            arrowBase = arrowLength * this.arrowAngle.tanHalfAngle();
        }
        
        perpendicular = perpendicular.normalize3().multiply3(arrowLength);
    	// For the selection quad, parallel is scaled to the arrow base rather than the unit length
    	// used by the ribbon.
    	parallel = parallel.normalize3().multiply3(arrowBase);
    	
    	vertex1 = polePtA.add3(parallel).add3(perpendicular);
    	vertex2 = polePtA.add3(parallel).add3(perpendicular.multiply3(-1));
    	vertex3 = polePtB.add3(parallel).add3(perpendicular);
    	vertex4 = polePtB.add3(parallel).add3(perpendicular.multiply3(-1));
    	referencePoint = pathData.getReferencePoint();
    	
    	if (segSel) {
    		PositionT tmpCurPos = positionT.modifiedElevationCopy(this.getCurrentPathData().getVerticalExaggeration(), false);
    		// Calculate rendered points
			Vec4 v1 = vertex1.subtract3(referencePoint);
			Vec4 v2 = vertex2.subtract3(referencePoint);
			Vec4 v3 = vertex3.subtract3(referencePoint);
			Vec4 v4 = vertex4.subtract3(referencePoint);
			
			if (this.segSelPos.equals(tmpCurPos)) {
				// Set selected segment geometry
				this.verticesSelSeg = new ArrayList<Vec4>();
				this.verticesSelSeg.add(v1);
				this.verticesSelSeg.add(v2);
	   		    this.verticesSelSeg.add(v3);
	     	    this.verticesSelSeg.add(v4);
				
				// Get polePt (top face)
		    	Vec4 pt1 = dc.computeTerrainPoint(positionT.getLatitude(), positionT.getLongitude(), 0.0);
				Vec4 pt2 = dc.computeTerrainPoint(positionTnext.getLatitude(), positionTnext.getLongitude(), 0.0);
				
				// Cross
				this.verticesSelSeg.add(polePtA.subtract3(referencePoint));
				this.verticesSelSeg.add(pt1.subtract3(referencePoint));
				this.verticesSelSeg.add(polePtB.subtract3(referencePoint));
				this.verticesSelSeg.add(pt2.subtract3(referencePoint));
			}
    	}
    	
        //------- Direction Arrow ----------/
        if (!this.isArrowheadSmall(dc, midPoint, 1))
        {
            double poleDistance = polePtA.distanceTo3(polePtB);
            
            // from speed to change arrow size
            double speed = positionT.getGlyphShapeValue();
    	    double vspeed = positionT.getGlyphColorValue();
    	    double vspeedNext = positionTnext.getGlyphColorValue();
            if(speed > 0)
            	speed = speed / 200.0;
            else
            	speed = 1.0;
            arrowLength = arrowLength * speed;
            if (speed < 2) {
            	arrowBase = arrowBase + speed * 2;
            } else {
            	arrowLength = arrowLength * 1.2;
            }
            
            // get length of midpoint from front to normal
            if(poleDistance <= arrowLength) {
            	arrowLength = poleDistance - 20;
            }
            perpendicular = perpendicular.normalize3().multiply3(arrowBase);
            parallel = parallel.normalize3().multiply3(arrowLength);
        
            if(poleDistance > arrowLength) {
            	midPoint = (midPoint.subtract3(parallel.divide3(2)));
            }
            vertex1 = midPoint.add3(parallel).add3(perpendicular);
            vertex2 = midPoint.add3(parallel).add3(perpendicular.multiply3(-1));
            
            bufferA.put((float) (vertex2.x - referencePoint.x));
		    bufferA.put((float) (vertex2.y - referencePoint.y));
		    // Arrows in tube mode are shifted by 1 unit along z.
		    bufferA.put((float) (vertex2.z + 1 - referencePoint.z));
	
		    bufferA.put((float) (vertex1.x - referencePoint.x));
		    bufferA.put((float) (vertex1.y - referencePoint.y));
		    bufferA.put((float) (vertex1.z + 1 - referencePoint.z));
	
		    bufferA.put((float) (midPoint.x - referencePoint.x));
		    bufferA.put((float) (midPoint.y - referencePoint.y));
		    bufferA.put((float) (midPoint.z + 1 - referencePoint.z));
        
            // ----- color of direction arrow ------------
            if (vspeed > 0) {
	            bufferAC.put(0.1f);
	            bufferAC.put(0.4f);
	            bufferAC.put(0);
	            bufferAC.put(alpha);
	            bufferAC.put(0.1f);
	            bufferAC.put(0.4f);
	            bufferAC.put(0);
	            bufferAC.put(alpha);
	        } else if (vspeed < 0){
	            bufferAC.put(1f);
	            bufferAC.put(0.5f);
	            bufferAC.put(0);
	            bufferAC.put(1f);
	            bufferAC.put(1f);
	            bufferAC.put(0.5f);
	            bufferAC.put(0);
	            bufferAC.put(alpha);
	        } else {
	            bufferAC.put(0f);
	            bufferAC.put(1f);
	            bufferAC.put(1f);
	            bufferAC.put(alpha);
	            bufferAC.put(0f);
	            bufferAC.put(1f);
	            bufferAC.put(1f);
	            bufferAC.put(alpha);
	        }
	
	        if (vspeedNext > 0) {
	            bufferAC.put(0.1f);
	            bufferAC.put(0.4f);
	            bufferAC.put(0);
	            bufferAC.put(alpha);
	        }  else if(vspeedNext < 0) {
	            bufferAC.put(1f);
	            bufferAC.put(0.5f);
	            bufferAC.put(0);
	            bufferAC.put(alpha);
	        } else {
	            bufferAC.put(0f);
	            bufferAC.put(1f);
	            bufferAC.put(1f);
	            bufferAC.put(alpha);
	        }
    	} //END ARROW
	}
	
	protected void prepareToDrawOutline_(DrawContext dc, ShapeAttributes activeAttrs, ShapeAttributes defaultAttrs)
    {
		return;
    }
	
	/**
	 * Override from Path class to switch between tube/ribbon/line trajectory render type
	 */
	@Override
    protected void doDrawOutline(DrawContext dc)
    {
		// Any type other than Ribbon and Tube falls back to the plain Path outline.
		switch (this.trajType) {
			case Ribbon:
				drawRibbon(dc);
				break;
			case Tube:
				drawDecoratedTube(dc);
				break;
			default:
				super.doDrawOutline(dc);
				break;
		}
    }
	
	/**
	 * Ribbon Rendering method
	 * @param dc
	 */
	protected void drawRibbon(DrawContext dc) {
		GL gl = dc.getGL();
		
		if (! dc.isPickingMode()) gl.glEnable(GL2.GL_LIGHTING);
		if (segSel) {
			// Geometry is rebuilt on every draw while a segment is selected, so the selection
			// buffer follows the current segSelPos.
			this.doMakeOrderedRenderable(dc);
			this.drawSelNew(dc, this.getCurrentPathData());
		}
		if (this.useVBO)
            this.drawRibbonVB(dc, this.getCurrentPathData());
        else
            this.drawRibbonB(dc, this.getCurrentPathData()); 
        if (! dc.isPickingMode()) gl.glDisable(GL2.GL_LIGHTING);
	}
	
	protected void drawRibbonB(DrawContext dc, PathData pathData) {
		GL2 gl = dc.getGL().getGL2();
		try {
			gl.glColorMaterial(GL.GL_FRONT_AND_BACK, GL2.GL_AMBIENT_AND_DIFFUSE);
		    gl.glEnable(GL2.GL_COLOR_MATERIAL);
		    gl.glEnable(GL2.GL_NORMALIZE);
		    gl.glShadeModel(GL2.GL_SMOOTH);
			
			FloatBuffer arrows, arrowsC;
		    arrows = (FloatBuffer) pathData.getValue(ARROWS_KEY);
		    arrowsC = (FloatBuffer) pathData.getValue(A_COLORS_KEY);
		    if (arrows != null && this.arrowsVisible)
		    {
		    	gl.glVertexPointer(3, GL.GL_FLOAT, 0, arrows.rewind());
		    	// Colour arrays are skipped while picking, so the pick colour set by the caller is
		    	// used for every vertex.
		    	if(! dc.isPickingMode()) {
		            gl.glEnableClientState(GL2.GL_COLOR_ARRAY);          
		            gl.glColorPointer(4, GL.GL_FLOAT, 0, arrowsC.rewind());
		        }
		        gl.glDrawArrays(GL.GL_TRIANGLES, 0, (this.numPositions - 1) * 3);
		        gl.glDisableClientState(GL2.GL_COLOR_ARRAY);
		    }
		    FloatBuffer ribbon, ribbonC;
            ribbon = (FloatBuffer) pathData.getValue(RIBBON_KEY);
            ribbonC = (FloatBuffer) pathData.getValue(R_COLORS_KEY);
            if (ribbon != null)
            {
            	gl.glVertexPointer(3, GL.GL_FLOAT, 0, ribbon.rewind());
                if(! dc.isPickingMode()) {
                    gl.glEnableClientState(GL2.GL_COLOR_ARRAY);         
                    gl.glColorPointer(4, GL.GL_FLOAT, 0, ribbonC.rewind());
                }
                gl.glDrawArrays(GL2.GL_QUAD_STRIP, 0, (this.numPositions - 1) * 4);
                gl.glDisableClientState(GL2.GL_COLOR_ARRAY);
            }
		} catch (Exception e) {
            System.err.println(e+" 3");
        }
	}
	
	protected void drawRibbonVB(DrawContext dc, PathData pathData) {
		GL2 gl = dc.getGL().getGL2();
		try {
            // The VBO path draws the ribbon unlit, even though drawRibbon enabled lighting.
            if (!dc.isPickingMode()) gl.glDisable(GL2.GL_LIGHTING);
            
            gl.glColorMaterial(GL.GL_FRONT_AND_BACK, GL2.GL_AMBIENT_AND_DIFFUSE);
            gl.glEnable(GL2.GL_COLOR_MATERIAL);
            gl.glEnable(GL2.GL_NORMALIZE);
            gl.glShadeModel(GL2.GL_SMOOTH);
		
            if (this.vboArrowVert != null && this.arrowsVisible) {
                gl.glBindBuffer(GL.GL_ARRAY_BUFFER, this.vboArrowVert[0]);
                gl.glVertexPointer(3, GL.GL_FLOAT, 0, 0L);
                

                if (! dc.isPickingMode()) {
                    gl.glEnableClientState(GL2.GL_COLOR_ARRAY);
                    gl.glBindBuffer(GL.GL_ARRAY_BUFFER, this.vboArrowCol[0]);
                    gl.glColorPointer(4, GL.GL_FLOAT, 0, 0L);
                }

                gl.glDrawArrays(GL.GL_TRIANGLES, 0, (this.numPositions - 1) * 3);
                gl.glDisableClientState(GL2.GL_COLOR_ARRAY);

                gl.glBindBuffer(GL.GL_ARRAY_BUFFER, 0); // Restore buffer binding state to its default
            }
            if (this.vboRibVert != null) {
                gl.glBindBuffer(GL.GL_ARRAY_BUFFER, this.vboRibVert[0]);
                gl.glVertexPointer(3, GL.GL_FLOAT, 0, 0L);
                

                if (! dc.isPickingMode()) {
                    gl.glEnableClientState(GL2.GL_COLOR_ARRAY);
                    gl.glBindBuffer(GL.GL_ARRAY_BUFFER, this.vboRibCol[0]);
                    gl.glColorPointer(4, GL.GL_FLOAT, 0, 0L);
                }

                gl.glDrawArrays(GL2.GL_QUAD_STRIP, 0, (this.numPositions - 1) * 4);
                gl.glDisableClientState(GL2.GL_COLOR_ARRAY);
                gl.glBindBuffer(GL.GL_ARRAY_BUFFER, 0); // Restore buffer binding state to its default
            }
        } catch (Exception e) {
            System.err.println(e+" 4");
        }
	}
	
	/**
	 * Method to render tube and arrows
	 * @param dc
	 */
	protected void drawDecoratedTube(DrawContext dc) {
		if (this.arrowsVisible) {
			if(this.useVBO)
				drawArrowsVB(dc, this.getCurrentPathData());
			else
				drawArrowsB(dc, this.getCurrentPathData());
		}
		
		if (segSel) {
			this.doMakeOrderedRenderable(dc);
			drawSel(dc);
		}
		
		GL gl = dc.getGL();
		if (! dc.isPickingMode()) gl.glEnable(GL2.GL_LIGHTING);
		drawTube(dc, this.getCurrentPathData(), false);
	    if (! dc.isPickingMode()) gl.glDisable(GL2.GL_LIGHTING);
	}
	
	/**
	 * Method to render trajectory as tubes
	 * @param dc
	 * @param pathData
	 * @param dnorm
	 * 		if true, the face normals are drawn as lines
	 */
	protected void drawTube(DrawContext dc, PathData pathData, boolean dnorm) {
		GL2 gl = dc.getGL().getGL2();
		
		tubeVertices = ft.getTubeV();
		Vec4 v = new Vec4(0, 0,0, 0);
		Vec4 v1 = new Vec4(0, 0,0,0);
		Vec4 v2 = new Vec4(0, 0,0,0);
		Vec4 v3 = new Vec4(0, 0,0,0);
		Vec4 vnorm = new Vec4(0, 0,0,0);
		Vec4 tmpCL = null;
		Vec4 tmpCL2 = null;
		
		gl.glColorMaterial(GL.GL_FRONT_AND_BACK, GL2.GL_AMBIENT_AND_DIFFUSE);
        gl.glEnable(GL2.GL_COLOR_MATERIAL);
        gl.glEnable(GL2.GL_NORMALIZE);
        gl.glShadeModel(GL2.GL_SMOOTH);
        
		// Vertices come in rings of tubeSeg. Each pass joins ring i to the next ring, and the last
		// ring only serves as a far end. For example, 24 vertices with tubeSeg 8 give passes at 0
		// and 8. The colours are read from the same offsets in colorVT.
		for(int i=0; i<tubeVertices.size()-tubeSeg; i+=tubeSeg) {
			tmpCL = colorVT.get(i); //xF 
			tmpCL2 = colorVT.get(i+tubeSeg-1); //xB 
			if( !dc.isPickingMode()) {
			    gl.glColor4d(tmpCL.x, tmpCL.y, tmpCL.z, tmpCL.w);
			} 
			for(int j=0; j<tubeSeg-1; j++) {
				gl.glBegin(GL2.GL_QUADS);
				
				v = tubeVertices.get(j+i); //xF
					v1 = tubeVertices.get(j+i+1); //xB
				v2 = tubeVertices.get(j+i+tubeSeg); //xR
					v3 = tubeVertices.get(j+i+tubeSeg+1); //xL
				
				vnorm = mm.getFaceNormal(v, v3, v2);
			
				gl.glNormal3d(vnorm.x, vnorm.y, vnorm.z);
				if(!dc.isPickingMode()) gl.glColor4d(tmpCL2.x, tmpCL2.y, tmpCL2.z, tmpCL2.w);
				gl.glVertex3d(v2.x, v2.y, v2.z);
				if(!dc.isPickingMode()) gl.glColor4d(tmpCL2.x, tmpCL2.y, tmpCL2.z, tmpCL2.w);
				gl.glVertex3d(v3.x, v3.y, v3.z);
				if(!dc.isPickingMode()) gl.glColor4d(tmpCL.x, tmpCL.y, tmpCL.z, tmpCL.w);
				gl.glVertex3d(v1.x, v1.y, v1.z);
				if(!dc.isPickingMode()) gl.glColor4d(tmpCL.x, tmpCL.y, tmpCL.z, tmpCL.w);
				gl.glVertex3d(v.x, v.y, v.z);
				gl.glEnd();
				// vnorm is reused as the end of a 100-unit normal line drawn from v2 when dnorm is
				// set.
				vnorm = v2.add3(vnorm.multiply3(100));
				if(dnorm) {
				    if(!dc.isPickingMode()) {gl.glColorMaterial(GL.GL_FRONT_AND_BACK, GL2.GL_DIFFUSE);
				            gl.glEnable(GL2.GL_COLOR_MATERIAL);
				            gl.glColor4d(1, 0, 0, 1); }				
					gl.glBegin(GL.GL_LINES); // Specify a set of line segments
					gl.glVertex3d(v2.x, v2.y, v2.z);
					gl.glVertex3d(vnorm.x, vnorm.y, vnorm.z);
					gl.glEnd();
					if(!dc.isPickingMode()) {gl.glColorMaterial(GL.GL_FRONT_AND_BACK, GL2.GL_DIFFUSE);
		                gl.glEnable(GL2.GL_COLOR_MATERIAL);
		                gl.glColor4d(0, 0, 1, 1.5); }
				}
				
				// closing face between the last and the first side of the tube
				if(j == tubeSeg-2 && tubeSeg > 2) {
					gl.glBegin(GL2.GL_QUADS);
					v = tubeVertices.get(i); //xF
						v1 = tubeVertices.get(j+i+1); //xB
					v2 = tubeVertices.get(i+tubeSeg); //xR
						v3 = tubeVertices.get(j+i+tubeSeg+1); //xL
					vnorm = mm.getFaceNormal(v, v1, v3).getNegative3();
					gl.glNormal3d(vnorm.x, vnorm.y, vnorm.z);
					if(!dc.isPickingMode()) gl.glColor4d(tmpCL.x, tmpCL.y, tmpCL.z, tmpCL.w);
					gl.glVertex3d(v.x, v.y, v.z);
					if(!dc.isPickingMode()) gl.glColor4d(tmpCL.x, tmpCL.y, tmpCL.z, tmpCL.w);
					gl.glVertex3d(v1.x, v1.y, v1.z);
					if(!dc.isPickingMode()) gl.glColor4d(tmpCL2.x, tmpCL2.y, tmpCL2.z, tmpCL2.w);
					gl.glVertex3d(v3.x, v3.y, v3.z);
					if(!dc.isPickingMode()) gl.glColor4d(tmpCL2.x, tmpCL2.y, tmpCL2.z, tmpCL2.w);
					gl.glVertex3d(v2.x, v2.y, v2.z);
					gl.glEnd();
				}
			}
		}
	}
	
	/**
	 * Draws the direction arrows from client-side buffers
	 */
	protected void drawArrowsB(DrawContext dc, PathData pathData) {
		GL2 gl = dc.getGL().getGL2();
		try {
			gl.glColorMaterial(GL.GL_FRONT_AND_BACK, GL2.GL_AMBIENT_AND_DIFFUSE);
		    gl.glEnable(GL2.GL_COLOR_MATERIAL);
		    gl.glEnable(GL2.GL_NORMALIZE);
		    gl.glShadeModel(GL2.GL_SMOOTH);
			
			FloatBuffer arrows, arrowsC;
		    arrows = (FloatBuffer) pathData.getValue(ARROWS_KEY);
		    arrowsC = (FloatBuffer) pathData.getValue(A_COLORS_KEY);
		    if (arrows != null)
		    {
		    	gl.glVertexPointer(3, GL.GL_FLOAT, 0, arrows.rewind());
		    	if(! dc.isPickingMode()) {
		            gl.glEnableClientState(GL2.GL_COLOR_ARRAY);          
		            gl.glColorPointer(4, GL.GL_FLOAT, 0, arrowsC.rewind());
		        }
		        gl.glDrawArrays(GL.GL_TRIANGLES, 0, (this.numPositions - 1) * 3);
		        gl.glDisableClientState(GL2.GL_COLOR_ARRAY);
		    }
		} catch (Exception e) {
            System.err.println(e+" 5");
        }
	}
	
	/**
	 * Draws the direction arrows from the vertex buffer objects
	 */
	protected void drawArrowsVB(DrawContext dc, PathData pathData) {
		GL2 gl = dc.getGL().getGL2();
		try {
            gl.glColorMaterial(GL.GL_FRONT_AND_BACK, GL2.GL_AMBIENT_AND_DIFFUSE);
            gl.glEnable(GL2.GL_COLOR_MATERIAL);
            gl.glEnable(GL2.GL_NORMALIZE);
            gl.glShadeModel(GL2.GL_SMOOTH);
		
            if (this.vboArrowVert != null) {
                gl.glBindBuffer(GL.GL_ARRAY_BUFFER, this.vboArrowVert[0]);
                gl.glVertexPointer(3, GL.GL_FLOAT, 0, 0L);

                if (! dc.isPickingMode()) {
                    gl.glEnableClientState(GL2.GL_COLOR_ARRAY);
                    gl.glBindBuffer(GL.GL_ARRAY_BUFFER, this.vboArrowCol[0]);
                    gl.glColorPointer(4, GL.GL_FLOAT, 0, 0L);
                }

                gl.glDrawArrays(GL.GL_TRIANGLES, 0, (this.numPositions - 1) * 3);
                gl.glDisableClientState(GL2.GL_COLOR_ARRAY);

                gl.glBindBuffer(GL.GL_ARRAY_BUFFER, 0); // Restore buffer binding state to its default
            }
        } catch (Exception e) {
            System.err.println(e+" 6");
        }
	}
	
	/**
	 * Draws the outline of the selected segment and the lines down to the terrain
	 */
	protected void drawSel(DrawContext dc) {
		GL2 gl = dc.getGL().getGL2();
		try {
			if (this.segSel) {
				gl.glLineWidth(5.0f);
				if (! dc.isPickingMode()) gl.glColor4d(1, 1, 0, 1);
				// outline of the selected segment, raised by offsetA
				gl.glBegin(GL.GL_LINE_STRIP);
				// The order 0, 1, 3, 2, 0 traces the rectangle. Corners 0 and 1 sit at pole A and
				// corners 2 and 3 at pole B. The outline is raised by offsetA.
				gl.glVertex3d(this.verticesSelSeg.get(0).x, this.verticesSelSeg.get(0).y, this.verticesSelSeg.get(0).z + this.offsetA);
				gl.glVertex3d(this.verticesSelSeg.get(1).x, this.verticesSelSeg.get(1).y, this.verticesSelSeg.get(1).z + this.offsetA);
				gl.glVertex3d(this.verticesSelSeg.get(3).x, this.verticesSelSeg.get(3).y, this.verticesSelSeg.get(3).z + this.offsetA);
				gl.glVertex3d(this.verticesSelSeg.get(2).x, this.verticesSelSeg.get(2).y, this.verticesSelSeg.get(2).z + this.offsetA);
				gl.glVertex3d(this.verticesSelSeg.get(0).x, this.verticesSelSeg.get(0).y, this.verticesSelSeg.get(0).z + this.offsetA);
				gl.glEnd();
				// lines from the segment ends down to the terrain
				gl.glBegin(GL.GL_LINES);
				// Entries 4 to 7 are the pole-to-terrain pairs written after the corners.
				gl.glVertex3d(this.verticesSelSeg.get(4).x, this.verticesSelSeg.get(4).y, this.verticesSelSeg.get(4).z);
				gl.glVertex3d(this.verticesSelSeg.get(5).x, this.verticesSelSeg.get(5).y, this.verticesSelSeg.get(5).z);
				gl.glEnd();
				gl.glBegin(GL.GL_LINES);
				gl.glVertex3d(this.verticesSelSeg.get(6).x, this.verticesSelSeg.get(6).y, this.verticesSelSeg.get(6).z);
				gl.glVertex3d(this.verticesSelSeg.get(7).x, this.verticesSelSeg.get(7).y, this.verticesSelSeg.get(7).z);
				gl.glEnd();
			}
		} catch (Exception e) {
			System.err.println(e+" 7");
		}
	}
	
	/**
	 * Draws the selected segment lines from the selection buffer
	 */
	protected void drawSelNew(DrawContext dc, PathData pathData) {
		GL2 gl = dc.getGL().getGL2();
		try {
			gl.glColorMaterial(GL.GL_FRONT_AND_BACK, GL2.GL_AMBIENT_AND_DIFFUSE);
		    gl.glEnable(GL2.GL_COLOR_MATERIAL);
		    gl.glEnable(GL2.GL_NORMALIZE);
		    gl.glShadeModel(GL2.GL_SMOOTH);
		    
		    FloatBuffer sel = (FloatBuffer) pathData.getValue(S_KEY);
		    gl.glLineWidth(5.0f);
		    if (sel != null) {
		    	gl.glVertexPointer(3, GL.GL_FLOAT, 0, sel.rewind());
		    	if (! dc.isPickingMode()) gl.glColor4d(1, 1, 0, 1);
		    	gl.glDrawArrays(GL.GL_LINES, 0, (this.numPositions - 1) * 3);
		    }
		} catch (Exception e) {
			System.err.println(e+" 77");
		}
	}
	
	/**
	 * Colours each position by its band colour value within the colour range
	 */
	protected List<Color> colorAlt(List<PositionT> pathPositions) {
		List<Color> colList = new ArrayList<Color>();
		for (int i = 0; i < pathPositions.size(); i++) {
			// The band colour value is clamped into the colour range, normalised to between 0 and
			// 1, and used to blend between the two altitude colours.
			float nAlt = ColorUtils.normalizeToRangeClamped((float) pathPositions.get(i).getBandColorValue(),
					this.minColorValue, this.maxColorValue);
			Color curCol = ColorUtils.interpolateRGBA(EltaTor.MAX_ALTITUDE_COLOR, EltaTor.MIN_ALTITUDE_COLOR, nAlt);
			colList.add(curCol);
		}
		return colList;
	}
	
	/**
	 * Colours each position by its cluster, from the cluster information if present,
	 * otherwise from a fixed set of colours
	 */
	protected List<Color> colorCluster(List<PositionT> pathPositions) {
		List<Color> colList = new ArrayList<Color>();
		Double cId = 0.0;
		List<String> tmpC = null;
		List<String> tmpNC = null;
		if (this.clusterInfo != null) {
			tmpC = this.clusterInfo.get("Color");
			tmpNC = this.clusterInfo.get("Cluster label");
		}
		Color curCol = null;
		String tmpsc = "";
		for (int i = 0; i < pathPositions.size(); i++) {
			// A null cluster id or "0" means no cluster, and the position is drawn white.
			if (pathPositions.get(i).getClusterId() != null && !pathPositions.get(i).getClusterId().equals("0")) {
				if (this.clusterInfo != null) {
					// The id is parsed as a number and matched to its integer text, so "3.0"
					// matches label "3". The colour text is "r g b" with components from 0 to 255.
					Double clID = Double.valueOf(pathPositions.get(i).getClusterId());
					for (int ii = 0; ii < tmpNC.size(); ii++) {
						if (tmpNC.get(ii).equals(String.valueOf(clID.intValue()))) {
							tmpsc = tmpC.get(ii);
							// colour given as "r g b" with components from 0 to 255
							String[] tmpscA = tmpsc.split(" ");
							// visClus is indexed in parallel with the label list. A hidden cluster
							// gets alpha 0.
							if (this.visClus != null) {
								if (this.visClus.get(ii).booleanValue()) {
									curCol = new Color(Float.parseFloat(tmpscA[0]) / 255.0f,
											Float.parseFloat(tmpscA[1]) / 255.0f,
											Float.parseFloat(tmpscA[2]) / 255.0f, 1.0f);
								} else {
									curCol = new Color(Float.parseFloat(tmpscA[0]) / 255.0f,
											Float.parseFloat(tmpscA[1]) / 255.0f,
											Float.parseFloat(tmpscA[2]) / 255.0f, 0.0f);
								}
							} else {
								curCol = new Color(Float.parseFloat(tmpscA[0]) / 255.0f,
										Float.parseFloat(tmpscA[1]) / 255.0f,
										Float.parseFloat(tmpscA[2]) / 255.0f, 1.0f);
							}
						}
					}
				} else {
					// Without cluster information, ids 1 to 10 get fixed colours. Any other id, or
					// an unmatched label above, keeps the previous position's colour, which is
					// null at the start of the list.
					cId = Double.valueOf(pathPositions.get(i).getClusterId());
					if (cId.doubleValue() == 1.0) curCol = Color.CYAN;
					if (cId.doubleValue() == 2.0) curCol = Color.RED;
					if (cId.doubleValue() == 3.0) curCol = Color.BLUE;
					if (cId.doubleValue() == 4.0) curCol = Color.yellow;
					if (cId.doubleValue() == 5.0) curCol = Color.green;
					if (cId.doubleValue() == 6.0) curCol = Color.magenta;
					if (cId.doubleValue() == 7.0) curCol = Color.ORANGE;
					if (cId.doubleValue() == 8.0) curCol = Color.pink;
					if (cId.doubleValue() == 9.0) curCol = Color.LIGHT_GRAY;
					if (cId.doubleValue() == 10.0) curCol = Color.black;
				}
			} else {
				curCol = Color.white;
			}
			colList.add(curCol);
		}
		return colList;
	}
	
	public boolean isSegmentFilterApplied() {
    	return ! this.segmentFilter.isFull();
    }
	
	public void clearSegmentFilter() {
		this.segmentFilter.setAll();
	}
	
	public void setSegmentFilterMask(IterableBitSet segMask) {
		this.segmentFilter.setAll();
        // A set bit means the segment passes. A null mask leaves every segment passing. Only mask
        // bits 0 to numPositions - 2 are used, and any later bits are ignored.
        if (segMask != null) this.segmentFilter.and(segMask.get(0, this.numPositions - 1));
	}
	
	public void setSegmentFiltered(int segIdx, boolean filtered) throws IndexOutOfBoundsException {
		this.guardSegmentIndex(segIdx);
		this.segmentFilter.set(segIdx, ! filtered);
	}
	
	public boolean isSegmentFiltered(int segIdx) {
		this.guardSegmentIndex(segIdx);
		// A segment counts as filtered when its own bit is clear or when either endpoint position
		// is filtered. For example, filtering position 5 also filters segments 4 and 5.
		return ! this.segmentFilter.get(segIdx) || ! this.positionFilter.get(segIdx) || ! this.positionFilter.get(segIdx + 1);
    }
    
	public boolean isPositionFilterApplied() {
    	return ! this.positionFilter.isFull();
    }
    
	public void clearPositionFilter() {
		this.positionFilter.setAll();
	}
	
	public void setPositionFilterMask(IterableBitSet posMask) {
		this.positionFilter.setAll();
        // A null mask leaves every position passing. Only mask bits 0 to numPositions - 1 are
        // kept.
        if (posMask != null) this.positionFilter.and(posMask.get(0, this.numPositions));
	}
    
	public void setPositionFiltered(int vertIdx, boolean filtered) {
		this.guardPositionIndex(vertIdx);
		this.positionFilter.set(vertIdx, ! filtered);
	}
    
	public boolean isPositionFiltered(int vertIdx) {
		this.guardPositionIndex(vertIdx);
		return ! this.positionFilter.get(vertIdx);
	}
	
	public boolean isPositionFiltered(PositionT pos) {
		int posIdx = indexOf(pos);
		// A position that is not in tpos reports not filtered.
		return ((posIdx >= 0) && ! this.positionFilter.get(posIdx));
	}
	
	/**
	 * Get the index of a position in the path. This method performs an 
	 * $ \mathcal{O}(n) $ linear search by identity.
	 * @param pos the position for which to find the index in the path
	 * @return the index if found, otherwise -1.
	 */
	public int indexOf(PositionT pos) {
		int index = -1;
		
		if (pos != null) {
			for (int i = 0; i < this.tpos.size(); i++) {
				// The match is by identity, not equals, so an equal copy of a position returns -1.
				if (this.tpos.get(i) == pos) {
					index = i;
					break;
				}
			}
		}
		
		return index;
	}
    
    private void guardPositionIndex(int index) throws IndexOutOfBoundsException {
    	// The validity range is inclusive of the start and end of the list of positions.
    	if (index < 0 || index > (this.numPositions - 1)) {
    		throw new IndexOutOfBoundsException();
    	}
    }
    
    private void guardSegmentIndex(int index) throws IndexOutOfBoundsException {
    	// The validity range for a segment in the list differs from that for a
    	// position in that there is one less segment than there are positions.
    	if (index < 0 || index > (this.numPositions - 2)) {
    		throw new IndexOutOfBoundsException();
    	}
    }
    
    /**
     * Splits the path into subpaths, grouping together each set of consecutive segments
     * and endpoints which are un-filtered if <code>active</code> is true, or filtered otherwise.
     */
    public List<RTLpath> getSubpaths(boolean active) {
    	List<RTLpath> subpaths = new ArrayList<RTLpath>();
    	int spIdx = 0;
    	Range group;

    	group = (active ? nextActiveSegmentGroupFrom(0) : nextInactiveSegmentGroupFrom(0));
    	while (group.length > 0) {
    		// subList's end index is exclusive, so adding one keeps the end position of the last
    		// segment. For example, group (2, 3) covers segments 2 to 4 and positions 2 to 5. The
    		// list is a view backed by tpos, so subpaths share the PositionT objects of this path.
    		List<PositionT> subPos = this.tpos.subList(group.location, group.location +  group.length + 1);
    		// Each subpath runs the full constructor. It gets its own interpolation, altitude
    		// colours and fresh filters that pass everything, while keeping this path's colour and
    		// shape ranges.
    		RTLpath subPath = new RTLpath(subPos, this.clusterInfo, this.minColorValue, this.maxColorValue, this.minShapeValue, this.maxShapeValue);
    		subPath.setID(this.id);
    		subPath.setSubpathIndex(spIdx++);
    		subpaths.add(subPath);

    		// Find the next segment group and move over to it for the next pass of the loop.
    		// If the group is empty, then there are no more groups, as start will have been set to -1.
    		group = active 
    				? nextActiveSegmentGroupFrom(group.location +  group.length + 1)
    				: nextInactiveSegmentGroupFrom(group.location +  group.length + 1);
    	}

    	return subpaths;
    }
        
    /**
     * Returns the next group of consecutive segments which have not been filtered, in terms
     * of a {@link Range} data holder. The range has an integer location and length. If the
     * next unfiltered group exists, then the location is the start index of the group and 
     * the length is the number of adjacent segments in the group.
     * <p/>
     * However, if no further unfiltered segment remains at or after the start position, 
     * then the returned range has its location attribute set to -1 and its length set to zero.
     * @param curIdx the index of the segment at which the search for an unfiltered segment begins.
     * @return an object containing the start index and length of the next group of unfiltered segments.
     */
    private Range nextActiveSegmentGroupFrom(int curIdx) {
    	int start, end;
    	
    	// end is incremented once more after start is found, so this loop always leaves end at
    	// start + 1. The extension loop below therefore restarts from the same place.
    	for (start = -1, end = curIdx; end < this.numPositions - 1 && start < 0; end++) {
    		if (! isSegmentFiltered(end)) {
    			start = end;
			}
    	}
    	
    	if (start >= 0) {
    		// Extend from the start until the next filtered segment.
    		for (end = start + 1; end < this.numPositions - 1 && ! isSegmentFiltered(end); end++)
    			;
    		
    		// The next group is from start to end, where the end is the first filtered segment or the end of the path.
    		return new Range(start, end - start);
    	}
    	// Otherwise there was no group, and thus no end point, or length.
    	return new Range(-1, 0);
    }
    
    /**
     * Returns the next group of consecutive segments which <em>are</em> filtered, in terms
     * of a {@link Range} data holder. The range has an integer location and length. If the
     * next filtered group exists, then the location is the start index of the group and 
     * the length is the number of adjacent segments in the group.
     * <p/>
     * However, if no further filtered segment remains at or after the start position, then
     * the returned range has its location set to -1 and its length set to zero.
     * @param curIdx the index of the segment at which the search for a filtered segment begins.
     * @return an object containing the start index and length of the next group of filtered segments.
     */
    private Range nextInactiveSegmentGroupFrom(int curIdx) {
    	int start, end;
    	
    	for (start = -1, end = curIdx; end < this.numPositions - 1 && start < 0; end++) {
    		if (isSegmentFiltered(end)) {
    			start = end;
			}
    	}
    	
    	if (start >= 0) {
    		// Extend from the start until the next segment that is not filtered.
    		for (end = start + 1; end < this.numPositions - 1 && isSegmentFiltered(end); end++)
    			;
    		
    		// The next group is from start to end, where the end is the first unfiltered segment or the end of the path.
    		return new Range(start, end - start);
    	}
    	// Otherwise there was no group, and thus no end point, or length.
    	return new Range(-1, 0);
    }
}
