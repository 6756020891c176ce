package com.valtarex.telnet;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.gui.LaunchBrowserHelp;
import com.valtarex.lib.gui.components.ButtonPanel;
import com.valtarex.lib.gui.dialogs.JDialogCentered;
import com.valtarex.lib.gui.dialogs.Message;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;

public class JDialogMacroGroups extends JDialogCentered
{
	static ResourceBundle res = ResourceBundle.getBundle("com.valtarex.telnet.Res");
	public static final String CNAME = "JDialogMacroGroups";
	
// UI COMPONENT VARIABLE DEFINITIONS	
	JPanel panelMacroGroup = new JPanel();
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	JPanel jPanelMacroGroupsTable = new JPanel();
	JPanel jPanelEditMacroGroup = new JPanel();
	JPanel jPanelButtons = new JPanel();
	JButton jButtonHelp = new JButton();
	JButton jButtonCancel = new JButton();
	JButton jButtonOk = new JButton();
	GridBagLayout gridBagLayout2 = new GridBagLayout();
	GridBagLayout gridBagLayout3 = new GridBagLayout();
	GridBagLayout gridBagLayout4 = new GridBagLayout();
	TitledBorder titledBorder1;
	TitledBorder titledBorder2;
	JPanel jPanelMacroButtons = new JPanel();
	GridBagLayout gridBagLayout5 = new GridBagLayout();
	JButton jButtonDelete = new JButton();
	JButton jButtonEdit = new JButton();
	JButton jButtonCreate = new JButton();
	JCheckBox jCheckBoxActiveGroup = new JCheckBox();
	JPanel jPanelAccessRights = new JPanel();
	GridBagLayout gridBagLayout6 = new GridBagLayout();
	JRadioButton jRadioButtonPersonal = new JRadioButton();
	JRadioButton jRadioButtonGlobal = new JRadioButton();		
	TitledBorder titledBorder3;
	JPanel jPanelMacroGroupName = new JPanel();
	GridBagLayout gridBagLayout10 = new GridBagLayout();
	JLabel jLabelMacroGroupName = new JLabel();
	JTextField jTextFieldMacroGroupName = new JTextField();
	TitledBorder titledBorder4;	
	JScrollPane jScrollPaneMacroGroups = new JScrollPane();
	JTable jTableMacroGroups = new JTable();
	Border border1;
	JPanel jPanelGroupButtons = new JPanel();	
	JScrollPane jScrollPaneMacrosAvailable = new JScrollPane();
	JScrollPane jScrollPaneMacrosInGroup = new JScrollPane();
	JList jListMacrosAvailable = new JList();
	JList jListMacrosInGroup = new JList();
	JButton jButtonRemove = new JButton();
	JButton jButtonAdd = new JButton();
	GridBagLayout gridBagLayout7 = new GridBagLayout();
	Border border2;
	Border border3;
	
	boolean m_bEditMode = false;
	AbstractTableModelMacroGroups m_atmmg;
	MacroGroup m_macrogroup;
	JFrameTelnet m_jft;
	boolean m_bMacroTableState = true;
	DefaultListModel m_dlmAvailable = new DefaultListModel();
	DefaultListModel m_dlmInGroup = new DefaultListModel();
	public static final String TRACE_CONTEXT = "JDialogMacroGroups";
	boolean m_bDeleteOperationPerformed = false;
	boolean m_bEditOperationPerformed = false;
	Vector m_vDeletedMacroGroups = new Vector();
	Vector m_vDeletedMacroGroupNames = new Vector();
	Vector m_vEditMacroGroups = new Vector();
	boolean m_bModified = false;
	Hashtable m_hAddMacrosInGroup = new Hashtable();
	Hashtable m_hDeleteMacrosInGroup = new Hashtable();
	Vector m_vCreatedMacroGroups = new Vector();
	String m_szActiveMacroGroupAtStart;
	public JPanel glass = new JPanel();	
	
	/**
	 * Constructor for the dialog.
	 * @param jft The parent frame
	 * @param szTitle The title of the dialog
	 * @param bModal Modality flag of the dialog
	 * @param dimensionParent The dimension of the parent frame
	 * @exception ExceptionConstructorFailed
	 * @see javax.swing.UIManager#getColor
	 * @see javax.swing.JTable#setShowHorizontalLines
	 * @see javax.swing.JTable#setShowVerticalLines
	 * @see javax.swing.JScrollPane#setColumnHeaderView
	 * @see javax.swing.JScrollPane#getViewport
	 * @see javax.swing.JViewport#setBackground
	 * @see javax.swing.ButtonGroup#add
	 * @see javax.swing.JDialog#getRootPane
	 * @see javax.swing.JRootPane#setDefaultButton
	 * @see java.awt.Window#pack
	 */	
public JDialogMacroGroups(JFrameTelnet jft, String szTitle, boolean bModal,
						  Dimension dimensionParent)throws ExceptionConstructorFailed
{
	super(jft, szTitle, bModal);
	m_jft = jft;	
	try
	{
		jbInit();	
		jScrollPaneMacroGroups.getViewport().setBackground(UIManager.getColor("Table.background"));
		jTableMacroGroups.setShowHorizontalLines(false);
		jTableMacroGroups.setShowVerticalLines(false);	
		jScrollPaneMacrosAvailable.setColumnHeaderView(new JLabel(res.getString("JDialogMacroGroups_Macros_Available")));
		jScrollPaneMacrosInGroup.setColumnHeaderView(new JLabel(res.getString("JDialogMacroGroups_Macros_In_Group")));		
		ButtonPanel.equalize(jPanelButtons);
		ButtonPanel.equalize(jPanelMacroButtons);
		ButtonPanel.equalize(jPanelGroupButtons);
		ButtonGroup bgUserAccess = new ButtonGroup();
		bgUserAccess.add(jRadioButtonGlobal);
		bgUserAccess.add(jRadioButtonPersonal);
		jPanelEditMacroGroup.setVisible(false);
		getRootPane().setDefaultButton(jButtonOk);	
		pack();
	}
	catch (Exception ex)
	{
		Message.showReasonMessage(this,
			res.getString("JDialogMacroGroups_Warning"),
			new StringBuffer(res.getString(
				"JDialogMacroGroups_Unable_to_display_macro_group"))
				.append(res.getString(
				"JDialogMacroGroups_Reason_Error_occurred")).toString());
		ex.printStackTrace();
		Trace.logError("JDialogMacroGroups.constructor()", 
		   new StringBuffer("failed to load macro groups dialog").
		   append(ex.getMessage()).toString());
		throw new ExceptionConstructorFailed(
			"JDialogMacroGroups Constructor Failed", ex);
	}
}


/**
 * This method initializes the dialog.
 * @exception Exception
 */
private void jbInit() throws Exception
{
	titledBorder1 = new TitledBorder(BorderFactory.createLineBorder(Color.gray,1),res.getString("JDialogMacroGroups_Macro_Groups"));
	titledBorder2 = new TitledBorder(BorderFactory.createLineBorder(Color.gray,1),res.getString("JDialogMacroGroups_Edit_Macro_Group"));
	titledBorder3 = new TitledBorder(BorderFactory.createLineBorder(Color.gray,1),res.getString("JDialogMacroGroups_Hotkey_Definition"));
	titledBorder4 = new TitledBorder(BorderFactory.createLineBorder(Color.gray,1),res.getString("JDialogMacroGroups_Access_Rights"));
	border1 = BorderFactory.createLineBorder(Color.gray,1);
	border2 = BorderFactory.createEmptyBorder();
	border3 = BorderFactory.createEmptyBorder();
	panelMacroGroup.setLayout(gridBagLayout1);
	jButtonHelp.setText(res.getString("JDialogMacroGroups_Help"));
	jButtonCancel.setText(res.getString("JDialogMacroGroups_Cancel"));
	jButtonCancel.addActionListener(new JDialogMacroGroups_jButtonCancel_actionAdapter(this));
	jButtonHelp.addActionListener(new JDialogMacroGroups_jButtonHelp_actionAdapter(this));
	jButtonOk.setText(res.getString("JDialogMacroGroups_OK"));
	jButtonOk.addActionListener(new JDialogMacroGroups_jButtonOk_actionAdapter(this));
	jPanelButtons.setLayout(gridBagLayout2);
	jPanelMacroGroupsTable.setLayout(gridBagLayout3);
	jPanelEditMacroGroup.setLayout(gridBagLayout4);
	jPanelMacroGroupsTable.setBorder(titledBorder1);
	jPanelEditMacroGroup.setEnabled(false);
	jPanelEditMacroGroup.setBorder(titledBorder2);
	jPanelMacroButtons.setLayout(gridBagLayout5);
	jButtonDelete.setEnabled(false);
	jButtonDelete.setText(res.getString("JDialogMacroGroups_Delete"));
	jButtonDelete.addActionListener(new JDialogMacroGroups_jButtonDelete_actionAdapter(this));		
	 jButtonEdit.setEnabled(false);
	jButtonEdit.setText(res.getString("JDialogMacroGroups_EditMacroGroup"));
	jButtonEdit.addActionListener(new JDialogMacroGroups_jButtonEdit_actionAdapter(this));		
	jButtonCreate.setText(res.getString("JDialogMacroGroups_Create"));
	jButtonCreate.addActionListener(new JDialogMacroGroups_jButtonCreate_actionAdapter(this));
	jPanelMacroButtons.setBorder(border1);
	jCheckBoxActiveGroup.setHorizontalAlignment(SwingConstants.TRAILING);
	jCheckBoxActiveGroup.setHorizontalTextPosition(SwingConstants.LEADING);
	jCheckBoxActiveGroup.setText(res.getString("JDialogMacroGroups_Active_Group"));
	// The access-rights panel and its radio labels are set up only for dsview3_x installations,
	// matching the layout code below.
	if(m_jft.m_bDsview3_x)	
	{
		jPanelAccessRights.setLayout(gridBagLayout6);
		jRadioButtonPersonal.setText(res.getString("JDialogMacroGroups_Personal"));
		jRadioButtonGlobal.setText(res.getString("JDialogMacroGroups_Global"));
	}	
	jPanelMacroGroupName.setLayout(gridBagLayout10);
	jLabelMacroGroupName.setText(res.getString("JDialogMacroGroups_Group_Name_"));
	jTextFieldMacroGroupName.setText("");
	if(m_jft.m_bDsview3_x)
		jPanelAccessRights.setBorder(titledBorder4);
	jScrollPaneMacroGroups.setPreferredSize(new Dimension(300, 100));
	jTableMacroGroups.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
	jTableMacroGroups.addMouseListener(new JDialogMacroGroups_jTableMacroGroups_mouseAdapter(this));
	jButtonRemove.setText(res.getString("JDialogMacroGroups__Remove"));
	jButtonRemove.addActionListener(new JDialogMacroGroups_jButtonRemove_actionAdapter(this));
	jButtonAdd.setText(res.getString("JDialogMacroGroups_Add_"));
	jButtonAdd.addActionListener(new JDialogMacroGroups_jButtonAdd_actionAdapter(this));	
	jPanelGroupButtons.setLayout(gridBagLayout7);	
	jScrollPaneMacrosInGroup.setBorder(border2);
	jScrollPaneMacrosInGroup.setPreferredSize(new Dimension(150, 200));
	jScrollPaneMacrosAvailable.setBorder(border2);
	jScrollPaneMacrosAvailable.setDoubleBuffered(false);
	jScrollPaneMacrosAvailable.setPreferredSize(new Dimension(150, 200));
	getContentPane().add(panelMacroGroup);	
	panelMacroGroup.add(jPanelMacroGroupsTable, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
		,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 12, 0, 11), 0, 0));
	panelMacroGroup.add(jPanelEditMacroGroup, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0
		,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(7, 12, 0, 11), 0, 0));
	jPanelEditMacroGroup.add(jCheckBoxActiveGroup, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
		,GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(12, 12, 11, 0), 0, 0));
	if(m_jft.m_bDsview3_x)	
		jPanelEditMacroGroup.add(jPanelAccessRights, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0
			,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(12, 0, 11, 11), 0, 0));
	panelMacroGroup.add(jPanelButtons, new GridBagConstraints(0, 3, 2, 1, 1.0, 0.0
		,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	jPanelButtons.add(jButtonOk, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
		,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(12, 0, 11, 5), 0, 0));
	jPanelButtons.add(jButtonCancel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
		,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(12, 0, 11, 5), 0, 0));
	// The Help button is placed only when help is enabled on the parent frame.
	if(m_jft.m_bHelp)
		jPanelButtons.add(jButtonHelp, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
			,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(12, 0, 11, 11), 0, 0));
	panelMacroGroup.add(jPanelMacroButtons, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
		,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(12, 13, 0, 12), 0, 0));	
	jPanelMacroButtons.add(jButtonEdit, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
		,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(12, 0, 11, 5), 0, 0));
	jPanelMacroButtons.add(jButtonCreate, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
		,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(12, 0, 11, 5), 0, 0));
	jPanelMacroButtons.add(jButtonDelete, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
		,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(12, 0, 11, 5), 0, 0));
	if(m_jft.m_bDsview3_x)
	{
		jPanelAccessRights.add(jRadioButtonPersonal, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
			,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 5, 50), 0, 0));
		jPanelAccessRights.add(jRadioButtonGlobal, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
			,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));	
	}
	jPanelEditMacroGroup.add(jPanelMacroGroupName,  new GridBagConstraints(0, 0, 3, 1, 0.0, 0.0
		,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 3, 0, 0), 0, 0));
	jPanelMacroGroupName.add(jLabelMacroGroupName,  new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
		,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(12, 12, 0, 12), 0, 0));
	jPanelMacroGroupName.add(jTextFieldMacroGroupName,  new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0
		,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(12, 0, 0, 105), 0, 0));	
	jPanelEditMacroGroup.add(jPanelGroupButtons,  new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
		,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));		
	jPanelMacroGroupsTable.add(jScrollPaneMacroGroups,  new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
		,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 12, 11, 11), 0, 0));	
	jScrollPaneMacroGroups.getViewport().add(jTableMacroGroups, null);
	jPanelEditMacroGroup.add(jScrollPaneMacrosAvailable,  new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
		,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 12, 11, 0), 0, 0));
	jPanelEditMacroGroup.add(jScrollPaneMacrosInGroup,  new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0
		,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 11, 11), 0, 0));
	jScrollPaneMacrosAvailable.getViewport().add(jListMacrosAvailable, null);
	jScrollPaneMacrosInGroup.getViewport().add(jListMacrosInGroup, null);
	jPanelGroupButtons.add(jButtonAdd,  new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
		,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(12, 5, 5, 5), 0, 0));
	jPanelGroupButtons.add(jButtonRemove,  new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
		,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
	addWindowListener(new WindowAdapter() 
		{
			public void windowClosing(WindowEvent e) 
			{
				this_windowClosing(e);
			}
		});
}


/**
 * This method loads the dialog data based on the data stored in the abstract
 * table model. The data is copied locally to a clone of the object so 
 * that its not messed with by updating this dialog.
 * @param tableModel The data to load the dialog with
 */
void loadMacroGroupsTable(AbstractTableModel tableModel)
{
	if(tableModel != null)
	{
		m_atmmg = new AbstractTableModelMacroGroups(m_jft);
		AbstractTableModelMacroGroups atmmg = (AbstractTableModelMacroGroups) tableModel;
		m_szActiveMacroGroupAtStart = atmmg.getActiveMacroGroup();
		
		for(int nIndex = 0; nIndex < tableModel.getRowCount(); nIndex ++)
		{
			MacroGroup mg = new MacroGroup();
			try
			{
				mg = (MacroGroup) atmmg.getSavedMacroGroup(nIndex).clone();
			}
			catch(CloneNotSupportedException ex)
			{
				Trace.logError("JDialogMacroGroups", 
					"Exception occurred during load copy of jft's datastore to " +
					"local macrogroup table datastore", ex);
					ex.printStackTrace();
					Message.showReasonMessage(this,
						res.getString("JDialogMacroGroups_Warning"),
						res.getString("JDialogMacroGroups_Can_t_load_Macro_Group"));
			}
			
			m_atmmg.addMacroGroup(mg);
			Trace.logInfo("JDialogMacroGroups", 
				new StringBuffer("loadMacroGroupsTable(): loaded Macro Group ")
				.append(mg.m_szName).toString());					
		}
		jTableMacroGroups.setModel(m_atmmg);
		String szActiveMacroGroup = atmmg.getActiveMacroGroup();
		if(szActiveMacroGroup == null)
			return;
		if(szActiveMacroGroup.length() != 0)
		{
			m_atmmg.setActiveMacroGroup(szActiveMacroGroup);
			int nRow = atmmg.getMacroGroupRow(szActiveMacroGroup);
			if(nRow != -1)
			{
				// Column 1 is the active flag. The row index comes from the source model, which
				// matches the local model because rows are copied in the same order.
				m_atmmg.setValueAt(new Boolean(true), nRow, 1);
			}
		}
	}
	else
	{
		Message.showReasonMessage(this,
				res.getString("JDialogMacroGroups_Warning"),
				res.getString("JDialogMacroGroups_Can_t_load_Macro_Group"));
	}
}


/**
 * This method is activated when the ESC key is pressed on the dialog and closes the
 * dialog.
 * @return The status of the ESC key event.
 * @see com.valtarex.telnet.JDialogMacroGroups#jButtonCancel_actionPerformed
 */
public boolean doEscape()
{
	jButtonCancel_actionPerformed();
	return false;
}


/**
 * This method is activated when the user presses the Help button. It displays the
 * Help file.
 * @see com.valtarex.lib.gui.LaunchBrowserHelp#showPage	
 */
void jButtonHelp_actionPerformed()
{
	try
	{
		Trace.logInfo("Help", "Loading Help.properties resource bundle");
		ResourceBundle rbHelpRes = 
			ResourceBundle.getBundle("com.valtarex.telnet.Help");
		Trace.logInfo("Help", "Successfully loaded Help.properties");
		LaunchBrowserHelp.showPage(
			rbHelpRes.getString("JDialogMacroGroups_IDH_CREATE_MACRO_GROUPS"));
	}
	catch(Exception ex)
	{
		Trace.logError("Help", "FAILED TO LOAD com.valtarex.telnet.Help", ex);
	}
}


/**
 * This method closes the dialog.
 * @param e The window event
 */
void this_windowClosing(WindowEvent e)
{
	// Cancel handling is moved off the event thread, presumably because it may show a modal prompt
	// and start database work.
	Thread thread = new Thread(new Runnable()
		{
			public void run()
			{
				jButtonCancel_actionPerformed();
			}
		});
	thread.start();
}


/**
 * This method displays the dialog. After its displayed the transfer focus is
 * given to the table to improve keyboard response.
 * @param bShow Whether to show the dialog or not
 * @param dimensionParent The dimension of the parent frame
 * @see com.valtarex.lib.gui.dialogs.JDialogCentered#setVisible
 * @see javax.swing.JTable#transferFocus
 */
public void setVisible(boolean bShow, Dimension dimensionParent)
{
	super.setVisible(bShow);
	jTableMacroGroups.transferFocus();
}


/**
 * This method is activated when user presses the Cancel button. It undoes
 * all the user changes and close the dialog.
 * @see com.valtarex.telnet.JDialogMacroGroups#undoChanges
 * @see javax.swing.JPanel#setVisible	
 */
void jButtonCancel_actionPerformed()
{
	Trace.logInfo("JDialogMacroGroups", "jButtonCancel_actionPerformed(): entering method");
	undoChanges();
	if(jPanelEditMacroGroup.isVisible())
	{
		Trace.logInfo("JDialogMacroGroups", "jButtonCancel_actionPerformed(): checking for outstanding edits");
		int nNumberOfMacroGroups = m_vEditMacroGroups.size();
		if(nNumberOfMacroGroups > 0)
		{
			Object[] aoString = {Integer.toString(nNumberOfMacroGroups)};
			String szMessage = 
				MessageFormat.format(res.getString(
				"JDialogMacroGroups_Save_Macro_Group_Message"), aoString);				
			int nResponse = Message.showReasonMessage(this,
				res.getString("JDialogMacroGroups_Save_Macro_Group"),
				szMessage, 0, 3,
				false);
			if(nResponse == 0)
			{
				// the groups are saved from the local model, and the active group with them
				m_jft.m_atmmMacroGroupDataStore.setActiveMacroGroup(m_atmmg.getActiveMacroGroup());
				final Thread threadSaveMacroGroups = new Thread(new Runnable()
					{
						public void run()
						{
							saveMacroGroupsToDatabase();
						}
					}, "Save Macro Groups Thread");
				threadSaveMacroGroups.start();
			} 
		}
	}
	m_jft.setEnabled(true);	
	m_jft.m_jpGlass.setVisible(false);	
	dispose();
}


/**
 * This method undoes any changes made by the user to the dialog.
 */
void undoChanges()
{
	Trace.logInfo("JDialogMacroGroups", "undoChanges(): Entered Method");
	/**
	 * Undo macro groups created and the active group set in this dialog. The groups go first,
	 * so the undoing below leaves the macros of a created group alone.
	 */
	for(int i = 0; i < m_vCreatedMacroGroups.size(); i ++)
		m_jft.m_atmmMacroGroupDataStore.removeMacroGroup((String)m_vCreatedMacroGroups.elementAt(i));
	m_jft.m_atmmMacroGroupDataStore.setActiveMacroGroup(m_szActiveMacroGroupAtStart);
	/**
	 * Undo macros added to groups
	 */
	if(m_hAddMacrosInGroup.size() > 0)
	{
		Trace.logInfo("JDialogMacroGroups", "undoChanges(): Undoing Add macro changes");
		Enumeration enumAddedMacrosInGroup = m_hAddMacrosInGroup.keys();
		while(enumAddedMacrosInGroup.hasMoreElements())
		{
			String szMacroGroupName = (String)enumAddedMacrosInGroup.nextElement();
			Vector vMacrosInGroup = (Vector)m_hAddMacrosInGroup.get(szMacroGroupName);
			for(int i = 0; i < vMacrosInGroup.size(); i ++)
			{
				m_jft.m_atmmMacroGroupDataStore.removeMacro((String)vMacrosInGroup.elementAt(i), 
					szMacroGroupName);
			}
		}
	}
	/**
	 * Undo macros deleted from groups
	 */
	if(m_hDeleteMacrosInGroup.size() > 0)
	{
		Trace.logInfo("JDialogMacroGroups", "undoChanges(): Undoing Delete Macro Changes");
		Enumeration enumAddedMacrosInGroup = m_hDeleteMacrosInGroup.keys();
		while(enumAddedMacrosInGroup.hasMoreElements())
		{
			String szMacroGroupName = (String)enumAddedMacrosInGroup.nextElement();
			Vector vMacrosInGroup = (Vector)m_hDeleteMacrosInGroup.get(szMacroGroupName);
			for(int i = 0; i < vMacrosInGroup.size(); i ++)
			{
				m_jft.m_atmmMacroGroupDataStore.addMacro((String)vMacrosInGroup.elementAt(i),  
					szMacroGroupName);
			}
		}	
	}
}


/**
 * This method is activated when the user presses the Create button. It retrieves
 * the macros from the main program to create and initializes the dialog for
 * creating new macro groups.
 * @param e The Action Event
 * @see com.valtarex.telnet.JDialogMacroGroups#setAccessRights
 * @see com.valtarex.telnet.JDialogMacroGroups#setMacroGroupTableState
 * @see com.valtarex.telnet.JDialogMacroGroups#buildInGroupMacros
 * @see com.valtarex.telnet.JDialogMacroGroups#buildAvailableMacros
 * @see javax.swing.JRadioButton#doClick
 * @see javax.swing.JPanel#setVisible
 * @see java.awt.Component#requestFocusInWindow
 * @see java.awt.Window#pack
 */
void jButtonCreate_actionPerformed(ActionEvent e)
{

	titledBorder2.setTitle(res.getString("JDialogMacroGroups_Create_Macro_Group"));
	m_dlmAvailable.removeAllElements();
	m_dlmInGroup.removeAllElements();	
	setAccessRights(true);
	setMacroGroupTableState(false);
	buildInGroupMacros();
	buildAvailableMacros();
	jPanelEditMacroGroup.setVisible(true);
	jPanelEditMacroGroup.setEnabled(true);
	// Administrators default new groups to Global, and everyone else to Personal.
	if(m_jft.m_bAdministrator)
		jRadioButtonGlobal.doClick();
	else
		jRadioButtonPersonal.doClick();
	jTextFieldMacroGroupName.requestFocusInWindow();		
	m_bModified = true;	
	pack();
}


/**
 * This method builds the list of available macros within the macro group
 * list object. It is presented to the user for adding and removing and is 
 * loaded from the main programs list of macros. 
 */
void buildAvailableMacros()
{
	jListMacrosAvailable.setModel(m_dlmAvailable);
	if(m_jft.m_atmmd == null)
		return;
	if(m_jft.m_atmmd.getRowCount() <= 0)
		return;
	int nMacroAmount = m_jft.m_atmmd.getRowCount();
	String[] szaMacrosAvailable = new String[nMacroAmount];
	for(int nIndex = 0; nIndex < nMacroAmount; nIndex ++)
	{
		Macro m = m_jft.m_atmmd.getSavedMacro(nIndex);
		if(!m_dlmInGroup.contains(m.m_szMacroName))
			m_dlmAvailable.addElement(m.m_szMacroName);
	} 				
}


/**
 * This method builds the list of macros that are within the 
 * macro group.
 */
void buildInGroupMacros()
{
	Trace.logInfo("JDialogMacroGroups", "buildInGroupMacros(): Entering method");
	jListMacrosInGroup.setModel(m_dlmInGroup);

	if(m_bEditMode)
	{	
		String szMacroGroupName = jTextFieldMacroGroupName.getText();
		if(m_jft.m_atmmd == null)
			return;
		if(m_jft.m_atmmd.getRowCount() <= 0)
			return;
		if(m_jft.m_atmmMacroGroupDataStore == null)
			return;
		MacroGroup mg = 
			m_jft.m_atmmMacroGroupDataStore.getMacroGroup(szMacroGroupName);
		// Names in the group that no longer exist among the saved macros, and duplicates, are
		// skipped.
		if(mg.m_szaMacros == null)
			return;
		for(int i = 0; i < mg.m_szaMacros.length; i ++)
		{
			if(m_jft.m_atmmd.doesNameExist(mg.m_szaMacros[i]) &&
				!m_dlmInGroup.contains(mg.m_szaMacros[i]))		
				m_dlmInGroup.addElement(mg.m_szaMacros[i]);
		}		
	}
}


/**
 * This method sets the access rights of the user. Operator users
 * can only edit personal macro groups.
 * @param bCreate Whether or not it is creating
 * @see javax.swing.JRadioButton#setEnabled
 * @see com.valtarex.telnet.JDialogMacroGroups#setOperatorFields
 * @see javax.swing.JRadioButton#setSelected
 */
void setAccessRights(boolean bCreate)
{
	if(m_jft.m_bAdministrator)
	{
		if(m_jft.m_bDsview3_x)
			jPanelAccessRights.setEnabled(true);
		jRadioButtonGlobal.setEnabled(true);
		jRadioButtonPersonal.setEnabled(true);
		jTextFieldMacroGroupName.setEnabled(true);
		jListMacrosAvailable.setEnabled(true);
		jListMacrosInGroup.setEnabled(true);
		jButtonAdd.setEnabled(true);
		jButtonRemove.setEnabled(true);		
	}
	else
	{
		if(m_jft.m_bDsview3_x)
			jPanelAccessRights.setEnabled(false);
		jRadioButtonGlobal.setEnabled(false);
		jRadioButtonPersonal.setEnabled(false);
		jRadioButtonPersonal.setSelected(true);
		jListMacrosAvailable.setEnabled(false);
		jListMacrosInGroup.setEnabled(false);		
		jButtonAdd.setEnabled(false);
		jButtonRemove.setEnabled(false);		
		if(bCreate)
			setOperatorFields(true);
		else
		{
			if(m_macrogroup != null)
			{
				if(m_macrogroup.m_szType.compareTo("G") == 0)
				{
					setOperatorFields(false);
					jRadioButtonPersonal.setSelected(false);
					jRadioButtonGlobal.setSelected(true);
				}
				else
				{
					setOperatorFields(true);
					jRadioButtonPersonal.setSelected(true);
					jRadioButtonGlobal.setSelected(false);
				}
			}
		}
	}
}


/**
 * This method sets whether the operator fields are enabled.
 * @param bState The state of the operator fields
 * @see java.awt.Component#setEnabled
 */
void setOperatorFields(boolean bState)
{
	jTextFieldMacroGroupName.setEnabled(bState);
	jListMacrosAvailable.setEnabled(bState);
	jListMacrosInGroup.setEnabled(bState);
	jButtonAdd.setEnabled(bState);
	jButtonRemove.setEnabled(bState);		
}


/**
 * This method loads an existing macro group into the dialog.
 * @param macrogroup The macro group to load into the dialog
 */
void loadMacroGroup(MacroGroup macrogroup)
{
	m_macrogroup = macrogroup;
	jTextFieldMacroGroupName.setText(macrogroup.m_szName);
	m_bEditMode = true;
	if(macrogroup.m_szType.compareTo("G") == 0)
	{
		jRadioButtonGlobal.setSelected(true);
		jRadioButtonPersonal.setSelected(false);
	}
	else
	{
		jRadioButtonPersonal.setSelected(true);
		jRadioButtonGlobal.setSelected(false);
	}
	String szActiveMacroGroup = m_jft.m_atmmMacroGroupDataStore.getActiveMacroGroup();
	if(szActiveMacroGroup == null)
		return;
	if(szActiveMacroGroup.length() == 0)
		return;
	else
	{
		if(szActiveMacroGroup.compareTo(macrogroup.m_szName) == 0)
			jCheckBoxActiveGroup.doClick();
	}
}


/**
 * This method is activated when the user presses the OK button. It is used to
 * insert newly created or edit existing macros into the jft's list of macros.
 * The macros being edited are cloned when the dialog is loaded and so dont
 * get saved until this method is invoked to save the values to the parent's
 * macro datastore.
 * @param e The Action Event
 */
void jButtonOk_actionPerformed(ActionEvent e)
{
	Trace.logInfo("JDialogMacroGroups", "jButtonOk_actionPerformed() - OK Button Pressed");
	// Deletions are applied first, so a group both edited and deleted is dropped from
	// m_vEditMacroGroups before anything is saved. A failed preference delete closes the parent
	// window and returns without clearing the flag.
	if(m_bDeleteOperationPerformed)
	{
		Trace.logInfo("JDialogMacroGroups","jButtonOk_actionPerformed() - Delete operation processing on " +
		 m_vDeletedMacroGroupNames.size() + " macro groups");
		for(int nIndex = 0; nIndex < m_vDeletedMacroGroupNames.size(); nIndex++)
		{
			String szMacroGroupName = (String)m_vDeletedMacroGroupNames.elementAt(nIndex);
			if(m_jft.m_atmmMacroGroupDataStore.doesNameExist(szMacroGroupName))
				m_jft.m_atmmMacroGroupDataStore.removeMacroGroup(szMacroGroupName);
		
			while(m_vEditMacroGroups.contains(szMacroGroupName))
							m_vEditMacroGroups.remove(szMacroGroupName);
			Trace.logInfo("JDialogMacroGroups", "jButtonOk_actionPerformed() - removed local reference to macro group " + szMacroGroupName);
		}
		
		for(int nIndex = 0; nIndex < m_vDeletedMacroGroups.size(); nIndex++)
		{
			String szDeleteMacroGroup = (String)m_vDeletedMacroGroups.elementAt(nIndex);
			Trace.logInfo("JDialogMacroGroups","jButtonOk_actionPerformed() deleting macrogroup " + szDeleteMacroGroup);
			int nRvalue = 0;
			// Only keys carrying the global prefix go to the global preference store. Everything
			// else, including the bare names queued alongside the prefixed keys, is sent to the
			// user preference store.
			if(szDeleteMacroGroup.indexOf("AV_GLOBAL MACRO GROUPs") != -1)
			{
				nRvalue = m_jft.m_iv.setGlobalPreference(szDeleteMacroGroup, null);
				if(nRvalue != 0)
				{
					m_jft.fireWindowClosingEvent(res.getString(
						"JDialogMacroGroups_Unable_to_delete_Macro_Group_"));
					return;
				}
				m_jft.m_atmmMacroGroupDataStore.removeMacroGroup(szDeleteMacroGroup);
				m_jft.m_propertiesGlobal.remove(szDeleteMacroGroup);
				
			}
			else
			{
				nRvalue = m_jft.m_iv.setUserPreference(szDeleteMacroGroup, null);
				m_jft.m_propertiesUser.remove(szDeleteMacroGroup);	
				Trace.logInfo("JDialogMacroGroups", "jButtonOk_actionPerformed: return code on database save = " +
					nRvalue);
				if(nRvalue != 0)
				{
					m_jft.fireWindowClosingEvent(res.getString(
						"JDialogMacroGroups_Unable_to_delete_Macro_Group_"));
					return;
				}		
			}
		}			
		m_bDeleteOperationPerformed = false;
	}
	// While the edit panel is open, OK only commits the panel's group into the local model and
	// closes the panel. The dialog itself stays open, and a second OK is needed to save and
	// dispose.
	if(jPanelEditMacroGroup.isVisible())
	{
		if(!validateMacroGroupName())
		{
			jTextFieldMacroGroupName.requestFocus();
			return;
		}
		String szMacroGroupName = jTextFieldMacroGroupName.getText().trim();
		try
		{			
			if(m_bEditMode)
			{		
				if(m_atmmg != null)			
				{	
					// In edit mode a name clash counts only when the name was changed. Keeping the
					// group's own name is never rejected as a duplicate.
					if((m_macrogroup.m_szName.compareTo(szMacroGroupName) != 0) &&
					m_atmmg.doesNameExist(szMacroGroupName))
					{
						String szMessage =
							res.getString(
							"JDialogMacroGroups_Unable_to_save_Macro_Group_Reason");
						Message.showReasonMessage(this, 
							res.getString("JDialogMacroGroups_Warning"), 
							szMessage);
						jTextFieldMacroGroupName.requestFocus();
						jTextFieldMacroGroupName.setText(m_macrogroup.m_szName);
						return;
					}
				}				
			}
			else
			{
				if(m_atmmg != null)
				{
					if(m_atmmg.doesNameExist(szMacroGroupName))
					{
						String szMessage = res.getString(
							"JDialogMacroGroups_Unable_to_save_Macro_Group_Reason");
						Message.showReasonMessage(this, 
							res.getString("JDialogMacroGroups_Warning"), 
							szMessage);
						jTextFieldMacroGroupName.requestFocus();
						m_macrogroup = null;
						return;
					}
					// A new group object is created only when the local model exists. If m_atmmg
					// is null, m_macrogroup keeps whatever value it already held, and the name is
					// written into that.
					m_macrogroup = new MacroGroup();
				}
			}
			
			m_macrogroup.m_szName = szMacroGroupName;
			if(jCheckBoxActiveGroup.isSelected())
			{
				if(m_atmmg != null)
					m_atmmg.setActiveMacroGroup(m_macrogroup.m_szName);
				if(m_jft.m_atmmMacroGroupDataStore != null)
					m_jft.m_atmmMacroGroupDataStore.setActiveMacroGroup(m_macrogroup.m_szName);
				Trace.logInfo("JDialogMacroGroups","Saving active macro group in datastore: group = " + 
					m_macrogroup.m_szName);
			}
			else
			{
				if(m_atmmg != null && m_jft.m_atmmMacroGroupDataStore != null)
				{
					String szActiveMacroGroup = m_atmmg.getActiveMacroGroup();
					if(szActiveMacroGroup != null)					
					{
						if(szActiveMacroGroup.compareTo(m_macrogroup.m_szName) == 0)
						{
							m_atmmg.setActiveMacroGroup("");
							m_jft.m_atmmMacroGroupDataStore.setActiveMacroGroup("");
						}
					}						
				}
			}
			// Only dsview3_x installations offer the Global/Personal choice; otherwise every group
			// is stored as type "G".
			if(m_jft.m_bDsview3_x)
			{
				if(jRadioButtonGlobal.isSelected())
					m_macrogroup.m_szType = "G";
				else
					m_macrogroup.m_szType = "P";
			}
			else
				m_macrogroup.m_szType = "G";
			if(!m_bEditMode)
			{
				if(m_atmmg == null)
					m_atmmg = new AbstractTableModelMacroGroups(m_jft);
				// In create mode the in-group list is copied into the new group before it is added
				// to both the local model and the parent datastore. Edit mode relies on the
				// per-click updates made by Add and Remove.
				if(m_dlmInGroup.size() > 0)
				{
					int nMacros = m_dlmInGroup.size();
					for(int i = 0; i < nMacros; i ++)
					{
						m_macrogroup.addMacro((String)m_dlmInGroup.elementAt(i));
					}
					m_dlmInGroup.removeAllElements();
				}
				m_atmmg.addMacroGroup(m_macrogroup);					
				// Cancel takes the group out of the parent datastore again, unless that already
				// held the name (a group deleted in this dialog, which stays until OK).
				if(!m_jft.m_atmmMacroGroupDataStore.doesNameExist(m_macrogroup.m_szName))
					m_vCreatedMacroGroups.addElement(m_macrogroup.m_szName);
				m_jft.m_atmmMacroGroupDataStore.addMacroGroup(m_macrogroup);					
			}
			m_bEditOperationPerformed = true;
			// A group name is queued for saving only when something was changed. A group can be
			// queued more than once if it is edited and committed repeatedly, and saving simply
			// repeats for each entry.
			if(m_bModified)
			{
				m_vEditMacroGroups.addElement(m_macrogroup.m_szName);
				m_bModified = false;
			}
		}	
		catch (Exception ex)
		{
			ex.printStackTrace();
			Message.showReasonMessage(this,
				res.getString("JDialogMacroGroups_Warning"),
				new StringBuffer(res.getString(
				 "JDialogMacroGroups_Unable_to_process"))
				.append(res.getString(
				 "JDialogMacroGroups_Reason_An_error_Processing_Macro_Group")).toString());
			Trace.logError("JDialogMacros.jButtonOk_actionPerformed()", 
			   new StringBuffer("failed to create/edit macro ")
			   .append(ex.getMessage()).toString());
		} 
		jPanelEditMacroGroup.setVisible(false);
		jPanelEditMacroGroup.setEnabled(false);
		initMacroGroupDialog();
		setMacroGroupTableState(true);
		jButtonEdit.setEnabled(false);
		jButtonDelete.setEnabled(false);
		jTableMacroGroups.clearSelection();
		jTableMacroGroups.transferFocus();
		m_bEditMode = false;
		// The current group is reset to a fresh object so that the next commit never writes into
		// the group just saved.
		m_macrogroup = new MacroGroup();
		pack();
		return;
	}
	if(m_bEditOperationPerformed)
	{
		Trace.logInfo("JDialogMacroGroups", "jButtonOk_actionPerformed: create/edit macro group operation");
		saveMacroGroupsToDatabase();
	}
	m_jft.setEnabled(true);	
	m_jft.m_jpGlass.setVisible(false);		
	dispose();
}


/**
 * This method saves the users changes to the jft's properties so that they
 * will be saved to the database.
 * @see java.util.Properties#put
 */
void saveMacroGroupsToDatabase()
{
	Trace.logInfo("JDialogMacroGroups", "saveMacrosToDatabase() entered method");
	String szMacroGroupName = "";
	boolean bGlobal = false;
	boolean bUser = false;
	
	try
	{
		Trace.logInfo("JDialogMacroGroups","saveMacroGroupsToDatabase(): There are " + 
			m_vEditMacroGroups.size() + " macrogroups to be saved");
 		if(m_vEditMacroGroups.size() == 0)
 			return;
 		String szDBBound = "";	
		for(int nIndex = 0; nIndex < m_vEditMacroGroups.size(); nIndex++)
		{
			szMacroGroupName = (String)m_vEditMacroGroups.elementAt(nIndex);
			// Pending add and remove records are replayed onto the parent datastore before the
			// local copy replaces the datastore entry, which removes and then re-adds it so the
			// entry ends up matching the local model.
			checkForModifiedGroups(szMacroGroupName);
			MacroGroup macrogroup = m_atmmg.getMacroGroup(szMacroGroupName);
			if(m_jft.m_atmmMacroGroupDataStore.doesNameExist(szMacroGroupName))
			{
				Trace.logInfo("JDialogMacroGroups", 
				 "saveMacroGroupsToDatabase(): macrogroup already exists, so replacing it");
				m_jft.m_atmmMacroGroupDataStore.removeMacroGroup(szMacroGroupName);
				m_jft.m_atmmMacroGroupDataStore.addMacroGroup(macrogroup);
			}	
			else
				m_jft.m_atmmMacroGroupDataStore.addMacroGroup(macrogroup);
			Trace.logInfo("JDialogMacroGroups", 
			 new StringBuffer("saveMacroGroupsToDatabase() copying macrogroup ")
			 .append(szMacroGroupName).append(" to jft datastore").toString());
			szDBBound = m_jft.m_atmmMacroGroupDataStore.getFormattedMacroGroupForDB(macrogroup);
			// A global group is written to the global properties only by an administrator.
			// Otherwise, even a "G" group is written under the user-properties key.
			if(macrogroup.m_szType.compareTo("G") == 0 && m_jft.m_bAdministrator)
			{
				Trace.logInfo("JDialogMacroGroups", 
				 new StringBuffer("saveMacroGroupsToDatabase() saving global macrogroup ")
				 .append(szMacroGroupName).append(" to jft global properties ")
				 .append(szDBBound).toString());
				m_jft.m_propertiesGlobal.put(new StringBuffer(
					"AV_GLOBAL MACRO GROUPs").append(szMacroGroupName).toString(), szDBBound);
				bGlobal = true;
			}
			else
			{
				Trace.logInfo("JDialogMacroGroups", 
				 new StringBuffer("saveMacroGroupsToDatabase() saving user macrogroup ")
				 .append(szMacroGroupName).append(" to  user properties ")
				 .append(szDBBound).toString());
				m_jft.m_propertiesUser.put(new StringBuffer(
					"AV_USER MACRO GROUPS").append(szMacroGroupName).toString(), szDBBound);
				bUser = true;
			}			
		}
		// Each property store is pushed at most once, after all groups have been placed in it. A
		// nonzero return code closes the parent window and stops the remaining saves.
		if(bGlobal)
		{
			int nRvalue = m_jft.m_iv.setGlobalPreferences(m_jft.m_propertiesGlobal);
			Trace.logInfo("JDialogMacroGroups", 
				"saveMacroGroupsToDatabase: return code on database save = " + 
				nRvalue);
			if(nRvalue != 0)
			{
				m_jft.fireWindowClosingEvent(res.getString(
					"JDialogMacroGroupsIDS_Unable_to_save_Macro_Group_"));
				return;
			}	
			Trace.logInfo("JDialogMacroGroups", 
			"saveMacroGroupsToDatabase() issuing Database save of global macro groups.");							
		}
			
		if(bUser)
		{
			int nRvalue = m_jft.m_iv.setUserPreferences(m_jft.m_propertiesUser);
			if(nRvalue != 0)
			{
				m_jft.fireWindowClosingEvent(res.getString(
					"IDS_Unable_to_save_Macro_Group_"));
				return;
			}
			Trace.logInfo("JDialogMacroGroups", 
			"saveMacroGroupsToDatabase() issuing Database save of personal macrogroups");
		}
		String szActiveMacroGroup = 
			m_jft.m_atmmMacroGroupDataStore.getActiveMacroGroup();
		// An empty active-group name is still stored, which clears the active group on the device.
		// In that branch the same device preferences are sent twice.
		if(szActiveMacroGroup != null)			
		{
			m_jft.m_propertiesUserDevice.put(m_jft.ACTIVE_MACRO_GROUP, 
				szActiveMacroGroup);
			Trace.logInfo("JDialogMacroGroups", 
				new StringBuffer("Saving Active Macro Group ")
				.append(szActiveMacroGroup).append(" to local user " +
				"properties. User Properties contain the following properties: ")
				.append(m_jft.m_propertiesUserDevice.toString())
				.toString());	
			if(szActiveMacroGroup.length() == 0)
			{
				int nRvalue = m_jft.m_iv.setUserDevicePreferences(
					JFrameTelnet.m_szDeviceId, m_jft.m_propertiesUserDevice);
				Trace.logInfo("JDialogMacroGroups", 
					"saveMacroGroupsToDatabase() ERASING Active Macro Group from DB");
				if(nRvalue != 0)
				{
					m_jft.fireWindowClosingEvent(res.getString(
						"JDialogMacroGroups_Unable_to_save_Macro_Group_"));
					return;
				}				 				
				nRvalue = m_jft.m_iv.setUserDevicePreferences(
					JFrameTelnet.m_szDeviceId, m_jft.m_propertiesUserDevice);
				Trace.logInfo("JDialogMacroGroups", 
					"saveMacroGroupsToDatabase() Saving User Device Properties to DB");				
				if(nRvalue != 0)
				{
					m_jft.fireWindowClosingEvent(res.getString(
						"JDialogMacroGroups_Unable_to_save_Macro_Group_"));
					return;
				}									
			}
			else
			{
				int nRvalue = m_jft.m_iv.setUserDevicePreferences(
					JFrameTelnet.m_szDeviceId, m_jft.m_propertiesUserDevice);
				Trace.logInfo("JDialogMacroGroups", 
					"====RValue=" + nRvalue + 
					"DeviceID=" + JFrameTelnet.m_szDeviceId +
					" TCP port=" + m_jft.m_nTcpPort +
					" Properties=" + m_jft.m_propertiesUserDevice);
				Trace.logInfo("JDialogMacroGroups", 
					"saveMacroGroupsToDatabase() Saving User Device Properties to DB");				
				if(nRvalue != 0)
				{
					m_jft.fireWindowClosingEvent(res.getString(
						"JDialogMacroGroups_Unable_to_save_Macro_Group_"));
					return;
				}	
			}
		}
		// The macro datastore is flushed only after every preference write succeeded; any failing
		// return code exits before this point.
		m_jft.m_atmmd.dumpDatastoreToDB();
	}				
	
	catch(Exception ex)
	{
		ex.printStackTrace();
		Message.showReasonMessage(m_jft,
			res.getString("JDialogMacroGroups_Warning"),
			res.getString("JDialogMacroGroups_Unable_to_save_Macro_Group_"));
		Trace.logError("JDialogMacroGroups", 
		  "saveMacroGroupsToDatabase(): Exception Not Supported thrown", ex);			
	}
}


/**
 * This method checks to see if a macro group has been modified.
 * @param szMacroGroupName The name of the macro group to check for. 
 */
void checkForModifiedGroups(String szMacroGroupName)
{
	//Check for macros deleted from groups
	if(m_hDeleteMacrosInGroup.containsKey(szMacroGroupName))
	{
		Vector vMacrosInGroup = (Vector)m_hDeleteMacrosInGroup.get(szMacroGroupName);
		for(int i = 0; i < vMacrosInGroup.size(); i ++)
		{
			m_jft.m_atmmMacroGroupDataStore.removeMacro((String)vMacrosInGroup.elementAt(i), 
				szMacroGroupName);
		}
	}
	//Check for macros added to groups		
	if(m_hAddMacrosInGroup.containsKey(szMacroGroupName))
	{
		Vector vMacrosInGroup = (Vector)m_hAddMacrosInGroup.get(szMacroGroupName);
		for(int i = 0; i < vMacrosInGroup.size(); i ++)
		{
			m_jft.m_atmmMacroGroupDataStore.addMacro((String)vMacrosInGroup.elementAt(i), szMacroGroupName);
		}			
	}
}

		
/**
 * This method validates the macro group name. Its cant be spaces, longer than
 * 64 characters and something has to be entered in it.		
 * @return Whether the macro group name is valid
 */			
boolean validateMacroGroupName()
{
	String szMacroGroupName = jTextFieldMacroGroupName.getText().trim();
	if(szMacroGroupName.length() == 0)
	{
		Message.showReasonMessage(this,
			res.getString("JDialogMacroGroups_Warning"),
			res.getString("JDialogMacroGroups_Error_in_Macro_Group_Name"));
		return false;
	}
	// Names are limited to 1 to 64 characters after trimming leading and trailing spaces.
	if(szMacroGroupName.length() > 64)
	{
		Message.showReasonMessage(this,
			res.getString("JDialogMacroGroups_Warning"),
			res.getString("JDialogMacroGroups_Error_in_Macro_Group_Name"));
		return false;
	}		
	return true;
}


/**
 * This method sets whether the macro group table is enabled. 
 * @param bState Whether the macro table state is enabled
 * @see java.awt.Component#setEnabled
 */
void setMacroGroupTableState(boolean bState)
{
	jTableMacroGroups.setEnabled(bState);
	jButtonCreate.setEnabled(bState);
	jButtonEdit.setEnabled(bState);
	jButtonDelete.setEnabled(bState);
	m_bMacroTableState = bState;
}


/**
 * This method initializes the dialog for usage by setting fields back
 * to their original content.
 */
void initMacroGroupDialog()
{
	jTextFieldMacroGroupName.setText("");
	jRadioButtonGlobal.setSelected(false);
	jRadioButtonPersonal.setSelected(false);
	jCheckBoxActiveGroup.setSelected(false);	
	jListMacrosAvailable.setListData(new Vector());
	jListMacrosInGroup.setListData(new Vector());
}


/**
 * This method is activated when the user presses the Edit button. It retrieves
 * the macros from the main program to edit and initializes the dialog for
 * editing macro groups.
 * @param e The Action Event
 */
void jButtonEdit_actionPerformed(ActionEvent e)
{
	titledBorder2.setTitle(res.getString("JDialogMacroGroups_Edit_Macro_Group"));
	m_dlmAvailable.removeAllElements();
	m_dlmInGroup.removeAllElements();	
	try
	{
		int narraySelectedRows[] = jTableMacroGroups.getSelectedRows();
		if(narraySelectedRows.length == 0)
		{
			Message.showReasonMessage(this,
				res.getString("JDialogMacroGroups_Warning"),
				res.getString("JDialogMacroGroups_You_must_first_select"));			
			return;
		}
		else if(narraySelectedRows.length > 1)			
		{
			Message.showReasonMessage(this,
				res.getString("JDialogMacroGroups_Warning"),
				res.getString("JDialogMacroGroups_Select_One_Row"));			
			return;
		}		
		String szMacroGroupName = 
			(String)jTableMacroGroups.getValueAt(narraySelectedRows[0], 0);
		m_bEditMode = true;
		loadMacroGroup(m_atmmg.getMacroGroup(szMacroGroupName));
		setMacroGroupTableState(false);		
		buildInGroupMacros();
		buildAvailableMacros();
	}
	catch(Exception ex)
	{
		Message.showReasonMessage(m_jft,
			res.getString("JDialogMacroGroups_Warning"),
			new StringBuffer(res.getString(
			 "JDialogMacroGroups_Unable_to_edit_Macro")).append(res.getString(
			 "JDialogMacroGroups_Reason_An_error_Edit_Macro")).toString());
		Trace.logError("JDialogMacroGroups.jButtonEdit_actionPerformed()", 
		   new StringBuffer("failed to edit macro ").append(ex.getMessage()).toString());
	}
	// Runs even when the selection check failed and returned early. The name field is locked
	// because a rename would orphan the add and remove records keyed by the old name.
	setAccessRights(false);
	jTextFieldMacroGroupName.setEnabled(false);			   
	jPanelEditMacroGroup.setVisible(true);
	jPanelEditMacroGroup.setEnabled(true);
	jTextFieldMacroGroupName.requestFocusInWindow();	
	// A new listener is attached on every Edit press, so these controls build up duplicate
	// handlers. They are harmless, since each one only sets m_bModified.
	jCheckBoxActiveGroup.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
			m_bModified = true;
			}
		});
	jRadioButtonGlobal.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
			m_bModified = true;
			}
		});	
	jRadioButtonPersonal.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
			m_bModified = true;
			}
		});		
	pack();
}


/**
 * This method is activated when the user selects a row on the macro group table.
 * @param e The Mouse Event
 */
void jTableMacroGroups_mouseClicked(MouseEvent e)
{
	// Row clicks enable Edit and Delete only while no group is being created or edited.
	if(jPanelEditMacroGroup.isVisible())
		return;
	jButtonDelete.setEnabled(true);
	jButtonEdit.setEnabled(true);
}


/**
 * This method is activated when the user presses the Delete button. Any
 * macro groups that are selected are removed from the table
 * and flagged within a local vector so that they can be removed
 * from the database.
 */
void jButtonDelete_actionPerformed()
{
	Trace.logInfo("JDialogMacroGroups", 
		"jButtonDelete_actionPerformed(): Delete Button pressed");
	try
	{
		int narraySelectedRows[] = jTableMacroGroups.getSelectedRows();
		Object[] aoString = {Integer.toString(narraySelectedRows.length)};
		String szMessage = 
			MessageFormat.format(res.getString(
			"JDialogMacroGroups_Delete_Macro_Group_Message"), aoString);				
		int nResponse = Message.showReasonMessage(this,
			res.getString("JDialogMacroGroups_Delete_Macro_Group"),
			szMessage, 0, 3,
			false);
		if(nResponse != 0)
		{
			return;
		}  
		// Rows are walked from the last selected index down to the first so that deleting a row
		// from the table model does not shift the indices of rows still waiting to be processed.
		for(int i = narraySelectedRows.length - 1; i >= 0 ; i--)
		{
			String szMacroGroupName = null;
			try
			{					
				szMacroGroupName = 
					(String)jTableMacroGroups.getValueAt(narraySelectedRows[i],0);
				// Each deleted group's bare name is queued twice here, and a prefixed property key
				// ("AV_GLOBAL MACRO GROUPs" or "AV_USER MACRO GROUPS" plus the name) is appended
				// below. On OK, the bare names drive removal from the parent datastore and the
				// prefixed keys drive the preference deletes.
				m_vDeletedMacroGroups.addElement(szMacroGroupName);
				m_vDeletedMacroGroupNames.addElement(szMacroGroupName);
				MacroGroup mg = m_atmmg.getMacroGroup(szMacroGroupName);
				// A global group is removed only by an administrator, and any user may remove a
				// personal group. A global group selected by a non-administrator is skipped, and
				// the other selected rows are still deleted.
				if(mg.m_szType.compareTo("G") == 0 && m_jft.m_bAdministrator)
				{
						m_atmmg.deleteMacroGroup(narraySelectedRows[i]);
						m_vDeletedMacroGroups.addElement(new StringBuffer(
						"AV_GLOBAL MACRO GROUPs").append(szMacroGroupName)
						.toString());
				}	
				else
				{
					if(mg.m_szType.compareTo("P") == 0)
					{
						m_atmmg.deleteMacroGroup(narraySelectedRows[i]);
						m_vDeletedMacroGroups.addElement(new StringBuffer(
						"AV_USER MACRO GROUPS").append(szMacroGroupName)
						.toString());
					}
					else
					{
						String szDMessage =
							new StringBuffer(res.getString(
							 "JDialogMacroGroups_Unable_to_delete"))
							.append(res.getString("JDialogMacroGroups_Reason_You_do_not"))
							.toString();						
						Message.showReasonMessage(this, 
							res.getString("JDialogMacroGroups_Warning"), 
							szDMessage);
						// The names queued for this row are taken back out of the deletion
						// vectors, and the remaining selected rows are still processed.
						m_vDeletedMacroGroups.removeElementAt(m_vDeletedMacroGroups.size() - 1);
						m_vDeletedMacroGroupNames.removeElementAt(m_vDeletedMacroGroupNames.size() - 1);
						continue;				
					}	
				} 	
			}
			catch (Exception ex)
			{					
				String szDMessage =
					new StringBuffer(res.getString(
					 "JDialogMacroGroups_Unable_to_delete"))
					.append(res.getString(
					 "JDialogMacroGroups_Reason_An_error_Delete_Macro_Group"))
					.toString();						
				Message.showReasonMessage(this, 
					res.getString("JDialogMacroGroups_Warning"), 
					szDMessage);
				Trace.logError("JDialogMacroGroups", " ****** jButtonDelete_actionPerformed() failed");
			}
		}
		jTableMacroGroups.updateUI();
		jButtonDelete.setEnabled(false);
		jButtonEdit.setEnabled(false);			
	}
	catch(Exception e)
	{
		Trace.logError("JDialogMacroGroups.jButtonDelete_actionPerformed()", 
			new StringBuffer("failed to delete macro ").append(e.getMessage())
			.toString());
	}				
	jTableMacroGroups.clearSelection();
	jTableMacroGroups.transferFocus();
	// The flag is set even when the confirmation was declined or nothing was selected; OK then
	// walks the deletion vectors, which may simply be empty.
	m_bDeleteOperationPerformed = true;
}


/**
 * This method is activated when the user presses the Add button. Any
 * macros that are selected are added to the current selected list
 * box with the macro group that is being edited. The inserted
 * items are removed from the available macros list.
 * @param e The Action Event
 * @see javax.swing.JList#getSelectedValues		
 * @see javax.swing.DefaultListModel#addElement
 * @see javax.swing.DefaultListModel#removeElement
 * @see java.lang.String#trim
 */
void jButtonAdd_actionPerformed(ActionEvent e)
{
	Object[] oSelected = jListMacrosAvailable.getSelectedValues();
	if(oSelected.length  == 0)
	{
		String szMessage = res.getString(
			"JDialogMacroGroups_Unable_to_add_macro_s");
			Message.showReasonMessage(this, 
				res.getString("JDialogMacroGroups_Warning"),
				szMessage);
			return;
	}
	for(int i = 0; i < oSelected.length; i ++)
	{
		m_dlmInGroup.addElement((String)oSelected[i]);
		String szMacroGroup = jTextFieldMacroGroupName.getText().trim();
		processMacrosInGroup((String)oSelected[i], true);
		// Added macros go straight into the parent datastore and the local model.
		// processMacrosInGroup records each one so that cancelling can reverse it.
		m_jft.m_atmmMacroGroupDataStore.addMacro((String)oSelected[i], szMacroGroup);
		m_atmmg.addMacro((String)oSelected[i], szMacroGroup);
		m_dlmAvailable.removeElement((String)oSelected[i]);
	}
	m_bModified = true;
}


/**
 * This method is activated when the user presses the Remove button. Any
 * macros that are selected in the macros in group list are removed
 * from this list and inserted back into the available macros list.
 * @param e The Action Event
 */
void jButtonRemove_actionPerformed(ActionEvent e)
{
	Trace.logInfo("JDialogMacroGroups", 
		"jButtonRemove_actionPerformed: Remove button pressed");
	Object[] oSelected = jListMacrosInGroup.getSelectedValues();
	if(oSelected.length == 0)
	{
		String szMessage = res.getString(
			"JDialogMacroGroups_Unable_to_remove_m");
			Message.showReasonMessage(this, 
				res.getString("JDialogMacroGroups_Warning"),
				szMessage);
			return;
	}
	for(int i = 0; i < oSelected.length; i++)
	{
		m_dlmAvailable.addElement((String)oSelected[i]);
		String szMacroGroup = jTextFieldMacroGroupName.getText().trim();
		// Removals also reach the parent datastore at once and are recorded so that undoChanges
		// can add them back.
		m_jft.m_atmmMacroGroupDataStore.removeMacro((String)oSelected[i], szMacroGroup);
		m_atmmg.removeMacro((String)oSelected[i], szMacroGroup);
		processMacrosInGroup((String)oSelected[i], false);
		m_dlmInGroup.removeElement((String)oSelected[i]);
	}			
	m_bModified = true;
}


/**
 * This method records the macros being removed from a group and adds
 * them to a hashtable of macros that are being removed and added
 * to the group so that if the user cancels the dialog they can be undone.
 * @param szMacro The macro being removed from or added to the macro group
 * @param bAdd Whether the macro is being removed from or added to the macro
 * group.
 */
void processMacrosInGroup(String szMacro, boolean bAdd)
{
	Trace.logInfo("JDialogMacroGroups", "processMacrosInGroup(): Entering method");
	// Records are keyed by the current name text, so they are tied to whichever name the field
	// holds when Add or Remove is pressed.
	String szMacroGroupName = jTextFieldMacroGroupName.getText().trim();

	if(!bAdd)
	{
		Trace.logInfo("JDialogMacroGroups", 
			new StringBuffer("processMacrosInGroup(): Adding Macros ")
			.append(szMacro).append(" and groups ")
			.append(szMacroGroupName).append(" to Delete List").toString());
	
		if(m_hDeleteMacrosInGroup.containsKey(szMacroGroupName))
		{
			Trace.logInfo("JDialogMacroGroups", 
				new StringBuffer("processMacrosInGroup(): Group ")
				.append(szMacroGroupName).append(" already exists in Delete List").toString());
			Vector vMacrosInGroup = (Vector)m_hDeleteMacrosInGroup.get(szMacroGroupName);
			vMacrosInGroup.addElement(szMacro);
			// Removing and re-putting the same Vector leaves the table contents unchanged, because
			// the Vector was already modified in place.
			m_hDeleteMacrosInGroup.remove(szMacroGroupName);
			m_hDeleteMacrosInGroup.put(szMacroGroupName, vMacrosInGroup);
		}					
		else
		{
			Vector vMacrosInGroup = new Vector();
			vMacrosInGroup.addElement(szMacro);
			m_hDeleteMacrosInGroup.put(szMacroGroupName, vMacrosInGroup);
		}
	}
	else
	{
		Trace.logInfo("JDialogMacroGroups", 
			new StringBuffer("processMacrosInGroup(): Adding Macros ")
			.append(szMacro).append(" and groups ")
			.append(szMacroGroupName).append(" to Add List").toString());
	
		// Re-adding a macro that was removed earlier takes it off the pending-delete list, so
		// cancelling will not restore a removal the user already reversed.
		if(m_hDeleteMacrosInGroup.containsKey(szMacroGroupName))
		{
			Trace.logInfo("JDialogMacroGroups", 
				new StringBuffer("processMacrosInGroup(): Group ")
				.append(szMacroGroupName).append(" already exists in Add List").toString());
			Vector vMacrosInGroup = (Vector)m_hDeleteMacrosInGroup.get(szMacroGroupName);
			if(vMacrosInGroup.contains(szMacro))
				vMacrosInGroup.remove(szMacro);
			m_hDeleteMacrosInGroup.remove(szMacroGroupName);
			m_hDeleteMacrosInGroup.put(szMacroGroupName, vMacrosInGroup);
		}	
		if(m_hAddMacrosInGroup.containsKey(szMacroGroupName))
		{
			Vector vMacrosInGroup = (Vector)m_hAddMacrosInGroup.get(szMacroGroupName);
			vMacrosInGroup.addElement(szMacro);
			m_hAddMacrosInGroup.remove(szMacroGroupName);
			m_hAddMacrosInGroup.put(szMacroGroupName, vMacrosInGroup);
		}			
		else
		{
			Vector vMacrosInGroup = new Vector();
			vMacrosInGroup.addElement(szMacro);
			m_hAddMacrosInGroup.put(szMacroGroupName, vMacrosInGroup);
		}
	}
}
}
