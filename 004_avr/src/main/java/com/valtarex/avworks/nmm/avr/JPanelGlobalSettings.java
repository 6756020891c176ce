package com.valtarex.avworks.nmm.avr;

import com.valtarex.avworks.nmm.common.JPanelAmpPanel;
import com.valtarex.lib.util.ResourceManager;

import java.awt.BorderLayout;
import java.text.MessageFormat;

import javax.swing.JLabel;

/**
 * The "Global" node of the settings tree: the settings that apply to the whole appliance (network,
 * sessions, NTP, virtual media, authentication) are its pages. It only tells the user so.
 */
public class JPanelGlobalSettings extends JPanelAmpPanel
{
    static ResourceManager resources = ResourceManager.getManager("com.valtarex.avworks.nmm.avr.Res");

    JLabel selectLabel = new JLabel();

    public JPanelGlobalSettings(AmpControllerAvr controller)
    {
        super(controller, resources.getString("JPanelGlobalSettings_Global"), resources.getString("JPanelGlobalSettings_Global"),
            resources.getString("JPanelGlobalSettings_Instructions"), "IDH_SETTINGS_TAB_GLOBAL");
        setLayout(new BorderLayout());
        selectLabel.setText(MessageFormat.format(resources.getString("JPanelGlobalSettings_Select_a_category"),
            new Object[] { controller.getResource("JPanelGlobalSettings_Global") }));
        selectLabel.setVerticalAlignment(JLabel.TOP);
        add(selectLabel, BorderLayout.CENTER);
    }

    public String getTraceContext()
    {
        return "AVR AMP Global Settings";
    }
}
