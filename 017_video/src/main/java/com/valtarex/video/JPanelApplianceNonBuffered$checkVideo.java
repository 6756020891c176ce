/*
 * Polls the panel's dirty flag on a background thread and, when new pixels are waiting and no
 * paint is pending, pushes them to the screen. It sleeps between checks for the panel's current
 * interval and runs until the panel's run flag turns false.
 */
package com.valtarex.video;

import com.valtarex.lib.debug.Trace;

class JPanelApplianceNonBuffered$checkVideo extends Thread
{

	private final JPanelApplianceNonBuffered panel;

	
    JPanelApplianceNonBuffered$checkVideo(JPanelApplianceNonBuffered panel)
    {
      super("Check Video");
      this.panel = panel;
    }

    public void run()
    {
      Trace.logInfo("VideoViewerTrace", "(JPanelApplianceNonBuffered checkVideoQueue run)");
      while (JPanelApplianceNonBuffered.getRunVideoQueue(this.panel))
      {
        if ((JPanelApplianceNonBuffered.getNewVideoDataAvailable(this.panel)) && (!this.panel.isPaintPending()))
        {
          JPanelApplianceNonBuffered.flushNewPixels(this.panel);
        }
        try
        {
          sleep(JPanelApplianceNonBuffered.getVideoQueueSleepTime(this.panel));
        }
        catch (InterruptedException e)
        {
        }
      }

      Trace.logInfo("VideoViewerTrace", "(JPanelApplianceNonBuffered checkVideoQueue run) m_bRunVideoQueue: " + JPanelApplianceNonBuffered.getRunVideoQueue(this.panel));
      // Clearing the panel's reference lets the next setPixels or drawDvc call start a fresh
      // checker thread.
      JPanelApplianceNonBuffered.setCheckVideoThread(this.panel, null);
    }
}
