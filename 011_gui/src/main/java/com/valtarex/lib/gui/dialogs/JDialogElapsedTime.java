package com.valtarex.lib.gui.dialogs;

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
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Dialog box that displays time messages with a Cancel button.
 * <p>
 * Non-modal progress dialog that shows an elapsed-seconds counter and reports Cancel, Escape,
 * Enter or window closing to registered listeners. Further message lines can be added under a
 * key with addMessage.
 */
public class JDialogElapsedTime
    extends JDialogCentered
    implements ActionListener
{
    static final ResourceManager
        resources = ResourceManager.getManager("com.valtarex.lib.gui.dialogs.Res");
    JPanel panel = new JPanel();
    JLabel messageLabel = new JLabel();
    JPanel messagesPanel = new JPanel();
    JLabel waitLabel = new JLabel();
    JButton cancelButton = new JButton();
    GridBagLayout panelLayout = new GridBagLayout();
    Component strut;
    private static String enterKeyCommand = "Enter Key";
    private Frame parentFrame = null;
    private boolean cancelPressed = false;
    private boolean parentDisabled = false;
    ThreadTimeElapsed timer = null;
    protected Vector listeners = new Vector();
    private Hashtable messages = new Hashtable();
    private int dialogTime = 0;

    /**
     * The dialog is non-modal, so the caller keeps running while it is shown. Any exception during
     * setup is only printed, and a partly built dialog is still returned.
     */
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
            pack();
            parentFrame = frame;
            setTitle(title);
            cancelPressed = false;
            cancelButton.requestFocus();
            // Enter is bound on the root pane. actionPerformed treats it as a cancel.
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
        messagesPanel.setLayout(new BoxLayout(messagesPanel, BoxLayout.Y_AXIS));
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
        panel.add(messageLabel, new GridBagConstraints(0, 0, 1, 1, 0.5, 0.0
            ,GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(12, 12, 0, 11), 0, 0));
        panel.add(messagesPanel, new GridBagConstraints(0, 1, 1, 1, 0.5, 0.0
            ,GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(0, 12, 0, 11), 0, 0));
        panel.add(waitLabel, new GridBagConstraints(0, 2, 1, 1, 0.5, 0.0
            ,GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(12, 12, 0, 11), 0, 0));
        panel.add(cancelButton, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(12, 12, 11, 11), 0, 0));
        // The invisible strut with 250x25 internal padding sets the dialog's minimum size.
        panel.add(strut, new GridBagConstraints(0, 3, 1, 1, 0.5, 0.5
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 250, 25));
        this.getContentPane().add(panel, BorderLayout.CENTER);
        // Closing only hides the window; the close is reported as a cancel with a null event.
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

    /**
     * Enter and the escape command both lead to doEscape, so either key cancels.
     */
    public void actionPerformed(ActionEvent ae)
    {
        String cmd = ae.getActionCommand();
        if (cmd.equals(enterKeyCommand))
        {
            doEscape();
        }
        if (cmd.equals(escapeKeyCommand))
        {
            doEscape();
        }
    }

    /**
     * The first show starts a new counter. Showing again while a counter exists keeps it running.
     * Hiding stops and drops the counter, so the next show counts again from zero.
     */
    public void setVisible(boolean visible)
    {
        if (visible)
        {
            if (timer != null)
            {
                super.setVisible(visible);
                return;
            }
            timer = new ThreadTimeElapsed();
            timer.start();
            super.setVisible(visible);
            return;
        }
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

    /**
     * Always returns false after notifying listeners.
     */
    public boolean doEscape()
    {
        cancelPressed = true;
        fireCancelButtonPressed(null);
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
        boolean cancel = cancelPressed;
        cancelPressed = false;
        return cancel;
    }


    public void setEnableCancelButton(boolean enable)
    {
        cancelButton.setEnabled(enable);
    }


    public void setCancelButtonText(String text)
    {
        cancelButton.setText(text);
    }


    public boolean isEnableCancelButton()
    {
        return cancelButton.isEnabled();
    }


    public void disableParent()
    {
        parentFrame.setEnabled(false);
        parentDisabled = true;
    }


    public void reEnableParent()
    {
        if (parentDisabled)
        {
            parentFrame.setEnabled(true);
            parentDisabled = false;
        }
    }


    public void setMessage(String message)
    {
        messageLabel.setText(message);
    }

    /**
     * Shows a further message line below the main message. A line added again under the same key
     * has its text replaced. Call pack afterwards so the dialog fits the new line.
     *
     * @param key identifies the line
     * @param message text of the line
     */
    public void addMessage(String key, String message)
    {
        JLabel label = (JLabel) messages.get(key);
        if (label == null)
        {
            label = new JLabel();
            messages.put(key, label);
            messagesPanel.add(label);
        }
        label.setText(message);
    }

    /**
     * @return the seconds shown so far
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
        int i = 0;
        while (i < listeners.size())
        {
            ( (ActionListener) listeners.elementAt(i)).actionPerformed(e);
            i++;
        }
    }

    /* Counts the seconds since the dialog was shown */
    class ThreadTimeElapsed
        extends ThreadContinuous
    {
        int elapsedSeconds = 0;

        ThreadTimeElapsed()
        {
            super("Elapsed Time Dialog Counter", 1000);
            elapsedSeconds = 0;
        }

        protected void performTask()
        {
            Runnable timeElapsed = new Runnable()
            {
                public void run()
                {
                    try
                    {
                        // On the first tick the plain wait text is kept.
                        if (elapsedSeconds == 0)
                        {
                            waitLabel.setText
                            (
                                resources.getString
                                (
                                    "JDialogElapsedTime_Please_wait_"
                                )
                            );
                            return;
                        }
                        String seconds = Integer.toString(elapsedSeconds);
                        dialogTime = elapsedSeconds;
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
            // Label changes are queued to the Swing event thread.
            SwingUtilities.invokeLater(timeElapsed);
            ++elapsedSeconds;
        }
    }

}
