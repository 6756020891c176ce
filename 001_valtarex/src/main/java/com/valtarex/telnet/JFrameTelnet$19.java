package com.valtarex.telnet;

import java.awt.Cursor;

/**
 * Runs on the event thread after an SSL connect: re-enables input, copy stays off, paste follows
 * the clipboard, starts terminal repainting and marks the frame connected.
 */
class JFrameTelnet$19
        implements Runnable
{
   private final JFrameTelnet$17 connectTask;

   JFrameTelnet$19(JFrameTelnet$17 connectTask)
   {
      this.connectTask = connectTask;
   }

   public void run()
   {
      JFrameTelnet$17.getFrame(connectTask).statusLabel.setText(JFrameTelnet.resources.getString("JFrameTelnet_Connected_over_SSL"));
      JFrameTelnet$17.getFrame(connectTask).enableAll(true);
      JFrameTelnet$17.getFrame(connectTask).enableCopy(false);
      JFrameTelnet$17.getFrame(connectTask).checkClipboard();
      JFrameTelnet$17.getFrame(connectTask).terminal.setEnabled(true);
      JFrameTelnet$17.getFrame(connectTask).terminal.requestFocus();
      JFrameTelnet$17.getFrame(connectTask).terminal.repaintTimer.active = true;
      JFrameTelnet$17.getFrame(connectTask).connected = true;
      JFrameTelnet$17.getFrame(connectTask).setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
   }
}
