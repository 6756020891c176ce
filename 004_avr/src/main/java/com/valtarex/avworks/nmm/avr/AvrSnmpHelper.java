package com.valtarex.avworks.nmm.avr;

import com.valtarex.avworks.nmm.common.AsmpConnection;
import com.valtarex.avworks.nmm.common.ExceptionAsmpRequestFailed;
import com.valtarex.avworks.nmm.common.ExceptionSnmpRequestFailed;
import com.valtarex.avworks.nmm.common.InterfaceValueObject;
import com.valtarex.avworks.nmm.common.MibEnum;
import com.valtarex.avworks.nmm.common.SnmpHelper;
import com.valtarex.avworks.nmm.common.SnmpValueObject;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.exceptions.ExceptionUserCancelled;
import com.valtarex.lib.net.IpAddress;
import com.valtarex.lib.util.ResourceManager;
import com.valtarex.protocols.asmp.AsmpErrorStatus;
import com.valtarex.protocols.asmp.AsmpFileData;
import com.valtarex.protocols.asmp.AsmpFileInfo;
import com.valtarex.protocols.asmp.ThreadAsmpSession;
import com.valtarex.protocols.snmp.SnmpErrorStatus;
import com.valtarex.protocols.snmp.SnmpRequest;
import com.valtarex.protocols.snmp.VarBind;
import com.valtarex.protocols.snmp.VarBindList;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;

/**
 * This class provides access to the MIBs defined in the ds.mib as implemented by the
 * DSR appliance.
 * <p>The AvrSnmpHelper class registers all of the MIB OIDs, and provides methods for
 * modifying them. Internally, the MIB OID identifiers are strings that represent
 * their location within the DSR MIB structure, separated by periods.</p>
 */
public class AvrSnmpHelper extends SnmpHelper implements InterfaceDsSnmpConstants
{
    /**
     * Source of the localized text used in user-visible exception messages; several failure paths
     * format the looked-up string with g_oArgs through MessageFormat before throwing.
     */
    static ResourceManager resourceManager = ResourceManager.getManager (
          "com.valtarex.avworks.nmm.avr.Res");

    public static boolean enabled = false;
    /**
     * Created during class initialisation, so the constructor's OID registration runs once, when
     * the class is first loaded; every static wrapper below reaches the registry through
     * getInstance(), which returns this object.
     */
    protected static AvrSnmpHelper instance = new AvrSnmpHelper();


    /**
     * Private so the only instance is the static one; registration order is OIDs first, then
     * initialize, then the enumeration list for the "valtarex.ds" prefix.
     */
    private AvrSnmpHelper()
    {
      // Java runs the base constructor first, so the inherited state that mvPut writes into is set
      // up before registerOids runs.
      super();

      registerOids();

      AvrSnmpHelper.initialize();

      // Ties the enumeration objects from MibEnumValtarexAvr to the "valtarex.ds" prefix, the
      // prefix that every OID registered above begins with.
      MibEnum.registerEnumerationList("valtarex.ds", MibEnumValtarexAvr.enumObjects);
    }


    /**
     * The body is empty, so the constructor's call to this method has no effect as written.
     */
    public static void initialize()
    {
    }


    /**
     * This method registers all of the MIB OIDs for the DSR appliances.
     * Type codes: 2 = INTEGER, 4 = OCTET STRING, 64 = IpAddress, 65 = Counter.
     */
    protected void registerOids ()
    {
      // dsServer
      mvPut("valtarex.ds.dsManagement.dsServer.dsPartNumber.0", 4, false, true, true);
      // Each call passes the full dotted path, a type code from the list above, and two or three
      // flags interpreted by mvPut. Scalars ending in .0 mostly pass true as the fourth argument,
      // and table columns with no instance suffix pass false. A trailing fifth true appears only
      // on some type 4 entries.
      mvPut("valtarex.ds.dsManagement.dsServer.dsSerialNumber.0", 4, false, true, true);
      mvPut("valtarex.ds.dsManagement.dsServer.dsLanguage.0", 2, true, true);
      mvPut("valtarex.ds.dsManagement.dsServer.dsLanIPAddress.0", 64, false, true);
      mvPut("valtarex.ds.dsManagement.dsServer.dsLanSubnetMask.0", 64, false, true);
      mvPut("valtarex.ds.dsManagement.dsServer.dsLanGateway.0", 64, false, true);
      mvPut("valtarex.ds.dsManagement.dsServer.dsLanSpeed.0", 2, true, true);
      mvPut("valtarex.ds.dsManagement.dsServer.dsBootpControl.0", 2, true, true);
      mvPut("valtarex.ds.dsManagement.dsServer.dsDhcpControl.0", 2, true, true);

      // dsDns
      mvPut("valtarex.ds.dsManagement.dsDns.dsDnsServerTable.dsDnsServerTableEntry.dsDnsServerTableAddress.1", 64,
            false, true);
      // The DNS server table is registered as three fixed instances, .1 to .3, rather than as a
      // bare column, so each of the three addresses can be named directly by its full OID.
      mvPut("valtarex.ds.dsManagement.dsDns.dsDnsServerTable.dsDnsServerTableEntry.dsDnsServerTableAddress.2", 64,
            false, true);
      mvPut("valtarex.ds.dsManagement.dsDns.dsDnsServerTable.dsDnsServerTableEntry.dsDnsServerTableAddress.3", 64,
            false, true);

      mvPut("valtarex.ds.dsManagement.dsServer.dsReboot.0", 2, true, true);
      mvPut("valtarex.ds.dsManagement.dsServer.dsServerStatus.0", 2, false, true);

      // dsUser and dsUserTableEntry & their members
      mvPut("valtarex.ds.dsManagement.dsUser.dsUserTable.dsUserTableEntry.dsUserTableIndex", 2, false, false);
      // User table columns are registered without an instance suffix. isEmptyRow matches the
      // dsUserTableName path as a substring, so a value carrying any row suffix after this path is
      // still recognised there.
      mvPut("valtarex.ds.dsManagement.dsUser.dsUserTable.dsUserTableEntry.dsUserTableName", 4, false, false, true);
      mvPut("valtarex.ds.dsManagement.dsUser.dsUserTable.dsUserTableEntry.dsUserTablePassword", 4, false, false, true);
      mvPut("valtarex.ds.dsManagement.dsUser.dsUserTable.dsUserTableEntry.dsUserTableAccessLevel", 2, true, false);
      mvPut("valtarex.ds.dsManagement.dsUser.dsUserTable.dsUserTableEntry.dsUserTableLockStatus", 2, true, false);
      mvPut("valtarex.ds.dsManagement.dsUser.dsUserName.0", 4, false, true, true);
      mvPut("valtarex.ds.dsManagement.dsUser.dsUserPassword.0", 4, false, true, true);
      mvPut("valtarex.ds.dsManagement.dsUser.dsUserAccessLevel.0", 2, true, true);
      mvPut("valtarex.ds.dsManagement.dsUser.dsUserLockStatus.0", 2, true, true);
      mvPut("valtarex.ds.dsManagement.dsUser.dsUserRipId.0", 4, false, true, true);
      mvPut("valtarex.ds.dsManagement.dsUser.dsUserChannel.0", 2, false, true);
      mvPut("valtarex.ds.dsManagement.dsUser.dsUpdateUserTableControl.0", 2, true, true);

      // dsSession
      mvPut("valtarex.ds.dsManagement.dsSession.dsSessionTimeout.0", 2, false, true);
      mvPut("valtarex.ds.dsManagement.dsSession.dsSessionPreemptionTimeout.0", 2, false, true);

      mvPut("valtarex.ds.dsManagement.dsServer.dsLoginTimeout.0", 2, false, true);

      // Keyboard/mouse and video encryption tables are registered here as bare columns; further
      // down the same control columns are registered again with instances .1 to .4, so both forms
      // are known to the registry.
      mvPut("valtarex.ds.dsManagement.dsServer.dsKeyboardMouseEncryptionTable.dsKeyboardMouseEncryptionTableEntry.dsKeyboardMouseEncryptionTableIndex",
            2, true, false);
      mvPut("valtarex.ds.dsManagement.dsServer.dsKeyboardMouseEncryptionTable.dsKeyboardMouseEncryptionTableEntry.dsKeyboardMouseEncryptionTableControl",
            2, true, false);

      mvPut("valtarex.ds.dsManagement.dsVideoControl.dsVideoEncryptionTable.dsVideoEncryptionTableEntry.dsVideoEncryptionTableIndex",
            2, true, false);
      mvPut("valtarex.ds.dsManagement.dsVideoControl.dsVideoEncryptionTable.dsVideoEncryptionTableEntry.dsVideoEncryptionTableControl",
            2, true, false);

      // dsServerTable & dsServerTableEntry
      mvPut("valtarex.ds.dsManagement.dsServer.dsServerTable.dsServerTableEntry.dsServerTableServerName", 4, false,
            false, true);
      mvPut("valtarex.ds.dsManagement.dsServer.dsServerTable.dsServerTableEntry.dsServerTableInputPort", 2, false,
            false);
      mvPut("valtarex.ds.dsManagement.dsServer.dsServerTable.dsServerTableEntry.dsServerTableRipId", 4, false, false,
            true);
      mvPut("valtarex.ds.dsManagement.dsServer.dsServerTable.dsServerTableEntry.dsServerTableSwitchChannel", 2, false,
            false);
      mvPut("valtarex.ds.dsManagement.dsServer.dsServerTable.dsServerTableEntry.dsServerTableAccessControlList", 4,
            false, false);

      // dsSnmp
      mvPut("valtarex.ds.dsManagement.dsSnmp.dsSnmpControl.0", 2, true, true);
      mvPut("valtarex.ds.dsManagement.dsSnmp.dsReadCommunity.0", 4, false, true, true);
      mvPut("valtarex.ds.dsManagement.dsSnmp.dsWriteCommunity.0", 4, false, true, true);
      mvPut("valtarex.ds.dsManagement.dsSnmp.dsTrapCommunity.0", 4, false, true, true);
      // This path must stay character-for-character identical to the string returned by
      // getEmptyRowFieldId and to the one searched for in isEmptyRow, because findEmptyRow walks
      // this column and isEmptyRow matches on it by substring.
      mvPut("valtarex.ds.dsManagement.dsSnmp.dsManagerTable.dsManagerTableEntry.dsManagerTableIPAddress", 64, false,
            false);
      // Same coupling as the manager table column: getEmptyRowFieldId and isEmptyRow repeat this
      // exact path, so renaming it in one place alone would stop empty trap host rows from being
      // found.
      mvPut("valtarex.ds.dsManagement.dsSnmp.dsTrapHostTable.dsTrapHostTableEntry.dsTrapHostTableIPAddress", 64, false,
            false);

      // dsPort
      mvPut("valtarex.ds.dsManagement.dsPort.dsPortRipTable.dsPortRipTableEntry.dsPortRipTableIndex", 2, false, false);
      // Of the RIP table columns registered here, getRipInfo requests the index, input port, RIP
      // id, type, status, switch-detected and keyboard layout columns, in that order.
      mvPut("valtarex.ds.dsManagement.dsPort.dsPortRipTable.dsPortRipTableEntry.dsPortRipTableInputPort", 2, false,
            false);
      mvPut("valtarex.ds.dsManagement.dsPort.dsPortRipTable.dsPortRipTableEntry.dsPortRipTableRipId", 4, false, false,
            true);
      mvPut("valtarex.ds.dsManagement.dsPort.dsPortRipTable.dsPortRipTableEntry.dsPortRipTableRipType", 2, true, false);
      mvPut("valtarex.ds.dsManagement.dsPort.dsPortRipTable.dsPortRipTableEntry.dsPortRipTableRipVendor", 2, true,
            false);
      mvPut("valtarex.ds.dsManagement.dsPort.dsPortRipTable.dsPortRipTableEntry.dsPortRipTableRipStatus", 2, true,
            false);
      mvPut("valtarex.ds.dsManagement.dsPort.dsPortRipTable.dsPortRipTableEntry.dsPortRipTableRipBootImageVersion", 4,
            false, false, true);
      mvPut("valtarex.ds.dsManagement.dsPort.dsPortRipTable.dsPortRipTableEntry.dsPortRipTableRipAppImageVersion", 4,
            false, false, true);
      mvPut("valtarex.ds.dsManagement.dsPort.dsPortRipTable.dsPortRipTableEntry.dsPortRipTableRipHardwareVersion", 4,
            false, false, true);
      mvPut("valtarex.ds.dsManagement.dsPort.dsPortRipTable.dsPortRipTableEntry.dsPortRipTableRipUpgradeControl", 2,
            true, false);
      mvPut("valtarex.ds.dsManagement.dsPort.dsPortRipTable.dsPortRipTableEntry.dsPortRipTableRipUpgradeStatus", 2,
            true, false);
      mvPut("valtarex.ds.dsManagement.dsPort.dsPortRipTable.dsPortRipTableEntry.dsPortRipTableRipUpgradeFailReason", 4,
            false, false, true);
      mvPut("valtarex.ds.dsManagement.dsPort.dsPortRipTable.dsPortRipTableEntry.dsPortRipTableSwitchDetected", 2, true,
            false);
      mvPut("valtarex.ds.dsManagement.dsPort.dsPortRipTable.dsPortRipTableEntry.dsPortRipTableKeyboardLayout", 2, true,
            false);
      mvPut("valtarex.ds.dsManagement.dsPort.dsPortRipTable.dsPortRipTableEntry.dsPortRipTableRipUpgradable", 2, true,
            false);
      mvPut("valtarex.ds.dsManagement.dsPort.dsPortRipTable.dsPortRipTableEntry.dsPortRipTableRipResetControl", 2,
            true, false);
      mvPut("valtarex.ds.dsManagement.dsPort.dsPortRipTable.dsPortRipTableEntry.dsPortRipTableRipUpgradeFailCode", 2,
            true, false);
      mvPut("valtarex.ds.dsManagement.dsPort.dsPortRipTable.dsPortRipTableEntry.dsPortRipTableRipFPGAVersion", 4,
            false, false, true);
      mvPut("valtarex.ds.dsManagement.dsPort.dsPortRipTable.dsPortRipTableEntry.dsPortRipTableRipName", 4, false,
            false, true);
      mvPut("valtarex.ds.dsManagement.dsPort.dsPortRipTable.dsPortRipTableEntry.dsPortRipTableAppVersionAvailable", 4,
            false, false, true);
      mvPut("valtarex.ds.dsManagement.dsPort.dsPortRipTable.dsPortRipTableEntry.dsPortRipTableConnectionLevel", 2,
            false, false);
      mvPut("valtarex.ds.dsManagement.dsPort.dsPortRipTable.dsPortRipTableEntry.dsPortRipTableSwitchChannels", 2,
            false, false);
      mvPut("valtarex.ds.dsManagement.dsPort.dsPortRipTable.dsPortRipTableEntry.dsPortRipTableVmAllowed", 2, false,
            false);
      mvPut("valtarex.ds.dsManagement.dsPort.dsDeleteOffLineRips.0", 2, false, true);
      mvPut("valtarex.ds.dsManagement.dsPort.dsRipAutomaticUpgrade.0", 2, false, true);
      mvPut("valtarex.ds.dsManagement.dsPort.dsRipKeyboardLanguage.0", 2, true, true);
      mvPut("valtarex.ds.dsManagement.dsPort.dsRipUpgradeTable.dsRipUpgradeTableEntry.dsRipUpgradeTableIndex", 2, true,
            false);
      mvPut("valtarex.ds.dsManagement.dsPort.dsRipUpgradeTable.dsRipUpgradeTableEntry.dsRipUpgradeTableVersionAvailable",
            4, false, false, true);
      mvPut("valtarex.ds.dsManagement.dsPort.dsRipUpgradeTable.dsRipUpgradeTableEntry.dsRipUpgradeTableVersionMismatches",
            2, false, false);
      mvPut("valtarex.ds.dsManagement.dsPort.dsRipUpgradeTable.dsRipUpgradeTableEntry.dsRipUpgradeTableControl", 2,
            true, false);
      mvPut("valtarex.ds.dsManagement.dsPort.dsRipUpgradeTable.dsRipUpgradeTableEntry.dsRipUpgradeTableStatus", 2,
            true, false);
      mvPut("valtarex.ds.dsManagement.dsPort.dsRipUpgradeTable.dsRipUpgradeTableEntry.dsRipUpgradeTableFailReason", 4,
            false, false, true);
      mvPut("valtarex.ds.dsManagement.dsPort.dsRipUpgradeTable.dsRipUpgradeTableEntry.dsRipUpgradeTableFailCode", 2,
            true, true);
      mvPut("valtarex.ds.dsManagement.dsSnmp.dsTrapCfgTable.dsTrapCfgTableEntry.dsTrapCfgTableIndex", 2, true, false);
      mvPut("valtarex.ds.dsManagement.dsSnmp.dsTrapCfgTable.dsTrapCfgTableEntry.dsTrapCfgTableControl", 2, true, false);
      mvPut("valtarex.ds.dsManagement.dsServer.dsImageFileComponentTable.dsImageFileComponentTableEntry.dsImageFileComponentTableDescription",
            4, false, false, true);
      mvPut("valtarex.ds.dsManagement.dsServer.dsImageFileComponentTable.dsImageFileComponentTableEntry.dsImageFileComponentTableVersion",
            4, false, false, true);
      mvPut("valtarex.ds.dsManagement.dsServer.dsHardwareTable.dsHardwareTableEntry.dsHardwareTableDescription", 4,
            false, false, true);
      mvPut("valtarex.ds.dsManagement.dsServer.dsHardwareTable.dsHardwareTableEntry.dsHardwareTableVersion", 4, false,
            false, true);
      // Adds the four individual instances .1 to .4 of the keyboard/mouse encryption control
      // column registered above as a bare column, with the fourth argument true like the scalars.
      mvPut("valtarex.ds.dsManagement.dsServer.dsKeyboardMouseEncryptionTable.dsKeyboardMouseEncryptionTableEntry.dsKeyboardMouseEncryptionTableControl.1",
            2, true, true);
      mvPut("valtarex.ds.dsManagement.dsServer.dsKeyboardMouseEncryptionTable.dsKeyboardMouseEncryptionTableEntry.dsKeyboardMouseEncryptionTableControl.2",
            2, true, true);
      mvPut("valtarex.ds.dsManagement.dsServer.dsKeyboardMouseEncryptionTable.dsKeyboardMouseEncryptionTableEntry.dsKeyboardMouseEncryptionTableControl.3",
            2, true, true);
      mvPut("valtarex.ds.dsManagement.dsServer.dsKeyboardMouseEncryptionTable.dsKeyboardMouseEncryptionTableEntry.dsKeyboardMouseEncryptionTableControl.4",
            2, true, true);
      // Four video encryption control instances, mirroring the keyboard/mouse entries just above.
      mvPut("valtarex.ds.dsManagement.dsVideoControl.dsVideoEncryptionTable.dsVideoEncryptionTableEntry.dsVideoEncryptionTableControl.1",
            2, true, true);
      mvPut("valtarex.ds.dsManagement.dsVideoControl.dsVideoEncryptionTable.dsVideoEncryptionTableEntry.dsVideoEncryptionTableControl.2",
            2, true, true);
      mvPut("valtarex.ds.dsManagement.dsVideoControl.dsVideoEncryptionTable.dsVideoEncryptionTableEntry.dsVideoEncryptionTableControl.3",
            2, true, true);
      mvPut("valtarex.ds.dsManagement.dsVideoControl.dsVideoEncryptionTable.dsVideoEncryptionTableEntry.dsVideoEncryptionTableControl.4",
            2, true, true);
      // The server table index is registered here, apart from the other server table columns;
      // getServerInfo requests it as its first column.
      mvPut("valtarex.ds.dsManagement.dsServer.dsServerTable.dsServerTableEntry.dsServerTableIndex", 2, false, false);

      // dsImageFileTableEntry ...
      mvPut("valtarex.ds.dsManagement.dsServer.dsImageFileTable.dsImageFileTableEntry.dsImageFileTableUpgradeFileName.1",
            4, false, true, true);
      // The image file table is registered only for row .1, so the upgrade name, address, control,
      // status and failure fields are addressed as single instances.
      mvPut("valtarex.ds.dsManagement.dsServer.dsImageFileTable.dsImageFileTableEntry.dsImageFileTableTftpIPAddress.1",
            64, false, true);
      mvPut("valtarex.ds.dsManagement.dsServer.dsImageFileTable.dsImageFileTableEntry.dsImageFileTableUpgradeControl.1",
            2, true, true);
      mvPut("valtarex.ds.dsManagement.dsServer.dsImageFileTable.dsImageFileTableEntry.dsImageFileTableUpgradeStatus.1",
            2, true, true);
      mvPut("valtarex.ds.dsManagement.dsServer.dsImageFileTable.dsImageFileTableEntry.dsImageFileTableUpgradeFailReason.1",
            4, false, true, true);
      mvPut("valtarex.ds.dsManagement.dsServer.dsImageFileTable.dsImageFileTableEntry.dsImageFileTableUpgradeFailCode.1",
            64, true, true);

      // dsSessionTableEntry & their members
      mvPut("valtarex.ds.dsManagement.dsSession.dsSessionTable.dsSessionTableEntry.dsSessionTableIndex", 2, false,
            false);
      mvPut("valtarex.ds.dsManagement.dsSession.dsSessionTable.dsSessionTableEntry.dsSessionTableRipId", 4, false,
            false, true);
      mvPut("valtarex.ds.dsManagement.dsSession.dsSessionTable.dsSessionTableEntry.dsSessionTableSwitchChannel", 2,
            false, false);
      mvPut("valtarex.ds.dsManagement.dsSession.dsSessionTable.dsSessionTableEntry.dsSessionTableServerName", 4, false,
            false, true);
      mvPut("valtarex.ds.dsManagement.dsSession.dsSessionTable.dsSessionTableEntry.dsSessionTableUserName", 4, false,
            false, true);
      // Type 65 is used here and for the two change counters further down; the rest of this table
      // uses types 2, 4 and 64.
      mvPut("valtarex.ds.dsManagement.dsSession.dsSessionTable.dsSessionTableEntry.dsSessionTableDuration", 65, false,
            false);
      mvPut("valtarex.ds.dsManagement.dsSession.dsSessionTable.dsSessionTableEntry.dsSessionTableRemoteIPAddress", 64,
            false, false);
      mvPut("valtarex.ds.dsManagement.dsSession.dsSessionTable.dsSessionTableEntry.dsSessionTableControl", 2, true,
            false);
      mvPut("valtarex.ds.dsManagement.dsSession.dsSessionTable.dsSessionTableEntry.dsSessionTableSessionType", 2, true,
            false);
      mvPut("valtarex.ds.dsManagement.dsSession.dsSessionTable.dsSessionTableEntry.dsSessionTablePrimarySessionIndex",
            2, false, false);
      mvPut("valtarex.ds.dsManagement.dsSession.dsSessionTable.dsSessionTableEntry.dsSessionTableStatus", 2, false,
            false);
      mvPut("valtarex.ds.dsManagement.dsSession.dsSessionTable.dsSessionTableEntry.dsSessionTableInputPort", 2, false,
            false);
      mvPut("valtarex.ds.dsManagement.dsSession.dsSessionTable.dsSessionTableEntry.dsSessionTablePreemptionLevel", 2,
            false, false);
      mvPut("valtarex.ds.dsManagement.dsSession.dsSessionTable.dsSessionTableEntry.dsrSessionTableMode", 2, false,
            false);

      // File operations
      mvPut("valtarex.ds.dsManagement.dsServer.dsCreateNewFileControl.0", 2, false, true);
      // The file-creation and file-load groups each pair a control value with a name, a status and
      // a failure reason/code, all registered as .0 scalars.
      mvPut("valtarex.ds.dsManagement.dsServer.dsCreatedFileName.0", 4, false, true);
      mvPut("valtarex.ds.dsManagement.dsServer.dsFileCreationStatus.0", 2, false, true);
      mvPut("valtarex.ds.dsManagement.dsServer.dsFileCreationFailReason.0", 4, false, true, true);
      mvPut("valtarex.ds.dsManagement.dsServer.dsFileCreationFailCode.0", 2, true, true);
      mvPut("valtarex.ds.dsManagement.dsServer.dsLoadFileControl.0", 2, false, true);
      mvPut("valtarex.ds.dsManagement.dsServer.dsLoadFileName.0", 4, false, true);
      mvPut("valtarex.ds.dsManagement.dsServer.dsFileLoadStatus.0", 2, false, true);
      mvPut("valtarex.ds.dsManagement.dsServer.dsFileLoadFailReason.0", 4, false, true, true);
      mvPut("valtarex.ds.dsManagement.dsServer.dsFileLoadFailCode.0", 2, true, true);

      mvPut("valtarex.ds.dsManagement.dsSnmp.dsManagerStatusTable.dsManagerStatusTableEntry.dsManagerStatusTableIPAddress",
            64, false, false);
      mvPut("valtarex.ds.dsManagement.dsSnmp.dsManagerStatusTable.dsManagerStatusTableEntry.dsManagerStatusTableRebootRequired",
            2, true, false);

      // user failure lock duration
      mvPut("valtarex.ds.dsManagement.dsServer.dsUserLockDuration.0", 2, false, true);

      // minor and major mib versions
      mvPut("valtarex.ds.dsManagement.dsServer.dsMibMajorVersion.0", 2, false, true);
      // getRipInfo reads the major version registered just above and, when it is below 2, adds the
      // keyboard layout column to its RIP table request.
      mvPut("valtarex.ds.dsManagement.dsServer.dsMibMinorVersion.0", 2, false, true);

      //licensed options
      mvPut("valtarex.ds.dsManagement.dsLicensedOptions.dsLicensedOptionsKey.0", 4, false, true, true);
      mvPut("valtarex.ds.dsManagement.dsLicensedOptions.dsLicensedOptionsTable.dsLicensedOptionsTableEntry.dsLicensedOptionsTableIndex",
            2, false, false);
      mvPut("valtarex.ds.dsManagement.dsLicensedOptions.dsLicensedOptionsTable.dsLicensedOptionsTableEntry.dsLicensedOptionsTableName",
            4, false, false, true);
      mvPut("valtarex.ds.dsManagement.dsLicensedOptions.dsLicensedOptionsTable.dsLicensedOptionsTableEntry.dsLicensedOptionsTableStatus",
            2, false, false);
      mvPut("valtarex.ds.dsManagement.dsLicensedOptions.dsLicensedOptionsTable.dsLicensedOptionsTableEntry.dsLicensedOptionsTableControl",
            2, false, false);

      // ntp
      mvPut("valtarex.ds.dsManagement.dsNtp.dsNtpControl.0", 2, false, false);
      // Unlike most .0 scalars above, both NTP scalars pass false as the fourth argument.
      mvPut("valtarex.ds.dsManagement.dsNtp.dsNtpUpdateInterval.0", 2, false, false);
      mvPut("valtarex.ds.dsManagement.dsNtp.dsNtpServerTable.dsNtpServerTableEntry.dsNtpServerTableIndex", 2, false,
            false);
      mvPut("valtarex.ds.dsManagement.dsNtp.dsNtpServerTable.dsNtpServerTableEntry.dsNtpServerTableAddress", 4, false,
            false, true);
      mvPut("valtarex.ds.dsManagement.dsNtp.dsNtpServerTable.dsNtpServerTableEntry.dsNtpServerTableStatus", 2, true,
            false);
      mvPut("valtarex.ds.dsManagement.dsNtp.dsNtpServerTable.dsNtpServerTableEntry.dsNtpServerTableError", 2, true,
            false);

      // ldap
      mvPut("valtarex.ds.dsManagement.dsLdap.dsLdapServerTable.dsLdapServerTableEntry.dsLdapServerTableName.1", 4,
            false, true, true);
      // LDAP server rows are registered for instances .1 and .2 only, each with a name, port and
      // access field.
      mvPut("valtarex.ds.dsManagement.dsLdap.dsLdapServerTable.dsLdapServerTableEntry.dsLdapServerTablePort.1", 2,
            false, true);
      mvPut("valtarex.ds.dsManagement.dsLdap.dsLdapServerTable.dsLdapServerTableEntry.dsLdapServerTableAccess.1", 2,
            false, true);

      mvPut("valtarex.ds.dsManagement.dsLdap.dsLdapServerTable.dsLdapServerTableEntry.dsLdapServerTableName.2", 4,
            false, true, true);
      mvPut("valtarex.ds.dsManagement.dsLdap.dsLdapServerTable.dsLdapServerTableEntry.dsLdapServerTablePort.2", 2,
            false, true);
      mvPut("valtarex.ds.dsManagement.dsLdap.dsLdapServerTable.dsLdapServerTableEntry.dsLdapServerTableAccess.2", 2,
            false, true);

      mvPut("valtarex.ds.dsManagement.dsLdap.dsLdapSearchDN.0", 4, false, true, true);
      mvPut("valtarex.ds.dsManagement.dsLdap.dsLdapSearchPasswd.0", 4, false, true, true);
      mvPut("valtarex.ds.dsManagement.dsLdap.dsLdapSearchBase.0", 4, false, true, true);
      mvPut("valtarex.ds.dsManagement.dsLdap.dsLdapSearchUid.0", 4, false, true, true);
      mvPut("valtarex.ds.dsManagement.dsLdap.dsLdapQueryModeAppliance.0", 2, false, true);
      mvPut("valtarex.ds.dsManagement.dsLdap.dsLdapQueryModeServer.0", 2, false, true);
      mvPut("valtarex.ds.dsManagement.dsLdap.dsLdapGroupContainer.0", 4, false, true, true);
      mvPut("valtarex.ds.dsManagement.dsLdap.dsLdapGroupContainerMask.0", 4, false, true, true);
      mvPut("valtarex.ds.dsManagement.dsLdap.dsLdapTargetMask.0", 4, false, true, true);
      mvPut("valtarex.ds.dsManagement.dsLdap.dsLdapAccessControl.0", 4, false, true, true);
      mvPut("valtarex.ds.dsManagement.dsLdap.dsLdapAuthenticateOnly.0", 2, false, true);
      mvPut("valtarex.ds.dsManagement.dsLdap.dsLdapSchemaExtensions.0", 2, false, true);
      mvPut("valtarex.ds.dsManagement.dsLdap.dsLdapApplianceDomain.0", 4, false, true);
      mvPut("valtarex.ds.dsManagement.dsLdap.dsLdapSearchRootDomain.0", 4, false, true);
      mvPut("valtarex.ds.dsManagement.dsLdap.dsLdapGroupContainerDomain.0", 4, false, true);

      // authentication order
      mvPut("valtarex.ds.dsManagement.dsServer.dsAuthenticationTable.dsAuthenticationTableEntry.dsAuthenticationTableOrder.1",
            2, false, true);
      // The authentication order column is registered both as instances .1 and .2 (fourth argument
      // true) and, just below, as a bare column with its index (fourth argument false).
      mvPut("valtarex.ds.dsManagement.dsServer.dsAuthenticationTable.dsAuthenticationTableEntry.dsAuthenticationTableOrder.2",
            2, false, true);
      mvPut("valtarex.ds.dsManagement.dsServer.dsAuthenticationTable.dsAuthenticationTableEntry.dsAuthenticationTableIndex",
            2, false, false);
      mvPut("valtarex.ds.dsManagement.dsServer.dsAuthenticationTable.dsAuthenticationTableEntry.dsAuthenticationTableOrder",
            2, false, false);

      mvPut("valtarex.ds.dsManagement.dsServer.dsOverrideUserName.0", 4, false, true, true);
      mvPut("valtarex.ds.dsManagement.dsServer.dsOverrideUserPassword.0", 4, false, true, true);

      mvPut("valtarex.ds.dsManagement.dsVideoControl.dsVideoControlSharingAllowed.0", 2, false, true);
      mvPut("valtarex.ds.dsManagement.dsVideoControl.dsVideoControlExclusiveSessionsAllowed.0", 2, false, true);
      mvPut("valtarex.ds.dsManagement.dsVideoControl.dsVideoControlAutomaticSharing.0", 2, false, true);
      mvPut("valtarex.ds.dsManagement.dsVideoControl.dsVideoControlStealthSessionsAllowed.0", 2, false, true);
      mvPut("valtarex.ds.dsManagement.dsVideoControl.dsVideoControlInputControlTimeout.0", 2, false, true);

      mvPut("valtarex.ds.dsManagement.dsVirtualMedia.dsVirtualMediaLockedToKvmAction.0", 2, false, true);
      mvPut("valtarex.ds.dsManagement.dsVirtualMedia.dsVirtualMediaReserved.0", 2, false, true);
      mvPut("valtarex.ds.dsManagement.dsVirtualMedia.dsVirtualMediaPreemptionTimeout.0", 2, false, true);
      mvPut("valtarex.ds.dsManagement.dsVirtualMedia.dsVirtualMediaAccessMode.0", 2, false, true);

      mvPut("valtarex.ds.dsManagement.dsVirtualMedia.dsVirtualMediaEncryptionTable.dsVirtualMediaEncryptionTableEntry.dsVirtualMediaEncryptionTableIndex",
            2, true, false);
      mvPut("valtarex.ds.dsManagement.dsVirtualMedia.dsVirtualMediaEncryptionTable.dsVirtualMediaEncryptionTableEntry.dsVirtualMediaEncryptionTableControl",
            2, true, false);

      // As with the keyboard/mouse and video tables, the virtual media encryption control column
      // is registered both bare and as instances .1 to .4.
      mvPut("valtarex.ds.dsManagement.dsVirtualMedia.dsVirtualMediaEncryptionTable.dsVirtualMediaEncryptionTableEntry.dsVirtualMediaEncryptionTableControl.1",
            2, true, true);
      mvPut("valtarex.ds.dsManagement.dsVirtualMedia.dsVirtualMediaEncryptionTable.dsVirtualMediaEncryptionTableEntry.dsVirtualMediaEncryptionTableControl.2",
            2, true, true);
      mvPut("valtarex.ds.dsManagement.dsVirtualMedia.dsVirtualMediaEncryptionTable.dsVirtualMediaEncryptionTableEntry.dsVirtualMediaEncryptionTableControl.3",
            2, true, true);
      mvPut("valtarex.ds.dsManagement.dsVirtualMedia.dsVirtualMediaEncryptionTable.dsVirtualMediaEncryptionTableEntry.dsVirtualMediaEncryptionTableControl.4",
            2, true, true);

      mvPut("valtarex.ds.dsManagement.dsServer.dsAuthServerAddressTable.dsAuthServerAddressTableEntry.dsAuthServerAddressTableIpAddress",
            64, false, false);

      // cascaded node
      mvPut("valtarex.ds.dsManagement.dsCascadeSwitch.dsCsTable.dsCsTableEntry.dsCsTableInputPort", 2, false, false);
      // Cascade switch table columns and the related .0 scalars follow; only the switch name
      // column carries the fifth true argument.
      mvPut("valtarex.ds.dsManagement.dsCascadeSwitch.dsCsTable.dsCsTableEntry.dsCsTableRipId", 4, false, false);
      mvPut("valtarex.ds.dsManagement.dsCascadeSwitch.dsCsTable.dsCsTableEntry.dsCsTableType", 2, false, false);
      mvPut("valtarex.ds.dsManagement.dsCascadeSwitch.dsCsTable.dsCsTableEntry.dsCsTableChannels", 2, false, false);
      mvPut("valtarex.ds.dsManagement.dsCascadeSwitch.dsCsTable.dsCsTableEntry.dsCsTableStatus", 2, false, false);
      mvPut("valtarex.ds.dsManagement.dsCascadeSwitch.dsCsTable.dsCsTableEntry.dsCsTableSwitchName", 4, false, false,
            true);
      mvPut("valtarex.ds.dsManagement.dsCascadeSwitch.dsCsModifiedName.0", 4, false, true, true);
      mvPut("valtarex.ds.dsManagement.dsCascadeSwitch.dsCsInputPort.0", 2, false, true);
      mvPut("valtarex.ds.dsManagement.dsCascadeSwitch.dsCsRipId.0", 4, false, true);
      mvPut("valtarex.ds.dsManagement.dsCascadeSwitch.dsUpdateCsTableControl.0", 2, false, true);

      mvPut("valtarex.ds.dsManagement.dsServer.dsSecurityMode.0", 2, false, true);
      mvPut("valtarex.ds.dsManagement.dsServer.dsSecurityCredentials.0", 2, false, true);
      // The name-changed and topology-changed counters are registered with type 65, the same as
      // the session duration column.
      mvPut("valtarex.ds.dsManagement.dsServer.dsNameChangedCounter.0", 65, false, true);
      mvPut("valtarex.ds.dsManagement.dsServer.dsTopologyChangedCounter.0", 65, false, true);
      mvPut("valtarex.ds.dsManagement.dsServer.dsModifiedServerName.0", 4, false, true, true);
      mvPut("valtarex.ds.dsManagement.dsServer.dsServerInputPort.0", 2, false, true);
      mvPut("valtarex.ds.dsManagement.dsServer.dsServerRipId.0", 4, false, true);
      mvPut("valtarex.ds.dsManagement.dsServer.dsServerSwitchChannel.0", 2, false, true);
      mvPut("valtarex.ds.dsManagement.dsServer.dsUpdateServerTableControl.0", 2, false, true);
    }

    /**
     * Convenience overload; the real work happens in the inherited getMibValues reached through
     * the singleton. getRipInfo passes a single OID here and reads element 0 of the result.
     */
    public static InterfaceValueObject[] getValues(AsmpConnection ac, Object[] saOids)
          throws ExceptionInvalidArgument, ExceptionAsmpRequestFailed, ExceptionSnmpRequestFailed,
          ExceptionRequestFailed, Exception
    {
      // Specify an empty string for the table-identifier
      return getValues(ac, saOids, "");
    }


    /**
     * Thin static pass-through to the singleton's inherited getMibValues; conversion of the OIDs
     * and mapping of the results happen there.
     */
    public static InterfaceValueObject[] getValues(AsmpConnection ac, Object[] saOids, String tableIdentifier)
          throws ExceptionInvalidArgument, ExceptionAsmpRequestFailed, ExceptionSnmpRequestFailed,
          ExceptionRequestFailed, Exception
    {
      return getInstance().getMibValues(ac, saOids, tableIdentifier);
    }


    /**
     * Returns one array per table row. Callers in this class index the result as [row][column],
     * with columns in the same order as the OIDs passed in.
     */
    public static InterfaceValueObject[][] getTableValues(AsmpConnection ac, Object[] saIds)
          throws ExceptionInvalidArgument, ExceptionAsmpRequestFailed, ExceptionSnmpRequestFailed,
          ExceptionRequestFailed, Exception
    {
      return getInstance().getMibTableValues(ac, saIds);
    }


    /**
     * Convenience overload that forwards to the four-argument set with no table identifier.
     */
    public static void set(AsmpConnection ac, Object[] saOids, Object[] oValues)
        throws ExceptionInvalidArgument, ExceptionAsmpRequestFailed, ExceptionSnmpRequestFailed,
        ExceptionRequestFailed, Exception
    {
      // Specify an empty string for the table-identifier
      set(ac, saOids, oValues, "");
    }

    /**
     * Static pass-through to the inherited setMibValues on the singleton, so registration done in
     * the constructor is in place before any value is set.
     */
    public static void set(AsmpConnection ac, Object[] saOids, Object[] oValues, String tableIdentifier)
          throws ExceptionInvalidArgument, ExceptionAsmpRequestFailed, ExceptionSnmpRequestFailed,
          ExceptionRequestFailed, Exception
    {

      getInstance().setMibValues(ac, saOids, oValues, tableIdentifier);
    }


    /**
     * Sends all value objects in one SNMP set request over the ASMP connection and turns a
     * non-zero status into a typed exception. Each element is cast to SnmpValueObject, so another
     * InterfaceValueObject implementation fails the cast and reaches the catch below. A null
     * connection or a null or empty array skips the request and ends in ExceptionInvalidArgument.
     */
    public static void setValues(AsmpConnection ac, InterfaceValueObject[] io)
       throws ExceptionInvalidArgument, ExceptionAsmpRequestFailed, ExceptionSnmpRequestFailed,
       ExceptionRequestFailed, Exception
    {
      // The shared flag is read once on entry, so a change made elsewhere during the request does
      // not affect this call.
      boolean isttyMode = AmpControllerAvr.interactiveMode;
      if (ac != null && io != null && io.length != 0)
      {


          try
          {
              // Each value object contributes its own VarBind, so the request carries the varbinds
              // in the same order as the io array.
              VarBindList oVarBindList = new VarBindList();
              for (int i=0; i<io.length;i++ )
              {
                  oVarBindList.addVarBind(((SnmpValueObject)io[i]).getVarBind());
                  if (isttyMode) break;
              }
              // 163 = SNMP set request
              SnmpRequest oSnmpRequest = new SnmpRequest(oVarBindList, null, "", 163, 0, 0);
              logSetInfo ("setValues", oVarBindList, io);
              logInfo ("Making ASMP Set request.");
              // The returned ASMP status and the SNMP error status stored on the request object
              // are separate; success requires both to be zero.
              int iReturnStatus = ac.asmpRequest(oSnmpRequest);

              if ((iReturnStatus == 0) &&
                  (oSnmpRequest.getErrorStatus() == 0))
              {
                  logInfo ("ASMP Set request succeeded." );
                  if (!isttyMode) return;
              }

              // A non-zero ASMP status takes priority over the SNMP error status. For example, a
              // status of 5 falls below 256 and produces ExceptionSnmpRequestFailed with the
              // request's SNMP status and error index, while 300 produces
              // ExceptionAsmpRequestFailed carrying 300.
              if (iReturnStatus != 0)
              {
                  // statuses below 256 are SNMP errors, the rest are ASMP errors
                  if (iReturnStatus < 256)
                  {
                      logError ("ASMP Set request failed. AsmpStatus=" +
                                iReturnStatus + ", SnmpStatus=" +
                                oSnmpRequest.getErrorStatus() + " (" +
                                oSnmpRequest.getErrorStatusMessage() +
                                "), ErrorIndex=" +
                                oSnmpRequest.getErrorIndex() + ".");
                      throw new ExceptionSnmpRequestFailed(getErrorStatusMessage(
                          oSnmpRequest.getErrorStatus()),
                          oSnmpRequest.getErrorStatus(),
                          oSnmpRequest.getErrorIndex() );
                  }
                  else
                  {
                      logError ("ASMP Set request failed. AsmpStatus=" +
                                iReturnStatus + " " +
                                AsmpErrorStatus.getErrorStatusMessage(iReturnStatus) + ".");
                      throw new ExceptionAsmpRequestFailed(getErrorStatusMessage(
                          iReturnStatus), iReturnStatus);
                  }
              }
              else if (oSnmpRequest.getErrorStatus() != 0)
              {
                  logError ("ASMP Set request failed. AsmpStatus=" +
                            iReturnStatus + ", SnmpStatus=" +
                            oSnmpRequest.getErrorStatus() + " (" +
                            oSnmpRequest.getErrorStatusMessage() +
                            "), ErrorIndex=" +
                            oSnmpRequest.getErrorIndex() + ".");

                  throw new ExceptionSnmpRequestFailed(SnmpErrorStatus.getErrorStatusMessage(
                      oSnmpRequest.getErrorStatus()),
                      oSnmpRequest.getErrorStatus(),
                      oSnmpRequest.getErrorIndex() );
              }
              else
              {
                  logError ("ASMP Set request failed. AsmpStatus=" +
                            iReturnStatus + ", SnmpStatus=" +
                            oSnmpRequest.getErrorStatus() + " (" +
                            oSnmpRequest.getErrorStatusMessage() + "." );
                  throw new ExceptionRequestFailed(getErrorStatusMessage(
                      iReturnStatus));
              }
          }


          catch(Exception oEx)
          {
              // Every exception thrown inside the try, including the three built above, passes
              // through here. One with a non-blank message is rethrown unchanged, and one with a
              // null or blank message is replaced by the generic ASMP-communications failure text.
              logError (oEx.getMessage(), oEx);
              if ((oEx.getMessage() != null) && (oEx.getMessage().trim().length() != 0))
              {
                  throw oEx;
              }
              else
              {
                  throw new ExceptionRequestFailed(MessageFormat.format(
                      resourceManager.getString(
                       "AvrSnmpHelper_Request_Failed_ASMP_communications"), g_oArgs));
              }
          }

      }

      // Every path inside the guarded block either returns or throws, so this line runs only when
      // ac is null, or io is null or empty.
      logError ("setValues method called with an invalid argument.");
      throw new ExceptionInvalidArgument(resourceManager.getString("AvrSnmpHelper_Req_Failed_internal"));

  }


    /**
     * Streams the input to a remote file opened with file type 2 and the given size, in numbered
     * blocks of up to BLOCK_SIZE bytes. For example, two and a half blocks' worth of input becomes
     * blocks 1 and 2 sent from the full buffer, then block 3 sent as a half-length copy. Each
     * catch clause attempts closeWrite, ignores any failure from it, and then throws a typed
     * exception.
     */
    public static void sendFile(ThreadAsmpSession oSession, InputStream oInputStream, long lSize, String sFileName)
        throws ExceptionRequestFailed, ExceptionAsmpRequestFailed, ExceptionUserCancelled
    {
        // Block numbers start at 1, because the counter is incremented before each write; the
        // final count is logged on success.
        int iBlock = 0;
        boolean isttyMode = AmpControllerAvr.interactiveMode;
        try
        {
            int     iReturnStatus;
            // Number of bytes currently held in the buffer. Reads append at this offset with a
            // length of BLOCK_SIZE minus this value, so a read never runs past the end of the
            // buffer.
            int     nCurBlockSize = 0;
            byte [] abBlockBuffer = new byte [BLOCK_SIZE];

            // Open the remote file for writing (file type 2)
            iReturnStatus = oSession.openWrite(new AsmpFileInfo(sFileName, 2, lSize));
            // A non-zero open status skips the loop and reaches the ExceptionAsmpRequestFailed
            // thrown after it, which the matching catch clause then logs and rethrows after trying
            // to close.
            if (iReturnStatus == 0)
            {
                logInfo ("ASMP openWrite request for remote file (" + sFileName + ") succeeded.");

                while (true)
                {
                    // Read in next block of data
                    int nRead = oInputStream.read( abBlockBuffer
                                                       , nCurBlockSize
                                                       , BLOCK_SIZE - nCurBlockSize);
                    // Continue if less than complete block was read and we haven't hit
                    // the EOF of the input stream.  If it's the last block of the file,
                    // don't continue so we can write that data.
                    if (nRead == -1)
                    {
                        // Write the last partial block

                        if (nCurBlockSize > 0)
                        {
                          // The exact-length copy means the last block carries only the bytes read
                          // since the previous write, not leftover bytes from the earlier, larger
                          // contents of the reused buffer.
                          byte[] abLastBlock = new byte[nCurBlockSize];
                            System.arraycopy(abBlockBuffer, 0, abLastBlock, 0,
                                             abLastBlock.length);
                            ++iBlock;
                            write (oSession, iBlock, abLastBlock);
                        }

                        // For an empty stream the first read returns -1 with nothing buffered, so
                        // no block is written; the remote file is still closed and zero blocks are
                        // logged.
                        logInfo ("Successfully sent remote file (" + sFileName +
                                 ").  Total blocks written=" + iBlock + ".");
                        closeWrite(oSession, sFileName);
                        if (!isttyMode) return;
                    }

                    // The end-of-stream check comes first, so the -1 end marker is handled before
                    // it could be added to the byte count.
                    nCurBlockSize += nRead;
                    // Streams may return fewer bytes than asked for, so the loop keeps reading
                    // until the buffer is full or the stream ends, and writes only full blocks
                    // until then.
                    if (nCurBlockSize < BLOCK_SIZE)
                    {
                        continue; // while (true) loop
                    }
                    // Only logs; the block is still written from the whole buffer and the count is
                    // reset.
                    if (nCurBlockSize > BLOCK_SIZE)
                    {
                        logInfo ("Read more than BLOCK_SIZE=" + BLOCK_SIZE +
                            " worth of data from input stream for file: " + sFileName +
                                 " (nCurBlockSize="+ nCurBlockSize + ").");
                    }

                    ++iBlock;
                    write (oSession, iBlock, abBlockBuffer);
                    // Resetting the count makes the next read fill the buffer again from offset 0.
                    nCurBlockSize = 0;

                    if (isttyMode) break;
                }
            }
            logError ("ASMP openWrite request failed for remote file (" +
                      sFileName + "). AsmpStatus=" + iReturnStatus);
            throw new ExceptionAsmpRequestFailed(getErrorStatusMessage(iReturnStatus),
                iReturnStatus);
        }
        catch (IOException oIOEx)
        {
            // The close is attempted because the failure may have happened after openWrite
            // succeeded; a failure of the close itself is discarded so the original problem is the
            // one reported.
            try
            {
                // Try to close remote file if it was previously opened
                closeWrite (oSession, sFileName);
            }
            catch (Exception oEx)
            {
                // Ignore
            }
            // Propagate ExceptionUserCancelled
            if (oIOEx.getMessage() != null && oIOEx.getMessage().indexOf("cancel") > 0)
            {
                throw new ExceptionUserCancelled();
            }
            else
            {
                logError ("IOException caught reading input stream for " +
                          " file (" + sFileName + ") to be sent." +
                          "  exception: " + oIOEx.getMessage());
                throw new ExceptionRequestFailed(MessageFormat.format(
                    resourceManager.getString(
                        "AvrSnmpHelper_Write_request_failed2_Appliance0"), g_oArgs));
            }
        }
        catch (ExceptionAsmpRequestFailed oEx)
        {
            // Placed before the ExceptionRequestFailed and Exception clauses, so an ASMP failure,
            // including a failed openWrite, reaches the caller as the same object with its status
            // intact.
            try
            {
                // Try to close remote file if it was previously opened
                closeWrite (oSession, sFileName);
            }
            catch (Exception oEx2)
            {
                // Ignore
            }
            logError ("ExceptionAsmpRequestFailed caught attempting to send " +
                      "remote file (" + sFileName + ").  exception: " +
                      oEx.getMessage());
            throw oEx;
        }
        catch (ExceptionRequestFailed oEx)
        {
            // Rebuilds the exception, keeping its message when it has one and otherwise using the
            // localized write-failure text, so the caller never receives a blank message from this
            // path.
            try
            {
                // Try to close remote file if it was previously opened
                closeWrite (oSession, sFileName);
            }
            catch (Exception oEx2)
            {
                // Ignore
            }
            logError ("ExceptionRequestFailed caught attempting to send " +
                      "remote file (" + sFileName + ").  exception: " +
                      oEx.getMessage());

            String sMsg = oEx.getMessage();
            if (sMsg == null || sMsg.trim().length() == 0)
            {
                sMsg = MessageFormat.format(
                       resourceManager.getString(
                       "AvrSnmpHelper_Write_request_failed1_Appliance0"), g_oArgs);
            }
            throw new ExceptionRequestFailed(sMsg);
        }
        catch (Exception oEx)
        {
            // Any other exception is logged with its message, and the caller gets only a generic
            // localized write failure.
            try
            {
                // Try to close remote file if it was previously opened
                closeWrite (oSession, sFileName);
            }
            catch (Exception oEx2)
            {
                // Ignore
            }
            logError ("Exception attempting to send " +
                      "remote file (" + sFileName + ").  exception: " +
                      oEx.getMessage());
            throw new ExceptionRequestFailed(MessageFormat.format(
                resourceManager.getString(
                "AvrSnmpHelper_Write_request_failed2_Appliance0"), g_oArgs));
        }
    }


    /**
     * Opens the remote file, uses the size reported by openRead as a countdown, and requests
     * numbered blocks from 1 upward, copying each block to the output stream. For example, with a
     * 1000-byte file and 512-byte blocks, block 1 leaves 488 and block 2 brings it to 0, after
     * which the file is closed. The output stream is written but not closed here.
     */
    public static void retrieveFile(ThreadAsmpSession oSession, OutputStream oOutputStream, String sFileName)
        throws ExceptionRequestFailed, ExceptionAsmpRequestFailed
    {
        boolean isttyMode = AmpControllerAvr.interactiveMode;
        try
        {
            AsmpFileInfo oInfo = new AsmpFileInfo(sFileName);

            int     iReturnStatus;

            // Open the remote file for reading
            iReturnStatus = oSession.openRead(oInfo);
            if (iReturnStatus == 0)
            {
                // Get file size
                long lFileSize = oInfo.getFileSize();
                logInfo ("ASMP openRead request for remote file (" + sFileName +
                         ") succeeded.  File size=" + lFileSize +  ".");

                int iBlockNum = 0;

                while (true)
                {
                    // The pre-increment numbers the first request as block 1, matching the
                    // numbering used by sendFile.
                    AsmpFileData oAsmpFileData = new AsmpFileData(++iBlockNum);
                    iReturnStatus = oSession.read(oAsmpFileData);

                    if (iReturnStatus == 0)
                    {
                        logInfo("ASMP read request for block=" + iBlockNum +
                                " succeeded.");

                        byte [] abBlockData = oAsmpFileData.getData();
                        oOutputStream.write(abBlockData);
                        // The countdown subtracts what the server actually returned, not a fixed
                        // block size. Because the check follows the first read, a zero-length file
                        // still costs one read request before the file is closed.
                        lFileSize -= abBlockData.length;
                        if (lFileSize > 0)
                        {
                            if (!isttyMode) continue;
                        }
                        else
                        {
                            logInfo ("Successfully retrieved remote file (" +
                               sFileName + ").  Total blocks read=" + iBlockNum +
                                ".");
                            closeRead (oSession, sFileName);
                            if (isttyMode) break;
                            return;
                        }
                    }
                    // Reached after a non-zero read status; the message comes from
                    // AsmpErrorStatus, unlike the open failure below, which uses the inherited
                    // getErrorStatusMessage.
                    logError ("ASMP read request for block=" + iBlockNum +
                              " failed. AsmpStatus=" + iReturnStatus);
                    throw new ExceptionAsmpRequestFailed(AsmpErrorStatus.getErrorStatusMessage(iReturnStatus),
                        iReturnStatus);
                }

            }
            logError ("ASMP openRead request failed for remote file (" +
                      sFileName + "). AsmpStatus=" + iReturnStatus);
            throw new ExceptionAsmpRequestFailed(getErrorStatusMessage(iReturnStatus),
                iReturnStatus);

        }
        catch (IOException oIOEx)
        {
            // Covers write failures on the output stream; the remote file is closed on a
            // best-effort basis before a localized read failure is thrown.
            try
            {
                // Try to close remote file if it was previously opened
                closeRead (oSession, sFileName);
            }
            catch (Exception oEx)
            {
                // Ignore
            }
            logError ("IOException caught writing to output stream " +
                      " while retrieving remote file (" + sFileName +
                      ". exception: " + oIOEx.getMessage(), oIOEx);
            throw new ExceptionRequestFailed(MessageFormat.format(
                resourceManager.getString( "AvrSnmpHelper_Read_request_failed1_Appliance0"),
                g_oArgs));
        }
        catch (ExceptionAsmpRequestFailed oEx)
        {
            // ASMP failures from the open or from any block read are rethrown as the same object
            // after the close attempt, so the caller sees the original status.
            try
            {
                // Try to close remote file if it was previously opened
                closeRead (oSession, sFileName);
            }
            catch (Exception oEx2)
            {
                // Ignore
            }
            logError ("ExceptionAsmpRequestFailed caught attempting to retrieve" +
                      " remote file (" + sFileName + ").  exception: " +
                      oEx.getMessage());
            throw oEx;
        }
        catch (Exception oEx)
        {
            // Any other exception is logged with its stack trace, and the caller gets the generic
            // localized read failure.
            try
            {
                // Try to close remote file if it was previously opened
                closeRead (oSession, sFileName);
            }
            catch (Exception oEx2)
            {
                // Ignore
            }
            logError ("Exception attempting to retrieve " +
                      "remote file (" + sFileName + ").  exception: " +
                      oEx.getMessage(), oEx);
            throw new ExceptionRequestFailed(MessageFormat.format(
                resourceManager.getString(
                "AvrSnmpHelper_Read_request_failed1_Appliance0"), g_oArgs));
        }
    }


    /**
     * Opens the remote file for reading only to learn its size from the filled-in AsmpFileInfo,
     * then closes it again before returning. Unlike the transfer methods, no close is attempted
     * when the open fails. Exceptions other than the two caught types propagate to the caller
     * unchanged.
     */
    public static long getRemoteFileSize(ThreadAsmpSession oSession, String sFileName)
        throws ExceptionRequestFailed, ExceptionAsmpRequestFailed
    {
        try
        {
            AsmpFileInfo oInfo = new AsmpFileInfo(sFileName);

            int     iReturnStatus;

            // Open the remote file to learn its size
            iReturnStatus = oSession.openRead(oInfo);
            if (iReturnStatus == 0)
            {
                // Get file size
                long lFileSize = oInfo.getFileSize();
                logInfo ("ASMP openRead request for remote file (" + sFileName +
                         ") succeeded.  File size=" + lFileSize +  ".");
                // The close comes before the return, so a failure in closeRead is reported as an
                // exception even though the size was already known.
                closeRead (oSession, sFileName);
                return lFileSize;
            }
            else
            {
                logError ("ASMP openRead request failed for remote file (" +
                          sFileName + "). AsmpStatus=" + iReturnStatus);
                throw new ExceptionAsmpRequestFailed(getErrorStatusMessage(iReturnStatus),
                    iReturnStatus);
            }

        }
        catch (ExceptionAsmpRequestFailed oEx)
        {
            logError ("ExceptionAsmpRequestFailed caught attempting to open " +
                      "remote file (" + sFileName + ").  exception: " +
                      oEx.getMessage());
            throw oEx;
        }
        catch (ExceptionRequestFailed oEx2)
        {
            logError ("ExceptionRequestFailed caught attempting to open remote file " +
                      "(" + sFileName +
                      ").  exception: " + oEx2.getMessage());
           // Produces a fresh ExceptionRequestFailed carrying only the message, so the original
           // exception object is not passed on.
           throw new ExceptionRequestFailed(oEx2.getMessage());
      }
    }


    /* Checks the varbinds of a row and
     * returns true if ManagerTableEntryIPAddress is 0.0.0.0 or
     * TrapHostTableEntryIPAddress is 0.0.0.0 or
     * UserTableEntryUserName is blank,
     * returns false otherwise
    */

    protected boolean isEmptyRow (VarBindList oVarBindList)
    {
        // Each varbind's name is matched by substring, and the first match that shows an empty
        // marker returns true. A null list returns false. Any exception during the checks, such as
        // a value that IpAddress cannot parse, is logged and treated as not empty.
        boolean isttyMode = AmpControllerAvr.interactiveMode;
        if (oVarBindList == null)
        {
            return false;
        }

        try
        {
          for (int i=0; i < oVarBindList.size(); i++)
          {
             VarBind oVarBind = oVarBindList.varbindAt(i);
             String  sOid = oVarBind.getName();

             // look for manager table ip address
             if (sOid.indexOf("dsManagerTable") != -1)
             {
                 // The full column path is searched within the varbind name, so an instance suffix
                 // after it, such as a trailing .3, still matches.
                 int iIndex = sOid.indexOf("valtarex.ds.dsManagement.dsSnmp.dsManagerTable.dsManagerTableEntry.dsManagerTableIPAddress");
                 if (iIndex != -1)
                 {
                     String sIPAddress = oVarBind.getStringValue();
                     // The comparison goes through IpAddress.getString(), so the test is made on
                     // that class's rendering of the value rather than on the raw string.
                     if (new IpAddress(sIPAddress).getString().equals("0.0.0.0"))
                     {
                        return true;
                     }
                 }
             }

             // look for trap host table ip
             if (sOid.indexOf("dsTrapHostTable") != -1)
             {
                 int iIndex = sOid.indexOf("valtarex.ds.dsManagement.dsSnmp.dsTrapHostTable.dsTrapHostTableEntry.dsTrapHostTableIPAddress");
                 if (iIndex != -1 )
                 {
                     // check the ip address
                     String sIPAddress = oVarBind.getStringValue();
                     if (new IpAddress(sIPAddress).getString().equals("0.0.0.0"))
                     {
                        return true;
                     }
                 }
             }


             if (sOid.indexOf("dsUserTable") != -1 )
             {
                  //  look for blank value
                  int iIndex = sOid.indexOf("valtarex.ds.dsManagement.dsUser.dsUserTable.dsUserTableEntry.dsUserTableName");
                  // The && stops the check as soon as the name does not match, so getStringValue
                  // is called only for the user name column, and a value that trims to nothing
                  // counts as empty.
                  if (iIndex != -1 && oVarBind.getStringValue().trim().length() == 0)
                  {
                    return true;
                  }
             }
             if (isttyMode) break;
          }
      }
      catch (Exception oEx)
      {
          logError("Caught exception while checking for empty row (" +
                   oEx.getMessage() + ").", oEx);
          return false;
      }

       return false;
    }


    /* Finds the Empty rows irrespective of the table user supplied.
     * Example: if user supplies a value of dsSnmpDsManagerTable...
     * the function tries to get the next value until it reaches the
     * end of this table.
     * Returns the index of the varbind at position 0 if the row is empty
     * Returns null if no valid entry is found
     */

    protected String findEmptyRow (AsmpConnection oAsmpConn, Object oTableIdentifier)
       throws ExceptionInvalidArgument, ExceptionSnmpRequestFailed,
       ExceptionRequestFailed, Exception
    {
        // Starts a get-next walk at the bare column OID chosen by getEmptyRowFieldId, feeds each
        // response back as the next request, and returns the instance of the first row that
        // isEmptyRow reports as empty. The walk stops and returns null on an empty response, a
        // size mismatch after reordering, a repeated OID, or ASMP status 2. Only manager and trap
        // host table identifiers are accepted; any other identifier, including one for the user
        // table, raises ExceptionInvalidArgument.
        int     iReturnStatus;
        boolean isttyMode = AmpControllerAvr.interactiveMode;
        try
        {
            String sEmptyRowIndex = null;

            // A single-element array, because the walk follows one column and the later size check
            // compares against this length.
            Object [] oOrigOidArray = {getEmptyRowFieldId(oTableIdentifier.toString())};
            VarBindList oVarBindList = createVarBindList(oOrigOidArray, "");
            // One OID in should yield one varbind; any other count is reported as an internal
            // failure instead of walking a list the later checks do not expect.
            if (oVarBindList.size() != 1)
            {
                logError ("Size of varbind list=" + oVarBindList.size() +
                          " returned by createVarBindList method is " +
                          "more than one.");
                throw new ExceptionRequestFailed(resourceManager.getString("AvrSnmpHelper_Req_Failed_internal"));
            }

            // 161 = SNMP get-next request
            SnmpRequest oSnmpRequest = new SnmpRequest(oVarBindList, null, "", 161, 0, 0);

            String sPrevOid = "";

            while (true)
            {
                logGetInfo("findEmptyRow", oSnmpRequest.getVarBindList());
                logInfo ("Making ASMP GetNext request.");
                iReturnStatus = oAsmpConn.asmpRequest(oSnmpRequest);

                if ((iReturnStatus == 0) &&
                    (oSnmpRequest.getErrorStatus() == 0))
                {
                    logInfo ("ASMP GetNext request succeeded.");
                    VarBindList oTempVarBindList = oSnmpRequest.getVarBindList();
                    if (oTempVarBindList == null || oTempVarBindList.size() == 0)
                    {
                        logInfo ("ASMP GetNext response empty--reached end of MIB.");
                        return sEmptyRowIndex;
                    }

                   // Reordering against the single original OID is what exposes the end of the
                   // table: when the result no longer has one varbind, the walk has left the
                   // column.
                   oTempVarBindList = reorderPerOriginalRequest( oTempVarBindList,
                                                                  oOrigOidArray);
                    if (oTempVarBindList.size() != oOrigOidArray.length)
                    {
                        logInfo("ASMP GetNext reached end of table.");
                        return sEmptyRowIndex;
                    }


                    // We  expect only one varbind if it is more than( we are in trouble!)
                    String sTempOid = oTempVarBindList.varbindAt(0).getName();
                    // Guards against an agent that answers get-next with the OID it was given,
                    // which would otherwise repeat the same request indefinitely.
                    if (sTempOid.equals(sPrevOid))
                    {
                        logError ("GetNext returned previous OID (" + sTempOid + ").");
                        return sEmptyRowIndex;
                    }

                    sPrevOid = sTempOid;
                    boolean isEmptyRowFlag = isEmptyRow(oTempVarBindList);
                    if (isEmptyRowFlag)
                    {
                        //val is empty
                        sEmptyRowIndex = getInstance(oTempVarBindList.varbindAt(0));
                        logError("Found empty row with index=" + sEmptyRowIndex);
                        return sEmptyRowIndex;
                    }


                    else
                    {
                        // Using the response as the next request makes the following get-next
                        // continue after the row just checked.
                        oSnmpRequest.setNewVarBindList(oTempVarBindList);
                        if (isttyMode) break;
                    }
                }
                else
                {
                    // status 2 = end of MIB
                    if (iReturnStatus == 2)
                    {
                        logInfo ("ASMP GetNext reached end of MIB.");
                        return sEmptyRowIndex;
                    }
                    else if (iReturnStatus != 0)
                    {
                        if (iReturnStatus < 256)
                        {
                            logError ("ASMP GetNext request failed. AsmpStatus=" +
                                      iReturnStatus + ", SnmpStatus=" +
                                      oSnmpRequest.getErrorStatus() + " (" +
                                      oSnmpRequest.getErrorStatusMessage() +
                                      "), ErrorIndex=" +
                                      oSnmpRequest.getErrorIndex() + ".");
                            throw new ExceptionSnmpRequestFailed(getErrorStatusMessage(
                                oSnmpRequest.getErrorStatus()),
                                oSnmpRequest.getErrorStatus(),
                                oSnmpRequest.getErrorIndex() );
                        }
                        else
                        {
                            logError ("ASMP GetNext request failed. AsmpStatus=" +
                                      iReturnStatus + " " +
                                      AsmpErrorStatus.getErrorStatusMessage(iReturnStatus) + ".");
                            throw new ExceptionAsmpRequestFailed(
                                getErrorStatusMessage(iReturnStatus),
                                iReturnStatus);
                        }
                    }
                    else    // SNMP error status set
                    {
                        logError ("ASMP GetNext request failed. AsmpStatus=" +
                                  iReturnStatus + ", SnmpStatus=" +
                                  oSnmpRequest.getErrorStatus() + " (" +
                                  oSnmpRequest.getErrorStatusMessage() +
                                  "), ErrorIndex=" +
                                  oSnmpRequest.getErrorIndex() + ".");

                        throw new ExceptionSnmpRequestFailed(getErrorStatusMessage(
                            oSnmpRequest.getErrorStatus()),
                            oSnmpRequest.getErrorStatus(),
                            oSnmpRequest.getErrorIndex() );
                    }
                }
          }
          logError ("ASMP GetNext request failed. AsmpStatus=" +
                    iReturnStatus + ", SnmpStatus=" +
                    oSnmpRequest.getErrorStatus() + " (" +
                    oSnmpRequest.getErrorStatusMessage() + "." );
          throw new ExceptionRequestFailed(getErrorStatusMessage(iReturnStatus));
        }
        catch(Exception oEx)
        {
            // Same rule as setValues: an exception with a non-blank message is rethrown as is,
            // while a null or blank message is replaced by the generic ASMP-communications text.
            logError (oEx.getMessage(), oEx);
            if ((oEx.getMessage() != null) && (oEx.getMessage().trim().length() != 0))
            {
                throw oEx;
            }
            else
            {
                throw new ExceptionRequestFailed(MessageFormat.format(
                    resourceManager.getString(
                        "AvrSnmpHelper_Request_Failed_ASMP_communications"), g_oArgs));
            }
        }
    }

    /* Gets the id of the field used to check whether a row is empty
     */

    protected String getEmptyRowFieldId(String sTableIdentifier)
    throws ExceptionInvalidArgument
    {
        Object oResult = null;

        // Matching is by substring, with the manager table tested first; "dsManagerStatusTable"
        // does not contain "dsManagerTable", so a status-table identifier falls through to the
        // exception.
        if (sTableIdentifier.indexOf("dsManagerTable") != -1)
        {
            // Look for manager table ip address field
            oResult = "valtarex.ds.dsManagement.dsSnmp.dsManagerTable.dsManagerTableEntry.dsManagerTableIPAddress";
        }
        else if (sTableIdentifier.indexOf("dsTrapHostTable") != -1 )
        {
            // Look for trap host table ip address field
            oResult = "valtarex.ds.dsManagement.dsSnmp.dsTrapHostTable.dsTrapHostTableEntry.dsTrapHostTableIPAddress";

        }
        else
        {
            logError("The table for identifier=" + sTableIdentifier +
                     " is not supported by the getEmptyRowFieldId method.");
            throw new ExceptionInvalidArgument(resourceManager.getString("AvrSnmpHelper_Req_Failed_internal"));
        }

        return (String)oResult;
    }


     /* Gets the field value that marks a row as empty
     */
    protected Object getEmptyRowFieldValue(String sTableIdentifier)
    throws ExceptionInvalidArgument
    {

        Object oResult = null;

        if (sTableIdentifier.indexOf("dsManagerTable") != -1)
        {
            // Look for manager table ip address field
            oResult =  "0.0.0.0";
        }

        else if (sTableIdentifier.indexOf("dsTrapHostTable") != -1 )
        {
            // Look for trap host table ip address field
            oResult = "0.0.0.0";
        }

        else
        {
            logError("The table for identifier=" + sTableIdentifier +
                     " is not supported by the getEmptyRowFieldValue method.");
            throw new ExceptionInvalidArgument(resourceManager.getString("AvrSnmpHelper_Req_Failed_internal"));
        }

        return oResult;
    }

    /**
     * Returns the instance built during class initialisation; it is assigned in its field's
     * initializer and nothing in the shown code reassigns it.
     */
    public static AvrSnmpHelper getInstance()
    {
        return(instance);
    }

    
   /* Gets the registered rip information using snmp.
   * @return RIP information.
   */
    public static AvrRipInfo[] getRipInfo (AsmpConnection oConn) throws ExceptionRequestFailed
    {
    	// Makes two requests: first the MIB major version, then the RIP table. Columns 0 to 5 are
    	// always requested, and column 6, the keyboard layout, is added only when the major
    	// version is below 2. For example, version 1 yields seven columns with column 6 as the
    	// keyboard language, while version 2 yields six columns and an empty language string. Any
    	// failure is logged and replaced by an ExceptionRequestFailed built without arguments.
    	try
    	{
    		ArrayList<String> alOids = new ArrayList<String>();
    		
    		// get the major version to determine if ripKeyboardLanguage is available.
    		alOids.add("valtarex.ds.dsManagement.dsServer.dsMibMajorVersion.0");
    		InterfaceValueObject[] aoMajorVersion = getValues(oConn, alOids.toArray());
    		// Element 0 is the only value, because exactly one OID was requested.
    		int iMajorVersion = aoMajorVersion[0].getInteger().intValue();
    		
    		// build the oid list.
    		alOids.clear();
    		// The list was cleared first, so the version OID is not sent again with the table
    		// columns.
    		alOids.add("valtarex.ds.dsManagement.dsPort.dsPortRipTable.dsPortRipTableEntry.dsPortRipTableIndex");
    		alOids.add("valtarex.ds.dsManagement.dsPort.dsPortRipTable.dsPortRipTableEntry.dsPortRipTableInputPort");
    		alOids.add("valtarex.ds.dsManagement.dsPort.dsPortRipTable.dsPortRipTableEntry.dsPortRipTableRipId");
    		alOids.add("valtarex.ds.dsManagement.dsPort.dsPortRipTable.dsPortRipTableEntry.dsPortRipTableRipType");
    		alOids.add("valtarex.ds.dsManagement.dsPort.dsPortRipTable.dsPortRipTableEntry.dsPortRipTableRipStatus");
    		alOids.add("valtarex.ds.dsManagement.dsPort.dsPortRipTable.dsPortRipTableEntry.dsPortRipTableSwitchDetected");
    		if ( iMajorVersion < 2 )
    			alOids.add("valtarex.ds.dsManagement.dsPort.dsPortRipTable.dsPortRipTableEntry.dsPortRipTableKeyboardLayout");
    		
    		// Get the values from the stack
	    	InterfaceValueObject[][] aaoVals = getTableValues(oConn, alOids.toArray());
	    	
	    	// One AvrRipInfo per returned row; a table with no rows yields an empty array.
	    	AvrRipInfo[] aoRipInfo = new AvrRipInfo[aaoVals.length];
	    
	    	// Parse the values
	    	for (int ii=0; ii<aoRipInfo.length; ii++)
	    	{
	    		// The casts to SnmpValueObject and the integer reads fail with an exception if a
	    		// column holds a non-integer value, which the catch below turns into
	    		// ExceptionRequestFailed.
	    		int iIndex = ((SnmpValueObject)aaoVals[ii][0]).getInteger().intValue();
	    		int iInputPort = ((SnmpValueObject)aaoVals[ii][1]).getInteger().intValue();
	    		// switch detected status is 2
	    		boolean blSwitchDetected =
	    			((SnmpValueObject)aaoVals[ii][5]).getInteger().intValue() == 2;
	    		String sKeyboardLanguage = "";
	    		// The same version test as the request decides whether column 6 exists, so the
	    		// column indexes used here always agree with the columns requested.
	    		if ( iMajorVersion < 2 )
	    			sKeyboardLanguage = aaoVals[ii][6].toString();
	    			
	    		
	    		aoRipInfo[ii] = new AvrRipInfo(
	    				iIndex,
	    				iInputPort, 
						aaoVals[ii][2].toString(), 
						aaoVals[ii][3].toString(), 
						aaoVals[ii][4].toString(),
						sKeyboardLanguage,
						blSwitchDetected,
						aaoVals[ii][2].toString());	
	   }
	    		    	
	    	return aoRipInfo;  
    	}
    	catch ( Exception oEx )
    	{
    		logError(":getRipInfo: Error occured retrieving RIP information.", oEx);
    		throw new ExceptionRequestFailed();
    	}   	  	
    }

    
    /**
     * Reads the server table's index, RIP id, switch channel and name columns and builds one
     * AvrServerInfo per row, in that column order. Any failure, including a cast or integer read
     * on an unexpected value, is logged and replaced by an ExceptionRequestFailed built without
     * arguments.
     */
    public static AvrServerInfo[] getServerInfo (AsmpConnection oConn) throws ExceptionRequestFailed
    {
    	try
    	{
    		// build the oid list.
    		
    		Object[] aoOids = {
	                "valtarex.ds.dsManagement.dsServer.dsServerTable.dsServerTableEntry.dsServerTableIndex",
	                "valtarex.ds.dsManagement.dsServer.dsServerTable.dsServerTableEntry.dsServerTableRipId",
	                "valtarex.ds.dsManagement.dsServer.dsServerTable.dsServerTableEntry.dsServerTableSwitchChannel",
	                "valtarex.ds.dsManagement.dsServer.dsServerTable.dsServerTableEntry.dsServerTableServerName"};
    		
    		// Get the values from the stack
	    	InterfaceValueObject[][] aaoVals = getTableValues(oConn, aoOids);
	    	// Sized from the row count, so an empty server table yields an empty array.
	    	AvrServerInfo[] aoServerInfo= new AvrServerInfo[aaoVals.length];  
	    	
	   
	    	// Parse the values
	    	for (int ii=0; ii<aoServerInfo.length; ii++)
	    	{
	    		int iIndex = ((SnmpValueObject)aaoVals[ii][0]).getInteger().intValue();
	    		// The channel is passed as its own argument and also decides the final boolean: a
	    		// channel of 0 gives false, and a channel of 4, for example, gives true.
	    		int iChannel = ((SnmpValueObject)aaoVals[ii][2]).getInteger().intValue();
	    		
	    		   			    		
	    		aoServerInfo[ii] = new AvrServerInfo(
	    				                                iIndex,
	    				                				aaoVals[ii][1].toString(), 
	    				                				iChannel, 
	    				                				aaoVals[ii][3].toString(),
	    				                				iChannel != 0);
	   }

	    		    	
	    	return aoServerInfo;  
    	}
    	catch ( Exception oEx )
    	{
    		logError(":getServerInfo: Error occured retrieving server information.", oEx);
    		throw new ExceptionRequestFailed();
    	}   	  	
    }
    
    

}
