/*
 * Swing view for the virtual media settings page, holding two titled groups: three session-control
 * checkboxes stacked vertically and three encryption-level checkboxes in a single row. Labels come
 * from the avr resource bundle. The panel keeps no values itself; VirtualMediaPanelController
 * reaches the checkboxes through the protected getters, listens to them and copies appliance
 * values into them.
 */
package com.valtarex.avworks.nmm.avr.virtualmedia;

import com.valtarex.avworks.nmm.common.JPanelAmpPanel;
import com.valtarex.lib.util.ResourceManager;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class VirtualMediaPanel  extends JPanelAmpPanel {
	
   /**
    * Shared by every instance, so the bundle is looked up once per class.
    */
   static ResourceManager resources = ResourceManager.getManager("com.valtarex.avworks.nmm.avr.Res");
   
   JPanel sessionPanel = new JPanel();
   JPanel encryptionPanel = new JPanel();   
   JCheckBox lockToKvmCheckBox = new JCheckBox();
   JCheckBox reservedSessionsCheckBox = new JCheckBox();
   JCheckBox readOnlyCheckBox = new JCheckBox();
   GridBagLayout sessionLayout = new GridBagLayout();
   GridBagLayout mainLayout = new GridBagLayout();
   TitledBorder sessionBorder;
   TitledBorder encryptionBorder;
   JCheckBox encryption128CheckBox = new JCheckBox();
   JCheckBox encryptionDesCheckBox = new JCheckBox();
   JCheckBox encryption3DesCheckBox = new JCheckBox();
   GridBagLayout encryptionLayout = new GridBagLayout();
   
   
   /**
    * Any exception from jbInit is caught and dropped here, so the constructor always returns a
    * panel.
    */
   public VirtualMediaPanel() {
      try {
         jbInit();
      }
      catch(Exception e)
      {
      }
   }

   void jbInit() throws Exception
   {        

      // Both borders use a white highlight and the same grey shadow color.
      sessionBorder = new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)), resources.getString("VirtualMedia_session_control"));
      encryptionBorder = new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)), resources.getString("VirtualMedia_encryption_levels"));

      this.setLayout(mainLayout);
      lockToKvmCheckBox.setText(resources.getString("VirtualMedia_lock_to_kvm_session"));
      reservedSessionsCheckBox.setText(resources.getString("VirtualMedia_allow_reserved_sessions"));
      readOnlyCheckBox.setText(resources.getString("VirtualMedia_read_only_access"));
      sessionPanel.setLayout(sessionLayout);
      sessionPanel.setBorder(sessionBorder);  
      encryptionPanel.setBorder(encryptionBorder);
      encryptionPanel.setLayout(encryptionLayout);
      encryption128CheckBox.setText(resources.getString("VirtualMedia_encryption_128"));
      encryptionDesCheckBox.setText(resources.getString("VirtualMedia_encryption_des"));
      encryption3DesCheckBox.setText(resources.getString("VirtualMedia_encryption_3des"));
      // A gridwidth of 0 (REMAINDER) gives each group a whole row. Only the encryption group has
      // weighty 1.0 and a NORTH anchor, so extra height goes to it and both groups stay at the
      // top.
      this.add(sessionPanel, new GridBagConstraints(GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, 0, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
      this.add(encryptionPanel, new GridBagConstraints(GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, 0, 1, 1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
      // REMAINDER width stacks the session checkboxes one per row, left-aligned. The 5/2 insets
      // leave 5 pixels at the outer edges and 4 between boxes.
      sessionPanel.add(lockToKvmCheckBox,  new GridBagConstraints(GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, 0, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 2, 5), 0, 0));
      sessionPanel.add(reservedSessionsCheckBox,  new GridBagConstraints(GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, 0, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 5, 2, 5), 0, 0));
      sessionPanel.add(readOnlyCheckBox,  new GridBagConstraints(GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, 0, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 5, 5, 5), 0, 0));
      // A gridwidth of 1 places the encryption boxes side by side. Only the last has weightx 1.0
      // and a WEST anchor, so it takes the spare width and the row stays left-aligned.
      encryptionPanel.add(encryption128CheckBox,  new GridBagConstraints(GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
      encryptionPanel.add(encryptionDesCheckBox,  new GridBagConstraints(GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
      encryptionPanel.add(encryption3DesCheckBox,  new GridBagConstraints(GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

      
    }

    /**
     * The getters are protected, and the controller in the same package uses them for wiring,
     * refreshing and focus.
     */
    protected JCheckBox getLockToKvmCheckBox()
    {
       return lockToKvmCheckBox;
    }

    protected JCheckBox getReservedSessionsCheckBox()
    {
       return reservedSessionsCheckBox;
    }

    protected JCheckBox getReadOnlyCheckBox()
    {
       return readOnlyCheckBox;
    }

    protected JCheckBox get128CheckBox()
    {
       return encryption128CheckBox;
    }
    
    protected JCheckBox getDESCheckBox()
    {
       return encryptionDesCheckBox;
    }
    
    protected JCheckBox get3DESCheckBox()
    {
       return encryption3DesCheckBox;
    }

}
