/*
 * Builds a TMatrix of type-to-type transitions for one class over time. Every constructor stores
 * its settings and runs calculate at once, so getMatrix returns a finished result. For each pair
 * of time points interval steps apart, every object id goes into a bucket keyed "fromType-toType",
 * with "ne" when the object has no entry at that time. The buckets are then added to the matrix
 * under the label "t1-t2".
 */
package quariRix;

import quariRix.data.TMatrix;

import java.util.ArrayList;
import java.util.HashMap;

import main.Controller;

import model.DataEntry;
import model.DataModel;

public class CalculateMatrix {
	DataModel dm;
	int interval=1;
	String className;
	/**
	 * This is the position of className in each DataEntry's type list and is used to read an
	 * object's type.
	 */
	int classIndex;
	TMatrix matrix;
	private boolean useSelectedTPs=false;
	private Controller controller=null;

	

	public CalculateMatrix(DataModel dm, String className){
		this.dm = dm;
		this.className = className;
		classIndex = dm.getClassIndex(className);

		matrix = new TMatrix(dm,className);
		calculate();
		
	}
	

	
	public CalculateMatrix(DataModel dm, String className, int interval){
		this.dm = dm;
		this.className = className;
		classIndex = dm.getClassIndex(className);
		this.interval = interval;

		matrix = new TMatrix(dm,className);
		calculate();
		
	}
	
	public CalculateMatrix(DataModel dm, String className, int interval, boolean useSelectedTPs, Controller controller){
		this.dm = dm;
		this.className = className;
		classIndex = dm.getClassIndex(className);
		this.interval = interval;

		matrix = new TMatrix(dm,className);
		this.useSelectedTPs  = useSelectedTPs;
		this.controller = controller;
		calculate();
	}
	
	public TMatrix getMatrix(){
		return matrix;
	}
	
	


	

	private void calculate() {
		ArrayList<Long> tp=dm.getTimeIDs(true);
		ArrayList<Integer> oids = dm.getObjectIDs(false);
		
		// Selected moments are indices into the sorted time ids. Only the five-argument
		// constructor sets the controller that this branch needs.
		if(useSelectedTPs){
			ArrayList<Long> tp2 = new ArrayList<Long>();
			for(int i=0;i<controller.getSelectedTimeMoments().size();i++){
				tp2.add(tp.get(controller.getSelectedTimeMoments().get(i)));
			}
			tp=tp2;
		}
			
		
		
		
		ArrayList<String> ty = dm.getTypes(className, false);
		//matrix von type zu type
		HashMap<String,ArrayList<Integer>> ft = new HashMap<String,ArrayList<Integer>>();
		ArrayList<String> ftl = new ArrayList<String>();
		ft.put("ne-ne", new ArrayList<Integer>());
		ftl.add("ne-ne");

		// With 5 time points and interval 2 the pairs are t0-t2 and t2-t4. The loop stops before
		// i=4 because i must stay below size minus interval.
		for(int i=0; i<tp.size()-interval;i=i+interval){
			ft = new HashMap<String,ArrayList<Integer>>();
			for(int i3=0; i3<ty.size();i3++){
				String ty1 = ty.get(i3);
				for(int i1=0; i1<ty.size();i1++){
					String ty2 = ty.get(i1);
					ft.put(ty1+"-"+ty2, new ArrayList<Integer>());
					ftl.add(ty1+"-"+ty2);
				}
				ft.put(ty1+"-ne", new ArrayList<Integer>());
				ftl.add(ty1+"-ne");
			}
			//dummy der gefuellt wird wenn ein Punkt neu auftaucht bzw. verschwindet
			ft.put("ne-ne", new ArrayList<Integer>());
			ftl.add("ne-ne");
			
			long t1=tp.get(i);
			long t2=0;
			if(i+interval < tp.size()){
				t2=tp.get(i+interval);}
			else{
				t2=tp.get(tp.size()-1);
			}
				
			for(int i2=0;i2<oids.size();i2++){
				DataEntry de1 = dm.get(t1, oids.get(i2));
				DataEntry de2 = dm.get(t2, oids.get(i2));
				
				//wenn ein Punkt verannden werden soll kann er nicht bereits verschwunden sein
				
				String ty1="";
				if(de1==null)ty1="ne";
				else
					ty1 = de1.getTypes().get(classIndex);
			
				String ty2="";
				if(de2==null)ty2="ne";
				else
					ty2 = de2.getTypes().get(classIndex);
				
				// Keys exist for every type pair, for type-ne and for ne-ne, but not for ne-type.
				// Objects absent at t1 but present at t2 therefore find no bucket and are skipped.
				if(ft.get(ty1+"-"+ty2)!=null)
					ft.get(ty1+"-"+ty2).add(oids.get(i2));
			}
			
			
			matrix.addTimeMatrix(ft,t1+"-"+t2);

		}
	}

}
