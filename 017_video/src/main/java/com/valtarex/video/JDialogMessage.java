/*
 * Shows a message in a dialog with the look and feel's information icon next to wrapping text and
 * one OK button. Every public constructor builds the same layout through jbInit, packs it and
 * calls setVisible. The message constructor leaves the dialog up until OK or Escape hides and
 * disposes it. The other two constructors hide and dispose it straight after showing it, and one
 * of them calls SessionManager with a device ID while it is shown.
 */
package com.valtarex.video;

import com.valtarex.lib.gui.components.JWrappingLabel;
import com.valtarex.lib.gui.dialogs.JDialogCentered;
import com.valtarex.lib.util.ResourceManager;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class JDialogMessage extends JDialogCentered {
    /**
     * Shared by all instances; only the OK button's caption is read from it here.
     */
    static ResourceManager resources = ResourceManager.getManager("com.valtarex.video.Res");
    static String traceTag = "VideoViewerTrace.JDialogMessage";

    JPanel messagePanel = new JPanel();

    JPanel buttonPanel = new JPanel();

    JWrappingLabel messageLabel = new JWrappingLabel();

    JButton okButton = new JButton();

    /**
     * Takes the icon from the current look and feel's defaults when the dialog is built, so it
     * matches the platform's option panes.
     */
    JLabel iconLabel = new JLabel(
            UIManager.getDefaults().getIcon("OptionPane.informationIcon"));

    GridBagLayout messagePanelLayout = new GridBagLayout();

    GridBagLayout buttonPanelLayout = new GridBagLayout();

    GridBagLayout contentLayout = new GridBagLayout();

    /**
     * Only the first constructor stores the caller's text here; the others keep the empty default.
     */
    private String message = "";

    /**
     * Gives the label a 550 by 300 size before packing, then shows the dialog last. For a modal
     * dialog, setVisible blocks, so this constructor returns only after OK or Escape closes it.
     */
    public JDialogMessage(Frame parent, String message, boolean modal,
            String title) {
        super(parent, title, modal);

        this.message = message;

        try {

            jbInit(parent, message, title, 550, 300);
            pack();
        }

        catch (Exception e) {
            e.printStackTrace();
        }

        // The dialog will not take keyboard focus from its parent when it appears.
        this.setFocusableWindowState(false);
        this.setFocusable(false);
        this.setModal(modal);
        setVisible(true);
    }

    /**
     * Builds an empty 20 by 20 dialog, shows it while SessionManager is called with the device ID
     * and true, then hides and disposes it.
     */
    public JDialogMessage(Frame parent, String message, String sMessageDevice,
            boolean modal, String title) {
        super(parent, title, modal);

        try {
            jbInit(parent, "", title, 20, 20);
            pack();
        }

        catch (Exception e) {
            e.printStackTrace();
        }
        setVisible(true);
        this.setModal(modal);
        SessionManager.isThisVMDeviceIDSessionRunning(sMessageDevice, true);
        setVisible(false);
        this.dispose();
    }

    /**
     * Shows an empty dialog and disposes it straight away, so it is never used after construction.
     */
    public JDialogMessage(Frame parent, boolean modal) {
        super(parent, "", modal);
        try {
            jbInit(parent, "", "", 20, 20);
            pack();
        }

        catch (Exception e) {
            e.printStackTrace();
        }
        setVisible(true);
        this.setModal(modal);
        setVisible(false);
        this.dispose();
    }

    /**
     * Lays out the message panel in row 0 and the button panel in row 1, spanning two columns.
     * Inside the message panel, the icon sits west in column 0 and the label in column 1.
     */
    private void jbInit(Frame parent, String message, String title,
            int iSizeWidth, int iSizeHeight) throws Exception {
        getContentPane().setLayout(contentLayout);
        this.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(KeyEvent e) {
                this_keyTyped(e);
            }
        });
        messagePanel.setLayout(messagePanelLayout);

        messageLabel.setText(message);
        messageLabel.setAlignmentX((float) 2.0);
        // The wrapping label gets 5 rows and 1 column.
        messageLabel.setRows(5);
        messageLabel.setColumns(1);
        buttonPanel.setLayout(buttonPanelLayout);

        okButton.setText(resources.getString("JDialogAbout_OK"));
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonOK_actionPerformed(e);
            }
        });

        setResizable(false);
        this.setTitle(title);
        // Set before pack so that pack starts from this size; the two short-lived constructors
        // pass 20 by 20.
        messageLabel.setSize(iSizeWidth, iSizeHeight);
        this.getContentPane().add(
                messagePanel,
                new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets(4, 1, 0, 0), 0, 0));
        this.getContentPane().add(
                buttonPanel,
                new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets(0, 1, 0, 0), 0, 0));
        buttonPanel.add(
                okButton,
                new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.NONE,
                        new Insets(4, 0, 4, 0), 0, 0));
        messagePanel.add(iconLabel, new GridBagConstraints(0, 0, 1, 1, 1.0,
                0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(4, 15, 4, 15), 0, 0));

        messagePanel.add(messageLabel, new GridBagConstraints(1, 0, 1, 1, 1.0,
                0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(20, 4, 0, 0), 0, 0));
    }

    /**
     * Modal, with no parent frame and empty text.
     */
    public JDialogMessage() {
        this(null, "", true, "");
    }

    void jButtonOK_actionPerformed(ActionEvent e) {
        setVisible(false);
        dispose();
    }

    void this_keyTyped(KeyEvent e) {
        // VK_ESCAPE has the value 27, which is also the Escape character code, so comparing it
        // with the typed character detects Escape.
        if (e.getKeyChar() == KeyEvent.VK_ESCAPE) {
            setVisible(false);
            dispose();
        }

    }

}
