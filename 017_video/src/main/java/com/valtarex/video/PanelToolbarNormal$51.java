/*
 * Background task that polls every 100 ms until the toolbar's status button exists. It then
 * applies the given connection-status index.
 */
package com.valtarex.video;

/*
 * Waits until the status button exists, then applies the connection status
 */
class PanelToolbarNormal$51 implements Runnable
{
    
    private final PanelToolbarNormal panel;

    private final int index;


    PanelToolbarNormal$51(PanelToolbarNormal panel, int index)
    {
        this.panel = panel;
        this.index = index;
    }


    public void run()
    {
        // The loop stops only when the button is non-null, or when an interrupt arrives while
        // abortFlag is non-zero.
        do
            try
            {
                if(panel.auxButton1 != null)
                    break;
                Thread.sleep(100L);
            }
            catch(InterruptedException e)
            {
                // An interrupt while abortFlag is 0 is swallowed, and polling continues.
                if(PanelToolbar.abortFlag != 0)
                    break;
            }
        while(true);
        // The index is passed through unchanged to setConnectionStatus.
        PanelToolbarNormal.setConnectionStatus(panel, index);
    }
}
