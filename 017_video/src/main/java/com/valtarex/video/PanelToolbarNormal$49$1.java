/*
 * Task that toggles the session's appliance window between full-screen and windowed mode.
 */
package com.valtarex.video;

class PanelToolbarNormal$49$1 implements Runnable
{
    
    private final PanelToolbarNormal$49 owner;

    
    PanelToolbarNormal$49$1(PanelToolbarNormal$49 owner)
    {
        this.owner = owner;
    }


    public void run()
    {
        // The panel is reached through the owner's static accessor.
        PanelToolbarNormal$49.getPanel(owner).session.getApplianceWindow().fullScreenToggle();
    }
}
