package com.valtarex.video;

import com.valtarex.lib.debug.Trace;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

/**
 *  DSKeyListener class listens to key events and sends them to host
 */
//*****************************************************************************************************
public class DSKeyListener extends KeyAdapter
{
   /**
    * Every key event is forwarded to this session; the listener never replaces it, so it must be
    * non-null before the first key arrives.
    */
   private ApplianceSession session;

   //These fields track ALT and CTRL state so that ALT+TAB, ALT+ESC and CTRL+ESC can be handled on release
   private boolean altDown = false;
   /**
    * Set once the synthetic ALT release/press/release has gone to the host, so repeated TAB or ESC
    * releases while ALT stays down send it only once.
    */
   private boolean altReleaseSent = false;
   private boolean ctrlDown = false;
   private boolean ctrlReleaseSent = false;

   /**
    * Set on a Mac CAPS LOCK press so the next release does not send a second press; cleared on
    * every release of any key.
    */
   private boolean capsLockPressed = false;    // used for macintosh

   // used to maintain a list of pressed keys
   protected Vector pressedEvents = new Vector();

   // used to determine if a Key Pressed event is being generated internally
   boolean generatingKeyPress = false;

   // used for processing for solaris
   protected boolean solaris = false;

   // used for processing for macintosh
   protected boolean macintosh = false;

   // constructor
   //************************************************************************************************
   public DSKeyListener(ApplianceSession session)
   {
      this.session = session ;
      // A substring match, so any OS name containing "mac" (case-insensitive) turns on the
      // Macintosh handling below.
      String os = System.getProperty("os.name").toLowerCase();
      Trace.logInfo("Video Viewer", "OS name: " + os);

      // used for processing for solaris
      if ( (os.indexOf("solaris") != -1) || (os.indexOf("sunos") != -1) )
      {
         Trace.logInfo("Video Viewer", " Detected Solaris OS.") ;
         solaris = true;
      }

      // handling for macintosh
      if (os.indexOf("mac") != -1)
      {
         Trace.logInfo("Video Viewer", " Detected Macintosh.") ;
         macintosh = true ;
      }
   }

   //************************************************************************************************
   public void keyPressed(KeyEvent evt) throws java.lang.NullPointerException
   {
      // Each press is recorded before it is forwarded, so a later release can be matched to it by
      // key code, or by key char when the code is 0.
      int key = evt.getKeyCode();

      // add KeyEvent to pressedEvents Vector, except for Solaris Caps lock and Num Lock
      if ( !generatingKeyPress && !(solaris && (key == KeyEvent.VK_NUM_LOCK || key == KeyEvent.VK_CAPS_LOCK)) )
      {
         // Skipped while keyReleased is synthesizing a missing press, so that synthetic press is
         // never left in the list.
         pressedEvents.addElement(evt) ;
      }
      //for ALT Tab or CTRL ESC, consume on release; done here to be a more natural use of listener
      if (key == KeyEvent.VK_ALT)
      {
         Trace.logInfo("VideoViewerTrace", "DSKeyListener.keyPressed ALT key pressed");
         altDown = true;
         altReleaseSent = false;
      }
      if (key == KeyEvent.VK_CONTROL)
      {
         Trace.logInfo("VideoViewerTrace", "DSKeyListener.keyPressed CTRL key pressed");
         ctrlDown = true;
         ctrlReleaseSent = false;
      }

      //send keyboard to host session
      session.cmdKeyPressed(key, evt.getKeyChar(), evt.getKeyLocation());

      // send key release for Caps Lock for Macintosh
      if(macintosh)
      {
         if(key == KeyEvent.VK_CAPS_LOCK)
         {
            // set caps lock pressed flag for the keyRelease method
            capsLockPressed = true;
            // The press and release go out together on a Mac CAPS LOCK press, so the host sees one
            // complete toggle per press.
            session.cmdKeyReleased(key, evt.getKeyChar(), evt.getKeyLocation());
         }
      }

      // send key release for Caps Lock and Num Lock for Solaris
      if(solaris)
      {
         if(key == KeyEvent.VK_NUM_LOCK || key == KeyEvent.VK_CAPS_LOCK)
         {
            // On Solaris the lock keys get an immediate release and are not recorded, so their
            // later release finds no match and a press is synthesized for it.
            session.cmdKeyReleased(key, evt.getKeyChar(), evt.getKeyLocation()) ;
         }
      }


      //consume event so it is not processed by other listeners with source not the listening window
      evt.consume();
   }

   //************************************************************************************************
   public void keyReleased(KeyEvent evt) throws java.lang.NullPointerException
   {
      // A non-zero toolbar abort flag makes a synthesized press be removed from the list again,
      // though the reference passed is the failed lookup result.
      boolean abort = (PanelToolbar.abortFlag != 0) ;

      int key = evt.getKeyCode();

      // process changes to pressed events vector for non-Macintosh
      if ( !macintosh )
      {
         //
         // Normally pressedEvents contains every key for which a Key Pressed has been
         // generated. Remove the registered key pressed event for this key.
         //
         KeyEvent keyPressEvent = getKeyPressEvent(evt);
         // ENTER, SPACE and ESCAPE never get a synthesized press; when no match exists,
         // removeElement(null) simply leaves the list unchanged.
         if ((keyPressEvent != null) ||
               ((key == KeyEvent.VK_ENTER) ||
                (key == KeyEvent.VK_SPACE) ||
                (key == KeyEvent.VK_ESCAPE)))
         {
            pressedEvents.removeElement(keyPressEvent);
         }
         else
         {
            //
            // We failed to find a matching key pressed event! In this case we generate
            // a missing key pressed event to match the key released event.
            //
            Trace.logInfo("Video Viewer", "Generating missing key press for Java Key:" + key + "(" + evt.getKeyChar() + ")");
            // The flag must wrap the call tightly; if it stayed set, every later real press would
            // go unrecorded.
            generatingKeyPress = true;
            keyPressed(evt);
            generatingKeyPress = false;

            // if abort is enabled remove the key pressed event
            if(abort)
            {
               pressedEvents.removeElement(keyPressEvent) ;
            }
         }
      }

      // send Caps Lock press for Macintosh if not already sent
      if(macintosh)
      {
         // A Mac CAPS LOCK release with no press seen in this cycle still sends the host a press
         // before the release below.
         if (!capsLockPressed && (key == KeyEvent.VK_CAPS_LOCK))
         {
            session.cmdKeyPressed(key, evt.getKeyChar(), evt.getKeyLocation());
         }
      }

      capsLockPressed = false;      // reset caps lock pressed flag

      // for ALT Tab or CTRL ESC, consume on release; done here to be more natural use of listener

      if (key == KeyEvent.VK_ALT)
      {
         altDown = false;
         Trace.logInfo("VideoViewerTrace", "DSKeyListener.keyReleased ALT key released");
         altReleaseSent = false;
      }
      if (key == KeyEvent.VK_CONTROL)
      {
         ctrlDown = false;
         Trace.logInfo("VideoViewerTrace", "DSKeyListener.keyReleased CTRL key released");
         ctrlReleaseSent = false;
      }

      //First consume the ALT Tab, ALT ESC or CTRL ESC, then the first time send the host
      //an ALT release followed by an ALT press/release pair, or a CTRL release.
      if (altDown && (key == KeyEvent.VK_TAB || key == KeyEvent.VK_ESCAPE))
      {
         Trace.logInfo("VideoViewerTrace", "DSKeyListener.keyReleased TAB or ESC key released with ALT down");
         evt.consume();
         if (!altReleaseSent)
         {
            Trace.logInfo("VideoViewerTrace", "DSKeyListener.keyReleased sending ALT key released then pressed/released pair");
            session.cmdKeyReleased(KeyEvent.VK_ALT);//release Alt,
            session.cmdKeyPressed(KeyEvent.VK_ALT);//then send an Alt press and release
            session.cmdKeyReleased(KeyEvent.VK_ALT);
            altReleaseSent = true;
         }
         return;
      }
      // CTRL+ESC: only the CTRL release goes to the host, once per CTRL hold, and the ESC release
      // is dropped.
      if (ctrlDown && key == KeyEvent.VK_ESCAPE)
      {
         Trace.logInfo("VideoViewerTrace", "DSKeyListener.keyReleased ESC key released with CTRL down");
         evt.consume();
         if (!ctrlReleaseSent)
         {
            Trace.logInfo("VideoViewerTrace", "DSKeyListener.keyReleased sending CTRL key released");
            session.cmdKeyReleased(KeyEvent.VK_CONTROL);
            ctrlReleaseSent = true;
         }
         return;
      }

      //send keyboard to host
      session.cmdKeyReleased(evt.getKeyCode(), evt.getKeyChar(), evt.getKeyLocation());
      //consume event so it is not processed by other listeners with source not the listening window
      evt.consume();
   }

   public void keyTyped(KeyEvent evt)
   {
   }

   // *****************************************************************************************
   // called when listening window loses focus (its parent frame deactivated) - releases alt
   // key if down in order to allow host to make use of alt+tab etc.
   public void listeningWindowDeactivated()
   {
      Trace.logInfo("VideoViewerTrace", "DSKeyListener.listeningWindowDeactivated");
      // When the window loses focus with ALT held, the host gets the same ALT release and
      // press/release sequence so it is not left holding ALT.
      if (altDown)
      {
         altDown = false;
         if (!altReleaseSent)
         {
            Trace.logInfo("VideoViewerTrace", "DSKeyListener.listeningWindowDeactivated sending ALT key released then pressed/released pair");
            session.cmdKeyReleased(KeyEvent.VK_ALT);//release Alt,
            session.cmdKeyPressed(KeyEvent.VK_ALT);//then send an Alt press and release
            session.cmdKeyReleased(KeyEvent.VK_ALT);
            altReleaseSent = true;
         }

      }
   }

   // *****************************************************************************************
   // This method returns the matching key pressed event, if any, for the given key event.
   // Returns null if there is no matching event.
   KeyEvent getKeyPressEvent(KeyEvent keyEvent)
   {
      KeyEvent keyPressEvent = null;
      int keyCode = keyEvent.getKeyCode();

      for(int i = 0; i < pressedEvents.size(); i++)
      {
         KeyEvent pressedEvent = (KeyEvent)pressedEvents.elementAt(i);

         // A key code of 0 means the key is unidentified, so matching falls back to the key char;
         // the first match in press order wins.
         if (keyCode != 0)
         {
            if (pressedEvent.getKeyCode() == keyCode)
            {
               keyPressEvent = pressedEvent;
               break;
            }
         }
         else
         {
            if (pressedEvent.getKeyChar() == keyEvent.getKeyChar())
            {
               keyPressEvent = pressedEvent;
               break;
            }
         }
      }
      return keyPressEvent;
   }

}
