/*
 * Starts the virtual media application by loading its class through reflection and calling its
 * static main with the given arguments. Once main returns, it waits two seconds and then clears
 * the toolbar's virtual-media-starting flag.
 */
package com.valtarex.video;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.util.ClassLoading;

/*
 *  Starts the virtual media application through reflection
 */
class PanelToolbarNormal$34 implements Runnable
{
    
    private final PanelToolbarNormal panel;

    private final String args[];


    PanelToolbarNormal$34(PanelToolbarNormal panel, String args[])
    {
        this.panel = panel;
        this.args = args;
    }


    public void run()
    {
        try
        {
            // The String[] class object is resolved once and cached in a shared static field. The
            // args array is wrapped in an Object[] so that invoke receives it as main's single
            // parameter.
            ClassLoading.forName("com.valtarex.vm.VirtualMedia").getMethod("main", (PanelToolbarNormal.cachedClassB != null ? PanelToolbarNormal.cachedClassB : (PanelToolbarNormal.cachedClassB = PanelToolbarNormal.classForName("[Ljava.lang.String;")))).invoke(null, new Object[] {
                args
            });
            try
            {
                // An interrupted sleep is ignored, and the flag is still cleared.
                Thread.sleep(2000L);
            }
            catch(InterruptedException e) { }
            PanelToolbarNormal.setVirtualMediaStarting(panel, false);
        }
        catch(Exception e)
        {
            // Any failure while loading or invoking is logged, and the starting flag is cleared
            // only on the success path.
            Trace.logError("VideoViewerTrace", e.getMessage(), e);
        }
    }

}
