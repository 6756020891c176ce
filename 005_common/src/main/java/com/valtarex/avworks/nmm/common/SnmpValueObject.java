package com.valtarex.avworks.nmm.common;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.gui.renderers.NameValue;
import com.valtarex.lib.net.IpAddress;
import com.valtarex.protocols.snmp.VarBind;

import java.io.UnsupportedEncodingException;

/**
 * An SNMP variable binding as a value object. The Java value follows the syntax: Integer for
 * INTEGER, Long for the unsigned types, String for octet strings, IP addresses and object
 * identifiers, and a NameValue (label, Integer) for values of enumerated MIB objects.
 */
public class SnmpValueObject implements InterfaceValueObject
{
	private VarBind varBind;
	private int syntax;
	private boolean enumerated;
	private boolean text;
	private Object value;

	/**
	 * Wraps a variable binding read from an appliance.
	 *
	 * @param varBind the binding
	 * @param enumerated true if the object's values are labelled in MibEnum
	 * @param text true if an octet string value is text in UTF-8
	 */
	public SnmpValueObject(VarBind varBind, boolean enumerated, boolean text)
	{
		this.varBind = varBind;
		this.syntax = varBind.getSyntax();
		this.enumerated = enumerated;
		this.text = text;
		this.value = decode(varBind, enumerated, text);
	}

	public VarBind getVarBind()
	{
		return varBind;
	}

	public int getSyntax()
	{
		return syntax;
	}

	public String getName()
	{
		return varBind.getRelativeName();
	}

	public Object getValue()
	{
		return value;
	}

	/**
	 * Replaces the value and the value of the binding, so the object can be sent in a set.
	 *
	 * @throws IllegalArgumentException if the value does not fit the syntax of the binding
	 */
	public void setValue(Object newValue)
	{
		try
		{
			encode(varBind, syntax, newValue, text);
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException("Value " + newValue + " does not fit " + getName() + ": " + e.getMessage());
		}
		if (enumerated && !(newValue instanceof NameValue) && newValue instanceof Number)
		{
			int number = ((Number)newValue).intValue();
			value = new NameValue(MibEnum.getEnumForValue(getName(), number), new Integer(number));
		}
		else
		{
			value = newValue;
		}
	}

	public String getString()
	{
		return toString();
	}

	public Integer getInteger()
	{
		Object number = value;
		if (number instanceof NameValue)
		{
			number = ((NameValue)number).getValue();
		}
		if (number instanceof Integer)
		{
			return (Integer)number;
		}
		if (number instanceof Number)
		{
			return new Integer(((Number)number).intValue());
		}
		if (number instanceof String)
		{
			try
			{
				return Integer.valueOf(((String)number).trim());
			}
			catch (NumberFormatException e)
			{
				return null;
			}
		}
		return null;
	}

	public byte[] getByteArray()
	{
		try
		{
			return (syntax == 4) ? varBind.getOctetStringValue() : null;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public String toString()
	{
		return (value == null) ? "" : value.toString();
	}

	/**
	 * Converts the value of a binding to its Java form.
	 */
	static Object decode(VarBind vb, boolean enumerated, boolean text)
	{
		try
		{
			switch (vb.getSyntax())
			{
				case 2: // INTEGER
				{
					int number = vb.getIntegerValue();
					if (enumerated)
					{
						return new NameValue(MibEnum.getEnumForValue(vb.getRelativeName(), number), new Integer(number));
					}
					return new Integer(number);
				}
				case 65: // Counter32
				case 66: // Gauge32
				case 67: // TimeTicks
					return new Long(vb.getUnsignedValue());
				case 4: // OCTET STRING
					return octetsToString(vb.getOctetStringValue(), text);
				case 6: // OBJECT IDENTIFIER
				{
					int[] oid = vb.getOidValue();
					StringBuffer buffer = new StringBuffer();
					for (int i = 0; i < oid.length; i++)
					{
						if (i > 0)
						{
							buffer.append('.');
						}
						buffer.append(oid[i]);
					}
					return buffer.toString();
				}
				case 5: // NULL
					return "";
				default:
					return vb.getStringValue();
			}
		}
		catch (Exception e)
		{
			Trace.logError("SnmpValueObject", "Cannot decode the value of " + vb.getName(), e);
			return "";
		}
	}

	/**
	 * Text is decoded as UTF-8; other octet strings are shown as text when they are printable
	 * and as colon separated hex bytes (for example a MAC address) when they are not.
	 */
	static String octetsToString(byte[] octets, boolean text) throws UnsupportedEncodingException
	{
		if (text)
		{
			return new String(octets, "UTF-8");
		}
		boolean printable = true;
		for (int i = 0; i < octets.length; i++)
		{
			if (octets[i] < 0x20 || octets[i] > 0x7e)
			{
				printable = false;
				break;
			}
		}
		if (printable)
		{
			return new String(octets, "ISO-8859-1");
		}
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < octets.length; i++)
		{
			if (i > 0)
			{
				buffer.append(':');
			}
			String hex = Integer.toHexString(octets[i] & 0xff);
			if (hex.length() < 2)
			{
				buffer.append('0');
			}
			buffer.append(hex);
		}
		return buffer.toString();
	}

	/**
	 * Puts a Java value into a binding with the given syntax.
	 */
	static void encode(VarBind vb, int syntax, Object newValue, boolean text) throws Exception
	{
		Object plain = newValue;
		if (plain instanceof NameValue)
		{
			plain = ((NameValue)plain).getValue();
		}
		if (plain instanceof Boolean)
		{
			// SNMP truth values: true(1), false(2)
			plain = new Integer(((Boolean)plain).booleanValue() ? 1 : 2);
		}
		switch (syntax)
		{
			case 2:
				vb.setIntegerValue(toNumber(plain).intValue());
				break;
			case 65:
			case 66:
			case 67:
				vb.setUnsignedValue(toNumber(plain).longValue(), syntax);
				break;
			case 64:
				vb.setIpAddressValue(new IpAddress(plain.toString()));
				break;
			case 6:
			{
				String[] parts = plain.toString().split("\\.");
				int[] oid = new int[parts.length];
				for (int i = 0; i < parts.length; i++)
				{
					oid[i] = Integer.parseInt(parts[i]);
				}
				vb.setOidValue(oid);
				break;
			}
			case 4:
				if (text)
				{
					vb.setOctetStringValue(plain.toString().getBytes("UTF-8"));
				}
				else
				{
					vb.setStringValue(plain.toString());
				}
				break;
			default:
				// no syntax known: take it from the Java type
				if (plain instanceof Number)
				{
					vb.setIntegerValue(((Number)plain).intValue());
				}
				else if (plain instanceof byte[])
				{
					vb.setOctetStringValue((byte[])plain);
				}
				else
				{
					vb.setOctetStringValue(String.valueOf(plain).getBytes("UTF-8"));
				}
				break;
		}
	}

	private static Number toNumber(Object value)
	{
		if (value instanceof Number)
		{
			return (Number)value;
		}
		return new Long(String.valueOf(value).trim());
	}
}
