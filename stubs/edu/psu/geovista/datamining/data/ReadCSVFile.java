// Stand-in for edu.psu.geovista.datamining.data.ReadCSVFile of the outside GeoVista data-mining library
// (served by no registry): reads a comma separated table (first column = unit ID) and writes result tables.
package edu.psu.geovista.datamining.data;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class ReadCSVFile {
	public int rowCount, colCount;
	/** values[row][col] as text; values[i][0] is the unit ID. */
	public String[][] values;
	private String[] header;

	public ReadCSVFile(String file, boolean hasHeader) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		BufferedReader in = new BufferedReader(new FileReader(file));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				if (line.trim().length() == 0) continue;
				String[] cells = line.split(",", -1);
				for (int i = 0; i < cells.length; i++) cells[i] = cells[i].trim().replace("\"", "");
				if (hasHeader && header == null) header = cells;
				else rows.add(cells);
			}
		} finally {
			in.close();
		}
		values = rows.toArray(new String[rows.size()][]);
		rowCount = values.length;
		colCount = header != null ? header.length : (rowCount > 0 ? values[0].length : 0);
		if (header == null) {
			header = new String[colCount];
			for (int i = 0; i < colCount; i++) header[i] = "V" + i;
		}
	}

	/** Every column becomes a numeric attribute; text that is no number is NaN. */
	public DataSetByInstances getDataSetByInstances() {
		InstanceData[] inst = new InstanceData[rowCount];
		for (int i = 0; i < rowCount; i++) {
			double[] v = new double[colCount];
			for (int j = 0; j < colCount; j++) {
				try {
					v[j] = Double.parseDouble(values[i][j]);
				} catch (RuntimeException e) {
					v[j] = Double.NaN;
				}
			}
			inst[i] = new InstanceData(i, v);
		}
		return new DataSetByInstances(header, inst);
	}

	public static void writeToCSV(String[] colNames, String[] rowNames, double[][] v, String file) {
		String[][] cells = new String[v.length][];
		for (int i = 0; i < v.length; i++) {
			cells[i] = new String[v[i].length];
			for (int j = 0; j < v[i].length; j++) cells[i][j] = String.valueOf(v[i][j]);
		}
		write(colNames, rowNames, cells, file);
	}

	public static void writeToCSV(String[] colNames, String[] rowNames, int[][] v, String file) {
		String[][] cells = new String[v.length][];
		for (int i = 0; i < v.length; i++) {
			cells[i] = new String[v[i].length];
			for (int j = 0; j < v[i].length; j++) cells[i][j] = String.valueOf(v[i][j]);
		}
		write(colNames, rowNames, cells, file);
	}

	private static void write(String[] colNames, String[] rowNames, String[][] cells, String file) {
		File f = new File(file);
		if (f.getAbsoluteFile().getParentFile() != null) f.getAbsoluteFile().getParentFile().mkdirs();
		try {
			PrintWriter out = new PrintWriter(f);
			out.println(String.join(",", colNames));
			for (int i = 0; i < cells.length; i++) out.println(rowNames[i] + "," + String.join(",", cells[i]));
			out.close();
		} catch (IOException e) {
			System.err.println("Cannot write " + file + ": " + e);
		}
	}
}
