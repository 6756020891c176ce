package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.security.RSAEncodedPublicKeySpec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * Message Fields are used as Fields within Messages
 */
public class MessageField {
    //=======================================================================
    // Constants
    //=======================================================================

    /** Trace context */
    private static final String TRACE_CONTEXT = "MessageField";


    //=======================================================================
    // Class data members
    //=======================================================================

    /** Message Field ID */
    private int m_nFieldId;


    /** Message Field Data */
    private byte[] m_abyFieldData;

    //=======================================================================
    // Message Field Methods
    //=======================================================================

    /**
     * Constructor
     *
     * @param nFieldId        message field ID
     * @param abyFieldData  message field data
     */
    public MessageField(int nFieldId, byte[] abyFieldData)
    {
        m_nFieldId = nFieldId;
        // The array is stored as given, not copied, so later changes by the caller show through in
        // this field.
        m_abyFieldData = abyFieldData;
    }


    /**
     * Get the Message Field ID
     *
     * @return message field id of this message
     */
    public int getFieldId()
    {
        return m_nFieldId;
    }


    /**
     * Get the Message Field Data
     *
     * @return message field data of this message
     */
    public byte[] getFieldData()
    {
        // Returns the stored array itself, so callers that modify it change this field's contents.
        return m_abyFieldData;
    }


    /**
     * Get the Message Field Data as a Short
     *
     * @return message field data of this message
     */
    public Short getShort()
    {
        // Reads the first two bytes as a big-endian signed short; e.g. data {0x01, 0x02} gives
        // 258. Bytes past the first two are ignored.
        Short sValue = null;
        DataInputStream disFields =
            new DataInputStream(new ByteArrayInputStream(m_abyFieldData));
        try
        {
            // Get the first short from the data
            sValue = new Short(disFields.readShort());
        } catch (IOException ioException)
        {
            // Fewer than two bytes of data ends the read early; that lands here and is reported as
            // null, not thrown.
            Trace.logInfo(TRACE_CONTEXT,
                "Short not available, data length=[" + m_abyFieldData.length +
                "]");
            return null;
        }

        return sValue;
    }

    /**
     * Get the Message Field Data as a Byte
     *
     * @return message field data of this message
     */
    public Byte getByte()
    {
        // An empty array yields null rather than an exception; a null array is not checked and
        // would throw.
        if (m_abyFieldData.length < 1)
        {
            Trace.logInfo(TRACE_CONTEXT,
                "Byte not available, data length=[" + m_abyFieldData.length +
                "]");
            return null;
        }

        // Just get the first byte from the data
        return new Byte(m_abyFieldData[0]);
    }


    /**
     * Get the Message Field Data as a UTF
     *
     * @return message field data of this message
     */
    public String getUTF()
    {
        // An empty array decodes to an empty string, not null. Invalid UTF-8 sequences are
        // replaced during decoding and raise no error.
        String szValue = null;
        try
        {
            // Set the string from the field data
            szValue = new String(m_abyFieldData, "UTF-8");
        } catch (UnsupportedEncodingException ueException)
        {
            // UTF-8 encoding should be supported
            Trace.logInfo(TRACE_CONTEXT, "Unsupported encoding");
            return null;
        }

        return szValue;
    }

    /**
     * Get the Message Field Data as a X509 Certificate
     *
     * @return message field data of this message
     */
    public X509Certificate getX509Cert()
    {
        // Returns null on any parse failure, so callers must check the result before use.
        X509Certificate x509certValue = null;
        try
        {
            // Set the X509 certificate from the field data
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // The cast holds because an "X.509" factory produces X509Certificate instances.
            x509certValue =
                (X509Certificate)cf.generateCertificate(new ByteArrayInputStream(
                    m_abyFieldData));
        } catch (CertificateException certificateException)
        {
            Trace.logError(TRACE_CONTEXT, "Unable to create X.509 certificate",
                certificateException);
            return null;
        }

        return x509certValue;
    }

    /**
     * Get the Message Field Data as a X509 Public Key
     *
     * @return message field data of this message
     */
    public PublicKey getX509PublicKey()
    {
        PublicKey publicKey = null;

        // Expects a DER SubjectPublicKeyInfo encoding, the form written by
        // createMessageFieldPublicKey; the key must be RSA.
        try
        {
            // Create a X509 key spec
            X509EncodedKeySpec x509eKeySpec =
                new X509EncodedKeySpec(m_abyFieldData);
            // Create a key factory
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            // Create the public key
            publicKey = keyFactory.generatePublic(x509eKeySpec);

        } catch (NoSuchAlgorithmException nsaException)
        {
            // Should not occur since RSA is a Java Standard
            Trace.logError(TRACE_CONTEXT, "Unable to create public key",
                nsaException);
            return null;
        } catch (InvalidKeySpecException iksException)
        {
            Trace.logError(TRACE_CONTEXT, "Unable to create public key",
                iksException);
            return null;
        }

        return publicKey;
    }


    /**
     * Get the Message Field Data as a RSA Public Key
     *
     * @return message field data of this message
     */
    public PublicKey getRSAPublicKey()
    {
        PublicKey publicKey = null;

        // Unlike getX509PublicKey, the data here is handed to RSAEncodedPublicKeySpec, which
        // supplies the key spec used to build the key.
        try
        {
            // Create a RSA key spec
            RSAEncodedPublicKeySpec RSAeKeySpec =
                new RSAEncodedPublicKeySpec(m_abyFieldData);
            // Create a key factory
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            // Create the public key
            publicKey = keyFactory.generatePublic(RSAeKeySpec.getKeySpec());

        } catch (NoSuchAlgorithmException nsaException)
        {
            // Should not occur since RSA is a Java Standard
            Trace.logError(TRACE_CONTEXT, "Unable to create public key",
                nsaException);
            return null;
        } catch (InvalidKeySpecException iksException)
        {
            Trace.logError(TRACE_CONTEXT, "Unable to create public key",
                iksException);
            return null;
        }
        return publicKey;
    }

    /**
     * Get the Message Field Data as a PrivateKey
     * In Java, a PrivateKey is defined as a PKCS#8 key. 
     *
     * @return message field data as PKCS#8 of this message
     */
    public PrivateKey getPrivateKey()
    {
        PrivateKey privateKey = null;

        // Expects a PKCS#8 DER encoding, the form written by createMessageFieldPrivateKey; only
        // RSA keys are accepted.
        try
        {
            // Create a PKCS8 key spec
            PKCS8EncodedKeySpec pkcs8KeySpec =
                new PKCS8EncodedKeySpec(m_abyFieldData);
            // Create a key factory
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            // Create the private key
            privateKey = keyFactory.generatePrivate(pkcs8KeySpec);

        } catch (NoSuchAlgorithmException nsaException)
        {
            // Should not occur since RSA is a Java Standard
            Trace.logError(TRACE_CONTEXT, "Unable to create private key",
                nsaException);
            return null;
        } catch (InvalidKeySpecException iksException)
        {
            Trace.logError(TRACE_CONTEXT, "Unable to create private key",
                iksException);
            return null;
        }
        return privateKey;
    }
      
        
    /**
     * Creates a field containing a UTF string
     *
     * @param nFieldId   the field's ID
     * @param szData    the field's data
     *
     * @return the field
     *
     * @exception ExceptionRequestFailed    if szData is null or the field
     *                                      could not be created
     */
    public static MessageField createMessageFieldUTF(int nFieldId,
        String szData)
        throws ExceptionRequestFailed
    {
        // Null is rejected up front so that a missing value surfaces as ExceptionRequestFailed
        // rather than a NullPointerException.
        byte[] abyData = null;

        // Verify that the data is valid
        if(szData == null)
        {
            Trace.logError(TRACE_CONTEXT, "Invalid data passed (null) for " +
                "field [" + nFieldId + "]");
            throw new ExceptionRequestFailed();
        }
        try
        {
            // Convert the string into UTF 8 bytes
            abyData = szData.getBytes("UTF-8");
        } catch (UnsupportedEncodingException ueException)
        {
            // UTF-8 encoding should be supported
            Trace.logError(TRACE_CONTEXT,
                "Unable to create field [" + nFieldId + "]", ueException);
            throw new ExceptionRequestFailed();
        }

        // Create the field with the UTF data
        return new MessageField(nFieldId, abyData);
    }


    /**
     * Creates a field containing a short
     *
     * @param nFieldId   the field's ID
     * @param nData     the field's data
     *
     * @return the field
     *
     * @exception ExceptionRequestFailed    if the field could not be created
     */
    public static MessageField createMessageFieldShort(int nFieldId, int nData)
        throws ExceptionRequestFailed
    {
        // writeShort keeps only the low 16 bits and writes them big-endian; e.g. 65537 is written
        // as {0x00, 0x01}, so values outside the short range lose their high bits silently.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        try
        {
            // Output the data
            dos.writeShort(nData);
        } catch (IOException ioException)
        {
            Trace.logError(TRACE_CONTEXT,
                "Unable to create field [" + nFieldId + "]", ioException);
            throw new ExceptionRequestFailed();
        }

        // Create the field with the short data
        return new MessageField(nFieldId, baos.toByteArray());
    }


    /**
     * Creates a field containing a byte
     *
     * @param nFieldId   the field's ID
     * @param nData     the field's data
     *
     * @return the field
     *
     * @exception ExceptionRequestFailed    if the field could not be created
     */
    public static MessageField createMessageFieldByte(int nFieldId, int nData)
        throws ExceptionRequestFailed
    {
        // writeByte keeps only the low 8 bits; e.g. 300 is written as 0x2C.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        try
        {
            // Output the data
            dos.writeByte(nData);
        } catch (IOException ioException)
        {
            Trace.logError(TRACE_CONTEXT,
                "Unable to create field [" + nFieldId + "]", ioException);
            throw new ExceptionRequestFailed();
        }

        // Create the field with the byte data
        return new MessageField(nFieldId, baos.toByteArray());
    }

    /**
     * Creates a field containing a X509 certificate
     *
     * @param nFieldId   the field's ID
     * @param x509certData the field's data
     *
     * @return the field
     *
     * @exception ExceptionRequestFailed    if the field could not be created
     */
    public static MessageField createMessageFieldX509Cert(int nFieldId,
        X509Certificate x509certData)
        throws ExceptionRequestFailed
    {
        // A null certificate is not checked and throws a NullPointerException instead of
        // ExceptionRequestFailed.
        MessageField mfField = null;

        try
        {
            mfField =
            new MessageField(nFieldId, x509certData.getEncoded());
        } catch (CertificateEncodingException ceException)
        {
            Trace.logError(TRACE_CONTEXT,
                "Unable to create field [" + nFieldId + "]", ceException);
            throw new ExceptionRequestFailed();
        }

        // Create the field with the certificate
        return mfField;
    }
    
    /**
     * Creates a field containing a PrivateKey
     * In Java, a PrivateKey is defined as a PKCS#8 key. 
     *
     * @param nFieldId   the field's ID
     * @param privateKey key in PKCS#8 encoding format to be stored in the field
     *
     * @return the message field
     *
     * @exception ExceptionRequestFailed    if the field could not be created
     */
    public static MessageField createMessageFieldPrivateKey(int nFieldId,
                                                            PrivateKey privateKey)
        throws ExceptionRequestFailed
    {
        // Create the field with PKCS#8 Private Key
        if(isStringPKCS8(privateKey.getFormat()) == false)
        {
            // The format check ensures getEncoded returns PKCS#8 bytes, which getPrivateKey can
            // read back.
            Trace.logError(TRACE_CONTEXT,
                "Private Key does not support PKCS#8 encoding.");
            throw new ExceptionRequestFailed();
        }
        return new MessageField(nFieldId, privateKey.getEncoded());
    }
      
    /**
     * Creates a field containing a PublicKey
     *
     * @param nFieldId   the field's ID
     * @param publicKey key in X.509 encoding format to be stored in the field
     *
     * @return the message field
     *
     * @exception ExceptionRequestFailed    if the field could not be created
     */
    public static MessageField createMessageFieldPublicKey(int nFieldId,
                                                           PublicKey publicKey)
        throws ExceptionRequestFailed
    {
        // Create the field with X509 Public Key
        if(isStringX509(publicKey.getFormat()) == false)
        {
            // The format check ensures getEncoded returns X.509 bytes, which getX509PublicKey can
            // read back.
            Trace.logError(TRACE_CONTEXT,
                "Public Key does not support X.509 format.");
            throw new ExceptionRequestFailed();
        }
        return new MessageField(nFieldId, publicKey.getEncoded());
    }
     /**
     * Check if the public key encoding is X.509
     *
     * @param szFormat  the public key encoding
     *
     * @return true if the public key encoding is X.509
     */
    private static boolean isStringX509(String szFormat)
    {
        // Accepts "X.509" or "X509" in any letter case; a null format returns false rather than
        // throwing.
        if((szFormat != null) && ((szFormat.equalsIgnoreCase("X.509")) || (szFormat.equalsIgnoreCase("X509"))))
        {
            return true;
        }
        else
        {
            return false;
        }
    }
     /**
     * Check if the private key is in PKCS#8 encoding
     *
     * @param szFormat  the private key encoding
     *
     * @return true if the private key encoding is PKCS#8
     */
    private static boolean isStringPKCS8(String szFormat)
    {
        // Accepts "PKCS#8" or "PKCS8" in any letter case; a null format returns false rather than
        // throwing.
        if((szFormat != null) && ((szFormat.equalsIgnoreCase("PKCS#8")) || (szFormat.equalsIgnoreCase("PKCS8"))))
        {
            return true;
        }
        else
        {
            return false;
        }
    }


}
