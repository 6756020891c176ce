/*
 * Background thread, started by its own constructor, that runs while _access$1500 is true and
 * wakes every 500 ms. On each pass, when a frame number is known (_access$4200 not -1) and
 * _access$4300 holds, it calls _access$4500, logged as a video confirm. It does so only if no
 * frame has been seen for longer than _access$4400, and it counts repeats for the same frame
 * number. It sends a heartbeat through _access$4800 once more than _access$4700 ms have passed
 * since the _access$4100 time. An IOException ends the thread.
 */
package com.valtarex.video;

import com.valtarex.lib.debug.Trace;

import java.io.IOException;

class ApplianceSessionAERP$DSSendHeartbeat
  extends Thread
{
  /**
   * Confirms resent so far for lastAckFrame.
   */
  int retries = 0;
  /**
   * Frame number seen at the last resend; a different number resets retries to 1.
   */
  int lastAckFrame = 0;
  private final ApplianceSessionAERP session;
  
  ApplianceSessionAERP$DSSendHeartbeat(ApplianceSessionAERP session) {
    super();
    this.session = session;
    start();
  }
  
  public void run() {
    while (ApplianceSessionAERP._access$1500(this.session)) {
      try {
        long elapsed = System.currentTimeMillis() - ApplianceSessionAERP._access$4100(this.session);
        if ((ApplianceSessionAERP._access$4200(this.session) != -1) && 
          (ApplianceSessionAERP._access$4300(this.session))) {
          long timeSinceLastVideoFrame = 
            System.currentTimeMillis() - ApplianceSessionAERP._access$1800(this.session);
          if (timeSinceLastVideoFrame > ApplianceSessionAERP._access$4400(this.session)) {
            Trace.logInfo("VideoViewerTrace", 
              "(ApplianceSessionAERP DSSendHeartbeat run) sending video confirm in heartbeat thread Elapsed Time since Video Frame or Confirm resent=" + timeSinceLastVideoFrame + " Last ACK frame #=" + 
              ApplianceSessionAERP._access$4200(this.session) + " # Retries=" + this.retries);
            ApplianceSessionAERP._access$4500(this.session);
            // Resetting the frame time restarts the wait, so the next resend needs another full
            // _access$4400 period.
            ApplianceSessionAERP._access$1802(this.session, System.currentTimeMillis());
            if (this.lastAckFrame == ApplianceSessionAERP._access$4200(this.session)) {
              this.retries += 1;
              // Reaching the _access$2500 limit for one frame calls _access$4600 and clears the
              // packet count since the last confirm. For example, with a limit of 3, the third
              // resend for frame 10 triggers it.
              if (this.retries == ApplianceSessionAERP._access$2500())
              {
                ApplianceSessionAERP._access$4600(this.session);
                this.session.clearTotalVideoPacketsReceivedSinceLastConfirm();
                if (PanelToolbar.abortFlag != 0) {
                  this.retries = 1;
                  this.lastAckFrame = ApplianceSessionAERP._access$4200(this.session);
                }
              }
            } else {
              this.retries = 1;
              this.lastAckFrame = ApplianceSessionAERP._access$4200(this.session);
            }
          }
        }
        
        if (elapsed > ApplianceSessionAERP._access$4700()) {
          Trace.logInfo("VideoViewerTrace", 
            "(ApplianceSessionAERP DSSendHeartbeat run) sending heartbeat packet Elapsed Time:" + elapsed);
          ApplianceSessionAERP._access$4800(this.session);
        }
        // This pause sets the check rate; an interrupt only shortens it.
        try {
          sleep(500L);
        }
        catch (InterruptedException ignored) {}
      } catch (IOException e) {
        Trace.logError("VideoViewerTrace", "(DSSendHeartbeat run IOEXCEPTION) " + e.getMessage(), e);
        return;
      }
    }
    
    Trace.logInfo("VideoViewerTrace", "(ApplianceSessionAERP (DSSendHeartbeat run) Exiting isRunIOQueueSet FALSE");
  }
}
