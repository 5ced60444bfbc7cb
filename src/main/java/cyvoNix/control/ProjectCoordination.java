package cyvoNix.control;

import cyvoNix.DataModel.Project;
import cyvoNix.IO.file.ProjectIO;
import cyvoNix.IO.file.ProjectListIO;

import java.util.ArrayList;
import java.util.HashMap;

//The class ProjectCoordination defines all basic operations for displaying and managing all Projects and the current active Project
public class ProjectCoordination 
{
	static HashMap<String, Project> projects = new HashMap<String, Project>();
	static ArrayList<String> projectNames = new ArrayList<String>();	
	static String activeProject;
	
	private static ProjectListIO plio = new ProjectListIO();
	
	/**
	 * Each construction reads the project list and every project file again, and replaces the
	 * shared static state.
	 */
	public ProjectCoordination()
	{
		plio.loadProjects();
		projectNames = plio.getProjects();
		//go through all projects and load them into the project collection
		for (int i = 0; i < projectNames.size(); i++) 
		{
			ProjectIO pio = new ProjectIO();
			Project p = pio.loadProject(projectNames.get(i));	
			projects.put(projectNames.get(i), p);
		}		
	}
	
	public static void setActiveProject(String pn)
	{
		activeProject=pn;
	}
	
	public static String getActiveProject()
	{
		return activeProject;
	}
	
	public static Project getProject(String name)
	{
		return projects.get(name);
	}
	
	public static ArrayList<String> getProjectList()
	{
		// Returns the live list, not a copy.
		return projectNames;
	}
	
	public static void addProject(Project p)
	{
		// New projects go to the front. Adding a name twice leaves two entries in the list but
		// only the latest project in the map, so save writes it twice.
		projectNames.add(0, p.name);
		projects.put(p.name, p);
	}
	
	public static void save()
	{
		//save all projects
		plio.saveProjects(projectNames);
		// The name list is written first, then each project in list order.
		for (int i = 0; i < projectNames.size(); i++) 
		{
			Project p = projects.get(projectNames.get(i));
			ProjectIO pio = new ProjectIO();
			pio.saveProject(p);
		}			
	}
}
