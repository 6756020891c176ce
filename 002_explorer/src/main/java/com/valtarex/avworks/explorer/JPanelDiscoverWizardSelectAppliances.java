/*
 * Wizard page that lets the user choose which discovered appliances to add. On activation it fills
 * the left list from the DiscoveredAppliances Vector held by the wizard, wrapping each
 * ApplianceInfo in an IconNameValue, and it empties the right list. The Add and Remove buttons
 * move the selected items between the two list models. onNext unwraps the right list back into a
 * Vector of ApplianceInfo, stores it as AppliancesToAdd and returns 6; if nothing was chosen, it
 * shows a message and returns 5. Both list models are cast to DefaultListModel throughout, so
 * JListValtarex must supply that model type.
 */
package com.valtarex.avworks.explorer;

import com.valtarex.avworks.services.ApplianceInfo;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.gui.components.JListValtarex;
import com.valtarex.lib.gui.components.JWrappingLabel;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.gui.renderers.IconNameValue;
import com.valtarex.lib.gui.wizards.InterfaceWizardPanel;
import com.valtarex.lib.gui.wizards.JDialogWizard;
import com.valtarex.lib.util.ResourceManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

//-----------------------------------------------------------------------------
// "select appliances" wizard page. This page is used during the discover wizard
//
//-----------------------------------------------------------------------------
public class JPanelDiscoverWizardSelectAppliances
        extends JPanel
        implements InterfaceWizardPanel {
    static ResourceManager resources = ResourceManager.getManager("com.valtarex.avworks.explorer.Res");
    GridBagLayout layout = new GridBagLayout();
    private JDialogWizard wizard = null;
    private int pageId = 5;
    private int fallbackPageId = 6;
    private String title = "";
    JLabel foundLabel = new JLabel();
    JLabel addLabel = new JLabel();
    JScrollPane availableScroll = new JScrollPane();
    /**
     * Holds IconNameValue items whose value is an ApplianceInfo; these are the appliances not yet
     * chosen.
     */
    JListValtarex availableList = new JListValtarex();
    JButton addButton = new JButton();
    JButton removeButton = new JButton();
    JScrollPane selectedScroll = new JScrollPane();
    /**
     * The chosen appliances; their order here becomes the order of AppliancesToAdd.
     */
    JListValtarex selectedList = new JListValtarex();
    JWrappingLabel instructionsLabel = new JWrappingLabel();

    //-------------------------------------------------------------------------
    // Constructor
    //-------------------------------------------------------------------------
    public JPanelDiscoverWizardSelectAppliances(JDialogWizard wizard, int pageId, String title) {
        super();
        this.wizard = wizard;
        this.pageId = pageId;
        this.title = title;

        // initialize controls
        try {
            // Controls are built before onInit runs; a failure in either is only logged, and the
            // page is still constructed.
            jbInit();
            onInit();
        } catch (Exception e) {
            Trace.logError("DiscoverWizard-SelectAppliances", "*** constructor Unable to load page.");
            Trace.logError("DiscoverWizard-SelectAppliances", e.getMessage());
        }
    }


    //-------------------------------------------------------------------------
    // Create visual controls
    //-------------------------------------------------------------------------
    void jbInit() throws Exception {
        // set layout
        this.setLayout(layout);

        // create components
        String foundLabelText = MessageFormat.format(resources.getString("JPanelDiscoverWizardSelectAppliances_0_found_"),
                new Object[]{BrandingInfo.getApplianceNamePlural()});
        // Each {0} in these resource patterns receives the plural appliance name.
        String addLabelText = MessageFormat.format(resources.getString("JPanelDiscoverWizardSelectAppliances_0_to_add_"),
                new Object[]{BrandingInfo.getApplianceNamePlural()});
        foundLabel.setText(foundLabelText);
        addLabel.setText(addLabelText);
        addButton.setText(resources.getString("JPanelDiscoverWizardSelectAppliances_KEY"));
        addButton.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        jButtonAdd_actionPerformed(e);
                    }
                });
        removeButton.setText(resources.getString("JPanelDiscoverWizardSelectAppliances_KEY1"));
        removeButton.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        jButtonRemove_actionPerformed(e);
                    }
                });
        // Each list uses a fixed 32-pixel cell width and asks for 5 visible rows, so its preferred
        // size does not depend on the item text.
        selectedList.setBackground(UIManager.getColor("List.background"));
        selectedList.setFixedCellWidth(32);
        selectedList.setVisibleRowCount(5);
        availableList.setBackground(UIManager.getColor("List.background"));
        availableList.setFixedCellWidth(32);
        availableList.setVisibleRowCount(5);
        // This pattern gets four arguments, all of them the same plural name.
        String instructionsLabelText = MessageFormat.format(resources.getString("JPanelDiscoverWizardSelectAppliances_The_following"),
                new Object[]{BrandingInfo.getApplianceNamePlural(),
                    BrandingInfo.getApplianceNamePlural(),
                    BrandingInfo.getApplianceNamePlural(),
                    BrandingInfo.getApplianceNamePlural()});
        instructionsLabel.setText(instructionsLabelText);

        // add components
        this.add(
                foundLabel,
                new GridBagConstraints(
                        0,
                        2,
                        1,
                        1,
                        0.0,
                        0.0,
                        GridBagConstraints.WEST,
                        GridBagConstraints.NONE,
                        new Insets(12, 12, 5, 0),
                        0,
                        0));
        // Both lists span rows 3 and 4. Add sits in row 3 anchored SOUTH and Remove in row 4
        // anchored NORTH, so the two buttons meet in the middle between the lists.
        this.add(
                availableScroll,
                new GridBagConstraints(
                        0,
                        3,
                        1,
                        2,
                        1.0,
                        1.0,
                        GridBagConstraints.WEST,
                        GridBagConstraints.BOTH,
                        new Insets(0, 12, 0, 5),
                        0,
                        0));
        this.add(
                addButton,
                new GridBagConstraints(
                        1,
                        3,
                        1,
                        1,
                        0.0,
                        1.0,
                        GridBagConstraints.SOUTH,
                        GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 5, 5),
                        0,
                        0));
        this.add(
                removeButton,
                new GridBagConstraints(
                        1,
                        4,
                        1,
                        1,
                        0.0,
                        1.0,
                        GridBagConstraints.NORTH,
                        GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 0, 5),
                        0,
                        0));
        this.add(
                selectedScroll,
                new GridBagConstraints(
                        2,
                        3,
                        1,
                        2,
                        1.0,
                        1.0,
                        GridBagConstraints.WEST,
                        GridBagConstraints.BOTH,
                        new Insets(0, 0, 0, 11),
                        0,
                        0));
        this.add(
                addLabel,
                new GridBagConstraints(
                        2,
                        2,
                        1,
                        1,
                        0.0,
                        0.0,
                        GridBagConstraints.WEST,
                        GridBagConstraints.NONE,
                        new Insets(12, 0, 5, 0),
                        0,
                        0));
        // The instructions span all three columns in row 0, and no component uses row 1.
        this.add(
                instructionsLabel,
                new GridBagConstraints(
                        0,
                        0,
                        3,
                        1,
                        1.0,
                        1.0,
                        GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH,
                        new Insets(0, 12, 0, 11),
                        0,
                        0));

        // The lists are placed in the scroll pane viewports so that long lists scroll.
        selectedScroll.getViewport().add(selectedList, null);
        availableScroll.getViewport().add(availableList, null);
    }

    //-------------------------------------------------------------------------
    // From InterfaceWizardPanel
    //-------------------------------------------------------------------------
    // get the title of this page
    public String getTitle() {
        return title;
    }

    // get the id of this page
    public int getID() {
        return pageId;
    }

    //-------------------------------------------------------------------------
    // From InterfaceWizardPanel
    //-------------------------------------------------------------------------
    // Report the page has been loaded
    public void onInit() {
        Runnable runnable = new Runnable() {
            public void run() {
            }
        };
        SwingUtilities.invokeLater(runnable);
    }

    // Report that this page is becoming the active page
    public void onSetActive() {
        Runnable runnable = new Runnable() {
            public void run() {
                Trace.logInfo("DiscoverWizard-SelectAppliances", "onSetActive");
                wizard.setWizardButtons(11);
                wizard.setDefaultButton(2);

                // Precondition: DiscoveredAppliances must hold a Vector of ApplianceInfo. If the
                // value is missing, appliances is null and the loop below throws.
                Vector appliances = (Vector) wizard.getValue("DiscoveredAppliances");

                DefaultListModel model = (DefaultListModel) availableList.getModel();
                model.removeAllElements();
                // The items are rebuilt from scratch on every activation, so returning to this
                // page shows the latest discovery; each item carries its ApplianceInfo as the
                // value, next to a fixed icon path.
                for (int i = 0; i < appliances.size(); i++) {
                    ApplianceInfo applianceInfo = (ApplianceInfo) appliances.elementAt(i);
                    String name = applianceInfo.getName();
                    String type = applianceInfo.getType();
                    IconNameValue item = new IconNameValue("/com/valtarex/avworks/explorer/defaultappliance16.gif", name, applianceInfo); //$NON-NLS-1$
                    model.addElement(item);
                }

                // empty the list of appliances selected to be added to the system
                model = (DefaultListModel) selectedList.getModel();
                // The chosen list is emptied too, so nothing chosen on an earlier visit carries
                // over.
                model.removeAllElements();

                // select items in the list
                availableList.setSelectionInterval(0, availableList.getModel().getSize() - 1);
                // Every found appliance starts out selected and the list takes focus, so pressing
                // Add at once moves them all.
                availableList.grabFocus();
            }
        };
        SwingUtilities.invokeLater(runnable);
    }

    // Report that this page is no longer active and requests the next page number
    public int onNext() {
        Trace.logInfo("DiscoverWizard-SelectAppliances", "onNext");

        // Build a Vector of ApplianceInfo objects
        DefaultListModel selectedListModel = (DefaultListModel) selectedList.getModel();
        int count = selectedListModel.getSize();
        // An empty choice shows a message and returns 5 instead of 6, and AppliancesToAdd is not
        // stored.
        if (count == 0) {
            String message = MessageFormat.format(resources.getString("JPanelDiscoverWizardSelectAppliances_You_have_not_selected"),
                    new Object[]{BrandingInfo.getApplianceNamePlural(),
                        BrandingInfo.getApplianceNamePlural(),
                        BrandingInfo.getApplianceNamePlural()});
            Message.invokeLater(this,
                    message,
                    selectedList);
            return 5;
        }
        else {
            Vector applianceList = new Vector();
            for (int index = 0; index < count; index++) {
                // Unwraps each IconNameValue back to its ApplianceInfo in list order. The cast
                // fails if an item is not an IconNameValue holding an ApplianceInfo.
                applianceList.addElement((ApplianceInfo) ((IconNameValue) selectedListModel.elementAt(index)).getValue());
            }
            // The next step reads the chosen appliances under this key, and 6 is returned as the
            // next page.
            wizard.putValue("AppliancesToAdd", applianceList);
            return 6;
        }
    }

    // Report that this page is no longer active is returning to a prior page
    public int onBack() {
        Trace.logInfo("DiscoverWizard-SelectAppliances", "onBack");
        // Goes back to whichever page the wizard recorded as the previous one.
        return wizard.getPreviousPageID();
    }

    // Report that the wizard has finished and any settings should be saved
    public boolean onFinish() {
        return true;
    }

    // Report that the page is being destroyed
    public void onDestroy() {
    }


    //add button was pressed
    void jButtonAdd_actionPerformed(ActionEvent e) {
        // getSelectedValues returns a separate array, so removing items from the model inside the
        // loop does not disturb the iteration.
        Object[] selectedAppliances = availableList.getSelectedValues();

        // available appliance list
        DefaultListModel availableListModel = (DefaultListModel) availableList.getModel();

        // selected appliance list
        DefaultListModel selectedListModel = (DefaultListModel) selectedList.getModel();

        // move the chosen appliances from the available list to the selected list
        for (int i = 0; i < selectedAppliances.length; i++) {
            // Moved items are appended to the end of the chosen list, and removeElement drops the
            // first equal item from the available list.
            selectedListModel.addElement(selectedAppliances[i]);
            availableListModel.removeElement(selectedAppliances[i]);
        }
    }


    //remove button was pressed
    void jButtonRemove_actionPerformed(ActionEvent e) {
        // Mirror of the Add handler, moving items from the chosen list back to the available list.
        Object[] selectedAppliances = selectedList.getSelectedValues();

        // available appliance list
        DefaultListModel availableListModel = (DefaultListModel) availableList.getModel();

        // selected appliance list
        DefaultListModel selectedListModel = (DefaultListModel) selectedList.getModel();

        // move the chosen appliances back from the selected list to the available list
        for (int i = 0; i < selectedAppliances.length; i++) {
            // Items moved back go to the end of the available list, not to their original
            // position.
            availableListModel.addElement(selectedAppliances[i]);
            selectedListModel.removeElement(selectedAppliances[i]);
        }
    }
}
