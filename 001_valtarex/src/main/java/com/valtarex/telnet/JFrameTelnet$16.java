/*
 * Runs on the event thread once the plain telnet thread is started. It shows the connected status
 * and re-enables menus, toolbar and the terminal. Copy stays off while Paste follows
 * checkClipboard. It then focuses the terminal, turns repainting on and marks the frame connected.
 */
package com.valtarex.telnet;

import com.valtarex.lib.debug.Trace;

import java.awt.Cursor;

class JFrameTelnet$16
        implements Runnable
{
   private final JFrameTelnet$14 connectTask;

   JFrameTelnet$16(JFrameTelnet$14 connectTask)
   {
      this.connectTask = connectTask;
   }

   public void run()
   {
      Trace.logInfo("JFrameTelnet.startTelnetThread", "Re-enable User Interface");
      JFrameTelnet$14.getFrame(connectTask).statusLabel.setText(JFrameTelnet.resources.getString("JFrameTelnet_Connected"));
      JFrameTelnet$14.getFrame(connectTask).enableAll(true);
      JFrameTelnet$14.getFrame(connectTask).enableCopy(false);
      JFrameTelnet$14.getFrame(connectTask).checkClipboard();
      JFrameTelnet$14.getFrame(connectTask).terminal.setEnabled(true);
      JFrameTelnet$14.getFrame(connectTask).terminal.requestFocus();
      JFrameTelnet$14.getFrame(connectTask).terminal.repaintTimer.active = true;
      JFrameTelnet$14.getFrame(connectTask).connected = true;
      // Reset last, so the wait cursor stays until every other UI change above is done.
      JFrameTelnet$14.getFrame(connectTask).setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
   }
}
