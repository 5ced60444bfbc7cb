/*
 * Draws filled or outlined circles from one unit-circle vertex buffer, which each call scales and
 * places through constant vertex attributes for center, radius and color or id. Two programs share
 * the vertex shader and differ only in fragment shader, one for drawing and one for picking. Call
 * init once with a current GL3 context. After that, call beginDrawing or beginPicking, then
 * setTransformation, any number of render calls, and end. The begin call chooses both the program
 * and the matrix uniform location.
 */
package drametor.visual.gl;

import com.jogamp.common.nio.Buffers;
import com.jogamp.opengl.GL3;

import ctvt.gl.GLShaders;

import java.io.IOException;
import java.nio.FloatBuffer;

public class CircleRenderer {

	private static final int NUM_SEGMENTS = 60;

	private static final float PI   = 3.1415926535897932384626433832795028f;
	private static final float PI2  = 2.0f*PI;
	private static final float PI_2 = 0.5f*PI;

	private static final int DRAW = 0;
	private static final int PICK = 1;


	private static final int VERTEX_POS    = 0;
	private static final int VERTEX_CENTER = 1;
	private static final int VERTEX_RAD    = 2;
	private static final int VERTEX_COL    = 3;
	private static final int VERTEX_ID     = 4;

	private int program[] = new int[2];
	private int vbo = 0;
	private int vao = 0;

	private int uniform_mvpm[] = {-1, -1};
	
	private GL3 gl;


	/**
	 * Index into program and uniform_mvpm; begin sets it and end puts it back to DRAW.
	 */
	private int mode = 0;

	public CircleRenderer(){}

	public void init(GL3 gl){
		this.gl = gl;
		
		int vsh=-1, fshd=-1, fshp=-1;
		try{
			vsh = GLShaders.compileShaderFromStream(gl, GL3.GL_VERTEX_SHADER, getClass().getResourceAsStream("/glsl/Circle.vertex.glsl"));
			fshd = GLShaders.compileShaderFromStream(gl, GL3.GL_FRAGMENT_SHADER, getClass().getResourceAsStream("/glsl/Circle.drawing.fragment.glsl"));
			fshp = GLShaders.compileShaderFromStream(gl, GL3.GL_FRAGMENT_SHADER, getClass().getResourceAsStream("/glsl/Circle.picking.fragment.glsl"));
		}
		catch(IOException e){
			e.printStackTrace();
		}
		
		for(int i=0; i<=PICK; i++){
			program[i] = gl.glCreateProgram();
			gl.glAttachShader(program[i], vsh);
			gl.glAttachShader(program[i], i==DRAW?fshd:fshp);
			gl.glBindFragDataLocation(program[i], 0, "outColor");
			gl.glLinkProgram(program[i]);
			
			uniform_mvpm[i] =  gl.glGetUniformLocation(program[i], "mvpm");
		}

		gl.glDeleteShader(vsh);
		gl.glDeleteShader(fshd);
		gl.glDeleteShader(fshp);
		

		int handle[] = new int[1];
		
		gl.glGenBuffers(1, handle, 0);
		vbo = handle[0];

		gl.glGenVertexArrays(1, handle, 0);
		vao = handle[0];
		
		// The buffer holds the center (0,0) plus NUM_SEGMENTS ring points: 2*(60+1) = 122 floats,
		// or 488 bytes.
		FloatBuffer pos = Buffers.newDirectFloatBuffer(2*(NUM_SEGMENTS+1));
		pos.put(0).put(0);
		// Clockwise starting at 90 deg.
		for(int i=0; i<NUM_SEGMENTS; i++){
			// The angle falls from 2π+π/2 at i=0 to π/2 at i=59 in steps of 2π/59. Both ends give
			// (0,1), so the ring closes on itself.
			float alpha = PI2*(1-i/(float)(NUM_SEGMENTS-1))+PI_2;
			float x = (float)Math.cos(alpha);
			float y = (float)Math.sin(alpha);
			pos.put(x).put(y);
		}
		pos.rewind();
		
		gl.glBindVertexArray(vao);
		gl.glEnableVertexAttribArray(VERTEX_POS); 
		gl.glBindBuffer(GL3.GL_ARRAY_BUFFER, vbo); 
		gl.glBufferData(GL3.GL_ARRAY_BUFFER, 4 * pos.capacity(), pos, GL3.GL_STATIC_DRAW);
		gl.glVertexAttribPointer(VERTEX_POS, 2, GL3.GL_FLOAT, false, 8, 0);
		gl.glBindVertexArray(0);
	}

	
	public void beginDrawing(){
		begin(DRAW);
	}

	public void beginPicking(){
		begin(PICK);
	}

	private void begin(int mode){
		this.mode = mode;
		gl.glUseProgram(program[mode]);
		gl.glBindVertexArray(vao);
	}

	
	public void end(){    
		gl.glBindVertexArray(0);
		gl.glUseProgram(0);
		
		mode = DRAW;
	}
	
	public void setTransformation(float[] matrix){
		// Uses the location for the current mode, so call it after beginDrawing or beginPicking,
		// while that program is in use.
		gl.glUniformMatrix4fv(uniform_mvpm[mode], 1, false, matrix, 0);
	}
	
	public void render(float cx, float cy, float cz, float rad, float[] color, boolean fill){
		render(cx, cy, cz, rad, color, null, fill);
	}

	public void render(float cx, float cy, float cz, float rad, int[] id, boolean fill){
		render(cx, cy, cz, rad, null, id, fill);
	}

	/**
	 * These are constant attributes shared by every vertex of the draw. A null color or id leaves
	 * the previously set value in place.
	 */
	private void render(float cx, float cy, float cz, float rad, float[] color, int[] id, boolean fill){
		gl.glVertexAttrib3f(VERTEX_CENTER, cx, cy, cz);
		gl.glVertexAttrib1f(VERTEX_RAD, rad);

		if(color!=null){
			gl.glVertexAttrib4fv(VERTEX_COL, color, 0);
		}

		if(id!=null){
			gl.glVertexAttribI4iv(VERTEX_ID, id, 0);
		}
		if(fill){
			// Fans from the center through all 60 ring points. The last point equals the first, so
			// the disk is closed.
			gl.glDrawArrays(GL3.GL_TRIANGLE_FAN, 0, NUM_SEGMENTS+1);
		}
		else{
			// Skips the center at index 0 and the duplicate last point, drawing vertices 1 to 59.
			// The loop closes back to vertex 1 by itself.
			gl.glDrawArrays(GL3.GL_LINE_LOOP, 1, NUM_SEGMENTS-1);
		}
	}

	
	public void delete(){
		gl.glDeleteProgram(program[DRAW]);
		gl.glDeleteProgram(program[PICK]);
		gl = null;
	}



}
