/*
 * Receiver thread, started by its constructor, that reads packets through DSPacketIO while
 * _access$1500 is true. When _access$1700 holds, a video packet updates the time through
 * _access$1802. When _access$1900 holds, the wrapper goes to _access$2000. Every packet then goes
 * into the queue for consumers. A null read leads to a 10 ms pause before trying again. Any
 * exception shuts the session down and ends the thread.
 */
package com.valtarex.video;

import com.valtarex.lib.debug.Trace;

class ApplianceSessionAERP$ThreadDSDataInput
  extends Thread
{
  ApplianceSession$DSQueue queue;
  ApplianceSessionAERP$DSPacketIO packetIO;
  private final ApplianceSessionAERP session;
  
  ApplianceSessionAERP$ThreadDSDataInput(ApplianceSessionAERP session, ApplianceSession$DSQueue queue, ApplianceSessionAERP$DSPacketIO packetIO)
  {
    super("ThreadDSDataInput");
    this.session = session;
    this.queue = queue;
    this.packetIO = packetIO;
    start();
  }
  
  public void run() {
    int abort = PanelToolbar.abortFlag;
    // One protocol wrapper is reused for every packet; setData points it at the current buffer.
    PacketProtocolAERP pp = new PacketProtocolAERP(ApplianceSessionAERP._access$900(this.session));
    
    while (ApplianceSessionAERP._access$1500(this.session)) {
      try {
        DSData data = ApplianceSessionAERP$DSPacketIO.callReadDSData(this.packetIO);
        if (data != null) {
          if (ApplianceSessionAERP._access$1700(this.session)) {
            pp.setData(data);
            if (pp.isVideoPacket()) {
              ApplianceSessionAERP._access$1802(this.session, System.currentTimeMillis());
            }
          }
          if (ApplianceSessionAERP._access$1900(this.session)) {
            ApplianceSessionAERP._access$2000(this.session, pp);
          }
          
          // Ownership of the buffer passes to the queue here.
          this.queue.put(data);
          if (abort == 0) {
            continue;
          }
        }
        try {
          Thread.sleep(10L);
        }
        catch (InterruptedException ignored) {}
      }
      catch (Exception e) {
        Trace.logError("VideoViewerTrace", "(ThreadDSDataInput run) " + e.getMessage(), e);
        // If _access$000 returns null, _access$2100(false) runs instead of terminate; _access$2200
        // runs in both cases.
        if (ApplianceSessionAERP._access$000(this.session) != null) {
          ApplianceSessionAERP._access$000(this.session).terminate();
          if (abort != 0)
            ApplianceSessionAERP._access$2100(this.session, false);
        }
        else {
          ApplianceSessionAERP._access$2100(this.session, false);
        }
        ApplianceSessionAERP._access$2200(this.session);
        break;
      }
    }
    Trace.logInfo("VideoViewerTrace", "(ApplianceSessionAERP (ThreadDSDataInput run) Exiting isRunIOQueueSet FALSE");
  }
}
