/*
 * Wraps one OpenGL shader object through JOGL, holding its GL name, its stage type and flags for
 * compiled and deleted. The static factories create the GL shader for the vertex, fragment or
 * geometry stage and upload source read from a URL, a resource location, a stream or a string. A
 * caller then calls compile, which compiles once and caches the status, reads the compiler output
 * with getGLInfoLog on failure, and finally calls delete, after which setSource and compile throw
 * IllegalStateException. A one-int direct buffer is reused as scratch space by every GL query.
 */
package de.torbevio.utils.opengl;

import com.jogamp.common.nio.Buffers;
import com.jogamp.opengl.GL2GL3;
import com.jogamp.opengl.GL3;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

public class GLSLShaderObject {
	/**
	 * Zero means glCreateShader returned no name; isValid tests this.
	 */
	private int shaderId = 0;
	private int type = GL2GL3.GL_VERTEX_SHADER;
	private boolean compiled = false;
	private boolean deleted = false;
	/**
	 * Scratch buffer shared by setSource, getCompileStatus and getGLInfoLog; each rewinds it
	 * before writing.
	 */
	private IntBuffer iBuf = Buffers.newDirectIntBuffer(1);
	/**
	 * Grown in getGLInfoLog when a log is longer than its capacity and never shrunk.
	 */
	private ByteBuffer logBuf = Buffers.newDirectByteBuffer(DEFAULT_LOG_LENGTH);
	private static final int DEFAULT_LOG_LENGTH = 2048;
	
	protected GLSLShaderObject(GL2GL3 gl, int type) {
		this.type = type;
		this.shaderId = gl.glCreateShader(type);
		this.compiled = false;
		this.deleted = false;
	}
	
	public static GLSLShaderObject createGeometryShaderFromResource(GL3 gl, URL sourceLocation) {
		return createGeometryShader(gl, loadShaderSource(sourceLocation));
	}

	public static GLSLShaderObject createGeometryShaderFromResource(GL3 gl, String sourceLocation) {
		return createGeometryShader(gl, loadShaderSource(sourceLocation));
	}

	public static GLSLShaderObject createGeometryShaderFromResource(GL3 gl, InputStream source) {
		return createGeometryShader(gl, loadShaderSource(source));
	}

	public static GLSLShaderObject createGeometryShader(GL3 gl, String shaderSource) {
		// Geometry factories take a GL3 because they need its geometry stage constant, and pass
		// gl.getGL2GL3() on to the constructor and setSource.
		GLSLShaderObject shader = new GLSLShaderObject(gl.getGL2GL3(), GL3.GL_GEOMETRY_SHADER);
		shader.setSource(gl.getGL2GL3(), shaderSource);
		return shader;
	}
	
	public static GLSLShaderObject createVertexShaderFromResource(GL2GL3 gl, URL sourceLocation) {
		return createVertexShader(gl, loadShaderSource(sourceLocation));
	}

	public static GLSLShaderObject createVertexShaderFromResource(GL2GL3 gl, String sourceLocation) {
		return createVertexShader(gl, loadShaderSource(sourceLocation));
	}

	public static GLSLShaderObject createVertexShader(GL2GL3 gl, InputStream source) {
		return createVertexShader(gl, loadShaderSource(source));
	}

	public static GLSLShaderObject createVertexShader(GL2GL3 gl, String shaderSource) {
		GLSLShaderObject shader = new GLSLShaderObject(gl, GL2GL3.GL_VERTEX_SHADER);
		shader.setSource(gl, shaderSource);
		return shader;
	}

	public static GLSLShaderObject createFragmentShaderFromResource(GL2GL3 gl, URL sourceLocation) {
		return createFragmentShader(gl, loadShaderSource(sourceLocation));
	}

	public static GLSLShaderObject createFragmentShaderFromResource(GL2GL3 gl, String sourceLocation) {
		return createFragmentShader(gl, loadShaderSource(sourceLocation));
	}

	public static GLSLShaderObject createFragmentShader(GL2GL3 gl, InputStream source) {
		return createFragmentShader(gl, loadShaderSource(source));
	}

	public static GLSLShaderObject createFragmentShader(GL2GL3 gl, String shaderSource) {
		GLSLShaderObject shader = new GLSLShaderObject(gl, GL2GL3.GL_FRAGMENT_SHADER);
		shader.setSource(gl, shaderSource);
		return shader;
	}

	public boolean compile(GL2GL3 gl) throws IllegalStateException {
		if (deleted) {
			throw new IllegalStateException("Shader object #" + shaderId + " has been deleted!");
		}
		// Skips recompiling once compilation has succeeded; after a failure the flag stays false,
		// so the next call compiles again.
		if (!compiled) {
			gl.glCompileShader(shaderId);
			this.compiled = getCompileStatus(gl);
		}
		return compiled;
	}
	
	public void setSource(GL2GL3 gl, String source) throws IllegalStateException {
		if (deleted) {
			throw new IllegalStateException("Shader object #" + shaderId + " has been deleted!");
		}
		iBuf.rewind();
		// Writes the length at position 0 and flips so the limit is 1 and GL reads exactly one
		// length, counted in Java chars.
		iBuf.put(source.length()).flip();
		gl.glShaderSource(shaderId, 1, new String[] {source}, iBuf);
		// New source invalidates the previous compile, so the next compile() runs glCompileShader
		// again.
		this.compiled = false;
	}
	
	public boolean isDeleted() {
		return deleted;
	}
	
	public void delete(GL2GL3 gl) {
		// Deletes the GL shader at most once; later calls do nothing.
		if (!deleted) {
			gl.glDeleteShader(shaderId);
			deleted = true;
		}
	}
	
	public int getShaderId() {
		return shaderId;
	}
	
	public int getType() {
		return type;
	}
	
	public static int getShaderType(GL2GL3 gl, GLSLShaderProgram program, GLSLShaderObject shader) {
		return getShaderType(gl, program.getGLName(), shader.getShaderId());
	}
	
	public static int getShaderType(GL2GL3 gl, int programId, int shaderId) {
		int[] param = new int[1];
		// Queries the GL for the stage of the given shader name, independent of any type field
		// held here.
		gl.glGetShaderiv(shaderId, GL2GL3.GL_SHADER_TYPE, param, 0);
		return param[0];
	}

	public boolean isVertexShader() {
		return (type == GL2GL3.GL_VERTEX_SHADER);
	}

	public boolean isFragmentShader() {
		return (type == GL2GL3.GL_FRAGMENT_SHADER);
	}

	public boolean isValid() {
		return (shaderId != 0);
	}
	
	public boolean isCompiled() {
		return compiled;
	}
	
	private boolean getCompileStatus(GL2GL3 gl) {
		iBuf.rewind();
 		gl.glGetShaderiv(shaderId, GL2GL3.GL_COMPILE_STATUS, iBuf);
 		// A nonzero GL_COMPILE_STATUS means success; the result is also stored in the compiled
 		// field.
 		if (iBuf.get() == 0) {
 			compiled = false;
 		} else {
 			compiled = true;
 		}
 		return compiled;
	}
	
	public String getGLInfoLog(GL2GL3 gl) {
		iBuf.rewind();
		gl.glGetShaderiv(shaderId, GL2GL3.GL_INFO_LOG_LENGTH, iBuf);
			
		// Log length as reported by GL, used as the maximum number of bytes to fetch.
		int maxLog = iBuf.get();
		iBuf.flip();
		
		if (maxLog > logBuf.capacity()) {
			logBuf = Buffers.newDirectByteBuffer(maxLog);
		}
		
		iBuf.rewind();
		logBuf.rewind();
		// GL writes the number of bytes it actually stored into iBuf, which sizes the array below.
		gl.glGetShaderInfoLog(shaderId, maxLog, iBuf, logBuf);
		
		byte[] logBytes = new byte[iBuf.get()];
		logBuf.get(logBytes);
        String logMsg = null;

        if (logBytes.length > 0) {
            // Decodes with the platform default charset; an empty log yields "" rather than null.
            logMsg = new String(logBytes);
        } else {
            logMsg = "";
        }
        
		return logMsg;
	}
	
	public static String loadShaderSource(String location) {
		// A null location gives null, and an IOException is printed and also gives null, so
		// callers must check the result.
		if (location == null) return null;
		try {
			return loadShaderSource(ResourceRetriever.getResource(location));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String loadShaderSource(URL location) {
		if (location == null) return null;
		try {
			return loadShaderSource(location.openStream());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String loadShaderSource(InputStream is) {
		if (is == null) return null;

		try {
			BufferedReader shaderReader = new BufferedReader(new InputStreamReader(is));
			StringWriter shaderWriter = new StringWriter();

			// Reads line by line and appends "\n" after each line, so line endings become "\n",
			// any non-empty input ends with one, and an empty stream gives "".
			String line = shaderReader.readLine();
			while (line != null) {
				shaderWriter.write(line);
				shaderWriter.write("\n");
				line = shaderReader.readLine();
			}

			return shaderWriter.getBuffer().toString();

		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof GLSLShaderObject) {
			GLSLShaderObject so = (GLSLShaderObject)o;
			// Equality uses only the stage type and GL name, not source or compile state.
			return ((type == so.type) && (shaderId == so.shaderId));
		}
		return false;
	}
	
}
