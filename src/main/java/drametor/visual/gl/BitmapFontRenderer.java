/*
 * Draws text from a BitmapFont whose glyphs sit in one PNG atlas texture, using a program with
 * vertex, geometry and fragment GLSL stages. render writes one vertex per glyph, holding its
 * screen rectangle corners and atlas rectangle corners in pixels, into a mapped buffer and draws
 * them as points. Use init once with a current GL3 context, then begin, setTransformation and
 * setColor, any number of render calls, and end. At most 1024 glyphs are drawn per render call;
 * longer strings are cut off.
 */
package drametor.visual.gl;

import com.jogamp.common.nio.Buffers;
import com.jogamp.opengl.GL3;
import com.jogamp.opengl.util.texture.Texture;
import com.jogamp.opengl.util.texture.TextureIO;

import ctvt.gl.GLShaders;

import java.io.IOException;
import java.nio.FloatBuffer;

import drametor.util.BitmapFont;

public class BitmapFontRenderer {
  /**
   * Capacity of the vertex buffer in glyphs; render clamps string length to this.
   */
  private static final int MAX_GLYPHS = 1024;

  /**
   * One attribute location per float pair of a glyph vertex: two rectangle corners, then two atlas
   * corners.
   */
  private static final int VERTEX_P0 = 0;
  private static final int VERTEX_P1 = 1;
  private static final int VERTEX_T0 = 2;
  private static final int VERTEX_T1 = 3;

  private int program = 0;
  private int VBO = 0;
  private int VAO = 0;

  private int uniform_tex_size = -1;
  private int uniform_mvpm     = -1;
  private int uniform_glyph_tex = -1;
  private int uniform_color     = -1;

  private Texture glyphTEX = null;

  private GL3 gl;
  private final BitmapFont font;

  public BitmapFontRenderer(BitmapFont font) {
    this.font = font;
  }

  public void init(GL3 gl) {
    this.gl = gl;

    int vsh = -1;
    int gsh = -1;
    int fsh = -1;
    try {
      vsh = GLShaders.compileShaderFromStream(gl, GL3.GL_VERTEX_SHADER, getClass().getResourceAsStream("/glsl/Text.vertex.glsl"));
      gsh = GLShaders.compileShaderFromStream(gl, GL3.GL_GEOMETRY_SHADER, getClass().getResourceAsStream("/glsl/Text.geometry.glsl"));
      fsh = GLShaders.compileShaderFromStream(gl, GL3.GL_FRAGMENT_SHADER, getClass().getResourceAsStream("/glsl/Text.fragment.glsl"));
    } catch (IOException e) {
      e.printStackTrace();
    }
    program = gl.glCreateProgram();
    gl.glAttachShader(program, vsh);
    gl.glAttachShader(program, gsh);
    gl.glAttachShader(program, fsh);
    gl.glBindFragDataLocation(program, 0, "outColor");
    gl.glLinkProgram(program);
    uniform_tex_size  = gl.glGetUniformLocation(program, "texSize");
    uniform_mvpm      = gl.glGetUniformLocation(program, "mvpm");
    uniform_glyph_tex = gl.glGetUniformLocation(program, "glyphTEX");
    uniform_color     = gl.glGetUniformLocation(program, "color");


    try {
      // Loads the PNG named by the font from the classpath without mipmaps, then clears the 2D
      // texture binding on the active unit.
      glyphTEX = TextureIO.newTexture(getClass().getResource(font.getBitmapFile()), false, "png");
      gl.glBindTexture(GL3.GL_TEXTURE_2D, 0);
    } catch (IOException e) {
      e.printStackTrace();
    }

    gl.glUseProgram(program);
    // The atlas size in pixels is passed because render writes atlas coordinates in pixels; the
    // sampler is pointed at unit 0, matching begin.
    gl.glUniform2f(uniform_tex_size, glyphTEX.getWidth(), glyphTEX.getHeight());
    gl.glUniform1i(uniform_glyph_tex, 0);
    gl.glUseProgram(0);

    // Clean up
    gl.glDeleteShader(vsh);
    gl.glDeleteShader(gsh);
    gl.glDeleteShader(fsh);

    int[] handle = new int[1];
    gl.glGenBuffers(1, handle, 0);
    VBO = handle[0];
    gl.glGenVertexArrays(1, handle, 0);
    VAO = handle[0];
    // Per glyph: two positions and two texture coordinates, each 2 floats
    int vertexSize = 2 + 2 + 2 + 2;
    // 1024 glyphs of 8 floats make 8192 floats, a 32768-byte zero-filled buffer allocated once and
    // rewritten by each render.
    FloatBuffer v = Buffers.newDirectFloatBuffer(MAX_GLYPHS * vertexSize);
    gl.glBindVertexArray(VAO);
    gl.glBindBuffer(GL3.GL_ARRAY_BUFFER, VBO);
    gl.glBufferData(GL3.GL_ARRAY_BUFFER, v.capacity() * Float.BYTES, v, GL3.GL_STATIC_DRAW);
    gl.glEnableVertexAttribArray(VERTEX_P0);
    // The stride is 32 bytes per glyph, with the four pairs at byte offsets 0, 8, 16 and 24.
    gl.glVertexAttribPointer(VERTEX_P0, 2, GL3.GL_FLOAT, false, vertexSize * Float.BYTES, 0L);
    gl.glEnableVertexAttribArray(VERTEX_P1);
    gl.glVertexAttribPointer(VERTEX_P1, 2, GL3.GL_FLOAT, false, vertexSize * Float.BYTES, 2 * Float.BYTES);
    gl.glEnableVertexAttribArray(VERTEX_T0);
    gl.glVertexAttribPointer(VERTEX_T0, 2, GL3.GL_FLOAT, false, vertexSize * Float.BYTES, 4 * Float.BYTES);
    gl.glEnableVertexAttribArray(VERTEX_T1);
    gl.glVertexAttribPointer(VERTEX_T1, 2, GL3.GL_FLOAT, false, vertexSize * Float.BYTES, 6 * Float.BYTES);
    gl.glBindVertexArray(0);
  }

  public void begin() {
    gl.glUseProgram(program);
    // The VAO stays bound until end, so render depends on begin having run.
    gl.glBindVertexArray(VAO);
    gl.glActiveTexture(GL3.GL_TEXTURE0);
    gl.glBindTexture(GL3.GL_TEXTURE_2D, glyphTEX.getTextureObject(gl));
  }

  public void end() {
    gl.glActiveTexture(GL3.GL_TEXTURE0);
    gl.glBindTexture(GL3.GL_TEXTURE_2D, 0);
    gl.glBindVertexArray(0);
    gl.glUseProgram(0);
  }

  public void setTransformation(float[] matrix) {
    gl.glUniformMatrix4fv(uniform_mvpm, 1, false, matrix, 0);
  }

  public void setColor(float r, float g, float b, float alpha) {
    gl.glUniform4f(uniform_color, r, g, b, alpha);
  }

  public void render(int x, int y, String s) {
    gl.glBindBuffer(GL3.GL_ARRAY_BUFFER, VBO);
    FloatBuffer v = gl.glMapBuffer(GL3.GL_ARRAY_BUFFER, GL3.GL_WRITE_ONLY).asFloatBuffer();
    int len = Math.min(s.length(), MAX_GLYPHS);
    // Moves y down by the font size before placing glyphs. Example: at (0, 0) with size 12 and a
    // glyph of offsetX 1, offsetY 10, width 6 and height 10, the corners are (1, 2) and (7, -8),
    // and the atlas rectangle spans (g.x, g.y) to (g.x+6, g.y+10).
    y += font.getSize();
    for (int i=0; i<len; i++) {
      BitmapFont.Glyph g = font.getGlyph(s.charAt(i));
      v.put(x + g.offsetX).put(y - g.offsetY)
          .put(x + g.offsetX + g.width).put(y - g.offsetY - g.height)
          .put(g.x).put(g.y)
          .put(g.x + g.width).put(g.y + g.height);
      // The pen advances by the glyph's advance, not its width; offsets only shift where the glyph
      // is drawn.
      x += g.advance;
    }
    v.rewind();
    // The buffer must be unmapped before the draw call can read from it; an empty string maps and
    // unmaps the buffer and draws zero points.
    gl.glUnmapBuffer(GL3.GL_ARRAY_BUFFER);
    // One point per glyph, expanded to a quad by the geometry shader
    gl.glDrawArrays(GL3.GL_POINTS, 0, len);
    // Only the array-buffer binding is cleared; the attribute pointers stay recorded in the VAO.
    gl.glBindBuffer(GL3.GL_ARRAY_BUFFER, 0);
  }

  public void delete() {
    // Deletes only the program; the vertex buffer, VAO and glyph texture are left as they are.
    gl.glDeleteProgram(program);
    gl = null;
  }

  public BitmapFont getFont() {
    return font;
  }
}
