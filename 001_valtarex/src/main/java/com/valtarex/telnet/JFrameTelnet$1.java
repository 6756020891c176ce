/*
 * Calls the frame's checkClipboard on every mouse move over whatever component this listener is
 * registered on.
 */
package com.valtarex.telnet;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class JFrameTelnet$1
        extends MouseMotionAdapter
{
   private final JFrameTelnet frame;

   JFrameTelnet$1(JFrameTelnet frame)
   {
      this.frame = frame;
   }

   public void mouseMoved(MouseEvent e)
   {
      frame.checkClipboard();
   }
}
