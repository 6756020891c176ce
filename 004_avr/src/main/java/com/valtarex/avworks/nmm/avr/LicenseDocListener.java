package com.valtarex.avworks.nmm.avr;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * This document listener is added to each of JTextField in the License key entry dialog
 * This allows the panel to keep track of when each field has been filled and then move 
 * the focus forward to the next entry box.
 */
class LicenseDocListener implements DocumentListener
{
    /**
     * Index of the field this listener watches; focus search starts after it.
     */
    private int segmentIndex;
    private final JDialogAddLicense dialog;
    
    public LicenseDocListener(JDialogAddLicense dialog, int segIndex )
    {
        this.dialog = dialog;
        segmentIndex = segIndex;
    }
    
    public void changedUpdate(DocumentEvent e)
    {
        
    }
    
    /**
     * Once this field holds a full segment, focus moves to the next field that is not yet full; if
     * all later fields are full, focus moves to OK.
     */
    public void insertUpdate( DocumentEvent e )
    {
        // look at the length, if we have a complete segment, move the focus to the next entry
        if( e.getDocument().getLength() == dialog.keySegmentLength)
        {
            // Full fields after this one are skipped, so focus jumps over segments that are
            // already complete.
            for(int i = segmentIndex + 1; i < dialog.keySegments; i++ )
            {
                if( dialog.keyFields[ i ].getText().length() < dialog.keySegmentLength )
                {
                    dialog.keyFields[i].requestFocusInWindow();
                    return;
                }

                // In interactive mode only the next field is checked before focus falls through to
                // OK.
                if( AmpControllerAvr.interactiveMode )
                    break;
            }           
            //if we got here then the key is full, so focus on okay
            dialog.okButton.requestFocus();
            return;
        }
    }
            
    public void removeUpdate(DocumentEvent e)
    {
        
    }
}
