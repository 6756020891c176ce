package com.valtarex.lib.gui.wizards;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionAlreadyExists;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.gui.components.ButtonPanel;
import com.valtarex.lib.gui.dialogs.JDialogCentered;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.util.ResourceManager;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * A Wizard Dailog. Default deployment modal only (not allow users to run two wizards).
 *
 * Wizard Dialog is setup for you with Back, Next and Cancel buttons.  You can add panels to the
 * wizard by using the add functions.  Wizard uses a simple card layout to go from page to page.
 *
 * The wizard has the following constants
 * Constants:
 * WIZARD_ENABLE_NEXT : Enables the next button - Not compatible with ENABLE_FINISH and ENABLE_DONE
 * WIZARD_ENABLE_BACK : Enables the back button
 * WIZARD_ENABLE_FINISH : Enables the finish button - Not compatible with ENABLE_NEXT and ENABLE_DONE
 * WIZARD_ENABLE_DONE : Enables the done button - Not compatible with ENABLE_FINISH and ENABLE_NEXT
 * WIZARD_ENABLE_CANCEL : Enables the cancel button
 */
public class JDialogWizard extends JDialogCentered
{
	static ResourceManager resources = ResourceManager.getManager("com.valtarex.lib.gui.wizards.Res");

	JPanel mainPanel = new JPanel();
	JPanel buttonPanel = new JPanel();
	GridBagLayout mainLayout = new GridBagLayout();
	JButton backButton = new JButton();
	JButton nextButton = new JButton();
	JButton cancelButton = new JButton();
	GridBagLayout buttonLayout = new GridBagLayout();
	JPanel pagesPanel = new JPanel();
	CardLayout cardLayout = new CardLayout();

	private int wizardButtons = WIZARD_ENABLE_NEXT;

	private int currentPageID = -1;
	JPanel separatorPanel = new JPanel();

	private java.util.Hashtable values = new java.util.Hashtable();

	private java.util.Vector pageHistory = new java.util.Vector();

	private boolean canceled = false;

	/**
	 * Create a Wizard with default values.
	 * @exception com.valtarex.lib.exceptions.ExceptionConstructorFailed
	 */
	public JDialogWizard() throws ExceptionConstructorFailed
	{ this(null,true); }

	/**
	 * Create a wizard.
	 * @param frame Frame for the new Dialog, If this parameter is null, then
	 *		the Dialog will have no owner.
	 * @exception com.valtarex.lib.exceptions.ExceptionConstructorFailed
	 */
	public JDialogWizard(Frame frame) throws ExceptionConstructorFailed
	{ this(frame, true); }

	/**
	 * Create a wizard.
	 * @param frame Frame for the new Dialog, If this parameter is null, then
	 *		the Dialog will have no owner.
	 * @exception com.valtarex.lib.exceptions.ExceptionConstructorFailed
	 */
	private JDialogWizard(Frame frame, boolean modal) throws ExceptionConstructorFailed
	{
		super(frame,"",modal);
		try
		{
			jbInit();
			// The dialog is packed once, then the buttons are made equal in size, then it is
			// packed again so the layout reflects the new button sizes.
			pack();
			setResizable(false);
			ButtonPanel.equalize(buttonPanel);
			pack();
		}
		catch (Exception e)
		{
			Message.show(frame, resources.getString("JDialogWizard_Unable_to_display_the"));
			Trace.logError("Wizard",
						   "Unable to initialize wizard");
			throw new ExceptionConstructorFailed();
		}
	}

	//Component initialization
	void jbInit() throws Exception
	{
		mainPanel.setLayout(mainLayout);
		buttonPanel.setLayout(buttonLayout);
		backButton.setMnemonic(resources.getString("JDialogWizard_Back_Mnemonic").charAt
				(0));
		backButton.setText(resources.getString("JDialogWizard_Back"));
		backButton.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					jButtonBack_actionPerformed(e);
				}
			});
		nextButton.setText(resources.getString("JDialogWizard_Next"));
		nextButton.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					jButtonNextFinDone_actionPerformed(e);
				}
			});
		cancelButton.setText(resources.getString("JDialogWizard_Cancel"));
		cancelButton.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					jButtonCancel_actionPerformed(e);
				}
			});
		pagesPanel.setLayout(cardLayout);
		separatorPanel.setBorder(BorderFactory.createEtchedBorder());
		// These settings keep the separator a 2-pixel etched line that stretches only across the
		// width.
		separatorPanel.setMaximumSize(new Dimension(32767, 2));
		separatorPanel.setMinimumSize(new Dimension(14, 2));
		separatorPanel.setPreferredSize(new Dimension(14, 2));
		this.addKeyListener(new KeyAdapter()
			{
				public void keyPressed(KeyEvent e)
				{
					jpanelWizard_keyPressed(e);
				}
			});
		this.getContentPane().add(mainPanel);
		buttonPanel.add(backButton,
						new GridBagConstraints(0, 0, 1, 1, .5, .0,
											   GridBagConstraints.EAST,
											   GridBagConstraints.NONE,
											   new Insets(12, 12, 11, 0), 0,
											   0));
		buttonPanel.add(nextButton,
						new GridBagConstraints(1, 0, 1, 1, .0, .0,
											   GridBagConstraints.WEST,
											   GridBagConstraints.NONE,
											   new Insets(12, 0, 11, 0), 0,
											   0));
		buttonPanel.add(cancelButton,
						new GridBagConstraints(2, 0, 1, 1, .0, .0,
											   GridBagConstraints.CENTER,
											   GridBagConstraints.NONE,
											   new Insets(12, 5, 11, 11), 7,
											   0));
		mainPanel.add(separatorPanel,
					  new GridBagConstraints(0, 1, 1, 1, .0, .0,
											 GridBagConstraints.CENTER,
											 GridBagConstraints.HORIZONTAL,
											 new Insets(0, 0, 0, 0), 0, 0));
		// The pages panel is in row 0 and is the only row with weight, so it takes all extra
		// space; the separator sits in row 1 and the buttons in row 2.
		mainPanel.add(pagesPanel,
					  new GridBagConstraints(0, 0, 1, 1, .5, .5,
											 GridBagConstraints.CENTER,
											 GridBagConstraints.BOTH,
											 new Insets(0, 0, 0, 0), 0, 0));
		mainPanel.add(buttonPanel,
					  new GridBagConstraints(0, 2, 1, 1, .0, .0,
											 GridBagConstraints.SOUTH,
											 GridBagConstraints.BOTH,
											 new Insets(0, 0, 0, 0), 0, 0));
	}

	public static void main(String[] arg)
	{
		// Set System L&F
		try
		{
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		Trace.startLogging(null);

		final int HEADER_PAGE = 1;
		final int INTERIOR_PAGE = 2;
		final int FINISH_PAGE = 3;

		try
		{
			JFrame frame = new JFrame("Test");
			frame.setBounds(50, 50, 500, 400);
			frame.setVisible(true);

			JDialogWizard wiz = new JDialogWizard(frame);

			ImageIcon icon = new ImageIcon(JDialogWizard.class.getResource("welcome.gif"));

			wiz.addWelcomePage(HEADER_PAGE, INTERIOR_PAGE,
							   "Welcome Title Test",
							   "Welcome to the Test Wizard This is a really long welcome",
							   "This wizard helps you test the wizard.  This is a really long introduction text for someone who really goes crazy.",
							   icon);

			wiz.addInteriorPage("Test Header Title",
					"Test Header Message",
					null,
					new JPanelWizardTemplate(wiz, INTERIOR_PAGE, "Page 2 Title"));

			wiz.putValue("FinishStatus",
						 "You have successfully completed the test wizard with this long status message.");
			wiz.putValue("FinishClose", "To close the test wizard press Finish.");
			wiz.putValue("FinishButtons", new Integer(JDialogWizard.WIZARD_ENABLE_CANCEL | JDialogWizard.WIZARD_ENABLE_BACK | JDialogWizard.WIZARD_ENABLE_DONE));
			wiz.putValue("FinishHeader", "The New Appliance Wizard was unsuccessful");
			wiz.putValue("FinishExclamation", new Boolean(true));

			String[] messages = { "Unit1 was successfully updated",
						   "Unit2 failed to updated, Reason: The unit was having a really really bad day",
						   "three", "four", "five", "six", "seven", "eight",
						   "nine", "ten", "eleven" };

			wiz.putValue("FinishComponent", new JList(messages));

			wiz.addCompletionPage(FINISH_PAGE, "Finish Title Test", icon);

			wiz.pack();
			wiz.setVisible(true);
		}
		catch (Exception e)
		{
			Trace.logError("DialogWizard", "Unit Test Error");
		}
		// The exit runs after setVisible returns, which for this modal dialog happens only once
		// the wizard has been closed.
		System.exit(0);
	}

	/**
	 * These values form a shared map that pages can read and write by key; the test in main uses
	 * it to pass text and settings to the completion page.
	 */
	public Object putValue(Object key, Object value)
	{
		return values.put(key, value);
	}

	public Object removeValue(Object key)
	{
		return values.remove(key);
	}

	public Object getValue(Object key)
	{
		return values.get(key);
	}

	/**
	 * Show the wizard, centered over its parent.
	 * @param b true to show the wizard, false to hide it.
	 */
	public void setVisible(boolean b)
	{
		if (b)
		{
			// The dialog is centered on its parent and clamped so it is not placed above or left
			// of the screen origin. For example, a 500x400 parent at (50,50) with a 600x450 dialog
			// gives x = 50 + (500-600)/2 = 0 and y = 50 + (400-450)/2 = 25.
			Rectangle parentRect = getParent().getBounds();
			Rectangle rect = getBounds();
			int x = parentRect.x + (parentRect.width - rect.width) / 2;
			int y = parentRect.y + (parentRect.height - rect.height) / 2;
			setLocation(x > 0 ? x : 0, y > 0 ? y : 0 );
		}
		super.setVisible(b);
	}

	/**
	 * Add a page to the card layout.
	 * @param page New InterfaceWizardPanel for the Wizard
	 */
	private void addPage(InterfaceWizardPanel page)
	{
		JPanel newPanel = (JPanel)page;
		// The card name is the page ID as text, which is the key showPage later passes to the card
		// layout; pages with the same ID would map to one card name.
		String pageName = Integer.toString(page.getID());
		pagesPanel.add(pageName, newPanel);
	}

	/*
	 * Exceptions Thrown from Add Pages.
	 *		ExceptionRequestFailed - Unable to create or add a page for the wizard.
	 */
	/**
	 * Add a Welcome Page to the Wizard and show it.
	 * @param pageID Integer identifying the page for the Wizard (UNIQUE)
	 * @param nextPageID Integer identifying the page to show when the user presses next on the new
	 *					 welcome page object (UNIQUE)
	 * @param pageTitle Title for the Page - Displays in Wizard Frame Titlebar
	 * @param pageHeaderTitle Title for the Page - Displayed on the Header title of the wizard
	 * @param pageHeaderMessage Message for the Page - Displayed on the Header message of panel
	 * @param pageIcon Icon to display in top right for page.
	 *
	 * @exception com.valtarex.lib.exceptions.ExceptionRequestFailed
	 */
	public void addWelcomePage(int pageID, int nextPageID, String pageTitle,
							   String pageHeaderTitle,
							   String pageHeaderMessage, ImageIcon pageIcon)
		throws ExceptionRequestFailed
	{
		try
		{
			InterfaceWizardPanel page =
				new JPanelWelcome(this, pageID, nextPageID, pageTitle,
								  pageHeaderTitle, pageHeaderMessage, pageIcon);
			addPage(page);

			// Adding a welcome page also shows it at once, which makes it the current page. Add it
			// before any page that relies on the current page ID.
			showPage(pageID);
		}
		catch (Exception e)
		{
			Trace.logError("Wizard",
						   "Failed to add welcome page " + pageTitle);
			throw new ExceptionRequestFailed();
		}
	}

	/**
	 * Add a Completion Page to the wizard with a custom completion object.
	 * @param completionPage New Completion Page for your wizard.
	 * @exception com.valtarex.lib.exceptions.ExceptionRequestFailed
	 */
	public void addCompletionPage(com.valtarex.lib.gui.wizards.
								  JPanelCompletion completionPage) throws
		ExceptionRequestFailed
	{
		try
		{
			addPage(completionPage);
		}
		catch (Exception e)
		{
			Trace.logError("Wizard", "Failed to add completion page ");
			throw new ExceptionRequestFailed();
		}
	}

	/**
	 * Add a Completion Page to the wizard with a standard completion object.
	 * @param pageID Integer identifying the page for the Wizard (UNIQUE)
	 * @param pageHeaderTitle Title for the Page - Displayed on the Header title of the wizard
	 * @param pageIcon Icon to display in top right for page.
	 *
	 * @exception com.valtarex.lib.exceptions.ExceptionRequestFailed
	 */
	public void addCompletionPage(int pageID, String pageHeaderTitle,
								  ImageIcon pageIcon) throws
		ExceptionRequestFailed
	{
		try
		{
			com.valtarex.lib.gui.wizards.JPanelCompletion completionPage =
				new com.valtarex.lib.gui.wizards.
				JPanelCompletion(this, pageID, pageHeaderTitle, pageIcon);
			addPage(completionPage);
		}
		catch (Exception e)
		{
			Trace.logError("Wizard",
						   "Failed to add completion page " +
						   pageHeaderTitle);
			throw new ExceptionRequestFailed();
		}
	}

	/**
	 * Add an Interior Page to the card layout.
	 * @param pageHeaderTitle Title for the Page - Displayed on the Header title of the wizard
	 * @param pageHeaderMessage Message for the Page - Displayed on the Header message of panel
	 * @param pageIcon Icon to display in top right for page.
	 * @param componentPanel Panel with components to display in center of the interior wizard page.
	 *
	 * @exception com.valtarex.lib.exceptions.ExceptionAlreadyExists
	 * @exception com.valtarex.lib.exceptions.ExceptionRequestFailed
	 */
	public void addInteriorPage(String pageHeaderTitle, String pageHeaderMessage,
								ImageIcon pageIcon,
								InterfaceWizardPanel componentPanel) throws
		ExceptionAlreadyExists, ExceptionRequestFailed
	{
		try
		{
			com.valtarex.lib.gui.wizards.JPanelInterior interiorPage =
				new com.valtarex.lib.gui.wizards.JPanelInterior();
			// The interior page wraps componentPanel and takes its ID from it, so the card is
			// found by that panel's ID.
			interiorPage.setComponentPanel(pageHeaderTitle, pageHeaderMessage,
										   pageIcon, componentPanel);
			addPage(interiorPage);
		}
		catch (Exception e)
		{
			Trace.logError("Wizard",
						   "Failed to add interior page " + pageHeaderTitle);
			throw new ExceptionRequestFailed();
		}
	}

	/**
	 * Set the enabled wizard buttons asynchronously.
	 * Combination of WIZARD_ENABLE_NEXT, WIZARD_ENABLE_FINISH, WIZARD_ENABLE_DONE,
	 * WIZARD_ENABLE_BACK and WIZARD_ENABLE_CANCEL, or 0 for none.
	 */
	public void setWizardButtons(int newButtonSet)
	{
		try
		{
			setWizardButtons(newButtonSet, true);
		}
		catch (Exception e)
		{
			Trace.logError("Wizard", "Unable to update the buttons", e);
		}
	}

	public void setWizardButtons(final int newButtonSet, boolean async) throws ExceptionRequestFailed
	{
				//if all 3 of the possible next buttons are selected, it's invalid
				if (((newButtonSet & WIZARD_ENABLE_NEXT) != 0 && (newButtonSet & WIZARD_ENABLE_FINISH) != 0 && (newButtonSet & WIZARD_ENABLE_DONE) != 0))
				{
					Trace.logError("JWizard", "Invalid Argument to setWizardButtons call");
					return;
				}

				// The new set is recorded before the buttons are updated, so the next and back
				// handlers can save it and restore it around a page callback.
				wizardButtons = newButtonSet;

		Runnable r = new Runnable()
		{
			public void run()
			{
				// Back Button
				if ((newButtonSet & WIZARD_ENABLE_BACK) != 0)
				{
					backButton.setEnabled(true);
				}
				else
					backButton.setEnabled(false);

				// Cancel Button
				if ((newButtonSet & WIZARD_ENABLE_CANCEL) != 0)
				{
					cancelButton.setEnabled(true);
				}
				else
					cancelButton.setEnabled(false);

				// Next, Finish and Done share one button; the first matching flag wins.
				if ((newButtonSet & WIZARD_ENABLE_NEXT) != 0)
				{
					nextButton.setEnabled(true);
					nextButton.setText(resources.getString("JDialogWizard_Next"));
					nextButton.setMnemonic(resources.getString("JDialogWizard_Next_Mnemonic").charAt(0));
					return;
				}

				// Finish Button
				if ((newButtonSet & WIZARD_ENABLE_FINISH) != 0)
				{
					nextButton.setEnabled(true);
					nextButton.setText(resources.getString("JDialogWizard_Finish"));
					nextButton.setMnemonic(resources.getString("JDialogWizard_Finish_Mnemonic").charAt(0));
					return;
				}

				// Done Button
				if ((newButtonSet & WIZARD_ENABLE_DONE) != 0)
				{
					nextButton.setEnabled(true);
					nextButton.setText(resources.getString("JDialogWizard_Done"));
					nextButton.setMnemonic(resources.getString("JDialogWizard_Done_Mnemonic").charAt(0));
					return;
				}

				// When no forward flag is set, the shared button is disabled and reset to the Next
				// label and mnemonic.
				nextButton.setEnabled(false);
				nextButton.setText(resources.getString("JDialogWizard_Next"));
				nextButton.setMnemonic(resources.getString("JDialogWizard_Next_Mnemonic").charAt(0));
			}
		};

		// In async mode the update is only queued, so the buttons may still show
		// the old set when this call returns.
		if (async)
		{
			SwingUtilities.invokeLater(r);
			return;
		}

		try
		{
			// invokeAndWait throws when called on the event dispatch thread itself, so the
			// synchronous form is meant for worker threads such as the page handlers.
			SwingUtilities.invokeAndWait(r);
		}
		catch (Exception e)
		{
			Trace.logError("Wizard", "Unable to update the buttons", e);
			throw new ExceptionRequestFailed();
		}
	}

	public void setDefaultButton(int enabledButton)
	{
		// The first matching flag decides the default button.
		if ((enabledButton & WIZARD_ENABLE_NEXT) != 0)
		{
			this.getRootPane().setDefaultButton(nextButton);
			return;
		}

		if ((enabledButton & WIZARD_ENABLE_FINISH) != 0)
		{
			this.getRootPane().setDefaultButton(nextButton);
			return;
		}

		if ((enabledButton & WIZARD_ENABLE_DONE) != 0)
		{
			this.getRootPane().setDefaultButton(nextButton);
			return;
		}

		if ((enabledButton & WIZARD_ENABLE_BACK) != 0)
		{
			this.getRootPane().setDefaultButton(backButton);
			return;
		}

		if ((enabledButton & WIZARD_ENABLE_CANCEL) != 0)
		{
			this.getRootPane().setDefaultButton(cancelButton);
		}
	}

	public void setDefaultButton(JButton button)
	{ this.getRootPane().setDefaultButton(button); }

	/*
	 * Get the wizard page based on params and set it to be the active page.  Fire the
	 * onSetActive method for the selected page.
	 */
	public void showPage(int pageID)
	{
		Trace.logInfo("Wizard:showPage", "Show Page " + pageID);

		final String thePageID = Integer.toString(pageID);

		// The current ID is set before the page is found. If no page has this ID, the wizard keeps
		// the new ID anyway, and the next and back handlers will then find no page.
		currentPageID = pageID;

		Trace.logInfo("Wizard:showPage", "Finding Page");

		// Loop through the components of pages panel and find current page to show.
		Component[] components = pagesPanel.getComponents();
		for (int i = 0; i < components.length; i++)
		{
			// Every child of pagesPanel is cast to InterfaceWizardPanel, so only pages added
			// through addPage may be placed in it.
			InterfaceWizardPanel newWizardPage = (InterfaceWizardPanel)components[i];
			if (currentPageID == newWizardPage.getID())
			{
				Trace.logInfo("Wizard:showPage", "Found Page, calling Page's onSetActive");
				// onSetActive runs on the caller's thread before the card switch; the title and
				// card change are queued to the event thread.
				newWizardPage.onSetActive();
				Trace.logInfo("Wizard:showPage", "Page's onSetActive completed");
				final String title = newWizardPage.getTitle();
				SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							Trace.logInfo("Wizard:showPage:invokeLater", "Setting Title");
							setTitle(title);

							Trace.logInfo("Wizard:showPage:invokeLater", "Showing new page");
							CardLayout cl = (CardLayout)pagesPanel.getLayout();
							cl.show(pagesPanel, thePageID);
							Trace.logInfo("Wizard:showPage:invokeLater", "Page shown");
						}

					});

				Trace.logInfo("Wizard:showPage", "showPage done");
				return;
			}
		}
	}

	/**
	 * Called when the user presses next -> calls current page's onNext
	 * method.  If onNext returns an invalid page id then stay on the current page.
	 * If the button shows Finish or Done, the current page's onFinish is called instead.
	 */
	void jButtonNextFinDone_actionPerformed(ActionEvent e)
	{
		// Page callbacks run on a new thread so a slow onNext or onFinish does not block the event
		// thread; the button and cursor changes they trigger are queued back through invokeLater.
		nextButton.setEnabled(false);
		new Thread(new Runnable()
			{
				public void run()
				{
					// Focus is moved to the pages panel first so that any field still being edited
					// on the current page loses focus before the page is asked to move on.
					pagesPanel.grabFocus();
					// Loop through the components of pages panel and find current page to process.
					Component[] components = pagesPanel.getComponents();
					for (int i = 0; i < components.length; i++)
					{
						InterfaceWizardPanel newWizardPage = (InterfaceWizardPanel)components[i];
						if (currentPageID == newWizardPage.getID())
						{

							String finOrDone = nextButton.getText();

							//
							//   If the button text is Finish or Done then
							//   call onFinish
							//
							if (finOrDone.equalsIgnoreCase(resources.getString("JDialogWizard_Finish")) || finOrDone.equalsIgnoreCase(resources.getString("JDialogWizard_Done")))
							{
								// Disable Buttons
								int oldButtonSettings = wizardButtons;
								// Buttons are cleared before onFinish so a second click cannot
								// start another finish while this worker thread runs; the previous
								// set is restored afterwards whatever onFinish returns.
								setWizardButtons(0);
								setCursor(Cursor.getPredefinedCursor(Cursor.
										WAIT_CURSOR));

								// Call Current Panel Finish method
								Trace.logInfo("Wizard:onFinish", "Calling page onFinish");
								boolean results =
									newWizardPage.onFinish();
								Trace.logInfo("Wizard:onFinish",
											  "onFinish returned page " +
											  new Boolean(results).toString());

								// Re-enable Buttons
								setWizardButtons(oldButtonSettings);
								setCursor(Cursor.getPredefinedCursor(Cursor.
										DEFAULT_CURSOR));

								if (results)
									closeWizard(false);
								Trace.logInfo("Wizard:onNext", "Done");
								return;
							}

							Trace.logInfo("Wizard:onNext",
										  "Disable Buttons (Old=" + wizardButtons + ")");
							// Disable Buttons
							int oldButtonSettings = wizardButtons;
							setWizardButtons(0);
							setCursor(Cursor.getPredefinedCursor(Cursor.
									WAIT_CURSOR));

							//  Call page onNext
							//
							Trace.logInfo("Wizard:onNext", "Calling current page onNext");
							int newPageID =
								newWizardPage.onNext();
							Trace.logInfo("Wizard:onNext",
										  "onNext returned page " + newPageID);

							Trace.logInfo("Wizard:onNext",
										  "Re-enable Buttons (Old=" + oldButtonSettings + ")");
							// Re-enable Buttons
							setWizardButtons(oldButtonSettings);

							// Set back to arrow cursor
							setCursor(Cursor.getPredefinedCursor(Cursor.
									DEFAULT_CURSOR));

							// If the next page id is not a valid page or is same page then
							// stay on the current page - In other words don't do anything
							if (newPageID == -1 || newPageID == currentPageID)
							{
								Trace.logInfo("Wizard:onNext",
											  "Next Page " + newPageID +
											  " is same or invalid. Ignoring");
								Trace.logInfo("Wizard:onNext", "Done");
								return;
							}

							// The page being left is pushed onto the history only after onNext
							// accepts, so getPreviousPageID returns the page the user came from.
							// For example, going from page 1 to 2 to 3 leaves the history as [1,
							// 2].
							pageHistory.addElement(new Integer(currentPageID));

							Trace.logInfo("Wizard:onNext",
										  "Showing Next Page " + newPageID);
							//Show Next Page
							showPage(newPageID);
							Trace.logInfo("Wizard:onNext", "Done");
							return;
						}
					}

					Trace.logError("Wizard:onNext",
								   "Error - Current Page not found =" + currentPageID);
					setWizardButtons(wizardButtons);

				}
			}
			).start();
	}

	/**
	 * Called when the user presses back -> calls current page's onBack
	 * method.  If onBack returns an invalid page id then stay on the current page.
	 */
	void jButtonBack_actionPerformed(ActionEvent e)
	{
		//Grab the thread - so we don't block the UI.
		new Thread(new Runnable()
			{
				public void run()
				{
					pagesPanel.grabFocus();

					// Loop through the components of pages panel and find current page to show.
					Component[] components = pagesPanel.getComponents();
					for (int i = 0; i < components.length; i++)
					{
						InterfaceWizardPanel newWizardPage = (InterfaceWizardPanel)components[i];

						if (currentPageID == newWizardPage.getID())
						{
							// Disable Buttons
							int oldButtonSettings = wizardButtons;
							setWizardButtons(0);
							setCursor(Cursor.getPredefinedCursor(Cursor.
									WAIT_CURSOR));

							//  Call page back
							//
							Trace.logInfo("Wizard", "Calling page onBack");
							int newPageID = newWizardPage.onBack();
							Trace.logInfo("Wizard", "onBack returned page " + newPageID);
							setWizardButtons(oldButtonSettings);

							// If the next page id is not a valid page or is same page then
							// stay on the current page - In other words don't do anything
							if (newPageID == -1 || newPageID == currentPageID)
							{
								Trace.logInfo("Wizard",
											  "Previous Page " + newPageID +
											  " is same or invalid. Ignoring");
							}
							else
							{
								// One history entry is dropped per accepted back step; the size
								// check keeps a back step on an empty history from throwing.
								if (pageHistory.size() > 0)
									pageHistory.
										removeElementAt(pageHistory.
												size() - 1);

								Trace.logInfo("Wizard",
											  "Showing Previous Page " + newPageID);
								//Show Previous Page
								showPage(newPageID);
							}

							// Restore the cursor
							Trace.logInfo("Wizard",
										  "Re-enable Buttons (Old=" + oldButtonSettings + ")");
							setCursor(Cursor.getPredefinedCursor(Cursor.
									DEFAULT_CURSOR));
							return;
						}
					}
				}
			}
			).start();
	}

	/**
	 * Called when the user presses cancel -> calls current page's onDestroy for
	 * all pages then closes the wizard with canceled=true flag.
	 */
	void jButtonCancel_actionPerformed(ActionEvent e)
	{
		//Grab the thread - so we don't block the UI.
		new Thread(new Runnable()
			{
				public void run()
				{
					closeWizard(true);
				}
			}
			).start();
	}

	/**
	 * Close the wizard and fire the destroy event for all wizard pages.
	 * @param canceled True, if user canceled the wizard.
	 */
	public void closeWizard(boolean canceled)
	{
		// Disable buttons
		setWizardButtons(0);
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		// The cancel flag is set before the pages' onDestroy runs, so a page can call isCanceled
		// during its own cleanup.
		setCanceled(canceled);

		// Call onDestroy for every page.
		Component[] components = pagesPanel.getComponents();
		// onDestroy is called for every page, not only the ones the user visited.
		for (int i = 0; i < components.length; i++)
		{
			InterfaceWizardPanel newWizardPage = (InterfaceWizardPanel)components[i];
			newWizardPage.onDestroy();
		}

		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

		// Close the Wizard
		setVisible(false);
	}

	public boolean doEscape()
	{
		closeWizard(true);
		return true;
	}

	public synchronized boolean isCanceled()
	{ return canceled; }

	private synchronized void setCanceled(boolean newVal)
	{ canceled = newVal; }

	public int getPreviousPageID()
	{
		int prevPageID = -1;

		// With an empty history this returns -1, the same value the handlers treat as "stay on
		// this page".
		if (pageHistory.size() > 0)
			prevPageID = ((Integer)pageHistory.elementAt(pageHistory.size() -
					1)).intValue();

		return prevPageID;
	}

	/**
	 * Only interested in the escape key.
	 */
	void jpanelWizard_keyPressed(KeyEvent e)
	{
		int key = e.getKeyCode();

		// Ignore all control key combinations
		if (e.isControlDown() || e.isAltDown() || e.isShiftDown())
		{
			return;
		}

		switch (key)
		{
			case KeyEvent.VK_ESCAPE:
				//Grab the thread - so we don't block the UI.
				new Thread(new Runnable()
					{
						public void run()
						{
							closeWizard(true);
						}
					}
					).start();
				break;
		}
	}

	public void showBusyCursor()
	{
		SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				}
			});
	}

	public void showNormalCursor()
	{
		SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				}
			});
	}

	// Wizard Constants
	//
	public static final int WIZARD_ENABLE_NEXT = 2;
	public static final int WIZARD_ENABLE_FINISH = 4;
	public static final int WIZARD_ENABLE_DONE = 16;
	public static final int WIZARD_ENABLE_BACK = 1;
	public static final int WIZARD_ENABLE_CANCEL = 8;

	// Button names for setWizardButtons and setDefaultButton; each is the flag enabling that button.
	public static final int WIZARD_BUTTON_BACK = WIZARD_ENABLE_BACK;
	public static final int WIZARD_BUTTON_NEXT = WIZARD_ENABLE_NEXT;
	public static final int BUTTON_NEXT = WIZARD_ENABLE_NEXT;

	/**
	 * Enables or disables Finish, keeping the other buttons of the current set.
	 */
	public void setFinishEnabled(boolean enabled)
	{
		setWizardButtons(enabled ? (wizardButtons | WIZARD_ENABLE_FINISH) : (wizardButtons & ~WIZARD_ENABLE_FINISH));
	}

}
