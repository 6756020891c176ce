package com.valtarex.protocols.snmp;

import com.valtarex.lib.net.IpAddress;
import com.valtarex.lib.net.MacAddress;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;

/**
 * Converts values between their Java form and the ASN object sent in a varbind, using the MIB
 * node of the object to pick the type. Without a node the type follows the value itself.
 * <pre>
 * node type       Java form            ASN object
 * int             Integer (Long for    Integer32, or Counter32/Gauge32/TimeTicks
 *                 unsigned types)      by the node's type symbol
 * ascii / utf8    String               OCTET STRING (ISO-8859-1 / UTF-8 octets)
 * byte[]          byte[]               OCTET STRING
 * ipAddress       IpAddress            IpAddress
 * macAddress      MacAddress           OCTET STRING of 6 octets
 * </pre>
 * Integer nodes also take the name of one of their enumeration symbols as the value.
 */
public class AsnMibConversionHelper
{
	private AsnMibConversionHelper()
	{
	}

	private static int unsignedSyntax(MibNode node)
	{
		String szSymbol = node.getTypeSymbol();
		if (szSymbol == null)
		{
			return 0;
		}
		if (szSymbol.equalsIgnoreCase("Counter32") || szSymbol.equalsIgnoreCase("Counter"))
		{
			return 65;
		}
		if (szSymbol.equalsIgnoreCase("Gauge32") || szSymbol.equalsIgnoreCase("Gauge")
			|| szSymbol.equalsIgnoreCase("Unsigned32"))
		{
			return 66;
		}
		if (szSymbol.equalsIgnoreCase("TimeTicks"))
		{
			return 67;
		}
		return 0;
	}

	private static AsnObject unsignedObject(int nSyntax, long lValue)
	{
		switch (nSyntax)
		{
			case 65:
				return new AsnCounter32(lValue);
			case 66:
				return new AsnGauge32(lValue);
			default:
				return new AsnTimeTicks(lValue);
		}
	}

	/**
	 * @param value the Java value; an AsnObject is passed on as it is
	 * @param node the MIB node of the object, or null
	 */
	public static AsnObject convertFromJavaToAsn(Object value, MibNode node)
	{
		if (value instanceof AsnObject)
		{
			return (AsnObject)value;
		}
		if (value == null)
		{
			return new AsnNull();
		}
		if (node == null || !node.isLeaf())
		{
			if (value instanceof Long)
			{
				return new AsnGauge32(((Long)value).longValue());
			}
			if (value instanceof Number)
			{
				return new AsnInteger32(((Number)value).intValue());
			}
			if (value instanceof IpAddress || value instanceof InetAddress)
			{
				return new AsnIpAddress(TypeConversion.asByteArray(value));
			}
			if (value instanceof int[])
			{
				return new AsnObjectIdentifier((int[])value);
			}
			return new AsnOctetString(TypeConversion.asByteArray(value));
		}

		switch (node.getType())
		{
			case MibNode.TYPE_INTEGER:
			{
				Object symbolValue = (value instanceof String) ? node.getSymbols().get(value) : null;
				if (symbolValue != null)
				{
					value = symbolValue;
				}
				int nSyntax = unsignedSyntax(node);
				if (nSyntax != 0)
				{
					return unsignedObject(nSyntax, TypeConversion.asLong(value));
				}
				return new AsnInteger32(TypeConversion.asInt(value));
			}
			case MibNode.TYPE_UTF8_STRING:
			{
				try
				{
					return new AsnOctetString(TypeConversion.asString(value, "").getBytes("UTF-8"));
				}
				catch (UnsupportedEncodingException uee)
				{
					return new AsnOctetString(TypeConversion.asString(value, ""));
				}
			}
			case MibNode.TYPE_ASCII_STRING:
			case MibNode.TYPE_FLOAT:
				return new AsnOctetString(TypeConversion.asString(value, ""));
			case MibNode.TYPE_IP_ADDRESS:
			{
				IpAddress ia = TypeConversion.asIpAddress(value);
				return new AsnIpAddress(ia == null ? new byte[4] : ia.getBytes());
			}
			case MibNode.TYPE_MAC_ADDRESS:
			{
				MacAddress ma = TypeConversion.asMacAddress(value);
				return new AsnOctetString(ma == null ? new byte[0] : ma.getBytes());
			}
			case MibNode.TYPE_BYTE_ARRAY:
				return new AsnOctetString(TypeConversion.asByteArray(value, new byte[0]));
			default:
			{
				if (value instanceof int[])
				{
					return new AsnObjectIdentifier((int[])value);
				}
				if ("OBJECT IDENTIFIER".equals(node.getTypeSymbol()) || "ObjectIdentifier".equals(node.getTypeSymbol()))
				{
					try
					{
						return Mib.NameToOid(TypeConversion.asString(value, ""));
					}
					catch (ExceptionUnknownMibName eumn)
					{
						return new AsnOctetString(TypeConversion.asString(value, ""));
					}
				}
				return new AsnOctetString(TypeConversion.asByteArray(value, new byte[0]));
			}
		}
	}

	/**
	 * @param asnValue the value received in a varbind
	 * @param node the MIB node of the object, or null
	 * @return the Java form; null for an ASN NULL
	 */
	public static Object convertFromAsnToJava(AsnObject asnValue, MibNode node)
	{
		if (asnValue == null || asnValue instanceof AsnNull)
		{
			return null;
		}
		if (asnValue instanceof AsnIpAddress)
		{
			return new IpAddress(((AsnIpAddress)asnValue).getIpAddressValue());
		}
		if (asnValue instanceof AsnUnsigned32)
		{
			return new Long(((AsnUnsigned32)asnValue).getUnsignedValue());
		}
		if (asnValue instanceof AsnInteger32)
		{
			return new Integer(((AsnInteger32)asnValue).getIntegerValue());
		}
		if (asnValue instanceof AsnObjectIdentifier)
		{
			return asnValue.getStringValue();
		}
		if (asnValue instanceof AsnOctetString)
		{
			byte[] abyValue = ((AsnOctetString)asnValue).getOctetStringValue();
			int nType = (node == null) ? MibNode.TYPE_BYTE_ARRAY : node.getType();
			switch (nType)
			{
				case MibNode.TYPE_ASCII_STRING:
					return asnValue.getStringValue();
				case MibNode.TYPE_UTF8_STRING:
					return TypeConversion.asString(abyValue);
				case MibNode.TYPE_MAC_ADDRESS:
				{
					MacAddress ma = TypeConversion.asMacAddress(abyValue);
					return ma == null ? (Object)abyValue : ma;
				}
				case MibNode.TYPE_IP_ADDRESS:
				{
					IpAddress ia = TypeConversion.asIpAddress(abyValue);
					return ia == null ? (Object)abyValue : ia;
				}
				default:
					return abyValue;
			}
		}
		return asnValue.getStringValue();
	}
}
