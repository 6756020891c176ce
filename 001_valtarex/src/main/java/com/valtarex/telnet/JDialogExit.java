/*
 * Shows a small confirmation dialog for leaving the viewer, with a question icon beside a wrapping
 * message and either a single Ok button or a Yes and No pair, chosen by the bOkButton flag. The
 * constructor stores the owning JFrameTelnet and the flag, then jbInit builds the layout and the
 * listeners, and finally the matching default button gets focus. Ok and Yes hide the dialog, ask
 * the owner to stop its session and dispose. No and doEscape instead re-enable the owner and hide
 * its glass pane, leaving the session running.
 */
package com.valtarex.telnet;

import com.valtarex.lib.gui.components.JWrappingLabel;
import com.valtarex.lib.gui.dialogs.JDialogCentered;
import com.valtarex.lib.util.ResourceManager;
import com.valtarex.ssh2.JFrameSSH;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

/*
 * Function	: Quits Serial Console Viewer
 *
 *******************************************************************************
 *
 */
public class JDialogExit extends JDialogCentered
{
    public static final String CNAME = "JDialogExit";
    static ResourceManager res = ResourceManager.getManager("com.valtarex.telnet.Res");

    static String TRACE_CONTEXT = "VideoViewerTrace.JDialogExit";

    JPanel jPanel1 = new JPanel();
    JPanel jPanelButtons = new JPanel();
    JWrappingLabel jLabelMessage = new JWrappingLabel();
    JButton jButtonYes = new JButton();
    JButton jButtonNo = new JButton();
    JButton jButtonOk = new JButton();
    /**
     * The question icon is taken from the look-and-feel defaults at the time this field is
     * initialised.
     */
    JLabel jLabelIcon = new JLabel( UIManager.getDefaults().getIcon( "OptionPane.questionIcon" ) );
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    GridBagLayout gridBagLayout2 = new GridBagLayout();
    GridBagLayout gridBagLayout3 = new GridBagLayout();
    /**
     * Owner frame; every button handler calls back into it, so it must be the frame whose session
     * this dialog ends.
     */
    JFrameTelnet m_jfTelnet;
    /**
     * True selects single-Ok mode; both the constructor and jbInit read it.
     */
    boolean m_bOkButton = false;


    //---------------------------------------------------------------------------
    //
    //
    //---------------------------------------------------------------------------
    public JDialogExit( JFrameTelnet jfTelnet, String szMessage, boolean bModal, String szExitMessage, boolean bOkButton )
    {
        // The exit message becomes the dialog title here, and jbInit sets the same title again.
        super( jfTelnet, szExitMessage , bModal );

        m_jfTelnet = jfTelnet;
        // Must be stored before jbInit runs, because jbInit reads it to decide which buttons to
        // build.
        m_bOkButton = bOkButton;

        // Build the dialog pane
        try
        {
            jbInit( szMessage, szExitMessage );
            // pack sizes the dialog from the preferred sizes of the components just added; an
            // exception from jbInit is only printed, so construction still completes.
            pack();
        }
        catch( Exception ex )
        {
            ex.printStackTrace();
        }

        // Initialize the default button and set the initial focus
        if( m_bOkButton )
        {
            // Enter presses the only button in Ok mode; in Yes/No mode Yes is the default, so
            // Enter confirms the exit.
            getRootPane().setDefaultButton( jButtonOk );
            jButtonOk.requestFocus();
        }
        else
        {
            getRootPane().setDefaultButton( jButtonYes );
            jButtonYes.requestFocus();
        }
    }


    //---------------------------------------------------------------------------
    //
    //
    //---------------------------------------------------------------------------
    private void jbInit( String szMessage, final String szExitMessage ) throws Exception
    {
        getContentPane().setLayout( gridBagLayout3 );

        // Escape typed while the dialog has key focus reaches this_keyTyped.
        addKeyListener(new KeyAdapter() { public void keyTyped(KeyEvent e) { this_keyTyped(e); } });

        jPanel1.setLayout( gridBagLayout1 );

        // Initialize the Message
        jLabelMessage.setText( szMessage );

        jPanelButtons.setLayout( gridBagLayout2 );

        jLabelMessage.setSize( 200,40 );
        // Row 0 holds the icon and message panel and row 1 the button panel; both cells stretch in
        // both directions.
        getContentPane().add( jPanel1, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(4, 1, 0, 0), 0, 0));
        getContentPane().add( jPanelButtons, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 1, 0, 0), 0, 0));

        // Add the Ok button
        if( m_bOkButton )
        {
            jButtonOk.setText( res.getString( "JDialogExit_Ok" ) );
            jButtonOk.addActionListener( new ActionListener()
            { 
                public void actionPerformed( ActionEvent e ) { jButtonOk_actionPerformed(); } 
            } );
            jPanelButtons.add( jButtonOk,
                new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(4, 0, 11, 0), 0, 0));
        }

        // Add the Yes and No buttons
        else
        {
            jButtonYes.setText( res.getString( "JDialogExit_Yes" ) );
            jButtonNo.setText( res.getString( "JDialogExit_No" ) );

            jButtonYes.addActionListener( new ActionListener()
            { 
                public void actionPerformed(ActionEvent e) { jButtonYes_actionPerformed(); } 
            });

            //add action listener for No button
            jButtonNo.addActionListener( new java.awt.event.ActionListener() 
            { 
                public void actionPerformed(ActionEvent ae) { jButtonNo_actionPerformed(); } 
            } );

            jPanelButtons.add( jButtonYes,
                new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(4, 0, 11, 0), 0, 0));
            // No sits in column 1, to the right of Yes, with a 5 pixel left inset as the gap.
            jPanelButtons.add( jButtonNo,
                new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(4, 5, 11, 0), 0, 0));
        }

        setResizable(false);
        setTitle( szExitMessage );

        jPanel1.add( jLabelIcon, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 15, 4, 15), 0, 0));
        // The icon is anchored west in column 0 while the message in column 1 takes the spare
        // width.
        jPanel1.add( jLabelMessage, new GridBagConstraints(1, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 4, 0, 0), 0, 0));
    }


    //---------------------------------------------------------------------------
    //
    //
    //---------------------------------------------------------------------------
    public JDialogExit()
    {
        // Builds a modal Yes/No dialog with no owner frame and empty message and title.
        this( null, "", true, "", false );
    }


    //---------------------------------------------------------------------------
    //
    //
    //---------------------------------------------------------------------------
    void jButtonOk_actionPerformed()
    {
        this.setVisible(false);
    
        // An SSH frame is a JFrameTelnet subtype, so Ok stops its SSH2 shell; any other owner
        // stops the serial console viewer.
        if( m_jfTelnet instanceof JFrameSSH )
        {
            JFrameSSH ssh = (JFrameSSH)m_jfTelnet;
            ssh.stopSSH2Shell();
        }
        else
            m_jfTelnet.stopSerialConsoleViewer();

        dispose();
    }


    //---------------------------------------------------------------------------
    //
    //
    //---------------------------------------------------------------------------
    void jButtonYes_actionPerformed()
    {
        this.setVisible(false);
        
        // Unlike Ok, Yes calls stopSerialConsoleViewer whatever the owner's runtime type is.
        m_jfTelnet.stopSerialConsoleViewer();
        dispose();
    }


    //---------------------------------------------------------------------------
    //
    //
    //---------------------------------------------------------------------------
    void jButtonNo_actionPerformed()
    {
        // Undoes the disabled, glass-covered state of the owner so the user can keep working in
        // the existing session.
        m_jfTelnet.setEnabled( true );

        // Hide the glass pane that prevents mouse clicks from going to the JFrame
        m_jfTelnet.m_jpGlass.setVisible( false );

        this.setVisible(false);
        dispose();
    }


    //---------------------------------------------------------------------------
    //
    //
    //---------------------------------------------------------------------------
    void this_keyTyped( KeyEvent e ) 
    {
        // getKeyChar is compared with VK_ESCAPE, whose value 27 is also the Escape character, so
        // typing Escape hides and disposes the dialog without calling the owner at all.
        if( e.getKeyChar() == KeyEvent.VK_ESCAPE ) 
        {
            this.setVisible(false);
            dispose();
        }
    }


    //---------------------------------------------------------------------------
    //
    //
    //---------------------------------------------------------------------------
    public boolean doEscape()
    {
        // Escape handling routed through this method behaves like No, re-enabling the owner; the
        // returned value is always false.
        jButtonNo_actionPerformed();
        return( false );
    }
}
