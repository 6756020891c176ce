package com.valtarex.telnet.gui;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

//=============================================================================

/**
 *  <code>JDialogCentered</code> derives from <code>javax.swing.JDialog</code>
 *  and manages the centering of the dialog box within the area of its
 *  parent's size.  The parent may be a Frame or Dialog.
 */
public class JDialogCentered
    extends JDialog
    implements ActionListener
{
    /** Resource bundle */
    static ResourceBundle	res	= ResourceBundle.getBundle( "com.valtarex.telnet.gui.Res" );

    /** Parent that dialog is centered on */
    protected	Container	m_cParent	= null;


    /**
     *  Default constructor
     *
     */
    public JDialogCentered()
    {
        // No owner, so there is nothing to center on and m_cParent stays null.
        super( (JDialog) null, "", false );
        m_cParent = null;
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
        m_cParent = jdParent;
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
        m_cParent = jfParent;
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
        m_cParent = jfParent;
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

        // Position is computed only when the dialog goes from hidden to shown; showing an already
        // visible dialog or hiding leaves it where it is.
        if (bShow && !isVisible())
        {
            // The area starts at 0,0, so the result is relative to that origin, not to where the
            // parent sits on screen.
            r = new Rectangle( 0,
                               0,
                               (int) dimensionParent.getWidth(),
                               (int) dimensionParent.getHeight() );

            // center on parent
            Rectangle abounds = getBounds();
    
            // Example: parent 800x600, dialog 300x200 gives x = 250, y = 200.
            x = r.x + (r.width - abounds.width) / 2;
            y = r.y + (r.height - abounds.height) / 2;

            // A dialog wider than the parent yields a negative x and is pinned to 0, keeping its
            // left edge and title in view.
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

        // Called in every case, so this also hides the dialog when bShow is false.
        super.setVisible( bShow );
    }   //    setVisible()

    //========================================================================

    /** Macro for Escape Key - Same as Cancel */
    protected static  String  ESCAPE_KEY	= "Escape Key";

    /**
     *  Sets up keyboard control.
     */
    private void activateKeyboardControl( )
    {
        // WHEN_IN_FOCUSED_WINDOW makes Escape work whichever child component has focus.
        getRootPane().registerKeyboardAction( this,
                                                 ESCAPE_KEY,
                                                 KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 ),
                                                 JComponent.WHEN_IN_FOCUSED_WINDOW );
    }   //  activateKeyboardControl()

    //========================================================================

    /**
     * Implements the ActionListener interface
     *
     * @param   e       <code>ActionEvent</code>.
     */
    public void actionPerformed( ActionEvent e )
    {
        String szActionCommand = e.getActionCommand();
        // Only the Escape command is handled; other action commands are ignored here.
        if (szActionCommand.equals( ESCAPE_KEY ))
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
                    jpo.jButtonCancel_actionPerformed();
                }

                setVisible( false );
                // The dialog is disposed after Escape, so it cannot simply be shown again.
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
        // Returning false lets actionPerformed cancel and close the dialog.
        return false;
    }   //  doEscape()

    //========================================================================
}   //  class JDialogCentered
//=============================================================================
