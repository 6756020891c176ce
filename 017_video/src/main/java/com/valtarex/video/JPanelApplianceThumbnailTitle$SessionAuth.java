/*
 * Holds a session status and a socket for the owner panel, both null until set. The static getters
 * and setters take the holder as their first argument. Each setter stores the value and returns
 * it, so an assignment can sit inside a larger expression.
 */
package com.valtarex.video;

import com.valtarex.lib.interfaces.SessionStatus;

import java.net.Socket;

class JPanelApplianceThumbnailTitle$SessionAuth {
    private final JPanelApplianceThumbnailTitle owner;
    
    private JPanelApplianceThumbnailTitle$SessionAuth(JPanelApplianceThumbnailTitle panelapplianceThumbnailTitle) {
        status = null;
        socket = null;
        owner = panelapplianceThumbnailTitle;
    }
    
    static Socket getSocket(JPanelApplianceThumbnailTitle$SessionAuth auth) {
        return auth.socket;
    }
    
    static SessionStatus getStatus(JPanelApplianceThumbnailTitle$SessionAuth auth) {
        return auth.status;
    }
    
    // Lets the outer class reach the private constructor.
    JPanelApplianceThumbnailTitle$SessionAuth(JPanelApplianceThumbnailTitle panelapplianceThumbnailTitle, JPanelApplianceThumbnailTitle$1 ignored) {
        this(panelapplianceThumbnailTitle);
    }
    
    static SessionStatus setStatus(JPanelApplianceThumbnailTitle$SessionAuth auth, SessionStatus status) {
        auth.status = status;
        return status;
    }
    
    static Socket setSocket(JPanelApplianceThumbnailTitle$SessionAuth auth, Socket socket) {
        auth.socket = socket;
        return socket;
    }
    
    private SessionStatus status;
    /**
     * Read by the cancel-watching thread, which closes it when the user cancels.
     */
    private Socket socket;
}
