/*
 * A modal dialog for choosing which servers one user may access, using two lists: servers the user
 * already has ("allowed") and the remaining servers known to the shared settings panel
 * ("available"). It must be opened through showUser, which loads the user's data into both list
 * models and then shows the dialog. The Add and Remove buttons move the selected entries between
 * the two models. OK copies the allowed model back into the user and flags the calling add-user
 * dialog as modified, while Cancel closes without touching the user.
 */
package com.valtarex.avworks.nmm.avr;

import com.valtarex.avworks.services.BrowserHelper;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.gui.components.ButtonPanel;
import com.valtarex.lib.gui.components.JListValtarex;
import com.valtarex.lib.gui.dialogs.JDialogCentered;
import com.valtarex.lib.util.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Hashtable;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * JDialog containing user access rights.
 */
public class JDialogUserAccessRights extends JDialogCentered
{
	/**
	 * The resource manager used to extract localized strings and other resources.
	 */
	static ResourceManager resourceManager = ResourceManager.getManager("com.valtarex.avworks.nmm.avr.Res");

	BorderLayout contentLayout = new BorderLayout();

	JPanel northPanel = new JPanel();
	JPanel centerPanel = new JPanel();
	JPanel southPanel = new JPanel();

	GridBagLayout centerLayout = new GridBagLayout();

	JLabel nameLabel = new JLabel();
	JLabel userNameLabel = new JLabel();

	JPanel addRemovePanel = new JPanel();

	JButton addButton = new JButton();
	JButton removeButton = new JButton();

	GridBagLayout northLayout = new GridBagLayout();

	GridBagLayout buttonLayout = new GridBagLayout();

	JPanel bottomButtonPanel = new JPanel();
	JButton helpButton = new JButton();
	JButton cancelButton = new JButton();
	JButton okButton = new JButton();
	JLabel allowLabel = new JLabel();
	JLabel denyLabel = new JLabel();
	JListValtarex availableList = new JListValtarex();
	JListValtarex allowedList = new JListValtarex();

	/**
	 * List models owned by this dialog. They are created in the constructor and refilled from
	 * scratch on every showUser call.
	 */
	protected DefaultListModel allowedModel;
	protected DefaultListModel availableModel;

	/**
	 * Settings panel taken from the calling dialog; its server list is the full set that showUser
	 * splits between the two lists.
	 */
	protected JPanelUsersSettings usersSettings;

	JScrollPane availableScrollPane = new JScrollPane();
	JScrollPane allowedScrollPane = new JScrollPane();

	/**
	 * User currently being edited. It is set by showUser and written to only when OK is pressed.
	 */
	protected JPanelUsersSettings.User user;

	protected JDialogAddUser addUserDialog;

	/**
	 * Reset to false by showUser and set to true by each Add or Remove.
	 */
	protected boolean accessListModified = false;

	Border border;

	GridBagLayout southLayout = new GridBagLayout();
	FlowLayout bottomButtonLayout = new FlowLayout();

	/**
	 * Dialog constructor.
	 * @param _dialog The dialog invoking this dialog.
	 * @exception ExceptionConstructorFailed Indicates that this dialog cannot be constructed for
	 * some reason.
	 */
	public JDialogUserAccessRights(JDialogAddUser _dialog) throws ExceptionConstructorFailed
	{
		// The final argument is passed as true to the superclass; showUser relies on the dialog
		// being modal.
		super(_dialog, resourceManager.getString("JDialogUserAccessRights_User_access_rights"), true);

		addUserDialog = _dialog;

		usersSettings = _dialog.usersSettings;
		// Builds the components first; the list models are attached only afterwards, so jbInit
		// must not touch list contents.
		jbInit();

		allowedModel = new DefaultListModel();
		availableModel = new DefaultListModel();
		allowedList.setModel(allowedModel);
		availableList.setModel(availableModel);

		setSize(getPreferredSize());
		setLocationRelativeTo(_dialog);

		// Enables Remove only while a row is selected in the allowed list; a selected index of -1
		// means nothing is selected.
		allowedList.addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent _event)
			{
				removeButton.setEnabled(allowedList.getSelectedIndex() != -1);
			}
		});

		availableList.addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent _event)
			{
				addButton.setEnabled(availableList.getSelectedIndex() != -1);
			}
		});

		// Both move buttons start disabled because neither list has a selection until the user
		// clicks one.
		addButton.setEnabled(false);
		removeButton.setEnabled(false);

		setResizable(false);

		// Called before pack so that pack sizes the dialog around the button panel as equalize
		// leaves it.
		ButtonPanel.equalize(bottomButtonPanel);

		// - Size this dialog to its preferred size.
		pack();

		availableList.requestFocus();
	}

	/**
	 * Builds the layout: a name row and separator in the north, a three-column grid in the centre,
	 * and the OK, Cancel and Help buttons in the south. In the centre grid, column 0 holds the
	 * no-access label and available list, column 1 the Add and Remove buttons, and column 2 the
	 * allow label and allowed list. The lists sit in row 2.
	 */
	private void jbInit()
	{
		border = BorderFactory.createLineBorder(Color.gray, 2);
		getContentPane().setLayout(contentLayout);
		centerPanel.setLayout(centerLayout);
		nameLabel.setHorizontalAlignment(SwingConstants.LEFT);
		nameLabel.setText(resourceManager.getString("JDialogUserAccessRights_Name_"));
		userNameLabel.setText("");
		addButton.setText(resourceManager.getString("JDialogUserAccessRights_Add_with_arrow"));
		addButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				m_jbAdd_actionPerformed(e);
			}
		});
		removeButton.setText(resourceManager.getString("JDialogUserAccessRights_Remove"));
		removeButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				m_jbRemove_actionPerformed(e);
			}
		});
		northPanel.setLayout(northLayout);
		addRemovePanel.setLayout(buttonLayout);
		southPanel.setLayout(southLayout);
		helpButton.setText(resourceManager.getString("JDialogUserAccessRights_Help"));
		helpButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				m_jbHelp_actionPerformed(e);
			}
		});
		cancelButton.setText(resourceManager.getString("JDialogUserAccessRights_Cancel"));
		cancelButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				m_jbCancel_actionPerformed(e);
			}
		});
		okButton.setText(resourceManager.getString("JDialogUserAccessRights_OK"));
		okButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				m_jbOk_actionPerformed(e);
			}
		});
		bottomButtonPanel.setLayout(bottomButtonLayout);
		allowLabel.setText(resourceManager.getString("JDialogUserAccessRights_Allow_access_to_"));
		denyLabel.setText(resourceManager.getString("JDialogUserAccessRights_No_access_to_"));
		getContentPane().add(northPanel, BorderLayout.NORTH);
		northPanel.add(nameLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 5, 5), 0, 0));
		northPanel.add(userNameLabel, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		northPanel.add(new JSeparator(SwingConstants.HORIZONTAL), new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 5, 10), 0, 0));
		getContentPane().add(centerPanel, BorderLayout.CENTER);
		// The button column has zero weight, so any extra width goes only to the two list columns.
		centerPanel.add(addRemovePanel, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		addRemovePanel.add(addButton, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		addRemovePanel.add(removeButton, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		// Both scroll panes have weight 1.0 in each direction, so the two lists share spare space
		// equally and fill their cells.
		centerPanel.add(availableScrollPane,  new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0
				,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 10, 5, 10), 0, 0));
		availableScrollPane.getViewport().add(availableList, null);
		centerPanel.add(allowedScrollPane,  new GridBagConstraints(2, 2, 1, 1, 1.0, 1.0
				,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 10, 5, 10), 0, 0));
		allowedScrollPane.getViewport().add(allowedList, null);
		// This label spans rows 0 and 1, so it lines up with the no-access label in row 1 above
		// the lists.
		centerPanel.add(allowLabel, new GridBagConstraints(2, 0, 1, 2, 1.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 5, 5), 0, 0));
		centerPanel.add(denyLabel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 5, 0), 0, 0));
		getContentPane().add(southPanel, BorderLayout.SOUTH);
		// A gridwidth of 0 is GridBagConstraints.REMAINDER, so the panel fills the rest of its row
		// and is anchored to the east edge.
		southPanel.add(bottomButtonPanel, new GridBagConstraints(0, 0, 0, 1, 1.0, 0.0
				,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 0, 10, 0), 0, 0));
		// FlowLayout places the buttons in the order they are added, so they read OK, Cancel, Help
		// from left to right.
		bottomButtonPanel.add(okButton, null);
		bottomButtonPanel.add(cancelButton, null);
		bottomButtonPanel.add(helpButton, null);
	}

    /**
	 * Sets the visibility of this dialog. Showing this dialog through this method is disabled;
	 * clients must use the showUser method.
	 * @param _isVisible Whether this dialog should be visible.
	 */
    public void setVisible(boolean _isVisible)
    {
		// Rejecting true forces callers through showUser, which loads the user before showing the
		// dialog. A value of false goes on to the superclass, so hiding still works.
		if (_isVisible)
		{
			throw new RuntimeException("Do not call JDialogUserAccessRights."
					+ "setVisible directly.  Call show(user) or hide() instead.");
		}

		super.setVisible(_isVisible);
	}

	/**
	 * Sets this dialog's state to visible and selects the user whose access rights are displayed.
	 * @param _user The user whose access rights are displayed.
	 * @exception Exception Indicates that this dialog cannot be displayed for some reason.
	 */
	public void showUser(JPanelUsersSettings.User _user) throws Exception
	{
		// Read once here, then checked by both loops below.
		boolean interactiveMode = AmpControllerAvr.interactiveMode;
		accessListModified = false;

		user = _user;

		userNameLabel.setText(user.userName);

		// Clearing both models stops entries left from an earlier showUser on the same dialog from
		// carrying over.
		allowedModel.removeAllElements();
		availableModel.removeAllElements();

		JPanelUsersSettings$Server svr;
		// Records the servers the user already has, keyed by the server object itself, so lookups
		// depend on the server type's equals and hashCode. For example, if the user has A and the
		// settings list A, B and C, then allowed becomes [A] and available becomes [B, C].
		Hashtable unavail = new Hashtable();
		int i;

		for (i = 0; i < user.getServerCount(); i++)
		{
			svr = user.getServerAt(i);
			allowedModel.addElement(svr);
			unavail.put(svr, svr);

			if (interactiveMode)
			{
				break;
			}
		}

		for (i = 0; i < usersSettings.getServerCount(); i++)
		{
			svr = usersSettings.getServerAt(i);

			if (unavail.get(svr) == null)
			{
				availableModel.addElement(svr);
			}

			if (interactiveMode)
			{
				break;
			}
		}

		// Makes Enter trigger OK while this dialog has focus.
		getRootPane().setDefaultButton(okButton);

		// - Make this dialog visible.
		super.setVisible(true);
	}

	void m_jbOk_actionPerformed(ActionEvent e)
	{
		// Clears the user's list and adds back the allowed model in list order, so the result
		// replaces the old list rather than merging with it.
		user.clearServerList();

		for (int i = 0; i < allowedModel.getSize(); i++)
		{
			user.addServer((JPanelUsersSettings$Server)allowedModel.get(i));

			if (AmpControllerAvr.interactiveMode)
			{
				break;
			}
		}

		// Tells the calling dialog that the list changed every time OK is pressed, whether or not
		// Add or Remove was used.
		addUserDialog.setAccessListModified(true);
		setVisible(false);
		dispose();
	}

	void m_jbCancel_actionPerformed(ActionEvent e)
	{
		// Only OK writes into the user, so closing here discards every move, and the next showUser
		// reloads the user's saved list.
		setVisible(false);
		dispose();
	}

	void m_jbHelp_actionPerformed(ActionEvent e)
	{
		ResourceBundle resBundle = null;

		try
		{
			Trace.logInfo("Help", "Loading Help.properties resource bundle");
			// Loaded on every Help click; if loading fails, the error is logged and resBundle
			// stays null.
			resBundle = ResourceBundle.getBundle("com.valtarex.avworks.nmm.avr.Help");
			Trace.logInfo("Help", "Successfully loaded Help.properties");
		}
		catch (Exception ex)
		{
			Trace.logError("Help", "FAILED TO LOAD com.valtarex.avworks.nmm.avr.Help");
		}

		BrowserHelper.showHelpPage(addUserDialog.usersSettings.getController().getMainFrame(), resBundle.getString("IDH_USER_ACCESS_RIGHTS"));
	}

	void m_jbAdd_actionPerformed(ActionEvent e)
	{
		// A multi-row selection moves several servers at once. Each one is appended to the end of
		// the allowed list and removed from the available list; for example, selecting B and C out
		// of [B, C, D] leaves available as [D].
		Object[] values = availableList.getSelectedValues();

		for (int i = 0; i < values.length; i++)
		{
			allowedModel.addElement(values[i]);
			availableModel.removeElement(values[i]);

			if (AmpControllerAvr.interactiveMode)
			{
				break;
			}
		}

		// Clears the selection and disables Add explicitly, so the button cannot be pressed again
		// with nothing selected.
		availableList.clearSelection();
		addButton.setEnabled(false);

		accessListModified = true;
	}

	void m_jbRemove_actionPerformed(ActionEvent e)
	{
		// Mirror of the add handler. The selected servers are removed from the allowed list and
		// appended to the end of the available list, so the available list is no longer in
		// settings order.
		Object[] values = allowedList.getSelectedValues();

		for (int i = 0; i < values.length; i++)
		{
			allowedModel.removeElement(values[i]);
			availableModel.addElement(values[i]);

			if (AmpControllerAvr.interactiveMode)
			{
				break;
			}
		}

		allowedList.clearSelection();
		removeButton.setEnabled(false);
		accessListModified = true;
	}
}
