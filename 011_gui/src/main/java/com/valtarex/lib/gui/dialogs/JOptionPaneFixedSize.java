/*
 * Static dialog helpers that mirror JOptionPane's message, input and confirm calls. Message and
 * confirm variants fill in defaults and delegate to showOptionDialog: a resource or look-and-feel
 * title, no icon, and no custom options. showInputDialog and showFailureMessage build their own
 * pane and turn off resizing on the dialog it creates. showFailureMessage is the only helper that
 * runs on the event thread via invokeLater.
 */
package com.valtarex.lib.gui.dialogs;

import com.valtarex.lib.util.ResourceManager;

import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class JOptionPaneFixedSize extends JOptionPane {

	static ResourceManager resources = ResourceManager
			.getManager("com.valtarex.lib.gui.dialogs.Res");

	public javax.swing.JDialog createDialog(Component parent, String title) {
		// This override applies only when createDialog is called on a JOptionPaneFixedSize
		// instance. showInputDialog and showFailureMessage construct plain JOptionPane panes and
		// set resizing off themselves.
		javax.swing.JDialog def = super.createDialog(parent, title);
		def.setResizable(false);
		return def;
	}

	public static void showMessageDialog(Component parentComponent,
			Object message) {
		showMessageDialog(parentComponent, message, resources
				.getString("JOptionPaneFixedSize_Message"),
				JOptionPane.INFORMATION_MESSAGE);
	}

	public static void showMessageDialog(Component parentComponent,
			Object message, String title, int messageType) {
		showMessageDialog(parentComponent, message, title, messageType, null);
	}

	public static void showMessageDialog(Component parentComponent,
			Object message, String title, int messageType, Icon icon) {
		// DEFAULT_OPTION with null options gives the look-and-feel's single OK button; the
		// returned choice is discarded.
		showOptionDialog(parentComponent, message, title,
				JOptionPane.DEFAULT_OPTION, messageType, icon, null,
				null);
	}

	public static String showInputDialog(Object message) {
		return showInputDialog(null, message);
	}

	public static String showInputDialog(Component parentComponent,
			Object message) {
		return showInputDialog(parentComponent, message, resources
				.getString("JOptionPaneFixedSize_Input"),
				JOptionPane.QUESTION_MESSAGE);
	}

	public static String showInputDialog(Component parentComponent,
			Object message, String title, int messageType) {
		// With null selection values the pane collects text, which is why this overload casts the
		// result to String.
		return (String) showInputDialog(parentComponent, message, title,
				messageType, null, null, null);
	}

	public static Object showInputDialog(Component parentComponent,
			Object message, String title, int messageType, Icon icon,
			Object[] selectionValues, Object initialSelectionValue) {
		JOptionPane pane = new JOptionPane(message, messageType,
				JOptionPane.OK_CANCEL_OPTION, icon, null, null);

		// wantsInput adds the input component; a selectionValues array shows a choice list instead
		// of a text field.
		pane.setWantsInput(true);
		pane.setSelectionValues(selectionValues);
		pane.setInitialSelectionValue(initialSelectionValue);

		JDialog dialog = pane.createDialog(parentComponent, title);
		dialog.setResizable(false);

		// Called after createDialog so the pane can move focus to its input component before
		// display.
		pane.selectInitialValue();

		// The dialog from createDialog is modal, so show blocks until OK, Cancel or close
		// dismisses it.
		dialog.show();

		Object value = pane.getInputValue();

		// Cancel or close leaves the input value unset, which is reported as null rather than the
		// sentinel object.
		if (value == UNINITIALIZED_VALUE) {
			return null;
		} else {
			return value;
		}
	}

	public static int showConfirmDialog(Component parentComponent,
			Object message) {
		// The title comes from the look-and-feel's OptionPane.titleText, and the buttons are Yes,
		// No and Cancel.
		return showConfirmDialog(parentComponent, message, UIManager
				.getString("OptionPane.titleText"),
				JOptionPane.YES_NO_CANCEL_OPTION);
	}

	public static int showConfirmDialog(Component parentComponent,
			Object message, String title, int optionType) {
		return showConfirmDialog(parentComponent, message, title, optionType,
				JOptionPane.QUESTION_MESSAGE);
	}

	public static int showConfirmDialog(Component parentComponent,
			Object message, String title, int optionType, int messageType) {
		return showConfirmDialog(parentComponent, message, title, optionType,
				messageType, null);
	}

	public static int showConfirmDialog(Component parentComponent,
			Object message, String title, int optionType, int messageType,
			Icon icon) {
		return showOptionDialog(parentComponent, message, title, optionType,
				messageType, icon, null, null);
	}

	//not in API
	public static void showFailureMessage(final String message) {
		// Building and showing happen on the event thread, so showFailureMessage returns at once
		// and can be called from any thread.
		Runnable runnable = new Runnable() {
			public void run() {
				final JDialog dialog = new JOptionPane(message,
						JOptionPane.INFORMATION_MESSAGE,
						JOptionPane.DEFAULT_OPTION)
						.createDialog(null, resources
								.getString("JOptionPaneFixedSize_Message"));
				dialog.setResizable(false);

				dialog.addWindowListener(new WindowAdapter() {
					// toFront on open keeps a message raised from background work from appearing
					// behind other windows.
					public void windowOpened(WindowEvent e) {
						dialog.toFront();
					}

				});

				dialog.show();
			}
		};

		SwingUtilities.invokeLater(runnable);
	}

	public static void main(String[] args) {
		try {
			System.out.println(" Waiting 10 seconds before showing dialog.");
			// The message appears about ten seconds after start. main returns right after queuing
			// it, and the dialog is then shown on the event thread.
			Thread.sleep(10000);

			JOptionPaneFixedSize.showFailureMessage("Can you see this?");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
