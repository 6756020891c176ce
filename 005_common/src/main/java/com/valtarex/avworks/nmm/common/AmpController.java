package com.valtarex.avworks.nmm.common;

import com.valtarex.avworks.services.AVWorksBranding;
import com.valtarex.avworks.services.ApplianceInfo;
import com.valtarex.avworks.services.AppliancesDb;
import com.valtarex.avworks.services.BrowserHelper;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.gui.components.JWrappingLabel;
import com.valtarex.lib.gui.dialogs.JDialogElapsedTime;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.util.ResourceManager;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.InetAddress;
import java.text.MessageFormat;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * The appliance management panel (AMP) of one appliance: a window with the settings pages in a
 * tree, a status page and a tools page, working over a logged-in ASMP connection. Subclasses
 * supply the pages and the appliance specific parts.
 */
public abstract class AmpController
{
	static ResourceManager resources = ResourceManager.getManager("com.valtarex.avworks.nmm.common.Res");

	/** Message arguments of the "opening" progress text: the branded appliance name. */
	public static Object[] openingAmpArgs = { AVWorksBranding.getApplianceName(true) };

	/** Never set: the discovery reads it. */
	public static boolean callerIsServer = false;

	/** The ASMP connection of the panel. */
	protected AsmpConnection nmmInterface;

	/** The NMM that opened the panel. */
	protected AbstractNmmInterface nmm;

	protected Appliance avrAppliance;
	protected ApplianceInfo applianceInfo;
	protected String applianceName;
	protected JDialogElapsedTime progressDialog;
	protected DefaultMutableTreeNode settingsRootNode = new DefaultMutableTreeNode();
	protected AmpEventManager eventManager = new AmpEventManager();

	private AmpFrame mainFrame;
	private JTree settingsTree;
	private JPanel pagePanel = new JPanel(new CardLayout());
	private JLabel titleLabel = new JLabel();
	private JWrappingLabel instructionLabel = new JWrappingLabel();
	private JButton okButton = new JButton();
	private JButton cancelButton = new JButton();
	private JButton applyButton = new JButton();
	private Vector panelList = new Vector();
	private JPanelAmpPanel activePanel = null;
	private JPanelAmpPanel statusPanel = null;
	private boolean selecting = false;

	/**
	 * Brings the Apply button up to date twice a second: a page may mark a change by its state
	 * alone (JPanelAmpPanel.setChangeMarkedByState), which calls no one.
	 */
	private Timer modifiedTimer = new Timer(500, new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			panelModified(null);
		}
	});

	/**
	 * The management window.
	 */
	public static class AmpFrame extends JFrame
	{
		private JButton helpButton = new JButton();

		public AmpFrame(String title)
		{
			super(title);
		}

		public JButton getHelpButton()
		{
			return helpButton;
		}
	}

	/**
	 * The tool actions the panel's tools page starts.
	 */
	public class AmpEventManager
	{
		public void onReboot()
		{
			rebootAppliance();
		}

		public void onUpgradeApplianceFirmware()
		{
			upgradeApplianceFirmware();
		}

		public void onUpgradeUplineFirmware()
		{
			upgradeUplineFirmware();
		}
	}

	/**
	 * @param applianceID the appliance to manage
	 * @param nmm the NMM that opens the panel
	 */
	public AmpController(int applianceID, AbstractNmmInterface nmm) throws ExceptionConstructorFailed
	{
		this.nmm = nmm;
		try
		{
			applianceInfo = AppliancesDb.getApplianceInfo(applianceID);
		}
		catch (Exception e)
		{
			Trace.logError("AmpController", "No appliance " + applianceID, e);
			throw new ExceptionConstructorFailed("No appliance " + applianceID, e);
		}
		applianceName = applianceInfo.getName();
		nmmInterface = new AsmpConnection();
	}

	// ---------------------------------------------------------------- pages and hooks

	public abstract void addSettingsPanels() throws ExceptionRequestFailed;

	public abstract JPanel createToolsPanel() throws Exception;

	public abstract JPanelAmpPanel createStatusPanel() throws Exception;

	public abstract SnmpHelper getSnmpHelper();

	public abstract String getWindowIdentifier();

	/**
	 * @return the help page of a help topic, or null
	 */
	public abstract String getHelpUrlForId(String helpId);

	public abstract String getResource(String key);

	public abstract String getResource(String key, Object[] arguments);

	public abstract int getLoginTimeout(int applianceID);

	/**
	 * Asks the user to reboot when the applied changes need it.
	 *
	 * @return true if a reboot was started
	 */
	public abstract boolean checkIfRebootRequired();

	protected abstract void clearMibMajorVersion();

	protected abstract void clearMibMinorVersion();

	public abstract void invalidateUsersSettingsPanel();

	// ---------------------------------------------------------------- window

	/**
	 * Logs in to the appliance and opens the management window.
	 *
	 * @throws ExceptionRequestFailed if the appliance cannot be reached or the user cancelled
	 */
	public void launchAmp(int applianceID, Frame parent) throws ExceptionRequestFailed
	{
		Trace.logInfo("AmpController", "launchAmp(" + applianceID + ")");
		InetAddress address = getIpAddress();
		if (address == null)
		{
			throw new ExceptionRequestFailed(MessageFormat.format(resources.getString("AmpController_Bad_address"),
				new Object[] { applianceInfo.getAddress() }));
		}
		int result = nmmInterface.openConnection(address, parent, progressDialog, true);
		if (result != AsmpConnection.CONNECTION_OPENED)
		{
			throw new ExceptionRequestFailed(resources.getString("AmpController_Login_cancelled"));
		}
		buildWindow();
		addSettingsPanels();
		try
		{
			statusPanel = createStatusPanel();
			JPanel tools = createToolsPanel();
			final JTabbedPane tabs = (JTabbedPane)mainFrame.getContentPane().getComponent(0);
			if (statusPanel != null)
			{
				tabs.addTab(resources.getString("AmpController_Status"), statusPanel);
				// the status page loads and polls while its tab is shown
				tabs.addChangeListener(new ChangeListener()
				{
					private Component shown = tabs.getSelectedComponent();

					public void stateChanged(ChangeEvent e)
					{
						if (shown == statusPanel)
						{
							statusPanel.onKillActive();
						}
						shown = tabs.getSelectedComponent();
						if (shown == statusPanel)
						{
							statusPanel.onSetActive();
						}
					}
				});
			}
			if (tools != null)
			{
				tabs.addTab(resources.getString("AmpController_Tools"), tools);
			}
		}
		catch (Exception e)
		{
			throw new ExceptionRequestFailed(e);
		}
		((DefaultTreeModel)settingsTree.getModel()).reload();
		for (int i = 0; i < settingsTree.getRowCount(); i++)
		{
			settingsTree.expandRow(i);
		}
		if (activePanel == null && panelList.size() > 0)
		{
			setActivePanel(((PanelTreePathPair)panelList.elementAt(0)).getAmpPanel());
		}
		if (progressDialog != null)
		{
			progressDialog.setVisible(false);
		}
		modifiedTimer.start();
		mainFrame.setSize(780, 560);
		mainFrame.setLocationRelativeTo(parent);
		mainFrame.setVisible(true);
	}

	private void buildWindow()
	{
		mainFrame = new AmpFrame(MessageFormat.format(resources.getString("AmpController_Title"),
			new Object[] { applianceName }));
		mainFrame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		mainFrame.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				cancelPressed();
			}
		});

		settingsTree = new JTree(new DefaultTreeModel(settingsRootNode));
		settingsTree.setRootVisible(false);
		settingsTree.setShowsRootHandles(true);
		settingsTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		settingsTree.addTreeSelectionListener(new TreeSelectionListener()
		{
			public void valueChanged(TreeSelectionEvent e)
			{
				if (selecting || e.getNewLeadSelectionPath() == null)
				{
					return;
				}
				Object node = ((DefaultMutableTreeNode)e.getNewLeadSelectionPath().getLastPathComponent()).getUserObject();
				if (node instanceof JPanelAmpPanel)
				{
					setActivePanel((JPanelAmpPanel)node);
				}
			}
		});

		titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
		JPanel header = new JPanel(new BorderLayout(0, 4));
		header.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		header.add(titleLabel, BorderLayout.NORTH);
		header.add(instructionLabel, BorderLayout.CENTER);
		JPanel right = new JPanel(new BorderLayout());
		right.add(header, BorderLayout.NORTH);
		right.add(new JScrollPane(pagePanel), BorderLayout.CENTER);

		JScrollPane treeScroll = new JScrollPane(settingsTree);
		treeScroll.setPreferredSize(new Dimension(200, 400));
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treeScroll, right);
		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab(resources.getString("AmpController_Settings"), split);

		okButton.setText(resources.getString("AmpController_OK"));
		cancelButton.setText(resources.getString("AmpController_Cancel"));
		applyButton.setText(resources.getString("AmpController_Apply"));
		JButton helpButton = mainFrame.getHelpButton();
		helpButton.setText(resources.getString("AmpController_Help"));
		applyButton.setEnabled(false);
		okButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (applyAll())
				{
					closeAmp();
				}
			}
		});
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				cancelPressed();
			}
		});
		applyButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				applyAll();
			}
		});
		helpButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				showHelp();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okButton);
		buttons.add(cancelButton);
		buttons.add(applyButton);
		buttons.add(helpButton);

		mainFrame.getContentPane().setLayout(new BorderLayout());
		mainFrame.getContentPane().add(tabs, BorderLayout.CENTER);
		mainFrame.getContentPane().add(buttons, BorderLayout.SOUTH);
	}

	/**
	 * Adds a settings page below the given tree node.
	 *
	 * @return the node of the page, for pages below it
	 */
	public DefaultMutableTreeNode addSettingsPanel(JPanelAmpPanel panel, DefaultMutableTreeNode parent)
	{
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(panel);
		parent.add(node);
		panelList.add(new PanelTreePathPair(panel, new TreePath(node.getPath())));
		pagePanel.add(panel, String.valueOf(panelList.size()));
		return node;
	}

	/**
	 * Shows a settings page, unless the page shown refuses to be left.
	 */
	public void setActivePanel(JPanelAmpPanel panel)
	{
		if (panel == activePanel)
		{
			return;
		}
		if (activePanel != null && activePanel.onKillActive())
		{
			selectInTree(activePanel);
			return;
		}
		activePanel = panel;
		for (int i = 0; i < panelList.size(); i++)
		{
			if (((PanelTreePathPair)panelList.elementAt(i)).getAmpPanel() == panel)
			{
				((CardLayout)pagePanel.getLayout()).show(pagePanel, String.valueOf(i + 1));
			}
		}
		titleLabel.setText(panel.getPanelTitle());
		instructionLabel.setText(panel.getInstructionText());
		selectInTree(panel);
		panel.onSetActive();
	}

	private void selectInTree(JPanelAmpPanel panel)
	{
		if (settingsTree == null)
		{
			return;
		}
		for (int i = 0; i < panelList.size(); i++)
		{
			PanelTreePathPair pair = (PanelTreePathPair)panelList.elementAt(i);
			if (pair.getAmpPanel() == panel)
			{
				selecting = true;
				settingsTree.setSelectionPath(pair.getTreePath());
				selecting = false;
			}
		}
	}

	public Vector getPanelList()
	{
		return panelList;
	}

	/**
	 * A page reports that its changes were made or applied.
	 */
	void panelModified(JPanelAmpPanel panel)
	{
		boolean anyModified = false;
		for (int i = 0; i < panelList.size(); i++)
		{
			anyModified |= ((PanelTreePathPair)panelList.elementAt(i)).getAmpPanel().isModified();
		}
		applyButton.setEnabled(anyModified);
	}

	/**
	 * A page could not load its values.
	 */
	void showLoadFailure(JPanelAmpPanel panel, int errorCode)
	{
		String message = MessageFormat.format(resources.getString("AmpController_Load_failed"),
			new Object[] { panel.getPanelTitle(), applianceName });
		if (errorCode != 0)
		{
			message = message + " " + SnmpHelper.getErrorStatusMessage(errorCode);
		}
		Message.invokeLater(getMainFrame(), message);
	}

	/**
	 * Applies the changes of every page, the page shown first.
	 *
	 * @return false if a page could not apply its changes (it is shown)
	 */
	private boolean applyAll()
	{
		if (activePanel != null && activePanel.onKillActive())
		{
			return false;
		}
		boolean applied = false;
		for (int i = 0; i < panelList.size(); i++)
		{
			JPanelAmpPanel panel = ((PanelTreePathPair)panelList.elementAt(i)).getAmpPanel();
			if (!panel.isModified())
			{
				continue;
			}
			if (!panel.apply())
			{
				setActivePanel(panel);
				return false;
			}
			applied = true;
		}
		if (applied)
		{
			checkIfRebootRequired();
		}
		return true;
	}

	private void cancelPressed()
	{
		closeAmp();
	}

	private void showHelp()
	{
		String helpId = (activePanel != null) ? activePanel.getHelpId() : null;
		String url = (helpId != null) ? getHelpUrlForId(helpId) : null;
		if (url == null)
		{
			Message.show(getMainFrame(), resources.getString("AmpController_No_help"));
			return;
		}
		new BrowserHelper(getMainFrame(), url).launchBrowser();
	}

	/**
	 * Closes the window and the ASMP connection.
	 */
	public void closeAmp()
	{
		modifiedTimer.stop();
		for (int i = 0; i < panelList.size(); i++)
		{
			((PanelTreePathPair)panelList.elementAt(i)).getAmpPanel().onDestroy();
		}
		if (statusPanel != null)
		{
			statusPanel.onDestroy();
		}
		closeAsmpSession();
		if (mainFrame != null)
		{
			mainFrame.dispose();
		}
	}

	/**
	 * Logs in again (e.g. after the appliance rebooted) and has every page reload its values.
	 */
	public void resetAmp() throws ExceptionRequestFailed
	{
		closeAsmpSession();
		if (nmmInterface.openConnection(getIpAddress(), getMainFrame(), null, true) != AsmpConnection.CONNECTION_OPENED)
		{
			throw new ExceptionRequestFailed(resources.getString("AmpController_Login_cancelled"));
		}
		avrAppliance.setReloadData();
		for (int i = 0; i < panelList.size(); i++)
		{
			JPanelAmpPanel panel = ((PanelTreePathPair)panelList.elementAt(i)).getAmpPanel();
			panel.setIsModified(false);
			panel.setReloadData();
		}
		if (activePanel != null)
		{
			activePanel.onSetActive();
		}
	}

	public void closeAsmpSession()
	{
		nmmInterface.closeAsmpSession();
	}

	public void showCloseButton()
	{
		cancelButton.setText(resources.getString("AmpController_Close"));
	}

	public void showCancelButton()
	{
		cancelButton.setText(resources.getString("AmpController_Cancel"));
	}

	public void setBusy(final boolean busy)
	{
		if (mainFrame == null)
		{
			return;
		}
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				mainFrame.getGlassPane().setVisible(busy);
				mainFrame.setCursor(Cursor.getPredefinedCursor(busy ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
			}
		});
	}

	/**
	 * Logs an exception and shows the message with the exception's text.
	 */
	public void showException(Component parent, String context, String message, Exception e)
	{
		Trace.logError(context, (message == null) ? "" : message, e);
		String text = (message == null || message.length() == 0) ? e.getMessage()
			: message + " " + ((e.getMessage() == null) ? "" : e.getMessage());
		if (text == null || text.trim().length() == 0)
		{
			text = resources.getString("AmpController_Internal_error");
		}
		Message.invokeLater((parent != null) ? parent : getMainFrame(), text);
	}

	/**
	 * Logs an exception and shows the message over the given window; the focus then goes to the
	 * given component, if any.
	 */
	public void showException(Component parent, Component focusComponent, String context, String message, Exception e)
	{
		Trace.logError(context, (message == null) ? "" : message, e);
		String text = (message == null || message.length() == 0) ? e.getMessage()
			: message + " " + ((e.getMessage() == null) ? "" : e.getMessage());
		if (text == null || text.trim().length() == 0)
		{
			text = resources.getString("AmpController_Internal_error");
		}
		Message.invokeLater((parent != null) ? parent : getMainFrame(), text, focusComponent);
	}

	public void showInternalError()
	{
		Message.invokeLater(getMainFrame(), resources.getString("AmpController_Internal_error"));
	}

	// ---------------------------------------------------------------- tools

	/**
	 * Asks the appliance to reboot, then closes the panel.
	 */
	protected void rebootAppliance()
	{
		try
		{
			SnmpHelper helper = (getSnmpHelper() != null) ? getSnmpHelper() : new SnmpHelper();
			helper.setMibValues(getAsmpConnection(), new Object[] { "valtarex.ds.dsManagement.dsServer.dsReboot.0" },
				new Object[] { new Integer(2) }, "");
			Message.show(getMainFrame(), MessageFormat.format(resources.getString("AmpController_Rebooting"),
				new Object[] { applianceName }));
			closeAmp();
		}
		catch (Exception e)
		{
			showException(null, "AmpController", resources.getString("AmpController_Reboot_failed"), e);
		}
	}

	/**
	 * Upgrades the appliance firmware; an appliance model that supports it overrides this.
	 */
	protected void upgradeApplianceFirmware()
	{
		Trace.logInfo("AmpController", "Firmware upgrade is not offered for " + applianceName);
		Message.invokeLater(getMainFrame(), resources.getString("AmpController_Not_supported"));
	}

	/**
	 * Upgrades the firmware of the interface modules; an appliance model that supports it
	 * overrides this.
	 */
	protected void upgradeUplineFirmware()
	{
		Trace.logInfo("AmpController", "Interface firmware upgrade is not offered for " + applianceName);
		Message.invokeLater(getMainFrame(), resources.getString("AmpController_Not_supported"));
	}

	// ---------------------------------------------------------------- accessors

	public Appliance getAppliance()
	{
		return avrAppliance;
	}

	public ApplianceInfo getApplianceInfo()
	{
		return applianceInfo;
	}

	public AsmpConnection getAsmpConnection()
	{
		return nmmInterface;
	}

	public AbstractNmmInterface getNmmInterface()
	{
		return nmm;
	}

	public AmpFrame getMainFrame()
	{
		return mainFrame;
	}

	/**
	 * @return the address of the appliance, or null if it is not a valid address
	 */
	public InetAddress getIpAddress()
	{
		try
		{
			return InetAddress.getByName(applianceInfo.getAddress());
		}
		catch (Exception e)
		{
			Trace.logError("AmpController", "Bad address " + applianceInfo.getAddress(), e);
			return null;
		}
	}

	public boolean isFeatureSupported(String feature)
	{
		return (avrAppliance != null) ? avrAppliance.isFeatureSupported(feature)
			: AVWorksBranding.getBoolean(feature, false);
	}
}
