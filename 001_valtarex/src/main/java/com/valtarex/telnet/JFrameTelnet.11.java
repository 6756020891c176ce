package com.valtarex.telnet;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.gui.InterfaceWindowManager;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.util.ResourceManager;
import com.valtarex.lib.util.ThreadContinuous;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Observable;
import java.util.StringTokenizer;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.filechooser.FileFilter;

public class JFrameTelnet extends JFrame implements InterfaceWindowManager, ComponentListener
{
    /** === CONSTANTS   ============================================================================ */
    static   ResourceManager res             = ResourceManager.getManager( "com.valtarex.telnet.Res" );
    
    private ThreadTelnet m_threadTelnet = null;

    public VideoTerminal videoTerminal1 = null;
    
    /** === DECLARATIONS ============================================================================ */
    /**=============================================================================================
     * the current product name, set by getProductNameDirectory().
     * ==============================================================================================
     */
    static       String          m_szProductName    = "";
    static final Object          LOCK               = new Object();
    public       JPanel          m_jpGlass          = new JPanel();
    public       boolean         m_bFrameClosed     = false;
    private boolean m_bConnectionLost = false;

    public boolean m_bCloseWindow = false ;


    /** === GUI OBJECTS ============================================================================ */

    // Toolbar buttons
    public JButton JButtonSessionProperties = new JButton();
    public JButton JButtonCopyScreen = new JButton();
    public JButton JButtonPrintScreen = new JButton();
    public JButton JButtonPasteScreen = new JButton();
    public JButton JButtonCopy = new JButton();
    public JButton JButtonCopyBuffer = new JButton();
    public JButton JButtonRestore = new JButton();
    public JButton JButtonPower = new JButton();
    public JButton JButtonHelp = new JButton();
    public JLabel JLabelStatus = new JLabel();
    public JMenuBar JMenuBar = new JMenuBar();
    public JMenuItem JMenuItemExit = new JMenuItem();
    public JMenuItem JMenuItemPreferences = new JMenuItem();
    public JMenuItem JMenuItemStartStopLogging = new JMenuItem();
    public JMenuItem JMenuItemPauseResumeLogging = new JMenuItem();
    public JMenuItem JMenuItemCopy = new JMenuItem();
    public JMenuItem JMenuItemCopyBuffer = new JMenuItem();
    public JMenuItem JMenuItemSessionProperties = new JMenuItem();
    public JMenuItem JMenuItemCopyScreen = new JMenuItem();
    public JMenuItem JMenuItemPaste = new JMenuItem();
    public JMenuItem JMenuItemPrintScreen = new JMenuItem();
    public JMenu JMenuMacros = new JMenu();
    public JMenuItem JMenuItemMacros = new JMenuItem();
    public JMenuItem JMenuItemGroups = new JMenuItem();
    public JMenuItem JMenuItemPower = new JMenuItem();
    public JMenuItem JMenuItemHelpTopics = new JMenuItem();
    public JMenuItem JMenuItemHelpAbout = new JMenuItem();

    
    /** === METHODS   ============================================================================== */
    char convertCCharToUnicode( String szControlCharacter )
    {
        char cReturnValue = (char)0x0;
        
        
        if( ( szControlCharacter == null ) || ( szControlCharacter.length() == 0x0 ) )
        {
            return cReturnValue;
        }
        
        else
        {
            char cControlCharacter = szControlCharacter.charAt( 0x0 );
            
            switch( cControlCharacter )
            {
                case 'A':
                    cReturnValue = (char)0x0001;
                    break;
                case 'B':
                    cReturnValue = (char)0x0002;
                    break;
                case 'C':
                    cReturnValue = (char)0x0003;
                    break;
                case 'D':
                    cReturnValue = (char)0x0004;
                    break;
                case 'E':
                    cReturnValue = (char)0x0005;
                    break;
                case 'F':
                    cReturnValue = (char)0x0006;
                    break;
                case 'G':
                    cReturnValue = (char)0x0007;
                    break;
                case 'H':
                    cReturnValue = (char)0x0008;
                    break;
                case 'I':
                    cReturnValue = (char)0x0009;
                    break;
                case 'J':
                    cReturnValue = (char)0x000a;
                    break;
                case 'K':
                    cReturnValue = (char)0x000b;
                    break;
                case 'L':
                    cReturnValue = (char)0x000c;
                    break;
                case 'M':
                    cReturnValue = (char)0x000d;
                    break;
                case 'N':
                    cReturnValue = (char)0x000e;
                    break;
                case 'O':
                    cReturnValue = (char)0x000f;
                    break;
                case 'P':
                    cReturnValue = (char)0x0010;
                    break;
                case 'Q':
                    cReturnValue = (char)0x0011;
                    break;
                case 'R':
                    cReturnValue = (char)0x0012;
                    break;
                case 'S':
                    cReturnValue = (char)0x0013;
                    break;
                case 'T':
                    cReturnValue = (char)0x0014;
                    break;
                case 'U':
                    cReturnValue = (char)0x0015;
                    break;
                case 'V':
                    cReturnValue = (char)0x0016;
                    break;
                case 'W':
                    cReturnValue = (char)0x0017;
                    break;
                case 'X':
                    cReturnValue = (char)0x0018;
                    break;
                case 'Y':
                    cReturnValue = (char)0x0019;
                    break;
                case 'Z':
                    cReturnValue = (char)0x001a;
                    break;
                case '[':
                    cReturnValue = (char)0x001b;
                    break;
                case '\\':
                    cReturnValue = (char)0x001c;
                    break;
                case ']':
                    cReturnValue = (char)0x001d;
                    break;
                case '^':
                    cReturnValue = (char)0x001e;
                    break;
                case '_':
                    cReturnValue = (char)0x001f;
                    break;
            }
            
            return cReturnValue;
        }
    }
    
    /*================================================================================================
     * Name: convertHexCode
     * Description: Converts the four hex characters at the given index into a unicode character.
     * Arguments: StringBuffer - hex data to evaluate, int - starting point of the hex data.
     * Returns: char - a unicode character, or 0xffff if the code is invalid.
     *================================================================================================
     */
    char convertHexCode(StringBuffer sbBuffer, int nIndex)
    {
        int nCode = 0x0;
        
        
        try
        {
            char[] caCode = new char[4];
            
            
            sbBuffer.getChars(nIndex, ( nIndex + 4), caCode, 0x0);
            String szCode = new String(caCode);
            nCode = Integer.decode(szCode).intValue();
        }
        
        
        catch(Exception e)
        {
            String szMessage = res.getString ( "JFrameTelnet_Error_You_entered" );

            Message.show( this, szMessage);            
            return (char)0xffff;
        }
        
        
        // decode can return more than 16 bits, for example "-0x1" gives -1; the cast keeps only
        // the low 16 bits.
        return (char) nCode;
    }


    /*================================================================================================
     * Name: getDateString
     * Description: Builds a zero-padded timestamp from the short date and the time, for use in file names.
     * Returns: String - the timestamp.
     *================================================================================================
     */
    public String getDateString()
    {

        DateFormat dateFormatter = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
        SimpleDateFormat timeFormatter = new SimpleDateFormat("H:mm:ss", Locale.getDefault());
        String szDate = dateFormatter.format(new Date());
        String szTime = timeFormatter.format(new Date());


        szDate = szDate.replace(' ', ' ');
        // Separators become spaces so that the StringTokenizer below splits date and time fields
        // on its default whitespace delimiters.
        szDate = szDate.replace('/', ' ');
        szDate = szDate.replace(':', ' ');
        szTime = szTime.replace(':', ' ');

        StringTokenizer stToken = new StringTokenizer(szDate + " " + szTime);
        int nCount = 0x0;
        String szFinalDate = "";
        
        while(stToken.hasMoreTokens())
        {            
            switch( nCount )
            {
                case 0x0:
                    String szMonth = stToken.nextToken();
                    if(szMonth.length() == 0x1)
                    {
                        szFinalDate += "0" + szMonth;
                    }                    
                    else
                    {
                        szFinalDate += szMonth;
                    }
                    break;
                case 0x1:
                    String szDay = stToken.nextToken();
                    if(szDay.length() == 0x1)
                    {
                        szFinalDate += "0" + szDay;
                    }                    
                    else
                    {
                        szFinalDate += szDay;
                    }
                    break;
                case 0x2:
                    // The third date field gets no padding, and the underscore splits the date
                    // part from the time part.
                    szFinalDate += stToken.nextToken() + "_";
                    break;
                case 0x3:
                    String szHour = stToken.nextToken();
                    if(szHour.length() == 0x1)
                    {
                        szFinalDate += "0" + szHour;
                    }                    
                    else
                    {
                        szFinalDate += szHour;
                    }
                    break;
                // Minutes and seconds already come as two digits from the "mm" and "ss" patterns,
                // so they need no padding.
                case 0x4:
                    szFinalDate += stToken.nextToken();
                    break;
                case 0x5:
                    szFinalDate += stToken.nextToken();
                    break;
                // A seventh token is consumed and dropped so it never reaches the name.
                case 0x6:
                    // skip an extra token
                    stToken.nextToken();
                    break;
            }
            
            nCount++;
        }
        
        return szFinalDate;  
    }


    /** === PUBLIC METHODS ======================================================================== */
    /**=============================================================================================
     * Returns the size the given screen bounds size should be grown to in order to accomodate
     * any menuBar, scrollbars, or borders, if any.
     * @param dNewSize the screen size needed by the new size.
     * @return the new size.
     * ==============================================================================================
     */
    public Dimension inquireNewSize( Dimension dNewSize )
    {
        Rectangle rMenubar = JMenuBar.getBounds();

        Insets insets = this.getInsets();
        Insets insetsScrollPane = this.getInsets();
        
        int nX = ( int ) dNewSize.getWidth() - insets.left - insets. right
                - insetsScrollPane.left - insetsScrollPane.right;
        int nY = ( int ) dNewSize.getHeight() - insets.top - insets. bottom
                - insetsScrollPane.top - insetsScrollPane.bottom - rMenubar.height;
                
        Trace.logInfo( "JFrameTelnet", "inquireNewSize(): nX:" + nX + " nY:" + nY );
        
        Dimension dm = new Dimension( 
            nX + insets.left + insets. right + insetsScrollPane.left + insetsScrollPane.right,
            nY + insets.top + insets. bottom + insetsScrollPane.top 
                + insetsScrollPane.bottom + rMenubar.height
        );
        
        Trace.logInfo( "JFrameTelnet", "inquireNewSize() returning X: " + dm.getWidth() + " Y:" + dm.getHeight() );

        this.pack();
        return dm;
    }
    
    /**=============================================================================================
     * Sets the size of the window to the given size and location.
     * @param rNewBounds a Rectangle describing the new size of the window.
     * ==============================================================================================
     */
    public void setNewSize( Rectangle rNewBounds )
    {        
        Trace.logInfo( "JFrameTelnet", "setNewSize(): rNewBounds:" + rNewBounds.getLocation().getX()
                       + " " + rNewBounds.getLocation().getY() + " " + rNewBounds.getWidth()
                       + " " + rNewBounds.getHeight() );        
        
        this.setVisible( false );

        Rectangle rMenubar = JMenuBar.getBounds();
        Insets insets = this.getInsets();
        Insets insetsScrollPane = this.getInsets();
        
        int nX = ( int ) rNewBounds.getWidth() - insets.left - insets. right   
                          - insetsScrollPane.left - insetsScrollPane. right;
        int nY = ( int ) rNewBounds.getHeight() - insets.top - insets. bottom  
                          - insetsScrollPane.top - insetsScrollPane. bottom - rMenubar.height;
        Trace.logInfo( "JFrameTelnet", "setNewSize(): nX:" + nX + " nY:" + nY );
        this.setBounds( rNewBounds );
        Trace.logInfo( "JFrameTelnet", "After setBounds X = " + getX() + " and Y = " + getY() );
        
        
        // A minimized frame is restored to normal before it is shown, so that toFront brings up a
        // visible window.
        if ( this.getState() == JFrame.ICONIFIED )
        {
            this.setState( JFrame.NORMAL );
        }
        
        this.setVisible( true );
        this.toFront();
    }
    
    
    /**
     * Returns false to keep the window open when exit prompting is on and the user did not
     * confirm; m_bCloseWindow is read after the prompt returns. A disabled frame skips the prompt,
     * and the serial console viewer is stopped only when closing goes ahead.
     */
    public boolean closeWindow()
    {
        if ( ( videoTerminal1.getTelnetOptions() != null ) && videoTerminal1.getTelnetOptions().getPromptOnExit() && isEnabled() )
        {
            promptUserToExit( res.getString( "JFrameTelnet_Are_you_sure_you_want_to_exit" ), false );
            if ( !m_bCloseWindow )
                return false;
        }
        

        stopSerialConsoleViewer();
        

        return true;
    }
    
    /*================================================================================================
     * Name: setGlassControl
     * Description: Installs a glass pane whose mouse and keyboard listeners bring the given dialog to the front.
     * Arguments: dialog - the dialog to keep in front.
     *================================================================================================
     */
    public void setGlassControl( final JDialog dialog )
    {
        final JDialog fdialog = dialog;
                
        
        // The glass pane is not opaque, so the frame's contents stay visible under it while input
        // is caught.
        m_jpGlass.setOpaque( false );

        m_jpGlass.addMouseListener
        (
            new MouseAdapter()
            {
                public void mouseClicked( MouseEvent me )
                {
                    fdialog.toFront();
                }
            }
        );

        // The empty motion listener is still needed: a glass pane with mouse listeners takes mouse
        // events, so motion does not reach the components below.
        m_jpGlass.addMouseMotionListener
        (
            new MouseMotionAdapter()
            {
            }
        );

        // Key events reaching the glass pane also raise the dialog, so typing into the frame sends
        // focus back toward it.
        m_jpGlass.addKeyListener
        (
            new KeyAdapter()
            {
                public void keyPressed( KeyEvent ke )
                {
                    fdialog.toFront();
                }
            }
        );

        this.setGlassPane( m_jpGlass );
        m_jpGlass.setVisible( true );
    }        
    
    /*================================================================================================
     * Name: getProductNameDirectory
     * Description: gets the branded product directory name; spaces become underscores outside Windows.
     * Arguments: none.
     * Returns: String - the directory name.
     *================================================================================================
     */
    String getProductNameDirectory()
    {
        try
        {
            Class classBranding = Class.forName( "com.valtarex.avworks.services.AVWorksBranding" );
            Class aclassGetString[] =
            {
                String.class, String.class
            };
            Method methodGetString = classBranding.getMethod("getString", aclassGetString);
            Object[] aoGetStringArguments = null;

            aoGetStringArguments = new Object[]
            {
                new String( "DBaseDirectoryName" ), new String( "Valtarex AVWorks" )
            };
            
            m_szProductName = ( String ) methodGetString.invoke( null, aoGetStringArguments );
            
            String szOsName = System.getProperty( "os.name" );

            // Any os.name without "Win" counts as non-Windows, and only there are spaces replaced
            // with underscores.
            if ( szOsName.indexOf( "Win" ) == -1 )
            {
                m_szProductName = m_szProductName.replaceAll( " ", "_" );
            }
        }
        
        catch ( Exception ex )
        {
            Trace.logInfo( "JFrameTelnet", "Could not find Branding class. Using default product name." );
        }
        
        return m_szProductName;
    }

    /** === INNER CLASSES ============================================================================ */
    class SymMenu implements MenuListener
    {
        public void menuDeselected( MenuEvent event )
        {
        }

        /**
         * Only the macros menu is handled on selection; other menus' events are ignored.
         */
        public void menuSelected( MenuEvent event )
        {
            Object object = event.getSource();
            
            if ( object == JMenuMacros )
            {
                JMenuMacros_menuSelected( event );
            }
        }

        public void menuCanceled( MenuEvent event )
        {
        }
    }    
    
    
    /**
     * Routes each toolbar button and its matching menu item to one shared handler, chosen by the
     * identity of the event source.
     */
    class SymAction implements ActionListener
    {
        public void actionPerformed( ActionEvent event )
        {
            Object object = event.getSource();
            
            if ( object == JButtonCopy )
            {
                JButtonCopy_actionPerformed();
            }
            
            else if ( object == JMenuItemCopy )
            {
                JButtonCopy_actionPerformed();
            }
            
            else if ( object == JButtonCopyScreen )
            {
                JButtonCopyScreen_actionPerformed( event );
            }
            
            else if ( object == JMenuItemCopyScreen )
            {
                JButtonCopyScreen_actionPerformed( event );
            }
            
            else if ( object == JButtonCopyBuffer )
            {
                JButtonCopyBuffer_actionPerformed();
            }
            
            else if ( object == JMenuItemCopyBuffer )
            {
                JButtonCopyBuffer_actionPerformed();
            }
            
            else if ( object == JButtonPrintScreen )
            {
                JButtonPrintScreen_actionPerformed( event );
            }
            
            else if ( object == JMenuItemPrintScreen )
            {
                JButtonPrintScreen_actionPerformed( event );
            }
            
            else if ( object == JButtonPasteScreen )
            {
                JButtonPasteScreen_actionPerformed( event );
            }
            
            else if ( object == JMenuItemPaste )
            {
                JButtonPasteScreen_actionPerformed( event );
            }
            
            else if ( object == JMenuItemPreferences )
            {
                JMenuItemPreferences_actionPerformed( event );
            }
            
            else if ( object == JMenuItemStartStopLogging )
            {
                JMenuItemStartStopLogging_actionPerformed( event );
            }
            
            else if ( object == JMenuItemPauseResumeLogging )
            {
                JMenuItemPauseResumeLogging_actionPerformed( event );
            }
            
            else if ( object == JMenuItemSessionProperties )
            {
                JMenuItemSessionProperties_actionPerformed( event );
            }
            
            else if ( object == JMenuItemExit )
            {
                JMenuItemExit_actionPerformed( event );
            }
            
            else if ( object == JButtonSessionProperties )
            {
                JButtonSessionProperties_actionPerformed( event );
            }
            
            else if ( object == JMenuItemHelpTopics )
            {
                JMenuItemHelpTopics_actionPerformed( event );
            }
            
            else if ( object == JButtonHelp )
            {
                JButtonHelp_actionPerformed( event );
            }
            
            else if ( object == JMenuItemHelpAbout )
            {
                JMenuItemHelpAbout_actionPerformed( event );
            }
            
            else if ( object == JMenuItemMacros )
            {
                JMenuItemMacros_actionPerformed( event );
            }
            
            else if ( object == JMenuItemGroups )
            {
                JMenuItemGroups_actionPerformed( event );
            }
            
            else if ( object == JMenuItemPower )
            {
                JMenuItemPower_actionPerformed( event );
            }
            else if ( object == JButtonPower)
            {
                JMenuItemPower_actionPerformed( event );
            }
                else if ( object == JButtonRestore )
            {
                JButtonRestore_actionPerformed();
            }
        }
    }
    
    class SymWindow extends WindowAdapter
    {
        public void windowClosing( WindowEvent event )
        {
            Object object = event.getSource();
            
            if ( object == JFrameTelnet.this )
            {
                JFrameTelnet_windowClosing( event );
            }
        }

        public void windowOpened( WindowEvent event )
        {
            Object object = event.getSource();
            
            if ( object == JFrameTelnet.this )
            {
                JFrameTelnet_windowOpened( event );
            }
        }

        /**
         * Activation is routed to the same handler as windowOpened, so that handler runs each time
         * the frame gains activation, not only once.
         */
        public void windowActivated( WindowEvent event )
        {
            Object object = event.getSource();

            if ( object == JFrameTelnet.this )
            {
                JFrameTelnet_windowOpened( event );
            }        
        }
    }
    
    public class LogFilter extends FileFilter
    {
        /**
         * Directories are always accepted so the user can browse into them. A name whose only dot
         * is first, such as ".log", is rejected by the i <= 0 check, and a trailing dot leaves ext
         * null, so it is rejected too. The extension is compared in lower case, so "A.LOG"
         * matches.
         */
        public boolean accept(File f)
        {
            if (f.isDirectory())
            {
                return true;
            }            
            
            String ext = null;
            String s = f.getName();
            int i = s.lastIndexOf('.');
    
            if (i <= 0)
            {
                return false;
            }    
            
            if (i > 0 && i < s.length() - 1)
            {
                ext = s.substring(i + 1).toLowerCase();
            }
    
            if (ext != null && ext.compareTo( "log" ) == 0 )
            {
                return true;
            }    
            
            return false;
        }
    
    
        public String getDescription()
        {
            return ".log";
        }
    }    
    
    
    public class AllFilesFilter extends FileFilter
    {
        /**
         * Every file and directory is accepted.
         */
        public boolean accept(File f)
        {
            if (f.isDirectory())
            {
                return true;
            }            
            
            return true;
        }
        
        public String getDescription()
        {
            return res.getString( "JFrameTelnet_All_Files" );
        }    
    }

    private class ObservableTelnet extends Observable
    {
        /**
         * Observable.setChanged is protected; this override widens it to public so code outside a
         * subclass can mark changes before notifyObservers.
         */
        public void setChanged()
        {
            super.setChanged();
        }
    }
    
    /**
     * Background poller that watches m_threadTelnet for a dropped connection and tells the user
     * when it happens.
     */
    private class ThreadConnectionMonitor extends ThreadContinuous
    {
        public ThreadConnectionMonitor()
        {
            // Passed to ThreadContinuous as the interval between performTask calls, so the
            // connection is polled about once per 1000 units.
            super( 1000L );
        }

        protected void performTask()
        {
            // The check and the flag update run under the shared LOCK, so whatever else takes LOCK
            // sees the connection state change as one step.
            synchronized ( LOCK )
            {
                // Once a lost connection is seen, the flag is set, the user is told and the thread
                // stops itself, so the loss is reported only once.
                if ( ( m_threadTelnet != null ) && m_threadTelnet.wasConnectionLost() )
                {
                    m_bConnectionLost = true;
                    Trace.logInfo( "JFrameTelnet.ThreadConnectionMonitor.performTask()", "the connection to the device was lost" );
                    
                    // Swing components must be touched on the event dispatch thread, and this
                    // monitor runs on its own thread, so the status label change is queued with
                    // invokeLater.
                    SwingUtilities.invokeLater
                    (
                        new Runnable()
                        {
                            public void run()
                            {
                                JLabelStatus.setText( res.getString( "JFrameTelnet_Connection_dropped" ) );
                            }
                        }
                    );
                    // The exit prompt is skipped when the frame has already been closed, but the
                    // monitor still stops below.
                    if ( !m_bFrameClosed )
                    {
                        showStatusDialog( false );
                        Object[] oaArgs = { getProductName() };
                        promptUserToExit( MessageFormat.format( res.getString( "JFrameTelnet_The_connection" ), oaArgs ), true );
                        videoTerminal1.setDefaultLoginTimer( false );
                    }    
                    // Stopping here ends polling after the first detected loss; a new connection
                    // needs a new monitor.
                    stopThread();
                }  
            }  
        }  
    }
    
}
