package com.valtarex.avworks.explorer;

import com.valtarex.avworks.services.AVWorksBranding;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.gui.components.JTableValtarex;
import com.valtarex.lib.gui.renderers.TableCellRendererNoFocus;
import com.valtarex.lib.gui.wizards.InterfaceWizardPanel;
import com.valtarex.lib.gui.wizards.JDialogWizard;
import com.valtarex.lib.util.ResourceManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.TableColumn;

/**
 * Wizard page that adds the chosen appliances on a background thread, shows progress, and hands
 * off to the finish page when the thread is done.
 */
public class JPanelDiscoverWizardAddingAppliances extends JPanel implements InterfaceWizardPanel
{
	static ResourceManager resources = ResourceManager.getManager( "com.valtarex.avworks.explorer.Res" );

	GridBagLayout layout = new GridBagLayout();

	/**
	 * Monitor used when clearing addThread; its identity is what is locked, its value is never
	 * read.
	 */
	Boolean lock = new Boolean(true);
	JPanelDiscoverWizardAddingAppliances$ThreadAddAppliances addThread = null;
	private JDialogWizard wizard = null;
	private int pageID = 6;
	private int finishPage = 8;
	private String title = "";

	JLabel statusLabel = new JLabel();
	JLabel infoLabel = new JLabel();
	JProgressBar progressBar = new JProgressBar();
	JButton stopButton = new JButton();

	/**
	 * Written on the event thread and read by the adding thread between intervals; the adding
	 * thread only looks at it, it never clears it.
	 */
	boolean stopRequested = false;

	/**
	 * pageID and title replace the field defaults; a failure in jbInit is logged and leaves a
	 * partly built page instead of throwing.
	 */
	public JPanelDiscoverWizardAddingAppliances(JDialogWizard wizard, int pageID, String title)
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
			// page did not load
			Trace.logError("DiscoverWizard-AddingAppliances", "*** constructor Unable to load page.");
			Trace.logError("DiscoverWizard-AddingAppliances", e.getMessage());
		}
	}

	void jbInit() throws Exception
	{
		String applianceName = MessageFormat.format(resources.getString("JPanelDiscoverWizardAddingAppliances_The_selected"), new Object[] { BrandingInfo.getApplianceNamePlural() });
		statusLabel.setText(applianceName);

		this.setLayout(layout);

		// Stop button
		stopButton.setSelected(true);
		stopButton.setText(resources.getString("JPanelDiscoverWizardAddingAppliances_Stop"));
		stopButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				jButtonStop_actionPerformed(e);
			}
		});

		// add the panel components
		this.add(statusLabel, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(12, 12, 11, 11), 0, 0));
		this.add(infoLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 12, 11, 12), 0, 0));

		this.add(progressBar, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 12, 0, 11), 0, 10));
		this.add(stopButton, new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

	}

	// get the wizard page name
	public String getTitle()
	{
		return title;
	}

	// get the page id
	public int getID()
	{
		return pageID;
	}

	// action to perform when the page is initiated
	public void onInit()
	{
		Trace.logInfo("JPanelDiscoverWizardAddingAppliances", "onInit");
	}

	// action to perform when the page is activated
	public void onSetActive()
	{
		Trace.logInfo("JPanelDiscoverWizardAddingAppliances", "onSetActive");

		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				// create the thread that adds the selected appliances
				addThread = new JPanelDiscoverWizardAddingAppliances$ThreadAddAppliances(JPanelDiscoverWizardAddingAppliances.this, (Vector) wizard.getValue("AppliancesToAdd"));
				addThread.start();
			}
		});

	}

	// action to perform when the next button is pressed
	public int onNext()
	{
		Trace.logInfo("JPanelDiscoverWizardAddingAppliances", "onNext");

		// the next page is shown by the adding thread when it finishes
		int pageToDisplay = -1;

		// return the page to display
		return pageToDisplay;
	}

	// action to perform when the back button is pressed
	public int onBack()
	{
		Trace.logInfo("JPanelDiscoverWizardAddingAppliances", "onBack");

		// stay on the current page
		int pageToDisplay = -1;

		// return the page to display
		return pageToDisplay;
	}

	// action to perform when the finish button is pressed
	public boolean onFinish()
	{
		Trace.logInfo("JPanelDiscoverWizardAddingAppliances", "onFinish");

		return true;
	}

	// action to perform when the page is deactivated
	public void onDestroy()
	{
		Trace.logInfo("JPanelDiscoverWizardAddingAppliances", "onDestroy");

		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				// enable the finish button
				wizard.setFinishEnabled(true);
			}
		});

	}

	/**
	 * Stopping is cooperative: the flag is set later on the event thread, and the adding thread
	 * marks each remaining appliance as not added.
	 */
	void jButtonStop_actionPerformed(ActionEvent e)
	{
		Trace.logInfo("JPanelDiscoverWizardAddingAppliances", "jButtonStop_ActionPerformed");

		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				// disable the finish button
				wizard.setFinishEnabled(false);

				// set the requested flag, thread will cancel next interval
				stopRequested = true;
			}
		});
	}

	/**
	 * Called by the adding thread from its cleanup, so addThread must still be set here; it is
	 * cleared at the end.
	 */
	public void gotoNextPage()
	{
		boolean done = AbstractTableModelUnitList.singleIteration;
		do
		{
			// if there are items that were not added then display a message
			if (addThread.wasError())
			{
				// Rows hold a name (or the address if the name is empty) and a status, one per
				// appliance in the list.
				String[][] statusRows = addThread.getErrorStatus();

				// create the table for displaying the list of appliances that were not added
				String statusText = MessageFormat.format(resources.getString("JPanelDiscoverWizardAddingAppliances_One_or_more"), new Object[] { BrandingInfo.getApplianceNamePlural(), BrandingInfo.getApplianceNameSingular(), AVWorksBranding.getCascadeSwitchName(true) });
				JPanelDiscoverWizardAddingAppliances$TableModelErrorStatus errorTableModel = new JPanelDiscoverWizardAddingAppliances$TableModelErrorStatus(this, statusRows);
				JTableValtarex table = new JTableValtarex(errorTableModel);
				// Columns are looked up by header text, so these strings must match the names the
				// error table model reports.
				TableColumn unitListNamingInfo = table.getColumn(AVWorksBranding.getServerName(true));
				TableColumn unitListStatusInfo = table.getColumn(resources.getString("JPanelDiscoverWizardAddingAppliances_Status"));
				table.setBackground(UIManager.getColor("Table.background"));
				table.setRowSelectionAllowed(false);
				table.setColumnSelectionAllowed(false);
				TableCellRendererNoFocus defaultCellRenderer = new TableCellRendererNoFocus();
				unitListNamingInfo.setCellRenderer(defaultCellRenderer);
				unitListStatusInfo.setCellRenderer(defaultCellRenderer);

				// go to the finished page to indicate there was an error occurred
				wizard.putValue("FinishHeader", resources.getString("JPanelDiscoverWizardAddingAppliances_Discover_Wizard_Unsuccessful"));
				wizard.putValue("FinishStatus", statusText);
				wizard.putValue("FinishExclamation", new Boolean(true));
				wizard.putValue("FinishComponent", table);
				wizard.putValue("FinishClose", resources.getString("JPanelDiscoverWizardAddingAppliances_To_close_this_wizard"));

				// update the finish button
				wizard.putValue("FinishButtons", new Integer(4));
				// Page 8 is the finish page; the error path leaves the loop here, so the success
				// values below are not written over it.
				wizard.showPage(8);
				if (!done)
				{
					break;
				}
			}

			// no error occurred, so go to the ending page with the status
			wizard.putValue("FinishHeader", resources.getString("JPanelDiscoverWizardAddingAppliances_Completing_the"));

			String statusText = MessageFormat.format(resources.getString("JPanelDiscoverWizardAddingAppliances_You_have_successfully"), new Object[] { BrandingInfo.getApplianceNamePlural(), BrandingInfo.getApplianceNameSingular(), AVWorksBranding.getCascadeSwitchName(true) });
			wizard.putValue("FinishStatus", statusText);
			wizard.putValue("FinishClose", resources.getString("JPanelDiscoverWizardAddingAppliances_To_close_this_wizard"));

			// update the finish button
			wizard.putValue("FinishButtons", new Integer(4));
			wizard.putValue("FinishExclamation", new Boolean(false));
			wizard.showPage(8);
		} while (false);

		// release the thread once it has been acted upon
		synchronized (lock)
		{
			addThread = null;
		}
		return;
	}

}
