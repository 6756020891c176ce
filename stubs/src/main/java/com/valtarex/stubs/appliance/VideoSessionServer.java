/*
 * Stand-in for the video (KVM) session of the appliance, a device that is not here, for the video
 * viewer (com.valtarex.video). It listens on 127.0.0.1 only and answers from the state it keeps.
 */
package com.valtarex.stubs.appliance;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * The video session of the appliance: the target server's screen, keyboard and mouse.
 * <p>
 * Connections: APCP session requests (answered on the same connection; requests with connection
 * type 0, which are virtual-media sessions, are passed on to the virtual-media port when one is
 * given), TLS when the client starts it, the AVSP login ("BEEF", versions 0x0100 to 0x0102 and
 * 0x0110) and the separate video connection, which the client names by the two random numbers of
 * its login.
 * <p>
 * The screen is a test pattern drawn at the pane size the client asks for (command 770; a stealth
 * client, which asks for none, gets the size of the session it watches), showing
 * the keys typed and the mouse position received. It is sent as 15-bit DVC video (message type
 * 0x83): single pixels, copy-left runs for repeated pixels, copy-above runs for repeated rows and
 * skips for what did not change since the last frame.
 * <p>
 * Logins: an account is a user name and password; a second user of the same KVM port is told the
 * port is in use (login status 3) and may then share (the first user is asked), take over
 * (the first user is warned and may refuse) or watch in stealth. Keys, mouse reports, heartbeats
 * and video confirms are counted for the tests.
 */
public class VideoSessionServer implements Runnable
{
	/** Video message types (byte 5 of a video packet). */
	static final int VIDEO_DVC15 = 0x83;

	/** Largest packet sent on the video connection. */
	static final int MAX_VIDEO_PACKET = 8000;

	private final int port;

	private int vmForwardPort = 0;

	private SSLContext sslContext = null;

	private final Map accounts = new HashMap();

	private int inputWidth = 1024;

	private int inputHeight = 768;

	private ServerSocket serverSocket;

	private volatile boolean stopped = false;

	private final SecureRandom random = new SecureRandom();

	/** Logged-in clients, first one of each KVM port is its primary user. */
	private final List clients = new ArrayList();

	// what clients did, for the tests
	private final List keysReceived = new ArrayList();

	private int mouseReports = 0;

	private int lastMouseX = -1;

	private int lastMouseY = -1;

	private int heartbeats = 0;

	private int videoConfirms = 0;

	private int framesSent = 0;

	private int refreshRequests = 0;

	private int loginFailures = 0;

	private final Map commandsReceived = new HashMap();

	// video settings the clients set and read back
	private short[] videoControls = { 64, 64, 100, 30, 1344, 16, 0, 0, 8, 8 };

	private int colorDepth = 15;

	private boolean backgroundRefresh = false;

	private boolean testPattern = false;

	private int nextShareId = 1;

	public VideoSessionServer(int port)
	{
		this.port = port;
	}

	/**
	 * Builds the server from the stand-in's settings: appliance.video.port (default 2068), appliance.video.width and
	 * appliance.video.height (the target's screen, default 1024x768), appliance.vm.port (virtual-media sessions
	 * reaching this port are passed there when it differs) and the accounts appliance.user.NAME =
	 * PASSWORD.
	 */
	public static VideoSessionServer fromValues(Map values, SSLContext sslContext)
	{
		Object videoPort = values.get("appliance.video.port");
		VideoSessionServer server = new VideoSessionServer(videoPort == null ? 2068 : Integer.parseInt(videoPort.toString().trim()));
		Object vmPort = values.get("appliance.vm.port");
		if (vmPort != null && Integer.parseInt(vmPort.toString().trim()) != server.port)
			server.setVirtualMediaPort(Integer.parseInt(vmPort.toString().trim()));
		if (values.get("appliance.video.width") != null && values.get("appliance.video.height") != null)
			server.setInputResolution(Integer.parseInt(values.get("appliance.video.width").toString().trim()),
					Integer.parseInt(values.get("appliance.video.height").toString().trim()));
		for (Iterator i = values.keySet().iterator(); i.hasNext();)
		{
			String key = i.next().toString();
			if (key.startsWith("appliance.user."))
				server.addAccount(key.substring("appliance.user.".length()), values.get(key).toString());
		}
		server.setSslContext(sslContext);
		return server;
	}

	public synchronized void addAccount(String user, String password)
	{
		accounts.put(user, password);
	}

	public void setSslContext(SSLContext sslContext)
	{
		this.sslContext = sslContext;
	}

	public void setVirtualMediaPort(int vmPort)
	{
		vmForwardPort = vmPort;
	}

	public int getPort()
	{
		return serverSocket == null ? port : serverSocket.getLocalPort();
	}

	/** Binds 127.0.0.1 and serves clients on threads of its own. */
	public void start() throws IOException
	{
		start(InetAddress.getByName("127.0.0.1"));
	}

	/** Binds the given (loopback) address and serves clients on threads of its own. */
	public void start(InetAddress address) throws IOException
	{
		serverSocket = new ServerSocket(port, 10, address);
		Thread thread = new Thread(this, "VideoSessionServer");
		thread.setDaemon(true);
		thread.start();
		log("listening on " + address.getHostAddress() + ":" + getPort());
	}

	public void stop()
	{
		stopped = true;
		try
		{
			serverSocket.close();
		}
		catch (IOException e)
		{
		}
		Client[] all;
		synchronized (this)
		{
			all = (Client[])clients.toArray(new Client[clients.size()]);
		}
		for (int i = 0; i < all.length; i++)
			all[i].close();
	}

	public void run()
	{
		while (!stopped)
		{
			try
			{
				final Socket s = serverSocket.accept();
				Thread thread = new Thread(new Runnable()
				{
					public void run()
					{
						serve(s);
					}
				}, "VideoSessionServer-connection");
				thread.setDaemon(true);
				thread.start();
			}
			catch (IOException e)
			{
				if (!stopped)
					log("accept failed: " + e);
			}
		}
	}

	// ========================================================================================
	// Connections
	// ========================================================================================

	private void serve(Socket s)
	{
		try
		{
			s.setTcpNoDelay(true);
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			byte[] first = readFully(in, 4);
			if (first[0] == 'A' && first[1] == 'P' && first[2] == 'C' && first[3] == 'P')
			{
				byte[] request = new byte[53];
				System.arraycopy(first, 0, request, 0, 4);
				System.arraycopy(readFully(in, 49), 0, request, 4, 49);
				if (getInt(request, 16) == 0 && vmForwardPort != 0)
				{
					forward(s, request, vmForwardPort);
					return;
				}
				answerApcp(out);
				first = readFully(in, 4);
			}
			if (first[0] == 0x16 && sslContext != null)
			{
				// a TLS client hello: the rest of the session runs over TLS
				SSLSocket ssl = (SSLSocket)sslContext.getSocketFactory().createSocket(s, new java.io.ByteArrayInputStream(first), true);
				ssl.setUseClientMode(false);
				ssl.startHandshake();
				s = ssl;
				in = s.getInputStream();
				out = s.getOutputStream();
				first = readFully(in, 4);
			}
			if (first[0] == 'B' && first[1] == 'E' && first[2] == 'E' && first[3] == 'F')
			{
				login(s, new DataInputStream(in), new DataOutputStream(new java.io.BufferedOutputStream(out)));
			}
			else if (first[0] == 0 && first[1] == 0 && first[2] == 0 && first[3] == 0)
			{
				videoConnect(s, new DataInputStream(in), new DataOutputStream(new java.io.BufferedOutputStream(out)));
			}
			else
			{
				log("unknown connection start " + (first[0] & 0xff));
				s.close();
			}
		}
		catch (IOException e)
		{
			log("connection ended: " + e);
			try
			{
				s.close();
			}
			catch (IOException e1)
			{
			}
		}
	}

	private void answerApcp(OutputStream os) throws IOException
	{
		DataOutputStream out = new DataOutputStream(new java.io.BufferedOutputStream(os));
		byte[] token = new byte[32];
		random.nextBytes(token);
		out.writeBytes("APCP");
		out.writeInt(53);
		out.writeShort(0x8100);
		out.writeShort(0);
		out.writeByte(3);
		out.writeByte(0);
		out.writeInt(0);
		out.writeShort(0);
		out.writeByte(token.length);
		out.write(token);
		out.flush();
	}

	/** Passes a virtual-media connection on to the virtual-media port, request included. */
	private void forward(final Socket s, byte[] request, int vmPort) throws IOException
	{
		final Socket vm = new Socket(serverSocket.getInetAddress(), vmPort);
		vm.getOutputStream().write(request);
		Thread back = new Thread(new Runnable()
		{
			public void run()
			{
				pipe(vm, s);
			}
		}, "VideoSessionServer-vm");
		back.setDaemon(true);
		back.start();
		pipe(s, vm);
	}

	private static void pipe(Socket from, Socket to)
	{
		byte[] buffer = new byte[16384];
		try
		{
			InputStream in = from.getInputStream();
			OutputStream out = to.getOutputStream();
			for (int n = in.read(buffer); n >= 0; n = in.read(buffer))
			{
				out.write(buffer, 0, n);
				out.flush();
			}
		}
		catch (IOException e)
		{
		}
		try
		{
			from.close();
			to.close();
		}
		catch (IOException e)
		{
		}
	}

	// ========================================================================================
	// Login
	// ========================================================================================

	private void login(Socket s, DataInputStream in, DataOutputStream out) throws IOException
	{
		int version = in.readUnsignedShort();
		int length = in.readUnsignedShort();
		byte[] body = readFully(in, length - 8);
		Client client = new Client(s, out);
		if (version == 0x0110)
		{
			client.clientRandom = getInt(body, 0);
			client.user = "";
		}
		else
		{
			client.user = latin1(body, 1, body[0] & 0xff);
			String password = latin1(body, 98, body[97] & 0xff);
			client.kvmPort = body[194 + 8] & 0xff;
			client.clientRandom = getInt(body, 196 + 8);
			client.mode = version == 0x0102 ? body[200 + 8] : 0;
			if (!checkLogin(client.user, password))
			{
				synchronized (this)
				{
					loginFailures++;
				}
				log("login refused for user " + client.user);
				answerLogin(client, version, accounts.containsKey(client.user) ? 2 : 1, 0, "");
				s.close();
				return;
			}
		}
		client.applianceRandom = random.nextInt(10000000);

		Client primary = getPrimary(client.kvmPort);
		int misc = 0;
		if (client.mode == 5)
		{
			misc = 0x100;
			client.readOnly = true;
		}
		else if (primary != null)
		{
			switch (client.mode)
			{
			case 1:
			case 4:
				int answer = askToShare(primary, client);
				if (answer == 1)
				{
					answerLogin(client, version, 4, 0, primary.user);
					s.close();
					return;
				}
				misc = client.mode == 4 ? 0x60 : 0x20;
				client.readOnly = client.mode == 4;
				break;
			case 2:
				if (!takeOver(primary, client))
				{
					answerLogin(client, version, 5, 0, primary.user);
					s.close();
					return;
				}
				break;
			case 3:
				misc = 0x80;
				client.readOnly = true;
				// a stealth viewer asks for no display area: it watches at the session's size
				client.watch(primary);
				break;
			default:
				answerLogin(client, version, 3, 0, primary.user);
				s.close();
				return;
			}
		}
		synchronized (this)
		{
			clients.add(client);
		}
		log("user " + client.user + " logged in, port " + client.kvmPort + " mode " + client.mode);
		answerLogin(client, version, 0, misc, client.user);
		startSession(client);
		client.readCommands(in);
	}

	private synchronized boolean checkLogin(String user, String password)
	{
		if (user.length() == 0)
			return accounts.isEmpty() || password.length() == 0 && accounts.containsKey("");
		return password.equals(accounts.get(user));
	}

	private void answerLogin(Client client, int version, int status, int misc, String userName) throws IOException
	{
		byte[] name = userName.getBytes("UTF-8");
		synchronized (client.out)
		{
			DataOutputStream out = client.out;
			out.writeBytes("BEEF");
			if (version == 0x0102)
			{
				out.writeShort(0x8305);
				out.writeShort(8 + 10 + 1 + 96);
				out.writeByte(status);
				out.writeByte(0x1f);
				out.writeByte(10);
				out.writeByte(30);
				out.writeInt(client.applianceRandom);
				out.writeShort(misc);
			}
			else
			{
				out.writeShort(0x8300);
				out.writeShort(8 + 8 + 1 + 96);
				out.writeByte(status);
				out.writeByte(0);
				out.writeByte(0);
				out.writeByte(0);
				out.writeInt(client.applianceRandom);
			}
			out.writeByte(name.length);
			out.write(name);
			out.write(new byte[96 - name.length]);
			out.flush();
		}
	}

	/** The primary user of a KVM port: the first active, not read-only client. */
	private synchronized Client getPrimary(int kvmPort)
	{
		for (int i = 0; i < clients.size(); i++)
		{
			Client c = (Client)clients.get(i);
			if (c.kvmPort == kvmPort && !c.readOnly)
				return c;
		}
		return null;
	}

	/** Asks the primary user to share; 1 rejects, 2 to 4 accept. No answer in time accepts. */
	private int askToShare(Client primary, Client requester) throws IOException
	{
		int timeout = 30;
		int id;
		synchronized (this)
		{
			id = nextShareId++;
		}
		byte[] packet = packet(0x8401, 8 + 4 + 64);
		putShort(packet, 8, id);
		packet[10] = (byte)timeout;
		byte[] name = requester.user.getBytes("UTF-8");
		System.arraycopy(name, 0, packet, 11, Math.min(name.length, 52));
		primary.send(packet);
		Integer answer = primary.waitForAnswer(0x0410, (timeout + 2) * 1000L);
		log("share request of " + requester.user + " answered " + answer);
		return answer == null ? 4 : answer.intValue();
	}

	/**
	 * Warns the primary user of the take-over; without a refusal within 10 seconds the primary is
	 * disconnected (reason 1) and true is returned.
	 */
	private boolean takeOver(Client primary, Client requester) throws IOException
	{
		int timeout = 10;
		byte[] name = requester.user.getBytes("UTF-8");
		byte[] packet = packet(0x8303, 12 + name.length + 4);
		packet[8] = 0;
		packet[9] = (byte)0x80;
		packet[10] = (byte)timeout;
		packet[11] = (byte)name.length;
		System.arraycopy(name, 0, packet, 12, name.length);
		primary.send(packet);
		Integer answer = primary.waitForAnswer(0x0412, timeout * 1000L);
		if (answer != null)
		{
			log("take-over by " + requester.user + " refused");
			return false;
		}
		disconnect(primary, 1);
		return true;
	}

	/** Tells the client it is disconnected (0x8301 with the reason) and ends its session. */
	public void disconnect(final Client client, int reason)
	{
		byte[] packet = packet(0x8301, 16);
		packet[8] = (byte)reason;
		try
		{
			client.send(packet);
		}
		catch (IOException e)
		{
		}
		synchronized (this)
		{
			clients.remove(client);
		}
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					Thread.sleep(500);
				}
				catch (InterruptedException e)
				{
				}
				client.close();
			}
		}).start();
		sendUserLists(client.kvmPort);
	}

	/** Disconnects every client (the appliance ending all its sessions). */
	public void disconnectAll(int reason)
	{
		Client[] all;
		synchronized (this)
		{
			all = (Client[])clients.toArray(new Client[clients.size()]);
		}
		for (int i = 0; i < all.length; i++)
			disconnect(all[i], reason);
	}

	/** What a new session is told at once: versions, rights, users and the input resolution. */
	private void startSession(Client client) throws IOException
	{
		byte[] version = packet(0x8302, 16);
		version[8] = 1;
		version[9] = 2;
		client.send(version);
		byte[] privileges = packet(0x8420, 16);
		privileges[8] = 2;
		privileges[9] = 1;
		privileges[10] = 1;
		privileges[11] = 1;
		privileges[12] = 3;
		privileges[13] = 1;
		privileges[14] = 1;
		client.send(privileges);
		byte[] vm = packet(0x8414, 16);
		vm[8] = 1;
		client.send(vm);
		sendUserLists(client.kvmPort);
		client.send(resolutionPacket(0x8200, inputWidth, inputHeight));
		client.send(resolutionPacket(0x8201, 1600, 1200));
	}

	private byte[] resolutionPacket(int type, int width, int height)
	{
		byte[] packet = packet(type, 16);
		putShort(packet, 8, width);
		putShort(packet, 10, height);
		return packet;
	}

	/** Sends the list of the users of a KVM port to each of them. */
	private void sendUserLists(int kvmPort)
	{
		List users = new ArrayList();
		synchronized (this)
		{
			for (int i = 0; i < clients.size(); i++)
			{
				Client c = (Client)clients.get(i);
				if (c.kvmPort == kvmPort && c.mode != 3 && c.mode != 5)
					users.add(c);
			}
		}
		ByteArrayOutputStream list = new ByteArrayOutputStream();
		list.write(users.size());
		for (int i = 0; i < users.size(); i++)
		{
			byte[] name = latin1Bytes(((Client)users.get(i)).user);
			list.write(name.length + 1);
			list.write(name, 0, name.length);
			list.write(0);
		}
		byte[] body = list.toByteArray();
		byte[] packet = packet(0x8410, Math.max(16, 8 + body.length));
		System.arraycopy(body, 0, packet, 8, body.length);
		for (int i = 0; i < users.size(); i++)
		{
			try
			{
				((Client)users.get(i)).send(packet);
			}
			catch (IOException e)
			{
			}
		}
	}

	// ========================================================================================
	// Video connection
	// ========================================================================================

	private void videoConnect(Socket s, DataInputStream in, DataOutputStream out) throws IOException
	{
		byte[] rest = readFully(in, 12);
		int clientRandom = getInt(rest, 4);
		int applianceRandom = getInt(rest, 8);
		Client client = null;
		synchronized (this)
		{
			for (int i = 0; i < clients.size(); i++)
			{
				Client c = (Client)clients.get(i);
				if (c.clientRandom == clientRandom && c.applianceRandom == applianceRandom)
					client = c;
			}
		}
		out.writeInt(0);
		out.writeShort(132);
		out.writeShort(16);
		out.writeByte(client == null ? 1 : 0);
		out.write(new byte[7]);
		out.flush();
		if (client == null)
		{
			log("video connection for no session");
			s.close();
			return;
		}
		client.attachVideo(s, out);
		// the video connection only brings confirms back
		try
		{
			while (true)
			{
				byte[] header = readFully(in, 8);
				int length = ((header[6] & 0xff) << 8) | (header[7] & 0xff);
				byte[] body = readFully(in, Math.max(0, length - 8));
				if (body.length > 0)
					client.confirmed(body[0] & 0xff);
			}
		}
		finally
		{
			client.close();
		}
	}

	// ========================================================================================
	// The test pattern and its DVC encoding
	// ========================================================================================

	/** The target's screen as the client would see it, drawn at the given size. */
	synchronized BufferedImage drawScreen(int width, int height)
	{
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		Color[] bars = { Color.white, Color.yellow, Color.cyan, Color.green, Color.magenta, Color.red, Color.blue, Color.black };
		for (int i = 0; i < bars.length; i++)
		{
			g.setColor(testPattern ? bars[bars.length - 1 - i] : bars[i]);
			g.fillRect(i * width / bars.length, 0, (i + 1) * width / bars.length - i * width / bars.length, height * 2 / 3);
		}
		g.setColor(new Color(0, 0, 96));
		g.fillRect(0, height * 2 / 3, width, height - height * 2 / 3);
		g.setColor(Color.white);
		g.setFont(new Font("Monospaced", Font.PLAIN, Math.max(10, height / 32)));
		StringBuffer keys = new StringBuffer();
		for (int i = Math.max(0, keysReceived.size() - 24); i < keysReceived.size(); i++)
			keys.append(keysReceived.get(i)).append(' ');
		int line = g.getFontMetrics().getHeight();
		g.drawString("Stand-in " + inputWidth + "x" + inputHeight + " shown at " + width + "x" + height, 10, height * 2 / 3 + line);
		g.drawString("keys: " + keys, 10, height * 2 / 3 + 2 * line);
		g.drawString("mouse: " + lastMouseX + "," + lastMouseY + " (" + mouseReports + " reports)", 10, height * 2 / 3 + 3 * line);
		if (lastMouseX >= 0 && lastMouseY >= 0)
		{
			// the remote pointer, at the position received (input resolution scaled to the pane)
			int x = lastMouseX * width / inputWidth;
			int y = lastMouseY * height / inputHeight;
			g.setColor(Color.orange);
			g.fillRect(x - 3, y - 3, 7, 7);
		}
		g.dispose();
		return image;
	}

	static int toRgb555(int rgb)
	{
		return ((rgb >> 9) & 0x7c00) | ((rgb >> 6) & 0x03e0) | ((rgb >> 3) & 0x001f);
	}

	/**
	 * DVC-15 commands that turn the previous frame into this one (a full frame when there is
	 * none). Each command is a whole byte array so the packets can be cut between commands.
	 */
	static List encodeDvc15(int[] pixels, int[] previous, int width, int height)
	{
		List commands = new ArrayList();
		int total = width * height;
		int i = 0;
		while (i < total)
		{
			if (previous != null && previous[i] == pixels[i])
			{
				int n = 1;
				while (i + n < total && previous[i + n] == pixels[i + n])
					n++;
				commands.add(repeat(0x00, n));
				i += n;
				continue;
			}
			if (i >= width && i % width == 0)
			{
				// whole rows equal to the row above
				int n = 0;
				while (i + n < total && pixels[i + n] == pixels[i + n - width])
					n++;
				n -= n % width;
				if (n > 0)
				{
					commands.add(repeat(0x40, n));
					i += n;
					continue;
				}
			}
			int p = pixels[i];
			commands.add(new byte[] { (byte)(0x80 | (p >> 8)), (byte)p });
			int n = 1;
			while (i + n < total && pixels[i + n] == p && (previous == null || previous[i + n] != p))
				n++;
			if (n > 1)
				commands.add(repeat(0x20, n - 1));
			i += n;
		}
		return commands;
	}

	/** A repeat command: the count in 5-bit groups, lowest first, each tagged with the code. */
	static byte[] repeat(int code, int count)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		do
		{
			out.write(code | (count & 0x1f));
			count >>>= 5;
		}
		while (count > 0);
		return out.toByteArray();
	}

	// ========================================================================================
	// One logged-in client
	// ========================================================================================

	class Client
	{
		final Socket socket;

		final DataOutputStream out;

		String user = "";

		int kvmPort = 0;

		int mode = 0;

		int clientRandom;

		int applianceRandom;

		boolean readOnly = false;

		private DataOutputStream videoOut;

		private Socket videoSocket;

		private int paneWidth = 0;

		private int paneHeight = 0;

		private int[] lastFrame = null;

		private boolean videoRunning = false;

		private boolean frameWanted = false;

		private final Map answers = new HashMap();

		private boolean closed = false;

		Client(Socket socket, DataOutputStream out)
		{
			this.socket = socket;
			this.out = out;
		}

		void send(byte[] packet) throws IOException
		{
			synchronized (out)
			{
				out.write(packet);
				out.flush();
			}
		}

		synchronized void attachVideo(Socket s, DataOutputStream videoOut)
		{
			this.videoSocket = s;
			this.videoOut = videoOut;
			Thread sender = new Thread(new Runnable()
			{
				public void run()
				{
					sendVideo();
				}
			}, "VideoSessionServer-video");
			sender.setDaemon(true);
			sender.start();
		}

		synchronized void confirmed(int count)
		{
			synchronized (VideoSessionServer.this)
			{
				videoConfirms += count;
			}
		}

		/**
		 * Starts the video at the pane size of the given session (the input resolution while it
		 * has none), as for a display-area command.
		 */
		void watch(Client session)
		{
			int width, height;
			synchronized (session)
			{
				width = session.paneWidth > 0 ? session.paneWidth : inputWidth;
				height = session.paneWidth > 0 ? session.paneHeight : inputHeight;
			}
			synchronized (this)
			{
				paneWidth = width;
				paneHeight = height;
				videoRunning = true;
			}
			wantFrame(true);
		}

		/** Asks for a frame: everything when full is true, else what changed. */
		synchronized void wantFrame(boolean full)
		{
			if (full)
				lastFrame = null;
			frameWanted = true;
			notifyAll();
		}

		private void sendVideo()
		{
			try
			{
				while (!closed)
				{
					int width, height;
					int[] previous;
					synchronized (this)
					{
						while (!closed && !(frameWanted && videoRunning && paneWidth > 0))
							wait(500);
						if (closed)
							return;
						frameWanted = false;
						width = paneWidth;
						height = paneHeight;
						previous = lastFrame != null && lastFrame.length == width * height ? lastFrame : null;
					}
					BufferedImage image = drawScreen(width, height);
					int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
					for (int i = 0; i < pixels.length; i++)
						pixels[i] = toRgb555(pixels[i]);
					List commands = encodeDvc15(pixels, previous, width, height);
					synchronized (this)
					{
						lastFrame = pixels;
					}
					if (!commands.isEmpty())
						sendFrame(commands, width, height);
				}
			}
			catch (Exception e)
			{
				log("video of " + user + " ended: " + e);
			}
		}

		private void sendFrame(List commands, int width, int height) throws IOException
		{
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			boolean first = true;
			for (int i = 0; i < commands.size(); i++)
			{
				byte[] command = (byte[])commands.get(i);
				if (data.size() + command.length > MAX_VIDEO_PACKET - 20)
				{
					sendVideoPacket(data.toByteArray(), width, height, first, false);
					first = false;
					data.reset();
				}
				data.write(command, 0, command.length);
			}
			sendVideoPacket(data.toByteArray(), width, height, first, true);
			synchronized (VideoSessionServer.this)
			{
				framesSent++;
			}
		}

		private void sendVideoPacket(byte[] commands, int width, int height, boolean startOfFrame, boolean endOfFrame)
				throws IOException
		{
			byte[] packet = new byte[20 + commands.length];
			packet[0] = 'B';
			packet[1] = 'E';
			packet[2] = 'E';
			packet[3] = 'F';
			packet[5] = (byte)VIDEO_DVC15;
			putShort(packet, 6, packet.length);
			putShort(packet, 12, height);
			putShort(packet, 14, width);
			packet[16] = (byte)((startOfFrame ? 1 : 0) | (endOfFrame ? 2 : 0));
			System.arraycopy(commands, 0, packet, 20, commands.length);
			DataOutputStream vout;
			synchronized (this)
			{
				vout = videoOut;
			}
			synchronized (vout)
			{
				vout.write(packet);
				vout.flush();
			}
		}

		/** Waits for the answer of this client to a question, or null after the time given. */
		synchronized Integer waitForAnswer(int command, long millis)
		{
			Integer key = new Integer(command);
			long end = System.currentTimeMillis() + millis;
			answers.remove(key);
			while (!answers.containsKey(key) && !closed)
			{
				long left = end - System.currentTimeMillis();
				if (left <= 0)
					break;
				try
				{
					wait(left);
				}
				catch (InterruptedException e)
				{
					break;
				}
			}
			return (Integer)answers.remove(key);
		}

		private synchronized void answer(int command, int value)
		{
			answers.put(new Integer(command), new Integer(value));
			notifyAll();
		}

		void readCommands(DataInputStream in)
		{
			try
			{
				while (true)
				{
					byte[] header = readFully(in, 8);
					int length = ((header[6] & 0xff) << 8) | (header[7] & 0xff);
					byte[] packet = new byte[Math.max(length, 8)];
					System.arraycopy(header, 0, packet, 0, 8);
					System.arraycopy(readFully(in, packet.length - 8), 0, packet, 8, packet.length - 8);
					handle(packet);
				}
			}
			catch (IOException e)
			{
				log("session of " + user + " ended: " + e);
			}
			finally
			{
				close();
				synchronized (VideoSessionServer.this)
				{
					clients.remove(this);
				}
				sendUserLists(kvmPort);
			}
		}

		private void handle(byte[] packet) throws IOException
		{
			int type = ((packet[4] & 0xff) << 8) | (packet[5] & 0xff);
			synchronized (VideoSessionServer.this)
			{
				Integer key = new Integer(type);
				Integer count = (Integer)commandsReceived.get(key);
				commandsReceived.put(key, new Integer(count == null ? 1 : count.intValue() + 1));
			}
			switch (type)
			{
			case 1024:
				synchronized (VideoSessionServer.this)
				{
					heartbeats++;
				}
				break;
			case 512:
				if (!readOnly)
					key(packet[9] == 0, getShort(packet, 10));
				break;
			case 513:
			case 521:
				if (!readOnly)
				{
					mouse(type == 521, getShort(packet, 10), getShort(packet, 12));
					byte[] ack = packet(0x8101, 16);
					ack[8] = 1;
					send(ack);
				}
				break;
			case 516:
				byte[] leds = packet(0x8100, 16);
				leds[8] = (byte)ledState;
				send(leds);
				break;
			case 768:
				send(videoControlPacket());
				break;
			case 769:
				synchronized (VideoSessionServer.this)
				{
					refreshRequests++;
				}
				wantFrame(true);
				break;
			case 770:
				synchronized (this)
				{
					paneWidth = getShort(packet, 8);
					paneHeight = getShort(packet, 10);
					videoRunning = true;
				}
				wantFrame(true);
				break;
			case 771:
				send(resolutionPacket(0x8200, inputWidth, inputHeight));
				break;
			case 772:
				synchronized (this)
				{
					paneWidth = inputWidth;
					paneHeight = inputHeight;
					videoRunning = true;
				}
				wantFrame(true);
				break;
			case 774:
				synchronized (VideoSessionServer.this)
				{
					videoControls = new short[] { 64, 64, 100, 30, 1344, 16, 0, 0, 8, 8 };
				}
				send(videoControlPacket());
				break;
			case 775:
				synchronized (VideoSessionServer.this)
				{
					testPattern = packet[8] != 0;
				}
				wantFrame(false);
				break;
			case 780:
			case 781:
			case 773:
			case 776:
			case 777:
			case 778:
			case 779:
			case 783:
				setVideoControl(type, getShort(packet, 8));
				break;
			case 782:
				synchronized (this)
				{
					videoRunning = packet[8] != 0;
				}
				break;
			case 1027:
				if (packet[8] == 0)
				{
					synchronized (VideoSessionServer.this)
					{
						colorDepth = packet[10] == 0 ? 3 : packet[9];
						backgroundRefresh = packet[11] != 0;
					}
				}
				byte[] depth = packet(0x8204, 16);
				synchronized (VideoSessionServer.this)
				{
					depth[8] = (byte)(colorDepth == 3 ? 15 : colorDepth);
					depth[9] = (byte)(colorDepth == 3 ? 0 : 1);
					depth[10] = (byte)(backgroundRefresh ? 1 : 0);
				}
				send(depth);
				break;
			case 1040:
			case 1043:
				answer(0x0410, packet[8] & 0xff);
				break;
			case 1041:
				sendUserLists(kvmPort);
				break;
			case 1042:
				answer(0x0412, 1);
				break;
			case 1044:
				byte[] exclusive = packet(0x8411, 16);
				exclusive[8] = packet[8];
				send(exclusive);
				break;
			default:
				break;
			}
		}

		private int ledState = 0;

		private void key(boolean pressed, int usbCode) throws IOException
		{
			synchronized (VideoSessionServer.this)
			{
				keysReceived.add((pressed ? "+" : "-") + usbCode);
			}
			if (pressed && (usbCode == 83 || usbCode == 57 || usbCode == 71))
			{
				ledState ^= usbCode == 71 ? 1 : usbCode == 83 ? 2 : 4;
				byte[] leds = packet(0x8100, 16);
				leds[8] = (byte)ledState;
				send(leds);
			}
			wantFrame(false);
		}

		private void mouse(boolean relative, int x, int y)
		{
			synchronized (VideoSessionServer.this)
			{
				mouseReports++;
				if (relative)
				{
					lastMouseX = Math.max(0, lastMouseX + (short)x);
					lastMouseY = Math.max(0, lastMouseY + (short)y);
				}
				else
				{
					lastMouseX = x;
					lastMouseY = y;
				}
			}
			wantFrame(false);
		}

		void close()
		{
			synchronized (this)
			{
				closed = true;
				notifyAll();
			}
			try
			{
				socket.close();
			}
			catch (IOException e)
			{
			}
			try
			{
				if (videoSocket != null)
					videoSocket.close();
			}
			catch (IOException e)
			{
			}
		}
	}

	private synchronized byte[] videoControlPacket()
	{
		byte[] packet = packet(0x8202, 28);
		short[] values = { videoControls[0], videoControls[1], videoControls[2], videoControls[3], videoControls[4],
			videoControls[5], (short)inputWidth, (short)inputHeight, videoControls[8], videoControls[9] };
		for (int i = 0; i < values.length; i++)
			putShort(packet, 8 + 2 * i, values[i]);
		return packet;
	}

	private synchronized void setVideoControl(int command, int value)
	{
		switch (command)
		{
		case 780:
			videoControls[0] = (short)value;
			break;
		case 781:
			videoControls[1] = (short)value;
			break;
		case 779:
			videoControls[2] = (short)value;
			break;
		case 778:
			videoControls[3] = (short)value;
			break;
		case 776:
			videoControls[4] = (short)value;
			break;
		case 777:
			videoControls[5] = (short)value;
			break;
		case 773:
			videoControls[8] = (short)value;
			break;
		case 783:
			videoControls[9] = (short)value;
			break;
		}
	}

	// ========================================================================================
	// What the clients did
	// ========================================================================================

	/** Keys received, as "+usb" for a press and "-usb" for a release, in order. */
	public synchronized List getKeysReceived()
	{
		return new ArrayList(keysReceived);
	}

	public synchronized int getMouseReports()
	{
		return mouseReports;
	}

	public synchronized int[] getLastMousePosition()
	{
		return new int[] { lastMouseX, lastMouseY };
	}

	public synchronized int getHeartbeats()
	{
		return heartbeats;
	}

	public synchronized int getVideoConfirms()
	{
		return videoConfirms;
	}

	public synchronized int getFramesSent()
	{
		return framesSent;
	}

	public synchronized int getRefreshRequests()
	{
		return refreshRequests;
	}

	public synchronized int getLoginFailures()
	{
		return loginFailures;
	}

	/** How often a command of this type arrived from the clients. */
	public synchronized int getCommandCount(int type)
	{
		Integer count = (Integer)commandsReceived.get(new Integer(type));
		return count == null ? 0 : count.intValue();
	}

	/** The value a video control command (773 to 783) set last, or -1. */
	public synchronized int getVideoControl(int command)
	{
		int[] commands = { 780, 781, 779, 778, 776, 777, -1, -1, 773, 783 };
		for (int i = 0; i < commands.length; i++)
			if (commands[i] == command)
				return videoControls[i];
		return -1;
	}

	public synchronized int getColorDepth()
	{
		return colorDepth;
	}

	/** The pane size the first video client asked for, or null. */
	public synchronized int[] getPaneSize()
	{
		for (int i = 0; i < clients.size(); i++)
		{
			Client c = (Client)clients.get(i);
			if (c.paneWidth > 0)
				return new int[] { c.paneWidth, c.paneHeight };
		}
		return null;
	}

	public synchronized int getClientCount()
	{
		return clients.size();
	}

	/** Changes the target's screen resolution and tells the clients (with the video mode). */
	public void setInputResolution(int width, int height)
	{
		Client[] all;
		synchronized (this)
		{
			inputWidth = width;
			inputHeight = height;
			all = (Client[])clients.toArray(new Client[clients.size()]);
		}
		for (int i = 0; i < all.length; i++)
		{
			try
			{
				byte[] packet = resolutionPacket(0x8206, width, height);
				putShort(packet, 12, 1);
				all[i].send(packet);
			}
			catch (IOException e)
			{
			}
		}
	}

	// ========================================================================================
	// Helpers
	// ========================================================================================

	static byte[] packet(int type, int length)
	{
		byte[] packet = new byte[length];
		packet[0] = 'B';
		packet[1] = 'E';
		packet[2] = 'E';
		packet[3] = 'F';
		putShort(packet, 4, type);
		putShort(packet, 6, length);
		return packet;
	}

	static void putShort(byte[] b, int offset, int value)
	{
		b[offset] = (byte)(value >> 8);
		b[offset + 1] = (byte)value;
	}

	static int getShort(byte[] b, int offset)
	{
		return ((b[offset] & 0xff) << 8) | (b[offset + 1] & 0xff);
	}

	static int getInt(byte[] b, int offset)
	{
		return ((b[offset] & 0xff) << 24) | ((b[offset + 1] & 0xff) << 16) | ((b[offset + 2] & 0xff) << 8) | (b[offset + 3] & 0xff);
	}

	static byte[] readFully(InputStream in, int n) throws IOException
	{
		byte[] b = new byte[n];
		new DataInputStream(in).readFully(b);
		return b;
	}

	private static String latin1(byte[] b, int offset, int length)
	{
		try
		{
			return new String(b, offset, Math.min(length, b.length - offset), "UTF-8");
		}
		catch (java.io.UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static byte[] latin1Bytes(String s)
	{
		try
		{
			return s.getBytes("UTF-8");
		}
		catch (java.io.UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static void log(String message)
	{
		if (Appliance.s_bVerbose)
			System.out.println("[video] " + message);
	}

	/**
	 * Runs the video session alone: java ... VideoSessionServer [port] [user=password ...]
	 * (-Dappliance.address=127.0.0.N binds another loopback address).
	 */
	public static void main(String[] args) throws Exception
	{
		Appliance.s_bVerbose = true;
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 2068;
		VideoSessionServer server = new VideoSessionServer(port);
		for (int i = 1; i < args.length; i++)
		{
			int eq = args[i].indexOf('=');
			if (eq > 0)
				server.addAccount(args[i].substring(0, eq), args[i].substring(eq + 1));
		}
		InetAddress address = InetAddress.getByName(System.getProperty("appliance.address", "127.0.0.1"));
		server.start(address);
		System.out.println("Video session stand-in listening on " + address.getHostAddress() + ":" + server.getPort());
		new java.util.concurrent.CountDownLatch(1).await();
	}
}
