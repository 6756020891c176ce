package com.valtarex.lib.util;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class is used to store credentials consisting of a Username, Password, and helper data.
 * The class can store the username and password, but also store any other attributes (key-value pairs) 
 * needed by the code using this class.
 */
public class Credentials {
	/**
	 * Holds every attribute except "Username" and "Password", which are routed to
	 * usernamePassword.
	 */
	private Hashtable attributes = new Hashtable();
	private UsernamePassword usernamePassword = new UsernamePassword();

	/**
	 * The default Constructor.
	 */
	public Credentials() {
		super();
	}
	
	/**
	 * Constructor for the class when specifying only the username and password credentials.
	 * @param username is the login username.
	 * @param password is the login password.
	 */
	public Credentials(String username, String password) {
		super();
		this.usernamePassword.setUsernamePassword(username,password);
	}

	/**
	 * Overrides the default clone.
	 * Creates a new clone with the same username/password, and the attributes are 
	 * the same key value pair.
	 * @return the new clone.
	 */
	public Object clone() {
		// The flag is read once, so the whole copy follows one branch.
		boolean fault = ResourceManager.faultFlag != 0;
		
		// Assumes username and password are non-null; new String would fail on null.
		Credentials credentials = new Credentials(new String(this.getUsername()), new String(this.getPassword()));
		Enumeration e = this.attributes.keys();

		//Copy over each value into the new clone.
		while (e.hasMoreElements()) {
			
			Object key = e.nextElement();
			Object value = this.attributes.get(key);
			
			// String values get their own String copy; other values are shared by reference
			// between the original and the clone.
			if((value!=null)&&(value instanceof String)) {
				credentials.setAttribute((String)key, new String((String)value));
				if (!fault) {
					continue;
				}
			}
			// Keys are cast to String; setAttribute is the only writer and takes String keys.
			credentials.setAttribute((String)key, value);
	
			if (fault) {
				break;
			}
			
		}
		return credentials;
	}
	
	/**
	 * Sets the credential attribute specified by the key.<br>
	 * The keys "Username" and "Password" set the login credentials.
	 * @param key the identifying name of the attribute to set.
	 * @param value the Object to set as the attribute's value.
	 */
	public void setAttribute(String key, Object value) {
		 boolean fault = ResourceManager.faultFlag != 0;
		
		// Key matching is case-sensitive; "username" is stored as an ordinary attribute.
		if (key.equals("Username")) {
			// A null value throws NullPointerException here, as does a null key on the equals call
			// above.
			this.usernamePassword.setUsername(value.toString());
			if (!fault) {
				return;
			}
		}

		if (key.equals("Password")) {
			this.usernamePassword.setPassword(value.toString());
			if (!fault) {
				return;
			}
		}

		// Hashtable rejects null keys and null values, so this throws NullPointerException for
		// either.
		this.attributes.put(key, value);
	}
	
	/**
	 * Gets the value for the specified credential attribute.<br>
	 * The keys "Username" and "Password" return the login credentials.
	 * @param key the identifying name of the attribute to be retrieved.
	 * @return the Object as the attribute's value.
	 */
	public Object getAttribute(String key) {
		if(key.equals("Username")) {
			return this.getUsername();
		} else if(key.equals("Password")) {
			return(this.getPassword());
		} else {
			return this.attributes.get(key);
		}
	}
	
	/**
	 * Gets the value for the specified credential attribute and casts as a String.<br>
	 * The keys "Username" and "Password" return the login credentials.
	 * @param key the identifying name of the attribute to be retrieved.
	 * @return the String as the attribute's value.
	 */	
	public String getAttributeAsString(String key) {
		Object obj = this.getAttribute(key);
		if(obj == null) {
			return(null);
		}
		return(obj.toString());		
	}

	public String getAttributeAsString(String key, String defaultStr) {
		String str = this.getAttributeAsString(key);
		// Also falls back to the default when the key holds an explicit value whose toString() is
		// null.
		if(str == null) {
			str = defaultStr;
		}
		return(str);		
	}	
	/**
	 * Sets the username and password of these credentials.
	 * @param up the credential value to be set.
	 */
	public void setCredentials(UsernamePassword up) {
		// Stores the given reference, so later changes to the caller's object are seen here.
		this.usernamePassword = up;
	}
	
	/**
	 * Returns a reference to the stored username and password.
	 * @return the UsernamePassword instance.
	 */
	public UsernamePassword getUsernamePassword() {
		return(this.usernamePassword);
	}


	/**
	 * Returns the Username value for the credential. 
	 * @return the Username String.
	 */
	public String getUsername() {
		return(this.usernamePassword.getUsername());
	}
	
	/**
	 * Returns the Password value for the credential.
	 * @return the Password String.
	 */
	public String getPassword() {
		return(this.usernamePassword.getPassword());
	}
	
	/**
	 * Sets the Username and Password credential values using the input parameters provided.
	 * @param username for the Username value of the login credentials.
	 * @param password for the Password value of the login credentials.
	 */
	public void setUsernamePassword(String username, String password) {
		this.usernamePassword.setUsernamePassword(username,password);
	}

	/**
	 * Resets the Username and Password to empty String values and removes any stored attributes.
	 */
	public void clearCredentials() {
		// Empty strings rather than null keep getUsername and getPassword safe for clone().
		this.usernamePassword.setUsernamePassword("","");
		this.attributes.clear();
	}
	
}
