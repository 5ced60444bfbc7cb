/*
 * Trains one Som through JSomPak: it initialises a map of the parameter set's size with bubble
 * neighbourhood and rectangular topology, runs vsom twice, first with the I-suffixed parameters
 * and then the main ones, and copies the resulting float table into the Som as doubles.
 */
package cyvoNix.util.som;

import cyvoNix.som.Som;
import cyvoNix.som.SomParameterSet;

import java.util.Vector;

import melanie.som.jsompak.JSomPak;
import melanie.som.jsompak.JSomPakStruct;
import melanie.som.jsompak.Neigh;
import melanie.som.jsompak.Topol;

public class TrainTSomThread extends Thread {

	Vector<double[]> in = new Vector<double[]>();
	SomParameterSet s;
	Som so;
	
	public TrainTSomThread(SomParameterSet sps, Vector<double[]> input, Som som, ThreadGroup group, String threadName){
		super(group, threadName);
		this.in = input;
		this.s= sps;
		this.so= som;
	}
	
	@Override
	public void run(){
		JSomPakStruct struct;
		
		System.out.println("Init");
		struct = JSomPak.anyInit(s.getLinInit(), in, (short)s.getXdim(), (short)s.getYdim(), Neigh.NEIGH_BUBBLE, Topol.TOPOL_RECT);
		
		struct.dump();
		
		System.out.println("Step 1");
		// The learning distance is cut to int and the rate to float before each pass.
		struct = JSomPak.vsom(struct, false, s.getGlobalIterationsI(), (int)s.getLearningDistanceInitialI(), (float)s.getLearningRateInitialI());
		
		struct.dump();

		System.out.println("Step 2");
		struct = JSomPak.vsom(struct, false, s.getGlobalIterations(), (int)s.getLearningDistanceInitial(), (float)s.getLearningRateInitial());
		
		struct.dump();
		
		System.out.println("Step 3");
		
		double[][] result = floatToDoubleArray(struct.getResult());
		so.setSomData(result);
	}
	
	private double[][] floatToDoubleArray(float[][] fData){
		// Every row is sized from row 0, so the table must be non-empty and rectangular.
		double[][] data = new double[fData.length][fData[0].length];
		
		for(int i = 0; i<fData.length; i++){
			for(int j = 0; j<fData[0].length; j++){
				data[i][j]=fData[i][j];
			}
		}
		
		return data;
	}
}
