/*
 * Sleeps 2000 ms, then clears fontChanging on the listener's frame; if interrupted first, the
 * stack trace is printed and the flag stays set.
 */
package com.valtarex.telnet;

class JFrameTelnet$6
        implements Runnable
{
   private final JFrameTelnet$5 listener;

   JFrameTelnet$6(JFrameTelnet$5 listener)
   {
      this.listener = listener;
   }

   public void run()
   {
      try
      {
         Thread.sleep(2000);
         JFrameTelnet$5.getFrame(listener).fontChanging = false;
      }
      catch( InterruptedException e )
      {
         e.printStackTrace();
      }
   }
}
