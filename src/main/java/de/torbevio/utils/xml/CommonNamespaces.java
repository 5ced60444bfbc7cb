/*
 * Holds shared namespace URI constants as parsed URI objects.
 */
package de.torbevio.utils.xml;

import java.net.URI;

/**
 * Namespace URIs used by the XML helpers.
 */
public class CommonNamespaces {
	public static final URI XMLNS = URI.create("http://www.w3.org/2000/xmlns/");
}
