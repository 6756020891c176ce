/*
 * Refreshes the explorer's view selector and custom-field text. It re-selects the current view
 * type in the selector, sets selector entry 3 to the visible label for index 0, and rebuilds the
 * text of the custom field 1 view item and the assign-to item from resource patterns. It then
 * updates the action texts and the labels and column headers. A failure in the selector updates is
 * ignored so the text work still runs, while a failed label and header refresh is shown to the
 * user in a message dialog.
 */
package com.valtarex.avworks.explorer;

class JFrameExplorer$ExplorerEventListenerInterface$6 implements Runnable
{
   private final com.valtarex.avworks.explorer.JFrameExplorer$ExplorerEventListenerInterface listenerInterface;

   JFrameExplorer$ExplorerEventListenerInterface$6( com.valtarex.avworks.explorer.JFrameExplorer$ExplorerEventListenerInterface explorereventlistenerinterface )
   {
      listenerInterface = explorereventlistenerinterface;
   }


   public void run()
   {
      // Any exception from the two selector updates is caught and ignored, so the menu text
      // updates below run in every case.
      try
      {
         com.valtarex.avworks.explorer.JFrameExplorer.getViewSelector( com.valtarex.avworks.explorer.JFrameExplorer$ExplorerEventListenerInterface
                     .getExplorer( listenerInterface ) )
                     .setSelected(
                                    com.valtarex.avworks.explorer.JFrameExplorer.getViewType(
                                                   com.valtarex.avworks.explorer.JFrameExplorer$ExplorerEventListenerInterface
                                                               .getExplorer( listenerInterface ) ) );

         com.valtarex.avworks.explorer.JFrameExplorer.getViewSelector( com.valtarex.avworks.explorer.JFrameExplorer$ExplorerEventListenerInterface
                     .getExplorer( listenerInterface ) )
                     .setSelectorText( 3, com.valtarex.avworks.explorer.JFrameExplorer.callGetActualVisibleLabelCustomField(
                                    com.valtarex.avworks.explorer.JFrameExplorer$ExplorerEventListenerInterface
                                                .getExplorer( listenerInterface ), 0, false ) );
      }
      catch( Exception e )
      {
      }
      // MessageFormat fills the pattern's first argument with the label for index 0 (flag false),
      // and that same label becomes the menu item's own text.
      java.lang.String pattern = com.valtarex.avworks.explorer.JFrameExplorer.resourceManager
                  .getString( "JFrameExplorer_MenuStatus_View_CF1" );
      java.lang.String fieldName = com.valtarex.avworks.explorer.JFrameExplorer.callGetActualVisibleLabelCustomField(
                  com.valtarex.avworks.explorer.JFrameExplorer$ExplorerEventListenerInterface
                              .getExplorer( listenerInterface ), 0, false );

      com.valtarex.avworks.explorer.JFrameExplorer$ExplorerEventListenerInterface.getExplorer( listenerInterface ).customField1ViewMenuItem
                  .setStatusText( java.text.MessageFormat.format( pattern, new java.lang.Object[] { fieldName } ) );

      com.valtarex.avworks.explorer.JFrameExplorer$ExplorerEventListenerInterface.getExplorer( listenerInterface ).customField1ViewMenuItem
                  .setText( fieldName );
      pattern = com.valtarex.avworks.explorer.JFrameExplorer.resourceManager
                  .getString( "JFrameExplorer_MenuStatus_Edit_AssignTo" );
      // For the assign-to text the labels are requested with the flag true, for indexes 0 and 2,
      // unlike the false flag used for the view item.
      fieldName = com.valtarex.avworks.explorer.JFrameExplorer.callGetActualVisibleLabelCustomField(
                  com.valtarex.avworks.explorer.JFrameExplorer$ExplorerEventListenerInterface
                              .getExplorer( listenerInterface ), 0, true );

      java.lang.String otherFieldName = com.valtarex.avworks.explorer.JFrameExplorer.callGetActualVisibleLabelCustomField(
                  com.valtarex.avworks.explorer.JFrameExplorer$ExplorerEventListenerInterface
                              .getExplorer( listenerInterface ), 2, true );

      java.lang.String serverName = com.valtarex.avworks.explorer.BrandingInfo.getServerNameSingular();
      java.lang.String applianceName = com.valtarex.avworks.explorer.BrandingInfo.getApplianceNameSingular();

      // Arguments go in the order appliance name, server name, then the two labels, so the
      // resource pattern's arguments {0} to {3} must follow that order.
      com.valtarex.avworks.explorer.JFrameExplorer$ExplorerEventListenerInterface.getExplorer( listenerInterface ).assignToMenuItem
                  .setStatusText( java.text.MessageFormat.format( pattern, new java.lang.Object[] { applianceName,
                                 serverName, fieldName, otherFieldName } ) );

      // This call sits outside any try, so an exception from it leaves run before the labels and
      // headers are refreshed.
      com.valtarex.avworks.explorer.JFrameExplorer.updateCustomFieldActionTexts(
                     com.valtarex.avworks.explorer.JFrameExplorer$ExplorerEventListenerInterface
                                 .getExplorer( listenerInterface ) );

      // Only ExceptionRequestFailed is handled here; any other exception from the refresh
      // propagates out of run.
      try
      {
         com.valtarex.avworks.explorer.JFrameExplorer.refreshCustomFieldLabelsAndColumnHeaders(
                        com.valtarex.avworks.explorer.JFrameExplorer$ExplorerEventListenerInterface
                                    .getExplorer( listenerInterface ) );
      }
      catch( com.valtarex.lib.exceptions.ExceptionRequestFailed exception )
      {
         java.lang.String message = com.valtarex.avworks.explorer.JFrameExplorer.resourceManager
                     .getString( "JFrameExplorer_Could_Not_Update_View" );

         com.valtarex.lib.gui.dialogs.Message.show( com.valtarex.avworks.explorer.JFrameExplorer$ExplorerEventListenerInterface
                     .getExplorer( listenerInterface ), message );
      }
   }
}
