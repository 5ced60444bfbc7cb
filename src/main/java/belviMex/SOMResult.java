/*
 * Holds a computed map's grid size, cell object lists, U-matrix distances and per-cell details,
 * filled by RunCYVONIX and delivered to the owner.
 */
package belviMex;

import java.util.ArrayList;
import java.util.HashMap;

public class SOMResult {

	public int xdim;
	public int ydim;
	
	//maximum number of objects in one cell
	public int maxObjectsPerCell = 0;
	public HashMap<Integer, ArrayList<Integer>> cellsObjectIds = null;
	public double[][] distances = null;
	public double maxDistBetweenNeighbours = 0.0; 
	public SOMCellInfo[][] cellInfos = null;
}
