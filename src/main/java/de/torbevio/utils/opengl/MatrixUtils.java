package de.torbevio.utils.opengl;

import com.jogamp.common.nio.Buffers;
import com.jogamp.opengl.GLException;

import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.FloatBuffer;

import javax.vecmath.Matrix3f;
import javax.vecmath.Matrix4f;
import javax.vecmath.Vector3f;

/**
 * Conversions between javax.vecmath matrices and the flat column-major arrays and buffers OpenGL
 * consumes, plus builders for projection, view and normal matrices. In vecmath the field mRC is
 * row R, column C, so column-major order writes m00, m10, m20 and m30 first.
 */
public class MatrixUtils {

    /**
     * Build a perspective projection matrix from the parameters with the given zNear and zFar.
     * <p>
     * The parameters are in the following order:
     * <pre>
     * fovy (in degrees)
     * aspect ratio (width/height)
     * zNear
     * zFar
     * </pre>
     * Columns Major Order as per OpenGL spec.
     * <pre>
     * f/a, 0 , 0, 0
     * 0  , f , 0, 0
     * 0  , 0 , (zFar+zNear)/(zNear-zFar)              , -1
     * 0  , 0 , (2*zFar*zNear)/(zNear-zFar)            , 0
     * </pre>
     *
     * @param fov      Field of View (in degrees)
     * @param aspect   Aspect Ratio (width/height)
     * @param zNear    Near Plane
     * @param zFar     Far Plane
     * @return A new float[] to be consumed directly by OpenGL Command.
     * @throws IllegalArgumentException never for this overload, as a new array is allocated
     */
    public static final float[] buildPerspectiveProjectionMatrix(final float fov, final float aspect, final float zNear, final float zFar) throws IllegalArgumentException {
        // Null makes the other overload allocate the 16 floats, so its length check cannot fire
        // here.
        return buildPerspectiveProjectionMatrix(null, fov, aspect, zNear, zFar);
    }
    /**
     * Method builds a perspective projection matrix from the parameters with the given zNear and zFar.
     * <p>
     * The parameters are in the following order:
     * <pre>
     * fovy (in degrees)
     * aspect ratio (width/height)
     * zNear
     * zFar
     * </pre>
     * Columns Major Order as per OpenGL spec.
     * <pre>
     * f/a, 0 , 0, 0
     * 0  , f , 0, 0
     * 0  , 0 , (zFar+zNear)/(zNear-zFar)              , -1
     * 0  , 0 , (2*zFar*zNear)/(zNear-zFar)            , 0
     * </pre>
     *
     * @param store    Pre-Allocated float array to accommodate the matrix at index 0, may be {@code null}.
     * @param fov      Field of View (in degrees)
     * @param aspect   Aspect Ratio (width/height)
     * @param zNear    Near Plane
     * @param zFar     Far Plane
     * @return {@code store} with applied data.
     * @throws IllegalArgumentException if {@code store} holds less than 16 floats
     */
    public static final float[] buildPerspectiveProjectionMatrix(float[] store, final float fov, final float aspect, final float zNear, final float zFar) throws IllegalArgumentException {
        // Only indices 0 to 15 are written, with no offset; a longer store keeps the rest.
        if( null == store ) {
            store = new float[16];
        } else if( store.length < 16 ) {
            throw new IllegalArgumentException("Matrix store must have a minimum capacity of 16 floats");
        }

        final float h = (float) ( 1.0f / Math.tan(Math.toRadians(fov) / 2.0) );   // h = cot(fov/2);

        final float negRange = ( zNear - zFar ); // neg value

        /* column - major order ! */
        store[0]  = h / aspect;
        store[1]  = 0.0f;
        store[2]  = 0.0f;
        store[3]  = 0.0f;

        store[4]  = 0.0f;
        store[5]  = h;
        store[6]  = 0.0f;
        store[7]  = 0.0f;

        store[8]  = 0.0f;
        store[9]  = 0.0f;
        // Example with zNear 1 and zFar 3: negRange = -2, so store[10] = -2 and store[14] = -3. An
        // eye-space z of -1 then gives clip z = -1 with w = 1, and z = -3 gives 3 with w = 3, so
        // the planes land on -1 and +1 after the divide. zNear equal to zFar makes negRange 0 and
        // both entries infinite or NaN.
        store[10] = ( zFar + zNear ) / negRange;
        // Copies -z of the eye point into w for the perspective divide.
        store[11] = -1.0f;

        store[12] = 0.0f;
        store[13] = 0.0f;
        store[14] = ( 2.0f * ( zNear * zFar ) ) / negRange;
        store[15] = 0.0f;
        return store;
    }

    /**
     * Converts an array of floats to a {@link Matrix4f matrix}.
     *
     * @param comps array of 16 components starting at the given offset.
     * @param offset the offset in {@code comps}
     * @param transpose true, if the offset array has transposed GL layout, otherwise false
     *                  (column-major w/ linear components on same matrix row)
     * @return new {@link Matrix4f}
     * @throws IllegalArgumentException if offset is out of bounds or
     *                                  less than 16 components exists in comps starting at the given offset.
     */
    public static final Matrix4f fromGLArray(final float[] comps, final int offset, final boolean transpose) throws IllegalArgumentException {
        // comps.length - offset cannot overflow for offset >= 0, unlike offset + 16 near
        // Integer.MAX_VALUE.
        if( null == comps || offset < 0 || comps.length - offset < 16 ) {
            throw new IllegalArgumentException();
        }
        // Copied to index 0 because Matrix4f(float[]) reads the first 16 entries of its array.
        final float[] tmp = new float[16];
        System.arraycopy(comps, offset, tmp, 0, 16);
        final Matrix4f mat = new Matrix4f(tmp);
        // Matrix4f(float[]) fills row by row, so a column-major GL array arrives transposed and is
        // turned back here. A transposed source is already in row order.
        if( !transpose ) {
            mat.transpose();
        }
        return mat;
    }

    /**
     * Converts {@link Matrix4f matrix} to a GL compatible float array.
     * <p>
     * GL compatible float array are column-major w/ linear components on same matrix row
     * and can be consumed directly, e.g. via {@code glLoadMatrixf(float[], int)}.
     * </p>
     * @param mat {@link Matrix4f} to convert to GL
     * @param store if null, new float array is created and returned. Otherwise use given array and return it, may throw {@link IllegalArgumentException} if array capacity to low.
     * @param offset the offset in {@code store}
     * @param transpose if true, prepare data for {@code transpose} boolean argument of GL function utilizing the data
     * @return store float array of 16 components if passed, otherwise the newly created float array
     * @throws IllegalArgumentException if mat is null, offset < 0 or store is non null but capacity to low (store.length < offset+16)
     */
    public static final float[] toGLArray(final Matrix4f mat, float[] store, final int offset,
                                          final boolean transpose) throws IllegalArgumentException {
        if( null == mat || offset < 0 || ( null != store && store.length < offset + 16 ) ) {
            throw new IllegalArgumentException();
        }
        if( null == store ) {
            store = new float[offset+16];
        }
        final Matrix4f tmp;
        // Writing the transpose in column-major order below yields mat in row-major order, the
        // layout GL reads when its transpose argument is true.
        if( transpose ) {
            tmp = new Matrix4f();
            tmp.transpose(mat);
        } else {
            // mat is only read, so no copy is needed.
            tmp = mat;
        }
        // column-major order
        store[offset+0] = tmp.m00;
        store[offset+1] = tmp.m10;
        store[offset+2] = tmp.m20;
        store[offset+3] = tmp.m30;

        store[offset+4] = tmp.m01;
        store[offset+5] = tmp.m11;
        store[offset+6] = tmp.m21;
        store[offset+7] = tmp.m31;

        store[offset+8] = tmp.m02;
        store[offset+9] = tmp.m12;
        store[offset+10] = tmp.m22;
        store[offset+11] = tmp.m32;

        store[offset+12] = tmp.m03;
        store[offset+13] = tmp.m13;
        store[offset+14] = tmp.m23;
        store[offset+15] = tmp.m33;
        return store;
    }

    /**
     * Converts a FloatBuffer to a {@link Matrix4f matrix}.
     * <p>
     * FloatBuffer {@link FloatBuffer#remaining()} must be at least 16, and {@link FloatBuffer#position()} will not be altered.
     * </p>
     *
     * @param comps FloatBuffer containing 16 components at its current buffer {@link FloatBuffer#position()}
     * @param transpose true, if the array has transposed GL layout, otherwise false
     *                  (column-major with linear components on same matrix row)
     * @return new {@link Matrix4f}
     * @throws IllegalArgumentException if comps is {@code null}
     * @throws BufferUnderflowException if {@link FloatBuffer#remaining()} is less than 16
     */
    public static final Matrix4f fromGLBuffer(final FloatBuffer comps, final boolean transpose)
            throws IllegalArgumentException, BufferUnderflowException {
        if( null == comps ) {
            throw new IllegalArgumentException();
        }
        // Checked before reading, so a short buffer throws with its position untouched.
        if( comps.remaining() < 16 ) {
            throw new BufferUnderflowException();
        }
        // The relative get advances the position by 16; resetting it leaves the caller's buffer as
        // it was.
        final int oldPos = comps.position();
        final float[] tmp = new float[16];
        comps.get(tmp, 0, 16);
        comps.position(oldPos);
        // Same row-wise fill and transpose as in fromGLArray.
        final Matrix4f mat = new Matrix4f(tmp);
        if( !transpose ) {
            mat.transpose();
        }
        return mat;
    }

    /**
     * Converts {@link Matrix4f matrix} to a GL compatible float buffer.
     * <p>
     * GL compatible float-buffer are column-major w/ linear components on same matrix row.
     * </p>
     * @param mat {@link Matrix4f} to convert to GL
     * @param store if null, a new direct float buffer is created and returned. Otherwise use given buffer and return it, may throw {@link BufferOverflowException} if its capacity is to low.
     * @param transpose if true, prepare data for {@code transpose} boolean argument of GL function utilizing the data
     * @return store float buffer of 16 components if passed, otherwise the newly created float buffer
     * @throws IllegalArgumentException if mat is {@code null}
     * @throws BufferOverflowException if {@link FloatBuffer#remaining()} is less than 16
     */
    public static final FloatBuffer toGLBuffer(final Matrix4f mat, FloatBuffer store,
                                               final boolean transpose) throws IllegalArgumentException, BufferOverflowException {
        if( null == mat ) {
            throw new IllegalArgumentException();
        }
        // Checked before allocating or writing, so nothing is written into a short buffer.
        if( null != store && store.remaining() < 16 ) {
            throw new BufferOverflowException();
        }
        if( null == store ) {
            store = Buffers.newDirectFloatBuffer(16);
        }
        // Relative puts advance the position. It is restored below so the 16 values start at the
        // buffer's original position, which is 0 for a new buffer.
        final int oldPos = store.position();
        if( transpose ) {
            // row-major order
            store.put(mat.m00).put(mat.m01).put(mat.m02).put(mat.m03);
            store.put(mat.m10).put(mat.m11).put(mat.m12).put(mat.m13);
            store.put(mat.m20).put(mat.m21).put(mat.m22).put(mat.m23);
            store.put(mat.m30).put(mat.m31).put(mat.m32).put(mat.m33);
        } else {
            // column-major order
            store.put(mat.m00).put(mat.m10).put(mat.m20).put(mat.m30);
            store.put(mat.m01).put(mat.m11).put(mat.m21).put(mat.m31);
            store.put(mat.m02).put(mat.m12).put(mat.m22).put(mat.m32);
            store.put(mat.m03).put(mat.m13).put(mat.m23).put(mat.m33);
        }
        store.position(oldPos);
        return store;
    }

    /**
     * Converts a FloatBuffer to a {@link Matrix3f matrix} w/ respect to the matrix stride.
     * <p>
     * The following {@link FloatBuffer#remaining()} of {@code comps} must be at least {@code 3 * matrixStrideBytes / 4}
     * regardless of matrix stride size, which only advances the data elements in chunks of {@code matrixStride}.
     * </p>
     * <p>
     * {@code comps}  {@link FloatBuffer#position()} will not be altered.
     * </p>
     *
     * @param comps FloatBuffer containing 3 components per-chunk to process at its current buffer {@link FloatBuffer#position()}
     * @param matrixStrideBytes the matrix stride in bytes
     * @param transpose true, if the array has transposed GL layout, otherwise false
     *                  (column-major with linear components on same matrix row)
     * @return new {@link Matrix3f}
     */
    public static final Matrix3f fromGLBuffer(final FloatBuffer comps, final int matrixStrideBytes, final boolean transpose)
            throws IllegalArgumentException, BufferUnderflowException {
        if( null == comps || matrixStrideBytes < 0 ) {
            throw new IllegalArgumentException();
        }
        // Integer division: a 16-byte stride gives s = 4, so 12 floats are read and the columns
        // start at indices 0, 4 and 8. An 18-byte stride also gives 4. Strides under 12 bytes give
        // s < 3, and building the matrix below then throws ArrayIndexOutOfBoundsException.
        final int s = matrixStrideBytes / Float.BYTES; // 4 bytes
        if( comps.remaining() < 3*s ) {
            throw new BufferUnderflowException();
        }
        final int oldPos = comps.position();
        final float[] tmp = new float[3*s];
        comps.get(tmp, 0, tmp.length);
        comps.position(oldPos);
        // The Matrix3f constructor takes its nine values row by row. Each GL column therefore
        // becomes a row, and is transposed back below unless transpose is set.
        final Matrix3f mat = new Matrix3f(tmp[0], tmp[1], tmp[2],
                tmp[s], tmp[s+1], tmp[s+2],
                tmp[2*s], tmp[2*s+1], tmp[2*s+2]);
        if( !transpose ) {
            mat.transpose();
        }
        return mat;
    }

    /**
     * Converts {@link Matrix3f matrix} to a GL compatible float buffer w/ respect to the matrix stride.
     * <p>
     * Size of {@code store} must be {@code 3 * matrixStrideBytes / 4} regardless of matrix stride size,
     * which only advances the data elements in chunks of {@code matrixStride}.
     * Remaining padding elements are filled w/ ZERO.
     * </p>
     * @param mat {@link Matrix3f} to convert to GL
     * @param store if null, a new direct float buffer is created and returned. Otherwise use given buffer and return it, may throw {@link BufferOverflowException} if its capacity is to low.
     * @param matrixStrideBytes the matrix stride in bytes
     * @param transpose if true, prepare data for {@code transpose} boolean argument of GL function utilizing the data
     * @return store float buffer of 3 components per-chunk if passed, otherwise the newly created float buffer
     */
    public static final FloatBuffer toGLBuffer(final Matrix3f mat, FloatBuffer store, final int matrixStrideBytes, final boolean transpose)
            throws IllegalArgumentException, BufferOverflowException {
        if( null == mat ) {
            throw new IllegalArgumentException();
        }
        // A 16-byte stride gives s = 4: each column is three values followed by one 0f, 12 floats
        // in all, while a 12-byte stride writes no padding. For strides of 0 to 11 bytes a newly
        // created buffer holds fewer than 9 floats, and the puts below throw
        // BufferOverflowException.
        final int s = matrixStrideBytes / Float.BYTES; // 4 bytes
        if( null != store && store.remaining() < 3*s ) {
            throw new BufferOverflowException();
        }
        if( null == store ) {
            store = Buffers.newDirectFloatBuffer(3*s);
        }
        final int oldPos = store.position();
        if( transpose ) {
            // row-major order
            store.put(mat.m00).put(mat.m01).put(mat.m02);
            for(int i=3; i<s; ++i) { store.put(0f); } // align to stride offset
            store.put(mat.m10).put(mat.m11).put(mat.m12);
            for(int i=3; i<s; ++i) { store.put(0f); } // align to stride offset
            store.put(mat.m20).put(mat.m21).put(mat.m22);
            for(int i=3; i<s; ++i) { store.put(0f); } // align to stride offset
        } else {
            // column-major order
            store.put(mat.m00).put(mat.m10).put(mat.m20);
            for(int i=3; i<s; ++i) { store.put(0f); } // align to stride offset
            store.put(mat.m01).put(mat.m11).put(mat.m21);
            for(int i=3; i<s; ++i) { store.put(0f); } // align to stride offset
            store.put(mat.m02).put(mat.m12).put(mat.m22);
            for(int i=3; i<s; ++i) { store.put(0f); } // align to stride offset
        }
        // Restored so the written values start at the buffer's original position.
        store.position(oldPos);
        return store;
    }

    /**
     * Return a new orthographic transform matrix,
     * equivalent to {@code glOrtho()}.
     *
     * @return the new matrix.
     */
    public static final Matrix4f glOrtho(final float left, final float right,
                                         final float bottom, final float top,
                                         final float zNear, final float zFar)
    {
        // Equal bounds on an axis make dx, dy or dz zero, and the divisions then give infinite or
        // NaN entries. Example: left 0 and right 800 give m00 = 0.0025 and tx = -1, mapping x = 0
        // to -1 and x = 800 to +1.
        final float dx = right - left;
        final float dy = top - bottom;
        final float dz = zFar - zNear;
        final float tx = -1.0f * (right + left) / dx;
        final float ty = -1.0f * (top + bottom) / dy;
        final float tz = -1.0f * (zFar + zNear) / dz;

        // new Matrix4f() starts with all sixteen entries zero, so m33 and every other non-zero
        // entry must be set explicitly.
        final Matrix4f om = new Matrix4f();
        om.m00 =  2.0f / dx;
        om.m11 =  2.0f / dy;
        // Negative because eye space looks down -z. zNear 1 and zFar 3 give m22 = -1 and tz = -2,
        // so z = -1 maps to -1 and z = -3 maps to +1.
        om.m22 = -2.0f / dz;
        om.m33 = 1.0f;

        om.m03 = tx;
        om.m13 = ty;
        om.m23 = tz;

        return om;
    }

    /**
     * Return a new perspective transform matrix describing a frustum,
     * equivalent to {@code glFrustum()}.
     *
     * @return the new matrix.
     * @throws GLException if {@code zNear} is 0 or negative, {@code zFar} is negative,
     *                     or if {@code top}==bottom or {@code left}==right
     */
    public static final Matrix4f glFrustum(final float left, final float right,
                                           final float bottom, final float top,
                                           final float zNear, final float zFar)
    {
        if ( zNear <= 0.0f || zFar < 0.0f ) {
            throw new GLException("GL_INVALID_VALUE: zNear and zFar must be positive, and zNear>0");
        }
        if( top == bottom || left == right ) {
            throw new GLException("GL_INVALID_VALUE: top,bottom and left,right must not be equal");
        }

        final float zNear2 = 2 * zNear;
        final float dx = right - left;
        final float dy = top - bottom;
        final float dz = zFar - zNear;
        final float A = (right + left) / dx;
        final float B = (top + bottom) / dy;
        final float C = -1.0f * (zFar + zNear) / dz;
        final float D = -2.0f * (zFar * zNear) / dz;

        // Example: bounds -1 to 1, zNear 1 and zFar 3 give m00 = m11 = 1, A = B = 0, C = -2 and D
        // = -3. That is the same depth row as buildPerspectiveProjectionMatrix for those planes.
        final Matrix4f fm = new Matrix4f();

        fm.m00 = zNear2 / dx;
        fm.m11 = zNear2 / dy;
        fm.m22 = C;
        fm.m02 = A;
        fm.m12 = B;
        fm.m23 = D;
        // Puts -z of the eye point into w, which makes the later divide by w perspective.
        fm.m32 = -1.0f;

        return fm;
    }

    /**
     * Similar to {@code glFrustum()}, but specifies the field of view
     * angle in the y direction and the aspect ratio of x/y; equivalent to {@code gluPerspective()}.
     * @return the new matrix.
     * @throws GLException if zNear is 0 or negative or zFar is negative.
     */
    public static final Matrix4f gluPerspective(float fovy, float aspect, float zNear, float zFar) {
        // fovy*pi/360 is half the angle in radians. Example: fovy 90, aspect 2 and zNear 1 give
        // top 1, bottom -1, left -2 and right 2. A fovy or aspect of 0 makes two bounds equal, and
        // glFrustum throws GLException.
        float top = (float)Math.tan(fovy*3.1415927f/360.0f) * zNear;
        float bottom = -1.0f * top;
        float left   = aspect * bottom;
        float right  = aspect * top;
        return MatrixUtils.glFrustum(left, right, bottom, top, zNear, zFar);
    }

    /**
     * Returns a view matrix for the given eye position, center point and world up-vector,
     * equivalent to {@code gluLookAt()}.
     */
    public static final Matrix4f gluLookAt(float eyeX, float eyeY, float eyeZ, float centerX, float centerY, float centerZ, float upX, float upY, float upZ) {

        /* view direction */
        final Vector3f forward    = new Vector3f( centerX -eyeX, centerY -eyeY, centerZ -eyeZ );
        // Eye equal to center gives a zero vector here, and an up vector parallel to the view
        // gives a zero side below. Normalizing either yields NaN entries.
        forward.normalize();

        /* up direction */
        final Vector3f up         = new Vector3f( upX , upY , upZ );
        up.normalize();

        /* side direction */
        final Vector3f side       = new Vector3f();
        side.cross( forward , up);
        side.normalize();

        /* recompute up direction as cross of side and forward */
        up.cross(side, forward);
        up.normalize();

        final Matrix4f lam = new Matrix4f();

        // Rows side, up and -forward rotate world axes into camera space, where the view points
        // down -z.
        lam.setRow(0,   side.x,   side.y,    side.z,   0.0f   );
        lam.setRow(1,     up.x,     up.y,      up.z,   0.0f   );
        lam.setRow(2,   -forward.x, -forward.y,-forward.z,0.0f );
        lam.setRow(3,   0.0f,   0.0f ,      0.0f,      1.0f  );

        final Matrix4f t = new Matrix4f();
        t.setIdentity();
        t.setColumn(3, -eyeX, -eyeY,-eyeZ, 1.0f);

        final Matrix4f result = new Matrix4f();
        // lam * t moves the eye to the origin first, then rotates. Example: eye (0,0,5), center
        // (0,0,0) and up (0,1,0) give side (1,0,0), an identity rotation and a translation of
        // (0,0,-5).
        result.mul( lam , t );
        return result;
    }

    /**
     * <code>gluLookAt</code> version taking {@code eye}, {@code center} and 'world-'{@code up} vectors.
     *
     * @param eyePos position of the eye in world-space
     * @param center position where to look (as absolute end position not as a direction!)
     * @param worldUp world up-vector orientation, i.e. not the camera '{@code up}', but it's preset.
     * @return the new view matrix
     */
    public static final Matrix4f gluLookAt(final Vector3f eyePos, final Vector3f center, final Vector3f worldUp) {
        /* forward (view) direction */
        final Vector3f fwd    = new Vector3f(); /* forward vector */
        fwd.sub(center, eyePos); // eye->look
        fwd.normalize();

        /* up direction */
        final Vector3f up     = new Vector3f();
        // Writes the normalized worldUp into up and leaves worldUp unchanged.
        up.normalize(worldUp);

        /* side direction */
        final Vector3f side   = new Vector3f();
        side.cross(fwd, up); // view x up = side
        side.normalize();

        /* recompute up direction as cross of side and forward */
        up.cross(side, fwd);
        up.normalize();

        final Matrix4f lam = new Matrix4f();

        lam.setRow(0,   side.x,   side.y,     side.z,  0.0f);
        lam.setRow(1,     up.x,     up.y,       up.z,  0.0f);
        lam.setRow(2,  -fwd.x,  -fwd.y,    -fwd.z,  0.0f);
        lam.setRow(3,   0.0f,   0.0f,      0.0f,  1.0f);

        final Matrix4f t = new Matrix4f();
        t.setIdentity();
        t.setColumn(3, -eyePos.x, -eyePos.y, -eyePos.z, 1.0f);

        final Matrix4f result = new Matrix4f();
        // Same order as the float overload: translate by -eyePos, then rotate.
        result.mul(lam, t);
        return result;
    }

    /**
     * Returns the normal matrix computed from given mv {@link Matrix4f} (i.e. Modelview-Matrix)
     * <p>
     * The normal matrix is the transposed inverse of the upper-left 3x3 portion of {@code mv}.
     * </p>
     * @param mv the Modelview-Matrix
     * @param store if null, a new {@link Matrix3f} is created and returned. Otherwise use given matrix and return it.
     * @return store matrix if passed, otherwise the newly created matrix
     */
    public static final Matrix3f normalMatrixFromMV(final Matrix4f mv, Matrix3f store) {
        if( null == store ) {
            store = new Matrix3f();
        }
        final Matrix4f mvi = new Matrix4f();
        // When mv's bottom row is (0,0,0,1), the upper-left 3x3 of the full inverse equals the
        // inverse of mv's upper-left 3x3. A singular mv makes invert throw
        // SingularMatrixException.
        mvi.invert(mv);
        // Assigning mvi's mRC to store's mCR transposes while copying; for example, a uniform
        // scale by 2 yields a uniform 0.5.
        store.m00 = mvi.m00;
        store.m10 = mvi.m01;
        store.m20 = mvi.m02;
        store.m01 = mvi.m10;
        store.m11 = mvi.m11;
        store.m21 = mvi.m12;
        store.m02 = mvi.m20;
        store.m12 = mvi.m21;
        store.m22 = mvi.m22;
        return store;
    }

    /**
     * Returns the normal matrix computed from given mv float array (i.e. Modelview-Matrix)
     * <p>
     * GL compatible float array are column-major w/ linear components on same matrix row
     * and can be consumed directly, e.g. via {@code glLoadMatrixf(float[], int)}.
     * </p>
     * <p>
     * The normal matrix is the transposed inverse of the upper-left 3x3 portion of {@code mv}.
     * </p>
     * @param mv the Modelview-Matrix
     * @param srcOffset the offset in {@code mv}
     * @param srcTranspose true, if the offset source array has transposed GL layout, otherwise false
     *                     (column-major w/ linear components on same matrix row)
     * @param store if null, new float[storeOffset+9] is created and returned. Otherwise use given array and return it.
     * @param storeOffset the offset in {@code store}
     * @param storeTranspose if true, prepare data for {@code transpose} boolean argument of GL function utilizing the data
     * @return store float array of 9 components if passed, otherwise the newly created float array
     * @throws IllegalArgumentException if offset is out of bounds or
     *                                  less than 16 components exists in mv
     */
    public static final float[] normalMatrixFromMV(final float[] mv, final int srcOffset, final boolean srcTranspose, float[] store, final int storeOffset, final boolean storeTranspose)
        throws IllegalArgumentException {
        if( null == store ) {
            store = new float[ storeOffset + 9 ];
        } else if( store.length < storeOffset + 9 ) {
            throw new IllegalArgumentException();
        }
        // fromGLArray checks mv and srcOffset and throws IllegalArgumentException before anything
        // is written to store.
        final Matrix3f nm = normalMatrixFromMV(fromGLArray(mv, srcOffset, srcTranspose), null);
        // Transposing before the column-major writes below yields row-major output.
        if( storeTranspose ) {
            nm.transpose();
        }
        store[storeOffset+0] = nm.m00;
        store[storeOffset+1] = nm.m10;
        store[storeOffset+2] = nm.m20;
        store[storeOffset+3] = nm.m01;
        store[storeOffset+4] = nm.m11;
        store[storeOffset+5] = nm.m21;
        store[storeOffset+6] = nm.m02;
        store[storeOffset+7] = nm.m12;
        store[storeOffset+8] = nm.m22;
        return store;
    }

    /**
     * Returns the normal matrix computed from given mv float buffer (i.e. Modelview-Matrix)
     * <p>
     * GL compatible float-buffer are column-major w/ linear components on same matrix row.
     * </p>
     * <p>
     * The normal matrix is the transposed inverse of the upper-left 3x3 portion of {@code mv}.
     * </p>
     * @param mv the Modelview-Matrix; {@link FloatBuffer#remaining()} need to be at least 16;
     *           its position will not be modified
     * @param srcTranspose true, if the offset source array has transposed GL layout, otherwise false
     *                     (column-major w/ linear components on same matrix row)
     * @param store if null, a new direct float buffer of 9 components is created and returned. Otherwise use given buffer and return it; {@link BufferOverflowException} if its capacity is to low.
     * @param storeTranspose if true, prepare data for {@code transpose} boolean argument of GL function utilizing the data
     * @return store float buffer of 9 components if passed, otherwise the newly created float buffer. Its position will not be modified.
     * @throws IllegalArgumentException if mv is null
     * @throws BufferUnderflowException if {@link FloatBuffer#remaining()} of mv is less than 16
     * @throws BufferOverflowException if {@link FloatBuffer#remaining()} of store is less than 9
     */
    public static final FloatBuffer normalMatrixFromMV(final FloatBuffer mv, final boolean srcTranspose,
            FloatBuffer store, final boolean storeTranspose)
        throws IllegalArgumentException, BufferUnderflowException, BufferOverflowException {
        // store is checked before mv is read, so a short store throws without touching mv.
        if( null == store ) {
            store = Buffers.newDirectFloatBuffer( 9 );
        } else if( store.remaining() < 9 ) {
            throw new BufferOverflowException();
        }
        // fromGLBuffer restores mv's position, so only store's position needs saving.
        final Matrix3f nm = normalMatrixFromMV(fromGLBuffer(mv, srcTranspose), null);
        final int oldPos = store.position();
        if( storeTranspose ) {
            // row-major order
            store.put(nm.m00).put(nm.m01).put(nm.m02);
            store.put(nm.m10).put(nm.m11).put(nm.m12);
            store.put(nm.m20).put(nm.m21).put(nm.m22);
        } else {
            // column-major order
            store.put(nm.m00).put(nm.m10).put(nm.m20);
            store.put(nm.m01).put(nm.m11).put(nm.m21);
            store.put(nm.m02).put(nm.m12).put(nm.m22);
        }
        // Restored so the nine values start at store's original position.
        store.position(oldPos);
        return store;
    }
}
