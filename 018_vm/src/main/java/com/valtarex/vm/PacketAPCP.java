/*
 * Packet with pattern "APCP" and a 10-byte header: pattern at 0-3, 32-bit big-endian length at
 * 4-7, 16-bit message type at 8-9.
 */
package com.valtarex.vm;

public class PacketAPCP extends Packet
{

		public PacketAPCP( DSData d )
		{
				//declare header length for knowing the pkt size
				//length follows after type field
				super( d, 10, 4, 4);

				setPacketRecognizablePattern("APCP".getBytes());
		}

		public void setPacketRecognizablePattern(byte[] key)
		{
				byte[] header = data.getData();

				header[0] = key[0];
				header[1] = key[1];
				header[2] = key[2];
				header[3] = key[3];
		}

		public int getMessageType()
		{

				byte[] hdr = data.getData();

				// Read as a signed short, so types above 0x7FFF come back negative once widened to
				// int.
				short val = (short) ( ((hdr[8] << 8) & 0xFF00) | (hdr[9] & 0xFF)  );

				return val;
		}

		public void setMessageType(int msgType, int len)
		{
				// Writes the length into the header directly rather than through setPacketLength;
				// bytes 0-3 keep their pattern.
				data.setUsedLength(len);

				byte[] hdr = data.getData();

				hdr[4] = (byte)((len >> 24) & 0xFF);
				hdr[5] = (byte)((len >> 16) & 0xFF);
				hdr[6] = (byte)((len >> 8) & 0xFF);
				hdr[7] = (byte)(len & 0xFF);
				hdr[8] = (byte)((msgType >> 8) & 0xFF);
				hdr[9] = (byte)(msgType & 0xFF);
		}
}
