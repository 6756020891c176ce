package com.valtarex.avworks.nmm.common;

import com.valtarex.lib.gui.components.JWrappingLabel;
import com.valtarex.lib.gui.dialogs.JDialogCentered;
import com.valtarex.lib.util.ResourceManager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Warns that a server is reached through several connection paths, so a change made for it
 * affects all of them; the user goes on (OK) or cancels.
 */
public class JDialogMultipleConnectionWarning extends JDialogCentered
{
	static ResourceManager resources = ResourceManager.getManager("com.valtarex.avworks.nmm.common.Res");

	private JList pathList = new JList();
	private boolean cancelled = true;

	public JDialogMultipleConnectionWarning(JPanelAmpPanel panel)
	{
		super(panel.getController().getMainFrame(), resources.getString("JDialogMultipleConnectionWarning_Title"), true);
		JPanel content = new JPanel(new BorderLayout(0, 8));
		content.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		JWrappingLabel message = new JWrappingLabel(resources.getString("JDialogMultipleConnectionWarning_Message"));
		message.setColumns(40);
		content.add(message, BorderLayout.NORTH);
		pathList.setVisibleRowCount(5);
		content.add(new JScrollPane(pathList), BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton ok = new JButton(resources.getString("JDialogMultipleConnectionWarning_OK"));
		JButton cancel = new JButton(resources.getString("JDialogMultipleConnectionWarning_Cancel"));
		ok.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				cancelled = false;
				setVisible(false);
			}
		});
		cancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				cancelled = true;
				setVisible(false);
			}
		});
		buttons.add(ok);
		buttons.add(cancel);
		content.add(buttons, BorderLayout.SOUTH);
		getContentPane().add(content);
		getRootPane().setDefaultButton(ok);
	}

	/**
	 * Shows the connection paths of the server and waits for the user.
	 */
	public void showServer(String[] connectionPaths)
	{
		cancelled = true;
		pathList.setListData(connectionPaths);
		pack();
		setVisible(true);
	}

	public boolean userCancelled()
	{
		return cancelled;
	}

	public boolean doEscape()
	{
		cancelled = true;
		return super.doEscape();
	}
}
