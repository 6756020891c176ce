/*
 * Keeps one process-wide keyed pool of ASMP sessions that open without logging in, keyed by host
 * name string. The factory's makeObject hands back the key itself as a placeholder. borrowObject
 * then turns that placeholder into a live ThreadAsmpSession through createSession, so the
 * connecting happens outside the pool's own object creation. Validation drops sessions whose
 * status is not 2 and tells registered observers. Pool sizing and eviction timing come from system
 * properties.
 */
package com.valtarex.protocols.asmp;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Observable;
import java.util.Observer;

import org.apache.commons.pool.KeyedPoolableObjectFactory;
import org.apache.commons.pool.impl.GenericKeyedObjectPool;

public class AnonymousAsmpConnectionPool extends GenericKeyedObjectPool
{
	private static final String TRACE_CONTEXT = "AnonymousAsmpConnectionPool";

	/**
	 * Each limit is read once at class load from a system property, falling back to the given
	 * default; a value that does not parse fails class initialization.
	 */
	private static final int MAX_ACTIVE = Integer.parseInt(
		System.getProperty("AnonymousAsmpConnectionPool.MAX_ACTIVE",
		Integer.toString(4)));

	private static final int MAX_IDLE = Integer.parseInt(
		System.getProperty("AnonymousAsmpConnectionPool.MAX_IDLE",
		Integer.toString(1)));

	/**
	 * The default of -1 puts no cap on the number of sessions across all hosts.
	 */
	private static final int MAX_TOTAL = Integer.parseInt(
		System.getProperty("AnonymousAsmpConnectionPool.MAX_TOTAL",
		Integer.toString(-1)));

	private static final long MAX_WAIT = Long.parseLong(
		System.getProperty("AnonymousAsmpConnectionPool.MAX_WAIT",
		Long.toString(100)));

	/**
	 * 10 * 1000 gives an eviction pass every 10,000 ms, and 10 * 60 * 1000 lets a session sit idle
	 * for 600,000 ms, ten minutes, before it can be evicted.
	 */
	private static final long EVICTION_CHECK_TIME = Long.parseLong(
		System.getProperty("AnonymousAsmpConnectionPool.EVICTION_CHECK_TIME",
		Long.toString(10 * 1000)));

	private static final long EVICTABLE_IDLE_TIME = Long.parseLong(
		System.getProperty("AnonymousAsmpConnectionPool.EVICTABLE_IDLE_TIME",
		Long.toString(10 * 60 * 1000)));

	private static final int TCP_CONNECTION_RETRY_COUNT = Integer.parseInt(
		System.getProperty("AnonymousAsmpConnectionPool.TCP_CONNECTION_RETRY_COUNT",
		Integer.toString(0)));

	private static final int TCP_CONNECTION_RETRY_DELAY = Integer.parseInt(
		System.getProperty("AnonymousAsmpConnectionPool.TCP_CONNECTION_RETRY_DELAY",
		Integer.toString(500)));
	
	private static AnonymousAsmpConnectionFactory m_asmpConnectionFactory = null;
	/**
	 * Declared after the factory field so that the constructor's assignment to that field is not
	 * reset to null by its own initializer.
	 */
	private static AnonymousAsmpConnectionPool m_aacpInstance = new AnonymousAsmpConnectionPool();
	
	private AnonymousAsmpConnectionPool()
	{
		m_asmpConnectionFactory = new AnonymousAsmpConnectionFactory();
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
		// With blocking, a borrow on an exhausted key waits up to MAX_WAIT ms, 100 by default,
		// before it fails.
		setWhenExhaustedAction(WHEN_EXHAUSTED_BLOCK);
	}
	
	public static AnonymousAsmpConnectionPool getInstance()
	{
		return m_aacpInstance;
	}
	
	public Object borrowObject(Object key)
		throws UnknownHostException, IOException, Exception
	{
		Object obj = super.borrowObject(key);
		// A String here is a fresh placeholder from makeObject; an idle session taken from the
		// pool is returned as it is.
		if (obj instanceof String)
		{
			try
			{
				obj = m_asmpConnectionFactory.createSession((String)obj);
			}
			catch (UnknownHostException uhe)
			{
				// Returning null gives the borrowed slot back, because validateObject rejects null
				// and destroyObject skips it; the original exception is then rethrown.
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
	 * Observers receive the failing ThreadAsmpSession each time validation rejects one.
	 */
	public static void addObserver(Observer observer)
	{
		m_asmpConnectionFactory.addObserver(observer);
	}

	public static void deleteObserver(Observer observer)
	{
		m_asmpConnectionFactory.deleteObserver(observer);
	}
	
	private static class AnonymousAsmpConnectionFactory
		extends Observable
		implements KeyedPoolableObjectFactory
	{
		/**
		 * Returns the key unchanged as a placeholder, so no connection is opened inside the pool
		 * itself.
		 */
		public Object makeObject(Object key)
		{
			return key;
		}
		
		public ThreadAsmpSession createSession(String key)
			throws UnknownHostException, IOException
		{
			ThreadAsmpSession anonymousAsmpConnection = null;
			
			Trace.logInfo(TRACE_CONTEXT, new StringBuffer()
				.append("Creating ASMP Connection for [")
				.append(key)
				.append("]")
				.toString());

			
			// Resolving the host can throw UnknownHostException before any session exists, so
			// there is nothing to tear down in that case.
			InetAddress iaAddress = InetAddress.getByName(key);
			anonymousAsmpConnection =
				new ThreadAsmpSession(iaAddress, false, 30000, TCP_CONNECTION_RETRY_COUNT,
					TCP_CONNECTION_RETRY_DELAY);
			
			try
			{
				if (!anonymousAsmpConnection.startSession())
				{
					throw new IOException("User cancelled connection request.");
				}
			}
			catch (IOException ioe)
			{
				// A session that failed to start, including one whose startSession returned false,
				// is logged out and its thread stopped before the exception propagates.
				terminateAsmpSession(anonymousAsmpConnection);
				throw ioe;
			}
			
			return anonymousAsmpConnection;
		}
		
		public void destroyObject(Object key, Object obj)
		{
			// String placeholders and null hold no connection, so only real sessions are torn
			// down.
			if ((obj != null) && (!(obj instanceof String)))
			{
				ThreadAsmpSession anonymousAsmpConnection = (ThreadAsmpSession)obj;

				Trace.logInfo(TRACE_CONTEXT, new StringBuffer()
					.append("Destroying ASMP Connection [")
					.append((String)key)
					.append("]")
					.toString());
					
				terminateAsmpSession(anonymousAsmpConnection);
			}
		}
		
		public boolean validateObject(Object key, Object obj)
		{
			if ((obj != null) && (!(obj instanceof String)))
			{
				ThreadAsmpSession anonymousAsmpConnection = (ThreadAsmpSession)obj;
				if ((anonymousAsmpConnection != null) && (key != null))
				{
					// Any session status other than 2 marks the session unusable, and observers
					// are told before the pool drops it.
					if (anonymousAsmpConnection.getSessionStatus() != 2)
					{
						Trace.logInfo(TRACE_CONTEXT, new StringBuffer()
							.append("Anonymous ASMP Connection Invalid [")
							.append(anonymousAsmpConnection.getTargetAddress().getHostAddress())
							.append("]")
							.toString());

						notifyObservers(anonymousAsmpConnection);
						return false;
					}
				}
				else
				{
					Trace.logInfo(TRACE_CONTEXT,
						"Null data passed to validate, drop from pool");
					return false;
				}
			}
			// Placeholders pass validation, so a borrow on a fresh key succeeds; only null fails.
			return (obj != null);
		}
		
		public void activateObject(Object key, Object obj)
		{
		}
		
		public void passivateObject(Object key, Object obj)
		{
			if ((obj != null) && (!(obj instanceof String)))
			{
				ThreadAsmpSession anonymousAsmpConnection = (ThreadAsmpSession)obj;
				// Clears the user name each time a session goes back to the pool.
				anonymousAsmpConnection.setUsername(null);
			}
		}
		
		public void notifyObservers(Object oArg)
		{
			// Observable only delivers after setChanged, so without this call observers would
			// never hear of failures.
			setChanged();
			super.notifyObservers(oArg);
		}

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
					Trace.logInfo(TRACE_CONTEXT, "Failed to logout of Anonymous ASMP Connection");
				}
				finally
				{
					// stopThread runs in finally so the thread stops even when logout fails.
					asmpConnection.stopThread();
				}
			}
		}
	}
}
