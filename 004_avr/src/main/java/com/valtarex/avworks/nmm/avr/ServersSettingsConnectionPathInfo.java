package com.valtarex.avworks.nmm.avr;

import com.valtarex.avworks.services.ConnectionPathInfo;

/**
 * A connection path shown in the servers settings table: the path (description and type) and the
 * name of the server it leads to. It shows as its description.
 */
public class ServersSettingsConnectionPathInfo extends ConnectionPathInfo
{
    private String server = "";

    public ServersSettingsConnectionPathInfo(String description, String type, String server)
    {
        super(description, type);
        this.server = server;
    }

    public String getServer()
    {
        return server;
    }

    public void setServer(String server)
    {
        this.server = server;
    }

    public String toString()
    {
        return (getDescription() == null) ? "" : getDescription();
    }
}
