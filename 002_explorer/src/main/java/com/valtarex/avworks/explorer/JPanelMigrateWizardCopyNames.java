/*
 * Builds a wizard page with a wrapping message label and a checkbox, selected by default, whose
 * state is saved under the wizard key "UseLocalDb". The constructor wires the page to its dialog,
 * builds the components, then runs onInit and packs the dialog. Activation defers a focus request
 * to the checkbox, and onNext stores the checkbox state and returns the next page's index.
 */
package com.valtarex.avworks.explorer;

import com.valtarex.avworks.services.AVWorksBranding;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.gui.components.JWrappingLabel;
import com.valtarex.lib.gui.wizards.JDialogWizard;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

public class JPanelMigrateWizardCopyNames extends JPanelMigrate_Base
{
  JWrappingLabel messageLabel = new JWrappingLabel();
  GridBagLayout layout = new GridBagLayout();
  JCheckBox useLocalDbCheckBox = new JCheckBox();

  public JPanelMigrateWizardCopyNames(JDialogWizard dialog, int pageId, String title)
      throws ExceptionConstructorFailed
  {
    wizard = dialog;
    this.pageId = pageId;
    this.title = title;

    // initialize the panel's GUI components
    try {
      jbInit();
    } catch (Exception ex) {
      Trace.logError("JPanelMigrateWizardCopyNames", "Constructor - Unable to initialize panel");
      // The cause is only logged as a fixed message; callers see just ExceptionConstructorFailed.
      throw new ExceptionConstructorFailed();
    }

    // Runs only after jbInit has created and laid out the components.
    onInit();
    wizard.pack();
  }

  void jbInit() throws Exception
  {
    setLayout(layout);

    Object[] nameArgs = {BrandingInfo.getApplianceNameSingular(), BrandingInfo.getApplianceNameSingular()};

    messageLabel.setText(resourceManager.getString("JPanelMigrateWizardCopyNames_The_database_can_be"));

    String dsrIqName = AVWorksBranding.getDsrIqName(false);
    Object[] dsrArgs = {dsrIqName};
    
    useLocalDbCheckBox.setText(resourceManager.getString("JPanelMigrateWizardCopyNames_Use_the_0_stored_1"));

    // Unless the user clears it, onNext stores true.
    useLocalDbCheckBox.setSelected(true);

    // layout the various components
    add(messageLabel, new GridBagConstraints(0, 1, 1, 1, 0.5, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(12, 0, 0, 0), 0, 0));
    // This row's vertical weight absorbs extra height, so both components stay anchored at the
    // top.
    add(useLocalDbCheckBox, new GridBagConstraints(0, 2, 1, 1, 0.5, 0.5, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(12, 0, 0, 0), 0, 0));
  }

  public void onSetActive()
  {
    Trace.logInfo("JPanelMigrateWizardCopyNames", "onSetActive");
    // Queued on the event thread so the focus request runs after the current event finishes.
    SwingUtilities.invokeLater(new Runnable() {
      public void run()
      {
        useLocalDbCheckBox.requestFocus();
      }
    });
  }

  public int onNext()
  {
    Trace.logInfo("JPanelMigrateWizardCopyNames", "onNext");

    boolean useLocal = useLocalDbCheckBox.isSelected();
    // Stored as a Boolean in the wizard's shared values for other pages to read.
    wizard.putValue("UseLocalDb", new Boolean(useLocal));

    // index of the next wizard panel
    return 4;
  }
}
