/*
 * Runnable that sets the adding panel's progress bar to a percentage captured when it is built, so
 * the bar changes on the event dispatch thread once it is queued with SwingUtilities.invokeLater.
 */
package com.valtarex.avworks.explorer;

import com.valtarex.lib.debug.Trace;

class JPanelDiscoverWizardAddingAppliances$ThreadAddAppliances$1
        implements Runnable {

    private final int percent;
    private final JPanelDiscoverWizardAddingAppliances$ThreadAddAppliances thread;

    JPanelDiscoverWizardAddingAppliances$ThreadAddAppliances$1(JPanelDiscoverWizardAddingAppliances$ThreadAddAppliances thread, int percent) {
        this.thread = thread;
        this.percent = percent;
    }

    public void run() {
        try {
            // An exception here is only logged, not thrown back into the event queue.
            JPanelDiscoverWizardAddingAppliances$ThreadAddAppliances.getPanel(thread).progressBar.setValue(percent);
        } catch (Exception e) {
            Trace.logError("DiscoverWizard-AddingAppliances", (new StringBuffer()).append("Failed to update progress bar in Adding Appliance. Reason=").append(e.getMessage()).toString());
        }
    }
}
