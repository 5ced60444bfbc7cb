package de.torbevio.utils.opengl.geom;

import com.jogamp.common.nio.Buffers;

import de.torbevio.utils.opengl.ResourceRetriever;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loads a Wavefront OBJ mesh into direct buffers for indexed drawing: positions, optional normals
 * and texture coordinates, and an int index buffer.
 */
public class WavefrontObjFile {
    
    private FloatBuffer vertexBuffer	= null,
                        normalBuffer	= null,
			texCoordBuffer	= null;
    
    private IntBuffer indexBuffer	= null;
    
    private boolean hasNormals		= false,
		    hasTexCoords	= false;
    
    
    protected WavefrontObjFile() {
	
    }
    
    public static WavefrontObjFile load( String objFile ) throws IOException {
	return load( ResourceRetriever.getResourceAsStream( objFile ) );
    }
    
    public static WavefrontObjFile load( InputStream is ) throws IOException {
	// The reader decodes with the platform default charset.
	BufferedReader br = new BufferedReader( new InputStreamReader( is ) );
	ArrayList<float[]> verts=	new ArrayList<float[]>( 512 ),
			   norms=	new ArrayList<float[]>( 512 ),
			   texco=	new ArrayList<float[]>( 512 );
	// Vertexindexbuffer contains triples like v/vt/vn
        ArrayList<int[]> vIdxBuf =	new ArrayList<int[]>( 512 );
	
	String line = br.readLine();
	StringTokenizer st;
	
	// Pattern to parse vertex data: v, v/vt, v//vn or v/vt/vn
	// Accepts a leading minus sign on each index
	Pattern idxPattern = Pattern.compile( "([-]?\\d+)(?:/([-]?\\d+)?(?:/([-]?\\d+)?)?)?" );
	
        // Start parsing the file
	while ( line != null ) {
            // Empty and comment lines are skipped; keywords other than v, vt, vn and f are ignored
            // too.
            if ( line.isEmpty() || line.charAt( 0 ) == '#' ) {
            } else {
                // Tokens split on spaces only, a run of spaces counting as one; tabs stay inside
                // tokens.
                st = new StringTokenizer( line, " " );
		String token = st.nextToken();
		if ( token.equals( "v" ) ) {
		    float[] vec = new float[ 3 ];
		    vec[ 0 ] = Float.parseFloat( st.nextToken() );
		    vec[ 1 ] = Float.parseFloat( st.nextToken() );
		    vec[ 2 ] = Float.parseFloat( st.nextToken() );
		    verts.add( vec );
		} else if ( token.equals( "vt" ) ) {
		    float[] vec = new float[ 2 ];
		    vec[ 0 ] = Float.parseFloat( st.nextToken() );
		    vec[ 1 ] = Float.parseFloat( st.nextToken() );
		    texco.add( vec );
		} else if ( token.equals( "vn" ) ) {
		    float[] vec = new float[ 3 ];
		    vec[ 0 ] = Float.parseFloat( st.nextToken() );
		    vec[ 1 ] = Float.parseFloat( st.nextToken() );
		    vec[ 2 ] = Float.parseFloat( st.nextToken() );
		    norms.add( vec );
		} else if ( token.equals( "f" ) ) {
		    // Every corner of a face is appended in order with no triangulation, so the index
		    // buffer holds triangles only when each face has three corners.
		    while ( st.hasMoreTokens() ) {
			// Format is v/vt/vn, where vt and vn may be empty;
			// the first idx is always the vertex index, the second idx 
			// is for tex coords and the last one for the normal
			int[]	fIdx= { -1, -1, -1 };
			token = st.nextToken();
			Matcher m = idxPattern.matcher( token );
			// The slashes are optional, as in 3, 3/2, 3//1 or 3/2/1; for any other token the
			// match fails and the group calls throw IllegalStateException.
			m.matches();
			// OBJ indices are 1-based; unrollBuffers subtracts one when looking them up. A
			// negative index counts back from the last element defined so far (-1 is the last)
			// and is made absolute here.
			fIdx[ 0 ] = absoluteIndex( m.group( 1 ), verts.size() );	// always set v idx
			
			token = m.group( 2 );
			if ( token != null ) // tc idx is optional
			    fIdx[ 1 ] = absoluteIndex( token, texco.size() );
			
			token = m.group( 3 );
			if ( token != null ) // vn idx is also optional
			    fIdx[ 2 ] = absoluteIndex( token, norms.size() );

			vIdxBuf.add( fIdx );
		    }
		}
	    }
	    line = br.readLine();
        }
	
        WavefrontObjFile obj =	new WavefrontObjFile();
	// Buffers are sized from the count of distinct vertex/normal pairs, which unrollBuffers fills
	// exactly.
	int elemCnt	=	getUniqueElements( vIdxBuf );
	obj.vertexBuffer =	Buffers.newDirectFloatBuffer( elemCnt * 3 );
	if ( !norms.isEmpty() ) {
	    obj.normalBuffer =	Buffers.newDirectFloatBuffer( elemCnt * 3 );
	    obj.hasNormals =	true;
	}
	if ( !texco.isEmpty() ) {
	    obj.texCoordBuffer =Buffers.newDirectFloatBuffer( elemCnt * 2 );
	    obj.hasTexCoords =  true;
	}
	obj.indexBuffer	=	Buffers.newDirectIntBuffer( vIdxBuf.size() );
	
	// prevent unnecessary overhead if we just have simple vertices
	if ( !obj.hasNormals && !obj.hasTexCoords ) {
	    // just copy in all vertices and the index vals, made 0-based
	    obj.vertexBuffer =	Buffers.newDirectFloatBuffer( verts.size() * 3 );
	    for ( float[] v:verts )
		obj.vertexBuffer.put( v );
	    for ( int[] a:vIdxBuf )
		obj.indexBuffer.put( a[ 0 ] - 1 );
	} else {
	    unrollBuffers( verts, norms, texco, vIdxBuf, obj, elemCnt );
	}
	
	// Alles fertig --> useablemachen
	obj.vertexBuffer.flip();
	if ( obj.hasNormals )
	    obj.normalBuffer.flip();
	if ( obj.hasTexCoords )
	    obj.texCoordBuffer.flip();
	
	obj.indexBuffer.flip();
	
	System.out.printf( "OBJ loaded successfully: %d verts, %d normals, "
			    + "%d uv tex coords, %d unique indices (%d faces)\n",
			    verts.size(),
			    norms.size(),
			    texco.size(),
			    vIdxBuf.size(),
			    vIdxBuf.size() / 3 );
	
	return obj;
    }
   

     /** A face index made absolute: a negative one counts back from the count elements read so far. */
     private static int absoluteIndex( String token, int count ) {
	int idx = Integer.parseInt( token );
	return idx < 0 ? idx + count + 1 : idx;
     }

     /**
      * Corners sharing both vertex and normal index share one output vertex; a repeated pair keeps
      * the texture coordinate of its first occurrence. Example: corners 1//1, 2//1, 1//2, 1//1
      * give indices 0, 1, 2, 0.
      */
     private static void unrollBuffers( ArrayList<float[]> verts, ArrayList<float[]> norms, ArrayList<float[]> texco, ArrayList<int[]> vIdxBuf, WavefrontObjFile obj, int elemCnt ) {
	 
	// Each unique vertex/normal index combination gets its own
	// entry in the unrolled buffers
	HashMap<Integer,HashMap<Integer,Integer>> combinations =
		new HashMap<Integer, HashMap<Integer, Integer>>( elemCnt );
	    int currentIndex	= 0;
        for ( int i = 0; i < vIdxBuf.size(); i++ ) {
            int[] fIdx = vIdxBuf.get( i );
            HashMap<Integer,Integer> pairs = combinations.get( fIdx[ 0 ] );
            if ( pairs == null ) {
                // push everything into buffers
                obj.vertexBuffer.put( verts.get( fIdx[ 0 ] - 1 ) );
                if ( obj.hasNormals )
		    obj.normalBuffer.put( norms.get( fIdx[ 2 ] - 1 ) );
                if ( obj.hasTexCoords )
		    obj.texCoordBuffer.put( texco.get( fIdx[ 1 ] - 1 ) );
                obj.indexBuffer.put( currentIndex );
                // Save to Map
                pairs = new HashMap<Integer, Integer>();
                pairs.put( fIdx[ 2 ], currentIndex );
                combinations.put( fIdx[ 0 ], pairs );
                currentIndex++;
            } else {
                Integer idx = pairs.get( fIdx[ 2 ] );
                if ( idx == null ) {
		    
                    obj.vertexBuffer.put( verts.get( fIdx[ 0 ] - 1 ) );
                    if ( obj.hasNormals )
			obj.normalBuffer.put( norms.get( fIdx[ 2 ] - 1 ) );
                    if ( obj.hasTexCoords )
			obj.texCoordBuffer.put( texco.get( fIdx[ 1 ] - 1 ) ); 
                    obj.indexBuffer.put( currentIndex );
                    // Save to Map
                    pairs.put( fIdx[ 2 ], currentIndex );
                    currentIndex++;
                } else {
                    // combination already known --> reuse its index
		    obj.indexBuffer.put( idx );
                }
            }
        }
     }
     
     /**
      * Calculate the very element count of the unrolled float buffer.
      * This lets us avoid unnecessary array resizing.
      * 
      * Note: Only vertex and normal indices are considered,
      * texture coordinate indices are ignored.
      */
    private static int getUniqueElements( ArrayList<int[]> indexBuf ) {
	HashMap<Integer,BitSet> pairs =	new HashMap<Integer, BitSet>( indexBuf.size() );
			    
	for ( int[] a:indexBuf ) {
	    BitSet bs = pairs.get( a[ 0 ] );
	    if ( bs == null )
		bs = new BitSet( 8 );
	    // One bit per normal index seen with a vertex index; total cardinality is the number of
	    // distinct pairs. For 1//1, 2//1, 1//2, 1//1 that is 2 + 1 = 3. Shifted by one, so a
	    // missing normal index (-1) takes bit 0.
	    bs.set( a[ 2 ] + 1 );
	    pairs.put( a[ 0 ], bs );
	}
	
	int elemCnt = 0;
        for (BitSet bs : pairs.values()) {
            elemCnt += bs.cardinality();
        }
	    
	return elemCnt;
    }
    
    
    public FloatBuffer getVertexBuffer() {
	return vertexBuffer;
    }
    
    public FloatBuffer getNormalBuffer() {
        return normalBuffer;
    }
    
    public FloatBuffer getTexCoordBuffer() {
	return texCoordBuffer;
    }
    
    public IntBuffer getIndexBuffer() {
	return indexBuffer;
    }

    public boolean hasNormals() {
        return hasNormals;
    }

    public boolean hasTexCoords() {
        return hasTexCoords;
    }
    
}
