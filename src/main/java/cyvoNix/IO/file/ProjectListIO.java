/*
 * Reads and writes the names of recently opened projects in applicationData/recentProjects.prl
 * under Config.ownPath.
 */
package cyvoNix.IO.file;

import cyvoNix.config.Config;
import cyvoNix.util.TextIO;

import java.util.ArrayList;

public class ProjectListIO {

	ArrayList<String> projects = new ArrayList<String>();
	TextIO tio;
	
	/**
	 * read last open projects
	 */
	public void loadProjects() {
		tio = new TextIO();
		projects = tio.readFile(Config.ownPath+"/applicationData/recentProjects.prl");
	}
	
	/**
	 * get last open projects
	 * @return
	 */
	public ArrayList<String> getProjects() {
		return projects;
	}
	
	/**
	 * This uses the TextIO that loadProjects creates, so loadProjects must run first. It writes at
	 * most Config.recentProjects entries (the first 5 of 7 when the limit is 5) and leaves the
	 * file untouched for an empty list.
	 */
	public void saveProjects(ArrayList<String> out) {
		int end = Config.recentProjects;
		if(out.size()<Config.recentProjects) {
			end = out.size();
		}
		
		if(end>0) {
			ArrayList<String> temp = new ArrayList<String>();
			for(int i=0;i<end;i++) {
				temp.add(out.get(i));
			}
			tio.saveFile(temp, Config.ownPath+"/applicationData/recentProjects.prl");
		}
		
	}
}
