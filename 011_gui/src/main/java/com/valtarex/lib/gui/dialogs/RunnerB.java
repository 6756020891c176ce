/*
 * Holds a basic file chooser UI and a file name. When run, it sets that name in the chooser UI on
 * whichever thread runs it.
 */
package com.valtarex.lib.gui.dialogs;

import javax.swing.plaf.basic.BasicFileChooserUI;

class RunnerB implements Runnable
{
    BasicFileChooserUI chooserUI;
    String fileName;

    public RunnerB(BasicFileChooserUI chooserUI, String fileName)
    {
        this.chooserUI = chooserUI;
        this.fileName = fileName;
    }
    
    public void run() 
    {
        chooserUI.setFileName(fileName);
    }
}
