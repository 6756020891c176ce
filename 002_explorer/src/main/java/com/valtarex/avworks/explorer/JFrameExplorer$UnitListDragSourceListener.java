/*
 * Reacts to drag-source events for the owning JFrameExplorer's unit list. The enter, over, exit
 * and action-change callbacks each store the event's current DragSourceContext on the explorer,
 * and dropActionChanged also reapplies the explorer's drag cursor. When a drop ends, a failed drop
 * is logged and reported back to the explorer through callDragFailed.
 */
package com.valtarex.avworks.explorer;

import com.valtarex.lib.debug.Trace;

import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;

class JFrameExplorer$UnitListDragSourceListener
implements DragSourceListener {
    /**
     * Explorer whose drag state every callback updates; it is set once, at construction.
     */
    private final JFrameExplorer explorer;

    private JFrameExplorer$UnitListDragSourceListener(JFrameExplorer jframeexplorer) {
        this.explorer = jframeexplorer;
    }

    /**
     * Only an unsuccessful drop triggers callDragFailed; a successful drop is just logged.
     */
    public void dragDropEnd(DragSourceDropEvent dragsourcedropevent) {
        if (!dragsourcedropevent.getDropSuccess()) {
            Trace.logInfo("JFrameExplorer", "drag and drop ended with failure");
            JFrameExplorer.callDragFailed(this.explorer);
            if (!AbstractTableModelUnitList.singleIteration) return;
        }
        Trace.logInfo("JFrameExplorer", "drag and drop ended with success");
    }

    public void dropActionChanged(DragSourceDragEvent dragsourcedragevent) {
        JFrameExplorer.setDragSourceContext(this.explorer, dragsourcedragevent.getDragSourceContext());
        JFrameExplorer.callSetDragCursor(this.explorer, JFrameExplorer.getDragCursor(this.explorer));
    }

    public void dragEnter(DragSourceDragEvent dragsourcedragevent) {
        JFrameExplorer.setDragSourceContext(this.explorer, dragsourcedragevent.getDragSourceContext());
    }

    public void dragOver(DragSourceDragEvent dragsourcedragevent) {
        JFrameExplorer.setDragSourceContext(this.explorer, dragsourcedragevent.getDragSourceContext());
    }

    public void dragExit(DragSourceEvent dragsourceevent) {
        JFrameExplorer.setDragSourceContext(this.explorer, dragsourceevent.getDragSourceContext());
    }

    /**
     * Package-visible constructor; the marker argument is ignored and construction goes to the
     * private constructor.
     */
    JFrameExplorer$UnitListDragSourceListener(JFrameExplorer jframeexplorer, JFrameExplorer$1 marker) {
        this(jframeexplorer);
    }
}
