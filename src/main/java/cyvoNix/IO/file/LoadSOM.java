/*
 * Parses a space-separated SOM text file into rows of Doubles: row 0 holds the header values
 * reordered as {xdim, ydim, length}, and each later line becomes one row.
 */
package cyvoNix.IO.file;

import cyvoNix.util.TextIO;

import java.util.ArrayList;

public class LoadSOM {
	private String p;
	ArrayList<Double[]> som = new ArrayList<Double[]>();

	public LoadSOM( String path ) {
		this.p = path;
	}
	
	public void load() {
		
		TextIO tio = new TextIO();
		ArrayList<String> al = tio.readFile(p);
		
		// Header token 1, the topology word ("rect" in files SomDataIO writes), is skipped; a
		// non-numeric token anywhere else throws NumberFormatException.
		String[] header = al.get(0).split(" ");
		Double length = Double.valueOf(header[0]);
		Double xDim = Double.valueOf(header[2]);
		Double yDim = Double.valueOf(header[3]);
		Double[] headerValues = { xDim,yDim,length};
		som.add(headerValues);
		
		for(int i=1; i<al.size();i++) {
			String[] line = al.get(i).split(" ");
			Double[] values = new Double[line.length];
			
			for(int j=0; j<line.length; j++) {
				values[j] = Double.valueOf(line[j]);
			}
			som.add(values);
		}
		
	}
	
	public ArrayList<Double[]> getSom() {
		return som;
	}
}
