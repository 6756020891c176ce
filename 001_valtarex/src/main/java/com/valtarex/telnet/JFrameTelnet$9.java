/*
 * Prints the terminal component. The terminal is set as the PrinterJob's Printable, the print
 * dialog is shown, and printing runs only if the user confirms; print errors are logged.
 */
package com.valtarex.telnet;

import com.valtarex.lib.debug.Trace;

import java.awt.print.PrinterJob;

class JFrameTelnet$9
        implements Runnable
{
   private final JFrameTelnet frame;

   JFrameTelnet$9(JFrameTelnet frame)
   {
      this.frame = frame;
   }

   public void run()
   {
      PrinterJob job = PrinterJob.getPrinterJob();
      job.setPrintable(frame.terminal);

      boolean ok = job.printDialog();
      if( ok )
      {
         try
         {
            job.print();
         }
         catch( Exception e )
         {
            Trace.logError("JFrameTelnet.constructor()",
              "failed to execute print screen " + e.getMessage());
         }
      }
   }
}
