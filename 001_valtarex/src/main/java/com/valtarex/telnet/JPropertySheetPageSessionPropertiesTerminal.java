/*
 * Shows and edits a telnet session's terminal settings as one page of a property sheet dialog:
 * screen size, emulation mode, terminal ID, history buffer size, new-line mapping, wrap, echo,
 * 8th-bit stripping and arrow-key mode. The constructor lays out the widgets, installs filtering
 * documents on the two text fields and hooks the mode combo to the arrow-key combo. onInit then
 * fills the combos and fields from the VideoTerminal's current properties and adds listeners that
 * enable the sheet's Apply button. isPageValid checks the entries, and onOk or onApply build a new
 * properties object, store it when it differs, hand it to the VideoTerminal and rebuild the
 * frame's macro menu.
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
import com.valtarex.lib.util.ResourceManager;
import com.valtarex.lib.gui.propsheet.InterfacePropertySheetPanel;
import com.valtarex.lib.gui.propsheet.JDialogPropertySheet;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
  The terminal properties of the telnet session
 */
public class JPropertySheetPageSessionPropertiesTerminal extends JPanel
	implements InterfacePropertySheetPanel
{
	public static final String CNAME = "JPropertySheetPageSessionPropertiesTerminal";

	/**
	 * Shared by all instances; every label, message and title on this page is looked up through it
	 * by key.
	 */
	static ResourceManager res  = ResourceManager.getManager("com.valtarex.telnet.Res");
	/**
	 * Owning frame: the parent for message dialogs, the holder of the storage flags and handles
	 * read by writeTerminalPropertiesToDB, and the target of initMacroMenu and
	 * fireWindowClosingEvent.
	 */
	JFrameTelnet           m_jft;
	String m_szLogFileDirectory = "";

	/**
	 * Every change listener added in onInit calls setApplyButtonEnabled(true) on this sheet.
	 */
	JDialogPropertySheet m_jdPropertySheet;
	/**
	 * When non-null, writeTerminalPropertiesToDB stores the settings as a node property under
	 * m_szNodeID instead of as a device preference on the frame's m_iv.
	 */
	InterfaceTelnetOptions m_iv = null;

	final String TRACE_CONTEXT = "JPropertySheetPageSessionPropertiesTerminal";

	/**
	 * Source of the settings shown by onInit and receiver of the new settings after a successful
	 * store.
	 */
	private VideoTerminal m_videoTerminal;
	/**
	 * Key passed to setNodeProperty when m_iv is set.
	 */
	String m_szNodeID;

	public JPropertySheetPageSessionPropertiesTerminal(
		JFrameTelnet jft,
		JDialogPropertySheet propertySheet,
		VideoTerminal videoTerminal,
		String szNodeID, 
		InterfaceTelnetOptions iv
		)
			throws ExceptionConstructorFailed
	{
		m_jft = jft;
		m_jdPropertySheet = propertySheet;
		// jbInit reads only res and the widget fields, so it can run before the terminal, node ID
		// and m_iv are assigned.
		jbInit();

		m_videoTerminal = videoTerminal;
		m_szNodeID = szNodeID;
		m_iv = iv;
		// The filtering documents replace the empty defaults before onInit calls setText, so the
		// initial values also pass through the filters: setText inserts the whole string at offset
		// 0, which PlainDocumentUpperCase upper-cases and PlainDocumentThousand accepts only if it
		// parses to at most 1000.
		JTextFieldTerminalID.setDocument(new PlainDocumentUpperCase());
		JTextFieldHistoryBufferSize.setDocument(new PlainDocumentThousand());
		// Registered before onInit fills the mode combo, so the selections made there already set
		// the arrow-key combo's enabled state to match the loaded mode.
		SymItem lSymItem = new SymItem();
		JComboBoxTerminalMode.addItemListener(lSymItem);
	}

	/**
	   @return true if terminal sesssion properties are initialized
	 */
	public boolean onInit()
	{
		// Each widget gets its value first and its listener afterwards. setSelectedItem on a combo
		// fires an ActionEvent, so this order keeps loading from enabling Apply. Each call appends
		// the combo items again, so the method is meant to run once per page.
		try
		{
			initTerminalSize();
			initTerminalMode();
			initVT100ArrowKeys();
			/**
			   update telnet session properties
			   ------------------------------------------- */
			// terminal id:
			JTextFieldTerminalID.setText(
				m_videoTerminal.getTelnetSessionPropertiesTerminal().getTerminalID()
				);
			// Any key press, including navigation keys, enables Apply; keyPressed does not check
			// whether the text changed.
			JTextFieldTerminalID.addKeyListener(
				new KeyAdapter()
				{
					public void keyPressed(KeyEvent ke)
					{
						m_jdPropertySheet.setApplyButtonEnabled(true);
					}
				}
			);

			// history buffer size:
			JTextFieldHistoryBufferSize.setText(
				Integer.toString(
					m_videoTerminal.getTelnetSessionPropertiesTerminal().getHistoryBufferSize()
					)
				);
			JTextFieldHistoryBufferSize.addKeyListener(
				new KeyAdapter()
				{
					public void keyPressed(KeyEvent ke)
					{
						m_jdPropertySheet.setApplyButtonEnabled(true);
					}
				}
			);

			// inbound and outbound new line mode:
			JCheckBoxNewLineInbound.setSelected(
				m_videoTerminal.getTelnetSessionPropertiesTerminal().getInboundNewLineMode()
				);
			JCheckBoxNewLineOutbound.setSelected(
				m_videoTerminal.getTelnetSessionPropertiesTerminal().getOutboundNewLineMode()
				);
			// setSelected above fires no ActionEvent, so only user clicks reach these listeners.
			JCheckBoxNewLineInbound.addActionListener(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent ae)
					{
						m_jdPropertySheet.setApplyButtonEnabled(true);
					}
				}
			);

			JCheckBoxNewLineOutbound.addActionListener(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent ae)
					{
						m_jdPropertySheet.setApplyButtonEnabled(true);
					}
				}
			);

			JCheckBoxAutoWrap.setSelected(
				m_videoTerminal.getTelnetSessionPropertiesTerminal().getAutoLineWrap()
				);
			JCheckBoxAutoWrap.addActionListener(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent ae)
					{
						m_jdPropertySheet.setApplyButtonEnabled(true);
					}
				}
			);

			JCheckBoxLocalEcho.setSelected(
				m_videoTerminal.getTelnetSessionPropertiesTerminal().getLocalEcho()
				);
			JCheckBoxLocalEcho.addActionListener(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent ae)
					{
						m_jdPropertySheet.setApplyButtonEnabled(true);
					}
				}
			);

			JCheckBoxStrip8thBit.setSelected(
				m_videoTerminal.getTelnetSessionPropertiesTerminal().getStrip8thBit()
				);
			JCheckBoxStrip8thBit.addActionListener(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent ae)
					{
						m_jdPropertySheet.setApplyButtonEnabled(true);
					}
				}
			);

			return true;
		}
		catch (Exception e)
		{
			// Any failure while reading the properties is logged and reported as false. Widgets
			// filled before the failure keep their values.
			Trace.logError(
				"JPropertySheetPageSessionPropertiesTerminal.onInit()",
				"failed to initialize terminal session properties "+e.getMessage());
			return false;
		}
	}

	/**
	   Initialize the terminal size drop box
	 */
	private void initTerminalSize()
	{
		// rows:
		JComboBoxRows.addItem(new Integer(24));
		// Only 24 and 48 rows are offered. A stored height not in the list is not found by
		// setSelectedItem on this non-editable combo, so the first item, 24, stays selected.
		JComboBoxRows.addItem(new Integer(48));
		// Integer equality is by value, so a new Integer matches the item added above. Height maps
		// to rows and width to columns, and onOk builds its Dimension in the same order.
		JComboBoxRows.setSelectedItem(new Integer(
			m_videoTerminal.getTelnetSessionPropertiesTerminal().getTerminalSize().height
			));
		// Added after the initial selection so that loading does not enable Apply.
		JComboBoxRows.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					m_jdPropertySheet.setApplyButtonEnabled(true);
				}
			}
		);

		// columns:
		JComboBoxColumns.addItem(new Integer(80));
		// Only 80 and 132 columns are offered; as with rows, an unlisted stored width leaves the
		// first item, 80, selected.
		JComboBoxColumns.addItem(new Integer(132));
		JComboBoxColumns.setSelectedItem(new Integer(
			m_videoTerminal.getTelnetSessionPropertiesTerminal().getTerminalSize().width
			));
		JComboBoxColumns.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					m_jdPropertySheet.setApplyButtonEnabled(true);
				}
			}
		);
	}

	/**
	   Initialize the terminal mode drop box
	 */
	private void initTerminalMode()
	{
		// The renderer displays each NameValue's name. The Integer value is what onOk passes on as
		// the terminal mode.
		JComboBoxTerminalMode.setRenderer(new ListCellRendererNameValue());

		// The integers paired with each label here are the mode codes compared in the switch
		// below, in JComboBoxTerminalMode_itemStateChanged and in onOk.
		NameValue nvAscii = new NameValue(
			res.getString("JPropertySheetPageSessionPropertiesTerminal_ASCII"),
			new Integer(2));
		JComboBoxTerminalMode.addItem(nvAscii);

		NameValue nvVT52 = new NameValue(
			res.getString("JPropertySheetPageSessionPropertiesTerminal_VT52"),
			new Integer(10));
		JComboBoxTerminalMode.addItem(nvVT52);

		NameValue nvVT100 = new NameValue(
			res.getString("JPropertySheetPageSessionPropertiesTerminal_VT100"),
			new Integer(1));
		JComboBoxTerminalMode.addItem(nvVT100);

		NameValue nvVT100Plus = new NameValue(
			res.getString("JPropertySheetPageSessionPropertiesTerminal_VT100_"),
			new Integer(3));
		JComboBoxTerminalMode.addItem(nvVT100Plus);
		NameValue nvVT102 = new NameValue(
			res.getString("JPropertySheetPageSessionPropertiesTerminal_VT102"),
			new Integer(4));
			JComboBoxTerminalMode.addItem(nvVT102);
		NameValue nvVT220 = new NameValue(
			res.getString("JPropertySheetPageSessionPropertiesTerminal_VT220"),
			new Integer(5));
		JComboBoxTerminalMode.addItem(nvVT220);

		NameValue nvVT320 = new NameValue(
				res.getString("JPropertySheetPageSessionPropertiesTerminal_VT320"),
				new Integer(6));
			JComboBoxTerminalMode.addItem(nvVT320);

		
		// set current value
		switch (m_videoTerminal.getTelnetSessionPropertiesTerminal().getTerminalMode())
		{
			// Selection uses the same NameValue objects that were added. Code 2 and any code not
			// listed fall to the default branch and show ASCII.
			case(1):
				JComboBoxTerminalMode.setSelectedItem(nvVT100); break;
			case(3):
				JComboBoxTerminalMode.setSelectedItem(nvVT100Plus); break;
			case(4):
				JComboBoxTerminalMode.setSelectedItem(nvVT102); break;
			case(5):
				JComboBoxTerminalMode.setSelectedItem(nvVT220); break;
			case(6):
				JComboBoxTerminalMode.setSelectedItem(nvVT320); break;
			case(10):
				JComboBoxTerminalMode.setSelectedItem(nvVT52); break;
			default:
				JComboBoxTerminalMode.setSelectedItem(nvAscii); break;
		}

		// add action listener
		JComboBoxTerminalMode.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					m_jdPropertySheet.setApplyButtonEnabled(true);
				}
			}
		);
	}


	/**
	   Initialize the vt100 arrow keys
	 */
	private void initVT100ArrowKeys()
	{
		// Two arrow-key choices, carried to onOk as integer codes 1 and 2.
		JComboBoxVT100ArrowKeys.setRenderer(new ListCellRendererNameValue());

		NameValue nvVT100 = new NameValue(
			res.getString("JPropertySheetPageSessionPropertiesTerminal_VT100"),
			new Integer(1));
		JComboBoxVT100ArrowKeys.addItem(nvVT100);

		NameValue nvANSI = new NameValue(
			res.getString("JPropertySheetPageSessionPropertiesTerminal_ANSI"),
			new Integer(2));
		JComboBoxVT100ArrowKeys.addItem(nvANSI);

		// set current value
		switch (m_videoTerminal.getTelnetSessionPropertiesTerminal().getVT100ArrowKeys())
		{
			// Only code 2 selects ANSI; every other stored value, including unknown ones, shows
			// VT100.
			case(2):
				JComboBoxVT100ArrowKeys.setSelectedItem(nvANSI); break;
			default:
				JComboBoxVT100ArrowKeys.setSelectedItem(nvVT100); break;
		}

		// add action listener
		JComboBoxVT100ArrowKeys.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					m_jdPropertySheet.setApplyButtonEnabled(true);
				}
			}
		);
	}

	public void onSetActive() {}

	/**
	 * When ok button pressed on properties dialog, update terminal properties
	 */
	public boolean onOk()
	{
		try
		{
			// The casts rely on onInit having filled the combos. With no selection,
			// getSelectedItem returns null and the later unboxing throws into the outer catch.
			Integer intNumRows = (Integer) JComboBoxRows.getSelectedItem();
			Integer intNumCols = (Integer) JComboBoxColumns.getSelectedItem();

			NameValue nvTerminalMode = (NameValue) JComboBoxTerminalMode.getSelectedItem();
			Integer intTerminalMode = (Integer) nvTerminalMode.getValue();

			NameValue nvVT100ArrowKeys = (NameValue) JComboBoxVT100ArrowKeys.getSelectedItem();
			Integer intVT100ArrowKeys = (Integer) nvVT100ArrowKeys.getValue();

			TelnetSessionPropertiesTerminal tspTerminalNew = null;
			// The Dimension takes columns as width and rows as height, mirroring how
			// initTerminalSize reads getTerminalSize. Integer.parseInt throws
			// NumberFormatException on an empty or non-numeric history field, which lands in the
			// outer catch.
			tspTerminalNew = new TelnetSessionPropertiesTerminal(
				new Dimension(intNumCols.intValue(), intNumRows.intValue()),
				intTerminalMode.intValue(),
				JTextFieldTerminalID.getText(),
				Integer.parseInt(JTextFieldHistoryBufferSize.getText()),
				JCheckBoxNewLineInbound.isSelected(),
				JCheckBoxNewLineOutbound.isSelected(),
				JCheckBoxAutoWrap.isSelected(),
				JCheckBoxLocalEcho.isSelected(),
				JCheckBoxStrip8thBit.isSelected(),
				intVT100ArrowKeys.intValue()
			);
			// if properties are different, write the new properties to the db
			// and update the video terminal
			if (m_videoTerminal.getTelnetSessionPropertiesTerminal().equals(tspTerminalNew)
				== false)
			{
				// The store comes before setTelnetSessionPropertiesTerminal, so a failed write
				// leaves the live terminal on its old settings.
				try
				{
					writeTerminalPropertiesToDB(tspTerminalNew);
					m_videoTerminal.setTelnetSessionPropertiesTerminal(tspTerminalNew);
				}
				catch (ExceptionRequestFailed ex)
				{
					Trace.logError("JPropertySheetPageSessionPropertiesTerminal", ex.getMessage());
					String szErrorMsg = res.getString("JPropertySheetPageSessionPropertiesTerminal_Could_not_update_writing_db");
					// A storage failure is passed to the frame as a window-closing event carrying
					// the message, rather than shown as a dialog here.
					m_jft.fireWindowClosingEvent(szErrorMsg);
					return false;
				}
			}
			// Runs whether or not the properties changed.
			m_jft.initMacroMenu();
			return true;
		}
		catch (Exception ex)
		{
			Trace.logError("JPropertySheetPageSessionPropertiesTerminal", ex.getMessage());
			String szErrorMsg = res.getString("JPropertySheetPageSessionPropertiesTerminal_Could_not_update_the_session");
			Message.showReasonMessage(
				m_jft,
				res.getString("JPropertySheetPageSessionPropertiesTerminal_Invalid_Data"),
				szErrorMsg);
			return false;
		}
	}

	/**
	   write properties to database
	 */
	private void writeTerminalPropertiesToDB(TelnetSessionPropertiesTerminal tspTerminalNew)
		throws ExceptionRequestFailed
	{
		String szProperties = tspTerminalNew.getFormattedStringForDB();

		if (m_jft.m_bDsview3_x)
		{
			// Updates the frame's shared map in place, so this entry stays in the map even when
			// the save below fails.
			m_jft.m_propertiesUserDevice.put(
				"Telnet Session Properties", szProperties);				

			int nRvalue = m_jft.m_iv.setUserDevicePreferences(
				JFrameTelnet.m_szDeviceId,
				m_jft.m_propertiesUserDevice);

			Trace.logInfo(
				"JPropertySheetPageSessionPropertiesTerminal", 
				"writeTerminalPropertiesToDB: return code on database save = " + nRvalue);
				
			// A non-zero return code from setUserDevicePreferences counts as a failure and becomes
			// ExceptionRequestFailed with a localised message.
			if (nRvalue != 0)
			{
				throw new ExceptionRequestFailed(res.getString(
					"JPropertySheetPageSessionPropertiesTerminal_Could_not_update_writing_db"));
			}
		}
		else
		{

			try
			{
				// A node property takes precedence over the device preferences whenever m_iv was
				// supplied to the constructor.
				if (m_iv != null)
				{
					m_iv.setNodeProperty(
						m_szNodeID, 
						"Telnet Terminal Session Properties", szProperties);
				}
				else if (m_jft.m_bTelnet)
				{
					m_jft.m_iv.setUserDevicePreference(
						JFrameTelnet.m_szDeviceId,
						"Telnet Terminal Session Properties",
						szProperties);
				}
				else
				{
					m_jft.m_iv.setUserDevicePreference(
						JFrameTelnet.m_szDeviceId,
						"SCV Terminal Session Properties",
						szProperties);
				}
			}
			catch (ExceptionRequestFailed ex)
			{
				Trace.logError(
					"JFrameTelnet", " ****** writeTerminalPropertiesToDB() failed - " +
					"ExceptionRequestFailed\n");
				// Rethrown with the original message only, so callers log that text.
				throw new ExceptionRequestFailed(ex.getMessage());
			}
		}
	}

	public void onDestroy()
	{

	}

	/**
	   when apply button pressed on properties dialog, update
	   properties
	*/
	public boolean onApply()
	{
		try
		{
			Integer intNumRows = (Integer) JComboBoxRows.getSelectedItem();
			Integer intNumCols = (Integer) JComboBoxColumns.getSelectedItem();

			NameValue nvTerminalMode = (NameValue) JComboBoxTerminalMode.getSelectedItem();
			Integer intTerminalMode = (Integer) nvTerminalMode.getValue();

			NameValue nvVT100ArrowKeys = (NameValue) JComboBoxVT100ArrowKeys.getSelectedItem();
			Integer intVT100ArrowKeys = (Integer) nvVT100ArrowKeys.getValue();

			TelnetSessionPropertiesTerminal tspTerminalNew = null;
			tspTerminalNew = new TelnetSessionPropertiesTerminal(
				new Dimension(intNumCols.intValue(), intNumRows.intValue()),
				intTerminalMode.intValue(),
				JTextFieldTerminalID.getText(),
				Integer.parseInt(JTextFieldHistoryBufferSize.getText()),
				JCheckBoxNewLineInbound.isSelected(),
				JCheckBoxNewLineOutbound.isSelected(),
				JCheckBoxAutoWrap.isSelected(),
				JCheckBoxLocalEcho.isSelected(),
				JCheckBoxStrip8thBit.isSelected(),
				intVT100ArrowKeys.intValue()
			);
			// if properties are different, write the new properties to the db
			// and update the video terminal
			if (m_videoTerminal.getTelnetSessionPropertiesTerminal().equals(tspTerminalNew)
				== false)
			{
				try
				{
					writeTerminalPropertiesToDB(tspTerminalNew);
					m_videoTerminal.setTelnetSessionPropertiesTerminal(tspTerminalNew);
				}
				catch (ExceptionRequestFailed ex)
				{
					Trace.logError("JPropertySheetPageSessionPropertiesTerminal", ex.getMessage());
					ex.printStackTrace();
					String szErrorMsg = res.getString("JPropertySheetPageSessionPropertiesTerminal_Could_not_update_writing_db");
					m_jft.fireWindowClosingEvent(szErrorMsg);
					return false;
				}
			}
			m_jft.initMacroMenu();
			return true;
		}
		catch (Exception ex)
		{
			Trace.logError("JPropertySheetPageSessionPropertiesTerminal", ex.getMessage());
			return false;
		}
	}

	/**
	   when user presses the page Help button
	 */
	public void onHelp()
	{
		// BEGIN: i18n help file load code:
		ResourceBundle rbHelpRes = null;

		try
		{
			Trace.logInfo("Help", "Loading Help.properties resource bundle");
			// Help page locations come from a separate bundle, looked up by page key.
			rbHelpRes = ResourceBundle.getBundle("com.valtarex.telnet.Help");
			Trace.logInfo("Help", "Successfully loaded Help.properties");
		}
		catch (Exception ex)
		{
			Trace.logError("Help", "FAILED TO LOAD com.valtarex.telnet.Help");
		}
		// END: i18n help file load code

		LaunchBrowserHelp.showPage(rbHelpRes.getString(
		"JPropertySheetPageSessionPropertiesTerminal_IDH_TELNET_TERMINAL_PROPERTIES"));
	}

	/********************************************************************
	   when user enters a value for any field, verify that it
	   is valid
	 */
	public boolean isPageValid()
	{
		// verify that the terminal ID is valid
		String szTerminalID = JTextFieldTerminalID.getText();
		// An empty terminal ID is accepted without checking; only a non-empty one must match
		// isValidTerminalType.
		if (szTerminalID.length() > 0)
		{
			if (isValidTerminalType(szTerminalID) == false)
			{
				String szErrorMsg = res.getString("JPropertySheetPageSessionPropertiesTerminal_The_terminal_ID_is");
				Message.showReasonMessage(
					m_jft,
					res.getString("JPropertySheetPageSessionPropertiesTerminal_Invalid_Terminal_ID"),
					szErrorMsg
				);
				return false;
			}
		}

		// verify that the size of the history buffer is ok, should be between
		// the number of rows displayable on the screen and the max of 1000
		try
		{
			// Valid range is from the selected row count up to 1000 inclusive. With 48 rows, 30 is
			// rejected while 48 and 1000 pass; with 24 rows, 24 is the minimum.
			String szHistoryBufferSize = JTextFieldHistoryBufferSize.getText();
			int nHistoryBufferSize = Integer.parseInt(szHistoryBufferSize);
			// The rows combo holds Integers, so toString followed by parseInt yields the row count
			// again.
			String szNumRows = JComboBoxRows.getSelectedItem().toString();
			int nNumRows = Integer.parseInt(szNumRows);
			if ((nHistoryBufferSize < nNumRows) || (nHistoryBufferSize > 1000))
			{
				// The upper limit 1000 is passed to the message as argument {0} of the localised
				// pattern.
				Object[] aoString =
				{
					Integer.toString(1000)
				};
				String szErrorMsg = MessageFormat.format(res.getString("JPropertySheetPageSessionPropertiesTerminal_History_Buffer_Invalid"), aoString);
				Message.showReasonMessage(
					m_jft,
					res.getString("JPropertySheetPageSessionPropertiesTerminal_Invalid_History_Buffer"),
					szErrorMsg
				);
				return false;
			}
		}
		// flagged a format error in a number
		catch (NumberFormatException ex)
		{
			Trace.logError("JPropertySheetPageSessionPropertiesTerminal", ex.getMessage());
			Object[] aoString =
			{
				Integer.toString(1000)
			};
			String szErrorMsg = MessageFormat.format(res.getString("JPropertySheetPageSessionPropertiesTerminal_History_Buffer_Invalid"), aoString);
			Message.showReasonMessage(
				m_jft,
				res.getString("JPropertySheetPageSessionPropertiesTerminal_Invalid_History_Buffer"),
				szErrorMsg
			);
			return false;
		}

		return true;
	}
	/********************************************************************
	   test if a valid terminal type:
	   1-40 characters
	   <letter><[letter][/][digit][-]>*<letter or digit>
	   the first and the last letter must be uppercase
	   <[letter][/][digit][-]> means each can only be one of those character
	   classes
	 */
	private boolean isValidTerminalType(String szTest)
	{
		if (szTest == null)
		{
			return false;
		}
		if (szTest.length() == 0)
		{
			return false;
		}
		if (szTest.length() > 40)
		{
			return false;
		}
		if (Character.isLetter(szTest.charAt(0)) == false)
		{
			return false;
		}
		if (Character.isUpperCase(szTest.charAt(0)) == false)
		{
			return false;
		}

		//
		//  The last character may be a letter or a digit.
		//
		if (Character.isLetterOrDigit(szTest.charAt(szTest.length() - 1)) == false)
		{
			return false;
		}

		// A trailing digit skips this case test; only a trailing letter must be uppercase.
		if (Character.isLetter(szTest.charAt(szTest.length() - 1)) == true)
		{
			if (Character.isUpperCase(szTest.charAt(szTest.length() - 1))
				== false)
			{
				return false;
			}
		}

		// Checks every position, including the first and last already tested, against letters,
		// digits, '/' and '-'; the first other character ends the check with false.
		for (int n = 0; n < szTest.length(); n++)
		{
			if (Character.isLetterOrDigit(szTest.charAt(n)) == false)
			{
				if (szTest.charAt(n) != '/')
				{
					if (szTest.charAt(n) != '-')
					{
						return false;
					}
				}
			}
		}
		return true;
	}
	/**
	   Interface implementation - get tab page title
	 */
	public String getTitle()
	{
		return res.getString("JPropertySheetPageSessionPropertiesTerminal_Terminal");
	}

	/**
	   Interface implementation - get tooltip
	 */
	public String getTooltip()
	{
		return res.getString("JPropertySheetPageSessionPropertiesTerminal_Session_Properties_Terminal");
	}

	/**
	   Interface implementation - get image icon
	 */
	public ImageIcon getIcon()
	{
		// The page has no icon.
		return null;
	}

	// GUI components of this page
	JPanel JPanelComponents = new JPanel();
	JLabel JLabelTerminalMode = new JLabel();
	JComboBox JComboBoxTerminalMode = new JComboBox();
	JLabel JLabelTerminalID = new JLabel();
	JTextFieldValtarex JTextFieldTerminalID = new JTextFieldValtarex();
	JLabel JLabelHistoryBufferSize = new JLabel();
	JTextFieldValtarex JTextFieldHistoryBufferSize = new JTextFieldValtarex();
	JLabel JLabelArrowKeys = new JLabel();
	JComboBox JComboBoxVT100ArrowKeys = new JComboBox();
	JPanel JPanelNewLineMode = new JPanel();
	JLabel JLabelInbound = new JLabel();
	JLabel JLabelOutbound = new JLabel();
	JCheckBox JCheckBoxNewLineInbound = new JCheckBox();
	JCheckBox JCheckBoxNewLineOutbound = new JCheckBox();
	JCheckBox JCheckBoxAutoWrap = new JCheckBox();
	JCheckBox JCheckBoxLocalEcho = new JCheckBox();
	JCheckBox JCheckBoxStrip8thBit = new JCheckBox();
	JPanel JPanelTerminalSize = new JPanel();
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	JComboBox JComboBoxRows = new JComboBox();
	JComboBox JComboBoxColumns = new JComboBox();
	JLabel JLabelColumns = new JLabel();
	JLabel JLabelRows = new JLabel();
	TitledBorder titledBorder1;
	TitledBorder titledBorderNewLineMode;
	/**
	 * Holds the auto-wrap, local-echo and strip-8th-bit check boxes in one row under the new-line
	 * panel.
	 */
	JPanel jPanelAWL_LE_Strip = new JPanel();

	// initializes GUI
	protected void jbInit()
	{
		// Both group borders use the same etched style with a grey shadow colour.
		titledBorder1 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(134, 134, 134)), res.getString("JPropertySheetPageSessionPropertiesTerminal_Terminal_Size"));
		titledBorderNewLineMode = new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(134, 134, 134)), res.getString("JPropertySheetPageSessionPropertiesTerminal_New_Line_Mode"));
		this.setLayout(new GridBagLayout());
		this.setForeground(Color.black);
		JPanelComponents.setLayout(new GridBagLayout());
		JPanelTerminalSize.setLayout(gridBagLayout1);
		JLabelColumns.setText(res.getString("JPropertySheetPageSessionPropertiesTerminal_Columns"));
		JLabelRows.setText(res.getString("JPropertySheetPageSessionPropertiesTerminal_Rows"));
		JPanelTerminalSize.setBorder(titledBorder1);
		// The page holds a single inner panel that takes all the extra space. The widgets below
		// are placed in its grid: terminal size on row 0, labels on rows 1 and 3, their fields on
		// rows 2 and 4, and the two grouped panels on rows 5 and 6.
		this.add(JPanelComponents, new GridBagConstraints(0, 0, 1, 1, 1.0,
												1.0,
												GridBagConstraints.CENTER,
												GridBagConstraints.BOTH,
												new Insets(12, 12, 17, 11), 0,
												0));
		JLabelTerminalMode.setText(res.getString("JPropertySheetPageSessionPropertiesTerminal_Terminal_Emulation_"));
		JPanelComponents.add(JLabelTerminalMode, new GridBagConstraints(0, 1, 1, 1, 0.0,
			0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(12,
			0, 0, 0), 0, 0));
		// Up to 10 rows are shown before the list scrolls; the seven mode entries fit without
		// scrolling.
		JComboBoxTerminalMode.setMaximumRowCount(10);
		JPanelComponents.add(JComboBoxTerminalMode, new GridBagConstraints(0, 2, 1, 1, 0.0,
			0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(4,
			0, 11, 0), 0, 0));
		JLabelTerminalID.setHorizontalAlignment(SwingConstants.LEFT);
		JLabelTerminalID.setText(res.getString("JPropertySheetPageSessionPropertiesTerminal_Terminal_Type_"));
		JPanelComponents.add(JLabelTerminalID, new GridBagConstraints(1, 1, 1, 1, 0.0,
			0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(12,
			12, 0, 0), 0, 0));
		JPanelComponents.add(JTextFieldTerminalID, new GridBagConstraints(1, 2, 1, 1, 0.0,
			0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
			new Insets(4, 12, 11, 0), 0, 0));
		JTextFieldTerminalID.setColumns(10);
		JLabelHistoryBufferSize.setText(res.getString("JPropertySheetPageSessionPropertiesTerminal_History_Buffer_Size_"));
		JPanelComponents.add(JLabelHistoryBufferSize, new GridBagConstraints(2, 1, 1, 1, 0.0,
			0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets(12, 12, 0, 0), 0, 0));
		JPanelComponents.add(JTextFieldHistoryBufferSize, new GridBagConstraints(2, 2, 1, 1, 0.0,
			0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
			new Insets(4, 12, 11, 0), 0, 0));
		JTextFieldHistoryBufferSize.setColumns(10);
		JLabelArrowKeys.setText(res.getString("JPropertySheetPageSessionPropertiesTerminal_Arrow_Keys_"));
		JPanelComponents.add(JLabelArrowKeys, new GridBagConstraints(0, 3, 1, 1, 0.0,
			0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(12,
			0, 0, 0), 0, 0));
		JPanelComponents.add(JComboBoxVT100ArrowKeys, new GridBagConstraints(0, 4, 1, 1, 0.0,
			0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(4,
			0, 11, 0), 0, 0));
		JPanelNewLineMode.setBorder(titledBorderNewLineMode);
		JPanelNewLineMode.setLayout(new GridBagLayout());
		JPanelComponents.add(JPanelNewLineMode, new GridBagConstraints(0, 5, 5, 1, 0.0,
			0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(12, 0, 0, 0), 0, 0));
		JLabelInbound.setText(res.getString("JPropertySheetPageSessionPropertiesTerminal_Inbound_"));
		JPanelNewLineMode.add(JLabelInbound, new GridBagConstraints(0, 0, 1, 1, 0.0,
			0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(12,
			12, 0, 0), 0, 0));
		JLabelOutbound.setText(res.getString("JPropertySheetPageSessionPropertiesTerminal_Outbound_"));
		JPanelNewLineMode.add(JLabelOutbound, new GridBagConstraints(0, 1, 1, 1, 0.0,
			0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets(12, 12, 11, 0), 0, 0));
		JCheckBoxNewLineInbound.setText(res.getString("JPropertySheetPageSessionPropertiesTerminal_Map_CR_to_CR_LF"));
		// Action commands are set to the localised label text. No code here reads them, since the
		// listeners ignore the event contents.
		JCheckBoxNewLineInbound.setActionCommand(res.getString("JPropertySheetPageSessionPropertiesTerminal_Map_CR_to_CR_LF"));
		JPanelNewLineMode.add(JCheckBoxNewLineInbound, new GridBagConstraints(1, 0, 1, 1, 1.0,
			0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets(12, 12, 0, 0), 0, 0));
		JCheckBoxNewLineOutbound.setText(res.getString("JPropertySheetPageSessionPropertiesTerminal_Map_CR_to_CR_LF"));
		JCheckBoxNewLineOutbound.setActionCommand(res.getString("JPropertySheetPageSessionPropertiesTerminal_Map_CR_to_CR_LF"));
		JPanelNewLineMode.add(JCheckBoxNewLineOutbound, new GridBagConstraints(1, 1, 1, 1, 1.0,
			0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets(12, 12, 11, 0), 0, 0));
		JCheckBoxAutoWrap.setText(res.getString("JPropertySheetPageSessionPropertiesTerminal_Auto_wrap_line"));
		JCheckBoxAutoWrap.setActionCommand(res.getString("JPropertySheetPageSessionPropertiesTerminal_Auto_wrap_line"));
		JCheckBoxLocalEcho.setText(res.getString("JPropertySheetPageSessionPropertiesTerminal_Local_echo"));
		JCheckBoxLocalEcho.setActionCommand(res.getString("JPropertySheetPageSessionPropertiesTerminal_Local_echo"));
		JCheckBoxStrip8thBit.setText(res.getString("JPropertySheetPageSessionPropertiesTerminal_Strip_8th_bit"));
		JCheckBoxStrip8thBit.setActionCommand(res.getString("JPropertySheetPageSessionPropertiesTerminal_Strip_8th_bit"));
		// The terminal size panel spans five grid columns across the top. Within it the order is
		// rows combo, rows label, columns combo, columns label.
		JPanelComponents.add(JPanelTerminalSize, new GridBagConstraints(0, 0, 5, 1, 1.0,
			1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 11, 0), 0, 0));
		JPanelTerminalSize.add(JComboBoxColumns, new GridBagConstraints(2, 0, 1, 1, 1.0,
			1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(12,
			11, 11, 5), 0, 0));
		JPanelTerminalSize.add(JLabelColumns, new GridBagConstraints(3, 0, 1, 1, 1.0,
			0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(12,
			0, 11, 0), 0, 0));
		JPanelTerminalSize.add(JLabelRows, new GridBagConstraints(1, 0, 1, 1, 0.0,
			0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(12,
			0, 11, 0), 0, 0));
		JPanelTerminalSize.add(JComboBoxRows, new GridBagConstraints(0, 0, 1, 1, 1.0,
			1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(12,
			12, 11, 5), 0, 0));
		JPanelComponents.add(jPanelAWL_LE_Strip, new GridBagConstraints(0, 6, 5, 1, 0.0,
			0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 0, 0), 0, 0));
		// This panel keeps JPanel's default flow layout, so the three check boxes sit side by
		// side.
		jPanelAWL_LE_Strip.add(JCheckBoxAutoWrap, null);
		jPanelAWL_LE_Strip.add(JCheckBoxLocalEcho, null);
		jPanelAWL_LE_Strip.add(JCheckBoxStrip8thBit, null);
		titledBorderNewLineMode.setTitleColor(Color.black);
	}

	// BEGIN EVENT SOURCE

	class SymItem implements ItemListener
	{

		/**
		 * Only the mode combo is registered with this listener; the source check passes its events
		 * on and ignores any other source.
		 */
		public void itemStateChanged(ItemEvent event)
		{
			Object object = event.getSource();
			if (object == JComboBoxTerminalMode)
				JComboBoxTerminalMode_itemStateChanged(event);
		}
	}
	// the arrow keys selection is disabled in ASCII mode
	void JComboBoxTerminalMode_itemStateChanged(ItemEvent event)
	{
		// A selection change fires DESELECTED for the old item and SELECTED for the new one;
		// acting only on SELECTED reads the combo once its new item is in place.
		if (event.getStateChange() == ItemEvent.SELECTED)
		{
			NameValue nvTerminalMode = (NameValue) JComboBoxTerminalMode.getSelectedItem();
			Integer intTerminalMode = (Integer) nvTerminalMode.getValue();

			// Code 2 is the value paired with the ASCII entry in initTerminalMode; only that mode
			// disables the arrow-key choice. Its stored value still goes into the properties built
			// by onOk.
			if (intTerminalMode.intValue() == 2)
			{
				JComboBoxVT100ArrowKeys.setEnabled(false);
			}
			else
			{
				JComboBoxVT100ArrowKeys.setEnabled(true);
			}
		}

	}
	// END EVENT SOURCE

	public class PlainDocumentUpperCase extends PlainDocument
	{
		/**
		 * Upper-cases every inserted chunk, typed or set, so the terminal ID starts with an
		 * uppercase letter whenever its first character is a letter.
		 */
		public void insertString(int offs, String text, AttributeSet attributes) throws BadLocationException
		{
			// just return if text is null
			if (text == null)
			{
				return;
			}
			// The limit is on the insert offset: typing stops at the 41st position, matching the
			// 40-character limit in isValidTerminalType. A longer chunk inserted at a lower offset
			// is not cut, and the validity check still rejects it.
			if (offs > 39)
			{
				return;
			}
			
			//upper case text
			char[] upper = text.toCharArray();
			for (int i = 0; i < upper.length; i++) 
			{
				upper[i] = Character.toUpperCase(upper[i]);
			}
			super.insertString(offs, new String(upper), attributes);
		}
	}

	/**
	 * Filters history-size input one insert at a time. Each chunk must be at an offset below 4,
	 * parse as an int and be at most 1000. Typing "1", "2", "0", "0" passes each digit and gives
	 * "1200"; a fifth character is refused by the offset check. The field-wide limit of 1000 is
	 * enforced by isPageValid.
	 */
	public class PlainDocumentThousand extends PlainDocument
	{
		public void insertString(int offs, String text, AttributeSet attributes)
			throws BadLocationException
		{
			// just return if text is null
			if (text == null)
			{
				return;
			}
			if (offs >= 4)
			{
				return;
			}

			int nValue = 0;
			try
			{
				// A non-numeric chunk, such as a typed letter or a lone '-', fails to parse and is
				// dropped without inserting anything.
				nValue = Integer.parseInt(text);
			}
			catch (NumberFormatException ex)
			{
				return;
			}
			// Checks only the inserted chunk, so a pasted or set value over 1000 is dropped whole.
			if (nValue > 1000)
			{
				return;
			}

			super.insertString(offs, text, attributes);
		}
	}

}
/* end of class JPropertySheetPageSessionPropertiesTerminal */
// end of file
