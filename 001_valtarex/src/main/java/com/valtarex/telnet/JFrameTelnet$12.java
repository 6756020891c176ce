/*
 * Enables or disables the Paste menu item and the Paste toolbar button together, both to the value
 * given at construction.
 */
package com.valtarex.telnet;

class JFrameTelnet$12
        implements Runnable
{
   private final boolean enabled;
   private final JFrameTelnet frame;

   JFrameTelnet$12(JFrameTelnet frame, boolean enabled)
   {
      this.frame = frame;
      this.enabled = enabled;
   }

   public void run()
   {
      frame.pasteItem.setEnabled(enabled);
      frame.pasteButton.setEnabled(enabled);
   }
}
