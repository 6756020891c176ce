package com.valtarex.avworks.nmm.avr;

import com.valtarex.avworks.nmm.common.AsmpConnection;
import com.valtarex.avworks.nmm.common.DiscoverInfo;
import com.valtarex.avworks.nmm.common.ExceptionAsmpRequestFailed;
import com.valtarex.avworks.nmm.common.InterfaceSnmpConstants;
import com.valtarex.avworks.nmm.common.InterfaceValueObject;
import com.valtarex.avworks.services.AVWorksBranding;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.net.IpAddress;
import com.valtarex.lib.net.MacAddress;
import com.valtarex.lib.util.ResourceManager;

import java.io.IOException;
import java.net.InetAddress;
import java.text.MessageFormat;

/**
 * Helper that reads appliance identity, status and MAC address over an ASMP connection by querying
 * named SNMP OIDs; it uses the connection it is given and never opens or closes it itself.
 */
public class AvrAsmpHelper implements InterfaceSnmpConstants, InterfaceDsSnmpConstants {
    //use the NMM common bundle.
    static ResourceManager resourceManager = ResourceManager.getManager("com.valtarex.avworks.nmm.common.Res");

    private AsmpConnection connection;

    private static Object applianceNameArgs[] = {
        AVWorksBranding.getApplianceName(true)
    };

    private static String encoding = "UTF-8"; //$NON-NLS-1$

    public AvrAsmpHelper(AsmpConnection connection) {
        this.connection = connection;
    }

    /**
     * Discovers the appliance.
     * @return a DiscoverInfo
     * @throws ExceptionRequestFailed
     */
    public DiscoverInfo discover() throws ExceptionRequestFailed {
        DiscoverInfo discoverInfo = null;

        String systemObjectID = null;
        String systemName = null;
        IpAddress ipAddress;
        IpAddress subnetMask = null;
        IpAddress gateway = null;
        MacAddress macAddress = null;

        try {
            Object[] oids = {
                "mib-2.system.sysObjectID.0", //$NON-NLS-1$
                "mib-2.system.sysName.0", //$NON-NLS-1$
                "valtarex.ds.dsManagement.dsServer.dsLanIPAddress.0", //$NON-NLS-1$
                "valtarex.ds.dsManagement.dsServer.dsLanSubnetMask.0", //$NON-NLS-1$
                "valtarex.ds.dsManagement.dsServer.dsLanGateway.0" //$NON-NLS-1$
            };

            // The results come back in the same order as the OID array, so values[0..4] below must
            // stay in step with the entries above.
            InterfaceValueObject[] values = AvrSnmpHelper.getValues(connection, oids);
            Trace.logInfo("AsmpConnection", "ASMP - discovered " + connection.getIpAddress()); //$NON-NLS-1$ //$NON-NLS-2$

            systemObjectID = values[0].getString();
            systemName = values[1].getString();
            ipAddress = new IpAddress(values[2].getString());
            subnetMask = new IpAddress(values[3].getString());
            gateway = new IpAddress(values[4].getString());

            // getMacAddress returns null when no Ethernet interface is found or the table read
            // fails; whatever MacAddress does with null is then handled by the catch blocks below.
            macAddress = new MacAddress(getMacAddress());
            discoverInfo = new DiscoverInfo(systemObjectID, systemName, macAddress, ipAddress, subnetMask, gateway);
        } catch (ExceptionInvalidArgument ex) {
            throw new ExceptionRequestFailed(ex);
        } catch (ExceptionAsmpRequestFailed ex) {
            throw new ExceptionRequestFailed(ex);
        } catch (Exception ex) {
            String msg = java.text.MessageFormat.format(resourceManager.getString("AsmpConnection_ASMP_Request_timed_out_"),  //$NON-NLS-1$
                            new Object[] { AVWorksBranding.getApplianceName(true) });
            throw new ExceptionRequestFailed(msg, ex);
        }
        return discoverInfo;
    }

    /**
     * @return the status of the appliance.
     * @throws ExceptionRequestFailed
     */
    public int getApplianceStatus() throws ExceptionRequestFailed {
        return getApplianceStatus(connection);
    }
    
    /**
     * @return the MAC address.
     */
    public String getMacAddress(){
        return getMacAddress(connection);   
    }

    /**
     * This method performs a series of ASMP discovery actions to obtain
     * information specific to the KVM appliance specified by the given SNMP IP
     * address object.
     *
     * @param address the SNMP IP address object reference for discovery
     *        actions.
     * @return the collected network discovery information.
     * @throws ExceptionRequestFailed if the ASMP request failed or there was
     *         an I/O error while opening the connection.
     */
    public static DiscoverInfo discover(InetAddress address) throws ExceptionRequestFailed {
        Trace.logInfo("AsmpConnection", "discover( " + address + ")"); //$NON-NLS-1$ //$NON-NLS-2$

        AsmpConnection connection = new AsmpConnection();
        try {
            connection.openAnonymousConnection(address);

            AvrAsmpHelper helper = new AvrAsmpHelper(connection);
            DiscoverInfo discoverInfo = helper.discover();
            return discoverInfo;
        } catch (IOException ie) {
            Trace.logError("AsmpConnection", "discover(" + address + ")", ie); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            throw new ExceptionRequestFailed(ie);
        } finally {
            // This runs even when openAnonymousConnection itself failed, so closeAsmpSession has
            // to cope with a session that was never opened.
            connection.closeAsmpSession();
        }
    }

    /**
     * This class method retrieves the appliance specific type of operation
     * status information for KVM appliance that has an active ASMP agent.
     *
     * @param connection is the KVM appliance connection object to use for the
     *        request.
     * @return the Operation Status for applicable appliance-type.
     * @throws ExceptionRequestFailed if ASMP request fails.
     */
    public static int getApplianceStatus(AsmpConnection connection) throws ExceptionRequestFailed {
        try {
            Object[] oids = {
                "valtarex.ds.dsManagement.dsServer.dsServerStatus.0" //$NON-NLS-1$
            };

            InterfaceValueObject[] values = AvrSnmpHelper.getValues(connection, oids);
            Trace.logInfo("AsmpConnection", "ASMP - got status from " + connection.getIpAddress()); //$NON-NLS-1$ //$NON-NLS-2$

            return (values[0].getInteger());
        } catch (Exception e) {
            Trace.logError("AsmpConnection", "Exception while retrieving appliance status: " + e.getMessage(), e); //$NON-NLS-1$ //$NON-NLS-2$
            String msg = MessageFormat.format(resourceManager.getString("AsmpConnection_ASMP_Request_timed_out_"), applianceNameArgs); //$NON-NLS-1$
            throw new ExceptionRequestFailed(msg);
        }
    }

    /**
     * This method retrieves the MAC address of the specified KVM appliance that
     * has an active ASMP agent.
     *
     * @param connection is the KVM appliance connection object to use for the
     *        request.
     * @return the appliance MAC address, or <i>null</i> if not found or the
     *         request failed.
     */
    public static String getMacAddress(AsmpConnection connection){
        String macAddress = null;
        try {
            Object[] oids = new Object[] {
                "mib-2.interfaces.ifTable.ifEntry.ifType", //$NON-NLS-1$
                "mib-2.interfaces.ifTable.ifEntry.ifPhysAddress" //$NON-NLS-1$
            };

            // Each row holds one interface, with column 0 the ifType and column 1 the
            // ifPhysAddress, matching the order of the oids array.
            InterfaceValueObject[][] values = AvrSnmpHelper.getTableValues(connection, oids);
            Integer ethernetType = new Integer(6); // IEEE type for ethernet
            for (int ifidx = 0; ifidx < values.length; ifidx++) {
                Trace.logInfo("AvrAsmpHelper", "Read I/F type=" + values[ifidx][0].toString() + "."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                if (values[ifidx][0].getInteger().equals(ethernetType)) {
                    macAddress = values[ifidx][1].toString();
                    Trace
                        .logInfo(
                            "AvrAsmpHelper", "Found ethernet interface at I/F index=" + String.valueOf(ifidx + 1) + ".  MAC Address=" + macAddress + "."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                    break;
                }
            }
        } catch (Exception exc) {
            Trace.logError("AvrAsmpHelper", exc.getMessage(), exc); //$NON-NLS-1$
        }
        return macAddress;
    }
}
