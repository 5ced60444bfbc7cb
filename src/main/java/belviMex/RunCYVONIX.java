/*
 * Opens the SOM tool's main window for a named project and feature-vector file, then hands a
 * summary of the computed map back to a listening owner. startSOM checks for the native library,
 * opens the frame, creates or reuses the project, makes the file its active model and shows the
 * calculation view. When an owner is set beforehand, a "Get result" button is added. Pressing it
 * builds a SOMResult with per-cell colors, object ids, prototype spreads and neighbor distances,
 * and sends it as a "SOM_result" property change. Closing the window sends "SOM_closed" to the
 * same owner.
 */
package belviMex;

import fv2.model.DataEntry;
import fv2.model.DataModel;

import cyvoNix.DataModel.FV2Data;
import cyvoNix.DataModel.Project;
import cyvoNix.DataModel.SomData;
import cyvoNix.IO.gui.MainFrame;
import cyvoNix.IO.gui.somCreation.SomCalcPanel;
import cyvoNix.config.Config;
import cyvoNix.control.ProjectCoordination;
import cyvoNix.control.Status;
import cyvoNix.util.ColorScale2D;
import cyvoNix.util.som.UMatrix;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JPanel;

public class RunCYVONIX implements WindowListener, ActionListener {

	protected Config config = new Config();
	protected Status status = new Status();
	protected ProjectCoordination pc = new ProjectCoordination();
	/**
	 * Set by startSOM and compared in actionPerformed against the active project, so a result is
	 * only sent while the started project is still the active one.
	 */
	protected String projectName = null;
	/**
	 * Holds the name returned by addFV2 and stays null when no file was given, which keeps the
	 * result button off and makes actionPerformed return.
	 */
	protected String fvName = null;
	protected Project project = null;
	protected MainFrame mf = null;
	
	/**
	 * Receives the "SOM_result" and "SOM_closed" events; it must be set via setOwner before
	 * startSOM for the result button to be added.
	 */
	protected PropertyChangeListener owner = null;
	
	/**
	 * A null path is ignored so the current Config paths stay in place; otherwise the own path and
	 * the search path both get the same value.
	 */
	public void setSOMLibraryPath(String libraryPath) {
		if (libraryPath != null) {
			Config.ownPath = libraryPath;
			Config.path = libraryPath;
		}
	}

	public boolean checkSOMLibrary() {
		//check for library
		String bits = System.getProperty("sun.arch.data.model", "?");
		// mapLibraryName adds the platform prefix and suffix, for example libJSomPak64.so on Linux
		// or JSomPak64.dll on Windows.
		String libName = System.mapLibraryName("JSomPak" + bits);
		System.out.println("SOM library name = [" + libName + "]");
		// Only the file's existence is tested; the library is not loaded here.
		File lib = new File(Config.path + "/" + File.separatorChar + libName);
		if (!lib.exists()) {
			System.out.println("SOM library not found;\n looked for [" + lib.getAbsolutePath() + "]");
			return false;
		}
		System.out.println("SOM library found in [" + lib.getAbsolutePath() + "]!");
		return true;
	}
	
	public void setOwner(PropertyChangeListener owner) {
		this.owner = owner;
	}
	
	/**
	 * Returns false only when the library is missing; with a null projectName the frame is opened
	 * and true is returned without any project, view or button.
	 */
	public boolean startSOM(String projectName, String fvFileName, String imagePath) {
		
		if (!checkSOMLibrary())
			return false;
		
		this.projectName = projectName;
		if (imagePath != null)
			Config.imagePath = imagePath;
		
		//open main frame
		mf = new MainFrame();
		mf.setWindowListener(this);
		mf.openFrame();
		if (projectName == null)
			return true;

		//make project
		project = ProjectCoordination.getProject(projectName);
		// A project unknown to ProjectCoordination is created and registered, and the load panel
		// is refreshed so the new name shows in the frame.
		if (project == null) {
			project = new Project();
			project.creatProject(projectName);
			ProjectCoordination.addProject(project);
		    mf.loadPanel.refresh();
		}
		
		//add fv, make active
		if (fvFileName != null) {
		     // The name returned here, not fvFileName, is stored and later compared with
		     // project.aktiveModel.
		     fvName = project.addFV2(fvFileName);
		     project.aktiveModel = fvName;
		}
		
		//set active project
		ProjectCoordination.setActiveProject(project.name);
		
		//open SOM view for available project
		if (fvName != null)
			mf.setView("calcSOM");
		
		//add button for returning the result
		if (projectName != null && fvName != null && owner != null) {
			// The command "result" routes this button's clicks to actionPerformed on this object.
			JButton b = new JButton("Get result");
			b.addActionListener(this);
			b.setActionCommand("result");
			JPanel pan = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 3));
			pan.add(b);
			SomCalcPanel scp = mf.getSomCalcPanel();
			scp.addComponentToConfigPanel(pan);
		}
		return true;
	}
	
	public void setImagesForObjects(HashMap<Integer,BufferedImage> images) {
		if (project != null && project.getBufferedImageRenderer() != null)
			project.getBufferedImageRenderer().setImages(images);
	}

	@Override
	public void windowOpened(WindowEvent e) {
	}

	@Override
	public void windowClosing(WindowEvent e) {
		// Disposes the frame, then notifies the owner that the tool has closed.
		if (mf.frame != null)
			mf.frame.dispose();
		if (owner != null) {
			owner.propertyChange(new PropertyChangeEvent(this, "SOM_closed", null, null));
		}
	}

	@Override
	public void windowClosed(WindowEvent e) {
	}

	@Override
	public void windowIconified(WindowEvent e) {
	}

	@Override
	public void windowDeiconified(WindowEvent e) {
	}

	@Override
	public void windowActivated(WindowEvent e) {
	}

	@Override
	public void windowDeactivated(WindowEvent e) {
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Each guard returns silently, so a click sends nothing unless the owner exists, the
		// started project and model are still active, and the active SOM has a map with at least
		// one object assigned to a cell.
		if (e.getActionCommand().equals("result")) {
			if (owner == null)
				return;
			//return the result:
			if (projectName == null || fvName == null)
				return;
			if (projectName.equals(ProjectCoordination.getActiveProject()) == false)
				return;
			if (fvName.equals(project.aktiveModel) == false)
				return;
			int activeSOM = project.getActiveSom();
			if (activeSOM < 0)
				return;
			SomData sd = project.soms.get(activeSOM);
			if (sd == null || sd.som == null)
				return;
			if (sd.maxObjectsPerCell < 1 || sd.CellsObjectIds.isEmpty())
				return;
			SOMResult sr =  new SOMResult();
			sr.xdim = sd.parameterSet.getXdim();
			sr.ydim = sd.parameterSet.getYdim();
			sr.maxObjectsPerCell = sd.maxObjectsPerCell;
			sr.cellsObjectIds = sd.CellsObjectIds;
            // Every component weight is 1.0, so the U-matrix treats all features equally.
            double[] weights = new double[sd.som.vdim];
            for (int i=0;i<weights.length;i++)
                weights[i] = 1.0;
			UMatrix uM = new UMatrix();
			sr.distances = uM.calculateUMatrix(sd.som, weights);
			// Raised below to the largest neighbor distance found over all cells.
			sr.maxDistBetweenNeighbours = 0.0;
			
			FV2Data fv2data = null;
			if (project.models != null && project.aktiveModel != null)
				fv2data = project.models.get(project.aktiveModel);
			DataModel dm = null;
			if (fv2data != null)
				dm = fv2data.dm;
			
			// Cells are indexed [x][y] while the loops run y outer and x inner, so cellIdx equals
			// y*xdim + x; with xdim 10 the cell x=3, y=2 reads its panel, object list and
			// prototype at index 23.
			sr.cellInfos = new SOMCellInfo[sr.xdim][sr.ydim];
			JPanel[] panels = null;
			if (mf != null) {
				SomCalcPanel scp = mf.getSomCalcPanel();
				if (scp != null)
					panels = scp.getSomPanels();
			}
			int cellIdx = 0;
			for (int y=0;y<sr.ydim;y++) {
				for (int x=0;x<sr.xdim;x++) {
					sr.cellInfos[x][y] = new SOMCellInfo();
					//color of the GUI panel, else from the 2D color scale
					if (panels != null && cellIdx < panels.length && panels[cellIdx] != null) {
						sr.cellInfos[x][y].cellColor = panels[cellIdx].getBackground();
					}
					else
						sr.cellInfos[x][y].cellColor = ColorScale2D.getColor(y, x, sr.ydim, sr.xdim);
					//object ids
					if (sd.CellsObjectIds.containsKey(cellIdx))
						sr.cellInfos[x][y].oIds = sd.CellsObjectIds.get(cellIdx);
					if (sr.cellInfos[x][y].oIds != null)
						sr.cellInfos[x][y].nObj = sr.cellInfos[x][y].oIds.size();
					//neuron feature vector
					sr.cellInfos[x][y].neuronFV = sd.som.som[x][y];
					//prototype or best matching object id
					sr.cellInfos[x][y].protoId = sd.bestMatchingUnit[cellIdx];
					//maxmimum and average distances of assigned objects to prototype
					if (sr.cellInfos[x][y].nObj > 1 && dm != null) {
						double[] bmuVals = getFeaturesOfObject(dm,sr.cellInfos[x][y].protoId);
						if (bmuVals != null) {
							//compute distance of each object to bmu
							double maxD = 0.0;
							double sumD = 0.0;
							int count = 0;
							for (int j=0;j<sr.cellInfos[x][y].oIds.size();j++) {
								// don't compare bmu with itself
								if (sr.cellInfos[x][y].oIds.get(j).intValue() != sr.cellInfos[x][y].protoId) {
									double[] vals = getFeaturesOfObject(dm, sr.cellInfos[x][y].oIds.get(j).intValue());
									if (vals != null) {
										double d = getMinkowskiDistance(bmuVals, vals, 2.0);
										if (maxD < d)
											maxD = d;
										sumD += d;
										count++;
									}
								}
							}
							if (count > 0) {
								sr.cellInfos[x][y].maxDistToPrototype = maxD;
								// Example: distances 2.0 and 4.0 give a maximum of 4.0 and an
								// average of 3.0.
								sr.cellInfos[x][y].aveDistToPrototype = sumD/(double)count;
							}
						}
					}
					//distances to the neighbor neurons, implement only minkowski distance p=2
					sr.cellInfos[x][y].distances = new double[8];
					// 0 = top, 1 = left, 2 = bottom, 3=right, 4= top left, 5 = top right, 6 = bottom left, 7 = bottom right
					for (int j=0;j<sr.cellInfos[x][y].distances.length;j++)
						sr.cellInfos[x][y].distances[j] = 0.0;
					// Neighbors outside the grid leave their slot at 0.0; the corner x=0, y=0 only
					// fills slots 2, 3 and 7.
					if (y>0)
						sr.cellInfos[x][y].distances[0] = getMinkowskiDistance(sd.som.som[x][y],sd.som.som[x][y-1],2.0);
					if (x>0)
						sr.cellInfos[x][y].distances[1] = getMinkowskiDistance(sd.som.som[x][y],sd.som.som[x-1][y],2.0);
					if (y<(sr.ydim-1))
						sr.cellInfos[x][y].distances[2] = getMinkowskiDistance(sd.som.som[x][y],sd.som.som[x][y+1],2.0);
					if (x<(sr.xdim-1))
						sr.cellInfos[x][y].distances[3] = getMinkowskiDistance(sd.som.som[x][y],sd.som.som[x+1][y],2.0);
					if (y>0 && x>0)
						sr.cellInfos[x][y].distances[4] = getMinkowskiDistance(sd.som.som[x][y],sd.som.som[x-1][y-1],2.0);
					if (y>0 && x<(sr.xdim-1))
						sr.cellInfos[x][y].distances[5] = getMinkowskiDistance(sd.som.som[x][y],sd.som.som[x+1][y-1],2.0);
					if (y<(sr.ydim-1) && x>0)
						sr.cellInfos[x][y].distances[6] = getMinkowskiDistance(sd.som.som[x][y],sd.som.som[x-1][y+1],2.0);
					if (y<(sr.ydim-1) && x<(sr.xdim-1))
						sr.cellInfos[x][y].distances[7] = getMinkowskiDistance(sd.som.som[x][y],sd.som.som[x+1][y+1],2.0);
					//keep max distance 
					for (int j=0;j<sr.cellInfos[x][y].distances.length;j++) { 
						if (sr.cellInfos[x][y].distances[j] > sr.maxDistBetweenNeighbours)
							sr.maxDistBetweenNeighbours = sr.cellInfos[x][y].distances[j];
					}
					cellIdx++;
				}
			}
			// The result travels as the event's new value, with null as the old value.
			owner.propertyChange(new PropertyChangeEvent(this, "SOM_result", null, sr));
		}
	}
	
	/**
	 * Returns null when the model is null, the entry is not found or it has no features, and the
	 * distance loop then skips that object.
	 */
	public double[] getFeaturesOfObject(DataModel dm, int oId) {
		DataEntry bmuData = null;
		//first fetch object with features by id...
		if (dm == null)
			return null;
		bmuData = dm.get(1L, oId);
		if (bmuData == null)
			return null;
		ArrayList<Double> oVals = bmuData.getFeatures();
		if (oVals == null || oVals.size() < 1)
			return null;
		double[] vals = new double[oVals.size()];
		for (int i=0;i<oVals.size();i++)
			vals[i] = oVals.get(i).doubleValue();
		return vals;
	}
	
	//Minkowski distance of order p
	public double getMinkowskiDistance(double[] v1, double[] v2, double p) {
		double squaressum = 0.0;
		// Null or unequal-length vectors give 0.0, which reads as no distance.
		if (v1 == null || v2 == null || v1.length != v2.length)
			return 0.0;
		double component_weights = 0.0;
		for (int i=0;i<v1.length;i++) {
			// Example with p=2: (0,0) and (3,4) sum to 25, and the p-th root below gives 5.
			squaressum += Math.pow(Math.abs(v1[i]-v2[i]), p);
			component_weights += 1.0;
		}
		double exp = 1.0 / p;
		double distance = Math.pow(squaressum, exp);
		//correction by the component weights
		double component_weight_correction = component_weights / v1.length;
		if (component_weight_correction > 0.0)
			distance = distance / component_weight_correction; 
		return distance;
	}
}
