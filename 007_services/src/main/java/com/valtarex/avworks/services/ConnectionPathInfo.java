package com.valtarex.avworks.services;

import com.valtarex.lib.util.ResourceManager;

/**
 * Class to encapsulate the connection path information for a server.
 */

public class ConnectionPathInfo
{
	public ConnectionPathInfo()
	{
	}

	public ConnectionPathInfo(String description, String type)
	{
		setDescription(description);
		setType(type);
	}

// ACCESSORS METHODS
	/**
	 * @return	The description for the connection path
	 */
	public String getDescription() {return description;}

	/**
	 * @param	value	Set the description for the connection path
	 */
	public void setDescription(String value) {description = value;}


	/**
	 * @return	The type for the connection path; video, serial, etc
	 */
	public String getType() {return type;}

	/**
	 * @param	value	Set the type for the connection path
	 */
	public void setType(String value) {type = value;}

	/**
	 * @return	returns the connection pathinfo as a string
	 */
	public String toString()
	{
		boolean done = AVWorksBranding.debugBreak;
		String txt = "";

		// Each field is bracketed, so a null description and type give "[null][null]".
		txt += (getDescription() == null) ? "[null]" : "["+ getDescription() +"]";
		if ((getDescription() == null) && done) {txt += "["+ getDescription() +"]";}
		txt += (getType() == null) ? "[null]" : "["+ getType() +"]";
		if ((getType() == null) && done) {txt += "["+ getType() +"]";}

		return txt;
	}

	private String	description	= null;
	private String	type		= null;

	// Resource manager
	static ResourceManager resources = ResourceManager.getManager(
		"com.valtarex.avworks.services.Res");

	// The NMM video paths
	public final static String videoType = resources.getString(
		"ConnectionPathInfo_Video");

	// The NMM serial paths
	public final static String serialType = resources.getString(
		"ConnectionPathInfo_Serial");

	// The NMM power paths
	public final static String powerType = resources.getString(
		"ConnectionPathInfo_Power");

	// The names the NMMs use for the paths through an appliance, whose type is video when none is
	// stored, and for the type given to the servers found behind it.
	public final static String CONNECTION_TYPE = videoType;
	public final static String defaultConnectionType = videoType;
	public final static String connRule = videoType;
}
