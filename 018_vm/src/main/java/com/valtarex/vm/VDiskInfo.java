/*
 * Parses a drive list from a message body: a 16-bit big-endian count at bytes 12-13, then one
 * 4-byte record per drive.
 */
package com.valtarex.vm;

public class VDiskInfo
{
		short driveCount = 0;
		DriveInfo[] driveInfo;

		//construct from AVMP message body
		public VDiskInfo(DSData d)
		{
				byte[] body = d.getData();

				driveCount = (short)( ((body[12] << 8) & 0xFF00) | (body[13] & 0xFF)  );
				driveInfo = new DriveInfo[driveCount];

				for (int i=0; i<driveCount; i++)
				{
						// Record i starts at 14 + 4i and holds type, id, then a big-endian media
						// size, e.g. drive 1 spans bytes 18-21.
						byte type = body[14 + i*4];
						byte id = body[15 + i*4];
						short mediaSize = (short)( ((body[16 + i*4] << 8) & 0xFF00) | (body[17 +i*4] & 0xFF)  );
						driveInfo[i] = new DriveInfo(type,id,mediaSize);
				}
		}

		public DriveInfo[] getDriveInfo()
		{
				return driveInfo;
		}
}
