/*
 * Wraps a packet buffer of 8220 bytes by default along with a used length, command, data size and
 * header offset. getPacketLength reads a big-endian 16-bit length from the header at a position
 * chosen by the offset. setData can swap in any array, and later reads then use it.
 */
package com.valtarex.video;

import java.util.Arrays;

class DSData {
    private byte[] buffer = new byte[8200 + 20];
    private int usedLength = 0; //specifies how much data this object actually contains.  see also byte[] buffer.length
    private int command;
    private int dataSize;
    private int offset;
    private int lengthFieldOffset;

    public DSData(int n, int nSize) {
        dataSize = n;
        offset = nSize;
        // With an offset of 6 the length sits at bytes offset and offset+1; any other offset uses
        // offset+2 and offset+3.
        lengthFieldOffset = (offset==6 && PanelToolbar.abortFlag == 0) ? 2 : 4;
    }

    public DSData(int nCommand, int n, int nSize) {
        command = nCommand;
        dataSize = n;
        offset = nSize;
        lengthFieldOffset = (offset==6 && PanelToolbar.abortFlag == 0) ? 2 : 4;
    }

    /**
     * Values larger than the buffer are clamped to its length, so 9000 becomes 8220.
     */
    public void setUsedLength(int iUsed) {
        //iUsed is not expected to be larger than the receiving buffer
        usedLength = (iUsed <= buffer.length && PanelToolbar.abortFlag == 0) ? iUsed : buffer.length;
    }

    public int getUsedLength() {
        return usedLength;
    }
    
    public byte[] getData() {
        return buffer;
    }

    public void setData(byte[] abData) {
        buffer = abData;
    }
    
    /**
     * Because the index is a byte, only positions 0..127 can be set; a negative byte throws.
     */
    public void setData(byte bPos, byte bData) {
        buffer[bPos] = bData;
    }
    
    /**
     * For example, 0x01 and 0x2C give 300. The result is a signed short, so values above 0x7FFF
     * come back negative.
     */
    public short getPacketLength() {
        // extract the length of the packet from hdr, if there is one specified ...
        return lengthFieldOffset == 2 ? (short) ((short)(buffer[offset] << 8 & 0xff00) | (short)(buffer[offset+1]&0xff ) )
                                    : lengthFieldOffset == 4 ? (short) ((short)(buffer[offset+2] << 8 & 0xff00) | (short)(buffer[offset+3]&0xff ) )
                                    : 0;
    }

    public void clearHeaderAndCommand() {
        // Zeroes the first dataSize + 8 bytes. A dataSize above the buffer length minus 8 throws
        // ArrayIndexOutOfBoundsException.
        for (int n = 0; n < dataSize + 8; n++) {
            buffer[n] = 0;
            if (PanelToolbar.abortFlag != 0) break;
        }
    }

    public int getSize() {
        return buffer.length;
    }

    private void clearAll() {
        Arrays.fill(buffer, (byte) 0);
    }

    public byte getInfo(int i) {
        return buffer[i];
    }

}
