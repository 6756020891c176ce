/*
 * Shows the wizard page for an appliance that was not found, asking whether to add it anyway under
 * a name the user types. A No/Yes radio pair drives enableDisable, which turns the name field on
 * only while Yes is selected. onNext with Yes validates the trimmed name, builds an ApplianceInfo
 * from the wizard's ProductInfo and IpAddress values, stores it in AppliancesDb, and broadcasts
 * the change. With No, nothing is stored. Both choices write the Finish* wizard values: the
 * failure wording is used for No or for an exception, and the success wording only after a
 * completed add.
 */
package com.valtarex.avworks.nmm.avr;

import com.valtarex.avworks.services.AVWorksBranding;
import com.valtarex.avworks.services.AVWorksEventBroadcaster;
import com.valtarex.avworks.services.ApplianceInfo;
import com.valtarex.avworks.services.AppliancesDb;
import com.valtarex.avworks.services.ProductInfo;
import com.valtarex.avworks.services.ServersDb;
import com.valtarex.avworks.services.UnitInfo;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.gui.components.JWrappingLabel;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.gui.wizards.InterfaceWizardPanel;
import com.valtarex.lib.gui.wizards.JDialogWizard;
import com.valtarex.lib.net.IpAddress;
import com.valtarex.lib.util.ResourceManager;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class JPanelAddWizardExistingNotFound extends JPanel implements InterfaceWizardPanel
{
   static ResourceManager resources = ResourceManager.getManager("com.valtarex.avworks.nmm.avr.Res");

   JWrappingLabel notFoundLabel = new JWrappingLabel();
   JWrappingLabel questionLabel = new JWrappingLabel();
   GridBagLayout layout = new GridBagLayout();
   JRadioButton noButton = new JRadioButton();
   JRadioButton yesButton = new JRadioButton();
   JLabel nameLabel = new JLabel();
   JTextField nameField = new JTextField();
   ButtonGroup buttonGroup = new ButtonGroup();
   
   private JDialogWizard wizard = null;
   private int pageId = -1;
   private String title = "";
   /**
    * Placeholder arguments that the constructor overwrites with the wizard's ProductType array
    * before any text is formatted.
    */
   private Object[] productType = {"<PRODUCT TYPE>"};

   public JPanelAddWizardExistingNotFound(JDialogWizard page, int newPageId, String newTitle) throws ExceptionConstructorFailed
   {
      wizard = page;
      pageId = newPageId;
      title = newTitle;

      // The value must be an Object[]. It feeds the not-found, question, success and failure
      // patterns alike.
      productType = (Object[]) wizard.getValue("ProductType");
      
      // initialize the page
      try {
         jbInit();
      } catch (Exception e) {
         Trace.logError("Wizard", "Unable to initialize panel");
         throw new ExceptionConstructorFailed();
      }
      
      // Runs after jbInit has created the radio buttons, so the name field's enabled and editable
      // state matches the initial No selection.
      enableDisable();
      onInit();
   }
   
   void jbInit() throws Exception
   {
      String s = MessageFormat.format(resources.getString("JPanelAddWizardExistingNotFound_The_Appliance_was_not_found"), productType);
      notFoundLabel.setText(s);
      this.setLayout(layout);
      questionLabel.setText(MessageFormat.format(resources.getString("JPanelAddWizardExistingNotFound_Would_you_like_to"), productType));
      // No starts selected, so by default Next reports that the wizard did not add the appliance,
      // and no database write happens.
      noButton.setSelected(true);
      noButton.setText(resources.getString("JPanelAddWizardExistingNotFound_No"));
      noButton.addActionListener(
            new ActionListener() { public void actionPerformed(ActionEvent e) { jRadioButtonNo_actionPerformed(e); }});
      // Key releases on either button also re-run enableDisable, so the name field follows
      // selection changes made from the keyboard as well as by click.
      noButton.addKeyListener(new KeyAdapter() { public void keyReleased(KeyEvent e) { enableDisable(); } });
      yesButton.setText(resources.getString("JPanelAddWizardExistingNotFound_Yes"));
      yesButton.addActionListener(
            new ActionListener() { public void actionPerformed(ActionEvent e) { jRadioButtonYes_actionPerformed(e); }});
      yesButton.addKeyListener(new KeyAdapter() { public void keyReleased(KeyEvent e) { enableDisable(); } });
      // Starts disabled to match the default No choice; enableDisable later also toggles
      // editability.
      nameLabel.setEnabled(false);
      nameLabel.setText(resources.getString("JPanelAddWizardExistingNotFound_Name_"));
      nameField.setEnabled(false);
      // Minimum and preferred sizes are both fixed at 180 by 21, so with fill NONE the field keeps
      // this size however the panel is resized.
      nameField.setMinimumSize(new Dimension(180, 21));
      nameField.setPreferredSize(new Dimension(180, 21));
      this.add(notFoundLabel, new GridBagConstraints(0, 0, 3, 1, 0.5, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
      this.add(questionLabel, new GridBagConstraints(0, 1, 2, 1, 0.5, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(12, 0, 0, 0), 0, 0));
      this.add(noButton,      new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(17, 17, 0, 11), 0, 0));
      this.add(yesButton,     new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 17, 0, 11), 0, 0));
      this.add(nameLabel,     new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(12, 34, 0, 0), 0, 0));
      this.add(nameField,     new GridBagConstraints(1, 4, 1, 1, 0.0, 0.5, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(12, 12, 11, 11), 0, 0));
            
      // Grouping makes the choice exclusive, so at most one of Yes and No is selected at a time.
      buttonGroup.add(noButton);
      buttonGroup.add(yesButton);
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
      // Runs later on the event thread. Focus goes to whichever button is selected, and the same
      // button and default-button calls are made on every path.
      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            if(noButton.isSelected()) {
               noButton.grabFocus();
               // When No is selected and the static interactiveMode flag is false, the method
               // returns early after the button setup, skipping the Yes check.
               if(!AmpControllerAvr.interactiveMode) {
                  wizard.setWizardButtons(11);
                  wizard.setDefaultButton(2);
                  return;
               }
            }
                
            if (yesButton.isSelected()) {
               yesButton.grabFocus();
            }
            wizard.setWizardButtons(11);
            wizard.setDefaultButton(2);
         }
      });
   }
   public int onNext()
   {
      // get the current settings
      String branding = AVWorksBranding.getApplianceName(true);
      // The branded appliance name is the only argument for the header patterns.
      Object textArgs[] = {branding};
      
      // The Yes path is inside one try block, so an exception from validation, creation or
      // broadcasting all leads to the failure Finish values and page 13.
      if(yesButton.isSelected()) {
         try {
            // Leading and trailing spaces are dropped before any checks. For example, "  Rack A  "
            // is checked and stored as "Rack A".
            String nm = nameField.getText().trim();

            // On each validation failure, a message is queued against nameField and the method
            // returns 10 instead of 13, so nothing is added and no Finish values are written.
            if (nm.length() == 0)
            {
               Message.invokeLater(this, resources.getString("JPanelAddWizardExistingNotFound_The_Name_field_is_not"), nameField);
               return 10;
            }

            // Checks run in order: empty, then longer than 32 characters, then already used as an
            // appliance or server name. For example, a 33-character name fails at the length check
            // before the name lookup is made.
            if (nm.length() > 32)
            {
               String max = Integer.toString(32);
               Object textArgs2[] = {max};
               Message.invokeLater(this, MessageFormat.format(resources.getString("JPanelAddWizardExistingNotFound_The_Name_field_is_not1"), textArgs2), nameField);
               return 10;
            }
            else if (AppliancesDb.isNameDefined(nm) || ServersDb.isNameDefined(nm))
            {
               Message.invokeLater(this, resources.getString("JPanelAddWizardExistingNotFound_Name_field_exists"), nameField);
               return 10;
            }
            
            // get information about the new appliance
            ProductInfo productInfo = (ProductInfo) wizard.getValue("ProductInfo");
            // The ProductInfo and IpAddress values must be set in the wizard. They supply the
            // product name, IDs and address text for the new record, which is created with ID 0.
            IpAddress ip = (IpAddress) wizard.getValue("IpAddress");
            
            // allocate new standard appliance information
            ApplianceInfo appInfo = new ApplianceInfo(0, nm, productInfo.getName(), productInfo.getID(), "", ip.getString(), "", "", productInfo.getNmmID(), true);
            
            // add appliance info to db
            int id = AppliancesDb.add(appInfo);
            // The ID returned by AppliancesDb.add replaces the 0 used at construction, so the
            // broadcast event carries the stored ID.
            appInfo.setID(id);
            
            // force refresh of appliances
            AVWorksEventBroadcaster.fireDatabaseAppliancesAddedEvent(new UnitInfo[] {appInfo});

            // announce the database change
            AVWorksEventBroadcaster.fireDatabaseModifiedEvent();

            // Written only after the add and both broadcasts have succeeded. FinishButtons 4 and
            // no exclamation mark mean success on this page.
            wizard.putValue("FinishStatus", (MessageFormat.format(resources.getString("JPanelAddWizardExistingNotFound_Appliance_was_successfuly"), productType)));
            wizard.putValue("FinishHeader", (MessageFormat.format(resources.getString("JPanelAddWizardExistingNotFound_Completing_the_New"), textArgs)));
            wizard.putValue("FinishExclamation", new Boolean(false));
            wizard.putValue("FinishClose", (resources.getString("JPanelAddWizardExistingNotFound_To_close_wizard_Finish")));
            wizard.putValue("FinishButtons", new Integer(4));
    
            return 13;
         } catch (Exception e) {
            // Records the failure wording with exclamation true and FinishButtons 5. Any exception
            // is absorbed here, and the wizard still moves to 13.
            wizard.putValue("FinishStatus", (MessageFormat.format(resources.getString("JPanelAddWizardExistingNotFound_The_wizard_did_not"), productType)));
            wizard.putValue("FinishHeader", (MessageFormat.format(resources.getString("JPanelAddWizardExistingNotFound_New_Wizard_Unsuccessful"), textArgs)));
            wizard.putValue("FinishExclamation", new Boolean(true));
            wizard.putValue("FinishClose", (resources.getString("JPanelAddWizardExistingNotFound_Click_Back_to_retry")));
            wizard.putValue("FinishButtons", new Integer(5));
    
            return 13;
         }
      } else {
         // go to the finish page
         wizard.putValue("FinishStatus", (MessageFormat.format(resources.getString("JPanelAddWizardExistingNotFound_The_wizard_did_not"), productType)));
         // Choosing No leads to the same failure set as an exception, with nothing stored.
         wizard.putValue("FinishHeader", (MessageFormat.format(resources.getString("JPanelAddWizardExistingNotFound_New_Wizard_Unsuccessful"), textArgs)));
         wizard.putValue("FinishExclamation", new Boolean(true));
         wizard.putValue("FinishClose", (resources.getString("JPanelAddWizardExistingNotFound_Click_Back_to_retry")));
         wizard.putValue("FinishButtons", new Integer(5));
         return 13;
      }
   }

   public int onBack()
   {
      // Back returns to the page the wizard recorded as previous.
      return wizard.getPreviousPageID();
   }

   public boolean onFinish()
   {
      return true;
   }

   public void onDestroy()
   {
   }

   void jRadioButtonNo_actionPerformed(ActionEvent e)
   {
      // Both radio actions only re-sync the name field; the choice itself is read later, in
      // onNext.
      enableDisable();
   }
   
   void jRadioButtonYes_actionPerformed(ActionEvent e)
   {
      enableDisable();
   }
   
   /**
    * With Yes selected the fields are enabled; otherwise they are disabled.
    */
   private void enableDisable()
   {
      // Enables the label and makes the field both enabled and editable together, so the field
      // cannot be left enabled but read-only.
      if(yesButton.isSelected()) {
         nameField.setEnabled(true);
         nameField.setEditable(true);
         nameLabel.setEnabled(true);
         return;
      }
         
      nameField.setEnabled(false);
      nameField.setEditable(false);
      nameLabel.setEnabled(false);
   }
}
