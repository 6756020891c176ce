package com.valtarex.vm;

import com.valtarex.lib.debug.Trace;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.SocketException;

/** Class used to read from and write data back to the device dserver
 * connection.
 */
class ApplianceSession$DSPacketIO
{
    /** Constructs a new DSPacketIO object with the specified file
     * streams to the dserver, and queue to store the dserver
     * packet data.
     *
     * @param session The owning session.
     * @param input The DataInputStream streaming data from the dserver.
     * @param output The DataOutputStream streaming data to the dserver.
     * @param repository the DSQueue used to store the dserver packet
     * data.
     *
     * @throws IOException if there is a problem instantiating the object.
     */
    private ApplianceSession$DSPacketIO(ApplianceSession session, DataInputStream input, DataOutputStream output,
        ApplianceSession$DSQueue repository) throws IOException
    {
    	// The owning session is kept only for reference here; no method shown reads it.
    	this.session = session;
        // Guards the running flag, which the reader thread reads and other threads change through
        // setRunPacketIO.
        lock = new Object();
        
        this.input = input;
        this.output = output;
        this.queue = repository;

        // Starts enabled, so readDSData reads until setRunPacketIO(false) is called.
        running = true;
    } //DSPacketIO

    /** Constructor used by ApplianceSession; the last argument is ignored. */
    ApplianceSession$DSPacketIO(ApplianceSession session, DataInputStream input, DataOutputStream output,
        ApplianceSession$DSQueue repository, ApplianceSession$LockStateTask unused) throws IOException
    {
        // The LockStateTask argument is not stored or used.
        this(session, input, output, repository);
    }

    /** Attempts to read a dserver packet from the dserver file stream
     * and returns the result as a DSData object.  Returns null if
     * there is no packet to read.
     *
     * @return a DSData object containing data read from the dserver
     * or null if there is nothing to read.
     *
     * @throws IOException if there is an error communicating with
     * the dserver.
     */
    protected DSData readDSData() throws IOException, Exception
    {
        // The buffer comes from the shared pool. Each early null return puts it back so the pool
        // does not shrink. On success the caller owns it.
        DSData lBuffer = queue.getData();
        byte lBytes[] = lBuffer.getData();
        int lPacketLength = 0;

	    // Once the flag is cleared, nothing is read from the stream and null is returned.
	    if(isRunPacketIOSet())
	    {
	    	try
	        {
	        	int lBytesRead = 0;
	        	int lNumBytesRead = 0;
	            // read at least the first 10 bytes (bytes 0-9, to include
	            // the Length Of Data and Data Type fields) of the dserver packet
	            while (lBytesRead < 10)
	            {
	                // read may return fewer bytes than asked for, so the loop continues until all
	                // 10 header bytes are in. It stops early only on -1, the end of the stream.
	                lNumBytesRead = input.read(lBytes, lBytesRead,
	                    10 - lBytesRead);                                
	
	                // End of stream before a full header: the buffer goes back to the queue and
	                // null tells the caller there is no packet.
	                if (lNumBytesRead < 0)
	                {
	                    queue.put(lBuffer);
	                    return (null);
	                } 
	                else
	                {
	                    lBytesRead += lNumBytesRead;
	                }
	            }
	
	            // create a new data buffer if the entire packet will not
	            // fit into the current data buffer
	            if (lBuffer.getPacketLength() > lBytes.length)
	            {
	                // getPacketLength is the whole packet, header included. A larger array is made
	                // and the 10 header bytes copied first, so the body can follow them at offset
	                // 10.
	                byte[] pBytes = new byte[lBuffer.getPacketLength()];
	                System.arraycopy(lBytes, 0, pBytes, 0, 10);
	                lBuffer.setData(pBytes);

	                // lBytes must point at the new array, or the body would be read into the old,
	                // too-small one.
	                lBytes = pBytes;
	            }
	
	            // Body length without the header. For example, a packet length of 522 leaves 512
	            // body bytes. A length below 10 gives a negative value, and the body loop is
	            // skipped.
	            lPacketLength = lBuffer.getPacketLength() -
	                10;
	
	            // read the remaining bytes of the packet
	            int pBytesRead = 0;
	            lNumBytesRead = 0;
	
	            // read the remaining bytes (if any) of the packet
	            while (pBytesRead < lPacketLength)
	            {
	                // The body lands right after the header, at offset 10 plus what has been read
	                // so far. Partial reads are summed until the body is complete.
	                lNumBytesRead = input.read(lBytes,
	                    10 + pBytesRead, lPacketLength - pBytesRead);
	                                
	                if (lNumBytesRead < 0)
	                {
	                    Trace.logInfo("VirtualMedia", "(ApplianceSession readDSData) read error:" + lNumBytesRead);
	                    queue.put(lBuffer);
	                    return (null);
	                } 
	                else
	                {
	                    pBytesRead += lNumBytesRead;
	                }
	            }
	
	            // The used length is header plus body. For 522 that is 10 + 512.
	            lBuffer.setUsedLength(10 +
	                lPacketLength);
	            return (lBuffer);
	        }
	        catch(IOException e)
	        {
		        // Logs the first eight header bytes and the body length for diagnosis, then
		        // rethrows.
		        Trace.logError("VirtualMedia", "(DSData readDSData)IOException: " + e.getMessage() + " Packet data: " + 
		            lBytes[0] + " " + 
		            lBytes[1] + " " + 
		            lBytes[2] + " " + 
		            lBytes[3] + " " + 
		            lBytes[4] + " " + 
		            lBytes[5] + " " + 
		            lBytes[6] + " " + 
		            lBytes[7] + 
		            " Packet length: " + lPacketLength, e);
	        	throw e;
	        }
	        catch (IndexOutOfBoundsException e)
	        {
		        		Trace.logError("VirtualMedia", "(DSData readDSData)IndexOutOfBoundsException: " + e.getMessage() + " Packet data: " + 
		        		    lBytes[0] + " " + 
		                    lBytes[1] + " " + 
		                    lBytes[2] + " " + 
		                    lBytes[3] + " " + 
		                    lBytes[4] + " " + 
		                    lBytes[5] + " " + 
		                    lBytes[6] + " " + 
		                    lBytes[7] + 
		                    " Packet length: " + lPacketLength, e);
		        throw e;
	        }
	        catch (Exception e)
	        {
		        Trace.logError("VirtualMedia", "(DSData readDSData)Exception: " + e.getMessage() + " Packet data: " + 
		            lBytes[0] + " " + 
		            lBytes[1] + " " + 
		            lBytes[2] + " " + 
		            lBytes[3] + " " + 
		            lBytes[4] + " " + 
		            lBytes[5] + " " + 
		            lBytes[6] + " " + 
		            lBytes[7] + 
		            " Packet length: " + lPacketLength, e);
		        throw e;
	        }

	    }
            
        return (null);
    } //readDSData

 	/** Writes the specified dserver data packet to the device
     * file stream.
     *
     * @param data the dserver data packet to be written to the device.
     *
     * @throws IOException if the data cannot be written.
     * @throws SocketException if the connection to the dserver has
     * been terminated.
     */
    private void writeDSData(DSData data) throws IOException, SocketException
    {
    	byte[] lBytes = data.getData();

    	// Bytes 4 to 7 are read big-endian. Each mask drops the sign extension a negative byte
    	// gets when shifted.
    	int lOperation = ((lBytes[4] << 24) & 0xFF000000) | ((lBytes[5] << 16) & 0xFF0000) | ((lBytes[6] << 8) & 0xFF00) | ( lBytes[7] & 0xFF);
    	// Bytes 8 and 9 are read big-endian. For example, 0x01 and 0xFF give 0x01FF = 511.
    	short lDestinationId = (short) (((lBytes[8] << 8) & 0xFF00) | (lBytes[9] & 0xFF));

        // Only the used part of the array is sent. The flush pushes it out before the buffer is
        // handed back.
        output.write(data.getData(), 0, data.getUsedLength());
        output.flush();
        
        // The buffer returns to the pool after writing, so the caller must not use data after this
        // call.
        queue.put(data);
    }  //writeDSData

    /** Sets whether or not the DSserver socket reader thread should continue
     * to run.  The reader thread will terminate data as soon as this
     * flag is set to false.
     *
     * @param set the boolean value to either keep the reader running,
     * or to terminate the reader.
     */
    protected void setRunPacketIO(boolean set)
    {
        synchronized(lock)
        {
            // Set under the same lock that isRunPacketIOSet reads under, so the reader thread sees
            // the change.
            running = set;
        }
    } //setRunPacketIO

    /** Returns whether the the DSserver socket reader thread should continue
     * to run.  The reader thread will terminate data as soon as this flag
     * is set to false.
     *
     * @return a boolean indicating whether or not the dseerver socket
     * reader thread should continue running.
     */
    private boolean isRunPacketIOSet()
    {
        boolean set = false;

        synchronized(lock)
        {
            // The value is copied under the lock and returned outside it.
            set = running;
        }

        return (set);
    } //isRunPacketIOSet

    /** Writes the given packet through the given DSPacketIO on behalf of ApplianceSession. */
    static void callWriteDSData(ApplianceSession$DSPacketIO io, DSData data) throws IOException, SocketException
    {
        // Static bridge so ApplianceSession can reach the private writeDSData.
        io.writeDSData(data);
    }

    /** Stores the file stream to the dserver. */
    private DataInputStream input;
    
    /** Stores the file stream to the dserver. */
    private DataOutputStream output;
    
    /** Object used to synchronize results accessed by multiple threads. */
    private Object lock;

    /** stores the queue that holds the dserver packet data buffers.
     */
    private ApplianceSession$DSQueue queue;

    /** Stores whether or not the dserver socket reader thread should continue
     * running.
     */
    private boolean running;
    private final ApplianceSession session;
} //class DSPacketIO
