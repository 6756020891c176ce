package com.valtarex.avworks.nmm.avr;

import com.valtarex.avworks.nmm.common.AmpController;
import com.valtarex.avworks.nmm.common.ExceptionAsmpRequestFailed;
import com.valtarex.avworks.nmm.common.ExceptionSnmpRequestFailed;
import com.valtarex.avworks.nmm.common.InterfaceValueObject;
import com.valtarex.avworks.nmm.common.JPanelAmpPanel;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.gui.components.JTextFieldValtarex;
import com.valtarex.lib.gui.components.JTextFieldIPAddress;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.gui.renderers.NameValue;
import com.valtarex.lib.util.ResourceManager;
import com.valtarex.lib.util.ThreadContinuous;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * The NTP page signifies the Network Time Protocol setup for the unit.
 * NTP is a standard mechanism for timekeeping across a network. This 
 * page will primarily be used to give connection information for the
 * NTP servers. It will display the selected NTP servers and will periodically
 * poll the unit to report on their status. 
 *
 */
public class JPanelNTPSettings extends JPanelAmpPanel
{
    static ResourceManager resources = ResourceManager.getManager("com.valtarex.avworks.nmm.avr.Res");
    
    private boolean statusLoaded = false;
    private ThreadPollData pollThread;

    /**
     * NTP lookup values
     */
    private final static Integer disabledValue = new Integer (1);
    private final static Integer enabledValue = new Integer (2);
    
    /**
     * NTP status values
     */
    private final Integer unsetStatus = new Integer(1);
    private final Integer errorStatus = new Integer(4);

    // declared event listeners 
    private DocumentListener addressDocumentListener = null; // Add the listener to the addresses later
    private KeyListener valueKeyListener = null;
    private ItemListener enableItemListener = null;

    GridBagLayout panelLayout = new GridBagLayout();
    GridBagLayout addressLayout = new GridBagLayout();

    JCheckBox enableCheckBox = new JCheckBox();
    JPanel addressPanel = new JPanel();
    JLabel ntpLabel = new JLabel();
    JTextFieldIPAddress primaryAddressField = new JTextFieldIPAddress();
    JLabel primaryStatusLabel = new JLabel();
    JTextFieldIPAddress secondaryAddressField = new JTextFieldIPAddress();
    JLabel secondaryStatusLabel = new JLabel();
    JLabel updateIntervalLabel = new JLabel();
    JTextFieldValtarex updateIntervalField = new JTextFieldValtarex ();
    JLabel fillerLabel = new JLabel();

    public JPanelNTPSettings (AmpController controller)
    	throws ExceptionConstructorFailed
    {
        super(controller,
              resources.getString("JPanelNTPSettings_NTP"),
              resources.getString("JPanelNTPSettings_Global") + " - " + // Title
              resources.getString("JPanelNTPSettings_NTP"),
              resources.getString("JPanelNTPSettings_Specify_NTP"), // Description
              "IDH_SETTINGS_TAB_GLOBAL_NTP" ); 
        
        // Make the address panel invisible then set it to visible later by
        // checking if the user is an appliance admin.
        addressPanel.setVisible(false);        

        try
        {
            jbInit();
            // Only the primary field gets style 1. The secondary field keeps its default style.
            primaryAddressField.setStyle (1);           

            // Restrict the max values
            ((AbstractDocument)updateIntervalField.getDocument())
                    .setDocumentFilter(new LimitedSizeFilter(2));            
        }
        catch (Exception e)
        {
            logError("Constructor failed with exception: " + e.getMessage(), e);
            throw new ExceptionConstructorFailed(e.getMessage());
        }
    }

    /*
     * Set the layout of the panels and all their components
     */
    void jbInit() throws Exception
    {
        this.setLayout(panelLayout); // Set the main layout
        addressPanel.setLayout(addressLayout); // Set the layout in the address panel

        ntpLabel.setText(resources.getString("JPanelNTPSettings_NTP_"));
        updateIntervalLabel.setText(resources.getString("JPanelNTPSettings_Update_"));
        enableCheckBox.setText(resources.getString("JPanelNTPSettings_Enable_NTP"));

        // Set the size of each of the fields
        primaryAddressField.setColumns(12);
        primaryAddressField.setName(resources.getString("JPanelNTPSettings_Primary"));
        secondaryAddressField.setColumns(12);
        secondaryAddressField.setName(resources.getString("JPanelNTPSettings_Secondary"));
        updateIntervalField.setColumns(4);
        
        // Add all of the components to the address panel
        addressPanel.add(enableCheckBox, 
                new GridBagConstraints(0, 0, 1, 1, 0.0, 
                                       0.0, GridBagConstraints.WEST, 
                                       GridBagConstraints.NONE,
                                       new Insets(5, 10, 5, 5), 0, 0));
        addressPanel.add(ntpLabel, 
                new GridBagConstraints(0, 1, 1, 1, 0.0, 
                                       0.0, GridBagConstraints.WEST, 
                                       GridBagConstraints.NONE,
                                       new Insets(5, 35, 5, 5), 0, 0));
        addressPanel.add(primaryAddressField, 
                new GridBagConstraints(1, 1, 1, 1, 0.0, 
                                       0.0, GridBagConstraints.WEST, 
                                       GridBagConstraints.HORIZONTAL, 
                                       new Insets(5, 10, 5, 5), 0, 0));
        addressPanel.add(primaryStatusLabel, 
                new GridBagConstraints(2, 1, 1, 1, 0.0, 
                                       0.0, GridBagConstraints.WEST, 
                                       GridBagConstraints.HORIZONTAL, 
                                       new Insets(5, 10, 5, 5), 0, 0));
        addressPanel.add(secondaryAddressField, 
                new GridBagConstraints(1, 2, 1, 1, 0.0, 
                                       0.0, GridBagConstraints.WEST,
                                       GridBagConstraints.HORIZONTAL,
                                       new Insets(5, 10, 5, 5), 0, 0));
        addressPanel.add(secondaryStatusLabel, 
                new GridBagConstraints(2, 2, 1, 1, 0.0, 
                                       0.0, GridBagConstraints.WEST, 
                                       GridBagConstraints.HORIZONTAL, 
                                       new Insets(5, 10, 5, 5), 0, 0));
        addressPanel.add(updateIntervalLabel, 
                new GridBagConstraints(0, 3, 1, 1, 0.0, 
                                       0.0, GridBagConstraints.WEST, 
                                       GridBagConstraints.NONE,
                                       new Insets(5, 35, 5, 5), 0, 0));
        addressPanel.add(updateIntervalField, 
                new GridBagConstraints(1, 3, 1, 1, 0.0, 
                                       0.0, GridBagConstraints.WEST, 
                                       GridBagConstraints.NONE,
                                       new Insets(5, 10, 5, 5), 0, 0));

        // Add the address panel and main filler label to the AMP panel
        this.add(addressPanel, 
                   new GridBagConstraints(0, 0, 1, 1, 0.0, 
                                          0.0, GridBagConstraints.NORTHWEST, 
                                          GridBagConstraints.HORIZONTAL,
                                          new Insets(0, 0, 0, 0), 0, 0));
        this.add(fillerLabel, 
                   new GridBagConstraints(1, 1, 1, 1, 0.1, 
                                          0.1, GridBagConstraints.CENTER, 
                                          GridBagConstraints.HORIZONTAL,
                                          new Insets(0, 0, 0, 0), 0, 0));
    }

    public boolean onKillActive()
    {
        logInfo("onKillActive() was called.");
        
        // 103: panel initialized
        if (panelState != 103)
        {
            return false;
        }

        try
        {
            if ( validateInputFields() )
            {
                // Stop the update thread
                Trace.logInfo("AVR AMP panel", "Suspending polling thread");
                // Stop polling, the user wants to change the page, so there might
                // be gets and sets. Polling could interfere with this operation.
                pollThread.suspendThread();
                
                // This method returns false to let the page change, and true to keep the user on
                // the page after a validation or request error.
                return false; // Allow the page to change
            }
        }
        catch (ExceptionInvalidArgument e)
        {
            Message.show( this, e.getMessage() );
        }
        catch (Exception e)
        {
            controller.showException( null, getTraceContext(), "", e );
        }

        return true;
    }

    public boolean onSetActive()
    {
        super.onSetActive();
        // 103: panel initialized
        if ( panelState == 103 )
        {
            // Restart the update thread
            Trace.logInfo("AVR AMP panel", "Resuming polling thread");
            // Resuming clears the suspended flag. The interrupt then presumably cuts short the
            // 15-second wait so the status refreshes straight away.
            pollThread.resumeThread();
            pollThread.interrupt();
        }
        return true;
    }

    public void onDestroy()
    {
        logInfo("onDestroy() was called.");
        // 103: panel initialized
        if ( panelState == 103)
        {
            //Stop the polling thread
            Trace.logInfo("AVR AMP panel", "Stopping polling thread");
            // The thread exists only once the panel reaches state 103. In any earlier state there
            // is nothing to stop.
            pollThread.stopThread();
        }

        // Set the final state (104: panel destroyed)
        panelState = 104;
    }

    /**
     * Retrieves the current settings and updates the page, and addEventListeners(). 
     * @return True if values are able to be retrieved
     * @see com.valtarex.avworks.nmm.common.JPanelAmpPanel #initialize()
     */
    protected boolean initialize()
    {
        // Remove all the listeners to reset the page
        removeEventListeners();
        
        // Non-administrators still have the values loaded and polling started, but the panel stays
        // hidden from them.
        addressPanel.setVisible(controller.getAppliance().isUserApplianceAdmin());

        try
        {
            // Get the necessary oids
            Object[] oids = new Object[] {
                "valtarex.ds.dsManagement.dsNtp.dsNtpControl.0" ,
               "valtarex.ds.dsManagement.dsNtp.dsNtpUpdateInterval.0" };

            // Get the values from the ntp fields
            InterfaceValueObject[] values = AvrSnmpHelper.getValues(controller.getAsmpConnection(), oids);

            // Set the control state and the update interval
            enableCheckBox.setSelected ( 
                    values[0].getInteger().equals(enabledValue) );
            updateIntervalField.setText( values[1].toString() ); 

            logInfo("Setting values to " + values);
        }
        catch (ExceptionAsmpRequestFailed e)
        {
            errorCode = e.getErrorCode();
            logError(e.getMessage(), e);

            return false;
        }
        catch (Exception e)
        {
            logError(e.getMessage(), e);

            return false;
        }

        try
        {
            // Get all of the addresses from the table from the unit
            // and update the GUI.
            // The statuses are retrieved in updateStatus()
            Object[] oids1 = new Object[] {
                "valtarex.ds.dsManagement.dsNtp.dsNtpServerTable.dsNtpServerTableEntry.dsNtpServerTableAddress" };

            InterfaceValueObject[][] values1 = AvrSnmpHelper
            		.getTableValues(controller.getAsmpConnection(), oids1);

            // The values are stored in an array for each entry number
            primaryAddressField.setText(displayIPAddress(values1[0][0].toString()));
            secondaryAddressField.setText(displayIPAddress(values1[1][0].toString()));

            // Depending on the control value, enable or disable the fields
            enablePanel(enableCheckBox.isSelected());            
   
            // Add the event listeners
            addEventListeners();
            
            // Create and start the polling thread
            Trace.logInfo("AVR AMP panel",
                    "initialize: Creating and starting data polling thread.");
            // A new polling thread is created on each successful initialize. A thread from an
            // earlier call is stopped first.
            if (pollThread != null)
            {
                pollThread.stopThread();
            }
            pollThread = new ThreadPollData();
            pollThread.start();
        }
        catch (ExceptionAsmpRequestFailed e)
        {
            errorCode = e.getErrorCode();
            logError(e.getMessage(), e);

            return false;
        }
        catch (Exception e)
        {
            logError(e.getMessage(), e);

            return false;
        }

        return true;
    }

    /**
     * Reads the status and error of both NTP servers and updates the status labels.
     * Called by the ThreadPollData thread and after applying values.
     */
    private void updateStatus()
    {
    	try
    	{
            // Get all of the statuses and errors from the table
    		Object[] oids = new Object[] {            		
                "valtarex.ds.dsManagement.dsNtp.dsNtpServerTable.dsNtpServerTableEntry.dsNtpServerTableStatus" ,
                "valtarex.ds.dsManagement.dsNtp.dsNtpServerTable.dsNtpServerTableEntry.dsNtpServerTableError" };
              
    		InterfaceValueObject[][] values = AvrSnmpHelper
    				.getTableValues(controller.getAsmpConnection(), oids);
    		
    		logInfo("Primary Status is " + values[0][0] + ":" + values[0][1]);
    		logInfo("Secondary Status is " + values[1][0] + ":" + values[1][1]);
    		
    		// Check to see if the Secondary IPs value is set
    		if( secondaryAddressField.getText().equalsIgnoreCase("") )
    		{
    			// Set the status to notSet
    			values[1][0].setValue(new NameValue("", unsetStatus));
    		}
    		
    		setStatusField(primaryStatusLabel, values[0]);
    		setStatusField(secondaryStatusLabel, values[1]);

            // Set that the status has been successfully loaded so future update 
    		// exceptions will be visible
            statusLoaded = true;
    	}
    	catch (ExceptionAsmpRequestFailed e)
    	{
    		//don't prompt to the user.
    		errorCode = e.getErrorCode();
    		logError(e.getMessage(), e);
    	}
    	catch (Exception e)
    	{
            // Only display the exception if the status was successfully loaded
            if(statusLoaded)
            {
                // Reset so the error message will only display once
                statusLoaded = false;
                
                // Log the Error
                Trace.logError(getTraceContext(), e.getMessage(), e);

                // Alert the user
                String errMessage = resources.getString("JPanelNTPSettings_Unable_to_update_ntp_status") +
                                        " " + 
                                        e.getMessage();
                controller.showException(null, null, null, new ExceptionRequestFailed(errMessage, e));
            }
        }
    }

    /**
     * Send the data to the AVR
     */
    protected boolean applyValues()
    {
        // Database apply sequence
        boolean interactive = AmpControllerAvr.interactiveMode;
        List oids = new ArrayList();
        List values = new ArrayList();
        
        try
        {            
            /*
             * Each group of fields is written in its own try block so that
             * failures can be reported for the field that caused them.
             */
            
            if(validateInputFields())
            {
                try
                {                
                    /*
                     * Apply Sequence: the Enable control and the Update Interval are written
                     * first. If NTP is disabled, only the Enable control is written.
                     * The addresses are written afterwards.
                     */
                    if(enableCheckBox.isSelected())
                    {
                        // Enable control and update interval
                        oids.add("valtarex.ds.dsManagement.dsNtp.dsNtpControl.0");
                        values.add(enabledValue);
                        
                        oids.add("valtarex.ds.dsManagement.dsNtp.dsNtpUpdateInterval.0");
                        // This can throw NumberFormatException for an empty or non-numeric field.
                        // Validation just above limits the value to 0-99, and the document filter
                        // keeps it to two characters.
                        values.add(new Integer(updateIntervalField.getText().trim()));

                        // In interactive mode, the enabled control is written last
                        if(interactive)
                        {                          
                            oids.add("valtarex.ds.dsManagement.dsNtp.dsNtpControl.0");
                            values.add(enabledValue);
                        }
                    }
                    else
                    {
                        // disable enable control
                        oids.add("valtarex.ds.dsManagement.dsNtp.dsNtpControl.0");
                        values.add(disabledValue);
                    }
                    
                    // perform the sets
                    AvrSnmpHelper.set (controller.getAsmpConnection(),
                    						oids.toArray(),
                    						values.toArray());
                    
                    // When NTP is disabled the address rows are not written at all. The method
                    // refreshes the status and returns here, and the address fields keep whatever
                    // the unit already holds.
                    if(!enableCheckBox.isSelected())
                    {
                        // Wait briefly before reading the status
                        Thread.currentThread().sleep(500);

                        // Call updateStatus to see if the device disabled NTP
                        updateStatus();     
                        
                        // The data is applied, remove the *
                        setIsModified(false);
                        
                        return true;
                    }
                }
                catch(ExceptionSnmpRequestFailed e)
                {
                    logError(e.getMessage(), e);
                    errorCode = e.getErrorCode();

                    String errMessage = "";
                    // Error index 2: the Update Interval
                    if(e.getErrorIndex() == 2)
                    {   
                        // Failure occured when attempting to write the Update Interval
                        errorFieldName = updateIntervalLabel.getText();
                        updateIntervalField.requestFocusInWindow();
            
                        String [] args = {errorFieldName};
                        errMessage = getResourceString(
                                                        resources, "JPanelNTPSettings_NTP_Apply_Failed", args) +
                                        " " + 
                                        e.getMessage();

                        // If the AMP was in interactive mode, display a generic message
                        if(interactive)
                        {
                            errMessage = resources.getString("JPanelNTPSettings_Generic_Apply_Failed");
                        }
                           
                    }
                    else
                    {
                        // Display a generic message; unknown failure
                        errMessage = resources.getString("JPanelNTPSettings_Generic_Apply_Failed");
                    }
                    
                    Message.show(this, errMessage);
                    
                    // Return immediately
                    return false;                   
                }
                
                /*
                 * Try to write each address
                 */
                String row = "1"; // Select row 1
                List oidPrefix;
                try
                {                
                    // Write the primary address
                    oidPrefix = Arrays.asList
                    (new Object[]
                    {
                        "valtarex.ds.dsManagement.dsNtp.dsNtpServerTable.dsNtpServerTableEntry.dsNtpServerTableAddress"
                    }); 
                    
                    List valuesToSet = 
                        Arrays.asList(
                                new Object[] { readIPAddress(primaryAddressField) });
                    
                    AvrSnmpHelper.set ( controller.getAsmpConnection(), oidPrefix.toArray(), valuesToSet.toArray(), row);
                    
                    // The secondary write reuses the row and OID prefix set in the primary block.
                    // It is reached only when the primary write succeeded, because a failure
                    // returns early.
                    row = "2"; // Select row 2
                }
                catch(ExceptionSnmpRequestFailed e)
                {            
                    // Failed because the primary address could not be set
                    logError(e.getMessage(), e);
                    
                    errorCode = e.getErrorCode();
                    
                    errorFieldName = resources.getString("JPanelNTPSettings_Primary");
                    primaryAddressField.requestFocus();

                    String [] args = {errorFieldName};
                    String errMessage = getResourceString(
                                    resources, "JPanelNTPSettings_NTP_Apply_Failed", args);

                    Message.show( this, errMessage + " " + e.getMessage() );                    
                    
                    // Return immediately
                    return false;
                }

                try
                {
                    // Write the secondary address                    
                    List valuesToSet = 
                        Arrays.asList(
                                new Object[] { readIPAddress(secondaryAddressField) });
                    
                    AvrSnmpHelper.set ( controller.getAsmpConnection(), oidPrefix.toArray(), valuesToSet.toArray(), row);
                }
                catch (ExceptionSnmpRequestFailed e)
                {            
                    // Failed because the secondary address could not be set                    
                    logError(e.getMessage(), e);
                    
                    errorCode = e.getErrorCode();
                    
                    errorFieldName = resources.getString("JPanelNTPSettings_Secondary");
                    secondaryAddressField.requestFocus();

                    String [] args = {errorFieldName};
                    String errMessage = getResourceString(
                                    resources, "JPanelNTPSettings_NTP_Apply_Failed", args);
                    
                    Message.show( this, errMessage + " " + e.getMessage() );                    
                    
                    // Return immediately
                    return false;
                }

                // Wait briefly before reading the status
                Thread.currentThread().sleep(500);

                // Try to update the status
                updateStatus();     
                
                // The data is applied, remove the *
                setIsModified(false);
                
                // All of the values have been written
                return true;              
            }       
            else
            {
                // The data contains errors that were caught in validateInputFields
                return false;
            }
        }      
        catch (ExceptionAsmpRequestFailed e)
        {                        
            errorCode = e.getErrorCode();
            logError(e.getMessage(), e);
            
            // Write out a generic error
            String errMessage = resources.getString("JPanelNTPSettings_NTP_Apply_Failed");
            Message.show( this, errMessage + " " + e.getMessage() );
        }
        catch (ExceptionRequestFailed e)
        {            
            logError(e.getMessage(), e);
            Message.show( this, resources.getString("JPanelNTPSettings_Req_Failed_internal") );
        }
        catch (ExceptionInvalidArgument e)
        {            
            // The validation of the numbers was not successful. No popup is displayed here.
            logError(e.getMessage(), e);
        }
        catch (Exception e)
        {            
            logError(e.getMessage(), e);
            Message.show( this, resources.getString("JPanelNTPSettings_Req_Failed_internal") );
        }
        
        return false;
    }
    
    /**
     * Validates that the addresses are valid, and verify the Update Interval. There is 
     * no need to perform any validation if enableCheckBox is not selected. The values in 
     * the fields do not need to be read if they are disabled.
     * 
     * @return true if the address is valid and update interval has a value of 0 - 99
     * @throws ExceptionInvalidArgument  raised when update interval is not valid.
     */
    private boolean validateInputFields() throws ExceptionInvalidArgument
    {
        if(enableCheckBox.isSelected())
        {
            // Only the update interval is range-checked, to 0-99, and a failure throws
            // ExceptionInvalidArgument rather than returning false.
            validateInt( updateIntervalField,
                         updateIntervalLabel,
                         0,
                         99 );
            
            // Validate that the Primary and Secondary addresses are filled in correctly
            if( (! primaryAddressField.isDataValid()) || (! secondaryAddressField.isDataValid()) )
            {
                // One or more of the fields could not be verified
                return false;
            }
            else if ( readIPAddress(primaryAddressField).equals( 
                            readIPAddress(secondaryAddressField) ) )
            {
                // The primary and secondary addresses are identical. This is not permitted
                secondaryAddressField.requestFocusInWindow();
                Message.show(this, resources.getString("JPanelNTPSettings_Duplicate_Value_Error") );
                return false;
            }            
            
            // No exceptions or invalid fields were found
            return true;
        }
        else
        {
            // Don't bother validating the fields since they are greyed out
            return true;
        }
    }
    
    /**
     * Read the ip address, since the values are blank initially, but they need to be written
     * as 0.0.0.0, 0.0.0.0 is set wherever there is no value. Also trims whitespace
     * @param addressField, the address field to be read.
     * @return the value of the addressField, or 0.0.0.0 if there is none
     */
    private String readIPAddress (JTextFieldValtarex addressField)
    { 
        // Trim the extra whitespace
        String address = addressField.getText().trim();
        
        // Set the address to 0.0.0.0 if it is blank
        if (address.length() > 0)
        {
            return address;
        }
        else
        {
            return "0.0.0.0";
        }
    }

    /**
     * If a value is 0.0.0.0, it stands for a blank address, so convert it back.
     * @param address value to be converted into a blank IP field
     * @return blank string if address equals 0.0.0.0, otherwise returns the original string
     */
    private String displayIPAddress (String address)
    {
        // If the IP address is 0.0.0.0, set the field to blank
        if (address.equals("0.0.0.0"))
        {
            return "";
        }
        else
        {
            return address;
        }
    }

    /*
     * Add the listeners to the text fields and checkbox.
     */
    private void addEventListeners()
    {
        // Instantiate the listeners
        addressDocumentListener = new AddressDocumentListener();
        valueKeyListener = new ValueKeyListener();
        enableItemListener = new EnableItemListener();
        
        // Add listeners to all Key fields
        primaryAddressField.getDocument().addDocumentListener(addressDocumentListener);
        secondaryAddressField.getDocument().addDocumentListener(addressDocumentListener);
        updateIntervalField.addKeyListener(valueKeyListener);
        
        // Listen for the checkbox to change
        enableCheckBox.addItemListener(enableItemListener);
    }

    /**
     * Enables or disables the input fields and their labels. Use this method when 
     * the checkbox is selected or the panel is loaded.
     * 
     * @param toggle boolean value that enables the fields when true and disables when false
     */
    private void enablePanel(boolean toggle)
    {
        ntpLabel.setEnabled(toggle);
        primaryAddressField.setEnabled(toggle);
        secondaryAddressField.setEnabled(toggle);
        updateIntervalLabel.setEnabled(toggle);
        updateIntervalField.setEnabled(toggle);
        primaryStatusLabel.setEnabled(toggle);
        secondaryStatusLabel.setEnabled(toggle);
    }

    /**
     * Removes all of the listeners in the panel. Use this method when the panel
     * needs to be reloaded or closed.
     */
    private void removeEventListeners()
    {
        if(addressDocumentListener != null)
        {
            primaryAddressField.getDocument().removeDocumentListener(addressDocumentListener);
            secondaryAddressField.getDocument().removeDocumentListener(addressDocumentListener);
            addressDocumentListener = null;
        }        
        
        if(valueKeyListener != null)
        {
            updateIntervalField.removeKeyListener(valueKeyListener);
            valueKeyListener = null;
        }
        
        if(enableItemListener != null)            
        {
            enableCheckBox.removeItemListener(enableItemListener);
            enableItemListener = null;
        }
    }

    /*
     * set the fieldName based on error code and oids
     */
    private void setErrorFieldFocus(Object[] oids, int errorCode)
    {
        // The index is range-checked before use. A non-interval OID, or any OID in interactive
        // mode, clears fieldName before the colon is stripped.
        if (errorCode > -1  &&  errorCode < oids.length)
        {
            if (oids[errorCode].equals("valtarex.ds.dsManagement.dsNtp.dsNtpUpdateInterval.0"))
            {
                errorFieldName = updateIntervalLabel.getText();
                updateIntervalField.requestFocusInWindow();

                if (AmpControllerAvr.interactiveMode)
                {
                    errorFieldName = null;
                    logError("Unknown error index=" + errorCode);
                }
            }
            else
            {
                errorFieldName = null;
                logError("Unknown error index=" + errorCode);
            }
            
            // Get the fieldname without the colon
            errorFieldName = removeColon(errorFieldName);
        }
    }
    
    /**
     * Sets the status using statusValues, where statusValue [0] is a positive or negative 
     * status value and statusValue[1] is the error instance. It will update the label to 
     * be the contents of the statusValues. Uses swing thread.
     */
    private void setStatusField(JLabel statusField, InterfaceValueObject[] statusValues) throws Exception
    {
        final Integer status = statusValues[0].getInteger();
        final String statusString = statusValues[0].toString();

        final String errorString;
        // Error text is appended only when the status equals the error value of 4. For any other
        // status the label shows just the status text.
        if (status.equals(errorStatus))
        {
            errorString = ": " + statusValues[1].toString();
        }
        else
        {
            errorString = "";
        }

        // Update the label using a swing thread
        SwingUtilities.invokeLater(
                                new StatusFieldUpdater (statusField,
                                                        statusString,
                                                        errorString));
    }

    /*
     * Sets the text of a status label from the Swing thread.
     */
    private class StatusFieldUpdater implements Runnable
    {
        private final JLabel statusField;
        private final String statusString;
        private final String errorString;

        StatusFieldUpdater(JLabel statusField, String statusString, String errorString)
        {
            this.statusField = statusField;
            this.statusString = statusString;
            this.errorString = errorString;
        }

        public void run()
        {
            statusField.setText(statusString + errorString);
        }
    }

    /*
     * KeyListener for value fields. This listener will allow only the digits 0-9 and
     * backspace to be typed. This limits what the user can type into the Update Interval field.
     */
    private class ValueKeyListener extends KeyAdapter
    {
        public void keyTyped(KeyEvent e)
        {
        char c = e.getKeyChar();
            // Only backspace and the ASCII digits 0-9 pass; anything else is consumed so it never
            // reaches the field. Outside interactive mode a rejected key returns without marking
            // the panel modified, while in interactive mode it is still flagged as a change.
            if (!((c == 0x08) || (c >= 0x30 && c <= 0x39))) // 0x08 is Backspace
            {
                e.consume(); // Ignore the event
                if (!AmpControllerAvr.interactiveMode)
                {
                    return;
                }
            }
            setIsModified(true);
        }
    }

    
    /**
     * This listener flags the panel changed on any change of an address field.
     */
    private class AddressDocumentListener implements DocumentListener
    {
        public void changedUpdate(DocumentEvent dE)
        {            
            // Set the panel to be changed
            setIsModified(true);
        }

        public void insertUpdate(DocumentEvent dE)
        {
            // Set the panel to be changed
            setIsModified(true);
        }

        public void removeUpdate(DocumentEvent dE)
        {
            // Set the panel to be changed
            setIsModified(true);
        }
    }

    /**
     * ItemListener for the enableCheckBox. Enables or disables the
     * relevant fields and flags the panel changed.
     */
    private class EnableItemListener implements ItemListener
    {
        public void itemStateChanged(ItemEvent e)
        {
            // Only a SELECTED change enables the fields. DESELECTED disables them, and every
            // toggle marks the page modified.
            enablePanel(e.getStateChange() == ItemEvent.SELECTED);
            setIsModified(true);
        }
    }
    
    class LimitedSizeFilter extends DocumentFilter
    {

        int maxLength;

        public LimitedSizeFilter (int max)
        {
            super();
            maxLength = max;
        }

        @Override
        public void insertString (FilterBypass fb, int offset, String string,
                AttributeSet attr) throws BadLocationException
        {
            // Inserts go through replace with a zero-length span so that one length check covers
            // typing, pasting and programmatic inserts.
            replace(fb, offset, 0, string, attr);
        }

        @Override
        public void replace (FilterBypass fb, int offset, int length,
                String string, AttributeSet attr) throws BadLocationException
        {
            // Allow the change only if the resulting length stays within the limit
            if( (fb.getDocument().getLength() - length + string.length())
                <= maxLength )
            {
                fb.replace(offset, length, string, attr);            
                return;
            }
            // Only an over-length edit ends here.
            throw new BadLocationException( 
                    "Replacing the new characters would have exceeded the maximum" +
                    " size of document", offset);
        }
    }
    
    /**
     * Thread that periodically calls updateStatus. The call is skipped while
     * the thread is suspended.
     */
    private class ThreadPollData extends ThreadContinuous
    {
        private boolean suspended = false;

        private Map pollValues = new HashMap();
        private Map pollErrors = new HashMap();

        ThreadPollData()
        {
            // Set that the polling should occur every 15 seconds
            super("CCM NTP Poll", 15000);
        }

        protected void performTask() 
        {
            // A suspended thread keeps running, but it skips the status read on each cycle.
            if(  (!suspended)  )
            {
                // Update the status
                updateStatus();
            }
        }        

        public void suspendThread()
        {
            Trace.logInfo(
                    "AVR AMP panel","ThreadPollData: thread suspended.");
            // This flag is written from the Swing thread and read by the poll thread, and it is
            // not volatile.
            suspended = true;
        }

        public void resumeThread()
        {
            Trace.logInfo(
                    "AVR AMP panel","ThreadPollData: thread resumed.");
            suspended = false;
        }
    }
}
