package com.valtarex.avworks.nmm.avr;

import com.valtarex.avworks.nmm.aggregator.JPanelAddWizardConfiguringNew;
import com.valtarex.avworks.services.AVWorksBranding;
import com.valtarex.avworks.services.ProductInfo;
import com.valtarex.avworks.services.ProductsDb;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.gui.wizards.JDialogWizard;
import com.valtarex.lib.util.ResourceManager;

import java.awt.Frame;
import java.text.MessageFormat;

import javax.swing.ImageIcon;

/**
 * Builds and runs the AVR "new appliance" wizard. The pages move by returning page IDs from onNext
 * or by showing a page from their worker threads:
 * 2 is configured? - 3 enter new configuration - 4 locate new (AIDP) - 5 new found - 6 configuring
 * (the aggregator's page: sets the IP over AIDP and waits for ASMP) - 7 configuration done - 9;
 * 8 enter existing address - 9 locate existing - 10 not found / 11 found - 12 cascade switches;
 * 13 completion.
 */
public class AvrAddApplianceWizard
{
    static ResourceManager resources = ResourceManager.getManager("com.valtarex.avworks.nmm.avr.Res");

    /** Set by the first page when Back closes the wizard; reset at each run. */
    private static boolean backPressed = false;

    /**
     * @return true if the user left the wizard with Back on its first page (the caller then
     * shows its product selection again)
     */
    public static boolean showWizard(Frame frame, int productID) throws ExceptionRequestFailed
    {
        Trace.logInfo("DsAddWizard", "showWizard ProductId=" + productID);
        Object[] productTypeArgs = { AVWorksBranding.getApplianceName(true) };
        String title = MessageFormat.format(resources.getString("AvrAddApplianceWizard_New_Wizard_Title"), productTypeArgs);
        backPressed = false;
        try
        {
            ProductInfo productInfo = ProductsDb.getProductInfo(productID);
            Object[] productNameArgs = { productInfo.getName() };
            Trace.logInfo("DsAddWizard", "Product Type is " + productInfo.getName());

            JDialogWizard w = new JDialogWizard(frame);
            w.putValue("ProductType", productTypeArgs);
            w.putValue("ProductInfo", productInfo);

            w.addInteriorPage(resources.getString("AvrAddApplianceWizard_IP_Address"),
                MessageFormat.format(resources.getString("AvrAddApplianceWizard_Already_Has_IP_Address"), productNameArgs),
                null, new JPanelAddWizardIsConfigured(w, 2, title));
            w.addInteriorPage(resources.getString("AvrAddApplianceWizard_Network_Address"),
                MessageFormat.format(resources.getString("AvrAddApplianceWizard_Set_Address_Information"), productNameArgs),
                null, new JPanelAddWizardEnterNewConfig(w, 3, title));
            w.addInteriorPage(resources.getString("AvrAddApplianceWizard_Searching_Network"),
                MessageFormat.format(resources.getString("AvrAddApplianceWizard_Searching_New"), productNameArgs),
                null, new JPanelAddWizardLocateNew(w, 4, title));
            w.addInteriorPage(MessageFormat.format(resources.getString("AvrAddApplianceWizard_Select"), productNameArgs),
                MessageFormat.format(resources.getString("AvrAddApplianceWizard_Select_Product_To_Install"), productNameArgs),
                null, new JPanelAddWizardNewFound(w, 5, title));
            w.addInteriorPage(MessageFormat.format(resources.getString("AvrAddApplianceWizard_Configuring"), productNameArgs),
                MessageFormat.format(resources.getString("AvrAddApplianceWizard_Configuring_IP_Information"), productNameArgs),
                null, new JPanelAddWizardConfiguringNew(w, 6, title));
            w.addInteriorPage(MessageFormat.format(resources.getString("AvrAddApplianceWizard_Configuring"), productNameArgs),
                resources.getString("AvrAddApplianceWizard_Successfully_Configured"),
                null, new JPanelAddWizardNewConfigOk(w, 7, title));
            w.addInteriorPage(MessageFormat.format(resources.getString("AvrAddApplianceWizard_Locate_Product"), productTypeArgs),
                MessageFormat.format(resources.getString("AvrAddApplianceWizard_Enter_Address_Information"), productTypeArgs),
                null, new JPanelAddWizardEnterExistingConfig(w, 8, title));
            w.addInteriorPage(resources.getString("AvrAddApplianceWizard_Searching_Network"),
                MessageFormat.format(resources.getString("AvrAddApplianceWizard_Searching_For"), productTypeArgs),
                null, new JPanelAddWizardLocateExisting(w, 9, title));
            w.addInteriorPage(resources.getString("AvrAddApplianceWizard_Not_Found"),
                MessageFormat.format(resources.getString("AvrAddApplianceWizard_Was_Not_Found"), productTypeArgs),
                null, new JPanelAddWizardExistingNotFound(w, 10, title));
            w.addInteriorPage(resources.getString("AvrAddApplianceWizard_Found"),
                MessageFormat.format(resources.getString("AvrAddApplianceWizard_Was_Found"), productTypeArgs),
                null, new JPanelAddWizardExistingFound(w, 11, title));
            w.addInteriorPage(MessageFormat.format(resources.getString("AvrAddApplianceWizard_Cascade_Switches"),
                    new Object[] { AVWorksBranding.getCascadeSwitchName(false) }),
                MessageFormat.format(resources.getString("AvrAddApplianceWizard_Configure_Cascade_Switches"),
                    new Object[] { AVWorksBranding.getCascadeSwitchName(false) }),
                null, new JPanelAddWizardEnterSwitchConfig(w, 12, title));

            w.addCompletionPage(13, title, new ImageIcon(JDialogWizard.class.getResource("welcome.gif")));
            // Failure is the default; the pages replace the values when the appliance is added.
            setFinishPageValues(w, MessageFormat.format(resources.getString("AvrAddApplianceWizard_New_Wizard_Unsuccessful"), productTypeArgs),
                new Boolean(true), MessageFormat.format(resources.getString("AvrAddApplianceWizard_Unable_to_save"), productTypeArgs),
                resources.getString("AvrAddApplianceWizard_To_close_wizard_Finish"), new Integer(4));

            w.pack();
            w.showPage(2);
            w.setVisible(true);
            Trace.logInfo("DsAddWizard", "AVR New Appliance Wizard Done");
            w.dispose();
        }
        catch (Exception e)
        {
            Trace.logError("DsAddWizard", "Unable to create Add Wizard", e);
            throw new ExceptionRequestFailed(e);
        }
        return backPressed;
    }

    public static void setBackPressed(boolean in_backPressed)
    {
        backPressed = in_backPressed;
    }

    /**
     * Stores the five values the completion page shows.
     */
    public static void setFinishPageValues(JDialogWizard wizard, Object header, Object exclamation, Object status,
        Object close, Object buttons)
    {
        wizard.putValue("FinishHeader", header);
        wizard.putValue("FinishExclamation", exclamation);
        wizard.putValue("FinishStatus", status);
        wizard.putValue("FinishClose", close);
        wizard.putValue("FinishButtons", buttons);
    }
}
