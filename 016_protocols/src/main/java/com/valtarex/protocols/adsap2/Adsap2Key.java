/*
 * Identifies an ADSAP2 connection target by server address, client private key, client certificate
 * chain and trusted certificate chain, so the pool can group connections per target. Equality
 * needs all four parts to match, with arrays compared element by element, while the hash uses the
 * address alone.
 */
package com.valtarex.protocols.adsap2;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;

/**
 * This class is used as a key to store ASMP socket client connections by.
 */
public class Adsap2Key
{
   // Constants
   private final static String TRACE_CONTEXT = "Adsap2Key";

   // Variables
   private String m_szServerAddress = null;
   private PrivateKey m_privateKey = null;
   private X509Certificate[] m_x509certChain = null;
   private X509Certificate[] m_x509cTrusted = null;

   /** Creates a new instance of Adsap2Key */
   public Adsap2Key(String szAddress, PrivateKey privateKey, X509Certificate[] x509certChain, X509Certificate[] x509cTrusted )
   {
      m_szServerAddress = szAddress;
      m_privateKey = privateKey;
      m_x509certChain = x509certChain;
      m_x509cTrusted = x509cTrusted;
   }
   
   public Adsap2Key(String szAddress, PrivateKey privateKey, X509Certificate x509cert, X509Certificate x509cTrusted )
   {
      // Wraps each single certificate in a one-element array, so this key equals one built
      // directly with arrays holding the same certificates.
      this(szAddress, privateKey, new X509Certificate[] {x509cert}, new X509Certificate[] {x509cTrusted} );      
   }
   
   public String getAddress()
   {
      return( m_szServerAddress );
   }
   
   public PrivateKey getPrivateKey()
   {
      return( m_privateKey );
   }
   
   public X509Certificate[] getClientCertificateChain()
   {
      return( m_x509certChain );
   }
   
   public X509Certificate[] getTrustedCertificateChain()
   {
      return( m_x509cTrusted );
   }
   
   public int hashCode()
   {
      // Consistent with equals, because equal keys always have equal addresses; a null address
      // makes this throw NullPointerException.
      return( m_szServerAddress.hashCode() );  // Don't worry about collisions for now...
   }
   
   public boolean equals(Object o)
   {
      if (!(o instanceof Adsap2Key))
      {
         return (false);
      }
      
      Adsap2Key adsapKey = (Adsap2Key)o;
      
      return ( checkEquals(m_szServerAddress, adsapKey.m_szServerAddress) &&
              checkEquals(m_privateKey, adsapKey.m_privateKey) &&
              checkEquals(m_x509certChain, adsapKey.m_x509certChain) &&
              checkEquals(m_x509cTrusted, adsapKey.m_x509cTrusted) );
   }
   
   private boolean checkEquals( Object obj1, Object obj2 )
   {
      // Two nulls count as equal, and one null against a non-null counts as unequal.
      if( obj1 == null )
      {
         return( obj2 == null );
      }
      if( obj2 == null )
      {
         return( false );
      }

      // Certificate arrays are compared by content with Arrays.equals, element by element via
      // equals, not by reference.
      if (( obj1 instanceof Object[]) && ( obj2 instanceof Object[]))
      {
         return( Arrays.equals ( (Object[])obj1, (Object[])obj2 ));
      }
      else
      {
         return( obj1.equals( obj2) );
      }
   }
}
