package com.valtarex.avworks.explorer;

import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.gui.components.JWrappingLabel;
import com.valtarex.lib.gui.dialogs.JDialogCentered;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.util.Patch;
import com.valtarex.lib.util.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * Asks the operator whether the selected unit(s) should be deleted or removed.
 * If user has canceled this dialog (pressed ESC or clicked Cancel), no
 * action occurs. <br>
 *
 */
public class JDialogDeleteRemoveUnitsWarning extends JDialogCentered 
{
	static ResourceManager resources = 
  		ResourceManager.getManager("com.valtarex.avworks.explorer.Res");
	
	BorderLayout borderLayout = new BorderLayout();
	GridBagLayout mainLayout = new GridBagLayout();
	JPanel mainPanel = new JPanel();
	JPanel textPanel = new JPanel();
	JPanel iconPanel = new JPanel();
	JPanel buttonPanel = new JPanel();
	GridBagLayout buttonLayout = new GridBagLayout();
	JButton deleteButton = new JButton();
	JButton removeButton = new JButton();
	GridBagLayout textLayout = new GridBagLayout();
	GridBagLayout iconLayout = new GridBagLayout();
	JLabel iconLabel = new JLabel();
	JWrappingLabel message1Label = new JWrappingLabel();
	JWrappingLabel message3Label = new JWrappingLabel();
	JWrappingLabel message2Label = new JWrappingLabel();
	JWrappingLabel message4Label = new JWrappingLabel();
	JCheckBox deleteServersCheckBox = new JCheckBox();
	JButton cancelButton = new JButton();
	
	/**
	 * type indicating unit is an appliance
	 */
	public static int TYPE_APPLIANCE = 1;
	
	/**
	 * type indicating unit is a server
	 */
	public static int TYPE_SERVER = 2;
	
	/**
	 * type indicating unit is unknown (maybe appliance, maybe server)
	 */
	public static int TYPE_UNIT = 3;
	
	/**
	 * Starts true so that every way of closing without Delete or Remove reports a cancel: Esc, the
	 * window close box and the Cancel button. Only the Delete and Remove handlers clear it.
	 */
	private boolean canceled = true;
	
	private boolean removeSelected = false;
	
	/**
	 * Constructs a JDialogDeleteRemoveUnitsWarning
	 * @param frame the frame of the parent window
	 * @param numToBeAffected how many units will be deleted if they don't click Remove
	 * @param type type of unit. Either <code>TYPE_APPLIANCE</code> 
	 * or <code>TYPE_SERVER</code> or <code>TYPE_UNIT</code>
	 * @param affectedUnitName name of the unit shown in the messages
	 * @throws ExceptionConstructorFailed if the dialog could not be built.
	 */
	public JDialogDeleteRemoveUnitsWarning(Frame frame, int numToBeAffected, int type, 
			String affectedUnitName) throws ExceptionConstructorFailed
	{
		super(frame, resources.getString("JDialogDeleteRemoveUnitsWarning_Delete"), true);
		try
		{
			jbInit();
		}
		catch (Exception ex)
		{
			throw new ExceptionConstructorFailed();
		}
		pack();
		
		// For servers, the checkbox stays hidden unless singleIteration is set. For every other
		// type it is shown and pre-checked. The pre-check is then also what isDeleteServersChecked
		// returns.
		if(type == TYPE_SERVER)
		{
			deleteServersCheckBox.setVisible(false);
			if(AbstractTableModelUnitList.singleIteration)
			{
				deleteServersCheckBox.setVisible(true);
				deleteServersCheckBox.setSelected(true);
			}
		}
		else
		{
			deleteServersCheckBox.setVisible(true);
			deleteServersCheckBox.setSelected(true);
		}

		/*
		 * set proper name and number depending on whether single or multiple 
		 * units to be deleted
		 */
		String typeName;
		String message1OneFormat = resources.getString(
				"JDialogDeleteRemoveUnitsWarning_Do_you_want_to_delete"); // type name, pronoun, name of unit
		String message2OneFormat =  resources.getString(
								"JDialogDeleteRemoveUnitsWarning_Click_Remove_to"); // unit name, type name
		String message3OneFormat =  resources.getString(
								"JDialogDeleteRemoveUnitsWarning_Click_Delete_to"); // type name
		String message4MultiFormat = resources.getString(
							"JDialogDeleteRemoveUnitsWarning__0_1_will_be_affected"); // number, type name
		String appName = affectedUnitName;
		String serverName = affectedUnitName;
		// The count is passed as a String rather than a Number. This way MessageFormat inserts the
		// digits as they are, with no locale grouping. For example, 1500 stays "1500" instead of
		// "1,500".
		String numStr = numToBeAffected + "";
		String pronoun;
		// The plural pronoun is used only for more than one unit when singleIteration is off. A
		// count of 0 or 1 gets the singular pronoun.
		if(numToBeAffected > 1)
		{
			pronoun = resources.getString("JDialogDeleteRemoveUnitsWarning_their");
			if(AbstractTableModelUnitList.singleIteration)
			{
				pronoun = resources.getString("JDialogDeleteRemoveUnitsWarning_its");
			}
		}
		else
		{
			pronoun = resources.getString("JDialogDeleteRemoveUnitsWarning_its");
		}

		/*
		 * change depending on whether items are appliances or servers
		 */
		if (type == TYPE_APPLIANCE)
		{
			if (numToBeAffected > 1 && !AbstractTableModelUnitList.singleIteration)
			{
				typeName = BrandingInfo.getApplianceNamePlural();
			}
			else
			{
				typeName = BrandingInfo.getApplianceNameSingular();
			}
		}
		else if (type == TYPE_SERVER)
		{
			if (numToBeAffected > 1 && !AbstractTableModelUnitList.singleIteration)
			{
				typeName = BrandingInfo.getServerNamePlural();
			}
			else
			{
				typeName = BrandingInfo.getServerNameSingular();
			}
		}
		else if (type == TYPE_UNIT)
		{
			if (numToBeAffected > 1 && !AbstractTableModelUnitList.singleIteration)
			{
				typeName = resources.getString("JDialogDeleteRemoveUnitsWarning_units");
			}
			else
			{
				typeName = resources.getString("JDialogDeleteRemoveUnitsWarning_unit");
			}
		}
		else
		{
			/*
			 * bad object type
			 */
            Message.show(frame, resources
                    .getString("JDialogDeleteRemoveUnitsWarning_Could_not_show_the"));

			throw new ExceptionConstructorFailed();	
		}
		
		// Argument order must match the placeholders in each resource string. message1 uses {0}
		// type, {1} pronoun, {2} unit name. message2 uses {0} unit name, {1} type. message4 uses
		// {0} count, {1} type.
		Object [] objsArray1 = {typeName, pronoun, appName};
		Object [] objsArray2 = {serverName, typeName};
		Object [] objsArray3 = {typeName};
		Object [] objsArray4 = {numStr, typeName};
		String message1 = MessageFormat.format(message1OneFormat, objsArray1);
		String message2 = MessageFormat.format(message2OneFormat, objsArray2);
		String message3 = MessageFormat.format(message3OneFormat, objsArray3);
		String message4 = MessageFormat.format(message4MultiFormat, objsArray4);
		
		/*
		 * set the strings in the labels
		 */
		message1Label.setText(message1);
		// Label fields are set in visual order 1, 3, 2, 4, matching the rows laid out in jbInit.
		// The names do not follow that order.
		message3Label.setText(message3);
		message2Label.setText(message2);
		message4Label.setText(message4);

		/*
		 * set an icon
		 */
		try
		{
			// If the image is not found, getResource yields null and building the icon fails. The
			// catch below swallows this and the dialog simply has no icon.
			ImageIcon icon = new ImageIcon(this.getClass().getResource("questionmark32.gif"));
			iconLabel.setIcon(icon);
		}
		catch (Exception ex)
		{
		} // a missing icon is ignored
		// Packs again because the wrapping labels only got their text after the first pack.
		// Without this the dialog keeps the size it had with empty labels.
		pack();
		Patch patch = new Patch();
		patch.fixNonResizableDlg(this);
	}

	/**
	 * Builds components, layout and listeners. An exception from any resource lookup here is
	 * rethrown by the constructor as ExceptionConstructorFailed.
	 */
	void jbInit() throws Exception
	{
		buttonPanel.setLayout(buttonLayout);
		// charAt(0) throws on an empty mnemonic string, which makes construction fail.
		deleteButton.setMnemonic(
				resources.getString("JDialogDeleteRemoveUnitsWarning_Delete_Button_Mnemonic")
				.charAt(0));
		deleteButton.setText(resources.getString("JDialogDeleteRemoveUnitsWarning_Delete"));
		deleteButton.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					jButtonDelete_actionPerformed(e);
				}
			});
		
		removeButton.setActionCommand(resources.getString("JDialogDeleteRemoveUnitsWarning_Yes"));
		removeButton.setMnemonic(
				resources.getString("JDialogDeleteRemoveUnitsWarning_Remove_Button_Mnemonic")
				.charAt(0));
		removeButton.setText(resources.getString("JDialogDeleteRemoveUnitsWarning_Remove"));
		removeButton.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					jButtonRemove_actionPerformed(e);
				}
			});
		
		textPanel.setLayout(textLayout);
		iconPanel.setLayout(iconLayout);
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		this.setResizable(false);
		this.getContentPane().setLayout(borderLayout);
		// This listener only sees keys while the dialog itself holds focus. Keys typed with a
		// button focused do not reach it.
		this.addKeyListener(new java.awt.event.KeyAdapter()
			{
				public void keyPressed(KeyEvent e)
				{
					this_keyPressed(e);
				}
			});
		String deleteAssociatedLabelFormat = 
				resources.getString("JDialogDeleteRemoveUnitsWarning_Delete_associated");
		String deleteAssociatedLabelStr = 
				MessageFormat.format(deleteAssociatedLabelFormat, 
				new Object [] {BrandingInfo.getServerNamePlural()});
		deleteServersCheckBox.setText(deleteAssociatedLabelStr);
		cancelButton.setText(resources.getString("JDialogDeleteRemoveUnitsWarning_Cancel"));
		cancelButton.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					jButtonCancel_actionPerformed(e);
				}
			});
		mainPanel.setLayout(mainLayout);
		this.getContentPane().add(mainPanel, BorderLayout.CENTER);
		mainPanel.add(buttonPanel, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0
					, GridBagConstraints.SOUTH, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		mainPanel.add(textPanel, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0
            	,GridBagConstraints.NORTHEAST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		mainPanel.add(iconPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            	,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		buttonPanel.add(deleteButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            	,GridBagConstraints.SOUTH, GridBagConstraints.NONE, new Insets(17, 0, 11, 5), 0, 0));
		buttonPanel.add(removeButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
            	,GridBagConstraints.SOUTH, GridBagConstraints.NONE, new Insets(17, 0, 11, 5), 0, 0));
		buttonPanel.add(cancelButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
            	,GridBagConstraints.SOUTH, GridBagConstraints.NONE, new Insets(17, 0, 11, 0), 0, 0));
		textPanel.add(message1Label, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
            	,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(12, 0, 0, 11), 0, 0));
		textPanel.add(message3Label, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
            	,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(11, 0, 0, 11), 0, 0));
		textPanel.add(deleteServersCheckBox, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0
            	,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(11, 11, 0, 11), 0, 0));
		textPanel.add(message2Label, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0
            	,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(11, 0, 0, 11), 0, 0));
		textPanel.add(message4Label, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0
            	,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(11, 0, 0, 11), 0, 0));

		iconPanel.add(iconLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            	,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(12, 12, 0, 11), 0, 0));
		// Cancel is the default button, so pressing Enter cancels instead of deleting.
		getRootPane().setDefaultButton(cancelButton);
	}

	/**
	 * Remove clears canceled and sets removeSelected. Callers should check wasCanceled first, then
	 * isRemoveSelected to choose between remove and delete.
	 */
	void jButtonRemove_actionPerformed(ActionEvent e)
	{
		canceled = false;
		removeSelected = true;
		dispose();
	}
	
	/**
	 * Implements the action of the <code>Delete</code> button, which
	 * sets canceled false and disposes the dialog.
	 * @param e the action event
	 */
	void jButtonDelete_actionPerformed(ActionEvent e)
	{
		// removeSelected stays false, which is how a caller tells Delete from Remove.
		canceled = false;
		dispose();
	}
	
	/**
	 * Returns true if the "Delete servers associated with selected..." checkbox 
	 * is checked.
	 * @return true if servers associated with units are to be deleted.
	 */
	public boolean isDeleteServersChecked()
	{
		return deleteServersCheckBox.isSelected();
	}
	

	/**
	 * Returns true if no option has yet been clicked (user canceled dialog).
	 * @return true if canceled the dialog
	 */
	public boolean wasCanceled()
	{
		return canceled;
	}

	/**
	 * Returns true if user clicked on the Remove button (user instead wants
	 * to remove the units).
	 * @return true if removing some units is to be attempted
	 */
	public boolean isRemoveSelected()
	{
		return removeSelected;
	}
	
	/**
	 * If the user presses ESC, dispose the dialog.
	 * @param e the key event.
	 */
	void this_keyPressed(KeyEvent e)
	{
		int key = e.getKeyCode();
		// Esc is honoured only with no Ctrl, Alt or Shift held. Closing this way leaves canceled
		// true.
		boolean bad = e.isControlDown() || e.isAltDown() || e.isShiftDown();
		if(!bad && key == KeyEvent.VK_ESCAPE)
		{
			dispose();
		}
	}
	
	/**
	 * Dispose the dialog if Cancel button clicked.
	 * @param e the action event.  
	 */
	void jButtonCancel_actionPerformed(ActionEvent e)
	{
		// Leaves canceled at its initial true value.
		dispose();
	}
}
