package com.valtarex.video;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.gui.dialogs.JDialogCentered;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.util.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Creates a macro group, or edits one: its name, whether it is global or local (fixed once the
 * group exists) and which macros belong to it. OK checks the name (not empty, at most 32
 * characters, no comma, not used by another group), saves the group in the session's data and
 * keeps it for getKeyboardMacroGroup.
 */
public class JDialogCreateEditMacroGroup extends JDialogCentered
{
	static final ResourceManager resources = ResourceManager.getManager("com.valtarex.video.Res");

	private ApplianceSession session;

	private KeyboardMacroGroup macroGroup;

	private String helpTopic;

	private boolean okPressed = false;

	private JTextField nameField = new JTextField(24);

	private JRadioButton localRadio = new JRadioButton();

	private JRadioButton globalRadio = new JRadioButton();

	private DefaultListModel availableModel = new DefaultListModel();

	private DefaultListModel groupModel = new DefaultListModel();

	private JList availableList = new JList(availableModel);

	private JList groupList = new JList(groupModel);

	private JButton addButton = new JButton();

	private JButton removeButton = new JButton();

	private JButton okButton = new JButton();

	private JButton cancelButton = new JButton();

	private JButton helpButton = new JButton();

	/**
	 * @param macroGroup the group to edit, or null to create one
	 */
	public JDialogCreateEditMacroGroup(Frame parent, ApplianceSession session, KeyboardMacroGroup macroGroup, String helpTopic)
	{
		super(parent, resources.getString(macroGroup == null ? "JDialogCreateEditMacroGroup_Create_Title"
				: "JDialogCreateEditMacroGroup_Edit_Title"), true);
		this.session = session;
		this.macroGroup = macroGroup;
		this.helpTopic = helpTopic;
		jbInit();
		fillLists();
		pack();
		setLocationRelativeTo(parent);
	}

	private void jbInit()
	{
		ButtonGroup scopeGroup = new ButtonGroup();
		scopeGroup.add(localRadio);
		scopeGroup.add(globalRadio);
		localRadio.setText(resources.getString("JDialogCreateEditMacroGroup_Local"));
		globalRadio.setText(resources.getString("JDialogCreateEditMacroGroup_Global"));
		if (macroGroup != null)
		{
			nameField.setText(macroGroup.getName());
			globalRadio.setSelected(macroGroup.isGlobalGroup());
			localRadio.setSelected(!macroGroup.isGlobalGroup());
			localRadio.setEnabled(false);
			globalRadio.setEnabled(false);
		}
		else
		{
			localRadio.setSelected(true);
			globalRadio.setEnabled(session.canUserEditGlobals());
		}

		JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		namePanel.add(new JLabel(resources.getString("JDialogCreateEditMacroGroup_Name")));
		namePanel.add(nameField);
		namePanel.add(localRadio);
		namePanel.add(globalRadio);

		DefaultListCellRenderer renderer = new DefaultListCellRenderer()
		{
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
					boolean cellHasFocus)
			{
				return super.getListCellRendererComponent(list, ((KeyboardMacro) value).getName(), index, isSelected,
						cellHasFocus);
			}
		};
		availableList.setCellRenderer(renderer);
		groupList.setCellRenderer(renderer);
		availableList.setVisibleRowCount(10);
		groupList.setVisibleRowCount(10);

		addButton.setText(resources.getString("JDialogCreateEditMacroGroup_Add"));
		addButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				move(availableList, availableModel, groupModel);
			}
		});
		removeButton.setText(resources.getString("JDialogCreateEditMacroGroup_Remove"));
		removeButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				move(groupList, groupModel, availableModel);
			}
		});
		JPanel moveButtons = new JPanel(new GridLayout(2, 1, 0, 6));
		moveButtons.add(addButton);
		moveButtons.add(removeButton);

		JPanel listPanel = new JPanel(new GridBagLayout());
		listPanel.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
		listPanel.add(new JLabel(resources.getString("JDialogCreateEditMacroGroup_Available_Macros")),
				new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 2, 0), 0, 0));
		listPanel.add(new JLabel(resources.getString("JDialogCreateEditMacroGroup_Group_Macros")),
				new GridBagConstraints(2, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 2, 0), 0, 0));
		listPanel.add(new JScrollPane(availableList), new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 120, 0));
		listPanel.add(moveButtons, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 8, 0, 8), 0, 0));
		listPanel.add(new JScrollPane(groupList), new GridBagConstraints(2, 1, 1, 1, 1, 1, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 120, 0));

		okButton.setText(resources.getString("JDialogCreateEditMacroGroup_OK"));
		okButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				jButtonOK_actionPerformed();
			}
		});
		cancelButton.setText(resources.getString("JDialogCreateEditMacroGroup_Cancel"));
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
		if (helpTopic != null && helpTopic.length() > 0)
		{
			helpButton.setText(resources.getString("JDialogCreateEditMacroGroup_Help"));
			helpButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					Help.launchHelp(helpTopic, macroGroup == null ? "IDH_CREATE_MACRO_GROUP" : "IDH_EDIT_MACRO_GROUP");
				}
			});
			buttonPanel.add(helpButton);
		}

		getContentPane().add(namePanel, BorderLayout.NORTH);
		getContentPane().add(listPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(okButton);
	}

	/**
	 * Every macro of the session goes to the group list when the group holds it, else to the
	 * available list.
	 */
	private void fillLists()
	{
		KeyboardMacro[] macros = session.getPersistentDataReference().getMacros(true, true);
		for (int i = 0; i < macros.length; i++)
		{
			if (macros[i] == null)
				continue;
			if (macroGroup != null && macroGroup.isMacroInGroup(macros[i]))
				groupModel.addElement(macros[i]);
			else
				availableModel.addElement(macros[i]);
		}
	}

	private void move(JList fromList, DefaultListModel fromModel, DefaultListModel toModel)
	{
		Object[] selected = fromList.getSelectedValues();
		for (int i = 0; i < selected.length; i++)
		{
			fromModel.removeElement(selected[i]);
			toModel.addElement(selected[i]);
		}
	}

	void jButtonOK_actionPerformed()
	{
		String szName = nameField.getText().trim();
		nameField.setText(szName);
		if (szName.length() == 0)
		{
			Message.show(this, resources.getString("JDialogCreateEditMacroGroup_Enter_Name"));
			nameField.requestFocus();
			return;
		}
		if (szName.length() > 32)
		{
			Message.show(this, resources.getString("JDialogCreateEditMacroGroup_Name_Too_Long"));
			nameField.requestFocus();
			return;
		}
		if (szName.indexOf(',') >= 0)
		{
			Message.show(this, resources.getString("JDialogCreateEditMacroGroup_Name_Comma"));
			nameField.requestFocus();
			return;
		}
		ApplianceSessionInfo info = session.getPersistentDataReference();
		boolean bRenamed = macroGroup == null || szName.compareToIgnoreCase(macroGroup.getName()) != 0;
		if (bRenamed && info.doesMacroGroupNameExist(szName))
		{
			Message.show(this, resources.getString("JDialogCreateEditMacroGroup_Name_Exists"));
			nameField.requestFocus();
			return;
		}

		KeyboardMacroGroup group = macroGroup == null ? new KeyboardMacroGroup(szName, globalRadio.isSelected())
				: new KeyboardMacroGroup(macroGroup, false);
		group.setName(szName);
		group.removeAllMacrosFromGroup();
		for (int i = 0; i < groupModel.size(); i++)
		{
			group.addMacroToGroup((KeyboardMacro) groupModel.get(i));
		}
		try
		{
			info.saveMacroGroup(group);
		}
		catch (ExceptionRequestFailed e)
		{
			Trace.logError("VideoViewerTrace", e.getMessage(), e);
		}
		macroGroup = group;
		okPressed = true;
		setVisible(false);
		dispose();
	}

	public boolean wasOkPressed()
	{
		return okPressed;
	}

	/**
	 * The saved group after OK; the group given to the dialog otherwise.
	 */
	public KeyboardMacroGroup getKeyboardMacroGroup()
	{
		return macroGroup;
	}
}
