package com.valtarex.lib.net;

import com.valtarex.lib.exceptions.ExceptionInvalidArgument;

/**
 * An IPv4 address held as an unsigned 32 bit value. The text form is the dotted quad
 * "a.b.c.d"; anything else (host names, fewer or more parts, values above 255) is rejected.
 */
public class IpAddress
{
	/**
	 * The address in the low 32 bits, first octet highest.
	 */
	private long address;

	public IpAddress(byte[] address)
	{
		this.address = 0;
		for (int i = 0; i < 4; i++)
		{
			this.address = (this.address << 8) | (address[i] & 0xFF);
		}
	}

	public IpAddress(String address) throws ExceptionInvalidArgument
	{
		this.address = getLong(address);
	}

	public IpAddress(long address)
	{
		this.address = address & 0xFFFFFFFFL;
	}

	/**
	 * Parses a dotted quad into its four bytes.
	 * @throws ExceptionInvalidArgument if the text is not a dotted quad
	 */
	public static byte[] getBytes(String address) throws ExceptionInvalidArgument
	{
		return toBytes(getLong(address));
	}

	/**
	 * Parses a dotted quad into its unsigned 32 bit value.
	 * @throws ExceptionInvalidArgument if the text is not a dotted quad
	 */
	public static long getLong(String address) throws ExceptionInvalidArgument
	{
		if (address == null)
		{
			throw new ExceptionInvalidArgument("No IP address");
		}
		String[] parts = address.trim().split("\\.", -1);
		if (parts.length != 4)
		{
			throw new ExceptionInvalidArgument("Invalid IP address: " + address);
		}
		long value = 0;
		for (int i = 0; i < 4; i++)
		{
			String part = parts[i];
			if (part.length() == 0 || part.length() > 3)
			{
				throw new ExceptionInvalidArgument("Invalid IP address: " + address);
			}
			for (int j = 0; j < part.length(); j++)
			{
				if (!Character.isDigit(part.charAt(j)))
				{
					throw new ExceptionInvalidArgument("Invalid IP address: " + address);
				}
			}
			int octet = Integer.parseInt(part);
			if (octet > 255)
			{
				throw new ExceptionInvalidArgument("Invalid IP address: " + address);
			}
			value = (value << 8) | octet;
		}
		return value;
	}

	/**
	 * Formats the low 32 bits of the value as a dotted quad.
	 */
	/** @throws ExceptionInvalidArgument the number is not a 32-bit address */
	public static String getString(long address) throws ExceptionInvalidArgument
	{
		if (address < 0 || address > 0xFFFFFFFFL)
			throw new ExceptionInvalidArgument("Not an IP address: " + address);
		return toString(address);
	}

	public static String toString(long address)
	{
		return ((address >> 24) & 0xFF) + "." + ((address >> 16) & 0xFF) + "."
				+ ((address >> 8) & 0xFF) + "." + (address & 0xFF);
	}

	private static byte[] toBytes(long address)
	{
		return new byte[] { (byte) (address >> 24), (byte) (address >> 16), (byte) (address >> 8),
				(byte) address };
	}

	public String getString()
	{
		return toString(address);
	}

	public long getLong()
	{
		return address;
	}

	public byte[] getBytes()
	{
		return toBytes(address);
	}

	/**
	 * True for 0.0.0.0.
	 */
	public boolean isZeroAddress()
	{
		return address == 0;
	}

	/**
	 * True for any address in 127.0.0.0/8.
	 */
	public boolean isLoopbackAddress()
	{
		return (address >> 24) == 127;
	}

	/**
	 * The address with every host bit of the mask cleared.
	 * @throws ExceptionInvalidArgument if the mask is not a run of ones followed by zeros
	 */
	public IpAddress getNetworkAddress(IpAddress subnetMask) throws ExceptionInvalidArgument
	{
		checkMask(subnetMask);
		return new IpAddress(address & subnetMask.address);
	}

	/**
	 * The address with every host bit of the mask set.
	 * @throws ExceptionInvalidArgument if the mask is not a run of ones followed by zeros
	 */
	public IpAddress getBroadcastAddress(IpAddress subnetMask) throws ExceptionInvalidArgument
	{
		checkMask(subnetMask);
		return new IpAddress(address | (~subnetMask.address & 0xFFFFFFFFL));
	}

	private static void checkMask(IpAddress subnetMask) throws ExceptionInvalidArgument
	{
		if (subnetMask == null)
		{
			throw new ExceptionInvalidArgument("No subnet mask");
		}
		// The host part (inverted mask) plus one is a power of two only for contiguous masks.
		long host = ~subnetMask.address & 0xFFFFFFFFL;
		if (((host + 1) & host) != 0)
		{
			throw new ExceptionInvalidArgument("Invalid subnet mask: " + subnetMask.getString());
		}
	}

	public boolean equals(Object obj)
	{
		return (obj instanceof IpAddress) && ((IpAddress) obj).address == address;
	}

	public int hashCode()
	{
		return (int) address;
	}

	public String toString()
	{
		return getString();
	}
}
