package com.valtarex.protocols.asmp;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.apache.commons.pool.KeyedPoolableObjectFactory;
import org.apache.commons.pool.impl.GenericKeyedObjectPool;

/**
 * Keyed pool of ASMP sessions keyed by AsmpKey, so each address and credential set gets its own
 * sessions. It uses the same placeholder scheme as the anonymous pool: makeObject returns the key
 * and borrowObject connects and logs in.
 */
public class AsmpConnectionPool extends GenericKeyedObjectPool
{
	private static final String TRACE_CONTEXT = "AsmpConnectionPool";

	private static final int MAX_ACTIVE = Integer.parseInt(
		System.getProperty("AsmpConnectionPool.MAX_ACTIVE",
		Integer.toString(4)));

	private static final int MAX_IDLE = Integer.parseInt(
		System.getProperty("AsmpConnectionPool.MAX_IDLE",
		Integer.toString(1)));

	private static final int MAX_TOTAL = Integer.parseInt(
		System.getProperty("AsmpConnectionPool.MAX_TOTAL",
		Integer.toString(-1)));

	private static final long MAX_WAIT = Long.parseLong(
		System.getProperty("AsmpConnectionPool.MAX_WAIT",
		Long.toString(100)));

	private static final long EVICTION_CHECK_TIME = Long.parseLong(
		System.getProperty("AsmpConnectionPool.EVICTION_CHECK_TIME",
		Long.toString(10 * 1000)));

	private static final long EVICTABLE_IDLE_TIME = Long.parseLong(
		System.getProperty("AsmpConnectionPool.EVICTABLE_IDLE_TIME",
		Long.toString(10 * 60 * 1000)));

	private static final int TCP_CONNECTION_RETRY_COUNT = Integer.parseInt(
		System.getProperty("AsmpConnectionPool.TCP_CONNECTION_RETRY_COUNT",
		Integer.toString(0)));

	private static final int TCP_CONNECTION_RETRY_DELAY = Integer.parseInt(
		System.getProperty("AsmpConnectionPool.TCP_CONNECTION_RETRY_DELAY",
		Integer.toString(500)));
	
	private static AsmpConnectionFactory m_asmpConnectionFactory = null;
	
	/**
	 * Maps each live session to the key that created it, for clearByAddress. It also serves as the
	 * lock for the pending-delete map.
	 */
	private static HashMap m_hmConnections = new HashMap();
	/**
	 * Holds sessions that clearByAddress marked for removal; validateObject rejects them and
	 * destroyObject removes them from the map.
	 */
	private static HashMap m_hmPendingConnectionsToDelete = new HashMap();
	private static AsmpConnectionPool m_asmpPoolInstance = new AsmpConnectionPool();
	
	private AsmpConnectionPool()
	{
		m_asmpConnectionFactory = new AsmpConnectionFactory();
		setFactory(m_asmpConnectionFactory);
		setMaxActive(MAX_ACTIVE);
		setMaxIdle(MAX_IDLE);
		setMaxTotal(MAX_TOTAL);
		setMaxWait(MAX_WAIT);
		setTestOnBorrow(true);
		setTestOnReturn(true);
		setTestWhileIdle(true);
		setTimeBetweenEvictionRunsMillis(EVICTION_CHECK_TIME);
		setMinEvictableIdleTimeMillis(EVICTABLE_IDLE_TIME);
		setWhenExhaustedAction(WHEN_EXHAUSTED_BLOCK);
	}
	
	/**
	 * Returns this instance of the AsmpConnectionPool.
	 * 
	 * @return AsmpConnectionPool instance.
	 */
	public static AsmpConnectionPool getInstance()
	{
		return m_asmpPoolInstance;
	}

	/**
	 * Overloads the default borrowObject from the parent class.
	 * 
	 * @param key key used to keep track of the right objects
	 * @return the requested ThreadAsmpSession
	 * @throws UnknownHostException
	 * @throws IOException
	 * @throws Exception
	 */
	public Object borrowObject(Object key)
		throws UnknownHostException, IOException, Exception
	{
		Object obj = super.borrowObject(key);
		// An AsmpKey result is a placeholder that is not yet connected and is turned into a
		// session here.
		if (obj instanceof AsmpKey)
		{
			try
			{
				obj = m_asmpConnectionFactory.createSession((AsmpKey)obj);
			}
			catch (UnknownHostException uhe)
			{
				// Returning null frees the active slot without keeping anything idle, since null
				// fails validation.
				returnObject(key, null);
				throw uhe;
			}
			catch (IOException ioe)
			{
				returnObject(key, null);
				throw ioe;
			}
			catch (RuntimeException re)
			{
				returnObject(key, null);
				throw re;
			}
			catch (Error err)
			{
				returnObject(key, null);
				throw err;
			}
		}

		return obj;
	}
	
	/**
	 * Add an observer for a connection failure.
	 * 
	 * @param observer object to receive the failure notification
	 */
	public static void addObserver(Observer observer)
	{
		m_asmpConnectionFactory.addObserver(observer);
	}

	/**
	 * remove an observer that was receiving failure notifications
	 * 
	 * @param observer
	 */
	public static void deleteObserver(Observer observer)
	{
		m_asmpConnectionFactory.deleteObserver(observer);
	}
	
	/**
	 * Clears all connections that match this address.
	 * 
	 * @param szAddress to clear in the pool
	 */
	public static void clearByAddress(String szAddress)
	{
		synchronized(m_hmConnections)
		{
			Iterator iter = m_hmConnections.entrySet().iterator();
			while(iter.hasNext())
			{
				Map.Entry connectionEntry = (Map.Entry)iter.next();
				ThreadAsmpSession asmpConnection = (ThreadAsmpSession)connectionEntry.getKey();
				AsmpKey asmpKey = (AsmpKey)connectionEntry.getValue();
				// The address is compared as a plain string, so a host name and its IP form do not
				// match each other.
				if (asmpKey.getAddress().equals(szAddress))
				{
					m_hmPendingConnectionsToDelete.put(asmpConnection, asmpKey);
				}
			}
		}
	}
	
	private static class AsmpConnectionFactory
		extends Observable
		implements KeyedPoolableObjectFactory
	{
		public Object makeObject(Object key)
		{
			return key;
		}
		
		/**
		 * Create a ThreadAsmpSession based on an AsmpKey.
		 * 
		 * @param asmpKey contains all information for a login.
		 * @return a new ThreadAsmpSession object.
		 * @throws UnknownHostException
		 * @throws IOException
		 */
		public ThreadAsmpSession createSession(AsmpKey asmpKey)
			throws UnknownHostException, IOException
		{
			ThreadAsmpSession asmpConnection = null;
			if (asmpKey == null)
			{
				throw new IOException("No Key Passed");
			}
			
			Trace.logInfo(TRACE_CONTEXT, new StringBuffer()
				.append("Creating ASMP Connection for [")
				.append(asmpKey.getAddress())
				.append("]")
				.toString());

			
			InetAddress iaAddress = InetAddress.getByName(asmpKey.getAddress());
			// Certificate keys open a session with the key and certificates and skip login; other
			// keys open a plain session and then log in with the user name and password.
			if (asmpKey.isCertificateBased())
			{
				asmpConnection =
					new ThreadAsmpSession(iaAddress, true, true, 5000, 5000, 30000,
						asmpKey.getPrivateKey(), asmpKey.getClientCertificate(),
						asmpKey.getTrustedCertificate(), TCP_CONNECTION_RETRY_COUNT,
						TCP_CONNECTION_RETRY_DELAY, false);
			}
			else
			{
				asmpConnection =
					new ThreadAsmpSession(iaAddress, true, 30000, TCP_CONNECTION_RETRY_COUNT,
						TCP_CONNECTION_RETRY_DELAY);
			}
			
			try
			{
				if (!asmpConnection.startSession())
				{
					throw new IOException("User cancelled connection request.");
				}
				
				// certificate based sessions need no login
				if (!asmpKey.isCertificateBased())
				{
					int nStatus = 0;
					try
					{
						nStatus = asmpConnection.login(
							asmpKey.getUsername(), asmpKey.getPassword());
					}
					catch (ExceptionRequestFailed erfException)
					{
						Trace.logInfo(TRACE_CONTEXT, "Unable to login.");
						throw new IOException("Unable to login");
					}
					Trace.logInfo(TRACE_CONTEXT, new StringBuffer()
						.append("Login status=")
						.append(nStatus)
						.toString());
	
					// Any status other than 0 is treated as a failed login, and the session is
					// torn down by the catch below.
					if (nStatus != 0)
					{
						// authentication failed
						throw new IOException(new StringBuffer()
							.append("Unable to authenticate [")
							.append(nStatus)
							.append("]").toString());
					}
				}
			}
			catch (IOException ioe)
			{
				terminateAsmpSession(asmpConnection);
				throw ioe;
			}
			
			Trace.logInfo(TRACE_CONTEXT,
				"ASMP Connection Established Successfully");
			// A session is recorded only after it fully connects, so clearByAddress never sees one
			// that failed.
			synchronized(m_hmConnections)
			{
				m_hmConnections.put(asmpConnection, asmpKey);
			}
			return asmpConnection;
		}
		
		/**
		 * Destroy the given session within the pool.
		 * 
		 * @param key used to store the session.
		 * @param obj associated with the key for the pool.
		 */
		public void destroyObject(Object key, Object obj)
		{
			if ((obj != null) && (!(obj instanceof AsmpKey)))
			{
				ThreadAsmpSession asmpConnection = (ThreadAsmpSession)obj;
				AsmpKey asmpKey = (AsmpKey)key;

				Trace.logInfo(TRACE_CONTEXT, new StringBuffer()
					.append("Destroying ASMP Connection [")
					.append(asmpKey.getAddress())
					.append("]")
					.toString());

				// Removing the session from both maps under one lock keeps the pending map from
				// holding sessions already destroyed.
				synchronized(m_hmConnections)
				{
					m_hmConnections.remove(asmpConnection);
					m_hmPendingConnectionsToDelete.remove(asmpConnection);
				}

				terminateAsmpSession(asmpConnection);
			}
		}
		
		/**
		 * Validates if the session is still good to go.
		 * 
		 * @param key used to store the ThreadAsmpSession.
		 * @param obj associated with the key for the pool.
		 */
		public boolean validateObject(Object key, Object obj)
		{
			if ((obj != null) && (!(obj instanceof AsmpKey)))
			{
				ThreadAsmpSession asmpConnection = (ThreadAsmpSession)obj;
				if ((asmpConnection != null) && (key != null))
				{
					// Status 2 is the only status accepted; any other notifies observers and drops
					// the session.
					if (asmpConnection.getSessionStatus() != 2)
					{
						Trace.logInfo(TRACE_CONTEXT, new StringBuffer()
							.append("ASMP Connection Invalid [")
							.append(asmpConnection.getTargetAddress().getHostAddress())
							.append("]")
							.toString());

						notifyObservers(asmpConnection);
						return false;
					}
					else
					{
						synchronized(m_hmConnections)
						{
							// A session can be connected and still be rejected here if
							// clearByAddress marked its address.
							if (m_hmPendingConnectionsToDelete.get(asmpConnection) != null)
							{
								Trace.logInfo(TRACE_CONTEXT, new StringBuffer()
									.append("ASMP Connection marked for deletion [")
									.append(asmpConnection.getTargetAddress().getHostAddress())
									.append("]")
									.toString());
								return false;
							}
						}
					}
				}
				else
				{
					Trace.logInfo(TRACE_CONTEXT,
						"Null data passed to validate, drop from pool");
					return false;
				}
			}
			return (obj != null);
		}
		
		public void activateObject(Object key, Object obj)
		{
		}
		
		/**
		 * Passivates a session.
		 * 
		 * @param key used to store the session.
		 * @param obj associated with the key for the pool.
		 */
		public void passivateObject(Object key, Object obj)
		{
			if ((obj != null) && (!(obj instanceof AsmpKey)))
			{
				ThreadAsmpSession asmpConnection = (ThreadAsmpSession)obj;
				asmpConnection.setUsername(null);
			}
		}
		
		/**
		 * A notification that the session had a problem.
		 * 
		 * @param oArg represents an object that will get
		 * sent to the observers.
		 */
		public void notifyObservers(Object oArg)
		{
			setChanged();
			super.notifyObservers(oArg);
		}

		/**
		 * Logs out of the session and stops its thread.
		 */
		private static void terminateAsmpSession(ThreadAsmpSession asmpConnection)
		{
			if (asmpConnection != null)
			{
				try
				{
					asmpConnection.logout();
				}
				catch (ExceptionRequestFailed erf)
				{
					Trace.logInfo(TRACE_CONTEXT, "Failed to logout of ASMP Connection");
				}
				finally
				{
					asmpConnection.stopThread();
				}
			}
		}
	}
}
