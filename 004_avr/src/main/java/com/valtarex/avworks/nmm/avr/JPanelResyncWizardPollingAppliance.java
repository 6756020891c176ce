/*
 * Wizard page that polls an appliance over an AsmpConnection for server and rip information, works
 * out the changes against the database, and then chooses the next page itself. onSetActive runs on
 * the event dispatch thread: it sets the buttons, resets the progress bar and starts a worker
 * thread. The worker calls the helpers in a fixed order and reports progress through setProgress.
 * It either stores the polled arrays and "Changes" and shows page 4, or fills the "Finish..."
 * values and shows page 6. It reads "ASMP_CONNECTION", "ApplianceInfo" and "IncludeOfflineRips"
 * from the wizard's value map, which earlier pages must have set. onNext and onBack only log and
 * return -1, because navigation comes from the worker's showPage calls.
 */
package com.valtarex.avworks.nmm.avr;

import com.valtarex.avworks.nmm.common.AsmpConnection;
import com.valtarex.avworks.services.AVWorksBranding;
import com.valtarex.avworks.services.AVWorksEventBroadcaster;
import com.valtarex.avworks.services.ApplianceInfo;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.gui.components.JWrappingLabel;
import com.valtarex.lib.gui.wizards.InterfaceWizardPanel;
import com.valtarex.lib.gui.wizards.JDialogWizard;
import com.valtarex.lib.util.ResourceManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.MessageFormat;

import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class JPanelResyncWizardPollingAppliance extends JPanel implements InterfaceWizardPanel {

    static ResourceManager resourceManager = ResourceManager.getManager("com.valtarex.avworks.nmm.avr.Res");

    private JDialogWizard wizard = null;
    private int pageId = -1;
    private String title = "";

    JWrappingLabel messageLabel = new JWrappingLabel();
    JWrappingLabel waitLabel = new JWrappingLabel();
    JProgressBar progressBar = new JProgressBar();

    GridBagLayout layout = new GridBagLayout();

    /**
     * Layout runs before onInit, and a failure in jbInit is logged and reported as
     * ExceptionConstructorFailed. pack() then resizes the dialog to fit the page.
     */
    public JPanelResyncWizardPollingAppliance(JDialogWizard wizard, int pageId, String title) throws ExceptionConstructorFailed {
        this.wizard = wizard;
        this.pageId = pageId;
        this.title = title;

        try {
            jbInit();
        } catch (Exception e) {
            Trace.logError("Wizard", "Unable to initialize panel");
            throw new ExceptionConstructorFailed();
        }

        onInit();

        this.wizard.pack();
    }

    /**
     * The message label is formatted with the appliance name once, at construction. The progress
     * bar uses fill NONE with 150 px of internal horizontal padding, so it keeps a fixed width.
     * Its vertical weight of 0.5 pushes the rows toward the top.
     */
    void jbInit() throws Exception {

        String applianceName = AVWorksBranding.getApplianceName(true);
        Object messageArgs[] = {applianceName};
        messageLabel.setText(MessageFormat.format(resourceManager.getString("JPanelResyncWizardPollingAppliance_Polling_information"), messageArgs)); //$NON-NLS-1$
        this.setLayout(layout);
        waitLabel.setText(resourceManager.getString("JPanelResyncWizardPollingAppliance_Please_wait_")); //$NON-NLS-1$

        // Message Label
        this.add(messageLabel,       new GridBagConstraints(0, 0, 1, 1, 0.5, 0.0
                ,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

        // Wait Label
        this.add(waitLabel,       new GridBagConstraints(0, 1, 1, 1, 0.5, 0.0
                ,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL, new Insets(12, 0, 0, 0), 0, 0));

        // Progress Bar
        this.add(progressBar,        new GridBagConstraints(0, 2, 1, 1, 0.0, 0.5
                ,GridBagConstraints.NORTH,GridBagConstraints.NONE, new Insets(12, 0, 0, 0), 150, 0));

    }

    public String getTitle() {
        return title;
    }

    public int getID() {
        return pageId;
    }

    /**
     * Nothing needs setting up beyond jbInit.
     */
    public void onInit() {
    }

    public void onSetActive() {

        // Get the appliance name
        final String applianceName = AVWorksBranding.getApplianceName(true);
        // These locals are final so the anonymous Runnables below can capture them.
        final Object messageArgs[] = {applianceName};

        // The connection is read on the calling thread, before any work is queued.
        final AsmpConnection connection = (AsmpConnection)wizard.getValue("ASMP_CONNECTION"); //$NON-NLS-1$

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                Trace.logInfo("AvrResyncWizard", "Polling Appliance Page Set Active");
                // Set the wizard buttons
                wizard.setWizardButtons(8);
                wizard.setDefaultButton(8);
                // Set the initial progress bar value
                try {
                    // A 0 to 100 range lets the values passed to setProgress act as percentages.
                    progressBar.setMinimum(0);
                    progressBar.setMaximum(100);
                    progressBar.setValue(0);
                } catch (Exception e) {
                    // Failures setting up the progress bar are ignored
                }

                // Place all of the work for this particular step into the run() method
                // Then start the thread
                Thread thread = new Thread(new Runnable() {
                    // Polling and database work run on this separate thread so the event dispatch
                    // thread stays free to repaint the progress bar. Progress is set to 25, 50, 75
                    // and 90 before each step and to 100 after the last one.
                    public void run() {
                        // ripOrder keeps the result of updateServerApplianceIndex and stays false
                        // if an exception occurs before that call.
                        boolean ripOrder = false;
                        ApplianceInfo applianceInfo = (ApplianceInfo)wizard.getValue("ApplianceInfo"); //$NON-NLS-1$
                        try {
                            // Poll the Server information from the appliance
                            setProgress(25);
                            AvrServerInfo serverInfo[] = AvrSnmpHelper.getServerInfo(connection);
                            // Poll the Rip information from the appliance
                            setProgress(50);
                            AvrRipInfo ripInfo[] = AvrSnmpHelper.getRipInfo(connection);
                            // Attempt to detect what changes have been made
                            setProgress(75);
                            String changes[] = AvrDatabaseHelper.getChanges(applianceInfo, serverInfo, ripInfo,
                                                                            ((Boolean)wizard.getValue("IncludeOfflineRips")).booleanValue());

                            setProgress(90);
                            // Renumber the server index values stored in the database
                            ripOrder = AvrDatabaseHelper.updateServerApplianceIndex(serverInfo);
                            setProgress(100);

                            // Example: if getChanges returns two entries, the polled arrays and
                            // the changes are stored for the changes page, page 4 is shown, and no
                            // "Finish..." values are written.
                            if(changes.length > 0) {
                                // If there are changes, the user will have to update the information
                                wizard.putValue("AvrRipInfo", ripInfo); //$NON-NLS-1$
                                wizard.putValue("AvrServerInfo", serverInfo); //$NON-NLS-1$
                                wizard.putValue("Changes", changes); //$NON-NLS-1$
                                // Show the page that lists the detected changes
                                wizard.showPage(4);
                                return;
                            }

                            // No changes: go to the finish page.
                            if(ripOrder) {
                                // The server indexes were updated, so announce the resync
                                AVWorksEventBroadcaster.fireDatabaseApplianceResynchedEvent(applianceInfo);

                                // Display the appropriate finish page with a satisfactory message
                                wizard.putValue("FinishHeader", MessageFormat.format(resourceManager.getString("JPanelResyncWizardPollingAppliance_Completing_the_Resync_Wizard"), messageArgs)); //$NON-NLS-1$
                                Object messageArgsR1652[] = {applianceName, applianceName};
                                wizard.putValue("FinishExclamation", new Boolean(false)); //$NON-NLS-1$
                                // This branch fires the resynched event, and its status text is
                                // used without formatting. The branch below fires no event and
                                // formats its status with the appliance name.
                                wizard.putValue("FinishStatus", resourceManager.getString("JPanelResyncWizardPollingAppliance_There_were_no_changes_2")); //$NON-NLS-1$
                                wizard.putValue("FinishClose", resourceManager.getString("JPanelResyncWizardPollingAppliance_Click_Finish_to_exit_")); //$NON-NLS-1$
                                wizard.putValue("FinishButtons", new Integer(4)); //$NON-NLS-1$

                                wizard.showPage(6);
                                return;
                            }

                            // No changes: go to the finish page.
                            // Display the appropriate finish page with a satisfactory message
                            wizard.putValue("FinishHeader", MessageFormat.format(resourceManager.getString("JPanelResyncWizardPollingAppliance_Completing_the_Resync_Wizard"), messageArgs)); //$NON-NLS-1$
                            // The appliance name is passed twice as the format arguments for the
                            // no-changes status text.
                            Object messageArgsR1652[] = {applianceName, applianceName};
                            wizard.putValue("FinishExclamation", new Boolean(false)); //$NON-NLS-1$
                            wizard.putValue("FinishStatus", MessageFormat.format(resourceManager.getString("JPanelResyncWizardPollingAppliance_There_were_no_changes"), messageArgsR1652)); //$NON-NLS-1$
                            wizard.putValue("FinishClose", resourceManager.getString("JPanelResyncWizardPollingAppliance_Click_Finish_to_exit_")); //$NON-NLS-1$
                            wizard.putValue("FinishButtons", new Integer(4)); //$NON-NLS-1$

                            wizard.showPage(6);
                            return;

                        } catch (Exception e) {
                            // There was some problem polling the appliance, show the error page
                            Trace.logError("AvrResyncWizard:Polling Appliance Page", "Error polling information");
                            // Any exception from polling, change detection or renumbering ends up
                            // here and leads to the error version of page 6, which uses
                            // FinishButtons 5 instead of 4.
                            wizard.putValue("FinishHeader", MessageFormat.format(resourceManager.getString("JPanelResyncWizardPollingAppliance_Resync_Wizard_Unsuccessful"), messageArgs)); //$NON-NLS-1$
                            wizard.putValue("FinishExclamation", new Boolean(true)); //$NON-NLS-1$
                            wizard.putValue("FinishStatus", MessageFormat.format(resourceManager.getString("JPanelResyncWizardPollingAppliance_There_was_an_error_detecting"), messageArgs)); //$NON-NLS-1$
                            wizard.putValue("FinishClose", resourceManager.getString("JPanelResyncWizardPollingAppliance_Click_Back_to_retry")); //$NON-NLS-1$
                            wizard.putValue("FinishButtons", new Integer(5)); //$NON-NLS-1$
                            wizard.showPage(6);
                        }
                    }
                });
                // Start the thread
                Trace.logInfo("AvrResyncWizard", "Starting Polling appliance Thread");
                // The thread is started from inside the deferred Runnable, so polling begins only
                // after the buttons and progress bar have been reset.
                thread.start();
            }
        });
    }

    /**
     * This can be called from any thread, because each update is posted to the event dispatch
     * thread. Example: setProgress(50) from the worker queues setValue(50) for the bar.
     */
    private void setProgress(final int value) {
        // Swing components must be updated on the event dispatch thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                progressBar.setValue(value);
            }
        });
    }

    /**
     * The worker thread changes pages directly, so Next only logs and returns -1.
     */
    public int onNext() {
        Trace.logError("AvrResyncWizard", "onNext");
        return -1;
    }

    /**
     * Back does the same: it logs and returns -1, because the worker decides the next page.
     */
    public int onBack() {
        Trace.logError("AvrResyncWizard", "onBack");
        return -1;
    }

    /**
     * Finish is always accepted on this page.
     */
    public boolean onFinish() {
        return true;
    }

    public void onDestroy() {
    }

}
