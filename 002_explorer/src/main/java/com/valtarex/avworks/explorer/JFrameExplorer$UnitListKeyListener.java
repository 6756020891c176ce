/*
 * Handles keyboard input for the explorer's unit table. Delete with no modifiers removes the
 * selection from the view, and Enter on exactly one selected row launches that row's default
 * action. Typed characters are lowercased and added to text held on the explorer, which selects
 * rows by name prefix; each keystroke restarts a countdown there, and Escape clears the text. A
 * row is selected by clearing the table selection, selecting that one row and scrolling it into
 * view using the row height.
 */
package com.valtarex.avworks.explorer;

import com.valtarex.avworks.services.UnitInfo;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.util.CharTests;

import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class JFrameExplorer$UnitListKeyListener
extends KeyAdapter {
    private final JFrameExplorer explorer;

    private JFrameExplorer$UnitListKeyListener(JFrameExplorer jframeexplorer) {
        this.explorer = jframeexplorer;
    }

    public void keyPressed(KeyEvent keyevent) {
        // True only for key code 0x7F (KeyEvent.VK_DELETE) with no Ctrl, Alt or Shift held.
        if (!(keyevent.isControlDown() || keyevent.isAltDown() || keyevent.isShiftDown() || keyevent.getKeyCode() != '\u007f')) {
            JFrameExplorer.callDeleteFromView(this.explorer);
            if (!AbstractTableModelUnitList.singleIteration) return;
        }
        // Key code 10 is KeyEvent.VK_ENTER; with zero or several rows selected, nothing is
        // launched and the event is not consumed.
        if (keyevent.getKeyCode() != 10) return;
        int[] selectedRows = this.explorer.unitTable.getSelectedRows();
        if (selectedRows.length != 1) return;
        UnitInfo unitinfo = this.explorer.unitListModel.getRow(selectedRows[0]);
        JFrameExplorer.callLaunchDefaultAction(this.explorer, unitinfo);
        keyevent.consume();
    }

    public void keyTyped(KeyEvent keyevent) {
        UnitInfo unitinfo;
        int k;
        Rectangle rectangle;
        int j;
        // Breaking out of this block leads to the prefix search below, while a return inside it
        // ends the handling.
        nextRowWithSameLetter : {
            if (keyevent.isControlDown() || keyevent.isAltDown()) {
                return;
            }
            if (keyevent.getKeyChar() == '\u001b') {
                JFrameExplorer.assignTypedText(this.explorer, "");
                JFrameExplorer.restartTypingCountdown(this.explorer);
                return;
            }
            if (CharTests.isControlChar(keyevent.getKeyChar())) {
                return;
            }
            JFrameExplorer.appendTypedText(this.explorer, String.valueOf(keyevent.getKeyChar()).toLowerCase());
            JFrameExplorer.restartTypingCountdown(this.explorer);
            Trace.logInfo("JFrameExplorer:keyPressed", new StringBuffer().append("m_szListSelectByTyping: ").append(JFrameExplorer.getTypedText(this.explorer)).toString());
            unitinfo = null;
            j = this.explorer.unitTable.getSelectedRow();
            // Typing the same single letter again moves on to the next row starting with it
            if (JFrameExplorer.getTypedText(this.explorer).length() != 1) break nextRowWithSameLetter;
            if (j < 0) break nextRowWithSameLetter;
            if (this.explorer.unitListModel.getRow(j).getName().toLowerCase().charAt(0) != JFrameExplorer.getTypedText(this.explorer).charAt(0)) break nextRowWithSameLetter;
            // A null next row, or one with a different first letter, falls through to the prefix
            // search.
            UnitInfo nextRow = this.explorer.unitListModel.getRow(j + 1);
            if (nextRow != null && nextRow.getName().toLowerCase().charAt(0) == JFrameExplorer.getTypedText(this.explorer).charAt(0)) {
                this.explorer.unitTable.clearSelection();
                this.explorer.unitTable.addRowSelectionInterval(j + 1, j + 1);
                k = this.explorer.unitTable.getRowHeight();
                rectangle = this.explorer.unitTable.getBounds();
                // Example: row height 16 and j = 4 give a rectangle at y = 80, one row high and as
                // wide as the table.
                Rectangle visibleRect = new Rectangle(0, k * (j + 1), (int)rectangle.getWidth(), k);
                this.explorer.unitTable.scrollRectToVisible(visibleRect);
                return;
            }
        }
        int i = 0;
        while (i < this.explorer.unitListModel.getRowCount()) {
            // The first row from the top whose lowercased name starts with the typed text wins; if
            // it is already selected, the selection is left alone.
            if (this.explorer.unitListModel.getRow(i).getName().toLowerCase().startsWith(JFrameExplorer.getTypedText(this.explorer))) {
                if (this.explorer.unitTable.getSelectedRow() != i) {
                    this.explorer.unitTable.clearSelection();
                    this.explorer.unitTable.addRowSelectionInterval(i, i);
                    k = this.explorer.unitTable.getRowHeight();
                    rectangle = this.explorer.unitTable.getBounds();
                    rectangle = new Rectangle(0, k * i, (int)rectangle.getWidth(), k);
                    this.explorer.unitTable.scrollRectToVisible(rectangle);
                }
                return;
            }
            ++i;
            if (AbstractTableModelUnitList.singleIteration) break;
        }
        // With no match, multi-letter text is cleared and the same key is handled again, so typing
        // "ab" with no match retries as "b"; single-letter text is kept and recursion stops.
        if (JFrameExplorer.getTypedText(this.explorer).length() > 1) {
            JFrameExplorer.assignTypedText(this.explorer, "");
            this.keyTyped(keyevent);
        }
    }

    JFrameExplorer$UnitListKeyListener(JFrameExplorer jframeexplorer, JFrameExplorer$1 marker) {
        this(jframeexplorer);
    }
}
