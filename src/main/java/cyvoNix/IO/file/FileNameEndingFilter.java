/*
 * A case-insensitive filter on file names for directory listings: both patterns are lowercased
 * once in the constructor, and each name is lowercased before comparing.
 */
package cyvoNix.IO.file;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts file names that start with the prefix (if not null) and end with the ending, both ignoring case.
 */
public class FileNameEndingFilter implements FilenameFilter {

	private String prefix;
	private String ending;

	public FileNameEndingFilter(String prefix, String ending) {
		this.prefix = (prefix == null) ? null : prefix.toLowerCase();
		// ending must not be null. Example: prefix "Map" with ending ".CSV" accepts "map_a.csv".
		this.ending = ending.toLowerCase();
	}

	@Override
	public boolean accept(File dir, String name) {
		String n = name.toLowerCase();
		return (prefix == null || n.startsWith(prefix)) && n.endsWith(ending);
	}
}
