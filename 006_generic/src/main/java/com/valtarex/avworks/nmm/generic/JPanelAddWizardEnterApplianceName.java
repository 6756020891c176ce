/*
 * Wizard page that asks for the appliance's name and, on Next, adds the appliance to the
 * appliances database. The typed name is trimmed and rejected if empty, longer than 32 characters,
 * or already used by an appliance or a server; each case shows a message and returns 2. Otherwise
 * a record is built from the wizard's ProductInfo and IpAddress values, stored, announced through
 * AVWorksEventBroadcaster, and the finish page is filled with success text. Any exception instead
 * fills the finish page with failure text, and both outcomes return 5.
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
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.gui.wizards.InterfaceWizardPanel;
import com.valtarex.lib.gui.wizards.JDialogWizard;
import com.valtarex.lib.net.IpAddress;
import com.valtarex.lib.util.ResourceManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.MessageFormat;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class JPanelAddWizardEnterApplianceName extends JPanel implements InterfaceWizardPanel
{
    /**
     * Shared by all instances; every text on this page is looked up from this bundle by key.
     */
    static ResourceManager resources = ResourceManager.getManager("com.valtarex.avworks.nmm.generic.Res");

    JLabel messageLabel = new JLabel();
    GridBagLayout layout = new GridBagLayout();
    JLabel nameLabel = new JLabel();
    JTextField nameField = new JTextField();

    private JDialogWizard wizard = null;
    private int id = -1;
    private String title = "";
    /**
     * Argument array for MessageFormat; the placeholder is always overwritten in the constructor
     * before jbInit formats any text.
     */
    private Object[] productType = {"<PRODUCT TYPE>"};

    public JPanelAddWizardEnterApplianceName(JDialogWizard wizard, int id, String title) throws ExceptionConstructorFailed
    {

        this.wizard = wizard;
        this.id = id;
        this.title = title;

        productType = (Object[])wizard.getValue("ProductType");

        try
        {
            jbInit();
        }
        catch (Exception ex)
        {
            Trace.logError("JPanelAddWizardEnterApplianceName", "Unable to initialize panel");
            // Only a message is logged; the caught exception is neither logged nor attached.
            throw new ExceptionConstructorFailed();
        }

        onInit();
        wizard.pack();
    }

    void jbInit()
            throws Exception
    {
        this.setLayout(layout);
        messageLabel.setText(MessageFormat.format(resources.getString("JPanelAddWizardEnterApplianceName_Enter_Appliance_Name"), productType));
        nameLabel.setText(resources.getString("JPanelAddWizardEnterApplianceName_Name_"));
        nameField.setColumns(16);
        this.add(messageLabel, new GridBagConstraints(0, 0, 3, 1, 1.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));
        this.add(nameLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(12, 34, 0, 0), 0, 0));
        // The vertical weight of 1.0 takes the spare height below the name row, which keeps the
        // row near the top.
        this.add(nameField, new GridBagConstraints(1, 1, 1, 1, 0.0, 1.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(12, 12, 11, 11), 0, 0));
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
     * Deferred so the button changes run on the event thread after the page is shown.
     */
    public void onSetActive()
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                wizard.setWizardButtons(11);
                wizard.setDefaultButton(2);
            }
        });
    }

    public int onNext()
    {

        // The branded appliance name fills {0} in the finish page title.
        final String applianceName = AVWorksBranding.getApplianceName(true);
        Object[] nameArray = {applianceName};

        try
        {

            // Trimmed first, so a name of only spaces counts as empty and " Rack1 " is stored as
            // "Rack1".
            String name = nameField.getText().trim();

            // Validation failures keep the wizard on this page (2)
            if (name.length() == 0)
            {

                Message.invokeLater(this,
                        resources.getString("JPanelAddWizardEnterApplianceName_Name_field_is_not"),
                        nameField);
                return 2;
            }

            // The limit is inclusive: 32 characters pass and 33 are rejected; the same 32 is the
            // message argument.
            if (name.length() > 32)
            {

                Object[] objects = {Integer.toString(32)};
                Message.invokeLater(this,
                        MessageFormat.format(resources.getString("JPanelAddWizardEnterApplianceName_Name_field_is_not1"), objects),
                        nameField);
                return 2;
            }

            // The name must be unused among both appliances and servers.
            if (AppliancesDb.isNameDefined(name) == true || ServersDb.isNameDefined(name) == true)
            {

                Message.invokeLater(this,
                        resources.getString("JPanelAddWizardEnterApplianceName_Name_field_exists"),
                        nameField);
                return 2;
            }

            // Set by earlier pages; a missing or wrongly typed value throws and is reported on the
            // failure finish page.
            ProductInfo productInfo = (ProductInfo)wizard.getValue("ProductInfo");
            IpAddress ipAddress = (IpAddress)wizard.getValue("IpAddress");

            // Built with ID 0; the stored ID comes back from AppliancesDb.add on the next
            // statement.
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

            // Events are fired only after the record is stored: the appliances-added event first,
            // then the general modified event.
            applianceInfo.setID(AppliancesDb.add(applianceInfo));
            AVWorksEventBroadcaster.fireDatabaseAppliancesAddedEvent(new UnitInfo[]{applianceInfo});
            AVWorksEventBroadcaster.fireDatabaseModifiedEvent();

            // Success passes false and 4, where the failure branch passes true and 5.
            GenericAddApplianceWizard.setFinishPageValues(
                    wizard,
                    MessageFormat.format(resources.getString("JPanelAddWizardEnterApplianceName_Completing_the_New"), nameArray),
                    new Boolean(false),
                    MessageFormat.format(resources.getString("JPanelAddWizardEnterApplianceName_Appliance_was_successfuly"), productType),
                    resources.getString("JPanelAddWizardEnterApplianceName_To_close_wizard_Finish"),
                    new Integer(4)
            );

            return 5;
        }
        catch (Exception exception)
        {

            // Any exception from the lookups, casts, add or broadcasts ends here; a broadcast
            // failure means the appliance was already stored.
            GenericAddApplianceWizard.setFinishPageValues(
                    wizard,
                    MessageFormat.format(resources.getString("JPanelAddWizardEnterApplianceName_New_Wizard_Unsuccessful"), nameArray),
                    new Boolean(true),
                    MessageFormat.format(resources.getString("JPanelAddWizardEnterApplianceName_Wizard_did_not"), productType),
                    resources.getString("JPanelAddWizardEnterApplianceName_Click_Back_to_retry"),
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
}
