/*
 * Shows a busy page in the resync wizard and, once the page becomes active, polls an appliance on
 * a background thread. The thread reads the stored database discovery info and fetches fresh
 * discovery XML from the appliance's address. It then computes the differences and picks which
 * page the wizard shows next. Options and results travel through the wizard's key/value store: the
 * thread reads ApplianceInfo, IncludeOffline and OverwriteDB, and writes DatabaseInfo,
 * DiscoveryXml, Changes and the Finish* values. The constructor builds the layout and packs the
 * dialog, and no polling happens until onSetActive runs; each call to it starts a new polling
 * thread.
 */
package com.valtarex.avworks.nmm.aggregator;

import com.valtarex.avworks.nmm.common.DiscoveryXmlHandler;
import com.valtarex.avworks.nmm.common.XmlDiscoveryInfo;
import com.valtarex.avworks.services.AVWorksEventBroadcaster;
import com.valtarex.avworks.services.ApplianceInfo;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.gui.components.JWrappingLabel;
import com.valtarex.lib.gui.wizards.InterfaceWizardPanel;
import com.valtarex.lib.gui.wizards.JDialogWizard;
import com.valtarex.lib.util.ResourceManager;
import com.valtarex.lib.util.StringUtilities;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;

import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class JPanelResyncWizardPollingAppliance extends JPanel implements InterfaceWizardPanel
{
    //Instance Variables
    private JDialogWizard wizard = null;
    private int pageId = -1;
    private String title = "";

    /**
     * Shared by every instance; all visible text on this page is looked up from it by key, so each
     * key used below must exist in that bundle.
     */
    static ResourceManager resources = ResourceManager.getManager("com.valtarex.avworks.nmm.aggregator.Res");

    JWrappingLabel pollingInfoLabel = new JWrappingLabel();
    JWrappingLabel waitLabel = new JWrappingLabel();
    JProgressBar progressBar = new JProgressBar();

    // Layout Managers
    GridBagLayout layout = new GridBagLayout();

    /**
     * Any exception from jbInit is logged and rethrown as ExceptionConstructorFailed, so onInit
     * and pack run only after the layout has been built.
     */
    public JPanelResyncWizardPollingAppliance(final JDialogWizard wizard, int pageId, String title) throws ExceptionConstructorFailed
    {
        this.wizard = wizard;
        this.pageId = pageId;
        this.title = title;

        //Init panel graphics
        try
        {
            jbInit();
        }
        catch(Exception Excp)
        {
            Trace.logError("Wizard", "Unable to initialize panel" );
            throw new ExceptionConstructorFailed();
        }

        onInit();

        // Asks the wizard dialog to lay out and size itself now that this panel's components
        // exist.
        wizard.pack();
    }

    void jbInit() throws Exception
    {
        pollingInfoLabel.setText(resources.getString("JPanelResyncWizardPollingAppliance_Polling_information"));
        setLayout(layout);

        waitLabel.setText(resources.getString("JPanelResyncWizardPollingAppliance_Please_wait_"));

        add(pollingInfoLabel,     new GridBagConstraints(0, 0, 1, 1, 0.5, 0.0 ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        add(waitLabel,            new GridBagConstraints(0, 1, 1, 1, 0.5, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(12, 0, 0, 0), 0, 0));
        // One column, three rows: only the progress bar row has vertical weight, so it absorbs
        // extra height while NORTH keeps the bar just under the wait text, and the ipadx of 150
        // widens the bar beyond its own preferred width.
        add(progressBar,          new GridBagConstraints(0, 2, 1, 1, 0.0, 0.5, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(12, 0, 0, 0), 150, 0));
    }

    public String getTitle()
    {
        return title;
    }

    public int getID()
    {
        return pageId;
    }

    /**
     * Empty; the constructor calls it after jbInit, so setup added here can rely on the components
     * already existing.
     */
    public void onInit()
    {

    }

    public void onSetActive()
    {
        //
        // Wrap our processing in SwingUtilties.invokeLater ensuring that
        // our code is executed in the proper thread context.
        //
        SwingUtilities.invokeLater(
                new Runnable()
                {
                    public void run()
                    {
                        Trace.logInfo("JPanelResyncWizardPollingAppliance", "Polling Appliance Page Set Active");
                        wizard.setWizardButtons(8);
                        wizard.setDefaultButton(8);

                        try
                        {
                            progressBar.setIndeterminate(true);
                        }
                        catch(Exception Excp){}

                        // The appliance round trip runs on its own thread so the event thread
                        // stays free to animate the indeterminate bar.
                        Thread pollingThread = new Thread(
                                new Runnable()
                                {
                                    public void run()
                                    {
                                        // The static flag is read once when the thread starts, so
                                        // a change to it during polling does not affect the
                                        // branches below.
                                        int cancelled = JPanelAddWizardLocateNew.cancelled;
                                        try
                                        {
                                            // Expects an ApplianceInfo stored under this key
                                            // before the page is shown; if none is there,
                                            // currentAppliance is null and the getAddress call
                                            // below throws at the latest, which lands in the catch
                                            // and the error finish page.
                                            ApplianceInfo currentAppliance = (ApplianceInfo) wizard.getValue("ApplianceInfo");

                                            //
                                            //Get information from the database
                                            //
                                            XmlDiscoveryInfo databaseInfo = ResyncWizard.getDiscoveryInfo(currentAppliance);

                                            //
                                            //Place information into the wizard
                                            //
                                            wizard.putValue("DatabaseInfo", databaseInfo);

                                            //
                                            //Retrieve options
                                            //
                                            boolean includeOfflineRips = ((Boolean) wizard.getValue("IncludeOffline")).booleanValue();
                                            // Both options are stored by the warning page's
                                            // onNext; if either key is missing, unboxing null
                                            // throws a NullPointerException, which is also caught
                                            // below.
                                            boolean overwriteDB = ((Boolean) wizard.getValue("OverwriteDB")).booleanValue();


                                            //Get xml profile properties
                                            HashMap discoveryProperties = new HashMap();
                                            // The method fills the map passed in with the profile
                                            // properties, and the include-offline flag is put
                                            // afterwards, so it replaces any value the profile had
                                            // under the same key.
                                            DiscoveryXmlHandler.getXmlDiscoverProperties(discoveryProperties);

                                            //Set include offline rips property
                                            discoveryProperties.put("IncludeOfflineRips", new Boolean(includeOfflineRips));

                                            //Retrieve the discovery information from the appliance
                                            XmlDiscoveryInfo discoveryInfo = DiscoveryXmlHandler.readDiscoveryXml(currentAppliance.getAddress(), discoveryProperties);

                                            //
                                            //Place information into the wizard
                                            //
                                            wizard.putValue("DiscoveryXml", discoveryInfo);

                                            //
                                            //Process the database and discovery information
                                            //
                                            String[] change = ResyncWizard.getChanges(databaseInfo, discoveryInfo, overwriteDB);
                                            // Called on every successful poll, whether or not
                                            // there are changes; its boolean result decides
                                            // whether the resynched event is fired below.
                                            boolean readOnly = ResyncWizard.updateServerApplianceIndex(discoveryInfo.serverApplianceIndex);

                                            Trace.logInfo("JPanelResyncWizardPollingAppliance", "The following changes occurred: " + StringUtilities.arrayToString(change));

                                            //Display the change information if there is any
                                            if (change.length > 0)
                                            {
                                                //Place the change information into the wizard
                                                wizard.putValue("Changes", change);
                                                // With at least one change, the page with id 4 is
                                                // shown; when the captured flag is 0 the thread
                                                // stops here without storing any Finish* values.
                                                wizard.showPage(4);

                                                if (cancelled == 0)
                                                {
                                                    return;
                                                }
                                            }
                                            //Otherwise check for read only changes
                                            if (readOnly)
                                            {
                                                //Generate an appliance resynched event
                                                AVWorksEventBroadcaster.fireDatabaseApplianceResynchedEvent(currentAppliance);

                                                //Display the finish dialog
                                                wizard.putValue("FinishHeader", resources.getString("JPanelResyncWizardPollingAppliance_Completing_the_Resync_Wizard"));
                                                wizard.putValue("FinishExclamation", new Boolean(false));
                                                wizard.putValue("FinishStatus", resources.getString("JPanelResyncWizardPollingAppliance_There_were_no_changes_2"));
                                                wizard.putValue("FinishClose", resources.getString("JPanelResyncWizardPollingAppliance_Click_Finish_to_exit_"));
                                                wizard.putValue("FinishButtons", new Integer(4));

                                                // Page 5 is shown only after all five Finish* keys
                                                // for this branch are stored; FinishExclamation is
                                                // false here and true in the catch.
                                                wizard.showPage(5);

                                                if (cancelled == 0)
                                                {
                                                    return;
                                                }
                                            }

                                            //Otherwise make no changes
                                            wizard.putValue("FinishHeader", resources.getString("JPanelResyncWizardPollingAppliance_Completing_the_Resync_Wizard"));
                                            // Reached when there were no changes and the index
                                            // update returned false, or when the captured flag is
                                            // nonzero; the status string differs from the one used
                                            // in the read-only branch.
                                            wizard.putValue("FinishExclamation", new Boolean(false));
                                            wizard.putValue("FinishStatus", resources.getString("JPanelResyncWizardPollingAppliance_There_were_no_changes"));
                                            wizard.putValue("FinishClose", resources.getString("JPanelResyncWizardPollingAppliance_Click_Finish_to_exit_"));
                                            wizard.putValue("FinishButtons", new Integer(4));

                                            wizard.showPage(5);
                                        }
                                        catch (Exception Excp)
                                        {
                                            // Any exception in the steps above, including the
                                            // missing-key cases, ends on page 5 with the
                                            // unsuccessful header, FinishExclamation set to true
                                            // and a FinishButtons value different from the one
                                            // used on the success paths.
                                            Trace.logError("JPanelResyncWizardPollingAppliance", "Error polling information", Excp);

                                            wizard.putValue("FinishHeader", resources.getString("JPanelResyncWizardPollingAppliance_Resync_Wizard_Unsuccessful"));
                                            wizard.putValue("FinishExclamation", new Boolean(true));
                                            wizard.putValue("FinishStatus", resources.getString("JPanelResyncWizardPollingAppliance_There_was_an_error_detecting"));
                                            wizard.putValue("FinishClose", resources.getString("JPanelResyncWizardPollingAppliance_Click_Back_to_retry"));
                                            wizard.putValue("FinishButtons", new Integer(5));

                                            wizard.showPage(5);
                                        }
                                    }
                                }
                        );

                        Trace.logInfo("JPanelResyncWizardPollingAppliance", "Starting Polling appliance Thread");
                        //Start polling
                        pollingThread.start();
                    }
                }
        );
    }

    /**
     * Returns -1, the same value pageId starts at, instead of a page id; this page moves on
     * through the showPage calls made by the polling thread.
     */
    public int onNext()
    {
        Trace.logError("JPanelResyncWizardPollingAppliance", "onNext");

        return -1;
    }

    public int onBack()
    {
        Trace.logError("JPanelResyncWizardPollingAppliance", "onBack");

        return -1;
    }

    /**
     * Always lets the wizard finish.
     */
    public boolean onFinish()
    {
        return true;
    }

    public void onDestroy()
    {
    }
}
