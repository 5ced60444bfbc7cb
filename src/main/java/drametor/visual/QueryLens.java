/*
 * Clips every trajectory against a circular query region, projects the clipped points into lens
 * coordinates for drawing, and adds per-class visit counts or durations into temporal bins that
 * are drawn as stacked radial bars. reset must run before query because it keeps the trajectories
 * and sizes the shared scratch buffers from the longest one. init needs a GL context before any
 * geometry is stored, and delete releases that geometry. query walks trajectories in the given
 * display order, stores each one's dots in QueryVertexData, fills the two TemporalBinning
 * accumulators, and ends with generateBinGeometry, which writes the bars into BinVertexData.
 */
package drametor.visual;

import com.jogamp.opengl.GL3;

import ctvt.geom.Clipping;

import java.time.LocalDateTime;
import java.time.ZoneOffset;

import javax.vecmath.Point2f;
import javax.vecmath.Point3f;

import drametor.model.Trajectory;
import drametor.model.TrajectoryPoint;
import drametor.time.DateTimeUtil;
import drametor.time.TemporalBinning;
import drametor.time.TemporalResolution;
import drametor.visual.gl.BinVertexData;
import drametor.visual.gl.QueryVertexData;

public class QueryLens {
    private static final float PI = (float) Math.PI;
    private static final float PI2 = 2.0f * (float) Math.PI;
    private static final float PI_2 = 0.5f * (float) Math.PI;
    /**
     * The Order layout insets dots inside the [-1,1] square: y spans -0.9 to 0.9 (height 1.8) and
     * x spans -0.2 to 0.2 (width 0.4).
     */
    private static final float ORDER_LAYOUT_BORDER_Y = 0.1f;
    private static final float ORDER_LAYOUT_HEIGHT = 2.0f * (1.0f - ORDER_LAYOUT_BORDER_Y);
    private static final float ORDER_LAYOUT_BORDER_X = 0.8f;
    private static final float ORDER_LAYOUT_WIDTH = 2.0f * (1.0f - ORDER_LAYOUT_BORDER_X);


    enum DotProjection {
        Coordinates,
        Order
    }
    enum TimeEncoding {
        Continuous,
        Discrete
    }
    enum AggregateFunction {
        TrajectoryCount,
        TotalDuration,
        AverageDuration
    }

    QueryVertexData queryVertexData = new QueryVertexData();
    BinVertexData binVertexData = new BinVertexData();

    private TemporalResolution temporalResolution = TemporalResolution.WeekDays;
    private final TemporalBinning countBinning = new TemporalBinning(temporalResolution, 1);
    /**
     * setTemporalResolution keeps both binnings on the same resolution as temporalResolution.
     */
    private final TemporalBinning durationBinning = new TemporalBinning(temporalResolution, 1);

    final Point3f queryPosition = new Point3f();
    float queryRadius = -1.0f;

    /**
     * When either value is -1 every position in the order is queried; otherwise only positions
     * from queryZIndex-queryHeight to queryZIndex+queryHeight, clamped to the array.
     */
    int queryZIndex = -1;
    int queryHeight = -1;

    DotProjection dotProjection = DotProjection.Coordinates;
    AggregateFunction aggregateFunction = AggregateFunction.TrajectoryCount;
    TimeEncoding timeEncoding = TimeEncoding.Continuous;

    private Trajectory[] trajectories;
    private Point2f[] pointBuffer;
    private float[] timeLinkBuffer;
    private int[] dataClassBuffer;

    public void reset(Trajectory[] trajectories) {
        this.trajectories = trajectories;

        queryVertexData.reset(trajectories.length);

        // common buffer for storing query geometry
        int size = 0;
        for (int i = 0; i < trajectories.length; i++) {
            int pointCount = trajectories[i].getPointCount();
            if (pointCount > size)
                size = pointCount;
        }
        // Each step between consecutive points writes at most two dots, so n points need at most
        // 2(n-1) slots; with 11 points that gives 20.
        size = (size - 1) * 2;
        pointBuffer = new Point2f[size];
        timeLinkBuffer = new float[size];
        dataClassBuffer = new int[size];
    }

    public void init(GL3 gl) {
        queryVertexData.init(gl);
        binVertexData.init(gl);
    }

    public void query(int[] order, Encoding enc) {
        // The binnings are resized when the encoding's class count changes; otherwise the previous
        // query's values are cleared so that results do not add up across calls.
        if (countBinning.numClasses() != enc.classCount()) {
            countBinning.setNumClasses(enc.classCount());
            durationBinning.setNumClasses(enc.classCount());
        } else {
            countBinning.clear();
            durationBinning.clear();
        }

        // Scratch arrays reused for every segment step, holding the start and end values of the
        // clipped piece.
        float[] clipT = new float[2];
        long[] epochSeconds = new long[2];
        LocalDateTime[] dates = new LocalDateTime[2];
        int[] classes = new int[2];

        int queryStartIndex = 0;
        int queryEndIndex = order.length;

        if (queryZIndex != -1 && queryHeight != -1) {

            // Example: queryZIndex 5, queryHeight 2 and 10 trajectories give positions 3 to 7 (end
            // index 8, exclusive).
            queryStartIndex = Math.max(0, queryZIndex - queryHeight);
            queryEndIndex = Math.min(order.length, queryZIndex + queryHeight + 1);
        }

        // clear geometry of trajectories outside the queried range
        for (int queryIndex = 0; queryIndex < queryStartIndex; queryIndex++) {
            int trajectoryIndex = order[queryIndex];

            queryVertexData.store(trajectoryIndex, pointBuffer, timeLinkBuffer, dataClassBuffer, 0);
        }

        for (int queryIndex = queryEndIndex; queryIndex < order.length; queryIndex++) {
            int trajectoryIndex = order[queryIndex];

            queryVertexData.store(trajectoryIndex, pointBuffer, timeLinkBuffer, dataClassBuffer, 0);
        }

        for (int queryIndex = queryStartIndex; queryIndex < queryEndIndex; queryIndex++) {
            int trajectoryIndex = order[queryIndex];
            Trajectory traj = trajectories[trajectoryIndex];
            // The hit state that addUnlessHit reads is reset for each trajectory before its
            // segments are processed.
            countBinning.clearHits();

            // count of points that lie within query radius
            int count = 0;

            for (int j = 0; j < traj.getSegmentCount(); j++) {
                int startIndex = traj.getSegmentStartPoint(j);
                int endIndex = traj.getSegmentEndPoint(j);

                // -1 means no clipped piece yet in this segment; afterwards it holds the end
                // parameter of the previous piece.
                float tPrevPoint = -1.0f;

                for (int i = startIndex; i < endIndex; i++) {
                    TrajectoryPoint startPoint = traj.getPoint(i);
                    TrajectoryPoint endPoint = traj.getPoint(i + 1);

                    Point2f startPosition = startPoint.getPosition();
                    Point2f endPosition = endPoint.getPosition();

                    // A cheap test against the circle's bounding square rejects most steps before
                    // the exact circle intersection is computed.
                    if (!Clipping.lineIntersectsRectangle(startPosition.x, startPosition.y, endPosition.x, endPosition.y,
                            queryPosition.x - queryRadius, queryPosition.x + queryRadius,
                            queryPosition.y - queryRadius, queryPosition.y + queryRadius))
                        continue;

                    if (!Clipping.lineCircleIntersection(startPosition.x, startPosition.y, endPosition.x, endPosition.y,
                            queryPosition.x, queryPosition.y, queryRadius, clipT))
                        continue;

                    // The two intersection parameters are put in order and clamped to [0,1], so a
                    // step that starts inside the circle begins its piece at t = 0.
                    if (clipT[0] > clipT[1]) {
                        float help = clipT[0];
                        clipT[0] = clipT[1];
                        clipT[1] = help;
                    }

                    if (clipT[0] < 0.0f) clipT[0] = 0.0f;
                    else if (clipT[0] > 1.0f) clipT[0] = 1.0f;
                    if (clipT[1] < 0.0f) clipT[1] = 0.0f;
                    else if (clipT[1] > 1.0f) clipT[1] = 1.0f;

                    // if first point on previous segment was inside circle
                    // then last point on last segment will be clipped at 0
                    // even though it is closer to circle but outside of it
                    assert (tPrevPoint != 1.0f) || (tPrevPoint == 1.0f && clipT[0] == 0.0f);

                    // interpolate the times of the clipped end points
                    epochSeconds[0] = startPoint.getTime().toEpochSecond(ZoneOffset.UTC);
                    epochSeconds[1] = endPoint.getTime().toEpochSecond(ZoneOffset.UTC);

                    // Times are interpolated linearly and truncated to whole seconds; with
                    // endpoint times 0 s and 100 s and clipT 0.25, the clipped start is at 25 s.
                    dates[0] = LocalDateTime.ofEpochSecond(epochSeconds[0] + (long)(clipT[0] * (epochSeconds[1] - epochSeconds[0])), 0, ZoneOffset.UTC);
                    dates[1] = LocalDateTime.ofEpochSecond(epochSeconds[0] + (long)(clipT[1] * (epochSeconds[1] - epochSeconds[0])), 0, ZoneOffset.UTC);
                    classes[0] = enc.classFor(startPoint);
                    classes[1] = enc.classFor(endPoint);

                    // If the previous piece ended at t = 1, that point is this step's start, so
                    // writing its start dot again would duplicate it.
                    if (tPrevPoint != 1.0f) {
                        pointBuffer[count] = new Point2f();
                        pointBuffer[count].interpolate(startPosition, endPosition, clipT[0]);
                        switch (dotProjection) {
                            case Coordinates:
                                dotCoordinatesProjection(pointBuffer[count], queryPosition.x, queryPosition.y, queryRadius);
                                break;
                            case Order:
                                // Order projection places dots by point index, so a clipped dot
                                // takes the index of its step's start point i, not the
                                // interpolated position.
                                dotOrderProjection(pointBuffer[count], trajectoryIndex, order.length, i, traj.getPointCount());
                                break;
                        }
                        timeLinkBuffer[count] = timeLinkProjection(dates[0]);
                        // A clipped dot takes the class of the nearer endpoint: t below 0.5 gives
                        // the start point's class.
                        dataClassBuffer[count] = (clipT[0] < 0.5f) ? classes[0] : classes[1];
                        count++;
                    }

                    pointBuffer[count] = new Point2f();
                    pointBuffer[count].interpolate(startPosition, endPosition, clipT[1]);
                    switch (dotProjection) {
                        case Coordinates:
                            dotCoordinatesProjection(pointBuffer[count], queryPosition.x, queryPosition.y, queryRadius);
                            break;
                        case Order:
                            dotOrderProjection(pointBuffer[count], trajectoryIndex, order.length, i + 1, traj.getPointCount());
                            break;
                    }
                    timeLinkBuffer[count] = timeLinkProjection(dates[1]);
                    dataClassBuffer[count] = (clipT[1] < 0.5f) ? classes[0] : classes[1];
                    count++;

                    // AverageDuration needs both counts and durations, so it feeds both binnings.
                    if (aggregateFunction == AggregateFunction.TrajectoryCount ||
                        aggregateFunction == AggregateFunction.AverageDuration) {
                        countBinning.addUnlessHit(dates[0], classes[0], 1L);
                        countBinning.addUnlessHit(dates[1], classes[1], 1L);
                    }

                    if (aggregateFunction == AggregateFunction.TotalDuration ||
                        aggregateFunction == AggregateFunction.AverageDuration) {
                        // Duration is in milliseconds. A piece that spans the midpoint is split at
                        // 0.5, with the part before credited to the start class at dates[0] and
                        // the rest to the end class at dates[1]. Example: 10000 ms with clipT
                        // [0.2, 0.9] gives 3000 and 4000. A piece wholly after the midpoint, such
                        // as [0.6, 0.8], gives dur1 = 2000 and dur0 = 0.
                        long dur = 1000 * (epochSeconds[1] - epochSeconds[0]);
                        long dur0 = 0;
                        long dur1 = 0;
                        // NOTE:
                        // clipT[0] < 0.5f => prevPoint was in circle and less than half way to current
                        // clipT[1] >= 0.5f => currPoint was outside of circle and more than half way from prev
                        if (clipT[0] < 0.5f && clipT[1] >= 0.5f) {
                            dur0 = (long) (dur * (0.5f - clipT[0]));
                            dur1 = (long) (dur * (clipT[1] - 0.5f));
                        } else {
                            if (clipT[0] < 0.5f) dur0 = (long) (dur * (clipT[1] - clipT[0]));
                            if (clipT[0] >= 0.5f) dur1 = (long) (dur * (clipT[1] - clipT[0]));
                        }

                        durationBinning.add(dates[0], classes[0], dur0);
                        durationBinning.add(dates[1], classes[1], dur1);
                    }

                    tPrevPoint = clipT[1];
                }
            }

            // Stores only the first count entries of the shared buffers for this trajectory.
            queryVertexData.store(trajectoryIndex, pointBuffer, timeLinkBuffer, dataClassBuffer, count);
        }

        generateBinGeometry(enc);
    }

    public void delete() {
        queryVertexData.delete();
        binVertexData.delete();
    }


    public TemporalResolution getTemporalResolution() {
        return temporalResolution;
    }

    /**
     * The new resolution affects bins and angles only when query next runs.
     */
    public void setTemporalResolution(TemporalResolution temporalResolution) {
        this.temporalResolution = temporalResolution;
        this.countBinning.setTemporalResolution(temporalResolution);
        this.durationBinning.setTemporalResolution(temporalResolution);
    }

    /**
     * Returns an empty label when the value is zero. For AverageDuration the bin's total duration
     * is divided by its total count in whole milliseconds, so 10000 over 4 gives 2500, and an
     * average that rounds down to 0 also gives an empty label.
     */
    public String labelForBin(int bin, boolean includeRemainder) {
        String str = "";

        switch (aggregateFunction) {
        case TrajectoryCount : {
            long val = countBinning.binValue(bin);
            if (val == 0) break;
            str = String.valueOf(val);
            break;
        }
        case TotalDuration : {
            long val = durationBinning.binValue(bin);
            if (val == 0) break;
            str = DateTimeUtil.durationToString(val, includeRemainder);
            break;
        }
        case AverageDuration : {
            long val = countBinning.binValue(bin);
            if (val == 0) break;
            val = durationBinning.binValue(bin) / val;
            if (val == 0) break;
            str = DateTimeUtil.durationToString(val, includeRemainder);
            break;
        }
        }

        return str;
    }

    /**
     * Maps the query circle to the unit disk at the origin, so the point at one radius right of
     * the center becomes (1, 0).
     */
    private final void dotCoordinatesProjection(Point2f p, float queryX, float queryY, float queryRad) {
        p.x = (1.0f / queryRad) * (p.x - queryX);
        p.y = (1.0f / queryRad) * (p.y - queryY);
    }

    /**
     * x follows the point's position along its trajectory and y follows the trajectory index, not
     * its position in the order. Example: point 5 of 11 gives x = -0.2 + 0.4·0.5 = 0.
     */
    private final void dotOrderProjection(Point2f p, int trajIndex, int trajCount, int pointIndex, int pointCount) {
        p.x = -1.0f + ORDER_LAYOUT_BORDER_X + (ORDER_LAYOUT_WIDTH * pointIndex ) / (float)(pointCount - 1);
        p.y = -1.0f + (ORDER_LAYOUT_BORDER_Y) + (ORDER_LAYOUT_HEIGHT * trajIndex) / (float)(trajCount - 1);
    }

    /**
     * The integer part of the element number picks the bin. Continuous keeps the fractional part,
     * while Discrete snaps to the bin center. The result maps u from 0 to 1 onto the angle π/2 +
     * 2π(1−u), so time runs clockwise from the top. With 7 elements, element 2.2 gives u = 2.2/7
     * when Continuous and 2.5/7 when Discrete.
     */
    private final float timeLinkProjection(LocalDateTime dateTime) {
        float bin = temporalResolution.floatElementNoOf(dateTime);
        float fraction = bin - (float)Math.floor(bin);
        bin -= fraction;
        float u = 0.0f;

        switch (timeEncoding) {
            case Continuous :
                fraction = fraction - (float)Math.floor(fraction);
                u = bin / (float) temporalResolution.numElements() + (1.0f / (float) temporalResolution.numElements()) * fraction;
                break;
            case Discrete :
                u = bin / (float) temporalResolution.numElements() + (1.0f / (float) temporalResolution.numElements()) * 0.5f;
                break;
        }

        // bottom-up time ordering
        return PI_2 + PI2 * (1.0f - u);
    }

    private void generateBinGeometry(Encoding enc) {
        // Sixty segments per full circle means 6 degrees each. With 7 elements a bin spans 51
        // degrees (integer division), giving 8 segments; with 24 elements it spans 15 degrees,
        // giving 2 segments.
        int NUM_SEGMENTS = 60; // per 360 degrees
        float segmentsPerAngle = 1.0f / ( 360/NUM_SEGMENTS );
        int anglesPerBin = 360 / temporalResolution.numElements();
        int segmentsPerBin = (int) (anglesPerBin * segmentsPerAngle);

        // NOTE: if bars change discretely
        //                 0                            1                             2                           3                               4      5
        // for each bin : [t0b0, t1b0, t2b0 | t0b1, t1b1, .. | t0b2] degen1   ... [] [] degenNum_bins-1
        int size = temporalResolution.numElements() * enc.classCount() * 2 * (segmentsPerBin + 1);

        Point2f[] vertices = new Point2f[size];
        int[] dataClasses = new int[size];

        int indices[] = new int[ size + temporalResolution.numElements() * enc.classCount() ]; // +1 restart index per class per bin
        long sum, count, dur;
        long binScaling = 0;

        // binScaling is the divisor for band thickness. For AverageDuration it is the largest
        // per-bin sum of per-class averages, the same stacked length drawn below, so the longest
        // stack reaches exactly 1.
        switch (aggregateFunction) {

            case TrajectoryCount :
                binScaling = countBinning.classSumMax();
                break;
            case TotalDuration :
                binScaling = durationBinning.classSumMax();
                break;
            case AverageDuration :
                for (int bin = 0; bin < temporalResolution.numElements(); bin++) {
                    sum = 0;
                    for (int dataClass = 0; dataClass < enc.classCount(); dataClass++) {
                        count = countBinning.binValue(bin, dataClass);
                        dur = durationBinning.binValue(bin, dataClass);

                        if (count != 0)
                            sum += dur / count;
                    }
                    if (sum > binScaling)
                        binScaling = sum;
                }
                break;
        }

        float degenOffset;
        int vertexCount = 0;
        int indexCount = 0;

        for (int bin = 0; bin < temporalResolution.numElements(); bin++) {
            // Classes are stacked outward in class order; degenOffset is the radius where the next
            // class's band starts.
            degenOffset = 0.0f;

            for (int dataClass = 0; dataClass < enc.classCount(); dataClass++) {
                long binContent = 0;

                switch (aggregateFunction) {

                    case TrajectoryCount:
                        binContent = countBinning.binValue(bin, dataClass);
                        break;

                    case TotalDuration:
                        binContent = durationBinning.binValue(bin, dataClass);
                        break;

                    case AverageDuration:
                        binContent = countBinning.binValue(bin, dataClass);
                        if (binContent != 0)
                            binContent = durationBinning.binValue(bin, dataClass) / binContent;
                        break;
                }

                // Empty bands write nothing, not even a separator, so vertexCount and indexCount
                // only grow for drawn bands.
                if (binContent != 0) {
                    float binWidth = (float) binContent / binScaling;

                    for (int segment = 0; segment <= segmentsPerBin; segment++) {
                        // The angle uses the same bottom-up mapping as timeLinkProjection, so bars
                        // line up with the dot times.
                        float angle = (float) bin / temporalResolution.numElements();
                        angle += (1.0f / temporalResolution.numElements()) * (((float) segment) / segmentsPerBin);
                        angle = PI_2 + PI2 * (1.0f - angle);// bottom up

                        // Vertices are polar pairs of (radius, angle), listed inner then outer at
                        // each angle in order.
                        vertices[vertexCount] = new Point2f(degenOffset, angle);
                        dataClasses[vertexCount] = dataClass;
                        indices[indexCount] = vertexCount;

                        vertexCount++;
                        indexCount++;

                        vertices[vertexCount] = new Point2f(degenOffset + binWidth, angle);
                        dataClasses[vertexCount] = dataClass;
                        indices[indexCount] = vertexCount;

                        vertexCount++;
                        indexCount++;
                    }

                    degenOffset += binWidth;

                    // Integer.MAX_VALUE marks the end of a band, the per-band restart index that
                    // the array's size allows for.
                    indices[indexCount] = Integer.MAX_VALUE;
                    indexCount++;
                }
            }
        }

        binVertexData.store(vertices, dataClasses, vertexCount, indices, indexCount);
    }

}
