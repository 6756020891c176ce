/*
 * Modal dialog that asks for a folder name and creates it under the folder whose ID was passed in.
 * OK disables the buttons and shows a wait cursor. A worker thread then looks up the file space
 * and parent folder, creates the child, records its name and ID and runs SetFileSpaceThread to
 * show it, and finally restores the cursor and buttons and disposes the dialog. The cursor and
 * button helpers run directly on the event thread or else through invokeAndWait, because both
 * threads call them. Callers read the outcome through the four getters after the dialog closes.
 */
package com.valtarex.avworks.explorer;

import com.valtarex.avworks.services.BrowserHelper;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.gui.dialogs.JDialogCentered;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.util.Patch;
import com.valtarex.lib.util.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Cursor;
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
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class JDialogNewFolder extends JDialogCentered
{
	static ResourceManager resources = ResourceManager.getManager("com.valtarex.avworks.explorer.Res");
    GridBagLayout gridLayout = new GridBagLayout();
    JPanel fieldPanel = new JPanel();
    JPanel buttonPanel = new JPanel();
    GridBagLayout buttonPanelLayout = new GridBagLayout();
    JButton cancelButton = new JButton();
    JButton okButton = new JButton();
    JLabel nameLabel = new JLabel();
    JTextField nameField = new JTextField();
    GridBagLayout fieldPanelLayout = new GridBagLayout();
    JButton helpButton = new JButton();
    BorderLayout contentLayout = new BorderLayout();
    /**
     * Stays true unless a folder was created with a non-zero ID, so Cancel, Escape, closing the
     * window and any failed attempt all report as canceled.
     */
    private boolean canceled = true;
    private String newFolderName = "";
    /**
     * Zero means no folder was recorded; the worker treats an ID of 0 from the new folder the same
     * way.
     */
    private int newFolderID = 0;
    /**
     * Written by the worker only when the parent folder is live; otherwise it keeps false.
     */
    private boolean newFolderAdded = false;
    /**
     * ID of the folder that receives the new child; fixed at construction.
     */
    private int parentFolderID = 0;
    
    public JDialogNewFolder( java.awt.Frame parent, int parentFolderID )
                    throws ExceptionConstructorFailed
    {
        super( parent, resources.getString("JDialogNewFolder_New_Custom_Folder"), true );
        this.parentFolderID = parentFolderID;
        try {
            jbInit();
            pack();
            nameField.requestFocus();
        } catch (Exception exception) {
            // Layout failures are rethrown without logging or a message, and the patch call below
            // then runs only on success.
            throw new ExceptionConstructorFailed();
        }
        (new Patch()).fixNonResizableDlg( this );
    }

    void jbInit() throws Exception {        
        buttonPanel.setLayout(buttonPanelLayout);
        cancelButton.setText(resources.getString("JDialogNewFolder_Cancel"));
        cancelButton.addActionListener(
        	new ActionListener()
        	{
        		public void actionPerformed( ActionEvent ae) { jButtonCancel_actionPerformed( ae ); }
        	}
        );
        okButton.setText(resources.getString("JDialogNewFolder_OK"));
        okButton.addActionListener(
			new ActionListener()
			{
				public void actionPerformed( ActionEvent ae ) { jButtonOK_actionPerformed( ae ); }
			}
		);
        fieldPanel.setLayout(fieldPanelLayout);
        // Closing the window disposes the dialog without touching the result fields, so it reads
        // as canceled.
        setDefaultCloseOperation( JDialogNewFolder.DISPOSE_ON_CLOSE );
        setResizable( false );
        getContentPane().setLayout(contentLayout);
        addKeyListener(
			new KeyAdapter()
			{
			    public void keyPressed( KeyEvent ke )
			    {
			    	this_keyPressed( ke );
			    }
			}
	    );
        nameLabel.setName("");
        nameLabel.setText(resources.getString("JDialogNewFolder_Name_"));
        helpButton.setMnemonic( resources.getString("JDialogNewFolder_Help_Button_Mnemonic").charAt(0) );
        helpButton.setText(resources.getString("JDialogNewFolder_Help"));
        helpButton.addActionListener(
			new ActionListener()
			{
				public void actionPerformed( ActionEvent ae ) { jButtonHelp_actionPerformed( ae ); }
			}
		);
        getContentPane().add(fieldPanel, BorderLayout.NORTH);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        buttonPanel.add(cancelButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(6, 12, 11, 0), 0, 0));
        // Only OK has horizontal weight, and with the NORTHEAST anchors the spare width goes to
        // its cell, which keeps the three buttons grouped to the right.
        buttonPanel.add(okButton, new GridBagConstraints(0, 0, 1, 1, 0.5, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(6, 12, 11, 0), 0, 0));
        buttonPanel.add(helpButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(6, 12, 11, 11), 0, 0));
        fieldPanel.add(nameLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(12, 12, 6, 0), 0, 0));
        fieldPanel.add(nameField, new GridBagConstraints(1, 0, 1, 1, 0.5, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(12, 12, 6, 11), 0, 0));
        // OK is the default button, so Enter in the name field starts folder creation.
        getRootPane().setDefaultButton( okButton );
    }

    void jButtonOK_actionPerformed( ActionEvent ae )
    {
		// Show the busy cursor 
		showBusyCursor();
		                    
		// Disable all the buttons while the folder is being created
		disableButtons();

		// Creation runs off the event thread, so the wait cursor and disabled buttons can repaint
		// while the file space is accessed.
		Thread workThread = new Thread
		(
		    new Runnable()
		    {
		        public void run()
				{
					try
					{
						AvWorksFSOwner currentFolder = null;
						AvWorksFileSpace fileSpace = null;
						
						boolean folderAdded = false;
						
						// The name is trimmed, so surrounding spaces never reach createFolder.
						String newFolderName = nameField.getText().trim();
			
						try
						{
							fileSpace = AvWorksFSOwner.getFileSpace( null );
							currentFolder = fileSpace.getID( parentFolderID );
						}
						catch( Exception exc )
						{
						}
						
						AvWorksFileSpace newFolder = null;
						int addedFolderID = 0;

						// When the parent is not live nothing is created, the fields keep their
						// defaults, and the finally block still closes the dialog.
						if (currentFolder.isLive()) 
						{
							try 
							{
								// create the folder and take note of its ID so it 
								// can be selected, and turned into the current 
								// folder 
								newFolder = currentFolder.createFolder( newFolderName );
								addedFolderID = newFolder.getID();
								
								if( addedFolderID != 0 ) 
								{
									folderAdded = true;
									// The qualified name is needed because the local newFolderName
									// hides the field of the same name.
									JDialogNewFolder.this.newFolderName = newFolderName;
									newFolderID = addedFolderID;
									canceled = false;
									
									/* show the new folder in explorer */
									new SetFileSpaceThread(
										fileSpace.getID(), addedFolderID).run();
									
								}
								else
								{
									folderAdded = false;
								}
							}
							catch ( Exception e ) 
							{
							    Trace.logError("JDialogNewFolder", e.getMessage() );
								// Concatenating with an empty string turns a null message into the
								// text "null" instead of passing null to Message.show.
								String errorMessage = "" +
									e.getMessage();
										
								Message.show(
								    JDialogNewFolder.this,
									errorMessage
								);
							}
							newFolderAdded = folderAdded;
						}
					}
					finally
					{
					    // Put the normal cursor back and enable the buttons 
						showNormalCursor();  
						// The finally block runs on every path, including exceptions not caught
						// above, so after OK the dialog always closes.
						enableButtons();
						dispose();
					} 
            	}  
            }        	  
		);

		// Execute the thread
		workThread.start();
    }

    void jButtonCancel_actionPerformed( ActionEvent ae )
    {
        dispose();
    }

	void this_keyPressed( KeyEvent ke )
	{
		// Only a bare Escape closes the dialog; with Control, Alt or Shift held the key is
		// ignored, and Enter is left to the default button.
		int keyCode = ke.getKeyCode();
		boolean controlPressed = ke.isControlDown();
		boolean shiftPressed = ke.isShiftDown();
		boolean altPressed = ke.isAltDown();
    
		if( !controlPressed && !altPressed && !shiftPressed   )
		{
			// Escape to close the box
			if ( keyCode == KeyEvent.VK_ESCAPE )
      			dispose();
		}
	} 
    
    void jButtonHelp_actionPerformed( ActionEvent ae )
    {        
    	java.util.ResourceBundle helpBundle = null;
    	
		try {
		    Trace.logInfo("Help", "Loading Help.properties resource bundle");
			helpBundle = java.util.ResourceBundle.getBundle("com.valtarex.avworks.explorer.Help");
		    Trace.logInfo("Help", "Successfully loaoded Help.properties");
		} catch (Exception e) {
		    Trace.logError("Help","FAILED TO LOAD com.valtarex.avworks.explorer.Help");
		}
		
		// Opens the page named by the IDH_NEW_FOLDER entry of the Help bundle; the owner is cast
		// to JFrame, so it must be one.
		BrowserHelper.showHelpPage( (javax.swing.JFrame) this.getOwner(), helpBundle.getString("IDH_NEW_FOLDER"));
		
    }    
    
    public boolean wasCanceled()
    {
        // Meaningful once the dialog has closed; the worker sets the result fields before its
        // final dispose.
        return this.canceled;
    } 
    
    public boolean wasNewFolderAdded()
    {
        return this.newFolderAdded;
    } 

	public String getNewFolderName()
	{
		return newFolderName;
	}   
	
	public int getNewFolderID()
	{
		return newFolderID;
	}
	
	//==================================================================
	// Utility Methods
	//==================================================================
	private void showBusyCursor()
	{
	    try
	    {
			// From the OK handler this takes the direct branch; from any other thread it blocks
			// until the event thread has applied the cursor.
			if( SwingUtilities.isEventDispatchThread() )
			{
			    setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
			}
			else
			{
			    SwingUtilities.invokeAndWait( 
					new Runnable()
					{
		        		public void run() 
						{
							setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
						}
			    	}
				);
			}
		}
		catch( Exception exc )
		{}				              
	}
	
	private void showNormalCursor()
	{
	    try
	    {
		    // From the worker's finally block this takes the invokeAndWait branch, so the normal
		    // cursor is back before dispose runs.
		    if( SwingUtilities.isEventDispatchThread() )
			{
			    setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
			}
			else
			{
			    SwingUtilities.invokeAndWait( 
					new Runnable()
					{
						public void run() 
						{
							setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
						}
					}
				);
			}
		}
		catch( Exception exc )
		{}				              
	}
	
	private void disableButtons()
	{
	    try
	    {
			// Disabling all three buttons stops a second OK, a Cancel or Help while the worker is
			// still running.
			if( SwingUtilities.isEventDispatchThread() )
			{
			    okButton.setEnabled( false );
			    cancelButton.setEnabled( false );
				helpButton.setEnabled(false);
			}
			else
			{
			    SwingUtilities.invokeAndWait( 
					new Runnable()
					{
						public void run() 
						{
			    	        okButton.setEnabled( false );
			            	cancelButton.setEnabled( false );
			            	helpButton.setEnabled(false);
						}
					}
				);
			}
		}
		catch( Exception exc )
		{
		}				              
	}
	

	private void enableButtons()
	{
	    try
	    {
			// Called from the worker's finally block, so the buttons are re-enabled through
			// invokeAndWait just before dispose.
			if( SwingUtilities.isEventDispatchThread() )
			{
			    okButton.setEnabled( true );
			    cancelButton.setEnabled( true );
				helpButton.setEnabled(true);
			}
			else
			{
			    SwingUtilities.invokeAndWait( 
					new Runnable()
					{
						public void run() 
						{
							cancelButton.setEnabled( true );
            				okButton.setEnabled( true );
            				helpButton.setEnabled( true );
						}
					}
				);
			}
		}
		catch( Exception exc )
		{}				              
	} 	    
}
