package de.torbevio.utils.opengl;

import com.jogamp.common.nio.Buffers;

import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.FloatBuffer;

import javax.vecmath.Vector2f;
import javax.vecmath.Vector3f;
import javax.vecmath.Vector4f;

/**
 * Conversions between javax.vecmath vectors, float arrays and FloatBuffers; each reuses a given
 * store and returns it.
 */
public class VectorUtils {
    
    /**
     * @param store If null, a new Vector2f instance is created.
     */
    public static Vector2f fromGLBuffer( FloatBuffer glBuffer, Vector2f store ) throws BufferUnderflowException {
	if ( store == null ) store = new Vector2f();
	// The relative reads advance the position; it is put back afterwards so the buffer reads as
	// untouched. If fewer than two floats remain, the exception skips the restore and store may
	// hold only x.
	int pos = glBuffer.position();
	store.x = glBuffer.get();
	store.y = glBuffer.get();
	glBuffer.position( pos );
	return store;
    }
    
    /**
     * @param store If null, a new Vector2f instance is created.
     */
    public static Vector2f fromGLBuffer( FloatBuffer glBuffer, int offset, Vector2f store ) throws BufferUnderflowException {
	if ( store == null ) store = new Vector2f();
	int pos = glBuffer.position();
	// offset is an absolute index from the start of the buffer, independent of position; offset +
	// 1 must be below the limit.
	store.x = glBuffer.get( offset );
	store.y = glBuffer.get( offset + 1 );
	glBuffer.position( pos );
	return store;
    }
    
    /**
     * @param store If null, a new FloatBuffer instance is created.
     */
    public static FloatBuffer toGLBuffer( Vector2f vec2, FloatBuffer store ) throws BufferOverflowException {
	// A new buffer holds exactly two floats, so after the puts its position equals its limit; flip
	// or rewind it before reading from it.
	if ( store == null ) store = Buffers.newDirectFloatBuffer( 2 );
	// Relative puts advance the position by two and leave it there, so consecutive calls append
	// vectors one after another.
	store.put( vec2.x ).put( vec2.y );
	return store;
    }
    
    
    /**
     * @param store If null, a new Vector2f instance is created.
     */
    public static Vector2f fromArray( float[] va, int offset, Vector2f store ) throws ArrayIndexOutOfBoundsException {
	if ( store == null ) store = new Vector2f();
	store.set( va[ offset ], va[ offset + 1 ] );
	return store;
    }
    
    /**
     * @param store If null, a new float array is created.
     */
    public static float[] toArray( Vector2f vec2, float[] store, int offset ) throws ArrayIndexOutOfBoundsException {
	// With a null store the new array has only two slots, so offset must be 0.
	if ( store == null ) store = new float[ 2 ];
	store[ offset ]		= vec2.x;
	store[ offset + 1 ]	= vec2.y;
	return store;
    }
    
    
    
    /**
     * @param store If null, a new Vector3f instance is created.
     */
    public static Vector3f fromGLBuffer( FloatBuffer glBuffer, Vector3f store ) throws BufferUnderflowException {
	if ( store == null ) store = new Vector3f();
	// Same position handling as the Vector2f variant, over three floats.
	int pos = glBuffer.position();
	store.x = glBuffer.get();
	store.y = glBuffer.get();
	store.z = glBuffer.get();
	glBuffer.position( pos );
	return store;
    }
    
    /**
     * @param store If null, a new Vector3f instance is created.
     */
    public static Vector3f fromGLBuffer( FloatBuffer glBuffer, int offset, Vector3f store ) throws BufferUnderflowException {
	if ( store == null ) store = new Vector3f();
	int pos = glBuffer.position();
	store.x = glBuffer.get( offset );
	store.y = glBuffer.get( offset + 1 );
	store.z = glBuffer.get( offset + 2 );
	glBuffer.position( pos );
	return store;
    }
    
    /**
     * @param store If null, a new FloatBuffer instance is created.
     */
    public static FloatBuffer toGLBuffer( Vector3f vec3, FloatBuffer store ) throws BufferOverflowException {
	if ( store == null ) store = Buffers.newDirectFloatBuffer( 3 );
	store.put( vec3.x ).put( vec3.y ).put( vec3.z );
	return store;
    }
    
    
    /**
     * @param store If null, a new Vector3f instance is created.
     */
    public static Vector3f fromArray( float[] va, int offset, Vector3f store ) throws ArrayIndexOutOfBoundsException {
	if ( store == null ) store = new Vector3f();
	store.set( va[ offset ], va[ offset + 1 ], va[ offset + 2 ] );
	return store;
    }
    
    /**
     * @param store If null, a new float array is created.
     */
    public static float[] toArray( Vector3f vec3, float[] store, int offset ) throws ArrayIndexOutOfBoundsException {
	// With a null store the new array has three slots, so offset must be 0.
	if ( store == null ) store = new float[ 3 ];
	store[ offset ]		= vec3.x;
	store[ offset + 1 ]	= vec3.y;
	store[ offset + 2 ]	= vec3.z;
	return store;
    }
    
    
    
    
    /**
     * @param store If null, a new Vector4f instance is created.
     */
    public static Vector4f fromGLBuffer( FloatBuffer glBuffer, Vector4f store ) throws BufferUnderflowException {
	if ( store == null ) store = new Vector4f();
	int pos = glBuffer.position();
	store.x = glBuffer.get();
	store.y = glBuffer.get();
	store.z = glBuffer.get();
	store.w = glBuffer.get();
	glBuffer.position( pos );
	return store;
    }
    
    /**
     * @param store If null, a new Vector4f instance is created.
     */
    public static Vector4f fromGLBuffer( FloatBuffer glBuffer, int offset, Vector4f store ) throws BufferUnderflowException {
	if ( store == null ) store = new Vector4f();
	int pos = glBuffer.position();
	store.x = glBuffer.get( offset );
	store.y = glBuffer.get( offset + 1 );
	store.z = glBuffer.get( offset + 2 );
	store.w = glBuffer.get( offset + 3 );
	glBuffer.position( pos );
	return store;
    }
    
    /**
     * @param store If null, a new FloatBuffer instance is created.
     */
    public static FloatBuffer toGLBuffer( Vector4f vec4, FloatBuffer store ) throws BufferOverflowException {
	if ( store == null ) store = Buffers.newDirectFloatBuffer( 4 );
	store.put( vec4.x ).put( vec4.y ).put( vec4.z ).put( vec4.w );
	return store;
    }
    
    
    /**
     * @param store If null, a new Vector4f instance is created.
     */
    public static Vector4f fromArray( float[] va, int offset, Vector4f store ) throws ArrayIndexOutOfBoundsException {
	if ( store == null ) store = new Vector4f();
	store.set( va[ offset ], va[ offset + 1 ], va[ offset + 2 ], va[ offset + 3 ] );
	return store;
    }
    
    /**
     * @param store If null, a new float array is created.
     */
    public static float[] toArray( Vector4f vec4, float[] store, int offset ) throws ArrayIndexOutOfBoundsException {
	// With a null store the new array has four slots, so offset must be 0.
	if ( store == null ) store = new float[ 4 ];
	store[ offset ]		= vec4.x;
	store[ offset + 1 ]	= vec4.y;
	store[ offset + 2 ]	= vec4.z;
        store[ offset + 3 ]	= vec4.w;
	return store;
    }
    
    /**
     * calculates A x B =&gt; store
     * <br />if <i>store</i> param is <i>null</i>, a new array is created
     * 
     * @param a input vector
     * @param b input vector
     * @param store output vector
     * @return A x B
     */
    public static float[] cross( float[] a, float[] b, float[] store ) throws ArrayIndexOutOfBoundsException {
        // store must not be the same array as a or b: store[0] is written before a[0] and b[0] are
        // read for the later components. Example: (1,0,0) x (0,1,0) gives (0,0,1).
        if ( store == null ) store = new float[ 3 ];
        store[0] = (a[1] * b[2]) - (a[2] * b[1]);
        store[1] = (a[2] * b[0]) - (a[0] * b[2]);
        store[2] = (a[0] * b[1]) - (a[1] * b[0]);
        return store;
    }
}
