/*
 * Decodes one 16-byte partition table entry at a given offset and can estimate a drive's geometry
 * from it. The constructor parses every field at once; calculateDeviceCHS then uses the getters to
 * solve for the geometry that maps both the start and end CHS addresses onto the LBA range.
 */
package com.valtarex.vm;

import com.valtarex.lib.debug.Trace;

public class PartitionInfo 
{
  boolean bootable = false;
  int startHeads;
	int startSector;
	int startCylinder;
	int type;
	int endHeads;
	int endSector;
	int endCylinder;
	int lbaStart;
	int size;
 
  public PartitionInfo(byte[] buf, int offset) 
	{
		initialize(buf, offset);
	}

	public int getStartCylinder()
	{
		return(startCylinder);
	}

	public int getStartHeads()
	{
		return(startHeads);
	}

	public int getStartSector()
	{
		return(startSector);
	}

	public int getEndCylinder()
	{
		return(endCylinder);
	}

	public int getEndHeads()
	{
		return(endHeads);
	}

	public int getEndSector()
	{
		return(endSector);
	}

	public int getLBAStart()
	{
		return(lbaStart);
	}

	public int getSize()
	{
		return(size);
	}

	void initialize(byte[] buf, int offset) 
	{
		bootable = (((buf[0+offset] & 0xFF) & 0x80) > 0) ? true : false;
		startHeads = buf[1+offset] & 0xFF;
		startSector = buf[2+offset] & 0x3F;
		// The cylinder is 10 bits: the top two bits of the sector byte become bits 8-9, e.g. 0xC1
		// then 0x05 give sector 1, cylinder 773.
		startCylinder = ((buf[2+offset] & 0xC0) << 2) + 
									(buf[3+offset] & 0xFF);
		type = buf[4+offset] & 0xFF;
		endHeads = buf[5+offset] & 0xFF;
		endSector = buf[6+offset] & 0x3F;
		endCylinder = ((buf[6+offset] & 0xC0) << 2) + 
									(buf[7+offset] & 0xFF);
		// LBA start and size are little-endian; values at or above 2^31 come out negative.
		lbaStart= (buf[8+offset]&0xFF) |
							((buf[9+offset]&0xFF) << 8) |
							((buf[10+offset]&0xFF) << 16) |
							((buf[11+offset]&0xFF) << 24);
		size =   (buf[12+offset]&0xFF) |
							((buf[13+offset]&0xFF) << 8 )|
							((buf[14+offset]&0xFF) << 16) |
							((buf[15+offset]&0xFF) << 24);
	}
	
	/** calculates Cylinders, Sectors and Heads values using Start/End values 
   *  and LBAStart and Size (Sector based).
  **/
	public void calculateDeviceCHS(int[] returnBuffer)
	{
		if( returnBuffer.length<3)
		{
			Trace.logError("LocalDrives","Invalid argument to calculateDeviceCHS call.");
			return ;
		}
		try
		{
			float sh = (float)getStartHeads();
			float ss = (float)getStartSector()-1;
			float sc = (float)getStartCylinder();
			float eh = (float)getEndHeads();
			float es = (float)getEndSector()-1;
			float ec = (float)getEndCylinder();
			float ls = (float)getLBAStart();
			float le = ls+(float)getSize();
			// Solving LBA = (c*H + h)*S + s-1 for both ends makes cyl the sectors per track and
			// head the head count, so the buffer receives cylinders, heads, sectors; with 255
			// heads, 63 sectors, start 0/1/1 and end 10/254/63 this gives 11, 255, 63.
			float cyl = (((le-es)*sc-(ls-ss)*ec)/((sc*eh)-(ec*sh)));
			float head = (((le-es)/cyl/ec)-(eh/ec));
			
			returnBuffer[0] = (int)(le/head/cyl);
			returnBuffer[1] = (int)head;
			returnBuffer[2] = (int)cyl;
			
			Trace.logInfo("LocalDrives"," CHS parameters ("+returnBuffer[0]+"/"+returnBuffer[1]+"/"+returnBuffer[2]+").");
			
		}
		catch(Exception ex)
		{
			Trace.logError("LocalDrives","Failed to get CHS drive parameters.");
		}
	}

}
