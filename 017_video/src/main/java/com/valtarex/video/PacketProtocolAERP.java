package com.valtarex.video;

import com.valtarex.lib.debug.Trace;

import java.io.IOException;

/**
 * This class handles creation and parsing of AERP protocol packets.
 */

class PacketProtocolAERP extends PacketProtocolVSP
{
    private boolean extendedFormat;
    private short xResolution;
    private short yResolution;

    public PacketProtocolAERP(boolean extendedFormat)
    {
        // Header length 8, pattern length 8, a 4-byte length at offset 0, with the type in byte 7.
        super(8, 8, 0, 4);
        this.extendedFormat = extendedFormat;
        // -1 marks a resolution that has not been set.
        xResolution = -1;
        yResolution = -1;
    }

    public PacketProtocolAERP(DSData data, boolean extendedFormat)
    {
        super(data, 8, 8, 0, 4);
        this.extendedFormat = extendedFormat;
        xResolution = -1;
        yResolution = -1;
    }

    public byte getPacketType()
    {
        byte packetType = super.getData(7);
        if (!extendedFormat)
        {
            // In the compact format only the low 6 bits are the type; the top two bits belong to
            // other data.
            packetType &= 0x3f;
        }
        return packetType;
    }

    public void setPacketType(short packetType)
    {
        byte write = super.getData(7);
        if (!extendedFormat)
        {
            // Keeps the top two bits of byte 7 and replaces only the 6-bit type.
            write &= 0xc0;
            write |= packetType & 0x3f;
        }
        else
        {
            write = (byte)packetType;
        }
        super.setData(write, 7);
    }

    public void setPacketRecognizablePattern()
    {
    }

    public boolean isLEDStatusScrollLock() throws IOException
    {
        boolean returnValue = false;
        int LEDState = getDataAsInt(8);
        if ((LEDState & 1) != 0)
            returnValue = true;
        return returnValue;
    }

    public boolean isLEDStatusNumLock() throws IOException
    {
        boolean returnValue = false;
        int LEDState = getDataAsInt(8);
        if ((LEDState & 2) != 0)
            returnValue = true;
        return returnValue;
    }

    public boolean isLEDStatusCapsLock()
        throws IOException
    {
        boolean returnValue = false;
        int LEDState = getDataAsInt(8);
        Trace.logInfo("VideoViewerTrace",
                      "(PacketProtocolAERP isLEDStatusCapsLock) Keyboard State=" + LEDState);
        if ((LEDState & 4) != 0)
            returnValue = true;
        return returnValue;
    }

    public boolean isStartOfFrame() throws IOException
    {
        boolean returnValue = false;
        int flags = 0;
        try
        {
            flags = getDataAsInt(4);
            if (!extendedFormat)
            {
                // The flag word at offset 4 uses different bit positions in each format: 0x40/0x80
                // compact, 0x100/0x200 extended.
                returnValue = (flags & 0x40) != 0;
            }
            else
            {
                returnValue = (flags & 0x100) != 0;
            }
        }
        catch (Exception e)
        {
            Trace.logError("VideoViewerTrace", e.getMessage(), e);
        }

        return returnValue;
    }

    public boolean isEndOfFrame()
        throws IOException
    {
        boolean returnValue = false;
        int flags = 0;
        try
        {
            flags = getDataAsInt(4);
            if (!extendedFormat)
            {
                returnValue = (flags & 0x80) != 0;
            }
            else
            {
                returnValue = (flags & 0x200) != 0;
            }
        }
        catch (Exception e)
        {
            Trace.logError("VideoViewerTrace", e.getMessage(), e);
        }

        return returnValue;
    }

    public boolean isFlagSet(int flagToCheck)
    {
        boolean returnValue = false;
        try
        {
            int flags = getDataAsInt(4);
            returnValue = (flags & flagToCheck) != 0;
        }
        catch (Exception e)
        {
            Trace.logError("VideoViewerTrace", e.getMessage(), e);
        }

        return returnValue;
    }

    public void setFlag(int flagToSet)
    {
        int flags = 0;
        try
        {
            flags = getDataAsInt(4);
            // Only ORs bits in; no method here clears a flag.
            setDataAsInt(4, (flags | flagToSet));
        }
        catch (Exception e)
        {
            Trace.logError("VideoViewerTrace", e.getMessage(), e);
        }
    }

    public void setSeqNumSent(int number)
    {
        setFlag(0x20000);
        // Example: sequence number 5 ORs 0xA00000 into bits 21-23. Earlier bits are not cleared,
        // so reusing a packet mixes the values.
        setFlag((number << 21));
    }

    public boolean isSeqNumSentSet()
    {
        return isFlagSet(0x20000);
    }

    public boolean isVideoPacket()
    {
        byte type = getPacketType();
        // Any type with bit 1 or bit 2 set matches; (type & 3) adds nothing beyond the other two
        // tests.
        if ((type & 2) != 0  ||  (type & 3) != 0  ||  (type & 4) != 0)
            return true;
        else
            return false;
    }

    public void setSeqNumRecv(int number)
    {
        setFlag(0x10000);
        setFlag((number << 18));
    }

    public int getSeqNumRecv()
    {
        if (!isFlagSet(0x10000))
            return -1;

        // three bit sequence number in bits 2-4 of byte 5
        return (7 & (super.getData(5) >> 2));
    }

    public int getSeqNumSent()
    {
        if (!isFlagSet(0x20000))
            return -1;

        // three bit sequence number in bits 5-7 of byte 5
        return (7 & (super.getData(5) >> 5));
    }

/////////////////////////////////////////////////////////////////////////////
//  getDataAsInt
//  This method searches the member Packet opaque data buffer
//  starting at userdata[offset] via 4 bytes returning integer
/////////////////////////////////////////////////////////////////////////////
    public int getDataAsInt(int offset)
        throws IOException
    {
        // Retrieve the int
        int returnValue = (super.getData(0        +offset)) << 24 & 0xff000000;  // <-- Most Sig. Byte
        returnValue |=    (super.getData(1 + offset)) << 16 & 0x00ff0000;
        returnValue |=    (super.getData(2 + offset)) << 8  & 0x0000ff00;
        returnValue |=    (super.getData(3 + offset))       & 0x000000ff;  // <-- Least Sig. Byte

        return returnValue;
    }

/////////////////////////////////////////////////////////////////////////////
//  setDataAsInt
//  This method assigns an integer value to the opaque data buffer starting
//  at userdata[offset]
/////////////////////////////////////////////////////////////////////////////
    public void setDataAsInt(int offset, int   inData)
        throws IOException
    {
        super.setData((byte) ((inData >> 24) & 0xFF), 0 + offset);  // <-- Most Sig. Byte
        super.setData((byte) ((inData >> 16) & 0xFF), 1 + offset);
        super.setData((byte) ((inData >>  8) & 0xFF), 2 + offset);
        super.setData((byte) (inData & 0xFF),         3 + offset);  // <-- Least Sig. Byte
    }

/////////////////////////////////////////////////////////////////////////////
//  setDataAsShort
//  This method assigns a short value to the opaque data buffer starting
//  at userdata[offset]
/////////////////////////////////////////////////////////////////////////////
    public void setDataAsShort(int offset, short inData)
        throws IOException
    {
        super.setData((byte)((inData >> 8) & 0xFF), 0 + offset);  // <-- Most Sig. Byte
        super.setData((byte)(inData & 0xFF),        1 + offset);  // <-- Least Sig. Byte
    }


     public short getXResolution()
     {
         return xResolution;
     }

     public short getYResolution()
     {
         return yResolution;
     }

     public void setXResolution(short x)
     {
         xResolution = x;
     }

     public void setYResolution(short y)
     {
         yResolution = y;
     }

    /**
     * Prepare a mouse command packet: a button packet when buttonMask is
     * not zero, otherwise a position packet.
     */
    public void setCmdMouseData(DSData data, short buttonMask,
                                short xPos, short yPos)
        throws IOException
    {
        if (buttonMask != 0)
        {
            // Type 14 is a 16-byte packet; subcommand 7 carries the button mask.
            setDataAndType(data, (short)14, (short)16);
            setDataAsInt(8, 7);
            setDataAsInt(12, buttonMask);
        }
        else
        {
            setDataAndType(data, (short)14, (short)20);
            setDataAsInt(8, 0);
            setDataAsInt(12, xPos);
            setDataAsInt(16, yPos);
        }
    }

    /**
     * Prepare an AERP Mouse Data command packet based on the Mouse Button
     * state information.
     *
     * @param data
     * The data packet to be set.
     *
     * @param button1Down
     * True if mouse button 1 was pressed.
     *
     * @param button2Down
     * True if mouse button 2 was pressed.
     *
     * @param button3Down
     * True if mouse button 3 was pressed.
     *
     * @param button1Up
     * True if mouse button 1 was released.
     *
     * @param button2Up
     * True if mouse button 2 was released.
     *
     * @param button3Up
     * True if mouse button 3 was released.
     *
     * @throws IOException
     * if we are unable to write to the packet.
     */
    public void setCmdMouseData(DSData data,
                                boolean button1Down,
                                boolean button2Down,
                                boolean button3Down,
                                boolean button1Up,
                                boolean button2Up,
                                boolean button3Up)
        throws IOException
    {
        // mask of the buttons involved
        int buttonMask = 0x00;

        // 1 when a button was pressed, 2 when released; the last button wins
        int buttonAction = 2;

        // Buttons are checked in order 1 to 3, so a later button's press or release overwrites
        // buttonAction. A down flag takes precedence over up for the same button.
        setDataAndType(data, (short)14, (short)16);

        if (button1Up && !button1Down)
        {
            buttonAction = 2;
            buttonMask |= 0x10;
        }
        if (button1Down)
        {
            buttonAction = 1;
            buttonMask |= 0x10;
        }

        if (button2Up && !button2Down)
        {
            buttonAction = 2;
            buttonMask |= 0x08;
        }
        if (button2Down)
        {
            buttonAction = 1;
            buttonMask |= 0x08;
        }

        if (button3Up && !button3Down)
        {
            buttonAction = 2;
            buttonMask |= 0x04;
        }
        if (button3Down)
        {
            buttonAction = 1;
            buttonMask |= 0x04;
        }

        setDataAsInt(8, buttonAction);
        setDataAsInt(12, buttonMask);
    }

    public void setCmdMouseFocus(DSData data, boolean hasFocus,
                                 int x, int y)
        throws IOException
    {
        if (hasFocus)
        {
            setDataAndType(data, (short)14, (short)20);
            setDataAsInt(8, 3);
            setDataAsInt(12, x);
            setDataAsInt(16, y);
        }
        else
        {
            setDataAndType(data, (short)14, (short)12);
            setDataAsInt(8, 4);
        }
    }

    public void setKeyboardPressedCommand(DSData data, int keyCode, int modifiers)
    {
        try
        {
            setDataAndType(data, (short)15, (short)20);
            setDataAsInt(8, 10);

            // Write out the key code
            setDataAsInt(12, keyCode);

            // Write out the modifiers
            setDataAsInt(16, modifiers);
        }
        catch (Exception e)
        {
            Trace.logError("VideoViewerTrace", e.getMessage(), e);
        }
    }

    public void setKeyboardReleasedCommand(DSData data, int keyCode, int modifiers)
    {
        try
        {
            setDataAndType(data, (short)15, (short)20);
            setDataAsInt(8, 11);

            // Write out the key code
            setDataAsInt(12, keyCode);

            // Write out the modifiers
            setDataAsInt(16, modifiers);
        }
        catch (Exception e)
        {
            Trace.logError("VideoViewerTrace", e.getMessage(), e);
        }
    }

    public void getServerCapabilities(DSData data,
                                      boolean requestRemoteVideoServer,
                                      boolean enableCursorAssist)
        throws IOException
    {
        setDataAndType(data, (short)33, (short)16);
        // Reads the mask from the buffer just attached, so bits already present in data are kept.
        int capsMask = getDataAsInt(8);

        if (requestRemoteVideoServer)
        {
            capsMask |= 0x04;
        }

        if (enableCursorAssist)
        {
            capsMask |= 0x01;
        }

        capsMask |= 0x08;
        capsMask |= 0x02;
        setDataAsInt(8, capsMask);

        // Asks for a maximum packet size of 32768 bytes; getMaxReceiveSizeCapability reads the
        // server's value from the same offset.
        setDataAsInt(12, 32768); // 32K max packet
    }

    /**
     * setInitEncryptKey
     *
     * Set the encryption key on the server by preparing an appropriate AERP
     * packet to be sent from the client application to the server.
     */

    public void setInitEncryptKey(DSData data, byte[] key)
        throws IOException
    {
        // The length is cast to short, so a key longer than 32755 bytes wraps the packet length.
        setDataAndType(data, (short)34, (short)(12 + key.length));
        setDataAsInt (8, key.length);

        for ( int i = 0; i < key.length; i++ )
        {
            super.setData(key[ i ], i + 12);
        }
    }

    /**
     *
     * Create a combined command packet
     *
     *                packetLength is the size to send
     */

    public void setCombinedCommand(DSData data, int packetLength)
        throws IOException
    {
        // The cast to short truncates lengths of 32768 or more.
        setDataAndType(data, (short)39, (short)packetLength);
    }

    /**
     * Create a "Video Resend Request" packet
     *
     * startSeqNum is written at offset 8 and packetCount sequence numbers
     * follow, each two bytes long.
     */
    public void setResendVideoData(DSData data, int startSeqNum, int packetCount)
        throws IOException
    {
        // Example: 3 packets gives 12 + 6 = 18 bytes. The entries are filled in afterwards with
        // setResendVideoSeqNum, using index 0 to packetCount-1.
        setDataAndType(data, (short)36, (short)(12 + 2 * packetCount));
        setDataAsInt(8, startSeqNum);
    }

    public void setResendVideoSeqNum(DSData data, int count, int index)
        throws IOException
    {
        setDataAsShort(12 + (2 * index), (short)count);
    }

    public boolean isCapabilitySet(int nCapability)
    {
        boolean returnValue = false;
        try
        {
            returnValue = (getDataAsInt(8) & nCapability) != 0;
        }
        catch (Exception e)
        {
            Trace.logError("VideoViewerTrace", e.getMessage(), e);
        }

        return returnValue;
    }

    public int getMaxReceiveSizeCapability()
    {
        int maxPacketSize = 0;

        try
        {
            maxPacketSize = getDataAsInt(12);
        }
        catch (Exception e)
        {
            Trace.logError("VideoViewerTrace", e.getMessage(), e);
        }

        return maxPacketSize;
    }

    /**
     * Get the offset for pixel data in an AERP video packet.
     */
    public int getPixelStartOffset()
        throws IOException
    {
        return getDataAsInt(12);
    }

    /**
     * Get the number of pixel bytes for an AERP video packet.
     */
    public int getPixelCount()
        throws IOException
    {
        return getDataAsInt(16);
    }

    /**
     * Get the frame number from the AERP video packet.
     */
    public int getFrameNumber()
        throws IOException
    {
        int returnValue = (super.getData(8) << 8) & 0xff00;  // MSB
        returnValue |=   (super.getData(9)) & 0x00ff;

        return returnValue;
    }

    /**
     * Get the sequence number from the AERP video packet.
     */
    public int getSequenceNumber()
        throws IOException
    {
        int returnValue = (super.getData(10) << 8) & 0xff00; // MSB
        returnValue |=   (super.getData(11)) & 0x00ff;

        return returnValue;
    }

    public int getEncryptionSeqCtr()
        throws IOException
    {
        int encryptionCtrOffset = 24;
        // When flag 2048 is set, the counter is at offset 16 instead of 24.
        if (isFlagSet(2048))
        {
            encryptionCtrOffset -= 8;
        }

        return getDataAsInt(encryptionCtrOffset);
    }
}
