package cyvoNix.DataModel;

import cyvoNix.IO.gui.somRenderer.BufferedImageRenderer;
import cyvoNix.control.Status;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class Project {
	/**
	 * meta information
	 */
	public String name;
	public long creationDate;
	public long lastEdit;
	
	/**
	 * identification of FV2 from hash map
	 */
	public ArrayList<String> fv2FileNames = new ArrayList<String>();
	
	/**
	 * stored soms
	 */
	public ArrayList<SomData> soms = new ArrayList<SomData>();
	
	/**
	 * unsaved ones
	 */
	public ArrayList<SomData> unsavedSoms = new ArrayList<SomData>();
	
	/**
	 * FV2 files
	 */
	public HashMap<String,FV2Data> models = new HashMap<String, FV2Data>();
	
	/**
	 * active model for view
	 */
	public String aktiveModel;
	
	/**
	 * active som number (start 0)
	 */
	private int activeSom = -1;
	
	/**
	 * image cache for that project
	 */
	private BufferedImageRenderer bir = new BufferedImageRenderer();
	
	public BufferedImageRenderer getBufferedImageRenderer(){
		return bir;
	}
	
	public Project() {
		if( File.separator.equals("\\") ) {
		}
		
		
	}
	
	public String addFV2( String path ) {
		//create Instance of FV2Data
		// different from {@link DataModel}  we only read the file on demand
		FV2Data f = new FV2Data(path, this.name);
		
		// Base names are the map keys, so a second file with the same name is not added and the
		// returned name refers to the earlier entry.
		if(!models.containsKey(f.name)) {
			fv2FileNames.add(f.name);
			models.put(f.name, f);
			lastEdit = System.currentTimeMillis();
		}
		
		return f.name;
	}
	
	/**
	 * @return the activeSom
	 */
	public int getActiveSom() {
		return activeSom;
	}

	/**
	 * @param activeSom the activeSom to set
	 */
	public void setActiveSom(int activeSom) {
		this.activeSom = activeSom;
		if(activeSom>=0) {
			Status.CompareSOM = true;
		} else {
			Status.CompareSOM = false;
		}
	}

	/**
	 * Unlike addFV2, this adds without checking for an existing name and reads the file at once.
	 */
	public void loadFV2(String path) {
		//create Instance of FV2Data
		// different from {@link DataModel}  we only read the file on demand
		FV2Data f = new FV2Data(path, this.name);
		

		fv2FileNames.add(f.name);
		models.put(f.name, f);
		lastEdit = System.currentTimeMillis();

		f.load();
	}
	
	/**
	 * @param sd
	 * @param saved
	 */
	public void addSomData(SomData sd, boolean saved) {
		// The new som's id is its index at the end of soms, and it becomes the active som.
		this.activeSom = soms.size();
		sd.ProjectName = this.name;
		sd.id = activeSom;
		setActiveSom(activeSom);
		soms.add(sd);
		
		if(!saved) {
			unsavedSoms.add(sd);
		}
		
		lastEdit = System.currentTimeMillis();
	}
	
	public void addSom(String path) {
		SomData sd = new SomData();
		sd.loadSom(path);
		// a file that cannot be read leaves the project as it was
		if(sd.som == null)
			return;
		// the active data is mapped onto the SOM, as after training
		FV2Data f = models.get(aktiveModel);
		if(f != null) {
			f.load();
			sd.DataModelName = f.name;
			sd.mapData(f.dm);
		}
		// Appended, so the ids (list places) of the other SOMs stay; always marked unsaved.
		sd.ProjectName = this.name;
		sd.id = soms.size();
		soms.add(sd);
		unsavedSoms.add(sd);
		lastEdit = System.currentTimeMillis();
	}
	
	public void addSomData(String name) {
		SomData sd = new SomData();
		sd.loadSomData(name);
		sd.ProjectName = this.name;
		sd.id = soms.size();
		soms.add(sd);
		unsavedSoms.add(sd);
		lastEdit = System.currentTimeMillis();
	}
	
	/**
	 * @param name
	 */
	public void creatProject(String name) {
		this.name = name;
		this.creationDate = System.currentTimeMillis();
		this.lastEdit = System.currentTimeMillis();
	}
}
