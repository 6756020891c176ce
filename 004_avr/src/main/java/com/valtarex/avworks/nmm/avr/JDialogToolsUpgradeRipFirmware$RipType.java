package com.valtarex.avworks.nmm.avr;

import com.valtarex.avworks.nmm.common.InterfaceValueObject;
import com.valtarex.lib.gui.renderers.CheckableItem;
import com.valtarex.lib.gui.renderers.NameValue;

/**
 * A row of the RIP upgrade table: a RIP type with the check box the user ticks to upgrade it, the
 * firmware version the appliance holds for it, the number of RIPs of the type whose version
 * differs, the upgrade control and status values, and the last status text.
 */
class JDialogToolsUpgradeRipFirmware$RipType
{
    private final JDialogToolsUpgradeRipFirmware dialog;
    private Integer index;
    private CheckableItem type;
    private String versionAvailable;
    private Integer versMismatches;
    private InterfaceValueObject upgradeControl;
    private NameValue upgradeStatus;
    private String lastStatus;

    JDialogToolsUpgradeRipFirmware$RipType(JDialogToolsUpgradeRipFirmware dialog, Integer index, CheckableItem type,
            String versionAvailable, Integer versMismatches, InterfaceValueObject upgradeControl,
            NameValue upgradeStatus, String lastStatus)
    {
        this.dialog = dialog;
        this.index = index;
        this.type = type;
        this.versionAvailable = versionAvailable;
        this.versMismatches = versMismatches;
        this.upgradeControl = upgradeControl;
        this.upgradeStatus = upgradeStatus;
        this.lastStatus = lastStatus;
    }

    Integer getIndex() { return index; }
    CheckableItem getType() { return type; }
    boolean isSelected() { return type.isSelected(); }
    void setSelected(boolean selected) { type.setSelected(selected); }
    String getVersionAvailable() { return versionAvailable; }
    Integer getVersMismatches() { return versMismatches; }
    InterfaceValueObject getUpgradeControl() { return upgradeControl; }
    NameValue getUpgradeStatus() { return upgradeStatus; }
    String getLastStatus() { return lastStatus; }
}
