package com.valtarex.video;

import java.awt.image.IndexColorModel;

/**
 * The 256 colour palette of 8 bit (AVC) video. Each palette index holds three bits of red, three
 * bits of green and two bits of blue (RRRGGGBB), each spread over the full 0 to 255 range.
 */
class DSIndexColorModel
{
	private static IndexColorModel s_indexColorModel = null;

	public DSIndexColorModel()
	{
	}

	public synchronized IndexColorModel getIndexColorModel()
	{
		if (s_indexColorModel == null)
		{
			byte[] abRed = new byte[256];
			byte[] abGreen = new byte[256];
			byte[] abBlue = new byte[256];
			for (int i = 0; i < 256; i++)
			{
				abRed[i] = (byte) (((i >> 5) & 0x07) * 255 / 7);
				abGreen[i] = (byte) (((i >> 2) & 0x07) * 255 / 7);
				abBlue[i] = (byte) ((i & 0x03) * 255 / 3);
			}
			s_indexColorModel = new IndexColorModel(8, 256, abRed, abGreen, abBlue);
		}
		return s_indexColorModel;
	}
}
