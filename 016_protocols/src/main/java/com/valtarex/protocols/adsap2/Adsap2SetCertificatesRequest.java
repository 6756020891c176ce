/*
 * Builds and checks the message that carries two X.509 certificates and a private key, using
 * command id 1 and field ids 1 to 3. The factory fills a field vector and passes it to the
 * Adsap2Message constructor, and the getters read the same field ids back. isValid checks that all
 * three fields are present. isReplyValid is what Adsap2Session.performRequest calls to accept the
 * peer's answer.
 */
package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Vector;

/**
 * This class represents a ADSAP2 Set Certificates Request
 * 
 */

public class Adsap2SetCertificatesRequest extends Adsap2Message
{
  private static final String TRACE_CONTEXT = "Adsap2SetCertificatesRequest";

  /**
   * Protected, so code outside this package and its subclasses gets instances from the factory
   * below; the command id is fixed to the set-certificates request.
   */
  protected Adsap2SetCertificatesRequest(Vector vFields)
  {
    super(SET_CERTIFICATES_REQUEST, vFields);
  }

  public X509Certificate getDSViewSystemCertificate() throws ExceptionRequestFailed
  {
    return(getFieldDataX509Cert(SET_CERTIFICATES_REQUEST_FIELD_DSVIEW_SYS_CERT));
  }

  public X509Certificate getApplianceCertificate() throws ExceptionRequestFailed
  {
    return(getFieldDataX509Cert(SET_CERTIFICATES_REQUEST_FIELD_MA_CERT));
  }

  public PrivateKey getAppliancePrivateKey() throws ExceptionRequestFailed
  {
    return(getFieldDataPrivateKey(SET_CERTIFICATES_REQUEST_FIELD_MA_PRIVATE_KEY));
  }

  public boolean isValid()
  {
    boolean bValid = true;
    // All three fields are required, and lacking any one makes the message invalid, so
    // performRequest refuses it before sending.
    if (isFieldAvailable(SET_CERTIFICATES_REQUEST_FIELD_DSVIEW_SYS_CERT)
        && isFieldAvailable(SET_CERTIFICATES_REQUEST_FIELD_MA_CERT)
        && isFieldAvailable(SET_CERTIFICATES_REQUEST_FIELD_MA_PRIVATE_KEY))
    {
      bValid = true;
    }
    else
    {
      // Missing mandatory fields

      Trace.logError(TRACE_CONTEXT, "Missing DSView System Cert, MA Cert, or MA Private Key");
      bValid = false;
    }

    return(bValid);
  }

  public boolean isReplyValid(Adsap2Message reply)
  {
    boolean bValidReply = true;

    Trace.logInfo(TRACE_CONTEXT, "isReplyValid()");
    if (reply == null)
    {
      Trace.logError(TRACE_CONTEXT, "Invalid parameter for isReplyValid()");
      bValidReply = false;
    }
    else if (reply.getCommandId() != SET_CERTIFICATES_REPLY)
    {
      Trace.logError(TRACE_CONTEXT, new StringBuffer().append("Invalid Reply[").append(reply.getCommandId()).append("]").toString());
      bValidReply = false;
    }
    else
    {
      // Only a reply with command id 129 reaches this point, and that reply's own isValid then
      // decides the result.
      bValidReply = reply.isValid();
    }

    return(bValidReply);
  }

  public static Adsap2SetCertificatesRequest createSetCertificatesRequest(X509Certificate x509certDsSystem,
      X509Certificate x509certAppliance, PrivateKey privateKeyAppliance) throws ExceptionRequestFailed
  {
    // Nulls are rejected up front, since isValid requires each of the three fields.
    if (x509certDsSystem == null || x509certAppliance == null || privateKeyAppliance == null)
    {
      Trace.logError(TRACE_CONTEXT, "Required field passed as null.");
      throw (new ExceptionRequestFailed());
    }

    Vector vFields = new Vector();
    vFields.add(MessageField.createMessageFieldX509Cert(SET_CERTIFICATES_REQUEST_FIELD_DSVIEW_SYS_CERT, x509certDsSystem));
    vFields.add(MessageField.createMessageFieldX509Cert(SET_CERTIFICATES_REQUEST_FIELD_MA_CERT, x509certAppliance));
    vFields.add(MessageField.createMessageFieldPrivateKey(SET_CERTIFICATES_REQUEST_FIELD_MA_PRIVATE_KEY, privateKeyAppliance));

    return(new Adsap2SetCertificatesRequest(vFields));
  }

}
