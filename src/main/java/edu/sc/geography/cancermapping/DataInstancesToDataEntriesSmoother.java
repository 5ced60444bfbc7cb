/*
 * Turns a loaded instance data set into weighted rate vectors held in a DataEntries, with a Swing
 * panel for picking a cancer variable, its population normalizer, a contiguity file and a minimum
 * population. setDataInstances stores the data and resets state, and setSelectedDimensions builds
 * the panel. The panel's OK button calls weightsSet, which computes count/population rates and
 * normalizes them, then finds each polygon's neighbors and runs EmpiricalBayesSmoother. It packs
 * the raw and smoothed rows into BasicInstance arrays and a DataEntries. A contiguity file must be
 * loaded through the panel before OK builds anything, and registered ChangeListeners are told when
 * new entries are ready so they can read the getters.
 */
package edu.sc.geography.cancermapping;

import edu.psu.geovista.datamining.SOM.DataEntries;
import edu.psu.geovista.datamining.data.DataSetByInstances;
import edu.psu.geovista.datamining.data.HD.BasicInstance;
import edu.psu.geovista.datamining.data.InstanceData;
import edu.psu.geovista.datamining.util.MyFileFilter;
import edu.sc.geography.datamining.regionization.RegUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jh9gpz.ai.neural.som_lvq.MtEntries;

public class DataInstancesToDataEntriesSmoother extends JPanel {

	private static final long serialVersionUID = -6781584112258066242L;
	public boolean debug =  false;
	   public DataSetByInstances datainstances;
	   public BasicInstance[] data_cells;
	   public DataEntries dataentries;
	   public String[] attnames;
	   public String[] allOrigAttNames;
	   public String[] origAttNames;
	   private int[] selectedDims;
	   /**
	    * Attribute index of each dimension's normalizer, which is the combo index minus one
	    * because entry 0 of the combo is blank; set by the OK handler, where -1 would mean no
	    * normalizer.
	    */
	   private int[] normVariable;
	   /**
	    * Raw combo index per dimension, so 0 is the blank entry; filled by weightsSet and
	    * setNormalizer and returned by getNormalizerInx.
	    */
	   private int[] norVarIdx;
	   /**
	    * Rows of weighted normalized rates, one per instance whose raw value is not NaN; trimmed
	    * to the kept count at the end of weightsSet.
	    */
	   public float[][] values;
	   public float[][] originalvals;
	   private float[] weights;
	   public float[][] smoothedValues;
	   public float[][] smoothedOriginalvals;
	   /**
	    * For each polygon, the indices of the polygons whose counts are pooled with it, built by
	    * calNeighbor.
	    */
	   protected int[][] neighbor;
	   /**
	    * 0 means smoothing was chosen in the panel and 1 means it was turned off; read by
	    * isSmooth.
	    */
	   protected int smFlag=0;
	   public boolean[] ratetype;
	   public float[] rateDenominator;
	   private JTextField ctgPath;
	   /**
	    * One Hashtable per instance, filled from the .ctg file by RegUtil.readCCMatrix; while it
	    * is null, weightsSet refuses to run.
	    */
	   protected Hashtable[] contiguity;
	   /**
	    * Parsed from the panel; truncated to int, it picks the neighbor rule in calNeighbor.
	    */
	   protected double minPop;
	   private JTextField minpopfield;
	   protected String contiguityFilename;
	   /**
	    * Counts and normalizer values per [instance][dimension], the inputs handed to
	    * EmpiricalBayesSmoother.
	    */
	   protected double[][] cancer;
	   protected double[][] population;
	   public BasicInstance[] SmoothedDataCells;
	   protected double[][] localEBSRate;
	   protected double[][] globalEBSRate;
	   /**
	    * Smoothed rates indexed [dimension][row] as returned by EmpiricalBayesSmoother, in raw and
	    * normalized form.
	    */
	   public double[][] originalSmoothRate;
	   public double[][] normalizedSmoothRate;

	   /**
	    * Copy-on-write list: add and remove replace the Vector rather than edit it, so a dispatch
	    * in progress keeps iterating its own snapshot.
	    */
	   private transient Vector changeListeners;

	   private JTextField[] weightFields = null;
	   private JComboBox[] normVarOptions;
	   private JComboBox smOption;
	   /**
	    * True after new data arrives, so the rebuilt panel shows the red load prompt instead of
	    * the previous file name.
	    */
	   private boolean filechanged=false;
	   HashMap<String, Integer> shapeIDtoIndex; 
	   /**
	    * One row of distances per instance, used to rank candidate neighbors by closeness when a
	    * minimum population is set.
	    */
	   protected double[][] cen_distance;
	   protected int sdlen;
	   private JPanel mainPanel = new JPanel();

	  public DataInstancesToDataEntriesSmoother() {
	    super();
	    setLayout(new BorderLayout());
	    mainPanel.setLayout(new BorderLayout());
	   }

	  /**
	   * Clears names, entries and the contiguity tables, and marks the file as changed so the next
	   * panel shows the default contiguity button text.
	   */
	  public void setDataInstances(DataSetByInstances data,HashMap<String, Integer> shapeIDtoIndex,double[][] cen_distance) {
		    datainstances = data;
		    attnames =null;
		    origAttNames=null;
		    dataentries = null;
		    // Kept so setNormalizer can check that a caller's name list matches this data set.
		    allOrigAttNames=data.getAttNames();
		    this.shapeIDtoIndex=shapeIDtoIndex;
		    this.cen_distance=cen_distance;
		    // Dropping contiguity forces a contiguity file to be loaded for the new data before
		    // weightsSet will run.
		    contiguity=null;
		    filechanged=true;
	  }

	  public void setSelectedDimensions(int[] sd) {
	    selectedDims = sd;
	    sdlen = sd.length;
	    // Only a pair of identical indices is accepted, which is the same variable picked twice
	    // and shown as one cancer variable with one normalizer; anything else just warns, though
	    // selectedDims and sdlen are already updated.
	    if(sdlen==2&&sd[0]==sd[1]){
	        attnames = new String[sd.length];
		    origAttNames = new String[sd.length];
	        String[] names=datainstances.getAttNames();
	        int actuald = -1;
	        for (int i = 0; i < sdlen; i++){
	            actuald = sd[i];
	            origAttNames[i]=names[actuald];
	          }
	            JPanel wpanel = new JPanel();
	            wpanel.setLayout(new BorderLayout());
	            wpanel.setPreferredSize(new Dimension(250,20*sdlen ));
	            JPanel varPanel = new JPanel(new GridLayout(sdlen,1));
	            varPanel.setPreferredSize(new Dimension(100,20*sdlen ));
	            JPanel normalizerPanel = new JPanel(new GridLayout(sdlen,1));
	            JPanel weightPanel = new JPanel(new GridLayout(sdlen,1));
	            weightPanel.setPreferredSize(new Dimension(50,20*sdlen ));
	            weightFields  = new JTextField[sdlen];
	            wpanel.add(varPanel,BorderLayout.WEST);
	            wpanel.add(weightPanel,BorderLayout.EAST);
	            wpanel.add(normalizerPanel,BorderLayout.CENTER);
	      
	            String[] varNames=datainstances.getAttNames();
	            // Combo entries are a blank at index 0 followed by every attribute name, so
	            // selected index i maps to attribute i-1.
	            String[] variables=new String[varNames.length+1];
	            variables[0]="     ";
	            for(int varIdx=1;varIdx<variables.length;varIdx++){
	            	variables[varIdx]=varNames[varIdx-1];
	            }
	            normVarOptions=new JComboBox[sdlen];
	            for (int dimIdx=0; dimIdx < sdlen; dimIdx++){
	          	  if(sdlen==2&&sd[0]==sd[1]){
	          		  // Both dimensions share one weight field and one combo, so both columns get
	          		  // the same weight and normalizer; the field itself is not added to the
	          		  // panel, so the weight stays at 1.0.
	          		  weightFields[0]=new JTextField("1.0",2);
		              normVarOptions[0] = new JComboBox(variables);
		              varPanel.add(new JLabel(origAttNames[0]+" /", JLabel.RIGHT ));
		              normalizerPanel.add(normVarOptions[0]);
		              weightPanel.add(new JLabel());
		              weightFields[1]=weightFields[0];
		              normVarOptions[1] = normVarOptions[0];

	          		  break;
	          	  }else{
	          		  weightFields[dimIdx]=new JTextField("1.0",2);
		              normVarOptions[dimIdx] = new JComboBox(variables);
		              varPanel.add(new JLabel(origAttNames[dimIdx]+" /", JLabel.RIGHT ));
		              normalizerPanel.add(normVarOptions[dimIdx]);
		              weightPanel.add(weightFields[dimIdx]);
	          	  }
	            }
	  
	            JLabel label1 = new JLabel(" SELECTED VARIABLES:");
	            JLabel label4 = new JLabel(" [Variable (Cancer) /Normalizer (Popluation)]");
	            JPanel pl = new JPanel(new GridLayout(3,1));
	            pl.add(label1);
	            pl.add(new JLabel());
	            pl.add(label4);
	            ctgPath=new JTextField(" Need a contiguity file -->");
	            ctgPath.setEditable(false);
	            final JButton ctgButton = new JButton("<html><font color=red>Load Contiguity File</font></html>");
	            // When the panel is rebuilt for the same data, the button shows the loaded file's
	            // name rather than the prompt.
	            if(!filechanged){
	            	ctgButton.setText(contiguityFilename);
	            }
	            ctgButton.addActionListener(new ActionListener()
	      	      {
	      	        public void actionPerformed(ActionEvent e)
	      	        {
	      	          // On cancel or read error loadContiguity returns null, which both clears the
	      	          // stored file name and restores the prompt text.
	      	          String temp=loadContiguity();
	      	          contiguityFilename=temp;
	      	          if(temp!=null){
	      	        	  ctgButton.setText(temp);
	      	          }else{
	      	        	  ctgButton.setText(" Need a contiguity file -->");
	      	          }
	      	        }
	      	      });
	            ctgButton.setPreferredSize(new Dimension(150, 20));
	            String[]  smVariable={"Yes","No"};
	            smOption=new JComboBox(smVariable);
	            smOption.setSelectedIndex(0);
	            smOption.addActionListener(new ActionListener()
	      	      {
	      	        public void actionPerformed(ActionEvent e)
	      	        {
	      	          JComboBox cb = (JComboBox)e.getSource();
	      	          // Index 1 is "No"; making the field read-only is how the OK handler learns
	      	          // that smoothing is off.
	      	          if(cb.getSelectedIndex()==1){
	      	        	  minpopfield.setEditable(false);
	      	          }else{
	      	        	  minpopfield.setEditable(true);
	      	          }
	      	        }
	      	      });

	            JLabel minpoplabel=new JLabel(" Minimum population:");
	            minpopfield=new JTextField("0");
	            JButton okButton=new JButton("OK");
	            okButton.addActionListener(new ActionListener() {
       			public void actionPerformed(ActionEvent e) {
       				 normVariable = new int[sdlen];
       				 for (int d = 0; d < sdlen; d++) {
       					 // Subtracting one undoes the blank first entry; a blank choice gives -1
       					 // and stops before anything is computed.
       					 normVariable[d] =normVarOptions[d].getSelectedIndex()-1;
       					 if(normVariable[d]==-1){
       						 JOptionPane.showMessageDialog(null, "Please set the normalizer.", "Warning", JOptionPane.WARNING_MESSAGE);
       						 return;
       					 }
       				 }
       				if(minpopfield.isEditable()){
       					smFlag=0;
		   			    // Non-numeric text throws NumberFormatException out of this listener, so
		   			    // weightsSet is not reached.
		   			    minPop=Float.valueOf((minpopfield.getText()));
		   			    // The cast truncates, so 0.7 counts as zero and also asks for
		   			    // confirmation; zero makes calNeighbor use contiguity neighbors only.
		   			    if((int)minPop==0){
		   			    	int ok=JOptionPane.showConfirmDialog(null, "Minimum population constraint using for smoothing data is 0.\nWe will only ues the neighbors to smooth data.\nDo you want to continue?", "Confirmation",JOptionPane.YES_NO_OPTION);
		   			    	if(ok!=JOptionPane.OK_OPTION){
		   			    		return;
		   			    	}
		   			    }
       				}else{
       					// minPop keeps its earlier value when smoothing is off, and weightsSet
       					// still builds neighbors and runs the smoother.
       					smFlag=1;
       				}
       				weightsSet();
       			}
       		 });

	            // Panel content is removed and rebuilt on each call, so repeated selections do not
	            // stack components.
	            mainPanel.removeAll();
	            mainPanel.add(wpanel,BorderLayout.CENTER);
	            JPanel p = new JPanel(new FlowLayout());
	            p.add(mainPanel);
	            removeAll();
	            JPanel p2_upper=new JPanel(new GridLayout(1,2));
	            p2_upper.add(ctgPath);
	            p2_upper.add(ctgButton);
	            JPanel p2_upper_2=new JPanel(new GridLayout(1,2));
	            JTextField smText=new JTextField(" Smoothed or not");
	            smText.setEditable(false);
	            p2_upper_2.add(smText);
	            p2_upper_2.add(smOption);
	            JPanel p2_center=new JPanel(new GridLayout(1,2));
	            p2_center.add(minpoplabel);
	            p2_center.add(minpopfield);
	            JPanel p2=new JPanel(new GridLayout(4,1));
	            p2.add(p2_upper);
	            p2.add(p2_upper_2);
	            p2.add(p2_center);
	            p2.add(okButton);
	            add(pl, BorderLayout.NORTH);
	            add(p, BorderLayout.CENTER);
	            add(p2,BorderLayout.SOUTH);
	            validate();
	            repaint();
	            filechanged=false;
	            
	    }else{
	        JOptionPane.showMessageDialog(this, "Please select one variable for cancer data.", "Warning", JOptionPane.WARNING_MESSAGE);
	    }  
	  }

	  /**
	   * Lets the user pick a .ctg file and reads it into a fresh contiguity array sized to the
	   * instance count, mapping shape IDs through shapeIDtoIndex; returns the file's short name,
	   * or null when the dialog is cancelled or reading throws.
	   */
	  protected String loadContiguity(){
		    
		    MyFileFilter ctgfilter = new MyFileFilter("ctg","contiguity file in comma separated file format");
		    chooser.setDialogTitle("Please choose the Contiguity file (.ctg)");
		    chooser.setFileFilter(ctgfilter);
		    int returnVal = chooser.showOpenDialog(this);
		    if(returnVal != JFileChooser.APPROVE_OPTION) {
		      return null;
		    }
		    File fileCtg = chooser.getSelectedFile();
		    contiguity=new Hashtable[datainstances.getInstSize()];
		    try{
		    	RegUtil.readCCMatrix(contiguity, fileCtg.getAbsolutePath(), shapeIDtoIndex);
		    }catch(Exception e1){
		    	JOptionPane.showMessageDialog(this, "Cannot open the contiguity file: "+fileCtg.getAbsolutePath());
		    	e1.printStackTrace();
		    	return null;
		    }
		    return fileCtg.getName();
	  }
	  
	  /**
	   * One chooser per panel, so the dialog reopens in the folder last used.
	   */
	  JFileChooser chooser=new JFileChooser();
	  
	  public int[] getSelectedDimensions() {
	    return selectedDims;
	  }

	  public int[] getNormDimensions() {
	    return normVariable;
	  }

	  public float[] getWeights() {
	    return weights;
	  }
	  
	  /**
	   * Builds a neighbor set by distance: visits polygons from nearest to farthest from ID and
	   * stops after the one that lifts the summed denominator strictly above temp_minpop. With a
	   * minimum of 1000 and populations 400, 300, 500 in distance order, it keeps three, since 700
	   * is not yet above 1000; if the total never exceeds the minimum, every polygon is included.
	   */
	  public  int[] contiguityItem(int ID, double[] denominator,double temp_minpop,double[][] temp_cen_dis) {
		      int[] indice=arrayIndices(temp_cen_dis[ID]);
	  		  double sum=0;
	          ArrayList<Integer> contiguity_list=new ArrayList<Integer>();
	          for (int i=0;i<indice.length;i++){ 
	        	  sum=sum+denominator[indice[i]];
	        	  contiguity_list.add(indice[i]);
	  			  if(sum-temp_minpop>0){
	  				  break;
	  			  }
	          }
			  int[] contiguityItem =new int[contiguity_list.size()];
			  for(int p=0;p<contiguity_list.size();p++){
				  int temp_value=contiguity_list.get(p);
				  contiguityItem[p]=temp_value;
			  }
	          return contiguityItem;
	  }
	  /**
	   * get the index of sorted values for one array
	   */
	  public int[] arrayIndices(double[] testArray){
		      // Produces an argsort in ascending order, so [5.0, 1.0, 3.0] gives [1, 2, 0]. Values
		      // within 1e-5 compare equal in ArrayOrder, and Arrays.sort on objects is stable, so
		      // such near-ties keep their original index order.
		      ArrayOrder[] ao=new ArrayOrder[testArray.length];
		      for(int i=0;i<testArray.length;i++){
		    	  ao[i]=new ArrayOrder(i,testArray[i]);
		      }
		      Arrays.sort(ao);
		      int[] indice=new int[ao.length];
              for( int i=0; i<testArray.length; i++) {   
            	  indice[i]=ao[i].id;
              }
	      return indice;
	  }

	  /**
	   * Neighbor set from the contiguity table: ID itself at position 0, then each key of its
	   * Hashtable parsed as an int, in the table's enumeration order; a polygon with no keys gets
	   * just itself.
	   */
	  public  int[] contiguityItem(int ID, Hashtable[] contiguityH) {
		int[] contiguityItem=new int[contiguityH[ID].size()+1];
		contiguityItem[0]=ID;
		int i=1;
	    for (Enumeration e = contiguityH[ID].keys(); e.hasMoreElements();) {
	        contiguityItem[i]=Integer.parseInt(e.nextElement().toString().trim());
	        i++;
	    }
		return contiguityItem;
	  }
	  /**
	   * Picks a neighbor rule per polygon: when minPop truncates to 0 it uses the contiguity
	   * table, otherwise the distance-ranked population rule. Only the first population column is
	   * read, which matches the second because both dimensions share one normalizer.
	   */
	  private int[][] calNeighbor() {
		  double[] temp_pop=new double[population.length];
		  for(int ins=0;ins<population.length;ins++){
			  temp_pop[ins]=population[ins][0];
		  }
		   int[][] neighbor =new int[population.length][];
		   for(int i=0;i<population.length;i++){
			   int[] conItem;
			   if((int)minPop==0){
				   conItem=contiguityItem(i,contiguity);
			   }else{
				   conItem=contiguityItem(i,temp_pop,minPop,cen_distance);
			   }
			   neighbor[i]=conItem;
		   }
		   return neighbor;
	}

	public void weightsSet() {
		  // Required even when a minimum population makes calNeighbor use distances instead of the
		  // table.
		  if (contiguity == null) {
		        JOptionPane.showMessageDialog(this, "Please load a contiguity matrix first.", "Warning", JOptionPane.WARNING_MESSAGE);
		        return;
		  }
		  int n = datainstances.getInstSize();
		  norVarIdx=new int[sdlen];
		  int actualdim=-1;
		  InstanceData[] instances = datainstances.getInstances();
		  //instance value after being normalized
		  this.values = new float[n][sdlen];
		  //instance value before being normalized
		  this.originalvals = new float[n][sdlen];
		  //smoothed instance value after being normalized
		  this.smoothedValues = new float[n][sdlen];
		  //smoothed instance value before being normalized
		  this.smoothedOriginalvals = new float[n][sdlen];
		  //store the cancer value for all polygons
		  this.cancer = new double[n][sdlen];
		  //store the population value for all polygons
		  this.population = new double[n][sdlen];
		  double[][] tempvalues = new double[sdlen][];
		  double[][] tempOrigValues = new double[sdlen][];
		  double[] tempStdDev = new double[sdlen];
		  this.weights = new float[sdlen];
		  for (int d = 0; d < sdlen; d++) {
			  // Needs attnames allocated by setSelectedDimensions; the plain name stays only when
			  // no normalizer is set, otherwise the branch below replaces it with name/normalizer.
			  attnames[d]=origAttNames[d];
			  this.weights[d] = Double.valueOf(weightFields[d].getText()).floatValue();
			  norVarIdx[d]=normVarOptions[d].getSelectedIndex();
		      // The OK handler only calls this after every normalizer is set, so from the panel
		      // this branch is taken for each dimension.
		      if (normVariable[d]!=-1) {
		    	  attnames[d] = origAttNames[d] + "/" + datainstances.getAttNames()[normVariable[d]] ;
		    	  System.out.println(attnames[d]);
		          tempvalues[d] = new double[n];
		          for (int ins = 0; ins < n; ins++) {
		        	 double v1 = instances[ins].getOriginalElementValue(selectedDims[d]);
		        	 double v2=instances[ins].getOriginalElementValue(normVariable[d]);
		        	 cancer[ins][d]=v1;
		        	 population[ins][d]=v2;
		        	 double rate;
		        	 // NaN if either count or population is NaN, 0 when the population is exactly
		        	 // zero (5 cases over 0 people gives 0, not infinity), and otherwise count
		        	 // over population, so 12/4000 gives 0.003.
		        	 if(Double.isNaN(v1)||Double.isNaN(v2)){
		  		         rate=Double.NaN;
		        	 }else{
		        		 if(Double.compare(v2,0)==0){
		        		  rate=(double) 0;
		        		 }else{
		        			 rate=(v1/v2);
		        		 }
		        	 }
		        	 tempvalues[d][ins]=rate;
		          }
		          tempOrigValues[d] = new double[n];
		          // Raw rates are copied before normalizingData receives the array, so
		          // originalvals hold unnormalized rates.
		          System.arraycopy(tempvalues[d], 0, tempOrigValues[d], 0, n);
		          double[] normalizingStdDev=datainstances.normalizingData(tempvalues[d]);
		          // A null result means every rate in this column was equal; the method stops
		          // without building entries or notifying listeners.
		          if(normalizingStdDev==null){
		        	  JOptionPane.showMessageDialog(null, "One of more set of normalized values should not be all equal. \nPlease reselect normalizing variables or reselect variables to normalize." , "Error", JOptionPane.ERROR_MESSAGE);
		        	  return;
		          }
		          tempStdDev[d]=normalizingStdDev[1];
		      } 
		  }
		  //neighbors for each polygon
		  this.neighbor = calNeighbor();
		  data_cells = new BasicInstance[n];
		  SmoothedDataCells = new BasicInstance[n];
		  //calculate global smoothed rate and local smoothed rate
		  EmpiricalBayesSmoother LBS=new EmpiricalBayesSmoother(this.cancer,this.population,this.neighbor);
		  originalSmoothRate=LBS.getOriginalLEBSRate();
		  normalizedSmoothRate=LBS.getNormalizedEBSRate();
		  int count = 0;
		  boolean nullvalue=false;
		  ratetype = new boolean[sdlen];
		  // One array is reused for every instance; each pass overwrites its entries with that
		  // instance's population.
		  rateDenominator = new float[sdlen];
		  //original smoothed rate-->ratetype=false
		  boolean[] smoothedratetype = new boolean[sdlen];
		  float[] smoothedRateDenominator = new float[sdlen];
		  for (int d = 0; d < sdlen; d++){
			  System.out.println(selectedDims[d] + ": " + attnames[d]+"\t weight = "+weights[d]);
		  }
	      try {
	        // Rows are filled at count, not ins, so an instance with a NaN raw value is skipped
	        // and the next one takes its row; with four instances and the second NaN, instances 0,
	        // 2 and 3 land in rows 0 to 2 and count ends at 3.
	        for (int ins = 0; ins < n; ins++) {
	          nullvalue=false;
	          for (int dim = 0; dim < sdlen; dim++) {
	            double v;
	            double originalv;
	            double vs;
	            double originalvs;
	            //actualdim is index of all original attributes
	            if (normVariable[dim]!=-1) {
	              ratetype[dim] = true;
	              smoothedratetype[dim] = false;
	              v = tempvalues[dim][ins];
	              originalv=tempOrigValues[dim][ins];
	              // Smoothed rates are read at the packed row index count.
	              vs=normalizedSmoothRate[dim][count];
	              originalvs=originalSmoothRate[dim][count];
	              rateDenominator[dim]=(float)instances[ins].getOriginalElementValue(normVariable[dim]);
	            } else {
	              ratetype[dim] = false;
	              smoothedratetype[dim] = false;
	              actualdim = selectedDims[dim];
	              v = instances[ins].getElement(actualdim);
	              originalv = instances[ins].getOriginalElementValue(actualdim);
	              vs =v;
	              originalvs =originalv;
	            }
	            // A NaN raw value ends this row early, and the next valid instance overwrites it;
	            // weights scale only the normalized and smoothed-normalized values, while raw
	            // values are stored unscaled.
	            if (Double.isNaN(originalv)) {
	              nullvalue =true;
	              break;
	            } else {
	            //instance value after being normalized
	              this.values[count][dim] = (float)(v * weights[dim]);
	            //before normalized
	              this.originalvals[count][dim] = (float) originalv;
                //smoothed instance value after being normalized
	              this.smoothedValues[count][dim] = (float) (vs * weights[dim]);
	            //smoothed instance value before being normalized
	              this.smoothedOriginalvals[count][dim] = (float) originalvs;
	            }
	          }
	          if(!nullvalue){
	            // Each kept instance gets one raw cell and one smoothed cell carrying its id,
	            // built from the rows just filled.
	            this.data_cells[count] = new BasicInstance(n-1, instances[ins].getId(), this.values[count],this.originalvals[count],ratetype,rateDenominator);
	            this.SmoothedDataCells[count] = new BasicInstance(n-1, instances[ins].getId(), this.smoothedValues[count],this.smoothedOriginalvals[count],smoothedratetype,smoothedRateDenominator);
	            count++;
	          } 
	        }
	      } catch (Exception e) {
	        // Any exception aborts after printing, so no DataEntries is built and no listener
	        // fires.
	        e.printStackTrace();
	        return;
	      }
	      // Only values and data_cells are shortened to the kept rows; the smoothed arrays and
	      // originalvals keep length n.
	      if (count < n) {
	        float[][] temp = new float[count][sdlen];
	        System.arraycopy(values, 0, temp, 0, count);
	        this.values = temp;
	        BasicInstance[] cells = new BasicInstance[count];
	        System.arraycopy(data_cells, 0, cells, 0, count);
	        this.data_cells = cells;
	      }
	      // Listeners fire only after dataentries holds the final rows, so they can read the
	      // getters straight away.
	      this.dataentries = new DataEntries();
	      this.dataentries.setVectors(this.values);
          fireStateChanged(new ChangeEvent(this));
	  }
	  public DataEntries getDataEntries() {
	    return dataentries;
	  }
	  public double getMinPop() {
	    return minPop;
	  }
	  /**
	   * smFlag 0 gives true; 1 or any other value gives false.
	   */
	  public boolean isSmooth() {
	    boolean flag=false;
	    if(smFlag==0){
	      flag=true;
	    }else if(smFlag==1){
	      flag=false;
	    }
	    return flag;
	  }
	  
	  public int[][] getNeighbor() {
		    return neighbor;
	  }

	  public BasicInstance[] getDataCells() {
	    return data_cells;
	  }
	  
	  public BasicInstance[] getSmoothedDataCells() {
		    return  SmoothedDataCells;
	  }
	  public float[][] getValues() {
	    return values;
	  }

	  public float[][] getOriginalValues() {
	    return originalvals;
	  }

	  public boolean[] getRateType() {
	    return ratetype;
	  }

	  public float[] getRateDenominator() {
	    return rateDenominator;
	  }

	  /**
	   * Returns the same object as getDataEntries, which compiles because DataEntries is an
	   * MtEntries.
	   */
	  public MtEntries getMtEntries() {
	    return dataentries;
	  }

	  public String [] getAttNames() {
	    return attnames;
	  }

	  public Hashtable[] getcontiguity() {
	    return contiguity;
	  }

	  public String getContiguityFilename() {
		    return contiguityFilename;
	  }
	  
	  /**
	   * Removal works on a clone, so a notification loop running at that moment is unaffected.
	   */
	  public synchronized void removeChangeListener(ChangeListener l) {
		    if ((changeListeners != null) && changeListeners.contains(l)) {
		      Vector v = (Vector) changeListeners.clone();
		      v.removeElement(l);
		      changeListeners = v;
		    }
	  }

	  /**
	   * Duplicates are ignored; the first add creates the list with room for two.
	   */
	  public synchronized void addChangeListener(ChangeListener l) {
		    final Vector v =
		      (changeListeners == null) ? new Vector(2) : (Vector) changeListeners.clone();
		    if (!v.contains(l)) {
		      v.addElement(l);
		      changeListeners = v;
		    }
	  }
	  
	  /**
	   * Notifies on the caller's thread in registration order, using the list as it stood when
	   * dispatch began.
	   */
	  protected void fireStateChanged(final ChangeEvent e) {
		    if (changeListeners != null) {
		      final Vector listeners = changeListeners;
		      final int count = listeners.size();
		      for (int i = 0; i < count; i++) {
		        final ChangeListener p = (ChangeListener) listeners.elementAt(i);
		        p.stateChanged(e);
		      }
		    }
	  }

	/**
	 * Applies only when both lengths match and every name is the same String object, since !=
	 * compares references. Otherwise the call is silently ignored. normalizerIdx is indexed by
	 * attribute and holds combo indices, where 0 is the blank entry. Call only after
	 * setSelectedDimensions has built the normalizer boxes.
	 */
	public void setNormalizer(int[] normalizerIdx, String[] attNames) {
		if(normalizerIdx.length==allOrigAttNames.length&&attNames.length==allOrigAttNames.length){
			for(int i=0;i<attNames.length;i++){
				if(attNames[i]!=allOrigAttNames[i]){
					return;
				}
			}
			this.norVarIdx=new int[selectedDims.length];
			for(int i=0;i<selectedDims.length;i++){
				// Maps attribute-indexed combo indices onto the selected dimensions: selectedDims
				// {3, 3} with normalizerIdx[3] = 5 selects combo entry 5, attribute 4, for both.
				// normVariable is not changed here; it is read from the combos when OK is pressed.
				this.norVarIdx[i]=normalizerIdx[selectedDims[i]];
				this.normVarOptions[i].setSelectedIndex(normalizerIdx[selectedDims[i]]);
			}
		}
	}
    /**
     * Combo indices, one above attribute indices; null until weightsSet or setNormalizer runs.
     */
    public int[] getNormalizerInx(){
    	return norVarIdx;
    }
}
