package com.valtarex.video;

/**
 * Holds an encrypted message.
 */
public class EncryptedMessage 
	{ 

	/**
	 * Plain holder; all fields are public and may be null until assigned.
	 */
	public byte[] key;
	public byte[] iv;
	public byte[] payload;
	public int flags;	

	}
