package de.fraunhofer.iais.cgis.timegl;

import com.jogamp.common.nio.Buffers;

import java.nio.Buffer;
import java.nio.FloatBuffer;

/** ClientBuffer object for a shader program
 * keeps a reference to a GL name, a buffer and a type info
 */
public class ClientSideBuffer {

	/**
	 * -1 means no GL name yet. hasGLName treats 0 as unnamed as well.
	 */
	private Integer GLName = -1;
	private boolean updated;
	private Buffer buffer;
	private int attrSize;
	/**
	 * Highest index written through put. It does not affect getSize.
	 */
	private int maxIdx = 0;
	private int bufferData;
	private int bufferType;
	private boolean locked = false;
	private boolean objectSetBuffer = true;
	private boolean deprecatedOldDataBuffer;
	
	public ClientSideBuffer() {
	}
	public ClientSideBuffer(Integer name, Buffer buffer) {
		this.GLName = name;
		this.buffer = buffer;
	}
	public Integer getName() {
		return GLName;
	}
	public void setName(Integer GLName) {
		this.GLName = GLName;
	}
	
	public boolean hasGLName() {
		return !(GLName.equals(-1) || GLName.equals(0));
	}
	
	public int getBufferData() {
		return this.bufferData;
	}
	
	public void setBufferData(int bufferData) {
		this.bufferData = bufferData;
	}
	
	public boolean isUpdated() {
		return updated;
	}
	public void setUpdated(boolean updated) {
		this.updated = updated;
	}
	public Buffer getBuffer() {
		return buffer;
	}
	public void setBuffer(Buffer buffer) {
		this.buffer = buffer;
	}
	public void setLocked(boolean locked) {
		this.locked = locked;
	}
	
	public boolean isLocked() {
		return locked;
	}
	
	public int getBufferType() {
		return bufferType;
	}
	public void setBufferType(int GLBufferType) {
		this.bufferType = GLBufferType;
	}
	public void put(int idx, float value) {
		// Grows the buffer first so the absolute put stays in range. Non-float buffers are not
		// written, but maxIdx is still updated.
		checkRangeAndExtend(idx);
		if (buffer instanceof FloatBuffer) {
			((FloatBuffer)buffer).put(idx, value);
		}
		if (idx > maxIdx) {
			maxIdx = idx;
		}
	}
	
	/** Gets the size in bytes of the buffer.
	 * @return
	 */
	public int getSize() {
		int sizeOf = 1;
		if (buffer instanceof FloatBuffer) {
			sizeOf = 4;
		}
		// Uses limit, not maxIdx, and a grown buffer has limit equal to capacity. For example, 80
		// floats upload as 320 bytes.
		return buffer.limit()*sizeOf;
	}
	public void setAttrSize(int attrSize) {
		this.attrSize = attrSize;
	}
	public int getAttrSize() {
		return this.attrSize;
	}
	
	/** If the buffer is from an ObjectSet, it can be
	 * cloned for comparisons between old data and new data,
	 * but cannot be removed from the shader/buffer list,
	 * once added, since it is connected to a shader program.
	 * 
	 * @param objectSetBuffer
	 */
	public void setObjectSetBuffer(boolean objectSetBuffer) {
		this.objectSetBuffer = objectSetBuffer;
	}
	
	public boolean isObjectSetBuffer() {
		return this.objectSetBuffer;
	}
	
	public void setDeprecatedOldDataBuffer(boolean deprecated) {
		this.deprecatedOldDataBuffer = deprecated;
	}
	
	public boolean isDeprecatedOldDataBuffer() {
		return deprecatedOldDataBuffer;
	}

	/** Resets the Buffer, that is: it sets the position to 0 and the limit
	 * to the capacity, without re-allocating the buffer.
	 * Also subsequent get and put operations will start from the beginning.
	 */
	public void clear() {
		this.buffer.clear();
	}

	/** Checks whether the index at which a value is to be put is even
	 * in the range of the backing buffer. If not, a new allocation will
	 * be needed for the buffer.
	 * See BufferManager for information about the allocation size. 
	 *  
	 * @param idx
	 * 		Index of the value which will be put into the buffer
	 */
	private void checkRangeAndExtend(int idx) {
		// Assumes a FloatBuffer backing. A buffer with capacity 40 grows on idx 40 to 80. On idx
		// 200 doubling is too small, so it rounds up to a multiple of 40: ceil(201/40) = 6, which
		// gives 240.
		int shift = idx-buffer.capacity();
			
		if (shift >= 0) {
		    
			Buffer oldBuffer = buffer;
			
			//The new size of the buffer (buffer_growth_rate * oldCapacity)
			int newSize = (int) (buffer.capacity() * BufferManager.BUFFER_GROWTH_RATE);
			if (newSize <= idx) {
				newSize = (int) Math.ceil((double)(idx + 1)/buffer.capacity()) * buffer.capacity();
			}
			
			//Create a new float buffer with the new size
			FloatBuffer newBuffer = Buffers.newDirectFloatBuffer(newSize);
			
	        //Copy old values and put into new buffer
			float[] dst = new float[oldBuffer.capacity()]; //ALLOCATES A TEMPBUFFER, THAT SHOULD BE OPTIMIZED!!!!
			// Rewinds before the bulk copy so every old value is read. Slots past the old capacity
			// start as zero.
			oldBuffer.rewind();
			((FloatBuffer) oldBuffer).get(dst, 0, oldBuffer.capacity());
			newBuffer.put(dst, 0, oldBuffer.capacity());
			// The new buffer is left at position 0, with its limit equal to its full capacity.
			newBuffer.rewind();
			this.buffer = newBuffer;
			
		}
	}
}
