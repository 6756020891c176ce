package com.valtarex.avworks.explorer;

import com.valtarex.avworks.services.AVWorksBranding;
import com.valtarex.avworks.services.AVWorksEventBroadcaster;
import com.valtarex.avworks.services.AVWorksService;
import com.valtarex.avworks.services.ActionItem;
import com.valtarex.avworks.services.ApplianceInfo;
import com.valtarex.avworks.services.CustomFieldLabelsDb;
import com.valtarex.avworks.services.InterfaceAVWorksNMM;
import com.valtarex.avworks.services.NmmDb;
import com.valtarex.avworks.services.OptionsDb;
import com.valtarex.avworks.services.ProductInfo;
import com.valtarex.avworks.services.ProductsDb;
import com.valtarex.avworks.services.UnitInfo;
import com.valtarex.avworks.services.UnitsDb;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.exceptions.ExceptionNotSupported;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.gui.components.JButtonTask;
import com.valtarex.lib.gui.dialogs.JOptionPaneFixedSize;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.gui.propsheet.JDialogPropertySheet;
import com.valtarex.lib.util.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The Explorer's main window and the program's start. The left pane is the group tree of the
 * current view (1 appliances, 2 servers, 3 custom field 1, 4 folders), the right pane the unit
 * list filtered by the selected tree node, with the task buttons of the selected unit beside it.
 * The window takes its data from the database through the services and follows the changes
 * broadcast by AVWorksEventBroadcaster.
 */
public class JFrameExplorer extends JFrame
{
	/** String bundle of the explorer */
	static ResourceManager resourceManager = ResourceManager.getManager("com.valtarex.avworks.explorer.Res");

	/** shows debug-only details (read by the property tabs) */
	static boolean debugFlag = false;

	/** events the window listens to: every unit, label, folder and database event but 1 and 10 */
	static final int[] EVENTS = { 2, 3, 4, 5, 6, 7, 8, 9, 11, 12, 13 };

	/** the main window of the program */
	private static JFrameExplorer mainFrame = null;

	// ---------------------------------------------------------------- tree and list
	JTree groupTree;
	DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode();
	JTable unitTable = new JTable();
	AbstractTableModelUnitList unitListModel;
	JScrollPane groupSelectorPane;
	TreeSelectionListener treeSelectionListener;
	ListSelectionListener dataSelectionListener;
	/** 1 appliances, 2 servers, 3 custom field 1, 4 folders */
	int viewType = 1;

	// ---------------------------------------------------------------- status and search
	JLabel statusLabel = new JLabel(" ");
	JLabel nodeStatusLabel = new JLabel(" ");
	String savedStatusText = "";
	JTextField searchField = new JTextField();
	JButton searchButton = new JButton();

	// ---------------------------------------------------------------- menus
	JMenuBar menuBar = new JMenuBar();
	JMenu fileMenuItem;
	JMenuItemStatus loadMenuItem;
	JMenuItemStatus saveMenuItem;
	/** status text of the current view */
	JLabel unitViewMenu = new JLabel(" ");
	JMenuItemStatus customField1ViewMenuItem;
	JMenuItemStatus assignToMenuItem;
	JMenu actionsMenu;

	// ---------------------------------------------------------------- actions
	Action actionViewGroupAppliances;
	Action actionViewGroupServers;
	Action actionViewGroupCustomField1;
	Action actionViewGroupFolders;
	Action actionAssignToServer;
	Action actionAssignToClient;
	private Action actionNewFolder;
	private Action actionRename;
	private Action actionDelete;
	private Action actionAssignTo;
	private Action actionProperties;
	private ViewSelector viewSelector;
	private JPanel taskPane = new JPanel();

	// ---------------------------------------------------------------- state
	private final Object unitsDbLock = new Object();
	private final Object closeLock = new Object();
	private boolean closeRequested = false;
	private Frame activeFrame = this;
	private JFrameExplorer$ExplorerEventListenerInterface eventListener;
	private int actionCount = 0;
	private int applyInfoCount = 0;
	private int busyCount = 0;
	private boolean assignToRunning = false;
	private boolean propertiesRunning = false;
	/** the component driving the current change of the unit selection */
	private Component currentTreeComponent;
	/** the tree or the list, whichever had the focus last */
	private Component focusedComponent;
	/** custom field labels 1 to 3, singular and plural */
	private String[] labelsSingular = new String[3];
	private String[] labelsPlural = new String[3];

	// type-ahead of the unit list
	private String typedText = "";
	private int typingCountdown = 10;

	// drag and drop
	private Cursor dragCursor;
	private DragSourceContext dragSourceContext;
	private Image dragImage;
	private Point dragHotSpot = new Point(0, 0);
	private Image dropImage;
	private Point dropHotSpot = new Point(0, 0);
	private Point lastDragPoint;
	private String draggedUnitName = "";
	private Rectangle highlightedRow;
	private DragSourceListener dragSourceListener;

	/**
	 * Starts logging and the services, builds the main window, registers its event listener and
	 * loads the database into it, which installs the new products and the NMMs.
	 */
	public static void main(String[] args)
	{
		Trace.startLogging(null);
		Trace.logInfo("JFrameExplorer", "Starting " + AVWorksBranding.getProductName());

		try
		{
			AVWorksService.start();
		}
		catch (ExceptionRequestFailed e)
		{
			Trace.logError("JFrameExplorer", "Unable to start the services", e);
			Message.show(null, resourceManager.getString("JFrameExplorer_Could_not_start_the_services"));
			System.exit(1);
			return;
		}

		final JFrameExplorer[] frame = new JFrameExplorer[1];
		try
		{
			SwingUtilities.invokeAndWait(new Runnable()
			{
				public void run()
				{
					frame[0] = new JFrameExplorer();
					frame[0].setVisible(true);
				}
			});
		}
		catch (Exception e)
		{
			Trace.logError("JFrameExplorer", "Unable to build the main window", e);
			AVWorksService.shutdown();
			System.exit(1);
			return;
		}

		try
		{
			AVWorksEventBroadcaster.addListener(frame[0].getEventListener(), EVENTS);
		}
		catch (ExceptionInvalidArgument e)
		{
			Trace.logError("JFrameExplorer", "Unable to register the event listener", e);
		}

		// the listener reads the database into the window, installs products and NMMs
		AVWorksEventBroadcaster.fireDatabaseLoadedEvent();
	}

	/**
	 * Builds the window; the data comes with the first DATABASE_LOADED event.
	 */
	public JFrameExplorer()
	{
		super();
		mainFrame = this;
		currentTreeComponent = unitTable;
		eventListener = new JFrameExplorer$ExplorerEventListenerInterface(this);
		setTitle(AVWorksBranding.getProductName());
		try
		{
			setIconImage(AVWorksBranding.getApplicationIcon().getImage());
		}
		catch (Exception e)
		{
			Trace.logInfo("JFrameExplorer", "no application icon");
		}
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				new Thread(new CloseFrameTask(JFrameExplorer.this), "CloseFrameTask").start();
			}
		});

		for (int i = 0; i < 3; i++)
		{
			labelsSingular[i] = defaultLabel(i, true);
			labelsPlural[i] = defaultLabel(i, false);
		}

		createActions();
		createTree();
		createTable();
		createMenus();
		layoutWindow();
		enableDisableActions();
		setSize(900, 600);
		setLocationRelativeTo(null);
	}

	// =================================================================== construction

	private void createActions()
	{
		actionViewGroupAppliances = new ViewAction(1, BrandingInfo.getApplianceNamePlural());
		actionViewGroupServers = new ViewAction(2, BrandingInfo.getServerNamePlural());
		actionViewGroupCustomField1 = new ViewAction(3, labelsPlural[0]);
		actionViewGroupFolders = new ViewAction(4, resourceManager.getString("JFrameExplorer_Folders"));

		actionAssignToServer = new TaskAction(resourceManager.getString("JFrameExplorer_Assign_To_Server"))
		{
			void perform()
			{
				doActionAssignTo();
			}
		};
		actionAssignToClient = new TaskAction(resourceManager.getString("JFrameExplorer_Assign_To_Client"))
		{
			void perform()
			{
				doActionAssignTo();
			}
		};
		actionNewFolder = new TaskAction(resourceManager.getString("JFrameExplorer_New_Folder"))
		{
			void perform()
			{
				startTask(new JFrameExplorerNewFolderAction(JFrameExplorer.this), "NewFolder");
			}
		};
		actionRename = new TaskAction(resourceManager.getString("JFrameExplorer_Rename"))
		{
			void perform()
			{
				if (focusedComponent == groupTree)
					startTask(new RenameTreeNodeTask(JFrameExplorer.this), "RenameTreeNode");
				else
					startTask(new RenameUnitTask(JFrameExplorer.this), "RenameUnit");
			}
		};
		actionDelete = new TaskAction(resourceManager.getString("JFrameExplorer_Delete"))
		{
			void perform()
			{
				deleteFromView(JFrameExplorer.this);
			}
		};
		actionAssignTo = new TaskAction(resourceManager.getString("JFrameExplorer_Assign_To"))
		{
			void perform()
			{
				doActionAssignTo();
			}
		};
		actionProperties = new TaskAction(resourceManager.getString("JFrameExplorer_Properties_"))
		{
			void perform()
			{
				synchronized (closeLock)
				{
					if (propertiesRunning)
						return;
					propertiesRunning = true;
				}
				startTask(new ViewPropertiesTask(JFrameExplorer.this), "ViewProperties");
			}
		};
	}

	private void createTree()
	{
		groupTree = new JTree(new DefaultTreeModel(rootNode));
		groupTree.setRootVisible(true);
		groupTree.getSelectionModel().setSelectionMode(javax.swing.tree.TreeSelectionModel.SINGLE_TREE_SELECTION);
		DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
		renderer.setClosedIcon(BrandingInfo.getGroupSelectorPaneTreeViewClosedIcon());
		renderer.setOpenIcon(BrandingInfo.getGroupSelectorPaneTreeViewOpenIcon());
		renderer.setLeafIcon(BrandingInfo.getGroupSelectorPaneTreeViewLeafIcon());
		groupTree.setCellRenderer(renderer);
		treeSelectionListener = new TreeSelectionListener()
		{
			public void valueChanged(TreeSelectionEvent e)
			{
				applyTreeSelection();
			}
		};
		groupTree.addTreeSelectionListener(treeSelectionListener);
		groupTree.addKeyListener(new JFrameExplorerDeleteKeyListener(this));
		groupTree.addFocusListener(new FocusAdapter()
		{
			public void focusGained(FocusEvent e)
			{
				focusedComponent = groupTree;
				enableDisableActions();
			}
		});
		groupTree.addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				maybeShowPopup(e, groupTree);
			}

			public void mouseReleased(MouseEvent e)
			{
				maybeShowPopup(e, groupTree);
			}
		});
		new DropTarget(groupTree, DnDConstants.ACTION_COPY_OR_MOVE,
			new JFrameExplorer$TreeGroupDropTargetListener(this, null), true);
		groupSelectorPane = new JScrollPane(groupTree);
	}

	private void createTable()
	{
		try
		{
			unitListModel = new AbstractTableModelUnitList(unitTable);
		}
		catch (Exception e)
		{
			Trace.logError("JFrameExplorer", "Unable to create the unit list", e);
		}
		unitTable.setModel(unitListModel);
		unitTable.setShowGrid(false);
		unitTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		dataSelectionListener = new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				if (!e.getValueIsAdjusting())
					new SelectionChangedTask(JFrameExplorer.this).run();
			}
		};
		unitTable.getSelectionModel().addListSelectionListener(dataSelectionListener);
		unitTable.addKeyListener(new JFrameExplorer$UnitListKeyListener(this, null));
		unitTable.addFocusListener(new JFrameExplorerUnitListFocusListener(this));
		unitTable.addFocusListener(new FocusAdapter()
		{
			public void focusGained(FocusEvent e)
			{
				focusedComponent = unitTable;
				enableDisableActions();
			}
		});
		unitTable.addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				maybeShowPopup(e, unitTable);
			}

			public void mouseReleased(MouseEvent e)
			{
				maybeShowPopup(e, unitTable);
			}

			public void mouseClicked(MouseEvent e)
			{
				// a double click launches the unit's default action
				if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e))
				{
					int row = unitTable.rowAtPoint(e.getPoint());
					if (row >= 0)
						launchDefaultAction(unitListModel.getRow(row));
				}
			}
		});
		dragSourceListener = new JFrameExplorer$UnitListDragSourceListener(this, null);
		DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(unitTable,
			DnDConstants.ACTION_COPY_OR_MOVE, new JFrameExplorer$UnitListDragGestureListener(this, null));
		String[] headers = new String[] { resourceManager.getString("JFrameExplorer_Name"),
			resourceManager.getString("JFrameExplorer_Type"), labelsSingular[0], labelsSingular[1],
			labelsSingular[2] };
		unitListModel.setColumnHeaders(headers);
		unitListModel.setColumnHeaderMode(1);
	}

	/**
	 * Every existing action, task and launcher is reached from a menu item; the status bar shows
	 * the item's text while it is highlighted.
	 */
	private void createMenus()
	{
		// File
		JMenu fileMenu = new JMenu(resourceManager.getString("JFrameExplorer_File"));
		fileMenuItem = new JMenu(resourceManager.getString("JFrameExplorer_Database"));
		loadMenuItem = menuItem(resourceManager.getString("JFrameExplorer_Load"),
			resourceManager.getString("JFrameExplorer_MenuStatus_File_Load"), new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					doActionDatabaseLoad();
				}
			});
		saveMenuItem = menuItem(resourceManager.getString("JFrameExplorer_Save"),
			resourceManager.getString("JFrameExplorer_MenuStatus_File_Save"), new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					startTask(new JFrameExplorerDatabaseSaveAction(JFrameExplorer.this), "DatabaseSave");
				}
			});
		JMenuItemStatus exportMenuItem = menuItem(resourceManager.getString("JFrameExplorer_Export"),
			resourceManager.getString("JFrameExplorer_MenuStatus_File_Export"), new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					startTask(new JFrameExplorerDatabaseExportAction(JFrameExplorer.this), "DatabaseExport");
				}
			});
		fileMenuItem.add(loadMenuItem);
		fileMenuItem.add(saveMenuItem);
		fileMenuItem.add(exportMenuItem);
		fileMenu.add(fileMenuItem);
		fileMenu.addSeparator();
		fileMenu.add(menuItem(resourceManager.getString("JFrameExplorer_Exit"),
			resourceManager.getString("JFrameExplorer_MenuStatus_File_Exit"), new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					startTask(new CloseFrameTask(JFrameExplorer.this), "CloseFrameTask");
				}
			}));
		menuBar.add(fileMenu);

		// Edit
		JMenu editMenu = new JMenu(resourceManager.getString("JFrameExplorer_Edit"));
		editMenu.add(actionMenuItem(actionNewFolder, "JFrameExplorer_MenuStatus_Edit_NewFolder"));
		editMenu.add(actionMenuItem(actionRename, "JFrameExplorer_MenuStatus_Edit_Rename"));
		editMenu.add(actionMenuItem(actionDelete, "JFrameExplorer_MenuStatus_Edit_Delete"));
		assignToMenuItem = actionMenuItem(actionAssignTo, "JFrameExplorer_MenuStatus_Edit_AssignTo");
		editMenu.add(assignToMenuItem);
		editMenu.addSeparator();
		editMenu.add(actionMenuItem(actionProperties, "JFrameExplorer_MenuStatus_Edit_Properties"));
		menuBar.add(editMenu);

		// View
		JMenu viewMenu = new JMenu(resourceManager.getString("JFrameExplorer_View"));
		viewMenu.add(actionMenuItem(actionViewGroupAppliances, "JFrameExplorer_MenuStatus_View_Appliances"));
		viewMenu.add(actionMenuItem(actionViewGroupServers, "JFrameExplorer_MenuStatus_View_Servers"));
		customField1ViewMenuItem = actionMenuItem(actionViewGroupCustomField1, "JFrameExplorer_MenuStatus_View_CF1");
		viewMenu.add(customField1ViewMenuItem);
		viewMenu.add(actionMenuItem(actionViewGroupFolders, "JFrameExplorer_MenuStatus_View_Folders"));
		menuBar.add(viewMenu);

		// Actions of the selected unit, filled on each selection
		actionsMenu = new JMenu(resourceManager.getString("JFrameExplorer_Actions"));
		menuBar.add(actionsMenu);

		// Tools
		JMenu toolsMenu = new JMenu(resourceManager.getString("JFrameExplorer_Tools"));
		toolsMenu.add(menuItem(resourceManager.getString("JFrameExplorer_Discover"),
			resourceManager.getString("JFrameExplorer_MenuStatus_Tools_Discover"), new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					startTask(new JFrameExplorerDiscoverWizardLauncher(JFrameExplorer.this), "DiscoverWizard");
				}
			}));
		toolsMenu.add(menuItem(resourceManager.getString("JFrameExplorer_New_Appliance"),
			resourceManager.getString("JFrameExplorer_MenuStatus_Tools_NewAppliance"), new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					startTask(new NewApplianceWizardTask(JFrameExplorer.this), "NewApplianceWizard");
				}
			}));
		toolsMenu.add(menuItem(resourceManager.getString("JFrameExplorer_Migrate"),
			resourceManager.getString("JFrameExplorer_MenuStatus_Tools_Migrate"), new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					startTask(new JFrameExplorerMigrateWizardLauncher(JFrameExplorer.this), "MigrateWizard");
				}
			}));
		toolsMenu.addSeparator();
		toolsMenu.add(menuItem(resourceManager.getString("JFrameExplorer_License_Manager"),
			resourceManager.getString("JFrameExplorer_MenuStatus_Tools_LicenseManager"), new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					startTask(new LicenseManagerTask(JFrameExplorer.this), "LicenseManager");
				}
			}));
		toolsMenu.add(menuItem(resourceManager.getString("JFrameExplorer_Product_Update"),
			resourceManager.getString("JFrameExplorer_MenuStatus_Tools_ProductUpdate"), new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					startTask(new ProductUpdateTask(JFrameExplorer.this), "ProductUpdate");
				}
			}));
		toolsMenu.addSeparator();
		toolsMenu.add(menuItem(resourceManager.getString("JFrameExplorer_Options_"),
			resourceManager.getString("JFrameExplorer_MenuStatus_Tools_Options"), new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					startTask(new OpenOptionsTask(JFrameExplorer.this), "Options");
				}
			}));
		menuBar.add(toolsMenu);
		setJMenuBar(menuBar);
	}

	private JMenuItemStatus menuItem(String text, String statusText, ActionListener listener)
	{
		JMenuItemStatus item = new JMenuItemStatus(statusText, statusLabel);
		item.setText(text);
		item.addActionListener(listener);
		return item;
	}

	private JMenuItemStatus actionMenuItem(Action action, String statusKey)
	{
		JMenuItemStatus item = new JMenuItemStatus(resourceManager.getString(statusKey), statusLabel);
		item.setAction(action);
		return item;
	}

	private void layoutWindow()
	{
		// tool bar: the view selector, the assign buttons and the search field
		viewSelector = new ViewSelector();
		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.add(viewSelector);
		toolBar.addSeparator();
		CustomToggleButton assignServerButton = new CustomToggleButton(actionAssignToServer, statusLabel);
		CustomToggleButton assignClientButton = new CustomToggleButton(actionAssignToClient, statusLabel);
		toolBar.add(assignServerButton);
		toolBar.add(assignClientButton);
		toolBar.add(Box.createHorizontalGlue());
		searchField.setDocument(new JFrameExplorer$DefaultStyledDocumentSearchTextField(this, 64));
		searchField.getDocument().addDocumentListener(new JFrameExplorer$DocumentListenerSearchTextField(this, null));
		searchField.setColumns(16);
		searchField.setMaximumSize(new Dimension(200, 26));
		searchButton.setText(resourceManager.getString("JFrameExplorer_Search"));
		searchButton.setEnabled(false);
		ActionListener search = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (searchButton.isEnabled())
					doActionSearch();
			}
		};
		searchButton.addActionListener(search);
		searchField.addActionListener(search);
		toolBar.add(searchField);
		toolBar.add(searchButton);

		// left: the group tree
		JPanel groupPanel = new JPanel(new BorderLayout());
		groupPanel.add(groupSelectorPane, BorderLayout.CENTER);

		// right: the unit list and the task buttons of the selected unit
		JPanel listPanel = new JPanel(new BorderLayout());
		listPanel.add(new JScrollPane(unitTable), BorderLayout.CENTER);
		taskPane.setLayout(new BoxLayout(taskPane, BoxLayout.Y_AXIS));
		taskPane.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		JScrollPane taskScroll = new JScrollPane(taskPane);
		taskScroll.setPreferredSize(new Dimension(170, 100));
		listPanel.add(taskScroll, BorderLayout.EAST);

		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, groupPanel, listPanel);
		split.setDividerLocation(230);

		JPanel statusBar = new JPanel(new BorderLayout());
		statusBar.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
		// the unit count and menu texts, the status text of the view, the selected node
		statusBar.add(statusLabel, BorderLayout.WEST);
		unitViewMenu.setHorizontalAlignment(JLabel.CENTER);
		statusBar.add(unitViewMenu, BorderLayout.CENTER);
		statusBar.add(nodeStatusLabel, BorderLayout.EAST);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(toolBar, BorderLayout.NORTH);
		getContentPane().add(split, BorderLayout.CENTER);
		getContentPane().add(statusBar, BorderLayout.SOUTH);
	}

	// =================================================================== inner classes

	/**
	 * An action that runs its task when it is enabled.
	 */
	private abstract class TaskAction extends AbstractAction
	{
		TaskAction(String name)
		{
			super(name);
		}

		public void actionPerformed(ActionEvent e)
		{
			Object button = getValue(CustomToggleButton.RESERVED_CUSTOMTOGGLEBUTTON);
			if (button instanceof CustomToggleButton)
				((CustomToggleButton) button).setSelected(false);
			perform();
		}

		abstract void perform();
	}

	/**
	 * Switches the group tree to one of the four views.
	 */
	private class ViewAction extends AbstractAction
	{
		private final int view;

		ViewAction(int view, String name)
		{
			super(name);
			this.view = view;
		}

		public void actionPerformed(ActionEvent e)
		{
			if (viewType == view)
			{
				viewSelector.setSelected(view);
				return;
			}
			viewType = view;
			updateViewMode();
		}
	}

	/**
	 * The four view buttons of the tool bar; one is selected at a time.
	 */
	class ViewSelector extends JPanel
	{
		private CustomToggleButton[] buttons = new CustomToggleButton[4];

		ViewSelector()
		{
			super(new FlowLayout(FlowLayout.LEFT, 2, 0));
			setOpaque(false);
			ButtonGroup group = new ButtonGroup();
			Action[] actions = { actionViewGroupAppliances, actionViewGroupServers, actionViewGroupCustomField1,
				actionViewGroupFolders };
			String[] statusKeys = { "JFrameExplorer_MenuStatus_View_Appliances",
				"JFrameExplorer_MenuStatus_View_Servers", "JFrameExplorer_MenuStatus_View_CF1",
				"JFrameExplorer_MenuStatus_View_Folders" };
			for (int i = 0; i < 4; i++)
			{
				buttons[i] = new CustomToggleButton(actions[i], statusLabel);
				buttons[i].setStatusBarField(resourceManager.getString(statusKeys[i]));
				group.add(buttons[i]);
				add(buttons[i]);
			}
		}

		/**
		 * Selects the button of the given view (1 to 4).
		 */
		void setSelected(int view)
		{
			if (view >= 1 && view <= 4)
				buttons[view - 1].setSelected(true);
		}

		/**
		 * Sets the text of the given view's button (1 to 4).
		 */
		void setSelectorText(int view, String text)
		{
			if (view >= 1 && view <= 4)
				buttons[view - 1].getAction().putValue(Action.NAME, text);
		}
	}

	/**
	 * The task button of one action of the selected unit; pressing it runs the action through the
	 * unit's NMM on its own thread.
	 */
	static class AbstractActionTaskButton extends AbstractAction
	{
		private final ActionItem actionItem;
		private final int unitId;
		private final String actionParams;
		private final Frame ownerFrame;

		AbstractActionTaskButton(ActionItem actionItem, int unitId, String actionParams, Frame ownerFrame)
		{
			super(actionItem.getText(), actionItem.getIcon());
			putValue(Action.SHORT_DESCRIPTION, actionItem.getTooltip());
			this.actionItem = actionItem;
			this.unitId = unitId;
			this.actionParams = actionParams;
			this.ownerFrame = ownerFrame;
		}

		public void actionPerformed(ActionEvent e)
		{
			new Thread(new LaunchActionTask(this), "LaunchActionTask").start();
		}

		ActionItem getActionItem()
		{
			return actionItem;
		}

		int getUnitId()
		{
			return unitId;
		}

		String getActionParams()
		{
			return actionParams;
		}

		Frame getOwnerFrame()
		{
			return ownerFrame;
		}
	}

	/**
	 * Popup menu of the tree and the list. While it shows, Escape typed in the window hides it and
	 * puts the status bar text back.
	 */
	class JPopupMenuKeyListener extends JPopupMenu
	{
		private PopupKeyCancelListener cancelListener;

		public void show(Component invoker, int x, int y)
		{
			savedStatusText = statusLabel.getText();
			cancelListener = new PopupKeyCancelListener(JFrameExplorer.this, this);
			JFrameExplorer.this.addKeyListener(cancelListener);
			super.show(invoker, x, y);
		}

		public void setVisible(boolean visible)
		{
			super.setVisible(visible);
			if (!visible && cancelListener != null)
			{
				JFrameExplorer.this.removeKeyListener(cancelListener);
				cancelListener = null;
			}
		}
	}

	// =================================================================== static helpers of the tasks

	public static JFrameExplorer getMainFrame()
	{
		return mainFrame;
	}

	/**
	 * Shows the busy cursor over the window and blocks its input until restoreCursor; calls nest.
	 */
	static void setBusyCursor(JFrameExplorer explorer)
	{
		synchronized (explorer.closeLock)
		{
			explorer.busyCount++;
		}
		explorer.applyBusyState();
	}

	static void restoreCursor(JFrameExplorer explorer)
	{
		synchronized (explorer.closeLock)
		{
			if (explorer.busyCount > 0)
				explorer.busyCount--;
		}
		explorer.applyBusyState();
	}

	/**
	 * The window's cursor set back to the default, as the database load does when it ends, ends
	 * the busy state too.
	 */
	public void setCursor(Cursor cursor)
	{
		super.setCursor(cursor);
		if (cursor != null && cursor.getType() == Cursor.DEFAULT_CURSOR)
		{
			synchronized (closeLock)
			{
				busyCount = 0;
			}
			applyBusyState();
		}
	}

	private void applyBusyState()
	{
		Runnable r = new Runnable()
		{
			public void run()
			{
				boolean busy;
				synchronized (closeLock)
				{
					busy = busyCount > 0;
				}
				Component glass = getGlassPane();
				glass.setCursor(Cursor.getPredefinedCursor(busy ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
				if (busy && !(glass.getMouseListeners().length > 0))
					glass.addMouseListener(new MouseAdapter() {});
				glass.setVisible(busy);
			}
		};
		if (SwingUtilities.isEventDispatchThread())
			r.run();
		else
			SwingUtilities.invokeLater(r);
	}

	static GspTreeNodeInfo getSelectedNodeInfo(JFrameExplorer explorer)
	{
		return explorer.getSelectedNodeInfo();
	}

	static Object getTreeModelLock(JFrameExplorer explorer)
	{
		return explorer.rootNode;
	}

	/**
	 * Inserts a new node below parent in name order and shows it.
	 */
	static void addTreeNode(JFrameExplorer explorer, DefaultMutableTreeNode parent, DefaultMutableTreeNode node)
	{
		explorer.insertNode(parent, node);
		explorer.groupTree.expandPath(new TreePath(parent.getPath()));
		explorer.groupTree.scrollPathToVisible(new TreePath(node.getPath()));
	}

	/**
	 * Deletes what the focused component (tree or list) has selected, on a thread of its own.
	 */
	static void deleteFromView(JFrameExplorer explorer)
	{
		new Thread(new JFrameExplorerSelectionRefresher(explorer), "Delete").start();
	}

	static void deleteFromTreeView(JFrameExplorer explorer)
	{
		new JFrameExplorerDeleteFromTreeView(explorer).run();
	}

	static void deleteFromUnitList(JFrameExplorer explorer)
	{
		new JFrameExplorerDeleteFromUnitList(explorer).run();
	}

	static Component getFocusedComponent(JFrameExplorer explorer)
	{
		return explorer.focusedComponent;
	}

	static int getCurrentViewType(JFrameExplorer explorer)
	{
		return explorer.viewType;
	}

	static void setTypedText(JFrameExplorer explorer, String text)
	{
		explorer.typedText = text;
	}

	/**
	 * Deletes appliances in the appliances view, after the warning.
	 */
	static void removeUnits(JFrameExplorer explorer, UnitInfo[] units) throws ExceptionRequestFailed
	{
		explorer.deleteWithWarning(units, JDialogDeleteUnitsWarning.TYPE_APPLIANCE);
	}

	/**
	 * Deletes servers in the servers view, after the warning.
	 */
	static void removeUnitsFromView(JFrameExplorer explorer, UnitInfo[] units) throws ExceptionRequestFailed
	{
		explorer.deleteWithWarning(units, JDialogDeleteUnitsWarning.TYPE_UNIT);
	}

	/**
	 * Deletes units of any kind from the database, after the warning.
	 */
	static void deleteUnitsFromDatabase(JFrameExplorer explorer, UnitInfo[] units) throws ExceptionRequestFailed
	{
		explorer.deleteWithWarning(units, allAppliances(units) ? JDialogDeleteUnitsWarning.TYPE_APPLIANCE
			: JDialogDeleteUnitsWarning.TYPE_UNIT);
	}

	/**
	 * Removes the units from the group of the selected node (custom field 1 value, custom field 2
	 * value or folder), or deletes them, as the user picks in the warning.
	 */
	static void removeUnitsFromNode(JFrameExplorer explorer, UnitInfo[] units, GspTreeNodeInfo node)
		throws ExceptionRequestFailed
	{
		if (units.length == 0)
			return;
		int type = allAppliances(units) ? JDialogDeleteRemoveUnitsWarning.TYPE_APPLIANCE
			: (noAppliances(units) ? JDialogDeleteRemoveUnitsWarning.TYPE_SERVER
				: JDialogDeleteRemoveUnitsWarning.TYPE_UNIT);
		String name = units.length == 1 ? units[0].getName() : node.getName();
		JDialogDeleteRemoveUnitsWarning warning;
		try
		{
			warning = new JDialogDeleteRemoveUnitsWarning(explorer, units.length, type, name);
		}
		catch (Exception e)
		{
			Trace.logError("JFrameExplorer:removeUnitsFromNode", "Unable to show the warning", e);
			return;
		}
		warning.setLocationRelativeTo(explorer);
		warning.setVisible(true);
		if (warning.wasCanceled())
			return;
		if (!warning.isRemoveSelected())
		{
			explorer.deleteUnits(units, warning.isDeleteServersChecked());
			return;
		}

		setBusyCursor(explorer);
		try
		{
			switch (node.getType())
			{
			case 10:
				UnitsDb.setCustomField1AndCustomField2(units, "", "");
				AVWorksEventBroadcaster.fireDatabaseUnitsModifiedEvent(units);
				break;
			case 11:
				UnitsDb.setCustomField1AndCustomField2(units, (String) node.getValue("Custom Field 1 Value"), "");
				AVWorksEventBroadcaster.fireDatabaseUnitsModifiedEvent(units);
				break;
			case 14:
				String folderId = (String) node.getValue("FOLDER ID");
				UnitsDb.removeFromFolder(units, folderId);
				AVWorksEventBroadcaster.fireDatabaseFolderModifiedEvent(folderId);
				break;
			default:
				break;
			}
			AVWorksEventBroadcaster.fireDatabaseModifiedEvent();
		}
		finally
		{
			restoreCursor(explorer);
		}
	}

	/**
	 * After a tree value was deleted, builds the tree of the current view again.
	 */
	static void refreshAfterDelete(JFrameExplorer explorer)
	{
		explorer.rebuildTree();
	}

	static void refreshUnitTable(JFrameExplorer explorer, JTable table)
	{
		table.repaint();
		explorer.updateStatusBarUnitCount();
		explorer.enableDisableActions();
	}

	static boolean confirmDeleteServerType(JFrameExplorer explorer, String serverType)
		throws ExceptionRequestFailed, ExceptionNoValue
	{
		int count = UnitsDb.getServerCountForServerType(serverType);
		return explorer.confirmValueDelete(count, serverType, "JFrameExplorer_Confirm_Delete_Server_Type");
	}

	static boolean confirmDeleteCustomField1Value(JFrameExplorer explorer, String value)
		throws ExceptionRequestFailed, ExceptionNoValue
	{
		int count = UnitsDb.getUnitCountForCustomField1Value(value);
		return explorer.confirmValueDelete(count, value, "JFrameExplorer_Confirm_Delete_Custom_Field_Value");
	}

	static boolean confirmDeleteCustomField2Value(JFrameExplorer explorer, String customField1Value, String value)
		throws ExceptionRequestFailed, ExceptionNoValue
	{
		int count = UnitsDb.getUnitCountForCustomField2Value(customField1Value, value);
		return explorer.confirmValueDelete(count, value, "JFrameExplorer_Confirm_Delete_Custom_Field_Value");
	}

	static boolean confirmDeleteFolder(JFrameExplorer explorer, String folderId, String name)
		throws ExceptionRequestFailed
	{
		int count = UnitsDb.getUnitCountForFolder(folderId);
		String text = MessageFormat.format(resourceManager.getString("JFrameExplorer_Confirm_Delete_Folder"),
			new Object[] { name, Integer.toString(count) });
		return JOptionPaneFixedSize.showConfirmDialog(explorer, text,
			resourceManager.getString("JFrameExplorer_Delete"), javax.swing.JOptionPane.YES_NO_OPTION) == javax.swing.JOptionPane.YES_OPTION;
	}

	/**
	 * Asks before a tree value is cleared from the units that hold it.
	 * @throws ExceptionNoValue when no unit holds the value any more
	 */
	private boolean confirmValueDelete(int count, String value, String key) throws ExceptionNoValue
	{
		if (count == 0)
			throw new ExceptionNoValue(value);
		String text = MessageFormat.format(resourceManager.getString(key),
			new Object[] { value, Integer.toString(count) });
		return JOptionPaneFixedSize.showConfirmDialog(this, text, resourceManager.getString("JFrameExplorer_Delete"),
			javax.swing.JOptionPane.YES_NO_OPTION) == javax.swing.JOptionPane.YES_OPTION;
	}

	private void deleteWithWarning(UnitInfo[] units, int type) throws ExceptionRequestFailed
	{
		if (units.length == 0)
			return;
		JDialogDeleteUnitsWarning warning;
		try
		{
			warning = new JDialogDeleteUnitsWarning(this, units.length, type);
		}
		catch (Exception e)
		{
			Trace.logError("JFrameExplorer:deleteWithWarning", "Unable to show the warning", e);
			return;
		}
		warning.setLocationRelativeTo(this);
		warning.setVisible(true);
		if (warning.wasCanceled())
			return;
		deleteUnits(units, warning.isDeleteServersChecked());
	}

	/**
	 * Deletes the units and tells the listeners, which take them out of the list.
	 */
	private void deleteUnits(UnitInfo[] units, boolean deleteServers) throws ExceptionRequestFailed
	{
		setBusyCursor(this);
		try
		{
			UnitsDb.deleteUnits(units, deleteServers);
		}
		finally
		{
			AVWorksEventBroadcaster.fireDatabaseAppliancesDeletedEvent();
			AVWorksEventBroadcaster.fireDatabaseServersDeletedEvent();
			AVWorksEventBroadcaster.fireDatabaseModifiedEvent();
			restoreCursor(this);
		}
	}

	private static boolean allAppliances(UnitInfo[] units)
	{
		for (int i = 0; i < units.length; i++)
			if (!units[i].isAppliance())
				return false;
		return true;
	}

	private static boolean noAppliances(UnitInfo[] units)
	{
		for (int i = 0; i < units.length; i++)
			if (units[i].isAppliance())
				return false;
		return true;
	}

	// =================================================================== action state

	void beginAction()
	{
		synchronized (closeLock)
		{
			actionCount++;
		}
		setBusy(true);
	}

	void endAction()
	{
		boolean idle;
		synchronized (closeLock)
		{
			if (actionCount > 0)
				actionCount--;
			idle = actionCount == 0;
		}
		if (idle)
			setBusy(false);
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				enableDisableActions();
			}
		});
	}

	void beginApplyInfo()
	{
		synchronized (closeLock)
		{
			applyInfoCount++;
		}
	}

	void endApplyInfo()
	{
		synchronized (closeLock)
		{
			if (applyInfoCount > 0)
				applyInfoCount--;
		}
	}

	void setBusy(final boolean busy)
	{
		Runnable r = new Runnable()
		{
			public void run()
			{
				setCursor(Cursor.getPredefinedCursor(busy ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
			}
		};
		if (SwingUtilities.isEventDispatchThread())
			r.run();
		else
			SwingUtilities.invokeLater(r);
	}

	void setAssignToRunning(boolean running)
	{
		synchronized (closeLock)
		{
			assignToRunning = running;
		}
	}

	void setPropertiesRunning(boolean running)
	{
		synchronized (closeLock)
		{
			propertiesRunning = running;
		}
	}

	Object getCloseLock()
	{
		return closeLock;
	}

	boolean isCloseRequested()
	{
		return closeRequested;
	}

	void setCloseRequested(boolean requested)
	{
		closeRequested = requested;
	}

	Frame getActiveFrame()
	{
		return activeFrame;
	}

	void setActiveFrame(Frame frame)
	{
		activeFrame = frame;
	}

	JFrameExplorer$ExplorerEventListenerInterface getEventListener()
	{
		return eventListener;
	}

	TreeSelectionListener getTreeSelectionListener()
	{
		return treeSelectionListener;
	}

	Object getGroupTreeLock()
	{
		return rootNode;
	}

	/**
	 * The lock the event handlers hold while they read the database and apply it.
	 */
	Object getUnitsDb()
	{
		return unitsDbLock;
	}

	int getViewMode()
	{
		return viewType;
	}

	// =================================================================== actions

	private void startTask(Runnable task, String name)
	{
		new Thread(task, name).start();
	}

	private void doActionAssignTo()
	{
		synchronized (closeLock)
		{
			if (assignToRunning)
				return;
			assignToRunning = true;
		}
		startTask(new AssignToTask(this), "AssignTo");
	}

	/**
	 * Loads a saved database: the menus stay disabled until the load thread has ended.
	 */
	void doActionDatabaseLoad()
	{
		for (int i = 0; i < menuBar.getMenuCount(); i++)
			menuBar.getMenu(i).setEnabled(false);
		loadMenuItem.setEnabled(false);
		fileMenuItem.setEnabled(false);
		saveMenuItem.setEnabled(false);
		final Thread loadThread = new JFrameExplorerDatabaseLoadThread(this, "DatabaseLoad");
		loadThread.start();
		new Thread("DatabaseLoadWatch")
		{
			public void run()
			{
				try
				{
					loadThread.join();
				}
				catch (InterruptedException e)
				{
				}
				SwingUtilities.invokeLater(new JFrameExplorer$ExplorerEventListenerInterface$5(eventListener));
			}
		}.start();
	}

	/**
	 * Shows only the units whose name holds the search text, ignoring case.
	 */
	private void doActionSearch()
	{
		final String text = searchField.getText().trim().toLowerCase();
		Trace.logInfo("JFrameExplorer:doActionSearch", "searching for " + text);
		unitListModel.setSearchFilter(new UnitListFilter()
		{
			public boolean include(UnitInfo unit)
			{
				return unit.getName() != null && unit.getName().toLowerCase().indexOf(text) >= 0;
			}
		});
		updateStatusBarUnitCount();
	}

	private void launchDefaultAction(UnitInfo unit)
	{
		if (unit == null)
			return;
		ActionItem[] items = getActionItems(unit);
		for (int i = 0; i < items.length; i++)
		{
			if (items[i].isPrimaryAction())
			{
				startTask(new LaunchDefaultActionTask(this, items[i], unit), "LaunchDefaultAction");
				return;
			}
		}
		Trace.logInfo("JFrameExplorer:launchDefaultActionForUnit", "no default action for " + unit.getName());
	}

	/**
	 * The actions the unit's NMM offers: an appliance's own NMM, and for a server every NMM.
	 */
	private ActionItem[] getActionItems(UnitInfo unit)
	{
		List items = new ArrayList();
		String params = getActionParameters(unit);
		if (unit.isAppliance())
		{
			try
			{
				InterfaceAVWorksNMM nmm = NmmDb.getNmm(((ApplianceInfo) unit).getNmmID());
				addAll(items, nmm.getActionItems(unit.getID(), params));
			}
			catch (Exception e)
			{
				Trace.logInfo("JFrameExplorer:getActionItems", "no actions for " + unit.getName() + ": " + e);
			}
		}
		else
		{
			for (Iterator iter = NmmDb.iterateNmms(); iter.hasNext();)
			{
				InterfaceAVWorksNMM nmm = (InterfaceAVWorksNMM) iter.next();
				try
				{
					addAll(items, nmm.getActionItems(unit.getID(), params));
				}
				catch (ExceptionNoValue e)
				{
				}
				catch (ExceptionNotSupported e)
				{
				}
				catch (Exception e)
				{
					Trace.logInfo("JFrameExplorer:getActionItems", "no actions for " + unit.getName() + ": " + e);
				}
			}
		}
		return (ActionItem[]) items.toArray(new ActionItem[items.size()]);
	}

	private static void addAll(List list, ActionItem[] items)
	{
		if (items == null)
			return;
		for (int i = 0; i < items.length; i++)
			if (!list.contains(items[i]))
				list.add(items[i]);
	}

	/**
	 * The unit kind the NMMs take with their actions.
	 */
	String getActionParameters(UnitInfo unit)
	{
		return unit.isAppliance() ? "Appliance" : "Device";
	}

	/**
	 * Shows a property sheet over this window; its pages find the window under "Parent Frame".
	 */
	void showPropertySheet(JDialogPropertySheet sheet)
	{
		sheet.putValue("Parent Frame", this);
		if (!sheet.onInit())
		{
			Trace.logError("JFrameExplorer:showPropertySheet", "property sheet initialization failed");
			return;
		}
		sheet.pack();
		sheet.setLocationRelativeTo(this);
		sheet.setVisible(true);
	}

	private void maybeShowPopup(MouseEvent e, JComponent source)
	{
		if (!e.isPopupTrigger())
			return;
		if (source == unitTable)
		{
			int row = unitTable.rowAtPoint(e.getPoint());
			if (row >= 0 && !unitTable.isRowSelected(row))
				unitTable.setRowSelectionInterval(row, row);
			unitTable.requestFocusInWindow();
			focusedComponent = unitTable;
		}
		else
		{
			TreePath path = groupTree.getPathForLocation(e.getX(), e.getY());
			if (path != null)
				groupTree.setSelectionPath(path);
			groupTree.requestFocusInWindow();
			focusedComponent = groupTree;
		}
		enableDisableActions();
		JPopupMenuKeyListener popup = new JPopupMenuKeyListener();
		if (source == unitTable)
		{
			int[] rows = unitTable.getSelectedRows();
			if (rows.length == 1)
			{
				UnitInfo unit = unitListModel.getRow(rows[0]);
				ActionItem[] items = getActionItems(unit);
				for (int i = 0; i < items.length; i++)
				{
					if (items[i].isMenuItem())
						popup.add(new AbstractActionTaskButton(items[i], unit.getID(), getActionParameters(unit), this));
				}
				if (popup.getComponentCount() > 0)
					popup.addSeparator();
			}
			popup.add(actionRename);
			popup.add(actionDelete);
			popup.add(actionAssignTo);
			popup.addSeparator();
			popup.add(actionProperties);
		}
		else
		{
			popup.add(actionNewFolder);
			popup.add(actionRename);
			popup.add(actionDelete);
		}
		popup.show(source, e.getX(), e.getY());
	}

	// =================================================================== tree

	GspTreeNodeInfo getSelectedNodeInfo()
	{
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) groupTree.getLastSelectedPathComponent();
		if (node == null || !(node.getUserObject() instanceof GspTreeNodeInfo))
			return null;
		return (GspTreeNodeInfo) node.getUserObject();
	}

	GspTreeNodeInfo getSelectedTreeNodeInfo()
	{
		synchronized (getGroupTreeLock())
		{
			return getSelectedNodeInfo();
		}
	}

	/**
	 * Inserts the node below parent in name order, after the "All" node of the view.
	 */
	void insertNode(DefaultMutableTreeNode parent, DefaultMutableTreeNode node)
	{
		DefaultTreeModel model = (DefaultTreeModel) groupTree.getModel();
		String name = node.getUserObject() == null ? "" : node.getUserObject().toString();
		int index = 0;
		for (; index < parent.getChildCount(); index++)
		{
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) parent.getChildAt(index);
			Object info = child.getUserObject();
			if (info instanceof GspTreeNodeInfo && isAllNode(((GspTreeNodeInfo) info).getType()))
				continue;
			if (info != null && info.toString().compareToIgnoreCase(name) > 0)
				break;
		}
		model.insertNodeInto(node, parent, index);
	}

	void reinsertNode(DefaultMutableTreeNode parent, DefaultMutableTreeNode node)
	{
		insertNode(parent, node);
	}

	private static boolean isAllNode(int type)
	{
		return type == 2 || type == 5 || type == 8 || type == 10 || type == 13;
	}

	/**
	 * Builds the group tree of the current view again, on the tree thread.
	 */
	private void rebuildTree()
	{
		new JFrameExplorer$ThreadCreateTreeNodes(this).start();
	}

	/**
	 * Reads the database groups of the views once, so that a database that cannot serve them is
	 * noticed before the window uses it.
	 * @return false when the database cannot serve them
	 */
	boolean refreshGroups()
	{
		try
		{
			refreshCustomFieldLabels();
			UnitsDb.getUniqueApplianceTypes();
			UnitsDb.getUniqueServerTypes();
			UnitsDb.getChildFoldersOfParent("0");
			return true;
		}
		catch (ExceptionRequestFailed e)
		{
			Trace.logError("JFrameExplorer:refreshGroups", "the groups could not be read", e);
			return false;
		}
	}

	/**
	 * Reads the three custom field labels; a label not defined keeps its default.
	 */
	void refreshCustomFieldLabels() throws ExceptionRequestFailed
	{
		for (int i = 0; i < 3; i++)
		{
			String singular = defaultLabel(i, true);
			String plural = defaultLabel(i, false);
			if (CustomFieldLabelsDb.isLabelDefined(i + 1))
			{
				String s = CustomFieldLabelsDb.getSingular(i + 1);
				String p = CustomFieldLabelsDb.getPlural(i + 1);
				if (s != null && s.length() > 0)
					singular = s;
				if (p != null && p.length() > 0)
					plural = p;
			}
			synchronized (labelsSingular)
			{
				labelsSingular[i] = singular;
				labelsPlural[i] = plural;
			}
		}
	}

	private static String defaultLabel(int index, boolean singular)
	{
		String[][] keys = { { "JPanelOptionsGeneral_Site", "JPanelOptionsGeneral_Sites" },
			{ "JPanelOptionsGeneral_Department", "JPanelOptionsGeneral_Departments" },
			{ "JPanelOptionsGeneral_Location", "JPanelOptionsGeneral_Locations" } };
		return resourceManager.getString(keys[index][singular ? 0 : 1]);
	}

	void refreshTree(JTree tree)
	{
		tree.revalidate();
		tree.repaint();
	}

	/**
	 * Applies the selected node again after the tree changed under it.
	 */
	void updateTreeState()
	{
		applyTreeSelection();
	}

	/**
	 * The tree selection filters the list: the view filter, the node's filter and the columns the
	 * node leaves to show.
	 */
	private void applyTreeSelection()
	{
		GspTreeNodeInfo node = getSelectedNodeInfo();
		currentTreeComponent = groupTree;
		try
		{
			unitListModel.setFiltersAndHeaders(getLogicalFilter(), getDatabaseFilter(node), getTableColumnHeaders(node));
		}
		finally
		{
			currentTreeComponent = unitTable;
		}
		updateStatusBarLabels();
		enableDisableActions();
	}

	void updateCustomFieldLabelsInTree(boolean customField1Modified, boolean customField2Modified)
	{
		DefaultTreeModel model = (DefaultTreeModel) groupTree.getModel();
		Enumeration nodes = rootNode.breadthFirstEnumeration();
		while (nodes.hasMoreElements())
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
			if (!(node.getUserObject() instanceof GspTreeNodeInfo))
				continue;
			GspTreeNodeInfo info = (GspTreeNodeInfo) node.getUserObject();
			if (info.getType() == 7 && customField1Modified)
			{
				info.setName(getActualVisibleLabelCustomField(0, false));
				model.nodeChanged(node);
			}
			else if (info.getType() == 10 && customField2Modified)
			{
				info.setName(resourceManager.getString("JFrameExplorer_All") + " " + getActualVisibleLabelCustomField(1, false));
				model.nodeChanged(node);
			}
		}
	}

	/**
	 * The node under the given point of the tree, or null.
	 */
	private GspTreeNodeInfo getNodeInfoAt(JTree tree, Point point)
	{
		TreePath path = tree.getPathForLocation(point.x, point.y);
		if (path == null)
			return null;
		Object info = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
		return (info instanceof GspTreeNodeInfo) ? (GspTreeNodeInfo) info : null;
	}

	// =================================================================== list

	/**
	 * Column mode of the list for a node: its own group's column is left out.
	 */
	int getTableColumnHeaders(GspTreeNodeInfo node)
	{
		if (node == null)
			return 1;
		switch (node.getType())
		{
		case 3:
		case 6:
			return 2;
		case 9:
		case 10:
			return 3;
		case 11:
			return 4;
		default:
			return 1;
		}
	}

	/**
	 * The units a node stands for.
	 */
	UnitListFilter getDatabaseFilter(final GspTreeNodeInfo node)
	{
		if (node == null)
			return UnitListFilter.NO_FILTER;
		final String name = node.getName();
		final String customField1 = (String) node.getValue("Custom Field 1 Value");
		switch (node.getType())
		{
		case 3:
			return new UnitListFilter()
			{
				public boolean include(UnitInfo unit)
				{
					return unit.isAppliance() && equal(unit.getType(), name);
				}
			};
		case 6:
			return new UnitListFilter()
			{
				public boolean include(UnitInfo unit)
				{
					return !unit.isAppliance() && equal(unit.getType(), name);
				}
			};
		case 9:
			return new UnitListFilter()
			{
				public boolean include(UnitInfo unit)
				{
					return equal(unit.getCustomField1(), name);
				}
			};
		case 10:
			return new UnitListFilter()
			{
				public boolean include(UnitInfo unit)
				{
					return equal(unit.getCustomField1(), customField1);
				}
			};
		case 11:
			return new UnitListFilter()
			{
				public boolean include(UnitInfo unit)
				{
					return equal(unit.getCustomField1(), customField1) && equal(unit.getCustomField2(), name);
				}
			};
		case 14:
			final HashSet members = new HashSet();
			try
			{
				UnitInfo[] units = UnitsDb.getUnitsInFolder((String) node.getValue("FOLDER ID"));
				for (int i = 0; i < units.length; i++)
					members.add((units[i].isAppliance() ? "A" : "S") + units[i].getID());
			}
			catch (ExceptionRequestFailed e)
			{
				Trace.logError("JFrameExplorer:getDatabaseFilter", "Unable to read the folder " + name, e);
			}
			return new UnitListFilter()
			{
				public boolean include(UnitInfo unit)
				{
					return members.contains((unit.isAppliance() ? "A" : "S") + unit.getID());
				}
			};
		default:
			return UnitListFilter.NO_FILTER;
		}
	}

	private static boolean equal(String a, String b)
	{
		return (a == null ? "" : a).equals(b == null ? "" : b);
	}

	/**
	 * The units the current view shows at all: appliances in view 1, servers in view 2.
	 */
	UnitListFilter getLogicalFilter()
	{
		switch (viewType)
		{
		case 1:
			return new UnitListFilter()
			{
				public boolean include(UnitInfo unit)
				{
					return unit.isAppliance();
				}
			};
		case 2:
			return new UnitListFilter()
			{
				public boolean include(UnitInfo unit)
				{
					return !unit.isAppliance();
				}
			};
		default:
			return UnitListFilter.NO_FILTER;
		}
	}

	Component getCurrentTreeComponent()
	{
		return currentTreeComponent;
	}

	void clearUnitSelection()
	{
		unitTable.clearSelection();
		rebuildTaskPane(null);
		enableDisableActions();
	}

	/**
	 * Brings the list's units' credentials cache modes up to date with the database, then the task buttons, the actions
	 * menu and the status bar in line with the units selected in the list.
	 */
	void updateUnitList()
	{
		// the rows keep their objects, which running tasks (rename, properties) hold and change
		try
		{
			UnitInfo[] units = UnitsDb.getAllUnits();
			for (int i = 0; i < unitListModel.getRowCount(); i++)
				for (int j = 0; j < units.length; j++)
					if (unitListModel.getRow(i).equals(units[j]))
						unitListModel.getRow(i).setCredentialsCacheMode(units[j].getCredentialsCacheMode());
		}
		catch (ExceptionRequestFailed e)
		{
			Trace.logError("JFrameExplorer:updateUnitList", "Unable to read the units", e);
		}
		int[] rows = unitTable.getSelectedRows();
		rebuildTaskPane(rows.length == 1 ? unitListModel.getRow(rows[0]) : null);
		enableDisableActions();
		updateStatusBarUnitCount();
	}

	private void rebuildTaskPane(UnitInfo unit)
	{
		taskPane.removeAll();
		actionsMenu.removeAll();
		if (unit != null)
		{
			ActionItem[] items = getActionItems(unit);
			for (int i = 0; i < items.length; i++)
			{
				AbstractActionTaskButton action = new AbstractActionTaskButton(items[i], unit.getID(),
					getActionParameters(unit), this);
				if (items[i].isTaskButton())
				{
					JButtonTask button = new JButtonTask();
					button.setAction(action);
					button.setAlignmentX(Component.LEFT_ALIGNMENT);
					taskPane.add(button);
				}
				if (items[i].isMenuItem())
					actionsMenu.add(action);
			}
		}
		actionsMenu.setEnabled(actionsMenu.getItemCount() > 0);
		taskPane.revalidate();
		taskPane.repaint();
	}

	/**
	 * Text of a custom field label (0 to 2) as a column and the location fields show it.
	 */
	String getColumnValue(int index, boolean singular)
	{
		return getActualVisibleLabelCustomField(index, singular);
	}

	/**
	 * The custom field label (0 to 2), singular or plural.
	 */
	String getActualVisibleLabelCustomField(int index, boolean singular)
	{
		synchronized (labelsSingular)
		{
			return singular ? labelsSingular[index] : labelsPlural[index];
		}
	}

	/**
	 * The view to start in: the one chosen in the options, unless its Default box is checked.
	 */
	int getDefaultViewType()
	{
		try
		{
			if (OptionsDb.getBooleanValue("ExplorerDefaultViewEnabled", true))
				return 1;
			String view = OptionsDb.getStringValue("ExplorerSelectedView", BrandingInfo.getApplianceNamePlural());
			if (view.equals(BrandingInfo.getServerNamePlural()))
				return 2;
			if (view.equals(getActualVisibleLabelCustomField(0, false)))
				return 3;
			if (view.equals(resourceManager.getString("JPanelOptionsGeneral_Folders")))
				return 4;
		}
		catch (ExceptionRequestFailed e)
		{
			Trace.logError("JFrameExplorer:getDefaultViewType", "Unable to read the view option", e);
		}
		return 1;
	}

	/**
	 * Shows the current view: its button and menu text, the list's selection listener, and its
	 * tree, built on the tree thread.
	 */
	void updateViewMode()
	{
		viewSelector.setSelected(viewType);
		unitTable.getSelectionModel().removeListSelectionListener(dataSelectionListener);
		unitTable.getSelectionModel().addListSelectionListener(dataSelectionListener);
		String[] statusKeys = { "JFrameExplorer_MenuStatus_View_Appliances", "JFrameExplorer_MenuStatus_View_Servers",
			"JFrameExplorer_MenuStatus_View_CF1", "JFrameExplorer_MenuStatus_View_Folders" };
		unitViewMenu.setText(resourceManager.getString(statusKeys[viewType - 1]));
		rebuildTree();
	}

	void updateStatusBarLabels()
	{
		GspTreeNodeInfo node = getSelectedNodeInfo();
		nodeStatusLabel.setText(node == null ? " " : node.getName());
		updateStatusBarUnitCount();
	}

	void updateStatusBarUnitCount()
	{
		SwingUtilities.invokeLater(new JFrameExplorerRowCountUpdater(this));
	}

	void updateVisibleLabelCustomField1Value()
	{
		String label = getActualVisibleLabelCustomField(0, false);
		viewSelector.setSelectorText(3, label);
		customField1ViewMenuItem.setText(label);
	}

	/**
	 * Puts the current custom field labels into the view controls and the status texts.
	 */
	void updateCustomFieldsInPanels()
	{
		new JFrameExplorer$ExplorerEventListenerInterface$6(eventListener).run();
	}

	/**
	 * With the branding's interoperability feature, every enabled product may be added.
	 */
	void updateProductsForInteroperability()
	{
		if (!AVWorksBranding.getInteroperabilityFeature())
			return;
		try
		{
			ProductInfo[] products = ProductsDb.getProductList();
			for (int i = 0; i < products.length; i++)
			{
				if (products[i].isEnabled() && !products[i].isAddAllowed())
				{
					products[i].setAddAllowed(true);
					ProductsDb.modify(products[i]);
				}
			}
		}
		catch (Exception e)
		{
			Trace.logInfo("JFrameExplorer:updateProductsForInteroperability", "no products updated: " + e);
		}
	}

	/**
	 * Loads the NMMs named in the NMM table and initializes each.
	 */
	void installNmmsWithMethod2() throws ExceptionRequestFailed
	{
		try
		{
			NmmDb.loadNmms(this);
		}
		catch (ExceptionNoValue e)
		{
			Trace.logError("JFrameExplorer:installNmms", "no NMM is installed");
			return;
		}
		for (Iterator iter = NmmDb.iterateNmms(); iter.hasNext();)
		{
			InterfaceAVWorksNMM nmm = (InterfaceAVWorksNMM) iter.next();
			try
			{
				nmm.initialize();
			}
			catch (ExceptionRequestFailed e)
			{
				Trace.logError("JFrameExplorer:installNmms", "NMM " + nmm.getID() + " failed to initialize", e);
			}
		}
	}

	/**
	 * Enables the actions that the selection allows.
	 */
	void enableDisableActions()
	{
		int selected = unitTable.getSelectedRowCount();
		GspTreeNodeInfo node = getSelectedNodeInfo();
		boolean treeFocused = focusedComponent == groupTree;
		int nodeType = node == null ? 0 : node.getType();
		boolean renamableNode = nodeType == 6 || nodeType == 9 || nodeType == 11 || nodeType == 14;
		actionNewFolder.setEnabled(viewType == 4 && (nodeType == 12 || nodeType == 14));
		actionRename.setEnabled(treeFocused ? renamableNode : selected == 1);
		actionDelete.setEnabled(treeFocused ? renamableNode : selected > 0);
		actionAssignTo.setEnabled(selected == 1);
		actionAssignToServer.setEnabled(selected == 1);
		actionAssignToClient.setEnabled(selected == 1);
		actionProperties.setEnabled(selected == 1);
	}

	/**
	 * DirectDraw as stored in ddraw.properties of the database folder, else the branding default.
	 */
	boolean isDirectDraw()
	{
		try
		{
			File file = new File(AVWorksService.getDBasePath() + File.separator + "ddraw.properties");
			if (file.exists())
			{
				Properties properties = new Properties();
				FileInputStream in = new FileInputStream(file);
				try
				{
					properties.load(in);
				}
				finally
				{
					in.close();
				}
				return "true".equalsIgnoreCase(properties.getProperty("DirectDraw", ""));
			}
		}
		catch (Exception e)
		{
			Trace.logInfo("JFrameExplorer:isDirectDraw", "DirectDraw setting not read: " + e);
		}
		return AVWorksBranding.getDefaultDirectDraw();
	}

	// =================================================================== drag and drop

	boolean isValidDragAndDrop(DropTargetDragEvent event)
	{
		return isValidDropAt(event.getLocation(), event.isDataFlavorSupported(UnitInfo.unitInfoFlavor));
	}

	boolean isValidDragAndDrop(DropTargetDropEvent event)
	{
		return isValidDropAt(event.getLocation(), event.isDataFlavorSupported(UnitInfo.unitInfoFlavor));
	}

	/**
	 * A unit can be dropped on a custom field value in view 3, and in view 4 on a folder other than
	 * the selected one while "All units" or a folder is selected.
	 */
	private boolean isValidDropAt(Point location, boolean unitFlavor)
	{
		if (!unitFlavor)
			return false;
		GspTreeNodeInfo target = getNodeInfoAt(groupTree, location);
		if (target == null)
			return false;
		switch (viewType)
		{
		case 3:
			return target.getType() == 9 || target.getType() == 11;
		case 4:
			GspTreeNodeInfo source = getSelectedNodeInfo();
			if (source == null || target.getType() != 14)
				return false;
			if (source.getType() == 13)
				return true;
			return source.getType() == 14 && !target.getValue("FOLDER ID").equals(source.getValue("FOLDER ID"));
		default:
			return false;
		}
	}

	/**
	 * Image of the dragged row's name cell.
	 */
	private void createDragImage(int row, Rectangle rect, Point origin)
	{
		UnitInfo unit = unitListModel.getRow(row);
		draggedUnitName = unit == null ? "" : unit.getName();
		int width = Math.max(1, Math.min(rect.width, 200));
		int height = Math.max(1, rect.height);
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		try
		{
			TableCellRenderer renderer = unitTable.getCellRenderer(row, 0);
			Component cell = unitTable.prepareRenderer(renderer, row, 0);
			cell.setBounds(0, 0, width, height);
			cell.paint(g);
		}
		catch (Exception e)
		{
			g.setColor(Color.BLACK);
			g.drawString(draggedUnitName, 2, height - 3);
		}
		g.dispose();
		dragImage = image;
		BufferedImage over = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = over.createGraphics();
		g2.drawImage(image, 0, 0, null);
		g2.setColor(Color.DARK_GRAY);
		g2.drawRect(0, 0, width - 1, height - 1);
		g2.dispose();
		dropImage = over;
	}

	/**
	 * The cursor's hot spot lies where the row was grabbed.
	 */
	private void createDragHotSpot(int row, Rectangle rect, Point origin)
	{
		int x = Math.max(0, Math.min(origin.x - rect.x, Math.min(rect.width, 200) - 1));
		int y = Math.max(0, Math.min(origin.y - rect.y, rect.height - 1));
		dragHotSpot = new Point(x, y);
		dropHotSpot = new Point(x, y);
	}

	private Cursor createDragCursor(Image image, Point hotSpot)
	{
		try
		{
			if (image != null)
				return Toolkit.getDefaultToolkit().createCustomCursor(image, hotSpot, "unit");
		}
		catch (Exception e)
		{
			Trace.logInfo("JFrameExplorer", "custom drag cursor not available: " + e);
		}
		return DragSource.DefaultMoveDrop;
	}

	private void setDragCursor(Cursor cursor)
	{
		if (dragSourceContext != null && cursor != null)
			dragSourceContext.setCursor(cursor);
	}

	private void highlightDropRow(Point location)
	{
		int row = groupTree.getRowForLocation(location.x, location.y);
		Rectangle bounds = row < 0 ? null : groupTree.getRowBounds(row);
		if (bounds == null || bounds.equals(highlightedRow))
			return;
		clearDropHighlight();
		highlightedRow = bounds;
		Graphics g = groupTree.getGraphics();
		if (g != null)
		{
			g.setColor(groupTree.getForeground());
			g.drawRect(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
			g.dispose();
		}
	}

	private void clearDropHighlight()
	{
		if (highlightedRow != null)
		{
			groupTree.paintImmediately(highlightedRow);
			highlightedRow = null;
		}
	}

	private void dragFailed()
	{
		clearDropHighlight();
		lastDragPoint = null;
		dragSourceContext = null;
		groupTree.repaint();
	}

	// =================================================================== accessors of the inner classes

	/** delete key in the list */
	static void callDeleteFromView(JFrameExplorer explorer)
	{
		deleteFromView(explorer);
	}

	/** type-ahead text */
	static String getTypedText(JFrameExplorer explorer)
	{
		return explorer.typedText;
	}

	static String assignTypedText(JFrameExplorer explorer, String text)
	{
		return explorer.typedText = text;
	}

	static String appendTypedText(JFrameExplorer explorer, String text)
	{
		return explorer.typedText += text;
	}

	/** type-ahead countdown */
	static int setTypingCountdown(JFrameExplorer explorer, int value)
	{
		return explorer.typingCountdown = value;
	}

	static int decrementTypingCountdown(JFrameExplorer explorer)
	{
		return explorer.typingCountdown--;
	}

	/** restarts the type-ahead countdown */
	static void restartTypingCountdown(JFrameExplorer explorer)
	{
		explorer.typingCountdown = 10;
	}

	static GspTreeNodeInfo callGetSelectedNodeInfo(JFrameExplorer explorer)
	{
		return explorer.getSelectedNodeInfo();
	}

	static int getViewType(JFrameExplorer explorer)
	{
		return explorer.viewType;
	}

	static void callRefreshUnitTable(JFrameExplorer explorer, JTable table)
	{
		refreshUnitTable(explorer, table);
	}

	/** the tree is built: let it take input again */
	static void enableGroupTreeAndUpdateStatusBar(JFrameExplorer explorer)
	{
		explorer.groupTree.setEnabled(true);
		explorer.updateStatusBarLabels();
	}

	static DefaultMutableTreeNode getRootNode(JFrameExplorer explorer)
	{
		return explorer.rootNode;
	}

	/** the tree is about to be built: no input on it meanwhile */
	static void disableGroupTree(JFrameExplorer explorer)
	{
		explorer.groupTree.setEnabled(false);
	}

	static String callGetActualVisibleLabelCustomField(JFrameExplorer explorer, int index, boolean singular)
	{
		return explorer.getActualVisibleLabelCustomField(index, singular);
	}

	static TreeSelectionListener readTreeSelectionListener(JFrameExplorer explorer)
	{
		return explorer.treeSelectionListener;
	}

	static ViewSelector getViewSelector(JFrameExplorer explorer)
	{
		return explorer.viewSelector;
	}

	/** name of the custom field view action and status text of the assign buttons from the current labels */
	static void updateCustomFieldActionTexts(JFrameExplorer explorer)
	{
		explorer.actionViewGroupCustomField1.putValue(Action.NAME, explorer.getActualVisibleLabelCustomField(0, false));
		String status = MessageFormat.format(resourceManager.getString("JFrameExplorer_MenuStatus_Edit_AssignTo"),
			new Object[] { BrandingInfo.getApplianceNameSingular(), BrandingInfo.getServerNameSingular(),
				explorer.getActualVisibleLabelCustomField(0, true), explorer.getActualVisibleLabelCustomField(2, true) });
		((CustomToggleButton) explorer.actionAssignToServer.getValue(CustomToggleButton.RESERVED_CUSTOMTOGGLEBUTTON)).setStatusBarField(status);
		((CustomToggleButton) explorer.actionAssignToClient.getValue(CustomToggleButton.RESERVED_CUSTOMTOGGLEBUTTON)).setStatusBarField(status);
	}

	/** reads the labels again and puts them in the list's column headers */
	static void refreshCustomFieldLabelsAndColumnHeaders(JFrameExplorer explorer) throws ExceptionRequestFailed
	{
		explorer.refreshCustomFieldLabels();
		explorer.unitListModel.setColumnHeaders(new String[] { resourceManager.getString("JFrameExplorer_Name"),
			resourceManager.getString("JFrameExplorer_Type"), explorer.getActualVisibleLabelCustomField(0, true),
			explorer.getActualVisibleLabelCustomField(1, true), explorer.getActualVisibleLabelCustomField(2, true) });
	}

	static void callDragFailed(JFrameExplorer explorer)
	{
		explorer.dragFailed();
	}

	static void callCreateDragImage(JFrameExplorer explorer, int row, Rectangle rect, Point origin)
	{
		explorer.createDragImage(row, rect, origin);
	}

	static void callCreateDragHotSpot(JFrameExplorer explorer, int row, Rectangle rect, Point origin)
	{
		explorer.createDragHotSpot(row, rect, origin);
	}

	static Cursor getDragCursor(JFrameExplorer explorer)
	{
		return explorer.dragCursor;
	}

	static Cursor assignDragCursor(JFrameExplorer explorer, Cursor cursor)
	{
		return explorer.dragCursor = cursor;
	}

	static Image getDragImage(JFrameExplorer explorer)
	{
		return explorer.dragImage;
	}

	static Point getDragHotSpot(JFrameExplorer explorer)
	{
		return explorer.dragHotSpot;
	}

	static Cursor callCreateDragCursor(JFrameExplorer explorer, Image image, Point hotSpot)
	{
		return explorer.createDragCursor(image, hotSpot);
	}

	static DragSourceListener getDragSourceListener(JFrameExplorer explorer)
	{
		return explorer.dragSourceListener;
	}

	static DragSourceContext setDragSourceContext(JFrameExplorer explorer, DragSourceContext context)
	{
		return explorer.dragSourceContext = context;
	}

	static void callSetDragCursor(JFrameExplorer explorer, Cursor cursor)
	{
		explorer.setDragCursor(cursor);
	}

	static Point getLastDragPoint(JFrameExplorer explorer)
	{
		return explorer.lastDragPoint;
	}

	static Point setLastDragPoint(JFrameExplorer explorer, Point point)
	{
		return explorer.lastDragPoint = point;
	}

	static Image getDropImage(JFrameExplorer explorer)
	{
		return explorer.dropImage;
	}

	static Point getDropHotSpot(JFrameExplorer explorer)
	{
		return explorer.dropHotSpot;
	}

	/** no drop here: no highlight */
	static void callClearDropHighlight(JFrameExplorer explorer, Point location)
	{
		explorer.clearDropHighlight();
	}

	/** a drop here is valid: highlight the row */
	static void callHighlightDropRow(JFrameExplorer explorer, Point location)
	{
		explorer.highlightDropRow(location);
	}

	static int getCopyOrMoveAction(JFrameExplorer explorer)
	{
		return DnDConstants.ACTION_COPY_OR_MOVE;
	}

	static GspTreeNodeInfo callGetNodeInfoAt(JFrameExplorer explorer, JTree tree, Point point)
	{
		return explorer.getNodeInfoAt(tree, point);
	}

	/** prefix of the drop messages: the dragged unit */
	static String getDraggedUnitNamePrefix(JFrameExplorer explorer)
	{
		return explorer.draggedUnitName + ": ";
	}

	/** Enter in the list launches the unit's default action */
	static void callLaunchDefaultAction(JFrameExplorer explorer, UnitInfo unit)
	{
		explorer.launchDefaultAction(unit);
	}
}
