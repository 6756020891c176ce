/*
 * Shows a progress dialog with a message, a line that counts elapsed seconds, and a Cancel button,
 * and reports cancellation both by polling and through listener callbacks. Showing the dialog
 * starts a ThreadTimeElapsed counter, and hiding it stops and discards the counter. Each counter
 * tick hands a label update to the Swing event thread, which also records the count in dialogTime.
 * The Cancel button, the Enter key, the escape command and closing the window all set
 * cancelPressed and notify the registered ActionListeners. Callers can then read that flag with
 * checkCancelButton.
 */
package com.valtarex.video;

import com.valtarex.lib.gui.dialogs.JDialogCentered;
import com.valtarex.lib.util.ResourceManager;
import com.valtarex.lib.util.ThreadContinuous;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Dialog box that displays time messages with a Cancel button.
 */
public class JDialogElapsedTime
    extends JDialogCentered
    implements ActionListener, InterfaceElapsedTimeDialog
{
    /**
     * Localized strings for every label in this dialog are looked up by key here, including the
     * "{0} seconds elapsed" pattern the counter fills in.
     */
    static final ResourceManager
        resources = ResourceManager.getManager("com.valtarex.video.Res");
    JPanel panel = new JPanel();
    JLabel messageLabel = new JLabel();
    JLabel waitLabel = new JLabel();
    JButton cancelButton = new JButton();
    GridBagLayout panelLayout = new GridBagLayout();
    /**
     * Sits in grid row 2, between the wait label and the button; its padding in jbInit sets the
     * dialog's minimum size.
     */
    Component strut;
    private static String enterKeyCommand = "Enter Key";
    private Frame parentFrame = null;
    /**
     * Set by every cancel path; cleared only when checkCancelButton reads it.
     */
    private boolean cancelPressed = false;
    private boolean parentDisabled = false;
    /**
     * Null whenever no counter is running; setVisible creates one on show and stops and nulls it
     * on hide.
     */
    ThreadTimeElapsed timer = null;
    /**
     * Holds the ActionListeners that fireCancelButtonPressed calls in the order they were added.
     */
    protected Vector listeners = new Vector();
    /**
     * Last elapsed-second count written by the counter's event-thread update; it stays 0 until a
     * count of 1 or more has been displayed.
     */
    private int dialogTime = 0;

    public JDialogElapsedTime(Frame frame, String title, String message)
    {
        super(frame, title, false);
        try
        {
            jbInit();
            messageLabel.setText(message);
            waitLabel.setText
            (
                resources.getString("JDialogElapsedTime_Please_wait_")
            );
            // Packing after the real message text is set lets the dialog size itself to that text
            // rather than to the default text set in jbInit.
            pack();
            parentFrame = frame;
            setTitle(title);
            cancelPressed = false;
            cancelButton.requestFocus();
            // Enter is bound for the whole focused window, so it reaches actionPerformed even when
            // the button does not have focus.
            activateKeyboardControl();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Component initialization.
     * @throws java.lang.Exception
     */
    void jbInit() throws Exception
    {
        strut = Box.createHorizontalStrut(8);
        messageLabel.setText
        (
            resources.getString("JDialogElapsedTime_Connecting_to_remote")
        );
        waitLabel.setText
        (
            resources.getString("JDialogElapsedTime_Please_wait_")
        );
        panel.setLayout(panelLayout);
        cancelButton.setText
        (
            resources.getString("JDialogElapsedTime_Cancel")
        );
        cancelButton.addActionListener
        (
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    jButtonCancel_actionPerformed(e);
                }
            }
        );
        setResizable(false);
        // Grid rows run top to bottom: message (0), wait/elapsed text (1), strut (2), Cancel
        // button (3).
        panel.add(messageLabel, new GridBagConstraints(0, 0, 1, 1, 0.5, 0.0
            ,GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(12, 12, 0, 11), 0, 0));
        panel.add(waitLabel, new GridBagConstraints(0, 1, 1, 1, 0.5, 0.0
            ,GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(12, 12, 0, 11), 0, 0));
        panel.add(cancelButton, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(12, 12, 11, 11), 0, 0));
        // ipadx 250 and ipady 25 pad the strut's 8-pixel width, keeping the dialog at least about
        // 258 pixels wide with a gap above the button.
        panel.add(strut, new GridBagConstraints(0, 2, 1, 1, 0.5, 0.5
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 250, 25));
        this.getContentPane().add(panel, BorderLayout.CENTER);
        // The window is only hidden on close; the listener below turns the close into a cancel
        // with a null event.
        this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                cancelPressed = true;
                fireCancelButtonPressed(null);
            }
        });
    }

    public void actionPerformed(ActionEvent ae)
    {
        String cmd = ae.getActionCommand();
        // The Enter command and the escape command both go to doEscape, so either key acts like
        // pressing Cancel.
        if (cmd.equals(enterKeyCommand))
        {
            doEscape();
        }
        if (cmd.equals(escapeKeyCommand))
        {
            doEscape();
        }
    }

    public void setVisible(boolean visible)
    {
        if (visible)
        {
            // A running counter means the dialog was already shown, so it is shown again without
            // restarting the count.
            if (timer != null)
            {
                super.setVisible(visible);
                return;
            }
            timer = new ThreadTimeElapsed();
            timer.start();
            if (PanelToolbar.abortFlag == 0)
            {
                super.setVisible(visible);
                return;
            }
        }
        // Hiding stops and drops the counter, so the next show starts counting from zero again.
        if (timer != null)
        {
            timer.stopThread();
            timer = null;
        }
        super.setVisible(visible);
    }

    void jButtonCancel_actionPerformed(ActionEvent e)
    {
        cancelPressed = true;
        fireCancelButtonPressed(e);
    }

    public boolean doEscape()
    {
        cancelPressed = true;
        fireCancelButtonPressed(null);
        // Always returns false after flagging and reporting the cancel.
        return false;
    }

    private void activateKeyboardControl()
    {
        this.getRootPane().registerKeyboardAction
        (
            (ActionListener) this,
            enterKeyCommand,
            KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
            JComponent.WHEN_IN_FOCUSED_WINDOW
        );
    }


    /**
     * checkCancelButton.
     *
     * @return boolean true if cancel key was pressed.
     */
    public boolean checkCancelButton()
    {
        // Read-and-clear: after one cancel, the first call returns true and later calls return
        // false until another cancel happens.
        boolean cancel = cancelPressed;
        cancelPressed = false;
        return cancel;
    }


    /**
     * setEnableCancelButton.
     *
     * @param enable boolean
     */
    public void setEnableCancelButton(boolean enable)
    {
        cancelButton.setEnabled(enable);
    }


    /**
     * setCancelButtonText.
     *
     * @param text String
     */
    public void setCancelButtonText(String text)
    {
        cancelButton.setText(text);
    }


    /**
     * isEnableCancelButton.
     *
     * @return boolean true if cancel button is enabled.
     */
    public boolean isEnableCancelButton()
    {
        return cancelButton.isEnabled();
    }


    /**
     * disableParent.
     */
    public void disableParent()
    {
        // Uses the frame passed to the constructor; reEnableParent undoes this only once.
        parentFrame.setEnabled(false);
        parentDisabled = true;
    }


    /**
     * reEnableParent.
     */
    public void reEnableParent()
    {
        // The flag makes the parent frame get re-enabled only if this dialog disabled it, and only
        // once per disableParent call.
        if (parentDisabled)
        {
            parentFrame.setEnabled(true);
            parentDisabled = false;
        }
    }


    /**
     * setMessage.
     *
     * @param message String
     */
    public void setMessage(String message)
    {
        messageLabel.setText(message);
    }

    /**
     * getDialogTime.
     *
     * @return int
     */
    public int getDialogTime()
    {
        return dialogTime;
    }

    /* handle listeners */
    public void addListener(ActionListener a)
    {
      listeners.addElement(a);
    }

    public void removeListener(ActionListener a)
    {
      listeners.removeElement(a);
    }

    /* method to notify listeners of cancel */
    protected void fireCancelButtonPressed(ActionEvent e)
    {
        // Listeners from the window-close and key paths receive a null event, so they must not
        // assume one is present.
        int i = 0;
        while (i < listeners.size())
        {
            ( (ActionListener) listeners.elementAt(i)).actionPerformed(e);
            i++;
            // The check runs after each listener, so a nonzero abortFlag stops the loop and skips
            // the listeners after the current one.
            if (PanelToolbar.abortFlag != 0) break;
        }
    }

    /* Counts the seconds since the dialog was shown */
    class ThreadTimeElapsed
        extends ThreadContinuous
    {
        /**
         * Read by the queued Runnable when it runs on the event thread, not when it was queued.
         */
        int elapsedSeconds = 0;

        ThreadTimeElapsed()
        {
            super("Elapsed Time Dialog Counter", 1000);
            elapsedSeconds = 0;
        }

        /**
         * Each call queues one label update and then advances the count, so calls 1, 2, 3 queue
         * updates for counts 0, 1, 2.
         */
        protected void performTask()
        {
            Runnable timeElapsed = new Runnable()
            {
                public void run()
                {
                    try
                    {
                        // The zero tick restores "Please wait" in place of a count, and with
                        // abortFlag at 0 it stops there.
                        if (elapsedSeconds == 0)
                        {
                            waitLabel.setText
                            (
                                resources.getString
                                (
                                    "JDialogElapsedTime_Please_wait_"
                                )
                            );
                            if (PanelToolbar.abortFlag == 0) return;
                        }
                        String seconds = Integer.toString(elapsedSeconds);
                        // The count is copied into dialogTime so getDialogTime can report it; for
                        // example, a count of 2 sets dialogTime to 2 and formats "2" into the
                        // resource pattern.
                        dialogTime = Integer.valueOf(seconds).intValue();
                        Object[] args = {seconds};
                        String message = MessageFormat.format
                        (
                            resources.getString
                            (
                                "JDialogElapsedTime_0_seconds_elapsed"
                            ),
                            args
                        );
                        waitLabel.setText(message);
                    }
                    catch (Exception ee)
                    {
                        /* Ignore errors */
                    }
                }

            };
            // Label changes are made on the Swing event thread rather than on the counter thread.
            SwingUtilities.invokeLater(timeElapsed);
            ++elapsedSeconds;
        }
    }

}
