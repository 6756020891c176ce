package com.valtarex.protocols.adsap2;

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
 * The purpose of this class is to maintain a pool of cached ASMP connections.  On request
 * for a connection, it will first see if a valid connection is in the cache, otherwise it
 * will attempt to created and store for future use.
 *
 */
public class Adsap2ConnectionPool extends GenericKeyedObjectPool
{
   // Constants
   private static final String TRACE_CONTEXT = "Adsap2ConnectionPool";

   /**
    * Pool limits are read once from system properties when the class loads; a value that is not a
    * number makes class loading fail with NumberFormatException.
    */
   private static final int MAX_ACTIVE = Integer.parseInt(System
         .getProperty("Adsap2ConnectionPool.MAX_ACTIVE", Integer.toString(4)));
   private static final int MAX_IDLE = Integer.parseInt(System
         .getProperty("Adsap2ConnectionPool.MAX_IDLE", Integer.toString(1)));
   /**
    * A negative total means no overall cap across keys, so only the per-key limit of MAX_ACTIVE
    * applies.
    */
   private static final int MAX_TOTAL = Integer.parseInt(System
         .getProperty("Adsap2ConnectionPool.MAX_TOTAL", Integer.toString(-1)));
   private static final long MAX_WAIT = Long.parseLong(System
         .getProperty("Adsap2ConnectionPool.MAX_WAIT", Long.toString(100)));
   // 10 seconds between eviction checks
   private static final long EVICTION_CHECK_TIME = Long.parseLong(System.getProperty(
         "Adsap2ConnectionPool.EVICTION_CHECK_TIME", Long.toString(10000)));
   // 10 minutes / 600000 ms before allowing an idle connection to get evicted
   private static final long EVICTABLE_IDLE_TIME = Long.parseLong(System.getProperty(
         "Adsap2ConnectionPool.EVICTABLE_IDLE_TIME", Long.toString(600000)));
   // How many retries to use for a TCP connection when the socket is not connected
   private static final int TCP_CONNECTION_RETRY_COUNT = Integer.parseInt(System
         .getProperty("Adsap2ConnectionPool.TCP_CONNECTION_RETRY_COUNT", Integer.toString(0)));
   // How long in between TCP connection retries (in ms)
   private static final int TCP_CONNECTION_RETRY_DELAY = Integer.parseInt(System
         .getProperty("Adsap2ConnectionPool.TCP_CONNECTION_RETRY_DELAY", Integer.toString(500)));

   // Variables
   private static Adsap2ConnectionFactory m_adsap2ConnectionFactory = null;
   /**
    * Maps each live Adsap2Client to the key it was created from; guarded by its own monitor, which
    * also guards the pending-delete map.
    */
   private static HashMap m_hmConnections = new HashMap();
   /**
    * Clients listed here fail validation on their next test and are then destroyed by the pool,
    * which also drops them from this map.
    */
   private static HashMap m_hmPendingConnectionsToDelete = new HashMap();

   // Singleton instance
   private static Adsap2ConnectionPool m_acpInstance = new Adsap2ConnectionPool();

   /** Creates a new instance of Adsap2ConnectionPool */
   private Adsap2ConnectionPool()
   {
      // The factory is stored in a static field, so the single instance built below is the only
      // one that may run this constructor.
      super();

      m_adsap2ConnectionFactory = new Adsap2ConnectionFactory();

      setFactory(m_adsap2ConnectionFactory);
      setMaxActive(MAX_ACTIVE);
      setMaxIdle(MAX_IDLE);
      setMaxTotal(MAX_TOTAL);
      setMaxWait(MAX_WAIT);
      // Testing on borrow, return and idle is what lets clearByAddress take effect, since
      // validateObject is where marked clients are rejected.
      setTestOnBorrow(true);
      setTestOnReturn(true);
      setTestWhileIdle(true);
      setTimeBetweenEvictionRunsMillis(EVICTION_CHECK_TIME);
      setMinEvictableIdleTimeMillis(EVICTABLE_IDLE_TIME);
      // With BLOCK, a caller waits up to MAX_WAIT ms (100 by default) for a free slot on that key
      // before the borrow fails.
      setWhenExhaustedAction(WHEN_EXHAUSTED_BLOCK);
   }

   /**
    * Use this to get your singleton connection pool.  This will be returned again and again,
    * never changing!!
    */
   public static Adsap2ConnectionPool getInstance()
   {
      return m_acpInstance;
   }

   /**
    * A fresh slot yields the key itself from makeObject; the real session is opened here so that
    * connection errors reach the caller instead of being hidden inside the pool.
    */
   public Object borrowObject(Object key) throws UnknownHostException, IOException, ExceptionRequestFailed, Exception
   {
      Object obj = super.borrowObject(key);

      if (obj instanceof Adsap2Key)
      {
         try
         {
            // The created client replaces the key as the borrowed object, and the caller is
            // expected to return that client.
            obj = m_adsap2ConnectionFactory.createSession((Adsap2Key)obj);
         }
         catch (Exception exc)
         {
            // If anything goes wrong in making the connection, 
            // we need to return the object to ensure that the 
            // factory is called. 
            returnObject(key, null);
            // Returning null frees the slot that the pool counted as active; destroyObject and
            // validateObject both treat null as a nothing-to-close case.
            throw exc;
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
    * Add an observer to be notified on factory activity
    */
   public static void addObserver(Observer observer)
   {
      m_adsap2ConnectionFactory.addObserver(observer);
   }

   /**
    * Delete an observer from being notified on factory activity
    */
   public static void deleteObserver(Observer observer)
   {
      m_adsap2ConnectionFactory.deleteObserver(observer);
   }

   /**
    * Mark any open connections with this address for deletion from the pool.
    * A brute force way of invalidating any existing connections with this
    * address.
    * 
    * @param szAddress Address of the server whose connections are invalidated.
    */
   public static void clearByAddress(String szAddress)
   {
      // Connections are not closed here, only marked; each is dropped the next time the pool
      // validates it.
      Iterator iter;
      Map.Entry connectionEntry;
      Adsap2Client adsap2Client;
      Adsap2Key adsap2Key;

      synchronized (m_hmConnections)
      {
         // Find open connections that were made to this address
         iter = m_hmConnections.entrySet().iterator();

         while (iter.hasNext())
         {
            connectionEntry = (Map.Entry)iter.next();
            adsap2Client = (Adsap2Client)connectionEntry.getKey();
            adsap2Key = (Adsap2Key)connectionEntry.getValue();

            // Address matching is exact string equality, so a host name and its numeric address
            // count as different servers.
            if (adsap2Key.getAddress().equals(szAddress))
            {
               // Schedule this for deletion
               m_hmPendingConnectionsToDelete.put(adsap2Client, adsap2Key);
            }
         }
      }
   }

   /*
    * Pool factory: the pool holds keys, sessions are created from them on borrow.
    */
   private static class Adsap2ConnectionFactory extends Observable implements KeyedPoolableObjectFactory
   {
      /**
       * Only hands back the key; createSession builds the connection once the object is borrowed.
       */
      public Object makeObject(Object key)
      {
         return key;
      }

      public Adsap2Client createSession(Adsap2Key adsap2Key) throws UnknownHostException, IOException,
            ExceptionRequestFailed
      {
         InetAddress iaAddress;
         Adsap2Client adsap2Client = null;

         if (adsap2Key == null)
         {
            throw (new IOException("No Key Passed"));
         }

         Trace.logInfo(TRACE_CONTEXT, "Creating ADSAP2 Connection for [" + adsap2Key.getAddress() + "]");
         // Name resolution may throw UnknownHostException before any client exists, so nothing is
         // recorded in the map on that path.
         iaAddress = InetAddress.getByName(adsap2Key.getAddress());
         adsap2Client = new Adsap2Client(iaAddress, adsap2Key.getPrivateKey(),
               adsap2Key.getClientCertificateChain(), adsap2Key.getTrustedCertificateChain());
         adsap2Client.establishSession();
         Trace.logInfo(TRACE_CONTEXT, "ASMP Connection Established Successfully");

         // Add this to our list of open connections      
         synchronized (m_hmConnections)
         {
            // A client is recorded only after establishSession succeeds, so clearByAddress never
            // sees half-open sessions.
            m_hmConnections.put(adsap2Client, adsap2Key);
         }

         return (adsap2Client);
      }

      public void destroyObject(Object key, Object obj)
      {
         // Keys that never became sessions, and nulls returned after a failed createSession, have
         // nothing to close.
         if ((obj == null) || (obj instanceof Adsap2Key))
         {
            return;
         }

         Adsap2Client adsap2Client = (Adsap2Client)obj;
         Adsap2Key adsap2Key = (Adsap2Key)key;

         Trace.logInfo(TRACE_CONTEXT, "Destroying ADSAP2 Connection [" + adsap2Key.getAddress() + "]");

         // Remove this from our list of open connections      
         synchronized (m_hmConnections)
         {
            m_hmConnections.remove(adsap2Client);
            // Also clears any pending-delete mark so the map does not keep the destroyed client
            // alive.
            m_hmPendingConnectionsToDelete.remove(adsap2Client);
         }

         if (adsap2Client != null)
         {
            try
            {
               adsap2Client.stopSession();
            }
            catch (ExceptionRequestFailed erfException)
            {
               Trace.logError(TRACE_CONTEXT, "Problem closing ADSAP2 Connection", erfException);
            }
            catch (IOException ioException)
            {
               Trace.logError(TRACE_CONTEXT, "Problem closing ADSAP2 Connection", ioException);
            }
         }
      }

      public boolean validateObject(Object key, Object obj)
      {
         if ((obj == null) || (obj instanceof Adsap2Key))
         {
            // An unconverted key counts as valid, so it stays pooled; null fails.
            return (obj != null);
         }

         Adsap2Client adsap2Client = (Adsap2Client)obj;
         Adsap2Key adsap2Key = (Adsap2Key)key;

         if ((adsap2Client == null) || (adsap2Key == null))
         {
            Trace.logInfo(TRACE_CONTEXT, "Null data passed to validate, drop from pool");
            return (false);
         }

         // Check if this connection is valid
         if (adsap2Client.isSessionActive() == false)
         {
            Trace.logInfo(TRACE_CONTEXT, "ADSAP2 Connection Invalid [" + adsap2Key.getAddress() + "]");
            return (false);
         }

         synchronized (m_hmConnections)
         {
            // Look up this connection in the ones needing deletion
            if (m_hmPendingConnectionsToDelete.get(adsap2Client) != null)
            {
               // This connection needs to be deleted...
               Trace.logInfo(TRACE_CONTEXT, "ADSAP2 Connection marked for deletion [" + adsap2Key.getAddress() + "]");
               return (false);
            }
         }

         return (true);
      }

      public void activateObject(Object key, Object obj)
      {
      }

      public void passivateObject(Object key, Object obj)
      {
      }

      /**
       * Observable only fires after setChanged, so every call here notifies observers even when
       * nothing was marked changed.
       */
      public void notifyObservers(Object oArg)
      {
         setChanged();
         super.notifyObservers(oArg);
      }
   }
}
