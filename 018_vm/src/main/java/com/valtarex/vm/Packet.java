/*
 * Base for framed packets whose buffer starts with a header holding a 4-byte pattern and a
 * big-endian length field. Subclasses write the pattern, while this class writes and reads the
 * length at lengthOffset using 2 or 4 bytes. The DSData buffer is held by reference, so setters
 * change it in place.
 */
package com.valtarex.vm;

import com.valtarex.lib.debug.Trace;

public abstract class Packet
{
	/**
	 * The defaults describe a 10-byte header with a 4-byte length starting at byte 4.
	 */
	private int headerLength = 10;
	private int lengthOffset = 4;
	private int lengthBytes = 4;

	protected DSData data;
	public abstract void setPacketRecognizablePattern(byte[] key);

    public Packet()
    {
		data = new DSData(headerLength, lengthOffset);
    }
    
   	public Packet(int headerLength, int lengthOffset, int lengthBytes)
	{
		this.data = new DSData(headerLength, lengthOffset);
		this.headerLength = headerLength;
		this.lengthOffset = lengthOffset;
		this.lengthBytes = lengthBytes;
	}

	public Packet(DSData data,int headerLength, int lengthOffset, int lengthBytes)
	{
		this.data = data;
		this.headerLength = headerLength;
		this.lengthOffset = lengthOffset;
		this.lengthBytes = lengthBytes;
	}

	public DSData getData()
	{
		return data;
	}

	public void setData(DSData d)
	{
		data = d;
	}

	public void setData(byte b, int i)
	{
		data.getData()[i] = b;
	}

	/**
	 * Moves buffer ownership: afterwards only this packet refers to it, and p's buffer is null.
	 */
	protected void transferDataObject(Packet p)
	{
		data = p.data;
		p.data = null;
	}

	public byte getData(int i)
	{
		return data.getData()[i];
	}

	/**
	 * The buffer is attached first so the pattern and length land in d; with 4 length bytes the
	 * short is widened, e.g. 300 becomes 00 00 01 2C.
	 */
	public void setDataAndType(DSData d, byte [] d_type, short len)
	{
		setData(d);
		setPacketRecognizablePattern(d_type);

		if (lengthBytes==4)
      setPacketLength((int)len);
    else
      setPacketLength(len);
	}
	
	protected void clearDataObject()
	{
		data = null;
	}

	public void setPacketLength(short len)
	{
		byte[] buf = data.getData();
		buf[lengthOffset] = (byte)((len >> 8) & 0xFF);
		buf[lengthOffset + 1] = (byte)(len & 0xFF);
		data.setUsedLength(len);
	}

	public void setPacketLength(int len)
	{
		byte[] buf = data.getData();
		buf[lengthOffset + 0] = (byte)((len >> 24) & 0xFF);
		buf[lengthOffset + 1] = (byte)((len >> 16) & 0xFF);
		buf[lengthOffset + 2] = (byte)((len >> 8 ) & 0xFF);
		buf[lengthOffset + 3] = (byte)( len        & 0xFF);
		data.setUsedLength(len);
	}

	//to be used for read only
	protected short getPacketLength()
	{
		// Returns only the low 16 bits as a signed short; with 4 length bytes the upper two bytes
		// are ignored, and any other width logs an error and gives 0.
		byte[] buf = data.getData();
		if (lengthBytes == 2)
			return (short)( ((buf[lengthOffset] << 8) & 0xFF00) | (buf[lengthOffset + 1] & 0xFF));
		else if (lengthBytes == 4)
			return  (short)( ((buf[lengthOffset + 2] << 8) & 0xFF00) | (buf[lengthOffset + 3] & 0xFF));
		Trace.logError("VirtualMedia","getPacketLength Invalid number of bytes: "+lengthBytes );
		return 0;
	}

	protected byte getHeaderLength()
	{
		return (byte)headerLength;
	}
}
