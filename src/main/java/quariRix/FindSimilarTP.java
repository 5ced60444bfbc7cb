/*
 * Scores how far the class labels of a set of objects at each time point differ from their labels
 * at one reference time point. The constructors fix the data model and look up the class column by
 * name. They also default the object set to every object ID, and setObjectIDs can narrow that set
 * before scoring. getSimilarityForAllTimePoints walks the time IDs and compares each object's
 * label with its label at the reference time. It adds up the differences through
 * FindInterestingTP.updatenumberofchanges.
 */
package quariRix;

import quariRix.data.Outlier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.TreeMap;

import main.Controller;

import model.DataEntry;
import model.DataModel;

public class FindSimilarTP
{

    DataModel dm;
    int interval = 1;
    String className;
    int classIndex;
    double border, rborder;
    private final ArrayList<Outlier> out = new ArrayList<Outlier>();
    private final boolean lookAtNe = false;
    private int numberTP;

    ArrayList<Long> itp;

    boolean onetp = true;
    ArrayList<Long> markedTP = new ArrayList<>();
    ArrayList<Integer> oids;
    long starttp;
    Controller controller;
    /**
     * Only this constructor sets the reference time point; with the others starttp stays 0, so
     * scoring returns an empty map unless 0 is itself a time ID.
     */
    public FindSimilarTP(DataModel dmin, String classNamein, long starttpin, Controller c) {
        dm = dmin;
        this.controller = c;
        starttp = starttpin;
        this.className = classNamein;
        classIndex = dm.getClassIndex(className);
        oids = dm.getObjectIDs(false);
    }

    public FindSimilarTP(DataModel dmin, String classNamein, double border, Controller c) {
        dm = dmin;
        this.controller = c;
        this.className = classNamein;
        classIndex = dm.getClassIndex(className);
        this.border = border;
        this.rborder = border;
        oids = dm.getObjectIDs(false);
    }

    public FindSimilarTP(DataModel dmin, String classNamein, int numberTP, double border, boolean onetp, Controller c) {
        this.onetp = onetp;
        this.controller = c;
        dm = dmin;
        this.className = classNamein;
        classIndex = dm.getClassIndex(className);
        oids = dm.getObjectIDs(false);
        this.numberTP = numberTP;
        this.border = border;
        this.rborder = border;

    }

    /**
     * A null list resets the selection to all object IDs in the model.
     */
    public void setObjectIDs(ArrayList<Integer> oidsin) {
        if (oidsin == null) {
            this.oids = dm.getObjectIDs(false);
        } else {
            this.oids = oidsin;
        }

    }

    /**
     * A non-null list is kept and sorted in place, so the caller's list is reordered too.
     */
    public void setTimeIDs(ArrayList<Long> markedIDs) {

        if (markedIDs == null) {
            this.markedTP = new ArrayList<>();
        } else {
            this.markedTP = markedIDs;
        }
        Collections.sort(this.markedTP);

    }

    public TreeMap<Long, Double> getSimilarityForAllTimePoints(boolean usescore) {
        ArrayList<Long> tp = dm.getTimeIDs(true);
        double score = 0;
        double other = 0;
        TreeMap<Long, Double> transition = new TreeMap<>();

        long tRef = starttp;
        // A reference time that is not among the model's time IDs gives an empty map.
        int starti = tp.indexOf(starttp);

        if (starti < 0) {
            return transition;
        }

        for (int i = 0; i < tp.size(); i++) {
            other = 0;
            // The reference time point is skipped, so it never appears as a key in the result.
            if (i != starti) {
                long tAct = tp.get(i);
                int nrobjects = oids.size();
                for (int j = 0; j < oids.size(); j++) {
                    int id = oids.get(j);
                    DataEntry deAct = dm.get(tAct, id);
                    DataEntry deRef = dm.get(tRef, id);
                    // Only objects absent at the compared time leave the denominator; an object
                    // absent only at the reference time still counts but adds no change.
                    if (deAct == null) {
                        nrobjects--;
                    }
                    if (deAct == null || deRef == null) {

                    } else {
                        String clAct = deAct.getTypes().get(this.classIndex);
                        String clRef = deRef.getTypes().get(this.classIndex);
                        if (clAct.equals(clRef)) {

                        } else {
                            other = FindInterestingTP.updatenumberofchanges(other, clAct, clRef, this.controller, this.classIndex, true);
                        }
                    }
                }
                // Example: four objects, one missing at tAct, give nrobjects 3, and an other of
                // 1.5 yields 50; if every object is missing, the double division yields NaN or
                // infinity.
                score = (other / (double) nrobjects) * 100;
                if (usescore) {
                    transition.put(tAct, score);
                } else {
                    transition.put(tAct, new Double(other));
                }
            }
        }

        return transition;
    }

}
