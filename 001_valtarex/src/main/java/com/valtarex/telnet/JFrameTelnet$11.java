/*
 * Enables or disables the Copy menu item and the Copy toolbar button together, both to the value
 * given at construction.
 */
package com.valtarex.telnet;

class JFrameTelnet$11
        implements Runnable
{
   private final boolean enabled;
   private final JFrameTelnet frame;

   JFrameTelnet$11(JFrameTelnet frame, boolean enabled)
   {
      this.frame = frame;
      this.enabled = enabled;
   }

   public void run()
   {
      frame.copyItem.setEnabled(enabled);
      frame.copyButton.setEnabled(enabled);
   }
}
