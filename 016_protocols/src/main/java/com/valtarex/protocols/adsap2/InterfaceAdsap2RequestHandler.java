package com.valtarex.protocols.adsap2;

import com.valtarex.lib.exceptions.ExceptionNotSupported;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.security.cert.X509Certificate;

/**
 * This interface is used by the ADSAP2 server to call handleRequest.
 * 
 */

public interface InterfaceAdsap2RequestHandler extends InterfaceAdsap2
{
  public X509Certificate[] getCertificates(String szClientIp);

  /**
   * Adsap2Session.processRequest() writes the returned message back to the client. Returning null
   * makes that write fail with ExceptionRequestFailed.
   */
  public Adsap2Message handleRequest(String szClientIp, Adsap2Message request) throws ExceptionRequestFailed, ExceptionNotSupported;
  
  public void serverStopped();
}
