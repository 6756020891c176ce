/*
 * Builds a fixed table that pairs each enumerated integer value of MIB objects under the
 * dsManagement subtree with a localized display label, and supplies a lookup helper that also
 * fills in names from AVWorksBranding. Static members initialize in textual order: the resource
 * manager first, then four one-element argument arrays, then the static block. That block resolves
 * every label either directly through the manager or through getResourceString when the text needs
 * one of those names. The resulting array groups values by object, using named head entries
 * followed by null-named entries. getResourceString is public, so other code can reuse it for keys
 * of the same bundle.
 */
package com.valtarex.avworks.nmm.avr;

import com.valtarex.avworks.nmm.common.MibEnumObject;
import com.valtarex.avworks.services.AVWorksBranding;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.util.ResourceManager;

import java.text.MessageFormat;
import java.util.MissingResourceException;

/**
 * Holds the display text for each enumerated value of the MIB objects under
 * valtarex.ds.dsManagement. The labels are resolved once, when the class loads, so they follow the
 * locale and branding in effect at that moment. A later change to either is not picked up until
 * the class is loaded again.
 */
public final class MibEnumValtarexAvr
{
	/**
	 * Shared by the static block and by getResourceString, and it must stay the first static
	 * field. Java runs static initializers in textual order, so if this declaration moved below
	 * the static block it would still be null there. The first direct getString call would then
	 * throw NullPointerException and class initialization would fail. The field is neither final
	 * nor private, so code in this package could reassign it later. Only getResourceString checks
	 * it for null on each call; the direct calls in the table rely on it having been set here.
	 */
	static ResourceManager resourceManager =
		ResourceManager.getManager("com.valtarex.avworks.nmm.avr.Res");

	/**
	 * Argument list for MessageFormat in getResourceString: its single element replaces the {0}
	 * placeholder of a label text. This array is passed for value 3 of both user access level
	 * objects, dsUserTableAccessLevel and dsUserAccessLevel. It must be declared above the static
	 * block. If it moved below, it would still be null when the block runs, getResourceString
	 * would skip formatting, and the label would show its placeholder instead of the name. Because
	 * the array is built once, every entry that uses it receives the same name object.
	 */
	private static Object[] applianceNameArgs =
	{AVWorksBranding.getApplianceName(true)};
	/**
	 * Plays the same role as applianceNameArgs, but for the server name. It is passed for value 1
	 * of dsAuthenticationMethod and for value 22 of the trap index table, the two places whose
	 * label text takes the server name. A key whose text has no placeholder could also be given
	 * this array, since MessageFormat ignores unused arguments. That text would then be subject to
	 * MessageFormat quote handling, which a direct getString call does not apply.
	 */
	private static Object[] serverNameArgs = { AVWorksBranding.getServerName(true) };
	/**
	 * Argument array holding the cascade switch name, used only by trap index values 23, 24 and
	 * 25. Any new label whose resource text expects this name at {0} must go through
	 * getResourceString with this array, because a direct getString call skips the MessageFormat
	 * step that getResourceString performs. Keeping one shared array means all of these labels
	 * show the single name fetched during class initialization.
	 */
	private static Object[] cascadeSwitchNameArgs = { AVWorksBranding.getCascadeSwitchName(true) };
	/**
	 * Argument array with the name returned by getDsrIqName. It is used by values 2, 3 and 4 of
	 * dsPortRipTableRipUpgradeFailCode and by trap index values 20, 21, 40, 41 and 42. Like the
	 * other three arrays it is private and assigned once during class initialization. No code here
	 * changes its element afterwards, so every formatted label built from it carries the same
	 * name.
	 */
	private static Object[] dsIqNameArgs = { AVWorksBranding.getDsrIqName(true) };
	// Enumerated MIB values; an entry with a null object name belongs to the last named object before it.
	static final MibEnumObject enumObjects[];
	/**
	 * Runs once, after all field initializers above, when the class is first initialized, for
	 * example on first access to enumObjects or on the first call to getResourceString from
	 * another class. Every label lookup in the table happens inside this block. An unchecked
	 * exception escaping it, whether from a direct getString call or from formatting, aborts
	 * initialization. The JVM then raises ExceptionInInitializerError to the code that triggered
	 * loading and NoClassDefFoundError on any later use of the class in the same class loader, and
	 * enumObjects is never set. Other threads touching the class wait until this block finishes.
	 */
	static
	{
		// Order carries meaning here. A head entry holds the full dotted object name, and each
		// entry after it with a null name adds another value to that same object until the next
		// named head. For example, the first two entries give dsReboot the values 1 and 2, and the
		// third entry starts dsLanSpeed at 1. The first element must therefore be named, and a new
		// object must be added as one contiguous block. A null-named entry placed at a group
		// boundary joins the object before it. Within each group the values ascend, and six groups
		// end with 9999 after their numbered run.
		enumObjects = new MibEnumObject[]
		{ 
		new MibEnumObject("valtarex.ds.dsManagement.dsServer.dsReboot", 1, resourceManager.getString("MibEnumValtarexAvr_ENUM_No_Action")),
		new MibEnumObject(null, 2, resourceManager.getString("MibEnumValtarexAvr_ENUM_Reboot")),
		new MibEnumObject("valtarex.ds.dsManagement.dsServer.dsLanSpeed", 1, resourceManager.getString("MibEnumValtarexAvr_ENUM_Auto_detect")),
		new MibEnumObject(null, 2, resourceManager.getString("MibEnumValtarexAvr_ENUM_10_Mbps_half_duplex")),
		new MibEnumObject(null, 3, resourceManager.getString("MibEnumValtarexAvr_ENUM_10_Mbps_full_duplex")),
		new MibEnumObject(null, 4, resourceManager.getString("MibEnumValtarexAvr_ENUM_100_Mbps_half_duplex")),
		new MibEnumObject(null, 5, resourceManager.getString("MibEnumValtarexAvr_ENUM_100_Mbps_full_duplex")),
		new MibEnumObject(null, 6, resourceManager.getString("MibEnumValtarexAvr_ENUM_1_Gbps_full_duplex")),
		new MibEnumObject("valtarex.ds.dsManagement.dsServer.dsBootpControl", 1, resourceManager.getString("MibEnumValtarexAvr_ENUM_Disabled")),
		new MibEnumObject(null, 2, resourceManager.getString("MibEnumValtarexAvr_ENUM_Enabled")),
		new MibEnumObject("valtarex.ds.dsManagement.dsServer.dsDhcpControl", 1, resourceManager.getString("MibEnumValtarexAvr_ENUM_Disabled")),
		new MibEnumObject(null, 2, resourceManager.getString("MibEnumValtarexAvr_ENUM_Enabled")),
		new MibEnumObject("valtarex.ds.dsManagement.dsServer.dsKeyboardMouseEncryptionTable.dsKeyboardMouseEncryptionTableEntry.dsKeyboardMouseEncryptionTableIndex", 1, resourceManager.getString("MibEnumValtarexAvr_ENUM_DES")),
		new MibEnumObject(null, 2, resourceManager.getString("MibEnumValtarexAvr_ENUM_3DES")),
		new MibEnumObject(null, 3, resourceManager.getString("MibEnumValtarexAvr_ENUM_128_Bit_RC4_Like_")),
		new MibEnumObject(null, 4, resourceManager.getString("MibEnumValtarexAvr_ENUM_AES")),
		new MibEnumObject("valtarex.ds.dsManagement.dsServer.dsKeyboardMouseEncryptionTable.dsKeyboardMouseEncryptionTableEntry.dsKeyboardMouseEncryptionTableControl", 1, resourceManager.getString("MibEnumValtarexAvr_ENUM_Disabled")),
		new MibEnumObject(null, 2, resourceManager.getString("MibEnumValtarexAvr_ENUM_Enabled")),
		new MibEnumObject("valtarex.ds.dsManagement.dsServer.dsAuthenticationMethod", 1, getResourceString("MibEnumValtarexAvr_ENUM_Use_a_DS_Server0", serverNameArgs)),
		new MibEnumObject(null, 2, resourceManager.getString("MibEnumValtarexAvr_ENUM_Use_the_local_USER")),
		new MibEnumObject("valtarex.ds.dsManagement.dsServer.dsLanguage", 1, resourceManager.getString("MibEnumValtarexAvr_ENUM_English")),
		new MibEnumObject(null, 2, resourceManager.getString("MibEnumValtarexAvr_ENUM_French")),
		new MibEnumObject(null, 3, resourceManager.getString("MibEnumValtarexAvr_ENUM_German")),
		new MibEnumObject(null, 4, resourceManager.getString("MibEnumValtarexAvr_ENUM_Italian")),
		new MibEnumObject(null, 5, resourceManager.getString("MibEnumValtarexAvr_ENUM_Spanish")),
		new MibEnumObject(null, 6, resourceManager.getString("MibEnumValtarexAvr_ENUM_Dutch")),
		new MibEnumObject(null, 7, resourceManager.getString("MibEnumValtarexAvr_ENUM_Japanese")),
		new MibEnumObject(null, 8, resourceManager.getString("MibEnumValtarexAvr_ENUM_Danish")),
		new MibEnumObject(null, 9, resourceManager.getString("MibEnumValtarexAvr_ENUM_Portuguese")),
		new MibEnumObject("valtarex.ds.dsManagement.dsUser.dsUserTable.dsUserTableEntry.dsUserTableAccessLevel", 1, resourceManager.getString("MibEnumValtarexAvr_ENUM_User")),
		new MibEnumObject(null, 2, resourceManager.getString("MibEnumValtarexAvr_ENUM_Administrator")),
		new MibEnumObject(null, 3, getResourceString("MibEnumValtarexAvr_ENUM_Appliance0", applianceNameArgs)),
		new MibEnumObject("valtarex.ds.dsManagement.dsUser.dsUserTable.dsUserTableEntry.dsUserTableLockStatus", 1, resourceManager.getString("MibEnumValtarexAvr_ENUM_Locked")),
		new MibEnumObject(null, 2, resourceManager.getString("MibEnumValtarexAvr_ENUM_Unlocked")),
		new MibEnumObject("valtarex.ds.dsManagement.dsUser.dsUpdateUserTableControl", 1, resourceManager.getString("MibEnumValtarexAvr_ENUM_No_Action")),
		new MibEnumObject(null, 2, resourceManager.getString("MibEnumValtarexAvr_ENUM_Add_User")),
		new MibEnumObject(null, 3, resourceManager.getString("MibEnumValtarexAvr_ENUM_Modify_User")),
		new MibEnumObject(null, 4, resourceManager.getString("MibEnumValtarexAvr_ENUM_Delete_User")),
		new MibEnumObject(null, 5, resourceManager.getString("MibEnumValtarexAvr_ENUM_Clear_User_Access")),
		new MibEnumObject(null, 6, resourceManager.getString("MibEnumValtarexAvr_ENUM_Set_User_Access")),
		new MibEnumObject(null, 7, resourceManager.getString("MibEnumValtarexAvr_ENUM_User_Unlocked")),
		new MibEnumObject("valtarex.ds.dsManagement.dsUser.dsUserAccessLevel", 1, resourceManager.getString("MibEnumValtarexAvr_ENUM_User")),
		new MibEnumObject(null, 2, resourceManager.getString("MibEnumValtarexAvr_ENUM_Administrator")),
		new MibEnumObject(null, 3, getResourceString("MibEnumValtarexAvr_ENUM_Appliance0", applianceNameArgs)),
		new MibEnumObject("valtarex.ds.dsManagement.dsSnmp.dsSnmpControl", 1, resourceManager.getString("MibEnumValtarexAvr_ENUM_Disabled")),
		new MibEnumObject(null, 2, resourceManager.getString("MibEnumValtarexAvr_ENUM_Enabled")),
		new MibEnumObject("valtarex.ds.dsManagement.dsPort.dsPortRipTable.dsPortRipTableEntry.dsPortRipTableRipType", 1, resourceManager.getString("MibEnumValtarexAvr_ENUM_PS2")),
		new MibEnumObject(null, 2, resourceManager.getString("MibEnumValtarexAvr_ENUM_Sun")),
		new MibEnumObject(null, 3, resourceManager.getString("MibEnumValtarexAvr_ENUM_USB")),
		new MibEnumObject(null, 4, resourceManager.getString("MibEnumValtarexAvr_ENUM_C2T")),
		new MibEnumObject(null, 5, resourceManager.getString("MibEnumValtarexAvr_ENUM_CHAINING")),
		new MibEnumObject(null, 6, resourceManager.getString("MibEnumValtarexAvr_ENUM_CMC")),
		new MibEnumObject(null, 7, resourceManager.getString("MibEnumValtarexAvr_ENUM_SRL")),
		new MibEnumObject(null, 8, resourceManager.getString("MibEnumValtarexAvr_ENUM_UCO")),
		new MibEnumObject(null, 9, resourceManager.getString("MibEnumValtarexAvr_ENUM_USB2")),
		new MibEnumObject(null, 10, resourceManager.getString("MibEnumValtarexAvr_ENUM_PS2M")),
		new MibEnumObject(null, 9999, resourceManager.getString("MibEnumValtarexAvr_ENUM_Not_Applicable")),
		new MibEnumObject("valtarex.ds.dsManagement.dsPort.dsPortRipTable.dsPortRipTableEntry.dsPortRipTableRipStatus", 1, resourceManager.getString("MibEnumValtarexAvr_ENUM_Not_Applicable")),
		new MibEnumObject(null, 2, resourceManager.getString("MibEnumValtarexAvr_ENUM_Offline")),
		new MibEnumObject(null, 3, resourceManager.getString("MibEnumValtarexAvr_ENUM_Online")),
		new MibEnumObject("valtarex.ds.dsManagement.dsPort.dsPortRipTable.dsPortRipTableEntry.dsPortRipTableRipUpgradeControl", 1, resourceManager.getString("MibEnumValtarexAvr_ENUM_No_Action")),
		new MibEnumObject(null, 2, resourceManager.getString("MibEnumValtarexAvr_ENUM_Upgrade")),
		new MibEnumObject("valtarex.ds.dsManagement.dsPort.dsPortRipTable.dsPortRipTableEntry.dsPortRipTableRipUpgradeStatus", 1, resourceManager.getString("MibEnumValtarexAvr_ENUM_Ready")),
		new MibEnumObject(null, 2, resourceManager.getString("MibEnumValtarexAvr_ENUM_In_Progress")),
		new MibEnumObject(null, 3, resourceManager.getString("MibEnumValtarexAvr_ENUM_Succeeded")),
		new MibEnumObject(null, 4, resourceManager.getString("MibEnumValtarexAvr_ENUM_Failed")),
		new MibEnumObject("valtarex.ds.dsManagement.dsPort.dsPortRipTable.dsPortRipTableEntry.dsPortRipTableRipVendor", 1, resourceManager.getString("MibEnumValtarexAvr_Valtarex")),
		new MibEnumObject(null, 2, resourceManager.getString("MibEnumValtarexAvr_Dell")),
		new MibEnumObject(null, 3, resourceManager.getString("MibEnumValtarexAvr_ibm")),
		new MibEnumObject(null, 4, resourceManager.getString("MibEnumValtarexAvr_hp")),
		new MibEnumObject(null, 5, resourceManager.getString("MibEnumValtarexAvr_blackbox")),
		new MibEnumObject(null, 6, resourceManager.getString("MibEnumValtarexAvr_fsc")),
		new MibEnumObject("valtarex.ds.dsManagement.dsPort.dsPortRipTable.dsPortRipTableEntry.dsPortRipTableRipUpgradable", 1, resourceManager.getString("MibEnumValtarexAvr_ENUM_No")),
		new MibEnumObject(null, 2, resourceManager.getString("MibEnumValtarexAvr_ENUM_Yes")),
		new MibEnumObject("valtarex.ds.dsManagement.dsPort.dsPortRipTable.dsPortRipTableEntry.dsPortRipTableKeyboardLayout", 1, resourceManager.getString("MibEnumValtarexAvr_ENUM_Not_Applicable")),
		new MibEnumObject(null, 2, resourceManager.getString("MibEnumValtarexAvr_ENUM_US")),
		new MibEnumObject(null, 3, resourceManager.getString("MibEnumValtarexAvr_ENUM_US_UNIX")),
		new MibEnumObject(null, 4, resourceManager.getString("MibEnumValtarexAvr_ENUM_French")),
		new MibEnumObject(null, 5, resourceManager.getString("MibEnumValtarexAvr_ENUM_Danish")),
		new MibEnumObject(null, 6, resourceManager.getString("MibEnumValtarexAvr_ENUM_German")),
		new MibEnumObject(null, 7, resourceManager.getString("MibEnumValtarexAvr_ENUM_Italian")),
		new MibEnumObject(null, 8, resourceManager.getString("MibEnumValtarexAvr_ENUM_Dutch")),
		new MibEnumObject(null, 9, resourceManager.getString("MibEnumValtarexAvr_ENUM_Norweigian")),
		new MibEnumObject(null, 10, resourceManager.getString("MibEnumValtarexAvr_ENUM_Portuguese")),
		new MibEnumObject(null, 11, resourceManager.getString("MibEnumValtarexAvr_ENUM_Spanish")),
		new MibEnumObject(null, 12, resourceManager.getString("MibEnumValtarexAvr_ENUM_Swedish_Finnish")),
		new MibEnumObject(null, 13, resourceManager.getString("MibEnumValtarexAvr_ENUM_Swiss_French")),
		new MibEnumObject(null, 14, resourceManager.getString("MibEnumValtarexAvr_ENUM_Swiss_German")),
		new MibEnumObject(null, 15, resourceManager.getString("MibEnumValtarexAvr_ENUM_UK")),
		new MibEnumObject(null, 16, resourceManager.getString("MibEnumValtarexAvr_ENUM_Korean")),
		new MibEnumObject(null, 17, resourceManager.getString("MibEnumValtarexAvr_ENUM_Taiwanese")),
		new MibEnumObject(null, 18, resourceManager.getString("MibEnumValtarexAvr_ENUM_Japanese")),
		new MibEnumObject(null, 19, resourceManager.getString("MibEnumValtarexAvr_ENUM_French_Canadian")),
		new MibEnumObject("valtarex.ds.dsManagement.dsPort.dsPortRipTable.dsPortRipTableEntry.dsPortRipTableRipUpgradeFailCode", 1, resourceManager.getString("MibEnumValtarexAvr_ENUM_ripUpgradeNoFirmwareImage")),
		new MibEnumObject(null, 2, getResourceString("MibEnumValtarexAvr_ENUM_ripUpgradeLostContact", dsIqNameArgs)),
		new MibEnumObject(null, 3, getResourceString("MibEnumValtarexAvr_ENUM_ripUpgradeFailedRestart", dsIqNameArgs)),
		new MibEnumObject(null, 4, getResourceString("MibEnumValtarexAvr_ENUM_ripUpgradeValidationFailure", dsIqNameArgs)),
		new MibEnumObject(null, 9999, resourceManager.getString("MibEnumValtarexAvr_ENUM_ripUpgradeNoStatus")),
		new MibEnumObject("valtarex.ds.dsManagement.dsPort.dsRipUpgradeTable.dsRipUpgradeTableEntry.dsRipUpgradeTableIndex", 1, resourceManager.getString("MibEnumValtarexAvr_ENUM_PS2")),
		new MibEnumObject(null, 2, resourceManager.getString("MibEnumValtarexAvr_ENUM_Sun")),
		new MibEnumObject(null, 3, resourceManager.getString("MibEnumValtarexAvr_ENUM_USB")),
		new MibEnumObject(null, 4, resourceManager.getString("MibEnumValtarexAvr_ENUM_C2T")),
		new MibEnumObject(null, 5, resourceManager.getString("MibEnumValtarexAvr_ENUM_CHAINING")),
		new MibEnumObject(null, 6, resourceManager.getString("MibEnumValtarexAvr_ENUM_CMC")),
		new MibEnumObject(null, 7, resourceManager.getString("MibEnumValtarexAvr_ENUM_SRL")),
		new MibEnumObject(null, 8, resourceManager.getString("MibEnumValtarexAvr_ENUM_UCO")),
		new MibEnumObject(null, 9, resourceManager.getString("MibEnumValtarexAvr_ENUM_USB2")),
		new MibEnumObject(null, 10, resourceManager.getString("MibEnumValtarexAvr_ENUM_PS2M")),
		new MibEnumObject("valtarex.ds.dsManagement.dsPort.dsRipUpgradeTable.dsRipUpgradeTableEntry.dsRipUpgradeTableControl", 1, resourceManager.getString("MibEnumValtarexAvr_ENUM_No_Action")),
		new MibEnumObject(null, 2, resourceManager.getString("MibEnumValtarexAvr_ENUM_Upgrade")),
		new MibEnumObject("valtarex.ds.dsManagement.dsPort.dsRipUpgradeTable.dsRipUpgradeTableEntry.dsRipUpgradeTableStatus", 1, resourceManager.getString("MibEnumValtarexAvr_ENUM_Ready")),
		new MibEnumObject(null, 2, resourceManager.getString("MibEnumValtarexAvr_ENUM_In_Progress")),
		new MibEnumObject(null, 3, resourceManager.getString("MibEnumValtarexAvr_ENUM_Succeeded")),
		new MibEnumObject(null, 4, resourceManager.getString("MibEnumValtarexAvr_ENUM_Failed")),
		new MibEnumObject("valtarex.ds.dsManagement.dsPort.dsRipUpgradeTable.dsRipUpgradeTableEntry.dsRipUpgradeTableFailCode", 1, resourceManager.getString("MibEnumValtarexAvr_ENUM_ripUpgradeNoFirmwareImage")),
		new MibEnumObject(null, 2, resourceManager.getString("MibEnumValtarexAvr_ENUM_ripUpgradeLostContact")),
		new MibEnumObject(null, 3, resourceManager.getString("MibEnumValtarexAvr_ENUM_ripUpgradeFailedRestart")),
		new MibEnumObject(null, 9999, resourceManager.getString("MibEnumValtarexAvr_ENUM_ripUpgradeNoStatus")),
		new MibEnumObject("valtarex.ds.dsManagement.dsPort.dsRipKeyboardLanguage", 1, resourceManager.getString("MibEnumValtarexAvr_ENUM_US")),
		new MibEnumObject(null, 2, resourceManager.getString("MibEnumValtarexAvr_ENUM_Danish")),
		new MibEnumObject(null, 3, resourceManager.getString("MibEnumValtarexAvr_ENUM_German")),
		new MibEnumObject(null, 4, resourceManager.getString("MibEnumValtarexAvr_ENUM_Spanish")),
		new MibEnumObject(null, 5, resourceManager.getString("MibEnumValtarexAvr_ENUM_French")),
		new MibEnumObject(null, 6, resourceManager.getString("MibEnumValtarexAvr_ENUM_Italian")),
		new MibEnumObject(null, 7, resourceManager.getString("MibEnumValtarexAvr_ENUM_Japanese")),
		new MibEnumObject(null, 8, resourceManager.getString("MibEnumValtarexAvr_ENUM_Dutch")),
		new MibEnumObject(null, 9, resourceManager.getString("MibEnumValtarexAvr_ENUM_Portuguese")),
		new MibEnumObject(null, 10, resourceManager.getString("MibEnumValtarexAvr_ENUM_French_Canadian")),
		new MibEnumObject(null, 11, resourceManager.getString("MibEnumValtarexAvr_ENUM_Korean")),
		new MibEnumObject(null, 12, resourceManager.getString("MibEnumValtarexAvr_ENUM_Norweigian")),
		new MibEnumObject(null, 13, resourceManager.getString("MibEnumValtarexAvr_ENUM_Swedish")),
		new MibEnumObject(null, 14, resourceManager.getString("MibEnumValtarexAvr_ENUM_Swiss_French")),
		new MibEnumObject(null, 15, resourceManager.getString("MibEnumValtarexAvr_ENUM_Swiss_German")),
		new MibEnumObject(null, 16, resourceManager.getString("MibEnumValtarexAvr_ENUM_Taiwanese")),
		new MibEnumObject(null, 17, resourceManager.getString("MibEnumValtarexAvr_ENUM_UK")),
		new MibEnumObject(null, 18, resourceManager.getString("MibEnumValtarexAvr_ENUM_Finnish")),
		new MibEnumObject(null, 19, resourceManager.getString("MibEnumValtarexAvr_ENUM_US_UNIX")),
		new MibEnumObject("valtarex.ds.dsManagement.dsSnmp.dsTrapCfgTable.dsTrapCfgTableEntry.dsTrapCfgTableIndex", 1, resourceManager.getString("MibEnumValtarexAvr_ENUM_Cold_Start")),
		new MibEnumObject(null, 2, resourceManager.getString("MibEnumValtarexAvr_ENUM_Warm_Start")),
		new MibEnumObject(null, 3, resourceManager.getString("MibEnumValtarexAvr_ENUM_Link_Down")),
		new MibEnumObject(null, 4, resourceManager.getString("MibEnumValtarexAvr_ENUM_Link_Up")),
		new MibEnumObject(null, 5, resourceManager.getString("MibEnumValtarexAvr_ENUM_SNMP_Authentication")),
		new MibEnumObject(null, 6, resourceManager.getString("MibEnumValtarexAvr_ENUM_User_Authentication")),
		new MibEnumObject(null, 7, resourceManager.getString("MibEnumValtarexAvr_ENUM_User_Logged_In")),
		new MibEnumObject(null, 8, resourceManager.getString("MibEnumValtarexAvr_ENUM_User_Logged_Out")),
		new MibEnumObject(null, 9, resourceManager.getString("MibEnumValtarexAvr_ENUM_Video_Session_Started")),
		new MibEnumObject(null, 10, resourceManager.getString("MibEnumValtarexAvr_ENUM_Video_Session_Stopped")),
		new MibEnumObject(null, 11, resourceManager.getString("MibEnumValtarexAvr_ENUM_Video_Session")),
		new MibEnumObject(null, 12, resourceManager.getString("MibEnumValtarexAvr_ENUM_Local_Port_Viewing")),
		new MibEnumObject(null, 13, resourceManager.getString("MibEnumValtarexAvr_ENUM_Local_Port_Viewing1")),
		new MibEnumObject(null, 14, resourceManager.getString("MibEnumValtarexAvr_ENUM_User_Added")),
		new MibEnumObject(null, 15, resourceManager.getString("MibEnumValtarexAvr_ENUM_User_Deleted")),
		new MibEnumObject(null, 16, resourceManager.getString("MibEnumValtarexAvr_ENUM_User_Modified")),
		new MibEnumObject(null, 17, resourceManager.getString("MibEnumValtarexAvr_ENUM_Reboot_Started")),
		new MibEnumObject(null, 18, resourceManager.getString("MibEnumValtarexAvr_ENUM_Image_Upgrade_Started")),
		new MibEnumObject(null, 19, resourceManager.getString("MibEnumValtarexAvr_ENUM_Image_Upgrade_Results")),
		new MibEnumObject(null, 20, getResourceString("MibEnumValtarexAvr_ENUM_A_RIP0_has_been", dsIqNameArgs)),
		new MibEnumObject(null, 21, getResourceString("MibEnumValtarexAvr_ENUM_A_RIP0_has_been_Removed", dsIqNameArgs)),
		new MibEnumObject(null, 22, getResourceString("MibEnumValtarexAvr_ENUM_Server_Name0_has", serverNameArgs)),
		new MibEnumObject(null, 23, getResourceString("MibEnumValtarexAvr_ENUM_A_Cascade_Switch0_has", cascadeSwitchNameArgs)),
		new MibEnumObject(null, 24, getResourceString("MibEnumValtarexAvr_ENUM_A_Cascade_Switch0_has1", cascadeSwitchNameArgs)),
		new MibEnumObject(null, 25, getResourceString("MibEnumValtarexAvr_ENUM_A_Cascade_Switch0_Name", cascadeSwitchNameArgs)),
		new MibEnumObject(null, 26, resourceManager.getString("MibEnumValtarexAvr_ENUM_Configuration_File")),
		new MibEnumObject(null, 27, resourceManager.getString("MibEnumValtarexAvr_ENUM_User_Database_File")),
		new MibEnumObject(null, 28, resourceManager.getString("MibEnumValtarexAvr_ENUM_Invalid_Hookup")),
		new MibEnumObject(null, 29, resourceManager.getString("MibEnumValtarexAvr_ENUM_Subsystem_Upgrade")),
		new MibEnumObject(null, 30, resourceManager.getString("MibEnumValtarexAvr_ENUM_Subsystem_Restart")),
		new MibEnumObject(null, 31, resourceManager.getString("MibEnumValtarexAvr_ENUM_Firmware")),
		new MibEnumObject(null, 32, resourceManager.getString("MibEnumValtarexAvr_ENUM_Non_Volatile_Memory")),
		new MibEnumObject(null, 33, resourceManager.getString("MibEnumValtarexAvr_ENUM_Watchdog_Reset")),
		new MibEnumObject(null, 34, resourceManager.getString("MibEnumValtarexAvr_ENUM_Diagnostic_Condition")),
		new MibEnumObject(null, 35, resourceManager.getString("MibEnumValtarexAvr_ENUM_Subsystem_Upgrade1")),
		new MibEnumObject(null, 36, resourceManager.getString("MibEnumValtarexAvr_ENUM_Warning_Condition")),
		new MibEnumObject(null, 37, resourceManager.getString("MibEnumValtarexAvr_ENUM_Urgent_Condition")),
		new MibEnumObject(null, 38, resourceManager.getString("MibEnumValtarexAvr_ENUM_User_Locked")),
		new MibEnumObject(null, 39, resourceManager.getString("MibEnumValtarexAvr_ENUM_User_Unlocked")),
		new MibEnumObject(null, 40, getResourceString("MibEnumValtarexAvr_ENUM_RipImageUpgradeStarted", dsIqNameArgs)),
		new MibEnumObject(null, 41, getResourceString("MibEnumValtarexAvr_ENUM_RipImageUpgradeResult", dsIqNameArgs)),
		new MibEnumObject(null, 42, getResourceString("MibEnumValtarexAvr_ENUM_RipRestarted", dsIqNameArgs)),
		new MibEnumObject(null, 43, resourceManager.getString("MibEnumValtarexAvr_ENUM_VmSessionStarted")),
		new MibEnumObject(null, 44, resourceManager.getString("MibEnumValtarexAvr_ENUM_VmSessionStopped")),
		new MibEnumObject(null, 45, resourceManager.getString("MibEnumValtarexAvr_ENUM_VmSessionTerminated")),
		new MibEnumObject(null, 46, resourceManager.getString("MibEnumValtarexAvr_ENUM_VmSessionReserved")),
		new MibEnumObject(null, 47, resourceManager.getString("MibEnumValtarexAvr_ENUM_VmSessionUnreserved")),
		new MibEnumObject(null, 48, resourceManager.getString("MibEnumValtarexAvr_ENUM_VmDriveMapped")),
		new MibEnumObject(null, 49, resourceManager.getString("MibEnumValtarexAvr_ENUM_VmDriveUnmapped")),
		new MibEnumObject(null, 50, resourceManager.getString("MibEnumValtarexAvr_ENUM_LocalPortVmSessionStarted")),
		new MibEnumObject(null, 51, resourceManager.getString("MibEnumValtarexAvr_ENUM_LocalPortVmSessionStopped")),
		new MibEnumObject(null, 52, resourceManager.getString("MibEnumValtarexAvr_ENUM_LocalPortVmSessionReserved")),
		new MibEnumObject(null, 53, resourceManager.getString("MibEnumValtarexAvr_ENUM_LocalPortVmSessionUnreserved")),
		new MibEnumObject(null, 54, resourceManager.getString("MibEnumValtarexAvr_ENUM_LocalPortVmSessionTerminated")),
		new MibEnumObject(null, 55, resourceManager.getString("MibEnumValtarexAvr_ENUM_LocalPortVideoSessionTerminated")),
		new MibEnumObject(null, 56, resourceManager.getString("MibEnumValtarexAvr_ENUM_CaCertificateFileLoaded")),
		new MibEnumObject("valtarex.ds.dsManagement.dsSnmp.dsTrapCfgTable.dsTrapCfgTableEntry.dsTrapCfgTableControl", 1, resourceManager.getString("MibEnumValtarexAvr_ENUM_Disabled")),
		new MibEnumObject(null, 2, resourceManager.getString("MibEnumValtarexAvr_ENUM_Enabled")),
		new MibEnumObject("valtarex.ds.dsManagement.dsServer.dsImageFileTable.dsImageFileTableEntry.dsImageFileTableUpgradeControl", 1, resourceManager.getString("MibEnumValtarexAvr_ENUM_No_Action")),
		new MibEnumObject(null, 2, resourceManager.getString("MibEnumValtarexAvr_ENUM_Upgrade")),
		new MibEnumObject("valtarex.ds.dsManagement.dsServer.dsImageFileTable.dsImageFileTableEntry.dsImageFileTableUpgradeStatus", 1, resourceManager.getString("MibEnumValtarexAvr_ENUM_Ready")),
		new MibEnumObject(null, 2, resourceManager.getString("MibEnumValtarexAvr_ENUM_In_Progress")),
		new MibEnumObject(null, 3, resourceManager.getString("MibEnumValtarexAvr_ENUM_Succeeded")),
		new MibEnumObject(null, 4, resourceManager.getString("MibEnumValtarexAvr_ENUM_Failed")),
		new MibEnumObject("valtarex.ds.dsManagement.dsServer.dsImageFileTable.dsImageFileTableEntry.dsImageFileTableUpgradeFailCode", 1, resourceManager.getString("MibEnumValtarexAvr_ENUM_imageUpgradeTftpNoSocket")),
		new MibEnumObject(null, 2, resourceManager.getString("MibEnumValtarexAvr_ENUM_imageUpgradeTftpConnectFailure")),
		new MibEnumObject(null, 3, resourceManager.getString("MibEnumValtarexAvr_ENUM_imageUpgradeTftpRequestDenied")),
		new MibEnumObject(null, 4, resourceManager.getString("MibEnumValtarexAvr_ENUM_imageUpgradeTftpBadPacket")),
		new MibEnumObject(null, 5, resourceManager.getString("MibEnumValtarexAvr_ENUM_imageUpgradeTftpOOS")),
		new MibEnumObject(null, 6, resourceManager.getString("MibEnumValtarexAvr_ENUM_imageUpgradeTftpTooBig")),
		new MibEnumObject(null, 7, resourceManager.getString("MibEnumValtarexAvr_ENUM_imageUpgradeTftpTimeout")),
		new MibEnumObject(null, 8, resourceManager.getString("MibEnumValtarexAvr_ENUM_imageUpgradeAlreadyInProgress")),
		new MibEnumObject(null, 9, resourceManager.getString("MibEnumValtarexAvr_ENUM_imageUpgradeCannotStart")),
		new MibEnumObject(null, 10, resourceManager.getString("MibEnumValtarexAvr_ENUM_imageUpgradeMemoryError")),
		new MibEnumObject(null, 11, resourceManager.getString("MibEnumValtarexAvr_ENUM_imageUpgradeTftpProtocolError")),
		new MibEnumObject(null, 12, resourceManager.getString("MibEnumValtarexAvr_ENUM_imageUpgradeBadType")),
		new MibEnumObject(null, 13, resourceManager.getString("MibEnumValtarexAvr_ENUM_imageUpgradeInvalidAppDowngrade")),
		new MibEnumObject(null, 14, resourceManager.getString("MibEnumValtarexAvr_ENUM_imageUpgradeChecksumError")),
		new MibEnumObject(null, 15, resourceManager.getString("MibEnumValtarexAvr_ENUM_imageUpgradeFlashError")),
		new MibEnumObject(null, 16, resourceManager.getString("MibEnumValtarexAvr_ENUM_imageUpgradeInternalError")),
		new MibEnumObject(null, 17, resourceManager.getString("MibEnumValtarexAvr_ENUM_imageUpgradeFileNotFound")),
		new MibEnumObject(null, 18, resourceManager.getString("MibEnumValtarexAvr_ENUM_imageUpgradeBadHeader")),
		new MibEnumObject(null, 19, resourceManager.getString("MibEnumValtarexAvr_ENUM_imageUpgradeIncompatibleHeader")),
		new MibEnumObject(null, 20, resourceManager.getString("MibEnumValtarexAvr_ENUM_imageUpgradeTftpXferFail")),
		new MibEnumObject(null, 21, resourceManager.getString("MibEnumValtarexAvr_ENUM_imageUpgradeTftpSvrNoResponse")),
		new MibEnumObject(null, 22, resourceManager.getString("MibEnumValtarexAvr_ENUM_imageUpgradeNetworkUnreachable")),
		new MibEnumObject(null, 9999, resourceManager.getString("MibEnumValtarexAvr_ENUM_imageUpgradeNoStatus")),
		new MibEnumObject("valtarex.ds.dsManagement.dsSession.dsSessionTable.dsSessionTableEntry.dsSessionTableControl", 1, resourceManager.getString("MibEnumValtarexAvr_ENUM_No_Action")),
		new MibEnumObject(null, 2, resourceManager.getString("MibEnumValtarexAvr_ENUM_Terminate")),
		new MibEnumObject("valtarex.ds.dsManagement.dsSnmp.dsManagerStatusTable.dsManagerStatusTableEntry.dsManagerStatusTableRebootRequired", 1, resourceManager.getString("MibEnumValtarexAvr_ENUM_No")),
		new MibEnumObject(null, 2, resourceManager.getString("MibEnumValtarexAvr_ENUM_Yes")),
		new MibEnumObject("valtarex.ds.dsManagement.dsPort.dsPortRipTable.dsPortRipTableEntry.dsPortRipTableSwitchDetected", 1, resourceManager.getString("MibEnumValtarexAvr_ENUM_No")),
		new MibEnumObject(null, 2, resourceManager.getString("MibEnumValtarexAvr_ENUM_Yes")),
		new MibEnumObject("valtarex.ds.dsManagement.dsLicensedOptions.dsLicensedOptionsTable.dsLicensedOptionsTableEntry.dsLicensedOptionsTableStatus", 1, resourceManager.getString("MibEnumValtarexAvr_No")),
		new MibEnumObject(null, 2, resourceManager.getString("MibEnumValtarexAvr_Yes")),
		new MibEnumObject("valtarex.ds.dsManagement.dsServer.dsAuthenticationTable.dsAuthenticationTableEntry.dsAuthenticationTableIndex", 1, resourceManager.getString("MibEnumValtarexAvr_ENUM_Local")),
		new MibEnumObject(null, 2, resourceManager.getString("MibEnumValtarexAvr_ENUM_Ldap")),
		new MibEnumObject("valtarex.ds.dsManagement.dsServer.dsFileCreationFailCode", 1, resourceManager.getString("MibEnumValtarexAvr_ENUM_fileCreationCannotOpenForWrite")),
		new MibEnumObject(null, 2, resourceManager.getString("MibEnumValtarexAvr_ENUM_fileCreationWriteError")),
		new MibEnumObject(null, 3, resourceManager.getString("MibEnumValtarexAvr_ENUM_fileCreationMemoryAllocError")),
		new MibEnumObject(null, 4, resourceManager.getString("MibEnumValtarexAvr_ENUM_fileCreationCannotGenerateACLs")),
		new MibEnumObject(null, 5, resourceManager.getString("MibEnumValtarexAvr_ENUM_fileCreationCannotGenerateUsers")),
		new MibEnumObject(null, 6, resourceManager.getString("MibEnumValtarexAvr_ENUM_fileCreationThreadAlreadyRunning")),
		new MibEnumObject(null, 7, resourceManager.getString("MibEnumValtarexAvr_ENUM_fileCreationCannotStartThread")),
		new MibEnumObject(null, 9999, resourceManager.getString("MibEnumValtarexAvr_ENUM_fileCreationNoStatus")),
		new MibEnumObject("valtarex.ds.dsManagement.dsServer.dsFileLoadFailCode", 1, resourceManager.getString("MibEnumValtarexAvr_ENUM_fileLoadCannotOpenForRead")),
		new MibEnumObject(null, 2, resourceManager.getString("MibEnumValtarexAvr_ENUM_fileLoadInvalidFileSize")),
		new MibEnumObject(null, 3, resourceManager.getString("MibEnumValtarexAvr_ENUM_fileLoadMemoryAllocFailure")),
		new MibEnumObject(null, 4, resourceManager.getString("MibEnumValtarexAvr_ENUM_fileLoadFileReadError")),
		new MibEnumObject(null, 5, resourceManager.getString("MibEnumValtarexAvr_ENUM_fileLoadInvalidHeader")),
		new MibEnumObject(null, 6, resourceManager.getString("MibEnumValtarexAvr_ENUM_fileLoadNotUserFile")),
		new MibEnumObject(null, 7, resourceManager.getString("MibEnumValtarexAvr_ENUM_fileLoadUserHeaderInvalid")),
		new MibEnumObject(null, 8, resourceManager.getString("MibEnumValtarexAvr_ENUM_fileLoadUserRecordInvalid")),
		new MibEnumObject(null, 9, resourceManager.getString("MibEnumValtarexAvr_ENUM_fileLoadUserFieldInvalid")),
		new MibEnumObject(null, 10, resourceManager.getString("MibEnumValtarexAvr_ENUM_fileLoadUserIndexInvalid")),
		new MibEnumObject(null, 11, resourceManager.getString("MibEnumValtarexAvr_ENUM_fileLoadNotConfigFile")),
		new MibEnumObject(null, 12, resourceManager.getString("MibEnumValtarexAvr_ENUM_fileLoadConfigHeaderInvalid")),
		new MibEnumObject(null, 13, resourceManager.getString("MibEnumValtarexAvr_ENUM_fileLoadConfigRecordInvalid")),
		new MibEnumObject(null, 14, resourceManager.getString("MibEnumValtarexAvr_ENUM_fileLoadConfigFieldInvalid")),
		new MibEnumObject(null, 15, resourceManager.getString("MibEnumValtarexAvr_ENUM_fileLoadConfigIndexInvalid")),
		new MibEnumObject(null, 16, resourceManager.getString("MibEnumValtarexAvr_ENUM_fileThreadAlreadyRunning")),
		new MibEnumObject(null, 17, resourceManager.getString("MibEnumValtarexAvr_ENUM_fileCannotStartThread")),
		new MibEnumObject(null, 18, resourceManager.getString("MibEnumValtarexAvr_ENUM_fileInvalidCaCert")),
		new MibEnumObject(null, 19, resourceManager.getString("MibEnumValtarexAvr_ENUM_fileCannotSaveCaCert")),
		new MibEnumObject(null, 9999, resourceManager.getString("MibEnumValtarexAvr_ENUM_fileLoadNoStatus")),
		new MibEnumObject("valtarex.ds.dsManagement.dsSession.dsSessionTable.dsSessionTableEntry.dsSessionTableSessionType", 1, resourceManager.getString("MibEnumValtarexAvr_ENUM_normal")),
		new MibEnumObject(null, 2, resourceManager.getString("MibEnumValtarexAvr_ENUM_exclusive")),
		new MibEnumObject(null, 3, resourceManager.getString("MibEnumValtarexAvr_ENUM_sharingInteractive")),
		new MibEnumObject(null, 4, resourceManager.getString("MibEnumValtarexAvr_ENUM_sharingPassive")),
		new MibEnumObject(null, 5, resourceManager.getString("MibEnumValtarexAvr_ENUM_scan")),
		new MibEnumObject(null, 6, resourceManager.getString("MibEnumValtarexAvr_ENUM_stealth")),
		new MibEnumObject(null, 7, resourceManager.getString("MibEnumValtarexAvr_ENUM_virtualMedia")),
		new MibEnumObject("valtarex.ds.dsManagement.dsVideoControl.dsVideoEncryptionTable.dsVideoEncryptionTableEntry.dsVideoEncryptionTableIndex", 1, resourceManager.getString("MibEnumValtarexAvr_ENUM_DES")),
		new MibEnumObject(null, 2, resourceManager.getString("MibEnumValtarexAvr_ENUM_3DES")),
		new MibEnumObject(null, 3, resourceManager.getString("MibEnumValtarexAvr_ENUM_128_Bit_RC4_Like_")),
		new MibEnumObject(null, 4, resourceManager.getString("MibEnumValtarexAvr_ENUM_AES")),
		new MibEnumObject("valtarex.ds.dsManagement.dsVideoControl.dsVideoEncryptionTable.dsVideoEncryptionTableEntry.dsVideoEncryptionTableControl", 1, resourceManager.getString("MibEnumValtarexAvr_ENUM_Disabled")),
		new MibEnumObject(null, 2, resourceManager.getString("MibEnumValtarexAvr_ENUM_Enabled")),
		new MibEnumObject("valtarex.ds.dsManagement.dsVirtualMedia.dsVirtualMediaEncryptionTable.dsVirtualMediaEncryptionTableEntry.dsVirtualMediaEncryptionTableIndex", 1, resourceManager.getString("MibEnumValtarexAvr_ENUM_DES")),
		new MibEnumObject(null, 2, resourceManager.getString("MibEnumValtarexAvr_ENUM_3DES")),
		new MibEnumObject(null, 3, resourceManager.getString("MibEnumValtarexAvr_ENUM_128_Bit_RC4_Like_")),
		new MibEnumObject(null, 4, resourceManager.getString("MibEnumValtarexAvr_ENUM_AES")),
		new MibEnumObject("valtarex.ds.dsManagement.dsVirtualMedia.dsVirtualMediaEncryptionTable.dsVirtualMediaEncryptionTableEntry.dsVirtualMediaEncryptionTableControl", 1, resourceManager.getString("MibEnumValtarexAvr_ENUM_Disabled")),
		new MibEnumObject(null, 2, resourceManager.getString("MibEnumValtarexAvr_ENUM_Enabled")),
		new MibEnumObject("valtarex.ds.dsManagement.dsNtp.dsNtpServerTable.dsNtpServerTableEntry.dsNtpServerTableStatus", 1, resourceManager.getString("MibEnumValtarexAvr_ENUM_NTP_NOT_ATTEMPTED")),
		new MibEnumObject(null, 2, resourceManager.getString("MibEnumValtarexAvr_ENUM_NTP_SUCCESS")),
		new MibEnumObject(null, 3, resourceManager.getString("MibEnumValtarexAvr_ENUM_NTP_IN_PROGRESS")),
		new MibEnumObject(null, 4, resourceManager.getString("MibEnumValtarexAvr_ENUM_NTP_FAILED")),
		new MibEnumObject("valtarex.ds.dsManagement.dsNtp.dsNtpServerTable.dsNtpServerTableEntry.dsNtpServerTableError", 1, resourceManager.getString("MibEnumValtarexAvr_ENUM_NTP_ERROR_1")),
		new MibEnumObject(null, 2, resourceManager.getString("MibEnumValtarexAvr_ENUM_NTP_ERROR_2")),
		new MibEnumObject(null, 3, resourceManager.getString("MibEnumValtarexAvr_ENUM_NTP_ERROR_3")),
		new MibEnumObject(null, 4, resourceManager.getString("MibEnumValtarexAvr_ENUM_NTP_ERROR_4")),
		new MibEnumObject(null, 5, resourceManager.getString("MibEnumValtarexAvr_ENUM_NTP_ERROR_5")),
		new MibEnumObject(null, 6, resourceManager.getString("MibEnumValtarexAvr_ENUM_NTP_ERROR_6")),
		new MibEnumObject(null, 7, resourceManager.getString("MibEnumValtarexAvr_ENUM_NTP_ERROR_7")),
		new MibEnumObject(null, 8, resourceManager.getString("MibEnumValtarexAvr_ENUM_NTP_ERROR_8")),
		new MibEnumObject(null, 9, resourceManager.getString("MibEnumValtarexAvr_ENUM_NTP_ERROR_9")),
		new MibEnumObject(null, 10, resourceManager.getString("MibEnumValtarexAvr_ENUM_NTP_ERROR_10")),
		new MibEnumObject(null, 11, resourceManager.getString("MibEnumValtarexAvr_ENUM_NTP_ERROR_11")),
		new MibEnumObject(null, 12, resourceManager.getString("MibEnumValtarexAvr_ENUM_NTP_ERROR_12")),
		new MibEnumObject(null, 13, resourceManager.getString("MibEnumValtarexAvr_ENUM_NTP_ERROR_13")),
		new MibEnumObject(null, 14, resourceManager.getString("MibEnumValtarexAvr_ENUM_NTP_ERROR_14")),
		new MibEnumObject(null, 15, resourceManager.getString("MibEnumValtarexAvr_ENUM_NTP_ERROR_15")),
		new MibEnumObject(null, 16, resourceManager.getString("MibEnumValtarexAvr_ENUM_NTP_ERROR_16")),
		new MibEnumObject(null, 17, resourceManager.getString("MibEnumValtarexAvr_ENUM_NTP_ERROR_17")),
		new MibEnumObject(null, 18, resourceManager.getString("MibEnumValtarexAvr_ENUM_NTP_ERROR_18")),
		new MibEnumObject(null, 19, resourceManager.getString("MibEnumValtarexAvr_ENUM_NTP_ERROR_19")),
		new MibEnumObject(null, 20, resourceManager.getString("MibEnumValtarexAvr_ENUM_NTP_ERROR_20")),
		new MibEnumObject(null, 21, resourceManager.getString("MibEnumValtarexAvr_ENUM_NTP_ERROR_21")),
		new MibEnumObject(null, 22, resourceManager.getString("MibEnumValtarexAvr_ENUM_NTP_ERROR_22")),
		new MibEnumObject(null, 23, resourceManager.getString("MibEnumValtarexAvr_ENUM_NTP_ERROR_23")),
		new MibEnumObject(null, 24, resourceManager.getString("MibEnumValtarexAvr_ENUM_NTP_ERROR_24")),
		new MibEnumObject(null, 25, resourceManager.getString("MibEnumValtarexAvr_ENUM_NTP_ERROR_25")),
		new MibEnumObject(null, 26, resourceManager.getString("MibEnumValtarexAvr_ENUM_NTP_ERROR_26")),
		new MibEnumObject(null, 27, resourceManager.getString("MibEnumValtarexAvr_ENUM_NTP_ERROR_27")),
		new MibEnumObject(null, 28, resourceManager.getString("MibEnumValtarexAvr_ENUM_NTP_ERROR_28")),
		new MibEnumObject(null, 29, resourceManager.getString("MibEnumValtarexAvr_ENUM_NTP_ERROR_29")),
		new MibEnumObject(null, 30, resourceManager.getString("MibEnumValtarexAvr_ENUM_NTP_ERROR_30")),
		new MibEnumObject(null, 31, resourceManager.getString("MibEnumValtarexAvr_ENUM_NTP_ERROR_31")),
		new MibEnumObject(null, 32, resourceManager.getString("MibEnumValtarexAvr_ENUM_NTP_ERROR_32")),
		new MibEnumObject(null, 33, resourceManager.getString("MibEnumValtarexAvr_ENUM_NTP_ERROR_33")),
		new MibEnumObject(null, 34, resourceManager.getString("MibEnumValtarexAvr_ENUM_NTP_ERROR_34")),
		new MibEnumObject(null, 35, resourceManager.getString("MibEnumValtarexAvr_ENUM_NTP_ERROR_35")),
		new MibEnumObject(null, 36, resourceManager.getString("MibEnumValtarexAvr_ENUM_NTP_ERROR_36")),
		new MibEnumObject(null, 37, resourceManager.getString("MibEnumValtarexAvr_ENUM_NTP_ERROR_37")),
		new MibEnumObject(null, 38, resourceManager.getString("MibEnumValtarexAvr_ENUM_NTP_ERROR_38")),
		new MibEnumObject(null, 39, resourceManager.getString("MibEnumValtarexAvr_ENUM_NTP_ERROR_39")),
		new MibEnumObject(null, 40, resourceManager.getString("MibEnumValtarexAvr_ENUM_NTP_ERROR_40"))
			
		 };
			
	}
	
	/**
	 * Looks up key in resourceManager and, when args is not null, passes the text through
	 * MessageFormat.format, which replaces {0}, {1} and so on with the matching elements of args.
	 * When the manager is null, or its getString throws MissingResourceException, the failure is
	 * logged through Trace and the empty string is returned instead of an exception. For example,
	 * called with serverNameArgs, a text containing {0} comes back with the branded server name in
	 * that spot. Called with null args, the same text comes back with {0} still present. The
	 * static block calls this method only for labels that need a name.
	 */
	public static String getResourceString(String key, Object args[])
	{
		// Serves as both the starting value and the fallback. It stays the empty string on both
		// failure paths: when the manager is null and when the lookup throws
		// MissingResourceException. A table entry built from a failed lookup therefore gets an
		// empty label rather than the key or null. A caller cannot tell from the return value
		// alone whether the key was missing or its stored text was simply empty, so a blank label
		// in the user interface should be checked against the log.
		String result = "";
		// Checked on every call because resourceManager is not final and could have been
		// reassigned by code in the same package after class initialization. The guard protects
		// only this helper. The direct resourceManager.getString calls in the static block have no
		// such check and would throw NullPointerException on a null manager, which would fail
		// class initialization instead of logging.
		if (resourceManager != null)
		{
			// The try covers both the lookup and the formatting, but only MissingResourceException
			// is caught. Any other exception passes to the caller without being logged, for
			// example an IllegalArgumentException that MessageFormat throws for a pattern with an
			// unmatched brace or an unknown format type. When that caller is the static block,
			// class initialization fails as described there. Resource texts used with an argument
			// array must therefore be valid MessageFormat patterns.
			try
			{
				// If this lookup throws, the assignment never happens and result keeps its empty
				// starting value, so the formatting step below never runs on a missing text. The
				// key is passed exactly as given, with no prefix added. Callers must therefore
				// supply full keys, as every call in the table does with its "MibEnumValtarexAvr_"
				// keys.
				result = resourceManager.getString(key);
				// A null array skips formatting, so the text comes back exactly as stored,
				// placeholders and quote characters included. An empty array still formats the
				// text. MessageFormat then keeps any placeholder that has no matching argument as
				// written, so {0} stays {0}, but it still applies its quote rules to the rest of
				// the text. Every call in this class passes one of the four one-element arrays, so
				// only {0} is ever filled.
				if (args != null)
				{
					// MessageFormat treats a single quote as the start of quoted literal text. A
					// resource text formatted here therefore needs two apostrophes to show one,
					// while the same text fetched directly through getString shows its quotes as
					// stored. A placeholder with a number or date format type would be rendered
					// using the default format locale at the moment of the call. When formatting
					// throws, result is not replaced and the exception leaves the method.
					result = MessageFormat.format(result, args);
				}
			}
			catch (MissingResourceException ex)
			{
				// Reached when getString signals a missing key. The message includes the key and
				// the manager's string form, so the log shows which label and which bundle object
				// failed. After logging, execution falls through to the return and the caller gets
				// the empty string. The first argument is the tag under which the entry is logged
				// and is the text to search for. A missing key that the table resolves through
				// this helper is logged once for each entry that uses it, when the class loads.
				Trace.logError(
					"MibEnumValtarexDs:getResourceString",
					"Resource string for key: " + key + " not found in the ResourceBundle: " + resourceManager + ".");
			}
		}
		else
		{
			// Reached only when the manager field is null. No lookup is attempted and the key is
			// left out of the message, so the log entry does not name the label that was
			// requested. Every call made while the field stays null logs this same line again and
			// returns the empty string, with the args array left unused.
			Trace.logError("MibEnumValtarexDs:getResourceString", "The ResourceBundle is null.");
		}
		// Returns the looked-up text, formatted when args were given, or the empty string from
		// either failure path above. The static block stores this value directly into a
		// MibEnumObject. A failed lookup therefore yields an entry that still carries its object
		// name and integer value but shows a blank label. Other callers should treat an empty
		// result as a possible lookup failure rather than assume a real label.
		return result;
	}
}
