/*
 * Wizard page that confirms the new appliance's IP configuration. The constructor reads
 * ProductType from the wizard, and jbInit formats the confirmation label with it and lays out the
 * two labels. onSetActive sets the wizard buttons on the Swing event thread. Next always leads to
 * page 9, and Back returns to the wizard's previous page.
 */
package com.valtarex.avworks.nmm.aggregator;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.gui.components.JWrappingLabel;
import com.valtarex.lib.gui.wizards.InterfaceWizardPanel;
import com.valtarex.lib.gui.wizards.JDialogWizard;
import com.valtarex.lib.util.ResourceManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.MessageFormat;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class JPanelAddWizardNewConfigOk extends JPanel implements InterfaceWizardPanel
{
	static ResourceManager resources = ResourceManager.getManager(
		"com.valtarex.avworks.nmm.aggregator.Res");
	JWrappingLabel ipConfigLabel = new JWrappingLabel();
	JWrappingLabel continueLabel = new JWrappingLabel();
	GridBagLayout layout = new GridBagLayout();
	private JDialogWizard wizard = null;
	private int pageID = -1;
	private String title = "";
	
	private Object[] productTypes = { "<PRODUCT TYPE>" };

	public JPanelAddWizardNewConfigOk(JDialogWizard wizard, int id, String title)
		throws ExceptionConstructorFailed
	{
		this.wizard = wizard;
		this.pageID = id;
		this.title = title;
		// Read before jbInit, which uses productTypes as the MessageFormat arguments of the
		// confirmation label.
		this.productTypes = (Object[])wizard.getValue("ProductType");
		try
		{
			jbInit();
		}
		catch (Exception e)
		{
			Trace.logError("DsAddWizard", "Unable to initialize ExistingFound page");
			throw new ExceptionConstructorFailed();
		}
		onInit();
	}
	void jbInit() throws Exception
	{
		ipConfigLabel.setText(MessageFormat.format(resources.getString("JPanelAddWizardNewConfigOk_The_IP_configuration"),
			productTypes));
		setLayout(layout);
		
		continueLabel.setText(resources.getString("JPanelAddWizardNewConfigOk_To_continue_press"));
		add(ipConfigLabel, new GridBagConstraints(0, 0, 1, 1, .5, 0
			,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0, 0));
		// The vertical weight of .5 on this second row takes up the spare height, so both labels
		// stay near the top.
		add(continueLabel, new GridBagConstraints(0, 1, 1, 1, .5, .5
			,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(12,12,0,0), 0, 0));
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
	}
	public void onSetActive()
	{
		// Done through invokeLater, so the button change runs on the Swing event thread after this
		// call returns.
		SwingUtilities.invokeLater(
			new Runnable()
			{
				public void run()
				{
					Trace.logInfo("DsAddWizard", "Existing Found Page Set Active");
					wizard.setWizardButtons(10);
					wizard.setDefaultButton(2);
				}
			});
	}
	public int onNext()
	{
		Trace.logInfo("DsAddWizard", "New Config OK Page On Next");
		// Fixed target: Next always jumps to page 9, whatever page came before.
		return 9;
	}
	public int onBack()
	{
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
