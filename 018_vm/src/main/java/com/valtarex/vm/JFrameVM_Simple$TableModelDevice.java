/*
 * Builds the CD/DVD counterpart of the floppy table: a "no DVD" row, one row per local type 2
 * drive, and a last row for the DVD image with its Browse button. The constructor counts the
 * drives, fills the rows in a second pass and preselects the row labelled with the given name.
 * Each row keeps five slots, of which the table shows three; slots 3 and 4 hold the local drive
 * index and the row number that getSelected reads. A shared ButtonGroup keeps at most one row
 * selected, and each button's action repaints the table.
 */
package com.valtarex.vm;

import java.awt.Color;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.table.AbstractTableModel;

/**
 * Table model listing the local CD/DVD drives and the DVD image that can be
 * mapped.
 */
  public class JFrameVM_Simple$TableModelDevice extends AbstractTableModel {

    private String[] columnNames = {"Mapped", "Drive", "Browse"};
    private Object[][] rows;
    /**
     * Number of type 2 drives; it is package-visible, and the row loops bound themselves with
     * cdCount + 2.
     */
    int cdCount;

    private final JFrameVM_Simple owner;

    public JFrameVM_Simple$TableModelDevice(JFrameVM_Simple parent, String dvdName) {
      super();
      boolean bln_LoopBreak = JFrameVirtualMedia.guard;

      owner = parent;

      ButtonGroup bg = new ButtonGroup();
      JRadioButton b = null;
      String dvdImageName = "";
      int dvdImageIndex = -1;
      int index = 0;

      // calculate how many CD/DVD we have
      // (drive type 2 = CD/DVD, 5 = DVD image)

      int localDrives = parent.localDrives.getNumberLocalDrives();

      cdCount = 0;
      for (index = 0; index < localDrives; index++) {
        LocalDrive drive = parent.localDrives.getLocalDriveByIndex(index);
        // A type 5 drive is remembered as the image rather than given a middle row; with several
        // images, the last one listed wins.
        if (drive.getType() == 2) {
          cdCount = cdCount + 1;
        }
        if (drive.getType() == 5) {
          dvdImageName = drive.getName();
          dvdImageIndex = index;
        }
        if (bln_LoopBreak) {
          break;
        }
      }

      parent.dumpLocalDrives("TableModelClient - CD/DVD");

      // allocate rows, one per dvd plus extra rows for the no dvd and the
      // image buttons
      rows = new Object[cdCount + 2][5];
      // put the no dvd button in the first slot

      b =
        new JRadioButton(
          abstractJFrameVM.resources.getString("JFrameVM_Simple_NoDVDLabel"));
      b.setBackground(Color.white);
      b.setSelected(false);

      bg.add(b);
      // cdCount + 2 is the row count, so a click on any button repaints every row.
      int rowNumber = cdCount + 2;
      b.addActionListener(
        new JFrameVM_Simple$TableModelDevice$TableModelDeviceAction(this, rowNumber, 0));

      // Row 0 stores -1 in both hidden slots, so "no DVD" reads back as -1, like an empty
      // selection.
      rows[0][0] = b;
      rows[0][1] = new JLabel("");
      rows[0][2] = null;
      rows[0][3] = new Integer(-1);
      rows[0][4] = new Integer(-1);

      // put DVDs in the middle
      int row = 1;

      // The second pass fills rows from 1 in list order. Example: drives of type 2, 5 and 2 at
      // indexes 0 to 2 give cdCount 2 and four rows: row 1 keeps index 0, row 2 keeps index 2, and
      // row 3 is the image with index 1.
      for (index = 0; index < localDrives; index++) {
        String label = "";
        String name = "";
        LocalDrive drive = parent.localDrives.getLocalDriveByIndex(index);

        if (drive.getType() == 2) {
          label =
            abstractJFrameVM.resources.getString(
              "JFrameVM_Simple_CompactLabel");
          name = drive.getName();

          b = new JRadioButton(label);
          b.setBackground(Color.white);
          b.setSelected(false);
          bg.add(b);

          rowNumber = cdCount + 2;
          // The third argument is the table row, not the local drive index; the action stores it
          // as its index.
          b.addActionListener(
            new JFrameVM_Simple$TableModelDevice$TableModelDeviceAction(this, rowNumber, row));

          // physical drives have no browse button
          rows[row][0] = b;
          rows[row][1] = new JLabel(name);
          rows[row][2] = null;
          rows[row][3] = new Integer(index);
          rows[row][4] = new Integer(row);
          row = row + 1;
        }
        if (bln_LoopBreak) {
          break;
        }
      }

      // add the image button to browse DVD images

      b =
        new JRadioButton(
          abstractJFrameVM.resources.getString(
            "JFrameVM_Simple_DVDImageLabel"));
      b.setBackground(Color.white);
      b.setSelected(false);
      // With no image name the image row starts disabled, and setEnabled keeps it so because its
      // label is empty.
      b.setEnabled(dvdImageName.length() > 0);
      bg.add(b);

      rowNumber = cdCount + 2;
      b.addActionListener(
        new JFrameVM_Simple$TableModelDevice$TableModelDeviceAction(this, rowNumber, cdCount + 1));

      rows[cdCount + 1][0] = b;
      rows[cdCount + 1][1] = new JLabel(dvdImageName);
      // Only this last row has a Browse cell, and getColumnClass depends on that.
      rows[cdCount + 1][2] = parent.dvdBrowseButton;
      rows[cdCount + 1][3] = new Integer(dvdImageIndex);
      rows[cdCount + 1][4] = new Integer(cdCount + 1);

      // set the currently mounted item as the selected one

      setSelectedName(dvdName, 0);
      if (abstractJFrameVM.toggle) {
        JFrameVirtualMedia.guard = !bln_LoopBreak;
      }
    }

    /**
     * Returns the local drive index of the first mapped type 2 or type 5 drive, or -1 when neither
     * is mapped.
     */
    public int getMappedDrive() {
      boolean bln_LoopBreak = JFrameVirtualMedia.guard;
      int index = 0;
      int localDrives = owner.localDrives.getNumberLocalDrives();

      // find the first mapped CD/DVD drive or DVD image
      for (index = 0; index < localDrives; index++) {
        LocalDrive drive = owner.localDrives.getLocalDriveByIndex(index);
        if ((drive.getType() == 2)
          || (drive.getType() == 5)) {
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

      // The first selected row decides the result: slot 4, the table row, when rowIndex asks for
      // it, otherwise slot 3, the local drive index; -1 means no selection or "no DVD".
      for (index = 0; index < cdCount + 2; index++) {
        if (((JRadioButton) rows[index][0]).isSelected()) {
          if (rowIndex) {
            if (bln_LoopBreak) {
              return ((Integer) rows[index][3]).intValue();
            }
            return ((Integer) rows[index][4]).intValue();
          }
          return ((Integer) rows[index][3]).intValue();
        }
        if (bln_LoopBreak) {
          break;
        }
      }
      return -1;
    }

    public String getSelectedName(int column) {
      boolean bln_LoopBreak = JFrameVirtualMedia.guard;
      int count;

      // Returns the selected row's label text, which is empty for row 0 and for an image row with
      // no file, and "" when nothing is selected.
      for (count = 0; count < cdCount + 2; count++) {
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
     * Matches dvdName exactly against row labels from row 1 on; an empty name or no match selects
     * "no DVD". Unlike the floppy model, this leaves the read-only box untouched.
     */
    public void setSelectedName(String dvdName, int column) {
      boolean bln_LoopBreak = JFrameVirtualMedia.guard;

      int count;

      // first unselect all options
      for (count = 0; count < cdCount + 2; count++) {
        ((JRadioButton) rows[count][column]).setSelected(false);
        if (bln_LoopBreak) {
          break;
        }
      }

      if (dvdName.length() > 0) {
        for (count = 1; count < cdCount + 2; count++) {
          if (dvdName.equals(((JLabel) rows[count][1]).getText())) {
            ((JRadioButton) rows[count][column]).setSelected(true);
            return;
          }
          if (bln_LoopBreak) {
            break;
          }
        }
      }
      ((JRadioButton) rows[0][column]).setSelected(true);
    }

    /**
     * Colours go back to black before the enabling. Row 0 follows the flag alone; the other rows
     * also need label text, so an absent image stays disabled.
     */
    public void setEnabled(boolean on) {
      boolean bln_LoopBreak = JFrameVirtualMedia.guard;
      int index;

      for (index = 0; index < cdCount + 2; index++) {
        JRadioButton radio = ((JRadioButton) rows[index][0]);
        JLabel label = ((JLabel) rows[index][1]);
        radio.setForeground(Color.black);
        label.setForeground(Color.black);

        if (index != 0) {
          radio.setEnabled(on && (label.getText().length() > 0));
          if (bln_LoopBreak) {
            radio.setEnabled(on);
          }
        } else {
          radio.setEnabled(on);
        }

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

    public Class getColumnClass(int c) {
      // The last row is the image row, the only one with a non-null Browse cell, so the column
      // classes are read from it.
      return getValueAt(rows.length - 1, c).getClass();
    }

    /**
     * Column 0 is editable so the editor can pass clicks to the radio buttons; column 2 is
     * editable only where the cell holds a JButton.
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

  }
