/*
 * Swing settings panel that shows the versions and upgrade state of each RIP an appliance reports
 * over SNMP, and lets the user start a firmware load, reset a RIP and switch automatic RIP upgrade
 * on or off. initialize reads the MIB version to decide which table columns and controls apply,
 * fills the rips array from the port RIP table, builds a sorted combo box of "P<port> : <id> :
 * <connected to>" entries and starts a polling thread. Each poll runs off the Swing thread: it
 * reloads the whole table when m_bUpdate is set by activation or broadcast events, otherwise
 * refreshes only the selected RIP, then hands GUI changes to SwingUtilities.invokeLater. Tab
 * activation resumes or suspends polling and onDestroy stops it, while panelState 103 and
 * loadingFirmware gate the polled updates. The combo listener, the polling thread, the firmware
 * load thread and the queued runnables share selectedComboIndex, ignoreSelection, rips and
 * ripTypes.
 */
package com.valtarex.avworks.nmm.avr;

import com.valtarex.avworks.nmm.common.ExceptionAsmpRequestFailed;
import com.valtarex.avworks.nmm.common.InterfaceValueObject;
import com.valtarex.avworks.nmm.common.JPanelAmpPanel;
import com.valtarex.avworks.nmm.common.SnmpValueObject;
import com.valtarex.avworks.services.AVWorksBranding;
import com.valtarex.avworks.services.AVWorksEventBroadcaster;
import com.valtarex.avworks.services.ApplianceInfo;
import com.valtarex.avworks.services.AppliancesDb;
import com.valtarex.avworks.services.ConnectionPath;
import com.valtarex.avworks.services.InterfaceAVWorksEventBroadcasterListener;
import com.valtarex.avworks.services.InterfaceInfo;
import com.valtarex.avworks.services.ServersDb;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.gui.components.JComboBoxValtarex;
import com.valtarex.lib.gui.dialogs.JOptionPaneFixedSize;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.gui.renderers.NameValue;
import com.valtarex.lib.util.ResourceManager;
import com.valtarex.protocols.snmp.VarBind;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

/**
 * Also receives broadcaster events through doHandleEvent, which marks the RIP table for a full
 * reload on the next poll.
 */
public class JPanelSettingsVersionsRips extends JPanelAmpPanel implements InterfaceAVWorksEventBroadcasterListener
{
   /**
    * Resource bundle for every label, status line and dialog text on this panel, shared by all
    * instances.
    */
   static ResourceManager resources = ResourceManager
      .getManager ("com.valtarex.avworks.nmm.avr.Res");
   /**
    * One-element argument array for getResourceString, used by the messages that embed the branded
    * name.
    */
   private static Object[] dsrIqNameArgs =
   {
      AVWorksBranding.getDsrIqName(true)
   };
   /**
    * Compared with the RipStatus column, whereas the upgrade constants below are compared with the
    * RipUpgradeStatus column; offlineStatus and upgradeInProgressStatus hold the same value 2 but
    * never meet the same column.
    */
   private static final Integer offlineStatus = new Integer(2);
   private static final Integer idleUpgradeStatus = new Integer(1);
   private static final Integer upgradeInProgressStatus = new Integer(2);
   private static final Integer upgradeRequiredStatus = new Integer(3);
   private static final Integer upgradeDoneStatus = new Integer(4);

   /**
    * Written into a RIP's upgrade control value object by the firmware load thread to start an
    * upgrade.
    */
   private static final Integer startUpgradeValue = new Integer(2);

   /**
    * Values of the automatic upgrade attribute: initialize ticks the box only for
    * autoUpgradeEnabled, and applyValues writes one of the two back from the box.
    */
   private static final Integer autoUpgradeDisabled = new Integer(1);
   private static final Integer autoUpgradeEnabled = new Integer(2);

   /**
    * Two columns read by loadRipUpgradeTable: column 0 gives the RIP type as a NameValue and
    * becomes the hashtable key, column 1 gives the firmware version available for that type.
    */
   private static final Object[] ripUpgradeOids = new Object[]
      {
         "valtarex.ds.dsManagement.dsPort.dsRipUpgradeTable.dsRipUpgradeTableEntry.dsRipUpgradeTableIndex",
         "valtarex.ds.dsManagement.dsPort.dsRipUpgradeTable.dsRipUpgradeTableEntry.dsRipUpgradeTableVersionAvailable"
      };

   /**
    * Rows of the port RIP table in table order; the combo box is sorted separately, so a combo
    * position is not an index into this array and lookups go by RIP ID instead.
    */
   private JPanelSettingsVersionsRips$Rip[] rips;
   /**
    * RipType objects keyed by the Integer RIP type value; null when the MIB major version is 2 or
    * higher, where each Rip carries its own available version.
    */
   private Hashtable ripTypes;

   /**
    * Created and started by initialize; every later access is guarded by panelState 103.
    */
   private JPanelSettingsVersionsRips$ThreadPollData pollThread;

   // Array index of the combobox item that is currently selected
   int selectedComboIndex = -1;
   /**
    * True only while the firmware load thread sends the upgrade request; updateDynamicInfo and the
    * queued GUI runnables do nothing while it is set.
    */
   private boolean loadingFirmware = false;

   // When set, the next poll reloads the whole RIP table instead of
   // only the selected RIP.
   boolean m_bUpdate = false;

   /**
    * Set in initialize from the RipInteroperabilityFeature check; adds the vendor column to the
    * table read and shows the vendor label and value.
    */
   private boolean vendorSupported = false; // True if the appliance supports RIP vendor info

   // True if the 'Reset RIP' button may be shown.
   boolean resetButtonAvailable = false;

   // Keep track of whether we want to enable the 'Reset RIP' button or not
   // on the 'RIPs' tab of the version settings panel.
   private boolean resetRipAllowed = false;

   /**
    * Both listeners are kept so that a repeated initialize can remove them before adding fresh
    * ones.
    */
   private JPanelSettingsVersionsRips$RipIdItemListener ripIdListener = null;
   private JPanelSettingsVersionsRips$EnableItemL autoUpgradeListener = null;

   // true if appliance reports Upgradable field
   private boolean upgradableReported = false;

   /**
    * Defaults until initialize reads the appliance's MIB version; many columns and controls depend
    * on these two numbers.
    */
   private int mibMajorVersion = 1;
   private int mibMinorVersion = 0;

   /**
    * Value object read in initialize and reused by applyValues as the target of the SNMP set, so
    * applyValues relies on initialize having read it.
    */
   private SnmpValueObject autoUpgradeValue;

   /**
    * Gives access to the appliance, its SNMP connection, the main frame and the busy cursor.
    */
   AmpControllerAvr controller;

   /**
    * Builds the components with jbInit, turns any failure into ExceptionConstructorFailed, and
    * only then registers with the event broadcaster, so a failed construction leaves no listener
    * registered.
    */
   public JPanelSettingsVersionsRips(AmpControllerAvr refController)
      throws ExceptionConstructorFailed, ExceptionInvalidArgument
   {
      super(refController,
            AVWorksBranding.getDsrIqName(false),
            resources.getString ("JPanelSettingsVersionsRips_Versions") +
            " - " + AVWorksBranding.getDsrIqName(false),
            getResourceString(resources,"JPanelSettingsVersionsRips_View_RIP_version",dsrIqNameArgs),
            "IDH_SETTINGS_TAB_RIP_VERSION");

      controller = refController;
      try 
      {
         jbInit();
      }
      catch (Exception ex)
      {
         logError("Constructor failed with exception: " + ex.getMessage(), ex);
         throw new ExceptionConstructorFailed(ex.getMessage());
      }
      
      // Registers for event IDs 5, 10, 2, 8 and 13; doHandleEvent reacts to 2, 8, 10 and 13.
      AVWorksEventBroadcaster.addListener(this, new int[] {5, 10, 2, 8, 13});
   }

   /**
    * Swing components; jbInit arranges them and the other methods fill their values.
    */
   GridBagLayout mainLayout = new GridBagLayout();
   JPanel ripSelectPanel = new JPanel();
   TitledBorder infoBorder;
   TitledBorder firmwareBorder;
   JPanel statusPanel = new JPanel();
   GridBagLayout ripSelectLayout = new GridBagLayout();
   GridBagLayout statusLayout = new GridBagLayout();
   JPanel infoPanel = new JPanel();
   GridBagLayout infoLayout = new GridBagLayout();
   JPanel firmwarePanel = new JPanel();
   GridBagLayout firmwareLayout = new GridBagLayout();
   JLabel ripIdLabel = new JLabel();
   JComboBoxValtarex ripIdCombo = new JComboBoxValtarex();
   JLabel applicationLabel = new JLabel();
   JLabel applicationValue = new JLabel();
   JLabel bootLabel = new JLabel();
   JLabel bootValue = new JLabel();
   JLabel hardwareLabel = new JLabel();
   JLabel hardwareValue = new JLabel();
   JLabel typeLabel = new JLabel();
   JLabel typeValue = new JLabel();
   JLabel vendorLabel = new JLabel();
   JLabel vendorValue = new JLabel();
   JLabel availableApplicationLabel = new JLabel();
   JLabel availableApplicationValue = new JLabel();
   JLabel fpgaLabel = new JLabel();
   JLabel fpgaValue = new JLabel();
   JButton loadFirmwareButton = new JButton();
   JLabel statusLine1 = new JLabel();
   JLabel statusLine2 = new JLabel();
   JLabel placeholderLabel = new JLabel();
   JButton resetRipButton = new JButton();
   JCheckBox autoUpgradeCheckBox = new JCheckBox();

   //
   // Builds the panel's components.
   //
   void jbInit() throws Exception
   {
      // Build the interface.

      this.setLayout(mainLayout);
      // Removing the border lets the check box line up with the left edge of the panels above it.
      autoUpgradeCheckBox.setBorder(null);
      autoUpgradeCheckBox.setText(resources
                                  .getString("JPanelSettingsVersionsRips_AutoUpgradeRIPS"));
      ripSelectPanel.setLayout(ripSelectLayout);

      infoPanel.setLayout(infoLayout);
      // Etched, titled frame around the information rows of the selected RIP.
      infoBorder = new TitledBorder(BorderFactory.createEtchedBorder(
         java.awt.Color.white, new java.awt.Color(134, 134, 134)),
         resources
         .getString("JPanelSettingsVersionsRips_Information"));
      infoPanel.setBorder(infoBorder);

      firmwarePanel.setLayout(firmwareLayout);
      // Etched, titled frame around the available firmware version and the load button.
      firmwareBorder = new TitledBorder(BorderFactory.createEtchedBorder(
         java.awt.Color.white, new java.awt.Color(134, 134, 134)),
         resources
         .getString("JPanelSettingsVersionsRips_Firmware_Available"));
      firmwarePanel.setBorder(firmwareBorder);

      statusPanel.setLayout(statusLayout);
      ripIdLabel.setText(resources.getString("JPanelSettingsVersionsRips_ID_"));
      applicationLabel.setText(resources
                               .getString("JPanelSettingsVersionsRips_Application_"));
      bootLabel.setText(resources
                        .getString("JPanelSettingsVersionsRips_Boot_"));
      hardwareLabel.setText(resources
                            .getString("JPanelSettingsVersionsRips_Hardware_"));
      typeLabel.setText(resources.getString("JPanelSettingsVersionsRips_Type_"));
      vendorLabel.setText(resources.getString("JPanelSettingsVersionsRips_Vendor"));
      availableApplicationLabel.setText(resources
                                        .getString("JPanelSettingsVersionsRips_Application_"));
      loadFirmwareButton.setText(resources
                                 .getString("JPanelSettingsVersionsRips_Load_Firmware"));
      // The button only delegates; the real work happens on a separate thread started by
      // m_jbLoadFirmware_actionPerformed.
      loadFirmwareButton
         .addActionListener(new java.awt.event.ActionListener()
      {
         @Override
		public void actionPerformed(ActionEvent evt)
         {
            m_jbLoadFirmware_actionPerformed(evt);
         }
      });

      // Stays disabled until a RIP is selected and showSelectedItemInfo or the listener enables
      // it.
      loadFirmwareButton.setEnabled(false);

      // The button text embeds the branded name through dsrIqNameArgs.
      resetRipButton
         .setText( getResourceString(resources,
                                     "JPanelSettingsVersionsRips_Reset",
                                     dsrIqNameArgs) );
      // Starts disabled and also clears resetRipAllowed, which setUpgradeStatusMsg later restores
      // the button from.
      enableResetRipButton (false);

      // The reset button asks for confirmation in resetRip before sending anything.
      resetRipButton
         .addActionListener(new java.awt.event.ActionListener()
      {
      @Override
	public void actionPerformed(ActionEvent e)
      {
         resetRip();
      }
      });
      
      // Modify the font to bold type
      statusLine1.setFont(new Font("Dialog", Font.BOLD, 12));
      // Both status lines use the same bold font so the two-line message reads as one block.
      statusLine2.setFont(new Font("Dialog", Font.BOLD, 12));

      // Main grid rows: 0 RIP selection, 1 information, 2 available firmware, 3 auto upgrade box
      // and 5 status lines; gridx -1 is GridBagConstraints.RELATIVE.
      this.getContentPane().add(ripSelectPanel, new GridBagConstraints(-1, 0,
         1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
         new Insets(11, 5, 11, 0), 1, 1));
      ripSelectPanel.add(ripIdLabel, new GridBagConstraints(-1, 0, 1, 1, 0.0,
         1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,
         5, 5, 5), 0, 0));
      this.getContentPane().add(infoPanel, new GridBagConstraints(-1, 1, 1, 1,
         1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
         new Insets(11, 5, 11, 0), 0, 0));
      this.getContentPane().add(firmwarePanel, new GridBagConstraints(-1, 2, 1,
         1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
         new Insets(11, 5, 11, 0), 0, 0));
      ripSelectPanel.add(ripIdCombo, new GridBagConstraints(-1, -1, 1, 1, 1.0,
         0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
         new Insets(5, 5, 5, 5), 0, 0));
      // The information panel uses label column 0 and value column 1 for application, boot,
      // hardware, type and vendor in rows 0 to 4.
      infoPanel.add(applicationLabel, new GridBagConstraints(0, 0, 1, 1, 0.0,
         0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,
         5, 11, 5), 0, 0));
      infoPanel.add(applicationValue, new GridBagConstraints(1, 0, 1, 1, 1.0,
         0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,
         5, 11, 20), 0, 0));
      infoPanel.add(bootLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
         GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 11,
         5), 0, 0));
      infoPanel.add(bootValue, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
         GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 11,
         20), 0, 0));
      infoPanel.add(hardwareLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
         GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 11,
         5), 0, 0));
      infoPanel.add(hardwareValue, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0,
         GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 11,
         20), 0, 0));
      infoPanel.add(typeLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
         GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0,
         5, 11, 5), 0, 0));
      infoPanel.add(vendorLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0,
         GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0,
         5, 11, 5), 0, 0));
      infoPanel.add(typeValue, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0,
         GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 11,
         20), 0, 0));
      infoPanel.add(vendorValue, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0,
         GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 11,
         20), 0, 0));
      // The FPGA pair sits in columns 2 and 3 of the type row; its texts stay empty unless the
      // selected RIP type reports an FPGA version.
      infoPanel.add(fpgaLabel, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0,
         GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 11,
         5), 0, 0));
      infoPanel.add(fpgaValue, new GridBagConstraints(3, 3, 1, 1, 1.0, 0.0,
         GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 11,
         5), 0, 0));
      firmwarePanel.add(availableApplicationLabel, new GridBagConstraints(-1,
         -1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
         new Insets(5, 5, 5, 5), 0, 0));
      firmwarePanel.add(availableApplicationValue, new GridBagConstraints(-1,
         -1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
         GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 20), 0, 0));
      // The reset button shares the vendor row, spanning columns 2 and 3.
      infoPanel.add(resetRipButton, new GridBagConstraints(2, 4, 2, 1, 0.0, 0.0,
          GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 11,
          5), 0, 0));
      // A gridwidth of 0 is GridBagConstraints.REMAINDER, so the button ends the firmware row.
      firmwarePanel.add(loadFirmwareButton, new GridBagConstraints(-1, -1, 0, 1,
         1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
         5, 5, 5, 10), 0, 0));
      statusPanel.add(statusLine1, new GridBagConstraints(-1, 0, 1, 1, 1.0, 1.0,
         GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
         new Insets(5, 5, 5, 5), 0, 0));
      statusPanel.add(statusLine2, new GridBagConstraints(-1, 1, 1, 1, 1.0, 1.0,
         GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
         new Insets(5, 5, 5, 5), 0, 0));
      this.getContentPane().add(autoUpgradeCheckBox, new GridBagConstraints( -1,
         3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
         new Insets(11, 5, 11, 0), 0, 0));
      // Status panel also spans the remaining width, with a small vertical weight of 0.2 compared
      // with 1.0 for the panels above it.
      this.getContentPane().add(statusPanel, new GridBagConstraints(-1, 5, 0, 1,
         1.0, 0.2, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
         new Insets(11, 5, 11, 0), 0, 0));
   }

   //
   // Reads the RIP information and starts the polling thread.
   //
   @Override
   protected boolean initialize()
   {
      // Clears any status text left over from an earlier initialize.
      showStatusMsgs("","");

      // Get the MIB version number
      mibMajorVersion = controller.getAppliance().getMibMajorVersion();
      // The MIB major and minor numbers decide which OIDs and controls are used further down.
      mibMinorVersion = controller.getAppliance().getMibMinorVersion();
      Trace.logInfo("JPanelSettingsVersionsRips", "Initialize: MIB version is " + mibMajorVersion + "." + mibMinorVersion);
      vendorSupported = controller.isFeatureSupported("RipInteroperabilityFeature");
      // Upgradable column exists from MIB 1.9: 1.8 gives false, 1.9 and 2.0 give true.
      upgradableReported = (mibMajorVersion > 1 || (mibMajorVersion == 1 && mibMinorVersion >= 9));

      // Automatic RIP upgrade is offered only from MIB major version 2.
      autoUpgradeCheckBox.setVisible(mibMajorVersion >= 2);
      // Probe read of the file creation status; its value is not used, only whether the request
      // succeeds.
      try
      {
         Object[] attributes = new Object[1];
         attributes[0] = "valtarex.ds.dsManagement.dsServer.dsFileCreationStatus.0";
         AvrSnmpHelper.getValues(controller.getAsmpConnection(), attributes);
      }
      catch(ExceptionAsmpRequestFailed e)
      {
         // The attribute is not available: disable auto upgrade and
         // hide the LoadFirmware button
         autoUpgradeCheckBox.setEnabled(false);
         // An ASMP failure of the probe disables the auto upgrade box and hides the load button
         // for the rest of this panel's life; the other exception types below are only logged and
         // leave both controls as they are.
         loadFirmwareButton.setVisible(false);
      }
      catch(ExceptionInvalidArgument e)
      {
         Trace.logInfo("JPanelSettingsVersionsRips","initialize:ExceptionInvalidArgument - " + e.getMessage());
      }
      catch(ExceptionRequestFailed e)
      {
         Trace.logInfo("JPanelSettingsVersionsRips","initialize:ExceptionRequestFailed - " + e.getMessage());
      }
      catch (Exception e)
      {
          Trace.logInfo("JPanelSettingsVersionsRips","initialize:Exception - " + e.getMessage());
      }
      // The reset button needs the branding flag to be false, with true as its default when unset,
      // and MIB 1.10 or later: 1.10 passes, 1.9 fails.
      resetButtonAvailable = !AVWorksBranding.getBoolean("Ps2ResetButtonAvailableViewer", true) &&
    		  (mibMajorVersion > 1 || (mibMajorVersion == 1 && mibMinorVersion >= 10));
      resetRipButton.setVisible (resetButtonAvailable);
      // Vendor label and value are shown only when the vendor column is read.
      vendorLabel.setVisible(vendorSupported);
      vendorValue.setVisible(vendorSupported);


      try
      {
         // Prevent the same listener from being registered twice.
         if (ripIdListener != null)
         {
            // Without removal a second initialize would register a second listener and every
            // selection change would be handled twice.
            ripIdCombo.removeItemListener (ripIdListener);
            ripIdListener = null;
         }
         // Auto upgrade of RIPs is only available from MIB version 2 on
         if (mibMajorVersion >= 2)
         {
            if (autoUpgradeListener != null)
            {
               autoUpgradeCheckBox.removeItemListener(autoUpgradeListener);
               autoUpgradeListener = null;
            }

            // Listener is replaced on each initialize for the same reason as the RIP ID listener.
            autoUpgradeListener = new JPanelSettingsVersionsRips$EnableItemL (this);
            autoUpgradeCheckBox.addItemListener(autoUpgradeListener);
            InterfaceValueObject autoUpgradeReturnValues[] = new InterfaceValueObject[1];

            try
            {
               Object[] autoUpgradeObjs = new Object[1];
               autoUpgradeObjs[0] =
                  "valtarex.ds.dsManagement.dsPort.dsRipAutomaticUpgrade.0";
               // Reads the automatic upgrade setting; a value equal to autoUpgradeEnabled ticks
               // the box, any other value clears it.
               autoUpgradeReturnValues =
                  AvrSnmpHelper.getValues (controller.getAsmpConnection(), autoUpgradeObjs);

               autoUpgradeValue = (SnmpValueObject)autoUpgradeReturnValues[0];
               autoUpgradeCheckBox.setSelected (autoUpgradeValue.getInteger().
                                                compareTo (autoUpgradeEnabled) == 0);
            }
            catch (Exception ex)
            {
               // Returning false here skips loading the RIPs and starting the polling thread.
               controller.showException(null, getTraceContext(), null, ex);
               return false;
            }
         }

         logInfo ("initialize: Retrieving the RIP version information.");
         // rips must be filled first because loadRipIdsIntoComboBox iterates over it and the combo
         // items are built from it.
         rips = loadRipPortTable ();
         loadRipIdsIntoComboBox ();
         // For MIB 2 and later this stores null, which showSelectedItemInfo tolerates because each
         // Rip then has its own available version.
         ripTypes = loadRipUpgradeTable();

         // The listener is added after the combo model is built, so only the explicit selections
         // below reach it.
         ripIdListener = new JPanelSettingsVersionsRips$RipIdItemListener (this);
         ripIdCombo.addItemListener (ripIdListener);

         // With no RIP left the combo stays empty, selectedComboIndex stays -1 and the info fields
         // remain blank.
         if (rips.length > 0)
         {
            // Need to set it to -1 first otherwise ripIdListener doesn't notice
            // when we set it back to 0.
            ripIdCombo.setSelectedIndex (-1);
            ripIdCombo.setSelectedIndex (0);
         }

         // Limit the combo box width to the width of the info panel.
         int nTextFieldWidth = (int) infoPanel.getSize ().getWidth ();
         // The maximum width follows the info panel's current width, while the height keeps the
         // combo's preferred height.
         int nTextFieldHeight = (int) ripIdCombo.getPreferredSize ().getHeight ();
         ripIdCombo.setMaximumSize (new Dimension (nTextFieldWidth,
                                                   nTextFieldHeight));

         // Start the thread that will poll the SNMP agent and update the dynamic information
         // on the screen.
         logInfo ("initialize: Creating and starting data polling thread");
         // Polls every 5 seconds through updateDynamicInfo until suspended or stopped.
         pollThread = new JPanelSettingsVersionsRips$ThreadPollData (this);
         pollThread.start ();
      }
      catch (ExceptionAsmpRequestFailed ex)
      {
         // Grab the error code from the exception
         errorCode = ex.getErrorCode ();

         // Any failure makes initialize return false, leaving the polling thread unstarted.
         logError("initialize: " + ex.getMessage(), ex);
         return false;
      }
      catch (Exception ex)
      {
         logError("initialize: " + ex.getMessage(), ex);
         return false;
      }

      return true;
   }

   //
   // Called when the panel becomes the active tab.
   //
   @Override
   public boolean onSetActive()
   {
      // Swaps the dialog's buttons for this tab; onKillActive swaps them back.
      controller.showCloseButton();

      // Polling objects exist only once the panel reached panelState 103, so the thread is touched
      // only then.
      if (panelState == 103)
      {
         controller.setBusy (true);

         // Old upgrade messages are cleared because the next poll recomputes them.
         showStatusMsgs("","");

         // Have the poll thread reload all RIPs right away.
         m_bUpdate = true;
         // The busy cursor set above is cleared at the end of the next updateDynamicInfo, whether
         // or not the reload succeeds.
         pollThread.resumeThread ();

         // Ensure the thread immediately starts with its polling otherwise,
         // the user will have to wait through the current polling interval.
         pollThread.interrupt();
      }

      // The result of the superclass activation is passed back unchanged.
      boolean result = super.onSetActive ();

      return result;
   }

   //
   // Called when another tab becomes the active one.
   //
   @Override
   public boolean onKillActive()
   {
      // Always returns false, whatever the panel state.
      logInfo ("onKillActive() was called.");

      // Restores the cancel button replaced in onSetActive.
      controller.showCancelButton();
      if (panelState == 103)
      {
         // Stop the polling thread, the user is not looking at the dynamic
         // information at the moment.
         pollThread.suspendThread ();
         // Clears the busy cursor here in case the suspended thread never reaches the end of
         // updateDynamicInfo.
         controller.setBusy (false);
      }

      return false;
   }

   //
   // Called when the panel is about to be removed; stops the polling thread.
   //
   public void onDestroy()
   {
      logInfo ("onDestroy() was called.");

      // Stops polling only if it was started; afterwards panelState is 104.
      if (panelState == 103)
         pollThread.stopThread ();

      // Any poll or queued runnable checks for 103, so after this value they all do nothing.
      panelState = 104;

      try
      {
    	  // A failure to unregister is ignored, since the panel is going away anyway.
    	  AVWorksEventBroadcaster.removeListener(this);
      }
      catch (ExceptionInvalidArgument ex)
      {
      }
   }

   /**
    * While visible, events 2, 8 and 13, and event 10 for this controller's appliance, set
    * m_bUpdate so the next poll reloads the whole RIP table; while hidden, event 10 for this
    * appliance sets panelState to 101 instead.
    */
   public void doHandleEvent(Object source, int eventID)
   {
      boolean interactiveMode = AmpControllerAvr.interactiveMode;
      String methodName = "RipVersionsEventListenerInterface:doHandleEvent";
      Trace.logInfo(methodName, "Received event ID=" + eventID);
      if (isVisible())
      {
         // With interactiveMode off this returns right after flagging the reload, so the appliance
         // check below is never reached for these IDs.
         if (eventID == 8 || eventID == 2 || eventID == 13)
         {
            m_bUpdate = true;
            if (!interactiveMode)
               return;
         }
         // The short-circuit keeps the ApplianceInfo cast to event 10; other IDs return before the
         // source is cast.
         if (eventID != 10 ||
             ((ApplianceInfo)source).getID() != controller.getApplianceInfo().getID())
         {
            return;
         }
         m_bUpdate = true;
         if (!interactiveMode)
            return;
      }
      // Reached only while hidden, or with interactiveMode on; the cast is again limited to event
      // 10 by the short-circuit.
      if (eventID == 10 &&
          ((ApplianceInfo)source).getID() == controller.getApplianceInfo().getID())
      {
         panelState = 101;
      }
   }


   @Override
   protected boolean applyValues()
   {
      // Only MIB 2 and later has the automatic upgrade attribute; older appliances have nothing to
      // apply and succeed.
      if (controller.getAppliance().getMibMajorVersion().intValue() >= 2)
      {
         InterfaceValueObject[] setValueObjs = new InterfaceValueObject[1];

         try
         {
            VarBind autoUpgrade = new VarBind (
               "valtarex.ds.dsManagement.dsPort.dsRipAutomaticUpgrade.0");
            // A ticked box writes autoUpgradeEnabled, a cleared box writes autoUpgradeDisabled
            // into the value object read by initialize.
            autoUpgradeValue.setValue(autoUpgradeCheckBox.isSelected() ?
                                         autoUpgradeEnabled : autoUpgradeDisabled);
            setValueObjs[0] = autoUpgradeValue;


            // A failed set is shown to the user and makes applyValues return false.
            AvrSnmpHelper.setValues (controller.getAsmpConnection(), setValueObjs);
         }
         catch (Exception ex)
         {
            controller.showException(null, getTraceContext(), null, ex);
            return false;
         }
      }
      return true;
   }

   /**
    * Asks for confirmation and then writes 2 into the reset control column for the selected RIP's
    * table row; failures are reported, never thrown.
    */
   @SuppressWarnings("deprecation")
private void resetRip()
   {
      String dsrIqName = AVWorksBranding.getDsrIqName(true);
      // Three values for the confirmation text: cascade switch name, branded RIP name and server
      // name, in that order.
      Object args[] = new Object [3];

      args [0] = AVWorksBranding.getCascadeSwitchName(false);
      args [1] = dsrIqName;
      args [2] = AVWorksBranding.getServerName(true);
      String confirmText =
         MessageFormat.format(resources.getString("JPanelSettingsVersionsRips_Reset_Confirm"), args);
      // Modal yes/no dialog over the main frame; the answer decides whether anything is sent.
      int nResponse = JOptionPaneFixedSize.showConfirmDialog(controller.getMainFrame(),
          confirmText,
          getResourceString(resources,
                            "JPanelSettingsVersionsRips_Reset_Confirm_Title",
                            dsrIqNameArgs),
          JOptionPane.YES_NO_OPTION);

      // Only YES, which is 0, continues; NO and closing the dialog return without changes.
      if(nResponse == 1 || nResponse == -1) // 1=NO, -1=Window Close input
      {
         return;
      }

      // Get the selected RIP
      JPanelSettingsVersionsRips$Rip ripToLoad = getSelectedRipFromPortRipTable();

      Object[] OIDCodes = new Object[1];
      OIDCodes[0] =
          "valtarex.ds.dsManagement.dsPort.dsPortRipTable.dsPortRipTableEntry.dsPortRipTableRipResetControl";

      // The single value written to the reset control column.
      Object[] ObjectCodes =
         new Object[]
      {
         new Integer(2)
      };

      try
      {
         // The RIP's table index becomes the row suffix of the OID, so only the selected row is
         // written.
         AvrSnmpHelper.set (controller.getAsmpConnection(), OIDCodes, ObjectCodes,
                            ripToLoad.getIndex().toString());
      }
      catch (ExceptionAsmpRequestFailed ex)
      {
         // An ASMP failure shows a plain message with the agent's text added.
         String errMsg =
            MessageFormat.format(resources.getString(
               "JPanelSettingsVersionsRips_Unable_to_Reset_Rip"), dsrIqName);

         Message.show(this, errMsg + " " + ex.getMessage());
      }
      catch (Exception ex)
      {
         // Other failures go through the controller's exception dialog with a branded message.
         String errMsg =
            MessageFormat.format(resources.getString(
               "JPanelSettingsVersionsRips_Exception_while_Reset_Rip"), dsrIqName);

         controller.showException(null, getTraceContext(), errMsg, ex);
      }
   }

   /**
    * Enables reset only for RIP type 1, based on the Integer inside the type NameValue.
    */
   void enableResetRipButton (NameValue nvRipType)
   {
      boolean bEnable = false;
      // Only a RIP of type 1 may be reset.
      if (((Integer) nvRipType.getValue()).intValue() == 1)
         bEnable = true;
      enableResetRipButton (bEnable);
   }

   /**
    * Records the decision in resetRipAllowed as well, so setUpgradeStatusMsg can restore the
    * button after it was disabled during an upgrade or while offline.
    */
   private void enableResetRipButton (boolean enable)
   {
      resetRipButton.setEnabled (enable);
      resetRipAllowed = enable;
   }

   //
   // Returns the RIPs of the port RIP table that are not offline.
   //
   private JPanelSettingsVersionsRips$Rip[] loadRipPortTable()
      throws Exception
   {
      // Builds the column list, reads the whole port RIP table in one request and turns each row
      // into a Rip, leaving out offline rows when interactiveMode is off.
      boolean interactiveMode = AmpControllerAvr.interactiveMode;
      final String methodName = "loadRipPortTable";
      // Read from the appliance again here instead of using the mibMajorVersion field.
      int majorVersion = controller.getAppliance().getMibMajorVersion().intValue();

      // Columns 0 to 8 are always index, RIP ID, type, status, boot, application, hardware,
      // upgrade control and upgrade status, in this order.
      Object[] OIDCodes = null;
      Vector<String> vOIDCodes = new Vector<String>();
      vOIDCodes.add("valtarex.ds.dsManagement.dsPort.dsPortRipTable.dsPortRipTableEntry.dsPortRipTableIndex");
      vOIDCodes.add("valtarex.ds.dsManagement.dsPort.dsPortRipTable.dsPortRipTableEntry.dsPortRipTableRipId");
      vOIDCodes.add("valtarex.ds.dsManagement.dsPort.dsPortRipTable.dsPortRipTableEntry.dsPortRipTableRipType");
      vOIDCodes.add("valtarex.ds.dsManagement.dsPort.dsPortRipTable.dsPortRipTableEntry.dsPortRipTableRipStatus");
      vOIDCodes.add("valtarex.ds.dsManagement.dsPort.dsPortRipTable.dsPortRipTableEntry.dsPortRipTableRipBootImageVersion");
      vOIDCodes.add("valtarex.ds.dsManagement.dsPort.dsPortRipTable.dsPortRipTableEntry.dsPortRipTableRipAppImageVersion");
      vOIDCodes.add("valtarex.ds.dsManagement.dsPort.dsPortRipTable.dsPortRipTableEntry.dsPortRipTableRipHardwareVersion");
      vOIDCodes.add("valtarex.ds.dsManagement.dsPort.dsPortRipTable.dsPortRipTableEntry.dsPortRipTableRipUpgradeControl");
      vOIDCodes.add("valtarex.ds.dsManagement.dsPort.dsPortRipTable.dsPortRipTableEntry.dsPortRipTableRipUpgradeStatus");
      // Column 9 holds the failure reason below MIB 2 and the failure code from MIB 2; the Rip
      // receives either as its failure text.
      if (majorVersion < 2)
      {
         vOIDCodes.add("valtarex.ds.dsManagement.dsPort.dsPortRipTable.dsPortRipTableEntry.dsPortRipTableRipUpgradeFailReason");
         if (interactiveMode)
             vOIDCodes.add("valtarex.ds.dsManagement.dsPort.dsPortRipTable.dsPortRipTableEntry.dsPortRipTableRipUpgradeFailCode");
      }
      else
      {
         vOIDCodes.add("valtarex.ds.dsManagement.dsPort.dsPortRipTable.dsPortRipTableEntry.dsPortRipTableRipUpgradeFailCode");
      }
      // Optional columns follow the first ten columns in the order they are added.
      int iNextColumn = 0;
      // Optional columns start at 10 and take the next free number in the order they are added.
      int iVendorColumn = -1;
      if (vendorSupported)
      {
         vOIDCodes.add("valtarex.ds.dsManagement.dsPort.dsPortRipTable.dsPortRipTableEntry.dsPortRipTableRipVendor");
         // Example: vendor supported, Upgradable reported and MIB 2 give vendor 10, upgradable 11
         // and available firmware 12; without vendor support upgradable becomes 10 and available
         // firmware 11.
         iVendorColumn = 10 + iNextColumn++;
      }
      int iUpgradableColumn = -1;
      Trace.logInfo("JPanelSettingsVersionsRips", methodName + ":ReportsUpgradableRips is " + upgradableReported);
      if (upgradableReported)
      {
         vOIDCodes.add("valtarex.ds.dsManagement.dsPort.dsPortRipTable.dsPortRipTableEntry.dsPortRipTableRipUpgradable");
         iUpgradableColumn = 10 + iNextColumn++;
      }
      int iAvailableFwVersionColumn = -1;
      if (majorVersion >= 2)
      {
      	 vOIDCodes.add("valtarex.ds.dsManagement.dsPort.dsPortRipTable.dsPortRipTableEntry.dsPortRipTableAppVersionAvailable");
         iAvailableFwVersionColumn = 10 + iNextColumn++;
      }
      // The columns are fixed from here on; getTableValues returns one row per RIP with the values
      // in this column order.
      OIDCodes = vOIDCodes.toArray();

      // Each row is an array of value objects whose positions match OIDCodes.
      InterfaceValueObject[][] m_aRipTable = 
         AvrSnmpHelper.getTableValues (controller.getAsmpConnection(), OIDCodes);

      // When extracting the table information from the returned vector,
      // we create our wrapper here.
      Vector<JPanelSettingsVersionsRips$Rip> vTmpRipTable = new Vector<JPanelSettingsVersionsRips$Rip>(m_aRipTable.length);
      for (int iIter = 0; iIter < m_aRipTable.length; iIter++)
      {
         // Column 1 is the RIP ID string.
         String szId = m_aRipTable[iIter][1].toString();
         String szConnectedTo = "";
         // Never null: getConnectedTo falls back to the "None" resource text.
         szConnectedTo = getConnectedTo (szId);

         // The Rip's ID therefore reads "<RIP ID> : <connected to>", the form
         // getSelectedRipFromPortRipTable and reloadRips parse.
         String szIdConnected = szId + " : " + szConnectedTo;

         // Ensure the rip is not offline.
         NameValue nv = ((NameValue)m_aRipTable[iIter][3].getValue());
         // Status column 3 holds a NameValue whose value is an Integer.
         Integer status = (Integer)nv.getValue();
         // With interactiveMode off an offline row is skipped, so such a RIP never reaches the
         // combo box.
         if (status.equals(offlineStatus))
         {
            logInfo (methodName + ": The RIP " + szIdConnected +
                  " is OFFLINE and will not be included in the combo box.");
            if (!interactiveMode)
               continue;
         }

         // The table index, kept as an Integer, is what reloadRips matches RIPs by and what
         // row-specific requests use as OID suffix.
         SnmpValueObject indexObj = (SnmpValueObject)m_aRipTable[iIter][0];

         // The upgrade control value object is kept as is so the firmware load can set a new value
         // on it and send it back.
         JPanelSettingsVersionsRips$Rip ripInfo = new JPanelSettingsVersionsRips$Rip(
                           this,
                           indexObj.getInteger(),
                           szIdConnected,
                           (NameValue)m_aRipTable[iIter][2].getValue(), // type
                           nv,  // status
                           m_aRipTable[iIter][4].toString(), // boot version
                           m_aRipTable[iIter][5].toString(), // app version
                           m_aRipTable[iIter][6].toString(), // HW version
                           m_aRipTable[iIter][7],            // upgrade control
                           (NameValue)m_aRipTable[iIter][8].getValue(), // upgradeStatus
                           m_aRipTable[iIter][9].toString(), // upgrade failure reason
                           null
                           );
         vTmpRipTable.addElement(ripInfo);
         // The extra checks on the column number ensure the optional column was actually
         // requested.
         if (vendorSupported && iVendorColumn > 0)
         {
            ripInfo.setVendor((NameValue)m_aRipTable[iIter][iVendorColumn].getValue());
         }
         if (upgradableReported && iUpgradableColumn > 0)
         {
            // The upgradable column counts as true only when its Integer value is 2.
            ripInfo.setUpgradable(((Integer) ((NameValue)m_aRipTable[iIter][iUpgradableColumn].getValue()).getValue()).intValue() == 2);
         }
         // The Rip keeps its own available version only from MIB 2; older appliances take it from
         // ripTypes.
         if (mibMajorVersion >= 2 && iAvailableFwVersionColumn > 0)
         {
            ripInfo.setAvailableVers(m_aRipTable[iIter][iAvailableFwVersionColumn].toString());
         }
         if (interactiveMode)
             break;
      }

      // Copies the Vector into an array sized to the RIPs kept, which may be fewer than the table
      // rows.
      JPanelSettingsVersionsRips$Rip[] aRipList = new JPanelSettingsVersionsRips$Rip[vTmpRipTable.size()];
      vTmpRipTable.copyInto (aRipList);

      return aRipList;
   }

   //
   // Loads SmartRIP IDs into the RIP Id combobox at the top of the panel.
   //
   private void loadRipIdsIntoComboBox()
   {
   	// Builds one OrderedContent item per RIP, sorts them and installs them as a new model of the
   	// RIP ID combo box.
   	Vector<JPanelSettingsVersionsRips$OrderedContent> ripId = new Vector<JPanelSettingsVersionsRips$OrderedContent>(rips.length);
      for (int iIter = 0; iIter < rips.length; iIter++)
      {

    	String ripIdWithPort = "";

        // Prefix the RIP ID with its port number, e.g. "P2 : <RIP ID>".
    	String portNumber = getOnlineRipPortNum(rips[iIter].getId());
        // Example: port "2" and Rip ID "R1 : S1" give the item text "P2 : R1 : S1".
        ripIdWithPort = "P" + portNumber + " : " + rips[iIter].getId();
        Integer portNumberWithPType = null;
        try
        {
           // The port number is also the ordering value handed to OrderedContent.
           portNumberWithPType = Integer.decode(portNumber);
        }
        catch (java.lang.NumberFormatException e)
        {
           // An empty or non-numeric port, such as the "" that getOnlineRipPortNum returns when no
           // online row matches, gets 99 as its ordering value.
           portNumberWithPType = new Integer("99");
           Trace.logError("loadRipIdsIntoComboBox(): ", e.toString());
        }
        try
        {
           // A RuntimeException while wrapping one entry is logged and that entry is left out of
           // the list.
           ripId.add(new JPanelSettingsVersionsRips$OrderedContent(this, ripIdWithPort, portNumberWithPType));
        }
        catch (java.lang.RuntimeException rte)
        {
        	Trace.logError("JPanelSettingsVersionsRips: ", rte.toString());
        }
        if (AmpControllerAvr.interactiveMode)
            break;
      }

      try
      {
    	// Sorts with OrderedContent's own ordering; a failure is logged and leaves the list in
    	// table order.
    	Collections.sort(ripId);
      }
      catch (java.lang.RuntimeException rte)
      {
      	Trace.logError("JPanelSettingsVersionsRips: ", rte.toString());
      }
      // A new model replaces the old one entirely, so the combo always shows exactly the current
      // rips.
      DefaultComboBoxModel re = new DefaultComboBoxModel(ripId);
      ripIdCombo.setModel(re);
   }
   
   //
   // This method returns the physical port number that the indicated online RIP is connected to.
   //
   private String getOnlineRipPortNum (String ripId)
   {
	  // Reads the ID, input port and status columns of the port RIP table and returns the
	  // one-based port of the first online row whose ID begins the given RIP ID, or "" when none
	  // matches or the read fails.
	  boolean interactiveMode = AmpControllerAvr.interactiveMode;
      Object[] OIDCodes = null;
      String portNum = "";
      // The displayed port number is the reported input port plus 1.
      int offset = 1;
      int majorVersion = controller.getAppliance().getMibMajorVersion().intValue();
      Vector<String> vOIDCodes = new Vector<String>();
      // The three columns are read at positions 0, 1 and 2 of each row.
      vOIDCodes.add("valtarex.ds.dsManagement.dsPort.dsPortRipTable.dsPortRipTableEntry.dsPortRipTableRipId");
      vOIDCodes.add("valtarex.ds.dsManagement.dsPort.dsPortRipTable.dsPortRipTableEntry.dsPortRipTableInputPort");
      vOIDCodes.add("valtarex.ds.dsManagement.dsPort.dsPortRipTable.dsPortRipTableEntry.dsPortRipTableRipStatus");
      OIDCodes = vOIDCodes.toArray();

      try
      {
         // The whole table is read again for every call, so building the combo box costs one table
         // read per RIP.
         InterfaceValueObject[][] port =  AvrSnmpHelper.getTableValues (controller.getAsmpConnection(), OIDCodes);
         for (int i=0; i<port.length; i++)
         {
        	 String ripID = port[i][0].getString();
        	 String ripStatus = port[i][2].getValue().toString();
        	 // Online is decided by comparing the status text with the localized "Online" resource
        	 // string, ignoring case.
        	 String ripOnlineStatus = resources.getString("JPanelSettingsVersionsRips_Online");
        	 // startsWith works because the argument is "<RIP ID> : <connected to>", which begins
        	 // with the plain table ID.
        	 if(ripId.startsWith(ripID) && ripStatus.equalsIgnoreCase(ripOnlineStatus))
        	 {
        		 // Example: a reported input port of 0 gives "1" and 3 gives "4".
        		 portNum = Integer.toString(Integer.parseInt(port[i][1].getValue().toString())+offset);
        		 if (!interactiveMode)
                     break;         		
        	 }
        	 if (interactiveMode)
                 break;
         }
      }
      catch (Exception ex)
      {
    	  // Any failure, including an unparsable port value, yields "" and a log entry.
    	  portNum = "";
    	  Trace.logError("JPanelSettingsVersionsRips: ", ex.toString());
      }
      return portNum;
   }   

   //
   // Returns the hashtable of RipType objects keyed by the RipTypeIndex.
   //
   private Hashtable loadRipUpgradeTable() throws Exception
   {
      // Reads the RIP upgrade table below MIB 2 and maps each RIP type to a RipType holding its
      // available firmware version.
      boolean interactiveMode = AmpControllerAvr.interactiveMode;
      // The RIP upgrade table is only read below MIB version 2.
      if (mibMajorVersion >= 2)
      {
         // From MIB 2 the caller gets null instead of an empty table.
         return null;
      }

      // Read with the two columns in ripUpgradeOids.
      InterfaceValueObject[][] m_aRipUpgradeTable = 
           AvrSnmpHelper.getTableValues (controller.getAsmpConnection(), ripUpgradeOids);


      // A repeated type value replaces the earlier entry, so the last row for a type wins.
      Hashtable ripTypes = new Hashtable(m_aRipUpgradeTable.length);
      for (int iIter = 0; iIter < m_aRipUpgradeTable.length; iIter++)
      {
         NameValue typeValue = (NameValue) m_aRipUpgradeTable[iIter][0].getValue();
         JPanelSettingsVersionsRips$RipType ripType = new JPanelSettingsVersionsRips$RipType(this, typeValue,
               m_aRipUpgradeTable[iIter][1].toString());
         // Keyed by the type's Integer value, matching the key showSelectedItemInfo looks up with
         // the Rip's type.
         ripTypes.put((Integer)typeValue.getValue(), ripType);

         if (interactiveMode)
            break;
      }

      return ripTypes;
   }

   //
   // Shows the information of the selected RIP.
   //
   void showSelectedItemInfo(boolean bRipLastUpgradeWasInProgress, boolean bRipLastStatusWasOffline)
   {
      // Fills the info fields, button states and status lines from the selected Rip; the two flags
      // say whether the previous poll saw that RIP upgrading or offline, so the status message is
      // also refreshed once either state ends.
      boolean interactiveMode = AmpControllerAvr.interactiveMode;

      // selectedComboIndex is -1 until a combo selection reaches the listener or reloadRips.
      if (selectedComboIndex != -1)
      {
         // Looked up by RIP ID because combo positions do not match rips positions.
         JPanelSettingsVersionsRips$Rip selectedRip = getSelectedRipFromPortRipTable();
         logInfo ("RIP selected: " + selectedRip);

         applicationValue.setText(selectedRip.getAppVers());
         bootValue.setText(selectedRip.getBootVers());
         hardwareValue.setText(selectedRip.getHwVersion());
         NameValue ripType = selectedRip.getType();
         typeValue.setText(ripType.toString());
         // Reset starts from the type rule; later steps may turn it off again.
         enableResetRipButton (ripType);

         if (vendorSupported)
         {
            NameValue vendorNv = selectedRip.getVendor();
            vendorValue.setText(vendorNv.toString());
            // Logs the vendor as "name=value" through nvToString.
            logInfo (nvToString(vendorNv));
         }
         // The CMC type is recognised by its displayed text and gets the load button disabled when
         // interactiveMode is off.
         if (typeValue.getText().equals(resources.getString("JPanelSettingsVersionsRips_ENUM_CMC")))
         {
            loadFirmwareButton.setEnabled(false);
            logInfo ("RipType == CMC: Not Upgradeable");
            if (interactiveMode)
                loadFirmwareButton.setEnabled(true);
         }
         else
         {
            loadFirmwareButton.setEnabled(true);
         }
         // The Integer type value also serves as the ripTypes key further down.
         Integer type = (Integer)selectedRip.type.getValue();
         // Only types 7 and 9 show an FPGA row; for the rest both FPGA labels are emptied.
         if (type.intValue() == 9|| type.intValue() == 7) // RIP types that report an FPGA version
         {
             int ripIndex = selectedRip.getIndex();
             fpgaLabel.setText(resources.getString("JPanelSettingsVersionsRips_FPGA"));
             // Makes an extra table read on every refresh for these types.
             fpgaValue.setText(getFPGAVersion (ripIndex));
             if (interactiveMode)
             {
                fpgaLabel.setText("");
                fpgaValue.setText("");
             }
         }
         else
         {
            fpgaLabel.setText("");
            fpgaValue.setText("");
         }

         NameValue nvStatus = selectedRip.getStatus();
         // Offline is read from the RIP's status, in progress from its upgrade status, each
         // compared with its own constant.
         boolean bRipNowOffline = ( ((Integer)nvStatus.getValue()).equals(offlineStatus) );

         NameValue nvRipUpgradeStatus = selectedRip.getUpgradeStatus();
         boolean bRipNowInProgress =
            ( ((Integer)nvRipUpgradeStatus.getValue()).equals(upgradeInProgressStatus) );

         logInfo ("showSelectedItemInfo: bRipNowInProgress=" + bRipNowInProgress + "; " +
               "bPreviouslyInProgress=" + bRipLastUpgradeWasInProgress  + "; " +
               "bRipNowOffline=" + bRipNowOffline +  "; " +
               "bPreviouslyOffline=" + bRipLastStatusWasOffline + ".");

         // Update the status message related to the upgrade progress of the current RIP.
         if (bRipNowInProgress ||
             bRipLastUpgradeWasInProgress ||
             bRipNowOffline ||
             bRipLastStatusWasOffline)
         {
            // Example: the previous poll saw an upgrade in progress and this one sees
            // upgradeDoneStatus, so the done message is shown; with all four flags false the
            // existing status lines are left untouched.
            setUpgradeStatusMsg (nvStatus,
                                 nvRipUpgradeStatus,
                                 selectedRip.getUpgradeFailureReason());
            // Stores the current states on the Rip so the next refresh passes them back as the
            // previous ones.
            selectedRip.setUpgradeWasInProgress(bRipNowInProgress);
            selectedRip.setWasOffline(bRipNowOffline);
         }


         // The labelled block lets the first source of an available version found skip the rest.
         availableVersion:
         {
            // From MIB 2 the Rip's own available version is used and ripTypes is not consulted.
            if (selectedRip.getAvailableVers() != null)
            {
               availableApplicationValue.setText(selectedRip.getAvailableVers());
               if (!interactiveMode)
                  break availableVersion;
            }
            try
            {
               // ripTypes is null from MIB 2, so this lookup throws only if the Rip has no own
               // version; the exception is logged by the catch below.
               JPanelSettingsVersionsRips$RipType ripType2 = (JPanelSettingsVersionsRips$RipType)ripTypes.get(type);
               if (ripType2 != null)
               {
                  logInfo ("RipType(" + type + ") found: " + ripType2);
                  availableApplicationValue.setText(ripType2.getAvailableVers());
                  if (!interactiveMode)
                     break availableVersion;
               }
               // Reached when no available version was found: the fields are blanked and both load
               // and reset are disabled.
               logInfo ("Unknown RIP type returned (" + type + "), blanking out fields and disable load button");
               availableApplicationValue.setText("");
               showStatusMsgs("","");
               loadFirmwareButton.setEnabled(false);
               enableResetRipButton (false);
            }
            catch (Exception ex)
            {
               logError("showSelectedItemInfo: " + ex.getMessage(), ex);
            }
         }
         // Runs after the version steps, so a non-upgradable RIP ends with the load button
         // disabled and the not-upgradable message.
         if (!selectedRip.isUpgradable())
         {
            logInfo("Rip is not upgradable: disabling button and setting message ");
            showStatusMsgs(getResourceString(resources,"JPanelSettingsVersionsRips_Remote_RIP_Not_Upgradable", dsrIqNameArgs),"");
            loadFirmwareButton.setEnabled(false);
         }
         if (!interactiveMode)
            return;
      }

      // No RIP is highlighted.
      applicationValue.setText("");
      // With no selection, or interactiveMode on, every field is cleared and both buttons are
      // disabled.
      bootValue.setText("");
      hardwareValue.setText("");
      typeValue.setText("");
      vendorValue.setText("");
      availableApplicationValue.setText("");
      loadFirmwareButton.setEnabled(false);
      enableResetRipButton (false);
      showStatusMsgs("","");
   }

   //
   // Called by the poll thread to refresh the RIP information.
   //
   void updateDynamicInfo(boolean bUpdateRipInfo)
   {
      // Make sure it doesn't run when the thread is suspended or when dialog
      // is not showing
      if ((panelState == 103) && isShowing() && !loadingFirmware)
      {
         // A failed refresh is logged, and shown to the user only if the panel is still active,
         // showing and not loading firmware.
         try
         {
            if (bUpdateRipInfo)
            {
               // A full reload replaces rips and rebuilds the combo; m_bUpdate is cleared only
               // after the reload returned without an exception, so a failed reload is retried on
               // the next poll.
               reloadRips();
               m_bUpdate = false;
               if (AmpControllerAvr.interactiveMode)
                   updateSelectedRip();
            }
            else
               updateSelectedRip();
         }
         catch (ExceptionAsmpRequestFailed axe)
         {
            // ASMP failures get the branded "unable to read" text in front of the agent's message.
            logError("updateDynamicInfo: Exception updating dynamic info. "
                  + axe.getMessage() + ", m_nState =" + panelState, axe);
            if (panelState == 103 &&
                  isShowing() &&
                  !loadingFirmware)
            {
               String errMsg = getResourceString(resources,
                  "JPanelSettingsVersionsRips_Unable_to_Read_Rip",
                  dsrIqNameArgs);
               // The message box is shown from the polling thread.
               Message.show(controller.getMainFrame(), errMsg + " "
                     + axe.getMessage());
            }
         }
         catch (Exception ex)
         {
            logError("updateDynamicInfo: Exception updating dynamic info. "
                  + ex.getMessage() + ", m_nState =" + panelState, ex);
            if (panelState == 103 &&
                  isShowing() &&
                  !loadingFirmware)
            {
               // Other failures show only the exception text.
               Message.show(controller.getMainFrame(), ex.getMessage());
            }
         }

         // Whether or not we've loaded the RIPs correctly, we want to
         // reset the busy cursor here (i.e. if there is an exception
         // thrown above).
         controller.setBusy (false);
      }
   }

   /**
    * Reads the whole FPGA version column and returns the value in row ripIndex - 1; any failure
    * yields "".
    */
   private String getFPGAVersion (int ripIndex)
   {
      String fpgaVersion = "";
      Object OIDCodes[] = new Object[1];
      OIDCodes[0] = "valtarex.ds.dsManagement.dsPort.dsPortRipTable.dsPortRipTableEntry.dsPortRipTableRipFPGAVersion";
      try
      {
         InterfaceValueObject[][] FPGAVersionVO =  AvrSnmpHelper.getTableValues (controller.getAsmpConnection(), OIDCodes);
         // Example: table index 3 takes row 2, counting rows from 0.
         fpgaVersion = FPGAVersionVO[ripIndex-1][0].getValue().toString();
      }
      catch (Exception ex)
      {
         Trace.logInfo("JPanelSettingsVersionsRips:getFPGAVersion","Unable to retrieve FGPA version from appliance");
      }
      return fpgaVersion;
   }
   //
   // Retrieves dynamic information for the currently selected RIP.
   //
   private void updateSelectedRip()
      throws Exception
   {
      // Polls the current values of only the selected RIP, updates its Rip object on this thread
      // and queues showSelectedItemInfo for the Swing thread.
      boolean interactiveMode = AmpControllerAvr.interactiveMode;

      // Re-read on each poll; for MIB 2 and later this is null.
      Hashtable ripTypes = loadRipUpgradeTable();

      if (selectedComboIndex > -1)
      {
         // Guards against a combo position beyond the current rips array; the out-of-range case is
         // only logged.
         if (selectedComboIndex < rips.length)
         {
            JPanelSettingsVersionsRips$Rip selectedRip = getSelectedRipFromPortRipTable();
            // The RIP's table index is used as the OID row suffix of the single-row read below.
            Integer selectedRipIndex = selectedRip.getIndex();

            // Result positions follow this order: 0 application, 1 status, 2 upgrade status, 3
            // failure code or reason, 4 boot version, with interactiveMode off.
            ArrayList<String> attributeNameList = new ArrayList<String>();

            attributeNameList.add("valtarex.ds.dsManagement.dsPort.dsPortRipTable.dsPortRipTableEntry.dsPortRipTableRipAppImageVersion");
            attributeNameList.add("valtarex.ds.dsManagement.dsPort.dsPortRipTable.dsPortRipTableEntry.dsPortRipTableRipStatus");
            attributeNameList.add("valtarex.ds.dsManagement.dsPort.dsPortRipTable.dsPortRipTableEntry.dsPortRipTableRipUpgradeStatus");
            // From MIB 2 position 3 is the failure code; below MIB 2 it is the failure reason.
            if (mibMajorVersion >= 2)
            {
               attributeNameList.add("valtarex.ds.dsManagement.dsPort.dsPortRipTable.dsPortRipTableEntry.dsPortRipTableRipUpgradeFailCode");
               if (interactiveMode)
                   attributeNameList.add("valtarex.ds.dsManagement.dsPort.dsPortRipTable.dsPortRipTableEntry.dsPortRipTableRipUpgradeFailReason");
            }
            else
               attributeNameList.add("valtarex.ds.dsManagement.dsPort.dsPortRipTable.dsPortRipTableEntry.dsPortRipTableRipUpgradeFailReason");
            attributeNameList.add("valtarex.ds.dsManagement.dsPort.dsPortRipTable.dsPortRipTableEntry.dsPortRipTableRipBootImageVersion");


            // Retrieve the current values of the selected RIP
            InterfaceValueObject[] selectedRipResults =
               AvrSnmpHelper.getValues( controller.getAsmpConnection(),
                                        attributeNameList.toArray(),
                                        selectedRipIndex.toString() );
            // The Rip is changed here on the polling thread, before the Swing update below reads
            // it.
            selectedRip.setAppVers(selectedRipResults[0].toString());
            selectedRip.setStatus((NameValue)selectedRipResults[1].getValue());
            selectedRip.setUpgradeStatus((NameValue)selectedRipResults[2].getValue());
            selectedRip.setUpgradeFailureReason(selectedRipResults[3].toString());
            selectedRip.setBootVers(selectedRipResults[4].toString());

            // This method usually runs on the poll thread, so any access to the
            // GUI is done on the AWT Event thread.
            final JPanelSettingsVersionsRips$Rip finalSelectedRip = selectedRip;
            // Final copies so the anonymous Runnable can read them later on the Swing thread.
            final Hashtable finalRipTypes = ripTypes;

            Runnable runUpdate = new Runnable ()
            {
               public void run ()
               {
                  // Don't attempt the update if the panel is no longer active, or
                  // if the combo box popup is shown.
                  if ((panelState == 103) && isShowing() &&
                        !ripIdCombo.isPopupVisible() &&
                        !loadingFirmware)
                  {
                     // ripTypes is replaced only together with the display, so the GUI never pairs
                     // a new table with an old display.
                     JPanelSettingsVersionsRips.this.ripTypes = finalRipTypes;
                     showSelectedItemInfo(finalSelectedRip.wasUpgradeInProgress(),
                                          finalSelectedRip.wasOffline());
                  }
               }
            };
            // Queued; the checks inside run are repeated because the state may change before it
            // executes.
            SwingUtilities.invokeLater (runUpdate);
            if (!interactiveMode)
                return;
         }
         // This message should never appear
         logError ("runUpdate: Selected index=" + selectedComboIndex +
               ", returned from the RIP ID combobox is out of the " +
               "bounds of the m_aRipTable.length=" + rips.length);
      }
   }

   //
   // Updates the RIP objects with new static and dynamic info.
   //
   private void reloadRips() throws Exception
   {
      // Reads the table again off the Swing thread, keeps the selected RIP if it still exists and
      // then rebuilds the combo and display on the Swing thread.
      boolean interactiveMode = AmpControllerAvr.interactiveMode;
      final String methodName = "reloadRips";

      // If the appliance has a local SmartRip, it is contained in the PortRipTable.
      final JPanelSettingsVersionsRips$Rip[] aRipList =  loadRipPortTable();
      // Both reads happen before any state changes, so a failing read leaves rips and the combo as
      // they were.
      final Hashtable finalRipTypes = loadRipUpgradeTable();

      // With no selection the method skips to the plain reload at the end.
      if (selectedComboIndex > -1)
      {
         if (selectedComboIndex < rips.length)
         {
            // Set the new index to -1 which represents no selection; however,
            // if the RIP is present in the new array of rips then it keeps
            // its current position.
            int nNewIndex = -1;
            // Becomes false when the selected RIP is missing from the new table, which also drops
            // its previous upgrade flags.
            boolean bPrevSelectedRipExists = true;

            // Get the index from the currently selected RIP object and compare it with the
            // new index values to see if the selected RIP still exists.
            JPanelSettingsVersionsRips$Rip currentRip = getSelectedRipFromPortRipTable();
            // The selected RIP is identified by its table index, which stays valid across reloads
            // even if the combo order changes.
            Integer currentRipIndex = currentRip.getIndex();
            String szNewRipId = null;
            for(int iIter = 0; iIter < aRipList.length; iIter++)
            {
               // A RIP is matched by its table index, not by its ID. Its new combo position is
               // looked up after the combo box is rebuilt, since the sorted order may have changed.
               if (aRipList[iIter].getIndex().equals(currentRipIndex))
               {
                  // The old combo position is only a placeholder; the Swing runnable replaces it
                  // by searching the rebuilt combo for the RIP's ID.
                  nNewIndex = selectedComboIndex;
                  szNewRipId = aRipList[iIter].getId();
                  if (!interactiveMode)
                      break;
               }
               if (interactiveMode)
                   break;
            }

            if (nNewIndex == -1)
            {
               // The RIP has been removed from the table, so we need to inform the user.  Since
               // the RIP is no longer a valid choice, the default will be set to the first in the
               // vector of RIPs (if at least one RIP exists).
               bPrevSelectedRipExists = false;
               // Example: three RIPs remain, so the first combo entry is selected; none remain, so
               // -1 clears the selection.
               nNewIndex = aRipList.length > 0 ? 0 : -1;

               // The removal notice is shown only while the panel is active and visible.
               if (panelState == 103 &&
                     isShowing() &&
                     !loadingFirmware)
               {
                  Object args [] = new Object[2];
                  args[0] = AVWorksBranding.getDsrIqName(true);
                  args[1] = AVWorksBranding.getApplianceName(true);

                  String errMsg = getResourceString(resources,
                                                    "JPanelSettingsVersionsRips_selected_rip_removed",
                                                    args);
                  Message.show(controller.getMainFrame(), errMsg);
               }
            }

            // The variables below will be final since they will be accessed
            // from within the AWT event thread.
            final boolean bPrevRipExists = bPrevSelectedRipExists;
            // Final copies so the Runnable sees the values computed on this thread.
            final int nSelectedRipIndex = nNewIndex;
            final String szSelectedRipId = szNewRipId;

            Runnable runUpdate = new Runnable ()
            {
               public void run ()
               {
                  // Don't attempt the update if the panel is no longer active, or
                  // if the combo box popup is shown.
                  if ((panelState == 103) && isShowing() &&
                        !ripIdCombo.isPopupVisible() && !loadingFirmware)
                  {
                     // Get the upgrade state of the previously selected RIP so that
                     // the status message can be updated once the upgrade is done.
                     boolean bPreviouslyInProgress;
                     boolean bPreviouslyOffline;
                     // The flags come from the old Rip object, so an upgrade that ends during the
                     // reload still updates its status message.
                     if (bPrevRipExists)
                     {
                        JPanelSettingsVersionsRips$Rip previouslySelectedRip = getSelectedRipFromPortRipTable();
                        bPreviouslyInProgress = (previouslySelectedRip.wasUpgradeInProgress());
                        bPreviouslyOffline = (previouslySelectedRip.wasOffline());
                        if (AmpControllerAvr.interactiveMode)
                        {
                           bPreviouslyInProgress = false;
                           bPreviouslyOffline = false;
                        }
                     }
                     else
                     {
                        bPreviouslyInProgress = false;
                        bPreviouslyOffline = false;
                     }

                     // Replace the array of rips to include any deleted or added RIPs
                     // and repopulate the RIP IDs in the combo box.
                     rips = aRipList;
                     // rips and ripTypes are replaced before loadRipIdsIntoComboBox, which reads
                     // rips.
                     ripTypes = finalRipTypes;
                     loadRipIdsIntoComboBox();
                     // Makes the listener consume the event from the programmatic selection below,
                     // so it doesn't clear the status lines or reset the buttons;
                     // showSelectedItemInfo then redraws with the previous flags.
                     ignoreSelection = true;

                     // Update the selection in the combo box.
                     int nComboIndex = nSelectedRipIndex;
                     // szSelectedRipId is null when the RIP disappeared, and the fallback position
                     // chosen earlier is kept.
                     if (szSelectedRipId != null)
                     {
                        for (int i = 0; i < ripIdCombo.getModel().getSize(); i++)
                        {
                           // Example: the ID "R1 : S1" matches the item "P2 : R1 : S1", because
                           // that item ends with " : R1 : S1".
                           if (ripIdCombo.getModel().getElementAt(i).toString().endsWith(" : " + szSelectedRipId))
                           {
                              nComboIndex = i;
                              break;
                           }
                        }
                     }
                     // selectedComboIndex is written directly as well, since the listener may skip
                     // its own update.
                     ripIdCombo.setSelectedIndex(nComboIndex);
                     selectedComboIndex = nComboIndex;

                     showSelectedItemInfo(bPreviouslyInProgress,bPreviouslyOffline);
                  }
               }
            };
            // Run the update on the AWT Event thread.
            SwingUtilities.invokeLater (runUpdate);
            if (!interactiveMode)
                return;
         }
         logError (methodName + ": Selected index=" + selectedComboIndex +
               ", returned from the RIP ID combobox is out of the " +
               "bounds of the m_aRipTable.length=" + rips.length);
         if (!interactiveMode)
             return;
      }
      // The combo box is not currently populated
      logInfo (methodName + ": Retrieving the RIP version information.");
      // Reached when nothing is selected yet: installs the new table and selects the first RIP.
      Runnable runLoad = new Runnable ()
      {
         public void run ()
         {
            // rips is set before the combo is rebuilt because loadRipIdsIntoComboBox reads it.
            rips = aRipList;
            loadRipIdsIntoComboBox();
            ripTypes = finalRipTypes;
            if (rips.length > 0)
            {
               // Need to set it to -1 first otherwise ripIdListener doesn't notice
               // when we set it back to 0.
               ignoreSelection = false;
               // ignoreSelection is cleared first, so the listener handles this selection fully
               // and enables the load button.
               ripIdCombo.setSelectedIndex (-1);
               ripIdCombo.setSelectedIndex (0);
            }
         }
      };
      // Run the update on the AWT Event thread.
      SwingUtilities.invokeLater (runLoad);
   }


   // When set, the next selection change of the RIP ID combo box is ignored.
   boolean ignoreSelection = false;

   //
   // Returns the RIP object that corresponds to the selection in the RIP ID combo box.
   //
   JPanelSettingsVersionsRips$Rip getSelectedRipFromPortRipTable()
   {
      boolean interactiveMode = AmpControllerAvr.interactiveMode;

      // The combo box items carry the port number in front of the RIP ID, so the
      // selected RIP is found by comparing the RIP IDs.
      JPanelSettingsVersionsRips$Rip selectedRip = null;
      // Null when the combo is empty or has no selection.
      JPanelSettingsVersionsRips$OrderedContent ocRipIdItem = (JPanelSettingsVersionsRips$OrderedContent)ripIdCombo.getModel().getSelectedItem();

      if (ocRipIdItem == null)
      {
         return null;
      }

      String szSelectedId = ocRipIdItem.toString();
      // Example: "P2 : R1 : S1" keeps the text between the first and last colon, " R1 ", trimmed
      // to "R1".
      szSelectedId = szSelectedId.substring(szSelectedId.indexOf(":")+1, szSelectedId.lastIndexOf(":")).trim();

      // This has to be initialized to something
      selectedRip = rips[0];
      // If no ID matches, rips[0] is returned.
      for (int iIter = 0; iIter < rips.length; iIter++)
      {
         String szRipId = rips[iIter].getId();
         // Example: the Rip ID "R1 : S1" is cut at its last colon and trimmed to "R1", so both
         // sides compare as plain RIP IDs, ignoring case.
         szRipId = szRipId.substring(0, szRipId.lastIndexOf(":")).trim();
         if (szRipId.equalsIgnoreCase(szSelectedId))
         {
            selectedRip = rips[iIter];
            if (!interactiveMode)
                break;
         }
         if (interactiveMode)
             break;
      }//end for

      return selectedRip;
   }

   //
   // Sets the status line labels for RIP upgrades in progress, etc.
   //
   private void setUpgradeStatusMsg (NameValue nvStatus, NameValue nvUpgradeStatus,
         String szFailureReason)
   {
      // Shows the status lines and button states for the first matching case, in this order:
      // upgrade in progress, upgrade done, RIP offline, idle, upgrade required; with
      // interactiveMode off it returns after the first match.
      boolean interactiveMode = AmpControllerAvr.interactiveMode;
      final String methodName = "setUpgradeStatusMsg";

      // A null argument skips every case and ends in the error log below.
      if (nvStatus != null && nvUpgradeStatus != null && szFailureReason != null)
      {
         Integer ripStatus = (Integer) nvStatus.getValue();
         Integer upgradeStatus = (Integer) nvUpgradeStatus.getValue();

         // An upgrade in progress disables both load and reset.
         if (upgradeStatus.equals (upgradeInProgressStatus))
         {
            String firmwareUpgradeInProgress =
               getResourceString(resources,
                                 "JPanelSettingsVersionsRips_Firmware_Upgrade_In",
                                 dsrIqNameArgs);
            showStatusMsgs(firmwareUpgradeInProgress,"");
            loadFirmwareButton.setEnabled(false);
            enableResetRipButton (false);
            if (!interactiveMode)
                return;
         }

         // A finished upgrade puts the failure reason text on the second status line.
         if (upgradeStatus.equals (upgradeDoneStatus))
         {
            String str = getResourceString(resources,
                                     "JPanelSettingsVersionsRips_Firmware_Upgrade1",
                                     dsrIqNameArgs);
            showStatusMsgs(str, szFailureReason);
            loadFirmwareButton.setEnabled(true);
            // Reset returns to what the RIP type allowed, as stored in resetRipAllowed.
            enableResetRipButton (resetRipAllowed);
            if (!interactiveMode)
                return;
         }

         // Checked after the upgrade states, so a RIP that is offline during an upgrade shows the
         // upgrade message.
         if (ripStatus.equals (offlineStatus))
         {
            String ripIsOfflineMsg =
               getResourceString(resources,
                                 "JPanelSettingsVersionsRips_Rip_is_offline",
                                 dsrIqNameArgs);
            // When the RIP is offline, update status appropriately.
            showStatusMsgs(ripIsOfflineMsg,"");
            loadFirmwareButton.setEnabled(false);
            enableResetRipButton (false);
            if (!interactiveMode)
                return;
         }

         // An idle RIP clears both status lines and re-enables load, restoring reset from
         // resetRipAllowed.
         if (upgradeStatus.equals (idleUpgradeStatus))
         {
            showStatusMsgs("","");
            loadFirmwareButton.setEnabled(true);
            enableResetRipButton (resetRipAllowed);
            if (!interactiveMode)
                return;
         }

         // An upgrade-required RIP shows the notice but keeps load enabled so the user can start
         // it.
         if (upgradeStatus.equals (upgradeRequiredStatus))
         {
            String ripResourceId = "JPanelSettingsVersionsRips_Firmware_Upgrade";
            showStatusMsgs(getResourceString(resources, ripResourceId,
                                            dsrIqNameArgs),"");
            loadFirmwareButton.setEnabled(true);
            enableResetRipButton (resetRipAllowed);
         }
         if (!interactiveMode)
             return;
      }

      // With interactiveMode off this is reached only when an argument was null.
      logError (methodName  + ": " + "Invalid argument.  " + "nvStatus=" +
            nvStatus + ", nvUpgradeStatus=" + nvUpgradeStatus +
            " and szFailureReason=" + szFailureReason);
   }


   /**
    * Starts a separate thread that pauses polling, asks for confirmation and sends the
    * start-upgrade value for the selected RIP; nothing happens without a selection.
    */
   private void m_jbLoadFirmware_actionPerformed(ActionEvent e)
   {
      logInfo ("JPanelSettingsVersionsRips: Load Firmware button pressed.");

      if (selectedComboIndex > -1)
      {
         // The SNMP set and the 5 second sleep run on this thread, not on the Swing event thread.
         Thread loadThread = new Thread()
         {
            public void run()
            {
               // Guards against a combo position beyond rips; this case is only logged.
               if (selectedComboIndex < rips.length)
               {
                  try
                  {
                     // Polling is paused before the dialog so no refresh changes the selection
                     // while the user decides.
                     pollThread.suspendThread();
                     // prompt user to confirm load firmware to connected RIP
                     if( loadFirmwareConfirmedByUser() )
                     {
                        // Get the selected RIP
                        final JPanelSettingsVersionsRips$Rip ripToLoad = getSelectedRipFromPortRipTable();

                        // Prevent the updateDynamicInfo method from executing
                        // during a firmware load.
                        loadingFirmware = true;
                        controller.setBusy (true);
                        // Signal load firmware for our selected RIP
                        InterfaceValueObject[] retValues = new InterfaceValueObject[1];
                        // The Rip's own upgrade control value object already addresses its row, so
                        // changing its value and sending it targets that RIP.
                        retValues[0] = ripToLoad.getUpgradeControl();
                        retValues[0].setValue(startUpgradeValue);

                        // A failure here jumps to the catch blocks, which clear loadingFirmware
                        // and the busy cursor.
                        AvrSnmpHelper.setValues(controller.getAsmpConnection(),
                                                retValues);

                        // Status text and buttons are changed on the Swing thread; marking the RIP
                        // as in progress makes later refreshes report the upgrade until it ends.
                        SwingUtilities.invokeLater( new Runnable()
                        {
                           public void run()
                           {
                              // Display a message in the status line.
                              String firmwareUpgradeInProgress =
                                 getResourceString(resources,
                                 "JPanelSettingsVersionsRips_Firmware_Upgrade_In",
                                 dsrIqNameArgs);
                              showStatusMsgs(firmwareUpgradeInProgress,"");
                              loadFirmwareButton.setEnabled(false);
                              enableResetRipButton (false);

                              // In case the main poll thread calls reloadRips() while
                              // the RIP is in the in progress state, mark that an
                              // upgrade is in progress for this rip.
                              ripToLoad.setUpgradeWasInProgress(true);
                           }
                        });
                        // Cleared right after the request is sent, not when the upgrade ends; the
                        // in-progress state is then tracked by polling.
                        loadingFirmware = false;

                        // Strip the busy cursor.
                        controller.setBusy (false);
                     }
                     //Resume the pollThread:
                     if (panelState == 103 &&
                           isShowing())
                     {
                        // Waits 5 seconds before polling resumes, also after the user declined;
                        // polling stays suspended if the panel is no longer active and showing.
                        sleep(5000);
                        pollThread.resumeThread();
                     }
                     return;
                  }
                  catch (ExceptionAsmpRequestFailed axe)
                  {
                     // ASMP failures show a branded message with the agent's text while polling is
                     // paused.
                     logError("m_jbLoadFirmware_actionPerformed: Exception updating dynamic info. "
                           + axe.getMessage() + ", m_nState =" + panelState, axe);
                     if (panelState == 103 &&
                           isShowing())
                     {
                        // Pause the polling thread while the message is shown.
                        pollThread.suspendThread();
                        String errMsg = getResourceString(resources
                                          ,"JPanelSettingsVersionsRips_Load_RIP_Firmware_Failed",
                                          dsrIqNameArgs);
                        Message.show(controller.getMainFrame(), errMsg + " " + axe.getMessage());
                        //Resume the pollThread:
                        if (panelState == 103 &&
                              isShowing())
                        {
                           pollThread.resumeThread();
                        }
                     }

                     // In the event that we are not able to load the firmware,
                     // we need to enable the controls.
                     loadingFirmware = false;
                     // Re-enables the controls whatever happened, so a failed request doesn't
                     // leave the panel busy.
                     controller.setBusy (false);
                     return;
                  }
                  catch (Exception ex)
                  {
                     logError("m_jbLoadFirmware_actionPerformed: Exception attempting to load firmware. "
                           + ex.getMessage() + ", m_nState =" + panelState, ex);
                     if (panelState == 103 &&
                           isShowing())
                     {
                        // Pause the polling thread while the message is shown.
                        pollThread.suspendThread();
                        // Other failures go through the controller's exception dialog.
                        controller.showException(null, "AVR AMP panel", "", ex);

                        //Resume the pollThread:
                        if (panelState == 103 &&
                              isShowing())
                           pollThread.resumeThread();
                     }

                     // In the event that we are not able to load the firmware,
                     // we need to enable the controls.
                     loadingFirmware = false;
                     controller.setBusy (false);
                  }
                  if (!AmpControllerAvr.interactiveMode)
                      return;
               }
               // This message should never appear!
               logError ("m_jbLoadFirmware_actionPerformed: The selected index=" + selectedComboIndex +
                     ", returned from the " +
                     "RIP ID combobox is out of the bounds of the " +
                     "m_aRipTable.length=" + rips.length );
            }
         };
         // The action handler returns at once; the thread does the rest.
         loadThread.start();
      }
   }


   /**
    * Shows a yes/no dialog over this panel and returns true only for YES.
    */
   private boolean loadFirmwareConfirmedByUser()
   {
      final String methodName = "loadFirmwareConfirmedByUser";
      String confirmTitle, confirmText;
      boolean retVal = false;

      // prompt user to confirm loading the firmware
      confirmTitle =
         resources.getString("JPanelSettingsVersionsRips_Confirm_Load_Firmware");
      confirmText =
         getResourceString(resources,
	           "JPanelSettingsVersionsRips_Load_Firmware_Warning", dsrIqNameArgs);

      // Blocks the calling thread, here the firmware load thread, until the user answers.
      int nResponse = JOptionPaneFixedSize.showConfirmDialog(this,
         confirmText, confirmTitle,
         JOptionPane.YES_NO_OPTION);
      // JOptionPane returns 0 for YES; NO and closing the dialog give other values.
      if(nResponse == 0)  // 0=YES
      {
         logInfo(methodName + ": User confirmed load firmware for selected RIP...");
         retVal =  true;
         if (!AmpControllerAvr.interactiveMode)
            return retVal;
      }
      logInfo(methodName + ": User declined load firmware for selected RIP...");
      return retVal;
   }


   /**
    * Shows two status lines; an empty line is filled with a placeholder text painted in the
    * background colour, so the label still holds text but nothing is visible.
    */
   void showStatusMsgs(String status1, String status2)
   {
      // Get the color used in the foreground of the textual information
      // ('ID:' label), since we will be changing the foreground color
      // of the status labels later.
      Color foreground = ripIdLabel.getForeground();
      // Get the color used as the background of the 'status' labels
      // so an empty message is drawn invisibly.
      Color background = statusLine1.getBackground();
      // Non-empty text uses the foreground colour of the "ID:" label.
      Color c = foreground;
      // Blank means empty after trimming, so a string of spaces also counts as no message.
      if (status1.trim().length() == 0)
      {
         c = background;
         status1 = getResourceString(resources,
            "JPanelSettingsVersionsRips_Firmware_Upgrade_In",
            dsrIqNameArgs);
      }
      statusLine1.setForeground(c);

      if (status2.trim().length() == 0)
      {
         c = background;
         status2 = getResourceString(resources,
            "JPanelSettingsVersionsRips_Firmware_Upgrade_In",
            dsrIqNameArgs);
      }
      statusLine2.setForeground(c);


      // Text is set after the colours, using the placeholder for blank lines.
      statusLine1.setText(status1);
      statusLine2.setText(status2);
   }

   /**
    * Looks up what the RIP is connected to in the local databases and returns its parsed name, or
    * the "None" resource text when nothing is found or a lookup fails.
    */
   private String getConnectedTo(String szRipId)
   {
      String szSWName = null;
      // Get the device id of the currently selected appliance
      int nDevId = controller.getApplianceInfo().getID();
      logInfo("getConnectedTo: Getting connection information for RIP ID: " + szRipId +
            " on appliance: " + controller.getApplianceInfo().getName() +
            " with appliance ID=" + nDevId);

      InterfaceInfo rip = null;

      try
      {
         // Look up the RIP's InterfaceInfo in the database.
         rip = AvrDatabaseHelper.getInterfaceObjectFromDB(nDevId,szRipId);

         logInfo("getConnectedTo: InterfaceInfo for RIP ID=" + szRipId + ": " +
                 "Name=" + rip.getName() + ", ConnType=" + rip.getConnType() + ", ConnId=" + rip.getConnID());

         // Connection type 1 resolves the name through ServersDb, type 2 through AppliancesDb; any
         // other type leaves the name null.
         if (rip.getConnType() == 1)
         {
            logInfo("getConnectedTo: RIP ID: " + szRipId + " is connected to a SERVER.");
            // Server name by the connection ID stored for the RIP.
            szSWName = ServersDb.getServerInfo(rip.getConnID ()).getName();

         }
         else if (rip != null && rip.getConnType() == 2)
         {
            // RIP attached to an appliance, so we use the appliance id
            // to retrieve the name of the appliance and use it as the
            // owner of the RIP.
            logInfo("getConnectedTo: RIP ID: " + szRipId + " is connected to an SWITCH.");
            ApplianceInfo device = null;
            // Appliance name by the connection ID; a missing entry throws and ends in the catch
            // below.
            device = AppliancesDb.getApplianceInfo(rip.getConnID());
            szSWName = device.getName();
         }
      }
      catch (Exception e)
      {
         // No connection information was found; only log it.
         logInfo("getConnectedTo: Error getting connection information for RIP ID: " + szRipId + ".");
      }

      // When nothing is attached to the RIP, show "None".
      if (szSWName == null || szSWName.trim().length() == 0)
      {
         // Null or blank names become the localized "None" text.
         szSWName = resources.getString("JPanelSettingsVersionsRips_None");
         if (AmpControllerAvr.interactiveMode)
             szSWName = ConnectionPath.parseSwitchName(szSWName);
      }
      else
      {
         // Parse the name of the switch so we use its nickname.
         szSWName = ConnectionPath.parseSwitchName(szSWName);
      }

      // The returned text becomes the second half of the Rip ID after " : ".
      logInfo("getConnectedTo: Returning RIP ID: " + szRipId + " is connected to: " + szSWName);

      return szSWName;
   }

   //
   // Convenience method to return the name and value of the NameValue object.
   //
   private static String nvToString(NameValue nv)
   {
      // Gives "name=value" for a NameValue and the text "null" for a null reference.
      return ((nv != null) ? (nv.getName() + "=" + nv.getValue()) : "null");
   }

}//ends class JPanelSettingsVersionsRips
