/*
 * Shows a one-field dialog that renames a server type, a value of either custom field, a custom
 * folder, or a single appliance or server unit, depending on the mode passed in. The constructor
 * stores the target's identifiers, builds the layout through jbInit and pre-fills the field with
 * the old name. Pressing OK trims the entry, checks it against the existing names for that mode
 * through the services databases, and then performs the rename. Callers construct and show the
 * dialog, and afterwards read the public renamed flag and newName. Validation problems keep the
 * dialog open with a message, while request failures are logged and close it without setting
 * renamed.
 */
package com.valtarex.avworks.explorer;

import com.valtarex.avworks.services.AppliancesDb;
import com.valtarex.avworks.services.BrowserHelper;
import com.valtarex.avworks.services.CustomFoldersDb;
import com.valtarex.avworks.services.ServersDb;
import com.valtarex.avworks.services.UnitInfo;
import com.valtarex.avworks.services.UnitsDb;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.gui.components.ButtonPanel;
import com.valtarex.lib.gui.dialogs.JDialogCentered;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.util.Patch;
import com.valtarex.lib.util.ResourceManager;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;

public class JDialogRename extends JDialogCentered
{

    /**
     * Supplies every label, title and message text in this dialog, looked up by keys prefixed with
     * JDialogRename_.
     */
    static ResourceManager resources = ResourceManager.getManager( "com.valtarex.avworks.explorer.Res" );

    JPanel mainPanel = new JPanel();
    GridBagLayout mainLayout = new GridBagLayout();
    JLabel nameLabel = new JLabel();
    JTextField nameField = new JTextField();
    JPanel buttonPanel = new JPanel();
    GridBagLayout buttonLayout = new GridBagLayout();
    JButton helpButton = new JButton();
    JButton cancelButton = new JButton();
    JButton okButton = new JButton();
    /**
     * Mode codes that jButtonOK_actionPerformed compares against; a mode matching none of them,
     * such as the default 0, renames nothing yet still sets renamed to true.
     */
    public static int KIND_SERVER_TYPE = 1;
    public static int KIND_CUSTOM_FIELD_1 = 2;
    public static int KIND_CUSTOM_FIELD_2 = 3;
    public static int KIND_FOLDER = 4;
    public static int KIND_UNIT = 5;
    int mode = 0;
    String oldName;
    /**
     * Used only in KIND_CUSTOM_FIELD_2 mode, where it scopes both the duplicate check and the
     * rename; only the three-argument constructor sets it.
     */
    String groupName;
    /**
     * Holds the trimmed entry and is assigned before the duplicate checks, so it can hold a
     * rejected name while renamed is still false.
     */
    public String newName;
    public UnitInfo unit;
    public String folderId;
    public String parentId;
    /**
     * Becomes true only when the OK handler reaches its end without an early return, so callers
     * can tell a completed rename from a cancel, a rejection or a failure.
     */
    public boolean renamed = false;


    /**
     * The unit is read only in KIND_UNIT mode, and folderId and parentId only in KIND_FOLDER mode,
     * so callers may pass null for whichever ones their mode ignores.
     */
    public JDialogRename( Frame frame, int newMode, String newOldName, UnitInfo newUnit, String newFolderId, String newParentId ) throws ExceptionConstructorFailed
    {
        super( frame, "", true );
        mode = newMode;
        oldName = newOldName;
        unit = newUnit;
        folderId = newFolderId;
        parentId = newParentId;
        // Exceptions raised while building the dialog are printed rather than rethrown, so the
        // constructor still returns a dialog even if setup failed partway.
        try
        {
            jbInit();
            nameField.setText( oldName );
            ButtonPanel.equalize( buttonPanel );
            // Makes Enter inside the name field act as OK.
            getRootPane().setDefaultButton( okButton );
            pack();

            // Escape delivered to the dialog takes the same path as Cancel, closing it with
            // renamed left false.
            addKeyListener( new java.awt.event.KeyAdapter()
            {
                public void keyPressed( KeyEvent e )
                {
                    if ( e.getKeyCode() == KeyEvent.VK_ESCAPE )
                        jButtonCancel_actionPerformed();
                }
            } );
            nameField.requestFocus();
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }

        // Placed after the try block so it runs even when building the dialog threw.
        new Patch().fixNonResizableDlg( this );
    }


    /**
     * Delegates with KIND_CUSTOM_FIELD_2 and only then sets groupName; this order is fine because
     * groupName is not read until OK is pressed.
     */
    public JDialogRename( Frame frame, String newGroupName, String newOldName ) throws ExceptionConstructorFailed
    {
        this( frame, KIND_CUSTOM_FIELD_2, newOldName, null, null, null ); //use this for Custom Field.
        groupName = newGroupName;
    }


    void jbInit() throws Exception
    {
        mainPanel.setLayout( mainLayout );
        nameLabel.setText( resources.getString( "JDialogRename_Name_" ) ); //#ExternalString
        buttonPanel.setLayout( buttonLayout );

        // Uses the first character of the resource string as the mnemonic, so that string must not
        // be empty or charAt throws.
        helpButton.setMnemonic( resources.getString( "JDialogRename_single_char_3" ).charAt( 0 ) );
        helpButton.setText( resources.getString( "JDialogRename_Help" ) ); //#ExternalString
        helpButton.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                jButtonHelp_actionPerformed();
            }
        } );

        cancelButton.setText( resources.getString( "JDialogRename_Cancel" ) ); //#ExternalString
        cancelButton.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                jButtonCancel_actionPerformed();
            }
        } );

        okButton.setText( resources.getString( "JDialogRename_OK" ) ); //#ExternalString
        okButton.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                jButtonOK_actionPerformed();
            }
        } );

        nameField.setBackground( UIManager.getColor( "TextField.background" ) );
        // Replaces the field's document with one that caps its content at 32 characters; the old
        // name is set afterwards in the constructor, so it is subject to the same cap.
        nameField.setDocument( new DefaultStyledDocumentRename( 32 ) );
        setResizable( false );
        setTitle( resources.getString( "JDialogRename_Rename" ) ); //#ExternalString

        getContentPane().add( mainPanel );
        mainPanel.add( nameLabel, new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 12, 12, 11, 11 ), 0, 0 ) );
        // The field is the only cell in its row with horizontal weight, so it absorbs any extra
        // width while the label keeps its preferred size.
        mainPanel.add( nameField, new GridBagConstraints( 1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 12, 0, 11, 11 ), 0, 0 ) );
        mainPanel.add( buttonPanel, new GridBagConstraints( 0, 1, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 12, 11, 11 ), 0, 0 ) );
        // Cell order comes from gridx, not from the order of the add calls, so the buttons appear
        // left to right as OK, Cancel, Help.
        buttonPanel.add( helpButton, new GridBagConstraints( 2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
        buttonPanel.add( cancelButton, new GridBagConstraints( 1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 0, 0, 0, 5 ), 0, 0 ) );
        buttonPanel.add( okButton, new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 0, 0, 0, 5 ), 0, 0 ) );
    }

    void jButtonOK_actionPerformed()
    {
        // Trimming means an entry of only spaces counts as empty, and an entry like "  Lab 2 " is
        // checked and stored as "Lab 2".
        String trimmedName = nameField.getText().trim();
        if ( trimmedName.length() == 0 )
        {
            Message.show( this, resources.getString( "JDialogRename_The_Rename_Field_is" ), nameField ); //#ExternalString
            return;
        }
        else
            newName = trimmedName;

        if ( mode == KIND_SERVER_TYPE )
        {
            try
            {
                // The type counts as taken when at least one server is already listed under the
                // new type name; the message fills both of its placeholders with the singular
                // server name.
                if ( UnitsDb.getServerList( newName ).length > 0 )
                {
                    Message.show( this, MessageFormat.format( resources.getString( "JDialogRename_0_Type_Exists" ), new String[]
                    { BrandingInfo.getServerNameSingular(), BrandingInfo.getServerNameSingular() } ), nameField );
                    return;
                }
                else
                    UnitsDb.renameServerType( oldName, newName );
            }
            catch ( ExceptionRequestFailed ex )
            {
                Trace.logError( "JDialogRename.jButtonOK_actionPerformed", "Unable to rename Server Type. " + ex.getMessage() );
                dispose();
                return;
            }
        }
        else if ( mode == KIND_CUSTOM_FIELD_1 )
        {
            try
            {
                // The comparison is exact and case-sensitive, so renaming to "rack" is allowed
                // even when "Rack" already exists.
                String[] existingNames = UnitsDb.getUniqueCustomField1Values();
                boolean exists = false;
                for ( int i = 0; i < existingNames.length; i++ )
                {
                    if ( existingNames[i].equals( newName ) )
                    {
                        exists = true;
                        break;
                    }
                }

                if ( exists )
                {
                    Message.show( this, resources.getString( "JDialogRename_Name_Exists" ), nameField ); //#ExternalString
                    return;
                }
                else
                    UnitsDb.renameCustomField1( oldName, newName );
            }
            catch ( ExceptionRequestFailed ex )
            {
                Trace.logError( "JDialogRename.jButtonOK_actionPerformed", "Unable to rename Custom Field 1. " + ex.getMessage() );
                dispose();
                return;
            }
        }
        else if ( mode == KIND_CUSTOM_FIELD_2 )
        {
            try
            {
                // Existing values are fetched only within groupName, so the same value may exist
                // in other groups.
                String[] existingNames = UnitsDb.getUniqueCustomField2Values( groupName );
                boolean exists = false;
                for ( int i = 0; i < existingNames.length; i++ )
                {
                    if ( existingNames[i].equals( newName ) )
                    {
                        exists = true;
                        break;
                    }
                }

                if ( exists )
                {
                    Message.show( this, resources.getString( "JDialogRename_Name_Exists" ), nameField ); //#ExternalString
                    return;
                }
                else
                    UnitsDb.renameCustomField2( groupName, oldName, newName );
            }
            catch ( ExceptionRequestFailed ex )
            {
                Trace.logError( "JDialogRename.jButtonOK_actionPerformed", "Unable to rename Custom Field 2. " + ex.getMessage() );
                dispose();
                return;
            }
        }
        else if ( mode == KIND_FOLDER )
        {
            try
            {
                // The ids are parsed as integers and the name is checked among the folder's
                // siblings under parentId.
                if ( CustomFoldersDb.isNameDefined( Integer.parseInt( folderId ), Integer.parseInt( parentId ), newName ) )
                {
                    Message.show( this, resources.getString( "JDialogRename_Name_Exists" ), nameField ); //#ExternalString
                    return;
                }
                else
                    UnitsDb.renameFolder( folderId, newName );
            }
            catch ( ExceptionRequestFailed ex )
            {
                Trace.logError( "JDialogRename.jButtonOK_actionPerformed", "Unable to rename Folder. " + ex.getMessage() );
                dispose();
                return;
            }
        }
        else if ( mode == KIND_UNIT )
        {
            // With no unit object there is nothing to rename, so the dialog closes and renamed
            // stays false.
            if ( unit == null )
            {
                Trace.logError( "JDialogRename.jButtonOK_actionPerformed", "Unit does not exist." );
                dispose();
                return;
            }
            // A name already used by an appliance or a server blocks the rename unless only its
            // case changes. If "Rack1" becomes "RACK1", equalsIgnoreCase is true and equals is
            // false, so the rename goes ahead; if it stays "Rack1", it is rejected as existing.
            try
            {
                // check if name is defined
                // if only the case of the name changes, then continue on
                if ( (AppliancesDb.isNameDefined( newName ) || ServersDb.isNameDefined( newName )) &&
                        (oldName.equals( newName ) || !oldName.equalsIgnoreCase( newName )) )
                {
                    Message.show( this, resources.getString( "JDialogRename_Name_Exists" ), nameField ); //#ExternalString
                    return;
                }
                else
                {
                    // An appliance is renamed in the appliance table, a server in the server
                    // table.
                    if ( unit.isAppliance() )
                    {
                        // Appliances and servers live in separate tables, so the unit's kind
                        // decides which service receives its ID and the new name.
                        AppliancesDb.rename( unit.getID(), newName );
                    }
                    else
                    {
                        ServersDb.rename( unit.getID(), newName );
                    }
                }

            }
            catch ( ExceptionRequestFailed ex )
            {
                Trace.logError( "JDialogRename.jButtonOK_actionPerformed", "Unable to rename selected unit. " + ex.getMessage() );
                dispose();
                return;
            }
        }

        // Reached only after a rename call succeeds, or when the mode matched no branch.
        renamed = true;
        dispose();
    }

    void jButtonCancel_actionPerformed()
    {
        dispose();
    }

    void jButtonHelp_actionPerformed()
    {
        ResourceBundle helpBundle = null;
        try
        {
            Trace.logInfo( "Help", "Loading Help.properties resource bundle" );
            // The help bundle is loaded again on every click; a load failure is only logged.
            helpBundle = ResourceBundle.getBundle( "com.valtarex.avworks.explorer.Help" );
            Trace.logInfo( "Help", "Successfully loaoded Help.properties" );
        }
        catch ( Exception ex )
        {
            Trace.logError( "Help", "FAILED TO LOAD com.valtarex.avworks.explorer.Help" );
        }

        // The owner is cast to JFrame, so this dialog must be created with a JFrame owner or the
        // cast throws ClassCastException.
        BrowserHelper.showHelpPage( (JFrame) getOwner(), helpBundle.getString( "IDH_RENAME" ) );
    }

    /**
     * Document that limits the length of the field.
     */
    public class DefaultStyledDocumentRename extends DefaultStyledDocument
    {
        /**
         * Maximum total number of characters the document may hold.
         */
        int maxLength;

        public DefaultStyledDocumentRename( int maxLen )
        {
            super();
            this.maxLength = maxLen;
        }


        /**
         * Accepts an insertion only when the whole string fits. With a limit of 32 and 30
         * characters present, pasting 3 characters is rejected entirely rather than truncated to
         * 2, and the toolkit beeps.
         */
        public void insertString( int offs, String s, javax.swing.text.AttributeSet a ) throws BadLocationException
        {
            boolean singleIteration = AbstractTableModelUnitList.singleIteration;
            // if length not exceeding max
            if ( (getLength() + s.length()) <= maxLength )
            {
                super.insertString( offs, s, a );
                if ( !singleIteration )
                    return;
            }
            // beep for wrong input
            Toolkit.getDefaultToolkit().beep();
        }

    }
}
