package com.valtarex.avworks.nmm.avr;

/**
 * This class saves the information of one row of the RIP table of a DS appliance
 * (dsPortRipTable): its index, the input port it is connected to (zero based), its ID, type and
 * status (the MIB enum texts), the keyboard layout (MIB below 2.0), whether it detects a cascade
 * switch, and the switch it is attached to.
 */
public class AvrRipInfo
{
    private int index;
    private int inputPort;
    private String ripID;
    private String ripType;
    private String ripStatus;
    private String keyboardLayout;
    private boolean switchDetected;
    private String monitorName;
    private String attachedSwitch = "";

    public AvrRipInfo(int index, int inputPort, String ripID, String ripType, String ripStatus,
            String keyboardLayout, boolean switchDetected, String monitorName)
    {
        this.index = index;
        this.inputPort = inputPort;
        this.ripID = ripID;
        this.ripType = ripType;
        this.ripStatus = ripStatus;
        this.keyboardLayout = keyboardLayout;
        this.switchDetected = switchDetected;
        this.monitorName = monitorName;
    }

    public int getIndex()
    {
        return index;
    }

    public int getInputPort()
    {
        return inputPort;
    }

    public String getRipID()
    {
        return ripID;
    }

    public String getRipType()
    {
        return ripType;
    }

    public String getRipStatus()
    {
        return ripStatus;
    }

    public String getKeyboardLayout()
    {
        return keyboardLayout;
    }

    public boolean isSwitchDetected()
    {
        return switchDetected;
    }

    public String getMonitorName()
    {
        return monitorName;
    }

    public String getAttachedSwitch()
    {
        return attachedSwitch;
    }

    public void setAttachedSwitch(String attachedSwitch)
    {
        this.attachedSwitch = attachedSwitch;
    }
}
