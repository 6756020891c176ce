/*
 * Shows a modeless notice that tells the user which key ends single cursor full screen mode, with
 * checkboxes for keeping the toolbar in that mode and for not showing the notice again. The
 * constructor builds the widgets in jbInit, which reads the session's persistent data once to pick
 * the key name and the toolbar checkbox's starting state. Toggling the boxes saves nothing; only
 * the OK handler copies both checkbox states back into the session's persistent data before
 * closing. The session passed to the constructor is therefore needed both while building and when
 * OK is pressed.
 */
package com.valtarex.video;

import com.valtarex.lib.gui.dialogs.JDialogCentered;
import com.valtarex.lib.util.ResourceManager;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 *  This class shows the instructions and key commands for terminating
 *  single cursor full screen mode.
 *
 *  This dialog is modeless. It may be disabled via the
 *  dontShowDlgSingleCursorFullScreen preference option.
 */
public class JDialogSingleCursorFullScreen extends JDialogCentered
{

    /**
     * Shared by all instances; every visible string, including the key cap names, is looked up in
     * this bundle by key.
     */
    static ResourceManager resources = ResourceManager.getManager("com.valtarex.video.Res");
    
    // outer panel seperates the toolbar and don't-show-again checkboxes from other dialog items
    JPanel mainPanel = new JPanel();
    // inner panels support each category of dialog information
    JPanel messagePanel = new JPanel();
    JPanel checkboxPanel = new JPanel();
    JPanel buttonPanel = new JPanel();
    
    // display instructions
    JLabel instructionLabel = new JLabel();    
    // determines if toolbar is visible in single cursor full screen mode
    JCheckBox toolbarCheckBox = new JCheckBox();
    // prevents the dlg from displaying again
    JCheckBox dontShowAgainCheckBox = new JCheckBox();
    
    JButton okButton = new JButton();
    
    /**
     * Each layout instance is set on exactly one container in jbInit, one per panel.
     */
    GridBagLayout buttonLayout = new GridBagLayout();
    GridBagLayout checkboxLayout = new GridBagLayout();
    GridBagLayout messageLayout = new GridBagLayout();
    GridBagLayout mainLayout = new GridBagLayout();
    
    /**
     * Set once in the constructor and read both in jbInit and again by the OK handler, so it must
     * be non-null for either to work.
     */
    ApplianceSession session;
    
    public JDialogSingleCursorFullScreen(Frame frame, ApplianceSession sess)
    {
        // The false argument makes the dialog modeless, so the caller carries on at once and the
        // dialog closes itself from its OK handler; jbInit replaces the empty title.
        super(frame, "", false);
        session = sess;
        try
        {
            // jbInit runs before pack so the preferred size is computed from the finished layout;
            // an exception from either is only printed.
            jbInit();
            pack();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }      
        // Makes Enter fire the OK button, which saves the options and closes the dialog.
        getRootPane().setDefaultButton(okButton);
    }
    
    
    public JDialogSingleCursorFullScreen()
    {
        this(null,null);
    }
    

    private void jbInit()
    throws Exception
    {
        mainPanel.setLayout(mainLayout);
        setTitle(resources.getString("JDialogSingleCursorFullScreen_SINGLE_CURSOR_MODE_EXIT_TITLE"));
        messagePanel.setLayout(messageLayout);
        checkboxPanel.setLayout(checkboxLayout);
        buttonPanel.setLayout(buttonLayout);
        instructionLabel.setHorizontalAlignment(SwingConstants.LEADING);
        
        // Read once here: the terminate key chooses the key cap name, and the stored toolbar flag
        // seeds the toolbar checkbox.
        ApplianceSessionInfo ref = session.getPersistentDataReference();
        // translate the USB usage code of the terminate key into a key cap name
        // (58-69 are F1-F12, 70 is Print Screen, 72 is Pause)
        int key = ref.getSingleCursorTerminateKey().getUsbCode();
        String sKey = "";

        // Only the listed codes map to a key cap resource; any other code leaves sKey unchanged,
        // and the message is still formatted with it.
        switch (key)
        {
            case 58:
                sKey = resources.getString("JDialogSingleCursorFullScreen_KEYCAP_F1");
                break;
            
            case 59:
                sKey = resources.getString("JDialogSingleCursorFullScreen_KEYCAP_F2");
                break;
            
            case 60:
                sKey = resources.getString("JDialogSingleCursorFullScreen_KEYCAP_F3");
                break;
            
            case 61:
                sKey = resources.getString("JDialogSingleCursorFullScreen_KEYCAP_F4");
                break;
            
            case 62:
                sKey = resources.getString("JDialogSingleCursorFullScreen_KEYCAP_F5");
                break;
            
            case 63:
                sKey = resources.getString("JDialogSingleCursorFullScreen_KEYCAP_F6");
                break;
            
            case 64:
                sKey = resources.getString("JDialogSingleCursorFullScreen_KEYCAP_F7");
                break;
            
            case 65:
                sKey = resources.getString("JDialogSingleCursorFullScreen_KEYCAP_F8");
                break;
                
            case 66:
                sKey = resources.getString("JDialogSingleCursorFullScreen_KEYCAP_F9");
                break;
                
            case 67:
                sKey = resources.getString("JDialogSingleCursorFullScreen_KEYCAP_F10");
                break;
            
            case 68:
                sKey = resources.getString("JDialogSingleCursorFullScreen_KEYCAP_F11");
                break;
            
            case 69:
                sKey = resources.getString("JDialogSingleCursorFullScreen_KEYCAP_F12");
                break;
            
            case 72:
                sKey = resources.getString("JDialogSingleCursorFullScreen_KEYCAP_PAUSE");
                break;
                
            case 70:
                sKey = resources.getString("JDialogSingleCursorFullScreen_KEYCAP_PRTSCN");
                break;
        }
        // MessageFormat inserts sKey wherever the instruction pattern uses argument {0}; for
        // example, code 61 puts the F4 key cap string into the message.
        Object[] tvals = { sKey };
        String message = MessageFormat.format(resources.getString("JDialogSingleCursorFullScreen_SINGLE_CURSOR_EXIT_INSTRUCTION"), tvals);
    
        instructionLabel.setText(message);
        toolbarCheckBox.setText(resources.getString("JDialogSingleCursorFullScreen_DISPLAY_TOOLBAR_WITH_SINGLE_CURSOR_EXIT"));
        // Starting from the stored flag means pressing OK without touching the box writes the same
        // value back.
        toolbarCheckBox.setSelected(ref.isLockToolbarSingleCursorFullScreen());
        toolbarCheckBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                jCheckBoxLockToolbar_actionPerformed(ae);
            }
        });
        dontShowAgainCheckBox.setText(resources.getString("JDialogSingleCursorFullScreen_DONT_SHOW_MESSAGE_AGAIN"));
        dontShowAgainCheckBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                jCheckBoxDontShowAgain_actionPerformed(ae);
            }
        });        
        okButton.setText(resources.getString("JDialogSingleCursorFullScreen_OK"));
        okButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                jButtonOK_actionPerformed(ae);
            }
        });
        
        getContentPane().add(mainPanel);
        // Rows are decided by gridy, not by the order of the add calls: message at 0, checkboxes
        // at 1 (added last), OK button at 2. All three take weight 1.0 and fill BOTH, so extra
        // space is shared among them.
        mainPanel.add(messagePanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                               GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(21, 32, 0, 19), 0, 0));
        messagePanel.add(instructionLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 29, 11, 53), 57, 11));
        checkboxPanel.add(toolbarCheckBox, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                               GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 24, 0, 11), -1, 0));
        checkboxPanel.add(dontShowAgainCheckBox, new GridBagConstraints(0, 1, 1, 1, 0.0
                ,0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 24, 12, 19), 129, -2));
        mainPanel.add(buttonPanel, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 32, 18, 25), 0, 0));
        // The large equal left and right insets keep the lone OK button centered, with padding on
        // both sides of its row.
        buttonPanel.add(okButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 120, 9, 120), 50, 7));
        mainPanel.add(checkboxPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH,  new Insets(0, 32, 0, 19), 0, -2));

    }


    /**
     * Toggling either checkbox has no immediate effect; their states are read only when OK is
     * pressed.
     */
    void jCheckBoxLockToolbar_actionPerformed(ActionEvent ae) {}
    
        
    void jCheckBoxDontShowAgain_actionPerformed(ActionEvent ae) {}


    /**
     * Fetches the session's persistent data, stores both checkbox states into it and passes it
     * back through setPersistentData, then hides and disposes the dialog; only this handler saves
     * the options.
     */
    void jButtonOK_actionPerformed(ActionEvent ae)
    {
        // save the locked toolbar and don't-show-again options
        ApplianceSessionInfo ref = session.getPersistentData();
        
        ref.setLockToolbarSingleCursorFullScreen(toolbarCheckBox.isSelected());
        ref.setDontShowDlgSingleCursorFullScreen(dontShowAgainCheckBox.isSelected());
        
        session.setPersistentData(ref);        
        setVisible(false);
        dispose();        
    }    

}
