/*
 * Holds a transition between two names over times t1 to t2 with its object ids; the given list is
 * stored by reference.
 */
package quariRix.data;

import java.util.ArrayList;

public class Outlier {
	public long t1;
	public long t2;
	public String from;
	public String to;
	public ArrayList<Integer> ids=new ArrayList<Integer>();
	public Outlier(long t1, long t2, String from, String to,ArrayList<Integer> ids) {
		super();
		this.t1 = t1;
		this.t2 = t2;
		this.from = from;
		this.to = to;	
		this.ids=ids;
	}
	

}
