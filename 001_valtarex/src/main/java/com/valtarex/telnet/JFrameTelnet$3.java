/*
 * Copies the terminal's pixel width and height into the frame, polling once a second while the
 * width is still 0, as it is before a Swing component is laid out.
 */
package com.valtarex.telnet;

class JFrameTelnet$3
        implements Runnable
{
   private final JFrameTelnet frame;

   JFrameTelnet$3(JFrameTelnet frame)
   {
      this.frame = frame;
   }

   public void run()
   {
      frame.terminalWidth = frame.terminal.getSize().width;
      frame.terminalHeight = frame.terminal.getSize().height;

      while( frame.terminalWidth == 0 )
      {
         try
         {
            Thread.sleep(1000);
            frame.terminalWidth = frame.terminal.getSize().width;
            frame.terminalHeight = frame.terminal.getSize().height;
         }
         catch( InterruptedException e )
         {
            e.printStackTrace();
            // With debugFlag at 0 an interrupt is only printed, and polling continues.
            if( VideoTerminal.debugFlag != 0 ) break;
         }
      }
   }
}
