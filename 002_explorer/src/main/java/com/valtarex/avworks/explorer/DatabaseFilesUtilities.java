package com.valtarex.avworks.explorer;

import com.valtarex.avworks.services.AVWorksService;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.gui.dialogs.JDialogProgress;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.util.ResourceManager;

import java.awt.Frame;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Base class for loading and saving the database files
 * to and from a zipfile.
 */
public abstract class DatabaseFilesUtilities {
	//
	// constants
	//
	static ResourceManager resourceManager = ResourceManager.getManager("com.valtarex.avworks.explorer.Res");

	/**
	 * Filter labels come from the resource bundle and double as keys in fileFilters.
	 */
	public static final String allFilesFilter = resourceManager.getString("DatabaseFilesUtilities_All_Files");
	public static final String csvFilter = resourceManager.getString("DatabaseFilesUtilities_Comma_Separated_Value");
	public static final String tsvFilter = resourceManager.getString("DatabaseFilesUtilities_Tab_Separated_Value");
	public static final String zipFilter = resourceManager.getString("DatabaseFilesUtilities_Zip_Files_zip");
	//
	// fields
	//
	private static String databasePath = null;
	private static String lastDirectory = null;
	protected String className = this.getClass().getName();
	protected Frame parentFrame = null;
	protected String inProgressMessage = resourceManager.getString("DatabaseFilesUtilities_The_file_operation_is");
	protected String successMessage = resourceManager.getString("DatabaseFilesUtilities_The_file_operation");
	protected String failureMessage = resourceManager.getString("DatabaseFilesUtilities_The_file_operation1");
	protected String title = "";
	protected String actionButtonText = resourceManager.getString("DatabaseFilesUtilities_Open");
	protected String errorText = resourceManager.getString("DatabaseFilesUtilities_Unknown_");
	protected File selectedFile = null;
	protected String fileName = null;
	protected String filePath = null;
	protected boolean fileExisted = false;
	protected boolean cancelled = false;
	protected Properties fileFilters = new Properties();
	protected JDialogProgress progressDialog = null;
	protected int progressSteps = 100;
	protected int displayDelay = 1000;
	protected int stepDelay = 500;
	/**
	 * The full set of database file names is the required names plus the supported names; load
	 * accepts only these names in an archive.
	 */
	private String[] databaseFileNames = {"vpdbase.script", "vpdbase.properties", "vpdbase.data", "vpdbase.backup"};
	private String[] requiredFileNames = {"vpdbase.script", "vpdbase.properties"};
	private String[] supportedFileNames = {"vpdbase.data", "vpdbase.backup"};
	
	//
	// constructor
	//
	DatabaseFilesUtilities() {
	}
	/**
	 * Returns the current database path if available and ".",
	 * if the path is not set.
	 * 
	 * @return the database path
	 */
	public static String getDatabasePath() {
		if (databasePath == null) {
			try {
				// The path is resolved once and cached; if the service fails, the current
				// directory "." is cached for good.
				databasePath = AVWorksService.getDBasePath();
			} catch (ExceptionRequestFailed eRF) {
				databasePath = ".";
			}
		}
		return databasePath;
	}

	/**
	 * Returns the last directory selected by a DatabaseFilesUtilities 
	 * subclass containing a file dialog, or the default database path
	 * if no directories have data available yet.
	 * 
	 * @return the directory 
	 */
	protected static String getLastDirectory() {
		if (lastDirectory == null) {
			lastDirectory = getDatabasePath();
		}
		return lastDirectory;
	}

	/**
	 * Sets the static lastDirectory field to whatever the most recent
	 * operation was.
	 * 
	 * @param directory the directory to be set to the lastDirectory
	 */
	protected static void setLastDirectory(String directory) {
		Trace.logInfo("DatabaseFilesUtilities", "LastDirectory is now "+directory);
		lastDirectory = directory;
	}
	
	/**
	 * Generic function for copying one stream to another.
	 * Both streams are closed afterwards.
	 * 
	 * @param inFile the stream to read from
	 * @param outFile the stream to write to
	 * @exception ExceptionRequestFailed 
	 */
	protected void copyFile(InputStream inFile, OutputStream outFile) throws ExceptionRequestFailed  {
		try {
			byte[] b = new byte[1024];
			int length;
			// Reading continues until read returns -1, and a zero-length read just writes nothing.
			while ((length = inFile.read(b)) >= 0) {
				outFile.write(b, 0, length);
				if (AbstractTableModelUnitList.singleIteration) {
					break;
				}
			}
			// Both streams are closed only on success; if the copy fails, they stay open.
			inFile.close();
			outFile.close();
		} catch (Exception e) {
			Trace.logInfo("DatabaseFilesUtilities:copyFile", "Unable to copy file ");
			throw new ExceptionRequestFailed("The Copy Operation has failed");

		}
	}

	/**
	 * Wrapper for the stepIt method of the progress dialog
	 * contained in this object.  Also checks the cancelled 
	 * state of the dialog and throws an InterruptedException 
	 * if the event was cancelled.
	 *
	 *@exception InterruptedException if the cancel button was depressed during the operation.
	 */
	protected void updateProgressBar() throws InterruptedException {
		progressDialog.stepIt();
		wait(stepDelay);
		cancelled = progressDialog.checkCancelButton();
		// A dialog that is no longer visible is treated as a cancel too, so closing the window
		// aborts the operation.
		if ((progressDialog.isVisible() && cancelled) || !progressDialog.isVisible()) {
			Trace.logInfo(className+".cleanup:", resourceManager.getString("DatabaseFilesUtilities_The_user_has"));
			cancelled = true;
			// Cleanup runs before the exception is thrown so the dialog and temporary files are
			// released, and the callers' catch blocks then skip their own error message.
			cleanup();
			errorText = " " + resourceManager.getString("DatabaseFilesUtilities_The_user_has");
			Message.show(parentFrame,  failureMessage + errorText);
			throw new InterruptedException();
		}
	}
	
	protected abstract void cleanup();

	protected void wait(int delay) {
		try {
			// Any interruption of the sleep is ignored and the delay simply ends early.
			Thread.sleep(delay);
		}catch (InterruptedException e) {
		}
	}
	/**
	 * Initializes all of the instance variables.
	 */
	protected abstract void initialize() throws ExceptionRequestFailed;

	protected String[] getDbaseFileList() {
		return databaseFileNames;
	}

	protected String[] getRequiredDbaseFileList() {
		return requiredFileNames;
	}

	protected String[] getSupportedDbaseFileList() {
		return supportedFileNames;
	}
}
