package com.valtarex.avworks.explorer;

import javax.swing.SwingUtilities;

/**
 * Runs a task on the event thread and records in an Information when it has run.
 */
class Util
{
	static void run(final Information info, final Runnable task)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				task.run();
				synchronized (info)
				{
					info.done = true;
				}
			}
		});
	}
}
