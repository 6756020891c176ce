package com.valtarex.protocols.app;

import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;
import java.nio.channels.Channels;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Iterator;

/**
 * This is the Primary class which coordinates the translation from client to server.
 */
public class ProxyClient implements Runnable {
    /**
     * Capacity of each of the two direct buffers created for the server connection, which the
     * accepted local client later shares.
     */
    public static final int INITIAL_BUFFER_SIZE = 2048;
    public static final int MAX_BUFFER_SIZE = 262144;
    /**
     * Milliseconds each select may block; an empty return well before this is what the selector
     * rebuild check in run treats as a fault.
     */
    public static final long SELECT_TIMEOUT = 60000;

    //
    // Member Variables
    //
    private ProxyPacket  m_ppCurrent     = new ProxyPacket();
    /**
     * Most recent complete, valid packet; openTunnel compares it by identity with the value it saw
     * before writing, so a new object means a response arrived.
     */
    private ProxyPacket  m_ppLast        = null;

    private SocketAttachment m_saToServer;
    /**
     * Attachment for the single local client accepted in server socket mode; it stays null
     * otherwise.
     */
    private SocketAttachment m_saToClient;

    /**
     * Selector thread; run loops only while this equals the current thread, so setting it to null
     * is the stop signal that openTunnel also checks.
     */
    private Thread       m_thread;
    private ServerSocketChannel m_ssc;
    /**
     * Server connection handed to the caller in direct socket mode, taken out of m_saToServer when
     * the tunnel opens.
     */
    private SocketChannel m_sc;

    /**
     * Status from the last open response, two bytes big-endian, e.g. bytes 0x01 and 0xF4 give 500;
     * zero means the tunnel opened.
     */
    private int          m_nLastStatus = 0;

    /**
     * Set by the open method before the request is written and read by the selector thread when
     * the response arrives, to choose which mode to set up.
     */
    private boolean      m_bSvrSocket     = false;
    /**
     * Once true, run relays raw bytes instead of parsing packets, and openTunnel refuses another
     * open; it is never reset.
     */
    private boolean      m_bTunnelOpen = false;

    private Selector     m_selector = null;

    private Object m_oAPPWriteLock = new Object();
    /**
     * Shared with both attachments; run acquires it briefly before every select.
     */
    private Object m_selectionLock = new Object();

    /**
     * Socket read timeout and openTunnel's wait period in milliseconds; zero leaves both
     * unbounded.
     */
    private int m_nTimeout;

    //
    // Constructor
    //
    public ProxyClient( String szHost, int nPort, int nTimeout ) throws java.io.IOException {
        m_nTimeout = nTimeout;
        SocketChannel sc = SocketChannel.open();

        sc.socket().setTcpNoDelay( true );
        sc.socket().setKeepAlive( true );
        sc.configureBlocking( true );

        // A zero timeout leaves SO_TIMEOUT at its default, so blocking reads are not bounded.
        if( nTimeout != 0 ) {
            sc.socket().setSoTimeout( nTimeout );
        }
        sc.connect( new InetSocketAddress( szHost, nPort ) );
        if( !sc.finishConnect() ) {
            throw new IOException( "Could Not Connect to Proxy Server" );
        }

        m_selector = Selector.open();

        // Each buffer is flipped right after allocation so it starts empty, with position and
        // limit 0, rather than appearing to hold 2048 zero bytes.
        m_saToServer = new SocketAttachment(
            sc, m_selector, m_selectionLock,
            (ByteBuffer) ByteBuffer.allocateDirect( INITIAL_BUFFER_SIZE ).flip(),
            (ByteBuffer) ByteBuffer.allocateDirect( INITIAL_BUFFER_SIZE ).flip() );

        m_thread = new Thread( this,
            new StringBuffer( ).append( "Valtarex Proxy Client [" )
                .append( szHost ).append( ":" ).append( nPort )
                .append( "]" ).toString( ) );

        m_thread.start( );
    }

    //
    // Getters/Setters
    //

    public int getLastStatusCode( ) { return m_nLastStatus; }

    //
    // Routines For Application Usage
    //
    public int openServerSocket( long lSessionId ) throws java.io.IOException {
        // Must be set before openTunnel writes the request, because the selector thread reads it
        // when the response arrives.
        m_bSvrSocket = true;

        openTunnel( lSessionId );

        // m_ssc stays null when the response carried a non-zero status; the caller then gets -1
        // and can read getLastStatusCode.
        if( m_ssc == null ) {
            return -1;
        }

        // The listener was bound to port 0, so this is the port the OS picked; the first local
        // connection to it is relayed through the tunnel.
        return m_ssc.socket( ).getLocalPort( );
    }

    public Socket openSocket( long lSessionId ) throws java.io.IOException {
        m_bSvrSocket = false;

        openTunnel( lSessionId );

        if( m_sc == null ) {
            return null;
        }

        // The caller gets the server connection itself, back in blocking mode and no longer served
        // by the selector thread.
        return new NioSocketWrapper( m_sc );
    }

    private final void openTunnel( long lSessionId ) throws java.io.IOException {
        synchronized( m_oAPPWriteLock ) {

            if( m_bTunnelOpen ) {
                Trace.logError( "ProxyClient:openTunnel", "Tunnel Already Opened" );
                throw new IOException( "Tunnel Already Opened" );
            }

            // Perform a tunnel open request (command 1, field 1 carries the session id)

            ProxyPacket pp = new ProxyPacket( 1 );

            // Session id as 8 big-endian bytes, e.g. 0x0102030405060708 becomes 01 02 03 04 05 06
            // 07 08.
            pp.addField( 1, new byte[] {
                (byte) (lSessionId >> 56),
                (byte) (lSessionId >> 48),
                (byte) (lSessionId >> 40),
                (byte) (lSessionId >> 32),
                (byte) (lSessionId >> 24),
                (byte) (lSessionId >> 16),
                (byte) (lSessionId >> 8),
                (byte) (lSessionId) } );

            //
            // Wait For packet (command 129 is the open response)
            //
            synchronized( this ) {
                // Captured and written while holding the monitor that readPacket needs to publish
                // a response, so no reply can be published before this thread is waiting.
                ProxyPacket ppInit = m_ppLast;

                m_saToServer.write( pp.toByteArray( ) );

                // A timed-out wait only re-checks; the loop ends when a new packet with command
                // 129 is published or the selector thread is gone. Both 0 and negative timeouts
                // wait until notified.
                while( m_thread != null &&
                        (m_ppLast == ppInit ||
                         m_ppLast.getCmd( ) != 129) ) {
                    try {
                        wait( m_nTimeout >= 0 ? m_nTimeout : 0 );
                    }
                    catch( InterruptedException ie ) {
                    }
                }

                // No new packet means the thread ended without a response, e.g. after an invalid
                // packet made readPacket call stop.
                if( m_ppLast == ppInit ) {
                    Trace.logError( "ProxyClient:openTunnel", "Thread " + m_thread + " stopped" );
                    throw new IOException( "ProxyClient Stopped" );
                }

                byte[] b = m_ppLast.getField( 1 );
                m_nLastStatus = (b[0] & 0xFF) << 8;
                m_nLastStatus += (b[1] & 0xFF);
            }
        }

    }

    public void stop( ) {
        Trace.logInfo( "ProxyClient:stop", "Stop called" );

        // m_thread is cleared before the wakeups below, so both the run loop and openTunnel's wait
        // loop see the stop condition when they resume.
        Thread thread = m_thread;
        m_thread = null;

        synchronized( this ) {
            notifyAll( );
        }

        if( thread != null ) {
            thread.interrupt( );
        }

        // wakeup makes a blocked select return so run can notice it is no longer the current
        // thread.
        if( m_selector != null ) {
            m_selector.wakeup( );
        }
    }

    //
    // Implementation of Runnable
    //
    public void run( ) {
        try { 
            // NOTE: the selector timeout is a bit of a waste since the structure isn't setup to send any pings 
            // via the server socket, currently, it may be a good feature to support pinging of idle server 
            // socket connection once this is implmented. 
            
            for( int nPrevKeyCnt = 1; m_thread == Thread.currentThread(); ) {
                // we need to synchronize to protect against selector.select and selector.wakeup
                synchronized( m_selectionLock ) {
                }

                // NOTE: any changes to the selection key only occurs in this thread, therefore no issue in 
                //       using a non-synchonrized selectedKeys set directly
                long lStartSelect = System.currentTimeMillis( );
                // Returns the number of ready keys, or 0 on timeout or after a wakeup such as the
                // one stop issues.
                int nKeyCnt = m_selector.select( SELECT_TIMEOUT );
                long lEndSelect = System.currentTimeMillis( );

                {
                    Iterator iter = m_selector.selectedKeys().iterator();

                    while( iter.hasNext() ) {
                        SelectionKey sk = (SelectionKey) iter.next();
                        // The selector never clears its selected set, so without this removal the
                        // key would be handled again after the next select.
                        iter.remove();

                        Object             oAttach = sk.attachment();
                        SelectableChannel  sc      = sk.channel();
                        if( sc instanceof ServerSocketChannel ) {
                            // The listener is non-blocking, so accept returns null when no
                            // connection is pending.
                            SocketChannel sc2 = ((ServerSocketChannel) sc).accept();

                            if( sc2 != null ) {
                                // The attachment built below reuses the server attachment's two
                                // buffers, passing its out buffer and in buffer in reverse order,
                                // so both relay directions work on the same pair.
                                sc2.socket().setTcpNoDelay( true );
                                sc2.socket().setKeepAlive( true );

                                // setup a new attachment for the client
                                m_saToClient = new SocketAttachment( sc2, 
                                    m_selector, m_selectionLock,
                                    m_saToServer.getOutBuffer(),
                                    m_saToServer.getInBuffer() );

                                // Cancel the server from accepting new connections 
                                sk.cancel();
                                // After this the port returned by openServerSocket no longer
                                // accepts, so only the first local client is relayed.
                                m_ssc.close();
                            }
                        }
                        else if( !m_bTunnelOpen ) {
                            // Before the tunnel opens any ready key is treated as server data,
                            // because the listener and the client attachment are only created
                            // after the open response.
                            readPacket( );
                        }
                        else {
                            // The attachment tells the direction: data ready on the server
                            // connection goes to the client, and the reverse.
                            if( oAttach == m_saToServer ) {
                                ProxyHelper.handle( m_saToServer, m_saToClient );
                            }
                            else if( oAttach == m_saToClient ) {
                                ProxyHelper.handle( m_saToClient, m_saToServer );
                            }
                        }
                    }
                }
                // Two selects in a row that returned no keys within 10 ms despite the 60 s timeout
                // mean the selector keeps waking for nothing, e.g. start 1000 and end 1004 ms on
                // both rounds.
                if( (nKeyCnt == 0) &&  (nPrevKeyCnt == 0) && (lStartSelect + 10) > lEndSelect ) {
                    //
                    // Selector keeps returning immediately with no keys
                    //
                    Trace.logInfo( "ProxyClient:run", "Selector Failed! Must Create New Selector!" );
                    // Every key is moved to a fresh selector before the old one is closed, since
                    // closing a selector cancels all its keys.
                    Selector selector2 = Selector.open( );
                    for( Iterator it = m_selector.keys( ).iterator( ); it.hasNext( ); ) {
                        SelectionKey sk  = (SelectionKey) it.next( );
                        Object       o   = sk.attachment( );

                        // Attachments are handed the new selector through setSelector; other keys,
                        // such as the listener's, are re-registered with the same interest set and
                        // attachment.
                        if( o instanceof SocketAttachment ) {
                            ((SocketAttachment) o).setSelector( selector2 );
                        }
                        else {
                            sk.channel().register(selector2, sk.interestOps(), sk.attachment());
                        }
                    }

                    m_selector.close( );
                    // Later registrations, including the listener opened in readPacket, read this
                    // field and so reach the new selector.
                    m_selector = selector2;

                    //
                    // Set key count to non-zero so we will only try once.
                    //
                    nKeyCnt = 1;
                }
                // Carries this round's count into the next check, so after a rebuild two more
                // quick empty rounds are needed to trigger another.
                nPrevKeyCnt = nKeyCnt;
            }
        } catch (IOException ioe ) {
            Trace.logError( "ProxyClient:run", "IOException", ioe );
        } finally {
            Trace.logInfo( "ProxyClient:run", "Closing client" );

            // Each close has its own catch, so one failure, or m_saToClient being null when no
            // client was accepted, does not skip the others.
            try { m_saToServer.close( ); } catch( Exception e ) { }
            try { m_saToClient.close( ); } catch( Exception e ) { }
            try { m_selector.close( );   }   catch ( Exception e ) { }

            // Cleared before notifying so an openTunnel waiter sees the thread gone and, with no
            // new packet, throws.
            m_thread = null;

            synchronized( this ) {
                notifyAll( );
            }
        } 
    }

    //
    // Read APP Packet
    //
    private void readPacket( ) throws java.io.IOException {
        // Pending writes to the server are handled here because, before the tunnel opens, run
        // sends every ready key to this method instead of to ProxyHelper.
        m_saToServer.handleWrites();
        // ProxyPacket.read stops when a read yields no bytes, so one packet can span several
        // calls; m_ppCurrent keeps the partial state between them.
        m_ppCurrent.read( m_saToServer.m_sc );

        if( m_ppCurrent.isComplete( ) ) {
            if( m_ppCurrent.isValid( ) ) {
                // Publishing, notifying and setting up the mode all happen inside this block, so
                // openTunnel cannot resume until m_ssc or m_sc is assigned.
                synchronized( this ) {
                    m_ppLast = m_ppCurrent;
                    m_ppCurrent = new ProxyPacket( );

                    notifyAll( );

                    // open response with a zero status opens the tunnel
                    if( m_ppLast.getCmd( ) == 129 &&
                        m_ppLast.getField( 1 )[0] == (byte)0 &&
                        m_ppLast.getField( 1 )[1] == (byte)0 ) {
                        m_bTunnelOpen = true;

                        if( m_bSvrSocket ) {
                            // Port 0 lets the OS pick a free port; the channel must be
                            // non-blocking before it can be registered with the selector.
                            m_ssc = ServerSocketChannel.open( );
                            m_ssc.configureBlocking( false );
                            m_ssc.socket( ).bind(
                                new InetSocketAddress( "127.0.0.1", 0 )
                                );
                            
                            // register the ServerSocketChannel with the selector to accept the local client
                            m_ssc.register( m_selector, SelectionKey.OP_ACCEPT, null );
                        }
                        else {
                            // The channel is detached before the attachment is closed, so the
                            // attachment no longer refers to the connection given to the caller.
                            m_sc = m_saToServer.m_sc;
                            m_saToServer.m_sc = null;
                            m_saToServer.close( );

                            m_sc.socket( ).setTcpNoDelay(false);
                            m_sc.configureBlocking( true );

                            // The selector thread is no longer needed because the caller uses the
                            // connection directly.
                            stop( );
                        }
                    }
                }
            }
            else {
                Trace.logError( "ProxyClient:readPacket", "Invalid Response, Stop" );
                // openTunnel then finds no new packet and throws "ProxyClient Stopped".
                stop( );
            }
        }
    }

    /**
     * Socket subclass that gives stream access to a SocketChannel and forwards option and state
     * calls to the channel's own socket.
     */
    private static class NioSocketWrapper extends Socket {
        private ByteChannel m_channel;
        private Socket m_socket;

        private NioSocketWrapper( SocketChannel sc ) {
            m_socket = sc.socket( );
            m_channel = wrapChannel( sc );
        }

        public InputStream getInputStream( ) throws java.io.IOException {
            return Channels.newInputStream( m_channel );
        }

        public OutputStream getOutputStream( ) throws java.io.IOException {
            return Channels.newOutputStream( m_channel );
        }

        /**
         * The streams built from this wrapper see a plain ByteChannel, not a SelectableChannel, so
         * Channels applies no blocking-mode handling of its own to them.
         */
        private static ByteChannel wrapChannel( ByteChannel channel ) {
            ByteChannel bc = new ByteChannel( ) {
                public int write( ByteBuffer bb ) throws IOException {
                    return channel.write( bb );
                }
                public int read( ByteBuffer bb ) throws IOException {
                    return channel.read( bb );
                }
                public boolean isOpen( ) {
                    return channel.isOpen( );
                }
                public void close( ) throws IOException {
                    channel.close( );
                }
            };
            return bc;
        }

        public int getLocalPort( ) { return m_socket.getLocalPort( ); }
        public int getPort( ) { return m_socket.getPort( ); }
        public int getReceiveBufferSize( ) throws SocketException { return m_socket.getReceiveBufferSize( ); }
        public int getSendBufferSize( ) throws SocketException { return m_socket.getSendBufferSize( ); }
        public int getSoLinger( ) throws SocketException { return m_socket.getSoLinger( ); }
        public int getSoTimeout( ) throws SocketException { return m_socket.getSoTimeout( ); }
        public int getTrafficClass( ) throws SocketException { return m_socket.getTrafficClass( ); }

        /**
         * Closing the channel's socket also closes the channel the streams use.
         */
        public void close( ) throws IOException { m_socket.close( ); }
        public void shutdownInput( ) throws IOException { m_socket.shutdownInput( ); }
        public void shutdownOutput( ) throws IOException { m_socket.shutdownOutput( ); }

        public boolean getKeepAlive( ) throws SocketException { return m_socket.getKeepAlive( ); }
        public boolean getOOBInline( ) throws SocketException { return m_socket.getOOBInline( ); }
        public boolean getReuseAddress( ) throws SocketException { return m_socket.getReuseAddress( ); }
        public boolean getTcpNoDelay( ) throws SocketException { return m_socket.getTcpNoDelay( ); }
        public boolean isBound( ) { return m_socket.isBound( ); }
        public boolean isClosed( ) { return m_socket.isClosed( ); }
        public boolean isConnected( ) { return m_socket.isConnected( ); }
        public boolean isInputShutdown( ) { return m_socket.isInputShutdown( ); }
        public boolean isOutputShutdown( ) { return m_socket.isOutputShutdown( ); }

        public void sendUrgentData( int i ) throws IOException { m_socket.sendUrgentData( i ); }

        public void setReceiveBufferSize( int i ) throws SocketException { m_socket.setReceiveBufferSize( i ); }
        public void setSendBufferSize( int i ) throws SocketException { m_socket.setSendBufferSize( i ); }
        public void setSoTimeout( int i ) throws SocketException { m_socket.setSoTimeout( i ); }
        public void setTrafficClass( int i ) throws SocketException { m_socket.setTrafficClass( i ); }
        public void setKeepAlive( boolean b ) throws SocketException { m_socket.setKeepAlive( b ); }
        public void setOOBInline( boolean b ) throws SocketException { m_socket.setOOBInline( b ); }
        public void setReuseAddress( boolean b ) throws SocketException { m_socket.setReuseAddress( b ); }
        public void setTcpNoDelay( boolean b ) throws SocketException { m_socket.setTcpNoDelay( b ); }
        public void setSoLinger( boolean b, int i ) throws SocketException { m_socket.setSoLinger( b, i ); }

        public String toString( ) { return m_socket.toString( ); }

        public InetAddress getInetAddress( ) { return m_socket.getInetAddress( ); }
        public InetAddress getLocalAddress( ) { return m_socket.getLocalAddress( ); }
        public SocketAddress getLocalSocketAddress( ) { return m_socket.getLocalSocketAddress( ); }
        public SocketAddress getRemoteSocketAddress( ) { return m_socket.getRemoteSocketAddress( ); }
        
        public void bind( SocketAddress sa ) throws IOException { m_socket.bind( sa ); }
        public void connect( SocketAddress sa ) throws IOException { m_socket.connect( sa ); }
        public void connect( SocketAddress sa, int i ) throws IOException { m_socket.connect( sa, i ); }
        public SocketChannel getChannel( ) { return m_socket.getChannel( ); }
    }
}
