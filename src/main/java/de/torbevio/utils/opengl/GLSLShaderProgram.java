/*
 * Wraps one GL shader program: shader objects are registered with attachShader, and link pushes
 * pending attach and detach changes to GL, links, and clears the uniform caches. Link and
 * validation flags are cleared by any change to shaders or attribute bindings, which lets activate
 * link and validate lazily before calling glUseProgram. Uniform, block and attribute lookups read
 * caches that gatherUniformInformation fills from GL queries after a link; the overloads taking a
 * GL fill them on demand, while the others read them as they are. One static int buffer and one
 * static byte buffer serve every GL query of every instance, so each use rewinds them first.
 * Static factories load sources, create shader objects, attach them and link in one call.
 */
package de.torbevio.utils.opengl;

import com.jogamp.common.nio.Buffers;
import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2GL3;
import com.jogamp.opengl.GL3;

import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GLSLShaderProgram {

	// Shader Program
	private int _program = -1;

	/**
	 * Name used in log and toString text; when no label is given it falls back to the decimal
	 * program number.
	 */
	private String _label = null;

	// Attached Shaders Objects
	private HashMap<GLSLShaderObject, java.lang.Boolean> _shaderList;

	// Shaders detached since the last link that are still attached on the GL side
	private ArrayList<GLSLShaderObject> _detachedShaders = new ArrayList<GLSLShaderObject>();

	// Shader Attribute Location cache
	private HashMap<String, Integer> _attributeMap;

	// Shader Uniform cache
	private GLSLShaderUniform[] _uniforms = null;

	/**
	 * Keyed by full uniform name, plus the base name for array uniforms; it is emptied whenever
	 * link or gatherUniformInformation runs.
	 */
	private HashMap<String, GLSLShaderUniform> _uniformMap = new HashMap<String, GLSLShaderUniform>();

	// Shader Uniform Block cache
	private GLSLShaderUniformBlock _defaultUniformBlock;
	/**
	 * Indexed by GL uniform block index; null means block data has not been gathered since the
	 * last link.
	 */
	private GLSLShaderUniformBlock[] _uniformBlocks = null;
	private HashMap<String, GLSLShaderUniformBlock> _uniformBlockMap = new HashMap<String, GLSLShaderUniformBlock>();

	// Shader program state
	private boolean _validated = true;
	/**
	 * The constructor resets this flag and _validated to false, so a new program is treated as
	 * unlinked until link succeeds.
	 */
	private boolean _linked = true;
	private boolean _deleted = false;

	// Detail
	private static final IntBuffer iBuf = Buffers.newDirectIntBuffer(1);
	/**
	 * Shared scratch buffer for uniform names and info logs; getGLInfoLog replaces it with a
	 * larger one when a log does not fit, and the larger size then serves every instance.
	 */
	private static ByteBuffer logBuf = Buffers.newDirectByteBuffer(GLSLShaderProgram.DEFAULT_LOG_LENGTH);
	private static final int DEFAULT_LOG_LENGTH = 2048;
	/**
	 * Cached GL_MAX_DRAW_BUFFERS value; -1 means it has not been queried yet.
	 */
	private static int glMaxDrawBuffers = -1;

	public GLSLShaderProgram(final GL2GL3 gl) {
		this(gl, null);
	}

	public GLSLShaderProgram(final GL2GL3 gl, final String label) {
		this._shaderList = new HashMap<GLSLShaderObject, Boolean>();
		this._attributeMap = new HashMap<String, Integer>();
		this._uniformMap = new HashMap<String, GLSLShaderUniform>();

		// Setting up state variables for new program
		this._uniformMap.clear();
		this._uniformBlocks = null;
		this._uniformBlockMap.clear();
		// Requires a current GL context; the program number is taken before the label so an absent
		// label can fall back to it.
		this._program = gl.glCreateProgram();
		this._linked = false;
		this._validated = false;
		this._label = (label != null ? label : Integer.toString(this._program));
	}

	/**
	 * Shaders are only recorded here; the GL attach happens at the next link. Adding a shader
	 * already in the list changes nothing and keeps the link state.
	 */
	public void attachShader(final GLSLShaderObject shader) throws IllegalStateException {
		// A deleted shader object can no longer be attached, so this is rejected at once rather
		// than failing later during link.
		if (shader.isDeleted()) {
			throw new IllegalStateException("Shader object #" + shader.getShaderId() + " has been deleted!");
		}
		if (!this._shaderList.containsKey(shader)) {
			this._shaderList.put(shader, Boolean.FALSE);
			this._linked = false;
			this._validated = false;
		}
	}

	/**
	 * Looks the shader up by its GL id and detaches it; if no attached shader has that id, null is
	 * returned but the program is still marked unlinked.
	 */
	public GLSLShaderObject detachShader(final int shaderId) {
		final GLSLShaderObject removed = getShader(shaderId);
		detachShader(removed);

		this._linked = false;
		this._validated = false;
		return removed;
	}

	/**
	 * Removes the shader from the list; if link had already attached it on the GL side, it is
	 * queued for glDetachShader at the next link. A shader that was registered but never linked is
	 * simply dropped and the method returns false.
	 */
	public boolean detachShader(final GLSLShaderObject shader) {
		final boolean wasAttached = Boolean.TRUE.equals(this._shaderList.remove(shader));
		if (wasAttached) {
			this._detachedShaders.add(shader);
			this._linked = false;
			this._validated = false;
		}
		return wasAttached;
	}

	/**
	 * Linear search over the attached shaders; returns null when none has the given id.
	 */
	public GLSLShaderObject getShader(final int shaderId) {
		GLSLShaderObject so = null;
		for (final GLSLShaderObject o : this._shaderList.keySet()) {
			if (o.getShaderId() == shaderId) {
				so = o;
				break;
			}
		}
		return so;
	}

	/**
	 * The order of the returned array follows HashMap iteration, not the order of attachShader
	 * calls.
	 */
	public GLSLShaderObject[] getAttachedShaders() {
		final GLSLShaderObject[] soa = new GLSLShaderObject[this._shaderList.size()];
		this._shaderList.keySet().toArray(soa);
		return soa;
	}

	/**
	 * Applies the pending shader changes to GL and links; returns the GL link status and leaves
	 * the program unvalidated. Throws before touching GL if the program was deleted or never got a
	 * valid name.
	 */
	public boolean link(final GL2GL3 gl) throws IllegalStateException {
		if ((this._program <= 0) || this._deleted) {
			throw new IllegalStateException("Invalid program handle #" + this._program + " or program has been deleted!");
		}
		// Shaders detached since the last link leave the GL program before it links again.
		for (final GLSLShaderObject so : this._detachedShaders) {
			gl.glDetachShader(this._program, so.getShaderId());
		}
		this._detachedShaders.clear();
		for (final Map.Entry<GLSLShaderObject, java.lang.Boolean> so : this._shaderList.entrySet()) {
			// Only shaders not yet attached on the GL side are processed, so a relink does not
			// attach the same shader twice.
			if (!so.getValue().booleanValue()) {
				// A shader that fails to compile is still attached; the warning and shader log go
				// to stderr, and the link status reports the failure.
				if (!so.getKey().isCompiled()) {
					if (!so.getKey().compile(gl)) {
						System.err.printf("WARNING! Attached %s shader (id %d) for program #%d failed to compile, linking will fail.\n", getSOTypeString(so.getKey().getType()), Integer.valueOf(so.getKey().getShaderId()), Integer.valueOf(this._program));
						System.err.println(so.getKey().getGLInfoLog(gl));
					}
				}
				gl.glAttachShader(this._program, so.getKey().getShaderId());
				// Marks the shader attached unless GL reported GL_INVALID_OPERATION for the
				// attach; a FALSE entry is retried at the next link.
				this._shaderList.put(so.getKey(), Boolean.valueOf(gl.glGetError() != GL.GL_INVALID_OPERATION));
			}
		}

		// Uniform locations and block layouts can change with a new link, so all cached uniform
		// data is discarded before linking.
		this._uniforms = null;
		this._uniformMap.clear();
		this._uniformBlocks = null;
		this._uniformBlockMap.clear();

		gl.glLinkProgram(this._program);
		this._linked = checkProgramInternal(gl, GL2GL3.GL_LINK_STATUS);
		this._validated = false;

		return this._linked;
	}

	/**
	 * Validation is only attempted on a linked program; otherwise the flag is forced to false
	 * without any GL call.
	 */
	public boolean validate(final GL2GL3 gl) {
		if (!this._linked) {
			this._validated = false;
		} else {
			gl.glValidateProgram(this._program);
			this._validated = checkProgramInternal(gl, GL2GL3.GL_VALIDATE_STATUS);
		}
		return this._validated;
	}

	/**
	 * Makes this the current GL program, linking and validating first when needed; returns false
	 * and leaves the current program unchanged if either step fails.
	 */
	public boolean activate(final GL2GL3 gl) throws IllegalStateException {
		// If GL already reports this program as current, true is returned at once without checking
		// link state or deletion.
		if (this._program == getActiveProgram(gl)) {
			return true;
		}
		if ((this._program <= 0) || this._deleted) {
			throw new IllegalStateException("Invalid program handle #" + this._program + " or program has been deleted!");
		}
		boolean status = true;
		// With no attached shaders nothing is linked; _linked stays false, so validate below
		// returns false and the program is not used. Example: a fresh program with no shaders
		// gives status true, then validate sets it to false.
		if (!this._linked && !this._shaderList.isEmpty()) {
			status = link(gl);
		}
		if (status && !this._validated) {
			status = validate(gl);
		}
		if (status) {
			gl.glUseProgram(this._program);
		}
		return status;
	}

	public void deactivate(final GL2GL3 gl) {
		// Only unbinds when this program is the current one, so another program that is active
		// stays bound.
		if (this._program == getActiveProgram(gl)) {
			gl.glUseProgram(0);
		}
	}

	/**
	 * Fills the caches only when the block map is empty; a program without blocks therefore
	 * regathers on every call. Returns a copy, so the caller can change the list without touching
	 * the cache.
	 */
	public List<GLSLShaderUniformBlock> getUniformBlocks(final GL3 gl) {
		if (this._uniformBlockMap.isEmpty()) {
			gatherUniformInformation(gl);
		}
		return new ArrayList<GLSLShaderUniformBlock>(this._uniformBlockMap.values());
	}

	/**
	 * Returns whatever the last block gathering stored, which is null if no gathering has run
	 * since construction.
	 */
	public GLSLShaderUniformBlock getDefaultUniformBlock() throws IllegalStateException {
		if (!this._linked) {
			throw new IllegalStateException("Program #" + this._program + " must be linked before querying uniform block information");
		}

		return this._defaultUniformBlock;
	}

	public GLSLShaderUniformBlock getDefaultUniformBlock(final GL3 gl) throws IllegalStateException {
		if (!this._linked) {
			throw new IllegalStateException("Program #" + this._program + " must be linked before querying uniform block information");
		}
		// Block data is gathered only when the block array is null, which is its state after each
		// link.
		if (this._uniformBlocks == null) {
			gatherUniformInformation(gl);
		}
		return this._defaultUniformBlock;
	}

	/**
	 * Reads only the cache filled by gatherUniformInformation; an index outside the gathered block
	 * count throws ArrayIndexOutOfBoundsException.
	 */
	public GLSLShaderUniformBlock getUniformBlock(final int blockIndex) throws ArrayIndexOutOfBoundsException, IllegalStateException {
		if (!this._linked) {
			throw new IllegalStateException("Program #" + this._program + " must be linked before querying uniform block information");
		}
		return this._uniformBlocks[blockIndex];
	}

	public GLSLShaderUniformBlock getUniformBlock(final GL3 gl, final int blockIndex) throws ArrayIndexOutOfBoundsException, IllegalStateException {
		if (!this._linked) {
			throw new IllegalStateException("Program #" + this._program + " must be linked before querying uniform block information");
		}
		if (this._uniformBlocks == null) {
			gatherUniformInformation(gl);
		}
		return this._uniformBlocks[blockIndex];
	}

	public GLSLShaderUniformBlock getUniformBlock(final String name) {
		if (!this._linked) {
			throw new IllegalStateException("Program #" + this._program + " must be linked before querying uniform block information");
		}
		return this._uniformBlockMap.get(name);
	}

	/**
	 * On a cache miss, asks GL for the block index directly and caches the new block under the
	 * name; -1 is how Java sees GL_INVALID_INDEX, so an unknown block yields null.
	 */
	public GLSLShaderUniformBlock getUniformBlock(final GL3 gl, final String name) {
		GLSLShaderUniformBlock block = getUniformBlock(name);
		if (block == null) {
			final int blockIndex = gl.glGetUniformBlockIndex(this._program, name);
			if (blockIndex != -1) {
				block = GLSLShaderUniformBlock.create(gl, this._program, blockIndex);
				this._uniformBlockMap.put(name, block);
			}
		}

		return block;
	}

	/**
	 * Index refers to the position in the gathered uniform array, which follows GL active uniform
	 * indices 0 to count-1.
	 */
	public GLSLShaderUniform getUniform(final int index) throws ArrayIndexOutOfBoundsException, IllegalStateException {
		if (!this._linked) {
			throw new IllegalStateException("Program #" + this._program + " must be linked before querying uniform information");
		}
		return this._uniforms[index];
	}

	public GLSLShaderUniform getUniform(final GL2GL3 gl, final int index) throws ArrayIndexOutOfBoundsException, IllegalStateException {
		if (!this._linked) {
			throw new IllegalStateException("Program #" + this._program + " must be linked before querying uniform information");
		}
		if (this._uniforms == null) {
			gatherUniformInformation(gl);
		}
		return this._uniforms[index];
	}

	public GLSLShaderUniform getUniform(final String name) throws IllegalStateException {
		if (!this._linked) {
			throw new IllegalStateException("Program #" + this._program + " must be linked before querying uniform information");
		}
		return this._uniformMap.get(name);
	}

	/**
	 * On a cache miss all uniform and block caches are rebuilt, then the lookup is repeated; a
	 * name GL does not know therefore triggers a full regather on every call and still yields
	 * null.
	 */
	public GLSLShaderUniform getUniform(final GL2GL3 gl, final String name) throws IllegalStateException {
		final GLSLShaderUniform uniform = getUniform(name);
		if (uniform == null) {
			gatherUniformInformation(gl);
		}
		return getUniform(name);
	}

	/**
	 * Returns -1 when no uniform is cached under the index, matching GL's value for an unknown
	 * location.
	 */
	public int getUniformLocation(final int index) throws IllegalStateException {
		if (!this._linked) {
			throw new IllegalStateException("Program #" + this._program + " must be linked before querying uniform locations");
		}

		final GLSLShaderUniform uniform = getUniform(index);
		return uniform != null ? uniform.getLocation() : -1;
	}

	public int getUniformLocation(final GL2GL3 gl, final int index) throws IllegalStateException {
		if (!this._linked) {
			throw new IllegalStateException("Program #" + this._program + " must be linked before querying uniform locations");
		}

		final GLSLShaderUniform uniform = getUniform(gl, index);
		return uniform != null ? uniform.getLocation() : -1;
	}

	public int getUniformLocation(final String name) throws IllegalStateException {
		if (!this._linked) {
			throw new IllegalStateException("Program #" + this._program + " must be linked before querying uniform locations");
		}

		final GLSLShaderUniform uniform = getUniform(name);
		return uniform != null ? uniform.getLocation() : -1;
	}

	public int getUniformLocation(final GL2GL3 gl, final String name) throws IllegalStateException {
		if (!this._linked) {
			throw new IllegalStateException("Program #" + this._program + " must be linked before querying uniform locations");
		}

		final GLSLShaderUniform uniform = getUniform(gl, name);
		return uniform != null ? uniform.getLocation() : -1;
	}

	/**
	 * GLSL bool uniforms are set through glUniform1i, with true sent as 1 and false as 0. Requires
	 * this program to be current, as every glUniform call does.
	 */
	public void setUniformBool(final GL2GL3 gl, final String name, final boolean value) throws IllegalStateException, IllegalArgumentException {
		final int loc = getUniformLocation(gl, name);
		// A location of -1 means the name is unknown or was optimized out, so the call fails with
		// an exception instead of being silently ignored.
		if (loc >= 0) {
			gl.glUniform1i(loc, value ? 1 : 0);
		} else {
			throw new IllegalArgumentException("Shader program #" + this._program + ": Unknown or inactive uniform \"" + name + "\"");
		}
	}

	public void setUniform1i(final GL2GL3 gl, final String name, final int value) throws IllegalStateException, IllegalArgumentException {
		final int loc = getUniformLocation(gl, name);
		if (loc >= 0) {
			gl.glUniform1i(loc, value);
		} else {
			throw new IllegalArgumentException("Shader program #" + this._program + ": Unknown or inactive uniform \"" + name + "\"");
		}
	}

	public void setUniform1f(final GL2GL3 gl, final String name, final float value) throws IllegalStateException, IllegalArgumentException {
		final int loc = getUniformLocation(gl, name);
		if (loc >= 0) {
			gl.glUniform1f(loc, value);
		} else {
			throw new IllegalArgumentException("Shader program #" + this._program + ": Unknown or inactive uniform \"" + name + "\"");
		}
	}

	/**
	 * Each vec2 element needs two floats; for example count 3 requires at least 6 array entries,
	 * read from index 0.
	 */
	public void setUniform2fv(final GL2GL3 gl, final String name, final int count, final float[] buf) throws IllegalStateException, IllegalArgumentException {
		if (buf.length < (count * 2)) {
			throw new IllegalArgumentException("Expected number of float components: " + (count << 1));
		}
		final int loc = getUniformLocation(gl, name);
		if (loc >= 0) {
			gl.glUniform2fv(loc, count, buf, 0);
		} else {
			throw new IllegalArgumentException("Shader program #" + this._program + ": Unknown or inactive uniform \"" + name + "\"");
		}
	}

	public void setUniform2fv(final GL2GL3 gl, final String name, final int count, final FloatBuffer buf) throws IllegalStateException, IllegalArgumentException {
		// The buffer's remaining floats are checked, so data is read from its current position;
		// count 2 needs 4 remaining floats.
		if (buf.remaining() < (count * 2)) {
			throw new IllegalArgumentException("Expected number of float components: " + (count << 1));
		}
		final int loc = getUniformLocation(gl, name);
		if (loc >= 0) {
			gl.glUniform2fv(loc, count, buf);
		} else {
			throw new IllegalArgumentException("Shader program #" + this._program + ": Unknown or inactive uniform \"" + name + "\"");
		}
	}

	public void setUniform3fv(final GL2GL3 gl, final String name, final int count, final float[] buf) throws IllegalStateException, IllegalArgumentException {
		// Each vec3 element needs three floats; count 2 needs at least 6.
		if (buf.length < (count * 3)) {
			throw new IllegalArgumentException("Expected number of float components: " + (count * 3));
		}
		final int loc = getUniformLocation(gl, name);
		if (loc >= 0) {
			gl.glUniform3fv(loc, count, buf, 0);
		} else {
			throw new IllegalArgumentException("Shader program #" + this._program + ": Unknown or inactive uniform \"" + name + "\"");
		}
	}

	public void setUniform3fv(final GL2GL3 gl, final String name, final int count, final FloatBuffer buf) throws IllegalStateException, IllegalArgumentException {
		if (buf.remaining() < (count * 3)) {
			throw new IllegalArgumentException("Expected number of float components: " + (count * 3));
		}
		final int loc = getUniformLocation(gl, name);
		if (loc >= 0) {
			gl.glUniform3fv(loc, count, buf);
		} else {
			throw new IllegalArgumentException("Shader program #" + this._program + ": Unknown or inactive uniform \"" + name + "\"");
		}
	}

	public void setUniform4fv(final GL2GL3 gl, final String name, final int count, final float[] buf) throws IllegalStateException, IllegalArgumentException {
		// Each vec4 element needs four floats, so count shifted left by 2 gives the minimum; count
		// 3 needs 12.
		if (buf.length < (count << 2)) {
			throw new IllegalArgumentException("Expected number of float components: " + (count << 2));
		}
		final int loc = getUniformLocation(gl, name);
		if (loc >= 0) {
			gl.glUniform4fv(loc, count, buf, 0);
		} else {
			throw new IllegalArgumentException("Shader program #" + this._program + ": Unknown or inactive uniform \"" + name + "\"");
		}
	}

	public void setUniform4fv(final GL2GL3 gl, final String name, final int count, final FloatBuffer buf) throws IllegalStateException, IllegalArgumentException {
		if (buf.remaining() < (count << 2)) {
			throw new IllegalArgumentException("Expected number of float components: " + (count << 2));
		}
		final int loc = getUniformLocation(gl, name);
		if (loc >= 0) {
			gl.glUniform4fv(loc, count, buf);
		} else {
			throw new IllegalArgumentException("Shader program #" + this._program + ": Unknown or inactive uniform \"" + name + "\"");
		}
	}

	/**
	 * Each 2x2 matrix needs 4 floats; transpose tells GL the data is row-major. The location is
	 * passed on as-is, without the -1 check the vector setters make.
	 */
	public void setUniformMatrix2fv(final GL2GL3 gl, final String name, final int count, final boolean transpose, final float[] buf) throws IllegalStateException, IllegalArgumentException {
		if (buf.length < (count * 4)) {
			throw new IllegalArgumentException("Expected number of float components: " + (count * 4));
		}
		final int loc = getUniformLocation(gl, name);
		gl.glUniformMatrix2fv(loc, count, transpose, buf, 0);
	}

	public void setUniformMatrix2fv(final GL2GL3 gl, final String name, final int count, final boolean transpose, final FloatBuffer buf) throws IllegalStateException, IllegalArgumentException {
		if (buf.remaining() < (count * 4)) {
			throw new IllegalArgumentException("Expected number of float components: " + (count * 4));
		}
		final int loc = getUniformLocation(gl, name);
		gl.glUniformMatrix2fv(loc, count, transpose, buf);
	}

	public void setUniformMatrix3fv(final GL2GL3 gl, final String name, final int count, final boolean transpose, final float[] buf) throws IllegalStateException, IllegalArgumentException {
		// Each 3x3 matrix needs 9 floats; count 2 needs 18.
		if (buf.length < (count * 9)) {
			throw new IllegalArgumentException("Expected number of float components: " + (count * 9));
		}
		final int loc = getUniformLocation(gl, name);
		gl.glUniformMatrix3fv(loc, count, transpose, buf, 0);
	}

	public void setUniformMatrix3fv(final GL2GL3 gl, final String name, final int count, final boolean transpose, final FloatBuffer buf) throws IllegalStateException, IllegalArgumentException {
		if (buf.remaining() < (count * 9)) {
			throw new IllegalArgumentException("Expected number of float components: " + (count * 9));
		}
		final int loc = getUniformLocation(gl, name);
		gl.glUniformMatrix3fv(loc, count, transpose, buf);
	}

	public void setUniformMatrix4fv(final GL2GL3 gl, final String name, final int count, final boolean transpose, final float[] buf) throws IllegalStateException, IllegalArgumentException {
		// Each 4x4 matrix needs 16 floats; count 2 needs 32.
		if (buf.length < (count * 16)) {
			throw new IllegalArgumentException("Expected number of float components: " + (count * 16));
		}
		final int loc = getUniformLocation(gl, name);
		gl.glUniformMatrix4fv(loc, count, transpose, buf, 0);
	}

	public void setUniformMatrix4fv(final GL2GL3 gl, final String name, final int count, final boolean transpose, final FloatBuffer buf) throws IllegalStateException, IllegalArgumentException {
		if (buf.remaining() < (count * 16)) {
			throw new IllegalArgumentException("Expected number of float components: " + (count * 16));
		}
		final int loc = getUniformLocation(gl, name);
		gl.glUniformMatrix4fv(loc, count, transpose, buf);
	}

	/**
	 * Asks GL directly each time and does not touch the uniform cache.
	 */
	public int getActiveUniforms(final GL2GL3 gl) {
		iBuf.rewind();
		gl.glGetProgramiv(this._program, GL2GL3.GL_ACTIVE_UNIFORMS, iBuf);
		return iBuf.get();
	}

	/**
	 * GL only applies attribute bindings at the next link, so the program is marked unlinked and
	 * the binding takes effect when link runs again.
	 */
	public void bindAttributeLocation(final GL2GL3 gl, final String name, final int location) {
		gl.glBindAttribLocation(this._program, location, name);
		this._linked = false;
		this._validated = false;
	}

	public int getAttributeLocation(final GL2GL3 gl, final String name) {
		if (!this._linked) {
			throw new IllegalStateException("Program #" + this._program + " must be linked before querying attribute locations");
		}
		// The result is cached per name, including -1 for an attribute GL does not know.
		if (!this._attributeMap.containsKey(name)) {
			this._attributeMap.put(name, Integer.valueOf(gl.glGetAttribLocation(this._program, name)));
		}
		return this._attributeMap.get(name).intValue();
	}

	public int getActiveAttributes(final GL2GL3 gl) {
		iBuf.rewind();
		gl.glGetProgramiv(this._program, GL2GL3.GL_ACTIVE_ATTRIBUTES, iBuf);
		return iBuf.get();
	}

	public boolean bindFragDataLocation(final GL3 gl, final int colorNumber, final String name) {
		// Color numbers at or above the draw buffer limit are refused with false before any GL
		// call.
		if (colorNumber >= glMaxDrawBuffers(gl)) {
			return false;
		}
		gl.glBindFragDataLocation(this._program, colorNumber, name);
		// Check for bad name
		return gl.glGetError() == 0;
	}

	/*
	 * Returns the location of an output variable.
	 */
	public int getFragDataLocation(final GL3 gl, final String name) {
		return gl.glGetFragDataLocation(this._program, name);
	}

	/*
	 * Possibly expensive since it checks the name of every possible GL program.
	 */
	public static List<Integer> getProgramNames(final GL2GL3 gl) {
		final List<Integer> result = new ArrayList<Integer>();
		// Tests every name from 0 to 65534 with glIsProgram; names above that range are not
		// reported.
		for (int i = 0; i < 65535; i++) {
			if (gl.glIsProgram(i)) {
				result.add(new Integer(i));
			}
		}
		return result;
	}

	public static int getActiveProgram(final GL2GL3 gl) {
		iBuf.rewind();
		// GL_CURRENT_PROGRAM yields 0 when no program is in use.
		gl.glGetIntegerv(GL2GL3.GL_CURRENT_PROGRAM, iBuf);
		return iBuf.get();
	}

	public static void deactivateAll(final GL2GL3 gl) {
		gl.glUseProgram(0);
	}

	public void delete(final GL2GL3 gl) {
		// Guarded by the flag, so a second call does not delete the GL name again; afterwards link
		// and activate throw.
		if (!this._deleted) {
			gl.glDeleteProgram(this._program);
			this._deleted = true;
		}
	}

	public int getGLName() {
		return this._program;
	}

	public String getLabel() {
		return this._label;
	}

	public void setLabel(final String label) {
		this._label = (label != null ? label : Integer.toString(this._program));
	}

	public boolean isValid() {
		return this._validated;
	}

	public boolean isLinked() {
		return this._linked;
	}

	public boolean isDeleted() {
		return this._deleted;
	}

	/**
	 * Same query as getActiveProgram, compared with this program's name.
	 */
	public boolean isActive(final GL2GL3 gl) {
		iBuf.rewind();
		gl.glGetIntegerv(GL2GL3.GL_CURRENT_PROGRAM, iBuf);
		return this._program == iBuf.get();
	}

	public static int glMaxDrawBuffers(final GL2GL3 gl) {
		// Queried once and shared by every instance and context through the static field.
		if (glMaxDrawBuffers < 0) {
			iBuf.rewind();
			gl.glGetIntegerv(GL2GL3.GL_MAX_DRAW_BUFFERS, iBuf);
			glMaxDrawBuffers = iBuf.get();
		}
		return glMaxDrawBuffers;
	}

	public static GLSLShaderProgram createAndLinkProgramResource(final GL2GL3 gl, final URL vertUrl, final URL fragUrl, final boolean markForDeletion) {

		final String vertSource = GLSLShaderObject.loadShaderSource(vertUrl);
		final String fragSource = GLSLShaderObject.loadShaderSource(fragUrl);

		return createAndLinkProgram(gl, vertSource, fragSource, markForDeletion);
	}

	public static GLSLShaderProgram createAndLinkProgramResource(final GL2GL3 gl, final InputStream vert, final InputStream frag, final boolean markForDeletion) {

		final String vertSource = GLSLShaderObject.loadShaderSource(vert);
		final String fragSource = GLSLShaderObject.loadShaderSource(frag);

		return createAndLinkProgram(gl, vertSource, fragSource, markForDeletion);
	}

	public static GLSLShaderProgram createAndLinkProgramResource(final GL2GL3 gl, final String vertLoc, final String fragLoc, final boolean markForDeletion) {

		final String vertSource = GLSLShaderObject.loadShaderSource(vertLoc);
		final String fragSource = GLSLShaderObject.loadShaderSource(fragLoc);

		return createAndLinkProgram(gl, vertSource, fragSource, markForDeletion);
	}

	public static GLSLShaderProgram createAndLinkProgram(final GL2GL3 gl, final String vertSource, final String fragSource) {
		return createAndLinkProgram(gl, vertSource, fragSource, true);
	}

	/**
	 * Link failure is not reported by the return value; callers check isLinked or getGLInfoLog on
	 * the result. When markForDeletion is true the shader objects are deleted right after the
	 * link, which GL defers while they stay attached.
	 */
	public static GLSLShaderProgram createAndLinkProgram(final GL2GL3 gl, final String vertSource, final String fragSource, final boolean markForDeletion) {
		final GLSLShaderObject vs = GLSLShaderObject.createVertexShader(gl, vertSource);
		final GLSLShaderObject fs = GLSLShaderObject.createFragmentShader(gl, fragSource);
		final GLSLShaderProgram prog = new GLSLShaderProgram(gl);
		prog.attachShader(vs);
		prog.attachShader(fs);
		prog.link(gl);
		if (markForDeletion) {
			vs.delete(gl);
			fs.delete(gl);
		}
		return prog;
	}

	public static GLSLShaderProgram createAndLinkProgramResource(final GL3 gl, final String geomLoc, final String vertLoc, final String fragLoc, final boolean markForDeletion) {

		final String geomSource = GLSLShaderObject.loadShaderSource(geomLoc);
		final String vertSource = GLSLShaderObject.loadShaderSource(vertLoc);
		final String fragSource = GLSLShaderObject.loadShaderSource(fragLoc);

		return createAndLinkProgram(gl, geomSource, vertSource, fragSource, markForDeletion);
	}

	public static GLSLShaderProgram createAndLinkProgram(final GL3 gl, final String geomSource, final String vertSource, final String fragSource) {
		return createAndLinkProgram(gl, geomSource, vertSource, fragSource, true);
	}

	/**
	 * The geometry shader is created through the GL3 interface and the other objects through its
	 * GL2GL3 view; the program links all three, and only the vertex and fragment objects are
	 * deleted when markForDeletion is true.
	 */
	public static GLSLShaderProgram createAndLinkProgram(final GL3 gl3, final String geomSource, final String vertSource, final String fragSource, final boolean markForDeletion) {
		final GL2GL3 gl23 = gl3.getGL2GL3();
		final GLSLShaderObject gs = GLSLShaderObject.createGeometryShader(gl3, geomSource);
		final GLSLShaderObject vs = GLSLShaderObject.createVertexShader(gl23, vertSource);
		final GLSLShaderObject fs = GLSLShaderObject.createFragmentShader(gl23, fragSource);
		final GLSLShaderProgram prog = new GLSLShaderProgram(gl23);
		prog.attachShader(gs);
		prog.attachShader(vs);
		prog.attachShader(fs);
		prog.link(gl23);
		if (markForDeletion) {
			vs.delete(gl23);
			fs.delete(gl23);
		}
		return prog;
	}

	/**
	 * Rebuilds all uniform caches from GL. Caches are cleared first, so an unlinked program is
	 * left with empty caches and false is returned. The result is true when GL reports no pending
	 * error at the end.
	 */
	public boolean gatherUniformInformation(final GL2GL3 gl) {
		// Clear uniform caches
		this._uniforms = null;
		this._uniformMap.clear();
		this._uniformBlocks = null;
		this._uniformBlockMap.clear();

		if (!isLinked()) {
			return false;
		}

		iBuf.rewind();
		gl.glGetProgramiv(this._program, GL2GL3.GL_ACTIVE_UNIFORMS, iBuf);
		final int uCount = iBuf.get();

		// Build list of all uniform indices
		final int[] uIndices = new int[uCount];
		// Indices 0 to count-1 cover every active uniform, and every parallel array below is
		// filled in that order, so entry i in each array describes uniform i.
		for (int i = 0; i < uCount; ++i) {
			uIndices[i] = i;
		}
		this._uniforms = new GLSLShaderUniform[uCount];

		if (uCount > 0) {
			final int[] uNLength = new int[uCount];
			gl.glGetActiveUniformsiv(this._program, uCount, uIndices, 0, GL3.GL_UNIFORM_NAME_LENGTH, uNLength, 0);
			final int[] uTypes = new int[uCount];
			gl.glGetActiveUniformsiv(this._program, uCount, uIndices, 0, GL3.GL_UNIFORM_TYPE, uTypes, 0);
			final int[] uOffsets = new int[uCount];
			gl.glGetActiveUniformsiv(this._program, uCount, uIndices, 0, GL3.GL_UNIFORM_OFFSET, uOffsets, 0);
			final int[] uSizes = new int[uCount];
			gl.glGetActiveUniformsiv(this._program, uCount, uIndices, 0, GL3.GL_UNIFORM_SIZE, uSizes, 0);
			final int[] uAStrides = new int[uCount];
			gl.glGetActiveUniformsiv(this._program, uCount, uIndices, 0, GL3.GL_UNIFORM_ARRAY_STRIDE, uAStrides, 0);
			final int[] uMStrides = new int[uCount];
			gl.glGetActiveUniformsiv(this._program, uCount, uIndices, 0, GL3.GL_UNIFORM_MATRIX_STRIDE, uMStrides, 0);
			final int[] uRowMajor = new int[uCount];
			gl.glGetActiveUniformsiv(this._program, uCount, uIndices, 0, GL3.GL_UNIFORM_IS_ROW_MAJOR, uRowMajor, 0);
			final int[] uBlkIndices = new int[uCount];

			if (gl.isGL3()) {
				gl.glGetActiveUniformsiv(this._program, uCount, uIndices, 0, GL3.GL_UNIFORM_BLOCK_INDEX, uBlkIndices, 0);
			} else {
				// Without GL3 there are no uniform blocks, so each uniform is given block index
				// -1, and block gathering below is skipped.
				Arrays.fill(uBlkIndices, -1);
			}

			iBuf.rewind();
			gl.glGetProgramiv(this._program, GL2GL3.GL_ACTIVE_UNIFORM_MAX_LENGTH, iBuf);
			final int maxUNLength = iBuf.get();
			final byte[] uNameBuf = new byte[maxUNLength];
			// The name is read through the shared byte buffer, whose starting size is the default
			// log length, so longer names are not expected.
			assert (maxUNLength <= GLSLShaderProgram.DEFAULT_LOG_LENGTH);
			for (int i = 0; i < uCount; ++i) {
				iBuf.rewind();
				logBuf.rewind();
				gl.glGetActiveUniformName(this._program, uIndices[i], maxUNLength, iBuf, logBuf);
				final int unLength = iBuf.get();
				// unLength is the name length without the terminator, so only the real characters
				// are copied into the string.
				logBuf.get(uNameBuf, 0, unLength);
				final String uniformName = new String(uNameBuf, 0, unLength);

				// Obtain uniform location
				final int uniformLocation = gl.glGetUniformLocation(this._program, uniformName);

				// A row-major flag of 1 marks a row-major matrix layout; any other value is stored
				// as false.
				this._uniforms[i] = new GLSLShaderUniform(this._program, uBlkIndices[i], uIndices[i], uniformLocation, uniformName, uTypes[i], uOffsets[i], uSizes[i], uAStrides[i], uMStrides[i], uRowMajor[i] == 1);

				// Add uniform to map keyed by name
				this._uniformMap.put(uniformName, this._uniforms[i]);
				// Add array uniform to cache under base name so its also
				// obtainable by base name
				if (this._uniforms[i].isArray()) {
					// Array uniforms are also stored under the name getBaseName returns, so
					// lookups succeed with either form of the name.
					this._uniformMap.put(this._uniforms[i].getBaseName(), this._uniforms[i]);
				}
			}

			// Get block information
			if (gl.isGL3()) {
				gatherUniformBlockInformation(gl.getGL3());
			}
		}

		return gl.glGetError() == GL.GL_NO_ERROR;
	}

	/**
	 * Builds one block object per active uniform block plus the default block, from the uniform
	 * array gathered just before; it must run after _uniforms is filled.
	 */
	private boolean gatherUniformBlockInformation(final GL3 gl) {
		iBuf.rewind();
		gl.glGetProgramiv(this._program, GL3.GL_ACTIVE_UNIFORM_BLOCKS, iBuf);
		final int activeBlocks = iBuf.get();
		this._uniformBlocks = new GLSLShaderUniformBlock[activeBlocks];

		GLSLShaderUniform[] defBlkUniforms;

		if (activeBlocks > 0) {
			int i;

			// create a sorted(by block index) uniform array
			final GLSLShaderUniform[] blkSortedU = Arrays.copyOf(this._uniforms, this._uniforms.length, GLSLShaderUniform[].class);
			Arrays.sort(blkSortedU, new Comparator<GLSLShaderUniform>() {
				@Override
				public int compare(final GLSLShaderUniform u1, final GLSLShaderUniform u2) {
					return u1.getBlockIndex() - u2.getBlockIndex();
				}
			});

			// create a default block uniform array
			int defBlkLen;
			// Counts the leading uniforms with negative block index, which form the default block.
			for (defBlkLen = 0; (defBlkLen < this._uniforms.length) && (blkSortedU[defBlkLen].getBlockIndex() < 0); defBlkLen++) {
			}
			defBlkUniforms = Arrays.copyOfRange(blkSortedU, 0, defBlkLen, GLSLShaderUniform[].class);

			// create the uniform matrix of each block
			final GLSLShaderUniform[][] blockUniforms = new GLSLShaderUniform[activeBlocks][];
			int currBlkIdx = 0;
			int currBlkStart = defBlkLen;
			// Walks the sorted run and closes a block slice each time the index changes. Example:
			// indices [-1,-1,0,0,1] give defBlkLen 2, block 0 gets positions 2 to 3 when index 1
			// appears at 4, and the line after the loop gives block 1 position 4.
			for (i = defBlkLen; i < blkSortedU.length; ++i) {
				if (blkSortedU[i].getBlockIndex() != currBlkIdx) {
					blockUniforms[currBlkIdx] = Arrays.copyOfRange(blkSortedU, currBlkStart, i, GLSLShaderUniform[].class);
					currBlkIdx = blkSortedU[i].getBlockIndex();
					currBlkStart = i;
				}
			}
			// The final run has no following change of index, so it is sliced after the loop and
			// stored as the last block.
			blockUniforms[activeBlocks - 1] = Arrays.copyOfRange(blkSortedU, currBlkStart, blkSortedU.length, GLSLShaderUniform[].class);

			// add the uniform array of each block to the block
			for (i = 0; i < activeBlocks; ++i) {
				// Each block is also stored by its GL name, so getUniformBlock(String) can find
				// it.
				this._uniformBlocks[i] = GLSLShaderUniformBlock.create(gl, this._program, i, blockUniforms[i]);
				this._uniformBlockMap.put(this._uniformBlocks[i].getName(), this._uniformBlocks[i]);
			}
		} else {
			// With no active blocks every uniform belongs to the default block.
			defBlkUniforms = this._uniforms;
		}

		// create the default block
		this._defaultUniformBlock = GLSLShaderUniformBlock.createDefaultBlock(this._program, defBlkUniforms);

		return gl.glGetError() == GL.GL_NO_ERROR;
	}

	// Checks status of program after linking and/or validating
	private boolean checkProgramInternal(final GL2GL3 gl, final int pname) {
		boolean success = true;

		iBuf.rewind();
		gl.glGetProgramiv(this._program, pname, iBuf);
		// Any status other than GL_FALSE counts as success.
		if (iBuf.get() == GL.GL_FALSE) {
			success = false;
		}

		return success;
	}

	// Shader object type string for program messages
	private String getSOTypeString(final int type) {
		switch (type) {
		case GL2GL3.GL_VERTEX_SHADER:
			return "vertex";
		case GL2GL3.GL_FRAGMENT_SHADER:
			return "fragment";
		case GL3.GL_GEOMETRY_SHADER:
			return "geometry";
		case GL3.GL_COMPUTE_SHADER:
			return "compute";
		}
		return "unknown type";
	}

	// Obtain the program info log (link/validate log)
	public String getGLInfoLog(final GL2GL3 gl) {
		iBuf.rewind();
		gl.glGetProgramiv(this._program, GL2GL3.GL_INFO_LOG_LENGTH, iBuf);
		final int length = iBuf.get();

		// Expand size of GL buffer if needed
		if (length > logBuf.capacity()) {
			logBuf = Buffers.newDirectByteBuffer(length);
		}

		String logMsg = "Program '" + this._label + "' (#" + this._program + "):";
		// GL's reported length includes the terminating null, so a length of 0 or 1 means there is
		// no log text.
		if (length > 1) {
			iBuf.rewind();
			logBuf.rewind();
			gl.glGetProgramInfoLog(this._program, length, iBuf, logBuf);
			final byte[] infoBytes = new byte[length];
			logBuf.get(infoBytes);
			logMsg += "\n" + new String(infoBytes);
		} else {
			logMsg += " no error message";
		}

		return logMsg;
	}

	// Returns the class name together with label and program name
	@Override
	public String toString() {
		return getClass().getSimpleName() + " '" + this._label + "' (#" + this._program + ")";
	}
}
