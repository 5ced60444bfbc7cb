/*
 * Builds a tube mesh around a 3D polyline and draws it with legacy OpenGL. The constructor stores
 * the points, or a generated spiral when none are given, and calls addRings once. addRings places
 * a ring of segments vertices at every point, orienting it by chaining rotations from point to
 * point and sizing it from the path data. drawPs draws the polyline itself, and drawTube joins
 * consecutive rings into quads, with both reading the same plist and ringVertices.
 */
package eltator.frame;

import com.jogamp.opengl.GL2;

import eltator.spline.Inter3D_Car;
import eltator.tools.MyMath;
import eltator.track.PositionT;

import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.geom.Vec4;

import java.util.ArrayList;
import java.util.List;

public class PTF {

    protected ArrayList<Vec4> plist;
    protected Inter3D_Car interP;
    protected ArrayList<Vec4> ringVertices;
    protected List<Position> pathdata;
    /**
     * Vertices per ring; ringVertices is laid out as consecutive blocks of this size, one per
     * point, and drawTube depends on that stride.
     */
    protected int segments = 2;
    protected double radius = 1.0;
    protected MyMath mm = new MyMath();

    protected float minS;
    protected float maxS;
    protected float scaleRad;

    public PTF(ArrayList<Vec4> plist, int segSec, int segCur, double radius, List<Position> list, float minS,
               float maxS, float scaleRad) {
        this.radius = radius;
        this.segments = segSec;
        this.pathdata = list;

        this.minS = minS;
        this.maxS = maxS;
        this.scaleRad = scaleRad;

        // A null list yields a demo spiral of 19 points, each with z = i and distance i from the z
        // axis.
        if (plist == null) {
            this.plist = new ArrayList<>();

            double x = 1.0, y = 1.0, z = 1.0;

            for (int i = 1; i < 20; i++) {

                x = (i) * Math.cos(200 * i);
                y = (i) * Math.sin(200 * i);
                z = i;

                this.plist.add(new Vec4(x, y, z));

            }
        } else {
            this.plist = plist;
        }

        ringVertices = new ArrayList<>();

        addRings(this.plist, this.radius, segments);


    }

    public ArrayList<Vec4> getTubeV() {
        return ringVertices;
    }


    protected void addRings(ArrayList<Vec4> plist, double radius, int segments) {

        double[] mPrevMatrix = null;

        // With fewer than 3 points no rings are made, so ringVertices stays empty and drawTube
        // draws nothing.
        if (plist.size() < 3) {
            return;
        }


        for (int i = 0; i < plist.size(); i++) {

            double[] V1 = null;

            // V1 is built from the previous point and the current one, and V2 from the current
            // point and the next; at the two ends the fixed point (1,1,1) stands in for the
            // missing neighbour.
            if (i == 0)
                V1 = mm.getVector(1, 1, 1, plist.get(i).x, plist.get(i).y, plist.get(i).z);
            else
                V1 = mm.getVector(plist.get(i).x, plist.get(i).y, plist.get(i).z, plist.get(i - 1).x, plist.get(i - 1).y, plist.get(i - 1).z);

            double[] V2 = null;

            if (i == plist.size() - 1)
                V2 = mm.getVector(1, 1, 1, plist.get(i).x, plist.get(i).y, plist.get(i).z);
            else
                V2 = mm.getVector(plist.get(i + 1).x, plist.get(i + 1).y, plist.get(i + 1).z, plist.get(i).x, plist.get(i).y, plist.get(i).z);

            double[] V3 = mm.getCrossProduct(V1, V2);
            // atan2 of the cross product's length and the dot product gives the angle between V1
            // and V2 in 0..pi; for perpendicular steps the dot is 0, which gives pi/2.
            double angle = Math.atan2(mm.getVectorMagnitude(V3), mm.getDotProduct(V1, V2));

            mm.normalizeVector(V3);
            double[] matrix = mm.createRotationMatrix(angle, V3[0], V3[1], V3[2]);

            // Multiplying by the previous ring's matrix accumulates the turns along the path. A
            // NaN in the previous matrix is swapped for a zero-angle rotation so it does not
            // spread to every later ring.
            if (mPrevMatrix != null) {
                if ((Double.isNaN(mPrevMatrix[0])))
                    mPrevMatrix = mm.createRotationMatrix(0, 1, 1, 1);
                matrix = mm.multiplyMatrix(matrix, mPrevMatrix);
            }

            // Elements 12-14 hold the translation of a column-major 4x4 matrix, matching the
            // multiply below, and place the ring at the current point.
            matrix[12] = plist.get(i).x;
            matrix[13] = plist.get(i).y;
            matrix[14] = plist.get(i).z;

            // Without path data (the demo spiral of the Renderer) every ring gets the plain radius.
            double velocity = pathdata == null ? 1 : ((PositionT) pathdata.get(i)).getGlyphShapeValue();

            // Values below 1 and NaN both become 1; NaN needs its own check because NaN < 1 is
            // false.
            if (velocity < 1)
                velocity = 1;

            if (Double.isNaN(velocity))
                velocity = 1;

            // For example, radius 2, minS 0, maxS 10, value 4 and scaleRad 1 give 0.2 * |10 - 4| *
            // 1 = 1.2. pathdata is indexed by point, so it needs at least as many entries as
            // plist.
            double curRadius = (radius - minS) / (maxS - minS);
            curRadius *= Math.abs(maxS - velocity) * scaleRad;
            if (pathdata == null)
                curRadius = radius;

            for (int ii = 0; ii < segments; ii++) {

                // Because 360 / segments is integer division, the step is whole degrees; with 2
                // segments the ring is two points 180 degrees apart on a local x-z circle.
                double deg = ii * (360 / segments);
                double fX = (curRadius) * Math.cos(Math.toRadians(deg));
                double fZ = (curRadius) * Math.sin(Math.toRadians(deg));
                double fY = 0.0;
                double x = (matrix[0] * fX) + (matrix[4] * fY) + (matrix[8] * fZ) + matrix[12];
                double y = (matrix[1] * fX) + (matrix[5] * fY) + (matrix[9] * fZ) + matrix[13];
                double z = (matrix[2] * fX) + (matrix[6] * fY) + (matrix[10] * fZ) + matrix[14];

                Vec4 tmp = new Vec4(x, y, z);

                ringVertices.add(tmp);

            }

            mPrevMatrix = matrix;


        }


    }


    public void drawPs(float lineWidth, GL2 gl) {

        if (plist.isEmpty())
            return;

        gl.glLineWidth(lineWidth);
        gl.glBegin(GL2.GL_LINES);

        Vec4 tmp = new Vec4(0, 0, 0, 0);

        // Each neighbouring pair is emitted as a separate GL_LINES segment, so n points give n-1
        // segments.
        for (int i = 0; i < plist.size() - 1; i++) {
            tmp = plist.get(i);
            gl.glVertex3d(tmp.x, tmp.y, tmp.z);
            tmp = plist.get(i + 1);
            gl.glVertex3d(tmp.x, tmp.y, tmp.z);


        }

        gl.glEnd();

    }

    public void drawTube(float lineWidth, GL2 gl, boolean dnorm) {

        if (plist.isEmpty()) {
            return;
        }


        gl.glLineWidth(lineWidth);
        // This overrides any colour the caller set before drawing the tube.
        gl.glColor4d(0, 0, 1, .5);

        Vec4 tmp = new Vec4(0, 0, 0, 0);
        Vec4 tmp1 = new Vec4(0, 0, 0, 0);
        Vec4 tmp2 = new Vec4(0, 0, 0, 0);
        Vec4 tmp3 = new Vec4(0, 0, 0, 0);
        Vec4 tmp4 = new Vec4(0, 0, 0, 0);


        // i steps over ring starts and stops one ring early, so the last ring serves only as the
        // far side of the previous band.
        for (int i = 0; i < ringVertices.size() - segments; i += segments) {

            for (int j = 0; j < segments - 1; j++) {

                gl.glBegin(GL2.GL_QUADS);

                tmp = ringVertices.get(j + i);
                tmp1 = ringVertices.get(j + i + 1);

                // Index j+segments is the same angle on the next ring, so the quad spans j and j+1
                // on this ring and the matching pair on the next.
                tmp2 = ringVertices.get(j + i + segments);
                tmp3 = ringVertices.get(j + i + segments + 1);


                tmp4 = mm.getFaceNormal(tmp2, tmp, tmp1);

                gl.glVertex3d(tmp.x, tmp.y, tmp.z);
                gl.glVertex3d(tmp2.x, tmp2.y, tmp2.z);
                gl.glVertex3d(tmp3.x, tmp3.y, tmp3.z);
                gl.glVertex3d(tmp1.x, tmp1.y, tmp1.z);
                gl.glEnd();

                // When dnorm is set, a line from tmp2 to tmp2 plus a quarter of the face normal
                // shows the normal's direction.
                tmp4 = tmp2.add3(tmp4.divide3(4));

                if (dnorm) {
                    gl.glBegin(GL2.GL_LINES);
                    gl.glVertex3d(tmp4.x, tmp4.y, tmp4.z);
                    gl.glVertex3d(tmp2.x, tmp2.y, tmp2.z);
                    gl.glEnd();
                }

                // This quad closes the ring by joining the last vertex to vertex 0; for example, 4
                // segments give quads 0-1, 1-2, 2-3 and then 3-0, while 2 segments skip it and
                // leave one quad per band.
                if (j == segments - 2 && segments > 2) {
                    gl.glBegin(gl.GL_QUADS);
                    tmp = ringVertices.get(j + i + 1);
                    tmp2 = ringVertices.get(j + i + segments + 1);
                    tmp1 = ringVertices.get(i);
                    tmp3 = ringVertices.get(i + segments);

                    tmp4 = mm.getFaceNormal(tmp2, tmp1, tmp);

                    gl.glVertex3d(tmp.x, tmp.y, tmp.z);
                    gl.glVertex3d(tmp2.x, tmp2.y, tmp2.z);
                    gl.glVertex3d(tmp3.x, tmp3.y, tmp3.z);
                    gl.glVertex3d(tmp1.x, tmp1.y, tmp1.z);
                    gl.glEnd();
                }


            }


        }


    }


}
