/*
 * Warns that a session is about to close for inactivity and counts down from 30 before hiding
 * itself. The constructor builds the layout and starts the countdown thread at once, so the
 * countdown runs from construction rather than from first display. Each tick queues an
 * event-thread update that shows the seconds left, then decrements the count and hides the dialog
 * once it has shown 0. Pressing OK or closing the window stops the countdown, records okPressed
 * and hides the dialog, which callers read with wasOKButtonPressed. On show, the dialog asks the
 * native Win32 helper to keep it topmost and uses toFront in some other cases.
 */
package com.valtarex.video;

import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.gui.dialogs.JDialogCentered;
import com.valtarex.lib.util.ResourceManager;
import com.valtarex.lib.util.ThreadContinuous;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class JDialogInactivityTimeout extends JDialogCentered
{

    /**
     * Stays null when the native library cannot be linked; setVisible checks isWin32LibLoaded
     * before using it.
     */
    private Win32Library win32;

    /*
     * Localization
     */
    static ResourceManager resources = ResourceManager.getManager("com.valtarex.video.Res");

    /*
     * Trace name
     */
    static String traceName = "VideoViewerTrace";

    /**
     * dialog components
     */
    JPanel panel = new JPanel();
    JLabel messageLabel = new JLabel();
    JLabel countdownLabel = new JLabel();
    JButton okButton = new JButton();
    JLabel iconLabel = new JLabel();
    GridBagLayout panelLayout = new GridBagLayout();
    GridBagLayout contentLayout = new GridBagLayout();
    /**
     * Created and started in the constructor; OK, window close and the countdown reaching zero
     * stop it.
     */
    ThreadTimeElapsed timer;
    /**
     * Only becomes true through the OK button or window close; a countdown that runs out leaves it
     * false.
     */
    boolean okPressed = false;

    public JDialogInactivityTimeout(Frame f, String sessionName, int timeoutString)
    {
        super(f, "", false);
        try
        {
            win32 = new Win32Library();
        }
        catch (UnsatisfiedLinkError ule)
        {
        }

        // Any exception from building the dialog is swallowed and the dialog is still packed no
        // further.
        try
        {
            jbInit(sessionName, timeoutString);
            pack();
        }
        catch (Exception e)
        {
        }

        addWindowListener(new WindowAdapter()
        {

            public void windowClosing(WindowEvent e)
            {
                timer.stopThread();
                okPressed = true;
                setVisible(false);
            }
        });

        // start a timer
        timer = new ThreadTimeElapsed();
        timer.start();
    }

    /**
     * constructor
     */
    public JDialogInactivityTimeout()
    {
        // Delegates with no parent frame, an empty session name and a timeout of 0.
        this(null, "", 0);
    }

    /**
     * initialize the dialog
     *
     * @param sessionName
     * @param timeoutTime
     * @throws java.lang.Exception
     */
    private void jbInit(String sessionName, int timeoutTime) throws Exception
    {
        panel.setLayout(panelLayout);
        messageLabel.setHorizontalAlignment(SwingConstants.LEFT);
        messageLabel.setVerticalAlignment(SwingConstants.CENTER);
        // The session name fills {0} and the timeout number, turned into text, fills {1} of the
        // inactivity message.
        Object[] args =
        {
            sessionName, new StringBuffer().append("").append(timeoutTime).toString()
        };
        String message =
                MessageFormat.format(resources.getString("JDialogInactivityTimeout_Inactivity"), args);
        messageLabel.setText(message);
        countdownLabel.setHorizontalAlignment(SwingConstants.LEFT);
        countdownLabel.setVerticalAlignment(SwingConstants.CENTER);
        okButton.setText(resources.getString("JDialogInactivityTimeout_OK"));
        okButton.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        jButtonOK_actionPerformed(e);
                    }
                });
        this.setTitle(resources.getString("JDialogInactivityTimeout_Session_Closing"));
        this.getContentPane().setLayout(contentLayout);
        this.getContentPane().add(panel, new GridBagConstraints
                (0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(
                        0, 0, 0, 0), 100, 0));
        // The icon spans rows 0-1 in column 0, and the labels also start at column 0 but use a
        // 40-pixel left inset to clear it; OK sits in column 1, row 2.
        panel.add(iconLabel, new GridBagConstraints(0, 0, 1, 2, 0.0, 0.0
                          , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 0, 26, 0), 0, 9));
        panel.add(messageLabel, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0
                          , GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(21, 40, 10, 0), 0, 1));
        panel.add(countdownLabel, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0
                          , GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 40, 10, 0), 0, 1));
        panel.add(okButton, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
                          , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(12, 0, 12, 0), 0, 0));
        iconLabel.setIcon(UIManager.getIcon("OptionPane.informationIcon"));
    }

    /**
     * called when ok button is pressed
     *
     * @param e ActionEvent
     */
    void jButtonOK_actionPerformed(ActionEvent e)
    {
        // The timer is stopped before hiding so no queued tick keeps counting for a dialog the
        // user dismissed.
        timer.stopThread();
        okPressed = true;
        setVisible(false);
    }

    /**
     * indicates if the OK button was pressed
     *
     * @return boolean true if the button was pressed
     */
    public boolean wasOKButtonPressed()
    {
        return okPressed;
    }

    public void setVisible(boolean b)
    {
        if (b)
        {
            // With the native library loaded, topMost is tried and toFront is used after a failure
            // only when abortFlag is nonzero; without the library, toFront is always used.
            if (Win32Library.isWin32LibLoaded())
            {
                try
                {
                    win32.topMost(this);
                }
                catch (ExceptionRequestFailed ere)
                {
                    if (PanelToolbar.abortFlag != 0)
                    {
                        toFront();
                    }
                }
            }
            else
            {
                toFront();
            }
        }
        super.setVisible(b);
    }

    class ThreadTimeElapsed extends ThreadContinuous
    {
        int secondsLeft = 0;

        ThreadTimeElapsed()
        {
            super("Elapsed Time Dialog Counter", 1000);
            // The countdown length is fixed at 30 here, independent of the timeout shown in the
            // message.
            secondsLeft = 30;
        }

        protected void performTask()
        {
            Runnable timeElapsed = new Runnable()
            {

                public void run()
                {
                    try
                    {
                        Object[] args =
                        {
                            new StringBuffer().append("").append(secondsLeft).toString()
                        };
                        String message =
                                MessageFormat.format(resources.getString("JDialogInactivityTimeout_Session_Will_Be_Closed"),
                                args);
                        countdownLabel.setText(message);

                        // Post-decrement tests the value just displayed: ticks show 30, 29 and so
                        // on down to 0, and on the tick showing 0 the test 0 <= 0 stops the timer
                        // and hides the dialog, which makes 31 ticks in all.
                        if (secondsLeft-- <= 0)
                        {
                            timer.stopThread();
                            setVisible(false);
                        }
                    }
                    catch (Exception ee)
                    {
                        /*
                         * Ignore errors
                         */
                    }
                }

            };
            SwingUtilities.invokeLater(timeElapsed);
        }
    }
}
