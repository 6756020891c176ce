/*
 * Shows a modal dialog in which the user creates an RSA key pair and saves it as a private key
 * file plus a matching ".pub" public key file. The first card collects the file name, the
 * passphrase (typed twice) and a comment. Generate checks these and switches to a second card. On
 * that card, moving the mouse over the description area fills a progress bar tied to the shared
 * RandomSeed. Once the bar is full, the next movement starts the GenSaveKey thread, which
 * generates the key, saves both files, records KEY_CREATED, hides the dialog and resets it. Most
 * widgets and flags are static, so all instances share them, and each showDialog call rebuilds
 * them.
 */
package com.valtarex.ssh2;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.gui.LaunchBrowserHelp;
import com.valtarex.lib.gui.components.ButtonPanel;
import com.valtarex.lib.gui.components.JTextFieldValtarex;
import com.valtarex.lib.gui.dialogs.JDialogCentered;
import com.valtarex.lib.gui.dialogs.JOptionPaneFixedSize;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.util.ResourceManager;
import com.valtarex.ssh2.gui.AWTConvenience;
import com.valtarex.ssh2.gui.AWTGridBagContainer;
import com.valtarex.ssh2.util.RandomSeed;
import com.mindbright.jca.security.KeyPair;
import com.mindbright.jca.security.KeyPairGenerator;
import com.mindbright.jca.security.SecureRandom;
import com.mindbright.ssh2.SSH2;
import com.mindbright.ssh2.SSH2KeyPairFile;
import com.mindbright.ssh2.SSH2PublicKeyFile;
import com.mindbright.util.SecureRandomAndPad;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

//==================================================================================================
/**
 * Facilitates creation of a key pair File. 
 * 
 */
//==================================================================================================
public class JDialogKeyPairGenerator extends JDialogCentered
{
    /**
     * Tag passed to Trace when this class logs.
     */
    public static final String CNAME = "JDialogKeyPairGenerator";
    /**
     * Declared before m_szKeyGenerationHelp, whose static initializer reads it, so this textual
     * order is required.
     */
    static ResourceManager res = ResourceManager.getManager("com.valtarex.ssh2.Res");
    /**
     * Shared by every dialog. generateSeed creates it on first use and reseeds it on each later
     * call.
     */
    public static SecureRandomAndPad m_secureRandom = null;
    /**
     * Subdirectory under the product directory. getUserKeysDirectory appends it to build the place
     * where key files go by default.
     */
    public static final String USERKEY_DIRECTORY   = "userkeys";
    /**
     * Product directory name under the user's home. The constructor fills it through
     * getProductName.
     */
    String m_szDbDirectoryName = null;
    
    //----------------------------------------------------------------------------------------------
    /**
     * Constructor
     *
     * @param jdParent  owner dialog frame
     */
    //----------------------------------------------------------------------------------------------
    public JDialogKeyPairGenerator(JDialog jdParent)
    {
        super(jdParent, res.getString("JDialogKeyPairGenerator_Create_Key"), true);
        // m_jdParent is static, so alerts from any instance use the parent of the most recently
        // constructed dialog.
        m_jdParent = jdParent;
        // getProductName assigns this field itself and also returns the same value.
        m_szDbDirectoryName = getProductName();
        // Kept in a field so startCreationOperation can remove it while keys are being generated.
        m_windowListener = new ThisWindowListener();
        addWindowListener(m_windowListener);
    }
    
    //----------------------------------------------------------------------------------------------
    /**
     * showDialog()
     */
    //----------------------------------------------------------------------------------------------
    public synchronized void showDialog()
    {
        // Builds the file chooser on its own thread. Browse stays disabled until m_jfcFeyGen is
        // assigned, so on the first show its handler cannot reach a null chooser.
        Thread createFileChooserThread = new Thread("Create File Chooser Thread")
        {
            public void run()
            {
                m_jbBrowse.setEnabled(false);
                setBusy(true);
                // Returns null if the user keys directory could not be created, after already
                // showing an alert.
                String szDirectory = getUserKeysDirectory();
                
                if (szDirectory != null)
                {
                    m_jfcFeyGen = new JFileChooser(szDirectory);
                }
                else
                {
                    m_jfcFeyGen = new JFileChooser( System.getProperty("user.home"));
                }
                
                m_jbBrowse.setEnabled(true);
                setBusy(false);
            }
        };
        
        // Started before the layout is built, so creating the chooser overlaps with building the
        // rest of the dialog.
        createFileChooserThread.start();
        
        // Create
        grid = new AWTGridBagContainer(this);
        // Must run before resetValues further down, which uses the card layout, the text fields
        // and the progress bar created here.
        createCardPanel();
         
        grid.add(m_jpCardPanel, 0, 0);
	    // Buttons
	    buttonpanel = new JPanel(new GridBagLayout());
	    buttonpanel.add(m_jbGenerate = new JButton(res.getString("JDialogKeyPairGenerator_Generate")),
		    new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, 
					 GridBagConstraints.CENTER, 
					 GridBagConstraints.NONE,
					 new Insets(5,10,7,11), 0, 0));

	    m_jbGenerate.addActionListener
		(
		 new ActionListener()
		 {
		    public void actionPerformed(ActionEvent e)
		    {
                // After a key has been generated and saved, pressing this button resets the form
                // instead of validating it again.
                if (m_bGeneratedAndSaved)
                {
                    resetValues();
                }
                else
                {
			        // The empty-name check comes before the existence check, so no confirmation is
			        // asked for a blank name.
			        if (m_jtFile.getText().length() == 0)
			        {
				        alert(res.getString("JDialogKeyPairGenerator_Filename_empty"));
                        m_jtFile.requestFocus();
				        return;
                    }

				    // checkIfFileExists returns YES_OPTION when there is no file. Only an explicit
				    // No stops here; any other answer continues.
				    int overWrite = checkIfFileExists();
				    if(overWrite == JOptionPane.NO_OPTION)
            		{
                		m_jtFile.requestFocus();
                		return;
				    }            

				    // checkValues compares the two passphrases and also opens the named file for
				    // writing, which creates or truncates it.
				    if (checkValues(new String(m_jpPassPhrase.getPassword()),
						new String(m_jpPassPhrase2.getPassword()),
						m_jtFile.getText()))
				    {
                        // Records that the file now exists on disk, so cancelOperation knows to
                        // delete it and its ".pub" file.
                        m_bKeyFileOpened = true;
                        // Switches to the entropy card. Generation itself starts later, from the
                        // mouse handler in createCardPanel.
                        m_cloCardLayout.show(m_jpCardPanel, "second");

						// Remove the generate and help buttons from the button panel
						buttonpanel.remove(m_jbGenerate);
						buttonpanel.remove(m_jbHelp);

						GridBagLayout g = grid.getLayout();
						
						g.removeLayoutComponent(buttonpanel);		
				    }
        		    else
                	{
                      	m_jpPassPhrase2.requestFocus();
                  	}
			     }
		     }
		  }
       );
       
       buttonpanel.add(m_jbCancel = new JButton(res.getString("JDialogKeyPairGenerator_Cancel")),
	       new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, 
				    GridBagConstraints.CENTER, 
				    GridBagConstraints.NONE,
				    new Insets(5,0,7,11), 0, 0));
		
	   m_jbCancel.addActionListener
        	(
             new ActionListener() 
             {
            	public void actionPerformed(ActionEvent e) 
            	{
               		// Deletes any opened key files, resets the form, records KEY_NOT_CREATED and
               		// hides the dialog.
               		cancelOperation();
             	}
              }
        	); 
        	
		// Help Button
		buttonpanel.add(m_jbHelp = new JButton(res.getString("JDialogKeyPairGenerator_HelpButton")),
			        new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, 
											GridBagConstraints.CENTER, 
											GridBagConstraints.NONE,
											new Insets(5,0,7,11), 0, 0));

		m_jbHelp.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					ResourceBundle rbHelpRes = null;
					try
					{
						Trace.logInfo("Help", "Loading Help.properties resource bundle");
						// The help bundle is looked up again each time the button is pressed.
						rbHelpRes = ResourceBundle.getBundle("com.valtarex.ssh2.Help");
						Trace.logInfo("Help", "Successfully loaded Help.properties");
					}

					catch (Exception ex)
					{
						Trace.logError("Help", "FAILED TO LOAD com.valtarex.ssh2.Help");
					}
	
					// The help page to open is named by this resource key.
					LaunchBrowserHelp.showPage( rbHelpRes.getString("JDialogKeyPairGenerator_IDH_CREATE_KEYPAIR") );
				}
			});
   

        // Gives the buttons in the panel equal sizes.
        ButtonPanel.equalize(buttonpanel); 
			
        // The button panel gets no extra space and is aligned to the east, in the grid position
        // below the card panel.
        grid.getConstraints().weightx = 0;
        grid.getConstraints().fill = GridBagConstraints.NONE;
        grid.getConstraints().anchor = GridBagConstraints.EAST;
        grid.getConstraints().weighty = 0;
     	grid.getConstraints().insets = new Insets(4,4,4,0);
        grid.add(buttonpanel, 1, 0);
        
		pack();
		
		// Fills the default file name, clears the passphrases, shows the "first" card and attaches
		// the progress bar to the seed with its entropy count reset.
		resetValues();
		
        // add dialog to entropy sampler
        RandomSeed seed = randomSeed();
        // Registers the description area with the seed. The mouse handler below fires from this
        // same area once the bar is full.
        seed.addEntropyGenerator(m_jtaDescription);
        
        AWTConvenience.placeDialog(this);
        setResizable(false);
        // The dialog is modal, so this call blocks until the dialog is hidden. After that the
        // caller reads getResults.
        setVisible(true); 
		
  }
   
   //-----------------------------------------------------------------------------------------------
   /**
     * getResults()  Returns KEY_CREATED, KEY_NOT_CREATED value
     * @return int value
     */
   //-----------------------------------------------------------------------------------------------
   public int getResults()
   {
       // Starts as KEY_NOT_CREATED. Only GenSaveKey sets KEY_CREATED, and only after both files
       // are saved.
       return m_nRvalue;
   }
     
   
   //-----------------------------------------------------------------------------------------------
   /**
     * checkIfFileExists()  function to determine that the file already exists or not.
     * @return int return value
     */
   //-----------------------------------------------------------------------------------------------
   private int checkIfFileExists()
   {
        String fileName = m_jtFile.getText();
        // Expanded so that a bare name is checked inside the user keys directory, where it would
        // be written.
        File f = new File(expandFileName(fileName));

	    if (f.exists()) 
	    {
            String szMessage= res.getString("JDialogKeyPairGenerator_replace_existing_file");
            String szConfirm= res.getString("JDialogKeyPairGenerator_overwrite_file");
	    	int nAnswer = JOptionPaneFixedSize.showConfirmDialog(this,szMessage,szConfirm,JOptionPane.YES_NO_OPTION);
		
			return nAnswer;
	    }	
		// A file that does not exist counts as permission to write.
		return JOptionPane.YES_OPTION;			
    }
   
    //----------------------------------------------------------------------------------------------
    /**
     * cancelOperation()  deletes the key files named in the file field, resets the values
     * and hides the dialog.
     */
    //----------------------------------------------------------------------------------------------
    private void cancelOperation()
    {
        // Once checkValues has opened the named file, the key file and its ".pub" file are
        // deleted.
        if (m_bKeyFileOpened && m_jtFile.getText().length() != 0)
        {
        	// Deletes both the key file and its ".pub" file, using the name currently in the text
        	// field.
        	deleteFile();
        }
		
		resetValues();
		// Set after resetValues so the result reflects this cancellation.
		m_nRvalue = KEY_NOT_CREATED;
		// Hiding the dialog ends the modal setVisible call in showDialog and returns control to
		// its caller.
		setVisible(false);
    }
    
    
    //----------------------------------------------------------------------------------------------
    /**
     * doEscape()
     *
     * @return boolean value
     */
    //----------------------------------------------------------------------------------------------
    public boolean doEscape()
    {
        cancelOperation();
     	// Runs the superclass escape handling after the cancellation. Returning true reports that
     	// the key was handled.
     	super.doEscape();
     	
     	return true;
    }
    
    
    //----------------------------------------------------------------------------------------------
    /**
     * Sets the filename
     *
     * @param szFileName 
     */
    //----------------------------------------------------------------------------------------------
    public void setFileName(String szFileName)
    {
        // saveKeyPair stores the expanded path here, so getFileName returns a full path after a
        // save.
        m_szFileName = szFileName;
    }
    
    //----------------------------------------------------------------------------------------------
    /**
     * Gets the filename
     *
     * @return filename
     */
    //----------------------------------------------------------------------------------------------
    public String getFileName()
    {
        return m_szFileName;
    }
      
      
    //----------------------------------------------------------------------------------------------
    /**
     * deleteFile() 
     */
    //----------------------------------------------------------------------------------------------
    public synchronized void deleteFile()
	{
		// Uses the current field text rather than m_szFileName, so it removes whatever name is
		// shown now.
		String szFileToDelete = expandFileName(m_jtFile.getText());
		File f = new File(szFileToDelete);
		if (f.exists()) 
		{
		    f.delete();
		}

		// Builds the public file name the same way saveKeyPair does, by adding ".pub" to the
		// private key path.
		String pubFile = szFileToDelete + ".pub";
		f = new File(pubFile);
		if (f.exists()) 
		{
		    f.delete();
		}
    }
    
    
    //----------------------------------------------------------------------------------------------
    /**
     * randomSeed() 
     * 
     * @return RandomSeed value
     */
    //----------------------------------------------------------------------------------------------
    public RandomSeed randomSeed() 
	{
    	// Created once and kept in a static field, so the entropy count and its sources are shared
    	// by all dialogs.
    	if (m_randomSeed == null) 
	    {
			m_randomSeed = new RandomSeed ( "/dev/random", "/dev/urandom" );
    	}
    	return m_randomSeed;
    }
      
    
    //----------------------------------------------------------------------------------------------
    /**
     * alert()  Displays the string value in message box.
     *
     * @param szMsg string to be displayed
     */
    //----------------------------------------------------------------------------------------------
    private void alert(String szMsg)
    {
        // Shown over the static parent dialog rather than over this one.
        Message.show(m_jdParent, szMsg);
    }
    
    //----------------------------------------------------------------------------------------------
    /**
     * setDefaultFileName() 
     */
    //----------------------------------------------------------------------------------------------
    private void setDefaultFileName()
    {
		try
		{
            String homeDir = getUserKeysDirectory();
			// Without a directory the field keeps its previous text.
			if (homeDir == null) return;

			// Finds the first free name. If "identity" is free, fi ends at -1 and the result is
			// "identity". If only "identity" exists, the loop runs once with fi becoming 1, then
			// drops to 0, giving "identity0". If "identity" and "identity0" exist, the result is
			// "identity1".
			String fn = homeDir + DEF_IDFILE;
			File f = new File(fn);
			int fi = 0;		
		
			while (f.exists())
			{
				fn = homeDir + DEF_IDFILE + fi;
				f  = new File(fn);
				fi++;
			}
			fi--; // We always increment it in the loop

			String fileName = homeDir + 
				DEF_IDFILE + ((fi >= 0) ? String.valueOf(fi) : "");

			m_jtFile.setText(fileName);
		} catch (Throwable t) {};
	}

	//----------------------------------------------------------------------------------------------
	/**
	 * setBusy()
	 */
	//----------------------------------------------------------------------------------------------
	public void setBusy(boolean bState)
	{	
	    // Can be called from the chooser thread. The visible changes are posted to the event
	    // thread through invokeLater.
	    final Component glassPane = getRootPane().getGlassPane();
	    final boolean bBusyState = bState;
	    
	    SwingUtilities.invokeLater(
			new Runnable()
			{
				public void run()
				{
			        if (bBusyState)
			        {	
						glassPane.setVisible(true);
						setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					}
					else
					{
                        glassPane.setVisible(false);
                        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    }
	            }
	        });
	}
	
   //-----------------------------------------------------------------------------------------------
   /**
     * getUserKeysDirectory() returns the user directory name to store the userkeys.
     *
     * @return the user directory name
     */
   //-----------------------------------------------------------------------------------------------
   String getUserKeysDirectory()    
   {
        String homeDir = System.getProperty("user.home") + File.separator + 
        									m_szDbDirectoryName + File.separator;
	    
	    // Collapses doubled slashes, for example when user.home already ends in "/".
	    if(homeDir.indexOf("//") != -1)
		{
			homeDir = homeDir.replaceAll("//", "/");
		}
		
		// For example, home "/home/u" and directory name "Valtarex_AVWorks" give
		// "/home/u/Valtarex_AVWorks/userkeys/". It always ends in a separator so names can be
		// appended directly.
		homeDir += USERKEY_DIRECTORY;
		homeDir += File.separator;
		
		//create the user keys directory
		File fUserKeyDirectory = new File(homeDir);
        
        // Created with any missing parents on demand. Each failed call shows an alert and returns
        // null, and callers then fall back.
        if(!fUserKeyDirectory.exists()) 
        {
            if(!fUserKeyDirectory.mkdirs()) 
			{
                Object[] aoArgs = { homeDir };
	            
	            alert(MessageFormat.format(res.getString("JDialogKeyPairGenerator_Can_not_open"), aoArgs));
				return null;				        
            }
        }
        
        return homeDir;
    }
   
    
    //----------------------------------------------------------------------------------------------
    /**
     * createCardPanel()  Creates the 2 panels which are shown in the CardPanel layout
     */
    //----------------------------------------------------------------------------------------------
    private void createCardPanel()
    {
        // Second Card
        m_jpCardPanel = new JPanel();
        // Holds two named cards: "first" is the input form and "second" is the entropy gathering
        // view.
        m_cloCardLayout = new CardLayout();
        m_jpCardPanel.setLayout(m_cloCardLayout);
        
		JPanel p = new JPanel();
        AWTGridBagContainer grid = new AWTGridBagContainer(p);
        grid.getConstraints().fill = GridBagConstraints.BOTH;
        
        m_jscrollPane = new JScrollPane();
        grid.getConstraints().weightx = 1;
        grid.getConstraints().weighty = 1;
        // Starts with the help text. resetValues restores this text and the mouse handler replaces
        // it.
        m_jtaDescription = new JTextArea(m_szKeyGenerationHelp);
        m_jtaDescription.setLineWrap(true);
        m_jtaDescription.setWrapStyleWord(true);
        m_jscrollPane.getViewport().add(m_jtaDescription, null);
        
        // Read-only; it only collects mouse movement and shows messages.
        m_jtaDescription.setEditable(false);
        
        grid.add(m_jscrollPane, 2, 8 );
        
        // Once the progress bar is full, the next mouse movement over the description
        // hides it and starts the key generation
        m_jtaDescription.addMouseMotionListener(
				new MouseMotionAdapter()
				{
				    public void mouseMoved(MouseEvent e)
				    {
					    // The bar reaches 1.0 when its value hits its maximum of 512.
					    if(m_jpProgressBar.getPercentComplete() == 1.0)
					    {
					    	try
					    	{
						    	//show nothing
						    	m_jpProgressBar.setValue(0);   
						    	m_jpProgressBar.setVisible(false);
						    	m_jbCancel.setEnabled(false);
								 
							   int bits = 0;
					    	
					    		try
					    		{
					    			// Reads the size from the bits label, which is set to "1024".
					    			// If parsing fails, bits stays 0.
					    			bits = Integer.parseInt(m_jlBits.getText());
					    		}
					    		catch(NumberFormatException ex)
					    		{
					    			Trace.logError(JDialogKeyPairGenerator.CNAME, 
					    							"NumberFormatException reading choicebits", ex);
					    		}
						 
						    	// For example, "RSA (SSH2)" becomes "RSA", which is the name
						    	// passed to KeyPairGenerator.getInstance.
						    	String alg = ALG.substring(0,3); //get first three letters. Ex."RSA" or "DSA"
						    	m_jtaDescription.setText(res.getString("JDialogKeyPairGenerator_Generating_keypair"));
						    	startCreationOperation(bits, alg);        	       	
					    	}
					    	catch(Throwable t)
					    	{
					    		alert(res.getString("JDialogKeyPairGenerator_Error_while"));
					    		m_cloCardLayout.show(m_jpCardPanel, "first");
					    		m_nRvalue = KEY_NOT_CREATED;									
					    	}
					    	
					    	
					    }
				    }
				}
		);

        
        grid.getConstraints().fill = GridBagConstraints.HORIZONTAL;
        grid.getConstraints().anchor = GridBagConstraints.CENTER;
		// The maximum of 512 is the amount the progress must reach before generation can start.
		m_jpProgressBar = new JProgressBar(0, 512);
		m_jpProgressBar.setBorderPainted(true);
		m_jpProgressBar.setStringPainted(true);
		
		grid.add(m_jpProgressBar, 3, 8);
		m_jpCardPanel.add(p, "second");
			
        // Builds the "first" card, the form the user fills in.
        p = new JPanel();
        grid = new AWTGridBagContainer(p);
        grid.getConstraints().insets = new Insets(4, 4, 6, 4);
        
        // Type of Key
        grid.getConstraints().fill = GridBagConstraints.NONE;
		grid.getConstraints().weightx = 0;
		grid.getConstraints().anchor = GridBagConstraints.NORTHWEST;
        JLabel label = new JLabel(res.getString("JDialogKeyPairGenerator_Key_type_format"));
		
		grid.add(label, 0, 2);
		grid.getConstraints().anchor = GridBagConstraints.WEST;
        // The type and bit-length labels are fixed displays. m_jlBits is read back as the key size
        // when generation starts.
        m_jlType = new JLabel(ALG);        
		grid.add(m_jlType, 0, 2); 
        
	    label = new JLabel(res.getString("JDialogKeyPairGenerator_Key_length_bits"));        
		grid.add(label, 1, 2);
	    m_jlBits = new JLabel("1024");           
		grid.add(m_jlBits, 1, 2);  
        
		label = new JLabel(res.getString("JDialogKeyPairGenerator_Identity_file"));
		grid.add(label, 2, 2);
		grid.getConstraints().fill = GridBagConstraints.HORIZONTAL;
		m_jtFile = new JTextFieldValtarex();
        m_jtFile.setColumns(30);
		m_jtFile.setEnabled(true);
		grid.add(m_jtFile, 2, 2);
		
		// buttons
		grid.getConstraints().fill = GridBagConstraints.NONE;		
		// m_jbBrowse is an instance field created when the object is built, so it already exists
		// when this handler is added.
		m_jbBrowse.addActionListener
        (
             new ActionListener() 
             {
            	public void actionPerformed(ActionEvent e) 
            	{
            	// Allow the user the choice to browse to an existing file
               	m_jfcFeyGen.showOpenDialog(m_jdParent);
               	
               	if (m_jfcFeyGen.getSelectedFile() != null && 
               		m_jfcFeyGen.getSelectedFile().getPath().length() > 0)
				{
					m_jtFile.setText(m_jfcFeyGen.getSelectedFile().getPath());
				}
             }
          }
        );                
        
     	grid.getConstraints().anchor = GridBagConstraints.EAST;     	
		grid.add(m_jbBrowse, 2, 1);
               
		grid.getConstraints().anchor = GridBagConstraints.WEST;
        label = new JLabel(res.getString("JDialogKeyPairGenerator_Passphrase"));		
		grid.add(label, 3, 2);
		grid.getConstraints().fill = GridBagConstraints.HORIZONTAL;
		// The two passphrase fields must match for checkValues to pass. An empty passphrase is
		// accepted.
		m_jpPassPhrase = new JPasswordField("", 30);
        m_jpPassPhrase.setEchoChar('*');
        grid.add(m_jpPassPhrase, 3, 2);
		
		//retype the passphrase
		grid.getConstraints().fill = GridBagConstraints.NONE;	
		label = new JLabel(res.getString("JDialogKeyPairGenerator_Retype_Passphrase"));		
		grid.add(label, 4, 2);
		grid.getConstraints().fill = GridBagConstraints.HORIZONTAL;
		
		m_jpPassPhrase2 = new JPasswordField("", 30);
        m_jpPassPhrase2.setEchoChar('*');
		grid.add(m_jpPassPhrase2, 4, 2);
		
		grid.getConstraints().fill = GridBagConstraints.NONE;
		grid.getConstraints().anchor = GridBagConstraints.NORTHWEST;
        label = new JLabel(res.getString("JDialogKeyPairGenerator_Comment"));
		grid.add(label, 5, 2);
		grid.getConstraints().fill = GridBagConstraints.HORIZONTAL;
        grid.getConstraints().weighty = 0.0;
		
		// The comment is always written to the public key file. It goes into the private key file
		// only when a passphrase is given.
		m_jtComment = new JTextField("", 30);
        grid.add(m_jtComment, 5, 2);
			
        // Added after "second", so resetValues shows "first" by name instead of relying on the
        // first card CardLayout shows.
        m_jpCardPanel.add(p, "first");
    }
   
    /**
     * start generating keypair in another thread 
     */
	private void startCreationOperation(int bits, String alg)
	{
		
		// createThreadCalled is only ever set to true in this class, so each dialog instance
		// starts generation at most once.
		if(createThreadCalled)
		{
			return;
		}		
		
		createThreadCalled = true;
		GenSaveKey genSaveKeyThread = new GenSaveKey();
		
		genSaveKeyThread.setBits(bits);
		genSaveKeyThread.setAlg(alg);
		
		// Removing the listener keeps a window close during generation from calling
		// cancelOperation and deleting the files.
		removeWindowListener(m_windowListener);
		
		//disable window closing while the dialog is generating keys.
		getRootPane().unregisterKeyboardAction(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		m_jtaDescription.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));		

		genSaveKeyThread.start();
	}
	
	/**
	 * Worker thread that generates and saves the key pair. setBits and setAlg must be called
	 * before start.
	 */
	class GenSaveKey extends Thread
	{		 	
		String alg = null;
		int bits = 0;
		
	 	public void run()
	 	{
	 		// generateKeyPair returns null after showing an alert if seeding or setting up the
	 		// generator fails.
	 		KeyPair kp = generateKeyPair(alg, bits);
		
			boolean saved = false;
			// Saving is attempted only when a key pair was produced. The result becomes
			// KEY_CREATED only when saving succeeds.
			if (kp != null && saveKeyPair(kp)) 
			{
		    	saved = true; 
		    	m_nRvalue = KEY_CREATED;
			}
			m_bGeneratedAndSaved = saved;
		
	    	//restore cursor
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));		                
			m_jtaDescription.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));		                
			
	    	// Ends the modal showDialog call. resetValues afterwards clears m_bGeneratedAndSaved
	    	// again.
	    	setVisible(false);
	    	resetValues();
	 	}	
	 	
	 	public void setAlg(String alg)
	 	{
	 		this.alg = alg;
	 	}
	 	
	 	public void setBits(int bits)
	 	{
	 		this.bits = bits;
	 	}
	}
	
    //----------------------------------------------------------------------------------------------
    /**
     * generateKeyPair()  Generates the key for the passed algorithm with the passed Key size
     *
     * @param szAlg    algorithm
     * @param nBits    Key size
     * @return KeyPair
     */
    //----------------------------------------------------------------------------------------------
    public KeyPair generateKeyPair(String szAlg, int nBits)
    {
    	KeyPairGenerator kpg = null;
    	
        try 
        {
        	// Seeds the shared random source before the generator is initialized with it.
        	generateSeed();
        	kpg = KeyPairGenerator.getInstance(szAlg);
        	// Sets the key size and passes in the shared SecureRandomAndPad as the source of
        	// randomness.
        	kpg.initialize(nBits, m_secureRandom);
        }
		catch(Exception e) 
		{
		    alert(res.getString("JDialogKeyPairGenerator_Error_while"));
			return null;
		}
        
        // Called outside the try block, so a failure during generation propagates out of the
        // calling thread.
        return kpg.generateKeyPair();
    }

    //----------------------------------------------------------------------------------------------
    /**
     *  generateSeed()
     */
    //----------------------------------------------------------------------------------------------
    public void generateSeed() 
    {
    	RandomSeed seed = randomSeed();
        if(m_secureRandom == null) 
        {
			// The first call blocks until 20 bytes of seed are available and builds the shared
			// generator from them.
			byte[] s = seed.getBytesBlocking(20, false);
	    	m_secureRandom = new SecureRandomAndPad(new SecureRandom(s));
        }
        else
        {
			// Later calls reseed with at most 20 bytes. For example, 100 available bits give 12
			// bytes, and 400 bits give 20.
			int n = seed.getAvailableBits() / 8;
	    	m_secureRandom.setSeed(seed.getBytesBlocking(n > 20 ? 20 : n));
        }
        // Refreshes the pad seed on every call, whether the generator was just created or
        // reseeded.
        m_secureRandom.setPadSeed(seed.getBytes(20));
    }
   
     
    //----------------------------------------------------------------------------------------------
    /**
     * saveKeyPair()
     *
     * @param kp KeyPair
     * @return boolean value, true if Key Pair is saved successfully else false.
     */
    //----------------------------------------------------------------------------------------------
    private boolean saveKeyPair(KeyPair kp)
    {
        try 
        {
			String passwd = new String(m_jpPassPhrase.getPassword());
		    String fileName = m_jtFile.getText();
		    // The subject is an empty string
			
		    String subject = ""; 
			String comment = m_jtComment.getText();
            String pubKeyStr = null;
			
            if (subject == null)
            {
				subject = SSH2.getVersionId();
			}
			
			// Built before subject and comment may be cleared below, so the public file always
			// keeps the comment.
			SSH2PublicKeyFile pkif = new SSH2PublicKeyFile(kp.getPublic(), subject, comment);
			 
			// Without a passphrase, the private key file is written with a null subject and
			// comment.
			if (passwd == null || passwd.length() == 0) 
			{
		    	subject = null;
		    	comment = null;
            }
			
			
	    	SSH2KeyPairFile kpf = new SSH2KeyPairFile(kp, subject, comment);
            // Reseeds the shared random source before it is handed to the private key file store.
            generateSeed();
	    	kpf.store(expandFileName(fileName), m_secureRandom, passwd);
		    // The public file name is the private name with ".pub" added, matching deleteFile.
		    pubKeyStr = pkif.store(expandFileName(fileName+".pub"),false);

            // save file name
            setFileName(expandFileName(fileName));
                                                               
            m_jbGenerate.setEnabled(true);
            m_jpPassPhrase.setText("");
            m_jpPassPhrase2.setText("");
            m_jpProgressBar.setValue(0);
            
            // Picks the next free default name, since the file just written now takes the old one.
            setDefaultFileName();
            
            return true; 
        }
        catch(Exception e) 
        {
            // Any failure during saving shows an alert, and GenSaveKey then leaves the result as
            // KEY_NOT_CREATED.
            alert(res.getString("JDialogKeyPairGenerator_Error_while"));
            return false;
		}         
    }
    
    
    //----------------------------------------------------------------------------------------------
    /**
     * resetValues()  Resets all the values back to nuetral values
     */
    //----------------------------------------------------------------------------------------------
    private void resetValues()
    {
        // Restores the form to its initial state. It is used on show, after generation, on cancel
        // and by the reset action.
        m_jbGenerate.setEnabled(true);
        setDefaultFileName();
        m_bGeneratedAndSaved = false;
        // With this cleared, a later cancel does not delete files that were saved.
        m_bKeyFileOpened = false;
		
        m_jpPassPhrase.setText("");
        m_jpPassPhrase2.setText("");
        
        // reset progress
        m_jtaDescription.setText(m_szKeyGenerationHelp);
		
        m_jbGenerate.setText(res.getString("JDialogKeyPairGenerator_Generate"));
        m_cloCardLayout.show(m_jpCardPanel, "first");
		RandomSeed seed = randomSeed();
        // Resetting the entropy count and attaching the bar again means every new key needs a full
        // bar of mouse activity.
        seed.resetEntropyCount();
        m_jpProgressBar.setValue(0);
        
		seed.addProgress(m_jpProgressBar); 
    }
   
   
    //----------------------------------------------------------------------------------------------
    /**
     * checkValues()  checks the values such as password , file existence.
     *
     * @param szPasswd  password
     * @param szPasswd2 password to be confirmed
     * @param szFileName file to be stored
     * @return boolean value. true if the passwords match and the file can be opened, else false
     */
    //----------------------------------------------------------------------------------------------
    private boolean checkValues(String szPasswd, 
				String szPasswd2,				
				String szFileName)
	{
	Trace.logInfo(JDialogKeyPairGenerator.CNAME, "checkValues() filename is " + szFileName);
	// The passphrases are compared first; two empty passphrases count as a match.
	if(!szPasswd.equals(szPasswd2))
	{
	    alert(res.getString("JDialogKeyPairGenerator_Please_give_same"));
	    return false;
	}

	if(szFileName.length() == 0)
	{
	    alert(res.getString("JDialogKeyPairGenerator_Filename_empty"));
	    return false;
	}

	String szFileNameCopy = szFileName;
	// Opening the stream creates or truncates the file, which stays empty until saveKeyPair writes
	// it.
	OutputStream out = getOutput(szFileName);

	if(out == null)
	{
	    // The alert shows the name as typed, not the expanded path.
	    Object[] aoArgs = { szFileNameCopy };
	    
	    alert(MessageFormat.format(res.getString("JDialogKeyPairGenerator_Can_not_open"), aoArgs));
	    return false;
	}
	else
	{
	    try
	    {
	    	out.close();
	    }
	    catch(Exception e)
	    {
	    	Trace.logError("JDialogKeyPairGenerator",
		    		"Exception in openning key file",
		    		e);
	    }
	}
	return true;
	}
   
   //-----------------------------------------------------------------------------------------------
    /**
     * getOutput()  Creates the FileOutputStream
     *
     * @param szFileName the file name for which the OutputStream has to be created
     * @return OutputStream
     */
    //-----------------------------------------------------------------------------------------------
    private OutputStream getOutput(String szFileName)
    {
        // Opens the same path that saveKeyPair later writes to.
        szFileName = expandFileName(szFileName);
        
        try
        {
            FileOutputStream f = new FileOutputStream(szFileName);
            return f;
        }
        
        catch(Throwable t)
        {
            // Any failure to open the file is reported only as null.
            return null;
        }
           
    }
    
    //-----------------------------------------------------------------------------------------------
    /**
     * expandFileName()  If the passed file does not contain the fully qualified path, 
     * this routine computes the full file name
     *
     * @param szFileName the file name for which the full file name has to be computed
     * @return fully qualified file name
     */
    //-----------------------------------------------------------------------------------------------
    private String expandFileName(String szFileName) 
    {
		// A name with no separator is placed in the user keys directory.
		if (szFileName.indexOf(File.separator) == -1) 
		{
	    	// For example, "mykey" becomes the user keys directory followed by "mykey". A name
	    	// containing the separator is left unchanged.
	    	String szDirectory = getUserKeysDirectory();
	    	if (szDirectory != null)
	    	{
	    		szFileName = szDirectory + szFileName;
	    	}
		}
		return szFileName;
    }
   
   
   /*----------------------- INNER CLASS ---------------------------------------*
   *
   *  
   *  ThisWindowListener extends WindowAdapters 
   */
   class ThisWindowListener extends WindowAdapter
   {
      /**
       * Closing the window behaves like Cancel until startCreationOperation removes this listener.
       */
      public void windowClosing(WindowEvent evt)
      {
        cancelOperation();
      }
   }

   /**
    * Returns the product directory name used under the user home, with a fixed fallback when the
    * lookup fails.
    */
   String getProductName()
    {
        try
        {
            // The branding class is looked up by reflection, so it is optional at run time.
            // "Valtarex AVWorks" is passed as the default value to its getString.
            Class classBranding = Class.forName("com.valtarex.avworks.services.AVWorksBranding");
	
	        Class[] aclassGetString = {String.class, String.class};

            // getString is looked up as a static method taking two strings and invoked with a null
            // target.
            Method methodGetString = classBranding.getMethod("getString", aclassGetString);
            Object[] aoGetStringArguments = null;
            aoGetStringArguments = new Object[]
                {new String("DBaseDirectoryName"),
                 new String("Valtarex AVWorks")};
                 
            m_szDbDirectoryName = (String) methodGetString.invoke(null, aoGetStringArguments);
        }
        
        catch(Exception ex)
        {
            Trace.logInfo("JFrameTelnet", "Could not find Branding class. Using default product name.");
            // Any failure in the reflective lookup falls back to this name.
            m_szDbDirectoryName = "Valtarex AVWorks";
        }
        
        String szOsName = System.getProperty("os.name");
                
        // On systems other than Windows, spaces in the directory name become underscores, for
        // example "Valtarex AVWorks" to "Valtarex_AVWorks".
        if (szOsName.indexOf("Win") == -1)
        {
            m_szDbDirectoryName = m_szDbDirectoryName.replaceAll(" ", "_");
        }
        
        return m_szDbDirectoryName;
    }
   
    /**
     * Static, so once built it is reused by later dialogs and keeps the directory it was last in.
     */
    private static JFileChooser m_jfcFeyGen = null;
    /**
     * Loaded once, when the class is initialized, from the shared resource manager.
     */
    private static final String m_szKeyGenerationHelp = res.getString("JDialogKeyPairGenerator_The_key_is_generated");
    private String m_szFileName = "";
    private int m_nRvalue = KEY_NOT_CREATED;
    /**
     * Base name that setDefaultFileName extends with a number when the file already exists.
     */
    public static final String DEF_IDFILE = "identity";
    private static RandomSeed m_randomSeed;
    
    /**
     * Shown in the type label. Its first three characters name the generator algorithm.
     */
    private String ALG = "RSA (SSH2)";
    
    /**
     * These widgets are static, so they belong to whichever dialog most recently ran showDialog.
     */
    private static JLabel m_jlBits;
    private static JLabel m_jlType;
    private static JTextFieldValtarex m_jtFile;
    private static JPasswordField m_jpPassPhrase;
    private static JPasswordField m_jpPassPhrase2;
    private static JTextField m_jtComment;
    private static JTextArea m_jtaDescription;
    private static JProgressBar m_jpProgressBar;

    private static JButton m_jbGenerate;
    private static JButton m_jbCancel;

    // Help Button
    private static JButton m_jbHelp;

    static private  JCheckBox m_cbOpenSSH;
    private static JPanel m_jpCardPanel;
    private static CardLayout m_cloCardLayout;
    private static JDialog m_jdParent;
    /**
     * Shared by all instances. The Generate handler uses it to choose between resetting the form
     * and validating it.
     */
    private static boolean m_bGeneratedAndSaved = false;
    private static JScrollPane m_jscrollPane;
    /**
     * Values returned by getResults.
     */
    public static final int KEY_CREATED = 1;
    public static final int KEY_NOT_CREATED =2;    
    private int m_nEnd = 0;
    /**
     * Per-instance guard against starting generation twice.
     */
    private boolean createThreadCalled = false;
    /**
     * Set when checkValues has opened the file, and cleared by resetValues.
     */
    private boolean m_bKeyFileOpened = false;
    
    /**
     * Created during field initialization, before the constructor body runs, so showDialog's
     * thread can disable it.
     */
    private JButton m_jbBrowse = new JButton(res.getString("JDialogKeyPairGenerator_Browse")) ;
    
    private AWTGridBagContainer grid;
	private JPanel buttonpanel;
	private ThisWindowListener m_windowListener = null;
 }
