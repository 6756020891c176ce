package com.valtarex.lib.debug;

/**
 * Holds the output field switches and the context width read by Trace. All fields start off and
 * the width starts at 0 (context not padded or shortened).
 */
public class TraceFormat {

    boolean dateEnabled;

    boolean timeEnabled;

    boolean threadEnabled;

    boolean contextEnabled;

    int contextWidth;

    public TraceFormat()
    {
        dateEnabled = false;
        timeEnabled = false;
        threadEnabled = false;
        contextEnabled = false;
        contextWidth = 0;
    }

    public void enableDate(boolean enable)
    {
        dateEnabled = enable;
    }

    public void enableTime(boolean enable)
    {
        timeEnabled = enable;
    }

    public void enableThread(boolean enable)
    {
        threadEnabled = enable;
    }

    public void enableContext(boolean enable)
    {
        contextEnabled = enable;
    }

    public void setContextWidth(int width)
    {
        contextWidth = width;
    }

    boolean isDateEnabled()
    {
        return dateEnabled;
    }

    boolean isTimeEnabled()
    {
        return timeEnabled;
    }

    boolean isThreadEnabled()
    {
        return threadEnabled;
    }

    boolean isContextEnabled()
    {
        return contextEnabled;
    }

    int getContextWidth()
    {
        return contextWidth;
    }

}
