package com.valtarex.telnet;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.util.OS;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.text.Keymap;

/**
* <p><b><i>For internal use only.</i></b></p>
* <p><i>TelnetSessionManager may be used for managing telnet sessions.
* Please note that TelnetSessionManager keeps its own list of sessions
* in the order they were added. You may have to get a list and then
* iterate.</i></p>
*
*/
public class TelnetSessionManager
{
  /**
  * <p><i>m_vTelnetSessions is used to contain ActiveTelnetSession objects,
  * one for each active session.</i></p>
  */
  private static Vector m_vTelnetSessions = new Vector();
  
  
  
  
  
  /**
  * <p><i>m_bInitialized is set true once startup has completed and reset
  * to false by shutdown.</i></p>
  */
  private static boolean m_bInitialized = false;
  
  
  
  
  
  /**
  * <p><i>m_bWaitForWindowClosedEvent is used to indicate if the
  * TelnetSessionManager should wait for a windowClosed event or a
  * windowClosing event. Set true if wait for windowClosed, set false if
  * wait for windowClosing.</i></p>
  */
  private static boolean m_bWaitForWindowClosedEvent = false;
  
  
  
  
  
  /**
  * <p><i>startup must be called once per application.</i></p>
  */
  public static void startup()
  {
    // A second call logs and returns without redoing the look-and-feel or keymap steps, so startup
    // is idempotent until shutdown resets the flag.
    if (m_bInitialized)
    {
      // *****this should never happen but if it does, just exit
      Trace.logInfo
      (
        "TelnetSessionManager.startup()",
        "startup was already called, exiting immediately"
      );
      return;
    }
    
    // *****set up logging to a file if a trace.log file exists
    File file = new File("trace.log");
    // File logging is switched on only when a file named trace.log already exists in the working
    // directory; its absence leaves Trace at its default behaviour.
    if (file.exists())
    {
      Properties p = new Properties();
      p.setProperty("LogToFile", "TRUE");
      Trace.startLogging(p);
    }
    
    Trace.logInfo("TelnetSessionManager.startup()", "entered");
    
    // Any failure to set the look and feel is logged and ignored, so startup still continues to
    // the keymap step and still marks itself initialized.
    try
    {
      Trace.logInfo
      (
        "TelnetSessionManager.startup()",
        "about to set the Windows Look and Feel"
      );
      
      // Windows hosts get the Windows look and feel; every other platform falls back to Metal by
      // class name.
      if (OS.isWindows())
      {
        Trace.logInfo
        (
          "TelnetSessionManager.startup()",
          "setLookAndFeel=UIManager.getSystemLookAndFeelClassName()"
        );
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
      }
      else
      {
        Trace.logInfo
        (
          "TelnetSessionManager.startup()",
          "setLookAndFeel=javax.swing.plaf.metal.MetalLookAndFeel"
        );
        UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
      }
      
      // This message is logged on success for either branch, including the Metal one.
      Trace.logInfo("TelnetSessionManager.startup()", "successfully set the Windows Look and Feel");
    }
    catch (Exception ex)
    {
      Trace.logError("TelnetSessionManager.startup()", "failed to set the Windows Look and Feel");
    }
    
    // *****code below removes the Enter and Escape key bindings from the
    //     shared text field keymap
    
    // dummy JTextField object which is used to obtain the keymap
    JTextField jtf = new JTextField();
    
    
    KeyStroke ksEnter = KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_ENTER, 0);
    KeyStroke ksEscape = KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_ESCAPE, 0);
    
    // The keymap obtained from a text field is the shared default keymap, so removing bindings
    // here affects every JTextField created afterwards, not just this throwaway instance.
    Keymap keymap = jtf.getKeymap();
    // With Enter and Escape unbound, text fields no longer consume these keys through the keymap,
    // leaving them free for other handlers.
    keymap.removeKeyStrokeBinding(ksEnter);
    keymap.removeKeyStrokeBinding(ksEscape);
    
    
    // Set only after all steps run; an exception escaping the keymap code would leave the manager
    // uninitialized so a later startup call would retry.
    m_bInitialized = true;
    Trace.logInfo("TelnetSessionManager.startup()", "complete will exit now");
} // end of startup
  
  
  
  
  
  
  public static int getNumberActive()
  /**
  * <p><i>Used to query how many sessions are active.</i></p>
  *
  * @return an int which is the number of sessions
  */
  {
    // The size is read without locking the vector, so the count can change before the caller uses
    // it.
    Trace.logInfo("TelnetSessionManager.getNumberActive()", "entered, number active=" + m_vTelnetSessions.size());
    return m_vTelnetSessions.size();
  } // end of getNumberActive
  
  
  
  
  
  
  /**
   * Indexes follow insertion order, which shifts when a session closes; looping 0 to
   * getNumberActive()-1 can therefore miss or skip entries if sessions open or close during the
   * loop.
   */
  public static String getActiveSession(int nSessionNumber)
  /**
  * <p><i>Used to retrieve the node ID of an active session.</i></p>
  *
  * <p><i>Sessions should be retrieved via a loop in the order of
  * 0 to getNumberActive()-1.</i></p>
  *
  * <p><i>Note that if there are no sessions active, or the session number is
  * invalid, getActiveSession returns the empty string.</i></p>
  *
  * @param nSessionNumber identifies which session is being requested
  *
  * @return String which contains the node ID of the specified session
  *
  * @see #getNumberActive
  */
  {
    Trace.logInfo
    (
      "TelnetSessionManager.getAtiveSession()",
      "entered, requested session number=" + nSessionNumber
    );
    
    // *****synchronizing on vector
    synchronized (m_vTelnetSessions)
    {
      // An empty list and an out-of-range index both yield the empty string, so callers cannot
      // tell the two cases apart.
      if (m_vTelnetSessions.isEmpty())
      {
        Trace.logInfo
        (
          "TelnetSessionManager.getAtiveSession()",
          "there are not any active sessions"
        );
        return "";
      }
      
      Trace.logInfo
      (
        "TelnetSessionManager.getAtiveSession()",
        "number of active sessions=" + m_vTelnetSessions.size()
      );
      
      // Valid range is 0 through size()-1; e.g. with 3 sessions, 3 and -1 both return "".
      if ((nSessionNumber < 0) || (nSessionNumber >= m_vTelnetSessions.size()))
      {
        Trace.logInfo("TelnetSessionManager.getAtiveSession()", "the session number is invalid");
        return "";
      }
      else
      {
        ActiveTelnetSession ats = (ActiveTelnetSession)m_vTelnetSessions.elementAt(nSessionNumber);
        Trace.logInfo
        (
          "TelnetSessionManager.getAtiveSession()",
          "returning node ID=" + ats.m_szNodeID + " for session number=" + nSessionNumber
        );
        return ats.m_szNodeID;
      }
    }
  } // end of getActiveSession
  
  
  
  
  
  
  /**
   * Holding the vector lock for the whole copy gives a consistent snapshot; the returned array is
   * independent of later additions or removals.
   */
  public static String[] getActiveList()
  /**
  * <p>Used to retrieve an array which contains all the node IDs of active
  * sessions.</p>
  *
  * <p>Note that if there are no active sessions, getActiveList returns
  * an array of length 0 (which contains no elements);</p>
  *
  * <p><i>Note that this method may be preferable to getActiveSession
  * because synchronization is performed for the shortest possible
  * time.</i></p>
  *
  * @return String[] which contains a list of active node IDs.
  *
  * @see #getNumberActive
  * @see #getActiveSession
  */
  {
    // This size is read before taking the lock and may differ from the length of the array
    // actually returned.
    Trace.logInfo("TelnetSessionManager.getAtiveList()", "entered, number active=" + m_vTelnetSessions.size());
    
    // *****synchronizing on vector
    synchronized (m_vTelnetSessions)
    {
      String[] aszActiveList = new String[m_vTelnetSessions.size()];
      ActiveTelnetSession ats;
      
      for (int nIndex = 0; nIndex < m_vTelnetSessions.size(); nIndex++)
      {
        ats = (ActiveTelnetSession)m_vTelnetSessions.elementAt(nIndex);
        aszActiveList[nIndex] = ats.m_szNodeID;
      }
      
      return aszActiveList;
    }
  } // end of getActiveList
  
  
  
  
  
  
  /**
   * Null and empty IDs are treated as never active rather than throwing.
   */
  public static boolean isActive(String szNodeID)
  /**
  * <p><i>Tests if a session is already active for a node.</i></p>
  *
  * <p><i>This is an internal method generally used before starting
  * a new session.</i></p>
  *
  * @param szNodeID String which contains the node ID of the requested
  *                 session.
  *
  * @return boolean which is true if a session is already active
  *         for the specified node ID; otherwise the method returns false.
  */
  {
    Trace.logInfo("TelnetSessionManager.isActive()", "entered");
    
    // *****validate szNodeID argument
    if (szNodeID == null)
    {
      Trace.logInfo("TelnetSessionManager.isActive()", "illegal node ID of null was passed in");
      return false;
    }
    
    if (szNodeID.length() == 0)
    {
      Trace.logInfo("TelnetSessionManager.isActive()", "illegal node ID with 0 length was passed in");
      return false;
    }
    
    Trace.logInfo("TelnetSessionManager.isActive()", "now searching to see if there is an active session for " + szNodeID);
    
    ActiveTelnetSession ats;
    
    // *****synchronizing on vector
    synchronized (m_vTelnetSessions)
    {
      for (int nIndex = 0; nIndex < m_vTelnetSessions.size(); nIndex++)
      {
        ats = (ActiveTelnetSession)m_vTelnetSessions.elementAt(nIndex);
        // Matching is exact and case-sensitive; duplicates are not prevented elsewhere, and the
        // first match is enough.
        if (szNodeID.equals(ats.m_szNodeID))
        {
          Trace.logInfo("TelnetSessionManager.isActive()", "a session is active for " + szNodeID);
          return true;
        }
      } // end of for (int nIndex = 0; nIndex < m_vTelnetSessions.size(); nIndex+
      
      Trace.logInfo("TelnetSessionManager.isActive()", "a session is not active for " + szNodeID);
      return false;
    }
  } // end of isActive
  
  
  
  
  
  
  /**
   * Null or empty IDs and unknown IDs are silent no-ops apart from a trace message.
   */
  public static void toFront(String szNodeID)
  /**
  * <p><i>Used to invoke the toFront and requestFocus methods for
  * an existing telnet session.</i></p>
  *
  * <p><i>If the telnet window is iconified, it is deiconified.</i></p>
  *
  * @param szNodeID identifies the telnet session
  */
  {
    Trace.logInfo("TelnetSessionManager.toFront()", "entered");
    
    
    // *****if nodeID is invalid, exit immediately
    if (szNodeID == null)
    {
      Trace.logInfo("TelnetSessionManager.toFront()", "illegal node ID of null was passed in");
      return;
    }
    
    if (szNodeID.length() == 0)
    {
      Trace.logInfo("TelnetSessionManager.toFront()", "illegal node ID with 0 length was passed in");
      return;
    }
    
    Trace.logInfo("TelnetSessionManager.toFront()", "now searching for the session for " + szNodeID);
    
    // *****synchronizing on vector
    synchronized (m_vTelnetSessions)
    {
      ActiveTelnetSession ats;
      for (int nIndex = 0; nIndex < m_vTelnetSessions.size(); nIndex++)
      {
        ats = (ActiveTelnetSession)m_vTelnetSessions.elementAt(nIndex);
        if (szNodeID.equals(ats.m_szNodeID))
        {
          Trace.logInfo
          (
            "TelnetSessionManager.toFront()",
            "found a session for " + szNodeID + " will bring to front"
          );
          
          // *****if iconified, deiconify
          if (ats.m_jft.getState() == Frame.ICONIFIED)
          {
            ats.m_jft.setState(Frame.NORMAL);
          }
          
          // These frame calls run on the caller's thread while holding the vector lock; only the
          // first session with the given ID is brought forward.
          ats.m_jft.toFront();
          ats.m_jft.requestFocus();
          return;
        } // end of if (szNodeID.equals(ats.m_szNodeID))
      } // end of for (int nIndex = 0; nIndex < m_vTelnetSessions.size(); nIndex++)
    }
    
    Trace.logInfo("TelnetSessionManager.toFront()", "did not find a session for " + szNodeID);
  } // end of toFront
  
  
  
  
  
  
  /**
   * Only the four string arguments are checked for null or empty here; the numeric ports and
   * random numbers are passed through unchecked to JFrameTelnet.
   */
  public static void startTelnet
  (
    String szNodeID,
    String szNodename,
    String szAddress,
    int nTcpPort,
    int nNodePhysicalPort,
    int nClientRandomNumber,
    int nDeviceRandomNumber,
    String szUsername
  )
  /**
  * <p><i>Starts a new session in its own thread.</i></p>
  *
  * <p><i>All parameters must be "valid" (to be determined by the called method).</i></p>
  *
  * @param nNodePhysicalPort is the virtual cable number
  * @param szUsername is the name of the user logged in on the client
  * @param nClientRandomNumber identifies the random number of this client
  *
  * @see #startup()
  */
  {
    Trace.logInfo("TelnetSessionManager.startTelnet()", "entered");
    Trace.logInfo("TelnetSessionManager.startTelnet()", "about to validate arguments");
    
    if ((szNodeID == null) || (szNodeID.length() == 0))
    {
      Trace.logInfo("TelnetSessionManager.startTelnet()", "illegal szNodeID parameter");
      return;
    }
    
    if ((szNodename == null) || (szNodename.length() == 0))
    {
      Trace.logInfo("TelnetSessionManager.startTelnet()", "illegal szNodename parameter");
      return;
    }
    
    if ((szAddress == null) || (szAddress.length() == 0))
    {
      Trace.logInfo("TelnetSessionManager.startTelnet()", "illegal szAddress parameter");
      return;
    }
    
    if ((szUsername == null) || (szUsername.length() == 0))
    {
      Trace.logInfo("TelnetSessionManager.startTelnet()", "illegal szUsername parameter");
      return;
    }
    
    Trace.logInfo("TelnetSessionManager.startTelnet()", "argument validation passed");
    Trace.logInfo("TelnetSessionManager.startTelnet()", "about to create final copies of arguments");
    
    // Anonymous inner classes can only capture final locals, hence these copies of the parameters.
    final String szNodeIDFinal = szNodeID;
    final String szNodenameFinal = szNodename;
    final String szAddressFinal = szAddress;
    final int nTcpPortFinal = nTcpPort;
    final int nNodePhysicalPortFinal = nNodePhysicalPort;
    final int nClientRandomNumberFinal = nClientRandomNumber;
    final int nDeviceRandomNumberFinal = nDeviceRandomNumber;
    final String szUsernameFinal = szUsername;
    
    Trace.logInfo("TelnetSessionManager.startTelnet()", "about to create an anonymous thread");
    
    // Construction runs on a new thread so the caller returns at once; failures are reported only
    // through the trace log, never to the caller.
    final Thread threadLaunchTelnet
    = new Thread
    (
      new Runnable()
      {
        /**
        * <p><i>Run method for the anonymous thread.</i></p>
        */
        public void run()
        {
          try
          {
            // *****trace all arguments at the beginning of the thread
            Trace.logInfo
            (
              "TelnetSessionManager.startTelnet()",
              "in anonymous thread, about to construct JFrameTelnet with the following arguments***" +
              "   node ID=" + szNodeIDFinal +
              "***   node name=" + szNodenameFinal +
              "***   node address=" + szAddressFinal +
              "***   node physical port=" + nNodePhysicalPortFinal +
              "***   TCP port=" + nTcpPortFinal +
              "***   client random number=" + nClientRandomNumberFinal +
              "***   device random number=" + nDeviceRandomNumberFinal +
              "***   user name =" + szUsernameFinal
            );
            
            // *****create a JFrameTelnet
            JFrameTelnet jft
            = new JFrameTelnet
            (
              szNodeIDFinal,
              szNodenameFinal,
              szAddressFinal,
              nTcpPortFinal,
              nNodePhysicalPortFinal,
              nClientRandomNumberFinal,
              nDeviceRandomNumberFinal,
              szUsernameFinal
            );
            
            Trace.logInfo
            (
              "TelnetSessionManager.startTelnet()",
              "in anonymous thread JFrameTelnet was successfully constructed"
            );
            
            // *****set to front and requestFocus
            jft.toFront();
            // The session is registered only after the frame is built and raised, so isActive
            // returns false during construction and two rapid calls for the same node can both
            // open a window.
            jft.requestFocus();
            
            // *****create an ActiveTelnetSession (which adds itself to active list
            new ActiveTelnetSession(jft, szNodeIDFinal);
          } // end of try
          catch (ExceptionConstructorFailed ex)
          {
            Trace.logError
            (
              "TelnetSessionManager.startTelnet()",
              "caught ExceptionConstructorFailed " + ex.getMessage()
            );
          }
        }
      }
    ); // end of definition of anonymous thread
    
    Trace.logInfo
    (
      "TelnetSessionManager.startTelnet()",
      "about to start an anonymous thread to construct JFrameTelnet"
    );
    
    // *****start thread
    threadLaunchTelnet.start();
  } // end of startTelnet
  
  
  
  
  
  
  /**
   * The node ID is the address itself, so isActive and toFront must be called with the address to
   * find this session.
   */
  public static void startTelnet(
                                 String szAddress,
                                 int nTcpPort)
  /**
  * <p><i>Starts a new session in its own thread using raw data. Use this
  * method for starting a new session directly (for example from a batch file)
  * without connecting it to other objects such as nodes or devices.</i></p>
  *
  * <p><i>All parameters must be "valid" (to be determined by the called method).</i></p>
  *
  * <p><i>Note that the node ID is set to equal the host address.</i></p>
  *
  * @param szAddress is the node address
  * @param nTcpPort is the telnet port
  *
  * @see #startup()
  */
  {
    Trace.logInfo("TelnetSessionManager.startTelnet()", "entered");
    Trace.logInfo("TelnetSessionManager.startTelnet()", "about to validate arguments");
    
    // *****validate parameters
    if ((szAddress == null) || (szAddress.length() == 0))
    {
      Trace.logInfo("TelnetSessionManager.startTelnet()", "illegal szAddress parameter");
      return;
    }
    
    Trace.logInfo("TelnetSessionManager.startTelnet()", "argument validation passed");
    Trace.logInfo("TelnetSessionManager.startTelnet()", "about to create final copies of arguments");
    
    // The port is not validated; only a null or empty address is rejected.
    final String szAddressFinal = szAddress;
    final int nTcpPortFinal = nTcpPort;
    // *****default the node ID to address
    final String szNodeIDFinal = szAddressFinal;
    
    Trace.logInfo("TelnetSessionManager.startTelnet()", "about to create an anonymous thread");
    
    final Thread threadLaunchTelnet
    = new Thread
    (
      new Runnable()
      {
        /**
        * <p><i>Run method for the anonymous thread.</i></p>
        */
        public void run()
        {
          try
          {
            // *****trace all arguments at the beginning of the thread
            Trace.logInfo
            (
              "TelnetSessionManager.startTelnet()",
              "in anonymous thread, about to construct JFrameTelnet with the following arguments***" +
              "   node address=" + szAddressFinal +
              "***   TCP port=" + nTcpPortFinal
            );
            
            // *****create a JFrameTelnet
            JFrameTelnet jft
            = new JFrameTelnet
            (
              szAddressFinal,
              nTcpPortFinal
            );
            
            Trace.logInfo
            (
              "TelnetSessionManager.startTelnet()",
              "in anonymous thread JFrameTelnet was successfully constructed"
            );
            
            // *****set to front and requestFocus
            jft.toFront();
            jft.requestFocus();
            
            // *****create an ActiveTelnetSession (which adds itself to active list
            new ActiveTelnetSession(jft, szNodeIDFinal);
          } // end of try
          catch (ExceptionConstructorFailed ex)
          {
            Trace.logError
            (
              "TelnetSessionManager.startTelnet()",
              "caught ExceptionConstructorFailed " + ex.getMessage()
            );
          }
        }
      }
    ); // end of definition of anonymous thread
    
    Trace.logInfo
    (
      "TelnetSessionManager.startTelnet()",
      "about to start an anonymous thread to construct JFrameTelnet"
    );
    
    // *****start thread
    threadLaunchTelnet.start();
  } // end of startTelnet
  
  
  
  
  
  
  /**
   * Unlike the other overloads, this one starts Trace logging itself with null properties every
   * time it is called, regardless of whether startup ran.
   */
  public static void startTelnet(
                                 String szAddress,
                                 int nTcpPort,
                                 boolean bDSSSL)
  /**
  * <p><i>Starts a new session in its own thread using raw data. Use this
  * method for starting a new session directly (for example from a batch file)
  * without connecting it to other objects such as nodes or devices.</i></p>
  *
  * <p><i>All parameters must be "valid" (to be determined by the called method).</i></p>
  *
  * <p><i>Note that the node ID is set to equal the host address.</i></p>
  *
  * @param szAddress is the node address
  * @param nTcpPort is the telnet port
  * @param bDSSSL boolean flag
  *
  * @see #startup()
  */
  {
    
    
    Trace.startLogging(null);
    
    
    Trace.logInfo("TelnetSessionManager.startTelnet()", "entered");
    Trace.logInfo("TelnetSessionManager.startTelnet()", "about to validate arguments");
    
    // *****validate parameters
    if ((szAddress == null) || (szAddress.length() == 0))
    {
      Trace.logInfo("TelnetSessionManager.startTelnet()", "illegal szAddress parameter");
      return;
    }
    
    Trace.logInfo("TelnetSessionManager.startTelnet()", "argument validation passed");
    Trace.logInfo("TelnetSessionManager.startTelnet()", "about to create final copies of arguments");
    
    final String szAddressFinal = szAddress;
    final int nTcpPortFinal = nTcpPort;
    // *****default the node ID to address
    final String szNodeIDFinal = szAddressFinal;
    // The flag is copied so the anonymous Runnable can capture it.
    final boolean bDsssl = bDSSSL;
    
    Trace.logInfo("TelnetSessionManager.startTelnet()", "about to create an anonymous thread");
    
    final Thread threadLaunchTelnet
    = new Thread
    (
      new Runnable()
      {
        /**
        * <p><i>Run method for the anonymous thread.</i></p>
        */
        public void run()
        {
          // The flag is not included in the trace message, only the address and port.
          try
          {
            // *****trace all arguments at the beginning of the thread
            Trace.logInfo
            (
              "TelnetSessionManager.startTelnet()",
              "in anonymous thread, about to construct JFrameTelnet with the following arguments***" +
              "   node address=" + szAddressFinal +
              "***   TCP port=" + nTcpPortFinal
            );
            
            // *****create a JFrameTelnet
            JFrameTelnet jft
            = new JFrameTelnet
            (
              szAddressFinal,
              nTcpPortFinal,
              bDsssl
            );
            
            Trace.logInfo
            (
              "TelnetSessionManager.startTelnet()",
              "in anonymous thread JFrameTelnet was successfully constructed"
            );
            
            // *****set to front and requestFocus
            jft.toFront();
            jft.requestFocus();
            
            // *****create an ActiveTelnetSession (which adds itself to active list
            new ActiveTelnetSession(jft, szNodeIDFinal);
          } // end of try
          catch (ExceptionConstructorFailed ex)
          {
            Trace.logError
            (
              "TelnetSessionManager.startTelnet()",
              "caught ExceptionConstructorFailed " + ex.getMessage()
            );
          }
        }
      }
    ); // end of definition of anonymous thread
    
    Trace.logInfo
    (
      "TelnetSessionManager.startTelnet()",
      "about to start an anonymous thread to construct JFrameTelnet"
    );
    
    // *****start thread
    threadLaunchTelnet.start();
  } // end of startTelnet
  
  
  
  
  
  
  /**
   * The flag is raised around the close so each session is removed by its windowClosed handler
   * rather than windowClosing; unlike shutdown, the manager stays initialized.
   */
  public static void closeActiveSessions()
  /**
  * <p><i>Used to close active telnet sessions.</i></p>
  *
  * <p><i>It is safe to call this method if many sessions
  * are active.</i></p>
  */
  {
    Trace.logInfo("TelnetSessionManager.closeActiveSessions()", "entered");
    
    // *****set m_bWaitForWindowClosedEvent to true and close all active sessions
    m_bWaitForWindowClosedEvent = true;
    // Blocks the calling thread for up to 30 seconds while sessions close.
    closeAllSessions();
    m_bWaitForWindowClosedEvent = false;
    
    Trace.logInfo("TelnetSessionManager.closeActiveSessions()", "exiting");
  } // end of closeActiveSessions
  
  
  
  
  
  
  /**
   * The flag must be true for the duration, because windowClosed only removes a session while it
   * is set; if it were false the wait loop would rely on windowClosing instead.
   */
  private static void closeAllSessions()
  /**
  * <p><i>Closes all active sessions and then clears the active list.
  * The calling method needs to set m_bWaitForWindowClosedEvent to true
  * before calling and reset it to false afterwards.</i></p>
  */
  {
    Trace.logInfo("TelnetSessionManager.closeAllSessions()", "entered");
    
    ActiveTelnetSession ats;
    WindowEvent windowevent;
    
    // *****work on a copy of the vector since sessions remove themselves
    //     from the active list as they close
    Vector vTelnetSessions = (Vector)(m_vTelnetSessions.clone());
    
    // *****set all frames to disabled (so user cannot enter data) and then
    //    close them
    
    for (int nIndex = 0; nIndex < vTelnetSessions.size(); nIndex++)
    {
      ats = (ActiveTelnetSession)vTelnetSessions.elementAt(nIndex);
      // All frames are disabled first so none accepts input while the others are still being
      // closed.
      ats.m_jft.setEnabled(false);
      Trace.logInfo
      (
        "TelnetSessionManager.closeAllSessions()",
        "session with node ID " + ats.m_szNodeID + " was set to disabled"
      );
    }
    
    for (int nIndex = 0; nIndex < vTelnetSessions.size(); nIndex++)
    {
      ats = (ActiveTelnetSession)vTelnetSessions.elementAt(nIndex);
      
      // *****construct a WindowClosing event and send to the frame to tell
      //     it to do clean up and exit in an orderly fashion
      windowevent = new WindowEvent(ats.m_jft, 201);
      ats.m_jft.dispatchEvent(windowevent);
      Trace.logInfo
      (
        "TelnetSessionManager.closeAllSessions()",
        "session with node ID " + ats.m_szNodeID + " was sent WINDOW_CLOSING event"
      );
    } // end of for (int nIndex = 0; nIndex < vTelnetSessions.size(); nIndex++)
    
    // *****wait - note that we wait for a windowClosed event which will
    //     remove it from the active list
    int nLoop = 30;
    Trace.logInfo
    (
      "TelnetSessionManager.closeAllSessions()",
      "about to wait a maximum of 30 seconds for sessions to exit"
    );
    
    // *****now enter a loop of 30 seconds max before exiting even if
    //     not all sessions have exited
    
    while ((nLoop != 0) && (m_vTelnetSessions.isEmpty() == false))
    {
      try
      {
        // An interrupt is swallowed and still counts as one of the 30 ticks.
        Thread.sleep(1 * 1000);
      }
      
      catch (Exception ex)
      {
      }
      
      nLoop--;
    } // end of while ((nLoop != 0) && (m_vTelnetSessions.isEmpty() == false))
      
      // *****if this point is reached either all sessions have exit so the
      //     active list is empty or the 30 second loop has timed out
      if (m_vTelnetSessions.isEmpty() == true)
      {
        Trace.logInfo("TelnetSessionManager.closeAllSessions()", "all active sessions have exited");
      }
      else
      {
        Trace.logInfo("TelnetSessionManager.closeAllSessions()", "30 second wait time expired, not all sessions exited cleanly");
      }
      
      // *****reset to an empty vector (which is the normal case)
      m_vTelnetSessions.removeAllElements();
      
      Trace.logInfo("TelnetSessionManager.closeAllSessions()", "exiting");
  } // end of closeAllSessions
  
  
  
  
  
  
  
  
  /**
   * Resetting the flag lets startup run again after shutdown.
   */
  public static void shutdown()
  /**
  * <p><i>Used to close active telnet sessions and shut down the session
  * manager.</i></p>
  *
  * <p><i>It is safe to call this method if many sessions
  * are active.</i></p>
  */
  {
    Trace.logInfo("TelnetSessionManager.shutdown()", "entered");
    
    // *****set m_bWaitForWindowClosedEvent to true and close all active sessions
    m_bWaitForWindowClosedEvent = true;
    closeAllSessions();
    m_bWaitForWindowClosedEvent = false;
    
    
    
    // *****set flag and return
    m_bInitialized = false;
    Trace.logInfo("TelnetSessionManager.shutdown()", "exiting");
  } // end of shutdown
  
  
  
  
  
  /**
  * <p><i>ActiveTelnetSession is used to remove an item from a vector
  * when a telnet session closes.</i></p>
  *
  * <p><i>This work is performed in the windowClosing event, or in the
  * windowClosed event while the manager is closing all sessions.</i></p>
  */
  static class ActiveTelnetSession extends WindowAdapter
  {
    /**
    * <p>m_jft is the telnet session which is being maintained.</p>
    */
    public JFrameTelnet m_jft;
    
    
    
    
    
    /**
    * <p><i>m_szNodeID is the node ID which a session is active.</i></p>
    */
    public String m_szNodeID;
    
    
    
    
    
    
    /**
    * <p><i>ActiveTelnetSession constructor adds itself to a vector of
    * sessions and also adds itself to the list of WindowListener instances
    * for the m_jft window.</i></p>
    *
    * @param jft is a valid JFrame for a telnet session
    * @param szNodeID is the node ID for a telnet session
    */
    public ActiveTelnetSession(JFrameTelnet jft, String szNodeID)
    {
      // *****save window, node id and add listener
      m_jft = jft;
      m_szNodeID = szNodeID;
      // The listener is attached before the entry is added to the list; close events arriving in
      // between would try to remove an entry not yet present, which removeElement ignores.
      jft.addWindowListener(this);
      
      
      // *****add to list of sessions
      // *****synchronizing on vector
      synchronized (TelnetSessionManager.m_vTelnetSessions)
      {
        TelnetSessionManager.m_vTelnetSessions.addElement(this);
      }
    }
    
    
    
    
    
    
    
    /**
    * <p>This method removes this window from the active session list and is invoked
    * as part of the standard window event processing.</p>
    *
    * @param e the WindowEvent object that is created by the window system
    *          to inform the telnet application to stop and free system resources.
    *          This parameter is not used.
    */
    public void windowClosing(WindowEvent e)
    {
      // *****while the manager is closing all sessions the windowClosed
      //     event removes the session instead - return
      
      if (TelnetSessionManager.m_bWaitForWindowClosedEvent == true)
      {
        return;
      }
      
      
      
      // *****remove self from active list
      // *****synchronizing on vector
      synchronized (TelnetSessionManager.m_vTelnetSessions)
      {
        // Removes by identity via equals, which WindowAdapter does not override, so only this
        // exact instance is removed.
        TelnetSessionManager.m_vTelnetSessions.removeElement(this);
        Trace.logInfo
        (
          "TelnetSessionManager.windowClosing()",
          "session with node ID=" + m_szNodeID + " removed from active list"
        );
      }
    } // end of windowClosing
    
    
    
    
    
    
    
    
    /**
    * <p><i>This method removes this window from the active session list and is
    * invoked as part of the standard window event processing.</i></p>
    *
    * @param e the WindowEvent object that is created by the window system
    *          to inform the telnet application to stop and free system resources.
    *          This parameter is not used.
    */
    public void windowClosed(WindowEvent e)
    {
      // *****only take action while the manager is closing all sessions,
      //     otherwise windowClosing has already removed the session - return
      
      if (TelnetSessionManager.m_bWaitForWindowClosedEvent == true)
      {
        
      }
      
      else
      {
        return;
      }
      
      
      // *****remove self from active list
      // *****synchronizing on vector
      synchronized (TelnetSessionManager.m_vTelnetSessions)
      {
        TelnetSessionManager.m_vTelnetSessions.removeElement(this);
        Trace.logInfo
        (
          "TelnetSessionManager.windowClosed()",
          "session with node ID=" + m_szNodeID + " removed from active list"
        );
      }
    } // end of windowClosed
  } // end of static class ActiveTelnetSession
} // end of class TelnetSessionManager
