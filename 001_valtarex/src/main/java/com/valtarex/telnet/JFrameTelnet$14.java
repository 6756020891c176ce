/*
 * Background connect task for a plain socket. It first queues an event-thread update that disables
 * the UI. Then, under JFrameTelnet.lock, it starts auto login unless cancelled, opens a socket to
 * host and port, and creates and starts a ThreadTelnet on it. On success it queues the UI
 * re-enable, starts a connection monitor thread and wakes threads waiting on the frame. On an
 * IOException while not reconnecting, it shows an error, resets the cursor and connect state, and
 * fires a window-closing event.
 */
package com.valtarex.telnet;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.gui.dialogs.Message;

import java.awt.Cursor;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.text.MessageFormat;

import javax.swing.SwingUtilities;

class JFrameTelnet$14
        implements Runnable
{
   private final JFrameTelnet frame;
   private final String host;
   private final int port;

   JFrameTelnet$14(JFrameTelnet frame, String host, int port)
   {
      this.frame = frame;
      this.host = host;
      this.port = port;
   }

   public void run()
   {
      SwingUtilities.invokeLater(new JFrameTelnet$15(this));

      synchronized( JFrameTelnet.lock )
      {
         try
         {
            // only start auto login if the user has not cancelled
            if( ! frame.cancelled ) frame.terminal.startAutoLogin();

            Trace.logInfo("JFrameTelnet.startTelnetThread", "Creating Telnet thread...");
            InetAddress inetAddress = InetAddress.getByName(host);
            Socket socket = new Socket(inetAddress, port);
            JFrameTelnet.setSocketConnected(frame, true);
            // With a 1000 ms timeout, a blocked read on this socket throws SocketTimeoutException
            // after one second instead of waiting forever.
            socket.setSoTimeout(1000);

            Trace.logInfo("JFrameTelnet.startTelnetThread", "got a regular Socket, starting Telnet thread...");
            JFrameTelnet.setTelnetThread(frame, new ThreadTelnet(socket, frame.terminal));
            JFrameTelnet.getTelnetThread(frame).start();
         }
         catch( IOException e )
         {
            Trace.logInfo("JFrameTelnet.startTelnetThread", "Error creating Telnet thread");

            // display message if not reconnecting
            if( ! frame.reconnecting )
            {
               Trace.logInfo("JFrameTelnet.startTelnetThread", "Display Unable to Connect Error");
               frame.showStatusDialog(false);
               Object[] arguments = {frame.getTaskName()};
               String text = MessageFormat.format(JFrameTelnet.resources.getString("JFrameTelnet_Unable_to_connect_to"), arguments);

               Message.show(frame, text);

               frame.window.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
               frame.connectState = 0;
               JFrameTelnet.setConnectFailed(frame, true);
               frame.fireWindowClosingEvent();
            }

            // On any connect failure this return skips the monitor and the notifyAll below; when
            // reconnecting, the failure is silent.
            return;
         }
      }

      Trace.logInfo("JFrameTelnet.startTelnetThread", "Telnet thread created");
      SwingUtilities.invokeLater(new JFrameTelnet$16(this));

      JFrameTelnet.setConnectionMonitor(frame, new JFrameTelnet$ThreadConnectionMonitor(frame));
      JFrameTelnet.getConnectionMonitor(frame).start();

      // notify anyone waiting for connect response that thread was
      // created
      synchronized( frame )
      {
         try
         { frame.notifyAll(); }
         catch( Exception e )
         { }
      }
   }

   /**
    * Lets the queued UI runnables reach this task's frame.
    */
   static JFrameTelnet getFrame(JFrameTelnet$14 connectTask)
   {
      return connectTask.frame;
   }
}
