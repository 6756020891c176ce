/*
 * Shows and edits four free-text properties of one appliance or server: description, contact,
 * contact phone and comment. onInit loads the values from UnitInfo and then attaches a listener
 * that raises the dirty flag on any edit. isPageValid enforces length limits on fields whose
 * trimmed text differs from the stored value. onOk and onApply both go through applyChanges, which
 * sends one UPDATE naming only the changed columns and copies the new values back into UnitInfo.
 * It then broadcasts a modified event and records it on the property sheet under a key built from
 * the unit name; onDestroy checks that key. onInit must run before the other callbacks, since they
 * rely on the loaded text and the listener.
 */
package com.valtarex.avworks.explorer;

import com.valtarex.avworks.services.AVWorksEventBroadcaster;
import com.valtarex.avworks.services.BrowserHelper;
import com.valtarex.avworks.services.DatabaseSession;
import com.valtarex.avworks.services.UnitInfo;
import com.valtarex.lib.database.SqlCmd;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.gui.propsheet.InterfacePropertySheetPanel;
import com.valtarex.lib.gui.propsheet.JDialogPropertySheet;
import com.valtarex.lib.util.ResourceManager;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class JPanelPropertiesInformationTab extends JPanel implements InterfacePropertySheetPanel {
    /**
     * Resource manager for end user display
     * strings.
     */
    static ResourceManager resources = ResourceManager.getManager("com.valtarex.avworks.explorer.Res");


    /**
     * Inner panel carrying all labels and fields; the tab's layout stretches it to fill the tab.
     */
    JPanel panel = new JPanel();
    GridBagLayout panelLayout = new GridBagLayout();

    GridBagLayout layout = new GridBagLayout();

    JLabel descriptionLabel = new JLabel();
    JScrollPane descriptionScroll = new JScrollPane();
    JTextArea descriptionArea = new JTextArea();

    JLabel contactLabel = new JLabel();
    JScrollPane contactScroll = new JScrollPane();
    JTextArea contactArea = new JTextArea();

    JTextField contactPhoneField = new JTextField();
    JLabel contactPhoneLabel = new JLabel();

    JLabel commentLabel = new JLabel();
    JScrollPane commentScroll = new JScrollPane();
    JTextArea commentArea = new JTextArea();

    protected JDialogPropertySheet propertySheet;
    private UnitInfo unit = null;
    /**
     * Raised right after a successful UPDATE and cleared once fireDbaseModifyEvent has broadcast
     * the event.
     */
    private boolean pendingModifyEvent = false;
    /**
     * Raised by the document listener on any edit after onInit. applyChanges writes nothing while
     * it is false, and clears it after a successful pass.
     */
    private boolean dirty = false;
    private boolean initialized = false;

    /**
     * Both arguments must be non-null. Otherwise an error message is shown to the user and
     * ExceptionConstructorFailed is thrown.
     */
    public JPanelPropertiesInformationTab( JDialogPropertySheet propertySheet, UnitInfo unit )
        throws ExceptionConstructorFailed
    {
    	// make sure parameters are valid
        if( propertySheet == null ||
            unit          == null )
        {
            Trace.logError(
                "JPanelPropertiesInformationTab",
                "invalid argument" );
            Message.show( this, resources.getString("JPanelPropertiesInformationTab_Could_not_execute_the101"));
            throw new ExceptionConstructorFailed();
        }

        // Any failure while building the layout becomes ExceptionConstructorFailed.
        try { jbInit(); }
        catch( Exception ex )
        {
            Trace.logError( "JPanelPropertiesInformationTab", "jbInit failed" );
            throw new ExceptionConstructorFailed();
        }

        // cache the member variables
        this.propertySheet = propertySheet;
        // Stored only after jbInit, which does not read either field.
        this.unit          = unit;
    }

    void jbInit() throws Exception
    {
        // set the panels layout
        panel.setLayout( panelLayout );
        this.setLayout( layout );

        // set up the description label and textbox
        descriptionLabel.setText(resources.getString("JPanelPropertiesInformationTab_Description_") );
        // Placeholder text here and in the other fields is replaced by the unit's values in
        // onInit.
        descriptionArea.setText( "Description" );
        descriptionArea.setLineWrap(true);
        descriptionArea.setWrapStyleWord(true);
        descriptionScroll.setPreferredSize(new Dimension(100, 40));

        // set up the contact label and textbox
        contactLabel.setText(resources.getString("JPanelPropertiesInformationTab_Contact_") );
        contactArea.setText( "Contact" );
        contactArea.setLineWrap(true);
        contactArea.setWrapStyleWord(true);

        // set up the contact phone textbox and the label
        contactPhoneField.setPreferredSize( new Dimension(100, 21) );
        // Default phone text comes from the resources and is overwritten in onInit.
        contactPhoneField.setText(resources.getString("JPanelPropertiesInformationTab_Phone_Number"));
        contactPhoneLabel.setText( resources.getString("JPanelPropertiesInformationTab_Contact_Phone_Number_") );

        // set up the comment label and the textbox
        commentLabel.setText( resources.getString("JPanelPropertiesInformationTab_Comment_") );
        commentArea.setText( "Comments" );
        commentArea.setLineWrap(true);
        commentArea.setWrapStyleWord(true);

        // Starting heights: 40 for description and contact, 60 for comment. The 0.5 weighty on
        // each scroll pane decides how extra height is shared.
        contactScroll.setPreferredSize(new Dimension(100, 40));
        commentScroll.setPreferredSize(new Dimension(100, 60));

        // add the panels to the tab panel
        this.add(panel,
                 new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, 
                                        GridBagConstraints.CENTER,
                                        GridBagConstraints.BOTH,
                                        new Insets(0, 0, 0, 0), 0, 0));

        //add the controls to the main panel
        panel.add(descriptionLabel,
                  new GridBagConstraints(0, 0, 2, 1, 0.5, 0.0,
                                         GridBagConstraints.NORTHWEST, 
                                         GridBagConstraints.NONE,
                                         new Insets(12, 11, 6, 11), 0, 0));
        // Rows run 0 to 7 by gridy. Description and contact span two columns, while the phone and
        // comment rows use one. The phone label sits in row 4, above its field in row 5, even
        // though it is added after the field.
        panel.add(descriptionScroll,
                  new GridBagConstraints(0, 1, 2, 1, 0.5, 0.5, GridBagConstraints.NORTHWEST,
                                         GridBagConstraints.BOTH,
                                         new Insets(0, 11, 12, 11), 0, 0));
        // Each text area goes into its scroll pane's viewport, so long text scrolls instead of
        // growing the panel.
        descriptionScroll.getViewport().add(descriptionArea, null);

        panel.add(contactLabel, new GridBagConstraints(0, 2, 2, 1, 0.5, 0.0,
                               GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                               new Insets(0, 11, 6, 11), 0, 0));
        panel.add(contactScroll, new GridBagConstraints(0, 3, 2, 1, 0.5, 0.5,
                                 GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                                 new Insets(0, 11, 12, 11), 0, 0));
        contactScroll.getViewport().add(contactArea, null);

        panel.add(contactPhoneField,
                  new GridBagConstraints(0, 5, 1, 1, 0.5, 0.0,
                                         GridBagConstraints.NORTHWEST, 
                                         GridBagConstraints.HORIZONTAL,
                                         new Insets(0, 11, 12, 11), 0, 0));
        panel.add(contactPhoneLabel,
                  new GridBagConstraints(0, 4, 1, 1, 0.5, 0.0,
                                         GridBagConstraints.NORTHWEST, 
                                         GridBagConstraints.NONE,
                                         new Insets(0, 11, 6, 11), 0, 0));
        panel.add(commentLabel,
                  new GridBagConstraints(0, 6, 1, 1, 0.5, 0.0,
                                         GridBagConstraints.NORTHWEST, 
                                         GridBagConstraints.NONE,
                                         new Insets(0, 11, 6, 11), 0, 0));
        panel.add(commentScroll,
                  new GridBagConstraints(0, 7, 1, 1, 0.5, 0.5, GridBagConstraints.NORTHWEST,
                                         GridBagConstraints.BOTH,
                                         new Insets(0, 11, 12, 11), 0, 0));
        commentScroll.getViewport().add(commentArea, null);
    }

    //---------- Begin control override --------------

    //---------- Begin JDialogPropertySheetPanel methods

    // gets notified that dialog will come up, can do last minute initialization
    public boolean onInit()
    {
        // set up the font, and set the values for each of controls
        Font defaultFont = contactPhoneField.getFont();
        commentArea.setFont(defaultFont);
        contactArea.setFont(defaultFont);
        descriptionArea.setFont(defaultFont);
        // Values are loaded before the listeners are attached, so filling the fields does not mark
        // the page dirty.
        descriptionArea.setText(unit.getDescription());
        contactArea.setText(unit.getContact());
        contactPhoneField.setText(unit.getContactPhone());
        commentArea.setText(unit.getComment());
        // One listener is shared by all four documents. Any insert, remove or attribute change
        // sets dirty, and it never clears the flag.
        DocumentListener listener =
            new DocumentListener()
            {
                public void changedUpdate(DocumentEvent e)
                {
                    if(!dirty)
                        dirty = true;
                }

                public void insertUpdate(DocumentEvent e)
                {
                    if(!dirty)
                        dirty = true;
                }

                public void removeUpdate(DocumentEvent e)
                {
                    if(!dirty)
                        dirty = true;
                }
            };

        descriptionArea.getDocument().addDocumentListener(listener);
        contactArea.getDocument().addDocumentListener(listener);
        contactPhoneField.getDocument().addDocumentListener(listener);
        commentArea.getDocument().addDocumentListener(listener);
        initialized = true;
        return true;
    }

    // gets notified that this panel will come up
    public void onSetActive()
    {
    }

    // gets notified that dialog was OK'd
    public boolean onOk()
    {
        // Returns applyChanges' result, so a failed write reports false to the property sheet.
        return applyChanges();
    }

    // writes the modified fields to the database
    private boolean applyChanges()
    {
        try
        {
            // No edits since onInit or since the last successful apply, so nothing is written and
            // the call succeeds.
            if(!dirty)
                return true;

            boolean changed = false;
            StringBuffer sb = new StringBuffer();
         
            // The table depends on the unit type. Columns are appended below only for fields whose
            // trimmed text differs from UnitInfo.
            if(unit.isAppliance())
            {
                sb.append("UPDATE APPLIANCES SET ");
            }
            else // a server
            {
                sb.append("UPDATE SERVERS SET ");
            }

            // check the description
            String newDescription =
                descriptionArea.getText().trim();
            String oldDescription =
                unit.getDescription();

            // Comparison uses trimmed text. Example: stored "abc" and typed " abc " compare equal,
            // so DESCRIPTION is not written.
            if(!newDescription.equals(oldDescription))
            {
                // A comma is added only before the second and later columns. Example: with only
                // description and comment changed on a server, the result is "UPDATE SERVERS SET
                // DESCRIPTION = <quoted>,COMMENT = <quoted> WHERE ID = <id>;".
                if(changed)
                {
                    sb.append(",");
                }
                // The new text goes through SqlCmd.quote before being concatenated into the
                // statement.
                sb.append("DESCRIPTION = ").append(SqlCmd.quote(newDescription));
                changed = true;
            }

            // check the contact
            String newContact =
                contactArea.getText().trim();
            String oldContact = unit.getContact();

            if(!newContact.equals(oldContact))
            {
                if(changed)
                {
                    sb.append(",");
                }

                sb.append("CONTACT = ").append(SqlCmd.quote(newContact));
                changed = true;
            }

            // check for change to the contact phone number
            String newContactPhone =
                contactPhoneField.getText().trim();
            String oldContactPhone = unit.getContactPhone();

            if(!newContactPhone.equals(oldContactPhone))
            {
                if(changed)
                {
                    sb.append(",");
                }

                sb.append("CONTACT_PHONE = ").append(SqlCmd.quote(newContactPhone));
                changed = true;
            }

            // check for change to comment field
            String newComment =
                commentArea.getText().trim();
            String oldComment = unit.getComment();

            if(!newComment.equals(oldComment))
            {
                if(changed)
                {
                    sb.append(",");
                }

                sb.append("COMMENT = ").append(SqlCmd.quote(newComment));
                changed = true;
            }

            // If every field matches again, for example after the edits were undone, no statement
            // is sent, but dirty is still cleared below.
            if(changed)
            {
                // Restricts the update to this unit's row by its ID.
                sb.append(" WHERE ID = ").append(unit.getID());
                sb.append(";");

                String sqlCmd = sb.toString();

                Trace.logInfo(
                    "JPanelPropertiesInformationTab:onOk",
                    new StringBuffer()
                        .append("About to send SQL statement=")
                        .append(sqlCmd)
                        .toString());

                // If this throws, control jumps to the catch. UnitInfo then stays unchanged and
                // dirty stays true, so a later OK or Apply retries.
                DatabaseSession.executeUpdate(sqlCmd);
                // Set before the event is fired, since fireDbaseModifyEvent acts only while this
                // is true.
                pendingModifyEvent = true;

                // update unit info
                unit.setDescription(newDescription);
                unit.setContact(newContact);
                unit.setContactPhone(newContactPhone);
                unit.setComment(newComment);

                Trace.logInfo(
                        "JPanelPropertiesInformationTab:onOk",
                        "SQL command executed successfully");
            
                fireDbaseModifyEvent();
            }
            // Reached on success both with and without a write, so the next call returns early
            // until the user edits again.
            dirty = false;
            return true;
        }
        catch(Exception ex)
        {
            // Logs the failure, tells the user not all properties were saved and returns false;
            // dirty is left set.
            Trace.logError("JPanelPropertiesInformationTab:onOk", "Failed to write the changes", ex);
            Message.show(this, resources.getString("JPanelPropertiesInformationTab_Not_all_properties101"));
            return false;
        }
    }

    /**
     * Only acts when an update is pending. It broadcasts the modified event, records the unit
     * under a key built from the unit name, then clears the pending flag so the event is sent
     * once.
     */
    private void fireDbaseModifyEvent()
    {
        // key under which the sent event is recorded on the property sheet
        String key = new StringBuffer().append("DBASE Modified Event Sent For Unit ")
                                       .append(unit.getName())
                                       .toString();
        if(pendingModifyEvent)
        {
            AVWorksEventBroadcaster.fireApplianceOrServerModifiedEvent(unit);
            // The stored entry lets onDestroy see that the event for this unit was already sent.
            propertySheet.putValue(key,unit);
            pendingModifyEvent = false;
        }
    }

    // gets notified container dialog is being destroyed
    public void onDestroy()
    {
        // let everybody else know that the unit has been modified
        // so that other views will be updated
        String key = new StringBuffer().append("DBASE Modified Event Sent For Unit ")
                                       .append(unit.getName())
                                       .toString();
        // If no event was recorded for this unit, fireDbaseModifyEvent is called. It broadcasts
        // only when an update is still pending.
        UnitInfo propertiesUnit = (UnitInfo)propertySheet.getValue(key);
    
        if(propertiesUnit == null)
           fireDbaseModifyEvent();
    }

    // gets notified in response to an Apply button click
    public boolean onApply()
    {
        // Same path as onOk. Repeated clicks with no new edits return true without writing.
        return applyChanges();
    }

    /**
     * Loads the Help bundle and opens the page stored under this tab's help key, with the dialog's
     * owner frame as parent.
     */
    public void onHelp()
    {
        ResourceBundle help = null;

        try
        {
            Trace.logInfo("Help", "Loading Help.properties resource bundle");
            help = ResourceBundle.getBundle(
                "com.valtarex.avworks.explorer.Help");
            Trace.logInfo("Help", "Successfully loaoded Help.properties");
        }
        catch(Exception ex)
        {
            Trace.logError(
                "Help",
                "FAILED TO LOAD com.valtarex.avworks.explorer.Help");
        }

        BrowserHelper.showHelpPage(
            (JFrame)propertySheet.getOwner(),
            help.getString("IDH_VIEW_PROPERTIES_INFORMATION_TAB"));
    }

    // called by controlling dialog to validate page: will reject any invalid input
    public boolean isPageValid()
    {
        // Get the Description to see if it is all valid
        String newDescription = descriptionArea.getText().trim();
        // Each field is checked only when its trimmed text differs from the stored value. A longer
        // value that was already stored passes unchanged.
        String oldDescription = unit.getDescription();

        // check if the description is ok if it was modified
        if(!newDescription.equals(oldDescription))
        {
            // Limits on trimmed length: description and contact 128, phone 64, comment 256.
            // Example: a changed 130-character description shows a message, moves focus to the
            // field and returns false, so later fields are not checked.
            if(newDescription.length() > 128)
            {
                Message.show(this,
                    resources.getString("JPanelPropertiesInformationTab_The_Description_field"));
                descriptionArea.grabFocus();
                return false;
            }
        }

        // validate the contact
        String newContact = contactArea.getText().trim();
        String oldContact = unit.getContact();

        // see if the contact is valid (if it was changed)
        if(!newContact.equals(oldContact))
        {
            if(newContact.length() > 128)
            {
                Message.show(this,
                    resources.getString("JPanelPropertiesInformationTab_The_Contact_field_is"));
                contactArea.grabFocus();
                return false;
            }
        }

        // validate the contacts phone number
        String newContactPhone = contactPhoneField.getText().trim();
        String oldContactPhone = unit.getContactPhone();

        // see if the contact phone number is valid
        if(!newContactPhone.equals(oldContactPhone))
        {
            if(newContactPhone.length() > 64)
            {
                Message.show(this,
                    resources.getString("JPanelPropertiesInformationTab_The_Contact_Phone"));
                contactPhoneField.grabFocus();
                return false;
            }
        }

        // validate the comment field
        String newComment = commentArea.getText().trim();
        String oldComment = unit.getComment();

        // check to make sure the comment valid
        if(!newComment.equals(oldComment))
        {
            if(newComment.length() > 256)
            {
                Message.show(this,
                    resources.getString("JPanelPropertiesInformationTab_The_Comment_field_is"));
                commentArea.grabFocus();
                return false;
            }
        }
        // Reached when every changed field is within its limit.
        return true;
    }

    // description to use in tab
    public String getTitle() { return resources.getString("JPanelPropertiesInformationTab_Information"); }

    // feedback for when user hovers over tab
    public String getTooltip() { return resources.getString("JPanelPropertiesInformationTab_Information1"); }

    // gets the panel icon
    public ImageIcon getIcon() { return null; }

}
