package com.valtarex.stubs.appliance;

import com.valtarex.vm.ProtocolAVMP;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stands in for the virtual-media session of the appliance (a device that is not here), for the
 * virtual media program (com.valtarex.vm). It listens on 127.0.0.1 (TCP 2068 by default), takes
 * the APCP session request, offers the remote drives it was given, and when the client maps one it
 * reads every block of it, the way a target host would, comparing each block with the image file
 * it was told to check against. It also takes heartbeats, unmaps, the reserve option and USB
 * resets, and can push options, writes and a disconnect to the client. One client at a time.
 */
public class VmSessionServer implements Runnable
{
	/** Blocks asked for in one read: fits one packet buffer for 2048-byte blocks. */
	private static final int BLOCKS_PER_READ = 4;

	private final int port;
	private final int[] driveTypes;
	private final File[] checkFiles;
	private ServerSocket serverSocket;
	private volatile boolean stopped = false;

	private DataOutputStream out;
	private Socket client;
	private final LinkedBlockingQueue replies = new LinkedBlockingQueue();
	private final Object requestLock = new Object();

	// what the client did, per remote drive
	private final boolean[] mapped;
	private final boolean[] readOnly;
	private final int[] blockCount;
	private final int[] blockSize;
	private final int[] blocksChecked;
	private final int[] blocksDiffering;
	private final boolean[] checkDone;
	private int heartbeats = 0;
	private int usbResets = 0;
	private int reserveRequests = 0;
	private boolean reserved = false;
	private boolean connected = false;

	/**
	 * @param port TCP port to listen on (ProtocolAVMP.TCP_PORT for the real one)
	 * @param driveTypes type of each remote drive: 1 floppy, 2 CD/DVD, 4 generic
	 */
	public VmSessionServer(int port, int[] driveTypes)
	{
		this.port = port;
		this.driveTypes = driveTypes.clone();
		int n = driveTypes.length;
		checkFiles = new File[n];
		mapped = new boolean[n];
		readOnly = new boolean[n];
		blockCount = new int[n];
		blockSize = new int[n];
		blocksChecked = new int[n];
		blocksDiffering = new int[n];
		checkDone = new boolean[n];
	}

	/**
	 * Builds the server from the stand-in's settings (the appliance.* lines of its values file):
	 * appliance.vm.port (default 2068), appliance.vm.drives (types, comma separated, default "2,1":
	 * a CD/DVD and a floppy) and appliance.vm.check.N (image file that reads of remote drive N are
	 * checked against).
	 */
	public static VmSessionServer fromValues(Map values)
	{
		Object port = values.get("appliance.vm.port");
		Object drives = values.get("appliance.vm.drives");
		String[] types = (drives == null ? "2,1" : drives.toString()).split(",");
		int[] driveTypes = new int[types.length];
		for(int i = 0; i < types.length; ++i)
			driveTypes[i] = Integer.parseInt(types[i].trim());
		VmSessionServer server = new VmSessionServer(port == null ? ProtocolAVMP.TCP_PORT : Integer.parseInt(port.toString().trim()), driveTypes);
		for(int i = 0; i < driveTypes.length; ++i)
		{
			Object file = values.get("appliance.vm.check." + i);
			if(file != null)
				server.setCheckFile(i, new File(file.toString().trim()));
		}
		return server;
	}

	/** The image file that reads of this remote drive are compared with. */
	public synchronized void setCheckFile(int nDrive, File file)
	{
		checkFiles[nDrive] = file;
	}

	/** Binds the given (loopback) address and serves clients on a thread of its own. */
	public void start(InetAddress address) throws IOException
	{
		serverSocket = new ServerSocket(port, 1, address);
		Thread thread = new Thread(this, "VmSessionServer");
		thread.setDaemon(true);
		thread.start();
		log("listening on " + address.getHostAddress() + ":" + port);
	}

	public void stop()
	{
		stopped = true;
		try
		{
			serverSocket.close();
			Socket s = client;
			if(s != null)
				s.close();
		}
		catch(IOException e)
		{
		}
	}

	public void run()
	{
		while(!stopped)
		{
			try
			{
				Socket s = serverSocket.accept();
				serve(s);
			}
			catch(IOException e)
			{
				if(!stopped)
					log("session ended: " + e);
			}
		}
	}

	private void serve(Socket s) throws IOException
	{
		client = s;
		try
		{
			DataInputStream in = new DataInputStream(s.getInputStream());
			out = new DataOutputStream(s.getOutputStream());
			apcp(in);
			synchronized(this)
			{
				connected = true;
			}
			log("client connected from " + s.getRemoteSocketAddress());
			while(true)
			{
				byte[] header = new byte[10];
				in.readFully(header);
				if(header[0] != 'A' || header[1] != 'V' || header[2] != 'M' || header[3] != 'P')
					throw new IOException("not an AVMP packet");
				int nLength = getInt(header, 4);
				byte[] packet = new byte[nLength];
				System.arraycopy(header, 0, packet, 0, 10);
				in.readFully(packet, 10, nLength - 10);
				handle(packet);
			}
		}
		finally
		{
			synchronized(this)
			{
				connected = false;
				Arrays.fill(mapped, false);
			}
			s.close();
			client = null;
		}
	}

	/** APCP: the session request in, the session setup (no other port) out. */
	private void apcp(DataInputStream in) throws IOException
	{
		byte[] request = new byte[53];
		in.readFully(request);
		if(request[0] != 'A' || request[1] != 'P' || request[2] != 'C' || request[3] != 'P' || getShort(request, 8) != 256)
			throw new IOException("not an APCP session request");
		log("APCP session request version " + request[12] + "." + request[13]);
		byte[] random = new byte[32];
		new SecureRandom().nextBytes(random);
		synchronized(out)
		{
			out.writeBytes("APCP");
			out.writeInt(53);
			out.writeShort(0x8100);
			out.writeShort(0);
			out.writeByte(3);
			out.writeByte(0);
			out.writeInt(0);
			out.writeShort(0);
			out.writeByte(random.length);
			out.write(random);
			out.flush();
		}
	}

	private void handle(byte[] packet) throws IOException
	{
		int nType = getShort(packet, 8);
		int nDrive = getShort(packet, 10);
		switch(nType)
		{
			case ProtocolAVMP.VDISK_INFO_REQUEST:
				byte[] info = new byte[14 + 4 * driveTypes.length];
				putShort(info, 12, driveTypes.length);
				for(int i = 0; i < driveTypes.length; ++i)
					info[14 + 4 * i] = (byte)driveTypes[i];
				send(ProtocolAVMP.VDISK_INFO, 0, info);
				break;
			case ProtocolAVMP.HEARTBEAT:
				synchronized(this)
				{
					++heartbeats;
				}
				break;
			case ProtocolAVMP.MAP_DRIVE:
				map(nDrive, getInt(packet, 12), getInt(packet, 16), getInt(packet, 20));
				break;
			case ProtocolAVMP.UNMAP_DRIVE:
				synchronized(this)
				{
					if(nDrive < mapped.length)
						mapped[nDrive] = false;
				}
				log("drive " + nDrive + " unmapped");
				break;
			case ProtocolAVMP.READ_DATA:
			case ProtocolAVMP.WRITE_STATUS:
				replies.add(packet);
				break;
			case ProtocolAVMP.DEVICE_CONFIG:
				if(getInt(packet, 12) == ProtocolAVMP.OPTION_RESERVE)
				{
					synchronized(this)
					{
						++reserveRequests;
						reserved = packet[20] != 0;
					}
					log("reserve " + (packet[20] != 0));
				}
				break;
			case ProtocolAVMP.USB_RESET:
				synchronized(this)
				{
					++usbResets;
				}
				log("USB reset of drive " + (short)nDrive);
				break;
			default:
				log("unknown message type " + nType);
				break;
		}
	}

	/**
	 * Accepts a map of a free drive (status 0), refuses a drive that is mapped already (5) or does
	 * not exist (8); then reads the whole medium on a thread of its own.
	 */
	private void map(final int nDrive, int nFlags, int nBlocks, int nBlockSize) throws IOException
	{
		int nStatus = 0;
		synchronized(this)
		{
			if(nDrive >= mapped.length)
				nStatus = 8;
			else if(mapped[nDrive])
				nStatus = 5;
			else
			{
				mapped[nDrive] = (nFlags & ProtocolAVMP.FLAG_MAPPED) != 0;
				readOnly[nDrive] = (nFlags & ProtocolAVMP.FLAG_READ_ONLY) != 0;
				blockCount[nDrive] = nBlocks;
				blockSize[nDrive] = nBlockSize;
				blocksChecked[nDrive] = 0;
				blocksDiffering[nDrive] = 0;
				checkDone[nDrive] = false;
			}
		}
		log("map drive " + nDrive + " blocks=" + nBlocks + " x " + nBlockSize + " readOnly=" + ((nFlags & ProtocolAVMP.FLAG_READ_ONLY) != 0) + " status=" + nStatus);
		byte[] reply = new byte[16];
		putInt(reply, 12, nStatus);
		send(ProtocolAVMP.MAP_STATUS, nDrive, reply);
		if(nStatus == 0)
		{
			new Thread(new Runnable()
			{
				public void run()
				{
					checkMedium(nDrive);
				}
			}, "VmSessionServerRead").start();
		}
	}

	/** Reads every block of the mapped drive and compares it with the check file. */
	private void checkMedium(int nDrive)
	{
		RandomAccessFile check = null;
		try
		{
			File file;
			int nBlocks;
			int nBlockSize;
			synchronized(this)
			{
				file = checkFiles[nDrive];
				nBlocks = blockCount[nDrive];
				nBlockSize = blockSize[nDrive];
			}
			if(file != null)
				check = new RandomAccessFile(file, "r");
			for(int nStart = 0; nStart < nBlocks && isMapped(nDrive); nStart += BLOCKS_PER_READ)
			{
				int nCount = Math.min(BLOCKS_PER_READ, nBlocks - nStart);
				byte[] data = readBlocks(nDrive, nStart, nCount);
				if(data == null)
					break;
				boolean bSame = true;
				if(check != null)
				{
					byte[] expected = new byte[nCount * nBlockSize];
					check.seek((long)nStart * nBlockSize);
					check.readFully(expected);
					bSame = Arrays.equals(expected, data);
				}
				synchronized(this)
				{
					blocksChecked[nDrive] += nCount;
					if(!bSame)
						blocksDiffering[nDrive] += nCount;
				}
			}
		}
		catch(IOException e)
		{
			log("reading drive " + nDrive + " failed: " + e);
		}
		finally
		{
			try
			{
				if(check != null)
					check.close();
			}
			catch(IOException e)
			{
			}
			synchronized(this)
			{
				checkDone[nDrive] = true;
				notifyAll();
			}
			log("drive " + nDrive + ": " + getBlocksChecked(nDrive) + " blocks read, " + getBlocksDiffering(nDrive) + " differ from the check file");
		}
	}

	/**
	 * Asks the client for blocks of a mapped drive.
	 * @return the bytes sent back, or null when the client sent none or did not answer in time
	 */
	public byte[] readBlocks(int nDrive, int nStart, int nCount) throws IOException
	{
		byte[] request = new byte[20];
		putInt(request, 12, nStart);
		putInt(request, 16, nCount);
		byte[] reply = request(ProtocolAVMP.DISK_READ, nDrive, request);
		if(reply == null || reply.length <= 20)
			return null;
		return Arrays.copyOfRange(reply, 20, reply.length);
	}

	/**
	 * Asks the client to write blocks to a mapped drive.
	 * @return the client's status (ProtocolAVMP.WRITE_OK, WRITE_PROTECTED, WRITE_FAILED), -1 without answer
	 */
	public int writeBlocks(int nDrive, int nStart, byte[] data) throws IOException
	{
		int nCount = data.length / getBlockSize(nDrive);
		byte[] request = new byte[20 + data.length];
		putInt(request, 12, nStart);
		putInt(request, 16, nCount);
		System.arraycopy(data, 0, request, 20, data.length);
		byte[] reply = request(ProtocolAVMP.DISK_WRITE, nDrive, request);
		return reply == null ? -1 : getInt(reply, 12);
	}

	/** One request at a time: sends it and waits for the client's answer. */
	private byte[] request(int nType, int nDrive, byte[] body) throws IOException
	{
		synchronized(requestLock)
		{
			replies.clear();
			send(nType, nDrive, body);
			try
			{
				return (byte[])replies.poll(10, TimeUnit.SECONDS);
			}
			catch(InterruptedException e)
			{
				return null;
			}
		}
	}

	/** Sends an appliance option: ProtocolAVMP.OPTION_RESERVE, OPTION_LOCK_STATE or OPTION_READ_ONLY. */
	public void sendOption(int nOption, boolean bValue) throws IOException
	{
		byte[] body = new byte[21];
		putInt(body, 12, nOption);
		body[20] = (byte)(bValue ? 1 : 0);
		send(ProtocolAVMP.DEVICE_CONFIG_STATUS, 0xFFFF, body);
	}

	/** Tells the client the target ejected the medium of a remote drive. */
	public void sendEject(int nDrive) throws IOException
	{
		send(ProtocolAVMP.DISK_EJECT, nDrive, new byte[12]);
	}

	/** Ends the client's session with a reason (0 administrator, 1 idle, 2 reboot, 3 upgrade, 4 pre-empted). */
	public void sendDisconnect(int nReason) throws IOException
	{
		byte[] body = new byte[16];
		body[12] = (byte)nReason;
		send(ProtocolAVMP.DISCONNECT, 0, body);
	}

	/** Fills in the AVMP header of body (at least 12 bytes) and sends it. */
	private void send(int nType, int nDrive, byte[] body) throws IOException
	{
		DataOutputStream o = out;
		if(o == null)
			throw new IOException("no client");
		body[0] = 'A';
		body[1] = 'V';
		body[2] = 'M';
		body[3] = 'P';
		putInt(body, 4, body.length);
		putShort(body, 8, nType);
		putShort(body, 10, nDrive);
		synchronized(o)
		{
			o.write(body);
			o.flush();
		}
	}

	/** Waits until the whole medium of the drive has been read after its mapping. */
	public synchronized boolean waitForCheck(int nDrive, long lMillis) throws InterruptedException
	{
		long lEnd = System.currentTimeMillis() + lMillis;
		while(!checkDone[nDrive] && System.currentTimeMillis() < lEnd)
			wait(Math.max(1, lEnd - System.currentTimeMillis()));
		return checkDone[nDrive];
	}

	public synchronized boolean isConnected()
	{
		return connected;
	}

	public synchronized boolean isMapped(int nDrive)
	{
		return mapped[nDrive];
	}

	public synchronized boolean isReadOnly(int nDrive)
	{
		return readOnly[nDrive];
	}

	public synchronized int getBlockCount(int nDrive)
	{
		return blockCount[nDrive];
	}

	public synchronized int getBlockSize(int nDrive)
	{
		return blockSize[nDrive];
	}

	public synchronized int getBlocksChecked(int nDrive)
	{
		return blocksChecked[nDrive];
	}

	public synchronized int getBlocksDiffering(int nDrive)
	{
		return blocksDiffering[nDrive];
	}

	public synchronized int getHeartbeats()
	{
		return heartbeats;
	}

	public synchronized int getUsbResets()
	{
		return usbResets;
	}

	public synchronized int getReserveRequests()
	{
		return reserveRequests;
	}

	public synchronized boolean isReserved()
	{
		return reserved;
	}

	private static void log(String message)
	{
		System.out.println("[vm stand-in] " + message);
	}

	private static int getShort(byte[] b, int i)
	{
		return ((b[i] & 0xFF) << 8) | (b[i + 1] & 0xFF);
	}

	private static int getInt(byte[] b, int i)
	{
		return ((b[i] & 0xFF) << 24) | ((b[i + 1] & 0xFF) << 16) | ((b[i + 2] & 0xFF) << 8) | (b[i + 3] & 0xFF);
	}

	private static void putShort(byte[] b, int i, int v)
	{
		b[i] = (byte)(v >> 8);
		b[i + 1] = (byte)v;
	}

	private static void putInt(byte[] b, int i, int v)
	{
		b[i] = (byte)(v >> 24);
		b[i + 1] = (byte)(v >> 16);
		b[i + 2] = (byte)(v >> 8);
		b[i + 3] = (byte)v;
	}
}
