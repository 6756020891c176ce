/*
 * Mouse listener that passes enter and exit events to the owning JButtonTask, which sets its hover
 * state and repaints.
 */
package com.valtarex.lib.gui.components;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class JButtonTask$1 extends MouseAdapter {
  private final JButtonTask button;
  
  JButtonTask$1(JButtonTask task) {
    this.button = task;
  }
  
  public void mouseEntered(MouseEvent event) {
    this.button.jButton1_mouseEntered(event);
  }
  
  public void mouseExited(MouseEvent event) {
    this.button.jButton1_mouseExited(event);
  }
}
