package spade.vis.conn_vis.geom;

import java.nio.BufferOverflowException;
import java.nio.FloatBuffer;
import java.util.List;

import javax.vecmath.Vector3f;

import spade.vis.conn_vis.vis.DrawGraphics;
import spade.vis.conn_vis.vis.LinkPrimitiveDescriptor;

/**
 * This class generates 3D vertex information for spline-interpolated curves through a list of control points.
 * 
 *
 */
public class ArcSplineInterpolator3D {
	private TrackSpline xSpline, ySpline, zSpline;
	private Vector3f binormal;
	private float idColor[];
	private FloatBuffer dataBuffer;
	/**
	 * Constructor for interpolator. Needs all information required to generate the full set of 
	 * vertex data at interpolated parameter values.
	 * 
	 * @param ctrlX x-values of the spline control points
	 * @param ctrlY y-values of the spline control points
	 * @param ctrlZ z-values of the spline control points
	 * @param binormal binormal vector used to derive the normals of the curve
	 * @param idColor color of this arc, written into every vertex block
	 * @param dataBuffer target buffer, sufficient to hold all interpolated vertex data 
	 */
	private ArcSplineInterpolator3D(double ctrlX[], double ctrlY[], double ctrlZ[], 
			Vector3f binormal, float idColor[], FloatBuffer dataBuffer) {
		// Each coordinate gets its own TrackSpline over the same parameter, so the three arrays
		// must be equally long and index-aligned.
		this.xSpline = new TrackSpline(ctrlX);
		this.ySpline = new TrackSpline(ctrlY);
		this.zSpline = new TrackSpline(ctrlZ);
		this.binormal = binormal;
		this.idColor = idColor;
		this.dataBuffer = dataBuffer;
	}
	/**
	 * Generate control-point and intermediate vertex positions for a primitive.
	 * 
	 * @param ctrlPoints control points of the interpolated curve
	 * @param intermediateVertexCount number of intermediate vertices between each pair of control points
	 * @param duplicate if true, each position is written twice
	 * @param positionBuffer target buffer receiving 4 floats (x, y, z, 1) per vertex
	 * @throws BufferOverflowException if the buffer is too small
	 */
	public static void generateVertexPositions(List<Vector3f> ctrlPoints, int intermediateVertexCount, boolean duplicate, FloatBuffer positionBuffer) throws BufferOverflowException {
		// The buffer needs 4 floats per vertex, i.e. 4 * primitiveVertexCount(cpCount,
		// intermediateVertexCount, duplicate). If put overflows, the floats already written stay
		// in the buffer.
		int cpCount = ctrlPoints.size();
		double[] xCoords = new double[cpCount];
		double[] yCoords = new double[cpCount];
		double[] zCoords = new double[cpCount];
		Vector3f ctrlPoint;
		for (int i = 0; i < cpCount; i++) {
			ctrlPoint = ctrlPoints.get(i);
			xCoords[i] = ctrlPoint.x;
			yCoords[i] = ctrlPoint.y;
			zCoords[i] = ctrlPoint.z;
		}
		TrackSpline xSpline = new TrackSpline(xCoords);
		TrackSpline ySpline = new TrackSpline(yCoords);
		TrackSpline zSpline = new TrackSpline(zCoords);
		// Spacing of intermediate vertices within one section. For example, 3 intermediate
		// vertices give tInc 0.25. With 0 it is 1.0 and only control points are written.
		double tInc = 1.0/((double)intermediateVertexCount+1.0);
		double r;
		for (int sectionIdx = 0; sectionIdx < cpCount-1; sectionIdx++) {
			// Control points are copied verbatim, not evaluated. This also keeps r above 0, which
			// TrackSpline.f rejects.
			positionBuffer.put((float)xCoords[sectionIdx]);
			positionBuffer.put((float)yCoords[sectionIdx]);
			positionBuffer.put((float)zCoords[sectionIdx]);
			positionBuffer.put(1.0f);
			if (duplicate) {
				positionBuffer.put((float)xCoords[sectionIdx]);
				positionBuffer.put((float)yCoords[sectionIdx]);
				positionBuffer.put((float)zCoords[sectionIdx]);
				positionBuffer.put(1.0f);
			}
			for (int i = 1; i <= intermediateVertexCount; i++) {
				// The value stays strictly inside (sectionIdx, sectionIdx+1). For example, section
				// 1 with 3 intermediates gives 1.25, 1.5 and 1.75.
				r = (double)sectionIdx + (double)i*tInc;
				positionBuffer.put((float)xSpline.f(r));
				positionBuffer.put((float)ySpline.f(r));
				positionBuffer.put((float)zSpline.f(r));
				positionBuffer.put(1.0f);
				if (duplicate) {
					positionBuffer.put((float)xSpline.f(r));
					positionBuffer.put((float)ySpline.f(r));
					positionBuffer.put((float)zSpline.f(r));
					positionBuffer.put(1.0f);
				}
			}
		}
		// Each section writes only its starting point, so the final control point is appended once
		// here. At least one control point is required.
		positionBuffer.put((float)xCoords[cpCount-1]);
		positionBuffer.put((float)yCoords[cpCount-1]);
		positionBuffer.put((float)zCoords[cpCount-1]);
		positionBuffer.put(1.0f);
		if (duplicate) {
			positionBuffer.put((float)xCoords[cpCount-1]);
			positionBuffer.put((float)yCoords[cpCount-1]);
			positionBuffer.put((float)zCoords[cpCount-1]);
			positionBuffer.put(1.0f);
		}
	}
	/**
	 * Generates 3D vertex data at regularly spaced intermediate points for a spline interpolating
	 * between the control points of the given link primitive.
	 * 
	 * Data is arranged as a sequence of data blocks, two for each node. Each 
	 * block consists of [pos] [tan] [norm] [col] where
	 * a) [pos] is a 4-float vector containing position data in the first 3 elements with the 
	 * 4th field set to -1.0 in the first block and 1.0 in the second block
	 * b) [tan] is a 4-float vector containing tangent data. The first
	 * 3 elements contain a normalized tangent vector, and the 4th contains the parameter value
	 * in [0,1].
	 * c) [norm] is a 4-float vector containing normal data. The first
	 * 3 elements contain a vector normal to the spline curve, and the 4th element is a 
	 * placeholder to maintain data alignment
	 * d) [col] is the pick color of the primitive.
	 * 
	 * @param lpd link primitive providing the control points and the pick color
	 * @param intermediateVertexCount number of intermediate vertices inserted between 
	 * each pair of control points
	 * @param dataBuffer float buffer allocated to hold vertex data sufficient
	 * to describe all interpolated vertices
	 */
	public static void generateStaticVertexData(LinkPrimitiveDescriptor lpd, int intermediateVertexCount, FloatBuffer dataBuffer) 
			throws BufferOverflowException {
		/* Create control point arrays for the three TrackSpline objects: */
		List<Vector3f> ctrlPoints = lpd.getControlPoints();
		int cpCount = ctrlPoints.size();
		double[] xCoords = new double[cpCount];
		double[] yCoords = new double[cpCount];
		double[] zCoords = new double[cpCount];
		Vector3f ctrlPoint;
		for (int i = 0; i < cpCount; i++) {
			ctrlPoint = ctrlPoints.get(i);
			xCoords[i] = ctrlPoint.x;
			yCoords[i] = ctrlPoint.y;
			zCoords[i] = ctrlPoint.z;
		}
		/* Use a crude approximation for the binormal: the cross product of the
		 * world-up vector and the direction from the first to the last control point */
		Vector3f protoTangent = new Vector3f();
		// This is zero when the first and last points coincide, for example with a single control
		// point. The default tangent then avoids normalizing a zero vector.
		protoTangent.sub(ctrlPoints.get(ctrlPoints.size()-1), ctrlPoints.get(0));
		if (protoTangent.length()==0.0f)
			protoTangent.set(DrawGraphics.DEFAULT_TANGENT);
		protoTangent.normalize();
		Vector3f protoNormal = new Vector3f(DrawGraphics.WORLD_UP);
		Vector3f binormal = new Vector3f();
		// One binormal is shared by every vertex of the arc. Every normal is its cross product
		// with the local tangent.
		binormal.cross(protoNormal, protoTangent);
		/* Place a virtual previous node one unit behind the first control point */
		Vector3f prevNode = new Vector3f(ctrlPoints.get(0));
		prevNode.sub(protoTangent);
		/* Instantiate interpolator object */
		ArcSplineInterpolator3D worker = new ArcSplineInterpolator3D(xCoords, yCoords, zCoords, binormal, lpd.getPickColor(null), dataBuffer);
		/* Insert vertices between each pair of nodes */
		float tInc;
		float tStart = 0.0f;
		// The parameter step spans the whole arc. For example, 3 control points with 2
		// intermediates give 7 nodes and tInc 1/6, so the last node reaches t = 1.
		tInc = 1.0f/(float)(ArcSplineInterpolator3D.primitiveVertexCount(ctrlPoints.size(), intermediateVertexCount, false)-1);
		for (int sectionIdx = 0; sectionIdx < cpCount-1; sectionIdx++) {
			worker.insertSegment(sectionIdx, ctrlPoints.get(sectionIdx), prevNode, intermediateVertexCount, tStart, tInc);
			// Each segment writes intermediateVertexCount+1 nodes. In the example above, tStart
			// goes 0, then 0.5.
			tStart += (float)(intermediateVertexCount+1)*tInc;
		}
		/* Insert the last control point, taking its tangent from the direction
		 * between the last interpolated node and the last control point */
		protoTangent.sub(ctrlPoints.get(cpCount-1), prevNode);
		protoTangent.normalize();
		protoNormal.cross(protoTangent, binormal);
		// The last vertex is given t = 1.0 directly instead of accumulating increments.
		worker.insertDoubleVertex(ctrlPoints.get(cpCount-1), protoNormal, protoTangent, 1.0f);
	}
	/**
	 * Private helper for generating the vertex data of one segment of the arc, from its
	 * starting control point up to (but excluding) the next control point.
	 * 
	 * @param sectionIdx index of the segment
	 * @param startNode the node at which this segment begins
	 * @param prevNode the node behind startNode; updated to the last inserted node
	 * @param intermediateVertexCount number of intermediate vertices for this segment
	 * @param startT starting value for the segment's parameterization
	 * @param incT value to be added to the previous parameter value
	 */
	private void insertSegment(int sectionIdx, Vector3f startNode, Vector3f prevNode, int intermediateVertexCount, float startT, float incT) {
		double rInc = 1.0/((double)intermediateVertexCount+1.0);
		double r = (double)sectionIdx + rInc;
		Vector3f currNode = new Vector3f(startNode);
		// r starts at sectionIdx + rInc, so it is never 0. The segment's own control point comes
		// from startNode instead.
		Vector3f nextNode = new Vector3f((float)xSpline.f(r), (float)ySpline.f(r), (float)zSpline.f(r));
		Vector3f prevD = new Vector3f();
		prevD.sub(currNode, prevNode);
		if (prevD.length()==0.0f)
			prevD.set(DrawGraphics.DEFAULT_TANGENT);
		else
			prevD.normalize();
		Vector3f nextD = new Vector3f();
		nextD.sub(nextNode, currNode);
		if (nextD.length()==0.0f)
			nextD.set(DrawGraphics.DEFAULT_TANGENT);
		else
			nextD.normalize();
		Vector3f tangent = new Vector3f(); 
		Vector3f normal = new Vector3f();
		// The first segment uses only the forward direction. Later ones sum the unit backward and
		// forward directions, which bisects the corner.
		if (sectionIdx==0) {
			tangent.set(nextD);
		}
		else {
			tangent.add(prevD, nextD);
		}
		tangent.normalize();
		normal.cross(tangent, binormal);
		insertDoubleVertex(currNode, normal, tangent, startT);
		/* Insert doubled vertices between the (sectionIdx)th node and the
		 * (sectionIdx+1)th node */
		for (int i = 1; i <= intermediateVertexCount; i++) {
			prevD.set(nextD);
			currNode.set(nextNode);
			// When i equals intermediateVertexCount, r reaches sectionIdx+1, the next control
			// point. This makes the last intermediate tangent aim at it.
			r = (double)sectionIdx + (double)(i+1)*rInc;
			nextNode.set((float)xSpline.f(r), (float)ySpline.f(r), (float)zSpline.f(r));
			nextD.sub(nextNode, currNode);
			if (nextD.length()==0.0f)
				nextD.set(DrawGraphics.DEFAULT_TANGENT);
			else
				nextD.normalize();
			tangent.add(prevD, nextD);
			tangent.normalize();
			normal.cross(tangent, binormal);
			insertDoubleVertex(currNode, normal, tangent, startT+(float)i*incT);
		}
		// This mutates the caller's vector, so the next segment and the final vertex see where
		// this segment ended.
		prevNode.set(currNode);
	}
	/**
	 * Write a pair of vertex data blocks to the data buffer corresponding 
	 * to the vertex described by the input parameters. Both blocks have
	 * the same data, except that the fourth position component is -1 in the first
	 * block and 1 in the second one.
	 * 
	 * @param nextNode position of the vertex
	 * @param normal normal vector at the vertex
	 * @param tangent tangent vector at the vertex
	 * @param t parameter value within the curve (defined on [0,1])
	 */
	private void insertDoubleVertex(Vector3f nextNode, Vector3f normal, Vector3f tangent, float t) {
		/* Inner node:
		 * position */
		dataBuffer.put(nextNode.x).put(nextNode.y).put(nextNode.z).put(-1.0f);
		/* tangent */
		dataBuffer.put(tangent.x).put(tangent.y).put(tangent.z).put(t);
		/* Normal */
		dataBuffer.put(normal.x).put(normal.y).put(normal.z).put(0.0f);
		/* ID/color */
		dataBuffer.put(idColor);
		/* Outer node: */
		dataBuffer.put(nextNode.x).put(nextNode.y).put(nextNode.z).put(1.0f);
		/* tangent */
		dataBuffer.put(tangent.x).put(tangent.y).put(tangent.z).put(t);
		/* Normal */
		dataBuffer.put(normal.x).put(normal.y).put(normal.z).put(0.0f);
		/* ID/color */
		dataBuffer.put(idColor);
	}
	/**
	 * Returns the total number of vertices required to describe this primitive, i.e. the number
	 * of vertices required to interpolate between numCtrlPoints, with intermediateVertexCount
	 * between each pairs, doubled if duplicate is set.
	 * 
	 * @param numCtrlPoints number of control points in the primitive
	 * @param intermediateVertexCount number of intermediate vertices between each pair of control
	 * points
	 * @param duplicate if true, include 2 vertices per node
	 * @return number of vertices needed to describe all specified control points with interpolation
	 */
	public static int primitiveVertexCount(int numCtrlPoints, int intermediateVertexCount, boolean duplicate) {
		// For example, 3 control points with 2 intermediates give 3 + 2*2 = 7 nodes, or 14 when
		// duplicated.
		int nodeCount = numCtrlPoints + (numCtrlPoints-1)*intermediateVertexCount;
		return duplicate? (nodeCount*2) : nodeCount;
	}
	/**
	 * Returns the number of floats needed for interpolated vertex data describing a primitive 
	 * with the given number of control points and intermediate vertex count.
	 * 
	 * @param numCtrlPoints number of control points in the primitive
	 * @param intermediateVertexCount number of intermediate vertices between each pair of control points
	 * @param duplicate if true, double data will be written to the data buffer
	 * @return four times the number of vertices
	 */
	public static int requiredFloats(int numCtrlPoints, int intermediateVertexCount, boolean duplicate) {
		return ArcSplineInterpolator3D.primitiveVertexCount(numCtrlPoints, intermediateVertexCount, duplicate)*4;
	}
	/**
	 * Each float takes 4 bytes. With the example above and duplication, that is 14 * 4 = 56
	 * floats, or 224 bytes.
	 */
	public static int requiredBytes(int numCtrlPoints, int intermediateVertexCount, boolean duplicate) {
		return ArcSplineInterpolator3D.requiredFloats(numCtrlPoints, intermediateVertexCount, duplicate)*4;
	}
}
