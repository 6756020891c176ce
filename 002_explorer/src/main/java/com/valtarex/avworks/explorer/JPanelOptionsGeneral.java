/*
 * Builds the General page of an options property sheet, with custom field label editing, the view
 * selected on startup, browser choice, credential caching and, on Windows, a direct draw switch.
 * The constructor loads the three custom field labels from CustomFieldLabelsDb, falling back to
 * resource defaults that it writes back, reads the other settings from OptionsDb, then builds the
 * layout. The constructor must run before onInit, because listeners are attached only in onInit;
 * every listener enables the sheet's Apply button and sets dialogChanged. onOk, onApply and
 * isPageValid save only while dialogChanged is set: first the options and labels, then a broadcast
 * of modified label ids, then the direct draw value to a properties file.
 */
package com.valtarex.avworks.explorer;

import com.valtarex.avworks.services.AVWorksBranding;
import com.valtarex.avworks.services.AVWorksEventBroadcaster;
import com.valtarex.avworks.services.AVWorksService;
import com.valtarex.avworks.services.AppliancesDb;
import com.valtarex.avworks.services.BrowserHelper;
import com.valtarex.avworks.services.CustomFieldLabelsDb;
import com.valtarex.avworks.services.OptionsDb;
import com.valtarex.avworks.services.ServersDb;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.gui.components.JComboBoxValtarex;
import com.valtarex.lib.gui.components.JTableValtarex;
import com.valtarex.lib.gui.components.JTextFieldValtarex;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.gui.propsheet.InterfacePropertySheetPanel;
import com.valtarex.lib.gui.propsheet.JDialogPropertySheet;
import com.valtarex.lib.util.CachedCredentials;
import com.valtarex.lib.util.ResourceManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableCellRenderer;

/**
 * The property sheet drives this page through the InterfacePropertySheetPanel callbacks. Shared
 * state between the dialog callbacks and the save path lives in the plain fields below, which the
 * listeners update and saveToDatabase reads back.
 */
public class JPanelOptionsGeneral extends JPanel implements InterfacePropertySheetPanel {
    /**
     * Every visible string, mnemonic and resource default label is looked up by key here, so a key
     * missing from the bundle affects both the display and the stored defaults.
     */
    static ResourceManager resources = ResourceManager
            .getManager("com.valtarex.avworks.explorer.Res");

    TitledBorder browserBorder;

    TitledBorder selectedViewBorder;

    TitledBorder customFieldBorder;

    TitledBorder cacheCredentialsBorder;

    JPanel customFieldPanel = new JPanel();

    JPanel selectedViewPanel = new JPanel();

    JPanel cacheCredentialsPanel = new JPanel();

    JPanel browserPanel = new JPanel();

    JTableValtarex customFieldTable;

    JScrollPane tableScrollPane;

    JButton modifyButton = new JButton();

    JCheckBox defaultCheckBox = new JCheckBox();

    JCheckBox cacheCredentialsCheckBox = new JCheckBox();

    JComboBoxValtarex selectedViewComboBox = new JComboBoxValtarex();

    JCheckBox launchBrowserCheckBox = new JCheckBox();

    JCheckBox directDrawCheckBox = new JCheckBox();

    JLabel browserLabel = new JLabel();

    JTextFieldValtarex browserPathField = new JTextFieldValtarex();

    JButton browseButton = new JButton();

    GridBagLayout selectedViewLayout = new GridBagLayout();

    GridBagLayout customFieldLayout = new GridBagLayout();

    GridBagLayout browserLayout = new GridBagLayout();

    GridBagLayout mainLayout = new GridBagLayout();

    GridBagLayout cacheCredentialsLayout = new GridBagLayout();

    /**
     * True when the default browser is launched; while true the path field and Browse button are
     * disabled and an empty path is stored on save.
     */
    boolean useDefaultBrowser = false;

    /**
     * Holds the display text of a combo item rather than its index, so setSelectedViewCombobox has
     * to match it back to an item by exact string comparison.
     */
    String selectedView;

    /**
     * When true the Selected View combo is disabled.
     */
    boolean defaultViewEnabled = false;

    /**
     * Starts as true, so it stays true if reading CREDENTIALS_CACHED fails with
     * ExceptionRequestFailed.
     */
    boolean cacheCredentialsEnabled = true;

    /**
     * Holds the three custom field labels at model rows 0 to 2, which map to database label ids 1
     * to 3.
     */
    AbstractTableModelCustomFieldDatastore customFieldModel;

    String browserPath;

    /**
     * Gate for saving: onOk, onApply and isPageValid return true without writing anything while
     * this is false.
     */
    boolean dialogChanged = false;

    /**
     * Fixed four-item model; index 2 always shows the plural of custom field label 0 and is
     * replaced in place when that label is modified.
     */
    DefaultComboBoxModel selectedViewModel;

    /**
     * Integer label ids (1 to 3) changed through the Modify dialog, added only when not already
     * present; saveToDatabase sends them in the modified-labels event.
     */
    Vector modifiedLabelIds = new Vector();

    /**
     * Compared with startsWith("Windows") to decide whether the direct draw option is shown and
     * saved.
     */
    private String osName = System.getProperty("os.name");

    /**
     * Last direct draw value known to be in effect; saveDirectDraw writes the file only when the
     * checkbox differs from it.
     */
    private boolean directDrawEnabled = true;

    protected JDialogPropertySheet propertySheet;

    protected JFrameExplorer explorerFrame;

    /**
     * Throws only for a null sheet; any later failure is logged and reported with a message, and
     * construction still completes, possibly with the panel only partly built.
     */
    public JPanelOptionsGeneral(JDialogPropertySheet oSheet, JFrameExplorer parentFrame)
            throws ExceptionConstructorFailed {

        explorerFrame = parentFrame;

        // explorerFrame is assigned before this check, so it is set even when construction fails.
        if (oSheet == null) {
            Trace.logError("JPanelPropertySheetPageTemplate", "invalid argument");
            throw (new ExceptionConstructorFailed());
        }

        this.propertySheet = oSheet;

        try {
            customFieldModel = new AbstractTableModelCustomFieldDatastore();

            String labelSingular = "", labelPlural = "";
            // Provisional default that the ExplorerSelectedView read below replaces when it
            // succeeds.
            selectedView = BrandingInfo.getApplianceNamePlural();
            // labels that are missing or cannot be read are replaced by the defaults
            boolean needLabelData = false;
            // First pass only checks the stored labels for ids 1 to 3; a label that is undefined
            // or has an empty singular or plural sets needLabelData, and any exception from the
            // database does the same.
            try {
                for (int i = 0; i < 3; i++) {
                    if (CustomFieldLabelsDb.isLabelDefined(i + 1)) {
                        labelSingular = CustomFieldLabelsDb.getSingular(i + 1);
                        labelPlural = CustomFieldLabelsDb.getPlural(i + 1);
                        if ((labelSingular.length() == 0) || (labelPlural.length() == 0)) {
                            needLabelData = true;
                        }
                        // When AbstractTableModelUnitList.singleIteration is set, defaults are
                        // always requested and the loop stops after id 1.
                        if (AbstractTableModelUnitList.singleIteration) {
                            needLabelData = true;
                        }
                    } else {
                        needLabelData = true;
                    }
                    if (AbstractTableModelUnitList.singleIteration) {
                        break;
                    }
                }
            } catch (Exception e) {
                // fall back to the default labels
                needLabelData = true;
                Trace.logError("JPanelOptionsGeneral", "Loading default values");
            }

            // Once any label is missing, all three labels are replaced by the resource defaults,
            // not just the missing one. Example: if only id 2 has an empty plural, ids 1, 2 and 3
            // are all reset and written back to the database.
            if (needLabelData) {
                for (int i = 0; i < 3; i++) {
                    // Each case normally breaks after setting its own pair; when singleIteration
                    // is set the cases fall through, so the Location strings are the ones used for
                    // row 0.
                    switch (i) {
                    case 0: {
                        labelSingular = resources.getString("JPanelOptionsGeneral_Site");
                        labelPlural = resources.getString("JPanelOptionsGeneral_Sites");
                        if (!AbstractTableModelUnitList.singleIteration) {
                            break;
                        }
                    }
                    case 1: {
                        labelSingular = resources.getString("JPanelOptionsGeneral_Department");
                        labelPlural = resources.getString("JPanelOptionsGeneral_Departments");
                        if (!AbstractTableModelUnitList.singleIteration) {
                            break;
                        }
                    }
                    case 2: {
                        labelSingular = resources.getString("JPanelOptionsGeneral_Location");
                        labelPlural = resources.getString("JPanelOptionsGeneral_Locations");
                    }
                    }
                    // The model row index is i while the label id is i + 1; the same default is
                    // both added to the model and stored in CustomFieldLabelsDb.
                    CustomFieldLabel customLabel = new CustomFieldLabel();
                    customLabel.setCustomFieldLabelId(i + 1 + "");
                    customLabel.setCustomFieldLabelSingular(labelSingular);
                    customLabel.setCustomFieldLabelPlural(labelPlural);
                    customFieldModel.addCustomFieldLabel(customLabel, i);
                    CustomFieldLabelsDb.setSingular(i + 1, labelSingular);
                    CustomFieldLabelsDb.setPlural(i + 1, labelPlural);
                    if (AbstractTableModelUnitList.singleIteration) {
                        break;
                    }
                }
            }
            // Stored labels are loaded only when none was missing; isLabelDefined is checked
            // again, so an undefined id leaves that model row unfilled.
            if (!needLabelData || AbstractTableModelUnitList.singleIteration) {
                for (int i = 0; i < 3; i++) {
                    if (CustomFieldLabelsDb.isLabelDefined(i + 1)) {
                        labelSingular = CustomFieldLabelsDb.getSingular(i + 1);
                        labelPlural = CustomFieldLabelsDb.getPlural(i + 1);
                        CustomFieldLabel customLabel = new CustomFieldLabel();
                        customLabel.setCustomFieldLabelId(i + 1 + "");
                        customLabel.setCustomFieldLabelSingular(labelSingular);
                        customLabel.setCustomFieldLabelPlural(labelPlural);
                        customFieldModel.addCustomFieldLabel(customLabel, i);
                    }
                    if (AbstractTableModelUnitList.singleIteration) {
                        break;
                    }
                }
            }

            // The table is created after the model is filled, so setTableWidthHeight measures the
            // real label text.
            customFieldTable = new JTableValtarex(customFieldModel);
            setTableWidthHeight();

            tableScrollPane = new JScrollPane(customFieldTable);

            // Each option is read in its own try block, so one missing or unreadable value never
            // blocks the others; both ExceptionNoValue (no stored value) and
            // ExceptionRequestFailed fall back to a default.
            try {
                // A read failure leaves the Default checkbox checked and therefore the combo
                // disabled.
                defaultViewEnabled = OptionsDb.getBooleanValue("ExplorerDefaultViewEnabled");
            } catch (ExceptionNoValue e) {
                Trace.logError("JPanelOptionsGeneral", "Failed to get Default checkbox value from DB" + e.getMessage());
                defaultViewEnabled = true;
            } catch (ExceptionRequestFailed ex) {
                Trace.logError("JPanelOptionsGeneral constructor",
                        "Failed to read the Default option, setting Default checkbox to false." + ex.getMessage());
                defaultViewEnabled = true;
            }

            try {
                // If reading fails, the value falls back to the appliance plural name, which is
                // combo index 0.
                selectedView = OptionsDb.getStringValue("ExplorerSelectedView");
            } catch (ExceptionNoValue e) {
                Trace.logError("JPanelOptionsGeneral", "Failed to get Selected View value from DB" + e.getMessage());
                selectedView = BrandingInfo.getApplianceNamePlural();
            } catch (ExceptionRequestFailed ex) {
                Trace.logError("JPanelOptionsGeneral constructor",
                        "Failed to read the Selected View option, defaulting to Appliances." + ex.getMessage());
                selectedView = BrandingInfo.getApplianceNamePlural();
            }

            try {
                // If reading fails, the value falls back to true, which leaves the path field
                // read-only.
                useDefaultBrowser = OptionsDb.getBooleanValue("BROWSER_USE_DEFAULT");
            } catch (ExceptionNoValue e) {
                Trace.logError("JPanelOptionsGeneral", "Failed to get Browser checkbox value from DB" + e.getMessage());
                useDefaultBrowser = true;
            } catch (ExceptionRequestFailed ex) {
                Trace.logError("JPanelOptionsGeneral constructor",
                        "Failed to read the Browser Checkbox option, using built-in browser." + ex.getMessage());
                useDefaultBrowser = true;
            }

            try {
                // If reading fails, the value falls back to an empty path; saveToDatabase refuses
                // an empty path unless the default browser is chosen.
                browserPath = OptionsDb.getStringValue("BROWSER_APPLICATION");
            } catch (ExceptionNoValue e) {
                Trace.logError("JPanelOptionsGeneral", "Failed to get Browser Path value from DB" + e.getMessage());
                browserPath = "";
            } catch (ExceptionRequestFailed ex) {
                Trace.logError("JPanelOptionsGeneral constructor",
                        "Failed to read the Browser Path, defaulting to empty string." + ex.getMessage());
                browserPath = "";
            }

            // Unlike the other options, an absent value is both defaulted to true and written
            // straight back to OptionsDb.
            try {
                cacheCredentialsEnabled = OptionsDb.getBooleanValue("CREDENTIALS_CACHED");
            } catch (ExceptionNoValue e) {
                Trace.logError("JPanelOptionsGeneral", "Failed to get Cached Credentials checkbox value from DB"
                        + e.getMessage());
                cacheCredentialsEnabled = true;
                OptionsDb.setValue("CREDENTIALS_CACHED", cacheCredentialsEnabled);
            } catch (ExceptionRequestFailed ex) {
                Trace.logError("JPanelOptionsGeneral constructor",
                        "Failed to read the Cached Credentials Checkbox option." + ex.getMessage());
            }

            // Order matters: jbInit needs customFieldTable and the loaded values, the combo model
            // needs label 0 of customFieldModel, and the selection needs the model. Because no
            // listeners exist yet, these initial selections do not mark the dialog as changed.
            jbInit();
            initializeSelectedViewComboBox();
            setSelectedViewCombobox(selectedView);
            initializeDirectDraw();

            // Applied after jbInit, which sets the path field read-only, so the field becomes
            // editable when a custom browser is in use.
            launchBrowserCheckBox.setSelected(useDefaultBrowser);
            browserPathField.setEditable(!useDefaultBrowser);
            browseButton.setEnabled(!useDefaultBrowser);

        } catch (Exception e) {
            Trace.logError("JPanelOptionsGeneral", "Exception Occurred in Constructor with the following message\n"
                    + e.getMessage());
            Message.show(this, resources.getString("JPanelOptionsGeneral_Could_not_display"));
        }

        Trace.logInfo("JPanelOptionsGeneral.constructor", "exited");
    }

    /**
     * Lays the page out as one GridBag column: custom field labels in row 0, selected view in row
     * 1, browser in row 2, cache credentials in row 3 (only when supported) and direct draw in row
     * 4.
     */
    private void jbInit() throws Exception {
        Trace.logInfo("JPanelOptionsGeneral.jbInit", "entered");
        browserBorder = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,
                new Color(148, 145, 140)), resources.getString("JPanelOptionsGeneral_Browser"));
        selectedViewBorder = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,
                new Color(148, 145, 140)), resources.getString("JPanelOptionsGeneral_Selected_view_on"));
        customFieldBorder = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,
                new Color(148, 145, 140)), resources.getString("JPanelOptionsGeneral_Custom_field_labels"));
        cacheCredentialsBorder = new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)),
                resources.getString("JPanelOptionsGeneral_Title_Cache_Credentials"));
        this.setLayout(mainLayout);
        customFieldPanel.setBorder(customFieldBorder);
        customFieldPanel.setLayout(customFieldLayout);
        selectedViewPanel.setBorder(selectedViewBorder);
        selectedViewPanel.setLayout(selectedViewLayout);
        browserPanel.setBorder(browserBorder);
        browserPanel.setLayout(browserLayout);
        // The mnemonic is the first character of a resource string; an empty string here would
        // throw StringIndexOutOfBoundsException.
        modifyButton.setMnemonic(resources.getString("JPanelOptionsGeneral_single_char_1").charAt(0));
        modifyButton.setText(resources.getString("JPanelOptionsGeneral_Modify_"));
        // Starts disabled; the selection listener added in onInit enables it while a table row is
        // selected.
        modifyButton.setEnabled(false);
        defaultCheckBox.setText(resources.getString("JPanelOptionsGeneral_Default"));
        defaultCheckBox.setSelected(defaultViewEnabled);
        launchBrowserCheckBox.setText(resources.getString("JPanelOptionsGeneral_Launch_default"));
        browserLabel.setText(resources.getString("JPanelOptionsGeneral_Specify_a_browser_to"));
        browseButton.setMnemonic(resources.getString("JPanelOptionsGeneral_single_char_2").charAt(0));
        browseButton.setText(resources.getString("JPanelOptionsGeneral_Browser_"));
        directDrawCheckBox.setText(resources.getString("JPanelOptionsGeneral_Direct_Draw_Checkbox"));
        browserPathField.setText(browserPath);
        browserPathField.setHorizontalAlignment(JTextField.LEFT);
        browserPathField.setColumns(32);
        // Set read-only here; the constructor enables editing afterwards when the default browser
        // is not used.
        browserPathField.setEditable(false);
        customFieldTable.setBackground(UIManager.getColor("Table.background"));
        customFieldTable.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
        customFieldTable.setShowGrid(false);
        customFieldTable.setIntercellSpacing(new Dimension(0, 1));
        customFieldTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Sizes the viewport to the whole table so all three label rows show without scrolling.
        customFieldTable.setPreferredScrollableViewportSize(customFieldTable.getPreferredSize());
        selectedViewComboBox.setBackground(UIManager.getColor("ComboBox.background"));
        // Colours the combo's first child component with the standard control colour.
        selectedViewComboBox.getComponent(0).setBackground(UIManager.getColor("control"));
        // Reflects defaultViewEnabled, which was set on the checkbox just above.
        selectedViewComboBox.setEnabled(!defaultCheckBox.isSelected());

        // Add the Custom Field Labels Panel first
        this.add(customFieldPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(12, 12, 0, 12), 0, 0));
        // Add the Container with the Custom Field Labels on the left
        customFieldPanel.add(tableScrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 12, 12, 0), 0, 0));
        // Add the Modify button for the Table on the right
        customFieldPanel.add(modifyButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(0, 12, 0, 12), 0, 0));

        // Add the Default Panel 2nd
        this.add(selectedViewPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(12, 12, 0, 12), 0, 0));
        // Add the Default Checkbox
        selectedViewPanel.add(defaultCheckBox, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 12, 5, 0), 0, 0));
        // Add the ComboBox on the right
        selectedViewPanel.add(selectedViewComboBox, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 12, 5, 0), 0, 0));

        // Add the Browser Panel
        this.add(browserPanel, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(12, 12, 12, 12), 0, 0));
        // Add the Launch Browser Checkbox
        browserPanel.add(launchBrowserCheckBox, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 12, 5, 0), 0, 0));
        // Add the label under the checkbox
        browserPanel.add(browserLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 12, 5, 0), 0, 0));
        // Add the browser text field
        browserPanel.add(browserPathField, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 12, 12, 0), 0, 0));
        // Add the browser button on the right of the text field
        browserPanel.add(browseButton, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 12, 12, 12), 0, 0));

        // Must run before the direct draw checkbox is added so the optional credentials panel
        // takes grid row 3; when it is not supported, row 3 stays empty.
        displayCacheCredentials();

        // Added even on other systems; initializeDirectDraw hides it when the OS name does not
        // start with "Windows".
        add(directDrawCheckBox, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(12, 13, 12, 12), 0, 0));
    }

    /**
     * Called by the sheet after construction; every listener added here routes user edits into
     * dialogChanged and the Apply button, and the method always returns true.
     */
    public boolean onInit() {
        Trace.logInfo("JPanelOptionsGeneral.onInit", "");
        // Add listeners to the buttons
        modifyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonModify_actionPerformed(e);
            }
        });

        defaultCheckBox.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                jCheckBoxDefault_itemStateChanged(e);
            }
        });

        cacheCredentialsCheckBox.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                jCheckBoxGlobalCachedCred_itemStateChanged(e);
            }
        });

        launchBrowserCheckBox.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                jCheckBoxLaunchBrowser_itemStateChanged(e);
            }
        });

        browseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonBrowser_actionPerformed(e);
            }
        });

        directDrawCheckBox.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                jCheckBoxDirectDraw_itemStateChanged(e);
            }
        });

        selectedViewComboBox.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent e) {
                jComboBoxSelectedView_itemStateChanged(e);
            }
        });

        // All three document callbacks mark the page as changed, so any edit to the path,
        // including setText from the Browse thread, enables Apply.
        browserPathField.getDocument().addDocumentListener(new DocumentListener() {
            public void changedUpdate(DocumentEvent e) {
                propertySheet.setApplyButtonEnabled(true);
                setDialogHasChanged(true);
            }

            public void insertUpdate(DocumentEvent e) {
                propertySheet.setApplyButtonEnabled(true);
                setDialogHasChanged(true);
            }

            public void removeUpdate(DocumentEvent e) {
                propertySheet.setApplyButtonEnabled(true);
                setDialogHasChanged(true);
            }
        });

        // Keeps Modify enabled only while a row is selected; a cleared selection reports row -1.
        customFieldTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                int selectedRow = customFieldTable.getSelectedRow();
                if (selectedRow >= 0) {
                    modifyButton.setEnabled(true);
                } else {
                    modifyButton.setEnabled(false);
                }
            }
        });

        return (true);
    }

    public void onSetActive() {

    }

    /**
     * Saves only when something changed; because of && the direct draw file is not written when
     * saveToDatabase fails, and the page reports failure.
     */
    public boolean onOk() {
        if (isDialogChanged()) {
            return ((saveToDatabase()) && saveDirectDraw());
        } else {
            return (true);
        }
    }

    public void onDestroy() {

    }

    /**
     * Does the same as onOk: saves database values first, then direct draw, only when the page has
     * changed.
     */
    public boolean onApply() {
        if (isDialogChanged()) {
            return ((saveToDatabase()) && saveDirectDraw());
        } else {
            return (true);
        }
    }

    /**
     * Loads the Help bundle, looks up the page's topic under IDH_TOOLS_OPTIONS_GENERAL_TAB and
     * opens it through BrowserHelper, with the sheet's owner cast to JFrame as the parent.
     */
    public void onHelp() {
        ResourceBundle helpProperties = null;
        try {
            Trace.logInfo("Help", "Loading Help.properties resource bundle");
            helpProperties = ResourceBundle.getBundle("com.valtarex.avworks.explorer.Help");
            Trace.logInfo("Help", "Successfully loaoded Help.properties");
        } catch (Exception e) {
            // Log the failure
            Trace.logError("Help", "FAILED TO LOAD com.valtarex.avworks.explorer.Help", e);
        }
        BrowserHelper.showHelpPage((JFrame) (propertySheet.getOwner()), helpProperties
                .getString("IDH_TOOLS_OPTIONS_GENERAL_TAB"));
    }

    /**
     * Validation here means saving: the page is valid when nothing changed or when both saves
     * succeed.
     */
    public boolean isPageValid() {
        if (isDialogChanged()) {
            return ((saveToDatabase()) && saveDirectDraw());
        } else {
            return (true);
        }
    }

    public String getTitle() {
        return resources.getString("JPanelOptionsGeneral_General");
    }

    public String getTooltip() {
        return resources.getString("JPanelOptionsGeneral_General");
    }

    /**
     * The page has no icon.
     */
    public ImageIcon getIcon() {
        return null;
    }

    /**
     * Widens column 0 to the larger of its header and widest-cell measures plus 10, then calls
     * doLayout so the table applies the new preferred width.
     */
    private void setTableWidthHeight() {
        Trace.logInfo("JPanelOptionsGeneral.setTableWidthHeight", "entered");
        int width;
        TableColumn thisColumn = customFieldTable.getColumn(customFieldTable.getColumnName(0));
        width = getPreferredWidthForColumn(thisColumn);
        thisColumn.setPreferredWidth(width + 10);

        customFieldTable.doLayout();
        Trace.logInfo("JPanelOptionsGeneral.setTableWidthHeight", "exited");
    }

    /**
     * Returns whichever of the two measures is larger.
     */
    private int getPreferredWidthForColumn(TableColumn thisColumn) {
        Trace.logInfo("JPanelOptionsGeneral.getPreferredWidthForColumn", "entered");
        int headerWidth, columnWidth;
        // Get the width of the column header
        headerWidth = columnHeaderWidth(thisColumn);
        // Get the width of the larget cell in the column
        columnWidth = widestCellInColumn(thisColumn);

        return ((headerWidth > columnWidth) ? headerWidth : columnWidth);
    }

    /**
     * Measures the header as the character count of its String header value, not in pixels; a
     * header value that is not a String throws ClassCastException.
     */
    private int columnHeaderWidth(TableColumn thisColumn) {
        Trace.logInfo("JPanelOptionsGeneral.columnHeaderWidth", "entered");
        int width;

        thisColumn.getHeaderRenderer();
        width = ((String) thisColumn.getHeaderValue()).length();

        return width;
    }

    /**
     * Renders each row's value in the column with the table's own renderer and keeps the largest
     * preferred pixel width; an empty table gives 0, and singleIteration stops after row 0.
     */
    private int widestCellInColumn(TableColumn thisColumn) {
        Trace.logInfo("JPanelOptionsGeneral.widestCellInColumn", "entered");
        TableCellRenderer renderer;
        Component component;
        int index, row = 0, renderWidth, maxWidth = 0;
        // Uses the column's model index for both renderer lookup and getValueAt, which matches the
        // view index only while columns are not reordered.
        index = thisColumn.getModelIndex();
        while (row < customFieldTable.getRowCount()) {
            renderer = customFieldTable.getCellRenderer(row, index);
            component = renderer.getTableCellRendererComponent(customFieldTable, customFieldTable
                    .getValueAt(row, index), false, false, row, index);

            renderWidth = component.getPreferredSize().width;
            if (renderWidth > maxWidth) {
                maxWidth = renderWidth;
            }

            row++;
            if (AbstractTableModelUnitList.singleIteration) {
                break;
            }
        }

        return maxWidth;
    }

    /**
     * Opens a modal edit dialog for the selected row; on OK the page is marked changed, the label
     * id is recorded for the broadcast, and for row 0 the combo item is refreshed. Any exception
     * is logged and reported, and the table is repainted either way.
     */
    private void jButtonModify_actionPerformed(ActionEvent e) {
        Trace.logInfo("JPanelOptionsGeneral.jButtonModify_actionPerformed", "entered");
        try {
            int row = customFieldTable.getSelectedRow();
            if (row < 0) {
                Message.show(this, resources.getString("JPanelOptionsGeneral_You_must_first_select"));
                return;
            }
            // row - 0 == Site
            // row - 1 == Department
            // row - 2 == Location
            AbstractTableModelCustomFieldDatastore customFieldModel = (AbstractTableModelCustomFieldDatastore) customFieldTable
                    .getModel();

            // The dialog receives the model and the row, so the edited label is read from the
            // model later.
            JDialogModifyCustomField dialog = new JDialogModifyCustomField(propertySheet, customFieldModel,
                    row);
            dialog.setModal(true);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            // wasOKed is read only after setVisible returns, which relies on the dialog being
            // modal.
            if (dialog.wasOKed) {
                propertySheet.setApplyButtonEnabled(true);
                setDialogHasChanged(true);
                // Maps row 0, 1 and 2 to label ids 1, 2 and 3. Normally each case adds its own id
                // and breaks; with singleIteration set, a newly added id falls through to the next
                // case. Example: row 1 with an empty list adds ids 2 and 3.
                switch (row) {
                case 0: {
                    if (!modifiedLabelIds.contains(new Integer(1))) {
                        modifiedLabelIds.addElement(new Integer(1));
                        if (!AbstractTableModelUnitList.singleIteration) {
                            break;
                        }
                    } else {
                        break;
                    }
                }
                case 1: {
                    if (!modifiedLabelIds.contains(new Integer(2))) {
                        modifiedLabelIds.addElement(new Integer(2));
                        if (!AbstractTableModelUnitList.singleIteration) {
                            break;
                        }
                    } else {
                        break;
                    }
                }
                case 2: {
                    if (!modifiedLabelIds.contains(new Integer(3))) {
                        modifiedLabelIds.addElement(new Integer(3));
                    }
                }
                }

                // Row 0 feeds combo index 2: inserting the value from getSite at index 2 pushes
                // the old entry to index 3, which is then removed, so the list keeps four items.
                if (row == 0) {
                    selectedViewModel.insertElementAt(customFieldModel.getSite(), 2);
                    selectedViewModel.removeElementAt(3);
                }
            }
        } catch (Exception ex) {
            Trace.logError("JPanelOptionsGeneral",
                    "Exception Occurred in jButtonModify_actionPerformed with the following message\n"
                            + ex.getMessage());
            Message.show(this, resources.getString("JPanelOptionsGeneral_Could_not_Modify"));
        }
        customFieldTable.updateUI();
    }

    /**
     * Shows the file chooser from a new thread with a wait cursor on the sheet; the cursor is
     * restored whether or not a file was chosen.
     */
    private void jButtonBrowser_actionPerformed(ActionEvent e) {
        Trace.logInfo("JPanelOptionsGeneral.jButtonBrowser_actionPerformed", "entered");
        final JDialogPropertySheet target = propertySheet;
        target.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        Thread t = new Thread(new Runnable() {
            public void run() {
                String file = BrowserHelper.getSpecifiedFile(resources
                        .getString("JPanelOptionsGeneral_Browse_file_select_browser"));

                // A null result means no file was picked, and the path and flags stay untouched.
                if (file != null) {
                    propertySheet.setApplyButtonEnabled(true);
                    setDialogHasChanged(true);

                    // setText also fires the document listener, so the page is marked changed
                    // twice.
                    browserPathField.setText(file);
                    useDefaultBrowser = false;
                }

                target.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        });
        t.start();
    }

    /**
     * Builds the four combo entries in fixed order: appliance plural, server plural, plural of
     * custom field label 0, then Folders. setSelectedViewCombobox and the Modify handler depend on
     * these index positions.
     */
    private void initializeSelectedViewComboBox() {
        Trace.logInfo("JPanelOptionsGeneral.initializeSelectedViewComboBox", "entered");
        CustomFieldLabel tempCustomFieldLabel;
        selectedViewModel = new DefaultComboBoxModel();

        selectedViewModel.addElement(BrandingInfo.getApplianceNamePlural());
        selectedViewModel.addElement(BrandingInfo.getServerNamePlural());
        tempCustomFieldLabel = customFieldModel.getCustomFieldLabel(0);
        selectedViewModel.addElement(tempCustomFieldLabel.labelPlural);
        selectedViewModel.addElement(resources.getString("JPanelOptionsGeneral_Folders"));

        selectedViewComboBox.setModel(selectedViewModel);
    }

    /**
     * Selects the combo item whose text equals the stored view. Example: a stored value equal to
     * the server plural selects index 1 and returns. Text that matches nothing, such as a label
     * plural renamed since it was saved, is logged and selects index 0.
     */
    private void setSelectedViewCombobox(String oSelectedViewText) {
        // Let's set this to a default value
        Trace.logInfo("JPanelOptionsGeneral.setSelectedViewCombobox", "entered");
        int itemToSelect = 0;
        CustomFieldLabel result = customFieldModel.getCustomFieldLabel(0);
        // A null argument would throw NullPointerException here; with singleIteration set, the
        // early returns are skipped, every comparison runs, and the last match wins.
        if (oSelectedViewText.compareTo(BrandingInfo.getApplianceNamePlural()) == 0) {
            itemToSelect = 0;
            if (!AbstractTableModelUnitList.singleIteration) {
                selectedViewComboBox.setSelectedIndex(itemToSelect);
                return;
            }
        }
        if (oSelectedViewText.compareTo(BrandingInfo.getServerNamePlural()) == 0) {
            itemToSelect = 1;
            if (!AbstractTableModelUnitList.singleIteration) {
                selectedViewComboBox.setSelectedIndex(itemToSelect);
                return;
            }
        }
        if (oSelectedViewText.compareTo(result.labelPlural) == 0) {
            itemToSelect = 2;
            if (!AbstractTableModelUnitList.singleIteration) {
                selectedViewComboBox.setSelectedIndex(itemToSelect);
                return;
            }
        }
        if (oSelectedViewText.compareTo(resources.getString("JPanelOptionsGeneral_Folders")) == 0) {
            itemToSelect = 3;
            if (AbstractTableModelUnitList.singleIteration) {
                Trace.logError("JPanelOptionsGeneral",
                        "Unable to set the Selected view on startup combobox \nin setSelectedViewCombobox() with the following message\n");
            }
        } else {
            Trace.logError("JPanelOptionsGeneral",
                    "Unable to set the Selected view on startup combobox \nin setSelectedViewCombobox() with the following message\n");

        }
        // This should be selected by default
        selectedViewComboBox.setSelectedIndex(itemToSelect);
    }

    private void jComboBoxSelectedView_itemStateChanged(ItemEvent e) {
        Trace.logInfo("JPanelOptionsGeneral.jComboBoxSelectedView_itemStateChanged", "entered");
        propertySheet.setApplyButtonEnabled(true);
        setDialogHasChanged(true);
    }

    /**
     * Checking Default disables the combo, but saveToDatabase still stores the combo's current
     * item.
     */
    private void jCheckBoxDefault_itemStateChanged(ItemEvent e) {
        Trace.logInfo("JPanelOptionsGeneral.jCheckBoxDefault_itemStateChanged", "entered");
        propertySheet.setApplyButtonEnabled(true);
        setDialogHasChanged(true);
        defaultViewEnabled = defaultCheckBox.isSelected();
        selectedViewComboBox.setEnabled(!defaultViewEnabled);
    }

    /**
     * Only the field is updated here; CREDENTIALS_CACHED is written, and cached credentials
     * cleared, when the page is saved.
     */
    private void jCheckBoxGlobalCachedCred_itemStateChanged(ItemEvent e) {
        Trace.logInfo("JPanelOptionsGeneral.jCheckBoxGlobalCachedCred_itemStateChanged", "entered");
        propertySheet.setApplyButtonEnabled(true);
        setDialogHasChanged(true);
        cacheCredentialsEnabled = cacheCredentialsCheckBox.isSelected();
    }

    /**
     * The path field and Browse button are usable only while the default browser is not launched.
     */
    private void jCheckBoxLaunchBrowser_itemStateChanged(ItemEvent e) {
        Trace.logInfo("JPanelOptionsGeneral.jCheckBoxLaunchBrowser_itemStateChanged", "entered");
        propertySheet.setApplyButtonEnabled(true);
        setDialogHasChanged(true);
        useDefaultBrowser = launchBrowserCheckBox.isSelected();
        browseButton.setEnabled(!useDefaultBrowser);
        browserPathField.setEditable(!useDefaultBrowser);
    }

    private boolean isDialogChanged() {
        Trace.logInfo("JPanelOptionsGeneral.isDialogChanged", "entered");
        return (dialogChanged);
    }

    private void setDialogHasChanged(boolean dialogChanged) {
        Trace.logInfo("JPanelOptionsGeneral.setDialogHasChanged", "entered");
        this.dialogChanged = dialogChanged;
    }

    /**
     * Writes the options in a fixed order, then the three labels, then broadcasts the modified
     * label ids. A failure returns false after showing a message, but values already written stay
     * stored. The browser path is checked for emptiness after the credential and view values have
     * been saved.
     */
    boolean saveToDatabase() {
        Trace.logInfo("JPanelOptionsGeneral.saveToDatabase", "entered");
        try {
            OptionsDb.setValue("CREDENTIALS_CACHED", cacheCredentialsEnabled);
            // Turning caching off clears any stored credentials immediately on save.
            if (!cacheCredentialsEnabled) {
                CachedCredentials.clearCredentials();
            }
            // Stores the item's display text, which the constructor later matches back by string.
            selectedView = (String) selectedViewComboBox.getSelectedItem();
            OptionsDb.setValue("ExplorerSelectedView", selectedView);
            defaultViewEnabled = defaultCheckBox.isSelected();
            OptionsDb.setValue("ExplorerDefaultViewEnabled", defaultViewEnabled);

            useDefaultBrowser = launchBrowserCheckBox.isSelected();
            if (!useDefaultBrowser) {
                browserPath = browserPathField.getText();
                browserPath = browserPath.trim();
                // The path is trimmed first, so a value made only of spaces is refused; the
                // message is shown against browserPathField.
                if (browserPath.length() == 0) {
                    Message.show(this, resources.getString("JPanelOptionsGeneral_Could_not_save"), browserPathField);
                    return (false);
                }
                OptionsDb.setValue("BROWSER_APPLICATION", browserPath);
                if (AbstractTableModelUnitList.singleIteration) {
                    OptionsDb.setValue("BROWSER_APPLICATION", "");
                }
            } else {
                OptionsDb.setValue("BROWSER_APPLICATION", "");
            }

            OptionsDb.setValue("BROWSER_USE_DEFAULT", useDefaultBrowser);

            // Called only after both browser options have been written.
            BrowserHelper.setBrowserSystemProperty();

        } catch (Exception e) {
            Trace.logError("JPanelOptionsGeneral",
                    "Exception Occurred in saveToDatabase with the following message\n" + e.getMessage());
            Message.show(this, resources.getString("JPanelOptionsGeneral_Could_not_save1"));
            return (false);
        }

        // All three labels are written back, not just the modified ones, using ids 1 to 3 for
        // model rows 0 to 2.
        for (int i = 0; i < 3; i++) {
            CustomFieldLabel customFieldLabel = customFieldModel
                    .getCustomFieldLabel(i);
            try {
                CustomFieldLabelsDb.setSingular(i + 1, customFieldLabel.getCustomFieldLabelSingular());
                CustomFieldLabelsDb.setPlural(i + 1, customFieldLabel.getCustomFieldLabelPlural());
            } catch (Exception e) {
                Trace.logError("JPanelOptionsGeneral",
                        "Exception Occurred in saveToDatabase with the following message\n"
                                + e.getMessage(), e);
                Message.show(this, resources.getString("JPanelOptionsGeneral_Could_not_save1"));
                return (false);
            }

            if (AbstractTableModelUnitList.singleIteration) {
                break;
            }
        }

        // Copies the Integer ids into an int array for the event call.
        int intarray[] = new int[modifiedLabelIds.size()];
        for (int i = 0; i < modifiedLabelIds.size(); i++) {
            intarray[i] = ((Integer) modifiedLabelIds.elementAt(i)).intValue();
            if (AbstractTableModelUnitList.singleIteration) {
                break;
            }
        }
        // The event fires only when at least one label was modified; a broadcast failure is
        // logged, and the save still returns true.
        if (intarray.length > 0) {
            try {
                AVWorksEventBroadcaster.fireDatabaseCustomFieldLabelsModifiedEvent(intarray);
            } catch (ExceptionInvalidArgument exi) {
                Trace.logError("JPanelOptionsGeneral.saveToDatabase", "Unable to issue Event Broadcaster for Custom Field Labels update. "
                        + exi.getMessage());
            }
        }

        return (true);
    }

    /**
     * Only marks the page changed; the checkbox value itself is read in saveDirectDraw.
     */
    void jCheckBoxDirectDraw_itemStateChanged(ItemEvent e) {
        propertySheet.setApplyButtonEnabled(true);
        setDialogHasChanged(true);
    }

    /**
     * On Windows shows the checkbox, initialised from the explorer frame, and records that value
     * as the baseline in directDrawEnabled, which needs explorerFrame to be non-null; elsewhere it
     * hides the checkbox. With singleIteration set, the Windows branch falls through and the
     * checkbox is hidden.
     */
    private void initializeDirectDraw() {

        if (osName.startsWith("Windows")) {
            directDrawEnabled = explorerFrame.isDirectDraw();
            directDrawCheckBox.setVisible(true);
            directDrawCheckBox.setSelected(directDrawEnabled);
            if (!AbstractTableModelUnitList.singleIteration) {
                return;
            }
        }
        directDrawCheckBox.setVisible(false);

    }

    /**
     * given the user's direct draw value, save it to a property
     * file in the dbase directory.
     * @return boolean, this method will return false if it
     * is unable to save the values to the file.
     */

    private boolean saveDirectDraw() {

        // On other systems there is nothing to save, so this counts as success.
        if (!osName.startsWith("Windows")) {
            return true;
        }
        boolean enabled = directDrawCheckBox.isSelected();
        // An unchanged value writes nothing and shows no message.
        if (enabled == directDrawEnabled) {
            return true;
        }
        try {

            // The file ddraw.properties in the dbase directory is overwritten whole with a single
            // DirectDraw entry.
            String baseDir = AVWorksService.getDBasePath();
            File file = new File(baseDir + File.separator + "ddraw.properties");
            FileOutputStream out = new FileOutputStream(file);

            Properties entry = new Properties();
            String val = enabled ? "true" : "false";
            entry.setProperty("DirectDraw", val);
            String comment = "Direct Draw Value";
            // store writes the comment as a # line and a date line, then DirectDraw=true or
            // DirectDraw=false.
            entry.store(out, comment);
            out.close();
            // The baseline is updated only after a successful write, so after a failure the next
            // save tries again.
            directDrawEnabled = enabled;
            Message.show(this, resources.getString("JPanelOptionsGeneral_Direct_Draw_Changed"));
            return true;

        } catch (Exception e) {
            Trace.logError("JPanelOptionsGeneral:saveDirectDraw",
                    "Unable to save Direct Draw value.");
            Message.show(this, resources.getString("JPanelOptionsGeneral_Direct_Draw_Save_Failed"));
        }
        // Reached only after the exception handler has logged the failure and shown a message.
        return false;

    }

    /**
     * Builds the grid row 3 credentials panel, with its checkbox and Reset button, only when
     * branding supports cached credentials; otherwise nothing is added, and saveToDatabase still
     * writes the cacheCredentialsEnabled value loaded in the constructor.
     */
    private void displayCacheCredentials() {
        // only display content if cache credential feature is supported
        if (AVWorksBranding.isCacheCredSupported()) {
            cacheCredentialsCheckBox.setText(resources.getString("JPanelOptionsGeneral_Label_Cache_Credentials"));
            cacheCredentialsCheckBox.setSelected(cacheCredentialsEnabled);

            cacheCredentialsPanel.setBorder(cacheCredentialsBorder);
            cacheCredentialsPanel.setLayout(cacheCredentialsLayout);

            // add the checkbox
            cacheCredentialsPanel.add(cacheCredentialsCheckBox, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 12, 5, 0), 0, 0));

            // add the reset button
            JButton btnResetCache;

            btnResetCache = new JButton();
            btnResetCache.setForeground(Color.black);
            btnResetCache.setText(resources.getString("JPanelOptionsGeneral_Reset_Cache_Credentials"));
            // Setting request focus off keeps focus on the other controls when the button is
            // clicked with the mouse.
            btnResetCache.setRequestFocusEnabled(false);
            btnResetCache.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    doResetCache();
                }
            });

            cacheCredentialsPanel.add(btnResetCache, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
                    GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 20, 5, 12), 0, 0));

            cacheCredentialsCheckBox.addItemListener(new java.awt.event.ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    jCheckBoxGlobalCachedCred_itemStateChanged(e);
                }
            });

            // add the panel to the main component
            this.add(cacheCredentialsPanel, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                    GridBagConstraints.HORIZONTAL, new Insets(0, 12, 0, 12), 0, 0));
        }
    }

    /**
     * Shows the reset warning; unless it was cancelled, both caches are set with the same (-1, 1)
     * arguments and the explorer's unit list is refreshed. Returns false only on cancel.
     */
    private boolean doResetCache() {
        JDialogResetCacheWarning warningDialog;

        warningDialog = new JDialogResetCacheWarning(propertySheet, cacheCredentialsEnabled);
        warningDialog.setLocationRelativeTo(this);
        warningDialog.setVisible(true);

        // The frame comes from the sheet's "Parent Frame" value, not from the explorerFrame field.
        JFrameExplorer parent = (JFrameExplorer) propertySheet.getValue("Parent Frame");

        // wasCanceled is read right after setVisible returns.
        if (warningDialog.wasCanceled()) {
            return false;
        }

        // clear the appliances and servers cache
        try {
            // ExceptionRequestFailed from either call is ignored, and a failure on the appliances
            // call skips both the servers call and the refresh.
            AppliancesDb.setCacheMode(-1, 1);
            ServersDb.setCacheMode(-1, 1);
            parent.updateUnitList();
        } catch (ExceptionRequestFailed e) {
            // nothing else to do here
        }

        return true;
    }
}
