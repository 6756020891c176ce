package com.valtarex.protocols.aidp;

import com.valtarex.lib.net.IpAddress;
import com.valtarex.lib.net.MacAddress;

/**
 * This class contains discovered information about a single appliance
 */
public class AidpDiscoverInfo
{
    /**
     * The model value is expected to be one of the AidpModelType constants, though this class does
     * not check it.
     */
    private int m_nModel;
    /**
     * The address fields have package access, so other classes in this package can read or replace
     * them without the getters.
     */
    MacAddress m_maAppliance;
    IpAddress m_ipaAppliance;
    IpAddress m_ipaSubnetMask;
    IpAddress m_ipaGateway;

    /**
     * Constructor
     *
     * @param nModel         the model of the appliance
     * @param maAppliance    the MAC Address of the appliance
     * @param ipaAppliance   the IP Address of the appliance
     * @param ipaSubnetMask  the Subnet Mask of the network
     * @param ipaGateway     the IP Address of the default gateway
     */
    public AidpDiscoverInfo(int nModel, MacAddress maAppliance,
        IpAddress ipaAppliance, IpAddress ipaSubnetMask, IpAddress ipaGateway)
    {
        m_nModel = nModel;
        // The address objects are stored as given, not copied.
        m_maAppliance = maAppliance;
        m_ipaAppliance = ipaAppliance;
        m_ipaSubnetMask = ipaSubnetMask;
        m_ipaGateway = ipaGateway;
    }

    /**
     * Get the model of the appliance
     *
     * @return nModel  the model of the appliance
     */
    public int getModel()
    {
        return m_nModel;
    }

    /**
     * Get the MAC Address of the appliance
     *
     * @return maAppliance    the MAC Address of the appliance
     */
    public MacAddress getMacAddress()
    {
        return m_maAppliance;
    }

    /**
     * Get the IP Address of the appliance
     *
     * @return ipaAppliance   the IP Address of the appliance
     */
    public IpAddress getIpAddress()
    {
        return m_ipaAppliance;
    }

    /**
     * Get the Subnet Mask
     *
     * @return   ipaSubnetMask  the Subnet Mask of the network
     */
    public IpAddress getSubnetMask()
    {
        return m_ipaSubnetMask;
    }

    /**
     * Get the IP Address of the default gateway
     *
     * @return   ipaGateway     the IP Address of the default gateway
     */
    public IpAddress getGateway()
    {
        return m_ipaGateway;
    }


}
