/*
 * Constructing it shows an open dialog for .som files, starting in Config.path, and parses the
 * chosen file with LoadSOM; getSOM returns null if the dialog was cancelled.
 */
package cyvoNix.IO.file;

import cyvoNix.config.Config;
import cyvoNix.control.Status;

import java.io.File;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

public class OpenSOM {
	ArrayList<Double[]> som;
	
	public OpenSOM( JFrame frame) {
		
		JFileChooser fc = new JFileChooser();
		
		fc.setCurrentDirectory(new File( Config.path));
        fc.setFileFilter(new SOMFilter());
        int returnVal = fc.showOpenDialog(frame);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
        	File file = fc.getSelectedFile();
    		String path = file.getPath();
    		LoadSOM ls = new LoadSOM(path);
    		ls.load();
    		som = ls.getSom();
    		// The flag is set only after parsing returns, so a file that fails to parse leaves it
    		// unchanged.
    		Status.SOMload = true;
        }
        
	}
	
	public ArrayList<Double[]> getSOM() {
		return som;
	}
}
