/*
 * Starts the application by creating Config, Status and ProjectCoordination and then opening the
 * main frame, after which it applies key=value arguments in the order given. project= selects or
 * creates a project, file= adds a file to that project and makes it active, imagepath= sets
 * Config.imagePath, and the view then switches to calcSOM.
 */
import cyvoNix.DataModel.Project;
import cyvoNix.IO.gui.MainFrame;
import cyvoNix.config.Config;
import cyvoNix.control.ProjectCoordination;
import cyvoNix.control.Status;

public class cyvoNix_2 {
	
	public static void main(String[] args) {
		
		new Config();
		Config.imagePath=null;
		new Status();
		new ProjectCoordination(); 
		
		
		MainFrame mf = new MainFrame();
		mf.openFrame();
		
		// Arguments are parsed only when there are two or more; a single argument is ignored.
		if(args.length>1){
			Project p = null;
			
			for(int i = 0;i<args.length;i++){
				System.out.println(args.length);
				System.out.println(args[i]);
				// Only the first two parts are used, so "file=a=b" yields the value "a".
				String line[] = args[i].split("=");
				
				if(line!=null && line.length>1 && line[0]!=null && line[1]!=null){
					if(line[0].equals("project")){
						p=ProjectCoordination.getProject(line[1]);
						// an unknown project is created, as the embedding API does
						if(p==null){
							p = new Project();
							p.creatProject(line[1]);
							ProjectCoordination.addProject(p);
						}

					}else if(line[0].equals("file")){
						// A file= that comes before any project= is ignored because p is still
						// null.
						if(p!=null){
							String name = p.addFV2(line[1]);
							p.aktiveModel=name;
							ProjectCoordination.setActiveProject(p.name);
						}
					}
					else if(line[0].equals("imagepath")){
						Config.imagePath = line[1];
						
					}
					
				}
				
				
				
			}
			
			mf.setView("calcSOM");
		}
		
	}
	

}
