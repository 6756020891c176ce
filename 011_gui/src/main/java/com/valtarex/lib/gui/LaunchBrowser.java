package com.valtarex.lib.gui;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionFileNotFound;
import com.valtarex.lib.exceptions.ExceptionFileNotReadable;
import com.valtarex.lib.exceptions.ExceptionNotAFile;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.util.ExecuteCmd;
import com.valtarex.lib.util.ResourceManager;
import com.valtarex.lib.win32.Win32Library;

import java.io.File;

/**
 * This class may be used by applications to launch the preferred WWW
 * browser.<br>
 *
 * Most of the work done by this class is kept private, but we provide these
 * public interfaces In some cases, the default error message does not
 * seem appropriate to the User. For this reason, we provide a second
 * public interface, in which the caller may specify the
 * error message to display in a popup.<br>
 */
public class LaunchBrowser
{
	static ResourceManager resources = ResourceManager.getManager("com.valtarex.lib.util.Res");
	/**
	 * Read once at class load; it selects the Windows path or one of the browser lists below.
	 */
	private static String osName = System.getProperty("os.name");
	/**
	 * Each list is tried in order, and the first entry whose command is accepted and returns a
	 * success code ends the search.
	 */
	private static final String sunBrowsers[] = new String[] { "netscape", "hotjava" };
	private static final String linuxBrowsers[] = new String[] { "firefox", "mozilla", "konqueror", "netscape" };
	private static final String macBrowsers[] = new String[] { "firefox", "safari" };
	private static final String defaultBrowsers[] = new String[] { "netscape" };
	/**
	 * The URL is placed between the two resource strings with nothing added, so any spacing must
	 * come from the resources.
	 */
	private static String getDefaultErrorMessage(String a_URL)
	{
		String errMessage = resources.getString("LaunchBrowser_Could_not_display");	
		String strReasonForFailure = resources.getString("LaunchBrowser_Reason1");
		return errMessage + a_URL + strReasonForFailure;
	}

	/**
	 * Launches the preferred WWW browser for the given URL. It first checks
	 * the "avct.browser.path" system property for a browser.  If it is set, it uses
	 * that browser.  If not, it checks the type of operating system and uses 
	 * the most likely default browser. 
	 * 
	 * @param a_URL
	 * @exception ExceptionRequestFailed
	 * @exception ExceptionFileNotFound
	 * @exception ExceptionNotAFile
	 * @exception ExceptionFileNotReadable
	 */
	public static void launchDefaultBrowser(String a_URL) throws ExceptionRequestFailed, ExceptionFileNotFound, ExceptionNotAFile, ExceptionFileNotReadable
	{
		launchDefaultBrowser(a_URL, getDefaultErrorMessage(a_URL));
	}

	/**
	 * Launches the preferred WWW browser for the given URL and shows the given
	 * error message if no browser could be launched.
	 * 
	 * @param a_URL
	 * @param errMessage
	 * @exception ExceptionRequestFailed
	 * @exception ExceptionFileNotFound
	 * @exception ExceptionNotAFile
	 * @exception ExceptionFileNotReadable
	 */
	public static void launchDefaultBrowser(String a_URL, String errMessage) throws ExceptionRequestFailed, ExceptionFileNotFound, ExceptionNotAFile, ExceptionFileNotReadable
	{
		int n=LaunchBrowserHelp.flag;
		// Rejected here, before anything runs, because the Windows path reads the first character
		// of the URL.
		if (a_URL == null || a_URL.length() == 0)
			throw new ExceptionRequestFailed("Invalid URL argument");

		// This property overrides the operating system choice.
		String prefBrowserPath = System.getProperty("avct.browser.path");
		if (prefBrowserPath != null && prefBrowserPath.length() > 0)
		{
			// The launch runs on its own thread, so success is unknown here; returning means no
			// fallback is tried even if this browser fails.
			launchBrowser(a_URL, prefBrowserPath);
			if(n==0){
				return;
			}
		}
		
		if (osName.startsWith("Windows"))
		{
			launchDefaultBrowserOnWindows(a_URL, errMessage);
			if(n==0){
				return;
			}
		}
		launchDefaultBrowserOnUnix(a_URL, errMessage);
	} 

	/**
	 * Launches a browser under Windows. We ask the system
	 * for the default browser and attempt to launch it; if none is known,
	 * the URL is handed to the system's file protocol handler.
	 * 
	 * @param a_URL
	 * @param errMessage
	 * @exception ExceptionRequestFailed
	 * @exception ExceptionFileNotFound
	 * @exception ExceptionNotAFile
	 * @exception ExceptionFileNotReadable
	 */
	private static void launchDefaultBrowserOnWindows(String a_URL, String errMessage) throws ExceptionRequestFailed, ExceptionFileNotFound, ExceptionNotAFile, ExceptionFileNotReadable 
	{
		String execstring, winDefaultBrowserPath="";
		
		// if a warning exception occurs, log it without popping up an alert, but proceed
		// with the rest of the logic
		try
		{
			winDefaultBrowserPath = new Win32Library().getDefaultBrowser();
		}
		catch (ExceptionRequestFailed e)
		{
			Trace.logError("LaunchBrowser:Win32", "Unable to read the win32DefaultBrowserPath preference "+e.getMessage());
		}
		
		if (winDefaultBrowserPath.length() != 0)
		{
			// Quoting keeps a URL with spaces as one argument; an already quoted URL, like the
			// Windows file URLs from LaunchBrowserHelp, is passed unchanged.
			if (a_URL.charAt(0) != '\"')
				a_URL = '\"' + a_URL + '\"';
			if (LaunchBrowserHelp.flag!=0)
				execstring = "rundll32 url.dll,FileProtocolHandler";
			else
				execstring = winDefaultBrowserPath;
		}
		else
			execstring = "rundll32 url.dll,FileProtocolHandler";
		Trace.logInfo("LaunchBrowser:Win32", "About to exec the following command[" + execstring + "] URL[" + a_URL + "]");
		launchBrowser(a_URL, execstring, errMessage);
	}

	/**
	 * Launches a browser on non-Windows systems. We do not have access to
	 * a default browser, so we define a list for each type of system we
	 * know about. If we cannot launch one of these browsers, we display a dialog
	 * to the User to inform them of their predicament.
	 * 
	 * The starting request is launched on a thread so that the user will not have
	 * to wait for the launch to finish.
	 * 
	 * @param a_URL
	 * @param errMessage
	 * @exception ExceptionRequestFailed
	 * @exception ExceptionFileNotFound
	 * @exception ExceptionNotAFile
	 * @exception ExceptionFileNotReadable
	 */
	private static void launchDefaultBrowserOnUnix(String a_URL, String errMessage) throws ExceptionRequestFailed, ExceptionFileNotFound, ExceptionNotAFile, ExceptionFileNotReadable 
	{
		String browsers[];
		
		if (osName.startsWith("Mac"))
			browsers = macBrowsers;
		else if (osName.startsWith("Sun"))
			browsers = sunBrowsers;
		else if (osName.startsWith("Linux"))
			browsers = linuxBrowsers;
		else
			browsers = defaultBrowsers;

		Trace.logInfo("LaunchBrowser", a_URL);
		// On these systems the URL is passed unquoted, so spaces are encoded, e.g. "/opt/my
		// help/a.html" becomes "/opt/my%20help/a.html".
		a_URL = a_URL.replaceAll(" ", "%20");
		Trace.logInfo("LaunchBrowser", a_URL);
		launchBrowserImpl(a_URL, browsers, errMessage);
	}

	/**
	 * This is a Public API for launching a WWW browser given by the caller.
	 * The browser command may include command line options.
	 *
	 * @param a_URL
	 * @param execstring
	 * @exception ExceptionRequestFailed
	 * @exception ExceptionFileNotFound
	 * @exception ExceptionNotAFile
	 * @exception ExceptionFileNotReadable
	 */
	public static void launchBrowser(String a_URL, String execstring) throws ExceptionRequestFailed, ExceptionFileNotFound, ExceptionNotAFile, ExceptionFileNotReadable 
	{
		// A single entry means there is no fallback browser; if it fails, only the popup follows.
		String browsers[] = new String[] { execstring };
		launchBrowserImpl(a_URL, browsers, getDefaultErrorMessage(a_URL));
	} 

	/**
	 * Public interface which allows the caller to specify the exact error
	 * message to display in case the system is unable to launch a browser.
	 * 
	 * @param a_URL
	 * @param execstring
	 * @param errMessage
	 */
	public static void launchBrowser(String a_URL, String execstring, String errMessage) throws ExceptionRequestFailed, ExceptionFileNotFound, ExceptionNotAFile, ExceptionFileNotReadable 
	{
		String browsers[] = new String[] { execstring };
		launchBrowserImpl(a_URL, browsers, errMessage);
	} 

	/**
	 * This is the private method which contains all work needed to launch a
	 * WWW browser. On a separate thread it tries the given browsers in order,
	 * verifying each one and launching it by invoking the method execute of
	 * class ExecuteCmd. If none of them can be launched, the given error
	 * message is shown to the User.
	 * 
	 * @param a_URL
	 * @param browsers
	 * @param errMessage
	 * @exception ExceptionRequestFailed
	 * @exception ExceptionFileNotFound
	 * @exception ExceptionNotAFile
	 * @exception ExceptionFileNotReadable
	 */
	private static void launchBrowserImpl(final String a_URL, final String[] browsers, final String errMessage) throws ExceptionRequestFailed, ExceptionFileNotFound, ExceptionNotAFile, ExceptionFileNotReadable 
	{
		// A null or empty list is the only failure the caller sees directly; every launch failure
		// is reported by the thread below.
		if (browsers == null || browsers.length <= 0)
			throw new ExceptionFileNotFound("Invalid Browser Path Argument", new File(""));

		// Run the request on its own thread.  Note:  by doing this
		// the caller does not learn whether the launch succeeded; failures
		// are logged and reported in a popup.
		(new Thread(new Runnable()
		{
			public void run()
			{
                int n=LaunchBrowserHelp.flag;
                int i=0;
				int dialogReturn;
				boolean isNetscapeOrFirefox;
				// Only the most recent exception is kept, for the failure log.
				Exception e = null;
				
                while (i < browsers.length)
				{
					try
					{
						if (browsers[i] != null && browsers[i].length() > 0 || n!=0)
						{
							Trace.logInfo("LaunchBrowser:Path", "Attempting to launch browser \"" + browsers[i] + "\"");
							// Any exception from verify or execute is caught below, and the loop
							// moves on to the next browser.
							ExecuteCmd.verify(browsers[i]);

							// For Netscape and Firefox a return value of 1 is also
							// treated as a successful launch.
							isNetscapeOrFirefox = (browsers[i].indexOf("netscape") >= 0 || browsers[i].indexOf("firefox") >= 0);
							// Substring match, so any command containing these names counts, e.g.
							// "/usr/bin/firefox-esr".
							dialogReturn = ExecuteCmd.execute(browsers[i], a_URL, false, true);
							if (dialogReturn == 0 || (isNetscapeOrFirefox && (dialogReturn == 1)))
							{
								Trace.logInfo("LaunchBrowser:Path", "Successfully launched browser " + browsers[i]);
								// Success ends the thread without a popup.
								return;
							}
						}
					}
					catch (Exception e1)
					{
						e = e1;
                    }
                    i++;
                    if (n!=0)
                    	break;
				}

				// if we get here, we've failed to launch a browser
				Trace.logInfo("LaunchBrowser.launchBrowserImpl()", "Failed to launch browser for URL " + a_URL + " " + (e != null ? e.getMessage() : ""));
				// Shown from the background thread with no parent window, once every browser has
				// failed.
				Message.show(null, errMessage);
			}
		}, "LaunchBrowser")).start();
	} 
} // end of class LaunchBrowser
