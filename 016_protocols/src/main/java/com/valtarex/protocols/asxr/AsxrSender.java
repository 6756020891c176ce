package com.valtarex.protocols.asxr;

import com.valtarex.lib.debug.Trace;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;

import org.apache.axis.AxisFault;
import org.apache.axis.Message;
import org.apache.axis.MessageContext;
import org.apache.axis.handlers.BasicHandler;

/**
 * Axis transport handler that posts a SOAP request to an ASXR appliance over a socket made
 * with the appliance's credentials (see AsxrSocketFactory), and hands the reply back to Axis.
 */
public class AsxrSender extends BasicHandler
{
	private static final String TRACE_CONTEXT = "AsxrSender";

	private AsxrCredentials m_cred;

	public AsxrSender(AsxrCredentials cred)
	{
		m_cred = cred;
	}

	public void invoke(MessageContext msgContext) throws AxisFault
	{
		Socket sock = null;
		try
		{
			URL url = new URL(msgContext.getStrProp(MessageContext.TRANS_URL));
			Message request = msgContext.getRequestMessage();
			ByteArrayOutputStream baosBody = new ByteArrayOutputStream();
			request.writeTo(baosBody);
			byte[] abyBody = baosBody.toByteArray();

			StringBuffer sbHeader = new StringBuffer();
			sbHeader.append("POST ").append(url.getFile()).append(" HTTP/1.0\r\n");
			sbHeader.append("Host: ").append(url.getHost()).append(':').append(AsxrConstants.PORT).append("\r\n");
			sbHeader.append("Content-Type: ").append(request.getContentType(msgContext.getSOAPConstants())).append("\r\n");
			sbHeader.append("Content-Length: ").append(abyBody.length).append("\r\n");
			String szAction = msgContext.useSOAPAction() ? msgContext.getSOAPActionURI() : null;
			sbHeader.append("SOAPAction: \"").append(szAction == null ? "" : szAction).append("\"\r\n");
			sbHeader.append("\r\n");

			sock = AsxrSocketFactory.createSocket(m_cred);
			sock.setSoTimeout(AsxrConstants.REQUEST_TIMEOUT);
			OutputStream os = sock.getOutputStream();
			os.write(sbHeader.toString().getBytes("utf-8"));
			os.write(abyBody);
			os.flush();

			DataInputStream dis = new DataInputStream(sock.getInputStream());
			String szStatus = readLine(dis);
			String szContentType = null;
			for (String szLine = readLine(dis); szLine != null && szLine.length() > 0; szLine = readLine(dis))
			{
				int nIdx = szLine.indexOf(':');
				if (nIdx > 0 && szLine.substring(0, nIdx).trim().equalsIgnoreCase("Content-Type"))
				{
					szContentType = szLine.substring(nIdx + 1).trim();
				}
			}
			ByteArrayOutputStream baosReply = new ByteArrayOutputStream();
			byte[] abyBuf = new byte[4096];
			for (int nRead = dis.read(abyBuf); nRead > 0; nRead = dis.read(abyBuf))
			{
				baosReply.write(abyBuf, 0, nRead);
			}
			Trace.logInfo(TRACE_CONTEXT, "Reply " + szStatus + " (" + baosReply.size() + " bytes)");
			if (szStatus == null)
			{
				throw new IOException("No reply from " + m_cred.getHost());
			}
			msgContext.setResponseMessage(new Message(baosReply.toByteArray(), false, szContentType, null));
		}
		catch (AxisFault af)
		{
			throw af;
		}
		catch (Exception e)
		{
			Trace.logError(TRACE_CONTEXT, "ASXR request failed", e);
			throw AxisFault.makeFault(e);
		}
		finally
		{
			try
			{
				if (sock != null)
				{
					sock.close();
				}
			}
			catch (IOException ignored)
			{
			}
		}
	}

	/**
	 * Reads one header line ended by CRLF or LF; null at the end of the stream.
	 */
	private static String readLine(InputStream is) throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int nByte;
		while ((nByte = is.read()) != -1 && nByte != '\n')
		{
			if (nByte != '\r')
			{
				baos.write(nByte);
			}
		}
		if (nByte == -1 && baos.size() == 0)
		{
			return null;
		}
		return baos.toString("utf-8");
	}
}
