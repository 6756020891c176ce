/*
 * Holds session settings as plain strings: username, password, preemption, mode, expiration, role
 * and a list of address levels. The values either come from an X.509 session certificate or are
 * given directly. The certificate constructor reads the username from the subject common name and
 * each other value from a certificate extension, named by an OID from InterfaceAdsap2, through
 * PKIHelper. The mode predicates compare the stored mode text, ignoring case, with the mode
 * constants, and a null mode makes each of them return false.
 */
package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.security.PKIHelper;

import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a ADSAP2 Session Certificate. All the SESSION_EXTENSION_XXX value types.
 * 
 */

public class Adsap2SessionCertificate implements InterfaceAdsap2
{
  private static final String TRACE_CONTEXT = "Adsap2SessionCertificate";

  private String m_szUsername = null;
  private String m_szPassword = null;
  private String m_szPreemption = null;
  private String m_szMode = null;
  private String m_szExpiration = null;
  private String m_szRole = null;
  private String[] m_aszAddressLevels = null;

  public Adsap2SessionCertificate()
  {

  }

  /**
   * The username is read before the try block, so it is kept even when an extension read fails. An
   * IOException is only logged, and the fields after the failing read stay null.
   */
  public Adsap2SessionCertificate(X509Certificate x509Certificate)
  {
    setUsername(PKIHelper.getCertificateSubjectCommonName(x509Certificate));
    try
    {
      setPassword(PKIHelper.getCertificateExtensionUTFValue(x509Certificate, SESSION_EXTENSION_PASSWORD_OID));
      setPreemption(PKIHelper.getCertificateExtensionUTFValue(x509Certificate, SESSION_EXTENSION_PREEMPTION_OID));
      setMode(PKIHelper.getCertificateExtensionUTFValue(x509Certificate, SESSION_EXTENSION_MODE_OID));
      setExpiration(PKIHelper.getCertificateExtensionUTFValue(x509Certificate, SESSION_EXTENSION_EXPIRATION_OID));
      setRole(PKIHelper.getCertificateExtensionUTFValue(x509Certificate, SESSION_EXTENSION_ROLE_OID));

      List addressLevelList = new ArrayList();
      // Address levels come from consecutive extensions whose OID is the base text followed by 128
      // plus the index. Index 0 reads base + "128" and index 3 reads base + "131". The first null
      // result ends the scan, so a gap drops every later level, and at most 128 are read.
      for (int nIndex = 0; nIndex < AUTHORIZE_REQUEST_FIELD_ADDRESS_LEVEL_MAX; nIndex++)
      {
        String szAddressLevel = PKIHelper.getCertificateExtensionUTFValue(x509Certificate, new StringBuffer().append(
            AUTHORIZE_REQUEST_ADDRLEVEL_BASE_CERT_OID).append(AUTHORIZE_REQUEST_ADDRLEVEL_BASE_CERT_START + nIndex).toString());
        if (szAddressLevel == null)
        {
          break;
        }
        else
        {
          addressLevelList.add(szAddressLevel);
        }
      }

      // When no levels are found, the field stays null rather than holding an empty array.
      if (addressLevelList.size() > 0)
      {
        setAddressLevels((String[]) addressLevelList.toArray(new String[addressLevelList.size()]));
      }
    }
    catch (IOException ioe)
    {
      Trace.logError(TRACE_CONTEXT, "IO error reading certificate");
    }
  }

  /**
   * Each argument is stored as given, with no checks, and any of them may be null.
   */
  public Adsap2SessionCertificate(String szUsername, String szPassword, String szPreemption, String szMode, String szExpiration,
      String szRole, String[] aszAddressLevels)
  {
    setUsername(szUsername);
    setPassword(szPassword);
    setPreemption(szPreemption);
    setMode(szMode);
    setExpiration(szExpiration);
    setRole(szRole);
    setAddressLevels(aszAddressLevels);
  }

  public String getUsername()
  {
    return(m_szUsername);
  }

  public void setUsername(String szUsername)
  {
    m_szUsername = szUsername;
  }

  public String getPassword()
  {
    return(m_szPassword);
  }

  public void setPassword(String szPassword)
  {
    m_szPassword = szPassword;
  }

  public String getPreemption()
  {
    return(m_szPreemption);
  }

  public void setPreemption(String szPreemption)
  {
    m_szPreemption = szPreemption;
  }

  public String getMode()
  {
    return(m_szMode);
  }

  /**
   * True for SHARE, SHARE_FORCE, SHARE_PASSIVE and SHARE_PASSIVE_FORCE in any letter case, so
   * "share_force" also matches.
   */
  public boolean isShareMode()
  {
    if (m_szMode == null)
    {
      return(false);
    }
    else
    {
      if (m_szMode.equalsIgnoreCase(SESSION_EXTENSION_MODE_VALUE_SHARE)
          || m_szMode.equalsIgnoreCase(SESSION_EXTENSION_MODE_VALUE_SHARE_FORCE)
          || m_szMode.equalsIgnoreCase(SESSION_EXTENSION_MODE_VALUE_SHARE_PASSIVE)
          || m_szMode.equalsIgnoreCase(SESSION_EXTENSION_MODE_VALUE_SHARE_PASSIVE_FORCE))
      {
        return(true);
      }
      else
      {
        return(false);
      }
    }
  }

  /**
   * PREEMPT_EXCLUSIVE counts as preempt here. isExclusiveMode does not match it, because that
   * method checks only the exact EXCLUSIVE value.
   */
  public boolean isPreemptMode()
  {
    if (m_szMode == null)
    {
      return(false);
    }
    else
    {
      if (m_szMode.equalsIgnoreCase(SESSION_EXTENSION_MODE_VALUE_PREEMPT)
          || m_szMode.equalsIgnoreCase(SESSION_EXTENSION_MODE_VALUE_PREEMPT_EXCLUSIVE))
      {
        return(true);
      }
      else
      {
        return(false);
      }
    }
  }

  public boolean isNormalMode()
  {
    if (m_szMode == null)
    {
      return(false);
    }
    else
    {
      if (m_szMode.equalsIgnoreCase(SESSION_EXTENSION_MODE_VALUE_NORMAL))
      {
        return(true);
      }
      else
      {
        return(false);
      }
    }
  }

  public boolean isScanMode()
  {
    if (m_szMode == null)
    {
      return(false);
    }
    else
    {
      if (m_szMode.equalsIgnoreCase(SESSION_EXTENSION_MODE_VALUE_SCAN))
      {
        return(true);
      }
      else
      {
        return(false);
      }
    }
  }

  public boolean isStealthMode()
  {
    if (m_szMode == null)
    {
      return(false);
    }
    else
    {
      if (m_szMode.equalsIgnoreCase(SESSION_EXTENSION_MODE_VALUE_STEALTH))
      {
        return(true);
      }
      else
      {
        return(false);
      }
    }
  }

  public boolean isExclusiveMode()
  {
    if (m_szMode == null)
    {
      return(false);
    }
    else
    {
      if (m_szMode.equalsIgnoreCase(SESSION_EXTENSION_MODE_VALUE_EXCLUSIVE))
      {
        return(true);
      }
      else
      {
        return(false);
      }
    }
  }

  public void setMode(String szMode)
  {
    m_szMode = szMode;
  }

  public String getExpiration()
  {
    return(m_szExpiration);
  }

  public void setExpiration(String szExpiration)
  {
    m_szExpiration = szExpiration;
  }

  public String getRole()
  {
    return(m_szRole);
  }

  public void setRole(String szRole)
  {
    m_szRole = szRole;
  }

  /**
   * Returns the stored array itself, so a caller's changes to it show in this object.
   */
  public String[] getAddressLevels()
  {
    return(m_aszAddressLevels);
  }

  public void setAddressLevels(String[] aszAddressLevels)
  {
    m_aszAddressLevels = aszAddressLevels;
  }

}
