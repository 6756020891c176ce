/*
 * Provides the users settings panel for one appliance: a table of user accounts, buttons to add,
 * modify, delete and unlock them, and, when the appliance MIB is version 1.1 or later, a security
 * lockout duration setting. initialize reads the user table and then the server table over the
 * controller's ASMP connection, attaching each server to the users listed in its access list, and
 * then reads the lockout duration. Edits change only the in-memory lists and queue the affected
 * User objects in maps keyed by user name. applyValues later sends the lockout changes, deletions,
 * additions, modifications and server access lists to the appliance, in that order, and then
 * reloads. The panel mode, taken from the appliance's local and LDAP authentication settings or
 * from a mode property change, decides which widgets are enabled, and broadcast events update
 * server entries or mark the panel stale while it is hidden.
 */
package com.valtarex.avworks.nmm.avr;

import com.valtarex.avworks.nmm.common.AmpController;
import com.valtarex.avworks.nmm.common.Appliance;
import com.valtarex.avworks.nmm.common.ExceptionAsmpRequestFailed;
import com.valtarex.avworks.nmm.common.ExceptionSnmpRequestFailed;
import com.valtarex.avworks.nmm.common.InterfaceValueObject;
import com.valtarex.avworks.nmm.common.JPanelAmpPanel;
import com.valtarex.avworks.nmm.common.model.AuthSupport;
import com.valtarex.avworks.nmm.common.model.LdapSupport;
import com.valtarex.avworks.services.AVWorksBranding;
import com.valtarex.avworks.services.AVWorksEventBroadcaster;
import com.valtarex.avworks.services.ApplianceInfo;
import com.valtarex.avworks.services.AppliancesDb;
import com.valtarex.avworks.services.InterfaceAVWorksEventBroadcasterListener;
import com.valtarex.avworks.services.InterfaceInfo;
import com.valtarex.avworks.services.InterfacesDb;
import com.valtarex.avworks.services.ServerInfo;
import com.valtarex.avworks.services.ServersDb;
import com.valtarex.avworks.services.UnitInfo;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.gui.components.JTableValtarex;
import com.valtarex.lib.gui.components.JTextFieldValtarex;
import com.valtarex.lib.gui.dialogs.JOptionPaneFixedSize;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.gui.renderers.NameValue;
import com.valtarex.lib.util.InterfaceStringComparable;
import com.valtarex.lib.util.ResourceManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;

/**
 * Title:JPanelUsersSettings <br>
 * Description: This class provides a panel for configuring the appliance users.
 */
public class JPanelUsersSettings extends JPanelAmpPanel implements
InterfaceAVWorksEventBroadcasterListener {
    /**
     * Shared bundle for every user-visible string in the panel; each message, title and column
     * name is looked up by key here.
     */
    static ResourceManager resources = ResourceManager
    .getManager("com.valtarex.avworks.nmm.avr.Res");

    /**
     * Static, so shared by all instances. It starts at 1 and is overwritten with userColumn at the
     * end of each createPanelComponents call; initialize uses it for the first sort.
     */
    protected static int initialSortColumn = 1;

    /**
     * Passed to the table's standard feature setup before those features are enabled.
     */
    protected static int tableFeatures = 1;

    /**
     * Set in createPanelComponents and cleared after the first successful initial sort in
     * initialize; later reloads re-sort through displayAddedDataSorted instead.
     */
    boolean firstLoad;

    /**
     * setMode disables both the table and the lockout widgets when the mode equals this value;
     * setupPanelMode falls back to it when neither local nor LDAP-only authentication applies.
     */
    public static int MODE_DISABLED = 3;
    /**
     * Model column indices, -1 until createPanelComponents assigns them. With lockout support they
     * are status 0, user 1 and access level 2; without it, user 0 and access level 1, and
     * statusColumn stays -1.
     */
    private int statusColumn = -1, userColumn = -1;

    private int accessLevelColumn = -1, columnCount = -1;

    private boolean dirty = false;

    /**
     * Decided once per build from the appliance MIB version, before jbInit. It selects the lockout
     * widgets, the table columns, the MIB fields read per user and the lockout step of
     * applyValues.
     */
    private boolean secLockoutSupported = false;

    /**
     * Has three slots; only the first columnCount entries are filled and shown, so the third is
     * unused without lockout support.
     */
    private String[] columnNames = new String[3];

    GridBagLayout panelLayout = new GridBagLayout();

    JScrollPane tableScrollPane = new JScrollPane();

    JPanel lockoutPanel = new JPanel();

    /**
     * Reads rows straight from userList, so every change to that Vector must be followed by a
     * table-model event.
     */
    UserTableModel userTableModel = new UserTableModel();

    JTableValtarex userTable = new JTableValtarex();

    GridBagLayout buttonLayout = new GridBagLayout();

    JPanel lockoutPanel2 = new JPanel();

    GridBagLayout lockoutLayout = new GridBagLayout();

    /**
     * Created only when lockout is supported, and null otherwise.
     */
    TitledBorder lockoutBorder;

    JCheckBox lockoutEnabledBox = new JCheckBox();

    JLabel durationLabel = new JLabel();

    /**
     * A document listener added in createPanelComponents marks the panel modified on every text
     * change, including text set by code.
     */
    JTextField durationField = new JTextFieldValtarex();

    JLabel hoursLabel = new JLabel();

    JButton unlockButton = new JButton();

    JButton deleteButton = new JButton();

    JButton modifyButton = new JButton();

    JButton addButton = new JButton();

    /**
     * Number of users at access level 3 in userList. Loading, adding, modifying and deleting users
     * each adjust it, and the delete action uses it to refuse removal of the last such user.
     */
    protected int applianceAdminCount = 0;

    protected ImageIcon lockedSelectedIcon = null;

    protected ImageIcon lockedIcon = null;

    protected ImageIcon blankIcon = null;

    /**
     * The five pending-change maps are keyed by user name and hold User objects. initialize
     * replaces them with empty maps, and applyValues sends their entries to the appliance and
     * removes them once sent or failed.
     */
    protected Hashtable usersToDelete = new Hashtable();

    protected Hashtable usersToAdd = new Hashtable();

    protected Hashtable usersToModify = new Hashtable();

    protected Hashtable usersToModifyAccess = new Hashtable();

    protected Hashtable usersToUnlock = new Hashtable();

    /**
     * Row order of the table model; row i of the model is element i. Declared final, so the same
     * Vector is cleared and refilled rather than replaced.
     */
    protected final Vector userList = new Vector();

    /**
     * Server entries built by loadServerTable; the broadcast handlers search it by server id.
     */
    protected Vector serverList = new Vector();

    protected JDialogAddUser addUserDialog;

    /**
     * Name and Integer value pairs read from the MIB enumeration of user access levels in
     * initialize. The no-argument User constructor takes element 0 as its default.
     */
    protected NameValue[] accessLevels;

    /**
     * Holds only users read from the appliance; users added in the panel have no id and are
     * entered in usersByName alone. The delete action relies on this to tell existing users from
     * pending ones.
     */
    protected Hashtable usersById = new Hashtable();

    protected Hashtable usersByName = new Hashtable();

    /**
     * Cleared whenever the user table is reloaded, because the new User objects have empty access
     * lists, so the next server request rebuilds the servers and reattaches them.
     */
    protected boolean serversLoaded = false;

    /**
     * One-element argument array holding the display name of access level 3, formatted into the
     * message shown when the last appliance administrator would be deleted.
     */
    protected Object[] lastAdminNameArgs = new Object[1];

    /**
     * Port count of each switch of this appliance, keyed by switch name and filled by
     * loadSwitchInformation.
     */
    protected Hashtable switchPortCounts = new Hashtable();

    /**
     * Current panel mode: 1, 2 or MODE_DISABLED as set by setMode; enableSecLockoutDuration only
     * enables the duration field in mode 1.
     */
    protected int mode;

    /**
     * Default constructor for standalone GUI components.
     * 
     * @throws ExceptionConstructorFailed
     *             Thrown if an unexpected error occurs while constructing this
     *             panel.
     */
    public JPanelUsersSettings() throws ExceptionConstructorFailed {
        // Passes no controller to the superclass and sets mode 1 directly, since no appliance is
        // available to supply one.
        super(null, resources.getString("JPanelUsersSettings_Users"),
                resources.getString("JPanelUsersSettings_Users"), resources
                .getString("JPanelUsersSettings_Configure_user"),
                "IDH_SETTINGS_TAB_USERS");
        mode = 1;
        try {
            // Any failure while building the widgets is logged and reported as
            // ExceptionConstructorFailed carrying a localized message.
            createPanelComponents();
        } catch (Exception e) {
            String errorMsg = resources
            .getString("JPanelUsersSettings_Failed_to_construct_JPUS");
            logError("Constructor failed.", e);
            throw new ExceptionConstructorFailed(errorMsg);
        }
    }

    /**
     * Creates the object as a AmpPanel.
     * 
     * @param controller
     *            The AMP that this panel can use to configure this property
     *            sheet.
     * @throws ExceptionConstructorFailed
     *             Thrown if an unexpected error occurs while constructing this
     *             panel.
     */
    public JPanelUsersSettings(AmpController controller)
    throws ExceptionConstructorFailed {
        super(controller, resources.getString("JPanelUsersSettings_Users"),
                resources.getString("JPanelUsersSettings_Users"), resources
                .getString("JPanelUsersSettings_Configure_user"),
                "IDH_SETTINGS_TAB_USERS");
        try {
            // Widgets are built before the appliance listener and the broadcaster registration,
            // because both callbacks touch them: a mode change calls setMode, and events of types
            // 5, 10, 2, 8 and 13 reach doHandleEvent. A failure in any of these steps is logged
            // and rethrown as ExceptionConstructorFailed.
            createPanelComponents();

            // Follow mode changes reported by the appliance.
            controller.getAppliance().addPropertyChangeListener(
                    new PropertyChangeListener() {
                        // Reacts only to the "mode" property, and only when the new value differs
                        // from the old one; the new value is cast to Integer.
                        public void propertyChange(PropertyChangeEvent e) {
                                if ("mode".equals(e.getPropertyName())) {
                                    if (!e.getNewValue().equals(e.getOldValue())) {
                                        setMode(((Integer) e.getNewValue())
                                                .intValue());
                                    }
                                }
                        }
                    });

            // Register for events.
            AVWorksEventBroadcaster.addListener(this,
                    new int[] { 5, 10, 2, 8, 13 });
        } catch (Exception e) {
            String errorMsg = resources
            .getString("JPanelUsersSettings_Failed_to_construct_JPUS");
            logError("Constructor failed.", e);
            throw new ExceptionConstructorFailed(errorMsg);
        }
    }

    public void createPanelComponents() throws Exception {
        // Must come first: jbInit and the column layout below both depend on whether lockout is
        // supported.
        secLockoutSupported = isSecLockoutSupported();
        jbInit();

        // The next initialize call performs the initial column sort instead of the re-sort.
        firstLoad = true;

        URL iconURL;

        // Icons are optional; when a resource is missing the field stays null and the renderer
        // shows no icon for that state.
        iconURL = getClass().getResource("locksel11.gif");
        if (iconURL != null) {
            lockedSelectedIcon = new ImageIcon(iconURL);
        }

        iconURL = getClass().getResource("lock11.gif");
        if (iconURL != null) {
            lockedIcon = new ImageIcon(iconURL);
        }

        iconURL = getClass().getResource("blank11.gif");
        if (iconURL != null) {
            blankIcon = new ImageIcon(iconURL);
        }

        // Assigns the visible column names and the model column indices together, so the model,
        // the renderer and the column sizing agree on where each column is.
        if (secLockoutSupported) {
            columnNames[0] = resources.getString("JPanelUsersSettings_Status");
            columnNames[1] = resources.getString("JPanelUsersSettings_Name");
            columnNames[2] = resources
            .getString("JPanelUsersSettings_Access_Level");

            statusColumn = 0;

            userColumn = 1;

            accessLevelColumn = 2;

            columnCount = 3;
        } else {
            columnNames[0] = resources.getString("JPanelUsersSettings_Name");
            columnNames[1] = resources
            .getString("JPanelUsersSettings_Access_Level");

            userColumn = 0;

            accessLevelColumn = 1;

            columnCount = 2;
        }

        // One renderer serves every column. LockStatus cells become an icon with no text; any
        // other value is shown as left-aligned text from toString, so a User cell shows the user
        // name and an access level cell shows the level's name.
        DefaultTableCellRenderer renderer = new DefaultTableCellRenderer() {
            public Component getTableCellRendererComponent(JTable table,
                    Object value, boolean isSelected, boolean hasFocus,
                    int rowIndex, int mColIndex) {
                // The superclass call sets the selection colours and a default text and icon
                // before they are replaced below.
                super.getTableCellRendererComponent(table, value,
                        isSelected, hasFocus, rowIndex, mColIndex);
                if (null != value) {
                    if (value instanceof LockStatus) {
                        // An unlocked user gets the blank icon, which keeps the column's look even
                        // for unlocked rows.
                        ImageIcon icon = blankIcon;
                        setHorizontalAlignment(JLabel.LEFT);
                        // State 1 marks a locked user.
                        if (((LockStatus) value).getState() == 1) {
                            if (isSelected) {
                                icon = lockedSelectedIcon;
                            } else {
                                icon = lockedIcon;
                            }
                        }
                        setIcon(icon);
                        setText("");
                    } else {
                        setHorizontalAlignment(JLabel.LEFT);
                        setIcon(null);
                        setText(value.toString());
                    }
                }

                // The focus border is drawn only on the focused cell of a table that allows row
                // selection; otherwise the renderer's no-focus border is restored, because the
                // component is reused for every cell.
                if (hasFocus && table.getRowSelectionAllowed()) {
                    setBorder(UIManager
                            .getBorder("Table.focusCellHighlightBorder"));
                } else {
                    setBorder(noFocusBorder);
                }
                return this;
            }
        };

        // Row-only selection with no grid and no cell spacing, so each user shows as one
        // continuous row.
        userTable.setColumnSelectionAllowed(false);
        userTable.setShowGrid(false);
        userTable.setIntercellSpacing(new Dimension(0, 0));
        userTable.setModel(userTableModel);
        userTable.setAvctStdTableFeatures(tableFeatures);
        userTable.enableAvctStdTableFeatures();

        // getColumnClass reports ImageIcon for the status column and String for the others, so
        // registering for these two classes routes every cell to the same renderer even though the
        // actual values are LockStatus, User and NameValue.
        userTable.setDefaultRenderer(ImageIcon.class, renderer);
        userTable.setDefaultRenderer(String.class, renderer);

        // Uses the static initialSortColumn, which is 1 on the first construction and userColumn
        // afterwards.
        userTable.sortTableData(initialSortColumn);
        // Modify, delete and unlock start disabled and are enabled by the selection listener once
        // rows are selected.
        unlockButton.setEnabled(false);
        deleteButton.setEnabled(false);
        modifyButton.setEnabled(false);

        // Any edit of the duration text marks the panel modified, whichever of the three document
        // events reports it.
        DocumentListener docListener = new DocumentListener() {
            public void changedUpdate(DocumentEvent e) {
                setIsModified(true);
            }

            public void insertUpdate(DocumentEvent e) {
                setIsModified(true);
            }

            public void removeUpdate(DocumentEvent e) {
                setIsModified(true);
            }
        };
        durationField.getDocument().addDocumentListener(docListener);

        // Delete is enabled for any selection, unlock only when every selected user is locked, and
        // modify only when exactly one row is selected. For example, selecting one locked and one
        // unlocked user enables delete, disables unlock, and disables modify.
        userTable.getSelectionModel().addListSelectionListener(
                new ListSelectionListener() {
                    public void valueChanged(ListSelectionEvent event) {
                            if (userTable.getSelectedRowCount() > 0) {
                                deleteButton.setEnabled(true);
                                unlockButton
                                .setEnabled(selectedUsersAreLocked());
                            } else {
                                deleteButton.setEnabled(false);
                                unlockButton.setEnabled(false);
                            }
                        int selectedCount = userTable.getSelectedRowCount();
                        modifyButton.setEnabled(selectedCount == 1);
                    }
                });

        // Selecting the box enables the duration field only while the box itself is enabled;
        // clearing it disables the field and empties its text, which also marks the panel modified
        // through the document listener.
        lockoutEnabledBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    if (lockoutEnabledBox.isEnabled()) {
                        enableSecLockoutDuration();
                    }
                } else {
                    disableSecLockoutDuration();
                }
            }

        });

        // Later builds and the first initialize sort by the user name column, whatever its index
        // in this layout.
        initialSortColumn = userColumn;
    }

    /**
     * Server events act at once on serverList: type 8 retires servers, type 2 renames them and
     * type 13 merges them. Any other registered type marks the panel stale if the panel is hidden.
     */
    public void doHandleEvent(Object eventData, int eventType) {
        Trace.logInfo("UsersEventListenerInterface:doHandleEvent",
                "Received event ID=" + eventType);
        if (eventType == 8) {
            processDeletedServerList((UnitInfo[]) eventData);
            return;
        }
        if (eventType == 2) {
            processModifiedServerList((UnitInfo[]) eventData);
            return;
        }
        if (eventType == 13) {
            processMergedServerList((Map) eventData);
            return;
        }
        // The || short-circuits, so for type 10 the data is never cast; for the remaining type, 5,
        // the data must be an ApplianceInfo and only an event for this panel's own appliance marks
        // it stale.
        if (eventType == 10
                || ((ApplianceInfo) eventData).getID() == controller
                .getApplianceInfo().getID()) {
            if (!isVisible()) {
                /** Mark the panel data as stale. */
                panelState = 101;
            }
        }
    }

    /**
     * For each deleted unit, the first server in serverList with the same id is renamed through
     * setNameToRip; ids with no matching server are ignored, and an empty or null list leaves
     * everything unchanged.
     */
    public void processDeletedServerList(UnitInfo[] deletedIds) {
        for (int i = 0; i < deletedIds.length; i++) {
            if (serverList != null && !serverList.isEmpty()) {
                Iterator it = serverList.iterator();
                while (it.hasNext()) {
                    JPanelUsersSettings$Server server = (JPanelUsersSettings$Server) it.next();
                    if (server.getID() == deletedIds[i].getID()) {
                        server.setNameToRip();
                        break;
                    }
                }
            }
        }
    }

    /**
     * For each modified unit, the first server in serverList with the same id takes the unit's new
     * name; other servers are left as they are.
     */
    public void processModifiedServerList(UnitInfo[] modifiedUnits) {
        for (int i = 0; i < modifiedUnits.length; i++) {
            if (serverList != null && !serverList.isEmpty()) {
                Iterator it = serverList.iterator();

                while (it.hasNext()) {
                    JPanelUsersSettings$Server server = (JPanelUsersSettings$Server) it.next();
                    if (server.getID() == modifiedUnits[i].getID()) {
                        server.rename(modifiedUnits[i].getName());
                        break;
                    }
                }
            }
        }
    }

    /**
     * Each key of the map is an old ServerInfo and its value the ServerInfo it was merged into;
     * the first server with the old id is rewrapped around the new info. Nothing happens while
     * serverList is empty.
     */
    public void processMergedServerList(Map serverMap) {
        if (serverList != null && !serverList.isEmpty()) {

            Set set = serverMap.keySet();
            ServerInfo oldInfo;
            ServerInfo newInfo;
            Iterator it = set.iterator();
            while (it.hasNext()) {
                oldInfo = (ServerInfo) it.next();
                newInfo = (ServerInfo) serverMap.get(oldInfo);
                Trace.logInfo("JPanelUsersSettings", "Merging " + oldInfo + " with "
                        + newInfo);
                Iterator serverit = serverList.iterator();
                while (serverit.hasNext()) {
                    JPanelUsersSettings$Server server = (JPanelUsersSettings$Server) serverit.next();
                    if (server.getID() == oldInfo.getID()) {
                        server.rewrap(newInfo);
                        break;
                    }
                }
            }

        }
    }

    /**
     * True only when at least one row is selected and every selected user is locked. For example,
     * rows for a locked and an unlocked user give false at the second user; no selection gives
     * false.
     */
    private boolean selectedUsersAreLocked() {
        int[] indices = userTable.getSelectedRows();
        if (indices.length == 0)
         {
            return false;
        }
        for (int i = 0; i < indices.length; i++) {
            // The value in the user column is the User object itself, as returned by the table
            // model.
            User thisUser = (User) userTable.getValueAt(indices[i], userColumn);

            if (!thisUser.isLocked()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds the layout and wires the buttons. The unlock button, the lockout border, the check
     * box and the duration widgets are configured and added only when lockout is supported, so
     * their listeners exist only in that case.
     */
    private void jbInit() throws Exception {
        this.setLayout(panelLayout);
        lockoutPanel.setLayout(buttonLayout);
        if (secLockoutSupported) {
            lockoutBorder = new TitledBorder("");
            lockoutPanel2.setLayout(lockoutLayout);
            lockoutPanel2.setBorder(lockoutBorder);
            unlockButton.setText(resources
                    .getString("JPanelUsersSettings_Unlock"));
            unlockButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    m_jbUnlockButton_actionPerformed(e);
                }
            });

            lockoutBorder.setTitle(resources
                    .getString("JPanelUsersSettings_Security_Lockout"));
            lockoutEnabledBox.setText(resources
                    .getString("JPanelUsersSettings_SecLockOut_Enabled"));
            durationField.setFont(new Font("SansSerif", 0, 12));
            durationField.setBorder(BorderFactory.createLoweredBevelBorder());
            durationField.setPreferredSize(new Dimension(0, 18));
            durationField.setEditable(true);
            // The duration field starts disabled; loadSecLockoutDuration or the check box listener
            // enables it later.
            durationField.setEnabled(false);
            durationLabel.setText(resources
                    .getString("JPanelUsersSettings_Duration"));
            hoursLabel.setText(resources
                    .getString("JPanelUsersSettings_Hours"));
        }
        deleteButton.setText(resources.getString("JPanelUsersSettings_Delete"));
        deleteButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                m_jbDeleteButton_actionPerformed(e);
            }
        });

        modifyButton.setText(resources
                .getString("JPanelUsersSettings_Modify_"));
        modifyButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                m_jbModifyButton_actionPerformed(e);
            }
        });

        addButton.setText(resources.getString("JPanelUsersSettings_Add_"));
        addButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                m_jbAddButton_actionPerformed(e);
            }
        });

        userTable.setBackground(UIManager.getColor("Table.background"));
        tableScrollPane.getViewport().setBackground(
                UIManager.getColor("Table.background"));

        // The table gets a preferred size of 300 by 300 and the full horizontal and vertical
        // weight, so it takes all extra space while the button column keeps its natural width.
        tableScrollPane.setPreferredSize(new Dimension(300, 300));

        this.add(tableScrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0,
                        5, 0, 5), 0, 0));
        tableScrollPane.getViewport().add(userTable, null);
        // The button column sits to the right of the table in row 0, with add, modify, delete and,
        // when supported, unlock stacked top to bottom.
        this.add(lockoutPanel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(
                        5, 10, 0, 15), 0, 0));
        lockoutPanel.add(addButton, new GridBagConstraints(0, 0, 1, 1, 1.0,
                0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 0), 0, 0));
        lockoutPanel.add(modifyButton, new GridBagConstraints(0, 1, 1, 1, 1.0,
                0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 0), 0, 0));
        lockoutPanel.add(deleteButton, new GridBagConstraints(0, 2, 1, 1, 1.0,
                0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
                new Insets(5, 0, 5, 0), 0, 0));
        if (secLockoutSupported) {
            lockoutPanel.add(unlockButton, new GridBagConstraints(0, 3, 1, 1,
                    1.0, 0.0, GridBagConstraints.EAST,
                    GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 0), 0,
                    0));
            // The lockout panel sits in row 2 under the table; inside it the check box, duration
            // label, duration field and hours label lie in one row from left to right.
            this.add(lockoutPanel2, new GridBagConstraints(0, 2, 1, 1, 1.0,
                    0.0, GridBagConstraints.SOUTHWEST,
                    GridBagConstraints.HORIZONTAL, new Insets(11, 5, 11, 5), 0,
                    0));
            lockoutPanel2.add(durationLabel, new GridBagConstraints(1, 0, 1, 1,
                    0.0, 0.0, GridBagConstraints.EAST,
                    GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
            lockoutPanel2.add(durationField, new GridBagConstraints(2, 0, 1, 1,
                    1.0, 0.0, GridBagConstraints.EAST,
                    GridBagConstraints.HORIZONTAL, new Insets(6, 0, 6, 0), 0, 0));
            lockoutPanel2.add(lockoutEnabledBox, new GridBagConstraints(0, 0,
                    1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                    GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
            lockoutPanel2.add(hoursLabel, new GridBagConstraints(3, 0, 1, 1,
                    1.0, 0.0, GridBagConstraints.EAST,
                    GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
        }
    }

    /**
     * Initializes the panel: loads the user table, the server table and the
     * security lockout duration.
     */
    public boolean initialize() {
        try {
            // Marks the data stale while loading; the state is set to 103 only at the end of a
            // successful load, so a failed load leaves it stale.
            panelState = 101;
            // The mode is set before any data is loaded, so the widgets already reflect the
            // authentication settings during the load.
            setupPanelMode();
            // Fresh empty maps discard every pending change, because the loads below replace all
            // User objects with the appliance's current data.
            usersToAdd = new Hashtable();
            usersToDelete = new Hashtable();
            usersToModifyAccess = new Hashtable();
            usersToModify = new Hashtable();
            usersToUnlock = new Hashtable();

            // Users must load before servers: loadServerTable attaches each server to users looked
            // up by id, and loadUserTable also clears serversLoaded so the servers are read again.
            loadUserTable();
            loadServerTable();

            if (secLockoutSupported) {
                loadSecLockoutDuration();
                // Loading the duration sets the field's text, which fires the document listener;
                // clearing the flag afterwards keeps a plain reload from counting as a user edit.
                modified = false;
            }

            // The access level names come from the MIB enumeration; the name paired with value 3
            // is kept for the last-administrator message.
            accessLevels = AvrSnmpHelper.getInstance().getMibEnumPairs(
                    "valtarex.ds.dsManagement.dsUser.dsUserAccessLevel.0");
            for (int i = 0; i < accessLevels.length; i++) {
                // Access level 3 is the appliance administrator.
                if (((Integer) accessLevels[i].getValue()).intValue() == 3) {
                    lastAdminNameArgs[0] = accessLevels[i].getName();
                    break;
                }
            }

            // The first load applies the initial sort column; later loads re-sort by the last
            // clicked column. A sorting failure is logged and does not abort the load.
            if (firstLoad) {
                try {
                    userTable.setInitialSortColumn(initialSortColumn);
                    userTable.doInitialColumnSorting();
                    /**
                     * Remove the first time load flag.
                     */
                    firstLoad = false;
                } catch (RuntimeException p) {
                    /**
                     * A sorting failure should not stop the loading of the
                     * table.
                     */
                    Trace.logError("JPanelUserSettings: ", p.toString());
                }
            } else {
                displayAddedDataSorted();
            }

            setPanelState(103);
            return true;
        } catch (ExceptionAsmpRequestFailed e) {
            /**
             * Set the error code property so the callback can send it back to
             * the main dialog.
             */
            errorCode = e.getErrorCode();
            logError(e.getMessage(), e);
            return false;
        } catch (Exception e) {
            logError("Unable to initialize user settings panel.", e);
            return false;
        }
    }

    /**
     * Stops broadcast events for this panel; an ExceptionInvalidArgument from the removal is
     * ignored.
     */
    public void onDestroy() {
        logInfo("onDestroy() was called.");
        try {
            AVWorksEventBroadcaster.removeListener(this);
        } catch (ExceptionInvalidArgument e) {
            /*
             * Ignored.
             */
        }
    }

    /**
     * While the panel is in state 103, an invalid lockout duration shows a message, moves focus to
     * the field and returns true; in every other case it returns false.
     */
    public boolean onKillActive() {
        if (panelState == 103) {
            if (!isValidSecLockoutDuration()) {
                Message.show(this, resources
                        .getString("JPanelUsersSettings_Invalid_Duration"));
                durationField.grabFocus();
                return true;
            }
        }
        return false;
    }

    /**
     * Looks the user up by its Integer id in usersById, so only users read from the appliance can
     * be found; a missing id throws ExceptionNoValue with a localized message.
     */
    public User getUserForId(Integer id) throws ExceptionNoValue {
        User user = (User) usersById.get(id);
        if (user == null) {
            /**
             * No user found for the given user id.
             */
            String errorMsg = resources
            .getString("JPanelUsersSettings_Unable_to_find_user");
            throw new ExceptionNoValue(errorMsg);
        }
        return user;
    }

    /**
     * Looks the user up by exact user name, which also finds users added in the panel but not yet
     * applied; a missing name throws ExceptionNoValue.
     */
    public User getUserForName(String name) throws ExceptionNoValue {
        User user = (User) usersByName.get(name);
        if (user == null) {
            /**
             * No user found for the given user name.
             */
            String errorMsg = resources
            .getString("JPanelUsersSettings_Unable_to_find_user");
            throw new ExceptionNoValue(errorMsg);
        }
        return user;
    }

    /**
     * True when any loaded or pending-add user has exactly this name.
     */
    public boolean userExists(String name) {
        return ((User) usersByName.get(name)) != null;
    }

    /**
     * Rebuilds userList and both lookup maps from the appliance user table and recounts the users
     * at access level 3. The server list is cleared too, because it referred to the old User
     * objects.
     */
    protected void loadUserTable() throws Exception {
        userList.removeAllElements();
        applianceAdminCount = 0;
        usersById.clear();
        usersByName.clear();

        serversLoaded = false;
        serverList.removeAllElements();

        User user;
        Object[] mibVarNames = getLoadFieldNames();

        // Each returned row holds the values of the MIB fields from getLoadFieldNames, in that
        // order, and becomes one User.
        InterfaceValueObject[][] values = AvrSnmpHelper.getTableValues(
                controller.getAsmpConnection(), mibVarNames);
        for (int i = 0; i < values.length; i++) {
            user = createNewUser(values[i]);
            userList.addElement(user);
            usersById.put(user.userId, user);
            usersByName.put(user.userName, user);
            if (user.isApplianceAdministrator()) {
                applianceAdminCount++;
            }
        }

        try {
            // A failure while sizing the columns is logged and does not stop the load.
            resizeTableColumnWidths();
        } catch (Exception e) {
            Trace.logError(e.toString(), "");
            // Ignored.
        }

        // Signals the table to re-read every row after the list was replaced.
        userTableModel.fireTableDataChanged();
    }

    /**
     * Reads the appliance server table once per load; a second call returns at once until
     * loadUserTable clears serversLoaded. The switch port counts must be read first because they
     * decide which entries are kept.
     */
    protected void loadServerTable() throws Exception {
        if (serversLoaded) {
            return;
        }
        loadSwitchInformation();
        JPanelUsersSettings$Server server;
        // Each row holds the server name, the switch name, the switch channel and the access list,
        // in that order.
        Object[] mibVarNames = {
                "valtarex.ds.dsManagement.dsServer.dsServerTable.dsServerTableEntry.dsServerTableServerName",
                "valtarex.ds.dsManagement.dsServer.dsServerTable.dsServerTableEntry.dsServerTableRipId",
                "valtarex.ds.dsManagement.dsServer.dsServerTable.dsServerTableEntry.dsServerTableSwitchChannel",
                "valtarex.ds.dsManagement.dsServer.dsServerTable.dsServerTableEntry.dsServerTableAccessControlList"};
        InterfaceValueObject[][] values = AvrSnmpHelper.getTableValues(
                controller.getAsmpConnection(), mibVarNames);

        int applianceId = controller.getApplianceInfo().getID();
        serverList.removeAllElements();

        for (int i = 0; i < values.length; i++) {
            // The labelled block lets a break skip one table row without leaving the loop.
            readServerTableEntry: {
                String serverName = values[i][0].toString();
                String ripName = values[i][1].toString();
                int switchChannel = values[i][2].getInteger();
                // Channels beyond the known port count of the switch are skipped.
                if (switchChannel > 0) {
                    // For example, with a port count of 16 for the named switch, channel 17 is
                    // skipped, channel 16 is kept, and any positive channel on a switch with no
                    // known port count is skipped; channel 0 is never checked.
                    Object o = switchPortCounts.get(ripName);
                    if (o == null || switchChannel > ((Integer) o).intValue()) {
                        break readServerTableEntry;
                    }
                }
                // A negative id skips the database name lookup below.
                int serverId = AvrDatabaseHelper.getServerId(applianceId,
                        ripName, switchChannel);

                String dbServerName = null;
                if (serverId > -1) {
                    dbServerName = ServersDb.getServerName(serverId);
                }
                // The name stored in the database wins; otherwise the name from the appliance is
                // kept, and if that is empty too the switch name and channel are joined, so a
                // switch named sw1 on channel 3 gives "sw1-3".
                if (dbServerName == null || dbServerName.length() == 0) {
                    if (serverName == null || serverName.length() == 0) {
                        serverName = ripName + "-" + switchChannel;
                    }
                } else {
                    serverName = dbServerName;
                }
                // The panel itself is passed to each server entry.
                server = new JPanelUsersSettings$Server(this, serverName, ripName,
                        switchChannel, serverId);
                serverList.addElement(server);

                /**
                 * Match the users from the user-table to this server.
                 */
                byte[] accessList = values[i][3].getByteArray();
                // Each byte of the access list is a user id; the server is appended to that user's
                // access list. An id with no loaded user throws ExceptionNoValue and aborts the
                // server load.
                for (int j = 0; j < accessList.length; j = j + 1) {
                    getUserForId(new Integer(accessList[j])).addServer(server);
                }
            }
        }
        // Set only after every row was read, so a failed load is attempted again on the next
        // request.
        serversLoaded = true;
    }

    public int getApplianceAdministratorCount() {
        return applianceAdminCount;
    }

    /**
     * Loads the servers first when they are not loaded yet, so the count reflects the appliance's
     * table.
     */
    public int getServerCount() throws Exception {
        if (!serversLoaded) {
            loadServerTable();
        }
        return serverList.size();
    }

    /**
     * Loads the servers first when needed; an index outside the list throws from Vector.elementAt.
     */
    public JPanelUsersSettings$Server getServerAt(int index) throws Exception {
        if (!serversLoaded) {
            loadServerTable();
        }
        return ((JPanelUsersSettings$Server) serverList.elementAt(index));
    }

    /**
     * Called with a newly built user. A name already in usersByName shows a duplicate-name message
     * and changes nothing; otherwise the user is queued for adding, appended as the last table row
     * and counted if it is at access level 3.
     */
    public void addToAddUserList(final User newUser) {
        if (usersByName.get(newUser.userName) != null) {
            Message.show(JPanelUsersSettings.this,
                    resources.getString("JPanelUsersSettings_duplicate_user_name"));
            return;
        }
        usersToAdd.put(newUser.userName, newUser);
        userList.addElement(newUser);
        if (newUser.isApplianceAdministrator()) {
            applianceAdminCount++;
        }
        int indexOfNewUser = userList.size() - 1;
        // The new row is reported as inserted at the end of the list, before any re-sort.
        userTableModel.fireTableRowsInserted(indexOfNewUser, indexOfNewUser);
        usersByName.put(newUser.userName, newUser);
        setIsModified(true);
    }

    /**
     * Inverts the table's stored next sort direction and then repeats the initial sort on the last
     * clicked column. A sorting failure is logged and ignored.
     */
    private void displayAddedDataSorted() {
        try {
            int col = userTable.getLastClickedColumnNum();
            boolean direction = userTable.getNextSortDirection();
            direction = !direction;
            userTable.setNextSortDirection(direction);
            userTable.setInitialSortColumn(col);
            userTable.doInitialColumnSorting();
        } catch (RuntimeException p) {
            /**
             * A sorting failure should not stop the loading of the table.
             */
            Trace.logError("JPanelUserSettings: ", p.toString());
        }
    }

    /**
     * @param modifiedUser
     *            object that has been modified
     * @param userAdmin
     *            flag for user is admin or not
     */
    public void addToModifyUserList(User modifiedUser, boolean userAdmin) {
        // A user still waiting to be added stays only in the add map, so applyValues sends it once
        // with the add control value rather than also as a modification.
        if (usersToAdd.get(modifiedUser.getUserName()) == null) {
            usersToModify.put(modifiedUser.getUserName(), modifiedUser);
        }
        // userAdmin is whether the user was an appliance admin before the edit; the count drops
        // for a former admin and rises if the user is one now. A former admin who stays admin nets
        // zero change.
        if (userAdmin) {
            applianceAdminCount--;
        }
        if (modifiedUser.isApplianceAdministrator()) {
            applianceAdminCount++;
        }
        setIsModified(true);

        // The re-sort is queued on the event dispatch thread, so it runs after the current event
        // has finished.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                displayAddedDataSorted();
            }
        });
    }

    /**
     * Queues the user's server access list to be rewritten by applyValues; a later call for the
     * same name replaces the earlier entry.
     */
    public void addToModifyAccessList(User modifiedUser) {
        usersToModifyAccess.put(modifiedUser.getUserName(), modifiedUser);
        setIsModified(true);
    }

    void m_jbModifyButton_actionPerformed(ActionEvent e) {
        try {
            // The dialog is built before the selection check, so its construction failure is
            // reported even when no row is selected.
            addUserDialog = new JDialogAddUser(this, accessLevels);
            int[] selectedRows = userTable.getSelectedRows();
            if (selectedRows.length == 0) {
                Message.show(this, resources
                        .getString("JPanelUsersSettings_Please_select_a_user"));
                return;
            }
            // Only the first selected row is edited when several are selected.
            int selectedRow = selectedRows[0];
            User selectedUser = (User) userTable.getValueAt(selectedRow,
                    userColumn);
            addUserDialog.showModifyUser(selectedUser);
        } catch (ExceptionConstructorFailed ex) {
            logError("Exception while attempting to showt the modify user dialog.",
                    ex);
            Message.show(this,
                    resources.getString("JPanelUsersSettings_Error_while"));
        }
    }

    /**
     * Deletes the selected users from the panel only; the appliance is changed later by
     * applyValues. Users read from the appliance are queued for deletion, while users added in the
     * panel are simply dropped from every pending map.
     */
    void m_jbDeleteButton_actionPerformed(ActionEvent e) {
        int[] selectedRows = userTable.getSelectedRows();
        if (selectedRows.length == 0) {
            return;
        }
        // The User objects are collected first because clearing the selection and removing rows
        // below change the row indices.
        Vector selectedUsers = new Vector();
        for (int i = 0; i < selectedRows.length; i++) {
            selectedUsers.addElement((User) userTable.getValueAt(selectedRows[i],
                    userColumn));
        }
        int additionalAdminDeletions = 0;
        for (int i = 0; i < selectedUsers.size(); i++) {
            User user = (User) selectedUsers.elementAt(i);
            if (user.isApplianceAdministrator()) {
                additionalAdminDeletions++;
            }
        }

        // When the controller does not report OverrideAdminUser, the deletion is refused if it
        // would leave no user at access level 3. For example, with two such users and both
        // selected, 2 - 2 = 0 is below 1, so nothing is deleted.
        if (!getController().isFeatureSupported("OverrideAdminUser")) {
            /**
             * Prevent removing the last appliance administrator.
             */
            if (getApplianceAdministratorCount() - additionalAdminDeletions < 1) {
                String errorMsg = resources
                .getString("JPanelUsersSettings_Cannot_remove_last_app_admin");

                errorMsg = MessageFormat.format(errorMsg, lastAdminNameArgs);

                Message.show(controller.getMainFrame(), errorMsg);
                return;
            }
        }
        /**
         * Display a pop-up to ensure the user wants to delete the selected
         * users.
         */
        String errorMsgFormat = resources
        .getString("JPanelUsersSettings_Delete_0_selected");
        Object[] errorMsgArgs = new Object[1];
        // The count of selected rows is formatted into the confirmation text.
        errorMsgArgs[0] = "" + selectedRows.length;
        String errorMsg = MessageFormat.format(errorMsgFormat, errorMsgArgs);
        String title = resources
        .getString("JPanelUsersSettings_Confirm_Deletion");
        // Option type 0 asks yes/no; an answer of 0 means yes.
        int returnVal = JOptionPaneFixedSize.showConfirmDialog(this, errorMsg,
                title, 0);

        // Any answer other than yes leaves the users and the pending maps untouched.
        if (returnVal == 0) {
            /**
             * Unselect all table rows to prevent referencing rows that don't
             * exist.
             */
            userTable.clearSelection();

            Arrays.sort(selectedRows);
            for (int i = 0; i < selectedUsers.size(); i++) {
                User selectedUser = (User) selectedUsers.elementAt(i);
                // Only a user with an id that is still known from the appliance is queued for the
                // delete command.
                if (selectedUser.userId != null
                        && usersById.get(selectedUser.userId) != null) {
                    /**
                     * Only execute a delete AMP command for an existing user.
                     */
                    usersToDelete.put(selectedUser.userName, selectedUser);
                }
                /**
                 * The service account (id 99) is queued as well; applyValues
                 * skips it.
                 */
                if (selectedUser.userId != null
                        && selectedUser.userId.intValue() == 99) {
                    usersToDelete.put(selectedUser.userName, selectedUser);
                }
                // The user leaves the table and every pending map, so no later add, modify, access
                // or lookup step refers to it.
                userList.remove(selectedUser);
                if (selectedUser.isApplianceAdministrator()) {
                    applianceAdminCount--;
                }
                usersToModify.remove(selectedUser.getUserName());
                usersToModifyAccess.remove(selectedUser.getUserName());
                usersToAdd.remove(selectedUser.userName);
                if (selectedUser.userId != null) {
                    usersById.remove(selectedUser.userId);
                }
                usersByName.remove(selectedUser.userName);
            }
            // The table re-reads every row after the removals.
            redisplayTableData();
            setIsModified(true);
        }
    }

    /**
     * Signals a full data change rather than per-row deletions.
     */
    private void redisplayTableData() throws ClassCastException {
        userTableModel.fireTableDataChanged();
    }

    void m_jbAddButton_actionPerformed(ActionEvent e) {
        try {
            // At most 64 users may be listed, pending additions included; at that count the dialog
            // is not opened.
            if (userList.size() >= 64) {
                Message
                .show(this, resources
                        .getString("JPanelUsersSettings_Maximum_number_of"));
                return;
            }
            addUserDialog = new JDialogAddUser(this, accessLevels);
            addUserDialog.showAddUser();
        } catch (Exception ex) {
            logError(
                    "Exception while showing add user dialog.",
                    ex);
            Message
            .show(
                    this,
                    resources
                    .getString("JPanelUsersSettings_Exception_while"));
        }
    }

    /**
     * Marks every selected user unlocked at once and queues it for the unlock command sent by
     * applyValues. The table refresh runs on the event dispatch thread, directly when already
     * there.
     */
    void m_jbUnlockButton_actionPerformed(ActionEvent e) {
        int unlockCount = 0;
        int[] selectedRows = userTable.getSelectedRows();
        final AbstractTableModel tableModel = (AbstractTableModel) userTable
        .getModel();
        for (int i = 0; i < selectedRows.length; i++) {
            User user = (User) userTable.getValueAt(selectedRows[i], userColumn);
            user.setLockStatus(false);
            usersToUnlock.put(user.userName, user);
            unlockCount++;
        }
        if (unlockCount > 0) {
            Runnable updateCode = new Runnable() {
                public void run() {
                    tableModel.fireTableDataChanged();
                }
            };
            if (SwingUtilities.isEventDispatchThread()) {
                updateCode.run();
            } else {
                SwingUtilities.invokeLater(updateCode);
            }
            setIsModified(true);
        }
    }

    /**
     * Sends all pending changes over the ASMP connection and returns true only when every step
     * succeeded. Lockout changes go first, then deletions, then additions and modifications, then
     * the server access lists; the first failure shows a message and returns false, leaving later
     * steps unsent.
     */
    public boolean applyValues() {

        boolean errorDetected = false;
        try {
            /**
             * If the security lockout settings are supported, then apply those
             * changes as well.
             */
            if (secLockoutSupported) {
                // Any lockout failure, including an invalid duration, stops before any user is
                // deleted or changed.
                errorDetected = !applySecurityLockoutChanges();
                /**
                 * If an error occurred, return an error condition.
                 */
                if (errorDetected) {
                    return false;
                }
            }
            /**
             * Delete all users set for deletion.
             */
            Object[] mibNames = new Object[] {
                    "valtarex.ds.dsManagement.dsUser.dsUserName.0",
                    "valtarex.ds.dsManagement.dsUser.dsUpdateUserTableControl.0"};
            // Control value 4 is sent with each user name to delete that user.
            Integer updateDeleteTableControl = new Integer(4);

            // The users are copied into a Vector first because entries are removed from the map
            // while the loop runs.
            Enumeration upenum = usersToDelete.elements();
            Vector userstodel = new Vector();
            while (upenum.hasMoreElements()) {
                userstodel.addElement(upenum.nextElement());
            }
            for (int i = 0; i < userstodel.size(); i++) {
                User user = (User) userstodel.elementAt(i);
                /**
                 * The service account (id 99) is never deleted.
                 */
                if (user.getUserId().intValue() != 99) {
                    // Name and control value are sent in one set request, matching the two MIB
                    // names above.
                    Object[] mibVarValues = new Object[] {user.userName,
                            updateDeleteTableControl};

                    try {
                        AvrSnmpHelper.set(controller.getAsmpConnection(),
                                mibNames, mibVarValues);
                        // Removed from the queue only after the appliance accepted the delete.
                        usersToDelete.remove(user.userName);
                    } catch (ExceptionSnmpRequestFailed e) {
                        Trace
                        .logError(
                                "AVR AMP panel",
                                "Error while attempting to delete user: "
                                + e.getMessage(), e);
                        // On failure the user is dropped from the queue, shown in the table again
                        // and reported; the remaining deletions are not attempted.
                        if (user != null) {
                            usersToDelete.remove(user.userName);
                            userList.add(user);
                            userTableModel.fireTableDataChanged();
                        }

                        Message
                        .showReasonMessage(
                                controller.getMainFrame(),
                                resources
                                .getString("JPanelUsersSettings_overwrite_file"),
                                MessageFormat
                                .format(
                                        resources
                                        .getString("JPanelUsersSettings_Users_Delete_Failed"),
                                        user.getUserName()));
                        return false;
                    }
                }
            }
            /**
             * Add all users to be added.
             */
            Hashtable[] mapsToProcess = new Hashtable[] {usersToAdd,
                    usersToModify};

            // Matches mapsToProcess by index: users to add are sent with control value 2 and users
            // to modify with control value 3.
            Integer[] controlValues = new Integer[] {
                    new Integer(2),
                    new Integer(3)};

            Object[] valuesToSet = null;
            for (int i = 0; i < mapsToProcess.length; i++) {
                Enumeration en = mapsToProcess[i].elements();
                while (en.hasMoreElements()) {
                    User newUser = (User) en.nextElement();
                    // The password is sent only when it was set since the last apply; otherwise
                    // the request carries only the name, access level and control value.
                    if (newUser.wasPasswordModified()) {
                        mibNames = new Object[] {"valtarex.ds.dsManagement.dsUser.dsUserName.0",
                                "valtarex.ds.dsManagement.dsUser.dsUserPassword.0",
                                "valtarex.ds.dsManagement.dsUser.dsUserAccessLevel.0",
                                "valtarex.ds.dsManagement.dsUser.dsUpdateUserTableControl.0"};
                        valuesToSet = new Object[] {newUser.userName,
                                newUser.password, newUser.accessLevel,
                                controlValues[i]};
                        // The flag is cleared once the values are built, before the request is
                        // sent.
                        newUser.clearPasswordModified();
                    } else {
                        /**
                         * Do not set the password if it wasn't modified.
                         */
                        mibNames = new Object[] {"valtarex.ds.dsManagement.dsUser.dsUserName.0",
                                "valtarex.ds.dsManagement.dsUser.dsUserAccessLevel.0",
                                "valtarex.ds.dsManagement.dsUser.dsUpdateUserTableControl.0"};
                        valuesToSet = new Object[] {newUser.userName, newUser.accessLevel,
                                controlValues[i]};
                    }

                    /**
                     * Modify the table entry for this user.
                     */
                    try {
                        // For example, a modified user whose password changed is sent as its name,
                        // password, access level and 3.
                        AvrSnmpHelper.set(controller.getAsmpConnection(),
                                mibNames, valuesToSet);
                    } catch (ExceptionSnmpRequestFailed e) {
                        Trace
                        .logError(
                                "AVR AMP panel",
                                "Error while applying user data changes: "
                                + e.getMessage(), e);


                        // An SNMP failure with error index 2 is reported as an invalid password
                        // for the user named first in the request; any other index is reported as
                        // a failed apply for that user.
                        if (e.getErrorIndex() == 2) {
                            Message
                            .show(
                                    this,
                                    MessageFormat.format(resources
                                            .getString("JPanelUsersSettings_Password_Invalid"),
                                            new Object[] {valuesToSet[0]}));
                            return false;
                        }

                        String errorMsgFormat = resources
                        .getString("JPanelUsersSettings_Users_Apply_Failed_User");
                        String errormsg = MessageFormat.format(errorMsgFormat,
                                new Object[] {valuesToSet[0]});
                        Message.show(this, errormsg + " " + e.getMessage());
                        return false;
                    } catch (ExceptionAsmpRequestFailed e) {
                        // An ASMP failure stores the error code and stops the apply.
                        errorCode = e.getErrorCode();
                        logError(e.getMessage(), e);
                        String errorMsg = resources
                        .getString("JPanelUsersSettings_Users_Apply_Failed");

                        Message.show(this, errorMsg + " " + e.getMessage());
                        return false;
                    }
                }
            }
            /**
             * Set servers that have been modified for each user.
             */
            mibNames = new Object[] {"valtarex.ds.dsManagement.dsUser.dsUserName.0",
                    "valtarex.ds.dsManagement.dsUser.dsUpdateUserTableControl.0"};

            Object[] mibNamesWithPwd = new Object[] {
                    "valtarex.ds.dsManagement.dsUser.dsUserName.0",
                    "valtarex.ds.dsManagement.dsUser.dsUserRipId.0",
                    "valtarex.ds.dsManagement.dsUser.dsUserChannel.0",
                    "valtarex.ds.dsManagement.dsUser.dsUpdateUserTableControl.0"};

            // Control value 5 is sent with a user name first to clear that user's server access
            // rights.
            valuesToSet = new Object[] {"",
                    new Integer(5)};

            // Control value 6 is sent with a user name, switch name and channel to grant access to
            // one server; the first three slots are filled for each server.
            Object[] mibVarValues = new Object[] {"", "", "",
                    new Integer(6)};

            Enumeration en = usersToModifyAccess.elements();
            while (en.hasMoreElements()) {
                User user = (User) en.nextElement();
                // Users at any access level other than 1 are skipped, even when queued.
                if (!user.isUser()) {
                    /**
                     * Only users with the 'User' access level have server
                     * access lists.
                     */
                    continue;
                }
                /**
                 * Delete all server access rights for this user.
                 */
                valuesToSet[0] = user.userName;
                // Clearing first means the appliance ends up with exactly the servers now in the
                // user's access list; a user with an empty list ends with no server access.
                AvrSnmpHelper.set(controller.getAsmpConnection(),
                        mibNames, valuesToSet);
                /**
                 * Loop through all servers in the users list and add each one.
                 */
                for (int j = 0; j < user.getServerCount(); j++) {
                    // getServerCount in the loop condition loads the servers first if needed.
                    JPanelUsersSettings$Server server = user.getServerAt(j);
                    mibVarValues[0] = user.userName;
                    mibVarValues[1] = server.ripId;
                    mibVarValues[2] = new Integer(server.channel);
                    AvrSnmpHelper.set(controller.getAsmpConnection(),
                            mibNamesWithPwd, mibVarValues);
                }
            }

            /**
             * Reload the panel with the entries from the mib.
             */
            if (isShowing()) {
                // A visible panel reloads everything from the appliance, which also resets every
                // pending map; a hidden one clears only the add, modify and access maps.
                initialize();
            } else {
                usersToAdd.clear();
                usersToModify.clear();
                usersToModifyAccess.clear();
            }
            return true;
        } catch (ExceptionAsmpRequestFailed e) {
            errorCode = e.getErrorCode();
            logError(e.getMessage(), e);
            String errorMsg = resources
            .getString("JPanelUsersSettings_Users_Apply_Failed");
            Message.show(this, errorMsg + " " + e.getMessage());
            return false;
        } catch (Exception e) {
            Trace.logError(getTraceContext(),
                    "Exception while applying user settings: ", e);
            Message.show(this, resources
                    .getString("JPanelUsersSettings_Error_while_modifying"));
            return false;
        }
    }

    /**
     * Validates the duration, writes it if it differs from the appliance's value, then sends an
     * unlock command for each queued user not also queued for deletion. Returns false on the first
     * problem.
     */
    private boolean applySecurityLockoutChanges() throws Exception {
        if (!isValidSecLockoutDuration()) {
            Message.show(this, resources
                    .getString("JPanelUsersSettings_Invalid_Duration"));
            durationField.grabFocus();
            return false;
        }

        /**
         * Prepare the MIB command for updating the lockout duration information.
         */

        Object[] elementsToGet = new Object[] {"valtarex.ds.dsManagement.dsServer.dsUserLockDuration.0"};

        Integer currentDuration = new Integer(0);
        try {
            // If the current value cannot be read, the method returns false without writing
            // anything.
            currentDuration = (Integer) AvrSnmpHelper.getValues(
                    controller.getAsmpConnection(), elementsToGet)[0].getValue();
        } catch (Exception e) {
            /*
             * The duration could not be read; nothing is applied.
             */
            return false;
        }

        Object[] mibVarNames = new Object[] {"valtarex.ds.dsManagement.dsServer.dsUserLockDuration.0"};

        Object mibVarValues = null;

        // A blank field means 0. The text was already validated above, so Integer.valueOf is
        // expected to parse it.
        String newDurationStr = durationField.getText().trim();
        Integer newDuration = null;
        if (newDurationStr.equals("")) {
            newDuration = new Integer(0);
        } else {
            newDuration = Integer.valueOf(newDurationStr);
        }

        // For example, a current value of 5 and a field reading "5" send nothing, while "8" sends
        // 8.
        if (!currentDuration.equals(newDuration)) {
            mibVarValues = new Integer[] {newDuration};
            AvrSnmpHelper.set(controller.getAsmpConnection(),
                    mibVarNames, (Object[]) mibVarValues);
        }
        /**
         * Unlock all users that have been modified to an unlocked state. The
         * lock status requires a special update control value to set
         * successfully.
         */
        mibVarNames = new Object[] {"valtarex.ds.dsManagement.dsUser.dsUserName.0",
                "valtarex.ds.dsManagement.dsUser.dsUpdateUserTableControl.0"};

        // Control value 7 is sent with a user name to unlock that user.
        Integer updateUnlocktableControl = new Integer(7);

        /**
         * Copy the users to unlock, so entries can be removed from the map
         * while iterating.
         */
        Enumeration upenum = usersToUnlock.elements();
        Vector userstodel = new Vector();
        while (upenum.hasMoreElements()) {
            userstodel.addElement(upenum.nextElement());
        }
        /**
         * Unlock all users remaining in the users to be unlocked map, unless
         * they are about to be deleted.
         */
        upenum = userstodel.elements();
        while (upenum.hasMoreElements()) {
            User user = (User) upenum.nextElement();
            mibVarValues = new Object[] {user.userName, updateUnlocktableControl};

            // A user queued for deletion is not unlocked; it stays in the unlock queue.
            boolean uDeleted = false;
            Enumeration delenum = usersToDelete.elements();
            while (delenum.hasMoreElements()) {
                User duser = (User) delenum.nextElement();
                if (user.userName.equals(duser.userName)) {
                    uDeleted = true;
                    break;

                }
            }
            if (!uDeleted) {
                try {
                    AvrSnmpHelper.set(controller.getAsmpConnection(),
                            mibVarNames, (Object[]) mibVarValues);
                    // Removed from the queue only after the appliance accepted the unlock.
                    usersToUnlock.remove(user.userName);
                } catch (ExceptionSnmpRequestFailed e) {
                    Trace
                    .logError(
                            "AVR AMP panel",
                            "Error while attempting to unlock user \""
                            + user.userName + "\" : " + e.getMessage(), e);

                    // On failure the user is shown as locked again, the error is reported and the
                    // remaining unlocks are not attempted.
                    usersToUnlock.remove(user.userName);
                    user.setLockStatus(true);

                    Message
                    .showReasonMessage(
                            controller.getMainFrame(),
                            resources
                            .getString("JPanelUsersSettings_overwrite_file"),
                            MessageFormat
                            .format(
                                    resources
                                    .getString("JPanelUsersSettings_Users_Unlock_Failed"),
                                    user.getUserName()));
                    // The table refresh runs on the event dispatch thread, directly when already
                    // there.
                    Runnable genTableModelEvent = new Runnable() {
                        public void run() {
                                userTableModel.fireTableDataChanged();
                        }
                    };
                    if (SwingUtilities.isEventDispatchThread()) {
                        genTableModelEvent.run();
                    } else {
                        SwingUtilities.invokeLater(genTableModelEvent);
                    }
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * With the box checked, the text must be an integer from 1 to 99; with it cleared, blank or
     * any integer passes. For example, "100" or a blank field with the box checked fails, "abc"
     * always fails, and "0" passes only with the box cleared.
     */
    private boolean isValidSecLockoutDuration() {
        try {
            int duration;
            String text = durationField.getText().trim();
            if (text.equals("")) {
                if (lockoutEnabledBox.isSelected()) {
                    return false;
                }
                /**
                 * If the text field is blank and the check box is not
                 * selected, then assume that the duration is zero.
                 */
                return true;
            }
            duration = Integer.parseInt(text);
            if (lockoutEnabledBox.isSelected()) {
                if (duration < 1 || duration > 99) {
                    return false;
                }
            }
        } catch (NumberFormatException ex) {
            return false;
        }
        return true;
    }

    /**
     * The order of these names fixes the column positions that createNewUser reads; lock status is
     * requested only with lockout support.
     */
    private Object[] getLoadFieldNames() {
        Object[] mibVarNames;
        if (secLockoutSupported) {
            mibVarNames = new Object[] {
                    "valtarex.ds.dsManagement.dsUser.dsUserTable.dsUserTableEntry.dsUserTableIndex",
                    "valtarex.ds.dsManagement.dsUser.dsUserTable.dsUserTableEntry.dsUserTableName",
                    "valtarex.ds.dsManagement.dsUser.dsUserTable.dsUserTableEntry.dsUserTablePassword",
                    "valtarex.ds.dsManagement.dsUser.dsUserTable.dsUserTableEntry.dsUserTableAccessLevel",
                    "valtarex.ds.dsManagement.dsUser.dsUserTable.dsUserTableEntry.dsUserTableLockStatus"};
        } else {
            mibVarNames = new Object[] {
                    "valtarex.ds.dsManagement.dsUser.dsUserTable.dsUserTableEntry.dsUserTableIndex",
                    "valtarex.ds.dsManagement.dsUser.dsUserTable.dsUserTableEntry.dsUserTableName",
                    "valtarex.ds.dsManagement.dsUser.dsUserTable.dsUserTableEntry.dsUserTablePassword",
                    "valtarex.ds.dsManagement.dsUser.dsUserTable.dsUserTableEntry.dsUserTableAccessLevel"};
        }
        return mibVarNames;
    }

    /**
     * Builds a User from one row of the user table: position 0 is the id, 1 the name, 2 the
     * password and 3 the access level pair; position 4, the lock status, exists only with lockout
     * support.
     */
    private User createNewUser(InterfaceValueObject[] mibVarValues)
    throws Exception {
        NameValue pair = null;
        User newUser;
        if (secLockoutSupported) {
            pair = (NameValue) mibVarValues[3].getValue();
            boolean locked = false;
            // A lock status of 2 marks a locked user.
            switch (mibVarValues[4].getInteger()) {
                // Every other lock status value leaves the user unlocked. The LockStatus display
                // state uses its own encoding, 1 for locked.
                case 2:
                    locked = true;
                    break;
                default:
                    locked = false;
            }
            newUser = new User(mibVarValues[0].getInteger(),
                    mibVarValues[1].toString(), mibVarValues[2].toString(),
                    pair, locked);
        } else {
            pair = (NameValue) mibVarValues[3].getValue();
            newUser = new User(mibVarValues[0].getInteger(),
                    mibVarValues[1].toString(), mibVarValues[2].toString(),
                    pair);
        }
        return newUser;
    }

    /**
     * The field is enabled only in mode 1, so checking the box in any other mode leaves it
     * disabled.
     */
    private void enableSecLockoutDuration() {
        if (mode == 1) {
            durationField.setEnabled(true);
            durationField.setEditable(true);
        }
    }

    /**
     * Clearing the text also fires the document listener, so this marks the panel modified.
     */
    private void disableSecLockoutDuration() {
        durationField.setEnabled(false);
        durationField.setEditable(false);
        durationField.setText("");
    }

    /**
     * A duration of 0 means lockout off: the box is cleared and the field disabled and emptied.
     * Any other value checks the box and shows the number. If the value cannot be read, only the
     * field is disabled.
     */
    private void loadSecLockoutDuration() {
        Object[] mibVarNames = new Object[] {"valtarex.ds.dsManagement.dsServer.dsUserLockDuration.0"};

        Integer duration = new Integer(0);
        try {
            duration = (Integer) AvrSnmpHelper.getValues(
                    controller.getAsmpConnection(), mibVarNames)[0].getValue();
        } catch (Exception e) {
            /**
             * Assume the security lockout function is not supported and disable
             * the configuration.
             */
            disableSecLockoutDuration();
            return;
        }
        if (duration.intValue() == 0) {
            lockoutEnabledBox.setSelected(false);
            disableSecLockoutDuration();
        } else {
            lockoutEnabledBox.setSelected(true);
            enableSecLockoutDuration();
            durationField.setText(duration.toString());
        }
    }

    /**
     * Gives the status column a width of 8 and fits the name and access level columns. The change
     * runs on the event dispatch thread, directly when already there.
     */
    private void resizeTableColumnWidths() {
        /**
         * The column widths are changed on the event dispatch thread.
         */
        Runnable updateGUIWhenReady = new Runnable() {
            public void run() {
                    final TableColumnModel columnModel = userTable
                    .getColumnModel();
                    if (secLockoutSupported) {
                        columnModel.getColumn(statusColumn).setPreferredWidth(8);
                        columnModel.getColumn(statusColumn).setMinWidth(8);
                    }
                    columnModel.getColumn(userColumn).sizeWidthToFit();
                    columnModel.getColumn(accessLevelColumn).sizeWidthToFit();

            }
        };

        if (SwingUtilities.isEventDispatchThread()) {
            updateGUIWhenReady.run();
        } else {
            SwingUtilities.invokeLater(updateGUIWhenReady);
        }
    }

    /**
     * True for MIB version 1.1 or any later major version. For example, 1.0 and 0.9 give false,
     * while 1.1 and 2.0 give true.
     */
    private boolean isSecLockoutSupported() {
        int majorVersion = controller.getAppliance()
        .getMibMajorVersion();
        int minorVersion = controller.getAppliance()
        .getMibMinorVersion();
        if (majorVersion > 1) {
            return true;
        } else if (majorVersion >= 1 && minorVersion >= 1

        ) {
            return true;
        }
        return false;
    }

    /**
     * Context label for trace output from applyValues.
     */
    public String getTraceContext() {
        return "AVR AMP User Settings";
    }

    /**
     * Loads the port count of each switch of this appliance, keyed by switch
     * name.
     */
    void loadSwitchInformation() throws ExceptionRequestFailed {
        // Rebuilds the map from scratch on each server load. The query selects this appliance's
        // interfaces with connection type 2; no match leaves the map empty.
        switchPortCounts.clear();
        String queryString = " WHERE APPLIANCE_ID="
            + controller.getApplianceInfo().getID() + " AND CONN_TYPE="
            + 2;
        InterfaceInfo[] switches = new InterfaceInfo[] {};
        try {
            switches = InterfacesDb.getInterfaceInfoList(queryString);
        } catch (ExceptionNoValue e) {
            /**
             * No switches found; the list stays empty.
             */
        }

        for (int i = 0; i < switches.length; i++) {
            // A switch whose port count cannot be read is left out, so loadServerTable later skips
            // every positive channel on it.
            int portCount = -1;
            try {
                portCount = AvrDatabaseHelper.getSwitchPortCount(AppliancesDb
                        .getApplianceInfo(switches[i].getConnID())
                        .getProductID());
            } catch (Exception ex) {
                /*
                 * Switches whose port count cannot be read are skipped.
                 */
                continue;
            }
            switchPortCounts.put(switches[i].getName(), new Integer(portCount));
        }
    }

    /**
     * Decides the panel mode from the appliance's authentication settings and applies it through
     * setMode.
     */
    void setupPanelMode() throws Exception {
        /**
         * Set the the panel mode (Local, LDAP, or none) depending on what
         * authentication services are enabled.
         */
        Appliance appliance = controller.getAppliance();
        LdapSupport ldap = appliance.getLdapSupport();
        AuthSupport localAuth = appliance.getLocalAuthSupport();

        /**
         * The branding setting localAuthAlwaysOn decides whether local
         * authentication is always treated as enabled.
         */
        boolean isLocalEnabled = true;

        // The branding setting defaults to true; when set, local authentication counts as enabled
        // without asking the appliance. Otherwise it counts as enabled unless the appliance
        // supports LDAP authentication and reports local authentication as off.
        if (AVWorksBranding.getBoolean("localAuthAlwaysOn", true)) {
            isLocalEnabled = true;

        } else {
            if (appliance
                    .isFeatureSupported("LDAPAuthenticationSupport")) {
                isLocalEnabled = localAuth.getIsEnabled(false);
            }
        }

        // Local authentication gives mode 1. Without it, a licensed and enabled LDAP setup used
        // for authentication only gives mode 2; every other case gives MODE_DISABLED.
        int newMode = MODE_DISABLED;
        if (isLocalEnabled) {
            newMode = 1;
        } else if (ldap.getIsLicensed(false) && ldap.getIsEnabled(false)) {
            newMode = ldap.isLdapForAuthOnly(false) ? 2
                    : MODE_DISABLED;
        }
        setMode(newMode);
    }

    /**
     * Stores the mode and enables or disables the table, the buttons and the lockout widgets to
     * match, keeping the buttons consistent with the current selection.
     */
    public void setMode(int mode) {
        this.mode = mode;
        Color disabled = UIManager.getColor("control");
        Color enabled = UIManager.getColor("TextField.background");
        boolean enableTable = true;
        boolean enableSecurity = true;
        // The duration field can be enabled only while the lockout box is checked.
        boolean enableDuration = lockoutEnabledBox.isSelected();

        /**
         * Whether to enable or disable the widgets depends on the panel mode.
         */
        if (mode == MODE_DISABLED) {
            // MODE_DISABLED turns off both the table and the lockout settings, mode 1 keeps both,
            // and mode 2 keeps the table but turns off the lockout settings; any other value keeps
            // both on.
            enableTable = false;
            enableSecurity = false;
        }

        if (mode == 1) {
            enableTable = true;
            enableSecurity = true;
        }

        if (mode == 2) {
            enableTable = true;
            enableSecurity = false;
        }

        /**
         * Enable the table if applicable.
         */
        int selectedRowCount = userTable.getSelectedRowCount();

        // The same selection rules as the selection listener apply, but only while the table is
        // enabled.
        addButton.setEnabled(enableTable);
        modifyButton.setEnabled(enableTable && selectedRowCount == 1);
        deleteButton.setEnabled(enableTable && selectedRowCount >= 1);
        unlockButton.setEnabled(enableTable && selectedUsersAreLocked());

        /**
         * Set the background colors for the table.
         */
        userTable.setEnabled(enableTable);
        // The table and viewport backgrounds follow the look-and-feel's text field colour when
        // enabled and its control colour when disabled.
        userTable.setBackground(enableTable ? enabled : disabled);
        tableScrollPane.getViewport().setBackground(
                enableTable ? enabled : disabled);

        /**
         * Enable the security lockout fields if applicable.
         */
        lockoutEnabledBox.setEnabled(enableSecurity);
        durationField.setEnabled(enableSecurity && enableDuration);
        durationField.setBackground(enableSecurity && enableDuration ? enabled
                : disabled);

        /**
         * Null out the table selection if it is not enabled. If it is enabled,
         * then clearing the selection might intrude on the user's experience.
         */
        if (!enableTable) {
            userTable.clearSelection();
        }

    }

    public int getMode() {
        return mode;
    }

    /**
     * Table model over userList using the column indices chosen in createPanelComponents; the row
     * count follows the list size.
     */
    class UserTableModel
    extends AbstractTableModel {
        private UserTableModel() {
        }

        /**
         * Returns the number of columns in the user table.
         * 
         * @return an <code>int</code> specifying the number of columns in the
         *         table
         */
        public int getColumnCount() {
            // Either 2 or 3, fixed when the panel was built.
            return columnCount;
        }

        /**
         * Returns the number of rows in the user table.
         * 
         * @return an <code>int</code> specifying the number of rows in the table
         */
        public int getRowCount() {
            return userList.size();
        }

        /**
         * Returns the name of the specified column in the user table.
         * 
         * @param column
         *            the column index to retrieve the name
         * @return the name for the specified column
         */
        public String getColumnName(int column) {
            return columnNames[column];
        }

        /**
         * Returns the class type of the values in a specified column.
         * 
         * @param column
         *            the column index of the column to inspect
         * @return the class type for the values in the specified column
         */
        public Class getColumnClass(int column) {
            // Only the status column reports ImageIcon; the renderer registrations depend on these
            // two classes.
            if (secLockoutSupported) {
                if (column == statusColumn) {
                    return ImageIcon.class;
                }
                return String.class;
            }
            return String.class;
        }

        /**
         * Returns the value stored at a particular row and column cell.
         * 
         * @param row
         *            the row index for the desired cell
         * @param column
         *            the column index for the desired cell
         * @return the value stored at the specified location
         */
        public Object getValueAt(int row, int column) {
            // Rows or columns beyond the current size give null instead of throwing; the renderer
            // then leaves the cell blank.
            if (row >= getRowCount() || column >= getColumnCount()) {
                return null;
            }
            User thisUser = (User) userList.elementAt(row);

            // The status cell is a new LockStatus built from the user's flag on each call, the
            // user cell is the User object itself, and the access level cell is its NameValue
            // pair.
            if (secLockoutSupported && column == statusColumn) {
                return new LockStatus(thisUser.isLocked());
            } else if (column == userColumn) {
                return thisUser;
            } else if (column == accessLevelColumn) {
                return thisUser.accessLevel;
            }
            /**
             * This should never be reached. It indicates a programming error
             * since an invalid column is requested.
             */
            throw new RuntimeException(resources
                    .getString("JPanelUsersSettings_Invalid_column_index_"));
        }

        /**
         * Events fired from another thread are reposted to the event dispatch thread, where the
         * same method runs again and reaches the superclass.
         */
        public void fireTableChanged(final TableModelEvent e) {
            // Table events are always delivered on the event dispatch thread.
            if (!SwingUtilities.isEventDispatchThread()) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                            fireTableChanged(e);
                    }
                });
                return;
            }
            super.fireTableChanged(e);

        }
    }

    /**
     * Value shown in the status column; it carries the lock flag and a numeric state used for
     * sorting and for choosing the icon.
     */
    class LockStatus implements Comparable {
        /**
         * State 1 means locked, state 2 unlocked.
         */
        protected int state;

        protected boolean locked;

        /**
         * A locked user gets state 1 and an unlocked one state 2.
         */
        public LockStatus(boolean addl) {
            locked = addl;
            if (locked) {
                state = 1;
            } else {
                state = 2;
            }
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        /**
         * A lower state sorts first, so an ascending sort lists locked users before unlocked ones;
         * any non-LockStatus argument compares as equal.
         */
        public int compareTo(Object inStat) {
            // Orders by state: locked (1) before unlocked (2).
            if (inStat instanceof LockStatus) {
                LockStatus instat = (LockStatus) inStat;
                if (instat.state > this.state) {
                    return -1;
                }
                if (instat.state < this.state) {
                    return 1;
                } else {
                    return 0;
                }
            }
            return 0;
        }
    }

    /**
     * One user account as shown in the table and as sent to the appliance. It holds the fields
     * read from the user table, a flag for a changed password and the servers the user may access.
     */
    public class User implements InterfaceStringComparable, Cloneable {
        /**
         * Null for users created in the panel; such users are never entered in usersById.
         */
        Integer userId;

        String userName;

        String password;

        NameValue accessLevel;

        boolean locked;

        /**
         * Set by setPassword and cleared by clearPasswordModified; applyValues sends the password
         * only while it is set.
         */
        boolean passwordModified;

        /**
         * Servers this user may access, filled from the server table's access lists or by the
         * panel.
         */
        Vector accessList;

        /**
         * Requires accessLevels to be loaded: the new user starts with the first access level, an
         * empty name and password, and no lock.
         */
        User() {
            this(null, "", "", accessLevels[0], false);
        }

        User(Integer userId, String userName, String password, NameValue accessLevel) {
            this(userId, userName, password, accessLevel, false);
        }

        User(Integer userId, String userName, String password, NameValue accessLevel, boolean locked) {
            accessList = new Vector();
            this.userId = userId;
            this.userName = userName;
            this.password = password;
            this.accessLevel = accessLevel;
            this.locked = locked;
            passwordModified = false;
        }

        public Integer getUserId() {
            return userId;
        }

        public void setUserId(Integer userId) {
            this.userId = userId;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getPassword() {
            return password;
        }

        /**
         * Any call marks the password as changed, even with the same value.
         */
        public void setPassword(String password) {
            this.password = password;
            passwordModified = true;
        }

        public NameValue getAccessLevel() {
            return accessLevel;
        }

        public void setAccessLevel(NameValue accessLevel) {
            this.accessLevel = accessLevel;
        }

        /**
         * The copy gets its own access list Vector holding the same server objects; setting the
         * password again on the copy carries over the changed flag.
         */
        public Object clone() {
            User newUser = new User(userId, userName, password, accessLevel, locked);
            newUser.setAccessList((Vector) accessList.clone());
            if (passwordModified) {
                newUser.setPassword(newUser.getPassword());
            }
            return newUser;
        }

        public void setAccessList(Vector accessList) {
            this.accessList = accessList;
        }

        public Vector getAccessList() {
            return accessList;
        }

        public String toString() {
            return userName;
        }

        public void addServer(JPanelUsersSettings$Server newServer) {
            accessList.addElement(newServer);
        }

        /**
         * Loads the server table first if it is not loaded, so the access list is filled before it
         * is counted.
         */
        public int getServerCount() throws Exception {
            /*
             * If the server table is already loaded, this is just a no-op.
             */
            if (!serversLoaded) {
                loadServerTable();
            }
            return accessList.size();
        }

        public JPanelUsersSettings$Server getServerAt(int index) {
            return ((JPanelUsersSettings$Server) accessList.elementAt(index));
        }

        /**
         * Inserts rather than replaces: the entry at the index and those after it move up one, and
         * an index above the list size throws.
         */
        public void setServerAt(JPanelUsersSettings$Server newServer, int index)
        throws IndexOutOfBoundsException {
            accessList.insertElementAt(newServer, index);
        }

        public void clearServerList() {
            accessList.removeAllElements();
        }

        /**
         * Orders users by user name; any non-User argument compares as equal.
         */
        public int compareTo(Object in) {
            if (in instanceof User) {
                return this.toString().compareTo(in.toString());
            } else {
                return 0;
            }
        }

        public boolean isStringComparable() {
            return true;
        }

        /**
         * Access level 3 is the appliance administrator.
         */
        public boolean isApplianceAdministrator() {
            return ((Integer) accessLevel.getValue()).intValue() == 3;
        }

        /**
         * Access level 2 is the administrator.
         */
        public boolean isAdministrator() {
            return ((Integer) accessLevel.getValue()).intValue() == 2;
        }

        /**
         * Access level 1 is the plain user.
         */
        public boolean isUser() {
            return ((Integer) accessLevel.getValue()).intValue() == 1;
        }

        public boolean isLocked() {
            return locked;
        }

        /**
         * Changes only the local flag; the appliance is unlocked only when applyValues sends the
         * queued unlock.
         */
        public void setLockStatus(boolean lock) {
            locked = lock;
        }

        public boolean getLockStatus() {
            return locked;
        }

        public boolean wasPasswordModified() {
            return passwordModified;
        }

        public void clearPasswordModified() {
            passwordModified = false;
        }
    }

}
