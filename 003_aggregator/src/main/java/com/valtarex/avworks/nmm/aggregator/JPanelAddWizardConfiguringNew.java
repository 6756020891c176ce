/*
 * Drives the wizard page that applies a new IP configuration to a discovered appliance and then
 * waits for the appliance to answer. When the page becomes active, onSetActive reads the address,
 * network, mask, gateway and selected appliance from the wizard's shared value store. It then
 * starts a worker thread that tests and sets the configuration over an AIDP session, opens an
 * anonymous ASMP connection and polls the appliance. A second thread advances the progress bar
 * until the connection completes, coordinated through a ConnectionCompletion monitor, and every
 * bar update is posted to the Swing event thread. Results and failure texts go back into the
 * wizard's value store before the worker switches pages, and two further methods gather product
 * and name details from a configured appliance into the same store.
 */
package com.valtarex.avworks.nmm.aggregator;

import com.valtarex.avworks.nmm.avr.AvrAidpHelper;
import com.valtarex.avworks.nmm.avr.AvrRipInfo;
import com.valtarex.avworks.nmm.avr.AvrServerInfo;
import com.valtarex.avworks.nmm.common.AsmpConnection;
import com.valtarex.avworks.nmm.common.DiscoverInfo;
import com.valtarex.avworks.services.AVWorksBranding;
import com.valtarex.avworks.services.ApplianceInfo;
import com.valtarex.avworks.services.ProductInfo;
import com.valtarex.avworks.services.Products;
import com.valtarex.avworks.services.ProductsDb;
import com.valtarex.avworks.services.Unit;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.gui.components.JWrappingLabel;
import com.valtarex.lib.gui.wizards.InterfaceWizardPanel;
import com.valtarex.lib.gui.wizards.JDialogWizard;
import com.valtarex.lib.net.IpAddress;
import com.valtarex.lib.net.MacAddress;
import com.valtarex.lib.util.ResourceManager;
import com.valtarex.protocols.aidp.AidpDiscoverInfo;
import com.valtarex.protocols.aidp.AidpSession;
import com.valtarex.protocols.snmp.VarBind;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.net.InetAddress;
import java.text.MessageFormat;

import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Implements the wizard page contract, but its navigation hooks only log and return fixed values;
 * in this class the page changes only through showPage calls made from the worker thread.
 */
public class JPanelAddWizardConfiguringNew
        extends JPanel
        implements InterfaceWizardPanel {

    /**
     * Shared lookup for localized strings; every visible text on this page and every text placed
     * in the finish-page values is read from this bundle by key.
     */
    static ResourceManager resourceManager =
            ResourceManager.getManager("com.valtarex.avworks.nmm.aggregator.Res");

    // set when a configuration run was aborted; read when the configuration pages are built
    static boolean aborted = false;
    /**
     * Owning wizard, used both as the page host and as a key-value store that passes data between
     * pages; it is set once in the constructor and read from the event thread, the worker thread
     * and the progress thread.
     */
    private JDialogWizard wizard = null;
    private int pageId = -1;
    private String title = "";
    AsmpConnection asmpConnection;
    /**
     * Placeholder until the constructor replaces it with the wizard's ProductType value; no other
     * method in this class reads it.
     */
    private Object[] productType = {"<PRODUCT TYPE>"};
    JWrappingLabel updatingLabel = new JWrappingLabel();
    JWrappingLabel pleaseWaitLabel = new JWrappingLabel();
    GridBagLayout layout = new GridBagLayout();
    /**
     * Written on the event thread in onSetActive and through setProgress from the worker and
     * progress threads; the progress thread also reads its current value to decide when to stop
     * stepping.
     */
    JProgressBar progressBar = new JProgressBar();

    /**
     * Single instance shared by the configuring worker and the progress thread; it is reset at the
     * start of each waitForApplianceViaAsmp call so that a flag left over from an earlier run
     * cannot end the new progress loop at once.
     */
    protected final ConnectionCompletion connectionCompletion = new ConnectionCompletion();
    /**
     * ProductType must already be stored in the wizard as an Object array, because the cast runs
     * before the layout is built; any failure while building components is logged with a fixed
     * message and rethrown as ExceptionConstructorFailed.
     */
    public JPanelAddWizardConfiguringNew(
            JDialogWizard wizard, int pageId, String title)
            throws ExceptionConstructorFailed {
        this.wizard = wizard;
        this.pageId = pageId;
        this.title = title;
        this.productType = (Object[]) this.wizard.getValue("ProductType");
        try {
            jbInit();
        } catch (Exception e) {
            Trace.logError("JPanelAddWizardConfiguringNew",
                    "Unable to initialize panel");
            throw new ExceptionConstructorFailed();
        }
        onInit();
    }


    /**
     * Lays out three rows in one column with GridBagLayout: the updating message, the please-wait
     * text 12 pixels below it, and the progress bar another 12 pixels down. Only the bar row has
     * nonzero weighty, so all spare vertical space goes to that row, and its NORTH anchor keeps
     * the bar just below the labels; ipadx 150 widens the bar by 150 pixels beyond its preferred
     * width.
     */
    void jbInit()
            throws Exception {
        String DEVICE = AVWorksBranding.getApplianceName(true);
        Object[] args = new Object[1];
        args[0] = DEVICE;
        // The resource pattern's {0} placeholder is filled with the branded appliance name; the
        // same one-element argument array shape is reused for the failure texts.
        this.updatingLabel.setText(
                MessageFormat.format(
                        resourceManager.getString("JPanelAddWizardConfiguringNew_Updating_IP"), args));
        this.setLayout(layout);
        this.pleaseWaitLabel.setText(resourceManager.getString("JPanelAddWizardConfiguringNew_Please_wait_"));
        this.add(
                this.updatingLabel,
                new GridBagConstraints(
                        0, 0, 1, 1, 0.5, 0.0, GridBagConstraints.CENTER,
                        GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 0, 0), 0, 0));
        this.add(
                this.pleaseWaitLabel,
                new GridBagConstraints(
                        0, 1, 1, 1, 0.5, 0.0, GridBagConstraints.NORTHWEST,
                        GridBagConstraints.HORIZONTAL,
                        new Insets(12, 0, 0, 0), 0, 0));
        this.add(
                this.progressBar,
                new GridBagConstraints(
                        0, 2, 1, 1, 0.0, 0.5, GridBagConstraints.NORTH,
                        GridBagConstraints.NONE,
                        new Insets(12, 0, 0, 0), 150, 0));
    }


    public String getTitle() {
        return this.title;
    }

    public int getID() {
        return this.pageId;
    }


    /**
     * Hook run last in the constructor, after the layout exists; it does nothing in this page.
     */
    public void onInit() {
    }


    /**
     * The body runs on the Swing event thread, so the wizard buttons and the bar are reset there
     * before any network work begins; the blocking work is moved to a new thread so the event
     * thread stays free to repaint.
     */
    public void onSetActive() {
        SwingUtilities.invokeLater(
                new Runnable() {
                    public void run() {
                        Trace.logInfo("JPanelAddWizardConfiguringNew",
                                "Locate Existing Page Set Active");
                        wizard.setWizardButtons(8);
                        wizard.setDefaultButton(8);
                        // Resets the bar to a 0 to 100 range at 0 each time the page is shown; any
                        // exception from this reset is swallowed so the configuration run still
                        // starts.
                        try {
                            progressBar.setMinimum(0);
                            progressBar.setMaximum(100);
                            progressBar.setValue(0);
                        } catch (Exception exp) {
                            // ignore this error
                        }
                        // Earlier pages must have stored these keys with these exact types; the
                        // casts and the getMacAddress call run here on the event thread, outside
                        // the worker's catch block, so they are not routed to the failure page.
                        final IpAddress ipAddress = (IpAddress) wizard.getValue("IpAddress");
                        final IpAddress network = (IpAddress) wizard.getValue("Network");
                        final IpAddress subnetMask = (IpAddress) wizard.getValue("SubnetMask");
                        final IpAddress gateway = (IpAddress) wizard.getValue("Gateway");
                        final MacAddress macAddress = ((AidpDiscoverInfo) wizard.getValue("SelectedAppliance")).getMacAddress();
                        final ProductInfo productInfo = (ProductInfo) wizard.getValue("ProductInfo");

                        String DEVICE = AVWorksBranding.getApplianceName(true);
                        Object args[] = new Object[1];
                        args[0] = DEVICE;

                        // Copied to a final local so the anonymous worker class can capture it for
                        // formatting the failure messages.
                        final Object[] finalArgs =args;
                        // Worker thread: test the configuration, then set it, then wait for the
                        // appliance. Any exception in these steps, including the
                        // ExceptionRequestFailed thrown on a nonzero AIDP status, lands in the
                        // single catch below and turns into the failure page.
                        Thread testConfigThread = new Thread(
                                new Runnable() {
                                    // thread body starts here
                                    public void run() {
                                        Trace.logInfo("JPanelAddWizardConfiguringNew",
                                                "Configure New Appliance Thread created");
                                        try // general catch
                                        {
                                            ////////////////////////////////////////////////
                                            // configure the new appliance
                                            ////////////////////////////////////////////////
                                            AidpDiscoverInfo discoverInfo = new AidpDiscoverInfo(
                                                    0, macAddress, ipAddress, subnetMask, gateway);
                                            // The session is built from the network address and
                                            // mask as numeric values, while the discover info
                                            // carries the target MAC plus the new address, mask
                                            // and gateway to be tested and applied.
                                            AidpSession session = new AidpSession(network.getLong(),
                                                    subnetMask.getLong());
                                            setProgress(25);
                                            Trace.logInfo("JPanelAddWizardConfiguringNew",
                                                    "Testing New Configuration");
                                            // Zero is the only status treated as success; any
                                            // other value takes the else branch, which logs the
                                            // status and throws.
                                            int errorStatus = session.testIpConfiguration(discoverInfo);
                                            setProgress(50);
                                            if (errorStatus == 0) {
                                                Trace.logInfo("JPanelAddWizardConfiguringNew",
                                                        "Test IP address successful, setting address...");
                                                // The address is written only after the test
                                                // returned zero, so on this path a configuration
                                                // rejected by the test is not applied.
                                                errorStatus = session.setIpConfiguration(discoverInfo);
                                                setProgress(50);
                                                if (errorStatus != 0) {
                                                    Trace.logError("JPanelAddWizardConfiguringNew",
                                                            "Set IP address failed. "
                                                                    + "AIDP ErrorStatus=" + errorStatus);
                                                    if (JPanelAddWizardLocateNew.cancelled != 0)
                                                        Trace.logError("JPanelAddWizardConfiguringNew",
                                                                "Test IP address failed. AIDP ErrorStatus=" +
                                                                        errorStatus);
                                                    throw new ExceptionRequestFailed();
                                                }
                                                else {
                                                    Trace.logInfo("JPanelAddWizardConfiguringNew",
                                                            "Set IP address successful");
                                                    // Blocks this worker until the anonymous ASMP
                                                    // connection opens and the sysObjectId poll returns;
                                                    // if the wizard was cancelled it returns early
                                                    // without throwing, and the lines below still run.
                                                    waitForApplianceViaAsmp(ipAddress);
                                                    setProgress(85);

                                                    Trace.logInfo("JPanelAddWizardConfiguringNew",
                                                            "Appliance Ready.");
                                                    // Stores the address just applied back under
                                                    // IpAddress before switching to page 7, so later
                                                    // pages read that value.
                                                    wizard.putValue("IpAddress", ipAddress);
                                                    wizard.showPage(7);

                                                    // Returning here skips the catch block, so the
                                                    // Finish keys are set only when some earlier step
                                                    // threw.
                                                    return; // success
                                                }
                                            }
                                            else {
                                                Trace.logError("JPanelAddWizardConfiguringNew",
                                                        "Test IP address failed. AIDP ErrorStatus=" +
                                                                errorStatus);
                                                throw new ExceptionRequestFailed();
                                            }
                                        } // try for general catch
                                        catch (Exception exp) {
                                            // configuring the appliance was unsuccessful
                                            Trace.logError("JPanelAddWizardConfiguringNew",
                                                    "Unable to set IP address. AIDP Exception", exp);
                                            // Fills the finish page's header, exclamation flag,
                                            // status, close text and button value, then shows page
                                            // 13; the header and status patterns are formatted
                                            // with the branded appliance name as {0}.
                                            wizard.putValue("FinishHeader", MessageFormat.format(
                                                    resourceManager.getString(
                                                            "JPanelAddWizardConfiguringNew_New_Wizard_Unsuccessful"), finalArgs));
                                            wizard.putValue("FinishExclamation", new Boolean(true));
                                            wizard.putValue("FinishStatus", MessageFormat.format(
                                                    resourceManager.getString(
                                                            "JPanelAddWizardConfiguringNew_Unable_to_configure"),  finalArgs));
                                            wizard.putValue("FinishClose", resourceManager.getString("JPanelAddWizardConfiguringNew_Click_Finish_to_exit_"));
                                            wizard.putValue("FinishButtons",
                                                    new Integer(4));
                                            wizard.showPage(13);
                                        }
                                    } // thread body ends here
                                }); // thread def ends here
                        Trace.logInfo("JPanelAddWizardConfiguringNew",
                                "Starting Search Existing Thread");
                        // start is called on the event thread, while the runnable above does all
                        // the blocking network work on its own thread.
                        testConfigThread.start();
                    }
                });
    }

    /**
     * Opens an anonymous ASMP connection to the newly set address and checks that the appliance
     * answers. A cancel check runs before connecting and again before the poll, and both return
     * without throwing. On success the connection and an AggAppliance wrapping it are stored under
     * anonymous_asmp_session and appliance, which getApplianceInfoViaAsmp later reads back.
     */
    void waitForApplianceViaAsmp(IpAddress ipAddress)
            throws Exception {
        Object lock = null;
        if (wizard.isCanceled()) {
            Trace.logInfo("JPanelAddWizardConfiguringNew",
                    "User Cancel Wizard, prior to AnonASMP conn");
            return;
        }

        asmpConnection = new AsmpConnection();
        // Resolving the textual address can throw UnknownHostException, which propagates to the
        // worker's catch and so to the failure page.
        InetAddress ipInetAddress =
                InetAddress.getByName(ipAddress.getString());

        connectionCompletion.reset();

        // advance the progress bar until the anonymous connection completes
        new Thread(
                new Runnable() {


                    // Advances the bar by 3 per round and stops when one more step would pass 75,
                    // when the connection is flagged complete, or when
                    // JPanelAddWizardLocateNew.cancelled is nonzero. Each round calls
                    // waitUntilConnectionComplete(1000), which sleeps 10 seconds before checking
                    // the flag and then waits up to 1 second more.
                    public void run() {

                        // Example: from 50 the bar goes 53, 56 and so on up to 74; at 74 the next
                        // step would reach 77, so the loop ends and the bar holds there until the
                        // worker sets 75. The value read here can lag an update still queued on
                        // the event thread.
                        while (progressBar.getValue() + 3 <= 75) {
                            if (connectionCompletion.waitUntilConnectionComplete(1000)) {
                                break;
                            }

                            setProgress(progressBar.getValue() + 3);
                            if (JPanelAddWizardLocateNew.cancelled != 0) {
                                break;
                            }
                        }
                        Trace.logInfo("JPanelAddWizardConfiguringNew",
                                "Progress Thread Completed.");
                    }
                }, "ConfigNewWizardUpdateProgress").start();

        // Blocks this worker while the connection is opened with the given arguments 5 and 2000;
        // if it throws, connectionComplete below is never reached and the progress thread keeps
        // stepping until its own limits stop it.
        asmpConnection.openAnonymousConnection(
                ipInetAddress, 5, 2000);

        // Sets the flag and wakes the progress thread if it is inside wait; the bar then jumps to
        // 75 regardless of where the stepping had stopped.
        connectionCompletion.connectionComplete();
        setProgress(75);
        AggAppliance appliance = new AggAppliance(asmpConnection);

        // These two values are the hand-off to later steps; getApplianceInfoViaAsmp reads
        // appliance back and casts it to AggAppliance.
        wizard.putValue("anonymous_asmp_session", asmpConnection);
        wizard.putValue("appliance", appliance);

        if (wizard.isCanceled()) {
            Trace.logInfo("JPanelAddWizardConfiguringNew",
                    "User Cancel Wizard, prior to sysObjectId get");
            return;
        }

        Trace.logInfo("JPanelAddWizardConfiguringNew",
                "Polling for sysObjectId to see if the appliance is ready.");
        // The returned sysObjectId is discarded; the call serves as a readiness probe, and any
        // exception it throws ends the run on the failure page.
        appliance.getSysObjectId();
    }

    /**
     * Posts the bar update to the Swing event thread, so the worker and progress threads never
     * touch the component directly; the argument is copied to a final local for the anonymous
     * Runnable.
     */
    private void setProgress(int progress) {
        final int fprogress = progress;
        SwingUtilities.invokeLater(
                new Runnable() {
                    public void run() {
                        progressBar.setValue(fprogress);
                    }
                });
    }


    public int onNext() {
        Trace.logError("JPanelAddWizardConfiguringNew", "onNext");
        return -1;
    }

    public int onBack() {
        Trace.logError("JPanelAddWizardConfiguringNew", "onBack");
        return -1;
    }


    public boolean onFinish() {
        Trace.logError("JPanelAddWizardConfiguringNew", "onFinish");
        return true;
    }


    public void onDestroy() {
        Trace.logInfo("JPanelAddWizardConfiguringNew", "onDestroy");
    } // unused but required function of interface


    /**
     * Looks up a configured appliance over AIDP by its address and, if it is a supported, addable
     * and enabled product, stores an ApplianceInfo plus its RIP and server lists in the wizard.
     * Returns false on any rejection or exception; every rejection happens before anything is
     * written to the wizard.
     */
    public boolean getApplianceInfo(String ip) {
        // reach out to the new appliance to get the info we need
        try {
            InetAddress applianceInetAddress = InetAddress.getByName(ip);
            ApplianceInfo applianceInfo;

            ////////////////////////////////////////////////
            // discover the new appliance
            ////////////////////////////////////////////////

            Trace.logInfo("JPanelAddWizardConfiguringNew",
                    "Searching for existing DSR at" +
                            applianceInetAddress.getHostAddress());
            AidpSession session = new AidpSession(applianceInetAddress);

            // discover the new appliance
            AidpDiscoverInfo[] discoverInfos = session.discover();
            // Exactly one reply is required: zero replies and more than one both return false,
            // which is what lets the code below index element 0.
            if (discoverInfos.length == 0) {
                Trace.logError("JPanelAddWizardConfiguringNew",
                        "No DSRs found");
                return false;
            }
            if (discoverInfos.length != 1) {
                Trace.logError("JPanelAddWizardConfiguringNew",
                        "Too many DSRs found. NumFound=" + discoverInfos.length);
                return false;
            }

            Trace.logInfo("JPanelAddWizardConfiguringNew",
                    "Found Appliance MAC=" + discoverInfos[0].getMacAddress().getString());
            Trace.logInfo("JPanelAddWizardConfiguringNew",
                    "AIDP Model=" + discoverInfos[0].getModel());

            // see if the appliance is of the right type
            int productID =
                    Products.getProductIDForModelType(discoverInfos[0].getModel());
            Trace.logInfo("JPanelAddWizardConfiguringNew",
                    "Product ID =" + productID);
            // The product record is chosen from the model in the discovery reply; an NMM ID other
            // than 3 is rejected, then the add-allowed and enabled flags are checked in that
            // order.
            ProductInfo productInfo = ProductsDb.getProductInfo(productID);
            Trace.logInfo("JPanelAddWizardConfiguringNew",
                    "Product Type =" + productInfo.getName());
            if (productInfo.getNmmID() != 3) // limit to Aggregator NMM appliances
            {
                Trace.logError("JPanelAddWizardConfiguringNew",
                        "Product ID not supported by Aggragator NMM.");
                return false;
            }

            if (!productInfo.isAddAllowed())
            {
                Trace.logError("JPanelAddWizardConfiguringNew",
                        "Product Type does not support ADD.");
                return false;
            }

            if (!productInfo.isEnabled())
            {
                Trace.logError("JPanelAddWizardConfiguringNew",
                        "Product Type is not enabled.");
                return false;
            }

            // get the sysName
            String applianceName = "";
            // sysName is read over SNMP on the same AIDP session; a failed get returns false
            // before any wizard value is written.
            VarBind sysName = new VarBind("mib-2.system.sysName.0");
            if (!session.snmpGet(sysName)) {
                Trace.logError("JPanelAddWizardConfiguringNew",
                        "Unable to obtain appliance MIB-II system vars");
                return false;
            }

            applianceName = sysName.getStringValue();
            Trace.logInfo("JPanelAddWizardConfiguringNew",
                          "Appliance Name=" + applianceName );
            // A blank sysName is replaced by the product name plus the MAC string with its first 9
            // characters dropped; for a string of the form 00:11:22:33:44:55 that gives a name
            // ending in 33:44:55.
            if ( applianceName.length() == 0 )
            {
                Trace.logInfo("JPanelAddWizardConfiguringNew",
                              "SysName was blank");
                String MacTail = discoverInfos[0].getMacAddress().getString().substring( 9 ); // drop the first 9 characters of the MAC string
                Trace.logInfo("JPanelAddWizardConfiguringNew",
                              "Type=" + productInfo.getName() + " MAC=" + MacTail );
                applianceName = productInfo.getName() + " " + MacTail;
                Trace.logInfo("JPanelAddWizardConfiguringNew",
                              "Default SysName=" + applianceName );
            }
            // The name, whether reported or built, goes through Unit.getUniqueName, and only that
            // result is stored.
            String uniqueApplianceName = Unit.getUniqueName( applianceName );
            Trace.logInfo("JPanelAddWizardConfiguringNew",
                    "Unique Appliance Name=" + uniqueApplianceName);

            // add newly discovered appliance to wizard for persistence
            applianceInfo = new ApplianceInfo(
                    0, uniqueApplianceName,
                    productInfo.getName(), productID,
                    "", ip, "","", productInfo.getNmmID(),true);
            // Stored before the RIP and server lookups, so an exception in those lookups leaves
            // this entry in the wizard even though the method returns false.
            wizard.putValue("ApplianceInfo", applianceInfo);

            // retrieve the RIP info
            AvrRipInfo[] ripInfos = AvrAidpHelper.getRipInfo(ip);
            // RIP and server lists come from separate AvrAidpHelper calls to the same address and
            // are stored as arrays under RipInfo and ServerInfo.
            wizard.putValue("RipInfo", ripInfos);
            // retrieve the server info
            AvrServerInfo[] serverInfos = AvrAidpHelper.getServerInfo(ip);
            wizard.putValue("ServerInfo", serverInfos);
        }
        catch (Exception exp) {
            Trace.logError("JPanelAddWizardConfiguringNew",
                    "Error obtaining information from applianace", exp);
            return false;
        }
        return true;
    }


    /**
     * ASMP counterpart of getApplianceInfo: it relies on the AggAppliance stored under appliance
     * by waitForApplianceViaAsmp, so that call must have completed first. It applies the same
     * product checks and blank-name fallback and returns false on any rejection or exception.
     */
    public boolean getApplianceInfoViaAsmp(String ipAddress) {
        // reach out to the new appliance to get the info we need
        try {
            // The resolved address is not kept; the call only makes an unresolvable string throw,
            // which the catch turns into false.
            InetAddress.getByName(ipAddress);
            ApplianceInfo applianceInfo;

            // If no appliance was stored, this is null and the discover call below throws, which
            // also yields false.
            AggAppliance appliance =
                    (AggAppliance) wizard.getValue("appliance");

            ////////////////////////////////////////////////
            // discover the new appliance
            ////////////////////////////////////////////////

            Trace.logInfo("JPanelAddWizardConfiguringNew",
                    "Searching for existing AVR at" + ipAddress);

            // discover the new appliance
            DiscoverInfo discoverInfo = appliance.discover();

            // see if the appliance is of the right type
            int productID = discoverInfo.getProductID();
            Trace.logInfo("JPanelAddWizardConfiguringNew",
                    "Product ID =" + productID);
            ProductInfo productInfo = ProductsDb.getProductInfo(productID);
            Trace.logInfo("JPanelAddWizardConfiguringNew",
                    "Product Type =" + productInfo.getName());
            if (productInfo.getNmmID() != 3) // limit to AVR NMM appliances
            {
                Trace.logError("JPanelAddWizardConfiguringNew",
                        "Product ID not supported by AVR NMM.");
                return false;
            }

            if (!productInfo.isAddAllowed())
            {
                Trace.logError("JPanelAddWizardConfiguringNew",
                        "Product Type does not support ADD.");
                return false;
            }

            if (!productInfo.isEnabled())
            {
                Trace.logError("JPanelAddWizardConfiguringNew",
                        "Product Type is not enabled.");
                return false;
            }

            // get the sysName
            String applianceName = "";
            // getSysName is called with true, and an empty result is handled by the same fallback
            // as the AIDP path.
            applianceName = appliance.getSysName(true);

            Trace.logInfo("JPanelAddWizardConfiguringNew",
                          "Appliance Name=" + applianceName );
            if ( applianceName.length() == 0 )
            {
                Trace.logInfo("JPanelAddWizardConfiguringNew",
                              "SysName was blank");
                // Same MAC-based fallback as the AIDP path, but the MAC comes from the ASMP
                // discovery reply.
                String MacTail = discoverInfo.getMacAddress().getString().substring( 9 ); // drop the first 9 characters of the MAC string
                Trace.logInfo("JPanelAddWizardConfiguringNew",
                              "Type=" + productInfo.getName() + " MAC=" + MacTail );
                applianceName = productInfo.getName() + " " + MacTail;
                Trace.logInfo("JPanelAddWizardConfiguringNew",
                              "Default SysName=" + applianceName );
            }
            String uniqueApplianceName = Unit.getUniqueName( applianceName );
            Trace.logInfo("JPanelAddWizardConfiguringNew",
                    "Unique Appliance Name=" + uniqueApplianceName);

            // add newly discovered appliance to wizard for persistence
            applianceInfo = new ApplianceInfo(
                    0, uniqueApplianceName,
                    productInfo.getName(), productID,
                    "", ipAddress, "","", productInfo.getNmmID(),true);
            // Only ApplianceInfo is written by this method; RipInfo and ServerInfo are left as
            // they were.
            wizard.putValue("ApplianceInfo", applianceInfo);
        }
        catch (Exception exp) {
            Trace.logError("JPanelAddWizardConfiguringNew",
                    "Error obtaining information from applianace", exp);
            return false;
        }
        return true;
    }

    /**
     * A thread safe ConnectionCompletion object so that the
     * AnonymousASMPConnection (AAPC) is able to tell the progress bar thread that the AAPC
     * connection has completed.
     */
    class ConnectionCompletion {

        /**
         * Guarded by this object's monitor; every read and write happens inside a synchronized
         * method.
         */
        private boolean connected;

        public ConnectionCompletion() {
            connected = false;
        }

        /**
         * Marks the connection as not yet complete.
         */
        public synchronized void reset() {
            Trace.logInfo("JPanelAddWizardConfiguringNew", "Resetting Connection Complete");
            this.connected = false;
        }

        /**
         * Waits for the connection to complete.
         *
         * @param waitTime  the time to wait in milliseconds after the initial sleep
         * @return  true if the connection has completed
         */
        public synchronized boolean waitUntilConnectionComplete(int waitTime) {
            // Each call first sleeps 10 seconds while holding the monitor, then returns at once if
            // the flag is set, and otherwise waits up to waitTime milliseconds for notifyAll. With
            // the progress loop's 1000, one round takes about 11 seconds while the connection is
            // still pending.
            Trace.logInfo("JPanelAddWizardConfiguringNew", "Checking if Connection Completed.");
            try {
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (this.connected) {
                Trace.logInfo("JPanelAddWizardConfiguringNew", "Connection Complete, no wait.");
                return this.connected;
            }

            try {
                Trace.logInfo("JPanelAddWizardConfiguringNew", "Waiting for connection to complete.");
                // wait releases the monitor, so connectionComplete can set the flag and wake this
                // thread; the flag is read again afterward, so a timeout or an interruption still
                // reports the actual state.
                this.wait(waitTime);
            } catch (InterruptedException e) {
                // interrupted on wait; report the current state
                Trace.logInfo("JPanelAddWizardConfiguringNew", "Wait on Connection Interrupted...");
            }

            return this.connected;
        }

        /**
         * Marks the connection as complete and wakes up waiting threads.
         */
        public synchronized void connectionComplete() {
            Trace.logInfo("JPanelAddWizardConfiguringNew", "Marking Connection Complete");
            // The flag is set before notifyAll, so a woken waiter reads true, and a thread that
            // was not waiting sees the flag on its next check.
            this.connected = true;
            this.notifyAll();
        }
    }
}
