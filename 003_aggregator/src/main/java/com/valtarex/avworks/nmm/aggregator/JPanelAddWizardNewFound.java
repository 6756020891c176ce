/*
 * Shows the new appliances found by discovery as a list and lets the user carry on with exactly
 * one of them. The constructor reads the product-type array from the wizard, builds the layout,
 * then installs a DefaultListModel. Each activation refills that model from the wizard's
 * "NewAppliances" array, labelling each entry by its MAC address while keeping the
 * AidpDiscoverInfo as the entry's value. On Next the chosen entry's AidpDiscoverInfo is stored
 * under "SelectedAppliance" for the pages that follow.
 */
package com.valtarex.avworks.nmm.aggregator;

import com.valtarex.avworks.services.AVWorksBranding;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.gui.components.JWrappingLabel;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.gui.renderers.IconNameValue;
import com.valtarex.lib.gui.renderers.ListCellRendererIconName;
import com.valtarex.lib.gui.wizards.InterfaceWizardPanel;
import com.valtarex.lib.gui.wizards.JDialogWizard;
import com.valtarex.lib.util.ResourceManager;
import com.valtarex.protocols.aidp.AidpDiscoverInfo;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.MessageFormat;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class JPanelAddWizardNewFound
extends JPanel
implements InterfaceWizardPanel {
    static ResourceManager resources = ResourceManager.getManager("com.valtarex.avworks.nmm.aggregator.Res");

    private JDialogWizard wizard = null;
    private int pageId = -1;
    private String title = "";
    /**
     * Placeholder arguments, replaced in the constructor by the wizard's "ProductType" value
     * before jbInit formats any text with them.
     */
    private Object[] productTypes = new Object[] {"<PRODUCT TYPE>"};

    JWrappingLabel introLabel = new JWrappingLabel();
    JWrappingLabel selectLabel = new JWrappingLabel();
    JLabel statusLabel = new JLabel();
    JScrollPane applianceScrollPane = new JScrollPane();
    JList applianceList = new JList();
    GridBagLayout layout = new GridBagLayout();

    public JPanelAddWizardNewFound(JDialogWizard wizard,
    int pageId, String title)
    throws ExceptionConstructorFailed {
        this.wizard = wizard;
        this.pageId = pageId;
        this.title = title;
        // This must run before jbInit, because selectLabel's pattern is formatted with this array:
        // with {"X"}, a pattern "Select the new {0}" reads "Select the new X".
        productTypes = (Object[])this.wizard.getValue("ProductType");
        try {
            jbInit();
        } catch(Exception e) {
            Trace.logError("Wizard", "Unable to initialize panel");
            throw new ExceptionConstructorFailed();
        }
        // onInit runs after jbInit, so the list it configures is already inside the scroll pane;
        // the DefaultListModel it installs is the model onSetActive casts to.
        onInit();
    } // constructor

    void jbInit()
    throws Exception {
        final String applianceName = AVWorksBranding.getApplianceName(false);
        final Object[] os = { applianceName };
        introLabel.setText(MessageFormat.format(resources.getString("JPanelAddWizardNewFound_The_following_new_0"), os));
        setLayout(layout);
        selectLabel.setText(MessageFormat.format(resources.getString("JPanelAddWizardNewFound_Select_the_new_0_that"), productTypes));
        statusLabel.setText(resources.getString("JPanelAddWizardNewFound_Found_"));
        applianceScrollPane.setPreferredSize(new Dimension(200, 132));
        // Rows are fixed by gridy, not by the order of the add calls: intro at row 0, select label
        // at 1, status label at 2 and the scroll pane at 3, which takes the extra vertical space
        // through its 0.5 weighty.
        add(introLabel, new GridBagConstraints(0, 0, 1, 1, 0.5, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        add(selectLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(12, 0, 0, 0), 0, 0));
        add(applianceScrollPane, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.5, GridBagConstraints.NORTHWEST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
        // The list sits in the viewport, so a long result list scrolls inside the 200 by 132
        // preferred size instead of growing the page.
        applianceScrollPane.getViewport().add(applianceList, null);
        add(statusLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(12, 0, 0, 0), 0, 0));        
    } // jbInit

    /* InterfaceWizardPanel */
    
    public String getTitle() {
        return title;
    } // getTitle

    public int getID() {
        return pageId;
    } // getID

    public void onInit() {

        Trace.logInfo("Wizard", "New Found onInit setting List model and renderer");
        applianceList.setCellRenderer(new ListCellRendererIconName());
        applianceList.setModel(new DefaultListModel());

    } // onInit

    public void onSetActive() {
        // Deferred to the event dispatch thread, so the buttons and list are changed after the
        // current event has been processed.
        SwingUtilities.invokeLater(
            new Runnable() {
                public void run() {
                    wizard.setWizardButtons(11);
                    wizard.setDefaultButton(2);

                    // fill the new appliance list
                    DefaultListModel model =
                        (DefaultListModel)applianceList.getModel();
                    // Cleared on every activation, so coming back to this page does not append the
                    // same appliances a second time.
                    model.removeAllElements();

                    // get the incoming value, verifying it is an array of the correct type
                    AidpDiscoverInfo[] value =
                        (AidpDiscoverInfo[])wizard.getValue("NewAppliances");
                    Trace.logInfo("DsAddWizard", "New Found onSetActive NewCount="+value.length);

                    // add the value to the list
                    for (int i = 0; i < value.length; i++) {
                        String macString = value[i].getMacAddress().getString();
                        model.addElement(
                            new IconNameValue("", macString, value[i]));
                        Trace.logInfo("DsAddWizard", "New Found page Added "+macString);
                        // The check comes after addElement, so once the locate page's shared
                        // cancelled flag is nonzero the entry just added stays and no further
                        // entries are added.
                        if(JPanelAddWizardLocateNew.cancelled != 0) {
                            break;
                        }
                    }

                    // preselect the first item
                    applianceList.setSelectedIndex(0);

                }
            }
        );
    } // onSetActive

    public int onNext() {

        final String applianceName = AVWorksBranding.getApplianceName(false);
        final Object[] os = { applianceName };

        // verify appliance is selected
        Object[] selectedAppliances =
            applianceList.getSelectedValues();

        // getSelectedValues returns an empty array when nothing is chosen; both rejection paths
        // show a message and return 5 without storing anything.
        if (selectedAppliances.length == 0) {
            Message.invokeLater(
                this,
                MessageFormat.format(resources.getString("JPanelAddWizardNewFound_You_have_not_selected"), os),
                applianceList);
            return 5;
        }

        // A JList permits multiple selection unless told otherwise, so more than one entry is
        // rejected too; only a single selection reaches the store below.
        if (selectedAppliances.length != 1) {
            Message.invokeLater(
                this,
                MessageFormat.format(resources.getString("JPanelAddWizardNewFound_You_may_only_select_a"), os),
                applianceList);
            return 5;
        }

        // continue with the selected appliance
        AidpDiscoverInfo discoverInfo =
            (AidpDiscoverInfo)((IconNameValue)selectedAppliances[0]).getValue();

        // Only the AidpDiscoverInfo wrapped by the IconNameValue is stored, not the display entry,
        // and 6 is returned once it is in place.
        wizard.putValue("SelectedAppliance", discoverInfo);

        return 6;
    } // onNext

    public int onBack() {
        // Goes back to whichever page the wizard recorded as previous, rather than to a fixed id.
        return wizard.getPreviousPageID();
    } // onBack

    public boolean onFinish() {
        return true;
    } // onFinish

    public void onDestroy() {
    } // onDestroy
} // JPanelAddWizardNewFound
