/*
 * Same filter as for feature vectors, but for .som files: the extension is matched
 * case-insensitively and directories are always shown.
 */
package cyvoNix.IO.file;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class SOMFilter extends FileFilter {

	@Override
    public boolean accept(File f) {
        return (f.getName().toLowerCase().endsWith(".som"))||(f.isDirectory());
    }

    @Override
    public String getDescription() {
    	return "SOM File (*.som)";
    }

}
