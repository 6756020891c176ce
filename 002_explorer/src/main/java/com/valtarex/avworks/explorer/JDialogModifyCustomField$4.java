/*
 * Key listener bound to one custom field dialog that forwards Enter to its OK handler and Escape
 * to its Cancel handler, ignoring every other key.
 */
package com.valtarex.avworks.explorer;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Confirms the custom field dialog on Enter and cancels it on Escape.
 */
class JDialogModifyCustomField$4 extends KeyAdapter
{
    /**
     * Set once by the constructor; both handlers are invoked on this instance.
     */
    private final JDialogModifyCustomField customFieldDialog;
    
    JDialogModifyCustomField$4( JDialogModifyCustomField dialog)
    {
      super();
      customFieldDialog = dialog;	
    }

    public void keyPressed( KeyEvent ke ) {
    	if( ke.getKeyCode() == KeyEvent.VK_ENTER ) {
    		customFieldDialog.jButtonOk_actionPerformed();
    		return;
    		}
    	if( ke.getKeyCode() == KeyEvent.VK_ESCAPE ) {
    		customFieldDialog.jButtonCancel_actionPerformed();
    		}
    	}
    }
