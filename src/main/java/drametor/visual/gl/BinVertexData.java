/*
 * Holds the GPU buffers for the bin geometry: two floats of polar coordinates and one unsigned
 * byte class index per vertex, plus an int index buffer, all tied together by a VAO that
 * BinRenderer binds to draw. init must run first to create the handles and wire the attributes;
 * store then uploads data and may be called again to replace it. VAO and indexCount are
 * package-private so the renderer can read them directly.
 */
package drametor.visual.gl;

import com.jogamp.common.nio.Buffers;
import com.jogamp.opengl.GL3;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.vecmath.Point2f;

public class BinVertexData {
  /**
   * Integer.MAX_VALUE is the primitive-restart index: indices passed to store use it to end one
   * triangle strip and start the next.
   */
  public static final int RESTART_PRIMITIVE = Integer.MAX_VALUE;

  /**
   * Attribute locations that must match the inputs of the vertex shader used by BinRenderer.
   */
  static final int VERTEX_POLAR_COORD = 0;
  static final int VERTEX_COL_INDEX = 1;

  private GL3 gl;

  private int positionVBO = -1;
  private int colorIndexVBO = -1;
  int IBO = -1;
  int VAO = -1;
  int vertexCount;
  int indexCount;

  public void init(GL3 gl) {
    this.gl = gl;

    int[] handle = new int[1];
    gl.glGenBuffers(1, handle, 0);
    positionVBO = handle[0];
    gl.glGenBuffers(1, handle, 0);
    colorIndexVBO = handle[0];
    gl.glGenBuffers(1, handle, 0);
    IBO = handle[0];
    gl.glGenVertexArrays(1, handle, 0);
    VAO = handle[0];

    gl.glBindVertexArray(VAO);
    gl.glEnableVertexAttribArray(VERTEX_POLAR_COORD);
    gl.glBindBuffer(GL3.GL_ARRAY_BUFFER, positionVBO);
    gl.glVertexAttribPointer(VERTEX_POLAR_COORD, 2, GL3.GL_FLOAT, false, 0, 0L);
    gl.glEnableVertexAttribArray(VERTEX_COL_INDEX);
    gl.glBindBuffer(GL3.GL_ARRAY_BUFFER, colorIndexVBO);
    gl.glVertexAttribIPointer(VERTEX_COL_INDEX, 1, GL3.GL_UNSIGNED_BYTE, 0, 0L);
    // The element-buffer binding is recorded in the VAO, so binding the VAO later also binds the
    // index buffer.
    gl.glBindBuffer(GL3.GL_ELEMENT_ARRAY_BUFFER, IBO);
    gl.glBindVertexArray(0);
  }

  /**
   * The arrays must hold at least vertexCount and indexCount entries. Each class index is cast to
   * a byte and read back as unsigned, so 300 becomes 44.
   */
  public void store(Point2f[] polarCoords, int[] dataClasses, int vertexCount, int[] indices, int indexCount) {
    this.vertexCount = vertexCount;
    this.indexCount = indexCount;

    // Construct data buffers
    FloatBuffer polarCoordBuffer = Buffers.newDirectFloatBuffer(2 * vertexCount);
    ByteBuffer colorIndexBuffer  = Buffers.newDirectByteBuffer(vertexCount);
    IntBuffer indexBuffer        = Buffers.newDirectIntBuffer(indexCount);
    for (int v = 0; v < vertexCount; v++) {
      polarCoordBuffer.put(polarCoords[v].x).put(polarCoords[v].y);
      colorIndexBuffer.put((byte)dataClasses[v]);
    }
    // Rewinding to position 0 is needed because glBufferData reads from the buffer's current
    // position.
    polarCoordBuffer.rewind();
    colorIndexBuffer.rewind();
    for (int i = 0; i < indexCount; i++)
      indexBuffer.put(indices[i]);
    indexBuffer.rewind();

    // Send data to server
    gl.glBindBuffer(GL3.GL_ARRAY_BUFFER, positionVBO);
    // Sizes come from the capacities: 4 vertices give 8 floats, or 32 bytes of positions, and 4
    // bytes of class indices.
    gl.glBufferData(GL3.GL_ARRAY_BUFFER, polarCoordBuffer.capacity() * Float.BYTES, polarCoordBuffer, GL3.GL_STATIC_DRAW);
    gl.glBindBuffer(GL3.GL_ARRAY_BUFFER, colorIndexVBO);
    gl.glBufferData(GL3.GL_ARRAY_BUFFER, colorIndexBuffer.capacity() * Byte.BYTES, colorIndexBuffer, GL3.GL_STATIC_DRAW);
    gl.glBindBuffer(GL3.GL_ELEMENT_ARRAY_BUFFER, IBO);
    gl.glBufferData(GL3.GL_ELEMENT_ARRAY_BUFFER, indexBuffer.capacity() * Integer.BYTES, indexBuffer, GL3.GL_STATIC_DRAW);
  }

  public void clear() {
    // The VAO check makes clear a no-op before init has created any handles.
    if (VAO != -1) {
      gl.glDeleteBuffers(2, new int[]{positionVBO, colorIndexVBO}, 0);
      gl.glDeleteVertexArrays(1, new int[]{VAO}, 0);
    }
  }

  public void delete() {
    clear();
    gl = null;
  }
}
