package com.valtarex.avworks.services;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionFileNotFound;
import com.valtarex.lib.exceptions.ExceptionFileNotReadable;
import com.valtarex.lib.exceptions.ExceptionNotAFile;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.gui.LaunchBrowser;
import com.valtarex.lib.gui.LaunchBrowserHelp;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.util.ResourceManager;

import java.awt.Cursor;
import java.awt.Frame;
import java.io.File;
import java.text.MessageFormat;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

/**
 * BrowserHelper is an application helper class which provides a wrapper on top of the
 * lower-level <code>com.valtarex.lib.gui.LaunchBrowser</code> class. It is responsible to
 * lookup the relevant options in the database to determine the web browser informaton; as
 * well as, making all GUI callbacks in order to display user messages as appropriate.
 */
public class BrowserHelper {
	/**
	 * Holds the message strings used for all user dialogs in this class.
	 */
	static ResourceManager resources = ResourceManager.getManager("com.valtarex.avworks.services.Res");

	protected Frame parentFrame = null;
	
	protected String browserUrl;
	
	
	/**
	 * Class constructor. Instantiates an itself and initializes the browserUrl 
	 * String from the database entry of the given unit.
	 * @param frame a parent Frame to use for the GUI messages
	 * @param unitId the id of the unit whose browser URL is used
	 * @param unitType only support "Device" and "Appliance" for units
	 * @throws ExceptionConstructorFailed if the browser URL cannot be obtained
	 */
	public BrowserHelper(Frame frame, int unitId, String unitType) throws ExceptionConstructorFailed {

	    // In debugBreak mode the lookup does not stop at the first matching type, so it continues
	    // through the later checks and the error log.
	    boolean debugBreak = AVWorksBranding.debugBreak;

		// The frame is assigned only after a URL is found, so a failed constructor never keeps the
		// frame.
		this.parentFrame = null;
				
		try {
			
			// NOTE: browserUrl will be null if it doesn't exist in the database
			lookup: {
				if ("Device".equals(unitType)) {
					browserUrl = ServersDb.getBrowserUrl(unitId);
					if (!debugBreak) {
						break lookup;
					}
				}
				if ("Appliance".equals(unitType)) {
					browserUrl = AppliancesDb.getBrowserUrl(unitId);
					if (!debugBreak) {
						break lookup;
					}
				}
				// Reached for any type other than "Device" or "Appliance". browserUrl then stays
				// null, and the null check below rejects it.
				Trace.logError("BrowserHelper","Unexpected unit type: "+unitType);
			}
			
		} 
		catch (Exception ex) {
			
			// Database errors from either lookup are wrapped, so callers only see
			// ExceptionConstructorFailed.
			throw new ExceptionConstructorFailed("Unable to get browser URL.", ex);
		}
		
		
		if (browserUrl == null) {
			throw new ExceptionConstructorFailed("Database does not have a browser url for the specified unit id/unit type: "+unitId+"/"+unitType);
		}
		
		this.parentFrame = frame;
	}
	
	
	/**
	 * Class Constructor for the BrowserHelper class. 
	 * @param frame a parent Frame to use for the GUI messages
	 * @param sBrowserUrl the http URL to be displayed in the web browser
	 */
	public BrowserHelper(Frame frame, String sBrowserUrl) {
		
		this.parentFrame = null;
		this.parentFrame = frame;
		this.browserUrl = sBrowserUrl;
	}
		
	/**
	 * Class method to launch the web browser to the URL provided. 
	 */
	public int launchBrowser() {

	    boolean debugBreak = AVWorksBranding.debugBreak;

	    String cmd = null;
		// BROWSER_USE_DEFAULT defaults to true when the option is absent.
		boolean useDefault = true;
		
		try 
		{
		    parentFrame.setCursor( Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) );
			
			useDefault = OptionsDb.getBooleanValue("BROWSER_USE_DEFAULT", true);
			
			if (useDefault) {
				
			 		Trace.logInfo( "BrowserHelper", "About to launch default browser to " + browserUrl);
			 		// The cursor is reset before the launch call so that it is already normal
			 		// while the browser opens.
			 		parentFrame.setCursor( Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR) );
			 		LaunchBrowser.launchDefaultBrowser(browserUrl, resources.getString("BrowserHelper_NoDefaultBrowserMsg"));
			 		Trace.logInfo( "BrowserHelper", "--- launched default browser ");
			 		if (debugBreak) {
			 			// continue with the specified browser code path
			 		}
			 		else {
			 			// A successful default launch ends here without reading
			 			// BROWSER_APPLICATION.
			 			return 0;
			 		}
			 	}

			 	cmd = OptionsDb.getStringValue("BROWSER_APPLICATION", null);
			 	Trace.logInfo( "BrowserHelper", "About to launch specified browser to " + browserUrl);
			 	parentFrame.setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
			 	LaunchBrowser.launchBrowser(browserUrl, cmd);
			 	Trace.logInfo( "BrowserHelper", "--- launched specified browser to ");
			 
		}
		catch (ExceptionRequestFailed e) 
		{
			Trace.logError("BrowserHelper", "ERROR : Unable to launch Browser", e);
			// A null cmd means the failure happened before BROWSER_APPLICATION was read, so there
			// is no file to name and a generic message is shown.
			if (cmd == null) {
				Message.invokeLater( parentFrame, resources.getString( "BrowserHelper_Unable_to_launch_browser" ) );
				if (debugBreak) {
					// continue with the detailed message code path
				}
				else {
					return 0;
				}
			}
			// Builds the detailed message from the configured command path.
			showUnableToLaunch("BrowserHelper_UnableToPerform_ErrorEncountered", new File(cmd));
		}
		catch (ExceptionFileNotFound e) 
		{
			Trace.logError("BrowserHelper", "ERROR : Command not found", e);
			showUnableToLaunch("BrowserHelper_UnableToPerform_FileNotFound", e.getFile());
		}
		catch (ExceptionNotAFile e) 
		{
			Trace.logError("BrowserHelper", "ERROR : Command not a file", e);
			showUnableToLaunch("BrowserHelper_UnableToPerform_NotAFile", e.getFile());
		}
		catch (ExceptionFileNotReadable e) 
		{
			Trace.logError("BrowserHelper", "ERROR : Command file not readable", e);
			showUnableToLaunch("BrowserHelper_UnableToPerform_FileNotReadable", e.getFile());
		}
		finally
		{
    		// This runs on every exit, including the early returns, so the wait cursor is never
    		// left on.
    		parentFrame.setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
		}
		
		// Always returns 0, whether or not the launch succeeded. Failures reach the user only as
		// dialogs.
		return 0;
	}	

	private void showUnableToLaunch(String sMsgKey, File file) {
		Trace.logInfo( "BrowserHelper", "Problem launching Browser via Browser Helper");

		// Without a message key or a file there is nothing to format, so the generic message is
		// used.
		if (sMsgKey == null || file == null) {
			Message.invokeLater( parentFrame, resources.getString( "BrowserHelper_Unable_to_launch_browser" ) );
		}
		else {
			// The resource pattern gets the action text as {0} and the file path as {1}.
			String szMessage = 
					MessageFormat.format( 
							resources.getString(sMsgKey), 
							resources.getString("BrowserHelper_BrowseAction"), 
							file.getPath() );
	
			Message.invokeLater( parentFrame, szMessage );
		}
	}
	
	/**
	 * Lets the user choose a program file, such as the web browser to use.
	 * @param title title of the file chooser
	 * @return the path of the chosen file, or null if the choice was cancelled
	 */
	public static String getSpecifiedFile(String title) {
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle(title);
		if (chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		return chooser.getSelectedFile().getPath();
	}

	/**
     * A class helper method to launch a web browser to a help page URL associated
     * with the supplied <br>pageSuffix</br> parameter
     * @param pageSuffix the page string to convert to a help URL
     */
	public static void showHelpPage(JFrame parentFrame, String pageSuffix) {
        String szURL = LaunchBrowserHelp.pageToURLStr(pageSuffix);
        Trace.logInfo("BrowserHelper", "showHelpPage(frame,"+pageSuffix+") -- URL is "+szURL);
        // A page that cannot be turned into a URL is silently skipped.
        if (szURL != null) {
            // now launch help to that URL
            BrowserHelper help = new BrowserHelper(parentFrame,szURL);
            help.launchBrowser();
        }
	}
	
	public static void setBrowserSystemProperty() {
		try 
		{
			String browserCmd = "";
			// The property is set to an empty string when the default browser is in use or no
			// application is configured.
			if (!OptionsDb.getBooleanValue("BROWSER_USE_DEFAULT",true)) {
				browserCmd = OptionsDb.getStringValue("BROWSER_APPLICATION", "");
			}
			// Anything that reads avct.browser.path sees the browser choice as of this call. Later
			// option changes require calling this again.
			System.setProperty("avct.browser.path", browserCmd);
		} 
		catch (ExceptionRequestFailed e) 
		{
			Trace.logError("BrowserHelper", "Unable to set system property \"avct.browser.path\"", e);
		}
		
	}
		
	/**
	 * Invokes a Browser, for testing purposes only. 
	 */
	public static void main (String args[]) {
		
		try {
			AVWorksService.start();
			Trace.startLogging(null);

			DatabaseSession.verifyDatabaseStructure();
			
			// set up test unit info
			String browserUrl1 = "http://172.26.4.176";
			int uid1 = 1;
	
			String browserUrl2 = "http://172.26.4.176";
			int uid2 = 2;
	
			// test case 1 - use default browser
			OptionsDb.setValue("BROWSER_USE_DEFAULT", true);
			
			AppliancesDb.setBrowserUrl(uid1,browserUrl1);
			AppliancesDb.setBrowserUrl(uid2,browserUrl2);
			
			BrowserHelper help = new BrowserHelper(null, uid1, "Appliance");
			help.launchBrowser();
	
			// test case 2 - use application from properties
			OptionsDb.setValue("BROWSER_APPLICATION",
	 				"C:\\Program Files\\Netscape\\Netscape\\netscp");
	
	 		OptionsDb.setValue("BROWSER_USE_DEFAULT", false);
			
			help = new BrowserHelper( 	null, uid2, "Appliance");
			
			help.launchBrowser();
			
			System.out.println(" Finished launching web browsers.");
			
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

}
