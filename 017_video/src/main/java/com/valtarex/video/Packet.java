package com.valtarex.video;

import com.valtarex.lib.debug.Trace;

/**
 * A class encapsulating the important interfaces of a generic video packet.
 */
public abstract class Packet
{
    /**
     * Defaults in the no-argument constructor: an 8-byte header and a 2-byte big-endian length at
     * offset 6.
     */
    private DSData                  data;
    private int         headerLength;
    private int         patternLength;
    private int         lengthOffset;
    private int         lengthByteCount;

    public Packet()
    {
        // Let's make sure we have a place to find the data
        data = new DSData(8, 6);
        headerLength = 8;
        patternLength = 16;
        lengthOffset = 6;
        lengthByteCount = 2;
    }

    public Packet(int headerLength, int patternLength, int lengthOffset, int lengthByteCount)
    {
        // Let's make sure we have a place to find the data
        data = new DSData(headerLength, lengthOffset);
        this.headerLength = headerLength;
        this.patternLength = patternLength;
        this.lengthOffset = lengthOffset;
        this.lengthByteCount = lengthByteCount;
    }

    public Packet(DSData data, int headerLength, int patternLength, int lengthOffset, int lengthByteCount)
    {
        // Let's make sure we have a place to find the data
        this.data = data;
        this.headerLength = headerLength;
        this.patternLength = patternLength;
        this.lengthOffset = lengthOffset;
        this.lengthByteCount = lengthByteCount;
    }

    /** Returns the data object held by this packet.
     * 
     * @return the packet's data object
     */
    public DSData getData()
    {
        return data;
    }

/////////////////////////////////////////////////////////////////////////////
//  setData
//  Set the data object held by this packet.
/////////////////////////////////////////////////////////////////////////////
    public void setData ( DSData newDSData )
    {
        data = newDSData;
    }

/////////////////////////////////////////////////////////////////////////////
//  setData
//  Set a byte location to a new value
/////////////////////////////////////////////////////////////////////////////
    public void setData ( byte databyte, int location ) {
        // No bounds check; an index outside the buffer throws ArrayIndexOutOfBoundsException.
        data.getData()[ location ] = databyte;
    }

/////////////////////////////////////////////////////////////////////////////
//  transferDataObject
//  Unconditionally transfers the data from another packet to this one.  This
//  action will NULL the data object of the source packet.
/////////////////////////////////////////////////////////////////////////////
    protected void transferDataObject(Packet sourceData) {
        // Afterwards the source packet has no data, and any data access on it throws
        // NullPointerException.
        data = sourceData.data;
        sourceData.data = null;
    }

/////////////////////////////////////////////////////////////////////////////
//  getData
//  Returns the byte at the given index of the data buffer
/////////////////////////////////////////////////////////////////////////////
    public byte getData(int byteindex) {
        return data.getData()[byteindex];
    }

/////////////////////////////////////////////////////////////////////////////
//  setDataAndType
//  This forces a data object to this Packet that may be of a different length
//  than its data object and handles the packet type and packet length
//  overhead.
/////////////////////////////////////////////////////////////////////////////
    public void setDataAndType ( DSData sourceData, short packetType, short packetLength) {
        // The order matters: the data must be attached before the pattern, type and length are
        // written into it.
        setData( sourceData );
        setPacketRecognizablePattern();
        setPacketType(packetType);
        // For a 4-byte length field the int overload is chosen, so all four bytes are written.
        // Otherwise only two bytes are written at lengthOffset.
        if (this.lengthByteCount == 4) {
            setPacketLength((int)packetLength);
        } else {
            setPacketLength(packetLength);
        }
    }

/////////////////////////////////////////////////////////////////////////////
//  clearDataObject
//  Clears this objects data
/////////////////////////////////////////////////////////////////////////////
    protected void clearDataObject() {
        data = null;
    }

    /////////////////////////////////////////////////////////////////////////
    //  setPacketType
    //  This method assigns a packetType value to the opaque data buffer
    //  referenced by the Packet object's data member.
    /////////////////////////////////////////////////////////////////////////
    public abstract void setPacketType(short type);

////////////////////////////////////////////////////////////////////////////
//  setPacketLength
//  This method assigns a packetLength value to the 
//  opaque data buffer referenced by the Packet object's data member
//  and updates the usedLength member of the Packet's DSData
///////////////////////////////////////////////////////////////////////////
    public void setPacketLength(short packetLength) {
        byte[] indata = data.getData();
        // Big-endian order. Example: 0x0114 is stored as 0x01, 0x14.
        indata[lengthOffset] = (byte)( (packetLength >> 8) & 0xFF );
        indata[1+lengthOffset] = (byte)(packetLength & 0xFF);
        // The used length is the whole packet length, header included.
        data.setUsedLength(packetLength);
    }

////////////////////////////////////////////////////////////////////////////
//  setPacketLength
//  This method assigns a 4 byte packetLength value to the 
//  opaque data buffer referenced by the Packet object's data member
//  and updates the usedLength member of the Packet's DSData
///////////////////////////////////////////////////////////////////////////
    public void setPacketLength(int  packetLength)
    {
        byte[] indata = data.getData();
        indata[0+lengthOffset] =  (byte)(( packetLength >> 24 ) & 0xFF);  // Most Sig. Byte of packet length
        indata[1+lengthOffset] =  (byte)(( packetLength >> 16 ) & 0xFF);
        indata[2+lengthOffset] =  (byte)(( packetLength >>  8 ) & 0xFF);
        indata[3+lengthOffset] =  (byte)( packetLength          & 0xFF);  // Least Sig. Byte of packet length
        data.setUsedLength(packetLength);
    }

    /////////////////////////////////////////////////////////////////////////
    //  setPacketRecognizablePattern
    //  This abstract method must be implemented in any packet structure
    //  to write the pattern that identifies the packet
    ////////////////////////////////////////////////////////////////////////
    public abstract void setPacketRecognizablePattern();

    /////////////////////////////////////////////////////////////////////////
    //  getPacketLength
    //  Reads the packet length from the opaque data buffer associated with
    //  the Packet object. For a 4 byte length field only the two least
    //  significant bytes are returned.
    /////////////////////////////////////////////////////////////////////////
    protected short getPacketLength()
    {
        byte[] indata = data.getData();
        if(lengthByteCount == 2)
        {
            return ((short)(((short)( indata[0+lengthOffset] << 8 ) & 0xFF00) | ((short)indata[1+lengthOffset] & 0xFF)));
        }
        else if(lengthByteCount == 4)
        {
            // Reads only the low two bytes, so lengths of 65536 or more are truncated.
            return ((short)(((short)( indata[2+lengthOffset] << 8 ) & 0xFF00) | ((short)indata[3+lengthOffset] & 0xFF)));
        }
        else
        {
            Trace.logError("VideoViewerTrace", "getPacketLength Invalid number of bytes: "+lengthByteCount);
            // An unsupported field size reads as length 0 rather than throwing.
            return(0);
        }
    }

    /////////////////////////////////////////////////////////////////////////
    //  getHeaderLength
    //  This method should be used to get the length of the header portion
    //  of a Packet object
    /////////////////////////////////////////////////////////////////////////
    protected byte getHeaderLength()
    {
        // Values above 127 wrap to negative in the byte cast.
        return((byte)headerLength);
    }
}
