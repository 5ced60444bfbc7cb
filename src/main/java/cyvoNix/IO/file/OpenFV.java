/*
 * Constructing it shows an open dialog for .fv2 files, starting in Config.path; on approval the
 * file is added to the project and the overview panel is redrawn, and on cancel nothing changes.
 */
package cyvoNix.IO.file;

import cyvoNix.DataModel.Project;
import cyvoNix.IO.gui.projectOverview.ProjectsOverviewPanel;
import cyvoNix.config.Config;
import cyvoNix.control.Status;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

public class OpenFV {
	ProjectsOverviewPanel l;
	public OpenFV(JFrame frame, ProjectsOverviewPanel l, Project p) {
		this.l = l;
		JFileChooser fc = new JFileChooser();
		
		fc.setCurrentDirectory(new File( Config.path));
        fc.setFileFilter(new FVFilter());
        int returnVal = fc.showOpenDialog(frame);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
        	File file = fc.getSelectedFile();
		    
		    System.out.print("loading Feature Vector..." );
		     Status.FVload = true;
		     // addFV2 skips a file whose base name is already in the project, but the panel is
		     // refreshed either way.
		     p.addFV2(file.getAbsolutePath());
		     l.refresh();
		     System.out.println(" OK");
        }
	}
}
