package com.valtarex.avworks.nmm.avr;

import com.valtarex.avworks.services.ServerInfo;

/**
 * A server of the appliance's server table as the users page shows it: the server is reached
 * through a RIP (ripId) and, behind a cascade switch, a channel (0 when directly on the RIP). id
 * is the server's row in the database, or -1. It shows as its name.
 */
class JPanelUsersSettings$Server
{
    private final JPanelUsersSettings panel;
    String name;
    String ripId;
    int channel;
    private int id;

    JPanelUsersSettings$Server(JPanelUsersSettings panel, String name, String ripId, int channel, int id)
    {
        this.panel = panel;
        this.name = name;
        this.ripId = ripId;
        this.channel = channel;
        this.id = id;
    }

    public int getID()
    {
        return id;
    }

    /**
     * The server was deleted from the database: it is named after its RIP and channel again.
     */
    public void setNameToRip()
    {
        name = ripId + "-" + channel;
        id = -1;
    }

    public void rename(String newName)
    {
        name = newName;
    }

    /**
     * The server's database row was merged into another one.
     */
    public void rewrap(ServerInfo info)
    {
        id = info.getID();
        name = info.getName();
    }

    public String toString()
    {
        return name;
    }
}
