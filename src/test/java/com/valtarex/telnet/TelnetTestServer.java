package com.valtarex.telnet;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Loopback telnet peer for the tests: negotiates ECHO, SGA, TERMINAL-TYPE and NAWS, asks
 * "Username:" and "Password:", then echoes what it gets, answers the line "vt" with VT100
 * sequences, the line "seq" with 40 numbered lines and a line put in replies with its bytes
 * (then CR LF). Each connection is served on its own thread; what it received is kept in public
 * fields.
 */
public class TelnetTestServer implements Runnable
{
	static final int IAC = 255, DONT = 254, DO = 253, WONT = 252, WILL = 251, SB = 250, SE = 240;
	static final int ECHO = 1, SGA = 3, TTYPE = 24, NAWS = 31;
	/** Sent for the line "vt": clear screen, home, bold "BOLD", reset, cursor to row 5 col 10, "AT5". */
	public static final String VT_SEQUENCE = "\033[2J\033[H\033[1mBOLD\033[0m\033[5;10HAT5";

	public final ServerSocket server;
	public volatile String terminalType, username, password;
	public volatile int nawsWidth, nawsHeight;
	public final List<String> lines = new CopyOnWriteArrayList<String>();
	/** Raw bytes sent back for a line, as they are (telnet commands included). */
	public final Map<String, byte[]> replies = new ConcurrentHashMap<String, byte[]>();

	public TelnetTestServer() throws Exception
	{
		server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(this, "TelnetTestServer");
		t.setDaemon(true);
		t.start();
	}

	public int getPort()
	{
		return server.getLocalPort();
	}

	public void run()
	{
		try
		{
			while(true)
			{
				Socket s = server.accept();
				Thread t = new Thread(() -> {
					try
					{
						serve(s);
					}
					catch(Exception ex)
					{
						// connection closed
					}
				}, "TelnetTestServer connection");
				t.setDaemon(true);
				t.start();
			}
		}
		catch(Exception ex)
		{
			// server closed
		}
	}

	private void serve(Socket s) throws Exception
	{
		InputStream in = s.getInputStream();
		OutputStream out = s.getOutputStream();
		out.write(new byte[] {(byte)IAC, (byte)DO, TTYPE, (byte)IAC, (byte)DO, NAWS, (byte)IAC, (byte)WILL, ECHO, (byte)IAC, (byte)WILL, SGA});
		out.write("Username: ".getBytes());
		out.flush();
		StringBuilder line = new StringBuilder();
		int state = 0;
		for(int c; (c = in.read()) >= 0;)
		{
			if(c == IAC)
			{
				int cmd = in.read();
				if(cmd == WILL && in.read() == TTYPE)
					out.write(new byte[] {(byte)IAC, (byte)SB, TTYPE, 1, (byte)IAC, (byte)SE});
				else if(cmd == SB)
					subnegotiation(in);
				else if(cmd == DO || cmd == DONT || cmd == WONT)
					in.read();
				out.flush();
				continue;
			}
			if(c == '\n' || c == 0) continue;
			if(state >= 2) out.write(c);
			if(c != '\r')
			{
				line.append((char)c);
				out.flush();
				continue;
			}
			String l = line.toString();
			line.setLength(0);
			if(state == 0)
			{
				username = l;
				out.write("\r\nPassword: ".getBytes());
			}
			else if(state == 1)
			{
				password = l;
				out.write("\r\nWelcome\r\n$ ".getBytes());
			}
			else
			{
				lines.add(l);
				StringBuilder seq = new StringBuilder();
				for(int i = 1; l.equals("seq") && i <= 40; i++) seq.append("line ").append(i).append("\r\n");
				out.write('\n');
				if(replies.containsKey(l)) out.write(replies.get(l));
				out.write(((replies.containsKey(l) ? "\r\n" : "") + (l.equals("vt") ? VT_SEQUENCE + "\r\n" : "") + seq + "$ ").getBytes());
			}
			state++;
			out.flush();
		}
	}

	private void subnegotiation(InputStream in) throws Exception
	{
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for(int c; (c = in.read()) >= 0;)
		{
			if(c == IAC)
			{
				if(in.read() == SE) break;
				b.write(IAC);
			}
			else b.write(c);
		}
		byte[] d = b.toByteArray();
		if(d.length > 1 && d[0] == TTYPE) terminalType = new String(d, 2, d.length - 2);
		if(d.length >= 5 && d[0] == NAWS)
		{
			nawsWidth = ((d[1] & 0xff) << 8) | (d[2] & 0xff);
			nawsHeight = ((d[3] & 0xff) << 8) | (d[4] & 0xff);
		}
	}

	/** Runs a server for trying the programs by hand: prints its port and waits. */
	public static void main(String[] args) throws Exception
	{
		TelnetTestServer t = new TelnetTestServer();
		System.out.println("telnet test server on 127.0.0.1:" + t.getPort());
		Thread.sleep(Long.MAX_VALUE);
	}
}
