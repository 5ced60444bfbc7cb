/*
 * Draws the bin geometry held in a BinVertexData with a shader program built from the Bin vertex
 * and fragment GLSL resources on the classpath, coloring it through two 1D lookup textures owned
 * by an EncodingTextureData. The required call order is init once with a current GL3 context, then
 * per frame begin, any uniform setters, render, and end; delete releases the program. The setters
 * write to the program made current by begin, so calling them outside begin/end writes to whatever
 * program is then in use. The GL object saved in init is reused by every later call.
 */
package drametor.visual.gl;

import com.jogamp.opengl.GL3;

import ctvt.gl.GLShaders;

import java.io.IOException;

public class BinRenderer {
  /**
   * Program 0 and location -1 mean init has not run yet.
   */
  private int program         = 0;
  private int uniform_mvpm         = -1;
  private int uniform_center       = -1;
  private int uniform_inner_radius = -1;
  private int uniform_outer_radius = -1;
  private int uniform_angle_offset = -1;
  private int uniform_alpha        = -1;
  private int uniform_color_lut    = -1;
  private int uniform_filter_lut   = -1;

  /**
   * Shared with their owners: this class only binds their texture handles and VAO, never creates
   * or deletes them.
   */
  private final EncodingTextureData etd;
  private final BinVertexData bvd;

  private GL3 gl;

  public BinRenderer(BinVertexData bvd, EncodingTextureData etd) {
    this.etd = etd;
    this.bvd = bvd;
  }

  public void init(GL3 gl) {
    this.gl = gl;

    int vsh = -1;
    int fsh = -1;
    try {
      vsh = GLShaders.compileShaderFromStream(gl, GL3.GL_VERTEX_SHADER, getClass().getResourceAsStream("/glsl/Bin.vertex.glsl"));
      fsh = GLShaders.compileShaderFromStream(gl, GL3.GL_FRAGMENT_SHADER, getClass().getResourceAsStream("/glsl/Bin.fragment.glsl"));
    } catch (IOException e) {
      e.printStackTrace();
    }
    program = gl.glCreateProgram();
    gl.glAttachShader(program, vsh);
    gl.glAttachShader(program, fsh);
    // The output variable must be bound to draw buffer 0 before linking, because a binding made
    // after glLinkProgram only takes effect at the next link.
    gl.glBindFragDataLocation(program, 0, "outColor");
    gl.glLinkProgram(program);
    uniform_mvpm          = gl.glGetUniformLocation(program, "mvpm");
    uniform_center        = gl.glGetUniformLocation(program, "center");
    uniform_inner_radius  = gl.glGetUniformLocation(program, "innerRadius");
    uniform_outer_radius  = gl.glGetUniformLocation(program, "outerRadius");
    uniform_angle_offset  = gl.glGetUniformLocation(program, "angleOffset");
    uniform_alpha         = gl.glGetUniformLocation(program, "alpha");
    uniform_color_lut     = gl.glGetUniformLocation(program, "colorLUT");
    uniform_filter_lut    = gl.glGetUniformLocation(program, "filterLUT");

    // glUniform applies to the program in use, so the program is made current just long enough to
    // point colorLUT at texture unit 0 and filterLUT at unit 1, the same units begin binds.
    gl.glUseProgram(program);
    gl.glUniform1i(uniform_color_lut, 0);
    gl.glUniform1i(uniform_filter_lut, 1);
    gl.glUseProgram(0);

    // Clean up
    gl.glDeleteShader(vsh);
    gl.glDeleteShader(fsh);
  }

  public void begin() {
    gl.glUseProgram(program);
    gl.glActiveTexture(GL3.GL_TEXTURE0);
    gl.glBindTexture(GL3.GL_TEXTURE_1D, etd.colorLUT);
    gl.glActiveTexture(GL3.GL_TEXTURE1);
    gl.glBindTexture(GL3.GL_TEXTURE_1D, etd.filterLUT);
    // Enables primitive restart so one glDrawElements call can draw many separate triangle strips,
    // split wherever the index equals BinVertexData.RESTART_PRIMITIVE.
    gl.glEnable(GL3.GL_PRIMITIVE_RESTART);
    gl.glPrimitiveRestartIndex(BinVertexData.RESTART_PRIMITIVE);
  }

  public void end() {
    // Units are unbound in the reverse order of begin, leaving texture unit 0 active for later
    // code.
    gl.glDisable(GL3.GL_PRIMITIVE_RESTART);
    gl.glActiveTexture(GL3.GL_TEXTURE1);
    gl.glBindTexture(GL3.GL_TEXTURE_1D, 0);
    gl.glActiveTexture(GL3.GL_TEXTURE0);
    gl.glBindTexture(GL3.GL_TEXTURE_1D, 0);
    gl.glUseProgram(0);
  }

  /**
   * The transpose flag is false, so the 16 floats must be in column-major order.
   */
  public void setTransformation(float[] matrix) {
    gl.glUniformMatrix4fv(uniform_mvpm, 1, false, matrix, 0);
  }

  public void setCenter(float cx, float cy) {
    gl.glUniform2f(uniform_center, cx, cy);
  }

  public void setRadius(float inner, float outer) {
    gl.glUniform1f(uniform_inner_radius, inner);
    gl.glUniform1f(uniform_outer_radius, outer);
  }

  public void setAngleOffset(float angleOffset) {
    gl.glUniform1f(uniform_angle_offset, angleOffset);
  }

  public void setAlpha(float alpha) {
    gl.glUniform1f(uniform_alpha, alpha);
  }

  public void render() {
    gl.glBindVertexArray(bvd.VAO);
    // indexCount includes restart indices; the index buffer comes from the VAO state and offset 0
    // starts at its first index.
    gl.glDrawElements(GL3.GL_TRIANGLE_STRIP, bvd.indexCount, GL3.GL_UNSIGNED_INT, 0L);
    gl.glBindVertexArray(0);
  }

  public void delete() {
    // Deletes only the program; the vertex data and lookup textures are released by their owners.
    gl.glDeleteProgram(program);
    gl = null;
  }


}
