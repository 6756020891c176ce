package com.valtarex.lib.util;

/**
 * The process-wide cache of the last login credentials. Getters return the cached objects
 * themselves, so a change made through them changes the cache.
 */
public class CachedCredentials
{
	private static Credentials credentials = new Credentials();

	public static synchronized UsernamePassword getCredentials()
	{
		return credentials.getUsernamePassword();
	}

	public static synchronized Credentials getAllCredentials()
	{
		return credentials;
	}

	/**
	 * Replaces the cached username and password; other cached attributes stay.
	 */
	public static synchronized void setCredentials(UsernamePassword up)
	{
		credentials.setCredentials(up);
	}

	/**
	 * Replaces the whole cache, attributes included.
	 */
	public static synchronized void setCredentials(Credentials c)
	{
		credentials = c;
	}

	public static synchronized String getUsername()
	{
		return credentials.getUsername();
	}

	public static synchronized String getPassword()
	{
		return credentials.getPassword();
	}

	/**
	 * Empties the username and password and drops every attribute.
	 */
	public static synchronized void clearCredentials()
	{
		credentials.clearCredentials();
	}
}
