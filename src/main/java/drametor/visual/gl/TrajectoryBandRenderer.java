package drametor.visual.gl;

import com.jogamp.opengl.GL3;
import com.jogamp.opengl.util.texture.Texture;
import com.jogamp.opengl.util.texture.TextureIO;

import ctvt.gl.GLShaders;

import java.io.IOException;

/**
 * The renderer of the trajectories as bands.
 * 
 */
public class TrajectoryBandRenderer {

	/**
	 * Index into program[] and every uniform array; mode holds one of them.
	 */
	private static final int DRAW = 0, PICK = 1;

	private int[] program = new int[2];

	/**
	 * One location per program. A location of -1 (not found) makes GL ignore the matching
	 * glUniform call.
	 */
	private int[] uniform_mvpm = { -1, -1 };
	private int[] uniform_alpha = { -1, -1 };
	private int[] uniform_hig_color = { -1, -1 };
	private int[] uniform_sel_color = { -1, -1 };
	private int[] uniform_color_lut = { -1, -1 };
	private int[] uniform_filter_lut = { -1, -1 };
	private int[] uniform_filter_min = { -1, -1 };
	private int[] uniform_filter_max = { -1, -1 };
	private int[] uniform_height = { -1, -1 };
	private int[] uniform_mark_ratio = { -1, -1 };
	private int[] uniform_hidden_ratio = { -1, -1 };
	private int[] uniform_arrow_tex = { -1, -1 };
	private int[] uniform_tex_correction = { -1, -1 };

	private final TrajectoryVertexData tvd;
	private final EncodingTextureData etd;

	/**
	 * Stays null until init loads it, yet begin and setHeight dereference it.
	 */
	private Texture arrowTEX = null;

	private GL3 gl;
	private int mode = DRAW;

	/** Initializes the object with the vertex and encoding texture data. **/
	public TrajectoryBandRenderer(TrajectoryVertexData tvd, EncodingTextureData etd) {
		this.tvd = tvd;
		this.etd = etd;
	}

	/**
	 * Initializes the trajectory band renderer.
	 * 
	 */
	public void init(GL3 gl) {
		this.gl = gl;

		// shader compilation
		int vsh = -1, gshd = -1, gshp = -1, fshd = -1, fshp = -1;

		try {
			vsh = GLShaders.compileShaderFromStream(gl, GL3.GL_VERTEX_SHADER, getClass().getResourceAsStream("/glsl/Trajectory.vertex.glsl"));
			gshd = GLShaders.compileShaderFromStream(gl, GL3.GL_GEOMETRY_SHADER, getClass().getResourceAsStream("/glsl/TrajectoryBand.drawing.geometry.glsl"));
			gshp = GLShaders.compileShaderFromStream(gl, GL3.GL_GEOMETRY_SHADER, getClass().getResourceAsStream("/glsl/TrajectoryBand.picking.geometry.glsl"));
			fshd = GLShaders.compileShaderFromStream(gl, GL3.GL_FRAGMENT_SHADER, getClass().getResourceAsStream("/glsl/TrajectoryBand.drawing.fragment.glsl"));
			fshp = GLShaders.compileShaderFromStream(gl, GL3.GL_FRAGMENT_SHADER, getClass().getResourceAsStream("/glsl/TrajectoryBand.picking.fragment.glsl"));
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Both programs share the vertex shader; the geometry and fragment shaders differ between
		// drawing and picking.
		for (int i = DRAW; i <= PICK; i++) {
			// shader program creation and linking
			program[i] = gl.glCreateProgram();

			gl.glAttachShader(program[i], vsh);
			gl.glAttachShader(program[i], i == DRAW ? gshd : gshp);
			gl.glAttachShader(program[i], i == DRAW ? fshd : fshp);

			// Must precede linking to take effect.
			gl.glBindFragDataLocation(program[i], 0, "outColor");

			gl.glLinkProgram(program[i]);

			// uniform locations acquisition
			uniform_mvpm[i] = gl.glGetUniformLocation(program[i], "mvpm");
			uniform_alpha[i] = gl.glGetUniformLocation(program[i], "alpha");
			uniform_hig_color[i] = gl.glGetUniformLocation(program[i], "higColor");
			uniform_sel_color[i] = gl.glGetUniformLocation(program[i], "selColor");
			uniform_color_lut[i] = gl.glGetUniformLocation(program[i], "colorLUT");
			uniform_filter_lut[i] = gl.glGetUniformLocation(program[i], "filterLUT");
			uniform_filter_min[i] = gl.glGetUniformLocation(program[i], "filterMin");
			uniform_filter_max[i] = gl.glGetUniformLocation(program[i], "filterMax");
			uniform_height[i] = gl.glGetUniformLocation(program[i], "height");
			uniform_mark_ratio[i] = gl.glGetUniformLocation(program[i], "markRatio");
			uniform_hidden_ratio[i] = gl.glGetUniformLocation(program[i], "hiddenRatio");
			uniform_arrow_tex[i] = gl.glGetUniformLocation(program[i], "arrowTEX");
			uniform_tex_correction[i] = gl.glGetUniformLocation(program[i], "texCorrection");

			// texure hook
			gl.glUseProgram(program[i]);
			// glUniform acts on the program in use, hence the surrounding glUseProgram calls.
			// Sampler units 0, 1 and 2 must match the units that begin() binds.
			gl.glUniform1i(uniform_color_lut[i], 0);
			gl.glUniform1i(uniform_filter_lut[i], 1);
			gl.glUniform1i(uniform_arrow_tex[i], 2);
			gl.glUseProgram(0);
		}
		// The shaders are attached, so they are freed only when the programs are deleted.
		gl.glDeleteShader(vsh);
		gl.glDeleteShader(gshd);
		gl.glDeleteShader(gshp);
		gl.glDeleteShader(fshd);
		gl.glDeleteShader(fshp);

		// arrow texture
		try {
			arrowTEX = TextureIO.newTexture(getClass().getResource("/img/arrow.png"), true, "png");
			// The image repeats along S and is clamped at the edges along T.
			arrowTEX.setTexParameterf(gl, GL3.GL_TEXTURE_WRAP_S, GL3.GL_REPEAT);
			arrowTEX.setTexParameterf(gl, GL3.GL_TEXTURE_WRAP_T, GL3.GL_CLAMP_TO_EDGE);

			gl.glBindTexture(GL3.GL_TEXTURE_2D, arrowTEX.getTextureObject(gl));
			// Mipmaps are rebuilt after the wrap parameters are set.
			gl.glGenerateMipmap(GL3.GL_TEXTURE_2D);
			gl.glBindTexture(GL3.GL_TEXTURE_2D, 0);
		} catch (IOException e) {
			e.printStackTrace();
		}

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
	public void begin(int mode) {
		this.mode = mode;
		// The color LUT goes on unit 0, the filter LUT on 1 and the arrow on 2, matching the
		// sampler values set in init.
		gl.glUseProgram(program[mode]);

		gl.glActiveTexture(GL3.GL_TEXTURE0);
		gl.glBindTexture(GL3.GL_TEXTURE_1D, etd.colorLUT);

		gl.glActiveTexture(GL3.GL_TEXTURE1);
		gl.glBindTexture(GL3.GL_TEXTURE_1D, etd.filterLUT);

		gl.glActiveTexture(GL3.GL_TEXTURE2);
		gl.glBindTexture(GL3.GL_TEXTURE_2D, arrowTEX.getTextureObject(gl));
	}

	/** Ends drawing/picking, reverting to a default state. **/
	public void end() {
		// Unbinds in reverse order, so unit 0 is left active.
		gl.glActiveTexture(GL3.GL_TEXTURE2);
		gl.glBindTexture(GL3.GL_TEXTURE_2D, 0);

		gl.glActiveTexture(GL3.GL_TEXTURE1);
		gl.glBindTexture(GL3.GL_TEXTURE_1D, 0);

		gl.glActiveTexture(GL3.GL_TEXTURE0);
		gl.glBindTexture(GL3.GL_TEXTURE_1D, 0);

		gl.glUseProgram(0);

		// The next setter call without begin targets the DRAW locations.
		mode = DRAW;
	}

	/** Sets the model-view-projection matrix for the current drawing/picking. **/
	public void setTransformation(float[] matrix) {
		gl.glUniformMatrix4fv(uniform_mvpm[mode], 1, false, matrix, 0);
	}

	/** Sets the alpha coefficient for the current drawing/picking. **/
	public void setAlpha(float alpha) {
		gl.glUniform1f(uniform_alpha[mode], alpha);
	}

	/** Sets the highlight color for the current drawing/picking. **/
	public void setHighlightingColor(float[] color) {
		gl.glUniform3fv(uniform_hig_color[mode], 1, color, 0);
	}

	/** Sets the selection color for the current drawing/picking. **/
	public void setSelectionColor(float[] color) {
		gl.glUniform3fv(uniform_sel_color[mode], 1, color, 0);
	}

	/** Sets the range of color mapping, i.e. color filter, for the current drawing/picking. **/
	public void setFilterMinMax(float min, float max) {
		gl.glUniform1f(uniform_filter_min[mode], min);
		gl.glUniform1f(uniform_filter_max[mode], max);
	}

	/** Sets the height of the band for the current drawing/picking. **/
	public void setHeight(float height) {
		gl.glUniform1f(uniform_height[mode], height);
		// texCorrection = 1 / (aspect * height). With aspect 4 and height 0.5 it is 0.5; a height
		// of 0 gives infinity.
		gl.glUniform1f(uniform_tex_correction[mode], 1.0f / (arrowTEX.getAspectRatio() * height));
	}

	/** Sets the arrow marks ratio for the current drawing/picking. **/
	public void setMarkRatio(float markRatio) {
		gl.glUniform1f(uniform_mark_ratio[mode], markRatio);
	}

	/** Sets the hidden ratio for the current drawing/picking. **/
	public void setHiddenRatio(float hiddenRatio) {
		gl.glUniform1f(uniform_hidden_ratio[mode], hiddenRatio);
	}

	/**
	 * Renders the band representing a particular trajectory.
	 * 
	 * @param trajectoryIndex
	 *            Index of the trajectory to be drawn
	 * @param isHighlighted
	 *            flag signalizing whether the trajectory is highlighted and must thus be rendered with the highlight color
	 * @param isSelected
	 *            flag signalizing whether the trajectory is selected and must thus be rendered with the selection color
	 * @param zIndex
	 *            the z order for the picking
	 */
	public void render(int trajectoryIndex, boolean isHighlighted, boolean isSelected, int zIndex) {
		// trajectoryIndex must be valid in VAO, segmentStarts, segmentLengths and segmentCount
		// alike.
		gl.glBindVertexArray(tvd.VAO[trajectoryIndex]);

		// highlighting, selection and z order vertex attributes
		gl.glVertexAttrib1f(TrajectoryVertexData.VERTEX_HIGHLIGHTED, isHighlighted ? 1 : 0);
		// Attribute locations 4, 5 and 6 act as per-trajectory constants wherever these arrays are
		// disabled in the VAO.
		gl.glVertexAttrib1f(TrajectoryVertexData.VERTEX_SELECTED, isSelected ? 1 : 0);
		// The integer variant keeps zIndex exact for picking.
		gl.glVertexAttribI1i(TrajectoryVertexData.VERTEX_Z_INDEX, zIndex);

		// Draws segmentCount separate line strips. Start i and length i come from the arrays, read
		// from offset 0.
		gl.glMultiDrawArrays(GL3.GL_LINE_STRIP, tvd.segmentStarts[trajectoryIndex], 0, tvd.segmentLengths[trajectoryIndex], 0, tvd.segmentCount[trajectoryIndex]);

		// Unbinding stops later attribute calls from altering this trajectory's VAO.
		gl.glBindVertexArray(0);
	}

	/** Deletes the shader programs. **/
	public void delete() {
		gl.glDeleteProgram(program[0]);
		gl.glDeleteProgram(program[1]);

		// Later calls throw NullPointerException until init runs again.
		gl = null;
	}
}
