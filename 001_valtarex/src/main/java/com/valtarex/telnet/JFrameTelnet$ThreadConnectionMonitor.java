/*
 * Checks in performTask whether the frame's terminal reports a lost connection. On a loss it sets
 * the frame's connectionLost flag and disables the property sheet on the Swing event thread.
 * Unless the frame is exiting, it then shows the user a message, fires a window-closing event and
 * turns off the default login timer. In every loss case the thread stops itself afterwards.
 */
package com.valtarex.telnet;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.util.ThreadContinuous;

import java.text.MessageFormat;

import javax.swing.SwingUtilities;

/**
 * @see com.valtarex.telnet.JFrameTelnet
 */

class JFrameTelnet$ThreadConnectionMonitor extends ThreadContinuous
{        
    private final JFrameTelnet frame;
    
    public JFrameTelnet$ThreadConnectionMonitor(JFrameTelnet frame)
    {
        // The value 1000 is handed to ThreadContinuous as configured by that class.
        super(1000);
        this.frame = frame;
    }
    
    protected void performTask() 
    {
        // Holding connectionLock keeps the check and the connectionLost update together with
        // respect to other code that locks the same object.
        synchronized(frame.connectionLock)
        {
            if (frame.terminal != null && frame.terminal.wasConnectionLost())
            {
                frame.connectionLost = true;
                
                Trace.logInfo("JFrameTelnet.ThreadConnectionMonitor.performTask()", 
                "the connection to the device was lost");
                
                // The property sheet change is queued with invokeLater because this code runs on
                // the monitor thread, not the Swing event thread.
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        frame.disablePropertySheet();                            
                    }
                });

                // When the frame is already exiting, no message is shown and no close is fired;
                // only polling stops.
                if (!frame.exiting)
                {
                    frame.showStatusDialog(false);

                    Object[] args = {frame.getProductName()}; 
                    // The message text comes from the resource bundle, with the product name
                    // filling its first placeholder.
                    String s = MessageFormat.format(frame.resourceBundle.
                    getString("JFrameTelnet_The_connection"), args);
                    Message.show(frame, s);
                             
                    frame.fireWindowClosingEvent();
                    frame.loginManager.setDefaultLoginTimer(false);
                }

                // Polling ends after the first detected loss, so the message and the close happen
                // once.
                stopThread();
            }
        }
    }
}
