/*
 * Wizard page telling the user that the appliance's IP configuration is acceptable, with the
 * message formatted from the wizard's ProductType value. It offers Back and Next. Next always
 * leads to page 9 whatever happened before, and Back returns to the page the wizard recorded as
 * previous. The page keeps no state of its own beyond its id, title and the label text built once
 * in the constructor.
 */
package com.valtarex.avworks.nmm.avr;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.gui.components.JWrappingLabel;
import com.valtarex.lib.gui.wizards.InterfaceWizardPanel;
import com.valtarex.lib.gui.wizards.JDialogWizard;
import com.valtarex.lib.util.ResourceManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.MessageFormat;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class JPanelAddWizardNewConfigOk
    extends JPanel
    implements InterfaceWizardPanel
{
    static ResourceManager resourceManager = ResourceManager.getManager("com.valtarex.avworks.nmm.avr.Res");
    JWrappingLabel ipConfigLabel = new JWrappingLabel();
    JWrappingLabel continueLabel = new JWrappingLabel();
    GridBagLayout layout = new GridBagLayout();
    private JDialogWizard wizard = null;
    private int pageId = -1;
    private String title = "";
    /**
     * Replaced in the constructor by the wizard's ProductType array, which fills the {0} slot of
     * the configuration message; that value must be set before the page is built.
     */
    private Object[] productType = { "<PRODUCT TYPE>" };
    
    public JPanelAddWizardNewConfigOk(JDialogWizard wiz, int id, String title)
        throws ExceptionConstructorFailed
    {
        this.wizard = wiz;
        this.pageId = id;
        this.title = title;
        this.productType = (Object[]) this.wizard.getValue("ProductType");
        
        try
        {
            jbInit();
        } catch (Exception e)
        {
            // Build errors are logged and turned into ExceptionConstructorFailed, the only
            // exception type callers see.
            Trace.logError("DsAddWizard", "Unable to initialize ExistingFound page");
            throw new ExceptionConstructorFailed();
        }
        onInit();
    }
    
    /**
     * Two rows: the configuration text fills its cell both ways, and the continue text sits 12 px
     * lower and indented. The second row's 0.5 vertical weight takes the spare height, keeping
     * both texts at the top.
     */
    void jbInit()
        throws Exception
    {
        ipConfigLabel.setText(MessageFormat.format(resourceManager
            .getString("JPanelAddWizardNewConfigOk_The_IP_configuration"), productType));
        this.setLayout(layout);
        continueLabel.setText(resourceManager.getString("JPanelAddWizardNewConfigOk_To_continue_press"));
        this.add(ipConfigLabel, new GridBagConstraints(0, 0, 1, 1, 0.5, 0.0, GridBagConstraints.CENTER,
                                                       GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        this.add(continueLabel, new GridBagConstraints(0, 1, 1, 1, 0.5, 0.5, GridBagConstraints.NORTHWEST,
                                                       GridBagConstraints.HORIZONTAL, new Insets(12, 12, 0, 0), 0, 0));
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
    
    /**
     * Button changes are posted to the event thread; Back and Next are enabled, and Next is the
     * default.
     */
    public void onSetActive()
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                wizard.setWizardButtons(JDialogWizard.WIZARD_BUTTON_BACK | JDialogWizard.WIZARD_BUTTON_NEXT);
                wizard.setDefaultButton(JDialogWizard.WIZARD_BUTTON_NEXT);
            }
        });
    }
    
    /**
     * The target is fixed at 9, with no checks and nothing stored.
     */
    public int onNext()
    {
        Trace.logInfo("DsAddWizard", "New Config OK Page On Next");
        return 9;
    }
    
    public int onBack()
    {
        return wizard.getPreviousPageID();
    }
    
    public boolean onFinish()
    {
        return true;
    }
    
    public void onDestroy()
    {
    }
    
}
