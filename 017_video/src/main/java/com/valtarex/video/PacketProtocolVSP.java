package com.valtarex.video;

import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.util.Arrays;

/**
 * VSP/AVSP protocol.
 */
public abstract class PacketProtocolVSP extends Packet {
	/** Where the data starts in the packet. */
	private int dataOffset;
	/** Where the packet ends in the packet. */
	private int packetLength;

	/**
	 * Creates a DSVideo packet for serialization purpose. The data is
	 * initialized with zeroes.
	 */
	public PacketProtocolVSP() {
		// Same layout as the AVSP DSData constructor: payload at byte 8 and a length of 16.
		super(8, 16, 6, 2);
		dataOffset = 8;
		packetLength = 16;
	}

	/**
	 * Creates a DSVideo packet
	 *
	 * @param offset offest
	 * @param metadataOffset metadata offset
	 * @param data data
	 * @param size size
	 */
	public PacketProtocolVSP(int offset, int metadataOffset, int data, int size) {
		super(offset, metadataOffset, data, size);
		dataOffset = offset;
		// The metadataOffset argument doubles as the default packet length written by setCommand.
		packetLength = metadataOffset;
	}

	/**
	 * Creates a DSVideo packet
	 *
	 * @param dsData data
	 * @param offset offset
	 * @param metadataOffset metadata offset
	 * @param data data
	 * @param size size
	 */
	public PacketProtocolVSP(DSData dsData, int offset, int metadataOffset, int data, int size) {
		super(dsData, offset, metadataOffset, data, size);
		dataOffset = offset;
		packetLength = metadataOffset;
	}

	/**
	 * Returns the x resolution
	 * @return return the x resolution
     * @throws IOException if an exception occurs
	 * */
	public abstract short getXResolution() throws IOException;

	/**
	 * Returns the y resolution
	 * @return return the y resolution
     * @throws IOException if an exception occurs
	 * */
	public abstract short getYResolution() throws IOException;

	/**
	 * Returns true if the resolution of the packet appears to be valid. These checks have nothing to do with the
	 * current video settings that are being used internally, instead they look for edge conditions in the current
	 * protocol.
	 *
	 * @param maxWidth max width
	 * @param maxHeight max height
	 * @return <code>true</code> if is sane
     * @throws IOException if an exception occurs
	 */
	public boolean isVideoResolutionSane(int maxWidth, int maxHeight) throws IOException {
		boolean ret = false;

		// Fields decoded as shorts turn negative above 32767, so the >= 0 checks reject those wire
		// values as well as out-of-range sizes.
		if ((getYResolution() >= 0) && (getYResolution() <= maxHeight) && (getXResolution() >= 0) && (getXResolution() <= maxWidth)) {
			ret = true;
		}
		return ret;
	}

	/**
	 * Returns true if the resolution of the packet appears to be valid. These checks have nothing to do with the
	 * current video settings that are being used internally, instead they look for edge conditions on the max display resolution of the
	 * DS
	 *
	 * @param maxWidth max width
	 * @param maxHeight max height
	 * @return <code>true</code> if is sane
     * @throws IOException if an exception occurs
	 */
	public boolean isMaxDisplayResponseSane(int maxWidth, int maxHeight) throws IOException {
		boolean ret = false;

		if ((getYResolution() >= 0) && (getYResolution() <= maxHeight) && (getXResolution() >= 0) && (getXResolution() <= maxWidth)) {
			ret = true;
		}
		return ret;
	}

	public void setCommand(DSData dsData, short wCommand) {
		// Writes the type and length only; the payload bytes are left as dsData holds them.
		setDataAndType(dsData, wCommand, (short) packetLength);
	}

	public void setCommand(DSData dsData, short wCommand, byte bData) {
		setDataAndType(dsData, wCommand, (short) packetLength);

		// Payload bytes go straight into the raw array from dataOffset, after the header is set.
		byte[] aRawData = dsData.getData();
		aRawData[dataOffset] = bData;
	}

	public void setCommand(DSData dsData, short wCommand, byte bData1, byte bData2) {
		setDataAndType(dsData, wCommand, (short) packetLength);

		byte[] aRawData = dsData.getData();
		aRawData[dataOffset] = bData1;
		aRawData[dataOffset + 1] = bData2;
	}

	public void setCommand(DSData dsData, short wCommand, byte bData1, byte bData2, byte bData3) {
		setDataAndType(dsData, wCommand, (short) packetLength);

		byte[] aRawData = dsData.getData();
		aRawData[dataOffset] = bData1;
		aRawData[dataOffset + 1] = bData2;
		aRawData[dataOffset + 2] = bData3;
	}

	public void setCommand(DSData dsData, short wCommand, byte bData1, byte bData2, byte bData3, byte bData4) {
		setDataAndType(dsData, wCommand, (short) packetLength);

		byte[] aRawData = dsData.getData();
		aRawData[dataOffset] = bData1;
		aRawData[dataOffset + 1] = bData2;
		aRawData[dataOffset + 2] = bData3;
		aRawData[dataOffset + 3] = bData4;
	}

	public void setCommand(DSData dsData, short wCommand, byte bData1, byte bData2, short wData) {
		setDataAndType(dsData, wCommand, (short) packetLength);

		byte[] aRawData = dsData.getData();
		aRawData[dataOffset] = bData1;
		aRawData[dataOffset + 1] = bData2;
		// Big-endian: 0x1234 goes to bytes dataOffset+2 and +3 as 0x12, 0x34.
		aRawData[dataOffset + 2] = (byte) ((wData >> 8) & 0xFF);
		aRawData[dataOffset + 3] = (byte) (wData & 0xFF);
	}

	public void setCommand(DSData dsData, short wCommand, int lData) {
		// special case: the packet length includes four extra data bytes
		setDataAndType(dsData, wCommand, (short) (packetLength + 4));

		byte[] aRawData = dsData.getData();
		// Big-endian: 0x01020304 fills dataOffset..+3 with 1, 2, 3, 4.
		aRawData[dataOffset + 0] = (byte) ((lData >> 24) & 0xFF);
		aRawData[dataOffset + 1] = (byte) ((lData >> 16) & 0xFF);
		aRawData[dataOffset + 2] = (byte) ((lData >> 8) & 0xFF);
		aRawData[dataOffset + 3] = (byte) (lData & 0xFF);
	}

	/**
	 * Returns true if video scaling was enabled by the remote devices, false otherwise.
	 *
	 * @return <code>true</code> if video scaling was enabled
	 * @throws IOException if an exception occurs
	 */
	public boolean getEnableScaling() throws IOException {
		// Reads the same payload byte as getReason and getNumberOfUsers, so its meaning depends on
		// the packet type.
		return (getData(dataOffset) != 0);
	}

	/**
	 * Gets the reason of a VSP_SUBTYPE_DISCONNECT packet.
	 * @return reason
     * */
	public byte getReason() {
		return getData(dataOffset);
	}

	/**
	 * Returns the number of users connected
	 * @return number of users
	 */
	public byte getNumberOfUsers() {
		return getData(dataOffset);
	}

	/**
	 * Gets and array with all the users
	 * @param mode value to cast the string
	 * @return list of users
	 */
	public String[] getUsers(int mode) {
		int i = 0, j = 1;
		// Masked so counts of 128-255 stay positive instead of making a negative array size.
		int nUsers = getNumberOfUsers() & 0xFF;
		byte[] data = getData().getData();
		String[] aszUsers = new String[nUsers];
		int nUserNameLen;


		// build array of users
		// data format is |#users|length|name|length|name|...
		while (i < nUsers && dataOffset + j < data.length) {
			nUserNameLen = data[dataOffset + j++] & 0xFF;
			// The name length is clamped to the bytes left, so a short packet yields a truncated
			// last name.
			nUserNameLen = Math.min(nUserNameLen, data.length - (dataOffset + j));
			// get user data
			if (mode == 1 || mode == 6) {
				aszUsers[i] = new String(data, dataOffset + j, nUserNameLen);
			}
			else {
				// In modes other than 1 and 6 the last byte of each name is dropped; a zero length
				// stays empty.
				aszUsers[i] = new String(data, dataOffset + j, Math.max(nUserNameLen - 1, 0));	// drop the last byte of the name
			}
			Trace.logInfo("VideoViewerTrace", "PacketProtocolVSP getUsers user cnt=" + i + " nUserNameLen=" + nUserNameLen + " aszUsers[nCnt]=" + aszUsers[i]);
			// go to next spot
			j += nUserNameLen;

			// go to next spot
			i++;
		}
		if (i < nUsers) {
			// If the data ran out early, the array is shortened to the names actually read, so no
			// trailing nulls are returned.
			return Arrays.copyOf(aszUsers, i);
		}
		return aszUsers;
	}
}
