/*
 * Runs a TLS server: an accept thread takes TCP connections on the configured port, and each
 * connection is wrapped in a server-mode SSL socket that requires a client certificate. Each
 * connection is then served on its own thread, which loops handing requests to a session and the
 * request handler. A monitor thread drops connections idle longer than the inactivity timeout and
 * is suspended while no connection exists. The accept thread's marker doubles as the accept loop's
 * run flag, and connection threads fill and empty the shared connection vector. startService
 * blocks on an ExecutionMonitor until run binds the socket or gives up, and stopService
 * interrupts, closes the socket and joins.
 */
package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionNotSupported;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.util.ThreadContinuous;
import com.valtarex.protocols.socket.SSLHelper;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Vector;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class Adsap2Server implements InterfaceAdsap2, Runnable
{
	private static final String TRACE_CONTEXT = "Adsap2Server";
	/**
	 * Supplies trusted certificates per peer, processes each request, and is told when the server
	 * stops; run refuses to start when it is null.
	 */
	InterfaceAdsap2RequestHandler m_RequestHandler = null;
	private PrivateKey         m_PrivateKey         = null;
	private X509Certificate[]  m_x509certChain      = null;
	private int                m_nPort              = 3871;
	private String[]           m_aszCiphers         = ADSAP2_CIPHERS;
	/**
	 * Milliseconds, read from a system property when the server is built; a non-numeric value
	 * makes Long.parseLong throw NumberFormatException there. It serves both as the idle limit and
	 * as the monitor's delay between scans.
	 */
	private long               m_lInactivityTimeout = Long.parseLong(System.getProperty("Adsap2Server.InactivityTimeout", "60000"));
	/**
	 * Non-null while the accept loop may run; run loops only while this still names its own
	 * thread, and both stopService and run's finally clear it.
	 */
	private Thread             m_tAcceptConnections = null;
	protected final ExecutionMonitor m_AcceptMonitor = new ExecutionMonitor();
	private ServerSocket       m_ServerSocket       = null;
	private MonitorConnections m_MonitorConnections = null;
	/**
	 * Live connections; each connection adds itself on construction and removes itself in
	 * stopConnection.
	 */
	private Vector             m_vConnections       = new Vector();
	
	public Adsap2Server(PrivateKey privateKey, X509Certificate[] x509certChain, InterfaceAdsap2RequestHandler requestHandler)
	{
		m_PrivateKey     = privateKey;
		m_x509certChain  = x509certChain;
		m_RequestHandler = requestHandler;
	}
	
	/**
	 * Like the other setters, it refuses changes while active, because run and the connection
	 * threads read these fields once service starts.
	 */
	public void setPort(int nPort) throws ExceptionRequestFailed
	{
		if(isServiceActive())
		{
			Trace.logError(TRACE_CONTEXT, "Unable to set port. Service already in progress");
			throw(new ExceptionRequestFailed());
		}
		
		m_nPort = nPort;
	}
	
	public void setCiphers(String[] aszCiphers) throws ExceptionRequestFailed
	{
		if(isServiceActive())
		{
			Trace.logError(TRACE_CONTEXT, "Unable to set ciphers. Service already in progress");
			throw(new ExceptionRequestFailed());
		}
		
		m_aszCiphers = aszCiphers;
	}
	
	public void setInactivityTimeout(long lInactivityTimeout) throws ExceptionRequestFailed
	{
		if(isServiceActive())
		{
			Trace.logError(TRACE_CONTEXT, "Unable to set inactivity timeout. Service already in progress");
			throw(new ExceptionRequestFailed());
		}
		
		m_lInactivityTimeout = lInactivityTimeout;
	}
	
	public void setRequestHandler(InterfaceAdsap2RequestHandler requestHandler) throws ExceptionRequestFailed
	{
		if(isServiceActive())
		{
			Trace.logError(TRACE_CONTEXT, "Unable to set request handler. Service already in progress");
			throw(new ExceptionRequestFailed());
		}
		
		m_RequestHandler = requestHandler;
	}
	
	/**
	 * Counts as active until run's finally has cleared both the marker and the socket, not just
	 * until stopService clears the marker.
	 */
	public synchronized boolean isServiceActive()
	{
		if((m_tAcceptConnections == null) && (m_ServerSocket == null))
		{
			return(false);
		}
		
		return(true);
	}
	
	/**
	 * The marker is cleared before the interrupt so the accept loop condition fails. The socket is
	 * closed because an interrupt does not wake a thread blocked in accept(); closing makes
	 * accept() throw, which sends run into its finally block. join then waits for that cleanup,
	 * including stopping each connection.
	 */
	public synchronized void stopService()
	{
		Trace.logInfo(TRACE_CONTEXT, "Stopping the ADSAP2 Server Service.");
		
		Thread tAcceptConnections = m_tAcceptConnections;

		m_tAcceptConnections = null;
		
		if(tAcceptConnections != null)
		{
			tAcceptConnections.interrupt();
		}

		closeServerSocket();

		if(tAcceptConnections != null)
		{
			Trace.logInfo(TRACE_CONTEXT, "Waiting for Service to Stop.");
			
			try
			{
				tAcceptConnections.join();
			}
			catch(InterruptedException iException)
			{
				Trace.logError(TRACE_CONTEXT, "join() interrupted, lets continue", iException);
			}
		}
		
		Trace.logInfo(TRACE_CONTEXT, "ADSAP2 Service Stopped.");
	}
	
	public synchronized void startService() throws ExceptionRequestFailed
	{
		if(isServiceActive())
		{
			Trace.logError(TRACE_CONTEXT, "Service already in progress, cannot start another.");
			throw(new ExceptionRequestFailed());
		}
		
		Trace.logInfo(TRACE_CONTEXT, "Starting ADSAP2 Service.");
		
		// The marker is set before start so run's loop condition holds from its first check.
		m_tAcceptConnections = new Thread(this, "ADSAP2 Server");
		m_tAcceptConnections.start();
		
		// Returns once run signals start-up after binding, or signals completion on any earlier
		// exit.
		m_AcceptMonitor.waitUntilStartupComplete();
		
		// run() clears the thread marker in its finally block, so a null here means startup ended
		// without the service running, for example because the bind failed.
		if(m_tAcceptConnections == null)
		{
			Trace.logError(TRACE_CONTEXT, "ADSAP2 Service failed to start.");
			throw(new ExceptionRequestFailed());
		}
	}
	
	/**
	 * Works on a local copy so the null check and close see the same socket even if run clears the
	 * field meanwhile; the field itself is cleared by run's finally.
	 */
	private void closeServerSocket()
	{
		ServerSocket serverSocket = m_ServerSocket;
		
		if(serverSocket == null)
		{
			Trace.logInfo(TRACE_CONTEXT, "Socket already closed or being closed.");
			
			return;
		}
		
		try
		{
			Trace.logInfo(TRACE_CONTEXT, "Closing Server Socket.");
			
			serverSocket.close();
		}
		catch(IOException ioException)
		{
			Trace.logError(TRACE_CONTEXT, "Unable to close server socket", ioException);
		}
	}
	
	public void removeConnection(Adsap2Connection connection)
	{
		m_vConnections.remove(connection);
		
		Trace.logInfo(TRACE_CONTEXT, new StringBuffer().append("Connection Removed. Current number of connections: ").append(m_vConnections.size()).toString());
		
		// When the last connection goes, the monitor is suspended so its periodic task stops
		// scanning.
		if((m_vConnections.size() <= 0) &&
		   (m_MonitorConnections != null))
		{
			m_MonitorConnections.suspendThread();
		}
	}
	
	public void addConnection(Adsap2Connection connection)
	{
		m_vConnections.add(connection);
		
		Trace.logInfo(TRACE_CONTEXT, new StringBuffer().append("Connection Added. Current number of connections: ").append(m_vConnections.size()).toString());
		
		// Any added connection resumes the monitor, so idle checks run whenever a connection
		// exists.
		if(m_MonitorConnections != null)
		{
			m_MonitorConnections.resumeThread();
		}
	}
	
	private void processInactiveConnections()
	{
		long lCurrentTime = System.currentTimeMillis();
		Adsap2Connection connection;
		
		for(Enumeration e = m_vConnections.elements();e.hasMoreElements();)
		{
			connection = (Adsap2Connection)e.nextElement();
			
			// Strict comparison: with a 60000 ms timeout, a connection last active at 1000
			// survives a check at 61000 and is dropped at any later check.
			if((lCurrentTime - connection.getLastActivityTime()) > m_lInactivityTimeout)
			{
				Trace.logInfo(TRACE_CONTEXT, "Dropping connection due to inacitivity.");
				connection.stopConnection();
			}
		}
	}
	
	public void run()
	{
		Socket                      tcpClientSocket;

		Adsap2Connection            connection;

		try
		{
			// Returning here still runs finally, whose executionComplete also marks start-up done,
			// so startService wakes, sees the cleared marker and throws.
			if(m_RequestHandler == null)
			{
				Trace.logError(TRACE_CONTEXT, "No request handler specified.");
				
				return;
			}
						
			m_MonitorConnections = new MonitorConnections(m_lInactivityTimeout);
			m_MonitorConnections.start();
			// Started and suspended at once because no connection exists yet.
			m_MonitorConnections.suspendThread();
			
			m_ServerSocket = new ServerSocket(m_nPort);
			
			// Signalled only after the bind succeeds; a bind IOException skips this and reaches
			// the same finally path as an early return.
			m_AcceptMonitor.startupComplete();
			
			while(m_tAcceptConnections == Thread.currentThread())
			{
				Trace.logInfo(TRACE_CONTEXT, "Waiting to accept a connection...");

				tcpClientSocket = m_ServerSocket.accept();
				
				// The constructor registers the connection and starts its thread, so the loop
				// needs nothing more from it.
				connection = new Adsap2Connection(tcpClientSocket);
			}
		}
		catch(IOException ioException)
		{
			Trace.logError(TRACE_CONTEXT, "Unable to create socket or accept connection, connection closed.", ioException);
		}
		finally
		{
			// Cleanup order: clear the marker, close and drop the socket so isServiceActive turns
			// false, stop the monitor, stop each connection, tell the handler, and only then
			// release any waiter.
			m_tAcceptConnections = null;
			
			closeServerSocket();

			m_ServerSocket = null;
			
			if(m_MonitorConnections != null)
			{
				m_MonitorConnections.stopThread();
			}
			
			m_MonitorConnections = null;
			
			while(m_vConnections.size() > 0)
			{
				try
				{
					// A connection thread may remove itself between the size check and remove(0),
					// so Vector throws ArrayIndexOutOfBoundsException; that is caught and the size
					// is checked again.
					connection = (Adsap2Connection)m_vConnections.remove(0);
					
					connection.stopConnection();
				}
				catch(ArrayIndexOutOfBoundsException aioobException)
				{
					Trace.logInfo(TRACE_CONTEXT, "Looks like connection went away on us...");
				}
			}
			
			m_vConnections.clear();
			
			if(m_RequestHandler != null)
			{
				m_RequestHandler.serverStopped();
			}
			
			m_AcceptMonitor.executionComplete();
		}
	}
	
	/**
	 * One accepted client. Its thread does the TLS wrap and then serves requests until it is
	 * stopped or a request fails. m_tRequestHandler doubles as its run flag, as the accept marker
	 * does for the server.
	 */
	private class Adsap2Connection implements Runnable
	{
		private static final String TRACE_CONTEXT = "Adsap2Connection";
		private SSLSocket m_sslsClient = null;
		private Socket    m_sClientTcp = null;
		private Thread    m_tRequestHandler = null;
		/**
		 * Set at construction so a new connection is not seen as idle before its first request.
		 */
		private long      m_lLastActivity = System.currentTimeMillis();
		
		public Adsap2Connection(Socket sClientTcp)
		{
			m_sClientTcp = sClientTcp;

			addConnection(this);
			
			startConnection();
		}
		
		public synchronized long getLastActivityTime()
		{
			return(m_lLastActivity);
		}
		
		private synchronized void updateLastActivityTime()
		{
			m_lLastActivity = System.currentTimeMillis();
		}
		
		private void startConnection()
		{
			if(m_tRequestHandler != null)
			{
				Trace.logError(TRACE_CONTEXT, "Connection already started.");
				
				return;
			}
			
			m_tRequestHandler = new Thread(this, new StringBuffer().append("Adsap2Connection [").append(m_sClientTcp.getInetAddress().getHostAddress()).append(":").append(m_sClientTcp.getPort()).append("]").toString());
			m_tRequestHandler.start();
		}
		
		/**
		 * Clears the marker before interrupting so the request loop stops at its next check, and
		 * closing the socket makes a blocked read fail. The SSL socket is closed when present,
		 * because it was made to close the wrapped TCP socket with it; otherwise the raw TCP
		 * socket is closed. A second call returns at the null check.
		 */
		public void stopConnection()
		{
			if(m_tRequestHandler == null)
			{
				Trace.logInfo(TRACE_CONTEXT, "Connection already stopped.");
				
				return;
			}
			
			Thread tRequestHandler = m_tRequestHandler;
			
			m_tRequestHandler = null;
			
			if(tRequestHandler != null)
			{
				tRequestHandler.interrupt();
			}
			
			if(m_sslsClient != null)
			{
				try
				{
					m_sslsClient.close();
				}
				catch(IOException ioException)
				{
					Trace.logError(TRACE_CONTEXT, "Problem closing SSL/TCP socket while stopping connection", ioException);
				}
			}
			else if(m_sClientTcp != null)
			{
				try
				{
					m_sClientTcp.close();
				}
				catch(IOException ioException)
				{
					Trace.logError(TRACE_CONTEXT, "Problem closing TCP socket while stopping connection", ioException);
				}
			}
			
			m_sslsClient = null;
			m_sClientTcp = null;
			
			removeConnection(this);
		}
		
		public void run()
		{
			Adsap2Session              adsap2Session = null;
			
			// Setup runs only while this thread is still the marker; if the connection was already
			// stopped, neither setup nor the loop runs.
			if(m_tRequestHandler == Thread.currentThread())
			{
				SSLSocketFactory           sslssFactory;
				String szRemoteIp = m_sClientTcp.getInetAddress().getHostAddress();
				// Trusted certificates come from the handler per remote IP, so each peer may be
				// checked against its own trust set.
				X509Certificate[] ax509cTrustedCerts =
						m_RequestHandler.getCertificates(szRemoteIp);
				try
				{				
					sslssFactory  = SSLHelper.getSSLSocketFactory(
																m_PrivateKey, 
																m_x509certChain, 
																ax509cTrustedCerts);
					
					// The final true makes closing the SSL socket also close the wrapped TCP
					// socket, which is why m_sClientTcp is cleared next.
					m_sslsClient  = (SSLSocket)sslssFactory.createSocket(m_sClientTcp, szRemoteIp, m_sClientTcp.getPort(), true);
				}
				catch(IOException ioException)
				{
					Trace.logError(TRACE_CONTEXT, "Unable to create SSL Client Socket", ioException);
					
					stopConnection();
					
					return;
				}
				
				m_sClientTcp = null;
				
				// Server mode with required client authentication: a peer whose certificate does
				// not chain to the trusted set fails the handshake.
				m_sslsClient.setEnabledCipherSuites(m_aszCiphers);
				m_sslsClient.setEnableSessionCreation(true);
				m_sslsClient.setNeedClientAuth(true);
				m_sslsClient.setUseClientMode(false);
				
				try
				{
					Trace.logInfo(TRACE_CONTEXT, "Creating Session to use for handling requests");
					adsap2Session = new Adsap2Session(m_sslsClient);
					adsap2Session.startSession();
				}
				catch(Exception exception)
				{
					Trace.logError(TRACE_CONTEXT, "Unable to create a session.", exception);
					
					stopConnection();
					
					return;
				}
			}
			
			// Activity is stamped again after each processed request, so idle time counts from the
			// last completed one; any of the three failures below ends the connection.
			updateLastActivityTime();
			
			while(m_tRequestHandler == Thread.currentThread())
			{
				Trace.logInfo(TRACE_CONTEXT, "Waiting for Next Request to Process...");
				
				try
				{
					adsap2Session.processRequest(m_RequestHandler);
					
					updateLastActivityTime();
				}
				catch(ExceptionRequestFailed erfException)
				{
					Trace.logError(TRACE_CONTEXT, "Failure encountered while processing a request", erfException);
					
					stopConnection();
					
					return;
				}
				catch(ExceptionNotSupported ensException)
				{
					Trace.logError(TRACE_CONTEXT, "Unsupported Request received.", ensException);
					
					stopConnection();
					
					return;
				}
				catch(IOException ioException)
				{
					Trace.logError(TRACE_CONTEXT, "Unable to process the request.", ioException);
					
					stopConnection();
					
					return;
				}
			}
		}
	}
	
	/**
	 * Built with the inactivity timeout as its delay. Suspending only makes performTask skip the
	 * scan; the thread keeps running until stopThread.
	 */
	private class MonitorConnections extends ThreadContinuous
	{
		private static final String TRACE_CONTEXT = "MonitorConnections";
		private boolean m_bThreadSuspended = false;
		
		MonitorConnections(long lDelayTime)
		{
			super(lDelayTime);
		}
		
		protected void performTask()
		{
			if(!m_bThreadSuspended)
			{
				processInactiveConnections();
			}
		}
		
		public void suspendThread()
		{
			Trace.logInfo(TRACE_CONTEXT, "Thread suspended.");
			
			m_bThreadSuspended = true;
		}
		
		public void resumeThread()
		{
			Trace.logInfo(TRACE_CONTEXT, "Thread resumed.");
			
			m_bThreadSuspended = false;
		}
	}
	
	/**
	 * Two one-way flags guarded by this object's lock with wait and notifyAll. Interrupts during a
	 * wait are logged and the wait goes on, so each wait returns only once its flag is set. The
	 * flags are never reset.
	 */
	private class ExecutionMonitor
	{
		private boolean m_bStartupComplete = false;
		private boolean m_bExecutionComplete = false;
		
		public ExecutionMonitor()
		{
		}
		
		public synchronized void waitUntilStartupComplete()
		{
			Trace.logInfo(TRACE_CONTEXT, "Checking if Start-up Completed.");
			
			while(m_bStartupComplete == false)
			{
				try
				{
					Trace.logInfo(TRACE_CONTEXT, "Waiting for Start-up to complete.");
					
					wait();
				}
				catch(InterruptedException e)
				{
					Trace.logInfo(TRACE_CONTEXT, "Wait on Start-up Interrupted...");
				}
			}
			
			Trace.logInfo(TRACE_CONTEXT, "Done waiting for Start-up to complete.");
		}
		
		public synchronized void waitUntilExcecutionComplete()
		{
			Trace.logInfo(TRACE_CONTEXT, "Checking if Execution Completed.");
			
			while(m_bExecutionComplete == false)
			{
				try
				{
					Trace.logInfo(TRACE_CONTEXT, "Waiting for execution to complete.");
					
					wait();
				}
				catch(InterruptedException e)
				{
					Trace.logInfo(TRACE_CONTEXT, "Wait on execution Interrupted...");
				}
			}
			
			Trace.logInfo(TRACE_CONTEXT, "Done waiting for execution to complete.");
		}
		
		public synchronized void startupComplete()
		{
			Trace.logInfo(TRACE_CONTEXT, "Marking Start-up completed");
			
			m_bStartupComplete = true;

			notifyAll();
		}
		
		/**
		 * Also sets the start-up flag, so a run that ends before binding still releases
		 * startService.
		 */
		public synchronized void executionComplete()
		{
			Trace.logInfo(TRACE_CONTEXT, "Marking Execution Complete");
			
			if(m_bStartupComplete == false)
			{
				Trace.logError(TRACE_CONTEXT, "Execution marked complete prior to start-up");
				
				m_bStartupComplete = true;
			}
			
			m_bExecutionComplete = true;
			
			notifyAll();
		}
	}
}
