package com.valtarex.lib.util;

import com.valtarex.lib.exceptions.ExceptionInvalidArgument;

/**
 * A thread that calls performTask over and over until stopThread is called. It runs startUp
 * once before the first task and cleanup once after the last one. Between two tasks it sleeps
 * for the sleep time in milliseconds; a sleep time of 0 calls performTask as fast as possible.
 * stopThread also ends the current sleep at once; an interrupt ends it too, and the next task
 * runs at once.
 */
public abstract class ThreadContinuous extends Thread
{
	private volatile long sleepTime;

	private volatile boolean stopRequested = false;

	/**
	 * Waited on between tasks; stopThread notifies it.
	 */
	private final Object sleepLock = new Object();

	public ThreadContinuous(long sleepTime)
	{
		super();
		this.sleepTime = sleepTime;
	}

	public ThreadContinuous(String name, long sleepTime)
	{
		super(name);
		this.sleepTime = sleepTime;
	}

	public ThreadContinuous(ThreadGroup group, String name, long sleepTime)
	{
		super(group, name);
		this.sleepTime = sleepTime;
	}

	public void run()
	{
		try
		{
			startUp();
			while (!stopRequested)
			{
				performTask();
				if (stopRequested)
				{
					break;
				}
				long sleep = sleepTime;
				if (sleep > 0)
				{
					synchronized (sleepLock)
					{
						if (!stopRequested)
						{
							try
							{
								sleepLock.wait(sleep);
							}
							catch (InterruptedException e)
							{
								// woken early: the next task runs now
							}
						}
					}
				}
				else
				{
					Thread.yield();
				}
			}
		}
		finally
		{
			cleanup();
		}
	}

	/**
	 * Called once on this thread before the first performTask.
	 */
	protected void startUp()
	{
	}

	/**
	 * Called repeatedly on this thread until stopThread.
	 */
	protected abstract void performTask();

	/**
	 * Called once on this thread after the last performTask.
	 */
	protected void cleanup()
	{
	}

	/**
	 * Asks the thread to stop; the current performTask finishes, then cleanup runs.
	 */
	public void stopThread()
	{
		stopRequested = true;
		synchronized (sleepLock)
		{
			sleepLock.notifyAll();
		}
	}

	/**
	 * Asks the thread to stop and waits for it to end, at most the given time.
	 * @param waitTime milliseconds to wait; 0 waits without limit
	 * @throws ExceptionInvalidArgument if the wait time is negative
	 */
	public void stopThreadAndWait(long waitTime) throws ExceptionInvalidArgument
	{
		if (waitTime < 0)
		{
			throw new ExceptionInvalidArgument("Invalid wait time " + waitTime);
		}
		stopThread();
		if (Thread.currentThread() == this)
		{
			return;
		}
		try
		{
			join(waitTime);
		}
		catch (InterruptedException e)
		{
		}
	}

	public void setSleepTime(long sleepTime)
	{
		this.sleepTime = sleepTime;
	}
}
