/*
 * Builds a sphere mesh once, at construction, into direct NIO buffers: initBuffers writes a row of
 * bottom-pole vertices, stacks-1 latitude rings and a row of top-pole vertices, with normals and
 * texture coordinates as chosen, then an index buffer of triangles joining them. The VertexData
 * set passed in decides which buffers are allocated, and the has* methods read that set both
 * during generation and for callers.
 */
package de.torbevio.utils.opengl.geom;

import com.jogamp.common.nio.Buffers;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.EnumSet;

/**
 * Objekt zum Erstellen einer Kugel. Kann mit Normalen 
 * und Textur-Koordinaten ausgestattet werden.
 */
public class UVSphere {
    
    protected float radius;
    /**
     * stacks counts latitude bands from pole to pole and slices counts longitude divisions; stacks
     * must be at least 2, or the pole triangles overflow the index buffer.
     */
    protected int 	stacks,	// Breitenkreise
                    slices; // Längenkreise
    
    protected EnumSet<VertexData> data;
    
    /**
     * Read only during construction; while true, t runs from 1 at the bottom pole down to 0 at the
     * top.
     */
    protected boolean flipTexT = true;

    protected FloatBuffer 	vertexBuffer	= null,
                                normalBuffer	= null,
                                tangentBuffer	= null,
                                bitangentBuffer	= null,
                                texCoordBuffer	= null;

    protected IntBuffer		indexBuffer	= null;

    
    public UVSphere() {
	this( 1f, 16, 16, VertexData.PosNormTex );
    }
    
    public UVSphere( float radius, int stacks, int slices ) {
	this( radius, stacks, slices, VertexData.PosNormTex );
    }
    
    public UVSphere( float radius, int stacks, int slices, 
		     EnumSet<VertexData> dataComponents ) {
	this.radius	= radius;
	this.stacks	= stacks;
	this.slices	= slices;
	data		= dataComponents;
	initBuffers();
    }
    
    private void initBuffers() {
	// Each pole gets slices copies so that every pole triangle has its own s coordinate, and each
	// ring has slices+1 vertices because its first position is repeated to close the texture seam;
	// 16 by 16 gives 17*17-2 = 287.
	int numVerts = (slices+1) * (stacks+1) - 2;
	vertexBuffer = Buffers.newDirectFloatBuffer( numVerts * 3 );
	if ( hasNormals() )
	    normalBuffer	= Buffers.newDirectFloatBuffer( numVerts * 3 );
	if ( hasTangents() )
	    tangentBuffer	= Buffers.newDirectFloatBuffer( numVerts * 3 );
	if ( hasBitangents() )
	    bitangentBuffer	= Buffers.newDirectFloatBuffer( numVerts * 3 );
	if ( hasTexCoords() )
	    texCoordBuffer	= Buffers.newDirectFloatBuffer( numVerts * 2 );
	
	float v[]	= new float[3],
	      n[]	= new float[3],
	      st[]	= new float[2],
              sInc	= 1f / slices,
	      tInc	= 1f / stacks;
        
        if ( flipTexT ) tInc = -tInc;

	// Bottom pole
	v[0] = 0f;	v[1] = -radius;	v[2] = 0f;
	n[0] = 0f;	n[1] = -1f;	n[2] = 0f;
	// Pole copies sit in the middle of their texture columns: s starts half a step below 1 and
	// drops by sInc each time.
	st[0] = 1f - sInc/2f;	st[1] = flipTexT ? 1f : 0f;
	for (int i=0; i < slices; i++) {
	    vertexBuffer.put( v );
	    if ( hasNormals() )
		normalBuffer.put( n );
	    if ( hasTexCoords() ) {
		texCoordBuffer.put( st );
		st[0] -= sInc;
	    }
	}
	
	// The other stacks
	double	lonInc	= Math.PI * 2 / slices,
        	latInc	= Math.PI / stacks,
		lat	= -Math.PI/2 + latInc,
                lon,
		latRadius;
	for (int r=0; r < stacks-1; r++) {
	    // One ring of vertices per latitude
	    v[1] = (float)(Math.sin(lat) * radius);
	    latRadius = Math.abs( Math.cos(lat) ) * radius;
	    st[1] += tInc;  st[0] = 1f;
	    lon = 0f;
	    for (int s=0; s < slices; s++) {
		v[0] = (float)(Math.cos(lon) * latRadius);
		v[2] = (float)(Math.sin(lon) * latRadius);
		vertexBuffer.put( v );
		if ( hasNormals() ) {
		    // Normals are the position divided by its length, which points away from the centre.
		    normalize( v, n );
		    normalBuffer.put( n );
		}
		if ( hasTexCoords() ) {
		    texCoordBuffer.put( st );
		    st[0] -= sInc;
		}
		lon += lonInc;
	    }
	    // Finish off the stack
	    v[0] = (float)latRadius;  v[2] = 0f;
	    // The closing vertex repeats the lon=0 position but gets s=0 instead of 1, so the texture
	    // wraps around without the last column spanning the whole image.
	    vertexBuffer.put( v );
	    if ( hasNormals() ) {
		normalize( v, n );
		normalBuffer.put( n );
	    }
	    if ( hasTexCoords() ) {
		texCoordBuffer.put( st );
		st[0] -= sInc;
	    }
	    lat += latInc;
	}

	// Top pole
	v[0] = 0f;	v[1] = radius;	v[2] = 0f;
	n[0] = 0f;	n[1] = 1f;	n[2] = 0f;
	st[0] = 1f - sInc/2f;	st[1] = flipTexT ? 0f : 1f;
	for (int i=0; i < slices; i++) {
	    vertexBuffer.put( v );
	    if ( hasNormals() )
		normalBuffer.put( n );
	    if ( hasTexCoords() ) {
		texCoordBuffer.put( st );
		st[0] -= sInc;
	    }
	}
	
	// Create the index buffer
	int faces	= (stacks - 1) * (slices * 2);
	indexBuffer = Buffers.newDirectIntBuffer( faces * 3 );
	int idx[]   = new int[ 3 ];
	// Faces at the bottom pole
	for (int i=0; i < slices; i++) {
	    // The first ring starts at index slices, so pole copy i joins ring vertices i+slices and
	    // i+slices+1; with slices=4 the first triangle is (0,4,5).
	    idx[0] = i;
	    idx[1] = i + slices;
	    idx[2] = idx[1] + 1;
	    indexBuffer.put( idx );
	}

	// Two triangles per quad between neighbouring rings
	int offset = slices;
	for (int r=1; r < stacks-1; r++) {
	    for (int s=0; s < slices; s++) {
		// Rings are slices+1 wide, so offset+slices+1 is the same column one ring up; with
		// slices=4 and stacks=3 the first quad gives (4,9,5) and (5,9,10).
		idx[0] = offset;
		idx[1] = offset + slices + 1;
		idx[2] = offset + 1;
		indexBuffer.put( idx );
		idx[0] = idx[2];
		idx[2] = idx[1] + 1;
		indexBuffer.put( idx );
		offset++;
	    }
	    // Skips the seam vertex that closes each ring, so offset lands on the first vertex of the
	    // next ring.
	    offset++;
	}
	
	// Faces at the top pole
	offset = numVerts - slices;
	for (int i=offset; i < numVerts; i++) {
	    idx[0] = i;
	    // Top copy i meets the last ring at i-slices and the vertex before it, in reverse order to
	    // the bottom; in the example above i=14 gives (14,10,9).
	    idx[1] = i - slices;
	    idx[2] = idx[1] - 1;
	    indexBuffer.put( idx );
	}
    }
    
    /**
     * Normiere eine gegebene float-Vektor und 
     * füge das Ergebnis in einen anderen float[] Vektor.
     * 
     * @param src Eingabevektor
     * @param dst Ausgabevektor
     */
    private final void normalize( float[] src, float[] dst ) {
	float mag = 0f;
	for ( float c:src )
	    mag += c*c;
	mag = (float)Math.sqrt( mag );
	for ( int i=0; i<src.length; i++ )
	    dst[i] = src[i] / mag;
    }
    
    public float getRadius() {
	return radius;
    }
    
    public int getStacks() {
	return stacks;
    }
    
    public int getSlices() {
	return slices;
    }

    public boolean hasNormals() {
	return data.contains( VertexData.Normal );
    }
    
    public boolean hasTangents() {
	return data.contains( VertexData.Tangent );
    }
    
    public boolean hasBitangents() {
	// Either Bitangent or Binormal turns on the bitangent buffer.
	return data.contains( VertexData.Bitangent ) ||
		data.contains( VertexData.Binormal );
    }
    
    public boolean hasTexCoords() {
	return data.contains( VertexData.TextureCoordinates );
    }
    
    
    /**
     * The buffers are handed out as written, with position at the end of the data, so rewind them
     * before relative reads.
     */
    public FloatBuffer getVertexBuffer() {
	return vertexBuffer;
    }
    
    public FloatBuffer getNormalBuffer() {
	return normalBuffer;
    }
    
    public FloatBuffer getTangentBuffer() {
	return tangentBuffer;
    }
    
    public FloatBuffer getBitangentBuffer() {
	return bitangentBuffer;
    }
    
    public FloatBuffer getTexCoordBuffer() {
	return texCoordBuffer;
    }
    
    public IntBuffer getIndexBuffer() {
	return indexBuffer;
    }
    
    
}
