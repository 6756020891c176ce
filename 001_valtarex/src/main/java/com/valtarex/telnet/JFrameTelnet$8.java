/*
 * Sleeps 2000 ms, then clears fontChanging on the listener's frame; if interrupted first, the
 * stack trace is printed and the flag stays set.
 */
package com.valtarex.telnet;

class JFrameTelnet$8
        implements Runnable
{
   private final JFrameTelnet$7 listener;

   JFrameTelnet$8(JFrameTelnet$7 listener)
   {
      this.listener = listener;
   }

   public void run()
   {
      try
      {
         Thread.sleep(2000);
         JFrameTelnet$7.getFrame(listener).fontChanging = false;
      }
      catch( InterruptedException e )
      {
         e.printStackTrace();
      }
   }
}
