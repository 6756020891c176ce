package com.valtarex.protocols.asxr;

/**
 * Supplies the credentials used for ASXR connections.
 * 
 */
public interface AsxrCredentialFactory
{

	/**
	 * Get credentials for a specific key
	 * 
	 * @param key
	 *            Credential key
	 * @return Credentials for key or null
	 */
	public AsxrCredentials getCredentials(Object key);

	/**
	 * Get default credentials for a host
	 * 
	 * @param szHost
	 *            Host name
	 * @return Default credentials
	 */
	public AsxrCredentials getDefaultCredentials(String szHost);

}
