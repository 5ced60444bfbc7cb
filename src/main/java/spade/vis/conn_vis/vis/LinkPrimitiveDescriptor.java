/*
 * Describes one link between two area indices as a strip of vertices whose storage lives in a
 * SharedLinkPrimitiveData at bufferElementOffset, together with its control points, colour ramp,
 * weights and an index used for picking and selection. The direction is always rederived from the
 * first and last control points whenever they are set. Before generateIndexEntries is called,
 * setDataStore and setBufferElementOffset must be called, which is what isValid checks. The
 * vertices are read in pairs (even, odd), which form the two sides of a strip.
 */
package spade.vis.conn_vis.vis;

import java.nio.BufferOverflowException;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point2f;
import javax.vecmath.Tuple2f;
import javax.vecmath.Vector2d;
import javax.vecmath.Vector3f;

public class LinkPrimitiveDescriptor {
  private final String trackId;
  private final int totalVertexCount;
  private final LinkLoD lod;
  private List<Vector3f> controlPoints;
  private Vector3f direction;

  private ColorRamp colorRamp;
  private Tuple2f weights;

  /**
   * This stays -1 until setIndex is called; selection bit sets and the pick colour both rely on
   * it.
   */
  private int index;
  private final int startAreaIndex, endAreaIndex;

  private SharedLinkPrimitiveData dataStore;
  /**
   * A value of -1 marks the link as not yet placed in a buffer, so isValid returns false.
   */
  private int bufferElementOffset;

  public LinkPrimitiveDescriptor(String id, int startAreaIdx, int endAreaIdx,
      int numVerts, List<Vector3f> ctrlPts, LinkLoD lod) {
    trackId = id;
    startAreaIndex = startAreaIdx;
    endAreaIndex = endAreaIdx;
    totalVertexCount = numVerts;
    this.lod = lod;
    if (ctrlPts != null) {
      // The list is copied, so later changes to the caller's list do not move this link's points.
      controlPoints = new ArrayList<>(ctrlPts);
    } else {
      controlPoints = new ArrayList<>();
    }
    if (!controlPoints.isEmpty()) {
      // The direction is the end point minus the start point, scaled to unit length; with no
      // control points it is the zero vector.
      direction = new Vector3f(controlPoints.get(controlPoints.size() - 1));
      direction.sub(controlPoints.get(0));
      direction.normalize();
    } else {
      direction = new Vector3f();
    }
    colorRamp = null;
    weights = new Point2f(1, 1);
    index = -1;
    dataStore = null;
    bufferElementOffset = -1;
  }

  public int getBufferElementOffset() {
    return bufferElementOffset;
  }

  public void setBufferElementOffset(int offset) {
    bufferElementOffset = offset;
  }

  public SharedLinkPrimitiveData getDataStore() {
    return dataStore;
  }

  public void setDataStore(SharedLinkPrimitiveData store) {
    dataStore = store;
  }

  public String getId() {
    return trackId;
  }

  public int getStartAreaIndex() {
    return startAreaIndex;
  }

  public int getEndAreaIndex() {
    return endAreaIndex;
  }

  /**
   * The weights are copied into the caller's tuple, or into a new Point2f when the argument is
   * null, so the internal tuple is never handed out.
   */
  public Tuple2f getWeights(Tuple2f store) {
    if (store == null) {
      store = new Point2f();
    }
    store.set(weights);
    return store;
  }

  public void setWeights(Tuple2f weights) {
    this.weights.set(weights);
  }

  public void setWeights(float weight) {
    weights.set(weight, weight);
  }

  public int getTotalVertexCount() {
    return totalVertexCount;
  }

  public int controlPointCount() {
    return controlPoints.size();
  }

  public LinkLoD getLoD() {
    return lod;
  }

  public List<Vector3f> getControlPoints() {
    return new ArrayList<>(controlPoints);
  }

  /**
   * This returns the stored vector itself, not a copy, unlike getControlPoints.
   */
  public Vector3f getStartPoint() {
    return controlPoints.isEmpty() ? null : controlPoints.get(0);
  }

  public Vector3f getEndPoint() {
    return controlPoints.isEmpty() ? null : controlPoints.get(controlPoints.size() - 1);
  }

  /**
   * The existing list and direction vector are reused, so copies taken earlier through
   * getDirection keep their old values.
   */
  public void setControlPoints(List<Vector3f> controlPoints) {
    this.controlPoints.clear();
    this.controlPoints.addAll(controlPoints);
    if (!controlPoints.isEmpty()) {
      direction.set(controlPoints.get(controlPoints.size() - 1));
      direction.sub(controlPoints.get(0));
      direction.normalize();
    } else {
      direction.set(0, 0, 0);
    }
  }

  /**
   * Returns the normalized start-to-end vector for the link.
   *
   * @return  a copy of the direction vector
   */
  public Vector3f getDirection() {
    return new Vector3f(direction);
  }

  public Vector2d getDirectionInXYPlane() {
    return new Vector2d(direction.x, direction.y);
  }

  public ColorRamp getColorRamp() {
    return colorRamp;
  }

  public void setColorRamp(ColorRamp colorRamp) {
    this.colorRamp = colorRamp;
  }

  public boolean hasColor() {
    return colorRamp != null;
  }

  public int getIndex() {
    return index;
  }

  public void setIndex(int idx) {
    index = idx;
  }

  /**
   * The colour is derived from the index, so it only identifies this link after setIndex has been
   * called.
   */
  public float[] getPickColor(float[] store) {
    return ConnectivityVis.assembleIDColor(index, 0, store);
  }

  public boolean hasGenericAttributes() {
    return true;
  }

  public int genericAttributeComponents() {
    return 4;
  }

  public boolean isValid() {
    return dataStore != null && bufferElementOffset >= 0;
  }

  /**
   * Indices are written relative to bufferElementOffset, and the method returns how many were
   * written; a buffer without enough room throws BufferOverflowException.
   */
  public int generateIndexEntries(IntBuffer indexBuffer, LinkType linkType, boolean lineMode)
      throws BufferOverflowException {
    switch (linkType) {
    case Straight:
      if (lineMode) {
        // In line mode there is one segment from vertex 0 to the first vertex of the last pair;
        // with offset 100 and 22 vertices this writes 100 and 120.
        indexBuffer.put(bufferElementOffset);
        indexBuffer.put(bufferElementOffset + totalVertexCount - 2);
      } else {
        // Two triangles spanning the first and last vertex pairs.
        indexBuffer.put(bufferElementOffset);
        indexBuffer.put(bufferElementOffset + 1);
        indexBuffer.put(bufferElementOffset + totalVertexCount - 2);
        indexBuffer.put(bufferElementOffset + 1);
        indexBuffer.put(bufferElementOffset + totalVertexCount - 1);
        indexBuffer.put(bufferElementOffset + totalVertexCount - 2);
      }
      return lineMode ? 2 : 6;

    case Curve:
    case Band:
      int i;
      if (lineMode) {
        // In line mode only the even vertices are joined; with 22 vertices, i runs 0 to 18, giving
        // 10 segments and 20 = n-2 indices.
        for (i = 0; i < totalVertexCount - 2; i += 2) {
          indexBuffer.put(bufferElementOffset + i);
          indexBuffer.put(bufferElementOffset + i + 2);
        }
        return totalVertexCount - 2;
      } else {
        // Two triangles per pair of consecutive vertex pairs.
        for (i = 0; i < totalVertexCount - 2; i += 2) {
          indexBuffer.put(bufferElementOffset + i);
          indexBuffer.put(bufferElementOffset + i + 1);
          indexBuffer.put(bufferElementOffset + i + 2);
          indexBuffer.put(bufferElementOffset + i + 1);
          indexBuffer.put(bufferElementOffset + i + 3);
          indexBuffer.put(bufferElementOffset + i + 2);
        }
        return 3 * totalVertexCount - 6;
      }

    // Any other link type writes nothing.
    default:
      return 0;
    }
  }
}
