/*
 * Wizard page that splits an inclusive IP address range across worker threads, probes each address
 * for an appliance, and then routes to the appliance selection page or to a failure finish page.
 * On activation it reads FromAddress, ToAddress and Community from the wizard, clears its controls
 * and calls startDiscoverThreads. That method starts ThreadDiscover workers in the
 * discoveryThreads group, then a PollingThread. The workers share state with the page through
 * threadCount[0], which they increment in startUp and decrement with a notify in cleanup while
 * locking the array itself. They also append results to the discoveredAppliances Vector and call
 * addressProbed once per probed address, so the progress bar advances. stopDiscoverThreads calls
 * stopThread on the workers it finds in that group.
 */
package com.valtarex.avworks.explorer;

import com.valtarex.avworks.services.AVWorksBranding;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.gui.wizards.InterfaceWizardPanel;
import com.valtarex.lib.gui.wizards.JDialogWizard;
import com.valtarex.lib.net.IpAddress;
import com.valtarex.lib.util.ResourceManager;
import com.valtarex.lib.util.ThreadContinuous;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.text.MessageFormat;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

//-----------------------------------------------------------------------------
// "Discover" wizard page. Searches the network for appliances.
//-----------------------------------------------------------------------------
public class JPanelDiscoverWizardSearchingNetwork
        extends JPanel
        implements InterfaceWizardPanel {
    static ResourceManager resources = ResourceManager.getManager("com.valtarex.avworks.explorer.Res");
    GridBagLayout layout = new GridBagLayout();
    private JDialogWizard wizard = null;
    private int pageId = 3;
    private int fallbackPageId = 5;
    private String title = "";
    JLabel statusLabel = new JLabel();
    JProgressBar progressBar = new JProgressBar();
    JButton stopButton = new JButton();
    JLabel rangeLabel = new JLabel();
    /**
     * Several discovery threads append to this at once; Vector's methods are synchronized, so
     * concurrent addElement calls do not corrupt it. It is cleared on each activation before new
     * threads start.
     */
    Vector discoveredAppliances = new Vector();
    /**
     * Every ThreadDiscover is created in this group, and that is how stopDiscoverThreads finds
     * them later.
     */
    ThreadGroup discoveryThreads = new ThreadGroup("DiscoveryThreads");
    String discoverLabelFormat = resources.getString("JPanelDiscoverWizardSearchingNetwork_Discover_Label");
    /**
     * Reused argument buffer for discoverLabelFormat; setDiscoverLabel fills only slots 2 and 3.
     */
    Object[] labelArgs = new Object[4];
    /**
     * Compared with the found count in setDiscoverLabel; Integer.equals compares values, so any
     * Integer holding 1 matches.
     */
    public static final Integer ONE = new Integer(1);
    /**
     * Counter of running discovery threads, held in an array so the array object itself can serve
     * as the lock. Workers increment it in startUp and decrement and notify in cleanup, each time
     * inside synchronized(threadCount).
     */
    int[] threadCount = new int[]{0};
    /**
     * Reset to false each time threads are started and set to true when Stop is pressed.
     */
    boolean stopRequested = false;
    /**
     * Read once when the class loads; it decides both which layout jbInit builds and whether
     * rangeLabel is ever written.
     */
    private static boolean showAddressRange = AVWorksBranding.getDisplaySearchNetworkAddressRange();
    /**
     * These defaults hold until the constructor reads discovery.properties, and
     * startDiscoverThreads derives its split of the range from these two values.
     */
    private int maxThreads = 256;
    private int addressesPerThread = 4;


    //-------------------------------------------------------------------------
    // Constructor
    //-------------------------------------------------------------------------
    public JPanelDiscoverWizardSearchingNetwork(JDialogWizard wizard, int pageId, String title) {
        super();
        this.wizard = wizard;
        this.pageId = pageId;
        this.title = title;

        // initialize controls
        try {
            // A layout failure is only logged, so construction continues and the page may lack
            // some controls.
            jbInit();
        } catch (Exception e) {
            Trace.logError("DiscoverWizard-SearchingNetwork", "*** constructor Unable to load page.");
            Trace.logError("DiscoverWizard-SearchingNetwork", e.getMessage());
        }

        // load the thread settings from discovery.properties
        try {
            // The relative name resolves against the process working directory. If the file is
            // absent, the FileNotFoundException lands in the catch below and the defaults apply.
            File file = new File("discovery.properties");
            FileInputStream in = new FileInputStream(file);
            Properties properties = new Properties();
            properties.load(in);
            in.close();

            // Each key falls back on its own: a missing key yields the default string, and an
            // unparsable value is logged and replaced by the default.
            maxThreads = getIntegerProperty(properties, "MaxDiscoveryThreads", 256);
            addressesPerThread = getIntegerProperty(properties, "AddressesPerThread", 4);

            Trace.logInfo("DiscoverWizard-SearchingNetwork", "configured via discovery.properties: -- maximum threads:" + maxThreads + "; addresses/thread:" + addressesPerThread);
        } catch (Exception e) {
            Trace.logInfo("DiscoverWizard-SearchingNetwork", "discovery.properties is corrupt -- Using default values (256 threads,4 addresses per thread)");
            maxThreads = 256;
            addressesPerThread = 4;
            // The Windows XP limit of 6 threads applies only on this path, when the file cannot be
            // opened or loaded; a readable file without MaxDiscoveryThreads still gets 256.
            String osName = System.getProperty("os.name");
            if (osName != null) {
                if (osName.equalsIgnoreCase("Windows XP")) {
                    maxThreads = 6;
                }
            }
        }
    }
    /**
     * Returns the key's integer value. When the key is absent, the default string passed to
     * getProperty parses back to defaultValue; a non-integer value such as "abc" is logged and
     * defaultValue is returned.
     */
    private static int getIntegerProperty(Properties properties, String key, int defaultValue) {
        String propertyString = properties.getProperty(key, String.valueOf(defaultValue));
        try {
            return Integer.parseInt(propertyString);
        }
        catch (NumberFormatException nfe) {
            Trace.logInfo("DiscoverWizard-SearchingNetwork", "discovery.properties is corrupt -- using default value for \"" + key + "\" (" + defaultValue + ")");
            return defaultValue;
        }
    }


    //-------------------------------------------------------------------------
    // Create visual controls
    //-------------------------------------------------------------------------
    void jbInit() throws Exception {
        // set layout
        this.setLayout(layout);

        // create components
        stopButton.setSelected(true);
        stopButton.setText(resources.getString("JPanelDiscoverWizardSearchingNetwork_Stop"));
        stopButton.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        jButtonStop_actionPerformed(e);
                    }
                });

        // add components
        if (showAddressRange) {
            // With the range row shown, the range label is in row 0, the status in row 2, and the
            // progress bar and Stop button share row 3. The else branch moves the status to row 0
            // and the bar and button to row 2.
            this.add(
                    rangeLabel,
                    new GridBagConstraints(
                            0,
                            0,
                            1,
                            1,
                            0.0,
                            0.0,
                            GridBagConstraints.NORTHWEST,
                            GridBagConstraints.NONE,
                            new Insets(0, 12, 11, 0),
                            0,
                            0));

            this.add(
                    statusLabel,
                    new GridBagConstraints(
                            0,
                            2,
                            2,
                            1,
                            1.0,
                            0.0,
                            GridBagConstraints.WEST,
                            GridBagConstraints.NONE,
                            new Insets(0, 12, 11, 11),
                            0,
                            0));
            // The ipady of 10 adds 10 pixels to the bar's minimum height.
            this.add(
                    progressBar,
                    new GridBagConstraints(
                            0,
                            3,
                            1,
                            1,
                            1.0,
                            1.0,
                            GridBagConstraints.NORTHWEST,
                            GridBagConstraints.HORIZONTAL,
                            new Insets(0, 12, 0, 11),
                            0,
                            10));
            this.add(
                    stopButton,
                    new GridBagConstraints(
                            1,
                            3,
                            1,
                            1,
                            1.0,
                            1.0,
                            GridBagConstraints.NORTHWEST,
                            GridBagConstraints.NONE,
                            new Insets(0, 0, 0, 0),
                            0,
                            0));
        }
        else {
            this.add(
                    statusLabel,
                    new GridBagConstraints(
                            0,
                            0,
                            2,
                            1,
                            1.0,
                            0.0,
                            GridBagConstraints.WEST,
                            GridBagConstraints.NONE,
                            new Insets(12, 12, 11, 11),
                            0,
                            0));
            this.add(
                    progressBar,
                    new GridBagConstraints(
                            0,
                            2,
                            1,
                            1,
                            1.0,
                            1.0,
                            GridBagConstraints.NORTHWEST,
                            GridBagConstraints.HORIZONTAL,
                            new Insets(0, 12, 0, 11),
                            0,
                            10));
            this.add(
                    stopButton,
                    new GridBagConstraints(
                            1,
                            2,
                            1,
                            1,
                            1.0,
                            1.0,
                            GridBagConstraints.NORTHWEST,
                            GridBagConstraints.NONE,
                            new Insets(0, 0, 0, 0),
                            0,
                            0));
        }
    }


    //-------------------------------------------------------------------------
    // From InterfaceWizardPanel
    //-------------------------------------------------------------------------
    // get the title of this page
    public String getTitle() {
        return title;
    }

    // get the id of this page
    public int getID() {
        return pageId;
    }


    //-------------------------------------------------------------------------
    // From InterfaceWizardPanel
    //-------------------------------------------------------------------------
    // Report the page has been loaded
    public void onInit() {
        Trace.logInfo("JPanelDiscoverWizardSearchingNetwork", "onInit");
    }

    // Report that this page is becoming the active page
    public void onSetActive() {
        Trace.logInfo("JPanelDiscoverWizardSearchingNetwork", "onSetActive");

        // Reset and launch run on the event thread, after activation returns. FromAddress and
        // ToAddress must already be stored as Long values and Community as a String, or the
        // casts fail.
        SwingUtilities.invokeLater(
                new Runnable() {
                    public void run() {
                        // initialize control values
                        statusLabel.setText("");
                        if (showAddressRange)
                            rangeLabel.setText("");
                        // Progress restarts from zero because each probed address adds exactly
                        // one.
                        progressBar.setValue(0);
                        // Clearing here drops results from an earlier run, for example after going
                        // Back, before new workers start appending.
                        discoveredAppliances.removeAllElements();

                        // discover all the devices
                        startDiscoverThreads(
                                ((Long) wizard.getValue("FromAddress")).longValue(),
                                ((Long) wizard.getValue("ToAddress")).longValue(),
                                (String) wizard.getValue("Community"));

                    }
                });
    }

    // Report that this page is no longer the active page and requests the next page number
    public int onNext() {
        Trace.logInfo("JPanelDiscoverWizardSearchingNetwork", "onNext");
        // Returns 5 whatever was discovered; the choice between the selection page and the failure
        // page is made in gotoNextPage.
        return 5;
    }

    // Report that this page is no longer active is returning to a prior page
    public int onBack() {
        Trace.logInfo("JPanelDiscoverWizardSearchingNetwork", "onBack");
        return wizard.getPreviousPageID();
    }

    // Report that the wizard has finished and any settings should be saved
    public boolean onFinish() {
        Trace.logInfo("JPanelDiscoverWizardSearchingNetwork", "onFinish");
        return true;
    }

    // Report that the page is being destroyed
    public void onDestroy() {
        Trace.logInfo("JPanelDiscoverWizardSearchingNetwork", "onDestroy");
        // Stops the workers so they stop probing and posting progress once the page is destroyed.
        stopDiscoverThreads();
    }


    //stop button pressed
    void jButtonStop_actionPerformed(ActionEvent e) {
        // This only raises the flag; no worker thread is stopped here.
        stopRequested = true;
        JDialogWizard wizard = this.wizard;
        Runnable r = new Runnable() {
            public void run() {
            }
        };
        SwingUtilities.invokeLater(r);
    }


    // show the appliance selection page, or the finish page if nothing was found
    public void gotoNextPage() {
        // Non-empty result: the Vector goes to the wizard under DiscoveredAppliances, and the
        // select-appliances page reads that key back as a Vector of ApplianceInfo in its
        // onSetActive.
        if (discoveredAppliances.size() > 0) {
            wizard.putValue("DiscoveredAppliances", discoveredAppliances);
            wizard.showPage(5);
        }
        else {
            // Empty result: the Finish* values are filled with the failure header, a message built
            // from the plural appliance name and the retry hint, and then page 8 is shown.
            String message = MessageFormat.format(resources.getString("JPanelDiscoverWizardSearchingNetwork_No_new_0_were_found"),
                    new Object[]{BrandingInfo.getApplianceNamePlural()});
            wizard.putValue("FinishHeader", resources.getString("JPanelDiscoverWizardSearchingNetwork_Discover_Wizard_Unsuccessful"));
            wizard.putValue("FinishStatus", message);
            wizard.putValue("FinishExclamation", new Boolean(true));
            wizard.putValue("FinishClose", resources.getString("JPanelDiscoverWizardSearchingNetwork_Click_Back_to_retry"));
            wizard.putValue("FinishButtons", new Integer(5));

            wizard.showPage(8);
        }


    }


    //-------------------------------------------------------------------------
    // Address is probed
    // Logs the result and updates the progress on the event thread
    //-------------------------------------------------------------------------
    public void addressProbed(String address, String status) {
        // Called from worker threads, once per address whatever the outcome.
        Trace.logInfo("DiscoverWizard", address + " probed; result: " + status);
        SwingUtilities.invokeLater(
                new Runnable() {
                    public void run() {
                        // The read, increment and write run on the event thread, so calls from
                        // concurrent workers are serialized and no increment is lost.
                        progressBar.setValue(progressBar.getValue() + 1);
                    }
                });
    }

    //update the number and label
    void setDiscoverLabel() {
        labelArgs[2] = new Integer(discoveredAppliances.size());
        // Passes true only when the count is exactly 1: one appliance found gives true, while 0 or
        // 2 give false.
        labelArgs[3] = AVWorksBranding.getApplianceName(labelArgs[2].equals(ONE));
        String status = MessageFormat.format(discoverLabelFormat, labelArgs);
        statusLabel.setText(status);
    }

    void setDiscoverAddressRangeLabel(long startAddress, long endAddress) {
        try {
            // Both addresses are converted before the label is touched, so a conversion failure is
            // caught and logged and leaves the label unchanged.
            String startString = com.valtarex.lib.net.IpAddress.getString(startAddress);
            String endString = com.valtarex.lib.net.IpAddress.getString(endAddress);

            if (showAddressRange)
                rangeLabel.setText(resources.getString("JPanelDiscoverWizardSearchingNetwork_Address_Range") + " : " +
                        startString + " - " +
                        endString);
        } catch (Exception e) {
            Trace.logInfo("setDiscoverAddressRangeLabel", " Unable to display Address Range in Discover Wizard");
        }
    }

    //-------------------------------------------------------------------------
    // Threads to discover
    //-------------------------------------------------------------------------
    public void startDiscoverThreads(long startAddress, long endAddress, String snmpCommunity) {
        // Precondition: endAddress >= startAddress. The inclusive count computed below is then at
        // least 1, and the thread count used as a divisor is positive.
        Trace.logInfo("DiscoverWizard", "probe fr " + startAddress + " to " + endAddress);
        // work out # of addresses to probe
        long addressCount = endAddress - startAddress + 1;

        // work out # of threads to be spun and # of addresses/thread
        //
        // The limits addressesPerThread and maxThreads are set at construction time
        // They can be overriden by users in discovery.properties

        int threadCount = Math.min(Math.round((addressCount / (float) addressesPerThread) + 0.4999999F), maxThreads);
        // The threadCount above is about ceil(count / addressesPerThread), capped at maxThreads,
        // and this local shadows the field of the same name. The (int) cast applies to
        // addressCount before the %, giving the remainder, which is spread one address per thread.
        // Example: 10 addresses at 4 per thread gives 2.5, which rounds up to 3 threads, and 10 %
        // 3 leaves 1 extra.
        int extraThreadCount = (int) addressCount % threadCount;
        // Base share per thread; this local shadows the field. Continuing the example, (10 - 1) /
        // 3 = 3, so thread 0 probes 4 addresses and threads 1 and 2 probe 3 each, 10 in all. With
        // 2000 addresses and the cap of 256, there are 208 extra and a base of 7: 208 x 8 + 48 x 7
        // = 2000.
        int addressesPerThread = Math.round((addressCount - extraThreadCount) / (float) threadCount);

        Trace.logInfo("DiscoverWizard", "#Threads to fire up: " + threadCount);
        Trace.logInfo("DiscoverWizard", "#Address/thread:     " + addressesPerThread);
        Trace.logInfo("DiscoverWizard", "First " + extraThreadCount + " threads will probe an extra address");

        // end of the range handled by the previous thread
        long previousEnd = startAddress - 1;

        // fire threads
        stopRequested = false;
        for (int i = 0; i < threadCount; i++) {
            // Each range starts right after the previous one ends, so the ranges are contiguous
            // and non-overlapping from startAddress to endAddress.
            long addressStart = previousEnd + 1;
            long addressEnd = addressStart + addressesPerThread - 1;
            if (i < extraThreadCount)
                addressEnd++;
            // If the logging or the thread creation throws, the exception is swallowed and that
            // range goes unprobed. previousEnd still advances, so later ranges stay aligned.
            try {
                Trace.logInfo("DiscoverWizard", "Thread #" + i + " will probe from " + new IpAddress(addressStart).getString() + " to " + new IpAddress(addressEnd).getString());
                JPanelDiscoverWizardSearchingNetwork$ThreadDiscover discoverThread = new JPanelDiscoverWizardSearchingNetwork$ThreadDiscover(this, discoveryThreads, i, addressStart, addressEnd, snmpCommunity);
                discoverThread.start();
            } catch (Exception e) {
            }

            previousEnd = addressEnd;
        }

        JPanelDiscoverWizardSearchingNetwork$PollingThread pollThread = new JPanelDiscoverWizardSearchingNetwork$PollingThread(this);
        pollThread.start();
    }


    //--------------------------------------------------------
    // Stop the discovery threads
    //--------------------------------------------------------
    public void stopDiscoverThreads() {
        // activeCount is only an estimate, and enumerate fills at most this many slots. A worker
        // started after this point is missed, and unfilled slots stay null, which the instanceof
        // test skips.
        int threadCount = discoveryThreads.activeCount();
        Thread runningThreads[] = new Thread[threadCount];
        discoveryThreads.enumerate(runningThreads);
        for (int i = 0; i < threadCount; i++) {
            // Only ThreadContinuous instances in the group get stopThread, and this method returns
            // without waiting for them to end.
            if (runningThreads[i] instanceof ThreadContinuous)
                ((ThreadContinuous) runningThreads[i]).stopThread();
        }
        Trace.logInfo("DiscoverWizard", "All DiscoverThreads stopped: goto next page any second now");
    }
}
