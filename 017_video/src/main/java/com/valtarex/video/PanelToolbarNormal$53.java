/*
 * Task that refreshes the toolbar's status display for the given panel when it runs.
 */
package com.valtarex.video;

class PanelToolbarNormal$53 implements Runnable
{
    
    private final PanelToolbarNormal panel;


    PanelToolbarNormal$53(PanelToolbarNormal panel)
    {
        this.panel = panel;
    }


    public void run()
    {
        PanelToolbarNormal.refreshStatusDisplay(panel);
    }
}
