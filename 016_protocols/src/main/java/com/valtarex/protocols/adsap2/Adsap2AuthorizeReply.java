package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.util.Vector;

/**
This class implements an Authorize Reply.
 */

public class Adsap2AuthorizeReply extends Adsap2StatusReply
{
	private static final String TRACE_CONTEXT = "Adsap2AuthorizeReply";

	protected Adsap2AuthorizeReply(Vector vFields)
	{
		// Reply command id 132 is the value Adsap2AuthorizeRequest.isReplyValid() checks for.
		super(132, vFields);
	}

	/**
	Get the preemption level.
	@return Preemption level
	@throws ExceptionRequestFailed
	*/

	public int getPreemptionLevel() throws ExceptionRequestFailed
	{
		return getFieldDataByte(2);
	}

	/**
	Get the appliance role.
	@return Appliance role.
	@throws ExceptionRequestFailed
	*/

	public String getApplianceRole() throws ExceptionRequestFailed
	{
		return getFieldDataUTF(3);
	}

	/**
	Verify if the reply is valid.

	<p>Returns true if<br>
	<ul>
	<li>The status field can be read;
	<li>For a status of 0, field 2 is present (preemption level);
	<li>For a status of 0, field 3 is present (appliance role).
	</ul>
	*/

	public boolean isValid()
	{
		boolean bValid = true;
		int nStatus = 0;

		Trace.logInfo(TRACE_CONTEXT, "isValid()");

		// Validate the parent - assume that the status field will always be present

		try
			{ nStatus = getStatus(); }
		catch (ExceptionRequestFailed erfException)
		{
			Trace.logError(TRACE_CONTEXT, "Unable to get value for Status Field");
			return false;
		}

		// Only a status of 0 requires the extra fields; replies with 256 or 259 carry the status
		// field alone, as the factories build them.
		if (nStatus == 0)
		{
			// If anything is missing, it is invalid.

			if (!isFieldAvailable(2) || !isFieldAvailable(3))
			{
				Trace.logError(TRACE_CONTEXT, "Missing Preemption Level or Appliance Role Fields");
				return false;
			}
		}

		// Field 2 and 3 presence is all that is checked; the role text is not checked against
		// isValidApplianceRole() here.
		return bValid;
	}

	/**
	Verify if an appliance role is valid.

	<p>Returns true if the role is one of<br>
	<ul>
	<li>"APPLIANCE ADMIN"
	<li>"USER ADMIN"
	<li>"USER"
	</ul>
	*/

	public static boolean isValidApplianceRole(String szApplianceRole)
	{
		if (szApplianceRole == null)
		{
			Trace.logInfo(TRACE_CONTEXT, "No appliance role passed to verify. Invalid.");
			return false;
		}

		// The match is exact and case sensitive, so "user" or "USER " is rejected.
		if (!szApplianceRole.equals("APPLIANCE ADMIN") && !szApplianceRole.equals("USER ADMIN") && !szApplianceRole.equals("USER"))
		{
			Trace.logInfo(TRACE_CONTEXT, "Invalid appliance role [" + szApplianceRole + "]");
			return false;
		}

		Trace.logInfo(TRACE_CONTEXT, "Valid appliance role [" + szApplianceRole + "]");
		return true;
	}

	// Static factory methods for the allowed replies

	/**
	Create an authorize reply for the supplied status value. Only supported
	statuses are allowed.

	Supported statuses are 256 and 259.

	@param nStatus Status to assign to reply.
	@return Authorize reply
	@throws ExceptionRequestFailed
	*/

	public static Adsap2AuthorizeReply createAuthorizeReply(int nStatus) throws ExceptionRequestFailed
	{
		// This overload carries no preemption level or role, so status 0 is refused here and must
		// go through the three-argument factory.
		if ((nStatus != 256) && (nStatus != 259))
		{
			Trace.logError(TRACE_CONTEXT, "Incorrect usage of status for AuthorizeReply[" + nStatus + "]");
			throw new ExceptionRequestFailed();
		}

		Vector vFields = new Vector();

		// Field 1 is the status
		vFields.add(MessageField.createMessageFieldShort(1, nStatus));
		return new Adsap2AuthorizeReply(vFields);
	}

	/**
	Create an authorized, denied or failed authorize reply. Only specific values
	are accepted.

	Supported statuses are 0, 256 and 259.

	For a status of 0 the appliance role must be one of:
	<ul>
	<li>"APPLIANCE ADMIN"
	<li>"USER ADMIN"
	<li>"USER"
	</ul>
	@param nStatus Reply status
	@param nPreemptionLevel Preemption level, used for a status of 0
	@param szApplianceRole Appliance role, used for a status of 0
	@return Authorize reply
	@throws ExceptionRequestFailed
	 */

	public static Adsap2AuthorizeReply createAuthorizeReply(int nStatus, int nPreemptionLevel, String szApplianceRole) throws ExceptionRequestFailed
	{
		if ((nStatus != 0) && (nStatus != 256) && (nStatus != 259))
		{
			Trace.logError(TRACE_CONTEXT, "Unsupported status for AuthorizeReply[" + nStatus + "]");
			throw new ExceptionRequestFailed();
		}

		// The role is checked only for status 0; for 256 or 259 the role and preemption level are
		// ignored and not written.
		if ((nStatus == 0) && !isValidApplianceRole(szApplianceRole))
		{
			Trace.logError(TRACE_CONTEXT, "Unsupported appliance role for AuthorizeReply[" + szApplianceRole + "]");
			throw new ExceptionRequestFailed();
		}

		Vector vFields = new Vector();

		vFields.add(MessageField.createMessageFieldShort(1, nStatus));

		if (nStatus == 0)
		{
			// Fields 2 and 3 are added only for status 0, which is exactly what isValid() requires
			// of a status 0 reply.
			vFields.add(MessageField.createMessageFieldByte(2, nPreemptionLevel));
			vFields.add(MessageField.createMessageFieldUTF(3, szApplianceRole));
		}

		return new Adsap2AuthorizeReply(vFields);
	}
}
