/*
 * Singleton that renders a time graph with OpenGL 3. It holds the line shader, the object sets
 * registered with the buffer manager, and a view matrix built from translation and scale.
 * addTimeGraph must run before anything else. It takes the GL pipeline from the graph's drawable,
 * builds the shader with its Matrices uniform block, and uploads the first transform. Callers fill
 * buffers through setData and set timers for each attribute. Each draw then counts those timers
 * down, turns the animator off once none is still running, uploads changed client buffers and
 * draws the passes in a fixed order. Line order, point counts and the view matrix persist between
 * frames.
 */
package de.fraunhofer.iais.cgis.timegl;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL3;
import com.jogamp.opengl.GLAutoDrawable;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.vecmath.Matrix4f;

import spade.vis.geometry.RealRectangle;

/**
 * Provides interfaces for buffer management and shader management and gives possibility to draw animated OpenGL primitives
 *
 */
public class DrawManager {
	/** Lines shader id */
	public static final Integer LINES_SHADER = 0;
	
	private static final String MATRICES_UNIFORM_BLOCK = "Matrices";
	private static final int MATRICES_UB_BINDING = 0;
	public static final String MODEL_VIEW_TRANSFORM_UNIFORM = "MV";
	public static final String DEPTH_UNIFORM = "d";
	public static final String TIME_UNIFORM = "t"; //time -- changeable from 0 to 1
	
	public static final String CLR_TIME_UNIFORM = "clrt"; //time color -- changeable from 0 to 1
	
	/**
	 * Each old-data type is its live type plus SHIFT_FOR_OLD_DATA, so OLDPOSITION_DATA is 2 and
	 * OLDCOLOR_DATA is 3.
	 */
	public static final int POSITION_DATA = 0, COLOR_DATA = 1, SHIFT_FOR_OLD_DATA = 2,
							OLDPOSITION_DATA = POSITION_DATA + SHIFT_FOR_OLD_DATA,
							OLDCOLOR_DATA = COLOR_DATA + SHIFT_FOR_OLD_DATA,
							UNIFORM_DATA = 4;
	
	private static Long GLCompatibleThread = null;
	
	/**
	 * A timer starting at MAX_TIME and decremented by TIME_STEP reaches 0 after 1000 / 50 = 20
	 * frames.
	 */
	public static final int MAX_TIME = 1000, TIME_STEP = 50;
	public static final int POSITION_ATTR_SIZE = 3;
	public static final int COLOR_ATTR_SIZE = 4;
	
	public static final String LINES_BF = "LINES";
	public static final String VALUE_FLOW_BF = "VALUE_FLOW";
	public static final String GRID_BF = "GRID";
	public static final String MEDIAN_LINE_BF = "MEDIAN";
	public static final String AVG_MED_LINE_BF = "AVG";
	public static final String LIDER_BF = "LIDER";
	public static final String COMMON_TREND_LINE_BF = "COMMON";
	public static final String BOXES_BF = "BOXES";
	
	public static final String[] BUFFERS_NAMES = new String[]{"Position", "Color"};
	
	/** if set, every data upload also sets this color for the same index */
	private Color uniformColor;
	
	/** List of all objectSets and their descriptors */
	private HashMap<String, ObjectSetDescriptor> objectSetMap = null;
	private static DrawManager instance = null;
	private BufferManager bm = null;
	private ShaderManager sm = null;
	private TimeGraph tg = null;
	
	Matrix4f mat;
	Matrix4f trans;
	Matrix4f scal;
	Matrix4f iden;
	
	float xTrans = 0;
	float yTrans = 0;
	
	float xScale = 1;
	float yScale = 1;
	
	// list of all lines
	ArrayList<TimeLine> lines = null;
	ArrayList<TimeLine> avgLines = null;
	ArrayList<TimeLine> medianLines = null;
	
	int valueFlowPointsNum;
	int gridPointsNum;
	int liderPointsNum;
	
	// rectangles drawn as boxes
	ArrayList<RealRectangle> boxes = null;
	
	TimeLine lineTrend = null;
	
	float heightAspect = 1;
	float widthAspect = 1;
	
	int x = 0;
	int y = 0;
	/**
	 * Index span of the whole time frame, end minus start, used as the numerator of the horizontal
	 * zoom.
	 */
	int entireLen;
	
	/** list of integers associated with lines, they decide their order on draw */
	protected ArrayList<Integer> linesOrder = null;
	/** list of integers associated with lines, they indicates lines that are drawn after LinesOrder and turned onto 'high display level' */  
	protected ArrayList<Integer> linesHigh = null;
	
	private GL3 gl = null;
	
	/**
	 * iden is the identity matrix that drawBoxes uses in place of the view transform.
	 */
	private DrawManager() {
		this.bm = BufferManager.getInstance();
		this.sm = ShaderManager.getInstance();
		
		objectSetMap = new HashMap<String, ObjectSetDescriptor>();
		
		iden = new Matrix4f();
		iden.setRow(0, 1, 0, 0, 0);
		iden.setRow(1, 0, 1, 0, 0);
		iden.setRow(2, 0, 0, 1, 0);
		iden.setRow(3, 0, 0, 0, 1);
		
		
	}
	
	public void addTimeGraph(TimeGraph tg) {
		this.tg = tg;
		// The span is taken before setup, so the first updateViewTransform already has the full
		// length to scale against.
		entireLen = tg.getIdxTFend()-tg.getIdxTFstart(); 
		setup();
	}
	
	public static DrawManager getInstance() {
		if(instance == null)
			instance = new DrawManager();
		return instance;
	}
	
	public void setLines(ArrayList<TimeLine> lines) {
		this.lines = lines;
	}
	
	private void setup() {
		// GL can only be fetched once tg is set, which is why setup runs from addTimeGraph and not
		// from the constructor.
		setPipeline(tg.drawable.getGL());
		initShaders();
	}

	private void initShaders() {
		String fileLoc = "resources/de/fraunhofer/iais/cgis/timegl/";
		sm.createProgram(LINES_SHADER, fileLoc+"lines.vp", fileLoc+"lines.fp");
		sm.initUniformBlockForShader(LINES_SHADER, MATRICES_UNIFORM_BLOCK, MATRICES_UB_BINDING);
		
		setTransScalMatrices();
	}
	
	private void setPipeline(GL gl) {
		this.gl = gl.getGL3();
		this.bm.setPipeline(gl);
		this.sm.setPipeline(gl);
	}
	
	/**
	 * time moves one unit per frame and bounces between 0 and 100. Starting at 100 with step -1,
	 * it falls to 0, step flips to +1, and it climbs back to 100.
	 */
	int time = 100;
	int step = -1;
	public void draw(GLAutoDrawable drawable) {
		// The pipeline is re-read on every frame from the drawable passed in, and shared with both
		// managers.
		setPipeline(drawable.getGL());
		
		gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);

		sm.useProgram(LINES_SHADER);
		
		setAllObjectSetsNeedUpdate(true);
		
		// The view matrix is re-uploaded every frame because drawBoxes replaces it with the
		// identity near the end of the previous frame.
		sm.updateUniform(MATRICES_UNIFORM_BLOCK, MODEL_VIEW_TRANSFORM_UNIFORM, mat);
		
		time += step;
		if(time == 0 || time == 100)
			step *= -1;
		
		//decrement -- timer properties of uniform, multiple objectSets can refer to the same uniform
		//sets timerLocked if timer reached 0 to prevent further events, uplocking of timeLocks is manual
		
		Iterator<ObjectSetDescriptor> iter = objectSetMap.values().iterator();
		// This stays true unless at least one unlocked timer is still above zero after its
		// decrement, so a frame with no timers, or only locked ones, also stops the animator.
		boolean stopAnimator = true;
		while(iter.hasNext()){
			ObjectSetDescriptor desc = iter.next();
			Iterator<Integer> timerIter = desc.timerIterator();
			while(timerIter.hasNext()){
				Integer attr = timerIter.next();
				if(desc.timerLocked(attr))
					continue;
				desc.decrementTimer(attr);
				// Once a timer hits 0, it marks that attribute's old-data buffer as deprecated and
				// locks the timer so later frames skip it until it is unlocked by hand.
				if(desc.getTimer(attr) == 0){
					// time is 0, freeze time for this set
					bm.setOldDataBufferDeprecated(desc.getName(), attr, true);
					desc.setTimerLock(attr, true);
				} else {
					stopAnimator = false;
				}
			}
		}
		
		if(stopAnimator){
			// all running timers reached 0, disable the animator
			tg.setAnimator(false);
		}
		
		bm.uploadDataFromUpdatedClientBuffers();
	
		
		// Passes run in this order, and each later pass draws over the earlier ones.
		drawValueFlow();
		
		drawLines();
		
		drawGrid();
		
		drawAvgMedLines();
		
		drawCommonTrendLine();
		
		drawLider();
		
		drawBoxes();
		
		gl.glUseProgram(0);
		
	}

	private void drawValueFlow() {
		/** VALUE FLOW */
		if(tg.drawValueFlow() && objectSetMap.containsKey(VALUE_FLOW_BF)) {
			loadTimersIntoShader(VALUE_FLOW_BF);
			bm.enableBufferSet(VALUE_FLOW_BF, true);
			for(int k = 0; k < valueFlowPointsNum; k+=5) {
				gl.glDrawArrays(GL3.GL_TRIANGLES, k, 3);
				gl.glDrawArrays(GL3.GL_TRIANGLES, k+2, 3);
			}
		}
	}

	private void drawLines() {
		/** LINES */
		
		if(linesOrder == null)
		{
			// Initialize orders of each TimeLine for first run
			linesOrder = new ArrayList<Integer>();
			// By default lines are drawn in list order. The list is built only once, so lines
			// added later must be appended through addOrderIdx.
			for(int i = 0; i < lines.size(); i++)
			{
				linesOrder.add(i);
			}
		}
		if(linesHigh == null)
			linesHigh = new ArrayList<Integer>(0);
			
		// This lookup is not guarded by containsKey, so the LINES set must be registered and lines
		// must be set before the first draw.
		loadTimersIntoShader(LINES_BF);
		bm.enableBufferSet(LINES_BF, true);
		
		// lines in their drawing order first, then the highlighted ones on top
		TimeLine line;
				
		for(int i = 0; i < linesOrder.size(); i++)
		{
			line = lines.get(linesOrder.get(i));
			if(tg.drawOnlySelected()){
				if(line.selected)
					gl.glDrawArrays(GL3.GL_LINE_STRIP,  line.getRealndex(),  line.getNPoints());
			} else {
				gl.glDrawArrays(GL3.GL_LINE_STRIP,  line.getRealndex(),  line.getNPoints());
			}
		}
		
		// Highlighted indices are drawn after the ordered ones, so they end up on top. An index in
		// both lists is drawn twice.
		for(int i = 0; i < linesHigh.size(); i++)
		{
			line = lines.get(linesHigh.get(i));
			if(tg.drawOnlySelected()){
				if(line.selected)
					gl.glDrawArrays(GL3.GL_LINE_STRIP,  line.getRealndex(),  line.getNPoints());
			} else {
				gl.glDrawArrays(GL3.GL_LINE_STRIP,  line.getRealndex(),  line.getNPoints());
			}
		}
		// reverting of timers to default (0) for further conditional draw
		loadTimersIntoShaderDefault();
		
	}
	
	private void drawGrid() {
		/** GRID */
		if(tg.drawGrid() && objectSetMap.containsKey(GRID_BF)){
			bm.uploadDataFromUpdatedClientBuffers();
			bm.enableBufferSet(GRID_BF, true);
			// Every two consecutive vertices form one separate segment.
			for(int i = 0; i < gridPointsNum; i+=2) {
				gl.glDrawArrays(GL3.GL_LINES, i, 2);
			}
		}
	}

	private void drawAvgMedLines() {
		/* avg and median lines */
		if(objectSetMap.containsKey(AVG_MED_LINE_BF)) {
			bm.enableBufferSet(AVG_MED_LINE_BF, true);
			if(tg.showLineAvg() && this.avgLines != null) {
				for(int i = 0;i < this.avgLines.size(); i++){
					TimeLine line = this.avgLines.get(i);
					gl.glDrawArrays(GL3.GL_LINE_STRIP, line.getRealndex(), line.getNPoints());
				}
			}
			if(tg.showLineMedian() && this.medianLines != null) {
				for(int i = 0;i < this.medianLines.size(); i++){
					TimeLine line = this.medianLines.get(i);
					gl.glDrawArrays(GL3.GL_LINE_STRIP, line.getRealndex(), line.getNPoints());
				}
			}
		}
	}
	
	private void drawCommonTrendLine() {
		/* common trend line */
		if(tg.showTrend() && objectSetMap.containsKey(COMMON_TREND_LINE_BF) && this.lineTrend != null) {
			bm.enableBufferSet(COMMON_TREND_LINE_BF, true);
			gl.glDrawArrays(GL3.GL_LINE_STRIP, lineTrend.getRealndex(), lineTrend.getNPoints());
		}
	}
	
	private void drawLider() {
		/** LIDER */
		bm.uploadDataFromUpdatedClientBuffers();
		if(objectSetMap.containsKey(LIDER_BF)){
			bm.enableBufferSet(LIDER_BF, true);
			for(int i = 0; i < liderPointsNum; i+=2) {
				gl.glDrawArrays(GL3.GL_LINE_STRIP, i, 2);
			}
		}
	}
	
	private void drawBoxes() {
		/** BOXES */
		if(objectSetMap.containsKey(BOXES_BF) && this.boxes != null){
			// Boxes are drawn with the identity transform, so pan and zoom do not move them.
			sm.updateUniform(MATRICES_UNIFORM_BLOCK, MODEL_VIEW_TRANSFORM_UNIFORM, iden);
			
			bm.uploadDataFromUpdatedClientBuffers();
			bm.enableBufferSet(BOXES_BF, true);
			for(int i = 0; i < boxes.size(); i++) {
				// Each box uses five vertices: a closed outline with the first corner repeated. It
				// is drawn as four two-vertex strips, so box 1 covers vertices 5 to 9 with
				// segments 5-6, 6-7, 7-8 and 8-9.
				gl.glDrawArrays(GL3.GL_LINE_STRIP, i*5, 2);
				gl.glDrawArrays(GL3.GL_LINE_STRIP, i*5+1, 2);
				gl.glDrawArrays(GL3.GL_LINE_STRIP, i*5+2, 2);
				gl.glDrawArrays(GL3.GL_LINE_STRIP, i*5+3, 2);
			}
		}
	}

	private void loadTimersIntoShader(String objectSet) {
		ObjectSetDescriptor desc = objectSetMap.get(objectSet);
		Iterator<Integer> timerIter = desc.timerIterator();
		String uniformName = null;
		while(timerIter.hasNext()){
			Integer attr = timerIter.next();
			// A timer is normalised by MAX_TIME before upload, so 500 becomes 0.5. Position timers
			// feed t and color timers feed clrt.
			if(attr.equals(POSITION_DATA))
				uniformName = TIME_UNIFORM;
			else if(attr.equals(COLOR_DATA))
				uniformName = CLR_TIME_UNIFORM;
			sm.updateUniform(MATRICES_UNIFORM_BLOCK, uniformName, desc.getTimer(attr)/(float)MAX_TIME);
		}
		bm.uploadDataFromUpdatedClientBuffers();
		
	}
	private void loadTimersIntoShaderDefault(){
		sm.updateUniform(MATRICES_UNIFORM_BLOCK, TIME_UNIFORM, 0f);
		sm.updateUniform(MATRICES_UNIFORM_BLOCK, CLR_TIME_UNIFORM, 0f);
		bm.uploadDataFromUpdatedClientBuffers();
	}
	
	public void setData(int bufferType, String objectSet, float[] data, int idx) {
		int attrSize = 1;
		
		// Attribute sizes are 3 floats for positions, 4 for colors and 1 for any other type. Data
		// is written starting at idx*attrSize, so position index 2 starts at float 6.
		if(bufferType == POSITION_DATA) {
			attrSize = POSITION_ATTR_SIZE;
		} else if(bufferType == COLOR_DATA) {
			attrSize = COLOR_ATTR_SIZE;
		}
		
		// cloneOldDataBuffer is called before any new item is written into the client buffer.
		bm.cloneOldDataBuffer(objectSet, bufferType, attrSize);
		for(int i = 0; i < data.length; i++) {
			bm.uploadItemToClientSideBuffer(objectSet, bufferType,  idx*attrSize+i, data[i]);
		}
		bm.setClientBufferUpdated(objectSet, bufferType);
		
		if(uniformColor != null){
			// The recursive call uses COLOR_DATA, so it cannot recurse again. Channels are divided
			// by 255, so a component of 255 becomes 1.0.
			if(bufferType != COLOR_DATA) {
				setData(COLOR_DATA, objectSet,  new float[] {uniformColor.getRed()/255f,
						uniformColor.getGreen()/255f, uniformColor.getBlue()/255f, uniformColor.getAlpha()/255f}, idx);
			}
		}
	}
	
	/**
	 * sets the timer of the given attribute in the object set objectSetName
	 */
	public void setTimerForObjectSet(String objectSetName, Integer attr, int time) {
		objectSetMap.get(objectSetName).setTimer(attr, time);
	}
	
	public void setTimerLockedForObjectSet(String objectSetName, Integer attr, boolean locked) {
		objectSetMap.get(objectSetName).setTimerLock(attr, locked);
	}
	
	public void clearBuffers(String objectSetName) {
		bm.clearBufferSet(objectSetName);
	}

	public void setUniformColor(Color clr) {
		uniformColor = clr;
	}
	
	public static float getGLX(float x, int frameWidth) {
		// frameWidth/2 is integer division, so an 801-pixel frame uses 400. With width 800 and x
		// 200, the result is (200 - 400) / 400 = -0.5. The y version also negates, because screen
		// y grows downward.
		return (x - frameWidth/2)/(frameWidth/2); 
	}
	public float getGLX(float x) {
		return getGLX(x, tg.drawable.getWidth());
	}
	public static float getGLY(float y, int frameHeight) {
		return -(y - frameHeight/2)/(frameHeight/2);
	}
	public float getGLY(float y) {
		return getGLY(y, tg.drawable.getHeight());
	}

	public float[] backTransformPoints(float[] crds) {
		float fx = crds[0];
		float fy = crds[1];
		
		// The inverse is taken on a clone, so the view matrix itself stays unchanged.
		Matrix4f iMat = (Matrix4f)mat.clone();
		iMat.invert();
		
		Matrix4f mouse = new Matrix4f();
		// The point is stored as column 0 of a matrix with z and w set to 1. After multiplying by
		// the inverse, column 0 holds the point in model space.
		mouse.setRow(0, fx, 0, 0, 0);
		mouse.setRow(1, fy, 0, 0, 0);
		mouse.setRow(2, 1, 0, 0, 0);
		mouse.setRow(3, 1, 0, 0, 0);
		
		iMat.mul(mouse);
		
		// The input array is overwritten in place and returned. mat must already exist, which
		// setup ensures.
		crds[0] = iMat.getElement(0, 0);
		crds[1] = iMat.getElement(1, 0);
		return crds;
	}
	
	public void setOrderLast(int idx){
		if(linesOrder == null)
		{
			/* CASE: 
			 * no order yet: build the default order without this TimeLine */
			linesOrder = new ArrayList<Integer>();
			for(int i = 0; i < lines.size(); i++)
				linesOrder.add(i);
			linesOrder.remove(new Integer(idx));
			// TODO : Check if line is exists!
		}
		else
		{
			// remove with an Integer object removes by value, not by position. Moving idx to the
			// end makes it the last of the ordered lines to be drawn.
			linesOrder.remove(new Integer(idx));
			linesOrder.add(idx);
		}
	}
	
	
	public void addLineHigh(int idx)
	{
		if(linesHigh == null)
			linesHigh = new ArrayList<Integer>(0);
		// No duplicate check is made, so adding the same index twice draws that line twice.
		linesHigh.add(idx);
	}

	public void removeLineHigh(int idx) {
		if(linesHigh != null)
			linesHigh.remove(new Integer(idx));
		
	}

	public void addOrderIdx(int idx) {
		if(linesOrder == null)
			linesOrder = new ArrayList<Integer>();
		linesOrder.add(idx);
		
	}

	public void setValueFlowPointsNumber(int num) {
		this.valueFlowPointsNum = num;
	}
	
	public void setGridPointsNum(int num){
		this.gridPointsNum = num;
	}
	
	public void setLiderPointsNum(int num){
		this.liderPointsNum = num;
	}

	public void setLineTrend(TimeLine lineTrend) {
		this.lineTrend = lineTrend;
	}

	public void setBoxes(ArrayList<RealRectangle> frame) {
		this.boxes = frame;
	}

	public void setAvgMedianLines(ArrayList<TimeLine> avgLines, ArrayList<TimeLine> medianLines) {
		this.avgLines = avgLines;
		this.medianLines = medianLines;
	}
	
	/** registers a new object set with its buffer set and descriptor, if not known yet */
	private void setNewObjectSet(String objectSetName) {
		// Registration is lazy. The first query for a name creates its buffer set and a descriptor
		// that does not yet need an update.
		if(!objectSetMap.containsKey(objectSetName)) {
			bm.addBufferObjectSet(objectSetName);
			objectSetMap.put(objectSetName, new ObjectSetDescriptor(objectSetName));
			objectSetMap.get(objectSetName).setNeedsUpdate(false);
		}
	}
	
	public boolean objectSetNeedsUpdate(String objectSetName) {
		setNewObjectSet(objectSetName);
		return objectSetMap.get(objectSetName).needsUpdate();
	}
	
	public void setObjectSetNeedsUpdate(String objectSetName, boolean valid) {
		setNewObjectSet(objectSetName);
		objectSetMap.get(objectSetName).setNeedsUpdate(valid);	
	}

	public void setAllObjectSetsNeedUpdate(boolean valid) {
		for(ObjectSetDescriptor desc : objectSetMap.values()) {
			desc.setNeedsUpdate(valid);
		}
	}
	
	public void setBuffersLocked(boolean locked) {
		bm.setBuffersLocked(locked);
	}

	public void setAllTimerLocked(boolean locked) {
		for(ObjectSetDescriptor desc : objectSetMap.values()) {
			desc.setAllTimersLocked(locked);
		}
	}

	private void setTransScalMatrices() {
		Matrix4f trans = new Matrix4f();
		trans.setRow(0, 1, 0, 0, xTrans);
		trans.setRow(1, 0, 1, 0, yTrans);
		trans.setRow(2, 0, 0, 1, 0);
		trans.setRow(3, 0, 0, 0, 1);
		
		Matrix4f scal = new Matrix4f();
		scal.setRow(0, xScale, 0, 0, 0);
		scal.setRow(1, 0, yScale, 0, 0);
		scal.setRow(2, 0, 0, 1, 0);
		scal.setRow(3, 0, 0, 0, 1);
		
		if(mat == null)
			mat = new Matrix4f();
		// mat = trans * scal, so a point is scaled first and then shifted: x' = xScale * x +
		// xTrans.
		mat.mul(trans, scal);
		sm.updateUniform(MATRICES_UNIFORM_BLOCK, MODEL_VIEW_TRANSFORM_UNIFORM, mat);
	}
	
	public void setEntire(int n){
		this.entireLen = n;
	}
	
	/**
	 * Updates the view transform from the current time frame of the time graph
	 */
	public void updateViewTransform(){
		int start = tg.getIdxTFstart(), end = tg.getIdxTFend();
		int len = end-start;
		
		// Example: entireLen 100, start 20, end 70 gives len 50, xScale 2 and xStep 0.04. xTrans
		// is then 0.04 * 25 - 0.04 * 20 = 0.2.
		xScale = entireLen/(float)len;
		float xStep = 2f/(float)len;
		xTrans = xStep*((float)(entireLen - len) / 2) - xStep * start;
		setTransScalMatrices();
	}
	
	public static void setGLCompatibleThread(long id) {
		GLCompatibleThread = id;
	}
	public static boolean isGLCompatible(long threadID) {
		// setGLCompatibleThread must be called first, because the stored id is unboxed here.
		return GLCompatibleThread.equals(threadID);
	}
}
