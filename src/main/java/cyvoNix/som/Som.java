/*
 * Holds a map's prototype vectors and converts between the grid form som[x][y] and the flat row
 * list of codebook files, through setSomData and getSomData2.
 */
package cyvoNix.som;

import cyvoNix.IO.file.LoadSOM;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The codebook of a self organizing map: som[x][y] is the prototype vector of cell (x, y). As rows,
 * cell (x, y) is row y*xdim + x, the order of SOM_PAK codebook files and of every cell index in the tool.
 */
public class Som {

	public int xdim, ydim, vdim;
	public double[][][] som;

	/**
	 * An all-zero map of the set's size.
	 */
	public Som(SomParameterSet sps) {
		xdim = sps.getXdim();
		ydim = sps.getYdim();
		vdim = sps.getVdim();
		som = new double[xdim][ydim][vdim];
	}

	/**
	 * Reads a SOM_PAK codebook file ("vdim topology xdim ydim neighbourhood", then one row per cell).
	 */
	public Som(String path) throws IOException {
		if (!new File(path).isFile())
			throw new FileNotFoundException(path);
		// Parse failures in LoadSOM arrive as runtime exceptions and are turned into an
		// IOException that names the path.
		LoadSOM ls = new LoadSOM(path);
		try {
			ls.load();
		} catch (RuntimeException e) {
			throw new IOException("bad SOM file " + path, e);
		}
		ArrayList<Double[]> rows = ls.getSom();
		// The first returned row carries xdim at index 0 and ydim at index 1; cell rows follow,
		// and rows beyond xdim * ydim are ignored.
		xdim = rows.get(0)[0].intValue();
		ydim = rows.get(0)[1].intValue();
		if (rows.size() - 1 < xdim * ydim)
			throw new IOException("SOM file " + path + " has " + (rows.size() - 1) + " rows, not " + xdim * ydim);
		double[][] data = new double[xdim * ydim][];
		for (int i = 0; i < data.length; i++) {
			Double[] r = rows.get(i + 1);
			data[i] = new double[r.length];
			for (int j = 0; j < r.length; j++)
				data[i][j] = r[j];
		}
		setSomData(data);
	}

	public double[][] getSomData2() {
		// For xdim 3, cell (1, 1) is row 4. The rows are the map's own arrays, not copies, so
		// changing them changes the map.
		double[][] rows = new double[xdim * ydim][];
		for (int y = 0; y < ydim; y++)
			for (int x = 0; x < xdim; x++)
				rows[y * xdim + x] = som[x][y];
		return rows;
	}

	public void setSomData(double[][] rows) {
		// vdim comes from the first row; xdim and ydim must already be set, and rows needs at
		// least xdim * ydim entries. Each row is cloned, so the caller's arrays stay separate.
		vdim = rows[0].length;
		som = new double[xdim][ydim][];
		for (int y = 0; y < ydim; y++)
			for (int x = 0; x < xdim; x++)
				som[x][y] = rows[y * xdim + x].clone();
	}
}
