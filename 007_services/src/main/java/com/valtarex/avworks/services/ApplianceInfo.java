package com.valtarex.avworks.services;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.exceptions.ExceptionNotSupported;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

@SuppressWarnings("serial")
public class ApplianceInfo extends UnitInfo implements CommonDatabasePropertyKeys 
{
    // member vars
    private int     productID;
    private int     nmmID;
    private boolean ampSupported;
    private String readCommunity;
    private String writeCommunity;

    /**
     * Constructor.
     * 
     * @param unitID
     * @param name
     * @param type
     * @param productID
     * @param customField1
     * @param customField2
     * @param readCommunity
     * @param writeCommunity
     * @param nmmID
     * @param ampSupported
     */
    public ApplianceInfo(int unitID, String name, String type, int productID, String customField1,
            String customField2, String readCommunity, String writeCommunity, int nmmID,
            boolean ampSupported)
    {
        // Delegates with an empty browser URL.
        this(unitID, name, type, productID, customField1, customField2, readCommunity,
                writeCommunity, nmmID, ampSupported, "");
    }

    /**
     * Constructor.
     * 
     * @param unitID The ID of this appliance.
     * @param name The appliance's name.
     * @param type This is the appliance type, typically (although not necessarily)
     * corresponding to the name of the supporting NetworkModuleManager plug-in.
     * @param productID
     * @param customField1
     * @param customField2
     * @param readCommunity
     * @param writeCommunity
     * @param nmmID
     * @param ampSupported
     * @param browserURL
     */
    public ApplianceInfo(int unitID, String name, String type, int productID, String customField1,
            String customField2, String readCommunity, String writeCommunity, int nmmID,
            boolean ampSupported, String browserURL)
    {
        super(unitID, name, type, customField1, customField2, browserURL);
        this.productID = productID;
        this.readCommunity = readCommunity;
        this.writeCommunity = writeCommunity;
        this.nmmID = nmmID;
        this.ampSupported = ampSupported;
    }

    /**
     * Constructs a copy of an existing ApplianceInfo.
     * @param applianceInfo the appliance to copy
     */
    public ApplianceInfo(ApplianceInfo applianceInfo)
    {
        // The copy is given the default appliance icon path, the same path that getDefaultIcon
        // returns.
        super(applianceInfo,"/com/valtarex/avworks/explorer/defaultappliance16.gif");

        this.nmmID = applianceInfo.getNmmID();
        this.productID = applianceInfo.getProductID();
        this.ampSupported = applianceInfo.isAmpSupported();
        this.readCommunity = applianceInfo.getReadCommunity();
        this.writeCommunity = applianceInfo.getWriteCommunity();
    }

    /**
     * Returns true if the UnitInfo represents an appliance, like an SPC# or an ACS###. This currently
     * always returns true.
     */
    public boolean isAppliance()
    {
        return true;
    }
    
    protected String getDefaultIcon()
    {
        return "/com/valtarex/avworks/explorer/defaultappliance16.gif";
    }
    
    public String getBrowserURL()
	{
    	try {
    		// The browser URL is read from the properties store, not from the superclass field.
    		// Any request failure yields "".
    		return AppliancePropertiesDb.getStringValue(getID(), "BROWSER_URL", "");
    	} catch (ExceptionRequestFailed ex) {
    		Trace.logInfo("ApplianceInfo.getBrowserURL",
    		        ex.getMessage() + ": returning ''");
    		return "";
    	}
	}


    public void setBrowserURL(String browserURL) 
    throws ExceptionRequestFailed
    {
        super.setBrowserURL(browserURL);
        // The superclass value is updated before the store write. If the write throws, the
        // in-memory value has changed but the stored one has not.
        AppliancePropertiesDb.setValue(getID(), "BROWSER_URL", browserURL);        
    }
    
    public void setType(String type)
    {
        // Exposes the superclass's doSetType publicly for appliances.
        doSetType(type);
    }
    
    public int getProductID()
    {
        return productID;
    }
    
    /**
     * Sets the product ID associated with this appliance.
     * 
     * @param productID
     *            The product ID associated with this appliance
     */
    public void setProductID(int productID)
    {
        this.productID = productID;
    }
    
    /**
     * Returns the SNMP Read Community String for this appliance.
     * 
     * @return the SNMP Read Community String for this appliance
     */
    public String getReadCommunity()
    {
        return readCommunity;
    }
    
    /**
     * Sets the SNMP Read Community String for this appliance.
     * 
     * @param readCommunity
     *            The SNMP Read Community String for this appliance
     */
    public void setReadCommunity(String readCommunity)
    {
        this.readCommunity = readCommunity;
    }
    
    /**
     * Returns the SNMP Write Community String for this appliance.
     * 
     * @return the SNMP Write Community String for this appliance
     */
    public String getWriteCommunity()
    {
        return writeCommunity;
    }
    
    /**
     * Sets the SNMP Write Community String for this appliance.
     * 
     * @param writeCommunity
     *            The SNMP Write Community String for this appliance
     */
    public void setWriteCommunity(String writeCommunity)
    {
        this.writeCommunity = writeCommunity;
    }
    
    /**
     * Returns the NMM ID for the network module manager that is managing this appliance.
     * 
     * @return the NMM ID for the network module manager that is managing this appliance
     */
    public int getNmmID()
    {
        return nmmID;
    }
    

    /**
     * Returns true if this appliance is an AMP, else false
     * 
     * @return true if this appliance is an AMP, else false
     */
    public boolean isAmpSupported()
    {
        return ampSupported;
    }
    
    // access the AppliancePropertiesDb to retrieve the telnet information
    public int getTelnetPort()
    {
    	try {
    		// 0 stands for "no port stored". It is also returned when the stored value is not a
    		// number or the request fails.
    		return AppliancePropertiesDb.getIntegerValue(getID(), "TELNET_PORT", 0);
    	} catch (NumberFormatException ex) {
    		Trace.logInfo("ApplianceInfo.getTelnetPort",
    		        "found bogus port# " + ex.getMessage() + ": returning 0");
    		return 0;
    	} catch (ExceptionRequestFailed ex) {
    		Trace.logInfo("ApplianceInfo.getTelnetPort",
    		        ex.getMessage() + ": returning 0");
    		return 0;
    	}
    }

    public void setTelnetPort(int port) throws ExceptionRequestFailed
    {
    	// Writing 0 removes the key instead of storing 0, so the getter falls back to its default
    	// of 0.
    	if (port == 0) {
    		AppliancePropertiesDb.removeValue(getID(), "TELNET_PORT");
    	} else {
    		AppliancePropertiesDb.setValue(getID(), "TELNET_PORT", port);
    	}
    }

    public boolean getUseDefaultTelnet()
    {
    	try {
    		// Defaults to true when the key is absent or the request fails.
    		return AppliancePropertiesDb.getBooleanValue(getID(), 
    				"TELNET_USE_DEFAULT", 
    				true);
    	} catch (ExceptionRequestFailed ex) {
    		Trace.logInfo("ApplianceInfo.getUseDefaultTelnet", 
    				"DB Request failed: returning true by default");
    		return true;
    	}
    }
    
    public void setUseDefaultTelnet(boolean value) throws ExceptionRequestFailed
    {
    	AppliancePropertiesDb.setValue(getID(),
    			"TELNET_USE_DEFAULT",
    			value);
    }
    
    public boolean getUseBuiltinTelnet()
    {
    	try {
    		// Same default-true rule as getUseDefaultTelnet.
    		return AppliancePropertiesDb.getBooleanValue(getID(), 
    				"TELNET_USE_BUILTIN", 
    				true);
    	} catch (ExceptionRequestFailed ex) {
    		Trace.logInfo("ApplianceInfo.getUseBuiltintTelnet", 
    				"DB Request failed: returning true by default");
    		return true;
    	}
    }
    
    public void setUseBuiltinTelnet(boolean value) throws ExceptionRequestFailed
    {
    	AppliancePropertiesDb.setValue(getID(),
    			"TELNET_USE_BUILTIN",
    			value);
    }
    
    public boolean getTelnetLoginWindow()
    {
    	try {
    		// Defaults to false when the key is absent or the request fails.
    		return AppliancePropertiesDb.getBooleanValue(getID(), 
    				"TELNET_SHOW_LOGIN_WINDOW", 
    				false);
    	} catch (ExceptionRequestFailed ex) {
    		Trace.logInfo("ApplianceInfo.getUseBuiltintTelnet", 
    				"DB Request failed: returning false by default");
    		return false;
    	}
    }

    public void setTelnetLoginWindow(boolean value) throws ExceptionRequestFailed
    {
    	AppliancePropertiesDb.setValue(getID(),
    			"TELNET_SHOW_LOGIN_WINDOW",
    			value);
    }

    // access the AppliancePropertiesDb to retrieve 3rd party telnet command information
    public String getTelnetApplicationPath()
    {
    	try {
    		// null means no external telnet program is configured; the same null is returned on
    		// failure.
    		return AppliancePropertiesDb.getStringValue(getID(), 
    				"TELNET_APPLICATION", null);
    	} catch (ExceptionRequestFailed ex) {
    		Trace.logInfo("ApplianceInfo.getTelnetApplicationPath", 
    				"DB Request failed: returning null by default");
    		return null;
    	}
    }
    public void setTelnetApplicationPath(String value) throws ExceptionRequestFailed
    {
    	AppliancePropertiesDb.setValue(getID(),
    			"TELNET_APPLICATION",
    			value);
    }

    public String getTelnetCommandLineArgs()
    {
    	try {
    		// null when no arguments are stored or the request fails.
    		return AppliancePropertiesDb.getStringValue(getID(), 
    				"TELNET_APPLICATION_ARGS", 
    				null);
    	} catch (ExceptionRequestFailed ex) {
    		Trace.logInfo("ApplianceInfo.getTelnetCommandLineArgs", 
    				"DB Request failed: returning null by default");
    		return null;
    	}
    }

    public void setTelnetCommandLineArgs(String value) throws ExceptionRequestFailed
    {
    	AppliancePropertiesDb.setValue(getID(),
    			"TELNET_APPLICATION_ARGS",
    			value);
    }

    public boolean getTelnetLaunchCommandWindow()
    {
    	try {
    		// Defaults to false when absent or on failure.
    		return AppliancePropertiesDb.getBooleanValue(getID(), 
    				"TELNET_LAUNCH_IN_WINDOW", 
    				false);
    	} catch (ExceptionRequestFailed ex) {
    		Trace.logInfo("ApplianceInfo.getTelnetLaunchCommandWindow", 
    				"DB Request failed: returning false by default");
    		return false;
    	}
    }

    public void setTelnetLaunchCommandWindow(boolean value) throws ExceptionRequestFailed
    {
    	AppliancePropertiesDb.setValue(getID(),
    			"TELNET_LAUNCH_IN_WINDOW",
    			value);
    }
    
    /**
	 * is a property supported
	 * 
	 * @return boolean - true if property is supported
	 */
    public boolean isPropertySupported(String propertyKey)
    {
        try{
            // Support is decided by the NMM that owns this appliance, for the "Appliance" scope.
            // Any lookup or request failure is logged and treated as unsupported.
            return NmmDb.getNmm(nmmID).isPropertySupported(getID(), "Appliance", propertyKey);
        } catch(ExceptionNoValue e) {
            Trace.logError("JPanelPropertiesNetworkTab", "Unable to load NMM with id " + getID(), e);
            return false;
        } catch(ExceptionNotSupported e2) {
            Trace.logError("JPanelPropertiesNetworkTab", e2.getMessage(), e2);
            return false;
        } catch (ExceptionRequestFailed e3) {
            Trace.logError("JPanelPropertiesNetworkTab", e3.getMessage(), e3);
            return false;
        }
    }

}
