package com.valtarex.video;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.gui.dialogs.JDialogCentered;
import com.valtarex.lib.util.ResourceManager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * Modeless warning that another user is taking over this session. It counts down the seconds
 * until the appliance disconnects this user. When the appliance allows it, the user can reject
 * the request; the session is told once the warning closes, however it closes.
 */
public class JDialogPreemptWarning extends JDialogCentered
{
	static final ResourceManager resources = ResourceManager.getManager("com.valtarex.video.Res");

	private ApplianceSession session;

	private JLabel timeLabel = new JLabel();

	private JButton okButton = new JButton();

	private JButton rejectButton = new JButton();

	private Timer timer;

	private int secondsLeft;

	private boolean closed = false;

	public JDialogPreemptWarning(Frame parent, boolean bUserCanReject, String szUser, int nTimeout,
			ApplianceSession session)
	{
		super(parent, resources.getString("JDialogPreemptWarning_Title"), false);
		this.session = session;
		this.secondsLeft = nTimeout;

		JLabel messageLabel = new JLabel(MessageFormat.format(resources.getString("JDialogPreemptWarning_Message"),
				new Object[] { szUser, session.getApplianceName() }));
		JPanel textPanel = new JPanel(new GridLayout(2, 1, 0, 8));
		textPanel.setBorder(BorderFactory.createEmptyBorder(15, 15, 10, 15));
		textPanel.add(messageLabel);
		textPanel.add(timeLabel);
		updateTimeLabel();

		okButton.setText(resources.getString("JDialogPreemptWarning_OK"));
		okButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setVisible(false);
			}
		});
		rejectButton.setText(resources.getString("JDialogPreemptWarning_Reject"));
		rejectButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				jButtonReject_actionPerformed();
			}
		});
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(okButton);
		if (bUserCanReject)
		{
			buttonPanel.add(rejectButton);
		}
		getContentPane().add(textPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(okButton);
		setResizable(false);
		pack();
		setLocationRelativeTo(parent);

		// The count goes down once a second and stops at 0.
		timer = new Timer(1000, new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (secondsLeft > 0)
				{
					secondsLeft--;
					updateTimeLabel();
				}
			}
		});
		if (nTimeout > 0)
		{
			timer.start();
		}
	}

	private void updateTimeLabel()
	{
		timeLabel.setText(MessageFormat.format(resources.getString("JDialogPreemptWarning_Time_Left"),
				new Object[] { new Integer(secondsLeft) }));
	}

	void jButtonReject_actionPerformed()
	{
		Trace.logInfo("VideoViewerTrace", "JDialogPreemptWarning reject pressed");
		try
		{
			session.cmdRejectPreemptionRequest();
		}
		catch (IOException e)
		{
			Trace.logError("VideoViewerTrace", e.getMessage(), e);
		}
		setVisible(false);
	}

	public void setVisible(boolean bVisible)
	{
		super.setVisible(bVisible);
		if (!bVisible && !closed)
		{
			closed = true;
			timer.stop();
			dispose();
			session.closingPreemptWarningDlg();
		}
	}
}
