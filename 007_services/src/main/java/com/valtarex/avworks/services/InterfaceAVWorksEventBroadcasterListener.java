package com.valtarex.avworks.services;

/**
 * Implemented by anything registered with AVWorksEventBroadcaster.addListener.
 */
public interface InterfaceAVWorksEventBroadcasterListener
{
    /**
     * Called on its own thread for each fired event the listener registered for.
     * @param aSender the object the event was fired with (unit array, folder id, ...), may be null.
     * @param aEventID the event code, an index into AVWorksEventBroadcaster.eventNames.
     */
    public void doHandleEvent(Object aSender, int aEventID);
}
