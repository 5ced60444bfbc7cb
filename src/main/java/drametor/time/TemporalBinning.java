/*
 * Accumulates counts into time bins chosen by a TemporalResolution, keeping for each bin a total,
 * a value per class and the sum over classes, along with the largest total and largest class sum
 * seen. Each add maps a date-time to its bin and passes to addInternal, which also sets hit flags;
 * addUnlessHit uses those flags to count a bin or class once until clearHits resets them. Changing
 * the resolution or the class count reallocates arrays and discards all counts, while clear zeroes
 * them in place.
 */
package drametor.time;

import java.time.LocalDateTime;
import java.util.Arrays;

public class TemporalBinning {
	private TemporalResolution temporalResolution = TemporalResolution.Months;

	private int numBins;
	private int numClasses;

	private long[] binz;
	private boolean[] hitz;

	private long[][] classBinz; // temporal bins
	private boolean[][] classHitz;

	private long[] classSumz; // sum over all classes per bin

	// statistics
	private long binzMax = 0;
	private long classSumzMax = 0;

	public TemporalBinning(TemporalResolution temporalResolution,
			int numClasses) {
		this.temporalResolution = temporalResolution;
		this.numBins = temporalResolution.numElements();
		this.numClasses = numClasses;

		resetBins();
	}

	private void resetBins() {
		binz = new long[numBins];
		hitz = new boolean[numBins];

		classBinz = new long[numBins][];
		classHitz = new boolean[numBins][];
		classSumz = new long[numBins];

		resetClasses();
	}

	/**
	 * Allocates a fresh class array of the current numClasses for every bin and zeroes the totals
	 * and maxima, so setNumClasses also discards all counts.
	 */
	private void resetClasses() {
		for (int i = 0; i < binz.length; ++i) {
			binz[i] = 0;
			hitz[i] = false;

			classBinz[i] = new long[numClasses];
			classHitz[i] = new boolean[numClasses];
			classSumz[i] = 0;
			
			Arrays.fill(classBinz[i], 0);
			Arrays.fill(classHitz[i], false);
		}

		binzMax = 0;
		classSumzMax = 0;

	}

	public void clear() {
		for (int i = 0; i < binz.length; ++i) {
			binz[i] = 0;
			hitz[i] = false;

			classSumz[i] = 0;
			
			Arrays.fill(classBinz[i], 0);
			Arrays.fill(classHitz[i], false);
		}

		binzMax = 0;
		classSumzMax = 0;
	}
	
	/**
	 * Only the flags are reset; counts and maxima are kept, so a new addUnlessHit pass accumulates
	 * on top of them.
	 */
	public void clearHits() {
		for (int i = 0; i < binz.length; ++i) {
			hitz[i] = false;
			Arrays.fill(classHitz[i], false);
		}
	}

	public void setTemporalResolution(TemporalResolution temporalResolution) {
		this.temporalResolution = temporalResolution;
		
		this.numBins = temporalResolution.numElements();
		
		resetBins();
	}
	
	public void setNumClasses(int numClasses) {
		this.numClasses = numClasses;
		
		resetClasses();
	}

	public TemporalResolution temporalResolution() {
		return temporalResolution;
	}

	public int numBins() {
		return binz.length;
	}

	public int numClasses() {
		// Reads the first bin's class array; every resolution has at least four bins, so index 0
		// exists.
		return classBinz[0].length;
	}

	public long binMax() {
		return binzMax;
	}

	public long classSumMax() {
		return classSumzMax;
	}

	public String binLabel(int bin) {
		return temporalResolution.stringOf(bin);
	}

	public long binValue(int bin) {
		return binz[bin];
	}

	public long binValue(int bin, int classIndex) {
		return classBinz[bin][classIndex];
	}

	public boolean hit(int bin) {
		return hitz[bin];
	}

	public boolean hit(int bin, int classIndex) {
		return classHitz[bin][classIndex];
	}

	public int binOf(LocalDateTime dt) {
		return temporalResolution.intElementNoOf(dt);
	}

	public float floatBinOf(LocalDateTime dt) {
		return temporalResolution.floatElementNoOf(dt);
	}

	public int add(LocalDateTime dt, int classIndex, long increment) {
		int bin = binOf(dt);

		// An out-of-range class index adds nothing, not even to the bin total, but the bin is
		// still returned.
		if (classIndex < 0 || classIndex >= numClasses()) {
			return bin;
		}

		addInternal(bin, classIndex, increment, false);

		return bin;
	}

	public int addUnlessHit(LocalDateTime dt, int classIndex, long increment) {
		int bin = binOf(dt);
		
		if (classIndex < 0 || classIndex >= numClasses()) {
			return bin;
		}

		addInternal(bin, classIndex, increment, true);

		return bin;
	}

	/**
	 * With checkHits the total and the class are gated separately: in an empty bin, adding 1 for
	 * class 0 and then 1 for class 1 leaves the total at 1 but the class sum at 2.
	 */
	private void addInternal(int bin, int classIndex, long increment,
			boolean checkHits) {
		if (	(!checkHits) || 
				(checkHits && !hitz[bin])) {
			binz[bin] += increment;
			hitz[bin] = true;
			
			// Maxima only grow; only clear or a reallocation lowers them.
			if (binz[bin] > binzMax)
				binzMax = binz[bin];
		}
		
		if (	(!checkHits) || 
				(checkHits && !classHitz[bin][classIndex])) {
		
			classBinz[bin][classIndex] += increment;
			classHitz[bin][classIndex] = true;
			classSumz[bin] += increment;

			if (classSumz[bin] > classSumzMax)
				classSumzMax = classSumz[bin];
		}
	}

	public void print() {
		long classSum;
		
		for (int b = 0; b < binz.length; ++b) {
			System.out.println("Bin: " + b + " (" + temporalResolution.stringOf(b) + ")" );
			System.out.println("Value: " + binValue(b));
			classSum = 0;
			
			for (int c = 0; c < classBinz[b].length; ++c) {
				System.out.println("\tClass: " + c + " -> " + binValue(b, c));
				classSum += binValue(b, c);
			}
			System.out.println("\tClass SUM: " + classSum);
		}
		System.out.println("BIN MAX: " + binMax());
		System.out.println("CLASS MAX: " + classSumMax());
	}

}
