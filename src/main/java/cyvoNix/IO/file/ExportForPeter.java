/*
 * Lists, for every cell of a SOM grid, the Euclidean distance (Minkowski, p = 2) from its vector
 * to each neighbour that exists, checked in the order (i, j-1), (i+1, j), (i, j+1), (i-1, j). Each
 * adjacent pair appears twice, once from each side, so a 2×2 grid yields 8 entries. The
 * constructor builds the list and export writes it.
 */
package cyvoNix.IO.file;

import cyvoNix.som.Som;
import cyvoNix.util.TextIO;
import cyvoNix.util.som.MinkowskiDistance;

import java.util.ArrayList;

public class ExportForPeter {

	ArrayList<String> out = new ArrayList<String>();
	Som s;
	public ExportForPeter(Som s) {
		this.s = s;
		for( int i=0; i<s.xdim; i++) {
			for( int j=0; j<s.ydim; j++) {
				double[] cell = s.som[i][j];
				if(j-1>=0) {
					double[] neighbor = s.som[i][j-1];
					double v = MinkowskiDistance.getMinkowskiDistance(cell, neighbor, 2);
					out.add("C("+i+","+j+");C("+i+","+(j-1)+"):"+String.valueOf(v));
				}
				if(i+1!=s.xdim) {
					double[] neighbor = s.som[i+1][j];
					double v = MinkowskiDistance.getMinkowskiDistance(cell, neighbor, 2);
					out.add("C("+i+","+j+");C("+(i+1)+","+j+"):"+String.valueOf(v));
				}
				if(j+1!=s.ydim) {
					double[] neighbor = s.som[i][j+1];
					double v = MinkowskiDistance.getMinkowskiDistance(cell, neighbor, 2);
					out.add("C("+i+","+j+");C("+i+","+(j+1)+"):"+String.valueOf(v));
				}
				if(i-1>=0) {
					double[] neighbor = s.som[i-1][j];
					double v = MinkowskiDistance.getMinkowskiDistance(cell, neighbor, 2);
					out.add("C("+i+","+j+");C("+(i-1)+","+j+"):"+String.valueOf(v));
				}
			}
		}
	}
	
	public void export() {
		TextIO tio = new TextIO();
		// The file is efp.txt in the working directory, with one "C(i,j);C(k,l):distance" entry
		// per neighbour pair.
		tio.saveFile(out, "./efp.txt");
		System.out.println("saved");
	}
}
