/*
 * Searches the network held in the wizard's Network and SubnetMask values for appliances of the
 * chosen product type that have no IP address yet, while a progress bar cycles. onSetActive resets
 * the bar on the Swing event thread and starts a background search thread. That thread runs a
 * ThreadProgress, which feeds setProgress until the search ends. Results go back only through the
 * wizard's value store: a deduplicated AidpDiscoverInfo[] under NewAppliances followed by
 * showPage(5), or the Finish* message values followed by showPage(13) when nothing qualifies or
 * the search throws.
 */
package com.valtarex.avworks.nmm.avr;

import com.valtarex.avworks.services.AVWorksBranding;
import com.valtarex.avworks.services.ProductInfo;
import com.valtarex.avworks.services.Products;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.gui.components.JWrappingLabel;
import com.valtarex.lib.gui.wizards.InterfaceWizardPanel;
import com.valtarex.lib.gui.wizards.JDialogWizard;
import com.valtarex.lib.net.IpAddress;
import com.valtarex.lib.util.ResourceManager;
import com.valtarex.protocols.aidp.AidpDiscoverInfo;
import com.valtarex.protocols.aidp.AidpSession;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.MessageFormat;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class JPanelAddWizardLocateNew
    extends JPanel
    implements InterfaceWizardPanel
{
    /**
     * One resource manager shared by every instance; every label and result message on this page
     * is looked up through it.
     */
    static ResourceManager resourceManager = ResourceManager.getManager("com.valtarex.avworks.nmm.avr.Res");
    private JDialogWizard wizard = null;
    private int pageId = -1;
    private String title = "";
    /**
     * The constructor replaces this with the wizard's ProductType array, which supplies the {0}
     * argument for the search text, so that value must be in the wizard before the page is built.
     */
    private Object[] productType = { "<PRODUCT TYPE>" };
    JWrappingLabel searchLabel = new JWrappingLabel();
    JWrappingLabel waitLabel = new JWrappingLabel();
    GridBagLayout layout = new GridBagLayout();
    JProgressBar progressBar = new JProgressBar();
    
    public JPanelAddWizardLocateNew(JDialogWizard wiz, int id, String title)
        throws ExceptionConstructorFailed
    {
        this.wizard = wiz;
        this.pageId = id;
        this.title = title;
        // Read before jbInit because the search label is formatted from it.
        productType = (Object[]) this.wizard.getValue("ProductType");
        
        // Any failure while building the components is logged and rethrown as
        // ExceptionConstructorFailed, so callers see only that exception type.
        try
        {
            jbInit();
        } catch (Exception e)
        {
            Trace.logError("Wizard", "Unable to initialize panel");
            throw new ExceptionConstructorFailed();
        }
        onInit();
    }
    
    /**
     * Builds a one-column GridBagLayout of three rows: search text, wait text 12 px lower, then
     * the progress bar. The bar gets 150 px extra width (ipadx) and the row's 0.5 vertical weight,
     * so spare height collects around it.
     */
    void jbInit()
        throws Exception
    {
        searchLabel.setText(MessageFormat.format(resourceManager.getString("JPanelAddWizardLocateNew_Network_search_for"),
                                                 productType));
        this.setLayout(layout);
        waitLabel.setText(resourceManager.getString("JPanelAddWizardLocateNew_Please_wait_"));
        this.add(searchLabel, new GridBagConstraints(0, 0, 1, 1, 0.5, 0.0, GridBagConstraints.CENTER,
                                                     GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        this.add(waitLabel, new GridBagConstraints(0, 1, 1, 1, 0.5, 0.0, GridBagConstraints.NORTHWEST,
                                                   GridBagConstraints.HORIZONTAL, new Insets(12, 0, 0, 0), 0, 0));
        this.add(progressBar, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.5, GridBagConstraints.NORTH,
                                                     GridBagConstraints.NONE, new Insets(12, 0, 0, 0), 150, 0));
    }
    
    public String getTitle()
    {
        return title;
    }
    
    public int getID()
    {
        return pageId;
    }
    
    public void onInit()
    {
    }
    
    /**
     * ThreadProgress calls this from its own thread, so the Swing update is posted to the event
     * thread instead of touching the bar directly. A value above the bar's maximum is logged as
     * unexpected and the bar is set to its maximum.
     */
    public void setProgress(final int progress)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                int max = progressBar.getMaximum();
                if (progress <= max)
                {
                    Trace.logInfo("DsAddWizard", "Progress=" + progress);
                    progressBar.setValue(progress);
                    if (AmpControllerAvr.interactiveMode == false)
                    {
                        return;
                    }
                }
                Trace.logInfo("DsAddWizard", "Unexpected Progress=" + progress);
                progressBar.setValue(max);
            }
        });
    }
    
    /**
     * Everything here runs later on the event thread, and the method returns before the search has
     * finished. Afterwards the search thread, not this page, moves the wizard on with showPage.
     */
    public void onSetActive()
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                // Both names are computed once here and captured by the search thread for its
                // result messages.
                String productName = AVWorksBranding.getApplianceName(true);
                String applianceName = AVWorksBranding.getApplianceName(false);
                final Object[] productNames = { productName };
                final Object[] applianceNames = { applianceName };
                Trace.logInfo("DsAddWizard", "Locate New Page Set Active");
                wizard.setWizardButtons(8);
                wizard.setDefaultButton(8);
                
                // Sets the range to 0..100 to match ThreadProgress, which cycles from 1 to 99 and
                // then 0. Any exception from these setters is ignored.
                try
                {
                    progressBar.setMinimum(0);
                    progressBar.setMaximum(100);
                    progressBar.setValue(0);
                } catch (Exception e)
                {
                    
                }
                // Both values must already be IpAddress objects in the wizard, and their long
                // forms define the subnet that AidpSession searches.
                final IpAddress network = (IpAddress) wizard.getValue("Network");
                final IpAddress subnetMask = (IpAddress) wizard.getValue("SubnetMask");
                
                // The ID of this ProductInfo is what each discovered model's product ID must equal
                // for that appliance to be kept.
                final ProductInfo type = (ProductInfo) wizard.getValue("ProductInfo");
                Thread searchExistingThread = new Thread(new Runnable()
                {
                    public void run()
                    {
                        // The static flag is read once, so the whole search uses the same mode
                        // even if the flag changes meanwhile.
                        boolean isInteractive = AmpControllerAvr.interactiveMode;
                        Trace.logInfo("DsAddWizard", "Locate New Search Thread created");
                        // The progress thread starts before the blocking discover call. The
                        // finally block stops it on every exit path, including the early return in
                        // catch.
                        ThreadProgress progressThread = new ThreadProgress();
                        
                        Trace.logInfo("DsAddWizard", "Starting Search Progress Thread");
                        progressThread.start();
                        
                        Trace.logInfo("DsAddWizard", "Searching for new DSRs on Subnet " + network.getString());
                        
                        try
                        {
                            AidpSession session = new AidpSession(network.getLong(), subnetMask.getLong());
                            
                            // Blocks this background thread, not the event thread, until discovery
                            // returns its results.
                            AidpDiscoverInfo[] results = session.discover();
                            
                            // No replies at all: the five Finish* values are stored and page 13 is
                            // shown. The other two failure branches store the same values.
                            if (results.length == 0)
                            {
                                Trace.logError("DsAddWizard", "No DSRs found");
                                wizard.putValue("FinishHeader",
                                                MessageFormat.format(resourceManager.getString("JPanelAddWizardLocateNew_New_Wizard_Unsuccessful"),
                                                                     productNames));
                                wizard.putValue("FinishExclamation", new Boolean(true));
                                wizard.putValue("FinishStatus",
                                                MessageFormat.format(resourceManager.getString("JPanelAddWizardLocateNew_No_new_0_were_found_"),
                                                                     applianceNames));
                                wizard.putValue("FinishClose", resourceManager
                                    .getString("JPanelAddWizardLocateNew_Click_Back_to_retry"));
                                wizard.putValue("FinishButtons", new Integer(5));
                                wizard.showPage(13);
                            }
                            else
                            {
                                Vector zeroAddress = new Vector();
                                for (int ii = 0; ii < results.length; ii++)
                                {
                                    IpAddress ip = results[ii].getIpAddress();
                                    // Only appliances without an assigned IP address count as new
                                    if ((ip.getLong() == 0) || (ip.getLong() == 0xFFFFFFFFL))
                                    {
                                        Trace.logInfo("DsAddWizard", "DSR " + results[ii].getMacAddress().getString()
                                                                     + " DOES NOT have an IP address");
                                        // Maps the reported model to a product ID; an appliance of
                                        // any other type is left out of the list.
                                        int aidpType = Products.getProductIDForModelType(results[ii].getModel());
                                        Trace.logInfo("DsAddWizard", "AIDP Type=" + aidpType + " Adding Type="
                                                                     + type.getID());
                                        if (aidpType == type.getID())
                                        {
                                            boolean found = false;
                                            // Duplicates are recognised by comparing MAC address
                                            // strings, because one appliance can answer discovery
                                            // more than once.
                                            if (zeroAddress.size() > 0)
                                            {
                                                String address = results[ii].getMacAddress().getString();
                                                for (int jj = 0; jj < zeroAddress.size(); jj++)
                                                {
                                                    String address2 =
                                                        ((AidpDiscoverInfo) zeroAddress.elementAt(jj)).getMacAddress()
                                                            .getString();
                                                    if (address2.equals(address) == true)
                                                    {
                                                        found = true;
                                                        if (isInteractive == false)
                                                        {
                                                            break;
                                                        }
                                                    }
                                                    if (isInteractive == true)
                                                    {
                                                        break;
                                                    }
                                                }
                                            }
                                            if (found == false)
                                            {
                                                zeroAddress.addElement(results[ii]);
                                            }
                                        }
                                        // In non-interactive mode an appliance without an address
                                        // skips the address log below, which then records only
                                        // appliances that already have one.
                                        if (isInteractive == false)
                                        {
                                            continue;
                                        }
                                    }
                                    Trace.logInfo("DsAddWizard", "DSR "
                                                                 + results[ii].getMacAddress().getString() + " Address="
                                                                 + ip.getString());
                                    if (isInteractive == true)
                                    {
                                        break;
                                    }
                                }
                                // Copied into a typed array because the page that lists new
                                // appliances casts the NewAppliances value to AidpDiscoverInfo[].
                                if (zeroAddress.size() > 0)
                                {
                                    AidpDiscoverInfo[] zeroResults = new AidpDiscoverInfo[zeroAddress.size()];
                                    zeroAddress.copyInto(zeroResults);
                                    wizard.putValue("NewAppliances", zeroResults);
                                    wizard.showPage(5);
                                }
                                else
                                {
                                    // Replies arrived, but none lacked an address and matched the
                                    // type, so the run ends the same way as an empty search.
                                    Trace.logError("DsAddWizard", "No NEW DSRs found");
                                    wizard.putValue("FinishHeader",
                                                    MessageFormat.format(resourceManager.getString("JPanelAddWizardLocateNew_New_Wizard_Unsuccessful"),
                                                                         productNames));
                                    wizard.putValue("FinishExclamation", new Boolean(true));
                                    wizard.putValue("FinishStatus",
                                                    MessageFormat.format(resourceManager.getString("JPanelAddWizardLocateNew_No_new_0_were_found_"),
                                                                         applianceNames));
                                    wizard.putValue("FinishClose", resourceManager
                                        .getString("JPanelAddWizardLocateNew_Click_Back_to_retry"));
                                    wizard.putValue("FinishButtons", new Integer(5));
                                    wizard.showPage(13);
                                }
                            }
                        } catch (Exception e)
                        {
                            // Any exception, whether from building the session, discovering or
                            // reading results, ends in the same messages as finding nothing.
                            Trace.logError("DsAddWizard", "Failed to locate new DSRs", e);
                            wizard.putValue("FinishHeader",
                                            MessageFormat.format(resourceManager.getString("JPanelAddWizardLocateNew_New_Wizard_Unsuccessful"),
                                                                 productNames));
                            wizard.putValue("FinishExclamation", new Boolean(true));
                            wizard.putValue("FinishStatus",
                                            MessageFormat.format(resourceManager.getString("JPanelAddWizardLocateNew_No_new_0_were_found_"),
                                                                 applianceNames));
                            wizard.putValue("FinishClose", resourceManager
                                .getString("JPanelAddWizardLocateNew_Click_Back_to_retry"));
                            wizard.putValue("FinishButtons", new Integer(5));
                            wizard.showPage(13);
                            return;
                        } finally
                        {
                            // This only sets the stop flag, so the progress thread exits after at
                            // most one more 100 ms sleep.
                            progressThread.stopThread();
                        }
                    }
                });
                
                Trace.logInfo("DsAddWizard", "Starting Search Existing Thread");
                searchExistingThread.start();
            }
        });
    }
    
    /**
     * Returns -1; this page moves onward through the search thread's showPage calls.
     */
    public int onNext()
    {
        return -1;
    }
    
    public int onBack()
    {
        // Goes back to whatever page the wizard recorded as previous, so the user can change the
        // search inputs and retry.
        return wizard.getPreviousPageID();
    }
    
    public boolean onFinish()
    {
        return true;
    }
    
    public void onDestroy()
    {
    }
    
    /**
     * Moves the progress bar while the search runs (as the locate-existing page's ThreadProgress
     * does); the search thread starts and stops it.
     */
    class ThreadProgress extends Thread
    {
        /**
         * volatile so the loop sees the flag when stopThread sets it from the search thread.
         */
        private volatile boolean bQuit = false;

        public void run()
        {
            // percent runs 1, 2, … 99, then wraps to 0 instead of reaching 100. One step every 100
            // ms gives a cycle of about 10 s that never exceeds the bar's maximum.
            int percent = 0;
            while (!bQuit)
            {
                percent++;
                if (percent >= 100)
                    percent = 0;
                setProgress(percent);
                try
                {
                    // Skips the sleep once stop is requested, so the loop ends right away.
                    if (!bQuit)
                        Thread.sleep(100);
                }
                catch (Exception e)
                {
                    // An interrupted sleep is only logged, and the loop keeps going; only bQuit
                    // ends it.
                    Trace.logError("DsAddWizard", "Exception in progress thread", e);
                }
            }
        }

        public void stopThread()
        {
            bQuit = true;
        }
    }

}
