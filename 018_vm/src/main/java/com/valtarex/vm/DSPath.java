/*
 * Parses a path string of two-letter tagged fields (a:, p:, u:, w:, r:, c:, d:, s:, l:) into
 * connection settings, or builds them directly from an address, device ID and server name. The
 * parsing constructor throws ExceptionRequestFailed on a missing address, a bad number, an
 * over-long RIP ID or a wrong port/RIP combination. Two OptionsFile flags change how the port and
 * the credentials are handled. getDisplayName derives a label from the server name, RIP ID, port
 * and cascade channel, and areEqual compares paths on address, RIP ID, port and cascade channel
 * only.
 */
package com.valtarex.vm;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.util.ResourceManager;

import java.text.MessageFormat;

public class DSPath {
    static final ResourceManager resources = ResourceManager.getManager("com.valtarex.vm.Res");

    private String ipAddress   = "";
    private int    portNumber  = 0;
    private String ripId       = "";
    private int    cascadeChannel = 0;
    private String deviceId    = "";
    private String serverName  = "";
    private String userName    = "";
    private String password    = "";
    private int loginTimeOut   = 30;  //defaults to 30 seconds
    private int tcpPortNumber  = 0;

    public DSPath(String szPath) throws ExceptionRequestFailed {
        int iFieldStart;

        iFieldStart = szPath.indexOf("a:");
        if( iFieldStart >= 0 ) {
            ipAddress = getStringParam(szPath.substring(iFieldStart + 2));
        } else {
            throw new ExceptionRequestFailed("Address not found in path");
        }

        iFieldStart = szPath.indexOf("p:");
        if( iFieldStart >= 0 ) {
            try {
                portNumber= getIntParam(szPath.substring(iFieldStart + 2));
                //If the option is set, the port number on the path is taken as the tcp port number
                if (OptionsFile.getBoolean("TcpPortSpecifiedOnPath", false)){
                	// Zeroing portNumber here means that with this option set the path also needs
                	// an r: field, or the check below rejects it.
                	tcpPortNumber = portNumber;
                	portNumber = 0;
                }
            } catch(NumberFormatException e) {
                // Also reached for an empty value such as "p:,", since converting an empty string
                // fails.
                throw new ExceptionRequestFailed("Invalid port number found in path");
            }
        }

        iFieldStart = szPath.indexOf("u:");
        if( iFieldStart >= 0 ) {
            userName = getStringParam(szPath.substring(iFieldStart + 2));
        } else if(OptionsFile.getBoolean("UserNameMustBeOnPath", false)) {
        	throw new ExceptionRequestFailed("No user name");
        }
        
        iFieldStart = szPath.indexOf("w:");
        if( iFieldStart >= 0 ) {
            password = getStringParam(szPath.substring(iFieldStart + 2));
        } else if (OptionsFile.getBoolean("UserNameMustBeOnPath", false)) {
        	throw new ExceptionRequestFailed("No password");
        }

        iFieldStart = szPath.indexOf("r:");
        if( iFieldStart >= 0 ) {
            ripId = getStringParam(szPath.substring(iFieldStart + 2));
            // An empty value after r: leaves ripId empty, so it counts as absent.
            if( ripId.length() > 13 ) {throw new ExceptionRequestFailed("RIP ID wrong length");}
        }

        // Exactly one of a nonzero port and a non-empty RIP ID must be given; "p:0" counts as no
        // port.
        if( (portNumber != 0) && (ripId.length() > 0) ) {
            throw new ExceptionRequestFailed("Both RIP ID and port number specified in path");
        } else if( (portNumber == 0) && (ripId.length() == 0) ) {
            throw new ExceptionRequestFailed("Neither RIP ID or port number specified in path");
        }

        iFieldStart = szPath.indexOf("c:");
        if( iFieldStart >= 0 ) {
            try {
                cascadeChannel = getIntParam(szPath.substring(iFieldStart + 2));
            } catch(NumberFormatException e) {
                throw new ExceptionRequestFailed("Invalid cascade channel number found in path");
            }
        }

        iFieldStart = szPath.indexOf("d:");
        if( iFieldStart >= 0 ) {
            deviceId = getStringParam(szPath.substring(iFieldStart + 2));
        }

        iFieldStart = szPath.indexOf("s:");
        if( iFieldStart >= 0 ) {
            // Unlike the other fields, the server name runs to the end of the path, commas and
            // spaces included, unless it starts with a quote.
            serverName = szPath.substring(iFieldStart + 2);
            if( (serverName.length() > 0) && (serverName.charAt(0) == '\"') ) {
                // A quoted name loses its opening quote and is cut at the last quote, so s:"Lab
                // A",x gives Lab A; with no closing quote the rest of the path is kept.
                serverName = serverName.substring(1);

                int iFieldEnd = serverName.lastIndexOf('\"');
                if( iFieldEnd >= 0 ) {serverName = serverName.substring(0, iFieldEnd);}
            }
        }
        //retrieve the param for timeout.  Invalid entries are ignored and the
        //default timeout is kept
        iFieldStart = szPath.indexOf("l:");
        if (iFieldStart >= 0 ) {
        	String szLoginTimeout = getStringParam(szPath.substring(iFieldStart + 2));
        	try {
        		loginTimeOut = Integer.valueOf(szLoginTimeout);
        	} catch (Exception noThanks) {}
        }
    }

    /**
     * Does no parsing or checks: port, cascade channel and TCP port stay 0, RIP ID and credentials
     * stay empty, and the login timeout stays 30.
     */
    public DSPath(String szIpAddress, String szDeviceID, String szServerName) {
    	Trace.logInfo("VirtualMedia", "DSPath constructor szIpAddress=" + szIpAddress + " szDeviceID=" + szDeviceID + " + szServerName=" + szServerName);
        ipAddress  = szIpAddress;
        deviceId   = szDeviceID;
        serverName = szServerName;
    }

    // *************************************************************************
    // * ACCESS FUNCTIONS
    // *************************************************************************
    public final String getIPAddress()    {return ipAddress;}
    public final int    getPortNumber()   {return portNumber;}
    public final String getRIPId()        {return ripId;}
    public final int    getCascadeChannel() {return cascadeChannel;}
    public final String getDeviceID()     {return deviceId;}
    /**
     * Returns the derived display name, so an unnamed path still gets a label.
     */
    public final String getServerName()   {return getDisplayName();}
    public final String getUserName()     {return userName;}
    public final String getPassword()     {return password;}
    public final int    getLoginTimeOut() {return loginTimeOut;}
    public final int	getTcpPortNumber(){return tcpPortNumber;}

    // *************************************************************************
    // * FUNCTIONS
    // *************************************************************************
    private String getStringParam(String szValue) {
        int iComma = szValue.indexOf(",");
        int iSpace = szValue.indexOf(" ");
        int iFieldStart = 0;
        int iFieldEnd;

        if( (iComma >= 0) && (iSpace >= 0) ) {
            iFieldEnd = (iComma > iSpace) ? iSpace : iComma;
        } else if( iComma >= 0 ) {
            iFieldEnd = iComma;
        } else if( iSpace >= 0 ) {
            iFieldEnd = iSpace;
        } else {
            iFieldEnd = szValue.length();
        }

        return szValue.substring(iFieldStart, iFieldEnd);
    }

    /**
     * Uses the same cut as getStringParam; a non-numeric or empty field throws
     * NumberFormatException, which the constructor rethrows as ExceptionRequestFailed.
     */
    private int getIntParam(String szValue) throws NumberFormatException {
        int iComma = szValue.indexOf(",");
        int iSpace = szValue.indexOf(" ");
        int iFieldStart = 0;
        int iFieldEnd;

        if( (iComma >= 0) && (iSpace >= 0) ) {
            iFieldEnd = (iComma > iSpace) ? iSpace : iComma;
        } else if( iComma >= 0 ) {
            iFieldEnd = iComma;
        } else if( iSpace >= 0 ) {
            iFieldEnd = iSpace;
        } else {
            iFieldEnd = szValue.length();
        }

        return new Integer(szValue.substring(iFieldStart, iFieldEnd));
    }

    /**
     * Order of preference: server name, then RIP ID, then port number, then the default resource
     * string. The RIP ID or port is put into a resource pattern with the cascade channel when the
     * channel is positive; e.g. with no name, port 5 and channel 2, DSPath_DISPLAY_NAME_PORT is
     * formatted with "5" and "2".
     */
    public String getDisplayName() {
        String szDisplayName = serverName;

        if( szDisplayName.length() == 0 ) {
            if( ripId.length() > 0 ) {
                Object[] args;
                if( cascadeChannel > 0 ) {
                    args = new Object[]{ripId, Integer.toString(cascadeChannel)};
                    szDisplayName = MessageFormat.format(resources.getString("DSPath_DISPLAY_NAME_RIP"), args);
                } else {
                    szDisplayName = ripId;
                }
                return szDisplayName;
            }

            // Reached only when the RIP ID is empty; a port of 0 falls through to the default
            // label.
            if( portNumber > 0 ){
                Object[] args1;
                if( cascadeChannel > 0 ) {
                    args1 = new Object[]{Integer.toString(portNumber), Integer.toString(cascadeChannel)};
                    szDisplayName = MessageFormat.format(resources.getString("DSPath_DISPLAY_NAME_PORT"), args1);
                } else {
                    szDisplayName = Integer.toString(portNumber);
                }
                return szDisplayName;
            }

            szDisplayName = resources.getString("DSPath_DISPLAY_NAME_DEFAULT");
        }

        return szDisplayName;
    }

    public String toString() {
        return serverName + "_" + ipAddress + "_" + deviceId + "_" + ripId + "_" + Integer.toString(portNumber) + "_" + Integer.toString(cascadeChannel);
    }

    /**
     * Address and RIP ID are matched ignoring case, port and channel exactly; device ID, server
     * name and credentials are not compared. A null argument throws NullPointerException.
     */
    public boolean areEqual(DSPath otherPath) {
        boolean areEqual = false;
        
        if(ipAddress.equalsIgnoreCase(otherPath.ipAddress)) {
            if(ripId.equalsIgnoreCase(otherPath.ripId)) {
                if(portNumber == otherPath.portNumber) {
                    if(cascadeChannel == otherPath.cascadeChannel) {
                        areEqual = true;
                    }
                }
            }
        }
        
        return areEqual;
    }
}
