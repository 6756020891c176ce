package com.valtarex.video;

import java.security.SecureRandom;

/**
 * Per-connection login and session state. Capability and session flags are bit tests on
 * sharePreemptionMode and videoSessionType, so setting either field changes several answers at
 * once.
 */
public class AVSPStatus {
	/**
	 * -1 means no login result has been stored yet; the constructor sets it again.
	 */
	private byte loginStatus = -1;

    private int applianceRandom = 0;
    private int clientRandom = 0;
    private String userName;
    private boolean videoSocketUsed = true;
    private boolean videoEncrypted = false;
    private boolean otherUserCanRejectPreemption = false;
    private byte videoEncodingType = 0;
    private short videoSessionType = 0;
    private byte preemptionTimeout = 0;
    private byte shareRequestTimeout = 0x1e; // Default of 30
    private byte sharePreemptionMode = 0;

	public AVSPStatus() {
		// Drawn once per instance from SecureRandom, in the range 0 to 9,999,999. There is no
		// setter, so getting a new value needs a new instance.
		clientRandom = new SecureRandom().nextInt(10000000);
		loginStatus = -1;
		applianceRandom = 0;
		userName = null;
	}

	/**
	 * @return the loginStatus
	 */
	public final byte getLoginStatus() {
		return loginStatus;
	}

	/**
	 * @param loginStatus the loginStatus to set
	 */
	public final void setLoginStatus(byte loginStatus) {
		this.loginStatus = loginStatus;
	}

	/**
	 * @return the clientRandom
	 */
	public final int getClientRandom() {
		return clientRandom;
	}

	/**
	 * @return the applianceRandom
	 */
	public final int getApplianceRandom() {
		return applianceRandom;
	}

	/**
	 * @param applianceRandom the applianceRandom to set
	 */
	public final void setApplianceRandom(int applianceRandom) {
		this.applianceRandom = applianceRandom;
	}

	/**
	 * @return the userName
	 */
	public final String getUserName() {
		return userName;
	}

	/**
	 * @param userName the userName to set
	 */
	public final void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * @return the otherUserCanRejectPreemption
	 */
	public final boolean canOtherUserRejectPreemption() {
		return otherUserCanRejectPreemption;
	}

	/**
	 * @param otherUserCanRejectPreemption the otherUserCanRejectPreemption to set
	 */
	public final void setOtherUserCanRejectPreemption(boolean otherUserCanRejectPreemption) {
		this.otherUserCanRejectPreemption = otherUserCanRejectPreemption;
	}

	/**
	 * @return the preemptionTimeout
	 */
	public final byte getPreemptionTimeout() {
		return preemptionTimeout;
	}

	/**
	 * @param preemptionTimeout the preemptionTimeout to set
	 */
	public final void setPreemptionTimeout(byte preemptionTimeout) {
		this.preemptionTimeout = preemptionTimeout;
	}

	/**
	 * @return the shareRequestTimeout
	 */
	public final byte getShareRequestTimeout() {
		// The stored timeout is used only when bit 0x20 of sharePreemptionMode is set; otherwise
		// 30 is returned, whatever was set. Mode 0x21 gives the stored value, mode 0x01 gives 30.
		byte temp = shareRequestTimeout;
		if ((sharePreemptionMode & 0x20) != 0x20) {
			temp = 30;
		}
		return temp;
	}

	/**
	 * @param shareRequestTimeout the shareRequestTimeout to set
	 */
	public final void setShareRequestTimeout(byte shareRequestTimeout) {
		this.shareRequestTimeout = shareRequestTimeout;
	}

	/**
	 * @return the videoSocketUsed
	 */
	public final boolean isVideoSocketUsed() {
		return videoSocketUsed;
	}

	/**
	 * @param videoSocketUsed the videoSocketUsed to set
	 */
	public final void setVideoSocketUsed(boolean videoSocketUsed) {
		this.videoSocketUsed = videoSocketUsed;
	}

	/**
	 * @return the videoEncrypted
	 */
	public final boolean isVideoEncrypted() {
		return videoEncrypted;
	}

	/**
	 * @param videoEncrypted the videoEncrypted to set
	 */
	public final void setVideoEncrypted(boolean videoEncrypted) {
		this.videoEncrypted = videoEncrypted;
	}

	public final boolean isSharingAvailable() {
		return ((sharePreemptionMode & 0x01) == 
				0x01);
	}

	public final boolean isStealthModeAvailable() {
		return ((sharePreemptionMode & 0x02) == 
				0x02);
	}

	public final boolean isPreemptionAvailable() {
		return ((sharePreemptionMode & 0x04) == 
				0x04);
	}

	/**
	 * Mask 0x0c needs both 0x04 (preemption available) and 0x08, so 0x08 alone reads as false.
	 */
	public final boolean doesPreemptedUserHaveRightToRejectPreemption() {
		return ((sharePreemptionMode & 0x0c) == 
				0x0c);
	}

	/**
	 * Mask 0x14 likewise needs 0x04 together with 0x10.
	 */
	public final boolean isPreemptionTimeoutAvailable() {
		return ((sharePreemptionMode & 0x14) == 
				0x14);
	}

	/**
	 * @param sharePreemptionMode the sharePreemptionMode to set
	 */
	public final void setSharePreemptionMode(byte sharePreemptionMode) {
		this.sharePreemptionMode = sharePreemptionMode;
	}

	/**
	 * @return the videoEncodingType
	 */
	public final byte getVideoEncodingType() {
		return videoEncodingType;
	}

	/**
	 * @param videoEncodingType the videoEncodingType to set
	 */
	public final void setVideoEncodingType(byte videoEncodingType) {
		this.videoEncodingType = videoEncodingType;
	}

	/**
	 * @param videoSessionType the videoSessionType to set
	 */
	public final void setVideoSessionType(short videoSessionType) {
		this.videoSessionType = videoSessionType;
	}
	/**
	 * @return the isSharedSession
	 */
	public final boolean isSharedSession() {
		// Session flags sit at bits 0x20, 0x40, 0x80 and 0x100. 0x100 does not fit in a byte, so
		// the field must stay a short.
		return (videoSessionType & 0x20) == 0x20;
	}
	/**
	 * @return the isPassiveSession
	 */
	public final boolean isPassiveSession() {
		return (videoSessionType & 0x40) == 0x40;
	}

	/**
	 * @return the isStealthSession
	 */
	public final boolean isStealthSession() {
		return (videoSessionType & 0x80) == 0x80;
	}

	/**
	 * @return the isScanSession
	 */
	public final boolean isScanSession() {
		return (videoSessionType & 0x100) == 0x100;
	}
}
