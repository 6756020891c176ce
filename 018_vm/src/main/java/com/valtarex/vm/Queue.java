/*
 * Bounded circular FIFO shared between threads: put and get retry their synchronized helpers,
 * waiting up to 50 ms between tries, and each successful insert or removal calls notifyAll to wake
 * waiters early. putIndex and getIndex wrap at size, while used counts occupied slots.
 */
package com.valtarex.vm;

import java.io.IOException;

/** A FIFO queue of objects.
 */
public class Queue {
	// circular list of queued objects
	private Object[] elements;
	private int putIndex, getIndex;
	private int size, used;

	public Queue(int size) {
		try {
			this.elements = new Object[size];
		} catch (NegativeArraySizeException excep) {
			excep.printStackTrace();
			this.elements = new Object[0];
		}
		this.putIndex = 0;
		this.getIndex = 0;
		this.size = size;
		this.used = 0;
	}

	/**
	 * Starts full: putIndex 0 is also the slot after the last element, so the next put waits until
	 * a get frees slot 0.
	 */
	public Queue(Object[] initialData) {
		this.elements = new Object[initialData.length];
		putIndex = 0;
		getIndex = 0;
		this.size = initialData.length;
		this.used = initialData.length;
		System.arraycopy(initialData, 0, this.elements, 0, initialData.length);
	}

	private synchronized void putObject(Object obj) throws IOException {
		if (used < size) {
			elements[putIndex] = obj;
			used++;
			putIndex++;
			if (putIndex >= size) {
				putIndex = 0;
			}
			this.notifyAll();
		} else {
			throw new IOException("Put in Queue failed.  No more room in the queue");
		}
	}

	public void put(Object obj) {
		boolean objectPlaced = false;
		while (!objectPlaced) {
			try {
				putObject(obj);
				objectPlaced = true;
			}

			catch (IOException e) {
				waitForData();
			}
		}
	}

	private synchronized Object getObject() {
		Object obj = null;
		if (used > 0) {
			obj = elements[getIndex];
			// Clearing the slot drops the queue's reference to the removed object.
			elements[getIndex] = null;
			used--;
			getIndex++;
			if (getIndex >= size) {
				getIndex = 0;
			}
			this.notifyAll();
		}

		return obj;
	}

	public Object get() {
		Object obj = null;
		// wait for data to be available
		while (true) {
			// A null result means empty, so a stored null is removed here and skipped rather than
			// returned.
			obj = getObject();
			if (obj != null) {
				return (obj);
			} else {
				waitForData();
			}
		}
	}

	public final synchronized int getSize() {
		return (size);
	}

	public final synchronized int getUsedElements() {
		return (used);
	}

	public synchronized boolean hasData() {
		if (used > 0) {
			return (true);
		} else {
			return (false);
		}
	}

	public synchronized int getAvailableSpace() {
		return (size - used);
	}

	public synchronized void waitForData() {
		try {
			this.wait(50);
		} catch (InterruptedException ignoreMe) {
		}
	}

}
