/*
 * Draws rectangles, filled or outlined, with one of two shader programs built from a shared vertex
 * shader: one for visible drawing and one for picking, which takes an integer id per rectangle.
 * init must run first; it compiles both programs and uploads one unit square that every rectangle
 * reuses, passing position, size, depth, color and id as constant vertex attributes. Callers wrap
 * render calls in beginDrawing or beginPicking and end, and setTransformation writes to the
 * program that begin selected.
 */
package drametor.visual.gl;

import com.jogamp.common.nio.Buffers;
import com.jogamp.opengl.GL3;

import ctvt.gl.GLShaders;

import java.io.IOException;
import java.nio.FloatBuffer;

/**
 * The renderer of the filled or outlined rectangles.
 * 
 */
public class RectangleRenderer {

	/**
	 * Indices into program and uniform_mvpm; mode holds one of them.
	 */
	private static final int DRAW = 0, PICK = 1;
	/**
	 * Attribute indices; only VERTEX_POS reads from the buffer, the rest are set as constant
	 * attributes in render.
	 */
	private static final int VERTEX_POS = 0, VERTEX_LOCATION = 1, VERTEX_SIZE = 2, VERTEX_COL = 3, VERTEX_ID = 4;

	private int[] program = new int[2];
	private int vbo = 0;
	private int vao = 0;

	private int[] uniform_mvpm = { -1, -1 };

	private GL3 gl;
	private int mode = DRAW;

	/** Initializing the rectangle renderer. **/
	public void init(GL3 gl) {
		this.gl = gl;

		// shader compilation
		int vsh = -1, fshd = -1, fshp = -1;

		try {
			vsh = GLShaders.compileShaderFromStream(gl, GL3.GL_VERTEX_SHADER, getClass().getResourceAsStream("/glsl/Rectangle.vertex.glsl"));
			fshd = GLShaders.compileShaderFromStream(gl, GL3.GL_FRAGMENT_SHADER, getClass().getResourceAsStream("/glsl/Rectangle.drawing.fragment.glsl"));
			fshp = GLShaders.compileShaderFromStream(gl, GL3.GL_FRAGMENT_SHADER, getClass().getResourceAsStream("/glsl/Rectangle.picking.fragment.glsl"));
		} catch (IOException e) {
			e.printStackTrace();
		}

		for (int i = DRAW; i <= PICK; i++) {
			// shader program creation and linking
			program[i] = gl.glCreateProgram();

			gl.glAttachShader(program[i], vsh);
			gl.glAttachShader(program[i], i == DRAW ? fshd : fshp);

			// Must precede glLinkProgram, since the binding takes effect only at link time.
			gl.glBindFragDataLocation(program[i], 0, "outColor");

			gl.glLinkProgram(program[i]);

			// uniform locations
			uniform_mvpm[i] = gl.glGetUniformLocation(program[i], "mvpm");
		}

		// Attached shaders are only flagged for deletion and stay alive inside both programs.
		gl.glDeleteShader(vsh);
		gl.glDeleteShader(fshd);
		gl.glDeleteShader(fshp);

		// VBO
		int[] handle = new int[1];
		gl.glGenBuffers(1, handle, 0);
		vbo = handle[0];

		// VAO
		gl.glGenVertexArrays(1, handle, 0);
		vao = handle[0];

		// vertex positions data
		FloatBuffer pos = Buffers.newDirectFloatBuffer(8);
		// Corners (0,0), (1,0), (1,1), (0,1) run round the square, so the same four vertices serve
		// as a triangle fan for fill and a line loop for outline.
		pos.put(0).put(0);
		pos.put(1).put(0);
		pos.put(1).put(1);
		pos.put(0).put(1);
		pos.rewind();

		gl.glBindVertexArray(vao);

		gl.glEnableVertexAttribArray(VERTEX_POS);
		gl.glBindBuffer(GL3.GL_ARRAY_BUFFER, vbo);
		// 8 floats × 4 bytes gives 32 bytes.
		gl.glBufferData(GL3.GL_ARRAY_BUFFER, pos.capacity() * Float.BYTES, pos, GL3.GL_STATIC_DRAW);
		gl.glVertexAttribPointer(VERTEX_POS, 2, GL3.GL_FLOAT, false, 2 * Float.BYTES, 0L);

		// Unbinding keeps later buffer or attribute calls from altering this VAO.
		gl.glBindVertexArray(0);
	}

	/** Starts drawing. **/
	public void beginDrawing() {
		begin(DRAW);
	}

	/** Starts picking. **/
	public void beginPicking() {
		begin(PICK);
	}

	/** Starts drawing or picking, according with the passed specifier. **/
	private void begin(int mode) {
		this.mode = mode;
		gl.glUseProgram(program[mode]);
		gl.glBindVertexArray(vao);
	}

	/** Ends drawing/picking, reverting to a default state. **/
	public void end() {
		gl.glBindVertexArray(0);
		gl.glUseProgram(0);

		// Reset so setTransformation outside a begin/end pair targets the drawing program.
		mode = DRAW;
	}

	/** Sets the model-view-projection matrix for the current drawing/picking. **/
	public void setTransformation(float[] matrix) {
		gl.glUniformMatrix4fv(uniform_mvpm[mode], 1, false, matrix, 0);
	}

	/** Renders a colored rectangle. **/
	public void render(float x, float y, float width, float height, float z, float[] color, boolean fill) {

		render(x, y, width, height, z, color, null, fill);

	}

	/** Renders a picking rectangle. **/
	public void render(float x, float y, float width, float height, float z, int[] id, boolean fill) {
		
		render(x, y, width, height, z, null, id, fill);
		
	}
	
	/** Renders a dual color/picking rectangle. **/
	private void render(float x, float y, float width, float height, float z, float[] color, int[] id, boolean fill) {
		gl.glVertexAttrib3f(VERTEX_LOCATION, x, y, z);
		gl.glVertexAttrib2f(VERTEX_SIZE, width, height);

		// A null color or id leaves the previous constant attribute value in place.
		if(color!=null)
			gl.glVertexAttrib4fv(VERTEX_COL, color, 0);

		if(id!=null)
			gl.glVertexAttribI4iv(VERTEX_ID, id, 0);
		
		if (fill)
			gl.glDrawArrays(GL3.GL_TRIANGLE_FAN, 0, 4);
		else
			gl.glDrawArrays(GL3.GL_LINE_LOOP, 0, 4);
	}

	/** Deletes the shader programs. **/
	public void delete() {
		gl.glDeleteProgram(program[0]);
		gl.glDeleteProgram(program[1]);

		gl = null;
	}

}
