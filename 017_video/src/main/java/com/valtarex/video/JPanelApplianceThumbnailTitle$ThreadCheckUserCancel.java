/*
 * Background thread that shows an elapsed-time dialog with its cancel button enabled and polls it
 * while the dialog is displayable. Each poll copies the button state into the owner's
 * user-cancelled flag. On a cancel it hides and disposes the dialog, then closes the owner's
 * session socket, which ends the thread.
 */
package com.valtarex.video;

import java.io.IOException;

class JPanelApplianceThumbnailTitle$ThreadCheckUserCancel extends Thread {
    private final JPanelApplianceThumbnailTitle owner;
    
    private JPanelApplianceThumbnailTitle$ThreadCheckUserCancel(JPanelApplianceThumbnailTitle panelapplianceThumbnailTitle, InterfaceElapsedTimeDialog interfaceelapsedtimedialog) {
        this.dialog = null;
        owner = panelapplianceThumbnailTitle;
        this.dialog = interfaceelapsedtimedialog;
    }
    
    public void run() {
        int abort = PanelToolbar.abortFlag;
        try {
            // Reset first, so a cancel left over from an earlier run is not seen.
            JPanelApplianceThumbnailTitle.setUserCancelled(owner, false);
            dialog.setEnableCancelButton(true);
            dialog.setVisible(true);
            // Disposing the dialog, here or elsewhere, makes isDisplayable false and ends polling.
            while (dialog.isDisplayable()) {
                JPanelApplianceThumbnailTitle.setUserCancelled(owner, dialog.checkCancelButton());
                if (JPanelApplianceThumbnailTitle.isUserCancelled(owner)) {
                    dialog.setVisible(false);
                    dialog.dispose();
                    try {
                        // Closing a socket makes threads blocked in its I/O throw SocketException;
                        // a null holder or socket ends the thread through the outer catch.
                        JPanelApplianceThumbnailTitle$SessionAuth.getSocket(JPanelApplianceThumbnailTitle.getSessionAuth(owner)).close();
                        return;
                    }
                    catch (IOException ex) {
                        if (abort == 0)
                            return;
                    }
                }

                try {
                    // A 100 ms pause bounds how late a click on cancel is noticed.
                    Thread.sleep(100L);
                }
                catch (InterruptedException interruptedexception) {
                    if (abort != 0)
                        return;
                }
            }
        }
        catch (NullPointerException ex) {
            // Stop quietly when a null is hit.
        }
    }
    
    // Lets the outer class reach the private constructor.
    JPanelApplianceThumbnailTitle$ThreadCheckUserCancel(JPanelApplianceThumbnailTitle panelapplianceThumbnailTitle, InterfaceElapsedTimeDialog interfaceelapsedtimedialog, JPanelApplianceThumbnailTitle$1 ignored) {
        this(panelapplianceThumbnailTitle, interfaceelapsedtimedialog);
    }
    
    InterfaceElapsedTimeDialog dialog = null;
}
