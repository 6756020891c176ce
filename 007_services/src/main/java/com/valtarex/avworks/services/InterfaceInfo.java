/*
 * Holds the identifiers and connection settings for one appliance interface: its own id, its
 * owning appliance id, port number, name, connection type and connection id. The id and appliance
 * id can only be replaced while they are zero or negative, and the other fields can be changed
 * freely.
 */
package com.valtarex.avworks.services;

public class InterfaceInfo
{
    private int id;
    private int applianceID;
    private String name;
    private int connType;
    private int connID;
    private int portNum;

    public InterfaceInfo(int id, int applianceID, int portNum, String name, int connType, int connID)
    {
        this.id = id;
        this.applianceID = applianceID;
        this.name = name;
        this.connType = connType;
        this.connID = connID;
        this.portNum = portNum;
    }

    /**
     * Copies every field, and the name refers to the same immutable String.
     */
    protected InterfaceInfo(InterfaceInfo interfaceInfo)
    {
        id = interfaceInfo.id;
        applianceID = interfaceInfo.applianceID;
        name = interfaceInfo.name;
        connType = interfaceInfo.connType;
        connID = interfaceInfo.connID;
        portNum = interfaceInfo.portNum;
    }

    public int getID()
    {
        return id;
    }

    /**
     * Zero or negative counts as unset: after setID(7), setID(9) keeps 7, but after setID(-1) a
     * later call can still replace the value.
     */
    public void setID(int id)
    {
        // Only set the id if not set already.
        if (this.id <= 0)
        {
            this.id = id;
        }
    }

    public int getApplianceID()
    {
        return applianceID;
    }

    /**
     * Follows the same zero-or-negative rule as setID.
     */
    public void setApplianceID(int applianceID)
    {
        // Only set the appliance id if not set already.
        if (this.applianceID <= 0)
        {
            this.applianceID = applianceID;
        }
    }

    public String getName()
    {
        return name;
    }

    /**
     * Stores "" for null, but the public constructor does not apply this rule, so getName can
     * still return null.
     */
    protected void setName(String name)
    {
        this.name = (name != null) ? name : "";
    }

    public int getConnType()
    {
        return connType;
    }

    public void setConnType(int newConnType)
    {
        connType = newConnType;
    }

    public int getConnID()
    {
        return connID;
    }

    public void setConnID(int newConnID)
    {
        connID = newConnID;
    }

    public int getPortNum()
    {
        return portNum;
    }

    public void setPortNum(int nPortNum)
    {
        portNum = nPortNum;
    }

}
