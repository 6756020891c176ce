/*
 * Sets the status label of the monitor's frame to the connection-dropped text from the resource
 * bundle.
 */
package com.valtarex.telnet;

class JFrameTelnet$20
        implements Runnable
{
   private final JFrameTelnet$ThreadConnectionMonitor monitor;

   JFrameTelnet$20(JFrameTelnet$ThreadConnectionMonitor monitor)
   {
      this.monitor = monitor;
   }

   public void run()
   {
      JFrameTelnet$ThreadConnectionMonitor.getFrame(monitor).statusLabel.setText(JFrameTelnet.resources.getString("JFrameTelnet_Connection_dropped"));
   }
}
