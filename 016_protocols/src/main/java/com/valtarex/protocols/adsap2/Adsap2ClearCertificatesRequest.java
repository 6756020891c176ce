package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;

import java.util.Vector;

/**
This class implements a Clear Certificates Request.
 */

public class Adsap2ClearCertificatesRequest extends Adsap2Message
{
	private static final String TRACE_CONTEXT = "Adsap2ClearCertificatesRequest";

	/**
	Create a ClearCertificates Request with no fields.
	Fixed command id value 2.
	 */

	protected Adsap2ClearCertificatesRequest()
	{
		// A null field vector stands for a request with no fields, which is the only form
		// isValid() accepts.
		super(2, null);
	}

	/**
	Create a ClearCertificates Request with the specified fields and
	fixed command id value 2.
	 */

	protected Adsap2ClearCertificatesRequest(Vector vFields)
	{
		super(2, vFields);
	}

	/**
	Verifies if this ClearCertificates Request is valid. Returns true if<br>
	<ul>
	<li>There are no fields in the request.
	</ul>
	 */

	public boolean isValid()
	{
		// Any field at all makes the request invalid, so the Vector constructor yields a valid
		// request only with an empty or null vector.
		if (getNumberOfFields() > 0)
		{
			Trace.logError(TRACE_CONTEXT, "Too many fields defined, expect zero");
			return false;
		}

		return true;
	}

	/**
	Verify if the reply is valid for this ClearCertificates Request.

	<p>Returns true if<br>
	<ul>
	<li>Reply has command id 130
	<li>Reply is valid for a ClearCertificates Reply
	</ul>
	 */

	public boolean isReplyValid(Adsap2Message reply)
	{
		boolean bValidReply = true;

		Trace.logInfo(TRACE_CONTEXT, "isReplyValid()");

		if (reply == null)
		{
			Trace.logError(TRACE_CONTEXT, "Invalid parameter for isReplyValid()");
			return false;
		}

		// 130 is the command id expected for a ClearCertificates reply; the reply's own isValid()
		// then decides the rest.
		if (reply.getCommandId() != 130)
		{
			Trace.logError(TRACE_CONTEXT, "Invalid Reply[" + reply.getCommandId() + "]");
			return false;
		}

		return reply.isValid();
	}

	// Static factory method to create a ClearCertificates Request

	/**
	Create a new ClearCertificates Request (with no fields)
	@return New ClearCertificates Request
	 */

	public static Adsap2ClearCertificatesRequest createClearCertificatesRequest()
	{
		return new Adsap2ClearCertificatesRequest();
	}
}
