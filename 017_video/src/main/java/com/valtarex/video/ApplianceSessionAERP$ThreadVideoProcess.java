/*
 * Runs a dedicated consumer thread that drains a session's data queue while the session reports it
 * is running, decodes each DSData buffer through one reused PacketProtocolAERP and dispatches on
 * its packet type. Video packets get a fixed resolution, prepared output and an optional
 * packet-count adjustment before the buffer is passed to the available queue with putData. Reply
 * packets go to the session's reply handler, and unknown types are logged with a hex dump and
 * returned with put. The thread starts itself from its constructor, and the session's final
 * processing runs in a finally block when run exits.
 */
package com.valtarex.video;

import com.valtarex.lib.debug.Trace;

import java.io.IOException;

/**
 * This task reads a queue that contains packets to process, hands them to the
 * session and passes the processed data on to the available queue.
 */
class ApplianceSessionAERP$ThreadVideoProcess extends Thread
{
    /**
     * Source of incoming packet buffers; drained completely before the thread waits on it again.
     */
    private ApplianceSession$DSQueue dataQueue = null;

    /**
     * Receives buffers through two methods: putData for processed video packets and put for
     * unknown packets returned for reuse.
     */
    private ApplianceSession$DSQueueAvailable availableQueue = null;
    
    /**
     * Passed to the packet protocol and also enables the per-type filter check before dispatch.
     */
    private boolean filterPackets = false;

    private final ApplianceSessionAERP applianceSession;

    /**
     * Constructor that will process packets from the queue.
     * 
     * @param applianceSession The session that processes the packets.
     * @param dataQueue The queue that contains packets to process.
     * @param availableQueue The queue to place processed packets.
     * @param filterPackets True if packets should be filtered by type.
     */
    ApplianceSessionAERP$ThreadVideoProcess(ApplianceSessionAERP applianceSession, ApplianceSession$DSQueue dataQueue,
            ApplianceSession$DSQueueAvailable availableQueue, boolean filterPackets)
    {
        super("ThreadVideoProcess");
        this.applianceSession = applianceSession;
        this.availableQueue = availableQueue;
        this.dataQueue = dataQueue;
        this.filterPackets = filterPackets;
        // Starting here means the thread runs before the constructor returns, so every field must
        // be assigned first; this is why start is the last statement.
        start();
    }

    public void run()
    {
    	// A local copy taken once, so changes to PanelToolbar.abortFlag after the thread starts
    	// are not seen by this loop.
    	int abortFlag = PanelToolbar.abortFlag;
        // One protocol object is reused for every packet; setData points it at the current buffer
        // before any field is read.
        PacketProtocolAERP packetProtocol = new PacketProtocolAERP(filterPackets);
        DSData multiPacket = null;

        try
        {
            // Rechecked only after the queue has been drained and waitForData has returned.
            while (applianceSession.isSessionRunning())
            {
                while (dataQueue.hasData())
                {
                    multiPacket = (DSData)dataQueue.get();

                    packetProtocol.setData(multiPacket);
                    try
                    {
                        // Reading the header can throw IOException, which is handled by the catch
                        // below without stopping the drain loop.
                        byte packetType = packetProtocol.getPacketType();
                        
                        //check if should filter this packet type
                        if (filterPackets)
                        {
                            // A packet rejected by the session's filter is skipped and the next
                            // queued packet is taken.
                            if (!ApplianceSessionAERP.accessFilterPacketType(applianceSession, packetProtocol, packetType))
                                continue;
                        }
                        
                        // Types 2, 3 and 4 are video at the fixed sizes below; type 6 is passed to
                        // the session's reply handler.
                        switch (packetType)
                        {
                            case 2:
                            {
                                // video packet with a resolution of 1024 x 768
                                ApplianceSessionAERP.accessSetVideoResolution(applianceSession, packetProtocol, (short) 1024, (short) 768);
                                
                                ApplianceSessionAERP.accessPrepareOutput(applianceSession, packetProtocol);
    
                                // The packet-count adjustment runs only when a video queue maximum
                                // above zero is configured.
                                if (ApplianceSessionAERP.accessVideoQueuePacketMax(applianceSession) > 0)
                                {
                                    ApplianceSessionAERP.accessAdjustVideoPacketCount(applianceSession);
                                }
    
                                availableQueue.putData(packetProtocol.getData());
                                
                                if( abortFlag == 0 )
                                   continue;
                            }
                            case 3:
                            {
                                // video packet with a resolution of 800 x 600
                                ApplianceSessionAERP.accessSetVideoResolution(applianceSession, packetProtocol, (short) 800, (short) 600);
                                
                                ApplianceSessionAERP.accessPrepareOutput(applianceSession, packetProtocol);
    
                                if (ApplianceSessionAERP.accessVideoQueuePacketMax(applianceSession) > 0)
                                {
                                    ApplianceSessionAERP.accessAdjustVideoPacketCount(applianceSession);
                                }
    
                                availableQueue.putData(packetProtocol.getData());
                                
                                if( abortFlag == 0 )
                                   continue;
                            }
                            case 4:
                            {
                                // video packet with a resolution of 640 x 480
                                ApplianceSessionAERP.accessSetVideoResolution(applianceSession, packetProtocol, (short) 640, (short) 480);
                                
                                ApplianceSessionAERP.accessPrepareOutput(applianceSession, packetProtocol);
    
                                if (ApplianceSessionAERP.accessVideoQueuePacketMax(applianceSession) > 0)
                                {
                                    ApplianceSessionAERP.accessAdjustVideoPacketCount(applianceSession);
                                }
    
                                availableQueue.putData(packetProtocol.getData());
                                
                                if( abortFlag == 0 )
                                   continue;
                            }
                            case 6:
                            {
                                ApplianceSessionAERP.accessProcessAERPReply(applianceSession, packetProtocol);
                                
                                if( abortFlag == 0 )
									continue;
                            }
                            default:
                            {
                                // The log line records the type, header length and packet length
                                // of the unrecognised packet.
                                Trace.logError("VideoViewerTrace", 
                                               new StringBuffer().append("(ApplianceSessionAERP ThreadVideoProcess run)Unknown packet type: ").
                                               append(packetProtocol.getPacketType()).append(" packet header len:").
                                               append(packetProtocol.getHeaderLength()).append(" packet len:").append(packetProtocol.getPacketLength()).toString());
                                String strDebug = "First 16 bytes of packet=";
                                int k = 0;
                                // Bytes are printed as unpadded hex with two spaces before each
                                // group of four; for example, bytes 01 0A FF 00 give "  1 a ff 0
                                // ".
                                for (k = 0; k < 16; k++)
                                {
                                    if (k%4 == 0)
                                        strDebug = strDebug+"  ";
                                    strDebug = strDebug + Integer.toHexString((packetProtocol.getData(k)) & 0xFF) + " ";
                                    
                                    if( abortFlag != 0 )
										break;
                                }
                                
                                Trace.logInfo("VideoViewerTrace", 
                                              new StringBuffer().append("(ApplianceSessionAERP ThreadVideoProcess) ").
                                              append(strDebug).toString());
                                
                                // place the packet back on the available queue so it can be recycled
                                availableQueue.put(packetProtocol.getData());
                            }
                        } // switch
                    }
                    catch (NullPointerException ex)
                    {
                    	// A NullPointerException from decoding or dispatch is logged, and the loop
                    	// moves to the next queued packet.
                    	Trace.logError("VideoViewerTrace", ex.getMessage(), ex);
                    }
                    catch (IOException ioEx)
                    {
                        // The exception message is logged with its stack trace.
                        Trace.logError("VideoViewerTrace", 
                                       new StringBuffer().append("(ThreadVideoProcess run)IOException: ").
                                       append(ioEx.getMessage()).toString(), ioEx);
                        
                        if( abortFlag != 0 )
                           break;
                    }
                }
                
                dataQueue.waitForData();
                
                if( abortFlag != 0 )
				   break;
            }
        }
        finally
        {
            Trace.logInfo("VideoViewerTrace", "(ApplianceSessionAERP calling processFinally for video queue");
            // Reached on normal exit and when an uncaught exception leaves the loop, so the
            // session's video-queue cleanup happens in both cases.
            ApplianceSessionAERP.accessProcessFinally(applianceSession);
        }
    }
}
