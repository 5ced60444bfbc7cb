/*
 * main only constructs an instance; getPerceptualDifference returns a zero-filled array of
 * numberofclasses ints.
 */
package coloreffect;

public class perceptualdifference {
	

	private int[] getPerceptualDifference(int[][] colors,int numberofclasses){
	   return new int[numberofclasses];
	}
	
	
	
	public static void main(String[] args){
		new perceptualdifference();
	}
}
