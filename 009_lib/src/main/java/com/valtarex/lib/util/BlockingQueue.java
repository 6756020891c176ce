package com.valtarex.lib.util;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionNoValue;

import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * Provides a class for storing items in a queue (FIFO).
 * If a remove is requested and there are no items in the queue, then the caller blocks until an
 * item is available. 
 */
public class BlockingQueue {


	/**
	 * Every access to the queue locks this Vector, and remove() waits on it, so add() must notify
	 * on this same object.
	 */
	protected Vector items = new Vector();

	/**
	 * Blocks with no time limit until an item is queued; an interrupt while waiting propagates as
	 * InterruptedException.
	 */
	public Object remove()throws InterruptedException {
		Object item=null;
		synchronized(items) {
			// The loop re-checks emptiness after each wakeup, because another remover may have
			// taken the item first.
			while (items.isEmpty()) {
				items.wait();
				
				if (ResourceManager.faultFlag != 0) break;
				
			}
			// Reached only with a non-empty queue unless the loop was left early, in which case
			// firstElement throws NoSuchElementException.
			item = items.firstElement();
			items.removeElement(item);
		}
		return item;
	}

	/**
	 * Gets the first item from the queue. If the queue is empty then it will wait
	 * for a period of time expecting something to be added. If a timeout occurs before
	 * an item is added then an exception is thrown.
	 * @param waitTimeInMillis the length of time to wait for an item (in milliseconds)
	 * @throws ExceptionNoValue if a timeout occurs before an item is added to the queue
	 */
	public Object remove(long waitTimeInMillis)throws ExceptionNoValue, ExceptionInvalidArgument {
		// A zero timeout would make wait() block forever, so it is rejected; negative values are
		// passed on to wait(), which rejects them.
		if(waitTimeInMillis == 0) {
			Trace.logError("BlockingQueue", "Invalid Wait Time=0");
			throw new ExceptionInvalidArgument("Invalid wait time specified");
		}

		boolean timeout = false;
        Object item = null;

		try {
			synchronized(items) {
				// Waits at most once; a wakeup that finds the queue emptied again reports a
				// timeout rather than waiting the remaining time.
				if (items.isEmpty()) {
					items.wait(waitTimeInMillis);
					if (items.isEmpty()) {
						timeout = true;
					}
				}
			}
			if(timeout) {
				throw new ExceptionNoValue();
			} else {
				// The lock is released and taken again, so another remover can empty the queue in
				// between; the NoSuchElementException handler turns that into ExceptionNoValue.
				synchronized(items) {
					item = items.firstElement();
					items.removeElement(item);
				}
			}
		} catch (InterruptedException e) {
			Trace.logError("BlockingQueue", "Caught exception " + e);
			throw new ExceptionNoValue();
		} catch(NoSuchElementException e) {
			Trace.logError("BlockingQueue", "Caught exception " + e);
			throw new ExceptionNoValue();
		}
		return(item);
	}

	public void add(Object item) {
		synchronized(items) {
			items.addElement(item);
			// notify wakes only one waiter, which matches one item added.
			items.notify();
		}
	}

	/**
	 * Not synchronized; the answer can change before the caller acts on it.
	 */
	public boolean isEmpty(){
		return items.isEmpty();
	}

	public int size(){
		return items.size();
	}


	public void removeElementAt(int index) {
		synchronized(items) {
			items.removeElementAt(index);
		}
	}


	public Object elementAt(int index) {
		synchronized(items) {
			return items.elementAt(index);
		}
	}


	public boolean removeElement(Object item) {
		synchronized(items) {
			return items.removeElement(item);
		}
	}
}
