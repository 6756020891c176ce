package com.valtarex.lib.gui;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.gui.dialogs.JDialogCentered;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.util.ResourceManager;

import java.io.File;
import java.util.Locale;

/**
 * This class keeps us from having to duplicate logic for each new JApplication
 * or derivative thereof. This is used by the Help Button. When the help file
 * is not found for the current language, the English version is tried. When no
 * file is found, a popup informs the user.
 */
public class LaunchBrowserHelp
{
	static ResourceManager resources = ResourceManager.getManager("com.valtarex.lib.util.Res");
	public static int flag=0;
	/**
	 * Locates the desired page and converts it to a URL. The
	 * Url is then returned to the caller.
	 * @return the URL, or null if the page could not be found
	 */
	public static String pageToURLStr(String a_relativePage)
	{
		int n=flag;
		File relativePageFile = null;
		
		// validate the filename parameter
		if (a_relativePage == null || a_relativePage.length() == 0)
		{
			Trace.logInfo("LaunchBrowserHelp.pageToURLStr()", "The help page parameter is invalid. Bad value=" + a_relativePage);
			String errMessage = resources.getString("LaunchBrowserHelp_Could_not_display_Invalid");
			String reason = resources.getString("LaunchBrowserHelp_Reason3");
			Message.show(null, errMessage + reason);
			return null;
		}

		Trace.logInfo("LaunchBrowserHelp.pageToURLStr()", "About to launch the browser for relative URL=" + a_relativePage);
		relativePageFile = new File(a_relativePage);
		// A relative name is resolved against the working directory.
		if (!relativePageFile.exists())
		{
			// Only non-English locales get the English fallback; a missing English page is
			// reported at once.
			String language = Locale.getDefault().getLanguage();
			if (language.equals("en"))
			{
				Trace.logInfo("LaunchBrowserHelp.pageToURLStr()", "Cannot find help file " + relativePageFile);
				displayPageNotFound(relativePageFile);
				return null;
			}
			
			Trace.logInfo("LaunchBrowserHelp.pageToURLStr()", "Cannot find help file " + relativePageFile + ": Falling back to an english version");
			File pageOrig = relativePageFile;
			// Replaces every "/xx/" segment with "/en/", e.g. "help/de/a.html" becomes
			// "help/en/a.html". A path without the segment is unchanged and fails again.
			String newFileName = a_relativePage.replaceAll("/" + language + "/", "/en/");
			relativePageFile = new File(newFileName);
			if (!relativePageFile.exists())
			{
				Trace.logInfo("LaunchBrowserHelp.pageToURLStr()", "Cannot find help file " + relativePageFile);
				// The popup names the page that was asked for, not the English one.
				displayPageNotFound(pageOrig);
				return null;
			}
		}
		
		String absolutePage = relativePageFile.getAbsolutePath();
		
		// swap the system specific file separators for forward slashes
		absolutePage = absolutePage.replace(File.separatorChar, '/');

		// prefix the URL with "file://"
		if (absolutePage.charAt(0) == '/')
			absolutePage = "file://" + absolutePage;
		else
		{
			// The quotes keep the Windows launcher from adding its own.
			absolutePage = "\"file:///" + absolutePage + "\"";
			if(JDialogCentered.e!=0){
				n++;
				flag=n;
			}
		}

		return absolutePage;
	}
	
	/**
	 * Little utility method to display a popup informing the user that they
	 * could not view a help page.
	 */
	private static void displayPageNotFound(File a_HelpFile)
	{
		Trace.logInfo("LaunchBrowserHelp.pageToURLStr()", "Cannot find help file " + a_HelpFile);
		String errMessage = resources.getString("LaunchBrowserHelp_Could_not_display");
		String reason = resources.getString("LaunchBrowserHelp_Reason2");
		
		Message.show(null, errMessage + a_HelpFile.getAbsolutePath() + reason);
	}
	
	/**
	 * Shows the given help page in the default browser. A popup informs the
	 * user if the browser could not be launched.
	 * 
	 * @param a_RelativePage
	 */
	public static void showPage(String a_RelativePage)
	{
		// convert the page to a file and then to url
		String absolutePage = pageToURLStr(a_RelativePage);
		
		// something went wrong
		if (absolutePage == null)
			return;
		
		Trace.logInfo("LaunchBrowserHelp.showPage()", "About to launch the browser for absolute URL=" + absolutePage);

		try
		{
			// Only synchronous failures reach the catch; a browser that fails to start reports
			// through LaunchBrowser's own popup.
			LaunchBrowser.launchDefaultBrowser(absolutePage);
		}
		catch (Exception e)
		{
			Trace.logInfo("LaunchBrowserHelp.showPage()", "Failed to launch the browser for absolute URL=" + absolutePage + " "+e.getMessage());
			String errMessage = resources.getString("LaunchBrowserHelp_Could_not_display");
			String reason = resources.getString("LaunchBrowserHelp_Reason1");
			// The popup names the requested file's path, not the URL.
			Message.show(null, errMessage + new File(a_RelativePage).getAbsolutePath() + reason);
		}
    }
    
} // end of class LaunchBrowserHelp
