package com.valtarex.video;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.gui.dialogs.JDialogCentered;
import com.valtarex.lib.util.ResourceManager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Modal notice that the connection to an appliance was lost, so its session ended. The error
 * code picks the message (JDialogNetworkError_Message_<code>); an unknown code gets the general
 * one.
 */
public class JDialogNetworkError extends JDialogCentered
{
	static final ResourceManager resources = ResourceManager.getManager("com.valtarex.video.Res");

	private JButton okButton = new JButton();

	public JDialogNetworkError(Frame parent, String szApplianceName, int nErrorCode)
	{
		super(parent, resources.getString("JDialogNetworkError_Title"), true);
		Trace.logInfo("VideoViewerTrace", "JDialogNetworkError appliance=" + szApplianceName + " code=" + nErrorCode);
		String szKey = "JDialogNetworkError_Message_" + nErrorCode;
		String szMessage = resources.getString(szKey);
		if (szMessage == null || szMessage.indexOf(szKey) >= 0)
		{
			szMessage = resources.getString("JDialogNetworkError_Message");
		}
		JLabel messageLabel = new JLabel(MessageFormat.format(szMessage, new Object[] { szApplianceName }));
		messageLabel.setBorder(BorderFactory.createEmptyBorder(15, 15, 10, 15));
		okButton.setText(resources.getString("JDialogNetworkError_OK"));
		okButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setVisible(false);
				dispose();
			}
		});
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(okButton);
		getContentPane().add(messageLabel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(okButton);
		setResizable(false);
		pack();
		setLocationRelativeTo(parent);
	}
}
