/*
 * Draws map tiles as textured quads, one tile per render call, with a shader program that has
 * vertex, geometry and fragment stages and receives each tile as a single point. The texture comes
 * from the TileLoader and is kept on the GPU through TileTextureData. The first corner goes
 * through the VBO, and the second corner, depth and texture coordinates are constant vertex
 * attributes. Call init once with a live GL3 context, then for each frame call begin,
 * setTransformation and setAlpha, render for each tile, and end. delete releases the GPU objects.
 */
package drametor.visual.gl;

import com.jogamp.common.nio.Buffers;
import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL3;
import com.jogamp.opengl.util.texture.TextureData;

import ctvt.gl.GLShaders;

import java.io.IOException;
import java.nio.FloatBuffer;

import drametor.tiles.Tile;
import drametor.tiles.TileHandler;
import drametor.tiles.TileLoader;

public class MapTileRenderer {

    /**
     * Attribute indices. Only VERTEX_P0 is enabled as an array in the VAO; the other four are fed
     * by glVertexAttrib* calls in render, so they hold one value for the whole draw.
     */
    private static final int VERTEX_P0 = 0;
    private static final int VERTEX_P1 = 1;
    private static final int VERTEX_Z = 2;
    private static final int VERTEX_T0 = 3;
    private static final int VERTEX_T1 = 4;

    private int program = 0;
    private int vbo = 0;
    private int vao = 0;
    private int uniform_mvpm = -1;
    private int uniform_tile_tex = -1;
    private int uniform_alpha = -1;

    private GL3 gl;
    private final TileLoader tileLoader = new TileLoader();

    private TileTextureData ttd = new TileTextureData();

    public void init(GL3 gl) {
        this.gl = gl;

        // Handles start at -1. If an IOException occurs, its trace is printed and init goes on to
        // create and link the program, with any shader not yet compiled still at -1.
        int vsh = -1, gsh = -1, fsh = -1;
        try {
            vsh = GLShaders.compileShaderFromStream(gl, GL3.GL_VERTEX_SHADER,
                                                    getClass().getResourceAsStream("/glsl/MapTile.vertex.glsl"));
            gsh = GLShaders
                    .compileShaderFromStream(gl, GL3.GL_GEOMETRY_SHADER,
                                             getClass().getResourceAsStream("/glsl/MapTile.geometry.glsl"));
            fsh = GLShaders.compileShaderFromStream(gl, GL3.GL_FRAGMENT_SHADER,
                                                    getClass().getResourceAsStream("/glsl/MapTile.fragment.glsl"));
        } catch (IOException e) {
            e.printStackTrace();
        }

        program = gl.glCreateProgram();
        gl.glAttachShader(program, vsh);
        gl.glAttachShader(program, gsh);
        gl.glAttachShader(program, fsh);
        // The output binding only takes effect at link time, so it has to come before
        // glLinkProgram.
        gl.glBindFragDataLocation(program, 0, "outColor");
        gl.glLinkProgram(program);

        uniform_mvpm = gl.glGetUniformLocation(program, "mvpm");
        uniform_tile_tex = gl.glGetUniformLocation(program, "tileTEX");
        uniform_alpha = gl.glGetUniformLocation(program, "alpha");

        // glUniform writes to the program in use, so the program is bound briefly. Texture unit 0
        // matches the glActiveTexture(GL_TEXTURE0) call in render.
        gl.glUseProgram(program);
        gl.glUniform1i(uniform_tile_tex, 0);
        gl.glUseProgram(0);

        // After linking, the shaders are only flagged for deletion. The linked program keeps
        // working.
        gl.glDeleteShader(vsh);
        gl.glDeleteShader(gsh);
        gl.glDeleteShader(fsh);

        // The same one-element array receives first the buffer name and then the VAO name.
        int[] handle = new int[1];
        gl.glGenBuffers(1, handle, 0);
        vbo = handle[0];

        gl.glGenVertexArrays(1, handle, 0);
        vao = handle[0];

        gl.glBindVertexArray(vao);

        gl.glEnableVertexAttribArray(VERTEX_P0);
        gl.glBindBuffer(GL.GL_ARRAY_BUFFER, vbo);
        // Room for one vertex of two floats, which render replaces on each call. The VAO records
        // that attribute 0 reads from this vbo.
        gl.glBufferData(GL.GL_ARRAY_BUFFER, 2 * Float.BYTES, null, GL.GL_DYNAMIC_DRAW);
        gl.glVertexAttribPointer(VERTEX_P0, 2, GL.GL_FLOAT, false, 2 * Float.BYTES, 0);

        gl.glBindVertexArray(0);

        tileLoader.setGLProfile(gl.getGLProfile());

        ttd.init(gl);
    }

    public void begin() {
        gl.glUseProgram(program);
        gl.glBindVertexArray(vao);
    }

    public void end() {
        gl.glBindVertexArray(0);
        gl.glUseProgram(0);
    }

    public void setTransformation(float[] matrix) {
        gl.glUniformMatrix4fv(uniform_mvpm, 1, false, matrix, 0);
    }

    public void setAlpha(float alpha) {
        gl.glUniform1f(uniform_alpha, alpha);
    }

    /**
     * A direct buffer reused by every render call, so no buffer is allocated per tile.
     */
    FloatBuffer singleVertexBuf = Buffers.newDirectFloatBuffer(2);

    /**
     * Needs begin() first, so that the program and VAO are bound. Returns without drawing while
     * the loader has no TextureData for this tile. Example: a tile with x0=10, y0=20, x1=30, y1=40
     * puts (10, 20) in the VBO and sets attribute 1 to (30, 40).
     */
    public void render(Tile tile, float z) {
        TextureData texData = tileLoader.getTile(tile.xId, tile.yId, tile.zoomLevel);
        if (texData == null)
            return;
        int texture = ttd.getOrStore(texData);

        gl.glActiveTexture(GL.GL_TEXTURE0);
        gl.glBindTexture(GL.GL_TEXTURE_2D, texture);

        // The first rewind makes the puts start at index 0. The second rewind makes glBufferData
        // read from index 0 instead of from the end.
        singleVertexBuf.rewind();
        singleVertexBuf.put((float)tile.x0).put((float)tile.y0);
        singleVertexBuf.rewind();
        gl.glBindBuffer(GL.GL_ARRAY_BUFFER, vbo);
        gl.glBufferData(GL.GL_ARRAY_BUFFER, 2 * Float.BYTES, singleVertexBuf, GL.GL_DYNAMIC_DRAW);
        // Unbinding GL_ARRAY_BUFFER leaves the VAO untouched, because the attribute pointer
        // captured vbo in init.
        gl.glBindBuffer(GL.GL_ARRAY_BUFFER, 0);

        // These attributes are not enabled as arrays, so the current values set here apply to the
        // one point drawn below.
        gl.glVertexAttrib2f(VERTEX_P1, (float)tile.x1, (float)tile.y1);
        gl.glVertexAttrib1f(VERTEX_Z, z);
        gl.glVertexAttrib2f(VERTEX_T0, (float)tile.u0, (float)tile.v0);
        gl.glVertexAttrib2f(VERTEX_T1, (float)tile.u1, (float)tile.v1);
        gl.glDrawArrays(GL.GL_POINTS, 0, 1);

        gl.glBindTexture(GL.GL_TEXTURE_2D, 0);
    }

    /**
     * gl is set to null afterwards, so any later call on this renderer throws
     * NullPointerException.
     */
    public void delete() {
        ttd.delete();
        gl.glDeleteProgram(program);
        gl.glDeleteBuffers(1, new int[] { vbo }, 0);
        gl.glDeleteVertexArrays(1, new int[] { vao }, 0);
        gl = null;
    }

    public void setTileHandler(TileHandler tileHandler) {
        tileLoader.setTileHandler(tileHandler);
    }

    public void setOnTileLoadedRunnable(Runnable onTileLoadedRunnable) {
        tileLoader.setOnTileLoadedRunnable(onTileLoadedRunnable);
    }

    public void prioritizeTile(int x, int y, int zoom) {
        tileLoader.prioritizeTile(x, y, zoom);
    }

}
