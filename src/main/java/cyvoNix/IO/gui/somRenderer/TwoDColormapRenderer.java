/*
 * Colors a grid of panels, one per SOM neuron, from a two-dimensional colormap built with the
 * configured color map name. renderSOM picks linear or nonlinear mode and returns the same panel
 * array it was given. Linear mode takes one color per neuron straight from the colormap's list.
 * Nonlinear mode samples a finer color matrix and places each neuron by its cumulative Euclidean
 * distance to its neighbors along its row and column, so neurons whose weight vectors differ more
 * get colors further apart.
 */
package cyvoNix.IO.gui.somRenderer;

import cyvoNix.DataModel.SomData;
import cyvoNix.config.Config;
import cyvoNix.util.ColoringScheme;
import cyvoNix.util.TwoDColormap;
import cyvoNix.util.som.MinkowskiDistance;

import java.awt.Color;

import javax.swing.JPanel;

public class TwoDColormapRenderer {

	public JPanel[] renderSOM(JPanel[] jps, SomData sd, boolean lin) {
		if(lin)
  		render(jps, sd);
  	else
  		render_nonlinear(jps, sd);
		
  	return jps;
	}

	private void render(JPanel[] jps, SomData sd) {
		TwoDColormap tdcm = new TwoDColormap(false, 0.5f, 1, ColoringScheme.GB, Config.colorMap);  
		// Panel i gets colorlist[i], so the panel count must not exceed the list length.
		Color[] colorlist = tdcm.getColorList(sd.som.xdim, sd.som.ydim);
		
		for (int i = 0; i < jps.length; i++) {
	    jps[i].setBackground(colorlist[i]);
		}
	}

	private void render_nonlinear(JPanel[] jps, SomData sd) {
		TwoDColormap tdcm = new TwoDColormap(false, 0.5f, 1, ColoringScheme.GB, Config.colorMap);
		 
		// Anzahl der Farben in der Colormap
		int cmx = (sd.som.xdim - 1) * 10;
		// Ten matrix cells per gap between neighboring neurons, e.g. xdim 5 gives 40; a map one
		// neuron wide or tall is raised to 1 below.
		int cmy = (sd.som.ydim - 1) * 10;
		
		if (cmx < 1) cmx = 1;
		if (cmy < 1) cmy = 1;
		
		Color[][] colormatrix = tdcm.getColorMatrix(cmx, cmy);
		
		// als Output
		Color[] colors = new Color[sd.som.xdim * sd.som.ydim];		
		
		// horizontale Abstaende
		double[][] rdist = new double[sd.som.xdim - 1][sd.som.ydim];
		// vertikale Abstaende		
		double[][] cdist = new double[sd.som.xdim][sd.som.ydim - 1];
		
		// tatsaechliche Position im 2D - Farbraum
		int[][][] pos = new int[sd.som.xdim][sd.som.ydim][2];
		
		
				
		// summe einer Reihe
		double[] rowSum = new double[sd.som.ydim];
		
		// Guards xdim 1, where rdist has no columns; p = 2 makes the Minkowski distance Euclidean.
		if(rdist.length > 0)
  		for(int y = 0; y < rdist[0].length; y++) {
  			double summe = 0;
  			
  	    for (int x = 0; x < rdist.length; x++) {
   		    double[] a = sd.som.som[x][y];
   		    double[] b = sd.som.som[x + 1][y];
   		    rdist[x][y] = MinkowskiDistance.getMinkowskiDistance(a, b, 2);
   		    summe += rdist[x][y];
  	    }
  	    rowSum[y] = summe;
  		}

  		double[] columnSum = new double[cdist.length];
  		
  		if(cdist.length > 0)
  		for(int x = 0; x < cdist.length; x++) {
  			double summe = 0;
  	    
  			for (int y = 0; y < cdist[0].length; y++) {
   		    double[] a = sd.som.som[x][y];
   		    double[] b = sd.som.som[x][y + 1];

   		    cdist[x][y] = MinkowskiDistance.getMinkowskiDistance(a,b,2);
   		    summe += cdist[x][y];
  	    }
  	    columnSum[x] = summe;
  		}

  		int px = 0;
  		int py;  		
  		int xdi =  (sd.som.xdim - 1);
  		int ydi  = (sd.som.ydim - 1);
  		xdi = xdi * 10;
  		ydi = ydi * 10;

  		for (int x = 0; x < pos.length; x++) {
  			System.out.println("------------------------------------------------------------");  			
  			py = 0;
  			for (int y = 0; y < pos[0].length; y++) {
  				if(y != 0) {
  					py = pos[x][y-1][1];
  					
  					// nKasten / summe / Kasten gleich z.B. vertikale Pixel.
  					double a = (sd.som.ydim - 1) * 10 - 1;
  					double b =  columnSum[x];
  					double d =  cdist[x][y - 1];
  				
  					System.out.print(py + "+"+"(" + a + "(" + "/" + "(" + b + "/" + d + "))");
  					// Adds this gap's share of the column's total distance, scaled to a, the last
  					// matrix index. E.g. ydim 3 gives a = 19; with gaps 1 and 3 (sum 4), py
  					// becomes 4, then (int)(4 + 14.25) = 18, so positions stay inside the matrix.
  					py = (int)(py + a/(b/d));
  					
  					System.out.print("=" + py);
  					System.out.println();
  				}
  				
  				if(x != 0) {
  					px = pos[x - 1][y][0];
  					double a = (sd.som.xdim - 1) * 10 - 1;
  					double b =  rowSum[y];
  					double d =  rdist[x - 1][y];
  					px = (int)(px + a/(b/d));
  				}
  				
			    pos[x][y][0] = px;
			    pos[x][y][1] = py;
			    
			    // Output is row-major by y, while the weights are indexed [x][y].
			    int posi2 = y * sd.som.xdim + x;
			    
			    colors[posi2] = colormatrix[px][py];
  			}
  		}
		
		for (int i = 0; i < jps.length; i++) {
	    jps[i].setBackground(colors[i]);
		}
	}
}
