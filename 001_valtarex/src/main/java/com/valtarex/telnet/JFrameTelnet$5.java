/*
 * Font combo listener. It sets fontChanging, reads the selected font name and size, resizes the
 * terminal, saves both as global preferences, restores the window dimensions and refocuses the
 * terminal. It then starts a thread that clears the flag about two seconds later.
 */
package com.valtarex.telnet;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class JFrameTelnet$5
        implements ItemListener
{
   private final JFrameTelnet frame;

   JFrameTelnet$5(JFrameTelnet frame)
   {
      this.frame = frame;
   }

   public void itemStateChanged(ItemEvent e)
   {
      frame.fontChanging = true;

      frame.fontName = (String) frame.fontCombo.getSelectedItem();
      frame.fontSize = (String) frame.fontSizeCombo.getSelectedItem();

      frame.terminal.performTerminalSizeChanged(false);
      frame.preferences.setGlobalPreference("TelnetFont", frame.fontName);
      frame.preferences.setGlobalPreference("TelnetFontSize", frame.fontSize);
      frame.restoreDimensions();
      frame.terminal.requestFocus();

      // clear fontChanging again after a delay
      new Thread(new JFrameTelnet$6(this)).start();
   }

   static JFrameTelnet getFrame(JFrameTelnet$5 listener)
   {
      return listener.frame;
   }
}
