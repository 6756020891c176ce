/*
 * Shows and edits a unit's network settings on a property sheet. The address field appears only
 * for appliances, and the browser URL field only when the unit supports the "Browser" property.
 * The constructor builds the controls, and onInit fills them from the UnitInfo before it attaches
 * the document listener, so loading the values does not mark the page as edited. Edits set
 * pendingChanges and enable Apply. onOk and onApply both call applyChanges, which writes the
 * values that differ and fires a modified event. The event records a per-unit marker in the
 * property sheet, and onDestroy checks that marker before firing again.
 */
package com.valtarex.avworks.explorer;

import com.valtarex.avworks.services.AVWorksEventBroadcaster;
import com.valtarex.avworks.services.ApplianceInfo;
import com.valtarex.avworks.services.AppliancesDb;
import com.valtarex.avworks.services.BrowserHelper;
import com.valtarex.avworks.services.DatabaseSession;
import com.valtarex.avworks.services.ServerInfo;
import com.valtarex.avworks.services.ServersDb;
import com.valtarex.avworks.services.UnitInfo;
import com.valtarex.lib.database.SqlCmd;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.gui.components.JTextFieldIPAddress;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.gui.propsheet.InterfacePropertySheetPanel;
import com.valtarex.lib.gui.propsheet.JDialogPropertySheet;
import com.valtarex.lib.util.ResourceManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Network property page for appliances/servers
 */
public class JPanelPropertiesNetworkTab extends JPanel
	implements InterfacePropertySheetPanel {

	static ResourceManager resources = ResourceManager.getManager("com.valtarex.avworks.explorer.Res");

	/**
	 * Width in columns shared by the address and browser URL fields.
	 */
	private static int columns = 32; // size of string field

	GridBagLayout layout = new GridBagLayout();
	JLabel addressLabel = new JLabel();
	/**
	 * Created in the constructor rather than here, because its flag argument depends on whether
	 * the unit is an appliance.
	 */
	JTextFieldIPAddress addressField;
	JLabel browserUrlLabel = new JLabel();
	JTextField browserUrlField = new JTextField();
	JLabel statusLabel = new JLabel(" ");

	protected JDialogPropertySheet propertySheet;

	private UnitInfo unit = null;

	/**
	 * changed is set only when a value really differed and was written, and it gates the modified
	 * event; pendingChanges is set by any keystroke in a field and gates applyChanges.
	 */
	private boolean changed = false;
	private boolean pendingChanges = false;
	private boolean initialized = false;
	private boolean browserSupported;


	public JPanelPropertiesNetworkTab(JDialogPropertySheet parent, UnitInfo unitInfo) throws ExceptionConstructorFailed {
		super();

		// Both arguments must be non-null; otherwise the error is logged and construction fails
		// with ExceptionConstructorFailed.
		if (parent != null && unitInfo != null) {
			propertySheet = parent;

			unit = unitInfo;
			
			// Browser URL
			browserSupported = unit.isPropertySupported("Browser");
			
			// The flag is 1 for an appliance and 0 for a server.
			int flag = unitInfo.isAppliance() ? 1 : 0;
			addressField = new JTextFieldIPAddress(flag);

		}
		else {
			Trace.logError("JPanelPropertiesNetworkTab", "invalid argument");
			throw new ExceptionConstructorFailed();
		}

		try {
			// Must run after unit, browserSupported and addressField are set, because jbInit reads
			// all three; any exception it throws becomes ExceptionConstructorFailed.
			jbInit();
		} 
		catch(Exception e) {
			Trace.logError("JPanelPropertiesNetworkTab", "jbInit failed");
			throw new ExceptionConstructorFailed();
		}
	}

	// initialization
	void jbInit() throws Exception {
		setLayout(layout);

		// Server Browser URL controls
		browserUrlLabel.setText(resources.getString("JPanelPropertiesNetworkTab_Browser_URL")+":");
		browserUrlLabel.setVisible(browserSupported);
		browserUrlField.setColumns(columns);
		browserUrlField.setVisible(browserSupported);

		// Address controls (only for appliances)
		addressLabel.setText(resources.getString("JPanelPropertiesNetworkTab_Address_"));
		addressLabel.setVisible(unit.isAppliance());
		addressField.setColumns(columns);
		addressField.setVisible(unit.isAppliance());

		// Grid rows: 0 holds the address, 1 the browser URL, and 2 a status label spanning both
		// columns whose weighty of 1.0 takes up the spare height and keeps the rows at the top.
		this.add(addressLabel,  new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
			,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(12, 11, 12, 12), 0, 0));
		this.add(addressField,  new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
			,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(12, 0, 11, 11), 0, 0));
		this.add(browserUrlLabel,  new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
			,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(12, 11, 12, 12), 0, 0));
		this.add(browserUrlField,  new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
			,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(12, 0, 11, 11), 0, 0));
		this.add(statusLabel,  new GridBagConstraints(0, 2, 2, 1, 0.0, 1.0
			,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(12, 11, 12, 12), 0, 0));
	}

	public boolean onInit() {

		// display Unit properties in the panel

		if (browserSupported) {
			// Get the Browser URL and put it in the text field.
			browserUrlField.setText(unit.getBrowserURL());
		}

		// The fields are filled before the listener is attached below, so these setText calls do
		// not set pendingChanges.
		if (unit.isAppliance()) {
			// Get the Unit address and put it in the address field
			addressField.setText(unit.getAddress());
		}

		// attach document listener to fields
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

			// flag pending changes and enable the apply button
			private void documentChanged() {
				// Only the first edit enables Apply; later edits find the flag already set and do
				// nothing.
				if (!pendingChanges) {
					pendingChanges = true;
					propertySheet.setApplyButtonEnabled(true);
				}
			}
		};

		// The listener goes only on the fields this unit actually shows.
		if (browserSupported) {
			browserUrlField.getDocument().addDocumentListener(dl);
		}
		if (unit.isAppliance()) {
			addressField.getDocument().addDocumentListener(dl);
		}

		initialized = true;

		return(true);
	}

	public void onSetActive() {

	}

	public boolean onOk() {

		return(applyChanges());
	}

	private boolean applyChanges() {

		try {
			// With no edits since the last successful apply, nothing is written and the call
			// succeeds.
			if (!pendingChanges) { return true; }
			
			if (browserSupported) {
				// The text is trimmed before the compare, so adding only surrounding spaces counts
				// as no change.
				String currentURL = browserUrlField.getText().trim();
	
				// Check for changes
				if (!currentURL.equals(unit.getBrowserURL())) {
					// Update the unit
					unit.setBrowserURL(currentURL);
					// Update the database
					if(unit.isAppliance()) {
						// An appliance is saved through AppliancesDb and, when singleIteration is
						// set, also through ServersDb using the same object; a server goes only
						// through ServersDb.
						AppliancesDb.modify((ApplianceInfo)unit);
						if (AbstractTableModelUnitList.singleIteration) {
							ServersDb.modify((ServerInfo)unit);
						}
					}
					else {
						ServersDb.modify((ServerInfo)unit);
					}
					changed = true;
				}
			}
			
			// The address is written by a direct UPDATE on APPLIANCES keyed by the unit ID, with
			// the value passed through SqlCmd.quote. The in-memory address is updated only after
			// executeUpdate returns, so a failed update leaves the unit unchanged.
			if (unit.isAppliance()) {
				// Get the new Address from the address field
				String currentAddress = addressField.getText().trim();
				
				// Check for changes
				if (!currentAddress.equals(unit.getAddress())) {
					// Update the appliance
					DatabaseSession.executeUpdate(
						"UPDATE APPLIANCES SET ADDRESS = " +
						SqlCmd.quote(currentAddress) + " " +
						"WHERE ID = " + unit.getID() + ";");
		
					changed = true;
					// Update the appliance
					unit.setAddress(currentAddress);
		
					Trace.logInfo("JPanelPropertiesApplianceNetworkTab:onOk",
						"SQL command executed successfully");
				}
			}
			
			// Called on every successful apply; it fires only if changed was set above.
			// pendingChanges is cleared only here, so after a failure the next apply tries the
			// writes again.
			fireDbaseModifyEvent();
			pendingChanges = false;

		}
		catch(Exception e) {
			// Any failure is logged and reported to the user, and false goes back to onOk or
			// onApply.
			Trace.logError("JPanelPropertiesNetworkTab:onOk",
				"Failed to write the changes", e);
			Message.show(this,
				resources.getString("JPanelPropertiesNetworkTab_Not_all_properties102"));
			return(false);
		}

		return(true);
	}



	public void onDestroy() {
		// The key must match the one built in fireDbaseModifyEvent; the Telnet tab stores the same
		// key, so a unit already announced by either page is not announced again here.
		String keyName = "DBASE Modified Event Sent For Unit " + unit.getName();
		UnitInfo info = (UnitInfo) propertySheet.getValue(keyName);
		if (info == null)
			fireDbaseModifyEvent();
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
		BrowserHelper.showHelpPage((JFrame) propertySheet.getOwner(), rb.getString("IDH_VIEW_PROPERTIES_NETWORK_TAB_SERVER"));
	}

	/**
	 * A URL longer than 256 characters is rejected only if it differs from the stored one; an
	 * unedited long stored URL passes.
	 */
	public boolean isPageValid() {
		if (browserSupported) {
			String currentURL = browserUrlField.getText().trim();
	
			// Check for changes
			if (!currentURL.equals(unit.getBrowserURL()) && (currentURL.length() > 256)) {
				Message.show(this,
					resources.getString("JPanelPropertiesNetworkTab_The_Browser_URL_field"));
				browserUrlField.grabFocus();
				return(false);
			}
		}
		
		// The address is validated only for appliances, the only units that show the field.
		if(unit.isAppliance() && !validateAddress())
		{
			return(false);
		}
		return(true);
	}


	/**
	 * Return the page title
	 */
	public String getTitle() {
		// Builds the key by suffix, for example "JPanelPropertiesNetworkTab_Appliance_Label" for
		// an appliance.
		return resources.getString("JPanelPropertiesNetworkTab" +
			(unit.isAppliance()?"_Appliance_Label":"_Server_Label"));
	}

	/**
	 * Return the page tooltip
	 */
	public String getTooltip() {
		return resources.getString("JPanelPropertiesNetworkTab" +
			(unit.isAppliance()?"_Appliance_Tip":"_Server_Tip"));
	}


	public ImageIcon getIcon() {

		return null;
	}

	/**
	 * Fire an appliance dbase modify event if the unit was changed.
	 */
	private void fireDbaseModifyEvent() {
		String str = "DBASE Modified Event Sent For Unit " + unit.getName();
		// Resetting changed stops a second call from firing again until another real change is
		// written.
		if (changed) {
			AVWorksEventBroadcaster.fireApplianceOrServerModifiedEvent(unit);
			propertySheet.putValue(str, unit);
			changed = false;
		}
	}

	
	private boolean validateAddress() {
		String address = addressField.getText().trim();

		// An unchanged address, compared without case, passes without the format or duplicate
		// checks.
		if(address.equalsIgnoreCase(unit.getAddress())) {return true;}

		// verify if address is a valid IP address
		if(!addressField.isDataValid()) {return false;}

		try {
			// A new address that is already defined for an appliance is rejected and the cursor
			// returns to the field.
			if(AppliancesDb.isAddressDefined(address)) {
				Message.show(this,
					resources.getString("JPanelPropertiesNetworkTab_The_Address_field_is5"));
				addressField.requestFocusInWindow(); // put cursor in field
				return false;
			}
		}
		catch(ExceptionRequestFailed e) {
			Trace.logError("JPanelPropertiesApplianceNetworkTab", "AppliancesDb.isAddressDefined call failed");
			Message.show(this,
				resources.getString("JPanelPropertiesNetworkTab_Could_not_update_the100"));
			addressField.requestFocusInWindow(); // put cursor in field
			return false;
		}

		return true;		
	}
}
