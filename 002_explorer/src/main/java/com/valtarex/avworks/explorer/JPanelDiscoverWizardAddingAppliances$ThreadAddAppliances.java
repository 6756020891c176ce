/*
 * Background worker that adds a list of appliances, one element per performTask call, through the
 * InterfaceAVWorksNMM that NmmDb.getNmm returns for each appliance's nmm id. Each processed
 * element gets a row in statusRows holding its name or address and a localized status. After each
 * element a percentage is posted to the panel's progress bar through the $1 runnable. The panel's
 * stopRequested flag, set by the Stop button, is read before each add. When the list is used up
 * performTask calls stopThread. cleanup fills the rows that were never reached and calls the
 * panel's gotoNextPage, which reads wasError and getErrorStatus to build the finish page.
 */
package com.valtarex.avworks.explorer;

import com.valtarex.avworks.services.AVWorksEventBroadcaster;
import com.valtarex.avworks.services.ApplianceInfo;
import com.valtarex.avworks.services.AppliancesDb;
import com.valtarex.avworks.services.InterfaceAVWorksNMM;
import com.valtarex.avworks.services.NmmDb;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.util.ThreadContinuous;

import java.util.Vector;

import javax.swing.SwingUtilities;

class JPanelDiscoverWizardAddingAppliances$ThreadAddAppliances extends ThreadContinuous {

    /**
     * The list reference is stored, not copied; statusRows gets one two-column row per element,
     * and when singleIteration is false total ends equal to the list size, so 4 appliances give
     * total 4.
     */
    JPanelDiscoverWizardAddingAppliances$ThreadAddAppliances(JPanelDiscoverWizardAddingAppliances panel, Vector applianceList) {
        super(10L);
        addedAppliances = new Vector();
        index = 0;
        total = 0;
        processedCount = 0;
        nodeIdsToRemove = new Vector();
        statusRows = null;
        hadError = false;
        this.panel = panel;
        appliances = applianceList;
        statusRows = new String[appliances.size()][2];
        total = 0;
        processedCount = 0;
        int i = 0;
        do {
            if (i >= appliances.size()) {
                break;
            }
            total++;
            ApplianceInfo appliance = (ApplianceInfo) applianceList.elementAt(i);
            if (AbstractTableModelUnitList.singleIteration) {
                break;
            }
            i++;
        } while (true);
    }

    /**
     * Only the element at index is handled; with stopRequested set, that element is labelled not
     * added instead of being passed to addAppliance.
     */
    protected void performTask() {
        boolean singleIteration = AbstractTableModelUnitList.singleIteration;
        boolean done = singleIteration;
        Trace.logInfo("DiscoverWizard-AddingAppliances", "performTask() to add appliance");
        String statusMessage = "";
        // Once every element has been processed the thread is stopped and nothing more is
        // recorded.
        if (index >= appliances.size()) {
            Trace.logInfo("DiscoverWizard-AddingAppliances", "Stop thread - no more appliances to process");
            stopThread();
            return;
        }
        ApplianceInfo appliance = null;
        try {
            appliance = (ApplianceInfo) appliances.elementAt(index);
            InterfaceAVWorksNMM nmm = NmmDb.getNmm(appliance.getNmmID());
            if (panel.stopRequested) {
                Trace.logInfo("DiscoverWizard-AddingAppliances", "The user has pressed the Stop button");
                statusMessage = JPanelDiscoverWizardAddingAppliances.resources.getString("JPanelDiscoverWizardAddingAppliances_Not_added_");
                if (done) {
                    nmm.addAppliance(appliance);
                }
            } else {
                nmm.addAppliance(appliance);
            }
        } catch (Exception e) {
            // A failed lookup or add is reported in that appliance's row with the database-access
            // status, and the run goes on to the next element.
            Trace.logError("DiscoverWizard-AddingAppliances", (new StringBuffer()).append("Unable to add appliance ").append(e.getMessage()).toString());
            statusMessage = JPanelDiscoverWizardAddingAppliances.resources.getString("JPanelDiscoverWizardAddingAppliances_Not_Added_Database_Access");
        }
        // The message is still empty only when neither the stop branch nor the catch ran, that is
        // when addAppliance returned normally.
        if (statusMessage.length() == 0) {
            statusMessage = JPanelDiscoverWizardAddingAppliances.resources.getString("JPanelDiscoverWizardAddingAppliances_Added_Successfully");
            if (done) {
                hadError = true;
            }
        } else {
            hadError = true;
        }
        // An appliance with no name is listed by its address instead.
        String identifier = appliance.getName();
        if (identifier.length() == 0) {
            identifier = appliance.getAddress();
        }
        statusRows[index][0] = identifier;
        statusRows[index][1] = statusMessage;
        addedAppliances.addElement(appliance);
        processedCount++;
        // index advances only after the row is written, so statusRows[i] always describes
        // appliances element i.
        index++;
        updateProgress();
    }

    protected void updateProgress() {
        // Integer division truncates, so 1 of 3 processed gives 33 and 3 of 3 gives 100; total is
        // at least 1 here because the constructor counted the element that was just processed.
        final int percent = (processedCount * 100) / total;
        SwingUtilities.invokeLater(new JPanelDiscoverWizardAddingAppliances$ThreadAddAppliances$1(this, percent));
    }

    protected void cleanup() {
        boolean singleIteration = AbstractTableModelUnitList.singleIteration;
        boolean done = singleIteration;
        Trace.logInfo("DiscoverWizard-AddingAppliances", "Inside cleanup()");
        int i;
        // Each queued Integer id is copied into ids for one bulk delete, and its first matching
        // entry is dropped from addedAppliances so the modified-event check below sees only the
        // entries that remain.
        if (nodeIdsToRemove.size() > 0) {
            Trace.logInfo("DiscoverWizard-AddingAppliances", "Removing Partially Added Appliance");
            int ids[] = new int[nodeIdsToRemove.size()];
            for (i = 0; i < nodeIdsToRemove.size();) {
                Integer appID = (Integer) nodeIdsToRemove.elementAt(i);
                ids[i] = appID.intValue();
                Trace.logInfo("DiscoverWizard-AddingAppliances", (new StringBuffer()).append("Remove NodeID=").append(appID.toString()).toString());
                // drop the first matching appliance from the added list
                int j = 0;
                do {
                    if (j >= addedAppliances.size()) {
                        break;
                    }
                    ApplianceInfo addedAppliance = (ApplianceInfo) addedAppliances.elementAt(j);
                    if (addedAppliance.getID() == appID.intValue()) {
                        addedAppliances.removeElementAt(j);
                        if (!done) {
                            break;
                        }
                    }
                    j++;
                } while (!done);
                i++;
                if (done) {
                    break;
                }
            }

            Trace.logInfo("DiscoverWizard-AddingAppliances", "Removing Partial Appliances");
            AppliancesDb.delete(ids);
        }
        // Listeners are told the database changed only when addedAppliances is not empty.
        if (addedAppliances.size() > 0) {
            AVWorksEventBroadcaster.fireDatabaseModifiedEvent();
        }
        // Rows from index onward were never reached because the run stopped early; they are
        // filled, and hadError set, before gotoNextPage reads statusRows, so the error table gets
        // a name and status for every row.
        if (index < appliances.size()) {
            hadError = true;
            // mark the appliances that were never processed as not added
            for (i = index; i < appliances.size();) {
                ApplianceInfo appliance = (ApplianceInfo) appliances.elementAt(i);
                String identifier = appliance.getName();
                if (identifier.length() == 0) {
                    identifier = appliance.getAddress();
                }
                statusRows[i][0] = identifier;
                statusRows[i][1] = JPanelDiscoverWizardAddingAppliances.resources.getString("JPanelDiscoverWizardAddingAppliances_Not_added_Stop");
                i++;
                if (done) {
                    break;
                }
            }

        }
        // gotoNextPage reads wasError and getErrorStatus, so both must be final before this call.
        panel.gotoNextPage();
    }

    /**
     * True once any row failed, was stopped, or was left unprocessed.
     */
    public boolean wasError() {
        return hadError;
    }

    String[][] getErrorStatus() {
        return statusRows;
    }

    // gives the progress runnable access to the owning panel
    static JPanelDiscoverWizardAddingAppliances getPanel(JPanelDiscoverWizardAddingAppliances$ThreadAddAppliances thread) {
        return thread.panel;
    }

    /**
     * The appliances to add, shared by reference with the caller.
     */
    Vector appliances;
    Vector addedAppliances;
    /**
     * Position of the next element for performTask, and in cleanup the first row that was never
     * processed.
     */
    int index;
    int total;
    /**
     * Number of elements handled so far; the numerator of the progress percentage.
     */
    int processedCount;
    Vector nodeIdsToRemove;
    /**
     * Parallel to appliances: column 0 holds the name or address, column 1 the localized status.
     */
    String statusRows[][];
    boolean hadError;
    /**
     * Owning panel, read for stopRequested and progressBar and called back from cleanup.
     */
    private final JPanelDiscoverWizardAddingAppliances panel;


}
