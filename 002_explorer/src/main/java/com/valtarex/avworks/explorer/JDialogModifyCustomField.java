package com.valtarex.avworks.explorer;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.gui.dialogs.JDialogCentered;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.gui.propsheet.JDialogPropertySheet;
import com.valtarex.lib.util.ResourceManager;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Modal dialog that edits the singular and plural names of one custom field label in the options'
 * label table. Callers read wasOKed after it closes.
 */
public class JDialogModifyCustomField extends JDialogCentered
{
	static ResourceManager resources = ResourceManager.getManager("com.valtarex.avworks.explorer.Res");

	/** longest label the fields accept */
	static final int MAX_LABEL_LENGTH = 32;

	JPanel mainPanel = new JPanel();
	GridBagLayout mainLayout = new GridBagLayout();
	JLabel singularLabel = new JLabel();
	JTextField singularField = new JTextField();
	JLabel pluralLabel = new JLabel();
	JTextField pluralField = new JTextField();
	JPanel buttonPanel = new JPanel();
	JButton okButton = new JButton();
	JButton cancelButton = new JButton();

	/** true once OK stored the new names in the table model */
	boolean wasOKed = false;

	private AbstractTableModelCustomFieldDatastore model;
	private int row;

	public JDialogModifyCustomField(JDialogPropertySheet sheet, AbstractTableModelCustomFieldDatastore model, int row)
	{
		super(sheet, resources.getString("JDialogModifyCustomField_Modify_Custom_Field"), true);
		this.model = model;
		this.row = row;
		jbInit();
		singularField.setText((String) model.getValueAt(row, 1));
		pluralField.setText((String) model.getValueAt(row, 2));
		pack();
	}

	void jbInit()
	{
		singularField.setDocument(new JDialogModifyCustomField$DefaultStyledDocumentModifyCustomLabel(this, MAX_LABEL_LENGTH));
		pluralField.setDocument(new JDialogModifyCustomField$DefaultStyledDocumentModifyCustomLabel(this, MAX_LABEL_LENGTH));
		singularField.setColumns(20);
		pluralField.setColumns(20);
		singularLabel.setText(resources.getString("JDialogModifyCustomField_Singular_"));
		pluralLabel.setText(resources.getString("JDialogModifyCustomField_Plural_"));
		okButton.setText(resources.getString("JDialogModifyCustomField_OK"));
		cancelButton.setText(resources.getString("JDialogModifyCustomField_Cancel"));
		okButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				jButtonOk_actionPerformed();
			}
		});
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				jButtonCancel_actionPerformed();
			}
		});
		singularField.addKeyListener(new JDialogModifyCustomField$4(this));
		pluralField.addKeyListener(new JDialogModifyCustomField$4(this));

		mainPanel.setLayout(mainLayout);
		mainPanel.add(singularLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
			GridBagConstraints.NONE, new Insets(12, 12, 5, 0), 0, 0));
		mainPanel.add(singularField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
			GridBagConstraints.HORIZONTAL, new Insets(12, 12, 5, 11), 0, 0));
		mainPanel.add(pluralLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
			GridBagConstraints.NONE, new Insets(0, 12, 5, 0), 0, 0));
		mainPanel.add(pluralField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
			GridBagConstraints.HORIZONTAL, new Insets(0, 12, 5, 11), 0, 0));
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(okButton);
		setResizable(false);
	}

	/**
	 * Stores both names in the table model and closes; a blank name is refused and the dialog stays
	 * open on that field.
	 */
	void jButtonOk_actionPerformed()
	{
		String singular = singularField.getText().trim();
		String plural = pluralField.getText().trim();
		if (singular.length() == 0)
		{
			Message.show(this, resources.getString("JDialogModifyCustomField_Label_cannot_be_empty"), singularField);
			return;
		}
		if (plural.length() == 0)
		{
			Message.show(this, resources.getString("JDialogModifyCustomField_Label_cannot_be_empty"), pluralField);
			return;
		}
		Trace.logInfo("JDialogModifyCustomField", "label " + (row + 1) + " set to " + singular + "/" + plural);
		model.setValueAt(singular, row, 1);
		model.setValueAt(plural, row, 2);
		wasOKed = true;
		dispose();
	}

	void jButtonCancel_actionPerformed()
	{
		wasOKed = false;
		dispose();
	}
}
