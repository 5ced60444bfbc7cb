/*
 * Turns per-area case counts and population counts, one column per variable, into rates and
 * z-score normalized rates, with all the work done in the constructors. Each constructor copies
 * one variable's column into scratch arrays. It then either divides cases by population or runs a
 * local empirical Bayes estimate that shrinks each area's raw rate toward its neighbourhood's
 * pooled rate. It stores a copy and then normalizes in place. Neighbourhoods come either from a
 * caller-supplied index array or from calNeighbor, which uses contiguity lists or grows a set of
 * the nearest centroids until a population threshold is passed. Results are read through the two
 * getters after construction.
 */
package edu.sc.geography.cancermapping;

import edu.psu.geovista.datamining.util.MathUtil;
import edu.sc.geography.datamining.util.SystemOutput;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;

public class EmpiricalBayesSmoother {

	   /**
	    * Indexed [area][variable]; the constructors read one variable at a time as a column, the
	    * same way for pop.
	    */
	   double[][] cancer;//the number of the cancer
	   double[][] pop;//the population variable
	   /**
	    * Row i lists the area indices whose counts are pooled for area i; local_EBS indexes the
	    * counts with every entry, so each entry must be below the area count.
	    */
	   int[][] neighbor;//the neighborhood information
	   double minPop;//the minimum population
	   double[] EBScontrolPopulation;//the control population
	   Hashtable[] contiguity;//the contiguity neighbours of each area
	   /**
	    * Indexed [variable][area], the transpose of the inputs; holds the rates before
	    * normalization.
	    */
	   double[][] original_LEBSRate;//important output to store the EBS rate
       double[][] normalized_LEBSRate;//important output to store the normalized EBS rate
       double[][] cen_distance;//the centroid distance matrix
       /**
        * One flag per variable: false keeps the raw rate cases/population, true applies local_EBS.
        */
       boolean[] smBoolean;//the smoothing option
	   
      /**
       * This constructor accepts the location-based contiguity matrix:
       * @param cancer
       * @param pop
       * @param EBScontrolPopulation: the control population values
       * @param minPop: the minimum pop
       * @param contiguity: the location-based contiguity matrix
       * @param distance:  the centroid distance matrix
       * @param smBoolean: whether each variable is smoothed
       */
	  public EmpiricalBayesSmoother(double[][] cancer,double[][] pop,double[] EBScontrolPopulation,
			                        double minPop,Hashtable[] contiguity,double[][] distance,boolean[] smBoolean) {
		   this.contiguity = contiguity;
		   this.cen_distance = distance;
		   
		   this.cancer = cancer;
		   this.pop = pop;
		   this.minPop = minPop;
	       this.EBScontrolPopulation = EBScontrolPopulation;
	       // Neighbourhoods are computed once from the control population and reused for every
	       // variable, so the threshold is tested against EBScontrolPopulation rather than each
	       // variable's own population.
	       neighbor = calNeighbor(this.EBScontrolPopulation,this.minPop,this.contiguity,cen_distance);
	       this.smBoolean = smBoolean;
           
	       // n is the number of areas and sdlen the number of variables; cancer[0] must exist, so
	       // an empty array throws ArrayIndexOutOfBoundsException.
	       int n = cancer.length;
	       int sdlen = cancer[0].length;
	       double[][] temp_originalLocalEBSRate = new double[sdlen][n];
	       double[][] temp_normalizedLocalEBSRate = new double[sdlen][n];
	       double[] temp_cancer = new double[n];
	       double[] temp_pop = new double[n];
	       
	       for(int d=0;d<sdlen;d++){
		      for(int ins=0;ins<n;ins++){
                // Copying into scratch arrays keeps the caller's pop unchanged, because local_EBS
                // overwrites zero populations with 1e-05.
                temp_cancer[ins] = cancer[ins][d];
                temp_pop[ins] = pop[ins][d];
		      }    
		      
		      
		      // Only the first area of the column is checked. A NaN there returns from the
		      // constructor at once, before the two output fields are assigned, and later
		      // variables are not processed.
		      if(Double.isNaN(temp_cancer[0]) || Double.isNaN(temp_pop[0])){
		    	  return;
		      }else{
		    	 double[] temp_LEBS;
		    	 
		    	 if(smBoolean[d] == false){
		    		 temp_LEBS = new double[n]; 
		    		 for(int ins=0;ins<n;ins++){
		    			 // With no smoothing, a zero population gives Infinity for a positive
		    			 // count or NaN for a zero count.
		    			 temp_LEBS[ins] = temp_cancer[ins]/temp_pop[ins];
		    		 }
		    	 }else{
		    		 // local_EBS returns null when an area has zero population but a nonzero
		    		 // count, and System.arraycopy then throws NullPointerException.
		    		 temp_LEBS = local_EBS(temp_cancer, temp_pop, neighbor);
		    	 }
		    	 
		         // The copy must come before normalizingData because that method rewrites
		         // temp_LEBS in place.
		         System.arraycopy(temp_LEBS,0,temp_originalLocalEBSRate[d],0,n);
		         normalizingData(temp_LEBS);
		         for(int ins=0;ins<n;ins++){
		           temp_normalizedLocalEBSRate[d][ins] = temp_LEBS[ins];
		         }
          }
	     }//end for
	          
	       original_LEBSRate = temp_originalLocalEBSRate;
	       normalized_LEBSRate = temp_normalizedLocalEBSRate;	   
	  }
	   
      /**
       * Smooths every variable.
       * @param cancer
       * @param pop
       * @param EBScontrolPopulation
       * @param minPop
       * @param contiguity
       * @param distance
       */
	  public EmpiricalBayesSmoother(double[][] cancer,double[][] pop,double[] EBScontrolPopulation,
			                        double minPop,Hashtable[] contiguity,double[][] distance) { 
		   
		   // Every variable is flagged true, so this constructor always smooths and the unsmoothed
		   // branch below is never taken.
		   boolean[] tSmBoolean = new boolean[cancer[0].length];
		   for(int i=0; i<tSmBoolean.length; i++){
			   tSmBoolean[i] = true;
		   }
		   
		   this.contiguity = contiguity;
		   this.cen_distance = distance;
		   
		   this.cancer = cancer;
		   this.pop = pop;
		   this.minPop = minPop;
	       this.EBScontrolPopulation = EBScontrolPopulation;
	       neighbor = calNeighbor(this.EBScontrolPopulation,this.minPop,this.contiguity,cen_distance);
	       this.smBoolean = tSmBoolean;
           
	       int n = cancer.length;
	       int sdlen = cancer[0].length;
	       double[][] temp_originalLocalEBSRate = new double[sdlen][n];
	       double[][] temp_normalizedLocalEBSRate = new double[sdlen][n];
	       double[] temp_cancer = new double[n];
	       double[] temp_pop = new double[n];
	       
	       for(int d=0;d<sdlen;d++){
		      for(int ins=0;ins<n;ins++){
                temp_cancer[ins] = cancer[ins][d];
                temp_pop[ins] = pop[ins][d];
		      }    
		      
		      if(Double.isNaN(temp_cancer[0]) || Double.isNaN(temp_pop[0])){
		    	  return;
		      }else{
		    	 double[] temp_LEBS;
		    	 
		    	 if(smBoolean[d] == false){
		    		 temp_LEBS = new double[n]; 
		    		 for(int ins=0;ins<n;ins++){
		    			 temp_LEBS[ins] = temp_cancer[ins]/temp_pop[ins];
		    		 }
		    	 }else{
		    		 temp_LEBS = local_EBS(temp_cancer, temp_pop, neighbor);
		    	 }
		    	 
		        System.arraycopy(temp_LEBS,0,temp_originalLocalEBSRate[d],0,n);
		        normalizingData(temp_LEBS);
		        for(int ins=0;ins<n;ins++){
		            temp_normalizedLocalEBSRate[d][ins] = temp_LEBS[ins];
		         }
          }
	     }//end for
	          
	       original_LEBSRate = temp_originalLocalEBSRate;
	       normalized_LEBSRate = temp_normalizedLocalEBSRate;	   
	  }
	  
	  /**
	   * Uses the supplied neighbour rows directly; calNeighbor is not called, so no contiguity or
	   * distance data is needed.
	   */
	  public EmpiricalBayesSmoother(double[][] cancer,double[][] pop,int[][] neighbor, boolean[] smBoolean) {

		   this.cancer = cancer;
		   this.pop = pop;
		   this.smBoolean = smBoolean;
           
	       int n = cancer.length;
	       int sdlen = cancer[0].length;
	       double[][] temp_originalLocalEBSRate = new double[sdlen][n];
	       double[][] temp_normalizedLocalEBSRate = new double[sdlen][n];
	       double[] temp_cancer = new double[n];
	       double[] temp_pop = new double[n];
	       
	       for(int d=0;d<sdlen;d++){
		      for(int ins=0;ins<n;ins++){
		        temp_cancer[ins] = cancer[ins][d];
		        temp_pop[ins] = pop[ins][d];
		      }    
		      
		      if(Double.isNaN(temp_cancer[0]) || Double.isNaN(temp_pop[0])){
		    	  return;
		      }else{
		    	 double[] temp_LEBS;
		    	 
		    	 if(smBoolean[d] == false){
		    		 temp_LEBS = new double[n]; 
		    		 for(int ins=0;ins<n;ins++){
		    			 temp_LEBS[ins] = temp_cancer[ins]/temp_pop[ins];
		    		 }
		    	 }else{
		    		 temp_LEBS = local_EBS(temp_cancer, temp_pop, neighbor);
		    	 }
		    	 
		         System.arraycopy(temp_LEBS,0,temp_originalLocalEBSRate[d],0,n);
		         normalizingData(temp_LEBS);
		         for(int ins=0;ins<n;ins++){
		             temp_normalizedLocalEBSRate[d][ins] = temp_LEBS[ins];
		         }
              }
	         }//end for
	          
	       original_LEBSRate = temp_originalLocalEBSRate;
	       normalized_LEBSRate = temp_normalizedLocalEBSRate;	   
	  }
	   
	  
	  /**
	   * Smooths every column with local_EBS without consulting any smoothing flags.
	   */
	  public EmpiricalBayesSmoother(double[][] cancer,double[][] pop,int[][] neighbor) {

		   this.cancer = cancer;
		   this.pop = pop;
		   this.neighbor = neighbor;
           
	       int n = cancer.length;
	       int sdlen = cancer[0].length;
	       double[][] temp_originalLocalEBSRate = new double[sdlen][n];
	       double[][] temp_normalizedLocalEBSRate = new double[sdlen][n];
	       double[] temp_cancer = new double[n];
	       double[] temp_pop = new double[n];
	       
	       for(int d=0;d<sdlen;d++){
		      for(int ins=0;ins<n;ins++){
                temp_cancer[ins] = cancer[ins][d];
                temp_pop[ins] = pop[ins][d];
		      }    
		      
		      if(Double.isNaN(temp_cancer[0]) || Double.isNaN(temp_pop[0])){
		    	  return;
		      }else{
		         double[] temp_LEBS = local_EBS(temp_cancer, temp_pop, neighbor);
		         System.arraycopy(temp_LEBS,0,temp_originalLocalEBSRate[d],0,n);
		         normalizingData(temp_LEBS);
		         for(int ins=0;ins<n;ins++){
		             temp_normalizedLocalEBSRate[d][ins] = temp_LEBS[ins];
		         }
          }
	     }//end for
	          
	       original_LEBSRate = temp_originalLocalEBSRate;
	       normalized_LEBSRate = temp_normalizedLocalEBSRate;	   
	  }

	  /**
	   * Calculates the neighborhood of each area: contiguity based when the minimum
	   * population is 0, otherwise by centroid distance until the minimum population is reached
	   * @param temp_population
	   * @param temp_minPop
	   * @param temp_contiguity
	   * @param temp_distance
	   * @return the neighbor indices of each area
	   */
	  public int[][] calNeighbor(double[] temp_population,double temp_minPop,Hashtable[] temp_contiguity,double[][] temp_distance){

		  int[][] neighbor = new int[temp_population.length][];
		  for(int i=0; i<temp_population.length; i++){
			  
			  int[] conItem;
			  // The cast truncates, so any minPop from 0 up to but not including 1 (for example
			  // 0.5) selects plain contiguity lists, while 1 or more selects nearest-centroid
			  // growth.
			  if((int)temp_minPop == 0){	  
				  conItem = contiguityItem(i,temp_contiguity); 
			  }else{
				  conItem = contiguityItem(i,temp_population,temp_minPop,temp_distance);
			  }	  
			  neighbor[i] = conItem;
		  }
		  
		  return neighbor;
	  }
	  
	  
	  /**
	   * Mean-standard deviation (z-score) normalization, done in place.
	   * Note: the ZScore transformation may not work for a skewed, small number of observations
	   * @param values
	   */
	   public void normalizingData(double[] values) {
	    	// Max and min are compared first. If all values are equal, the spread would be zero
	    	// and the division below would produce NaN, so the array is instead left unchanged.
	    	double maxvalue = MathUtil.getMax(values);
	    	double minvalue = MathUtil.getMin(values);
	    	if (Double.compare(maxvalue, minvalue) == 0) { //all values are equal
	    		System.out.println("This varialbe has only one value: " + minvalue);
	    		return;
	    	}

	    	double dev = MathUtil.getStdDev(values);
	    	double mean = MathUtil.getMean(values);
		
            for(int i = 0; i < values.length; i++){
		    	values[i] = (values[i] - mean)/ dev;
		    }  
            System.out.println("Mean-StdDev Normalization: mean="+(float)mean+", stddev="+(float)dev);   
	    }	   
	
	   
       /**
        * Returns the stored array itself, indexed [variable][area], so changes made by a caller
        * alter the kept result.
        */
       public double[][] getOriginalLEBSRate(){
    	  return original_LEBSRate;
       }
       
       public double[][] getNormalizedEBSRate(){
    	  return normalized_LEBSRate; 
       }

	   
	   /**
	    * The global form of the same estimator: every area is shrunk toward one study-wide rate u
	    * rather than toward a neighbourhood rate.
	    */
	   private double[] global_EBS(double[] numerator,double[] denominator){
		   
		   double sumPop = 0;
		   double sumCancer = 0;
		   double[] globalEBSR = new double[denominator.length];//number of instance
		   
		   for(int i=0;i<denominator.length;i++){
			   // The sums are taken before a zero population is replaced with 1e-05, so the
			   // replacement never enters sumPop; the replacement also writes into the caller's
			   // array.
			   sumPop += denominator[i];
			   sumCancer += numerator[i];
			   
			  if(denominator[i]==0 && numerator[i]==0){
					denominator[i] = 1e-05;//ignore this instance
			  }else if(denominator[i]==0 && numerator[i]!=0){
				  System.out.print("ID:"+i+"has a zero population but a non-zero cancer"+numerator[i]);
			      return null;
			  }
		   }
		   
		   double avePop = sumPop/denominator.length;
		   double u = sumCancer/sumPop;
		   
		   double sigma = 0;
		   for(int i=0;i<denominator.length;i++){
               sigma += denominator[i] * ((numerator[i]/denominator[i]) -u)*((numerator[i]/denominator[i]) -u);//the total weight is Pop
			}
		   // This is the population-weighted variance of the rates minus u divided by the average
		   // population. When the result is not positive, every area receives u.
		   sigma = sigma/(sumPop) - u/avePop;

		   for(int i=0;i<denominator.length;i++){
			   double temp = 0.0;
			   if(sigma > 0){
			      double weight = 0.0;
			      // Example: sigma 0.002, u 0.05 and population 100 give weight
			      // 0.002/(0.002+0.0005)=0.8, so an area with rate 0.1 gets 0.8*0.1+0.2*0.05=0.09;
			      // larger populations push the weight toward 1.
			      weight = sigma/(sigma + u/denominator[i]);//the weight could be 0
			      temp = weight * (numerator[i]/denominator[i]) + (1-weight)*u;
			      
			   }else{
				   temp = u;
			   }   
			   globalEBSR[i] = temp;
		   }
		   return globalEBSR;
	   }  
	   
	   /**
	    * Get all contiguity items. The array starts with the id itself, followed by its neighbours.
	    * @param ID
	    * @param contiguityH
	    * @return
	    */
	   public int[] contiguityItem(int ID,Hashtable[] contiguityH){
		   // The array has one slot more than the table size because the area's own index is
		   // stored first. The table's keys follow in Hashtable enumeration order, which is
		   // unspecified.
		   int[] contiguityItem = new int[contiguityH[ID].size()+1];
		   contiguityItem[0] = ID;
		   
		   int i = 1;
		   for(Enumeration e = contiguityH[ID].keys();e.hasMoreElements();){		
			   // Keys go through toString and trim, so Integer and String keys both work; a key
			   // that is not an integer throws NumberFormatException.
			   contiguityItem[i] = Integer.parseInt(e.nextElement().toString().trim());
			   i++;
		   }
	     
		   return contiguityItem;
	   }
	   
	   //return the index of array
	   public int[] arrayIndices(double[] testArray){
			 // ArrayOrder pairs each position with its value; Arrays.sort uses ArrayOrder's
			 // natural ordering, and the positions are read back in that sorted order.
			 ArrayOrder[] ao = new ArrayOrder[testArray.length];  
			   for (int i = 0; i < testArray.length; i++) {  
			      ao[i] = new ArrayOrder(i, testArray[i]);  
			   }  
			  Arrays.sort(ao);  
			  int[] indice = new int[ao.length];  
			  for (int i = 0; i < testArray.length; i++) {  
			      indice[i] = ao[i].id; 
			   }  
			    return indice;  
			  }
	   
	   /**
	    * Get the items ordered by centroid distance from ID, adding them until
	    * their summed population exceeds the minimum population
	    * @param ID
	    * @param denominator
	    * @param temp_minpop
	    * @param temp_cen_dis
	    * @return
	    */
	   public int[] contiguityItem(int ID,double[] denominator,double temp_minpop,double[][] temp_cen_dis){
		  
		   // Candidate areas, in the order arrayIndices gives for the row of distances from ID.
		   int[] indice = arrayIndices(temp_cen_dis[ID]);
		   
		   double sum = 0.0;
		   ArrayList<Integer> contiguity_list = new ArrayList<Integer>(); 
			  
		   for(int i=0; i<indice.length; i++){
			   sum = sum + denominator[indice[i]];
			   contiguity_list.add(indice[i]);
			   // The test is strictly greater, so a running sum exactly equal to the threshold
			   // keeps adding. Example: threshold 1000 and populations 400, 500, 300 give sums
			   // 400, 900, 1200 and return three areas. If the total never exceeds the threshold,
			   // every area is returned.
			   if(sum - temp_minpop > 0){
				   break;
			   }
		   }
		   
		   int[] contiguityItem = new int[contiguity_list.size()];
		   for(int p=0; p<contiguity_list.size(); p++){
			   int temp_value = contiguity_list.get(p).intValue();
			   contiguityItem[p] = temp_value;
		   }
		   
		   return contiguityItem;		   
	   }
     
	   
	   /**
	    * Like the contiguity version, but grows the neighbourhood outward ring by ring through the
	    * contiguity tables until the pooled population reaches temp_minpop.
	    */
	   public int[] contiguityItem(int ID,Hashtable[] contiguityH, double[] denominator,double temp_minpop){
			  
		   boolean find_more = true;
		   
		   double temp_sum = 0.0;
		   int[] temp_contiguityItem = contiguityItem(ID,contiguityH);//includes ID itself
		   
		   for(int j=0; j<temp_contiguityItem.length; j++){
			   temp_sum =temp_sum + denominator[temp_contiguityItem[j]];
		   }
		   
		   // Here reaching the threshold exactly is enough to stop, unlike the distance-based
		   // version.
		   if(temp_sum >= temp_minpop){
			   return temp_contiguityItem;
		   }else{  
			  ArrayList<Integer> contiguity_list = new ArrayList<Integer>();
			  ArrayList<Integer> temp_list = new ArrayList<Integer>();
			  for(int j=0; j<temp_contiguityItem.length; j++){
				  contiguity_list.add(temp_contiguityItem[j]);
				  temp_list.add(temp_contiguityItem[j]);
			  }	   
			  
			  //expand by further contiguity rings until the minimum population is reached
			  while(find_more){
			      // Each pass takes the areas added in the previous ring (temp_list), gathers
			      // their unseen neighbours, and records them in both lists, so no area is added
			      // twice.
			      ArrayList<Integer> temp_temp_list = new ArrayList<Integer>();
				  for(int k=0; k<temp_list.size(); k++){
					int value = temp_list.get(k).intValue();
				    temp_contiguityItem = contiguityItem(value,contiguityH);
				    for(int j=0; j<temp_contiguityItem.length; j++){
				       if(!contiguity_list.contains(temp_contiguityItem[j])){
					      temp_temp_list.add(temp_contiguityItem[j]);  
					      contiguity_list.add(temp_contiguityItem[j]);
				       }  
				   }  
				  }  
				 
				  temp_sum = 0.0;
				  for(int p=0; p<contiguity_list.size(); p++){
					  int temp_value = contiguity_list.get(p).intValue();
					  temp_sum =temp_sum + denominator[temp_value];
				   }
				  
			     // Stops when the threshold is reached or a ring adds nothing, which means every
			     // area connected to ID is already included. Example: populations 100 for ID, 200
			     // for its neighbour and 300 for that neighbour's other neighbour, with a
			     // threshold of 500. The first check gives 300, the next ring brings 600, and
			     // three areas are returned.
			     if(temp_sum >= temp_minpop || temp_temp_list.isEmpty()){
			    	 find_more = false;
			    	 int[] contiguityItem = new int[contiguity_list.size()];
			    	 for(int p=0; p<contiguity_list.size(); p++){
			             int temp_value = contiguity_list.get(p).intValue();
			             contiguityItem[p] = temp_value;
			    	 }
					   
			    	 return contiguityItem;  	 
			     }else{   
			    	 temp_list.clear();
			    	 for(int k=0;k<temp_temp_list.size();k++){
			    		 int value = temp_temp_list.get(k);
			    		 temp_list.add(value); 
			    	 }  
			     }	 
			  }//end while  			  
		   }//end if   
		   
		   return  temp_contiguityItem;  
	   }
		   
	   /**
	    * Same three passes as the neighbour-array version below, except that neighbourhoods are
	    * direct contiguity lists rebuilt from the tables on each pass, and a non-finite weight is
	    * not caught.
	    */
	   private double[] local_EBS(double[] numerator,double[] denominator,Hashtable[] contiguityH){
		   
		   int length = denominator.length;
		   double[] localEBSR = new double[length];//number of instance
		   double[] sigma = new double[length];
		   // Each entry is overwritten in the passes below unless the method returns null first.
		   Arrays.fill(sigma, 1.0);
		   double[] mu = new double[length];
		   Arrays.fill(mu, 1.0);
		   double[] congSumPop = new double[length];
		   Arrays.fill(congSumPop, 1.0);
	   
		   //step 1: calculate the local mean rate mu of each neighborhood
		   for(int i=0;i<denominator.length;i++){
			  // The replacement happens when area i is reached, inside the same pass that sums
			  // neighbours. Areas handled earlier have therefore already pooled this area's
			  // population as 0.
			  if(denominator[i]==0 && numerator[i]==0){
					denominator[i] = 1e-05;//ignore this instance
			  }else if(denominator[i]==0 && numerator[i]!=0){
				  System.out.print("ID:"+i+"has a zero population but a non-zero cancer"+numerator[i]);
			      return null;
			  }
		   
			  int[] conItem = contiguityItem(i,contiguityH);
			  //Note: conItem automatically include the ID itself.
			  double tempCancer = 0.0;
			  double tempPop = 0.0;
			  int tempID = 0;
		      for(int j=0;j<conItem.length;j++){
		    	 tempID = conItem[j];
		    	 tempCancer = tempCancer + numerator[tempID];
		    	 tempPop = tempPop + denominator[tempID];
		      }//end for
		      
	          // mu is the pooled rate of the neighbourhood: total count over total population.
	          mu[i] = tempCancer/tempPop;
		      congSumPop[i] = tempPop;
		   }//end for
		   
	      //second time, the actual sigma
          for(int i=0;i<denominator.length;i++){
			   int[] conItem = contiguityItem(i,contiguityH);
			   
		       double tempSigma = 0.0;
			  int tempID = 0;
              for(int j=0;j<conItem.length;j++){
            	 tempID = conItem[j];
            	 double val = (numerator[tempID]/denominator[tempID] -mu[i]);
            	 if(Double.isNaN(val)){
            		 System.out.print(j);
            	 }  
            	 tempSigma += denominator[tempID] * val*val;//the weight denominator
		      }
              
              // This is the population-weighted variance of the neighbour rates around mu, minus
              // mu divided by the mean neighbourhood population (congSumPop over the neighbour
              // count).
              tempSigma = tempSigma/(congSumPop[i]) - mu[i]*conItem.length/congSumPop[i];	
              sigma[i] = tempSigma;
		 }//end for	    

         //third time: calculating the local EBS
		 for(int i=0;i<denominator.length;i++){
			   double temp = 0.0;
			   // A negative variance gives the area mu alone. A NaN sigma fails this test and
			   // leads to a NaN rate in the else branch.
			   if(sigma[i] < 0){
			      temp = mu[i];
			   }else{  
				  double tempWeight =0.0;  
			      // Example: two areas with populations 100 and 100 and counts 10 and 0 give mu
			      // 0.05 and rates 0.1 and 0. The weighted squared deviations sum to 0.5; divided
			      // by 200 this is 0.0025, and subtracting 0.05*2/200=0.0005 gives sigma 0.002.
			      // The first area's weight is 0.002/(0.002+0.0005)=0.8, and its smoothed rate is
			      // 0.09.
			      tempWeight = sigma[i]/(sigma[i] + mu[i]/denominator[i]);//the weight could be 0
			      temp = tempWeight * (numerator[i]/denominator[i]) + (1-tempWeight)*mu[i];
			   } 
			   
			   localEBSR[i] = temp;
		   }
		   return localEBSR;
	   }
	
	   /**
	    * Used by all constructors. Nothing is added to neighbor[i] here, so an area's own counts
	    * are pooled only if its index appears in its row.
	    */
	   private double[] local_EBS(double[] numerator,double[] denominator,int[][] neighbor){
		   
		   int length = denominator.length;
		   double[] localEBSR = new double[length];//number of instance
		   double[] sigma = new double[length];
		   Arrays.fill(sigma, 1.0);
		   double[] mu = new double[length];
		   Arrays.fill(mu, 1.0);
		   double[] congSumPop = new double[length];
		   Arrays.fill(congSumPop, 1.0);
	   
		   //step 1: calculate the local mean rate mu of each neighborhood
		   for(int i=0;i<denominator.length;i++){
			  if(denominator[i]==0 && numerator[i]==0){
					denominator[i] = 1e-05;//ignore this instance
			  }else if(denominator[i]==0 && numerator[i]!=0){
				  System.out.print("ID:"+i+"has a zero population but a non-zero cancer"+numerator[i]);
				  SystemOutput.println("ID:"+i+"has a zero population but a non-zero cancer"+numerator[i]);
			      return null;
			  }
		   
			  // Rows built by the contiguity form of contiguityItem start with i itself;
			  // distance-based rows contain whatever areas their ordering picked first.
			  int[] conItem = neighbor[i];
			  double tempCancer = 0.0;
			  double tempPop = 0.0;
			  int tempID = 0;
		      for(int j=0;j<conItem.length;j++){
		    	 tempID = conItem[j];
		    	 tempCancer = tempCancer + numerator[tempID];
		    	 tempPop = tempPop + denominator[tempID];
		      }//end for
		      
	          mu[i] = tempCancer/tempPop;
		      congSumPop[i] = tempPop;
		   }//end for
		   
	      //second time, the actual sigma
          for(int i=0;i<denominator.length;i++){
			   int[] conItem = neighbor[i];
			   
		       double tempSigma = 0.0;
			  int tempID = 0;
              for(int j=0;j<conItem.length;j++){
            	 tempID = conItem[j];
            	 double val = (numerator[tempID]/denominator[tempID] -mu[i]);
            	 // A NaN deviation only prints the neighbour's position j. It still enters
            	 // tempSigma and makes sigma[i] NaN, which the finite check in the third pass then
            	 // turns into mu.
            	 if(Double.isNaN(val)){
            		 System.out.print(j);
            	 }  
            	 tempSigma += denominator[tempID] * val*val;//the weight denominator
		      }
              
              tempSigma = tempSigma/(congSumPop[i]) - mu[i]*conItem.length/congSumPop[i];	
              sigma[i] = tempSigma;
		 }//end for	    

         //third time: calculating the local EBS
         double temp = 0.0;
         double tempWeight = 0.0;
		 for(int i=0;i<denominator.length;i++){
			 tempWeight = 0.0;
			 
			   if(sigma[i] < 0){
			      temp = mu[i];
			   }else{  
				  // temp is preset to mu for each area, and that preset is what remains when the
				  // weight is not finite.
				  temp = mu[i];
			      tempWeight = sigma[i]/(sigma[i] + mu[i]/denominator[i]);//the weight could be 0
			      
			      //fall back to mu when the weight is not a finite number
			      if(!Double.isInfinite(tempWeight) && !Double.isNaN(tempWeight)){
			         temp = tempWeight * (numerator[i]/denominator[i]) + (1-tempWeight)*mu[i];
			      }
			   } 
			   
			   localEBSR[i] = temp;
		   }
		   return localEBSR;
	   }	   
}
