package com.valtarex.video;

import com.valtarex.lib.gui.dialogs.JDialogCentered;
import com.valtarex.lib.util.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

/**
 * Modeless notice that the request to take over this session was withdrawn. The session shows it
 * for a few seconds and then disposes of it.
 */
public class JDialogPreemptionRequestCancelled extends JDialogCentered
{
	static final ResourceManager resources = ResourceManager.getManager("com.valtarex.video.Res");

	public JDialogPreemptionRequestCancelled(Frame parent)
	{
		super(parent, resources.getString("JDialogPreemptionRequestCancelled_Title"), false);
		JLabel messageLabel = new JLabel(resources.getString("JDialogPreemptionRequestCancelled_Message"));
		messageLabel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		getContentPane().add(messageLabel, BorderLayout.CENTER);
		setResizable(false);
		pack();
		setLocationRelativeTo(parent);
	}
}
