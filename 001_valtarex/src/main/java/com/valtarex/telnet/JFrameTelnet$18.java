/*
 * Runs on the event thread at the start of an SSL connect. It shows the wait cursor and SSL status
 * and disables menus, toolbar and terminal input; unlike the plain path, it leaves the Copy
 * controls as they are.
 */
package com.valtarex.telnet;

import com.valtarex.lib.debug.Trace;

import java.awt.Cursor;

class JFrameTelnet$18
        implements Runnable
{
   private final JFrameTelnet$17 connectTask;

   JFrameTelnet$18(JFrameTelnet$17 connectTask)
   {
      this.connectTask = connectTask;
   }

   public void run()
   {
      Trace.logInfo("JFrameTelnet.startSecureCpsConnection", "Disable User Interface");
      JFrameTelnet$17.getFrame(connectTask).setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      JFrameTelnet$17.getFrame(connectTask).statusLabel.setText(JFrameTelnet.resources.getString("JFrameTelnet_Establishing_SSL"));
      JFrameTelnet$17.getFrame(connectTask).enableAll(false);
      JFrameTelnet$17.getFrame(connectTask).terminal.setEnabled(false);
   }
}
