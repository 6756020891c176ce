package com.valtarex.avworks.services;

/**
 * A listener paired with the event codes it registered for.
 */
public class AVWorksEventBroadcasterRegisteredListener
{
    private InterfaceAVWorksEventBroadcasterListener listener;
    private int[] eventList;

    public AVWorksEventBroadcasterRegisteredListener(InterfaceAVWorksEventBroadcasterListener aListener, int[] aEventList)
    {
        listener = aListener;
        eventList = aEventList;
    }

    public InterfaceAVWorksEventBroadcasterListener getListener()
    {
        return listener;
    }

    public int[] getEventList()
    {
        return eventList;
    }
}
