package com.valtarex.protocols.snmp;

import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.net.IpAddress;

/**
 * This class encapsulates the IP Address primitive data type of an ASN object.
 * The format of this type conforms to a string representation of a 32 bit number.
 */
public class AsnIpAddress extends AsnOctetString 
{   
    /**
     * Creates an ASN object representing an IpAddress.
     */
    public AsnIpAddress() 
    {
        // 64 is 0x40, the SNMP application tag for IpAddress.
        super(64);
    }
    /**
     * Creates an ASN object representing an IpAddress.
     * @param byValue byte array to store as ip address.
     */
    public AsnIpAddress(byte[] byValue) 
    {
        super(64);
        setIpAddressValue(byValue);
    }
    
    /**
     * Creates an ASN object representing an IpAddress.
     * @param szValue the string representation to store as ip address.
     *        The string representation takes the form of a series of
     *        numbers separated by full stops. Each of the numbers in 
     *        the sequence must be in the range 0 to 255 inclusive.
     * @throws ExceptionAsnBadValue the string value could not be converted
     *         to an ip address.
     */
    public AsnIpAddress(String szValue) throws ExceptionAsnBadValue 
    {
        super(64);
        setStringValue(szValue);
    }
    
    /**
     * Sets the value of an IP address.
     * @param byValue byte array to store as ip address.
     */
    public void setIpAddressValue(byte[] byValue) 
    {
        super.setOctetStringValue(byValue);
    }
    
    /**
     * Gets the value of an IP address.
     * @return the value of the IP address.
     */
    public byte[] getIpAddressValue() 
    {
        byte[] byIpAddr = super.getOctetStringValue();
        return byIpAddr;
    }
    
    /**
     * Gets the string representation of an IP address.
     * @return the string representation of an IP address in dotted
     *         decimal form, or an empty string if the value is not 4 bytes.
     */
    public String getStringValue()
    {
    	byte[] byIpAddr = super.getOctetStringValue();
        if (byIpAddr == null)
        {
            return "";
        }
        
        // Only a 4-byte value is shown as dotted decimal. Any other length, such as an IPv6 value,
        // gives an empty string.
        if (byIpAddr.length != 4)
        {
            return "";
        }
        String szAddress = "";
        // Masking with 0xFF turns the signed Java bytes into 0 to 255, so the byte -64 is printed
        // as 192.
        szAddress = new StringBuffer().append(szAddress).append(byIpAddr[0] & 0xFF).toString();
        szAddress = new StringBuffer().append(szAddress).append(".").toString();
        szAddress = new StringBuffer().append(szAddress).append(byIpAddr[1] & 0xFF).toString();
        szAddress = new StringBuffer().append(szAddress).append(".").toString();
        szAddress = new StringBuffer().append(szAddress).append(byIpAddr[2] & 0xFF).toString();
        szAddress = new StringBuffer().append(szAddress).append(".").toString();
        szAddress = new StringBuffer().append(szAddress).append(byIpAddr[3] & 0xFF).toString();
        return szAddress;
    }
    
    /**
     * Sets the IP address from a string representation.
     * @param szValue the string representation of an IP address in the form
     *                a.b.c.d where in each case the value lies in the range
     *                0 to 255 inclusive.
     * @throws ExceptionAsnBadValue the string representation of the address
     *         could not be converted to a byte array.
     */
    public void setStringValue(String szValue) throws ExceptionAsnBadValue
    {
        try 
        {
            // Any parse failure from IpAddress is reported as ExceptionAsnBadValue, and the stored
            // value is then left as it was.
            byte[] byAddress = IpAddress.getBytes(szValue);
            setIpAddressValue(byAddress);    
        }
        catch (ExceptionInvalidArgument ex) {
            throw new ExceptionAsnBadValue();
        }
    }
}
