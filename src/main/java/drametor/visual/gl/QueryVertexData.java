/*
 * Holds the GPU buffers for every trajectory: two floats of position, one time-link float and one
 * unsigned byte index per vertex. Each trajectory has a VAO that wires those three buffers to
 * attributes 0 to 2. Call init with the context, then reset(n) to allocate n trajectories, then
 * store for each one. The renderers then read VAO and vertexCount. clear frees all buffers and
 * VAOs, and delete also drops the context.
 */
package drametor.visual.gl;

import com.jogamp.common.nio.Buffers;
import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL3;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import javax.vecmath.Point2f;

public class QueryVertexData {

    static final int VERTEX_POS = 0;
    static final int VERTEX_TIME_LINK_ANGLE = 1;
    static final int VERTEX_COL_INDEX = 2;
    
    /**
     * Never enabled as arrays in the VAOs. The renderers set them per draw with glVertexAttrib1f.
     */
    static final int VERTEX_HIGHLIGHTED = 3;
    static final int VERTEX_SELECTED = 4;

    private GL3 gl;

    private int[] positionVBO;
    private int[] timeLinkVBO;
    private int[] colorIndexVBO;

    /**
     * Package-private so that the renderers can index them by trajectory.
     */
    int[] VAO;
    int[] vertexCount;

    public void init(GL3 gl) {
        this.gl = gl;
    }

    /**
     * Calls clear first, so handles from an earlier reset are freed. The new vertexCount starts at
     * zeros, so a trajectory without store draws no points.
     */
    public void reset(int length) {
        clear();

        positionVBO = new int[length];
        timeLinkVBO = new int[length];
        colorIndexVBO = new int[length];

        VAO = new int[length];
        vertexCount = new int[length];

        gl.glGenBuffers(positionVBO.length, positionVBO, 0);
        gl.glGenBuffers(timeLinkVBO.length, timeLinkVBO, 0);
        gl.glGenBuffers(colorIndexVBO.length, colorIndexVBO, 0);
        gl.glGenVertexArrays(VAO.length, VAO, 0);

        for (int trajectoryIndex = 0; trajectoryIndex < length; trajectoryIndex++) {
            gl.glBindVertexArray(VAO[trajectoryIndex]);

            // buffer position data
            gl.glEnableVertexAttribArray(VERTEX_POS);
            // glVertexAttribPointer captures the buffer bound to GL_ARRAY_BUFFER at call time, so
            // each bind must come before its pointer call.
            gl.glBindBuffer(GL.GL_ARRAY_BUFFER, positionVBO[trajectoryIndex]);
            gl.glVertexAttribPointer(VERTEX_POS, 2, GL.GL_FLOAT, false, 0, 0);

            // buffer time after first link angle data
            gl.glEnableVertexAttribArray(VERTEX_TIME_LINK_ANGLE);
            gl.glBindBuffer(GL.GL_ARRAY_BUFFER, timeLinkVBO[trajectoryIndex]);
            gl.glVertexAttribPointer(VERTEX_TIME_LINK_ANGLE, 1, GL.GL_FLOAT, false, 0, 0);

            // buffer color or group index data
            gl.glEnableVertexAttribArray(VERTEX_COL_INDEX);
            gl.glBindBuffer(GL.GL_ARRAY_BUFFER, colorIndexVBO[trajectoryIndex]);
            // The integer pointer keeps the values as integers in the shader. Because the type is
            // unsigned, bytes are read in the range 0 to 255.
            gl.glVertexAttribIPointer(VERTEX_COL_INDEX, 1, GL.GL_UNSIGNED_BYTE, 0, 0);

            gl.glBindVertexArray(0);
        }
    }

    /**
     * positions, timeLinks and dataClasses must each hold at least count entries. Example: count 3
     * uploads 6 floats (24 bytes) of position, 12 bytes of time link and 3 bytes of index. Each
     * dataClasses value keeps only its low 8 bits, so 256 becomes 0 and 200 stays 200.
     */
    public void store(int trajectoryIndex, Point2f[] positions, float[] timeLinks, int[] dataClasses, int count) {
        vertexCount[trajectoryIndex] = count;

        FloatBuffer position = Buffers.newDirectFloatBuffer(2 * count);
        FloatBuffer timeLink = Buffers.newDirectFloatBuffer(count);
        ByteBuffer colorIndex = Buffers.newDirectByteBuffer(count);

        for (int p = 0; p < count; p++) {
            position.put(positions[p].x).put(positions[p].y);
            timeLink.put(timeLinks[p]);
            colorIndex.put((byte)dataClasses[p]);
        }

        // Rewinding makes each upload start at the first element.
        position.rewind();
        timeLink.rewind();
        colorIndex.rewind();

        // Buffers can be filled without binding the VAO, because the VAO refers to them by name
        // and sees the new contents.
        gl.glBindBuffer(GL.GL_ARRAY_BUFFER, positionVBO[trajectoryIndex]);
        gl.glBufferData(GL.GL_ARRAY_BUFFER, position.capacity() * Float.BYTES, position, GL.GL_STATIC_DRAW);

        gl.glBindBuffer(GL.GL_ARRAY_BUFFER, timeLinkVBO[trajectoryIndex]);
        gl.glBufferData(GL.GL_ARRAY_BUFFER, timeLink.capacity() * Float.BYTES, timeLink, GL.GL_STATIC_DRAW);

        gl.glBindBuffer(GL.GL_ARRAY_BUFFER, colorIndexVBO[trajectoryIndex]);
        gl.glBufferData(GL.GL_ARRAY_BUFFER, colorIndex.capacity() * Byte.BYTES, colorIndex, GL.GL_STATIC_DRAW);
    }

    /**
     * Checks only VAO, since reset allocates all four arrays together. vertexCount is left as it
     * is.
     */
    public void clear() {
        if (VAO != null) {
            gl.glDeleteBuffers(positionVBO.length, positionVBO, 0);
            gl.glDeleteBuffers(timeLinkVBO.length, timeLinkVBO, 0);
            gl.glDeleteBuffers(colorIndexVBO.length, colorIndexVBO, 0);
            gl.glDeleteVertexArrays(VAO.length, VAO, 0);

            positionVBO = null;
            timeLinkVBO = null;
            colorIndexVBO = null;
            VAO = null;
        }
    }

    /**
     * gl becomes null, so init has to be called again before reset or store.
     */
    public void delete() {
        clear();
        gl = null;
    }

}
