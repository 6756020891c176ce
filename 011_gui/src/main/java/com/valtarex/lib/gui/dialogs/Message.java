/*
 * Shows modal information and option dialogs from any thread. Each entry point runs the dialog
 * code on the Swing event dispatch thread. If the caller is already on that thread, the dialog is
 * shown directly. Otherwise, invokeAndWait blocks the caller until the user closes the dialog,
 * while invokeLater queues it and returns at once. The reason variants put the text in a 35-column
 * wrapping label inside a JOptionPane so long text breaks across lines. The option-returning
 * variant hands the user's choice back through the shared static result field, which the calling
 * method reads once the runnable has finished.
 */
package com.valtarex.lib.gui.dialogs;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.gui.components.JWrappingLabel;
import com.valtarex.lib.util.ResourceManager;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class Message
{
    /**
     * Supplies the localized reason label. It is loaded once, when the class is initialized.
     */
    static ResourceManager resources = ResourceManager.getManager("com.valtarex.lib.util.Res");
    /**
     * Last option chosen in the option-returning showReasonMessage. It starts at -1 and keeps its
     * previous value when a dialog ends with a value that is neither null nor an Integer. Every
     * caller shares it, so two dialogs finishing close together overwrite each other's answer.
     */
    public static int result = -1;
    /**
     * When true, the reason dialog for a Dialog parent is created a second time before it is
     * shown.
     */
    public static boolean alwaysInvokeAndWait = false;
    /** Switch read by JDialogProgress; every listener is notified while it is false. */
    public static boolean c = false;

    /**
     * Same as the three-argument show, but no component gets focus afterwards.
     */
    public static void show(final Component parent, final String message)
    {
        show(parent, message, null);
    }

    /**
     * Returns only after the user dismisses the message. Then, if focusComponent is not null,
     * focus moves to it.
     */
    public static void show(final Component parent, final String message, final Component focusComponent)
    {
        // invokeAndWait throws an Error when called from the dispatch thread, so on that thread
        // the dialog is shown inline. The modal dialog keeps pumping events while it is open.
        if (SwingUtilities.isEventDispatchThread())
        {
            JOptionPaneFixedSize.showMessageDialog(parent, message);

            if (focusComponent == null)
                return;

            focusComponent.requestFocus();
            return;
        }

        try
        {
            // Runs the dialog on the dispatch thread and holds this thread until the runnable
            // returns, focus request included.
            SwingUtilities.invokeAndWait( new Runnable()
            {
                public void run()
                {
                    JOptionPaneFixedSize.showMessageDialog(parent, message);

                    if (focusComponent != null)
                        focusComponent.requestFocus();
                }
            });
        }
        catch (Exception e)
        {
            // Reached on interruption or on an exception thrown inside the runnable. The failure
            // is only logged, so the caller cannot tell that the message was never seen.
            Trace.logError("Message", "Error displaying message ");
            Trace.logError("Message", "  Message="+message);
            Trace.logError("Message", "  Exception="+e.getMessage());
        }
    }

    /**
     * Queued variant with no focus target.
     */
    public static void invokeLater(final Component parent, final String message)
    {
        invokeLater(parent, message, null);
    }

    /**
     * Returns immediately, so the caller carries on before the user has seen or closed the
     * message. It works from any thread, including the dispatch thread, because the dialog always
     * waits its turn in the event queue.
     */
    public static void invokeLater(final Component parent, final String message, final Component focusComponent)
    {
        SwingUtilities.invokeLater( new Runnable()
        {
            public void run()
            {
                JOptionPaneFixedSize.showMessageDialog(parent, message);

                if (focusComponent != null)
                    focusComponent.requestFocus();
            }
        });
    }

    /**
     * Builds the text as the message, a blank line, then the localized label and the reason. For
     * example, "Delete failed" with reason "busy" becomes "Delete failed\n\n<label>: busy". The
     * title and text then go to the blocking reason dialog.
     */
    public static void show(final Component parent, final String title, final String message, final String reason)
    {
        String reasonText = resources.getString("Message_Reason");
        showReasonMessage(parent, title, message+"\n\n"+reasonText+": "+reason);
    }

    /**
     * Shows an information dialog with a title and word-wrapped text, and returns after it closes.
     */
    public static void showReasonMessage(final Component parent, final String title, final String message)
    {
        Runnable r = new Runnable()
            {
                public void run()
                {
                    JPanel panel = new JPanel();
                    JOptionPane pane = new JOptionPane();
                    Dialog dialog;

                    panel.setLayout(new GridBagLayout());
                    // Wrapping at 35 columns keeps long text from stretching the dialog across the
                    // screen. The label grows taller instead.
                    JWrappingLabel label = new JWrappingLabel(message);
                    label.setColumns(35);
                    // Weights of 1 with fill BOTH let the label take all of the panel's space,
                    // with a 10-pixel margin on every side.
                    panel.add(label, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));

                    pane.setMessageType(JOptionPane.INFORMATION_MESSAGE);
                    pane.setMessage(panel);
                    
                    // JOptionPane.createDialog is used so the dialog is centered over the parent,
                    // which may be a Dialog, a Frame or a component inside a window.
                    if (parent instanceof Dialog)
                    {
                        dialog = pane.createDialog((Dialog)parent, title);
                        if (alwaysInvokeAndWait == true)
                        {
                            dialog.dispose();
                            dialog = pane.createDialog((Dialog)parent, title);
                        }
                    }
                    else
                    {
                        dialog = pane.createDialog(parent, title);
                    }

                    // Layout and pack come after the content is complete, so the dialog size
                    // matches the wrapped label's final height.
                    panel.doLayout();
                    dialog.pack();
                    // show() on the modal dialog returns only after the user closes it. dispose
                    // then frees its native window.
                    dialog.show();
                    dialog.dispose();
                }
             };

            
             // The same thread choice as in show: run inline on the dispatch thread, otherwise
             // block in invokeAndWait.
             if (SwingUtilities.isEventDispatchThread())
             {
                 r.run();
                 return;
             }
             
             try
             {
                 SwingUtilities.invokeAndWait(r);
             }
             catch (Exception e)
             {
                 Trace.logError("Message", "Excepion while in invokeAndWait", e);
             }
    }

    /**
     * Shows a dialog with caller-chosen option and message types. It returns the pressed option's
     * value, CLOSED_OPTION when the window is closed without a choice, or -1 when invokeAndWait
     * fails. isHelpMessage picks the 35-column label; otherwise the label uses its default width.
     */
    public static int showReasonMessage(final Component parent, final String title, final String message, final int optionType, final int messageType, final boolean isHelpMessage)
    {
        Runnable r = new Runnable()
            {
                public void run()
                {
                    JPanel panel = new JPanel();
                    JOptionPane pane = new JOptionPane();
                    Dialog dialog;
                    pane.setOptionType(optionType);

                    panel.setLayout(new GridBagLayout());
                    if (isHelpMessage == true)
                    {
                        JWrappingLabel label = new JWrappingLabel(message);
                        label.setColumns(35);
                        panel.add(label, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
                        if (alwaysInvokeAndWait == true)
                            panel.add(label, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
                    }
                    else
                        panel.add(new JWrappingLabel(message), new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));

                    pane.setMessageType(messageType);
                    pane.setMessage(panel);
                    
                    // JOptionPane.createDialog is used so the dialog is centered over the parent,
                    // which may be a Dialog, a Frame or a component inside a window.
                    if (parent instanceof Dialog)
                        dialog = pane.createDialog((Dialog)parent, title);
                    else
                        dialog = pane.createDialog(parent, title);

                    panel.doLayout();
                    dialog.pack();
                    dialog.show();
                    
                    // For the standard option types, the pressed button is reported as an Integer
                    // such as YES_OPTION or CANCEL_OPTION. That Integer is copied into the shared
                    // result field.
                    Object ans = pane.getValue();
                    // A dialog closed without choosing an option leaves no value
                    if (ans == null)
                    	result = JOptionPane.CLOSED_OPTION;
                    
                    if (ans instanceof Integer)
                    	result = ((Integer)ans).intValue();
                 }
            };

        // On the dispatch thread the runnable runs inline, so result already holds this dialog's
        // answer when it is read.
        if (SwingUtilities.isEventDispatchThread())
        {
            r.run();
            return result;
        }
        
        try
        {
            SwingUtilities.invokeAndWait(r);
        }
        catch (Exception e)
        {
            Trace.logError("StartSSH2","Excepion while in invokeAndWait", e);
            return -1;
        }
        // invokeAndWait has returned, which means the runnable has finished writing result.
        return result;
    }
        
    // This method is for testing/debugging.
    public static void main(String[] args)
    {
        // Opens a frame with two buttons. One calls showReasonMessage with a long text; the other
        // calls the reason variant of show, which exercises the label wrapping.
        try 
        {
            final JFrame frame = new JFrame();
            JButton killMe = new JButton("Don't push too hard.");
            killMe.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e) 
                {
                    Message.showReasonMessage(frame,"Message", "Unable to delete user \"jsmith\".  The delete request for this user will be removed from list of operations to perform.  Please try again.");        
                }
            });
            
            JButton killMe2 = new JButton("Show reason and message.");
            killMe2.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e) 
                {
                    Message.show(frame,"Message", "Unable to delete user \"jsmith\".",
                            "I don't want to.  You can't make me!  Are we there yet?  " +
                            "I am hungry.  I need to go to the bathroom.  Dad, Alex touched me!  This is a long message to test the wrapping label in this dialog.  " +
                            "In case you could not tell, it is summer and we are getting ready to go on a road trip.");        
                }
            });
            
            // GridLayout(1, 0) places the buttons side by side in a single row.
            frame.getContentPane().setLayout(new GridLayout(1, 0));
            frame.getContentPane().add(killMe);
            frame.getContentPane().add(killMe2);
            frame.setVisible(true);
        }
        catch (Exception e) 
        {
            
        }

    }

}
