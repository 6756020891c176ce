package com.valtarex.vm;

/**
 * Message types and values of the virtual media session (AVMP packets, see PacketAVMP): a 10-byte
 * header of "AVMP", the 4-byte total length and the 2-byte type, then the body. The disk id is at
 * offset 10 in every message that names a drive.
 */
public class ProtocolAVMP
{
	/** TCP port of the session, reached through APCP. */
	public static final int TCP_PORT = 2068;

	// client to appliance
	/** Asks for the remote drive list (VDISK_INFO). */
	public static final int VDISK_INFO_REQUEST = 512;
	/** Keeps the session alive; sent after 10 s without traffic. */
	public static final int HEARTBEAT = 1024;
	/** Maps a remote drive: status flags at 12, block count at 16, block size at 20. */
	public static final int MAP_DRIVE = 0x0201;
	/** Unmaps a remote drive. */
	public static final int UNMAP_DRIVE = 0x0202;
	/** Answers DISK_READ: start block at 12, byte count at 16, data from 20. */
	public static final int READ_DATA = 0x0203;
	/** Answers DISK_WRITE: status at 12. */
	public static final int WRITE_STATUS = 0x0204;
	/** Appliance option for disk 0xFFFF: option id at 12, value at 20 (see PacketAVMP.setReserveKVM). */
	public static final int DEVICE_CONFIG = 0x0205;
	/** Resets the USB connection of a remote drive, 0xFFFF for all. */
	public static final int USB_RESET = 0x0206;

	// appliance to client
	/** Remote drive list: count at 12, then type, status and capabilities per drive (see VDiskInfo). */
	public static final int VDISK_INFO = 0x8200;
	/** Result of MAP_DRIVE: status at 12, 0 or a mapping error code. */
	public static final int MAP_STATUS = 0x8201;
	/** Reads blocks: start block at 12, block count at 16. */
	public static final int DISK_READ = 0x8203;
	/** Writes blocks: start block at 12, block count at 16, data from 20. */
	public static final int DISK_WRITE = 0x8204;
	/** Appliance option: option id at 12, value at 20. */
	public static final int DEVICE_CONFIG_STATUS = 0x8205;
	/** The target ejected the medium of a remote drive. */
	public static final int DISK_EJECT = 0x8206;
	/** The appliance ends the session: reason at 12. */
	public static final int DISCONNECT = 0x8207;

	// MAP_DRIVE status flags
	public static final int FLAG_MAPPED = 1;
	public static final int FLAG_READ_ONLY = 2;

	// WRITE_STATUS values
	public static final int WRITE_OK = 0;
	public static final int WRITE_PROTECTED = 1;
	public static final int WRITE_FAILED = 2;

	// option ids of DEVICE_CONFIG / DEVICE_CONFIG_STATUS
	/** Client: reserve the target for this session (value 1) or release it (0); appliance: reserve allowed. */
	public static final int OPTION_RESERVE = 1;
	/** Appliance: the KVM session to the target is locked (value 1) or not. */
	public static final int OPTION_LOCK_STATE = 2;
	/** Appliance: the administrator made all drives read only (value 1). */
	public static final int OPTION_READ_ONLY = 3;

	/** Disk id naming all drives, as in USB reset and the reserve option. */
	public static final short ALL_DRIVES = (short)0xFFFF;
}
