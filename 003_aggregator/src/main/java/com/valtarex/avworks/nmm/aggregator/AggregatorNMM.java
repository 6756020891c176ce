package com.valtarex.avworks.nmm.aggregator;

import com.valtarex.avworks.explorer.InstallNewProducts;
import com.valtarex.avworks.nmm.avr.AvrNmmInterface;
import com.valtarex.avworks.nmm.common.AbstractNmmInterface;
import com.valtarex.avworks.nmm.common.AvctTrustAllProvider;
import com.valtarex.avworks.nmm.common.DatabaseHelper;
import com.valtarex.avworks.nmm.common.DiscoveryXmlHandler;
import com.valtarex.avworks.nmm.common.ViewerCmdLineHelper;
import com.valtarex.avworks.nmm.common.ViewerCmdLinePathInfo;
import com.valtarex.avworks.nmm.common.XmlActionInfo;
import com.valtarex.avworks.nmm.common.XmlDeviceInfo;
import com.valtarex.avworks.nmm.common.XmlDiscoveryInfo;
import com.valtarex.avworks.services.AVWorksBranding;
import com.valtarex.avworks.services.AVWorksEventBroadcaster;
import com.valtarex.avworks.services.AVWorksWindow;
import com.valtarex.avworks.services.AVWorksWindowManager;
import com.valtarex.avworks.services.ActionItem;
import com.valtarex.avworks.services.ApplianceInfo;
import com.valtarex.avworks.services.AppliancePropertiesDb;
import com.valtarex.avworks.services.AppliancesDb;
import com.valtarex.avworks.services.BrowserHelper;
import com.valtarex.avworks.services.ConnectionPath;
import com.valtarex.avworks.services.ConnectionPathInfo;
import com.valtarex.avworks.services.InterfaceInfo;
import com.valtarex.avworks.services.InterfaceViewer;
import com.valtarex.avworks.services.InterfacesDb;
import com.valtarex.avworks.services.ProductInfo;
import com.valtarex.avworks.services.ProductsDb;
import com.valtarex.avworks.services.PropertyInfo;
import com.valtarex.avworks.services.ServerInfo;
import com.valtarex.avworks.services.ServerPropertiesDb;
import com.valtarex.avworks.services.ServersDb;
import com.valtarex.avworks.services.UnitInfo;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.exceptions.ExceptionNotSupported;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.gui.dialogs.JDialogLogin;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.net.IpAddress;
import com.valtarex.lib.util.CachedCredentials;
import com.valtarex.lib.util.ExecuteCmd;
import com.valtarex.lib.util.ResourceManager;
import com.valtarex.lib.util.UsernamePassword;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;

/**
 * NMM interface for aggregator appliances
 */
public class AggregatorNMM extends AbstractNmmInterface {

    private static final HashMap sessionCache = new HashMap();

    static ResourceManager resources = ResourceManager.getManager("com.valtarex.avworks.nmm.aggregator.Res");

    int scanWindowCounter = 1;

    protected JDialogLogin loginDialog;

    private static ActionItem resyncActionItem = new ActionItem(3001, 3,
            AVWorksBranding.getImage("resyncAppIconKey", null), AggregatorNMM.resources.getString("AggregatorNMM_Resync_Label"),
            AggregatorNMM.resources.getString("AggregatorNMM_Resync_Tooltip"), false, true, true);

    /**
     * Constructor for the Aggregator NMM interface
     * 
     * @param sessionID id passed on to the base NMM
     * @param parent the main window to be associated with any additional windows
     *            created
     */
    public AggregatorNMM(int sessionID, Frame parent) {
        super(sessionID, parent);
        AvctTrustAllProvider.install();
        Trace.logInfo("AggregatorNMM:constructor", "AggregatorNMM constructed");
    }

    /**
     * Initialize NMM
     * 
     * @throws ExceptionRequestFailed if not successful
     */
    public final void initialize() throws ExceptionRequestFailed {
    // no initialization properties for aggregator NMM
    }

    /**
     * Launches NMM add appliance interface
     * 
     * @param parent which add wizard option to start off with
     * @return Returns true if successfully added devices
     * @throws ExceptionRequestFailed if request was not successful
     */
    public boolean newApplianceWizard(int parent) throws ExceptionRequestFailed {
        return AddApplianceWizard.showWizard(appFrame, parent, this);
    }

    /**
     * Perform instant Discover on a appliance at the specified address
     * 
     * @param addr IP address of appliance
     * @param params discovery parameters, filled up with the xml discovery
     *            properties
     * @return ApplianceInfo object with device information, otherwise throw
     *         exception
     * @throws ExceptionNoValue appliance did not respond or does not contain valid
     *             response
     */
    public final ApplianceInfo discover(IpAddress addr, HashMap params) throws ExceptionNoValue {
        String token = (String) params.get("SnmpCommunity");
        Trace.logInfo("AggregatorNMM", "discover(" + addr + ",\"" + token + "\")");
        DiscoveryXmlHandler.getXmlDiscoverProperties(params);
        params.put("IncludeOfflineRips", new Boolean(true));
        try {
            XmlDiscoveryInfo info;
            // read the discovery.xml from the device
            info = DiscoveryXmlHandler.readDiscoveryXml(addr.toString(), params);
            return checkApplianceInfo(info);
        } catch (ExceptionRequestFailed error) {
            throw new ExceptionNoValue(error.getMessage(), error.getCause());
        }
    }

    private ApplianceInfo checkApplianceInfo(XmlDiscoveryInfo i_info) throws ExceptionNoValue, ExceptionRequestFailed {
        int producttype = i_info.getProductID();
        if (isProductTypeIgnored(String.valueOf(producttype))) {
            Trace.logInfo("AvrNmmInterface:discover", "Product Type to be ignored, not discovered [" + producttype + "]");
            throw new ExceptionNoValue();
        }
        // Check add allowed flag of appliance in database
        ProductInfo prodInfo = ProductsDb.getProductInfo(producttype);

        // If we do not recognize this as for the aggregator nmm then skip it
        if ((prodInfo.getNmmID() != 3) && (i_info.getNmmID() != 3)) {
            Trace.logError("avrNmmInterface:discover", "Product ID " + producttype + " not supported by AVR NMM.");
            throw new ExceptionNoValue();
        }
        if (!prodInfo.isEnabled()) {
            Trace.logError("avrNmmInterface:discover", "Product Type " + producttype + " is not enabled.");
            throw new ExceptionNoValue();
        }
        if (!prodInfo.isAddAllowed()) {
            Trace.logError("avrNmmInterface:discover", "Product Type " + producttype + " does not support ADD.");
            throw new ExceptionNoValue();
        }
        return i_info;
    }

    /**
     * Add appliance based on the ApplianceInfo Object
     * 
     * @param i_info ApplianceInfo, either from this.discover() or a record whose
     *            discovery information is read again
     * @throws ExceptionRequestFailed if request was not successful
     */
    public final void addAppliance(ApplianceInfo i_info) throws ExceptionRequestFailed {
        // Check product type to be ignored
        if (isProductTypeIgnored(String.valueOf(i_info.getProductID()))) {
            Trace.logInfo("AggregatorNMM.addAppliance", "Product Type to be ignored, not added [" + i_info.getType() + "]");
            throw new ExceptionRequestFailed();
        }
        HashMap params = new HashMap();
        DiscoveryXmlHandler.getXmlDiscoverProperties(params);
        params.put("IncludeOfflineRips", new Boolean(true));

        if (i_info instanceof XmlDiscoveryInfo) {
            addAppliance((XmlDiscoveryInfo) i_info);
            if (JPanelAddWizardLocateNew.cancelled == 0) {
                return;
            }
        }
        XmlDiscoveryInfo info = DiscoveryXmlHandler.readDiscoveryXml(i_info.getAddress(), params);
        addAppliance(info);
    }

    private final void addAppliance(XmlDiscoveryInfo i_info) throws ExceptionRequestFailed {
        // first save the appliance to the database
        int oldID = i_info.getID();
        int newID = AppliancesDb.add(i_info);
        InstallNewProducts.installAggProduct(i_info.getProductID(), i_info.getType());

        i_info.setID(newID);
        AppliancePropertiesDb.setValue(newID, "defaultName", i_info.getDefaultName());
        AppliancePropertiesDb.setValue(newID, "ipSubnet", i_info.getSubnetMask());
        AppliancePropertiesDb.setValue(newID, "ipGateway", i_info.getGateway());
        AppliancePropertiesDb.setValue(newID, "vendor", i_info.getVendor());
        AppliancePropertiesDb.setValue(newID, "macAddress", i_info.getMacAddr());
        AppliancePropertiesDb.setValue(newID, "supportedActions", i_info.getSupportedActions());
        // update the appliance id's with the database assigned ids
        updateApplianceIDs(i_info.adapters, oldID, newID);
        // add the new switches
        addSwitches(i_info.switches, i_info.adapters);
        // then we add the servers an save the device properties to the database
        addServers(i_info.devices, i_info.adapters, i_info.actions);
        // add the interfaces
        addInterfaces(i_info.adapters);
        // and save the appliance actions to the database
        addApplianceActions(newID, i_info.actions);
        // mark that we have added an appliance to the AVWorks database
        AVWorksEventBroadcaster.fireDatabaseAppliancesAddedEvent(new UnitInfo[] { i_info });

        // Broadcast that some servers were added
        AVWorksEventBroadcaster.fireDatabaseServersAddedEvent((UnitInfo[]) i_info.devices.toArray(new UnitInfo[0]));
    }

    /**
     * Delete the specified remote appliance from the database
     * 
     * @param i_itemID appliance index number
     * @param i_forceConnection force flag passed on to the database helper
     * @throws ExceptionNoValue if the appliance could not be deleted
     * @throws ExceptionNotSupported if request is not supported by the NMM
     * @throws ExceptionRequestFailed if request was not successful, database problem
     */
    public final void deleteAppliance(int i_itemID, boolean i_forceConnection) throws ExceptionNotSupported,
            ExceptionNoValue, ExceptionRequestFailed {
        DatabaseHelper.deleteAppliance(i_itemID, i_forceConnection, 3);
    }

    /* --- topology methods --- */

    public final ConnectionPathInfo[] getConnectionPaths(int ripID) throws ExceptionNotSupported, ExceptionNoValue {
        String[] paths = ConnectionPath.getConnectionPaths(ripID, 3);
        String connectionType;
        try {
            connectionType = ServerPropertiesDb.getStringValue(ripID, "connectiontype");
        } catch (ExceptionRequestFailed ex) {
            connectionType = "";
        }
        return pathsToConnectionPathInfo(paths, connectionType);
    }

    public final ConnectionPathInfo[] getConnectionPaths(int ripID, boolean generate) throws ExceptionNotSupported, ExceptionNoValue {
        String[] paths = ConnectionPath.getConnectionPaths(ripID, generate, 3);
        return pathsToConnectionPathInfo(paths, ConnectionPathInfo.defaultConnectionType);
    }

    private ConnectionPathInfo[] pathsToConnectionPathInfo(String[] paths, String i_connectionType) {
        ConnectionPathInfo pathInfo[];
        if (paths == null) {
            pathInfo = new ConnectionPathInfo[0];
            if (JPanelAddWizardLocateNew.cancelled == 0) {
                return pathInfo;
            }
        }
        // Convert the path retrieved from the database to a connection
        // path info
        pathInfo = new ConnectionPathInfo[paths.length];
        for (int i = 0; i < paths.length; i++) {
            pathInfo[i] = new ConnectionPathInfo(paths[i], i_connectionType);
            if (JPanelAddWizardLocateNew.cancelled != 0) {
                break;
            }
        }
        return pathInfo;
    }

    public final void setConnectionPath(ConnectionPathInfo path, int ripID) throws ExceptionNotSupported, ExceptionRequestFailed {
        if ((path == null) || (path.getDescription() == null) || (path.getDescription().length() <= 0)) {
            Trace.logInfo("AggregatorNMM:setConnectionPath", "ERROR : Invalid ConnectionPathInfo");
            throw new ExceptionRequestFailed();
        }
        ConnectionPath.setConnectionPath(path.getDescription(), ripID);
    }

    public final void removeConnectionPath(ConnectionPathInfo path, int ripID) throws ExceptionNotSupported, ExceptionRequestFailed {
        if ((path == null) || (path.getDescription() == null) || (path.getDescription().length() <= 0)) {
            Trace.logInfo("AggregatorNMM:removeConnectionPath", "ERROR : Invalid ConnectionPathInfo");
            throw new ExceptionRequestFailed();
        }
        ConnectionPath.removeConnectionPath(path.getDescription(), ripID);
    }

    /* --- action methods --- */

    public final ActionItem[] getActionItems(int i_deviceID, String i_deviceType) throws ExceptionNotSupported,
            ExceptionNoValue, ExceptionRequestFailed {
        ArrayList actions = new ArrayList();
        Trace.logInfo("AggregatorNMM:getActionItems", "AggregatorNMM:getActionItems entered for Unit = " + i_deviceID);

        ServerInfo servInfo;
        XmlActionInfo action;
        XmlDeviceInfo deviceInfo;
        ApplianceInfo appliInfo;

        if (isApplianceType(i_deviceType)) {
            // If we are looking at the appliance then we are going to be looking in the
            // appliance properties table for actions
            actions.add(resyncActionItem);
            appliInfo = AppliancesDb.getApplianceInfo(i_deviceID);
            // Now we are going to go through the list of actions and add them to the
            // collection that we are going to pass back to the calling method

            XmlDiscoveryInfo discoveryInfo = new XmlDiscoveryInfo(appliInfo);

            PropertyInfo[] properties = AppliancePropertiesDb.getPropertyList(i_deviceID, "Action:");
            for (int i = 0; i < properties.length; i++) {
                action = new XmlActionInfo(properties[i].getValue());
                // We need to do a check for this action if supported by the appliance
                if (discoveryInfo.isActionSupported(action.getTag())) {
                    actions.add(action);
                }
                if (JPanelAddWizardLocateNew.cancelled != 0) {
                    break;
                }
            }
        } else {
            // If we are looking at the device then the actions come from the
            // appliance the device is connected to
            servInfo = ServersDb.getServerInfo(i_deviceID);

            deviceInfo = new XmlDeviceInfo(servInfo);

            PropertyInfo[] properties = AppliancePropertiesDb.getPropertyList(findApplianceFromServer(i_deviceID),
                    "Action:");

            for (int i = 0; i < properties.length; i++) {
                action = new XmlActionInfo(properties[i].getValue());

                if (deviceInfo.isActionSupported(action.getTag()) && (!action.getTag().equalsIgnoreCase("SCAN"))) {
                    actions.add(action);
                }
                if (JPanelAddWizardLocateNew.cancelled != 0) {
                    break;
                }
            }
        }

        ActionItem actionItems[] = new ActionItem[actions.size()];
        if (actions.size() > 0) {
            actions.toArray(actionItems);
        }
        Trace.logInfo("AggregatorNMM:getActionItems", "Unit = " + i_deviceID + ", count = " + actions.size());
        return actionItems;
    }

    public final ActionItem[] getActionItems(int[] i_deviceID, String i_deviceType) throws ExceptionNotSupported, ExceptionNoValue,
            ExceptionRequestFailed {
        if ((i_deviceID == null) || (i_deviceID.length <= 0)) {
            Trace.logInfo("AggregatorNMM:getActionItems", "ERROR : Invalid Unit Id Array");
            throw new ExceptionRequestFailed();
        }
        if (i_deviceID.length == 1) {
            return getActionItems(i_deviceID[0], i_deviceType);
        }
        return getScanActionsItems(i_deviceID, i_deviceType, 3);
    }

    public final void performAction(int i_deviceID, String i_deviceType, ActionItem i_action) throws ExceptionNotSupported,
            ExceptionRequestFailed {
        // Special handling of resync action item
        Trace.logInfo("AggregatorNMM.performAction", "performAction(" + i_deviceID + "," + i_deviceType + ","
                + i_action.getActionID() + ") Called");
        if (i_action.getActionID() != 3001) {
            ApplianceInfo i_applianceInfo = null;
            ServerInfo i_serverInfo = null;
            XmlDeviceInfo i_deviceInfo = null;
            XmlActionInfo i_actionInfo = (XmlActionInfo) i_action;
            try {
                setBusy(true);
                // here we check to see if we are dealing with a device or an appliance
                if (isApplianceType(i_deviceType)) {
                    // get information about the appliance to pass into the substitution
                    // method along with the arguments
                    i_applianceInfo = AppliancesDb.getApplianceInfo(i_deviceID);
                } else {
                    // get information about the device so that we can get the
                    // appliance the device is hanging off of
                    i_serverInfo = ServersDb.getServerInfo(i_deviceID);
                    i_applianceInfo = AppliancesDb.getApplianceInfo(findApplianceFromServer(i_deviceID));
                }

                // if the session may be needed, log in here
                if (AVWorksBranding.getBoolean("AGG_UserPass_Prompt", false)) {
                    String sessionID = getSessionID(i_applianceInfo, i_serverInfo);
                    if (sessionID == null) {
                        return;
                    }
                }
                // We now have the appliance info that we need to pass to the substitution
                String subst = performSubstitution(i_applianceInfo, i_serverInfo, i_actionInfo);
                Trace.logInfo("AggregatorNMM", "performAction : action url : " + i_actionInfo.getUrl());
                URL thisURL = null;
                String pathAndQuery = null;
                if (i_actionInfo.getUrl().startsWith("/")) {
                    pathAndQuery = i_actionInfo.getUrl() + subst;
                } else {
                    pathAndQuery = "/" + i_actionInfo.getUrl() + subst;
                }

                thisURL = null;
                if (i_actionInfo.getUrl().startsWith("/")) {
                    thisURL = new URL("https", i_applianceInfo.getAddress(), 443, i_actionInfo.getUrl() + subst);
                } else {
                    thisURL = new URL("https", i_applianceInfo.getAddress(), 443, "/" + i_actionInfo.getUrl() + subst);
                }

                Trace.logInfo("AggregatorNMM", "performAction url : " + thisURL.getHost() + thisURL.getPath());

                boolean launchBrowser = true;
                // if the action is a .jnlp then we first try to launch it with webstart
                if (i_actionInfo.getUrl().indexOf(".jnlp") > 0) {
                    URL wsURL = new URL("http", i_applianceInfo.getAddress(), 80, pathAndQuery);
                    String javaLauncher = "javaws";
                    // look for the launcher in the local jre
                    if (new File("." + File.separator + "jre" + File.separator + "bin" + File.separator + "javaws.exe").exists()) {
                        javaLauncher = "." + File.separator + "jre" + File.separator + "bin" + File.separator + "javaws";
                    } else {
                        // check to see if javaws exists without the extension
                        if (new File("." + File.separator + "jre" + File.separator + "bin" + File.separator + "javaws").exists()) {
                            javaLauncher = "." + File.separator + "jre" + File.separator + "bin" + File.separator + "javaws";
                        }
                    }
                    try {
                        // Now try to run webstart
                        Trace.logInfo("AggregatorNmm",
                                "performAction launching webstart:" + wsURL.getHost() + wsURL.getPath());
                        int rc = ExecuteCmd.execute(javaLauncher, "-Xnosplash " + wsURL.toString(), false, false);
                        // a zero rc means the launch of the application via webstart
                        // was successful
                        if (rc == 0) {
                            launchBrowser = false;
                        }
                    } catch (Exception error) {
                        Trace.logError("AggregatorNMM", "Unabled to launch webstart: "
                                + wsURL.getHost() + wsURL.getPath(), error);
                    }
                }
                if (launchBrowser) {
                    thisURL = null;
                    thisURL = new URL("https", i_applianceInfo.getAddress(), 443, pathAndQuery);
                    Trace.logInfo("AggregatorNmm", "performAction launching browser:" + thisURL.getHost() + thisURL.getPath());
                    // launch the url with the browser helper
                    BrowserHelper browser = new BrowserHelper(appFrame, thisURL.toString());
                    browser.launchBrowser();

                }
                return;
            } catch (ExceptionNoValue enove) {
                Trace.logError("AggregatorNMM", "Cannot find appliance record", enove);
                throw new ExceptionRequestFailed(enove);
            } catch (MalformedURLException murle) {
                Trace.logError("AggregatorNMM", "Cannot construct URL http://" + i_applianceInfo.getAddress() + i_actionInfo.getUrl(),
                        murle);
                Message.invokeLater(appFrame, resources.getString("AggregatorNMM_Unable_to_launch_browser"));
                throw new ExceptionRequestFailed(murle);
            } finally {
                setBusy(false);
            }
        } else {
            Trace.logInfo("AggregatorNMM", "performAction : resync appliance.");
            try {
                ResyncWizard.showWizard((JFrame) appFrame, AppliancesDb.getApplianceInfo(i_deviceID));
            } catch (ExceptionNoValue error) {
                throw new ExceptionRequestFailed(error);
            }
        }
    }

    public void setBusy(boolean i_busy) {
        if (appFrame == null) {
            return;
        }
        final Component glassPane = ((JFrame) appFrame).getGlassPane();
        final boolean busy = i_busy;
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                if (busy) {
                    glassPane.setVisible(true);
                    ((JFrame) appFrame).setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                } else {
                    glassPane.setVisible(false);
                    ((JFrame) appFrame).setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }
            }
        });
    }

    public final void performAction(int[] i_deviceID, String i_deviceType, ActionItem i_action) throws ExceptionNotSupported,
            ExceptionRequestFailed {
        // If the unit type passed in is not an explorer unit type then throw
        // an exception
        if (!isExplorerUnitType(i_deviceType)) {
            Trace.logInfo("AggregatorNmm:performAction", "ERROR : Invalid Unit Type passed [" + i_deviceType + "]");
            throw new ExceptionRequestFailed();
        }

        // return request failed when no server paths were selected
        if ((i_deviceID == null) || (i_deviceID.length <= 0)) {
            Trace.logInfo("AggregatorNmm:performAction", "ERROR : Invalid Unit Id Array");
            throw new ExceptionRequestFailed();
        }

        if (i_deviceID.length == 1) {
            performAction(i_deviceID[0], i_deviceType, i_action);
        } else {
            // for a multiple selection only the scan action is supported
            if (isApplianceType(i_deviceType)) {
                Trace.logInfo("AggregatorNmm:performAction", "NOTE : No actions supported for multiple appliances");
                throw new ExceptionNotSupported();
            }
            switch (i_action.getActionID()) {
                case -4:
                    scanVideo(i_deviceID);
                    return;
                default:
                    break;
            }
            Trace.logInfo("AvrNmmInterface:performAction", "ERROR : Invalid action for servers ["
                    + i_action.getActionID() + "]");
            throw new ExceptionNotSupported();
        }
    }

    private String getSessionID(ApplianceInfo appInfo, ServerInfo server) {
        Trace.logInfo("AggregatorNmm", "getSessionID entered");
        XmlActionInfo weblogin = null;
        try {
            weblogin = (XmlActionInfo) findWebLoginAction(appInfo.getID());
        } catch (Exception e) {
            Trace.logInfo("AggregatorNmm:getSessionID", "NOTE : Unable to get action items");
            sessionCache.remove(appInfo.getAddress());
            return "";
        }

        UsernamePassword origCredentials = CachedCredentials.getCredentials();
        UsernamePassword saveCredentials = new UsernamePassword(origCredentials);
        String result = null;
        boolean first = true;
        while (result == null) {
            String responseString = "";
            int status = 80;
            try {
                HttpClient httpClient = new HttpClient();
                httpClient.getHostConfiguration().setHost(appInfo.getAddress(), 443, "https");
                httpClient.getHttpConnectionManager().getParams().setParameter(
                        "http.connection.timeout", new Integer(5 * 1000));
                String thisUrl = weblogin.getUrl();
                if (!thisUrl.startsWith("/")) {
                    thisUrl = "/" + thisUrl;
                }
                PostMethod post = new PostMethod(thisUrl);

                NameValuePair params[] = getNameValuePairs(appInfo, server, weblogin);
                Trace.logInfo("AggregatorNMM", "Web Login: " + thisUrl);
                for (int i = 0; i < params.length; i++) {
                    // only the parameter names are logged, the values may hold credentials
                    Trace.logInfo("AggregatorNMM", "Web Login: " + params[i].getName());
                }
                post.setRequestBody(params);
                httpClient.executeMethod(post);
                post.getStatusLine().toString();

                status = post.getStatusCode();
                responseString = post.getResponseBodyAsString();
                Trace.logInfo("AggregatorNMM", "Web Login Body: " + responseString);

                if ((status == 200) || (status == 202) || (status == 302)) {
                    result = extractSession(weblogin, responseString);
                }
                post.releaseConnection();

                if (((status == 200) || (status == 202) || (status == 302)) && (result != null)) {
                    // We got a valid login
                    CachedCredentials.setCredentials(origCredentials);
                    sessionCache.put(appInfo.getAddress(), result);
                    Trace.logInfo("AggregatorNmm", "getSessionID returning session");
                    return result;
                }

                // If we got a non-valid login then we need to handle specific cases
                if (status == 401) {
                    // we don't want to popup this if it's the first time around with
                    // blanks, that means they're trying to see if logging in is needed
                    if (first && (origCredentials.getUsername().length() <= 0)) {
                        // the user/password is not correct
                    } else {
                        // put up a message saying that the username/password is not valid
                        Trace.logError("AggregatorNMM", "Failed login. Reason: Unknown User or Password");
                        Message.show(appFrame, resources.getString("AggregatorNMM_Login_failure_Bad_username"));
                    }
                    first = false;
                } else if (status == 403) {
                    // the user is not allowed to log in because they don't have enough
                    // permissions
                    Trace.logError("AggregatorNMM", "Failed login. Reason: User does not have sufficient access rights");
                    Message.show(appFrame, resources
                            .getString("AggregatorNMM_Login_failure_User_Access_Denied"));
                } else if (status == 404) {
                    // the device couldn't be found
                    Trace.logError("AggregatorNMM", "Failed login. Reason: connection failure");
                    Message.show(appFrame, resources
                            .getString("AggregatorNMM_Login_failure_connection"));
                } else {
                    // some other HTTP error has happened
                    Trace.logError("AggregatorNMM", "Failed login. Reason: HTTP Error: " + status);
                    Object args[] = { new Integer(status) };
                    String message = MessageFormat.format(resources
                            .getString("AggregatorNMM_Login_failure_HTTP_Error"), args);
                    Message.show(appFrame, message);
                }
            } catch (Exception e) {
                // the login request could not be completed
                Trace.logError("AggregatorNMM", "Failed login. Reason: connection failure");
                Message.show(appFrame, resources
                        .getString("AggregatorNMM_Login_failure_connection"));
                Trace.logInfo("AggregatorNmm", "getSessionID returning: null");
                return null;
            }

            loginDialog = null;
            if (loginDialog == null) {
                ResourceManager common = ResourceManager
                        .getManager("com.valtarex.avworks.nmm.common.Res");
                try {
                    loginDialog = new JDialogLogin(appFrame, common
                            .getString("AsmpConnection_Login"), origCredentials);
                } catch (Exception e) {
                    Trace
                            .logError("AggregatorNMM", "Cannot construct user login dialog",
                                    e);
                }
            }
            loginDialog.setVisible(true);
            if (loginDialog.wasOkPressed()) {
                CachedCredentials.setCredentials(origCredentials);
            } else {
                loginDialog = null;
                // User pushed cancel
                CachedCredentials.setCredentials(saveCredentials);
                Trace.logInfo("AggregatorNmm", "getSessionID returning: null");
                return null;
            }
        }

        Trace.logInfo("AggregatorNmm", "getSessionID returning: " + result);
        return result;
    }

    private String extractSession(XmlActionInfo weblogin, String responseString) {
        if (weblogin == null) {
            Trace.logInfo("AggregatorNmm:extractSession", "NOTE : no action specified");
            return null;
        }

        String result = null;

        String keyWord = "websessionid";
        String name = weblogin.argsReverseLookup(keyWord);
        if (name == null) {
            Trace.logInfo("AggregatorNmm:extractSession",
                    "NOTE : no websessionid specified in the action");
            return result;
        }

        name = name + "=";
        name = name.toLowerCase();
        String lines[] = responseString.split("<[^>]*>");
        for (int i = 0; i < lines.length; i++) {
            int j = lines[i].toLowerCase().indexOf(name);
            if (j > -1) {
                j += name.length();
                result = lines[i].substring(j).trim();
                break;
            }
        }
        return result;
    }

    public final ActionItem findWebLoginAction(int ripID) throws ExceptionNotSupported, ExceptionNoValue, ExceptionRequestFailed {
        ArrayList actions = new ArrayList();
        Trace.logInfo("AggregatorNMM:findWebLoginAction",
                "AggregatorNMM:findWebLoginAction entered for Unit = " + ripID);

        ApplianceInfo appliInfo;
        XmlActionInfo action;
        XmlDiscoveryInfo applianceInfo;

        // The actions are looked up in the appliance properties table
        appliInfo = AppliancesDb.getApplianceInfo(ripID);

        applianceInfo = new XmlDiscoveryInfo(appliInfo);

        PropertyInfo[] properties = AppliancePropertiesDb.getPropertyList(ripID, "Action:");
        for (int i = 0; i < properties.length; i++) {
            action = new XmlActionInfo(properties[i].getValue());
            if (action.getTag().equalsIgnoreCase("weblogin")) {
                return action;
            }
            if (JPanelAddWizardLocateNew.cancelled != 0) {
                break;
            }
        }
        throw new ExceptionNoValue();

    }

    /**
     * Performs the scan functionality for the specified unit IDs
     * 
     * @param i_unitIDs Array of unit IDs for which scan functionality is needed
     */
    private void scanVideo(int[] i_unitIDs) throws ExceptionRequestFailed {
        // First I need to build up the information needed to connect to the
        // vsp application and
        // then I need to issue the launch with the list of servers provided
        try {
            appFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            ViewerCmdLinePathInfo conInfo[] = ViewerCmdLineHelper.getCmdLinePathInfo(i_unitIDs[0]);

            String connType = "";
            if (conInfo != null && conInfo.length > 0) {
                conInfo[0].getIpAddress();
            }
            String connArg = "conn=AVSP-SSL";
            String modeArg = "mode=scan";
            ServersDb.getServerInfo(i_unitIDs[0]);

            Object args[] = {
                AVWorksBranding.getString("vsvProductName", resources
                        .getString("AggregatorNMM_Video_Session_Viewer")) };

            // Here we see if we have opened any scan viewer windows
            // this will provide the sequence number for the viewer window title

            int openWindows = 0;
            AVWorksWindow[] windows = AVWorksWindowManager.getRegisteredWindows(true);

            for (int i = 0; i < windows.length; i++) {
                if (windows[i].getWindowType() == 8) {
                    openWindows++;
                }
                if (JPanelAddWizardLocateNew.cancelled != 0) {
                    break;
                }
            }
            // Since there are no open scan windows then we are going to reset the
            // counter
            if (openWindows == 0) {
                scanWindowCounter = 1;
            }

            String applicationNameArg = "application_name=avworks";
            String titleArg = "title=\"" + resources.getString("AggregatorNMM_SCANVIEW_TITLE") + " "
                    + (scanWindowCounter++) + "\"";

            String userArg = "user=" + CachedCredentials.getUsername();
            String pwdArg = "password=" + CachedCredentials.getPassword();

            String ifaceArg = "ifaceviewer3=com.valtarex.avworks.services.InterfaceViewerAVWorks";

            // Now we have enough information to start the creation of our argument
            // builder
            Vector cmdArgs = new Vector();
            cmdArgs.add(modeArg);
            cmdArgs.add(titleArg);
            cmdArgs.add(userArg);
            cmdArgs.add(pwdArg);
            cmdArgs.add(ifaceArg);
            cmdArgs.add(connArg);
            cmdArgs.add(applicationNameArg);

            // now lets generate all of the switch argument for the selected units
            for (int i = 0; i < i_unitIDs.length; i++) {
                // Now convert the required paths required to video
                conInfo = ViewerCmdLineHelper.getCmdLinePathInfo(i_unitIDs[i]);

                for (int j = 0; j < conInfo.length; j++) {
                    int loginTimeout = AvrNmmInterface.getLoginTimeout(conInfo[j].getApplianceID(), true);
                    conInfo[j].setLoginTimeout(loginTimeout);
                    if (JPanelAddWizardLocateNew.cancelled != 0) {
                        break;
                    }
                }
                // Create the path arguments for the video client
                String paths[] = ViewerCmdLineHelper.createPathArguments(conInfo);

                // check the paths to determine if we need to continue
                if (paths == null) {
                    throw new ExceptionRequestFailed();
                }

                // Now append the paths for the target to the main argument list
                for (int j = 0; j < paths.length; j++) {
                    cmdArgs.add(paths[j]);
                    if (JPanelAddWizardLocateNew.cancelled != 0) {
                        break;
                    }
                }
                if (JPanelAddWizardLocateNew.cancelled != 0) {
                    break;
                }
            }

            // Transfer the given argument list to an array
            String vsvArgs[] = new String[cmdArgs.size()];
            cmdArgs.copyInto(vsvArgs);

            // Start the viewer in this process with the argument list, in another thread
            new Thread(new Runnable() {

                String m_vsvArgs[] = null;

                public void run() {
                    try {
                        InterfaceViewer.main(m_vsvArgs);
                    } catch (Exception e) {
                        // failures of the viewer launch are not reported
                    }
                }

                public Runnable init(String i_vsvArgs[]) {
                    this.m_vsvArgs = i_vsvArgs;
                    return this;
                }
            }.init(vsvArgs)).start();
            appFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        } catch (ExceptionRequestFailed e) {
            String message = MessageFormat.format(resources
                    .getString("AggregatorNMM_Appliance_not_available"), new Object[] {
                AVWorksBranding.getApplianceName(true), e.getMessage() });
            Message.show(appFrame, message);
            appFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        } catch (Exception e) {
            String message = MessageFormat.format(resources
                    .getString("AggregatorNMM_Appliance_not_available"), AVWorksBranding
                    .getApplianceName(true), resources.getString("AggregatorNMM_Unknown_error"));
            Message.show(appFrame, message);
            appFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * This will find the appliance that a RIP is hanging off of
     * 
     * @param serverID - the RIP ID
     * @return the Appliance containing connections to this RIP
     */
    public static int findApplianceFromServer(int serverID) throws ExceptionNoValue, ExceptionRequestFailed {
        ServerInfo servInfo = ServersDb.getServerInfo(serverID);
        // check to see if the RIP is hanging off of an appliance or directly attached
        InterfaceInfo infos[] = InterfacesDb.getInterfaceInfoList("WHERE ( CONN_ID=" + Integer.toString(serverID) + ")");
        if (infos.length == 0) {
            throw new ExceptionNoValue();
        }
        for (int i = 0; i < infos.length; i++) {
            InterfaceInfo infInfo = infos[i];
            try {
                ApplianceInfo appInfo = AppliancesDb.getApplianceInfo(infInfo.getApplianceID());
                // we now have an appliance record so we can determine if the connection
                // is hanging off or it is directly connected
                if ((infInfo.getConnType() == 1) && (appInfo.getProductID() == -1)) {
                    // the connection is off an appliance then we need to find the
                    // appliance that is hanging off of the appliance
                    return findApplianceFromAppliance(infInfo.getApplianceID());
                }
                // If the connection to the device is directly attached to the appliance then
                // return the appliance
                if (infInfo.getConnType() == 1) {
                    return infInfo.getApplianceID();
                }
            } catch (Exception e) {
                return infInfo.getApplianceID();
            }
            if (JPanelAddWizardLocateNew.cancelled != 0) {
                break;
            }
        }
        return serverID;
    }

    /**
     * Find the appliance that an appliance hangs off of.
     * 
     * @param applianceID - the ID of the start appliance of the traversal
     * @return the appliance containing connections to this appliance
     */
    public static int findApplianceFromAppliance(int applianceID) throws ExceptionNoValue, ExceptionRequestFailed {
        AppliancesDb.getApplianceInfo(applianceID);
        // find the appliance that hangs directly off of the device
        InterfaceInfo infos[] = InterfacesDb
                .getInterfaceInfoList("WHERE ( CONN_ID=" + Integer.toString(applianceID) + " AND CONN_TYPE="
                        + Integer.toString(2) + ")");
        if (infos.length == 0) {
            throw new ExceptionNoValue();
        }
        for (int i = 0; i < infos.length; i++) {
            InterfaceInfo infInfo = infos[i];
            try {
                ApplianceInfo appInfo = AppliancesDb.getApplianceInfo(infInfo.getApplianceID());
                // we now have the appliance information then we need to check to see if we can
                // find a connection to an appliance
                if (appInfo.getProductID() == -1) {
                    // now that we have the new appliance id we call the method again so
                    // that we can check it for connections
                    return findApplianceFromAppliance(infInfo.getApplianceID());
                }
                // If the connection is directly attached to the appliance then
                // return the appliance
                if (infInfo.getConnType() == 2) {
                    return infInfo.getApplianceID();
                }
            } catch (Exception e) {
                return infInfo.getApplianceID();
            }
            if (JPanelAddWizardLocateNew.cancelled != 0) {
                break;
            }
        }
        return applianceID;
    }

    /**
     * Performs any necessary replacements in the action string based on values in the
     * appliance and the unit info objects
     * 
     * @param applianceInfo - the appliance where the action will be performed
     * @param serverInfo - the server where the action is being performed
     * @param actionInfo - the action that contains the URL and the parameters
     * @return String - a string to appended to the URL
     */
    public String performSubstitution(ApplianceInfo applianceInfo, ServerInfo serverInfo, XmlActionInfo actionInfo) {
        StringBuffer actionURL = new StringBuffer("");
        HashMap map = actionInfo.getArguments();
        if (map.isEmpty() == true) {
            return actionURL.toString();
        }
        Iterator iter = map.keySet().iterator();
        XmlDiscoveryInfo discInfo = new XmlDiscoveryInfo(applianceInfo);
        // use the global cached credentials so that it does not prompt
        // for any credentials if used
        UsernamePassword uP = CachedCredentials.getCredentials();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            String argtype = (String) map.get(key);
            String arg = "";
            try {
                if (argtype.equalsIgnoreCase("id")) {
                    arg = key + "=" + Integer.toString(applianceInfo.getID());
                } else if (argtype.equalsIgnoreCase("name")) {
                    if (serverInfo != null) {
                        arg = key + "=" + replaceSpaces(serverInfo.getName());
                    } else {
                        arg = key + "=" + replaceSpaces(applianceInfo.getName());
                    }
                } else if (argtype.equalsIgnoreCase("type")) {
                    arg = key + "=" + applianceInfo.getType();
                } else if (argtype.equalsIgnoreCase("vendor")) {
                    arg = key + "=" + discInfo.getVendor();
                } else if (argtype.equalsIgnoreCase("macAddress")) {
                    arg = key + "=" + discInfo.getMacAddr();
                } else if (argtype.equalsIgnoreCase("ipAddress")) {
                    if (serverInfo != null) {
                        // For a device the information comes from the viewer command
                        // line path info
                        ViewerCmdLinePathInfo servers[] = ViewerCmdLineHelper
                                .getCmdLinePathInfo(serverInfo.getID());
                        if (servers[0].getIpAddress().length() == 0) {
                            arg = key + "=0.0.0.0";
                        } else {
                            arg = key + "=" + servers[0].getIpAddress();
                        }
                    } else {
                        arg = key + "=" + applianceInfo.getAddress();
                    }
                } else if (argtype.equalsIgnoreCase("ipSubnet")) {
                    arg = key + "=" + discInfo.getSubnetMask();
                } else if (argtype.equalsIgnoreCase("ipGateway")) {
                    arg = key + "=" + discInfo.getGateway();
                } else if (argtype.equalsIgnoreCase("port")) {
                    if (serverInfo != null) {
                        ViewerCmdLinePathInfo servers[] = ViewerCmdLineHelper
                                .getCmdLinePathInfo(serverInfo.getID());
                        if (servers[0].getPort().length() == 0) {
                            arg = key + "=" + "0";
                        } else {
                            arg = key + "=" + servers[0].getPort();
                        }
                    } else {
                        continue;
                    }
                } else if (argtype.equalsIgnoreCase("adapterid")) {
                    if (serverInfo != null) {
                        ViewerCmdLinePathInfo servers[] = ViewerCmdLineHelper
                                .getCmdLinePathInfo(serverInfo.getID());
                        arg = key + "=" + servers[0].getRipID();
                    } else {
                        continue;
                    }
                } else if (argtype.equalsIgnoreCase("channel")) {
                    if (serverInfo != null) {
                        ViewerCmdLinePathInfo servers[] = ViewerCmdLineHelper
                                .getCmdLinePathInfo(serverInfo.getID());
                        if (servers[0].getChannel().length() == 0) {
                            arg = key + "=" + "0";
                        } else {
                            arg = key + "=" + DatabaseHelper.getChannelId(servers[0].getChannel());
                        }
                    } else {
                        continue;
                    }
                } else if (argtype.equalsIgnoreCase("connectionname")) {
                    if (serverInfo != null) {
                        XmlDeviceInfo xmlDevInfo = new XmlDeviceInfo(serverInfo);
                        arg = key + "=" + xmlDevInfo.getConnectionType();
                    } else {
                        continue;
                    }
                } else if (argtype.equalsIgnoreCase("connectionpath")) {
                    if (serverInfo != null) {
                        try {
                            String connPathsArray[] = ConnectionPath.getConnectionPaths(
                                    serverInfo.getID(), 3);
                            arg = key + "=" + connPathsArray[0];
                        } catch (ExceptionNoValue e) {
                            continue;
                        }
                    } else {
                        continue;
                    }
                } else if (argtype.equalsIgnoreCase("username")) {
                    if (uP.getUsername() != null) {
                        arg = key + "=" + replaceSpaces(uP.getUsername());
                    } else {
                        arg = key + "=";
                    }
                } else if (argtype.equalsIgnoreCase("password")) {
                    if (uP.getPassword() != null) {
                        arg = key + "=" + replaceSpaces(uP.getPassword());
                    } else {
                        arg = key + "=";
                    }
                } else if (argtype.equalsIgnoreCase("websessionid")) {
                    if (sessionCache.containsKey(applianceInfo.getAddress())) {
                        arg = key + "=" + replaceSpaces((String) sessionCache.get(applianceInfo.getAddress()));
                    } else {
                        arg = key + "=";
                    }
                }
                // Now we are going to add the argument value to the string
                // but we have to determine where to place the argument in the string so we
                // check to see how much is in the string already
                if ((actionURL.length() == 0) && (arg.length() > 0)) {
                    actionURL.append("?").append(arg);
                } else if (arg.length() > 0) {
                    // If there is already something in the string we need to separate the
                    // values with an &
                    actionURL.append("&").append(arg);
                }
            } catch (ClassCastException cce) {
                Trace.logError("AggregatorNMM", "Wrong record passed for parameter "
                        + argtype, cce);
            } catch (ExceptionRequestFailed erf) {
                Trace.logError("AggregatorNMM", "DB failure passed for parameter "
                        + argtype, erf);
            }
            if (JPanelAddWizardLocateNew.cancelled != 0) {
                break;
            }
        }
        return actionURL.toString();
    }

    public NameValuePair[] getNameValuePairs(ApplianceInfo applianceInfo, ServerInfo serverInfo, XmlActionInfo actionInfo) {
        String query = performSubstitution(applianceInfo, serverInfo, actionInfo);
        if (query.startsWith("?")) {
            query = query.substring(1);
        }
        StringTokenizer st;
        ArrayList data = new ArrayList();
        st = new StringTokenizer(query, "&");
        while (st.hasMoreTokens()) {
            String element = st.nextToken();
            int pos = element.indexOf("=");
            if (pos == -1) {
                data.add(new NameValuePair(element, ""));
            } else {
                String name = element.substring(0, pos);
                String value = "";
                if (pos + 1 < element.length()) {
                    value = element.substring(pos + 1);
                }
                data.add(new NameValuePair(name, value));
            }
            if (JPanelAddWizardLocateNew.cancelled != 0) {
                break;
            }
        }
        NameValuePair results[] = new NameValuePair[data.size()];
        for (int i = 0; i < data.size(); i++) {
            results[i] = (NameValuePair) data.get(i);
            if (JPanelAddWizardLocateNew.cancelled != 0) {
                break;
            }
        }
        return results;
    }

    public static String replaceSpaces(String orig) {
        if (orig.indexOf(" ") > -1) {
            return orig.replaceAll(" ", "%20");
        } else {
            return orig;
        }
    }

    /* device ignore handling */

    public final void setIgnoredApplianceList(String[] i_applianceIDs) throws ExceptionNotSupported {
        // unsupported function for this interface
    }

    /* property methods */

    public boolean isPropertySupported(int i_itemID, String i_itemType, String i_property) throws ExceptionNotSupported,
            ExceptionRequestFailed {
        if (isApplianceType(i_itemType)) {
            // appliances do not support any properties
            return false;
        }
        return i_property.equals("Browser");
    }

    public boolean isPropertySupported(String i_property) {
        // only the browser property is supported
        return i_property.equals("Browser");

    }

    public static void resyncAppliance(ApplianceInfo i_applianceInfo) throws ExceptionRequestFailed {
        // read the discovery information if it is not already available
        if (i_applianceInfo instanceof XmlDiscoveryInfo) {
            resyncAppliance((XmlDiscoveryInfo) i_applianceInfo);
            if (JPanelAddWizardLocateNew.cancelled == 0) {
                return;
            }
        }
        HashMap params = new HashMap();
        DiscoveryXmlHandler.getXmlDiscoverProperties(params);
        params.put("IncludeOfflineRips", new Boolean(true));
        XmlDiscoveryInfo info = DiscoveryXmlHandler.readDiscoveryXml(i_applianceInfo
                .getAddress(), params);
        resyncAppliance(info);
    }

    private static void resyncAppliance(XmlDiscoveryInfo i_info) throws ExceptionRequestFailed {
        Trace.logInfo("AggregatorNMM", "resyncAppliance( " + i_info + " )");
    }

    private static void addSwitches(List i_switchInfo, List i_deviceInfo) throws ExceptionRequestFailed {
        Trace
                .logInfo("AggregatorNMM", "addSwitches( " + i_switchInfo + ", " + i_deviceInfo
                        + " )");
        XmlDiscoveryInfo info;
        Iterator i = i_switchInfo.iterator();
        while (i.hasNext()) {
            info = (XmlDiscoveryInfo) i.next();
            int oldID = info.getID();
            int newID = AppliancesDb.add(info);
            info.setID(newID);
            AppliancePropertiesDb.setValue(newID, "defaultName", info
                    .getDefaultName());

            // need to update the appliance IDs we might have changed for the new entry of
            // connected devices
            if (oldID != newID) {
                updateConnectedIDs(i_deviceInfo, oldID, newID);
            }
            if (JPanelAddWizardLocateNew.cancelled != 0) {
                break;
            }
        }
    }

    private static void addServers(List i_serverInfo, List i_applianceInfo, List i_action)
            throws ExceptionRequestFailed {
        Trace.logInfo("AggregatorNMM", "addServers( " + i_serverInfo + ", " + i_applianceInfo
                + " )");
        // add each server to the database and keep track of the ids
        XmlDeviceInfo info;
        Iterator i = i_serverInfo.iterator();
        while (i.hasNext()) {
            info = (XmlDeviceInfo) i.next();
            int oldID = info.getID();
            int newID = ServersDb.add(info);
            info.setID(newID);
            ServerPropertiesDb.setValue(newID, "defaultName", info
                    .getDefaultName());
            ServerPropertiesDb.setValue(newID, "connectiontype", info
                    .getConnectionType());
            ServerPropertiesDb.setValue(newID, "supportedActions", info
                    .getSupportedActions());
            // Here we need to check to see if the ID that we have has changed
            // from it's value and swap it if necessary
            if (oldID != newID) {
                updateConnectedIDs(i_applianceInfo, oldID, newID);
            }

            if (JPanelAddWizardLocateNew.cancelled != 0) {
                break;
            }
        }
        return;
    }

    public static void addInterfaces(List i_interfaces) throws ExceptionRequestFailed {
        Trace.logInfo("AggregatorNMM", "addInterfaces( " + i_interfaces
                + " )");
        // add each interface to the database and keep the assigned id
        InterfaceInfo info = null;
        Iterator itr = i_interfaces.iterator();
        while (itr.hasNext()) {
            info = (InterfaceInfo) itr.next();
            int oldID = info.getID();
            int newID = InterfacesDb.add(info);
            info.setID(newID);
            if (JPanelAddWizardLocateNew.cancelled != 0) {
                break;
            }
        }
        return;
    }

    public static void addApplianceActions(int applianceID, List actions) throws ExceptionRequestFailed {
        Trace.logInfo("AggregatorNMM", "addApplianceActions( " + actions + " )");
        // Now we add the appliance actions for the appliance
        XmlActionInfo info = null;

        Iterator itr = actions.iterator();
        while (itr.hasNext()) {
            info = (XmlActionInfo) itr.next();
            AppliancePropertiesDb.setValue(applianceID, info.getKey(), info.toString());
            info.checkAndSaveImage();
            if (JPanelAddWizardLocateNew.cancelled != 0) {
                break;
            }
        }
    }

    /**
     * Iterates through the Interface Infos and updates the interfaces with the correct
     * appliance ID if necessary.
     * 
     * @param interfaces A list of InterfaceInfo records
     * @param oldId The Id that was retrieved from the discovery
     * @param newId The new id corresponding to the record saved in the database
     */
    static void updateApplianceIDs(List interfaces, int oldId, int newId) {
        InterfaceInfo info;
        Iterator iter = interfaces.iterator();
        while (iter.hasNext()) {
            info = (InterfaceInfo) iter.next();
            // If the appliance ID is the saved ID then we need to swap it to the new
            // ID
            if (info.getApplianceID() == oldId) {
                info.setApplianceID(newId);
            }
            if (JPanelAddWizardLocateNew.cancelled != 0) {
                break;
            }
        }
    }

    /**
     * Iterates through the Interface Infos and updates the interfaces with the correct
     * connection ID and appliance ID if necessary.
     * 
     * @param interfaces A list of InterfaceInfo records
     * @param oldId The Id that was retrieved from the discovery
     * @param newId The new id corresponding to the record saved in the database
     */
    static void updateConnectedIDs(List interfaces, int oldId, int newId) {
        InterfaceInfo info;
        Iterator iter = interfaces.iterator();
        while (iter.hasNext()) {
            info = (InterfaceInfo) iter.next();
            // If the connection ID is the saved ID then we need to swap it to
            // the new ID
            if (info.getConnID() == oldId) {
                info.setConnID(newId);
            }
            // need to also update for applianceIDs as well
            if (info.getApplianceID() == oldId) {
                info.setApplianceID(newId);
            }
            if (JPanelAddWizardLocateNew.cancelled != 0) {
                break;
            }
        }
    }
}
