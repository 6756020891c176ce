/*
 * Background connect task for an SSL connection. It queues an event-thread update that disables
 * input. Then, under JFrameTelnet.lock, it gets an SSLSocket from SecureCpsConnection.connect(),
 * starts a secure session when connectionType is 3, starts a ThreadTelnet on the socket and then
 * auto login. On success it queues the SSL-connected UI update and starts a connection monitor. On
 * ExceptionRequestFailed it fires a window-closing event unless reconnecting.
 */
package com.valtarex.telnet;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import javax.net.ssl.SSLSocket;
import javax.swing.SwingUtilities;

class JFrameTelnet$17
        implements Runnable
{
   private final JFrameTelnet frame;
   private final SecureCpsConnection connection;

   JFrameTelnet$17(JFrameTelnet frame, SecureCpsConnection connection)
   {
      this.frame = frame;
      this.connection = connection;
   }

   public void run()
   {
      SwingUtilities.invokeLater(new JFrameTelnet$18(this));

      // Same lock as the plain connect task and the close routine, so creating the telnet thread
      // here does not interleave with the close routine's stop-and-clear.
      synchronized( JFrameTelnet.lock )
      {
         try
         {
            Trace.logInfo("JFrameTelnet.startSecureCpsConnection", "About to call SecureCpsConnection.connect()");
            SSLSocket socket = connection.connect();
            JFrameTelnet.setSocketConnected(frame, true);

            if( JFrameTelnet.connectionType == 3 )
            {
               JFrameTelnet.startSecureSession(frame);
            }

            Trace.logInfo("JFrameTelnet.startSecureCpsConnection", "got an SSLSocket, starting Telnet thread...");
            JFrameTelnet.setTelnetThread(frame, new ThreadTelnet(socket, frame.terminal));
            JFrameTelnet.getTelnetThread(frame).start();
            // Auto login starts after the thread is running, unlike the plain path, which starts
            // it before connecting; as there, not after a cancel.
            if( ! frame.cancelled ) frame.terminal.startAutoLogin();
         }
         catch( ExceptionRequestFailed e )
         {
            Trace.logError("JFrameTelnet.startSecureCpsConnection",
               "caught ExceptionRequestFailed " + e.getMessage());

            if( ! frame.reconnecting ) frame.fireWindowClosingEvent();
            // After a failed request no connection monitor is started and the UI re-enable is not
            // queued.
            return;
         }
      }

      SwingUtilities.invokeLater(new JFrameTelnet$19(this));
      JFrameTelnet.setConnectionMonitor(frame, new JFrameTelnet$ThreadConnectionMonitor(frame));
      JFrameTelnet.getConnectionMonitor(frame).start();
   }

   static JFrameTelnet getFrame(JFrameTelnet$17 connectTask)
   {
      return connectTask.frame;
   }
}
