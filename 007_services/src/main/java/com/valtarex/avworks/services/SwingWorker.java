package com.valtarex.avworks.services;

import javax.swing.SwingUtilities;

/**
 * Runs construct() on a new thread, then finished() on the event dispatch thread, where get()
 * returns the value construct() gave.
 */
public abstract class SwingWorker
{
    private Object value;
    private Thread thread;

    public SwingWorker()
    {
        thread = new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    value = construct();
                }
                finally
                {
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            finished();
                        }
                    });
                }
            }
        });
    }

    /**
     * The work done on the worker thread.
     */
    public abstract Object construct();

    /**
     * Called on the event dispatch thread once construct() has returned.
     */
    public void finished()
    {
    }

    /**
     * @return the value construct() returned, or null while it has not yet returned
     */
    public Object get()
    {
        return value;
    }

    public void start()
    {
        thread.start();
    }
}
