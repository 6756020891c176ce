package com.valtarex.video;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.gui.dialogs.JDialogCentered;
import com.valtarex.lib.util.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Modeless question to the user of a session: another user asks to share it. The answer (share,
 * or reject) goes to the window's session; the session's own thread counts the time left down in
 * this dialog and accepts for the user when nobody answers.
 */
public class JDialogShareResponse extends JDialogCentered
{
	static final ResourceManager resources = ResourceManager.getManager("com.valtarex.video.Res");

	/** Answers sent to the appliance. */
	static final int SHARE_REJECT = 1;

	static final int SHARE_ACCEPT = 2;

	private InterfaceViewWindow window;

	private JLabel timeLabel = new JLabel();

	private JButton acceptButton = new JButton();

	private JButton rejectButton = new JButton();

	public JDialogShareResponse(InterfaceViewWindow window, String szUser, byte nTimeout)
	{
		super(window instanceof Frame ? (Frame) window : null, resources.getString("JDialogShareResponse_Title"), false);
		this.window = window;

		JLabel messageLabel = new JLabel(MessageFormat.format(resources.getString("JDialogShareResponse_Message"),
				new Object[] { szUser }));
		JPanel textPanel = new JPanel(new GridLayout(2, 1, 0, 8));
		textPanel.setBorder(BorderFactory.createEmptyBorder(15, 15, 10, 15));
		textPanel.add(messageLabel);
		textPanel.add(timeLabel);
		updateTimeLeft(nTimeout);

		acceptButton.setText(resources.getString("JDialogShareResponse_Share"));
		acceptButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				answer(SHARE_ACCEPT);
			}
		});
		rejectButton.setText(resources.getString("JDialogShareResponse_Reject"));
		rejectButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				answer(SHARE_REJECT);
			}
		});
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(acceptButton);
		buttonPanel.add(rejectButton);
		getContentPane().add(textPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(acceptButton);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				answer(SHARE_REJECT);
			}
		});
		setResizable(false);
		pack();
		setLocationRelativeTo(window instanceof Component ? (Component) window : null);
	}

	/**
	 * Shows the seconds left before the request is accepted without an answer.
	 */
	public void updateTimeLeft(final int nSeconds)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				timeLabel.setText(MessageFormat.format(resources.getString("JDialogShareResponse_Time_Left"),
						new Object[] { new Integer(Math.max(nSeconds, 0)) }));
			}
		});
	}

	private void answer(int nShare)
	{
		Trace.logInfo("VideoViewerTrace", "JDialogShareResponse answer=" + nShare);
		setVisible(false);
		dispose();
		ApplianceSession session = window.getPanelAppliance().getApplianceSession();
		if (session instanceof ApplianceSessionAVSP)
		{
			((ApplianceSessionAVSP) session).answerShareRequest(nShare);
		}
	}

	/**
	 * Closing the window is the same as rejecting.
	 */
	public boolean doEscape()
	{
		answer(SHARE_REJECT);
		return true;
	}
}
