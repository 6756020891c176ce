/*
 * Holds one packet in an 8220-byte buffer, together with its used length and the offsets needed to
 * read it. getData hands out the buffer itself, so callers write bytes in place. setData(byte[])
 * swaps in another array, whose length getSize then reports.
 */
package com.valtarex.vm;

import java.util.Arrays;

class DSData {

    private byte data[] = new byte[8220];
    private int usedLength;
    private int offset;
    private int commandLength;
    private int packetLengthOffset;

    public DSData(int offset, int commandLength, int packetLengthOffset) {
        usedLength = 0;
        this.offset = offset;
        this.commandLength = commandLength;
        this.packetLengthOffset = packetLengthOffset;
    }

    public DSData(int commandLength, int packetLengthOffset) {
        usedLength = 0;
        this.commandLength = commandLength;
        this.packetLengthOffset = packetLengthOffset;
    }

    public void setUsedLength(int value) {
        usedLength = value;
    }

    public int getUsedLength() {
        return usedLength;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte data[]) {
        this.data = data;
    }

    /**
     * The index is a byte, so only positions 0 to 127 can be reached; a negative index throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setData(byte index, byte value) {
        data[index] = value;
    }

    public int getPacketLength() {
        // Reads four bytes big-endian from packetLengthOffset, so bytes 00 00 01 2C give 300; the
        // first byte needs no mask because its sign bits are shifted out.
        return ((data[packetLengthOffset] << 24)
                | ((data[packetLengthOffset + 1] << 16) & 0xFF0000)
                | ((data[packetLengthOffset + 2] << 8) & 0xFF00) | (data[packetLengthOffset + 3] & 0xFF));
    }

    public void clearHeaderAndCommand() {
        // Zeroes the first 8 + commandLength bytes; with a command length of 16 that is bytes 0 to
        // 23.
        for (int i = 0; i < 8 + commandLength; i++) {
            data[i] = 0;
            if (JFrameVirtualMedia.H)
                break;
        }

    }

    /**
     * Returns the size of the internal byte array.
     * @return The size of the internal byte array.
     */
    public int getSize() {
        return data.length;
    }

    private void clearAll() {
        Arrays.fill(data, (byte) 0x00);
    }

    /**
     * Gets info at specified index.
     *
     * @param infoIndex
     *            The index of the info desired.
     * @return byte The indexed byte.
     */
    public byte getInfo(int infoIndex) {
        return data[infoIndex];
    }

}
