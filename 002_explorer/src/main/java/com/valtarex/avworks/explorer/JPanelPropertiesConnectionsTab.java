/*
 * Lists, read-only, the connection paths that the network managers report for one unit, as a tab
 * in a property sheet dialog. The constructor checks its arguments and builds the layout; onInit
 * then walks the NMMs from NmmDb, asks each for the paths of the unit's ID and fills the list with
 * one "type:description" string per path. When AbstractTableModelUnitList.singleIteration is set,
 * at most the first path of the first NMM is listed. Nothing on the tab is editable, so the OK,
 * Apply, validation and destroy callbacks do no work and report success.
 */
package com.valtarex.avworks.explorer;

import com.valtarex.avworks.services.BrowserHelper;
import com.valtarex.avworks.services.ConnectionPathInfo;
import com.valtarex.avworks.services.InterfaceAVWorksNMM;
import com.valtarex.avworks.services.NmmDb;
import com.valtarex.avworks.services.UnitInfo;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.gui.components.JListValtarex;
import com.valtarex.lib.gui.components.JWrappingLabel;
import com.valtarex.lib.gui.propsheet.InterfacePropertySheetPanel;
import com.valtarex.lib.gui.propsheet.JDialogPropertySheet;
import com.valtarex.lib.util.ResourceManager;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class JPanelPropertiesConnectionsTab extends JPanel
    implements InterfacePropertySheetPanel
{
    /**
     * Resource manager for end user display
     * strings.
     */
    static ResourceManager resources = ResourceManager.getManager("com.valtarex.avworks.explorer.Res");


    /**
     * Inner panel that holds the label, the list and the resync note; the tab's own layout
     * stretches it to fill the whole tab.
     */
    JPanel panel = new JPanel();
    GridBagLayout panelLayout = new GridBagLayout();

    GridBagLayout layout = new GridBagLayout();

    JLabel connectionsLabel = new JLabel();

    JWrappingLabel resyncLabel = new JWrappingLabel();

    /**
     * Filled only by onInit; each element is one formatted connection path string.
     */
    JListValtarex connectionList = new JListValtarex();

    JScrollPane scrollPane = new JScrollPane();

    protected JDialogPropertySheet propertySheet;
    /**
     * Set after jbInit succeeds; onInit uses its ID to query every NMM.
     */
    private UnitInfo unit = null;

    /**
     * The preferred size for the connection list viewport.
     */
    private static final Dimension preferredSize = new Dimension(150, 64);

    /**
     * Both arguments must be non-null, or ExceptionConstructorFailed is thrown; any exception from
     * jbInit is turned into the same exception.
     */
    public JPanelPropertiesConnectionsTab(
        JDialogPropertySheet  propertySheet,
        UnitInfo unit) throws ExceptionConstructorFailed   {

        if( propertySheet == null ||
            unit          == null )
        {
            Trace.logError(
                "JPanelPropertiesConnectionsTab",
                "invalid argument" );
            throw new ExceptionConstructorFailed();
        }

        try { jbInit(); }
        catch( Exception ex )
        {
            Trace.logError( "JPanelPropertiesConnectionsTab", "jbInit failed" );
            throw new ExceptionConstructorFailed();
        }

        // Fields are assigned only after the layout is built; jbInit does not use them.
        this.propertySheet = propertySheet;
        this.unit = unit;

    }

    void jbInit() throws Exception  {
        // set the panels layout
        panel.setLayout( panelLayout );
        this.setLayout( layout );

        // set the text for the labels
        connectionsLabel.setText( resources.getString("JPanelPropertiesConnectionsTab_Connections_") );
        // The appliance name is inserted into the resource pattern through MessageFormat
        // placeholder {0}.
        Object[] resyncArgs = {BrandingInfo.getApplianceNameSingular()};
        resyncLabel.setText(MessageFormat.format(resources.getString("JPanelPropertiesConnectionsTab_Resync"), resyncArgs) );

        // set up the connection list
        connectionList.setFont( new Font("Dialog", 0, 11) );
        scrollPane.setViewportView(connectionList);
        // The size is set on the viewport rather than on the scroll pane, so 150x64 applies to the
        // visible list area.
        scrollPane.getViewport().setPreferredSize(preferredSize);

        // add items to the panels in the tab
        panel.add(connectionsLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
           GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(11, 11, 11, 11), 0, 0) );
        // Placement follows gridy, not the order of add calls: label in row 0, list in row 1,
        // resync note in row 2. The list and the note both have weighty 1.0, so they share any
        // extra height.
        panel.add(resyncLabel, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0,
            GridBagConstraints.SOUTHWEST, GridBagConstraints.BOTH,
            new Insets(11, 11, 11, 11), 0, 0) );
        panel.add(scrollPane, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
            GridBagConstraints.WEST, GridBagConstraints.BOTH,
            new Insets(0, 11, 0, 12), 0, 0) );

        this.add(panel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(0, 0, 0, 0), 0, 0) );

    }

    //---------- Begin control override ----------------

    //---------- Begin JDialogPropertySheetPanel methods
    // gets notified that dialog will come up, can do last minute initialization
    public boolean onInit()
    {
        // Read once per onInit. Example: two NMMs with three paths each give six entries when
        // false, but only one when true. It gives none when true and the first NMM throws or
        // reports no paths.
        boolean  singleIteration = AbstractTableModelUnitList.singleIteration;
        Vector connections = new Vector();
        InterfaceAVWorksNMM nmm;
        ConnectionPathInfo[] info;
        String connectInfo;
        Iterator it = NmmDb.iterateNmms();

        while (it.hasNext())
        {
            nmm = (InterfaceAVWorksNMM)it.next();
            // A failing NMM is logged and skipped, so the remaining NMMs still add their paths.
            try
            {
                info = nmm.getConnectionPaths(unit.getID());
                for (int i = 0; i < info.length; i++)
                {
                    // Entry format is the path type, a colon, then its description.
                    connectInfo = new StringBuffer().append(info[i].getType())
                                                    .append(":")
                                                    .append(info[i]
                                                            .getDescription())
                                                    .toString();
                    connections.addElement(connectInfo);
                    if(singleIteration)
                        break;
                }
            }
            catch (Exception e)
            {
                Trace.logInfo("JPanelPropertiesConnectionsTab:onInit",
                              "caught an exception during getConnectionPaths call"
                              +" to an NMM");
            }
            if(singleIteration)
                break;
        }

        // Replaces the whole list contents; with no NMMs or no paths the list is shown empty.
        connectionList.setListData(connections);
        return true;
    }

    // gets notified that this panel will come up
    public void onSetActive()
    {
    }

    // gets notified that dialog was OK'd
    public boolean onOk()
    {
        return true;
    }

    // gets notified container dialog is being destroyed
    public void onDestroy()
    {
    }

    // gets notified in response to an Apply button click
    public boolean onApply()
    {
        return true;
    }

    /**
     * Loads the Help bundle and opens the page whose name is stored under this tab's help key,
     * with the dialog's owner frame as parent.
     */
    public void onHelp()
    {
        ResourceBundle help = null;

        try
        {
            Trace.logInfo("Help", "Loading Help.properties resource bundle");
            help = ResourceBundle.getBundle(
                "com.valtarex.avworks.explorer.Help");
            Trace.logInfo("Help", "Successfully loaoded Help.properties");
        }
        catch(Exception ex)
        {
            Trace.logError(
                "Help",
                "FAILED TO LOAD com.valtarex.avworks.explorer.Help");
        }

        BrowserHelper.showHelpPage(
            (JFrame)propertySheet.getOwner(),
            help.getString("IDH_VIEW_PROPERTIES_CONNECTIONS_TAB"));
    }


    // called by controlling dialog to validate page: will reject any invalid input
    public boolean isPageValid()
    {
        // No input on this tab, so the page is always valid.
        return true;
    }

    // description to use in tab
    public String getTitle()
    {
        return resources.getString("JPanelPropertiesConnectionsTab_Connections");
    }

    // feedback for when user hovers over tab
    public String getTooltip()
    {
        return resources.getString("JPanelPropertiesConnectionsTab_Connections1");
    }

    // gets the panel icon
    public ImageIcon getIcon()
    {
        return null;
    }

}
