/*
 * Lets the user power a session's server on, off or through a cycle. A background ThreadContinuous
 * polls the session's power state and updates a status label and which power buttons are enabled.
 * The constructor lays out the widgets with jbInit, adds window listeners and then starts the
 * poller. Each power button runs its session call on a new thread so the event thread never waits
 * on it. The poller writes the shared powerState field and passes the widget update to the event
 * thread with invokeLater, since Swing components must only be changed there.
 */
package com.valtarex.video;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.gui.dialogs.JDialogCentered;
import com.valtarex.lib.util.ResourceManager;
import com.valtarex.lib.util.ThreadContinuous;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

public class JDialogPowerControl extends JDialogCentered {
    static ResourceManager resources = ResourceManager.getManager("com.valtarex.video.Res");

    static String traceTag = "VideoViewerTrace";

    JPanel mainPanel = new JPanel();

    JPanel statusPanel = new JPanel();

    /**
     * Created inside jbInit, not at declaration, and given its title from the resources there.
     */
    TitledBorder statusBorder;

    JLabel statusLabel = new JLabel();

    JButton closeButton = new JButton();

    JPanel powerButtonsPanel = new JPanel();

    JLabel powerOffLabel = new JLabel();

    JLabel powerOnLabel = new JLabel();

    JButton powerOffButton = new JButton();

    JLabel powerCycleLabel = new JLabel();

    JButton powerCycleButton = new JButton();

    JButton powerOnButton = new JButton();

    GridBagLayout powerButtonsLayout = new GridBagLayout();

    GridBagLayout statusLayout = new GridBagLayout();

    GridBagLayout mainLayout = new GridBagLayout();

    GridBagLayout contentLayout = new GridBagLayout();

    /**
     * Supplied by the constructor; every power action and every poll goes through it.
     */
    ApplianceSession session;

    /**
     * Assigned near the end of the constructor. The Close button and both window listeners call
     * stopThread on it.
     */
    ThreadGetPowerStatus statusThread;

    /**
     * Starts at -1, which matches no case in the switch, so the widgets keep their initial state
     * until a recognised value arrives. It is written on the poller thread and read later inside
     * the invokeLater task, which therefore shows whatever value was stored last when it runs.
     */
    int powerState = -1;

    /**
     * Non-modal, so the constructor returns at once and the dialog keeps polling while the user
     * works in other windows.
     */
    public JDialogPowerControl(Frame parent, ApplianceSession session) {
        super(parent, "", false);
        Trace.logInfo(traceTag, "JDialogPowerControl.constructor");
        this.session = session;

        try {
            jbInit();
            pack();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Pressing Enter in the dialog fires the Close button.
        this.getRootPane().setDefaultButton(closeButton);

        // Polling starts after jbInit, so the labels and buttons it updates already exist. Every
        // way of closing stops it: the window's close control hides the dialog (windowClosing),
        // Escape and Close dispose it (windowClosed).
        addWindowListener(new java.awt.event.WindowAdapter() {

            public void windowClosing(java.awt.event.WindowEvent e) {
                statusThread.stopThread();
            }

            public void windowClosed(java.awt.event.WindowEvent e) {
                statusThread.stopThread();
            }
        });
        statusThread = new ThreadGetPowerStatus();
        statusThread.start();
    }

    /**
     * Passes null for both the parent frame and the session.
     */
    public JDialogPowerControl() {
        this(null, null);
    }

    /**
     * Builds three rows in mainPanel: the titled status panel, the power buttons panel and the
     * Close button. The power buttons panel holds icon buttons in column 0 and their labels in
     * column 1, in rows for on, off and cycle.
     */
    private void jbInit() throws Exception {
        statusBorder = new TitledBorder("");
        mainPanel.setLayout(mainLayout);
        getContentPane().setLayout(contentLayout);
        statusPanel.setBorder(statusBorder);
        statusPanel.setRequestFocusEnabled(false);
        statusPanel.setLayout(statusLayout);
        statusBorder.setTitle(resources.getString("JDialogPowerControl_Power_Status_Title"));
        statusLabel.setRequestFocusEnabled(false);
        // Shown until the first poll returns a recognised state.
        statusLabel.setText(resources.getString("JDialogPowerControl_Power_Status_Retrieving"));
        closeButton.setText(resources.getString("JDialogPowerControl_Close"));
        closeButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                jButtonClose_actionPerformed(e);
            }
        });
        powerButtonsPanel.setLayout(powerButtonsLayout);
        powerOffLabel.setRequestFocusEnabled(false);
        powerOffLabel.setText(resources.getString("JDialogPowerControl_Power_Off_The_Server"));
        powerOnLabel.setRequestFocusEnabled(false);
        powerOnLabel.setText(resources.getString("JDialogPowerControl_Power_On_The_Server"));
        // Minimum, maximum and preferred sizes are all 32 by 32, so the layout cannot stretch or
        // shrink the icon buttons.
        powerOffButton.setMaximumSize(new Dimension(32, 32));
        powerOffButton.setMinimumSize(new Dimension(32, 32));
        powerOffButton.setPreferredSize(new Dimension(32, 32));
        // The image path is resolved relative to this class's package through getResource.
        powerOffButton.setIcon(new ImageIcon(JDialogPowerControl.class
                .getResource("images/poweroff.gif")));
        powerOffButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                jButtonPowerOff_actionPerformed(e);
            }
        });
        powerCycleLabel.setRequestFocusEnabled(true);
        powerCycleLabel.setToolTipText("");
        powerCycleLabel.setText(resources.getString("JDialogPowerControl_Power_Cycle_The_Server"));
        powerCycleButton.setMaximumSize(new Dimension(32, 32));
        powerCycleButton.setMinimumSize(new Dimension(32, 32));
        powerCycleButton.setPreferredSize(new Dimension(32, 32));
        powerCycleButton.setIcon(new ImageIcon(JDialogPowerControl.class
                .getResource("images/powercycle.gif")));
        powerCycleButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                jButtonPowerCycle_actionPerformed(e);
            }
        });
        powerOnButton.setMaximumSize(new Dimension(32, 32));
        powerOnButton.setMinimumSize(new Dimension(32, 32));
        powerOnButton.setPreferredSize(new Dimension(32, 32));
        powerOnButton.setIcon(new ImageIcon(JDialogPowerControl.class
                .getResource("images/poweron.gif")));
        powerOnButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                jButtonPowerOn_actionPerformed(e);
            }
        });
        setTitle(resources.getString("JDialogPowerControl_Power_Control_"));
        getContentPane().add(mainPanel,
                new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets(0, -2, 0, 5), 0, 5));
        // The grid rows run on (0), off (1), cycle (2). Each label sits beside its button in
        // column 1 and is anchored west.
        powerButtonsPanel.add(powerOnButton, new GridBagConstraints(0, 0, 1, 1,
                0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(10, 11, 0, 0), 0, 0));
        powerButtonsPanel.add(powerOffButton, new GridBagConstraints(0, 1, 1,
                1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(7, 11, 0, 0), 0, 0));
        powerButtonsPanel.add(powerOffLabel, new GridBagConstraints(1, 1, 1, 1,
                0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(7, 10, 0, 16), 19, 17));
        powerButtonsPanel.add(powerOnLabel, new GridBagConstraints(1, 0, 1, 1,
                0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(10, 10, 0, 16), 23, 11));
        powerButtonsPanel.add(powerCycleButton, new GridBagConstraints(0, 2, 1,
                1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(6, 11, 21, 0), 0, 0));
        powerButtonsPanel.add(powerCycleLabel, new GridBagConstraints(1, 2, 1,
                1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(10, 10, 21, 16), 15, 10));
        // The left inset of 135 pushes the Close button towards the right of its row.
        mainPanel.add(closeButton, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0,
                135, 24, 11), 16, 6));
        mainPanel.add(statusPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(
                        17, 19, 0, 11), -1, 0));
        statusPanel.add(statusLabel, new GridBagConstraints(0, 0, 1, 1, 0.0,
                0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(4, 4, 9, 0), 113, 10));
        mainPanel.add(powerButtonsPanel, new GridBagConstraints(0, 1, 1, 1,
                1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 19, 0, 11), -7, 0));
    }

    /**
     * Starts a new thread for each click, so a slow session call cannot freeze the dialog. The
     * button states change only when a later poll reports the new power state.
     */
    void jButtonPowerOff_actionPerformed(ActionEvent e) {
        Trace.logInfo(traceTag, "JDialogPowerControl.jButtonPowerOff_actionPerformed");
        new Thread(new Runnable() {

            public void run() {
                session.setPowerOff();
            }
        }).start();
    }

    void jButtonPowerOn_actionPerformed(ActionEvent e) {
        Trace.logInfo(traceTag, "JDialogPowerControl.jButtonPowerOn_actionPerformed");
        new Thread(new Runnable() {

            public void run() {
                session.setPowerOn();
            }
        }).start();
    }

    void jButtonPowerCycle_actionPerformed(ActionEvent e) {
        Trace.logInfo(traceTag, "JDialogPowerControl.jButtonPowerCycle_actionPerformed");
        new Thread(new Runnable() {

            public void run() {
                session.setPowerCycle();
            }
        }).start();
    }

    /**
     * Stops the poller before disposing. Disposing also fires windowClosed, which calls stopThread
     * a second time.
     */
    void jButtonClose_actionPerformed(ActionEvent e) {
        statusThread.stopThread();
        setVisible(false);
        dispose();
    }

    /**
     * Inner class, so it reads the dialog's session and writes its powerState and widgets
     * directly.
     */
    class ThreadGetPowerStatus extends ThreadContinuous {

        ThreadGetPowerStatus() {
            // Passes an empty name and 1000L to ThreadContinuous.
            super("", 1000L);
            Trace.logInfo(traceTag, "JDialogPowerControl.ThreadGetPowerStatus constructor");
        }

        /**
         * Fetches the state on this background thread, so a slow session call never runs on the
         * event thread.
         */
        protected void performTask() {
            powerState = session.getPowerState();
            Trace.logInfo(traceTag, "JDialogPowerControl.ThreadGetPowerStatus m_nPowerState="
                    + powerState);
            // set the components in proper state depending upon the value.
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    // 1 means on: only off and cycle are enabled. 2 means off: only on is enabled.
                    // 3 means cycling: all three are disabled. 4 (mixed) and 0 (unknown) enable
                    // all three. Any other value, such as the initial -1, changes nothing.
                    switch (powerState) {
                        case 1:
                            statusLabel.setText(resources.getString("JDialogPowerControl_Power_Status_On"));
                            powerOnButton.setEnabled(false);
                            powerOffButton.setEnabled(true);
                            powerCycleButton.setEnabled(true);
                            break;
                        case 2:
                            statusLabel.setText(resources.getString("JDialogPowerControl_Power_Status_Off"));
                            powerOnButton.setEnabled(true);
                            powerOffButton.setEnabled(false);
                            powerCycleButton.setEnabled(false);
                            break;
                        case 4:
                            statusLabel.setText(resources.getString("JDialogPowerControl_Power_Status_Mixed"));
                            powerOnButton.setEnabled(true);
                            powerOffButton.setEnabled(true);
                            powerCycleButton.setEnabled(true);
                            break;
                        case 3:
                            statusLabel.setText(resources.getString("JDialogPowerControl_Power_Status_Cycling"));
                            powerOnButton.setEnabled(false);
                            powerOffButton.setEnabled(false);
                            powerCycleButton.setEnabled(false);
                            break;
                        case 0:
                            statusLabel.setText(resources.getString("JDialogPowerControl_Power_Status_Unknown"));
                            powerOnButton.setEnabled(true);
                            powerOffButton.setEnabled(true);
                            powerCycleButton.setEnabled(true);
                            break;
                    }
                }
            });
        }
    }
}
