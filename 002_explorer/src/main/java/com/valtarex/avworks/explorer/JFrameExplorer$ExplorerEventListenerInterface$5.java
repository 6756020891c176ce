/*
 * A Runnable that re-enables the explorer's menus. It first enables each top-level menu of the
 * menu bar in turn, then the load, file and save menu items. Each step reaches the explorer
 * through the static getExplorer accessor on the enclosing listener.
 */
package com.valtarex.avworks.explorer;

class JFrameExplorer$ExplorerEventListenerInterface$5 implements Runnable
{
   private final com.valtarex.avworks.explorer.JFrameExplorer$ExplorerEventListenerInterface listenerInterface;

   JFrameExplorer$ExplorerEventListenerInterface$5( com.valtarex.avworks.explorer.JFrameExplorer$ExplorerEventListenerInterface explorereventlistenerinterface )
   {
      listenerInterface = explorereventlistenerinterface;
   }


   public void run()
   {
      // The menu count is read once before the loop, so the loop covers only the menus present at
      // that moment.
      int menuCount = com.valtarex.avworks.explorer.JFrameExplorer$ExplorerEventListenerInterface
                     .getExplorer( listenerInterface ).menuBar.getMenuCount();

      for( int index = 0; index < menuCount; ++index )
      {
         com.valtarex.avworks.explorer.JFrameExplorer$ExplorerEventListenerInterface
                     .getExplorer( listenerInterface ).menuBar.getMenu( index )
                     .setEnabled( true );
         // When singleIteration is set, the loop stops after the first menu and leaves the others
         // as they were.
         if( AbstractTableModelUnitList.singleIteration )
         {
            break;
         }
      }

      // The three items are enabled after the loop however many menus it covered.
      com.valtarex.avworks.explorer.JFrameExplorer$ExplorerEventListenerInterface
                  .getExplorer( listenerInterface ).loadMenuItem.setEnabled( true );
      com.valtarex.avworks.explorer.JFrameExplorer$ExplorerEventListenerInterface
                  .getExplorer( listenerInterface ).fileMenuItem.setEnabled( true );
      com.valtarex.avworks.explorer.JFrameExplorer$ExplorerEventListenerInterface
                  .getExplorer( listenerInterface ).saveMenuItem.setEnabled( true );
   }
}
