package drametor.visual.gl;

import com.jogamp.opengl.GL3;

import ctvt.gl.GLShaders;

import java.io.IOException;

/** The renderer of the trajectories as simple lines. **/
public class TrajectoryLineRenderer {

	/**
	 * Index into program[] and the uniform arrays; mode holds one of them.
	 */
	private static final int DRAW = 0, PICK = 1;
	
	private int[] program = new int[2];

	/**
	 * Per-program locations. A -1 entry makes the matching glUniform call a no-op.
	 */
	private int[] uniform_mvpm = {-1, -1};
	private int[] uniform_alpha = {-1, -1};
	private int[] uniform_hig_color = {-1, -1};
	private int[] uniform_sel_color = {-1, -1};
	private int[] uniform_color_lut = {-1, -1};
	private int[] uniform_filter_lut = {-1, -1};
	private int[] uniform_filter_min = {-1, -1};
	private int[] uniform_filter_max = {-1, -1};
	
	private final TrajectoryVertexData tvd;
	private final EncodingTextureData etd;
	
    private GL3 gl;
	private int mode = DRAW;
	
	/** Initializes the object with the vertex and encoding texture data. **/
	public TrajectoryLineRenderer(TrajectoryVertexData tvd, EncodingTextureData etd) {
		this.tvd = tvd;
		this.etd = etd;
	}
	
	/** Initializes the trajectory line renderer. **/
	public void init(GL3 gl) {
		this.gl = gl;
		
		// shader compilation
		int vsh = -1, gsh = -1, fshd = -1, fshp = -1;

		try {
			vsh = GLShaders.compileShaderFromStream(gl, GL3.GL_VERTEX_SHADER, getClass().getResourceAsStream("/glsl/Trajectory.vertex.glsl"));
			gsh = GLShaders.compileShaderFromStream(gl, GL3.GL_GEOMETRY_SHADER, getClass().getResourceAsStream("/glsl/TrajectoryLine.geometry.glsl"));
			fshd = GLShaders.compileShaderFromStream(gl, GL3.GL_FRAGMENT_SHADER, getClass().getResourceAsStream("/glsl/TrajectoryLine.drawing.fragment.glsl"));
			fshp = GLShaders.compileShaderFromStream(gl, GL3.GL_FRAGMENT_SHADER, getClass().getResourceAsStream("/glsl/TrajectoryLine.picking.fragment.glsl"));
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Vertex and geometry shaders are shared; only the fragment shader tells drawing from
		// picking.
		for(int i = DRAW; i <= PICK; i++) {
			// shader program creation and linking
			program[i] = gl.glCreateProgram();

			gl.glAttachShader(program[i], vsh);
			gl.glAttachShader(program[i], gsh);
			gl.glAttachShader(program[i], i == DRAW ? fshd : fshp);

			// Has effect only if done before linking.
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
			
			// texure hook
			gl.glUseProgram(program[i]);
			// Sets samplers while the program is in use. Units 0 and 1 match the LUT bindings in
			// begin().
			gl.glUniform1i(uniform_color_lut[i], 0);
			gl.glUniform1i(uniform_filter_lut[i], 1);
			gl.glUseProgram(0);
		}
		gl.glDeleteShader(vsh);
		gl.glDeleteShader(gsh);
		gl.glDeleteShader(fshd);
		gl.glDeleteShader(fshp);
	}
	
	/** Starts drawing. **/
	public void beginDrawing() {
		begin(DRAW);
	}
	
	/** Starts picking. **/
	public void beginPicking() {
		begin(PICK);
	}
	
	/**
	 * mode must be DRAW or PICK, since it indexes program[] directly.
	 */
	public void begin(int mode) {
		this.mode = mode;
		gl.glUseProgram(program[mode]);
		
		gl.glActiveTexture(GL3.GL_TEXTURE0);
		gl.glBindTexture(GL3.GL_TEXTURE_1D, etd.colorLUT);
		
		gl.glActiveTexture(GL3.GL_TEXTURE1);
		gl.glBindTexture(GL3.GL_TEXTURE_1D, etd.filterLUT);
	}
	
	/**
	 * Unbinds in reverse order, leaving unit 0 active, and resets mode to DRAW.
	 */
	public void end() {
		gl.glActiveTexture(GL3.GL_TEXTURE1);
		gl.glBindTexture(GL3.GL_TEXTURE_1D, 0);
				
		gl.glActiveTexture(GL3.GL_TEXTURE0);
		gl.glBindTexture(GL3.GL_TEXTURE_1D, 0);
		
		gl.glUseProgram(0);
		
		mode = DRAW;
	}
	
	/**
	 * The setters write to the program of the current mode, so they only work between begin and
	 * end.
	 */
	public void setTransformation(float[] matrix) {
		gl.glUniformMatrix4fv(uniform_mvpm[mode], 1, false, matrix, 0);
	}
	
    public void setAlpha(float alpha) {
    	gl.glUniform1f(uniform_alpha[mode], alpha);
    }
    
    public void setHighlightingColor(float[] color) {
    	gl.glUniform3fv(uniform_hig_color[mode], 1, color, 0);
    }
    
    public void setSelectionColor(float[] color) {
    	gl.glUniform3fv(uniform_sel_color[mode], 1, color, 0);
    }
    
    public void setFilterMinMax(float min, float max) {
    	gl.glUniform1f(uniform_filter_min[mode], min);
    	gl.glUniform1f(uniform_filter_max[mode], max);
    }
	
	/** Renders the line representing a particular trajectory. 
     * @param trajectoryIndex Index of the trajectory to be drawn
     * @param isHighlighted flag signalizing whether the trajectory is highlighted and must thus be rendered with the "highlight color"
     * @param isSelected flag signalizing whether the trajectory is selected and must thus be rendered with the "selection color"
     */
	public void render(int trajectoryIndex, boolean isHighlighted, boolean isSelected) {
		// trajectoryIndex must be in range of every array in tvd.
		gl.glBindVertexArray(tvd.VAO[trajectoryIndex]);
		
		// highlighting and selection vertex attributes
		gl.glVertexAttrib1f(TrajectoryVertexData.VERTEX_HIGHLIGHTED, isHighlighted ? 1 : 0);
		// Locations 4 and 5 take per-trajectory constant values for highlighting and selection.
		gl.glVertexAttrib1f(TrajectoryVertexData.VERTEX_SELECTED, isSelected ? 1 : 0);
		
		// Issues segmentCount line strips, each with its own start and length.
		gl.glMultiDrawArrays(GL3.GL_LINE_STRIP,
			tvd.segmentStarts[trajectoryIndex], 0,
			tvd.segmentLengths[trajectoryIndex], 0, tvd.segmentCount[trajectoryIndex]);
			
		// Unbinding keeps later attribute calls from leaking into this VAO.
		gl.glBindVertexArray(0);
	}
	
    /** Deletes the shader programs. **/
	public void delete() {
		gl.glDeleteProgram(program[0]);
		gl.glDeleteProgram(program[1]);
		
		// Further calls fail with NullPointerException until init is called again.
		gl = null;
	}
}
