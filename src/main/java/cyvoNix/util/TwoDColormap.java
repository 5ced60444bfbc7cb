/*
 * Builds an xdim-by-ydim grid of colours whose row and column position drive the colour, by
 * channel blending, CIELab or XYZ as chosen by the colorMap string. The constructor fixes the
 * style; getColorMatrix or getColorList then stores the dimensions and refills gridcolors through
 * setGridColors, so each call rebuilds and replaces the previous grid.
 */
package cyvoNix.util;

import java.awt.Color;

import org.sydevel.processing.utils.colour.CIELab;

public class TwoDColormap {

	private Color[][] gridcolors;

	private int xdim, ydim;

	private boolean squared = false;

	private float fixcolor, alpha;

	private ColoringScheme colortype;

	private String colorMap;

	public TwoDColormap(boolean squared, float fixcolor, float alpha, ColoringScheme colortype, String colorMap) {
		this.squared = squared;
		this.fixcolor = fixcolor;
		this.alpha = alpha;
		this.colortype = colortype;
		this.colorMap = colorMap;
	}

	public Color[][] getColorMatrix(int xdim, int ydim) {
		this.xdim = xdim;
		this.ydim = ydim;

		setGridColors();

		return gridcolors;
	}

	public Color[] getColorList(int xdim, int ydim) {
		this.xdim = xdim;
		this.ydim = ydim;

		setGridColors();

		Color[] colorlist = new Color[xdim * ydim];

		for (int i = 0; i < xdim; i++) {
			for (int i2 = 0; i2 < ydim; i2++) {
				// The list is ordered by column index first: cell [i][i2] goes to i2*xdim+i, so
				// with xdim=3 cell [2][1] lands at 5.
				int i3 = i2 * xdim + i;
				colorlist[i3] = gridcolors[i][i2];
			}
		}

		return colorlist;
	}

	private void setGridColors() {
		gridcolors = new Color[xdim][ydim];

		for (int i = 0; i < xdim; i++) {
			for (int j = 0; j < ydim; j++) {

				// Rows are flipped so i=0 gets the largest index; with squared set both indexes
				// are halved, so xdim=5 gives rows 2,1,1,0,0 and a row fraction that tops out at
				// 0.5.
				int i0 = xdim - 1 - i;
				int j0 = j;

				if (squared) {
					i0 = i0 / 2;
					j0 = j0 / 2;
				}
				
				// Only HE, CIELab and XYZ fill a cell; any other string leaves every cell null.
				if (colorMap.equals("HE")) {
					gridcolors[i][j] = getHESOMColor(i0, j0, xdim, ydim, fixcolor, alpha, colortype);
				}
				if (colorMap.equals("CIELab")) {
					gridcolors[i][j] = getCIEColor(i0, j0, xdim, ydim, fixcolor, alpha, colortype);
				}
				if (colorMap.equals("XYZ")) {
					gridcolors[i][j] = getXYZColor(i0, j0, xdim, ydim, fixcolor, alpha, colortype);
				}
			}
		}
	}

	public static Color getCIEColor(int row, int column, int xdim, int ydim,
			float fixcolor, float alfa, ColoringScheme colortype) {
		float x = 0;
		CIELab converter = new CIELab();
		int L = 55;
		double as = -9;
		double ae = 75;

		double bs = -40;
		double be = 59;
		
		double al = ae - as;
		double bl = be - bs;
		
		double bf = xdim / bl;
		double af = ydim / al;
		
		double factor = Math.min(af, bf);
		
		// The row spans bs..be (-40 to 59) and the column as..ae (-9 to 75) at L=55, e.g. row 0
		// gives -40 and row xdim-1 gives 59.
		x = row / (float) (xdim-1);
		x = (float) (x * bl);
		x = (float) (x + bs);

		float y = 0;
		y = column / (float) (ydim-1);
		y = (float) (y * al);
		y = (float) (y + as);

		Color c = converter.getColour(L, y, x, false);

		if (c == null) {
			c = Color.yellow;
			System.out.println(x + " " + y + " " + row + " " + column + " "
					+ ydim + " " + ydim);
		}

		return c;
	}
	
	public static Color getXYZColor(int row, int column, int xdim, int ydim,
			float fixcolor, float alfa, ColoringScheme colortype) {
		float x = 0;
		ColorSpaceConverter csc = new ColorSpaceConverter("D65");
		
		int L = 50;
		
		// Row and column fractions are scaled to 0..100 and passed as the first two XYZ values,
		// with the third fixed at 100 under D65.
		x = row / (float) (xdim-1);
		x *= 100;

		float y = 0;
		y = column / (float) (ydim-1);
		y *= 100;


		int[] d = csc.XYZtoRGB(x, y, 100.0);
		
		Color c = new Color(d[0], d[1], d[2]);

		if (c == null) {
			c = Color.yellow;
		}

		return c;
	}

	public static Color getHESOMColor(int row, int column, int xdim, int ydim,
			float fixcolor, float alfa, ColoringScheme colortype) {
		float x = 0;
		// Both fractions lie in 0..1 (row 2 of xdim 5 gives 0.5); fixcolor and alfa must too,
		// since Color's float constructor rejects components outside that range; a null colortype
		// takes the RG layout.
		x = (row / (float) (xdim-1));

		float y = 0;
		y = (column / (float) (ydim-1));


		if (colortype == ColoringScheme.RG) {
			return new Color(x, y, fixcolor, alfa);
		} else if (colortype == ColoringScheme.RB) {
			return new Color(x, fixcolor, y, alfa);
		} else if (colortype == ColoringScheme.BR) {
			return new Color(y, fixcolor, x, alfa);
		} else if (colortype == ColoringScheme.BG) {
			return new Color(fixcolor, y, x, alfa);
		} else if (colortype == ColoringScheme.GR) {
			return new Color(y, x, fixcolor, alfa);
		} else if (colortype == ColoringScheme.GB) {
			return new Color(fixcolor, x, y, alfa);
		} else {
			return new Color(x, y, fixcolor, alfa);
		}
	}
}
