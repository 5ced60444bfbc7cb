/*
 * Keeps one shared registry of linked GLSL programs, keyed by integer, and of uniform blocks,
 * keyed by block name, where each block is backed by a stand-alone float buffer from
 * BufferManager. setPipeline must be called with a live GL context before createProgram or
 * initUniformBlockForShader, because both use the stored GL3. A block must be set up through
 * initUniformBlockForShader before updateUniform can write into it.
 */
package de.fraunhofer.iais.cgis.timegl;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL3;

import de.torbevio.utils.opengl.GLSLShaderProgram;
import de.torbevio.utils.opengl.GLSLShaderUniform;
import de.torbevio.utils.opengl.GLSLShaderUniformBlock;
import de.torbevio.utils.opengl.MatrixUtils;

import java.nio.FloatBuffer;
import java.util.HashMap;

import javax.vecmath.Matrix4f;

public class ShaderManager {

	private HashMap<Integer, GLSLShaderProgram> shadersMap;

	private HashMap<String,GLSLShaderUniformBlock> uniformBlocksMap;

	private GL3 gl;

	private BufferManager bufferManager;

	private static ShaderManager instance = null;

	private ShaderManager() {
		this.gl = null;
		this.shadersMap = new HashMap<Integer, GLSLShaderProgram>();
		this.uniformBlocksMap = new HashMap<String, GLSLShaderUniformBlock>();
		this.bufferManager = BufferManager.getInstance();
	}

	/**
	 * Creates the single instance lazily on the first call, and every later call returns that same
	 * object.
	 */
	public static ShaderManager getInstance() {
		if (ShaderManager.instance == null) {
			ShaderManager.instance = new ShaderManager();
		}
		return ShaderManager.instance;
	}

	public void setPipeline(GL gl) {
		this.gl = gl.getGL3();
	}

	public void createProgram(Integer shaderProgramName, String verLoc, String fragLoc) {
		if (this.shadersMap == null) this.shadersMap = new HashMap<Integer, GLSLShaderProgram>();
		// A name that is already registered keeps its first program, and later calls with other
		// shader paths are ignored.
		if (this.shadersMap.containsKey(shaderProgramName)) return;
		
		this.shadersMap.put(shaderProgramName, GLSLShaderProgram.createAndLinkProgramResource(this.gl, verLoc, fragLoc, true));
	}

	// Writes the value into the client-side copy of the uniform block buffer and marks it for upload.
	public void updateUniform(String uniformBlockName, String uniformName, Object uniformValue) {
		GLSLShaderUniformBlock uniformBlock = this.uniformBlocksMap.get(uniformBlockName);
		GLSLShaderUniform uniform = uniformBlock.getUniform(uniformName);
		FloatBuffer buffer = (FloatBuffer) this.bufferManager.getStandAloneBuffer(uniformBlockName).getBuffer();
		// The offset counts floats, so writing starts at the uniform's float index. For example,
		// an offset of 16 places a value just after a 4x4 matrix stored at 0.
		buffer.position(uniform.getOffsetFloats());
		if (uniformValue instanceof Matrix4f)
			MatrixUtils.toGLBuffer((Matrix4f)uniformValue, buffer, false);
		else if (uniformValue instanceof Float)
			buffer.put((Float)uniformValue);
		// Resetting the position to 0 lets later reads of the buffer see the whole block.
		buffer.rewind();
		this.bufferManager.setClientBufferUpdated(this.bufferManager.getStandAloneBuffer(uniformBlockName));
	}

	public void initUniformBlockForShader(Integer shaderProgramName, String uniformBlockName,  int uniformBlockBinding) {
		GLSLShaderProgram prog = this.shadersMap.get(shaderProgramName);
		
		GLSLShaderUniformBlock uniformBlock = prog.getUniformBlock(this.gl, uniformBlockName);
		this.uniformBlocksMap.put(uniformBlockName, uniformBlock);

		uniformBlock.bind(this.gl, uniformBlockBinding);

		// The buffer holds one float per element for the block's size in floats and is named after
		// the block, so updateUniform can find it.
		this.bufferManager.addStandAloneBuffer(uniformBlockName, GL.GL_FLOAT, 1, GL3.GL_UNIFORM_BUFFER, uniformBlock.getSizeFloats());
		Integer uniformBlockBufferID = this.bufferManager.getStandAloneBuffer(uniformBlockName).getName();

		this.gl.glBindBuffer(GL3.GL_UNIFORM_BUFFER, uniformBlockBufferID);
		// This attaches the buffer to the same binding index given to the block above, which links
		// the shader's block to this buffer.
		this.gl.glBindBufferBase(GL3.GL_UNIFORM_BUFFER, uniformBlockBinding, uniformBlockBufferID);
		this.gl.glBindBuffer(GL3.GL_UNIFORM_BUFFER, 0);
	}

	public void useProgram(int programName) {
		// An unknown program name is silently ignored, leaving whatever program is current active.
		if (this.shadersMap == null || !this.shadersMap.containsKey(programName)) {
			return;
		}
		this.shadersMap.get(programName).activate(this.gl);
	}
}
