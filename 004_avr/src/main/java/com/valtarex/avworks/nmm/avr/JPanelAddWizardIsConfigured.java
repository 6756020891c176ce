/*
 * Asks whether the new unit already has an IP address and routes the wizard to one of two
 * branches. No is preselected and leads to page 3; Yes leads to page 8. Pressing Enter on either
 * radio button makes button 2 the default. onNext clears the shared back-pressed flag on
 * AvrAddApplianceWizard, while onBack sets it and closes the wizard.
 */
package com.valtarex.avworks.nmm.avr;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.gui.wizards.InterfaceWizardPanel;
import com.valtarex.lib.gui.wizards.JDialogWizard;
import com.valtarex.lib.util.ResourceManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

public class JPanelAddWizardIsConfigured extends JPanel implements InterfaceWizardPanel
{
   static ResourceManager resources = ResourceManager.getManager("com.valtarex.avworks.nmm.avr.Res");

   JLabel questionLabel = new JLabel();
   JRadioButton yesButton = new JRadioButton();
   JRadioButton noButton = new JRadioButton();
   GridBagLayout layout = new GridBagLayout();
   ButtonGroup buttonGroup = new ButtonGroup();
   private JDialogWizard wizard = null;
   private int pageId = -1;
   private String title = "";
   private Object[] productType = {"<PRODUCT TYPE>"};

   public JPanelAddWizardIsConfigured(JDialogWizard page, int newPageId, String newTitle) throws ExceptionConstructorFailed
   {
      Trace.logInfo("DsNewApplianceWizard", "Creating Is Configured Page");
      wizard = page;
      pageId = newPageId;
      title = newTitle;

      productType = (Object[]) wizard.getValue("ProductType");
      
      // initialize the page
      try {
         jbInit();
      } catch (Exception e) {
         Trace.logError("DsNewApplianceWizard", "Unable to initialize panel");
         throw new ExceptionConstructorFailed();
      }
      
      onInit();
   }
   
   void jbInit() throws Exception
   {
      // Every label here is formatted with the wizard's ProductType array, so that value must be
      // an Object[].
      questionLabel.setText(MessageFormat.format(resources.getString("JPanelAddWizardIsConfigured_Does_unit_have_IP_address"), productType));
      this.setLayout(layout);
      yesButton.setText(MessageFormat.format(resources.getString("JPanelAddWizardIsConfigured_Yes_unit_has_IP"), productType));
      // Enter on either radio button sets button 2 as the wizard's default, so the keypress acts
      // on that button and does not just move focus between the radios.
      yesButton.addKeyListener(new KeyAdapter() { public void keyPressed(KeyEvent e) { if (e.getKeyCode() == KeyEvent.VK_ENTER) { wizard.setDefaultButton(2); } } });
      noButton.setText(MessageFormat.format(resources.getString("JPanelAddWizardIsConfigured_No_unit_does_not"), productType));
      // No is the default answer, so pressing Next straight away goes to page 3.
      noButton.setSelected(true);
      noButton.addKeyListener(new KeyAdapter() { public void keyPressed(KeyEvent e) { if (e.getKeyCode() == KeyEvent.VK_ENTER) { wizard.setDefaultButton(2); } } });
      this.add(questionLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
      this.add(noButton,      new GridBagConstraints(0, 1, 1, 1, 0.5, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(12, 12, 0, 0), 0, 0));
      this.add(yesButton,     new GridBagConstraints(0, 2, 1, 1, 0.5, 0.5, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(12, 12, 0, 0), 0, 0));
      
      // The group keeps the two answers exclusive, so onNext sees at most one of them selected.
      buttonGroup.add(yesButton);
      buttonGroup.add(noButton);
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
      // Deferred to the event thread, where it focuses the selected answer; every path ends with
      // the same button and default-button setup.
      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            if(noButton.isSelected()) {
               noButton.grabFocus();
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
      // reset the back-pressed state
      AvrAddApplianceWizard.setBackPressed(false);
      
      Trace.logInfo("DsNewApplianceWizard", "onNext");
      // Returns the ID of the next page: 3 for No and 8 for Yes.
      if (noButton.isSelected()) {
         Trace.logInfo("DsNewApplianceWizard", "No IP - User selected NEW config");
         return 3;
      } else if (yesButton.isSelected()) {
         Trace.logInfo("DsNewApplianceWizard", "Yes - IP User selected EXISTING config");
         return 8;
      } else {
         // Reached only when neither button is selected. The -1 return is logged as an invalid
         // selection.
         Trace.logError("DsNewApplianceWizard", "Inavlid user selection");
         return -1;
      }
   }
   
   public int onBack()
   {
      // mark that back was pressed and close the wizard
      AvrAddApplianceWizard.setBackPressed(true);    
      // Sets the flag first and then closes the wizard, returning -1 so that no page is shown.
      wizard.closeWizard(true);
      return -1;
   }
   
   public boolean onFinish()
   {
      return true;
   }
   
   public void onDestroy()
   {
   }
}
