package com.valtarex.avworks.nmm.avr;

/**
 * This class saves the information of one row of the server table of a DS appliance
 * (dsServerTable): its index, the ID of the RIP it is connected to, the channel of the cascade
 * switch it is on (0 when it is connected to the RIP directly) and its name.
 */
public class AvrServerInfo
{
    private int index;
    private String ripID;
    private int channelID;
    private String serverName;
    private boolean switchConnected;

    /**
     * A server of which only the switch connection is known, not the channel.
     */
    public AvrServerInfo(int index, String ripID, String serverName, boolean switchConnected)
    {
        this(index, ripID, 0, serverName, switchConnected);
    }

    public AvrServerInfo(int index, String ripID, int channelID, String serverName, boolean switchConnected)
    {
        this.index = index;
        this.ripID = ripID;
        this.channelID = channelID;
        this.serverName = serverName;
        this.switchConnected = switchConnected;
    }

    public int getIndex()
    {
        return index;
    }

    public String getRipID()
    {
        return ripID;
    }

    public int getChannelID()
    {
        return channelID;
    }

    public String getServerName()
    {
        return serverName;
    }

    public boolean isSwitchConnected()
    {
        return switchConnected;
    }
}
