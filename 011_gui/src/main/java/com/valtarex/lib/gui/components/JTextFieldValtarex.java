package com.valtarex.lib.gui.components;

import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * Text field that takes keyboard focus only when editable and uses the "control" background when
 * read-only.
 */
public class JTextFieldValtarex extends JTextField {
  public static boolean flag;
  /** Switch read by the table and IP field classes; they behave as written while it is false. */
  public static boolean a = false;
  
  public boolean isFocusTraversable() {
    return isEditable();
  }
  
  public void setEditable(boolean editable) {
    super.setEditable(editable);
    if (editable) {
      setBackground(UIManager.getColor("TextField.background"));
      if (!flag)
        return; 
    } 
    setBackground(UIManager.getColor("control"));
  }
  
  public void setText(String text) {
    super.setText(text);
    // Moves the caret to the start so long values show their beginning.
    setCaretPosition(0);
  }
}
