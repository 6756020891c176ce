/*
 * Shows the wizard page reached when no appliance was found and asks whether to add it anyway. No
 * is preselected; choosing Yes enables a name field. onNext either writes failure text to the
 * finish page, or validates the trimmed name, stores a new ApplianceInfo built from the wizard's
 * ProductInfo and IpAddress values, announces it through the event broadcaster and writes success
 * text; both outcomes go to completion page 13, while a rejected name keeps the wizard on page 10.
 * The constructor reads the ProductType value, so the wizard must hold it before this panel is
 * built.
 */
package com.valtarex.avworks.nmm.aggregator;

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

public class JPanelAddWizardApplianceNotFound extends JPanel implements
		InterfaceWizardPanel
{
	static ResourceManager resources = ResourceManager
			.getManager("com.valtarex.avworks.nmm.aggregator.Res");
	JWrappingLabel applianceNotFoundLabel = new JWrappingLabel();
	JWrappingLabel questionLabel = new JWrappingLabel();
	GridBagLayout layout = new GridBagLayout();
	JRadioButton noButton = new JRadioButton();
	JRadioButton yesButton = new JRadioButton();
	JLabel nameLabel = new JLabel();
	JTextField nameField = new JTextField();
	ButtonGroup buttonGroup = new ButtonGroup();
	private JDialogWizard wizard = null;
	private int pageId = -1;
	private String title = "";
	/**
	 * Overwritten in the constructor by the wizard's ProductType value before jbInit formats any
	 * text with it.
	 */
	private Object productTypeArgs[] =
	{ "<PRODUCT TYPE>" };

	public JPanelAddWizardApplianceNotFound(JDialogWizard w, int id, String t)
			throws ExceptionConstructorFailed
	{
		wizard = w;
		pageId = id;
		title = t;
		// Must come before jbInit, which formats both labels with these arguments.
		productTypeArgs = (Object[]) wizard.getValue("ProductType");
		try
		{
			jbInit();
		}
		catch (Exception e)
		{
			Trace.logError("JPanelAddWizardApplianceNotFound",
					"Unable to initialize panel");
			// A jbInit failure aborts construction; in AddApplianceWizard that exception reaches
			// the catch that rethrows it as ExceptionRequestFailed.
			throw new ExceptionConstructorFailed();
		}
		onInit();

		wizard.pack();
	}

	void jbInit() throws Exception
	{
		applianceNotFoundLabel.setText(MessageFormat.format(resources
				.getString("JPanelAddWizardApplianceNotFound_Appliance_was_not_found"), productTypeArgs));
		this.setLayout(layout);
		questionLabel.setText(MessageFormat.format(resources
				.getString("JPanelAddWizardApplianceNotFound_Would_you_like_to"), productTypeArgs));
		noButton.setSelected(true);
		noButton.setText(resources.getString("JPanelAddWizardApplianceNotFound_No"));
		yesButton.setText(resources.getString("JPanelAddWizardApplianceNotFound_Yes"));
		// Listens on Yes only: the ButtonGroup makes selecting No deselect Yes, which fires a
		// DESELECTED event and disables the name controls again.
		yesButton.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				enableDisable(e.getStateChange() == ItemEvent.SELECTED);
			}
		});
		// Name controls start disabled and read-only to match the preselected No.
		nameLabel.setEnabled(false);
		nameLabel.setText(resources.getString("JPanelAddWizardApplianceNotFound_Name_"));
		nameField.setEnabled(false);
		nameField.setEditable(false);
		nameField.setMinimumSize(new Dimension(180, 21));
		nameField.setPreferredSize(new Dimension(180, 21));
		this.add(applianceNotFoundLabel, new GridBagConstraints(0, 0, 3, 1,
				0.5, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		this.add(questionLabel, new GridBagConstraints(0, 1, 2, 1, 0.5, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(12, 0, 0, 0), 0, 0));
		this.add(noButton, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(
						17, 17, 0, 11), 0, 0));
		this.add(yesButton, new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5,
						17, 0, 11), 0, 0));
		// A left inset of 34 places the name label 17 pixels past the radio buttons' 17-pixel
		// inset.
		this.add(nameLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(
						12, 34, 0, 0), 0, 0));
		this.add(nameField, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.5,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(
						12, 12, 11, 11), 0, 0));
		buttonGroup.add(noButton);
		buttonGroup.add(yesButton);
	}

	public String getTitle()
	{
		return title;
	}

	public int getID()
	{
		return pageId;
	}

	public void onInit()
	{
	}

	public void onSetActive()
	{
		// Deferred with invokeLater so the focus and button changes run after the current event
		// has finished.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				// Every path sets the same buttons (11) and default button (2); only focus
				// differs. Trace: No selected with cancelled 0 focuses No and returns early; No
				// selected with cancelled non-zero falls through, Yes is not selected, so no other
				// request is made; Yes selected focuses Yes.
				if (noButton.isSelected())
				{
					noButton.requestFocusInWindow();
					if (JPanelAddWizardLocateNew.cancelled == 0)
					{
						wizard.setWizardButtons(11);
						wizard.setDefaultButton(2);
						return;
					}
				}
				if (yesButton.isSelected())
					yesButton.requestFocusInWindow();
				wizard.setWizardButtons(11);
				wizard.setDefaultButton(2);
			}
		});
	}

	public int onNext()
	{
		String applianceType = AVWorksBranding.getApplianceName(true);
		// productTypeArgs2 carries the branded name for the headers, while productTypeArgs, taken
		// from the wizard, fills the status texts.
		Object productTypeArgs2[] = {applianceType};
		// No selected: record failure and go straight to the completion page without touching
		// either database.
		if (!yesButton.isSelected())
		{
			AddApplianceWizard.setFinishPageValues(wizard, MessageFormat.format(resources.getString("JPanelAddWizardApplianceNotFound_New_Wizard_Unsuccessful"), productTypeArgs2),
					new Boolean(true),
					MessageFormat.format(resources.getString("JPanelAddWizardApplianceNotFound_Wizard_did_not"), productTypeArgs),
					resources.getString("JPanelAddWizardApplianceNotFound_Click_Back_to_retry"), new Integer(5));
			return 13;
		}
		try
		{
			// Trimmed first, so "  " counts as empty and " abc " is stored as "abc".
			String name = nameField.getText().trim();
			if (name.length() == 0)
			{
				Message.invokeLater(this, resources.getString("JPanelAddWizardApplianceNotFound_Name_field_is_not"), nameField);
				// Returning this page's ID keeps the wizard here; the 10 is written out to match
				// the ID AddApplianceWizard assigns, not read from pageId.
				return 10;
			}
			// The limit counts trimmed characters: 32 passes, 33 is rejected with a message naming
			// 32.
			if (name.length() > 32)
			{
				String maxLen = Integer.toString(32);
				Object maxLenArg[] = { maxLen };
				String msg = MessageFormat.format(resources.getString("JPanelAddWizardApplianceNotFound_Name_field_is_not1"), maxLenArg);
				Message.invokeLater(this, msg, nameField);
				return 10;
			}
			// Names must be unique across both appliances and servers.
			if (AppliancesDb.isNameDefined(name) || ServersDb.isNameDefined(name))
			{
				Message.invokeLater(this,resources.getString("JPanelAddWizardApplianceNotFound_Name_field_exists"), nameField);
				return 10;
			}
			ProductInfo productInfo = (ProductInfo) wizard.getValue("ProductInfo");
			// If the wizard holds no IpAddress, address.getString() throws NullPointerException,
			// which the catch below turns into the failure finish text.
			IpAddress address = (IpAddress) wizard.getValue("IpAddress");
			ApplianceInfo applianceInfo = new ApplianceInfo(0, name, productInfo
					.getName(), productInfo.getID(), "", address.getString(),
					"", "", productInfo.getNmmID(), true);
			// The 0 passed to the constructor is replaced by the ID AppliancesDb.add returns, so
			// the broadcast event carries the stored record's ID.
			applianceInfo.setID(AppliancesDb.add(applianceInfo));
			// Broadcast only after the add returns; an exception from add skips both events.
			AVWorksEventBroadcaster.fireDatabaseAppliancesAddedEvent(new UnitInfo[]
			{ applianceInfo });
			AVWorksEventBroadcaster.fireDatabaseModifiedEvent();
			AddApplianceWizard.setFinishPageValues(wizard, MessageFormat.format(resources.getString("JPanelAddWizardApplianceNotFound_Completing_the_New"), productTypeArgs2), new Boolean(
					false), MessageFormat.format(resources.getString("JPanelAddWizardApplianceNotFound_Appliance_was_successfuly"), productTypeArgs),
					resources.getString("JPanelAddWizardApplianceNotFound_To_close_wizard_Finish"), new Integer(4));
			return 13;
		}
		catch (Exception e)
		{
			// Any exception from the name checks, the add or the broadcasts ends with the same
			// failure text as choosing No.
			AddApplianceWizard.setFinishPageValues(wizard, MessageFormat.format(resources.getString("JPanelAddWizardApplianceNotFound_New_Wizard_Unsuccessful"),
					productTypeArgs2), new Boolean(true), MessageFormat.format(resources.getString("JPanelAddWizardApplianceNotFound_Wizard_did_not"),
					productTypeArgs), resources.getString("JPanelAddWizardApplianceNotFound_Click_Back_to_retry"), new Integer(5));
		}
		return 13;
	}

	public int onBack()
	{
		// Back goes to whichever page the wizard recorded as previous, not to a fixed ID.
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
	 * Editable as well as enabled, so the field looks active and accepts typing only while Yes is
	 * selected.
	 */
	private void enableDisable(boolean enabled)
	{
		nameField.setEnabled(enabled);
		nameField.setEditable(enabled);
		nameLabel.setEnabled(enabled);
	}
}
