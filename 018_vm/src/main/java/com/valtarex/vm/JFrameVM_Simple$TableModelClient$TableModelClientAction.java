package com.valtarex.vm;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Click handler for a radio button in the floppy table: repaints rows 0 through lastRow and brings
 * the window's controls (read-only box, connect button) in line with the new selection.
 */
public class JFrameVM_Simple$TableModelClient$TableModelClientAction extends AbstractAction {
    private int lastRow;
    private int index;
    private int row;
    private final JFrameVM_Simple$TableModelClient owner;

    /** Creates the action for a row of the given table model. */
    public JFrameVM_Simple$TableModelClient$TableModelClientAction(JFrameVM_Simple$TableModelClient owner, int lastRow,
        int index, int row) {
      super();
      this.owner = owner;
      this.lastRow = lastRow;
      this.index = index;
      this.row = row;
    }

    public void actionPerformed(ActionEvent e) {
      owner.fireTableRowsUpdated(0, lastRow);
      JFrameVM_Simple$TableModelClient.ownerOf(owner).updateControls();
    }
  }
