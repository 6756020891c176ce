package com.valtarex.avworks.explorer;

import com.valtarex.lib.gui.components.JWrappingLabel;
import com.valtarex.lib.gui.dialogs.JDialogCentered;
import com.valtarex.lib.gui.propsheet.JDialogPropertySheet;
import com.valtarex.lib.util.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Asks before the cached credentials of every appliance and server are reset. Closing the dialog
 * any way other than Yes counts as a cancel.
 */
public class JDialogResetCacheWarning extends JDialogCentered
{
	static ResourceManager resources = ResourceManager.getManager("com.valtarex.avworks.explorer.Res");

	JWrappingLabel messageLabel = new JWrappingLabel();
	JPanel buttonPanel = new JPanel();
	JButton yesButton = new JButton();
	JButton noButton = new JButton();

	private boolean canceled = true;

	/**
	 * @param cacheEnabled whether credential caching is switched on, which decides the text
	 */
	public JDialogResetCacheWarning(JDialogPropertySheet sheet, boolean cacheEnabled)
	{
		super(sheet, resources.getString("JDialogResetCacheWarning_Reset_Cache"), true);
		messageLabel.setText(resources.getString(cacheEnabled
			? "JDialogResetCacheWarning_Reset_enabled"
			: "JDialogResetCacheWarning_Reset_disabled"));
		messageLabel.setBorder(BorderFactory.createEmptyBorder(12, 12, 0, 11));
		// the height the text takes when wrapped at the dialog's width
		messageLabel.setSize(320, Short.MAX_VALUE);
		messageLabel.setPreferredSize(new Dimension(320, messageLabel.getPreferredSize().height));
		yesButton.setText(resources.getString("JDialogResetCacheWarning_Yes"));
		noButton.setText(resources.getString("JDialogResetCacheWarning_No"));
		yesButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				canceled = false;
				dispose();
			}
		});
		noButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				canceled = true;
				dispose();
			}
		});
		buttonPanel.add(yesButton);
		buttonPanel.add(noButton);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(messageLabel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(noButton);
		setResizable(false);
		pack();
	}

	public boolean wasCanceled()
	{
		return canceled;
	}
}
