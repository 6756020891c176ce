package com.valtarex.avworks.nmm.common;

import com.valtarex.avworks.services.InterfaceAmpPanel;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.net.IpAddress;
import com.valtarex.lib.util.ResourceManager;

import java.awt.Frame;
import java.text.MessageFormat;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

/**
 * A settings (or status) page of the appliance management panel. The page loads its values from
 * the appliance the first time it is shown (initialize) and writes the values the user changed
 * when the changes are applied (applyValues).
 * <p>
 * panelState: 101 the values are to be loaded (again), 102 loading failed, 103 loaded,
 * 104 the page was destroyed, 105 loaded and not changed since (a page whose change listeners
 * mark a change by setting panelState to 103, see setChangeMarkedByState).
 */
public class JPanelAmpPanel extends JPanel implements InterfaceAmpPanel, InterfaceSnmpClient
{
	static ResourceManager resources = ResourceManager.getManager("com.valtarex.avworks.nmm.common.Res");

	public static final int STATE_UNINITIALIZED = 101;
	public static final int STATE_FAILED = 102;
	public static final int STATE_INITIALIZED = 103;
	public static final int STATE_DESTROYED = 104;
	public static final int STATE_UNCHANGED = 105;

	/** Never set: the discovery reads it to decide whether to flip callerIsServer. */
	public static boolean flipServerFlag = false;

	/** The management panel the page belongs to. */
	protected AmpController controller;

	/** State of the page's values, see the class comment. */
	protected int panelState = STATE_UNINITIALIZED;

	/** ASMP or SNMP status of the last failed request. */
	protected int errorCode = 0;

	/** Label of the field whose value the appliance rejected, or null. */
	protected String errorFieldName = null;

	/** Text shown above the page. */
	protected String instructionText = "";

	/** True while the page holds changes that are not applied. */
	protected boolean modified = false;

	private String treeName = "";
	private String panelTitle = "";
	private String helpId = "";
	private boolean changeMarkedByState = false;

	public JPanelAmpPanel()
	{
	}

	/**
	 * @param controller the management panel
	 * @param treeName the name of the page in the tree
	 * @param panelTitle the title shown above the page
	 * @param instructions the text shown below the title
	 * @param helpId the help topic of the page
	 */
	public JPanelAmpPanel(AmpController controller, String treeName, String panelTitle, String instructions,
		String helpId)
	{
		this.controller = controller;
		this.treeName = treeName;
		this.panelTitle = panelTitle;
		this.instructionText = instructions;
		this.helpId = helpId;
	}

	public AmpController getController()
	{
		return controller;
	}

	/**
	 * @return the management window, parent of the page's dialogs
	 */
	public Frame getParentFrame()
	{
		return (controller == null) ? null : controller.getMainFrame();
	}

	/**
	 * @return the component that holds the page's fields: the page itself
	 */
	public JPanel getContentPane()
	{
		return this;
	}

	public String getTreeName()
	{
		return treeName;
	}

	public String getPanelTitle()
	{
		return panelTitle;
	}

	public String getInstructionText()
	{
		return instructionText;
	}

	public String getHelpId()
	{
		return helpId;
	}

	public String toString()
	{
		return treeName;
	}

	public boolean isModified()
	{
		return modified || (changeMarkedByState && panelState == STATE_INITIALIZED);
	}

	/**
	 * For a page whose change listeners mark a change by setting panelState to 103 instead of
	 * calling setIsModified: once loaded it stays in state 105 until such a change.
	 */
	public void setChangeMarkedByState(boolean byState)
	{
		changeMarkedByState = byState;
	}

	public void setIsModified(boolean isModified)
	{
		modified = isModified;
		if (controller != null)
		{
			controller.panelModified(this);
		}
	}

	public void setPanelState(int state)
	{
		panelState = state;
	}

	/**
	 * Has the values loaded again the next time the page is shown.
	 */
	public void setReloadData()
	{
		panelState = STATE_UNINITIALIZED;
	}

	// ---------------------------------------------------------------- life cycle

	/**
	 * Loads the values of the page from the appliance.
	 *
	 * @return false if the values could not be loaded
	 */
	protected boolean initialize()
	{
		return true;
	}

	/**
	 * Writes the changed values of the page to the appliance.
	 *
	 * @return false if they could not be written (the page has told the user)
	 */
	protected boolean applyValues()
	{
		return true;
	}

	/**
	 * The page is shown: its values are loaded unless they are.
	 */
	public boolean onSetActive()
	{
		if (panelState == STATE_UNINITIALIZED || panelState == STATE_FAILED)
		{
			errorCode = 0;
			boolean loaded;
			try
			{
				if (controller != null)
				{
					controller.setBusy(true);
				}
				loaded = initialize();
			}
			finally
			{
				if (controller != null)
				{
					controller.setBusy(false);
				}
			}
			if (loaded)
			{
				panelState = changeMarkedByState ? STATE_UNCHANGED : STATE_INITIALIZED;
				setIsModified(false);
			}
			else
			{
				panelState = STATE_FAILED;
				logError("The values of the page could not be loaded, status " + errorCode);
				if (controller != null)
				{
					controller.showLoadFailure(this, errorCode);
				}
			}
		}
		return true;
	}

	/**
	 * Another page is to be shown.
	 *
	 * @return true if this page must stay shown (e.g. a value is invalid)
	 */
	public boolean onKillActive()
	{
		return false;
	}

	/**
	 * The management panel is closed.
	 */
	public void onDestroy()
	{
		panelState = STATE_DESTROYED;
	}

	/**
	 * Applies the changes of the page.
	 *
	 * @return false if they could not be applied
	 */
	public boolean apply()
	{
		if (!isModified() || panelState != STATE_INITIALIZED)
		{
			return true;
		}
		errorCode = 0;
		if (!applyValues())
		{
			return false;
		}
		if (changeMarkedByState && panelState == STATE_INITIALIZED)
		{
			panelState = STATE_UNCHANGED;
		}
		setIsModified(false);
		return true;
	}

	// ---------------------------------------------------------------- InterfaceSnmpClient

	public void setErrorFieldFocus(int errorField)
	{
	}

	public String getTraceContext()
	{
		return "AMP Panel " + treeName;
	}

	// ---------------------------------------------------------------- helpers

	public void logInfo(String message)
	{
		Trace.logInfo(getTraceContext(), message);
	}

	public void logError(String message)
	{
		Trace.logError(getTraceContext(), message);
	}

	public void logError(String message, Throwable e)
	{
		Trace.logError(getTraceContext(), message, e);
	}

	public static String getResourceString(ResourceManager manager, String key, Object[] arguments)
	{
		return MessageFormat.format(manager.getString(key), arguments);
	}

	/**
	 * Returns a label text without its trailing colon.
	 */
	public static String removeColon(String text)
	{
		if (text == null)
		{
			return null;
		}
		String trimmed = text.trim();
		return trimmed.endsWith(":") ? trimmed.substring(0, trimmed.length() - 1).trim() : trimmed;
	}

	/**
	 * Checks the length of a text field's value.
	 */
	public static void validateString(JTextComponent field, JLabel label, int minLength, int maxLength)
		throws ExceptionInvalidArgument
	{
		validateString(field, label, minLength, maxLength, false);
	}

	/**
	 * Checks the length of a text field's value, after removing surrounding blanks if trim is
	 * set.
	 *
	 * @throws ExceptionInvalidArgument with the message for the user; the field has the focus
	 */
	public static void validateString(JTextComponent field, JLabel label, int minLength, int maxLength,
		boolean trim) throws ExceptionInvalidArgument
	{
		String text = field.getText();
		if (trim)
		{
			text = text.trim();
		}
		if (text.length() < minLength || text.length() > maxLength)
		{
			field.requestFocusInWindow();
			String key = (minLength == 0) ? "JPanelAmpPanel_String_too_long" : "JPanelAmpPanel_String_length";
			throw new ExceptionInvalidArgument(MessageFormat.format(resources.getString(key), new Object[] {
				removeColon(label.getText()), new Integer(minLength), new Integer(maxLength) }));
		}
	}

	/**
	 * Checks that a field holds an IP address.
	 */
	public static void validateIpAddress(JTextComponent field, JLabel label) throws ExceptionInvalidArgument
	{
		validateIpAddress(field, label, false);
	}

	/**
	 * Checks that a field holds an IP address, or is blank if allowBlank is set.
	 */
	public static void validateIpAddress(JTextComponent field, JLabel label, boolean allowBlank)
		throws ExceptionInvalidArgument
	{
		String text = field.getText().trim();
		if (allowBlank && text.length() == 0)
		{
			return;
		}
		try
		{
			new IpAddress(text);
		}
		catch (ExceptionInvalidArgument e)
		{
			field.requestFocusInWindow();
			throw new ExceptionInvalidArgument(MessageFormat.format(resources.getString("JPanelAmpPanel_Invalid_IP"),
				new Object[] { removeColon(label.getText()) }));
		}
	}

	/**
	 * Checks that a field holds a whole number in the range.
	 */
	public static void validateInt(JTextComponent field, JLabel label, int min, int max)
		throws ExceptionInvalidArgument
	{
		int value;
		try
		{
			value = Integer.parseInt(field.getText().trim());
		}
		catch (NumberFormatException e)
		{
			value = min - 1;
		}
		if (value < min || value > max)
		{
			field.requestFocusInWindow();
			throw new ExceptionInvalidArgument(MessageFormat.format(resources.getString("JPanelAmpPanel_Invalid_number"),
				new Object[] { removeColon(label.getText()), new Integer(min), new Integer(max) }));
		}
	}
}
