/*
 * Wizard page that collects the appliance's IP address, whether it answers SNMP, and the community
 * name to use. The constructor reads the product type from the wizard's shared values, builds the
 * layout and then calls onInit, which hooks the checkbox so it enables or disables the community
 * entry. On Next the address is parsed and checked against the appliances database, then stored in
 * the wizard as IpAddress. With SNMP ticked the community name is also stored as CommunityString
 * and 3 is returned, otherwise 2; any rejected address returns 1. Back does not go to an earlier
 * page: it flags the back press in GenericAddApplianceWizard and closes the wizard.
 */
package com.valtarex.avworks.nmm.generic;

import com.valtarex.avworks.services.AppliancesDb;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.gui.components.JTextFieldValtarex;
import com.valtarex.lib.gui.components.JTextFieldIPAddress;
import com.valtarex.lib.gui.components.JWrappingLabel;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.gui.wizards.InterfaceWizardPanel;
import com.valtarex.lib.gui.wizards.JDialogWizard;
import com.valtarex.lib.net.IpAddress;
import com.valtarex.lib.util.ResourceManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.MessageFormat;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class JPanelAddWizardEnterApplianceIP extends JPanel implements InterfaceWizardPanel
{
    static ResourceManager resources = ResourceManager.getManager("com.valtarex.avworks.nmm.generic.Res");

    JWrappingLabel messageLabel = new JWrappingLabel();
    JWrappingLabel questionLabel = new JWrappingLabel();
    JLabel ipLabel = new JLabel();
    JTextFieldIPAddress ipField = new JTextFieldIPAddress(1);
    JCheckBox snmpCheck = new JCheckBox();
    JLabel communityLabel = new JLabel();
    JTextFieldValtarex communityField = new JTextFieldValtarex();
    GridBagLayout layout = new GridBagLayout();

    private JDialogWizard wizard = null;
    private int id = -1;
    private String title = "";
    private Object[] productType = {"<PRODUCT TYPE>"};

    public JPanelAddWizardEnterApplianceIP(JDialogWizard wizard, int id, String title) throws ExceptionConstructorFailed
    {

        Trace.logInfo("JPanelAddWizardEnterApplianceIP", "Creating EnterApplianceIP Panel");
        this.wizard = wizard;
        this.id = id;
        this.title = title;

        // Must come before jbInit, which formats both label texts with this array.
        productType = (Object[])wizard.getValue("ProductType");

        try
        {
            jbInit();
        }
        catch (Exception ex)
        {
            Trace.logError("JPanelAddWizardEnterApplianceIP", "Unable to initialize panel", ex);
            // The cause is logged here but not attached to the thrown exception.
            throw new ExceptionConstructorFailed();
        }

        onInit();
        wizard.pack();
    }

    void jbInit()
            throws Exception
    {
        messageLabel.setText(MessageFormat.format(resources.getString("JPanelAddWizardEnterApplianceIP_Wizard_will_locate"), productType));
        this.setLayout(layout);
        questionLabel.setText(MessageFormat.format(resources.getString("JPanelAddWizardEnterApplianceIP_Enter_the_IP"), productType));
        ipLabel.setText(resources.getString("JPanelAddWizardEnterApplianceIP_IP_Address_"));
        ipField.setColumns(16);
        snmpCheck.setText(resources.getString("JPanelAddWizardEnterApplianceIP_SNMP_Enabled"));
        // SNMP starts ticked with the community "public" filled in, so the community entry starts
        // enabled and ready to use.
        snmpCheck.setSelected(true);
        communityLabel.setText(resources.getString("JPanelAddWizardEnterApplianceIP_Community_Name_"));
        communityField.setColumns(16);
        communityField.setText("public");
        this.add(messageLabel, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));
        this.add(questionLabel, new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(12, 0, 0, 0), 0, 0));
        this.add(ipLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(17, 17, 0, 0), 0, 0));
        this.add(ipField, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(17, 12, 0, 0), 0, 0));
        // The vertical weight of 1.0 takes the spare height, and SOUTHWEST keeps the checkbox at
        // the bottom of its cell, just above the community row.
        this.add(snmpCheck, new GridBagConstraints(1, 3, 1, 1, 0.0, 1.0
                , GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0), 0, 0));
        this.add(communityLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(17, 12, 0, 0), 0, 0));
        this.add(communityField, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(17, 12, 0, 0), 0, 0));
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

        Trace.logInfo("JPanelAddWizardEnterApplianceIP", "onInit EnterApplianceIP Panel");

        // Attached after jbInit has already ticked the box, so no event fires for that initial
        // state; the fields start enabled, which matches it.
        snmpCheck.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                boolean enable = (e.getStateChange() == ItemEvent.SELECTED) ? true : false;
                communityField.setEnabled(enable);
                communityLabel.setEnabled(enable);
            }
        });
    }

    public void onSetActive()
    {
        Trace.logInfo("JPanelAddWizardEnterApplianceIP", "onSetActive EnterApplianceIP Panel");

        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                wizard.setWizardButtons(11);
                wizard.setDefaultButton(2);
                // Runs after the page is showing, so the address field can actually take focus.
                ipField.grabFocus();
            }
        });
    }

    /**
     * Returns 1 whenever the address is rejected; otherwise the return depends on the SNMP
     * checkbox.
     */
    public int onNext()
    {
        Trace.logInfo("JPanelAddWizardEnterApplianceIP", "onNext EnterApplianceIP Panel");

        IpAddress ip = null;

        try
        {

            ip = ipField.getIpAddress();

            // Throws if the entered address is not valid
            ip.getLong();
        }
        catch (Exception e)
        {
            Trace.logError("JPanelAddWizardEnterApplianceIP", "onNext Invalid Address", e);
            // An unparsable address is only traced; unlike the duplicate case below, no message is
            // shown to the user.
            return 1;
        }

        try
        {

            // Only the appliances database is checked for the address, not the servers database.
            if (AppliancesDb.isAddressDefined(ip.getString()) == true)
            {

                Trace.logError("JPanelAddWizardEnterApplianceIP", "onNext Invalid Address (DBase)");

                Message.invokeLater(this,
                        resources.getString("JPanelAddWizardEnterApplianceIP_Invalid_IP_ExistDb"),
                        ipField);
                return 1;
            }
        }
        catch (Exception e)
        {

            // A failed lookup is treated like a duplicate and shows the same message, so an
            // address is never accepted unchecked.
            Trace.logError("JPanelAddWizardEnterApplianceIP", "Unable to determine if IP Address is a duplicate", e);

            Message.invokeLater(this,
                    resources.getString("JPanelAddWizardEnterApplianceIP_Invalid_IP_ExistDb"),
                    ipField);
            return 1;
        }

        // Stored for both outcomes, so IpAddress is present whichever page comes next.
        wizard.putValue("IpAddress", ip);

        if (snmpCheck.isSelected())
        {

            // CommunityString is written only when SNMP is ticked.
            wizard.putValue("CommunityString", communityField.getText());

            Trace.logInfo("JPanelAddWizardEnterApplianceIP", "onNext Goto SearchNetwork Panel");
            return 3;
        }
        else
           return 2;
    }

    public int onBack()
    {
        // Records the back press before closing, and -1 is returned in place of a page number.
        GenericAddApplianceWizard.setBackPressed(true);
        wizard.closeWizard(true);
        return -1;
    }

    public boolean onFinish()
    {
        return true;
    }

    public void onDestroy()
    {
    }
}
