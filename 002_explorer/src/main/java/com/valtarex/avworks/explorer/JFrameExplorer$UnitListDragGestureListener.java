/*
 * Starts a drag from the explorer's unit table. A drag begins only for a plain left-button
 * gesture, with the glass pane hidden and exactly one row selected, and only in view types 3 and
 * 4. It then builds the drag image, hot spot and cursor from the selected cell, and starts the
 * drag with that row's UnitInfo and the explorer's drag source listener. An exception on the way
 * is logged and no drag is started by this call.
 */
package com.valtarex.avworks.explorer;

import com.valtarex.avworks.services.UnitInfo;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.event.InputEvent;

class JFrameExplorer$UnitListDragGestureListener implements DragGestureListener
{
   private final com.valtarex.avworks.explorer.JFrameExplorer explorer;

   private JFrameExplorer$UnitListDragGestureListener( com.valtarex.avworks.explorer.JFrameExplorer explorer )
   {
      this.explorer = explorer;
   }


   public void dragGestureRecognized( DragGestureEvent dge )
   {
      // The modifiers must equal BUTTON1_MASK exactly, so a left drag with Shift or Ctrl held, or
      // a drag with any other button, starts nothing.
      if( dge.getTriggerEvent().getModifiers() != InputEvent.BUTTON1_MASK ) return;
      Point dragOrigin = dge.getDragOrigin();
      int[] selectedRows = explorer.unitTable.getSelectedRows();
      UnitInfo unitInfo = null;

      if( explorer.getGlassPane().isVisible() ) return;

      // No selection and a multi-row selection both return here, so the single selected index read
      // below always exists.
      if( selectedRows.length != 1 ) return;

      try
      {
         // Other view types have no case and start no drag.
         switch( com.valtarex.avworks.explorer.JFrameExplorer.getViewType( explorer ) )
         {
         case 3:
         case 4:
         {
        	 // With singleIteration set, no drag starts in these views either.
        	 if (AbstractTableModelUnitList.singleIteration) return;
            unitInfo = explorer.unitListModel.getRow( selectedRows[0] );
            Rectangle rect = explorer.unitTable.getCellRect( explorer.unitTable
                        .getSelectedRow(), 0, false );

            // The image and hot spot are built first because the cursor is then made from both
            // values read back from the explorer.
            com.valtarex.avworks.explorer.JFrameExplorer.callCreateDragImage( explorer, explorer.unitTable
                        .getSelectedRow(), rect, dragOrigin );

            com.valtarex.avworks.explorer.JFrameExplorer.callCreateDragHotSpot( explorer, explorer.unitTable
                        .getSelectedRow(), rect, dragOrigin );

            com.valtarex.avworks.explorer.JFrameExplorer.assignDragCursor( explorer,
                           com.valtarex.avworks.explorer.JFrameExplorer.callCreateDragCursor( explorer,
                                          com.valtarex.avworks.explorer.JFrameExplorer.getDragImage( explorer ),
                                          com.valtarex.avworks.explorer.JFrameExplorer.getDragHotSpot( explorer ) ) );

            dge.startDrag( com.valtarex.avworks.explorer.JFrameExplorer.getDragCursor( explorer ),
                           unitInfo, com.valtarex.avworks.explorer.JFrameExplorer.getDragSourceListener( explorer ) );

            break;
         }
         }
      }
      catch( Exception e )
      {
         java.lang.String source = "JFrameExplorer:dragGestureRecognized";
         java.lang.String message = "Unable to detect dragging on Unit List";

         com.valtarex.lib.debug.Trace.logInfo( source, message );
      }
   }

   /* synthetic */ JFrameExplorer$UnitListDragGestureListener( com.valtarex.avworks.explorer.JFrameExplorer explorer, com.valtarex.avworks.explorer.JFrameExplorer$1 accessMarker )
   {
      // Only forwards to the private constructor; the JFrameExplorer$1 argument is never used.
      this( explorer );
   }

}
