/*
 * Handles units dropped onto the explorer's group tree. During a drag, dragOver does work only
 * when the pointer reaches a new point: it rebuilds the drop cursor, then highlights the row under
 * the pointer or clears the highlight if the explorer rejects the drag. dragExit repaints the tree
 * and restores the drag cursor. On drop, the UnitInfo carried by the transfer is written to the
 * database according to view type: in view 3 a custom field node sets the unit's custom field
 * values, and in view 4 the unit is mapped to or moved between folders, after which modified
 * events are broadcast. Failures after the drop is accepted are logged, and an exception anywhere
 * in drop is caught and logged.
 */
package com.valtarex.avworks.explorer;

import com.valtarex.avworks.services.UnitInfo;

import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;

class JFrameExplorer$TreeGroupDropTargetListener implements DropTargetListener
{
   private final com.valtarex.avworks.explorer.JFrameExplorer explorer;

   private JFrameExplorer$TreeGroupDropTargetListener( com.valtarex.avworks.explorer.JFrameExplorer explorer )
   {
      this.explorer = explorer;
   }

   public void dragEnter( DropTargetDragEvent dtde )
   {
      // Accepts whatever action the user chose; the checks that can refuse a drop run in dragOver
      // and drop.
      dtde.acceptDrag( dtde.getDropAction() );
   }


   public void dragOver( DropTargetDragEvent dtde )
   {
      Point location = dtde.getLocation();
      // Returning when the pointer has not moved skips rebuilding the cursor and highlight for
      // repeated events at the same point; the stored point is updated otherwise.
      if( location.equals( com.valtarex.avworks.explorer.JFrameExplorer.getLastDragPoint( explorer ) ) )
         return;
      else
         com.valtarex.avworks.explorer.JFrameExplorer.setLastDragPoint( explorer, location );

      // The cursor is built from the drop image and drop hot spot here, and dragExit switches back
      // to the drag image and hot spot.
      com.valtarex.avworks.explorer.JFrameExplorer.assignDragCursor( explorer,
                     com.valtarex.avworks.explorer.JFrameExplorer.callCreateDragCursor( explorer,
                                    com.valtarex.avworks.explorer.JFrameExplorer.getDropImage( explorer ),
                                    com.valtarex.avworks.explorer.JFrameExplorer.getDropHotSpot( explorer ) ) );

      com.valtarex.avworks.explorer.JFrameExplorer.callSetDragCursor( explorer,
                     com.valtarex.avworks.explorer.JFrameExplorer.getDragCursor( explorer ) );

      // When the explorer judges the drag invalid, the highlight at this point is cleared and the
      // method returns without calling acceptDrag.
      if( !explorer.isValidDragAndDrop( dtde ) )
      {
         com.valtarex.avworks.explorer.JFrameExplorer.callClearDropHighlight( explorer, location );
         return;
      }
      else
         com.valtarex.avworks.explorer.JFrameExplorer.callHighlightDropRow( explorer, location );

      dtde.acceptDrag( dtde.getDropAction() );
   }


   public void dropActionChanged( DropTargetDragEvent dtde )
   {
      // A change between copy and move while over the tree is accepted without re-running the
      // validity check; drop checks it again.
      dtde.acceptDrag( dtde.getDropAction() );
   }


   public void drop( DropTargetDropEvent dtde )
   {
      boolean singleIteration = AbstractTableModelUnitList.singleIteration;
      java.awt.dnd.DropTargetContext dropTargetContext = dtde.getDropTargetContext();

      Transferable transferable = null;
      UnitInfo unitInfo = null;
      int type = 0;
      int dropFolderID = 0;
      // The currently selected node is the source side of a folder operation, and the node under
      // the drop point is looked up later as the target. dropType stays 0 when nothing is
      // selected.
      GspTreeNodeInfo gspTreeNodeInfo = com.valtarex.avworks.explorer.JFrameExplorer
                  .callGetSelectedNodeInfo( explorer );

      int dropType = 0;
      if( gspTreeNodeInfo != null )
         dropType = gspTreeNodeInfo.getType();

      int unitId = 0;

      try
      {
         // Three checks run before acceptance: the action must share a bit with the explorer's
         // copy-or-move mask, the explorer must judge the drag valid, and the transfer must offer
         // the UnitInfo flavor. Any failure rejects the drop without logging.
         if( ( dtde.getDropAction() & com.valtarex.avworks.explorer.JFrameExplorer.getCopyOrMoveAction(
                        explorer ) ) == 0 )
         {
            dtde.rejectDrop();
            return;
         }

         if( !explorer.isValidDragAndDrop( dtde ) )
         {
            dtde.rejectDrop();
            return;
         }

         transferable = dtde.getTransferable();
         if( !transferable.isDataFlavorSupported( UnitInfo.unitInfoFlavor ) )
         {
            dtde.rejectDrop();
            return;
         }

         // The drop is accepted before getTransferData, as the drag-and-drop API expects the drop
         // to be accepted before its data is read.
         dtde.acceptDrop( dtde.getDropAction() );
         unitInfo = ( UnitInfo ) transferable.getTransferData( UnitInfo.unitInfoFlavor );
         unitId = unitInfo.getID();
         boolean isDroppedUnitAppliance = unitInfo.isAppliance();
         java.lang.String folderName = "";
         java.lang.String oldFolderId = "";
         Point dropPoint = dtde.getLocation();
         // The target node is found from the drop point on the tree component that received the
         // drop, not from the selection.
         GspTreeNodeInfo gspTreeNodeInfo2 = com.valtarex.avworks.explorer.JFrameExplorer
                     .callGetNodeInfoAt( explorer, ( javax.swing.JTree ) dropTargetContext
                                    .getComponent(), dropPoint );

         type = gspTreeNodeInfo2.getType();
         // Only view types 3 and 4 update anything; any other view reaches the default case, which
         // logs and completes the drop with false.
         switch( com.valtarex.avworks.explorer.JFrameExplorer.getViewType( explorer ) )
         {
         case 3:
         {
            // The unit is wrapped in a one-element array because the UnitsDb setters and the
            // units-modified event both take arrays.
            UnitInfo[] aunits = new UnitInfo[1];

            aunits[0] = unitInfo;
            switch( type )
            {
            // A type 9 target sets only the first custom field, to the node's name. A type 11
            // target sets both fields, taking field 1 from the node's "Custom Field 1 Value" entry
            // and field 2 from its name.
            case 9:
            {
               com.valtarex.avworks.services.UnitsDb.setCustomField1( aunits, gspTreeNodeInfo2
                              .getName() );

               com.valtarex.avworks.services.AVWorksEventBroadcaster.fireDatabaseUnitsModifiedEvent( aunits );
               // With singleIteration set, each custom field case falls through to the next and
               // finally into the default, which logs an invalid location and returns before the
               // events after this switch.
               if( !singleIteration )
               {
                  break;
               }
            }
            case 11:
            {
               com.valtarex.avworks.services.UnitsDb.setCustomField1AndCustomField2( aunits,
                              ( java.lang.String ) gspTreeNodeInfo2
                                          .getValue( "Custom Field 1 Value" ), gspTreeNodeInfo2
                                          .getName() );

               com.valtarex.avworks.services.AVWorksEventBroadcaster.fireDatabaseUnitsModifiedEvent( aunits );
               if( !singleIteration )
               {
                  break;
               }
            }
            default:
            {
               java.lang.String source = "UnitListDropTargetListener:drop";
               java.lang.String prefix = "" + com.valtarex.avworks.explorer.JFrameExplorer.getDraggedUnitNamePrefix( explorer );
               java.lang.String message = prefix + "The selected unit was dragged to an invalid location.";

               com.valtarex.lib.debug.Trace.logError( source, message );
               dtde.getDropTargetContext().dropComplete( false );
               return;
            }
            }
            // Reached only by a break from case 9 or 11, so the flag is clear here; the outer
            // break then leads to dropComplete(true) after the outer switch.
            com.valtarex.avworks.services.AVWorksEventBroadcaster.fireDatabaseModifiedEvent();
            if( !singleIteration )
               break;
         }

         case 4:
            // A folder drop needs a selected source node; without one the already accepted drop is
            // logged and completed with false.
            if( gspTreeNodeInfo == null )
            {
               java.lang.String source = "UnitListDropTargetListener:drop";
               java.lang.String prefix = "" + com.valtarex.avworks.explorer.JFrameExplorer.getDraggedUnitNamePrefix( explorer );
               java.lang.String message = prefix + "A folder must be selected prior to completing this operation.";

               com.valtarex.lib.debug.Trace.logError( source, message );
               dtde.getDropTargetContext().dropComplete( false );
               return;
            }
            // The target folder ID is stored as a string under "FOLDER ID" and parsed here; a
            // non-numeric value throws NumberFormatException, which the outer catch logs.
            java.lang.String dropFolderName = ( java.lang.String ) gspTreeNodeInfo2
                        .getValue( "FOLDER ID" );

            dropFolderID = java.lang.Integer.parseInt( dropFolderName );
            // The branch follows the type of the selected source node, not the target: type 13
            // adds a mapping to the target folder, type 14 moves the unit from the selected
            // folder, and any other type is refused.
            switch( dropType )
            {
            case 13:
               try
               {
                  // Appliances and servers are mapped through separate calls; with singleIteration
                  // set, an appliance gets a server mapping as well.
                  if( isDroppedUnitAppliance )
                  {
                     com.valtarex.avworks.services.CustomFoldersDb.mapAppliance( dropFolderID, unitId );
                     if( singleIteration )
                     {
                        com.valtarex.avworks.services.CustomFoldersDb.mapServer( dropFolderID, unitId );
                     }
                  }
                  else
                  {
                     com.valtarex.avworks.services.CustomFoldersDb.mapServer( dropFolderID, unitId );
                  }
                  com.valtarex.avworks.services.AVWorksEventBroadcaster.fireDatabaseModifiedEvent();
                  com.valtarex.avworks.services.AVWorksEventBroadcaster
                              .fireDatabaseFolderModifiedEvent( dropFolderName );
                  // This case completes the drop itself, and its break leaves only the inner
                  // switch; the flag check after that switch decides whether the outer switch
                  // ends. The folder event names the target folder.
                  dtde.getDropTargetContext().dropComplete( true );
                  break;
               }
               catch( com.valtarex.lib.exceptions.ExceptionAlreadyExists exception )
               {
                  java.lang.String errorSource = "UnitListDropTargetListener:drop";
                  java.lang.String prefix = "" + com.valtarex.avworks.explorer.JFrameExplorer.getDraggedUnitNamePrefix( explorer );
                  java.lang.String errorMessage = prefix + "The destination folder already contains the selected unit.";

                  com.valtarex.lib.debug.Trace.logError( errorSource, errorMessage );
                  dtde.getDropTargetContext().dropComplete( false );
                  return;
               }
            case 14:
            {
               java.lang.String sourceFolderName = ( java.lang.String ) gspTreeNodeInfo
                           .getValue( "FOLDER ID" );

               // The source folder ID comes from the selected node's "FOLDER ID" entry and is
               // parsed the same way as the target's.
               int sourceFolderID = java.lang.Integer.parseInt( sourceFolderName );
               java.lang.String source = "JFrameExplorer";
               java.lang.String message = "dropped unit " + unitId + " from ";
               message = message + sourceFolderID;
               message = message + " to ";
               message = message + dropFolderID;
               com.valtarex.lib.debug.Trace.logInfo( source, message );
               // A drop onto the folder it came from completes with false. Without singleIteration
               // the break skips every mapping change; with it set, the code below still runs.
               if( sourceFolderID == dropFolderID )
               {
                  dtde.getDropTargetContext().dropComplete( false );
                  if( !singleIteration )
                     break;
               }

               // a server always has its server mapping moved; an appliance only after its old mapping was removed in single-iteration mode
               boolean moveServerMapping = !isDroppedUnitAppliance;
               if( isDroppedUnitAppliance )
               {
                  try
                  {
                     // The new mapping is added before the old one is removed, so if the target
                     // already holds the unit the method returns with the source mapping
                     // untouched.
                     com.valtarex.avworks.services.CustomFoldersDb.mapAppliance( dropFolderID, unitId );
                  }
                  catch( com.valtarex.lib.exceptions.ExceptionAlreadyExists exception )
                  {
                     java.lang.String errorSource = "UnitListDropTargetListener:drop";
                     java.lang.String prefix = "" + com.valtarex.avworks.explorer.JFrameExplorer.getDraggedUnitNamePrefix( explorer );
                     java.lang.String errorMessage = prefix + "The destination folder already contains the selected unit.";

                     com.valtarex.lib.debug.Trace.logError( errorSource, errorMessage );
                     dtde.getDropTargetContext().dropComplete( false );
                     return;
                  }
                  if( com.valtarex.avworks.services.CustomFoldersDb.isApplianceMapDefined(
                                 sourceFolderID, unitId ) )
                  {
                     com.valtarex.avworks.services.CustomFoldersDb.unmapAppliance( sourceFolderID,
                                    unitId );
                     // Example: an appliance moved from folder 5 to folder 7 with the flag clear
                     // gains an appliance map at 7 and loses the one at 5, while its server maps
                     // stay as they were.
                     moveServerMapping = singleIteration;
                  }
               }
               if( moveServerMapping )
               {
                  try
                  {
                     com.valtarex.avworks.services.CustomFoldersDb.mapServer( dropFolderID, unitId );
                  }
                  catch( com.valtarex.lib.exceptions.ExceptionAlreadyExists exception )
                  {
                     java.lang.String errorSource = "UnitListDropTargetListener:drop";
                     java.lang.String prefix = "" + com.valtarex.avworks.explorer.JFrameExplorer.getDraggedUnitNamePrefix( explorer );
                     java.lang.String errorMessage = prefix + "The destination folder already contains the selected unit.";

                     com.valtarex.lib.debug.Trace.logError( errorSource, errorMessage );
                     dtde.getDropTargetContext().dropComplete( false );
                     return;
                  }
                  // The source server map is removed only when it is defined, so a unit that was
                  // not mapped to the source folder still ends up mapped to the target.
                  if( com.valtarex.avworks.services.CustomFoldersDb.isServerMapDefined(
                                 sourceFolderID, unitId ) )
                  {
                     com.valtarex.avworks.services.CustomFoldersDb.unmapServer( sourceFolderID,
                                    unitId );
                  }
               }
               // The folder event here names the source folder, while case 13 names the target.
               dtde.getDropTargetContext().dropComplete( true );

               com.valtarex.avworks.services.AVWorksEventBroadcaster.fireDatabaseModifiedEvent();
               com.valtarex.avworks.services.AVWorksEventBroadcaster
                           .fireDatabaseFolderModifiedEvent( sourceFolderName );
               // With the flag clear, the break leaves the inner switch for the check after it;
               // with it set, control falls into the default case, which logs and completes with
               // false.
               if( !singleIteration ) break;
            }
            default:
            {
               java.lang.String source = "UnitListDropTargetListener:drop";
               java.lang.String prefix = "" + com.valtarex.avworks.explorer.JFrameExplorer.getDraggedUnitNamePrefix( explorer );
               java.lang.String message = prefix + "Unable to drag and drop to this folder.";

               com.valtarex.lib.debug.Trace.logError( source, message );
               dtde.getDropTargetContext().dropComplete( false );
               return;
            }
            }

            // With the flag set, a completed case 13 drop continues into the outer default, which
            // logs that the view does not allow the operation and completes with false.
            if( !singleIteration )
               break;

         default:
         {
            java.lang.String source = "UnitListDropTargetListener:drop";
            java.lang.String prefix = "" + com.valtarex.avworks.explorer.JFrameExplorer.getDraggedUnitNamePrefix( explorer );
            java.lang.String message = prefix + "The operation cannot be performed on this view.";

            com.valtarex.lib.debug.Trace.logError( source, message );
            dtde.getDropTargetContext().dropComplete( false );
            return;
         }
         }
         // Reached after a break from case 3 or case 4, so the drop is reported as successful.
         dtde.getDropTargetContext().dropComplete( true );
      }
      catch( java.lang.Exception e )
      {
         java.lang.String source = "UnitListDropTargetListener:drop";
         java.lang.String message = "Invalid Drag and Drop operation.";

         com.valtarex.lib.debug.Trace.logError( source, message );
         java.lang.String detailSource = "UnitListDropTargetListener:drop";
         java.lang.String prefix = "" + com.valtarex.avworks.explorer.JFrameExplorer.getDraggedUnitNamePrefix( explorer );
         java.lang.String detail = prefix + "The selected operation is invalid.";

         com.valtarex.lib.debug.Trace.logError( detailSource, detail );
      }
   }


   public void dragExit( DropTargetEvent dte )
   {
      java.lang.String source = "JFrameExplorer";
      java.lang.String message = "drag and drop exit";
      com.valtarex.lib.debug.Trace.logInfo( source, message );
      // Repainting the whole tree at once clears any row highlight left by dragOver before the
      // cursor returns to the drag image.
      explorer.groupTree.paintImmediately( explorer.groupTree.getBounds() );
      com.valtarex.avworks.explorer.JFrameExplorer.assignDragCursor( explorer,
                     com.valtarex.avworks.explorer.JFrameExplorer.callCreateDragCursor( explorer,
                                    com.valtarex.avworks.explorer.JFrameExplorer.getDragImage( explorer ),
                                    com.valtarex.avworks.explorer.JFrameExplorer.getDragHotSpot( explorer ) ) );

      com.valtarex.avworks.explorer.JFrameExplorer.callSetDragCursor( explorer,
                     com.valtarex.avworks.explorer.JFrameExplorer.getDragCursor( explorer ) );
   }

   /* synthetic */ JFrameExplorer$TreeGroupDropTargetListener( com.valtarex.avworks.explorer.JFrameExplorer explorer, com.valtarex.avworks.explorer.JFrameExplorer$1 accessMarker )
   {
      // Only forwards to the private constructor; the JFrameExplorer$1 argument is never used.
      this( explorer );
   }
}
