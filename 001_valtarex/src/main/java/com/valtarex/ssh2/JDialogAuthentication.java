/*
 * Shows a dialog that edits a Credentials object's user name, password, SSH2 private key file and
 * pass phrase. The constructor finds the product directory name, builds and packs the layout, then
 * loads the four fields from the credentials attributes. OK copies the fields back, refusing a
 * pass phrase given with an empty key file name, and sets the flag that wasOkPressed reports;
 * Cancel clears that flag, and both hide the dialog. Browse picks the key file with a chooser that
 * starts in a userkeys folder under the user's home directory, creating that folder when it is
 * absent.
 */
package com.valtarex.ssh2;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.gui.LaunchBrowserHelp;
import com.valtarex.lib.gui.components.ButtonPanel;
import com.valtarex.lib.gui.dialogs.JDialogCentered;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.util.Credentials;
import com.valtarex.lib.util.OS;
import com.valtarex.lib.util.ResourceManager;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class JDialogAuthentication extends JDialogCentered {
    public static final String CNAME = "JDialogAuthentication";
    static ResourceManager res = ResourceManager.getManager("com.valtarex.ssh2.Res");
    public static final String TRACE_CONTEXT = "JDialogAuthentication";
   
    private Frame m_parentFrame = null;
    /**
     * Shared with the caller: OK writes the fields back into this same object, so the caller reads
     * the results from it.
     */
    private Credentials m_credentials = null;
    /**
     * Created on the first Browse and reused afterwards.
     */
    private JFileChooser m_jfcFileChooser = null;
    /**
     * True only after OK has passed its checks; wasOkPressed returns it.
     */
    private boolean m_bOkPressed = false;
	/**
	 * Product directory name under the user's home, set by getProductName.
	 */
	String m_szDbDirectoryName = null;

	public static final String USERKEY_DIRECTORY = "userkeys";
    
    GridBagLayout m_gridBagLayout1 = new GridBagLayout();
    JLabel m_jlUserNameLabel = new JLabel();
    JPanel m_jpButtonPanel = new JPanel();
    JButton m_jbCancel = new JButton();
    JButton m_jbOk = new JButton();
    JPanel m_jpButtons = new JPanel();
    JButton m_jbHelp = new JButton();
    GridBagLayout m_gridBagLayout2 = new GridBagLayout();
    JLabel m_jlPasswordLabel = new JLabel();
    JLabel m_jlPassPhraseLabel = new JLabel();
    JTextField m_jtfUserName = new JTextField();
    JPasswordField m_jpfPassword = new JPasswordField();
    JPasswordField m_jpfPassPhrase = new JPasswordField();
    JLabel m_jlSshKeyFilenameLabel = new JLabel();
    JTextField m_jtfSshKeyFilename = new JTextField();
    JButton m_jbBrowseButton = new JButton();
    JLabel m_jlFiller = new JLabel();

    public JDialogAuthentication(Frame frame, String szTitle, Credentials credentials)
    throws ExceptionConstructorFailed {
		super(frame, szTitle, true);
	
		// getProductName also assigns this field itself and returns the same value.
		m_szDbDirectoryName = getProductName();
	
		m_parentFrame = frame;
	
		m_credentials = credentials;
		try {
		    jbInit();
		    // Done before pack, so the size that pack computes already includes the button sizes
		    // this sets.
		    ButtonPanel.equalize(this.m_jpButtons);
	
		    pack();
		    setResizable(false);
	
		} catch (Exception ex) {
		    Trace.logError(TRACE_CONTEXT, "Constructor failed.", ex);
		    throw new ExceptionConstructorFailed(ex);
		}
		
		// Text is set after pack, so the field widths come from the 200 pixel padding in jbInit
		// and not from the loaded values. Missing attributes show as empty fields.
		m_jtfUserName.setText(m_credentials.getAttributeAsString("Username", ""));
		m_jpfPassword.setText(m_credentials.getAttributeAsString("Password", ""));
		m_jtfSshKeyFilename.setText(m_credentials.getAttributeAsString("Ssh2PrivateKey", ""));
		m_jpfPassPhrase.setText(m_credentials.getAttributeAsString("Ssh2PassPhrase", ""));
    }

    public JDialogAuthentication(Frame frame, Credentials credentials) throws ExceptionConstructorFailed {
        this(frame, res.getString("JDialogAuthentication_AuthenticationDlgTitle"), credentials);


    }

    private void jbInit() throws Exception {
        this.getContentPane().setLayout(m_gridBagLayout1);
        m_jlPassPhraseLabel.setText(res.getString("JDialogAuthentication_PassPhraseLabel"));
        m_jlPasswordLabel.setText(res.getString("JDialogAuthentication_Password"));
        m_jlUserNameLabel.setText(res.getString("JDialogAuthentication_Name"));
        m_jbCancel.setText(res.getString("JDialogAuthentication_Cancel"));
        m_jbCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                m_jbCancel_actionPerformed(e);
            }
        });
        m_jbOk.setText(res.getString("JDialogAuthentication_OK"));
        m_jbOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                m_jbOk_actionPerformed(e);
            }
        });
        m_jpButtons.setLayout(m_gridBagLayout2);
        m_jbHelp.setText(res.getString("JDialogAuthentication_Help"));
        m_jbHelp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                m_jbHelp_actionPerformed(e);
            }
        });

        m_jtfUserName.setToolTipText("");
        m_jpfPassword.setToolTipText("");
        m_jpfPassPhrase.setToolTipText("");
        m_jlSshKeyFilenameLabel.setText(res.getString("JDialogAuthentication_SshKeyFilename"));
        m_jbBrowseButton.setText(res.getString("JDialogAuthentication_Browse"));
        m_jbBrowseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                m_jbBrowse_actionPerformed(e);
            }
        });
        m_jlFiller.setToolTipText("");
        // Labels sit in column 0, rows 0 to 3; their input fields go in column 1 on the same rows.
        this.getContentPane().add(m_jlUserNameLabel,
                new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(5, 5, 5, 0), 0, 0));
        this.getContentPane().add(m_jlPasswordLabel,
                new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(5, 5, 5, 0), 0, 0));
        this.getContentPane().add(m_jlSshKeyFilenameLabel,
                new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        this.getContentPane().add(m_jlPassPhraseLabel,
                new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(5, 5, 5, 0), 0, 0));
        // A gridwidth of 0 is GridBagConstraints.REMAINDER, so the button panel spans every column
        // of row 4.
        this.getContentPane().add(m_jpButtonPanel,
                new GridBagConstraints(0, 4, 0, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0,
                        0));

        m_jpButtonPanel.add(m_jpButtons, null);
        // OK, Cancel and Help sit left to right in columns 1 to 3 of the inner panel.
        m_jpButtons.add(m_jbOk, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 10,
                5, 10), 0, 0));
        m_jpButtons.add(m_jbCancel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5,
                10, 5, 10), 0, 0));
        m_jpButtons.add(m_jbHelp, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5,
                10, 5, 10), 0, 0));
        // The ipadx of 200 widens each text field by 200 pixels over its preferred width.
        this.getContentPane().add(m_jtfUserName,
                new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 200, 0));
        this.getContentPane().add(m_jpfPassword,
                new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 200, 0));
        this.getContentPane().add(m_jtfSshKeyFilename,
                new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 200, 0));
        this.getContentPane().add(m_jpfPassPhrase,
                new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 200, 0));
        // Browse sits in column 2 beside the key file field, on row 2.
        this.getContentPane().add(m_jbBrowseButton,
                new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        // The filler's weights and BOTH fill absorb any extra space below and to the right, so the
        // real controls stay packed to the top left.
        this.getContentPane().add(m_jlFiller,
                new GridBagConstraints(3, 5, 0, 0, 0.2, 0.2, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0,0, 0), 0,0));
    }
    
    public void show() {
	    // Makes Enter trigger OK. This and the focus request run before super.show so they are in
	    // place when the dialog appears.
	    this.getRootPane().setDefaultButton(m_jbOk);
	    m_jtfUserName.requestFocus();
	    super.show();
	}

    private void m_jbHelp_actionPerformed(ActionEvent e) {
		ResourceBundle rbHelpRes = null;
		try {
		    Trace.logInfo(TRACE_CONTEXT, "Loading Help.properties resource bundle");
		    // The help page identifier comes from a separate Help bundle, not from the label
		    // resources in res.
		    rbHelpRes = ResourceBundle.getBundle("com.valtarex.ssh2.Help");
		    Trace.logInfo(TRACE_CONTEXT, "Successfully loaded Help.properties");
		} catch (Exception ex) {
		    Trace.logError(TRACE_CONTEXT, "FAILED TO LOAD com.valtarex.ssh2.Help");
		}
		
		LaunchBrowserHelp.showPage(rbHelpRes.getString("JDialogAuthentication_IDH_LOGIN"));
    }

    private void m_jbCancel_actionPerformed(ActionEvent e) {
        // Clears the flag, so wasOkPressed returns false after Cancel even if it was true earlier.
        m_bOkPressed = false;
        setVisible(false);
    }

    private void m_jbOk_actionPerformed(ActionEvent e) {
        // User name and password are written before the pass phrase check, so an early return
        // still updates these two while the key file and pass phrase keep their old values.
        m_credentials.setAttribute("Username", m_jtfUserName.getText());
        m_credentials.setAttribute("Password", String.valueOf(m_jpfPassword.getPassword()));
        
        char [] szPassPhrase = m_jpfPassPhrase.getPassword();
        String szFilename = m_jtfSshKeyFilename.getText();
        // a pass phrase is only meaningful together with a key file
        if( (szPassPhrase != null) && (szPassPhrase.length > 0) )
        {
	        // Example: pass phrase "abc" with key file "" shows the message, focuses on the key
	        // file field and leaves the dialog open. An empty pass phrase skips this check
	        // whatever the file name is.
	        if( (szFilename !=null) && (szFilename.equals("")) )
	        {
	            Message.show(this,res.getString("JDialogAuthentication_Invalid_passphrase"),
	            		m_jtfSshKeyFilename);
	        	return;
	        }
        }
        m_credentials.setAttribute("Ssh2PrivateKey", szFilename);
        // String.valueOf on an empty char array gives "", so a cleared pass phrase is stored as an
        // empty string.
        m_credentials.setAttribute("Ssh2PassPhrase", String.valueOf(szPassPhrase));
        
        m_bOkPressed = true;
        setVisible(false);
    }

    public boolean wasOkPressed() {
        return m_bOkPressed;

    }

    private void m_jbBrowse_actionPerformed(ActionEvent e) {
    	// The busy cursor covers folder creation in getUserKeysDirectory and chooser construction,
    	// and it is reset before the blocking open dialog appears.
    	showBusyCursor();
        // start in the user keys directory, falling back to the home directory
        String szDefaultDirectory = getUserKeysDirectory();
        // getUserKeysDirectory returns null, after showing a message, when the folder cannot be
        // created; the search then falls back to the home directory and finally to ".".
        if (szDefaultDirectory == null)
            szDefaultDirectory = System.getProperty("user.home");

        if (szDefaultDirectory == null)
            szDefaultDirectory = ".";

        File fDirectory = new File(szDefaultDirectory);
        if (m_jfcFileChooser == null) {
            m_jfcFileChooser = new JFileChooser(fDirectory);
        } else {
            // A reused chooser is pointed back at the default directory on each Browse.
            m_jfcFileChooser.setSelectedFile(fDirectory);
        }
        showNormalCursor();
        int nResponse = m_jfcFileChooser.showOpenDialog(this);

        // Only an approved choice replaces the text, so cancelling the chooser leaves the current
        // file name in place.
        if (nResponse == JFileChooser.APPROVE_OPTION) {
            m_jtfSshKeyFilename.setText(m_jfcFileChooser.getSelectedFile().getAbsolutePath());
        }
    }

    /**
     * Standalone demo: it sets the look and feel, fills sample credentials and shows the dialog
     * with no parent frame.
     */
    public static void main(String[] args) {
        try {
            if (OS.isWindows()) {
                Trace.logInfo("JFrameConsole.main()", "setLookAndFeel=UIManager.getSystemLookAndFeelClassName()");
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            } else {
                Trace.logInfo("JFrameConsole.main()", "setLookAndFeel=javax.swing.plaf.metal.MetalLookAndFeel");
                UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        Trace.startLogging(null);
        JDialogAuthentication authDialog;
        
        try {
            Credentials credentials = new com.valtarex.lib.util.Credentials();
            credentials.setAttribute("Username", "username");
            credentials.setAttribute("Password", "password");
            credentials.setAttribute("Ssh2PrivateKey", "C:\\jdoe\\ssreport.txt");
            credentials.setAttribute("Ssh2PassPhrase", "ssh2_pass_phrase");

            authDialog = new JDialogAuthentication(null, "Enter Credentials, Now!!!", credentials);
            authDialog.show();
            if(authDialog.wasOkPressed())
            	Trace.logInfo(TRACE_CONTEXT, "Ok Pressed...");
            else
            	Trace.logInfo(TRACE_CONTEXT, "Cancel Pressed...");
            authDialog.setVisible(true);

        } catch (Exception ex) {
        	Trace.logError(TRACE_CONTEXT, "Error Reason = " + ex.getMessage());
        }
		
    }
    /**
     * On the event dispatch thread the cursor is set directly. From any other thread invokeAndWait
     * blocks until the event dispatch thread has set it. Exceptions are ignored, so a failure
     * leaves the cursor unchanged.
     */
    private void showBusyCursor() {
		try {
		    if (SwingUtilities.isEventDispatchThread()) {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		    } else {
			SwingUtilities.invokeAndWait(new Runnable() {
			    public void run() {
					setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			    }
			});
		    }
		} catch (Exception e1) {
		}
    }
    /**
     * Gets the directory where the private keys are stored.  This is the
     * userkeys subdirectory of the product directory in the user's home,
     * created if it does not exist.
     * @return The directory where the private keys are stored.  Null if the
     * directory could not be found and could not be created.
     */
    String getUserKeysDirectory()
    {
        // Example: user.home "/home/u" with product name "Valtarex_AVWorks" gives
        // "/home/u/Valtarex_AVWorks/userkeys/", and the result always ends with a separator.
        String homeDir = null;
        
        homeDir = System.getProperty("user.home") + File.separator + m_szDbDirectoryName + File.separator;
        // A home of "/" would give "//Valtarex_AVWorks/". Collapsing the doubled slash turns that
        // into "/Valtarex_AVWorks/".
        if(homeDir.indexOf("//") != -1)
        	homeDir = homeDir.replaceAll("//", "/");
        homeDir = homeDir + USERKEY_DIRECTORY;
        homeDir = homeDir + File.separator;

        
        File fUserKeyDirectory = new File(homeDir);
        if (!fUserKeyDirectory.exists())
        {
            // mkdirs also creates the product folder when it is missing. On failure the user sees
            // the path in a message and null is returned.
            if (!fUserKeyDirectory.mkdirs())
            {
                Object[] aoArgs = {homeDir};
                Message.show(m_parentFrame, MessageFormat.format(res.getString("JDialogAuthentication_Can_not_open"), aoArgs));
                return null;
            }
        }
        return homeDir;
    }
    String getProductName()
    {
		try{
			// The branding class is looked up by name at run time. If the class or its static
			// getString(String, String) is missing, or the call throws, the catch below uses the
			// default name.
			Class classBranding = Class.forName("com.valtarex.avworks.services.AVWorksBranding");
			
			Class[] aclassGetString = new Class[2];
			aclassGetString[0] = String.class;
			aclassGetString[1] = String.class;
			Method methodGetString = classBranding.getMethod("getString",aclassGetString);
	
			Object[] aoGetStringArguments = null;
			// Get the DB Directory name...
			aoGetStringArguments = new Object[2];
			aoGetStringArguments[0] = new String("DBaseDirectoryName");
			aoGetStringArguments[1] = new String("Valtarex AVWorks");
			// The receiver is null, so getString must be static. It is called with the key and a
			// default value.
			m_szDbDirectoryName= (String)methodGetString.invoke(null, aoGetStringArguments);
			}
		catch(Exception ex)
		{
			Trace.logInfo("JFrameTelnet","Could not find Branding class. Using default product name.");
			m_szDbDirectoryName = "Valtarex AVWorks";
		}
		String szOsName = System.getProperty("os.name");
		// outside Windows, blank space in the directory name is replaced with underscores
		if(szOsName.indexOf("Win") == -1)
			m_szDbDirectoryName = m_szDbDirectoryName.replaceAll(" ", "_");
		
		return m_szDbDirectoryName;
    }
    
    /**
     * Mirrors showBusyCursor, restoring the default cursor with the same thread handling and the
     * same ignored exceptions.
     */
    private void showNormalCursor() {
		try {
		    if (SwingUtilities.isEventDispatchThread()) {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		    } else {
			SwingUtilities.invokeAndWait(new Runnable() {
			    public void run() {
					setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			    }
			});
		    }
		} catch (Exception e1) {
		}
    }
}
