package de.torbevio.utils.opengl;

import com.jogamp.opengl.GL2GL3;
import com.jogamp.opengl.GL3;

import java.util.NoSuchElementException;

/**
 * GLSL uniform attributes of a linked GLSL shader program.
 */
public class GLSLShaderUniform
{
    private final int _programId;
    private final int _blockIndex;
    private final int _index;
    private final int _baseLocation;
    private final int _location;
    private final String _baseName;
    private final String _name;
    private final int _type;
    private final int _offset;
    private final int _elements;
    private final int _arrayStride;
    private final int _matrixStride;
    private final boolean _isRowMajor;

    /**
     * Collects reflection data about a GLSL shader uniform located in the default uniform block 
     * of a given program.
     *  
     * @param program The linked shader program id
     * @param index The uniform index
     * @param location The uniform location
     * @param name The uniform name, possibly with an array index {@code [n]}
     * @param type The uniform type
     * @param elements  The element count as array or number of same components as vector or matrix type
     */
    public GLSLShaderUniform(int program, int index, int location, String name, int type, int elements) {
        // Block index -1 marks the default block, so the offset and strides passed as -1 are also
        // what the other constructor stores.
        this(program, -1, index, location, name, type, -1, elements, -1, -1, false);
    }
        
    /**
     * Collects reflection data about a GLSL shader uniform located in the default or a named uniform block 
     * of a given program.
     * <p>
     * Offset, strides and row major flag are only kept for uniforms in a named block.
     * </p>
     * 
     * @param programId The linked shader program id
     * @param blockIndex A valid uniform block index for the uniform or {@code -1} for the default block
     * @param index The uniform index
     * @param location The uniform location
     * @param name The uniform name, possibly with an array index {@code [n]}
     * @param type The uniform type
     * @param offset The uniform storage offset in a block
     * @param elements  The element count as array or number of same components as vector or matrix type
     * @param arrayStride  The array stride if the uniform is associated with a named block
     * @param matrixStride The matrix stride if the uniform is associated with a named block
     * @param isRowMajor The row major flag if the uniform is associated with a named block
     */
    public GLSLShaderUniform(int programId, int blockIndex, int index, int location, String name, int type, int offset, int elements, int arrayStride, int matrixStride, boolean isRowMajor) {
        _programId = programId;
        _blockIndex = blockIndex;
        _index = index;
        _name = name;
        _location = location;

        // The base name is everything before the last '['. The base location is the given location
        // minus the parsed index. When that text does not parse as an integer, the exception is
        // swallowed and the given location is kept as the base location.
        if (name.endsWith("]")) {  //resolve the base name from [n]
            // Checked only when assertions are enabled. An indexed name is expected to belong to
            // an array of more than one element.
            assert elements > 1;

            try {
                //determine the base location
                location -= Integer.parseInt(name.substring(name.lastIndexOf('[')+1, name.length()));
            } catch (NumberFormatException nfe) {}
            name = name.substring(0, name.lastIndexOf('['));
        }

        _baseName = name;
        _baseLocation = location;
        _type = type;
        // Offset, strides and the row major flag are kept only for a named block. For the default
        // block they are forced to -1 (false), so the 0 defaults passed in by create end up stored
        // as -1.
        _offset = blockIndex > -1 ? offset : -1;
        _elements = elements;
        _arrayStride = blockIndex > -1 ? arrayStride : -1;
        _matrixStride = blockIndex > -1 ? matrixStride : -1;
        _isRowMajor = blockIndex > -1 ? isRowMajor : false;
    }
    
    /**
     * Resolves a uniform array base to {@code name[n]} array element.
     * 
     * @param arrayIndex The array index (element)
     * @return a new uniform of the {@code name[n]} array element
     * @throws NoSuchElementException If the index is positive and the uniform is not an array
     * @throws ArrayIndexOutOfBoundsException If the array index is out of array element bound 
     */
    public GLSLShaderUniform resolve(int arrayIndex) throws NoSuchElementException, ArrayIndexOutOfBoundsException {
        int offset = getElementOffsetBytes(arrayIndex);
        // The element keeps the base uniform's element count, strides and block. Its location is
        // base location plus index, and its name ends in "[n]", so the constructor derives the
        // same base name again.
        return new GLSLShaderUniform(_programId, _blockIndex, _index, _baseLocation + arrayIndex, _baseName + "[" + arrayIndex + "]", _type, offset, _elements, _arrayStride, _matrixStride, _isRowMajor );
    }
    
    /**
     * Resolves this uniform array base for the given {@code name[n]} array element.
     * 
     * @param indexedName An indexed name of the uniform matching its base name
     * @return a new uniform instance of a {@code name[n]} array element
     * @throws IllegalArgumentException If the name is not a resolvable as indexed name
     * @throws NoSuchElementException If the index is positive and the uniform is not an array
     * @throws ArrayIndexOutOfBoundsException If the array index is out of array element bound
     */
    public GLSLShaderUniform resolve(String indexedName) throws IllegalArgumentException, NoSuchElementException, ArrayIndexOutOfBoundsException {
        String baseName = null;
        int index = 0;
        
        // A name without a trailing ']' is never compared with the base name and always resolves
        // element 0.
        if(indexedName.endsWith("]")) {
            int pos = indexedName.lastIndexOf('[');
            baseName = indexedName.substring(0,pos);
            String indexStr = indexedName.substring(pos+1, indexedName.length()-1);
            
            try {
                index = Integer.parseInt(indexStr);
            } catch (NumberFormatException nfe) {
                // The original parse failure is kept as the cause.
                throw new IllegalArgumentException("Not a vaild uniform array element name: " + indexedName, nfe);
            }
            
            if(!_baseName.equals(baseName)) {
                throw new IllegalArgumentException("Cannot resolve uniform array element name "+ indexedName + " against uniform "+_baseName);
            }
        }

        return resolve(index);
    }
    
    
    /**
     * Returns the linked shader program id
     * @return the program id
     */
    public int getProgram() {
        return _programId;
    }
    
    /**
     * Returns the uniform block index if this uniform is associated with a named block.
     * @return the block index or {@code -1} if this uniform is located in the default block
     */
    public int getBlockIndex() {
        return _blockIndex;
    }
    
    /**
     * Indicates that this uniform is located in the default block.
     * @return true if this uniform is located in the default block, else false. 
     */
    public boolean isInDefaultBlock() {
        // Only exactly -1 counts as the default block.
        return _blockIndex == -1;
    }
    
    /**
     * Returns the uniform index
     * @return the index
     */
    public int getIndex() {
        return _index;
    }
    
    /**
     * Returns the uniform location.
     * @return the location
     */
    public int getLocation() {
        return _location;
    }
    
    /**
     * Returns the uniform name as given on construction.
     * @return the name
     */
    public String getName() {
        return _name;
    }
    
    /**
     * Returns the base name of the uniform.
     * <p>
     * This is the {@code <name>} part of {@code <name>[n]} for an array element. 
     * Otherwise it is the name as in {@link #getName()}.
     * </p>
     * @return the name
     */
    public String getBaseName() {
        return _baseName;
    }
    
    /**
     * Returns the declaration storage type
     * @return the GL type enum
     */
    public int getType() {
        return _type;
    }
    
    /**
     * Returns the declaration storage type
     * @return the GL type name
     */
    public String getTypeString() {
        return uniformTypeString(_type);
    }
    
    /**
     * Returns the uniform storage offset relative to the uniform buffer block in bytes.
     * <p>
     * The offset is {@code -1} if this uniform is located inside the default uniform block.
     * </p>
     * @return the byte offset
     */
    public int getOffset() {
        return _offset;
    }
    
    /**
     * Returns the uniform storage offset relative to the uniform buffer block in float units.
     * @return the float offset
     */
    public int getOffsetFloats() {
        // Integer division truncates toward zero, so the -1 offset of a default-block uniform
        // comes out as 0 float units.
        return _offset / 4;
    }
    
    /**
     * Returns the declaration storage size effective storage size
     * @return the size in bytes
     */
    public int getSize() {
        // Array stride wins: the whole array spans stride times elements, e.g. 16 × 4 = 64 bytes.
        // A block matrix spans its matrix stride times its column or row count. Otherwise the
        // tight type size is used, which counts one element only and is -1 for unknown types.
        if(_arrayStride > 0) {
            //unit size times the number of units in array
            return _arrayStride * _elements; 
        }
        if(_matrixStride > 0) {
            //matrix stride times the number of columns or rows
            return matrixUniformSize(_type, _matrixStride);
        }
        
        return uniformTypeSize(_type);
    }
    
    /**
     * Returns the declaration storage size effective storage size
     * @return the size in float units
     */
    public int getSizeFloats() {
        // Sizes that are not multiples of 4, or the -1 of an unknown type, truncate here (-1
        // becomes 0).
        return getSize() / 4;
    }
    
    /**
     * Returns the number of elements
     * @return the element count
     */
    public int getElementCount() {
        return _elements;
    }
    
    /**
     * Returns the attribute offset of {@code n}th array element relative to the uniform buffer block in bytes.
     *
     * @return the byte offset or {@code -1} if this uniform has no offset
     * @param index The array index (element)
     * @throws NoSuchElementException If the attribute is not an array
     * @throws ArrayIndexOutOfBoundsException If the array index is out of array element bound
     */
    public int getElementOffsetBytes(int index) throws NoSuchElementException, ArrayIndexOutOfBoundsException {
        // Index 0 is accepted on a non-array uniform, so scalars resolve as element 0. A positive
        // index on a non-array is reported as NoSuchElementException before the bounds check can
        // report it.
        if(index > 0 && _elements < 2) {
            throw new NoSuchElementException("Uniform not an array of types");
        }
        // A negative index, or one equal to the element count, is out of bounds. Valid indices are
        // 0 to elements - 1.
        if(index < 0 || index >= _elements) {
            throw new ArrayIndexOutOfBoundsException("Uniform array: index "+index+ " > element count ("+_elements+")");
        }
        
        // Element offset is the block offset plus index times array stride, e.g. offset 16, stride
        // 16, index 2 gives 48. Default-block uniforms return -1 for every valid index, but the
        // index is still bounds-checked first.
        return _offset >= 0 ? _offset + index * _arrayStride : -1;
    }
    
    /**
     * Returns the offset of the {@code n}th array element
     * relative to the uniform buffer block in float units.
     *
     * @return the float offset
     * @param index The array index (element)
     * @throws NoSuchElementException If the attribute is not an array
     * @throws ArrayIndexOutOfBoundsException If the array index is out of array element bound
     */
    public int getElementOffsetFloats(int index) throws NoSuchElementException, ArrayIndexOutOfBoundsException {
        return getElementOffsetBytes(index) / 4;
    }
    
    /**
     * Indicates that this is an array of attributes
     * @return true if declared as an attribute array
     */
    public boolean isArray() {
        // Vectors and matrices are single elements. Only an element count above 1 makes an array.
        return _elements > 1;
    }
    
    /**
     * Returns array stride of a named block uniform if this uniform is associated with a named block.
     * <p>
     * The stride is expressed in bytes of each element of an array uniform.
     * </p>
     * @return the array stride or {@code -1} if this uniform is located inside the default uniform block.
     */
    public int getArrayStride() {
        return _arrayStride;
    }
    
    /**
     * Returns the matrix stride of a named block uniform.
     * <p>
     * The stride is expressed in bytes of each element of a matrix uniform.
     * </p>
     * @return the matrix stride or {@code -1} if this uniform is located inside the default uniform block.
     */
    public int getMatrixStride() {
        return _matrixStride;
    }
    
    /**
     * Indicates that this is a matrix uniform.
     * @return true if this uniform has a positive matrix stride
     */
    public boolean isMatrix() {
        // Default-block uniforms store a matrix stride of -1, so only named-block matrices report
        // true.
        return _matrixStride > 0;
    }
    
    /**
     * Indicates that this is a row major storage matrix uniform.
     * @return true if this is a row major storage matrix uniform
     */
    public boolean isRowMajor() {
        return _isRowMajor;
    }
    
    StringBuilder toString(StringBuilder sb, String indStr)
    {
        // A null builder starts a new one, so callers may either append into a shared builder or
        // get a fresh one.
        if (null == sb) {
            sb = new StringBuilder();
        }
        // The nested indent is computed before indStr is replaced. With no indent given, nested
        // lines get two spaces and the outer lines none. With an indent given, nested lines get it
        // twice.
        String indStr2 = null == indStr ? "  " : indStr;
        if (null==indStr) indStr="";

        sb.append(indStr).append("Uniform '").append(_baseName);
        sb.append("' (index ").append(_index).append(") {\n");
        sb.append(indStr).append(indStr2); sb.append("Type:            ").append(getTypeString()).append('\n');
        sb.append(indStr).append(indStr2); sb.append("Location:        ").append(_location).append('\n');
        sb.append(indStr).append(indStr2); sb.append("Offset:          ").append(_offset).append('\n');
        sb.append(indStr).append(indStr2); sb.append("Size (elements): ").append(_elements).append('\n');
        sb.append(indStr).append(indStr2); sb.append("Size (bytes):    ").append(getSize()).append('\n');
        sb.append(indStr).append(indStr2); sb.append("Array stride:    ").append(_arrayStride).append('\n');
        sb.append(indStr).append(indStr2); sb.append("Matrix stride:   ").append(_matrixStride).append('\n');
        sb.append(indStr).append(indStr2); sb.append("Is row major:    ").append(_isRowMajor).append('\n');
        
        sb.append(indStr).append('}');

        return sb;
    }
    
    @Override
    public String toString() {
        return toString(null, null).toString();
    }
    
    /**
     * Returns the GL type
     * @param uniType The uniform type
     * @return a description string
     */
    public static String uniformTypeString(int uniType) {
        switch (uniType) {
            case GL2GL3.GL_INT:
                return "GL_INT";
            case GL2GL3.GL_UNSIGNED_INT:
                return "GL_UNSIGNED_INT";
            case GL2GL3.GL_FLOAT:
                return "GL_FLOAT";
            case GL2GL3.GL_FLOAT_VEC2:
                return "GL_FLOAT_VEC2";
            case GL2GL3.GL_FLOAT_VEC3:
                return "GL_FLOAT_VEC3";
            case GL2GL3.GL_FLOAT_VEC4:
                return "GL_FLOAT_VEC4";
            case GL2GL3.GL_INT_VEC2:
                return "GL_INT_VEC2";
            case GL2GL3.GL_INT_VEC3:
                return "GL_INT_VEC3";
            case GL2GL3.GL_INT_VEC4:
                return "GL_INT_VEC4";
            case GL2GL3.GL_BOOL:
                return "GL_BOOL";
            case GL2GL3.GL_BOOL_VEC2:
                return "GL_BOOL_VEC2";
            case GL2GL3.GL_BOOL_VEC3:
                return "GL_BOOL_VEC3";
            case GL2GL3.GL_BOOL_VEC4:
                return "GL_BOOL_VEC4";
            case GL2GL3.GL_FLOAT_MAT2:
                return "GL_FLOAT_MAT2";
            case GL2GL3.GL_FLOAT_MAT3:
                return "GL_FLOAT_MAT3";
            case GL2GL3.GL_FLOAT_MAT4:
                return "GL_FLOAT_MAT4";
            case GL2GL3.GL_SAMPLER_1D:
                return "GL_SAMPLER_1D";
            case GL2GL3.GL_SAMPLER_2D:
                return "GL_SAMPLER_2D";
            case GL2GL3.GL_SAMPLER_3D:
                return "GL_SAMPLER_3D";
            case GL2GL3.GL_SAMPLER_CUBE:
                return "GL_SAMPLER_CUBE";
            case GL2GL3.GL_SAMPLER_1D_SHADOW:
                return "GL_SAMPLER_1D_SHADOW";
            case GL2GL3.GL_SAMPLER_2D_SHADOW:
                return "GL_SAMPLER_2D_SHADOW";
            case GL2GL3.GL_SAMPLER_2D_RECT:
                return "GL_SAMPLER_2D_RECT";
            case GL2GL3.GL_SAMPLER_2D_RECT_SHADOW:
                return "GL_SAMPLER_2D_RECT_SHADOW";
            case GL2GL3.GL_FLOAT_MAT2x3:
                return "GL_FLOAT_MAT2x3";
            case GL2GL3.GL_FLOAT_MAT2x4:
                return "GL_FLOAT_MAT2x4";
            case GL2GL3.GL_FLOAT_MAT3x2:
                return "GL_FLOAT_MAT3x2";
            case GL2GL3.GL_FLOAT_MAT3x4:
                return "GL_FLOAT_MAT3x4";
            case GL2GL3.GL_FLOAT_MAT4x2:
                return "GL_FLOAT_MAT4x2";
            case GL2GL3.GL_FLOAT_MAT4x3:
                return "GL_FLOAT_MAT4x3";
            case GL2GL3.GL_SAMPLER_1D_ARRAY:
                return "GL_SAMPLER_1D_ARRAY";
            case GL2GL3.GL_SAMPLER_2D_ARRAY:
                return "GL_SAMPLER_2D_ARRAY";
            case GL2GL3.GL_SAMPLER_BUFFER:
                return "GL_SAMPLER_BUFFER";
            case GL2GL3.GL_SAMPLER_1D_ARRAY_SHADOW:
                return "GL_SAMPLER_1D_ARRAY_SHADOW";
            case GL2GL3.GL_SAMPLER_2D_ARRAY_SHADOW:
                return "GL_SAMPLER_2D_ARRAY_SHADOW";
            case GL2GL3.GL_SAMPLER_CUBE_SHADOW:
                return "GL_SAMPLER_CUBE_SHADOW";
            case GL2GL3.GL_UNSIGNED_INT_VEC2:
                return "GL_UNSIGNED_INT_VEC2";
            case GL2GL3.GL_UNSIGNED_INT_VEC3:
                return "GL_UNSIGNED_INT_VEC3";
            case GL2GL3.GL_UNSIGNED_INT_VEC4:
                return "GL_UNSIGNED_INT_VEC4";
            case GL2GL3.GL_INT_SAMPLER_1D:
                return "GL_INT_SAMPLER_1D";
            case GL2GL3.GL_INT_SAMPLER_2D:
                return "GL_INT_SAMPLER_2D";
            case GL2GL3.GL_INT_SAMPLER_3D:
                return "GL_INT_SAMPLER_3D";
            case GL2GL3.GL_INT_SAMPLER_CUBE:
                return "GL_INT_SAMPLER_CUBE";
            case GL2GL3.GL_INT_SAMPLER_2D_RECT:
                return "GL_INT_SAMPLER_2D_RECT";
            case GL2GL3.GL_INT_SAMPLER_1D_ARRAY:
                return "GL_INT_SAMPLER_1D_ARRAY";
            case GL2GL3.GL_INT_SAMPLER_2D_ARRAY:
                return "GL_INT_SAMPLER_2D_ARRAY";
            case GL2GL3.GL_INT_SAMPLER_BUFFER:
                return "GL_INT_SAMPLER_BUFFER";
            case GL2GL3.GL_UNSIGNED_INT_SAMPLER_1D:
                return "GL_UNSIGNED_INT_SAMPLER_1D";
            case GL2GL3.GL_UNSIGNED_INT_SAMPLER_2D:
                return "GL_UNSIGNED_INT_SAMPLER_2D";
            case GL2GL3.GL_UNSIGNED_INT_SAMPLER_3D:
                return "GL_UNSIGNED_INT_SAMPLER_3D";
            case GL2GL3.GL_UNSIGNED_INT_SAMPLER_CUBE:
                return "GL_UNSIGNED_INT_SAMPLER_CUBE";
            case GL2GL3.GL_UNSIGNED_INT_SAMPLER_2D_RECT:
                return "GL_UNSIGNED_INT_SAMPLER_2D_RECT";
            case GL2GL3.GL_UNSIGNED_INT_SAMPLER_1D_ARRAY:
                return "GL_UNSIGNED_INT_SAMPLER_1D_ARRAY";
            case GL2GL3.GL_UNSIGNED_INT_SAMPLER_2D_ARRAY:
                return "GL_UNSIGNED_INT_SAMPLER_2D_ARRAY";
            case GL2GL3.GL_UNSIGNED_INT_SAMPLER_BUFFER:
                return "GL_UNSIGNED_INT_SAMPLER_BUFFER";
            case GL2GL3.GL_SAMPLER_2D_MULTISAMPLE:
                return "GL_SAMPLER_2D_MULTISAMPLE";
            case GL2GL3.GL_INT_SAMPLER_2D_MULTISAMPLE:
                return "GL_INT_SAMPLER_2D_MULTISAMPLE";
            case GL2GL3.GL_UNSIGNED_INT_SAMPLER_2D_MULTISAMPLE:
                return "GL_UNSIGNED_INT_SAMPLER_2D_MULTISAMPLE";
            case GL2GL3.GL_SAMPLER_2D_MULTISAMPLE_ARRAY:
                return "GL_SAMPLER_2D_MULTISAMPLE_ARRAY";
            case GL2GL3.GL_INT_SAMPLER_2D_MULTISAMPLE_ARRAY:
                return "GL_INT_SAMPLER_2D_MULTISAMPLE_ARRAY";
            case GL2GL3.GL_UNSIGNED_INT_SAMPLER_2D_MULTISAMPLE_ARRAY:
                return "GL_UNSIGNED_INT_SAMPLER_2D_MULTISAMPLE_ARRAY";
        }
        return "UNKNOWN";
    }
    
    /**
     * Returns the size in bytes of a single non-array uniform type or the element type size
     * @param uniType The uniform type
     * @return the type size or {@code -1} if unkown
     */
    public static int uniformTypeSize(int uniType) {
        
        // These are tightly packed sizes: component count times 4 bytes, or 8 for the double
        // types, e.g. GL_FLOAT_MAT3 is 9 × 4 = 36. They are not std140 sizes. Booleans and every
        // sampler count as 4 bytes.
        switch(uniType) {
            case GL2GL3.GL_INT:
            case GL2GL3.GL_UNSIGNED_INT:
            case GL2GL3.GL_BOOL:
                return 4;
            case GL2GL3.GL_FLOAT:
                return 4;
            case GL2GL3.GL_DOUBLE:
                return 8;
            case GL2GL3.GL_FLOAT_VEC2:
                return 8;
            case GL2GL3.GL_FLOAT_VEC3:
                return 12;
            case GL2GL3.GL_FLOAT_VEC4:
                return 16;
            case GL2GL3.GL_INT_VEC2:
            case GL2GL3.GL_BOOL_VEC2:
            case GL2GL3.GL_UNSIGNED_INT_VEC2:
                return 8;
            case GL2GL3.GL_INT_VEC3:
            case GL2GL3.GL_BOOL_VEC3:
            case GL2GL3.GL_UNSIGNED_INT_VEC3:
                return 12;
            case GL2GL3.GL_INT_VEC4:
            case GL2GL3.GL_BOOL_VEC4:
            case GL2GL3.GL_UNSIGNED_INT_VEC4:
                return 16;
            case GL2GL3.GL_FLOAT_MAT2:
                return 16;
            case GL2GL3.GL_FLOAT_MAT3:
                return 36;
            case GL2GL3.GL_FLOAT_MAT4:
                return 64;
            // samplers
            case GL2GL3.GL_SAMPLER_1D:
            case GL2GL3.GL_SAMPLER_2D:
            case GL2GL3.GL_SAMPLER_3D:
            case GL2GL3.GL_SAMPLER_CUBE:
            case GL2GL3.GL_SAMPLER_1D_SHADOW:
            case GL2GL3.GL_SAMPLER_2D_SHADOW:
            case GL2GL3.GL_SAMPLER_2D_RECT:
            case GL2GL3.GL_SAMPLER_2D_RECT_SHADOW:
            case GL2GL3.GL_SAMPLER_1D_ARRAY:
            case GL2GL3.GL_SAMPLER_2D_ARRAY:
            case GL2GL3.GL_SAMPLER_BUFFER:
            case GL2GL3.GL_SAMPLER_1D_ARRAY_SHADOW:
            case GL2GL3.GL_SAMPLER_2D_ARRAY_SHADOW:
            case GL2GL3.GL_SAMPLER_CUBE_SHADOW:
            case GL2GL3.GL_INT_SAMPLER_1D:
            case GL2GL3.GL_INT_SAMPLER_2D:
            case GL2GL3.GL_INT_SAMPLER_3D:
            case GL2GL3.GL_INT_SAMPLER_CUBE:
            case GL2GL3.GL_INT_SAMPLER_2D_RECT:
            case GL2GL3.GL_INT_SAMPLER_1D_ARRAY:
            case GL2GL3.GL_INT_SAMPLER_2D_ARRAY:
            case GL2GL3.GL_INT_SAMPLER_BUFFER:
            case GL2GL3.GL_UNSIGNED_INT_SAMPLER_1D:
            case GL2GL3.GL_UNSIGNED_INT_SAMPLER_2D:
            case GL2GL3.GL_UNSIGNED_INT_SAMPLER_3D:
            case GL2GL3.GL_UNSIGNED_INT_SAMPLER_CUBE:
            case GL2GL3.GL_UNSIGNED_INT_SAMPLER_2D_RECT:
            case GL2GL3.GL_UNSIGNED_INT_SAMPLER_1D_ARRAY:
            case GL2GL3.GL_UNSIGNED_INT_SAMPLER_2D_ARRAY:
            case GL2GL3.GL_UNSIGNED_INT_SAMPLER_BUFFER:
            case GL2GL3.GL_SAMPLER_2D_MULTISAMPLE:
            case GL2GL3.GL_INT_SAMPLER_2D_MULTISAMPLE:
            case GL2GL3.GL_UNSIGNED_INT_SAMPLER_2D_MULTISAMPLE:
            case GL2GL3.GL_SAMPLER_2D_MULTISAMPLE_ARRAY:
            case GL2GL3.GL_INT_SAMPLER_2D_MULTISAMPLE_ARRAY:
            case GL2GL3.GL_UNSIGNED_INT_SAMPLER_2D_MULTISAMPLE_ARRAY:
                return 4;
            case GL2GL3.GL_FLOAT_MAT2x3:
            case GL2GL3.GL_FLOAT_MAT3x2:
                return 24;
            case GL2GL3.GL_FLOAT_MAT2x4:
            case GL2GL3.GL_FLOAT_MAT4x2:
                return 32;
            case GL2GL3.GL_FLOAT_MAT3x4:
            case GL2GL3.GL_FLOAT_MAT4x3:
                return 48;
            // double matrices
            case GL3.GL_DOUBLE_MAT2:
                return 32;
            case GL3.GL_DOUBLE_MAT3:
                return 72;
            case GL3.GL_DOUBLE_MAT4:
                return 128;
            case GL3.GL_DOUBLE_MAT2x3:
            case GL3.GL_DOUBLE_MAT3x2:
                return 48;
            case GL3.GL_DOUBLE_MAT2x4:
            case GL3.GL_DOUBLE_MAT4x2:
                return 64;
            case GL3.GL_DOUBLE_MAT3x4:
            case GL3.GL_DOUBLE_MAT4x3:
                return 96;
            // double vectors
            case GL3.GL_DOUBLE_VEC2:
                return 16;
            case GL3.GL_DOUBLE_VEC3:
                return 24;
            case GL3.GL_DOUBLE_VEC4:
                return 32;
        }

        // Unknown types give -1. getSize passes this through, and getSizeFloats turns it into 0.
        return -1;
    }
    
    /**
     * Returns the size in bytes for the given matrix uniform type. 
     * @param uniMatType The matrix uniform type
     * @param uniMatStride The matrix matrix stride
     * 
     * @return the matrix uniform size
     * 
     * @throws IllegalArgumentException if not a matrix uniform type
     */
    public static int matrixUniformSize(int uniMatType, int uniMatStride) {
        // The matrix stride is multiplied by 2, 3 or 4 depending on the type group, e.g.
        // GL_FLOAT_MAT4 with stride 16 gives 64 bytes.
        switch(uniMatType) {
            case GL2GL3.GL_FLOAT_MAT2:
            case GL2GL3.GL_FLOAT_MAT2x3:
            case GL2GL3.GL_FLOAT_MAT2x4:
            case GL3.GL_DOUBLE_MAT2:
            case GL3.GL_DOUBLE_MAT2x3:
            case GL3.GL_DOUBLE_MAT2x4:
                return uniMatStride * 2;
            case GL2GL3.GL_FLOAT_MAT3:
            case GL2GL3.GL_FLOAT_MAT3x2:
            case GL2GL3.GL_FLOAT_MAT3x4:
            case GL3.GL_DOUBLE_MAT3:
            case GL3.GL_DOUBLE_MAT3x2:
            case GL3.GL_DOUBLE_MAT3x4:
                return uniMatStride * 3;
            case GL2GL3.GL_FLOAT_MAT4:
            case GL2GL3.GL_FLOAT_MAT4x2:
            case GL2GL3.GL_FLOAT_MAT4x3:
            case GL3.GL_DOUBLE_MAT4:
            case GL3.GL_DOUBLE_MAT4x2:
            case GL3.GL_DOUBLE_MAT4x3:
                return uniMatStride * 4;
        }
        
        // getSize calls this only when the matrix stride is positive, so a non-matrix type with a
        // positive stride would throw here.
        throw new IllegalArgumentException("Not a matrix uniform type: "+uniformTypeString(uniMatType) + "("+uniMatType+")");
    }
    
    public static boolean isIndexedName(String uniformName)
    {
        // A '.' or ']' at position 0 does not count, since the test needs index greater than 0.
        return uniformName.indexOf('.') > 0 || uniformName.indexOf(']') > 0;
    }
    
    public static String getBaseNameFor(String indexedName)
    {
        // Only the last bracket is stripped, e.g. "a[1].b[2]" gives "a[1].b".
        if(indexedName.endsWith("]")) {
            int pos = indexedName.lastIndexOf('[');
            return indexedName.substring(0, pos);
        }
        return indexedName;
    }
    
    /**
     * Returns a new instance for the shader uniform
     * @param gl The GL instance
     * @param programId The linked shader program
     * @param uniformName The uniform name
     * @return the GLSL shader uniform instance or {@code null}
     */
    public static GLSLShaderUniform create(GL2GL3 gl, int programId, String uniformName)
    {
        if(!gl.glIsProgram(programId)) {
            return null;
        }
        int[] idxPtr = new int[1];
        gl.glGetUniformIndices(programId, 1, new String [] { uniformName }, idxPtr, 0);
        
        // glGetUniformIndices reports a name it cannot find as GL_INVALID_INDEX, which reads as -1
        // in a Java int, so any negative result means no such active uniform and null is returned.
        if(idxPtr[0] < 0 || idxPtr[0] == -1) {
            return null;
        }
        
        return create(gl, programId, idxPtr[0]);
    }
    
    /**
     * Returns a new instance for the shader uniform
     * @param gl The GL instance
     * @param programId The linked shader program
     * @param uniformIndex The shader uniform index
     * @return the GLSL shader uniform instance or {@code null}
     */
    public static GLSLShaderUniform create(GL2GL3 gl, int programId, int uniformIndex)
    {
        if(!gl.glIsProgram(programId)) {
            return null;
        }
        
        final int[] params = new int[1];
        final int[] idxPtr = new int[] { uniformIndex };
        
        // The index is checked against the program's active uniform count. An out-of-range index
        // then returns null instead of being passed to the later GL queries.
        gl.glGetProgramiv(programId, GL2GL3.GL_ACTIVE_UNIFORMS, params, 0);
        if (uniformIndex < 0 || uniformIndex >= params[0]) {
            return null;
        }

        int blockIndex = -1;
        
        // The block index is queried only on a GL3 context. Otherwise it stays -1 and the uniform
        // is treated as part of the default block.
        if(gl.isGL3())
        {
            gl.glGetActiveUniformsiv(programId, 1, idxPtr, 0, GL2GL3.GL_UNIFORM_BLOCK_INDEX, params, 0);
            blockIndex = params[0];
        }
        
        // Names longer than this buffer are cut off by GL. The length written to params[0]
        // excludes the terminator and bounds the String, which is decoded with the platform
        // default charset.
        byte[] name = new byte[512]; //Names possibly truncated .. 
        gl.glGetActiveUniformName(programId, uniformIndex, name.length, params, 0, name, 0);
        String uName = new String(name, 0, params[0]);
        
        gl.glGetActiveUniformsiv(programId, 1, idxPtr, 0, GL2GL3.GL_UNIFORM_TYPE, params, 0);
        final int uType = params[0];
        gl.glGetActiveUniformsiv(programId, 1, idxPtr, 0, GL2GL3.GL_UNIFORM_SIZE, params, 0);
        final int uSize = params[0];
        // The array stride is queried for every uniform. The constructor discards it for the
        // default block.
        gl.glGetActiveUniformsiv(programId, 1, idxPtr, 0, GL2GL3.GL_UNIFORM_ARRAY_STRIDE, params, 0);
        final int uAStride = params[0];
        // The location is looked up by the reported name. GL gives -1 for members of a named
        // block, which have no location.
        final int uniformLocation = gl.glGetUniformLocation(programId, uName);
        
        int uOffset = 0;
        int uMStride = 0;
        boolean rowMajor = false;
        
        // Offset, matrix stride and row major flag only apply to named-block members, so they are
        // queried only there.
        if(blockIndex > -1) {
            gl.glGetActiveUniformsiv(programId, 1, idxPtr, 0, GL2GL3.GL_UNIFORM_OFFSET, params, 0);
            uOffset = params[0];
                        
            gl.glGetActiveUniformsiv(programId, 1, idxPtr, 0, GL2GL3.GL_UNIFORM_MATRIX_STRIDE, params, 0);
            uMStride = params[0];

            gl.glGetActiveUniformsiv(programId, 1, idxPtr, 0, GL2GL3.GL_UNIFORM_IS_ROW_MAJOR, params, 0);
            rowMajor = params[0] != 0;
        }
                
        return new GLSLShaderUniform(programId, blockIndex, uniformIndex, uniformLocation, uName, uType, uOffset, uSize, uAStride, uMStride, rowMajor);
    }
    
}
