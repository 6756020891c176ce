/*
 * Builds a dialog that tells the user a preemption on the given chassis device is pending, shows
 * the timeout as text and fills a progress bar as time passes, and records cancel requests for a
 * caller to poll. Closing the window, clicking Cancel and doEscape each only set cancelRequested,
 * and checkCancelButton reads and clears it, so nothing here hides the dialog. Showing the dialog
 * starts a ThreadTimeElapsed whose ticks update the bar on the Swing event thread. Hiding the
 * dialog stops that thread, and the thread also stops itself and clears elapsedTimer once the bar
 * passes its maximum or when PanelToolbar.abortFlag is nonzero.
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

public class JDialogWaitingForPreemption extends JDialogCentered implements InterfaceElapsedTimeDialog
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
     * Set by the close box, the Cancel button and doEscape, and cleared only by checkCancelButton,
     * so a request stays pending until the caller polls for it.
     */
    private boolean cancelRequested = false;
    
    /**
     * Non-null while a counter thread runs for this dialog; setVisible sets and clears it, and the
     * thread clears it itself when it finishes.
     */
    ThreadTimeElapsed elapsedTimer = null;

	public JDialogWaitingForPreemption(Frame frame, String chassisDevice, boolean rejectsPreemption, int timer)
    {
        super(frame, "", false);
        try
        {
            jbInit(chassisDevice, rejectsPreemption, timer);
            pack();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        // Done after the try so Enter still triggers Cancel even when building the layout threw
        // and only the stack trace was printed.
        getRootPane().setDefaultButton(cancelButton);
    }

    public JDialogWaitingForPreemption()
    {
        // Null owner, empty device name and timer 0, so the progress bar's range is 0 to 0.
        this(null, "", false, 0);
    }

    public int getDialogTime()
	{
    	return 0;
	}

    private void jbInit(String chassisDevice, boolean rejectsPreemption, int timer) throws Exception
    {
        messagePanel.setLayout(messagePanelLayout);
        // The close box must not dispose the dialog: the listener below only flags a cancel and
        // leaves hiding to the caller.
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
        messageText.setBackground(UIManager.getColor("Button.background"));
        messageText.setEditable(false);
        // The pane only displays text; it cannot be edited and is skipped by keyboard focus.
        messageText.setFocusable(false);
        
        String s;
        Object aobj[];
        if (rejectsPreemption)
        {
            // The device name is the single argument formatted into the localized message.
            aobj = new Object[1];
            aobj[0] = chassisDevice;
	        s = resourceManager.getString("JDialogWaitingForPreemption_WAITING_FOR_PREEMPTION_CAN_REJECT"); //$NON-NLS-1$
            s = MessageFormat.format(s, aobj);
            messageText.setText(s);
	        s = resourceManager.getString("JDialogWaitingForPreemption_WAITING_FOR_PREEMPTION_CAN_REJECT_TITLE");
	        setTitle(s);
        }
        // When rejectsPreemption is false only this block runs; when it is true and abortFlag is
        // nonzero both blocks run, and this block's text and title replace those set above.
        if (!rejectsPreemption || com.valtarex.video.PanelToolbar.abortFlag != 0)
        {
            aobj = new Object[1];
            aobj[0] = chassisDevice;
	        s = resourceManager.getString("JDialogWaitingForPreemption_WAITING_FOR_PREEMPTION"); //$NON-NLS-1$
            s = MessageFormat.format(s, aobj);
            messageText.setText(s);
	        s = resourceManager.getString("JDialogWaitingForPreemption_WAITING_FOR_PREEMPTION_TITLE"); //$NON-NLS-1$
	        setTitle(s);
        }

        progressBar.setToolTipText("");
        progressBar.setString("0%");
        // Percent text is not painted, so the "0%" string set above is not displayed.
        progressBar.setStringPainted(false);
        progressBar.setMinimum(0);
        // The bar counts ticks up to timer; for timer 30 it runs from 0 to 30.
        progressBar.setMaximum(timer);
        progressBar.setValue(0);
        buttonPanel.setLayout(buttonPanelLayout);
        cancelLabel.setHorizontalAlignment(SwingConstants.CENTER);
        cancelLabel.setText(resourceManager.getString("JDialogWaitingForPreemption_PREEMPTION_CANCEL")); //$NON-NLS-1$
        cancelButton.setText(resourceManager.getString("JDialogWaitingForPreemption_Cancel")); //$NON-NLS-1$
        cancelButton.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent actionevent)
            {
                jButtonCancel_actionPerformed(actionevent);
            }
        });
        timeoutText.setBackground(UIManager.getColor("Button.background"));
        timeoutText.setEditable(false);
        s = "";
        // timer is handed over as a String so MessageFormat inserts it unchanged; as an Integer it
        // would be number-formatted, e.g. 1500 shown as 1,500 in an English locale.
        s = s.concat(String.valueOf(timer));
        aobj = new Object[1];
        aobj[0] = s;
        s = resourceManager.getString("JDialogWaitingForPreemption_PREEMPTION_TIMEOUT"); //$NON-NLS-1$
        s = MessageFormat.format(s, aobj);
        timeoutText.setText(s);
        timeoutText.setFocusable(false);
        // Anchor 10 is CENTER and fill 1 is BOTH. gridy, not the order of the add calls, sets the
        // rows: message at 0, timeout text at 1, progress bar at 2. The last two arguments are
        // internal padding added to each component's minimum size.
        getContentPane().add(messagePanel, new GridBagConstraints(0, 0, 1, 1, 1.0D, 1.0D, 10, 1, new Insets(10, 10, 0, 3), 1, 4));
        messagePanel.add(messageText, new GridBagConstraints(0, 0, 1, 1, 1.0D, 1.0D, 10, 1, new Insets(18, 14, 0, 24), -16, 13));
        messagePanel.add(progressBar, new GridBagConstraints(0, 2, 1, 1, 0.0D, 0.0D, 10, 1, new Insets(9, 14, 23, 24), 197, 1));
        messagePanel.add(timeoutText, new GridBagConstraints(0, 1, 1, 1, 1.0D, 1.0D, 10, 1, new Insets(0, 14, 0, 24), 178, 5));
        getContentPane().add(buttonPanel, new GridBagConstraints(0, 1, 1, 1, 1.0D, 1.0D, 10, 1, new Insets(9, 4, 6, 3), 0, 0));
        // Anchor 17 is WEST and fill 0 is NONE; the equal 145-pixel side insets on the button
        // below keep it narrow and centred under the label.
        buttonPanel.add(cancelLabel, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 17, 0, new Insets(10, 0, 0, 4), 56, 9));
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
        // Because the flag is read and then cleared, each request is reported to one call only.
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
     * Only one counter is started per showing: if elapsedTimer is already set the dialog is just
     * shown. Otherwise a new counter starts, and if abortFlag is nonzero at that moment control
     * falls through to the hide path, which stops and clears that counter before the dialog is
     * shown. Hiding stops and clears any counter, so a later show counts from zero again.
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
		// Escape is treated the same as Cancel and the close box.
		cancelRequested = true;
        return(false);//do not just dispose this dialog from JDialogCentered, handle this action above.
	}
	/**
	 * Counter thread: each performTask call queues one update onto the Swing event thread, so
	 * elapsedSeconds and the progress bar are changed only there.
	 */
	static class ThreadTimeElapsed extends ThreadContinuous
	{
		int elapsedSeconds = 0;
		private final JDialogWaitingForPreemption dialog;
	    ThreadTimeElapsed(JDialogWaitingForPreemption jdialogwaitingforpreemption)
	    {
	        // The thread name and 1000 go to ThreadContinuous, which decides how often performTask
	        // runs.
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
						// With maximum 30, values 0 through 30 are set over 31 updates; on the
						// next update elapsedSeconds is 31, so the thread stops. With abortFlag
						// nonzero the first update sets 0 and then stops.
						if (elapsedSeconds <= dialog.progressBar.getMaximum())
						{
							dialog.progressBar.setValue(elapsedSeconds++);
							if (com.valtarex.video.PanelToolbar.abortFlag==0){
								return;
								}
						}
						// Stopping here and clearing dialog.elapsedTimer lets a later
						// setVisible(true) start a fresh counter.
						ThreadTimeElapsed.this.stopThread();
						dialog.elapsedTimer = null;
					}
					catch(Exception e){}//Assume that dialog closed on us
				}
			});
		}
	}
}
