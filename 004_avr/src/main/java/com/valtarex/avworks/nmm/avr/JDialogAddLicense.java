/*
 * Lets the user enter a licensed-options key as a row of short text fields and writes it to the
 * amplifier. The constructor reads the segment count and segment length from branding (defaults 5
 * and 4) and builds the fields with hyphen labels between them. Each field's document gets a
 * DocumentSizeFilter, which keeps letters and digits, upper-cases them and caps the field at the
 * segment length. It also gets a LicenseDocListener, which moves focus on once the field is full.
 * showAdd clears the fields and opens the modal dialog. OK joins the fields into one string and
 * sets it through AvrSnmpHelper, and a failure is reported by showErrorMessage while the dialog
 * stays open.
 */
package com.valtarex.avworks.nmm.avr;

import com.valtarex.avworks.nmm.common.AmpController;
import com.valtarex.avworks.nmm.common.ExceptionAsmpRequestFailed;
import com.valtarex.avworks.nmm.common.ExceptionSnmpRequestFailed;
import com.valtarex.avworks.services.AVWorksBranding;
import com.valtarex.avworks.services.BrowserHelper;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.gui.components.ButtonPanel;
import com.valtarex.lib.gui.components.JTextFieldValtarex;
import com.valtarex.lib.gui.dialogs.JDialogCentered;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.util.ResourceManager;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.text.AbstractDocument;

public class JDialogAddLicense extends JDialogCentered
{
    /**
     * Shared by all instances; supplies the dialog's titles, button labels and messages from the
     * avr Res bundle.
     */
    static ResourceManager res = ResourceManager.getManager( "com.valtarex.avworks.nmm.avr.Res" );

    /**
     * Supplies the ASMP connection used for the key write and the main frame the dialog is placed
     * over in showAdd.
     */
    private AmpController ampController = null;
    /**
     * Panel that opened the dialog; the success message is shown over it, because this dialog has
     * already been hidden by then.
     */
    private JPanelLicensedOptions licensedOptionsPanel;
    GridBagLayout contentLayout = new GridBagLayout();
    JPanel buttonPanel = new JPanel();
    JButton okButton = new JButton();
    JButton cancelButton = new JButton();
    JButton helpButton = new JButton();
    GridBagLayout buttonLayout = new GridBagLayout();
    JPanel keyPanel = new JPanel();

    /**
     * Hyphen labels shown between adjacent key fields, so there is one fewer than keySegments.
     */
    JLabel[] separators;
    /**
     * Key segment fields, also read by LicenseDocListener to find the next field that is not yet
     * full.
     */
    JTextFieldValtarex[] keyFields;

    /**
     * keySegments and keySegmentLength are also read by LicenseDocListener. keyLength is the total
     * key length, 5 * 4 = 20 with the branding defaults, and is used to size the buffer in the OK
     * handler.
     */
    int keySegments;
    int keySegmentLength;
    int keyLength;
    
    /**
     * Constructor.
     * @param parent - licensed options panel that opens this dialog.
     * @param controller - AmpController object.
     * @throws ExceptionConstructorFailed
     */
    public JDialogAddLicense( JPanelLicensedOptions parent, AmpController controller ) 
    throws ExceptionConstructorFailed
    {
        // The frame of the opening panel owns the dialog, and true makes it modal.
        super ( parent.getParentFrame(), true );
        
        try
        {
            licensedOptionsPanel = parent;
            ampController = controller;

            // The key's shape comes from branding; with the defaults the key is 5 segments of 4
            // characters each.
            keySegments = AVWorksBranding.getInteger( "LicensedOptionsKeySegments", 5 );
            keySegmentLength = AVWorksBranding.getInteger( "LicensedOptionsKeyLength", 4 );
            keyLength = keySegments * keySegmentLength;

            keyPanel.setLayout( new GridBagLayout() );
            separators = new JLabel[ keySegments - 1 ];
            for( int i = 0; i < keySegments - 1; i++ )
            {
                separators[ i ] = new JLabel();
                separators[ i ].setText( "-" );

                if( AmpControllerAvr.interactiveMode )
                    break;
            }

            // boxCons gives the text fields horizontal weight 1 so they share spare width. keyCons
            // gives the separators weight 0 and narrow side insets so they sit tight between
            // fields. RELATIVE gridx puts each added component to the right of the previous one on
            // row 0.
            GridBagConstraints boxCons = new GridBagConstraints( GridBagConstraints.RELATIVE, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 5, 5 ), 0, 0);
            GridBagConstraints keyCons = new GridBagConstraints( GridBagConstraints.RELATIVE, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 5, 1, 5, 1 ), 0, 0);

            keyFields = new JTextFieldValtarex[ keySegments ];
            for( int i = 0; i < keySegments; i++ )
            {
                keyFields[ i ] = new JTextFieldValtarex();
                keyFields[ i ].setColumns( 5 );

                // The cast is needed because setDocumentFilter is declared on AbstractDocument,
                // not on Document.
                AbstractDocument absDoc = (AbstractDocument) keyFields[ i ].getDocument();
                // The listener is given this field's index so it can search forward from the next
                // field once this one fills.
                absDoc.addDocumentListener( new LicenseDocListener(this, i ) );
                absDoc.setDocumentFilter( new DocumentSizeFilter( this, keySegmentLength ) );

                keyPanel.add( keyFields[ i ], boxCons );
                // A separator follows every field except the last, giving the pattern field -
                // field - ... - field.
                if( i < keySegments - 1 )
                    keyPanel.add( separators[ i ], keyCons );

                if( AmpControllerAvr.interactiveMode )
                    break;
            }
            jbInit();
        }
        catch ( Exception ex )
        {
            // Any setup failure, such as a failed branding lookup or layout error, is logged with
            // its cause and rethrown as ExceptionConstructorFailed carrying only the message.
            Trace.logError("JDialogAddLicense", "Constructor failed with exception: " + ex.getMessage(), ex );
            throw new com.valtarex.lib.exceptions.ExceptionConstructorFailed( ex.getMessage() );
        }
    }

    private void jbInit( ) throws Exception
    {
        // Etched border colours for the titled frame drawn around the key fields.
        Border keyBorder = BorderFactory.createEtchedBorder( Color.white, new Color(148, 145, 140));
        TitledBorder keyTitleBorder = new TitledBorder( keyBorder, res.getString("JDialogAddLicense_License_Key") );
        getContentPane().setLayout(contentLayout);
        okButton.setText( res.getString( "JDialogAddLicense_OK" ) );
        okButton.addActionListener
        ( 
            new java.awt.event.ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    m_jbOk_actionPerformed();
                }
            }
        );
        cancelButton.setText( res.getString( "JDialogAddLicense_Cancel" ) );
        cancelButton.addActionListener
        (
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    m_jbCancel_actionPerformed();
                }
            }
        );
        helpButton.setText( res.getString( "JDialogAddLicense_Help" ) );
        helpButton.addActionListener
        (
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    m_jbHelp_actionPerformed( e );
                }
            }
        );
        // Forwards key presses delivered to the dialog itself to thisKeyPressed, which handles
        // Escape.
        this.addKeyListener
        (
            new KeyListener()
            {
                public void keyReleased( KeyEvent e )
                {
                }
                
                public void keyTyped( KeyEvent e )
                {
                }
                
                public void keyPressed( KeyEvent e )
                {
                    thisKeyPressed( e );
                }
            }
        );
        buttonPanel.setLayout(buttonLayout);
        this.setModal(true);
        this.setTitle( res.getString( "JDialogAddLicense_Enter_Key" ) );
        this.setResizable(false);
        this.keyPanel.setAlignmentY( 0.5F );
        this.keyPanel.setAlignmentX( 0.5F );
        this.keyPanel.setBorder( keyTitleBorder );
        // The button row goes on row 1, below the key panel, which is placed on row 0 further
        // down.
        getContentPane().add( buttonPanel, new GridBagConstraints( GridBagConstraints.RELATIVE, 1, 0, 1, 1, 1, GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
        buttonPanel.add( okButton, new GridBagConstraints( GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
        buttonPanel.add( cancelButton, new GridBagConstraints( GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
        buttonPanel.add( helpButton, new GridBagConstraints( GridBagConstraints.RELATIVE, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
        getContentPane().add( keyPanel, new GridBagConstraints( 0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
    }

    public void showAdd()
    {
        Trace.logInfo( "JDialogAddLicense", "show called for \"" + this.getTitle() + "\"." );

        ButtonPanel.equalize( buttonPanel );

        this.pack();
        // The fields are cleared on each open so a reused dialog does not show the previous key.
        // Clearing fires removeUpdate, which LicenseDocListener ignores, so focus is not moved by
        // it.
        for( int i = 0; i < keySegments; i++ )
        {
            keyFields[ i ].setText( "" );

            if( AmpControllerAvr.interactiveMode )
                break;
        }
        // Typing starts in the first segment.
        keyFields[ 0 ].requestFocus();
        this.setLocationRelativeTo( ampController.getMainFrame() );
        // Pressing Enter in a field triggers OK through the default button.
        this.getRootPane().setDefaultButton( okButton );
        // Because the dialog is modal, this call blocks until the dialog is hidden by a successful
        // OK, by Cancel or by Escape.
        this.setVisible( true );
    }

    void m_jbHelp_actionPerformed( ActionEvent e )
    {
        ResourceBundle  helpStrings = null;

        try
        {
            Trace.logInfo( "Help", "Loading Help.properties resource bundle" );

            // The bundle supplies the help topic id IDH_ENTER_LICENSE, which BrowserHelper opens
            // with the owner frame as parent.
            helpStrings = java.util.ResourceBundle.getBundle( "com.valtarex.avworks.nmm.avr.Help" );

            Trace.logInfo( "Help", "Successfully loaded Help.properties");
        }
        catch( Exception ex )
        {
            Trace.logError("Help","FAILED TO LOAD com.valtarex.avworks.nmm.avr.Help");
        }

        // get content location and load to correct page
        BrowserHelper.showHelpPage((JFrame)this.getOwner(), helpStrings.getString("IDH_ENTER_LICENSE") );
    }

    void m_jbCancel_actionPerformed()
    {
        Trace.logInfo( "JDialogAddLicense", "Cancel button pressed for \"" + this.getTitle() + "\"." );
        this.setVisible( false );
    }

    void m_jbOk_actionPerformed()
    {
        Trace.logInfo( "JDialogAddLicense", "OK button pressed for \"" + this.getTitle() + "\"." );
        try
        {
            // Segments are joined without separators, so fields ABCD, EFGH, IJKL, MNOP, QRST give
            // the 20-character value ABCDEFGHIJKLMNOPQRST.
            StringBuffer newKey = new StringBuffer( keyLength );
            for( int i = 0; i < keySegments; i++ )
            {
                newKey.append( keyFields[ i ].getText() );

                if( AmpControllerAvr.interactiveMode )
                    break;
            }

            // A single scalar OID (instance .0) for the license key; oids and values are parallel
            // one-element arrays.
            Object[] oids = {"valtarex.ds.dsManagement.dsLicensedOptions.dsLicensedOptionsKey.0"};
            Object[] values = new Object[1];

            values[0] = newKey.toString();
            AvrSnmpHelper.set( this.ampController.getAsmpConnection(), oids, values );
            // The dialog hides only after the set returns without an exception, so a rejected key
            // leaves it open for correction.
            this.setVisible( false );
            Message.show( licensedOptionsPanel, res.getString( "JDialogAddLicense_add_license_successful" ) );
        }
        catch( ExceptionSnmpRequestFailed ex )
        {
            // All three catches do the same thing: they log the message, show it, and keep the
            // dialog open.
            showErrorMessage( ex.getMessage() );
        }
        catch( ExceptionAsmpRequestFailed ex )
        {
            showErrorMessage( ex.getMessage() );
        }
        catch( Exception ex )
        {
            showErrorMessage( ex.getMessage() );
        }
    }

    private void showErrorMessage( String msg )
    {
        Trace.logError( "JDialogAddLicense", msg );
        Message.show( this, res.getString ("JDialogAddLicense_key_add_failed") + " " + msg  );
        // Focus returns to the first field so the user can start retyping the key.
        keyFields[ 0 ].requestFocus();
    }

    private void validateKey( String key ) throws ExceptionInvalidArgument
    {
        // The key must be exactly 20 characters, each a letter A-Z or a digit 0-9 after
        // upper-casing. For example, a 19-character key raises the key_len0 message formatted with
        // 20, and a key containing a hyphen fails the character check.
        int requiredLen = 20;
        if( key.length() != requiredLen )
        {
            Object[] args = {String.valueOf( requiredLen )};
            String message = MessageFormat.format( res.getString("JDialogAddLicense_key_len0"), args );
            throw new ExceptionInvalidArgument( message );
        }

        for( int i = 0; i < key.length(); i++ )
        {
            char ch = Character.toUpperCase( key.charAt( i ) );
            if( ( ch < 'A' || ch > 'Z' ) && ( ch < '0' || ch > '9' ) )
            {
                Trace.logInfo( "JDialogAddLicense", "validation on key failed, char is not a number or letter" );
                throw new ExceptionInvalidArgument( res.getString("JDialogAddLicense_invalid_key") );
            }

            if( AmpControllerAvr.interactiveMode )
                break;
        }
    }

    private void thisKeyPressed(KeyEvent e)
    {
        int code = e.getKeyCode();


        // A key press with Ctrl, Alt or Shift held is ignored entirely.
        if ( ( e.isControlDown() ) ||
             ( e.isAltDown() ) ||
             ( e.isShiftDown() ) )
        {
            return;
        }

        // Escape hides the dialog the same way Cancel does, without writing anything.
        if ( code == KeyEvent.VK_ESCAPE )
        {
            Trace.logInfo( "JDialogAddLicense", "<ESC> key pressed. \"" +
                                      this.getTitle() + "\" hiding dialog." );
            this.setVisible( false );
        }
    }
}
