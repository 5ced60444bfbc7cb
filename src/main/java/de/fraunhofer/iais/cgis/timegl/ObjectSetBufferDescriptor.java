/*
 * Keeps the client-side buffers of one object set, keyed by buffer type. Only the first buffer
 * added for a type is kept, and the map is created on the first add. cloneBuffer gives the target
 * buffer its own copy of the source data. swapBuffers only exchanges the two buffer references.
 */
package de.fraunhofer.iais.cgis.timegl;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Storage for the client-side buffers of one object set, keyed by buffer type
 *
 */
public class ObjectSetBufferDescriptor {
	private HashMap<Integer, ClientSideBuffer> buffers;
	private String objectSetName;
	private boolean deprecatedOldDataBuffer;
	
	public ObjectSetBufferDescriptor(String objectSetName) {
		this.objectSetName = objectSetName;
	}
	
	public void addBuffer(int bufferType, ClientSideBuffer buffer) {
		if(buffers == null) {
			buffers = new HashMap<>();
		}
		
		// If a type is already present, the new buffer is ignored and setBufferData is never
		// called on it.
		if(this.buffers.containsKey(bufferType)) {
			return;
		} else {
			buffer.setBufferData(bufferType);
			this.buffers.put(bufferType, buffer);
		}
	}
	public Iterator<Integer> getBufferIterator() {
		return this.buffers.keySet().iterator();
	}
	public ClientSideBuffer getBuffer(int bufferType) {
		return this.buffers.get(bufferType);
	}
	
	public ArrayList<String> getBufferNames() {
		return new ArrayList<>(0);
	}

	public void clearBuffer(int bufferType) {
		buffers.get(bufferType).clear();
	}
	
	public void cloneBuffer(int bufferType, int cloneBufferType) {
		java.nio.Buffer srcBuffer = buffers.get(bufferType).getBuffer();
		java.nio.Buffer dstBuffer = buffers.get(cloneBufferType).getBuffer();
		
		if( (srcBuffer instanceof FloatBuffer) && (dstBuffer instanceof FloatBuffer) ) {
			FloatBuffer srcFloats = (FloatBuffer)srcBuffer;
			FloatBuffer dstFloats = (FloatBuffer)dstBuffer;
			
			// The target gets a new FloatBuffer sized to the source capacity, so it does not share
			// storage with the source.
			dstFloats = FloatBuffer.allocate(srcFloats.capacity());
			
			// rewind moves the position to 0 without touching the limit, so put copies the source
			// from 0 up to its limit. The rewinds afterwards leave both buffers ready to be read
			// from the start.
			srcFloats.rewind();
			dstFloats.put(srcFloats);
			srcFloats.rewind();
			
			dstFloats.rewind();
			
			buffers.get(cloneBufferType).setBuffer(dstFloats);
		}
	}

	public void swapBuffers(int bufferA, int bufferB) {
		java.nio.Buffer bufA = buffers.get(bufferA).getBuffer();
		Buffer bufB = buffers.get(bufferB).getBuffer();
		
		// Only float buffers are exchanged. Any other pair is left as it is.
		if( (bufA instanceof FloatBuffer) && (bufB instanceof FloatBuffer) ) {
			FloatBuffer floatA = ((FloatBuffer) bufA);
			FloatBuffer floatB = ((FloatBuffer) bufB);
			
			FloatBuffer newB = floatA;
			floatA = floatB;
			floatB = newB;

			buffers.get(bufferA).setBuffer(floatA);
			buffers.get(bufferB).setBuffer(floatB);
		}
	}
	
	public boolean hasBuffer(int bufferData) {
		// This checks for null because the map does not exist until the first addBuffer.
		return this.buffers != null && this.buffers.containsKey(bufferData);
	}

	public void removeBuffer(int bufferData) {
		this.buffers.remove(bufferData);
	}
}
