package com.valtarex.avworks.explorer;

import com.valtarex.lib.debug.Trace;

import javax.swing.SwingUtilities;

/**
 * Watches the discovery threads of the searching page: sets the progress range and the address
 * range label from their slices, refreshes the found count while they run, stops them when the
 * user asks, and moves the wizard on once they have all ended.
 */
class JPanelDiscoverWizardSearchingNetwork$PollingThread extends Thread
{
	private final JPanelDiscoverWizardSearchingNetwork owner;

	JPanelDiscoverWizardSearchingNetwork$PollingThread(JPanelDiscoverWizardSearchingNetwork owner)
	{
		super("DiscoveryPollingThread");
		this.owner = owner;
	}

	public void run()
	{
		// the slices of all discovery threads give the whole range and the number of addresses
		Thread[] threads = new Thread[owner.discoveryThreads.activeCount()];
		int count = owner.discoveryThreads.enumerate(threads);
		long first = Long.MAX_VALUE;
		long last = Long.MIN_VALUE;
		long total = 0;
		// the sessions the NMMs open while discovering start their threads in this group too, and
		// pooled ones outlive the search, so only the discovery threads themselves are waited for
		final java.util.List discoverThreads = new java.util.ArrayList();
		for (int i = 0; i < count; i++)
		{
			if (threads[i] instanceof JPanelDiscoverWizardSearchingNetwork$ThreadDiscover)
			{
				JPanelDiscoverWizardSearchingNetwork$ThreadDiscover discover = (JPanelDiscoverWizardSearchingNetwork$ThreadDiscover) threads[i];
				discoverThreads.add(discover);
				first = Math.min(first, discover.startAddress);
				last = Math.max(last, discover.endAddress);
				total += discover.endAddress - discover.startAddress + 1;
			}
		}
		final long rangeStart = first;
		final long rangeEnd = last;
		final int addressCount = (int) total;
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				owner.progressBar.setMinimum(0);
				owner.progressBar.setMaximum(addressCount);
				if (addressCount > 0)
				{
					owner.setDiscoverAddressRangeLabel(rangeStart, rangeEnd);
				}
				owner.setDiscoverLabel();
			}
		});

		boolean stopped = false;
		while (isAnyAlive(discoverThreads))
		{
			if (owner.stopRequested && !stopped)
			{
				Trace.logInfo("DiscoverWizard", "stop requested");
				owner.stopDiscoverThreads();
				stopped = true;
			}
			synchronized (owner.threadCount)
			{
				try
				{
					owner.threadCount.wait(250);
				}
				catch (InterruptedException e)
				{
					break;
				}
			}
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					owner.setDiscoverLabel();
				}
			});
		}

		Trace.logInfo("DiscoverWizard", "all discovery threads have ended");
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				owner.setDiscoverLabel();
				// a wizard closed during the search is not moved on
				if (owner.isShowing())
				{
					owner.gotoNextPage();
				}
			}
		});
	}

	private static boolean isAnyAlive(java.util.List threads)
	{
		for (int i = 0; i < threads.size(); i++)
			if (((Thread) threads.get(i)).isAlive())
				return true;
		return false;
	}
}
