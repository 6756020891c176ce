package com.valtarex.lib.util;

/**
 * A login username and password. Both start as empty strings.
 */
public class UsernamePassword
{
	private String username = "";

	private String password = "";

	public UsernamePassword()
	{
	}

	public UsernamePassword(String username, String password)
	{
		setUsernamePassword(username, password);
	}

	/**
	 * Copies the username and password of another instance.
	 */
	public UsernamePassword(UsernamePassword up)
	{
		setUsernamePassword(up.getUsername(), up.getPassword());
	}

	public String getUsername()
	{
		return username;
	}

	public String getPassword()
	{
		return password;
	}

	public void setUsername(String username)
	{
		this.username = username;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public void setUsernamePassword(String username, String password)
	{
		this.username = username;
		this.password = password;
	}
}
