/*
 * Cancel action for the elapsed-time dialog. It hides the dialog and marks the frame cancelled, so
 * connect tasks skip auto login. It then hides the status dialog and wakes threads waiting on the
 * frame.
 */
package com.valtarex.telnet;

import com.valtarex.lib.debug.Trace;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JFrameTelnet$2
        implements ActionListener
{
   private final JFrameTelnet frame;

   JFrameTelnet$2(JFrameTelnet frame)
   {
      this.frame = frame;
   }

   public void actionPerformed(ActionEvent e)
   {
      JFrameTelnet.getElapsedDialog(frame).setVisible(false);
      Trace.logInfo("JFrameTelnet", "JFrameTelnet - user cancelled from elapsed dialog");
      frame.cancelled = true;

      // A serial console notifies observers with 1 here; other frames stop the serial console
      // viewer after the wake-up below.
      if( frame.serialConsole ) frame.notifyObservers(1);

      frame.showStatusDialog(false);
      synchronized( frame )
      {
         try
         { frame.notifyAll(); }
         catch( Exception e1 )
         { }
      }

      if( ! frame.serialConsole ) frame.stopSerialConsoleViewer();
   }
}
