/*
 * Wizard page shown when no appliance was found, asking whether to add it anyway under a typed
 * name. The constructor reads the product type from the wizard's shared values and builds the
 * layout, and the Yes radio button's listener turns the name entry on and off. On Next, answering
 * No or any exception while adding fills the wizard's finish page with failure text. Answering Yes
 * checks the name, stores a new appliance built from the wizard's ProductInfo and IpAddress
 * values, broadcasts the change and fills the finish page with success text. Both outcomes return
 * 5 and a rejected name returns 4, while jbInit may also update the static
 * GenericAddApplianceWizard.flowCheck shared with other pages.
 */
package com.valtarex.avworks.nmm.generic;

import com.valtarex.avworks.services.AVWorksBranding;
import com.valtarex.avworks.services.AVWorksEventBroadcaster;
import com.valtarex.avworks.services.ApplianceInfo;
import com.valtarex.avworks.services.AppliancesDb;
import com.valtarex.avworks.services.ProductInfo;
import com.valtarex.avworks.services.ServersDb;
import com.valtarex.avworks.services.UnitInfo;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.gui.components.JWrappingLabel;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.gui.wizards.InterfaceWizardPanel;
import com.valtarex.lib.gui.wizards.JDialogWizard;
import com.valtarex.lib.net.IpAddress;
import com.valtarex.lib.util.ResourceManager;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.MessageFormat;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class JPanelAddWizardApplianceNotFound extends JPanel implements InterfaceWizardPanel
{
    /**
     * Shared by all instances; every label text and message on this page is looked up from this
     * bundle by key.
     */
    static ResourceManager resources = ResourceManager.getManager("com.valtarex.avworks.nmm.generic.Res");

    JWrappingLabel messageLabel = new JWrappingLabel();
    JWrappingLabel questionLabel = new JWrappingLabel();
    GridBagLayout layout = new GridBagLayout();
    JRadioButton noRadio = new JRadioButton();
    JRadioButton yesRadio = new JRadioButton();
    JLabel nameLabel = new JLabel();
    JTextField nameField = new JTextField();
    ButtonGroup buttonGroup = new ButtonGroup();

    private JDialogWizard wizard = null;
    private int id = -1;
    private String title = "";
    /**
     * Argument array for MessageFormat, whose first element fills {0} in the texts; the
     * placeholder is always overwritten in the constructor before any text is formatted.
     */
    private Object[] productType = {"<PRODUCT TYPE>"};

    public JPanelAddWizardApplianceNotFound(JDialogWizard wizard, int id, String title) throws ExceptionConstructorFailed
    {

        this.wizard = wizard;
        this.id = id;
        this.title = title;

        // Must come before jbInit, which formats the two label texts with this array.
        productType = (Object[])wizard.getValue("ProductType");

        try
        {
            jbInit();
        }
        catch (Exception ex)
        {
            Trace.logError("JPanelAddWizardApplianceNotFound", "Unable to initialize panel");
            // The caught exception is neither logged nor attached, so callers see only
            // ExceptionConstructorFailed.
            throw new ExceptionConstructorFailed();
        }

        onInit();
        // Packs the wizard dialog so it fits the panel that was just built.
        wizard.pack();
    }

    void jbInit()
            throws Exception
    {
        // Snapshot of the shared counter taken before layout; it is written back incremented at
        // the end only when JPanelAddWizardSearchNetwork.counter is non-zero.
        final int counter = GenericAddApplianceWizard.flowCheck;
        messageLabel.setText(MessageFormat.format(resources.getString("JPanelAddWizardApplianceNotFound_Appliance_was_not_found"), productType));
        this.setLayout(layout);
        questionLabel.setText(MessageFormat.format(resources.getString("JPanelAddWizardApplianceNotFound_Would_you_like_to"), productType));
        // No is the default answer, which is why the name label and field below start disabled.
        noRadio.setSelected(true);
        noRadio.setText(resources.getString("JPanelAddWizardApplianceNotFound_No"));
        yesRadio.setText(resources.getString("JPanelAddWizardApplianceNotFound_Yes"));
        yesRadio.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                // Fires for both selection and deselection; because both buttons share
                // buttonGroup, picking No deselects Yes and so disables the name entry again.
                boolean enable = (e.getStateChange() == ItemEvent.SELECTED) ? true : false;
                enableDisable(enable);
            }
        });
        nameLabel.setEnabled(false);
        nameLabel.setText(resources.getString("JPanelAddWizardApplianceNotFound_Name_"));
        nameField.setEnabled(false);
        // Editable is toggled along with enabled in enableDisable, so nothing can be typed while
        // No is selected.
        nameField.setEditable(false);
        nameField.setMinimumSize(new Dimension(180, 21));
        nameField.setPreferredSize(new Dimension(180, 21));
        this.add(messageLabel, new GridBagConstraints(0, 0, 3, 1, .5, .0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));
        this.add(questionLabel, new GridBagConstraints(0, 1, 2, 1, .5, .0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                new Insets(12, 0, 0, 0), 0, 0));
        this.add(noRadio, new GridBagConstraints(0, 2, 2, 1, 0, 0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(17, 17, 0, 11), 0, 0));
        this.add(yesRadio, new GridBagConstraints(0, 3, 2, 1, 0, 0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(5, 17, 0, 11), 0, 0));
        this.add(nameLabel, new GridBagConstraints(0, 4, 1, 1, 0, 0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(12, 34, 0, 0), 0, 0));
        this.add(nameField, new GridBagConstraints(1, 4, 1, 1, 0, .5
                , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(12, 12, 11, 11), 0, 0));
        // Grouping makes the two answers mutually exclusive, which the listener above relies on to
        // receive a DESELECTED event.
        buttonGroup.add(noRadio);
        buttonGroup.add(yesRadio);
        if (JPanelAddWizardSearchNetwork.counter != 0)
            GenericAddApplianceWizard.flowCheck = counter + 1;
    }

    public String getTitle()
    {
        return title;
    }

    public int getID()
    {
        return id;
    }

    public void onInit()
    {

    }

    /**
     * Deferred with invokeLater so the focus request and button changes run on the event thread
     * after the page is shown; focus goes to whichever radio button is selected.
     */
    public void onSetActive()
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                if (noRadio.isSelected())
                {
                    noRadio.requestFocusInWindow();
                    // When GenericAddApplianceWizard.flowCheck is zero the method returns early, skipping
                    // the "Yes" focus check; the buttons set are the same either way.
                    if (GenericAddApplianceWizard.flowCheck == 0)
                    {
                        wizard.setWizardButtons(11);
                        wizard.setDefaultButton(2);
                        return;
                    }
                }

                if (yesRadio.isSelected())
                    yesRadio.requestFocusInWindow();
                
                wizard.setWizardButtons(11);
                wizard.setDefaultButton(2);
            }
        });
    }

    /**
     * Returns 4 when the typed name is rejected and 5 once the finish page values have been set
     * for either success or failure.
     */
    public int onNext()
    {

        // The branded appliance name fills {0} in the finish page title.
        final String applianceName = AVWorksBranding.getApplianceName(true);
        Object[] nameArray = {applianceName};


        if (yesRadio.isSelected())
        {

            try
            {

                // Trimmed first, so a name of only spaces counts as empty and " Rack1 " is stored
                // as "Rack1".
                String name = nameField.getText().trim();


                // Validation failures keep the wizard on this page (4)
                if (name.length() == 0)
                {

                    Message.invokeLater(this,
                            resources.getString("JPanelAddWizardApplianceNotFound_Name_field_is_not"),
                            nameField);
                    return 4;
                }


                // The limit is inclusive: a 32-character name passes and 33 is rejected; the same
                // 32 is passed as the message argument.
                if (name.length() > 32)
                {

                    Object[] objects = {Integer.toString(32)};
                    Message.invokeLater(this,
                            MessageFormat.format(resources.getString("JPanelAddWizardApplianceNotFound_Name_field_is_not1"), objects),
                            nameField);
                    return 4;
                }

                // Names must be unique across both appliances and servers, not just appliances.
                if (AppliancesDb.isNameDefined(name) == true || ServersDb.isNameDefined(name) == true)
                {

                    Message.invokeLater(this,
                            resources.getString("JPanelAddWizardApplianceNotFound_Name_field_exists"),
                            nameField);
                    return 4;
                }

                // Both values come from earlier pages; a missing or wrongly typed value throws
                // here or below and lands in the catch, showing the failure finish page.
                ProductInfo productInfo = (ProductInfo)wizard.getValue("ProductInfo");
                IpAddress ipAddress = (IpAddress)wizard.getValue("IpAddress");

                // Built with ID 0; the stored ID is whatever AppliancesDb.add returns, set on the
                // next statement.
                ApplianceInfo applianceInfo = new ApplianceInfo(
                        0,
                        name,
                        productInfo.getName(),
                        productInfo.getID(),
                        "",
                        ipAddress.getString(),
                        "",
                        "",
                        productInfo.getNmmID(),
                        true
                );

                // Events are fired only after the record is stored: the appliances-added event
                // first, then the general modified event.
                applianceInfo.setID(AppliancesDb.add(applianceInfo));
                AVWorksEventBroadcaster.fireDatabaseAppliancesAddedEvent(new UnitInfo[]{applianceInfo});
                AVWorksEventBroadcaster.fireDatabaseModifiedEvent();


                // Success passes false and 4, where the failure branches pass true and 5.
                GenericAddApplianceWizard.setFinishPageValues(
                        wizard,
                        MessageFormat.format(resources.getString("JPanelAddWizardApplianceNotFound_Completing_the_New"), nameArray),
                        new Boolean(false),
                        MessageFormat.format(resources.getString("JPanelAddWizardApplianceNotFound_Appliance_was_successfuly"), productType),
                        resources.getString("JPanelAddWizardApplianceNotFound_To_close_wizard_Finish"),
                        new Integer(4)
                );

                return 5;

            }
            catch (Exception exception)
            {

                // Reached from the lookups, casts, database add or broadcasts; if the exception
                // came from a broadcast, the appliance had already been stored.
                GenericAddApplianceWizard.setFinishPageValues(
                        wizard,
                        MessageFormat.format(resources.getString("JPanelAddWizardApplianceNotFound_New_Wizard_Unsuccessful"), nameArray),
                        new Boolean(true),
                        MessageFormat.format(resources.getString("JPanelAddWizardApplianceNotFound_Wizard_did_not"), productType),
                        resources.getString("JPanelAddWizardApplianceNotFound_Click_Back_to_retry"),
                        new Integer(5)
                );

                return 5;
            }
        }
        else
        {

            // Answering No produces the same failure texts as an error while adding.
            GenericAddApplianceWizard.setFinishPageValues(
                    wizard,
                    MessageFormat.format(resources.getString("JPanelAddWizardApplianceNotFound_New_Wizard_Unsuccessful"), nameArray),
                    new Boolean(true),
                    MessageFormat.format(resources.getString("JPanelAddWizardApplianceNotFound_Wizard_did_not"), productType),
                    resources.getString("JPanelAddWizardApplianceNotFound_Click_Back_to_retry"),
                    new Integer(5)
            );

            return 5;
        }

    }

    public int onBack()
    {
        // Back goes to whichever page the wizard recorded as the previous one.
        return wizard.getPreviousPageID();
    }

    public boolean onFinish()
    {
        return true;
    }

    public void onDestroy()
    {
    }

    /**
     * Keeps the name label and field in step with the Yes radio button.
     */
    private void enableDisable(boolean enable)
    {
        nameField.setEnabled(enable);
        nameField.setEditable(enable);
        nameLabel.setEnabled(enable);
    }
}
