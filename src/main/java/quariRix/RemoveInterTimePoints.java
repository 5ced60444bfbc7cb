/*
 * Splits a list of time points into runs of consecutive time steps and picks representative points
 * from each run. splitTimeIntervals looks up each point's step in the controller's data storage
 * and starts a new run at a gap or an unknown step. Every other method builds on it. The runs are
 * then reduced by taking their ends, by running FindInterestingTPBasedOnTransitionMatrix on each
 * run, or by matching them against per-border results.
 */
package quariRix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.TreeMap;

import main.Controller;

import model.DataModel;

public class RemoveInterTimePoints
{
    ArrayList<Long> originalTimePoints = new ArrayList<>();
    ArrayList<Long> newTimePoints = new ArrayList<>();
    Controller controller;
    DataModel dm;

    public RemoveInterTimePoints(Controller c, DataModel dm, ArrayList<Long> inittps) {
        this.originalTimePoints = inittps;
        this.controller = c;
        this.dm = dm;
    }

    /**
     * For each run, a fresh finder for the selected class is limited to that run's time IDs, and
     * the points it keeps at its highest border are added; an empty result map would make
     * Collections.max throw.
     */
    public ArrayList<Long> getRemovedTimes(boolean usesum, double border, double step) {
        ArrayList<Long> res = new ArrayList<>();
        ArrayList<ArrayList<Long>> splitted = splitTimeIntervals(originalTimePoints);
        String classname = this.dm.getClassNames().get(this.controller.getSelectedClassId());
        for (ArrayList<Long> s : splitted) {
            FindInterestingTPBasedOnTransitionMatrix f = new FindInterestingTPBasedOnTransitionMatrix(this.dm, classname, this.controller);
            f.setTimeIDs(s);
            TreeMap<Double, ArrayList<Long>> rr = f.getInterestingTimePointsForAllBorders(border, step, -1, true, usesum, true, true, s, true);
            Double d = Collections.max(rr.keySet());
            res.addAll(rr.get(d));
        }
        return res;
    }

    public ArrayList<ArrayList<Long>> splitTimeIntervals(ArrayList<Long> original) {
        ArrayList<ArrayList<Long>> res = new ArrayList<>();
        // Two or fewer points are returned as one run without checking whether their steps are
        // adjacent.
        if (original.size() <= 2) {
            res.add(original);
            return res;
        }
        ArrayList<Long> arraylist = new ArrayList<>();
        arraylist.add(original.get(0));
        for (int i = 1; i < original.size(); i++) {
            Integer step2 = this.controller.getDataStorage().getTimeStep(original.get(i));
            Integer step1 = this.controller.getDataStorage().getTimeStep(original.get(i - 1));
            // Only a rise of more than one step breaks a run, so the input is expected in step
            // order; steps 4, 5, 9 give [t4, t5] and [t9].
            if (step1 == null || step2 == null || step2 - step1 > 1) {
                res.add(arraylist);
                arraylist = new ArrayList<>();
                arraylist.add(original.get(i));
            } else {
                arraylist.add(original.get(i));
            }
        }
        // The last run is already complete, so points at steps 1,2,3,7,8 give [t1,t2,t3] and [t7,t8].
        res.add(arraylist);
        return res;
    }

    /**
     * Keeps the first and last point of each run, so a run at steps 3 to 6 reduces to its points
     * at steps 3 and 6.
     */
    public ArrayList<Long> getsimplyremovedTimes() {
        ArrayList<Long> res = new ArrayList<>();
        ArrayList<ArrayList<Long>> splitted = splitTimeIntervals(originalTimePoints);
        for (ArrayList<Long> r : splitted) {
            res.add(r.get(0));
            if (r.size() > 1) {
                res.add(r.get(r.size() - 1));
            }
        }
        return res;

    }

    /**
     * For each run of timePoints, borders are scanned from the highest down, and the first run of
     * a border's points lying wholly inside it is added; runs with no match add nothing.
     */
    public ArrayList<Long> getPeaks(ArrayList<Long> timePoints, TreeMap<Double, ArrayList<Long>> itps) {
        ArrayList<Long> res = new ArrayList<>();
        ArrayList<ArrayList<Long>> splitted = splitTimeIntervals(timePoints);
        ArrayList<Double> set = new ArrayList<>();
        set.addAll(itps.keySet());
        Collections.sort(set);
        for (ArrayList<Long> r : splitted) {
            boolean found = false;
            for (int i = set.size() - 1; i >= 0; i--) {
                ArrayList<Long> seta = itps.get(set.get(i));
                ArrayList<ArrayList<Long>> splittedset = splitTimeIntervals(seta);
                for (ArrayList<Long> aa : splittedset) {
                    if (r.containsAll(aa)) {
                        res.addAll(aa);
                        found = true;
                        break;
                    }
                }
                if (found) {
                    break;
                }
            }
        }
        return res;
    }

    public ArrayList<Long> getRemovedTimesFromMatrix(boolean usemax, Double border, DataModel dm, String className) {
        ArrayList<Long> res = new ArrayList<>();
        ArrayList<ArrayList<Long>> splitted = splitTimeIntervals(originalTimePoints);
        FindInterestingTPBasedOnTransitionMatrix m = new FindInterestingTPBasedOnTransitionMatrix(dm, className, this.controller);
        for (ArrayList<Long> s : splitted) {
            // Runs of up to three points are kept whole; longer ones are reduced by the finder
            // with fixed border and step values of 0.1.
            if (s.size() > 3) {
                m.setTimeIDs(s);
                ArrayList<Long> sa = m.getInterestingTimePointsForMaxBorder(0.1, 0.1, -1, true, true, true, true, s, true);
                res.addAll(sa);
            } else {
                res.addAll(s);
            }
        }
        return res;
    }

}
