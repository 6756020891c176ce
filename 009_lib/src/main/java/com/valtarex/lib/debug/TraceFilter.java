package com.valtarex.lib.debug;

/**
 * Holds the filter settings read by Trace: whether filtering is on, whether it is exclusive
 * (drop matches) or inclusive (keep only matches), and the context and message substrings.
 * The filter starts off with both strings empty.
 */
public class TraceFilter {

    boolean enabled;

    boolean exclusive;

    String contextFilter;

    String messageFilter;

    public TraceFilter()
    {
        enabled = false;
        exclusive = false;
        contextFilter = "";
        messageFilter = "";
    }

    public void enableFilter(boolean enable, boolean exclusive)
    {
        this.enabled = enable;
        this.exclusive = exclusive;
    }

    public void setContextFilter(String filter)
    {
        contextFilter = filter;
    }

    public void setMessageFilter(String filter)
    {
        messageFilter = filter;
    }

    boolean isEnabled()
    {
        return enabled;
    }

    boolean isFilterExclusive()
    {
        return exclusive;
    }

    String getContextFilter()
    {
        return contextFilter;
    }

    String getMessageFilter()
    {
        return messageFilter;
    }

}
