/*
 * Draws the side wall of an upright cylinder as one triangle strip over a unit ring stored once in
 * a static buffer. Each call scales and places it through constant attributes for center, radius,
 * height and color. Call init with a current GL3 context, then begin, setTransformation, render as
 * often as needed, and end.
 */
package drametor.visual.gl;

import com.jogamp.common.nio.Buffers;
import com.jogamp.opengl.GL3;

import ctvt.gl.GLShaders;

import java.io.IOException;
import java.nio.FloatBuffer;

public class CylinderRenderer {


	private static final int NUM_SEGMENTS = 60;
	private static final float PI   = 3.1415926535897932384626433832795028f;
	
	private static final int VERTEX_POS    = 0;
	private static final int VERTEX_ALPHA  = 1;
	private static final int VERTEX_CENTER = 2;
	private static final int VERTEX_RAD = 3;
	private static final int VERTEX_HEIGHT = 4;
	private static final int VERTEX_COL = 5;
	

	private int program = 0;
	private int vbo = 0;
	private int vao = 0;
	
	private int uniform_mvpm = -1;
	
	private GL3 gl;
	
	public CylinderRenderer(){}
	
	public void init(GL3 gl){
		this.gl = gl;
		
		int vsh=-1, fsh=-1;
		
		try{
			vsh = GLShaders.compileShaderFromStream(gl, GL3.GL_VERTEX_SHADER, getClass().getResourceAsStream("/glsl/Cylinder.vertex.glsl"));
		    fsh = GLShaders.compileShaderFromStream(gl, GL3.GL_FRAGMENT_SHADER, getClass().getResourceAsStream("/glsl/Cylinder.fragment.glsl"));
		}
		catch(IOException e){
			e.printStackTrace();
		}
		
		program = gl.glCreateProgram();
		gl.glAttachShader(program, vsh);
		gl.glAttachShader(program, fsh);
		gl.glBindFragDataLocation(program, 0, "outColor");
		
		gl.glLinkProgram(program);
		
		uniform_mvpm =  gl.glGetUniformLocation(program, "mvpm");
		
		gl.glDeleteShader(vsh);
		gl.glDeleteShader(fsh);
		
		int handle[] = new int[1];
		
		gl.glGenBuffers(1, handle, 0);
		vbo = handle[0];

		gl.glGenVertexArrays(1, handle, 0);
		vao = handle[0];
		
		// pos   => x,y (circle), z (0 or 1)
		// alpha => 1 for z=0, 0 for z=1
		FloatBuffer pos_alpha = Buffers.newDirectFloatBuffer(4*2*(NUM_SEGMENTS+1));
		
		// Steps are 6 degrees. At i=60 the angle reaches 360 degrees, repeating the first point so
		// the strip closes around.
		float angleStep = 360.0f/(float)NUM_SEGMENTS;
		
		for(int i=0; i<=NUM_SEGMENTS; i++){
			float x = (float)Math.cos(i*angleStep/180.0f*PI);
			float y = (float)Math.sin(i*angleStep/180.0f*PI);
			// Writes the bottom vertex and then the top vertex at the same ring point, so each
			// consecutive pair adds one quad of wall to the strip.
			pos_alpha.put(x).put(y).put(0).put(1);
			pos_alpha.put(x).put(y).put(1).put(0);
		}
		pos_alpha.rewind();
		
		gl.glBindVertexArray(vao);
		gl.glEnableVertexAttribArray(VERTEX_POS); 
		gl.glEnableVertexAttribArray(VERTEX_ALPHA);
		gl.glBindBuffer(GL3.GL_ARRAY_BUFFER, vbo); 
		gl.glBufferData(GL3.GL_ARRAY_BUFFER, 4*pos_alpha.capacity(), pos_alpha, GL3.GL_STATIC_DRAW);
		// A stride of 16 bytes is four floats: the position in the first three and alpha at byte
		// offset 12.
		gl.glVertexAttribPointer(VERTEX_POS, 3, GL3.GL_FLOAT, false, 16, 0);
		gl.glVertexAttribPointer(VERTEX_ALPHA, 1, GL3.GL_FLOAT, false, 16, 12);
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
	
	public void render(float cx, float cy, float cz, float rad, float height, float[] color, boolean fill){
		// These constant values apply to all 2*(60+1) = 122 vertices of the draw.
		gl.glVertexAttrib3f(VERTEX_CENTER, cx, cy, cz);
		gl.glVertexAttrib1f(VERTEX_RAD, rad);
		gl.glVertexAttrib1f(VERTEX_HEIGHT, height);
		gl.glVertexAttrib4fv(VERTEX_COL, color, 0);
		gl.glDrawArrays(GL3.GL_TRIANGLE_STRIP, 0, 2*(NUM_SEGMENTS+1));
	}
	
	public void delete(){
		gl.glDeleteProgram(program);
		gl = null;
	}
	
}
