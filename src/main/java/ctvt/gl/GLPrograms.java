/*
 * Builds OpenGL shader programs through a GL3 context and reads their status.
 * linkProgramFromShaderURLs compiles the vertex, fragment and optional geometry shaders with
 * GLShaders, links them with linkProgram, and then deletes whichever shaders were created, even
 * when compiling or linking throws. When linking or validation fails, the info log is read with
 * queryInfoLog, the program is deleted, and a GLException carrying that log is thrown.
 */
package ctvt.gl;

import com.jogamp.opengl.GL3;
import com.jogamp.opengl.GLException;

import java.io.IOException;
import java.net.URL;

public final class GLPrograms {

	/**
	 * Sentinel meaning "no program"; deleteProgram skips it, so a handle that was never created
	 * can be passed safely.
	 */
	public final static int INVALID_PROGRAM = Integer.MIN_VALUE;
	
	private GLPrograms() {
		
	}
	
	public static String queryInfoLog(GL3 gl3, int program) {
		int [] intWrapper = new int[1]; 
		gl3.glGetProgramiv(program, GL3.GL_INFO_LOG_LENGTH, intWrapper, 0);
		if(intWrapper[0]>0) {
			// One extra byte leaves room for the terminator GL writes; the String is cut to the
			// length GL reports back in intWrapper, so that byte is dropped.
			byte [] logData = new byte[intWrapper[0]+1];
			gl3.glGetProgramInfoLog(program, logData.length, intWrapper, 0, logData, 0);
			return new String(logData, 0, intWrapper[0]);
		}
		return null;
	}

	public static int[] queryUniformLocations(GL3 gl, int shaderprogram, String [] names) {
		int [] uniforms = new int[names.length];
		for(int i=0; i<names.length; i++)
			uniforms[i] = gl.glGetUniformLocation(shaderprogram, names[i]);
		return uniforms;
	}
	
	public static int linkProgramFromShaderURLs(GL3 gl, String fragDataArg0, URL vert, URL geom, URL frag) throws IOException {
		// Every handle starts invalid so the finally block can tell which shaders were actually
		// created before a failure.
		int v = INVALID_PROGRAM, f = INVALID_PROGRAM, g = INVALID_PROGRAM, p = INVALID_PROGRAM; 
		try {
			v = GLShaders.compileShaderFromURL(gl, GL3.GL_VERTEX_SHADER, vert);
			f = GLShaders.compileShaderFromURL(gl, GL3.GL_FRAGMENT_SHADER, frag);
			if(geom!=null) 
				g = GLShaders.compileShaderFromURL(gl, GL3.GL_GEOMETRY_SHADER, geom);
			// False is passed because the finally block below already deletes the shaders.
			p = linkProgram(gl, fragDataArg0, v, g, f, false);
		} finally {
			GLShaders.deleteShader(gl, v);
			GLShaders.deleteShader(gl, f);
			if(g != GLShaders.INVALID_SHADER) 
				GLShaders.deleteShader(gl, g);
		}
		return p;
	}
	
	public static int linkProgram(GL3 gl, String fragDataArg0, int vertex, int geometry, int fragment, boolean autoDeleteShaders) {
		int program = gl.glCreateProgram();
		gl.glAttachShader(program, vertex);
		gl.glAttachShader(program, fragment);
		if(geometry!=GLShaders.INVALID_SHADER) gl.glAttachShader(program, geometry);
		// The output binding takes effect at link time, so it must be set before glLinkProgram.
		gl.glBindFragDataLocation(program, 0, fragDataArg0);
		gl.glLinkProgram(program);
		if(autoDeleteShaders) {
			gl.glDeleteShader(vertex);
			gl.glDeleteShader(fragment);
			if(geometry!=GLShaders.INVALID_SHADER) gl.glDeleteShader(geometry);
		}
		int [] status = new int[1]; 
		gl.glGetProgramiv(program, GL3.GL_LINK_STATUS, status, 0);
		if(status[0]==0) {
			String log = queryInfoLog(gl, program); 
			gl.glDeleteProgram(program);
			throw new GLException(log);
		}
		return program;
	}
	
	public static void validateProgram(GL3 gl, int program) {
		gl.glValidateProgram(program);
		int [] status = new int[1]; 
		gl.glGetProgramiv(program, GL3.GL_VALIDATE_STATUS, status, 0);
		if(status[0]==0) {
			String log = queryInfoLog(gl, program); 
			// On failure the program is deleted here too, so the caller's handle is no longer
			// valid once this throws.
			gl.glDeleteProgram(program);
			throw new GLException(log);
		}
	}

	public static void deleteProgram(GL3 gl, int program) {
		if(program!=INVALID_PROGRAM) gl.glDeleteProgram(program);
	}
}
