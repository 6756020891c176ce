/*
 * Fixed-size circular buffer of non-null objects shared between threads. put and get hold the
 * monitor only in their private step; when the buffer is full or empty they wait up to 50 ms on
 * the queue's monitor, can be woken early by the other side's notifyAll, and try again. getIndex
 * and putIndex advance and wrap at capacity, and usedElements tells a full buffer from an empty
 * one when the two indices are equal.
 */
package com.valtarex.video;

import com.valtarex.lib.debug.Trace;

import java.io.IOException;

public class Queue
{
    private Object elements[];
    private int putIndex;
    private int getIndex;
    private int capacity;
    private int usedElements;

    public Queue(int capacity)
    {
        try {
            elements = new Object[capacity];
        }
        catch (NegativeArraySizeException ex) {
            ex.printStackTrace();
            elements = new Object[0];
        }
        putIndex = 0;
        getIndex = 0;
        this.capacity = capacity;
        usedElements = 0;
    }

    /**
     * Starts full with a copy of the array: both indices are 0 and usedElements equals the length,
     * so the next get returns elements[0] and a put waits until a get frees a slot.
     */
    public Queue(Object elements[])
    {
        this.elements = new Object[elements.length];
        putIndex = 0;
        getIndex = 0;
        capacity = elements.length;
        usedElements = elements.length;
        System.arraycopy(elements, 0, this.elements, 0, elements.length);
    }

    private synchronized void putObject(Object element) throws IOException
    {
        // Null is rejected so get can treat null as the empty signal.
        if(element == null)
        {
            Trace.logError(TRACE_ID, "(Queue putObject) NULL Object for queue insert");
            throw new IOException("Put in Queue failed.  NULL Object");
        }
        if(usedElements < capacity)
        {
            elements[putIndex] = element;
            usedElements++;
            putIndex++;
            if(putIndex >= capacity)
                putIndex = 0;
            notifyAll(); if(PanelToolbar.abortFlag == 0) return;
        }
        throw new IOException("Put in Queue failed.  No more room in the queue");
    }

    public void put(Object element)
    {
        boolean isDone = false;
        while(!isDone){
            try
            {
                putObject(element);
                isDone = true;
            }
            catch(IOException e) {
                // A full queue makes putObject throw; the caller waits and retries until a slot
                // frees, or gives up once PanelToolbar.abortFlag is set.
                waitForData();
                if( PanelToolbar.abortFlag != 0) break;
            }
        }
    }

    private synchronized Object getObject()
    {
        Object element = null;
        if(usedElements > 0)
        {
            element = elements[getIndex];
            // Clearing the slot means the queue no longer holds a reference to the taken object.
            elements[getIndex] = null;
            usedElements--;
            getIndex++;
            if(getIndex >= capacity)
                getIndex = 0;
            notifyAll();
        }
        return element;
    }

    public Object get()
    {
        Object object;
        // Blocks with no time limit until an element arrives.
        do {
            object = getObject();
            if(object == null)
                waitForData();
        } while(object == null);
        return object;
    }

    /**
     * Returns the fixed capacity, not the number of stored elements.
     */
    public final synchronized int getSize()
    {
        return capacity;
    }

    public final synchronized int getUsedElements()
    {
        return usedElements;
    }

    public synchronized boolean hasData()
    {
        return usedElements > 0;
    }

    public synchronized int getAvailableSpace()
    {
        return capacity - usedElements;
    }

    public synchronized void waitForData() 
    { 
        try { 
            // wait releases the monitor, so put and get can run while a caller waits; interrupts
            // are ignored.
            wait(50L); 
        } catch(InterruptedException ex) {  } 
    }

    private static final String TRACE_ID = "VideoViewerTrace";
}
