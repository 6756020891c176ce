package com.valtarex.lib.net;

import com.valtarex.lib.exceptions.ExceptionInvalidArgument;

/**
 * A 6 byte Ethernet address. The text form is "aa:bb:cc:dd:ee:ff" (lower case hex); parsing also
 * accepts '-' separators or 12 hex digits without separators.
 */
public class MacAddress
{
	private byte[] address;

	public MacAddress(byte[] address)
	{
		this.address = address.clone();
	}

	/**
	 * @throws ExceptionInvalidArgument if the text does not hold 6 hex bytes
	 */
	public MacAddress(String address) throws ExceptionInvalidArgument
	{
		if (address == null)
		{
			throw new ExceptionInvalidArgument("No MAC address");
		}
		String text = address.trim();
		String[] parts;
		if (text.indexOf(':') != -1 || text.indexOf('-') != -1)
		{
			parts = text.split("[:-]", -1);
		}
		else
		{
			if (text.length() != 12)
			{
				throw new ExceptionInvalidArgument("Invalid MAC address: " + address);
			}
			parts = new String[6];
			for (int i = 0; i < 6; i++)
			{
				parts[i] = text.substring(i * 2, i * 2 + 2);
			}
		}
		if (parts.length != 6)
		{
			throw new ExceptionInvalidArgument("Invalid MAC address: " + address);
		}
		this.address = new byte[6];
		for (int i = 0; i < 6; i++)
		{
			if (parts[i].length() < 1 || parts[i].length() > 2)
			{
				throw new ExceptionInvalidArgument("Invalid MAC address: " + address);
			}
			try
			{
				this.address[i] = (byte) Integer.parseInt(parts[i], 16);
			}
			catch (NumberFormatException e)
			{
				throw new ExceptionInvalidArgument("Invalid MAC address: " + address);
			}
		}
	}

	public byte[] getBytes()
	{
		return address.clone();
	}

	public String getString()
	{
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < address.length; i++)
		{
			if (i > 0)
			{
				text.append(':');
			}
			text.append(Character.forDigit((address[i] >> 4) & 0xF, 16));
			text.append(Character.forDigit(address[i] & 0xF, 16));
		}
		return text.toString();
	}

	public boolean equals(Object obj)
	{
		return (obj instanceof MacAddress) && java.util.Arrays.equals(((MacAddress) obj).address, address);
	}

	public int hashCode()
	{
		return java.util.Arrays.hashCode(address);
	}

	public String toString()
	{
		return getString();
	}
}
