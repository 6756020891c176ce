package com.valtarex.avworks.nmm.avr;

import com.valtarex.avworks.services.AppliancesDb;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.gui.components.JTextFieldIPAddress;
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
import java.text.MessageFormat;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * The wizard panel used to add an appliance whose new configuration is known by the user.
 */
public class JPanelAddWizardEnterNewConfig extends JPanel implements InterfaceWizardPanel
{
	/**
	 * The resource manager used to extract localized strings and other resources.
	 */
	static ResourceManager resourceManager = ResourceManager.getManager("com.valtarex.avworks.nmm.avr.Res");

	/**
	 * The wizard containing this panel.
	 */
	private JDialogWizard wizard = null;

	/**
	 * The ID of this wizard page used for navigation in the wizard.
	 */
	private int pageId = -1;

	/**
	 * The title of this wizard page used for display in the wizard.
	 */
	private String title = "";

	/**
	 * The type of product to be added.
	 */
	private Object[] productType = new Object[] {"<PRODUCT TYPE>"};

	JWrappingLabel locateLabel = new JWrappingLabel();
	JWrappingLabel enterAddressLabel = new JWrappingLabel();
	JLabel ipAddressLabel = new JLabel();
	JLabel subnetMaskLabel = new JLabel();
	JLabel gatewayLabel = new JLabel();
	/**
	 * Three address fields for the new appliance configuration: IP address, subnet mask and
	 * gateway.
	 */
	JTextFieldIPAddress ipAddressField = new JTextFieldIPAddress(3);
	JTextFieldIPAddress subnetMaskField = new JTextFieldIPAddress(7);
	JTextFieldIPAddress gatewayField = new JTextFieldIPAddress(18);
	GridBagLayout layout = new GridBagLayout();
	String blankText = "";

	/**
	 * Panel constructor.
	 * @param _wizard The wizard containing this panel.
	 * @param _pageId The ID of this wizard page used for navigation in the wizard.
	 * @param _title The title of this wizard page used for display in the wizard.
	 * @exception ExceptionConstructorFailed Indicates that this panel cannot be constructed for
	 * some reason.
	 */
	public JPanelAddWizardEnterNewConfig(JDialogWizard _wizard, int _pageId, String _title) throws ExceptionConstructorFailed
	{
		wizard    = _wizard;
		pageId     = _pageId;
		title     = _title;

		// The wizard must hold a "ProductType" array before this panel is built; it fills {0} in
		// the label texts.
		productType = (Object[])wizard.getValue("ProductType");

		try
		{
			jbInit();
		}
		catch(Exception e)
		{
			Trace.logError("Wizard", "Unable to initialize panel");
			throw new ExceptionConstructorFailed();
		}

		onInit();
	}

	/**
	 * Initializes visual components.
	 * @exception Exception Indicates that this panel cannot be built for some reason.
	 */
	void jbInit() throws Exception
	{
		locateLabel.setText(MessageFormat.format(
				resourceManager.getString("JPanelAddWizardEnterNewConfig_This_wizard_will_locate_new"),
				productType));
		this.setLayout(layout);
		enterAddressLabel.setText(MessageFormat.format(
				resourceManager.getString("JPanelAddWizardEnterNewConfig_Then_enter_the_address"),
				productType));
		ipAddressLabel.setText(resourceManager.getString("JPanelAddWizardEnterNewConfig_IP_Address_"));
		subnetMaskLabel.setText(resourceManager.getString("JPanelAddWizardEnterNewConfig_Subnet_Mask_"));
		gatewayLabel.setText(resourceManager.getString("JPanelAddWizardEnterNewConfig_Gateway_"));
		// The fields share one preferred size so the address, mask and gateway fields line up in
		// one column.
		gatewayField.setPreferredSize(new Dimension(150, 21));
		// Each field's name is the localized label, the same text used in validation messages.
		gatewayField.setName(resourceManager.getString("JPanelAddWizardEnterNewConfig_Gateway"));
		subnetMaskField.setPreferredSize(new Dimension(150, 21));
		subnetMaskField.setName(resourceManager.getString("JPanelAddWizardEnterNewConfig_Subnet_Mask"));
		ipAddressField.setPreferredSize(new Dimension(150, 21));
		ipAddressField.setName(resourceManager.getString("JPanelAddWizardEnterNewConfig_IP_Address"));
		this.add(locateLabel,    new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		this.add(enterAddressLabel,   new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(12, 0, 0, 0), 0, 0));
		this.add(ipAddressLabel,  new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(17, 17, 0, 0), 0, 0));
		this.add(subnetMaskLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(12, 17, 0, 0), 0, 0));
		this.add(gatewayLabel,     new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(12, 17, 0, 0), 0, 0));
		this.add(ipAddressField,     new GridBagConstraints(1, 2, 1, 1, 0.5, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(17, 12, 0, 0), 0, 0));
		this.add(subnetMaskField,   new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(12, 12, 0, 0), 0, 0));
		this.add(gatewayField,       new GridBagConstraints(1, 4, 1, 1, 0.0, 0.5, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(12, 12, 11, 0), 0, 0));
	}

	/**
	 * Gets the title of this wizard page used for display in the wizard.
	 * @return The title of this wizard page used for display in the wizard.
	 */
	public String getTitle()
	{
		return title;
	}

	/**
	 * Gets the ID of this wizard page used for navigation in the wizard.
	 * @return The ID of this wizard page used for navigation in the wizard.
	 */
	public int getID()
	{
		return pageId;
	}

	/**
	 * Called when this panel is initialized.
	 */
	public void onInit()
	{
		// Setup defaults
		gatewayField.setText("0.0.0.0");
	}

	/**
	 * Called when this panel is made active.
	 */
	public void onSetActive()
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				// The address and mask are cleared each time the page becomes active, while the
				// gateway keeps its value.
				ipAddressField.setText("");
				subnetMaskField.setText("");
				ipAddressField.requestFocus();
			}
		});
	}

	/**
	 * Called when the next wizard page is shown in the wizard.
	 * @return The ID of the wizard page to show next.
	 */
	public int onNext()
	{
		IpAddress ipAddress;
		IpAddress subnetMask;
		IpAddress gateway;
		IpAddress network;

		try
		{
			// Address
			Trace.logInfo("DsNewApplianceWizard", "Verifying IP Address Field");

			// A field that does not parse throws ExceptionInvalidArgument, caught at the end,
			// which keeps the wizard on this page.
			ipAddress = ipAddressField.getIpAddress();

			Trace.logInfo("DsNewApplianceWizard",
					new StringBuffer("IP Address is ").append(ipAddress).toString());

			// Subnet Mask
			Trace.logInfo("DsNewApplianceWizard", "Verifying Subnet Mask Address Field");

			subnetMask = subnetMaskField.getIpAddress();

			Trace.logInfo("DsNewApplianceWizard",
					new StringBuffer("SubnetMaxk is ").append(subnetMask).toString());

			// Gateway
			Trace.logInfo("DsNewApplianceWizard", "Verifying Gateway Address Field");

			gateway = gatewayField.getIpAddress();

			Trace.logInfo("DsNewApplianceWizard",
					new StringBuffer("Gateway is    ").append(gateway).toString());

			try
			{
				// Make sure the IP is not in the Database
				if (AppliancesDb.isAddressDefined(ipAddress.getString()))
				{
					Object args[] =
					{
						resourceManager.getString(
								"JPanelAddWizardEnterNewConfig_IP_Address")
					};

					String txt = MessageFormat.format(
							resourceManager.getString(
									"JPanelAddWizardEnterNewConfig_The_0_field_is_not3"),
							args);

					Trace.logError("DsNewApplianceWizard", txt);

					Message.invokeLater(this, txt, ipAddressField);
					// Returning this page's own ID keeps the wizard on this page.
					return 3;
				}
			}
			catch (ExceptionRequestFailed re)
			{
				// No problem
			}

			// Validate Address & Subnet Mask values
			if(!isValidForSubnet(
					resourceManager.getString("JPanelAddWizardEnterNewConfig_IP_Address"),
					ipAddress,
					subnetMask,
					ipAddressField))
			{
				return 3;
			}

			// Verify that the gateway is on the same network
			network = ipAddress.getNetworkAddress(subnetMask);

			Trace.logInfo("DsNewApplianceWizard",
					new StringBuffer("Network is    ").append(network).toString());

			// Check the gateway, if it is <> 0
			if (!gateway.isZeroAddress())
			{
				if(!isValidForSubnet(
						resourceManager.getString("JPanelAddWizardEnterNewConfig_Gateway"),
						gateway,
						subnetMask,
						gatewayField))
				{
					return 3;
				}

				// Gateway and Address fields cannot be the same
				if (ipAddress.equals(gateway))
				{
					String txt = resourceManager.getString(
							"JPanelAddWizardEnterNewConfig_IP_Same_Gateway");

					Trace.logError("DsNewApplianceWizard", txt);

					// The message for a gateway equal to the address moves focus to the subnet
					// mask field, not the gateway field.
					Message.invokeLater(this, txt, subnetMaskField);
					return 3;
				}

				// Check the boundary. We can verify this by comparing the network address and
				// checking the computed network address of the gateway to the computed network
				// address of the new appliance ip address.
				if (!network.equals(gateway.getNetworkAddress(subnetMask)))
				{
					String txt = resourceManager.getString(
							"JPanelAddWizardEnterNewConfig_IP_Gateway_Network");

					Trace.logError("DsNewApplianceWizard", txt);

					Message.invokeLater(this, txt, gatewayField);
					return 3;
				}
			}

			// Puts values into wizard
			wizard.putValue("IpAddress", ipAddress);
			wizard.putValue("SubnetMask", subnetMask);
			wizard.putValue("Gateway", gateway);
			wizard.putValue("Network", network);

		} // end try
		catch(ExceptionInvalidArgument e)
		{
			Trace.logInfo("DsNewApplianceWizard", "Error Verifying");
			return 3;
		}

		// Get next page
		return 4;
	}

	/**
	 * Called when the previous wizard page is shown in the wizard.
	 * @return The ID of the previous wizard page.
	 */
	public int onBack()
	{
		return wizard.getPreviousPageID();
	}

	public boolean onFinish()
	{
		return true;
	}

	/**
	 * Called when this panel is destroyed.
	 */
	public void onDestroy()
	{
	}

	/**
	 * Validates that an IP address is not: the subnet mask, the base address of the subnet, a
	 * broadcast address.
	 * @param _fieldName The name of the address field being validated.
	 * @param _ipAddress The address to validate.
	 * @param _subnetMask The subnet mask of the subnet whose base address is to be checked.
	 * @param _addressField The field given to the error message.
	 * @return True if the address is valid for the subnet.
	 */
	public boolean isValidForSubnet(String _fieldName, IpAddress _ipAddress, IpAddress _subnetMask, JTextField _addressField)
	{
		// Each failed check shows its own localized message with focus on the given field and
		// returns false without checking further.
		try
		{
			// The address cannot be the same as the subnet mask
			if (_ipAddress.equals(_subnetMask))
			{
				Object args[] = { _fieldName };
				String txt = MessageFormat.format(
						resourceManager.getString(
								"JPanelAddWizardEnterNewConfig_The_0_field_is_not4"),
						args);

				Trace.logError("DsNewApplianceWizard", txt);

				Message.invokeLater(this, txt, _addressField);
				return false;
			}

			// The address cannot be the same unmasked network address
			if (_ipAddress.equals(_ipAddress.getNetworkAddress(_subnetMask)))
			{
				Object args[] = { _fieldName };
				String txt = MessageFormat.format(
						resourceManager.getString(
								"JPanelAddWizardEnterNewConfig_The_0_field_is_not5"),
						args);

				Trace.logError("DsNewApplianceWizard", txt);

				Message.invokeLater(this, txt, _addressField);
				return false;
			}

			// The address cannot be the same unmasked Broadcast Address (all 1's)
			if (_ipAddress.equals(_ipAddress.getBroadcastAddress(_subnetMask)))
			{
				Object args[] = { _fieldName };
				String txt = MessageFormat.format(
						resourceManager.getString(
								"JPanelAddWizardEnterNewConfig_The_0_field_is_not6"),
						args);

				Trace.logError("DsNewApplianceWizard", txt);

				Message.invokeLater(this, txt, _addressField);
				return false;
			}
		} // end try
		catch(ExceptionInvalidArgument e)
		{
			Trace.logError("DsNewApplianceWizard", "Invalid Argument Exception", e);

			Object args[] = { _fieldName };
			String txt = MessageFormat.format(
					resourceManager.getString(
							"JPanelAddWizardEnterNewConfig_The_0_field_is_not"),
					args);

			Message.invokeLater(this, txt, _addressField);

			return false;
		}

		return true;
	}
}
