/*
 * Builds a three-column Swing table of radio buttons for choosing which local floppy, removable
 * drive or floppy image to map. A "no floppy" choice comes first and the image choice comes last.
 * The constructor scans the local drive list twice: once to size the rows and find the image, and
 * once to fill the middle rows. It then preselects the row whose label matches the given name.
 * Each row array has five slots but the table shows three; slots 3 and 4 keep the local drive
 * index and the row number, which getSelected reads back. All buttons share one ButtonGroup, so at
 * most one row is selected.
 */
package com.valtarex.vm;

import java.awt.Color;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.table.AbstractTableModel;

/**
 * Table model listing the local floppy and removable drives that can be mapped.
 */
  public class JFrameVM_Simple$TableModelClient extends AbstractTableModel {
    private String[] columnNames = {"Mapped", "Drive", "Browse"};
    private Object[][] rows;
    /**
     * Number of type 1 and type 3 drives; the row loops run to removableCount + 2 because of the
     * two extra rows.
     */
    private int removableCount;
    private final JFrameVM_Simple owner;

    public JFrameVM_Simple$TableModelClient(JFrameVM_Simple parent, String dvdName) {
      super();
      boolean bln_LoopBreak = JFrameVirtualMedia.guard;

      owner = parent;

      ButtonGroup bg = new ButtonGroup();
      JRadioButton b = null;
      String floppyFileName = "";
      int floppyFileIndex = -1;
      int index = 0;
      int mapped = -1;
      int localDrives = parent.localDrives.getNumberLocalDrives();

      removableCount = 0;

      // Local drive index of the first mapped floppy-like drive, or -1; a middle row whose drive
      // index equals it gets red text.
      mapped = this.getMappedDrive();

      // calculate how many floppies and removable drives we have
      // (drive type 1 = floppy, 3 = removable, 6 = floppy image)
      for (index = 0; index < localDrives; index++) {
        LocalDrive drive = parent.localDrives.getLocalDriveByIndex(index);
        // Types 1 and 3 each get a middle row, while a type 6 image is only remembered; if several
        // images are listed, the last one wins.
        if (drive.getType() == 1
          || drive.getType() == 3) {
          removableCount++;
        }
        if (drive.getType() == 6) {
          floppyFileName = drive.getName();
          floppyFileIndex = index;
        }
        if (bln_LoopBreak) {
          abstractJFrameVM.toggle = !abstractJFrameVM.toggle;
          break;
        }
      }

      parent.dumpLocalDrives("TableModelClient - Floppy/HD");

      // allocate rows, one per floppy or removable drive plus extra rows
      // for the no floppy and the image buttons
      rows = new Object[removableCount + 2][5];

      // put the no floppy button in the first slot
      b =
        new JRadioButton(
          abstractJFrameVM.resources.getString(
            "JFrameVM_Simple_NoFloppyLabel"));
      b.setBackground(Color.white);
      b.setSelected(false);
      bg.add(b);

      b.addActionListener(
        new JFrameVM_Simple$TableModelClient$TableModelClientAction(this, removableCount + 2, 0, 0));

      // Row 0 stores -1 in both hidden slots, so "no floppy" reads back from getSelected as -1,
      // the same as no selection.
      rows[0][0] = b;
      rows[0][1] = new JLabel("");
      rows[0][2] = null;
      rows[0][3] = new Integer(-1);
      rows[0][4] = new Integer(-1);

      // The read-only box starts cleared and disabled; setSelectedName clears and disables it
      // again whenever it falls back to row 0.
      parent.readOnlyCheckBox.setSelected(false);
      parent.readOnlyCheckBox.setEnabled(false);

      // put floppies and removables in the middle
      int row = 1;
      // row starts at 1 and advances only on a match, so skipped drive types leave no gaps.
      // Example: a floppy at index 0, a removable at index 2 and an image at index 3 give
      // removableCount 2 and four rows: row 1 keeps index 0, row 2 keeps index 2, and row 3 is the
      // image with index 3.
      for (index = 0; index < localDrives; index++) {
        String label = "";
        String fileName = "";
        boolean found = false;
        LocalDrive drive = parent.localDrives.getLocalDriveByIndex(index);

        if (drive.getType() == 1 && !bln_LoopBreak) {
          label =
            abstractJFrameVM.resources.getString(
              "JFrameVM_Simple_FloppyLabel");
          fileName = drive.getName();
          found = true;
        } else if (drive.getType() == 3) {
          label =
            abstractJFrameVM.resources.getString(
              "JFrameVM_Simple_RemovableLabel");
          fileName = drive.getName();
          found = true;
        }

        if (found) {
          b = new JRadioButton(label);
          b.setBackground(Color.white);
          if (mapped == index) {
            b.setForeground(Color.red);
          }
          b.setSelected(false);
          bg.add(b);
          b.addActionListener(
            new JFrameVM_Simple$TableModelClient$TableModelClientAction(this, removableCount + 2, index, row));

          // physical drives have no browse button
          rows[row][0] = b;
          rows[row][1] = new JLabel(fileName);
          rows[row][2] = null;
          // Slot 3 is the local drive index and slot 4 the table row; they differ whenever a drive
          // of another type comes earlier in the list.
          rows[row][3] = new Integer(index);
          rows[row][4] = new Integer(row);
          row = row + 1;
        }
        if (bln_LoopBreak) {
          break;
        }
      }

      // add the image button to browse floppy images
      b =
        new JRadioButton(
          abstractJFrameVM.resources.getString(
            "JFrameVM_Simple_FloppyImageLabel"));
      b.setBackground(Color.white);
      if (mapped == removableCount) {
        b.setForeground(Color.red);
      }
      b.setSelected(false);
      bg.add(b);
      // Without an image name this row starts disabled, and setEnabled keeps it so because it
      // enables rows after row 0 only when their label text is non-empty.
      b.setEnabled(floppyFileName.length() > 0);
      b.addActionListener(
        new JFrameVM_Simple$TableModelClient$TableModelClientAction(
          this,
          removableCount + 2,
          removableCount + 1,
          removableCount + 1));

      rows[removableCount + 1][0] = b;
      rows[removableCount + 1][1] = new JLabel(floppyFileName);
      // Only this row has a Browse cell, and getColumnClass relies on it being the last row.
      rows[removableCount + 1][2] = parent.gmsBrowseButton;
      rows[removableCount + 1][3] = new Integer(floppyFileIndex);
      rows[removableCount + 1][4] = new Integer(removableCount + 1);

      // set the currently mounted item as the selected one

      setSelectedName(dvdName, 0);
    }

    /**
     * Returns the local drive index, not the table row, of the first mapped drive of type 1, 6 or
     * 3, or -1 when none of them is mapped.
     */
    public int getMappedDrive() {
      boolean bln_LoopBreak = JFrameVirtualMedia.guard;
      int index = 0;
      int localDrives = owner.localDrives.getNumberLocalDrives();

      // find the first mapped floppy, floppy image or removable drive
      for (index = 0; index < localDrives; index++) {
        LocalDrive drive = owner.localDrives.getLocalDriveByIndex(index);
        if ((drive.getType() == 1)
          || (drive.getType() == 6)
          || (drive.getType() == 3)) {
          if (drive.isMapped()) {
            return index;
          }
        }
        if (bln_LoopBreak) {
          break;
        }
      }
      return -1;
    }

    public int getSelected(boolean rowIndex) {
      boolean bln_LoopBreak = JFrameVirtualMedia.guard;
      int index;

      // Rows are checked from the top and the first selected button decides the result; -1 comes
      // back when nothing is selected.
      for (index = 0; index < removableCount + 2; index++) {
        if (((JRadioButton) rows[index][0]).isSelected()) {
          if (rowIndex) {
            if (bln_LoopBreak) {
              return ((Integer) rows[index][3]).intValue();
            }

            // Slot 4 holds the table row number.
            return ((Integer) rows[index][4]).intValue();
          }
          // Slot 3 holds the local drive index, for example 2 for a removable drive listed third.
          return ((Integer) rows[index][3]).intValue();
        }
        if (bln_LoopBreak) {
          break;
        }
      }
      return -1;
    }

    /**
     * column names the radio slot to test, which the constructor uses as 0. The selected row's
     * label text is returned: empty for row 0 and for an image row with no file, and "" also when
     * nothing is selected.
     */
    public String getSelectedName(int column) {
      boolean bln_LoopBreak = JFrameVirtualMedia.guard;
      int count;

      for (count = 0; count < removableCount + 2; count++) {
        if (((JRadioButton) rows[count][column]).isSelected()) {
          return ((JLabel) rows[count][1]).getText();
        }
        if (bln_LoopBreak) {
          break;
        }
      }
      return "";
    }

    /**
     * Selects the row whose label equals floppyName exactly. An empty name or no match selects the
     * "no floppy" row and clears and disables the read-only box. The search starts at row 1
     * because row 0's label is empty.
     */
    public void setSelectedName(String floppyName, int column) {
      boolean bln_LoopBreak = JFrameVirtualMedia.guard;
      int count;

      // first unselect all options
      for (count = 0; count < removableCount + 2; count++) {
        ((JRadioButton) rows[count][column]).setSelected(false);
        if (bln_LoopBreak) {
          break;
        }
      }

      if (floppyName.length() > 0) {
        for (count = 1; count < removableCount + 2; count++) {
          if (floppyName.equals(((JLabel) rows[count][1]).getText())) {
            ((JRadioButton) rows[count][column]).setSelected(true);
            return;
          }
          if (bln_LoopBreak) {
            break;
          }
        }
      }

      // not found (or no name given): mark it as unmounted

      ((JRadioButton) rows[0][column]).setSelected(true);
      owner.readOnlyCheckBox.setSelected(false);
      owner.readOnlyCheckBox.setEnabled(false);
    }

    /**
     * Enables or disables the radio buttons and resets the red mapped marking to black. Row 0
     * follows the flag alone; the other rows also need a non-empty label, so a missing image stays
     * disabled.
     */
    public void setEnabled(boolean on) {
      boolean bln_LoopBreak = JFrameVirtualMedia.guard;
      int index;

      for (index = 0; index < removableCount + 2; index++) {
        JRadioButton radio = ((JRadioButton) rows[index][0]);
        JLabel label = ((JLabel) rows[index][1]);

        if (index != 0) {
          radio.setEnabled(on && (label.getText().length() > 0));
          if (bln_LoopBreak) {
            radio.setEnabled(on);
          }
        } else {
          radio.setEnabled(on);
        }

        radio.setForeground(Color.black);
        label.setForeground(Color.black);

        this.fireTableRowsUpdated(0, index);
        this.fireTableRowsUpdated(1, index);
        this.fireTableRowsUpdated(2, index);
        if (bln_LoopBreak) {
          break;
        }
      }
    }

    public int getColumnCount() {
      return columnNames.length;
    }

    public int getRowCount() {
      return rows.length;
    }

    public String getColumnName(int col) {
      return columnNames[col];
    }

    public Object getValueAt(int row, int col) {
      return rows[row][col];
    }

    /**
     * Takes the class from the last row because it is the image row, the only one whose Browse
     * cell is not null; rows 0 to removableCount hold null there.
     */
    public Class getColumnClass(int c) {
      return getValueAt(rows.length - 1, c).getClass();
    }

    /**
     * Column 0 is editable so the table's editor can pass clicks on to the radio buttons; column 2
     * is editable only where the cell holds a JButton, which is the image row.
     */
    public boolean isCellEditable(int row, int col) {
      if (col == 0) {
        return true;
      }
      if (col == 1) {
        return false;
      }
      if (col == 2) {
        if (rows[row][2] instanceof JButton) {
          return true;
        }
        return false;
      }
      return false;
    }

    public void setValueAt(Object value, int row, int col) {
      // do nothing, the radio buttons are handled by the radio actions
    }

    /**
     * Static package-level accessors that hand out the live rows array itself, not a copy, and the
     * owner frame.
     */
    static Object[][] rowsOf(JFrameVM_Simple$TableModelClient client) {
      return client.rows;
    }

    static JFrameVM_Simple ownerOf(JFrameVM_Simple$TableModelClient client) {
      return client.owner;
    }
  }
