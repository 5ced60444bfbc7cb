package cyvoNix.util.som;

import cyvoNix.som.Som;
import cyvoNix.som.SomParameterSet;

import java.util.Vector;

public class TrainJSomThread extends Thread {
	
	private Som s;
	private SomParameterSet sps;
	Vector<double[]> in;
	
	/**
	 * Joins the given group so that TrainSom can wait on the group's active count.
	 */
	public TrainJSomThread(SomParameterSet set, Vector<double[]> input, Som som, ThreadGroup group, String threadName){
		super(group, threadName);
		this.in = input;
		this.sps = set;
		this.s= som;
	}
	
	@Override
	public void run(){
		
	}
}
