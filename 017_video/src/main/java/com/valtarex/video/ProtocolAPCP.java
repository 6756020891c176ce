/*
 * Writes the APCP session request and parses the session setup reply on a socket's data streams,
 * both framed as the ASCII tag "APCP", a 4-byte length, a 2-byte message type and a 2-byte
 * reserved field. Each message carries a token of up to MAX_TOKEN_SIZE bytes, led by its length
 * byte and zero-padded to 32 bytes. The methods are static and keep no state.
 */
package com.valtarex.video;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class ProtocolAPCP
{
    public ProtocolAPCP()
    {
    }

    

    public static void sendSessionRequest(DataOutputStream out, byte majorVersionSupported, byte minorVersionSupported, byte operatingSystem, int nConnectionType, byte randomNumber[]) 
        throws IOException
    {
        Trace.logInfo(TRACE_ID, "ProtocolAPCP.sendSessionRequest nConnectionType=" + nConnectionType);
        // Checked before anything is written, so an oversized token leaves the stream untouched.
        if(randomNumber.length > MAX_TOKEN_SIZE)
            throw new IOException("Random number too long");
        out.writeBytes(APCP_PROTOCOL_STRING);
        // 53 is the whole message: 4 tag + 4 length + 2 type + 2 reserved + 4 single bytes + 4
        // connection type + 1 token length + 32 token bytes.
        out.writeInt(APCP_SESSION_REQUEST_SIZE);
        out.writeShort(APCP_MESSAGE_SESSION_REQUEST_MESSAGE);
        out.writeShort(0);
        out.writeByte(majorVersionSupported);
        out.writeByte(minorVersionSupported);
        out.writeByte(operatingSystem);
        out.writeByte(0);
        out.writeInt(nConnectionType);
        out.writeByte(randomNumber.length);
        out.write(randomNumber);
        // Pads with zeros so the token field is 32 bytes; a 16-byte token gets 16 zeros. A
        // non-zero PanelToolbar.abortFlag stops the padding early.
        int nRemainingTokenSize = 32 - randomNumber.length;
        for(; nRemainingTokenSize > 0; nRemainingTokenSize--){
            out.writeByte(0);
            if( PanelToolbar.abortFlag != 0) break;
        }
        out.flush();
    }

    public static ApcpSessionSetup receiveSessionSetup(DataInputStream in, Socket sock) 
         throws IOException, ExceptionRequestFailed
    {
        Trace.logInfo(TRACE_ID, "ProtocolAPCP.receieveSessionSetup");
        byte tmp[] = new byte[4];
        // Header bytes are read with a 2-second timeout tried up to 90 times, so the reply may
        // take about 3 minutes before the method gives up; partial reads accumulate in tmp.
        sock.setSoTimeout(2000);
        int len = 0, count = 90;
        do
        {
            try
            {
                int n = in.read(tmp, len, tmp.length - len);
                // A negative count means the peer closed the stream.
                if(n < 0)
                    throw new IOException("Header read failed");
                len += n;
            }
            catch(SocketTimeoutException e) { }
            count--;
        } while(len < tmp.length && count > 0);
        if(len < tmp.length)
        {
            Trace.logInfo(TRACE_ID, "ProtocolAPCP.receieveSessionSetup socket timed out");
            throw new IOException("Header read timed out");
        }
        // A timeout of 0 means no timeout for the rest of the message.
        sock.setSoTimeout(0);
        // The four bytes must be the ASCII letters of APCP_PROTOCOL_STRING.
        if(tmp[0] != 65 || tmp[1] != 80 || tmp[2] != 67 || tmp[3] != 80)
            throw new IOException("Header incorrect");
        // The message length is read and not checked.
        in.readInt();
        // readShort is signed, so the cast turns 0x8100 into -32512; compared with the int 33024
        // it could never match.
        if(in.readShort() != (short)APCP_MESSAGE_SESSION_SETUP_MESSAGE)
            throw new IOException("Incorrect message type");
        in.readShort();
        ApcpSessionSetup result = new ApcpSessionSetup();
        result.majorVersion = in.readByte();
        result.minorVersion = in.readByte();
        result.connectionCapabilities = in.readInt();
        // Read as a signed short, so port numbers above 32767 arrive as negative values.
        result.tcpPort = in.readShort();
        int nTokenSize = in.readUnsignedByte();
        if(nTokenSize > MAX_TOKEN_SIZE)
            throw new IOException("Random number too long");
        result.randomAuth = new byte[nTokenSize];
        in.readFully(result.randomAuth);
        // Skips the padding after the token so the stream stops at the end of the message.
        int nRemainingTokenSize = 32 - result.randomAuth.length;
        for(; nRemainingTokenSize > 0; nRemainingTokenSize--){
            in.readByte();
            if( PanelToolbar.abortFlag != 0) break;
        }
        return result;
    }

    public static final String TRACE_ID = "VideoViewerTrace";
    public static final String APCP_PROTOCOL_STRING = "APCP";
    public static final int APCP_MESSAGE_SESSION_REQUEST_MESSAGE = 256;
    public static final int APCP_MESSAGE_SESSION_SETUP_MESSAGE = 0x8100;
    public static final int APCP_SESSION_REQUEST_SIZE = 53;
    public static final int MAX_TOKEN_SIZE = 32;
}
