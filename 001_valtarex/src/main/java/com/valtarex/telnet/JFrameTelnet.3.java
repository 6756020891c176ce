package com.valtarex.telnet;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.gui.InterfaceWindowManager;
import com.valtarex.lib.gui.dialogs.JDialogElapsedTime;
import com.valtarex.lib.gui.dialogs.JDialogLogin;
import com.valtarex.lib.interfaces.InterfaceViewer3;
import com.valtarex.lib.util.CachedCredentials;
import com.valtarex.lib.util.ResourceManager;
import com.valtarex.lib.util.UsernamePassword;
import com.valtarex.ssh2.SerialConsoleViewer;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.beans.PropertyVetoException;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class JFrameTelnet extends JFrame implements InterfaceWindowManager, ComponentListener
{
   static ResourceManager res = ResourceManager.getManager("com.valtarex.telnet.Res");
   public VideoTerminal videoTerminal1 = null;
   JFrame m_jfParent = null;
   private ThreadConnectionMonitor m_threadConnectionMonitor = null;
   public JButton JButtonPasteScreen = new JButton();
   public JMenuItem JMenuItemPaste = new JMenuItem();
   public boolean m_bFrameClosed = false;
   private boolean m_bConnectionFailure = false;
   protected boolean m_bUserCancel = false;
   boolean m_bPower = false;
   protected int USER_CANCELLED_OR_INFORMED = 0;
   private boolean m_bConnectionLost = false;
   String m_szNodeID = "";
   static String m_szAddress = "";
   int m_nTcpPort = 23;
   String m_szUnitType = "";
   public String m_szDefaultLoginScriptKey = "";
   private JDialogElapsedTime m_jdetStatus;
   public InterfaceViewer3 m_iv = null;
   static int m_nOperatingMode = -1;
   public TelnetSessionPropertiesLogin m_tspLogin = null;
   public static String m_szIntfViewer, m_szTitle, m_szServerName, m_szDeviceId, m_szCliAccessCharacter;
   public boolean m_bViewWindow = false;
   public boolean m_bTelnet = false;
   public UsernamePassword m_userCredentials = new UsernamePassword();
   public boolean m_bSubstituteStringsExist = false;
   DefaultLoginScript m_dlsScript;
   int m_nReturnValue = 0;
   public boolean m_bUseCacheCred = true;
   public boolean m_bCloseWindow = false;
   int m_nFrameWidth = 0;
   int m_nFrameHeight = 0;
   double m_dScaleX = 1;
   double m_dScaleY = 1;
   public boolean m_bHelp = true;
   boolean m_bFontOrPointSizeChange = false;
   int m_nInitialVTWHeight = 0;
   int m_nInitialVTWWidth = 0;
   boolean m_bDisplayResized = false;
   boolean m_bDsview3_x = false; // Set when SCV is launched through the SerialConsoleViewer constructor
   SerialConsoleViewer m_scv = null; // Keep a reference to the object which launched SCV. Used for maintaing hash table entries

   public JButton JButtonHelp = new JButton();
   public JLabel JLabelConsoleIcon = new JLabel();
   public JMenu JMenuHelp = new JMenu();
   public JMenuItem JMenuItemHelpAbout = new JMenuItem();


   void checkClipboard()
   {
      Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
      Transferable contents = clipboard.getContents(this);

      if (contents != null && contents.isDataFlavorSupported(DataFlavor.stringFlavor))
      {
         JButtonPasteScreen.setEnabled(true);
         JMenuItemPaste.setEnabled(true);
      }
      else
      {
         JButtonPasteScreen.setEnabled(false);
         JMenuItemPaste.setEnabled(false);
      }
   }
   
   /*
    *  (non-Javadoc)
    * @see java.awt.event.ComponentListener#componentResized(java.awt.event.ComponentEvent)
    */
   public void componentResized(ComponentEvent e)
   {
      // Auto-scaling runs only once the video is ready and no font or point-size change is in
      // progress; otherwise the terminal is just invalidated and repainted at its current zoom.
      if (videoTerminal1.getTelnetOptions().getAutoScale() && !m_bFontOrPointSizeChange && m_bVideoIsReady)
      {
         // The first non-zero frame size becomes the base that later sizes are measured against. A
         // zero size means the frame is not laid out yet, so the method returns without scaling.
         if (m_nFrameWidth == 0)
         {
            m_nFrameWidth = getSize().width;
            if (m_nFrameWidth == 0)
            {
               return;
            }
         }
         if (m_nFrameHeight == 0)
         {
            m_nFrameHeight = getSize().height;

            if (m_nFrameHeight == 0)
            {
               return;
            }
         }
         Dimension dimFrame = getSize();
         if (dimFrame.width != m_nFrameWidth)
         {
            // Shrinking gives 1 minus the fractional loss, and growing gives the plain ratio. Both
            // equal new width divided by base width: a base of 800 shrunk to 600 gives 1 - 200/800
            // = 0.75, and grown to 1000 gives 1.25.
            if (dimFrame.width < m_nFrameWidth)
            {
               int nDiff = m_nFrameWidth - dimFrame.width;
               m_dScaleX = (double) nDiff / m_nFrameWidth;
               m_dScaleX = 1 - m_dScaleX;
            }
            else
            {
               m_dScaleX = (double) dimFrame.width / m_nFrameWidth;
            }
         }
         // Same ratio for the height, measured against the recorded base height.
         if (dimFrame.height != m_nFrameHeight)
         {
            if (dimFrame.height < m_nFrameHeight)
            {
               int nDiff = m_nFrameHeight - dimFrame.height;
               m_dScaleY = (double) nDiff / m_nFrameHeight;
               m_dScaleY = 1 - m_dScaleY;
            }
            else
            {
               m_dScaleY = (double) dimFrame.height / m_nFrameHeight;
            }
         }

         if (dimFrame.width != m_nFrameWidth || dimFrame.height != m_nFrameHeight)
         {
            try
            {
               videoTerminal1.setZoom(m_dScaleX, m_dScaleY);
               m_bDisplayResized = true;
            }
            catch (PropertyVetoException ex)
            {
               ex.printStackTrace();
            }
         }
         // Back at the base size in normal (not maximized) state, the original terminal dimensions
         // are restored instead of being zoomed.
         if (dimFrame.width == m_nFrameWidth && dimFrame.height == m_nFrameHeight)
         {
            if (getExtendedState() == JFrame.NORMAL)
            {
               restoreDimensions();
            }
         }
         // The scale factors are reset to 1 after every pass. An axis whose size did not change
         // therefore zooms at 1 on the next resize.
         videoTerminal1.m_threadRepaintTimer.m_bRepaint = true;
         m_dScaleX = 1;
         m_dScaleY = 1;
      }
      else
      {
         videoTerminal1.invalidate();
         videoTerminal1.repaint();
      }
   }
   public void componentMoved(ComponentEvent e)
   {
   }
   public void componentShown(ComponentEvent e)
   {
   }
   public void componentHidden(ComponentEvent e)
   {
   }

   /**
    * Constructor built for SCV when launched by a SerialConsoleViewer
    * @param scv - The SerialConsoleViewer which launched this frame
    * @param szCCMAddress - IP address to connect to
    * @param nPort  - TCP port to connect to
    * @param szTitle - The String to be displayed at the top of the frame
    * @param szDeviceId - Id of the device
    * @param bPower - Indicates whether power options must be displayed
    * @param intfViewer - Interface viewer to use; a standalone one is loaded when null
    * @throws ExceptionConstructorFailed
    */
   public JFrameTelnet(SerialConsoleViewer scv, String szCCMAddress, int nPort, String szTitle, String szDeviceId, boolean bPower, InterfaceViewer3 intfViewer) throws ExceptionConstructorFailed
   {
      // Chained first so the common initialisation runs before the fields below are set. This
      // constructor marks the frame as launched by a SerialConsoleViewer and hides help.
      this(bPower);
      m_scv = scv;
      m_bDsview3_x = true;
      m_bHelp = false;
      Trace.logInfo("JFrameTelnet", "CPS ADDRESS=" + szCCMAddress + " Port=" + nPort + " DeviceID=" + szDeviceId + " InterfaceViewer=" + intfViewer);
      m_szTitle = szTitle;
      // The address is a static field, so it is shared by every instance, as are the title and
      // device id.
      m_szAddress = szCCMAddress;
      m_nTcpPort = nPort;
      m_iv = intfViewer;
      m_szDeviceId = szDeviceId;
      m_bPower = bPower;

      // An empty or whitespace-only address or a non-positive port fails construction before any
      // viewer is loaded.
      if (m_szAddress == null || m_szAddress.trim().length() < 1)
      {
         throw new ExceptionConstructorFailed("Invalid IP Address");
      }
      if (m_nTcpPort <= 0)
      {
         throw new ExceptionConstructorFailed("Invalid TCP port number");
      }
      // A null viewer falls back to a standalone TelnetOptionsSA. Failure to build it is rethrown
      // as a construction failure carrying the same message.
      if (m_iv == null)
      {
         Trace.logInfo("JFrameTelnet", "Unable to load InterfaceViewer specified");
         Trace.logInfo("JFrameTelnet", "Constructor() is loading standalone interface viewer");
         try
         {
            m_iv = (InterfaceViewer3) new TelnetOptionsSA(m_szAddress, m_nTcpPort);
         }
         catch (Exception exc)
         {
            Trace.logError("JFrameTelnet", "Contructor is unable to load the Interface Viewer", exc);
            throw new ExceptionConstructorFailed(exc.getMessage());
         }
      }
   }

   /**
    * Constructor with the parameters.
    * @param jfParent
    * @param szAddress
    * @param nTcpPort
    * @param szServerName
    * @param szDeviceId
    * @param szUnitType
    * @param szInterfaceViewer
    * @param szDefaultLoginScriptKey
    * @param szCliAccessCharacter
    * @param bViewWindow
    * @param bTelnet
    * @param jdetStatus
    * @throws ExceptionConstructorFailed
    */
   public JFrameTelnet(Frame jfParent, String szAddress, int nTcpPort, String szServerName, String szDeviceId, String szUnitType, String szInterfaceViewer, String szDefaultLoginScriptKey, String szCliAccessCharacter, boolean bViewWindow, boolean bTelnet, JDialogElapsedTime jdetStatus) throws ExceptionConstructorFailed
   {
      // The status dialog cancel listener is registered before validation. A cancel at any later
      // point sets m_bUserCancel and wakes any thread waiting on this frame's monitor.
      this(false);
      Trace.logInfo("JFrameTelnet", "Constructor Args: " + szAddress + " " + nTcpPort + " " + szServerName + " " + szDeviceId + " " + szUnitType + " " + szInterfaceViewer + " " + szCliAccessCharacter + " " + bViewWindow + " " + bTelnet);
      m_jfParent = (JFrame) jfParent;
      m_szAddress = szAddress;
      m_nTcpPort = nTcpPort;
      m_szServerName = szServerName;
      m_szDeviceId = szDeviceId;
      m_szUnitType = szUnitType;
      m_szIntfViewer = szInterfaceViewer;
      m_szDefaultLoginScriptKey = szDefaultLoginScriptKey;
      m_szCliAccessCharacter = szCliAccessCharacter;
      m_bViewWindow = bViewWindow;
      m_bTelnet = bTelnet;
      m_jdetStatus = jdetStatus;
      m_szNodeID = szDeviceId;

      if (m_jdetStatus != null)
      {
         m_jdetStatus.setEnableCancelButton(true);
         m_jdetStatus.addListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent ae)
            {
               m_jdetStatus.setVisible(false);
               Trace.logInfo("JFrameTelnet", "JFrameTelnet - user cancelled from elapsed dialog");
               m_bUserCancel = true;
               if (m_bViewWindow)
                  notifyObservers(1);
               showStatusDialog(false);
               // Wakes a thread blocked in startSerialConsoleViewer waiting for the connection
               // monitor, so a cancel does not leave it blocked.
               synchronized (JFrameTelnet.this)
               {
                  try
                  {
                     JFrameTelnet.this.notifyAll();
                  }
                  catch (Exception e)
                  {
                  }
               }
               if (!m_bViewWindow)
               {
                  stopSerialConsoleViewer();
               }
            }
         });
      }
      // The status dialog is shown before the arguments are checked, so it is already visible if a
      // check below throws.
      showStatusDialog(true);
      if (m_szAddress == null || m_szAddress.trim().length() < 1)
      {
         throw new ExceptionConstructorFailed("Invalid IP Address");
      }
      if (m_nTcpPort <= 0)
      {
         throw new ExceptionConstructorFailed("Invalid TCP port number");
      }
      if (m_szServerName == null || m_szServerName.trim().length() < 1)
      {
         throw new ExceptionConstructorFailed("Invalid Server Name");
      }
      if (m_szDeviceId == null || m_szDeviceId.trim().length() < 1)
      {
         throw new ExceptionConstructorFailed("Invalid Device Id");
      }
      if (m_szUnitType == null || m_szUnitType.trim().length() < 1)
      {
         throw new ExceptionConstructorFailed("Invalid Unit Type");
      }
      // A login script object is created for any non-null key, including an empty one. Whether it
      // is used is decided later in startSerialConsoleViewer.
      if (m_szDefaultLoginScriptKey != null)
      {
         m_dlsScript = new DefaultLoginScript();
      }
      try
      {
         // Naming TelnetOptionsSA itself is treated like a load failure. It is then built with the
         // address and port by the fallback below rather than through a no-argument instance.
         Class cl = Class.forName(m_szIntfViewer);
         if (cl.getName().compareTo("com.valtarex.telnet.TelnetOptionsSA") == 0)
            throw new Exception();

         m_iv = (InterfaceViewer3) cl.newInstance();
      }
      catch (Exception ex)
      {
         Trace.logInfo("JFrameTelnet", "Unable to load InterfaceViewer specified");
         Trace.logInfo("JFrameTelnet", "Constructor() is loading standalone interface viewer");
         try
         {
            m_iv = (InterfaceViewer3) new TelnetOptionsSA(m_szAddress, m_nTcpPort);
         }
         catch (Exception exc)
         {
            Trace.logError("JFrameTelnet", "Contructor is unable to load the Interface Viewer", exc);
            throw new ExceptionConstructorFailed(exc.getMessage());
         }
      }
   }
   /**
    * Runs the session on the calling thread and returns only after the connection monitor thread
    * ends. On cancel it returns early with USER_CANCELLED_OR_INFORMED (0). Every exit resets the
    * parent's cursor to the default.
    */
   public int startSerialConsoleViewer(boolean bUseCacheCred) throws ExceptionRequestFailed
   {
      Trace.logInfo("JFrameTelnet", "startSerialConsoleViewer() initializing video terminal");
      m_bUseCacheCred = bUseCacheCred;
      m_nOperatingMode = 4;
      /*
       * If the status dialog was cancelled already we exit with an operator
       * cancelled status
       */
      if (m_bUserCancel)
      {
         Trace.logInfo("JFrameTelnet", "startSerialConsoleViewer() Cancel button detected. Exiting SCV with 0 status");
         showStatusDialog(false);
         if (m_jfParent != null)
         {
            m_jfParent.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
         }

         return (USER_CANCELLED_OR_INFORMED);
      }
      // m_tspLogin is dereferenced below without a null check, so this call is expected to set it.
      initializeVideoTerminal(m_szDeviceId);
      m_bSubstituteStringsExist = foundSubstituteStrings();
      // An explicit title takes precedence. Otherwise the server name is used, or the address when
      // no server name was given.
      if (m_szTitle == null || m_szTitle.length() == 0)
      {
         if (m_szServerName == null)
         {
            setTitle(m_szAddress + " - " + m_nTcpPort + " - " + getProductName());
         }
         else
         {
            setTitle(m_szServerName + " - " + m_nTcpPort + " - " + getProductName());
         }
      }
      else
      {
         setTitle(m_szTitle);
      }

      // Setting an ImageIcon for the SCV/Telnet window
		ImageIcon image = new ImageIcon( JFrameTelnet.class.getResource("images/telnet16.gif") ); 
		try {
		    try {
		        Class classBranding = Class.forName( "com.valtarex.avworks.services.AVWorksBranding" );
		        Class[] aclassGetImage = { String.class, ImageIcon.class };
		        Method methodGetImage = classBranding.getMethod( "getImage", aclassGetImage );
		        Object[] aoGetImageArguments = null;
		        if (m_bTelnet == true)
		        // A Telnet request
		        	aoGetImageArguments = new Object[] { new String("telnetApplicationIcon"), image };
		        else
		        // A SerialConsoleViewer request
		       	aoGetImageArguments = new Object[] { new String("scvApplicationIcon"), image };
		        image = (ImageIcon) methodGetImage.invoke( null, aoGetImageArguments );
		    }
		    catch ( Exception ex ) {
		    	// Use default image if branding is unavailable
		    	image = new ImageIcon( JFrameTelnet.class.getResource("images/telnet16.gif") );  			
		    }
		}
		catch ( Exception ex ) {
			Trace.logError("JFrameTelnet", "startSerialConsoleViewer() - Could not find Branding class. Using default image", ex);
		}
		setIconImage(image.getImage());

	   // The frame is shown at once when it is a view window or auto-login is off. With auto-login
	   // the status dialog stays up while the login runs.
	   if (m_bViewWindow || !m_tspLogin.getAutoLogin())
		{
			Trace.logInfo("JFrameTelnet", "startSerialConsoleViewer() Setting the Frame Visible");
			pack();
			setVisible(true);

			if (m_tspLogin.getAutoLogin())
				showStatusDialog(true);
			else
				showStatusDialog(false);
		}
      // The operator is prompted only when a login script key is set, substitute strings were
      // found, and auto-login is on. The prompt appears when no username is cached (and no cancel
      // has happened) or when caching is disabled. Otherwise the cached credentials are used.
      if (m_szDefaultLoginScriptKey != null && m_szDefaultLoginScriptKey.length() != 0 && m_bSubstituteStringsExist && m_tspLogin.getAutoLogin())
      {
         if (CachedCredentials.getUsername().length() == 0 && !m_bUserCancel || bUseCacheCred == false)
         {
            try
            {
               showStatusDialog(false);
               // m_jdetStatus is dereferenced here, so this path requires a status dialog to
               // exist.
               if (m_jdetStatus.checkCancelButton())
               {
                  if (m_jfParent != null)
                     m_jfParent.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                  return (USER_CANCELLED_OR_INFORMED);
               }
               // A cancelled prompt throws when this is not a view window. The catch then marks
               // the cancel and returns 0.
               promptOperator("");
               showStatusDialog(true);
            }
            catch (Exception e)
            {
               Trace.logError("JFrameTelnet", "startSerialConsoleViewer() - Operator cancelled user-login prompt", e);
               m_bUserCancel = true;
               showStatusDialog(false);
               if (m_jfParent != null)
                  m_jfParent.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
               return (USER_CANCELLED_OR_INFORMED);
            }
         }
         else
         {
            m_userCredentials = CachedCredentials.getCredentials();
         }
      }

      JMenuItemHelpAbout.setText(res.getString("JFrameTelnet_About") + " " + getProductName());
      JMenuHelp.setVisible(true);
      JButtonHelp.setVisible(true);
      JLabelConsoleIcon.setVisible(true);
      // Check again if user cancelled when the login dialog appears as the very first window for SCV 
      if (m_bUserCancel)
      {
         Trace.logInfo("JFrameTelnet", "startSerialConsoleViewer() Cancel button detected. Exiting SCV with 0 status");
         showStatusDialog(false);
         if (m_jfParent != null)
         {
            m_jfParent.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
         }

         return (USER_CANCELLED_OR_INFORMED);
      }

      /*
       * start the thread instantiation regardless if we are viewer or connection
       */

	  startTelnetThread(m_szAddress, m_nTcpPort);
      
      // Blocks until notified, either by the cancel listener or by code that creates the
      // connection monitor. The null check skips the wait when the monitor already exists.
      synchronized (JFrameTelnet.this)
      {
         if (m_threadConnectionMonitor == null)
         {
            try
            {
               this.wait();
            } 
            catch (Exception e)
            {
               e.printStackTrace();
            }
         }
      }
      if (m_bTelnet)
      {
         pack();
         setVisible(true);
  showStatusDialog(false);
       }

      // This is set only after the frame is registered, so componentResized does no auto-scaling
      // until here.
      isVideoTerminalBuilt();
      registerWithWindowManager();
      m_bVideoIsReady = true;
      /*
       * Wait for the connection monitor thread to finish
       */
      if (!m_bConnectionFailure && !m_bUserCancel)
      {
         try
         {
            m_threadConnectionMonitor.join();
         }
         catch (InterruptedException ie)
         {
            Trace.logError("JFrameTelnet", "startSerialConsoleViewer() - InterruptedException Occurred", ie);
         }
      }
      else
      {
         m_nReturnValue = 0;
      }
      Trace.logInfo("JFrameTelnet", new StringBuffer("startSerialConsoleViewer() exiting with return value of ").append(m_nReturnValue).toString());
      if (m_jfParent != null)
      {
         m_jfParent.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      }
      return (m_nReturnValue);
   }
   public boolean m_bVideoIsReady = false;

   void isVideoTerminalBuilt()
   {
      // Polls every second on a separate thread until the terminal has a non-zero width, then
      // records the initial terminal size without blocking the caller.
      Thread threadVTB = new Thread(new Runnable()
      {
         public void run()
         {
            m_nInitialVTWWidth = videoTerminal1.getSize().width;
            m_nInitialVTWHeight = videoTerminal1.getSize().height;

            while (m_nInitialVTWWidth == 0)
            {
               try
               {
                  Thread.sleep(1000);
                  m_nInitialVTWWidth = videoTerminal1.getSize().width;
                  m_nInitialVTWHeight = videoTerminal1.getSize().height;
               }
               catch (InterruptedException ex)
               {
                  ex.printStackTrace();
               }
            }
         }
      });
      threadVTB.start();
   }

   /**
    * Does nothing without a status dialog. Hiding disposes the dialog, and after a user cancel it
    * first stops auto-login and the default login timer.
    */
   public void showStatusDialog(boolean bStatus)
   {
      if (m_jdetStatus != null)
      {
         if (!bStatus)
         {
            Trace.logInfo("JFrameTelnet", "showStatusDialog() hiding Status Dialog");

            if(m_bUserCancel)
            {
                videoTerminal1.m_bAutoLoginInProgress = false;
                videoTerminal1.setDefaultLoginTimer(false);
                if (m_bViewWindow)
                	notifyObservers(1);
            }
            m_jdetStatus.dispose();
         }
         else
         {
            Trace.logInfo("JFrameTelnet", "showStatusDialog() displaying Status Dialog");
            m_jdetStatus.setTitle(res.getString("JFrameTelnet_Please_Wait"));
            Object[] oaArgs =
            { m_szServerName};
            m_jdetStatus.setMessage(MessageFormat.format(res.getString("JFrameTelnet_Connecting_to"), oaArgs));
            m_jdetStatus.setVisible(bStatus);
            m_jdetStatus.toFront();
         }
      }
   }
   /**
    * An empty title is replaced with the localized user-login title. The modal dialog fills
    * m_userCredentials. Cancelling sets m_bUserCancel and stops the login timer, and it throws
    * only when this is not a view window.
    */
   void promptOperator(String szTitle) throws Exception
   {
      if (szTitle.length() == 0)
         szTitle = res.getString("JFrameTelnet_User_Login");
      try
      {
         JDialogLogin dlg = new JDialogLogin(m_jfParent, szTitle, m_userCredentials);
         dlg.setModal(true);
         dlg.setVisible(true);

         if (!dlg.wasOkPressed())
         {
            m_bUserCancel = true;
            if (m_bViewWindow)
               notifyObservers(1);
               videoTerminal1.setDefaultLoginTimer(false);
               if (!m_bViewWindow)
            	   throw new ExceptionRequestFailed("User cancelled login dialog");
         }

      }
      catch (ExceptionConstructorFailed ex)
      {
         Trace.logError("JFrameTelnet", ex.getMessage());
         throw new ExceptionRequestFailed("Login dialog constructor failed");
      }
   }

   /**
    * Closes the frame, fires the window closing event and removes this
    * device from the session table of the launching SerialConsoleViewer.
    */
   public void stopSerialConsoleViewer()
   {
      Trace.logInfo("JFrameTelnet", "StopSerialConsoleViewer() called");

      // Once m_bCloseWindow is set, further calls return without closing again.
      if (m_bCloseWindow == true)
         return;

      closeFrame();
      fireWindowClosingEvent();
      
      // Remove this device from cache hashtable
		if (m_scv != null)
			SerialConsoleViewer.m_hSessions.remove(m_szDeviceId);

   }

   /**
    * Returns the status of the telnet connection and the associated frame.
    * 
    * @return true, if the frame is open and the connection was not lost;
    *         false, if the frame is closed or the connection was lost
    */
   public boolean getScvStatus()
   {
      boolean bStatus = true;

      if (m_bFrameClosed)
      {
         bStatus = false;
      }
      if (m_bConnectionLost)
      {
         bStatus = false;
      }
      return (bStatus);
   }
}
