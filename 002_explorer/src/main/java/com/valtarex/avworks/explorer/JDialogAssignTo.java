/*
 * Modal dialog that assigns one unit to a target of one of three kinds, picked in a combo box: a
 * site or a node under a site (shown as a tree), a location (shown as a flat list), or a folder
 * (shown as a tree). The constructor builds the starting tree, fills the combo box and selects the
 * entry for the given category, which runs the category listener that rebuilds the view. OK reads
 * the current selection and writes it through UnitsDb or CustomFoldersDb. It then copies the value
 * into the in-memory unitInfo and sets assigned, assignmentType and folderId, which the caller
 * reads after the dialog closes. rootNode backs the tree model and is emptied and refilled by both
 * tree builders on every category change.
 */
package com.valtarex.avworks.explorer;

import com.valtarex.avworks.services.BrowserHelper;
import com.valtarex.avworks.services.CustomFoldersDb;
import com.valtarex.avworks.services.UnitInfo;
import com.valtarex.avworks.services.UnitsDb;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionAlreadyExists;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.gui.components.ButtonPanel;
import com.valtarex.lib.gui.components.JComboBoxValtarex;
import com.valtarex.lib.gui.components.JListValtarex;
import com.valtarex.lib.gui.components.JTreeValtarex;
import com.valtarex.lib.gui.dialogs.JDialogCentered;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.util.Patch;
import com.valtarex.lib.util.ResourceManager;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

public class JDialogAssignTo extends JDialogCentered
{
	/**
	 * Shared by all instances; holds the localized labels, titles and messages used throughout the
	 * dialog.
	 */
	static ResourceManager resourceManager = ResourceManager
			.getManager("com.valtarex.avworks.explorer.Res");
	JPanel mainPanel = new JPanel();
	GridBagLayout mainLayout = new GridBagLayout();
	JLabel categoryLabel = new JLabel();
	JComboBoxValtarex categoryComboBox = new JComboBoxValtarex();
	JLabel targetLabel = new JLabel();
	JScrollPane treeScrollPane = new JScrollPane();
	JTreeValtarex tree = new JTreeValtarex();
	JPanel buttonPanel = new JPanel();
	GridBagLayout buttonLayout = new GridBagLayout();
	JButton okButton = new JButton();
	JButton cancelButton = new JButton();
	JButton helpButton = new JButton();
	JListValtarex list = new JListValtarex();
	/**
	 * Only indexes 0 and 1 are read; the constructor rejects any array whose length is not exactly
	 * two.
	 */
	String[] customFieldLabels;
	/**
	 * Uses 1 for site, 2 for location and 3 for folder, which is one more than the matching combo
	 * box index.
	 */
	int category = 0;

	/**
	 * Only the first element of the constructor's array is kept, and both the database writes and
	 * the in-memory updates apply to it alone.
	 */
	public UnitInfo unitInfo;

	private DefaultMutableTreeNode rootNode = null;

	/**
	 * Set to true when OK closes the dialog, which the caller can read after the modal dialog
	 * returns.
	 */
	public boolean assigned = false;
	DefaultListModel listModel = new DefaultListModel();
	String selectedName;
	public int assignmentType = 0; // 1=site, 2=location, 3=folder, 4=site and sub-site
	/**
	 * Set only when a unit is mapped to a folder.
	 */
	public String folderId;

	public JDialogAssignTo(Frame parent, String[] customFieldLabels,
			int category, final UnitInfo[] unitInfos) throws ExceptionConstructorFailed
	{
		super(parent, "", true);

		this.customFieldLabels = customFieldLabels;
		this.category = category;

		// Runs outside the try block, so an empty array throws ArrayIndexOutOfBoundsException
		// directly rather than ExceptionConstructorFailed.
		unitInfo = unitInfos[0];

		try
		{
			rootNode = new DefaultMutableTreeNode();

			DefaultTreeModel treeModel = new DefaultTreeModel(rootNode);
			DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
			// Non-opaque cells let the tree background set in jbInit show through behind each
			// label.
			renderer.setOpaque(false);
			renderer.setClosedIcon(BrandingInfo.getGroupSelectorPaneTreeViewClosedIcon());
			renderer.setOpenIcon(BrandingInfo.getGroupSelectorPaneTreeViewOpenIcon());
			renderer.setLeafIcon(BrandingInfo.getGroupSelectorPaneTreeViewLeafIcon());

			// Java Bean initialization.
			jbInit();
			tree.setRootVisible(false);

			// Only the site and folder categories are built here; the location category gets its
			// list from the combo listener.
			if(this.category == 1)
			{
				ExplorerTreeViewCreator.createCustomField1TreeView(rootNode,
						this.customFieldLabels[0], "", false);
			}

			if (this.category == 3)
			{
				try
				{
					ExplorerTreeViewCreator.createFoldersTreeView(rootNode, false);
				}
				catch (ExceptionRequestFailed e)
				{
					Trace.logError("JDialogAssignTo.constructor",
							"Unable to build Folders tree.", new ExceptionConstructorFailed());
				}
			}
			// The model is attached after the builders have filled rootNode, so the tree first
			// displays an already populated model.
			tree.setModel(treeModel);
			list.setModel(listModel);
			tree.setCellRenderer(renderer);

			getRootPane().setDefaultButton(okButton);

			pack();

			// Thrown inside the try, so the outer catch logs it and replaces it with a new
			// ExceptionConstructorFailed that carries no message.
			if(this.customFieldLabels.length != 2)
			{
				throw new ExceptionConstructorFailed(
						"Less than 3 Custom Field Labels supplied.");
			}

			categoryComboBox.addItem(this.customFieldLabels[0]);
			categoryComboBox.addItem(this.customFieldLabels[1]);
			categoryComboBox.addItem(resourceManager.getString("JDialogAssignTo_Folder"));

			ButtonPanel.equalize(buttonPanel);

			addKeyListener(new java.awt.event.KeyAdapter()
			{
				public void keyPressed(final KeyEvent e)
				{
					// Closes the dialog on whatever keys TableUtils treats as closing keys;
					// nothing is stored and assigned stays false.
					if(TableUtils.closeDialogKeyPressed(e))
					{
						dispose();
					}
				}
			});

			// combo box indexes are the category values minus one
			categoryComboBox.setSelectedIndex(this.category - 1);
		}
		catch (Exception e)
		{
			// Any exception during setup, such as a missing resource string in jbInit or a failed
			// sites tree build, ends up here.
			Trace.logError("JDialogAssignTo.constructor", "Constructor received exception");
			throw new ExceptionConstructorFailed();
		}

		categoryComboBox.requestFocus();
		new Patch().fixNonResizableDlg(this);
	}

	/**
	 * Sets up the components and their listeners and lays them out in a GridBagLayout. The combo
	 * box spans columns 1 and 2, the tree or list view sits in column 2 of row 1 and takes all
	 * extra space, and the buttons fill column 3 across three rows.
	 */
	private void jbInit() throws Exception
	{

		mainPanel.setLayout(mainLayout);

		categoryLabel.setText(resourceManager.getString("JDialogAssignTo_Category_"));
		targetLabel.setText(resourceManager.getString("JDialogAssignTo_Target_"));
		buttonPanel.setLayout(buttonLayout);

		okButton.setRolloverEnabled(true);
		okButton.setSelected(true);
		okButton.setText(resourceManager.getString("JDialogAssignTo_OK"));
		okButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(final ActionEvent e)
			{
				jButtonOK_actionPerformed();
			}
		});
		cancelButton.setText(resourceManager.getString("JDialogAssignTo_Cancel"));
		cancelButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(final ActionEvent e)
			{
				jButtonCancel_actionPerformed();
			}
		});
		// The mnemonic is the first character of a resource string, so that string must not be
		// empty.
		helpButton.setMnemonic(resourceManager.getString("JDialogAssignTo_single_char_3")
				.charAt(0));
		helpButton.setText(resourceManager.getString("JDialogAssignTo_Help"));
		helpButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(final ActionEvent e)
			{
				jButtonHelp_actionPerformed();
			}
		});

		setResizable(false);
		setTitle(resourceManager.getString("JDialogAssignTo_Assign_To"));
		treeScrollPane.setPreferredSize(new Dimension(180, 180));

		categoryComboBox.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(final ActionEvent e)
			{
				jComboBoxCategory_actionPerformed();
			}
		});

		tree.setBackground(UIManager.getColor("Tree.background"));
		tree.setShowsRootHandles(true);

		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

		getContentPane().add(mainPanel);
		mainPanel.add(categoryLabel,
				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.NONE, new Insets(12, 12, 11, 11), 0, 0));
		mainPanel.add(categoryComboBox,
				new GridBagConstraints(1, 0, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
						GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 11), 0, 0));
		mainPanel.add(targetLabel,
				new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.NONE, new Insets(0, 12, 0, 0), 0, 0));
		mainPanel.add(treeScrollPane,
				new GridBagConstraints(2, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.BOTH, new Insets(0, 0, 11, 11), 0, 0));
		// The viewport holds one view at a time; jComboBoxCategory_actionPerformed swaps between
		// this tree and the location list.
		treeScrollPane.getViewport().add(tree, null);
		mainPanel.add(buttonPanel,
				new GridBagConstraints(3, 0, 1, 3, 0.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
		buttonPanel.add(okButton,
				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH,
						GridBagConstraints.HORIZONTAL, new Insets(12, 0, 5, 11), 0, 0));
		buttonPanel.add(cancelButton,
				new GridBagConstraints(0, 1, 1, 1, 0.0, 1.0, GridBagConstraints.NORTH,
						GridBagConstraints.NONE, new Insets(0, 0, 0, 11), 0, 0));
		buttonPanel.add(helpButton,
				new GridBagConstraints(0, 2, 1, 1, 0.0, 1.0, GridBagConstraints.NORTH,
						GridBagConstraints.NONE, new Insets(0, 0, 0, 11), 0, 0));
	}

	/**
	 * Stores the selected target for unitInfo. Each missing selection or storage failure returns
	 * with the dialog still open and assigned still false. Only a successful write updates
	 * unitInfo, sets assigned and the type, and closes the dialog.
	 */
	void jButtonOK_actionPerformed()
	{
		int categoryIndex = categoryComboBox.getSelectedIndex();
		UnitInfo[] unitInfoArray = new UnitInfo[1];
		unitInfoArray[0] = unitInfo;

		// Index 1 shows the location list, so the selection comes from the list and not from the
		// tree.
		if(categoryIndex == 1) // if Location type selected
		{
			String locationName = (String) list.getSelectedValue();
			// if null, return
			if (locationName == null)
			{
				Message.show(this, resourceManager.getString("JDialogAssignTo_Unit_is_not_assigned")); //$NON-NLS-1$
				return;
			}

			try
			{
				// The database is written first; unitInfo is changed only once that write
				// succeeds, so a failed request leaves both unchanged.
				UnitsDb.setCustomField3(unitInfoArray, locationName);
			}
			catch (ExceptionRequestFailed e)
			{
				Trace.logError("JDialogAssignTo.jButtonOK_actionPerformed",
						"Unable to store UnitInfo in Location " + locationName + " "
								+ e.getMessage());
				return;
			}

			unitInfo.setCustomField3(locationName);
			assigned = true;
			assignmentType = 2;
			dispose();
			return;
		}

		GspTreeNodeInfo treeNodeInfo = null;
		DefaultMutableTreeNode node;

		tree.setShowsRootHandles(true);

		// Get the selected tree node
		synchronized(rootNode)
		{
			node = (DefaultMutableTreeNode) (tree.getLastSelectedPathComponent());

			if(node == null)
			{
				Message.show(this, resourceManager.getString("JDialogAssignTo_Unit_is_not_assigned")); //$NON-NLS-1$
				return;
			}
			else
			{
				// Assumes every node in the tree carries a GspTreeNodeInfo as its user object.
				treeNodeInfo = (GspTreeNodeInfo) node.getUserObject();
			}
		}

		// For a site node of any type other than 9 or 11, nothing is stored. Control falls through
		// to the end, which sets assigned and closes the dialog with assignmentType left as it
		// was.
		if(categoryIndex == 0) // site
		{
			// a top-level site node
			if(treeNodeInfo.getType() == 9)
			{
				selectedName = treeNodeInfo.getName();

				// Store group membership in UnitInfo storage.
				try
				{
					UnitsDb.setCustomField1(unitInfoArray, selectedName);
				}
				catch (ExceptionRequestFailed e)
				{
					Trace.logError("JDialogAssignTo.jButtonOK_actionPerformed",
							"Unable to update UnitsDb with modified UnitInfo.");
					return;
				}

				unitInfo.setCustomField1(selectedName);
				assigned = true;
				assignmentType = 1;
				dispose();
				return;
			}
			// a node below a site: store the parent site and this node
			else if(treeNodeInfo.getType() == 11)
			{
				// Stores the parent's name in custom field 1 and this node's name in field 2. For
				// example, a node "Bldg A" under site "North" gives field1 = North and field2 =
				// Bldg A.
				GspTreeNodeInfo parentNodeInfo = (GspTreeNodeInfo) ((DefaultMutableTreeNode) node.getParent())
						.getUserObject();
				try
				{
					UnitsDb.setCustomField1AndCustomField2(unitInfoArray, parentNodeInfo.getName(),
							treeNodeInfo.getName());
				}
				catch (ExceptionRequestFailed e)
				{
					Trace.logError("JDialogAssignTo.jButtonOK_actionPerformed",
							"Unable to update UnitsDb with modified UnitInfo.");
					return;
				}


				unitInfo.setCustomField1(parentNodeInfo.getName());
				unitInfo.setCustomField2(treeNodeInfo.getName());
				assigned = true;

				assignmentType = 4;

				dispose();
				return;
			}
		}

		if(categoryIndex == 2) //Folders
		{
			tree.setShowsRootHandles(false);

			// Store group membership in CustomFoldersDb
			String folderId = (String)treeNodeInfo.getValue("FOLDER ID");

			// Appliances and servers go through separate mapping calls; both branches record the
			// same type 3 and folder id on success.
			if(unitInfo.isAppliance())
			{
				try
				{
					CustomFoldersDb.mapAppliance(Integer.parseInt(folderId),
							unitInfo.getID());
				}
				catch (ExceptionAlreadyExists e)
				{
					// An existing mapping is reported to the user with the appliance name filled
					// into both placeholders of the message, and the dialog stays open.
					Trace.logError("JDialogAssignTo.jButtonOK_actionPerformed",
							"Unable to Map Appliance to Folder - Mapping already exists "
									+ e.getMessage());

					String message = MessageFormat
							.format(
									resourceManager.getString("JDialogAssignTo_Unable_to_Assign"), new Object[] { //$NON-NLS-1$
											BrandingInfo.getApplianceNameSingular(),
											BrandingInfo.getApplianceNameSingular()
									});
					Message.show(this, message);
					return;
				}
				catch (ExceptionRequestFailed e)
				{
					Trace.logError("JDialogAssignTo.jButtonOK_actionPerformed",
							"Unable to Map Appliance to Folder - Request Failed "
									+ e.getMessage());
					return;
				}
				assignmentType = 3;
				this.folderId = folderId;
			}
			else
			{
				try
				{
					CustomFoldersDb.mapServer(Integer.parseInt(folderId), unitInfo.getID());
				}
				catch (ExceptionAlreadyExists e)
				{
					// Same handling as for appliances, with the server name filled into both
					// placeholders.
					Trace.logError("JDialogAssignTo.jButtonOK_actionPerformed",
							"Unable to Map Server to Folder - Mapping already exists "
									+ e.getMessage());

					String message = MessageFormat
							.format(
									resourceManager.getString("JDialogAssignTo_Unable_to_Assign1"), new Object[] { //$NON-NLS-1$
											BrandingInfo.getServerNameSingular(),
											BrandingInfo.getServerNameSingular()
									});
					Message.show(this, message);
					return;
				}
				catch (ExceptionRequestFailed e)
				{
					Trace.logError("JDialogAssignTo.jButtonOK_actionPerformed",
							"Unable to Map Server to Folder " + e.getMessage());
					return;
				}
				assignmentType = 3;
				this.folderId = folderId;
			}
		}

		// Reached after a successful folder mapping, or after a site node of any other type.
		assigned = true;
		dispose();
	}

	void jButtonCancel_actionPerformed()
	{
		dispose();
	}

	// rebuild the target view for the selected category
	void jComboBoxCategory_actionPerformed()
	{
		// Index 1 shows the list, and indexes 0 and 2 rebuild rootNode and show the tree.
		int selectedIndex = categoryComboBox.getSelectedIndex(); // get the category selection
		if(selectedIndex == 1) // Location
		{
			// change the scroll pane to list
			treeScrollPane.getViewport().add(list, null);
			// fill the list with the known locations
			try
			{
				// When no locations are returned, the method leaves early and the list keeps
				// whatever entries it had before.
				String[] locations = UnitsDb.getUniqueCustomField3Values();
				if(locations == null || locations.length == 0)
				{
					return;
				}
				listModel.removeAllElements();
				for(int i = 0; i < locations.length; i++)
				{
					listModel.addElement(locations[i]);
				}

			}
			catch (ExceptionRequestFailed e)
			{
				Trace.logError("JDialogAssignTo.jComboBoxCategory_actionPerformed",
						"Unable to get Locations from UnitsDb.");
				return;
			}
			return;
		}
		// Only the node is changed here, so the model fires no events; updateUI at the end is what
		// refreshes the display.
		rootNode.removeAllChildren();

		// Building new tree according to selected option
		if(selectedIndex == 0)
		{
			try
			{
				ExplorerTreeViewCreator.createCustomField1TreeView(rootNode,
						this.customFieldLabels[0], "", false);
			}
			catch (ExceptionRequestFailed e)
			{
				Trace.logError("JDialogAssignTo.jComboBoxCategory_actionPerformed",
						"Unable to build Sites tree.");
				// Returning here skips the viewport switch, so the view that was showing before
				// stays in place over the now empty root.
				return;
			}
		}
		else if(selectedIndex == 2) //Folders
		{
			try
			{
				ExplorerTreeViewCreator.createFoldersTreeView(rootNode, false);
			}
			catch (ExceptionRequestFailed e)
			{
				Trace.logError("JDialogAssignTo.jComboBoxCategory_actionPerformed",
						"Unable to build Folders tree.");
				return;
			}
		}

		treeScrollPane.getViewport().add(tree, null);
		// Reinstalls the tree UI so it redraws from the rebuilt rootNode children.
		tree.updateUI();
	}

	/**
	 * Loads the Help bundle and opens the page named by key IDH_ASSIGN_TO. If the bundle fails to
	 * load, the error is logged and nothing is shown.
	 */
	void jButtonHelp_actionPerformed()
	{
		ResourceBundle helpResources = null;
		try
		{
			Trace.logInfo("Help", //$NON-NLS-1$
					"Loading Help.properties resource bundle"); //$NON-NLS-1$
			helpResources = ResourceBundle.getBundle("com.valtarex.avworks.explorer.Help");
			Trace.logInfo("Help", "Successfully loaoded Help.properties"); //$NON-NLS-1$ //$NON-NLS-2$

		}
		catch (Exception e)
		{
			Trace.logError("Help", //$NON-NLS-1$
					"FAILED TO LOAD com.valtarex.avworks.explorer.Help"); //$NON-NLS-1$
		}

		if (helpResources == null)
		{
			return;
		}

		// The cast requires the owner passed to the constructor to be a JFrame.
		BrowserHelper.showHelpPage((JFrame) this.getOwner(), helpResources
				.getString("IDH_ASSIGN_TO")); //$NON-NLS-1$
	}
}
