package com.valtarex.lib.gui.wizards;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Starting point for a custom wizard page. It has a single button placeholder and a hard-coded
 * next page id.
 */
public class JPanelWizardTemplate extends JPanel implements InterfaceWizardPanel
{
	JButton button = new JButton();
	GridBagLayout layout = new GridBagLayout();

	private JDialogWizard wizard = null;
	private int id = -1;
	private String title = "";

	public JPanelWizardTemplate(JDialogWizard wizard, int id, String title)
		throws ExceptionConstructorFailed
	{
		this.wizard = wizard;
		this.id = id;
		this.title = title;

		try
		{
			jbInit();
		}
		catch (Exception exception)
		{
			Trace.logError("Wizard", "Unable to initialize panel");
			throw (new ExceptionConstructorFailed());
		}

		// onInit runs only after the layout is built, so it can use the components.
		this.onInit();
	}

	//Component initialization
	void jbInit() throws Exception
	{
		this.button.setText("TODO: Add your controls here");
		this.setLayout(layout);
		// An internal height padding of 15 makes the button taller than its preferred height.
		this.add(
			button,
			new GridBagConstraints(
				0,
				0,
				1,
				1,
				0.5,
				0.5,
				GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0),
				0,
				15));
	}

	/******************************************************************************
	 * Returns the text to be displayed in the title.
	 *
	 * @return A string
	 ******************************************************************************/
	public String getTitle()
	{
		return (this.title);
	}

	/******************************************************************************
	 * Returns the id associated with the panel.
	 *
	 * @return An int
	 ******************************************************************************/
	public int getID()
	{
		return (this.id);
	}

	/******************************************************************************
	 * Initializes the panel. Nothing to do here.
	 ******************************************************************************/
	public void onInit()
	{
	}

	/******************************************************************************
	 * Indicates that this panel is about to become the active panel.
	 * <P>
	 * The panel may enable/disable specific wizard buttons or change its appearance in any way.
	 *****************************************************************************/
	public void onSetActive()
	{
		SwingUtilities.invokeLater(
			new Runnable()
			{
				public void run()
				{
					// Button mask 11 differs from the welcome page's 10; pages choose their own
					// masks.
					wizard.setWizardButtons(11);

					wizard.setDefaultButton(2);
				}
			});
	}

	/******************************************************************************
	 * Called when the Next button is pressed.
	 *
	 * @return The id of the next page
	 *****************************************************************************/
	public int onNext()
	{
		//TODO: If you need to interact with the next page, add it here.

		return (3);
	}

	/******************************************************************************
	 * Called when the Back button is pressed.
	 *
	 * @return The id of the previous page
	 *****************************************************************************/
	public int onBack()
	{
		return (this.wizard.getPreviousPageID());
	}

	/******************************************************************************
	 * Called when the Finish button is pressed.
	 * <P>
	 * Returning false prevents the wizard from finishing.
	 *
	 * @return A boolean
	 *****************************************************************************/
	public boolean onFinish()
	{
		return (true);
	}

	/******************************************************************************
	 * Called before the panel is destroyed.
	 *****************************************************************************/
	public void onDestroy()
	{
	}
}
