package com.valtarex.avworks.nmm.aggregator;

import com.valtarex.avworks.services.AppliancesDb;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.gui.components.JTextFieldIPAddress;
import com.valtarex.lib.gui.components.JWrappingLabel;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.gui.wizards.InterfaceWizardPanel;
import com.valtarex.lib.gui.wizards.JDialogWizard;
import com.valtarex.lib.net.IpAddress;
import com.valtarex.lib.util.ResourceManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.MessageFormat;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Wizard page that asks for the IP address of an appliance that already has one. It checks the
 * address against the appliance database and stores it under the wizard key "IpAddress".
 */
public class JPanelAddWizardEnterApplianceInfo extends JPanel implements InterfaceWizardPanel {

  // Resource manager for this class
  static ResourceManager resources =
      ResourceManager.getManager("com.valtarex.avworks.nmm.aggregator.Res");

  JWrappingLabel locateLabel = new JWrappingLabel();
  JWrappingLabel enterInfoLabel = new JWrappingLabel();
  JLabel ipAddressLabel = new JLabel();
  JTextFieldIPAddress ipAddressField = new JTextFieldIPAddress(1);
  GridBagLayout layout = new GridBagLayout();

  // define some variables for the panel
  private JDialogWizard wizard = null;
  private int pageId = -1;
  private String title = "";
  /**
   * Placeholder arguments for the resource message patterns, replaced in the constructor by the
   * wizard's "ProductType" value.
   */
  private Object[] productType = new Object[] {"<PRODUCT TYPE>"};

  /**
   * The wizard must already hold an Object[] under "ProductType". A value of another type makes
   * the cast throw ClassCastException.
   */
  public JPanelAddWizardEnterApplianceInfo(JDialogWizard wizard, int pageId, String title)
      throws ExceptionConstructorFailed {
    Trace.logInfo("JPanelAddWizardEnterApplianceInfo", "Creating EnterApplianceIP Panel");

    // initialize panel's variables
    this.wizard = wizard;
    this.pageId = pageId;
    this.title = title;

    // pull out our product type
    productType = (Object[]) this.wizard.getValue("ProductType");

    // init the GUI
    jbInit();

    // do any other init
    onInit();

    // The wizard is packed after the labels are filled, so the dialog is sized to the formatted
    // text.
    this.wizard.pack();
  }

  void jbInit() {
    this.setLayout(layout);

    // configure locateLabel
    locateLabel.setColumns(5);
    // The resource strings are MessageFormat patterns, so productType supplies their {0}, {1}, ...
    // arguments.
    locateLabel.setText(MessageFormat.format(
        resources.getString("JPanelAddWizardEnterApplianceInfo_Wizard_will_locate"), productType));

    // configure enterInfoLabel
    enterInfoLabel.setColumns(5);
    enterInfoLabel.setText(MessageFormat.format(
        resources.getString("JPanelAddWizardEnterApplianceInfo_Enter_the_Info"), productType));

    // configure the IP Address Label
    ipAddressLabel.setText(resources.getString("JPanelAddWizardEnterApplianceInfo_IP_Address_"));

    // configure the IP Addressfield
    ipAddressField.setColumns(16);

    // now add all the gui elements to this panel
    this.add(locateLabel,
        new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER,
            GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

    this.add(enterInfoLabel,
        new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER,
            GridBagConstraints.BOTH, new Insets(12, 0, 0, 0), 0, 0));

    this.add(ipAddressLabel,
        new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, new Insets(12, 12, 0, 0), 0, 0));

    this.add(ipAddressField,
        new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, new Insets(12, 12, 0, 0), 0, 0));

    // This empty label in column 2, row 3 is the only cell with both weights at 1.0. It takes the
    // spare space so the real rows stay packed at the top left.
    this.add(new JLabel(" "),
        new GridBagConstraints(2, 3, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
            GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
  }

  public String getTitle() {
    return title;
  }

  public int getID() {
    return pageId;
  }

  public void onInit() {
    Trace.logInfo("JPanelAddWizardEnterApplianceInfo", "onInit EnterApplianceIP Panel");
  }

  public void onSetActive() {
    // used for putting any initialization stuff that needs to occur every time the panel is
    // displayed. Note that this will also be called on first initialization.
    Trace.logInfo("JPanelAddWizardEnterApplianceInfo", "onSetActive EnterApplianceIP Panel");

    // Focus is requested after the current event has been handled, so the wizard can finish
    // showing the page first.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        ipAddressField.grabFocus();
      }
    });
  }

  /**
   * Returns the id of the page to show next. 8 keeps the user on this page, 9 moves forward, and
   * 13 goes to the finish page with a failure message.
   */
  public int onNext() {
    Trace.logInfo("JPanelAddWizardEnterApplianceInfo", "onNext EnterApplianceIP Panel");

    IpAddress currIp = null;
    long Ip = -1;

    // this method is called when the next button is pressed. If can (and should)
    // perform the following types of activities:
    // 1) save values entered by the user for later
    // 2) test non-GUI values for correctness and pass on to the next page -OR-
    // warn the user of
    // a problem and return their input focus to the component that has a problem.
    // 3) perform what actions have to be performed related to the current
    // wizard (like actually add the device using the data that was entered by user)
    // 4) cancel the wizard if required (in a finish page for example)
    // 5) determine what the next page is based on user input (although this is better
    // done by manually changing the next button context

    // try to create an IP Address object based on the current value in the IpAddressField.
    // if it's not valid then return an error
    try {
      // An empty or malformed entry throws here or at getLong(). That is logged and keeps the user
      // on page 8 without a dialog.
      currIp = ipAddressField.getIpAddress();
      Ip = currIp.getLong();
    } catch (Exception e) {
      Trace.logError("JPanelAddWizardEnterApplianceInfo", "onNext Invalid Address", e);
      return 8;
    }

    // now make sure the entered IP address is not in use by another appliance
    try {
      // A failed lookup is treated the same as a duplicate, so an address is only accepted when
      // the database answers that it is unused.
      if (AppliancesDb.isAddressDefined(currIp.getString())) {
        Trace.logError("JPanelAddWizardEnterApplianceInfo", "onNext Invalid Address (DBase)");

        Message.invokeLater(this,
            resources.getString("JPanelAddWizardEnterApplianceInfo_Invalid_IP_ExistDb"),
            ipAddressField);

        return 8;
      }
    } catch (Exception e) {
      Trace.logError("JPanelAddWizardEnterApplianceInfo",
          "Unable to determine if IP Address is a duplicate", e);
      Message.invokeLater(this,
          resources.getString("JPanelAddWizardEnterApplianceInfo_Invalid_IP_ExistDb"),
          ipAddressField);

      return 8;
    }

    // now put our IpAddress in the wizard properties
    try {
      // A fresh IpAddress is built from the string form, so the wizard holds an object apart from
      // the one read from the field.
      currIp = new IpAddress(currIp.getString());
      wizard.putValue("IpAddress", currIp);
    } catch (Exception e) {
      // this should never happen - we've already done this above
      // but this would indicate a major problem
      AddApplianceWizard.setFinishPageValues(wizard,
          resources.getString("JPanelAddWizardEnterApplianceInfo_New_Wizard_Unsuccessful"),
          new Boolean(true),
          MessageFormat.format(
              resources.getString("JPanelAddWizardEnterApplianceInfo_Wizard_did_not"), productType),
          resources.getString("JPanelAddWizardEnterApplianceInfo_Click_Back_to_retry"),
          new Integer(5));
      return 13;
    }

    return 9;
  }

  /**
   * Returns to whichever page the wizard recorded as previous, rather than a fixed id.
   */
  public int onBack() {
    // this method is called when the back button is pressed. If can (and should)
    // perform the following types of activities:
    // 1) determine what the back page is based on user input (although this is better
    // done
    // by manually changing the back button context
    // 2) set the display values in a panel previously called

    return wizard.getPreviousPageID();
  }

  public boolean onFinish() {
    // this method is called when the user presses the finish button.
    // Normally this should return true (probably as the only activity)

    return true;
  }

  public void onDestroy() {
    // This method requests that any necessary cleanup be performed.
    // Please note that this method may not always be called (as in
    // cases where a page is skipped.

  }
}
