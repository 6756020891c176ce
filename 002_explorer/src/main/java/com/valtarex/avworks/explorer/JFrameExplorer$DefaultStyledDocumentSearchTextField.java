/*
 * A Swing document for the explorer's search field that caps its total length. An insert is
 * accepted only if the current length plus the new text stays within maxLength. Otherwise the
 * whole insert is dropped and the default toolkit beeps.
 */
package com.valtarex.avworks.explorer;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;

class JFrameExplorer$DefaultStyledDocumentSearchTextField extends DefaultStyledDocument
{
   private int maxLength;
   private final com.valtarex.avworks.explorer.JFrameExplorer explorer;

   public JFrameExplorer$DefaultStyledDocumentSearchTextField( com.valtarex.avworks.explorer.JFrameExplorer explorer, int maxLength )
   {
      super();
      this.explorer = explorer;
      this.maxLength = maxLength;
   }


   public void insertString( int offset, String text, AttributeSet attributes )
                    throws BadLocationException
   {
      if( (getLength() + text.length()) <= maxLength )
      {
         super.insertString( offset, text, attributes );
         // When AbstractTableModelUnitList.singleIteration is set, control falls through to the
         // beep even after a successful insert.
         if( !AbstractTableModelUnitList.singleIteration )
         {
            return;
         }
      }
      java.awt.Toolkit.getDefaultToolkit().beep();
   }
}
