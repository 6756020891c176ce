/*
 * Dialog showing a status line, a running count of elapsed seconds and a Cancel button while a
 * connection is set up. A background thread started by the constructor ticks the count once a
 * second until the close flag is set, either by setCloseFlag or by reaching the timeout, which
 * also marks a login timeout. The dialog never closes itself. Callers poll wasCancelHit and
 * isLoginTimeOut, call setCloseFlag to stop the counter, and call terminate to hide and dispose
 * the window.
 */
package com.valtarex.vm;

import com.valtarex.lib.gui.dialogs.JDialogCentered;
import com.valtarex.lib.util.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class JDialogProgress extends JDialogCentered {
    static final  ResourceManager resources      = ResourceManager.getManager("com.valtarex.vm.Res");

    JPanel      topPanel      = new JPanel();
    JLabel      statusLabel   = new JLabel();
    JLabel      elapsedLabel  = new JLabel();
    JLabel      secondsLabel  = new JLabel();
    JButton     cancelButton  = new JButton();
    boolean     cancelHit     = false;
    boolean 	closeRequested =false;

    JPanel spacerPanel = new JPanel();
    JPanel mainPanel   = new JPanel();
    GridBagLayout layout = new GridBagLayout();
    Component strut;
    private int timeoutSeconds=0;
    private boolean bLoginTimedOut=false;

    public JDialogProgress(Frame parent, String szTitle, boolean arg2, int timeOutSeconds) {
        super(parent, szTitle, arg2);
        this.timeoutSeconds = timeOutSeconds;
        // Closing from the title bar leaves the window open; the listener only records a cancel
        // for the caller to poll.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        // Setup window event listeners
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                cancelHit = true;
            }
        });

        try {
            jbInit();
            statusLabel.setText(resources.getString("JDialogProgress_CONNECTING"));
            pack();
        } catch(Exception e) {
            e.printStackTrace();
        }

        // Update the elapsed time every second until the close flag is set
        new Thread(new Runnable() {public void run() {int count=0;
        	while (closeRequested==false){
        		secondsLabel.setText( "" + (count++) + " " + resources.getString("JDialogProgress_SECONDS"));
        		if (timeoutSeconds!=0 && count>=timeoutSeconds){ //if this is 0 then don't timeout
        			setCloseFlag();
        			bLoginTimedOut=true;
        		}
        		try {Thread.sleep(1000);} catch(InterruptedException e){continue;}
        	}
        }}).start();
    }

    /**
     * Timeout 0, so the counter runs until setCloseFlag is called.
     */
    public JDialogProgress(){
        this(null, "", false,0);
    }

    // Component initialization
    private void jbInit() throws Exception  {
        strut = Box.createHorizontalStrut(8);
        secondsLabel.setText("0 " + resources.getString("JDialogProgress_SECONDS"));
        mainPanel.setLayout(layout);
        cancelButton.setText(resources.getString("JDialogProgress_CANCEL"));

        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                cancelHit = true;
            }
        });

        setResizable(false);
        mainPanel.add(statusLabel, new GridBagConstraints(0, 0, 2, 1, 0.5, 0.0,
                    GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(12, 12, 0, 11), 0, 0));
        mainPanel.add(elapsedLabel, new GridBagConstraints(0, 1, 1, 1, 0.5, 0.0,
                    GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(12, 12, 0, 11), 0, 0));
        mainPanel.add(secondsLabel, new GridBagConstraints(1, 1, 1, 1, 0.5, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(12, 0, 0, 11), 0, 0));
        mainPanel.add(cancelButton, new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(12, 12, 11, 11), 0, 0));
        // The internal padding of 250 by 25 makes the empty row a fixed spacer that sets the
        // dialog's minimum size.
        mainPanel.add(strut, new GridBagConstraints(0, 2, 2, 1, 0.5, 0.5,
                    GridBagConstraints.CENTER, GridBagConstraints.NONE,
                    new Insets(0, 0, 0, 0), 250, 25));
        getContentPane().add(mainPanel, BorderLayout.CENTER);
        setTitle(resources.getString("JDialogProgress_INITIALIZING_CONNECTION"));
        elapsedLabel.setText(resources.getString("JDialogProgress_ELAPSED_TIME"));
    }
    public boolean isLoginTimeOut(){
    	return bLoginTimedOut;
    }    
    public boolean wasCancelHit(){
        return cancelHit;
    }
    /**
     * Only stops the elapsed-time thread; the dialog stays up until terminate.
     */
    public void setCloseFlag(){
    	closeRequested=true;
    }
    public void setStatus(String status) {
        try
        {
            // Re-runs the full layout setup, which also resets the seconds label to 0 and the
            // title until the next tick.
            jbInit();
            statusLabel.setText(status);
            pack();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    public void terminate() {
        setVisible(false);
        dispose();
    }
}
