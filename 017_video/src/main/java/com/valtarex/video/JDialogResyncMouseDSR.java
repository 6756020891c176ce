/*
 * Shows a non-modal dialog with a red warning text in a scroll pane, a checkbox offering a PS2
 * keyboard/mouse reset, and OK and Cancel buttons. The constructor builds the layout through
 * jbInit and packs it. The title and checkbox text are filled in with BrandNaming names through
 * MessageFormat. OK sends session.cmdPS2Reset only when the checkbox is ticked, and both buttons
 * hide and dispose the dialog.
 */
package com.valtarex.video;

import com.valtarex.lib.gui.components.JWrappingLabel;
import com.valtarex.lib.gui.dialogs.JDialogCentered;
import com.valtarex.lib.util.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.text.MessageFormat;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

/**
 * This dialog warns about the mouse resync and asks the user whether to take the draconian action
 * of resetting the PS2 keyboard/mouse.
 */
public class JDialogResyncMouseDSR extends JDialogCentered
{
    static ResourceManager resources = ResourceManager.getManager("com.valtarex.video.Res");
    JPanel panel = new JPanel();
    JButton cancelButton = new JButton();
    JButton okButton = new JButton();
    JCheckBox resetMouseCheckBox = new JCheckBox();
    JWrappingLabel warningLabel = new JWrappingLabel();
    JScrollPane scrollPane = new JScrollPane();
    /**
     * Read by jbInit and by the OK handler, so it has to be set before jbInit runs.
     */
    ApplianceSession session;
    GridBagLayout layout = new GridBagLayout();

    public JDialogResyncMouseDSR(Frame frame, ApplianceSession sess)
    {
        // The false flag makes the dialog non-modal; the empty title is replaced in jbInit.
        super(frame, "", false);
        session = sess;
        try
        {
            // Resizing stays on through layout and pack and is switched off at the end of the
            // constructor, so the packed size becomes fixed.
            setResizable(true);
            jbInit();
            pack();
        }
        catch(Exception ex)
        {
            // Any failure while building is only printed; construction goes on to set the default
            // button and focus.
            ex.printStackTrace();
        }
        // Pressing Enter in the dialog triggers OK.
        getRootPane().setDefaultButton(okButton);
        okButton.requestFocus();
        setResizable(false);
    }

    public JDialogResyncMouseDSR()
    {
        this(null, null);
    }

    void jbInit() throws Exception
    {
        panel.setLayout(layout);
        // A single-slot argument array is shared by both MessageFormat patterns: {0} first
        // receives the appliance name for the title.
        Object o[] = new Object[1];
        o[0] = BrandNaming.getApplianceName(session.wasStartedFromCommandLine(), true);
        MessageFormat form = new MessageFormat(resources.getString("JDialogResyncMouseDSR_Mouse_Resync_Title"));
        setTitle(form.format(o));
        cancelButton.setText (resources.getString ("JDialogResyncMouseDSR_Cancel"));
        cancelButton.addActionListener(new ActionListener()
        {
            /**
             * This method gets called when the button is pressed.
             *
             * @param e the event received
             */
            @Override
            public void actionPerformed(ActionEvent e)
            {
                jButtonCancel_actionPerformed(e);
            }
        });
        okButton.setText(resources.getString ("JDialogResyncMouseDSR_OK"));
        okButton.addActionListener(new ActionListener()
        {
            /**
             * This method gets called when the button is pressed.
             *
             * @param e the event received
             */
            @Override
            public void actionPerformed(ActionEvent e)
            {
                jButtonOK_actionPerformed(e);
            }
        });
        // Overwriting the slot is harmless because the title has already been formatted; {0} in
        // the checkbox text now receives the server name.
        o[0] = BrandNaming.getServerName(session.wasStartedFromCommandLine(),
                                         true);
        form = new MessageFormat(resources.getString ("JDialogResyncMouseDSR_Reset_Mouse"));
        String s = form.format(o);
        resetMouseCheckBox.setText(s);
        warningLabel.setForeground(Color.red);
        warningLabel.setBackground(Color.white);
        warningLabel.setOpaque(true);
        warningLabel.setText(resources.getString("JDialogResyncMouseDSR_DSR_Mouse_Resync_Warning"));
        warningLabel.setLineWrap(true);
        // The 8 rows by 25 columns set the label's own preferred size, while the scroll pane's
        // 370x150 preferred size sets the visible area and a vertical bar appears only when the
        // text overflows.
        warningLabel.setRows(8);
        warningLabel.setColumns(25);
        scrollPane.getViewport().add(warningLabel, null);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setPreferredSize(new Dimension(370, 150));
        // Grid row 0 holds the warning across both columns, filling all spare space; row 1 holds
        // the checkbox; row 2 places OK in column 0 and Cancel in column 1.
        panel.add(scrollPane, new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0
                                                     , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(12, 12, 0, 11), 0, 0));
        panel.add(resetMouseCheckBox, new GridBagConstraints(0, 1, 2, 1, 0.5, 0.5
                                                             , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(17, 24, 0, 11), 0, 0));
        // OK's 0.5 horizontal weight gives its cell the extra width, and the EAST anchor keeps the
        // button beside Cancel.
        panel.add(okButton, new GridBagConstraints(0, 2, 1, 1, 0.5, 0.0
                                                   , GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(17, 12, 11, 0), 0, 0));
        panel.add(cancelButton, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
                                                       , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(17, 12, 11, 11), 0, 0));
        // The panel is placed in the SOUTH region of the content pane's BorderLayout.
        getContentPane().add(panel, BorderLayout.SOUTH);
    }

    void jButtonCancel_actionPerformed(ActionEvent e)
    {
        setVisible(false);
        // Hiding and then disposing releases the window's native resources; the dialog is not
        // reused afterward.
        dispose();
    }

    void jButtonOK_actionPerformed(ActionEvent e)
    {
        // The reset is sent only when the checkbox is ticked. An IOException is printed, and the
        // dialog still closes.
        if (resetMouseCheckBox.isSelected())
        {
            try
            {
                session.cmdPS2Reset();
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
            }
        }
        setVisible(false);
        dispose();
    }
}
