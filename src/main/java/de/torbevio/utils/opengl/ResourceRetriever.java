/*
 * Turns a location into a URL, preferring an existing file and falling back on the class loader;
 * the stream variant opens that URL.
 */
package de.torbevio.utils.opengl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Finds a resource by location: a file relative to the working directory first, then the
 * classpath.
 */
public class ResourceRetriever {

	public static URL getResource(String location) throws IOException {
		File file = new File(location);
		if (file.isFile())
			return file.toURI().toURL();
		// Class loader paths have no leading slash, so "/a/b.txt" is looked up as "a/b.txt".
		String path = location.startsWith("/") ? location.substring(1) : location;
		URL url = ResourceRetriever.class.getClassLoader().getResource(path);
		if (url == null)
			throw new FileNotFoundException(location);
		return url;
	}

	public static InputStream getResourceAsStream(String location) throws IOException {
		return getResource(location).openStream();
	}
}
