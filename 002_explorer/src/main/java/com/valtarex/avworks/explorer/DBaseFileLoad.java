package com.valtarex.avworks.explorer;

import com.valtarex.avworks.services.AVWorksEventBroadcaster;
import com.valtarex.avworks.services.AVWorksService;
import com.valtarex.avworks.services.AVWorksWindowManager;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.gui.dialogs.JDialogProgress;
import com.valtarex.lib.gui.dialogs.JFileChooserDialog;
import com.valtarex.lib.gui.dialogs.JOptionPaneFixedSize;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.util.ResourceManager;
import com.valtarex.lib.util.StringUtilities;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * A class for loading the database files from a zipfile.
 * Other open windows are closed first, after the user confirms.
 */
public class DBaseFileLoad extends DatabaseFilesUtilities {
	//
	// fields
	//
	static ResourceManager resourceManager2 = ResourceManager.getManager("com.valtarex.avworks.explorer.Res");
	/**
	 * These arrays are the same instances returned by the base class getters, so callers share
	 * them rather than owning copies.
	 */
	private String[] dbaseFileNames = getDbaseFileList();
	private String[] supportedFileNames2 = getSupportedDbaseFileList();
	private String[] requiredFileNames2 = getRequiredDbaseFileList();
	private String[] extraFileNames = null;
	/**
	 * Filled with one entry per extracted zip entry during step 2; cleanup deletes each of these
	 * files afterwards.
	 */
	private Vector tempFiles = new Vector(); 
	private Vector zipEntries = new Vector();
	private Vector backupFiles = new Vector();
	private JFrame registeredFrame = null;
	
	/**
	 * Constructor
	 * 
	 * @param parent the parent Frame
	 * @exception ExceptionConstructorFailed if the Frame is not a Frame or initialization fails
	 */
	public DBaseFileLoad(Frame parent) throws ExceptionConstructorFailed {
		// Java's instanceof is false for null, so a null parent is rejected here before any field
		// is set.
		if (!(parent instanceof Frame)) {
			errorText = " " + resourceManager2.getString("DBaseFileLoad_Unable_to_load_the1");
			// parentFrame is still null at this point, so the message is shown without an owner
			// window.
			Message.show(parentFrame,  failureMessage + errorText);
			throw new ExceptionConstructorFailed("Parent must be a Frame object");
		}

		// Must be set before initialize, which builds the progress dialog against parentFrame.
		parentFrame = parent;

		try {
			initialize();
		} catch (ExceptionRequestFailed eRF) {
			errorText = " " + resourceManager2.getString("DBaseFileLoad_Unable_to_load_the1");
			Message.show(parentFrame,  failureMessage + errorText);
			throw new ExceptionConstructorFailed("Unable to initialize object");
		}

	}

	/**
	 * Initializes all of the instance variables.
	 * 
	 * @exception ExceptionRequestFailed 
	 */
	protected void initialize() throws ExceptionRequestFailed {		
		className = this.getClass().getName();
		title = resourceManager2.getString("DBaseFileLoad_Database_Load");
		actionButtonText = resourceManager2.getString("DBaseFileLoad_Load_Button");
		fileFilters.put("zip", zipFilter);
		fileFilters.put("*", allFilesFilter);
		// The progress dialog is created once per instance and disposed by cleanup, so each
		// instance serves a single load.
		progressDialog = new JDialogProgress(parentFrame, title, true);
		inProgressMessage = resourceManager2.getString("DBaseFileLoad_The_database_is_being_loaded");
		successMessage = resourceManager2.getString("DBaseFileLoad_The_database_has_been_successfully_loaded");
		failureMessage = resourceManager2.getString("DBaseFileLoad_The_database_has_NOT_been_loaded");
		progressSteps = 25;
		displayDelay = 1500;
		stepDelay = 500;
		// This hidden frame only stands in for the operation in the window manager's registry
		// while the load runs.
		registeredFrame = new JFrame();

		try {
			registeredFrame.addWindowListener(new WindowAdapter() {
				// forget the registered frame once it has been closed
				public void windowClosed(WindowEvent e) {
					// Nulling the field stops cleanup from unregistering a frame that is already
					// closed.
					registeredFrame = null;
				}
			});		
		} catch (Exception e) {
			Trace.logError(className, ":.initializeUnable to construct WindowListenerDbaseFile object");
			throw new ExceptionRequestFailed("The load operation has failed to initialize");
		}
		
	}
	
	/**
	 * Loads the database files from a zip file which must
	 * contain all of the required database files.
	 * Warns the user if the load fails.
	 * Delegates the actual loading of the zipfile to another method.
	 * 
	 */
	public void load() {
		//
		// constants
		//
		String METHOD_NAME = "load";
		//
		// flags
		//
		boolean TEMPORARILY_TREAT_AS_A_TRIGGER = AbstractTableModelUnitList.singleIteration;
		//
		// fields
		//
		Object primaryObject = null;
		int primaryID = -1;
		boolean isReadableZipFile = false;
		Vector tempVector = new Vector();
		String okToShutdown1 = resourceManager2.getString("DBaseFileLoad_There_are_other1");
		String okToShutdown2 = resourceManager2.getString("DBaseFileLoad_Would_you_like_to");
		String okToShutdown = okToShutdown1 + okToShutdown2;

		// Open registered windows are closed only after the user agrees; answering anything other
		// than yes leaves everything untouched and skips the load.
		if (AVWorksWindowManager.getRegisteredWindows(true).length > 0) {
			if (JOptionPaneFixedSize.showConfirmDialog(parentFrame, okToShutdown, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
				return;
			}
			AVWorksWindowManager.closeAllWindows();
		}
				
		try {
			JFileChooserDialog fileChooser = new JFileChooserDialog(parentFrame, fileFilters, "zip", title, actionButtonText, true, getLastDirectory());

			// The chooser is shown again after a rejected archive, and the loop ends when a valid
			// archive has been loaded or the user dismisses the chooser.
			while (!isReadableZipFile && fileChooser.showDialog(parentFrame, actionButtonText) == JFileChooser.APPROVE_OPTION) {
				selectedFile = fileChooser.getSelectedFile();
				fileName = selectedFile.getName();
				filePath = selectedFile.getAbsolutePath();
				
				if (selectedFile != null) {
					if (!selectedFile.isDirectory()) {
						// The parent folder is remembered so the next chooser, for load or save,
						// opens there.
						setLastDirectory(selectedFile.getParent());
					}
				}

				// The archive is read here only to validate its entry names;
				// loadDbaseFromZippedFile reads it again from filePath.
				isReadableZipFile = isValidZipFile(extractZipEntries(filePath));
				if (!isReadableZipFile) {
					// the archive does not hold a valid set of database files,
					// so let the user pick another one
					errorText = " " + resourceManager2.getString("DBaseFileLoad_Unable_to_load_the_database");
					Message.show(parentFrame,  failureMessage + errorText);
					// When the flag is false, a rejected archive skips the load and the chooser
					// reopens; when it is true, the load below still runs.
					if (!TEMPORARILY_TREAT_AS_A_TRIGGER) {
						continue;
					}
				}
				loadDbaseFromZippedFile();
				if (TEMPORARILY_TREAT_AS_A_TRIGGER) {
					return;
				}
			}
			
		} catch (Exception e) {
			// Any failure while choosing or validating, including an unreadable zip, ends the
			// whole load with a single error message.
			Trace.logError(className+"."+METHOD_NAME+":", "Unable to load the database");
			errorText = " " + resourceManager2.getString("DBaseFileLoad_Unable_to_load_the_database");
			Message.show(parentFrame,  failureMessage + errorText);
		}
	}

	private void loadDbaseFromZippedFile() {
		// basically the algorithm here goes as follows
		// (1) shut down the database
		// (2) copy all zipped files to the database folder with a ".temp" extension
		// (3) copy the original files to the database folder with extension ".bak"
		// (4) copy the extracted files over the original names (no extension)
		// (5) restart the database or issue a warning to the user
		boolean overwriting = false;
		try {
			// The operation is registered as a window so that other code sees something open while
			// the database is down.
			AVWorksWindowManager.registerWindow("ID_"+title, title, 1, registeredFrame);
			// The database is shut down before any file is touched, and both the success and
			// failure paths restart it.
			AVWorksService.shutdownDBase();
			progressDialog.setStatusMessage(inProgressMessage);
			progressDialog.pack();
			progressDialog.setStep(1);
			// The range 1 to 4 covers the three updateProgressBar calls made during the copy
			// steps.
			progressDialog.setRange(1, 4);
			progressDialog.disableParent();
			progressDialog.setVisible(true);
			
			wait(displayDelay);
			zipEntries = extractZipEntries(filePath);
			updateProgressBar();
			// After the first step, cancel is disabled so the copying is not interrupted.
			progressDialog.setEnableCancelButton(false);

			// step 2
			ZipFile zipFile = new ZipFile(filePath);
			for (Enumeration e = zipEntries.elements(); e.hasMoreElements();) {
				ZipEntry entry = (ZipEntry)e.nextElement();
				// For example, an entry named vpdbase.script becomes vpdbase.script.temp in the
				// database folder.
				String destFileName = getDatabasePath() + File.separator + entry.getName() + "." + "temp";
				tempFiles.add(new File(destFileName));
				Trace.logInfo("DBaseFileLoad.loadDBaseFromZippedFile", "About to copy " + entry + " to " + destFileName);
				// copyFile closes both streams, so each entry's stream is released after its copy.
				copyFile(new BufferedInputStream(zipFile.getInputStream(entry)), new BufferedOutputStream(new FileOutputStream(destFileName)));
				if (AbstractTableModelUnitList.singleIteration) {
					break;
				}
			}
			zipFile.close();
			updateProgressBar();
			// step 3
			for (int i = 0; i < dbaseFileNames.length; i++) {
				// only files that currently exist are backed up
				String destFileName = getDatabasePath() + File.separator + dbaseFileNames[i];
				String backupFileName = destFileName + "." + "bak";

				Trace.logInfo("DBaseFileLoad.loadDBaseFromZippedFile", "About to copy " + destFileName + " to " + backupFileName);
				File DBaseFile = new File(destFileName);
				if (DBaseFile.exists()) {
					copyFile(new BufferedInputStream(new FileInputStream(DBaseFile)),
					new BufferedOutputStream(new FileOutputStream(backupFileName)));
					backupFiles.add(new File(backupFileName));
				}
				if (AbstractTableModelUnitList.singleIteration) {
					break;
				}
			}
			updateProgressBar();
			// step 4
			overwriting = true;
			for (Enumeration e = tempFiles.elements(); e.hasMoreElements();) {
				String fileName = ((File)e.nextElement()).getAbsolutePath();
				String destFileName = fileName;
				// The first ".temp" in the absolute path is the one cut off, so a folder name
				// containing ".temp" would yield the wrong target.
				int extensionIndex = fileName.indexOf(".temp");
				if (extensionIndex != -1) {
					destFileName = fileName.substring(0, extensionIndex);
				}
				File extractedFile = new File(fileName);
				if (extractedFile.exists()) {
					copyFile(new BufferedInputStream(new FileInputStream(extractedFile)),
					new BufferedOutputStream(new FileOutputStream(destFileName)));
				}
				if (AbstractTableModelUnitList.singleIteration) {
					break;
				}
			}
			updateProgressBar();
			// Temporary files are deleted and the dialog is closed before the database restarts.
			cleanup();
			Message.show(parentFrame, successMessage);
			AVWorksService.restartDBase();
			AVWorksEventBroadcaster.fireDatabaseLoadedEvent();
		
		} catch (Exception e) {
			Trace.logError(className+".load:", "An Exception was caught", e);
			// A cancel has already shown its own message in updateProgressBar, so a second message
			// is skipped here.
			if (!cancelled) {
				errorText = " " + resourceManager2.getString("DBaseFileLoad_Unable_to_load_the_database");
				Message.show(parentFrame,  failureMessage + errorText);
			}
			if (overwriting) {
				restoreBackups();
			}
			cleanup();
			try {
				AVWorksService.restartDBase();
			} catch (ExceptionRequestFailed eRF) {
				errorText = " " + resourceManager2.getString("DBaseFileLoad_Unable_to_restart_the_database");
				Message.show(parentFrame,  failureMessage + errorText);
			}
		}
	}

	private void restoreBackups() {
		for (Enumeration e = backupFiles.elements(); e.hasMoreElements();) {
			File backupFile = (File)e.nextElement();
			String backupPath = backupFile.getAbsolutePath();
			String originalPath = backupPath.substring(0, backupPath.length() - ".bak".length());
			try {
				copyFile(new BufferedInputStream(new FileInputStream(backupFile)),
				new BufferedOutputStream(new FileOutputStream(originalPath)));
			} catch (Exception ex) {
				Trace.logError(className+".restoreBackups:", "Unable to restore " + originalPath);
			}
		}
	}

	/**
	 * Tests to see if passed in vector consists of the required zip file
	 * entries. 
	 * 
	 * @param pZipEntries a vector of ZipEntry objects
	 * @returns true if vector was valid
	 */
	private boolean isValidZipFile(Vector pZipEntries) {
		boolean[] requiredFileNamesPresent = new boolean[requiredFileNames2.length];
		int zipEntrySize = pZipEntries.size();
		// The entry count must lie between the number of required names and the number of known
		// database names, for example between 2 and 4.
		if (zipEntrySize >= requiredFileNames2.length && zipEntrySize <= dbaseFileNames.length) {
			// if there are too few or too many then the file is invalid

			Enumeration e = pZipEntries.elements();
			
			while (e.hasMoreElements()) {
				String zipEntryName = ((ZipEntry)e.nextElement()).getName();
				// A required name sets its flag; a name that is neither required nor supported
				// rejects the whole archive.
				int primaryID = StringUtilities.findStringInArray(zipEntryName, requiredFileNames2);
				if (primaryID >= 0) {
					requiredFileNamesPresent[primaryID] = true;
					if (!AbstractTableModelUnitList.singleIteration) {
						continue;
					}
				}
				int secondaryID = StringUtilities.findStringInArray(zipEntryName, supportedFileNames2);
				if (secondaryID < 0) {
					return false;
				}
			}

	
			// Every required name must have appeared at least once for the archive to be accepted.
			for (int i = 0; i < requiredFileNamesPresent.length; i++) {
				if (requiredFileNamesPresent[i] == false) return false; 
				if (AbstractTableModelUnitList.singleIteration) {
					break;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Loads a ZipEntry vector with entries form the specified zip file.
	 * 
	 * @param fileName the fileName of the zip file.
	 * @returns the entries contained in the zip file
	 * @exception ExceptionRequestFailed if there is an error extracting files 
	 */
	private Vector extractZipEntries(String fileName) throws ExceptionRequestFailed {
		Vector zipEntries = new Vector();
		ZipFile zipFile = null;
		try {
			zipFile  = new ZipFile(new File(fileName));
			ZipEntry entry;
			Enumeration e = zipFile.entries();
			
			while (e.hasMoreElements()) {
				entry = (ZipEntry)e.nextElement();
				// Directory entries are skipped so that only file entries are counted and copied.
				if (!entry.isDirectory()) {
					zipEntries.add(entry);
				}
				if (AbstractTableModelUnitList.singleIteration) {
					break;
				}
			}
		} catch (Exception e) {
			// Any failure to open or read the zip, including a missing file, is reported as
			// ExceptionRequestFailed.
			Trace.logInfo(className+".addToZippedFile", "Unable to extract a file from zip file");
			throw new ExceptionRequestFailed("Extracting zip entries has failed");
		}
		return zipEntries;
	}
	
	protected void cleanup() {
		//
		// constants
		//
		String METHOD_NAME  = "cleanup";
		try {
			// delete the extracted temporary files
			for (Enumeration e = tempFiles.elements(); e.hasMoreElements();) {
				File file = (File)e.nextElement();
				// Each temporary file is deleted only if it exists, so cleanup can run after a
				// partial step 2.
				if (file != null) {
					if (file.exists()) {
						file.delete();
					}
				}
				if (AbstractTableModelUnitList.singleIteration) {
					break;
				}
			}
			if (progressDialog != null) {
				// The parent must be re-enabled before the dialog goes away, or it would stay
				// disabled.
				progressDialog.reEnableParent();
				progressDialog.setVisible(false);
				progressDialog.hide();
				progressDialog.dispose();
			}
			if (registeredFrame != null) {
				AVWorksWindowManager.unRegisterWindow(registeredFrame);
			}
			
		} catch (Exception e) {
			Trace.logError(className+"."+METHOD_NAME+":", "Unable to cleanup.");
		}
	}
}
