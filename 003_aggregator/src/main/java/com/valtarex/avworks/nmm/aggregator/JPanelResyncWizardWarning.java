/*
 * Presents the resync wizard's warning page with two check boxes, one for the include-offline
 * option and one for overwriting the database, and passes their states on when the user moves
 * forward. onNext stores them in the wizard under IncludeOffline and OverwriteDB, which are the
 * keys the polling page unboxes, and returns page id 3. The constructor builds the layout and
 * packs the dialog, and onSetActive sets the buttons again each time the page is shown.
 */
package com.valtarex.avworks.nmm.aggregator;

import com.valtarex.avworks.services.AVWorksBranding;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.gui.components.JWrappingLabel;
import com.valtarex.lib.gui.wizards.InterfaceWizardPanel;
import com.valtarex.lib.gui.wizards.JDialogWizard;
import com.valtarex.lib.util.ResourceManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class JPanelResyncWizardWarning extends JPanel implements InterfaceWizardPanel
{
    //Instance Variables
    private JDialogWizard wizard = null;
    private int pageId = -1;
    private String title = "";

    static ResourceManager resources = ResourceManager.getManager("com.valtarex.avworks.nmm.aggregator.Res");

    JWrappingLabel warningLabel = new JWrappingLabel();
    JWrappingLabel descriptionLabel = new JWrappingLabel();

    // Layout Managers
    GridBagLayout layout = new GridBagLayout();
    /**
     * Lays out the two check boxes inside optionsPanel, separately from the page's own layout.
     */
    GridBagLayout optionsLayout = new GridBagLayout();

    //Components
    JPanel optionsPanel = new JPanel();

    JCheckBox includeOfflineBox = new JCheckBox();
    JCheckBox overwriteBox = new JCheckBox();

    public JPanelResyncWizardWarning(final JDialogWizard wizard, int pageId, String title) throws ExceptionConstructorFailed
    {
        this.wizard = wizard;
        this.pageId = pageId;
        this.title = title;

        //Init panel graphics
        try
        {
            jbInit();
        }
        catch(Exception Excp)
        {
            Trace.logError("Wizard", "Unable to initialize panel" );
            throw new ExceptionConstructorFailed();
        }

        onInit();

        wizard.pack();
    }

    void jbInit() throws Exception
    {
        String warning = resources.getString("JPanelResyncWizardWarning_WARNING");

        String space = " ";
        // The warning text is shown with a single leading space.
        warningLabel.setText(space + warning);
        setLayout(layout);

        optionsPanel.setLayout(optionsLayout);
        optionsPanel.add(includeOfflineBox, new GridBagConstraints(0, 0, 1, 1, 0.5, 0.5, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(4, 0, 0, 0), 0, 0));
        optionsPanel.add(overwriteBox, new GridBagConstraints(0, 1, 1, 1, 0.5, 0.5, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(4, 0, 0, 0), 0, 0));

        descriptionLabel.setText(resources.getString("JPanelResyncWizardWarning_The_database_will_be"));
        String dsr_iq_name = AVWorksBranding.getDsrIqName(false);
        Object[] dsrArguments = new Object[] { dsr_iq_name };

        includeOfflineBox.setText(resources.getString("JPanelResyncWizardWarning_Include_Offline"));
        overwriteBox.setText(resources.getString("JPanelResyncWizardWarning_Overwrite_DB"));

        add(warningLabel,          new GridBagConstraints(0, 0, 1, 1, 0.5, 0.0,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        add(descriptionLabel,     new GridBagConstraints(0, 1, 1, 1, 0.5, 0.0 ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(12, 0, 0, 0), 0, 0));
        // Three rows in one column; only the options row has vertical weight, so its cell takes
        // any extra height while NORTHWEST keeps the check boxes at the top of it.
        add(optionsPanel,       new GridBagConstraints(0, 2, 1, 1, 0.5, 0.5, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(12, 0, 0, 0), 0, 0));
    }

    public String getTitle()
    {
        return title;
    }

    public int getID()
    {
        return pageId;
    }

    public void onInit()
    {

    }

    public void onSetActive()
    {
        // Runs on the event thread; each activation enables Back, Next and Cancel together,
        // combined by bitwise OR, and makes Next the default button.
        SwingUtilities.invokeLater(
                new Runnable()
                {
                    public void run()
                    {
                        //Reactivate the Cancel Button
                        wizard.setWizardButtons(JDialogWizard.WIZARD_ENABLE_BACK | JDialogWizard.WIZARD_ENABLE_NEXT | JDialogWizard.WIZARD_ENABLE_CANCEL);
                        wizard.setDefaultButton(JDialogWizard.WIZARD_ENABLE_NEXT);
                    }
                }
        );
    }

    /**
     * The check-box states are read when Next is pressed; the polling page later unboxes both keys
     * and ends on its error finish page if either one is missing.
     */
    public int onNext()
    {
        //Get the results of the options
        boolean includeOffline = includeOfflineBox.isSelected();
        boolean overwriteDB = overwriteBox.isSelected();

        //Store the results for later
        wizard.putValue("IncludeOffline", new Boolean(includeOffline));
        wizard.putValue("OverwriteDB", new Boolean(overwriteDB));

        return 3;
    }

    public int onBack()
    {
        // Returns whatever page the wizard records as previous rather than a fixed id.
        return wizard.getPreviousPageID();
    }

    public boolean onFinish()
    {
        // Always lets the wizard finish.
        return true;
    }

    public void onDestroy()
    {
    }
}
