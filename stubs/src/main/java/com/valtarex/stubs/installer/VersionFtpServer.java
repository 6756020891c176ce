/*
 * Stands in for the vendor's FTP site that DSView3xCheckWebVersion reads its version.txt from:
 * a small read-only, anonymous FTP server on 127.0.0.1 serving the files under a folder.
 * Point the site's host name at 127.0.0.1 by a machine setting (hosts file, or the JVM's
 * -Djdk.net.hosts.file=<file>) to use it.
 * Usage: VersionFtpServer <folder> [port, default 21]
 */
package com.valtarex.stubs.installer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class VersionFtpServer implements Runnable
{
	private final File root;
	private final ServerSocket control;

	public VersionFtpServer(File root, int port) throws IOException
	{
		this.root = root.getCanonicalFile();
		control = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
	}

	public void close() throws IOException
	{
		control.close();
	}

	public void run()
	{
		try
		{
			while ( true )
			{
				final Socket s = control.accept();
				new Thread(new Runnable() { public void run() { session(s); } }).start();
			}
		}
		catch ( IOException closed )
		{
		}
	}

	private void session(Socket s)
	{
		File cwd = root;
		ServerSocket data = null;
		try
		{
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
			PrintWriter out = new PrintWriter(s.getOutputStream(), true);
			reply(out, "220 version file server ready");
			String line;
			while ( (line = in.readLine()) != null )
			{
				int sp = line.indexOf(' ');
				String cmd = (sp < 0 ? line : line.substring(0, sp)).toUpperCase();
				String arg = sp < 0 ? "" : line.substring(sp + 1);
				File f = resolve(cwd, arg);
				if ( cmd.equals("USER") ) reply(out, "331 password please");
				else if ( cmd.equals("PASS") ) reply(out, "230 logged in");
				else if ( cmd.equals("TYPE") || cmd.equals("MODE") || cmd.equals("STRU") ) reply(out, "200 ok");
				else if ( cmd.equals("SYST") ) reply(out, "215 UNIX Type: L8");
				else if ( cmd.equals("CWD") && f != null && f.isDirectory() )
				{
					cwd = f;
					reply(out, "250 ok");
				}
				else if ( cmd.equals("EPSV") && arg.equalsIgnoreCase("ALL") ) reply(out, "200 ok");
				else if ( cmd.equals("EPSV") || cmd.equals("PASV") )
				{
					if ( data != null ) data.close();
					data = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
					int p = data.getLocalPort();
					reply(out, cmd.equals("EPSV") ? "229 Entering Extended Passive Mode (|||" + p + "|)"
						: "227 Entering Passive Mode (127,0,0,1," + (p >> 8) + "," + (p & 255) + ")");
				}
				else if ( cmd.equals("SIZE") && f != null && f.isFile() ) reply(out, "213 " + f.length());
				else if ( cmd.equals("RETR") && f != null && f.isFile() && data != null )
				{
					reply(out, "150 opening data connection for " + arg + " (" + f.length() + " bytes)");
					Socket d = data.accept();
					InputStream fin = new FileInputStream(f);
					OutputStream dout = d.getOutputStream();
					byte[] buf = new byte[4096];
					for ( int n; (n = fin.read(buf)) > 0; ) dout.write(buf, 0, n);
					fin.close();
					d.close();
					data.close();
					data = null;
					reply(out, "226 transfer complete");
				}
				else if ( cmd.equals("QUIT") )
				{
					reply(out, "221 bye");
					break;
				}
				else if ( cmd.equals("CWD") || cmd.equals("SIZE") || cmd.equals("RETR") ) reply(out, "550 " + arg + ": not found");
				else reply(out, "502 " + cmd + " not implemented");
			}
			s.close();
			if ( data != null ) data.close();
		}
		catch ( IOException e )
		{
		}
	}

	/** The file named by arg, from the folder's root if it starts with "/"; null outside the folder. */
	private File resolve(File cwd, String arg) throws IOException
	{
		File f = (arg.startsWith("/") ? new File(root, arg) : new File(cwd, arg)).getCanonicalFile();
		return f.getPath().startsWith(root.getPath()) ? f : null;
	}

	private static void reply(PrintWriter out, String text)
	{
		out.print(text + "\r\n");
		out.flush();
	}

	public static void main(String[] args) throws IOException
	{
		VersionFtpServer server = new VersionFtpServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 21);
		System.out.println("serving " + server.root + " on ftp://127.0.0.1:" + server.control.getLocalPort());
		server.run();
	}
}
