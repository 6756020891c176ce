/*
 * A toggle button that carries an integer id. It reports itself as neither focus-traversable nor
 * request-focus-enabled, so tabbing skips it and clicking it does not take keyboard focus.
 */
package com.valtarex.lib.gui.panels;

import javax.swing.JToggleButton;

public class ButtonSelector extends JToggleButton 
{
    private int id = 0; 

    ButtonSelector(int id, String label)
    {
        super(label); 
        this.id = id; 
    }

    public int getID()
    {
        return this.id;
    }
    
     public boolean isFocusTraversable()
    {
        return false;
    }
		
    public boolean isRequestFocusEnabled()
    {
        return false;
    }
}
