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
 * Implements a dialog which warns the operator about possibly deleting units.
 * The type of unit (appliance or generic unit) decides what's displayed in this
 * dialog.
 * 
 * 
 */
public class JDialogDeleteUnitsWarning extends JDialogCentered 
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
	JButton yesButton = new JButton();
	JButton noButton = new JButton();
	GridBagLayout textLayout = new GridBagLayout();
	GridBagLayout iconLayout = new GridBagLayout();
	JWrappingLabel questionLabel = new JWrappingLabel();
	JCheckBox deleteServersCheckBox = new JCheckBox();
	JWrappingLabel warningLabel = new JWrappingLabel();
	JWrappingLabel sureLabel = new JWrappingLabel();
	JLabel iconLabel = new JLabel();
	
	/**
	 * type indicating unit is an appliance
	 */
	public static int TYPE_APPLIANCE = 1;
	
	/**
	 * type indicating a generic unit
	 */
	public static int TYPE_UNIT = 2;
	
	/**
	 * Starts true so that closing by Esc or the window close box counts as a cancel. Only Yes
	 * clears it.
	 */
	private boolean canceled = true;
	
	/**
	 * Constructs a JDialogDeleteUnitsWarning
	 * @param frame the frame of the parent window
	 * @param numToBeDeleted how many units will be deleted.
	 * @param type type of unit. Either <code>TYPE_APPLIANCE</code> 
	 * or <code>TYPE_UNIT</code>
	 * @throws ExceptionConstructorFailed if the dialog could not be built.
	 */
	public JDialogDeleteUnitsWarning(Frame frame, int numToBeDeleted, int type) throws ExceptionConstructorFailed
	{
		super(frame, resources.getString("JDialogDeleteUnitsWarning_Delete"), true);
		try
		{
			jbInit();
		}
		catch (Exception ex)
		{
			throw new ExceptionConstructorFailed();
		}
		pack();

		/*
		 * initially, servers associated with deleted units should be deleted unless user
		 * unchecks this
		 */
		deleteServersCheckBox.setSelected(true);

        /*
		 * change question label depending on whether delete units or delete appliances
		 */
		if(type == TYPE_APPLIANCE && !AbstractTableModelUnitList.singleIteration)
		{
			// Both branches use the same format: {0} is the count and {1} is the singular or
			// plural name. A count of 0 or 1 picks the singular name.
			String questionRaw = resources.getString("JDialogDeleteUnitsWarning__0_1_will_be_deleted_");
			// Passed as a String so MessageFormat adds no locale digit grouping. For example, 2000
			// shows as "2000".
			String number = numToBeDeleted + "";
			String applianceName;
			if(numToBeDeleted > 1)
			{
				applianceName = BrandingInfo.getApplianceNamePlural();
			}
			else
			{
				applianceName = BrandingInfo.getApplianceNameSingular();
			}

			Object [] objsArray = {number, applianceName};
			String question = MessageFormat.format(questionRaw, objsArray);
			questionLabel.setText(question);
		}
		else if (type == TYPE_UNIT && !AbstractTableModelUnitList.singleIteration)
		{
			String questionRaw = resources.getString("JDialogDeleteUnitsWarning__0_1_will_be_deleted_");
			String number = numToBeDeleted + "";
			String unitString; 
			if(numToBeDeleted > 1)
			{
				unitString = resources.getString("JDialogDeleteUnitsWarning_units");
			}
			else
			{
				unitString = resources.getString("JDialogDeleteUnitsWarning_unit");
			}

			Object [] objsArray = {number, unitString};
			String question = MessageFormat.format(questionRaw, objsArray);
			questionLabel.setText(question);
		}
		else
		{
            // Reached for an unknown type or whenever singleIteration is on. The user sees an
            // error and the constructor throws.
            Message.show(frame, resources
                    .getString("JDialogDeleteUnitsWarning_Could_not_show_the2"));
			throw new ExceptionConstructorFailed();
		}

		/*
		 * set an icon
		 */
		try
		{
			// Unlike the other dialog, the image file name comes from the resource bundle. A
			// failed lookup or a missing image just leaves the label without an icon.
			ImageIcon icon = new ImageIcon(this.getClass().getResource(resources.getString("JDialogDeleteUnitsWarning_questionmark32_gif")));
			iconLabel.setIcon(icon);
		}
		catch (Exception ex)
		{
		} // a missing icon is ignored
		// Packs again so the window fits the question text set above.
		pack();
		// Focus goes to Yes after packing, once the dialog's contents are in place.
		yesButton.requestFocus();
		
		Patch patch = new Patch();
		patch.fixNonResizableDlg(this);
    }

	void jbInit() throws Exception
	{
		// Overridden by setResizable(false) further down, so the dialog ends up non-resizable.
		this.setResizable(true);
		buttonPanel.setLayout(buttonLayout);
		noButton.setText(resources.getString("JDialogDeleteUnitsWarning_No"));
		noButton.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					jButtonNo_actionPerformed(e);
				}
			});
		yesButton.setActionCommand(resources.getString("JDialogDeleteUnitsWarning_Yes"));
		yesButton.setText(resources.getString("JDialogDeleteUnitsWarning_Yes"));
		yesButton.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					jButtonYes_actionPerformed(e);
				}
			});
		textPanel.setLayout(textLayout);
		iconPanel.setLayout(iconLayout);
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		this.setResizable(false);
		this.getContentPane().setLayout(borderLayout);
		this.addKeyListener(new java.awt.event.KeyAdapter()
				{
					public void keyPressed(KeyEvent e)
					{
						this_keyPressed(e);
					}
				});
		String questionRaw2 = resources.getString("JDialogDeleteUnitsWarning_Delete_associated");
		String serverName = BrandingInfo.getServerNamePlural();
		Object [] objsArray = {serverName};
		String question2 = MessageFormat.format(questionRaw2, objsArray);
		deleteServersCheckBox.setText(question2);
		warningLabel.setText(resources.getString("JDialogDeleteUnitsWarning_Amp_Warning"));
		sureLabel.setText(resources.getString("JDialogDeleteUnitsWarning_Are_you_sure2"));
		mainPanel.setLayout(mainLayout);
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		mainPanel.add(buttonPanel, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0
            	,GridBagConstraints.SOUTH, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		mainPanel.add(textPanel, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0
            	,GridBagConstraints.NORTHEAST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		mainPanel.add(iconPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            	,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		buttonPanel.add(yesButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            	,GridBagConstraints.SOUTH, GridBagConstraints.NONE, new Insets(17, 0, 11, 5), 0, 0));
		buttonPanel.add(noButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
            	,GridBagConstraints.SOUTH, GridBagConstraints.NONE, new Insets(17, 0, 11, 0), 0, 0));
		// A Swing component can have only one parent. The later add to iconPanel moves iconLabel
		// out of textPanel, so this cell ends up empty.
		textPanel.add(iconLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            	,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(12, 11, 0, 11), 0, 0));
		textPanel.add(questionLabel, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
            	,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(12, 0, 0, 11), 0, 0));
		// Row 1 is never filled, so the checkbox sits directly under the question.
		textPanel.add(deleteServersCheckBox, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0
            	,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(11, 11, 0, 11), 0, 0));
		textPanel.add(warningLabel, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0
            	,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(11, 0, 0, 11), 0, 0));
		textPanel.add(sureLabel, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0
            	,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(11, 0, 0, 11), 0, 0));
		iconPanel.add(iconLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            	,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(12, 12, 0, 11), 0, 0));

		// Yes is the default button, so Enter confirms the deletion. The root pane is reached
		// through buttonPanel, which works only because the panel was already added to the dialog
		// above.
		buttonPanel.getRootPane().setDefaultButton(yesButton);
	}

	/**
	 * Implements the action of the <code>Yes</code> button, which
	 * sets canceled false and disposes the dialog.
	 * @param e the action event
	 */
	void jButtonYes_actionPerformed(ActionEvent e)
	{
		canceled = false;
		dispose();
	}
	
	/**
	 * Implements the action of the <code>No</code> button, which
	 * sets canceled true and disposes the dialog.
	 * @param  e the action event
	 */
	void jButtonNo_actionPerformed(ActionEvent e)
	{
		// Set explicitly so that No always reports a cancel, even though canceled already starts
		// true.
		canceled = true;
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
	 * If the user presses ESC, dispose the dialog.
	 * @param e the key event.
	 */
	void this_keyPressed(KeyEvent e)
	{
		int key = e.getKeyCode();
		// Only a bare Esc closes the dialog. Any held Ctrl, Alt or Shift is ignored. Closing this
		// way keeps canceled true.
		boolean bad = e.isControlDown() || e.isAltDown() || e.isShiftDown();
		if(!bad && key == KeyEvent.VK_ESCAPE)
		{
			dispose();
		}
	}
	

}
