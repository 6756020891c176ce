package com.valtarex.avworks.explorer;

import com.valtarex.avworks.services.ApplianceInfo;
import com.valtarex.avworks.services.AppliancePropertiesDb;
import com.valtarex.avworks.services.AppliancesDb;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.gui.components.JListValtarex;
import com.valtarex.lib.gui.components.JWrappingLabel;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.gui.renderers.IconNameValue;
import com.valtarex.lib.gui.renderers.ListCellRendererIconName;
import com.valtarex.lib.gui.wizards.JDialogWizard;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Wizard page that lets the user move appliances between an available list and a migrate list;
 * only the migrate list is handed on to later pages.
 */
public class JPanelMigrateWizardSelectAppliances
    extends JPanelMigrate_Base
{
    GridBagLayout layout = new GridBagLayout();
    JLabel updatedLabel = new JLabel();
    JLabel migrateLabel = new JLabel();
    JScrollPane availableScrollPane = new JScrollPane();
    JListValtarex availableList = new JListValtarex();
    JButton addButton = new JButton();
    JButton removeButton = new JButton();
    JScrollPane migrateScrollPane = new JScrollPane();
    JListValtarex migrateList = new JListValtarex();
    JWrappingLabel descriptionLabel = new JWrappingLabel();

    /**
     * Create one of the pages inside the migrate wizard.
     */
    public JPanelMigrateWizardSelectAppliances(JDialogWizard wizard, int id, String title)
    {
        this.wizard = wizard;
        pageId = id;
        this.title = title;

        try
        {
            // Layout runs before onInit so the lists exist when their models are replaced; any
            // failure is only logged, leaving a partly built page rather than throwing.
            jbInit();
            onInit();
        }
        catch( Exception ex )
        {
            Trace.logError(JPanelMigrateWizardSelectAppliances.class.getSimpleName(), "*** constructor Unable to load page.");
            Trace.logError(JPanelMigrateWizardSelectAppliances.class.getSimpleName(), ex.getMessage());
        }
    }

    void jbInit() throws Exception
    {
        this.setLayout( layout );
        updatedLabel.setText( resourceManager.getString("JPanelMigrateWizardSelectAppliances_updated_0_") );
        migrateLabel.setText( resourceManager.getString("JPanelMigrateWizardSelectAppliances_0_to_migrate_") );
        addButton.setText( resourceManager.getString("JPanelMigrateWizardSelectAppliances_KEY") );
        addButton.addActionListener( new java.awt.event.ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    jButtonAdd_actionPerformed( e );
                }
            } );
        removeButton.setText( resourceManager.getString("JPanelMigrateWizardSelectAppliances_KEY1") );
        removeButton.addActionListener( new java.awt.event.ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    jButtonRemove_actionPerformed( e );
                }
            } );
        migrateList.setBackground( UIManager.getColor("List.background") );
        migrateList.setFixedCellWidth( 32 );
        migrateList.setVisibleRowCount( 5 );
        availableList.setBackground( UIManager.getColor("List.background") );
        availableList.setFixedCellWidth( 32 );
        availableList.setVisibleRowCount( 5 );
        descriptionLabel.setText( resourceManager.getString("JPanelMigrateWizardSelectAppliances_The_following") );
        this.add( updatedLabel, new GridBagConstraints( 0,2,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets( 12,12,5,0 ),0,0 ) );
        this.add( availableScrollPane, new GridBagConstraints( 0,3,1,2,1,1,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets( 0,12,0,5 ),0,0 ) );
        this.add( addButton, new GridBagConstraints( 1,3,1,1,0,1,GridBagConstraints.SOUTH,GridBagConstraints.HORIZONTAL,new Insets( 0,0,5,5 ),0,0 ) );
        this.add( removeButton, new GridBagConstraints( 1,4,1,1,0,1,GridBagConstraints.NORTH,GridBagConstraints.HORIZONTAL,new Insets( 0,0,0,5 ),0,0 ) );
        this.add( migrateScrollPane, new GridBagConstraints( 2,3,1,2,1,1,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets( 0,0,0,11 ),0,0 ) );
        this.add( migrateLabel, new GridBagConstraints( 2,2,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets( 12,0,5,0 ),0,0 ) );
        this.add( descriptionLabel, new GridBagConstraints( 0,0,3,1,1,1,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets( 0,12,0,11 ),0,0 ) );
        // Lists go into the viewports last, after both scroll panes have been placed in the grid.
        migrateScrollPane.getViewport().add( migrateList, null );
        availableScrollPane.getViewport().add( availableList, null );
    }

    public void onInit()
    {
        // Renderer and empty models are set later on the event thread, so onSetActive and the
        // button handlers rely on this having run before they cast the models to DefaultListModel.
        SwingUtilities.invokeLater(new java.lang.Runnable()
        {
            public void run()
            {
                Trace.logInfo(JPanelMigrateWizardSelectAppliances.class.getSimpleName(), "onInit");
                availableList.setCellRenderer( new ListCellRendererIconName() );
                availableList.setModel( new DefaultListModel() );
                migrateList.setCellRenderer( new ListCellRendererIconName() );
                migrateList.setModel( new DefaultListModel() );
            }
        });
    }

    /**
     * Rebuilds both lists every time the page is shown, so earlier choices on this page are
     * dropped when the user returns to it.
     */
    public void onSetActive()
    {
        SwingUtilities.invokeLater(new java.lang.Runnable()
        {
            public void run()
            {
                Trace.logInfo(JPanelMigrateWizardSelectAppliances.class.getSimpleName(), "onSetActive");
                // Button mask and default button index are values understood by JDialogWizard.
                wizard.setWizardButtons( 11 );
                wizard.setDefaultButton( 2 );
                // Any ApplianceInfo collected before a lookup exception stays in the list; the
                // loop stops at the failing appliance.
                ApplianceInfo[] appliances = null;
                Vector availableAppliances = new Vector();

                try {
                    appliances = AppliancesDb.getAllAppliances();
                    for (int i = 0; i < appliances.length; i++) {
                        // state 4 is used when the appliance has no migration state stored
                        int migrationState = AppliancePropertiesDb.getIntegerValue(appliances[i].getID(), "MigrationState", 4 );
                        // Only appliances in migration state 2 or 3 are offered; an appliance with
                        // no stored state reads as 4 and is left out.
                        if ((migrationState == 2) ||
                            (migrationState == 3)) {
                            availableAppliances.add(appliances[i]);
                        }
                    }
                }
                catch (ExceptionRequestFailed x) {
                    Trace.logError(JPanelMigrateWizardSelectAppliances.class.getSimpleName() + " in onSetActive: ", x.getMessage());
                }
                catch (ExceptionNoValue x) {
                    Trace.logError(JPanelMigrateWizardSelectAppliances.class.getSimpleName() + " in onSetActive: ", x.getMessage());
                }

                // clear the available list
                DefaultListModel model = (DefaultListModel) availableList.getModel();
                model.removeAllElements();
                // add the available appliances
                for (int i = 0; i < availableAppliances.size(); i++) {
                    // Every entry uses the same icon; the ApplianceInfo rides along as the item
                    // value so onNext can recover it.
                    String iconname = "/com/valtarex/avworks/explorer/defaultappliance16.gif";
                    ApplianceInfo info = (ApplianceInfo) availableAppliances.get(i);
                    model.addElement( new IconNameValue(iconname, info.getName(), info ) );
                }

                // clear the selected list
                DefaultListModel migrateModel = (DefaultListModel) migrateList.getModel();
                migrateModel.removeAllElements();

                // select all of the available appliances
                availableList.setSelectionInterval( 0, availableList.getModel().getSize() - 1 );
                availableList.grabFocus();
            }
        });
    }

    /**
     * Returns the id of the page to show next: 2 keeps the user here, 3 advances.
     */
    public int onNext()
    {
        Trace.logInfo(JPanelMigrateWizardSelectAppliances.class.getSimpleName(), "onNext");
        DefaultListModel model = (DefaultListModel) migrateList.getModel();
        int modelSize = model.getSize();
        if ( modelSize == 0 )
        {
            // The message is shown later with migrateList as its focus target, so the
            // empty-selection warning does not block this call.
            Message.invokeLater(this,
                                resourceManager.getString( "JPanelMigrateWizardSelectAppliances_You_have_not_selected" ),
                                migrateList);
            // stay on this page
            return 2;
        }
        else
        {
            Vector appliances = new Vector();
            for (int i = 0; i < modelSize; i++) {
                IconNameValue item = (IconNameValue) model.elementAt(i);
                appliances.addElement((ApplianceInfo) item.getValue());
            }
            // Later pages read the chosen ApplianceInfo objects under this key, in migrate-list
            // order.
            wizard.putValue("AppliancesToMigrate", appliances);
        }
        return 3;
    }

    /**
     * The same IconNameValue object is moved, not copied, so the item keeps its ApplianceInfo;
     * removeElement drops only the first equal entry.
     */
    void jButtonAdd_actionPerformed(ActionEvent e) {
        Object[] selectedObjects = availableList.getSelectedValues();
        DefaultListModel availableModel = (DefaultListModel) availableList.getModel();
        DefaultListModel migrateModel = (DefaultListModel) migrateList.getModel();
        for (int i = 0; i < selectedObjects.length; i++) {
            migrateModel.addElement(selectedObjects[i]);
            availableModel.removeElement(selectedObjects[i]);
        }
    }

    /**
     * Mirror of Add: selected items go back to the end of the available list, not to their earlier
     * position.
     */
    void jButtonRemove_actionPerformed(ActionEvent e) {
        Object[] selectedObjects = migrateList.getSelectedValues();
        DefaultListModel availableModel = (DefaultListModel) availableList.getModel();
        DefaultListModel migrateModel = (DefaultListModel) migrateList.getModel();
        for (int i = 0; i < selectedObjects.length; i++) {
            availableModel.addElement(selectedObjects[i]);
            migrateModel.removeElement(selectedObjects[i]);
        }
    }
}
