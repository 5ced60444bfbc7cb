/*
 * Turns a text list of neighbour pairs into one Hashtable per unit, indexed by the row that
 * shapeIDtoIndex gives each unit ID. Regionalization.buildTree reads these tables.
 */
package edu.sc.geography.datamining.regionization;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * Reading of contiguity (.ctg) files.
 */
public class RegUtil {

	/**
	 * Reads a contiguity file: comma separated lines "unitID,neighbourID[,sharedBorderLength]", one
	 * pair a line, IDs as in the first column of the data CSV. A first line that names no known unit
	 * is taken as a header. Each pair is entered both ways: out[i] maps the index of every neighbour
	 * (Integer) to the shared border length (Float, 1 when not given).
	 *
	 * @throws Exception when the file cannot be read or names an unknown unit
	 */
	public static void readCCMatrix(Hashtable[] out, String ctgPath, HashMap<String, Integer> shapeIDtoIndex)
			throws Exception {
		for (int i = 0; i < out.length; i++) out[i] = new Hashtable<Integer, Float>();
		BufferedReader in = new BufferedReader(new FileReader(ctgPath));
		try {
			String line;
			int lineNo = 0;
			while ((line = in.readLine()) != null) {
				lineNo++;
				String[] f = line.split(",");
				if (line.trim().length() == 0) continue;
				Integer a = shapeIDtoIndex.get(f[0].trim());
				if (a == null && lineNo == 1) continue;
				Integer b = f.length > 1 ? shapeIDtoIndex.get(f[1].trim()) : null;
				if (a == null || b == null) throw new Exception("unknown unit in " + ctgPath + " line " + lineNo + ": " + line);
				Float w = f.length > 2 ? Float.valueOf(f[2].trim()) : Float.valueOf(1f);
				// Self pairs are dropped, and a repeated pair overwrites the earlier weight.
				// Example: "A,B,12.5" puts 12.5 under B in A's table and under A in B's table.
				if (a.intValue() == b.intValue()) continue;
				out[a].put(b, w);
				out[b].put(a, w);
			}
		} finally {
			in.close();
		}
	}
}
