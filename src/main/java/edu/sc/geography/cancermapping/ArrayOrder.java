package edu.sc.geography.cancermapping;

public class ArrayOrder implements Comparable{
  public int id;
  double sortCol;
  /**
   * The constructor for ArrayOrder object
   * @param id
   * @param sortCol - value to sort by
   */
  public ArrayOrder(int id,double sortCol){
      this.id=id;
      this.sortCol=sortCol;
  }
  /**
   * This method is to compare two double values
   */
	@Override
	public int compareTo(Object o) {
		ArrayOrder s=(ArrayOrder)o;
		int flag=0;
		// Values within 1e-5 of each other compare as equal, so a stable sort keeps their original
		// index order.
		if((this.sortCol-s.sortCol)< -1e-5){
			 flag=-1; 
		}
		 else if((this.sortCol-s.sortCol)>1e-5)
		 {
			flag=1; 
		 }
		 else 
		 {
			flag=0;
		 }
		 return flag;
	}
}
