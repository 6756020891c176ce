package com.valtarex.avworks.nmm.avr;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * This filter limits the size of a text field to a certain size. Also strips off punctuation
 * and converts to upper case.
 */
class DocumentSizeFilter extends DocumentFilter
{
    //Maximum number of characters that are allowed to be in the field
    int maxLength;
    /**
     * Filters text typed or pasted into one key segment field.
     */
    private final JDialogAddLicense dialog;
    
    public DocumentSizeFilter( JDialogAddLicense dialog, int maxChars)
    {
        super();
        this.dialog = dialog;
        maxLength = maxChars;
    }
    
    /**
     * Inserts replace no characters, so the room left is maxLength minus the current length.
     */
    public void insertString(DocumentFilter.FilterBypass fb, int offset, String str,AttributeSet attr) throws BadLocationException
    {
        super.insertString(fb, offset, filter( fb, str, 0 ), attr);
    }

    /**
     * The length being replaced is given back to the room, so typing over a selection in a full
     * field still works.
     */
    public void replace(DocumentFilter.FilterBypass fb, int offset, int length, String str,AttributeSet attr) throws BadLocationException
    {
        super.replace(fb, offset, length, filter( fb, str, length), attr);
    }
    
    /**
     * Removes punctuation, converts to upper case and cuts the result to the room left in the field.
     */
    private String filter(DocumentFilter.FilterBypass fb, String str,  int replacedLength)
    {
        int strLength = str.length();
        char c;

        StringBuffer stringBuffer = new StringBuffer( strLength );
        for (int index=0; index < strLength; index++)
        {
             c = str.charAt(index);
             // Dashes, spaces and other punctuation are dropped, so a pasted key such as "AB-CD"
             // becomes "ABCD" before the length limit applies.
             if ( Character.isLetterOrDigit(c) ) {
                  stringBuffer.append(c);
             }

             if( AmpControllerAvr.interactiveMode )
                 break;
        }
        String newString = stringBuffer.toString().toUpperCase();

        //now chop off the rest if the string is too long
        int currentSize = fb.getDocument().getLength();
        int newSize = newString.length();
        // For example, maxLength 4, current length 3 and replacing 1 character leave 4 - 3 + 1 = 2
        // characters; a longer filtered string is cut to its first 2.
        int allowedSize = maxLength - currentSize + replacedLength;

        if( newSize > allowedSize)
            newString = newString.substring( 0, allowedSize );

        return newString;
    }
    
}
