/*
 * Part of the stand-in appliance: see Appliance.
 */
package com.valtarex.stubs.appliance;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.Arrays;

/**
 * AIDP on UDP: datagrams of 01 "AIDP" sequence(2) command(1) length(4) record 0D; the reply has
 * the command with its high bit set. Commands: 1 discover (model, MAC, IP, mask, gateway),
 * 2 test and 3 set of the IP settings (for this appliance's MAC only), 16/17 SNMP get/get-next.
 * Requests come to its address or, as the search for an appliance without its address does, to
 * the broadcast address of the network its address is on; replies go from its address.
 */
public class AidpResponder implements Runnable
{
	private Appliance m_appliance;
	private DatagramSocket m_socket;
	/** Bound to the broadcast address of the address's network; null where it has none (loopback). */
	private DatagramSocket m_broadcast;

	public AidpResponder(Appliance appliance, InetAddress address, int nPort) throws IOException
	{
		m_appliance = appliance;
		m_socket = new DatagramSocket(new InetSocketAddress(address, nPort));
		Thread t = new Thread(this, "Appliance AIDP responder");
		t.setDaemon(true);
		t.start();
		InetAddress broadcast = broadcastOf(address);
		if (broadcast != null && !broadcast.isAnyLocalAddress())
		{
			// other appliances on the same network listen there too
			m_broadcast = new DatagramSocket(null);
			m_broadcast.setReuseAddress(true);
			m_broadcast.bind(new InetSocketAddress(broadcast, nPort));
			Thread b = new Thread(new Runnable()
			{
				public void run()
				{
					serve(m_broadcast);
				}
			}, "Appliance AIDP broadcast responder");
			b.setDaemon(true);
			b.start();
		}
	}

	/** The broadcast address of the network the interface holding the address is on, or null. */
	private static InetAddress broadcastOf(InetAddress address) throws IOException
	{
		NetworkInterface ni = NetworkInterface.getByInetAddress(address);
		if (ni != null)
			for (InterfaceAddress ia : ni.getInterfaceAddresses())
				if (address.equals(ia.getAddress()))
					return ia.getBroadcast();
		return null;
	}

	public void close()
	{
		m_socket.close();
		if (m_broadcast != null)
			m_broadcast.close();
	}

	public void run()
	{
		serve(m_socket);
	}

	/** Answers the requests that come to the socket, from the appliance's own address. */
	private void serve(DatagramSocket socket)
	{
		byte[] abyBuf = new byte[8192];
		while (!socket.isClosed())
		{
			try
			{
				DatagramPacket pkt = new DatagramPacket(abyBuf, abyBuf.length);
				socket.receive(pkt);
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(pkt.getData(), 0, pkt.getLength()));
				byte[] abySig = new byte[4];
				if (dis.readUnsignedByte() != 1)
					continue;
				dis.readFully(abySig);
				if (!Arrays.equals(abySig, "AIDP".getBytes("ISO-8859-1")))
					continue;
				int nSequence = dis.readUnsignedShort();
				int nCommand = dis.readUnsignedByte();
				byte[] abyData = new byte[dis.readInt()];
				dis.readFully(abyData);
				Record reply = handle(nCommand, Record.parse(abyData));
				Appliance.log("AIDP command " + nCommand + (reply == null ? " ignored" : ""));
				if (reply == null)
					continue;
				byte[] abyReply = reply.toByteArray();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);
				dos.writeByte(1);
				dos.writeBytes("AIDP");
				dos.writeShort(nSequence);
				dos.writeByte(nCommand | 0x80);
				dos.writeInt(abyReply.length);
				dos.write(abyReply);
				dos.writeByte(0x0D);
				byte[] aby = baos.toByteArray();
				m_socket.send(new DatagramPacket(aby, aby.length, pkt.getSocketAddress()));
			}
			catch (IOException ioe)
			{
				if (!socket.isClosed())
					Appliance.log("AIDP: " + ioe);
			}
		}
	}

	Record handle(int nCommand, Record request) throws IOException
	{
		switch (nCommand)
		{
			case 1:
			{
				Record r = new Record().addShort(1, m_appliance.getModel());
				addOctets(r, 2, Appliance.MAC_ADDRESS);
				addOctets(r, 3, Appliance.IP_ADDRESS);
				addOctets(r, 4, Appliance.SUBNET_MASK);
				addOctets(r, 5, Appliance.GATEWAY);
				return r;
			}
			case 2:
			case 3:
			{
				byte[] abyMac = m_appliance.octets(Appliance.MAC_ADDRESS);
				if (abyMac == null || !Arrays.equals(abyMac, request.get(1)))
					return null;
				byte[][] settings = { request.get(2), request.get(3), request.get(4) };
				for (int n = 0; n < settings.length; n++)
					if (settings[n] == null || settings[n].length != 4)
						return new Record().addShort(1, AsmpServer.NOT_SUPPORTED);
				if (nCommand == 3)
				{
					m_appliance.setOctets(Appliance.IP_ADDRESS, settings[0]);
					m_appliance.setOctets(Appliance.SUBNET_MASK, settings[1]);
					m_appliance.setOctets(Appliance.GATEWAY, settings[2]);
				}
				return new Record().addShort(1, 0);
			}
			case 16:
			case 17:
				return Record.snmp(m_appliance.getStore(), nCommand, request);
			default:
				return new Record().addShort(1, AsmpServer.NOT_SUPPORTED);
		}
	}

	private void addOctets(Record r, int nId, String szName)
	{
		byte[] aby = m_appliance.octets(szName);
		if (aby != null)
			r.add(nId, aby);
	}
}
