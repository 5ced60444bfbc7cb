package de.torbevio.utils.opengl;

import javax.vecmath.Tuple2f;
import javax.vecmath.Vector2f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

/**
 * Static closest-point, distance and capsule-ray routines on javax.vecmath vectors. Every method
 * works on freshly allocated temporaries and writes results only into the store vectors it is
 * given, so an input vector changes only when it is also passed as a store.
 */
public class GeometryUtils {

    /**
     * Absolute threshold on D = |u|^2*|v|^2 - (u.v)^2, not scaled by the vector lengths. For unit
     * directions it means a sine of the angle below 1e-4. Perpendicular directions of length 0.005
     * give D = 6.25e-10 and also take the parallel branch.
     */
    public static final float EPSILON = 1e-8f;

    /**
     * Returns the minimal distance between two 3D lines, each given by two distinct points.
     *
     * @param line1start the start of the first line
     * @param line1end   the end of the first line
     * @param line2start the start of the second line
     * @param line2end   the end of the second line
     * @return the minimal distance between the lines (spanned by line1start,
     * line1end, line2start, line2end)
     */
    public static float lineLineDistance3d(final Vector3f line1start, final Vector3f line1end, final Vector3f line2start, final Vector3f line2end) {
        // Distance between the closest points of the infinite lines. For almost parallel lines sc
        // is 0, so this is the distance from line1start to the second line.
        final Vector3f p1 = new Vector3f();
        final Vector3f p2 = new Vector3f();
        lineLineClosestPoints3d(line1start, line1end, line2start, line2end, p1, p2);
        p2.sub(p1);
        return p2.length();
    }

    /**
     * Computes the points on two 3D lines closest to each other. Input
     * vectors should be in the form of lines, i.e. start/end points (not origin/direction).
     *
     * @param line1start   the start of the first line
     * @param line1end     the end of the first line
     * @param line2start   the start of the second line
     * @param line2end     the end of the second line
     * @param line1CPstore storeplace for the closest point on the first line
     * @param line2CPstore storeplace for the closest point on the second line
     */
    public static void lineLineClosestPoints3d(final Vector3f line1start, final Vector3f line1end, final Vector3f line2start, final Vector3f line2end, final Vector3f line1CPstore, final Vector3f line2CPstore) {
        // Parameters outside [0,1] are kept, so the points may lie beyond start and end. Neither
        // store may be line1start or line2start, because line1CPstore is overwritten before both
        // start points are read.
        final Vector3f u = new Vector3f();
        u.sub(line1end, line1start);
        final Vector3f v = new Vector3f();
        v.sub(line2end, line2start);
        final Vector3f w = new Vector3f();
        w.sub(line1start, line2start);

        final Tuple2f pc = _lineLineClosestPoints3d(u, v, w);

        // P(sc) = start + (end-start)*sc on each line
        line1CPstore.scale(pc.x, u);
        line1CPstore.add(line1start);
        line2CPstore.scale(pc.y, v);
        line2CPstore.add(line2start);
    }

    /**
     * Computes the closest points between two 3D lines. Returns normalized line parameters. Input
     * vectors should be in the form of lines, i.e. start/end points (not origin/direction).
     * Returned Tuple2f contains the parameters (sc, tc), giving the position
     * P(sc) = origin + direction*sc on the first line and P(tc) on the second line,
     * where P(sc) and P(tc) are the closest points.
     *
     * @param line1start the start of the first line
     * @param line1end   the end of the fist line
     * @param line2start the start of the second line
     * @param line2end   the end of the second line
     * @return The tuple (sc, tc) containing the parameters of the closest points on line P(sc) = start + (end-start)*sc.
     */
    public static Tuple2f lineLineClosestPointParams3d(final Vector3f line1start, final Vector3f line1end, final Vector3f line2start, final Vector3f line2end) {
        // Returns the same parameters that lineLineClosestPoints3d turns into points, unclamped.
        final Vector3f u = new Vector3f();
        u.sub(line1end, line1start);
        final Vector3f v = new Vector3f();
        v.sub(line2end, line2start);
        final Vector3f w = new Vector3f();
        w.sub(line1start, line2start);
        return _lineLineClosestPoints3d(u, v, w);
    }

    private static final Tuple2f _lineLineClosestPoints3d(final Vector3f u, final Vector3f v, final Vector3f w) {
        final float a = u.lengthSquared();
        final float b = u.dot(v);
        final float c = v.lengthSquared();
        final float d = u.dot(w);
        final float e = v.dot(w);
        // Never negative in exact arithmetic and exactly 0 for parallel directions. A slightly
        // negative rounded value still takes the parallel branch.
        final float D = a * c - b * b;
        float sc;
        float tc;

        // compute the line parameters of the two closest points
        if (D < EPSILON) { // the lines are almost parallel
            sc = 0.0f;
            tc = (b > c ? d / b : e / c);    // use the largest denominator
        } else {
            // Cramer's rule on d + sc*a - tc*b = 0 and e + sc*b - tc*c = 0, the conditions that
            // make w + sc*u - tc*v perpendicular to both directions.
            sc = (b * e - c * d) / D;
            tc = (a * e - b * d) / D;
        }

        return new Vector2f(sc, tc);
    }

    /**
     * Returns the minimal distance between a 3D line segment and a ray.
     *
     * @param segmentStart  the start of the line segment
     * @param segmentEnd    the end of the line segment
     * @param rayOrigin     the origin of the ray
     * @param rayDirection  the direction of the ray
     * @return the minimal distance between the segments and the ray
     */
    public static float segmentRayDistance3d(final Vector3f segmentStart, final Vector3f segmentEnd, final Vector3f rayOrigin, final Vector3f rayDirection) {
        // Distance between the two points from segmentRayClosestPoints3d; the example there gives
        // sqrt(5).
        final Vector3f p1 = new Vector3f();
        final Vector3f p2 = new Vector3f();
        segmentRayClosestPoints3d(segmentStart, segmentEnd, rayOrigin, rayDirection, p1, p2);
        p2.sub(p1);
        return p2.length();
    }

    /**
     * Computes the point on a 3D line segment and the point on a ray closest to each other.
     * That means two points are returned:
     * <p>
     * First the point on the line segment closest to the ray,
     * then the point on the ray which is closest to the segment.
     *
     * @param segmentStart  the start of the line segment
     * @param segmentEnd    the end of the line segment
     * @param rayOrigin     the origin of the ray
     * @param rayDirection  the direction of the ray
     * @param segmentCPstore storeplace for the closest point on the line segment
     * @param rayCPstore     storeplace for the closest point on the ray
     */
    public static void segmentRayClosestPoints3d(final Vector3f segmentStart, final Vector3f segmentEnd, final Vector3f rayOrigin, final Vector3f rayDirection, final Vector3f segmentCPstore, final Vector3f rayCPstore) {
        // rayDirection need not be unit length; tc counts multiples of it. segmentCPstore must not
        // be rayOrigin, because rayOrigin is read after segmentCPstore is written.
        final Vector3f u = new Vector3f(); // segment
        u.sub(segmentEnd, segmentStart);
        // Copied so that scaling v below leaves the caller's rayDirection unchanged.
        final Vector3f v = new Vector3f(rayDirection); // ray
        final Vector3f w = new Vector3f();
        w.sub(segmentStart, rayOrigin);

        final Tuple2f pc = _lineLineClosestPoints3d(u, v, w);

        // The closest points are computed for the infinite lines; the segment
        // parameter is clamped afterwards.

        // compute the closest points on the segment and the ray
        pc.x = clamp(pc.x, 0.0f, 1.0f);    // clamp sc to [0,1]
        // tc for the clamped sc, kept on the ray; behind the origin, sc is taken for the origin.
        pc.y = (u.dot(v) * pc.x + v.dot(w)) / v.lengthSquared();
        if (pc.y < 0.0f) {
            pc.y = 0.0f;
            final float a = u.lengthSquared();
            if (a > 0.0f) {
                pc.x = clamp(-u.dot(w) / a, 0.0f, 1.0f);
            }
        }
        // Example: segment (0,0,0)-(1,0,0) and a ray from (3,-1,1) along (0,1,0). Here sc = 3
        // clamps to 1 and tc = 1, giving (1,0,0) and (3,0,1) at distance sqrt(5).
        u.scale(pc.x);
        segmentCPstore.add(segmentStart, u);
        v.scale(pc.y);
        rayCPstore.add(rayOrigin, v);
    }

    /**
     * Computes the closest points between a 3D line segment and a ray. Returns normalized line parameters.
     * Returned Tuple2f contains the parameters sc and tc.
     * The parameter sc is clamped to [0,1], so that P(sc) lies on the segment.
     * The parameter tc is not clamped and gives the position P(tc) on the ray.
     *
     * @param segmentStart the start of the segment
     * @param segmentEnd   the end of the segment
     * @param rayOrigin    the origin of the ray
     * @param rayDirection the direction of the ray
     * @return The tuple (sc, tc) containing the parameters of the closest points on the segment P(sc) = start + (end-start)*sc and the ray position P(tc).
     */
    public static Tuple2f segmentRayClosestPointParams3d(final Vector3f segmentStart, final Vector3f segmentEnd, final Vector3f rayOrigin, final Vector3f rayDirection) {
        // The Vector2f from the helper is returned with only x clamped; the example in
        // segmentRayClosestPoints3d yields (1, 1).
        final Vector3f u = new Vector3f(); // segment
        u.sub(segmentEnd, segmentStart);
        final Vector3f v = new Vector3f(rayDirection); // ray
        final Vector3f w = new Vector3f();
        w.sub(segmentStart, rayOrigin);

        final Tuple2f pc = _lineLineClosestPoints3d(u, v, w);
        pc.x = clamp(pc.x, 0.0f, 1.0f);    // clamp sc to [0,1]
        pc.y = (u.dot(v) * pc.x + v.dot(w)) / v.lengthSquared();    // tc for the clamped sc
        return pc;
    }


    /**
     * Computes the intersection points of a 3D capsule (line segment with "thickness") and
     * a ray. The capsule is defined by an axis (line segment) and a radius.
     * If there is no intersection, both store vectors are set to NaN.
     *
     * @param capsuleAxisStart the start of the capsule axis
     * @param capsuleAxisEnd   the end of the capsule axis
     * @param capsuleRadius    the radius of the capsule greater than zero
     * @param rayOrigin        the origin of the ray
     * @param rayDirection     the direction of the ray
     * @param intersection1store    storeplace of the first intersection point
     * @param intersection2store    storeplace of the second intersection point
     */
    public static void capsuleRayIntersectionPoints3d(final Vector3f capsuleAxisStart, final Vector3f capsuleAxisEnd, final float capsuleRadius, final Vector3f rayOrigin, final Vector3f rayDirection, final Vector3f intersection1store, final Vector3f intersection2store) {
        // rayDirection need not be normalized. Both stores are always written, with NaN on a miss.
        // They must be distinct from capsuleAxisStart, capsuleAxisEnd and rayOrigin, which are
        // read again after the stores are written.
        final Vector3f u = new Vector3f();  // capsule axis
        u.sub(capsuleAxisEnd, capsuleAxisStart);
        final Vector3f v = new Vector3f(rayDirection); // ray
        final Vector3f w = new Vector3f();
        w.sub(rayOrigin, capsuleAxisStart);

        final float radiusSq = capsuleRadius * capsuleRadius; // squared radius

        final float a = u.lengthSquared(); // always >= 0
        final float b = u.dot(v);
        final float c = v.lengthSquared(); // always >= 0
        final float d = u.dot(w);
        final float e = v.dot(w);
        final float f = w.dot(w); // always >= 0

        final float D = a * c - b * b;        // always >= 0
        float m1h;
        float m2;

        float sc, tc;

        // compute the line parameters of the two closest points tc of the ray, sc of the capsule axis
        // (w points from the axis start to the ray origin, hence the negated terms)
        if (D < EPSILON) { // the lines are almost parallel
            sc = 0.0f;  // sc=0, ...
            tc = (b > c ? -d / b : -e / c);    // ... so use the largest denominator
        } else {
            sc = (c * d - b * e) / D;
            // Clamping keeps the tested axis point on the segment, so the check below compares
            // against the capsule's axis rather than its infinite extension.
            sc = clamp(sc, 0.0f, 1.0f);
            tc = (sc * b - e) / c;
        }

        // compute the points on the lines at sc and tc
        intersection1store.scale(sc, u);
        intersection1store.add(capsuleAxisStart);
        intersection2store.scale(tc, v);
        intersection2store.add(rayOrigin);

        // check the distance from the ray to the capsule
        w.sub(intersection2store, intersection1store);
        // w now holds the offset between the two points; d, e and f keep the values taken from
        // rayOrigin - capsuleAxisStart.
        final float distSq = w.lengthSquared();
        if (distSq <= radiusSq) { // the ray intersects the capsule
            float s1, s2;
            if (D < EPSILON) { // the lines are almost parallel
                // distSq <= radiusSq here, so the argument is never negative. Example: axis
                // (0,0,0)-(0,0,2), radius 1 and a ray from (0,0,-5) along (0,0,1) give tc = 5,
                // distSq = 0 and h = 1. The stores then become (0,0,-1) and (0,0,3), the two tips.
                final float h = (float) Math.sqrt(radiusSq - distSq);
                u.normalize();
                u.scale(h);
                intersection1store.sub(capsuleAxisStart, u);
                intersection2store.add(capsuleAxisEnd, u);
            } else {
                // Solve |w + t*v - s(t)*u|^2 = r^2 for the ray parameter t, where w = rayOrigin - axisStart
                // and s(t) = (d + t*b) / a is the axis parameter closest to the ray point P(t) = rayOrigin + t*v.
                // With d = (u*w), e = (v*w), f = (w*w) this gives t^2 + 2*m1h*t + m2 = 0.
                float t1, t2;
                m1h = (a * e - b * d) / D;
                m2  = (a * (f - radiusSq) - d * d) / D;
                // Example: axis (0,0,0)-(0,0,2), radius 1 and a ray from (-3,0,1) along (1,0,0)
                // give a=4, b=0, c=1, d=2, e=-3, f=10 and D=4. Then m1h=-3, m2=8 and root=1, so
                // t1=2 and t2=4. The hits are (-1,0,1) and (1,0,1), both with axis parameter 0.5.
                final float root = (float) Math.sqrt(m1h * m1h - m2);
                // the two ray parameters
                t1 = -m1h - root;
                t2 = -m1h + root;
                s1 = (t1 * b + d) / a;
                s2 = (t2 * b + d) / a;
                if (s1 > s2) {
                    final float tmp = s1;
                    s1 = s2;
                    s2 = tmp;
                }

                // the rays origin is "near" the first cap
                if (s1 < 0.0 || s2 < 0.0) {
                    // intersect with the sphere around the axis start
                    m1h = e / c;
                    // Dividing |w + t*v|^2 = r^2 by c gives t^2 + 2*m1h*t + m2 = 0. c is
                    // |rayDirection|^2 and must not be 0.
                    m2  = (f - radiusSq) / c;
                    final float root2 = (float) Math.sqrt(m1h * m1h - m2);
                    if (s1 < 0.0) t1 = -m1h - root2;
                    if (s2 < 0.0) t2 = -m1h + root2;
                }

                // the rays origin is "near" the second cap
                if (s1 > 1.0 || s2 > 1.0) {
                    // w now runs from the axis end to the ray origin, so g and h take the places
                    // of e and f for the sphere around the second cap.
                    w.sub(rayOrigin, capsuleAxisEnd);
                    final float g = v.dot(w);
                    final float h = w.dot(w);
                    m1h = g / c;
                    m2  = (h - radiusSq) / c;
                    final float root3 = (float) Math.sqrt(m1h * m1h - m2);
                    if (s1 > 1.0) t1 = -m1h - root3;
                    if (s2 > 1.0) t2 = -m1h + root3;
                }

                // Only ray parameters become points here, so both results lie on the ray line.
                intersection1store.scale(t1, v);
                intersection1store.add(rayOrigin);
                intersection2store.scale(t2, v);
                intersection2store.add(rayOrigin);
            }
        } else { // no intersection with the capsule
            // NaN compares unequal to everything, itself included, so test for a miss with
            // Float.isNaN.
            intersection1store.set(Float.NaN, Float.NaN, Float.NaN);
            intersection2store.set(Float.NaN, Float.NaN, Float.NaN);
        }
    }

    /**
     * Computes the intersection points of a 3D capsule (line segment with "thickness") and
     * a ray. The capsule is defined by an axis (line segment) and a radius.
     * If there is no intersection, both store vectors are set to NaN.
     *
     * @param capsuleAxisStart the start of the capsule axis
     * @param capsuleAxisEnd   the end of the capsule axis
     * @param capsuleRadius the radius of the capsule greater than zero
     * @param rayOrigin     the origin of the ray
     * @param rayDirection  the direction of the ray
     * @param intersection1store   storeplace of the first intersection point
     * @param intersection2store   storeplace of the second intersection point
     */
    public static void capsuleRayIntersectionPoints3d(final Vector3d capsuleAxisStart, final Vector3d capsuleAxisEnd, final float capsuleRadius, final Vector3d rayOrigin, final Vector3d rayDirection, final Vector3d intersection1store, final Vector3d intersection2store) {
        // Double-precision counterpart of the float overload with the same store rules, except
        // that w runs the other way, from the ray origin to the axis start.
        final Vector3d u = new Vector3d();  // capsule axis
        u.sub(capsuleAxisEnd, capsuleAxisStart);
        final Vector3d v = new Vector3d(rayDirection); // ray
        final Vector3d w = new Vector3d();
        // This is the helper's convention, so d and e have the opposite sign to the float
        // overload. sc, tc and the quadratic below carry matching signs, so the resulting
        // parameters are the same.
        w.sub(capsuleAxisStart, rayOrigin);

        final double radiusSq = capsuleRadius * capsuleRadius; // squared radius

        final double a = u.lengthSquared(); // always >= 0
        final double b = u.dot(v);
        final double c = v.lengthSquared(); // always >= 0
        final double d = u.dot(w);
        final double e = v.dot(w);
        final double f = w.dot(w); // always >= 0

        final double D = a * c - b * b;       // always >= 0
        double m1h;
        double m2;

        double sc, tc;

        // compute the line parameters of the two closest points tc of the ray, sc of the capsule axis
        if (D < EPSILON) { // the lines are almost parallel
            sc = 0.0;  // sc=0, ...
            tc = (b > c ? d / b : e / c);    // ... so use the largest denominator
        } else {
            sc = (b * e - c * d) / D;
            sc = clamp(sc, 0.0, 1.0);
            tc = (sc * b + e) / c;
        }

        // compute the points on the lines at sc and tc
        intersection1store.scale(sc, u);
        intersection1store.add(capsuleAxisStart);
        intersection2store.scale(tc, v);
        intersection2store.add(rayOrigin);

        // check the distance from the ray to the capsule
        w.sub(intersection2store, intersection1store);
        final double distSq = w.lengthSquared();
        if (distSq <= radiusSq) { // the ray intersects the capsule
            double s1, s2;
            if (D < EPSILON) { // the lines are almost parallel
                final double h = Math.sqrt(radiusSq - distSq);
                u.normalize();
                u.scale(h);
                intersection1store.sub(capsuleAxisStart, u);
                intersection2store.add(capsuleAxisEnd, u);
            } else {
                // Solve |t*v - w - s(t)*u|^2 = r^2 for the ray parameter t, where w = axisStart - rayOrigin
                // and s(t) = (t*b - d) / a is the axis parameter closest to the ray point P(t) = rayOrigin + t*v.
                // With d = (u*w), e = (v*w), f = (w*w) this gives t^2 + 2*m1h*t + m2 = 0.
                double t1, t2;
                m1h = (b * d - a * e) / D;
                m2  = (a * (f - radiusSq) - d * d) / D;
                final double root = Math.sqrt(m1h * m1h - m2);
                // the two ray parameters
                t1 = -m1h - root;
                t2 = -m1h + root;
                s1 = (t1 * b - d) / a;
                s2 = (t2 * b - d) / a;
                if (s1 > s2) {
                    final double tmp = s1;
                    s1 = s2;
                    s2 = tmp;
                }

                // the rays origins is "near" the first cap
                if (s1 < 0.0 || s2 < 0.0) {
                    // intersect with the sphere around the axis start (w points from the ray origin to it)
                    m1h = -e / c;
                    m2  = (f - radiusSq) / c;
                    final double root2 = Math.sqrt(m1h * m1h - m2);
                    if (s1 < 0.0) t1 = -m1h - root2;
                    if (s2 < 0.0) t2 = -m1h + root2;
                }

                // the rays origins is "near" the second cap
                if (s1 > 1.0 || s2 > 1.0) {
                    // Here w runs from the axis end to the ray origin, opposite to w above, so m1h
                    // = g/c has no minus sign, unlike the first cap.
                    w.sub(rayOrigin, capsuleAxisEnd);
                    final double g = v.dot(w);
                    final double h = w.dot(w);
                    m1h = g / c;
                    m2  = (h - radiusSq) / c;
                    final double root3 = Math.sqrt(m1h * m1h - m2);
                    if (s1 > 1.0) t1 = -m1h - root3;
                    if (s2 > 1.0) t2 = -m1h + root3;
                }

                intersection1store.scale(t1, v);
                intersection1store.add(rayOrigin);
                intersection2store.scale(t2, v);
                intersection2store.add(rayOrigin);
            }
        } else { // no intersection with the capsule
            // Test for a miss with Double.isNaN.
            intersection1store.set(Double.NaN, Double.NaN, Double.NaN);
            intersection2store.set(Double.NaN, Double.NaN, Double.NaN);
        }
    }

    /* float helper */
    private static final float clamp(final float x, final float l, final float u) {
        // Returns l for x < l, u for x > u, else x; for example, 3 clamped to [0,1] gives 1. A NaN
        // x fails both tests and comes back unchanged.
        return x < l ? l : x > u ? u : x;
    }

    /* double helper */
    private static final double clamp(final double x, final double l, final double u) {
        // Same rule as the float clamp, NaN included.
        return x < l ? l : x > u ? u : x;
    }
}
