package com.valtarex.vm;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.interfaces.InterfaceViewer3;
import com.valtarex.lib.interfaces.InterfaceVmSession;
import com.valtarex.lib.util.ClassLoading;
import com.valtarex.lib.util.ResourceManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * A virtual media session to one appliance: the connection (APCP setup on TCP 2068, then AVMP
 * packets), the remote drives the appliance offers, and the local drives or image files mapped to
 * them. Block reads and writes the appliance asks for are served from the mapped drive.
 *
 * Threads: ThreadDSDataInput reads packets into the inbound queue, ThreadProcessInput handles
 * them, ThreadDSDataOutput sends the outbound queue h, ThreadDSSendHeartbeat keeps the link alive,
 * ThreadDuration counts mapped time and ThreadCheckLocalDrives watches the local drives. Packet
 * buffers come from the pool d and go back to it once sent or handled.
 */
public class ApplianceSession implements InterfaceVmSession
{
	static final ResourceManager a = ResourceManager.getManager("com.valtarex.vm.Res");

	/** Number of packet buffers; each queue can hold all of them. */
	private static final int NUMBER_BUFFERS = 32;
	/** Milliseconds to wait for the connection and the APCP setup. */
	private static final int CONNECT_TIMEOUT = 10000;

	/** Sessions running in this program; the launch listener runs while there is one. */
	private static final Vector sessions = new Vector();
	private static ApplianceSession$SessionRunningCommunicator communicator = null;

	/** Free packet buffers. */
	ApplianceSession$DSQueueAvailable d;
	/** Packets waiting to be sent. */
	ApplianceSession$DSQueue h;
	/** Packets received, waiting to be handled. */
	private ApplianceSession$DSQueue inbound;
	/** Seconds each remote drive has been mapped. */
	int[] A = new int[0];
	private long[] bytesRead = new long[0];
	private long[] bytesWritten = new long[0];
	private final Object durationLock = new Object();

	private final DSPath path;
	private final String deviceID;
	private final LocalDrives localDrives;
	private abstractJFrameVM parent = null;
	private InterfaceViewer3 iFaceViewer = null;
	private final Vector diskMappingListeners = new Vector();
	private final Vector localDriveChangeListeners = new Vector();

	private Socket socket;
	private ApplianceSession$DSPacketIO packetIO;
	private volatile boolean running = false;
	private volatile boolean initialized = false;
	private volatile boolean terminated = false;
	private volatile long lastSendTime = 0;
	/** Set while the disconnect message is shown. */
	private volatile boolean disconnectMessageShown = false;
	private boolean reserved = false;

	private DriveInfo[] remoteDrives = new DriveInfo[0];
	private ApplianceSession$FileStuff[] files = new ApplianceSession$FileStuff[0];
	private boolean[] readOnlyMapping = new boolean[0];

	/**
	 * @param path where the appliance is (a: address; p: or r: the target)
	 * @param deviceID the device id the video viewer knows this appliance by
	 * @param localDrives the local drives that can be mapped
	 */
	public ApplianceSession(DSPath path, String deviceID, LocalDrives localDrives)
	{
		this.path = path;
		this.deviceID = deviceID == null ? path.getDeviceID() : deviceID;
		this.localDrives = localDrives;
	}

	/**
	 * Opens the connection: APCP session request and setup (moving to the TCP port the setup names,
	 * if any), then starts the packet threads and asks for the remote drives. The session counts as
	 * initialized once they arrive.
	 */
	public void connect() throws IOException
	{
		int nTcpPort = path.getTcpPortNumber() != 0 ? path.getTcpPortNumber() : ProtocolAVMP.TCP_PORT;
		Trace.logInfo("VirtualMedia", "ApplianceSession.connect address=" + path.getIPAddress() + " port=" + nTcpPort);
		socket = openSocket(nTcpPort);
		SessionSetup setup = doApcp(socket);
		if(setup.getTcpPort() != 0)
		{
			Trace.logInfo("VirtualMedia", "ApplianceSession.connect moving to port " + (setup.getTcpPort() & 0xFFFF));
			socket.close();
			socket = openSocket(setup.getTcpPort() & 0xFFFF);
		}

		DSData[] buffers = new DSData[NUMBER_BUFFERS];
		for(int i = 0; i < buffers.length; ++i)
			buffers[i] = new DSData(10, 4);
		d = new ApplianceSession$DSQueueAvailable(this, buffers);
		h = new ApplianceSession$DSQueue(this, NUMBER_BUFFERS);
		inbound = new ApplianceSession$DSQueue(this, NUMBER_BUFFERS);
		packetIO = new ApplianceSession$DSPacketIO(this,
				new DataInputStream(new BufferedInputStream(socket.getInputStream())),
				new DataOutputStream(new BufferedOutputStream(socket.getOutputStream())), d, null);

		running = true;
		lastSendTime = System.currentTimeMillis();
		new ApplianceSession$ThreadDSDataInput(this, inbound, packetIO);
		new ApplianceSession$ThreadDSDataOutput(this, h, packetIO);
		new ThreadProcessInput().start();
		new ApplianceSession$ThreadDSSendHeartbeat(this);
		new ApplianceSession$ThreadDuration(this, null).start();
		new ApplianceSession$ThreadCheckLocalDrives(this, null).start();

		synchronized(sessions)
		{
			sessions.add(this);
			if(communicator == null || !communicator.isAlive())
			{
				communicator = new ApplianceSession$SessionRunningCommunicator(this);
				communicator.start();
			}
		}
		callSessionManager("addSession");

		sendMessage(ProtocolAVMP.VDISK_INFO_REQUEST, (short)0, 12);
	}

	private Socket openSocket(int nPort) throws IOException
	{
		Socket s = new Socket();
		s.connect(new InetSocketAddress(path.getIPAddress(), nPort), CONNECT_TIMEOUT);
		s.setTcpNoDelay(true);
		return s;
	}

	/** Sends the APCP session request (version 3.0, with a random cookie) and reads the setup. */
	private SessionSetup doApcp(Socket s) throws IOException
	{
		byte[] cookie = new byte[32];
		new SecureRandom().nextBytes(cookie);
		DataOutputStream out = new DataOutputStream(s.getOutputStream());
		out.writeBytes("APCP");
		out.writeInt(53);
		out.writeShort(256);
		out.writeShort(0);
		out.writeByte(3);
		out.writeByte(0);
		out.writeByte(0);
		out.writeByte(0);
		out.writeInt(0);
		out.writeByte(cookie.length);
		out.write(cookie);
		out.flush();

		s.setSoTimeout(CONNECT_TIMEOUT);
		DataInputStream in = new DataInputStream(s.getInputStream());
		byte[] header = new byte[4];
		in.readFully(header);
		if(!"APCP".equals(new String(header, "US-ASCII")))
			throw new IOException("Header incorrect");
		in.readInt();
		if((in.readShort() & 0xFFFF) != 0x8100)
			throw new IOException("Incorrect message type");
		in.readShort();
		SessionSetup setup = new SessionSetup();
		setup.versionMajor = in.readByte();
		setup.versionMinor = in.readByte();
		setup.connectionCapabilities = in.readInt();
		setup.tcpPort = in.readShort();
		setup.randomAuth = new byte[in.readByte() & 0xFF];
		in.readFully(setup.randomAuth);
		in.readFully(new byte[32 - setup.randomAuth.length]);
		s.setSoTimeout(0);
		Trace.logInfo("VirtualMedia", "ApplianceSession APCP setup version=" + setup.getVersion() + " tcpPort=" + setup.getTcpPort());
		return setup;
	}

	// *************************************************************************
	// * InterfaceVmSession
	// *************************************************************************

	public String getDeviceID()
	{
		return deviceID;
	}

	public void toFront()
	{
		final abstractJFrameVM frame = parent;
		if(frame != null)
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					frame.toFront();
				}
			});
		}
	}

	public void logEventSession(int nEvent)
	{
		logEventSession(nEvent, "");
	}

	/**
	 * Records a session event (1 closed by the viewer, 2 terminated with a reason, 3 pre-empted by
	 * another user) with the viewer, if there is one, and in the trace.
	 */
	public void logEventSession(int nEvent, String szReason)
	{
		Trace.logInfo("VirtualMedia", "ApplianceSession.logEventSession event=" + nEvent + " reason=" + szReason + " device=" + deviceID);
		if(iFaceViewer != null)
			iFaceViewer.logEvent(nEvent, new String[] { deviceID, szReason });
	}

	/**
	 * Ends the session: unmaps every drive, closes the connection, stops the threads and closes
	 * the window.
	 */
	public void terminate()
	{
		synchronized(this)
		{
			if(terminated)
				return;
			terminated = true;
		}
		Trace.logInfo("VirtualMedia", "ApplianceSession.terminate device=" + deviceID);
		for(int i = 0; i < localDrives.getNumberLocalDrives(); ++i)
		{
			LocalDrive localDrive = localDrives.getLocalDriveByIndex(i);
			if(localDrive != null && localDrive.isMapped())
				unmapDrive(localDrive.getDriveNumber());
		}
		// let the output thread send the unmap messages before the socket closes
		for(int i = 0; i < 20 && running && h != null && h.hasData(); ++i)
		{
			try
			{
				Thread.sleep(50);
			}
			catch(InterruptedException e)
			{
			}
		}
		running = false;
		closeSocket();
		synchronized(sessions)
		{
			sessions.remove(this);
		}
		callSessionManager("removeSession");
		final abstractJFrameVM frame = parent;
		if(frame != null)
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					frame.setVisible(false);
					frame.dispose();
				}
			});
		}
	}

	private void closeSocket()
	{
		try
		{
			if(socket != null)
				socket.close();
		}
		catch(IOException e)
		{
			Trace.logError("VirtualMedia", "ApplianceSession closing socket", e);
		}
	}

	/**
	 * The video viewer's session manager (when it is in the program) tracks virtual media sessions
	 * too; it is reached by name so that this package does not need the viewer.
	 */
	private void callSessionManager(String szMethod)
	{
		try
		{
			ClassLoading.forName("com.valtarex.video.SessionManager").getMethod(szMethod, new Class[] { Object.class }).invoke(null, new Object[] { this });
		}
		catch(Throwable e)
		{
			Trace.logInfo("VirtualMedia", "ApplianceSession no video session manager for " + szMethod + ": " + e);
		}
	}

	// *************************************************************************
	// * window and listeners
	// *************************************************************************

	public void setParent(abstractJFrameVM frame)
	{
		parent = frame;
	}

	public void registerDiskMappingListener(InterfaceDiskMappingListener listener)
	{
		if(!diskMappingListeners.contains(listener))
			diskMappingListeners.add(listener);
	}

	public void registerLocalDriveChangeListener(InterfaceLocalDriveChangeListener listener)
	{
		if(!localDriveChangeListeners.contains(listener))
			localDriveChangeListeners.add(listener);
	}

	private void fireDiskMapping(int nRemoteDrive, boolean bMapped)
	{
		for(int i = 0; i < diskMappingListeners.size(); ++i)
			((InterfaceDiskMappingListener)diskMappingListeners.get(i)).listenerDiskMapping(nRemoteDrive, bMapped);
	}

	public DSPath getPath()
	{
		return path;
	}

	public InterfaceViewer3 getIFaceViewer()
	{
		return iFaceViewer;
	}

	/** The session also does the firmware actions of the simple window. */
	public ApplianceSession getInterfaceToolkit()
	{
		return this;
	}

	public boolean isSessionRunning()
	{
		return running;
	}

	/** True once the appliance has sent its remote drives. */
	public boolean hasSessionBeenInitialized()
	{
		return initialized;
	}

	// *************************************************************************
	// * remote drives
	// *************************************************************************

	public int getNumberRemoteDrives()
	{
		return remoteDrives.length;
	}

	/** 1 floppy, 2 CD/DVD, 4 generic; 0 for an unknown drive. */
	public int getRemoteDriveType(int nRemoteDrive)
	{
		if(nRemoteDrive < 0 || nRemoteDrive >= remoteDrives.length)
			return 0;
		return remoteDrives[nRemoteDrive].getDriveType();
	}

	public long getBytesRead(int nRemoteDrive)
	{
		return nRemoteDrive < bytesRead.length ? bytesRead[nRemoteDrive] : 0;
	}

	public long getBytesWritten(int nRemoteDrive)
	{
		return nRemoteDrive < bytesWritten.length ? bytesWritten[nRemoteDrive] : 0;
	}

	/** Seconds the remote drive has been mapped. */
	public int getDuration(int nRemoteDrive)
	{
		synchronized(durationLock)
		{
			return nRemoteDrive < A.length ? A[nRemoteDrive] : 0;
		}
	}

	/**
	 * A free remote drive that can take the local drive: CD/DVD for CD drives and .iso images,
	 * floppy for floppies, removable disks and .img images, a generic drive for any. -1 if none.
	 */
	private int findRemoteDrive(int nLocalType)
	{
		for(int i = 0; i < remoteDrives.length; ++i)
		{
			if(localDrives.getRemoteDriveToLocalDriveMapping(i) != null)
				continue;
			int nRemoteType = remoteDrives[i].getDriveType();
			if(nRemoteType == 4)
				return i;
			if(nRemoteType == 2 && (nLocalType == 2 || nLocalType == 5))
				return i;
			if(nRemoteType == 1 && (nLocalType == 1 || nLocalType == 3 || nLocalType == 6))
				return i;
		}
		return -1;
	}

	/**
	 * Maps a local drive to a free remote drive of its kind. The drive is mapped read only when
	 * asked, or when the drive or the administrator allows no writing.
	 *
	 * @return false when there is no such drive, no free remote drive, or the drive cannot be opened
	 */
	public boolean mapDrive(int nDriveNumber, boolean bReadOnly)
	{
		LocalDrive localDrive = localDrives.getLocalDrive(nDriveNumber);
		if(localDrive == null || localDrive.isMapped() || !running)
			return false;
		int nRemoteDrive = findRemoteDrive(localDrive.getType());
		Trace.logInfo("VirtualMedia", "ApplianceSession.mapDrive nDriveNumber=" + nDriveNumber + " name=" + localDrive.getName() + " remote=" + nRemoteDrive);
		if(nRemoteDrive < 0)
		{
			SwingUtilities.invokeLater(new ApplianceSession$VirtualDiskFailureTask(this));
			return false;
		}
		boolean bReadOnlyMapping = bReadOnly || localDrive.isReadOnly() || localDrives.getReadOnly();
		ApplianceSession$FileStuff file = new ApplianceSession$FileStuff(this, localDrive.getType());
		try
		{
			if(!localDrive.isImgOrIsoFile())
			{
				if(localDrive.getType() == 2)
					localDrive.queryCdCapacity();
				else
					localDrive.queryFloppyCapacity();
			}
			if(!file.openFile(localDrive.getName(), bReadOnlyMapping ? "r" : "rw", !bReadOnlyMapping, true))
			{
				Trace.logError("VirtualMedia", "ApplianceSession.mapDrive cannot open " + localDrive.getName());
				return false;
			}
			if(localDrive.getType() == 5)
				file.m_RandomAccessFile = new RandomAccessFile(localDrive.getName(), "r");
		}
		catch(Exception e)
		{
			Trace.logError("VirtualMedia", "ApplianceSession.mapDrive failed for " + localDrive.getName(), e);
			closeFile(file);
			return false;
		}

		synchronized(durationLock)
		{
			files[nRemoteDrive] = file;
			readOnlyMapping[nRemoteDrive] = bReadOnlyMapping;
			bytesRead[nRemoteDrive] = 0;
			bytesWritten[nRemoteDrive] = 0;
			A[nRemoteDrive] = 0;
		}
		localDrive.setMapping(nRemoteDrive);
		try
		{
			PacketAVMP packet = newPacket(ProtocolAVMP.MAP_DRIVE, (short)nRemoteDrive, 24);
			packet.setClientStatus(ProtocolAVMP.FLAG_MAPPED | (bReadOnlyMapping ? ProtocolAVMP.FLAG_READ_ONLY : 0));
			putInt(packet, 16, (int)localDrive.getNumberOfBlocks());
			putInt(packet, 20, localDrive.getBlockSize());
			h.put(packet.getData());
		}
		catch(IOException e)
		{
			Trace.logError("VirtualMedia", "ApplianceSession.mapDrive send failed", e);
		}
		fireDiskMapping(nRemoteDrive, true);
		return true;
	}

	/**
	 * Unmaps the local drive with this drive number, if it is mapped.
	 */
	public void unmapDrive(int nDriveNumber)
	{
		LocalDrive localDrive = localDrives.getLocalDrive(nDriveNumber);
		if(localDrive == null || !localDrive.isMapped())
			return;
		int nRemoteDrive = localDrive.getMapping();
		Trace.logInfo("VirtualMedia", "ApplianceSession.unmapDrive nDriveNumber=" + nDriveNumber + " remote=" + nRemoteDrive);
		if(running)
		{
			try
			{
				sendMessage(ProtocolAVMP.UNMAP_DRIVE, (short)nRemoteDrive, 12);
			}
			catch(IOException e)
			{
				Trace.logError("VirtualMedia", "ApplianceSession.unmapDrive send failed", e);
			}
		}
		ApplianceSession$FileStuff file;
		synchronized(durationLock)
		{
			file = files[nRemoteDrive];
			files[nRemoteDrive] = null;
		}
		closeFile(file);
		// the listeners look the local drive up through its mapping, so it is cleared after them
		fireDiskMapping(nRemoteDrive, false);
		localDrive.setMapping(-1);
	}

	private void closeFile(ApplianceSession$FileStuff file)
	{
		if(file == null)
			return;
		try
		{
			if(file.m_RandomAccessFile != null)
				file.m_RandomAccessFile.close();
			if(file.getFileHandle() != -1)
				file.closeFile();
		}
		catch(IOException e)
		{
			Trace.logError("VirtualMedia", "ApplianceSession closing drive", e);
		}
	}

	// *************************************************************************
	// * commands
	// *************************************************************************

	/** Asks the appliance to reserve the target for this session, or to release it. */
	public void cmdReserveKVM(boolean bReserve) throws IOException
	{
		Trace.logInfo("VirtualMedia", "ApplianceSession.cmdReserveKVM " + bReserve);
		reserved = bReserve;
		PacketAVMP packet = newPacket(ProtocolAVMP.DEVICE_CONFIG, ProtocolAVMP.ALL_DRIVES, 21);
		packet.setReserveKVM(bReserve);
		h.put(packet.getData());
	}

	/** Sends the reserve state the other way round from the last one sent. */
	public void doMsgStatusReserveState()
	{
		try
		{
			cmdReserveKVM(!reserved);
		}
		catch(IOException e)
		{
			Trace.logError("VirtualMedia", "ApplianceSession.doMsgStatusReserveState", e);
		}
	}

	/** Resets the USB connection of a remote drive; -1 for all of them. */
	public void cmdUsbReset(short sRemoteDrive) throws IOException
	{
		Trace.logInfo("VirtualMedia", "ApplianceSession.cmdUsbReset " + sRemoteDrive);
		if(!running)
			throw new IOException("Session not running");
		sendMessage(ProtocolAVMP.USB_RESET, sRemoteDrive, 12);
	}

	/** Firmware action of the simple window; UtilityMethods.RESET_CCID resets the USB connection. */
	public void sendIpmiMsgFirmwareSpecificAction(int nAction) throws ExceptionRequestFailed
	{
		if(nAction != UtilityMethods.RESET_CCID)
			throw new ExceptionRequestFailed("Unknown firmware action " + nAction);
		try
		{
			cmdUsbReset((short)-1);
		}
		catch(IOException e)
		{
			throw new ExceptionRequestFailed(e.getMessage());
		}
	}

	// *************************************************************************
	// * packets
	// *************************************************************************

	/** A packet of this type and length from the free buffers, naming the remote drive. */
	private PacketAVMP newPacket(int nType, short sRemoteDrive, int nLength) throws IOException
	{
		DSData data = d.getData();
		PacketAVMP packet = new PacketAVMP(data);
		packet.setMessageType(nType, nLength);
		packet.setVDiskDiskID(sRemoteDrive);
		return packet;
	}

	private void sendMessage(int nType, short sRemoteDrive, int nLength) throws IOException
	{
		h.put(newPacket(nType, sRemoteDrive, nLength).getData());
	}

	private static void putInt(PacketAVMP packet, int nOffset, int nValue)
	{
		byte[] buf = packet.getData().getData();
		buf[nOffset] = (byte)(nValue >> 24);
		buf[nOffset + 1] = (byte)(nValue >> 16);
		buf[nOffset + 2] = (byte)(nValue >> 8);
		buf[nOffset + 3] = (byte)nValue;
	}

	/** Handles one packet from the appliance. */
	private void handlePacket(DSData data) throws IOException
	{
		PacketAVMP packet = new PacketAVMP(data);
		int nType = packet.getMessageType();
		short sRemoteDrive = packet.getDiskId();
		switch(nType)
		{
			case ProtocolAVMP.VDISK_INFO:
				responseDiskInfo(new VDiskInfo(data));
				break;
			case ProtocolAVMP.MAP_STATUS:
				int nStatus = packet.getDeviceStatus();
				Trace.logInfo("VirtualMedia", "ApplianceSession map status remote=" + sRemoteDrive + " status=" + nStatus);
				if(nStatus != 0)
					SwingUtilities.invokeLater(new ApplianceSession$MappingErrorTask(this, nStatus, sRemoteDrive));
				break;
			case ProtocolAVMP.DISK_READ:
				responseRead(sRemoteDrive, packet.getDiskStartBlock(), packet.getDiskNumberOfBlocks());
				break;
			case ProtocolAVMP.DISK_WRITE:
				responseWrite(sRemoteDrive, packet);
				break;
			case ProtocolAVMP.DEVICE_CONFIG_STATUS:
				responseDeviceConfig(packet.getDeviceConfigOptionID(), packet.getDeviceConfigValueByte() != 0);
				break;
			case ProtocolAVMP.DISK_EJECT:
				if(localDrives.getRemoteDriveToLocalDriveMapping(sRemoteDrive) != null)
					new Thread(new ApplianceSession$UnmapDriveTask(this, sRemoteDrive)).start();
				break;
			case ProtocolAVMP.DISCONNECT:
				responseDisconnect(packet.getDisconnectReason());
				break;
			case ProtocolAVMP.HEARTBEAT:
				break;
			default:
				Trace.logInfo("VirtualMedia", "ApplianceSession unknown message type " + nType);
				break;
		}
	}

	private void responseDiskInfo(VDiskInfo info)
	{
		DriveInfo[] drives = info.getDriveInfo();
		synchronized(durationLock)
		{
			remoteDrives = drives;
			A = new int[drives.length];
			bytesRead = new long[drives.length];
			bytesWritten = new long[drives.length];
			files = new ApplianceSession$FileStuff[drives.length];
			readOnlyMapping = new boolean[drives.length];
		}
		Trace.logInfo("VirtualMedia", "ApplianceSession remote drives=" + drives.length);
		initialized = true;
	}

	/** Reads the blocks from the mapped drive and sends them; a failed read unmaps the drive. */
	private void responseRead(short sRemoteDrive, int nStartBlock, int nBlocks) throws IOException
	{
		LocalDrive localDrive = localDrives.getRemoteDriveToLocalDriveMapping(sRemoteDrive);
		ApplianceSession$FileStuff file = sRemoteDrive >= 0 && sRemoteDrive < files.length ? files[sRemoteDrive] : null;
		byte[] buffer = new byte[0];
		int nRead = 0;
		if(localDrive != null && file != null)
		{
			int nBlockSize = localDrive.getBlockSize();
			buffer = new byte[nBlocks * nBlockSize];
			try
			{
				file.seekDevice((long)nStartBlock * nBlockSize);
				nRead = file.readDevice(buffer);
				if(nRead < 0)
					throw new IOException("read failed");
				bytesRead[sRemoteDrive] += nRead;
			}
			catch(IOException e)
			{
				Trace.logError("VirtualMedia", "ApplianceSession read failed on " + localDrive.getName(), e);
				nRead = 0;
				SwingUtilities.invokeLater(new ApplianceSession$MappingErrorTask(this, 2, sRemoteDrive));
			}
		}
		PacketAVMP packet = new PacketAVMP(d.getData());
		packet.setVDiskReadDataFields(nStartBlock, buffer.length, nRead, buffer);
		packet.setMessageType(ProtocolAVMP.READ_DATA, 20 + nRead);
		packet.setVDiskDiskID(sRemoteDrive);
		h.put(packet.getData());
	}

	/** Writes the blocks to the mapped drive, unless it is mapped read only, and sends the status. */
	private void responseWrite(short sRemoteDrive, PacketAVMP request) throws IOException
	{
		LocalDrive localDrive = localDrives.getRemoteDriveToLocalDriveMapping(sRemoteDrive);
		ApplianceSession$FileStuff file = sRemoteDrive >= 0 && sRemoteDrive < files.length ? files[sRemoteDrive] : null;
		int nStatus = ProtocolAVMP.WRITE_FAILED;
		if(localDrive != null && file != null)
		{
			if(readOnlyMapping[sRemoteDrive])
				nStatus = ProtocolAVMP.WRITE_PROTECTED;
			else
			{
				try
				{
					byte[] data = request.getWriteData(localDrive.getBlockSize());
					file.seek((long)request.getDiskStartBlock() * localDrive.getBlockSize());
					file.write(data);
					bytesWritten[sRemoteDrive] += data.length;
					nStatus = ProtocolAVMP.WRITE_OK;
				}
				catch(IOException e)
				{
					Trace.logError("VirtualMedia", "ApplianceSession write failed on " + localDrive.getName(), e);
				}
			}
		}
		PacketAVMP packet = newPacket(ProtocolAVMP.WRITE_STATUS, sRemoteDrive, 16);
		packet.setClientStatus(nStatus);
		h.put(packet.getData());
	}

	private void responseDeviceConfig(int nOption, boolean bValue)
	{
		Trace.logInfo("VirtualMedia", "ApplianceSession device config option=" + nOption + " value=" + bValue);
		switch(nOption)
		{
			case ProtocolAVMP.OPTION_RESERVE:
				new Thread(new ApplianceSession$ReserveTask(this, bValue)).start();
				break;
			case ProtocolAVMP.OPTION_LOCK_STATE:
				new Thread(new ApplianceSession$LockStateTask(this, bValue)).start();
				break;
			case ProtocolAVMP.OPTION_READ_ONLY:
				if(bValue)
				{
					for(int i = 0; i < localDrives.getNumberLocalDrives(); ++i)
					{
						LocalDrive localDrive = localDrives.getLocalDriveByIndex(i);
						localDrive.setReadOnly(true);
						if(parent != null)
							parent.setReadOnly(localDrive.getDriveNumber());
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * The appliance ends the session. The reason is shown to the user (through
	 * ApplianceSession$DisconnectTask, which needs the video viewer's session manager and is
	 * reached by name), then the session ends.
	 */
	private void responseDisconnect(final byte bReason)
	{
		Trace.logInfo("VirtualMedia", "ApplianceSession.responseDisconnect reason=" + bReason);
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					Runnable task = (Runnable)ClassLoading.forName("com.valtarex.vm.ApplianceSession$DisconnectTask")
							.getDeclaredConstructor(new Class[] { ApplianceSession.class, byte.class })
							.newInstance(new Object[] { ApplianceSession.this, new Byte(bReason) });
					task.run();
				}
				catch(Throwable e)
				{
					Trace.logError("VirtualMedia", "ApplianceSession disconnect message not shown", e);
				}
				terminate();
			}
		}).start();
	}

	/** Takes received packets off the inbound queue and handles them while the session runs. */
	private class ThreadProcessInput extends Thread
	{
		ThreadProcessInput()
		{
			super("ThreadProcessInput");
		}

		public void run()
		{
			while(running)
			{
				if(!inbound.hasData())
				{
					inbound.waitForData();
					continue;
				}
				DSData data = null;
				try
				{
					data = inbound.getData();
					handlePacket(data);
				}
				catch(Exception e)
				{
					Trace.logError("VirtualMedia", "(ThreadProcessInput run) " + e.getMessage(), e);
				}
				if(data != null)
					d.put(data);
			}
			Trace.logInfo("VirtualMedia", "(ThreadProcessInput run) session ended");
			// the connection ended without terminate: once any disconnect message is closed, the
			// mapped drives are released
			while(disconnectMessageShown)
			{
				try
				{
					sleep(100);
				}
				catch(InterruptedException e)
				{
				}
			}
			terminate();
		}
	}

	// *************************************************************************
	// * access for the package's session classes
	// *************************************************************************

	static abstractJFrameVM getParent(ApplianceSession session)
	{
		return session.parent;
	}

	static LocalDrives getLocalDrives(ApplianceSession session)
	{
		return session.localDrives;
	}

	static Object getDurationLock(ApplianceSession session)
	{
		return session.durationLock;
	}

	static Vector getLocalDriveChangeListeners(ApplianceSession session)
	{
		return session.localDriveChangeListeners;
	}

	static boolean setDisconnectMessageShown(ApplianceSession session, boolean bShown)
	{
		session.disconnectMessageShown = bShown;
		return bShown;
	}

	static InterfaceNativeLibrary getNativeLibrary(ApplianceSession session)
	{
		return LocalDrives.getNativeLibrary();
	}

	static boolean isRunning(ApplianceSession session)
	{
		return session.running;
	}

	static boolean setRunning(ApplianceSession session, boolean bRunning)
	{
		session.running = bRunning;
		return bRunning;
	}

	static long setLastSendTime(ApplianceSession session, long lTime)
	{
		session.lastSendTime = lTime;
		return lTime;
	}

	static long getLastSendTime(ApplianceSession session)
	{
		return session.lastSendTime;
	}

	static Vector getSessions()
	{
		return sessions;
	}
}
