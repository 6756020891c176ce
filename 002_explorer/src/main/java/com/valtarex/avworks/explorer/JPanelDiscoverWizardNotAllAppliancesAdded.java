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
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Discover wizard page listing the appliances that could not be added. The list is the component
 * the wizard holds under "ErrorComponent".
 */
public class JPanelDiscoverWizardNotAllAppliancesAdded extends JPanel implements InterfaceWizardPanel
{
	static ResourceManager resources = ResourceManager.getManager("com.valtarex.avworks.explorer.Res");

	GridBagLayout layout = new GridBagLayout();
	JWrappingLabel messageLabel = new JWrappingLabel();
	JScrollPane errorScrollPane = new JScrollPane();
	private JDialogWizard wizard = null;
	private int pageID = 7;
	private String title = "";

	public JPanelDiscoverWizardNotAllAppliancesAdded(JDialogWizard wizard, int pageID, String title)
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
			Trace.logError("DiscoverWizard-NotAllAppliancesAdded", "*** constructor Unable to load page.");
			Trace.logError("DiscoverWizard-NotAllAppliancesAdded", e.getMessage());
		}
	}

	void jbInit() throws Exception
	{
		this.setLayout(layout);
		messageLabel.setText(MessageFormat.format(resources.getString("JPanelDiscoverWizardNotAllAppliancesAdded_The_following"),
			new Object[] { BrandingInfo.getApplianceNamePlural() }));
		errorScrollPane.setVisible(false);
		this.add(messageLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
			GridBagConstraints.HORIZONTAL, new Insets(12, 12, 11, 11), 0, 0));
		this.add(errorScrollPane, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
			GridBagConstraints.BOTH, new Insets(0, 12, 11, 11), 0, 0));
	}

	/**
	 * Gives the event-thread update of this page its wizard.
	 */
	static JDialogWizard getWizard(JPanelDiscoverWizardNotAllAppliancesAdded panel)
	{
		return panel.wizard;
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
		Trace.logInfo("JPanelDiscoverWizardNotAllAppliancesAdded", "onInit");
	}

	public void onSetActive()
	{
		Trace.logInfo("JPanelDiscoverWizardNotAllAppliancesAdded", "onSetActive");
		SwingUtilities.invokeLater(new JPanelDiscoverWizardNotAllAppliancesAdded$1(this));
	}

	// nothing follows this page
	public int onNext()
	{
		return -1;
	}

	public int onBack()
	{
		return -1;
	}

	public boolean onFinish()
	{
		return true;
	}

	public void onDestroy()
	{
		Trace.logInfo("JPanelDiscoverWizardNotAllAppliancesAdded", "onDestroy");
	}
}
