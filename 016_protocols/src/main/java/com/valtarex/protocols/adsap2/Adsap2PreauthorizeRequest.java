/*
 * Builds the preauthorize request, which carries a session certificate in field 1, and checks
 * whether a given reply answers it.
 */
package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.security.cert.X509Certificate;
import java.util.Vector;

public class Adsap2PreauthorizeRequest extends Adsap2Message
{
	private static final String TRACE_CONTEXT = "Adsap2PreauthorizeRequest";
	protected Adsap2PreauthorizeRequest(Vector vFields)
	{
		// 3: preauthorize request command id
		super(3, vFields);
	}
		
	public X509Certificate getSessionCertificate() throws ExceptionRequestFailed
	{
		return(getFieldDataX509Cert(1));
	}
	
    /**
     * Only the presence of field 1 is checked; the certificate itself is not examined.
     */
    public boolean isValid()
    {
    	boolean bValid = true;

    	if(!isFieldAvailable(1))
    	{
    		Trace.logError(TRACE_CONTEXT, "Missing Session Certificate");
    		
    		bValid = false;
    	}
    	
    	return(bValid);
    }
    
    /**
     * Rejects null and any reply whose command id is not 131, then defers to the reply's own
     * isValid, so the status-dependent field rules live with the reply.
     */
    public boolean isReplyValid(Adsap2Message reply)
    {
    	boolean bValidReply = true;
    	
    	Trace.logInfo(TRACE_CONTEXT, "isReplyValid()");
    	
    	if(reply == null)
    	{
    		Trace.logError(TRACE_CONTEXT, "Invalid parameter for isReplyValid()");
    		
    		return(false);
    	}
    	
    	// 131: preauthorize reply command id
    	if(reply.getCommandId() != 131)
    	{
    		Trace.logError(TRACE_CONTEXT, new StringBuffer().append("Invalid Reply[").append(reply.getCommandId()).append("]").toString());
    		
    		return(false);
    	}
    	
    	return(reply.isValid());
    }
    
	/**
	 * A null certificate throws before any field is built, so a request made here always has field
	 * 1 filled.
	 */
	public static Adsap2PreauthorizeRequest createPreauthorizeRequest(X509Certificate x509certSession) throws ExceptionRequestFailed
	{
		if(x509certSession == null)
		{
			Trace.logError(TRACE_CONTEXT, "Required field passed as null.");
			
			throw new ExceptionRequestFailed();
		}
		
		Vector vFields = new Vector();
		
		vFields.add(MessageField.createMessageFieldX509Cert(1, x509certSession));
		
		return(new Adsap2PreauthorizeRequest(vFields));
	}
}
