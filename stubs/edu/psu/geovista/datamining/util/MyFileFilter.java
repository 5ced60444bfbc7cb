// Stand-in for edu.psu.geovista.datamining.util.MyFileFilter of the outside GeoVista data-mining library
// (served by no registry): a file chooser filter by extension.
package edu.psu.geovista.datamining.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class MyFileFilter extends FileFilter {
	private final String ext;
	private final String description;

	public MyFileFilter(String ext, String description) {
		this.ext = ext.toLowerCase();
		this.description = description;
	}

	public boolean accept(File f) {
		return f.isDirectory() || f.getName().toLowerCase().endsWith("." + ext);
	}

	public String getDescription() {
		return description;
	}
}
