/*
 * Builds and runs the add-appliance wizard for one product: it looks up the product record,
 * registers nine interior pages and a completion page on a JDialogWizard, presets failure text on
 * the finish page, then opens the dialog at page 2. Pages share data through the wizard's value
 * map (ProductType, ProductInfo and the Finish* keys that later pages overwrite), and a Back
 * choice reaches this class through the static backPressed flag via setBackPressed. After the
 * dialog is disposed, a change in the locate panel's cancel counter marks the configuring panel as
 * aborted, and the caller gets whether Back was pressed.
 */
package com.valtarex.avworks.nmm.aggregator;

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

public class AddApplianceWizard
{
    /**
     * Same bundle name as the not-found panel uses, so titles and messages here and there come
     * from one resource set.
     */
    static ResourceManager resources = ResourceManager.getManager("com.valtarex.avworks.nmm.aggregator.Res");
    /**
     * Static, so one value is shared by every run; showWizard clears it before building pages, and
     * setBackPressed changes it.
     */
    private static boolean backPressed = false;

    public static boolean showWizard(Frame frame, int p_ProductID, AggregatorNMM nmm)
        throws ExceptionRequestFailed
    {
        // Read before the wizard runs, so the abort check at the end only counts cancellations
        // made during this run.
        int nCancelled = JPanelAddWizardLocateNew.cancelled;
        Trace.logInfo("AddApplianceWizard", "showWizard ProductId=" + p_ProductID);
        // The branded appliance name fills the {0} slot of the title and of every message
        // formatted with productTypeArgs; productTypeArgs2, built later, carries the product
        // record's own name instead.
        String applianceType = AVWorksBranding.getApplianceName(true);
        Object productTypeArgs[] = {
            applianceType
        };
        String newWizardTitle = MessageFormat.format(resources.getString("AddApplianceWizard_New_Wizard_Title"), productTypeArgs);
        // Reset per run; without it a Back press from an earlier run would be returned again.
        backPressed = false;
        boolean wasBackPressed;
        try
        {
            Trace.logInfo("AddApplianceWizard", "Getting Product Info for product");
            // Any failure here or in a page constructor below lands in the catch, which wraps it
            // in ExceptionRequestFailed before any dialog is shown.
            ProductInfo productInfo = ProductsDb.getProductInfo(p_ProductID);
            String productType = productInfo.getName();
            Trace.logInfo("AddApplianceWizard", "Product Type is " + productType);
            Trace.logInfo("AddApplianceWizard", "Creating Aggregator Add Appliance Wizard");
            JDialogWizard w = new JDialogWizard(frame);
            Object productTypeArgs2[] = {
                productType
            };
            // ProductType holds the branded-name array, not the product name; the not-found panel
            // reads this key in its constructor, so it must be stored before any page is created.
            w.putValue("ProductType", productTypeArgs);
            w.putValue("ProductInfo", productInfo);
            Trace.logInfo("AddApplianceWizard", "Adding isConfigured Panel");
            // Pages are addressed by these IDs: showPage(2) below and onNext return values (13 and
            // 10 in the not-found panel) use them, so changing an ID means changing those numbers
            // too.
            int pageId = 2;
            JPanelAddWizardIsConfigured configuredPanel = new JPanelAddWizardIsConfigured(w, pageId, newWizardTitle);
            w.addInteriorPage(resources.getString("AddApplianceWizard_IP_Address"), MessageFormat.format(resources.getString("AddApplianceWizard_New_Wizard_Already_Has_IP_Address"), productTypeArgs2), null, configuredPanel);
            Trace.logInfo("AddApplianceWizard", "Adding EnterNewConfig Panel");
            pageId = 3;
            JPanelAddWizardEnterNewConfig enterNewConfig = new JPanelAddWizardEnterNewConfig(w, pageId, newWizardTitle);
            w.addInteriorPage(resources.getString("AddApplianceWizard_Network_Address"), MessageFormat.format(resources.getString("AddApplianceWizard_New_Wizard_Set_Address_Information"), productTypeArgs2), null, enterNewConfig);
            Trace.logInfo("AddApplianceWizard", "Adding EnterApplianceIP Panel");
            pageId = 8;
            JPanelAddWizardEnterApplianceInfo enterApplianceInfo = new JPanelAddWizardEnterApplianceInfo(w, pageId, newWizardTitle);
            w.addInteriorPage((new StringBuilder(String.valueOf(MessageFormat.format(resources.getString("AddApplianceWizard_New_Wizard_Locate_Product"), productTypeArgs)))).append(" ").toString(), MessageFormat.format(resources.getString("AddApplianceWizard_New_Wizard_Enter_Appliance_Information"), productTypeArgs), null, enterApplianceInfo);
            Trace.logInfo("AddApplianceWizard", "Adding LocateNew Panel");
            pageId = 4;
            JPanelAddWizardLocateNew locateNewPanel = new JPanelAddWizardLocateNew(w, pageId, newWizardTitle);
            w.addInteriorPage(resources.getString("AddApplianceWizard_New_Wizard_Searching_Network"), MessageFormat.format(resources.getString("AddApplianceWizard_New_Wizard_Searching"), productTypeArgs2), null, locateNewPanel);
            Trace.logInfo("AddApplianceWizard", "Adding NewFound Panel");
            pageId = 5;
            JPanelAddWizardNewFound newFoundPanel = new JPanelAddWizardNewFound(w, pageId, newWizardTitle);
            w.addInteriorPage((new StringBuilder(String.valueOf(MessageFormat.format(resources.getString("AddApplianceWizard_New_Wizard_Select"), productTypeArgs2)))).append(" ").toString(), MessageFormat.format(resources.getString("AddApplianceWizard_New_Wizard_Select_Product_To_Install"), productTypeArgs2), null, newFoundPanel);
            Trace.logInfo("AddApplianceWizard", "Adding ConfigNew Panel");
            pageId = 6;
            JPanelAddWizardConfiguringNew configNewPanel = new JPanelAddWizardConfiguringNew(w, pageId, newWizardTitle);
            w.addInteriorPage((new StringBuilder(String.valueOf(MessageFormat.format(resources.getString("AddApplianceWizard_New_Wizard_Configuring"), productTypeArgs2)))).append(" ").toString(), MessageFormat.format(resources.getString("AddApplianceWizard_New_Wizard_Configuring_IP_Information"), productTypeArgs2), null, configNewPanel);
            Trace.logInfo("AddApplianceWizard", "Adding ConfigOk Panel");
            pageId = 7;
            JPanelAddWizardNewConfigOk newConfigOkPanel = new JPanelAddWizardNewConfigOk(w, pageId, newWizardTitle);
            w.addInteriorPage((new StringBuilder(String.valueOf(MessageFormat.format(resources.getString("AddApplianceWizard_New_Wizard_Configuring"), productTypeArgs2)))).append(" ").toString(), resources.getString("AddApplianceWizard_New_Wizard_Successfully_Configured"), null, newConfigOkPanel);
            Trace.logInfo("AddApplianceWizard", "Adding SearchNetwork Panel");
            pageId = 9;
            // Only this page receives the AggregatorNMM passed in.
            JPanelAddWizardSearchNetwork searchNetworkPanel = new JPanelAddWizardSearchNetwork(w, pageId, newWizardTitle, nmm);
            w.addInteriorPage(resources.getString("AddApplianceWizard_New_Wizard_Searching_Network"), MessageFormat.format(resources.getString("AddApplianceWizard_New_Wizard_Searching_For"), productTypeArgs), null, searchNetworkPanel);
            Trace.logInfo("AddApplianceWizard", "Adding ApplianceNotFound Panel");
            pageId = 10;
            JPanelAddWizardApplianceNotFound applNotFoundPanel = new JPanelAddWizardApplianceNotFound(w, pageId, newWizardTitle);
            w.addInteriorPage(resources.getString("AddApplianceWizard_New_Wizard_Not_Found"), MessageFormat.format(resources.getString("AddApplianceWizard_New_Wizard_Was_Not_Found"), productTypeArgs), null, applNotFoundPanel);
            Trace.logInfo("AddApplianceWizard", "Adding Finish Panel");
            // Completion page ID 13 is the value pages return from onNext to end the wizard.
            int finish = 13;
            ImageIcon imageicon = new ImageIcon(JDialogWizard.class.getResource("welcome.gif"));
            w.addCompletionPage(finish, newWizardTitle, imageicon);
            // Presets the finish page to the failure wording, so unless a page overwrites these
            // values, the completion page reports that the new appliance could not be saved.
            setFinishPageValues(w, MessageFormat.format(resources.getString("AddApplianceWizard_New_Wizard_Unsuccessful"), productTypeArgs), new Boolean(true), MessageFormat.format(resources.getString("AddApplianceWizard_Unable_to_save_new_appliance"), productTypeArgs), resources.getString("AddApplianceWizard_To_close_wizard_Finish"), new Integer(4));
            Trace.logInfo("AddApplianceWizard", "Showing Aggregator New Appliance Wizard");
            w.pack();
            // Starts at page 2, the is-configured page, even though other pages were added after
            // it.
            w.showPage(2);
            w.setVisible(true);
            Trace.logInfo("AddApplianceWizard", "Aggregator New Appliance Wizard Done");
            w.dispose();
            if(backPressed)
                Trace.logInfo("AddApplianceWizard", "Aggregator New Appliance BACK pressed");
            // Copied inside the try so the return after the catch has a value; the catch always
            // throws, so this is the only path that reaches the return.
            wasBackPressed = backPressed;
        }
        catch(Exception e)
        {
            // On this path the cancel-count check below is skipped as well.
            Trace.logError("AddApplianceWizard", "Unable to create Add Wizard", e);
            throw new ExceptionRequestFailed(e);
        }
        // Sets the aborted flag when the cancel count changed during this run, and never clears it.
        if(JPanelAddWizardLocateNew.cancelled != nCancelled)
            JPanelAddWizardConfiguringNew.aborted = true;
        return wasBackPressed;
    }

    /**
     * Only the value from the last call before the dialog is disposed is what showWizard returns.
     */
    public static void setBackPressed(boolean in_backPressed)
    {
        backPressed = in_backPressed;
    }

    /**
     * Writes the five Finish* keys into the wizard's value map; each call replaces all five, so
     * the last call wins, which is how the not-found panel replaces the failure text preset in
     * showWizard.
     */
    public static void setFinishPageValues(JDialogWizard p_wizard, Object p_header, Object p_excl, Object p_status, Object p_close, Object p_buttons)
    {
        p_wizard.putValue("FinishHeader", p_header);
        p_wizard.putValue("FinishExclamation", p_excl);
        p_wizard.putValue("FinishStatus", p_status);
        p_wizard.putValue("FinishClose", p_close);
        p_wizard.putValue("FinishButtons", p_buttons);
    }

}
