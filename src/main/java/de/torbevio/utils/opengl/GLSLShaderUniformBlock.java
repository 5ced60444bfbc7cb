package de.torbevio.utils.opengl;

import com.jogamp.opengl.GL3;
import com.jogamp.opengl.GL4;
import com.jogamp.opengl.GL4bc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * OpenGL GLSL Shader Uniform Block Description and Management.
 * <p>
 * This class primarily describes a GLSL uniform block type definition,
 * but also reflects it's current uniform buffer binding.
 * </p>
 * <p>
 * See instantiation of a shader program within a {@link GLSLShaderProgram},
 * and the selective use of uniforms via {@link GLSLShaderUniform}.
 * </p>
 */
public class GLSLShaderUniformBlock {
    // Globally cached uniform buffer offset alignment, -1 if not yet queried
    private static int __globalUniformBufferOffsetAlign = -1;
    /**
     * OpenGL Shader Program Id
     */
    private final int _programID;
    /**
     * OpenGL block index of the shader program
     */
    private final int _blockIndex;
    /**
     * name of the uniform block, e.g. {@code "ubName"}.
     */
    private final String _name;
    /**
     * Current uniform block buffer binding, not bound if {@link GL3#GL_INVALID_VALUE}.
     */
    private int _blockBinding;
    /**
     * Currently buffer at {@link #_blockBinding}.
     */
    private int _bufferBinding;
    /**
     * Required buffer space minus padding.
     */
    private final int _sizeBytes;
    /**
     * Uniform buffer offset alignment
     */
    private final int _offsetAlignBytes;
    /**
     * Referenced by vertex shader in the program
     */
    private final boolean _vertexStage;
    /**
     * Referenced by geometry shader in the program
     */
    private final boolean _geometryStage;
    /**
     * Referenced by tessellation evaluation shader in the program
     */
    private final boolean _tessEvaluationStage;
    /**
     * Referenced by tessellation control shader in the program
     */
    private final boolean _tessControlStage;
    /**
     * Referenced by fragment shader in the program
     */
    private final boolean _fragmentStage;
    /**
     * Referenced by compute shader in the program
     */
    private final boolean _computeShader;
    /**
     * Map of the above description of uniforms.
     *
     * @see #getUniform(String)
     */
    private final HashMap<String, GLSLShaderUniform> _uniformNameMap;

    //
    // Constructor
    //

    protected GLSLShaderUniformBlock(final int programId,
                                     final int blockIndex,
                                     final String name,
                                     final int sizeBytes, final int offsetAlignBytes, final int blockBinding, final int bufferBinding,
                                     final boolean vertexStage, final boolean geometryStage, final boolean tessEvaluationStage,
                                     final boolean tessControlStage, final boolean fragmentStage, boolean computeShader,
                                     final GLSLShaderUniform[] activeUniforms) {
        _programID = programId;
        _blockIndex = blockIndex;
        _name = name;
        _sizeBytes = sizeBytes;
        _offsetAlignBytes = offsetAlignBytes;
        _blockBinding = blockBinding;
        _bufferBinding = bufferBinding;
        _vertexStage = vertexStage;
        _geometryStage = geometryStage;
        _tessEvaluationStage = tessEvaluationStage;
        _tessControlStage = tessControlStage;
        _fragmentStage = fragmentStage;
        _computeShader = computeShader;

        // Keys are uniform names. If two uniforms share a name, the later one replaces the
        // earlier, so getActiveUniforms() can be smaller than the array. A null array throws
        // NullPointerException.
        _uniformNameMap = new HashMap<>(activeUniforms.length);
        for (final GLSLShaderUniform uniform : activeUniforms) {
            _uniformNameMap.put(uniform.getName(), uniform);
        }
    }

    /**
     * Returns the OpenGL shader program ID
     */
    public int getProgramId() {
        return _programID;
    }

    /**
     * Returns the OpenGL uniform block index
     */
    public int getBlockIndex() {
        return _blockIndex;
    }

    /**
     * Returns the block's name, e.g. {@code "ubName"}
     */
    public String getName() {
        return _name;
    }

    /**
     * Return cached uniform buffer block binding
     */
    public int getBlockBinding() {
        return _blockBinding;
    }

    /**
     * Query uniform block's binding point.
     * <p>
     * Passing null for {@code gl} will return the cached block binding.
     * </p>
     *
     * @param gl the current GL3 instance
     */
    public int getBlockBinding(final GL3 gl) {
        // A non-null context overwrites the cached binding with the driver's current value.
        if (null != gl) {
            final int[] result = new int[1];
            gl.glGetActiveUniformBlockiv(_programID, _blockIndex, GL3.GL_UNIFORM_BLOCK_BINDING, result, 0);
            _blockBinding = result[0];
        }
        return _blockBinding;
    }

    /**
     * Return cached uniform buffer binding
     */
    public int getBufferBinding() {
        return _bufferBinding;
    }

    /**
     * Query uniform block's buffer binding.
     * <p>
     * Passing null for {@code gl} will return the cached buffer binding.
     * In case of 'default block', return the cached information even in case {@code gl} is provided.
     * </p>
     *
     * @param gl the current GL3 instance, may be null
     */
    public int getBufferBinding(final GL3 gl) {
        // Skips the indexed query for the default block, whose binding is -1, and after a failed
        // bind, whose binding is GL_INVALID_VALUE. In both cases the cached buffer binding is
        // returned instead.
        if (null != gl && _blockBinding >= 0 && _blockBinding != GL3.GL_INVALID_VALUE) {
            final int[] result = new int[1];
            gl.glGetIntegeri_v(GL3.GL_UNIFORM_BUFFER_BINDING, _blockBinding, result, 0);
            _bufferBinding = result[0];
        }
        return _bufferBinding;
    }

    /**
     * Assigns the given binding-point to this uniform block.
     * <p>
     * Method does not invoke {@link GL3#glGetActiveUniformBlockiv(int, int, int, int[], int) glGetActiveUniformBlockiv}
     * neither {@link GL3#glGetIntegeri_v(int, int, int[], int) glGetIntegeri_v} at this time.
     * Method will uniformnly update the cached {@link #_blockBinding} even if not successful.
     * </p>
     *
     * @param gl           the current GL3 instance
     * @param bindingPoint the desired uniform binding-point index.
     * @return true if success, otherwise false
     */
    public boolean bind(final GL3 gl, final int bindingPoint) {
        // glGetError returns the oldest pending error, which may come from an earlier unrelated
        // call. Any pending error therefore makes this bind report failure and drop the cached
        // binding.
        gl.glUniformBlockBinding(_programID, _blockIndex, bindingPoint);
        if (gl.glGetError() == GL3.GL_NO_ERROR) {
            _blockBinding = bindingPoint;
            return true;
        } else {
            // Marks the cached binding as unknown. getBufferBinding(GL3) then skips its query and
            // returns the cached buffer value.
            _blockBinding = GL3.GL_INVALID_VALUE;
            return false;
        }
    }

    /**
     * Returns the required uniform buffer size in bytes.
     *
     * @return required uniform buffer size in bytes.
     * Returns -1 if this block has been virtually created (default block).
     */
    public int getSizeBytes() {
        return _sizeBytes;
    }

    /**
     * Returns the required uniform buffer size in floats (number of 4 bytes).
     *
     * @return required uniform buffer size in floats.
     * Returns 0 if this block has been virtually created (default block).
     */
    public int getSizeFloats() {
        // Integer division: -1 bytes for the default block gives 0 floats, and any remainder below
        // 4 bytes is dropped.
        return getSizeBytes() / Float.BYTES;
    }

    /**
     * Returns the uniform buffer offset alignment in bytes.
     */
    public int getBufferOffsetAlignBytes() {
        return _offsetAlignBytes;
    }

    /**
     * Returns the uniform buffer offset alignment in floats (number of 4 bytes).
     */
    public int getBufferOffsetAlignFloats() {
        // The -1 alignment of the default block yields 0 here.
        return _offsetAlignBytes / Float.BYTES;
    }

    /**
     * Returns true if referenced from vertex shader in the program
     */
    public boolean isReferencedFromVertexStage() {
        return _vertexStage;
    }

    /**
     * Returns true if referenced from geometry shader in the program
     */
    public boolean isReferencedFromGeometryStage() {
        return _geometryStage;
    }

    /**
     * Returns true if referenced from tessellation evaluation shader in the program
     */
    public boolean isReferencedFromTessEvaluationStage() {
        return _tessEvaluationStage;
    }

    /**
     * Returns true if referenced from tessellation control shader in the program
     */
    public boolean isReferencedFromTessControlStage() {
        return _tessControlStage;
    }

    /**
     * Returns true if referenced from fragment shader in the program
     */
    public boolean isReferencedFromFragmentStage() {
        return _fragmentStage;
    }

    /**
     * Returns true if referenced from compute shader in the program
     */
    public boolean isReferencedFromComputeShader() {
        return _computeShader;
    }

    /**
     * Retrieve the block's uniform type descriptions.
     *
     * @return an new ArrayList with the current uniform type descriptions.
     */
    public List<GLSLShaderUniform> getUniforms() {
        // Built from a HashMap, so the order is unspecified and may differ from the driver's
        // uniform index order.
        return new ArrayList<>(_uniformNameMap.values());
    }

    /**
     * Returns number of uniforms used by this block.
     */
    public int getActiveUniforms() {
        return _uniformNameMap.size();
    }

    /**
     * Returns entry for uniform at given {@code index},
     * or null if not part of this block.
     *
     * @see {@link #getActiveUniforms()}
     * @see {@link #getUniform(String)}
     */
    public GLSLShaderUniform getUniform(final int index) {
        // Linear scan over the map, matching on the uniform's program-wide index, not its position
        // in this block.
        for (GLSLShaderUniform uniform : _uniformNameMap.values()) {
            if (uniform.getIndex() == index) {
                return uniform;
            }
        }
        return null;
    }

    /**
     * Returns entry for uniform type descriptor for given {@code uniformName}.
     * <p>
     * A prefix up to the first '.' is removed first. If not found, a second lookup
     * with the prefix 'blkName.' will be performed.
     * </p>
     *
     * @param uniformName the to be found uniform field name.
     * @return the shader's GLSLShaderUniform.
     */
    public GLSLShaderUniform getUniform(String uniformName) {
        // Everything up to and including the first '.' is dropped. "Light.color" becomes "color",
        // and "Light.s.x" becomes "s.x".
        final int firstDotIndex = uniformName.indexOf('.');
        if (firstDotIndex >= 0) {
            // remove 'blkName.'-prefix
            uniformName = uniformName.substring(firstDotIndex + 1);
        }
        GLSLShaderUniform uniform = _uniformNameMap.get(uniformName);
        if (null == uniform) {
            // append 'blkName.'-prefix
            uniformName = _name + "." + uniformName;
            uniform = _uniformNameMap.get(uniformName);
        }
        return uniform;
    }

    /**
     * Appends a humanreable string of this shader uniform block.
     *
     * @param sb optional StringBuilder sink, null to instantiate a new one.
     * @return the passed in, or newly created StringBuilder containing the data.
     */
    public StringBuilder toString(StringBuilder sb) {
        if (null == sb) {
            sb = new StringBuilder();
        }
        final String indStr = "  ";
        sb.append("Uniform block '").append(_name);
        sb.append("' (index ").append(_blockIndex);
        sb.append(" @ program ").append(_programID).append(") {\n");
        sb.append(indStr).append("Block size (bytes, packed uniform buffer): ");
        sb.append(_sizeBytes).append('\n');
        sb.append(indStr).append("Uniform buffer offset alignment (bytes):   ");
        sb.append(_offsetAlignBytes).append('\n');
        sb.append(indStr).append("Current block binding point:               ");
        sb.append(_blockBinding).append('\n');
        sb.append(indStr).append("Currently bound uniform buffer:            ");
        sb.append(_bufferBinding).append('\n');

        sb.append(indStr).append("Referenced from vertex shader stage:       ");
        sb.append(_vertexStage).append('\n');
        sb.append(indStr).append("Referenced from geometry shader stage:     ");
        sb.append(_geometryStage).append('\n');
        sb.append(indStr).append("Referenced from tess eval shader stage:    ");
        sb.append(_tessEvaluationStage).append('\n');
        sb.append(indStr).append("Referenced from tess control shader stage: ");
        sb.append(_tessControlStage).append('\n');
        sb.append(indStr).append("Referenced from fragment shader stage:     ");
        sb.append(_fragmentStage).append('\n');
        sb.append(indStr).append("Referenced from compute shader:            ");
        sb.append(_computeShader).append('\n');

        sb.append(indStr).append("Active uniforms:                           ");
        sb.append(_uniformNameMap.size()).append('\n');
        // Uniforms are printed in HashMap order, not in index or offset order.
        for (GLSLShaderUniform uniform : _uniformNameMap.values()) {
            uniform.toString(sb, indStr);
            sb.append('\n');
        }
        sb.append("}\n");
        return sb;
    }

    @Override
    public String toString() {
        return toString(null).toString();
    }

    //
    // Static constructors and helper methods
    //

    /**
     * Creates a virtual 'default block' for all uniforms not part
     * of an uniform-block.
     *
     * @param progId               the OpenGL shader program name
     * @param defaultBlockUniforms the uniforms not part of an uniform-block
     * @return virtual 'default block' for all uniforms not part of an uniform-block.
     */
    public static GLSLShaderUniformBlock createDefaultBlock(final int progId, final GLSLShaderUniform[] defaultBlockUniforms) {
        // The -1 size, alignment, binding and buffer values mark the virtual block. A -1 binding
        // also makes getBufferBinding(GL3) return the cached value.
        return new GLSLShaderUniformBlock(progId, -1, "[default]",
                -1, -1, -1, -1,
                false, false, false, false, false, false,
                defaultBlockUniforms);
    }

    public static GLSLShaderUniformBlock create(final GL3 gl, final GLSLShaderProgram program, final String blockName) {
        final int blockIndex = gl.glGetUniformBlockIndex(program.getGLName(), blockName);
        // A missing block is reported as GL_INVALID_INDEX, which reads as -1 in a Java int. In
        // that case null is returned instead of an exception.
        return blockIndex != -1 ? create(gl, program.getGLName(), blockIndex) : null;
    }

    /**
     * Create a new GLSLShaderBlock by querying the OpenGL state machine.
     * <p>
     * The actual uniform buffer binding will be queried and set.
     * </p>
     * <p>
     * Found block uniform fields will also be stored as {@link GLSLShaderUniform} types.
     * </p>
     *
     * @param gl         the current GL3 instance
     * @param progId     the OpenGL shader program name
     * @param blockIndex OpenGL block index of the shader program
     * @throws IllegalArgumentException if {@code progId} or {@code blockIndex} is invalid
     */
    public static GLSLShaderUniformBlock create(final GL3 gl, final int progId, final int blockIndex) throws IllegalArgumentException {
        return create(gl, progId, blockIndex, null);
    }

    /**
     * Create a new GLSLShaderBlock by querying the OpenGL state machine.
     * <p>
     * The actual uniform buffer binding will be queried and set.
     * </p>
     * <p>
     * Found block uniform fields will also be stored as {@link GLSLShaderUniform} types.
     * </p>
     *
     * @param gl            the current GL3 instance
     * @param progId        the OpenGL shader program name
     * @param blockIndex    OpenGL block index of the shader program
     * @param blockUniforms define predefined uniforms which is useful when calling
     *                      this method multiple times while iterating over all uniform blocks.
     * @throws IllegalArgumentException if {@code progId} or {@code blockIndex} is invalid
     */
    public static GLSLShaderUniformBlock create(final GL3 gl, final int progId, final int blockIndex, GLSLShaderUniform[] blockUniforms)
            throws IllegalArgumentException {
        // Precondition: Make sure 'progId' is a program name
        if (!gl.glIsProgram(progId)) {
            throw new IllegalArgumentException("Not a program: " + progId);
        }
        final int[] result = new int[1];

        // Precondition: Make sure program has this uniform block index
        gl.glGetProgramiv(progId, GL3.GL_ACTIVE_UNIFORM_BLOCKS, result, 0);
        // Valid block indices are 0 up to the program's active block count minus one. Anything
        // else is rejected before any block query is made.
        if (blockIndex < 0 || blockIndex >= result[0]) {
            throw new IllegalArgumentException("Index " + blockIndex + " not an active uniform block of program: " + progId);
        }

        // The reported name length includes the terminating null, so the buffer is one byte larger
        // than the name.
        gl.glGetActiveUniformBlockiv(progId, blockIndex, GL3.GL_UNIFORM_BLOCK_NAME_LENGTH, result, 0);
        final byte[] ubName = new byte[result[0]];
        gl.glGetActiveUniformBlockName(progId, blockIndex, ubName.length, result, 0, ubName, 0);
        // result[0] now holds the written length without the terminator, so the null byte is not
        // part of the string.
        final String blockName = new String(ubName, 0, result[0]);

        // Required buffer space minus padding.
        gl.glGetActiveUniformBlockiv(progId, blockIndex, GL3.GL_UNIFORM_BLOCK_DATA_SIZE, result, 0);
        final int sizeBytes = result[0];

        // The alignment is read from the first context ever passed in and then reused for every
        // later block and context, because the cache is static and never reset.
        final int uboAlign = globalUniformBufferOffsetAlignment(gl);
        // Rounds the packed block size up to a whole multiple of the uniform buffer offset
        // alignment. For example, with a 256-byte alignment, 100 bytes gives a stride count of 1
        // and 256 bytes, 300 bytes gives 2 and 512, and 0 bytes gives 0. This is the spacing
        // needed to place several instances of this block back to back in one buffer.
        final int strideCount = (int) Math.ceil(sizeBytes / (double) uboAlign);
        final int offsetAlignBytes = strideCount * uboAlign;

        // Uniform buffer binding: Current uniform block buffer binding
        gl.glGetActiveUniformBlockiv(progId, blockIndex, GL3.GL_UNIFORM_BLOCK_BINDING, result, 0);
        final int bindingPoint = result[0];
        // Reads which buffer the current context has bound at that indexed binding point. The
        // result reflects context state at creation time, not a property of the program.
        gl.glGetIntegeri_v(GL3.GL_UNIFORM_BUFFER_BINDING, bindingPoint, result, 0);
        final int bufferBinding = result[0];

        // TypeFlags: Read stages for which the named block is referenced
        gl.glGetActiveUniformBlockiv(progId, blockIndex, GL3.GL_UNIFORM_BLOCK_REFERENCED_BY_VERTEX_SHADER, result, 0);
        final boolean refByVertStage = result[0] == GL3.GL_TRUE;
        gl.glGetActiveUniformBlockiv(progId, blockIndex, GL3.GL_UNIFORM_BLOCK_REFERENCED_BY_GEOMETRY_SHADER, result, 0);
        final boolean refByGeomStage = result[0] == GL3.GL_TRUE;
        gl.glGetActiveUniformBlockiv(progId, blockIndex, GL3.GL_UNIFORM_BLOCK_REFERENCED_BY_FRAGMENT_SHADER, result, 0);
        final boolean refByFragStage = result[0] == GL3.GL_TRUE;
        boolean refByTessEvalStage = false;
        boolean refByTessCtrlStage = false;
        boolean refByComputeShader = false;
        // GL4bc also implements GL4, so the explicit exclusion is what keeps these queries off
        // compatibility-profile instances. For plain GL3 and GL4bc the tessellation and compute
        // flags always stay false.
        if (gl instanceof GL4 && !(gl instanceof GL4bc)) {
            gl.glGetActiveUniformBlockiv(progId, blockIndex, GL4.GL_UNIFORM_BLOCK_REFERENCED_BY_TESS_EVALUATION_SHADER, result, 0);
            refByTessEvalStage = result[0] == GL3.GL_TRUE;
            gl.glGetActiveUniformBlockiv(progId, blockIndex, GL4.GL_UNIFORM_BLOCK_REFERENCED_BY_TESS_CONTROL_SHADER, result, 0);
            refByTessCtrlStage = result[0] == GL3.GL_TRUE;
            gl.glGetActiveUniformBlockiv(progId, blockIndex, GL4.GL_UNIFORM_BLOCK_REFERENCED_BY_COMPUTE_SHADER, result, 0);
            refByComputeShader = result[0] == GL3.GL_TRUE;
        }

        // Gather active uniform's type descriptors
        if (null == blockUniforms) {
            // Caller-supplied uniforms are stored as given and are not checked against this block
            // index.
            blockUniforms = gatherBlockUniformInformation(gl, progId, blockIndex);
        }

        return new GLSLShaderUniformBlock(progId, blockIndex, blockName,
                sizeBytes, offsetAlignBytes, bindingPoint, bufferBinding,
                refByVertStage, refByGeomStage, refByTessEvalStage, refByTessCtrlStage, refByFragStage, refByComputeShader,
                blockUniforms);
    }

    /**
     * Gather all uniform type descriptors bound to the given {@code blockIndex}.
     *
     * @param gl         the current GL3 instance
     * @param progId     the OpenGL shader program name
     * @param blockIndex OpenGL block index of the shader program
     * @return the uniform type descriptors of the block
     */
    private static GLSLShaderUniform[] gatherBlockUniformInformation(final GL3 gl, int progId, int blockIndex) {
        final int[] result = new int[1];

        // Retrieve number of all active uniforms of program
        gl.glGetProgramiv(progId, GL3.GL_ACTIVE_UNIFORMS, result, 0);
        final int prgActUCount = result[0];

        // Retrieve all active shader uniform indices of program
        // Filter all shader uniform indices only found in this block.
        final int[] actUniIndices = new int[prgActUCount];
        // Indices 0..count-1 cover every active uniform of the program. The driver reports block
        // index -1 for uniforms that are not in any named block.
        for (int i = 0; i < prgActUCount; ++i) {
            actUniIndices[i] = i;
        }
        final int[] uBlkIndices = new int[prgActUCount]; // bound uniform block index, -1 if not part of a uniform block
        gl.glGetActiveUniformsiv(progId, prgActUCount, actUniIndices, 0, GL3.GL_UNIFORM_BLOCK_INDEX, uBlkIndices, 0);
        final int[] uIndices = filterActiveBlockUniforms(blockIndex, actUniIndices, uBlkIndices);

        // All uniforms used by this block
        final int uCount = uIndices.length;
        final GLSLShaderUniform[] uniforms = new GLSLShaderUniform[uCount];
        // With no uniforms in the block, an empty array is returned. The name-length scan below
        // would otherwise read uNLength[0] out of bounds.
        if (uCount > 0) {
            // Query uniform properties for filtered uniforms
            final int[] uNLength = new int[uCount]; // Length of uniform name
            gl.glGetActiveUniformsiv(progId, uCount, uIndices, 0, GL3.GL_UNIFORM_NAME_LENGTH, uNLength, 0);

            final int[] uTypes = new int[uCount]; // Uniform type
            gl.glGetActiveUniformsiv(progId, uCount, uIndices, 0, GL3.GL_UNIFORM_TYPE, uTypes, 0);

            final int[] uOffsets = new int[uCount]; // Offset of the uniform in bytes
            gl.glGetActiveUniformsiv(progId, uCount, uIndices, 0, GL3.GL_UNIFORM_OFFSET, uOffsets, 0);

            final int[] uSizes = new int[uCount]; // Number of elements for arrays, 1 otherwise.
            gl.glGetActiveUniformsiv(progId, uCount, uIndices, 0, GL3.GL_UNIFORM_SIZE, uSizes, 0);

            final int[] uAStrides = new int[uCount]; // Difference between the starting byte of elements in different arrays
            gl.glGetActiveUniformsiv(progId, uCount, uIndices, 0, GL3.GL_UNIFORM_ARRAY_STRIDE, uAStrides, 0);

            final int[] uMStrides = new int[uCount]; // Difference between the starting byte of columns/rows in a matrix
            gl.glGetActiveUniformsiv(progId, uCount, uIndices, 0, GL3.GL_UNIFORM_MATRIX_STRIDE, uMStrides, 0);

            final int[] uRowMajor = new int[uCount]; // Whether uniform is a matrix stored in row-major format
            gl.glGetActiveUniformsiv(progId, uCount, uIndices, 0, GL3.GL_UNIFORM_IS_ROW_MAJOR, uRowMajor, 0);

            int maxUNLength = uNLength[0];
            for (int i = 1; i < uNLength.length; ++i) {
                if (maxUNLength < uNLength[i]) {
                    maxUNLength = uNLength[i];
                }
            }

            // The buffer is sized for the longest name including its null, so it is reused for
            // every uniform. result[0] receives each name's length without the terminator.
            final byte[] uNameBuf = new byte[maxUNLength];
            for (int i = 0; i < uCount; ++i) {
                gl.glGetActiveUniformName(progId, uIndices[i], maxUNLength, result, 0, uNameBuf, 0);
                final String uniformName = new String(uNameBuf, 0, result[0]);
                // For members of a named uniform block, GL reports location -1. Only default-block
                // uniforms get a real location.
                final int uniformLocation = gl.glGetUniformLocation(progId, uniformName);
                uniforms[i] = new GLSLShaderUniform(progId, blockIndex, uIndices[i], uniformLocation,
                        uniformName, uTypes[i], uOffsets[i], uSizes[i], uAStrides[i], uMStrides[i], uRowMajor[i] == GL3.GL_TRUE);
            }
        }
        return uniforms;
    }

    /**
     * Two passes: the first counts non-matching entries to size the result exactly, the second
     * copies matches in their original order. For block 2 with block indices {-1, 2, 0, 2}, the
     * result is {1, 3}.
     */
    private static int[] filterActiveBlockUniforms(final int blockIndex, final int[] actUniformIndices, final int[] uniformBlkIndices) {
        int removeCount = 0;
        final boolean[] filter = new boolean[uniformBlkIndices.length];
        Arrays.fill(filter, true);
        // Assumes both arrays have the same length, one block index per uniform index.
        for (int i = 0; i < actUniformIndices.length; ++i) {
            if (uniformBlkIndices[i] != blockIndex) {
                filter[i] = false;
                removeCount++;
            }
        }

        final int[] filtered = new int[actUniformIndices.length - removeCount];
        int j = 0;
        for (int i = 0; i < actUniformIndices.length; ++i) {
            if (filter[i]) {
                filtered[j++] = actUniformIndices[i];
            }
        }
        return filtered;
    }

    /**
     * Returns the globally cached uniform buffer offset alignment in bytes.
     *
     * @throws IllegalStateException if the alignment has not been queried yet.
     */
    public static int globalUniformBufferOffsetAlignment() throws IllegalStateException {
        // Throws until globalUniformBufferOffsetAlignment(GL3) has run once. create(...) does that
        // as a side effect.
        if (__globalUniformBufferOffsetAlign < 0) {
            throw new IllegalStateException("Global uniform block buffer offset unknown, no current GL context available");
        }
        return __globalUniformBufferOffsetAlign;
    }

    /**
     * Returns the uniform buffer offset alignment in bytes.
     * <p>
     * Implementation invokes {@link GL3#glGetIntegerv(int, int[], int) glGetIntegerv}
     * if not cached, where the result is cached <i>globally</i>.
     * </p>
     */
    public static int globalUniformBufferOffsetAlignment(final GL3 gl) {
        // Any negative value means not yet queried. Once stored, the value is never queried again,
        // even for a different context.
        if (__globalUniformBufferOffsetAlign < 0) {
            final int[] iBuf = new int[1];
            gl.glGetIntegerv(GL3.GL_UNIFORM_BUFFER_OFFSET_ALIGNMENT, iBuf, 0);
            __globalUniformBufferOffsetAlign = iBuf[0];
        }
        return __globalUniformBufferOffsetAlign;
    }

}
