/*
 * Shows and edits a unit's telnet settings on a property sheet. It covers a server's IP address
 * (hidden for appliances) and a telnet port (hidden when the unit supports "TelnetRemovePort"). A
 * "use default" check box governs a JPanelTelnetWidget that holds the telnet application choice.
 * The constructor checks its arguments, builds the layout and gives the widget the property sheet.
 * onInit loads the UnitInfo values and only then attaches listeners, so loading does not count as
 * an edit. Any edit in the fields, the check box or the widget sets changed and enables Apply.
 * onOk and onApply both call applyChanges, which re-validates, copies the differing values into
 * the UnitInfo and fires a modified event only when the address changed. That event uses the same
 * per-unit sheet key as the network page.
 */
package com.valtarex.avworks.explorer;

import com.valtarex.avworks.services.AVWorksEventBroadcaster;
import com.valtarex.avworks.services.BrowserHelper;
import com.valtarex.avworks.services.UnitInfo;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.gui.components.JTextFieldIPAddress;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.gui.propsheet.InterfacePropertySheetPanel;
import com.valtarex.lib.gui.propsheet.JDialogPropertySheet;
import com.valtarex.lib.util.Patch;
import com.valtarex.lib.util.ResourceManager;
import com.valtarex.lib.util.StringUtilities;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Telnet property page for appliances/servers
 */
public class JPanelPropertiesTelnetTab extends JPanel
	implements InterfacePropertySheetPanel {

	static ResourceManager resources = ResourceManager.getManager("com.valtarex.avworks.explorer.Res");

	private static int columns = 32; // size of string field

	protected JDialogPropertySheet propertySheet;

	private UnitInfo unit = null;

	/**
	 * changed is set by any edit and gates applyChanges; addressChanged is set only when a
	 * server's address really differs, and it alone gates the modified event.
	 */
	private boolean changed = false;

	private boolean addressChanged = false;

	private boolean showPort;

	GridBagLayout layout = new GridBagLayout();
	JLabel portLabel = new JLabel();
	JTextField portField = new JTextField();
	JLabel ipAddressLabel = new JLabel();
	JTextFieldIPAddress ipAddressField = new JTextFieldIPAddress();
	JPanel telnetPanel = new JPanel();
	TitledBorder panelBorder;
	GridBagLayout panelLayout = new GridBagLayout();
	JCheckBox useDefaultCheckBox = new JCheckBox();
	JPanelTelnetWidget telnetWidget = new JPanelTelnetWidget();


	public JPanelPropertiesTelnetTab(JDialogPropertySheet parent, UnitInfo unitInfo) throws ExceptionConstructorFailed {
		super();

		if (parent != null && unitInfo != null) {
			propertySheet = parent;

			unit = unitInfo;

			// The port is editable unless the unit supports "TelnetRemovePort".
			showPort = !unitInfo.isPropertySupported("TelnetRemovePort");

		}
		else {
			Trace.logError("JPanelPropertiesTelnetTab", "invalid argument");
			// Both arguments must be non-null; otherwise construction fails with
			// ExceptionConstructorFailed.
			throw new ExceptionConstructorFailed();
		}

		try {
			jbInit();
		}
		catch(Exception e) {
			Trace.logError("JPanelPropertiesTelnetTab", "jbInit failed", e);
			throw new ExceptionConstructorFailed();
		}

		// Runs after jbInit so the layout exists; the widget then receives the same sheet this
		// page uses, for its own use.
		new Patch().fixNonResizableDlg(this.propertySheet);
		telnetWidget.setPropertySheet(propertySheet);
	}

	// initialization
	void jbInit() throws Exception {
		panelBorder = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140)),resources.getString("JPanelPropertiesTelnetTab_Telnet_App_to_Launch"));
		this.setLayout(layout);
		ipAddressLabel.setText(resources.getString("JPanelPropertiesTelnetTab_IP_Address_"));
		// The IP address controls appear only for servers, the reverse of the network page, where
		// the address is shown only for appliances.
		ipAddressLabel.setVisible(!unit.isAppliance());
		ipAddressField.setColumns(columns);
		ipAddressField.setVisible(!unit.isAppliance());
		portLabel.setText(resources.getString("JPanelPropertiesTelnetTab_Port_"));
		portLabel.setVisible(showPort);
		portField.setColumns(columns);
		portField.setVisible(showPort);
		
		//If unit is appliance, display border only if Port is editable
		//This means display border only if TelnetRemovePort property is not supported
		if (!unit.isAppliance() || showPort) {
			telnetPanel.setBorder(panelBorder);
		}
		
		telnetPanel.setLayout(panelLayout);
		useDefaultCheckBox.setText(resources.getString("JPanelPropertiesTelnetTab_Use_Default"));
		
		this.add(ipAddressLabel,    new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
			,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(12, 12, 11, 12), 0, 0));
		this.add(ipAddressField,    new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
			,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(12, 0, 11, 12), 0, 0));
		this.add(portLabel,    new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
			,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(12, 12, 11, 12), 0, 0));
		this.add(portField,    new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
			,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(12, 0, 11, 12), 0, 0));
		// The telnet panel sits in row 2, spans both columns and takes the spare space in both
		// directions.
		this.add(telnetPanel,          new GridBagConstraints(0, 2, 2, 1, 1.0, 1.0
			,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 6, 6, 6), 0, 0));
		telnetPanel.add(useDefaultCheckBox,      new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
			,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(11, 11, 12, 12), 0, 0));
		telnetPanel.add(telnetWidget,       new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
			,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(11, 11, 12, 12), 0, 0));
	}


	public boolean onInit() {
		// display Unit properties in the panel

		if (!unit.isAppliance()) {
			// Get the Unit address and put it in the address field
			ipAddressField.setText(unit.getAddress());
		}
		
		// A stored port of 0 shows as an empty field; for example, 0 shows "" and 2323 shows
		// "2323".
		if (showPort) {
			//Alter Display value to blank string if port is 0
			int port = unit.getTelnetPort();
			portField.setText((port == 0) ? "" : String.valueOf(port));
		}

		// Put telnet config in the panel
		boolean defaultSelected = unit.getUseDefaultTelnet();

		useDefaultCheckBox.setSelected(defaultSelected);

		TelnetInfo telInfo;

		boolean useBuiltin = unit.getUseBuiltinTelnet();
		// Built-in telnet loads only the login window flag. An external application, or any unit
		// when singleIteration is set, loads the path, arguments and window flag, applied after
		// the built-in info.
		if (useBuiltin) {
			telInfo = new TelnetInfo(unit.getTelnetLoginWindow());
			telnetWidget.setInfo(telInfo);
		}
		if (!useBuiltin || AbstractTableModelUnitList.singleIteration) {
			telInfo = new TelnetInfo(unit.getTelnetApplicationPath(),
					unit.getTelnetCommandLineArgs(),
					unit.getTelnetLaunchCommandWindow());
			telnetWidget.setInfo(telInfo);
		}
		
		// Disabling the widget keeps its contents, so clearing "use default" restores the earlier
		// choice.
		telnetWidget.setEnabled(!defaultSelected);

		// The listeners are attached only after loading, so the setSelected and setInfo calls
		// above do not set changed.
		useDefaultCheckBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				jCheckBoxUseDefault_itemStateChanged(e);
			}
		});
		telnetWidget.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				jptwTelnetInfo_stateChanged(e);
			}
		});

		// add document change listeners to flag changes to server config
		DocumentListener dl = new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				documentChanged();
			}

			public void removeUpdate(DocumentEvent e) {
				documentChanged();
			}

			public void changedUpdate(DocumentEvent e) {
				documentChanged();
			}

			// flag changes and enable the apply button
			private void documentChanged() {
				if (!changed) {
					changed = true;
					propertySheet.setApplyButtonEnabled(true);
				}
			}
		};

		// Both fields are listened to even when hidden; a hidden field cannot be edited, so it
		// never fires.
		portField.getDocument().addDocumentListener(dl);
		ipAddressField.getDocument().addDocumentListener(dl);

		return(true);
	}

	public void onSetActive() {

	}

	public boolean onOk() {

		return(applyChanges());
	}

	/**
	 * @return false if writing the changes failed
	 */
	private boolean applyChanges() {
		boolean result = false;
		try {
			// Writes happen only when something was edited and the page still validates. With no
			// edits, the method returns true without writing anything.
			if(changed && isPageValid()) {

				if (!unit.isAppliance()) {
					String address = ipAddressField.getText().trim();
					if (!address.equals(unit.getAddress()))
					{
						unit.setAddress(address);
						addressChanged = true;
					}
				}

				// The labeled block lets the empty-port case leave early. For example, an empty
				// field with a stored 0 changes nothing. An empty field with a stored 8023 sets 0
				// and stops there unless singleIteration is set. "2323" with a stored 23 sets
				// 2323.
				portUpdate:
				if (showPort) {
					// Alter database value to 0 if port is blank string
					String portText = portField.getText().trim();
					int port = unit.getTelnetPort();
					if (portText.length() == 0) {
						if (port == 0) { break portUpdate; }
						else {
							unit.setTelnetPort(0);
							if(!AbstractTableModelUnitList.singleIteration) {
								break portUpdate;
							}
						}
					}
					int newPort = Integer.parseInt(portText);
					if(newPort != port) { unit.setTelnetPort(newPort); }
				}
				
				// The default flag is written only when the check box differs from the stored
				// value.
				boolean existingDefaultTelnet = unit.getUseDefaultTelnet();
				boolean newDefaultTelnet = useDefaultCheckBox.isSelected();
				if(newDefaultTelnet != existingDefaultTelnet) {
					unit.setUseDefaultTelnet(newDefaultTelnet);
				}

				// Widget values are stored only while "use default" is cleared; otherwise the unit
				// keeps its earlier application settings.
				telnetUpdate:
				if (!useDefaultCheckBox.isSelected()) {

					TelnetInfo telInfo = telnetWidget.getInfo();  // get changes user made

					boolean existingUseBuiltin = unit.getUseBuiltinTelnet();
					if(telInfo.builtIn != existingUseBuiltin) {
						unit.setUseBuiltinTelnet(telInfo.builtIn);
					}

					// For built-in telnet only the login window flag is stored; the path,
					// arguments and window flag are skipped unless singleIteration is set.
					if (telInfo.builtIn) {
						// only using built-in telnet

						boolean existingTelnetLoginWindow = unit.getTelnetLoginWindow();
							if(telInfo.openWindowBeforeLogin != existingTelnetLoginWindow) {
								unit.setTelnetLoginWindow(telInfo.openWindowBeforeLogin);
						}

						if(!AbstractTableModelUnitList.singleIteration) {
							break telnetUpdate;
						}
					}
					
					String existingTelnetApplicationPath = unit.getTelnetApplicationPath();
					if(!StringUtilities.stringsEqual(telInfo.appPath, existingTelnetApplicationPath)) {
						unit.setTelnetApplicationPath(telInfo.appPath);    // store new telnet app path
					}

					String existingTelnetCommandLineArgs = unit.getTelnetCommandLineArgs();
					if(!StringUtilities.stringsEqual(telInfo.args, existingTelnetCommandLineArgs)) {
						unit.setTelnetCommandLineArgs(telInfo.args);    // store new telnet command line string
					}

					boolean existingTelnetLaunchCommandWindow = unit.getTelnetLaunchCommandWindow();
					if (telInfo.inWindow != existingTelnetLaunchCommandWindow) {
						unit.setTelnetLaunchCommandWindow(telInfo.inWindow);    // store new "launch command window"
					}
				}
				// This fires only if the server address changed; port and telnet setting changes
				// alone raise no event.
				fireDbaseModifyEvent();

				// changed is cleared only after every write, so an exception leaves it set and the
				// next apply runs again.
				changed = false;
			}

			result = true;
		}
		catch(Exception e) {
			// The failure is logged and shown to the user, and false goes back to onOk or onApply.
			Trace.logError("JPanelPropertiesTelnetTab:onOk",
				"Failed to write the changes", e);
			Message.show(this,
				resources.getString("JPanelPropertiesTelnetTab_Not_all_properties102"));
			result = false;
		}
		return(result);
	}


	/**
	 * Does nothing, unlike the network page; this page fires its event only from applyChanges.
	 */
	public void onDestroy() {
	}

	public boolean onApply() {

		return(applyChanges());
	}

	public void onHelp() {
		ResourceBundle rb = null;
		try {
			Trace.logInfo("Help", "Loading Help.properties resource bundle");
			rb = ResourceBundle.getBundle("com.valtarex.avworks.explorer.Help");
			Trace.logInfo("Help", "Successfully loaoded Help.properties");
		}
		catch(Exception e) {
			Trace.logError("Help", "FAILED TO LOAD com.valtarex.avworks.explorer.Help");
		}
		BrowserHelper.showHelpPage((JFrame) propertySheet.getOwner(), rb.getString("IDH_VIEW_PROPERTIES_TELNET_TAB_APPLIANCE"));
	}

	public boolean isPageValid() {
		boolean result = true;

		if (showPort) {
			try {
				String portText = portField.getText().trim();
				// An empty port is allowed and is saved as 0. Any other value must parse and lie
				// in 23..65535; for example "22", "70000" and "abc" are rejected and "23" is
				// accepted.
				if (portText.length() > 0) {
					int port = Integer.parseInt(portText);
					if (port < 23 || port > 65535) {
						throw new NumberFormatException("< 23 || > 65535");
					}
				}
			}
			catch(NumberFormatException e) {
				Message.show(this,
					resources.getString("JPanelPropertiesTelnetTab_Telnet_Port_Invalid"));
				portField.requestFocus();
				result = false;
			}
		}

		if(!unit.isAppliance()) {
			// &= runs every check even after one fails, so each invalid part can still show its
			// own message.
			result &= validateAddress();
		}
		
		if (!useDefaultCheckBox.isSelected()) {
			// The widget is checked only while it is in use, that is, when "use default" is
			// cleared.
			result &= telnetWidget.isDataValid();
		}
		return(result);
	}


	/**
	 * Return the page title
	 */
	public String getTitle() {
		return resources.getString("JPanelPropertiesTelnetTab_Telnet");
	}

	/**
	 * Return the page tooltip
	 */
	public String getTooltip() {
		return resources.getString("JPanelPropertiesTelnetTab_Telnet_Tip");
	}

	public ImageIcon getIcon() {
		return null;
	}

	/**
	 * If use default checkbox is changed, then enable the apply button,
	 * and enable/disable the telnet widget, if necessary
	 */
	void jCheckBoxUseDefault_itemStateChanged(ItemEvent e) {

		if(e == null) { return; }

		// Only events from this page's own check box are handled.
		if(e.getItemSelectable() == useDefaultCheckBox) {
			if(e.getStateChange() == ItemEvent.SELECTED) {
				telnetWidget.setEnabled(false);    // leaving widget's contents alone
			}
			else {
				telnetWidget.setEnabled(true);
			}
			changed = true;
			propertySheet.setApplyButtonEnabled(true);
		}
	}

	/**
	 * Just enable the apply button
	 */
	void jptwTelnetInfo_stateChanged(ChangeEvent e) {
		// Any change reported by the widget counts as an edit.
		changed = true;
		propertySheet.setApplyButtonEnabled(true);
	}

	private boolean validateAddress() {
		String address = ipAddressField.getText().trim();

		// An unchanged address, compared without case, passes. A new one needs only the field's
		// own format check; unlike the network page, there is no duplicate lookup.
		if(address.equalsIgnoreCase(unit.getAddress())) {return true;}

		// verify if address is a valid IP address
		if(!ipAddressField.isDataValid()) {
			return false;
		}
		return true;
	}
	/**
	 * Fire an appliance dbase modify event if the address was changed.
	 */
	private void fireDbaseModifyEvent() {
		// Same key as the network page; that page's onDestroy finds it and does not announce the
		// unit a second time.
		String str = "DBASE Modified Event Sent For Unit " + unit.getName();
		if (addressChanged) {
			AVWorksEventBroadcaster.fireApplianceOrServerModifiedEvent(unit);
			propertySheet.putValue(str, unit);
			addressChanged = false;
		}
	}
}
