/*
 * Builds and shows the Discover wizard dialog under the busy cursor. It adds a welcome page, six
 * interior pages and a completion page, with titles and text from the explorer's resource manager.
 * Several texts have the branded plural appliance name substituted in with MessageFormat. Each
 * interior panel is built with the wizard and a page number, then added in that number's order.
 * Any exception while building or showing the wizard is logged, and the cursor is restored in
 * every case.
 */
package com.valtarex.avworks.explorer;

import com.valtarex.avworks.services.AVWorksBranding;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.gui.wizards.JDialogWizard;

import java.text.MessageFormat;

import javax.swing.ImageIcon;

class JFrameExplorerDiscoverWizardLauncher
        implements Runnable {
    private final JFrameExplorer
            explorer;

    JFrameExplorerDiscoverWizardLauncher(JFrameExplorer explorer) {
        this.explorer = explorer;
    }

    public void run() {
        try {
            JFrameExplorer.setBusyCursor(explorer);
            // The dialog's owner is the application's main frame as returned by
            // JFrameExplorer.getMainFrame, not this explorer instance.
            JDialogWizard jDialogWizard = new JDialogWizard(JFrameExplorer.getMainFrame());

            // getResource looks up welcome.gif relative to JDialogWizard's package. The same icon
            // is used on the welcome and completion pages.
            ImageIcon imageIcon = new ImageIcon(JDialogWizard.class.getResource("welcome.gif"));

            // MessageFormat puts the plural appliance name in place of argument 0 of the localized
            // pattern. The result is then joined with a second resource string to form the welcome
            // body.
            String welcomeText = MessageFormat.format(
                    JFrameExplorer.resourceManager.getString("JFrameExplorer_This_wizard_will_help"),
                    new Object[]{BrandingInfo.getApplianceNamePlural()});

            // The welcome page is numbered 1, and its second argument, 2, equals the number given
            // to the address-range panel below.
            jDialogWizard.addWelcomePage(1, 2,
                    JFrameExplorer.resourceManager.getString("JFrameExplorer_Discover_Wizard"),
                    JFrameExplorer.resourceManager.getString("JFrameExplorer_Welcome_to_the"),
                    welcomeText +
                            JFrameExplorer.resourceManager.getString("JFrameExplorer_that_are_already"),
                    imageIcon);

            jDialogWizard.setWizardButtons(10);
            jDialogWizard.setDefaultButton(2);

            // Interior panels are numbered 2 to 7 in the order they are added, and the completion
            // page is 8. Inserting a page means renumbering the ones after it.
            JPanelDiscoverWizardAddressRange addressRangePanel = new JPanelDiscoverWizardAddressRange(jDialogWizard, 2,
                    JFrameExplorer.resourceManager.getString("JFrameExplorer_Discover_Wizard"));

            jDialogWizard.addInteriorPage(
                    JFrameExplorer.resourceManager.getString("JFrameExplorer_Enter_Addr_Range"),
                    JFrameExplorer.resourceManager.getString("JFrameExplorer_Enter_the_IP_network"), null,
                    addressRangePanel);

            JPanelDiscoverWizardSearchingNetwork searchingPanel = new JPanelDiscoverWizardSearchingNetwork(jDialogWizard, 3,
                    JFrameExplorer.resourceManager.getString("JFrameExplorer_Discover_Wizard"));

            jDialogWizard.addInteriorPage(
                    JFrameExplorer.resourceManager.getString("JFrameExplorer_Searching_Network"),
                    JFrameExplorer.resourceManager.getString("JFrameExplorer_Network_search_is_in"), null,
                    searchingPanel);

            JPanelDiscoverWizardNoAppliancesFound noAppliancesPanel = new JPanelDiscoverWizardNoAppliancesFound(jDialogWizard, 4,
                    JFrameExplorer.resourceManager.getString("JFrameExplorer_Discover_Wizard"));

            // The same one-element argument array formats both the page title and the page text,
            // so both show the same plural name.
            String noneFoundPattern = JFrameExplorer.resourceManager.getString("JFrameExplorer_No_new_0_were_found");
            Object[] noneFoundArgs = new Object[]{BrandingInfo.getApplianceNamePlural()};
            String noneFoundText = MessageFormat.format(noneFoundPattern, noneFoundArgs);
            jDialogWizard.addInteriorPage(
                    MessageFormat.format(
                            JFrameExplorer.resourceManager.getString("JFrameExplorer_No_Appliances"),
                            noneFoundArgs),
                    noneFoundText, null,
                    noAppliancesPanel);

            JPanelDiscoverWizardSelectAppliances selectPanel = new JPanelDiscoverWizardSelectAppliances(jDialogWizard, 5,
                    JFrameExplorer.resourceManager.getString("JFrameExplorer_Discover_Wizard"));

            String selectPattern = JFrameExplorer.resourceManager.getString("JFrameExplorer_Select_the_0");
            Object[] selectArgs = new Object[]{BrandingInfo.getApplianceNamePlural()};
            String selectText = MessageFormat.format(selectPattern, selectArgs);
            jDialogWizard.addInteriorPage(
                    MessageFormat.format(
                            JFrameExplorer.resourceManager.getString("JFrameExplorer_Select_Appliances"),
                            selectArgs),
                    selectText, null,
                    selectPanel);

            JPanelDiscoverWizardAddingAppliances addingPanel = new JPanelDiscoverWizardAddingAppliances(jDialogWizard, 6,
                    JFrameExplorer.resourceManager.getString("JFrameExplorer_Discover_Wizard"));

            String addingPattern = JFrameExplorer.resourceManager.getString("JFrameExplorer_Adding_0_To");
            Object[] addingArgs = new Object[]{BrandingInfo.getApplianceNamePlural()};
            String addingText = MessageFormat.format(addingPattern, addingArgs);
            jDialogWizard.addInteriorPage(
                    MessageFormat.format(
                            JFrameExplorer.resourceManager.getString("JFrameExplorer_Adding_Appliances"),
                            addingArgs),
                    addingText, null,
                    addingPanel);

            JPanelDiscoverWizardNotAllAppliancesAdded notAllAddedPanel = new JPanelDiscoverWizardNotAllAppliancesAdded(jDialogWizard, 7,
                    JFrameExplorer.resourceManager.getString("JFrameExplorer_Discover_Wizard"));

            // This page's text is formatted with AVWorksBranding.getApplianceName(false), while
            // the other pages use BrandingInfo's plural name.
            jDialogWizard.addInteriorPage(
                    JFrameExplorer.resourceManager.getString("JFrameExplorer_Not_Successful"),
                    MessageFormat.format(
                            JFrameExplorer.resourceManager.getString("JFrameExplorer_One_or_more_devices"),
                            new Object[]{AVWorksBranding.getApplianceName(false)}), null,
                    notAllAddedPanel);

            // The completion page content is passed as named values on the wizard before
            // addCompletionPage is called.
            jDialogWizard.putValue("FinishHeader",
                    JFrameExplorer.resourceManager.getString("JFrameExplorer_Completing_the"));
            jDialogWizard.putValue("FinishStatus",
                    MessageFormat.format(
                            JFrameExplorer.resourceManager.getString("JFrameExplorer_You_have_successfully"),
                            new Object[]{BrandingInfo.getApplianceNamePlural()}));
            jDialogWizard.putValue("FinishClose",
                    JFrameExplorer.resourceManager.getString("JFrameExplorer_To_close_this_wizard"));
            // new Integer(4) boxes the value explicitly for putValue.
            jDialogWizard.putValue("FinishButtons", new Integer(4));
            jDialogWizard.addCompletionPage(8,
                    JFrameExplorer.resourceManager.getString("JFrameExplorer_Discover_Wizard"), imageIcon);

            // pack lays out the dialog while it is resizable. Resizing is then switched off, so
            // the packed size is the one the user sees.
            jDialogWizard.setResizable(true);
            jDialogWizard.pack();
            jDialogWizard.setResizable(false);
            jDialogWizard.setVisible(true);
        } catch (Exception e) {
            Trace.logError("JFrameExplorer", "failed to launch Discover Wizard", e);
            return;
        } finally {
            // Runs whether the wizard was shown or building it threw, so the busy cursor set at
            // the top is always cleared.
            JFrameExplorer.restoreCursor(explorer);
        }
    }
}
