/*
 * Builds the General tab of a property sheet for one unit, which is either an appliance or a
 * server: name, type, icon, three custom fields and, when branding supports it, a
 * credentials-cache mode. The constructor lays out the widgets, and onInit fills them from the
 * unit and from lists of distinct values read from the database. Edits from text documents, combo
 * actions and checkboxes set a shared changed flag and enable the sheet's Apply button. The sheet
 * calls isPageValid to check the entries, then onOk or onApply, which build one UPDATE statement
 * from the fields that differ and copy the new values into the unit. After a write, a modified
 * event is broadcast and recorded in the sheet under a per-unit key so onDestroy does not send it
 * a second time.
 */
package com.valtarex.avworks.explorer;

import com.valtarex.avworks.services.AVWorksBranding;
import com.valtarex.avworks.services.AVWorksEventBroadcaster;
import com.valtarex.avworks.services.AppliancesDb;
import com.valtarex.avworks.services.BrowserHelper;
import com.valtarex.avworks.services.DatabaseSession;
import com.valtarex.avworks.services.ServerInfo;
import com.valtarex.avworks.services.ServersDb;
import com.valtarex.avworks.services.UnitInfo;
import com.valtarex.avworks.services.UnitsDb;
import com.valtarex.lib.database.SqlCmd;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.gui.components.JComboBoxValtarex;
import com.valtarex.lib.gui.components.JTextFieldValtarex;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.gui.propsheet.InterfacePropertySheetPanel;
import com.valtarex.lib.gui.propsheet.JDialogPropertySheet;
import com.valtarex.lib.gui.renderers.IconNameValue;
import com.valtarex.lib.gui.renderers.ListCellRendererIconName;
import com.valtarex.lib.util.ResourceManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class JPanelPropertiesGeneralTab extends JPanel implements InterfacePropertySheetPanel {
	/**
	 * The resource bundle shared by all instances, used for labels, tooltips and error messages.
	 */
	static ResourceManager resourceManager = ResourceManager.getManager("com.valtarex.avworks.explorer.Res");

	JPanel contentPanel = new JPanel();
	GridBagLayout contentLayout = new GridBagLayout();
	GridBagLayout rootLayout = new GridBagLayout();
	JLabel nameLabel = new JLabel();
	JLabel typeLabel = new JLabel();
	JTextFieldValtarex nameField = new JTextFieldValtarex();
	JComboBoxValtarex typeCombo = new JComboBoxValtarex();
	JLabel iconLabel = new JLabel();
	JComboBoxValtarex iconCombo = new JComboBoxValtarex();
	JLabel siteLabel = new JLabel();
	JComboBoxValtarex customField1Combo = new JComboBoxValtarex();
	JLabel departmentLabel = new JLabel();
	JComboBoxValtarex customField2Combo = new JComboBoxValtarex();
	JLabel locationLabel = new JLabel();
	JComboBoxValtarex customField3Combo = new JComboBoxValtarex();
	/**
	 * These mirror the two checkboxes so that displayCacheCredentials and the item handlers can
	 * read the selection without querying the widgets; both start false until onInit loads the
	 * unit's mode.
	 */
	boolean defaultCacheSelected = false;
	boolean useGlobalCacheSelected = false;
	JCheckBox useGlobalCacheCheckBox = new JCheckBox();
	JCheckBox defaultCacheCheckBox = new JCheckBox();
	/**
	 * An etched border with a resource title, wrapped around the credentials checkboxes only when
	 * credential caching is supported.
	 */
	TitledBorder credentialsBorder = new TitledBorder(BorderFactory
            .createEtchedBorder(Color.white, new Color(148, 145, 140)), resourceManager
            .getString("JPanelPropertiesGeneralTab_Cache_Credentials"));
	JPanel credentialsPanel = new JPanel();
	/**
	 * The owning dialog; the tab enables its Apply button, reads and stores the per-unit event key
	 * in it, and uses its owner frame for help.
	 */
	protected JDialogPropertySheet propertySheet;

	// Data

	private UnitInfo unit = null;
	/**
	 * Exactly three display names for the custom fields (the constructor rejects any other
	 * length), in the order field 1, field 2, field 3.
	 */
	private String[] fieldLabels = null;
	/**
	 * The type list offered in typeCombo; for an appliance it holds only the unit's own type. The
	 * type action handler returns while it is null.
	 */
	private String[] serverTypes = null;
	/**
	 * Distinct values from the database for each custom field, loaded in onInit; each action
	 * handler returns while its array is null.
	 */
	private String[] customField1Values = null;
	private String[] customField2Values = null;
	private String[] customField3Values = null;
	/**
	 * Set only after a successful UPDATE and cleared once fireDbaseModifyEvent has broadcast, so
	 * an event is sent at most once per write.
	 */
	private boolean databaseModified = false;
	/**
	 * True once any edit has enabled Apply; applyChanges returns at once while it is false and
	 * clears it after a write succeeds.
	 */
	private boolean changed = false;
	/**
	 * Stays false until onInit ends, so the action and item events fired while onInit fills the
	 * widgets are not taken as user edits.
	 */
	private boolean initialized = false;
	/**
	 * Icon file names keyed server1, appliance1, unit1 and so on; it stays null if the bundle
	 * cannot be loaded, and then only the built-in default and the stored icon are offered.
	 */
	static ResourceBundle iconBundle = null;
	/**
	 * 0 means no cache option is checked, 1 means Use Global (or Use Appliance for a server) is
	 * checked, and 2 means Default is checked; it is written to the CACHED_CRED column.
	 */
	private int credentialsCacheMode = 0;

	static {
		// A missing branding bundle is only logged, so the class still loads and setIconList falls
		// back to its built-in icons.
		try {
			iconBundle = ResourceBundle.getBundle("com.valtarex.avworks.branding.icons");
			Trace.logInfo("JPanelPropertiesGeneralTab:setIconList",
					"Successfully loaded com.valtarex.avworks.branding.icons");
		}
		catch (Exception e) {
			Trace.logError("JPanelPropertiesGeneralTab:setIconList",
					"FAILED TO LOAD com.valtarex.avworks.branding.icons");
		}
	}

	/**
	 * Rejects a null sheet, a null unit, or a label array whose length is not three, and turns any
	 * layout failure into ExceptionConstructorFailed. The widgets stay empty until the sheet calls
	 * onInit.
	 */
	public JPanelPropertiesGeneralTab(JDialogPropertySheet propertySheet, UnitInfo unit, String[] fieldLabels)
			throws ExceptionConstructorFailed {
		super();
		
		if (propertySheet == null || unit == null || fieldLabels == null || fieldLabels.length != 3) {
			Trace.logError("JPanelPropertiesGeneralTab", "invalid argument");
			throw new ExceptionConstructorFailed();
		}
		this.propertySheet = propertySheet;
		this.unit = unit;
		this.fieldLabels = fieldLabels;
		try {
			jbInit();
		}
		catch (Exception e) {
			Trace.logError("JPanelPropertiesGeneralTab", "jbInit failed");
			throw new ExceptionConstructorFailed();
		}

	}

	/**
	 * Places each label in column 0 and its editor in column 1, one row per property (rows 0 to
	 * 5); row 6 holds the credentials panel when it is added.
	 */
	void jbInit() throws Exception {

		final boolean validationMask = AbstractTableModelUnitList.setValidationMask;
		contentPanel.setLayout(contentLayout);
		this.setLayout(rootLayout);
		nameLabel.setText(resourceManager.getString("JPanelPropertiesGeneralTab_Name_"));
		typeLabel.setText(resourceManager.getString("JPanelPropertiesGeneralTab_Type_"));
		iconLabel.setText(resourceManager.getString("JPanelPropertiesGeneralTab_Icon_"));
		siteLabel.setText(resourceManager.getString("JPanelPropertiesGeneralTab_Site_"));
		departmentLabel.setText(resourceManager.getString("JPanelPropertiesGeneralTab_Department_"));
		locationLabel.setText(resourceManager.getString("JPanelPropertiesGeneralTab_Location_"));
		// The type and custom-field combos are editable, so applyChanges and isPageValid read the
		// editor text rather than the selected item; this lets the user type values that are not
		// yet in the list.
		typeCombo.setPreferredSize(new Dimension(100, 21));
		typeCombo.setEditable(true);
		customField1Combo.setPreferredSize(new Dimension(100, 21));
		customField1Combo.setEditable(true);
		customField2Combo.setPreferredSize(new Dimension(100, 21));
		customField2Combo.setEditable(true);
		customField3Combo.setPreferredSize(new Dimension(100, 21));
		customField3Combo.setEditable(true);
		// Each combo sends its action events to a handler that marks the page changed; the
		// handlers do nothing until initialized is set.
		iconCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jComboBoxIcon_actionPerformed(e);
			}
		});
		typeCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jComboBoxType_actionPerformed(e);
			}
		});
		customField1Combo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jComboBoxCustomField1_actionPerformed(e);
			}
		});
		customField2Combo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jComboBoxCustomField2_actionPerformed(e);
			}
		});
		customField3Combo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jComboBoxCustomField3_actionPerformed(e);
			}
		});
		nameField.setPreferredSize(new Dimension(100, 21));
		iconCombo.setPreferredSize(new Dimension(100, 21));
		
		this.add(contentPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		// The blank label in row 1 takes all the vertical weight and pushes the content panel to
		// the top of the tab.
		this.add(new JLabel(" "), new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		contentPanel.add(nameLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(12, 11, 12, 12), 0, 0));
		contentPanel.add(nameField, new GridBagConstraints(1, 0, 1, 1, 0.5, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(12, 0, 12, 11), 0, 0));
		contentPanel.add(typeLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(0, 11, 12, 12), 0, 0));
		contentPanel.add(typeCombo, new GridBagConstraints(1, 1, 1, 1, 0.5, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 12, 11), 0, 0));
		contentPanel.add(iconLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(0, 11, 12, 12), 0, 0));
		contentPanel.add(iconCombo, new GridBagConstraints(1, 2, 1, 1, 0.5, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 12, 11), 0, 0));
		contentPanel.add(siteLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(0, 11, 12, 12), 0, 0));
		contentPanel.add(customField1Combo, new GridBagConstraints(1, 3, 1, 1, 0.5, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 12, 11), 0, 0));
		contentPanel.add(departmentLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(0, 11, 12, 12), 0, 0));
		contentPanel.add(customField2Combo, new GridBagConstraints(1, 4, 1, 1, 0.5, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 12, 11), 0, 0));
		contentPanel.add(locationLabel, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(0, 11, 12, 12), 0, 0));
		contentPanel.add(customField3Combo, new GridBagConstraints(1, 5, 1, 1, 0.5, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 12, 11), 0, 0));
		// Runs before onInit, so the checkboxes start unselected; onInit sets their real state
		// afterwards, and the item handlers ignore those calls because initialized is still false.
		displayCacheCredentials(); // Cache credentials
		// Set the validation mask
		if (JFrameExplorer.debugFlag)
		    AbstractTableModelUnitList.setValidationMask = !validationMask;
	}

	/**
	 * Fills the widgets from the unit and the database, attaches the change listeners, and only
	 * then sets initialized. It returns false and shows a message if any step throws; the widgets
	 * may then be partly filled.
	 */
	public boolean onInit() {
		final boolean validationMask = AbstractTableModelUnitList.setValidationMask;
		try {
			// Only one of the two cache checkboxes can be active at a time: in mode 2, Default is
			// checked and Use Global is disabled; in mode 1 it is the other way round; in mode 0
			// both are enabled and unchecked.
			credentialsCacheMode = unit.getCredentialsCacheMode();
			switch (credentialsCacheMode) {
			case 0:
				defaultCacheSelected = false;
				useGlobalCacheSelected = false;
				defaultCacheCheckBox.setEnabled(true);
				useGlobalCacheCheckBox.setEnabled(true);
				defaultCacheCheckBox.setSelected(false);
				useGlobalCacheCheckBox.setSelected(false);
				break;

			case 2:
				defaultCacheSelected = true;
				useGlobalCacheSelected = false;
				defaultCacheCheckBox.setEnabled(true);
				defaultCacheCheckBox.setSelected(true);
				useGlobalCacheCheckBox.setEnabled(false);
				break;

			case 1:
				useGlobalCacheSelected = true;
				defaultCacheSelected = false;
				defaultCacheCheckBox.setEnabled(false);
				useGlobalCacheCheckBox.setEnabled(true);
				useGlobalCacheCheckBox.setSelected(true);
				break;

			// Any other stored mode leaves the checkboxes as built. credentialsCacheMode keeps
			// that value, so applyChanges writes nothing for it unless the user clicks a checkbox.
			default:
				break;
			}
			// Custom field labels come from the caller, for example "Site" becomes "Site:".
			this.siteLabel.setText(fieldLabels[0] + ":");
			this.departmentLabel.setText(fieldLabels[1] + ":");
			this.locationLabel.setText(fieldLabels[2] + ":");
			this.nameField.setText(unit.getName());
			boolean listServerTypes = true;
			// An appliance's type is fixed, so the combo holds just that one value and is
			// disabled; serverTypes is set to it so the type handler is not blocked by a null
			// list.
			if (unit.isAppliance()) {
				this.typeCombo.addItem(unit.getType());
				typeCombo.setEnabled(false);
				serverTypes = new String[] { unit.getType() };
				listServerTypes = false;
			}
			if (listServerTypes) {
				// The leading empty entry lets the user clear the field; a unit whose stored value
				// is not in the list keeps it as typed editor text after setSelectedItem.
				this.typeCombo.addItem("");
				serverTypes = UnitsDb.getUniqueServerTypes();
				for (int i = 0; i < serverTypes.length; i++) {
					this.typeCombo.addItem(serverTypes[i]);
				}
				this.typeCombo.setSelectedItem(unit.getType());
			}
			// Each custom field combo gets an empty entry and then the distinct database values,
			// and the unit's current value is selected.
			this.customField1Combo.addItem("");
			this.customField2Combo.addItem("");
			this.customField3Combo.addItem("");
			this.customField1Values = UnitsDb.getUniqueCustomField1Values();
			for (int i = 0; i < customField1Values.length; i++) {
				this.customField1Combo.addItem(customField1Values[i]);
			}
			this.customField1Combo.setSelectedItem(unit.getCustomField1());
			this.customField2Values = UnitsDb.getUniqueCustomField2Values();
			for (int i = 0; i < customField2Values.length; i++) {
				this.customField2Combo.addItem(customField2Values[i]);
			}
			this.customField2Combo.setSelectedItem(unit.getCustomField2());

			this.customField3Values = UnitsDb.getUniqueCustomField3Values();
			for (int i = 0; i < customField3Values.length; i++) {
				this.customField3Combo.addItem(customField3Values[i]);
			}
			this.customField3Combo.setSelectedItem(unit.getCustomField3());

			/* Display list of Icons */
			setIconList();
			// One listener is shared by the name field and every editable combo editor: the first
			// keystroke anywhere enables Apply, and later ones do nothing more.
			DocumentListener dl = new DocumentListener() {
				public void insertUpdate(DocumentEvent e) {
					if (!changed) {
						propertySheet.setApplyButtonEnabled(true);
						changed = true;
					}
				}

				public void removeUpdate(DocumentEvent e) {
					if (!changed) {
						propertySheet.setApplyButtonEnabled(true);
						changed = true;
					}
				}

				public void changedUpdate(DocumentEvent e) {
					if (!changed) {
						propertySheet.setApplyButtonEnabled(true);
						changed = true;
					}
				}
			};
            nameField.getDocument().addDocumentListener(dl);
			// The instanceof check guards against a look and feel whose combo editor is not a
			// JTextField; such an editor only reports changes through its action events.
			if (typeCombo.getEditor().getEditorComponent() instanceof JTextField)
                ((JTextField) typeCombo.getEditor().getEditorComponent()).getDocument()
						.addDocumentListener(dl);
			if (customField1Combo.getEditor().getEditorComponent() instanceof JTextField)
                ((JTextField) customField1Combo.getEditor().getEditorComponent()).getDocument()
						.addDocumentListener(dl);
			if (customField2Combo.getEditor().getEditorComponent() instanceof JTextField)
                ((JTextField) customField2Combo.getEditor().getEditorComponent()).getDocument()
						.addDocumentListener(dl);
			if (customField3Combo.getEditor().getEditorComponent() instanceof JTextField)
                ((JTextField) customField3Combo.getEditor().getEditorComponent()).getDocument()
						.addDocumentListener(dl);
			// Set last so that the events fired by the addItem and setSelectedItem calls above
			// never mark the page as changed.
			initialized = true;
			return true;
		} catch (Exception e) {
			// A failure is both logged and shown to the user, and the false return tells the sheet
			// that this tab could not be built.
			Trace.logError("JPanelPropertiesGeneralTab:onInit", "failed to initialize");
			Message.show(this, resourceManager.getString("JPanelPropertiesGeneralTab_Could_not_create_the"));
			return false;
		}
	}

	public void onSetActive() {
	}

	/**
	 * OK and Apply share one path; a false return tells the sheet the write failed.
	 */
	public boolean onOk() {
		return applyChanges();
	}

	/**
	 * Builds one UPDATE statement on APPLIANCES or SERVERS that sets only the columns whose value
	 * differs from the unit, using bConcat to place commas between them. For example, changing
	 * only the name of server 5 gives "UPDATE SERVERS SET NAME = <quoted name> WHERE ID = 5;".
	 * When nothing differs, no statement is sent but changed is still cleared.
	 */
	private boolean applyChanges() {
		try {
			// Without any edit since the last write, there is nothing to compare or send.
			if (!changed)
                return true;
			// bConcat is true once a column has been appended; it adds a comma before the next one
			// and, at the end, decides whether a statement is sent at all.
			boolean bConcat = false;
			StringBuffer sb = new StringBuffer();
			if (unit.isAppliance()) {
				sb.append("UPDATE APPLIANCES SET ");
			} else
                sb.append("UPDATE SERVERS SET ");

			// Set the unit name.
			final String newName = nameField.getText().trim();
			if (!newName.equals(unit.getName())) {
				if (bConcat)
                    sb.append(",");
				// String values go through SqlCmd.quote before being joined into the statement;
				// the cache mode below is an int and is joined as is.
				sb.append("NAME = " + SqlCmd.quote(newName));
				bConcat = true;
			}

			// Set the unit type.
			String newType = ((String) typeCombo.getEditor().getItem()).trim();
			if (!newType.equals(unit.getType())) {
				if (bConcat)
                    sb.append(",");
				sb.append("TYPE = " + SqlCmd.quote(newType));
				bConcat = true;
			}

			// Set the unit icon.
			final String newIcon = (String) ((IconNameValue) iconCombo.getSelectedItem()).getValue();
			if (!newIcon.equals(unit.getIcon())) {
				if (bConcat)
                    sb.append(",");
				sb.append("ICON = " + SqlCmd.quote(newIcon));
				bConcat = true;
			}

			// Set the unit custom 1 field.
			String newCustomField1 = ((String) customField1Combo.getEditor().getItem()).trim();
			if (!newCustomField1.equals(unit.getCustomField1())) {
				if (bConcat)
                    sb.append(",");
				sb.append("CUSTOM_FIELD1 = " + SqlCmd.quote(newCustomField1));
				bConcat = true;
			}

			// Set the unit custom 2 field.
			String newCustomField2 = ((String) customField2Combo.getEditor().getItem()).trim();
			if (!newCustomField2.equals(unit.getCustomField2())) {
				if (bConcat)
                    sb.append(",");
				sb.append("CUSTOM_FIELD2 = " + SqlCmd.quote(newCustomField2));
				bConcat = true;
			}

			// Set the unit custom 3 field.
			String newCustomField3 = ((String) customField3Combo.getEditor().getItem()).trim();
			if (!newCustomField3.equals(unit.getCustomField3())) {
				if (bConcat)
                    sb.append(",");
				sb.append("CUSTOM_FIELD3 = " + SqlCmd.quote(newCustomField3));
				bConcat = true;
			}

			// Set the new credentials cache mode

			if (unit.getCredentialsCacheMode() != credentialsCacheMode) {
				if (bConcat)
                    sb.append(",");
				// The mode only differs from the unit's when a checkbox handler has changed
				// credentialsCacheMode since onInit loaded it.
				sb.append("CACHED_CRED = " + credentialsCacheMode);
				bConcat = true;
			}

			// The WHERE clause limits the update to this unit's row by its ID.
			if (bConcat) {
				sb.append(" WHERE ID = " + unit.getID());
				sb.append(";");

				// Execute the SQL request.
				final String sqlCmd = sb.toString();
				Trace
						.logInfo("JPanelPropertiesGeneralTab:onOk", "About to send SQL statement=" + sqlCmd);
				// If this throws, the unit object is not updated and the catch shows a message, so
				// the unit still holds the database values it had before.
				DatabaseSession.executeUpdate(sqlCmd);

				// All fields are copied into the unit, not just the changed ones; unchanged ones
				// get equal values, so the next comparison starts from what was just written.
				databaseModified = true;
				unit.setName(newName);
				unit.setIcon(newIcon);
				unit.setCustomField1(newCustomField1);
				unit.setCustomField2(newCustomField2);
				unit.setCustomField3(newCustomField3);
				unit.setCredentialsCacheMode(credentialsCacheMode);
				// The type is written back only for a server, through the ServerInfo cast; an
				// appliance's type cannot be edited here.
				if (!unit.isAppliance())
                    ((ServerInfo) unit).setType(newType);

				// At this point we known that the command succeeded
				Trace.logInfo("JPanelPropertiesGeneralTab:onOk", "SQL command executed successfully");
				// Sent here, after the unit has its new name, so the key stored in the sheet is
				// built from the name that onDestroy will also use.
				fireDbaseModifyEvent();
			}
			// Clearing changed makes a second OK or Apply with no new edits return true without a
			// query.
			changed = false;
			return true;
		} catch (Exception e) {
			Trace.logError("JPanelPropertiesGeneralTab:onOk", "Failed to write the changes", e);
			Message.show(this,
					resourceManager.getString("JPanelPropertiesGeneralTab_Not_all_properties100"));
			return false;
		}
	}

	/* Fires the modification event unless the property sheet
    * already holds it for this unit.
    */
	public void onDestroy() {
		// The key must match the one fireDbaseModifyEvent builds from the current unit name; if no
		// event was recorded, the call below sends nothing unless a write is still pending.
		String key = "DBASE Modified Event Sent For Unit " + unit.getName();
		UnitInfo u = (UnitInfo) propertySheet.getValue(key);
		if (u == null)
            fireDbaseModifyEvent();
	}

	/**
	 * Apply and OK run the same write.
	 */
	public boolean onApply() {
		return applyChanges();
	}

	/**
	 * Looks up this tab's help ID in the explorer's Help bundle and opens that page with the
	 * sheet's owner frame as parent.
	 */
	public void onHelp() {
		ResourceBundle resourceBundle = null;
		try {
			Trace.logInfo("Help", "Loading Help.properties resource bundle");
			resourceBundle = ResourceBundle.getBundle("com.valtarex.avworks.explorer.Help");
			Trace.logInfo("Help", "Successfully loaoded Help.properties");
		}
		catch (Exception e) {
			Trace.logError("Help", "FAILED TO LOAD com.valtarex.avworks.explorer.Help");
		}
		String idh = resourceBundle.getString("IDH_VIEW_PROPERTIES_GENERAL_TAB");
		BrowserHelper.showHelpPage((JFrame) propertySheet.getOwner(), idh);
	}

	/**
	 * Checks run in order, and the first failure shows a message, moves focus to that field and
	 * returns false. The name is checked only when it differs from the unit's name; the type only
	 * for servers; each custom field must be at most 32 characters after trimming.
	 */
	public boolean isPageValid() {

		// Check the name

		final String newName = nameField.getText().trim();
		if (!newName.equals(unit.getName())) {
			// A name must have 1 to 32 characters after trimming, so a name of only spaces fails.
			if (newName.length() == 0 || newName.length() > 32) {
				Message
						.show(this, resourceManager
								.getString("JPanelPropertiesGeneralTab_The_Name_field_is_not"));
				nameField.grabFocus();
				return false;
			}
			try {
				// The name must not exist as an appliance or server name. A change in letter case
				// alone, such as "web1" to "WEB1", passes because the existing match is the unit
				// itself.
				if ((AppliancesDb.isNameDefined(newName) || ServersDb.isNameDefined(newName))
						&& !unit.getName().equalsIgnoreCase(newName)) {
					Message
							.show(this, resourceManager
									.getString("JPanelPropertiesGeneralTab_The_Name_field_is_not100"));
					nameField.grabFocus();
					return false;
				}
			} catch (ExceptionRequestFailed e) {
				Message.show(this, resourceManager
						.getString("JPanelPropertiesGeneralTab_Could_not_update_the101"));
				nameField.grabFocus();
				return false;
			}
		}
		// The appliance type combo is disabled, so only a server's typed type is length-checked.
		if (!(unit.isAppliance())) {
			String s = ((String) typeCombo.getEditor().getItem()).trim();
			if (s.length() > 32) {
				Message.show(this, resourceManager.getString("JPanelPropertiesGeneralTab_The_Type_field_is_not"));
				typeCombo.getEditor().getEditorComponent().requestFocus();
				return false;
			}
		}
		// Each error message is built from the field's own label through MessageFormat, so it
		// names the field as the user sees it.
		if (((String) customField1Combo.getEditor().getItem()).trim().length() > 32) {
			Message.show(this, MessageFormat.format(resourceManager
					.getString("JPanelPropertiesGeneralTab_The_0_field_is_not"), new Object[] { fieldLabels[0] }));
			customField1Combo.getEditor().getEditorComponent().requestFocus();
			return false;
		}
		if (((String) customField2Combo.getEditor().getItem()).trim().length() > 32) {
			Message.show(this, MessageFormat.format(resourceManager
					.getString("JPanelPropertiesGeneralTab_The_0_field_is_not"), new Object[] { fieldLabels[1] }));
			customField2Combo.getEditor().getEditorComponent().requestFocus();
			return false;
		}
		if (((String) customField3Combo.getEditor().getItem()).trim().length() > 32) {
			Message.show(this, MessageFormat.format(resourceManager
					.getString("JPanelPropertiesGeneralTab_The_0_field_is_not"), new Object[] { fieldLabels[2] }));
			customField3Combo.getEditor().getEditorComponent().requestFocus();
			return false;
		}
		return true;
	}

	public String getTitle() {
		return resourceManager.getString("JPanelPropertiesGeneralTab_General");
	}

	public String getTooltip() {
		return resourceManager.getString("JPanelPropertiesGeneralTab_General_Properties");
	}

	public ImageIcon getIcon() {
		return null;
	}

	// Shows a list of icons in the icon combo

	private void setIconList() {
		final boolean validationMask = AbstractTableModelUnitList.setValidationMask;
		// Fills iconCombo with entries that show both an icon and a name. The type's built-in
		// default comes first, then the branded icons for the unit type, then the branded "unit"
		// icons. The entry whose path equals the unit's stored icon is selected. If none matches,
		// the stored path is appended as its own entry and selected.
		ListCellRenderer renderer = new ListCellRendererIconName();
		this.iconCombo.setRenderer(renderer);
		IconNameValue currentIcon = null;

		// Load default icon
		if (!unit.isAppliance()) {
			// For a server, the built-in default is the server image, and for an appliance it is
			// the appliance image; both use the same classpath path as name and value.
			String rpcDrabbingSvrIconName = "/com/valtarex/avworks/explorer/defaultserver16.gif";
			IconNameValue rpcDrabbingSvrIcon = new IconNameValue(rpcDrabbingSvrIconName, "",
					rpcDrabbingSvrIconName);
			this.iconCombo.addItem(rpcDrabbingSvrIcon);
			// Is it the current icon?
			if (rpcDrabbingSvrIconName.equals(unit.getIcon())) {
				currentIcon = rpcDrabbingSvrIcon;
			}
		} else {
			// Load default appliance icon
			String rpcDrabbingSvrIconName = "/com/valtarex/avworks/explorer/defaultappliance16.gif";
			IconNameValue rpcDrabbingSvrIcon = new IconNameValue(rpcDrabbingSvrIconName, "",
					rpcDrabbingSvrIconName);
			this.iconCombo.addItem(rpcDrabbingSvrIcon);
			// Is it the current icon?
			if (rpcDrabbingSvrIconName.equals(unit.getIcon())) {
				currentIcon = rpcDrabbingSvrIcon;
			}
		}
		// Load branded icons later, so they are not the top of the list
		String iconKeyBase = null;
		int keyNum = 1;
		// Branded keys are numbered from 1 and read until a lookup throws, for example server1,
		// server2, server3 until server4 is missing; a gap in the numbering ends the list early.
		if (iconBundle != null) {

			// Try to get appliance or server icons first
			iconKeyBase = "";
			if (!unit.isAppliance()) {

				iconKeyBase = "server";

			} else
                iconKeyBase = "appliance";

			// This loop only ends by an exception, so the catch block always runs and the "unit"
			// keys are always read after the type-specific ones.
			try {
				while (true) {
					String iconKey = iconKeyBase + Integer.toString(keyNum++);
					String iconFileName = iconBundle.getString(iconKey);
					String iconPath = "/com/valtarex/avworks/branding/" + iconFileName;
					IconNameValue ii = new IconNameValue(iconPath, "", iconPath);
					this.iconCombo.addItem(ii);
					if (currentIcon == null && iconPath.equals(unit.getIcon())) {
						currentIcon = ii;
					}
				}
			} catch (Exception e) {
				// Now try to get normal (unit1, unit2, ...) names
				iconKeyBase = "unit";
				// The count restarts so the generic list is read from unit1.
				keyNum = 1;

				try {
					while (true) {
						String iconKey = iconKeyBase + Integer.toString(keyNum++);
						String iconFileName = iconBundle.getString(iconKey);
						String iconPath = "/com/valtarex/avworks/branding/" + iconFileName;
						IconNameValue ii = new IconNameValue(iconPath, "", iconPath);
						this.iconCombo.addItem(ii);
						if (currentIcon == null && iconPath.equals(unit.getIcon())) {
							currentIcon = ii;
						}
					}
				} catch (Exception e1) {
				}
			}
		}
		// currentIcon keeps the first match, so a path listed twice selects its earlier entry.
		if (currentIcon != null) {

			this.iconCombo.setSelectedItem(currentIcon);
			if (!validationMask)
				return;
		}
		// This entry lets an icon path that is in none of the lists still be shown and saved
		// unchanged.
		IconNameValue ii = new IconNameValue(unit.getIcon(), "", unit.getIcon());
		this.iconCombo.addItem(ii);
		this.iconCombo.setSelectedItem(ii);
	}

	/**
	 * Broadcasts the appliance-or-server-modified event and records the unit in the sheet under a
	 * key built from its name. Because databaseModified is cleared, a second call sends nothing
	 * until the next write.
	 */
	private void fireDbaseModifyEvent() {
		final String KEY = "DBASE Modified Event Sent For Unit " + unit.getName();
		if (databaseModified) {
			AVWorksEventBroadcaster.fireApplianceOrServerModifiedEvent(unit);
			propertySheet.putValue(KEY, unit);
			databaseModified = false;
		}

	}

	/**
	 * The purpose of this method is to notify the user of a modification of the
	 * content of the combo box. No need to deal with that event.
	 *  
	 */
	void jComboBoxType_actionPerformed(ActionEvent e) {
		final boolean validationMask = AbstractTableModelUnitList.setValidationMask;
		// Events that come before onInit finishes, or before a type list exists, are ignored, so
		// filling the combo does not count as an edit.
		if (serverTypes == null || !initialized)
            return;
		// An index of -1 means the editor text matches no entry exactly. A case-insensitive match
		// then selects the entry with the list's spelling, for example typed "linux" becomes the
		// listed "Linux".
		if (typeCombo.getSelectedIndex() == -1) {

			// The content of the edit element may not be in list.
			String type = ((String) typeCombo.getEditor().getItem()).trim();
			for (int i = 0; i < serverTypes.length; i++) {
				if (serverTypes[i].equalsIgnoreCase(type)) {
					typeCombo.setSelectedItem(serverTypes[i]);
					break;
				}
				if (validationMask)
                    break;
			}
		}

		// Any type action, whether picked from the list or typed, enables Apply the first time.
		if (!changed) {
			propertySheet.setApplyButtonEnabled(true);
			changed = true;
		}
	}

	/**
	 * The purpose of this method is to notify the user of a modification of the
	 * content of the combo box. No need to deal with that event.
	 *  
	 */
	void jComboBoxCustomField1_actionPerformed(ActionEvent e) {
		final boolean validationMask = AbstractTableModelUnitList.setValidationMask;
		// Works like the type handler for custom field 1: it ignores events before initialization
		// and selects the list's spelling for a typed value that differs only in case.
		if (customField1Values == null || !initialized)
            return;
		if (customField1Combo.getSelectedIndex() == -1) {
			// The content of the edit element may not be in list.
			String field = ((String) customField1Combo.getEditor().getItem()).trim();
			for (int i = 0; i < customField1Values.length; i++) {
				if (customField1Values[i].equalsIgnoreCase(field)) {
					customField1Combo.setSelectedItem(customField1Values[i]);
					break;
				}
				if (validationMask)
                    break;
			}
		}

		if (!changed) {
			propertySheet.setApplyButtonEnabled(true);
			changed = true;
		}
	}

	/**
	 * The purpose of this method is to notify the user of a modification of the
	 * content of the combo box. No need to deal with that event.
	 *  
	 */
	void jComboBoxCustomField2_actionPerformed(ActionEvent e) {
		final boolean validationMask = AbstractTableModelUnitList.setValidationMask;
		// Works like the type handler for custom field 2.
		if (customField2Values == null || !initialized)
            return;
		if (customField2Combo.getSelectedIndex() == -1) {
			// The content of the edit element may not be in list.
			String field = ((String) customField2Combo.getEditor().getItem()).trim();
			for (int i = 0; i < customField2Values.length; i++) {
				if (customField2Values[i].equalsIgnoreCase(field)) {
					customField2Combo.setSelectedItem(customField2Values[i]);
					break;
				}
				if (validationMask)
                    break;
			}
		}

		if (!changed) {
			propertySheet.setApplyButtonEnabled(true);
			changed = true;
		}
	}

	/**
	 * The purpose of this method is to notify the user of a modification of the
	 * content of the combo box. No need to deal with that event.
	 *  
	 */
	void jComboBoxCustomField3_actionPerformed(ActionEvent e) {
		final boolean validationMask = AbstractTableModelUnitList.setValidationMask;
		// Works like the type handler for custom field 3.
		if (customField3Values == null || !initialized)
            return;
		if (customField3Combo.getSelectedIndex() == -1) {
			/* The content of the edit element may not be in list */
			String field = ((String) customField3Combo.getEditor().getItem()).trim();
			for (int i = 0; i < customField3Values.length; i++) {
				if (customField3Values[i].equalsIgnoreCase(field)) {
					customField3Combo.setSelectedItem(customField3Values[i]);
					break;
				}
				if (validationMask)
                    break;
			}
		}

		if (!changed) {
			propertySheet.setApplyButtonEnabled(true);
			changed = true;
		}

	}

	/**
	 * Any icon selection after initialization counts as an edit; applyChanges later compares the
	 * selected value with the unit's icon.
	 */
	void jComboBoxIcon_actionPerformed(ActionEvent e) {
		// Make sure the object is initialized before handling the event.
		if (!initialized) {
			return;
		}
		if (!changed) {
			propertySheet.setApplyButtonEnabled(true);
			changed = true;
		}
	}

	/**
	 * Adds the credentials cache options when they are supported.
	 *  
	 */
	private void displayCacheCredentials() {
		// test if credentials cache is supported
		if (AVWorksBranding.isCacheCredSupported()) {
			// Builds the credentials panel only when branding reports that credential caching is
			// supported; otherwise row 6 stays empty and the mode stays at the value onInit read.
			this.defaultCacheCheckBox.setText(resourceManager
					.getString("JPanelPropertiesGeneralTab_Cache_Credentials_Default"));
			defaultCacheCheckBox.setSelected(defaultCacheSelected);
			String name;
			if (unit.isAppliance())
				name = resourceManager.getString("JPanelPropertiesGeneralTab_Cache_Credentials_Use_Global");
			else {
				// A server's option is labeled with the branded appliance name, while an
				// appliance's option uses the "Use Global" text.
				String appliance = AVWorksBranding.getApplianceName(true);
				name = java.text.MessageFormat.format(resourceManager
						.getString("JPanelPropertiesGeneralTab_Cache_Credentials_Use_Appliance"),
						new Object[] { appliance });
			}
			this.useGlobalCacheCheckBox.setText(name);
			this.useGlobalCacheCheckBox.setSelected(useGlobalCacheSelected);
			credentialsPanel.setBorder(credentialsBorder);
			credentialsPanel.setLayout(new GridBagLayout());
			credentialsPanel.add(useGlobalCacheCheckBox, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 12, 5, 0), 0, 0));
			credentialsPanel.add(defaultCacheCheckBox, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 30, 5, 0), 0, 0));
            defaultCacheCheckBox.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					jCheckBoxDefaultCC_itemStateChanged(e);
				}
			});
			useGlobalCacheCheckBox.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					jCheckBoxUseGlobalCC_itemStateChanged(e);
				}
			});
			// The panel spans both columns of row 6 below the custom fields.
			contentPanel.add(credentialsPanel, new GridBagConstraints(0, 6, 2, 1, 0.5, 1.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 9, 0, 10), 0, 0));
		}
	}

	/**
	 * Method called when the user checks or unchecks <b>Default</b>.
	 * 
	 * @param e
	 *            <code>ItemEvent</code> object
	 */
	private void jCheckBoxDefaultCC_itemStateChanged(ItemEvent e) {
		// Ignores the change onInit makes when it checks the box from the stored mode.
		if (!initialized)
            return;
		propertySheet.setApplyButtonEnabled(true);
		changed = true;
		defaultCacheSelected = defaultCacheCheckBox.isSelected();

		// Checking Default gives mode 2 and disables the other box; unchecking gives 0 and enables
		// it again, so the two options cannot both be on.
		credentialsCacheMode = (defaultCacheSelected) ? 2 : 0;
		useGlobalCacheCheckBox.setEnabled(!defaultCacheSelected);
	}

	/**
	 * Method called when the user checks or unchecks <b>Use Global Setting</b>.
	 * 
	 * @param e
	 *            <code>ItemEvent</code> object
	 */
	private void jCheckBoxUseGlobalCC_itemStateChanged(ItemEvent e) {

		// Ignores the state change onInit makes while loading the stored mode.
		if (!initialized)
            return;
		propertySheet.setApplyButtonEnabled(true);
		changed = true;
		useGlobalCacheSelected = useGlobalCacheCheckBox.isSelected();
		// Checking this box gives mode 1 and disables Default; unchecking gives 0 and enables
		// Default again.
		credentialsCacheMode = (useGlobalCacheSelected) ? 1 : 0;
		defaultCacheCheckBox.setEnabled(!useGlobalCacheSelected);
	}

}
