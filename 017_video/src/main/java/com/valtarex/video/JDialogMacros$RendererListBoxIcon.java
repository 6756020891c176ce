/*
 * Draws each KeyboardMacro in the dialog's macro list as a newly built opaque label showing the
 * macro's name. Unless the session's application is 1, the label also carries a global or personal
 * icon, chosen by the macro's global flag. Selected rows get white text on blue and other rows
 * black on white. Values that are not KeyboardMacro produce no component.
 */
package com.valtarex.video;

import com.valtarex.lib.debug.Trace;

import java.awt.Color;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class JDialogMacros$RendererListBoxIcon extends JLabel implements ListCellRenderer
{
    private final JDialogMacros dialog;

    public JDialogMacros$RendererListBoxIcon(JDialogMacros dialogmacros)
    {
        super();
        dialog = dialogmacros;
        setOpaque(true);
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
        if(value instanceof KeyboardMacro)
        {
            KeyboardMacro keyboardmacro = (KeyboardMacro)value;
            JLabel jlabel = null;
            // No icon for application type 1
            if(dialog.session.getApplication() == 1)
            {
                jlabel = new JLabel(keyboardmacro.getName());
            } else
            {
                ImageIcon imageicon = null;
                if(keyboardmacro.isGlobalMacro())
                    try
                    {
                        // A NullPointerException while building the icon, for example when
                        // getResource finds no image, is logged and leaves the icon null, so the
                        // label shows text only.
                        imageicon = new ImageIcon(JDialogSessionOptions.class.getResource("images/global.gif"));
                    }
                    catch(NullPointerException nullpointerexception)
                    {
                        Trace.logError(JDialogMacros.traceTag, nullpointerexception.getMessage(), nullpointerexception);
                    }
                else
                    try
                    {
                        imageicon = new ImageIcon(JDialogSessionOptions.class.getResource("images/personal.gif"));
                    }
                    catch(NullPointerException nullpointerexception1)
                    {
                        Trace.logError(JDialogMacros.traceTag, nullpointerexception1.getMessage(), nullpointerexception1);
                    }
                // Alignment 2 is SwingConstants.LEFT, so the icon and the name sit at the left of
                // the cell.
                jlabel = new JLabel(keyboardmacro.getName(), imageicon, 2);
            }
            jlabel.setOpaque(true);
            // These colors are fixed here and are not taken from the list's own selection colors.
            jlabel.setBackground(isSelected ? Color.blue : Color.white);
            jlabel.setForeground(isSelected ? Color.white : Color.black);
            return jlabel;
        } else
        {
            return null;
        }
    }
}
