package cyvoNix.IO.file;

import cyvoNix.DataModel.FV2Data;
import cyvoNix.DataModel.Project;
import cyvoNix.DataModel.SomData;
import cyvoNix.config.Config;
import cyvoNix.util.TextIO;

import java.util.ArrayList;

/**
 * Project files are tab-separated key/value lines in Config.ownPath/applicationData, named after
 * the project.
 */
public class ProjectIO {
	ArrayList<String> in = new ArrayList<String>();
	
	/**
	 * load project from harddrive
	 * @param name
	 * @return
	 */
	public Project loadProject(String name) {
		TextIO tio = new TextIO();
		Project pro = new Project();
		SomDataIO sdio = new SomDataIO(Config.ownPath+"/applicationData/");
		
		in = tio.readFile(Config.ownPath+"/applicationData/"+name+".prj");
		
		for(int i=0; i<in.size(); i++) {
			String[] line = in.get(i).split("\t");
			
			//get name of project
			if( line[0].equals("name")) {
				pro.name = line[1];
			
			//get last edit time of project
			} else if( line[0].equals("lastEdit")) {
				pro.lastEdit = Long.valueOf(line[1]);
				
			//get creation date of project
			} else if( line[0].equals("creationDate")) {
				pro.creationDate = Long.valueOf(line[1]);
			
			//get fv2-path
			} else if( line[0].equals("fv2")) {
				// fv2 lines have the getSaveString form path, featureCount:n, objectCount:m; the
				// counts are restored without reading the data file.
				pro.addFV2(line[1]);
				FV2Data fd = pro.models.get(pro.fv2FileNames.get(pro.fv2FileNames.size()-1));
				fd.setFeatureCount(Integer.valueOf(line[2].split(":")[1]), Integer.valueOf(line[3].split(":")[1]));
				
			//get som
			} else if( line[0].equals("som")) {
				String somHash = line[1];
				SomData sd = sdio.openSomData(somHash);
				// A som whose .sd file is missing keeps maxObjectsPerCell 0 and is left out of the
				// project.
				if(sd.maxObjectsPerCell != 0) {
					pro.addSomData(sd, true);
				}
			}			
		}
		// addSomData makes each loaded som active, so this resets to none active and clears
		// Status.CompareSOM.
		pro.setActiveSom(-1);
		
		return pro;
	}
	
	public void saveProject(Project pro) {
		TextIO tio = new TextIO();
		ArrayList<String> out = new ArrayList<String>();
		
		//get name of project
		out.add("name\t"+pro.name);
		
		//get last edit time of project
		out.add("lastEdit\t"+pro.lastEdit);
			
		//get creation date of project
		out.add("creationDate\t"+pro.creationDate);
		
		//fv2
		for( int i=0; i<pro.fv2FileNames.size(); i++) {
			String name = pro.fv2FileNames.get(i);
			out.add("fv2\t"+pro.models.get(name).getSaveString());
		}
		
		//som
		//save soms
		SomDataIO sdio = new SomDataIO(Config.ownPath+"/applicationData/");
		// Only unsaved soms get their .sd and .som files written; the list below names every som
		// by hashCode.
		for( int i=0; i<pro.unsavedSoms.size(); i++) {
			SomData som = pro.unsavedSoms.get(i);
			sdio.saveSomData(som);
		}
		
		//save list
		for( int i=0; i<pro.soms.size(); i++) {
			SomData som = pro.soms.get(i);
			
			String hash = String.valueOf(som.hashCode);
			out.add("som\t" +hash);
		}
		
		tio.saveFile(out, Config.ownPath+"/applicationData/"+pro.name+".prj");
	}
}
