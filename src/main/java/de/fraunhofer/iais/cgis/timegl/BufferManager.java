package de.fraunhofer.iais.cgis.timegl;

import com.jogamp.common.nio.Buffers;
import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL3;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Handles all tasks related to Client Side Buffers
 * and the management of vertex buffer objects.
 */

public class BufferManager {

	/**
	 * Read by ClientSideBuffer when it grows. With 2.0, a 40-float buffer grows to 80.
	 */
	static float BUFFER_GROWTH_RATE = 2.0f;
	private final int DEFAULT_BUFFER_SIZE = 40;
	private GL3 gl = null;
	
	//Client side buffers waiting for upload to the GPU
	private HashSet<ClientSideBuffer> updatedClientBuffers = null;
	/**
	 * Non-null only while an upload pass is iterating updatedClientBuffers. Every method that
	 * registers a buffer polls this field and waits until it is null again.
	 */
	private Iterator<ClientSideBuffer> iterUpdClientBuffers = null;
	/**
	 * Polling interval for those waits, in milliseconds.
	 */
	private int threadWaitingTime = 2;
	
	//Maps from object set name to the buffer data available for that set
	private HashMap<String, ObjectSetBufferDescriptor> objSetBufDescriptorsMap = null;
	
	//Maps from buffer name to corresponding client side buffer
	private HashMap<String, ClientSideBuffer> standaloneBufferMap = null;
	
	//Singleton instance
	private static BufferManager instance = null;
	
	//Buffer lock for syncing buffers over all objectsets/shader programs
	private boolean buffersLocked = false;
	
	private BufferManager() {
		objSetBufDescriptorsMap = new HashMap<String, ObjectSetBufferDescriptor>();
		standaloneBufferMap = new HashMap<String, ClientSideBuffer>();
		updatedClientBuffers = new HashSet<ClientSideBuffer>();
	}
	
	/**
	 * Created on first call. All later calls return the same manager.
	 */
	public static  BufferManager getInstance() {
		if (instance == null) {
			instance = new BufferManager();
		}
		return instance;
	}
	
	/**
	 * Must be called before anything that issues GL calls. Only the GL3 view of the context is
	 * kept.
	 */
	public void setPipeline(GL gl) {
		this.gl = gl.getGL3();
	}
	
	/** Sets a client side buffer as updated, so it can be uploaded to the GPU
	 * 
	 * @param objectSetName
	 * 		The name of the object set
	 * @param bufferData	
	 * 		The buffer data (index) to be uploaded
	 */
	public void setClientBufferUpdated(String objectSetName, int bufferData) {
		// An unknown object set name fails with NullPointerException here, before the null check
		// on the buffer is reached.
		setClientBufferUpdated(objSetBufDescriptorsMap.get(objectSetName).getBuffer(bufferData));
	}
	public void setClientBufferUpdated(ClientSideBuffer buffer) {
		if (buffer == null) {
			throw new IllegalStateException("Buffer under specified name does not exist.");
		}
		
		// Waits until no upload pass is iterating, so the set is not modified mid-iteration. After
		// an interrupt the stack trace is printed and the wait goes on.
		while (iterUpdClientBuffers != null) {
			try {
				Thread.sleep(threadWaitingTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// The set holds each buffer once, so registering the same buffer twice still uploads it
		// only once per pass.
		synchronized (this) { updatedClientBuffers.add(buffer); }
	}
	
	/** Puts a float value on a ClientSideBuffer under a specific buffer data name
	 * @param objectSetName
	 * 		Name of the object set
	 * @param bufferData
	 * 		The buffer data (index)
	 * @param idx
	 * 		The index where the value is to be placed.
	 * @param value
	 * 		The value itself
	 */
	public void uploadItemToClientSideBuffer(String objectSetName, int bufferData, int idx, float value) {
		ClientSideBuffer buffer = objSetBufDescriptorsMap.get(objectSetName).getBuffer(bufferData);
		if (buffer == null) {
			throw new IllegalStateException("Buffer under specified name does not exist.");
		}
		// The buffer may grow here, but the GPU copy changes only after the buffer is registered
		// with setClientBufferUpdated.
		buffer.put(idx, value);
	}
	
	/**
	 * Uploads the data from all updated buffers to
	 * the corresponding vertex buffer objects.
	 * If the buffers have not been added to the pipeline yet and have no
	 * GL name, this is done here as well. 
	 */
	public synchronized void uploadDataFromUpdatedClientBuffers() {
		// Assigning the iterator marks the pass as running for the waiting methods.
		iterUpdClientBuffers = updatedClientBuffers.iterator();
		try {

		HashSet<ClientSideBuffer> newUpdatedClientSideBuffers = new HashSet<ClientSideBuffer>();
		ClientSideBuffer buffer = null;
		
		/* Iterate over all updated client side buffers
		 * and upload their data to the corresponding GPU buffers
		 */
		while(iterUpdClientBuffers.hasNext()) {
			buffer = iterUpdClientBuffers.next();
			//If object set buffers are locked or the buffer itself is locked,
			//keep it for a later upload
			if (buffersLocked && buffer.isObjectSetBuffer() 
					|| buffer.isLocked()) {
				newUpdatedClientSideBuffers.add(buffer);
				
				//Skip the buffer iteration for this buffer (do not upload)
				continue;
			} else {
				//Create and add a new Vertex Buffer Objects (VBO)
				//if one had not been added before
				if (!buffer.hasGLName()) {
					// A buffer created off the GL thread still has name 0. It gets a real GL name
					// here, on its first upload.
					IntBuffer bName = Buffers.newDirectIntBuffer(1);	
					gl.glGenBuffers(1, bName);
					buffer.setName(bName.get(0));
					// Prints the first 20 values of the newly named buffer to standard output.
					this.displayBuffer((FloatBuffer)buffer.getBuffer());
				}
			}
			
			gl.glBindBuffer(buffer.getBufferType(), buffer.getName());				
			// The whole buffer is sent each time, sized as limit times 4 for floats. For example,
			// 40 floats give 160 bytes.
			gl.glBufferData(buffer.getBufferType(), buffer.getSize(),
					buffer.getBuffer(), GL3.GL_STATIC_DRAW);
			// Unbinds the target so later GL calls cannot change this buffer.
			gl.glBindBuffer(buffer.getBufferType(), 0);
		}
		// Only the deferred buffers remain queued. Every buffer uploaded in this pass is dropped
		// from the set.
		updatedClientBuffers = newUpdatedClientSideBuffers;
		
		} finally {
		// Clearing the iterator releases the methods waiting to register buffers.
		iterUpdClientBuffers = null;
		}
	}
	
	/** Creates an old data buffer (at index bufferData + 2) holding a copy
	 * of the content of the given buffer data
	 * @param objectSetName
	 * 	The name of the object set
	 * @param bufferData
	 * 	The index of the buffer data (each begins with 0)
	 */
	public void cloneOldDataBuffer(String objectSetName, int bufferData, int attrSize) {
		//If the old data buffer already exists, pass
		ObjectSetBufferDescriptor objSetBufDesc = objSetBufDescriptorsMap.get(objectSetName);
		// The old-data copy lives two indexes above its source: 0 maps to 2 and 1 maps to 3.
		ClientSideBuffer oldDataBuffer = objSetBufDesc.getBuffer(bufferData + 2);
		if (oldDataBuffer != null) {
			return;
		}

		//Clone the buffer content
		objSetBufDesc.addBuffer(bufferData + 2, createBuffer(GL3.GL_FLOAT, attrSize));
		// The target buffer must be added before cloning so that index bufferData + 2 exists.
		objSetBufDesc.cloneBuffer(bufferData, bufferData + 2);
	}
	
	
	/** Creates a simple client side buffer with an attribute size (attrSize)
	 * and a buffer type (bufferType), where "attrSize" is the size
	 * of one stride (amount of floats in one set of vertex attributes, 
	 * eg. 4 values for color) and "bufferType" specifies the target of GL buffer operations.
	 * The backing buffer is always allocated with the default size.
	 * */
	private ClientSideBuffer createBuffer(int dataType, int attrSize, int bufferType, int size) {

		ClientSideBuffer csBuffer = new ClientSideBuffer();
		// Create direct buffer name holder buffer object
		IntBuffer bName = Buffers.newDirectIntBuffer(1);
		
		//Generate a new buffer name if the OpenGL Context is being
		//executed on this thread
		try {
			// GL names can only be generated on the GL thread. On any other thread the name stays
			// 0 and is assigned at upload.
			if (DrawManager.isGLCompatible(Thread.currentThread()
					.getId())) {
				// Generate buffer name and store it in buffer object
				gl.glGenBuffers(1, bName);
			}
		} catch (Exception e) {
			// Any exception from the check or the GL call is swallowed, and the buffer is still
			// created.
			BufferManager.getGLError(gl);
		}

		csBuffer.setName(bName.get(0));
		csBuffer.setAttrSize(attrSize);
		csBuffer.setBufferType(bufferType);
		
		// Initialize type dependent buffer with a default size
		if (dataType == GL3.GL_FLOAT) {
			// Only GL_FLOAT gets a backing buffer. Any other data type leaves it null.
			csBuffer.setBuffer(Buffers.newDirectFloatBuffer(DEFAULT_BUFFER_SIZE));
		}

		// Register ClientSideBuffer for upload to vertex buffer objects
		while (iterUpdClientBuffers != null) {
			try {
				Thread.currentThread();
				Thread.sleep(threadWaitingTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Queued so that the first upload pass creates its GPU storage.
		synchronized (this) { updatedClientBuffers.add(csBuffer); }
		
		return csBuffer;
	}
	private ClientSideBuffer createBuffer(int dataType, int attrSize, int bufferType) {
		return createBuffer(dataType, attrSize,bufferType,
				DEFAULT_BUFFER_SIZE);
	
	}
	private ClientSideBuffer createBuffer(int dataType, int attrSize) {
		return createBuffer(dataType, attrSize, GL3.GL_ARRAY_BUFFER);
	}
	
	private void initDefault(ObjectSetBufferDescriptor objSetDesc) {
		// Index 0 holds 3 floats per vertex and index 1 holds 4. enableBufferSet also uses these
		// indexes as attribute locations.
		objSetDesc.addBuffer(0, createBuffer(GL3.GL_FLOAT, 3));
		objSetDesc.addBuffer(1, createBuffer(GL3.GL_FLOAT, 4));
	}  
	
	/** Removes one buffer from the map
	 * 
	 * @param objectSetName
	 * 		The object set name
	 * @param bufferData
	 * 		The buffer data (index)
	 */
	public void removeBuffer(String objectSetName, int bufferData) {
		
		ObjectSetBufferDescriptor objSetBufDesc = objSetBufDescriptorsMap.get(objectSetName);
		
		//If no buffer exists for bufferData, pass
		if (!objSetBufDesc.hasBuffer(bufferData) ) {
			return;
		}
		
		/*Delete the GL buffer and remove the buffer
		 * under the specified index from the descriptor. 
		 */
		IntBuffer bName =  Buffers.newDirectIntBuffer(1);
		bName.put(objSetBufDesc.getBuffer(bufferData).getName());
		bName.rewind();
		// The GL buffer is deleted before the descriptor entry is removed, because its name is
		// read from that entry.
		gl.glDeleteBuffers(1, bName);
		
		objSetBufDesc.removeBuffer(bufferData);
	}
	
	public void clearBufferSet(String objectSetName) {
		ObjectSetBufferDescriptor objSetBufDesc = objSetBufDescriptorsMap.get(objectSetName);
		// Only indexes 0 and 1 are cleared. Old-data copies at 2 and 3 are left as they are.
		objSetBufDesc.clearBuffer(0);
		objSetBufDesc.clearBuffer(1);
	}
	
	/** Add another ObjectSet to the Manager. Necessary before a buffer can
	 * be added to the ObjectSet!
	 * 
	 * @param objectSetName The unique name of the ObjectSet.
	 */
	public void addBufferObjectSet(String objectSetName) {
		// Adding an existing name replaces its descriptor with freshly created default buffers.
		ObjectSetBufferDescriptor objSetBufDesc = new ObjectSetBufferDescriptor(objectSetName);
		initDefault(objSetBufDesc);
		objSetBufDescriptorsMap.put(objectSetName, objSetBufDesc);
	}
	
	/**
	 * @param bufferName
	 * 			The name of the stand alone buffer
	 * @param dataType
	 * 			The data type of the buffer
	 * @param attrSize
	 * 			The size of one 
	 * @param bufferType
	 * 			The type of the internal GL Buffer Type.
	 * @param size
	 * 			The requested initial size; the buffer is created with the default size.
	 */
	public void addStandAloneBuffer(String bufferName, int dataType, int attrSize, int bufferType, int size) {
		ClientSideBuffer cs = createBuffer(dataType, attrSize, bufferType, size);
		// Marked as standalone, so setBuffersLocked does not hold it back.
		cs.setObjectSetBuffer(false);
		standaloneBufferMap.put(bufferName, cs);
	}
	
	/**
	 * @param bufferName
	 * 			The name of the stand alone buffer
	 * @param dataType
	 * 			The data type of the buffer
	 * @param attrSize
	 * 			The size of one 
	 * @param bufferType
	 * 			The type of the internal GL Buffer Type.
	 */
	public void addStandAloneBuffer(String bufferName, int dataType, int attrSize, int bufferType) {
		// This overload keeps the default object-set flag, so setBuffersLocked does hold this
		// buffer back.
		ClientSideBuffer cs = createBuffer(dataType, attrSize, bufferType);
		standaloneBufferMap.put(bufferName, cs);
	}
	
	public ClientSideBuffer getStandAloneBuffer(String bufferName) {
		return standaloneBufferMap.get(bufferName);
	}
	
	public boolean objectSetAdded(String objectSetName) {
		return objSetBufDescriptorsMap.containsKey(objectSetName);
	}
	
	/** Binds a buffer to the VertexArrayObject of the input assembler
	 * and enables the buffer to be read by the Pipeline
	 * @param objectSetName
	 * 		The name of the object set
	 */
	public void enableBufferSet(String objectSetName, boolean enable) {
		ObjectSetBufferDescriptor objSetBufDesc = objSetBufDescriptorsMap.get(objectSetName);
		
		//1. Enable all needed buffers for the specified objectset
		Iterator<Integer> iter = objSetBufDesc.getBufferIterator();
		
		// Each buffer index is also its vertex attribute location, so shader inputs must use
		// locations 0 and 1, plus 2 and 3 when old-data copies exist.
		while (iter.hasNext()) {
			Integer bufferData = iter.next();

			ClientSideBuffer buffer = objSetBufDesc.getBuffer(bufferData);			
			if (objectSetName.equals("BOXES")) {
			}
			// ArrayBuffer since it only stores vertex attributes 
			gl.glBindBuffer(GL3.GL_ARRAY_BUFFER, buffer.getName());

			// Changes VertexArrayObject because of ArrayBuffer enabled
			gl.glVertexAttribPointer(bufferData, buffer.getAttrSize(),
					GL3.GL_FLOAT, false, 0, 0);
			
			if (enable) {
				gl.glEnableVertexAttribArray(bufferData);
			} else {
				gl.glDisableVertexAttribArray(bufferData);
			}
		}
	}

	
	
	/** While locked, object set buffers are not uploaded to the GPU
	 *  but kept for a later upload. */
	public void setBuffersLocked(boolean locked) {
		// Takes effect at the next upload pass. Buffers locked individually stay held back
		// regardless of this flag.
		this.buffersLocked = locked;
	}

	/** Sets an old data buffer as deprecated
	 * @param objectSetName
	 * @param bufferData
	 */
	public void setOldDataBufferDeprecated(String objectSetName, int bufferData, boolean deprecated) {
		ObjectSetBufferDescriptor objSetBufDesc = objSetBufDescriptorsMap.get(objectSetName);
		// Expects cloneOldDataBuffer to have created the buffer at bufferData + 2.
		objSetBufDesc.getBuffer(bufferData).setDeprecatedOldDataBuffer(deprecated);
		
		//Swap the buffer data for both old and new buffers
		objSetBufDesc.swapBuffers(bufferData, bufferData + 2);
		
		//Register buffer for upload
		while (iterUpdClientBuffers != null) {
			try {
				Thread.currentThread();
				Thread.sleep(threadWaitingTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Only the buffer now at bufferData + 2 is queued for upload.
		synchronized (this) { updatedClientBuffers.add(objSetBufDesc.getBuffer(bufferData + 2)); }

	}
	
	
	public static void displayBuffer(FloatBuffer buffer) {	
		
		// Capacity must be at least 20 for the print loop. The default of 40 meets this.
		float[] values = new float[buffer.capacity()];
		buffer.rewind();
		buffer.get(values, 0, buffer.capacity());
		
		for (int i = 0; i < 20; i++) {
			System.out.print(""+values[i]+" ");
		}
		System.out.println("");
		// Rewinds so callers see position 0 again after the bulk read.
		buffer.rewind();
	}
	

	/** OpenGL helper function
	 * @param gl
	 * 		GL3
	 * @return
	 * 		String representing the error code.
	 */
	public static String getGLError(GL gl) {
		int err = GL3.GL_NO_ERROR;
		String errStr = "NO NAME FOR THIS ERROR";
		switch (err) {
	        case (GL3.GL_NO_ERROR): errStr = "GL_NO_ERROR"; break;
	        case (GL3.GL_INVALID_ENUM ): errStr = "GL_INVALID_ENUM"; break;
	        case (GL3.GL_INVALID_VALUE): errStr = "GL_INVALID_VALUE"; break;
	        case (GL3.GL_INVALID_OPERATION): errStr = "GL_INVALID_OPERATION"; break;
	        case (1283): errStr = "GL_STACK_OVERFLOW"; break;
	        case (1284): errStr = "GL_STACK_UNDERFLOW"; break;
	        case (GL3.GL_OUT_OF_MEMORY): errStr = "GL_OUT_OF_MEMORY"; break;
	        case (GL3.GL_INVALID_FRAMEBUFFER_OPERATION ): errStr = "GL_INVALID_FRAMEBUFFER_OPERATION"; break;
	        case (32817): errStr = "GL_TABLE_TOO_LARGE"; break;  
	        default: errStr = "UNKNOWN_ERROR CONSTANT: 0x" + Integer.toHexString(err);
		}
		if (errStr.equals("GL_NO_ERROR")) {
			System.out.println(errStr);
		} else {
			System.out.println("**************"+errStr+"*************");
		}
		return errStr;
	}

}
