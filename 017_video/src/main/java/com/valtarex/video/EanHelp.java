package com.valtarex.video;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.gui.LaunchBrowser;

import java.awt.Component;

/**
 * Help pages below the help URL the viewer was started with (the helpurl argument).
 */
class EanHelp
{
	/**
	 * Shows the page of the topic, helpPath/topic.htm, in the default browser, on a thread of its
	 * own so the caller returns at once.
	 */
	static void displayHelpTopic(Component parent, String szHelpPath, String szTopic)
	{
		final String szPage = szHelpPath + (szHelpPath.endsWith("/") ? "" : "/") + szTopic + ".htm";
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					LaunchBrowser.launchDefaultBrowser(szPage);
				}
				catch (Exception e)
				{
					Trace.logError("VideoViewerTrace", "EanHelp could not show " + szPage, e);
				}
			}
		}).start();
	}
}
