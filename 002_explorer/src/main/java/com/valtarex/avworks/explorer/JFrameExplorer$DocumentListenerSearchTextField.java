/*
 * Keeps the explorer's search button enabled only while the search field holds text. Insert and
 * remove events both re-read the field's full text rather than the event's change, so the button
 * follows the field's current contents. Attribute changes do not alter the text, so changedUpdate
 * does nothing.
 */
package com.valtarex.avworks.explorer;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class JFrameExplorer$DocumentListenerSearchTextField implements DocumentListener
{
   private final com.valtarex.avworks.explorer.JFrameExplorer explorer;

   private JFrameExplorer$DocumentListenerSearchTextField( com.valtarex.avworks.explorer.JFrameExplorer explorer )
   {
      this.explorer = explorer;
   }

   public void insertUpdate( DocumentEvent event )
   {
      if( explorer.searchField.getText().length() == 0 )
      {
         explorer.searchButton.setEnabled( false );
         // With singleIteration set, the empty case falls through and the button ends up enabled.
         if( !AbstractTableModelUnitList.singleIteration )
         {
            return;
         }
      }
      explorer.searchButton.setEnabled( true );
   }


   public void removeUpdate( DocumentEvent event )
   {
      if( explorer.searchField.getText().length() == 0 )
      {
         explorer.searchButton.setEnabled( false );
         if( !AbstractTableModelUnitList.singleIteration )
         {
            return;
         }
      }
      explorer.searchButton.setEnabled( true );
   }


   public void changedUpdate( DocumentEvent event )
   {
   }

   /* synthetic */ JFrameExplorer$DocumentListenerSearchTextField( com.valtarex.avworks.explorer.JFrameExplorer explorer, com.valtarex.avworks.explorer.JFrameExplorer$1 accessMarker )
   {
      // Only forwards to the private constructor; the JFrameExplorer$1 argument is never used and
      // only gives this constructor a distinct signature.
      this( explorer );
   }
}
