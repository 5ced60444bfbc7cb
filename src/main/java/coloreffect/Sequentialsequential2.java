/*
 * Fills a row by column grid of LAB colors in the constructor: lightness falls along i+j from 100
 * to 0, while a and b shift with i-j around a center fixed by theta, alpha and beta.
 */
package coloreffect;

public class Sequentialsequential2 {


	 /**
	  * Angles are in degrees; theta selects which quadrant branch below runs, and at 90 only the
	  * first one does.
	  */
	 private static final double theta = 90, alpha = 60, beta = 75,
	 //physical position of endpoint in degree,angle between 2 lines and the center cone between 2 lines,lightness of center cone
	 maxLightness = 100, minLightness = 0;//range of lightness
	 private int numberoflightnessSteps;
	 private double lightnessStep;
	 public LABcolor[][] labcolor ;

	public Sequentialsequential2(int row, int column) {

		labcolor=new LABcolor[row][column];

		// Cell [i][j] reads lightness[i+j], up to index row+column-2, so the larger of row and
		// column sizes the array.
		numberoflightnessSteps=2*Math.max(row, column)-1;
		//average increament along lightness axis 
		double[]lightness=new double[numberoflightnessSteps];
		lightness[0]=maxLightness;
		lightness[numberoflightnessSteps-1]=minLightness;
		// Example: row 3 gives 5 steps of 25: 100, 75, 50, 25, 0. With row and column 1 the step is
		// infinite and lightness[0] becomes NaN.
		lightnessStep=(maxLightness-minLightness)/(numberoflightnessSteps-1);
		// Rewrites every entry, the two ends included, giving them the same values set just above.
		for(int i=0; i<numberoflightnessSteps; i++){
			lightness[i]=maxLightness-i*lightnessStep;
			// Prints each index and its lightness plus 10 on every construction.
			System.out.println(i);
			System.out.println(lightness[i]+10);
		}
		//lab
		double a=0.0,b=0.0;
		for (int i=0; i<row; i++) {
			// With theta 90, cos(0) is 1 and sin(0) is 0, so a varies only with i-j and b is the
			// center term 100/tan(75°), about 26.8 in every cell.
			for(int j=0; j<column; j++){   if (theta <= 90 && theta >= 0) {
				// Example with row 3: cell [2][0] gives a = 2*100*tan60/(2*sin75*3), about 59.8,
				// and cell [0][2] about -59.8.
				a = Math.cos(Math.toRadians(90- theta)) * (i-j)
					* (maxLightness - minLightness)
					* Math.tan(Math.toRadians(alpha))
					/ (2 * Math.sin(Math.toRadians(beta)) * row)
					+ (maxLightness - minLightness)
					* Math.cos(Math.toRadians(theta))
					/ Math.tan(Math.toRadians(beta));

				// Same offset as a, but divided by column instead of row.
				b = Math.sin(Math.toRadians(90- theta)) * (i-j)
					* (maxLightness - minLightness)
					* Math.tan(Math.toRadians(alpha))
					/ (2 * Math.sin(Math.toRadians(beta)) * column)
					+ (maxLightness - minLightness)
					* Math.sin(Math.toRadians(theta))
					/ Math.tan(Math.toRadians(beta));
			}
			// Later branches measure the offset angle from 180, 270 or 360 but keep the center
			// term based on theta itself.
			if (theta <= 180 && theta > 90) {

				a = Math.cos(Math.toRadians(180 - theta)) * (i-j)
						* (maxLightness - minLightness)
						* Math.tan(Math.toRadians(alpha))
						/ (2 * Math.sin(Math.toRadians(beta)) * row)
						+ (maxLightness - minLightness)
						* Math.cos(Math.toRadians(theta))
						/ Math.tan(Math.toRadians(beta));

				b = Math.sin(Math.toRadians(180 - theta)) * (i-j)
						* (maxLightness - minLightness)
						* Math.tan(Math.toRadians(alpha))
						/ (2 * Math.sin(Math.toRadians(beta)) * column)
						+ (maxLightness - minLightness)
						* Math.sin(Math.toRadians(theta))
						/ Math.tan(Math.toRadians(beta));
			}
			if (theta <= 270 && theta > 180) {
				a = Math.cos(Math.toRadians(270 - theta)) * (i-j)
						* (maxLightness - minLightness)
						* Math.tan(Math.toRadians(alpha))
						/ (2 * Math.sin(Math.toRadians(beta)) * row)
						+ (maxLightness - minLightness)
						* Math.cos(Math.toRadians(theta))
						/ Math.tan(Math.toRadians(beta));

				b = Math.sin(Math.toRadians(270 - theta)) * (i-j)
						* (maxLightness - minLightness)
						* Math.tan(Math.toRadians(alpha))
						/ (2 * Math.sin(Math.toRadians(beta)) * column)
						+ (maxLightness - minLightness)
						* Math.sin(Math.toRadians(theta))
						/ Math.tan(Math.toRadians(beta));
			}
			if (theta <= 360 && theta > 270) {
				a = Math.cos(Math.toRadians(360 - theta)) * (i-j)
						* (maxLightness - minLightness)
						* Math.tan(Math.toRadians(alpha))
						/ (2 * Math.sin(Math.toRadians(beta)) * row)
						+ (maxLightness - minLightness)
						* Math.cos(Math.toRadians(theta))
						/ Math.tan(Math.toRadians(beta));

				b = Math.sin(Math.toRadians(360 - theta)) * (i-j)
						* (maxLightness - minLightness)
						* Math.tan(Math.toRadians(alpha))
						/ (2 * Math.sin(Math.toRadians(beta)) * column)
						+ (maxLightness - minLightness)
						* Math.sin(Math.toRadians(theta))
						/ Math.tan(Math.toRadians(beta));
			}
			// Equal i+j means equal lightness; with row 2 and column 3, cell [1][2] reads index 3,
			// which holds 25, and index 4 is never read.
			double L=lightness[i+j];
			labcolor[i][j]=new LABcolor(L,a,b);
		}
		}
	}




}
