/*
 * Runs the wizard page that searches for an existing appliance at the address held in the wizard's
 * "IpAddress" value. Activating the page starts an ApplianceLocator on a new thread, and that
 * locator starts a ThreadProgress to animate the bar while discovery runs. Both background threads
 * reach the UI only through setStatusMessage and setProgress, which post their changes to the
 * Swing event thread. The wizard's value map is the shared state: this page reads "ProductType"
 * and "IpAddress" from it, and the locator writes its results there and chooses the next page with
 * showPage.
 */
package com.valtarex.avworks.nmm.avr;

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
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class JPanelAddWizardLocateExisting extends JPanel implements InterfaceWizardPanel 
{
	//////////////////////////////////////////////////////////////////////////
	// Member data
	//////////////////////////////////////////////////////////////////////////
	static ResourceManager resourceManager =
		ResourceManager.getManager("com.valtarex.avworks.nmm.avr.Res");

	JWrappingLabel statusLabel = new JWrappingLabel();
	JWrappingLabel waitLabel = new JWrappingLabel();
	GridBagLayout layout = new GridBagLayout();
	JProgressBar progressBar = new JProgressBar();
	JDialogWizard wizard = null;
	private int panelId = -1;
	private String title = "";
	Object[] productType = { "<PRODUCT TYPE>" };
	
	//////////////////////////////////////////////////////////////////////////
	// Public methods
	//////////////////////////////////////////////////////////////////////////
	public JPanelAddWizardLocateExisting(JDialogWizard wizard, int panelId, String title) throws ExceptionConstructorFailed
	{
		this.wizard = wizard;
		this.panelId = panelId;
		this.title = title;
		// "ProductType" must be read before jbInit, because jbInit formats the status label with
		// it; if it were read later, the placeholder array would be shown.
		productType = (Object[]) this.wizard.getValue("ProductType");
	
		try
		{
			// Any failure while building the UI is turned into ExceptionConstructorFailed, so
			// onInit never runs for a panel that is half built.
			jbInit();
		}
		catch (Exception e)
		{
			Trace.logError ("DsAddWizard", "Unable to initialize panel");
			throw new ExceptionConstructorFailed ();
		}
		onInit();
	}
	//////////////////////////////////////////////////////////////////////////
	// UI components initialization
	//////////////////////////////////////////////////////////////////////////
	void jbInit() throws Exception
	{	
		statusLabel.setText(MessageFormat.format(
			resourceManager.getString("JPanelAddWizardLocateExisting_Search_Appliance_InProgress"),
			productType));
		this.setLayout(layout);
		waitLabel.setText(resourceManager.getString("JPanelAddWizardLocateExisting_Please_wait_"));
		// The three components sit in one column at rows 0, 1 and 2; the 150 in ipadx widens the
		// progress bar, which is not stretched because its fill is NONE.
		this.add(statusLabel, new GridBagConstraints(0, 0, 1, 1, 0.5, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		this.add(waitLabel, new GridBagConstraints(0, 1, 1, 1, 0.5, 0.0
				,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(12, 0, 0, 0), 0, 0));
		this.add(progressBar, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.5
				,GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(12, 0, 0, 0), 150, 0));
	}
	//////////////////////////////////////////////////////////////////////////
	// InterfaceWizardPanel specific methods
	//////////////////////////////////////////////////////////////////////////
	public String getTitle()
	{
		return this.title;
	}

	public int getID()
	{
		return panelId;
	}
	//////////////////////////////////////////////////////////////////////////
	// Various callback events
	//////////////////////////////////////////////////////////////////////////
	public void onInit()
	{
	}
	public void onSetActive()
	{
		Trace.logInfo ("DsAddWizard", "Locate Existing Page Set Active");
		// Start the discovery thread
		Runnable runLocate = new Runnable()
		{
			public void run()
			{
				// The address is read when the runnable runs, not when the page is activated, so
				// it reflects whatever the wizard holds at that moment.
				String ipAddress = JPanelAddWizardLocateExisting.this.wizard.getValue ("IpAddress").toString();
				// Discovery runs on its own thread so the network calls do not block the Swing
				// event thread; each activation starts a fresh locator.
				new Thread(new JPanelAddWizardLocateExisting$ApplianceLocator(
					JPanelAddWizardLocateExisting.this, ipAddress)).start();
			} 
		};
		SwingUtilities.invokeLater(runLocate);
	}
	/**
	 * Page changes come from the locator calling wizard.showPage, so these hooks only return fixed
	 * values.
	 */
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
		Trace.logInfo ("DsAddWizard", "onDestroy");
	}
	//////////////////////////////////////////////////////////////////////////
	// Status and progress methods
	//////////////////////////////////////////////////////////////////////////
	/**
	 * setStatusMessage()
	 * @param statusMessage The message to display as the status
	 */
	public void  setStatusMessage(final String statusMessage)
	{
		// This is called from the locator thread, so the label is changed later on the event
		// thread instead of directly.
		Runnable setStatus =
			new Runnable()
			{
				public void run()
				{
					JPanelAddWizardLocateExisting.this.statusLabel.setText(statusMessage);
				}
			};
		SwingUtilities.invokeLater(setStatus);
	}
	/**
	 * setProgress()
	 * @param percent The percent (0-100) to set the progress bar to
	 */
	public void setProgress(final int percent)
	{
		Runnable updateBar = 
			new Runnable()
			{
				public void run()
				{
					JPanelAddWizardLocateExisting.this.progressBar.setValue(percent);
				}
			};
		SwingUtilities.invokeLater(updateBar);
	}
	/**
	 * threadProgress
	 *  Implements a simple progress bar thread
	 *  Note, it is started and stopped by the appliance locator thread
	 */
	static class ThreadProgress extends Thread
	{	
		public void run()
		{
			// The value climbs by one every 100 ms and wraps before 100: 99 becomes 100, which is
			// reset to 0, so the bar sweeps from 0 to 99 in about ten seconds.
			int percent = 0;
			while (!bQuit)
			{
				// Update the progress
				percent++;
				if (percent >= 100)
					percent = 0;
				panel.setProgress(percent);
		
				try
				{
					// Make sure we didn't quit while we were sleeping
					if (!bQuit)
						Thread.sleep(100);
				}
				catch (Exception e)
				{
					// An interrupted sleep is only logged, and the loop keeps going until bQuit is
					// set.
					Trace.logError ("DsAddWizard", "Exception in progress thread", e);
				}
			}
		}
		public void stopThread()
		{
			// This only sets the flag and does not wait; the loop notices it within about one
			// sleep, so one more progress update may still be posted.
			bQuit = true;
		}
		public ThreadProgress(JPanelAddWizardLocateExisting p)
		{
			panel = p;
		}
		private JPanelAddWizardLocateExisting panel;
		/**
		 * The flag is volatile so that the write made on the locator thread is seen by this
		 * thread's loop.
		 */
		private volatile boolean bQuit = false;
	}
}
