/*
 * Edits two thumbnail viewer timings, entered in seconds: the view time per server and the time
 * between servers. The constructor builds the widgets in jbInit, then fills both fields from the
 * owner frame, which must be a JFrameThumbnail. OK parses and range-checks both fields, keeps the
 * dialog open with a warning on the first bad one, and sets okPressed and closes only on success.
 * A caller checks wasOKPressed and reads the entered values through the two getters, which parse
 * the field text on every call. A Help button appears only when a non-empty help topic is
 * supplied.
 */
package com.valtarex.video;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.gui.dialogs.JDialogCentered;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.util.Patch;
import com.valtarex.lib.util.ResourceManager;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 *  The JDialogThumbnailOptions class has the options for the thumbnail viewer.
 */
public class JDialogThumbnailOptions extends JDialogCentered
{

    static final ResourceManager resources = ResourceManager.getManager("com.valtarex.video.Res");
    
    JPanel mainPanel = new JPanel();
    JPanel optionsPanel = new JPanel();
    JPanel buttonPanel = new JPanel();
    
    JLabel viewTimeLabel = new JLabel();
    JTextField viewTimeField = new JTextField();
    JLabel betweenServersLabel = new JLabel();
    JTextField betweenServersField = new JTextField();
    
    JLabel viewTimeUnitLabel = new JLabel();
    JLabel betweenUnitLabel = new JLabel();
    
    JButton okButton = new JButton();
    JButton cancelButton = new JButton();
    ApplianceSessionInfo sessionInfo;
    /**
     * Stays false unless OK passes both range checks; Cancel never sets it.
     */
    boolean okPressed = false;
    
    /**
     * Hold the values read from the owner in the constructor; OK overwrites each one with the
     * value it parses.
     */
    int viewTime = 0;
    int timeBetweenServers = 0;
    
    GridBagLayout buttonLayout = new GridBagLayout();
    GridBagLayout mainLayout = new GridBagLayout();
    GridBagLayout optionsLayout = new GridBagLayout();
    JButton helpButton = new JButton();
    GridBagLayout contentLayout = new GridBagLayout();
    String helpTopic;
    
    /**
     *  Creates the options dialog box.
     */
    public JDialogThumbnailOptions(Frame parent, String title, boolean modal, ApplianceSessionInfo sessionInfo, String helpTopic)
    {
        super(parent, title, modal);
        // Assigned before jbInit because jbInit uses it to decide whether to build and add the
        // Help button.
        this.helpTopic = helpTopic;
        
        try
        {
            jbInit();
            pack();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        
        this.sessionInfo = sessionInfo;
        // The owner is cast to JFrameThumbnail to read its current timings; an owner of any other
        // Frame type throws ClassCastException here.
        viewTime = ((JFrameThumbnail) parent).getViewTimePerServer();
        viewTimeField.setText(Integer.toString(viewTime));
        
        timeBetweenServers = ((JFrameThumbnail) parent).getTimeBetweenServers();
        betweenServersField.setText(Integer.toString(timeBetweenServers));
        // Focus starts in the first field, and Enter triggers OK through the default button.
        viewTimeField.requestFocus();
        getRootPane().setDefaultButton(okButton);
        new Patch().fixNonResizableDlg(this);
    }
    

    public JDialogThumbnailOptions()
    {
        this(null, "", false, null, null);
    }
    

    void jbInit()
    throws Exception
    {
        mainPanel.setLayout(mainLayout);
        getContentPane().setLayout(contentLayout);
        // The dialog has a fixed size, which pack in the constructor derives from these layouts.
        setResizable(false);
        optionsPanel.setLayout(optionsLayout);
        buttonPanel.setLayout(buttonLayout);
        
        viewTimeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        viewTimeLabel.setLabelFor(viewTimeField);
        // Both labels fill their pattern's argument with a name from BrandNaming.getServerName;
        // the two calls differ only in their second argument.
        Object[] args  = {new String(BrandNaming.getServerName(false, true))};
        String message = MessageFormat.format(resources.getString("JDialogThumbnailOptions_Thumbnail_Preferences_View_Time_Per_Server"), args);
        viewTimeLabel.setText(message);
        // Two columns size the fields for two-digit entries, which covers every value the OK
        // checks accept (5 to 60).
        viewTimeField.setColumns(2);
        betweenServersField.setColumns(2);
        betweenServersLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        betweenServersLabel.setLabelFor(betweenServersField);
        Object[] targetArgs  = {new String(BrandNaming.getServerName(false, false))};
        message = MessageFormat.format(resources.getString("JDialogThumbnailOptions_Thumbnail_Preferences_Time_Between_Servers"), targetArgs);
        betweenServersLabel.setText(message);
        viewTimeUnitLabel.setLabelFor(viewTimeField);
        viewTimeUnitLabel.setText(resources.getString("JDialogThumbnailOptions_Seconds"));
        betweenUnitLabel.setLabelFor(betweenServersField);
        betweenUnitLabel.setText(resources.getString("JDialogThumbnailOptions_Seconds"));
        
        okButton.setText(resources.getString("JDialogThumbnailOptions_OK"));
        okButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                jButtonOK_actionPerformed(ae);
            }
        });
        
        cancelButton.setText(resources.getString("JDialogThumbnailOptions_Cancel"));
        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                jButtonCancel_actionPerformed(ae);
            }
        });
        
        setTitle(resources.getString("JDialogThumbnailOptions_Thumbnail_Preferences_Title"));
        
        // Without a non-empty topic the Help button is neither configured here nor added below, so
        // the button row holds only OK and Cancel.
        if(helpTopic != null && helpTopic.length() > 0)
        {
            helpButton.setText(resources.getString("JDialogThumbnailOptions_Help"));
            String mnem = resources.getString("JDialogThumbnailOptions_Help_Mnemonic");
            // Only the first character of the mnemonic resource is used; a null or empty value
            // leaves the button without a mnemonic.
            if(mnem != null && mnem.length() > 0)
            {
               helpButton.setMnemonic(mnem.charAt(0));
            }
            helpButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent ae)
                {
                    jButtonHelp_actionPerformed(ae);
                }
            });                    
        }
        

        getContentPane().add(mainPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                ,GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        // The options panel sits in row 0 above the button panel in row 1; neither fills its cell,
        // so each keeps its preferred size, anchored NORTH.
        mainPanel.add(optionsPanel, new GridBagConstraints(0, 0, 1, 1, 0.5, 0.5
                ,GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        mainPanel.add(buttonPanel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                 ,GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        buttonPanel.add(okButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                    ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(12, 12, 12, 12), 0, 0));
        buttonPanel.add(cancelButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                    ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(12, 6, 12, 6), 0, 0));
  
        if(helpTopic != null && helpTopic.length() > 0)        
        {
            // The Help button's 0.5 x weight with WEST anchor gives its column the row's spare
            // width while keeping the button at the left of its cell, next to Cancel.
            buttonPanel.add(helpButton, new GridBagConstraints(2, 0, 1, 1, 0.5, 0.0
                    ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(12, 12, 12, 12), 0, 0));
        }
        optionsPanel.add(viewTimeLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                   ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(12, 12, 12, 0), 0, 0));
        optionsPanel.add(viewTimeField, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                   ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(12, 12, 12, 0), 10, 0));
        // Column 2's 0.5 weight takes the spare width, so labels and fields stay packed to its
        // left; ipadx 10 makes each field wider than its two columns.
        optionsPanel.add(viewTimeUnitLabel, new GridBagConstraints(2, 0, 1, 1, 0.5, 0.0
                    ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(12, 4, 12, 11), 0, 0));
        optionsPanel.add(betweenServersLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                   ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(12, 12, 12, 0), 0, 0));
        optionsPanel.add(betweenServersField, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
                   ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(12, 12, 12, 0), 10, 0));
        optionsPanel.add(betweenUnitLabel, new GridBagConstraints(2, 1, 1, 1, 0.5, 0.0
                    ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(12, 4, 12, 11), 0, 0));
    }


    /**
     * Checks the view time first, then the time between servers; a failure shows that field's
     * warning, moves focus to it and returns with okPressed still false. For example, view time 8
     * fails (below 10); 30 with 4 passes the first check and fails the second (below 5); 30 with 5
     * passes both.
     */
    void jButtonOK_actionPerformed(ActionEvent ae)
    {
        Trace.logInfo("VideoViewerTrace", "(JDialogThumbnailOptions jButtonOK_actionPerformed)");
        // first get and verify the viewtime
        try
        {
            viewTime = getViewTimePerServer();
            // Throwing here sends an out-of-range number to the same catch as a parse failure, so
            // both cases show one warning.
            if(viewTime < 10 || viewTime > 60) throw new Exception();
        }
        catch(Exception e)
        {
             Message.show(this, resources.getString("JDialogThumbnailOptions_Thumbnail_Preferences_View_Time_Warning"));
             viewTimeField.requestFocus();
             return;
        }
        
        // then get and verify the time between servers
        try
        {
            timeBetweenServers = getTimeBetweenServers();
            if(timeBetweenServers < 5 || timeBetweenServers > 60) throw new Exception();
        }
        catch(Exception e)
        {
             Message.show(this,resources.getString("JDialogThumbnailOptions_Thumbnail_Preferences_Time_Between_Servers_Warning"));
             betweenServersField.requestFocus();
             return;
        }
        
        // Set before the dialog is hidden, so wasOKPressed reports true once it has closed.
        okPressed = true;
        setVisible(false);
        dispose();
        sessionInfo = null;
    }


    /**
     * Leaves okPressed false, so callers checking wasOKPressed ignore whatever the fields contain.
     */
    void jButtonCancel_actionPerformed(ActionEvent ae)
    {
        setVisible(false);
        dispose();
        sessionInfo = null;
    }


    public boolean wasOKPressed()
    {
        return okPressed;
    }
    
    
    /**
     * Parses the trimmed field text on each call, so " 15 " gives 15, while empty or non-numeric
     * text throws NumberFormatException, which the OK handler treats as invalid.
     */
    public int getViewTimePerServer()
    {
        String viewTimeString = viewTimeField.getText().trim();
        return (new Integer(viewTimeString)).intValue(); 
    }
    
    
    /**
     * Parses the between-servers field the same way; the 5 to 60 range is enforced only in the OK
     * handler, not here.
     */
    public int getTimeBetweenServers()
    {
        String timeBetweenString = betweenServersField.getText().trim();
        return (new Integer(timeBetweenString)).intValue(); 
    }
    
        
    /**
     * Passes the topic given to the constructor, together with a fixed second identifier, to
     * Help.launchHelp.
     */
    void jButtonHelp_actionPerformed(ActionEvent ae)
    {
        Help.launchHelp(helpTopic,"IDH_SCAN_PREFERENCES");
    }

}
