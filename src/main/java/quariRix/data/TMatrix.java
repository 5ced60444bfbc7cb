/*
 * Keeps one map per time step, each keyed by a "from-to" name pair and holding the object ids for
 * that pair, and answers queries over them. The order of addTimeMatrix calls sets the timestep
 * index. Counts add up list sizes across steps, getObjectIDs merges the lists into a set and skips
 * steps that lack the pair, and getTimeSteps turns the non-empty steps into boundary indices.
 */
package quariRix.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import model.DataModel;

public class TMatrix {
	DataModel dataModel;

	ArrayList<MatrixField> fields = new ArrayList<MatrixField>();

	/**
	 * Time matrices in the order they were added; the list index is the timestep.
	 */
	ArrayList<HashMap<String, ArrayList<Integer>>> timeMatrices = new ArrayList<HashMap<String, ArrayList<Integer>>>();
	
	/**
	 * Maps a label to an index in timeMatrices; a repeated label points to the newest matrix.
	 */
	HashMap<String, Integer> timeIndexByKey = new HashMap<String, Integer>();

	ArrayList<Long> timePoints;

	ArrayList<Integer> objectIds;

	ArrayList<String> types;

	int mincount;

	int maxcount;


	public TMatrix(DataModel dataModel, String className) {
		this.dataModel = dataModel;
		timePoints = dataModel.getTimeIDs(false);
		objectIds = dataModel.getObjectIDs(false);
		dataModel.getTypes(className, false);
	}

	public void addTimeMatrix(HashMap<String, ArrayList<Integer>> tm,
			String t1t2) {
		timeIndexByKey.put(t1t2, timeMatrices.size());
		timeMatrices.add(tm);
	}

	public int getCount(String name1, String name2) {
		int count = 0;

		for (int i = 0; i < timeMatrices.size(); i++) {
			HashMap<String, ArrayList<Integer>> timeMatrix = timeMatrices
					.get(i);
			// Every step must hold the key name1-name2; the list is read without a null check.
			count = count + timeMatrix.get(name1 + "-" + name2).size();
		}
		return count;
	}

	public int getCount(String name1, String name2, int timestep) {
		// A timestep outside the range gives 0.
		if (timestep >= 0 && timestep < timeMatrices.size())
			return timeMatrices.get(timestep).get(name1 + "-" + name2).size();
		return 0;
	}

	public int getNumberofTimeSteps() {
		return timeMatrices.size();
	}

	public ArrayList<Integer> getObjectIDs(String name1, String name2) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		HashSet<Integer> idSet = new HashSet<Integer>();
		for (int i = 0; i < timeMatrices.size(); i++) {
			HashMap<String, ArrayList<Integer>> timeMatrix = timeMatrices
					.get(i);
			ArrayList<Integer> idList = timeMatrix.get(name1 + "-" + name2);
			// Steps without this pair are skipped, so a pair that never occurs gives an empty
			// list.
			if(idList!=null)
			{
			for (int i1 = 0; i1 < idList.size(); i1++) {
				int id = idList.get(i1);
				idSet.add(id);
			}
			}
		}
		ids.addAll(idSet);
		return ids;
	}

	public ArrayList<Integer> getTimeSteps(String name1, String name2) {
		ArrayList<Integer> timeids=new ArrayList<Integer>();
		for (int i = 0; i < timeMatrices.size(); i++) {
			HashMap<String, ArrayList<Integer>> timeMatrix = timeMatrices
					.get(i);
			ArrayList<Integer> idList = timeMatrix.get(name1 + "-" + name2);
			if(idList.size()>0)
			{
				// Each non-empty step i adds i and i+1, and a boundary shared with the previous
				// step is written once: steps 0 and 1 give [0, 1, 2], and steps 0 and 2 give [0,
				// 1, 2, 3].
				int lastIndex=timeids.size()-1;
				if(timeids.isEmpty())
				{
					timeids.add(i);
				}
				else
				{
					if(timeids.get(lastIndex)!=i)
					{
						timeids.add(i);						
					}
				}				
				timeids.add(i+1);
			}				
		}
		return timeids;
	}

	public int getCount(String key) {
		// Only the first two hyphen-separated parts are used, so a name that contains a hyphen
		// would be cut.
		String k1 = key.split("-")[0];
		String k2 = key.split("-")[1];
		return getCount(k1, k2);
	}

	/**
	 * Largest id-list size over every key of every step; 0 when no step exists.
	 */
	public double getMaxCountinEachTimePoint() {
		int count = 0;
		for (int i = 0; i < timeMatrices.size(); i++) {
			HashMap<String, ArrayList<Integer>> timeMatrix = timeMatrices
					.get(i);
			Set<String> keys = timeMatrix.keySet();
			for (String key : keys) {
				int val = timeMatrix.get(key).size();
				if (val > count) {
					count = val;
				}
			}
		}
		return count;
	}	
}
