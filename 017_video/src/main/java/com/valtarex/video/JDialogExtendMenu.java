package com.valtarex.video;

import com.valtarex.lib.gui.dialogs.JDialogCentered;
import com.valtarex.lib.util.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.Timer;

/**
 * On Linux and Solaris a full screen window stays above the dialogs it opens. Before such a
 * dialog opens, this short-lived modal notice is shown from its own thread: it brings the dialog
 * layer above the full screen window, tells the user a dialog is coming, and closes itself after
 * a second.
 */
public class JDialogExtendMenu extends JDialogCentered
{
	static final ResourceManager resources = ResourceManager.getManager("com.valtarex.video.Res");

	public JDialogExtendMenu(Frame parent, ApplianceSession session, JPanelAppliance appliancePanel, boolean bFullScreenMode)
	{
		super(parent, session.getTitle(), false);
		JLabel messageLabel = new JLabel(resources.getString("JDialogExtendMenu_Message"));
		messageLabel.setBorder(BorderFactory.createEmptyBorder(10, 15, 10, 15));
		getContentPane().add(messageLabel, BorderLayout.CENTER);
		setResizable(false);
		pack();
		setLocationRelativeTo(parent);
		final Timer timer = new Timer(1000, new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setVisible(false);
				dispose();
			}
		});
		timer.setRepeats(false);
		addWindowListener(new WindowAdapter()
		{
			public void windowOpened(WindowEvent e)
			{
				timer.start();
			}
		});
	}
}
