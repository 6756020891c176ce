/*
 * Row action that, on a radio click, tells the owning device model that rows 0 through row
 * changed; callers pass the row count as row, so the whole table repaints.
 */
package com.valtarex.vm;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class JFrameVM_Simple$TableModelDevice$TableModelDeviceAction extends AbstractAction {
    private int row;
    private int index;
    private final JFrameVM_Simple$TableModelDevice owner;

    /*** Creates the action for a row of the given table model*/
    public JFrameVM_Simple$TableModelDevice$TableModelDeviceAction(JFrameVM_Simple$TableModelDevice owner, int row,
        int index) {
      super();
      this.owner = owner;
      this.row = row;
      this.index = index;
    }

    public void actionPerformed(ActionEvent e) {
      owner.fireTableRowsUpdated(0, row);
    }
  }
