package com.valtarex.avworks.explorer;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JToggleButton;

/**
 * A tool bar toggle button for an action. The button stores itself in its action under
 * RESERVED_CUSTOMTOGGLEBUTTON, and shows its status bar text while the mouse is over it.
 */
public class CustomToggleButton extends JToggleButton
{
	/** key under which the action holds its button */
	public static final String RESERVED_CUSTOMTOGGLEBUTTON = "ReservedCustomToggleButton";

	private JLabel statusLabel;
	private String statusBarField = "";
	private String savedText = null;

	public CustomToggleButton(Action action, JLabel statusLabel)
	{
		super(action);
		this.statusLabel = statusLabel;
		action.putValue(RESERVED_CUSTOMTOGGLEBUTTON, this);
		setFocusable(false);
		addMouseListener(new MouseAdapter()
		{
			public void mouseEntered(MouseEvent e)
			{
				savedText = CustomToggleButton.this.statusLabel.getText();
				CustomToggleButton.this.statusLabel.setText(statusBarField);
			}

			public void mouseExited(MouseEvent e)
			{
				// a text set while the mouse was over the button (a new unit count) stays
				if (savedText != null && statusBarField.equals(CustomToggleButton.this.statusLabel.getText()))
				{
					CustomToggleButton.this.statusLabel.setText(savedText);
				}
				savedText = null;
			}
		});
	}

	/**
	 * Sets the text shown in the status bar while the mouse is over the button.
	 */
	public void setStatusBarField(String text)
	{
		statusBarField = text;
	}
}
