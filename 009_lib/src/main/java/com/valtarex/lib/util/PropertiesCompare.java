/*
 * Compares two Java properties files and prints to standard output a report of keys added, deleted
 * or changed in the new file relative to the old one. performCompare loads both files and stops
 * after a status line unless both loaded. It then makes two passes, one over the new keys for
 * additions and changes and one over the old keys for deletions, both reporting through showData,
 * which updates a shared difference count. The four flags control only printing, never counting,
 * and main builds an instance from command-line arguments.
 */
package com.valtarex.lib.util;

import com.valtarex.lib.debug.Trace;

import java.io.File;
import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Properties;

public class PropertiesCompare 
{
	private String newFileName;
	private String oldFileName;
	/**
	 * detailedReport adds the values to each report line; each show flag hides one category of
	 * line.
	 */
	private boolean detailedReport = true;
	private boolean showAdded = true;
	private boolean showDeleted = true;
	private boolean showDifferences = true;
	/**
	 * Increased by showData for every difference found and never reset, so calling performCompare
	 * twice on one instance adds both runs together.
	 */
	private int differenceCount = 0;
	
	public PropertiesCompare() 
	{
		// Default names are resolved relative to the working directory.
		this("new.properties", "old.properties", true, true, true, true);
	}
	public PropertiesCompare(	String newFileName,
								String oldFileName,
								boolean detailedReport,
								boolean showAdded,
								boolean showDeleted,
								boolean showDifferences) 
	{
		this.newFileName = newFileName;
		this.oldFileName = oldFileName;
		this.detailedReport = detailedReport;
		this.showAdded = showAdded;
		this.showDeleted = showDeleted;
		this.showDifferences = showDifferences;
	}
	public void performCompare() 
	{
		File temp = null;
		FileInputStream fis = null;
		
		// show the header
		showHeader();
		
		// build the new properties
		Properties newProperties = null;
		// Any failure, such as a missing file, leaves the properties null and is only logged;
		// showPropertyStatus turns the null combinations into report lines.
		try {
			temp = new File(newFileName);
			fis = new FileInputStream(temp);
			newProperties = new Properties();
			newProperties.load(fis);
			fis.close();
		} catch (Exception e) {
			newProperties = null;
			Trace.logError("PropertiesCompare", "Unable to build New Properties for " + newFileName);			
		}
		
		// build the old properties
		Properties oldProperties = null;
		try {
			temp = new File(oldFileName);
			fis = new FileInputStream(temp);
			oldProperties = new Properties();
			oldProperties.load(fis);
			fis.close();
		} catch (Exception e) {
			oldProperties = null;
			Trace.logError("PropertiesCompare", "Unable to build Old Properties for " + oldFileName);			
		}
		
		// show the status
		if (!showPropertyStatus(newProperties, oldProperties) ) return;

		// show all the the 'added' Properties in the new properties
		showAddedDifferences(newProperties, oldProperties);
		
		// show all the 'deleted' Properties in the new properties
		showDeleted(newProperties, oldProperties);
		
		// the report conclusion
		if (differenceCount > 0) 
		{
			System.out.println("** Differences Found=" + differenceCount);
		} else {
			System.out.println("** No Differences Found");
		}
	}
	private void showHeader() {
		System.out.println("************************************");
		System.out.println("* Comparing Properties");
		System.out.println("*   New Property File=" + newFileName);
		System.out.println("*   Old Property File=" + oldFileName);
		System.out.println("*   Detailed Report=" + String.valueOf(detailedReport));
		System.out.println("*   Show Added=" + String.valueOf(showAdded));
		System.out.println("*   Show Deleted=" + String.valueOf(showDeleted));
		System.out.println("*   Show Differences=" + String.valueOf(showDifferences));
		System.out.println("************************************");
	}
	/**
	 * Returns true only when both files loaded; each of the three other combinations prints one
	 * explanatory line and ends the comparison before any diff.
	 */
	private boolean showPropertyStatus(Properties newProperties, Properties oldProperties) {
		System.out.println(" ");
		if (newProperties != null) System.out.println("** New Property File Size=" + newProperties.size());
		if (oldProperties != null) System.out.println("** Old Property File Size=" + oldProperties.size());
		if (newProperties != null && oldProperties == null) 
		{
			System.out.println("** Property file added. New file, previously did not exist");
			return false;
		}
		if (newProperties == null && oldProperties != null) 
		{
			System.out.println("** Property file removed. No longer needed.");
			return false;
		}
		if (newProperties == null && oldProperties == null) 
		{
			System.out.println("** Property files do not exits (old or new)");
			return false;
		}
		return true;
	}
	/**
	 * Every new key goes to showData with its old value, so this pass reports both added keys (old
	 * value null) and changed ones.
	 */
	private void showAddedDifferences(Properties newProperties, Properties oldProperties) 
	{
		String key = null;
		String newData = null;
		Enumeration iter = newProperties.keys();
		while (iter.hasMoreElements())
		{
			// now get the associated key
			key = (String)iter.nextElement();
			
			// now get the value
			newData = (String)newProperties.get(key);
			
			// A null value ends the whole scan with return, not just the handling of this key.
			if (newData == null) 
			{
				System.out.println(key + " Not found in new file, should be there");
				return;
			}
			
			// create a print line, old and new one
			showData(key, newData, (String)oldProperties.get(key));
		}
	}
	/**
	 * Only keys absent from the new file reach showData, with a null new value, so a changed key
	 * is reported once, by the earlier pass.
	 */
	private void showDeleted(Properties newProperties, Properties oldProperties) 
	{
		String key = null;
		String oldData = null;
		String newData = null;
		Enumeration iter = oldProperties.keys();
		while (iter.hasMoreElements())
		{
			// now get the associated key
			key = (String)iter.nextElement();
			
			// now get the value
			oldData = (String)oldProperties.get(key);
			
			if (oldData == null) 
			{
				System.out.println(key + " Not found in old file, should be there");
				return;
			}
			
			// now see if it exists in the new properties
			newData = (String)newProperties.get(key);
			
			// if it exists, get out
			if (newData != null) continue;
			
			// it failed the second test, report it
			showData(key, newData, oldData);
		}
	}
	private void showData(String key, String newData, String oldData) 
	{
		// escape line breaks so each value prints on one line
		if (newData != null) newData = newData.replaceAll("\n", "\\\\n");
		// In the replacement string a doubled backslash means one literal backslash, so a value
		// containing a newline prints with a backslash and the letter n in its place.
		if (oldData != null) oldData = oldData.replaceAll("\n", "\\\\n");

		// A null new value means deleted and a null old value means added; the count rises before
		// the show flag is checked, so hidden categories still count toward the total.
		if (newData == null)
		{
			differenceCount++;
			if (showDeleted == false) return;
			if (detailedReport) 
			{
				System.out.println("** Deleted ** " + key + "=" + oldData);
			} else {
				System.out.println("** Deleted ** " + key);
			}
			return;
		}
		if (oldData == null) 
		{
			differenceCount++;
			if (showAdded == false) return;
			if (detailedReport) 
			{
				System.out.println("** Added ** " + key + "=" + newData);
			} else {
				System.out.println("** Added ** " + key);
			}
			return;
		}
		
		// Equal values print nothing and add nothing to the count.
		if(!newData.equals(oldData)) 
		{
			differenceCount++;
			if (showDifferences == false) return;
			if (detailedReport) 
			{
				System.out.println("** Changed ** " + key);
				System.out.println("      New[" + newData.toString() + "]");
				System.out.println("      Old[" + oldData.toString() + "]");
			} else {
				System.out.println("** Changed ** " + key);				
			}
		}
	}

	public static void main(String[] args) 
	{
		PropertiesCompare comparator = null;
		// Six arguments set every option, three set the names and detailedReport, two set only the
		// names, no arguments use the defaults, and any other count returns without output.
		// Boolean.valueOf gives false for anything but "true" in any case, so "a.properties
		// b.properties no" prints keys without values.
		if (args != null && args.length == 6) 
		{
			// parameterized
			comparator = new PropertiesCompare( args[0], 
												args[1], 
												Boolean.valueOf(args[2]).booleanValue(), 
												Boolean.valueOf(args[3]).booleanValue(), 
												Boolean.valueOf(args[4]).booleanValue(), 
												Boolean.valueOf(args[5]).booleanValue());
		} 
		else if (args != null && args.length == 3) 
		{	
			// abbrev
			comparator = new PropertiesCompare( args[0], 
												args[1], 
												Boolean.valueOf(args[2]).booleanValue(), 
												true, true, true);
		} 
		else if (args != null && args.length == 2) 
		{
			// abbrev
			comparator = new PropertiesCompare( args[0], args[1], true, true, true, true);
		} 
		else if (args != null && args.length > 0) 
		{
			// improperly sized
			return;
		}
		else
		{
			// no parameters
			comparator = new PropertiesCompare();
		}

		// invoke comparison
		comparator.performCompare();
	}

}
