/*
 * Builds the AVR tools panel: a column of rows, each an icon button paired with a text label, laid
 * out in a GridBagLayout. The constructor stores the controller first and then calls jbInit,
 * because jbInit asks the controller's appliance whether the certificate row should appear. Label
 * texts come from the shared resource bundle, with the appliance or DSR IQ name substituted
 * through MessageFormat. Icons are loaded as resources relative to the AvrNmmInterface class,
 * which class$ loads once and caches in a static field that every icon initializer reuses. Clicks
 * go to per-button listener objects that receive this panel.
 */
package com.valtarex.avworks.nmm.avr;

import com.valtarex.avworks.services.AVWorksBranding;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.gui.components.JTreeValtarex;
import com.valtarex.lib.util.ResourceManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.MessageFormat;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public
class JPanelTools
    extends JPanel
{
    /**
     * Shared by every instance; jbInit reads all label keys from this bundle.
     */
    static ResourceManager resources =
        ResourceManager.getManager("com.valtarex.avworks.nmm.avr.Res");

    /**
     * One-element argument arrays that fill the {0} placeholder of the formatted labels; they are
     * built once when the class loads, so every panel shows the names captured at that moment.
     */
    private static Object[] applianceNameArgs =
    {AVWorksBranding.getApplianceName(true)};
	private static Object[] dsrIqNameArgs =
	{AVWorksBranding.getDsrIqName(true)};


    /**
     * Buttons and labels are paired by name; each pair becomes one grid row in jbInit.
     */
    JButton               rebootButton         = new JButton();
    JLabel                rebootLabel          = new JLabel();
    JButton               upgradeAvrButton     = new JButton();
    JLabel                upgradeAvrLabel      = new JLabel();
    JButton               upgradeRipButton     = new JButton();
    JLabel                upgradeRipLabel      = new JLabel();
    JButton               readConfigButton     = new JButton();
    JLabel                readConfigLabel      = new JLabel();
    JButton               writeConfigButton    = new JButton();
    JLabel                writeConfigLabel     = new JLabel();
    JButton               readUserDbButton     = new JButton();
    JLabel                readUserDbLabel      = new JLabel();
    JButton               writeUserDbButton    = new JButton();
    JLabel                writeUserDbLabel     = new JLabel();
    JButton               sendCertButton       = new JButton();
    JLabel                sendCertLabel        = new JLabel();
    JLabel                spacerLabel          = new JLabel();
    GridBagLayout         labelLayout          = new GridBagLayout();
    JScrollPane           treeScrollPane       = new JScrollPane();
    JTreeValtarex           tree                 = new JTreeValtarex();
    GridBagLayout         panelLayout          = new GridBagLayout();
    GridBagLayout         buttonLayout         = new GridBagLayout();
    GridBagLayout         treeLayout           = new GridBagLayout();

    /**
     * The first icon initializer to run finds avrInterfaceClass null, loads the class and caches
     * it; the later ones reuse the cached value. Any exception raised here happens during field
     * initialization, before the constructor's try block, so it is not turned into
     * ExceptionConstructorFailed.
     */
    ImageIcon             rebootIcon           = new
        ImageIcon((avrInterfaceClass == null ? (avrInterfaceClass =
                                               class$("com.valtarex.avworks.nmm.avr.AvrNmmInterface")) : avrInterfaceClass)
    .getResource("reboot.gif"));

    ImageIcon             upgradeAvrIcon       = new
        ImageIcon((avrInterfaceClass==null ? (avrInterfaceClass =
        class$("com.valtarex.avworks.nmm.avr.AvrNmmInterface")) : avrInterfaceClass)
                                        .getResource("upgradeavrfirmware.gif"));
    ImageIcon             upgradeRipIcon       = new
        ImageIcon((avrInterfaceClass==null ? (avrInterfaceClass =
        class$("com.valtarex.avworks.nmm.avr.AvrNmmInterface")) : avrInterfaceClass)
                                        .getResource("upgraderipfirmware.gif"));
    ImageIcon             readConfigIcon       = new
        ImageIcon((avrInterfaceClass==null ? (avrInterfaceClass =
        class$("com.valtarex.avworks.nmm.avr.AvrNmmInterface")) : avrInterfaceClass)
                                        .getResource("readconfigfile.gif"));
    ImageIcon             writeConfigIcon      = new
        ImageIcon((avrInterfaceClass==null ? (avrInterfaceClass =
        class$("com.valtarex.avworks.nmm.avr.AvrNmmInterface")) : avrInterfaceClass)
                                        .getResource("writeconfigfile.gif"));
    ImageIcon             readUserDbIcon       = new
        ImageIcon((avrInterfaceClass==null ? (avrInterfaceClass =
        class$("com.valtarex.avworks.nmm.avr.AvrNmmInterface")) : avrInterfaceClass)
                                        .getResource("readuserdbase.gif"));
    ImageIcon             writeUserDbIcon      = new
        ImageIcon((avrInterfaceClass==null ? (avrInterfaceClass =
        class$("com.valtarex.avworks.nmm.avr.AvrNmmInterface")) : avrInterfaceClass)
                                        .getResource("writeuserdbase.gif"));
    ImageIcon             sendCertIcon         = new
        ImageIcon((avrInterfaceClass==null ? (avrInterfaceClass =
        class$("com.valtarex.avworks.nmm.avr.AvrNmmInterface")) : avrInterfaceClass)
    .getResource("sendcert.gif"));

    /**
     * Must be set before jbInit runs, because jbInit dereferences it for the certificate feature
     * check.
     */
    protected AmpControllerAvr  controller;

    /**
     * Any failure while building the panel is reported as ExceptionConstructorFailed with a fixed
     * message, and the original exception is not attached.
     */
    public JPanelTools( AmpControllerAvr c)
        throws ExceptionConstructorFailed
    {
        try
        {
            // Assigned before jbInit so the feature check there sees the controller.
            controller = c;
            jbInit();
        }
        catch (Exception e)
        {
            throw new ExceptionConstructorFailed("Unable to create tools panel.");
        }
    }

    /**
     * Sets the label texts, icons and listeners first, then adds the components row by row; row
     * order is fixed by the gridy values, not by the order of the add calls.
     */
    private void jbInit()
    {
        this.setLayout(panelLayout);

        // Held in a local because the same variable is reused for the RIP label, which uses
        // dsrIqNameArgs instead of the appliance name.
        String upgrade = MessageFormat.format (resources.getString("JPanelTools_Upgrade_DSR_Firmware"), applianceNameArgs);
        
        this.readUserDbLabel.setText(MessageFormat.format(resources.getString("JPanelTools_Read_User_Database"), applianceNameArgs));
        this.writeUserDbLabel.setText(MessageFormat.format (resources.getString("JPanelTools_Write_User_Database"), applianceNameArgs));
        this.readConfigButton.setIcon(readConfigIcon);
        // Zero margins keep each button close to the size of its icon.
        this.readConfigButton.setMargin(new Insets(0,0,0,0));
        // Each button gets its own listener instance, which is handed this panel so it can reach
        // the controller.
        this.readConfigButton.addActionListener(new JPanelTools$1(this));
        this.readUserDbButton.addActionListener(new JPanelTools$2(this));
        this.readUserDbButton.setIcon(readUserDbIcon);
        this.readUserDbButton.setMargin(new Insets(0,0,0,0));
        
        this.writeConfigLabel.setText(MessageFormat.format(resources.getString("JPanelTools_Write_Configuration"), applianceNameArgs));
        this.readConfigLabel.setText(MessageFormat.format(resources.getString("JPanelTools_Read_Configuration"), applianceNameArgs));

        this.rebootButton.setIcon(rebootIcon);
        this.rebootButton.setMargin(new Insets(0,0,0,0));
        this.rebootButton.addActionListener(new JPanelTools$3(this));
        this.writeConfigButton.addActionListener(new JPanelTools$4(this));
        this.writeConfigButton.setIcon(writeConfigIcon);
        this.writeConfigButton.setMargin(new Insets(0,0,0,0));
        this.writeUserDbButton.setIcon(writeUserDbIcon);
        this.writeUserDbButton.setMargin(new Insets(0,0,0,0));
        this.writeUserDbButton.addActionListener(new JPanelTools$5(this));
        this.upgradeAvrButton.setIcon(upgradeAvrIcon);
        this.upgradeAvrButton.setMargin(new Insets(0,0,0,0));
        this.upgradeAvrButton.addActionListener(new JPanelTools$6(this));
        this.upgradeAvrLabel.setText(upgrade);

        upgrade = MessageFormat.format (resources.getString("JPanelTools_Upgrade_RIP_Firmware"), dsrIqNameArgs);
        this.upgradeRipLabel.setText(upgrade);
        this.upgradeRipButton.addActionListener(new JPanelTools$7(this));
        this.upgradeRipButton.setIcon(upgradeRipIcon);
        this.upgradeRipButton.setMargin(new Insets(0,0,0,0));
        this.rebootLabel.setText(MessageFormat.format(resources.getString("JPanelTools_Reboot"), applianceNameArgs));
        // This label is not run through MessageFormat, so no name is substituted into it.
        this.sendCertLabel.setText(resources.getString("JPanelTools_Send_Certificate"));
        this.sendCertButton.setIcon(sendCertIcon);
        this.sendCertButton.setMargin(new Insets(0,0,0,0));
        this.sendCertButton.addActionListener(new JPanelTools$8(this));
        
        // Column layout: buttons have weightx 0 and labels weightx 1.0, so the label column takes
        // all extra width. The reboot row uses a larger top inset (10) than the later rows (4),
        // and its label's top inset of 13 lowers the text against the icon.
        this.add(rebootButton, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 12, 6, 0), 0, 0));
        this.add(rebootLabel, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(13, 4, 6, 0), 0, 0));
        // From this row on, buttons are pinned to column 0 and labels use RELATIVE, which places
        // each label just after its button.
        this.add(upgradeAvrButton, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(4, 12, 6, 0), 0, 0));
        this.add(upgradeAvrLabel, new GridBagConstraints(GridBagConstraints.RELATIVE, 1, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 4, 6, 0), 0, 0));
        this.add(upgradeRipButton, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(4, 12, 6, 0), 0, 0));
        this.add(upgradeRipLabel, new GridBagConstraints(GridBagConstraints.RELATIVE, 2, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 4, 6, 0), 0, 0));
        this.add(readConfigButton, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(4, 12, 6, 0), 0, 0));
        this.add(readConfigLabel, new GridBagConstraints(GridBagConstraints.RELATIVE, 3, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 4, 6, 0), 0, 0));
        this.add(writeConfigButton, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(4, 12, 6, 0), 0, 0));
        this.add(writeConfigLabel, new GridBagConstraints(GridBagConstraints.RELATIVE, 4, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 4, 6, 0), 0, 0));
        this.add(readUserDbButton, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(4, 12, 6, 0), 0, 0));
        this.add(readUserDbLabel, new GridBagConstraints(GridBagConstraints.RELATIVE, 5, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 4, 6, 0), 0, 0));
        this.add(writeUserDbButton, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(4, 12, 6, 0), 0, 0));
        this.add(writeUserDbLabel, new GridBagConstraints(GridBagConstraints.RELATIVE, 6, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 4, 6, 0), 0, 0));

        // The certificate row is added only when the appliance reports the feature; otherwise row
        // 7 stays empty and GridBagLayout gives it no height.
        if (controller.getAppliance().isFeatureSupported("SendCertificateAllowed"))
        {
            this.add(sendCertButton, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0
                ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(4, 12, 6, 0), 0, 0));
            this.add(sendCertLabel, new GridBagConstraints(GridBagConstraints.RELATIVE, 7, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 4, 6, 0), 0, 0));
        }

        // The spacer is the only component with a nonzero weighty (0.2) and a vertical fill, so it
        // takes the extra height and keeps the tool rows packed at the top.
        this.add(spacerLabel, new GridBagConstraints(GridBagConstraints.RELATIVE, 8, 1, 1, 0.0, 0.2
            ,GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(4, 4, 6, 0), 0, 0));
    }
    /**
     * Null until the first icon initializer calls class$; it is static, so the cached class is
     * shared by every panel instance.
     */
    static Class avrInterfaceClass;

    // Loads a class by name; the cached class supplies the tool icons.
    static Class class$(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            // Turns the checked ClassNotFoundException into an unchecked error that keeps the
            // cause, so class$ can be called from field initializers, which cannot throw checked
            // exceptions.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

}
