/*
 * Renders a compass from two textures, a dial and a needle, by sending one point at the origin
 * through a program with vertex, geometry and fragment stages. The projection, compass view and
 * needle view matrices are separate uniforms. init needs a current GL3 context and builds the
 * program, the one-point buffer and both mipmapped textures. begin binds the textures to units 0
 * and 1. The matrix setters and render run between begin and end, and end unbinds everything.
 */
package drametor.visual.gl;

import com.jogamp.common.nio.Buffers;
import com.jogamp.opengl.GL3;
import com.jogamp.opengl.util.texture.Texture;
import com.jogamp.opengl.util.texture.TextureIO;

import ctvt.gl.GLShaders;

import java.io.IOException;
import java.nio.FloatBuffer;

public class CompassRenderer {
	
	private static final int VERTEX_POS = 0;
	
	private int program = 0;
	private int vbo = 0;
	private int vao = 0;
	
	private int uniform_projection_matrix = -1;
	private int uniform_compass_view_matrix = -1;
	private int uniform_needle_view_matrix = -1;
	private int uniform_compass_tex = -1;
	private int uniform_needle_tex = -1;
	
	private Texture compassTEX = null;
	private Texture needleTEX = null;
	
	private GL3 gl;
	
	public CompassRenderer(){}
	
	public void init(GL3 gl){
		this.gl = gl;
		
		int vsh=-1, gsh=-1, fsh=-1;
		try{
			vsh = GLShaders.compileShaderFromStream(gl, GL3.GL_VERTEX_SHADER, getClass().getResourceAsStream("/glsl/Compass.vertex.glsl"));
			gsh = GLShaders.compileShaderFromStream(gl, GL3.GL_GEOMETRY_SHADER, getClass().getResourceAsStream("/glsl/Compass.geometry.glsl"));
			fsh = GLShaders.compileShaderFromStream(gl, GL3.GL_FRAGMENT_SHADER, getClass().getResourceAsStream("/glsl/Compass.fragment.glsl"));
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
		
		uniform_projection_matrix    =  gl.glGetUniformLocation(program, "projectionMatrix");
		uniform_compass_view_matrix  =  gl.glGetUniformLocation(program, "compassViewMatrix");
		uniform_needle_view_matrix   =  gl.glGetUniformLocation(program, "needleViewMatrix");
		uniform_compass_tex          =  gl.glGetUniformLocation(program, "compassTEX");
		uniform_needle_tex           =  gl.glGetUniformLocation(program, "needleTEX");

		// Sampler uniforms keep their values inside the program, so units 0 and 1 are assigned
		// once here. glUniform acts on the program in use, hence the brief glUseProgram around it.
		gl.glUseProgram(program);
		 gl.glUniform1i(uniform_compass_tex, 0);
		 gl.glUniform1i(uniform_needle_tex, 1);
		gl.glUseProgram(0);
		
		gl.glDeleteShader(vsh);
		gl.glDeleteShader(gsh);
		gl.glDeleteShader(fsh);
		
		
		int handle[] = new int[1];
		
		gl.glGenBuffers(1, handle, 0);
		vbo = handle[0];

		gl.glGenVertexArrays(1, handle, 0);
		vao = handle[0];
		
		// Holds one vertex, (0,0), the only point render ever draws.
		FloatBuffer pos = Buffers.newDirectFloatBuffer(2);
		
		pos.put(0).put(0);
		pos.rewind();
		
		gl.glBindVertexArray(vao);
		gl.glEnableVertexAttribArray(VERTEX_POS); 
		gl.glBindBuffer(GL3.GL_ARRAY_BUFFER, vbo); 
		gl.glBufferData(GL3.GL_ARRAY_BUFFER, 4*pos.capacity(), pos, GL3.GL_STATIC_DRAW);
		gl.glVertexAttribPointer(VERTEX_POS, 2, GL3.GL_FLOAT, false, 8, 0);
		gl.glBindVertexArray(0);
		
		try{
			// The true flag asks TextureIO for mipmaps. glGenerateMipmap then builds them on the
			// bound texture object.
			compassTEX = TextureIO.newTexture(getClass().getResource("/img/compass.png"), true, "png");
			gl.glBindTexture(GL3.GL_TEXTURE_2D, compassTEX.getTextureObject(gl));
			gl.glGenerateMipmap(GL3.GL_TEXTURE_2D);
			
			needleTEX = TextureIO.newTexture(getClass().getResource("/img/needle.png"), true, "png");
			gl.glBindTexture(GL3.GL_TEXTURE_2D, needleTEX.getTextureObject(gl));
			gl.glGenerateMipmap(GL3.GL_TEXTURE_2D);
			
			gl.glBindTexture(GL3.GL_TEXTURE_2D, 0);
		}
		catch(IOException e){
			e.printStackTrace();
		}
	}
	
	public void begin(){
		gl.glUseProgram(program);
		gl.glBindVertexArray(vao);
		
		// Units must match the sampler values set in init: the dial on 0 and the needle on 1.
		gl.glActiveTexture(GL3.GL_TEXTURE0);
		gl.glBindTexture(GL3.GL_TEXTURE_2D, compassTEX.getTextureObject(gl));
		gl.glActiveTexture(GL3.GL_TEXTURE1);
		gl.glBindTexture(GL3.GL_TEXTURE_2D, needleTEX.getTextureObject(gl));
		
	}
	
	public void end(){
		
		// Unbinds unit 1 first so the active unit ends at 0.
		gl.glActiveTexture(GL3.GL_TEXTURE1);
		gl.glBindTexture(GL3.GL_TEXTURE_2D, 0);
		gl.glActiveTexture(GL3.GL_TEXTURE0);
		gl.glBindTexture(GL3.GL_TEXTURE_2D, 0);
		
		gl.glBindVertexArray(0);
		gl.glUseProgram(0);
	}
	
	/**
	 * glUniform targets the program in use, so this and the other two setters take effect only
	 * between begin and end.
	 */
	public void setProjectionTransformation(float[] matrix){
		gl.glUniformMatrix4fv(uniform_projection_matrix, 1, false, matrix, 0);
	}
	
	public void setCompassViewTransformation(float[] matrix){
		gl.glUniformMatrix4fv(uniform_compass_view_matrix, 1, false, matrix, 0);
	}

	public void setNeedleViewTransformation(float[] matrix){
		gl.glUniformMatrix4fv(uniform_needle_view_matrix, 1, false, matrix, 0);
	}
	
	public void render(){
		gl.glDrawArrays(GL3.GL_POINTS, 0, 1);
	}
	
	public void delete(){
		gl.glDeleteProgram(program);
		gl = null;
	}
	
}
