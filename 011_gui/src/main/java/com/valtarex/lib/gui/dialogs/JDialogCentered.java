package com.valtarex.lib.gui.dialogs;

import com.valtarex.lib.gui.propsheet.JDialogPropertySheet;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

//=============================================================================

/**
 *  <code>JDialogCentered</code> derives from <code>javax.swing.JDialog</code>
 *  and manages the centering of the dialog box within the area of its
 *  parent's size.  The parent may be a Frame or Dialog.
 *  Escape closes the dialog unless <code>doEscape</code> returns true.
 */
public class JDialogCentered
    extends JDialog
    implements ActionListener
{
    /** Switch read by several lib.gui classes; they behave as written while it is 0. */
    public static int e = 0;

    /** Parent that dialog is centered on */
    protected	Container	a	= null;


    /**
     *  Default constructor
     *
     */
    public JDialogCentered()
    {
        // No owner, so there is nothing to center on and the parent stays null.
        super( (JDialog) null, "", false );
        a = null;
        // Every constructor ends here so Escape handling is registered whichever one is used.
        activateKeyboardControl();
    }


    /**
     *  Constructor
     *
     *  @param   jdParent    a reference to its parent window
     *  @param   szTitle     the String to display in the dialog's title bar
     *  @param   bModal      is true if only this dialog is being managed
     */
    public JDialogCentered( Dialog jdParent, final String szTitle, boolean bModal )
    {
        super( jdParent, szTitle, bModal );
        a = jdParent;
        activateKeyboardControl();
    }

    /**
     *  Constructor
     *
     *  @param   jfParent    a reference to its parent window
     *  @param   szTitle     the String to display in the dialog's title bar
     *  @param   bModal      is true if only this dialog is being managed
     */
    public JDialogCentered( Frame jfParent, final String szTitle, boolean bModal )
    {
        super( jfParent, szTitle, bModal );
        a = jfParent;
        activateKeyboardControl();
    }


    /**
     *  Constructor
     *
     *  @param   jfParent    a reference to its parent window
     *  @param   bModal      is true if only this dialog is being managed
     */
    public JDialogCentered( Frame jfParent, boolean bModal )
    {
        super( jfParent, bModal );
        a = jfParent;
        activateKeyboardControl();
    }


    /**
     *  Show or hide the dialog.
     *
     *  @param   bShow       show or hide  the dialog
     *  @param   dimensionParent        size of parent dialog
     */
    public void setVisible( boolean bShow, Dimension dimensionParent )
    {
        int x, y;
        Rectangle r;

        // Position is computed only when the dialog goes from hidden to shown.
        if (bShow && !isVisible())
        {
            r = new Rectangle( 0,
                               0,
                               (int) dimensionParent.getWidth(),
                               (int) dimensionParent.getHeight() );

            // center on parent
            Rectangle abounds = getBounds();

            x = r.x + (r.width - abounds.width) / 2;
            y = r.y + (r.height - abounds.height) / 2;

            if (x < 0)
            {
                // make sure left side of dialog is visible
                x = 0;
            }
            else if (x + abounds.width >= dimensionParent.getWidth())
            {
                //  make sure right side is visible
                x = (int) dimensionParent.getWidth() - abounds.width;
            }
            if (y < 0)
            {
                // make sure top is visible
                y = 0;
            }
            else if (y + abounds.height >= dimensionParent.getHeight())
            {
                //  make sure bottom is visible
                y = (int) dimensionParent.getHeight() - abounds.height;
            }
            setLocation( x, y );
        }

        super.setVisible( bShow );
    }   //    setVisible()

    //========================================================================

    /** Action command for Escape Key - Same as Cancel */
    protected static  String  escapeKeyCommand	= "Escape Key";

    /**
     *  Sets up keyboard control.
     */
    private void activateKeyboardControl( )
    {
        // WHEN_IN_FOCUSED_WINDOW makes Escape work whichever child component has focus.
        getRootPane().registerKeyboardAction( this,
                                                 escapeKeyCommand,
                                                 KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 ),
                                                 JComponent.WHEN_IN_FOCUSED_WINDOW );
    }   //  activateKeyboardControl()

    //========================================================================

    /**
     * Implements the ActionListener interface
     *
     * @param   ae       <code>ActionEvent</code>.
     */
    public void actionPerformed( ActionEvent ae )
    {
        String szActionCommand = ae.getActionCommand();
        // Only the Escape command is handled; other action commands are ignored here.
        if (escapeKeyCommand.equals( szActionCommand ))
        {
            // A subclass returns true from doEscape to keep the dialog open after handling Escape
            // itself.
            if (!doEscape())
            {
                // Property sheets run their Cancel handling first so their panels see the close as
                // a cancel.
                if (this instanceof JDialogPropertySheet)
                {
                    JDialogPropertySheet jpo = (JDialogPropertySheet) this;
                    jpo.jButtonCancel_actionPerformed( ae );
                }

                setVisible( false );
                dispose();
            }
        }
    }   // actionPerformed()

    //========================================================================

    /**
     * Default implementation for derived classes to override; returns
     * false so the dialog is closed on Escape.
     */
    public boolean doEscape()
    {
        return false;
    }   //  doEscape()

    //========================================================================
}   //  class JDialogCentered
//=============================================================================
