package com.valtarex.avworks.nmm.avr;

import com.valtarex.lib.util.ThreadContinuous;

//
// Thread that is used to refresh the dynamic information of the panel,
// such as the status of the RIPs and their current firmware levels.
//
class JPanelSettingsVersionsRips$ThreadPollData extends ThreadContinuous
{
   private boolean m_bSuspended = false;
   private final JPanelSettingsVersionsRips panel;

   /**
    * The polling loop is run by ThreadContinuous, which calls performTask every 5 seconds.
    */
   JPanelSettingsVersionsRips$ThreadPollData(JPanelSettingsVersionsRips rips) {
      // Polling interval of 5 seconds.
      super (5000);
      panel = rips;
   }

   protected void performTask ()
   {
      // Suspending only skips the work. The thread keeps running until stopThread.
      if (!m_bSuspended)
      {
         // Reads the panel's current update flag on each cycle, so a full reload can be requested
         // from other threads.
         panel.updateDynamicInfo (panel.m_bUpdate);
      }
   }

   public void suspendThread ()
   {
      panel.logInfo("ThreadPollData: thread suspended.");
      m_bSuspended = true;
   }

   public void resumeThread ()
   {
      panel.logInfo("ThreadPollData: thread resumed.");
      m_bSuspended = false;
   }
}
