/*
 * Reduces per-object time series to the moments where an object's class label changes.
 * getDataModelOnlyTransitions copies each object's first entry, then only entries whose label
 * differs from the previous present entry. It renumbers these from time ID 0, so each object's
 * changes become consecutive steps. getTransitionTimesForObjectIDs instead returns the original
 * time IDs on both sides of every change. main loads a track file, runs the reduction on class
 * column 1 and saves the result.
 */
package quariRix;

import io.IOUtility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

import main.Controller;

import model.DataEntry;
import model.DataModel;

public class OnlyTransitions
{
    Controller controller;

    public OnlyTransitions(Controller c) {
        this.controller = c;
    }

    public static void main(String[] args) {
        DataModel dm = new DataModel();
        File file = new File("./data/tracks.fv2");
        try {
            IOUtility.openDataIDataFormat(dm, file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        int classid = 1;
        DataModel dmout = getDataModelOnlyTransitions(dm, classid);
        try {
            IOUtility.saveDataIDataFormat(dmout, new File("D:\\dmout.fv2"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static DataModel getDataModelOnlyTransitions(DataModel dm, int classid) {
        DataModel dmout = new DataModel(dm.getClassNames(), dm.getFeaturenames());
        ArrayList<Long> times = dm.getTimeIDs(true);
        // Entries are renumbered per object: labels A, A, B, B, A over five time points become
        // entries at 0 (A), 1 (B) and 2 (A).
        for (Integer oid : dm.getObjectIDs(false)) {
            long timeid = 0;
            DataEntry deold = null;
            for (int i = 0; i < times.size(); i++) {
                Long t = times.get(i);
                DataEntry de = dm.get(t, oid);
                if (de != null) {
                    if (deold == null) {
                        dmout.add(timeid, oid, de.getTypes(), de.getFeatures());
                    } else {
                        String oldclass = deold.getTypes().get(classid);
                        String newclass = de.getTypes().get(classid);
                        // Labels are compared ignoring case, so a change of case alone is not a
                        // transition.
                        if (!oldclass.equalsIgnoreCase(newclass)) {
                            timeid += 1;
                            dmout.add(timeid, oid, de.getTypes(), de.getFeatures());
                        }
                    }
                    // Only present entries update deold, so a gap in an object's track is skipped
                    // and the next entry is compared with the last one seen.
                    deold = de;
                }
            }
        }
        return dmout;
    }

    public static ArrayList<Long> getTransitionTimesForObjectIDs(DataModel dm, int classid, ArrayList<Integer> objectids) {
        ArrayList<Long> times = dm.getTimeIDs(true);
        HashSet<Long> houttimes = new HashSet<>();
        if (objectids == null) {
            objectids = dm.getObjectIDs(false);
        }
        for (Integer oid : objectids) {
            DataEntry deold = null;
            for (int i = 0; i < times.size(); i++) {
                Long t = times.get(i);
                DataEntry de = dm.get(t, oid);
                if (de != null) {
                    if (deold != null) {
                        String oldclass = deold.getTypes().get(classid);
                        String newclass = de.getTypes().get(classid);
                        if (!oldclass.equalsIgnoreCase(newclass)) {
                            houttimes.add(deold.getTimeID());
                            houttimes.add(de.getTimeID());
                        }
                    }
                    deold = de;
                }
            }
        }
        // The set removes duplicates when several objects change at the same time, and the
        // returned list follows no time order.
        return new ArrayList<>(houttimes);
    }
}
