/*
 * Builds and runs a property-sheet page that edits a telnet session's automated login script. The
 * script has four steps, each made of an initial-character choice, an expect string and a send
 * string, plus success and failure strings and a login timeout. The constructor builds the layout,
 * and onInit loads the VideoTerminal's current TelnetSessionPropertiesLogin into the controls and
 * attaches listeners that enable the dialog's Apply button; the automate-login checkbox switches
 * the controls between editable and read-only. onApply and onOk each build a new
 * TelnetSessionPropertiesLogin from the controls; only if it differs from the stored one do they
 * write it through writeLoginPropertiesToDB and then hand it to the VideoTerminal. isPageValid and
 * onApply run the field validators, which report the first bad field in a message dialog and move
 * focus to it.
 */
package com.valtarex.telnet;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.gui.LaunchBrowserHelp;
import com.valtarex.lib.gui.components.JTextFieldValtarex;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.gui.renderers.ListCellRendererNameValue;
import com.valtarex.lib.gui.renderers.NameValue;
import com.valtarex.lib.gui.propsheet.InterfacePropertySheetPanel;
import com.valtarex.lib.gui.propsheet.JDialogPropertySheet;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;

public class JPropertySheetPageSessionPropertiesLoginScripts extends JPanel implements InterfacePropertySheetPanel
{
	/**
	 * Used as the logging context in writeLoginPropertiesToDB; the other methods log under
	 * TRACE_CONTEXT, which holds the same text.
	 */
	public static final String CNAME = "JPropertySheetPageSessionPropertiesLoginScripts";
	
	/**
	 * Shared by every label, title and message on the page; it is loaded when the class
	 * initialises, so a missing bundle fails class loading rather than page construction.
	 */
	static ResourceBundle res = ResourceBundle.getBundle("com.valtarex.telnet.Res");

	/**
	 * Inclusive bounds checked by validateTimeoutField: "0" and "600" pass, "-1" and "601" are
	 * rejected with the out-of-range message.
	 */
	private static int TIMEOUT_MIN_VALUE = 0;
	private static int TIMEOUT_MAX_VALUE = 600;
	
	/**
	 * Owning dialog; every change listener on this page calls setApplyButtonEnabled(true) on it,
	 * so it must be set before any listener can fire.
	 */
	JDialogPropertySheet m_jdPropertySheet;
	/**
	 * Holds the current login settings: the init methods read them, and onApply and onOk compare
	 * against them and replace them after a successful write.
	 */
	private VideoTerminal m_videoTerminal;
	String m_szNodeID;
	/**
	 * When non-null, writeLoginPropertiesToDB stores the settings as a node property of
	 * m_szNodeID; when null it falls back to the frame's own m_iv.
	 */
	InterfaceTelnetOptions m_iv = null;
	/**
	 * Frame that owns the page; it supplies the flags read by jbInit and writeLoginPropertiesToDB,
	 * the default script used by the reset button, and the parent window for message dialogs.
	 */
	JFrameTelnet m_jft;
	
	int m_nInitialCharFirst = 0;
	int m_nInitialCharSecond = 0;
	int m_nInitialCharThird = 0;
	int m_nInitialCharFourth = 0;
	
	String m_szExpectFirst = "";
	String m_szExpectSecond = "";
	String m_szExpectThird = "";
	String m_szExpectFourth = "";
	
	String m_szSendFirst = "";
	String m_szSendSecond = "";
	String m_szSendThird = "";
	String m_szSendFourth = "";
	
	String m_szSuccess = "";
	String m_szFailure = "";
	String m_szLoginTimeout = "";

	final String TRACE_CONTEXT = "JPropertySheetPageSessionPropertiesLoginScripts";
	
	public JPanel glass = new JPanel();

	/**
	 * Lays out one grid: row 0 holds the checkbox, row 1 the column headers, rows 2 to 5 the four
	 * steps as combo, expect field and send field, rows 6 to 8 success, failure and timeout, and
	 * row 9 the optional reset panel. It reads m_jft, so the constructor must assign m_jft before
	 * calling it.
	 */
	protected void jbInit()
	{
		setLayout(new GridBagLayout());
		JPanelComponents.setLayout(new GridBagLayout());
		jLabelSuccess.setText(res.getString("JPropertySheetPageSessionPropertiesLoginScripts_Success_String"));
		jLabelFailure.setText(res.getString("JPropertySheetPageSessionPropertiesLoginScripts_Failure_String"));
		jPanelDefaultLogin.setLayout(gridBagLayout1);
		jLabelDefaultLogin.setText(res.getString("JPropertySheetPageSessionPropertiesLoginScripts_Default_Login_Timeout"));
		jTextFieldLoginTimeout.setText("");

		jTextFieldLoginTimeout.addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(ActionEvent e){
				jTextFieldLoginTimeout_actionPerformed(e);
			}
		});
		jButtonReset.setText(res.getString("JPropertySheetPageSessionPropertiesLoginScripts_Reset_to_Default"));

		jButtonReset.addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(ActionEvent e){
				jButtonReset_actionPerformed(e);
			}
		});
		JTextFieldExpectFirst.setMaximumSize(new Dimension(6, 24));
		JTextFieldExpectFirst.setColumns(10);
		JTextFieldExpectSecond.setColumns(10);
		JTextFieldExpectThird.setColumns(10);
		JTextFieldExpectFourth.setColumns(10);
		JTextFieldSendFourth.setColumns(10);
		JTextFieldSendThird.setColumns(10);
		JTextFieldSendSecond.setColumns(10);
		JTextFieldSendFirst.setColumns(10);
		jTextFieldSuccess.setColumns(10);
		jTextFieldFailure.setColumns(10);
		// The inner grid sits at the top of this panel and stretches only horizontally, so extra
		// height stays below the controls.
		add(JPanelComponents,new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(12, 12, 11, 11), 0, 0));
		JCheckBoxAutomateLogin.setText(res.getString("JPropertySheetPageSessionPropertiesLoginScripts_Automate_login"));
		JCheckBoxAutomateLogin.setActionCommand(res.getString("JPropertySheetPageSessionPropertiesLoginScripts_Automate_login"));
		JPanelComponents.add(JCheckBoxAutomateLogin, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		JLabelSendInitialCharacter.setText(res.getString("JPropertySheetPageSessionPropertiesLoginScripts_Initial_character"));
		JPanelComponents.add(JLabelSendInitialCharacter, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(12, 0, 0, 0), 0, 0));
		JLabelExpectFirst.setText(res.getString("JPropertySheetPageSessionPropertiesLoginScripts_Expect"));
		JPanelComponents.add(JLabelExpectFirst, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(12, 0, 0, 0), 0, 0));
		JLabelSendFirst.setText(res.getString("JPropertySheetPageSessionPropertiesLoginScripts_Send"));
		// Only the send column gets horizontal weight, so when the dialog widens the send fields
		// take the added width and the combo and expect columns keep their preferred size.
		JPanelComponents.add(JLabelSendFirst, new GridBagConstraints(2, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(12, 0, 0, 11), 0, 0));
		JPanelComponents.add(JComboBoxInitialCharFirst, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(4, 0, 11, 5), 7, 5));
		JPanelComponents.add(JTextFieldExpectFirst, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(4, 0, 11, 5), 0, 5));
		JPanelComponents.add(JTextFieldSendFirst, new GridBagConstraints(2, 2, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(4, 0, 11, 0), 10, 5));
		JPanelComponents.add(JComboBoxInitialCharSecond, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 11, 5), 7, 5));
		JPanelComponents.add(JTextFieldExpectSecond, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 11, 5), 0, 5));
		JPanelComponents.add(JTextFieldSendSecond, new GridBagConstraints(2, 3, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 11, 0), 0, 5));
		JPanelComponents.add(JComboBoxInitialCharThird, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 11, 5), 7, 5));
		JPanelComponents.add(JTextFieldExpectThird, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 11, 5), 0, 5));
		JPanelComponents.add(JTextFieldSendThird, new GridBagConstraints(2, 4, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 11, 0), 0, 5));
		JPanelComponents.add(JComboBoxInitialCharFourth, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 11, 5), 7, 5));
		JPanelComponents.add(JTextFieldExpectFourth, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 11, 5), 0, 5));
		JPanelComponents.add(JTextFieldSendFourth, new GridBagConstraints(2, 5, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 11, 0), 0, 5));
		JPanelComponents.add(jLabelSuccess, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 11, 5), 7, 5));
		JPanelComponents.add(jTextFieldSuccess, new GridBagConstraints(1, 6, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 11, 0), 0, 5));
		JPanelComponents.add(jLabelFailure, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 11, 5), 7, 5));
		JPanelComponents.add(jTextFieldFailure, new GridBagConstraints(1, 7, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 11, 0), 0, 5));
		JPanelComponents.add(jLabelDefaultLogin, new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 11, 5), 0, 5));
		// The ipadx of 75 widens the timeout field beyond its preferred width, since it has no
		// column count set.
		JPanelComponents.add(jTextFieldLoginTimeout, new GridBagConstraints(1, 8, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 11, 5), 75, 5));
		// The reset panel and its button are added only when the frame was not started from the
		// command line and has a non-empty default login script key; otherwise the button exists
		// but is never shown.
		if (!m_jft.m_bStartedFromCommandLine && m_jft.m_szDefaultLoginScriptKey != null && m_jft.m_szDefaultLoginScriptKey.length() != 0)
		{
			JPanelComponents.add(jPanelDefaultLogin, new GridBagConstraints(0, 9, 5, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 12, 11, 11), 0, 0));
			jPanelDefaultLogin.add(jButtonReset, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.SOUTH, GridBagConstraints.NONE, new Insets(15, 0, 0, 0), 0, 0));
		}

		// These three listeners are added unconditionally, unlike the expect and send fields,
		// which get theirs only when stored values exist. keyPressed fires for any key, including
		// arrows and Tab, so merely navigating in the field enables Apply.
		jTextFieldLoginTimeout.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent ke)
			{
				m_jdPropertySheet.setApplyButtonEnabled(true);
			}
		});
		jTextFieldSuccess.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent ke)
			{
				m_jdPropertySheet.setApplyButtonEnabled(true);
			}
		});

		jTextFieldFailure.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent ke)
			{
				m_jdPropertySheet.setApplyButtonEnabled(true);
			}
		});
	}

	/**
	 * m_jft and m_jdPropertySheet are assigned before jbInit because the layout code reads m_jft;
	 * the remaining references are stored afterwards, as nothing in jbInit reads them.
	 */
	public JPropertySheetPageSessionPropertiesLoginScripts(JFrameTelnet jft, JDialogPropertySheet jdPropertySheet, VideoTerminal videoTerminal, String szNodeID, InterfaceTelnetOptions iv) throws ExceptionConstructorFailed
	{
		m_jft = jft;
		m_jdPropertySheet = jdPropertySheet;
		jbInit();
		m_videoTerminal = videoTerminal;
		m_szNodeID = szNodeID;
		m_iv = iv;
		// Registering the item listener here, before onInit, means the setSelected call in onInit
		// already switches the controls whenever the stored auto-login value differs from the
		// unchecked default.
		SymItem lSymItem = new SymItem();
		JCheckBoxAutomateLogin.addItemListener(lSymItem);
	}

	public boolean onInit()
	{
		// Loads the checkbox first, then the steps, strings and timeout. It appends combo items
		// and listeners each time it runs, so a second call would list the six choices twice in
		// every combo.
		JCheckBoxAutomateLogin.setSelected(m_videoTerminal.getTelnetSessionPropertiesLogin().getAutoLogin());
		// Attached after setSelected, so loading the stored value never enables Apply; only a user
		// click does.
		JCheckBoxAutomateLogin.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				m_jdPropertySheet.setApplyButtonEnabled(true);
			}
		});

		initInitialChar();
		initExpectedStrings();
		initSendStrings();
		initDefaultLoginScript();
		// Needed because setSelected raises no item event when the value is unchanged: with
		// auto-login stored as false the box stays unchecked, and without this call the controls
		// would stay editable.
		enableLoginControls(JCheckBoxAutomateLogin.isSelected());
		
		return true;
	}
	
	
	/**
	 * Fills all four combos with the same six NameValue items and selects each one from the stored
	 * code array, where index n of the array belongs to step n.
	 */
	private void initInitialChar()
	{
		JComboBoxInitialCharFirst.setRenderer(new ListCellRendererNameValue());
		JComboBoxInitialCharSecond.setRenderer(new ListCellRendererNameValue());
		JComboBoxInitialCharThird.setRenderer(new ListCellRendererNameValue());
		JComboBoxInitialCharFourth.setRenderer(new ListCellRendererNameValue());

		// The codes 0 to 5 are given in the order the items are added, so each item's index equals
		// its code; jButtonReset_actionPerformed relies on this when it calls setSelectedIndex
		// with stored codes.
		NameValue nvESC = new NameValue("ESC", new Integer(0));
		JComboBoxInitialCharFirst.addItem(nvESC);
		JComboBoxInitialCharSecond.addItem(nvESC);
		JComboBoxInitialCharThird.addItem(nvESC);
		JComboBoxInitialCharFourth.addItem(nvESC);

		NameValue nvNone = new NameValue(res.getString("JPropertySheetPageSessionPropertiesLoginScripts_None"), new Integer(1));
		JComboBoxInitialCharFirst.addItem(nvNone);
		JComboBoxInitialCharSecond.addItem(nvNone);
		JComboBoxInitialCharThird.addItem(nvNone);
		JComboBoxInitialCharFourth.addItem(nvNone);

		NameValue nvCR = new NameValue("CR", new Integer(2));
		JComboBoxInitialCharFirst.addItem(nvCR);
		JComboBoxInitialCharSecond.addItem(nvCR);
		JComboBoxInitialCharThird.addItem(nvCR);
		JComboBoxInitialCharFourth.addItem(nvCR);

		NameValue nvCRLF = new NameValue("CR+LF", new Integer(3));
		JComboBoxInitialCharFirst.addItem(nvCRLF);
		JComboBoxInitialCharSecond.addItem(nvCRLF);
		JComboBoxInitialCharThird.addItem(nvCRLF);
		JComboBoxInitialCharFourth.addItem(nvCRLF);

		NameValue nvCtrlP = new NameValue("CTRL+P", new Integer(4));
		JComboBoxInitialCharFirst.addItem(nvCtrlP);
		JComboBoxInitialCharSecond.addItem(nvCtrlP);
		JComboBoxInitialCharThird.addItem(nvCtrlP);
		JComboBoxInitialCharFourth.addItem(nvCtrlP);

		NameValue nvCRCR = new NameValue("CR+CR", new Integer(5));
		JComboBoxInitialCharFirst.addItem(nvCRCR);
		JComboBoxInitialCharSecond.addItem(nvCRCR);
		JComboBoxInitialCharThird.addItem(nvCRCR);
		JComboBoxInitialCharFourth.addItem(nvCRCR);

		int[] anInitialCharacter = m_videoTerminal.getTelnetSessionPropertiesLogin().getAutoLoginInitialCharacter();
		// With no stored array every step shows None, and the early return also skips the action
		// listeners below, so combo changes on this page then do not enable Apply.
		if (anInitialCharacter == null)
		{
			JComboBoxInitialCharFirst.setSelectedItem(nvNone);
			JComboBoxInitialCharSecond.setSelectedItem(nvNone);
			JComboBoxInitialCharThird.setSelectedItem(nvNone);
			JComboBoxInitialCharFourth.setSelectedItem(nvNone);
			return;
		}
		else
		{
			// Example: the stored array {2, 1, 7} selects CR for step one and None for step two,
			// and code 7 makes step three ESC; step four is untouched and keeps ESC, the first
			// item added.
			for (int n=0; n<anInitialCharacter.length; n++)
			{
				int nInitialChar = anInitialCharacter[n];
				switch (n)
				{
					case 0:
						switch (nInitialChar)
						{
							case 0: // ESC
								JComboBoxInitialCharFirst.setSelectedItem(nvESC);
								break;
							case 1: // None
								JComboBoxInitialCharFirst.setSelectedItem(nvNone);
								break;
							case 2: // CR
								JComboBoxInitialCharFirst.setSelectedItem(nvCR);
								break;
							case 3: // CR+LF
								JComboBoxInitialCharFirst.setSelectedItem(nvCRLF);
								break;
							case 4: // CTRL+P
								JComboBoxInitialCharFirst.setSelectedItem(nvCtrlP);
								break;
							case 5: // CR+CR
								JComboBoxInitialCharFirst.setSelectedItem(nvCRCR);
								break;
							// An unlisted code in slot one leaves the selection as it is, which is
							// ESC because a combo selects the first item added to it.
							default:
								break;
						}
						break;
					// For slots two to four any unlisted code, negative or above 5, explicitly
					// selects ESC.
					case 1:
						switch (nInitialChar)
						{
							case 1: // None
								JComboBoxInitialCharSecond.setSelectedItem(nvNone);
								break;
							case 2: // CR
								JComboBoxInitialCharSecond.setSelectedItem(nvCR);
								break;
							case 3: // CR+LF
								JComboBoxInitialCharSecond.setSelectedItem(nvCRLF);
								break;
							case 4: // CTRL+P
								JComboBoxInitialCharSecond.setSelectedItem(nvCtrlP);
								break;
							case 5: // CR+CR
								JComboBoxInitialCharSecond.setSelectedItem(nvCRCR);
								break;
							default: // ESC
								JComboBoxInitialCharSecond.setSelectedItem(nvESC);
								break;
						}
						break;
					case 2:
						switch (nInitialChar)
						{
							case 1: // None
								JComboBoxInitialCharThird.setSelectedItem(nvNone);
								break;
							case 2: // CR
								JComboBoxInitialCharThird.setSelectedItem(nvCR);
								break;
							case 3: // CR+LF
								JComboBoxInitialCharThird.setSelectedItem(nvCRLF);
								break;
							case 4: // CTRL+P
								JComboBoxInitialCharThird.setSelectedItem(nvCtrlP);
								break;
							case 5: // CR+CR
								JComboBoxInitialCharThird.setSelectedItem(nvCRCR);
								break;
							default: // ESC
								JComboBoxInitialCharThird.setSelectedItem(nvESC);
								break;
						}
						break;
					case 3:
						switch (nInitialChar)
						{
							case 1: // None
								JComboBoxInitialCharFourth.setSelectedItem(nvNone);
								break;
							case 2: // CR
								JComboBoxInitialCharFourth.setSelectedItem(nvCR);
								break;
							case 3: // CR+LF
								JComboBoxInitialCharFourth.setSelectedItem(nvCRLF);
								break;
							case 4: // CTRL+P
								JComboBoxInitialCharFourth.setSelectedItem(nvCtrlP);
								break;
							case 5: // CR+CR
								JComboBoxInitialCharFourth.setSelectedItem(nvCRCR);
								break;
							default: // ESC
								JComboBoxInitialCharFourth.setSelectedItem(nvESC);
								break;
						}
						break;
					// Entries past the fourth are ignored because there are only four combos.
					default:
						break;
				}
			}

			// Listeners are attached only after the stored selections are applied, so setting them
			// during load does not enable Apply.
			JComboBoxInitialCharFirst.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					m_jdPropertySheet.setApplyButtonEnabled(true);
				}
			});

			JComboBoxInitialCharSecond.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					m_jdPropertySheet.setApplyButtonEnabled(true);
				}
			});

			JComboBoxInitialCharThird.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					m_jdPropertySheet.setApplyButtonEnabled(true);
				}
			});

			JComboBoxInitialCharFourth.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					m_jdPropertySheet.setApplyButtonEnabled(true);
				}
			});

			return;
		}
	}

	
	/**
	 * Copies up to four stored expect strings into the fields by position; later entries are
	 * ignored and missing ones leave their fields empty.
	 */
	private void initExpectedStrings()
	{
		String[] aszExpected = m_videoTerminal.getTelnetSessionPropertiesLogin().getAutoLoginExpected();
		if (aszExpected == null || aszExpected.length == 0)
		{
			// With nothing stored the fields stay empty and the key listeners below are never
			// attached, so typing in the expect fields then does not enable Apply.
			return;
		}
		else
		{
			for (int n=0; n<aszExpected.length; n++)
			{
				String szExpectedString = aszExpected[n];
				switch (n)
				{
					case 0:
						JTextFieldExpectFirst.setText(szExpectedString);
						break;
					case 1:
						JTextFieldExpectSecond.setText(szExpectedString);
						break;
					case 2:
						JTextFieldExpectThird.setText(szExpectedString);
						break;
					case 3:
						JTextFieldExpectFourth.setText(szExpectedString);
						break;
					default:
						break;
				}
			}

			JTextFieldExpectFirst.addKeyListener(new KeyAdapter()
			{
				public void keyPressed(KeyEvent ke)
				{
					m_jdPropertySheet.setApplyButtonEnabled(true);
				}
			});

			JTextFieldExpectSecond.addKeyListener(new KeyAdapter()
			{
				public void keyPressed(KeyEvent ke)
				{
					m_jdPropertySheet.setApplyButtonEnabled(true);
				}
			});

			JTextFieldExpectThird.addKeyListener(new KeyAdapter()
			{
				public void keyPressed(KeyEvent ke)
				{
					m_jdPropertySheet.setApplyButtonEnabled(true);
				}
			});

			JTextFieldExpectFourth.addKeyListener(new KeyAdapter()
			{
				public void keyPressed(KeyEvent ke)
				{
					m_jdPropertySheet.setApplyButtonEnabled(true);
				}
			});

			return;
		}
	}
	
	/**
	 * Loads the timeout, success and failure fields. Unlike the other loaders it attaches no
	 * listeners, because jbInit already did so for these three fields.
	 */
	private void initDefaultLoginScript()
	{
		String szDefaultTimeoutValue = m_videoTerminal.getTelnetSessionPropertiesLogin().getTimeoutValue();
		// A missing or empty stored timeout is shown as "30", the same value the reset button
		// writes.
		if (szDefaultTimeoutValue == null || szDefaultTimeoutValue.length() == 0)
			jTextFieldLoginTimeout.setText("30");
		else
			jTextFieldLoginTimeout.setText(szDefaultTimeoutValue);


		// The success and failure strings are always loaded. A missing one is logged only when
		// auto-login is on.
		boolean bAutoLogin = m_videoTerminal.getTelnetSessionPropertiesLogin().getAutoLogin();

		String szSuccessString = m_videoTerminal.getTelnetSessionPropertiesLogin().getSuccessString();
		if (szSuccessString == null || szSuccessString.length() == 0)
		{
			if (bAutoLogin)
				Trace.logError(TRACE_CONTEXT, "Unable to read Success String from database", new Exception());
		}
		else
		{
			jTextFieldSuccess.setText(szSuccessString);
		}

		String szFailureString = m_videoTerminal.getTelnetSessionPropertiesLogin().getFailureString();
		if (szFailureString == null || szFailureString.length() == 0)
		{
			if (bAutoLogin)
				Trace.logError(TRACE_CONTEXT, "Unable to read Failure String from database", new Exception());
		}
		else
		{
			jTextFieldFailure.setText(szFailureString);
		}
	}
	
	
	/**
	 * Same positional copy as initExpectedStrings, for the send fields: at most four entries are
	 * used, and key listeners are attached only when something was stored.
	 */
	private void initSendStrings()
	{
		String[] aszSend = m_videoTerminal.getTelnetSessionPropertiesLogin().getAutoLoginSend();
		if (aszSend == null || aszSend.length == 0)
		{
			return;
		}
		else
		{
			for (int n=0; n<aszSend.length; n++)
			{
				String szSendString = aszSend[n];
				switch (n)
				{
					case 0:
						JTextFieldSendFirst.setText(szSendString);
						break;
					case 1:
						JTextFieldSendSecond.setText(szSendString);
						break;
					case 2:
						JTextFieldSendThird.setText(szSendString);
						break;
					case 3:
						JTextFieldSendFourth.setText(szSendString);
						break;
					default:
						break;
				} 
			}

			JTextFieldSendFirst.addKeyListener(new KeyAdapter()
			{
				public void keyPressed(KeyEvent ke)
				{
					m_jdPropertySheet.setApplyButtonEnabled(true);
				}
			});

			JTextFieldSendSecond.addKeyListener(new KeyAdapter()
			{
				public void keyPressed(KeyEvent ke)
				{
					m_jdPropertySheet.setApplyButtonEnabled(true);
				}
			});

			JTextFieldSendThird.addKeyListener(new KeyAdapter()
			{
				public void keyPressed(KeyEvent ke)
				{
					m_jdPropertySheet.setApplyButtonEnabled(true);
				}
			});

			JTextFieldSendFourth.addKeyListener(new KeyAdapter()
			{
				public void keyPressed(KeyEvent ke)
				{
					m_jdPropertySheet.setApplyButtonEnabled(true);
				}
			});

			return;
		}
	}
	
	/**
	 * Nothing runs when the page becomes active; all controls are filled once in onInit.
	 */
	public void onSetActive()
	{
	}

	
	/**
	 * Saves without calling any validator, so whatever text is in the fields is stored. The casts
	 * assume every combo has a NameValue selected, which holds once onInit has added the six
	 * items.
	 */
	public boolean onOk()
	{
		// The initial character values come from the NameValue items, not from the combo box indexes.
		NameValue nvInitialChar1 = (NameValue) JComboBoxInitialCharFirst.getSelectedItem();
		Integer intInitialChar1 = (Integer) nvInitialChar1.getValue();

		NameValue nvInitialChar2 = (NameValue) JComboBoxInitialCharSecond.getSelectedItem();
		Integer intInitialChar2 = (Integer) nvInitialChar2.getValue();

		NameValue nvInitialChar3 = (NameValue) JComboBoxInitialCharThird.getSelectedItem();
		Integer intInitialChar3 = (Integer) nvInitialChar3.getValue();

		NameValue nvInitialChar4 = (NameValue) JComboBoxInitialCharFourth.getSelectedItem();
		Integer intInitialChar4 = (Integer) nvInitialChar4.getValue();


		// The arrays always have four slots, even when steps are blank, so the stored form has a
		// fixed shape; an unused step is stored as an empty expect and send string.
		int[] anInitialChar = new int[4];
		anInitialChar[0] = intInitialChar1.intValue();
		anInitialChar[1] = intInitialChar2.intValue();
		anInitialChar[2] = intInitialChar3.intValue();
		anInitialChar[3] = intInitialChar4.intValue();

		String[] aszExpected = new String[4];
		aszExpected[0] = JTextFieldExpectFirst.getText();
		aszExpected[1] = JTextFieldExpectSecond.getText();
		aszExpected[2] = JTextFieldExpectThird.getText();
		aszExpected[3] = JTextFieldExpectFourth.getText();

		String[] aszSend = new String[4];
		aszSend[0] = JTextFieldSendFirst.getText();
		aszSend[1] = JTextFieldSendSecond.getText();
		aszSend[2] = JTextFieldSendThird.getText();
		aszSend[3] = JTextFieldSendFourth.getText();

		String szTimeoutValue = jTextFieldLoginTimeout.getText();
		String szSuccessString = jTextFieldSuccess.getText();
		String szFailureString = jTextFieldFailure.getText();

		TelnetSessionPropertiesLogin tspLoginNew = new TelnetSessionPropertiesLogin(JCheckBoxAutomateLogin.isSelected(), anInitialChar, aszExpected, aszSend, szTimeoutValue, szSuccessString, szFailureString);

		// A write happens only when the new settings differ by equals from the current ones, so
		// pressing OK with nothing changed never touches storage.
		if (!m_videoTerminal.getTelnetSessionPropertiesLogin().equals(tspLoginNew))
		{
			try
			{
				// Update the DB
				writeLoginPropertiesToDB(tspLoginNew);

				// Storage is written before the terminal is updated, so if the write throws, the
				// terminal keeps its old settings.
				m_videoTerminal.setTelnetSessionPropertiesLogin(tspLoginNew);
			}
			catch (ExceptionRequestFailed ex)
			{
				Trace.logError(TRACE_CONTEXT, ex.getMessage());
				
				String szErrorMsg = res.getString("JPropertySheetPageSessionPropertiesLoginScripts_Could_not_update_the");
				// On a failed write the page logs the message and asks the frame to close with an
				// error text, and returns false.
				m_jft.fireWindowClosingEvent(szErrorMsg);
				return false;
			}
		}

		return true;
	}
	
	
	/**
	 * Example: "45" passes; "601" shows the out-of-range message; "abc", "" and " 30" make
	 * parseInt throw and show the not-a-number message. In both failure cases focus returns to the
	 * timeout field.
	 */
	boolean validateTimeoutField(String szLoginTimeout)
	{
		// Ensure that the login timeout setting is a number within range
		try
		{
			int nTimeout = Integer.parseInt(szLoginTimeout);

			if (nTimeout < TIMEOUT_MIN_VALUE || nTimeout > TIMEOUT_MAX_VALUE)
			{
				String szMessage = res.getString("JPropertySheetPageSessionPropertiesLoginScripts_Unable_to_set_Default1");
				Message.showReasonMessage(m_jft, res.getString("JPropertySheetPageSessionPropertiesLoginScripts_Invalid_Timeout"), szMessage);
				jTextFieldLoginTimeout.requestFocus();
				return false;
			}
		}
		catch(NumberFormatException ex1)
		{
			String szMessage = res.getString("JPropertySheetPageSessionPropertiesLoginScripts_Unable_to_set_Default");
			Message.showReasonMessage(m_jft, res.getString("JPropertySheetPageSessionPropertiesLoginScripts_Invalid_Timeout"), szMessage);
			jTextFieldLoginTimeout.requestFocus();
			return false;
		}

		return true;
	}
	
	/**
	 * Serialises the settings once with getFormattedStringForDB, then stores that string in one of
	 * four places chosen by the frame's flags and by whether a node interface was supplied.
	 */
	private void writeLoginPropertiesToDB(TelnetSessionPropertiesLogin tspLoginNew) throws ExceptionRequestFailed
	{
		String szProperties = tspLoginNew.getFormattedStringForDB();
	
		// In this branch the string is put into the frame's shared user-device properties map
		// under "Login Properties", and the whole map is then written back, so any other pending
		// entries in that map are written with it. An ExceptionRequestFailed here reaches the
		// caller without the log line below.
		if(m_jft.m_bDsview3_x)
		{
			m_jft.m_propertiesUserDevice.put("Login Properties",szProperties);
			m_jft.m_iv.setUserDevicePreferences(m_jft.m_szDeviceId,m_jft.m_propertiesUserDevice);
		}
		else 
		{
			try
			{
				// Order of choice: node property when m_iv is set, otherwise a per-device
				// preference whose key depends on the frame's m_bTelnet flag.
				if (m_iv != null)
				{
					m_iv.setNodeProperty(m_szNodeID, "Login Properties", szProperties);
				}
				else if (m_jft.m_bTelnet)
				{
					m_jft.m_iv.setUserDevicePreference(m_jft.m_szDeviceId, "Telnet Login Session Properties", szProperties);
				}
				else
				{
					m_jft.m_iv.setUserDevicePreference(m_jft.m_szDeviceId, "SCV Login Session Properties", szProperties);
				}
			}
			catch (ExceptionRequestFailed ex)
			{
				// Logs and throws a new ExceptionRequestFailed carrying only the original message,
				// which onApply and onOk catch.
				Trace.logError(CNAME, " ****** writeLoginPropertiesToDB() failed - ExceptionRequestFailed\n");
				throw new ExceptionRequestFailed(ex.getMessage());
			}
		}
	}
	

	
	/**
	 * Nothing to release; the page holds no resources of its own beyond its Swing components.
	 */
	public void onDestroy()
	{
	}


	/**
	 * Looks up this page's help topic in the Help bundle and opens it with LaunchBrowserHelp; a
	 * load failure is logged before the lookup runs.
	 */
	public void onHelp() 
	{
	  ResourceBundle rbHelpRes = null;
	  try 
	  {
	    Trace.logInfo("Help", "Loading Help.properties resource bundle");
	    rbHelpRes = ResourceBundle.getBundle("com.valtarex.telnet.Help");
	    Trace.logInfo("Help", "Successfully loaded Help.properties");
	  }
	  catch(Exception ex)
	  {
	    Trace.logError("Help", "FAILED TO LOAD com.valtarex.telnet.Help");
	  }
	  LaunchBrowserHelp.showPage(rbHelpRes.getString("JPropertySheetPageSessionPropertiesLoginScripts_IDH_TELNET_LOGIN_PROPERTIES"));
	}
	
	/**
	 * Runs the full validation only while auto-login is checked, in a fixed order: expect and send
	 * steps, success, failure, timeout. The first failing check shows its message and moves focus,
	 * so the user sees one message per attempt.
	 */
	public boolean isPageValid()
	{
		// If automated login is turned off, then we don't care about validation
		if (!JCheckBoxAutomateLogin.isSelected())
			return true;
		
		String[] aszExpected = new String[4];
		aszExpected[0] = JTextFieldExpectFirst.getText();
		aszExpected[1] = JTextFieldExpectSecond.getText();
		aszExpected[2] = JTextFieldExpectThird.getText();
		aszExpected[3] = JTextFieldExpectFourth.getText();

		String[] aszSend = new String[4];
		aszSend[0] = JTextFieldSendFirst.getText();
		aszSend[1] = JTextFieldSendSecond.getText();
		aszSend[2] = JTextFieldSendThird.getText();
		aszSend[3] = JTextFieldSendFourth.getText();
		
		if (!validateExpectSendFields(aszExpected, aszSend))
			return false;
		
		// Ensure that the success field is not empty
		if (!validateSuccessField(jTextFieldSuccess.getText()))
			return false;

		// Ensure that the failure field is not empty
		if (!validateFailureField(jTextFieldFailure.getText()))
			return false;
		
		// Ensure that the login timeout setting is a number within range
		if (!validateTimeoutField(jTextFieldLoginTimeout.getText()))
			return false;

		
		return true;
	}
	
	public String getTitle()
	{
		return res.getString("JPropertySheetPageSessionPropertiesLoginScripts_Login_Scripts");
	}
	
	public String getTooltip()
	{
		return res.getString("JPropertySheetPageSessionPropertiesLoginScripts_Session_Properties_Login_Scripts");
	}
	
	public ImageIcon getIcon()
	{
		return null;
	}
	
	public static boolean isAlphanumeric(String szTest)
	{
		if (szTest == null)
		{
			return false;
		}

		if (szTest.length() == 0)
		{
			return false;
		}

		char[] acTest = szTest.toCharArray();
		byte[] byTest = szTest.getBytes();

		// A single failing character rejects the whole string; the loop stops at the first one.
		for (int n = 0; n < szTest.length(); n++)
		{
			if	(
					(byTest[n] < 97 || byTest[n] > 122) 
					&&
					(byTest[n] < 65 || byTest[n] > 90)  
					&&
					(byTest[n] < 48 || byTest[n] > 57) 
					&&
					byTest[n] != '.' 
					&&
					byTest[n] != '-' 
					&&
					byTest[n] != '_' 
					&&
					byTest[n] != ' ' 
					&&
					byTest[n] != '\\' 
					&&
					byTest[n] != '/' 
					&&
					byTest[n] != ':' 
					&&
					byTest[n] != '(' 
					&&
					byTest[n] != ')' 
					&&
					byTest[n] != '>' 
					&&
					byTest[n] != '%' 
					&&
					byTest[n] != '<' 
					&&
					(acTest[n] < '!' || acTest[n] > '\u00ff')
				)
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * These components are created by field initialisers, which run before the constructor body,
	 * so jbInit can use them even though they are declared below it.
	 */
	JPanel JPanelComponents = new JPanel();
	JCheckBox JCheckBoxAutomateLogin = new JCheckBox();
	JLabel JLabelSendInitialCharacter = new JLabel();
	JLabel JLabelExpectFirst = new JLabel();
	JLabel JLabelSendFirst = new JLabel();
	JComboBox JComboBoxInitialCharFirst = new JComboBox();
	JTextFieldValtarex JTextFieldExpectFirst = new JTextFieldValtarex();
	JTextFieldValtarex JTextFieldSendFirst = new JTextFieldValtarex();
	JComboBox JComboBoxInitialCharSecond = new JComboBox();
	JTextFieldValtarex JTextFieldExpectSecond = new JTextFieldValtarex();
	JTextFieldValtarex JTextFieldSendSecond = new JTextFieldValtarex();
	JComboBox JComboBoxInitialCharThird = new JComboBox();
	JTextFieldValtarex JTextFieldExpectThird = new JTextFieldValtarex();
	JTextFieldValtarex JTextFieldSendThird = new JTextFieldValtarex();
	JComboBox JComboBoxInitialCharFourth = new JComboBox();
	JTextFieldValtarex JTextFieldExpectFourth = new JTextFieldValtarex();
	JTextFieldValtarex JTextFieldSendFourth = new JTextFieldValtarex();
	JLabel jLabelSuccess = new JLabel();
	JTextFieldValtarex jTextFieldSuccess = new JTextFieldValtarex();
	JLabel jLabelFailure = new JLabel();
	JTextFieldValtarex jTextFieldFailure = new JTextFieldValtarex();
	JPanel jPanelDefaultLogin = new JPanel();
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	JLabel jLabelDefaultLogin = new JLabel();
	JTextFieldValtarex jTextFieldLoginTimeout = new JTextFieldValtarex();
	JButton jButtonReset = new JButton();
	/**
	 * Forwards item events from the automate-login checkbox to
	 * JCheckBoxAutomateLogin_itemStateChanged; events from any other source are ignored. It fires
	 * on user clicks and on the setSelected call in onInit alike.
	 */
	class SymItem implements java.awt.event.ItemListener
	{
		public void itemStateChanged(java.awt.event.ItemEvent event)
		{
			Object object = event.getSource();
			if (object == JCheckBoxAutomateLogin)
				JCheckBoxAutomateLogin_itemStateChanged(event);
		}
	}

	/**
	 * Reads the checkbox rather than the event's state change, so the controls always match the
	 * box as it is now.
	 */
	void JCheckBoxAutomateLogin_itemStateChanged(java.awt.event.ItemEvent event)
	{
		enableLoginControls(JCheckBoxAutomateLogin.isSelected());
	}

	/**
	 * The combos and the reset button are enabled or disabled, while the text fields are only made
	 * read-only or editable, so their text can still be selected. Their key listeners still fire
	 * while read-only, so a key press there still enables Apply.
	 */
	private void enableLoginControls(boolean bState)
	{
		JComboBoxInitialCharFirst.setEnabled(bState);
		JComboBoxInitialCharSecond.setEnabled(bState);
		JComboBoxInitialCharThird.setEnabled(bState);
		JComboBoxInitialCharFourth.setEnabled(bState);

		JTextFieldExpectFirst.setEditable(bState);
		JTextFieldExpectSecond.setEditable(bState);
		JTextFieldExpectThird.setEditable(bState);
		JTextFieldExpectFourth.setEditable(bState);

		JTextFieldSendFirst.setEditable(bState);
		JTextFieldSendSecond.setEditable(bState);
		JTextFieldSendThird.setEditable(bState);
		JTextFieldSendFourth.setEditable(bState);

		jButtonReset.setEnabled(bState);

		jTextFieldSuccess.setEditable(bState);
		jTextFieldFailure.setEditable(bState);
		jTextFieldLoginTimeout.setEditable(bState);
	}
	
	public boolean onApply()
	{
		// Validate the expect/send strings and the timeout, then save the new settings
		// to the database and store them in the video terminal.
		NameValue nvInitialChar1 = (NameValue) JComboBoxInitialCharFirst.getSelectedItem();
		Integer intInitialChar1 = (Integer) nvInitialChar1.getValue();

		NameValue nvInitialChar2 = (NameValue) JComboBoxInitialCharSecond.getSelectedItem();
		Integer intInitialChar2 = (Integer) nvInitialChar2.getValue();

		NameValue nvInitialChar3 = (NameValue) JComboBoxInitialCharThird.getSelectedItem();
		Integer intInitialChar3 = (Integer) nvInitialChar3.getValue();

		NameValue nvInitialChar4 = (NameValue) JComboBoxInitialCharFourth.getSelectedItem();
		Integer intInitialChar4 = (Integer) nvInitialChar4.getValue();


		int[] anInitialChar = new int[4];
		anInitialChar[0] = intInitialChar1.intValue();
		anInitialChar[1] = intInitialChar2.intValue();
		anInitialChar[2] = intInitialChar3.intValue();
		anInitialChar[3] = intInitialChar4.intValue();

		String[] aszExpected = new String[4];
		aszExpected[0] = JTextFieldExpectFirst.getText();
		aszExpected[1] = JTextFieldExpectSecond.getText();
		aszExpected[2] = JTextFieldExpectThird.getText();
		aszExpected[3] = JTextFieldExpectFourth.getText();

		String[] aszSend = new String[4];
		aszSend[0] = JTextFieldSendFirst.getText();
		aszSend[1] = JTextFieldSendSecond.getText();
		aszSend[2] = JTextFieldSendThird.getText();
		aszSend[3] = JTextFieldSendFourth.getText();
		
		// Unlike isPageValid, this runs whether or not auto-login is checked, and it does not
		// check the success and failure strings, so empty ones can be saved from here.
		if (!validateExpectSendFields(aszExpected, aszSend))
			return false;

		String szTimeoutValue = jTextFieldLoginTimeout.getText();
		String szSuccessString = jTextFieldSuccess.getText();
		String szFailureString = jTextFieldFailure.getText();
		
		// The timeout is validated before the settings object is built, so an invalid timeout
		// never reaches storage through Apply.
		if (!validateTimeoutField(szTimeoutValue))
			return false;
		
		TelnetSessionPropertiesLogin tspLoginNew = new TelnetSessionPropertiesLogin(
				JCheckBoxAutomateLogin.isSelected(), 
				anInitialChar, 
				aszExpected, 
				aszSend, 
				szTimeoutValue,
				szSuccessString, 
				szFailureString
				);

		// As in onOk, storage is written only when the settings changed, and the terminal is
		// updated only after the write succeeds.
		if (!m_videoTerminal.getTelnetSessionPropertiesLogin().equals(tspLoginNew))
		{
			try
			{
				// Update the DB
				writeLoginPropertiesToDB(tspLoginNew);

				m_videoTerminal.setTelnetSessionPropertiesLogin(tspLoginNew);
			}
			catch (ExceptionRequestFailed ex)
			{
				Trace.logError(TRACE_CONTEXT, ex.getMessage());
				
				String szErrorMsg = res.getString("JPropertySheetPageSessionPropertiesLoginScripts_Could_not_update_the");
				m_jft.fireWindowClosingEvent(szErrorMsg);
				return false;
			}
		}
		
		// Repaints the page after a successful apply, whether or not anything was written.
		repaint();
		
		return true;
	}
	
	/**
	 * Empty input is rejected first, with the field-required text appended to the message;
	 * otherwise isAlphanumeric decides. The argument must not be null; getText on the field
	 * supplies it.
	 */
	boolean validateSuccessField(String szSuccess)
	{
		if (szSuccess.length() == 0)
		{
			jTextFieldSuccess.requestFocus();
			Message.showReasonMessage
			(
				m_jft,
				res.getString("JPropertySheetPageSessionPropertiesLoginScripts_Invalid_Success_Field"),
				res.getString("JPropertySheetPageSessionPropertiesLoginScripts_Invalid_Success_String") + res.getString("JPropertySheetPageSessionPropertiesLoginScripts_Field_Required")
			);
			return false;
		}
		
		if (!isAlphanumeric(szSuccess))
		{
			String szErrorMsg = res.getString("JPropertySheetPageSessionPropertiesLoginScripts_Invalid_Success_String") + res.getString("JPropertySheetPageSessionPropertiesLoginScripts_Invalid_String1");
			
			Message.showReasonMessage(m_jft, res.getString("JPropertySheetPageSessionPropertiesLoginScripts_Invalid_Success_Field"), szErrorMsg);
			jTextFieldSuccess.grabFocus();
			return false;
		}
		
		return true;
	}

	/**
	 * Same two checks as validateSuccessField, applied to the failure string and its field.
	 */
	boolean validateFailureField(String szFailure)
	{
		if (szFailure.length() == 0)
		{
			jTextFieldFailure.requestFocus();
			Message.showReasonMessage
			(
				m_jft,
				res.getString("JPropertySheetPageSessionPropertiesLoginScripts_Invalid_Failure_Field"),
				res.getString("JPropertySheetPageSessionPropertiesLoginScripts_Invalid_Failure_String") + res.getString("JPropertySheetPageSessionPropertiesLoginScripts_Field_Required")
			);
			return false;
		}
		
		if (!isAlphanumeric(szFailure))
		{
			String szErrorMsg = res.getString("JPropertySheetPageSessionPropertiesLoginScripts_Invalid_Failure_String") + res.getString("JPropertySheetPageSessionPropertiesLoginScripts_Invalid_String1");
			
			Message.showReasonMessage(m_jft, res.getString("JPropertySheetPageSessionPropertiesLoginScripts_Invalid_Failure_Field"), szErrorMsg);
			jTextFieldFailure.grabFocus();
			return false;
		}
		
		return true;
	}
	
	/**
	 * Checks all four steps in three passes: a send string without an expect string, then each
	 * non-empty expect string against isAlphanumeric, then each non-empty send string. A step with
	 * both strings empty is unused and passes. Both arrays need four non-null entries. Example:
	 * expect {"login:", "", "", ""} with send {"user", "pw", "", ""} fails at step two with
	 * Error_2, and focus goes to the second expect field.
	 */
	boolean validateExpectSendFields(String[] aszExpect, String[] aszSend)
	{
		// Field 1
		if (aszExpect[0].length() == 0 && aszSend[0].length() > 0)
		{
			// Every step passes the same two arguments, 1 and 32, into its own Error_N text; only
			// the resource key and the focused field change.
			Object[] aoError = {String.valueOf(1), String.valueOf(32)};
			String szErrorMsg = MessageFormat.format(res.getString("JPropertySheetPageSessionPropertiesLoginScripts_Error_1"), aoError);

			JTextFieldExpectFirst.requestFocus();
			Message.showReasonMessage(m_jft, res.getString("JPropertySheetPageSessionPropertiesLoginScripts_Invalid_Expect_Send_Field"), szErrorMsg);
			return false;
		}
		// Field 2
		if (aszExpect[1].length() == 0 && aszSend[1].length() > 0)
		{
			Object[] aoError = {String.valueOf(1), String.valueOf(32)};
			String szErrorMsg = MessageFormat.format(res.getString("JPropertySheetPageSessionPropertiesLoginScripts_Error_2"), aoError);

			JTextFieldExpectSecond.requestFocus();
			Message.showReasonMessage(m_jft, res.getString("JPropertySheetPageSessionPropertiesLoginScripts_Invalid_Expect_Send_Field"), szErrorMsg);
			return false;
		}
		// Field 3
		if (aszExpect[2].length() == 0 && aszSend[2].length() > 0)
		{
			Object[] aoError = {String.valueOf(1), String.valueOf(32)};
			String szErrorMsg = MessageFormat.format(res.getString("JPropertySheetPageSessionPropertiesLoginScripts_Error_3"), aoError);

			JTextFieldExpectThird.requestFocus();
			Message.showReasonMessage(m_jft, res.getString("JPropertySheetPageSessionPropertiesLoginScripts_Invalid_Expect_Send_Field"), szErrorMsg);
			return false;
		}
		// Field 4
		if (aszExpect[3].length() == 0 && aszSend[3].length() > 0)
		{
			Object[] aoError = {String.valueOf(1), String.valueOf(32)};
			String szErrorMsg = MessageFormat.format(res.getString("JPropertySheetPageSessionPropertiesLoginScripts_Error_4"), aoError);

			JTextFieldExpectFourth.requestFocus();
			Message.showReasonMessage(m_jft, res.getString("JPropertySheetPageSessionPropertiesLoginScripts_Invalid_Expect_Send_Field"), szErrorMsg);
			return false;
		}

		// Field 1
		if (aszExpect[0].length() > 0 && !isAlphanumeric(aszExpect[0])) 
		{
			String szErrorMsg = res.getString("JPropertySheetPageSessionPropertiesLoginScripts_The_first_expect1");

			Message.showReasonMessage(m_jft, res.getString("JPropertySheetPageSessionPropertiesLoginScripts_Invalid_Expect_Send_Field"), szErrorMsg);
			JTextFieldExpectFirst.grabFocus();
			return false;
		}
		// Field 2
		if (aszExpect[1].length() > 0 && !isAlphanumeric(aszExpect[1])) 
		{
			String szErrorMsg = res.getString("JPropertySheetPageSessionPropertiesLoginScripts_The_second_expect1");

			Message.showReasonMessage(m_jft, res.getString("JPropertySheetPageSessionPropertiesLoginScripts_Invalid_Expect_Send_Field"), szErrorMsg);
			JTextFieldExpectSecond.grabFocus();
			return false;
		}
		// Field 3
		if (aszExpect[2].length() > 0 && !isAlphanumeric(aszExpect[2])) 
		{
			String szErrorMsg = res.getString("JPropertySheetPageSessionPropertiesLoginScripts_The_third_expect1");

			Message.showReasonMessage(m_jft, res.getString("JPropertySheetPageSessionPropertiesLoginScripts_Invalid_Expect_Send_Field"), szErrorMsg);
			JTextFieldExpectThird.grabFocus();
			return false;
		}
		// Field 4
		if (aszExpect[3].length() > 0 && !isAlphanumeric(aszExpect[3])) 
		{
			String szErrorMsg = res.getString("JPropertySheetPageSessionPropertiesLoginScripts_The_fourth_expect1");

			Message.showReasonMessage(m_jft, res.getString("JPropertySheetPageSessionPropertiesLoginScripts_Invalid_Expect_Send_Field"), szErrorMsg);
			JTextFieldExpectFourth.grabFocus();
			return false;
		}
		
		
		// Field 1
		if (aszSend[0].length() > 0 && !isAlphanumeric(aszSend[0])) 
		{
			String szErrorMsg = res.getString("JPropertySheetPageSessionPropertiesLoginScripts_The_first_send_field1");

			Message.showReasonMessage(m_jft, res.getString("JPropertySheetPageSessionPropertiesLoginScripts_Invalid_Expect_Send_Field"), szErrorMsg);
			JTextFieldSendFirst.grabFocus();
			return false;
		}
		// Field 2
		if (aszSend[1].length() > 0 && !isAlphanumeric(aszSend[1])) 
		{
			String szErrorMsg = res.getString("JPropertySheetPageSessionPropertiesLoginScripts_The_second_send_field1");

			Message.showReasonMessage(m_jft, res.getString("JPropertySheetPageSessionPropertiesLoginScripts_Invalid_Expect_Send_Field"), szErrorMsg);
			JTextFieldSendSecond.grabFocus();
			return false;
		}
		// Field 3
		if (aszSend[2].length() > 0 && !isAlphanumeric(aszSend[2])) 
		{
			String szErrorMsg = res.getString("JPropertySheetPageSessionPropertiesLoginScripts_The_third_send_field1");

			Message.showReasonMessage(m_jft, res.getString("JPropertySheetPageSessionPropertiesLoginScripts_Invalid_Expect_Send_Field"), szErrorMsg);
			JTextFieldSendThird.grabFocus();
			return false;
		}
		// Field 4
		if (aszSend[3].length() > 0 && !isAlphanumeric(aszSend[3])) 
		{
			String szErrorMsg = res.getString("JPropertySheetPageSessionPropertiesLoginScripts_The_fourth_send_field1");

			Message.showReasonMessage(m_jft, res.getString("JPropertySheetPageSessionPropertiesLoginScripts_Invalid_Expect_Send_Field"), szErrorMsg);
			JTextFieldSendFourth.grabFocus();
			return false;
		}

		
		return true;
	}

	/**
	 * Copies the frame's default login script into the controls without saving; the user still has
	 * to apply. The auto-login checkbox is left as it is.
	 */
	void jButtonReset_actionPerformed(ActionEvent e)
	{
		// Restore the frame's default login script.
		if (m_jft.m_dlsScript == null)
		{
			return;
		}

		int[] anInitialCharacter = m_jft.m_dlsScript.getInitialCharacter();
		// Uses the stored codes as combo indexes, which works because initInitialChar adds the
		// items in code order 0 to 5. The script's arrays must hold at least four entries, and a
		// code outside 0 to 5 makes setSelectedIndex throw IllegalArgumentException.
		JComboBoxInitialCharFirst.setSelectedIndex(anInitialCharacter[0]);
		JComboBoxInitialCharSecond.setSelectedIndex(anInitialCharacter[1]);
		JComboBoxInitialCharThird.setSelectedIndex(anInitialCharacter[2]);
		JComboBoxInitialCharFourth.setSelectedIndex(anInitialCharacter[3]);

		String[] aszExpected = m_jft.m_dlsScript.getExpectedStrings();
		JTextFieldExpectFirst.setText(aszExpected[0]);
		JTextFieldExpectSecond.setText(aszExpected[1]);
		JTextFieldExpectThird.setText(aszExpected[2]);
		JTextFieldExpectFourth.setText(aszExpected[3]);

		String[] aszSend = m_jft.m_dlsScript.getSendStrings();
		JTextFieldSendFirst.setText(aszSend[0]);
		JTextFieldSendSecond.setText(aszSend[1]);
		JTextFieldSendThird.setText(aszSend[2]);
		JTextFieldSendFourth.setText(aszSend[3]);

		jTextFieldSuccess.setText(m_jft.m_dlsScript.getSuccessString());
		jTextFieldFailure.setText(m_jft.m_dlsScript.getFailureString());
		// The timeout is reset to "30", the same value used when no timeout is stored.
		jTextFieldLoginTimeout.setText("30");
	}

	/**
	 * Swing document for a timeout field that admits only integer text within a length limit and
	 * beeps on rejected input.
	 */
	public class DefaultStyledDocumentDefaultTimeout extends DefaultStyledDocument
	{
		public DefaultStyledDocumentDefaultTimeout(int nMaxChars)
		{
			nMaxCharacters = nMaxChars;
		}
		/**
		 * Each insert is judged as a whole. Example with nMaxChars of 3 and "60" already present:
		 * "0" is accepted, making "600"; "00" would make 4 characters and only beeps; "1a" fails
		 * parseInt, shows a warning and inserts nothing. A single space typed at offset 0 beeps
		 * without a warning.
		 */
		public void insertString(int nOffs, String szContents, AttributeSet as)  throws BadLocationException
		{
			if(szContents.compareTo(" ")==0 && nOffs==0)
			{
				Toolkit.getDefaultToolkit().beep();
			}
			else
			{
				try
				{
					//check to see if szContents is a number
					//if not is will throw a NumberFormatException object
					Integer.parseInt(szContents);
				}
				catch(NumberFormatException ex1)
				{
					// A non-numeric insert is rejected before the length check, so it is refused
					// even when there is room for it.
					String szMessage = res.getString("JPropertySheetPageSessionPropertiesLoginScripts_Unable_to_set_Default");
					Message.showReasonMessage(m_jft, res.getString("JPropertySheetPageSessionPropertiesLoginScripts_Warning"), szMessage);
					Toolkit.getDefaultToolkit().beep();
					return;
				}

				//check to see if we have reached the maximum characters allowed
				if ((getLength() + szContents.length()) <= nMaxCharacters)
				{
					super.insertString(nOffs, szContents, as);
				}
				else
				{
					Toolkit.getDefaultToolkit().beep();
				}
			}
		}
		
		/**
		 * Upper bound on the document's total length, set once by the constructor.
		 */
		int nMaxCharacters;
	}

	/**
	 * Called from the action listener jbInit attaches to the timeout field; its body is empty, so
	 * pressing Enter there has no effect on this page.
	 */
	void jTextFieldLoginTimeout_actionPerformed(ActionEvent e)
	{
		
	}
}
