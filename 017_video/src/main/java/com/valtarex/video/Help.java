/*
 * Opens a help page in the default browser on a new thread, so the caller does not wait. The
 * thread loads the Help resource bundle, looks up the page value under szPageKey and passes it to
 * the browser launcher, logging any failure instead of throwing.
 */
package com.valtarex.video;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.gui.LaunchBrowserHelp;

import java.util.ResourceBundle;

public class Help {

  public static void launchHelp(final String szKey, final String szPageKey) {

    Thread thread = new Thread(new Runnable() {
      public void run() {
        ResourceBundle rbHelp = null;
        try {
          Trace.logInfo("Help", "Loading Help.properties resource bundle");
          rbHelp = ResourceBundle.getBundle("com.valtarex.video.Help");
          Trace.logInfo("Help", "Successfully loaded Help.properties");
        } catch (Exception e) {
          Trace.logError("Help", "FAILED TO LOAD com.valtarex.video.Help");
        }

        // If the bundle failed to load, rbHelp is still null here, so this lookup throws and the
        // catch below logs it.
        try {
          LaunchBrowserHelp.showPage(rbHelp.getString(szPageKey));
        } catch (Exception ex) {
          Trace.logError("Help", "Failed to launch default browser", ex);
        }
      }
    });
    thread.start();
  }
}
