package com.valtarex.protocols.app;

import com.valtarex.lib.debug.Trace;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class is the primary packet representation for incoming and outgoing communication
 * with the proxy server.
 */
public class ProxyPacket {
    //
    // Error Codes
    //
    public static final int ERROR_NONE                = 0;
    public static final int ERROR_BAD_HEADER          = 1;
    public static final int ERROR_BODY_TOO_LONG       = 2;
    public static final int ERROR_FIELD_TOO_LONG      = 3;
    public static final int ERROR_FIELD_NOT_TERMINATED= 4;
    public static final int ERROR_BAD_TRAILER         = 5;
    public static final int ERROR_EOS                 = 6;

    //
    // Private State Codes
    //
    private static final int STATE_HEADER             = 0;
    private static final int STATE_BODY               = 1;
    private static final int STATE_COMPLETE           = 2;

    //
    // Member Variables
    // 
    private int              m_nError                 = ERROR_NONE;
    private int              m_nCmd;
    private HashMap          m_hmFields               = new HashMap( );
    private Map              m_hmFieldAccessor        = m_hmFields;

    private int              m_nReadState             = STATE_COMPLETE;
    private byte[]           m_baReadBuffer;
    private int              m_nReadBufferOff         = 0;

    //
    // Constructor
    //

    // Default Constructor
    public ProxyPacket( ) { 
        // Receiving packets start by expecting the fixed 10-byte header: 1 version byte, "AvPP", 1
        // command byte and a 4-byte body length.
        m_nReadState = STATE_HEADER;
        m_baReadBuffer = new byte[ 10 ];
        m_nReadBufferOff = 0;

        // Callers get a read-only view of received fields. Only processBody fills the underlying
        // map.
        m_hmFieldAccessor = Collections.unmodifiableMap( m_hmFields );
    }

    /**
     * Contructor to setup a new packet to be transmitted with a given command code
     * to a receiving entity.
     * 
     * @param nCmd The command code of the packet
     */
    public ProxyPacket( int nCmd ) {
        // Outgoing packets start complete with a writable field map, so toByteArray and addField
        // work at once.
        m_nCmd = nCmd;
    }


    public String toString( ) {
        String szFields = "";

        for( Iterator it = m_hmFields.keySet( ).iterator( ); it.hasNext( ); ) {
            Object oField = it.next( );
            
            byte abyFieldData[] = (byte[]) m_hmFields.get( oField );

            String szFieldData = "";
            for( int nIdx = 0; nIdx < abyFieldData.length; nIdx++ ) {
                // Masked to 0..255 and zero-padded, so each byte prints as two hex digits.
                String szHex = Integer.toHexString( abyFieldData[nIdx] & 0xFF );
                if( szHex.length( ) == 1 ) {
                    szFieldData = szFieldData + "0" + szHex;
                }
                else {
                    szFieldData = szFieldData + szHex;
                }
            }

            szFields = szFields + oField + ": " + szFieldData + ", ";
        }

        if( szFields.length( ) > 0 ) {
            szFields = szFields.substring( 0, szFields.length( ) - 2 );
        }

        return "ProxyPacket [ Cmd: " + m_nCmd +
            " Error: " + m_nError +
            " Fields: < " + szFields + " > ]";
    }

    //
    // Getters and Setters
    //

    /**
     * @return Boolean indicating if this packet is valid or not. - 
     * Should only be called when isComplete of true.
     */
    public boolean isValid( ) { return m_nError == ERROR_NONE; }
    
    /**
     * @return The error code representing the validity of this packet.
     */
    public int getErrorCode( ) { return m_nError; }

    /**
     * @return The command code of this packet.
     * 
     * @throws UnsupportedOperationException if packet is not yet complete.
     */
    public int getCmd( ) { 
        if( !isComplete( ) ) {
            throw new UnsupportedOperationException( 
                "Cannot retrieve Cmd ID from an incomplete packet!" );
        }

        return m_nCmd; 
    }

    /**
     * Adds a new field to this packet.
     */
    public void addField( int nFieldId, byte[] abyField ) { 
        // On a received packet this map is unmodifiable and put throws.
        m_hmFieldAccessor.put( new Integer( nFieldId ), abyField );
    }

    /**
     * Removes the desired field if it exists.
     */
    public void removeField( int nFieldId ) { 
        m_hmFieldAccessor.remove( new Integer( nFieldId ) ); 
    }

    /**
     * @return Boolean indicating if the packet contains the desired field.
     * 
     * @throws UnsupportedOperationException if packet is not yet complete.
     */
    public boolean containsField( int nFieldId ) { 
        if( !isComplete( ) ) {
            throw new UnsupportedOperationException( 
                "Cannot retrieve items from an incomplete packet!" );
        }

        return m_hmFieldAccessor.containsKey( new Integer( nFieldId ) ); 
    }

    /**
     * @return The value of the desired field if it exists.
     * 
     * @throws UnsupportedOperationException if packet is not yet complete.
     */
    public byte[] getField( int nFieldId ) { 
        if( !isComplete( ) ) {
            throw new UnsupportedOperationException( 
                "Cannot retrieve items from an incomplete packet!" );
        }

        return (byte[]) m_hmFieldAccessor.get( new Integer( nFieldId ) ); 
    }

    /**
     * @return An iterator of the field ids which are contained within this packet.
     * 
     * @throws UnsupportedOperationException if packet is not yet complete.
     */
    public Iterator getFieldIds( ) { 
        if( !isComplete( ) ) {
            throw new UnsupportedOperationException( 
                "Cannot retrieve items from an incomplete packet!" );
        }

        return m_hmFieldAccessor.keySet( ).iterator( ); 
    }

    /**
     * @return Boolean indicating if the packet has been completed.
     *         A "completed" packet means that it has either received a complete packet 
     *         or it has encountered an invalid packet.  This method can NOT be used to 
     *         indicate if the packet is valid.  The 
     *         caller must verify if it was valid or not after the completion.
     */
    public boolean isComplete( ) { return m_nReadState == STATE_COMPLETE; }

    //
    // Read Method
    //
    public void read( SocketChannel sc ) throws java.io.IOException {
        // A packet object is read only once. A new one is needed for the next packet.
        if( isComplete( ) ) {
            Trace.logError( "ProxyPacket:read", "Cannot read into a completed packet!" );
        
            throw new UnsupportedOperationException( "Cannot read into a complete packet!" );
        }

        while( m_nReadState != STATE_COMPLETE ) {
            // Never reads past the current stage, so bytes of a following packet stay in the
            // channel.
            int nMaxRead = m_baReadBuffer.length - m_nReadBufferOff;
            ByteBuffer bbRead = ByteBuffer.allocate( nMaxRead );

            int nBytesRead = sc.read( bbRead );

            if( nBytesRead > 0 ) {

                //
                // Ensure Buffer has correct remaining number of bytes
                //
                bbRead.flip( );
                nMaxRead = bbRead.remaining( );

                //
                // Get the bytes into our local byte array
                //
                bbRead.get( m_baReadBuffer, m_nReadBufferOff, nMaxRead );
                m_nReadBufferOff += nMaxRead;

                //
                // If Array is full than process it
                //
                if( m_nReadBufferOff == m_baReadBuffer.length ) {
                    switch( m_nReadState ) {

                    case STATE_HEADER:
                        processHeader( );
                        break;

                    case STATE_BODY:
                        processBody( );
                        break;
                    }
                }
            }
            else if( nBytesRead == -1 ) {
                Trace.logError( "ProxyPacket:read", "End of Stream detected" );
        
                m_nError      = ERROR_EOS;
                // End of stream also counts as complete, so isValid must be checked after
                // isComplete.
                m_nReadState  = STATE_COMPLETE;
                break;
            }
            else {
                // Zero bytes means no more data on a non-blocking channel. The caller calls read
                // again when the channel is ready.
                break;
            }
        }
    }

    //
    // Private Read Methods
    //

    private void processHeader( ) {
        //
        // Check Header Byte
        //
        if (m_baReadBuffer[0] != (byte)1) {
            m_nError = ERROR_BAD_HEADER;
            m_nReadState = STATE_COMPLETE;
            return;
        }

        //
        // Verify Signatures
        //
        byte abySignature[] = "AvPP".getBytes( );
        for( int nIdx = 1; nIdx <= abySignature.length; nIdx++ ) {
            if( abySignature[nIdx-1] != m_baReadBuffer[nIdx] ) {
                m_nError = ERROR_BAD_HEADER;
                m_nReadState = STATE_COMPLETE;
                return;
            }
        }

        //
        // Get Cmd
        //
        m_nCmd = m_baReadBuffer[5] & 0xFF;

        //
        // Get Length
        //
        int nLength = 0;
        for( int nIdx = 0; nIdx < 4; nIdx++ ) {
            // Big-endian length. For example, bytes 00 00 01 00 give 256.
            nLength = nLength << 8 | (m_baReadBuffer[6+nIdx] & 0xFF);
        }

        //
        // Sanity Check Length
        //
        if( nLength < 0 || nLength > 0xFFFF ) {
            m_nError = ERROR_BODY_TOO_LONG;
            m_nReadState = STATE_COMPLETE;
            return;
        }

        // One extra byte holds the 0x0D trailer after the fields.
        m_baReadBuffer = new byte[ nLength + 1 ];
        m_nReadBufferOff = 0;
        m_nReadState = STATE_BODY;

        return;
    }

    private void processBody( ) {

        int nOff = 0;
        int nMaxOff = m_baReadBuffer.length - 1;

        // Check Trailer
        if( m_baReadBuffer[ nMaxOff ] != (byte)0x0D ) {
            m_nError = ERROR_BAD_TRAILER;
            m_nReadState = STATE_COMPLETE;
            return;
        }

        // Each field is id(1), length(2, big-endian), data, then a 0xFF terminator. For example,
        // 01 00 02 AA BB FF is field 1 holding AA BB.
        while( nOff < nMaxOff ) {

            // Field header (id and length) must fit in front of the trailer
            if( (nOff + 3) > nMaxOff ) {
                m_nError = ERROR_FIELD_TOO_LONG;
                m_nReadState = STATE_COMPLETE;
                return;
            }

            // Get Field Id
            int nId = m_baReadBuffer[ nOff++ ] & 0xFF;

            // Get Length
            int nLength = m_baReadBuffer[ nOff++ ] & 0xFF;
            nLength = nLength << 8 | (m_baReadBuffer[ nOff++ ] & 0xFF);

            // Data plus its terminator must end before the trailer position.
            if( (nOff + nLength + 1) > nMaxOff ) {
                m_nError = ERROR_FIELD_TOO_LONG;
                m_nReadState = STATE_COMPLETE;
                return;
            }

            // Create Data
            byte[] abyData = new byte[ nLength ];
            System.arraycopy( m_baReadBuffer, nOff, abyData, 0, nLength );
            nOff += nLength;

            // Save Field
            m_hmFields.put( new Integer( nId ), abyData );

            // Check Field Terminator
            if( m_baReadBuffer[nOff++] != (byte) 0xFF ) {
                m_nError = ERROR_FIELD_NOT_TERMINATED;
                m_nReadState = STATE_COMPLETE;
                return;
            }
        }

        m_nReadState = STATE_COMPLETE;
        // The buffer is released. Any further read throws because the state is complete.
        m_baReadBuffer = null;

        return;
    }

    //
    // Serialize
    //
    public byte[] toByteArray() {
        if( m_nReadState != STATE_COMPLETE ) {
            throw new UnsupportedOperationException( 
                "Cannot convert an incomplete packet to a byte array!" );
        }

        try {
            //
            // Get Constructed Field Bytes
            //
            ByteArrayOutputStream baos = new ByteArrayOutputStream( );
            DataOutputStream dos = new DataOutputStream( baos );

            // Fields are written in HashMap iteration order, not by id.
            for( Iterator it = getFieldIds( ); it.hasNext( ); ) {
                int nId = ((Integer) it.next( )).intValue( );
                byte abyValue[] = getField( nId );

                dos.writeByte( nId );

                dos.writeShort( abyValue.length );
                dos.write( abyValue );

                dos.writeByte( (byte) 0xFF );
            }

            dos.close( );
            // The field bytes are built first so the body length is known for the header.
            byte abyFields[] = baos.toByteArray( );
            baos.reset( );

            //
            // Compose Packet
            //
            dos = new DataOutputStream( baos );
            dos.writeByte( (byte) 1 );
            dos.writeBytes( "AvPP" );
            // Only the low 8 bits of the command are sent, matching the single command byte read
            // back.
            dos.writeByte( m_nCmd );
            // Example: an open request with one 8-byte field has 12 field bytes and 23 bytes in
            // total: 10 header, 12 body, 1 trailer.
            dos.writeInt( abyFields.length );
            dos.write( abyFields );
            dos.writeByte( (byte) 0x0D );

            dos.close( );
            return baos.toByteArray();
        } catch( java.io.IOException ioe ) {
            // WILL NEVER HAPPEN
            throw new RuntimeException( ioe );
        }
    }
}
