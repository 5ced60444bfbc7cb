/*
 * Draws one colored line segment per call by sending a single point whose attributes carry both
 * endpoints to a program with vertex, geometry and fragment stages. The first endpoint goes
 * through a small dynamic buffer that is rewritten on every call. The second endpoint and the
 * color are constant attributes. Call init with a current GL3 context, then begin,
 * setTransformation, render, and end.
 */
package drametor.visual.gl;

import com.jogamp.common.nio.Buffers;
import com.jogamp.opengl.GL3;

import ctvt.gl.GLShaders;

import java.io.IOException;
import java.nio.FloatBuffer;

public class LineRenderer {

	// Attribute locations
	private static final int VERTEX_P0  = 0;
	private static final int VERTEX_P1  = 1;
	private static final int VERTEX_COL = 2;

	private int program = 0;
	private int vbo = 0;
	private int vao = 0;
	
	private int uniform_mvpm = -1;
	
	private GL3 gl;
	
	public LineRenderer(){}
	
	public void init(GL3 gl){
		this.gl = gl;
		
		int vsh=-1, gsh=-1, fsh=-1;
		try{
			vsh = GLShaders.compileShaderFromStream(gl, GL3.GL_VERTEX_SHADER, getClass().getResourceAsStream("/glsl/Line.vertex.glsl"));
			gsh = GLShaders.compileShaderFromStream(gl, GL3.GL_GEOMETRY_SHADER, getClass().getResourceAsStream("/glsl/Line.geometry.glsl"));
			fsh = GLShaders.compileShaderFromStream(gl, GL3.GL_FRAGMENT_SHADER, getClass().getResourceAsStream("/glsl/Line.fragment.glsl"));
		}
		catch(IOException e){
			e.printStackTrace();
		}
		
		program = gl.glCreateProgram();
		gl.glAttachShader(program, vsh);
		gl.glAttachShader(program, gsh);
		gl.glAttachShader(program, fsh);
		gl.glBindFragDataLocation(program, 0, "outColor");
		
		gl.glLinkProgram(program);
		
		uniform_mvpm =  gl.glGetUniformLocation(program, "mvpm");
		
		gl.glDeleteShader(vsh);
		gl.glDeleteShader(gsh);
		gl.glDeleteShader(fsh);
		
		int handle[] = new int[1];
		
		gl.glGenBuffers(1, handle, 0);
		vbo = handle[0];

		gl.glGenVertexArrays(1, handle, 0);
		vao = handle[0];
		
		gl.glBindVertexArray(vao);
		gl.glEnableVertexAttribArray(VERTEX_P0); 
		gl.glBindBuffer(GL3.GL_ARRAY_BUFFER, vbo); 
		// Reserves 12 bytes, one vec3, with no data yet; render fills it.
		gl.glBufferData(GL3.GL_ARRAY_BUFFER, 4*3, null, GL3.GL_DYNAMIC_DRAW);
		// A stride of 0 means tightly packed three-float positions.
		gl.glVertexAttribPointer(VERTEX_P0, 3, GL3.GL_FLOAT, false, 0, 0);
		gl.glBindVertexArray(0);
	}
	
	public void begin(){    
		gl.glUseProgram(program);
		
		// Bind appropriate VAO
		gl.glBindVertexArray(vao);
	}
	
	public void end(){    
		gl.glBindVertexArray(0);
		gl.glUseProgram(0);
	}
	
	public void setTransformation(float[] matrix){
		gl.glUniformMatrix4fv(uniform_mvpm, 1, false, matrix, 0);
	}
	
	/**
	 * Allocated once and reused by every render call.
	 */
	FloatBuffer singleVertexBuf = Buffers.newDirectFloatBuffer(3);
	
	public void render(float x0, float y0, float z0, float x1, float y1, float z1, float[] color){
		// Rewinds before writing so the endpoint lands at index 0, and again after so glBufferData
		// reads from the start.
		singleVertexBuf.rewind();
		singleVertexBuf.put(x0).put(y0).put(z0);
		singleVertexBuf.rewind();
		gl.glBindBuffer(GL3.GL_ARRAY_BUFFER, vbo);
		gl.glBufferData(GL3.GL_ARRAY_BUFFER, 4*3, singleVertexBuf, GL3.GL_DYNAMIC_DRAW);
		// Unbinding the array buffer does not detach it from the VAO, which keeps the pointer
		// recorded in init.
		gl.glBindBuffer(GL3.GL_ARRAY_BUFFER, 0);
		gl.glVertexAttrib3f(VERTEX_P0, x0, y0, z0);
		// P1 and the color are not arrays in the VAO, so these constant values reach the single
		// drawn vertex.
		gl.glVertexAttrib3f(VERTEX_P1, x1, y1, z1);
		gl.glVertexAttrib4fv(VERTEX_COL, color, 0);
		gl.glDrawArrays(GL3.GL_POINTS, 0, 1);
	}
	
	public void delete(){
		gl.glDeleteProgram(program);
		gl.glDeleteBuffers(1, new int[]{vbo}, 0);
		gl.glDeleteVertexArrays(1, new int[]{vao}, 0);
		gl = null;
	}

}
