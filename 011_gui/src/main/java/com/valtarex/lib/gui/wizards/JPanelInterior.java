package com.valtarex.lib.gui.wizards;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionAlreadyExists;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.gui.components.JWrappingLabel;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

/*
 *	An interior panel contains a header and a panel holding the page's
 *	wizard panel.
 *<P>
 *	To use the interior panel, construct the panel using the constructor, then
 *	call setComponentPanel().  This method accepts the title for the page, a text
 *	description for the page, an icon which is displayed in the header panel and
 *	a class that implements the InterfaceWizardPanel interface.  If the icon
 *	is set to null, the default wizard icon will be used.
 *<P>
 */
public class JPanelInterior extends JPanel implements InterfaceWizardPanel
{
	/**
	 * Wrapper page: a header with title, message and icon above a separator, and a card area
	 * holding exactly one inner InterfaceWizardPanel. Every lifecycle call is forwarded to that
	 * inner panel.
	 */
	JLabel iconLabel = new JLabel();
	JWrappingLabel messageLabel = new JWrappingLabel();
	GridBagLayout headerLayout = new GridBagLayout();
	JLabel titleLabel = new JLabel();
	JPanel separatorPanel = new JPanel();
	JPanel headerPanel = new JPanel();
	JPanel cardPanel = new JPanel();
	CardLayout cardLayout = new CardLayout();
	GridBagLayout mainLayout = new GridBagLayout();

	ImageIcon wizardIcon;

	public JPanelInterior() throws ExceptionConstructorFailed
	{
		try
		{
			jbInit();
		}
		catch (Exception e)
		{
			Trace.logError("Wizard", "Unable to initialize interior panel");
			throw (new ExceptionConstructorFailed());
		}
	}
	//Component initialization
	void jbInit() throws Exception
	{
		wizardIcon =
			new ImageIcon(JPanelInterior.class.getResource("wizard_unit.gif"));
		headerPanel.setBackground(UIManager.getColor("window"));
		headerPanel.setMinimumSize(new Dimension(499, 58));
		headerPanel.setLayout(headerLayout);
		separatorPanel.setMinimumSize(new Dimension(14, 2));
		separatorPanel.setPreferredSize(new Dimension(14, 2));
		separatorPanel.setBorder(BorderFactory.createEtchedBorder());
		// Placeholder texts are shown until setComponentPanel replaces them.
		titleLabel.setText("Header Title");
		titleLabel.setFont(new java.awt.Font("Dialog", 1, 12));
		messageLabel.setText("Header Message");
		iconLabel.setMinimumSize(new Dimension(49, 49));
		iconLabel.setIcon(wizardIcon);
		cardPanel.setLayout(cardLayout);
		this.setLayout(mainLayout);

		// Place the components
		this.headerPanel.add(
			titleLabel,
			new GridBagConstraints(
				0,
				0,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL,
				new Insets(12, 12, 0, 12),
				0,
				0));

		this.headerPanel.add(
			messageLabel,
			new GridBagConstraints(
				0,
				1,
				1,
				1,
				0.5,
				0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.BOTH,
				new Insets(2, 24, 12, 12),
				0,
				0));

		this.headerPanel.add(
			iconLabel,
			new GridBagConstraints(
				1,
				0,
				1,
				2,
				0.0,
				0.0,
				GridBagConstraints.EAST,
				GridBagConstraints.NONE,
				new Insets(12, 12, 12, 12),
				0,
				0));

		// Components are added out of order, but the gridy values fix the visual order from top to
		// bottom: header, separator, cards.
		this.add(
			cardPanel,
			new GridBagConstraints(
				0,
				2,
				1,
				1,
				0.5,
				0.5,
				GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH,
				new Insets(12, 12, 11, 11),
				0,
				0));

		this.add(
			separatorPanel,
			new GridBagConstraints(
				0,
				1,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.CENTER,
				GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0),
				0,
				0));

		this.add(
			headerPanel,
			new GridBagConstraints(
				0,
				0,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.NORTH,
				GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0),
				0,
				0));
	}

	/******************************************************************************
	 * Defines the panel that will be contained in the interior panel.
	 *<p>
	 * You cannot add more than one panel to the interior class.
	 *
	 * @param title The page title
	 * @param message The page text
	 * @param icon The icon
	 * @param wizardPanel A class that implements the InterfaceWizardPanel
	 *****************************************************************************/
	public void setComponentPanel(
		String title,
		String message,
		ImageIcon icon,
		InterfaceWizardPanel wizardPanel)
		throws ExceptionAlreadyExists
	{
		// Only one inner panel is allowed; a second call throws before anything changes.
		if (cardPanel.getComponents().length > 0)
			throw (new ExceptionAlreadyExists());

		// The inner panel must also be a JPanel. Any other InterfaceWizardPanel fails this cast
		// with ClassCastException.
		JPanel panel = (JPanel) wizardPanel;

		// The card is named by the panel's id as decimal text, for example id 3 becomes card "3".
		String id_text = Integer.toString(wizardPanel.getID());

		this.cardPanel.add(id_text, panel);
		this.titleLabel.setText(title);
		this.messageLabel.setText(message);

		if (icon != null)
		{
			this.wizardIcon = icon;
			this.iconLabel.setIcon(this.wizardIcon);
		}
	}
	/******************************************************************************
	 * Returns the text to be displayed in the title.
	 *
	 * @return A string
	 ******************************************************************************/
	public String getTitle()
	{
		// Without an inner panel, the getters and handlers fall back to an empty title, id -1, no
		// next or back page, and finish allowed.
		Component[] component = this.cardPanel.getComponents();

		if (component.length > 0)
			return (((InterfaceWizardPanel) component[0]).getTitle());

		return ("");
	}

	/******************************************************************************
	 * Returns the id associated with the panel.
	 *
	 * @return An int
	 ******************************************************************************/
	public int getID()
	{
		Component[] component = this.cardPanel.getComponents();

		if (component.length > 0)
			return (((InterfaceWizardPanel) component[0]).getID());

		return (-1);
	}

	/******************************************************************************
	 * Initializes the contained panel.
	 ******************************************************************************/
	public void onInit()
	{
		Component[] component = this.cardPanel.getComponents();

		if (component.length > 0)
			((InterfaceWizardPanel) component[0]).onInit();
	}

	/******************************************************************************
	 * Indicates that this panel is about to become the active panel.
	 * <P>
	 * The panel may enable/disable specific wizard buttons or change its appearance in any way.
	 *****************************************************************************/
	public void onSetActive()
	{
		Component[] component = this.cardPanel.getComponents();

		if (component.length > 0)
			((InterfaceWizardPanel) component[0]).onSetActive();
	}

	/******************************************************************************
	 * Called when the Next button is pressed.
	 *
	 * @return The id of the next page, or -1 if there is no contained panel
	 *****************************************************************************/
	public int onNext()
	{
		Component[] component = this.cardPanel.getComponents();

		if (component.length > 0)
			return (((InterfaceWizardPanel) component[0]).onNext());

		return (-1);
	}

	/******************************************************************************
	 * Called when the Back button is pressed.
	 *
	 * @return The id of the previous page, or -1 if there is no contained panel
	 *****************************************************************************/
	public int onBack()
	{
		Component[] component = this.cardPanel.getComponents();

		if (component.length > 0)
			return (((InterfaceWizardPanel) component[0]).onBack());

		return (-1);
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
		Component[] component = this.cardPanel.getComponents();

		if (component.length > 0)
			return (((InterfaceWizardPanel) component[0]).onFinish());

		return (true);
	}

	/******************************************************************************
	 * Called before the panel is destroyed.
	 *****************************************************************************/
	public void onDestroy()
	{
		Component[] component = this.cardPanel.getComponents();

		if (component.length > 0)
			((InterfaceWizardPanel) component[0]).onDestroy();
	}

	/******************************************************************************
	 * @see java.awt.Component#getPreferredSize()
	 *****************************************************************************/
	public Dimension getPreferredSize()
	{
		// The preferred size never goes below 499 by 311, even when the inner panel asks for less;
		// larger requests pass through unchanged.
		Dimension size = super.getPreferredSize();

		if (size.width < 499)
			size.width = 499;

		if (size.height < 311)
			size.height = 311;

		return (size);
	}
}
