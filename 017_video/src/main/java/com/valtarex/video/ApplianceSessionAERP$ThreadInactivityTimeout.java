/*
 * Counts idle time for an appliance session and, after the configured number of minutes pass
 * without the session's inactivity-check flag being set, shows a modal timeout prompt and
 * terminates the session unless the user presses OK. Each tick posts a Runnable to the Swing event
 * dispatch thread, so after construction the counters and promptOpen are read and written there.
 * The session's check flag is read and cleared through static accessors on ApplianceSessionAERP,
 * which also supply the session controller used for termination.
 */
package com.valtarex.video;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.util.ThreadContinuous;

import java.awt.Frame;

import javax.swing.SwingUtilities;

class ApplianceSessionAERP$ThreadInactivityTimeout extends ThreadContinuous
{
    /**
     * Whole minutes counted since the last reset; compared against timeoutMinutes each time the
     * seconds roll over.
     */
    int minutesElapsed = 0;
   
    /**
     * Seconds within the current minute; it is set back to 0 on reaching 60, so a minute is
     * counted once every 60 ticks.
     */
    int secondsElapsed = 0;
   
    /**
     * With a value of 0 or less, the first rollover already satisfies minutesElapsed >=
     * timeoutMinutes, so the prompt appears after 60 ticks.
     */
    int timeoutMinutes = 0;

    private boolean promptOpen = false;

    private final ApplianceSessionAERP applianceSession;
   
    ApplianceSessionAERP$ThreadInactivityTimeout( ApplianceSessionAERP applianceSession, int t_minutes )
    {
        super("Elapsed Time Dialog Counter", 1000L);
        this.applianceSession = applianceSession;
        minutesElapsed = 0;
        secondsElapsed = 0;
        timeoutMinutes = t_minutes;
    }
   
    // Called once a second; the counting is done on the event dispatch thread.
    protected void performTask()
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                try
                {
                    // A modal dialog keeps the event thread pumping events, so ticks queued while
                    // the prompt is showing arrive here; returning early stops them from counting
                    // or opening a second dialog.
                    if (promptOpen)
                        return;
                    // A set check flag means activity was recorded, so the count restarts from
                    // zero and the flag is cleared for the next period.
                    if (ApplianceSessionAERP.accessInactivityCheckTime(applianceSession))
                    {
                        minutesElapsed = 0;
                        secondsElapsed = 0;
                        ApplianceSessionAERP.accessSetInactivityCheckTime(applianceSession, false);
                        if( PanelToolbar.abortFlag == 0 )
						   return;
                    }
                    
                    // Example: with timeoutMinutes 5, the prompt opens on the 300th tick in a row
                    // that finds no activity.
                    secondsElapsed++; 
                    if (secondsElapsed >= 60)
                    {
                        minutesElapsed++;
                        secondsElapsed = 0;

                        if (minutesElapsed >= timeoutMinutes)
                        {
                            // bring the window to front (in case not active)
                            applianceSession.getApplianceWindow().activateSingleCursorMode(false);
                            applianceSession.getApplianceWindow().bringWindowToTop();
                            
                            Frame myFrame = null;
                            // The dialog gets no owner frame when the appliance window is not a
                            // Frame.
                            if( applianceSession.getApplianceWindow() instanceof Frame )
                                myFrame = (Frame)applianceSession.getApplianceWindow();
                            JDialogInactivityTimeout theDialog = new JDialogInactivityTimeout(myFrame,
                                                                                              applianceSession.getTitle(),
                                                                                              timeoutMinutes);
                            theDialog.setModal(true);
                            // Cleared in the finally block so that an exception from showing the
                            // dialog cannot leave later ticks permanently ignored.
                            promptOpen = true;
                            try
                            {
                                theDialog.setVisible(true);
                            }
                            finally
                            {
                                promptOpen = false;
                            }
                            // Any way of closing the dialog other than pressing OK counts as a
                            // timeout and ends the session.
                            if (theDialog.wasOKButtonPressed() == false)
                            {
                                Trace.logInfo("VideoViewerTrace", "(ApplianceSessionAERP ThreadInactivityTimeout) sesson timed out, calling terminateSession");
                                ApplianceSessionAERP.accessSessionController(applianceSession).terminate();
                            }

                            // Dialog has been closed, reset minutes and seconds, and start checking again
                            minutesElapsed = 0;
                            secondsElapsed = 0;
                            // Clearing the flag discards activity recorded while the dialog was
                            // open, so counting starts fresh.
                            ApplianceSessionAERP.accessSetInactivityCheckTime(applianceSession, false);
                        }
                    } // if (secondsElapsed >= 60)
                }
                catch (Exception ex)
                {
                   // failures are ignored
                }
            } // run
        });
    }
}
