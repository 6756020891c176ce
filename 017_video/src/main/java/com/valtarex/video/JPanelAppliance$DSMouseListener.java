package com.valtarex.video;

import com.valtarex.lib.debug.Trace;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.io.IOException;

//
// Handle the mouse events and forward them to the appliance.
//

class JPanelAppliance$DSMouseListener implements MouseListener, MouseMotionListener, MouseWheelListener {

    // component whose cursor is set when the mouse enters or leaves it
    private Component component;

    private boolean mouseAlign;

    private Point alignPoint;

    private boolean leftDown;

    private boolean middleDown;

    private boolean rightDown;

    private final JPanelAppliance panel;

    /*
    * builds the mouse listener and saves the components
    * that use it.
    */
    public JPanelAppliance$DSMouseListener(JPanelAppliance panel, Component toolkitPanel) {

        this.panel = panel;
        leftDown = false;
        middleDown = false;
        rightDown = false;
        component = toolkitPanel;

        mouseAlign = false;
        alignPoint = new Point();
    }

    /*
        * sets the panel's local cursor when the mouse enters.
    */
    public void mouseEntered(MouseEvent event) {

        // panel.cursor is read each time the mouse enters, so changes made by setLocalCursorType
        // apply on the next entry. mouseAlign is only cleared here.
        component.setCursor(panel.cursor);
        if (mouseAlign) {
            Trace.logInfo("VideoViewerTrace", "(JPanelAppliance DSMouseListener mouseEntered)"
                    + " m_bMouseAlign true");
            mouseAlign = false;
        }
    }

    /*
    * restores the default cursor when the mouse leaves.
    */
    public void mouseExited(MouseEvent event) {
        component.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    /*
 * converts to the appropriate forwarded x,y coordinates and
 * forwards the mouse state to the appliance session.
    */
    private void mouseEventProcessing(MouseEvent event) {
        // keep the coordinates within the panel

        int x = event.getX();
        int y = event.getY();

        // Coordinates are clamped to the decimated panel size, and x may equal the width. Example:
        // bitmap 1280 at factor 2 limits x to 0..640, which maps to 0..1024 for a 1024-wide video.
        if (x < 0) x = 0;
        if (x > (panel.bitmapWidth / panel.decimationFactor)) x = panel.bitmapWidth / panel.decimationFactor;
        if (y < 0) y = 0;
        if (y > (panel.bitmapHeight / panel.decimationFactor)) y = panel.bitmapHeight / panel.decimationFactor;

        int currentX = (int) (x * panel.videoWidth * panel.decimationFactor / panel.bitmapWidth * panel.sessionInfo
                .getMouseXGain());
        int currentY = (int) (y * panel.videoHeight * panel.decimationFactor / panel.bitmapHeight
                * panel.sessionInfo.getMouseYGain());

        // send this properly translated to the appliance session
        try {
            char scrollBits = 0;
            if (event instanceof MouseWheelEvent) {
                // The rotation is negated so scrolling away from the user is positive. A negative
                // value wraps in the char cast (-1 becomes 0xFFFF).
                scrollBits = (char) (((MouseWheelEvent) event).getWheelRotation() * -1);
            }

            panel.session.cmdMouseMoved(leftDown, middleDown, rightDown, false, false, event.isControlDown(), event
                    .isShiftDown(), currentX, currentY, scrollBits);
        } catch (IOException ex) {
            Trace.logError("VideoViewerTrace", "(JPanelAppliance mousePressed)" + " IOException: "
                    + ex.getMessage(), ex);
        }

    }

    /*
        * forwards the mouse command of a mouse button press.
    */
    public void mousePressed(MouseEvent event) {
        // set the mouse buttons as they change

        leftDown = (event.getModifiers() & InputEvent.BUTTON1_MASK) != 0;

        middleDown = (event.getModifiers() & InputEvent.BUTTON2_MASK) != 0;

        rightDown = (event.getModifiers() & InputEvent.BUTTON3_MASK) != 0;

        mouseEventProcessing(event);
    }

    /*
        * forwards the mouse command of a mouse button release.
    */
    public void mouseReleased(MouseEvent event) {
        // set the mouse buttons as they change
        if ((event.getModifiers() & InputEvent.BUTTON1_MASK) != 0) leftDown = false;
        if ((event.getModifiers() & InputEvent.BUTTON2_MASK) != 0) middleDown = false;
        if ((event.getModifiers() & InputEvent.BUTTON3_MASK) != 0) rightDown = false;

        mouseEventProcessing(event);
    }

    public void mouseClicked(MouseEvent event) {
    }

    /*
        * forwards a mouse position move command.
    */

    public void mouseMoved(MouseEvent event) {

        debugPulse.writeParallelPort((byte) 0x00);
        debugPulse.writeParallelPort((byte) 0x01);

        mouseEventProcessing(event);
    }

    /*
        * forwards a mouse drag command.
    */
    public void mouseDragged(MouseEvent event) {
        mouseEventProcessing(event);
    }

    public void setMouseAlignFlag(boolean bMouseAlign, Point point) {
        mouseAlign = bMouseAlign;
        alignPoint = point;
    }

    public void mouseWheelMoved(MouseWheelEvent event) {
        mouseEventProcessing(event);
    }

}
