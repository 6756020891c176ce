package com.valtarex.avworks.services;

/**
 * One end of a connection path, as split by ConnectionPath.getApplianceInterface: the appliance
 * part (an appliance name, or "applianceID:portName" behind a switch) and the interface name.
 */
public class ApplianceInterface
{
    private String applianceName;
    private String interfaceName;

    public ApplianceInterface(String applianceName, String interfaceName)
    {
        this.applianceName = applianceName;
        this.interfaceName = interfaceName;
    }

    public String getApplianceName()
    {
        return applianceName;
    }

    public String getInterfaceName()
    {
        return interfaceName;
    }
}
