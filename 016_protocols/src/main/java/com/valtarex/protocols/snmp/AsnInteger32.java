package com.valtarex.protocols.snmp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;

/**
 * This class provides detailed support for an INTEGER32 ASN object component.
 * The BigInteger class is used as a common basis for converting the ASN object
 * into a stream of bytes ready for transmission and for converting a received
 * stream of bytes into an ASN object.
 */
public class AsnInteger32 extends AsnObject 
{
    /**
     * The value is held in a long, but all setters limit it to the int range.
     */
    private long m_lIntegerValue = 0L;
    
    /**
     * Creates an ASN object representing a Integer32 value of 0.
     */
    public AsnInteger32() 
    {
        // 2 is the ASN.1 universal tag for INTEGER.
        super(2);
        setIntegerValue(0);
    }
    
    /**
     * Creates an ASN object representing a Integer32 value.
     * @param nValue the value.
     */
    public AsnInteger32(int nValue) 
    {
        super(2);
        setIntegerValue(nValue);
    }
    
    /**
     * Creates an ASN object representing a Integer32 value
     * (from a string representation).
     * @param szValue the string value. This must be the base 10 string value of
     *        the integer number to use. It is permissible to have a leading '-'
     *        character to indicate the value is negative; values outside the
     *        32-bit integer range are rejected.
     * @throws ExceptionAsnBadValue the string value could not be converted into
     * 		   an integer.
     */
    public AsnInteger32(String szValue) throws ExceptionAsnBadValue 
    {
        super(2);
        setStringValue(szValue);
    }
    
    /**
     * Gets the integer value in Java form.
     * @return the value as an integer.
     */
    public int getIntegerValue() 
    {
        return (int)m_lIntegerValue;
    }
    
    /**
     * Sets the integer value required.
     * @param nValue the integer value.
     */
    public void setIntegerValue(int nValue) 
    {
        m_lIntegerValue = (long)nValue;
    }
    
    /**
     * Gets the AsnObject as a string value.
     * @return the AsnObject as a string value.
     */
    public String getStringValue() 
    {
    	// convert long to string..
        return Long.toString(m_lIntegerValue);
    }
    
    /**
     * Sets an ASN integer32 using the string representation provided into a
     * Java basic datatype.
     * @param szValue the string value. This must be the base 10 string 
     *        value of the integer number to use. It is permissible to have a 
     *        leading '-' character to indicate the value is negative; values
     *        outside the 32-bit integer range are rejected.
     * @throws ExceptionAsnBadValue
     */
    public void setStringValue(String szValue) throws ExceptionAsnBadValue 
    {
        try 
        {
            int nInteger32 = Integer.parseInt(szValue);
            setIntegerValue(nInteger32);
        }
        catch (NumberFormatException ex) {
            throw new ExceptionAsnBadValue();
        }   
    }
    
    /**
     * Encodes the value field of an ASN object as a stream of bytes 
     * ready for transmission.
     * @param dout the data output stream into which the bytes are to 
     *        be written.
     * @throws ExceptionSnmpInvalidMessage the ASN object could not be
     *         encoded as a set of bytes.
     */
    public void encodeValue(DataOutputStream dout) throws ExceptionSnmpInvalidMessage 
    {
        // BigInteger.toByteArray gives the minimal two's-complement big-endian bytes. For example,
        // 128 encodes as 00 80 and -1 as FF, which is the BER integer content.
        BigInteger bigint = BigInteger.valueOf(m_lIntegerValue);
        byte[] byValue = bigint.toByteArray();
        try 
        {
            dout.write(byValue);
        }
        catch (IOException ex) {
            throw new ExceptionSnmpInvalidMessage();
        }
    }
    
    /**
     * Gets the length of the data field of an ASN object.
     * @return the length of the data field as a number of octets.
     */
    public int getSizeOfValueField() 
    {
        // This must match encodeValue byte for byte, or the length header will disagree with the
        // content.
        BigInteger bigint = BigInteger.valueOf(m_lIntegerValue);
        byte[] byValue = bigint.toByteArray();
        return byValue.length;
    }
    
    /**
     * Decodes the value field of an ASN object from an input stream of bytes
     * and creates an ASN object from that stream of bytes.
     * @param din the input stream of bytes to be decoded to create the ASN
     *        object.
     * @param nLength the length of the value field in ASN octets. Since not
     *        all object components are the same size, the length of the values
     *        stored in the byte stream needs to be known before the value field
     *        can be decoded.
     * @throws ExceptionSnmpInvalidMessage the input stream could not be decoded 
     *         successfully as an ASN object.
     */
    public void decodeValue(DataInputStream din, int nLength) throws ExceptionSnmpInvalidMessage 
    {   
        try 
        {
            // An empty or negative length is refused as an invalid message; BigInteger would
            // reject an empty value with an unchecked exception.
            if (nLength <= 0) {
                throw new ExceptionSnmpInvalidMessage();
            }
            byte[] byValue = new byte[nLength];
            din.readFully(byValue);

            // The bytes are read as signed two's complement. intValue keeps only the low 32 bits,
            // so a longer value is truncated rather than rejected.
            BigInteger bigint = new BigInteger(byValue);
            setIntegerValue(bigint.intValue());    
        }
        catch (IOException ex) {
            throw new ExceptionSnmpInvalidMessage();
        }
    }   
}
