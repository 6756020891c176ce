package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.security.PKIHelper;

import java.io.IOException;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Vector;

/**
This class implements an Authorize request.

<p>Field ids: 1 session certificate, 2 username, 3 password, 4 public key,
5 session mode, 128 and up address levels.</p>
 */

public class Adsap2AuthorizeRequest extends Adsap2Message
{
	private static final String TRACE_CONTEXT = "Adsap2AuthorizeRequest";

	protected Adsap2AuthorizeRequest(Vector vFields)
	{
		super(4, vFields);
	}

	/**
	Get the session certificate.
	@return Session certificate from request
	@throws ExceptionRequestFailed
	 */

	public X509Certificate getSessionCertificate() throws ExceptionRequestFailed
	{
		return getFieldDataX509Cert(1);
	}

	/**
	Get the session certificate.
	@param x509certDefault Default to return
	@return Value from request or default
	 */

	public X509Certificate getSessionCertificate(X509Certificate x509certDefault)
	{
		X509Certificate x509certSession = null;

		try
			{ x509certSession = getSessionCertificate(); }
		catch (ExceptionRequestFailed erfException)
		{
			Trace.logInfo(TRACE_CONTEXT, "Unable to get session certificate, return default");
			x509certSession = x509certDefault;
		}

		return x509certSession;
	}

	/**
	Get the username value.
	@return Username from request
	@throws ExceptionRequestFailed
	 */

	public String getUsername() throws ExceptionRequestFailed
	{
		String szUsername;

		// When a session certificate (field 1) is present it is the only source: the username
		// comes from its subject common name and field 2 is never read, matching isValid(), which
		// forbids any other field alongside field 1.
		if (isFieldAvailable(1))
		{
			X509Certificate x509certSession = getSessionCertificate();
			szUsername = PKIHelper.getCertificateSubjectCommonName(x509certSession);

			if (szUsername == null)
			{
				Trace.logInfo(TRACE_CONTEXT, "Unable to find username is subject of session cert");
				throw new ExceptionRequestFailed();
			}
		}
		else
		{
			szUsername = getFieldDataUTF(2);
		}

		return szUsername;
	}

	/**
	Get the username or default value.
	@param szDefault Default value to return
	@return Username value from request or default
	 */

	public String getUsername(String szDefault)
	{
		String szUsername = null;

		try
			{ szUsername = getUsername(); }
		catch (ExceptionRequestFailed erfException)
		{
			Trace.logInfo(TRACE_CONTEXT, "Unable to get username, return default");
			szUsername = szDefault;
		}

		return szUsername;
	}

	/**
	Get the password value.
	@return Password from request
	@throws ExceptionRequestFailed
	 */

	public String getPassword() throws ExceptionRequestFailed
	{
		// With a session certificate the password is read from a certificate extension instead of
		// field 3; a missing extension or a read failure both become ExceptionRequestFailed.
		if (isFieldAvailable(1))
		{
			X509Certificate x509certSession = getSessionCertificate();

			try
			{
				String szPassword = PKIHelper.getCertificateExtensionUTFValue(x509certSession, "1.3.6.1.4.1.10418.6.1.1");

				if (szPassword == null)
				{
					Trace.logInfo(TRACE_CONTEXT, "Unable to find password in session cert");
					throw new ExceptionRequestFailed();
				}

				return szPassword;
			}
			catch (IOException ioException)
			{
				Trace.logInfo(TRACE_CONTEXT, "Problem getting extension value");
				throw new ExceptionRequestFailed();
			}
		}
		else
			return getFieldDataUTF(3);
	}

	/**
	Get the password value or default.
	@param szDefault Default value to use
	@return Password value from request or default
	 */

	public String getPassword(String szDefault)
	{
		String szPassword = null;

		try
			{ szPassword = getPassword(); }
		catch (ExceptionRequestFailed erfException)
		{
			Trace.logInfo(TRACE_CONTEXT, "Unable to get password, return default");
			szPassword = szDefault;
		}

		return szPassword;
	}

	/**
	Get the session mode.
	@return Session mode
	@throws ExceptionRequestFailed
	 */

	public String getSessionMode() throws ExceptionRequestFailed
	{
		if (isFieldAvailable(1))
		{
			X509Certificate x509certSession = getSessionCertificate();

			try
			{
				String szMode = PKIHelper.getCertificateExtensionUTFValue(x509certSession, "1.3.6.1.4.1.10418.6.1.3");

				if (szMode == null)
				{
					Trace.logInfo(TRACE_CONTEXT, "Unable to find mode in session cert");
					throw new ExceptionRequestFailed();
				}

				return szMode;
			}
			catch (IOException ioException)
			{
				Trace.logInfo(TRACE_CONTEXT, "Problem getting extension value");
				throw new ExceptionRequestFailed();
			}
		}
		else
			return getFieldDataUTF(5);
	}

	/**
	Get the session mode or default value.
	@param szDefault Default value.
	@return Session mode value
	 */

	public String getSessionMode(String szDefault)
	{
		String szSessionMode = null;

		try
			{ szSessionMode = getSessionMode(); }
		catch (ExceptionRequestFailed erfException)
		{
			Trace.logInfo(TRACE_CONTEXT, "Unable to get session mode, return default");
			szSessionMode = szDefault;
		}

		return szSessionMode;
	}

	/**
	Get the public key value.
	@return PublicKey from request
	@throws ExceptionRequestFailed
	 */

	public PublicKey getPublicKey() throws ExceptionRequestFailed
	{
		return getFieldDataPublicKey(4);
	}

	/**
	Get the public key.
	@param publicKeyDefault Default key value
	@return PublicKey from request or default
	 */

	public PublicKey getPublicKey(PublicKey publicKeyDefault)
	{
		PublicKey publicKey = null;

		try
			{ publicKey = getPublicKey(); }
		catch (ExceptionRequestFailed erfException)
		{
			Trace.logInfo(TRACE_CONTEXT, "Unable to get public key, return default");
			publicKey = publicKeyDefault;
		}

		return publicKey;
	}

	/**
	Get the address level field.
	@param nAddressLevel Address level to read
	@return Address level value
	@throws ExceptionRequestFailed
	 */

	public String getAddressLevel(int nAddressLevel) throws ExceptionRequestFailed
	{
		// Levels 0 to 127 map to field ids 128 to 255, for example level 3 reads field 131; other
		// values are rejected before any field is touched.
		if (nAddressLevel >= 0 && nAddressLevel < 0x80)
		{
			String szAddressLevel;

			if (isFieldAvailable(1))
			{
				X509Certificate x509certSession = getSessionCertificate();

				try
				{
					// The same offset is used as the last arc of the extension OID, so level 3
					// reads the extension ending in .131.
					int nLastOid = 0x80 + nAddressLevel;
					szAddressLevel = PKIHelper.getCertificateExtensionUTFValue(x509certSession, "1.3.6.1.4.1.10418.6.1." + nLastOid);

					if (szAddressLevel == null)
					{
						Trace.logInfo(TRACE_CONTEXT, "Unable to find address level [" + nAddressLevel + " in session cert");
						throw new ExceptionRequestFailed();
					}

					return szAddressLevel;
				}
				catch (IOException ioException)
				{
					Trace.logInfo(TRACE_CONTEXT, "Problem getting extension value");
					throw new ExceptionRequestFailed();
				}
			}
			else
				return getFieldDataUTF(0x80 + nAddressLevel);
		}
		else
		{
			Trace.logError(TRACE_CONTEXT, "Unsupported address level requested[" + nAddressLevel + "]");
			throw new ExceptionRequestFailed();
		}
	}

	/**
	Get an address level value or default value.
	@param nAddressLevel Specific address level
	@param szDefault Value to use as default.
	@return Address level value or default
	 */

	public String getAddressLevel(int nAddressLevel, String szDefault)
	{
		String szAddressLevel = null;

		try
			{ szAddressLevel = getAddressLevel(nAddressLevel); }
		catch (ExceptionRequestFailed erfException)
		{
			Trace.logInfo(TRACE_CONTEXT, "Unable to get address level, return default");
			szAddressLevel = szDefault;
		}

		return szAddressLevel;
	}

	/**
	Get the Address levels that are present.
	@return Array of address level strings.
	 */

	public String[] getAddressLevels()
	{
		Vector vAddressLevels = new Vector();

		// Levels are read in order and the scan stops at the first missing one, so a gap hides
		// every later level; at most 128 are returned.
		for (int i = 0; i < 128; i++)
		{
			String szAddressLevel = getAddressLevel(i, null);

			if (szAddressLevel == null)
				break;

			vAddressLevels.add(szAddressLevel);
		}

		Trace.logInfo(TRACE_CONTEXT, "Found [" + vAddressLevels.size() + "] Address Levels");

		// An empty result is returned as null, not as a zero-length array.
		if (vAddressLevels.size() <= 0)
			return null;

		return (String[])vAddressLevels.toArray(new String[vAddressLevels.size()]);
	}

	/**
	Validates an AuthorizeRequest. Returns true if<br>
	<ul>
	<li>Session Certificate alone is present, or
	<li>Username && (Password || Public Key) are present.
	</ul>
	 */

	public boolean isValid()
	{
		boolean bValid = true;

		// A certificate based request must hold field 1 and nothing else.
		if (isFieldAvailable(1))
		{
			if (getNumberOfFields() > 1)
			{
				Trace.logError(TRACE_CONTEXT, "Too many fields defined");
				return false;
			}
		}
		else
		{
			if (!isFieldAvailable(2))
			{
				Trace.logError(TRACE_CONTEXT, "Missing Username");
				return false;
			}

			// One of them must be present

			if (!isFieldAvailable(3) && !isFieldAvailable(4))
			{
				Trace.logError(TRACE_CONTEXT, "Missing Password or Public Key");
				return false;
			}

			// If both are present, invalid

			if (isFieldAvailable(3) && isFieldAvailable(4))
			{
				Trace.logError(TRACE_CONTEXT, "Password and Public Key both found, only one should be");
				return false;
			}
		}

		return bValid;
	}

	/**
	Verify that the supplied reply is valid for this request.
	 */

	public boolean isReplyValid(Adsap2Message reply)
	{
		boolean bValidReply = true;

		Trace.logInfo(TRACE_CONTEXT, "isReplyValid()");

		if (reply == null)
		{
			Trace.logError(TRACE_CONTEXT, "Invalid parameter for isReplyValid()");
			return false;
		}

		// 132 is the command id of Adsap2AuthorizeReply.
		if (reply.getCommandId() != 132)
		{
			Trace.logError(TRACE_CONTEXT, "Invalid Reply[" + reply.getCommandId() + "]");
			return false;
		}

		return reply.isValid();
	}

	// Static factory methods to create valid requests

	/**
	Create a new AuthorizeRequest with a session certificate.
	@param x509certSession Session certificate to use.
	@return New authorize request
	@throws ExceptionRequestFailed
	 */

	public static Adsap2AuthorizeRequest createAuthorizeRequest(X509Certificate x509certSession) throws ExceptionRequestFailed
	{
		if (x509certSession == null)
		{
			Trace.logError(TRACE_CONTEXT, "Required field passed as null.");
			throw new ExceptionRequestFailed();
		}

		Vector vFields = new Vector();
		vFields.add(MessageField.createMessageFieldX509Cert(1, x509certSession));

		return new Adsap2AuthorizeRequest(vFields);
	}

	/**
	Create a new AuthorizeRequest with username, password, session mode and address levels.
	@param szUsername Username to use
	@param szPassword Password to use
	@param szSessionMode Session mode to use
	@param aszAddressLevel Address levels to use
	@return New authorize request
	@throws ExceptionRequestFailed
	 */

	public static Adsap2AuthorizeRequest createAuthorizeRequest(String szUsername, String szPassword, String szSessionMode, String[] aszAddressLevel) throws ExceptionRequestFailed
	{
		// Validate fields are all valid.

		if ((szUsername == null) || (szPassword == null) || (szSessionMode == null) || (aszAddressLevel == null) || (aszAddressLevel.length <= 0) || (aszAddressLevel.length > 128))
		{
			Trace.logError(TRACE_CONTEXT, "Required field passed as null or invalid size.");
			throw new ExceptionRequestFailed();
		}

		Vector vFields = new Vector();

		vFields.add(MessageField.createMessageFieldUTF(2, szUsername));
		vFields.add(MessageField.createMessageFieldUTF(3, szPassword));
		vFields.add(MessageField.createMessageFieldUTF(5, szSessionMode));

		// Address level i is stored as field 128 + i, the layout getAddressLevel() expects; null
		// elements inside the array are not checked here.
		for (int i = 0; i < aszAddressLevel.length; i++)
			vFields.add(MessageField.createMessageFieldUTF(128 + i, aszAddressLevel[i]));

		return new Adsap2AuthorizeRequest(vFields);
	}

	/**
	Create a new AuthorizeRequest with username, public key, session mode and address levels.
	@param szUsername Username to use
	@param publicKeyUser User's public key
	@param szSessionMode Session mode to use
	@param aszAddressLevel Address levels to use
	@return New authorize request
	@throws ExceptionRequestFailed
	 */

	public static Adsap2AuthorizeRequest createAuthorizeRequest(String szUsername, PublicKey publicKeyUser, String szSessionMode, String[] aszAddressLevel) throws ExceptionRequestFailed
	{
		// Validate fields are all valid.

		if ((szUsername == null) || (publicKeyUser == null) || (szSessionMode == null) || (aszAddressLevel == null) || (aszAddressLevel.length <= 0) || (aszAddressLevel.length > 128))
		{
			Trace.logError(TRACE_CONTEXT, "Required field passed as null or invalid size.");
			throw new ExceptionRequestFailed();
		}

		Vector vFields = new Vector();

		vFields.add(MessageField.createMessageFieldUTF(2, szUsername));
		vFields.add(MessageField.createMessageFieldPublicKey(4, publicKeyUser));
		vFields.add(MessageField.createMessageFieldUTF(5, szSessionMode));

		for (int i = 0; i < aszAddressLevel.length; i++)
			vFields.add(MessageField.createMessageFieldUTF(128 + i, aszAddressLevel[i]));

		return new Adsap2AuthorizeRequest(vFields);
	}
}
