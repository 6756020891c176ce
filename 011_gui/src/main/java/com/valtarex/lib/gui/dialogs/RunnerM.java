/*
 * Holds a Metal file chooser UI and a file name. When run, it sets that name in the chooser UI on
 * whichever thread runs it.
 */
package com.valtarex.lib.gui.dialogs;

import javax.swing.plaf.metal.MetalFileChooserUI;

class RunnerM implements Runnable
{
    MetalFileChooserUI chooserUI;
    String fileName;

    public RunnerM(MetalFileChooserUI chooserUI, String fileName)
    {
        this.chooserUI = chooserUI;
        this.fileName = fileName;
    }
    
    public void run() 
    {
        chooserUI.setFileName(fileName);
    }
}
