/*
 * Builds a vclass by hclass LAB grid: rows step lightness evenly from maxlightness down to
 * minlightness, and columns step hue around a circle of the given radius from startinghue, shifted
 * by dx.
 */
package coloreffect;

public class Qua extends SchemeObject{
	public LABcolor[][] labcolor ;
	public Qua(int vclass, int hclass, int maxlightness, int minlightness, int radius, int dx, int dy, int startinghue){
		int[]lightness=new int[vclass];
		lightness[0]=maxlightness;
		lightness[vclass-1]=minlightness;
		double lightnessStep=(double)(maxlightness-minlightness)/(vclass-1);
		for(int i=1; i<vclass-1; i++){
			lightness[i]=(int)(maxlightness-i*lightnessStep);
		}
		labcolor=new LABcolor[vclass][hclass];
		// This is integer division, so hclass 7 gives 51-degree slices.
		double eachslice=360/hclass;
		double L,A,B;
		for (int i=0; i<vclass; i++){
			L=lightness[i];
			for (int j=0; j<hclass; j++){
				double realangle=j*eachslice+startinghue;
				A=radius*Math.cos(Math.toRadians(realangle));
				B=radius*Math.sin(Math.toRadians(realangle));
				A +=dx*Math.cos(Math.toRadians(startinghue));
				B +=dx*Math.sin(Math.toRadians(startinghue));
				// L carries over between columns, so column j gets the row lightness plus
				// (j+1)*dy.
				L += dy;
				labcolor[i][j]=new LABcolor(L,A,B);
			}
		}
	}

}
