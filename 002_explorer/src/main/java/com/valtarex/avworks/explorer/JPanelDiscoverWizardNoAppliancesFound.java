package com.valtarex.avworks.explorer;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.gui.components.JWrappingLabel;
import com.valtarex.lib.gui.wizards.InterfaceWizardPanel;
import com.valtarex.lib.gui.wizards.JDialogWizard;
import com.valtarex.lib.util.ResourceManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.MessageFormat;

import javax.swing.JPanel;

/**
 * Discover wizard page telling that the search found no new appliances; Back returns to the
 * address range page to search again.
 */
public class JPanelDiscoverWizardNoAppliancesFound extends JPanel implements InterfaceWizardPanel
{
	static ResourceManager resources = ResourceManager.getManager("com.valtarex.avworks.explorer.Res");

	GridBagLayout layout = new GridBagLayout();
	JWrappingLabel messageLabel = new JWrappingLabel();
	private JDialogWizard wizard = null;
	private int pageID = 4;
	private String title = "";

	public JPanelDiscoverWizardNoAppliancesFound(JDialogWizard wizard, int pageID, String title)
	{
		this.wizard = wizard;
		this.pageID = pageID;
		this.title = title;
		try
		{
			jbInit();
		}
		catch (Exception e)
		{
			Trace.logError("DiscoverWizard-NoAppliancesFound", "*** constructor Unable to load page.");
			Trace.logError("DiscoverWizard-NoAppliancesFound", e.getMessage());
		}
	}

	void jbInit() throws Exception
	{
		this.setLayout(layout);
		messageLabel.setText(MessageFormat.format(resources.getString("JPanelDiscoverWizardNoAppliancesFound_Click_Back"),
			new Object[] { BrandingInfo.getApplianceNamePlural() }));
		this.add(messageLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
			GridBagConstraints.HORIZONTAL, new Insets(12, 12, 11, 11), 0, 0));
	}

	public String getTitle()
	{
		return title;
	}

	public int getID()
	{
		return pageID;
	}

	public void onInit()
	{
		Trace.logInfo("JPanelDiscoverWizardNoAppliancesFound", "onInit");
	}

	public void onSetActive()
	{
		Trace.logInfo("JPanelDiscoverWizardNoAppliancesFound", "onSetActive");
		wizard.setWizardButtons(JDialogWizard.WIZARD_ENABLE_BACK | JDialogWizard.WIZARD_ENABLE_CANCEL);
		wizard.setDefaultButton(JDialogWizard.WIZARD_ENABLE_BACK);
	}

	// nothing follows this page
	public int onNext()
	{
		return -1;
	}

	// back to the address range page
	public int onBack()
	{
		return 2;
	}

	public boolean onFinish()
	{
		return true;
	}

	public void onDestroy()
	{
		Trace.logInfo("JPanelDiscoverWizardNoAppliancesFound", "onDestroy");
	}
}
