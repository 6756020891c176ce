/*
 * Action for a macro menu item. The action command names the macro, and its text is parsed into
 * keystrokes and handed to the terminal as reply bytes.
 */
package com.valtarex.telnet;

import com.valtarex.lib.debug.Trace;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JFrameTelnet$21
        implements ActionListener
{
   private final JFrameTelnet frame;

   JFrameTelnet$21(JFrameTelnet frame)
   {
      this.frame = frame;
   }

   public void actionPerformed(ActionEvent e)
   {
      Macro macro = frame.macros.getMacro(e.getActionCommand());
      // Any exception, including one from a name with no macro, is logged rather than thrown;
      // getBytes uses the platform default charset.
      try
      {
         String keystrokes = frame.parseKeystrokes(macro.text);
         if( macro.text == null ) return;

         frame.terminal.replyBytes = keystrokes.getBytes();
         frame.terminal.useReplyBytes = true;
      }
      catch( Exception ex )
      {
         Trace.logError("JFrameTelnet", "*** Exception processing in createMacroMenuItem method.", ex);
      }
   }
}
