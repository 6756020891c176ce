/*
 * Non-modal progress window with a wrapping status label, a progress bar and a Cancel button.
 * Callers set an integer range with setRange, then move progress with setValue, stepIt or
 * offsetValue. Each of these maps the value onto a 0-100 percent for the bar. A Cancel press sets
 * a flag that checkCancelButton reads and clears, and it also notifies the registered
 * ActionListeners in order.
 */
package com.valtarex.lib.gui.dialogs;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.gui.components.JWrappingLabel;
import com.valtarex.lib.util.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class JDialogProgress extends JDialogCentered {

	static ResourceManager resources = ResourceManager
			.getManager("com.valtarex.lib.gui.dialogs.Res");

	JPanel panel = new JPanel();

	JWrappingLabel statusLabel = new JWrappingLabel();

	JProgressBar progressBar = new JProgressBar();

	JButton cancelButton = new JButton();

	GridBagLayout layout = new GridBagLayout();

	private String inProgressText = resources
			.getString("JDialogProgress_In_Progress");

	private boolean cancelled = false;

	/**
	 * Set only by disableParent, so reEnableParent acts only after a matching disable and only
	 * once.
	 */
	private boolean parentDisabled = false;

	/**
	 * With the default 0..100 range, setValue(v) shows v percent until setRange is called.
	 */
	private int lowerLimit = 0;

	private int upperLimit = 100;

	private int step = 1;

	/**
	 * Last value after clamping to the range; stepIt and offsetValue add to it.
	 */
	private int currentValue = 0;

	/**
	 * Listeners are notified in the order they were added.
	 */
	protected Vector listeners = new Vector();

	public JDialogProgress(Frame f, String title) {
		this(f, title, false);
	}

	public JDialogProgress(Frame f, String title, boolean modal) {
		super(f, title, modal);
		try {
			jbInit();
			pack();

			// The dialog ends up non-modal whatever the modal argument, so setVisible(true)
			// returns and the caller can keep updating progress.
			setModal(false);
			setResizable(false);
			cancelled = false;
			cancelButton.requestFocus();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public JDialogProgress(Dialog d, String title) {
		this(d, title, false);
	}

	public JDialogProgress(Dialog d, String title, boolean modal) {
		super(d, title, modal);
		try {
			jbInit();
			pack();

			setModal(false);
			setResizable(false);
			cancelled = false;
			cancelButton.requestFocus();
			// Closing the window counts as a cancel: the flag is set and listeners get a null
			// event. The Frame-owned constructor adds no such listener.
			addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					cancelled = true;
					fireCancelButtonPressed(null);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public JDialogProgress() {
		// Uses the Dialog-owned path, so closing this ownerless dialog also counts as a cancel.
		this((Dialog) null, "");
	}

	void jbInit() throws Exception {
		panel.setLayout(layout);

		cancelButton.setText(resources.getString("JDialogProgress_Cancel"));

		cancelButton
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(ActionEvent e) {
						jButtonCancel_actionPerformed(e);
					}
				});
		panel.add(statusLabel, new GridBagConstraints(0, 0, 1, 1, 1.0,
				0.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(12, 12, 0, 12),
				0, 0));
		panel.add(progressBar, new GridBagConstraints(0, 1, 1, 1, 1.0,
				0.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(17, 12, 0, 12), 150,
				3));
		// Weightx 0 with NONE fill keeps the button at its natural size, centered under the bar.
		panel.add(cancelButton, new GridBagConstraints(0, 2, 1, 1, 0.0,
				0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(17, 12, 12, 12), 0, 0));

		// panel at south of the content pane
		getContentPane().add(panel, BorderLayout.SOUTH);
	}

	void jButtonCancel_actionPerformed(ActionEvent e) {
		cancelled = true;
		fireCancelButtonPressed(e);
	}

	/**
	 * Read-and-clear: each cancel is reported by one call, and the next call returns false until
	 * another cancel happens.
	 */
	public boolean checkCancelButton() {
		boolean result = cancelled;
		cancelled = false;
		return result;
	}

	public void setEnableCancelButton(boolean enabled) {
		cancelButton.setEnabled(enabled);
	}

	public boolean isEnableCancelButton() {
		return cancelButton.isEnabled();
	}

	/**
	 * Set the status message.
	 * 
	 * @param statMessage
	 *            Status Message to be shown.
	 */
	public void setStatusMessage(String statMessage) {
		statusLabel.setText(statMessage);
	}

	/**
	 * Get the current numeric value of the progress bar.
	 * 
	 * @return Progress percent.
	 */
	public int getPercentValue() {
		return progressBar.getValue();
	}

	public int getLowerLimit() {
		return lowerLimit;
	}

	public int getUpperLimit() {
		return upperLimit;
	}

	/**
	 * Set the current numeric value of the progress bar. Valid numbers are in
	 * range 0 to 100 inclusive.
	 * 
	 * @param perc
	 *            percent value.
	 */
	public void setPercentValue(int perc) {
		progressBar.setValue(perc);
	}

	/**
	 * disableParent() will call <a>setEnabled(false)</a>on the dialog's parent.
	 * reenableParent can be called later to undo this.
	 */
	public void disableParent() {
		this.a.setEnabled(false);
		// The flag is recorded so reEnableParent knows there is a disable to undo.
		parentDisabled = true;
	}

	public void reEnableParent() {
		if (parentDisabled) {
			this.a.setEnabled(true);
			parentDisabled = false;
		}
	}

	/**
	 * Call first to set upper and lower bounds for progress bar.
	 */
	public void setRange(int lower, int upper) {
		// Empty or inverted ranges such as setRange(5, 5) are logged, and the previous limits are
		// kept.
		if (lower >= upper) {
			Trace.logError("Progress", "Invalid range:Lower="
					+ Integer.toString(lower) + " Upper="
					+ Integer.toString(upper));
			return;
		}
		lowerLimit = lower;
		upperLimit = upper;
	}

	/**
	 * Set the current progress value. Range and step must be called first.
	 */
	public void setValue(int proposedValue) {

		// Clamps into the range: with 0..100, setValue(130) stores 100 and setValue(-4) stores 0.
		if (proposedValue < lowerLimit) {
			currentValue = lowerLimit;
		} else if (proposedValue > upperLimit) {
			currentValue = upperLimit;
		} else {
			currentValue = proposedValue;
		}
		// The subtraction can overflow for very wide ranges. For example, lower Integer.MIN_VALUE
		// with upper 1 gives a negative divisor, so the bar is left unchanged.
		int divisor = upperLimit - lowerLimit;
		if (divisor <= 0) {
			Trace.logError("Progress", "Divisor <= 0:Lower="
					+ Integer.toString(lowerLimit) + " Upper="
					+ Integer.toString(upperLimit));
			return;
		}

		// The long arithmetic keeps (value - lower) * 100 from overflowing int. For example, range
		// 20..70 with value 45 gives (45-20)*100/50 = 50 percent.
		setPercentValue((int) (((long) proposedValue - lowerLimit) * 100 / divisor));
	}

	/**
	 * set the step that will occur when <b>stepIt </b> is called.
	 */
	public void setStep(int stepAmount) {
		step = stepAmount;
	}

	public void offsetValue(int offsetAmount) {
		setValue(currentValue + offsetAmount);
	}

	/**
	 * Set value to current + step amount.
	 *  
	 */
	public void stepIt() {
		// Steps from the clamped currentValue, so stepping past upperLimit stays at upperLimit.
		setValue(currentValue + step);
	}

	public void addListener(ActionListener listener) {
		listeners.addElement(listener);
	}

	public void removeListener(ActionListener listener) {
		listeners.removeElement(listener);
	}

	protected void fireCancelButtonPressed(ActionEvent e) {
		// Listeners run in registration order, and the loop stops early once Message.c is true
		// after a listener returns.
		for (int i = 0; i < listeners.size(); i++) {
			((ActionListener) listeners.elementAt(i)).actionPerformed(e);
			if (com.valtarex.lib.gui.dialogs.Message.c) {
				break;
			}
		}
	}
}
