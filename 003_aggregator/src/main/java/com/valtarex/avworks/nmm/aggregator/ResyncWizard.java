/*
 * Reconciles an aggregator appliance's database records with a fresh discovery of that appliance,
 * and previews the differences first. showWizard runs a five-page dialog (welcome, warning,
 * polling, detected changes, completion) that carries the ApplianceInfo under the key
 * "ApplianceInfo". getDiscoveryInfo rebuilds the stored appliance from the database as an
 * XmlDiscoveryInfo, and getChanges compares it with a new discovery to produce readable change
 * lines. resyncAppliance then applies the differences in a fixed order (name, actions, switches,
 * servers, adapters) and fires database events. Switches are matched by name and servers by
 * default name, and most loops stop early once the shared static
 * JPanelAddWizardLocateNew.cancelled flag becomes nonzero.
 */
package com.valtarex.avworks.nmm.aggregator;

import com.valtarex.avworks.nmm.common.XmlActionInfo;
import com.valtarex.avworks.nmm.common.XmlAdapterInfo;
import com.valtarex.avworks.nmm.common.XmlDeviceInfo;
import com.valtarex.avworks.nmm.common.XmlDiscoveryInfo;
import com.valtarex.avworks.services.AVWorksBranding;
import com.valtarex.avworks.services.AVWorksEventBroadcaster;
import com.valtarex.avworks.services.ApplianceInfo;
import com.valtarex.avworks.services.AppliancePropertiesDb;
import com.valtarex.avworks.services.AppliancesDb;
import com.valtarex.avworks.services.InterfaceInfo;
import com.valtarex.avworks.services.InterfacesDb;
import com.valtarex.avworks.services.PropertyInfo;
import com.valtarex.avworks.services.ServerInfo;
import com.valtarex.avworks.services.ServerPropertiesDb;
import com.valtarex.avworks.services.ServersDb;
import com.valtarex.avworks.services.UnitInfo;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.gui.wizards.JDialogWizard;
import com.valtarex.lib.util.ResourceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

/**
 * Holds only static members, so every caller shares the one resource bundle and the cancellation
 * flag read from JPanelAddWizardLocateNew.
 */
public class ResyncWizard {
//---------------------------------------------------------------
// Variables
//---------------------------------------------------------------


    static ResourceManager resources = ResourceManager.getManager("com.valtarex.avworks.nmm.aggregator.Res");


//---------------------------------------------------------------
// Methods
//---------------------------------------------------------------


    public static boolean showWizard(JFrame parent, ApplianceInfo applianceInfo) throws ExceptionRequestFailed {
        // Returns true once setVisible has returned and the dialog has been disposed; any
        // exception while building or showing the wizard is logged and rethrown as
        // ExceptionRequestFailed, so the method never returns false.
        Trace.logInfo("ResyncWizard", "showWizard");

        String applianceName = AVWorksBranding.getApplianceName(true);
        String deviceName = AVWorksBranding.getServerName(true);
        String title = resources.getString("ResyncWizard_Resync_Wizard");

        try {
            JDialogWizard wizard = new JDialogWizard(parent);

            // Each page below is constructed with this wizard instance, so the appliance being
            // resynced travels with it under this key.
            wizard.putValue("ApplianceInfo", applianceInfo);
            // The icon is loaded relative to JDialogWizard's class and is used on both the welcome
            // and the completion page.
            ImageIcon welcomeImage = new ImageIcon(JDialogWizard.class.getResource("welcome.gif"));
             
            // The page numbers run from 1 to 5 in display order; the three interior panels get
            // their own numbers 2 to 4, and the completion page takes 5.
            wizard.addWelcomePage(1, 2, title, resources.getString("ResyncWizard_Welcome"), 
                                  resources.getString("ResyncWizard_This_wizard"), welcomeImage);
             
            JPanelResyncWizardWarning warningPage = new JPanelResyncWizardWarning(wizard, 2, title);
            wizard.addInteriorPage(" " + resources.getString("ResyncWizard_Warning"), 
                                   resources.getString("ResyncWizard_Will_be_polled"), null, warningPage);

            JPanelResyncWizardPollingAppliance pollingPage = new JPanelResyncWizardPollingAppliance(wizard, 3, title);
            wizard.addInteriorPage(resources.getString("ResyncWizard_Polling"), 
                                   resources.getString("ResyncWizard_Polling_Information"), null, pollingPage);

            JPanelResyncWizardDetectedChanges changesPage = new JPanelResyncWizardDetectedChanges(wizard, 4, title);
            wizard.addInteriorPage(resources.getString("ResyncWizard_Detected_Changes"), 
                                   resources.getString("ResyncWizard_Detected_changes_in"), null, changesPage);

            wizard.addCompletionPage(5, title, welcomeImage);

            Trace.logInfo("ResyncWizard", "Showing Aggregator Resync Appliance Wizard");
            wizard.pack();
            wizard.setVisible(true);

            Trace.logInfo("ResyncWizard", "Aggregator Resync Appliance Wizard Done");
            // Disposal follows the return of setVisible, so the dialog's resources are released
            // only after the wizard flow has ended.
            wizard.dispose();
            
            return true;
        }
        catch (Exception e) {
            Trace.logError("ResyncWizard", "Unable to create Resync Wizard", e);
            // The original exception is recorded in the log only; the thrown
            // ExceptionRequestFailed carries no cause.
            throw new ExceptionRequestFailed();
        }
    }
    
    /**
     * Re-sync existing appliance record with the discovery information provided by the new appliance.
     */
    static void resyncAppliance(XmlDiscoveryInfo dbApplianceInfo, XmlDiscoveryInfo newApplianceInfo, boolean polledAgentsOrServers) throws ExceptionRequestFailed 
    {
        //get old and new appliance IDs
        int oldApplianceID = dbApplianceInfo.getID();
        // The new discovery carries its own freshly assigned ID, but the existing database record
        // keeps its ID. Adapter references are therefore rewritten from the new ID to the old one
        // before setID, so that adapters inserted later point at the existing record. Example:
        // discovery ID 57 and stored ID 12 mean that adapters referring to 57 end up referring to
        // 12.
        int newApplianceID = newApplianceInfo.getID();
        
        //Update appliance's subtended appliance IDs.
        AggregatorNMM.updateApplianceIDs(newApplianceInfo.adapters, newApplianceID, oldApplianceID);
        //Update the new appliance information's ID to equal that of the old appliance we are resyncing with.
        newApplianceInfo.setID(oldApplianceID);
        
        //update name
        if(polledAgentsOrServers && !dbApplianceInfo.getName().equals(newApplianceInfo.getName())) {
            // The database rename happens only when polledAgentsOrServers is set and the names
            // differ; a failure while notifying listeners is swallowed, so the rename still
            // stands.
            AppliancesDb.setApplianceName(oldApplianceID, newApplianceInfo.getName());
            try {
                UnitInfo[] appliances = new UnitInfo[1];
                appliances[0] = AppliancesDb.getApplianceInfo(oldApplianceID);
                // The event API takes an array, so the freshly read appliance record is wrapped in
                // a one-element array.
                AVWorksEventBroadcaster.fireDatabaseUnitsModifiedEvent(appliances);
            }
            catch (Exception e) {/* notification failure is ignored */}
        }
        
        //update supported actions
        resyncActions(oldApplianceID, newApplianceInfo);
        
        //update appliance[] 
        resyncSwitches(dbApplianceInfo, newApplianceInfo);
        
        //update servers
        List changes = resyncServers(dbApplianceInfo, newApplianceInfo, polledAgentsOrServers);
        //update interfaces
        resyncAdapters(dbApplianceInfo, newApplianceInfo);
        
        //report to broadcast events now
        List addedServers = (List)changes.get(0);
        // The indexes 0, 1 and 2 follow the order in which resyncServers builds its result: added,
        // changed, deleted. Each event fires only when its list is non-empty.
        if (addedServers.size() > 0) {
            AVWorksEventBroadcaster.fireDatabaseServersAddedEvent( (UnitInfo[])addedServers.toArray(new UnitInfo[addedServers.size()]));
        }

        List modifiedServers = (List)changes.get(1);
        if (modifiedServers.size() > 0) {
            AVWorksEventBroadcaster.fireDatabaseUnitsModifiedEvent( (UnitInfo[])modifiedServers.toArray(new UnitInfo[modifiedServers.size()]));
        }

        List deletedServers = (List)changes.get(2);
        if (deletedServers.size() > 0) {
            // The deleted servers are handed to the broadcaster first, because the delete event
            // itself takes no arguments.
            AVWorksEventBroadcaster.appendDeletedServers( (UnitInfo[])deletedServers.toArray(new UnitInfo[deletedServers.size()]));
            AVWorksEventBroadcaster.fireDatabaseServersDeletedEvent();
        }
        
        //and finally notify all listeners that an appliance has been re-syncd.
        AVWorksEventBroadcaster.fireDatabaseApplianceResynchedEvent(dbApplianceInfo);
    }
    
    /**
     * Writes the new supportedActions value, removes every property returned for the "Action:"
     * lookup, then adds the new appliance's actions. Cancellation stops only the removal loop; the
     * new actions are still added afterwards.
     */
    private static void resyncActions(int applianceID, XmlDiscoveryInfo newApplianceInfo) throws ExceptionRequestFailed {
        //Remove existing current appliance action definitions and set supported actions list.
        AppliancePropertiesDb.setValue(applianceID, "supportedActions", newApplianceInfo.getSupportedActions());
        PropertyInfo[] deleteProps = AppliancePropertiesDb.getPropertyList(applianceID, "Action:");
        for (int i = 0; i < deleteProps.length; i++) {
            AppliancePropertiesDb.removeValue(applianceID, deleteProps[i].getKey());
            if (JPanelAddWizardLocateNew.cancelled != 0) break;
        }
        //add new supported actions
        AggregatorNMM.addApplianceActions(applianceID, newApplianceInfo.actions);
    }

    /**
     * Matches switches by name in two passes. The first pass adds unknown switches and updates
     * known ones, and the second deletes stored switches missing from the new discovery. Both
     * passes rewrite connected IDs in newApplianceInfo.adapters so they carry database IDs before
     * resyncAdapters inserts them.
     */
    private static void resyncSwitches(XmlDiscoveryInfo oldApplianceInfo, XmlDiscoveryInfo newApplianceInfo) throws ExceptionRequestFailed {
        //look at each switch from the new appliance
        for (ApplianceInfo newSwitch : (List<ApplianceInfo>)newApplianceInfo.switches) {
            //find corresponding switch on the old appliance
            ApplianceInfo oldSwitch = findSwitchByName(oldApplianceInfo.switches, newSwitch.getName());
            
            // Captured before any setID because the adapters still reference this
            // discovery-assigned ID.
            int newSwitchID = newSwitch.getID();
            
            if (oldSwitch == null) {
                //add new unit to database
                int oldSwitchID = AppliancesDb.add(newSwitch);
                //update switches connected ID
                AggregatorNMM.updateConnectedIDs(newApplianceInfo.adapters, newSwitchID, oldSwitchID);
            }
            else {
                //set new ID to match old ID for subtended switch
                int switchID = oldSwitch.getID();
                // A matched switch adopts the stored ID. Only its type and description are copied
                // into the stored record, since the name is the matching key and is already equal.
                newSwitch.setID(switchID);
                //update connected IDs
                AggregatorNMM.updateConnectedIDs(newApplianceInfo.adapters, newSwitchID, switchID);
                //modify old unit in database
                oldSwitch.setType(newSwitch.getType());
                oldSwitch.setDescription(newSwitch.getDescription());
                AppliancesDb.modify(oldSwitch);
            }
            if (JPanelAddWizardLocateNew.cancelled != 0) break;
        }
        
        //look at each switch from the old appliance
        for (ApplianceInfo oldSwitch : (List<ApplianceInfo>)oldApplianceInfo.switches) {
            //find corresponding switch in the new appliance
            ApplianceInfo newSwitch = findSwitchByName(newApplianceInfo.switches, oldSwitch.getName());
            
            // A stored switch with no name match in the new discovery is deleted from AppliancesDb
            // by its ID.
            if (newSwitch == null) {
                //no such switch is found, remove old switch
                int[] delList = new int[]{oldSwitch.getID()};
                AppliancesDb.delete(delList);
            }
            if (JPanelAddWizardLocateNew.cancelled != 0) break;
        }
    }
    
    /**
     * Matches servers by default name rather than display name, so a user's rename does not break
     * the match. New servers are inserted together with the defaultName, connectiontype and
     * supportedActions properties, matched servers are updated, and unmatched stored servers are
     * deleted. Returns three lists recording what was added, changed and deleted.
     */
    private static List resyncServers(XmlDiscoveryInfo oldApplianceInfo, XmlDiscoveryInfo newApplianceInfo, boolean unitsOnly) throws ExceptionRequestFailed {
        //lists of added, changed and deleted servers
        List addedServers = new ArrayList();
        List changedServers = new ArrayList();
        List deletedServers = new ArrayList();
        
        // Arrays.asList gives a fixed-size list of three entries, but the inner ArrayLists stay
        // growable and are filled by the loops below.
        List changes = Arrays.asList(new List[] {addedServers, changedServers, deletedServers});
        
        for (XmlDeviceInfo newServer : (List<XmlDeviceInfo>)newApplianceInfo.devices) {
            //find corresponding server in the old appliance
            XmlDeviceInfo oldServer = findServerByDefaultName(oldApplianceInfo.devices, newServer.getDefaultName());
            
            // Kept before setID so that both the appliance-ID and connected-ID references in the
            // adapters can be rewritten from it.
            int newServerID = newServer.getID();

            if (oldServer == null) {
                //add new server to server db
                int oldServerID = ServersDb.add(newServer);
                // The new server object takes the ID returned by the insert, and it is this
                // object, with its database ID, that is reported as added.
                newServer.setID(oldServerID);
                //update servers appliance ID
                AggregatorNMM.updateApplianceIDs(newApplianceInfo.adapters, newServerID, oldServerID);
                //update servers connected ID
                AggregatorNMM.updateConnectedIDs(newApplianceInfo.adapters, newServerID, oldServerID);

                //add default name property to server properties db
                ServerPropertiesDb.setValue(oldServerID, "defaultName", newServer.getDefaultName());
                //add connection type property to server properties db
                ServerPropertiesDb.setValue(oldServerID, "connectiontype", newServer.getConnectionType());
                //add supported actions property and values
                ServerPropertiesDb.setValue(oldServerID, "supportedActions", newServer.getSupportedActions());

                //add to add list
                addedServers.add(newServer);
            }
            else {
                //set new ID to match old ID for subtended server
                int serverID = oldServer.getID();
                newServer.setID(serverID);
                //update connected IDs
                AggregatorNMM.updateApplianceIDs(newApplianceInfo.adapters, newServerID, serverID);
                AggregatorNMM.updateConnectedIDs(newApplianceInfo.adapters, newServerID, serverID);
                //modify old server in database
                oldServer.setType(newServer.getType());
                oldServer.setDescription(newServer.getDescription());
                
                //take the new name when unitsOnly is set, or when the old name is still the default name
                if(unitsOnly && !oldServer.getName().equals(newServer.getName())) {
                    // With unitsOnly set, the discovered name always replaces a differing stored
                    // name.
                    oldServer.setName(newServer.getName());
                }
                else if(oldServer.getName().equals(oldServer.getDefaultName()) && !oldServer.getName().equals(newServer.getName())) {
                    // Otherwise the stored name is replaced only while it still equals the default
                    // name. Example: stored "Dev1" with default "Dev1" becomes "Camera", but a
                    // user-chosen "Lobby" with default "Dev1" stays "Lobby".
                    oldServer.setName(newServer.getName());
                }

                // Every matched server is reported as changed, whether or not any field actually
                // differs.
                changedServers.add(oldServer);
                
                ServersDb.modify(oldServer);
            }
            if (JPanelAddWizardLocateNew.cancelled != 0) break;
        }
        
        //look at each server from the old appliance
        for (XmlDeviceInfo oldServer : (List<XmlDeviceInfo>)oldApplianceInfo.devices) {
            //find corresponding server in the new appliance
            XmlDeviceInfo newServer = findServerByDefaultName(newApplianceInfo.devices, oldServer.getDefaultName());
            // A stored server whose default name is absent from the new discovery is recorded as
            // deleted and removed from ServersDb.
            if (newServer == null) {
                //no such server is found, remove old server
                int[] delList = new int[]{oldServer.getID()};
                deletedServers.add(oldServer);
                ServersDb.delete(delList);
            }
            if (JPanelAddWizardLocateNew.cancelled != 0) break;
        }
        
        return changes;
    }
    
    /**
     * Must run after resyncSwitches and resyncServers, because those rewrite the IDs inside
     * newApplianceInfo.adapters. All stored adapters are deleted and the rewritten new list is
     * inserted, rather than the two being matched one by one.
     */
    private static void resyncAdapters(XmlDiscoveryInfo oldApplianceInfo, XmlDiscoveryInfo newApplianceInfo) throws ExceptionRequestFailed {
        //look at each adapter from the old appliance
        int[] delList = new int[oldApplianceInfo.adapters.size()];
        int i = 0;
        for (InterfaceInfo oldInterface : (List<InterfaceInfo>)oldApplianceInfo.adapters) {
            delList[i++] = oldInterface.getID();
            if (JPanelAddWizardLocateNew.cancelled != 0) break;
        }
        //delete all adapters for old appliance
        InterfacesDb.delete(delList);
        //add all adapters found during new discovery
        AggregatorNMM.addInterfaces(newApplianceInfo.adapters);
    }
    
    /**
     * Builds the preview lines shown before a resync, each one a unit name followed by a resource
     * suffix. Each stored server yields at most one line, in order of precedence: removed,
     * connection changed, renamed. The rename tests mirror those in resyncServers, so the preview
     * matches what will be written. No database values are changed here.
     */
    public static String[] getChanges(XmlDiscoveryInfo oldApplianceInfo, XmlDiscoveryInfo newApplianceInfo, boolean unitsOnly) throws ExceptionRequestFailed {
        ArrayList retList = new ArrayList();
        
        if (unitsOnly && !oldApplianceInfo.getName().equals(newApplianceInfo.getName())) {
            retList.add(oldApplianceInfo.getName() + resources.getString("ResyncWizard_Appliance_Renamed"));
        }
        
        //look for removed and modified servers from the old appliance.
        for (XmlDeviceInfo oldServer : (List<XmlDeviceInfo>)oldApplianceInfo.devices) {
            //find corresponding server in the new appliance
            XmlDeviceInfo newServer = findServerByDefaultName(newApplianceInfo.devices, oldServer.getDefaultName());
            // No server with the same default name exists in the new discovery, so this stored
            // server will be deleted.
            if (newServer == null) {
                //no such server is found
                retList.add(oldServer.getName() + resources.getString("ResyncWizard_Device_Removed"));
            }
            else if (connectionPathChanged(1, oldApplianceInfo, oldServer.getID(), newApplianceInfo, newServer.getID())) {
                //both servers are in the new device, but connections are different
                retList.add(oldServer.getName() + resources.getString("ResyncWizard_Connection_Changed"));                
            }
            else if(unitsOnly && !oldServer.getName().equals(newServer.getName())) {
                // Under unitsOnly any differing name counts as a rename; the next branch covers a
                // stored name that still equals its default.
                retList.add(oldServer.getName() + resources.getString("ResyncWizard_Device_Renamed"));                
            }
            else if(oldServer.getName().equals(oldServer.getDefaultName()) && !oldServer.getName().equals(newServer.getName())) {
                retList.add(oldServer.getName() + resources.getString("ResyncWizard_Device_Renamed"));                
            }
            if (JPanelAddWizardLocateNew.cancelled != 0) break;
        }
        
        //look for added servers in the new appliance
        for (XmlDeviceInfo newServer : (List<XmlDeviceInfo>)newApplianceInfo.devices) {
            //find corresponding server in the old appliance
            XmlDeviceInfo oldServer = findServerByDefaultName(oldApplianceInfo.devices, newServer.getDefaultName());
            // A discovered server with no default-name match among the stored servers will be
            // added.
            if (oldServer == null) {
                //no such server is found
                retList.add(newServer.getName() + resources.getString("ResyncWizard_Device_Added"));
            }
            if (JPanelAddWizardLocateNew.cancelled != 0) break;
        }
        
        List oldActions = new ArrayList();
        List newActions = newApplianceInfo.actions;
        
        // The stored actions are rebuilt from the string values of the "Action:" properties, one
        // XmlActionInfo per property.
        PropertyInfo[] propList = AppliancePropertiesDb.getPropertyList(oldApplianceInfo.getID(), "Action:");
        for(int i=0; i<propList.length; i++) {
            XmlActionInfo info = new XmlActionInfo(propList[i].getValue());
            oldActions.add(info);
            
            if (JPanelAddWizardLocateNew.cancelled != 0) break;
        }

        // A single line covers any difference in the action set; individual actions are not
        // listed.
        if(!isActionsEqual(oldActions, newActions)) {
            retList.add(newApplianceInfo.getName() + resources.getString("ResyncWizard_Actions_Updated"));
        }
        
        return (String[])retList.toArray(new String[0]);
    }
    
    /**
     * Requires equal sizes, then requires each old action to find a new action by equals() that
     * also agrees under equalsValues. Matching runs only from old to new: old [A, A] and new [A,
     * B] compare as equal, because both old entries find the same A.
     */
    private static boolean isActionsEqual(List oldActions, List newActions) {
        if(oldActions.size() != newActions.size()) return false;
        
        for(Iterator oi = oldActions.iterator(); oi.hasNext();) {
            XmlActionInfo oldAction = (XmlActionInfo)oi.next();
            boolean found = false;
            for(Iterator nu = newActions.iterator(); nu.hasNext();) {
                XmlActionInfo newAction = (XmlActionInfo)nu.next();
                if(oldAction.equals(newAction)) {
                    found = true;
                    if(!oldAction.equalsValues(newAction)) {
                        return false;
                    }
                    break;
                }
                if (JPanelAddWizardLocateNew.cancelled != 0) break;
            }
            if(!found) return false;
            if (JPanelAddWizardLocateNew.cancelled != 0) break;
        }
        
        return true;
    }
    
    /**
     * Compares how a unit is reached in the old and new discovery; connType 1 is a server link and
     * 2 a switch link, the same codes getDiscoveryInfo branches on. An interface counts as local
     * when its appliance ID equals its discovery's own ID. Requires a matching interface, and for
     * remote links a matching switch, to exist on each side.
     */
    private static boolean connectionPathChanged(int connType, XmlDiscoveryInfo oldApplianceInfo, int oldConnID, XmlDiscoveryInfo newApplianceInfo, int newConnID) {
        //get interfaces of the given connType, connected to the given id.
        InterfaceInfo oldInterface = findInterfaceByConnID(oldApplianceInfo.adapters, connType, oldConnID);
        InterfaceInfo newInterface = findInterfaceByConnID(newApplianceInfo.adapters, connType, newConnID);
        
        //check for difference.
        boolean oldIsLocal = oldInterface.getApplianceID() == oldApplianceInfo.getID();
        boolean newIsLocal = newInterface.getApplianceID() == newApplianceInfo.getID();
        
        // One side is direct and the other goes through a switch, so the path has changed.
        if(oldIsLocal ^ newIsLocal) return true;
        
        //if both are remote, then we need to check a third object or two
        if(!oldIsLocal && !newIsLocal) {
            //check to see if the switch appliance has changed name
            ApplianceInfo oldSwitchInfo = findSwitchByID(oldApplianceInfo.switches, oldInterface.getApplianceID());
            ApplianceInfo newSwitchInfo = findSwitchByID(newApplianceInfo.switches, newInterface.getApplianceID());            
            
            if(!oldSwitchInfo.getName().equals(newSwitchInfo.getName())) return true;
            // Recurses with type 2 on the switch IDs to check whether the switch itself is
            // attached differently. Each level climbs one switch toward the appliance.
            if(connectionPathChanged(2, oldApplianceInfo, oldSwitchInfo.getID(), newApplianceInfo, newSwitchInfo.getID())) return true;
        }
        
        //check interfaces' port number for difference
        if(newInterface.getPortNum() != oldInterface.getPortNum()) return true;
        
        return false;
    }
    
    /**
     * Returns the first interface whose connected ID and type both match. It returns null when
     * none matches or when cancellation stops the scan first.
     */
    private static InterfaceInfo findInterfaceByConnID(List searchList, int conType, int conID) {
        for (InterfaceInfo currInterface : (List<InterfaceInfo>)searchList) {
            if(currInterface.getConnID() == conID && currInterface.getConnType() == conType) {
                return currInterface;
            }
            if (JPanelAddWizardLocateNew.cancelled != 0) break;
        }
        return null;
    }

    private static InterfaceInfo findInterfaceByName(List searchList, String name) {
        for (InterfaceInfo currInterface : (List<InterfaceInfo>)searchList) {
            if (currInterface.getName().equals(name)) {
                return currInterface;
            }
            if (JPanelAddWizardLocateNew.cancelled != 0) break;
        }
        return null;
    }
    
    /**
     * Returns the first server with an equal default name, so servers sharing a default name are
     * all matched to the first one.
     */
    private static XmlDeviceInfo findServerByDefaultName(List searchList, String name) {
        for (XmlDeviceInfo currServer : (List<XmlDeviceInfo>)searchList) {
            if (currServer.getDefaultName().equals(name)) {
                return currServer;
            }
            if (JPanelAddWizardLocateNew.cancelled != 0) break;
        }
        return null;
    }
    
    /**
     * Returns the first switch with an equal name, or null; resyncSwitches relies on this for both
     * matching passes.
     */
    private static ApplianceInfo findSwitchByName(List searchList, String name) {
        for (ApplianceInfo currSwitch : (List<ApplianceInfo>)searchList) {
            if (currSwitch.getName().equals(name)) {
                return currSwitch;
            }
            if (JPanelAddWizardLocateNew.cancelled != 0) break;
        }
        return null;
    }
    
    /**
     * Looks a switch up by ID; connectionPathChanged uses it to resolve the remote appliance that
     * an interface belongs to.
     */
    private static ApplianceInfo findSwitchByID(List searchList, int id) {
        for (ApplianceInfo currSwitch : (List<ApplianceInfo>)searchList) {
            if(currSwitch.getID()==id) return currSwitch;
            if (JPanelAddWizardLocateNew.cancelled != 0) break;
        }
        return null;
    }
    
    /**
     * Writes each non-null server's list position as its appliance MIB index when its current
     * value, read with the argument 3, fails the comparison below. An exception for one server is
     * swallowed and the loop moves on. Returns true if at least one write completed.
     */
    public static boolean updateServerApplianceIndex(List serversList) {
        boolean added = false;
        
        for(int i = 0; i<serversList.size(); i++) {
            ServerInfo serverInfo = (ServerInfo)serversList.get(i);
            try {
                if (serverInfo != null && serverInfo.getApplianceIndex(3) != -i) {
                    ServersDb.setApplinaceMibIndex(serverInfo.getID(), i);
                    added = true;
                }
            }
            catch (Exception e) {
            }
            if (JPanelAddWizardLocateNew.cancelled != 0) break;
        }
        return added;
    }

    //create a xml representation of the database information describing an aggregator appliance
    public static XmlDiscoveryInfo getDiscoveryInfo(ApplianceInfo info) throws ExceptionRequestFailed, ExceptionNoValue {
        // Rebuilds the stored appliance as discovery data. Interfaces of type 1 add their server,
        // and interfaces of type 2 recurse into the switch and lift its adapters and devices into
        // this level's lists. Example: appliance 10 with a server 20 and a switch 30 that leads to
        // server 40 yields devices 20 and 40 and switches [30].
        XmlDiscoveryInfo retInfo = new XmlDiscoveryInfo(info);
        
        // Selects only the interfaces whose APPLIANCE_ID is this appliance's ID; the ID is an int,
        // so only digits are concatenated.
        String listQuery = "WHERE (APPLIANCE_ID=" + info.getID() + ")";
        InterfaceInfo[] list = new InterfaceInfo[0];
        try {
            list = InterfacesDb.getInterfaceInfoList(listQuery);
        } catch (ExceptionNoValue e) {
            // ExceptionNoValue from the query means no interfaces, and an appliance without
            // adapters yields empty lists.
            list = new InterfaceInfo[0];
        }
        
        //For all adapters subtended by the appliance
        for (int i = 0; i<list.length; i++)
        {
            //wrap the database interface as an adapter
            XmlAdapterInfo currInterface = new XmlAdapterInfo(list[i]);
            retInfo.adapters.add(currInterface);
            if (currInterface.getConnType() == 1) {
                retInfo.devices.add(new XmlDeviceInfo(ServersDb.getServerInfo(currInterface.getConnID())));
            }
            else if (currInterface.getConnType() == 2) {
                XmlDiscoveryInfo switchInfo = getDiscoveryInfo(AppliancesDb.getApplianceInfo(currInterface.getConnID()));
                retInfo.switches.add(switchInfo);
                //now add interfaces from sub appliance to overall list
                retInfo.adapters.addAll(switchInfo.adapters);
                // The switch entry keeps only its own record; its adapters and devices now live in
                // the top-level lists, where the resync code looks for them.
                switchInfo.adapters.clear();
                //and add servers from sub appliance to overall list
                retInfo.devices.addAll(switchInfo.devices);
                switchInfo.devices.clear();
            }
            if (JPanelAddWizardLocateNew.cancelled != 0) break;
        }
        return retInfo;
    }

}
