/*
 * Draws a trajectory's vertices as points through its own geometry and fragment stages. It shares
 * the vertex shader and the QueryVertexData VAOs with QueryDotRenderer, so it reads the same
 * position, time-link and index attributes. It uses an extra angleOffset uniform and has no dot
 * size. begin binds the program and the colour and filter LUTs on units 0 and 1. Uniforms and
 * render calls go between begin and end. delete frees only the program.
 */
package drametor.visual.gl;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL3;

import ctvt.gl.GLShaders;

import java.io.IOException;

public class QueryTimeLinkRenderer {

    private int program = 0;
    private int uniform_mvpm = -1;
    private int uniform_center = -1;
    private int uniform_radius = -1;
    private int uniform_angle_offset = -1;
    private int uniform_alpha = -1;
    private int uniform_hig_color = -1;
    private int uniform_sel_color = -1;
    private int uniform_color_lut = -1;
    private int uniform_filter_lut = -1;

    /**
     * Both references are supplied through the constructor, and their GPU objects are freed
     * elsewhere.
     */
    private final EncodingTextureData etd;
    private final QueryVertexData qvd;

    private GL3 gl;

    public QueryTimeLinkRenderer(QueryVertexData qvd, EncodingTextureData etd) {
        this.etd = etd;
        this.qvd = qvd;
    }

    public void init(GL3 gl) {
        this.gl = gl;

        // On an IOException the trace is printed and linking still runs, with any shader not
        // compiled left at -1.
        int vsh = -1, gsh = -1, fsh = -1;
        try {
            // Uses the same vertex shader file as QueryDotRenderer, so both renderers read the
            // attributes defined in QueryVertexData.
            vsh = GLShaders.compileShaderFromStream(gl, GL3.GL_VERTEX_SHADER,
                                                    getClass().getResourceAsStream("/glsl/Query.vertex.glsl"));
            gsh = GLShaders.compileShaderFromStream(gl, GL3.GL_GEOMETRY_SHADER,
                                                    getClass()
                                                            .getResourceAsStream("/glsl/QueryTimeLink.geometry.glsl"));
            fsh = GLShaders
                    .compileShaderFromStream(gl, GL3.GL_FRAGMENT_SHADER,
                                             getClass().getResourceAsStream("/glsl/QueryTimeLink.fragment.glsl"));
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
        uniform_angle_offset = gl.glGetUniformLocation(program, "angleOffset");
        uniform_alpha = gl.glGetUniformLocation(program, "alpha");
        uniform_hig_color = gl.glGetUniformLocation(program, "higColor");
        uniform_sel_color = gl.glGetUniformLocation(program, "selColor");
        uniform_color_lut = gl.glGetUniformLocation(program, "colorLUT");
        uniform_filter_lut = gl.glGetUniformLocation(program, "filterLUT");

        // The program is bound only long enough to point the two samplers at units 0 and 1. begin
        // binds the textures to those units.
        gl.glUseProgram(program);
        gl.glUniform1i(uniform_color_lut, 0);
        gl.glUniform1i(uniform_filter_lut, 1);
        gl.glUseProgram(0);

        gl.glDeleteShader(vsh);
        gl.glDeleteShader(gsh);
        gl.glDeleteShader(fsh);
    }

    /**
     * Reads etd.colorLUT and etd.filterLUT on every call, so replaced textures take effect at the
     * next begin.
     */
    public void begin() {
        gl.glUseProgram(program);

        gl.glActiveTexture(GL.GL_TEXTURE0);
        gl.glBindTexture(GL3.GL_TEXTURE_1D, etd.colorLUT);

        gl.glActiveTexture(GL.GL_TEXTURE1);
        gl.glBindTexture(GL3.GL_TEXTURE_1D, etd.filterLUT);
    }

    /**
     * Unbinds unit 1 first and unit 0 last, leaving GL_TEXTURE0 active for code that runs
     * afterwards.
     */
    public void end() {
        gl.glActiveTexture(GL.GL_TEXTURE1);
        gl.glBindTexture(GL3.GL_TEXTURE_1D, 0);

        gl.glActiveTexture(GL.GL_TEXTURE0);
        gl.glBindTexture(GL3.GL_TEXTURE_1D, 0);
        gl.glUseProgram(0);
    }

    public void setTransformation(float[] matrix) {
        gl.glUniformMatrix4fv(uniform_mvpm, 1, false, matrix, 0);
    }

    public void setCenter(float cx, float cy) {
        gl.glUniform2f(uniform_center, cx, cy);
    }

    public void setRadius(float radius) {
        gl.glUniform1f(uniform_radius, radius);
    }

    /**
     * Takes effect only while the program is bound by begin. Otherwise the value goes to whatever
     * program is current.
     */
    public void setAngleOffset(float angleOffset) {
        gl.glUniform1f(uniform_angle_offset, angleOffset);
    }

    public void setAlpha(float alpha) {
        gl.glUniform1f(uniform_alpha, alpha);
    }

    /**
     * color must hold at least three floats from index 0.
     */
    public void setHighlightingColor(float[] color) {
        gl.glUniform3fv(uniform_hig_color, 1, color, 0);
    }

    public void setSelectionColor(float[] color) {
        gl.glUniform3fv(uniform_sel_color, 1, color, 0);
    }

    /**
     * Binds the trajectory's VAO, sets the two flags as constant attributes (1 for true, 0 for
     * false) and draws vertexCount points. For example, index 2 with a stored count of 12 and only
     * isSelected true draws 12 points with attribute 4 set to 1.
     */
    public void render(int trajectoryIndex, boolean isHighlighted, boolean isSelected) {
        gl.glBindVertexArray(qvd.VAO[trajectoryIndex]);
        gl.glVertexAttrib1f(QueryVertexData.VERTEX_HIGHLIGHTED, isHighlighted ? 1 : 0);
        gl.glVertexAttrib1f(QueryVertexData.VERTEX_SELECTED, isSelected ? 1 : 0);
        gl.glDrawArrays(GL.GL_POINTS, 0, qvd.vertexCount[trajectoryIndex]);
        gl.glBindVertexArray(0);
    }

    /**
     * After this, gl is null and every other method throws NullPointerException.
     */
    public void delete() {
        gl.glDeleteProgram(program);
        gl = null;
    }

}
