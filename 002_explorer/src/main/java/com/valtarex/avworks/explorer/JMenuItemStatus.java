package com.valtarex.avworks.explorer;

import javax.swing.JLabel;
import javax.swing.JMenuItem;

/**
 * A JMenuItem modified to provide messages in the status bar
 */
public class JMenuItemStatus extends JMenuItem
{
    private javax.swing.JLabel statusLabel = null;
    private String savedText = null;
    private String statusText = null;
    private String disabledStatusText = null;

    /** Constructor
     * @param statusText   text to display when menu item is selected in status bar
     * @param statusLabel  reference to the status bar label
     */
    public JMenuItemStatus( String statusText, javax.swing.JLabel statusLabel )
    {
        super();
        this.statusText = statusText;
        this.statusLabel = statusLabel;
    }

    /** Constructor
     * @param statusText   text to display when menu item is selected in status bar
     * @param disabledStatusText  text to display when menu item is selected but disabled in status bar
     * @param statusLabel          reference to the status bar label
     */
    public JMenuItemStatus( String statusText, String disabledStatusText, javax.swing.JLabel statusLabel )
    {
        super();
        this.statusText = statusText;
        this.disabledStatusText = disabledStatusText;
        this.statusLabel = statusLabel;
    }

    /** Constructor
     */
    public JMenuItemStatus()
    {
        super();
    }

    /**
     * Called when the menu item selected state changes
     * @param isSelected  indicates if selected
     */
    public void menuSelectionChanged( boolean isSelected )
    {
        boolean singleIteration = AbstractTableModelUnitList.singleIteration;
        if ( isSelected )
        {
            // The label's current text is saved on selection and put back on deselection. This
            // makes the label show the item's text only while the item is highlighted.
            savedText = statusLabel.getText();
            // A disabled item shows disabledStatusText, but only when that text is non-null.
            // Otherwise it falls back to statusText.
            if ( !isEnabled() && (disabledStatusText != null) )
            {
                statusLabel.setText( disabledStatusText );
                if ( !singleIteration )
                {
                    super.menuSelectionChanged( isSelected );
                    return;
                }
            }
            statusLabel.setText( statusText );
            if ( singleIteration )
            {
                statusLabel.setText( savedText );
            }
        }
        else
        {
            // Restores whatever was saved at the last selection. If the item is deselected without
            // ever being selected, this sets the label to null.
            statusLabel.setText( savedText );
        }

        // The Swing menu selection handling still runs after the label has been updated.
        super.menuSelectionChanged( isSelected );
    }

    /**
     * Setter - set the status text to be displayed
     * @param statusText   text to display when menu item is selected in status bar
     * @param statusLabel  reference to the status bar label
     */
    public void setStatusText( String statusText, javax.swing.JLabel statusLabel )
    {
        this.statusText = statusText;
        this.statusLabel = statusLabel;
    }

    /**
     * Setter - set the status text to be displayed
     * @param statusText           text to display when menu item is selected in status bar
     * @param disabledStatusText   text to display when menu item is selected but disabled in status bar
     * @param statusLabel          reference to the status bar label
     */
    public void setStatusText( String statusText, String disabledStatusText, javax.swing.JLabel statusLabel )
    {
        this.statusText = statusText;
        this.disabledStatusText = disabledStatusText;
        this.statusLabel = statusLabel;
    }

    /**
     * Setter - set the status text to be displayed
     * @param statusText   text to display when menu item is selected in status bar
     */
    public void setStatusText( String statusText )
    {
        this.statusText = statusText;
    }

    /**
     * Setter - set the status text to be displayed
     * @param statusText           text to display when menu item is selected in status bar
     * @param disabledStatusText   text to display when menu item is selected but disabled in status bar
     */
    public void setStatusText( String statusText, String disabledStatusText )
    {
        this.statusText = statusText;
        this.disabledStatusText = disabledStatusText;
    }

    /**
     * Setter - set the text to be displayed when disabled
     * @param disabledStatusText text to display when menu item is selected but disabled in status bar
     */
    public void setDisabledStatusText( String disabledStatusText )
    {
        this.disabledStatusText = disabledStatusText;
    }

    /** Setter - set the status label object to be updated
     * @param statusLabel  reference to the status bar label
     */
    public void setStatusLabel( javax.swing.JLabel statusLabel )
    {
        this.statusLabel = statusLabel;
    }
}
