package com.valtarex.lib.interfaces;

/**
 * A running virtual media session, as the video viewer's session manager
 * sees it.
 */
public interface InterfaceVmSession
{
    /** @return the ID of the device the session is connected to */
    String getDeviceID();

    /** Brings the session's window to the front. */
    void toFront();

    /** Records a session event of the given type. */
    void logEventSession(int event);

    /** Ends the session. */
    void terminate();
}
