package com.valtarex.lib.util;

import java.io.File;
import java.util.Date;
import java.util.ResourceBundle;

/**
 *  This class generates a report based on the contents of all 'properties'
 *  files contained in the argument specified.
 */
public class PropertiesReport
{   // containers
	/**
	 * The constructor assigns this static through "this.basePath", so every instance shares one
	 * root, and main reads it only after constructing an instance.
	 */
	private static String basePath = "";
	private static String newFolder = "new";
	private static String oldFolder = "old";

	private String[] resFileNames;
	static ResourceBundle resourceBundle = null;

	static final String lineSeparator = System.getProperty("line.separator");
	/**
	 *  Constructor
	 *  @param basePath the base path used for generating the report
	 */
	public PropertiesReport(String basePath)
	{
		// Paths are joined with the platform separator throughout, so the root must end in one
		// before folder names are appended to it.
		if(!basePath.endsWith(File.separator))
			this.basePath = basePath + File.separator;
		else
			this.basePath= basePath;
	}
	/**
	 *  Sets the properties resource names
	 *  @param resFileNames properties resources name list
	 */
	public void setResFileNames(Object[] resFileNames)
	{
		// System.arraycopy throws ArrayStoreException if any element is not a String, and a null
		// argument fails on its length.
		this.resFileNames = new String[resFileNames.length];
		System.arraycopy(resFileNames, 0, this.resFileNames, 0, this.resFileNames.length);
	}
	/**
	 *  Accesses the properties resource names
	 *  @return resFileNames properties resources name list
	 */
	public String[] getResFileNames()
	{
		return this.resFileNames;
	}
	/**
	 *  Generates the differences report between the files denoted by the pathnames 'newPath' and 'oldPath'.
	 *  @param newPath properties file pathname
	 *  @param oldPath properties file pathname
	 */
	private void generateReport(String newPath, String oldPath)
	{
		StringBuffer sb = null;

		// Each file pair gets its own comparison, and two blank lines follow to separate the
		// output of consecutive files.
		PropertiesCompare propName = new PropertiesCompare(newPath, oldPath, true, true, true, true);
		propName.performCompare();
		System.out.println(lineSeparator + lineSeparator);
	}
	/**
	 *  Lists all files contained in 'basePath' and call generateReport for each 'file'.
	 *  @param basePath base path name
	 *  @param path file path
	 */
	private void listFiles(String basePath, String path)
	{
		String fileName = basePath + path;
		String propNewNameAndPath = "";
		String propOldNameAndPath = "";
		File   fileParent = new File(fileName);
		// File.listFiles returns null when the path is not a directory or cannot be read, so the
		// null check below covers read failures.
		File[] file = fileParent.listFiles();

		if ( fileParent.isDirectory() == false )
		{
			System.out.println("The specified path: " + fileName + " does not exist or is not a directory!");
			System.out.println("The application will exit with ERROR: -1.");
			// This ends the whole JVM, even when reached from a nested call.
			System.exit(-1);
		}

		if ( file == null ) return;

		// traverse through the folder and all sub-folders
		int len = file.length;
		for (int i = 0; i < len; i++)
		{
			if (file[i].isFile())
			{
				// paths are built from the report's root folder, not from the folder being listed
				propNewNameAndPath = PropertiesReport.basePath + newFolder + path + File.separator + file[i].getName();
				// The old path mirrors the new one with only the folder swapped: root "/rep/",
				// path "/de" and "a.properties" give "/rep/new/de/a.properties" and
				// "/rep/old/de/a.properties" (with backslashes on Windows).
				propOldNameAndPath = PropertiesReport.basePath + oldFolder + path + File.separator + file[i].getName();
				File propOldName = new File(propOldNameAndPath);
				if ( propOldName != null)
				{
					// generate report for both files
					generateReport(propNewNameAndPath, propOldNameAndPath);
				}
				else
				{
					System.out.println("File: " + file[i].getName() + " is a new resource " );
				}
			}
			if (file[i].isDirectory())
			{
				// The listing root stays fixed while the relative path grows by one folder per
				// level.
				listFiles(basePath, path + File.separator + file[i].getName());
			}
		}
		return;
	}
	/**
	 *  Perform generation of the differences report for all the files contained in
	 *  folders 'old' new'.
	 *  @param args base folder for the test
	 */
	public static void main(String[] args)
	{   // local containers
		PropertiesReport name = null;

		// start by verifying input
		if ( args == null || args.length != 1)
		{
			System.out.println(lineSeparator + "Please specify the working folder as the first argument." + lineSeparator);
			return;
		}
		System.out.println("************************************");
		System.out.println("* Generating Resource Set Report");
		System.out.println("* " + new Date().toString());
		System.out.println("************************************" + lineSeparator);
		name = new PropertiesReport(args[0]);
		// This relies on the constructor having already set the static root.
		name.listFiles(basePath + newFolder, "");
	}
} /* end of PropertiesReport */
