/*
 * Compiles GLSL shader objects from a URL, a file or an input stream, and reads back shader state.
 * Data flows from the URL or file variant, which opens and later closes its own stream, into
 * compileShaderFromStream, which joins the lines into one string, and then into compileShader,
 * which creates, compiles and checks the shader. compileShaderFromStream never closes the stream
 * it is given. A failed compile deletes the shader and throws GLException with its log, so callers
 * only ever receive compiled shader names.
 */
package ctvt.gl;

import com.jogamp.opengl.GL3;
import com.jogamp.opengl.GLException;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

public final class GLShaders {

	/**
	 * Sentinel that GLPrograms uses for an absent geometry shader; deleteShader ignores it.
	 */
	public final static int INVALID_SHADER = Integer.MIN_VALUE;
	
	public static int getShaderType(GL3 gl3, int shader) {
		int [] intWrapper = new int[1]; 
		gl3.glGetShaderiv(shader, GL3.GL_SHADER_TYPE, intWrapper, 0);
		return intWrapper[0];
	}

	public static String getShaderSource(GL3 gl3, int shader) {
		int [] intWrapper = new int[1]; 
		gl3.glGetShaderiv(shader, GL3.GL_SHADER_SOURCE_LENGTH, intWrapper, 0);
		// GL_SHADER_SOURCE_LENGTH includes the terminator. The call below overwrites intWrapper[0]
		// with the count actually written, which excludes it, so the String leaves the terminator
		// out.
		byte [] logData = new byte[intWrapper[0]];
		gl3.glGetShaderSource(shader, intWrapper[0], intWrapper, 0, logData, 0);
		return new String(logData, 0, intWrapper[0]);
	}
	
	public static String queryInfoLog(GL3 gl3, int shader) {
		int [] intWrapper = new int[1]; 
		gl3.glGetShaderiv(shader, GL3.GL_INFO_LOG_LENGTH, intWrapper, 0);
		if(intWrapper[0]>0) {
			byte [] logData = new byte[intWrapper[0]+1];
			gl3.glGetShaderInfoLog(shader, logData.length, intWrapper, 0, logData, 0);
			return new String(logData, 0, intWrapper[0]);
		}
		return null;
	}
	
	public static int compileShaderFromURL(GL3 gl, int type, URL url) throws IOException {
		InputStream input = null;
		try {
			input = url.openStream();
			return compileShaderFromStream(gl, type, input);
		} catch (IOException ex) {
			throw ex;
		} finally {
			// Closing in finally releases the stream even when compilation throws GLException.
			if(input!=null) input.close();
		} 
	}
	
	public static int compileShaderFromFile(GL3 gl, int type, String filename) throws IOException {
		FileInputStream input = null;
		try {
			input = new FileInputStream(filename);
			return compileShaderFromStream(gl, type, input);
		} catch (IOException ex) {
			throw ex;
		} finally {
			if(input!=null) input.close();
		} 
	}
	
	public static int compileShaderFromStream(GL3 gl, int type, InputStream input) throws IOException {
		BufferedReader reader = null;
		StringBuffer buff = new StringBuffer();
		try {
			reader = new BufferedReader(new InputStreamReader(input));
			String line = null;
			// readLine strips line endings, so a separator is added back after each line. This
			// keeps "//" comments and preprocessor directives confined to their own lines and
			// keeps the line numbers in compiler logs matching the file.
			String sep = System.getProperty("line.separator");
			while((line=reader.readLine())!=null) {
				buff.append(line);
				buff.append(sep);
			}
		} catch (IOException ex) {
			throw ex;
		} 
		return compileShader(gl, type, buff.toString());
	}

	public static int compileShader(GL3 gl, int type, String source) {
		int shaderId = gl.glCreateShader(type);
		// The length is passed explicitly, so GL does not need a terminator in the source.
		gl.glShaderSource(shaderId, 1, new String[]{source}, new int[]{source.length()}, 0);
		gl.glCompileShader(shaderId);
		int status [] = new int[1];
		gl.glGetShaderiv(shaderId, GL3.GL_COMPILE_STATUS, status, 0);
		// A status of 0 means compilation failed; the log is read before the shader is deleted,
		// since it is gone afterwards.
		if(status[0]==0) {
			String log = queryInfoLog(gl, shaderId); 
			gl.glDeleteShader(shaderId);
			throw new GLException(log);
		}
		return shaderId;
	}
	
	
	public static void deleteShader(GL3 gl, int shader) {
		if(shader!=INVALID_SHADER) gl.glDeleteShader(shader);
	}

}
