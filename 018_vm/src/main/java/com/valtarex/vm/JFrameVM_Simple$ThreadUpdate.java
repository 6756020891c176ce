package com.valtarex.vm;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Refreshes the byte counters of the details table while the session runs, writing into the
 * existing labels and firing a cell update for each.
 */
class JFrameVM_Simple$ThreadUpdate extends Thread {
    private final JFrameVM_Simple parent;

    private JFrameVM_Simple$ThreadUpdate(JFrameVM_Simple parent) {
      super();
      this.parent = parent;
    }

    public void run() {
      final boolean bln_LoopBreak = JFrameVirtualMedia.guard;
      int counter = 10;

      while (parent.session.isSessionRunning()) {
        // Each round is ten ticks of 100 ms. Both loops test isSessionRunning, so the thread ends
        // within one tick after the session stops.
        counter = 10;
        // refresh the statistics every 100 ms, ten times per round

        while (parent.session.isSessionRunning()) {
          if (counter <= 0) {
            break;
          }
          counter = counter - 1;

          try {
            // An interruption only shortens this tick and does not stop the thread.
            Thread.sleep(100);
          } catch (InterruptedException e) {
          }

          // update the table model
          final JFrameVM_Simple$TableModelDetails model =
            (JFrameVM_Simple$TableModelDetails) parent.detailsTable.getModel();

          // Rows without a local mapping keep their N/A labels. Column 3 is written only when
          // dualStats() is true, matching the four-column layout. The labels are changed on the
          // event thread, so painting never sees a label between changes.
          SwingUtilities.invokeLater(new Runnable() {
          public void run() {
          for (int i = 0; i < parent.session.getNumberRemoteDrives(); i++) {
            if (parent.localDrives.getRemoteDriveToLocalDriveMapping(i)
              != null) {
              // only remote drives mapped to a local drive have statistics
              long n = parent.session.getBytesRead(i);
              ((JLabel) model.getValueAt(i, 2)).setText((new StringBuffer(""))
                .append(n).toString());
              model.fireTableCellUpdated(i, 2);
              if (JFrameVM_Simple.dualStats()) {
                n = parent.session.getBytesWritten(i);
                ((JLabel) model.getValueAt(i, 3)).setText(
                  (new StringBuffer("")).append(n).toString());
                model.fireTableCellUpdated(i, 3);
              }
            }
            if (bln_LoopBreak) {
              break;
            }
          }
          }
          });
          if (bln_LoopBreak) {
            break;
          }
        }
        if (bln_LoopBreak) {
          break;
        }
      }
    }

    /**
     * Package entry point that ignores its second argument and uses the private constructor.
     */
    JFrameVM_Simple$ThreadUpdate(JFrameVM_Simple parent, JFrameVM_Simple$1 unused) {
      this(parent);
    }
  }
