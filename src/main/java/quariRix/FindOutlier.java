package quariRix;

import quariRix.data.Outlier;

import java.util.ArrayList;
import java.util.HashMap;

import model.DataEntry;
import model.DataModel;

/**
 * For each pair of time points interval steps apart, records class transitions that only a few
 * objects follow.
 */
public class FindOutlier {
		
		DataModel dm;
		int interval = 1;
		String className;
		int classIndex;
		double border;
		
		private ArrayList<Outlier> out = new ArrayList<Outlier>();
		private boolean lookAtNe = false;
		
		ArrayList<Integer> oids;
		boolean oidsSet;
		
		public FindOutlier(DataModel dm, String className, int border) {
			this.dm = dm;
			this.className = className;
			oids = dm.getObjectIDs(false);
			classIndex = dm.getClassIndex(className);
			this.border = border;
			this.calculate();
			
		}
		
		public FindOutlier(DataModel dm, String className, double border, int interval) {
			this.dm = dm;
			this.className = className;
			classIndex = dm.getClassIndex(className);
			this.border = border;
			this.oids = dm.getObjectIDs(false);
			this.interval = interval;
			
			this.calculate();
		}

		/**
		 * calculate already ran in the constructor, so changing this afterwards does not change
		 * getOutlier.
		 */
		public void setLookAtNe(boolean b) {
			lookAtNe = b;
		}
		
		public ArrayList<Outlier> getOutlier() {
			return out;
		}
		
		private void calculate() {
			
			// get all time ids
			ArrayList<Long> tp = dm.getTimeIDs(true);
			ArrayList<String> ty = dm.getTypes(className, false);
			
			// all transitions between two types, "ne" means not existing
			
			HashMap<String, ArrayList<Integer>> ft = new HashMap<String, ArrayList<Integer>>();
			ArrayList<String> ftl = new ArrayList<String>();
			
			// Keys are "from-to", with "ne" for an object missing at that time. Only type-type,
			// type-ne and ne-ne keys exist, so objects that appear (ne-type) are dropped by the
			// null check below.
			for (int i=0;i<ty.size(); i++) {
				String ty1 = ty.get(i);
				for (int i1=0;i1<ty.size(); i1++) {
					String ty2 = ty.get(i1);
					ft.put((ty1+"-"+ty2), new ArrayList<Integer>());
					ftl.add((ty1+"-"+ty2));
				}
				ft.put((ty1+"-ne"), new ArrayList<Integer>());
				ftl.add((ty1+"-ne"));
			}
			
			ft.put(("ne-ne"), new ArrayList<Integer>());
			ftl.add(("ne-ne"));
			
			// The last window is cut to the last time point: 10 time points with interval 4 give
			// the pairs 0-4, 4-8 and 8-9.
			for (int i=0; i<tp.size()-1; i+=interval) {
					
					// get current time point
					long t1 = tp.get(i);
					long t2;
					if((i+interval<tp.size())){
						t2=tp.get(i+interval); // for interval
					} else {
						t2=tp.get(tp.size()-1);
					}
						
					int count1=0;
					int count2=0;
					//for all object ids
					for (int i2=0; i2<oids.size(); i2++) {
						
						// get current elements
						DataEntry de1 = dm.get(t1, oids.get(i2));
						DataEntry de2 = dm.get(t2, oids.get(i2));
						
						String ty1;
						String ty2;
						
						if (de1 == null) {
								ty1 = "ne";
								if(lookAtNe) count1++;
						} else {
							ty1 = de1.getTypes().get(classIndex);
							count1++;
						}
						
						if (de2 == null) {
							ty2 = "ne";
							if(lookAtNe) count2++;
						} else {
							ty2 = de2.getTypes().get(classIndex);
							count2++;
						}
						
						if (ft.get(ty1+"-"+ty2) != null) {
							ft.get(ty1+"-"+ty2).add(oids.get(i2));
						}
						
					}
					
					// outlier records from relative change and minimum change
					int count = Math.max(count1, count2);
					
					boolean outlierFound = false;
					// for all combinations
					for (int i2=0; i2<ftl.size(); i2++) {
						
						// get list containing the object ids
						String group = ftl.get(i2);

						// Each list is cleared after its window, which is why the Outlier gets a
						// copy. va = count / 100 * n: 200 objects and n = 3 give 6, and the group
						// is recorded when va is below border.
						int n = ft.get(group).size();
						
						if (n != 0) {
						
							// check if it is a valid outlier
							double va = (double) count / 100d * n; 
							
							//look at norm changes and number of changes
							if (va < border && n > 0) {

								//get Outlier as object
								Outlier o1 = new Outlier(t1, t2, group.split("-")[0], group.split("-")[1], new ArrayList<Integer>(ft.get(group)));
								
								//add to general outlier list
								out.add(o1);
								outlierFound = true;
							}
							
							
							// clear list
							ft.get(group).clear();
						}
					}
					
				}
			}

	}
