package cyvoNix.DataModel;

import fv2.io.IOUtility;
import fv2.model.DataModel;

import cyvoNix.IO.gui.projectOverview.FV2InfoPanel;

import java.io.File;
import java.io.IOException;

public class FV2Data {
	/**
	 * data model, read on demand
	 */
	public DataModel dm = null;
	public String projectName;
	
	/**
	 * path of data file
	 */
	public String path;
	
	/**
	 * name of data file (without extension)
	 */
	public String name;
	
	public FV2InfoPanel dp;
	
	/**
	 * number of features
	 */
	private int featureCount = -1;
	
	/**
	 * number of objects
	 */
	private int objectCount = -1;
	
	/**
	 * seperator for String splitting
	 */
	private String sep = "/";
	
	/**
	 * time of creation
	 */
	public long created;
	
	/**
	 * is file avaliable
	 */
	public boolean avaliable = false;
	
	/**
	 * create Instance of FV2Data
	 * different from {@link DataModel}  we only read the file on demand
	 * @param path
	 * @param projectName 
	 */
	public FV2Data(String path, String projectName) {
		this.projectName = projectName;
		
		// String.split takes a regular expression, where a lone backslash is an incomplete escape,
		// so the Windows separator has to be doubled.
		if( File.separator.equals("\\") ) {
			this.sep = "\\\\";
		}
		
		File f = new File(path);
		this.avaliable = f.exists();
		this.path = path;
		
		// The name is the last path segment cut at its first dot, e.g. "/a/b/run.v1.fv2" gives
		// "run".
		String[] strs = this.path.split(this.sep);
		String filename = strs[strs.length-1];
		this.name = filename.split("[.]")[0];
		created = System.currentTimeMillis();
		dp = new FV2InfoPanel(this);
	}

	/**
	 * @return the featureCount
	 */
	public int getFeatureCount() {
		return featureCount;
	}

	/**
	 * @param featureCount the featureCount to set
	 * @param c the objectCount to set
	 */
	public void setFeatureCount(int featureCount, int c) {
		this.featureCount = featureCount;
		this.objectCount = c;
		dp.co = String.valueOf(featureCount);
		dp.r = String.valueOf(c);
		dp.refresh();
	}

	/**
	 * @return the objectCount
	 */
	public int getObjectCount() {
		return objectCount;
	}
	
	/**
	 * The file is only read on the first call; later calls keep the model and the counts from that
	 * read.
	 */
	public void load() {
		if( dm == null ) {
			this.dm = new DataModel();
			try {
				IOUtility.openDataIDataFormat(dm, new File(this.path));
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			this.featureCount = this.dm.getFeatureCount();
			this.objectCount = this.dm.getElementCount();
		}
	}
	
	/**
	 * get String for Saving
	 * @return
	 */
	public String getSaveString() {
		String ss = this.path +
				"\tfeatureCount:" + this.featureCount +
				"\tobjectCount:" + this.objectCount;
		return ss;
	}
}
