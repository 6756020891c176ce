/*
 * Part of the stand-in appliance: see Appliance.
 */
package com.valtarex.stubs.appliance;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * SNMPv1 agent on UDP: answers GET (0xA0), GET-NEXT (0xA1) and SET (0xA3) requests with a
 * GetResponse (0xA2) carrying the same request id, from the appliance's values. Any community is
 * taken.
 */
public class SnmpAgent implements Runnable
{
	private DatagramSocket m_socket;
	private ValueStore m_store;
	private Thread m_thread;

	public SnmpAgent(InetAddress address, int nPort, ValueStore store) throws IOException
	{
		m_socket = new DatagramSocket(new InetSocketAddress(address, nPort));
		m_store = store;
		m_thread = new Thread(this, "Appliance SNMP agent");
		m_thread.setDaemon(true);
		m_thread.start();
	}

	public void close()
	{
		m_socket.close();
	}

	public void run()
	{
		byte[] abyBuf = new byte[8192];
		while (!m_socket.isClosed())
		{
			try
			{
				DatagramPacket pkt = new DatagramPacket(abyBuf, abyBuf.length);
				m_socket.receive(pkt);
				byte[] abyReply = answer(pkt.getData(), pkt.getLength());
				if (abyReply != null)
					m_socket.send(new DatagramPacket(abyReply, abyReply.length, pkt.getSocketAddress()));
			}
			catch (IOException ioe)
			{
				if (!m_socket.isClosed())
					Appliance.log("SNMP: " + ioe);
			}
		}
	}

	byte[] answer(byte[] aby, int nLen)
	{
		try
		{
			Ber.Reader[] c = new Ber.Reader[1];
			if (new Ber.Reader(aby, 0, nLen).next(c) != 0x30)
				return null;
			Ber.Reader msg = c[0];
			msg.next(c);
			long lVersion = c[0].integer();
			msg.next(c);
			byte[] abyCommunity = c[0].bytes();
			int nPduType = msg.next(c);
			Ber.Reader pdu = c[0];
			pdu.next(c);
			long lRequestId = c[0].integer();
			pdu.next(c);
			pdu.next(c);
			pdu.next(c);
			Ber.Reader vbl = c[0];
			List vbs = new ArrayList();
			while (vbl.hasMore())
			{
				vbl.next(c);
				Ber.Reader vb = c[0];
				vb.next(c);
				int[] oid = c[0].oid();
				int nTag = vb.next(c);
				vbs.add(new ValueStore.VarBind(oid, Ber.value(nTag, c[0])));
			}
			ValueStore.VarBind[] avb = (ValueStore.VarBind[])vbs.toArray(new ValueStore.VarBind[vbs.size()]);
			ValueStore.VarBind[] request = avb.clone();
			int[] status;
			if (nPduType == 0xA0)
				status = m_store.read(avb, false);
			else if (nPduType == 0xA1)
				status = m_store.read(avb, true);
			else if (nPduType == 0xA3)
				status = m_store.write(avb);
			else
				return null;
			Appliance.log("SNMP " + Integer.toHexString(nPduType) + " " + vbs.size() + " varbind(s) -> status " + status[0]);
			// An error response carries the request's varbinds unchanged.
			ValueStore.VarBind[] reply = (status[0] == 0) ? avb : request;
			byte[][] vbParts = new byte[reply.length][];
			for (int n = 0; n < reply.length; n++)
				vbParts[n] = Ber.seq(0x30, new byte[][] { Ber.oid(reply[n].oid), Ber.value(reply[n].value) });
			return Ber.seq(0x30, new byte[][] { Ber.integer(2, lVersion), Ber.tlv(4, abyCommunity),
				Ber.seq(0xA2, new byte[][] { Ber.integer(2, lRequestId), Ber.integer(2, status[0]), Ber.integer(2, status[1]),
					Ber.seq(0x30, vbParts) }) });
		}
		catch (IOException ioe)
		{
			Appliance.log("SNMP: invalid message " + ioe.getMessage());
			return null;
		}
	}
}
