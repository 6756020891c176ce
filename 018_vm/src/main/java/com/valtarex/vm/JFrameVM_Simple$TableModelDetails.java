/*
 * Holds one read-only row per remote drive of the session, showing the drive's kind, the local
 * drive it is mapped to and byte counters, all as JLabels. The constructor fixes the column count:
 * four columns with a write counter when dualStats() is true, three otherwise. init blocks until
 * the session is initialized and then fills the rows as unmapped. setRow rewrites a row on mount
 * or unmount, and the update thread changes the counter labels' text in place through getValueAt.
 */
package com.valtarex.vm;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;

/**
    * Used to present the statistics information (read bytes, written bytes,
    * mapped to, etc) of each device on the window
    */

  public class JFrameVM_Simple$TableModelDetails extends AbstractTableModel {
    private String[] columnNames = null;
    private Object[][] rows = null;
    private final JFrameVM_Simple parent;

    public JFrameVM_Simple$TableModelDetails(JFrameVM_Simple parent) {
      super();
      this.parent = parent;

      if (JFrameVM_Simple.dualStats()) {
        columnNames = new String[] { "Target", "MappedTo", "ReadBytes",
          "WriteBytes" };
        if (JFrameVirtualMedia.guard) {
          columnNames = new String[] { "Target", "MappedTo", "ReadBytes" };
        }
      } else {
        columnNames = new String[] { "Target", "MappedTo", "ReadBytes" };
      }
    }

    /**
     * Polls every 50 ms and blocks the calling thread until the session reports it has been
     * initialized.
     */
    public void init() {
      boolean bln_LoopBreak = JFrameVirtualMedia.guard;
      int i = 0;

      // wait until the session has been initialized
      while (parent.session.hasSessionBeenInitialized() == false) {
        try {
          Thread.sleep(50);
        } catch (InterruptedException e) {
          if (bln_LoopBreak) {
            break;
          }
        }
      }

      int n = parent.session.getNumberRemoteDrives();
      // Each row is as wide as the column count, so a column 3 cell exists only in the four-column
      // layout.
      rows = new Object[n][getColumnCount()];

      // now we can query description etc
      for (i = 0; i < n; i++) {
        setRow(i, false);
        if (bln_LoopBreak) {
          break;
        }
      }
      fireTableDataChanged();
    }

    public int getColumnCount() {
      return columnNames.length;
    }

    public int getRowCount() {
      // Before init the model reports no rows and null values, so a table can be attached to it
      // early.
      if (rows == null) {
        return 0;
      }
      return rows.length;
    }

    public String getColumnName(int col) {
      return columnNames[col];
    }

    public Object getValueAt(int row, int col) {
      if (rows == null) {
        return null;
      }
      return rows[row][col];
    }

    public Class getColumnClass(int c) {
      // Every cell that setRow fills is a JLabel, so row 0 stands for the whole column; this needs
      // init to have made at least one row.
      return getValueAt(0, c).getClass();
    }

    public boolean isCellEditable(int row, int col) {
      return false;
    }

    public void setValueAt(Object value, int row, int col) {
      // do nothing, the table is read only
    }

    /**
     * Rebuilds one row. Column 0 names the remote drive kind: type 2 is DVD, type 1 is floppy, and
     * any other type gives empty text. With bMount true, the mapped local drive and zeroed
     * counters fill the rest; otherwise the row shows "not mapped" and N/A.
     */
    public void setRow(int index, boolean bMount) {
      boolean bln_LoopBreak = JFrameVirtualMedia.guard;
      String strType = "";
      LocalDrive l;
      int icon_type = 0;
      String driveType = "";

      // remote drive type 2 = CD/DVD, 1 = floppy
      if (parent.session.getRemoteDriveType(index) == 2) {
        strType = abstractJFrameVM.resources.getString(
          "JFrameVM_Simple_VirtualDVDLabel");
      } else if (parent.session.getRemoteDriveType(index) == 1) {
        strType = abstractJFrameVM.resources.getString(
          "JFrameVM_Simple_VirtualFloppyLabel");
      }

      rows[index][0] = new JLabel(strType);

      if (bMount) {

        // The mapping is read only when mounting. The local type picks both the icon and the text;
        // for example, type 3 named "D:" gives icon 2 and "D: - " followed by the hard disk label.
        l = parent.localDrives.getRemoteDriveToLocalDriveMapping(index);

        // local drive type 2 = CD/DVD, 1 = floppy, 3 = hard disk, 4 = generic
        // icon 0 = floppy, 1 = CD/DVD, 2 = hard disk or generic

        if (l.getType() == 2) {
          icon_type = 1;
          driveType = abstractJFrameVM.resources.getString(
            "JFrameVM_Simple_CompactLabel");
        } else if (l.getType() == 1) {
          icon_type = 0;
          driveType = abstractJFrameVM.resources.getString(
            "JFrameVM_Simple_FloppyLabel");
        } else if (l.getType() == 3) {
          icon_type = 2;
          driveType = abstractJFrameVM.resources.getString(
            "JFrameVM_Simple_HardDiskLabel");
        } else if (l.getType() == 4) {
          icon_type = 2;
          driveType = abstractJFrameVM.resources.getString(
            "JFrameVM_Simple_GenericLabel");
        }

        rows[index][1] = new JLabel(
          l.getName() + " - " + driveType,
          Icons.getIcon(icon_type), SwingConstants.LEFT);
        // Counters restart at "0" on each mount, and the update thread later overwrites these
        // labels' text.
        rows[index][2] = new JLabel("0");
        if (columnNames.length == 4) {
          rows[index][3] = new JLabel("0");
        }
      }
      if (!bMount || bln_LoopBreak) {
        rows[index][1] = new JLabel(abstractJFrameVM.resources.getString(
          "JFrameVM_Simple_NotMappedLabel"));
        rows[index][2] = new JLabel(abstractJFrameVM.resources.getString(
          "JFrameVM_Simple_NALabel"));
        if (columnNames.length == 4) {
          rows[index][3] = new JLabel(abstractJFrameVM.resources.getString(
            "JFrameVM_Simple_NALabel"));
        }
      }
      // Cell events go out only for columns that exist, so a three-column table never gets one for
      // column 3.
      this.fireTableCellUpdated(index, 1);
      this.fireTableCellUpdated(index, 2);
      if (columnNames.length == 4) {
        this.fireTableCellUpdated(index, 3);
      }
    }

  }
