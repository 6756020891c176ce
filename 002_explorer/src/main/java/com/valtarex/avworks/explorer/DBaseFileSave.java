package com.valtarex.avworks.explorer;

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

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * A class for saving the database files to a zipfile.
 * Other open windows are closed first, after the user confirms.
 */
public class DBaseFileSave extends DatabaseFilesUtilities {
	//
	// fields
	//
	static ResourceManager resourceManager3 = ResourceManager.getManager("com.valtarex.avworks.explorer.Res");

	/**
	 * These fields hold the scratch zip between steps so that cleanup can close and delete it on
	 * any path.
	 */
	private File tempZipFile = null;
	private String tempZipPath = null;
	private String tempZipAbsolutePath = null;
	private FileOutputStream tempZipStream = null;
	private ZipOutputStream zipOutputStream = null;
	private String[] requiredFileNames3 = getRequiredDbaseFileList();
	private int requiredFileCount = requiredFileNames3.length;
	private JFrame registeredFrame = null;

	/**
	 * Constructor
	 * 
	 * @param parent the parent Frame
	 * @exception ExceptionConstructorFailed if the Frame is not a Frame or initialization fails
	 */
	public DBaseFileSave(Frame parent) throws ExceptionConstructorFailed {
		// Java's instanceof is false for null, so a null parent is rejected here before any field
		// is set.
		if (!(parent instanceof Frame)) {
			errorText = " " + resourceManager3.getString("DBaseFileSave_Unable_to_save_the1");
			// parentFrame is still null at this point, so the message is shown without an owner
			// window.
			Message.show(parentFrame,  failureMessage + errorText);
			throw new ExceptionConstructorFailed("Parent must be a Frame object");
		}

		parentFrame = parent;

		try {
			initialize();
		} catch (ExceptionRequestFailed eRF) {
			errorText = " " + resourceManager3.getString("DBaseFileSave_Unable_to_save_the1");
			Message.show(parentFrame,  failureMessage + errorText);
			throw new ExceptionConstructorFailed("Unable to initialize object");
		}

	}

	/**
	 * Initializes all of the instance variables.
	 */
	protected void initialize() throws ExceptionRequestFailed {		
		className = this.getClass().getName();
		title = resourceManager3.getString("DBaseFileSave_Database_Save");
		actionButtonText = resourceManager3.getString("DBaseFileSave_Save_Button");
		fileFilters.put("zip", zipFilter);
		fileFilters.put("*", allFilesFilter);
		progressDialog = new JDialogProgress(parentFrame, title, true);
		inProgressMessage = resourceManager3.getString("DBaseFileSave_The_database_is_being_saved");
		successMessage = resourceManager3.getString("DBaseFileSave_The_database_has_been_successfully_saved");
		failureMessage = resourceManager3.getString("DBaseFileSave_The_database_has_NOT_been_saved");
		progressSteps = 20;
		displayDelay = 1500;
		stepDelay = 500;
		registeredFrame = new JFrame();

		try {
			registeredFrame.addWindowListener(new WindowAdapter() {
				// forget the registered frame once it has been closed
				public void windowClosed(WindowEvent e) {
					registeredFrame = null;
				}
			});		
		} catch (Exception e) {
			Trace.logError(className, ":.initializeUnable to construct WindowListenerDbaseFile object");
			throw new ExceptionRequestFailed("The save operation has failed to initialize");
		}

		
	}
	
	/**
	 * Saves the required database files to a zip file.
	 * If it is unsuccessful, warns the user.
	 * Delegates the actual writing of the zipfile to another method.
	 * 
	 */
	public void save() {
		//
		// constants
		//
		String METHOD_NAME = "save";
		//
		// fields
		//
		Object primaryObject = null;
		int primaryID = -1;
		String okToShutdown1 = resourceManager3.getString("DBaseFileSave_There_are_other2");
		String okToShutdown2 = resourceManager3.getString("DBaseFileSave_Would_you_like_to");
		String okToShutdown = okToShutdown1 + okToShutdown2;

		// Open registered windows are closed only after the user agrees; answering anything other
		// than yes skips the save.
		if (AVWorksWindowManager.getRegisteredWindows(true).length > 0) {
			if (JOptionPaneFixedSize.showConfirmDialog(parentFrame, okToShutdown, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE ) != JOptionPane.YES_OPTION) {
				return;
			}
			AVWorksWindowManager.closeAllWindows();
		}
		
		try {
			// Here the chooser is opened in save mode, unlike the one used for loading.
			JFileChooserDialog fileChooser = new JFileChooserDialog(parentFrame, fileFilters, "zip", title, actionButtonText, false, getLastDirectory());
			
			// open the dialog box for choosing the target file
			if (fileChooser.showDialog(parentFrame, actionButtonText) != JFileChooser.APPROVE_OPTION) {
				return;
			};
			// fileExisted decides below whether the file may be deleted again on cancel
			selectedFile = fileChooser.getSelectedFile();
			// fileExisted is recorded before anything is written, because cleanup uses it to
			// decide whether to delete the target after a cancel.
			fileExisted = selectedFile.exists();
			fileName = selectedFile.getName();
			filePath = selectedFile.getAbsolutePath();
			
			if (selectedFile != null) {
				if (!selectedFile.isDirectory()) {
					setLastDirectory(selectedFile.getParent());
				}
			}
			saveDbaseToFile();
		} catch (Exception e) {
			Trace.logError(className+"."+METHOD_NAME+":", "Unable to save the database");
			errorText = " " + resourceManager3.getString("DBaseFileSave_Unable_to_save_the_database");
			Message.show(parentFrame,  failureMessage + errorText);
		}
	}
	
	private void saveDbaseToFile() {
		try {
			AVWorksWindowManager.registerWindow("ID_"+title, title, 1, registeredFrame);
			// The database is shut down before its files are read, and both the success and
			// failure paths restart it.
			AVWorksService.shutdownDBase();
			if (fileExisted) {
				// an existing target file must be writable
				if (!selectedFile.canWrite()) {
					// Cleanup here also unregisters the window, and the database is restarted
					// afterwards.
					cleanup();
					errorText = " " + resourceManager3.getString("DBaseFileSave_File_cannot_be_overwritten");
					Message.show(parentFrame,  failureMessage + errorText);
					AVWorksService.restartDBase();
					return;
				}
			}
			// a failed rename of the file onto itself is treated as the file being in use
			boolean fileNotInUse = selectedFile.renameTo(selectedFile);
			// A failed rename only counts as "in use" when the file already existed; a new path
			// always proceeds.
			if (fileExisted && !fileNotInUse) {
				cleanup();
				errorText = " " + resourceManager3.getString("DBaseFileSave_File_is_in_use");
				Message.show(parentFrame,  failureMessage + errorText);
				AVWorksService.restartDBase();
				return;
			}
			
			progressDialog.setStatusMessage(inProgressMessage);
			progressDialog.pack();
			progressDialog.setStep(1);
			// One step per required file plus one for the final copy, for example 1 to 3 for two
			// required files.
			progressDialog.setRange(1, requiredFileCount +1);
			progressDialog.disableParent();
			progressDialog.setVisible(true);
			wait(displayDelay);

			// The archive is first built as Temp.zip in the last chosen folder and only copied to
			// the target once it is complete.
			tempZipPath = getLastDirectory() + File.separator + "Temp.zip";
			tempZipFile = new File(tempZipPath);
			tempZipAbsolutePath = tempZipFile.getAbsolutePath();
			tempZipStream = new FileOutputStream(tempZipAbsolutePath);
			zipOutputStream = new ZipOutputStream(tempZipStream);
			// Entries are compressed with DEFLATED, so their sizes need not be set in advance.
			zipOutputStream.setMethod(ZipOutputStream.DEFLATED);
			
			for (int i = 0; i < requiredFileCount; i++) {
				
				String requiredDatabaseFile = getDatabasePath() + File.separator + requiredFileNames3[i];

				// first open the input stream for the database file.
				FileInputStream inputStream = new FileInputStream(requiredDatabaseFile);

				// next read the file contents
				byte[] b = new byte[inputStream.available()];
				// Each file is read with a single read call into a buffer sized by available().
				inputStream.read(b);

				// be sure to close the file.
				inputStream.close();

				// write the contents as a new zip entry
				ZipEntry zipEntry = new ZipEntry(requiredFileNames3[i]);
				zipOutputStream.putNextEntry(zipEntry);

				zipOutputStream.write(b);
				zipOutputStream.closeEntry();
				updateProgressBar();
				if (AbstractTableModelUnitList.singleIteration) {
					break;
				}
			}
			zipOutputStream.finish();
			// Closing the zip stream before copying ensures the archive's central directory is
			// written.
			zipOutputStream.close();
			tempZipStream.close();
			// Copying onto the target replaces any existing file only after the whole archive has
			// been built.
			copyFile(new BufferedInputStream(new FileInputStream(tempZipAbsolutePath)),
				new BufferedOutputStream(new FileOutputStream(filePath)));
			updateProgressBar();
			// Cleanup deletes Temp.zip and also unregisters the window.
			cleanup();
			Message.show(parentFrame, successMessage);
			AVWorksService.restartDBase();

		} catch (Exception e) {
			Trace.logError(className+".save:", "An ExceptionRequestFailed was caught", e);
			if (!cancelled) {
				errorText = " " + resourceManager3.getString("DBaseFileSave_Unable_to_save_the_database");
				Message.show(parentFrame,  failureMessage + errorText);
			}
			cleanup();
			try {
				AVWorksService.restartDBase();
			} catch (ExceptionRequestFailed eRF) {
				Trace.logError(className+".save:", "An ExceptionRequestFailed was caught while trying to restart database after failed attemtp to save", e);
				errorText = " " + resourceManager3.getString("DBaseFileSave_Unable_to_restart_the_database");
				Message.show(parentFrame,  failureMessage + errorText);
			}
		}
	}

	/**
	 * Deletes the temporary zipfile used in the save operation.
	 */
	protected void cleanup() {
		//
		// constants
		//
		String METHOD_NAME  = "cleanup";
		try {
			if (tempZipFile != null) {
				if (tempZipFile.exists()) {
					tempZipFile.delete();
				}
			}
			if (tempZipStream != null) {
				tempZipStream.close();
			}
			// Important: If the user cancels this operation and there was no 
			// previous existing file, then this file has to be deleted
			if (progressDialog != null) {
				// A newly created target is deleted only when the user cancelled, so an existing
				// file is never removed.
				if (cancelled && selectedFile != null) {
					if (!fileExisted) {
						selectedFile.delete();
					}
				}
			}
			if (progressDialog != null) {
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
