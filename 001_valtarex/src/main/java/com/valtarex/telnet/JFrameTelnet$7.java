/*
 * Item listener that applies the selected font name and size. It resizes the terminal, stores both
 * as global preferences, restores the window dimensions and refocuses the terminal, then starts a
 * thread that clears fontChanging two seconds later.
 */
package com.valtarex.telnet;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class JFrameTelnet$7
        implements ItemListener
{
   private final JFrameTelnet frame;

   JFrameTelnet$7(JFrameTelnet frame)
   {
      this.frame = frame;
   }

   public void itemStateChanged(ItemEvent e)
   {
      frame.fontName = (String) frame.fontCombo.getSelectedItem();
      frame.fontSize = (String) frame.fontSizeCombo.getSelectedItem();

      frame.terminal.performTerminalSizeChanged(false);
      frame.preferences.setGlobalPreference("TelnetFont", frame.fontName);
      frame.preferences.setGlobalPreference("TelnetFontSize", frame.fontSize);
      frame.restoreDimensions();
      frame.terminal.requestFocus();

      // clear fontChanging after a delay
      new Thread(new JFrameTelnet$8(this)).start();
   }

   /**
    * Lets the delayed runnable reach this listener's frame.
    */
   static JFrameTelnet getFrame(JFrameTelnet$7 listener)
   {
      return listener.frame;
   }
}
