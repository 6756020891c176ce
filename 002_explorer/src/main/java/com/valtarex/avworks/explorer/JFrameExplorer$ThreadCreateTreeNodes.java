/*
 * Rebuilds the explorer's group tree for the current view type as a ThreadContinuous task. Holding
 * a lock on the tree's root node, it disables the tree, detaches the selection listener, empties
 * the root and reloads the model. It then fills the root through an ExplorerTreeViewCreator
 * builder chosen by view type. Afterwards it expands the root, reattaches the listener, selects
 * the first child row, re-enables the tree, refreshes the unit table and calls stopThread. A
 * failed build is logged and shown in a dialog, and these later steps still run.
 */
package com.valtarex.avworks.explorer;

class JFrameExplorer$ThreadCreateTreeNodes extends com.valtarex.lib.util.ThreadContinuous
{
   private final com.valtarex.avworks.explorer.JFrameExplorer explorer;

   JFrameExplorer$ThreadCreateTreeNodes( com.valtarex.avworks.explorer.JFrameExplorer explorer )
   {
      super( 0L );
      this.explorer = explorer;
   }


   public void performTask()
   {

      // The flag is copied once, so every case below sees the same value for the whole pass.
      boolean singleIteration = AbstractTableModelUnitList.singleIteration;
      // Synchronizing on the root node makes rebuilds that lock the same root run one after
      // another; the lock is held through the table refresh and stopThread.
      synchronized( com.valtarex.avworks.explorer.JFrameExplorer.getRootNode( explorer ) )
      {
         {
            try
            {
               com.valtarex.avworks.explorer.JFrameExplorer.disableGroupTree( explorer );
               // The listener is detached while the tree is emptied and rebuilt, so it receives no
               // selection events during that work; it is added back after the build.
               explorer.groupTree.removeTreeSelectionListener( com.valtarex.avworks.explorer.JFrameExplorer
                           .readTreeSelectionListener( explorer ) );

               // Clearing the children and the user object before reload means the tree afterwards
               // holds only what the builder adds.
               com.valtarex.avworks.explorer.JFrameExplorer.getRootNode( explorer )
                           .removeAllChildren();
               com.valtarex.avworks.explorer.JFrameExplorer.getRootNode( explorer )
                           .setUserObject( null );
               ( ( javax.swing.tree.DefaultTreeModel ) explorer.groupTree.getModel() )
                           .reload();
               // Any view type other than 2, 3 or 4 builds the appliances view. Without
               // singleIteration each case ends with a break. With it set, control falls through
               // into every later case, so the default case, which is listed first, builds all
               // four views in turn, and view 3 builds the custom field view and then the folders
               // view.
               switch( com.valtarex.avworks.explorer.JFrameExplorer.getViewType( explorer ) )
               {
               default:
               {
                  java.lang.String source = "JFrameExplorer:ThreadCreateTreeNodes";
                  java.lang.String message = "about to create the Appliances Tree View";

                  com.valtarex.lib.debug.Trace.logInfo( source, message );
                  java.lang.String pluralName = com.valtarex.avworks.explorer.BrandingInfo.getApplianceNamePlural();

                  com.valtarex.avworks.explorer.ExplorerTreeViewCreator
                              .createAppliancesTreeView( com.valtarex.avworks.explorer.JFrameExplorer
                                             .getRootNode( explorer ), pluralName, true );
                  java.lang.String doneSource = "JFrameExplorer:ThreadCreateTreeNodes";
                  java.lang.String doneMessage = "back from the call to create the Appliances Tree View";

                  com.valtarex.lib.debug.Trace.logInfo( doneSource, doneMessage );
                  if( !singleIteration )
                  {
                     break;
                  }
               }
               case 2:
               {
                  java.lang.String source = "JFrameExplorer:ThreadCreateTreeNodes";
                  java.lang.String message = "about to create the Servers Tree View";

                  com.valtarex.lib.debug.Trace.logInfo( source, message );
                  java.lang.String pluralName = com.valtarex.avworks.explorer.BrandingInfo.getServerNamePlural();

                  com.valtarex.avworks.explorer.ExplorerTreeViewCreator.createServersTreeView(
                                 com.valtarex.avworks.explorer.JFrameExplorer.getRootNode( explorer ),
                                 pluralName, true );

                  java.lang.String doneSource = "JFrameExplorer:ThreadCreateTreeNodes";
                  java.lang.String doneMessage = "back from the call to create the Servers Tree View";

                  com.valtarex.lib.debug.Trace.logInfo( doneSource, doneMessage );
                  if( !singleIteration )
                  {
                     break;
                  }
               }
               case 3:
               {
                  // Labels for indexes 0 and 1 are fetched with the flag false and passed to the
                  // custom field builder as its two label arguments.
                  java.lang.String field1Name = com.valtarex.avworks.explorer.JFrameExplorer.callGetActualVisibleLabelCustomField(
                                 explorer, 0, false );

                  java.lang.String field2Name = com.valtarex.avworks.explorer.JFrameExplorer.callGetActualVisibleLabelCustomField(
                                 explorer, 1, false );

                  java.lang.String source = "JFrameExplorer:ThreadCreateTreeNodes";
                  java.lang.String message = "about to create the Custom Field 1 Tree View";

                  com.valtarex.lib.debug.Trace.logInfo( source, message );
                  java.lang.String field1Label = field1Name;
                  java.lang.String field2Label = field2Name;

                  com.valtarex.avworks.explorer.ExplorerTreeViewCreator.createCustomField1TreeView(
                                 com.valtarex.avworks.explorer.JFrameExplorer.getRootNode( explorer ),
                                 field1Label, field2Label, true );

                  java.lang.String doneSource = "JFrameExplorer:ThreadCreateTreeNodes";
                  java.lang.String doneMessage = "back from the call to create Custom Field 1 Tree View";

                  com.valtarex.lib.debug.Trace.logInfo( doneSource, doneMessage );
                  if( !singleIteration )
                  {
                     break;
                  }
               }
               case 4:
               {
                  java.lang.String source = "JFrameExplorer:ThreadCreateTreeNodes";
                  java.lang.String message = "about to create the Folders tree view";
                  com.valtarex.lib.debug.Trace.logInfo( source, message );
                  com.valtarex.avworks.explorer.ExplorerTreeViewCreator.createFoldersTreeView(
                                 com.valtarex.avworks.explorer.JFrameExplorer.getRootNode( explorer ),
                                 true );
                  java.lang.String doneSource = "JFrameExplorer:ThreadCreateTreeNodes";
                  java.lang.String doneMessage = "back from call the to create Folders Tree View";
                  com.valtarex.lib.debug.Trace.logInfo( doneSource, doneMessage );
               }
               }
            }
            catch( com.valtarex.lib.exceptions.ExceptionRequestFailed exception )
            {
               java.lang.String source = "JFrameExplorer:ThreadCreateTreeNodes";
               java.lang.String message = exception.getMessage();
               com.valtarex.lib.debug.Trace.logError( source, message, exception );
               java.lang.String dialogText = com.valtarex.avworks.explorer.JFrameExplorer.resourceManager
                           .getString( "JFrameExplorer_Could_not_create_all" );

               com.valtarex.lib.gui.dialogs.Message.show( explorer, dialogText );
            }
         }
         explorer.groupTree.expandPath( new javax.swing.tree.TreePath( com.valtarex.avworks.explorer.JFrameExplorer
                     .getRootNode( explorer ).getPath() ) );
         explorer.groupTree.addTreeSelectionListener( com.valtarex.avworks.explorer.JFrameExplorer
                     .readTreeSelectionListener( explorer ) );

         // Row choice depends on root visibility. With the root shown, row 0 is the root itself,
         // so the first child is row 1; with it hidden, the first child is row 0. For example, a
         // hidden root with three children gets row 0 selected, and a shown root with no children
         // gets no selection.
         if( explorer.groupTree.isRootVisible() )
         {
            if( explorer.groupTree.getRowCount() >= 2 )
            {
            	explorer.groupTree.addSelectionRow( 1 );
            }
         }
         else
         {
            if( explorer.groupTree.getRowCount() >= 1 )
            {
            	explorer.groupTree.addSelectionRow( 0 );
            	// With singleIteration set and the root hidden, row 1 is also added, giving two
            	// selected rows.
            	if( singleIteration ) if( explorer.groupTree.getRowCount() >= 2 )
                {
                	explorer.groupTree.addSelectionRow( 1 );
                }
            }
         }

         com.valtarex.avworks.explorer.JFrameExplorer.enableGroupTreeAndUpdateStatusBar( explorer );

         // The unit table is refreshed only after the new selection is in place and the tree is
         // enabled again.
         com.valtarex.avworks.explorer.JFrameExplorer.callRefreshUnitTable( explorer, explorer.unitTable );

         // Called at the end of every pass, including one whose build failed.
         stopThread();
      }
   }
}
