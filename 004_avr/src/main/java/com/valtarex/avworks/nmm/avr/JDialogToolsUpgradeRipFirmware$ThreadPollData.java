/*
 * Background poller for the RIP firmware upgrade dialog: each performTask call refreshes the
 * dialog's rows unless suspended. suspendThread and resumeThread only flip that flag, so the
 * upgrade thread can pause refreshes during device writes and resume them without restarting this
 * thread.
 */
package com.valtarex.avworks.nmm.avr;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.util.ThreadContinuous;

class JDialogToolsUpgradeRipFirmware$ThreadPollData extends ThreadContinuous
{
    private boolean suspended = false;
    private final JDialogToolsUpgradeRipFirmware dialog;

    JDialogToolsUpgradeRipFirmware$ThreadPollData(JDialogToolsUpgradeRipFirmware dialog)
    {
        super(1000L*5);  // Update every 5 seconds.
        this.dialog = dialog;
    }

    protected void performTask()
    {
        if (!suspended)
        {
            dialog.updateDynamicInfo();
        }
    }

    public void suspendThread()
    {
        Trace.logInfo("AVR AMP:Upgrade RIP Firmware", "ThreadPollData: thread suspended.");
        suspended = true;
    }
    
    public void resumeThread()
    {
        Trace.logInfo("AVR AMP:Upgrade RIP Firmware", "ThreadPollData: thread resumed.");
        suspended = false;
    }
}
