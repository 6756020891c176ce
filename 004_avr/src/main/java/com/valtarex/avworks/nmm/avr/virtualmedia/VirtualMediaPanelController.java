/*
 * Settings page for virtual media. The constructor builds VirtualMediaPanel and registers this
 * controller as the listener on all six checkboxes. initializeImpl loads the appliance's virtual
 * media values and then refreshes the view, copying each cached boolean into its checkbox. Each
 * click writes one VM_* key through setAmpValue and marks the page modified, and applyValuesImpl
 * collects the support object's changes into an ApplianceRequest and sends it. The six checkboxes
 * follow one fixed order in updateViewsImpl and in the index-based setErrorFieldFocus.
 */
package com.valtarex.avworks.nmm.avr.virtualmedia;

import com.valtarex.avworks.nmm.avr.AvrAppliance;
import com.valtarex.avworks.nmm.common.AmpController;
import com.valtarex.avworks.nmm.common.Appliance;
import com.valtarex.avworks.nmm.common.ExceptionAsmpRequestFailed;
import com.valtarex.avworks.nmm.common.InterfaceAmpPanelController;
import com.valtarex.avworks.nmm.common.model.ApplianceRequest;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.util.ResourceManager;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

public class VirtualMediaPanelController extends InterfaceAmpPanelController implements ActionListener
{
   static ResourceManager resources = ResourceManager.getManager("com.valtarex.avworks.nmm.avr.Res");
   
   protected VirtualMediaPanel virtualMediaPanel;

   public VirtualMediaPanelController(AmpController c)
   {
      super(c, resources.getString("VirtualMedia_Name"), 
               resources.getString("VirtualMedia_Title"), 
               resources.getString("VirtualMedia_Description"), 
               "IDH_SETTINGS_VIRTUAL_MEDIA");

      // createView also assigns view; the result is then placed in the content pane.
      view = createView();
      getContentPane().add(view);
   }

   /**
    * The page has only checkboxes, so there is no input to reject.
    */
   public boolean validateInputFields()
   {
      return true;
   }

   protected boolean initializeImpl() throws ExceptionAsmpRequestFailed, Exception
   {
      // Assumes the controller's appliance is an AvrAppliance; any other type fails the cast.
      AvrAppliance appliance = (AvrAppliance)controller.getAppliance();
      // Loading must come before updateViews so that the checkboxes show fresh values rather than
      // stale or missing ones.
      appliance.getVirtualMediaSupport().loadValues();

      updateViews();

      return true;
   }


   public Component createView()
   {
      try
      {
         // Both fields refer to the same panel, and initializeView must run after this because it
         // dereferences virtualMediaPanel.
         view = virtualMediaPanel = new VirtualMediaPanel();
         
         initializeView();
         
         return view;
      }
      catch (Exception e)
      {
         Trace.logError("AMP Panel", "Unable to create view component.", e);

         // Rethrown unchecked, so a failure here makes the constructor fail.
         throw new RuntimeException(e);
      }
   }

   /**
    * Exactly one branch matches the clicked checkbox, and isModified records whether setAmpValue
    * reported a change.
    */
   public void actionPerformed(ActionEvent e)
   {
      boolean isModified = false;
      
      if (e.getSource() == virtualMediaPanel.getLockToKvmCheckBox())
      {
         Boolean lock = new Boolean(virtualMediaPanel.getLockToKvmCheckBox().isSelected());
         isModified = controller.getAppliance().setAmpValue("VM_LOCKED", lock);
      }
      if (e.getSource() == virtualMediaPanel.getReservedSessionsCheckBox())
      {
         Boolean reserved = new Boolean(virtualMediaPanel.getReservedSessionsCheckBox().isSelected());
         isModified = controller.getAppliance().setAmpValue("VM_RESERVED", reserved);
      }
      if (e.getSource() == virtualMediaPanel.getReadOnlyCheckBox())
      {
         Boolean readOnly = new Boolean(virtualMediaPanel.getReadOnlyCheckBox().isSelected());
         isModified = controller.getAppliance().setAmpValue("VM_READONLY", readOnly);
      }
      if (e.getSource() == virtualMediaPanel.get128CheckBox())
      {
         Boolean e128 = new Boolean(virtualMediaPanel.get128CheckBox().isSelected());
         isModified = controller.getAppliance().setAmpValue("VM_128_ENABLED", e128);
      }
      if (e.getSource() == virtualMediaPanel.getDESCheckBox())
      {
         Boolean des = new Boolean(virtualMediaPanel.getDESCheckBox().isSelected());
         isModified = controller.getAppliance().setAmpValue("VM_DES_ENABLED", des);
      }
      if (e.getSource() == virtualMediaPanel.get3DESCheckBox())
      {
         Boolean e3des = new Boolean(virtualMediaPanel.get3DESCheckBox().isSelected());
         isModified = controller.getAppliance().setAmpValue("VM_3DES_ENABLED", e3des);
      }
      
      // OR-ing keeps an earlier modification marked when a later click changes nothing.
      this.setIsModified(this.isModified() || isModified);
   }

   public void initializeView()
   {
         virtualMediaPanel.getLockToKvmCheckBox().addActionListener(this);
         virtualMediaPanel.getReservedSessionsCheckBox().addActionListener(this);
         virtualMediaPanel.getReadOnlyCheckBox().addActionListener(this);
         virtualMediaPanel.get128CheckBox().addActionListener(this);
         virtualMediaPanel.getDESCheckBox().addActionListener(this);
         virtualMediaPanel.get3DESCheckBox().addActionListener(this);
   }

   protected void updateViewsImpl() throws Exception
   {
      // JCheckBox.setSelected fires no ActionEvent, so this refresh does not re-enter
      // actionPerformed.
      updatingViews = true;
      Appliance appliance = this.getAmpController().getAppliance();
      // Positions must match the names array below: index i pairs checkBoxes[i] with names[i].
      JCheckBox checkBoxes[] = {
            virtualMediaPanel.getLockToKvmCheckBox(),            
            virtualMediaPanel.getReservedSessionsCheckBox(),
            virtualMediaPanel.getReadOnlyCheckBox(),
            virtualMediaPanel.get128CheckBox(),
            virtualMediaPanel.getDESCheckBox(),
            virtualMediaPanel.get3DESCheckBox(),
      };
      Object names[] = {
            "VM_LOCKED",
            "VM_RESERVED",
            "VM_READONLY",
            "VM_128_ENABLED",
            "VM_DES_ENABLED",
            "VM_3DES_ENABLED",
      };
      for (int i = 0; i < checkBoxes.length; i++)
      {
         Boolean flag = appliance.getBooleanValue(names[i]);
         // A missing value shows as unchecked.
         checkBoxes[i].setSelected(flag != null ? flag.booleanValue() : false);         
      }
   }


   protected boolean applyValuesImpl() throws Exception
   {
      AvrAppliance appliance = (AvrAppliance)controller.getAppliance();
      // A fresh request is built per apply, filled by the support object and then sent. Exceptions
      // propagate; otherwise true is returned.
      ApplianceRequest request = new ApplianceRequest();

      appliance.getVirtualMediaSupport().applyValues(request);
      request.sendSetRequest(appliance);
      
      return true;
   }
   
   /**
    * The resource key is looked up before focus moves, so it is returned even for a token that
    * matches no checkbox, in which case focus is left alone. A null token throws on equals.
    */
   protected String setErrorFieldFocus(Object errorToken)
   {
      AvrAppliance appliance = (AvrAppliance)controller.getAppliance();
      String errorString = appliance.getVirtualMediaSupport().getFieldResourceKey(errorToken);

      if(errorToken.equals("VM_LOCKED"))
      {
         virtualMediaPanel.getLockToKvmCheckBox().requestFocusInWindow();
      }
      if(errorToken.equals("VM_RESERVED"))
      {
         virtualMediaPanel.getReservedSessionsCheckBox().requestFocusInWindow();
      }
      if(errorToken.equals("VM_READONLY"))
      {
         virtualMediaPanel.getReadOnlyCheckBox().requestFocusInWindow();
      }
      if(errorToken.equals("VM_128_ENABLED"))
      {
         virtualMediaPanel.get128CheckBox().requestFocusInWindow();
      }
      if(errorToken.equals("VM_DES_ENABLED"))
      {
         virtualMediaPanel.getDESCheckBox().requestFocusInWindow();
      }
      if(errorToken.equals("VM_3DES_ENABLED"))
      {
         virtualMediaPanel.get3DESCheckBox().requestFocusInWindow();
      }
      
      return errorString;
   }

   public void setErrorFieldFocus(int errorField)
   {
      // Indices 0 to 5 follow the panel's checkbox order; any other value is ignored.
      switch (errorField)
      {  
      case 0:
         virtualMediaPanel.getLockToKvmCheckBox().requestFocusInWindow();
         break;
      case 1:
         virtualMediaPanel.getReservedSessionsCheckBox().requestFocusInWindow();
         break;
      case 2:
         virtualMediaPanel.getReadOnlyCheckBox().requestFocusInWindow();
         break;
      case 3:
         virtualMediaPanel.get128CheckBox().requestFocusInWindow();
         break;
      case 4:
         virtualMediaPanel.getDESCheckBox().requestFocusInWindow();
         break;
      case 5:
         virtualMediaPanel.get3DESCheckBox().requestFocusInWindow();
         break;
      default:
         break;
      }

   }
}
