package com.valtarex.avworks.nmm.avr;

import com.valtarex.avworks.nmm.common.InterfaceValueObject;
import com.valtarex.lib.gui.renderers.NameValue;

//
// One RIP of the port RIP table as the versions page shows it: its index, its ID (with the name
// of what it is connected to), type, status, firmware versions and upgrade state.
//
class JPanelSettingsVersionsRips$Rip
{
   private final JPanelSettingsVersionsRips panel;
   private Integer index;
   private String id;
   NameValue type;
   private NameValue status;
   private String bootVers;
   private String appVers;
   private String hwVersion;
   private InterfaceValueObject upgradeControl;
   private NameValue upgradeStatus;
   private String upgradeFailureReason;
   /** The firmware version the appliance holds for the RIP (MIB 2.0 on), or null. */
   private String availableVers;
   private NameValue vendor;
   private boolean upgradable = true;
   private boolean upgradeWasInProgress = false;
   private boolean wasOffline = false;

   JPanelSettingsVersionsRips$Rip(JPanelSettingsVersionsRips panel, Integer index, String id, NameValue type,
         NameValue status, String bootVers, String appVers, String hwVersion, InterfaceValueObject upgradeControl,
         NameValue upgradeStatus, String upgradeFailureReason, String availableVers)
   {
      this.panel = panel;
      this.index = index;
      this.id = id;
      this.type = type;
      this.status = status;
      this.bootVers = bootVers;
      this.appVers = appVers;
      this.hwVersion = hwVersion;
      this.upgradeControl = upgradeControl;
      this.upgradeStatus = upgradeStatus;
      this.upgradeFailureReason = upgradeFailureReason;
      this.availableVers = availableVers;
   }

   Integer getIndex() { return index; }
   String getId() { return id; }
   NameValue getType() { return type; }
   NameValue getStatus() { return status; }
   void setStatus(NameValue status) { this.status = status; }
   String getBootVers() { return bootVers; }
   void setBootVers(String bootVers) { this.bootVers = bootVers; }
   String getAppVers() { return appVers; }
   void setAppVers(String appVers) { this.appVers = appVers; }
   String getHwVersion() { return hwVersion; }
   InterfaceValueObject getUpgradeControl() { return upgradeControl; }
   NameValue getUpgradeStatus() { return upgradeStatus; }
   void setUpgradeStatus(NameValue upgradeStatus) { this.upgradeStatus = upgradeStatus; }
   String getUpgradeFailureReason() { return upgradeFailureReason; }
   void setUpgradeFailureReason(String reason) { this.upgradeFailureReason = reason; }
   String getAvailableVers() { return availableVers; }
   void setAvailableVers(String availableVers) { this.availableVers = availableVers; }
   NameValue getVendor() { return vendor; }
   void setVendor(NameValue vendor) { this.vendor = vendor; }
   boolean isUpgradable() { return upgradable; }
   void setUpgradable(boolean upgradable) { this.upgradable = upgradable; }
   boolean wasUpgradeInProgress() { return upgradeWasInProgress; }
   void setUpgradeWasInProgress(boolean inProgress) { this.upgradeWasInProgress = inProgress; }
   boolean wasOffline() { return wasOffline; }
   void setWasOffline(boolean offline) { this.wasOffline = offline; }

   public String toString()
   {
      return id + " (" + type + ", " + status + ", application " + appVers + ", boot " + bootVers + ")";
   }
}
