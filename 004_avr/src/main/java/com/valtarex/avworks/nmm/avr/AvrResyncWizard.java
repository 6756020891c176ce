package com.valtarex.avworks.nmm.avr;

import com.valtarex.avworks.nmm.common.AmpController;
import com.valtarex.avworks.services.AVWorksBranding;
import com.valtarex.avworks.services.ApplianceInfo;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.gui.wizards.JDialogWizard;
import com.valtarex.lib.util.ResourceManager;

import java.text.MessageFormat;

import javax.swing.ImageIcon;

/**
 * Builds and runs the AVR resync wizard from the management panel: 1 welcome - 3 polling the
 * appliance (over the panel's ASMP session) - 4 detected changes - 5 cascade switches - 6
 * completion.
 */
public class AvrResyncWizard
{
    static ResourceManager resources = ResourceManager.getManager("com.valtarex.avworks.nmm.avr.Res");

    public static boolean showWizard(AmpController controller, ApplianceInfo applianceInfo) throws ExceptionRequestFailed
    {
        Trace.logInfo("AvrResyncWizard", "showWizard " + applianceInfo.getName());
        Object[] applianceArgs = { AVWorksBranding.getApplianceName(true) };
        String title = resources.getString("AvrResyncWizard_Resync_Wizard");
        try
        {
            JDialogWizard wizard = new JDialogWizard(controller.getMainFrame());
            wizard.putValue("ApplianceInfo", applianceInfo);
            wizard.putValue("ASMP_CONNECTION", controller.getAsmpConnection());
            // Offline RIPs stay in the database unless the branding clears them.
            wizard.putValue("IncludeOfflineRips", new Boolean(!AVWorksBranding.getClearOfflineRips()));

            ImageIcon welcomeImage = new ImageIcon(JDialogWizard.class.getResource("welcome.gif"));
            wizard.addWelcomePage(1, 3, title, MessageFormat.format(resources.getString("AvrResyncWizard_Welcome"), applianceArgs),
                MessageFormat.format(resources.getString("AvrResyncWizard_This_wizard"), applianceArgs), welcomeImage);
            wizard.addInteriorPage(resources.getString("AvrResyncWizard_Polling"),
                MessageFormat.format(resources.getString("AvrResyncWizard_Polling_Information"), applianceArgs), null,
                new JPanelResyncWizardPollingAppliance(wizard, 3, title));
            wizard.addInteriorPage(resources.getString("AvrResyncWizard_Detected_Changes"),
                MessageFormat.format(resources.getString("AvrResyncWizard_Detected_changes_in"), applianceArgs), null,
                new JPanelResyncWizardDetectedChanges(wizard, 4, title));
            wizard.addInteriorPage(MessageFormat.format(resources.getString("AvrResyncWizard_Cascade_Switches"),
                    new Object[] { AVWorksBranding.getCascadeSwitchName(false) }),
                MessageFormat.format(resources.getString("AvrResyncWizard_Configure_Cascade_Switches"),
                    new Object[] { AVWorksBranding.getCascadeSwitchName(false) }), null,
                new JPanelResyncWizardEnterSwitchConfig(wizard, 5, title));
            wizard.addCompletionPage(6, title, welcomeImage);

            wizard.pack();
            wizard.setVisible(true);
            Trace.logInfo("AvrResyncWizard", "AVR Resync Wizard Done");
            wizard.dispose();
            return true;
        }
        catch (Exception e)
        {
            Trace.logError("AvrResyncWizard", "Unable to create Resync Wizard", e);
            throw new ExceptionRequestFailed(e);
        }
    }
}
