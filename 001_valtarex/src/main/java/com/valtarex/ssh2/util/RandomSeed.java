package com.valtarex.ssh2.util;

import com.valtarex.lib.debug.Trace;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Vector;

import javax.swing.JProgressBar;

/**
 * Seed bytes for the SSH2 random generators. They are read from the system's random devices
 * when these can be read, otherwise taken from a SHA-1 pool that mouse movement over the
 * registered components stirs. The entropy counted from that movement is shown on the
 * registered progress bars.
 */
public class RandomSeed
{
	public static final String CNAME = "RandomSeed";

	/** Entropy bits counted for one mouse movement event */
	static final int BITS_PER_EVENT = 4;

	private final String m_szDevRandom;
	private final String m_szDevURandom;
	private final MessageDigest m_digest;
	private byte[] m_abyPool;
	private long m_lCounter = 0;
	private int m_nEntropyBits = 0;
	private final Vector m_vProgress = new Vector();

	/**
	 * @param szDevRandom    blocking random device, e.g. "/dev/random"
	 * @param szDevURandom   non-blocking random device, e.g. "/dev/urandom"
	 */
	public RandomSeed(String szDevRandom, String szDevURandom)
	{
		m_szDevRandom = szDevRandom;
		m_szDevURandom = szDevURandom;
		try
		{
			m_digest = MessageDigest.getInstance("SHA-1");
		}
		catch(NoSuchAlgorithmException ex)
		{
			throw new IllegalStateException(ex);
		}
		m_abyPool = m_digest.digest(Long.toString(System.nanoTime() ^ System.currentTimeMillis()).getBytes());
	}

	/** Mouse movement over the component stirs the pool and counts as entropy. */
	public void addEntropyGenerator(Component c)
	{
		c.addMouseMotionListener(new MouseMotionAdapter()
		{
			public void mouseMoved(MouseEvent e)
			{
				addEntropy(e.getX(), e.getY(), e.getWhen());
			}

			public void mouseDragged(MouseEvent e)
			{
				addEntropy(e.getX(), e.getY(), e.getWhen());
			}
		});
	}

	/** The bar shows the entropy bits counted (up to its maximum). */
	public void addProgress(JProgressBar progress)
	{
		m_vProgress.addElement(progress);
		updateProgress();
	}

	public synchronized void resetEntropyCount()
	{
		m_nEntropyBits = 0;
		updateProgress();
	}

	/** Entropy bits counted from the entropy generators and not yet used. */
	public synchronized int getAvailableBits()
	{
		return m_nEntropyBits;
	}

	public byte[] getBytesBlocking(int nBytes)
	{
		return getBytesBlocking(nBytes, true);
	}

	/**
	 * Reads the blocking random device, or else waits until the entropy generators have given
	 * enough bits for the bytes and takes them from the pool.
	 *
	 * @param bFeedback also stir the returned bytes back into the pool
	 */
	public byte[] getBytesBlocking(int nBytes, boolean bFeedback)
	{
		byte[] aby = readDevice(m_szDevRandom, nBytes);
		synchronized(this)
		{
			if(aby == null)
			{
				while(m_nEntropyBits < nBytes * 8)
				{
					try
					{
						wait();
					}
					catch(InterruptedException ex)
					{
						Thread.currentThread().interrupt();
						break;
					}
				}
				m_nEntropyBits = Math.max(0, m_nEntropyBits - nBytes * 8);
				aby = fromPool(nBytes);
				updateProgress();
			}
			if(bFeedback) stir(aby);
		}
		return aby;
	}

	/** Reads the non-blocking random device, or else takes the bytes from the pool at once. */
	public byte[] getBytes(int nBytes)
	{
		byte[] aby = readDevice(m_szDevURandom, nBytes);
		if(aby != null) return aby;
		synchronized(this)
		{
			return fromPool(nBytes);
		}
	}

	synchronized void addEntropy(int x, int y, long lWhen)
	{
		stir((x + ":" + y + ":" + lWhen + ":" + System.nanoTime()).getBytes());
		m_nEntropyBits += BITS_PER_EVENT;
		updateProgress();
		notifyAll();
	}

	private void stir(byte[] aby)
	{
		m_digest.update(m_abyPool);
		m_abyPool = m_digest.digest(aby);
	}

	private byte[] fromPool(int nBytes)
	{
		byte[] aby = new byte[nBytes];
		for(int n = 0; n < nBytes; )
		{
			m_digest.update(m_abyPool);
			byte[] abyOut = m_digest.digest(Long.toString(m_lCounter++).getBytes());
			int nCopy = Math.min(abyOut.length, nBytes - n);
			System.arraycopy(abyOut, 0, aby, n, nCopy);
			n += nCopy;
		}
		stir(aby);
		return aby;
	}

	private static byte[] readDevice(String szDevice, int nBytes)
	{
		if(szDevice == null || !new File(szDevice).canRead()) return null;
		byte[] aby = new byte[nBytes];
		try(InputStream in = new FileInputStream(szDevice))
		{
			for(int n = 0; n < nBytes; )
			{
				int nRead = in.read(aby, n, nBytes - n);
				if(nRead < 0) return null;
				n += nRead;
			}
			return aby;
		}
		catch(IOException ex)
		{
			Trace.logError(CNAME, "cannot read " + szDevice + ": " + ex.getMessage());
			return null;
		}
	}

	private void updateProgress()
	{
		for(int i = 0; i < m_vProgress.size(); i++)
		{
			JProgressBar bar = (JProgressBar)m_vProgress.elementAt(i);
			bar.setValue(Math.min(m_nEntropyBits, bar.getMaximum()));
		}
	}
}
