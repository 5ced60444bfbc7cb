package de.midazo.giub.appbuilder;

import de.midazo.giub.shpapi.SHPEnvelope;

/**
 * The Class <code>SFQuery</code> contains all fields needed for a datasource based query of successions of features. Exactly
 * one of the fields queryRectangle and queryAttributes must be set by the user. Currently queryAttributes can only be used to
 * query one attribute at a time.
 * 
 */

public class SFQuery {
	/** The path to the ESRI shape file as a String */
	public String dataSource = null;
	/** The <code>de.midazo.giub.shpapi.SHPEnvelope</code> to use as a select box. */
	public SHPEnvelope queryRectangle = null;
	/** Names of the attributes to query; only the first one is used. */
	public String queryAttributes[] = null;
	/** All members at the resulting successions to be accesible by the application. */
	public String[] resultAttributes = null;
	/** One or more values for corresponding query attributes */
	public String queryValues[] = null;

}
