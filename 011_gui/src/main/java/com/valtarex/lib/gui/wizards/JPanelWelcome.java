/*
 * Builds the first page of a wizard. The page has a window-colored surface with an icon column and
 * a text column holding a large header, a message and a localized prompt. The constructor stores
 * the page id, the id Next leads to and the title. It then builds the layout through jbInit,
 * applies the caller's icon, header and message, and asks the wizard to pack. On activation it
 * sets a fixed button set on the event thread. onNext returns the stored next id and Back defers
 * to the wizard.
 */
package com.valtarex.lib.gui.wizards;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.gui.components.JWrappingLabel;
import com.valtarex.lib.util.ResourceManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class JPanelWelcome extends JPanel implements InterfaceWizardPanel
{
	/**
	 * Loaded once for the class and supplies the prompt text in jbInit.
	 */
	static ResourceManager resources = ResourceManager.getManager("com.valtarex.lib.gui.wizards.Res");

	GridBagLayout mainLayout = new GridBagLayout();
	JPanel iconPanel = new JPanel();
	JPanel textPanel = new JPanel();
	JLabel iconLabel = new JLabel();
	/**
	 * Prompt text from the resource bundle, placed in row 3 below the message.
	 */
	JLabel clickLabel = new JLabel();
	/**
	 * The caller's message, in row 1 of the text grid.
	 */
	JWrappingLabel messageLabel = new JWrappingLabel();
	JWrappingLabel headerLabel = new JWrappingLabel();
	GridBagLayout iconPanelLayout = new GridBagLayout();
	GridBagLayout textPanelLayout = new GridBagLayout();
	/**
	 * Zero-sized filler in row 2 of the main grid. Its vertical weight of 0.5 takes the spare
	 * height, so the icon and text stay at the top.
	 */
	JPanel bottomPanel = new JPanel();

	/**
	 * Starts as welcome.gif from jbInit and is replaced when the constructor gets a non-null icon.
	 */
	ImageIcon welcomeIcon;

	/**
	 * Must be non-null. The constructor calls pack on it, so a null wizard fails with
	 * NullPointerException.
	 */
	private JDialogWizard wizard = null;
	private int id = -1;
	/**
	 * Set from next_id in the constructor and returned unchanged by onNext.
	 */
	private int nextId = -1;
	private String title = "";

	/**
	 * Any exception from jbInit is logged with a fixed message and replaced by
	 * ExceptionConstructorFailed. The original exception is not kept.
	 */
	public JPanelWelcome(
		JDialogWizard wizard,
		int id,
		int next_id,
		String title,
		String header,
		String message,
		ImageIcon icon)
		throws ExceptionConstructorFailed
	{
		this.wizard = wizard;
		this.id = id;
		this.nextId = next_id;
		this.title = title;

		try
		{
			// Must run before the icon and text updates below, because jbInit installs the default
			// icon and empties both labels.
			jbInit();
		}
		catch (Exception e)
		{
			Trace.logError("Wizard", "Unable to initialize welcome panel");
			throw (new ExceptionConstructorFailed());
		}

		// A null icon keeps the welcome.gif default.
		if (icon != null)
		{
			welcomeIcon = icon;
			iconLabel.setIcon(welcomeIcon);
		}

		headerLabel.setText(header);
		messageLabel.setText(message);

		// Called after the texts are set, so the wizard is packed with the final header and
		// message in place.
		this.wizard.pack();
	}

	//Component initialization
	void jbInit() throws Exception
	{
		// The UI default "window" color goes on every panel, so the page reads as one surface.
		Color color = UIManager.getColor("window");

		this.welcomeIcon =
			new ImageIcon(JPanelWelcome.class.getResource("welcome.gif"));
		this.textPanel.setLayout(textPanelLayout);
		this.iconPanel.setLayout(iconPanelLayout);
		this.headerLabel.setText("");
		this.headerLabel.setLineWrap(true);
		this.headerLabel.setWrapStyleWord(true);
		this.headerLabel.setFont(new java.awt.Font("Dialog", 0, 18));
		this.headerLabel.setEditable(false);
		this.messageLabel.setFont(new java.awt.Font("Dialog", 0, 12));
		this.messageLabel.setEditable(false);
		this.messageLabel.setText("");
		this.messageLabel.setLineWrap(true);
		this.messageLabel.setWrapStyleWord(true);
		// The only text taken from the resource bundle. The header and message come from the
		// constructor.
		this.clickLabel.setText(resources.getString("JPanelWelcome_To_continue_click")); //$NON-NLS-1$
		this.iconLabel.setIcon(welcomeIcon);
		this.setBackground(color);
		this.setMinimumSize(new Dimension(499, 337));
		this.setLayout(mainLayout);
		this.iconPanel.setBackground(color);
		this.textPanel.setBackground(color);
		this.bottomPanel.setBackground(color);
		// Zero minimum and preferred sizes mean the filler adds nothing to the page's natural
		// size.
		this.bottomPanel.setMinimumSize(new Dimension(0, 0));
		this.bottomPanel.setPreferredSize(new Dimension(0, 0));
		this.add(
			iconPanel,
			new GridBagConstraints(
				1,
				0,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0),
				0,
				0));
		// The only column with horizontal weight in the main grid, so the text column takes the
		// spare width.
		this.add(
			textPanel,
			new GridBagConstraints(
				2,
				0,
				1,
				1,
				0.5,
				0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0),
				0,
				0));
		this.iconPanel.add(
			iconLabel,
			new GridBagConstraints(
				0,
				0,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0),
				0,
				0));
		// Row 2 of the text grid holds no component, so it takes no height and the prompt sits
		// right below the message.
		this.textPanel.add(
			clickLabel,
			new GridBagConstraints(
				0,
				3,
				1,
				1,
				0.5,
				0.0,
				GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE,
				new Insets(0, 12, 12, 12),
				0,
				0));
		// The only row with vertical weight in the text grid, so it takes any extra height the
		// text panel is given.
		this.textPanel.add(
			messageLabel,
			new GridBagConstraints(
				0,
				1,
				1,
				1,
				0.0,
				0.5,
				GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH,
				new Insets(12, 12, 0, 12),
				0,
				0));
		this.textPanel.add(
			headerLabel,
			new GridBagConstraints(
				0,
				0,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.BOTH,
				new Insets(12, 12, 0, 12),
				0,
				0));
		this.add(
			bottomPanel,
			new GridBagConstraints(
				0,
				2,
				2,
				1,
				0.0,
				0.5,
				GridBagConstraints.SOUTH,
				GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0),
				0,
				0));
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
		// Deferred with invokeLater so the button changes run on the event thread after the
		// current event has been handled.
		SwingUtilities.invokeLater(
			new Runnable()
			{
				public void run()
				{
					Trace.logInfo("Wizard Welcome", "onSetActive");

					// Uses the fixed set 10 with default button 2 on every activation. Unlike the
					// completion page, it reads nothing from the wizard's values.
					wizard.setWizardButtons(10);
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
		return (this.nextId);
	}

	/******************************************************************************
	 * Called when the Back button is pressed.
	 *
	 * @return The id of the previous page
	 *****************************************************************************/
	public int onBack()
	{
		// Delegates to the wizard instead of naming a fixed page.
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
		// Nothing to check, so this page never blocks finishing.
		return (true);
	}

	/******************************************************************************
	 * Called before the panel is destroyed.
	 *****************************************************************************/
	public void onDestroy()
	{
	}
}
