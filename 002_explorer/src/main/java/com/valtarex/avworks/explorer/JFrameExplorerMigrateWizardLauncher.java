/*
 * Builds and shows the Migrate wizard dialog under the busy cursor. It adds a welcome page, three
 * interior pages and a completion page, with titles and text from the explorer's resource manager.
 * Unlike the Discover wizard, every resource string here is used as returned, without
 * MessageFormat. Failures are logged, and the cursor is restored in the finally block.
 */
package com.valtarex.avworks.explorer;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.gui.wizards.JDialogWizard;

import javax.swing.ImageIcon;

class JFrameExplorerMigrateWizardLauncher implements Runnable {
    private final JFrameExplorer
            explorer;

    JFrameExplorerMigrateWizardLauncher(JFrameExplorer explorer) {
        this.explorer = explorer;
    }

    public void run() {
        try {
            JFrameExplorer.setBusyCursor(explorer);
            // The main frame, not this explorer, owns the dialog, and welcome.gif is resolved
            // relative to JDialogWizard's package.
            JDialogWizard jDialogWizard = new JDialogWizard(JFrameExplorer.getMainFrame());
            ImageIcon imageIcon = new ImageIcon(JDialogWizard.class.getResource("welcome.gif"));

            // The welcome page is 1, and its second argument, 2, equals the number of the
            // select-appliances panel.
            jDialogWizard.addWelcomePage(1, 2,
                    JFrameExplorer.resourceManager.getString("JFrameExplorer_Migrate_Wizard"),
                    JFrameExplorer.resourceManager.getString("JFrameExplorer_Migrate_Welcome_to_the"),
                    JFrameExplorer.resourceManager.getString(
                            "JFrameExplorer_This_wizard_will_help_migrate"),
                    imageIcon);

            jDialogWizard.setWizardButtons(10);
            jDialogWizard.setDefaultButton(2);

            // Interior pages are numbered 2, 3 and 4 in the order they are added, and the
            // completion page is 5. A new page needs its own number and a shift of the ones after
            // it.
            JPanelMigrateWizardSelectAppliances selectPanel = new JPanelMigrateWizardSelectAppliances(jDialogWizard, 2,
                    JFrameExplorer.resourceManager.getString("JFrameExplorer_Migrate_Wizard"));

            jDialogWizard.addInteriorPage(
                    JFrameExplorer.resourceManager.getString("JFrameExplorer_MIGRATE_Select_Appliances"),
                    JFrameExplorer.resourceManager.getString("JFrameExplorer_MIGRATE_Select_the"), null,
                    selectPanel);

            JPanelMigrateWizardCopyNames copyNamesPanel = new JPanelMigrateWizardCopyNames(jDialogWizard, 3,
                    JFrameExplorer.resourceManager.getString("JFrameExplorer_Migrate_Wizard"));

            jDialogWizard.addInteriorPage(
                    JFrameExplorer.resourceManager.getString("JFrameExplorer_MIGRATE_Copy_Names"),
                    JFrameExplorer.resourceManager.getString("JFrameExplorer_MIGRATE_Copy_0_from_the_1_"), null,
                    copyNamesPanel);

            JPanelMigrateWizardProgress progressPanel = new JPanelMigrateWizardProgress(jDialogWizard, 4,
                    JFrameExplorer.resourceManager.getString("JFrameExplorer_Migrate_Wizard"));

            jDialogWizard.addInteriorPage(
                    JFrameExplorer.resourceManager.getString("JFrameExplorer_MIGRATE_Migrating_0"),
                    JFrameExplorer.resourceManager.getString("JFrameExplorer_MIGRATE_Migrating_the_selected_0"), null,
                    progressPanel);

            // The completion page reads its header, status, close text and button setting from
            // these named values, so they are set before addCompletionPage.
            jDialogWizard.putValue("FinishHeader",
                    JFrameExplorer.resourceManager.getString("JFrameExplorer_Completing_the"));
            jDialogWizard.putValue("FinishStatus",
                    JFrameExplorer.resourceManager.getString("JFrameExplorer_You_have_successfully"));
            jDialogWizard.putValue("FinishClose",
                    JFrameExplorer.resourceManager.getString("JFrameExplorer_To_close_this_wizard"));
            jDialogWizard.putValue("FinishButtons", new Integer(4));
            jDialogWizard.addCompletionPage(5,
                    JFrameExplorer.resourceManager.getString("JFrameExplorer_Migrate_Wizard"), imageIcon);

            // The dialog is packed while resizable, then locked at that size before being shown.
            jDialogWizard.setResizable(true);
            jDialogWizard.pack();
            jDialogWizard.setResizable(false);
            jDialogWizard.setVisible(true);
        } catch (Exception e) {
            Trace.logError("JFrameExplorer", "failed to launch Migrate Wizard", e);
            return;
        } finally {
            // Runs on success, on failure and on return alike, so the busy cursor never stays on.
            JFrameExplorer.restoreCursor(explorer);
        }
    }
}
