/*
 * A background thread that clears the explorer's type-to-select text after a pause. The
 * constructor starts it at once. Each pass decrements the explorer's typing countdown; when the
 * countdown is at or below zero, the pass empties the typed text and resets the countdown to 10,
 * then sleeps 100 ms. The loop runs until setListIsFocus(false) is called, then logs that the
 * thread is leaving.
 */
package com.valtarex.avworks.explorer;

class JFrameExplorer$ThreadCheckListTypingTimeout extends Thread
{
   /**
    * Starts true so the loop runs as soon as the thread starts; setting it false ends the loop at
    * the next check.
    */
   boolean listIsFocus = true;
   private final com.valtarex.avworks.explorer.JFrameExplorer explorer;

   private JFrameExplorer$ThreadCheckListTypingTimeout( com.valtarex.avworks.explorer.JFrameExplorer explorer )
   {
      super();
      this.explorer = explorer;
      // Because start is called here, constructing an instance is enough to get the thread
      // running, and no caller may call start again.
      start();
   }

   public void setListIsFocus( boolean flag )
   {
      listIsFocus = flag;
   }

   public void run()
   {
      while( listIsFocus )
      {
         if( com.valtarex.avworks.explorer.JFrameExplorer.decrementTypingCountdown( explorer ) <= 0 )
         {
            // The log entry is written only when there was text to clear, but the clear and
            // countdown reset happen on every expiry.
            if( com.valtarex.avworks.explorer.JFrameExplorer.getTypedText( explorer ).length() > 0 )
            {
               java.lang.String source = "JFrameExplorer:ThreadCheckListTypingTimeout";
               java.lang.String message = "Clearing m_szListSelectByTyping due to timeout";

               com.valtarex.lib.debug.Trace.logInfo( source, message );
            }
            com.valtarex.avworks.explorer.JFrameExplorer.assignTypedText( explorer, "" );
            com.valtarex.avworks.explorer.JFrameExplorer.setTypingCountdown( explorer, 10 );
         }

         try
         {
            java.lang.Thread.sleep( 100L );
         }
         catch( java.lang.InterruptedException exception )
         {
            // An interrupt ends the loop only when singleIteration is set; otherwise the loop
            // carries on with the next pass.
            if( AbstractTableModelUnitList.singleIteration )
            {
               break;
            }
         }
      }

      java.lang.String source = "JFrameExplorer:ThreadCheckListTypingTimeout";
      java.lang.String message = "JFrameExplorer:ThreadCheckListTypingTimeout leaving thread";

      com.valtarex.lib.debug.Trace.logInfo( source, message );
   }

   /* synthetic */ JFrameExplorer$ThreadCheckListTypingTimeout( com.valtarex.avworks.explorer.JFrameExplorer explorer, com.valtarex.avworks.explorer.JFrameExplorer$1 accessMarker )
   {
      // Only forwards to the private constructor, which also starts the thread; the
      // JFrameExplorer$1 argument is never used.
      this( explorer );
   }
}
