/*
 * Waits while the appliance at an entered IP address is discovered, then hands the result to the
 * aggregator and moves the wizard on. Activation runs on the event thread, resets the progress bar
 * and starts a ThreadSearch with the wizard's "IpAddress" value; discovery runs on that worker
 * thread, so it does not hold up the dialog. The worker reports text through setStatusMessage,
 * which returns to the event thread. It ends by calling showPage with 13 on success or 10 on any
 * failure, so leaving this page is driven by the thread and not by onNext or onBack.
 */
package com.valtarex.avworks.nmm.aggregator;

import com.valtarex.avworks.nmm.common.DiscoveryXmlHandler;
import com.valtarex.avworks.nmm.common.InterfaceSnmpConstants;
import com.valtarex.avworks.services.AVWorksBranding;
import com.valtarex.avworks.services.ApplianceInfo;
import com.valtarex.avworks.services.ProductInfo;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.gui.components.JWrappingLabel;
import com.valtarex.lib.gui.wizards.InterfaceWizardPanel;
import com.valtarex.lib.gui.wizards.JDialogWizard;
import com.valtarex.lib.net.IpAddress;
import com.valtarex.lib.util.ResourceManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.MessageFormat;
import java.util.HashMap;

import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class JPanelAddWizardSearchNetwork extends JPanel
      implements InterfaceWizardPanel, InterfaceSnmpConstants {
    static ResourceManager resources = ResourceManager.getManager("com.valtarex.avworks.nmm.aggregator.Res");

   JWrappingLabel searchLabel = new JWrappingLabel();
   JWrappingLabel waitLabel = new JWrappingLabel();
   GridBagLayout layout = new GridBagLayout();

   JProgressBar progressBar = new JProgressBar();

   private JDialogWizard wizard = null;
   private int pageId = -1;
   private String title = "";

   private AggregatorNMM aggregator = null;

   /**
    * Default arguments for message patterns, replaced in the constructor by the wizard's
    * "ProductType" array before jbInit uses them.
    */
   private Object[] productTypes = new Object[] {"<PRODUCT TYPE>"};

    public JPanelAddWizardSearchNetwork(JDialogWizard wizard,
         int pageId, String title, AggregatorNMM aggregator)
    throws ExceptionConstructorFailed {

        this.wizard = wizard;
        this.pageId = pageId;
        this.title = title;
        this.aggregator = aggregator;
        productTypes = (Object[])this.wizard.getValue("ProductType");

        try {
            jbInit();
        }
        catch(Exception e) {
            Trace.logError("JPanelAddWizardSearchNetwork", "Unable to initialize panel");
            throw new ExceptionConstructorFailed();
        }

        onInit();
        // Packing after jbInit and onInit sizes the dialog to fit this panel's labels and progress
        // bar.
        this.wizard.pack();
    } // constructor

    void jbInit()
    throws Exception {

        searchLabel.setText(MessageFormat.format(resources.getString("JPanelAddWizardSearchNetwork_Search_Appliance_InProgress"), productTypes));

        // Indeterminate mode animates the bar without needing a known amount of work.
        progressBar.setIndeterminate(true);

        setLayout(layout);

        waitLabel.setText(resources.getString("JPanelAddWizardSearchNetwork_Please_wait_"));
        add(searchLabel, new GridBagConstraints(0, 0, 1, 1, 0.5, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        add(waitLabel, new GridBagConstraints(0, 1, 1, 1, 0.5, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(12, 0, 0, 0), 0, 0));
        // The 150 pixel internal padding widens the bar past its preferred width; weighty 0.5 lets
        // its row take the extra height, while NONE keeps the bar itself from stretching.
        add(progressBar, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.5, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(12, 0, 0, 0), 150, 0));
    }  // jbInit

    /* InterfaceWizardPanel implementation */

    public String getTitle() {
        return title;
    } // getTitle

    public int getID() {
        return pageId;
    }

    public void onInit() {
    }

    public void onSetActive() {
        Trace.logInfo("JPanelAddWizardSearchNetwork", "Search Network Page Set Active");
        SwingUtilities.invokeLater (
            new Runnable () {
            public void run() {
               wizard.setWizardButtons( 8 );
               wizard.setDefaultButton(8);
               // Reset on each activation, so text left over from an earlier activation is
               // replaced before the new search starts.
               setStatusMessage(MessageFormat.format(resources.getString("JPanelAddWizardSearchNetwork_Search_Appliance_InProgress"), productTypes));
               progressBar.setMinimum(0);
               progressBar.setMaximum(15);
               progressBar.setValue(0);

               // Starts Thread to do the search
               IpAddress ipAddress = (IpAddress)wizard.getValue("IpAddress");
               // The address is passed as a string and parsed back into an IpAddress inside the
               // thread; every activation starts a new thread.
               Thread search = new ThreadSearch(JPanelAddWizardSearchNetwork.this,ipAddress.getString());
               Trace.logInfo("JPanelAddWizardSearchNetwork", "Starting Search Existing Thread");
               search.start();
            }
         }
      );
   } // onSetActive

    public int onNext() {
      // Both navigation handlers return -1; the page is left through the showPage calls made by
      // the search thread.
      return -1;
    }

    public int onBack() {
      return -1;
    }

    public boolean onFinish() {
      return true;
    }

    public void onDestroy() {
        Trace.logInfo("JPanelAddWizardSearchNetwork", "onDestroy");
    }

    public void setStatusMessage(String message) {
      // This is called from the search thread, so the label change is posted to the event dispatch
      // thread instead of touching Swing directly; message is captured by the Runnable.
      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            waitLabel.setText(message);
         }
      });
   }

    /* Search for the entered Appliance */

   // Searches for the selected Appliance
   static class ThreadSearch extends Thread {

      String applianceAddress;

      /**
       * Back-reference used to reach the panel's wizard, aggregator and productTypes, which are
       * private but visible to this nested class.
       */
      private final JPanelAddWizardSearchNetwork network;

      public ThreadSearch( JPanelAddWizardSearchNetwork network, String applianceAddress) {
        super("NewApplianceSearch");
        this.network = network;
        this.applianceAddress = applianceAddress;
      }

      public void run() {
         Trace.logInfo("JPanelAddWizardSearchNetwork", "Search Network search thread started");
         // The boolean result is ignored here; the outcome shows only in the page displayed and in
         // the log.
         getApplianceInfo( applianceAddress );
         Trace.logInfo("JPanelAddWizardSearchNetwork", "Search Network search thread stopped");
      }

      public boolean getApplianceInfo(String strIPAddress) {

         ApplianceInfo applianceInfo = null;

         final String applianceName = AVWorksBranding.getApplianceName(true);
         final Object[] os = { applianceName };

         Trace.logInfo("JPanelAddWizardSearchNetwork", "Searching for appliance at "+strIPAddress);
         try {
                /* product chosen by the user for the appliance being added */
             ProductInfo addProductInfo =
                 (ProductInfo)network.wizard.getValue("ProductInfo");

             // Calls the discover to obtain information from the appliance
             HashMap props = new HashMap();
             // Starts from the shared discovery properties, then sets IncludeOfflineRips to false
             // afterwards, so this value wins over any the handler put under the same key.
             DiscoveryXmlHandler.getXmlDiscoverProperties(props);
             props.put("IncludeOfflineRips", new Boolean(false));
             IpAddress ip = new IpAddress(strIPAddress);
             // A failure here or in any later step ends up in the catch below.
             applianceInfo = this.network.aggregator.discover(ip, props);
                /* make sure the product type entered by the user matches what was discovered;
                   product IDs 101 to 199 are accepted without a match */
                int productID = applianceInfo.getProductID();
                int addProductID = addProductInfo.getID();
                // Example: the user chose product 150 and discovery returns 42, accepted; the user
                // chose 42 and discovery returns 42, accepted; the user chose 42 and discovery
                // returns 43, rejected by the throw below.
                if((addProductID >= 101 && addProductID <= 199)
                       || (productID == addProductID)) {

                    // success discovering information from appliance
                    network.setStatusMessage(MessageFormat.format(resources.getString("JPanelAddWizardSearchNetwork_Found_Appliance"), network.productTypes));
                    // The appliance is added only after the product check passes, and before the
                    // finish page values are set and page 13 is shown.
                    this.network.aggregator.addAppliance(applianceInfo);
                    AddApplianceWizard.setFinishPageValues(this.network.wizard,
                        MessageFormat.format(resources.getString("JPanelAddWizardSearchNetwork_Completing_the_New"), os),
                        new Boolean(false),
                        MessageFormat.format(resources.getString("JPanelAddWizardSearchNetwork_Appliance_was_successfuly"), this.network.productTypes),
                        resources.getString("JPanelAddWizardSearchNetwork_Click_Finish_to_exit_"),
                        new Integer(4));
                    this.network.wizard.showPage(13);
                    return true;
                } else {
                    // Throwing sends a product mismatch into the same catch as discovery errors,
                    // so both end on page 10 with a false result.
                    throw new ExceptionRequestFailed();
                }
            } catch(Exception e) {
                Trace.logError("JPanelAddWizardSearchNetwork", "Error obtaining information from appliance", e);
                this.network.wizard.showPage(10);
                return false;
            } finally {
                // Logs on every path, including after the return in either branch.
                Trace.logInfo("JPanelAddWizardSearchNetwork", "Finally Processing of getApplianceInfo()");
            }
      } // getApplianceInfo
    } // class
} // JPanelAddWizardSearchNetwork
