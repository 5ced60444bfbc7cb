/*
 * Holds the camera, the light and a PTF tube, and draws them as a JOGL GLEventListener. Input
 * handlers only set flags, mouse points and camera values through the public methods. display
 * calls update first on every frame, so held keys move the camera or light by a fixed step per
 * frame. init creates the quadric that display needs for the light marker, and reshape keeps the
 * perspective projection matched to the window size.
 */
package eltator.frame;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GL2ES1;
import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLEventListener;
import com.jogamp.opengl.fixedfunc.GLLightingFunc;
import com.jogamp.opengl.glu.GLU;
import com.jogamp.opengl.glu.GLUquadric;

import gov.nasa.worldwind.geom.Vec4;

import java.awt.Point;
import java.util.ArrayList;

class Renderer implements GLEventListener {
    private GLU glu = new GLU();
    private GLUquadric quadric;

    ArrayList<Vec4> plist = new ArrayList<Vec4>();

    /**
     * A demo tube: null points give PTF's generated spiral with 2 vertices per ring and radius
     * 0.4, and with no path data the min, max and scale arguments are not used.
     */
    private PTF ft = new PTF(null, 2, 2, 0.4, null, 0, 0, 0);

    /**
     * The eye looks along dir toward +z with y up; update clamps z to at most -0.002 on every
     * frame.
     */
    private Vec4 camP = new Vec4(0, 0, 1000);
    private Vec4 dir = new Vec4(0, 0, 2);

    /**
     * Held-key flags written by the input handlers and read by update once per frame.
     */
    private boolean increaseCameraZ, decreaseCameraZ;
    private boolean increaseLightZ, decreaseLightZ;
    /**
     * Scene rotation in degrees about the x, y and z axes, applied in that order by display.
     */
    private Vec4 camR = new Vec4(0, 0, 0);
    private boolean increaseCameraRotation, decreaseCameraRotation;

    /**
     * Set by the start-drag methods; each drag measures its delta from this point and then
     * overwrites it.
     */
    private java.awt.Point mousePosition = null;
    private boolean moveCamera = false;
    private boolean freeRotation = true;

    private float[] light_specular = {.1f, .1f, .1f, 1f};
    private float[] mat_colour = {.6f, .6f, .6f, 1f};
    private float[] mat_specular = {.6f, .6f, .6f, 1};

    private float[] ambient = {.3f, .3f, .3f, 1};

    private float[] global_ambient = {.4f, .4f, .4f, 1};
    private float[] diffuse = {.6f, .6f, .6f, 1};

    /**
     * The w of 1 makes LIGHT1 a point light; update moves its z while A or S is held.
     */
    private float[] light_position = {.5f, .5f, 1.5f, 1};
    @Override
    public void display(GLAutoDrawable gLDrawable) {

        update();

        final GL2 gl = gLDrawable.getGL().getGL2();

        gl.glMatrixMode(GL2.GL_MODELVIEW);
        gl.glLoadIdentity();


        gl.glPushMatrix();
        // The camera is placed before the rotations, so the scene turns about the world origin
        // while the eye stays put.
        glu.gluLookAt(camP.x, camP.y, camP.z, camP.x + dir.x, camP.y + dir.y, camP.z + dir.z, 0.0, 1.0, 0.0);
        gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);
        gl.glRotated(camR.x, 1, 0, 0);
        gl.glRotated(camR.y, 0, 1, 0);
        gl.glRotated(camR.z, 0, 0, 1);

        // The light is set after the view transform, so it lies in the rotated scene's coordinates
        // and is re-sent on every frame.
        gl.glLightfv(GL2.GL_LIGHT1, GL2.GL_POSITION, light_position, 0);

        // Render the scene
        gl.glPushMatrix();

        float lineWidth = .1f;

        gl.glColor4f(1f, 1f, 1f, 1f);
        ft.drawPs(lineWidth, gl);
        ft.drawTube(lineWidth, gl, false);

        gl.glPopMatrix();

        gl.glPushMatrix();
        gl.glTranslatef(light_position[0], light_position[1], light_position[2]);
        gl.glColor4f(1f, 1f, 0f, 1f);
        glu.gluSphere(quadric, .03f, 12, 12);

        gl.glPopMatrix();

        gl.glPopMatrix();

        // End
        gl.glFlush();
    }

    /**
     * Re-runs init, which also creates a new quadric.
     */
    public void displayChanged(GLAutoDrawable gLDrawable, boolean modeChanged, boolean deviceChanged) {
        init(gLDrawable);
    }

    @Override
    public void init(GLAutoDrawable gLDrawable) {
        GL2 gl = gLDrawable.getGL().getGL2();

        gl.glShadeModel(GLLightingFunc.GL_SMOOTH);
        gl.glClearColor(0f, 0f, 0f, 0.5f);
        gl.glClearDepth(1.0f);
        gl.glEnable(GL.GL_DEPTH_TEST);
        gl.glDepthFunc(GL.GL_LEQUAL);
        gl.glHint(GL2ES1.GL_PERSPECTIVE_CORRECTION_HINT, GL.GL_NICEST);
        gl.glMatrixMode(GL2.GL_MODELVIEW);
        gl.glLoadIdentity();

        gl.glShadeModel(GLLightingFunc.GL_SMOOTH);                // Enables Smooth Color Shading
        gl.glEnable(GL2.GL_POLYGON_SMOOTH);
        gl.glEnable(GL.GL_DEPTH_TEST);                    // Enables Depth Testing
        gl.glEnable(GL.GL_LINE_SMOOTH);

        gl.glMaterialfv(GL.GL_FRONT_AND_BACK, GLLightingFunc.GL_SPECULAR, mat_specular, 0);
        gl.glMaterialfv(GL.GL_FRONT_AND_BACK, GLLightingFunc.GL_AMBIENT_AND_DIFFUSE, mat_colour, 0);

        gl.glEnable(GLLightingFunc.GL_LIGHTING);
        gl.glLightfv(GLLightingFunc.GL_LIGHT1, GLLightingFunc.GL_POSITION, light_position, 0);
        gl.glLightfv(GLLightingFunc.GL_LIGHT1, GLLightingFunc.GL_SPECULAR, light_specular, 0);
        gl.glLightfv(GLLightingFunc.GL_LIGHT1, GLLightingFunc.GL_AMBIENT, ambient, 0);
        gl.glLightfv(GLLightingFunc.GL_LIGHT1, GLLightingFunc.GL_DIFFUSE, diffuse, 0);
        gl.glEnable(GLLightingFunc.GL_LIGHT1);

        gl.glLightModelfv(GL2.GL_LIGHT_MODEL_AMBIENT, global_ambient, 0);
        gl.glEnable(GLLightingFunc.GL_COLOR_MATERIAL);
        gl.glColorMaterial(GL.GL_FRONT_AND_BACK, GLLightingFunc.GL_AMBIENT_AND_DIFFUSE);

        gl.glEnable(GL2.GL_BLEND);
        gl.glBlendFunc(GL2.GL_SRC_ALPHA, GL2.GL_ONE_MINUS_SRC_ALPHA);

        quadric = glu.gluNewQuadric();
        glu.gluQuadricNormals(quadric, GLU.GLU_SMOOTH);
        glu.gluQuadricTexture(quadric, true);
    }

    @Override
    public void reshape(GLAutoDrawable gLDrawable, int x, int y, int width, int height) {
        final GL2 gl = gLDrawable.getGL().getGL2();

        // A zero height would make the aspect ratio divide by zero, so it is raised to 1.
        if (height <= 0) {
            height = 1;
        }

        gl.glViewport(0, 0, width, height);
        gl.glMatrixMode(GL2.GL_PROJECTION);
        gl.glLoadIdentity();

        glu.gluPerspective(45.0f, (float) width / (float) height, .001, 1000.0f);
        gl.glMatrixMode(GL2.GL_MODELVIEW);
        gl.glLoadIdentity();
    }

    @Override
    public void dispose(GLAutoDrawable gLDrawable) {

    }

    /**
     * Clears all rotation and puts the eye at z = -2, the edge between the fine and medium zoom
     * steps.
     */
    public void reset() {
        camR = new Vec4(0, 0, 0);
        camP = new Vec4(0, 0, -2.0);
    }

    public void startDragLeft(java.awt.Point point) {
        System.out.println(point.x + ", " + point.y);
        mousePosition = point;
    }

    public void startDragRight(java.awt.Point point) {
        System.out.println(point.x + ", " + point.y);
        mousePosition = point;
    }

    /**
     * With Shift held, the drag pans, and 100 pixels move the eye 1 unit. Otherwise pixels are
     * added as degrees, horizontal to the x rotation and vertical to y; for example, 30 px to the
     * right adds 30 degrees.
     */
    public void dragLeft(Point point) {
        if (moveCamera)
            camP = new Vec4(camP.x + (point.x - mousePosition.x) / 100.0, camP.y + (point.y - mousePosition.y) / 100.0, camP.z);
        else
            camR = new Vec4(camR.x + point.x - mousePosition.x, camR.y + point.y - mousePosition.y, camR.z);

        mousePosition = point;
    }

    public void dragRight(Point point) {
        double divideBy = 2.0;

        // The divisor grows as the eye nears the scene, so the same drag moves it less. For
        // example, at z = -4 a 40 px downward drag gives -4 + 40/8 = 1, which is then clamped to
        // -0.002.
        if (camP.z <= -0.002 && camP.z >= -2.0) {
            divideBy = 50;
        } else if (camP.z < -2.0 && camP.z >= -5.0) {
            divideBy = 8.00;
        } else
            divideBy = 4.00;

        camP = new Vec4(camP.x, camP.y, camP.z + (point.y - mousePosition.y) / divideBy);

        // this stops the user from zooming too far in
        if (camP.z > -0.002)
            camP = new Vec4(camP.x, camP.y, -0.002);

        mousePosition = point;
    }

    public void zoomOut(boolean pressed) {
        increaseCameraZ = pressed;
    }

    public void zoomIn(boolean pressed) {
        decreaseCameraZ = pressed;
    }

    public void inL(boolean pressed) {
        increaseLightZ = pressed;
    }

    public void deL(boolean pressed) {
        decreaseLightZ = pressed;
    }

    /**
     * Flips freeRotation on every call and ignores pressed.
     */
    public void toggleRotation(boolean pressed) {
        if (freeRotation) {
            freeRotation = false;
        } else {
            freeRotation = true;
        }
    }

    public void increaseCameraRotation(boolean pressed) {
        increaseCameraRotation = pressed;
    }

    public void decreaseCameraRotation(boolean pressed) {
        decreaseCameraRotation = pressed;
    }

    public void move(boolean pressed) {
        moveCamera = pressed;
    }

    public void update() {

        // With Shift held, left and right pan x by 0.02 per frame and down and up pan y, in place
        // of rotating and zooming.
        if (moveCamera) {
            if (increaseCameraRotation) {
                camP = new Vec4(camP.x + 0.02, camP.y, camP.z);
            }
            if (decreaseCameraRotation) {
                camP = new Vec4(camP.x - 0.02, camP.y, camP.z);
            }
            if (increaseCameraZ) {
                camP = new Vec4(camP.x, camP.y + 0.02, camP.z);
            }
            if (decreaseCameraZ) {
                camP = new Vec4(camP.x, camP.y - 0.02, camP.z);
            }


        } else {

            // Zoom steps scale with distance: 0.01 per frame from z -2 upward, 0.1 between -5 and
            // -2, and 1 beyond -5.
            if (decreaseCameraZ) {
                if (camP.z >= -2.0)
                    camP = new Vec4(camP.x, camP.y, camP.z - 0.01);
                else if (camP.z < -2.0 && camP.z >= -5.0)
                    camP = new Vec4(camP.x, camP.y, camP.z - 0.1);
                else
                    camP = new Vec4(camP.x, camP.y, camP.z - 1.00);
            }

            if (increaseCameraZ) {
                // A z above -0.002 falls to the last branch and gains 1, but the clamp below pulls
                // it back to -0.002.
                if (camP.z <= -0.002 && camP.z >= -2.0)
                    camP = new Vec4(camP.x, camP.y, camP.z + 0.01);
                else if (camP.z < -2.0 && camP.z >= -5.0)
                    camP = new Vec4(camP.x, camP.y, camP.z + 0.1);
                else
                    camP = new Vec4(camP.x, camP.y, camP.z + 1.00);
            }
            // Left and right arrows turn the scene 2 degrees about y per frame.
            if (increaseCameraRotation) {
                camR = new Vec4(camR.x, camR.y + 2, camR.z);
            }
            if (decreaseCameraRotation) {
                camR = new Vec4(camR.x, camR.y - 2, camR.z);
            }
        }

        // this stops the user from zooming too far in
        if (camP.z > -0.002)
            camP = new Vec4(camP.x, camP.y, -0.002);



        // Light control
        if (decreaseLightZ) {
            // The light moves 0.5 units per frame while the key is held, with no limit.
            light_position[2] -= 0.5f;

        }
        if (increaseLightZ) {
            light_position[2] += 0.5f;

        }
    }


}
