package spade.vis.conn_vis.vis;

import com.jogamp.common.nio.Buffers;
import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.List;

import javax.vecmath.Point2f;
import javax.vecmath.Tuple2f;

import spade.vis.conn_vis.geom.ArcSplineInterpolator3D;
import spade.vis.conn_vis.vis.shaders.VertexLayout;

/**
 * Data storage for multiple arc-tubes trimmed-cones. All tubes are
 * required to have the same number of control points.
 */
public class SharedLinkPrimitiveData
{

	// Static tube geometry data
	private static final int POSITION_DATA_COMPONENTS		= VertexLayout.attributeComponentsIn( VertexLayout.POSITION_LOCATION );
	private static final int TANGENT_COMPONENTS				= VertexLayout.attributeComponentsIn( VertexLayout.TANGENT_LOCATION );
	private static final int NORMAL_COMPONENTS				= VertexLayout.attributeComponentsIn( VertexLayout.NORMAL_LOCATION );
	private static final int ID_COLOR_COMPONENTS			= VertexLayout.attributeComponentsIn( VertexLayout.ID_COLOR_LOCATION );
	/**
	 * Floats per vertex in the interleaved static buffer. renderPrimitives uses the same order:
	 * position, tangent, normal, ID color.
	 */
	private static final int STATIC_DATA_COMPONENTS			= POSITION_DATA_COMPONENTS + TANGENT_COMPONENTS + NORMAL_COMPONENTS + ID_COLOR_COMPONENTS;

	// Dynamic tube geometry data
	private static final int COLOR_DATA_COMPONENTS			= VertexLayout.attributeComponentsIn( VertexLayout.COLOR_LOCATION );

	// Dynamic tube property data
	private static final int ATTRIBUTE_DATA_COMPONENTS		= VertexLayout.attributeComponentsIn( VertexLayout.WEIGHT_LOCATION );

	// Values that effect the total number of vertices needed
	private final int primitiveCount;
	private final int controlPointCount;
	private final int intermediateVertexCount;
	private final int primitiveVertexCount;
	private final boolean hasColor;
	private final int bufferCount;

	// Scratch space for allocating server-side buffers
	private final IntBuffer iBuf;

	// Server-side buffers
	private int staticDataBufferId = -1;
	/**
	 * -1 means no buffer ID has been generated.
	 */
	private int colorBufferId      = -1;
	private int attribBufferId     = -1;
	private int opaqueIndexBufferId = -1;
	private int transparentIndexBufferId = -1;

	// Client-side buffers
	private FloatBuffer staticDataBuffer;
	private FloatBuffer colorBuffer;
	private FloatBuffer attribBuffer;
	private IntBuffer   opaqueIndexBuffer;
	private IntBuffer   transparentIndexBuffer;

	private boolean glBuffersAllocated = false;
	private boolean vboStaticDataValid = false;
	private boolean vboColorDataValid = false;
	private boolean vboAttribDataValid = false;
	private boolean vboIndexDataValid = false;

	/**
	 * Constructs a shared link primitive data object using the data from the
	 * given {@code LinkPrimitiveDescriptor} objects. All descriptors must have
	 * the same number of control points, but all other properties may be
	 * different. The initial property data (colors and weights) is retrieved
	 * immediately, but the VBO data itself is not transfered to the server side
	 * until all primitive descriptors have been initialized and the context is
	 * current.
	 * @param primitives The list of primitives
	 * @param intermediateVertices The number of vertices to generate along the
	 *        arc between each pair of control vertices.
	 */
	public SharedLinkPrimitiveData( List<LinkPrimitiveDescriptor> primitives, int intermediateVertices )
	{
		primitiveCount = primitives.size();
		intermediateVertexCount = intermediateVertices;
		LinkPrimitiveDescriptor probe = primitives.get(0);
		controlPointCount = probe.controlPointCount();
		// Both the vertex count and whether a color buffer exists come from the first descriptor
		// only, so an empty list fails here and every later descriptor is assumed to match.
		primitiveVertexCount = ArcSplineInterpolator3D.primitiveVertexCount( controlPointCount, intermediateVertexCount, true );
		hasColor = (probe.getColorRamp() != null);
		bufferCount = 5;
		iBuf = Buffers.newDirectIntBuffer( bufferCount );
		initializeClientSideBuffers(primitives);
	}

	/**
	 * Allocates all initialized client-side buffers pulling color and weight
	 * data from the given list of {@code LinkPrimitiveDescriptor} objects.
	 * @param primitives The list of primitive descriptors
	 */
	protected boolean initializeClientSideBuffers( List<LinkPrimitiveDescriptor> primitives )
	{
		final int totalVertexCount = primitiveCount * primitiveVertexCount;
		// With no vertices, no client buffers are created and false is returned, which the
		// constructor ignores.
		if ( totalVertexCount > 0 )
		{
			staticDataBuffer = Buffers.newDirectFloatBuffer( totalVertexCount * STATIC_DATA_COMPONENTS );
			if (hasColor)
				colorBuffer = Buffers.newDirectFloatBuffer( totalVertexCount * COLOR_DATA_COMPONENTS );
			attribBuffer = Buffers.newDirectFloatBuffer( totalVertexCount * ATTRIBUTE_DATA_COMPONENTS );
			int totalElementCount = 0;
			for ( LinkPrimitiveDescriptor lpd : primitives )
			{
				if ( lpd.controlPointCount() != controlPointCount )
					throw new IllegalArgumentException( "Link objects with shared VBO data must have same number of control points" );
				// The offset counts vertices, not floats. Three primitives of 20 vertices get
				// offsets 0, 20 and 40, and each buffer scales this by its own component count.
				lpd.setBufferElementOffset( totalElementCount );
				lpd.setDataStore(this);
				insertArcPrimitiveData( lpd );
				totalElementCount += primitiveVertexCount;
			}
			// Flip sets each buffer's limit to what was written. The uploads use limit()*4 as the
			// byte size, so an unflipped buffer would send nothing.
			staticDataBuffer.flip();
			if (hasColor)
				colorBuffer.flip();
			attribBuffer.flip();
			// Room for up to (vertices - 2) triangles of 3 indices per primitive
			final int maxIndexEntries = (3*primitiveVertexCount - 6) * primitiveCount;
			opaqueIndexBuffer = Buffers.newDirectIntBuffer( maxIndexEntries );
			transparentIndexBuffer = Buffers.newDirectIntBuffer( maxIndexEntries );
			return true;
		}
		return false;
	}

	// Appends the static geometry, ramp colors and interpolated weights of one
	// primitive; each step along the arc covers a pair of vertices.
	private void insertArcPrimitiveData( LinkPrimitiveDescriptor lpd )
	{
		ArcSplineInterpolator3D.generateStaticVertexData( lpd, intermediateVertexCount, staticDataBuffer );
		final float tInc = 1f/(primitiveVertexCount - 1);
		if ( hasColor )
		{
			final ColorRamp cr = lpd.getColorRamp();
			cr.startColor().copyTo( colorBuffer );
			cr.startColor().copyTo( colorBuffer );
			// The start and end colors each fill two vertices. Each inner step writes the same
			// color to vertices i and i+1 at t = i/(V-1). With V = 6 the loop runs once, at i = 2,
			// giving 2+2+2 = 6 entries. This exact count relies on V being even.
			for ( int i = 2; i < primitiveVertexCount - 2; i+=2 )
			{
				cr.interpolateInto(colorBuffer, i * tInc );
				cr.interpolateInto(colorBuffer, i * tInc );
			}
			cr.endColor().copyTo( colorBuffer );
			cr.endColor().copyTo( colorBuffer );
		}
		final Tuple2f weights = lpd.getWeights(null);
		final float wInc = (weights.y - weights.x)/(primitiveVertexCount - 1);
		attribBuffer.put( weights.x );
		attribBuffer.put( weights.x );
		for ( int i = 2; i < primitiveVertexCount - 2; i+=2 )
		{
			weights.x += 2 * wInc;
			attribBuffer.put( weights.x );
			attribBuffer.put( weights.x );
		}
		attribBuffer.put( weights.y );
		attribBuffer.put( weights.y );
	}

	public static int staticVertexDataComponents()
	{
		return STATIC_DATA_COMPONENTS;
	}

	public static int staticVertexDataBytes()
	{
		// 4 bytes per float.
		return STATIC_DATA_COMPONENTS * 4;
	}

	/**
	 * Updates the ramp colors of all of the link primitives associated with
	 * this data store from their current {@code ColorRamp} objects.
	 * @param descriptors The list of primitive descriptors to update.
	 * @return {@code true} if the update succeeded.
	 */
	public boolean updatePrimitiveColors( List<LinkPrimitiveDescriptor> descriptors )
	{
		if ( hasColor && descriptors != null )
		{
			// This only marks the data stale. The new colors reach the GPU through the next
			// uploadVBOGeometryData call.
			vboColorDataValid = false;
			vboIndexDataValid = false;
			final float tInc = 1f/(primitiveVertexCount - 1);
			for ( LinkPrimitiveDescriptor lpd : descriptors )
			{
				if ( lpd.getDataStore() != this )
					continue;
				ColorRamp cr = lpd.getColorRamp();
				// Relative puts start at this primitive's first color and advance through its V
				// colors.
				colorBuffer.position( lpd.getBufferElementOffset() * COLOR_DATA_COMPONENTS );
				cr.startColor().copyTo( colorBuffer );
				cr.startColor().copyTo( colorBuffer );
				for ( int i = 2; i < primitiveVertexCount - 2; i+=2 )
				{
					cr.interpolateInto( colorBuffer, i * tInc );
					cr.interpolateInto( colorBuffer, i * tInc );
				}
				cr.endColor().copyTo( colorBuffer );
				cr.endColor().copyTo( colorBuffer );
			}
			// Rewinding keeps the limit set by the initial flip, so the next upload still sends
			// the whole buffer.
			colorBuffer.rewind();
			return true;
		}
		return false;
	}

	/**
	 * Updates the weight attributes form the weights of all primitives
	 * associated with this data store.
	 * @param descriptors
	 * @return {@code true} if the update succeeded.
	 */
	public boolean updatePrimitiveWeights( List<LinkPrimitiveDescriptor> descriptors )
	{
		vboAttribDataValid = false;
		final float dt = 1f/(primitiveVertexCount-1);
		final Point2f weights = new Point2f();
		for ( LinkPrimitiveDescriptor lpd : descriptors )
		{
			if ( lpd.getDataStore() != this )
				continue;
			int offset = lpd.getBufferElementOffset() * ATTRIBUTE_DATA_COMPONENTS;
			lpd.getWeights(weights);
			float t = 0f;
			for ( int i = 0; i < primitiveVertexCount; i+=2 )
			{
				final float w = (1f - t)*weights.x + t*weights.y;
				// Absolute puts leave the position untouched, so descriptors may be visited in any
				// order. Each pair of vertices gets the same weight.
				attribBuffer.put( offset, w );
				attribBuffer.put( offset+ATTRIBUTE_DATA_COMPONENTS, w );
				offset += 2 * ATTRIBUTE_DATA_COMPONENTS;
				t = (i + 4 >= primitiveVertexCount) ? 1f : (i + 2) * dt;
			}
		}
		attribBuffer.rewind();
		return true;
	}

	/**
	 * Generates new VBO IDs for all the server-side buffers used by this
	 * {@code SharedLinkPrimitiveData} object. This will record any OpenGl
	 * error that occurs while generating buffers and clear it before returning.
	 * @param gl The current GL context.
	 * @return {@code true} if all buffers were generated without error. In the
	 *          event of an error {@code false} will be returned.
	 */
	public boolean generateVBOids( GL gl )
	{
		iBuf.clear();
		gl.glGenBuffers( bufferCount, iBuf );
		boolean success = (gl.glGetError() == GL.GL_NO_ERROR);
		if ( success )
		{
			opaqueIndexBufferId      = iBuf.get();
			transparentIndexBufferId = iBuf.get();
			staticDataBufferId = iBuf.get();
			// IDs are taken in a fixed order: opaque index, transparent index, static, color (only
			// with a color ramp), attrib. Without color the fifth generated ID is left untaken and
			// colorBufferId stays -1.
			colorBufferId = hasColor ? iBuf.get() : -1;
			attribBufferId = iBuf.get();
		}
		else
			opaqueIndexBufferId = transparentIndexBufferId = staticDataBufferId = colorBufferId = attribBufferId = -1;
		// New IDs have no storage yet, so everything must be reallocated and re-uploaded before
		// rendering.
		glBuffersAllocated = vboIndexDataValid = vboStaticDataValid = vboColorDataValid = vboAttribDataValid = false;
		return success;
	}

	public boolean uploadVBOGeometryData( GL gl )
	{
		if ( staticDataBufferId < 0 )
		{
			if ( !generateVBOids( gl ) )
				return false;
		}
		if ( !glBuffersAllocated && !allocateServerSideBuffers( gl ) )
			return false;
		gl.glBindBuffer( GL.GL_ARRAY_BUFFER, staticDataBufferId );
		gl.glBufferSubData( GL.GL_ARRAY_BUFFER, 0, staticDataBuffer.limit() * 4, staticDataBuffer );
		vboStaticDataValid = (gl.glGetError() == GL.GL_NO_ERROR);
		// glGenBuffers never returns 0, so a positive ID means the buffer was generated.
		if ( colorBufferId > 0 )
		{
			gl.glBindBuffer( GL.GL_ARRAY_BUFFER, colorBufferId );
			gl.glBufferSubData( GL.GL_ARRAY_BUFFER, 0, colorBuffer.limit() * 4, colorBuffer );
			vboColorDataValid = (gl.glGetError() == GL.GL_NO_ERROR);
		}
		if ( attribBufferId > 0 )
		{
			gl.glBindBuffer( GL.GL_ARRAY_BUFFER, attribBufferId );
			gl.glBufferSubData( GL.GL_ARRAY_BUFFER, 0, attribBuffer.limit() * 4, attribBuffer );
			vboAttribDataValid = (gl.glGetError() == GL.GL_NO_ERROR);
		}
		gl.glBindBuffer( GL.GL_ARRAY_BUFFER, 0 );
		return (isVBOVertexDataValid() && isVBONormalDataValid() && isVBOColorDataValid() && isVBOAttribDataValid() );
	}

	private boolean allocateServerSideBuffers( GL gl )
	{
		glBuffersAllocated = false;
		gl.glBindBuffer( GL.GL_ARRAY_BUFFER, staticDataBufferId );
		// A null data pointer only reserves storage of the right byte size. The contents come from
		// glBufferSubData in uploadVBOGeometryData.
		gl.glBufferData( GL.GL_ARRAY_BUFFER, staticDataBuffer.limit() * 4, null, GL.GL_STATIC_DRAW );
		vboStaticDataValid = false;
		glBuffersAllocated = (gl.glGetError() == GL.GL_NO_ERROR);
		if ( colorBufferId > 0 )
		{
			gl.glBindBuffer( GL.GL_ARRAY_BUFFER, colorBufferId );
			gl.glBufferData( GL.GL_ARRAY_BUFFER, colorBuffer.limit() * 4, null, GL.GL_DYNAMIC_DRAW );
			vboColorDataValid = false;
			glBuffersAllocated &= (gl.glGetError() == GL.GL_NO_ERROR);
		}
		if ( attribBufferId > 0 )
		{
			gl.glBindBuffer( GL.GL_ARRAY_BUFFER, attribBufferId );
			gl.glBufferData( GL.GL_ARRAY_BUFFER, attribBuffer.limit() * 4, null, GL.GL_DYNAMIC_DRAW );
			vboAttribDataValid = false;
			glBuffersAllocated &= (gl.glGetError() == GL.GL_NO_ERROR);
		}
		gl.glBindBuffer( GL.GL_ARRAY_BUFFER, 0 );

		gl.glBindBuffer( GL.GL_ELEMENT_ARRAY_BUFFER, opaqueIndexBufferId );
		// Index storage is sized by capacity, the maximum, so any later bucket fits through
		// glBufferSubData.
		gl.glBufferData( GL.GL_ELEMENT_ARRAY_BUFFER, 4 * opaqueIndexBuffer.capacity(), null, GL.GL_DYNAMIC_DRAW );
		glBuffersAllocated &= (gl.glGetError() == GL.GL_NO_ERROR);
		gl.glBindBuffer( GL.GL_ELEMENT_ARRAY_BUFFER, transparentIndexBufferId );
		gl.glBufferData( GL.GL_ELEMENT_ARRAY_BUFFER, 4 * transparentIndexBuffer.capacity(), transparentIndexBuffer, GL.GL_DYNAMIC_DRAW );
		glBuffersAllocated &= (gl.glGetError() == GL.GL_NO_ERROR);
		gl.glBindBuffer( GL.GL_ELEMENT_ARRAY_BUFFER, 0 );
		vboIndexDataValid = false;

		return glBuffersAllocated;
	}

	public boolean updateIndexBuffers( GL gl,
	                                   LinkType linkType, boolean lineMode,
	                                   List<LinkPrimitiveDescriptor> opaqueBucket,
	                                   List<LinkPrimitiveDescriptor> transparentBucket )
	{
		// Starts true and is cleared by any GL error below. An empty bucket draws nothing, and a
		// bucket with no buffer ID is skipped.
		vboIndexDataValid = true;
		if ( opaqueIndexBufferId > 0 && !opaqueBucket.isEmpty() )
		{
			generateVertexIndexing(linkType, lineMode, opaqueBucket, opaqueIndexBuffer);
			gl.glBindBuffer( GL.GL_ELEMENT_ARRAY_BUFFER, opaqueIndexBufferId );
			gl.glBufferSubData( GL.GL_ELEMENT_ARRAY_BUFFER, 0, opaqueIndexBuffer.limit() * 4, opaqueIndexBuffer );
			vboIndexDataValid &= (gl.glGetError() == GL.GL_NO_ERROR);
		}
		else if ( opaqueBucket.isEmpty() )
			opaqueIndexBuffer.limit( 0 );
		if ( transparentIndexBufferId > 0 && !transparentBucket.isEmpty() )
		{
			generateVertexIndexing( linkType, lineMode, transparentBucket, transparentIndexBuffer );
			gl.glBindBuffer( GL.GL_ELEMENT_ARRAY_BUFFER, transparentIndexBufferId );
			gl.glBufferSubData( GL.GL_ELEMENT_ARRAY_BUFFER, 0, transparentIndexBuffer.limit() * 4, transparentIndexBuffer );
			vboIndexDataValid &= (gl.glGetError() == GL.GL_NO_ERROR);
		}
		else if ( transparentBucket.isEmpty() )
			transparentIndexBuffer.limit( 0 );
		gl.glBindBuffer( GL.GL_ELEMENT_ARRAY_BUFFER, 0 );
		return (vboIndexDataValid && gl.glGetError() == GL.GL_NO_ERROR);
	}

	private void generateVertexIndexing( LinkType linkType, boolean lineMode, List<LinkPrimitiveDescriptor> bucket, IntBuffer target )
	{
		// Clear then flip, so the limit is the number of indices written. This limit is the count
		// passed to glDrawElements.
		target.clear();
		for ( LinkPrimitiveDescriptor lpd : bucket )
		{
			// Descriptors belonging to another data store are skipped, since their offsets index a
			// different VBO.
			if ( this == lpd.getDataStore() )
				lpd.generateIndexEntries( target, linkType, lineMode );
		}
		target.flip();
	}

	public void renderOpaquePrimitives( GL2 gl, boolean lineMode )
	{
		renderPrimitives( gl, opaqueIndexBufferId, opaqueIndexBuffer, lineMode );
	}

	public void renderTransparentPrimitives( GL2 gl, boolean lineMode )
	{
		renderPrimitives( gl, transparentIndexBufferId, transparentIndexBuffer, lineMode );
	}

	private void renderPrimitives( GL2 gl, int indexBufferId, IntBuffer indexBuffer, boolean lineMode )
	{
		if ( !enableVBO(gl) )
			return;
		final int packSize = 4;
		long compOffset = 0;
		// All static attributes are interleaved per vertex. The stride is the full static record
		// in bytes, and each offset is the running sum of the preceding components times 4. For
		// example, four 3-component attributes give stride 48 and offsets 0, 12, 24 and 36.
		int stride = STATIC_DATA_COMPONENTS * packSize;
		gl.glBindBuffer( GL.GL_ARRAY_BUFFER, staticDataBufferId );
		gl.glVertexAttribPointer( VertexLayout.POSITION_LOCATION, POSITION_DATA_COMPONENTS, GL.GL_FLOAT, false, stride, 0 );
		compOffset += POSITION_DATA_COMPONENTS * packSize;
		gl.glVertexAttribPointer( VertexLayout.TANGENT_LOCATION,  TANGENT_COMPONENTS, GL.GL_FLOAT, false, stride, compOffset );
		compOffset += TANGENT_COMPONENTS * packSize;
		gl.glVertexAttribPointer( VertexLayout.NORMAL_LOCATION,   NORMAL_COMPONENTS, GL.GL_FLOAT, false, stride, compOffset );
		compOffset += NORMAL_COMPONENTS * packSize;
		gl.glVertexAttribPointer( VertexLayout.ID_COLOR_LOCATION, ID_COLOR_COMPONENTS, GL.GL_FLOAT, false, stride, compOffset );
		if ( colorBufferId > 0 )
		{
			gl.glBindBuffer( GL.GL_ARRAY_BUFFER, colorBufferId );
			// The color and weight buffers are tightly packed, so a stride of 0 is used.
			gl.glVertexAttribPointer( VertexLayout.COLOR_LOCATION, COLOR_DATA_COMPONENTS, GL.GL_FLOAT, false, 0, 0 );
		}
		if ( attribBufferId > 0 )
		{
			gl.glBindBuffer( GL.GL_ARRAY_BUFFER, attribBufferId );
			gl.glVertexAttribPointer( VertexLayout.WEIGHT_LOCATION, ATTRIBUTE_DATA_COMPONENTS, GL.GL_FLOAT, false, 0, 0 );
		}
		// The attribute pointers have already captured their buffers, so unbinding the array
		// buffer here does not affect the draw.
		gl.glBindBuffer( GL.GL_ARRAY_BUFFER, 0 );
		gl.glBindBuffer( GL.GL_ELEMENT_ARRAY_BUFFER, indexBufferId );
		// Attribute arrays stay enabled after drawing, and disableVBO is left to the caller.
		gl.glDrawElements( lineMode ? GL.GL_LINES : GL.GL_TRIANGLES, indexBuffer.limit(), GL.GL_UNSIGNED_INT, 0 );
		gl.glBindBuffer( GL.GL_ELEMENT_ARRAY_BUFFER, 0 );
	}

	public boolean enableVBO( GL2 gl )
	{
		// Nothing is enabled unless both the geometry and the indices have been uploaded without
		// error.
		if ( !isVBORenderable() )
			return false;
		gl.glEnableVertexAttribArray(VertexLayout.POSITION_LOCATION);
		boolean success = (gl.glGetError() == GL.GL_NO_ERROR);
		gl.glEnableVertexAttribArray(VertexLayout.TANGENT_LOCATION);
		success &= (gl.glGetError() == GL.GL_NO_ERROR);
		gl.glEnableVertexAttribArray(VertexLayout.NORMAL_LOCATION);
		success &= (gl.glGetError() == GL.GL_NO_ERROR);
		gl.glEnableVertexAttribArray(VertexLayout.ID_COLOR_LOCATION);
		success &= (gl.glGetError() == GL.GL_NO_ERROR);
		if ( hasColor )
		{
			gl.glEnableVertexAttribArray(VertexLayout.COLOR_LOCATION);
			success &= (gl.glGetError() == GL.GL_NO_ERROR);
		}
		gl.glEnableVertexAttribArray(VertexLayout.WEIGHT_LOCATION);
		success &= (gl.glGetError() == GL.GL_NO_ERROR);
		return success;
	}

	public void disableVBO( GL2 gl )
	{
		gl.glDisableVertexAttribArray(VertexLayout.POSITION_LOCATION);
		gl.glDisableVertexAttribArray(VertexLayout.TANGENT_LOCATION);
		gl.glDisableVertexAttribArray(VertexLayout.NORMAL_LOCATION);
		gl.glDisableVertexAttribArray(VertexLayout.ID_COLOR_LOCATION);
		if ( hasColor )
			gl.glDisableVertexAttribArray(VertexLayout.COLOR_LOCATION);
		gl.glDisableVertexAttribArray(VertexLayout.WEIGHT_LOCATION);
	}

	public boolean isVBOGeometryDataValid()
	{
		return (isVBOVertexDataValid() && isVBONormalDataValid() && isVBOColorDataValid() && isVBOAttribDataValid() );
	}

	public boolean isVBORenderable()
	{
		return ( isVBOGeometryDataValid() && isVBOIndexDataValid() );
	}


	public boolean isVBOIndexDataValid()
	{
		return vboIndexDataValid;
	}

	public boolean isVBOVertexDataValid()
	{
		return vboStaticDataValid;
	}

	public boolean isVBONormalDataValid()
	{
		// Normals live in the interleaved static buffer, so they share its flag.
		return vboStaticDataValid;
	}

	public boolean isVBOColorDataValid()
	{
		// Without a color ramp there is no color buffer, so this is always valid.
		return (vboColorDataValid || !hasColor);
	}

	public boolean isVBOAttribDataValid()
	{
		return vboAttribDataValid;
	}

	public void invalidateAll()
	{
		// Storage stays allocated, so the next upload only re-sends the contents.
		vboIndexDataValid = vboStaticDataValid = vboColorDataValid = vboAttribDataValid = false;
	}

	public void invalidateIndices()
	{
		vboIndexDataValid = false;
	}

	public void invalidateColors()
	{
		vboColorDataValid  = false;
	}
}
