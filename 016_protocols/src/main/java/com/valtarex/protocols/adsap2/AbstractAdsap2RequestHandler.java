package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionNotSupported;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.security.cert.X509Certificate;

/**
This is an abstract class that implements InterfaceAdsap2RequestHandler.
It contains the common software for handling requests. Actual implementations
can subclass this class if it suits them.
*/

public abstract class AbstractAdsap2RequestHandler implements InterfaceAdsap2RequestHandler
{

	private static final String TRACE_CONTEXT = "AbstractAdsap2RequestHandler";


	/**
	This method returns an array that represents the Certificate Chain to be used over an SSL connection.

	<p>This implementation returns null.</p>

	It can be overriden if certificates will be used.
	@return null
	*/

	public X509Certificate[] getCertificates(String szRemoteIp)
	{
		// Returning null means no certificate chain is offered for the peer at szRemoteIp.
		return null;
	}

	/**
	This method is called to tell the handler that the server from which it is being called has been
	stopped.

	It can be overriden if needed.
	*/

	public void serverStopped()
	{
		Trace.logInfo(TRACE_CONTEXT, "Server Stopped.");
	}


	/**
	This method is called by the server as soon as it has parsed a request.
	It takes this request and determine what message needs to be executed.
	*/

	public Adsap2Message handleRequest(String szRemoteIp, Adsap2Message request) throws ExceptionRequestFailed, ExceptionNotSupported
	{
		Adsap2Message reply = null;

		// A null request and one that fails its own isValid() are both reported as
		// ExceptionRequestFailed, while an unknown command id is reported as
		// ExceptionNotSupported, so callers can tell malformed input from unsupported commands.
		if (request == null)
		{
			Trace.logError(TRACE_CONTEXT, "Invalid parameters for handleRequest()");
			throw new ExceptionRequestFailed();
		}

		if (!request.isValid())
		{
			Trace.logError(TRACE_CONTEXT, "Invalid request passed to handleRequest()");
			throw new ExceptionRequestFailed();
		}

		// The command id picks the concrete subclass to cast to; a request whose id does not match
		// its class fails here with a ClassCastException rather than ExceptionRequestFailed.
		switch (request.getCommandId())
		{
			// Ids 1 to 4 match the fixed command ids the request classes pass to their super
			// constructor, for example 4 for Adsap2AuthorizeRequest and 2 for
			// Adsap2ClearCertificatesRequest.
			case 1:
				reply = handleSetCertificatesRequest(szRemoteIp, (Adsap2SetCertificatesRequest) request);
				break;

			case 2:
				reply = handleClearCertificatesRequest(szRemoteIp, (Adsap2ClearCertificatesRequest) request);
				break;

			case 3:
				reply = handlePreAuthorizeRequest(szRemoteIp, (Adsap2PreauthorizeRequest) request);
				break;

			case 4:
				reply = handleAuthorizeRequest(szRemoteIp, (Adsap2AuthorizeRequest) request);
				break;

			default:
				Trace.logError(TRACE_CONTEXT, "Unexpected Request[" + request.getCommandId() + "]");
				throw new ExceptionNotSupported();
		}

		// Each branch either assigns reply or throws, so reply is never returned as null from this
		// method unless a handler returns null.
		return reply;
	}

	/**
	This method handles a Set Certificates Request. This implementation
	replies with status 256.
	@param szRemoteIp Address of the remote peer
	@param request Request to handle
	@return reply to the request
	*/

	protected Adsap2StatusReply handleSetCertificatesRequest(String szRemoteIp, Adsap2SetCertificatesRequest request) throws ExceptionRequestFailed
	{
		// The default handlers all answer with status 256; subclasses override them to act on the
		// request.
		return Adsap2StatusReply.createSetCertificatesReply(256);
	}

	/**
	This method handles a Clear Certificates Request. This implementation
	replies with status 256.
	@param szRemoteIp Address of the remote peer
	@param request Request to handle
	@return reply to the request
	*/

	protected Adsap2StatusReply handleClearCertificatesRequest(String szRemoteIp, Adsap2ClearCertificatesRequest request) throws ExceptionRequestFailed
	{
		return Adsap2StatusReply.createClearCertificatesReply(256);
	}

	/**
	This method handles a PreAuthorize Request. This implementation
	replies with status 256.
	@param szRemoteIp Address of the remote peer
	@param request Request to handle
	@return reply to the request
	*/

	protected Adsap2PreauthorizeReply handlePreAuthorizeRequest(String szRemoteIp, Adsap2PreauthorizeRequest request) throws ExceptionRequestFailed
	{
		return Adsap2PreauthorizeReply.createPreauthorizeReply(256);
	}


	/**
	This method handles an Authorize Request. This implementation
	replies with status 256.
	@param szRemoteIp Address of the remote peer
	@param request Request to handle
	@return reply to the request
	*/

	protected Adsap2AuthorizeReply handleAuthorizeRequest(String szRemoteIp, Adsap2AuthorizeRequest request) throws ExceptionRequestFailed
	{
		return Adsap2AuthorizeReply.createAuthorizeReply(256);
	}
}
