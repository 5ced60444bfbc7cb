/*
 * Collects one segment's points in insertion order: appendPoint creates and stores each point,
 * lastPoint returns the newest or null when empty, and trajectoryPoints hands the list itself to
 * package code.
 */
package drametor.model.builder;

import java.time.LocalDateTime;
import java.util.ArrayList;

import drametor.model.TrajectoryPoint;

public class SegmentBuilder  
{
	private ArrayList<TrajectoryPointImpl> trajectoryPoints = new ArrayList<TrajectoryPointImpl>();
	
	public TrajectoryPoint appendPoint(float x, float y, LocalDateTime t) { 
		TrajectoryPointImpl tp = new TrajectoryPointImpl(x,y,t);
		trajectoryPoints.add(tp);
		return tp;
	}	
	
	public TrajectoryPoint lastPoint() {
		if (trajectoryPoints.size() == 0) return null;
		return trajectoryPoints.get(trajectoryPoints.size()-1);
	}
	
	//package visible only
	Iterable<TrajectoryPointImpl> trajectoryPoints() { return trajectoryPoints; }	
}
