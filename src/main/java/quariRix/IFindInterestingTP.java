/*
 * Declares the operations of a time-point finder: choosing object IDs, time IDs and time steps,
 * running the calculation, and reading the interesting time points and objects it finds per
 * border.
 */
package quariRix;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.TreeMap;

public interface IFindInterestingTP
{

    public void setObjectIDs(ArrayList<Integer> ids);

    public void setTimeIDs(ArrayList<Long> ids);

    public void calculate();

    public TreeMap<Double, ArrayList<Long>> getInterestingTimePointsForAllBorders();

    public TreeMap<Double, HashSet<Integer>> getInterestingObjectsforBorder();

    public void calculateToBorder();

    public ArrayList<Long> getinterestingTimePoints();

    public void setTimeSteps(ArrayList<Integer> timesteptoshow);

}
