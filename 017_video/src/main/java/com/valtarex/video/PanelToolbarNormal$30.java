/*
 * Handles the toolbar's exclusive-mode toggle: it sends the button's new state to the session, and
 * asks first only when the user is turning exclusive mode on over a shared connection. Declining
 * the prompt leaves the toggle unselected again.
 */
package com.valtarex.video;

import com.valtarex.lib.debug.Trace;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JOptionPane;

/*
 *  Exclusive Mode button
 */
class PanelToolbarNormal$30 implements ActionListener
{
    
    private final PanelToolbarNormal panel;


    PanelToolbarNormal$30(PanelToolbarNormal panel)
    {
        this.panel = panel;
    }


    public void actionPerformed(ActionEvent e)
    {
        // The check short-circuits: when the button is cleared or the connection is not shared,
        // the command goes straight out. Otherwise a YES_NO question with an information icon is
        // shown, and only a YES reply (0) proceeds.
        if((!PanelToolbarNormal.getExclusiveModeButton(panel).isSelected()) || !panel.session.isConnectionShared() || JOptionPane.showConfirmDialog(panel.parentFrame, PanelToolbarNormal.resourceManager2.getString("PanelToolbarNormal_EXCLUSIVE_MODE_WILL_PREEMPT_OTHERS_CONTINUE"), PanelToolbarNormal.resourceManager2.getString("PanelToolbarNormal_SESSION_BEING_SHARED"), 0, 1) == 0) {
            try
            {
                // The button's current state is sent, so the same path both enables and disables
                // exclusive mode.
                panel.session.cmdExclusiveMode(PanelToolbarNormal.getExclusiveModeButton(panel).isSelected());
            }
            catch(IOException e1)
            {
                Trace.logError("VideoViewerTrace", e1.getMessage(), e1);
            }
        } else
        {
            // A declined or closed prompt puts the toggle back so it does not show a mode that was
            // never requested.
            PanelToolbarNormal.getExclusiveModeButton(panel).setSelected(false);
        }
    }
}
