/*
 * Sets every top-level menu in the menu bar and every toolbar component to one enabled state,
 * fixed at construction.
 */
package com.valtarex.telnet;

import java.awt.Component;

class JFrameTelnet$13
        implements Runnable
{
   private final boolean enabled;
   private final JFrameTelnet frame;

   JFrameTelnet$13(JFrameTelnet frame, boolean enabled)
   {
      this.frame = frame;
      this.enabled = enabled;
   }

   public void run()
   {
      int debugFlag = VideoTerminal.debugFlag;

      // do the menus
      int count = frame.menuBar.getMenuCount();
      for( int i = 0; i < count; ++i )
      {
         frame.menuBar.getMenu(i).setEnabled(enabled);
         if( debugFlag != 0 ) break;
      }

      // do the toolbar
      Component[] components = frame.toolBar.getComponents();
      // getComponents returns every toolbar child, so separators and other non-button children are
      // switched too.
      for( int i = 0; i < components.length; ++i )
      {
         components[i].setEnabled(enabled);
         if( debugFlag != 0 ) break;
      }
   }
}
