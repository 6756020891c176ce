/*
 * Builds the last page of a wizard. The page has a window-colored surface with an icon column and
 * a content column. The content column holds a large header, an optional exclamation icon beside a
 * status text, a scrolled slot for a component the caller supplies, and a closing text. The
 * constructor builds the layout through jbInit, then fills the three texts from values stored in
 * the JDialogWizard under the Finish keys. Each activation rereads those keys on the event thread
 * to pick the buttons, show or hide the exclamation icon, swap the scrolled component and refresh
 * the texts. Next gives -1 and Finish is always allowed.
 */
package com.valtarex.lib.gui.wizards;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.gui.components.JWrappingLabel;
import com.valtarex.lib.util.ResourceManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class JPanelCompletion extends JPanel implements InterfaceWizardPanel
{
	static ResourceManager resources = ResourceManager.getManager("com.valtarex.lib.gui.wizards.Res");

	GridBagLayout mainLayout = new GridBagLayout();
	JPanel iconPanel = new JPanel();
	JPanel contentPanel = new JPanel();
	JLabel iconLabel = new JLabel();
	/**
	 * Bottom text, taken from FinishClose. jbInit clears it, then the constructor and every
	 * activation set it.
	 */
	JWrappingLabel closeLabel = new JWrappingLabel();
	/**
	 * Sits right of the exclamation icon in row 1 and takes its text from FinishStatus.
	 */
	JWrappingLabel statusLabel = new JWrappingLabel();
	/**
	 * Spans both content columns in row 0.
	 */
	JWrappingLabel headerLabel = new JWrappingLabel();
	GridBagLayout iconPanelLayout = new GridBagLayout();
	GridBagLayout contentLayout = new GridBagLayout();
	/**
	 * Zero-sized filler in row 2 of the main grid. Its vertical weight of 0.5 takes the spare
	 * height, so the icon and content stay at the top.
	 */
	JPanel bottomPanel = new JPanel();
	/**
	 * Shows the component stored under FinishComponent, or a one-space label when there is none.
	 * Its view is replaced on every activation.
	 */
	JScrollPane scrollPane = new JScrollPane();
	JLabel exclamationLabel = new JLabel();

	/**
	 * Starts as welcome.gif from jbInit and is replaced when the constructor gets a non-null icon.
	 */
	ImageIcon welcomeIcon;
	ImageIcon exclamationIcon;

	/**
	 * Must be non-null, because the constructor and every activation read values through it.
	 */
	protected JDialogWizard wizard = null;
	protected int id = -1;
	protected String title = "";

	/**
	 * Any exception from jbInit is logged with a fixed message and replaced by
	 * ExceptionConstructorFailed. The original exception is not kept.
	 */
	public JPanelCompletion(JDialogWizard wizard, int id, String title, ImageIcon icon)
		throws ExceptionConstructorFailed
	{
		this.wizard = wizard;
		this.id = id;
		this.title = title;

		try
		{
			// Must run before the icon and text updates below, because jbInit installs the default
			// icon and clears closeLabel and would overwrite them.
			jbInit();
		}
		catch (Exception e)
		{
			Trace.logError("Wizard", "Unable to initialize completion panel");
			throw (new ExceptionConstructorFailed());
		}

		// A null icon keeps the welcome.gif default.
		if (icon != null)
		{
			welcomeIcon = icon;
			iconLabel.setIcon(welcomeIcon);
		}

		// Each value is cast to String, so a non-String under these keys throws
		// ClassCastException. A null result is passed straight to setText.
		headerLabel.setText((String) wizard.getValue("FinishHeader"));
		statusLabel.setText((String) wizard.getValue("FinishStatus"));
		closeLabel.setText((String) wizard.getValue("FinishClose"));
	}
	//Component initialization
	void jbInit() throws Exception
	{
		// The UI default "window" color goes on every panel and on the scroll viewport, so the
		// page reads as one surface.
		Color color = UIManager.getColor("window");

		// Resolved relative to this class's package.
		this.welcomeIcon =
			new ImageIcon(JPanelCompletion.class.getResource("welcome.gif"));
		this.exclamationIcon =
			new ImageIcon(JPanelCompletion.class.getResource("exclamation.gif"));

		this.contentPanel.setLayout(contentLayout);
		this.iconPanel.setLayout(iconPanelLayout);
		// Style 0 is Font.PLAIN.
		this.headerLabel.setFont(new java.awt.Font("Dialog", 0, 18));
		this.closeLabel.setText("");
		this.iconLabel.setIcon(welcomeIcon);
		this.setBackground(color);
		this.setMinimumSize(new Dimension(499, 337));
		this.setLayout(mainLayout);
		this.iconPanel.setBackground(color);
		this.contentPanel.setBackground(color);
		this.bottomPanel.setBackground(color);
		// Zero minimum and preferred sizes mean the filler adds nothing to the page's natural size
		// and gets only the height its weight grants.
		this.bottomPanel.setMinimumSize(new Dimension(0, 0));
		this.bottomPanel.setPreferredSize(new Dimension(0, 0));
		this.scrollPane.getViewport().setBackground(color);
		// With the ipady of 60 added at placement, this slot asks for 72 by 72 pixels before the
		// weights stretch it.
		this.scrollPane.setPreferredSize(new Dimension(72, 12));
		this.exclamationLabel.setIcon(exclamationIcon);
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
		// Content grid layout: row 0 has the header across both columns, row 1 the exclamation
		// icon then the status text, row 2 the scroll pane across both, and row 3 the close text.
		this.contentPanel.add(
			headerLabel,
			new GridBagConstraints(
				0,
				0,
				2,
				1,
				0.0,
				0.0,
				GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH,
				new Insets(12, 12, 0, 12),
				0,
				0));
		this.contentPanel.add(
			exclamationLabel,
			new GridBagConstraints(
				0,
				1,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE,
				new Insets(12, 12, 0, 0),
				0,
				0));
		// The only weighted cell in the content grid, so it takes all extra space there. The ipady
		// of 60 is added to its preferred height.
		this.contentPanel.add(
			scrollPane,
			new GridBagConstraints(
				0,
				2,
				2,
				1,
				1.0,
				1.0,
				GridBagConstraints.CENTER,
				GridBagConstraints.BOTH,
				new Insets(12, 12, 12, 12),
				0,
				60));
		this.contentPanel.add(
			closeLabel,
			new GridBagConstraints(
				0,
				3,
				2,
				1,
				0.0,
				0.0,
				GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL,
				new Insets(0, 12, 12, 12),
				0,
				0));
		// Added last, but GridBagLayout places cells by gridx and gridy, not by the order of add
		// calls.
		this.contentPanel.add(
			statusLabel,
			new GridBagConstraints(
				1,
				1,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH,
				new Insets(12, 12, 0, 12),
				0,
				0));
		// Main grid: icon at gridx 1, content at gridx 2, which takes the horizontal slack through
		// its weightx, and the filler in row 2 spanning columns 0 and 1.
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
		this.add(
			contentPanel,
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
		// Deferred with invokeLater so the updates run on the event thread after the current event
		// has been handled.
		SwingUtilities.invokeLater(
			new Runnable()
			{
				public void run()
				{
					Trace.logInfo("Wizard Completion", "onSetActive");

					// Cast to Integer. A missing value falls back to the fixed set 12 with default
					// button 4.
					Integer buttons = (Integer) wizard.getValue("FinishButtons");

					if (buttons == null)
					{
						wizard.setWizardButtons(12);
						wizard.setDefaultButton(4);
					}
					else
					{
						wizard.setWizardButtons(buttons.intValue());
						wizard.setDefaultButton(buttons.intValue());
					}

					Boolean exclamation = (Boolean) wizard.getValue("FinishExclamation");

					// Only an explicit Boolean true shows the icon. Null or false hides it.
					if ((exclamation == null) || (exclamation.booleanValue() == false))
						exclamationLabel.setVisible(false);
					else
						exclamationLabel.setVisible(true);

					Component component = (Component) wizard.getValue("FinishComponent");

					// The view is replaced every time, so a component from an earlier activation
					// never lingers.
					if (component == null)
					{
						// No border around the placeholder, so an empty slot shows no frame.
						scrollPane.setBorder(BorderFactory.createEmptyBorder());
						scrollPane.setViewportView(new JLabel(" "));
					}
					else
					{
						scrollPane.setBorder(BorderFactory.createLineBorder(Color.black));
						scrollPane.setViewportView(component);
					}

					// Reread on every activation, so values changed on the wizard after
					// construction show up here.
					headerLabel.setText((String) wizard.getValue("FinishHeader"));
					statusLabel.setText((String) wizard.getValue("FinishStatus"));
					closeLabel.setText((String) wizard.getValue("FinishClose"));
				}
			});
	}

	/******************************************************************************
	 * Called when the Next button is pressed.
	 *
	 * @return The id of the next page, -1 as there is none
	 *****************************************************************************/
	public int onNext()
	{
		return (-1);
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
