package cyvoNix.util.som;

import cyvoNix.som.Som;
import cyvoNix.som.SomParameterSet;

import java.util.Random;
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
	
	/**
	 * Trains the Som in Java, as the SOM_PAK engine does: random initialisation within the range
	 * of the input, then the ordering phase ("...I" values) and the main phase, each with a bubble
	 * neighbourhood on the rectangular grid whose radius and rate fall linearly to 0, so the last
	 * steps move the best unit only.
	 */
	@Override
	public void run(){
		Random r = new Random(1);
		double[][] rows = new double[s.xdim*s.ydim][s.vdim];
		for(int k=0; k<s.vdim; k++){
			double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
			for(double[] v : in){
				min = Math.min(min, v[k]);
				max = Math.max(max, v[k]);
			}
			for(int u=0; u<rows.length; u++)
				rows[u][k] = min + r.nextDouble()*(max-min);
		}
		s.setSomData(rows);
		train(sps.getGlobalIterationsI(), sps.getLearningDistanceInitialI(), sps.getLearningRateInitialI(), r);
		train(sps.getGlobalIterations(), sps.getLearningDistanceInitial(), sps.getLearningRateInitial(), r);
	}
	
	private void train(long rlen, double radius, double alpha, Random r){
		for(long t=0; t<rlen; t++){
			double f = 1.0 - (double)t/rlen;
			double a = alpha*f;
			double rad = radius*f;
			double[] v = in.get(r.nextInt(in.size()));
			int bx = 0, by = 0;
			double best = Double.MAX_VALUE;
			for(int x=0; x<s.xdim; x++){
				for(int y=0; y<s.ydim; y++){
					double d = 0;
					for(int k=0; k<s.vdim; k++)
						d += (s.som[x][y][k]-v[k])*(s.som[x][y][k]-v[k]);
					if(d < best){
						best = d;
						bx = x;
						by = y;
					}
				}
			}
			for(int x=0; x<s.xdim; x++){
				for(int y=0; y<s.ydim; y++){
					if((x-bx)*(x-bx)+(y-by)*(y-by) <= rad*rad){
						for(int k=0; k<s.vdim; k++)
							s.som[x][y][k] += a*(v[k]-s.som[x][y][k]);
					}
				}
			}
		}
	}
}
