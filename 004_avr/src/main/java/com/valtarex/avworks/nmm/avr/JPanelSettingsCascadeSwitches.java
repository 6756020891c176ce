/*
 * Settings panel that defines cascade switches for the current appliance and assigns them to its
 * RIP interfaces. initialize reads the switches from the appliance database into the
 * existing-switches table, asks the device over SNMP for RIP information, and builds the assign
 * table and its switch combo lists from both. Add, Modify and Delete change only the in-memory
 * table models and mark the panel modified. applyValues writes the result to the database by
 * creating, renaming or re-porting switch appliances and pointing interfaces at them, then fires
 * broadcaster events. Broadcaster events reload the panel while it is visible.
 */
package com.valtarex.avworks.nmm.avr;

import com.valtarex.avworks.nmm.common.AmpController;
import com.valtarex.avworks.nmm.common.ExceptionAsmpRequestFailed;
import com.valtarex.avworks.nmm.common.JPanelAmpPanel;
import com.valtarex.avworks.services.AVWorksBranding;
import com.valtarex.avworks.services.AVWorksEventBroadcaster;
import com.valtarex.avworks.services.ApplianceInfo;
import com.valtarex.avworks.services.AppliancesDb;
import com.valtarex.avworks.services.ConnectionPath;
import com.valtarex.avworks.services.InterfaceAVWorksEventBroadcasterListener;
import com.valtarex.avworks.services.InterfaceInfo;
import com.valtarex.avworks.services.InterfacesDb;
import com.valtarex.avworks.services.ProductInfo;
import com.valtarex.avworks.services.ProductsDb;
import com.valtarex.avworks.services.ServerInfo;
import com.valtarex.avworks.services.ServersDb;
import com.valtarex.avworks.services.UnitInfo;
import com.valtarex.lib.database.SqlCmd;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.gui.components.JTableValtarex;
import com.valtarex.lib.gui.dialogs.JOptionPaneFixedSize;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.gui.renderers.DefaultTableCellRendererIconName;
import com.valtarex.lib.gui.renderers.TableCellRendererNoFocus;
import com.valtarex.lib.util.ResourceManager;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.table.TableColumn;

/**
 * Package-visible buttons and tables are shared with the selection listener. ripInfos is filled by
 * initialize and reused by later assign-table rebuilds.
 */
class JPanelSettingsCascadeSwitches extends JPanelAmpPanel implements InterfaceAVWorksEventBroadcasterListener {
	/**
	 * Source of every label, button text and dialog message; the strings are filled in with
	 * MessageFormat.
	 */
	static ResourceManager resourceManager = ResourceManager.getManager("com.valtarex.avworks.nmm.avr.Res");
	/**
	 * Argument passed to sortTableData for both tables at the end of initialize.
	 */
	protected static int sortDefault = 0;
	/**
	 * Feature set handed to setAvctStdTableFeatures for both tables in jbInit.
	 */
	protected static int stdTableFeatures = 1;
	JLabel assignLabel = new JLabel();
	JScrollPane assignScrollPane = new JScrollPane();
	JLabel existingLabel = new JLabel();
	JScrollPane existingScrollPane = new JScrollPane();
	/**
	 * Package-visible so the selection listener can enable and disable Modify and Delete.
	 */
	JButton modifyButton = new JButton();
	JButton deleteButton = new JButton();
	JButton addButton = new JButton();
	GridBagLayout gridBagLayout = new GridBagLayout();
	/**
	 * Holds the switches shown in the lower table; edits stay here until applyValues writes them
	 * to the database.
	 */
	AbstractTableModelExistingSwitches existingSwitchesModel = new AbstractTableModelExistingSwitches();
	/**
	 * One row per interface of this appliance that is connected to a switch, holding the switch
	 * chosen for it.
	 */
	AbstractTableModelAssignSwitches assignSwitchesModel = new AbstractTableModelAssignSwitches();
	JTableValtarex assignTable = new JTableValtarex(assignSwitchesModel);
	JTableValtarex existingTable = new JTableValtarex(existingSwitchesModel);
	/**
	 * The renderer and the editor are separate instances that populateAssignSwitchCombo fills with
	 * the same item list; only the editor gets the item listener.
	 */
	JComboBoxCellRenderer assignComboRenderer = new JComboBoxCellRenderer();
	JComboBoxCellRenderer assignComboEditor = new JComboBoxCellRenderer();
	/**
	 * Created in setupAssignSwitchesTable, then removed and set back to null in
	 * removeEventListeners.
	 */
	private JPanelSettingsCascadeSwitches$CellRendererItemListener cellRendererItemListener = null;
	/**
	 * RIP data from the last SNMP query. When updateAssignSwitchTable is called with false this
	 * cached array is reused, so initialize must have loaded it first.
	 */
	private AvrRipInfo ripInfos[];
	/**
	 * Created anew on each setupExistingSwitchesTable call; removeEventListeners detaches the
	 * previous instance before that happens.
	 */
	private JPanelSettingsCascadeSwitches$ExistingSwitchesSelectionListener existingSwitchesSelectionListener = null;

	/**
	 * Builds only the layout and instruction text. A failure is logged and rethrown as
	 * ExceptionConstructorFailed carrying a localized message.
	 */
	public JPanelSettingsCascadeSwitches() throws ExceptionConstructorFailed {
		super(null, AVWorksBranding.getCascadeSwitchName(false), AVWorksBranding.getCascadeSwitchName(false), "", "IDH_SETTINGS_TAB_CASCADE_SWITCHES");
		try {
			instructionText = MessageFormat.format(resourceManager.getString("JPanelSettingsCascadeSwitches_Configure_0_"), AVWorksBranding.getCascadeSwitchName(false));
			jbInit();
		} catch (Exception e) {
			String f = MessageFormat.format(resourceManager.getString("JPanelSettingsCascadeSwitches_Failed_to_construct"), AVWorksBranding.getCascadeSwitchName(false));
			logError(f, e);
			throw new ExceptionConstructorFailed(f);
		}
	}

	/**
	 * Same construction as the no-argument form, but hands the given controller to the superclass.
	 */
	public JPanelSettingsCascadeSwitches(final AmpController ampController) throws ExceptionConstructorFailed {
		super(ampController, AVWorksBranding.getCascadeSwitchName(false), AVWorksBranding.getCascadeSwitchName(false), "", "IDH_SETTINGS_TAB_CASCADE_SWITCHES");
		try {
			instructionText = MessageFormat.format(resourceManager.getString("JPanelSettingsCascadeSwitches_Configure_0_"), AVWorksBranding.getCascadeSwitchName(false));
			jbInit();
		} catch (Exception e) {
			final String f = MessageFormat.format(resourceManager.getString("JPanelSettingsCascadeSwitches_Failed_to_construct"), AVWorksBranding.getCascadeSwitchName(false));
			logError(f, e);
			throw new ExceptionConstructorFailed(f);
		}
	}

	/**
	 * initialize calls this after removeEventListeners, so the table listeners and the broadcaster
	 * registration for event IDs 10, 3, 2 and 13 are not added twice.
	 */
	public void createPanelComponents() throws Exception {
		setupExistingSwitchesTable();
		setupAssignSwitchesTable();
		AVWorksEventBroadcaster.addListener(this, new int[] { 10, 3, 2, 13 });
	}

	/**
	 * Column order is fixed and the grid is hidden. The listener created here keeps the Modify and
	 * Delete buttons matched to the selection.
	 */
	private void setupExistingSwitchesTable() {
		existingTable.getTableHeader().setReorderingAllowed(false);
		existingTable.setShowGrid(false);
		existingTable.setIntercellSpacing(new Dimension(0, 0));
		existingSwitchesSelectionListener = new JPanelSettingsCascadeSwitches$ExistingSwitchesSelectionListener(this);
		existingTable.getSelectionModel().addListSelectionListener(existingSwitchesSelectionListener);
	}

	/**
	 * Configures the assign table: rows cannot be selected, column 2 edits the switch through a
	 * combo box, column 3 is hidden, and columns 0 and 1 use a renderer without a focus border.
	 */
	private void setupAssignSwitchesTable() {
		assignTable.setRowSelectionAllowed(false);
		assignTable.getTableHeader().setReorderingAllowed(false);
		assignTable.setShowGrid(false);
		assignTable.setIntercellSpacing(new Dimension(0, 0));
		assignTable.setRowHeight(24);
		assignTable.setRowMargin(5);
		// A column with minimum and maximum width 0 stays in the model but takes no space on
		// screen.
		final TableColumn switchAvailColumn = assignTable.getColumnModel().getColumn(3);
		switchAvailColumn.setMinWidth(0);
		switchAvailColumn.setMaxWidth(0);
		assignTable.setAutoResizeMode(assignTable.AUTO_RESIZE_NEXT_COLUMN);
		switchAvailColumn.setCellRenderer(new DefaultTableCellRendererIconName());
		final TableColumn switchNameColumn = assignTable.getColumnModel().getColumn(2);
		switchNameColumn.setCellRenderer(assignComboRenderer);
		// Edits in the switch column go through assignComboEditor, whose item changes reach
		// cellRendererItemListener below.
		switchNameColumn.setCellEditor(new DefaultCellEditor(assignComboEditor));
		final TableCellRendererNoFocus tableCellRendererNoFocus = new TableCellRendererNoFocus();
		assignTable.getColumnModel().getColumn(1).setCellRenderer(tableCellRendererNoFocus);
		assignTable.getColumnModel().getColumn(0).setCellRenderer(tableCellRendererNoFocus);
		cellRendererItemListener = new JPanelSettingsCascadeSwitches$CellRendererItemListener(this);
		assignComboEditor.addItemListener(cellRendererItemListener);
	}

	/**
	 * Grid layout: row 0 holds the assign label and row 1 the assign table across two columns. Row
	 * 2 holds the existing label, and rows 3 to 5 hold the existing table in column 0. Add, Modify
	 * and Delete sit in column 1 on rows 3, 4 and 5.
	 */
	private void jbInit() throws Exception {
		String s1 = AVWorksBranding.getCascadeSwitchName(true);
		Object args1[] = new Object[] { s1 };
		String newText = MessageFormat.format(resourceManager.getString("JPanelSettingsCascadeSwitches_Assign_Switch0_"), args1);
		assignLabel.setText(newText);
		getContentPane().setLayout(gridBagLayout);
		s1 = AVWorksBranding.getCascadeSwitchName(false);
		Object args[] = { s1 };
		newText = MessageFormat.format(resourceManager.getString("JPanelSettingsCascadeSwitches_Existing_Switches0_"), args);
		existingLabel.setText(newText);
		modifyButton.setMargin(new Insets(0, 5, 0, 5));
		modifyButton.setText(resourceManager.getString("JPanelSettingsCascadeSwitches_Modify_"));
		deleteButton.setMargin(new Insets(0, 5, 0, 5));
		deleteButton.setText(resourceManager.getString("JPanelSettingsCascadeSwitches_Delete"));
		addButton.setMargin(new Insets(0, 5, 0, 5));
		addButton.setText(resourceManager.getString("JPanelSettingsCascadeSwitches_Add_"));
		existingScrollPane.getViewport().setBackground(UIManager.getColor("Table.background"));
		existingScrollPane.setPreferredSize(new Dimension(350, 40));
		assignScrollPane.getViewport().setBackground(UIManager.getColor("Table.background"));
		assignScrollPane.setPreferredSize(new Dimension(350, 40));
		assignTable.setBackground(UIManager.getColor("Table.background"));
		existingTable.setBackground(UIManager.getColor("Table.background"));
		getContentPane().add(assignLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 247), 0, 0));
		getContentPane().add(assignScrollPane, new GridBagConstraints(0, 1, 2, 1, 0.5, 0.5, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		assignScrollPane.getViewport().add(assignTable, null);
		getContentPane().add(existingLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 0, 0, 227), 0, 0));
		getContentPane().add(existingScrollPane, new GridBagConstraints(0, 3, 1, 3, 0.5, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 11), 0, 0));
		existingScrollPane.getViewport().add(existingTable, null);
		getContentPane().add(addButton, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		getContentPane().add(deleteButton, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(1, 0, 0, 0), 0, 0));
		getContentPane().add(modifyButton, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(1, 0, 0, 0), 0, 0));
		assignTable.setAvctStdTableFeatures(stdTableFeatures);
		assignTable.enableAvctStdTableFeatures();
		existingTable.setAvctStdTableFeatures(stdTableFeatures);
		existingTable.enableAvctStdTableFeatures();
	}

	/**
	 * Rebuilds the panel from the database and the device. Old listeners are removed before
	 * createPanelComponents adds them again. The existing table is loaded before the assign table
	 * because the assignments and combo items come from it. Button listeners go on last. Returns
	 * false on any failure, and stores the ASMP error code when the device request failed.
	 */
	public boolean initialize() {
		try {
			removeEventListeners();
			createPanelComponents();
			// Existing switches are read from the appliance database, not from the device.
			final Vector existingSwitches = getSwitchesFromDB(controller.getApplianceInfo());
			existingSwitchesModel.setTableData(existingSwitches);
			// true makes the panel query the device for fresh RIP information before building
			// assignments.
			updateAssignSwitchTable(true);
			// A reload leaves nothing selected, so Modify and Delete start disabled to match.
			modifyButton.setEnabled(false);
			deleteButton.setEnabled(false);
			// Add depends on whether any interface is currently connected to a switch.
			enableDisableAddButton();
			assignTable.sortTableData(sortDefault);
			existingTable.sortTableData(sortDefault);
			// Attached after all data is loaded; removeEventListeners strips these again on the
			// next initialize.
			addEventListeners();
			return true;
		} catch (ExceptionAsmpRequestFailed asmpException) {
			// Kept so callers can see why the device request failed.
			errorCode = asmpException.getErrorCode();
			logError(asmpException.getMessage(), asmpException);
			return false;
		} catch (Exception e) {
			logError(e.getMessage(), e);
		}
		return false;
	}

	/**
	 * Commits the edits. First it keeps the switches in the existing table and asks for
	 * confirmation if one has no attached RIP. It then hands them to deleteSwitchesFromDB and
	 * walks the assign table to create, rename or re-port switch appliances and to connect or
	 * disconnect RIP interfaces. Returns false when the user declines, or after showing an error
	 * message if any step throws.
	 */
	protected boolean applyValues() {
		boolean interactiveMode = AmpControllerAvr.interactiveMode;
		boolean modified = false;
		// Collects appliances whose name or port set changed; duplicates are removed before they
		// go into the modified event.
		final ArrayList changedAppliances = new ArrayList();
		try {
			final Vector tmpVector = existingSwitchesModel.getTableData();
			boolean unassignedSwitchExists = false;
			final Vector existingSwitches = new Vector();
			for (int i = 0; i < tmpVector.size(); i++) {
				final AvrSwitchInfo switchInfo = (AvrSwitchInfo) tmpVector.elementAt(i);
				// A switch with no attached RIP IDs triggers the warning dialog below.
				if (switchInfo.getAttachedRipIDs().length == 0) {
					unassignedSwitchExists = true;
					if (interactiveMode) {
						existingSwitches.addElement(switchInfo);
					}
				} else {
					existingSwitches.addElement(switchInfo);
				}
				if (interactiveMode) {
					break;
				}
			} // end of for()
			if (unassignedSwitchExists) {
				final String cascadeSwitchStr = AVWorksBranding.getCascadeSwitchName(true);
				final String dsrName = AVWorksBranding.getDsrIqName(false);
				final Object msgArgs1[] = new Object[] { cascadeSwitchStr, dsrName, cascadeSwitchStr };
				final Object titleArgs[] = new Object[] { cascadeSwitchStr };
				final String msg = MessageFormat.format(resourceManager.getString("JPanelSettingsCascadeSwitches_Switch_Not_Assigned"), msgArgs1);
				final String title = MessageFormat.format(resourceManager.getString("JPanelSettingsCascadeSwitches_Switch_Not_Assigned_Title"), titleArgs);
				// Any answer other than Yes (OK_OPTION and YES_OPTION share the value 0) cancels
				// the apply before the database is touched.
				int confirmResult = JOptionPaneFixedSize.showConfirmDialog(this.getParent(), msg, title, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
				if (confirmResult != JOptionPane.OK_OPTION) {
					return false;
				}
			}
			// The kept switches are used twice: for the delete call and for finding the switch
			// chosen for each RIP.
			AvrSwitchInfo[] switchObjectsFromProfile = new AvrSwitchInfo[existingSwitches.size()];
			existingSwitches.copyInto(switchObjectsFromProfile);
			// The table is reset to the filtered list so it matches what is being written.
			existingSwitchesModel.setTableData(existingSwitches);
			// Delete the unchecked switches
			if (switchObjectsFromProfile != null) {
				// A true result from the delete helper counts as a database change and triggers
				// the events at the end.
				if (AvrDatabaseHelper.deleteSwitchesFromDB(controller.getApplianceInfo().getID(), switchObjectsFromProfile)) {
					modified = true;
					if (interactiveMode) {
						switchObjectsFromProfile = new AvrSwitchInfo[0];
					}
				}
			} else {
				switchObjectsFromProfile = new AvrSwitchInfo[0];
			}
			// Now we need to create any new switches
			final AvrAssignSwitchInfo[] assignedSwitchInfoArray = assignSwitchesModel.getTableData();
			for (int i = 0; i < assignedSwitchInfoArray.length; i++) {
				final AvrAssignSwitchInfo assignSwitchInfo = assignedSwitchInfoArray[i];
				// Looks up the appliance interface whose name is the RIP ID.
				final InterfaceInfo intfInfo = AvrDatabaseHelper.getInterfaceObjectFromDB(controller.getApplianceInfo().getID(), assignSwitchInfo.getRipID());
				int switchPortCount;
				// null means the RIP has no switch among the kept switches, which leads to the
				// unassign branch below.
				final AvrSwitchInfo switchInfo = AvrDatabaseHelper.getSwitchForRip(assignSwitchInfo.getRipID(), switchObjectsFromProfile);
				assignRip: {
					// Has an existing or new switch been assigned to this rip?
					if (switchInfo != null) {
						int foundID = switchInfo.getSwitchID();
						// A switch ID of 0 is treated as a switch with no appliance record yet, so
						// one is looked up by name or created.
						if (foundID == 0) {
							createSwitch: {
								// If a switch appliance (AMP=0) with this name already exists, its
								// ID is reused instead of adding a second record with the same
								// name.
								if (AppliancesDb.isNameDefined(switchInfo.getSwitchName())) {
									// It is an existing switch,
									foundID = AppliancesDb.getAllAppliances("WHERE (AMP=" + Integer.toString(0) + ")" + " AND" + " (NAME=" + SqlCmd.quote(switchInfo.getSwitchName()) + ")")[0].getID();
									if (!interactiveMode) {
										break createSwitch;
									}
								}
								// It's a new switch
								switchPortCount = switchInfo.getSwitchType();
								final ProductInfo productinfo = ProductsDb.getProductInfo(switchPortCount);
								final ApplianceInfo applianceInfo = new ApplianceInfo(0, switchInfo.getSwitchName(), productinfo.getName(), switchPortCount, "",
										"",
										"",
										"",
										productinfo.getNmmID(), false);
								// Create the switch so we will have a parent to apply
								// the interfaces to
								foundID = AppliancesDb.add(applianceInfo);
								// The product ID becomes a port count. If the helper returns 8,
								// interfaces for ports 1 to 8 are added, each named by
								// formatChannelName.
								switchPortCount = AvrDatabaseHelper.getSwitchPortCount(switchPortCount);
								// Add interfaces for all the ports
								for (int i2 = 1; i2 <= switchPortCount; i2++) {
									final String portName = AvrDatabaseHelper.formatChannelName(i2);
									InterfacesDb.add(foundID, portName);
									if (interactiveMode) {
										break;
									}
								}
							}
						}
						// Re-read so the name and type checks compare against what is stored.
						ApplianceInfo appInfo = AppliancesDb.getApplianceInfo(foundID);
						// Has the appliance name changed?
						if (!appInfo.getName().equals(switchInfo.getSwitchName())) {
							AppliancesDb.rename(foundID, switchInfo.getSwitchName());
							appInfo = AppliancesDb.getApplianceInfo(foundID);
							changedAppliances.add(appInfo);
						}
						// Has the appliance type changed?
						if (appInfo.getProductID() != switchInfo.getSwitchType()) {
							final int oldSwitchPorts = AvrDatabaseHelper.getSwitchPortCount(appInfo.getProductID());
							switchPortCount = AvrDatabaseHelper.getSwitchPortCount(switchInfo.getSwitchType());
							// Example: going from 16 ports to 8 removes ports 9 to 16, together
							// with any server connected to them.
							if (switchPortCount < oldSwitchPorts) {
								// Since the new switch has fewer ports, delete the
								// ports that no longer exist.
								for (int i2 = switchPortCount + 1; i2 <= oldSwitchPorts; i2++) {
									deletePort: {
										final String interfaceName = AvrDatabaseHelper.formatChannelName(i2);
										final InterfaceInfo deleteInfo;
										try {
											// A port with no interface record is skipped through
											// the labeled break.
											deleteInfo = AvrDatabaseHelper.getInterfaceObjectFromDB(appInfo.getID(), interfaceName);
										} catch (ExceptionNoValue e) {
											Trace.logInfo("JPanelSettingsCascadeSwitches:applyValues", "No interface value");
											break deletePort;
										}
										try {
											// The server record is read before deletion so it can
											// be reported through appendDeletedServers.
											final ServerInfo serverInfo = ServersDb.getServerInfo(deleteInfo.getConnID());
											if (AvrDatabaseHelper.deleteServer(deleteInfo.getConnID())) {
												final UnitInfo units[] = new UnitInfo[1];
												units[0] = serverInfo;
												AVWorksEventBroadcaster.appendDeletedServers(units);
											}
										} catch (ExceptionNoValue e) {
											Trace.logInfo("JPanelSettingsCascadeSwitches:applyValues", "No matching server for interface");
										}
										// Delete the interface
										final int interfaceIDs[] = { deleteInfo.getID() };
										// The interface is removed whether or not a server was
										// attached to it.
										InterfacesDb.delete(interfaceIDs);
										changedAppliances.add(appInfo);
									}
									if (interactiveMode) {
										break;
									}
								}
							}
							// Example: going from 8 ports to 16 adds interfaces for ports 9 to 16.
							if (switchPortCount > oldSwitchPorts) {
								// Now add ports to the interface table.
								for (int i2 = oldSwitchPorts + 1; i2 <= switchPortCount; i2++) {
									final String portName = AvrDatabaseHelper.formatChannelName(i2);
									InterfacesDb.add(appInfo.getID(), portName);
									changedAppliances.add(appInfo);
									if (interactiveMode) {
										break;
									}
								}
							}
							// The stored product ID and type string are updated only after the
							// ports match the new count.
							appInfo.setProductID(switchInfo.getSwitchType());
							appInfo.setType(switchInfo.getSwitchTypeStr());
							AppliancesDb.modify(appInfo);
						}
						// Apply Rip change.
						// Assign the interface to the new switch.
						intfInfo.setConnID(foundID);
						intfInfo.setConnType(2);
						InterfacesDb.modify(intfInfo);
						modified = true;
						if (!interactiveMode) {
							break assignRip;
						}
					}
					// No switch has been assigned. Is the interface currently
					// assigned?
					if (intfInfo.getConnType() == 2) {
						// Unassign the interface from the switch.
						intfInfo.setConnID(0);
						// With the connection ID cleared, type 0 takes the interface out of the
						// CONN_TYPE=2 queries, so it no longer shows as assigned.
						intfInfo.setConnType(0);
						InterfacesDb.modify(intfInfo);
						modified = true;
					}
				}
				if (interactiveMode) {
					break;
				}
			} // end of for()
			// Events fire only when something was written: first modified appliances, then deleted
			// servers, then the general database change.
			if (modified) {
				// The duplicate filter returns null when no appliance was renamed or re-ported.
				AVWorksEventBroadcaster.fireDatabaseAppliancesModifiedEvent(removedDuplicatesAppliances(changedAppliances));
				AVWorksEventBroadcaster.fireDatabaseServersDeletedEvent();
				AVWorksEventBroadcaster.fireDatabaseModifiedEvent();
			}
			return true;
		} catch (final Exception e) {
			Trace.logError("JPanelSettingsCascadeSwitches", e.getMessage(), e);
			// The exception is logged in full, while the user sees only a generic localized error.
			Message.show(this, resourceManager.getString("JPanelSettingsCascadeSwitches_There_was_an_error"));
		}
		return false;
	}

	/**
	 * Removes repeated appliances by ID. Later entries that match an earlier ID are set to null,
	 * the remaining entries are counted, and they are packed in their original order. For example,
	 * IDs [5, 7, 5] give [5, 7]. Returns null when the list is empty.
	 */
	private UnitInfo[] removedDuplicatesAppliances(final ArrayList changedAppliances) {
		final boolean interactiveMode = AmpControllerAvr.interactiveMode;
		// Remove any duplicate objects in the list.
		final Object[] elements = changedAppliances.toArray();
		int applCnt = 0;
		for (int i = 0; i < elements.length; i++) {
			ApplianceInfo first = (ApplianceInfo) elements[i];
			// An entry already set to null as a duplicate leaves first as null, so it neither
			// removes others nor is counted.
			for (int j = i + 1; (j < elements.length) && (first != null); j++) {
				final ApplianceInfo second = (ApplianceInfo) elements[j];
				if (first.getID() == second.getID()) {
					elements[j] = null;
				}
				if (interactiveMode) {
					break;
				}
			}
			if (first != null) {
				applCnt++;
			}
			if (interactiveMode) {
				break;
			}
		}
		// Callers receive null rather than an empty array when there is nothing to report.
		if (applCnt == 0) {
			return null;
		}
		final UnitInfo units[] = new UnitInfo[applCnt];
		applCnt = 0;
		for (int i = 0; i < elements.length; i++) {
			final UnitInfo unitInfo = (UnitInfo) elements[i];
			if (unitInfo != null) {
				units[applCnt++] = unitInfo;
			}
			if (interactiveMode) {
				break;
			}
		}
		return units;
	}

	/**
	 * Unregisters from the broadcaster; ExceptionInvalidArgument, thrown when there is nothing to
	 * remove, is ignored.
	 */
	public void onDestroy() {
		logInfo("onDestroy() was called.");
		try {
			AVWorksEventBroadcaster.removeListener(this);
		} catch (ExceptionInvalidArgument exInvalidArgument) {
			// Nothing to remove.
		}
	}

	/**
	 * Reads all switch appliances (AMP=0) and keeps those whose name parseSwitchNameForParentID
	 * maps to the given appliance ID. For each, it collects the names of that appliance's
	 * interfaces with CONN_TYPE=2 whose CONN_ID is the switch. Returns an empty vector when no
	 * switch appliances exist; other errors become ExceptionRequestFailed.
	 */
	public Vector getSwitchesFromDB(final ApplianceInfo avrInfo) throws ExceptionNoValue, ExceptionRequestFailed {
		final boolean interactiveMode = AmpControllerAvr.interactiveMode;
		final Vector switches = new Vector();
		try {
			final ApplianceInfo applianceInfo[] = AppliancesDb.getAllAppliances("WHERE AMP=" + Integer.toString(0));
			for (int i = 0; i < applianceInfo.length; i++) {
				if (ConnectionPath.parseSwitchNameForParentID(applianceInfo[i].getName()) == avrInfo.getID()) {
					final Vector channelNameVector = new Vector();
					String switchChannelNames[] = new String[0];
					try {
						InterfaceInfo[] interfaceInfo = InterfacesDb.getInterfaceInfoList("WHERE (APPLIANCE_ID=" + Integer.toString(avrInfo.getID()) + ")" + " AND" + " (CONN_TYPE=" + Integer.toString(2) + ")" + " AND" + " (CONN_ID=" + Integer.toString(applianceInfo[i].getID()) + ")");
						for (int interfaceNo = 0; interfaceNo < interfaceInfo.length; interfaceNo++) {
							channelNameVector.add(interfaceInfo[interfaceNo].getName());
							if (interactiveMode) {
								break;
							}
						}
						switchChannelNames = new String[channelNameVector.size()];
						channelNameVector.copyInto(switchChannelNames);
					} catch (ExceptionNoValue e) {
						Trace.logInfo("JPanelResyncWizardEnterSwitchConfig:getSwitchesFromDB", "No interfaces connected to switch.");
					}
					switches.add(new AvrSwitchInfo(applianceInfo[i].getName(), applianceInfo[i].getType(), applianceInfo[i].getProductID(), applianceInfo[i].getID(), switchChannelNames));
				}
				if (interactiveMode) {
					break;
				}
			}
		} catch (ExceptionNoValue e) {
			// No applianceInfo is found
			return switches;
		} catch (Exception e) {
			Trace.logError("JPanelResyncWizardEnterSwitchConfig:getSwitchesFromDB", "Error getting switches from db.");
			throw new ExceptionRequestFailed();
		}
		return switches;
	}

	/**
	 * Builds one assign row per interface of this appliance with connection type 2. The switch
	 * name comes from the in-memory existing table, so a switch deleted but not yet applied shows
	 * as the localized None. The RIP column is empty when the interface is not in ripInfos.
	 * Returns an empty array when the interface query finds nothing.
	 */
	public AvrAssignSwitchInfo[] getAssignedSwitches(final AvrRipInfo ripInfos[]) throws ExceptionRequestFailed {
		boolean interactiveMode = AmpControllerAvr.interactiveMode;
		final Vector existingSwitches = existingSwitchesModel.getTableData();
		AvrSwitchInfo fromProfile[] = new AvrSwitchInfo[existingSwitches.size()];
		existingSwitches.copyInto(fromProfile);
		final Vector assignVector = new Vector();
		try {
			InterfaceInfo interfaceInfos[] = InterfacesDb.getInterfaceInfoList("WHERE APPLIANCE_ID=" + Integer.toString(controller.getApplianceInfo().getID()));
			for (int i = 0; i < interfaceInfos.length; i++) {
				final InterfaceInfo interfaceInfo = interfaceInfos[i];
				if (interfaceInfo.getConnType() == 2) {
					String switchName = resourceManager.getString("JPanelSettingsCascadeSwitches_None");
					final AvrSwitchInfo switchInfo = AvrDatabaseHelper.getSwitchForRip(interfaceInfo.getName(), fromProfile);
					if (switchInfo != null) {
						switchName = switchInfo.getSwitchName();
					}
					final AvrRipInfo ripInfo = AvrDatabaseHelper.getRipFromRipTbl(interfaceInfo.getName(), ripInfos);
					String ripName = "";
					if (ripInfo != null) {
						// Example: a RIP on input port 0 is shown as "1".
						ripName = String.valueOf(ripInfo.getInputPort() + 1); // Display a 1-based port index.
					}
					assignVector.add(new AvrAssignSwitchInfo(ripName, interfaceInfo.getName(), switchName, false));
				}
				if (interactiveMode) {
					break;
				}
			}
		} catch (ExceptionNoValue e) {
			return new AvrAssignSwitchInfo[0];
		}
		final AvrAssignSwitchInfo[] assignedSwitches = new AvrAssignSwitchInfo[assignVector.size()];
		assignVector.copyInto(assignedSwitches);
		return assignedSwitches;
	}

	/**
	 * Combo items are the parsed names of the existing switches followed by a final None entry, so
	 * there is one more item than there are table rows. For example, two switches give three
	 * items.
	 */
	private void populateAssignSwitchCombo() {
		boolean interactiveMode = AmpControllerAvr.interactiveMode;
		// Now add the individual switches to the combo boxes
		final Vector tmpVector = existingSwitchesModel.getTableData();
		final String switchTypes[] = new String[tmpVector.size() + 1];
		int i = 0;
		for (; i < tmpVector.size(); i++) {
			final AvrSwitchInfo switchInfo = (AvrSwitchInfo) tmpVector.elementAt(i);
			switchTypes[i] = ConnectionPath.parseSwitchName(switchInfo.getSwitchName());
			if (interactiveMode) {
				break;
			}
		}
		// None always fills the last slot, index tmpVector.size().
		switchTypes[tmpVector.size()] = resourceManager.getString("JPanelSettingsCascadeSwitches_None");
		// fill the combo boxes
		assignComboRenderer.addItems(switchTypes);
		assignComboEditor.addItems(switchTypes);
		// Repaints the assign table so its cells pick up the new combo items.
		assignSwitchesModel.fireTableDataChanged();
	}

	/**
	 * true queries the device for RIP data. Modify and Delete pass false because they change only
	 * local switch data.
	 */
	private void updateAssignSwitchTable(final boolean getRipInfo) throws ExceptionRequestFailed {
		if (getRipInfo) {
			ripInfos = AvrSnmpHelper.getRipInfo(controller.getAsmpConnection());
		}
		final AvrAssignSwitchInfo[] assignedSwitches = getAssignedSwitches(ripInfos);
		assignSwitchesModel.setTableData(assignedSwitches);
		populateAssignSwitchCombo();
	}

	/**
	 * Add is enabled when at least one interface is connected to a switch. Any failure while
	 * building that list disables it.
	 */
	private void enableDisableAddButton() {
		boolean interactiveMode = AmpControllerAvr.interactiveMode;
		try {
			final AvrAssignSwitchInfo array[] = getAssignedSwitches(ripInfos);
			if (array.length > 0) {
				addButton.setEnabled(true);
				if (!interactiveMode) {
					return;
				}
			}
			addButton.setEnabled(false);
		} catch (Exception e) {
			Trace.logError(e.getMessage(), "Unable to get the assigned switches for the Rip interfaces.");
			addButton.setEnabled(false);
		}
	}

	/**
	 * Opens the cascade-switch dialog with the current switch names and no switch to edit. On OK
	 * the new switch is appended to the table, the combos are refilled and the panel is marked
	 * modified. The database is not touched until applyValues.
	 */
	void jButtonAdd_actionPerformed(final ActionEvent e) {
		try {
			final Vector tmpVector = existingSwitchesModel.getTableData();
			final String switchTypes[] = new String[tmpVector.size()];
			for (int i = 0; i < tmpVector.size(); i++) {
				final AvrSwitchInfo switchInfo = (AvrSwitchInfo) tmpVector.elementAt(i);
				switchTypes[i] = switchInfo.getSwitchName();
				if (AmpControllerAvr.interactiveMode) {
					break;
				}
			}
			// A null switch argument makes the dialog create a new switch rather than edit one.
			final JDialogCascadeSwitch cascadeSwitchDialog = new JDialogCascadeSwitch(controller.getMainFrame(), controller.getApplianceInfo().getID(), controller.getApplianceInfo().getProductID(), null, switchTypes);
			// Center the dialog over this panel.
			cascadeSwitchDialog.setLocationRelativeTo(this);
			cascadeSwitchDialog.show();
			if (cascadeSwitchDialog.wasOkPressed()) {
				final AvrSwitchInfo cascadeSwitchInfo = cascadeSwitchDialog.getSwitchInfo();
				existingSwitchesModel.addSwitch(cascadeSwitchInfo);
				populateAssignSwitchCombo();
				setIsModified(true);
			}
		} catch (final Exception ee) {
			final String s1 = AVWorksBranding.getCascadeSwitchName(true);
			final Object args[] = { s1 };
			final String f = MessageFormat.format(resourceManager.getString("JPanelSettingsCascadeSwitches_Unable_to_display_the_Add"), args);
			Message.show(this.getParent(), f);
		}
	}

	/**
	 * Edits the selected switch in the dialog. On OK it replaces the model row and rebuilds the
	 * assign table from cached RIP data, because a new name changes what the assign rows display.
	 */
	void jButtonModify_actionPerformed(final ActionEvent e) {
		try {
			final Vector tmpVector = existingSwitchesModel.getTableData();
			final String switchTypes[] = new String[tmpVector.size()];
			for (int i = 0; i < tmpVector.size(); i++) {
				final AvrSwitchInfo switchInfo = (AvrSwitchInfo) tmpVector.elementAt(i);
				switchTypes[i] = switchInfo.getSwitchName();
				if (AmpControllerAvr.interactiveMode) {
					break;
				}
			}
			// The selection listener enables Modify only when exactly one row is selected, so
			// getSelectedRow names that row.
			final int selectedRow = existingTable.getSelectedRow();
			// The view row is mapped to a model index because the table can be sorted.
			final int rowIndex = existingTable.mapIndex(selectedRow);
			final AvrSwitchInfo switchInfo = existingSwitchesModel.getSwitch(rowIndex);
			final JDialogCascadeSwitch cascadeSwitchDialog = new JDialogCascadeSwitch(controller.getMainFrame(), controller.getApplianceInfo().getID(), controller.getApplianceInfo().getProductID(), switchInfo, switchTypes);
			// Center the dialog over this panel.
			cascadeSwitchDialog.setLocationRelativeTo(this);
			cascadeSwitchDialog.show();
			if (cascadeSwitchDialog.wasOkPressed()) {
				final AvrSwitchInfo cascadeSwitchInfo = cascadeSwitchDialog.getSwitchInfo();
				existingSwitchesModel.setSwitch(rowIndex, cascadeSwitchInfo);
				updateAssignSwitchTable(false);
				setIsModified(true);
			}
		} catch (final Exception ee) {
			final String s1 = AVWorksBranding.getCascadeSwitchName(true);
			final Object args[] = { s1 };
			final String f = MessageFormat.format(resourceManager.getString("JPanelSettingsCascadeSwitches_Unable_to_display_the1"), args);
			Message.show(this.getParent(), f);
		}
	}

	/**
	 * Deletes the selected switches from the in-memory table after confirmation. A stronger
	 * warning is shown when any of them has attached RIPs. Returns at once when nothing is
	 * selected.
	 */
	void jButtonDelete_actionPerformed(final ActionEvent e) {
		final boolean interactiveMode = AmpControllerAvr.interactiveMode;
		final int selectedRows[] = existingTable.getSelectedRows();
		if (selectedRows.length == 0) {
			Trace.logInfo("JPanelResyncWizardEnterSwitchConfig:delete", "no entries selected");
			return;
		}
		try {
			String msg;
			boolean deleteSwitchesContainRip = false;
			for (int i = 0; i < selectedRows.length; i++) {
				final int translatedRow = existingTable.mapIndex(selectedRows[i]);
				final AvrSwitchInfo switchInfo = existingSwitchesModel.getSwitch(translatedRow);
				if (switchInfo.getAttachedRipIDs().length > 0) {
					deleteSwitchesContainRip = true;
					if (!interactiveMode) {
						break;
					}
				}
				if (interactiveMode) {
					break;
				}
			} // End of for()
			final String cascadeSwitchStr = AVWorksBranding.getCascadeSwitchName(false);
			Object msgArgs1[] = new Object[] { cascadeSwitchStr };
			msg = MessageFormat.format(resourceManager.getString("JPanelSettingsCascadeSwitches_Are_you_sure_you_want_to_delete_selected1"), msgArgs1);
			if (deleteSwitchesContainRip) {
				// Use the message for switches with attached RIPs.
				final String dsrName = AVWorksBranding.getDsrIqName(false);
				final String cmaName = AVWorksBranding.getServerName(false);
				final String cascadeSwitchStrPlur = AVWorksBranding.getCascadeSwitchName(true);
				final Object msgArgs2[] = new Object[] { cascadeSwitchStr, dsrName, cascadeSwitchStrPlur, cmaName, cascadeSwitchStrPlur };
				msg = MessageFormat.format(resourceManager.getString("JPanelSettingsCascadeSwitches_Are_you_sure_you_want_to_delete_selected2"), msgArgs2);
			}
			final int result = JOptionPaneFixedSize.showConfirmDialog(this.getParent(), msg, resourceManager.getString("JPanelSettingsCascadeSwitches_Delete"), JOptionPane.YES_NO_OPTION);
			// 0 is the Yes answer; anything else, including closing the dialog, cancels.
			if (result != 0) {
				return;
			}
			// The view rows are mapped to model indices because the table can be sorted.
			final int modelRows[] = new int[selectedRows.length];
			for (int i = 0; i < selectedRows.length; i++) {
				modelRows[i] = existingTable.mapIndex(selectedRows[i]);
			}
			// After sorting, mapped model indices can come out in any order, so they are put in
			// ascending order before being passed to deleteSwitch.
			Arrays.sort(modelRows);
			existingSwitchesModel.deleteSwitch(modelRows);
			// Rebuilt so interfaces of the deleted switches show as None.
			updateAssignSwitchTable(false);
			setIsModified(true);
		} catch (final Exception ee) {
			final String s1 = AVWorksBranding.getCascadeSwitchName(false);
			final Object args[] = { s1 };
			final String f = MessageFormat.format(resourceManager.getString("JPanelSettingsCascadeSwitches_Unable_to_delete_the"), args);
			Message.show(this.getParent(), f);
		}
	}

	/**
	 * Reacts to the broadcaster events registered in createPanelComponents. A visible panel
	 * reloads itself through initialize; otherwise it only records panel state 101.
	 */
	public void doHandleEvent(final Object caller, final int eventId) {
		Trace.logInfo("CascadeSwitchesEventListenerInterface:doHandleEvent", "Received event ID=" + eventId);
		// Re-initialize only if it is displayed.
		if (this.isVisible()) {
			initialize();
			if (!AmpControllerAvr.interactiveMode) {
				return;
			}
		}
		panelState = 101;
	}

	/**
	 * The panel edits switch appliances and interfaces, but reports that it does not modify the
	 * controlled appliance.
	 */
	public boolean doesModifyAppliance() {
		return false;
	}

	/**
	 * Each button forwards to its handler. Called last in initialize, after removeEventListeners
	 * has run.
	 */
	private void addEventListeners() {
		modifyButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				jButtonModify_actionPerformed(e);
			}
		});
		deleteButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				jButtonDelete_actionPerformed(e);
			}
		});
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				jButtonAdd_actionPerformed(e);
			}
		});
	}

	/**
	 * Detaches everything that initialize attaches: the broadcaster registration, the table
	 * selection listener, the combo item listener and the button action listeners. The broadcaster
	 * call can throw, which makes initialize return false.
	 */
	private void removeEventListeners() throws Exception {
		boolean interactiveMode = AmpControllerAvr.interactiveMode;
		logInfo("removeEventListeners() was called.");
		// Remove prepared listeners
		AVWorksEventBroadcaster.removeListener(this);
		existingTable.getSelectionModel().removeListSelectionListener(existingSwitchesSelectionListener);
		existingSwitchesSelectionListener = null;
		// The item listener is null before the first setupAssignSwitchesTable and after a previous
		// removal.
		if (cellRendererItemListener != null) {
			assignComboEditor.removeItemListener(cellRendererItemListener);
			cellRendererItemListener = null;
		}
		ActionListener listeners[] = modifyButton.getActionListeners();
		for (int l = 0; l < listeners.length; l++) {
			modifyButton.removeActionListener(listeners[l]);
			if (interactiveMode) {
				break;
			}
		}
		listeners = deleteButton.getActionListeners();
		for (int l = 0; l < listeners.length; l++) {
			deleteButton.removeActionListener(listeners[l]);
			if (interactiveMode) {
				break;
			}
		}
		listeners = addButton.getActionListeners();
		for (int l = 0; l < listeners.length; l++) {
			addButton.removeActionListener(listeners[l]);
			if (interactiveMode) {
				break;
			}
		}
	}

}
