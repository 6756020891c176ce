package com.valtarex.avworks.explorer;

/**
 * Marks whether a task handed to Util.run has been run.
 */
public class Information
{
	boolean done = false;
}
