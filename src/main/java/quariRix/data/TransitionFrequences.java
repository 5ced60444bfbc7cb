/*
 * Counts, for pairs of time points a fixed number of list positions apart, the objects whose type
 * in one class differs between the two points, or, in the second constructor, goes from a given
 * type to another. The result maps the later time of each pair to its count. Both constructors
 * compute straight away, so getFreq is ready after construction; a null from or to type leaves the
 * map empty.
 */
package quariRix.data;

import java.util.ArrayList;
import java.util.HashMap;

import main.Controller;

import model.DataEntry;
import model.DataModel;

/**
 * How many class transitions per time-interval (class-changes)
 *
 */
public class TransitionFrequences {
	DataModel dataModel;

	/**
	 * Distance in positions within the time list, not a difference in time values.
	 */
	int interval = 1;

	String className;

	/**
	 * Position of className within each entry's type list.
	 */
	int classIndex;

	HashMap<Long, Integer> freq = new HashMap<Long, Integer>();

	Controller controller;

	public TransitionFrequences(DataModel dataModel, String className,
			int interval, Controller c) {
		this.dataModel = dataModel;
		this.className = className;
		this.classIndex = dataModel.getClassIndex(className);
		this.interval = interval;
		this.controller = c;
		calculate();
	}

	public TransitionFrequences(DataModel dataModel, String className,
			int interval, String fromtype, String totype, Controller c) {
		this.dataModel = dataModel;
		this.controller = c;
		this.className = className;
		this.classIndex = dataModel.getClassIndex(className);
		this.interval = interval;
		if (fromtype == null)
			return;
		if (totype == null)
			return;
		calculateforclass(fromtype, totype);
	}

	private void calculate() {
		freq.clear();
		ArrayList<Long> timePoints = dataModel.getTimeIDs(true);
		ArrayList<Integer> objectIds = dataModel.getObjectIDs(false);
		for (int i = 0; i < timePoints.size() - 1; i++) {
			long t1 = timePoints.get(i);
			// Stops once the partner point would fall past the end: with 5 points and interval 2,
			// the pairs are (0,2), (1,3) and (2,4).
			if (i + interval >= timePoints.size())
				break;
			long t2 = timePoints.get(i + interval);
			int count = 0;
			for (int objectIndex = 0; objectIndex < objectIds.size(); objectIndex++) {
				DataEntry de1 = dataModel.get(t1, objectIds.get(objectIndex));
				DataEntry de2 = dataModel.get(t2, objectIds.get(objectIndex));
				String ty1, ty2;
				// An object missing at a time gets the marker "ne", so appearing or vanishing
				// counts as a change.
				if (de1 == null)
					ty1 = "ne";
				else
					ty1 = de1.getTypes().get(classIndex);

				if (de2 == null)
					ty2 = "ne";
				else
					ty2 = de2.getTypes().get(classIndex);

				// Types are compared without regard to case.
				if (!ty1.equalsIgnoreCase(ty2))
					count++;
			}
			freq.put(t2, count);
		}
	}

	private void calculateforclass(String fromtype, String totype) {
		freq.clear();
		ArrayList<Long> timePoints = dataModel.getTimeIDs(true);
		ArrayList<Integer> objectIds = dataModel.getObjectIDs(false);
		// Windows here move forward by interval and don't overlap: with 5 points and interval 2,
		// only (0,2) and (2,4) are counted.
		for (int i = 0; i < timePoints.size() - 1; i = i + interval) {
			long t1 = timePoints.get(i);
			if (i + interval >= timePoints.size())
				break;
			long t2 = timePoints.get(i + interval);
			int count = 0;
			for (int objectIndex = 0; objectIndex < objectIds.size(); objectIndex++) {
				DataEntry de1 = dataModel.get(t1, objectIds.get(objectIndex));
				DataEntry de2 = dataModel.get(t2, objectIds.get(objectIndex));
				String ty1, ty2;
				if (de1 == null)
					ty1 = "ne";
				else
					ty1 = de1.getTypes().get(classIndex);

				if (de2 == null)
					ty2 = "ne";
				else
					ty2 = de2.getTypes().get(classIndex);

				// Because missing entries read as "ne", passing "ne" as fromtype or totype counts
				// objects that appear or vanish.
				if (ty1.equalsIgnoreCase(fromtype)
						&& ty2.equalsIgnoreCase(totype))
					count++;

			}
			freq.put(t2, count);
		}
	}

	/**
	 * Returns the live map, not a copy.
	 */
	public HashMap<Long, Integer> getFreq() {
		return freq;
	}

}
