package com.valtarex.protocols.asxr;

/**
 * What an appliance tells about itself before any authentication: its name and its
 * anti-spoofing id. It is secure when the appliance's certificate is not one of the trusted
 * certificates, that is, the appliance has a certificate of its own.
 */
public class AsxrId
{
	private String m_szName;
	private String m_szId;
	private boolean m_bSecure;

	public AsxrId(String szName, String szId, boolean bSecure)
	{
		m_szName = szName;
		m_szId = szId;
		m_bSecure = bSecure;
	}

	public String getName()
	{
		return m_szName;
	}

	public String getId()
	{
		return m_szId;
	}

	public boolean isSecure()
	{
		return m_bSecure;
	}

	public String toString()
	{
		return m_szName + " [" + m_szId + "]" + (m_bSecure ? " secure" : "");
	}
}
