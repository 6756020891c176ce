/*
 * Part of the stand-in appliance: see Appliance.
 */
package com.valtarex.stubs.appliance;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The record data of ASMP and AIDP messages: fields of id (1 octet), length (2) and value,
 * ended by 255. Also the varbind field coding both protocols share: name as type 6, length and
 * 4-octet arcs; then the value's type, length and content (integers in 4 octets).
 */
public class Record
{
	private List m_ids = new ArrayList();
	private List m_values = new ArrayList();

	public static Record parse(byte[] aby) throws IOException
	{
		Record r = new Record();
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(aby));
		while (dis.available() > 0)
		{
			int nId = dis.readUnsignedByte();
			if (nId == 255)
				break;
			byte[] abyValue = new byte[dis.readUnsignedShort()];
			dis.readFully(abyValue);
			r.add(nId, abyValue);
		}
		return r;
	}

	public Record add(int nId, byte[] abyValue)
	{
		m_ids.add(Integer.valueOf(nId));
		m_values.add(abyValue);
		return this;
	}

	public Record addShort(int nId, int nValue)
	{
		return add(nId, new byte[] { (byte)(nValue >> 8), (byte)nValue });
	}

	public Record addInt(int nId, int nValue)
	{
		return add(nId, new byte[] { (byte)(nValue >> 24), (byte)(nValue >> 16), (byte)(nValue >> 8), (byte)nValue });
	}

	public byte[] get(int nId)
	{
		int n = m_ids.indexOf(Integer.valueOf(nId));
		return n < 0 ? null : (byte[])m_values.get(n);
	}

	public List getAll(int nId)
	{
		List list = new ArrayList();
		for (int n = 0; n < m_ids.size(); n++)
			if (((Integer)m_ids.get(n)).intValue() == nId)
				list.add(m_values.get(n));
		return list;
	}

	/** A 2- or 4-octet big-endian number field; -1 when absent. */
	public long number(int nId)
	{
		byte[] aby = get(nId);
		if (aby == null)
			return -1;
		long l = 0;
		for (int n = 0; n < aby.length; n++)
			l = (l << 8) | (aby[n] & 0xFF);
		return l;
	}

	public byte[] toByteArray()
	{
		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			for (int n = 0; n < m_ids.size(); n++)
			{
				byte[] abyValue = (byte[])m_values.get(n);
				dos.writeByte(((Integer)m_ids.get(n)).intValue());
				dos.writeShort(abyValue.length);
				dos.write(abyValue);
			}
			dos.writeByte(255);
			return baos.toByteArray();
		}
		catch (IOException ioe)
		{
			throw new IllegalStateException(ioe);
		}
	}

	public static ValueStore.VarBind decodeVarBind(byte[] aby) throws IOException
	{
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(aby));
		if (dis.readUnsignedByte() != 6)
			throw new IOException("varbind name is not an OID");
		int[] oid = new int[dis.readUnsignedShort() / 4];
		for (int n = 0; n < oid.length; n++)
			oid[n] = dis.readInt();
		int nTag = dis.readUnsignedByte();
		// The length is bounded by what the field holds.
		int nLen = Math.min(dis.readUnsignedShort(), dis.available());
		ValueStore.Value value;
		switch (nTag)
		{
			case 2:
				value = ValueStore.Value.ofNumber(nTag, dis.readInt());
				break;
			case 65:
			case 66:
			case 67:
				value = ValueStore.Value.ofNumber(nTag, dis.readInt() & 0xFFFFFFFFL);
				break;
			case 6:
			{
				int[] v = new int[nLen / 4];
				for (int n = 0; n < v.length; n++)
					v[n] = dis.readInt();
				value = ValueStore.Value.ofOid(v);
				break;
			}
			case 4:
			case 64:
			{
				byte[] v = new byte[nLen];
				dis.readFully(v);
				value = ValueStore.Value.ofOctets(nTag, v);
				break;
			}
			default:
				value = null;
		}
		return new ValueStore.VarBind(oid, value);
	}

	public static byte[] encodeVarBind(ValueStore.VarBind vb) throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		dos.writeByte(6);
		dos.writeShort(vb.oid.length * 4);
		for (int n = 0; n < vb.oid.length; n++)
			dos.writeInt(vb.oid[n]);
		ValueStore.Value v = vb.value;
		if (v == null)
		{
			dos.writeByte(5);
			dos.writeShort(0);
		}
		else if (v.octets != null)
		{
			dos.writeByte(v.tag);
			dos.writeShort(v.octets.length);
			dos.write(v.octets);
		}
		else if (v.oid != null)
		{
			dos.writeByte(6);
			dos.writeShort(v.oid.length * 4);
			for (int n = 0; n < v.oid.length; n++)
				dos.writeInt(v.oid[n]);
		}
		else
		{
			dos.writeByte(v.tag);
			dos.writeShort(4);
			dos.writeInt((int)v.number);
		}
		return baos.toByteArray();
	}

	/**
	 * Runs an SNMP request carried in ASMP or AIDP (commands 16 get, 17 get-next, 18 set) and
	 * builds the reply record: status (1), error index (2), varbinds (3).
	 */
	public static Record snmp(ValueStore store, int nCommand, Record request) throws IOException
	{
		List fields = request.getAll(1);
		ValueStore.VarBind[] avb = new ValueStore.VarBind[fields.size()];
		for (int n = 0; n < avb.length; n++)
			avb[n] = decodeVarBind((byte[])fields.get(n));
		int[] status = (nCommand == 18) ? store.write(avb) : store.read(avb, nCommand == 17);
		Record reply = new Record().addShort(1, status[0]).addShort(2, status[1]);
		if (status[0] == 0)
			for (int n = 0; n < avb.length; n++)
				reply.add(3, encodeVarBind(avb[n]));
		return reply;
	}
}
