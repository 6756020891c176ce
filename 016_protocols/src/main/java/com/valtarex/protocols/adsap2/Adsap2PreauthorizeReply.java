/*
 * Builds and checks the preauthorize reply, whose status field decides which other fields must be
 * present. Each of the four createPreauthorizeReply overloads accepts only its own status values
 * and adds only the matching fields: 0 or 256 get the status alone, 261 adds the username, 257
 * adds preemption level and session state, and 258 adds the preemption level. isValid applies the
 * same pairings to a reply read from fields.
 */
package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.util.Vector;

public class Adsap2PreauthorizeReply extends Adsap2StatusReply
{
	private static final String TRACE_CONTEXT = "Adsap2PreauthorizeReply";
	/**
	 * Protected, so outside this package and its subclasses replies come from the static factories
	 * below, which fill the field vector to match the status.
	 */
	protected Adsap2PreauthorizeReply(Vector vFields)
	{
		// 131: preauthorize reply command id
		super(131, vFields);
	}
	
	/**
	 * Field 2 is written only by the status 261 factory.
	 */
	public String getUsername() throws ExceptionRequestFailed
	{
		return(getFieldDataUTF(2));
	}	

	/**
	 * Field 3 is written by both the 257 and 258 factories.
	 */
	public int getPreemptionLevel() throws ExceptionRequestFailed
	{
		return(getFieldDataByte(3));
	}	

	/**
	 * Field 4 is written only by the 257 factory, which limits it to values 0 through 3.
	 */
	public int getSessionState() throws ExceptionRequestFailed
	{
		return(getFieldDataByte(4));
	}
	
    /**
     * Fails when the status cannot be read, or when status 0 or 256 comes with any field beyond
     * the status. Otherwise fields are required by status: 257 needs 3 and 4, 258 needs 3, 261
     * needs 2. Any other status passes with whatever fields it carries. Example: status 258 with
     * fields 1 and 3 returns true.
     */
    public boolean isValid()
    {
    	boolean bValid = true;
    	int nStatus = 0;
    	
    	Trace.logInfo(TRACE_CONTEXT, "isValid()");

    	try
    	{
    		nStatus = getStatus();
    	}
    	catch(ExceptionRequestFailed erfException)
    	{
    		Trace.logError(TRACE_CONTEXT, "Unable to get value for Status Field");
    		
    		return(false);
    	}

    	// 0 = no error, 256 = error: only the status field is allowed
    	if(((nStatus == 0) || (nStatus == 256)) &&
    	   (getNumberOfFields() > 1))
    	{
    		Trace.logError(TRACE_CONTEXT, "Too many fields for status of ERROR or NOERROR");
    		
    		return(false);
    	}

		if(nStatus == 257)
		{
			if(!isFieldAvailable(3) ||
			   !isFieldAvailable(4))
			{
				Trace.logError(TRACE_CONTEXT, "Missing Preemption Level or Session State");
				
				bValid = false;
			}
		}
		else if(nStatus == 258)
		{
			if(!isFieldAvailable(3))
			{
				Trace.logError(TRACE_CONTEXT, "Missing Preemption Level");
				
				bValid = false;
			}
		}
		else if(nStatus == 261)
		{
			if(!isFieldAvailable(2))
			{
				Trace.logError(TRACE_CONTEXT, "Missing Username");
				
				bValid = false;
			}
		}
		
		return(bValid);
    }	
	
	/**
	 * Accepts only values whose set bits lie within the low two bits. Example: 2 gives 2 & ~3 = 0
	 * and passes; 5 gives 4 and fails; any negative value fails because its high bits are set.
	 */
	private static boolean isValidExclusiveSessionState(int nSessionState)
	{
		int nAllBits = 3;
		
		if((nSessionState & ~nAllBits) == 0)
		{
			Trace.logInfo(TRACE_CONTEXT, new StringBuffer().append("Valid session state [").append(nSessionState).append("]").toString());
			
			return(true);
		}
		
		Trace.logInfo(TRACE_CONTEXT, new StringBuffer().append("Invalid session state [").append(nSessionState).append("]").toString());
		
		return(false);
	}

	/**
	 * Status-only form, limited to 0 or 256, which isValid rejects if any other field is present.
	 */
	public static Adsap2PreauthorizeReply createPreauthorizeReply(int nStatus) throws ExceptionRequestFailed
	{
		if((nStatus != 0) &&
		   (nStatus != 256))
		{
			Trace.logError(TRACE_CONTEXT, new StringBuffer().append("Incorrect usage of status for PreauthorizeReply[").append(nStatus).append("]").toString());
			
			throw new ExceptionRequestFailed();
		}
		
		Vector vFields = new Vector();
		
		vFields.add(MessageField.createMessageFieldShort(1, nStatus));
		
		return(new Adsap2PreauthorizeReply(vFields));
	}
	
	public static Adsap2PreauthorizeReply createPreauthorizeReply(int nStatus, String szUsername) throws ExceptionRequestFailed
	{
		if(nStatus != 261)
		{
			Trace.logError(TRACE_CONTEXT, new StringBuffer().append("Incorrect usage of status for PreauthorizeReply[").append(nStatus).append("]").toString());
			
			throw new ExceptionRequestFailed();
		}

		Vector vFields = new Vector();
		
		vFields.add(MessageField.createMessageFieldShort(1, nStatus));
		vFields.add(MessageField.createMessageFieldUTF(2, szUsername));
		
		return(new Adsap2PreauthorizeReply(vFields));
	}
	
	/**
	 * The session state is checked before any field is built, so a value such as 4 throws without
	 * a reply being made. The preemption level goes into field 3 as given.
	 */
	public static Adsap2PreauthorizeReply createPreauthorizeReply(int nStatus, int nPreemptionLevel, int nSessionState) throws ExceptionRequestFailed
	{
		if(nStatus != 257)
		{
			Trace.logError(TRACE_CONTEXT, new StringBuffer().append("Incorrect usage of status for PreauthorizeReply[").append(nStatus).append("]").toString());
			
			throw new ExceptionRequestFailed();
		}

		if(!isValidExclusiveSessionState(nSessionState))
		{
			Trace.logError(TRACE_CONTEXT, new StringBuffer().append("Invalid Session State for PreauthorizeReply[").append(nSessionState).append("]").toString());
			
			throw new ExceptionRequestFailed();
		}
		
		Vector vFields = new Vector();
		
		vFields.add(MessageField.createMessageFieldShort(1, nStatus));
		vFields.add(MessageField.createMessageFieldByte(3, nPreemptionLevel));
		vFields.add(MessageField.createMessageFieldByte(4, nSessionState));
		
		return(new Adsap2PreauthorizeReply(vFields));
	}
	
	/**
	 * Writes field 3 but no session state, which isValid does not require for status 258.
	 */
	public static Adsap2PreauthorizeReply createPreauthorizeReply(int nStatus, int nPreemptionLevel) throws ExceptionRequestFailed
	{
		if(nStatus != 258)
		{
			Trace.logError(TRACE_CONTEXT, new StringBuffer().append("Incorrect usage of status for PreauthorizeReply[").append(nStatus).append("]").toString());
			
			throw new ExceptionRequestFailed();
		}

		Vector vFields = new Vector();
		
		vFields.add(MessageField.createMessageFieldShort(1, nStatus));
		vFields.add(MessageField.createMessageFieldByte(3, nPreemptionLevel));
		
		return(new Adsap2PreauthorizeReply(vFields));
	}
}
