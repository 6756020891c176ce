/*
 * Lets the user pick a default directory for log files in a modal dialog. The directory field is
 * read-only, so its path comes from the constructor argument or from Browse, which opens a
 * directories-only file chooser and copies the chosen path into the field. OK checks that the text
 * is non-empty and names an existing directory; only then does it set m_OK and hide the dialog,
 * leaving the path in m_szLogFileDirectory. Cancel, Escape and closing the window just hide it
 * with m_OK still false.
 */
package com.valtarex.telnet;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.util.ResourceManager;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

/*
**  Module Name: JDialogLogging
*/

public class JDialogLogging extends JDialog
{

    public static final String CNAME = "JDialogLogging";
	static ResourceManager res = ResourceManager.getManager("com.valtarex.telnet.Res");
    /**
     * Set to true only by an OK press that passes both checks; stays false after Cancel, Escape or
     * closing the window.
     */
    boolean m_OK = false;
    /**
     * Written with the field text at the start of every OK press, before validation, so after a
     * rejected OK it holds the rejected text.
     */
    String m_szLogFileDirectory = "";

	public JDialogLogging( Frame parent )
	{
		super( parent );
		// The component fields declared further down are initialised after super returns and
		// before this body runs, so they already exist here.
		setTitle( res.getString( "JDialogLogging_Default_Directory_for" ) );
		setResizable( false );
        // Being modal, setVisible(true) blocks the caller until one of the handlers hides the
        // dialog.
        setModal( true );
		getContentPane().setLayout(new GridBagLayout() );
		// Client-area size; addNotify later grows it by the window insets.
		setSize( 405,139 );
		setVisible( false );
		JLabelLoggingPath.setText( res.getString ( "JDialogLogging_Directory_Path" ) );
		getContentPane().add(JLabelLoggingPath,new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(12, 12, 5, 0), 0, 0));
		JTextFieldLogFileDirectory.setOpaque( false );
		JTextFieldLogFileDirectory.setEditable( false );

		// Disabled and not editable, so the path changes only through Browse or the two-argument
		// constructor.
		JTextFieldLogFileDirectory.setEnabled( false );
		getContentPane().add(JTextFieldLogFileDirectory,new GridBagConstraints(0, 1, 1, 1, 0.0, 1.0,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 12, 11, 11), 0, 0));
		JButtonBrowse.setText( res.getString( "JDialogLogging_Browse" ) );
		JButtonBrowse.setActionCommand( res.getString( "JDialogLogging_Browse" ) );

		getContentPane().add(JButtonBrowse,new GridBagConstraints(1, 1, 1, 1, 0.0, 1.0,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 11, 11), 0, 0));
		JPanelButton.setLayout( new GridBagLayout() );
		getContentPane().add(JPanelButton,new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(12, 12, 11, 11), 0, 0));
		JButtonOK.setText( res.getString( "JDialogLogging_OK" ) );

		JPanelButton.add(JButtonOK,new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 15, 0));
		JButtonCancel.setText( res.getString( "JDialogLogging_Cancel" ) );
		JButtonCancel.setSelected(true);

		JPanelButton.add(JButtonCancel,new GridBagConstraints(1, 0, 1, 1, 0.0, 1.0,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
		JButtonOK.setActionCommand( res.getString( "JDialogLogging_OK" ) );
		JButtonCancel.setActionCommand( res.getString( "JDialogLogging_Cancel" ) );
		// Cancel is the default button, so Enter cancels rather than accepts.
		getRootPane().setDefaultButton( JButtonCancel );
		// Escape pressed while the dialog itself has key focus acts as Cancel.
		this.addKeyListener(new KeyAdapter()
		{		
		   public void keyPressed(KeyEvent event) 
		   {
			  if ( event.getKeyCode() == KeyEvent.VK_ESCAPE )
			  {
				 JButtonCancel_actionPerformed();
			  }
		   }
	    });

		// One SymAction instance serves all three buttons and dispatches on the event source.
		SymAction lSymAction = new SymAction();
		JButtonOK.addActionListener(lSymAction);
		JButtonCancel.addActionListener(lSymAction);
		JButtonBrowse.addActionListener(lSymAction);
		SymWindow aSymWindow = new SymWindow();
		this.addWindowListener(aSymWindow);
	}

	public JDialogLogging()
	{
		this( (Frame)null );
	}

	public JDialogLogging( JFrameTelnet jft , String szCurrentLogDirectory ) 
	{
		// The cast selects the Frame constructor; the given directory is then shown as the
		// starting path.
		this( (Frame)jft );
        JTextFieldLogFileDirectory.setText( szCurrentLogDirectory );
	}

	/**
	 * Opens the dialog on its own, with no owner frame.
	 */
	public static void main(String args[])
	{
		( new JDialogLogging() ).setVisible( true );
	}

	public void addNotify()
	{
		// Record the size of the window prior to calling parents addNotify.
		Dimension size = getSize();

		// The size was read before super.addNotify, so it is still the 405x139 client area set in
		// the constructor.
		super.addNotify();

		// Ensures the insets are added only once even if addNotify runs again; for example insets
		// of 4 left, 4 right, 30 top and 4 bottom turn 405x139 into 413x173.
		if ( frameSizeAdjusted )
			return;
		frameSizeAdjusted = true;

		// Adjust size of frame according to the insets
		Insets insets = getInsets();
		setSize( insets.left + insets.right + size.width , insets.top + insets.bottom + size.height );
	}

	boolean frameSizeAdjusted = false;
	JLabel JLabelLoggingPath = new JLabel();
	JTextField JTextFieldLogFileDirectory = new JTextField();
	JButton JButtonBrowse = new JButton();
	JPanel JPanelButton = new JPanel();
	JButton JButtonOK = new JButton();
	JButton JButtonCancel = new JButton();

	class SymAction implements java.awt.event.ActionListener
	{
		public void actionPerformed(java.awt.event.ActionEvent event)
		{
			Object object = event.getSource();
			if ( object == JButtonOK )
				JButtonOK_actionPerformed(event);
			else if ( object == JButtonCancel )
				JButtonCancel_actionPerformed();
			else if ( object == JButtonBrowse )
				JButtonBrowse_actionPerformed(event);
		}
	}

	void JButtonOK_actionPerformed(java.awt.event.ActionEvent event)
	{
		try
		{
			m_szLogFileDirectory = JTextFieldLogFileDirectory.getText();

            // An empty path shows an error and returns focus to the field, leaving the dialog
            // open.
            if( m_szLogFileDirectory.length() == 0 )
            {
                String szErrorMsg = res.getString("JDialogLogging_Cannot_set_Log_File1");
                Message.show( this, szErrorMsg );
                JTextFieldLogFileDirectory.grabFocus();
                return;
            }

            File fLogFileDirectory = new File( m_szLogFileDirectory );

            // isDirectory is false both for a missing path and for a plain file, and both cases
            // show the same error.
            if( fLogFileDirectory.isDirectory() == false )
            {
                String szErrorMsg = res.getString("JDialogLogging_Cannot_set_Log_File");
                Message.show( this, szErrorMsg );
                JTextFieldLogFileDirectory.grabFocus();
                return;
            }

            m_OK = true;
            this.setVisible( false );
		}
		catch ( Exception e )
		{
            Trace.logError( "JDialogLogging.JButtonOK_actionPerformed()", "failed to start logging " + e.getMessage());
		}
	}

	void JButtonCancel_actionPerformed()
	{
		try
		{
			this.setVisible( false );
		}
		catch ( Exception e )
		{
		}
	}

	void JButtonBrowse_actionPerformed(java.awt.event.ActionEvent event)
	{
		try
		{
			JFileChooser jfc = new JFileChooser("\\");

			jfc.setFileHidingEnabled( true );
			jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			// Turning off the accept-all filter leaves LogDirectoryFilter as the only choosable
			// filter.
			jfc.setAcceptAllFileFilterUsed(false);
			jfc.addChoosableFileFilter(new LogDirectoryFilter());

            int nReturnValue = jfc.showDialog( this, res.getString( "JDialogLogging_Set_Directory" ) );

			if( nReturnValue == JFileChooser.APPROVE_OPTION )
			{
				File fLog = jfc.getSelectedFile();
				// The chosen path replaces the field text but is checked only when OK is pressed.
				JTextFieldLogFileDirectory.setText( fLog.getPath() );
			}
		}
		catch( Exception e )
		{
            Trace.logError( "JDialogLogging.JButtonBrowse_actionPerformed()", "failed to execute Browse operation " + e.getMessage());
		}
	}

	public class LogDirectoryFilter extends FileFilter
	{
		public boolean accept(File f)
		{
			// Only directories pass, which matches the DIRECTORIES_ONLY selection mode.
			if (f.isDirectory())
				return true;
			return false;
		}

		public String getDescription()
		{
			return res.getString ( "JDialogLogging_Directories" );
		}
			
	} 

	class SymWindow extends java.awt.event.WindowAdapter
	{
		public void windowClosed(java.awt.event.WindowEvent event)
		{
			Object object = event.getSource();
			// Only close events from this dialog are handled, and they merely hide it, so m_OK
			// keeps its value.
			if ( object == JDialogLogging.this )
				JDialogLogging_windowClosed(event);
		}
	}

	void JDialogLogging_windowClosed( java.awt.event.WindowEvent event )
	{
		try
		{
			this.setVisible( false );
		}
		catch( Exception e )
		{
		}
	}
}
