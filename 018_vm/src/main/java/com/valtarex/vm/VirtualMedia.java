package com.valtarex.vm;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.util.ResourceManager;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.text.MessageFormat;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Start of the virtual media program. The video viewer (and a second launch, through
 * ApplianceSession$SessionRunningCommunicator) calls main with key=value arguments:
 * path=a:&lt;address&gt;,p:&lt;port&gt;|r:&lt;RIP id&gt;,... (see DSPath), tdid=&lt;device id&gt;
 * and title= or tdnames=&lt;appliance name&gt;; other keys are passed along and not used here.
 */
public class VirtualMedia
{
	static final ResourceManager resources = ResourceManager.getManager("com.valtarex.vm.Res");

	/** Loopback UDP port on which a running virtual media program takes launch requests. */
	static final int LAUNCH_PORT = 63501;
	static final String LAUNCH_REQUEST = "VIRTUALMEDIA LAUNCH SESSION ";
	static final String LAUNCH_REPLY = "VIRTUALMEDIA SESSION LAUNCHING";

	/**
	 * Opens a session to the appliance on the path and shows the virtual media window. When another
	 * virtual media program is running, the request is handed to it instead; when this program has
	 * a session to the device already, that window comes to the front.
	 */
	public static void main(String[] args)
	{
		String szPath = getArgValue(args, "path");
		String szDeviceID = getArgValue(args, "tdid");
		String szTitle = getArgValue(args, "title");
		if(szTitle == null)
			szTitle = getArgValue(args, "tdnames");
		if(szPath == null)
		{
			Trace.logError("VirtualMedia", "VirtualMedia.main no path argument");
			System.err.println(resources.getString("VirtualMedia_USAGE"));
			return;
		}

		Vector sessions = ApplianceSession.getSessions();
		if(sessions.size() == 0 && passToRunningProgram(args))
			return;
		synchronized(sessions)
		{
			for(int i = 0; i < sessions.size(); ++i)
			{
				ApplianceSession running = (ApplianceSession)sessions.get(i);
				if(szDeviceID != null && szDeviceID.equalsIgnoreCase(running.getDeviceID()))
				{
					Trace.logInfo("VirtualMedia", "VirtualMedia.main session to " + szDeviceID + " already running");
					running.toFront();
					return;
				}
			}
		}

		DSPath path;
		try
		{
			path = new DSPath(szPath);
		}
		catch(ExceptionRequestFailed e)
		{
			Trace.logError("VirtualMedia", "VirtualMedia.main bad path " + szPath, e);
			showError(MessageFormat.format(resources.getString("VirtualMedia_INVALID_PATH"), new Object[] { e.getMessage() }));
			return;
		}
		if(szTitle == null)
			szTitle = path.getServerName();

		SessionParameters parameters = new SessionParameters();
		parameters.name = szTitle;
		parameters.path = szPath;
		parameters.paths = new DSPath[] { path };

		LocalDrives localDrives = new LocalDrives(false);
		ApplianceSession session = new ApplianceSession(path, szDeviceID, localDrives);
		if(!connect(session, path, szTitle))
			return;

		JFrameVirtualMedia frame = new JFrameVirtualMedia(parameters, localDrives, false, "IDH_HELP_CONTENTS_AND_INDEX");
		frame.setVisible(true);
		frame.init(session);
	}

	/**
	 * Connects with a progress dialog, which the user can cancel and which gives up after the
	 * path's login timeout. On failure the user is told, and false is returned.
	 */
	private static boolean connect(final ApplianceSession session, DSPath path, String szTitle)
	{
		JDialogProgress progress = new JDialogProgress(null, szTitle, false, path.getLoginTimeOut());
		progress.setVisible(true);
		Thread thread = new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					session.connect();
				}
				catch(Exception e)
				{
					Trace.logError("VirtualMedia", "VirtualMedia connect failed", e);
				}
			}
		}, "VirtualMediaConnect");
		thread.start();
		// waits for the remote drives, while connecting goes on or the session runs
		while(!session.hasSessionBeenInitialized() && (thread.isAlive() || session.isSessionRunning())
				&& !progress.wasCancelHit() && !progress.isLoginTimeOut())
		{
			try
			{
				Thread.sleep(100);
			}
			catch(InterruptedException e)
			{
			}
		}
		progress.setCloseFlag();
		progress.terminate();
		if(session.hasSessionBeenInitialized() && session.isSessionRunning())
			return true;

		Trace.logError("VirtualMedia", "VirtualMedia no session cancel=" + progress.wasCancelHit() + " timeout=" + progress.isLoginTimeOut());
		session.terminate();
		if(!progress.wasCancelHit())
			showError(MessageFormat.format(resources.getString("VirtualMedia_CONNECT_FAILED"), new Object[] { path.getServerName() }));
		return false;
	}

	private static void showError(String message)
	{
		JOptionPane.showMessageDialog(null, message, resources.getString("VirtualMedia_TITLE"), JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Sends the arguments to a virtual media program already listening on the launch port.
	 * @return true when it answered that it is launching the session
	 */
	static boolean passToRunningProgram(String[] args)
	{
		DatagramSocket socket = null;
		try
		{
			StringBuffer request = new StringBuffer(LAUNCH_REQUEST);
			for(int i = 0; i < args.length; ++i)
				request.append(i > 0 ? "\n" : "").append(args[i]);
			socket = new DatagramSocket();
			socket.setSoTimeout(2000);
			socket.connect(new InetSocketAddress("127.0.0.1", LAUNCH_PORT));
			byte[] bytes = request.toString().getBytes();
			socket.send(new DatagramPacket(bytes, bytes.length));
			byte[] reply = new byte[100];
			DatagramPacket packet = new DatagramPacket(reply, reply.length);
			socket.receive(packet);
			boolean bLaunching = LAUNCH_REPLY.equals(new String(reply, 0, packet.getLength()));
			Trace.logInfo("VirtualMedia", "VirtualMedia passed the launch to the running program: " + bLaunching);
			return bLaunching;
		}
		catch(Exception e)
		{
			// nothing listens: this program runs the session
			return false;
		}
		finally
		{
			if(socket != null)
				socket.close();
		}
	}

	/** The value of the first key=value argument with this key (any case), or null. */
	static String getArgValue(String[] args, String szKey)
	{
		for(int i = 0; args != null && i < args.length; ++i)
		{
			int nOffset = args[i] == null ? -1 : args[i].indexOf('=');
			if(nOffset > 0 && args[i].substring(0, nOffset).equalsIgnoreCase(szKey))
				return args[i].substring(nOffset + 1);
		}
		return null;
	}
}
