package com.valtarex.avworks.nmm.avr;

import com.valtarex.avworks.services.AppliancesDb;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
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
import java.text.MessageFormat;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The wizard panel used to add an appliance whose existing configuration is known.
 */
public class JPanelAddWizardEnterExistingConfig extends JPanel implements InterfaceWizardPanel
{
	/**
	 * The resource manager used to extract localized strings and other resources.
	 */
	static ResourceManager resourceManager = ResourceManager.getManager("com.valtarex.avworks.nmm.avr.Res");

	JWrappingLabel locateLabel = new JWrappingLabel();
	JWrappingLabel enterIpLabel = new JWrappingLabel();
	JLabel ipAddressLabel = new JLabel();
	/**
	 * A field holding one IP address for an appliance whose configuration already exists.
	 */
	JTextFieldIPAddress ipAddressField = new JTextFieldIPAddress(1);
	GridBagLayout layout = new GridBagLayout();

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

	/**
	 * Panel constructor.
	 * @param _wizard The wizard containing this panel.
	 * @param _pageId The ID of this wizard page used for navigation in the wizard.
	 * @param _title The title of this wizard page used for display in the wizard.
	 * @exception ExceptionConstructorFailed Indicates that this panel cannot be constructed for
	 * some reason.
	 */
	public JPanelAddWizardEnterExistingConfig(
			JDialogWizard _wizard, int _pageId, String _title) throws ExceptionConstructorFailed
	{
		Trace.logInfo("DsNewApplianceWizard", "Creating EnterExistingConfig Panel");
		wizard    = _wizard;
		pageId    = _pageId;
		title     = _title;

		// The wizard must hold a "ProductType" array before this panel is built; it fills the
		// placeholder in both label texts.
		productType = (Object[])wizard.getValue("ProductType");

		try
		{
			// Any setup failure is reported as a constructor failure so the wizard does not use a
			// half-built panel.
			jbInit();
		}
		catch(Exception e)
		{
			Trace.logError("DsNewApplianceWizard", "Unable to initialize panel");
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
		// The product type array supplies the MessageFormat arguments, so {0} in the text becomes
		// its first element.
		locateLabel.setText(MessageFormat.format(
				resourceManager.getString("JPanelAddWizardEnterExistingConfig_Wizard_will_locate"),
				productType));
		this.setLayout(layout);
		enterIpLabel.setText(MessageFormat.format(
				resourceManager.getString("JPanelAddWizardEnterExistingConfig_Enter_the_IP"),
				productType));
		ipAddressLabel.setText(resourceManager.getString(
				"JPanelAddWizardEnterExistingConfig_IP_Address_"));
		this.add(locateLabel,      new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		this.add(enterIpLabel,     new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(12, 0, 0, 0), 0, 0));
		this.add(ipAddressLabel,   new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(17, 17, 0, 0), 0, 0));
		this.add(ipAddressField,   new GridBagConstraints(1, 2, 1, 1, 0.5, 0.5, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(17, 12, 0, 0), 120, 0));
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
		// Reports operation to Trace
		Trace.logInfo("DsNewApplianceWizard", "onInit EnterExistingConfig Panel");
	}

	/**
	 * Called when this panel is made active.
	 */
	public void onSetActive()
	{
		// Reports operation to Trace
		Trace.logInfo("DsNewApplianceWizard", "onSetActive EnterExistingConfig Panel");

		// Deferred to the event thread so the field is cleared and focused after the wizard has
		// shown the page.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				ipAddressField.setText("");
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
		// Reports operation to Trace
		Trace.logInfo("DsNewApplianceWizard", "onNext EnterExistingConfig Panel");

		IpAddress ipAddress;

		try
		{
			ipAddress = ipAddressField.getIpAddress();
			// getLong is called only to make a malformed address throw here, and the result is
			// discarded.
			ipAddress.getLong();
		}
		catch(Exception e)
		{
			// Reports operation to Trace
			Trace.logError("DsNewApplianceWizard", "onNext Invalid Address", e);
			// Returning this page's own ID keeps the wizard on this page.
			return 8;
		}

		try
		{
			// Check in Database
			if (AppliancesDb.isAddressDefined(ipAddress.getString()))
			{
				// Reports operation to Trace
				Trace.logError("DsNewApplianceWizard", "onNext Invalid Address (DBase)");

				// An address already in the appliance database is rejected so one appliance is not
				// added twice.
				Message.invokeLater(
						this,
						resourceManager.getString(
								"JPanelAddWizardEnterExistingConfig_Invalid_IP_ExistDb"),
						ipAddressField);
				return 8;
			}
		}
		catch (Exception e)
		{
			// Reports operation to Trace
			Trace.logError(
					"DsNewApplianceWizard", "Unable to determine if IP Address is a duplicate", e);

			// If the database lookup fails, the address is rejected as a duplicate rather than
			// allowed through.
			Message.invokeLater(
					this,
					resourceManager.getString(
							"JPanelAddWizardEnterExistingConfig_Invalid_IP_ExistDb"),
					ipAddressField);
			return 8;
		}

		// Puts values into wizard
		wizard.putValue("IpAddress", ipAddress);

		// Returns the ID of the next page
		Trace.logInfo("DsNewApplianceWizard", "onNext Goto LocateExisting Panel");
		// Only an address that parses and is not yet in the database is stored and moves the
		// wizard on.
		return 9;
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
}
