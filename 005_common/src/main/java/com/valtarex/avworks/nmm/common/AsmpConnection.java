package com.valtarex.avworks.nmm.common;

import com.valtarex.avworks.services.AVWorksBranding;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.gui.dialogs.JDialogElapsedTime;
import com.valtarex.lib.gui.dialogs.JDialogLogin;
import com.valtarex.lib.util.CachedCredentials;
import com.valtarex.lib.util.ResourceManager;
import com.valtarex.lib.util.UsernamePassword;
import com.valtarex.protocols.asmp.AnonymousAsmpConnectionPool;
import com.valtarex.protocols.asmp.AsmpConnectionPool;
import com.valtarex.protocols.asmp.AsmpKey;
import com.valtarex.protocols.asmp.ThreadAsmpSession;
import com.valtarex.protocols.snmp.SnmpRequest;

import java.awt.Component;
import java.awt.Frame;
import java.io.IOException;
import java.net.InetAddress;
import java.text.MessageFormat;

import javax.swing.SwingUtilities;

import org.apache.commons.pool.impl.GenericKeyedObjectPool;

/**
 * One ASMP session to an appliance, borrowed from the anonymous pool (no login) or from the login
 * pool (with the cached credentials), and handed back by closeAsmpSession.
 */
public class AsmpConnection
{
	static ResourceManager resources = ResourceManager.getManager("com.valtarex.avworks.nmm.common.Res");

	// openConnection results
	public static final int CONNECTION_CANCELLED = 0;
	public static final int CONNECTION_OPENED = 1;

	private ThreadAsmpSession session = null;
	private GenericKeyedObjectPool pool = null;
	private Object poolKey = null;
	private InetAddress ipAddress = null;

	public AsmpConnection()
	{
	}

	/**
	 * Opens a session that logs in no user.
	 */
	public synchronized void openAnonymousConnection(InetAddress address) throws IOException, ExceptionRequestFailed
	{
		closeAsmpSession();
		String key = address.getHostAddress();
		Trace.logInfo("AsmpConnection", "openAnonymousConnection(" + key + ")");
		ThreadAsmpSession newSession = (ThreadAsmpSession)borrow(AnonymousAsmpConnectionPool.getInstance(), key);
		pool = AnonymousAsmpConnectionPool.getInstance();
		poolKey = key;
		session = newSession;
		ipAddress = address;
	}

	/**
	 * Opens a session that logs in no user, trying again after the given delay (milliseconds)
	 * up to the given number of times, for an appliance that is still starting.
	 */
	public void openAnonymousConnection(InetAddress address, int retries, int delay) throws IOException, ExceptionRequestFailed
	{
		for (int attempt = 0; ; attempt++)
		{
			try
			{
				openAnonymousConnection(address);
				return;
			}
			catch (IOException e)
			{
				if (attempt >= retries)
				{
					throw e;
				}
				Trace.logInfo("AsmpConnection", "Anonymous connection attempt " + (attempt + 1) + " failed, retrying: " + e.getMessage());
				try
				{
					Thread.sleep(delay);
				}
				catch (InterruptedException ie)
				{
					throw e;
				}
			}
		}
	}

	/**
	 * Opens a session that logs in with the cached credentials. When the login is refused and
	 * promptForLogin is set, the user is asked for a user name and password until the login
	 * works or the user cancels.
	 *
	 * @return CONNECTION_OPENED, or CONNECTION_CANCELLED when the user cancelled the login
	 * @throws ExceptionRequestFailed when the appliance cannot be reached
	 */
	public int openConnection(InetAddress address, Component parent, JDialogElapsedTime progressDialog,
		boolean promptForLogin) throws ExceptionRequestFailed
	{
		closeAsmpSession();
		UsernamePassword credentials = CachedCredentials.getCredentials();
		while (true)
		{
			AsmpKey key = new AsmpKey(address.getHostAddress(), credentials.getUsername(), credentials.getPassword());
			try
			{
				Trace.logInfo("AsmpConnection", "openConnection(" + address.getHostAddress() + ")");
				ThreadAsmpSession newSession = (ThreadAsmpSession)borrow(AsmpConnectionPool.getInstance(), key);
				synchronized (this)
				{
					pool = AsmpConnectionPool.getInstance();
					poolKey = key;
					session = newSession;
					ipAddress = address;
				}
				CachedCredentials.setCredentials(credentials);
				return CONNECTION_OPENED;
			}
			catch (IOException e)
			{
				boolean loginRefused = (e.getMessage() != null) && (e.getMessage().indexOf("authenticate") >= 0
					|| e.getMessage().indexOf("login") >= 0);
				if (!loginRefused || !promptForLogin)
				{
					Trace.logError("AsmpConnection", "Unable to open ASMP connection", e);
					throw new ExceptionRequestFailed(MessageFormat.format(
						resources.getString("AsmpConnection_ASMP_Request_timed_out_"),
						new Object[] { AVWorksBranding.getApplianceName(true) }), e);
				}
				Trace.logInfo("AsmpConnection", "Login refused, asking for credentials");
				if (progressDialog != null)
				{
					progressDialog.setVisible(false);
				}
				UsernamePassword entered = new UsernamePassword(credentials);
				if (!askForLogin(parent, entered))
				{
					return CONNECTION_CANCELLED;
				}
				if (progressDialog != null)
				{
					progressDialog.setVisible(true);
				}
				credentials = entered;
			}
		}
	}

	private static boolean askForLogin(final Component parent, final UsernamePassword credentials)
	{
		final boolean[] ok = new boolean[1];
		Runnable show = new Runnable()
		{
			public void run()
			{
				Frame frame = (parent == null) ? null
					: (parent instanceof Frame) ? (Frame)parent
					: (Frame)SwingUtilities.getAncestorOfClass(Frame.class, parent);
				try
				{
					JDialogLogin login = new JDialogLogin(frame, resources.getString("AsmpConnection_Login"), credentials);
					login.setVisible(true);
					ok[0] = login.wasOkPressed();
					login.dispose();
				}
				catch (Exception e)
				{
					Trace.logError("AsmpConnection", "Cannot show the login dialog", e);
				}
			}
		};
		try
		{
			if (SwingUtilities.isEventDispatchThread())
			{
				show.run();
			}
			else
			{
				SwingUtilities.invokeAndWait(show);
			}
		}
		catch (Exception e)
		{
			Trace.logError("AsmpConnection", "Cannot show the login dialog", e);
			return false;
		}
		return ok[0];
	}

	private static Object borrow(GenericKeyedObjectPool pool, Object key) throws IOException
	{
		try
		{
			return pool.borrowObject(key);
		}
		catch (IOException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			IOException io = new IOException(e.getMessage());
			io.initCause(e);
			throw io;
		}
	}

	/**
	 * Hands the session back to its pool. A connection that never opened is left as it is.
	 */
	public synchronized void closeAsmpSession()
	{
		if (session == null)
		{
			return;
		}
		try
		{
			pool.returnObject(poolKey, session);
		}
		catch (Exception e)
		{
			Trace.logError("AsmpConnection", "Unable to return the ASMP session", e);
		}
		session = null;
		pool = null;
		poolKey = null;
	}

	/**
	 * True while a session is open and operational.
	 */
	public synchronized boolean isConnected()
	{
		return (session != null) && (session.getSessionStatus() == ThreadAsmpSession.SESSION_OPERATIONAL);
	}

	public synchronized InetAddress getIpAddress()
	{
		return ipAddress;
	}

	public synchronized ThreadAsmpSession getAsmpSession()
	{
		return session;
	}

	/**
	 * Sends an SNMP request through the session.
	 *
	 * @return 0 for success, below 256 an SNMP error status, otherwise an ASMP status
	 */
	public int asmpRequest(SnmpRequest request) throws ExceptionRequestFailed
	{
		ThreadAsmpSession current = getAsmpSession();
		if (current == null)
		{
			Trace.logError("AsmpConnection", "asmpRequest without an open session");
			throw new ExceptionRequestFailed(MessageFormat.format(
				resources.getString("AsmpConnection_ASMP_Request_timed_out_"),
				new Object[] { AVWorksBranding.getApplianceName(true) }));
		}
		return current.snmpRequest(request);
	}
}
