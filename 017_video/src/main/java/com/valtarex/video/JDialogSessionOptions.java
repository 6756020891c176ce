package com.valtarex.video;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.gui.dialogs.JDialogCentered;
import com.valtarex.lib.util.ResourceManager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Modal dialog with the settings of a video session: the local cursor shape and the mouse
 * acceleration, the menu activation key and the key that ends single cursor mode, the toolbar
 * hide delay and its locking in single cursor full screen mode, background refresh and the video
 * throttle. OK stores the changed settings in the session's data and applies the mouse
 * acceleration and video throttle; the caller applies the cursor and background refresh.
 */
public class JDialogSessionOptions extends JDialogCentered
{
	static final ResourceManager resources = ResourceManager.getManager("com.valtarex.video.Res");

	/** Mouse acceleration values offered: none, Windows, Linux. */
	static final int[] MOUSE_ACCELERATIONS = { 0, 4, 5 };

	private ApplianceSession session;

	private String helpPath;

	private boolean sessionInfoChanged = false;

	private JComboBox cursorCombo = new JComboBox();

	private JComboBox accelerationCombo = new JComboBox();

	private JComboBox menuKeyCombo = new JComboBox();

	private JComboBox terminateKeyCombo = new JComboBox();

	private JSpinner hideDelaySpinner = new JSpinner(new SpinnerNumberModel(3, 1, 60, 1));

	private JCheckBox lockToolbarCheckBox = new JCheckBox();

	private JCheckBox backgroundRefreshCheckBox = new JCheckBox();

	private JComboBox throttleCombo = new JComboBox();

	private JButton okButton = new JButton();

	private JButton cancelButton = new JButton();

	private JButton helpButton = new JButton();

	public JDialogSessionOptions(Frame parent, ApplianceSession session, String helpPath)
	{
		super(parent, resources.getString("JDialogSessionOptions_Title"), true);
		this.session = session;
		this.helpPath = helpPath;
		jbInit();
		showSettings();
		pack();
		setLocationRelativeTo(parent);
	}

	private void jbInit()
	{
		for (int i = 0; i < 8; i++)
			cursorCombo.addItem(resources.getString("JDialogSessionOptions_Cursor_" + i));
		for (int i = 0; i < MOUSE_ACCELERATIONS.length; i++)
			accelerationCombo.addItem(resources.getString("JDialogSessionOptions_Acceleration_" + MOUSE_ACCELERATIONS[i]));
		KeyStroke[] keys = KeyStroke.getStandardSelectionKeyStrokes();
		for (int i = 0; i < keys.length; i++)
		{
			menuKeyCombo.addItem(keys[i]);
			terminateKeyCombo.addItem(keys[i]);
		}
		for (int i = 0; i < 5; i++)
			throttleCombo.addItem(resources.getString("JDialogSessionOptions_Throttle_" + i));
		lockToolbarCheckBox.setText(resources.getString("JDialogSessionOptions_Lock_Toolbar"));
		backgroundRefreshCheckBox.setText(resources.getString("JDialogSessionOptions_Background_Refresh"));

		JPanel mainPanel = new JPanel(new GridBagLayout());
		mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
		int nRow = 0;
		addRow(mainPanel, nRow++, "JDialogSessionOptions_Local_Cursor", cursorCombo);
		addRow(mainPanel, nRow++, "JDialogSessionOptions_Mouse_Acceleration", accelerationCombo);
		addRow(mainPanel, nRow++, "JDialogSessionOptions_Menu_Activation_Key", menuKeyCombo);
		addRow(mainPanel, nRow++, "JDialogSessionOptions_Single_Cursor_Terminate_Key", terminateKeyCombo);
		addRow(mainPanel, nRow++, "JDialogSessionOptions_Toolbar_Hide_Delay", hideDelaySpinner);
		addRow(mainPanel, nRow++, "JDialogSessionOptions_Video_Throttle", throttleCombo);
		mainPanel.add(lockToolbarCheckBox, new GridBagConstraints(0, nRow++, 2, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(4, 0, 2, 0), 0, 0));
		mainPanel.add(backgroundRefreshCheckBox, new GridBagConstraints(0, nRow++, 2, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(2, 0, 2, 0), 0, 0));

		okButton.setText(resources.getString("JDialogSessionOptions_OK"));
		okButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				jButtonOK_actionPerformed();
			}
		});
		cancelButton.setText(resources.getString("JDialogSessionOptions_Cancel"));
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setVisible(false);
				dispose();
			}
		});
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		if (helpPath != null && helpPath.length() > 0)
		{
			helpButton.setText(resources.getString("JDialogSessionOptions_Help"));
			helpButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					EanHelp.displayHelpTopic(JDialogSessionOptions.this, helpPath, "session_options");
				}
			});
			buttonPanel.add(helpButton);
		}
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(okButton);
		setResizable(false);
	}

	private void addRow(JPanel panel, int nRow, String szLabelKey, JComponent component)
	{
		panel.add(new JLabel(resources.getString(szLabelKey)), new GridBagConstraints(0, nRow, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(2, 0, 2, 10), 0, 0));
		panel.add(component, new GridBagConstraints(1, nRow, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(2, 0, 2, 0), 0, 0));
	}

	private void showSettings()
	{
		ApplianceSessionInfo info = session.getPersistentDataReference();
		int nCursor = info.getLocalCursorType();
		cursorCombo.setSelectedIndex(nCursor >= 0 && nCursor < 8 ? nCursor : 1);
		accelerationCombo.setSelectedIndex(accelerationIndex(info.getMouseScaleType()));
		selectKey(menuKeyCombo, info, true);
		selectKey(terminateKeyCombo, info, false);
		hideDelaySpinner.setValue(new Integer(Math.max(1, Math.min(60, info.getToolbarHideDelay()))));
		int nThrottle = info.getThrottleType();
		throttleCombo.setSelectedIndex(nThrottle >= 0 && nThrottle < 5 ? nThrottle : 0);
		lockToolbarCheckBox.setSelected(info.isLockToolbarSingleCursorFullScreen());
		backgroundRefreshCheckBox.setSelected(info.isBackgroundRefresh());
	}

	private static int accelerationIndex(int nAcceleration)
	{
		for (int i = 0; i < MOUSE_ACCELERATIONS.length; i++)
			if (MOUSE_ACCELERATIONS[i] == nAcceleration)
				return i;
		return 1;
	}

	private void selectKey(JComboBox combo, ApplianceSessionInfo info, boolean bMenuKey)
	{
		try
		{
			KeyStroke key = bMenuKey ? info.getMenuActivationKey() : info.getSingleCursorTerminateKey();
			for (int i = 0; i < combo.getItemCount(); i++)
			{
				if (((KeyStroke) combo.getItemAt(i)).getUsbCode() == key.getUsbCode())
				{
					combo.setSelectedIndex(i);
					return;
				}
			}
		}
		catch (ExceptionRequestFailed e)
		{
			Trace.logError("VideoViewerTrace", e.getMessage(), e);
		}
	}

	void jButtonOK_actionPerformed()
	{
		ApplianceSessionInfo info = session.getPersistentDataReference();
		ApplianceSessionInfo previous = session.getPersistentData();

		info.setLocalCursorType(cursorCombo.getSelectedIndex());
		int nAcceleration = MOUSE_ACCELERATIONS[accelerationCombo.getSelectedIndex()];
		info.setMouseScaleType(nAcceleration);
		info.setMenuActivationKey((KeyStroke) menuKeyCombo.getSelectedItem());
		info.setSingleCursorTerminateKey((KeyStroke) terminateKeyCombo.getSelectedItem());
		info.setToolbarHideDelay(((Integer) hideDelaySpinner.getValue()).intValue());
		int nThrottle = throttleCombo.getSelectedIndex();
		try
		{
			info.setThrottleType(nThrottle);
		}
		catch (Exception e)
		{
			Trace.logError("VideoViewerTrace", e.getMessage(), e);
		}
		info.setLockToolbarSingleCursorFullScreen(lockToolbarCheckBox.isSelected());
		info.setBackgroundRefresh(backgroundRefreshCheckBox.isSelected());

		try
		{
			sessionInfoChanged = previous.getLocalCursorType() != info.getLocalCursorType()
					|| previous.getMouseScaleType() != nAcceleration
					|| previous.getMenuActivationKey().getUsbCode() != info.getMenuActivationKey().getUsbCode()
					|| previous.getSingleCursorTerminateKey().getUsbCode() != info.getSingleCursorTerminateKey().getUsbCode()
					|| previous.getToolbarHideDelay() != info.getToolbarHideDelay()
					|| previous.getThrottleType() != nThrottle
					|| previous.isLockToolbarSingleCursorFullScreen() != info.isLockToolbarSingleCursorFullScreen()
					|| previous.isBackgroundRefresh() != info.isBackgroundRefresh();
		}
		catch (ExceptionRequestFailed e)
		{
			sessionInfoChanged = true;
		}

		if (sessionInfoChanged)
		{
			try
			{
				info.setAll();
				if (previous.getMouseScaleType() != nAcceleration)
				{
					session.cmdMouseAcceleration(nAcceleration);
				}
				if (previous.getThrottleType() != nThrottle && session instanceof ApplianceSessionAVSP)
				{
					((ApplianceSessionAVSP) session).setVideoThrottleType(nThrottle);
				}
			}
			catch (ExceptionRequestFailed e)
			{
				Trace.logError("VideoViewerTrace", e.getMessage(), e);
			}
			catch (IOException e)
			{
				Trace.logError("VideoViewerTrace", e.getMessage(), e);
			}
		}
		setVisible(false);
		dispose();
	}

	/**
	 * True after OK when at least one setting changed.
	 */
	public boolean isSessionInfoChanged()
	{
		return sessionInfoChanged;
	}
}
