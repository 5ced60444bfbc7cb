/*
 * Runs AnotherOptics on fifteen fixed points, seven near (3,3) and eight near (9,7), with eps 2.8
 * and minPts 3. A toSysOutListener prints each emitted ClusterObject as its reachability and
 * point.
 */
package it.welbevex.di.sax.optics;

import java.awt.Point;
import java.util.Vector;

public class TestPointsClustering {

	public static void main(String[] args) {
		Vector<Point> objects = new Vector<Point>();
		objects.add(new Point(3,2));
		objects.add(new Point(2,2));
		objects.add(new Point(2,3));
		objects.add(new Point(4,3));
		objects.add(new Point(3,4));
		objects.add(new Point(5,3));
		objects.add(new Point(4,4));
		objects.add(new Point(8,6));
		objects.add(new Point(7,7));
		objects.add(new Point(10,5));
		objects.add(new Point(9,6));
		objects.add(new Point(8,7));
		objects.add(new Point(9,7));
		objects.add(new Point(8,8));
		objects.add(new Point(10,7));
		AnotherOptics<Point> optics = new AnotherOptics<Point>(new PointsDistanceMeter());
		optics.addClusterListener(new toSysOutListener());
		optics.optics(objects, 2.8, 3);

	}
	
	

}
