/*
 * Runs one request/reply exchange at a time over an SSL socket. It works in two roles:
 * performRequest writes a request and reads its reply, and processRequest reads a request, passes
 * it to a handler and writes the handler's reply. startSession must run first, because it takes
 * the socket's output stream and wraps its input stream, and both request methods use those fields
 * directly. A single in-progress flag, set and cleared through synchronized methods, rejects a
 * second exchange while one is running. The flag is always cleared in a finally block, even when
 * the exchange throws.
 */
package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionNotSupported;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.net.ssl.SSLSocket;

/**
 * This class runs an ADSAP2 request/reply session over an SSL socket.
 * 
 */

public class Adsap2Session
{
  private static final String TRACE_CONTEXT = "Adsap2Session";

  /**
   * Supplied by the constructor; the two streams below are taken from it only when startSession
   * runs.
   */
  private SSLSocket m_sslSocket = null;
  private OutputStream m_OutputStream = null;
  private DataInputStream m_DataInputStream = null;

  /**
   * Guards against overlapping exchanges and is changed only through setProgressIndicator.
   */
  private boolean m_bRequestInProgress = false;

  public Adsap2Session(SSLSocket sslSocket)
  {
    m_sslSocket = sslSocket;
  }

  public synchronized boolean isSessionStarted()
  {
    // A session counts as started only once both streams exist, and startSession sets them
    // together.
    if (m_OutputStream != null && m_DataInputStream != null)
    {
      return(true);
    }
    else
    {
      return(false);
    }
  }

  public synchronized void startSession() throws ExceptionRequestFailed, IOException
  {
    // A second call throws rather than replacing streams that an exchange may be using.
    if (isSessionStarted())
    {
      Trace.logError(TRACE_CONTEXT, "Session already started, cannot start again.");
      throw (new ExceptionRequestFailed());
    }

    m_OutputStream = m_sslSocket.getOutputStream();
    m_DataInputStream = new DataInputStream(m_sslSocket.getInputStream());
  }

  public synchronized boolean isRequestInProgress()
  {
    return(m_bRequestInProgress);
  }

  /**
   * The check and the set run under the object lock, so if two threads ask for true at once, only
   * one gets it. Asking for false always succeeds and returns true.
   */
  private synchronized boolean setProgressIndicator(boolean bRequestInProgress)
  {
    if (bRequestInProgress)
    {
      if (isRequestInProgress())
      {
        // Could not set the progress indicator, request already in progress

        Trace.logError(TRACE_CONTEXT, "Unable to set the progress indicator. Request already in progress");
        return(false);
      }

      m_bRequestInProgress = true;
    }
    else
    {
      m_bRequestInProgress = false;
    }

    return(true);
  }

  private void writeMessage(Adsap2Message message) throws ExceptionRequestFailed, IOException
  {
    if (message == null)
    {
      Trace.logError(TRACE_CONTEXT, "Invalid message passed, null value");
      throw (new ExceptionRequestFailed());
    }

    byte[] abyMessage = message.toByteArray();
    if (abyMessage == null)
    {
      Trace.logError(TRACE_CONTEXT, "Invalid byte arrray for message");
      throw (new ExceptionRequestFailed());
    }

    m_OutputStream.write(abyMessage);
    // Flushing sends the whole message before readMessage blocks waiting for the reply.
    m_OutputStream.flush();
  }

  private Adsap2Message readMessage() throws ExceptionRequestFailed, IOException
  {
    return(Adsap2Message.readMessage(m_DataInputStream));
  }

  public Adsap2Message performRequest(Adsap2Message request) throws ExceptionRequestFailed, IOException
  {
    Adsap2Message reply = null;

    if (request == null)
    {
      Trace.logError(TRACE_CONTEXT, "Invalid request passed, null value");
      throw (new ExceptionRequestFailed());
    }
    else if (!setProgressIndicator(true))
    {
      Trace.logError(TRACE_CONTEXT, "Unable to handle another request. Request already in progress");
      throw (new ExceptionRequestFailed());
    }
    else
    {
      // From here on the flag is held, so every exit, including the validity throws below, passes
      // through the finally that releases it.
      try
      {
        if (!request.isValid())
        {
          Trace.logError(TRACE_CONTEXT, "Invalid request, cannot be sent.");
          throw (new ExceptionRequestFailed());
        }

        writeMessage(request);
        reply = readMessage();
        // The request decides whether the reply matches. For example, a set-certificates request
        // accepts only a reply with command id 129 that is itself valid.
        if (!request.isReplyValid(reply))
        {
          Trace.logError(TRACE_CONTEXT, new StringBuffer().append("Invalid reply returned for request. Request Id[")
              .append(request.getCommandId()).append("] ").append("Response Id[").append(reply.getCommandId()).append("]").toString());
          throw (new ExceptionRequestFailed());
        }
      }
      finally
      {
        setProgressIndicator(false);
      }
    }

    return(reply);
  }

  public void processRequest(InterfaceAdsap2RequestHandler requestHandler) throws ExceptionRequestFailed, ExceptionNotSupported,
      IOException
  {
    if (requestHandler == null)
    {
      Trace.logError(TRACE_CONTEXT, "Invalid request handler passed, null value");
      throw (new ExceptionRequestFailed());
    }
    else if (!setProgressIndicator(true))
    {
      Trace.logError(TRACE_CONTEXT, "Unable to handle another request. Request already in progress");
      throw (new ExceptionRequestFailed());
    }
    else
    {
      try
      {
        Adsap2Message request = readMessage();
        // The peer's IP address text is passed to the handler alongside the parsed request.
        String szClientIp = m_sslSocket.getInetAddress().getHostAddress();
        Trace.logInfo(TRACE_CONTEXT, "Received request, now handle it...");
        Adsap2Message reply = requestHandler.handleRequest(szClientIp, request);
        Trace.logInfo(TRACE_CONTEXT, "Request Processed, sending reply...");
        // Whatever the handler returns is written, and a null reply makes writeMessage throw. The
        // flag is still released in that case.
        writeMessage(reply);
      }
      finally
      {
        setProgressIndicator(false);
      }
    }
  }
}
