/*
 * Builds one TransitionFrequences map for each interval from 1 up to one less than the number of
 * time points, so index k holds interval k+1. With 4 time points there are three maps, keyed by
 * the points at positions 1 to 3, 2 to 3, and 3. The second constructor uses the stepped from/to
 * counting instead.
 */
package quariRix.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import main.Controller;

import model.DataModel;

public class TransitionFrequencesMatrix {

	DataModel dataModel;

	int interval = 1;

	String className;

	int classIndex;

	ArrayList<HashMap<Long, Integer>> freqmat = new ArrayList<HashMap<Long, Integer>>();

	Controller controller;

	public TransitionFrequencesMatrix(DataModel dataModel, String className,
			Controller c) {
		this.dataModel = dataModel;
		this.className = className;
		this.classIndex = dataModel.getClassIndex(className);
		this.controller = c;
		calculate();
	}

	public TransitionFrequencesMatrix(DataModel dataModel, String className,
			String fromtype, String totype, Controller c) {
		this.dataModel = dataModel;
		this.className = className;
		this.controller = c;
		this.classIndex = dataModel.getClassIndex(className);
		// A null type leaves freqmat empty.
		if (fromtype == null)
			return;
		if (totype == null)
			return;

		calculateforclass(fromtype, totype);
	}

	private void calculate() {

		ArrayList<Long> timePoints = dataModel.getTimeIDs(true);

		// Each interval scans every pair and every object again, so the work grows roughly with
		// the square of the number of time points.
		for (int i = 1; i < timePoints.size(); i++) {

			TransitionFrequences tf = new TransitionFrequences(dataModel,
					className, i, controller);

			freqmat.add(tf.getFreq());
		}
	}

	private void calculateforclass(String fromtype, String totype) {

		ArrayList<Long> timePoints = dataModel.getTimeIDs(true);

		for (int i = 1; i < timePoints.size(); i++) {

			TransitionFrequences tf = new TransitionFrequences(dataModel,
					className, i, fromtype, totype, controller);

			freqmat.add(tf.getFreq());
		}
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<HashMap<Long, Integer>> getFreq() {
		return freqmat;
	}

	public void print() {
		// Needs at least two time points so that map 0 exists; it prints the sorted interval-1
		// times as a tab-separated header.
		HashMap<Long, Integer> tf0 = freqmat.get(0);
		ArrayList<Long> times0 = new ArrayList<Long>();
		times0.addAll(tf0.keySet());
		Collections.sort(times0);
		for (int i = 0; i < times0.size(); i++) {
			System.out.print(times0.get(i) + ": \t");
		}
		for (int i = 0; i < freqmat.size(); i++) {
			HashMap freq = freqmat.get(i);
		}
	}
}
