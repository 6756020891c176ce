/*
 * Runs on the event thread at the start of a plain connect. It shows the wait cursor and the
 * connecting status, and disables menus, toolbar, Copy and terminal input while the socket is
 * opened.
 */
package com.valtarex.telnet;

import com.valtarex.lib.debug.Trace;

import java.awt.Cursor;

class JFrameTelnet$15
        implements Runnable
{
   private final JFrameTelnet$14 connectTask;

   JFrameTelnet$15(JFrameTelnet$14 connectTask)
   {
      this.connectTask = connectTask;
   }

   public void run()
   {
      Trace.logInfo("JFrameTelnet.startTelnetThread", "Disable User Interface");
      JFrameTelnet$14.getFrame(connectTask).setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      JFrameTelnet$14.getFrame(connectTask).statusLabel.setText(JFrameTelnet.resources.getString("JFrameTelnet_Connecting_"));
      JFrameTelnet$14.getFrame(connectTask).enableAll(false);
      JFrameTelnet$14.getFrame(connectTask).enableCopy(false);
      JFrameTelnet$14.getFrame(connectTask).terminal.setEnabled(false);
   }
}
