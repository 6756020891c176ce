package com.valtarex.avworks.nmm.aggregator;

import com.valtarex.avworks.services.AppliancesDb;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.gui.components.JTextFieldIPAddress;
import com.valtarex.lib.gui.components.JWrappingLabel;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.gui.wizards.InterfaceWizardPanel;
import com.valtarex.lib.gui.wizards.JDialogWizard;
import com.valtarex.lib.net.IpAddress;
import com.valtarex.lib.util.ResourceManager;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.MessageFormat;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Wizard page that takes the IP address, subnet mask and gateway for an appliance that has no
 * address yet. On success it stores "IpAddress", "SubnetMask", "Gateway" and "Network" in the
 * wizard and moves to page 4.
 */
public class JPanelAddWizardEnterNewConfig extends JPanel implements InterfaceWizardPanel {

  // Resource manager for this class
  static ResourceManager resources =
      ResourceManager.getManager("com.valtarex.avworks.nmm.aggregator.Res");

  // define some variables for the panel
  private JDialogWizard wizard = null;
  private int pageId = -1;
  private String title = "";
  private Object[] productType = new Object[] {"<PRODUCT TYPE>"};

  JWrappingLabel locateLabel = new JWrappingLabel();
  JWrappingLabel enterAddressLabel = new JWrappingLabel();
  JLabel ipAddressLabel = new JLabel();
  JLabel subnetMaskLabel = new JLabel();
  JLabel gatewayLabel = new JLabel();
  JTextFieldIPAddress ipAddressField = new JTextFieldIPAddress(3);
  JTextFieldIPAddress subnetMaskField = new JTextFieldIPAddress(7);
  JTextFieldIPAddress gatewayField = new JTextFieldIPAddress(18);
  GridBagLayout layout = new GridBagLayout();

  /**
   * Does the same job as productType in the other panels: placeholder arguments until the
   * constructor reads "ProductType".
   */
  String text = "";

  public JPanelAddWizardEnterNewConfig(JDialogWizard wizard, int pageId, String title)
      throws ExceptionConstructorFailed {
    // initialize panel's variables
    this.wizard = wizard;
    this.pageId = pageId;
    this.title = title;

    // pull out our product type
    productType = (Object[]) this.wizard.getValue("ProductType");

    // init the GUI
    try {
      jbInit();
    } catch (Exception e) {
      Trace.logError("Wizard", "Unable to initialize panel");
      throw new ExceptionConstructorFailed();
    }
    // do any other init
    onInit();
  }

  void jbInit() throws Exception {
    // This is a copy of the shared cancel counter. It is written back only when the configuring
    // page reports an abort, so every time this panel is built after an abort, the counter goes up
    // by one.
    int cancel = JPanelAddWizardLocateNew.cancelled;

    // configure the locateLabel
    locateLabel.setText(MessageFormat.format(
        resources.getString("JPanelAddWizardEnterNewConfig_This_wizard_will_locate_new"),
        productType));

    this.setLayout(layout);

    // configure enterAddressLabel
    enterAddressLabel.setText(MessageFormat.format(
        resources.getString("JPanelAddWizardEnterNewConfig_Then_enter_the_address"), productType));

    // configure the IP Address Label
    ipAddressLabel.setText(resources.getString("JPanelAddWizardEnterNewConfig_IP_Address_"));

    // configure the subnetMaskLabel Label
    subnetMaskLabel.setText(resources.getString("JPanelAddWizardEnterNewConfig_Subnet_Mask_"));

    // configure the gatewayLabel Label
    gatewayLabel.setText(resources.getString("JPanelAddWizardEnterNewConfig_Gateway_"));

    // configure the gateway field
    gatewayField.setPreferredSize(new Dimension(150, 21));
    // Set the fields names
    gatewayField.setName(resources.getString("JPanelAddWizardEnterNewConfig_Gateway"));

    subnetMaskField.setPreferredSize(new Dimension(150, 21));
    // Set the fields names
    subnetMaskField.setName(resources.getString("JPanelAddWizardEnterNewConfig_Subnet_Mask"));

    ipAddressField.setPreferredSize(new Dimension(150, 21));
    // Set the fields names
    ipAddressField.setName(resources.getString("JPanelAddWizardEnterNewConfig_IP_Address"));

    // now add all the gui elements to this panel
    this.add(locateLabel,
        new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER,
            GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

    this.add(enterAddressLabel,
        new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER,
            GridBagConstraints.BOTH, new Insets(12, 0, 0, 0), 0, 0));

    this.add(ipAddressLabel,
        new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, new Insets(17, 17, 0, 0), 0, 0));

    this.add(subnetMaskLabel,
        new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, new Insets(12, 17, 0, 0), 0, 0));

    this.add(gatewayLabel,
        new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.NONE, new Insets(12, 17, 0, 0), 0, 0));

    this.add(ipAddressField,
        new GridBagConstraints(1, 2, 1, 1, 0.5, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, new Insets(17, 12, 0, 0), 0, 0));

    this.add(subnetMaskField,
        new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, new Insets(12, 12, 0, 0), 0, 0));

    this.add(gatewayField,
        new GridBagConstraints(1, 4, 1, 1, 0.0, 0.5, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
            new Insets(12, 12, 11, 0), 0, 0));

    // Building this panel after an abort raises JPanelAddWizardLocateNew.cancelled.
    // JPanelAddWizardIsConfigured reads that counter to choose its focus handling.
    if (JPanelAddWizardConfiguringNew.aborted) {
      cancel++;
      JPanelAddWizardLocateNew.cancelled = cancel;
    }

  }

  public String getTitle() {
    return title;
  }

  public int getID() {
    return pageId;
  }

  public void onInit() {
    // perform what ever action is required before the panel is made
    // visible for the first time.
    gatewayField.setText("0.0.0.0");
  }

  public void onSetActive() {
    // used for putting any initialization stuff that needs to occur every time the panel is
    // displayed. Note that this will also be called on first initialization.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        ipAddressField.grabFocus();

      }
    });
  }

  /**
   * Returns 3 to stay on this page and 4 to move on. Any field that cannot be parsed raises
   * ExceptionInvalidArgument, which only leads to a log entry and returns 3.
   */
  public int onNext() {
    try {
      String message;

      // verify our IP Address
      Trace.logInfo("DsNewApplianceWizard", "Verifying IP Address Field");
      IpAddress ipAddress = ipAddressField.getIpAddress();
      Trace.logInfo("DsNewApplianceWizard", "IP Address is " + ipAddress);

      // verify our Subnet
      Trace.logInfo("DsNewApplianceWizard", "Verifying Subnet Mask Address Field");
      IpAddress subnetMask = subnetMaskField.getIpAddress();
      Trace.logInfo("DsNewApplianceWizard", "SubnetMaxk is " + subnetMask);

      // verify our Gateway
      Trace.logInfo("DsNewApplianceWizard", "Verifying Gateway Address Field");
      IpAddress gateway = gatewayField.getIpAddress();
      Trace.logInfo("DsNewApplianceWizard", "Gateway is    " + gateway);

      // If the database lookup fails, the exception is ignored and validation continues. So,
      // unlike the existing-appliance page, a failed lookup does not block the address.
      try {
        // make sure the IP address is not in-use
        if (AppliancesDb.isAddressDefined(ipAddress.getString())) {
          Object[] arguments =
              new Object[] {resources.getString("JPanelAddWizardEnterNewConfig_IP_Address")};
          message = MessageFormat.format(
              resources.getString("JPanelAddWizardEnterNewConfig_The_0_field_is_not3"), arguments);

          Trace.logError("DsNewApplianceWizard", message);

          Message.invokeLater(this, message, ipAddressField);

          return 3;
        }
      } catch (ExceptionRequestFailed e) {
      }

      // make sure the address is suitable for this subnet & broadcast type
      if (!isValidForSubnet(resources.getString("JPanelAddWizardEnterNewConfig_IP_Address"),
          ipAddress, subnetMask, ipAddressField)) {
        return 3;
      }

      // always make certain that we're using network addresses
      IpAddress network = ipAddress.getNetworkAddress(subnetMask);

      Trace.logInfo("DsNewApplianceWizard", "Network is    " + network);

      if (!gateway.isZeroAddress()) {
        // if gatway is non-zero now verify it

        // make sure the address is suitable for this subnet & broadcast type
        if (!isValidForSubnet(resources.getString("JPanelAddWizardEnterNewConfig_Gateway"), gateway,
            subnetMask, gatewayField)) {
          return 3;
        }

        // make sure the address is not the same as our IP address
        if (ipAddress.equals(gateway)) {
          message = resources.getString("JPanelAddWizardEnterNewConfig_IP_Same_Gateway");
          Trace.logError("DsNewApplianceWizard", message);

          Message.invokeLater(this, message, subnetMaskField);
          return 3;
        }

        // make sure the gateway address is on the same network
        if (!network.equals(gateway.getNetworkAddress(subnetMask))) {
          message = resources.getString("JPanelAddWizardEnterNewConfig_IP_Gateway_Network");
          Trace.logError("DsNewApplianceWizard", message);

          Message.invokeLater(this, message, gatewayField);
          return 3;
        }
      }

      // everything seems to be okay, put our values back in the wizard
      wizard.putValue("IpAddress", ipAddress);
      wizard.putValue("SubnetMask", subnetMask);
      wizard.putValue("Gateway", gateway);
      wizard.putValue("Network", network);

      // now go to the next page
      return 4;
    } catch (ExceptionInvalidArgument e) {
      Trace.logInfo("DsNewApplianceWizard", "Error Verifying");
      return 3;
    }
  }

  public int onBack() {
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
    return;
  }

  public boolean isValidForSubnet(String field_name, IpAddress ipToVerify, IpAddress subnetMask,
      JTextField source) {
    String message;
    try {
      if (ipToVerify.equals(subnetMask)) {
        Object[] arguments = new Object[] { field_name };
        message = MessageFormat.format(
            resources.getString("JPanelAddWizardEnterNewConfig_The_0_field_is_not4"), arguments);

        Trace.logError("DsNewApplianceWizard", message);
        Message.invokeLater(this, message, source);

        return false;
      }

      // the address must not be the network address itself
      if (ipToVerify.equals(ipToVerify.getNetworkAddress(subnetMask))) {
        Object[] arguments = new Object[] { field_name };
        message = MessageFormat.format(
            resources.getString("JPanelAddWizardEnterNewConfig_The_0_field_is_not5"), arguments);

        Trace.logError("DsNewApplianceWizard", message);
        Message.invokeLater(this, message, source);

        return false;
      }

      // make sure the this is a valid address (& not broadcast)
      if (ipToVerify.equals(ipToVerify.getBroadcastAddress(subnetMask))) {
        Object[] arguments = new Object[] { field_name };

        message = MessageFormat.format(
            resources.getString("JPanelAddWizardEnterNewConfig_The_0_field_is_not6"), arguments);

        Trace.logError("DsNewApplianceWizard", message);
        Message.invokeLater(this, message, source);

        return false;
      }
    } catch (ExceptionInvalidArgument e) {
      // A mask that getNetworkAddress or getBroadcastAddress cannot handle ends up here and is
      // reported against the field being checked.
      Trace.logError("DsNewApplianceWizard", "Invalid Argument Exception", e);
      Object[] arguments = new Object[] { field_name };

      message = MessageFormat.format(
          resources.getString("JPanelAddWizardEnterNewConfig_The_0_field_is_not"), arguments);

      Message.invokeLater(this, message, source);
      return false;
    }

    return true;
  }

}
