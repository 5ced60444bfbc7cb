/*
 * Draws single coloured points, one per render call, with a vertex and fragment shader program.
 * Each call uploads the position into a three-float VBO and sets the colour as a constant
 * attribute. Call init once with a GL3 context, then begin, setTransformation and setPointSize,
 * render for each point, and end. delete frees the program, buffer and VAO.
 */
package drametor.visual.gl;

import com.jogamp.common.nio.Buffers;
import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL3;

import ctvt.gl.GLShaders;

import java.io.IOException;
import java.nio.FloatBuffer;

public class PointRenderer {

    /**
     * VERTEX_COL is never enabled as an array, so every vertex reads the value set by
     * glVertexAttrib4fv in render.
     */
    private static final int VERTEX_POS = 0;
    private static final int VERTEX_COL = 1;

    private int program = 0;
    private int vbo = 0;
    private int vao = 0;
    private int uniform_mvpm = -1;
    private int uniform_point_size = -1;

    private GL3 gl;

    public void init(GL3 gl) {
        this.gl = gl;

        // If loading a shader fails, the trace is printed and the program is still created and
        // linked, with the missing handle left at -1.
        int vsh = -1, fsh = -1;
        try {
            vsh = GLShaders.compileShaderFromStream(gl, GL3.GL_VERTEX_SHADER,
                                                    getClass().getResourceAsStream("/glsl/Point.vertex.glsl"));
            fsh = GLShaders
                    .compileShaderFromStream(gl, GL3.GL_FRAGMENT_SHADER,
                                             getClass().getResourceAsStream("/glsl/Point.fragment.glsl"));
        } catch (IOException e) {
            e.printStackTrace();
        }

        program = gl.glCreateProgram();
        gl.glAttachShader(program, vsh);
        gl.glAttachShader(program, fsh);
        gl.glBindFragDataLocation(program, 0, "outColor");
        gl.glLinkProgram(program);

        uniform_mvpm = gl.glGetUniformLocation(program, "mvpm");
        // If "pointSize" is not an active uniform, this returns -1, and GL ignores later
        // glUniform1f calls on that location.
        uniform_point_size = gl.glGetUniformLocation(program, "pointSize");

        gl.glDeleteShader(vsh);
        gl.glDeleteShader(fsh);

        int[] handle = new int[1];
        gl.glGenBuffers(1, handle, 0);
        vbo = handle[0];

        gl.glGenVertexArrays(1, handle, 0);
        vao = handle[0];

        gl.glBindVertexArray(vao);

        gl.glEnableVertexAttribArray(VERTEX_POS);
        gl.glBindBuffer(GL.GL_ARRAY_BUFFER, vbo);
        // Space for one x, y, z vertex. A stride of 0 means the floats are tightly packed.
        gl.glBufferData(GL.GL_ARRAY_BUFFER, 3 * Float.BYTES, null, GL.GL_DYNAMIC_DRAW);
        gl.glVertexAttribPointer(VERTEX_POS, 3, GL.GL_FLOAT, false, 0, 0);

        gl.glBindVertexArray(0);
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

    public void setPointSize(float pointSize) {
        gl.glUniform1f(uniform_point_size, pointSize);
    }

    /**
     * Reused for every render call. It must stay direct because its contents go straight to
     * glBufferData.
     */
    FloatBuffer singleVertexBuf = Buffers.newDirectFloatBuffer(3);

    /**
     * Needs begin() first. color must hold at least four floats from index 0, and they are read as
     * an RGBA value.
     */
    public void render(float x, float y, float z, float[] color) {
        // The buffer is rewound before writing so the three puts fill indices 0 to 2, and rewound
        // again so the upload starts at index 0.
        singleVertexBuf.rewind();
        singleVertexBuf.put(x).put(y).put(z);
        singleVertexBuf.rewind();
        gl.glBindBuffer(GL.GL_ARRAY_BUFFER, vbo);
        gl.glBufferData(GL.GL_ARRAY_BUFFER, 3 * Float.BYTES, singleVertexBuf, GL.GL_DYNAMIC_DRAW);
        gl.glBindBuffer(GL.GL_ARRAY_BUFFER, 0);
        gl.glVertexAttrib3f(VERTEX_POS, x, y, z);
        gl.glVertexAttrib4fv(VERTEX_COL, color, 0);
        // Draws exactly one point from the single vertex just uploaded.
        gl.glDrawArrays(GL.GL_POINTS, 0, 1);
    }

    /**
     * gl becomes null, so calling begin or render after this throws NullPointerException.
     */
    public void delete() {
        gl.glDeleteProgram(program);
        gl.glDeleteBuffers(1, new int[] { vbo }, 0);
        gl.glDeleteVertexArrays(1, new int[] { vao }, 0);
        gl = null;
    }

}
