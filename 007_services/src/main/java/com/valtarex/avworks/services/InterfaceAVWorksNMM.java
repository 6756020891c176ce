package com.valtarex.avworks.services;

import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.exceptions.ExceptionNotSupported;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.net.IpAddress;

import java.util.HashMap;

/**
 * The InterfaceAVWorksNMM interface controls the NMM Service.
 */
public interface InterfaceAVWorksNMM {
    
    /**
     * Initialize the NMM Service.
     * 
     * @throws ExceptionRequestFailed
     */
    void initialize() throws ExceptionRequestFailed;
    
    /**
     * Gets the id of the NMM Service.
     * 
     * @return the id of the NMM Service
     */
    int getID();
    
    /**
     * Opens the new appliance wizard.
     * 
     * @param driverSearchType
     *            the driver search type.
     * @throws ExceptionNotSupported
     * @throws ExceptionRequestFailed
     */
    boolean newApplianceWizard(int driverSearchType)
            throws ExceptionNotSupported, ExceptionRequestFailed;
    
    /**
     * Discovers an appliance at the specified address, using the protocol in
     * the name/value pairs send in the optional argument.
     * 
     * @param ipAddress is the ip address of the appliance to be discovered.
     * @param nameValuePairs is an HashMap&lt;String,String&gt; of name-value
     *     pairs to be sent to the appliance--but may include special options
     *     not sent to the appliance.
     * @return an appliance info from the appliance found.
     * @throws ExceptionNoValue if an appliance is not found.
     * @throws ExceptionNotSupported.
     */
    public ApplianceInfo discover(IpAddress ipAddress, HashMap nameValuePairs)
            throws ExceptionNoValue, ExceptionNotSupported;
    
    /**
     * Add the appliance to the configuration.
     * 
     * @param applianceInfo
     *            the appliance information to be set. If applianceInfo has an
     *            id, then the appliance exists, and will be reset with the new
     *            applianceInfo info. Else if the applianceInfo does not have an
     *            id, then a new appliance will be added.
     * @throws ExceptionNotSupported if the method is not supported.
     * @throws ExceptionRequestFailed if the request failed.
     */
    void addAppliance(ApplianceInfo applianceInfo) throws ExceptionNotSupported,
    ExceptionRequestFailed;
    
    /**
     * Remove the appliance from the NMM.
     * 
     * @param applianceId is the id of the appliance.
     * @throws ExceptionNotSupported if the method is not supported.
     * @throws ExceptionNoValue if appliance does not exist.
     * @throws ExceptionRequestFailed if the request failed.
     */
    void deleteAppliance(int applianceId, boolean resetPassword) throws ExceptionNotSupported,
    ExceptionNoValue, ExceptionRequestFailed;
    
    /**
     * Gets information about the appliance's last connection paths.
     * 
     * @param applianceId
     *            is an appliance id.
     * @return The last connection paths.
     * @throws ExceptionNotSupported
     *             if this is not supported.
     * @throws ExceptionNoValue 
     *             if the appliance id is not valid.
     */
    ConnectionPathInfo[] getConnectionPaths(int applianceId)
            throws ExceptionNotSupported, ExceptionNoValue;
    
    /**
     * Gets information about the appliance's last connection paths; the flag
     * indicates if the appliance's last connection paths should be
     * reestablished.
     * 
     * @param applianceId
     *            is an appliance id.
     * @param shouldReestablish
     *            is true if the appliance's last connection paths should be
     *            reestablished.
     * @return The last connection paths.
     * @throws ExceptionNotSupported
     *             if this is not supported.
     * @throws ExceptionNoValue
     *             if the appliance id is not valid.
     */
    ConnectionPathInfo[] getConnectionPaths(int applianceId,
            boolean shouldReestablish) throws ExceptionNotSupported,
    ExceptionNoValue;
    
    /**
     * This method sets the connection path to be used by the appliance.
     * 
     * @param connectionInfoPath
     *            is the connection path to be set for the appliance.
     * @param applianceId
     *            is the appliance id.
     * @throws ExceptionNotSupported
     *             if not supported.
     * @throws ExceptionRequestFailed
     *             if setting the path failed.
     */
    void setConnectionPath(ConnectionPathInfo connectionInfoPath,
            int applianceId) throws ExceptionNotSupported,
    ExceptionRequestFailed;
    
    /**
     * Removes the specified connection path from an appliance.
     * 
     * @param removeConnectionPathInfo
     *            specifies which path to remove.
     * @param applianceId
     *            is the appliance Id.
     * @throws ExceptionNotSupported
     *             if not supported.
     * @throws ExceptionRequestFailed
     *             if removing the path failed.
     */
    void removeConnectionPath(ConnectionPathInfo removeConnectionPathInfo,
            int applianceId) throws ExceptionNotSupported,
    ExceptionRequestFailed;

    /**
     * Gets a list of the specified action items;
     * 
     * @param applianceId applianceId whose action items to get.
     * @param actionName   the action name.
     * 
     * @return a list of the requested action items from the appliance.
     * @throws ExceptionRequestFailed thrown if the appliance had an internal error.
     * @throws ExceptionNoValue if the specified appliance was not found, or the appliance
     *  does not support the specified action.
     * @throws ExceptionNotSupported.
     */
    ActionItem[] getActionItems(int applianceId, String actionName)
            throws ExceptionNotSupported, ExceptionNoValue,
    ExceptionRequestFailed;

    /**
     *  Gets a list of the appliance action items.
     *  
     * @param applianceIds are the ids of the appliance.
     * @param actionName is the specific item requested.
     * 
     * @return a list of the requested action items.
     * @throws ExceptionRequestFailed thrown if the appliance
     *  had an internal error.
     * @throws ExceptionNoValue if any of the specified appliances were not
     *  found, or does not support the specified action.
     * @throws ExceptionNotSupported.
     */
    ActionItem[] getActionItems(int[] applianceIds, String actionName)
            throws ExceptionNotSupported, ExceptionNoValue,
    ExceptionRequestFailed;

    /** 
     * The performAction() method performs the action specified
     * in the specified ActionItem. 
     * 
     * @param applianceId is the appliance to perform a action on. 
     * @param actionName is the action to perform. 
     * @param actionItem is the data to send to the appliance. 
     * 
     * @throws ExceptionNotSupported.
     * @throws ExceptionRequestFailed if the appliance was not found.
     */
    void performAction(int applianceId, String actionName, ActionItem actionItem)
            throws ExceptionNotSupported, ExceptionRequestFailed;

    /**
     * The performAction() method performs the action specified by
     * the specified ActionItem.
     * 
     * @param selectedApplianceIds are the appliances to send the data to.
     * @param actionItem is the data to send to the appliances.
     * 
     * @throws ExceptionNotSupported.
     * @throws ExceptionRequestFailed if any of the appliances were not found.
     */
    void performAction(int[] selectedApplianceIds, String actionName, ActionItem actionItem)
            throws ExceptionNotSupported, ExceptionRequestFailed;

    /**
     * Notifies NMM that a list of appliances should be ignored.
     * 
     * @param applianceList is an array of hostnames.
     */
    void setIgnoredApplianceList(String[] applianceList)
            throws ExceptionNotSupported;

    /**
     * Checks whether the named property with the given value is supported on one appliance.
     */
    boolean isPropertySupported(int applianceId, String inName, String inValue)
            throws ExceptionNotSupported, ExceptionRequestFailed;

    /**
     * Checks support for a property by name alone, with no appliance given.
     */
    boolean isPropertySupported(String propertyName);
}
