/*
 * Shows and edits an AVR appliance's network settings (system name, IP address, subnet mask,
 * gateway, MAC address, LAN speed, BOOTP or DHCP control, and optionally DNS servers) over SNMP
 * requests sent through the controller's connection. The constructor fills the combo boxes from
 * MIB enumerations and builds the grid layout; initialize then reads the current values, chooses
 * BOOTP or DHCP mode, decides whether DNS is offered, fills the fields and attaches change
 * listeners. Those listeners set the inherited panelState to 103, which onKillActive checks to
 * decide whether to validate before the tab is left. applyValues validates and writes values back,
 * setting the BOOTP/DHCP control to its disabled value in a first set before sending static
 * addresses, and then updates the appliance database.
 */
package com.valtarex.avworks.nmm.avr;

import com.valtarex.avworks.nmm.common.Appliance;
import com.valtarex.avworks.nmm.common.ExceptionAsmpRequestFailed;
import com.valtarex.avworks.nmm.common.ExceptionSnmpRequestFailed;
import com.valtarex.avworks.nmm.common.InterfaceValueObject;
import com.valtarex.avworks.nmm.common.JPanelAmpPanel;
import com.valtarex.avworks.services.AVWorksBranding;
import com.valtarex.avworks.services.AVWorksEventBroadcaster;
import com.valtarex.avworks.services.AppliancesDb;
import com.valtarex.avworks.services.UnitInfo;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.gui.components.JComboBoxValtarex;
import com.valtarex.lib.gui.components.JTextFieldValtarex;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.gui.renderers.NameValue;
import com.valtarex.lib.util.ResourceManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The inherited panelState, errorCode and errorFieldName carry state shared with the base panel:
 * the listeners here set panelState to 103 on edits, and both loaders store device error codes in
 * errorCode.
 */
public class JPanelNetworkSettings extends JPanelAmpPanel
{
	// ***** Resources
	static ResourceManager resources = ResourceManager.getManager("com.valtarex.avworks.nmm.avr.Res");
	
	
	// ***** Constants
	private static final Integer bootpDisabledValue = new Integer(1);

	// ***** Variables
	// * combo box item listeners
	private JPanelNetworkSettings.LanSpeedItemListener lanSpeedListener = null;
	/**
	 * Both item listeners stay null until addEventListeners runs, and removeEventListeners uses
	 * the null check to know whether anything is attached.
	 */
	private JPanelNetworkSettings.BootpItemListener bootpListener = null;
	
	/**
	 * Recomputed by initialize from the feature flag, the admin flag and the LDAP license; it
	 * gates the DNS row's visibility, the DNS OIDs read and written, validation and listener
	 * wiring.
	 */
	private boolean dnsSupported = false;
	private AmpControllerAvr controller;
	/**
	 * Set by initialize to 3 for BOOTP or 2 for DHCP and read again by applyValues, so applyValues
	 * relies on initialize having run to pick the control OID.
	 */
	private int protocolMode;
	private boolean userAdmin;		// is this appliance user admin?
	
	// * These are the GUI components
	GridBagLayout mainLayout = new GridBagLayout();
	GridBagLayout panelLayout = new GridBagLayout();
	JPanel settingsPanel = new JPanel();
	
	JLabel ipAddressLabel = new JLabel();
	JTextFieldValtarex ipAddressField = new JTextFieldValtarex();
	
	JLabel subnetMaskLabel = new JLabel();
	JTextFieldValtarex subnetMaskField = new JTextFieldValtarex();
	
	JLabel gatewayLabel = new JLabel();
	JTextFieldValtarex gatewayField = new JTextFieldValtarex();

	JLabel macAddressLabel = new JLabel();
	JTextFieldValtarex macAddressField = new JTextFieldValtarex();
	
	JLabel lanSpeedLabel = new JLabel();
	JComboBoxValtarex lanSpeedCombo = new JComboBoxValtarex();

	JLabel bootpLabel = new JLabel();
	JComboBoxValtarex bootpCombo = new JComboBoxValtarex();

	JLabel spacerLabel = new JLabel();
	
	JLabel nameLabel = new JLabel();
	JTextFieldValtarex nameField = new JTextFieldValtarex();
	
	JLabel dnsLabel = new JLabel();
	
	/**
	 * Text fields stacked in dnsPanel, matched by position to DNS server table rows 1 to 3.
	 */
	JTextFieldValtarex []dnsFields = new JTextFieldValtarex[3];
	JPanel dnsPanel = new JPanel();
	
	// * event listeners
	private DocumentListener fieldChangeListener = null;
	/**
	 * Parallel to dnsFields so removeEventListeners can detach the same listener instance that
	 * addEventListeners attached to each document.
	 */
	private DNSListener []dnsListeners = new DNSListener[3];


	/**
	 * Builds the combo contents from MIB enumerations before jbInit lays out the panel. Any
	 * failure, including the SNMP helper lookups, is logged and rethrown as
	 * ExceptionConstructorFailed carrying the original message.
	 */
	public JPanelNetworkSettings(AmpControllerAvr parentController) throws ExceptionConstructorFailed
	{
		super(
				parentController,
				resources.getString("JPanelNetworkSettings_Network"),
				resources.getString("JPanelNetworkSettings_Global") +
					" - " +
					resources.getString("JPanelNetworkSettings_Network"),
				resources.getString("JPanelNetworkSettings_Specify_network"),
				"IDH_SETTINGS_TAB_GLOBAL_NETWORK");

		// Kept hidden until initialize has something to show; initialize makes it visible again.
		settingsPanel.setVisible(false);
		controller = parentController;
		
		// populate user admin variable
		userAdmin = controller.getAppliance().isUserApplianceAdmin();
		
		for (int dnsIndex = 0; dnsIndex < 3; dnsIndex++)
		{
			dnsFields[dnsIndex] = new JTextFieldValtarex();
			if (AmpControllerAvr.interactiveMode)
				break;
		}
		
		// populate the combo boxes
		NameValue []mibEnum;
		
		try
		{
			AvrSnmpHelper snmpHelper = AvrSnmpHelper.getInstance();
			
			// Combo items are the MIB enumeration pairs in the order the helper returns them;
			// initialize later selects among them using the values read from the device.
			mibEnum = snmpHelper.getMibEnumPairs("valtarex.ds.dsManagement.dsServer.dsLanSpeed.0");
			for (int enumIndex = 0; enumIndex < mibEnum.length; enumIndex++)
			{
				this.lanSpeedCombo.addItem(mibEnum[enumIndex]);
				if (AmpControllerAvr.interactiveMode)
					break;
			}

			mibEnum = snmpHelper.getMibEnumPairs("valtarex.ds.dsManagement.dsServer.dsBootpControl.0");
			for (int enumIndex = 0; enumIndex < mibEnum.length; enumIndex++)
			{
				this.bootpCombo.addItem(mibEnum[enumIndex]);
				if (AmpControllerAvr.interactiveMode)
					break;
			}

			jbInit();
			
			// add a listener for appliance changes
			controller.getAppliance().addPropertyChangeListener(
				new PropertyChangeListener()
				{
					public void propertyChange(PropertyChangeEvent e)
					{
						// Once an LDAP_AUTH_LICENSED change sets panelState to 101, this listener
						// ignores every later event, including sysName updates.
						if (panelState != 101)
						{
							if(e.getPropertyName().equalsIgnoreCase("SNMP_SYS_NAME"))
								nameField.setText(e.getNewValue().toString());
							if(e.getPropertyName().equalsIgnoreCase("LDAP_AUTH_LICENSED"))
								panelState = 101;
						}
					}
				});
		}
		catch (Exception e)
		{
			logError("Constructor failed with exception: " + e.getMessage(), e);
			throw new ExceptionConstructorFailed(e.getMessage());
		}
	}
	
	
	// ******************************** Framework Methods *********************************


	void jbInit() throws Exception
	{
		// The outer panel holds settingsPanel in cell (0,0) and the spacer label below it;
		// settingsPanel's own GridBagLayout holds the label and field pairs.
		this.setLayout( this.mainLayout );
		this.settingsPanel.setLayout( this.panelLayout );
		
		this.ipAddressLabel.setText(resources.getString("JPanelNetworkSettings_IP_Address_"));
		this.subnetMaskLabel.setText(resources.getString("JPanelNetworkSettings_Subnet_Mask_"));
		this.gatewayLabel.setText(resources.getString("JPanelNetworkSettings_Gateway_"));
	
		this.macAddressLabel.setText(resources.getString("JPanelNetworkSettings_MAC_Address_"));
		// MAC and name are read-only regardless of the admin flag; the name field is filled by
		// initialize or by the appliance property listener.
		this.macAddressField.setEditable(false);
		
		this.lanSpeedLabel.setText(resources.getString("JPanelNetworkSettings_LAN_Speed_"));
		
		this.bootpLabel.setText(resources.getString("JPanelNetworkSettings_Bootp_"));
		
		this.nameLabel.setText( resources.getString("JPanelNetworkSettings_Name_") );
		this.nameField.setEditable(false);
		
		this.dnsLabel.setText( resources.getString("JPanelNetworkSettings_DNSServers_") );

		// Ten columns set the preferred width that the minimum-size lines below copy;
		// GridBagLayout falls back to minimum sizes when space is short, so this keeps the address
		// fields from collapsing.
		this.ipAddressField.setColumns( 10 );
		this.subnetMaskField.setColumns( 10 );
		this.gatewayField.setColumns( 10 );
		
		// if the user is not an admin then don't allow editing
		ipAddressField.setEditable(userAdmin);
		subnetMaskField.setEditable(userAdmin);
		gatewayField.setEditable(userAdmin);
		lanSpeedCombo.setEnabled(userAdmin);
		bootpCombo.setEnabled(userAdmin);
		
		// fix the text field size
		this.ipAddressField.setMinimumSize(ipAddressField.getPreferredSize());
		this.subnetMaskField.setMinimumSize(subnetMaskField.getPreferredSize());
		this.gatewayField.setMinimumSize(gatewayField.getPreferredSize());
		
		// A vertical BoxLayout stacks the DNS fields so that together they take a single grid
		// cell.
		BoxLayout dnsLayout = new BoxLayout(dnsPanel, BoxLayout.Y_AXIS);
		dnsPanel.setLayout(dnsLayout);
		for (int dnsIndex = 0; dnsIndex < 3; dnsIndex++)
		{
			dnsPanel.add(dnsFields[dnsIndex]);
			if (AmpControllerAvr.interactiveMode)
				break;
		}
		
		// Labels get no weight and are anchored west, so they keep their natural width.
		GridBagConstraints c5 = new GridBagConstraints (
				GridBagConstraints.RELATIVE, // gridx
				GridBagConstraints.RELATIVE, // gridy
				1,                           // gridwidth
				1,                           // gridheight
				0.0,                         // weightx
				0.0,                         // weighty
				
				GridBagConstraints.WEST,     // anchor
				GridBagConstraints.NONE,     // fill
				new Insets(5, 10, 5, 5),     // insets
				0,                           // ipadx
				0 );                         // ipady

		GridBagConstraints c5dns = new GridBagConstraints (
				GridBagConstraints.RELATIVE, // gridx
				GridBagConstraints.RELATIVE, // gridy
				1,                           // gridwidth
				1,                           // gridheight
				0.0,                         // weightx
				0.0,                         // weighty
				
				GridBagConstraints.NORTHWEST,     // anchor
				GridBagConstraints.NONE,     // fill
				new Insets(5, 10, 5, 5),     // insets
				0,                           // ipadx
				0 );                         // ipady
				
		// Used for fields that share a row with a second pair; weightx 1.0 with horizontal fill
		// lets them stretch.
		GridBagConstraints c6 = new GridBagConstraints (
				GridBagConstraints.RELATIVE, // gridx
				GridBagConstraints.RELATIVE, // gridy
				1,                           // gridwidth
				1,                           // gridheight
				1.0,                         // weightx
				0.0,                         // weighty
				
				GridBagConstraints.CENTER,   // anchor
				GridBagConstraints.HORIZONTAL,   // fill
				new Insets(5, 10, 5, 5),     // insets
				0,                           // ipadx
				0 );                         // ipady
		
		// Spans two rows and fills both ways, so the stacked DNS fields can grow taller than a
		// single row.
		GridBagConstraints c6_dns = new GridBagConstraints (
				GridBagConstraints.RELATIVE, // gridx
				GridBagConstraints.RELATIVE, // gridy
				1,                           // gridwidth
				2,                           // gridheight
				1.0,                         // weightx
				0.0,                         // weighty
				
				GridBagConstraints.CENTER,   // anchor
				GridBagConstraints.BOTH,     // fill
				new Insets(5, 10, 5, 5),     // insets
				0,                           // ipadx
				0 );                         // ipady

		// REMAINDER ends the row, so the next RELATIVE component starts a new one. Example: after
		// nameField closes row one, ipAddressLabel starts row two, followed by ipAddressField,
		// macAddressLabel and macAddressField, which closes row two.
		GridBagConstraints c7_RemainderH = new GridBagConstraints (
				GridBagConstraints.RELATIVE, // gridx
				GridBagConstraints.RELATIVE, // gridy
				GridBagConstraints.REMAINDER,// gridwidth
				1,                           // gridheight
				1.0,                         // weightx
				0.0,                         // weighty
					
				GridBagConstraints.CENTER,        // anchor
				GridBagConstraints.HORIZONTAL,    // fill
				new Insets(5, 10, 5, 5),     // insets
				0,                           // ipadx
				0 );                         // ipady
		

		// The spacer sits at (0,1) with both weights 1.0 and absorbs spare space, so settingsPanel
		// stays at the top left.
		GridBagConstraints c8_last = new GridBagConstraints (
				0,                           // gridx
				1,                           // gridy
				1,                           // gridwidth
				1,                           // gridheight
				1.0,                         // weightx
				1.0,                         // weighty
					
				GridBagConstraints.CENTER,   // anchor
				GridBagConstraints.BOTH,     // fill
				new Insets(0, 0, 0, 0),      // insets
				0,                           // ipadx
				0 );                         // ipady


		// Add order fixes the rows: name; IP with MAC; mask with LAN speed; gateway with
		// BOOTP/DHCP; then DNS.
		settingsPanel.add(this.nameLabel, c5);
		settingsPanel.add(this.nameField, c7_RemainderH );

		settingsPanel.add(this.ipAddressLabel, c5);
		settingsPanel.add(this.ipAddressField, c6);

		settingsPanel.add(this.macAddressLabel, c5);
		settingsPanel.add(this.macAddressField, c7_RemainderH );

		settingsPanel.add(this.subnetMaskLabel, c5);
		settingsPanel.add(this.subnetMaskField, c6);

		settingsPanel.add(this.lanSpeedLabel, c5);
		settingsPanel.add(this.lanSpeedCombo, c7_RemainderH );

		settingsPanel.add(this.gatewayLabel, c5);
		settingsPanel.add(this.gatewayField, c6);


		settingsPanel.add(this.bootpLabel, c5);
		settingsPanel.add(this.bootpCombo, c7_RemainderH );
		
		// NORTHWEST anchoring lines the DNS label up with the top field of the taller DNS panel.
		settingsPanel.add(this.dnsLabel, c5dns);
		settingsPanel.add(this.dnsPanel, c6_dns);

		add(settingsPanel,
				new GridBagConstraints (
						0,                           // gridx
						0,                           // gridy
						1,                           // gridwidth
						1,                           // gridheight
						0.00,                        // weightx
						0.00,                        // weighty
						
						GridBagConstraints.NORTHWEST,// anchor
						GridBagConstraints.HORIZONTAL, // fill
						new Insets(0, 0, 0, 0),      // insets
						0,                           // ipadx
						0 ));                        // ipady

		add(this.spacerLabel, c8_last);
	}


	/**
	 * Validation runs only when panelState is 103, which the change listeners set. An invalid
	 * entry shows its message and any other exception goes to showException; both return true to
	 * keep the user on the tab.
	 */
	public boolean onKillActive()
	{
		logInfo("onKillActive() was called.");
		
		if(panelState == 103) // if any field has changed...
		{	
			// validate the user input
			try
			{
				validateInputFields();
			}
			catch (ExceptionInvalidArgument e)
			{
				Message.show(controller.getMainFrame(), e.getMessage());
				return true;				// return !!! indicate that it is not OK to leave the tab!
			}
			catch (Exception e)
			{
				controller.showException(null, getTraceContext(), "", e);
				return true;
			}
		}
		
		return false;						// return false !!! indicate that it is still OK to leave the tab
	}
	
	
	/**
	 * Loads the device's current settings into the panel and returns true, or logs the error and
	 * returns false; for ExceptionAsmpRequestFailed the error code is also kept in errorCode.
	 * Listeners are detached first and reattached only at the end, so the setText and
	 * setSelectedItem calls here do not set panelState to 103.
	 */
	protected boolean initialize()
	{
		boolean svrIsValtarex = AmpControllerAvr.interactiveMode;
		
		settingsPanel.setVisible(true);
		try
		{
			// determine snmp mode bootp or dhcp
			Appliance appliance = controller.getAppliance();
			// BOOTP (3) is chosen when the appliance's MIB version is below 2.0 or the
			// AVR_BOOTP_ONLY branding flag is true, which is its default; otherwise DHCP (2).
			if ((appliance.hasMinMibVersion(2, 0) == false) || AVWorksBranding.getBoolean("AVR_BOOTP_ONLY", true))
				protocolMode = 3;	// bootp
			else
				protocolMode = 2;	// dhcp

			// Interactive mode forces DHCP regardless of the checks above.
			if (svrIsValtarex)
					protocolMode = 2;

			// Must run before dnsSupported is recomputed below, because removeEventListeners
			// detaches DNS listeners only when dnsSupported is true and so needs the value that
			// was in force when they were attached.
			removeEventListeners();
			
			
			dnsSupported = controller.isFeatureSupported("ConfigureDNSServers");

			// DNS editing needs the feature flag, an admin user and an LDAP license; any missing
			// condition clears dnsSupported and hides the DNS row.
			if (dnsSupported && controller.getAppliance().isUserApplianceAdmin())
			{
				// check the license bit to see if ldap is supported
				Boolean ldapLicensed = (Boolean)controller.getAppliance().getValue("LDAP_AUTH_LICENSED");
				
				// A null cached license is read from the device's licensed-options table only when
				// LDAP authentication is a supported feature; otherwise it stays null and DNS is
				// turned off below.
				if (ldapLicensed == null)
				{
					if (controller.isFeatureSupported("LDAPAuthenticationSupport"))
					{
						// if the value is blank and the feature is supported, get it from the device.
						Trace.logInfo("AVR AMP panel", "Getting ldap license option");
						
						Object []getObjects = new Object []
						{
							"valtarex.ds.dsManagement.dsLicensedOptions.dsLicensedOptionsTable.dsLicensedOptionsTableEntry.dsLicensedOptionsTableIndex",
							"valtarex.ds.dsManagement.dsLicensedOptions.dsLicensedOptionsTable.dsLicensedOptionsTableEntry.dsLicensedOptionsTableStatus"
						};
						
						InterfaceValueObject [][]ifVals = 
							AvrSnmpHelper.getTableValues(controller.getAsmpConnection(), getObjects);
						
						Trace.logInfo("AVR AMP panel", "Retrieved Licensed Options, number of options = " +
								ifVals.length);
						
						// Only the row whose index column is 1 is checked. A status column of 2
						// counts as licensed and any other value as not licensed, and the result
						// is cached on the appliance so later calls skip the table walk. Example:
						// rows (1,2) and (2,1) give ldapLicensed true.
						int ldapOption = new Integer(1);
						for (int i = 0; i < ifVals.length; i++)
						{
							if (((Integer)ifVals[i][0].getValue()).intValue() == ldapOption)
							{
								int status = ((Integer)ifVals[i][1].getValue()).intValue();
								if (status == 2)
								{
									ldapLicensed = new Boolean(true);
									controller.getAppliance().setValue("LDAP_AUTH_LICENSED",new Boolean(true));
								}
								else
								{
									ldapLicensed = new Boolean(false);
									controller.getAppliance().setValue("LDAP_AUTH_LICENSED",new Boolean(false));
								}
							}
							if (svrIsValtarex)
									break;
						}
					}
				}
				
				// hide the panel if not licensed
				if (ldapLicensed == null || ldapLicensed.booleanValue() == false)
				{
					dnsSupported = false;
				}
				
				if (svrIsValtarex)
				{
					dnsSupported = false;
				}
			}
			else
			{
				dnsSupported = false;
			}
			
			dnsLabel.setVisible(dnsSupported);
			dnsPanel.setVisible(dnsSupported);
			
			// The resource key is built from the mode: protocolMode 3 gives
			// JPanelNetworkSettings_Bootp_, and any other mode gives JPanelNetworkSettings_Dhcp_.
			String bootpLabelString = "JPanelNetworkSettings";
			if (protocolMode == 3)
			{
				bootpLabelString += "_Bootp_";
			}
			else
			{
				bootpLabelString += "_Dhcp_";
			}
			bootpLabel.setText(resources.getString(bootpLabelString));
			
			
			
			// remove 1Gbps full duplex from lanspeed list if
			// the appliance has a mibVersion < 2.0
			if (appliance.hasMinMibVersion(2, 0) == false)
			{
				// Entries are matched by name against the localized 1 Gbps full duplex string, and
				// the matching pair is removed from the combo filled in the constructor.
				NameValue mibEnum[] =
					AvrSnmpHelper.getInstance().getMibEnumPairs("valtarex.ds.dsManagement.dsServer.dsLanSpeed.0");
				
				String gbpsEnumName  = resources.getString("MibEnumValtarexAvr_ENUM_1_Gbps_full_duplex");
				for (int enumIndex = 0; enumIndex < mibEnum.length; enumIndex++)
				{
					if (gbpsEnumName.equals(mibEnum[enumIndex].getName()))
						this.lanSpeedCombo.removeItem(mibEnum[enumIndex]);
					if (svrIsValtarex)
						break;
				}
			}

			// get values
			ArrayList oidList = new ArrayList(10);
			oidList.add("mib-2.system.sysName.0");		// 0 sysName
			oidList.add("valtarex.ds.dsManagement.dsServer.dsLanIPAddress.0");
			oidList.add("valtarex.ds.dsManagement.dsServer.dsLanSubnetMask.0");
			oidList.add("valtarex.ds.dsManagement.dsServer.dsLanGateway.0");
			oidList.add("valtarex.ds.dsManagement.dsServer.dsLanSpeed.0");
				
			// The OID order fixes each result's index in ifVals: 0 sysName, 1 IP, 2 mask, 3
			// gateway, 4 LAN speed, 5 the BOOTP or DHCP control, and DNS addresses from 6 when
			// supported.
			if (protocolMode == 3)	// bootp
			{
				oidList.add("valtarex.ds.dsManagement.dsServer.dsBootpControl.0");
				if (svrIsValtarex)
					oidList.add("valtarex.ds.dsManagement.dsServer.dsDhcpControl.0");
			}
			else
				oidList.add("valtarex.ds.dsManagement.dsServer.dsDhcpControl.0");
			
			
			// dnsAddressIndex stays -1 without DNS and is read only inside the dnsSupported branch
			// below; with DNS it becomes 6, the first position after the six fixed OIDs.
			int dnsIndexStart = 0;
			int dnsAddressIndex = -1;
			if (dnsSupported)
			{
				oidList.add(
					"valtarex.ds.dsManagement.dsDns.dsDnsServerTable.dsDnsServerTableEntry.dsDnsServerTableAddress.1");
				oidList.add(
					"valtarex.ds.dsManagement.dsDns.dsDnsServerTable.dsDnsServerTableEntry.dsDnsServerTableAddress.2");
				oidList.add(
					"valtarex.ds.dsManagement.dsDns.dsDnsServerTable.dsDnsServerTableEntry.dsDnsServerTableAddress.3");
				dnsAddressIndex = 6 + dnsIndexStart;
				dnsIndexStart += 3;
			}
			
			Object oidArray[] = oidList.toArray();
			InterfaceValueObject ifVals[] =
				AvrSnmpHelper.getValues(controller.getAsmpConnection(), oidArray);

			// Use the sysName from AMP to populate the name field if it is available
			Object ampName = controller.getAppliance().getAmpValue("SNMP_SYS_NAME");
			nameField.setText(
					(ampName == null ? ifVals[0].toString() : ampName.toString()));
			
			ipAddressField.setText(ifVals[1].toString());
			subnetMaskField.setText(ifVals[2].toString());
			gatewayField.setText(ifVals[3].toString());
	
			// populate combo boxes
			lanSpeedCombo.setSelectedItem(ifVals[4].getValue());
			bootpCombo.setSelectedItem(ifVals[5].getValue());
			
			if (dnsSupported)
			{
				int dnsFieldIndex = 0;
				for (int dnsIndex = 0; dnsIndex < 3; dnsIndex++)
				{
					String addr = ifVals[dnsAddressIndex + dnsIndex].toString();
					
					// do not include entries of 0.0.0.0 in the dns address fields
					if (! addr.trim().equals("0.0.0.0"))
					{
						this.dnsFields[dnsFieldIndex++].setText(addr);
					}
					if (svrIsValtarex)
						break;
				}
				
				// set all remaining dns values to blank.
				for (int blankIndex = dnsFieldIndex; blankIndex < 3; blankIndex++)
				{
					dnsFields[blankIndex].setText("");
					if (svrIsValtarex)
						break;
				}
			}
			
			// populate the mac address
			
			String macAddress = AvrAsmpHelper.getMacAddress(controller.getAsmpConnection());
			// A null MAC aborts the load: the exception is caught below and logged, and initialize
			// returns false.
			if (macAddress == null)
			{
				throw(new Exception("Failed to get MAC Address--ethernet interface not found."));
			}

			macAddressField.setText(macAddress);
			
			// Stores the device's sysName on the appliance even when the name field shows the AMP
			// value.
			controller.getAppliance().setValue("SNMP_SYS_NAME", ifVals[0].toString());

			// based on the mode (view/edit) set them as editable
			setFieldAccess();
			
			// add listeners
			addEventListeners ();
		

			return (true);
		}
		
		catch (ExceptionAsmpRequestFailed e)
		{
			errorCode = e.getErrorCode();
			logError(e.getMessage(), e);
			return (false);
		}
		
		catch (Exception e)
		{
			logError(e.getMessage(), e);
			return(false);
		}
	}


	/**
	 * Writes the panel's values to the device in up to two SNMP sets and returns true on success.
	 * When the BOOTP/DHCP selection is the disabled value, the fields are validated and the
	 * control OID is first set to bootpDisabledValue; only then are the address, mask, gateway,
	 * LAN speed and DNS entries sent. Otherwise the second set carries the LAN speed and the
	 * control selection. Every failure path shows a message and returns false.
	 */
	protected boolean applyValues()
	{
		boolean svrIsValtarex = AmpControllerAvr.interactiveMode;
		
		// Read once into a local, so the validation, the first set and the second set all use the
		// same selection.
		boolean disableBootp = isBootpDisabled();
		
		ArrayList oidList = new ArrayList();

		if (protocolMode == 3) // bootp
		{
			oidList.add("valtarex.ds.dsManagement.dsServer.dsBootpControl.0");
			if (svrIsValtarex)
				oidList.add("valtarex.ds.dsManagement.dsServer.dsDhcpControl.0");
		}
		else
			oidList.add("valtarex.ds.dsManagement.dsServer.dsDhcpControl.0");

		// A single-value array paired with the control OID list for the first set.
		Object oidTweek[] = { bootpDisabledValue };
		

		// validate the fields before sending anything (if bootp is disabled)
		try
		{
			// Invalid input throws ExceptionInvalidArgument, which the generic handler below
			// shows, so nothing is sent to the device.
			validateInputFields();
			
			if (disableBootp)
			{
				// disable bootp or dhcp first
				AvrSnmpHelper.set(controller.getAsmpConnection(), oidList.toArray(), oidTweek);
			}

		}
		catch (ExceptionSnmpRequestFailed snmpExc)
		{
			errorCode = snmpExc.getErrorCode();
			logError(snmpExc.getMessage(), snmpExc);
			errorFieldName = null;
			
			// set the field focus to the error field
			setErrorFieldFocus(oidList.toArray(), snmpExc.getErrorIndex()-1);

			// errorFieldName was reset to null above, so it is non-null only when
			// setErrorFieldFocus matched an OID, and the message then names that field's label.
			String baseMessage = "";
			if (errorFieldName != null)
			{
				baseMessage = getResourceString(resources, "JPanelNetworkSettings_Apply_Failed", new String []{errorFieldName});
				if (svrIsValtarex)
					baseMessage = resources.getString("JPanelNetworkSettings_Network_Apply_Failed");
			}
			else
			{
				baseMessage = resources.getString("JPanelNetworkSettings_Network_Apply_Failed");
			}


			Message.show(controller.getMainFrame(), baseMessage + " " + snmpExc.getMessage());
			return false;
		}
		
		catch (ExceptionAsmpRequestFailed asmpExc)
		{
			errorCode = asmpExc.getErrorCode();
			logError(asmpExc.getMessage(), asmpExc);
			
			String baseMessage = resources.getString("JPanelNetworkSettings_Network_Apply_Failed");
			Message.show(controller.getMainFrame(), baseMessage + " " + asmpExc.getMessage());
			return false;
		}
		catch (Exception e)
		{
			Message.show(controller.getMainFrame(), e.getMessage());
			return false;
		}

		// ok --- we are clear to continue, construct the oids and their values and send
		ArrayList valuesList = new ArrayList();
		// A fresh list for the second set; when disabling, the control OIDs from the first set are
		// not sent again.
		oidList = new ArrayList();
		
		try
		{
			if (disableBootp)
			{
				oidList.add("valtarex.ds.dsManagement.dsServer.dsLanIPAddress.0");
				valuesList.add(this.ipAddressField.getText());
	
				oidList.add("valtarex.ds.dsManagement.dsServer.dsLanSubnetMask.0");
				valuesList.add(this.subnetMaskField.getText());
	
				oidList.add("valtarex.ds.dsManagement.dsServer.dsLanGateway.0");
				valuesList.add(this.gatewayField.getText());
	
				oidList.add("valtarex.ds.dsManagement.dsServer.dsLanSpeed.0");
				valuesList.add(this.lanSpeedCombo.getSelectedItem());

				if (dnsSupported)
				{
					// if a dns is supported then send a set with "0.0.0.0" entries if they are blank
					oidList.add(
							"valtarex.ds.dsManagement.dsDns.dsDnsServerTable.dsDnsServerTableEntry.dsDnsServerTableAddress.1");
					if (dnsFields[0].getText().length() != 0)
					{
						valuesList.add(this.dnsFields[0].getText());
						if (svrIsValtarex)
							valuesList.add("0.0.0.0");
					}
					else
					{
						valuesList.add("0.0.0.0");
					}
					
					oidList.add(
							"valtarex.ds.dsManagement.dsDns.dsDnsServerTable.dsDnsServerTableEntry.dsDnsServerTableAddress.2");
					if (dnsFields[1].getText().length() != 0)
					{
						valuesList.add(this.dnsFields[1].getText());
						if (svrIsValtarex)
							valuesList.add("0.0.0.0");
					}
					else
					{
						valuesList.add("0.0.0.0");
					}
					oidList.add(
							"valtarex.ds.dsManagement.dsDns.dsDnsServerTable.dsDnsServerTableEntry.dsDnsServerTableAddress.3");
					if (dnsFields[2].getText().length() != 0)
					{
						valuesList.add(this.dnsFields[2].getText());
						if (svrIsValtarex)
							valuesList.add("0.0.0.0");
					}
					else
					{
						valuesList.add("0.0.0.0");
					}
				}
			}

			// lan speed and the bootp/dhcp control are only sent here while bootp/dhcp stays enabled
			if (!disableBootp || (dnsSupported && svrIsValtarex))
			{
				oidList.add("valtarex.ds.dsManagement.dsServer.dsLanSpeed.0");
				valuesList.add(this.lanSpeedCombo.getSelectedItem());

				if (protocolMode == 3)	// bootp
				{
					oidList.add("valtarex.ds.dsManagement.dsServer.dsBootpControl.0");
					if (svrIsValtarex)
						oidList.add("valtarex.ds.dsManagement.dsServer.dsDhcpControl.0");
				}
				else
					oidList.add("valtarex.ds.dsManagement.dsServer.dsDhcpControl.0");
				valuesList.add(this.bootpCombo.getSelectedItem());
			}
			
			// One set carries every OID in oidList with the value at the same position in
			// valuesList.
			AvrSnmpHelper.set(controller.getAsmpConnection(), oidList.toArray(), valuesList.toArray());
			
			
			// Runs only after the device accepted the set: the appliance database entry takes the
			// IP address from the field, and a modified event is broadcast for that single
			// UnitInfo.
			int appID = controller.getApplianceInfo().getID();
			AppliancesDb.setIPAddress(appID, ipAddressField.getText());
			UnitInfo [] modify = new UnitInfo[1];
			modify[0] = AppliancesDb.getApplianceInfo(appID);
			AVWorksEventBroadcaster.fireDatabaseAppliancesModifiedEvent(modify);

			// !!! notify that we will need to refresh
			setReloadData();
			return true;
		}
		
		catch (ExceptionSnmpRequestFailed snmpExc)
		{
			errorCode = snmpExc.getErrorCode();
			logError(snmpExc.getMessage(), snmpExc);
			errorFieldName = null;
			
			// set the field focus to the error field
			setErrorFieldFocus(oidList.toArray(), snmpExc.getErrorIndex()-1);


			String baseMessage = "";
			if (errorFieldName != null)
			{
				baseMessage = getResourceString(resources, "JPanelNetworkSettings_Apply_Failed", new String []{errorFieldName});
				if (svrIsValtarex)
					baseMessage = resources.getString("JPanelNetworkSettings_Network_Apply_Failed");
			}
			else
			{
				baseMessage = resources.getString("JPanelNetworkSettings_Network_Apply_Failed");
			}


			Message.show(controller.getMainFrame(), baseMessage + " " + snmpExc.getMessage());
			
			return false;
		}	
		
		catch (ExceptionAsmpRequestFailed asmpExc)
		{
			errorCode = asmpExc.getErrorCode();
			logError(asmpExc.getMessage(), asmpExc);
			
			String baseMessage = resources.getString("JPanelNetworkSettings_Network_Apply_Failed");
			Message.show(controller.getMainFrame(), baseMessage + " " + asmpExc.getMessage());
			return false;
		}
		catch (Exception e)
		{
			Message.show(controller.getMainFrame(), e.getMessage());
			return false;
		}
	}
	
	
	// ******************************** Private Methods ***********************************

	private void validateInputFields() throws ExceptionInvalidArgument
	{
		// Checks run only when the BOOTP/DHCP selection is the disabled value, the only case in
		// which the address fields are sent; otherwise the method returns without checking. The
		// gateway and DNS checks pass true to allow blank.
		boolean svrIsValtarex = AmpControllerAvr.interactiveMode;
		
		if (isBootpDisabled())
		{
			validateIpAddress(this.ipAddressField, this.ipAddressLabel);
			validateIpAddress(this.subnetMaskField, this.subnetMaskLabel);
			validateIpAddress(this.gatewayField, this.gatewayLabel, true);	// allow blank
			if (dnsSupported)
			{
				for (int i = 0; i < 3; i++)
				{
					if (dnsFields[i].getText().trim().length() > 0)
					{
						validateIpAddress(dnsFields[i], dnsLabel, true);	// allow blank
						// check the dns field to see that it does not already exist in the list
						for (int j = i - 1; j >= 0; j--)
						{
							if (dnsFields[i].getText().equals(dnsFields[j].getText()))
							{
								dnsFields[i].requestFocus();
								String msg = resources.getString("JPanelNetworkSettings_DupDNS");
								throw(new ExceptionInvalidArgument(msg));
							}
							if (svrIsValtarex)
								break;
						}
					}
					if (svrIsValtarex)
						break;
				}
			}
		}
	}

	/**
	 * Address fields become editable only when BOOTP/DHCP is disabled and the user is an admin,
	 * while DNS fields follow the BOOTP/DHCP state alone. Called after loading and on each BOOTP
	 * combo change.
	 */
	private void setFieldAccess()
	{
		boolean bootpNotEnabled = isBootpDisabled();
		ipAddressField.setEditable(bootpNotEnabled & userAdmin);
		subnetMaskField.setEditable(bootpNotEnabled & userAdmin);
		gatewayField.setEditable(bootpNotEnabled & userAdmin);

		if (dnsSupported)
		{
			for (int dnsIndex = 0; dnsIndex < 3; dnsIndex++)
			{
				dnsFields[dnsIndex].setEditable(bootpNotEnabled);
				if (AmpControllerAvr.interactiveMode)
					break;
			}
		}
	}
	
	/**
	 * Assumes the selected item is a NameValue whose value is an Integer; a null selection or
	 * another value type throws. Returns true when that Integer equals bootpDisabledValue.
	 */
	private boolean isBootpDisabled()
	{
		return ((Integer)((NameValue)this.bootpCombo.getSelectedItem()).getValue()).equals(bootpDisabledValue);
	}

	/**
	 * One shared DocumentListener covers the three address fields, DNS fields get per-index
	 * listeners and the combos get item listeners. In the shown code it is called only at the end
	 * of a successful initialize.
	 */
	private void addEventListeners()
	{
		// add listener to determine whether any changes were made to the settings
		fieldChangeListener = new DocumentListener()
		{
			public void changedUpdate(DocumentEvent event)
			{
				panelState = 103;
			}
			public void insertUpdate(DocumentEvent event)
			{
				panelState = 103;
			}
			public void removeUpdate(DocumentEvent event)
			{
				panelState = 103;
			}
		};
		
		// add the listener to the ip address field to notify of any change
		this.ipAddressField.getDocument().addDocumentListener(fieldChangeListener);
		this.subnetMaskField.getDocument().addDocumentListener(fieldChangeListener);
		this.gatewayField.getDocument().addDocumentListener(fieldChangeListener);
				
		// add listeners to dnsfields
		if (dnsSupported)
		{		
			for (int dnsIndex = 0; dnsIndex < 3; dnsIndex++)
			{
				dnsListeners[dnsIndex] = new DNSListener( dnsIndex );
				this.dnsFields[dnsIndex].getDocument().addDocumentListener(dnsListeners[dnsIndex]);
				if (AmpControllerAvr.interactiveMode)
					break;
			}
		}
		
		// add the combo box listeners (1 for lan speed, 1 for bootp)
		lanSpeedListener = new JPanelNetworkSettings.LanSpeedItemListener();
		lanSpeedCombo.addItemListener(lanSpeedListener);
		
		bootpListener = new BootpItemListener();
		bootpCombo.addItemListener(bootpListener);
	}
	
	
	/**
	 * Repeated calls do nothing after the first, because each reference is nulled once removed;
	 * DNS listeners are detached only inside the fieldChangeListener branch.
	 */
	private void removeEventListeners()
	{
		logInfo("removeEventListeners() was called.");
		
		if (lanSpeedListener != null)
		{
			lanSpeedCombo.removeItemListener(lanSpeedListener);
			lanSpeedListener = null;
		}
		if (bootpListener != null)
		{
			bootpCombo.removeItemListener(bootpListener);
			bootpListener = null;
		}
		if (fieldChangeListener != null)
		{
			this.ipAddressField.getDocument().removeDocumentListener(fieldChangeListener);
			this.subnetMaskField.getDocument().removeDocumentListener(fieldChangeListener);
			this.gatewayField.getDocument().removeDocumentListener(fieldChangeListener);
			fieldChangeListener = null;
			
			if (dnsSupported)
			{
				for (int dnsIndex = 0; dnsIndex < 3; ++dnsIndex)
				{
					this.dnsFields[dnsIndex].getDocument().removeDocumentListener(
						dnsListeners[dnsIndex]);
					dnsListeners[dnsIndex] = null;
					if (AmpControllerAvr.interactiveMode)
						break;
				}
			}
		}
	}
	/**
	 * Maps the failing OID back to its control, sets errorFieldName to that control's label and
	 * requests focus. Both control OIDs map to the BOOTP combo, and each DNS row maps to its
	 * field. An out-of-range index leaves errorFieldName as callers just set it, null; an
	 * unmatched OID is logged.
	 */
	private void setErrorFieldFocus(Object snmpIdentifiers[], int errorIndex)
	{
		if (errorIndex >= 0 && errorIndex < snmpIdentifiers.length)
		{
			if(snmpIdentifiers[errorIndex].equals(
					"valtarex.ds.dsManagement.dsServer.dsLanIPAddress.0"))
			{
				errorFieldName = this.ipAddressLabel.getText();
				this.ipAddressField.requestFocus();
			}
			else if(snmpIdentifiers[errorIndex].equals(
					"valtarex.ds.dsManagement.dsServer.dsLanSubnetMask.0"))
			{
				errorFieldName = this.subnetMaskLabel.getText();
				this.subnetMaskField.requestFocus();
			}
			else if(snmpIdentifiers[errorIndex].equals(
					"valtarex.ds.dsManagement.dsServer.dsLanGateway.0"))
			{
				errorFieldName = this.gatewayLabel.getText();
				this.gatewayField.requestFocus();
			}
			else if(snmpIdentifiers[errorIndex].equals(
					"valtarex.ds.dsManagement.dsServer.dsLanSpeed.0"))
			{
				errorFieldName = this.lanSpeedLabel.getText();
				this.lanSpeedCombo.requestFocus();
			}
			else if(snmpIdentifiers[errorIndex].equals(
					"valtarex.ds.dsManagement.dsServer.dsBootpControl.0"))
			{
				errorFieldName = this.bootpLabel.getText();
				this.bootpCombo.requestFocus();
			}
			else if(snmpIdentifiers[errorIndex].equals(
					"valtarex.ds.dsManagement.dsServer.dsDhcpControl.0"))
			{
				errorFieldName = this.bootpLabel.getText();
				this.bootpCombo.requestFocus();
			}
			else if(snmpIdentifiers[errorIndex].equals(
					"valtarex.ds.dsManagement.dsDns.dsDnsServerTable.dsDnsServerTableEntry.dsDnsServerTableAddress.1"))
			{
				errorFieldName = this.dnsLabel.getText();
				this.dnsFields[0].requestFocus();
			}
			else if(snmpIdentifiers[errorIndex].equals(
					"valtarex.ds.dsManagement.dsDns.dsDnsServerTable.dsDnsServerTableEntry.dsDnsServerTableAddress.2"))
			{
				errorFieldName = this.dnsLabel.getText();
				this.dnsFields[1].requestFocus();
			}
			else if(snmpIdentifiers[errorIndex].equals(
					"valtarex.ds.dsManagement.dsDns.dsDnsServerTable.dsDnsServerTableEntry.dsDnsServerTableAddress.3"))
			{
				errorFieldName = this.dnsLabel.getText();
				this.dnsFields[2].requestFocus();
			}
			else
			{
				errorFieldName = null;
				logError("Unknown error index="+errorIndex);
			}

			errorFieldName = removeColon(errorFieldName);
		}
	}


	// ********************************* Inner Classes ************************************
	
	// ***** DNS Listeners
	class DNSListener implements DocumentListener
	{
		/**
		 * Sets panelState to 103 only while its field is editable, so text changes in a read-only
		 * DNS field do not count as user edits.
		 */
		private int index;
		public DNSListener(int index) {this.index = index; }
	
		public void changedUpdate(DocumentEvent e)
		{
			if (dnsFields[index].isEditable())
			{
				panelState = 103;
			}
		}
		public void insertUpdate(DocumentEvent e)
		{
			if (dnsFields[index].isEditable())
			{
				panelState = 103;
			}
		}
		public void removeUpdate(DocumentEvent e)
		{
			if (dnsFields[index].isEditable())
			{
				panelState = 103;
			}
		}
	}
	
	
	/**
	 * Swing fires item events for both the deselected and the newly selected item, and either one
	 * sets panelState to 103.
	 */
	class LanSpeedItemListener implements ItemListener
	{
		public void itemStateChanged(ItemEvent e)
		{
			panelState = 103;
		}
	}


	/**
	 * Editability is re-evaluated before the change is marked, so choosing the disabled value
	 * immediately unlocks the address fields for admins.
	 */
	class BootpItemListener implements ItemListener
	{
		public void itemStateChanged(ItemEvent e)
		{
			setFieldAccess ();
			panelState = 103;
		}
	}
}
