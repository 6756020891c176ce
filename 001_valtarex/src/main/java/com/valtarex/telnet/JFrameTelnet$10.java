/*
 * Closes the telnet frame in a fixed order. It hides the frame, shuts the terminal down, stops the
 * telnet thread under the shared lock, then stops the connection monitor and wakes threads waiting
 * on the frame. For one connection type it stores settings or closes the session, then disposes
 * the window, flushes and closes the log writer, and exits the JVM if exitOnClose is set.
 * Exceptions from stopping threads are swallowed, so teardown always goes on to the next step.
 */
package com.valtarex.telnet;

import com.valtarex.lib.debug.Trace;

class JFrameTelnet$10
        implements Runnable
{
   private final JFrameTelnet frame;

   JFrameTelnet$10(JFrameTelnet frame)
   {
      this.frame = frame;
   }

   public void run()
   {
      int debugFlag = VideoTerminal.debugFlag;
      if( frame.isVisible() ) frame.setVisible(false);
      frame.terminal.shutdown();
      Trace.logInfo("JFrameTelnet.closeFrame", "Waiting for Telnet Thread...");
      // Connect tasks create and start the telnet thread while holding this same lock, so this
      // check-and-stop does not interleave with them.
      synchronized( JFrameTelnet.lock )
      {
         Trace.logInfo("JFrameTelnet.closeFrame", "Is there a Telnet Thread?");

         if( JFrameTelnet.getTelnetThread(frame) != null )
         {
            try
            {
               Trace.logInfo("JFrameTelnet.closeFrame", "Yes, so stop Telnet Thread");
               JFrameTelnet.getTelnetThread(frame).stopThreadAndWait(8000L);
            }
            catch( Exception e )
            { }

            // Cleared even when stopping threw, so later checks see no thread.
            JFrameTelnet.setTelnetThread(frame, null);
            if( debugFlag != 0 ) Trace.logInfo("JFrameTelnet.closeFrame", "No Telnet Thread");
         }
         else Trace.logInfo("JFrameTelnet.closeFrame", "No Telnet Thread");
      }

      if( JFrameTelnet.getConnectionMonitor(frame) != null )
      {
         try
         {
            Trace.logInfo("JFrameTelnet.closeFrame", "Waiting for Telnet Connection Monitor Thread to stop...");
            JFrameTelnet.getConnectionMonitor(frame).stopThreadAndWait(8000L);

            // notifyAll needs the frame's monitor; it sends the same wake-up the connect task and
            // cancel listener use for threads waiting on the frame.
            synchronized( frame )
            {
               try
               { frame.notifyAll(); }
               catch( Exception e )
               { }
            }
         }
         catch( Exception e )
         { }

         JFrameTelnet.setConnectionMonitor(frame, null);
         if( debugFlag != 0 ) Trace.logInfo("JFrameTelnet.closeFrame", "No Telnet Connection Monitor Thread");
      }
      else Trace.logInfo("JFrameTelnet.closeFrame", "No Telnet Connection Monitor Thread");

      // Only for connectionType 3 with a live socket; keep-session stores settings instead of
      // closing the session.
      if( JFrameTelnet.connectionType == 3 && JFrameTelnet.isSocketConnected(frame) )
      {
         if( JFrameTelnet.isKeepSession(frame) )
         {
            JFrameTelnet.storeSettings(frame);
            if( debugFlag != 0 ) JFrameTelnet.closeSession(frame);
         }

         else JFrameTelnet.closeSession(frame);
      }

      Trace.logInfo("JFrameTelnet.closeFrame", "disposing");
      frame.dispose();

      if( frame.logWriter != null )
      {
         try
         {
            frame.logWriter.flush();
            frame.logWriter.close();
         }
         catch( Exception e )
         {
            Trace.logError("JFrameTelnet", "*** Exception processing in closeFrame method.");
            Trace.logError("JFrameTelnet", e.getMessage());
         }
      }

      // Runs after the log writer is flushed and closed, so buffered log output is written before
      // exit.
      if( JFrameTelnet.exitOnClose ) System.exit(0);
   }
}
