/*
 * Wizard page that asks whether the appliance already has an IP address, offering two grouped
 * radio buttons with "no" preselected. The constructor reads the wizard's "ProductType" value and
 * then builds the layout, whose label and button texts are filled from it through MessageFormat,
 * so that value must be in the wizard before this page is created. Each time the page is shown,
 * onSetActive sets focus and the wizard buttons. onNext turns the choice into the next page id (3
 * for no, 8 for yes). onBack records a back press on AddApplianceWizard and closes the whole
 * wizard.
 */
package com.valtarex.avworks.nmm.aggregator;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.gui.wizards.InterfaceWizardPanel;
import com.valtarex.lib.gui.wizards.JDialogWizard;
import com.valtarex.lib.util.ResourceManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.MessageFormat;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

public class JPanelAddWizardIsConfigured extends JPanel implements InterfaceWizardPanel {

  // Resource manager for this class
  static ResourceManager resources =
      ResourceManager.getManager("com.valtarex.avworks.nmm.aggregator.Res");

  JLabel questionLabel = new JLabel();
  JRadioButton yesButton = new JRadioButton();
  JRadioButton noButton = new JRadioButton();
  GridBagLayout layout = new GridBagLayout();
  ButtonGroup buttonGroup = new ButtonGroup();

  // define some variables for the panel
  private JDialogWizard wizard = null;
  private int pageId = -1;
  private String title = "";
  private Object[] productType = new Object[] {"<PRODUCT TYPE>"};

  public JPanelAddWizardIsConfigured(JDialogWizard wizard, int pageId, String title)
      throws ExceptionConstructorFailed {
    Trace.logInfo("DsNewApplianceWizard", "Creating Is Configured Page");

    // initialize panel's variables
    this.wizard = wizard;
    this.pageId = pageId;
    this.title = title;

    // pull out our product type
    productType = (Object[]) this.wizard.getValue("ProductType");

    // init the GUI
    try {
      // Any exception raised while building the layout comes out of the constructor as
      // ExceptionConstructorFailed, so callers only have to handle that one failure type.
      jbInit();
    } catch (Exception e) {
      Trace.logError("DsNewApplianceWizard", "Unable to initialize panel");
      throw new ExceptionConstructorFailed();
    }

    // do any other init
    onInit();
  }

  void jbInit() throws Exception {
    // configure the questionLabel JLabel
    questionLabel.setText(MessageFormat.format(
        resources.getString("JPanelAddWizardIsConfigured_Does_unit_have_IP_address"), productType));

    this.setLayout(layout);

    // Setup the yes button
    yesButton.setText(MessageFormat.format(
        resources.getString("JPanelAddWizardIsConfigured_Yes_unit_has_IP"), productType));

    // The yes button sits one row below the no button. Pressing Up with no modifier keys moves
    // both the selection and the focus to no, and the event is consumed.
    yesButton.addKeyListener(new KeyListener() {

      @Override
      public void keyPressed(KeyEvent evt) {
      }

      @Override
      public void keyTyped(KeyEvent evt) {
      }

      @Override
      public void keyReleased(KeyEvent evt) {
        int code = evt.getKeyCode();
        if (!evt.isShiftDown() && !evt.isAltDown() && !evt.isControlDown()) {
          if (code == KeyEvent.VK_UP) {
            yesButton.setSelected(false);
            noButton.setSelected(true);
            noButton.grabFocus();
            evt.consume();
          }
        }
      }
    });

    // Setup the no Button
    noButton.setText(MessageFormat.format(
        resources.getString("JPanelAddWizardIsConfigured_No_unit_does_not"), productType));
    // Because no starts out selected, onNext returns 3 unless the user picks yes.
    noButton.setSelected(true);

    // This mirrors the yes listener: pressing Down on no, with no modifier keys held, selects yes
    // and moves the focus there.
    noButton.addKeyListener(new KeyListener() {

      @Override
      public void keyPressed(KeyEvent evt) {
      }

      @Override
      public void keyTyped(KeyEvent evt) {
      }

      @Override
      public void keyReleased(KeyEvent evt) {
        int code = evt.getKeyCode();
        if (!evt.isShiftDown() && !evt.isAltDown() && !evt.isControlDown()) {
          if (code == KeyEvent.VK_DOWN) {
            noButton.setSelected(false);
            yesButton.setSelected(true);
            yesButton.grabFocus();
            evt.consume();
          }
        }
      }
    });

    // now add all the gui elements to this panel
    this.add(questionLabel,
        new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    this.add(noButton,
        new GridBagConstraints(0, 1, 1, 1, .5, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
            new Insets(12, 12, 0, 0), 0, 0));
    this.add(yesButton,
        new GridBagConstraints(0, 2, 1, 1, .5, .5, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
            new Insets(12, 12, 0, 0), 0, 0));

    // The ButtonGroup keeps the two choices mutually exclusive for mouse and keyboard selection,
    // so onNext normally finds exactly one of them selected.
    buttonGroup.add(yesButton);
    buttonGroup.add(noButton);

  }

  public String getTitle() {
    return title;
  }

  public int getID() {
    return pageId;
  }

  public void onInit() {
  }

  public void onSetActive() {
    // The work is deferred with invokeLater so that the focus and button changes run on the event
    // thread once the page is shown. Both branches finish with the same wizard button set (11) and
    // default button (2).
    SwingUtilities.invokeLater(new Runnable() {

      public void run() {

        if (noButton.isSelected() == true) {
          noButton.grabFocus();

          if (JPanelAddWizardLocateNew.cancelled == 0) {
            wizard.setWizardButtons(11);
            wizard.setDefaultButton(2);
            return;
          }
        }
        if (yesButton.isSelected() == true) {
          yesButton.grabFocus();
        }
        wizard.setWizardButtons(11);
        wizard.setDefaultButton(2);
      }
    });
  }

  public int onNext() {
    // The back-pressed flag is cleared before moving forward, so the pages that follow do not see
    // a back press left over from earlier.
    AddApplianceWizard.setBackPressed(false);

    Trace.logInfo("DsNewApplianceWizard", "onNext");

    if (noButton.isSelected()) {
      Trace.logInfo("DsNewApplianceWizard", "No IP - User selected NEW config");
      return 3;
    } else if (yesButton.isSelected()) {
      Trace.logInfo("DsNewApplianceWizard", "Yes - IP User selected EXISTING config");
      return 8;
    } else {
      Trace.logError("DsNewApplianceWizard", "Inavlid user selection");

      // This is reached only when neither button is selected.
      return -1;
    }
  }

  public int onBack() {
    AddApplianceWizard.setBackPressed(true);

    // Pressing back on this page closes the whole wizard instead of returning to an earlier page.
    // The -1 is returned after the wizard has been closed.
    wizard.closeWizard(true);
    return -1;
  }

  public boolean onFinish() {
    return true;
  }

  public void onDestroy() {
  }

}
