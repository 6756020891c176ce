/*
 * Implements the AbstractNmmInterface plug-in that AVWorks calls to discover, add and delete
 * appliances, list and run actions on appliances and servers, and read or change connection paths.
 * Discovery tries ASMP first and falls back to AIDP, and both feed makeApplianceInfo, which
 * filters by product type before naming the appliance. Actions reach processAmp,
 * processConnectVideo or scanVideo, which query the appliance through isApplianceAvailable
 * (anonymous ASMP, else AIDP) and then open an AmpControllerAvr or start InterfaceViewer on its
 * own thread. The static launchesInProgress table, locked by synchronizing on itself, holds one
 * ThreadApplianceAvailable per running appliance or server launch, so a repeated request only
 * raises the existing progress dialog. Many branches change behaviour on the static
 * AmpControllerAvr.interactiveMode flag, which each method reads once into a local named throwOut.
 */
package com.valtarex.avworks.nmm.avr;

import com.valtarex.avworks.nmm.common.AbstractNmmInterface;
import com.valtarex.avworks.nmm.common.AmpController;
import com.valtarex.avworks.nmm.common.AsmpConnection;
import com.valtarex.avworks.nmm.common.DiscoverInfo;
import com.valtarex.avworks.nmm.common.ExceptionAsmpRequestFailed;
import com.valtarex.avworks.nmm.common.InterfaceValueObject;
import com.valtarex.avworks.nmm.common.ViewerCmdLineHelper;
import com.valtarex.avworks.nmm.common.ViewerCmdLinePathInfo;
import com.valtarex.avworks.services.AVWorksBranding;
import com.valtarex.avworks.services.AVWorksService;
import com.valtarex.avworks.services.AVWorksWindow;
import com.valtarex.avworks.services.AVWorksWindowManager;
import com.valtarex.avworks.services.ActionItem;
import com.valtarex.avworks.services.ApplianceInfo;
import com.valtarex.avworks.services.AppliancePropertiesDb;
import com.valtarex.avworks.services.AppliancesDb;
import com.valtarex.avworks.services.ConnectionPath;
import com.valtarex.avworks.services.ConnectionPathInfo;
import com.valtarex.avworks.services.InterfaceInfo;
import com.valtarex.avworks.services.InterfacesDb;
import com.valtarex.avworks.services.ProductInfo;
import com.valtarex.avworks.services.Products;
import com.valtarex.avworks.services.ProductsDb;
import com.valtarex.avworks.services.ServerInfo;
import com.valtarex.avworks.services.ServersDb;
import com.valtarex.avworks.services.Unit;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.exceptions.ExceptionNotSupported;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.gui.LaunchBrowserHelp;
import com.valtarex.lib.gui.dialogs.JDialogElapsedTime;
import com.valtarex.lib.net.IpAddress;
import com.valtarex.lib.util.CachedCredentials;
import com.valtarex.lib.util.ResourceManager;
import com.valtarex.protocols.aidp.AidpDiscoverInfo;
import com.valtarex.protocols.aidp.AidpSession;
import com.valtarex.protocols.snmp.Mib;
import com.valtarex.protocols.snmp.SnmpRequest;
import com.valtarex.protocols.snmp.VarBind;
import com.valtarex.protocols.snmp.VarBindList;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.UIManager;

/**
*  Network Management Module Interface for AVWorks
**/
public class AvrNmmInterface extends AbstractNmmInterface
{
    // Localized message resources
    static ResourceManager resources = ResourceManager.getManager("com.valtarex.avworks.nmm.avr.Res");

    // Number used in the title of the next scan view window
    int scanWindowCount = 1;
    
    // Launches in progress, keyed by appliance or server
    protected static Hashtable launchesInProgress = new Hashtable();

    static int counter = 0;
    
    /**
     * Runs once when the class is loaded, before any constructor. A ClassNotFoundException from
     * either registration is only logged, so class loading still completes; if the first
     * registration throws, the second is skipped.
     */
    static
    {
        try
        {
            Mib.register("com.valtarex.mibs.MibValtarexDs");
            Mib.register("com.valtarex.mibs.MibII");
        }
        catch (ClassNotFoundException e)
        {
            Trace.logInfo("AvrNmmInterface:static initializer","got ClassNotFoundException when trying to register mibs");
        }    
    }
    
    
    /**
    *   Constructor for initially loading nmm
    *   
    *   @param int id - The id of this nmm 
    *   @param Frame - Application frame(may be null)
    * 
    **/
    public AvrNmmInterface(int id, Frame frame)
    {
        // The id and the frame, which may be null, are handed straight to AbstractNmmInterface;
        // this constructor does no work of its own beyond logging.
        super(id, frame);
        Trace.logInfo("AvrNmmInterface:constructor", "AvrNmmInterface constructed");
    }

    /**
    *  Called to initialize this NMM.
    * 
    **/
    public void initialize() throws ExceptionRequestFailed
    {
        // any startup intialization should go here
    }
    
    /**
    *   Called to launch a new appliance wizard.
    * 
    * @return boolean - true if an appliance was added using the wizard
    **/
    public boolean newApplianceWizard(int id) throws ExceptionNotSupported, ExceptionRequestFailed
    {
        // Delegates entirely to AvrAddApplianceWizard with the application frame and the id, and
        // passes its result through unchanged.
        return AvrAddApplianceWizard.showWizard(appFrame, id);
    }
    
    
    /**
    *  Called to discover an appliance if it's supported by this NMM
    * 
    *  @param address - The IP address of the appliance to discover.
    *  @param userData - Map holding user specific information such as the SNMP community
    * 
    **/
    public ApplianceInfo discover(IpAddress address, HashMap userData) throws ExceptionNoValue, ExceptionNotSupported
    {
        // Two discovery protocols are tried in order, ASMP first. Any exception from the ASMP
        // attempt, including a product-type rejection from makeApplianceInfo, is logged and
        // swallowed so that AIDP still gets a chance; only the AIDP result or its ExceptionNoValue
        // reaches the caller.
        try
        {
            return discoverViaAsmp(address);
        }
        catch (Exception e)
        {
            Trace.logError("AvrNmmInterface", "Could not discover " + address + " via asmp -- trying aidp", e);
        }
        
        // asmp-based discovery did not work or is not applicable, now try aidp
        String community = (String) userData.get("SnmpCommunity");
        // The community is read from the caller's userData map under the key SnmpCommunity; a
        // missing key yields null, which is logged and passed on.
        Trace.logInfo("AvrNmmInterface", "discover(" + address.getString() + ", " + community + ") Called");
        return discoverViaAidp(address, community);
    }
    
    /**
    *  Attempts to discover the given IP address using ASMP.
    **/
    private ApplianceInfo discoverViaAsmp(IpAddress ipAddress) throws ExceptionRequestFailed, UnknownHostException, ExceptionNoValue
    {
        // InetAddress.getByAddress builds the address straight from the raw bytes with no name
        // lookup; a byte array of the wrong length raises UnknownHostException, which discover
        // catches.
        InetAddress addr = InetAddress.getByAddress(ipAddress.getBytes());
        // AvrAsmpHelper.discover returns a DiscoverInfo that goes through the same product checks
        // and naming in makeApplianceInfo as the AIDP path.
        return makeApplianceInfo(AvrAsmpHelper.discover(addr)); 
    }
    
    
    /**
    *   Discovers an appliance using AIDP.
    **/

    private ApplianceInfo discoverViaAidp(IpAddress address, String community) throws ExceptionNoValue, ExceptionNotSupported 
    {
        try
        { 
            // getByName resolves the address string; a literal IP string resolves without a name
            // lookup.
            InetAddress inetAddress = InetAddress.getByName(address.getString());
            AidpSession aidpSession = new AidpSession(inetAddress);
            Trace.logInfo("AvrNmmInterface:discover", "Discovering IP Address = " + address.getString());
            // A single AIDP discover call against one address returns an array of units; the check
            // below accepts only a reply with exactly one.
            AidpDiscoverInfo[] discoverInfo = aidpSession.discover();
            Trace.logInfo("AvrNmmInterface:discover", "Discover completed " + discoverInfo.length + " unit(s) found");
            // Zero units and more than one unit are both treated as not found; the
            // ExceptionNoValue thrown here is caught below and replaced by a fresh
            // ExceptionNoValue.
            if (discoverInfo.length != 1)
            {
                Trace.logError("AvrNmmInterface:discover", "Didn't find a single appliance.  Found = " + discoverInfo.length);
                throw new ExceptionNoValue();
            }
           // The name comes from a separate SNMP get over the same session; if that get fails,
           // getSysName throws and the whole discovery fails even though the unit answered the
           // discover request.
           return makeApplianceInfo(new DiscoverInfo(discoverInfo[0], getSysName(aidpSession)));
        }
        catch (Exception e)
        {
            // Every failure, whether network, SNMP or a product-type rejection from
            // makeApplianceInfo, collapses into ExceptionNoValue, so callers cannot tell them
            // apart.
            Trace.logError("AvrNmmInterface:discover","Error discovering appliance",e);
            throw new ExceptionNoValue();
        } 
    }
    
    /**
    *   Creates an ApplianceInfo record.
    **/
    private ApplianceInfo makeApplianceInfo(DiscoverInfo discoverInfo) throws ExceptionNoValue, ExceptionRequestFailed
    {
        // Shared by both discovery paths. The checks run in a fixed order: ignored product types
        // first, then NMM ownership, add permission and enabled state; the first failing check
        // throws ExceptionNoValue and no record is built.
        ApplianceInfo applianceInfo = null;
        int productTypeId = discoverInfo.getProductID();
        
        // isProductTypeIgnored is inherited and takes the product ID as a string, so product 42 is
        // checked as "42".
        if (isProductTypeIgnored(String.valueOf(productTypeId))) 
        {
            Trace.logInfo("AvrNmmInterface:discover", "Product Type to be ignored, not discovered [" + productTypeId + "]");
            throw new ExceptionNoValue();
        }
        		
        // The ProductInfo looked up by numeric ID decides whether this module may own the
        // appliance.
        ProductInfo productInfo = ProductsDb.getProductInfo(productTypeId);
        
        // Only products whose NMM ID is 1 are accepted; the same value 1 is compared against
        // ApplianceInfo.getNmmID() elsewhere in this class to decide which appliances this module
        // handles.
        if (productInfo.getNmmID() != 1)
        {
            Trace.logError("avrNmmInterface:discover", "Product ID " + productTypeId + " not supported by AVR NMM.");
            throw new ExceptionNoValue();
        }
        else if (!productInfo.isAddAllowed())
        {
            Trace.logError("avrNmmInterface:discover", "Product Type " + productTypeId + " does not support ADD.");
            throw new ExceptionNoValue();
        }
        else if (!productInfo.isEnabled())
        {
            Trace.logError("avrNmmInterface:discover", "Product Type " + productTypeId + " is not enabled.");
            throw new ExceptionNoValue();
        }
        
        String sysName = discoverInfo.getName();
        Trace.logInfo("AvrNmmInterface", "Name=" + sysName);
        
        // If the reported sysName is empty create a name based on 
        // the appliance type and the tail of the mac address
        
        if (sysName.length() == 0)
        {
            Trace.logInfo("AvrNmmInterface:discover", "SysName was blank");
            // A blank name is replaced by the product name plus the tail of the MAC string.
            // substring(9) drops the first nine characters, so a MAC string such as
            // AA:BB:CC:DD:EE:FF leaves DD:EE:FF, and a product named X gives the name X DD:EE:FF.
            String mac = discoverInfo.getMacAddress().getString();
            mac = mac.substring(9);
            Trace.logInfo("AvrNmmInterface:discover", "Type=" + productInfo.getName() + " MAC=" + mac);
            sysName = productInfo.getName() + " " + mac;
            Trace.logInfo("AvrNmmInterface:discover", "Default SysName=" + sysName);
        }
        // Reported and generated names alike pass through Unit.getUniqueName before the record is
        // built, and the name it returns is the one stored.
        sysName = Unit.getUniqueName(sysName);
        Trace.logInfo("AvrNmmInterface", "Unique Name=" + sysName);
        // The IP address stored in the record comes from the DiscoverInfo rather than from the
        // address the caller asked for, and the NMM ID is copied from the product record, which
        // the check above has pinned to 1.
        applianceInfo = new ApplianceInfo(0, sysName, productInfo.getName(), productTypeId, "", discoverInfo.getIpAddress().getString(), "", "", productInfo.getNmmID(), true);
        
        return applianceInfo;
    }
    
    /**
    *   Retrieves the appliance sysName using the AidpSession.
    **/
    private String getSysName(AidpSession aidpSession) throws ExceptionRequestFailed
    {
        try
        {
            // sysName is read as the single instance mib-2.system.sysName.0; snmpGet fills this
            // VarBind in place and returns false on failure.
            VarBind sysName = new VarBind("mib-2.system.sysName.0");
            if (!aidpSession.snmpGet(sysName))
            {
                Trace.logError("AvrNmmInterface:getSysName", "Unable to get sysName.0");
                throw new ExceptionRequestFailed();
            }
            Trace.logInfo("AvrNmmInterface:getSysName", "sysName.0 = " + sysName.getStringValue());
            return sysName.getStringValue();
        }
        catch (Exception e)
        {
            // Any exception, including the one thrown just above, becomes a plain
            // ExceptionRequestFailed with no cause attached, so the original reason survives only
            // in the log line written when snmpGet returned false.
            throw new ExceptionRequestFailed();
        }
    }
    
    /**
    *  Adds the given appliance to AVWorks
    * 
    * @param ApplianceInfo appData is the specified appliance to add
    **/
    public void addAppliance(ApplianceInfo appData) throws ExceptionNotSupported, ExceptionRequestFailed
    {
    	// Applies the same ignored-type filter as discovery, so an appliance whose product type is
    	// ignored cannot be added by passing an ApplianceInfo in directly.
    	if (isProductTypeIgnored(String.valueOf(appData.getProductID()))) 
        {
            Trace.logInfo("AvrNmmInterface:addAppliance", "Product Type to be ignored, not added [" + appData.getType() + "]");
			throw new ExceptionRequestFailed();
		}
        
        // All database work is done by AvrDatabaseHelper.resyncAppliance; the three trailing
        // arguments are passed as null.
        AvrDatabaseHelper.resyncAppliance(appData, null, null, null);
    }
    
    /**
    *  Called to get information about the servers connected to the given appliance.
    * 
    *  @param applianceInfo - The information about the appliance whose servers are needed.
    *  @return AvrServerInfo[] - Array containing information about the servers connected to the given appliance.
    * 
    *  @exception ExceptionRequestFailed - Thrown if unable to complete request.
    *
    **/
    private AvrServerInfo[] getServerInfo(ApplianceInfo applianceInfo) throws ExceptionRequestFailed
    {
       	// Walks the server table of the appliance over AIDP, one row per request. The
       	// interactiveMode flag is read once into throwOut and decides below whether the walk goes
       	// on after each row.
       	boolean throwOut = AmpControllerAvr.interactiveMode;
        try 
        {
            InetAddress addr = InetAddress.getByName(applianceInfo.getAddress());
            AidpSession aidpSession = new AidpSession(addr);
            Vector v = new Vector();

            // The four queries start at instance .0 of the index, RIP ID, switch channel and
            // server name columns. After each reply the names of the returned bindings replace
            // these strings, so the next request asks for whatever follows the last row read; this
            // is how the loop steps through the table.
            String queryIndex   = "valtarex.ds.dsManagement.dsServer.dsServerTable.dsServerTableEntry.dsServerTableIndex.0";
            String queryRipId   = "valtarex.ds.dsManagement.dsServer.dsServerTable.dsServerTableEntry.dsServerTableRipId.0";
            String querySwitch  = "valtarex.ds.dsManagement.dsServer.dsServerTable.dsServerTableEntry.dsServerTableSwitchChannel.0";
            String queryName    = "valtarex.ds.dsManagement.dsServer.dsServerTable.dsServerTableEntry.dsServerTableServerName.0";

            // Column prefix used to detect the end of the walk: once the returned index name no
            // longer starts with it, the reply has moved past the table.
            String indexName    = "valtarex.ds.dsManagement.dsServer.dsServerTable.dsServerTableEntry.dsServerTableIndex";

            do
            {           
                VarBind varIndex   = new VarBind(queryIndex);
                VarBind varRipId   = new VarBind(queryRipId);
                VarBind varSwitch  = new VarBind(querySwitch);
                VarBind varName    = new VarBind(queryName);

                // A fresh VarBind list is built on every pass from the current query names, so
                // each request carries the four names reached by the previous reply.
                VarBindList varBindList = new VarBindList();
                varBindList.addVarBind(varIndex);
                varBindList.addVarBind(varRipId);
                varBindList.addVarBind(varSwitch);
                varBindList.addVarBind(varName);

                // 161 is the standard SNMP port; the other SnmpRequest arguments are passed as
                // null, an empty string and zeros.
                SnmpRequest snmpRequest = new SnmpRequest (varBindList, null, "", 161, 0, 0);
                int aidpReturnStatus = aidpSession.snmpRequest(snmpRequest);
                // Two status levels are checked: the AIDP transport status returned by snmpRequest
                // and then the SNMP error status inside the reply; either being non-zero ends the
                // walk with ExceptionRequestFailed.
                if (aidpReturnStatus == 0)
                {
                    if (snmpRequest.getErrorStatus() == 0)
                    {
                        VarBindList results = snmpRequest.getVarBindList();
                        // A valid reply carries exactly the four bindings requested, in request
                        // order, so index 0 is the table index, 1 the RIP ID, 2 the switch channel
                        // and 3 the server name.
                        if(results.size() == 4)
                        {
                            VarBind retVar = results.varbindAt(0);
                            queryIndex     = retVar.getName();
                            String retIndex = retVar.getStringValue();
                            Trace.logInfo("avrNmmInterface:getServerInfo","Table Index Name = " + queryIndex + " Value = " + retIndex);

                            retVar = results.varbindAt(1);
                            queryRipId     = retVar.getName();
                            String retRipId = retVar.getStringValue();
                            Trace.logInfo("avrNmmInterface:getServerInfo","RIP ID Name = " + queryRipId + " Value = " + retRipId);

                            retVar     = results.varbindAt(2);
                            querySwitch    = retVar.getName();
                            String retSwitch = retVar.getStringValue();
                            Trace.logInfo("avrNmmInterface:getServerInfo","Switch Connected = " + querySwitch + " Value = " + retSwitch);

                            retVar     = results.varbindAt(3);
                            queryName      = retVar.getName();
                            String retName = retVar.getStringValue();
                            Trace.logInfo("avrNmmInterface:getServerInfo","Server Name = " + queryName + " Value = " + retName);

                            
                            // End-of-table test. Example: querying ...dsServerTableIndex.0 returns
                            // ...dsServerTableIndex.1 with value 1, which keeps the prefix and
                            // becomes a row; once the last row is passed the returned name belongs
                            // to a later object, the test fails, and the rows collected so far are
                            // returned as an array, possibly empty.
                            if(!queryIndex.startsWith(indexName))
                            {
                                // data has ended, no more entries
                                AvrServerInfo[] servInfo = new AvrServerInfo[v.size()];
                                v.copyInto(servInfo);
                                return servInfo;
                            }

                            
                            // The index value is parsed as a decimal int; a non-numeric value
                            // throws NumberFormatException, which the outer catch turns into
                            // ExceptionRequestFailed.
                            v.add(new AvrServerInfo(Integer.parseInt(retIndex), retRipId, retName, Boolean.getBoolean(retSwitch)));

                            varBindList.removeVarBinds();
                            // With interactiveMode false the loop continues to the next row; with
                            // it true control falls through to the binding-count error below and
                            // the method throws after storing the first row.
                            if (!throwOut)
                            {
                                continue;
                            }
                        }
                        // Reached when the reply does not hold four bindings; the count is logged
                        // in hexadecimal, so 3 bindings log as 3 and 17 as 11.
                        Trace.logError("avrNmmInterface:getServerInfo", "<INVALID NUMBER OF BINDINGS RETURNED> Number: " + Integer.toHexString(results.size()));
                        throw new ExceptionRequestFailed();
                    } // end good snmp reporting
                    else
                    {
                        // error getting data
                        Trace.logInfo("avrNmmInterface:getServerInfo", "Error requesting Server Info.AIDP Error = " + aidpReturnStatus + "SNMP Error = " + snmpRequest.getErrorStatusMessage());
                        throw new ExceptionRequestFailed();
                    }
                    
                } // End Good
                else
                {
                    // error reporting 
                    Trace.logInfo("avrNmmInterface:getServerInfo", "Error requesting Server Info.AIDP Error = " + aidpReturnStatus + "SNMP Error = " + snmpRequest.getErrorStatusMessage());
                    throw new ExceptionRequestFailed();
                }    
                    
            } while (true);
        } 
        catch (Exception e) 
        {
            // All failures, including the ExceptionRequestFailed thrown inside the loop and any
            // runtime error such as a parse failure, are logged once here and rethrown as a new
            // ExceptionRequestFailed.
            Trace.logError("AvrNmmInterface:getServerInfo","Error occured retrieving server information.", e);
            throw new ExceptionRequestFailed();
        }
    }
    
    /**
    *  Called to Delete the specified appliance
    * 
    *  @param applianceID - ID of the appliance to delete.
    *  @param checkServer - If the server should be checked to determine if it is active.
    * 
    *  @exception ExceptionRequestFailed - Thrown if unable to delete from database.
    *
    **/
    public void deleteAppliance(int applianceID, boolean checkServer) throws ExceptionNotSupported, ExceptionNoValue, ExceptionRequestFailed
    {
        // Deletion, and the optional check of whether the server is active, are handled entirely
        // by AvrDatabaseHelper.
        AvrDatabaseHelper.deleteAppliance(applianceID, checkServer);
    }
    
    
    /**
    *  Get a count of the number of servers connected to this appliance
    * 
    *  @param connID - The ID of the appliance
    *  @param connType - The connection type
    * 
    *  @return int - The number of servers connected to the given appliance
    * 
    **/
    private int getNumConnectedTo(int connID, int connType) throws ExceptionRequestFailed
    {
        try
        {
            // Counts rows by building a WHERE clause for InterfacesDb; for connID 5 and connType 1
            // the clause is WHERE (CONN_ID=5) AND (CONN_TYPE=1); and the result is the length of
            // the returned array.
            return InterfacesDb.getInterfaceInfoList("WHERE (" + "CONN_ID" + "=" + Integer.toString(connID) + ")" +
                                                " AND" +
                                                " (" + "CONN_TYPE" + "=" + Integer.toString(connType) + ");").length;
        }
        catch (ExceptionNoValue e)
        {
            Trace.logInfo("avrNmmInterface:getNumConnectedTo","Unable to get interface info.  No Value was available.");
            // InterfacesDb signals no matching rows with ExceptionNoValue, which is read here as a
            // count of zero rather than an error; every other exception becomes
            // ExceptionRequestFailed.
            return 0;
        }
        catch (Exception e)
        {
            Trace.logError("avrNmmInterface:getNumConnectedTo", "Unable to get interface info.  Request Failed.");
            throw new ExceptionRequestFailed();
        }
    }    
    
    
    /**
    *  Checks the appliance availability and launches the AMP controller for the given appliance.
    *  @throws ExceptionRequestFailed - Thrown if failure occured launching the AMP controller.
    * 
    **/
    private void processAmp(int connID) throws ExceptionNotSupported,ExceptionRequestFailed
    {
        
        // The locals are declared before the try so the catch and finally blocks can reach the
        // progress thread; sticky marks the case where another call already owns this launch, so
        // this call must leave that launch's entry and dialog alone.
        ThreadApplianceAvailable checkAvailabilityThread = null;
        ApplianceInfo applianceInfo = null;
        JDialog progressDialog = null;
         
        // Appliance launches are keyed appliance_<id>, such as appliance_12, while video launches
        // use server_<id>, so an AMP launch and a video launch never block each other even when
        // the IDs match.
        String key = "appliance_" + connID;
        boolean sticky = false;
        try
        {
            // The lookup, database read, put and thread start all happen under the table's lock,
            // so two concurrent calls for the same appliance cannot both start a launch; the
            // second one finds the first one's entry.
            synchronized (launchesInProgress)
            {
                Object obj = launchesInProgress.get(key);
                if (obj != null)
                {
                     Trace.logInfo("AVR NMM Interface", "Found launch in progress,  bring existing progress dialog to the front.");
                     // sticky is set before the return so the finally block skips its cleanup;
                     // without it the duplicate call would close the first launch's progress
                     // dialog and remove its key.
                     sticky = true;
                     checkAvailabilityThread = (ThreadApplianceAvailable) obj;
                     progressDialog = checkAvailabilityThread.getProgressDialog();
                     if (progressDialog != null)
                     {
                        progressDialog.toFront();
                     }
                     return;
                }                         
                                
                
                try
                {
                    // A failed lookup is rethrown as a bare Exception, which the general catch
                    // below turns into the unknown-error message; no entry has been added yet, so
                    // finally removes an absent key.
                    applianceInfo = AppliancesDb.getApplianceInfo(connID);
                }
                catch (Exception ex)
                {
                    applianceInfo = null;
                    throw new Exception();
                }
                
                // The progress thread is constructed, which creates its dialog, and stored in the
                // table before it starts, so a concurrent call can always reach getProgressDialog.
                checkAvailabilityThread = new ThreadApplianceAvailable(key, applianceInfo.getName());
                launchesInProgress.put(key, checkAvailabilityThread);
                // start returns at once; the dialog appears only after the thread's initial delay,
                // and only if no stop was requested by then.
                checkAvailabilityThread.start(); // launch the progress dialog box
            }

            // The availability query runs on this thread while the progress thread waits; when the
            // appliance is not usable, checkApplianceAvailability has already closed the dialog
            // and shown any message, so only cleanup remains.
            if (!checkApplianceAvailability(applianceInfo.getAddress(), checkAvailabilityThread, appFrame))
            {
                checkAvailabilityThread.stopThreadAndCloseProgress();
                return;
            }
            
            
            // Cursor 0 is Cursor.DEFAULT_CURSOR, undoing the wait cursor the progress thread may
            // have set.
            appFrame.setCursor(Cursor.getPredefinedCursor(0));

            // A cancel pressed in the progress dialog during the availability check takes effect
            // here; the USER CANCELED REQUEST message lets the general catch skip the error
            // dialog.
            if (checkAvailabilityThread.wasCanceled())
            {
                checkAvailabilityThread.stopThreadAndCloseProgress();
                throw new Exception("USER CANCELED REQUEST");
            }
            // stopThread sets the stop flag without closing the dialog, so AmpControllerAvr
            // receives the dialog still open in the next line.
            checkAvailabilityThread.stopThread();            
                    
            // The controller receives this interface, the appliance ID, the frame and the progress
            // dialog; a construction failure arrives as ExceptionConstructorFailed, which is
            // logged and rethrown as ExceptionRequestFailed.
            new AmpControllerAvr(this, connID, appFrame, checkAvailabilityThread.getProgressDialog());
        }
        catch (ExceptionRequestFailed e)
        {            
            if (checkAvailabilityThread != null)
            {
                checkAvailabilityThread.stopThreadAndCloseProgress();
            }
            // The not-available message is filled with the branded appliance name and the
            // exception's own message as the reason.
            String msg = MessageFormat.format(resources.getString("AvrNmmInterface_Appliance_not_available"),  new Object[] { AVWorksBranding.getApplianceName(true), e.getMessage() });
            com.valtarex.lib.gui.dialogs.Message.show(appFrame, msg);
        }    
        catch (ExceptionConstructorFailed e)
        {
            Trace.logError("avrNmmInterface:processAmp","Unable to show Amp. Constructor Failed.",e);
            throw new ExceptionRequestFailed();
        }
        catch (Exception e)
        {
            if (checkAvailabilityThread != null)
            {
                checkAvailabilityThread.stopThreadAndCloseProgress();
            }            
            // A user cancel is only logged; every other failure shows the unknown-error message.
            // When interactiveMode is false the method returns at that point, and the finally
            // block still runs its cleanup.
            if (!"USER CANCELED REQUEST".equals(e.getMessage())) 
            {
                String msg = MessageFormat.format(resources.getString("AvrNmmInterface_Appliance_not_available"), new Object[] { AVWorksBranding.getApplianceName(true), resources.getString("AvrNmmInterface_Unknown_error") });
                com.valtarex.lib.gui.dialogs.Message.show(appFrame, msg);
                if (!AmpControllerAvr.interactiveMode)
                {
                    return;
                }
            }
            Trace.logInfo("avrNmmInterface:processAmp", e.getMessage());
        }
        finally
        {
            // Cleanup for a launch this call owns runs on every exit path, success included: the
            // progress dialog is closed and the key removed under the lock, so the next request
            // for this appliance can start a new launch.
            if (!sticky)
            {
                synchronized (launchesInProgress)
                {
                    if (checkAvailabilityThread != null)
                    {
                        checkAvailabilityThread.stopThreadAndCloseProgress();
                    }
                    launchesInProgress.remove(key);
                }

            }
        }
    }
    
    
    
    /**
    *  This actually launches InterfaceViewer for the given server.
    *  @throws ExceptionRequestFailed - Thrown if failure occured launching InterfaceViewer.
    * 
    **/
    private void processConnectVideo(int connID) throws ExceptionRequestFailed
    {
        // Follows processAmp's launch pattern, with one launchesInProgress entry per key, a
        // progress thread and an availability check, but then refreshes login timeouts from the
        // appliances, builds InterfaceViewer arguments and starts the viewer on a new thread.
        boolean throwOut = AmpControllerAvr.interactiveMode;
        ThreadApplianceAvailable checkAvailabilityThread = null;
        ApplianceInfo applianceInfo = null;        
        // Video launches are keyed server_<id>; the same sticky rule as in processAmp keeps a
        // duplicate request from removing the first request's entry.
        String key = "server_" + connID;        
        boolean sticky = false;
        try
        {
            synchronized (launchesInProgress)
            {
                Object obj = launchesInProgress.get(key);
                if (obj != null)
                {
                    sticky = true;
                    checkAvailabilityThread = (ThreadApplianceAvailable) obj;
                    JDialog progressDialog = checkAvailabilityThread.getProgressDialog();
                    if (progressDialog != null)
                    {
                       progressDialog.toFront();
                    }            
                    return;
                }                         
                applianceInfo = null;
                ServerInfo serverInfo = null;
                try
                {
                    // The server record supplies the name shown in the progress dialog; a lookup
                    // failure becomes a bare Exception and so the unknown-error message.
                    serverInfo = ServersDb.getServerInfo(connID);
                }
                catch (Exception ex)
                {
                    serverInfo = null;
                    throw new Exception();
                }
                checkAvailabilityThread = new ThreadApplianceAvailable(key, serverInfo.getName());
                launchesInProgress.put(key, checkAvailabilityThread);
                checkAvailabilityThread.start(); // launch the progress dialog box
                // yield is a static hint that lets the scheduler run the freshly started progress
                // thread; calling it through currentThread() has the same effect as
                // Thread.yield().
                Thread.currentThread().yield();
            }
            
            // Get the connection path information for the server
            ViewerCmdLinePathInfo[] cmdLinePathInfo = ViewerCmdLineHelper.getCmdLinePathInfo(connID);
            
            String ipAddress = "";
            
            // Only the first path's appliance address is checked for availability; with no path
            // information the address stays empty.
            if ((cmdLinePathInfo != null) && (cmdLinePathInfo.length > 0))
            {
                ipAddress = cmdLinePathInfo[0].getIpAddress();
            }
            
            // Video requires an availability of exactly 1; on refusal
            // checkApplianceVideoAvailability has already closed the progress dialog and reported
            // the reason unless the user cancelled.
            if (!checkApplianceVideoAvailability(ipAddress, checkAvailabilityThread, appFrame))
            {
                checkAvailabilityThread.stopThreadAndCloseProgress();
                return;
            }
            
            // The connection argument is fixed to AVSP-SSL for every single-server video session.
            String connect = "conn=AVSP-SSL";
            
            boolean skipLoginTimeout = false;
            // Retrive the login timeout for the specified appliances.                                                        
            for (int i=0; i<cmdLinePathInfo.length; i++)
            {                    
                // skipLoginTimeout is false, so getLoginTimeout asks each appliance on the path
                // for its current timeout and stores a changed value before the path arguments are
                // built; with interactiveMode true only the first path entry is updated.
                int loginTimeout = getLoginTimeout(cmdLinePathInfo[i].getApplianceID(), skipLoginTimeout);
                // save the login timeout for this appliance.
                cmdLinePathInfo[i].setLoginTimeout(loginTimeout);
                if (throwOut)
                {
                    break;
                }
            }
            
            // Create the paths.
            String[] paths = ViewerCmdLineHelper.createPathArguments(cmdLinePathInfo);
            // A null result from createPathArguments means no usable path, reported through the
            // ExceptionRequestFailed handler.
            if (paths == null)
            {
                throw new ExceptionRequestFailed();
            }
            
            // Get the system name of the server and add it to the title.
            ServerInfo serverInfo = ServersDb.getServerInfo(connID);
            // The product name comes from branding under vsvProductName, with the localized Video
            // Session Viewer text as fallback.
            String interfaceTitle = AVWorksBranding.getString("vsvProductName", resources.getString("AvrNmmInterface_Video_Session_Viewer"));
            // Example: server Rack1 with product name Viewer gives title="Rack1 - Viewer"; the
            // quotes keep a name with spaces as one value.
            String viewerTitle = "title=\"" + serverInfo.getName() + " - " + interfaceTitle + "\"";
            // User name and password are taken from CachedCredentials at launch time and passed to
            // the viewer as user= and password= arguments.
            String userName = "user=" + CachedCredentials.getUsername();            
            String password = "password=" + CachedCredentials.getPassword();
            String application_name = "application_name=avworks";
            String interfaceViewer = "ifaceviewer3=com.valtarex.avworks.services.InterfaceViewerAVWorks";
            String help_URL = null;
            
            // Create the help URL for the Video Session Viewer from the working directory.

            File nmmDirectory = new File(".");
            // The help URL is built from the absolute path of the current working directory; new
            // File never returns null, so only the exists test can skip it.
            if ((nmmDirectory != null) && (nmmDirectory.exists()))
            {
               String helpName = nmmDirectory.getAbsolutePath();
               helpName = LaunchBrowserHelp.pageToURLStr(helpName);  //fills in the file protocol part
               // Double quotes are stripped, so the helpurl value carries no quote characters into
               // the argument list.
               helpName = helpName.replaceAll("\"","");
               help_URL = "helpurl=" + helpName;
            }
            
            // Argument order handed to InterfaceViewer.main: title, user, password, ifaceviewer3,
            // conn, then helpurl when present, application_name and finally the path arguments.
            Vector v = new Vector();
            v.add(viewerTitle);
            v.add(userName);
            v.add(password);
            v.add(interfaceViewer);
            v.add(connect);
            
            if (help_URL != null)
            {
                v.add(help_URL);
            }
            
            v.add(application_name);
            for (int i=0; i<paths.length; i++)
            {
                v.add(paths[i]);
                // With interactiveMode true only the first path argument is appended.
                if (throwOut)
                {
                    break;
                }
            }
            String[] args = new String[v.size()];
            v.copyInto(args);
            // Close progress
            checkAvailabilityThread.stopThreadAndCloseProgress();
            // The progress dialog is closed and the default cursor restored before the viewer
            // thread starts, on every successful path.
            appFrame.setCursor(Cursor.getPredefinedCursor(0));
            // Launch video session viewer in a different thread
            new Thread(new Runnable()
            {
                // The anonymous Runnable holds its own argument reference; setArguments returns
                // this so the arguments can be set and the Runnable passed to the Thread
                // constructor in one expression.
                String[] viewerArgs = null;
                
                public void run()
                {     
                    // InterfaceViewer.main runs on this new thread, so the caller returns as soon
                    // as the thread starts instead of waiting for the viewer.
                    com.valtarex.avworks.services.InterfaceViewer.main(viewerArgs);
                }
                
                public Runnable setArguments(String[] args)
                {
                    viewerArgs = args;
                    return this;
                }
            }.setArguments(args)).start();
        }
        catch (ExceptionRequestFailed e)
        {
            // The finally block of this method does not close the dialog, so each catch closes the
            // progress dialog itself before showing the message.
            if (checkAvailabilityThread != null)
            {
                checkAvailabilityThread.stopThreadAndCloseProgress();
            }
            String msg = MessageFormat.format(resources.getString("AvrNmmInterface_Appliance_not_available"), new Object[] { AVWorksBranding.getApplianceName(true), e.getMessage() });
            com.valtarex.lib.gui.dialogs.Message.show(appFrame, msg);
        }
        catch (Exception e)
        {
            if (checkAvailabilityThread != null)
            {
                checkAvailabilityThread.stopThreadAndCloseProgress();
            }            
            // Any other exception, such as a database lookup or path failure, is shown with the
            // localized unknown-error reason.
            String reason = resources.getString("AvrNmmInterface_Unknown_error");
            String msg = MessageFormat.format(resources.getString("AvrNmmInterface_Appliance_not_available"), new Object[] { AVWorksBranding.getApplianceName(true), reason });
            com.valtarex.lib.gui.dialogs.Message.show(appFrame, msg);
        }
        finally
        {
            // Only the key is removed here; closing the dialog is left to the success path and the
            // catch blocks.
            if (!sticky)
            {
                synchronized (launchesInProgress)
                {
                    launchesInProgress.remove(key);
                }
            }
        }
    }
    
    
    /**
    * Scans all the video for the specified connection IDs.
    * It launches InterfaceViewer using the following args:  
    * mode=scan title=<title> user=<user> password=<password> ifaceviewer3=com.valtarex.avworks.services.InterfaceViewerAVWorks conn=AVSP-SSL application_name=avworks <targets>
    * 
    */
    private void scanVideo(int[] ids) throws ExceptionRequestFailed
    {
        // Builds one InterfaceViewer command line covering every server in ids and starts it on a
        // new thread; unlike the single-server launch there is no availability check, progress
        // thread or launchesInProgress entry. ids must hold at least one entry, since ids[0] is
        // read first.
        boolean throwOut = AmpControllerAvr.interactiveMode;
        try
        {
            // The wait cursor covers the whole argument-building phase and is reset on every exit,
            // either after the viewer thread starts or in a catch.
            appFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            Vector v = new Vector();
            // Get the connection path information for the first server
            ViewerCmdLinePathInfo[] cmdLinePathInfo = ViewerCmdLineHelper.getCmdLinePathInfo(ids[0]);
            
            String ipAddress = "";
            
            if ((cmdLinePathInfo != null) && (cmdLinePathInfo.length > 0))
            {
                ipAddress = cmdLinePathInfo[0].getIpAddress();
            }
            
            String command = "conn=AVSP-SSL";
            
            // mode=scan goes first; the remaining fixed arguments follow the single-session form,
            // without a help URL.
            String mode = "mode=scan";
            ServerInfo serverInfo = ServersDb.getServerInfo(ids[0]);
            Object[] values = new Object[] { AVWorksBranding.getString("vsvProductName", resources.getString("AvrNmmInterface_Video_Session_Viewer")) }; 
            // Count the open interface viewer windows to number the scan view title.
            AVWorksWindow windows[] = AVWorksWindowManager.getRegisteredWindows(true);
            // Windows of type 8 are counted among those AVWorksWindowManager returns; with
            // interactiveMode true only the first window is examined.
            int windowCount = 0;
            for (int i= 0; i<windows.length; i++)
            {
                if (windows[i].getWindowType() == 8)
                {
                    windowCount++;
                }
                if (throwOut)
                {
                    break;
                }
            }
            
            // The scan title number restarts at 1 when no type-8 window is open, and otherwise
            // keeps counting. Example: the first scan gets 1 and leaves the counter at 2; a second
            // scan while the first window is open gets 2; once all are closed the next scan gets 1
            // again.
            if (windowCount == 0)
            {
                scanWindowCount = 1;
            }
            String application_name = "application_name=avworks";
            // scanWindowCount++ puts the current value in the title and then increments the
            // per-instance field.
            String viewerTitle = "title=\"" + resources.getString("AvrNmmInterface_SCANVIEW_TITLE") + " " + scanWindowCount++ + "\"";
            String userName = "user=" + CachedCredentials.getUsername();            
            String password = "password=" + CachedCredentials.getPassword();
            String interfaceViewer = "ifaceviewer3=com.valtarex.avworks.services.InterfaceViewerAVWorks";
            v.add(mode);
            v.add(viewerTitle);
            v.add(userName);
            v.add(password);
            v.add(interfaceViewer);
            v.add(command);
            v.add(application_name);
            // Each selected server contributes its own path arguments, appended in the order of
            // the ids array.
            for (int i=0; i<ids.length; i++)
            {
                ViewerCmdLinePathInfo[] pathInfo = ViewerCmdLineHelper.getCmdLinePathInfo(ids[i]);
                
                // skipLoginTimeout is true, so getLoginTimeout only reads stored values and no
                // appliance is queried during a scan.
                boolean skipLoginTimeout = true;
                // Retrive the login timeout for the specified appliances.                                                        
                for (int y=0; y<pathInfo.length; y++)
                {                    
                    int loginTimeout = getLoginTimeout(pathInfo[y].getApplianceID(), skipLoginTimeout);
                    // save the login timeout for this appliance.
                    pathInfo[y].setLoginTimeout(loginTimeout);
                    if (throwOut)
                    {
                        break;
                    }
                }
                String[] paths = ViewerCmdLineHelper.createPathArguments(pathInfo);
                if (paths == null)
                {
                    // Any server without a usable path aborts the whole scan through the
                    // ExceptionRequestFailed handler.
                    throw new ExceptionRequestFailed();
                }
                for (int x = 0; x<paths.length; x++)
                {
                    v.add(paths[x]);
                    if (throwOut)
                    {
                        break;
                    }
                }
                if (throwOut)
                {
                    break;
                }
            }
            
            // The Runnable receives args through setArguments, the same pattern as the
            // single-session launch.
            final String[] args = new String[v.size()];
            v.copyInto(args);
            
            // Launch video session viewer in a different thread
            new Thread(new Runnable()
            {
                String[] viewerArgs = null;
                public void run()
                {
                    com.valtarex.avworks.services.InterfaceViewer.main(viewerArgs);
                }
                
                public Runnable setArguments(String[] args)
                {
                    viewerArgs = args;
                    return this;
                }
            }.setArguments(args)).start();
            
            appFrame.setCursor(Cursor.getPredefinedCursor(0));
        }
        catch (ExceptionRequestFailed e)
        {
            // Errors show the not-available message; there is no progress dialog or launch key to
            // clean up here, only the cursor.
            String msg = MessageFormat.format(resources.getString("AvrNmmInterface_Appliance_not_available"),  new Object[] { AVWorksBranding.getApplianceName(true), e.getMessage() });
            com.valtarex.lib.gui.dialogs.Message.show(appFrame, msg);
            appFrame.setCursor(Cursor.getPredefinedCursor(0));
        }    
        
        
        catch (Exception e)
        {
            
            String msg = MessageFormat.format(resources.getString("AvrNmmInterface_Appliance_not_available"), new Object[] { AVWorksBranding.getApplianceName(true), resources.getString("AvrNmmInterface_Unknown_error") });
            com.valtarex.lib.gui.dialogs.Message.show(appFrame, msg);
            appFrame.setCursor(Cursor.getPredefinedCursor(0));
        }  
    }
    
    
    /**
    * Queries to determine if encryption is enabled on the appliance.
    */
    private boolean isEncryptionEnabled(String ipAddress) throws ExceptionRequestFailed
    {
        try
        {
            InetAddress inetAddr = InetAddress.getByName(ipAddress);
            AidpSession aidpSession = null;
            // An anonymous ASMP connection is tried first; if opening it throws IOException or
            // ExceptionRequestFailed the session is closed and the reference cleared, which
            // selects the AIDP branch below.
            AsmpConnection ampConnection = new AsmpConnection();                              
            try
            {
                ampConnection.openAnonymousConnection(inetAddr);
            }
            catch (IOException e)
            {
                Trace.logError("AvrNmmInterface:isEncryptionEnabled","Unable To Get AsmpConnectin IOException");
                ampConnection.closeAsmpSession();
                ampConnection = null;                
            } 
            catch (ExceptionRequestFailed e)
            {
                Trace.logError("AvrNmmInterface:isEncryptionEnabled","Unable To Get AsmpConnectin Request failed.");
                ampConnection.closeAsmpSession();
                ampConnection = null;
            }
            
            if (ampConnection == null)
            {
                // The AIDP session is created only when the ASMP connection could not be opened.
                aidpSession = new AidpSession(inetAddr);
            }

            if (ampConnection != null)
            {
                // Three rows of the keyboard/mouse encryption control column, instances 1 to 3,
                // are read in one call.
                Object[] entityList = new Object[] { "valtarex.ds.dsManagement.dsServer.dsKeyboardMouseEncryptionTable.dsKeyboardMouseEncryptionTableEntry.dsKeyboardMouseEncryptionTableControl.1", 
                                                     "valtarex.ds.dsManagement.dsServer.dsKeyboardMouseEncryptionTable.dsKeyboardMouseEncryptionTableEntry.dsKeyboardMouseEncryptionTableControl.2", 
                                                     "valtarex.ds.dsManagement.dsServer.dsKeyboardMouseEncryptionTable.dsKeyboardMouseEncryptionTableEntry.dsKeyboardMouseEncryptionTableControl.3" };
                                                     
                InterfaceValueObject[] ivo = AvrSnmpHelper.getValues(ampConnection, entityList);
                ampConnection.closeAsmpSession();
                                
                // Encryption counts as enabled when any of the three controls reads 2; values 1,
                // 2, 1 give true and 1, 1, 1 give false.
                return ((ivo[0].getInteger().intValue() == 2) || (ivo[1].getInteger().intValue() == 2)
                     || (ivo[2].getInteger().intValue() == 2));            
            }
            else
            {
                VarBind[] bind = new VarBind[] { new VarBind("valtarex.ds.dsManagement.dsServer.dsKeyboardMouseEncryptionTable.dsKeyboardMouseEncryptionTableEntry.dsKeyboardMouseEncryptionTableControl.1"),
                                    new VarBind("valtarex.ds.dsManagement.dsServer.dsKeyboardMouseEncryptionTable.dsKeyboardMouseEncryptionTableEntry.dsKeyboardMouseEncryptionTableControl.2"),
                                    new VarBind("valtarex.ds.dsManagement.dsServer.dsKeyboardMouseEncryptionTable.dsKeyboardMouseEncryptionTableEntry.dsKeyboardMouseEncryptionTableControl.3") };            
                // The AIDP get fills the three VarBinds in place, and the same any-equals-2 rule
                // is applied.
                if ((aidpSession != null) && (aidpSession.snmpGet(bind)) )
                {
                    Trace.logInfo("AvrNmmInterface:isEncryptionEnabled","Successfully retrieved Encryption Level.");
                    return (((bind[0].getIntegerValue() == 2) || (bind[1].getIntegerValue() == 2))
                            || (bind[2].getIntegerValue() == 2));
                }
                else
                {
                    Trace.logError("AvrNmmInterface:isEncryptionEnabled","Unable to get Encryption Level.");
                    
                    Object[] values = new Object[] { AVWorksBranding.getApplianceName(true) }; 
                    String msg = MessageFormat.format(resources.getString("AvrNmmInterface_ASMP_Request_timed_out_"), values);
                    // An AIDP read failure uses the same request-timed-out text as every other
                    // failure in this method.
                    throw new ExceptionRequestFailed(msg);
                }
                
            }
        }
        catch (Exception e)
        {
            // Every exception, including the one thrown just above and any failure of the ASMP
            // value read, ends here and becomes ExceptionRequestFailed carrying the timed-out
            // text.
            Object[] values = new Object[] { AVWorksBranding.getApplianceName(true) }; 
            String msg = MessageFormat.format(resources.getString("AvrNmmInterface_ASMP_Request_timed_out_"), values);
            throw new ExceptionRequestFailed(msg);
        }
    }
    
    
    /**
    * Queries to determine the MIB version on the appliance.
    * This is only supported when doing an anonymous login.
    */
    public int[] getAnonymousMibVersion(String ipAddress) throws ExceptionRequestFailed
    {
        try
        {
            InetAddress inetAddr = InetAddress.getByName(ipAddress);
            AsmpConnection ampConnection = new AsmpConnection();                              
            try
            {
                ampConnection.openAnonymousConnection(inetAddr);
                // Major and minor MIB versions are read in one call and returned as a two-element
                // array, major first.
                Object[] entityList = new Object[] { "valtarex.ds.dsManagement.dsServer.dsMibMajorVersion.0", 
                                                     "valtarex.ds.dsManagement.dsServer.dsMibMinorVersion.0" };
                                                     
                InterfaceValueObject[] ivo = AvrSnmpHelper.getValues(ampConnection, entityList);
                ampConnection.closeAsmpSession();                                
                Trace.logInfo("AvrNmmInterface:getAnonymousMibVersion","ASMP - Successfully retrieved Mib Versions.");
                return new int[] { ivo[0].getInteger().intValue(), ivo[1].getInteger().intValue() };
            }
            // When the versions cannot be read, MIB version 1.11 is assumed.
            catch (ExceptionAsmpRequestFailed e)
            {
                // ExceptionAsmpRequestFailed from the value read returns the same default pair as
                // the two connection failures below.
                return new int[] { 1, 11 }; 
            }          
            catch (IOException e)
            {
                Trace.logError("AvrNmmInterface:getAnonymousMibVersion","Unable To Get AsmpConnectin IOException");
                ampConnection.closeAsmpSession();
                ampConnection = null;                
                return new int[] { 1, 11 };
            } 
            catch (ExceptionRequestFailed e)
            {
                Trace.logError("AvrNmmInterface:getAnonymousMibVersion","Unable To Get AsmpConnectin Request failed.");
                ampConnection.closeAsmpSession();
                ampConnection = null;
                return new int[] { 1, 11 };            
            }
        }
        catch (Exception e)
        {
            // Only failures outside the ASMP attempt, such as an unresolvable host name, reach
            // this catch and raise ExceptionRequestFailed instead of returning the default.
            Object[] values = new Object[] { AVWorksBranding.getApplianceName(true) }; 
            String msg = MessageFormat.format(resources.getString("AvrNmmInterface_ASMP_Request_timed_out_"), values);
            throw new ExceptionRequestFailed(msg);
        }
    }
    
    
    /**
    * Queries to determine the LoginTimeout for the specified appliance.
    */
    public static int getLoginTimeout(int applianceId, boolean skipAnonymous)
    {
        // 30 is the fallback when nothing can be read; the stored LOGIN_TIMEOUT property, itself
        // defaulting to 30, replaces it once the appliance record is found.
        int loginTimeout = 30;
        try
        {
            ApplianceInfo applianceInfo = AppliancesDb.getApplianceInfo(applianceId);
            loginTimeout = AppliancePropertiesDb.getIntegerValue(applianceId, "LOGIN_TIMEOUT", 30);
            // Refresh the stored value from the appliance when it differs.
            if (!skipAnonymous)
            {
                // The appliance is asked over an anonymous connection. Example: stored 30 and
                // appliance reports 60, so 60 is written to LOGIN_TIMEOUT and returned; when the
                // two match nothing is written.
                int loginTimeoutAppliance = getAnoymousLoginTimeout(applianceInfo.getAddress());
                if (loginTimeout != loginTimeoutAppliance)
                {
                    AppliancePropertiesDb.setValue(applianceId, "LOGIN_TIMEOUT", loginTimeoutAppliance);
                    loginTimeout = loginTimeoutAppliance;
                }
            }
        }
        catch (Exception e)
        {
            // keep the last known value
        }
        // Any failure, including an unreachable appliance, keeps the value reached so far, the
        // stored property if it was read and otherwise 30; this method never throws.
        return loginTimeout;
    }
    
    
    
    /**
    * Queries the appliance for its LoginTimeout using an anonymous connection.
    */
    public static int getAnoymousLoginTimeout(String ipAddress) throws ExceptionRequestFailed
    {
        // The ASMP value is returned directly when it can be read; otherwise the AIDP get below is
        // attempted, whichever kind of ASMP failure occurred.
        try
        {
            InetAddress inetAddr = InetAddress.getByName(ipAddress);
            AidpSession aidpSession = null;
            int loginTimeout = 30;
            AsmpConnection ampConnection = new AsmpConnection();                              
            try
            {
                ampConnection.openAnonymousConnection(inetAddr);
                Object[] entityList = new Object[] { "valtarex.ds.dsManagement.dsServer.dsLoginTimeout.0" };
                InterfaceValueObject[] ivo = AvrSnmpHelper.getValues(ampConnection, entityList);
                ampConnection.closeAsmpSession();                                
                Trace.logInfo("AvrNmmInterface:getAnonymousMibVersion","ASMP - Successfully retrieved Mib Versions.");
                // The login timeout is the first and only value returned by
                // AvrSnmpHelper.getValues.
                return ivo[0].getInteger().intValue();
            }
            catch (ExceptionAsmpRequestFailed e)
            {
                // fall back to AIDP below
            }          
            catch (IOException e)
            {
                Trace.logError("AvrNmmInterface:getAnonymousMibVersion","Unable To Get AsmpConnectin IOException");
                ampConnection.closeAsmpSession();
                ampConnection = null;                
            } 
            catch (ExceptionRequestFailed e)
            {
                Trace.logError("AvrNmmInterface:getAnonymousMibVersion","Unable To Get AsmpConnectin Request failed.");
                ampConnection.closeAsmpSession();
                ampConnection = null;
            }

            // ASMP failed, fall back to AIDP.
            aidpSession = new AidpSession(inetAddr);
            // The same single object as the ASMP query, read through the AIDP session's SNMP get.
            VarBind[] bind = new VarBind[] { new VarBind("valtarex.ds.dsManagement.dsServer.dsLoginTimeout.0") };
            if (aidpSession.snmpGet(bind))
            {
                Trace.logInfo("AvrNmmInterface:getAnonymousMibVersion","Successfully retrieved Mib Versions.");
                return bind[0].getIntegerValue();
            }
            else
            {
                Trace.logError("AvrNmmInterface:getAnonymousMibVersion","AIDP - Unable to get Login Timeout");
                Object[] values = new Object[] { AVWorksBranding.getApplianceName(true) }; 
                String msg = MessageFormat.format(resources.getString("AvrNmmInterface_ASMP_Request_timed_out_"), values);
                // An AIDP failure raises ExceptionRequestFailed with the timed-out text; the outer
                // catch then replaces it with an identical new one.
                throw new ExceptionRequestFailed(msg);
            }
            
        }
        catch (Exception e)
        {
            Object[] values = new Object[] { AVWorksBranding.getApplianceName(true) }; 
            String msg = MessageFormat.format(resources.getString("AvrNmmInterface_ASMP_Request_timed_out_"), values);
            throw new ExceptionRequestFailed(msg);
        }
    }
    
    
    /**
    *   Queries the type of the given unit and returns information about whether or
    *   not the given property is supported.
    * 
    *   @param unitID - The unit Identifier
    *   @param unitType - The type of unit
    *   @param property - The property to check.  These properties will vary depending on
    *                       the the NMM this was called for.
    *   @return boolean - true if the given property is supported by the given unit, false otherwise
    * 
    **/
    public boolean isPropertySupported(int unitID, String unitType, String property) throws ExceptionNotSupported, ExceptionRequestFailed
    {
        boolean throwOut = AmpControllerAvr.interactiveMode;
        // isExplorerUnitType and isApplianceType are inherited checks; an unknown unit type is
        // reported as a failed request, not as false.
        if (!isExplorerUnitType(unitType))
        {
            Trace.logInfo("AvrNmmInterface:isPropertySupported", "ERROR : Invalid Unit Type passed [" + unitType + "]");
            throw new ExceptionRequestFailed();
        }
                
        // For appliances the answer is false when interactiveMode is false; otherwise appliances
        // are checked the same way as devices.
        if (isApplianceType(unitType))
        {
            if (!throwOut)
            {
                return false; // properties are not supported for appliances
            }
        }
            
        return isPropertySupportedByDevice(unitID, property);
    }
    

    
    
    /**
    *   Determines if the given property is supported
    **/
    private boolean isPropertySupportedByDevice(int unitID, String property) throws ExceptionNotSupported, ExceptionRequestFailed
    {
        boolean throwOut = AmpControllerAvr.interactiveMode;
        // Only Telnet and Browser can ever be supported; any other property returns false before
        // any database work.
        if (!property.equals("Telnet") && !property.equals("Browser")) 
        {
            Trace.logInfo("AvrNmmInterface:isPropertySupportedByDevice", "Property [" + property + "] not supported by AVR");
            return false;
        }
        
        boolean supported = false;
        InterfaceInfo[] interfaceInfo = null;
        
        try
        {
            // Get the list of aidp connections
            interfaceInfo = InterfacesDb.getInterfaceInfoList("WHERE (" + "CONN_ID" + "=" + Integer.toString(unitID) + ")" +
                                                " AND" +
                                                " (" + "CONN_TYPE" + "=" + Integer.toString(1) + ");");
            // Each interface of connection type 1 attached to the unit is examined, and the first
            // whose appliance belongs to NMM 1 decides the answer. Example: a server wired to one
            // appliance of another NMM and one of NMM 1 supports Browser, while Telnet then
            // follows the TelnetFeature branding flag.
            for (int i = 0; i < interfaceInfo.length; i++) 
            {
                // Process all the servers	connected
	    		ApplianceInfo appInfo = AppliancesDb.getApplianceInfo(interfaceInfo[i].getApplianceID());

				// Check whether the connected appliance is handled by this NMM
				if (appInfo.getNmmID() == 1) 
                {
                    if (property.equals("Browser"))
		            {
                        Trace.logInfo("AvrNmmInterface:isPropertySupportedByDevice", "Browser Property, supported");
		            	supported = true;
		            	break;
		            } 
                    else if (property.equals("Telnet")) 
                    {
                    	// Telnet is gated by the TelnetFeature branding flag, which defaults to
                    	// false.
                    	if (AVWorksBranding.getBoolean("TelnetFeature", false)) 
                        {
                            Trace.logInfo("AvrNmmInterface:isPropertySupportedByDevice", "Telnet Property, supported");
		                	supported = true;
			                break;
                    	} 
		                else  
                        {
                            Trace.logInfo("AvrNmmInterface:isPropertySupportedByDevice", "Telnet Property, not supported, telnet feature not enabled");
			                supported = false;
			                break;
						}
                    }
                    else
                    {
                        // not browser and  not supported 
                        Trace.logInfo("AvrNmmInterface:isPropertySupportedByDevice", "unsupported property " + property);
                        supported = false;
                        break;
                    }    		                
				}
                // With interactiveMode true only the first interface is examined, whatever its
                // NMM.
                if (throwOut)
                {
                    break;
                }
                
			}
        }
        catch (ExceptionNoValue e)
        {
            // A null interfaceInfo means the interface query itself found nothing, so the unit has
            // no connections and false is returned; otherwise the ExceptionNoValue came from an
            // appliance lookup and is reported as a failed request.
            if (interfaceInfo == null)
            {
	            Trace.logInfo("AvrNmmInterface:isPropertySupportedByDevice", "No connections associated with server.");
	            return false;
            }
            Trace.logError("AvrNmmInterface:isPropertySupportedByDevice", "Unable to get appliance information.", e);
            throw new ExceptionRequestFailed();
        }
        return supported;
    }
    
    /**
    * Returns if this NMM supports a property for an appliance or a server. 
    */
    public boolean isPropertySupported(String property)
    {
        // The unit-independent answer: Telnet follows the TelnetFeature branding flag, Browser is
        // always supported and anything else is not.
        if (property.equals("Telnet"))
        {
            return AVWorksBranding.getBoolean("TelnetFeature", false);
        }
        else
        {
            if (property.equals("Browser")) 
            {
                return true;
            }
        }
        return false;
    }
    
    
    /**
    *   Called by AVWorks to cause the NMM to begin performing the given action.
    * 
    *   @param unitID - The ID of the unit to perform the action.
    *   @param unitType - The type of the unit.
    *   @param item - The action to perform
    * 
    **/
    public void performAction(int unitID, String unitType, ActionItem item) throws ExceptionNotSupported, ExceptionRequestFailed
    {
        boolean throwOut = AmpControllerAvr.interactiveMode;
        if (!isExplorerUnitType(unitType))
        {
            Trace.logInfo("AvrNmmInterface:performAction", "ERROR : Invalid Unit Type passed [" + unitType + "]");
            throw new ExceptionRequestFailed();
        }
                
        if (isApplianceType(unitType))
        {
            // Appliances accept only action -1, the ID that getActionItemsForAppliance offers; it
            // opens the AMP controller through processAmp.
            switch (item.getActionID())
            {
                case 
                -1 :
                {
                    processAmp(unitID);
                    // Returns after processAmp when interactiveMode is false; otherwise execution
                    // continues to the not-supported error below.
                    if (!throwOut)
                    {
                        return;
                    }
                }
            }
            Trace.logInfo("AvrNmmInterface:performAction", "ERROR : Invalid action for appliance [" + item.getActionID() + "]");
            throw new ExceptionNotSupported();
        }
        
        // Server actions go first to the inherited performCommonAction; only when it reports the
        // action unhandled is 1001, the connect-video ID offered by getActionItemsForDevice,
        // checked here.
        if (!performCommonAction(unitID, unitType, item.getActionID()))
        {
            switch (item.getActionID())
            {
                case 
                1001 : {
                    processConnectVideo(unitID);
                    if (!throwOut)
                    {
                        return;
                    }
                }
            }
            
            Trace.logInfo("AvrNmmInterface:performAction", "ERROR : Invalid action for server [" + item.getActionID() + "]");
            throw new ExceptionNotSupported();
        }
    }
    
    
    /**
    *   Called to get the actions that are possible for the given unit.
    * 
    *   @param unitID - The unit to get action on.
    *   @param unitType - The type of unit
    *   @return ActionItem[] - Array of actions.
    * 
    **/
    public ActionItem[] getActionItems(int unitID, String unitType) throws ExceptionNotSupported, ExceptionNoValue, ExceptionRequestFailed
    {
        boolean throwOut = AmpControllerAvr.interactiveMode;
        Vector v = new Vector();
        
        if (!isExplorerUnitType(unitType))
        {
            Trace.logInfo("AvrNmmInterface:getActionItems", "ERROR : Invalid Unit Type passed [" + unitType + "]");
            throw new ExceptionRequestFailed();
        }
        
        // Appliances get the AMP action; with interactiveMode true the device actions are added to
        // the same vector.
        if (isApplianceType(unitType))
        {
            getActionItemsForAppliance(unitID, v);
            if (throwOut)
            {
                getActionItemsForDevice(unitID, v);
            }
        }
        else
        {
            getActionItemsForDevice(unitID, v);
        }
        
        // An empty action list is reported as ExceptionNoValue rather than as an empty array.
        if (v.size() == 0)
        {
            Trace.logInfo("AvrNmmInterface:getActionItems","NOTE : No actions found for specified unit");
            throw new ExceptionNoValue();
        }
        
        ActionItem[] items = new ActionItem[v.size()];
        v.copyInto(items);
        return items;
    }
    
    
    /**
    *  Gets the actions that can appear in the action bar for an appliance
    * 
    *  @param applianceID - ID of the appliance to retrieve available actions for.
    *  @param v - the vector to put the actions into
    * 
    *  @exception ExceptionRequestFailed - Thrown if the appliance information or an ActionItem couldn't be obtained
    **/
    private void getActionItemsForAppliance(int applianceID, Vector v) throws ExceptionRequestFailed
    {
        ApplianceInfo applianceInfo = null;
        
        try
        {
            applianceInfo = AppliancesDb.getApplianceInfo(applianceID);
            
            // The AMP action, ID -1, is offered only for appliances owned by NMM 1; any other
            // appliance adds nothing, and the caller then reports no actions.
            if (applianceInfo.getNmmID() == 1)
            {
                v.add(new ActionItem(-1, 1, true));
            }
        }
        catch (ExceptionRequestFailed e)
        {
            Trace.logError("AvrNmmInterface:getActionItemsForAppliance", "Unable to get Appliance Information", e);
            // ExceptionRequestFailed is logged and rethrown unchanged, while a missing record or a
            // failed ActionItem construction is converted to ExceptionRequestFailed.
            throw e;
        }
        catch (ExceptionNoValue e)
        {
            Trace.logError("AvrNmmInterface:getActionItemsForAppliance", "Unable to get Appliance Information", e);
            throw new ExceptionRequestFailed();
        }
        catch (ExceptionConstructorFailed e)
        {
            Trace.logError("AvrNmmInterface:getActionItemsForAppliance", "Unable to construct action item", e);
			throw new ExceptionRequestFailed();
        }
    }
    
    
    /**
    *  Retrieves the actions that will appear in the action bar for a server
    * 
    *  @param serverID - ID of the server to retrieve actions for. 
    *  @param v - the Vector to put ActionItems into
    * 
    *  @exception ExceptionRequestFailed - Thrown if couldn't retrieve interface info for server
    *  @exception ExceptionNoValue - Thrown if couldn't retrieve interface info for server
    **/
    private void getActionItemsForDevice(int serverID, Vector v) throws ExceptionRequestFailed, ExceptionNoValue
    {
        // if any appliance connected to this server is handled by this NMM then
        // connect video action can be allowed.
        boolean throwOut = AmpControllerAvr.interactiveMode;
        InterfaceInfo[] interfaceInfo = null;
        
        try
        {
            // Get the list of aidp connections
            interfaceInfo = InterfacesDb.getInterfaceInfoList("WHERE (" + "CONN_ID" + "=" + Integer.toString(serverID) + ")" +
                                                " AND" +
                                                " (" + "CONN_TYPE" + "=" + Integer.toString(1) + ");");
            // The connection type 1 interfaces of the server are searched for an appliance owned
            // by NMM 1; the first one found adds the connect-video action and, when
            // interactiveMode is false, ends the search so the action is added once.
            for (int i = 0; i < interfaceInfo.length; i++) 
            {
                // Process all the servers	connected
				ApplianceInfo appInfo = AppliancesDb.getApplianceInfo(interfaceInfo[i].getApplianceID());
				// Check whether the connected appliance is handled by this NMM
				if (appInfo.getNmmID() == 1)
                {
                    // Text, tooltip and icon come from branding keys, with the localized strings
                    // as fallbacks for the text and null for the icon.
                    String connectVideo = AVWorksBranding.getString("ConnectVideoTask", 
                                                       resources.getString("AvrNmmInterface_Connect_Video"));
                    String connectVideoToolTip = AVWorksBranding.getString("ConnectVideoTip",  
                                                       resources.getString("AvrNmmInterface_Connect_Video_Tooltip"));   
                    ImageIcon videoActionIcon = AVWorksBranding.getImage("videoActionIcon", null);
                    v.add(new ActionItem(1001, 1, videoActionIcon, connectVideo, connectVideoToolTip, true, true, true));
                    if (!throwOut)
                    {
                        break;
                    }
				}
                if (throwOut)
                {
                    break;
                }
			}
            // The size check covers the whole vector, so items the caller already added count;
            // when it is still empty the method returns without adding common actions.
            if (v.size() <= 0)
            {
                Trace.logInfo("AvrNmmInterface:getActionItemsForDevice","No connections to an AVR. No actions provided.");
                return;
            }
        }
        catch (ExceptionNoValue e)
        {
            // Device has no conenctions, return without exception.
            if (interfaceInfo == null)
            {
	            Trace.logInfo("AvrNmmInterface:getActionItemsForDevice", "No connections associated with server.");
	            return;
            }
            // An ExceptionNoValue after the interface list was obtained comes from an appliance
            // lookup and is reported as ExceptionRequestFailed.
            Trace.logError("AvrNmmInterface:getActionItemsForDevice", "Unable to get appliance information.", e);
            throw new ExceptionRequestFailed();
        }
        
        // Common actions are appended by the inherited helper with the unit kind Device and
        // nmmContext, only after the emptiness check above has passed.
        getCommonActionItems(serverID, "Device", nmmContext, 0, v);
    }
    
    
    /**
    *  Returns the connection paths for the given unit.
    * 
    *  @param unitID - ID of the appliance to get ConnectionPathInfo for
    *  @exception - ExceptionNoValue - Thrown if unable to get ConnectionPathInfo.
    **/
    public ConnectionPathInfo[] getConnectionPaths(int unitID) throws ExceptionNotSupported, ExceptionNoValue
    {
        // Connection paths are fetched for NMM ID 1 and each one is wrapped with the
        // CONNECTION_TYPE constant.
        return pathsToConnectionPathInfo(ConnectionPath.getConnectionPaths(unitID, 1), ConnectionPathInfo.CONNECTION_TYPE);
    }
    
    /**
    *  Returns the connection paths for the given unit.
    * 
    *  @param unitID - ID of the appliance to get ConnectionPathInfo for
    *  @exception - ExceptionNoValue - Thrown if unable to get ConnectionPathInfo.
    **/
    public ConnectionPathInfo[] getConnectionPaths(int unitID, boolean bundle) throws ExceptionNotSupported, ExceptionNoValue
    {
        // Same as the single-argument form, with the bundle flag passed through to ConnectionPath.
        return pathsToConnectionPathInfo(ConnectionPath.getConnectionPaths(unitID, bundle, 1), ConnectionPathInfo.CONNECTION_TYPE);
    }
    
    
    /**
     * Wraps each path string, in order, with the given connection type. A null path array gives an
     * empty result when interactiveMode is false; with it true only the first element of the
     * result is filled.
     */
    public ConnectionPathInfo[] pathsToConnectionPathInfo(String[] paths, String connType)
    {
        boolean throwOut = AmpControllerAvr.interactiveMode;
        ConnectionPathInfo[] info = null;
        
		if (paths == null) 
        {
            info = new ConnectionPathInfo[0];
            if (!throwOut)
            {
                return info;
            }
		}
        
        
        info = new ConnectionPathInfo[paths.length];

        for (int i = 0; i < paths.length; i++) 
        {
			info[i] = new ConnectionPathInfo(paths[i], connType);
            if (throwOut)
            {
                break;
            }
		}
		return info;        
    }
    
    
    /**
    *  Saves the connection path for the given unit.
    * 
    *  @param info - The ConnectionPathInfo to save off.
    *  @param unitID - The unitID to save it off to.
    * 
    *  @exception ExceptionRequestFailed - Thrown if an error occured saving the ConnectionPathInfo
    **/
    public void setConnectionPath(ConnectionPathInfo info, int unitID) throws ExceptionNotSupported, ExceptionRequestFailed
    {
        // A null info or a null or empty description is rejected before ConnectionPath is touched,
        // because the description is the path string that gets stored.
        if ((info == null) || (info.getDescription() == null) || (info.getDescription().length() <= 0))
        {
            Trace.logInfo("AvrNmmInterface:setConnectionPath", "ERROR : Invalid ConnectionPathInfo");
            throw new ExceptionRequestFailed();
        }
        ConnectionPath.setConnectionPath(info.getDescription(), unitID);
    }
    
    
    /**
    *  Removes the connection path from the given unit.
    * 
    *  @param info - The ConnectionPathInfo to remove.
    *  @param unitID - The unitID to remove it from.
    *
    *  @exception- ExceptionRequestFailed - Thrown if an error occured removing the ConnectionPathInfo
            
    **/
    public void removeConnectionPath(ConnectionPathInfo info, int unitID) throws ExceptionNotSupported, ExceptionRequestFailed
    {
        // Uses the same validation, and the same log tag, as setConnectionPath.
        if ((info == null) || (info.getDescription() == null) || (info.getDescription().length() <= 0))
        {
            Trace.logInfo("AvrNmmInterface:setConnectionPath", "ERROR : Invalid ConnectionPathInfo");
            throw new ExceptionRequestFailed();
        }
        ConnectionPath.removeConnectionPath(info.getDescription(), unitID);
    }

     /**
     *  Determines whether the given product belongs to the Nautilus family.
     */
    public static boolean hasApcp(int productID) 
    {
		// Delegates to the product-family check in Products for this product ID; nothing else is
		// consulted.
		return Products.isNautilusFamily(productID);
	}

    
    /**
     * Multi-unit dispatch: a one-element array goes to the single-unit performAction, several
     * appliances are refused, and several servers accept only action -4, which starts one scan
     * covering all of them.
     */
    public void performAction(int unitID[], String unitType, ActionItem item) throws ExceptionNotSupported, ExceptionRequestFailed
    {
        boolean throwOut = AmpControllerAvr.interactiveMode;
        if (!isExplorerUnitType(unitType))
        {
            Trace.logInfo("AvrNmmInterface:performAction", "ERROR : Invalid Unit Type passed [" + unitType + "]");
            throw new ExceptionRequestFailed();
        }
 
        if ((unitID != null) && (unitID.length > 0))
        {
            if (unitID.length == 1)
            {
                performAction(unitID[0], unitType, item);
                return;
            }
            if (isApplianceType(unitType))
            {
                Trace.logInfo("AvrNmmInterface:performAction", "NOTE : No actions supported for multiple appliances");
                throw new ExceptionNotSupported();
            }
           else
            {
                switch (item.getActionID())
                {
                    case 
                    -4 : {
                        scanVideo(unitID);
                        // Returns after scanVideo when interactiveMode is false; otherwise
                        // execution falls through to the not-supported error.
                        if (!throwOut)
                        {
                            return;
                        }
                    }
                }
                Trace.logInfo("AvrNmmInterface:performAction", "ERROR : Invalid action for servers [" + item.getActionID() + "]");
                throw new ExceptionNotSupported();
            }
        }
        else
        {
            // A null or empty array is treated as a failed request rather than a no-op.
            Trace.logInfo("AvrNmmInterface:performAction", "ERROR : Invalid Unit Id Array");
            throw new ExceptionRequestFailed();
        }
        
        
    }
    
    /**
     * One unit gets its normal actions; several units get the scan actions from the inherited
     * getScanActionsItems for NMM ID 1.
     */
    public ActionItem[] getActionItems(int unitID[], String unitType) throws ExceptionNotSupported, ExceptionNoValue, ExceptionRequestFailed
    {
        if (!isExplorerUnitType(unitType))
        {
            Trace.logInfo("AvrNmmInterface:getActionItems", "ERROR : Invalid Unit Type passed [" + unitType + "]");
            throw new ExceptionRequestFailed();
        }

        if ((unitID != null) && (unitID.length > 0))
        {
            if (unitID.length == 1)
            {
                return getActionItems(unitID[0], unitType);
            }
            return getScanActionsItems(unitID, unitType, 1);
        }
        else
        {
            Trace.logInfo("AvrNmmInterface:getActionItems", "ERROR : Invalid Unit Id Array");
            throw new ExceptionRequestFailed();
        }
    }
    
    /**
    *  Launches the Avr Nmm test case
    * 
    *  @param args - command line args
    **/
    public static void main(String[] args)
    {
        // Stand-alone test entry: sets the system look and feel, starts tracing and the AVWorks
        // services, constructs this interface with id 1 and no frame, then shuts the services down
        // in finally whether or not construction succeeded.
        try 
        {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } 
        catch (Exception exc) 
        {
            exc.printStackTrace();
        }
        
        Trace.startLogging(null);
        try
        {
            AVWorksService.start();
            new AvrNmmInterface(1, null);
        }
        catch (Exception e)
        {
            Trace.logError("avrNmmInterface:main","Error Reason = " + e.getMessage());
        }
        finally
        {
            AVWorksService.shutdown();
        }
        
    }
    
    
    /**
    *   Queries the status of the given appliance to see if it is currently available for a connection.
    * 
    *   @param address - The IP address of the appliance
    *   @param aiStatusString - the status of the appliance will be placed in this String object, if there is one
    *   @return int - the availability status of the appliance
    * 
    **/
    public static int isApplianceAvailable(String address, String[] aiStatusString)
    {
        boolean throwOut = AmpControllerAvr.interactiveMode;
        Trace.logInfo("AvrNmmInterface", " isApplianceAvailable() was called with address:" + address);
        // availability starts at 1 and only the AIDP branch changes it; the call returns
        // availability when the AIDP check fails, and otherwise the status mapped from the server
        // status.
        int availability = 1;
        Object[] applianceObj = new Object[1];
        applianceObj[0] = AVWorksBranding.getApplianceName(true);
        int status;
        
        try
        {
            // aidpRequestStatus stays 0 unless the AIDP branch runs, so a successful ASMP read
            // passes the check below.
            int[] aidpRequestStatus = new int[1];

            InetAddress inetAddr = InetAddress.getByName(address);
            // -1 until a status is read; it maps to the default case below, giving -1 with the
            // unknown-error reason.
            int serverStatus = -1;
            String reason = null;
            
            AsmpConnection ampConnection = new AsmpConnection();                              
            try
            {
                ampConnection.openAnonymousConnection(inetAddr);
                
                // The server status is a single value read over an anonymous ASMP connection.
                InterfaceValueObject[] ivo = AvrSnmpHelper.getValues(ampConnection, new Object[] { "valtarex.ds.dsManagement.dsServer.dsServerStatus.0" });
                ampConnection.closeAsmpSession();
                Trace.logInfo("AvrNmmInterface:isApplianceAvailable","ASMP - Successfully retrieved Server Status.");
                serverStatus = ivo[0].getInteger().intValue();
            }
            catch (ExceptionAsmpRequestFailed e)
            {
               // ExceptionAsmpRequestFailed leaves ampConnection set, so AIDP is not tried;
               // serverStatus stays -1 and the call ends with -1 and the unknown-error reason.
               Trace.logError("AvrNmmInterface:isApplianceAvailable","Unable To Get AsmpConnectin IOException");            
            } 
            catch (IOException e)
            {
                Trace.logError("AvrNmmInterface:isApplianceAvailable","Unable To Get AsmpConnectin IOException");
                ampConnection.closeAsmpSession();
                ampConnection = null;                
            } 
            catch (ExceptionRequestFailed e)
            {
                Trace.logError("AvrNmmInterface:isApplianceAvailable","Unable To Get AsmpConnectin Request failed.");
                ampConnection.closeAsmpSession();
                ampConnection = null;
            }
            
            // ASMP could not be used, get the status through AIDP
            if (ampConnection == null)
            {
                // AvrAidpHelper returns the server status and reports the AIDP request outcome in
                // aidpRequestStatus[0].
                serverStatus = AvrAidpHelper.getApplianceStatus(new AidpSession(inetAddr), aidpRequestStatus);
                Trace.logInfo("AvrNmmInterface","AIDP - Appliance status = " + serverStatus);
                
                // Maps the AIDP request outcome to availability. With interactiveMode false, 0 and
                // 4096 leave availability at 1; with it true those cases fall through to the next
                // group and become -1. Codes 1 to 4, 6, 4097 and unknown codes get the timed-out
                // reason; 4098, 5 and 7 get the general-failure reason.
                switch (aidpRequestStatus[0])
                {
                    case 0:
                        availability = 1;
                        if (!throwOut)
                        {
                            break;
                        }
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 6:
                    case 4097:
                        Trace.logInfo("AvrNmmInterface",
                                "Request status not used in determining appliance availability (ASMP STATUS=" + aidpRequestStatus[0] + ").");
                        availability = -1;
                        reason = MessageFormat.format(resources.getString("AvrNmmInterface_ASMP_Request_timed_out_"), requestTimedOutArgs);
                        break;
                        
                    case 4096:
                        Trace.logInfo("AvrNmmInterface",
                                "I/O error while requesting appliance status (ASMP STATUS=" + aidpRequestStatus[0] + ").");
                        availability = 1;
                        if (!throwOut)
                        {
                            break;
                        }
                    case 4098:
                        Trace.logInfo("AvrNmmInterface",
                                "I/O error while requesting appliance status (ASMP STATUS=" + aidpRequestStatus[0] + ").");
                        availability = -1;
                        reason = MessageFormat.format(resources.getString("AvrNmmInterface_ASMP_General_failure"), applianceObj);
                        break;
                        
                    case 5:
                    case 7:
                        Trace.logInfo("AvrNmmInterface",
                                "DS appliance assumed to be currently unavailable (ASMP STATUS=" + aidpRequestStatus[0] + ").");
                        availability = -1;
                        reason = MessageFormat.format(resources.getString("AvrNmmInterface_ASMP_General_failure"), applianceObj);
                        break;

                    default:
                        Trace.logInfo("AvrNmmInterface",
                                "Unexpected request status while requesting appliance status(ASMP STATUS=" + aidpRequestStatus[0] + ").");
                        availability = -1;
                        reason = MessageFormat.format(resources.getString("AvrNmmInterface_ASMP_Request_timed_out_"), requestTimedOutArgs);
                        break;
                }
            }
            
            // A failed availability or any non-zero AIDP request status returns here with its
            // reason. Example: status 4096 with interactiveMode false returns 1, and the reason
            // written to the caller's array is still null.
            if ((availability != 1) || (aidpRequestStatus[0] != 0))
            {
                if (aiStatusString != null && aiStatusString.length > 0)
                {
                    aiStatusString[0] = reason;
                }
                return availability;
            }
            
            // Map the server status to the availability result
            switch (serverStatus)
            {
                // With interactiveMode false each case breaks, so a server status of 1 to 6 is
                // returned unchanged and anything else becomes -1; with it true every case falls
                // through to the default and the status is -1.
                case 1 :
                {
                    status = 1;
                    if (!throwOut)
                    {
                        break;
                    }
                }
                case 2 :
                {
                    status = 2;
                    if (!throwOut)
                    {
                        break;
                    }
                }
                case 3 :
                {
                    status = 3;
                    if (!throwOut)
                    {
                        break;
                    }
                }
                case 4 :
                {
                    status = 4;
                    if (!throwOut)
                    {
                        break;
                    }
                }
                case 5 :
                {
                    status = 5;
                    if (!throwOut)
                    {
                        break;
                    }
                }
                case 6 :
                {
                    status = 6;
                    if (!throwOut)
                    {
                        break;
                    }
                }
                default :
                {
                    status = -1;
                }
            }
            // set reason using status 
            if (status != 1 && aiStatusString != null && aiStatusString.length > 0)
            {
                // Fills the reason for statuses other than 1. With interactiveMode false, statuses
                // 2 to 6 return straight after their message; status 2, for example, yields the
                // localized reboot text containing the branded appliance name and returns 2.
                // Statuses 4 to 6 use messages without the appliance name.
                switch (status)
                {
                    case 1:
                        break;
                    case 2:
                        aiStatusString[0] =  MessageFormat.format(resources.getString("AvrNmmInterface_Appliance_in_reboot"), applianceObj);
                        if (throwOut)
                        {
                            break;
                        }
                        else
                        {
                            return status;
                        }    		        
                    case 3:
                        aiStatusString[0] =  MessageFormat.format(resources.getString("AvrNmmInterface_Appliance_upgrading"), applianceObj);
                        if (throwOut)
                        {
                            break;
                        } 
                        else
                        {
                            return status;
                        }  
                    case 4:
                        aiStatusString[0] =  resources.getString("AvrNmmInterface_keyboard_mouse_error");
                        if (throwOut)
                        {
                            break;
                        }  
                        else
                        {
                            return status;
                        }
                    case 5:
                        aiStatusString[0] =  resources.getString("AvrNmmInterface_Subsystem_error");
                        if (throwOut)
                        {
                            break;
                        }  
                        else
                        {
                            return status;
                        }
                    case 6:
                        aiStatusString[0] =  resources.getString("AvrNmmInterface_Firmware_rejected_error");
                        if (throwOut)
                        {
                            break;
                        }  
                        else
                        {
                            return status;
                        }
                    default:
                        // Unmapped statuses, including the -1 produced for an unreadable or
                        // unknown server status, get the unknown-error reason.
                        aiStatusString[0] =  resources.getString("AvrNmmInterface_Unknown_error");
                }
            }            
        }
        catch (Throwable e)
        {    
            // Any Throwable, errors included, is turned into -1 with the timed-out reason.
            Trace.logError("AVRNmmInterface", "Exception: " + e.getMessage(), e);
            status = -1;
            aiStatusString[0] = MessageFormat.format(resources.getString("AvrNmmInterface_ASMP_Request_timed_out_"), requestTimedOutArgs);
        }
        return status;
    }
    
    
    /**
    * Checks to make sure that video is available.  This is different than when we launch AMP since the status returned can be different.
    */
    static boolean checkApplianceVideoAvailability(String address, ThreadApplianceAvailable progressThread, Component window)
    {    
        String[] status = new String[1];
        boolean launch = false;
        int availability = isApplianceAvailable(address, status);
        // Video requires status 1; every other value, including 4, 5 and 6 which AMP accepts,
        // refuses the launch.
        if (availability == 1)
        {
            Trace.logInfo("AvrNmmInterface:checkApplianceVideoAvailability", "Appliance is available to launch a video session.");
            launch = true;
        }
        else
        {
            Trace.logInfo("AvrNmmInterface:checkApplianceVideoAvailability", "Appliance not available for launching a video session: " + status[0]);
            boolean wasCanceled = false;
            // The progress dialog is closed before any message is shown, and if the user pressed
            // cancel during the check no message is shown at all.
            if (progressThread != null)
            {
                progressThread.stopThreadAndCloseProgress();
                wasCanceled = progressThread.wasCanceled();
            }
            if (wasCanceled)
            {
                return false;
            }
            String msg = MessageFormat.format(resources.getString("AvrNmmInterface_Appliance_not_available"), new Object[] { AVWorksBranding.getApplianceName(true), status[0] });
            com.valtarex.lib.gui.dialogs.Message.show(window, msg);
        }
        return launch;     
    }
    
    /**
    * Checks to make sure that AMP is available.  This is different than when we launch Video since the status returned can be different.
    */
    static boolean checkApplianceAvailability(String address, ThreadApplianceAvailable progressThread, Component window)
    {
        String[] status = new String[1];
        boolean launch = false;
        int availability = isApplianceAvailable(address, status);
        // AMP launches accept status 1, 4, 5 or 6, so an appliance reporting a keyboard/mouse,
        // subsystem or firmware-rejected status can still be opened for management while video to
        // it is refused.
        if ((availability == 1) || (availability == 5) 
            || (availability == 4) || (availability == 6))
        {
            Trace.logInfo("avrNmmInterface:checkApplianceAvailability", "Appliance is available.");
            launch = true;
        }
        else
        {
            Trace.logInfo("AvrNmmInterface:checkApplianceAvailability", "Appliance not available for launching an AMP session: " + status[0]);
            boolean wasCanceled = false;
            if (progressThread != null)
            {
                // Same cancel handling as checkApplianceVideoAvailability: close the dialog, then
                // stay silent if the user cancelled.
                progressThread.stopThreadAndCloseProgress();
                wasCanceled = progressThread.wasCanceled();
            }
            if (wasCanceled)
            {
                return false;
            }
            String msg = MessageFormat.format(resources.getString("AvrNmmInterface_Appliance_not_available"), new Object[] { AVWorksBranding.getApplianceName(true), status[0] });
            com.valtarex.lib.gui.dialogs.Message.show(window, msg);
        }
        return launch;         
    }
    

    /**
    * Thread that shows a progress dialog while the appliance availability is being checked
    */
    class ThreadApplianceAvailable extends Thread
    {
        /**
         * Created in the constructor on the caller's thread, so getProgressDialog returns a dialog
         * even before run has started.
         */
        JDialogElapsedTime progressDialog;
        /**
         * Set by stopThread or stopThreadAndCloseProgress; run checks it once, after its delay, to
         * decide whether to show the dialog.
         */
        boolean stopRequested;
        /**
         * Set to true by the dialog's action listener when the user cancels; the launch methods
         * read it through wasCanceled.
         */
        boolean canceled = false;
        String applianceName;
        /**
         * The launchesInProgress key this thread was registered under.
         */
        Object key;
        ThreadApplianceAvailable(Object key, String applianceName)
        {
            super("Appliance Availability Check" );
            this.key = key;            
            this.applianceName = applianceName;
            
            Object[] values = new Object[] { this.applianceName };
            String msg = MessageFormat.format(resources.getString("AvrNmmInterface_Connecting_to_0"), values);
            // The dialog is owned by the module's frame and titled with the elapsed-time text; its
            // message names the appliance or server being contacted.
            progressDialog = new JDialogElapsedTime(appFrame, resources.getString("AvrNmmInterface_ElapsedTime_Title"), msg);
            // A second message line keyed amp_connection_msg carries the opening-AMP text
            // formatted with AmpController.openingAmpArgs; pack sizes the dialog after both lines
            // are present.
            String msg2 = MessageFormat.format(resources.getString("AsmpConnection_Opening_AMP"), AmpController.openingAmpArgs);
            progressDialog.addMessage("amp_connection_msg", msg2);
            progressDialog.pack();
            // Any action from the dialog counts as a cancel; the listener only sets the flag, and
            // the launch code decides what to do with it.
            progressDialog.addListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    canceled = true;
                    Trace.logInfo("avrNmmInterface:could not connect to container","Progress Dialog task canceled");
                }    
            });                
        }
        
        public void run() 
        {
            try
            {
                appFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                // The 1.5 second delay means a check that finishes quickly stops the thread before
                // the dialog would appear; the wait cursor covers the delay.
                Thread.sleep(1500);
                appFrame.setCursor(Cursor.getPredefinedCursor(0));
                if (!stopRequested)
                {
                    // The cancel button is enabled just before the dialog is shown.
                    progressDialog.setEnableCancelButton(true);
                    progressDialog.setVisible(true);
                }
            }
            catch (Exception e)
            {            
                // An interrupt or any other exception during the delay only restores the cursor,
                // and this thread then never shows the dialog.
                appFrame.setCursor(Cursor.getPredefinedCursor(0));
            }
        }

      
        JDialogElapsedTime getProgressDialog()
        {
            return progressDialog;
        }
        
        /**
         * Stops the thread without hiding the dialog, letting the caller hand a visible dialog on,
         * as processAmp does with AmpControllerAvr.
         */
        void stopThread()
        {
            Trace.logInfo("AvrNmmInterface:stopThread", " Stopping ThreadApplianceAvailable.");
            stopRequested = true;
        }
        
        /**
         * Hides and disposes the dialog as well as setting the stop flag; one launch may reach it
         * several times, e.g. from checkApplianceAvailability and again from processAmp's handlers
         * and finally block.
         */
        void stopThreadAndCloseProgress()
        {
            Trace.logInfo("AvrNmmInterface:stopThread", " Stopping ThreadApplianceAvailable.");
            if (progressDialog != null)
            {
                progressDialog.setVisible(false);
                progressDialog.dispose();
            }
            stopRequested = true;
        }

        boolean wasCanceled()
        {
             return canceled;
        }
    }
}
