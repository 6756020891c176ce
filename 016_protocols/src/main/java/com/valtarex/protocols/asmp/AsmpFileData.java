package com.valtarex.protocols.asmp;

/**
 * One numbered block of a file transferred over ASMP. Blocks are numbered from 1.
 */
public class AsmpFileData
{
	private int m_nBlockNumber;
	private byte[] m_abyData = new byte[0];

	public AsmpFileData(int nBlockNumber)
	{
		m_nBlockNumber = nBlockNumber;
	}

	public int getBlockNumber()
	{
		return m_nBlockNumber;
	}

	public void setBlockNumber(int nBlockNumber)
	{
		m_nBlockNumber = nBlockNumber;
	}

	public byte[] getData()
	{
		return m_abyData;
	}

	public void setData(byte[] abyData)
	{
		m_abyData = (abyData == null) ? new byte[0] : abyData;
	}
}
