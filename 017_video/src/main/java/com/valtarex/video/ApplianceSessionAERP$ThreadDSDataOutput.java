/*
 * Sender thread, started by its constructor, that drains the queue and writes each buffer through
 * the DSPacketIO from _access$3000. With _access$1900 on, queued packets are packed into one
 * combined command. After a command carrying a sequence number, the thread stays in a wait loop
 * while _access$2400 holds. In that loop it resends the last command every _access$2900 ms until
 * _access$2600 reaches the awaited number or _access$2500 resends are used. Without _access$1900,
 * each buffer is written as it is. An empty queue means waiting on it; an IOException shuts the
 * session down and ends the thread.
 */
package com.valtarex.video;

import com.valtarex.lib.debug.Trace;

import java.io.IOException;

class ApplianceSessionAERP$ThreadDSDataOutput
  extends Thread
{
  ApplianceSession$DSQueue queue;
  ApplianceSessionAERP$DSPacketIO packetIO;
  /**
   * Wraps the most recent command; resends copy its bytes.
   */
  PacketProtocolAERP command;
  /**
   * Builds a single command out of several queued packets.
   */
  PacketProtocolAERP combined;
  byte[] buffer;
  /**
   * Send time kept as milliseconds truncated to int. The int subtraction in run still gives the
   * right interval across wraparound, as long as the gap is under about 24 days.
   */
  int lastSendTime;
  private final ApplianceSessionAERP session;
  
  ApplianceSessionAERP$ThreadDSDataOutput(ApplianceSessionAERP session, ApplianceSession$DSQueue queue, ApplianceSessionAERP$DSPacketIO packetIO)
  {
    super("ThreadDSDataOutput");
    this.session = session;
    this.buffer = new byte[ApplianceSessionAERP._access$2300(this.session)];
    this.lastSendTime = 0;
    this.queue = queue;
    this.packetIO = packetIO;
    this.command = new PacketProtocolAERP(new DSData(8, 0), 
      ApplianceSessionAERP._access$900(session));
    this.combined = new PacketProtocolAERP(ApplianceSessionAERP._access$900(session));
    
    start();
  }
  
  public void run() {
    int abort = PanelToolbar.abortFlag;
    // Both persist across packets: waitForSeqNum is the number whose arrival in _access$2600 ends
    // the wait loop.
    int retries = 0;
    int waitForSeqNum = 0;
    
    while (ApplianceSessionAERP._access$1500(this.session)) {
      try {
        while (this.queue.hasData()) {
          // While _access$2400 is true the thread stays here resending instead of taking new data.
          while (ApplianceSessionAERP._access$2400(this.session)) {
            int sendInterval = (int)System.currentTimeMillis() - this.lastSendTime;
            resend: {
              // After _access$2500 resends it gives up on that packet. _access$2700 moves the
              // sequence number one past _access$2600, and _access$2800(false) turns waiting off.
              if (retries == ApplianceSessionAERP._access$2500())
              {
                Trace.logInfo("VideoViewerTrace", 
                  "(ApplianceSessionAERP ThreadDSDataOutput run) MAX Retries - skipping Seq #=" + 
                  ApplianceSessionAERP._access$2600(this.session));
                ApplianceSessionAERP._access$2700(this.session, ApplianceSessionAERP._access$2600(this.session) + 1);
                ApplianceSessionAERP._access$2800(this.session, false);
                if (abort == 0) {
                  break resend;
                }
              }
              
              // Resends happen only once _access$2900 ms have passed since the last write. For
              // example, with 1000 ms and a last send at 5000, a check at 5600 waits and one at
              // 6100 resends.
              if (sendInterval > ApplianceSessionAERP._access$2900())
              {
                Trace.logInfo("VideoViewerTrace", 
                  "(ApplianceSessionAERP ThreadDSDataOutput run) resending packet Last Sequence Number ACK=" + 
                  ApplianceSessionAERP._access$2600(this.session) + " SendInterval=" + 
                  sendInterval + " PacketType=" + this.command.getPacketType());
                
                DSData commandData = this.command.getData();
                
                // The bytes are copied into a fresh pooled buffer because writeDSData gives away
                // whatever buffer it sends.
                DSData resendData = ApplianceSessionAERP._access$800(this.session).getData();
                resendData.setData(commandData.getData());
                ApplianceSessionAERP$DSPacketIO.callWriteDSData(ApplianceSessionAERP._access$3000(this.session), resendData);
                this.lastSendTime = ((int)System.currentTimeMillis());
                retries++;
                try {
                  // The 50 ms pause keeps the loop from spinning straight after a resend.
                  Thread.sleep(50L);
                }
                catch (Exception ignored) {}
              }
            }
            
            // The wait ends once the acknowledged number equals the one sent.
            if (waitForSeqNum == ApplianceSessionAERP._access$2600(this.session)) {
              break;
            }
          }
          
          // index counts bytes in the combined buffer; starting at 8 leaves room for the combined
          // command's lead bytes.
          int index = 0;
          DSData data = this.queue.getData();
          if (ApplianceSessionAERP._access$1900(this.session)) {
            // Packing happens only when more packets wait behind the first; a lone packet is sent
            // as it is.
            if (this.queue.hasData()) {
              DSData tempData = ApplianceSessionAERP._access$800(this.session).getData();
              byte[] dataArray = tempData.getData();
              index = 8;
              byte[] tempArray = data.getData();
              int tempLength = data.getUsedLength();
              System.arraycopy(tempArray, 0, dataArray, index, tempLength);
              index += tempLength;
              
              // Each copied buffer goes back to the pool at once, since its bytes now live in
              // tempData.
              ApplianceSessionAERP._access$800(this.session).putData(data);
              
              // Packets keep being added while index is below the _access$2300 size minus 120. For
              // example, with 1024 a packet is added only while index is under 904.
              while ((this.queue.hasData()) && (index < ApplianceSessionAERP._access$2300(this.session) - 120)) {
                data = this.queue.getData();
                tempArray = data.getData();
                tempLength = data.getUsedLength();
                System.arraycopy(tempArray, 0, dataArray, index, tempLength);
                index += tempLength;
                ApplianceSessionAERP._access$800(this.session).putData(data);
                if (abort != 0) {
                  break;
                }
              }
              
              tempData.setData(dataArray);
              // The total length passed includes the 8 lead bytes.
              this.combined.setCombinedCommand(tempData, index);
              data = this.combined.getData();
            }
            this.command.setData(data);
            
            if (ApplianceSessionAERP._access$900(this.session)) {
              ApplianceSessionAERP._access$3200(this.session, this.command);
            }
            
            // A command that carries a sequence number (_access$3300 not -1 and the sent flag set)
            // turns waiting on with that number and starts the retry count over.
            if ((ApplianceSessionAERP._access$3300(this.session) != -1) && (this.command.isSeqNumSentSet()))
            {
              ApplianceSessionAERP._access$2800(this.session, true);
              waitForSeqNum = ApplianceSessionAERP._access$3300(this.session);
              retries = 0;
            }
            ApplianceSessionAERP$DSPacketIO.callWriteDSData(ApplianceSessionAERP._access$3000(this.session), this.command.getData());
            
            if (abort != 0) {
              ApplianceSessionAERP$DSPacketIO.callWriteDSData(ApplianceSessionAERP._access$3000(this.session), data);
            }
          } else {
            // Without sequence tracking, each buffer is written unmodified.
            ApplianceSessionAERP$DSPacketIO.callWriteDSData(ApplianceSessionAERP._access$3000(this.session), data);
          }
          this.lastSendTime = ((int)System.currentTimeMillis());
          if (abort != 0) {
            break;
          }
        }
        // Blocks until a producer queues more data.
        this.queue.waitForData();
      } catch (IOException e) {
        Trace.logError("VideoViewerTrace", "(ThreadDSDataOutput run) " + e.getMessage(), e);
        // On a write failure, terminate is called on the _access$000 object if present, otherwise
        // _access$2100(false) runs; _access$2200 follows in both cases.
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
    Trace.logInfo("VideoViewerTrace", "(ApplianceSessionAERP (ThreadDSDataOutput run) Exiting isRunIOQueueSet FALSE");
  }
}
