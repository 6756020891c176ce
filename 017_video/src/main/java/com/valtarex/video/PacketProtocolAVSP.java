package com.valtarex.video;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.util.ResourceManager;

import java.io.IOException;
import java.util.Properties;

/**
 * Encapsulates video packets
 * DS use header of 8 bytes and payload of 8 bytes
 */
class PacketProtocolAVSP extends PacketProtocolVSP {
	/**
	 * Localized strings for this class are read from this bundle, such as the local user name
	 * shown for a preemption.
	 */
	static final ResourceManager resourceManager = ResourceManager.getManager("com.valtarex.video.Res");

	/**
	 * Answer to a share request that nobody answered before it timed out (1 rejects, 2 and 3 are
	 * the user's accepting answers).
	 */
	static final int DISCONNECT_REQUEST_RESPONSE_SHARE_AUTO_ACCEPT = 4;

	/**
	 * Creates a DSVideo packet for serialization purpose. The data is
	 * initialized with zeroes.
	 */
	public PacketProtocolAVSP() {
		// Same layout as the DSData constructor: payload at byte 8, default packet length 16.
		super();
	}

	/**
	 * Creates a DSVideo packet
	 *
	 * @param data data ds
	 */
	public PacketProtocolAVSP(DSData data) {
		// Payload starts at byte 8 and the default packet length is 16. Bytes 0-3 hold the pattern
		// and bytes 4-5 the packet type.
		super(data, 8, 16, 6, 2);
	}

	/**
	 * Returns the packet type stored in bytes 4 and 5.
	 */
	public short getPacketType() {
		// Big-endian with both bytes masked so sign extension cannot leak in; bytes 0x03, 0x10
		// give 784.
		return (short) ((getData(4) << 8 & 0xff00) | (getData(5) & 0x00ff));
	}

	/**
	 * Stores the packet type in bytes 4 and 5.
	 */
	@Override
	public void setPacketType(short value) {
		// Big-endian: 513 becomes 0x02 in byte 4 and 0x01 in byte 5.
		byte type1 = (byte) ((value >> 8) & 0x00FF);
		byte type2 = (byte) (value & 0x00FF);
		super.setData(type1, 4);
		super.setData(type2, 5);
	}

	/**
	 *  Sets the recognizable pattern
	 *      This field contains unique 4 bytes "BEEF".
	 *      This pattern is mainly used for synchronization check on non byte-oriented interface
	 *      such as USB to MAC OS driver interface.
	 *      ASCII "BEEF" will be set automatically in
	 *      the appropriate location in the packet when PacketType
	 *      is set. This function is only needed for non byte-oriented
	 *      interface.
	 */
	public void setPacketRecognizablePattern() {
		// Writes only bytes 0-3, so the packet type and payload are left untouched.
		super.setData((byte) 'B', 0);
		super.setData((byte) 'E', 1);
		super.setData((byte) 'E', 2);
		super.setData((byte) 'F', 3);
	}

	/**
	 * (PC) Sets key information to DSData object.
	 *
	 * @param data data
	 * @throws IOException if an exception occurs
	 */
	public void setKeyboardData(DSData data) throws IOException {
		// Type 512, length 16. The key itself is filled in by setKeyboardCommand.
		setDataAndType(data, (short) 512, (short) 16);
	}

	/**
	 * (PC) Sets key information to DSVideo object.
	 * The protocol used VSP is only supports USB key code
	 *
	 * @param bKeyMake is make the keyboard information
	 * @param nUSBKeyCode the key code
	 * @return TRUE if key mapping was found, FALSE otherwise
	 */
	public boolean setKeyboardCommand(boolean bKeyMake, int nUSBKeyCode) {
		boolean ret = false;      // assume not supported

		Trace.logInfo("VideoViewerTrace", "setKeyboardCommand nUSBKeyCode: " + nUSBKeyCode +
				" bKeyMake:" + bKeyMake);
		// A zero key code writes nothing, and the method then reports false.
		if (nUSBKeyCode != 0) {
			super.setData((byte) 1, 8);
			// The byte is inverted from the flag: 0 for a make (press), 1 for a break (release).
			super.setData(bKeyMake ? (byte) 0 : (byte) 1, 9);
			// Big-endian key code: 0x00E1 gives 0x00 in byte 10 and 0xE1 in byte 11.
			super.setData((byte) ((nUSBKeyCode >> 8) & 0xFF), 10);
			super.setData((byte) (nUSBKeyCode & 0xFF), 11);
			ret = true;
		}

		if (!ret) {
			Trace.logInfo("VideoViewerTrace", "(setKeyboardCommand) unknown keyboard character:" + nUSBKeyCode);
		}
		return ret;
	}

	/**
	 * (PC) Sets mouse information to DSData object.
	 *
	 * @param data Contains the information that will be send to the DS.
	 * @param bLeft Left button state.
	 * @param bMid Middle button state.
	 * @param bRight Right button state.
	 * @param bExtended1 Extended button 1 state.
	 * @param bExtended2 Extended button 2 state.
	 * @param bWheel If != 0 wheel was moved
	 * @param wX Horizontal mouse position.
	 * @param wY Vertical mouse position.
	 * @throws IOException if an exception occurs
	 */
	public void setCmdMouseData(DSData data, boolean bLeft, boolean bMid, boolean bRight, boolean bExtended1, boolean bExtended2,
			short bWheel, short wX, short wY) throws IOException {
		// Type 513 for absolute position. The relative variant differs only in its type.
		setDataAndType(data, (short) 513, (short) 16);
		// Bit values are left 1, right 2, middle 4, extended 8 and 16, so left plus right gives 3.
		byte cButtons = 0;

		if (bLeft) {
			cButtons = (byte) (cButtons | 1);
		}
		if (bMid) {
			cButtons = (byte) (cButtons | 4);
		}
		if (bRight) {
			cButtons = (byte) (cButtons | 2);
		}
		if (bExtended1) {
			cButtons = (byte) (cButtons | 8);
		}
		if (bExtended2) {
			cButtons = (byte) (cButtons | 16);
		}

		super.setData((byte) 0, 8);
		super.setData(cButtons, 9);       // Button state
		// X, Y and wheel follow as big-endian 16-bit values in bytes 10-15; a wheel of -1 is sent
		// as 0xFF 0xFF.
		super.setData((byte) ((wX >> 8) & 0xFF), 10);
		super.setData((byte) (wX & 0xFF), 11);
		super.setData((byte) ((wY >> 8) & 0xFF), 12);
		super.setData((byte) (wY & 0xFF), 13);
		super.setData((byte) ((bWheel >> 8) & 0xFF), 14);
		super.setData((byte) (bWheel & 0xFF), 15);
	}

	/**
	 * Sends relative mouse data
	 * @param data data
	 * @param bLeft buton left
	 * @param bMid middle button
	 * @param bRight right button
	 * @param bExtended1 button extendido
	 * @param bExtended2 button extendido
	 * @param bWheel wheel
	 * @param wX x
	 * @param wY y
	 * @throws IOException if an exception occurs
	 */
	public void setCmdMouseDataRelative(DSData data, boolean bLeft, boolean bMid, boolean bRight, boolean bExtended1, boolean bExtended2,
			short bWheel, short wX, short wY) throws IOException {
		// Type 521 marks the X and Y values as deltas. The byte layout matches setCmdMouseData.
		setDataAndType(data, (short) 521, (short) 16);
		byte cButtons = 0;

		if (bLeft) {
			cButtons = (byte) (cButtons | 1);
		}
		if (bMid) {
			cButtons = (byte) (cButtons | 4);
		}
		if (bRight) {
			cButtons = (byte) (cButtons | 2);
		}
		if (bExtended1) {
			cButtons = (byte) (cButtons | 8);
		}
		if (bExtended2) {
			cButtons = (byte) (cButtons | 16);
		}

		super.setData((byte) 0, 8);
		super.setData(cButtons, 9);       // Button state
		super.setData((byte) ((wX >> 8) & 0xFF), 10);
		super.setData((byte) (wX & 0xFF), 11);
		super.setData((byte) ((wY >> 8) & 0xFF), 12);
		super.setData((byte) (wY & 0xFF), 13);
		super.setData((byte) ((bWheel >> 8) & 0xFF), 14);
		super.setData((byte) (bWheel & 0xFF), 15);
	}

	/**
	 * Sends video parameters correspond to mux (USB/PS2)
	 * @param data data
	 * @param nVideoEnable video enable
	 * @param nHorizontalOffset horizontal offset
	 * @param nVerticalOffset vertical offset
	 * @param bForceUncompress make uncompress
	 * @param nFramePerSecond frame per second
	 * @param nInterlaceLines interlace lines
	 * @param nImageQuality image quality
	 * @param nNoiseThreshold noise threshold
	 * @param nHorizontalResolution horizontal resolution
	 * @param nVerticalResolution vertical resolution
	 * @param nPriorityThreshold priority
	 * @param nCleanInvolveThreshold clean involve threshold
	 * @param nJPEGSampleMode jpeg sample mode
	 * @param bEnableScan enable scan
	 * @throws IOException if an exception occurs
	 */
	public void setCmdVideoParameters(DSData data, short nVideoEnable, short nHorizontalOffset, short nVerticalOffset, boolean bForceUncompress,
			short nFramePerSecond, short nInterlaceLines, short nImageQuality, short nNoiseThreshold, short nHorizontalResolution, short nVerticalResolution,
			short nPriorityThreshold, short nCleanInvolveThreshold, byte nJPEGSampleMode, boolean bEnableScan) throws IOException {
		// Type 784 with length 36. The 16-bit fields take bytes 8-29 big-endian, then single bytes
		// 30-32.
		setDataAndType(data, (short) 784, (short) 36);
		super.setData((byte) ((nVideoEnable >> 8) & 0xFF), 8);
		super.setData((byte) (nVideoEnable & 0xFF), 9);
		super.setData((byte) ((nHorizontalOffset >> 8) & 0xFF), 10);
		super.setData((byte) (nHorizontalOffset & 0xFF), 11);
		super.setData((byte) ((nVerticalOffset >> 8) & 0xFF), 12);
		super.setData((byte) (nVerticalOffset & 0xFF), 13);
		super.setData((byte) ((nFramePerSecond >> 8) & 0xFF), 14);
		super.setData((byte) (nFramePerSecond & 0xFF), 15);
		super.setData((byte) ((nInterlaceLines >> 8) & 0xFF), 16);
		super.setData((byte) (nInterlaceLines & 0xFF), 17);
		super.setData((byte) ((nImageQuality >> 8) & 0xFF), 18);
		super.setData((byte) (nImageQuality & 0xFF), 19);
		super.setData((byte) ((nNoiseThreshold >> 8) & 0xFF), 20);
		super.setData((byte) (nNoiseThreshold & 0xFF), 21);
		super.setData((byte) ((nHorizontalResolution >> 8) & 0xFF), 22);
		super.setData((byte) (nHorizontalResolution & 0xFF), 23);
		super.setData((byte) ((nVerticalResolution >> 8) & 0xFF), 24);
		super.setData((byte) (nVerticalResolution & 0xFF), 25);
		super.setData((byte) ((nPriorityThreshold >> 8) & 0xFF), 26);
		super.setData((byte) (nPriorityThreshold & 0xFF), 27);
		super.setData((byte) ((nCleanInvolveThreshold >> 8) & 0xFF), 28);
		super.setData((byte) (nCleanInvolveThreshold & 0xFF), 29);
		// The byte order does not follow the parameter order: bForceUncompress comes fourth in the
		// list but is written last, at byte 32.
		super.setData(nJPEGSampleMode, 30);
		super.setData(bEnableScan ? (byte) 1 : (byte) 0, 31);
		super.setData(bForceUncompress ? (byte) 1 : (byte) 0, 32);
	}

	/**
	 * Sends the screen size to be use during the session management
	 * @param data data
	 * @param nWidth width
	 * @param nHeight height
	 * @throws IOException if an exception occurs
	 */
	public void setCmdSetDisplayArea(DSData data, short nWidth, short nHeight) throws IOException {
		// Type 770. Width goes in bytes 8-9 and height in bytes 10-11, both big-endian.
		setDataAndType(data, (short) 770, (short) 16);
		super.setData((byte) ((nWidth >> 8) & 0xFF), 8);
		super.setData((byte) (nWidth & 0xFF), 9);
		super.setData((byte) ((nHeight >> 8) & 0xFF), 10);
		super.setData((byte) (nHeight & 0xFF), 11);
	}

	/**
	 *  Sends the user video controls
	 * @param data data
	 * @param nCmdType cmd type
	 * @param nValue value
	 * @throws IOException if an exception occurs
	 */
	public void setCmdVideoControl(DSData data, short nCmdType, short nValue) throws IOException {
		// The caller's nCmdType becomes the packet type, so one method serves every video control.
		setDataAndType(data, nCmdType, (short) 16);
		super.setData((byte) ((nValue >> 8) & 0xFF), 8);
		super.setData((byte) (nValue & 0xFF), 9);
	}

	/**
	 * Sends video mode char
	 * @param data data
	 * @param iSupportedVideoColorDepths video depth
	 * @param bVideoEngineColorDepth video engine
	 * @param bVideoEngine2ColorDepth video engine
	 * @throws IOException if an exception
	 */
	public void setCmdSetColorDepth(DSData data, byte iSupportedVideoColorDepths,
			byte bVideoEngineColorDepth, byte bVideoEngine2ColorDepth) throws IOException {
		// Type 1027. Byte 8 is zeroed and the three depth bytes follow in bytes 9-11.
		setDataAndType(data, (short) 1027, (short) 16);
		super.setData((byte) 0, 8);
		super.setData(iSupportedVideoColorDepths, 9);
		super.setData(bVideoEngineColorDepth, 10);
		super.setData(bVideoEngine2ColorDepth, 11);
	}

	/**
	 * Get LED status Scroll lock
	 * @return LED status Scroll lock.
	 * @throws IOException if an exception occurs
	 */
	public boolean isLEDStatusScrollLock() throws IOException {
		// All four LED flags share byte 8 (scroll 1, num 2, caps 4, kana 8), so any mix can be set
		// at once.
		return (super.getData(8) & 0x01) != 0;
	}

	/**
	 * Get LED status Num lock
	 * @return LED status Num lock.
	 * @throws IOException if an exception occurs
	 */
	public boolean isLEDStatusNumLock() throws IOException {
		return (super.getData(8) & 0x02) != 0;
	}

	/**
	 * Get LED status Caps lock
	 * @return LED status Caps lock.
	 * @throws IOException if an exception occurs
	 */
	public boolean isLEDStatusCapsLock() throws IOException {
		return (super.getData(8) & 0x04) != 0;
	}

	/**
	 * Get LED status Kana lock
	 * @return LED status Kana lock.
	 * @throws IOException if an exception occurs
	 */
	public boolean isLEDStatusKanaLock() throws IOException {
		return (super.getData(8) & 0x08) != 0;
	}

	/**
	 * Returns the number of video clients acknowledged
	 * @return count
     * @throws IOException if an exception occurs
	 * */
	public int getAckCount() throws IOException {
		// Byte 8 means different things per packet type, so the caller must check the type first.
		// The byte is sign-extended, so 0x80 and up come back negative.
		return super.getData(8);
	}

	/**
	 * Returns the current ACC mode
	 * @return ACC mode
     * @throws IOException if an exception occurs
	 * */
	public int getAccSetting() throws IOException {
		return super.getData(8);
	}

	/** Returns the video x resolution from the packet */
	public short getXResolution() throws IOException {
		// Values above 32767 on the wire come back negative from these short getters.
		return (short) ((super.getData(8) << 8 & 0xff00) | (super.getData(9) & 0x00ff));
	}

	/** Returns the video y resolution from the packet */
	public short getYResolution() throws IOException {
		return (short) ((super.getData(10) << 8 & 0xff00) | (super.getData(11) & 0x00ff));
	}

	/** Returns the video mode information from the packet */
	public short getVideoMode() throws IOException {
		return (short) ((super.getData(12) << 8 & 0xff00) | (super.getData(13) & 0x00ff));
	}

	/** Returns the brightness from the packet */
	public short getBrightness() throws IOException {
		return (short) ((super.getData(8) << 8 & 0xff00) | (super.getData(9) & 0x00ff));
	}

	/** Returns the contrast from the packet*/
	public short getContrast() throws IOException {
		return (short) ((super.getData(10) << 8 & 0xff00) | (super.getData(11) & 0x00ff));
	}

	/** Returns the horizontal position from the packet*/
	public short getHorizontalPosition() throws IOException {
		return (short) ((super.getData(12) << 8 & 0xff00) | (super.getData(13) & 0x00ff));
	}

	/** Returns the vertical position from the packet*/
	public short getVerticalPosition() throws IOException {
		return (short) ((super.getData(14) << 8 & 0x0ff0) | (super.getData(15) & 0x00ff));
	}

	/** Returns the width from the packet*/
	public short getWidth() throws IOException {
		return (short) ((super.getData(16) << 8 & 0xff00) | (super.getData(17) & 0x00ff));
	}

	/** Returns the fine from the packet */
	public short getFine() throws IOException {
		return (short) ((super.getData(18) << 8 & 0xff00) | (super.getData(19) & 0x00ff));
	}

	/** Returns the horizontal resolution from the packet */
	public short getHorizontalResolution() throws IOException {
		return (short) ((super.getData(20) << 8 & 0xff00) | (super.getData(21) & 0x00ff));
	}

	/** Returns the vertical resolution from the packet */
	public short getVerticalResolution() throws IOException {
		return (short) ((super.getData(22) << 8 & 0xff00) | (super.getData(23) & 0x00ff));
	}

	/** Returns the noise threshold from the packet */
	public short getNoiseThreshold() throws IOException {
		return (short) ((super.getData(24) << 8 & 0xff00) | (super.getData(25) & 0x00ff));
	}

	/** Returns the priority threshold from the packet */
	public short getPriorityThreshold() throws IOException {
		return (short) ((super.getData(26) << 8 & 0xff00) | (super.getData(27) & 0x00ff));
	}

	/** Returns the video color depth from the packet */
	public int getColorDepth() throws IOException {
		byte depth = super.getData(8);
		// A zero in byte 9 forces a result of 3 whatever byte 8 holds.
		if (super.getData(9) == 0) {
			depth = 3;
		}
		return depth;
	}

	/** Returns the video background refresh flag from the packet */
	public boolean getBackgroundRefresh() throws IOException {
		boolean ret = false;
		// Only exactly 1 counts as set; any other nonzero value gives false.
		if (super.getData(10) == 1) {
			ret = true;
		}
		return ret;
	}

	/** Returns the disconnect status from a disconnect packet */
	public byte getDisconnectStatus() throws IOException {
		return super.getData(9);
	}

	/** Returns the Share Mode Request Tag ID from a Request packet */
	public short getShareRequestId() throws IOException {
		return (short) ((super.getData(8) << 8 & 0xff00) | (super.getData(9) & 0x00ff));
	}

	/** Returns the Share Mode Request Accept TimeOut from a Request packet */
	public byte getShareRequestTimeout() throws IOException {
		return super.getData(10);
	}

	/** Returns the Share Mode Request USER String from a Request packet */
	public String getShareRequestUsername() throws IOException {
		byte[] data = super.getData().getData();
		int nCursor = 11;

		// The scan stops at a NUL byte, the end of the array, or byte 64, whichever comes first.
		while (nCursor < 8 * 8 && nCursor < data.length && data[nCursor] != 0) {
			nCursor++;
		}
		// The length is nCursor - 11: "ab" followed by NUL at byte 13 gives nCursor 13 and a
		// length of 2.
		return (new String(data, 11, nCursor - 8 - 3));
	}

	/** Returns the Share Mode Accept Cancel Reason from a Request packet */
	public byte getCancelReason() throws IOException {
		return super.getData(8);
	}

	/** Gets the Share Mode Cancel Time-Out */
	public byte getDisconnectTimeout() throws IOException {
		return super.getData(10);
	}

	/**
	 * Gets the Protocol Major Version given DS is using.
	 * @return protocol major version
	 */
	public byte getProtocolMajorVersion() {
		return super.getData(8);
	}

	/**
	 * Gets the Protocol Minor Version given DS is using.
	 * @return protocol minor version
	 */
	public byte getProtocolMinorVersion() {
		return super.getData(9);
	}

	/**
	 * Sends a response to VideoClient Confirm
	 * @param data packet data.
	 * @param bConfirm If 0, video gets canceled; otherwise, video is allowed to be displayed.
	 * @throws IOException if an exception occurs
	 */
	public void setCmdVideoConfirm(DSData data, byte bConfirm) throws IOException {
		// Only the low byte of the packet type is cleared, so the high byte keeps whatever data
		// already held in byte 4.
		super.setData(data);
		super.setPacketLength((short) 16);
		super.setData((byte) 0, 5);  // clear the low byte of the packet type
		super.setData(bConfirm, 8);
	}

	/**
	 * Sends a response to the Share Mode Request
	 * @param data packet data.
	 * @throws IOException if an exception occurs
	 */
	public void setCmdPreemptionRejectionResponse(DSData data) throws IOException {
		// Type 1042 with no payload bytes.
		setDataAndType(data, (short) 1042, (short) 16);
	}

	/**
	 * Returns the video message type
	 * @return packet type
	 * */
	public byte getPacketTypeVideo() {
		// Only the low byte of the packet type is returned.
		return super.getData(5);
	}

	/** Returns locked status for Vm from a message packet */
	public byte getLockedStatus() {
		return super.getData(8);
	}

	/** Returns the status of any VM accessibility */
	public byte getReserveStatus() {
		return super.getData(8);
	}

	/** Returns the available status of vm*/
	public byte getVmAvailableStatus() {
		return super.getData(8);
	}

	/** Returns whether the current user can reject a preemption request on the VM or not */
	public boolean canUserRejectPreemption() throws IOException {
		// Byte 9 carries flags: 0x80 for the right to reject, 0x20 for a local preemption.
		return (super.getData(9) & 0x80) != 0;
	}

	/** Returns whether this user is currently preempting or not */
	public boolean isLocalUserPreempting() throws IOException {
		return (super.getData(9) & 0x20) != 0;
	}

	/** Returns number of seconds  the DS is waiting for the accept from the user before forcefully disconnect the current user */
	public int getPreemptionTimeout() throws IOException {
		// Masked so the timeout reads 0-255 seconds; 0xB4 gives 180 instead of -76.
		return (0x00ff & super.getData(10));
	}

	/** Returns the user name that has requested the preemption */
	public String getUserRequestingPreemption() throws IOException {
		int nDisconnectReason = getDisconnectReason();
		String userRequestingPreemption;
		//  For reason 0, or reason 5 when the local user is not preempting, the name
		//  comes from the packet; otherwise the localized "local user" name is returned
		if (nDisconnectReason == 0 ||
				(nDisconnectReason == 5 && isLocalUserPreempting() == false)) {
			byte[] data = super.getData().getData();
			// The length byte at 11 is clamped to the bytes after offset 12, so an oversized
			// length cannot read past the array.
			int length = Math.min(data[11] & 0xFF, Math.max(data.length - 12, 0));
			userRequestingPreemption = new String(data, 12, length);
		}
		else {
			userRequestingPreemption = resourceManager.getString("PacketProtocolAVSP_LOCAL_USER");
		}
		return userRequestingPreemption;
	}

	/**
	* @return true if exclusive mode was acknowledged
	*/
	public boolean isExclusiveModeActive() throws IOException {
		// The mask makes only the unsigned value 1 count; any other value is false.
		return ((super.getData(8) & 0xFF)== 1);
	}

	/**
	 * Returns an array of "prop type" (first byte) and the boolean values (second byte)
	 * @return User privilege properties
     * @throws IOException if an exception occurs
	 * */
	public Properties getUserPrivilegeProperties() throws IOException {
		// The count is a signed byte, so 0x80 and above give a negative count and an empty result.
		int noProps = getData(8);
		Properties prop = new Properties();
		// j starts at 1 because byte 8 holds the count. Each entry is type, length, then data.
		int i = 0, j = 1;
		//The properties are in format - [property1 name][length1][data1][property2 name][length2][data2]..
		while (i < noProps) {
			byte prop_type = getData(8 + j++);
			byte length = getData(8 + j++);
			Boolean prop_value;
			switch (prop_type) {
			case 1:
			case 2:
			case 3:
				// Only the first data byte is read; any nonzero value means true.
				prop_value = new Boolean(getData(8 + j) != 0);
				// The key is the type as a decimal string, for example "2".
				prop.put(new String(prop_type + ""), prop_value);
				j += length;
				break;
			default:
				// Unknown types are skipped by their length so the entries after them stay
				// aligned.
				j += length;
				break;
			}
			i++;
		}
		return prop;
	}

	private int getDisconnectReason() throws IOException {
		return super.getData(8);
	}

	/**
	 * Dumps Packet header to debugger
	 */
	public void dumpPacketHeader() {
		// Bytes are sign-extended before hex conversion, so 0x80 prints as "ffffff80".
		Trace.logError("VideoViewerTrace", "(PacketProtocolAVSP dumpPacketHeader) Packet data: ["
				+ Integer.toHexString(super.getData(0)) + "] [" + Integer.toHexString(super.getData(1)) + "] ["
				+ Integer.toHexString(super.getData(2)) + "] [" + Integer.toHexString(super.getData(3)) + "] ["
				+ Integer.toHexString(super.getData(4)) + "] [" + Integer.toHexString(super.getData(5)) + "] ["
				+ Integer.toHexString(super.getData(6)) + "] [" + Integer.toHexString(super.getData(7)) + "] ["
				+ Integer.toHexString(super.getData(8)) + "] [" + Integer.toHexString(super.getData(9)) + "] ["
				+ Integer.toHexString(super.getData(10)) + "] [" + Integer.toHexString(super.getData(11)) + "] ["
				+ Integer.toHexString(super.getData(12)) + "] [" + Integer.toHexString(super.getData(13)) + "] ["
				+ Integer.toHexString(super.getData(14)) + "] [" + Integer.toHexString(super.getData(15)) + "]");
	}
}
