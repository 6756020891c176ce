/*
 * Holds a login script made of initial character values, expected strings, send strings, and
 * success and failure strings, loaded from one comma-separated preference value.
 * initDefaultLoginScript fetches that value and passes it to parseDbString, which fills the fields
 * by position. It falls back to setDefaultProperties when the value is missing or empty, has the
 * wrong number of tokens, or contains a bad number. The setters and getters pass the arrays by
 * reference, so callers share the stored arrays.
 */
package com.valtarex.telnet;

import com.valtarex.lib.exceptions.ExceptionNotSupported;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.util.ResourceManager;

import java.util.StringTokenizer;

public final class DefaultLoginScript 
{
	public static final String			CNAME = "DefaultLoginScript";
	static ResourceManager 				res = ResourceManager.getManager("com.valtarex.telnet.Res");
	
	// default format for the login script
	public static final int 			TOTAL_NUMBER_LOGIN_PROPERTIES = 16;

	/**
	 * The parser allocates 5 slots but fills only indices 0 to 3, so index 4 stays 0;
	 * setDefaultProperties builds an array of 4 instead.
	 */
	public static final int				MAX_NUMBER_INITIAL_CHARACTERS = 5;
	public static final int				MAX_NUMBER_EXPECTED_STRINGS = 4;
	public static final int 			MAX_SENDSTRING_LENGTH = 32;
	public static final int				MAX_NUMBER_SEND_STRINGS = 4;
	 
	// these are from the database
	private String						m_szTimeoutValue;
	
	private int[]						m_anInitialCharacter;
	private String[]					m_aszExpectedString;
	private String[]					m_aszSendString;
	private String						m_szSuccessString;
	private String						m_szFailureString;
	
	/**
	 * Set only from token 0. Falling back to defaults does not reset it, so it keeps its previous
	 * value, which is false unless set earlier.
	 */
	protected boolean					m_bAutoLogin = false;
	
	/**
	 * Stores the caller's array itself, so later changes the caller makes to that array are
	 * visible here.
	 */
	public void setInitialCharacter(int[] anInitialCharacter)
	{
		m_anInitialCharacter = anInitialCharacter;
	}
	
	public int[] getInitialCharacter()
	{
		return m_anInitialCharacter;
	}
	
	public void setExpectedStrings(String[] aszExpected)
	{
		m_aszExpectedString = aszExpected;
	}
	
	public String[] getExpectedStrings()
	{
		return m_aszExpectedString;
	}
	
	public void setSendStrings(String[] aszSend)
	{
		m_aszSendString = aszSend;
	}
	
	public String[] getSendStrings()
	{
		return m_aszSendString;
	}
	
	public void setSuccessString(String szSuccess)
	{
		m_szSuccessString = szSuccess;
	}
	
	public String getSuccessString()
	{
		return m_szSuccessString;
	}
	
	public void setFailureString(String szFailure)
	{
		m_szFailureString = szFailure;
	}
	
	public String getFailureString()
	{
		return m_szFailureString;
	}
	
	/**
	 * Reads the preference string stored under szKey through jft and parses it. A null or empty
	 * value results in the defaults.
	 */
	public void initDefaultLoginScript(JFrameTelnet jft, String szKey) throws ExceptionNotSupported,
																			  ExceptionRequestFailed
	{
		String szDefaultLoginScriptProperties = "";
		
		// Get the default login script from the global preferences
		szDefaultLoginScriptProperties = jft.m_iv.getGlobalPreference(szKey);
		
		// Call a method to parse the string according to the set format
		parseDbString(szDefaultLoginScriptProperties);
	}
	
	/**
	 * Expects exactly 16 tokens in this order: auto-login flag, 4 integers, 4 expected strings, 4
	 * send strings, timeout, success string and failure string.
	 */
	public void parseDbString(String szLoginProperties)
	{
		// The format is comma separated values
		if((szLoginProperties == null) || (szLoginProperties.length() == 0))
		{
			setDefaultProperties();
			return;
		}

		// StringTokenizer skips empty tokens, so "a,,b" counts as 2 tokens; a single blank field
		// changes the count and triggers the defaults.
		StringTokenizer stProperties = new StringTokenizer(szLoginProperties, ",");
		
		// make sure that there are the correct number of properties
		if(stProperties.countTokens() != TOTAL_NUMBER_LOGIN_PROPERTIES)
		{
			setDefaultProperties();
			return;
		}

		// this is a counter we will use to determine where we are in reading the properties
		int nToken = 0;
		String szToken = null;
		int[] anInitalCharacter = new int[MAX_NUMBER_INITIAL_CHARACTERS];
		String[] aszExpected = new String[MAX_NUMBER_EXPECTED_STRINGS];
		String[] aszSend = new String[MAX_NUMBER_SEND_STRINGS];
		
		try
		{ // catch number format errors in the properties read from the database
			
			while(stProperties.hasMoreTokens())
			{
				szToken = stProperties.nextToken();
				szToken = szToken.trim();
				
				// The post-increment means the first token is handled by case 0 while the counter
				// moves on to 1.
				switch(nToken++)
				{
					// the first one in the database is a boolean - not a pair
					case 0:
						// Boolean.valueOf returns true only for "true", ignoring case; any other
						// text gives false.
						m_bAutoLogin = Boolean.valueOf(szToken).booleanValue();
						break;
						
					case 1:
						// A non-numeric token throws NumberFormatException, which abandons the
						// whole parse in favour of the defaults.
						anInitalCharacter[0] = Integer.parseInt(szToken);
						break;
						
					case 2:
						anInitalCharacter[1] = Integer.parseInt(szToken);
						break;
						
					case 3:
						anInitalCharacter[2] = Integer.parseInt(szToken);
						break;
						
					case 4:
						anInitalCharacter[3] = Integer.parseInt(szToken);
						break;
						
					case 5:
						// The literal token "null" stands for an empty entry and is stored as "".
						if(szToken.equals("null"))
						{
							aszExpected[0] = "";
						}
						else
						{
							aszExpected[0] = szToken;
						}
						break;
						
					case 6:
						if(szToken.equals("null"))
						{
							aszExpected[1] = "";
						}
						else
						{
							aszExpected[1] = szToken;
						}
						break;
						
					case 7:
						if(szToken.equals("null"))
						{
							aszExpected[2] = "";
						}
						else
						{
							aszExpected[2] = szToken;
						}
						break;
						
					case 8:
						if(szToken.equals("null"))
						{
							aszExpected[3] = "";
						}
						else
						{
							aszExpected[3] = szToken;
						}
						break;
						
					case 9:
						if(szToken.equals("null"))
						{
							aszSend[0] = "";
						}
						else
						{
							aszSend[0] = szToken;
						}
						break;
						
					case 10:
						if(szToken.equals("null"))
						{
							aszSend[1] = "";
						}
						else
						{
							aszSend[1] = szToken;
						}
						break;
						
					case 11:
						if(szToken.equals("null"))
						{
							aszSend[2] = "";
						}
						else
						{
							aszSend[2] = szToken;
						}
						break;
						
					case 12:
						if(szToken.equals("null"))
						{
							aszSend[3] = "";
						}
						else
						{
							aszSend[3] = szToken;
						}
						break;
						
					// The timeout is kept as text and is never parsed as a number here.
					case 13:
						if(szToken.equals("null"))
						{
							m_szTimeoutValue = "";
						}
						else
						{
							m_szTimeoutValue = szToken;
						}
						break;
						
					case 14:
						if(szToken.equals("null"))
						{
							m_szSuccessString = "";
						}
						else
						{
							m_szSuccessString = szToken;
						}
						break;
						
					case 15:
						if(szToken.equals("null"))
						{
							m_szFailureString = "";
						}
						else
						{
							m_szFailureString = szToken;
						}
						break;
						
					default:
						break;
				}
			}
			
			// use the tokens read from the database to set up the lists.
			m_anInitialCharacter = anInitalCharacter;
			// The arrays are published only after every token has been parsed, so a partly filled
			// array is never stored.
			m_aszExpectedString = aszExpected;
			m_aszSendString = aszSend;
			
		}
		catch(NumberFormatException ex)
		{ // set defaults because we hit an error with the contents in the database
			
			// The defaults replace the arrays and the success and failure strings. m_bAutoLogin
			// and m_szTimeoutValue keep whatever they held, including a flag already parsed from
			// token 0.
			setDefaultProperties();
			return;
		}
	}
	
	/**
	 * Sets up a two-step script in which the prompts "Username:" and "Password:" are answered with
	 * "%U" and "%W"; the third and fourth steps are left empty and all four initial values are 1.
	 */
	private void setDefaultProperties()
	{
		int[] anInitCharArray = new int[MAX_NUMBER_EXPECTED_STRINGS];
		anInitCharArray[0] = 1;
		anInitCharArray[1] = 1;
		anInitCharArray[2] = 1;
		anInitCharArray[3] = 1;
		setInitialCharacter(anInitCharArray);
		
		String[] aszExpect = new String[MAX_NUMBER_EXPECTED_STRINGS];
		aszExpect[0] = "Username:";
		aszExpect[1] = "Password:";
		aszExpect[2] = "";
		aszExpect[3] = "";
		setExpectedStrings(aszExpect);
		
		String[] aszSend = new String[MAX_NUMBER_SEND_STRINGS];
		aszSend[0] = "%U";
		aszSend[1] = "%W";
		aszSend[2] = "";
		aszSend[3] = "";
		setSendStrings(aszSend);

		setSuccessString("Authentication Complete");
		setFailureString("Invalid Login");
	}
}
