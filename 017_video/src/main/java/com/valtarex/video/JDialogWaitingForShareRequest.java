/*
 * Shows a dialog saying a share request for the given chassis device is pending, with the timeout
 * written out and a progress bar that fills as ticks pass, and keeps a cancel flag for a caller to
 * poll. The close box, the Cancel button and doEscape only set cancelRequested, and
 * checkCancelButton returns it and resets it, so the dialog is never hidden from inside this
 * class. setVisible(true) starts a ThreadTimeElapsed that advances the bar on the Swing event
 * thread. setVisible(false) stops it, and the thread stops itself once the bar passes its maximum
 * or PanelToolbar.abortFlag is nonzero, clearing elapsedTimer.
 */
package com.valtarex.video;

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
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class JDialogWaitingForShareRequest extends JDialogCentered implements InterfaceElapsedTimeDialog
{
	static final ResourceManager resourceManager = ResourceManager.getManager("com.valtarex.video.Res");
    JPanel messagePanel = new JPanel();
    JTextPane messageText = new JTextPane();
    JProgressBar progressBar = new JProgressBar();
    JPanel buttonPanel = new JPanel();
    JLabel cancelLabel = new JLabel();
    JButton cancelButton = new JButton();
    JTextPane timeoutText = new JTextPane();
    GridBagLayout buttonPanelLayout = new GridBagLayout();
    GridBagLayout messagePanelLayout = new GridBagLayout();
    GridBagLayout contentPaneLayout = new GridBagLayout();
    /**
     * Raised by close, Cancel or Escape and lowered only when checkCancelButton reads it, so one
     * request is held until polled.
     */
    private boolean cancelRequested = false;
    
    /**
     * Holds the running counter, or null; checked by setVisible so showing twice does not start a
     * second thread.
     */
    ThreadTimeElapsed elapsedTimer = null;

	public JDialogWaitingForShareRequest( Frame frame, String chassisDevice, int timer )
    {
        super( frame, "", false); //$NON-NLS-1$
		try
		{
			jbInit(chassisDevice, timer);
			pack();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }

        // Placed after the try so Enter maps to Cancel even if layout setup failed and its
        // exception was only printed.
        getRootPane().setDefaultButton(cancelButton);
    }

    public JDialogWaitingForShareRequest()
    {
        // A null owner, empty device and timer 0 give a progress bar whose minimum and maximum are
        // both 0.
        this( null, "", 0); //$NON-NLS-1$
    }

    public int getDialogTime()
	{
    	return 0;
	}

    private void jbInit(String chassisDevice, int timer) throws Exception
    {
    	
        messagePanel.setLayout(messagePanelLayout);
        // Closing the window does not dispose it; the listener below just records a cancel
        // request.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        setResizable(false);
        getContentPane().setLayout(contentPaneLayout);
        addWindowListener(new WindowAdapter()
        {

            public void windowClosing(WindowEvent windowevent)
            {
                cancelRequested = true;
            }
        });
        messageText.setBackground(UIManager.getColor("Button.background")); //$NON-NLS-1$
        messageText.setEditable(false);
        messageText.setFocusable(false);

        String s;
        Object aobj[];

        aobj = new Object[1];
        // The device name is the one argument formatted into the localized message.
        aobj[0] = chassisDevice;
        s = resourceManager.getString("JDialogWaitingForShareRequest_WAITING_FOR_SHARE_REQUEST"); //$NON-NLS-1$
        s = MessageFormat.format(s, aobj);
        messageText.setText(s);
        s = resourceManager.getString("JDialogWaitingForShareRequest_WAITING_FOR_SHARE_REQUEST_TITLE"); //$NON-NLS-1$
        setTitle(s);

        progressBar.setToolTipText(""); //$NON-NLS-1$
        progressBar.setString("0%"); //$NON-NLS-1$
        progressBar.setStringPainted(false);
        progressBar.setMinimum(0);
        // For timer 45 the bar spans 0 to 45 ticks.
        progressBar.setMaximum(timer);
        progressBar.setValue(0);
        buttonPanel.setLayout(buttonPanelLayout);
        cancelLabel.setHorizontalAlignment(SwingConstants.CENTER);
        cancelLabel.setText(resourceManager.getString("JDialogWaitingForShareRequest_SHARE_REQUEST_CANCEL")); //$NON-NLS-1$
        cancelButton.setText(resourceManager.getString("JDialogWaitingForShareRequest_Cancel")); //$NON-NLS-1$
        cancelButton.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent actionevent)
            {
                jButtonCancel_actionPerformed(actionevent);
            }
        });
        timeoutText.setBackground(UIManager.getColor("Button.background")); //$NON-NLS-1$

        timeoutText.setEditable(false);

        s = ""; //$NON-NLS-1$

        // The number is turned into a String first, so MessageFormat places it as typed rather
        // than applying number formatting with grouping separators.
        s = s + String.valueOf(timer);

        aobj = new Object[1];
        aobj[0] = s;
        s = resourceManager.getString("JDialogWaitingForShareRequest_SHARE_REQUEST_TIMEOUT"); //$NON-NLS-1$
        s = MessageFormat.format(s, aobj);

        timeoutText.setText(s);
        timeoutText.setFocusable(false);

        // gridy sets the vertical order (message 0, timeout text 1, progress bar 2) regardless of
        // add order; anchor 10 is CENTER, fill 1 is BOTH, and the final two values are internal
        // padding.
        getContentPane().add(messagePanel, new GridBagConstraints(0, 0, 1, 1, 1.0D, 1.0D, 10, 1, new Insets(10, 10, 0, 3), 1, 4));
        messagePanel.add(messageText, new GridBagConstraints(0, 0, 1, 1, 1.0D, 1.0D, 10, 1, new Insets(18, 14, 0, 24), -16, 13));
        messagePanel.add(progressBar, new GridBagConstraints(0, 2, 1, 1, 0.0D, 0.0D, 10, 1, new Insets(9, 14, 23, 24), 197, 1));
        messagePanel.add(timeoutText, new GridBagConstraints(0, 1, 1, 1, 1.0D, 1.0D, 10, 1, new Insets(0, 14, 0, 24), 178, 5));
        getContentPane().add(buttonPanel, new GridBagConstraints(0, 1, 1, 1, 1.0D, 1.0D, 10, 1, new Insets(9, 4, 6, 3), 0, 0));
        buttonPanel.add(cancelLabel, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 17, 0, new Insets(10, 0, 0, 4), 56, 9));
        // Anchor 10 is CENTER and fill 0 is NONE; the 145-pixel left and right insets fix the
        // button's width around its text.
        buttonPanel.add(cancelButton, new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(10, 145, 3, 145), 36, 4));

    }

    /**
     * Function checks whether the Cancel button has been pushed.  If the button
     * was pushed, then the flag that records that is cleared, and true is returned.
     * If the button was not pushed, then false is returned.
     *
     * @return A boolean which is true if the Cancel was pushed, and false otherwise.
     */
    public boolean checkCancelButton()
    {
        boolean returnValue = cancelRequested;
        cancelRequested = false;
        return(returnValue);
    }

    /**
     * Function sets the state of the cancel button in the dialog. True enables the
     * button, and false disables it.
     *
     * @param enableState - which is true if the button should be enabled, and
     *                      false if it should be disabled.
     */
    public void setEnableCancelButton(boolean enableState)
    {
        cancelButton.setEnabled(enableState);
    }

    /**
     * If a counter already exists the dialog is only shown. Otherwise a counter is started, and
     * when abortFlag is nonzero the code drops into the hide path, stopping and clearing that
     * counter before showing. Hiding always discards any counter, so the next show begins a new
     * count.
     */
    public void setVisible(boolean visibility)
    {
        if (visibility)
        {
            if (elapsedTimer != null)
            {
                super.setVisible(visibility);
                return;
            }
            elapsedTimer = new ThreadTimeElapsed(this);
            elapsedTimer.start();
            if (com.valtarex.video.PanelToolbar.abortFlag==0)
            {
            	super.setVisible(visibility);
                return;
            }
        }
        if (elapsedTimer != null)
        {
            elapsedTimer.stopThread();
            elapsedTimer = null;
        }
        super.setVisible(visibility);
    }

   void jButtonCancel_actionPerformed(ActionEvent actionEvent)
    {
        cancelRequested = true;
    }

	public boolean doEscape()
	{
		// Escape sets the same flag as Cancel and the close box.
		cancelRequested = true;
	    return(false);//do not just dispose this dialog from JDialogCentered, handle this action above.
	}
	/**
	 * Each performTask call posts one update to the Swing event thread, where elapsedSeconds is
	 * read and incremented and the bar is set.
	 */
	static class ThreadTimeElapsed extends ThreadContinuous
	{
		int elapsedSeconds = 0;
		private final JDialogWaitingForShareRequest dialog;
	    ThreadTimeElapsed(JDialogWaitingForShareRequest jdialogwaitingforpreemption)
	    {
	        // The name and 1000 are passed to ThreadContinuous, which controls when performTask is
	        // called.
	        super("Elapsed Time Dialog Counter",1000); //$NON-NLS-1$
	        dialog = jdialogwaitingforpreemption;
	        elapsedSeconds = 0;
	    }

		protected void performTask()
		{

			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					try
					{
						// With maximum 0, the first update sets 0 and makes elapsedSeconds 1; the
						// second finds 1 > 0 and stops. A nonzero abortFlag ends the counter right
						// after its first update.
						if (elapsedSeconds <= dialog.progressBar.getMaximum())
						{
							dialog.progressBar.setValue(elapsedSeconds++);
							if (com.valtarex.video.PanelToolbar.abortFlag==0){
								return;
								}
						}
						// Clearing dialog.elapsedTimer lets the next setVisible(true) start a new
						// counter.
						ThreadTimeElapsed.this.stopThread();
						dialog.elapsedTimer = null;
					}
					catch(Exception e){}//Assume that dialog closed on us
				}
			});
		}
	}
}
