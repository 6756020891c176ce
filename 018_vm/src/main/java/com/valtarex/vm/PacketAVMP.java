/*
 * Packet with pattern "AVMP" whose 10-byte header (pattern, 32-bit length, 16-bit message type) is
 * followed by big-endian fields at fixed offsets: disk id at 10-11, a 32-bit value at 12-15 read
 * as start block, device status or config option, block count at 16-19 and blocking factor at
 * 20-23. Getters and setters index the shared buffer directly and assume it is long enough; only
 * setVDiskReadDataFields grows it.
 */
package com.valtarex.vm;

public class PacketAVMP extends Packet
{
		public PacketAVMP( DSData d )
		{
				//declare header length for knowing the pkt size
				//length follows after type field
				super(d, 10 ,4, 4);

				setPacketRecognizablePattern("AVMP".getBytes());
		}

		public int getMessageType()
		{
				byte[] hdr = data.getData();

				// Unlike PacketAPCP this is not cast to short, so the type stays in the range 0 to
				// 65535.
				return ( ((hdr[8] << 8) & 0xFF00) | (hdr[9] & 0xFF)  );
		}

		public short getDiskId()
		{

				byte[] hdr = data.getData();

				return (short)( ((hdr[10] << 8) & 0xFF00) | (hdr[11] & 0xFF)  );
		}

		public int getDiskStartBlock()
		{

				byte[] hdr = data.getData();

				// The top byte needs no mask because shifting it left by 24 already pushes out its
				// sign extension.
				return ( (hdr[12] << 24) | ( ((hdr[13] << 16) & 0x00FF0000) | ( ((hdr[14] << 8) & 0x0000FF00) | (hdr[15] & 0x000000FF) ) ) ) ;
		}

		public int getDiskNumberOfBlocks()
		{

				byte[] hdr = data.getData();

				return ( (hdr[16] << 24) |  ( ((hdr[17] << 16) & 0x00FF0000) |   ( ((hdr[18] << 8) & 0x0000FF00) | (hdr[19] & 0x000000FF) ) ) ) ;
		}

		public int getDiskBlockingFactor()
		{

				byte[] hdr = data.getData();

				return ( (hdr[20] << 24) | ( ((hdr[21] << 16) & 0x00FF0000) | (  ((hdr[22] << 8) & 0x0000FF00) | (hdr[23] & 0x000000FF) ) ) ) ;
		}

		public void setPacketRecognizablePattern(byte[] key)
		{
				byte[] header = data.getData();

				header[0] = key[0];
				header[1] = key[1];
				header[2] = key[2];
				header[3] = key[3];
		}

		public void setMessageType(int msgType, int len)
		{
				data.setUsedLength(len);

				byte[] hdr = data.getData();

				hdr[4] = (byte)((len >> 24) & 0xFF);
				hdr[5] = (byte)((len >> 16) & 0xFF);
				hdr[6] = (byte)((len >> 8) & 0xFF);
				hdr[7] = (byte)(len & 0xFF);
				hdr[8] = (byte)((msgType >> 8) & 0xFF);
				hdr[9] = (byte)(msgType & 0xFF);

				// Message type 512 also clears the disk id; other types leave bytes 10-11 as they
				// were.
				switch(msgType)
				{
						case 512:
						{
								hdr[10] = (byte)0x00;
								hdr[11] = (byte)0x00;
								break;
						}
				}
		}

		public void setVDiskDiskID(short id)
		{
				byte[] hdr = data.getData();

				hdr[10] = (byte)((id >> 8) & 0xFF);
				hdr[11] = (byte)(id & 0xFF);

		}

		public void setReserveKVM(boolean reserve)
		{
				byte[] hdr = data.getData();
				// Writes disk id 0xFFFF, 1 in bytes 12-15 and 1 in bytes 16-19, then the flag in
				// byte 20; bytes 21 and up are untouched.
				hdr[10] = (byte)0xFF;
				hdr[11] = (byte)0xFF;
				hdr[12] = (byte)0x00;
				hdr[13] = (byte)0x00;
				hdr[14] = (byte)0x00;
				hdr[15] = (byte)0x01;
				hdr[16] = (byte)0x00;
				hdr[17] = (byte)0x00;
				hdr[18] = (byte)0x00;
				hdr[19] = (byte)0x01;
				hdr[20] = (byte) (reserve ? 1 : 0);
		}

		public int getDeviceStatus()
		{

				byte[] hdr = data.getData();

				return ( (hdr[12] << 24) | ( ((hdr[13] << 16) & 0x00FF0000) | ( ((hdr[14] << 8) & 0x0000FF00) | (hdr[15] & 0x000000FF) ) ) ) ;
		}

		public byte getDisconnectReason()
		{
				// Disconnect reason, status and timeout reuse bytes 12-14, the same bytes read as
				// start block or device status.
				return data.getData()[12];
		}

		public byte getDisconnectStatus()
		{
				return data.getData()[13];
		}

		public byte getDisconnectTimeout()
		{
				return data.getData()[14];
		}

		public void setClientStatus(int status)
		{
				byte[] hdr = data.getData();

				hdr[12] = (byte)((status >> 24) & 0xFF);
				hdr[13] = (byte)((status >> 16) & 0xFF);
				hdr[14] = (byte)((status >> 8) & 0xFF);
				hdr[15] = (byte)(status & 0xFF);
		}

		public void setVDiskRequestFieldsForFloppy(short diskId, int startBlock, int numberOfBlocks, boolean write)
		{
				byte[] hdr = data.getData();

				hdr[10] = (byte)((diskId >> 8) & 0xFF);
				hdr[11] = (byte)(diskId & 0xFF);

				hdr[12] = (byte)((startBlock >> 24) & 0xFF);
				hdr[13] = (byte)((startBlock >> 16) & 0xFF);
				hdr[14] = (byte)((startBlock >> 8) & 0xFF);
				hdr[15] = (byte)(startBlock & 0xFF);

				hdr[16] = (byte)((numberOfBlocks >> 24) & 0xFF);
				hdr[17] = (byte)((numberOfBlocks >> 16) & 0xFF);
				hdr[18] = (byte)((numberOfBlocks >> 8) & 0xFF);
				hdr[19] = (byte)(numberOfBlocks & 0xFF);

				hdr[20] = (write?(byte)0x01:(byte)0x00);
				// The block count is capped to one byte here: 8 blocks store 8 and 300 store 0xFF,
				// while bytes 16-19 keep the full count.
				hdr[21] = (numberOfBlocks > 0xFF)?(byte)0xFF:(byte)numberOfBlocks;

				hdr[22] = (byte)0x00;
				hdr[23] = (byte)0x00;

		}

		public void setVDiskRequest2FieldsForFloppy(short diskId, int startBlock, int numberOfBlocks, boolean write, int length, int option1, int option2)
		{
				byte[] hdr = data.getData();

				hdr[10] = (byte)((diskId >> 8) & 0xFF);
				hdr[11] = (byte)(diskId & 0xFF);

				hdr[12] = (byte)((startBlock >> 24) & 0xFF);
				hdr[13] = (byte)((startBlock >> 16) & 0xFF);
				hdr[14] = (byte)((startBlock >> 8) & 0xFF);
				hdr[15] = (byte)(startBlock & 0xFF);

				hdr[16] = (byte)((numberOfBlocks >> 24) & 0xFF);
				hdr[17] = (byte)((numberOfBlocks >> 16) & 0xFF);
				hdr[18] = (byte)((numberOfBlocks >> 8) & 0xFF);
				hdr[19] = (byte)(numberOfBlocks & 0xFF);

				hdr[20] = (write?(byte)0x01:(byte)0x00);
				hdr[21] = (numberOfBlocks > 0xFF)?(byte)0xFF:(byte)numberOfBlocks;

				// Only the low 16 bits of length and the low byte of each option are stored.
				hdr[22] = (byte)((length >> 8) & 0xFF);
				hdr[23] = (byte)(length & 0xFF);
				hdr[24] = (byte)(option1 & 0xFF);
				hdr[25] = (byte)(option2 & 0xFF);

		}

		public void setVDiskRequestFieldsForCd(short diskId, int startBlock, int numberOfBlocks, int length, byte[] data)
		{
				byte[] hdr = this.data.getData();

				hdr[10] = (byte)((diskId >> 8) & 0xFF);
				hdr[11] = (byte)(diskId & 0xFF);

				hdr[12] = (byte)((startBlock >> 24) & 0xFF);
				hdr[13] = (byte)((startBlock >> 16) & 0xFF);
				hdr[14] = (byte)((startBlock >> 8) & 0xFF);
				hdr[15] = (byte)(startBlock & 0xFF);

				hdr[16] = (byte)((numberOfBlocks >> 24) & 0xFF);
				hdr[17] = (byte)((numberOfBlocks >> 16) & 0xFF);
				hdr[18] = (byte)((numberOfBlocks >> 8) & 0xFF);
				hdr[19] = (byte)(numberOfBlocks & 0xFF);

				// Byte 20 is always 1 here, and length payload bytes are copied from offset 24
				// with no resize, so the buffer must already hold 24 + length bytes.
				hdr[20] = (byte)0x01;
				hdr[21] = (numberOfBlocks > 0xFF)?(byte)0xFF:(byte)numberOfBlocks;

				hdr[22] = (byte)((length >> 8) & 0xFF);
				hdr[23] = (byte)(length & 0xFF);

				for(int i = 0; i < length; i++)
				{
						hdr[24+i] = data[i];
				}
		}

		public void setVDiskReadDataFields(int startSector, int bytesToRead, int bytesRead, byte[] data)
		{
				byte[] hdr = this.data.getData();

				// Grows the buffer to 20 + bytesRead when it is too small, keeping only the first
				// 20 header bytes and installing the new array in the DSData.
				if(hdr.length<20+bytesRead)
				{
						byte[] tmp = new byte[20+bytesRead];
						System.arraycopy(hdr, 0, tmp, 0, 20);
						this.data.setData(tmp);
						hdr = tmp;
				}

				hdr[12] = (byte)((startSector >> 24) & 0xFF);
				hdr[13] = (byte)((startSector >> 16) & 0xFF);
				hdr[14] = (byte)((startSector >> 8) & 0xFF);
				hdr[15] = (byte)(startSector & 0xFF);

				hdr[16] = (byte)((bytesToRead >> 24) & 0xFF);
				hdr[17] = (byte)((bytesToRead >> 16) & 0xFF);
				hdr[18] = (byte)((bytesToRead >> 8) & 0xFF);
				hdr[19] = (byte)(bytesToRead & 0xFF);

				// The payload starts at byte 20, where other requests keep the blocking factor.
				System.arraycopy(data, 0, hdr, 20, bytesRead);
		}

		public byte[] getWriteData(int secSize)
		{
				byte[] hdr = data.getData();
				// Size is block count times sector size, e.g. 4 blocks of 512 bytes copy 2048
				// bytes from offset 20.
				int length = getDiskNumberOfBlocks()*secSize;
				byte[] ret = new byte[length];
				System.arraycopy(hdr,20,ret,0,length);
				return ret;
		}

			public int getDeviceConfigOptionID()
		 {
				byte[] hdr = data.getData();
				return ((hdr[12]<<24) | ((hdr[13]<<16)&0x00FF0000) | ((hdr[14]<<8)&0x0000FF00) | (hdr[15]&0x000000FF));
		 }

		public byte getDeviceConfigValueByte()
		 {
				// The config value sits in byte 20, after the option id at 12-15.
				return data.getData()[20];
		 }

}
