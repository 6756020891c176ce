package com.valtarex.telnet;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.util.CachedCredentials;
import com.valtarex.lib.util.ResourceManager;
import com.valtarex.lib.util.ThreadContinuous;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

public class VideoTerminal extends JPanel implements Scrollable, Printable, AdjustmentListener
{
    public static final String CNAME = "VideoTerminal";
    
    static ResourceManager res = ResourceManager.getManager("com.valtarex.telnet.Res");
    
    // Text display layout object...
    private TextLayout textLayout;
    
    public final String TRACE_CONTEXT = "VideoTerminal";
    
    JFrameTelnet m_FrameWnd;
    
    JScrollPane m_ParentScrollPane;
    
    AsciiTerminal asciiTerminal = null;
    Vt52Terminal vt52Terminal = null;
    Vt100Terminal vt100Terminal = null;
    Vt100PlusTerminal vt100PlusTerminal = null;
    Vt102Terminal vt102Terminal = null;
    Vt220Terminal vt220Terminal = null;
    Vt320Terminal vt320Terminal = null;
    
    /**
     * Attribute bits stored with each written cell: 1 bold, 4 underline, 5 blink, 7 reverse video.
     * 5 and 7 include the lower bits, so OR-ing bold (1) and underline (4) gives the same value as
     * blink (5).
     */
    byte m_byCurrentAttributes = (byte) 0x00;

    int m_nReceiveState = 1;
    
    /**
     * Control sequence parameters as Strings, read by the process*() methods. m_szVT100Parameter
     * is the single parameter read by the tab, status and identify handlers.
     */
    Vector m_avVT100Parameters = new Vector();
    String m_szVT100Parameter = "";
    
    // History Mode navigation actions...
    public static final int NAVIGATE_BEGINNING = 1;
    public static final int NAVIGATE_PREVIOUS_PAGE = 2;
    public static final int NAVIGATE_UP_ONE_LINE = 3;
    public static final int NAVIGATE_NEXT_PAGE = 4;
    public static final int NAVIGATE_DOWN_ONE_LINE = 5;
    public static final int NAVIGATE_END = 6;
    
    int m_nNumRows = 24;
    /**
     * First screen row included in the login timeout message.
     */
    int m_nLastRowRecorded = 0;
    
    int m_nNumCols = 80;
    
    private boolean m_bHistoryMode = false;
    private boolean m_bDefaultLoginTimerStarted = false;
    
    private Font m_font;
    
    // Scaling factors...
    public double m_dScaleX = 1.0;
    public double m_dScaleY = 1.0;

    public FontMetrics m_fontmetrics;
    
    // Rectangle that fully contains the text characters...
    private Rectangle m_rTerminalText;
    
    // Maintain current cursor position (0-based)...
    Point m_pCurrentCursorPos = new Point(0,0 );    
    Point m_pSavedCursorPos = new Point(0,0 );    

    // Display/Attribute buffer...
    byte[][] m_abyTerminalBuffer = null;
    byte[][] m_abyTerminalAttributeBuffer = null;
    
    // Display/Attribute buffer for those lines being displayed while in history mode...
    byte[][] m_abyHistoryDisplayBuffer = null;
    byte[][] m_abyHistoryAttributeBuffer = null;
    
    private int m_nStartingLineInHistoryDisplayBuffer;
    private int m_nOldestLineInHistoryDisplayBuffer;
    /**
     * The history size plus m_nNumRows once allocated.
     */
    int m_nHistoryDisplayBufferSize;
    
    private HistoryBuffer m_historyBuffer = null;
    
    VTKeyBoard m_kb = new VTKeyBoard(this);

    boolean m_bReceivedFocus = false;
    
    // Data which needs to be sent to server (from keyboard/mouse)
    private ByteArrayOutputStream m_baosSend = new ByteArrayOutputStream();
    
    // Data which needs to be sent to server (paced from Login Script)
    private ByteArrayOutputStream m_baosAutoLogin = new ByteArrayOutputStream();
        
    private TelnetOptions m_TelnetOptions = null;
    TelnetSessionPropertiesTerminal m_tspTerminal = null;
    private TelnetSessionPropertiesLogin m_tspLogin = null;

    // Refresh timer thread...
    ThreadRepaintTimer m_threadRepaintTimer;
    
    public boolean m_bAutoLoginInProgress = false;

    private boolean m_bSuccessSearchInProgress = false;
    private boolean m_bFailureSearchInProgress = false;
    
    private boolean m_bInitialized = false;

    private int m_nExpectedIndex = 0;

    private String m_szLoginRcvd = new String();
    private String m_szLoginExpectedRcvd = new String();
    private String m_szLoginSuccessRcvd = new String();
    private String m_szLoginFailureRcvd = new String();
    
    private BufferedImage m_bi = null;

    private Graphics2D m_g2d = null;
    
    /**
     * Set by ThreadRepaintTimer after it requests a repaint and cleared in paintComponent(); no
     * new redraw starts while it is set.
     */
    private boolean m_bPainting = false;
  
    /**
     * One entry per column, 132 in all.
     */
    boolean[] m_baTabStops;
    int m_nCurrentColumn = 0;
    
    boolean m_bG0CharacterSet = true;

    byte[] m_abyMacroString = null;
    boolean m_bMacro = false;
    
    boolean m_bClipBoard = false;
    byte[] m_abyClipBoard = null;

    private final int MACROBUFFERSIZE = 100;
        
    /**
     * The tokens are upper case because they are matched against upper-cased text.
     */
    private String USERNAME ="%U";
    private String PASSWORD = "%W";
    
    private boolean m_bPrinting = false;
    
    int m_nLastX = 0;
    int m_nLastY = 0;
    
    private Timer m_timerDefaultLogin;
    
    /**
     * Set by processAutoLogin() after it has drawn the data; write() then skips drawing once.
     */
    private boolean m_bWrite = false;
    
    /**
     * 1-based top row of the scroll region, which is also the 0-based first row scrollUp() moves
     * up.
     */
    int m_nScrollRegion = 1;
    
    // for button scroll
    JScrollBar m_scroll;
    
    // for selection
    int m_nDisplayTopPosition = 0;
    int m_nSelectRowLast = 0; // offset into bytebuffer 
                              // and global screen y coordinates
    int m_nSelectColLast = 0; // selection
    int m_nSelectRowAnchor = 0;
    int m_nSelectColAnchor = 0;
    int m_nStartRow = 0;
    int m_nStartCol = 0;
    int m_nLastRow = 0;
    int m_nLastCol = 0;
    boolean m_bSelectReverse = false;
    boolean m_bIsSelected = false;
    JMenuItem m_jmenuCopy;
    
    /**
     * Scroll bar value at the previous adjustment event, compared to tell up from down.
     */
    int m_nLastScroll = 0;
    /**
     * Scroll bar value at the moment History Mode was entered.
     */
    int m_nAdjBottom = 0;
    /**
     * Lines scrolled so far. m_nSaveTop is this count capped at the history size and sets the
     * scroll bar.
     */
    int m_nTop = 0;
    int m_nSaveTop = 0;
    
    /**
     * Lines in the scroll region, as set by processScrollingRegion().
     */
    int m_nLinesInScrollBuffer = 24;

    double m_bZoom = 1.0;
    
    boolean m_bTerminalSizeChange = false;
    
    public final int DEFAULT_POINT_SIZE = 12;
    
    public boolean m_bInsertMode = false;
	
	public VideoTerminal( )
	{
	    // 132 entries cover the widest screen; stops are indexed by column.
	    m_baTabStops = new boolean[132]; 
	    initTabStops();
	    
		////
		// Create all of the terminal types...
		////
		asciiTerminal = new AsciiTerminal( this );
		vt52Terminal = new Vt52Terminal( this );
		vt100Terminal = new Vt100Terminal( this);
		vt100PlusTerminal = new Vt100PlusTerminal( this);
		vt102Terminal = new Vt102Terminal( this);
		vt220Terminal = new Vt220Terminal( this);
		vt320Terminal = new Vt320Terminal( this);
	}
	
	public void initializeTerminal( JFrameTelnet JFrameTelnet,
	                                JScrollPane JScrollPaneVT,
					                TelnetOptions telnetOptions,
					                TelnetSessionPropertiesTerminal tspTerminal,
					                TelnetSessionPropertiesLogin tspLogin)
	{
		// Save a reference to the parent frame...
		m_FrameWnd = JFrameTelnet;
		// Save a reference to the scroll pane proportionally sized to the parent frame...
		m_ParentScrollPane = JScrollPaneVT;
		
		// Save the session options...
		m_TelnetOptions = new TelnetOptions(telnetOptions.getPromptOnExit(),
		                                    telnetOptions.getNormalVtBackgroundColor(),
		                                    telnetOptions.getNormalVtTextColor(),
	                                        telnetOptions.getCaretType(),
	                                        telnetOptions.getAutoScale() );
	
		Dimension dTerminalSizeOld = new Dimension( 24, 80 );
		
		// Save the session terminal options...
		m_tspTerminal = new TelnetSessionPropertiesTerminal(tspTerminal.getTerminalSize(),
		                                                    tspTerminal.getTerminalMode(),
		                                                    tspTerminal.getTerminalID(),
		                                                    tspTerminal.getHistoryBufferSize(),
		                                                    tspTerminal.getInboundNewLineMode(),
		                                                    tspTerminal.getOutboundNewLineMode(),
		                                                    tspTerminal.getAutoLineWrap(),
		                                                    tspTerminal.getLocalEcho(),
		                                                    tspTerminal.getStrip8thBit(),
		                                                    tspTerminal.getVT100ArrowKeys() );
	
		// Save the session login options...
		m_tspLogin = new TelnetSessionPropertiesLogin( tspLogin.getAutoLogin(),
		                                               tspLogin.getAutoLoginInitialCharacter(),
		                                               tspLogin.getAutoLoginExpected(),
		                                               tspLogin.getAutoLoginSend(),
		                                               tspLogin.getTimeoutValue(),
		                                               tspLogin.getSuccessString(),
		                                               tspLogin.getFailureString() );
		
		// Rows and columns must be set before the history and screen buffers below are sized from
		// them.
		setNumRows( m_tspTerminal.getTerminalSize().height );
		setNumColumns( m_tspTerminal.getTerminalSize().width );

		// m_historyBuffer must exist before initHistoryModeDisplayBuffer(), which sizes from it.
		m_historyBuffer = new HistoryBuffer( m_tspTerminal.getHistoryBufferSize(), m_tspTerminal.getTerminalSize() );
    	
		// Create the font according to the option selected...
    	createOurFont();
    	
		// Create the rectangle that we place text into...
		Dimension dVTSize = this.getPreferredSize();
		// getPreferredSize() above needs m_fontmetrics from createOurFont() and m_FrameWnd.
		// m_scroll is still null, so the scroll bar width is not included.
		m_rTerminalText = new Rectangle( dVTSize );
		
		// Create the buffer that we fill/display text into...
		initTerminalBuffer();
		initAttributeBuffer();
		
		// Create the buffer that we display when the user puts us into History Mode...
		initHistoryModeDisplayBuffer();
		 
		// Assign the keyboard listener...
		this.addKeyListener(m_kb);
		
		// Setup the right-button popup menu...
		createPopupMenu();
		
		// updateScrollbarValues() runs before the listener is added, so its first setValues() is
		// not handled as scrolling.
		setLayout(new BorderLayout());
        m_scroll = new JScrollBar();
        updateScrollbarValues();
        m_scroll.addAdjustmentListener(this);
        add(m_scroll, BorderLayout.EAST); 
        
        SymFocus aSymFocus = new SymFocus();
        this.addFocusListener( aSymFocus );
        
        // add mouse listener for selection and right button popup
        AsymMouse aAsymMouse = new AsymMouse(); 
        this.addMouseListener( aAsymMouse );

        // add mouse listener for selection
        SymMouse aSymMouse = new SymMouse();
        this.addMouseMotionListener( aSymMouse );
                
		// Start the double-buffer display timer thread...
		m_threadRepaintTimer = new ThreadRepaintTimer();
		// The repaint thread starts last, once every buffer it draws from exists.
		m_threadRepaintTimer.start();
		
		// startAutoLogin() does nothing until this is set.
		m_bInitialized = true;
	}

	public void updateScrollbarValues()
	{
	    // Sets value m_nSaveTop, extent one screen and range 0 to m_nSaveTop + rows, so after
	    // output the thumb sits at the bottom. Example: m_nSaveTop 50 with 24 rows gives value 50
	    // and maximum 74. A block move is one screen.
	    m_scroll.setValues( m_nSaveTop, m_nNumRows, 
                        0, m_nSaveTop + m_nNumRows );
	    m_scroll.setBlockIncrement( m_nNumRows );
	}
	
	public void componentResized( ComponentEvent e )
	{
	}

	public synchronized void adjustmentValueChanged( final AdjustmentEvent e )
	{
	    // valid range is defined in History buffer
	    int nAdjValue = e.getValue();
	    // Values run from 0 to the history size. updateScrollbarValues() places the thumb at
	    // m_nSaveTop, which never exceeds that size. A value equal to or lower than the last one
	    // counts as scrolling up.
	    int nHistoryBufferSize = m_historyBuffer.getHistoryBufferSize();
	    if ( nAdjValue >= 0 && nAdjValue <= nHistoryBufferSize )
	    {
	        // if scrolled to something less than or equal to something already scrolled to
	        // we're scrolling upwards
	        if ( nAdjValue <= m_nLastScroll )
	        {
	            // if not in history mode, set it (and tell frame to go inactive)
	            if ( !m_bHistoryMode )
	            {
	                // The first upward move enters History Mode and records the value in
	                // m_nAdjBottom. Coming back down to that value later returns to the live
	                // screen.
	                setHistoryMode( true );
	                m_FrameWnd.performHistoryModeChange( true );
	                m_nAdjBottom = nAdjValue;
	            }
	            
	            // if the start row is already in history, scroll it up
	            if ( m_nStartingLineInHistoryDisplayBuffer > 
	                m_nOldestLineInHistoryDisplayBuffer )
	            {
	                // The start line moves by as many lines as the thumb did. Example: a value
	                // going from 100 to 97 moves it up 3 lines.
	                int nDifference = m_nLastScroll - nAdjValue;
	                m_nStartingLineInHistoryDisplayBuffer -= nDifference;
	            }
	                                                
	            //  store new history values
	            m_nLastScroll = nAdjValue;
	            
	            // if the last scroll value is zero, reset starting line
	            if ( m_nLastScroll == 0 )
	            {
	                // At the top of the bar the display starts at the oldest line.
	                m_nStartingLineInHistoryDisplayBuffer = m_nOldestLineInHistoryDisplayBuffer;
	            }
	        }
	        else
	        {
	            if (m_nStartingLineInHistoryDisplayBuffer < nHistoryBufferSize )
	            {
	                if ( m_bHistoryMode )
	                {
	                    int nDifference = nAdjValue - m_nLastScroll;
	                    m_nStartingLineInHistoryDisplayBuffer += nDifference;
	                    
	                    if ( nAdjValue == m_nAdjBottom )
	                    {
	                        m_nStartingLineInHistoryDisplayBuffer = nHistoryBufferSize;
	                    }
	                }
	                
	                // Reaching the history size shows the live screen again, so History Mode is
	                // left.
	                if ( m_nStartingLineInHistoryDisplayBuffer >= nHistoryBufferSize )
	                {
	                    m_FrameWnd.performHistoryModeChange( false );
	                    m_nStartingLineInHistoryDisplayBuffer = nHistoryBufferSize;
	                }
	            }
	            else
	            {
	                m_FrameWnd.performHistoryModeChange( false );
	            }
	            
                m_nLastScroll = nAdjValue;
	        }
	    }
	    
	    // return to normal if scrolled to bottom
	    if ( nAdjValue == nHistoryBufferSize )
	    {
	          // Reaching the bottom leaves History Mode whichever branch ran above.
	          m_FrameWnd.performHistoryModeChange( false );
	    }
	    // repaint the video terminal
	    m_threadRepaintTimer.m_bRepaint = true;
	}
	
	public void startAutoLogin()
	{
	    // Needs m_tspLogin and m_FrameWnd from initializeTerminal(); if called earlier it only
	    // logs.
	    if (! m_bInitialized )
	    {
	        Trace.logInfo( "VideoTerminal.startAutoLogin()", 
		                   "the video terminal has not been initialized");
	        return;
	    }
	    if ( m_tspLogin.getAutoLogin() )
	    {
	        m_bAutoLoginInProgress = true;
	        
	        // Initialize auto-login context...
	        m_bSuccessSearchInProgress = true;
	        m_bFailureSearchInProgress = true;

	        // Send the initial character...
	        int[] anInitialChar = m_tspLogin.getAutoLoginInitialCharacter();
			// The first initial character is queued first, then the timer is armed, and the pacing
			// thread starts last to drain the queue.
			sendAutoLoginInitialChar( anInitialChar[0] );

	        // Set the timer for success/failure string receipt...					   													   
			setDefaultLoginTimer( true );

	        // And lastly, run the thread that paces the login script output...
			ThreadAutoLogin threadAutoLogin = new ThreadAutoLogin();
			threadAutoLogin.start();
			
	        Trace.logInfo( "VideoTerminal.startAutoLogin()", 
	                       "autologin has been started");
	    }
	    else
	    {
	        // Inform the observers that autologin is not in use...
			m_FrameWnd.notifyObservers( 2 );
	        Trace.logInfo( "VideoTerminal.startAutoLogin()", 
	                       "autologin is not enabled");
	    }
	}
	
	// Used to retrieve the session Terminal options...
	public TelnetOptions getTelnetOptions()
	{
		return m_TelnetOptions;
	}
	// Used to update the session Terminal options...
	public synchronized void setTelnetOptions( TelnetOptions telnetOptionsNew )
	{
		// Options are updated in place, so callers holding the object from getTelnetOptions() see
		// the new values.
		if(m_TelnetOptions.equals(telnetOptionsNew))
			return;
			
		m_TelnetOptions.setPromptOnExit( telnetOptionsNew.getPromptOnExit() );
		m_TelnetOptions.setNormalVtBackgroundColor( telnetOptionsNew.getNormalVtBackgroundColor() );
		m_TelnetOptions.setNormalVtTextColor( telnetOptionsNew.getNormalVtTextColor() );
		m_TelnetOptions.setCaretType( telnetOptionsNew.getCaretType() );
		m_TelnetOptions.setAutoScale( telnetOptionsNew.getAutoScale() );
		
		// Force a new display...
		m_threadRepaintTimer.m_bRepaint = true;
	}

	// Used to retrieve the Telnet Session Properties options as they pertain to the terminal...
	public TelnetSessionPropertiesTerminal getTelnetSessionPropertiesTerminal()
	{
		return m_tspTerminal;
	}
	
	public TelnetSessionPropertiesLogging getTelnetSessionPropertiesLogging()
	{
	    return m_FrameWnd.m_tspLogging;
	}
	
	public synchronized void setTelnetSessionPropertiesLogging( TelnetSessionPropertiesLogging tspLogging )
	{
	    m_FrameWnd.m_tspLogging = tspLogging;
	}
	
	// Used to update the session Terminal options...
	public synchronized void setTelnetSessionPropertiesTerminal( TelnetSessionPropertiesTerminal tspTerminalNew )
	{
		if( m_tspTerminal.equals( tspTerminalNew ) )
			return;

		// The old object is kept so the size and history settings can be compared after the new
		// one is built.
		TelnetSessionPropertiesTerminal tspTerminalSaved = m_tspTerminal;
		m_tspTerminal = new TelnetSessionPropertiesTerminal( tspTerminalNew.getTerminalSize(),
							                tspTerminalNew.getTerminalMode(),
							                tspTerminalNew.getTerminalID(),
							                tspTerminalNew.getHistoryBufferSize(),
							                tspTerminalNew.getInboundNewLineMode(),
							                tspTerminalNew.getOutboundNewLineMode(),
							                tspTerminalNew.getAutoLineWrap(),
							                tspTerminalNew.getLocalEcho(),
							                tspTerminalNew.getStrip8thBit(),
							                tspTerminalNew.getVT100ArrowKeys() );
		
		// See if there are any changes that require action...
		if( m_tspTerminal.getHistoryBufferSize() != tspTerminalSaved.getHistoryBufferSize() )
		{
			// perform a proportional resize of the history buffer...
			m_historyBuffer.performHistoryBufferSizeChanged( m_tspTerminal.getHistoryBufferSize() );
		}
		// If the terminal size changed, resize the display...
		if( !tspTerminalSaved.getTerminalSize().equals( m_tspTerminal.getTerminalSize() ) )
		{
		    // Auto scale is off while the resize and repack run. If it was on before, it is turned
		    // back on about one second later on a separate thread.
		    boolean bChangeAutoScale = false;
		    if ( getTelnetOptions().getAutoScale() )
		    {
		        getTelnetOptions().setAutoScale( false );
		        bChangeAutoScale = true;
		    }
			performTerminalSizeChanged( true );

			// Force an update of the displayed text...
			m_threadRepaintTimer.m_bRepaint = true;
			
			final boolean fbChangeAutoScale = bChangeAutoScale;
            Thread threadCheckScale = new Thread(new Runnable()
            {
                public void run()
                {
                    // restore auto scaling after a delay
                    try
                    {
                        // An interrupt only cuts the wait short; auto scale is still restored.
                        Thread.sleep( 1000 );
                    }
                    catch ( InterruptedException ex )
                    {
                       ex.printStackTrace(); 
                    }
                    if ( fbChangeAutoScale )
                    {
                        getTelnetOptions().setAutoScale( true );
                    }
                }
            }, "AutoScale Thread");
            threadCheckScale.start();		    
		}
	}
	
	public TelnetSessionPropertiesLogin getTelnetSessionPropertiesLogin()
	{
		return m_tspLogin;
	}
	
	public synchronized void setTelnetSessionPropertiesLogin( TelnetSessionPropertiesLogin tspLoginNew )
	{
		if( m_tspLogin.equals( tspLoginNew ) )
			return;
			
		m_tspLogin = new TelnetSessionPropertiesLogin( tspLoginNew.getAutoLogin(),
		                                               tspLoginNew.getAutoLoginInitialCharacter(),
		                                               tspLoginNew.getAutoLoginExpected(),
		                                               tspLoginNew.getAutoLoginSend(),
		                                               tspLoginNew.getTimeoutValue(),
		                                               tspLoginNew.getSuccessString(),
		                                               tspLoginNew.getFailureString() );
	}
	
	/**
	 * Every visible row is pushed into history first, also when bEraseScreen is false. With
	 * bEraseScreen, rows and columns are reloaded from m_tspTerminal before the buffers are
	 * reallocated, because both buffers are sized from m_nNumRows.
	 */
	public void performTerminalSizeChanged( boolean bEraseScreen )
	{
		m_bTerminalSizeChange = true;
		
		byte[] byLine = new byte[132];
		// First, make sure that we conform to user interface rules 
		// (we are not in history mode)...
		if( m_bHistoryMode )
			m_FrameWnd.performHistoryModeChange( false );
			
		// Write the existing display back into history buffer if we are erasing/changing the terminal size...
		for( int nRow = 0; nRow < m_nNumRows; nRow++ )
		{
			System.arraycopy( m_abyTerminalBuffer[nRow], 0, byLine, 0, 132 );
			m_historyBuffer.addLineToHistoryBuffer( byLine );
		}

		if( bEraseScreen )
		{
			// Now adjust the screen parameters...
			// rows
			setNumRows( m_tspTerminal.getTerminalSize().height );
			// columns
			setNumColumns( m_tspTerminal.getTerminalSize().width );

			// re-initialize the display buffers...
			initTerminalBuffer();
			initAttributeBuffer();
			// reset the cursor position values...
			m_pCurrentCursorPos.setLocation( 0, 0 );
			m_pSavedCursorPos.setLocation( 0, 0 );
		}

		// get the font information...
		createOurFont();

		// update the VideoTerminal size...
		Dimension dVTSize = this.getTerminalSize();
		// The text rectangle follows the new row and column counts and font.
		m_rTerminalText = new Rectangle( dVTSize );
				
		// repack the JFrameTelnet
		m_FrameWnd.setSize( this.getSize() );
		m_FrameWnd.pack();
		m_FrameWnd.repaint();
		
		// The frame's initial size and scale bookkeeping are reset to the new unscaled size.
		m_FrameWnd.m_nInitialVTWWidth = this.getSize().width;
		m_FrameWnd.m_nInitialVTWHeight = this.getSize().height;
		m_FrameWnd.m_dScaleX = 1;
		m_FrameWnd.m_dScaleY = 1;
		m_FrameWnd.m_nFrameWidth = m_FrameWnd.getSize().width;
		m_FrameWnd.m_nFrameHeight = m_FrameWnd.getSize().height;
		
			
		// Force an update of the displayed text...
		m_threadRepaintTimer.m_bRepaint = true;
	}

	// include measurements which prevent line wrap
	public int print( Graphics g, PageFormat pf, int pi ) throws PrinterException 
	{
	    // Only page 0 exists; the whole screen prints on one page.
	    if ( pi >= 1 ) 
	    {
	        return Printable.NO_SUCH_PAGE;
	    }
	    
	    m_bPrinting = true;
	    
	    Graphics2D g2 = (Graphics2D) g;
	    Toolkit tk = Toolkit.getDefaultToolkit();
	    Dimension dimensionScreen = tk.getScreenSize();
	   
	    // 132-column screens print in landscape.
	    if ( m_nNumCols == 132 )
        {
            pf.setOrientation( PageFormat.LANDSCAPE );
        }
	        
	    // calculate zoom factor
        double px = pf.getImageableWidth();
        double py = pf.getImageableHeight();
        double sx = getWidth() - 1;
        double sy = getHeight() - 1;
        double scale;
        // Example: a 468 x 648 imageable area and a component giving 600 x 400 after the -1 yield
        // 0.72 < 1.5, so the scale is 400 / 648, about 0.62.
        if ((px/py) < (sx/sy))
            scale = sy/py;
        else
            scale = sx/px;
       
        g2.translate( pf.getImageableX(), pf.getImageableY() );
        
        // The divisor, font and offset depend on the exact screen width and on 132 columns or 48
        // rows; a width not listed uses the last block. Example: 1280 wide, 80 x 24 and the 0.62
        // above give a scale of about 0.41.
        if ( dimensionScreen.width == 1280 )      
        {
            if ( m_nNumRows == 48 && m_nNumCols == 132 )
            {
                g2.scale( (float)scale/3.25, (float)scale/3.25 );
                g2.translate( pf.getImageableX(), pf.getImageableY() - 70);
            }
            else if ( m_nNumCols == 132 )
            {
                g2.scale( (float)scale/2.0f, (float)scale/2.0f );
                g2.translate( pf.getImageableX() - 20, pf.getImageableY() );
            }
            else if ( m_nNumRows == 48 )
            {
                g2.scale( (float)scale/2.0f, (float)scale/2.0f );
            }
            else
            {
                g2.scale( (float)scale/1.5, (float)scale/1.5 );
            }
            
        }
        else if ( dimensionScreen.width == 1152 )          
        {
            if ( m_nNumRows == 48 && m_nNumCols == 132 )
            {
                Font font = new Font(m_FrameWnd.m_szFont, Font.PLAIN, 10);
                g2.setFont( font );
                g2.scale( (float)scale/2.5, (float)scale/2.5 );
                g2.translate( pf.getImageableX(), pf.getImageableY() - 70);
            }
            else if ( m_nNumCols == 132 )
            {
                Font font = new Font(m_FrameWnd.m_szFont, Font.PLAIN, 10);
                g2.setFont( font );
                g2.scale( (float)scale/1.5, (float)scale/1.5 );
                g2.translate( pf.getImageableX() - 20, pf.getImageableY() );
            }
            else if ( m_nNumRows == 48 )
            {
                Font font = new Font(m_FrameWnd.m_szFont, Font.PLAIN, 10);
                g2.setFont( font );
                g2.scale( (float)scale/2.0f, (float)scale/2.0f );
            }
            else
            {
                g2.scale( (float)scale/1.3, (float)scale/1.3 );
            }
        }
        else if ( dimensionScreen.width == 1024 )          
        {
            if ( m_nNumRows == 48 && m_nNumCols == 132 )
            {
                Font font = new Font(m_FrameWnd.m_szFont, Font.PLAIN, 10);
                g2.setFont( font );
                g2.scale( (float)scale/2.5, (float)scale/2.5 );
                g2.translate( pf.getImageableX(), pf.getImageableY() - 70);
            }
            else if ( m_nNumCols == 132 )
            {
                Font font = new Font(m_FrameWnd.m_szFont, Font.PLAIN, 10);
                g2.setFont( font );
                g2.scale( (float)scale/1.5, (float)scale/1.5 );
                g2.translate( pf.getImageableX() - 20, pf.getImageableY() );
            }
            else if ( m_nNumRows == 48 )
            {
                Font font = new Font(m_FrameWnd.m_szFont, Font.PLAIN, 10);
                g2.setFont( font );
                g2.scale( (float)scale/1.5, (float)scale/1.5 );
            }
            else
            {
                g2.scale( (float)scale/1.3, (float)scale/1.3 );
            }
        }
        else if ( dimensionScreen.width == 800 )          
        {
            if ( m_nNumRows == 48 && m_nNumCols == 132 )
            {
                Font font = new Font(m_FrameWnd.m_szFont, Font.PLAIN, 8);
                g2.setFont( font );
                g2.scale( (float)scale/1.5, (float)scale/1.5 );
            }
            else if ( m_nNumCols == 132 )
            {
                Font font = new Font(m_FrameWnd.m_szFont, Font.PLAIN, 8);
                g2.setFont( font );
                g2.scale( (float)scale, (float)scale );
                g2.translate( pf.getImageableX() - 20, pf.getImageableY() );
            }
            else if ( m_nNumRows == 48 )
            {
                Font font = new Font(m_FrameWnd.m_szFont, Font.PLAIN, 8);
                g2.setFont( font );
            }
            else
            {
                Font font = new Font(m_FrameWnd.m_szFont, Font.PLAIN, 10);
                g2.setFont( font );
                g2.scale( (float)scale, (float)scale );
            }
        }
        else if ( dimensionScreen.width == 640 )          
        {
            if ( m_nNumRows == 48 && m_nNumCols == 132 )
            {
                Font font = new Font(m_FrameWnd.m_szFont, Font.PLAIN, 8);
                g2.setFont( font );
                g2.scale( (float)scale/1.5, (float)scale/1.5 );
            }
            else if ( m_nNumCols == 132 )
            {
                Font font = new Font(m_FrameWnd.m_szFont, Font.PLAIN, 8);
                g2.setFont( font );
                g2.scale( (float)scale, (float)scale );
                g2.translate( pf.getImageableX() - 20, pf.getImageableY() );
            }
            else if ( m_nNumRows == 48 )
            {
                Font font = new Font(m_FrameWnd.m_szFont, Font.PLAIN, 8);
                g2.setFont( font );
            }
            else
            {
                Font font = new Font(m_FrameWnd.m_szFont, Font.PLAIN, 10);
                g2.setFont( font );
                g2.scale( (float)scale, (float)scale );
                g2.translate( pf.getImageableX(), pf.getImageableY() );
            }
        }
	     
        else
        {
            if ( m_nNumCols == 132 && m_nNumRows == 24 )
            {
                g2.scale( (float)scale/1.25, (float)scale/1.25 );
            }
            
            else if ( m_nNumRows == 48 && m_nNumCols == 132 )
            {
                g2.scale( (float)scale/2.5, (float)scale/2.5 );
            }
            else if ( m_nNumRows == 48 )
            {
                g2.scale( (float)scale/2.0f, (float)scale/2.0f );
            }
            else
            {
                g2.scale( (float)scale, (float)scale );
            }
        }
     
         // m_bPrinting switches drawVideoTerminal() to a white background and black text.
         drawVideoTerminal( g2 );
         m_bPrinting = false;
	     
        return Printable.PAGE_EXISTS;
	}
	
	public void setScrollPane( JScrollPane JScrollPaneVT )
	{
		m_ParentScrollPane = JScrollPaneVT;
	}
	
	// Create the font from the font name and point size selected in the parent frame...
	public void createOurFont()
	{
	    int nPointSize = DEFAULT_POINT_SIZE;
	    
	    try
	    {
	        // A font size that is not an integer falls back to DEFAULT_POINT_SIZE.
	        nPointSize = Integer.parseInt( m_FrameWnd.m_szFontSize );
	    }
	    catch ( NumberFormatException ex )
	    {
	        Trace.logInfo( "VideoTerminal", 
	                       "NumberFormatException occurred while attempting to determine point size" );
	        nPointSize = DEFAULT_POINT_SIZE;
	    }
	    
	    
        m_font = new Font( m_FrameWnd.m_szFont, Font.PLAIN, nPointSize);   
		this.setFont(m_font);
		// Every cell size and all mouse math use these metrics of the component font.
		m_fontmetrics = this.getFontMetrics(m_font);
	}
	// Initialize the terminal buffer...
	private void initTerminalBuffer()
	{
		// Create the buffer - just a 2 dimensional array of bytes...
		m_abyTerminalBuffer = new byte[m_nNumRows][132];
		// Rows are 132 bytes whatever the column count, so any column below 132 stays in bounds
		// and an 80-column screen leaves the rest unused.
		emptyTerminalBuffer( m_abyTerminalBuffer );
	}
	// Initialize the history mode display buffer...
	private void initHistoryModeDisplayBuffer()
	{
		// Create the buffer - just a 2 dimensional array of bytes...
		m_nHistoryDisplayBufferSize = m_historyBuffer.getHistoryBufferSize() + m_nNumRows;
		// The buffer holds the whole history plus one screen; starting at the history size shows
		// the screen part.
		m_nStartingLineInHistoryDisplayBuffer = m_historyBuffer.getHistoryBufferSize();
		m_abyHistoryDisplayBuffer = new byte[m_nHistoryDisplayBufferSize][132];
		// The attribute rows are new zeroed arrays, so history highlights are cleared every time
		// this runs.
		m_abyHistoryAttributeBuffer = new byte[m_nHistoryDisplayBufferSize][132];
		emptyHistoryDisplayBuffer( m_abyHistoryDisplayBuffer );
	}
	// Create the buffer where attribute information for each character is stored...
	private void initAttributeBuffer()
	{
		m_abyTerminalAttributeBuffer = new byte[m_nNumRows][132];
		emptyAttributeBuffer( m_abyTerminalAttributeBuffer );
	}
	// Fill the Terminal Buffer with blanks...
	private void emptyTerminalBuffer( byte[][] abyBuffer )
	{
		byte[] byEmptyRow = new byte[132];
		// Pre-fill one row with spaces...
		for( int nCol = 0; nCol < 132; nCol++ )
			byEmptyRow[nCol] = (byte) 0x20;
		// Now insert this row into every row...
		for( int nRow = 0; nRow < m_nNumRows; nRow++ )
			System.arraycopy( byEmptyRow, 0, abyBuffer[nRow], 0, 132 );
	}
	// Fill the History Display Buffer with blanks...
	private void emptyHistoryDisplayBuffer( byte[][] abyBuffer )
	{
		byte[] byEmptyRow = new byte[132];
		// Pre-fill one row with spaces...
		for( int nCol = 0; nCol < 132; nCol++ )
			byEmptyRow[nCol] = (byte) 0x20;
		// Now insert this row into every row...
		for( int nRow = 0; nRow < m_nHistoryDisplayBufferSize; nRow++ )
			System.arraycopy( byEmptyRow, 0, abyBuffer[nRow], 0, 132 );
	}
	// Fill the Terminal Attribute Buffer with blanks...
	private void emptyAttributeBuffer( byte[][] abyBuffer )
	{
		byte[] abyRow = new byte[132];
		// Pre-fill one row with attribute off...
		for( int nCol = 0; nCol < 132; nCol++ )
			abyRow[nCol] = (byte) 0;
		// Now insert this row into every row...
		for( int nRow = 0; nRow < m_nNumRows; nRow++ )
			System.arraycopy( abyRow, 0, abyBuffer[nRow], 0, 132 );
	}
	// Copy one of the buffers into another of the buffers of the same dimensions.
	public void copyBuffer( byte[][] abySrcBuffer, byte[][] abyDestBuffer, int nNumRows, int nNumCols )
	{
		// The destination needs at least nNumRows rows of nNumCols bytes.
		for( int nRow = 0; nRow < nNumRows; nRow++ )
			System.arraycopy( abySrcBuffer[nRow], 0, abyDestBuffer[nRow], 0, nNumCols );
	}

	// This is the core drawing code for all video terminals.  This is where each character from
	// the byte array (m_abyTerminalBuffer) is translated to the video output.  In addition
	// attributes are taken into account and current selection method.
	// can print in 3 modes:
	//	history mode (m_bHistoryMode = true) m_bPrinting = false
	//	terminal mode (m_bHistoryMode = false) m_bPrinting = false
	//	print mode (m_bPrinting = true)
	private void drawVideoTerminal( Graphics2D g )
	{
		// Both halves draw the visible rows as runs of cells that share one attribute byte, with
		// one drawString per run. History Mode reads rows from
		// m_nStartingLineInHistoryDisplayBuffer on. That start must stay at or below
		// m_nHistoryDisplayBufferSize - m_nNumRows, which navigateHistory() enforces.
		if( m_bHistoryMode )
		{
		    // Define the background color/pattern we will be using...
		    if( !m_bPrinting ) 
		    {
		        g.setColor( m_TelnetOptions.getNormalVtBackgroundColor() );
		    }
		    else
		    {
		        g.setColor( Color.white );
		    }
		    
			g.fillRect( m_rTerminalText.x, m_rTerminalText.y, m_rTerminalText.width, m_rTerminalText.height );
			
			int nLineOffsetY = m_rTerminalText.y;
			// The first baseline sits maxAscent + leading below the top. Each run's background is
			// filled from the top of its cell and is getHeight() tall.
			nLineOffsetY = nLineOffsetY + m_fontmetrics.getMaxAscent() + m_fontmetrics.getLeading();
			int nFillRectOffsetY = nLineOffsetY - m_fontmetrics.getMaxAscent();
            byte[] byLine = new byte[132];
		
			// Now write the text out to the screen...
			// There's no use sending everything to be drawn individually if possible.  Try
			// to send an entire line at one time.  However if attributes are in use
			// then some characters will have to be drawn at different locations.  The
			// following algorithm takes this into account.
			for (int nRow = 0; nRow < m_nNumRows; nRow++)
			{
				int nCurrentCol = 0; 
				int nLineOffsetX = m_rTerminalText.x;

				int nNumColToDraw = 0;
			    		
	    		while( nCurrentCol < m_nNumCols )
				{
					byte byAttribute = m_abyHistoryAttributeBuffer[m_nStartingLineInHistoryDisplayBuffer+nRow][nCurrentCol];
					
					// Start with this character position and see how many characters to 
					// the right are using the same attribute...
					for( int nCol = nCurrentCol; nCol < m_nNumCols &&
					                             m_abyHistoryAttributeBuffer[m_nStartingLineInHistoryDisplayBuffer+nRow][nCol] == byAttribute;
					                             nCol++ )
					{
						nNumColToDraw++;						
					}

					// Split off just this portion of the row to prepare to draw
					byte[] abyLine = new byte[nNumColToDraw];
  					System.arraycopy( m_abyHistoryDisplayBuffer[m_nStartingLineInHistoryDisplayBuffer+nRow], nCurrentCol, abyLine, 0, nNumColToDraw );
					
					// And create a string from it.
					String szLine = null;
					try
					{
						// ISO 8859-1 maps every byte to exactly one char, so the string has one
						// character per cell.
						szLine = new String( abyLine, "ISO8859_1" );
					}
					catch( UnsupportedEncodingException ex2 )
					{
						Trace.logError( "VideoTerminal", "Exception during conversion to 8859-1 encoding", ex2 );
					}
	
					// Get the font being used...
					Font fGraphics = g.getFont();
		    		
					// Set the colors according to the current attribute...
					int nWidth = m_fontmetrics.stringWidth( szLine );
					// Reverse video mode?
					if( ( byAttribute & 7 ) == 7 )
					{
						// Foreground...
						g.setColor( m_TelnetOptions.getNormalVtTextColor() );
						// Run width and advance come from m_fontmetrics, the plain component font,
						// not from the bold or italic font set on g below. Reverse video fills
						// with the text colour and draws in the background colour, also when
						// printing. Attribute 7 also contains bits 1 and 4, so reverse runs,
						// selection highlights included, draw in italic.
						g.fillRect( nLineOffsetX, nFillRectOffsetY, nWidth, m_fontmetrics.getHeight() );
						
						// Background...
						g.setColor( m_TelnetOptions.getNormalVtBackgroundColor() );
						// Bold attribute...
						if( ( byAttribute & 1 ) == 1 )
							g.setFont( new Font(m_FrameWnd.m_szFont, Font.BOLD, fGraphics.getSize() ) );
						else
							g.setFont( new Font(m_FrameWnd.m_szFont, Font.PLAIN, fGraphics.getSize() ) );
							
						// Underline/blink attribute...
						if( ( ( byAttribute & 4 ) == 4 ) | 
						    ( ( byAttribute & 5 ) == 5 ) )
							g.setFont( new Font(m_FrameWnd.m_szFont, Font.ITALIC, fGraphics.getSize() ) );
					}
					else
					{					
						// Display mode, so background...
						 if( !m_bPrinting ) 
						 {
						       g.setColor( m_TelnetOptions.getNormalVtBackgroundColor() );
						 }
						 else
						 {
						        g.setColor( Color.white );
						 }    
						g.fillRect( nLineOffsetX, nFillRectOffsetY, nWidth, m_fontmetrics.getHeight() );
					
						// ... foreground
						 if( !m_bPrinting ) 
						 {
						       g.setColor(m_TelnetOptions.getNormalVtTextColor() );
						 }
						 else
						 {
						        g.setColor(Color.black);
						 }
						
						// Bold attribute...
						g.setFont( new Font(m_FrameWnd.m_szFont, Font.PLAIN, fGraphics.getSize() ) );
						// Italic is set after bold and replaces it, so attribute 5 (bold plus
						// underline included) draws italic, not bold italic.
						if( ( byAttribute & 1 ) == 1 )
							g.setFont( new Font(m_FrameWnd.m_szFont, Font.BOLD, fGraphics.getSize() ) );
							
						// Underline/blink attribute...
						if( ( ( byAttribute & 4 ) == 4 ) | 
						    ( ( byAttribute & 5 ) == 5 ) )
							g.setFont( new Font(m_FrameWnd.m_szFont, Font.ITALIC, fGraphics.getSize() ) );
					}
	
					// Fonts set on g carry into the next run. Each branch resets the style but
					// keeps the size of g's current font, so the font print() sets sizes all
					// printed text.
					g.drawString( szLine, nLineOffsetX, nLineOffsetY );
					
					// Now move over to the right of that string to be ready to draw next set of characters...
					nLineOffsetX = nLineOffsetX + nWidth;
					
					nCurrentCol = nCurrentCol + nNumColToDraw;

					nNumColToDraw = 0;
				}
				
				nLineOffsetY = nLineOffsetY + m_fontmetrics.getHeight();
				nFillRectOffsetY = nLineOffsetY - m_fontmetrics.getHeight() + m_fontmetrics.getMaxDescent();
			}
		}
		else
		{
		    // Define the background color/pattern we will be using...
		    if( !m_bPrinting ) 
		    {
		        g.setColor( m_TelnetOptions.getNormalVtBackgroundColor() );
			}
		    else
		    {
		        g.setColor( Color.white );
		    }
		    
			g.fillRect( m_rTerminalText.x, m_rTerminalText.y, m_rTerminalText.width, m_rTerminalText.height );
			
			int nLineOffsetY = m_rTerminalText.y;
			nLineOffsetY = nLineOffsetY + m_fontmetrics.getMaxAscent() + m_fontmetrics.getLeading();
			int nFillRectOffsetY = nLineOffsetY - m_fontmetrics.getMaxAscent();
		
			// Now write the text out to the screen...
			// There's no use sending everything to be drawn individually if possible.  Try
			// to send an entire line at one time.  However if attributes are in use
			// then some characters will have to be drawn at different locations.  The
			// following algorithm takes this into account.
			for (int nRow = 0; nRow < m_nNumRows; nRow++)
			{
				int nCurrentCol = 0; 
				int nLineOffsetX = m_rTerminalText.x;

				int nNumColToDraw = 0;
			    		
	    		while( nCurrentCol < m_nNumCols )
				{
					// Same run algorithm as the History Mode half, reading the live screen buffers
					// directly.
					byte byAttribute = m_abyTerminalAttributeBuffer[nRow][nCurrentCol];
					
					// Start with this character position and see how many characters to 
					// the right are using the same attribute...
					for( int nCol = nCurrentCol; nCol < m_nNumCols &&
					                             m_abyTerminalAttributeBuffer[nRow][nCol] == byAttribute;
					                             nCol++ )
					{
						nNumColToDraw++;						
					}

					// Split off just this portion of the row to prepare to draw
					byte[] abyLine = new byte[nNumColToDraw];
					System.arraycopy( m_abyTerminalBuffer[nRow], nCurrentCol, abyLine, 0, nNumColToDraw );
					
					// And create a string from it.
					String szLine = null;
					try
					{
						szLine = new String( abyLine, "ISO8859_1");
					}
					catch( UnsupportedEncodingException ex2 )
					{
						Trace.logError( "VideoTerminal", "Exception during conversion to 8859-1 encoding", ex2 );
					}
	
					// Get the font being used...
					Font fGraphics = g.getFont();
		    		
					// Set the colors according to the current attribute...
					int nWidth = m_fontmetrics.stringWidth( szLine );
					// Reverse video mode?
					if( ( byAttribute & 7 ) == 7 )
					{
						// Foreground...
						g.setColor( m_TelnetOptions.getNormalVtTextColor() );
						g.fillRect( nLineOffsetX, nFillRectOffsetY, nWidth, m_fontmetrics.getHeight() );
						
						// Background...
						g.setColor( m_TelnetOptions.getNormalVtBackgroundColor() );
						// Bold attribute...
						if( ( byAttribute & 1 ) == 1 )
							g.setFont( new Font(m_FrameWnd.m_szFont, Font.BOLD, fGraphics.getSize() ) );
						else
							g.setFont( new Font(m_FrameWnd.m_szFont, Font.PLAIN, fGraphics.getSize() ) );
							
						// Underline/blink attribute...
						if( ( ( byAttribute & 4 ) == 4 ) | 
						    ( ( byAttribute & 5 ) == 5 ) )
							g.setFont( new Font(m_FrameWnd.m_szFont, Font.ITALIC, fGraphics.getSize() ) );
					}
					else
					{					
					    if( !m_bPrinting ) 
						{
					        g.setColor( m_TelnetOptions.getNormalVtBackgroundColor() );
						}
					    else
					    {
					        g.setColor( Color.white );
					    }
						g.fillRect( nLineOffsetX, nFillRectOffsetY, nWidth, m_fontmetrics.getHeight() );
					
						// ... foreground
					    if( !m_bPrinting ) 
						{
					        g.setColor(m_TelnetOptions.getNormalVtTextColor() );
						}
					    else
					    {
					        g.setColor(Color.black);
					    }
						
						// Bold attribute...
						g.setFont( new Font(m_FrameWnd.m_szFont, Font.PLAIN, fGraphics.getSize() ) );
						if( ( byAttribute & 1 ) == 1 )
							g.setFont( new Font(m_FrameWnd.m_szFont, Font.BOLD, fGraphics.getSize() ) );
							
						// Underline/blink attribute...
						if( ( ( byAttribute & 4 ) == 4 ) | 
						    ( ( byAttribute & 5 ) == 5 ) )
							g.setFont( new Font(m_FrameWnd.m_szFont, Font.ITALIC, fGraphics.getSize() ) );
					}
	
					g.drawString( szLine, nLineOffsetX, nLineOffsetY );
					
					// Now move over to the right of that string to be ready to draw next set of characters...
					nLineOffsetX = nLineOffsetX + nWidth;
					
					nCurrentCol = nCurrentCol + nNumColToDraw;

					nNumColToDraw = 0;
				}
				
				nLineOffsetY = nLineOffsetY + m_fontmetrics.getHeight();
				nFillRectOffsetY = nLineOffsetY - m_fontmetrics.getHeight() + m_fontmetrics.getMaxDescent();
			}
		}
		// Draw the cursor based upon its current location and the row/col alloted for each character.

		drawCursor( g );
	}

	// Called by all terminals to write a character to the terminal buffer...
	void writeToTerminalBuffer( byte bChar )
	{
		// Do not write past the right margin...
		if( m_pCurrentCursorPos.x >= 132 )
			return;
		
		// write the character out to the display buffer (at current position)...
		m_abyTerminalBuffer[m_pCurrentCursorPos.y][m_pCurrentCursorPos.x] = bChar;
		// and also the save the current attribute with the very same character...
		m_abyTerminalAttributeBuffer[m_pCurrentCursorPos.y][m_pCurrentCursorPos.x] = m_byCurrentAttributes;
		
		// Save the attributed character away for use while in History Mode...
		m_abyHistoryAttributeBuffer[m_pCurrentCursorPos.y][m_pCurrentCursorPos.x] = m_byCurrentAttributes;
	}

	// because of scroll region, scroll area may not be top to bottom on terminal screen
	public synchronized void scrollUp( int nLines, boolean bOkToScroll )
	{
        // if OkToScroll is false, the cursor is kept on the last line
        // instead of scrolling the screen contents
        
        // these represent the top and bottom of the scroll region
        // currently no matter what row is passed in, they are the same
        int nTop = 0;
        // nTop and nBottom are fixed to the whole screen, so the first branch below runs whenever
        // m_nLinesInScrollBuffer is positive. The else branch is reached only when it is not.
        int nBottom = m_nNumRows;
        int nHeight = nBottom - nTop;
        
        // j is temp for copying bytes
        int j = nTop;
        
        // change y position
        m_pCurrentCursorPos.setLocation( m_pCurrentCursorPos.x, 
                                         m_pCurrentCursorPos.y + 1 );
        
        // if we are in the region scrolling need to scroll will
        // all lines left on screen
        if (nTop == 0 && nBottom == m_nNumRows && 
                m_nLinesInScrollBuffer > 0) 
        { 
            // m_nTop counts lines scrolled, at most one screen per call. m_nSaveTop follows it
            // only up to the history size, which caps the scroll bar value. Example: 30 lines on a
            // 24-row screen add 24.
            int nShortLine = nLines < nHeight ? nLines : nHeight;
            m_nTop += nShortLine;
            if ( m_nTop <= m_historyBuffer.getHistoryBufferSize() )
            {
                m_nSaveTop = m_nTop;
            }
            updateScrollbarValues();
        }
        else if (nLines < nHeight) 
        { 
            //copy lines that won't scroll off
            j = nHeight - nLines + nTop;
			
			// destination is decremented from scroll region
            System.arraycopy(m_abyTerminalBuffer, m_nTop + nTop + nLines, 
                             m_abyTerminalBuffer, m_nTop + nTop, 
                             nHeight - nLines);
            
            System.arraycopy(m_abyTerminalAttributeBuffer, 
                             m_nTop + nTop + nLines, 
                             m_abyTerminalAttributeBuffer, m_nTop + nTop, 
                             nHeight - nLines);
        }
        
        // Whatever nLines is, the cursor moved down exactly one row above, and at most one row is
        // scrolled off here. Nothing scrolls until the cursor passes the last row.
        if ( m_pCurrentCursorPos.y >= m_nNumRows )
        {
    		// only allow scrolling function to take place if ok to scroll
    		if (!bOkToScroll)
    		{
    		    // reposition y cursor at end of screen 
    		    m_pCurrentCursorPos.setLocation( m_pCurrentCursorPos.x,
    		                                     m_pCurrentCursorPos.y - 1 );
    		    // Without bOkToScroll the cursor is held on the last row and the contents stay
    		    // put.
    		    return;
    		}
    		else
    		{
    		    // reposition y cursor at end of screen 
    		    m_pCurrentCursorPos.setLocation( m_pCurrentCursorPos.x,
    		                                     m_pCurrentCursorPos.y - 1 );
    		}
    
    		// Add the row at the top to the history buffer...
    		m_historyBuffer.addLineToHistoryBuffer(m_abyTerminalBuffer[0]);
    	
    		// Move the rows of the scroll region up by one...
    		for (int nRow = m_nScrollRegion; nRow < m_nNumRows; nRow++)
    		{
    			// Row 0 goes to history whatever the scroll region is. Only rows from
    			// m_nScrollRegion on move up one. With m_nScrollRegion 5, rows 5 to the end move
    			// to 4 onward, and rows 0 to 3 stay.
    			System.arraycopy(m_abyTerminalBuffer[nRow], 0, 
    			                 m_abyTerminalBuffer[nRow-1], 0, 132);
    		}
    		// Set the last line to spaces...
    		for (int nCol = 0; nCol < 132; nCol++)
    		{
    			m_abyTerminalBuffer[m_nNumRows-1][nCol] = 0x20;
    		}
    		// Move the attributes up as well...
    		for (int nRow = m_nScrollRegion; nRow < m_nNumRows; nRow++)
    		{
    			System.arraycopy(m_abyTerminalAttributeBuffer[nRow], 0, 
    			                 m_abyTerminalAttributeBuffer[nRow - 1], 0, 132);
    		}
    		// Set the last row attributes...
    		for (int nCol = 0; nCol < 132; nCol++)
    		{
    			m_abyTerminalAttributeBuffer[m_nNumRows-1][nCol] = 0;
    		}	
    		
    		// Force a display update...
    		m_threadRepaintTimer.m_bRepaint = true;

        }
        return;
	}
    
	// Set the zoom factor for the X and Y axes. This method fires a PropertyChangeEvent 
	// whenever the value is changed.
	//
	// @param dScaleX The new scaling factor for the X axis (1=100%, 0.5=50%, etc.)
	// @param dScaleY The new scaling factor for the Y axis (1=100%, 0.5=50%, etc.)
    public void setZoom( double dScaleX, double dScaleY ) throws PropertyVetoException
    {
        // Both scales are checked before either changes, so a veto leaves both as they were. Each
        // changed axis fires its own zoom and preferredSize events, with sizes measured before and
        // after that axis changes.
        if( dScaleX <= 0 )
        {
            throw new PropertyVetoException( "Zoom must be positive-valued",
                new PropertyChangeEvent( this, "zoomX", new Double( m_dScaleX ), 
               		new Double( dScaleX ) ) );
        }
        if( dScaleY <= 0 )
        {
            throw new PropertyVetoException( "Zoom must be positive-valued",
                new PropertyChangeEvent( this, "zoomY", new Double( m_dScaleY ), 
               		new Double( dScaleY ) ) );
        }
        double oldZoomX = m_dScaleX;
        if( dScaleX != oldZoomX )
        {
            Dimension oldSize = getPreferredSize();
            m_dScaleX = dScaleX;
            Dimension newSize = getPreferredSize();
            firePropertyChange( "zoom", oldZoomX, dScaleX );
            firePropertyChange( "preferredSize", oldSize, newSize );
            revalidate();
            repaint();
        }
        double oldZoomY = m_dScaleY;
        if( dScaleY != oldZoomY )
        {
            Dimension oldSize = getPreferredSize();
            m_dScaleY = dScaleY;
            Dimension newSize = getPreferredSize();
            firePropertyChange( "zoom", oldZoomY, dScaleY );
            firePropertyChange( "preferredSize", oldSize, newSize );
            revalidate();
            repaint();
        }
    }

	/**
	 * This is the main Swing paint method. PaintComponent will be called whenever 
	 * any portion of the component needs to be repainted.
	 */
    public void paintComponent(Graphics g)
    {
        // Let JComponent handle painting
        super.paintComponent(g);
       
        // m_bi only marks that the repaint thread has started, because the frame is visible and
        // the image exists. The terminal itself is drawn straight onto g under the zoom transform.
        if(m_bi != null)
        {
		    Graphics2D g2d = (Graphics2D)g;
		    // Backup the Graphics2D transformation matrix
		
		    AffineTransform backup = g2d.getTransform();
		
		    // Scale everything to the current zoom
		    g2d.scale(m_dScaleX, m_dScaleY);
		
		    // Draw the terminal
		    drawVideoTerminal(g2d);
		
		    // Restore Graphics2D transformation matrix
		    g2d.setTransform(backup);
		
		    paintComponents(g);
		
		    // Dispose of the graphics
		    g.dispose();
		    g2d.dispose();
        }
        else
        {
        	super.paintComponent(g);
        }
	    
	    // Clearing m_bPainting lets ThreadRepaintTimer start its next redraw. It sets the flag
	    // after each repaint() request, so at most one request is pending.
	    m_bPainting = false;
    }
    /**
     * Update the component. Prevents the display from clearing every time repaint() is called. 
     */
    public void update(Graphics g)
    {
        paint(g);
    }
  
	/**
     * Returns the preferred size of the component: the terminal size plus the scroll bar
     * when unscaled, or the size of the enclosing scroll pane when scaled.
     * This does not fire a PropertyChangeEvent.
	 *
     * @return Dimension  The preferred viewable size of the component.
    */
    public Dimension getPreferredSize() {

	    Dimension dimUnScaled = this.getTerminalSize();
	
		// Unscaled: the terminal size plus the scroll bar width, and m_rTerminalText is replaced
		// to match once it exists. Scaled: the parent's current size with a redraw flagged; this
		// branch needs a parent and a running repaint thread.
		if( m_dScaleX == 1 && m_dScaleY == 1 )
		{
		    if ( m_rTerminalText != null )
		    {
		        m_rTerminalText = new Rectangle( dimUnScaled );
		    }
		    if ( m_scroll != null )
		    {
		        dimUnScaled = new Dimension (dimUnScaled.width + 
		                m_scroll.getPreferredSize().width, 
		                this.getTerminalSize().height );
		    }
		    return ( dimUnScaled );
		}
		else
		{
			// Use the size of the enclosing scrollpane so that the user
			// can scroll around more easily (when scaling).
			Container cScrollPane = getParent();
			Dimension dScrollPaneSize = cScrollPane.getSize();
			Dimension dimScaled = new Dimension( dScrollPaneSize.width, dScrollPaneSize.height );
			m_rTerminalText = new Rectangle( dimScaled );
			
			// Must indicate that the text has to be recalculated...
			m_threadRepaintTimer.m_bRepaint = true;
	    	
			return(dimScaled);
		}
    }

    public Dimension getTerminalSize()
    {
	    Toolkit tk = Toolkit.getDefaultToolkit();
	    Dimension dimensionScreen = tk.getScreenSize();
	    
        // m_fontmetrics is null until createOurFont(), so this must not run before
        // initializeTerminal(). Width is the 'w' advance per column and height the max ascent,
        // leading and max descent per row, plus 17 pixels each way. Example: 80 columns at 7
        // pixels give 577.
        int nFontWidth = m_fontmetrics.charWidth( 'w' );
        int nFontHeight = m_fontmetrics.getMaxAscent() + m_fontmetrics.getLeading() + m_fontmetrics.getMaxDescent(); 
        
        int nPreferedWidth = m_nNumCols * nFontWidth + 17;
        int nPreferedHeight = m_nNumRows * nFontHeight + 17;
        
        // Side effect on the frame: scroll bars are hidden when the size fits the screen and auto
        // scale is on, and shown when it does not fit. Inside the fit case the first inner test
        // always holds, so only auto scale decides.
        if ( dimensionScreen.getSize().width > nPreferedWidth &&
             dimensionScreen.getSize().height > nPreferedHeight )
        {
            if ( ( dimensionScreen.getSize().width > nPreferedWidth ||
                   dimensionScreen.getSize().height > nPreferedHeight ) &&
                 getTelnetOptions().getAutoScale() )
            {
                m_FrameWnd.hideScrollbars( true );
            }
        }
        else
        {
            m_FrameWnd.hideScrollbars( false );
        }

        return new Dimension( nPreferedWidth, nPreferedHeight );
    }

    /**
     * Returns the preferred viewport size for a scrollable component.
     * 
     * @see javax.swing.Scrollable.getPreferredScrollableViewportSize()
     */
    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    /**
     * Returns the unit increment for Scrollable: one character width horizontally,
     * one line height vertically.
     * 
     * @see javax.swing.Scrollable.getScrollableUnitIncrement(Rectangle, int, int)
     */
    public int getScrollableUnitIncrement( Rectangle visibleRect, int orientation, int direction )
    {
		int nFontWidth;
		int nFontHeight; 
		// Same cell size as getTerminalSize(): one 'w' width, or one row height.
		if( orientation == SwingConstants.HORIZONTAL )
		{
			nFontWidth = m_fontmetrics.charWidth( 'w' );
			return ( nFontWidth );
		}
		else
		{
			nFontHeight = m_fontmetrics.getMaxAscent() + m_fontmetrics.getLeading() + m_fontmetrics.getMaxDescent(); 
			return ( nFontHeight );
		}
    }
    

    /**
     * Returns the block increment for Scrollable.  The increment is the entire
     * visibleRect
     *
     * @see javax.swing.Scrollable.getScrollableBlockIncrement(Rectangle, int, int)
     */
    public int getScrollableBlockIncrement( Rectangle visibleRect, int orientation, int direction )
    {
        return( orientation == SwingConstants.VERTICAL ? visibleRect.height : visibleRect.width );
        
    }

    /**
     * Returns false.  This allows the component to go outside of the bounds of the viewport.
     *
     * @see javax.swing.Scrollable.getScrollableTracksViewportHeight()
     */
    public boolean getScrollableTracksViewportHeight() { return false; }

    /**
     * Returns false.  This allows the component to go outside of the bounds of the viewport.
     *
     * @see javax.swing.Scrollable.getScrollableTracksViewportWidth()
     */
    public boolean getScrollableTracksViewportWidth() { return false; }

	// Send data received from TelnetSocket to the user...
	public synchronized void write( byte[] byData )
	{
	    // new String(byData) uses the platform default charset; this text only feeds the trace.
	    Trace.logInfo( "VideoTerminal.write()", "Received " + new String( byData ) );
		
	    // setValues() on the scroll bar fires adjustment events, and scrollUp() calls
	    // updateScrollbarValues() while this data is decoded. The listener is detached until the
	    // end of this call so that output is not handled as user scrolling.
	    m_scroll.removeAdjustmentListener( this );
	    
		// strip 8th bit if necessary (before logging occurs)
		if (m_tspTerminal.getStrip8thBit() ) 
			byData = strip8thBit( byData );
			
		//  Process Autologin logic if necessary
		if( m_bAutoLoginInProgress & !m_FrameWnd.m_bUserCancel)
		{
		    Trace.logInfo( "VideoTerminal.write", "Autologin in progress" );
		    byData = processAutoLogin( byData );
		}
		
		// processAutoLogin() sets m_bWrite when it has already drawn this data itself on a login
		// failure. The flag makes this call skip the second draw and is cleared for the next call.
		if ( m_bWrite == false )
		{
		    processWriteToScreenData( byData );
		}
		else
		{
		    m_bWrite = false;
		}
        m_scroll.addAdjustmentListener( this );
	}
	
	void processWriteToScreenData( byte[] byData )
	{
		// strip the null characters
		byte[] abyData = stripNullCharacters( byData );
		// send the raw data off to the log file if necessary
		if (m_FrameWnd.m_bDLogging && m_FrameWnd.m_bPauseLogging == false)
		{
			try
			{
		
				// Only the log copy is filtered. CR (followed by LF in inbound newline mode), LF,
				// TAB and 32 to 126 are written. Java bytes are signed, so 0x80 to 0xFF read as
				// negative, fall into the control branch and are left out, as is 127.
				for (int c = 0; c < abyData.length; c++)
				{
					// filter out unprintable characters except CR, LF and TAB
					if (abyData[c] < 32)
					{
						if ( abyData[c] == 13 )
						{
							m_FrameWnd.m_fw.write (abyData[c]);
							if ( m_tspTerminal.getInboundNewLineMode() )
							{
								m_FrameWnd.m_fw.write( 10 );
							}
						}
						else if (abyData[c] == 10)
							m_FrameWnd.m_fw.write (abyData[c]);
						else if (abyData[c] == 9)
							m_FrameWnd.m_fw.write (abyData[c]);
					}
						
					else if (abyData[c] >= 32 && abyData[c] <= 126)
					{
						m_FrameWnd.m_fw.write (abyData[c]);
					}
				}
			} catch (Exception ex)
			{
				Trace.logError( "VideoTerminal", "*** Exception processing Logging of display to file." );
				Trace.logError( "VideoTerminal", ex.getMessage());
				Object[] aoString = { ex.getMessage() };
				final String szMessage = MessageFormat.format( res.getString( "VideoTerminal_Unable_to_log_display" ), aoString );
				
				// A log write failure closes the log and reports it on a separate thread; the data
				// is still decoded below.
				Thread threadLog = new Thread( new Runnable() 
				{
					public void run()
					{
						try
						{
							Color colorLoggingPanelColor = m_FrameWnd.JPanelLogging.getBackground();
							m_FrameWnd.JPanelLogging.setBackground( Color.red );
							m_FrameWnd.closeLog(false);
							Message.show( m_FrameWnd, szMessage );
							m_FrameWnd.JPanelLogging.setBackground( colorLoggingPanelColor );
									m_FrameWnd.JPanelLogging.setVisible( false );
						}
						catch( Exception ex )
						{
							Trace.logError( "VideoTerminal", "*** Exception processing Logging of display to file." );
							Trace.logError( "VideoTerminal", ex.getMessage());
						}
					}
				});
				threadLog.start();
				
			}
		}
			// Depending upon the Terminal Mode selected, send the text received
			// over to the correct handler...
			switch( m_tspTerminal.getTerminalMode() )
			{
				// Terminal mode codes: 1 VT100, 2 ASCII, 3 VT100 Plus, 4 VT102, 5 VT220, 6 VT320,
				// 10 VT52. Any other value discards the data. read() uses the same mapping for
				// keys.
				case 1:
					vt100Terminal.decode( abyData );
					break;
				case 2:
					asciiTerminal.decode( abyData );
					break;
				case 3:
					vt100PlusTerminal.decode( abyData );
					break;
				case 4:
					vt102Terminal.decode( abyData );
					break;
				case 5:
					vt220Terminal.decode( abyData );
					break;
				case 6:
					vt320Terminal.decode( abyData );
					break;
				case 10:
					vt52Terminal.decode( abyData );
					break;
				default:
					break;
			}
	}
	
	private byte[] strip8thBit( byte[] byData )
	{
		// Clear the high bit of every byte...
		byte[] byNewData = new byte[byData.length];
		// Returns a new array and leaves the input as it was. Example: 0xC1 becomes 0x41.
		for( int nIdx = 0; nIdx < byData.length; nIdx++ )
		{
			byNewData[nIdx] = (byte) ( byData[nIdx] & 0x7F );
		}
			
		return( byNewData );
	}
	
	/**
	 * Receiving data stream can inject null characters. 
	 * These characters must be stripped out of the final buffer before processing.
	 * @param abyData received data
	 * @return the data without null characters
	 */
	
	byte[] stripNullCharacters ( byte[] abyData )
	{
		// The deprecated String(byte[], int) constructor with a high byte of 0 makes each char
		// equal to its byte's low 8 bits, and getBytes(int, int, byte[], int) below keeps only
		// those low 8 bits. Bytes 0x80 to 0xFF therefore come back unchanged; for example {0x41,
		// 0x00, 0xE9} returns as {0x41, 0xE9}.
		String str = new String (abyData, 0);
		int x = 0;
		StringBuffer f = new StringBuffer();
		for (int i = 0; i< str.length(); i++)
		{
			if(str.charAt(i) != '\0')
			{
			    // x always equals the buffer length here, so this insert is an append that keeps
			    // the original order.
			    f.insert(x, str.charAt(i));
				x++;
			}
		}
		String o = f.toString();
		// The result can be shorter than the input, and is empty when every byte was zero.
		byte[] abyResult = new byte[o.length()];
		o.getBytes(0, o.length(), abyResult, 0);
		return abyResult;
		
	}

	void eraseLine( int nParam )
	{
		// 0 clears from the cursor to the end, 1 from the start through the cursor, 2 the whole
		// line; other values do nothing. Attributes are cleared along with the characters.
		switch( nParam )
		{
			case 0:
				eraseFromCursorToEndOfLine();
				break;
			case 1:
				// Erase from beginning of the line up to and including the cursor.
				eraseFromBeginningOfLineToCursor();
				break;
			case 2:
				// Erase the entire line containing the cursor.
				eraseEntireLineContainingCursor();
				break;
		}
	}
	
	void eraseFromCursorToEndOfLine()
	{
		// Clears to column 131, past m_nNumCols on narrower screens.
		int nCurrentRow = m_pCurrentCursorPos.getLocation().y;
		int nCurrentColumn = m_pCurrentCursorPos.getLocation().x;
		// Erase from the cursor to the end of the line.
		for( int nCol = nCurrentColumn; nCol < 132; nCol++ )
		{
			m_abyTerminalBuffer[nCurrentRow][nCol] = 0x20;
			m_abyTerminalAttributeBuffer[nCurrentRow][nCol] = 0;
		}
	}
	
	void eraseFromBeginningOfLineToCursor()
	{
		int nCurrentRow = m_pCurrentCursorPos.getLocation().y;
		int nCurrentColumn = m_pCurrentCursorPos.getLocation().x;

		for( int nCol = 0; nCol <= nCurrentColumn; nCol++ )
		{
			m_abyTerminalBuffer[nCurrentRow][nCol] = 0x20;
			m_abyTerminalAttributeBuffer[nCurrentRow][nCol] = 0;
		}
	}
	
	void eraseEntireLineContainingCursor()
	{
		int nCurrentRow = m_pCurrentCursorPos.getLocation().y;

		// Overwrite the line with blanks...
		for( int nCol = 0; nCol < 132; nCol++ )
		{
			m_abyTerminalBuffer[nCurrentRow][nCol] = 0x20;
			m_abyTerminalAttributeBuffer[nCurrentRow][nCol] = 0;
		}
	}

	void eraseScreen( int nParam )
	{
		// Other values do nothing.
		switch( nParam )
		{
			case 0:
				// Erase screen from the cursor to end of screen.
				eraseFromCursorToEndOfScreen();
				break;
			case 1:
				// Erase from beginning of screen up to and including the cursor.
				eraseFromBeginningOfScreenToCursor();
				break;
			case 2:
				// Erase the entire screen.
				eraseEntireScreen();
				break;
		}
	}
	
	void eraseFromCursorToEndOfScreen()
	{
		// The cursor row is cleared from the cursor, then every row below it completely.
		eraseFromCursorToEndOfLine();
		
		
		byte[] byEmptyRow = new byte[132];
		byte[] byAttributeOffRow = new byte[132];
		
		// Pre-fill one row with spaces...
		for( int nCol = 0; nCol < 132; nCol++ )
		{
			byEmptyRow[nCol] = (byte) 0x20;
			byAttributeOffRow[nCol] = 0;
		}

		// Now insert this row into every row below the cursor...
		int nCurrentRow = m_pCurrentCursorPos.getLocation().y + 1;
		for( int nRow = nCurrentRow; nRow < m_nNumRows; nRow++ )
		{
			System.arraycopy( byEmptyRow, 0, m_abyTerminalBuffer[nRow], 0, 132 );
			System.arraycopy( byAttributeOffRow, 0, m_abyTerminalAttributeBuffer[nRow], 0, 132 );
		}
		
	}
	
	protected void eraseFromBeginningOfScreenToCursor()
	{
		byte[] byEmptyRow = new byte[132];
		byte[] byAttributeOffRow = new byte[132];
		
		// Pre-fill one row with spaces...
		for( int nCol = 0; nCol < 132; nCol++ )
		{
			byEmptyRow[nCol] = (byte) 0x20;
			byAttributeOffRow[nCol] = 0;
		}

		// Now insert this row into every row above the cursor...
		int nCurrentRow = m_pCurrentCursorPos.getLocation().y;
		for( int nRow = 0; nRow < nCurrentRow; nRow++ )
		{
			System.arraycopy( byEmptyRow, 0, m_abyTerminalBuffer[nRow], 0, 132 );
			System.arraycopy( byAttributeOffRow, 0, m_abyTerminalAttributeBuffer[nRow], 0, 132 );
		}
		
		eraseFromBeginningOfLineToCursor();
	}
	
	private void eraseEntireScreen()
	{
		emptyTerminalBuffer( m_abyTerminalBuffer );
		emptyAttributeBuffer( m_abyTerminalAttributeBuffer );
	}
	
	void processCursorAddressing()
	{
		try
		{		
			// Ensure that we have at least one parameter...
			if( m_avVT100Parameters.size() < 1 )
				return;
				
			// Parameters are the 1-based row, then column, clamped to the screen, with 0 read as
			// 1. Example: "5","10" puts the cursor at column 9, row 4; "99" on 24 rows gives row
			// 23.
			int nLine = Integer.parseInt( (String) m_avVT100Parameters.get( 0 ) );
			int nColumn = 0;
			if( m_avVT100Parameters.size() > 1 )
				nColumn = Integer.parseInt( (String) m_avVT100Parameters.get( 1 ) );
			
			// Place some limits on the r, c variables...
			if( nLine < 0 )
				nLine = 0;
			if( nColumn < 0 )
				nColumn = 0;
			if( nLine > m_nNumRows )
				nLine = m_nNumRows;
			if( nColumn > m_nNumCols )
				nColumn = m_nNumCols;
				
			// Convert from 1-based to 0-based (0 is treated as 1)...
			if( nLine != 0 )
				nLine--;
			if( nColumn != 0 )
				nColumn--;
			m_pCurrentCursorPos.setLocation( nColumn, nLine );
			m_nCurrentColumn = nColumn;		
		}
		catch( NumberFormatException ex )
		{
			Trace.logError( "VideoTerminal", "*** Exception processing Direct Cursor Addressing" );
			Trace.logError( "VideoTerminal", ex.getMessage() );
		}
	}
	
	/**
	 * Applies the parameters in order. 0, 22, 24, 25, 27 and any unknown value reset all
	 * attributes, not just one; 34 and 47 are shown as reverse video. Example: "1","4" leaves 1 |
	 * 4 = 5, which draws italic like blink.
	 */
	void processCharacterAttributes()
	{
        try
        {
        	// Accommodate both the default (0) and an empty parameter list...
    		if( m_avVT100Parameters.size() == 0 )
    		{
    		    m_byCurrentAttributes = 0;
    		    Trace.logInfo( "VideoTerminal", "Current attributes=" + 0 );
    		    return;
    		}
 
    		for(int nIndex = 0; nIndex < m_avVT100Parameters.size(); nIndex++ )
    		{
    			// Change to a byte as later we will need to OR the current attributes with the new 
    			// one.
    			String szParam = (String) m_avVT100Parameters.get( nIndex );
    			// Check if new attribute started. If so then reset current
    			if( szParam.indexOf( ";" ) >= 0 )
    			{
    				// A parameter still carrying a leading ';' starts a new attribute set: the
    				// attributes are reset and the ';' is removed before parsing.
    				m_byCurrentAttributes = 0;
    				szParam = szParam.substring( 1 );
    			}
    			// A value outside -128..127, or one that is not numeric, throws
    			// NumberFormatException. The remaining parameters are then skipped, and the
    			// attributes keep what was set so far.
    			byte byParam = Byte.parseByte( szParam );
    
    			switch( byParam )
    			{
    				case 0:
    					m_byCurrentAttributes = 0;
    					break;
    				case 1:
    					m_byCurrentAttributes |= 1;
    					break;
    				case 4:
    					m_byCurrentAttributes |= 4;
    					break;
    				case 5:
    					m_byCurrentAttributes |= 5;
    					break;
    				case 7:
    					m_byCurrentAttributes |= 7;
    					break;
    				case 22:
    					m_byCurrentAttributes = 0;
    					break;
    				case 24:
    					m_byCurrentAttributes = 0;
    					break;
    				case 25:
    					m_byCurrentAttributes = 0;
    					break;
    				case 27:
    					m_byCurrentAttributes = 0;
    					break;
    				// Colors are shown as reverse video
    				case 34:
    					m_byCurrentAttributes |= 7;
    					break;
    				case 47:
    					m_byCurrentAttributes |= 7;
    					break;
    				default:
    					m_byCurrentAttributes = 0;
    					Trace.logInfo( "VideoTerminal", "Received unknown character attribute=" + szParam );	
    					break;
    			}
    		}
 
        }
        catch( NumberFormatException ex )
        {
            Trace.logError( "VideoTerminal", "*** Exception processing Character Attributes VT100 Control Sequence" );
        }
        Trace.logError( "VideoTerminal", "Current attributes=" + Byte.toString(m_byCurrentAttributes) );
	}
	
	void processProgrammableLEDs()
	{
	}
	
	void processScrollingRegion()
	{
	    Trace.logInfo( "VideoTerminal", "processScrollingRegion() method" );
		try
		{
			// Ensure that we have at least one parameter...
			if( m_avVT100Parameters.size() < 1 )
				return;
				
			// Example on 24 rows: "5","20" gives top 4 (0-based), bottom 20, 16 lines and
			// m_nScrollRegion 5. A single parameter, or a bottom at or above the top, means the
			// bottom of the screen. Only the line count and the top are kept.
			int nTop = Integer.parseInt( (String) m_avVT100Parameters.get( 0 ) );
			int nBottom = 0;
			if( m_avVT100Parameters.size() > 1 )
				nBottom = Integer.parseInt( (String) m_avVT100Parameters.get( 1 ) );
			
			// Place some limits on the n1, n2 variables...
			if( nTop < 0 )
				nTop = 0;
			if( nTop > m_nNumRows )
				nTop = m_nNumRows;
			if( nBottom > m_nNumRows )
				nBottom = m_nNumRows;
				
			// Convert the top from 1-based to 0-based...
			if( nTop != 0 )
				nTop--;
			
			// A missing or inverted bottom margin means the bottom of the screen...
			if( nBottom <= nTop )
				nBottom = m_nNumRows;
		
			m_nLinesInScrollBuffer = nBottom - nTop;
			setWindow( nTop, nBottom );	
		}
		catch( NumberFormatException ex )
		{
			Trace.logError( "VideoTerminal", "*** Exception processing Direct Cursor Addressing" );
			Trace.logError( "VideoTerminal", ex.getMessage() );
		}
	}
	
	public void setWindow(int top, int bottom)
	{
	    // Homes the cursor to column 0 of the region's top row. m_nScrollRegion becomes top + 1,
	    // the first row scrollUp() moves up.
	    Trace.logInfo( "VideoTerminal", "setWindow() method" );
		//the cursor may need to be moved and the scroll region is now set
		m_pCurrentCursorPos.setLocation(0, top);
		//makes this top relative to 1, and no longer 0
		m_nScrollRegion = top + 1;
	}

	public void cursorIndexRev(int nLineNumber)
	{
	    Trace.logInfo( "VideoTerminal", "cursorIndexRev() method" );
		// If moving up nLineNumber rows from inside the region would cross its top row, lines are
		// inserted at the cursor and the cursor moves up row - m_nScrollRegion times. Example:
		// region 1, cursor row 0, one line gives -1, so a line is inserted and the cursor stays.
		// Otherwise the cursor moves up exactly one row, whatever nLineNumber is.
		int nCurrentRow = (int)m_pCurrentCursorPos.getY();
		
		if (nCurrentRow >= m_nScrollRegion - 1 && nCurrentRow - nLineNumber < m_nScrollRegion - 1)
		{
			int m = nCurrentRow - m_nScrollRegion;
			insertLines( nLineNumber );	
			moveCursor( 3, m, true );
		}
		else
			moveCursor( 3, 1, true );
	}
		
	// Clear tab stops...
	void processClearTabs()
	{
		try
		{		
			// An empty parameter fails parseInt and is logged, so nothing is cleared. 0 clears the
			// stop at the cursor column and 3 clears all stops.
			int nParam = Integer.parseInt( m_szVT100Parameter );
			// Action will be taken according to the value of the parameter
			// passed to us.
			switch( nParam )
			{
				case 0:
					// Clear the tab at the current cursor location...
					clearTabStop( m_pCurrentCursorPos.getLocation().x );
					break;
				case 3:
					// Clear all tabs...
					clearAllTabStops();
					break;
			}
		}
		catch( Exception e )
		{
			Trace.logError( "VideoTerminal", "*** Exception processing while processing Clear Tabs method." );
			Trace.logError( "VideoTerminal", e.getMessage() );
		}
	}

	void processDeviceStatusReport()
	{
		try
		{		
			// An empty or non-numeric parameter throws NumberFormatException and is only logged.
			int nParam = Integer.parseInt( m_szVT100Parameter );
	
			switch( nParam )
			{
				// Return the terminal ok DSR.
				case 5:
					synchronized( m_baosSend )
					{
						// Parameter 5 answers ESC [ 0 n.
						int nRetVal = 0x6E;
						m_baosSend.write( 0x1B );
						m_baosSend.write( 0x5B );
						m_baosSend.write( 0x30 );
						m_baosSend.write( nRetVal );
					}
					break;
				// Report the cursor position.
				case 6:
					synchronized( m_baosSend )
					{
						int nLine = 0;
						int nCol = 0;
						m_baosSend.write( 0x1B );
						m_baosSend.write( 0x5B );
						// Parameter 6 answers ESC [ row ; column R, 1-based and in decimal: cursor
						// x 9, y 4 sends ESC [ 5 ; 10 R.
						nLine = m_pCurrentCursorPos.y + 1;
						nCol = m_pCurrentCursorPos.x + 1;
						byte[] abyLine = Integer.toString(nLine).getBytes();
						byte[] abyCol = Integer.toString( nCol ).getBytes();
						
						try 
						{
						    m_baosSend.write(abyLine);
					    } 
						catch (IOException ex) 
						{
							Trace.logError( "VidoeTerminal", "IOException thrown writing line");
							Trace.logError( "VideoTerminal", ex.getMessage() );
						}
						m_baosSend.write( 0x3B );
						
						try
						{
						    m_baosSend.write(abyCol);
						} 
						catch (IOException ex) 
						{
							Trace.logError( "VidoeTerminal", "IOException thrown writing column");
							Trace.logError( "VideoTerminal", ex.getMessage() );
						}
						m_baosSend.write( 0x52 );
					}
					break;						
			}		
		}
		catch( NumberFormatException ex )
		{
			Trace.logError( "VideoTerminal", "*** Exception processing Device Status Report" );
			Trace.logError( "VideoTerminal", ex.getMessage() );
		}
	}

	void processWhatAreYou()
	{
		try
		{
			// Check if there was no parameter and if there was if it was zero...
			if( !m_szVT100Parameter.equals( "" ) )
				if( Integer.parseInt( m_szVT100Parameter ) != 0 )
					return;
	
			// Answers ESC [ ? 1 ; 0 c, only for no parameter or 0.
			synchronized( m_baosSend )
			{
				// Send back the "What are you" sequence
				m_baosSend.write( 0x1B );
				m_baosSend.write( 0x5B );
				m_baosSend.write( 0x3F );
				m_baosSend.write( 0x31 );
				m_baosSend.write( 0x3B );
				m_baosSend.write( 0x30 );
				m_baosSend.write( 0x63 );
			}
		}
		catch( NumberFormatException ex )
		{
			Trace.logError( "VideoTerminal", "*** Exception processing What Are You" );
			Trace.logError( "VideoTerminal", ex.getMessage() );
		}
	}
	
	void processInvokeTests()
	{
	}

    /**
	 * Takes parameters from VT100Parameters and starts to process the commands.
	 * @param bSet determine which mode to set
	 */
	void processModes( boolean bSet )
	{
		// Just in case we find that we have mode option in the parameter list we want to sequentially
		// set or reset the various options...
		for(int nIdx = 0; nIdx < m_avVT100Parameters.size(); nIdx++ )
		{
			// "4" sets or resets insert mode, "20" both newline modes, "?3" 132 or 80 columns and
			// "?7" auto wrap. Other parameters are ignored.
			String szParam = (String) m_avVT100Parameters.get( nIdx );
			
			if( ( szParam.equals( "4" ) ) && bSet )
			{
				m_bInsertMode  = true;
			}
			else if( (szParam.equals( "4" ) ) && ( !bSet ) )
			{
				m_bInsertMode = false;
			}
			if( ( szParam.equals( "20" ) ) )
			{
				// Set the Inbound and Outbound Newline modes
				m_tspTerminal.setInboundNewLineMode( bSet );
				m_tspTerminal.setOutboundNewLineMode( bSet );
			}
			else if( ( szParam.equals( "?3" ) ) )
			{
				// Switch between 132 and 80 columns and resize...
				if( bSet )
					m_tspTerminal.setTerminalSize( 132, m_tspTerminal.getTerminalSize().height );
				else
					m_tspTerminal.setTerminalSize( 80, m_tspTerminal.getTerminalSize().height );
				// Switching columns erases the screen into history and puts the cursor at 0,0.
				performTerminalSizeChanged( true );
				
				// Force an update of the displayed text...
				m_threadRepaintTimer.m_bRepaint = true;
			}
			else if( ( szParam.equals( "?7" ) ) )
			{
				m_tspTerminal.setAutoLineWrap( bSet );
			}
		}
	}

	void fillScreenWithEs()
	{
		// Fills only the first m_nNumCols columns and leaves attributes as they are.
		byte[] byRowEs = new byte[m_nNumCols];
		// Prepare a row of capital Es...
		for( int nCol = 0; nCol < m_nNumCols; nCol++ )
			byRowEs[nCol] = (byte) 'E';
		// Copy this row into the byte array sized according to the user selection...
		for( int nRow = 0; nRow < m_nNumRows; nRow++ )
			System.arraycopy( byRowEs, 0, m_abyTerminalBuffer[nRow], 0, m_nNumCols );
	}
	
	// Called by TelnetSocket to retrieve data keyed from the user...
	public byte[] read()
	{
		// Pending replies, such as status reports and paced login bytes, go out first and alone.
		// The keyboard is not read on a call that returns them.
		synchronized( m_baosSend )
		{
			// Send any pending responses first...
			if( m_baosSend.size() > 0 )
			{
				byte[] abySend = m_baosSend.toByteArray();
				m_baosSend.reset();
				if (m_tspTerminal.getStrip8thBit() ) 
					abySend = strip8thBit( abySend );
				return( abySend );
			}
		}
		
		// Check if there is any key pressed by user first..
		byte abyEncodedValue[] = new byte[384];
		// All keys read in one call must encode to 384 bytes or fewer in total, or the copy below
		// throws.
		byte[] abyKey = null;
		int nNumEncodedValues = 0;
		
		int anVTKeyCodes[] = m_kb.read();
		// kill autologin if user presses key
		if( (anVTKeyCodes.length > 0) && m_bAutoLoginInProgress)
		{
			// Any keystroke takes over from the login script; bytes already queued by the script
			// are still sent.
			m_bAutoLoginInProgress = false;
			Trace.logInfo( "AUTOLOGIN", "Stopped - User presed key" );
		}

		// If we happen to be in History mode we need to process the keystrokes 
		// differently...
		if( m_bHistoryMode )
		{
			// Keys typed in History Mode are also encoded and returned below.
			processKeysInHistoryMode( anVTKeyCodes );
		}

		for( int n = 0; n < anVTKeyCodes.length; n++ )
		{
			// Process the key code according to the terminal selected...
			switch( m_tspTerminal.getTerminalMode() )
			{
				case 1:
					abyKey = vt100Terminal.encode( anVTKeyCodes[n] );
					break;
				case 2:
					abyKey = asciiTerminal.encode( anVTKeyCodes[n] );
					break;
				case 3:
					abyKey = vt100PlusTerminal.encode( anVTKeyCodes[n] );
					break;
				case 4:
					abyKey = vt102Terminal.encode( anVTKeyCodes[n] );
					break;
				case 5:
					abyKey = vt220Terminal.encode( anVTKeyCodes[n] );
					break;
				case 6:
					abyKey = vt320Terminal.encode( anVTKeyCodes[n] );
					break;
				case 10:
					abyKey = vt52Terminal.encode( anVTKeyCodes[n] );
					break;
				default:
					break;
			}
			// Copy the encoded character... nNumEncodedValues will be advanced only by the number
			// of bytes that are in the encoded array.
			System.arraycopy( abyKey, 0, abyEncodedValue, nNumEncodedValues, abyKey.length );
			nNumEncodedValues += abyKey.length;
		}
		// Now that we have accumulated everything we've pressed send it out...
		byte[] abyReturnValue = new byte[nNumEncodedValues];
		System.arraycopy( abyEncodedValue, 0, abyReturnValue, 0, nNumEncodedValues );
		
		// The data is accumulated locally and echoed locally to this console...
		if( m_tspTerminal.getLocalEcho() )
		{
			// Local echo goes through write(), which applies its own 8th-bit strip, so the strip
			// below only affects what is sent.
			write( abyReturnValue );
		}
		// strip 8th bit if necessary (after local echo)
		if (m_tspTerminal.getStrip8thBit() ) 
			abyReturnValue = strip8thBit( abyReturnValue );
			
		// If a macro has been run then send that keystring over instead
		if (m_bMacro == true)
		{
			// A pending macro, then pending clipboard text, is returned in place of the bytes
			// encoded from keys in this call.
			m_bMacro = false;
			return(m_abyMacroString);
		}
		
		// If clipboard contents are pending, send them instead...
		if (m_bClipBoard)
		{
			m_bClipBoard = false;
			return(m_abyClipBoard);
		}
		
		return( abyReturnValue );
	}

	private void processKeysInHistoryMode( int[] anVTKeyCodes )
	{
		// Enter, Escape and any key not listed leave History Mode and reset m_nLastScroll. The
		// listed codes navigate instead.
		for( int n = 0; n < anVTKeyCodes.length; n++ )
		{
			int nValue = anVTKeyCodes[n];
			switch( nValue )
			{
				// Enter and Escape return back to the current state...
				case 13:
				case 27:
					m_FrameWnd.performHistoryModeChange( false );
					m_nLastScroll = 0;						
					break;
				case 257:
					navigateHistory( NAVIGATE_BEGINNING );
					break;
				case 258:
					navigateHistory( NAVIGATE_END );
					break;
				case 259:
					navigateHistory( NAVIGATE_PREVIOUS_PAGE );
					break;
				case 260:
					navigateHistory( NAVIGATE_NEXT_PAGE );
					break;
				case 514:
					navigateHistory( NAVIGATE_UP_ONE_LINE );
					break;
				case 515:
					navigateHistory( NAVIGATE_DOWN_ONE_LINE );
					break;
				// For any other key in History Mode simply return back to
				// current state...
				default:
				    m_FrameWnd.performHistoryModeChange( false );
                    m_nLastScroll = 0;                      
					break;
			}
		}
	}

	// Move the cursor the specified number of positions in the specified direction
	// (1 = left, 2 = right, 3 = up, 4 = down)...
	public synchronized void moveCursor( int nDirection, int nAmount, boolean bOkToScroll )
	{
		// Move the cursor by the appropriate value but take care of its
		// "home" position (0,0)...
		for( int nCount = 0; nCount < nAmount; nCount++ )
		{
			// Each of the nAmount steps is handled separately, so a long move can wrap or scroll
			// more than once.
			switch( nDirection )
			{
				case 1:
				    if ( m_pCurrentCursorPos.x >= 1 )
				    {
				        m_pCurrentCursorPos.setLocation( m_pCurrentCursorPos.x - 1, 
				                                         m_pCurrentCursorPos.y );
				    }
				    
					break;
				case 2:
				    // The test comes before the increment, so a cursor on the last column first
				    // steps to m_nNumCols, and only the next move right reaches the wrap handling.
				    // Writes there still land in the 132-byte row.
				    if ( m_pCurrentCursorPos.x >= m_nNumCols )
				    {
				        if ( !bOkToScroll )
				        {
				            // Without bOkToScroll the cursor is held on the last column.
				            m_pCurrentCursorPos.setLocation( m_nNumCols - 1, 
				                    						 m_pCurrentCursorPos.y );
				            break;
				        }
				        else
				        {
				            if ( !isWrapped() )
				            {
				                m_pCurrentCursorPos.setLocation( m_nNumCols - 1, 
				                                                 m_pCurrentCursorPos.y ); 
				            }
				        }

				    }
					m_pCurrentCursorPos.setLocation( m_pCurrentCursorPos.x + 1, 
					                                 m_pCurrentCursorPos.y );
					break;
				case 3:
				    // Ok...now that we have at least one row up...move it...
					m_pCurrentCursorPos.setLocation( m_pCurrentCursorPos.x, 
					                                 m_pCurrentCursorPos.y - 1 );
					// if we set the cursor row less than zero then keep it at zero...
					if( m_pCurrentCursorPos.y < 0)
					{
			            // At the top row with bOkToScroll the whole screen moves down one row and
			            // the top row is blanked. The row pushed off the bottom is not added to
			            // history.
			            m_pCurrentCursorPos.setLocation( m_pCurrentCursorPos.x, 
			                                             m_pCurrentCursorPos.y + 1 );
					    
						// Perform a "move" if asked (backwards wrap)
						if( !bOkToScroll )
							break;
						// Move every row down by one...
						for (int nRow = m_nNumRows - 1; nRow > 0; nRow--)
						{
							System.arraycopy(m_abyTerminalBuffer[nRow - 1], 0, 
							                 m_abyTerminalBuffer[nRow], 0, 132);
						}
						// Set the top line to spaces...
						for (int nCol = 0; nCol < 132; nCol++)
						{
							m_abyTerminalBuffer[0][nCol] = 0x20;
						}
						// Move the attributes down as well...
						for (int nRow = m_nNumRows - 1; nRow > 0; nRow--)
						{
							System.arraycopy(m_abyTerminalAttributeBuffer[nRow - 1], 0, 
							                 m_abyTerminalAttributeBuffer[nRow], 0, 132);
						}

						// Set the top row attributes...
						for (int nCol = 0; nCol < 132; nCol++)
						{
							m_abyTerminalAttributeBuffer[0][nCol] = 0;
						}	
						
						// Force a display update...
						m_threadRepaintTimer.m_bRepaint = true;
					}
					break;
				case 4:
					// Moving down is scrollUp(1, ...), which scrolls the screen once the cursor
					// passes the last row.
					scrollUp( 1, bOkToScroll );
					break;
			}
		}
	}
	
	public boolean isWrapped()
	{
        // if autolinewrap is on check for cursor going off screen to the right
        // at position x = 80 for a 80 column screen
        // if it goes off the side of screen the x position will be reset
        // to zero and the next line will be used.  Enables line wrap
	    boolean bWrap = false;
        
        // Reached only when a step right passes the last column. With auto wrap the cursor goes to
        // column 0 of the next row. Past the last row the whole screen scrolls one row, whatever
        // the scroll region, and row 0 is added to history.
        if (m_tspTerminal.getAutoLineWrap() == true)
        {
            //  re-position the cursor to avoid displaying off screen
            m_pCurrentCursorPos.setLocation( 0, m_pCurrentCursorPos.y + 1 );
            bWrap = true;
            
            if ( m_pCurrentCursorPos.y >= m_nNumRows )
            {
                // Reposition the cursor at the end of the screen again...
                m_pCurrentCursorPos.setLocation( 0, m_pCurrentCursorPos.y - 1 );
                // Add the row at the top to the history buffer...
                m_historyBuffer.addLineToHistoryBuffer(m_abyTerminalBuffer[0]);                    
                // Need to scroll everything and fill the bottom row with blanks...
                for (int nRow = 1; nRow < m_nNumRows; nRow++)
                    System.arraycopy(m_abyTerminalBuffer[nRow], 0, m_abyTerminalBuffer[nRow - 1], 0, 132);

                // Set the last line to spaces...
                for (int nCol = 0; nCol < 132; nCol++)
                    m_abyTerminalBuffer[m_nNumRows-1][nCol] = 0x20;
                for (int nRow = 1; nRow < m_nNumRows; nRow++)
                    System.arraycopy(m_abyTerminalAttributeBuffer[nRow], 0, m_abyTerminalAttributeBuffer[nRow - 1], 0, 132);
                // Set the last row attributes...
                for (int nCol = 0; nCol < 132; nCol++)
                    m_abyTerminalAttributeBuffer[m_nNumRows-1][nCol] = 0;    
     
        		// Force a display update...
        		m_threadRepaintTimer.m_bRepaint = true;

            }      
        }
        return( bWrap );
	}
	// Set the cursor location to the supplied point...
	public synchronized void setCursorPos( Point pCursorPos )
	{
		m_pCurrentCursorPos.setLocation( pCursorPos.x, pCursorPos.y );
	}
	
	// Draw the cursor at its current location...
	private void drawCursor( Graphics g )
	{
		// The cell size is the width of 'w' by getHeight(), the same unzoomed cell the mouse
		// handlers scale.
		Rectangle rCursor = new Rectangle( m_fontmetrics.charWidth('w') * m_pCurrentCursorPos.x, 
		m_fontmetrics.getHeight() * m_pCurrentCursorPos.y,
		m_fontmetrics.charWidth('w'),
		m_fontmetrics. getHeight() );

		// Adjust the cursor position according to the drawing rectangle
		// of the text...
		int nXLoc = m_rTerminalText.x + rCursor.x;
		int nYLoc = m_rTerminalText.y + rCursor.y;
		
		if( m_TelnetOptions.getCaretType() == 1 )
		{
		    // Caret type 1 draws a 3-pixel bar along the bottom of the cell; any other type fills
		    // the whole cell.
		    nYLoc += rCursor.height - 3;
		    rCursor.height = 3;
		}
		
		if (m_bHistoryMode)
		{
		    // In History Mode a zero-size rectangle hides the cursor.
		    rCursor.height = 0;
		    rCursor.width = 0;
		}
		else
		{
		    // XOR with the background colour inverts whatever is under the cursor. setPaintMode()
		    // afterwards keeps later drawing from inheriting XOR.
		    g.setXORMode( m_TelnetOptions.getNormalVtBackgroundColor() );
		}
		
		g.fillRect( nXLoc, nYLoc, rCursor.width, rCursor.height );
		g.setPaintMode();
	}

	// Tell our display to work its way back and forth through the history 
	// buffer.
	public void setHistoryMode( boolean bHistoryMode )
	{
	    Trace.logInfo( "VideoTerminal", "*** Set History Mode" );
		m_bHistoryMode = bHistoryMode;
		// In order to show the information from top to bottom with a fixed
		// buffer size, the current screen is copied to the end of the display
		// buffer and the history buffer just above it.
		if( m_bHistoryMode )
		{
			// Allocate the display buffer...
			initHistoryModeDisplayBuffer();
			// Reallocating the display buffer above also gives fresh, zeroed attribute rows.
			// Layout: history lines at 0 to H-1, oldest first, and the screen from H on. Example:
			// H 100 and 24 rows give 124 rows, with the screen at 100 to 123; the display starts
			// at 100, so nothing appears to move.
			int nToBufferLocation = m_nHistoryDisplayBufferSize - 1;
			// Copy the screen (bottom most), being the latest written to the display,
			// to the end of the dynamic display buffer...
			int nFromBufferLocation = m_nNumRows - 1;
			for (int  nCount = 0; nCount < m_nNumRows; nCount++ )
				System.arraycopy( m_abyTerminalBuffer[nFromBufferLocation--], 0, m_abyHistoryDisplayBuffer[nToBufferLocation--], 0, 132 );
				
			// Now grab the history buffer and copy it just above the screen we just copied...
			int nHistoryBufSize = m_historyBuffer.getHistoryBufferSize();
			nFromBufferLocation = nHistoryBufSize - 1;
			byte[][] byHistoryBuffer = m_historyBuffer.getHistoryBuffer();
			for( int nCount = 0; nCount < nHistoryBufSize; nCount++ )
				System.arraycopy( byHistoryBuffer[nFromBufferLocation--], 0, m_abyHistoryDisplayBuffer[nToBufferLocation--], 0, 132 );
 
			// Start the display at the copied screen...
			m_nStartingLineInHistoryDisplayBuffer = nHistoryBufSize;
			
			// The oldest valid line is the lower bound for moving up through history.
			m_nOldestLineInHistoryDisplayBuffer = m_historyBuffer.getOldestLineInHistoryBuffer();
		}
		// Force a new display...
		m_threadRepaintTimer.m_bRepaint = true;
	}
	
	boolean getHistoryMode()
	{
	    return m_bHistoryMode;
	}
	
	// Navigate the history buffer according to the session options selected
	// by the user...
	public void navigateHistory( int nNavigateAction )
	{
		// Keeps the start line between the oldest line and buffer size minus rows, so a full
		// screen of rows is always readable. Example: start 90, 24 rows, a 124-row buffer: next
		// page gives 114, which is clamped to 100.
		switch( nNavigateAction )
		{
			case NAVIGATE_BEGINNING:
				m_nStartingLineInHistoryDisplayBuffer = m_nOldestLineInHistoryDisplayBuffer;
				break;
			case NAVIGATE_PREVIOUS_PAGE:
			    if ( m_nStartingLineInHistoryDisplayBuffer > 
			            m_nOldestLineInHistoryDisplayBuffer )
				{			    
					m_nStartingLineInHistoryDisplayBuffer -= m_nNumRows;
					if( m_nStartingLineInHistoryDisplayBuffer < 
					        m_nOldestLineInHistoryDisplayBuffer )
						m_nStartingLineInHistoryDisplayBuffer = m_nOldestLineInHistoryDisplayBuffer;
				}
				break;
			case NAVIGATE_UP_ONE_LINE:
			    if ( m_nStartingLineInHistoryDisplayBuffer > 
			            m_nOldestLineInHistoryDisplayBuffer )
				{			    
					m_nStartingLineInHistoryDisplayBuffer--;
					if( m_nStartingLineInHistoryDisplayBuffer < 
					        m_nOldestLineInHistoryDisplayBuffer )
						m_nStartingLineInHistoryDisplayBuffer = m_nOldestLineInHistoryDisplayBuffer;
				}
				break;
			case NAVIGATE_NEXT_PAGE:
			    if ( m_nStartingLineInHistoryDisplayBuffer < 
			            m_nHistoryDisplayBufferSize - m_nNumRows )
				{
					m_nStartingLineInHistoryDisplayBuffer += m_nNumRows;
					if( m_nStartingLineInHistoryDisplayBuffer > 
				            m_nHistoryDisplayBufferSize - m_nNumRows )
						m_nStartingLineInHistoryDisplayBuffer = m_nHistoryDisplayBufferSize - m_nNumRows;
				}
				break;
			case NAVIGATE_DOWN_ONE_LINE:
			    if ( m_nStartingLineInHistoryDisplayBuffer < 
			            m_nHistoryDisplayBufferSize - m_nNumRows )
				{
					m_nStartingLineInHistoryDisplayBuffer++;
					if( m_nStartingLineInHistoryDisplayBuffer > 
				            m_nHistoryDisplayBufferSize - m_nNumRows )
						m_nStartingLineInHistoryDisplayBuffer = m_nHistoryDisplayBufferSize - m_nNumRows;
				}
				break;
			default:
			    // Any other action, NAVIGATE_END included, jumps back to the live screen.
			    m_nStartingLineInHistoryDisplayBuffer = m_nHistoryDisplayBufferSize - m_nNumRows;
				break;
		}
		// Force a new display...
		m_threadRepaintTimer.m_bRepaint = true;
	}
	// Set the terminal number of rows...
	public void setNumRows( int nNumRows )
	{
		// Only records the count; buffers are sized from it on the next init or size change.
		m_nNumRows = nNumRows;
	}
	// Return the number of rows defined for this terminal...
	public int getNumRows()
	{
		return( m_nNumRows );
	}
	// Set the terminal number of columns...
	public void setNumColumns( int nNumCols )
	{
		m_nNumCols = nNumCols;
	}
	// Return the number of columns defined for this terminal...
	public int getNumColumns()
	{
		return( m_nNumCols );
	}
	
	// Test the Video Terminal display by echoing characters supplied at the keyboard...
	class ThreadTestVideoTerminal extends ThreadContinuous
	{
		public ThreadTestVideoTerminal()
		{
			super( 0 );
		}

		public void performTask()
		{
			byte[] abyEncodedValue = read();
			write( abyEncodedValue );
		}
	}
	
	/**
	 * 
	 * Handle mouse pressed.
	 *
	 */
    class AsymMouse extends MouseAdapter 
    {
        public void mousePressed(MouseEvent event) 
        {
            // The 2-pixel borders and the zoomed 'w' width and row height convert pixels to cells.
            // Example: x 100 with 7-pixel cells at zoom 1 gives column 14. Integer division
            // truncates toward zero, so x 1 still gives column 0, and press positions are not
            // clamped.
            int borderHeight = 2;
            int borderWidth = 2;

            Trace.logInfo( "VideoTerminal", "Mouse Pressed\n" );
            requestFocus();   
            
            // The right button only enables or disables the Copy item, and the selection is kept.
            // PopupListener shows the menu.
            if (event.getButton() == MouseEvent.BUTTON3)
            {
                if ( m_bIsSelected )
                {
                    m_jmenuCopy.setEnabled( true );
                }
                else
                {
                    m_jmenuCopy.setEnabled( false );
                }
                return;
            }
            
            // A left press clears all highlighting and anchors a new selection at the pressed
            // cell.
            clearSelection();
           
            FontMetrics fm = VideoTerminal.this.getFontMetrics(
                                                    VideoTerminal.this.getFont());

            int nCharWidth = (int) ( fm.charWidth('w') * m_dScaleX);
            int nCharHeight = (int) (fm.getHeight() * m_dScaleY);
            // calculate where the mouse position is in character coordinates
            int nMouseRow = (event.getY() - borderHeight ) / nCharHeight;
            int nMouseCol = (event.getX() - borderWidth ) / nCharWidth;

            m_nSelectRowLast = nMouseRow;
            m_nSelectColLast = nMouseCol;
            m_nStartRow = nMouseRow;
            m_nStartCol = nMouseCol;
            m_nSelectRowAnchor = nMouseRow;
            m_nSelectColAnchor = nMouseCol;
            m_bIsSelected = true;
        }
    }
  
    /**
     * Handle mouse motion (drag)
     *
     */
    class SymMouse extends MouseMotionAdapter 
    {
        public void mouseDragged(MouseEvent e) 
        {
            // Drags count only after a left press. Highlighting changes only between the previous
            // drag cell and the new one, not from the anchor.
            if ( !m_bIsSelected )
            {
                return;
            }
            
            int nBorderHeight = 2;
            int nBorderWidth = 2;

            // get character screen coordinates and calculate borders on widget
            FontMetrics fm = VideoTerminal.this.getFontMetrics( 
                                        VideoTerminal.this.getFont());
            int nCharWidth = (int) ( fm.charWidth('w') * m_dScaleX);
            int nCharHeight = (int) (fm.getHeight() * m_dScaleY);

            // calculate new mouse coordinates
            int nMouseRow = (e.getY() - nBorderHeight) / nCharHeight;
            int nMouseCol = (e.getX() - nBorderWidth) / nCharWidth;

            // if mouse is off screen then clamp to the screen
            if (nMouseRow < 0)
                nMouseRow = 0;
            else if (nMouseRow >= m_nNumRows)
                nMouseRow = m_nNumRows - 1;
            if (nMouseCol < 0)
                nMouseCol = 0;
            else if (nMouseCol >= m_nNumCols)
                nMouseCol = m_nNumCols - 1;

            // if last position unchanged then return
            if (nMouseRow == m_nSelectRowLast && nMouseCol == m_nSelectColLast) 
            {
                return;
            }

            // if the mouse is before the anchor it's a reverse selection
            boolean backwardSelection;
            if (m_nSelectRowAnchor > nMouseRow 
                || (m_nSelectRowAnchor == nMouseRow 
                && nMouseCol < m_nSelectColAnchor)) 
            {
                backwardSelection = true;
            }
            else 
            {
                backwardSelection = false;
            }

            // if selection is changing direction
            if (backwardSelection != m_bSelectReverse) 
            {
                // if was a reverse selection, last character is the lower right
                // in the block, if forward, last character is upper right
                if (m_bSelectReverse) 
                {
                    // The drag crossed the anchor, so the old block is cleared and the selection
                    // restarts from the anchor in the new direction.
                    clearSelection(m_nSelectRowLast, m_nSelectColLast, 
                                   m_nSelectRowAnchor, m_nSelectColAnchor);
                }
                else 
                {
                    clearSelection(m_nSelectRowAnchor, m_nSelectColAnchor, 
                                   m_nSelectRowLast, m_nSelectColLast);
                }

                m_bSelectReverse = backwardSelection;
                m_nSelectRowLast = m_nSelectRowAnchor;
                m_nSelectColLast = m_nSelectColAnchor;
            }

            // determine propagation direction of current selection
            boolean backwardsFromLast;
            if (m_nSelectRowLast > nMouseRow 
                || (m_nSelectRowLast == nMouseRow
                && nMouseCol < m_nSelectColLast)) 
            {
                backwardsFromLast = true;
            }
            else 
            {
                backwardsFromLast = false;
            }

            // if reverse selection add to or subtract from block
            if (m_bSelectReverse)
            {
                // if still reverse, add on current move
                if (backwardsFromLast) 
                {
                    // if currently reverse, add on extra selected
                    makeSelection(nMouseRow, nMouseCol, 
                                  m_nSelectRowLast, m_nSelectColLast);
                }
                // have changed direction, so from current add or subtract
                else 
                {
                    // change back -- clear current selection
                    clearSelection(m_nSelectRowLast, m_nSelectColLast, 
                                   nMouseRow, nMouseCol);
                }

            } 
            // else is a forward selection
            else 
            {
               if (backwardsFromLast) 
                {
                    // change back -- clear current selection
                    clearSelection(nMouseRow, nMouseCol, 
                                   m_nSelectRowLast, m_nSelectColLast);

                    m_nLastRow = m_nSelectRowLast;
                    m_nLastCol = nMouseCol - 2;
                }
                else 
                {
                    makeSelection(m_nSelectRowLast, m_nSelectColLast, 
                                  nMouseRow, nMouseCol);
                }
            }

            // update last location
            m_bSelectReverse = backwardSelection;
            // The new cell becomes the previous one for the next drag event; the copy end is kept
            // in m_nLastRow and m_nLastCol.
            m_nSelectRowLast = nMouseRow;
            m_nSelectColLast = nMouseCol;
        }
    }

    public boolean searchThreadList(String szThreadName,ThreadGroup group, int nLevel) 
    {
        // Get current threadgroup 
        int numThreads = group.activeCount(); // this gets a lower bound, if there
                                           // happens to be more threads,
                                           //  they will be ignored for now
        Thread[] threads = new Thread[ numThreads * 2 ];  
        // activeCount() is only an estimate, so the array is doubled. enumerate() returns how many
        // entries it filled, and any threads beyond the array are left out. Names must match
        // exactly; nLevel is only passed down.
        numThreads = group.enumerate(threads, false);
 
        // Enumerate each thread in `group' 
        for (int i=0; i<numThreads; i++) 
        {
            // Get thread 
            Thread thread=threads[i]; 
            if ( thread.getName().compareTo( szThreadName ) == 0 )
            {
                return true;
            }
        }
        
        // Get thread subgroups of thread group 
        int numGroups=group.activeGroupCount(); 
        ThreadGroup[] groups=new ThreadGroup[numGroups*2]; 
        numGroups=group.enumerate(groups, false);
        
        // Recursively search each thread group in `group' 
        for (int i=0; i<numGroups; i++) 
        { 
            // Get thread group 
            if ( searchThreadList( szThreadName, groups[i], nLevel+1 ) )
            {
                return true;
            }
        }
        return false;
    }


    /**
     * Visiually represent a selection.
     * Sets the attribute buffer to reversed bit for all
     * characters within the coordinates nStartRow,nStartCol to nEndRow,nEndCol.
     * @param nStartRow Starting Row
     * @param nStartCol Starting Column
     * @param nEndRow Ending Row
     * @param nEndCol Ending Column
     */
    public void makeSelection(int nStartRow, int nStartCol, 
                              int nEndRow, int nEndCol )
    {
        // enable copy
        m_FrameWnd.enableCopy( true );
        // The highlight is attribute 7, the same value as reverse video. In History Mode rows are
        // offset by the start line, so m_nLastRow holds a display-buffer row there, which copy()
        // expects.
        if (m_bHistoryMode) 
        {
            nStartRow += m_nStartingLineInHistoryDisplayBuffer;
            nEndRow += m_nStartingLineInHistoryDisplayBuffer;
            
            // selection spans more than one line
            if (nStartRow != nEndRow) 
            {   
                // process starting row
                for (int i = nStartCol; i < m_nNumCols; i++)
                {
                    m_abyHistoryAttributeBuffer[nStartRow][i] = 7;
                }
                
                // process intermediate rows
                for (int i = nStartRow + 1; i < nEndRow; i++) 
                {
                    for (int j = 0; j < m_nNumCols; j++)
                    {
                        m_abyHistoryAttributeBuffer[i][j] = 7;
                    }
                }

                // process last row
                for (int i = 0; i <= nEndCol; i++)
                {
                    m_abyHistoryAttributeBuffer[nEndRow][i] = 7;
                }
            }
            // selection on the same row
            else 
            {
                for (int i = nStartCol; i <= nEndCol; i++)
                {
                    m_abyHistoryAttributeBuffer[nStartRow][i] = 7;
                }
            }
        }
        else 
        {
            // selection spans more then one line
            if (nStartRow != nEndRow) 
            {
                // process starting row
                for (int i = nStartCol; i < m_nNumCols; i++)
                {
                    m_abyTerminalAttributeBuffer[nStartRow][i] = 7;
                }

                // process intermediate rows
                for (int i = nStartRow + 1; i < nEndRow; i++) 
                {
                    for (int j = 0; j < m_nNumCols; j++)
                    {
                        m_abyTerminalAttributeBuffer[i][j] = 7;
                    }
                }

                // process last row
                for (int i = 0; i <= nEndCol; i++)
                {
                    m_abyTerminalAttributeBuffer[nEndRow][i] = 7;
                }
            }
            // selection on the same row
            else
            {
                for (int i = nStartCol; i <= nEndCol; i++)
                {
                    m_abyTerminalAttributeBuffer[nStartRow][i] = 7;
                }
            }
        }

        // set boolean and last position
        m_bIsSelected = true;
        // The copy end is the start of the range for a reverse selection and the end otherwise.
        m_nLastRow = m_bSelectReverse ? nStartRow : nEndRow;
        m_nLastCol = m_bSelectReverse ? nStartCol : nEndCol;
        
        // force repaint
        m_threadRepaintTimer.m_bRepaint = true;
    }

    /**
     * Clears the selection between the given coordinates
     * @param startRow Starting Row
     * @param startCol Starting Column
     * @param endRow Ending Row
     * @param endCol Ending Column
     */
    void clearSelection(int startRow, int startCol, int endRow, int endCol) 
    {
        // disable event
        m_FrameWnd.enableCopy( false );
        
        // multi-line selection
        if (startRow != endRow) 
        {
            // Only the live screen's attributes are cleared here, also in History Mode. On a
            // reverse selection, rows after the first are cleared only up to startCol.
            for (int i = startRow; i <= endRow; i++) 
            {
                // if on first line then start at col
                if ( i == startRow ) 
                {
                    for (int j = startCol; j < m_nNumCols; j++)
                    {
                        m_abyTerminalAttributeBuffer[i][j] = 0;
                    }
                    
                }
                // for not reverse select turn off all
                else if (!m_bSelectReverse) 
                {
                    for (int j = 0; j < m_nNumCols; j++)
                    {
                        m_abyTerminalAttributeBuffer[i][j] = 0;
                    }
                    
                }
                // for a reverse select turn off only the first characters
                else 
                {
                    for (int j = 0; j <= startCol; j++)
                    {
                        m_abyTerminalAttributeBuffer[i][j] = 0;
                    }
                }
            }
        }
        // single line selection
        else 
        {
            for (int i = startCol; i <= endCol; i++)
            {
                m_abyTerminalAttributeBuffer[startRow][i] = 0;
            }
        }
        
        // force repaint 
        m_threadRepaintTimer.m_bRepaint = true;
    }	
	
    /**
    * Clears all selection from terminal
    */
    void clearSelection() 
    {
        // disable event
        m_FrameWnd.enableCopy( false );
        
        // Zeroes every screen attribute, so bold, underline and reverse video set by the server
        // are cleared along with the highlight. History attributes are cleared too.
        for (int i = 0; i < m_nNumRows; i++) 
        {
            for (int j = 0; j < m_nNumCols; j++)
            {
                m_abyTerminalAttributeBuffer[i][j] = 0;
            }
        }
      
        m_bIsSelected = false;
        
        for (int nRow = 0; nRow < m_nHistoryDisplayBufferSize; nRow++)
        {
            for (int nCol = 0; nCol < m_nNumCols; nCol++)
            {
                m_abyHistoryAttributeBuffer[nRow][nCol] = 0;
                
            }
        }
        
        // force repaint of terminal area    
        m_threadRepaintTimer.m_bRepaint = true;
    }

    public void copy() 
    {
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        StringBuffer szbHighLightedContents = new StringBuffer();
        boolean bFirstChar = false;
        boolean bLineFeed = false;
        boolean bForward = false;

        // if in history mode, search only the history buffers values
        if ( m_bHistoryMode )
        {
            // Rows between the press row and m_nLastRow are scanned in either order. Every cell
            // whose attribute is exactly 7 is copied, so reverse video from the server inside that
            // range is copied too.
            if ( m_nStartRow + m_nStartingLineInHistoryDisplayBuffer <= m_nLastRow )
            {
                bForward = true;
            }
            
            if ( bForward )
            {
                for (int nRow = m_nStartRow + m_nStartingLineInHistoryDisplayBuffer; 
                     nRow <= m_nLastRow; nRow++) 
                {
                    int nIndex = 0;
                    byte[] abyCopy = new byte[m_nNumCols];
                    for (int nCol = 0; nCol < m_nNumCols; nCol++) 
                    {
                        if (m_abyHistoryAttributeBuffer[nRow][nCol] == 7) 
                        {
                            abyCopy[nIndex++] = m_abyHistoryDisplayBuffer[nRow][nCol];
                            if (nCol == m_nNumCols - 1)
                            {
                                bLineFeed = true;
                            }
                            bFirstChar = true;
                        }
                    } 

                    // add on the new line
                    String szCopy = new String(abyCopy).trim();
                    // The unused tail of abyCopy is zero bytes, which trim() removes along with
                    // spaces. A row ends with a newline only if its selection reached the last
                    // column. An empty row after the first selected character adds one newline.
                    if (szCopy.length() > 0)
                    {
                        if (bLineFeed)
                        {
                            szbHighLightedContents.append(szCopy.trim() + "\n");
                            bLineFeed = false;
                        }
                        else
                        {
                            szbHighLightedContents.append(szCopy.trim());
                        }
                    }
                    else if (bFirstChar)
                    {
                        szbHighLightedContents.append("\n");
                    }
                }
            }
            else
            {
                for (int nRow = m_nLastRow; 
                nRow <= m_nStartRow + m_nStartingLineInHistoryDisplayBuffer; nRow++) 
                {
                    int nIndex = 0;
                    byte[] abyCopy = new byte[m_nNumCols];
                    for (int nCol = 0; nCol < m_nNumCols; nCol++) 
                    {
                        if (m_abyHistoryAttributeBuffer[nRow][nCol] == 7) 
                        {
                            abyCopy[nIndex++] = m_abyHistoryDisplayBuffer[nRow][nCol];
                            if (nCol == m_nNumCols - 1)
                            {
                                bLineFeed = true;
                            }
                            bFirstChar = true;
                        }
                    } 

                    // add on the new line
                    String szCopy = new String(abyCopy).trim();
                    if (szCopy.length() > 0)
                    {
                        if (bLineFeed)
                        {
                            szbHighLightedContents.append(szCopy.trim() + "\n");
                            bLineFeed = false;
                        }
                        else
                        {
                            szbHighLightedContents.append(szCopy.trim());
                        }
                    }
                    else if (bFirstChar)
                    {
                        szbHighLightedContents.append("\n");
                    }
                }
            }
        }
        else
        {
            if ( m_nStartRow <= m_nLastRow )
            {
                bForward = true;
            }
            
            if ( bForward )
            {
                for (int nRow = m_nStartRow; nRow <= m_nLastRow; nRow++) 
                {
                    int nIndex = 0;
               
                    // use terminal attrbuffer instead of history...
                    byte[] abyCopy = new byte[m_nNumCols];
                    for (int nCol = 0; nCol < m_nNumCols; nCol++) 
                    {
                        if (m_abyTerminalAttributeBuffer[nRow][nCol] == 7) 
                        {
                            abyCopy[nIndex++] = m_abyTerminalBuffer[nRow][nCol];
                            if (nCol == m_nNumCols - 1)
                            {
                                bLineFeed = true;
                            }
                            bFirstChar = true;
                        }
                    } 

                    // add on the new line
                    String szCopy = new String(abyCopy).trim();
                    if (szCopy.length() > 0)
                    {
                        if (bLineFeed)
                        {
                            szbHighLightedContents.append(szCopy.trim() + "\n");
                            bLineFeed = false;
                        }
                        else
                        {
                            szbHighLightedContents.append(szCopy.trim());
                        }
                    }
                    else if (bFirstChar)
                    {
                        szbHighLightedContents.append("\n");
                    }
                }
            }
            else
            {
                for (int nRow = m_nLastRow; nRow <= m_nStartRow; nRow++) 
                {
                    int nIndex = 0;
               
                    // use terminal attrbuffer instead of history...
                    byte[] abyCopy = new byte[m_nNumCols];
                    for (int nCol = 0; nCol < m_nNumCols; nCol++) 
                    {
                        if (m_abyTerminalAttributeBuffer[nRow][nCol] == 7) 
                        {
                            abyCopy[nIndex++] = m_abyTerminalBuffer[nRow][nCol];
                            if (nCol == m_nNumCols - 1)
                            {
                                bLineFeed = true;
                            }
                            bFirstChar = true;
                        }
                    } 

                    // add on the new line
                    String szCopy = new String(abyCopy).trim();
                    if (szCopy.length() > 0)
                    {
                        if (bLineFeed)
                        {
                            szbHighLightedContents.append(szCopy.trim() + "\n");
                            bLineFeed = false;
                        }
                        else
                        {
                            szbHighLightedContents.append(szCopy.trim());
                        }
                    }
                    else if (bFirstChar)
                    {
                        szbHighLightedContents.append("\n");
                    }
                }
            }
        }

        // Place the selection on the clipboard
        StringSelection szsSelection = new StringSelection(szbHighLightedContents.toString());
        clipboard.setContents(szsSelection, null);

        m_nLastRow = 0;
        m_nLastCol = 0;
        requestFocus();
    }
    
    /**
     * Is there currently a highlighted section of text displayed.
     * @return true if any character on the screen is highlighted
     */
    boolean isHighlighted()
    {
        boolean bHighlighted = false;

        for ( int nRow = 0; nRow < m_nNumRows; nRow++ )
        {
            for ( int nCol = 0; nCol < m_nNumCols; nCol++ )
            {
                if ( m_abyTerminalAttributeBuffer[nRow][nCol] == 7 )
                {
                    bHighlighted = true;
                }
            }
        }
        
        return bHighlighted;
    }
    
    public void createPopupMenu() 
    {
       // create the copy menu item

        final JPopupMenu jpopup = new JPopupMenu();

        m_jmenuCopy = new JMenuItem("Copy Text");
        m_jmenuCopy.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent ae) 
            {
                copy();
                // Clearing m_bIsSelected makes later drags do nothing until a new press.
                m_bIsSelected = false;
            }
        });
        jpopup.add(m_jmenuCopy);

        // Add listener to the video terminal so that the copy menu knows when to show itself...
        MouseListener popupListener = new PopupListener( jpopup );
        this.addMouseListener( popupListener );
    }
    
    
    class PopupListener extends MouseAdapter 
    {
        JPopupMenu jpopup;

        PopupListener(JPopupMenu popupMenu) 
        {
            jpopup = popupMenu;
        }

        public void mousePressed(MouseEvent e) 
        {
            showPopup(e);
        }

        public void mouseReleased(MouseEvent e) 
        {
            showPopup(e);
        }

        private void showPopup(MouseEvent e) 
        {
            if (e.isPopupTrigger()) 
            {
                jpopup.show(e.getComponent(), e.getX(), e.getY());
            }
        }
    }

    class SymFocus extends FocusAdapter
    {
        public void focusGained( FocusEvent e )
        {
        }
        public void focusLost( FocusEvent e )
        {
            m_bReceivedFocus = false;
        }
    }
   
    public boolean isFocusTraversable()
    {
        // Marks that focus traversal asked; the next isManagingFocus() call then answers false
        // once.
        m_bReceivedFocus = true;
        return true;
    }
        
    public boolean isManagingFocus() 
    {
        // The flag set by isFocusTraversable() makes this return false once and is then cleared,
        // as it is on focus loss; otherwise this returns true.
        if ( m_bReceivedFocus )
        {
            m_bReceivedFocus = false;
            return false;
        }
        
        return true;
    }

    // Process the server's returned text while in Login Mode...
	private byte[] processAutoLogin( byte[] byData )
	{
	    // Matches server output against the current Expected entry and the Success and Failure
	    // strings. It always returns byData unchanged; its work is in side effects: queuing
	    // replies, ending the login or restarting the script. m_nExpectedIndex selects the
	    // Expected/Send pair. anInitialChar holds one entry per pair, and its length, not that of
	    // the Expected array, decides whether another initial character is sent.
	    int[] anInitialChar = m_tspLogin.getAutoLoginInitialCharacter();
	    String[] aszAutoLoginExpected = m_tspLogin.getAutoLoginExpected();
	    String[] aszAutoLoginSend = m_tspLogin.getAutoLoginSend();

	    boolean bExpectEmpty = false;
	    
	    // Check if there is anything in the Expected field.  If so, 
	    // grab the first char...
	    String szExpected = "";
	    String szSend = "";
	    if( m_nExpectedIndex < aszAutoLoginExpected.length )
	    {
	        szExpected = aszAutoLoginExpected[m_nExpectedIndex];
	        szSend = checkForUsernamePassword( aszAutoLoginSend[m_nExpectedIndex] );

	        // An empty Expected entry is skipped: the index moves to the next pair, and
	        // bExpectEmpty stops this call from searching for Expected, so that entry's Send text
	        // is never queued.
	        if( szExpected.length() == 0 )
            {
                m_nExpectedIndex++;
                bExpectEmpty = true;
            }
	        
	        Trace.logInfo( "VideoTerminal.AutoLogin", "Expecting" + m_nExpectedIndex + ":" + szExpected );
	    }

	    String szNewData = new String( byData );
	    
        Trace.logInfo( "VideoTerminal.AutoLogin", "RcvdNew:" + szNewData );
	    
	    // Append to the end of what we have already received...
	    m_szLoginRcvd += szNewData;
	    
        Trace.logInfo( "VideoTerminal.AutoLogin", "RcvdTotal:" + m_szLoginRcvd );
        
        // get the success and failure strings
        String szSuccess = m_tspLogin.getSuccessString();
        String szFailure = m_tspLogin.getFailureString();
        
        // If we have not received any characters then return...
	    if( m_szLoginRcvd.length() == 0 )
	    {
	        return byData;
	    }
	    else
	    {
	        /*
	         *  Check if the first char of any of the Expected, Success, or 
	         *  Failure strings is in the current Rcvd.  If not found then we
	         *  will dump all the accumulated chars and wait for more to arrive.
	         *  This will allow unexpected characters in the remote side output 
	         *  to be ignored.
	         */
	        int nLoginIdx  = -1;
	        int nSuccessIdx = -1;
	        int nFailureIdx = -1;

	        // Every path through this body either returns or leaves all three indexes at -1, so it
	        // runs once per call. A character dropped on a miss is only looked at again when more
	        // data arrives.
	        do
	        {
	        	// Check if the first char of any of the target strings exists in the Rcvd String...
		        nLoginIdx = -1;
		        if( !bExpectEmpty )
		        {
		            if( m_nExpectedIndex < aszAutoLoginExpected.length )
		            {
		                nLoginIdx = m_szLoginRcvd.indexOf( szExpected.charAt( 0 ) );
		            }
		        }

		        nSuccessIdx = -1;
		        if( szSuccess.length() > 0 )
		            nSuccessIdx = m_szLoginRcvd.indexOf( szSuccess.charAt( 0 ) );
		        
		        nFailureIdx = -1;
		        if( szFailure.length() > 0 )
		            nFailureIdx = m_szLoginRcvd.indexOf( szFailure.charAt( 0 ) );
	
		        // If none of the targets was found then just dump off
		        // any received and wait for more characters to arrive...
		        if( ( nLoginIdx == -1 ) && ( nSuccessIdx == -1 ) && ( nFailureIdx == -1 ) )
		        {
		            // Matching is keyed on the first character of each target. If none of those
		            // characters occurs anywhere in the accumulated text, no target can start in
		            // it, so the text is discarded.
		            m_szLoginRcvd = "";
		            return byData;
		        }
		        else
		        {
		        	// Slice the string from the 1st char of the Expected
		            if( nLoginIdx != -1 )
		            {
		            	// Each slice starts at the first occurrence of its target's first
		            	// character and is trimmed, so surrounding whitespace does not count
		            	// toward the length test below.
		            	m_szLoginExpectedRcvd = m_szLoginRcvd.substring( nLoginIdx );
		            	m_szLoginExpectedRcvd = m_szLoginExpectedRcvd.trim();
		    	        Trace.logInfo( "VideoTerminal.AutoLogin", "Expected String RcvdTrimmed:" + m_szLoginExpectedRcvd );       
		            }	            
				
		            // Slice the string from the 1st char of the Success String			
		            if( nSuccessIdx != -1 )
		            {
		            	m_szLoginSuccessRcvd = m_szLoginRcvd.substring( nSuccessIdx );
		            	m_szLoginSuccessRcvd = m_szLoginSuccessRcvd.trim();
		    	        Trace.logInfo( "VideoTerminal.AutoLogin", "Success String RcvdTrimmed:" + m_szLoginSuccessRcvd );       		            	
		            }
		            
		            // Slice the string from the 1st char of the Failure String
		            if( nFailureIdx != -1 )
		            {
		            	m_szLoginFailureRcvd = m_szLoginRcvd.substring( nFailureIdx );
		            	m_szLoginFailureRcvd = m_szLoginFailureRcvd.trim();
		    	        Trace.logInfo( "VideoTerminal.AutoLogin", "Failure String RcvdTrimmed:" + m_szLoginFailureRcvd );
		            }
		        }
		        
		        // Check the size of the Rcvd string to determine if there is enough characters received to process it..
		        Trace.logInfo( "VideoTerminal.AutoLogin", "Is there enough for expected?" );
		        // A partial match waits. If fewer characters than the Expected string have arrived
		        // from its first character on, nothing is consumed and the next call tries again.
		        // Example: Expected "login:" (6 characters) with only "log" received.
		        if( ( nLoginIdx != -1 ) && ( m_szLoginExpectedRcvd.length() < szExpected.length() ) )
		        {
		        	nLoginIdx = -1;
		        	m_szLoginExpectedRcvd = "";
		            Trace.logInfo( "VideoTerminal.AutoLogin", "No, so wait for more characters for Expected String" );
		            
		            return byData;
		        }
	            else if( nLoginIdx != -1 )
			    {
	                Trace.logInfo( "VideoTerminal.AutoLogin", "Yes, so check for expected" );
	                
	                // check for Expected string
		            nLoginIdx = 	m_szLoginExpectedRcvd.indexOf( szExpected );
		            if( nLoginIdx != -1 )
		            {
		            	// We got a match, send the reply across the wire...
		                Trace.logInfo( "VideoTerminal.AutoLogin", "Expected found" );

		            	try
		            	{
		        			// send the reply
		        			
		    				setDefaultLoginTimer( false );
		        			// bytes are written into the output stream, other thread will take care of outputting them
		        			synchronized( m_baosAutoLogin )
		        			{			        			
				        		// The reply is queued, not sent; ThreadAutoLogin moves it to
				        		// m_baosSend one byte at a time. A CR always follows it, and an LF
				        		// too in outbound newline mode.
				        		m_baosAutoLogin.write( szSend.getBytes() );
				        			
				        		if ( m_tspTerminal.getOutboundNewLineMode() )
				        		{
				        			if( szSend.length() >= 0 )
				        			{
				        				m_baosAutoLogin.write( 13 );
				        				m_baosAutoLogin.write( 10 );
				        	            Trace.logInfo( "VideoTerminal.AutoLogin", "Sent Reply <CR><LF>" );
				        			}		        			        			
				        		}
				        		else
				        		{
				        			if( szSend.length() >= 0 )
				        			{
				        				m_baosAutoLogin.write( 13 );
				        	            Trace.logInfo( "VideoTerminal.AutoLogin", "Sent Reply <CR>" );
				        			}		        			
				        		}
				                
		        			}
		            		// Just to make sure we don't treat the last screen as having success or failure...
		        			m_nLastRowRecorded = m_pCurrentCursorPos.getLocation().y + 1;
		        			
		            		// Re-start the timer...
		            		if( !m_FrameWnd.m_bUserCancel )
		            		{
		            		    setDefaultLoginTimer( true );
		            		}
		        		}
		        		catch ( IOException ex )
		        		{
		        	        Trace.logError( "VideoTerminal.processAutoLogin", "*** Exception occurred during sending of Expected/Send Strings in Login Script.", ex );
		        		}

		        		// Now trim off what was just processed (nLoginIdx is the offset into m_szLoginExpectedRcvd)...
		        		m_szLoginRcvd = m_szLoginRcvd.substring( nLoginIdx + szExpected.length() );
		    	        Trace.logInfo( "VideoTerminal.AutoLogin", "Are there more expected strings to process?" );
		    	        Trace.logInfo( "VideoTerminal.AutoLogin", "remaining string = " + m_szLoginRcvd );
		    	        
		    	        // Are there more Expected strings to process?
		    	        if( m_nExpectedIndex + 1 < anInitialChar.length )
		    	        {
			    	        // The next pair's initial character is sent now, before
			    	        // m_nExpectedIndex is advanced below.
			    	        Trace.logInfo( "VideoTerminal.AutoLogin", "Yes, so get next initial character" );
			    	        // Yes, so send the next initial character...
			    	        sendAutoLoginInitialChar( anInitialChar[m_nExpectedIndex + 1] );
		    	        }
		    	        else
		    	        {
			    	        Trace.logInfo( "VideoTerminal.AutoLogin", "No, so return. Next time will disable" );
		    	        }
		    	        m_nExpectedIndex++;

		    	        // The Rcvd string may have more Expected strings in it, it is processed next time...
		    	        return byData;
	                    
		            }
		            else
		            {
		            	// Expected String not found -- drop the first character and keep looking
		            	m_szLoginRcvd = m_szLoginRcvd.substring( 1 );
		            	// Only one character was dropped, so a later occurrence of the same first
		            	// character can still start a match on the next call.
		            	m_szLoginExpectedRcvd = "";
		                Trace.logInfo( "VideoTerminal.AutoLogin", "Expected not found" );
		                nLoginIdx = -1;
		            }
			    }
	            
	            if( nSuccessIdx != -1 )
			    {
	            	// Walks each occurrence of the success string's first character until the
	            	// whole string is found or none is left. The loop leaves nSuccessIdx at -1
	            	// when nothing matched.
	            	do
	            	{
		            	// Check the m_szLoginSuccessRcvd for the success string
		                if( m_szLoginSuccessRcvd.indexOf( szSuccess) != -1)
		                {
		                	// Process the success condition...
		                    Trace.logInfo( "VideoTerminal.AutoLogin", "Success String found" );

		                    // Success ends the script. ThreadAutoLogin stops only once
		                    // m_bAutoLoginInProgress is false and its queue is empty, so bytes
		                    // already queued are still sent.
		                    synchronized( m_baosAutoLogin )
		        			{
			        			// Login successful...
			        			m_bAutoLoginInProgress = false;
			        
			        			// kill autologin timer
								setDefaultLoginTimer( false );

								if ( m_FrameWnd.m_bUseCacheCred )
								{
		                		    Trace.logInfo("VideoTerminal", "processAutoLogin() Storing Cache Credentials" );
		                		    // Credentials are cached only after the success string has
		                		    // been seen.
		                		    CachedCredentials.setCredentials(  m_FrameWnd.m_userCredentials );
								}		 			
								   			        
								m_FrameWnd.notifyObservers( 1 );
								
			        			if( !m_FrameWnd.m_bTelnet )
						    		m_FrameWnd.registerWithWindowManager();    	
							    		
							    m_FrameWnd.showStatusDialog( false );

							    // Allow it to come up...
							    if( !m_FrameWnd.m_bViewWindow )
							    {
							    	if( !JFrameTelnet.m_bStartedFromCommandLine && !m_FrameWnd.isVisible() )
							    	{
							    		if( !m_FrameWnd.m_bUserCancel )
							    		{
							    			m_FrameWnd.pack();
							    			m_FrameWnd.setVisible( true );
							    		}
							    	}
							    }
		        			}

		                    return byData;
		                }
		
		                // Check for success string
		                m_szLoginSuccessRcvd = m_szLoginSuccessRcvd.substring( 1 );
		                nSuccessIdx = m_szLoginSuccessRcvd.indexOf( szSuccess.charAt( 0 ) );
		                if( nSuccessIdx == -1 )
			            {
				            break;
			            }
		                
		                m_szLoginSuccessRcvd = m_szLoginSuccessRcvd.substring( nSuccessIdx );
	    	            Trace.logInfo( "VideoTerminal.AutoLogin", "Success StringRcvdTrimmed:" + m_szLoginRcvd );	            
	            	} 
	            	while( true );
			    }  
		        
	            // Search the received text for the failure string
	            if( nFailureIdx != -1 )
			    {
	            	// The failure text is drawn before the dialog is shown, and m_bWrite tells
	            	// write() not to draw the same data again.
	            	processWriteToScreenData( byData );
	            	m_bWrite = true;
	            	
	            	do
	            	{
	            		// check if any failure message found
		                if( m_szLoginFailureRcvd.indexOf( szFailure) != -1)
		                {
                            // Process the failure condition...
                            Trace.logInfo( "VideoTerminal.AutoLogin", "Failure String found" );

                            synchronized( m_baosAutoLogin )
                            {
                                m_nLastRowRecorded = m_pCurrentCursorPos.getLocation().y;
                    	        // kill login timer, if already ran
                    			setDefaultLoginTimer( false );
    	                        m_FrameWnd.showStatusDialog( false );
                    	        try
                    	        {
	                    			String szMessage = res.getString( "VideoTerminal_Unable_to_login" );
	                    			setDefaultLoginTimer( false );
	                    			JFrameTelnet jftParent = m_FrameWnd;
	                    			Message.show( jftParent.m_jfParent, szMessage );
                                    
	                    			if( (m_FrameWnd.m_bSubstituteStringsExist) && (!m_FrameWnd.m_bTelnet) )
	                    			{
	                        		    m_FrameWnd.promptOperator( "" );
	                    			}
	                    			if( m_FrameWnd.m_bUserCancel )
	                    			{
	                    			    Trace.logInfo("VideoTerminal", "Operator cancelled user-login prompt" );
	                    	        	m_bAutoLoginInProgress = false;
	                            	    m_FrameWnd.showStatusDialog( false );
	                    	        	return byData;
	                    			}
		                                
	                    			if( !m_FrameWnd.m_bViewWindow )
	                    			{
	                    			    // open status window while getting user-login
	                    			    m_FrameWnd.showStatusDialog( true );
	                    			}
                    	        }
	                    	    catch (Exception e)
	                    	    {
	                    	        Trace.logError( "VideoTerminal", 
	                    	                        "Operator cancelled user-login prompt", e );
	                    	        m_FrameWnd.showStatusDialog( false );
	                    	        m_FrameWnd.stopSerialConsoleViewer();
	                    	    }
	        	        		
	        	        		
	                    	    // The login failed, restart the login script...
	                    	    m_nExpectedIndex = 0;
	                    	    // After a failure the script restarts at the first pair. Whatever
	                    	    // followed the failure string is fed back through
	                    	    // processAutoLogin(), so a prompt that arrived in the same chunk
	                    	    // is still matched.
	                    	    try
	                    	    {
	                            	// Clean up and push rest of rcvd string back through autologin check
			                        int nLocOfFailure = m_szLoginRcvd.indexOf( szFailure );
			                        m_szLoginRcvd = m_szLoginRcvd.substring( nLocOfFailure + szFailure.length() );
			                        if ( m_szLoginRcvd.length() > 0 )
			                        {
			                        	processAutoLogin( m_szLoginRcvd.getBytes() );
			                        }
	                    	    }
	                    	    catch( Exception ex )
	                    	    {
	    	                        Trace.logError( "VideoTerminal", "processAutoLogin() received an exception", ex );
	                    	    }
	                    	    
			                    // clean up last saved received values
			                    m_szLoginFailureRcvd = "";
			                    m_szLoginExpectedRcvd = "";
			                    
                            }
	                    	
		                    return byData;
		            
		                }
		                
		                // Check the Failure string
		                m_szLoginFailureRcvd = m_szLoginFailureRcvd.substring( 1 );
		                nFailureIdx = m_szLoginFailureRcvd.indexOf( szFailure.charAt( 0 ) );
		                if( nFailureIdx == -1 )
			            {
				            break;
			            }
		                
		                m_szLoginFailureRcvd = m_szLoginFailureRcvd.substring( nFailureIdx );
	    	            Trace.logInfo( "VideoTerminal.AutoLogin", "Failure String RcvdTrimmed:" + m_szLoginFailureRcvd );	            
	            	} 
	            	while( true );
	            	
			    }
	        } while( ( nLoginIdx != -1 ) || ( nSuccessIdx != -1 ) || ( nFailureIdx != -1 ) );
	
	        // Still no matches, so chuck off the fat...
			int nLoginRcvd = m_szLoginRcvd.length();
			// Nothing matched, so the accumulated text is dropped once it is longer than either
			// the success or the failure string. Example: a success string "$" (1 character) and 5
			// characters held clears them.
			if( ( nLoginRcvd > szSuccess.length()) || ( nLoginRcvd > szFailure.length() ) )
			{
				// Clear the last visited Rcvd string buffers...
				m_szLoginRcvd = "";
				return byData;
			}
	    }
	    return byData;
	}

	// Check Send field for any occurrences of %U or %W and plug in the Username and Password
	// if necessary...
	String checkForUsernamePassword(String szContents)
	{
	    // Replaces only the first %U and the first %W, matched in any case against upper-cased
	    // text, so "user %u" becomes "user " followed by the username. The %W search runs on the
	    // text after the username is put in, so a %W inside the username is replaced as well.
	    StringBuffer szbContents = new StringBuffer(szContents);
		int nFoundUsername = szContents.toUpperCase().indexOf(USERNAME);
		
		if (nFoundUsername != -1)
		{
			String szUsername = m_FrameWnd.m_userCredentials.getUsername();
			szbContents = szbContents.replace( nFoundUsername, nFoundUsername + USERNAME.length(), szUsername );
		}
		
		int nFoundPassword = szbContents.toString().toUpperCase().indexOf(PASSWORD);
		
		if (nFoundPassword != -1)
		{
			String szPassword = m_FrameWnd.m_userCredentials.getPassword();
			szbContents = szbContents.replace( nFoundPassword, nFoundPassword + PASSWORD.length(), szPassword );
		}
		
		return(szbContents.toString());
	}
	
	// Set/Stop the Default Login Timer...
	public void setDefaultLoginTimer(boolean bStart)
	{
	    // Without a success string there is nothing to wait for, so no timer is started or
	    // stopped.
	    if ( m_tspLogin != null && m_tspLogin.getSuccessString().length() == 0 )
	    {
	        return;
	    }
	    
		int nTimerValue;
		
		if (bStart) 
		{
	        Trace.logInfo( "VideoTerminal.setDefaultLoginTimer", "Starting Default Login Timer." );

			m_timerDefaultLogin = new Timer();
			// The timeout is in seconds, scheduled as nTimerValue * 1000 ms; 0 disables it. Text
			// that is not a number throws NumberFormatException out of this method.
			nTimerValue = Integer.parseInt( m_tspLogin.getTimeoutValue() );

			if( nTimerValue == 0)
				return;
				
	    	// Don't start another timer if one is already running...
			if( m_bDefaultLoginTimerStarted )
			{
				return;
			}
			
			// This flag stops a second start from scheduling another expiry while one is pending;
			// stopping the timer clears it.
			m_bDefaultLoginTimerStarted = true;

            Object objLock = new Object();
            synchronized( objLock )
            {
                m_timerDefaultLogin.schedule(new TimerTask()
                {
                    public void run()
                    {
                        // Runs on the Timer's own thread, not the Swing event thread.
                        m_bAutoLoginInProgress = false;
                        m_bDefaultLoginTimerStarted = false;
                        m_FrameWnd.showStatusDialog( false );

                        Trace.logInfo( "VideoTerminal.setDefaultLoginTimer", "Default Login Timer expired." );
                        
                    	// Collects the non-blank rows from m_nLastRowRecorded down.
                    	// processAutoLogin() moves that row past each prompt it has answered.
                    	String szMessage = "";
                    	// Present the screen contents received since the last recorded row...
                    	for( int nRow = m_nLastRowRecorded; nRow < m_nNumRows; nRow++ )
                    	{

                            String szLine = new String(m_abyTerminalBuffer[nRow]);
                            
                            // Add on the new line
                            if ( szLine.trim().length() != 0 )
                            {
                                szMessage += szLine.trim() + "\n";
                            }
                    	}
                    	
                     	Object[] aoString = { szMessage };
                     	szMessage = MessageFormat.format( res.getString( "VideoTerminal_Time_Out" ), aoString );
                    	
                    	Message.showReasonMessage( m_FrameWnd, 
                                                   res.getString( "VideoTerminal_Message" ),
                                                   szMessage );
                 			            
                        // opened without viewing window
                        if( m_FrameWnd.m_bViewWindow )
                        {
        			        m_FrameWnd.notifyObservers( 1 );
                        }

                        m_timerDefaultLogin.cancel();
                        
                        if ( !m_FrameWnd.m_bViewWindow )
                        {
                            m_FrameWnd.stopSerialConsoleViewer(  );
                        }
                    }
                }, nTimerValue*1000);
            }

		}
		else
		{
		    if( m_timerDefaultLogin == null )
		    {
				return;
		    }
		    
			Trace.logInfo( "VideoTerminal.setDefaultLoginTimer", "Stopping Default Login Timer." );
            m_bDefaultLoginTimerStarted = false;
            
	    	// Cancel the timer so it can no longer expire and fail the connection...
            try
            {
                // Cancelling a Timer that has already run or been cancelled has no further effect.
                m_timerDefaultLogin.cancel();
            }
            catch ( Exception ex )
            {
    	        Trace.logInfo( "VideoTerminal.setDefaultLoginTimer", "Timer was already stopped "  + ex.getMessage() );
            }
		}
	}

	// Sends the initial Expect character to facilitate the Login Script process...
	private void sendAutoLoginInitialChar( int nInitialChar )
	{
		// Codes: 0 ESC, 2 CR, 3 CR LF, 4 Ctrl-P (0x10), 5 CR CR; 1 and any other value send
		// nothing. The bytes use the same paced queue as the script replies.
		switch( nInitialChar )
		{
		//	1: no char
			case 0 :
		        Trace.logInfo( "VideoTerminal.AutoLogin", "Sending Initial Char: ESC" );
		        synchronized( m_baosAutoLogin )
		        {
			        m_baosAutoLogin.write( 0x1B );
		        }
				break;
			case 2 :
		        Trace.logInfo( "VideoTerminal.AutoLogin", "Sending Initial Char: CR" );
		        synchronized( m_baosAutoLogin )
		        {
			        m_baosAutoLogin.write( 0x0D );
		        }
				break;
			case 3 :
		        Trace.logInfo( "VideoTerminal.AutoLogin", "Sending Initial Char: CR + LF" );
		        synchronized( m_baosAutoLogin )
		        {
			        m_baosAutoLogin.write(0x0D);
			        m_baosAutoLogin.write(0x0A);
		        }
				break;
			case 4 :
		        Trace.logInfo( "VideoTerminal.AutoLogin", "Sending Initial Char: CTRL + P" );
		        synchronized( m_baosAutoLogin )
		        {
			        m_baosAutoLogin.write(0x10);
		        }
				break;
			case 5 :
		        Trace.logInfo( "VideoTerminal.AutoLogin", "Sending Initial Char: CR + CR" );
		        synchronized( m_baosAutoLogin )
		        {
			        m_baosAutoLogin.write( 0x0D );
			        m_baosAutoLogin.write( 0x0D );
		        }
				break;
			default:
                Trace.logInfo( "VideoTerminal.AutoLogin", "Sending Initial Char: NONE" );
		}
		
	}
	
	// Let the repaint timer thread stop itself
    public void shutdown()
    {
        Trace.logInfo( "VideoTerminal.shutdown()", "shutdown stopping repaint timer thread" );
		m_threadRepaintTimer = null;
    }

	// pace output of autologin data one byte at a time
	class ThreadAutoLogin extends ThreadContinuous
	{
		public ThreadAutoLogin()
		{
			super( 0 );
		}

		public void performTask()
		{
		    // if autologin is over, end thread
			if( !m_bAutoLoginInProgress && (m_baosAutoLogin.size() == 0) )
			{
		        // The thread keeps running after success or failure until the queue is empty.
		        Trace.logInfo( "VideoTerminal.AutoLogin", "AutoLogin Thread Done" );
				stopThread();
				return;
			}
			
			Byte byteToSend = null;
			// make sure buffer not empty
			synchronized( m_baosAutoLogin )
			{
				if( m_baosAutoLogin.size() > 0 )
				{
					//Grab the first byte from the autologin queue, copy everything after the first
					// byte and extract the one byte we are going to send...
		        	byte[] abySendPaced = m_baosAutoLogin.toByteArray();

					// Reset the output stream, then put the part we are not going to send now back into
					//  the output byte stream...
		        	byteToSend = new Byte( abySendPaced[0] );
					// One byte is taken per task and the rest put back, so the script reaches
					// m_baosSend, and read(), one byte at a time.
					m_baosAutoLogin.reset();
					if( abySendPaced.length > 1 )
					{
						m_baosAutoLogin.write( abySendPaced, 1, abySendPaced.length - 1 );
					}
				}
			}
			
        	// The m_baosAutoLogin lock is released before m_baosSend is taken, so this thread
        	// never holds both.
        	if( byteToSend != null )
        	{
	        	synchronized( m_baosSend )
	        	{
	        		m_baosSend.write( byteToSend.byteValue() );
	        	}
        	}
		}
	}
	
	// Double buffer timer thread...
	class ThreadRepaintTimer extends ThreadContinuous
	{
		public boolean m_bRepaint;
		private boolean m_bTimerInitialized;
		
		public ThreadRepaintTimer()
		{
			super( 150 );
			// Starts true so that the first task after the frame becomes visible draws.
			m_bRepaint = true;
			m_bTimerInitialized = false;
		}

		public void performTask()
		{
			// shutdown() nulls m_threadRepaintTimer, and this thread stops on its next task. Code
			// that sets m_threadRepaintTimer.m_bRepaint must not run after shutdown().
			if (m_threadRepaintTimer == null)
			{
				stopThread();
				return;
			}
			
            // createImage() returns null while the component is not displayable, so the off-screen
            // image waits until the frame is visible.
            if ( !m_FrameWnd.isVisible() )
            {
                return;
            }
			if( !m_bTimerInitialized )
			{
                // Prepare the double buffer...
                Dimension d = getTerminalSize();
                
        		m_bi = (BufferedImage) createImage(d.width, d.height);
                m_g2d = m_bi.createGraphics();

                m_g2d.setFont( m_font );

                m_bTimerInitialized = true;
			}
			
			// Recreate the double buffer if the size changed and call underlying repaint...
			if( m_bRepaint && !m_bPainting )
			{
				// A redraw runs only when it is flagged and the previous repaint() has been
				// painted. A flag set in between is kept for a later task.
				m_bRepaint = false;
			    Dimension d = getTerminalSize();
	            // The image is recreated only when getTerminalSize() changes, for example after an
	            // 80/132 column switch or a font change.
	            if( m_bi.getWidth() != d.width ||
	                m_bi.getHeight() != d.height )
	            {
	                m_bi = (BufferedImage) createImage(d.width, d.height);
	                m_g2d = m_bi.createGraphics();
	                m_g2d.setFont( m_font );
	            }
              
				
	            drawVideoTerminal( m_g2d );
	            
	            m_bPainting = true;
	    	    // Need to send a repaint to get the callback to paint here...
				
	    		repaint();
			}
		}
	}
	
	/**
	 * Deletes characters at the cursor, shifting the rest of the line left.
	 * @param nCharCount number of characters to delete
	 */
	void deleteCharacters( int nCharCount )
	{
	    // don't delete zero characters to or from anywhere
	    if ( nCharCount <= 0 )
	    {
	        return;
	    }
	    int nCurrentRow = m_pCurrentCursorPos.getLocation().y;
		int nCurrentColumn = m_pCurrentCursorPos.getLocation().x;
	    // Shifts the rest of the row left by nCharCount and blanks the vacated cells. The shift
	    // shrinks near the end so the source column stays below 132. Example: with the cursor at
	    // 10 and a count of 3, column 10 takes 13, 11 takes 14, and so on.
	    for (int nCol = nCurrentColumn; nCol < 132; nCol++)
		{
		    // keep the source column inside the line
	        if ( nCharCount + nCol >=  132 )
		    {
				nCharCount = 132 - nCol - 1;
		    }    
		    
		    if ( nCharCount != 0 )
		    {
	            m_abyTerminalBuffer[nCurrentRow][nCol] = m_abyTerminalBuffer[nCurrentRow][nCol+nCharCount];   
	            m_abyTerminalAttributeBuffer[nCurrentRow][nCol] = m_abyTerminalAttributeBuffer[nCurrentRow][nCol+nCharCount];
				m_abyTerminalBuffer[nCurrentRow][nCol+nCharCount] = 0x20;
				m_abyTerminalAttributeBuffer[nCurrentRow][nCol+nCharCount] = 0;
		    }
		}

	}
	
	
	/**
	 * removes word selected beginning at highlighted cursor position
	 * word is everything after a space
	 */
	void deleteWord()
	{
	    // The range starts at the space before the word, or at column 0, and ends before the next
	    // space, so the leading space is removed too. Example: "ab cd ef" with the cursor on d
	    // becomes "ab ef". Nothing happens when the cursor is on a space.
	    int nCurrentRow = m_pCurrentCursorPos.getLocation().y;
		int nCurrentColumn = m_pCurrentCursorPos.getLocation().x;
		//scan backwards, if not on space...
	    if ( m_abyTerminalBuffer[nCurrentRow][nCurrentColumn] == 0x20 )
	    {
	        return;
	    }
	    
	    int nColumn;
	    for ( nColumn = nCurrentColumn; 
	          m_abyTerminalBuffer[nCurrentRow][nColumn] != 0x20 &&
	          nColumn != 0; nColumn-- ); 

	    int nWordBeginning = nColumn;
	    
	    // scan forwards, check for space
	    for ( nColumn = nCurrentColumn; 
	          m_abyTerminalBuffer[nCurrentRow][nColumn] != 0x20; 
	          nColumn++ );
	    int nWordEnd= nColumn;
	    
		// find number of characters between nWordEnd and nWordBeginning (includes end spaces)
	    int nCharCount = nWordEnd - nWordBeginning;
	    for (int nCol = nWordBeginning; nCol < 132; nCol++)
		{
		    // keep the source column inside the line
	        if ( nCharCount + nCol >=  132 )
		    {
				nCharCount = 132 - nCol - 1;
		    }    
		    
			if ( nCharCount != 0 )
			{
		        m_abyTerminalBuffer[nCurrentRow][nCol] = m_abyTerminalBuffer[nCurrentRow][nCol+nCharCount];   
		        m_abyTerminalAttributeBuffer[nCurrentRow][nCol] = m_abyTerminalAttributeBuffer[nCurrentRow][nCol+nCharCount];
				m_abyTerminalBuffer[nCurrentRow][nCol+nCharCount] = 0x20;
				m_abyTerminalAttributeBuffer[nCurrentRow][nCol+nCharCount] = 0;
			}
		}
	  
	}
	
	
	void insertCharacters( int nCharCount )
	{
	    // A count of 0 or less means 1, and it is capped at the cells left on the row; bytes
	    // shifted past column 131 are lost. Example: cursor 10, count 2: columns 10 to 129 move to
	    // 12 to 131, and 10 and 11 become blanks with no attributes.
	    if( nCharCount <= 0)
		{
			nCharCount = 1;
		}
		int nCurrentRow = m_pCurrentCursorPos.getLocation().y;
		int nCurrentColumn = m_pCurrentCursorPos.getLocation().x;
	    if( nCharCount > 132 - nCurrentColumn )
	    {
	        nCharCount = 132 - nCurrentColumn;
	    }
	    
		int endOfLine = 132 - 1;
	    
		try
		{
			for ( int nCol = endOfLine; 
			      nCol >= ( nCurrentColumn + nCharCount )  ; nCol-- )
	    	{
				if( nCharCount != 0 )
				{
					m_abyTerminalBuffer[nCurrentRow][nCol] = m_abyTerminalBuffer[nCurrentRow][nCol-nCharCount];   
				    m_abyTerminalAttributeBuffer[nCurrentRow][nCol] = m_abyTerminalAttributeBuffer[nCurrentRow][nCol - nCharCount];
				   	m_abyTerminalAttributeBuffer[nCurrentRow][nCol - nCharCount] = 0;
				}
			}
		}
		catch( Exception e )
		{
			Trace.logError( "VideoTerminal", "*** Exception processing in Insert Character method." );
			Trace.logError( "VideoTerminal", e.getMessage() );
		}

	    for ( int nCol = nCurrentColumn; 
	          nCol <= nCurrentColumn + nCharCount - 1; nCol++ )
    	{
	        // Blank the inserted positions...
			m_abyTerminalBuffer[nCurrentRow][nCol] = 0x20;
    	}
	    
	}

	
	void eraseCharacters( int nCharCount )
	{
	    // A count of 0 or less means 1, capped at the row end. Only characters are blanked;
	    // attributes stay.
	    if( nCharCount <= 0)
		{
			nCharCount = 1;
		}
	    
	    int nCurrentRow = m_pCurrentCursorPos.getLocation().y;
		int nCurrentColumn = m_pCurrentCursorPos.getLocation().x;
	    if( nCharCount > 132 - nCurrentColumn )
	    {
	        nCharCount = 132 - nCurrentColumn;
	    }
	    
	    for ( int nCol = nCurrentColumn; 
	          nCol <= nCurrentColumn + nCharCount - 1; nCol++ )
    	{
	        // Blank the erased positions...
		    m_abyTerminalBuffer[nCurrentRow][nCol] = 0x20;
    	}	    
	}

	
	void insertLines( int nLineCount )
	{
	    // Rows from the cursor down move down nLineCount, rows pushed past the bottom are dropped,
	    // and the rows at the cursor end up blank. Example: 24 rows, cursor row 5, 2 lines: rows 5
	    // to 21 move to 7 to 23, and 5 and 6 are blank. If the insert reaches the bottom, the
	    // cursor row and everything below are erased instead. m_nScrollRegion is not used here.
	    if( nLineCount <= 0 )
		{
			return;
		}
		int nCurrentRow = m_pCurrentCursorPos.getLocation().y;
	    if( nLineCount + nCurrentRow >= m_nNumRows )
		{
			eraseEntireLineContainingCursor();
			eraseFromCursorToEndOfScreen();
			return;
		}

		for( int nRow = m_nNumRows - 1; nRow >= nCurrentRow; nRow-- )
		{
			if( nLineCount + nRow < m_nNumRows)
			{
				System.arraycopy( m_abyTerminalBuffer[nRow], 0, m_abyTerminalBuffer[nRow + nLineCount], 0, 132 );
				
				// Don't forget to copy the attributes as well...
				System.arraycopy( m_abyTerminalAttributeBuffer[nRow], 0, m_abyTerminalAttributeBuffer[nRow + nLineCount], 0, 132 );
		
				// Set the line to spaces...
				for( int nCol = 0; nCol < 132; nCol++ )
				{
					m_abyTerminalBuffer[nRow][nCol] = 0x20;
					m_abyTerminalAttributeBuffer[nRow][nCol] = 0;
				}
			}
		}
	  
	}
	
	void insertMode()
	{
		// Shifts the cursor row right by one from the cursor and drops column 131. The cursor cell
		// keeps its character until overwritten, attributes do not move, and column 0 is never
		// written.
		int nCurrentRow = m_pCurrentCursorPos.getLocation().y;
		int nCurrentColumn = m_pCurrentCursorPos.getLocation().x;
		
		// lets assume they are all the same size for right now and check from start to end
		int numberOfCharactersOnLine = m_abyTerminalBuffer[nCurrentRow].length;
		try 
		{
			for (int position = numberOfCharactersOnLine-1; position >= nCurrentColumn; position--)
			{
				if (position != 0)
				{
					//Write the character to the position in front of it
					m_abyTerminalBuffer[nCurrentRow][position] = m_abyTerminalBuffer[nCurrentRow][position-1];
				}
			}
		} 
		catch ( Exception e )
		{
			Trace.logError( "VideoTerminal", "*** Exception processing Insert Mode method." );
			Trace.logError( "VideoTerminal", e.getMessage() );
		}
		
		
		// Force a new display...
		m_threadRepaintTimer.m_bRepaint = true;
	}
	
	
	void deleteLines(int nLineCount)
	{
	    // Rows below the cursor move up nLineCount, with blanks at the bottom, and the shift
	    // shrinks near the bottom as in deleteCharacters(). If the delete reaches the bottom, the
	    // cursor row and everything below are erased instead.
	    if( nLineCount <= 0)
		{
			return;
		}
		int nCurrentRow = m_pCurrentCursorPos.getLocation().y;
		if( nLineCount + nCurrentRow >= m_nNumRows)
		{
			eraseEntireLineContainingCursor();
			eraseFromCursorToEndOfScreen();
			return;
		}

		for( int nRow = nCurrentRow; nRow < m_nNumRows; nRow++ )
		{
			if( nLineCount + nRow >= m_nNumRows)
			{
			    nLineCount = m_nNumRows - nRow - 1;
			}
			
			if ( nLineCount != 0 )
			{
				System.arraycopy( m_abyTerminalBuffer[nRow + nLineCount], 0, m_abyTerminalBuffer[nRow], 0, 132 );
				
				// Don't forget to copy the attributes as well...
				System.arraycopy( m_abyTerminalAttributeBuffer[nRow + nLineCount], 0, m_abyTerminalAttributeBuffer[nRow], 0, 132);
		
				// Set the line to spaces...
				for( int nCol = 0; nCol < 132; nCol++ )
				{
					m_abyTerminalBuffer[nRow + nLineCount][nCol] = 0x20;
					m_abyTerminalAttributeBuffer[nRow + nLineCount][nCol] = 0;
				}
			}
		}
	  
	}


	/**
	 * Sets a tabstop
	 */
	void setTabStop( int nCursorPosition )
	{
		try
		{
			// An index outside 0..131 is logged, not thrown.
			m_baTabStops[nCursorPosition] = true;
		}
		catch( Exception e ) 
		{
			Trace.logError( "VideoTerminal", "*** Exception processing in Set Tab Stop method." );
			Trace.logError( "VideoTerminal", e.getMessage() );
		}
	}
	
	
	int getNextTabStop( int nCursorPosition )
	{
	    // cycle to the next tabstop
	    // look right
		boolean bFindTabStop = false;
		// Returns the next stop strictly to the right, or getNumColumns(), one past the last
		// column, when there is none. Example: 10 gives 16, and 72 on 80 columns gives 80.
		// nCursorPosition must be below 132.
		int nIndex = nCursorPosition;
		
		while( !bFindTabStop )
		{
			
			if( m_baTabStops[nIndex] && nIndex != nCursorPosition )
		    {
				bFindTabStop = true;
				m_baTabStops[nIndex] = true;
		    }
			else
			{
				++nIndex;
			}
			
		    if( nIndex >= getNumColumns() )
		    {
				nIndex = getNumColumns();
				bFindTabStop = true;
			}

		}
		
		return ( nIndex );
	}
	
	/**
	 * remove a tabstop
	 */
	void clearTabStop( int nCursorPosition )
	{
		// No range check: an index outside 0..131 throws.
		m_baTabStops[nCursorPosition] = false;
	}
	
	/**
	 * remove all tabstops
	 */
	void clearAllTabStops()
	{
		for( int index = 0; index < 132; index++ )
		{
			m_baTabStops[index] = false;	
		}
	}
	
	/**
	 * initialize tabstops
	 */
	void initTabStops()
	{
		// Stops are every 8 columns from 8 to 72 only, so on a 132-column screen a tab from column
		// 72 on goes to 132.
		m_baTabStops[8] = true;
		m_baTabStops[16] = true;
		m_baTabStops[24] = true;
		m_baTabStops[32] = true;
		m_baTabStops[40] = true;
		m_baTabStops[48] = true;
		m_baTabStops[56] = true;
		m_baTabStops[64] = true;
		m_baTabStops[72] = true;
	}
}
