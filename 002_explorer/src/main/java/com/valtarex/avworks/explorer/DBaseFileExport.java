package com.valtarex.avworks.explorer;

import com.valtarex.avworks.services.AVWorksWindowManager;
import com.valtarex.avworks.services.ApplianceInfo;
import com.valtarex.avworks.services.AppliancesDb;
import com.valtarex.avworks.services.CustomFieldLabelsDb;
import com.valtarex.avworks.services.ServerInfo;
import com.valtarex.avworks.services.ServersDb;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.gui.dialogs.JDialogProgress;
import com.valtarex.lib.gui.dialogs.JFileChooserDialog;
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
import java.io.FileWriter;
import java.text.MessageFormat;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

/**
 * An object of the DBaseFileExport class exports
 * the database to a .CSV or .TSV file.
 */

public class DBaseFileExport extends DatabaseFilesUtilities
{

    /** The resourceManager as returned by the getManager() method. */
    static ResourceManager resources = 
		ResourceManager.getManager("com.valtarex.avworks.explorer.Res");

	/** A reference to temporary file used for temporary storage of the database */
	private File tempFile = null;

	/** Writer used to write the database records to the temporary file */
	private FileWriter tempWriter = null;

	/** Full path of the temporary file */
	String tempFilePath = null;

	/** The absolute path name of the temporary file */
	private String tempAbsolutePath = null;

	/** Total number of records to be exported */
	private int totalRecords = 0;

	/** Total number of appliance records to be exported */
	private int applianceCount = 0;
	
	/** Total number of server records to be exported */
	private int serverCount = 0;
	
	/** Records of the exported file */
	private String[] records = null;

	/** Headers of the exported file */
	private String header = "";
	
	/** Dummy window frame used to register itself for Window Control menu access */
	private JFrame windowFrame = null;

	/** True if TSV export, false if CSV export */
	private boolean tsvExport = false;


	/**  
	 * Constructs a new DBaseFileExport object 
	 * 
	 * @throws ExceptionConstructorFailed If the object's constructor fails.
	 */
	public DBaseFileExport( Frame parent )
		throws ExceptionConstructorFailed
	{
		// If the parent isn't a Frame, throw an ExceptionConstructorFailed
		if ( !( parent instanceof Frame ) ) 
		{
			// parentFrame has not been assigned yet at this point, so the message has no owner
			// frame.
			errorText = " " + 
				resources.getString("DBaseFileExport_Unable_to_export_the1");

			Message.show( parentFrame, failureMessage + errorText );

		
			throw new ExceptionConstructorFailed( 
				"Parent must be a Frame object" );
		}

		// Set the parent frame variable to parent
		parentFrame = parent;
	
		// Any setup failure is shown to the user and then rethrown as a constructor failure, so no
		// partly built exporter escapes.
		try
		{
			// Initialize class-Dbase objects and variables
			initialize();
		}
		catch ( ExceptionRequestFailed e )
		{
			// Couldn't construct object -- throw an ExceptionConstructorFailed
			Trace.logError( "DBaseFileExport",
							"<ctor>: Unable to construct object", e );

			errorText = " " + 
				resources.getString("DBaseFileExport_Unable_to_export_the1");

			Message.show( parentFrame, 
				failureMessage + errorText );
			
			throw new ExceptionConstructorFailed(
							"Unable to initialize object" );
		}
		
	}

	/**
	 * Initializes all class-level objects and variables
	 */
	protected void initialize() throws ExceptionRequestFailed
	{
		
		className = getClass().getName();
							 
		// Text for title of the file dialog for the Save As dialog
		title = resources.getString("DBaseFileExport_Database_Export");
															
		// Text for the accept button for the Save As dialog
		actionButtonText = resources.getString("DBaseFileExport_Export_Button");
		
		// Filters for the FILE save dialog
		fileFilters.put("csv", csvFilter);
		// Both filters are registered, and export opens the dialog on the "csv" filter by default.
		fileFilters.put("tsv", tsvFilter);

		// Standard file export progress dialog
		progressDialog = new JDialogProgress(parentFrame, title, true);

		// Message for in-progress dialog
		inProgressMessage = resources.getString(
			"DBaseFileExport_The_database_is_being_exported");

		// Export successful message
		successMessage = resources.getString(
			"DBaseFileExport_The_database_has_been_successfully_exported");

		// Export failed message
		failureMessage = resources.getString(
			"DBaseFileExport_The_database_has_NOT_been_exported");
	
		// Temporary file path
		tempFilePath = getLastDirectory() + File.separator + "export" + "temp";

		// Number of progress dialog update steps
		progressSteps = 20;

		// Delay after showing dialog before 
		// reading the database and updating for the first time
		displayDelay = 500;  

		// Delay after every progress step update
		stepDelay = 500;

		// This frame is never shown. It only gives the window manager a handle for this export
		// while it runs. Closing it clears the reference so cleanup skips unregistering it.
		windowFrame = new JFrame();	
		try
		{
			windowFrame.addWindowListener( new WindowAdapter()
			{
				public void windowClosing( WindowEvent e )
				{
					windowFrame = null;
				}
			} );
		}
		catch ( Exception e )
		{
			Trace.logError( className, ":.initializeUnable to construct WindowListenerDbaseFile object", e );
			throw new ExceptionRequestFailed( "The export operation failed to initialize" );
		}

	}

	/**
	 * Shows a dialog asking the user to enter in a file name to export database to
	 */
	public void export()
	{

        try
        {

			// Create the Save As file dialog with filters
			JFileChooserDialog dialog = new JFileChooserDialog(
								parentFrame, fileFilters, "csv", 
								title, actionButtonText, 
								false, getLastDirectory() );

			// Display the Save As file dialog to the user
			if ( dialog.showDialog( parentFrame, 
					  actionButtonText ) != JFileChooser.APPROVE_OPTION )
			{
				// User hit cancel
				return;
			}

			// Get the selected file from the Save As dialog 
			selectedFile = dialog.getSelectedFile();	

			// Determine if the selected file already exists
			fileExisted = selectedFile.exists();
			// Set the filename to be returned to the caller -- fileName
			fileName = selectedFile.getName();

			// Set the filePath to be returned to the caller
			// if its a relative path --
			filePath = selectedFile.getAbsolutePath();

			// Save the last visited directory path for display next time
			if ( ( selectedFile != null ) && !selectedFile.isDirectory() )
			{
				// Remembers the directory so the next dialog, and the temp file path built in
				// initialize, start there.
				setLastDirectory( selectedFile.getParent() );
			}
	
			// The chosen filter decides the format only when the file name has neither extension;
			// see exportDbaseToFile.
			tsvExport = ( dialog.getFileFilter().getDescription().endsWith(
																".tsv)") );
	
			exportDbaseToFile();  // Export dbase to CSV or TSV file

        }
        catch ( Exception e )
		{  // Failure to initialize or export the dbase to a file

			Trace.logError( className + ".export:", 
							"Unable to export the database", e );


			errorText = " " +
				resources.getString("DBaseFileExport_Unable_to_export_the_database");

			Message.show( parentFrame, 
				failureMessage + errorText );

        }

	}

	/**
	 * Exports the database to a .CSV or .TSV file
	 */
	private void exportDbaseToFile()
	{
		String delimiter = null; 

		// An explicit .csv or .tsv name wins over the filter. Otherwise the filter picks the
		// delimiter and the matching extension is appended to the path. For example, "units" with
		// the TSV filter is written to "units.tsv".
		if ( fileName.endsWith(".csv") )
		{
			delimiter = ",";
		}
		else if ( fileName.endsWith(".tsv") )
		{
			delimiter = "\t";
		}
		else
		{
			if ( tsvExport )
			{
				delimiter = "\t";
				filePath = filePath + ".tsv";
			}			
			else
			{
				delimiter = ",";
				filePath = filePath + ".csv";
			}			
		}		
		
		try
		{
			// Registered before validation, so every early return below must go through cleanup to
			// unregister it.
			AVWorksWindowManager.registerWindow("ID_" + title, title, 1, windowFrame);
			
			boolean firstParamValid = true;

			// Make sure If the file already exists that its writeable
			if ( fileExisted && !selectedFile.canWrite() )
			{
				firstParamValid = false;
			}

			boolean secondParamValid = true;

			// Make sure that the file isn't being 
			// shared w-- we do this by renaming it w/the same name
			if ( firstParamValid && ! selectedFile.renameTo( selectedFile ) )
			{
				secondParamValid = false;
			}

			// If either of the above validations are invalid
			if ( !firstParamValid || (fileExisted && !secondParamValid)  )
			{
				// Clean up by deleting the temporary file
				cleanup();

				String msgText = null;

				// File isn't writeable
				if ( !firstParamValid )
				{
					msgText = resources.getString(
						"DBaseFileExport_File_cannot_be_overwritten");
				}

				// File is being shared
				else
				{
					msgText = resources.getString("DBaseFileExport_File_is_in_use");
				}

				errorText = " " + msgText;

				Message.show( parentFrame, failureMessage + errorText );

				return;
			}

			// Get the column header of the exported file
			header = getColumnHeader( delimiter );  

			// Get an array of records for the exported file
			records = getDbaseRecords( delimiter );  

			if ( records == null )  
			{  // Unable to obtain the database records	
				// Clean up
				cleanup();

				errorText = " " +
				resources.getString("DBaseFileExport_The_database_to");

				Message.show( parentFrame, failureMessage + errorText );

				return;  // Abort the export
			}

			// A count mismatch means the record builder stopped early, for instance under
			// singleIteration, so the export is abandoned rather than writing a partial file.
			int recordsTotal = records.length;

			if ( recordsTotal != totalRecords )
			{   
				// Clean up
				cleanup();

				errorText = " " +
				resources.getString("DBaseFileExport_Unable_to_export_the1");

				Message.show( parentFrame, failureMessage + errorText );

				return;
			}

			// Create a temporary file in case the user cancels during the export
			tempFile = new File( tempFilePath );
			tempAbsolutePath = tempFile.getAbsolutePath();

			// Open a tempWriter to save the database records to the temp file
			tempWriter = new FileWriter( tempFile );

			// Save the column header to the temporary file
			tempWriter.write( header );
			// Lines end with CRLF whatever the platform.
			tempWriter.write( "\r\n" );  // Insert a newline

			// When either list is empty, getDbaseRecords made one fewer progress update, so one is
			// made here to keep the bar count the same.
			if ( ( serverCount == 0 ) || ( applianceCount == 0 ) )
			{  // When either of these conditions are true we update the
			   // progress bar here
				updateProgressBar();
			}


			int i = 0;

			// Write each record to the temporary file
			while ( i < recordsTotal )
			{

				tempWriter.write( records[ i ] );
				tempWriter.write( "\r\n" );  // Insert a newline

				// One progress update after the last appliance row, which is row applianceCount -
				// 1. With no appliances this never matches, which is why the update after the loop
				// exists.
				if ( i == ( applianceCount - 1 ) )
				{   // Update once after the last appliance record
					updateProgressBar();  // Update progress bar
				}

				if( AbstractTableModelUnitList.singleIteration )
				{
					break;
				}

				i++;
			}

			tempWriter.close();  // Finished writing to the temporary file

			if ( applianceCount == 0 )
			{   
				// If the managed appliances list is empty then we update the
				//   the progress bar here (since we didn't above)
				updateProgressBar();
			}

			// Now copy the file named temp to the user's 
			// specified filename f ie., filePath
			updateProgressBar();  // Update progress bar

			// The copy goes from the temp file's absolute path to the final path, which has any
			// added extension.
			BufferedInputStream bufInputStream = 
		       new BufferedInputStream(
				new FileInputStream( tempAbsolutePath ) );

			BufferedOutputStream bufOutputStream =
				new BufferedOutputStream(
					new FileOutputStream( filePath ) );

			copyFile( bufInputStream, bufOutputStream );

			updateProgressBar();  // Final update


			// Clean up by deleting the temporary file
			// and closing the progress bar
			cleanup();

			// Export succeeded -- display the success message
			Message.show( parentFrame, successMessage );
		}

		catch ( Exception e )
		{
			Trace.logError( className + ".export:", 
					"An ExceptionRequestFailed was caught", e );

			// If export wasn't canceled display exception message
			if ( cancelled == false )
			{   
				errorText = " " +
				resources.getString("DBaseFileExport_Unable_to_export_the_database");

				Message.show( parentFrame, failureMessage + errorText );
			}

			// Clean up by deleting the temporary file 
			// and closing the progress bar
			cleanup();

		}

	}


	/**
	 * Returns the column headers for the exported file
	 */
	private String getColumnHeader( String delimiter )
	{
		// Text for headers of the exported file columns
		// ID Flag - true indicates an appliance, false a server
		String msg1 = MessageFormat.format(
			resources.getString("DBaseFileExport_0_Flag"), 	//$NON-NLS-1$
			new Object[] { BrandingInfo.getApplianceNameSingular() });	//$NON-NLS-1$

		String msg2 = resources.getString("DBaseFileExport_Type");
		String msg3 = resources.getString("DBaseFileExport_Name");
		String msg4 = resources.getString("DBaseFileExport_Address");
		String msg5 = resources.getString("DBaseFileExport_Site");
		String msg6 = resources.getString("DBaseFileExport_Department");	//Default
		String msg7 = resources.getString("DBaseFileExport_Location");		//Default
		
		// Custom labels ids 1 to 3 replace the Site, Department and Location headings. If the read
		// fails, the resource defaults stay in place and the export goes on.
		try
		{
			msg5 = CustomFieldLabelsDb.getSingular( 1 );
			msg6 = CustomFieldLabelsDb.getSingular( 2 );
			msg7 = CustomFieldLabelsDb.getSingular( 3 );
		}
		catch ( ExceptionRequestFailed ex )
		{
			Trace.logError(className + ".getColumnHeader", 
				"Failed to read custom field labels", ex);
			Message.show( parentFrame, failureMessage );
		}

		String msg8 = resources.getString("DBaseFileExport_Description");
		String msg9 = resources.getString("DBaseFileExport_Contact_Name");
		String msg10 = resources.getString("DBaseFileExport_Contact_Phone");
		String msg11 = resources.getString("DBaseFileExport_Comments");
		String msg12 = resources.getString("DBaseFileExport_Browser_URL");
		String msg13 = resources.getString("DBaseFileExport_Telnet_Port");

		// Thirteen columns in a fixed order. The record builders must append fields in this same
		// order.
		header = new StringBuffer().append(msg1).append( delimiter )
							       .append(msg2).append( delimiter )
							       .append(msg3).append( delimiter )
							       .append(msg4).append( delimiter )
							       .append(msg5).append( delimiter )
							       .append(msg6).append( delimiter )
							       .append(msg7).append( delimiter )
							       .append(msg8).append( delimiter )
							       .append(msg9).append( delimiter )
							       .append(msg10).append( delimiter )
							       .append(msg11).append( delimiter )
							       .append(msg12).append( delimiter )
							       .append(msg13).toString();

		return header;
	}


	/**
	 * Returns a string array whose elements hold <code>String</code> 
	 * representations of database records as a function of the managed 
	 * appliances flag and server flag
	 */
	private String[] getDbaseRecords( String delimiter ) throws ExceptionRequestFailed
	{

		boolean singleIteration = AbstractTableModelUnitList.singleIteration;
		String msg1 = "true";
		String msg2 = "false";
		String msg3 = "";
		String msg4 = "";
		int i = 0;
		int j = 0;
		int k = 0;
		int m = 0;

		ApplianceInfo[] appliances = null;  // Managed appliances list array
		ServerInfo[]    server     = null;  // Stand-alone servers list array
		records = null;        // Records of the exported file

		// With 20 steps the range is 1 to 5.
		progressDialog.setRange( 1, 100 / progressSteps );
		progressDialog.setStep( 1 );

		progressDialog.setStatusMessage( inProgressMessage );

		// Pack the progressDialog and re-center
		progressDialog.pack();

		// Disable Parent window
		progressDialog.disableParent();

		// Show the progressDialog modally
		progressDialog.setVisible( true );

		// Wait before doing first update
		wait( displayDelay );

		// A missing appliance list counts as zero rows. Only an interruption aborts the export.
		try
		{
			// Get appliance Data from module
			appliances = AppliancesDb.getManagedAppliances();

			applianceCount = appliances.length;
			updateProgressBar();  // Update progress bar
		}
		catch( ExceptionNoValue e )
		{
			// No appliance data - set applianceCount to 0
			applianceCount = 0;
		}
		catch( InterruptedException e )
		{
			throw new ExceptionRequestFailed(
				"Getting appliances from database has failed" );
		}


		try
		{
			// Get server data from module
			server = ServersDb.getServerList();

			serverCount = server.length;
			updateProgressBar();  //Update progress bar
		}
		catch( ExceptionNoValue e )
		{
			// No Servers
			serverCount = 0;
		}
		catch( InterruptedException e )
		{
			throw new ExceptionRequestFailed(
				"Getting servers from database has failed" );
		}

		try
		{
			// Appliance rows fill indexes 0 to applianceCount - 1 and server rows follow. For
			// example, 3 appliances and 2 servers give rows 0 to 2 and rows 3 to 4.
			totalRecords = applianceCount + serverCount;  // Total DB records

			// An empty database returns null, which the caller reports as a failure.
			if ( totalRecords == 0 )  
			{  // Nothing to export - database is empty
				return null;
			}
	
			// Allocate a String array large enough to hold all the records
			records = new String[ totalRecords ];
	
			j = 0;

			// For each managed appliance in the database, create the String
			// record reflecting the values of certain variables
			while ( j < applianceCount )
			{
				records[j] =    new StringBuffer().append(msg1)
								                  .append( delimiter ).append( quoteField( appliances[k].getType(), delimiter ) )
								                  .append(delimiter).append(quoteField(appliances[k].getName(), delimiter) )
				                                  .append(delimiter).append(quoteField(appliances[k].getAddress(), delimiter) )
								                  .append(delimiter).append(quoteField(appliances[k].getCustomField( 1 ), delimiter) )
								                  .append(delimiter).append(quoteField(appliances[k].getCustomField( 2 ), delimiter) )
								                  .append(delimiter).append(quoteField(appliances[k].getCustomField( 3 ), delimiter) )
								                  .append(delimiter).append(quoteField(appliances[k].getDescription(), delimiter) )
								                  .append(delimiter).append(quoteField(appliances[k].getContact(), delimiter) )
								                  .append(delimiter).append(quoteField(appliances[k].getContactPhone(), delimiter) )
								                  .append(delimiter).append(quoteField(appliances[k].getComment(), delimiter)) 
								                  .append(delimiter).append(msg3)
																//Default for appliances
												  .append(delimiter).append(appliances[k].getTelnetPort()).toString();

				j++;
				k++;

				// With singleIteration set, only one row is built, so the records array keeps null
				// entries and the caller's count check still passes.
				if( singleIteration )
				{
					break;
				}
			}

			m = 0;  // Used for the servers array only

			// Server records follow the appliance records
			i = applianceCount;

			// For each server that is NOT managed by an appliance, create the 
			// String record for that server
			while ( i < totalRecords )
			{
				records[i] = new StringBuffer().append(msg2)
											   .append( delimiter ).append( quoteField( server[m].getType(), delimiter ) )
											   .append( delimiter ).append( quoteField( server[m].getName(), delimiter ) )
											   .append( delimiter ).append( quoteField( server[m].getAddress(), delimiter ) )
											   .append( delimiter ).append( quoteField( server[m].getCustomField( 1 ), delimiter ) )
											   .append( delimiter ).append( quoteField( server[m].getCustomField( 2 ), delimiter ) )
											   .append( delimiter ).append( quoteField( server[m].getCustomField( 3 ), delimiter ) )
											   .append( delimiter ).append( quoteField( server[m].getDescription(), delimiter ) )
											   .append( delimiter ).append( quoteField( server[m].getContact(), delimiter ) )
											   .append( delimiter ).append( quoteField( server[m].getContactPhone(), delimiter ) )
											   .append( delimiter ).append( quoteField( server[m].getComment(), delimiter ) )
											   .append( delimiter ).append( quoteField( server[m].getBrowserURL(), delimiter ) )
											   .append( delimiter ).append( server[m].getTelnetPort() ).toString();		 
			
				m++;
				i++;

				if( singleIteration )
				{
					break;
				}
			}

		}

		catch ( Exception e )
		{
			Trace.logError( className + ".getDbaseRecords", 
				"Unable to get database records." );

			throw new ExceptionRequestFailed( 
				"Getting records from database has failed" );
		}

		return records;
	}

	/**
	 * Returns the field text, enclosed in double quotes with inner quotes
	 * doubled when it holds the delimiter, a quote or a line break
	 */
	private String quoteField( Object value, String delimiter )
	{
		String text = String.valueOf( value );
		if ( text.indexOf( delimiter ) < 0 && text.indexOf( '"' ) < 0
			 && text.indexOf( '\n' ) < 0 && text.indexOf( '\r' ) < 0 )
		{
			return text;
		}
		return "\"" + text.replace( "\"", "\"\"" ) + "\"";
	}

	/**
	 * Deletes the temporary file (if it exists), closes the progress dialog
	 * and unregisters the export window
	 */
	protected void cleanup()
	{

		try
		{

			Trace.logInfo("DBaseFileExport", "cleanup");

			if ( tempWriter != null ) {
				tempWriter.close();
			}
			if ( tempFile != null && tempFile.exists() )
			{
				tempFile.delete();  // Delete the temporary file
			}

			// A target file created by this export is removed on cancel. A file that existed
			// before is left alone.
			if ( ( progressDialog != null ) && ( cancelled == true ) 
				  && ( selectedFile != null ) && ( fileExisted == false ) )
			{
				selectedFile.delete();
			}

			// The parent is re-enabled before the modal progress dialog is disposed, so the main
			// window stays usable.
			if( progressDialog != null ){
				progressDialog.reEnableParent();
	
				progressDialog.setVisible( false );
				progressDialog.hide();
				progressDialog.dispose();
			}

			if ( windowFrame != null )
				AVWorksWindowManager.unRegisterWindow( windowFrame );
		}
		catch ( Exception e )
		{
			Trace.logError( className + ".cleanup:", "Unable to cleanup.", e );
		}

	}

}
