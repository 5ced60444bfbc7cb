/*
 * Uploads trajectory points to OpenGL as one vertex array object per trajectory, each backed by
 * five buffers: 2D position, a filter value, a color class byte, a packed id, and cumulative
 * distance along the segment. init must run first to supply the GL3 context. store rebuilds
 * everything, calling clear to delete the previous buffers and arrays. Segment counts, starts and
 * lengths are kept per trajectory index beside VAO, and delete releases everything and drops the
 * context.
 */
package drametor.visual.gl;

import static com.jogamp.common.nio.Buffers.newDirectByteBuffer;
import static com.jogamp.common.nio.Buffers.newDirectFloatBuffer;
import static com.jogamp.common.nio.Buffers.newDirectIntBuffer;
import static com.jogamp.opengl.GL.GL_ARRAY_BUFFER;
import static com.jogamp.opengl.GL.GL_FLOAT;
import static com.jogamp.opengl.GL.GL_STATIC_DRAW;
import static com.jogamp.opengl.GL.GL_UNSIGNED_BYTE;
import static com.jogamp.opengl.GL2ES2.GL_INT;

import com.jogamp.opengl.GL3;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.vecmath.Point2f;

import drametor.model.Trajectory;
import drametor.model.TrajectoryPoint;
import drametor.visual.Encoding;

public class TrajectoryVertexData {
    /**
     * Generic attribute locations used with glEnableVertexAttribArray and the attribute pointer
     * calls; store sets up locations 0 to 3 and 7.
     */
    static final int VERTEX_POS = 0;
    static final int VERTEX_FILTER_CRITERION = 1;
    static final int VERTEX_COL_INDEX = 2;
    static final int VERTEX_ID = 3;
    static final int VERTEX_HIGHLIGHTED = 4;
    static final int VERTEX_SELECTED = 5;
    static final int VERTEX_Z_INDEX = 6;
    static final int VERTEX_LENGTH = 7;
    
    private GL3 gl;
    private int[] positionVBO;
    private int[] filterCriterionVBO;
    private int[] colorIndexVBO;
    private int[] idVBO;
    private int[] lengthVBO;
    /**
     * Holds one name per trajectory index. clear treats a non-null VAO as the sign that GL objects
     * exist.
     */
    int[] VAO;
    
    /**
     * Filled from each Trajectory at its own index; entries for trajectories with no points stay 0
     * or null.
     */
    int[] segmentCount;
    int[][] segmentStarts;
    int[][] segmentLengths;
    
    public void init(GL3 gl) {
        this.gl = gl;
    }
    
    public void store(Trajectory[] trajectories, Encoding enc) {
        // Deletes the names from any earlier store so repeated calls do not keep old GL objects
        // alive.
        clear();
        
        segmentCount = new int[trajectories.length];
        segmentStarts = new int[trajectories.length][];
        segmentLengths = new int[trajectories.length][];
        
        positionVBO = new int[trajectories.length];
        filterCriterionVBO = new int[trajectories.length];
        colorIndexVBO = new int[trajectories.length];
        idVBO = new int[trajectories.length];
        lengthVBO = new int[trajectories.length];
        VAO = new int[trajectories.length];
        
        // Names are generated for every trajectory, empty ones included, so the arrays line up
        // with the input indices; VAOs of empty trajectories are never configured.
        gl.glGenBuffers(positionVBO.length, positionVBO, 0);
        gl.glGenBuffers(filterCriterionVBO.length, filterCriterionVBO, 0);
        gl.glGenBuffers(colorIndexVBO.length, colorIndexVBO, 0);
        gl.glGenBuffers(idVBO.length, idVBO, 0);
        gl.glGenBuffers(lengthVBO.length, lengthVBO, 0);
        gl.glGenVertexArrays(VAO.length, VAO, 0);

        for (int trajectoryIndex = 0; trajectoryIndex < trajectories.length; ++trajectoryIndex) {
            Trajectory t = trajectories[trajectoryIndex];
            if (t.getPointCount() == 0)
                continue;
            
            segmentCount[trajectoryIndex] = t.getSegmentCount();
            segmentStarts[trajectoryIndex] = t.getSegmentStartPoints();
            segmentLengths[trajectoryIndex] = t.getSegmentLengths();
            
            // Uploads below use capacity, not the put position, so each buffer is sent at its full
            // point-count size.
            FloatBuffer position = newDirectFloatBuffer(t.getPointCount() * 2);
            FloatBuffer filterCriterion = newDirectFloatBuffer(t.getPointCount());
            ByteBuffer colorIndex = newDirectByteBuffer(t.getPointCount());
            IntBuffer id = newDirectIntBuffer(t.getPointCount());
            FloatBuffer length = newDirectFloatBuffer(t.getPointCount());
            
            for (int segmentIndex = 0; segmentIndex < t.getSegmentCount(); ++segmentIndex) {
                int startPoint = t.getSegmentStartPoint(segmentIndex);
                int endPoint = t.getSegmentEndPoint(segmentIndex);
                
                // q starts at the segment's first point, so that point adds distance 0, and l
                // resets per segment; points (0,0), (3,4), (3,10) give lengths 0, 5, 11.
                Point2f q = t.getPoint(startPoint).getPosition();
                float l = 0;
                
                for (int pointIndex = startPoint; pointIndex <= endPoint; ++pointIndex) {
                    TrajectoryPoint tp = t.getPoint(pointIndex);
                    Point2f p = tp.getPosition();
                    l += p.distance(q);
                    
                    position.put(p.x).put(p.y);
                    // Throws ClassCastException if the FILTER attribute is not a Float, and
                    // NullPointerException if it is absent.
                    filterCriterion.put(((Float) tp.getAttribute("FILTER")).floatValue());
                    // The cast keeps the low 8 bits, which the GL_UNSIGNED_BYTE attribute reads
                    // back as 0 to 255.
                    colorIndex.put((byte) enc.classFor(tp));
                    // point index in the upper 16 bits, trajectory index in the lower 16 bits
                    id.put(((pointIndex & 0xFFFF) << 16) + (trajectoryIndex & 0xFFFF));
                    length.put(l);
                    
                    q = p;
                }
            }
            
            // The puts left each position at the end; rewinding lets glBufferData read from the
            // start.
            position.rewind();
            filterCriterion.rewind();
            colorIndex.rewind();
            id.rewind();
            length.rewind();
            
            // The attribute setup below is recorded in this VAO. Each attribute pointer captures
            // the buffer bound to GL_ARRAY_BUFFER at that moment, so the bind must come first.
            gl.glBindVertexArray(VAO[trajectoryIndex]);

            gl.glEnableVertexAttribArray(VERTEX_POS);
            gl.glBindBuffer(GL_ARRAY_BUFFER, positionVBO[trajectoryIndex]);
            gl.glVertexAttribPointer(VERTEX_POS, 2, GL_FLOAT, false, 0, 0L);
            // Sizes are in bytes: 4 per float, with two floats per point for position.
            gl.glBufferData(GL_ARRAY_BUFFER, position.capacity() * 4, 
                    position, GL_STATIC_DRAW);

            gl.glEnableVertexAttribArray(VERTEX_FILTER_CRITERION);
            gl.glBindBuffer(GL_ARRAY_BUFFER, filterCriterionVBO[trajectoryIndex]);
            gl.glVertexAttribPointer(VERTEX_FILTER_CRITERION, 1, GL_FLOAT, false, 0, 0L);
            gl.glBufferData(GL_ARRAY_BUFFER, filterCriterion.capacity() * 4, filterCriterion, GL_STATIC_DRAW);

            gl.glEnableVertexAttribArray(VERTEX_COL_INDEX);
            gl.glBindBuffer(GL_ARRAY_BUFFER, colorIndexVBO[trajectoryIndex]);
            // The integer variant passes values as unnormalized integers, for integer shader
            // inputs.
            gl.glVertexAttribIPointer(VERTEX_COL_INDEX, 1, GL_UNSIGNED_BYTE, 0, 0L);
            gl.glBufferData(GL_ARRAY_BUFFER, colorIndex.capacity() * 1, colorIndex, GL_STATIC_DRAW);
            
            gl.glEnableVertexAttribArray(VERTEX_ID);
            gl.glBindBuffer(GL_ARRAY_BUFFER, idVBO[trajectoryIndex]);
            gl.glVertexAttribIPointer(VERTEX_ID, 1, GL_INT, 0, 0L);
            gl.glBufferData(GL_ARRAY_BUFFER, id.capacity() * 4, id, GL_STATIC_DRAW);
            
            gl.glEnableVertexAttribArray(VERTEX_LENGTH);
            gl.glBindBuffer(GL_ARRAY_BUFFER, lengthVBO[trajectoryIndex]);
            gl.glVertexAttribPointer(VERTEX_LENGTH, 1, GL_FLOAT, false, 0, 0L);
            gl.glBufferData(GL_ARRAY_BUFFER, length.capacity() * 4, length, GL_STATIC_DRAW);
            
            // Unbinding keeps later GL calls from changing this trajectory's VAO.
            gl.glBindVertexArray(0);
        }
    }
    
    public void clear() {
        // A null VAO means nothing is stored, so clear can run before any store or twice in a row.
        if (VAO != null) {
            gl.glDeleteBuffers(positionVBO.length, positionVBO, 0);
            gl.glDeleteBuffers(filterCriterionVBO.length, filterCriterionVBO, 0);
            gl.glDeleteBuffers(colorIndexVBO.length, colorIndexVBO, 0);
            gl.glDeleteBuffers(idVBO.length, idVBO, 0);
            gl.glDeleteBuffers(lengthVBO.length, lengthVBO, 0);
            gl.glDeleteVertexArrays(VAO.length, VAO, 0);
            positionVBO = null;
            filterCriterionVBO = null;
            colorIndexVBO = null;
            idVBO = null;
            lengthVBO = null;
            VAO = null;
            
            segmentCount = null;
            segmentStarts = null;
            segmentLengths = null;
        }
    }
    
    /**
     * clear still needs gl when buffers exist, so it runs before gl is dropped; init must be
     * called again before another store.
     */
    public void delete () {
        clear();
        gl = null;
    }
}
