/*
 * Draws every vertex of one trajectory as a point through a vertex, geometry and fragment program.
 * Vertex data comes from the VAOs in a shared QueryVertexData, and two 1D lookup textures come
 * from EncodingTextureData. begin binds the program and puts colorLUT on texture unit 0 and
 * filterLUT on unit 1. The setters and render must be called between begin and end, because
 * glUniform writes to the program in use. The vertex data and textures belong to the shared
 * objects, so delete frees only the program.
 */
package drametor.visual.gl;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL3;

import ctvt.gl.GLShaders;

import java.io.IOException;

public class QueryDotRenderer {

    private int program = 0;
    private int uniform_mvpm = -1;
    private int uniform_center = -1;
    private int uniform_radius = -1;
    private int uniform_dot_size = -1;
    private int uniform_alpha = -1;
    private int uniform_hig_color = -1;
    private int uniform_sel_color = -1;
    private int uniform_color_lut = -1;
    private int uniform_filter_lut = -1;

    /**
     * Shared with other renderers and not owned here. The texture names are read at each begin, so
     * new textures are picked up on the next frame.
     */
    private final EncodingTextureData etd;
    private final QueryVertexData qvd;

    private GL3 gl;

    public QueryDotRenderer(QueryVertexData qvd, EncodingTextureData etd) {
        this.etd = etd;
        this.qvd = qvd;
    }

    public void init(GL3 gl) {
        this.gl = gl;

        // On an IOException the trace is printed, and the program is still linked from whatever
        // shaders compiled.
        int vsh = -1, gsh = -1, fsh = -1;
        try {
            vsh = GLShaders.compileShaderFromStream(gl, GL3.GL_VERTEX_SHADER,
                                                    getClass().getResourceAsStream("/glsl/Query.vertex.glsl"));
            gsh = GLShaders
                    .compileShaderFromStream(gl, GL3.GL_GEOMETRY_SHADER,
                                             getClass().getResourceAsStream("/glsl/QueryDot.geometry.glsl"));
            fsh = GLShaders
                    .compileShaderFromStream(gl, GL3.GL_FRAGMENT_SHADER,
                                             getClass().getResourceAsStream("/glsl/QueryDot.fragment.glsl"));
        } catch (IOException e) {
            e.printStackTrace();
        }

        program = gl.glCreateProgram();
        gl.glAttachShader(program, vsh);
        gl.glAttachShader(program, gsh);
        gl.glAttachShader(program, fsh);
        gl.glBindFragDataLocation(program, 0, "outColor");
        gl.glLinkProgram(program);

        uniform_mvpm = gl.glGetUniformLocation(program, "mvpm");
        uniform_center = gl.glGetUniformLocation(program, "center");
        uniform_radius = gl.glGetUniformLocation(program, "radius");
        uniform_dot_size = gl.glGetUniformLocation(program, "dotSize");
        uniform_alpha = gl.glGetUniformLocation(program, "alpha");
        uniform_hig_color = gl.glGetUniformLocation(program, "higColor");
        uniform_sel_color = gl.glGetUniformLocation(program, "selColor");
        uniform_color_lut = gl.glGetUniformLocation(program, "colorLUT");
        uniform_filter_lut = gl.glGetUniformLocation(program, "filterLUT");

        // Assigns the samplers to units: colorLUT to 0 and filterLUT to 1. begin binds the
        // textures to match.
        gl.glUseProgram(program);
        gl.glUniform1i(uniform_color_lut, 0);
        gl.glUniform1i(uniform_filter_lut, 1);
        gl.glUseProgram(0);

        gl.glDeleteShader(vsh);
        gl.glDeleteShader(gsh);
        gl.glDeleteShader(fsh);
    }

    public void begin() {
        gl.glUseProgram(program);

        // The unit is selected before each bind, because glBindTexture acts on the active unit.
        gl.glActiveTexture(GL.GL_TEXTURE0);
        gl.glBindTexture(GL3.GL_TEXTURE_1D, etd.colorLUT);

        gl.glActiveTexture(GL.GL_TEXTURE1);
        gl.glBindTexture(GL3.GL_TEXTURE_1D, etd.filterLUT);
    }

    public void end() {
        // Unbinds in reverse order so that unit 0 is the active one afterwards, as it was before
        // begin.
        gl.glActiveTexture(GL.GL_TEXTURE1);
        gl.glBindTexture(GL3.GL_TEXTURE_1D, 0);

        gl.glActiveTexture(GL.GL_TEXTURE0);
        gl.glBindTexture(GL3.GL_TEXTURE_1D, 0);
        gl.glUseProgram(0);
    }

    public void setTransformation(float[] matrix) {
        gl.glUniformMatrix4fv(uniform_mvpm, 1, false, matrix, 0);
    }

    /**
     * All uniform setters below act on the program bound by begin.
     */
    public void setCenter(float cx, float cy) {
        gl.glUniform2f(uniform_center, cx, cy);
    }

    public void setRadius(float radius) {
        gl.glUniform1f(uniform_radius, radius);
    }

    public void setDotSize(float dotSize) {
        gl.glUniform1f(uniform_dot_size, dotSize);
    }

    public void setAlpha(float alpha) {
        gl.glUniform1f(uniform_alpha, alpha);
    }

    /**
     * Reads three floats from color starting at index 0.
     */
    public void setHighlightingColor(float[] color) {
        gl.glUniform3fv(uniform_hig_color, 1, color, 0);
    }

    public void setSelectionColor(float[] color) {
        gl.glUniform3fv(uniform_sel_color, 1, color, 0);
    }

    /**
     * trajectoryIndex must be below the length given to QueryVertexData.reset. If store was never
     * called for it, vertexCount is 0 and nothing is drawn. Example: isHighlighted true and
     * isSelected false set attribute 3 to 1 and attribute 4 to 0 for every vertex of the
     * trajectory.
     */
    public void render(int trajectoryIndex, boolean isHighlighted, boolean isSelected) {
        gl.glBindVertexArray(qvd.VAO[trajectoryIndex]);
        gl.glVertexAttrib1f(QueryVertexData.VERTEX_HIGHLIGHTED, isHighlighted ? 1 : 0);
        gl.glVertexAttrib1f(QueryVertexData.VERTEX_SELECTED, isSelected ? 1 : 0);
        // Draws one point per stored vertex. For example, a count of 50 gives 50 points for the
        // geometry stage.
        gl.glDrawArrays(GL.GL_POINTS, 0, qvd.vertexCount[trajectoryIndex]);
        // Unbinds the trajectory's VAO so later calls cannot change its state.
        gl.glBindVertexArray(0);
    }

    /**
     * Only the program is deleted, because the VAOs and LUT textures belong to qvd and etd.
     */
    public void delete() {
        gl.glDeleteProgram(program);
        gl = null;
    }

}
