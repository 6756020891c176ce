/*
 * Shows the wizard page for an appliance that was found at the given address: it displays the
 * appliance's name, then adds or resyncs it when Next is pressed. The constructor reads
 * ProductType from the wizard's shared values and builds the labels. onSetActive fills in the name
 * from the ApplianceInfo value. onNext picks the next page ID. An XmlDiscoveryInfo appliance is
 * added directly through the NMM service; any other appliance first has its RipInfo ports scanned,
 * and is resynced through AvrDatabaseHelper only when no port reports an online switch. Every add
 * or resync attempt stores its outcome in the Finish* wizard values and then returns 13.
 */
package com.valtarex.avworks.nmm.avr;

import com.valtarex.avworks.nmm.common.XmlDiscoveryInfo;
import com.valtarex.avworks.services.AVWorksBranding;
import com.valtarex.avworks.services.ApplianceInfo;
import com.valtarex.avworks.services.InterfaceAVWorksNMM;
import com.valtarex.avworks.services.NmmDb;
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

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class JPanelAddWizardExistingFound extends JPanel implements InterfaceWizardPanel
{
   static ResourceManager resources = ResourceManager.getManager("com.valtarex.avworks.nmm.avr.Res");

   JWrappingLabel foundLabel = new JWrappingLabel();
   JWrappingLabel continueLabel = new JWrappingLabel();
   GridBagLayout layout = new GridBagLayout();
   JLabel nameLabel = new JLabel();
   JLabel valueLabel = new JLabel();
   private JDialogWizard wizard = null;
   private int pageId = -1;
   private String title = "";
   /**
    * MessageFormat arguments for the product wording. The constructor replaces this default with
    * the wizard's ProductType value before jbInit reads it.
    */
   private Object[] productType = {"<PRODUCT TYPE>"};

   public JPanelAddWizardExistingFound(JDialogWizard page, int newPageId, String newTitle) throws ExceptionConstructorFailed
   {
      wizard = page;
      pageId = newPageId;
      title = newTitle;

      // The ProductType value must be an Object[] or this cast throws. Its elements fill the {n}
      // placeholders of every product message on this page.
      productType = (Object[]) wizard.getValue("ProductType");

      // initialize the page
      try {
         // Any failure while building the components is logged, and the caller receives only
         // ExceptionConstructorFailed, not the original exception.
         jbInit();
      } catch (Exception e) {
         Trace.logError("DsAddWizard", "Unable to initialize ExistingFound page");
         throw new ExceptionConstructorFailed();
      }
      
      onInit();
   }
   
   void jbInit() throws Exception
   {
      // The resource pattern takes productType as its argument array, so {0} becomes the first
      // product-type element.
      String msg = MessageFormat.format(resources.getString("JPanelAddWizardExistingFound_The_Appliance_was_found"), productType);
      foundLabel.setText(msg);
      this.setLayout(layout);
      continueLabel.setText(resources.getString("JPanelAddWizardExistingFound_To_continue_press"));
      nameLabel.setText(resources.getString("JPanelAddWizardExistingFound_Name_"));
      // Row 0 holds the found text across both columns, row 1 holds the name caption and its
      // value, and row 3 holds the continue text; nothing is placed in row 2. The value label is
      // the only component with vertical weight, so it takes the spare height.
      this.add(foundLabel,    new GridBagConstraints(0, 0, 2, 1, 0.5, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
      this.add(continueLabel, new GridBagConstraints(0, 3, 2, 1, 0.5, 0.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL, new Insets(12, 12, 0, 0), 0, 0));
      this.add(nameLabel,     new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(12, 17, 0, 0), 0, 0));
      this.add(valueLabel,    new GridBagConstraints(1, 1, 1, 1, 0.5, 0.5, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(12, 12, 0, 0), 0, 0));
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

   public void onSetActive()
   {
      // The name is read again on each activation, so it matches the current ApplianceInfo value
      // even if an earlier page changed it. The value must be an ApplianceInfo and not null.
      valueLabel.setText(((ApplianceInfo) wizard.getValue("ApplianceInfo")).getName());
      // The button setup is queued on the Swing event queue, so it runs after the current event
      // has finished.
      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            wizard.setWizardButtons(11);
            wizard.setDefaultButton(2);
         }
      });
   }

   public int onNext()
   {
      Trace.logInfo("DsAddWizard", "Existing Found Page On Next");
      // The branded appliance name is the only argument for the header patterns. The status
      // patterns use productType instead.
      String branding = AVWorksBranding.getApplianceName(true);
      Object[] args = {branding};
      
      // get the current settings
      ApplianceInfo appInfo = (ApplianceInfo) wizard.getValue("ApplianceInfo");
      // A discovered XmlDiscoveryInfo skips the port scan entirely and is added as it is.
      if(appInfo instanceof XmlDiscoveryInfo) {
    	  // We have a XmlDiscoveryInfo
          Trace.logInfo("DsAddWizard", "No cascade switches detected. Add the appliance");
          try {
              // add the new appliance
              InterfaceAVWorksNMM nmmDb = NmmDb.getNmm(3);
              // If addAppliance or any of the message formatting throws, the catch replaces the
              // success values with the failure set. The exception is not rethrown, so the page
              // still moves to 13.
              nmmDb.addAppliance(appInfo);

              // Success set: no exclamation, the close hint, and FinishButtons 4. The failure set
              // below uses exclamation true, the retry hint and FinishButtons 5.
              wizard.putValue("FinishStatus", (MessageFormat.format(resources.getString("JPanelAddWizardExistingFound_Appliance_was_successfuly"), productType)));
              wizard.putValue("FinishHeader", (MessageFormat.format(resources.getString("JPanelAddWizardExistingFound_Completing_the_New"), args)));
              wizard.putValue("FinishExclamation", new Boolean(false));
              wizard.putValue("FinishClose", (resources.getString("JPanelAddWizardExistingFound_To_close_wizard_Finish")));
              wizard.putValue("FinishButtons", new Integer(4));

          } catch(Exception excp) {
              wizard.putValue("FinishStatus", (MessageFormat.format(resources.getString("JPanelAddWizardExistingFound_The_wizard_did_not"), productType)));
              wizard.putValue("FinishHeader", (MessageFormat.format(resources.getString("JPanelAddWizardExistingFound_New_Wizard_Unsuccessful"), args)));
              wizard.putValue("FinishExclamation", new Boolean(true));
              wizard.putValue("FinishClose", (resources.getString("JPanelAddWizardExistingFound_Click_Back_to_retry")));
              wizard.putValue("FinishButtons", new Integer(5));
          }
          
          // go to the finish page
          return 13;
    	  
      } else {
          // Both arrays come from the wizard's shared values and must be of these types. ripInfo
          // is indexed directly, so it must not be null.
          AvrRipInfo[] ripInfo = (AvrRipInfo[]) wizard.getValue("RipInfo");
          AvrServerInfo[] serverInfo = (AvrServerInfo[]) wizard.getValue("ServerInfo");
          
          Trace.logInfo("DsAddWizard", "Are any cascaded switches attached to appliance");
          boolean cascadeSwitchFound = false;
          // A port with an online switch is skipped and the scan goes on, so every port is checked.
          for(int i = 0; i < ripInfo.length; i++) {
             // A port counts as a cascade switch only if a switch is detected and its status
             // equals the localized Online text exactly (String.equals is case-sensitive). For
             // example, with three ports where port 1 detects a switch but is offline and port 2
             // detects one and is online, only port 2 sets the flag.
             if(ripInfo[i].isSwitchDetected() && ripInfo[i].getRipStatus().equals(resources.getString("JPanelAddWizardExistingFound_Online"))) {
                Trace.logInfo("DsAddWizard", "RIP " + ripInfo[i].getRipID() + " HAS SWITCH");
                cascadeSwitchFound = true;
                continue;
             }
                
             Trace.logInfo("DsAddWizard", "RIP " + ripInfo[i].getRipID() + " NO SWITCH");
             Trace.logInfo("DsAddWizard", "RIP " + ripInfo[i].getRipID() + " SWITCH DETECTED = " + ripInfo[i].isSwitchDetected());
             Trace.logInfo("DsAddWizard", "RIP " + ripInfo[i].getRipID() + " STATUS = " + ripInfo[i].getRipStatus());
          }
         
          // if there is a cascade switch attached, go to the cascade switch page 
          if(cascadeSwitchFound) {
             Trace.logInfo("DsAddWizard", "Some cascade switches detected so goto Cascade Switch page");
             // Returns before any resync, so nothing is written to the database when a switch is
             // present; that page takes over.
             return 12;
          }
         
          // Go ahead and add it
          Trace.logInfo("DsAddWizard", "No cascade switches detected. Add the appliance");
          // Both arrays are passed to the resync along with the appliance. As in the other branch,
          // any exception becomes the failure Finish values, and the page still moves on.
          try {
             // add the new appliance
      		 AvrDatabaseHelper.resyncAppliance(appInfo, null, ripInfo, serverInfo);     	 
   
             wizard.putValue("FinishStatus", (MessageFormat.format(resources.getString("JPanelAddWizardExistingFound_Appliance_was_successfuly"), productType)));
             wizard.putValue("FinishHeader", (MessageFormat.format(resources.getString("JPanelAddWizardExistingFound_Completing_the_New"), args)));
             wizard.putValue("FinishExclamation", new Boolean(false));
             wizard.putValue("FinishClose", (resources.getString("JPanelAddWizardExistingFound_To_close_wizard_Finish")));
             wizard.putValue("FinishButtons", new Integer(4));
   
          } catch(Exception excp) {
             wizard.putValue("FinishStatus", (MessageFormat.format(resources.getString("JPanelAddWizardExistingFound_The_wizard_did_not"), productType)));
             wizard.putValue("FinishHeader", (MessageFormat.format(resources.getString("JPanelAddWizardExistingFound_New_Wizard_Unsuccessful"), args)));
             wizard.putValue("FinishExclamation", new Boolean(true));
             wizard.putValue("FinishClose", (resources.getString("JPanelAddWizardExistingFound_Click_Back_to_retry")));
             wizard.putValue("FinishButtons", new Integer(5));
          }
         
          // go to the finish page
          return 13;
      }   			      	      	  
   }

   public int onBack()
   {
      // Back goes to whichever page the wizard recorded as previous, not to a fixed ID.
      return wizard.getPreviousPageID();
   }

   public boolean onFinish()
   {
      // Always accepts Finish; this page performs no checks at that point.
      return true;
   }

   public void onDestroy()
   {
   }
}
