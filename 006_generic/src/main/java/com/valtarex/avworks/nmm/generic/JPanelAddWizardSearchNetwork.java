/*
 * Implements a wizard page that probes one IP address over SNMP for an appliance and, if the unit
 * matches the chosen product, stores it in the appliance database. When the page becomes active,
 * onSetActive reads the IP address and community string from the wizard values and starts a
 * ThreadSearch. That thread runs a ThreadProgress to tick the bar while getApplianceInfo reads
 * sysObjectID and sysName. The search ends on wizard page 4 when no usable reply comes back or an
 * exception occurs, or on page 5 after setFinishPageValues has filled in the outcome. Background
 * threads touch the labels and bar only through setStatusMessage and setProgress, which queue each
 * change on the Swing event thread.
 */
package com.valtarex.avworks.nmm.generic;

import com.valtarex.avworks.nmm.common.InterfaceSnmpConstants;
import com.valtarex.avworks.nmm.common.InterfaceValueObject;
import com.valtarex.avworks.nmm.common.SnmpHelper;
import com.valtarex.avworks.services.AVWorksBranding;
import com.valtarex.avworks.services.AVWorksEventBroadcaster;
import com.valtarex.avworks.services.ApplianceInfo;
import com.valtarex.avworks.services.AppliancesDb;
import com.valtarex.avworks.services.ProductInfo;
import com.valtarex.avworks.services.Products;
import com.valtarex.avworks.services.Unit;
import com.valtarex.avworks.services.UnitInfo;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.gui.components.JWrappingLabel;
import com.valtarex.lib.gui.wizards.InterfaceWizardPanel;
import com.valtarex.lib.gui.wizards.JDialogWizard;
import com.valtarex.lib.net.IpAddress;
import com.valtarex.lib.net.MacAddress;
import com.valtarex.lib.util.ResourceManager;
import com.valtarex.lib.util.ThreadContinuous;
import com.valtarex.protocols.snmp.SnmpSessionInfo;
import com.valtarex.protocols.snmp.ThreadSnmpService;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.net.InetAddress;
import java.text.MessageFormat;

import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * This is the panel displaying the appliance search action to the user
 */
public class JPanelAddWizardSearchNetwork extends JPanel implements
        InterfaceWizardPanel, InterfaceSnmpConstants
{
    /**
     * Runs once before any instance exists and loads the string bundle used for every label and
     * finish-page text. Static initializers and static field initializers run in text order, so
     * this assignment survives only because the declaration below has no initializer. Giving that
     * declaration one would overwrite the manager loaded here.
     */
    static
    {
        resourceManager = ResourceManager
                .getManager("com.valtarex.avworks.nmm.generic.Res");
    }

    static ResourceManager resourceManager;

    JWrappingLabel statusLabel = new JWrappingLabel();
    JWrappingLabel waitLabel = new JWrappingLabel();
    GridBagLayout layout = new GridBagLayout();
    /**
     * Its range is reset to 0..15 each time the page becomes active, and setProgress pins any
     * larger value to that maximum.
     */
    JProgressBar progressBar = new JProgressBar();

    /**
     * Shared with the search thread, which reads ProductInfo from it and changes pages through it.
     */
    private JDialogWizard wizard = null;
    private int pageId = -1;
    private String title = "";
    /**
     * Used by the search only to decide whether a matching product ID is of an ignored type.
     */
    private GenericNmmInterface nmmInterface = null;

    /**
     * Serves as the argument array for the MessageFormat patterns in the status and finish texts.
     * The placeholder is replaced in the constructor by the wizard's ProductType value.
     */
    private Object[] productType = new Object[] { "<PRODUCT TYPE>" };

    public static int counter = 0;

    public JPanelAddWizardSearchNetwork(JDialogWizard wizard, int pageId,
            String title, GenericNmmInterface nmmInterface)
            throws ExceptionConstructorFailed
    {
        this.wizard = wizard;
        this.pageId = pageId;
        this.title = title;
        this.nmmInterface = nmmInterface;
        // Read before jbInit because the first status text is formatted with it. The cast sits
        // outside the try, so a value of the wrong type escapes as ClassCastException rather than
        // ExceptionConstructorFailed.
        this.productType = (Object[]) this.wizard.getValue("ProductType");
        try
        {
            // Any failure while building the layout is logged and turned into
            // ExceptionConstructorFailed. As a result, onInit and pack run only for a fully built
            // panel.
            jbInit();
        } catch (Exception ex)
        {
            Trace.logError("JPanelAddWizardSearchNetwork",
                    "Unable to initialize panel");
            throw new ExceptionConstructorFailed();
        }
        onInit();
        this.wizard.pack();
    }

    /**
     * Lays the page out as a single GridBag column: the status text in row 0, the wait prompt in
     * row 1 twelve pixels lower, and the progress bar in row 2.
     */
    void jbInit() throws Exception
    {
        this.statusLabel.setText(MessageFormat
                .format(
                        resourceManager
                                .getString("JPanelAddWizardSearchNetwork_Search_Appliance_InProgress"),
                        this.productType));
        this.setLayout(this.layout);
        this.waitLabel
                .setText(resourceManager
                        .getString("JPanelAddWizardSearchNetwork_Please_wait_"));
        this.add(this.statusLabel, new GridBagConstraints(0, 0, 1, 1, 0.5,
                0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(0, 0, 0, 0), 0, 0));
        this.add(this.waitLabel, new GridBagConstraints(0, 1, 1, 1, 0.5, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                new Insets(12, 0, 0, 0), 0, 0));
        // The bar is not stretched (fill NONE) but gets 150 extra pixels of width through ipadx.
        // Its weighty of 0.5 gives it the spare vertical space, and it is anchored to the top of
        // its cell.
        this.add(this.progressBar, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.5,
                GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(
                        12, 0, 0, 0), 150, 0));
    }

    /* (non-Javadoc)
     * @see com.valtarex.lib.gui.wizards.InterfaceWizardPanel#getTitle()
     */
    public String getTitle()
    {
        return this.title;
    }

    /* (non-Javadoc)
     * @see com.valtarex.lib.gui.wizards.InterfaceWizardPanel#getID()
     */
    public int getID()
    {
        return this.pageId;
    }

    /* (non-Javadoc)
     * @see com.valtarex.lib.gui.wizards.InterfaceWizardPanel#onInit()
     */
    public void onInit()
    {
    }

    /* (non-Javadoc)
     * @see com.valtarex.lib.gui.wizards.InterfaceWizardPanel#onSetActive()
     */
    public void onSetActive()
    {
        Trace.logInfo("JPanelAddWizardSearchNetwork",
                "Search Network Page Set Active");
        // All the work is queued on the event thread, so the buttons, text and bar are reset there
        // before the search starts. A new search thread is started on every activation of the
        // page.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                wizard.setWizardButtons(8);
                wizard.setDefaultButton(8);

                setStatusMessage(MessageFormat
                        .format(
                                resourceManager
                                        .getString("JPanelAddWizardSearchNetwork_Search_Appliance_InProgress"),
                                productType));
                // The range of 0..15 suits the progress thread's ticks, which are shown as they
                // are from 0 to 15. Later ticks, and the search's own values of 20, 50, 75 and
                // 100, all exceed 15 and land in the branch of setProgress that sets the maximum.
                progressBar.setMinimum(0);
                progressBar.setMaximum(15);
                progressBar.setValue(0);

                // A null IpAddress value throws NullPointerException at getString on the event
                // thread, so no search thread is started in that case.
                IpAddress ipAddress = (IpAddress) wizard
                        .getValue("IpAddress");
                String community = (String) wizard
                        .getValue("CommunityString");
                ThreadSearch thread = new ThreadSearch(
                        JPanelAddWizardSearchNetwork.this,
                        ipAddress.getString(), community);
                Trace.logInfo("JPanelAddWizardSearchNetwork",
                        "Starting Search Existing Thread");
                thread.start();
            }
        });
    }

    /* (non-Javadoc)
     * @see com.valtarex.lib.gui.wizards.InterfaceWizardPanel#onNext()
     */
    public int onNext()
    {
        return -1;
    }

    /* (non-Javadoc)
     * @see com.valtarex.lib.gui.wizards.InterfaceWizardPanel#onBack()
     */
    public int onBack()
    {
        return -1;
    }

    /* (non-Javadoc)
     * @see com.valtarex.lib.gui.wizards.InterfaceWizardPanel#onFinish()
     */
    public boolean onFinish()
    {
        return true;
    }

    /* (non-Javadoc)
     * @see com.valtarex.lib.gui.wizards.InterfaceWizardPanel#onDestroy()
     */
    public void onDestroy()
    {
        Trace.logInfo("JPanelAddWizardSearchNetwork", "onDestroy");
    }

    /**
     * Can be called from any thread. The text is captured in a final variable and applied on the
     * Swing event thread, so updates from the search thread take effect in the order they were
     * queued.
     */
    public void setStatusMessage(final String message)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                statusLabel.setText(message);
            }
        });
    }

    /**
     * Also queued to the event thread, so the maximum is read there when the update runs rather
     * than when it is requested.
     */
    public void setProgress(final int progress)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                int maximum = progressBar.getMaximum();
                // An in-range value is shown, but it only ends the update there when
                // GenericAddApplianceWizard.flowCheck is 0; otherwise the bar is still pushed to its
                // maximum below.
                if (progress <= maximum)
                {
                    Trace.logInfo("JPanelAddWizardSearchNetwork", "Progress="
                            + progress);
                    progressBar.setValue(progress);
                    if (0 == GenericAddApplianceWizard.flowCheck)
                    {
                        return;
                    }
                }
                // Worked cases with a maximum of 15: when flowCheck is 0, a progress of 7 shows 7
                // and returns, while 50 skips the if, logs and shows 15. When flowCheck is
                // non-zero, 7 is set and then immediately replaced by 15.
                Trace.logInfo("JPanelAddWizardSearchNetwork",
                        "Unexpected Progress=" + progress);
                progressBar.setValue(maximum);
            }
        });
    }

    /**
     * Reports an ever-increasing tick to the panel through setProgress, so the bar moves while the
     * search blocks on SNMP.
     */
    static class ThreadProgress extends ThreadContinuous
    {
        private int tick = 0;
        private final JPanelAddWizardSearchNetwork network;

        public ThreadProgress(final JPanelAddWizardSearchNetwork network)
        {
            super(1000L);
            this.network = network;
        }

        protected void performTask()
        {
            // Uses post-increment, so the value passed is the count before this call; for example,
            // the fourth call reports 3. The counter is never reset.
            network.setProgress(this.tick++);
        }
    }

    /** Searches the network for the appliance and adds it to the database. */
    static class ThreadSearch extends Thread
    {
        /**
         * Captured at construction on the event thread, so the search uses the values present when
         * the page became active.
         */
        String ipAddress;
        String communityString;

        private final JPanelAddWizardSearchNetwork network;

        public ThreadSearch(final JPanelAddWizardSearchNetwork network,
                String ip, String community)
        {
            super();
            this.network = network;
            this.ipAddress = ip;
            this.communityString = community;
        }

        public void run()
        {
            Trace.logInfo("JPanelAddWizardSearchNetwork",
                    "Search Network search thread started");
            // show progress to the user while the code below is running
            ThreadProgress thread = new ThreadProgress(network);
            Trace.logInfo("JPanelAddWizardSearchNetwork",
                    "Starting Search Progress Thread");
            thread.start();
            // The search runs synchronously on this thread while the progress thread ticks in
            // parallel, and its boolean result is not used here. Because getApplianceInfo catches
            // every Exception, stopThread below is reached after a failed search as well.
            this.getApplianceInfo(this.ipAddress, this.communityString);
            // we're done so stop the progress thread
            thread.stopThread();
            Trace.logInfo("JPanelAddWizardSearchNetwork",
                    "Search Network search thread stopped");
        }

        /**
         * Get information back from the appliance itself such as: IP address /
         * name and product type / id.
         * 
         * @param ipAddress
         *            Ip Address of appliance
         * @param community
         *            read community string.
         * @return boolean True if info retrieve was successful, false if not
         */
        public boolean getApplianceInfo(String ipAddress, String community)
        {
            // Holds sysName once it has been read, or a generated default when sysName comes back
            // empty.
            String name = null;
            // The branded appliance name is the argument for the finish-page titles. The product
            // type is used in the detailed messages instead.
            String productName = AVWorksBranding.getApplianceName(true);
            Object[] productNameObject = new Object[] { productName };
            boolean retval = false;
            // Stays null until getInstance returns, and the finally block checks this before
            // shutting the service down.
            ThreadSnmpService snmpThread = null;

            Trace
                    .logInfo("JPanelAddWizardSearchNetwork",
                            "Searching for existing Generic at " + ipAddress);
            // Every Exception from here on, including an unresolvable address from
            // InetAddress.getByName, is logged by the catch and sends the wizard to page 4. The
            // SNMP service is still shut down in the finally block in that case.
            try
            {
                // This is the product the user chose, and the responding unit's mapped sysObjectID
                // must equal its ID.
                ProductInfo productInfo = (ProductInfo) network.wizard
                        .getValue("ProductInfo");

                // build the session info
                InetAddress inetAddress = InetAddress.getByName(ipAddress);
                SnmpSessionInfo snmpSessionInfo = new SnmpSessionInfo(
                        1, false, inetAddress, null,
                        community, 4000, 0);

                SnmpHelper snmpHelper = new SnmpHelper();

                // display some increased progress to the user
                network.setProgress(20);

                // get the SNMP thread object
                snmpThread = ThreadSnmpService.getInstance();
                
                
                // start the snmp agent
                ThreadSnmpService.startup();

                // Initialize the MIB Var list
                Object[] mibValueList = { "mib-2.system.sysObjectID.0",
                                          "mib-2.system.sysName.0" };

                // read the sysObjectID and sysName of the unit
                InterfaceValueObject[] mibValues = snmpHelper.getMibValues(
                        snmpThread, snmpSessionInfo, mibValueList, "");

                // display some increased progress to the user
                network.setProgress(50);

                // error if did not get the data back
                if (mibValues.length != mibValueList.length)
                {
                    // Any count other than the two requested values is treated as no appliance
                    // found. A null result would instead throw at the length check and reach the
                    // catch, which also ends on page 4.
                    Trace.logInfo("JPanelAddWizardSearchNetwork",
                            "NOTE: NO Generics WERE FOUND");

                    // Page 4 is shown here without calling setFinishPageValues, unlike each branch
                    // below that shows page 5.
                    network.wizard.showPage(4);
                }
                else
                {
                    // Positions follow mibValueList: index 0 holds sysObjectID and index 1 holds
                    // sysName.
                    String productId = mibValues[0].toString();
                    name = mibValues[1].toString();
                    Trace.logInfo("JPanelAddWizardSearchNetwork",
                            "sysObjectId[" + productId + "]");
                    Trace.logInfo("JPanelAddWizardSearchNetwork",
                            "sysName[" + name + "]");

                    // does the product ID found match what is expected
                    int foundProductId = Products
                            .getProductIDForSysObjectId(productId);

                    // The sysObjectID is mapped to a product ID and compared with the chosen
                    // product. A mismatch reports failure on the finish page and stores nothing.
                    if (foundProductId != productInfo.getID())
                    {
                        Trace.logInfo("JPanelAddWizardSearchNetwork",
                                "Unit found, not correct type Found Type="
                                        + foundProductId + " Adding Type="
                                        + productInfo.getID());

                        // the product found is not the correct type
                        GenericAddApplianceWizard
                                .setFinishPageValues(
                                        network.wizard,
                                        MessageFormat
                                                .format(
                                                        resourceManager
                                                                .getString("JPanelAddWizardSearchNetwork_New_Wizard_Unsuccessful"),
                                                        productNameObject),
                                        new Boolean(true),
                                        MessageFormat
                                                .format(
                                                        resourceManager
                                                                .getString("JPanelAddWizardSearchNetwork_A_unit_to_be_ignored_responded"),
                                                        network.productType),
                                        resourceManager
                                                .getString("JPanelAddWizardSearchNetwork_Click_Back_to_retry"),
                                        new Integer(5));
                        // Both failure branches fill the finish page with the same texts and the
                        // arguments true and 5, whereas the success branch passes false and 4. All
                        // three then show page 5.
                        network.wizard.showPage(5);
                    }
                    else if (network.nmmInterface
                            .isProductTypeIgnored(String.valueOf(foundProductId)))
                    {
                        // Reached only when the found ID equals the chosen product's ID, so this
                        // in effect asks whether the chosen product type itself is ignored by the
                        // interface.
                        Trace.logInfo("JPanelAddWizardSearchNetwork",
                                "Unit found, but is of a type to be ignored");
                        GenericAddApplianceWizard
                                .setFinishPageValues(
                                        network.wizard,
                                        MessageFormat
                                                .format(
                                                        resourceManager
                                                                .getString("JPanelAddWizardSearchNetwork_New_Wizard_Unsuccessful"),
                                                        productNameObject),
                                        new Boolean(true),
                                        MessageFormat
                                                .format(
                                                        resourceManager
                                                                .getString("JPanelAddWizardSearchNetwork_A_unit_to_be_ignored_responded"),
                                                        network.productType),
                                        resourceManager
                                                .getString("JPanelAddWizardSearchNetwork_Click_Back_to_retry"),
                                        new Integer(5));
                        network.wizard.showPage(5);
                    }
                    else
                    {
                        // update the status message to the user that a unit was
                        // found
                        network.setStatusMessage(MessageFormat
                                .format(
                                        resourceManager
                                                .getString("JPanelAddWizardSearchNetwork_Found_Appliance"),
                                        network.productType));
                        // The Found_Appliance text queued just above is replaced almost at once by
                        // the Reading_Appliance_info text, because both updates run in order on
                        // the event thread.
                        Trace.logInfo("JPanelAddWizardSearchNetwork",
                                "Product ID =" + productInfo.getID());
                        Trace.logInfo("JPanelAddWizardSearchNetwork",
                                "Product Type =" + productInfo.getName());

                        // tell the user we are reading the appliance specific
                        // data
                        network.setStatusMessage(MessageFormat
                                .format(
                                        resourceManager
                                                .getString("JPanelAddWizardSearchNetwork_Reading_Appliance_info"),
                                        network.productType));

                        // display some increased progress to the user
                        network.setProgress(75);

                        // use the sysName (name) as the default name if present
                        if (name == null || name.length() <= 0) // didn't find a
                                                                // name
                        {
                            Trace.logInfo("JPanelAddWizardSearchNetwork",
                                    "SysName was blank");
                            // we didn't get the name so build a default name
                            MacAddress mac = null;
                            try
                            {
                                // A failed MAC lookup is treated the same as no MAC, so naming
                                // falls back to another value instead of the search failing.
                                mac = snmpHelper.getMacAddress(snmpThread,
                                        snmpSessionInfo);
                            } catch (Exception ex)
                            {
                                mac = null;
                            }
                            if (mac == null)
                            {
                                // Without a MAC the IP address is the name, unless
                                // GenericAddApplianceWizard.flowCheck is non-zero, in which case the
                                // default name is built with a null MAC.
                                name = ipAddress;
                                if (0 != GenericAddApplianceWizard.flowCheck)
                                {
                                    name = Unit.createDefaultApplianceName(
                                            productInfo.getName(), mac);
                                }
                            }
                            else
                            {
                                // This branch does not depend on flowCheck: whenever a MAC was
                                // read, the default name is built from the product name and that
                                // address.
                                name = Unit.createDefaultApplianceName(
                                        productInfo.getName(), mac);
                            }
                            Trace.logInfo("JPanelAddWizardSearchNetwork",
                                    "Default SysName=" + name);
                        }

                        // Whatever name was chosen (sysName, IP address or generated default)
                        // passes through getUniqueName, and its result, not name, is what gets
                        // stored.
                        String uniqueName = Unit.getUniqueName(name);
                        Trace.logInfo("JPanelAddWizardSearchNetwork",
                                "Unique Appliance Name=" + uniqueName);
                        // Created with ID 0, then given the ID that AppliancesDb.add returns, set
                        // on the same object before it is broadcast. Listeners therefore receive
                        // the stored ID. The broadcasts send the added event before the general
                        // modified event.
                        ApplianceInfo applianceInfo = new ApplianceInfo(
                                0, uniqueName,
                                productInfo.getName(), productInfo.getID(), "",
                                ipAddress, "", "", productInfo.getNmmID(), true);

                        // add the appliance to the database
                        applianceInfo.setID(AppliancesDb.add(applianceInfo));

                        // notify listeners that the appliance was added
                        AVWorksEventBroadcaster
                                .fireDatabaseAppliancesAddedEvent(new UnitInfo[] { applianceInfo });
                        // notify the Db changed event
                        AVWorksEventBroadcaster.fireDatabaseModifiedEvent();

                        // display 100% progress to the user
                        network.setProgress(100);

                        // all done - so update the user
                        GenericAddApplianceWizard
                                .setFinishPageValues(
                                        network.wizard,
                                        MessageFormat
                                                .format(
                                                        resourceManager
                                                                .getString("JPanelAddWizardSearchNetwork_Completing_the_New"),
                                                        productNameObject),
                                        new Boolean(false),
                                        MessageFormat
                                                .format(
                                                        resourceManager
                                                                .getString("JPanelAddWizardSearchNetwork_Appliance_was_successfuly"),
                                                        network.productType),
                                        resourceManager
                                                .getString("JPanelAddWizardSearchNetwork_Click_Finish_to_exit_"),
                                        new Integer(4));
                        // Success also ends on page 5, and only the finish-page values set just
                        // above distinguish it from the two failure branches.
                        network.wizard.showPage(5);
                        // Set only on this path, so every other outcome, including a caught
                        // exception, returns false.
                        retval = true;
                    }
                }
            } catch (Exception e)
            {
                Trace.logError("JPanelAddWizardSearchNetwork",
                        "Error obtaining information from applinace", e);
                // Exceptions from the database add or the event broadcasts also land here, so page
                // 4 can be shown even after an appliance has already been stored.
                network.wizard.showPage(4);
            } finally
            {
                Trace.logInfo("JPanelAddWizardSearchNetwork",
                        "Finally Processing of getApplianceInfo()");

                // close the connection to SNMP service
                if (snmpThread != null)
                {
                    // Runs whether the search succeeded, failed or threw, provided getInstance
                    // returned. If startup itself threw, shutdown is still called.
                    ThreadSnmpService.shutdown();
                    snmpThread = null;
                }
            }

            // Only the success branch sets this to true. It is not used by run, but it lets direct
            // callers tell success from failure.
            return retval;
        }
    }
}
