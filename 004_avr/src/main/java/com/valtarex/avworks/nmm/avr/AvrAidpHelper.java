/*
 * Reads status values and table rows from a DS appliance over an AIDP session, using SNMP variable
 * bindings. The two table readers resolve the host, open a session and then loop. Each pass
 * requests one binding per column, checks the AIDP and SNMP error codes, and feeds the returned
 * names back as the next pass's request names. The loop stops when the index column's name leaves
 * the table or an error status of 2 comes back, and the decoded rows are returned in the order
 * read. The host-name status overload opens its own session and delegates to the session overload.
 */
package com.valtarex.avworks.nmm.avr;

import com.valtarex.avworks.nmm.common.MibEnum;
import com.valtarex.avworks.services.AVWorksBranding;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.util.ResourceManager;
import com.valtarex.protocols.aidp.AidpSession;
import com.valtarex.protocols.snmp.ExceptionUnknownMibName;
import com.valtarex.protocols.snmp.ExceptionVarBindIncompatibleSyntax;
import com.valtarex.protocols.snmp.Mib;
import com.valtarex.protocols.snmp.SnmpRequest;
import com.valtarex.protocols.snmp.VarBind;
import com.valtarex.protocols.snmp.VarBindList;

import java.net.InetAddress;
import java.text.MessageFormat;
import java.util.Vector;

/**
 * Low-level convenience helper routines for appliance communications.
 */
public class AvrAidpHelper implements InterfaceDsSnmpConstants
{
  /**
   * Prefix of every trace source in this class; each method appends ":methodName" to it where it
   * logs.
   */
  protected static String traceTag = "DS AIDP Helper";

  /**
   * Built once when the class loads and used as the {0} argument when MessageFormat fills in the
   * localized request-timed-out message.
   */
  private static Object[] applianceNameArgs =
    { AVWorksBranding.getApplianceName(true) };
  /**
   * Charset used to turn octet-string values such as RIP IDs, serial numbers and server names into
   * Java strings.
   */
  private static String charsetName = "UTF-8";

  /**
   * Bundle that holds the localized error text looked up by key in the status methods.
   */
  static ResourceManager resources =
    ResourceManager.getManager("com.valtarex.avworks.nmm.avr.Res");

  /**
   * Registration failure is only logged, so loading this class does not fail when a MIB class is
   * missing.
   */
  static
  {
    // make sure the SNMP helper is initialized before the MIBs are registered
    AvrSnmpHelper.initialize();
    try
    {
      Mib.register("com.valtarex.mibs.MibValtarexDs");
      Mib.register("com.valtarex.mibs.MibII");
    }
    catch (ClassNotFoundException ex)
    {
      Trace.logInfo("AvrAidpHelper:static initializer", "got ClassNotFoundException when trying to register mibs");
    }
  }

  /**
   * Private so the class is used only through its static methods.
   */
  private AvrAidpHelper()
  {
   }

  /**
   * Queries the specified appliance for Server Info data.
   * 
   * @param applianceName The name or IP address of the appliance to query.
   * 
   * @return An AvrServerInfo entry for each row of the server table.
   * 
   * @throws ExceptionRequestFailed If the appliance could not be queried.
   */
  public static AvrServerInfo[] getServerInfo(String applianceName)
    throws ExceptionRequestFailed
  {
    // Read once on entry, so a change to the controller flag during the walk has no effect on this
    // call.
    boolean interactiveMode = AmpControllerAvr.interactiveMode;
    try
    {
      // Accepts a host name or a literal address; an unknown host ends up in the catch below and
      // becomes an ExceptionRequestFailed.
      InetAddress address = (InetAddress.getByName(applianceName));
      AidpSession session = new AidpSession(address);
      Vector entriesVector = new Vector();

      // Every column name below is this entry prefix plus a column name. The walk starts from the
      // ".0" instance of each column.
      String tablePrefix = "valtarex.ds.dsManagement.dsServer.dsServerTable.dsServerTableEntry.";

      String index = new String(tablePrefix);
      index += "dsServerTableIndex.0";

      String ripId = new String(tablePrefix);
      ripId += "dsServerTableRipId.0";

      String switchChan = new String(tablePrefix);
      switchChan += "dsServerTableSwitchChannel.0";

      String servName = new String(tablePrefix);
      servName += "dsServerTableServerName.0";

      // Index column name without an instance suffix, used by stillOnTable to test whether the
      // walk has left the server table.
      String indexTable = new String(tablePrefix);
      indexTable += "dsServerTableIndex";

      boolean done = false;
      while (!done)
      {
        // A fresh set of four bindings is built on each pass from the names the previous response
        // returned, so each pass moves one row further along.
        VarBind varIndex = new VarBind(index);
        VarBind varRipId = new VarBind(ripId);
        VarBind varSwitchChan = new VarBind(switchChan);
        VarBind varServName = new VarBind(servName);

        VarBindList vbList = new VarBindList();
        vbList.addVarBind(varIndex);
        vbList.addVarBind(varRipId);
        vbList.addVarBind(varSwitchChan);
        vbList.addVarBind(varServName);

        // The request carries all four columns, so one round trip yields one complete row.
        SnmpRequest request = new SnmpRequest(vbList, null, "",
                                             161, 0, 0);
        int error = session.snmpRequest(request);
        // Either a transport error from the session or a nonzero SNMP error status counts as a
        // failed pass.
        if (error != 0 || request.getErrorStatus()
            != 0)
        {
          Trace.logInfo(traceTag + ":getServerInfo",
                        "Error requesting Server Info."
                        + "AIDP Error = " + error
                        + "SNMP Error = " + request.getErrorStatusMessage());
          // Status 2 ends the walk normally and keeps the rows collected so far. Any other status
          // fails the whole call.
          if (request.getErrorStatus() != 2)
          {
            throw new ExceptionRequestFailed();
          }
          else
          {
            done = true;
            continue;
          }
        }
        VarBindList vbl = request.getVarBindList();
        // The columns are read below by position 0 to 3, so the response must hold exactly as many
        // bindings as were sent.
        if (vbl.size() != 4)
        {
          Trace.logError(traceTag + ":getServerInfo",
                         "<INVALID NUMBER OF BINDINGS RETURNED>"
                         + " Number: " + Integer.toHexString(vbl.size()));
          throw new ExceptionRequestFailed();
        }
        // Table Index
        VarBind varTemp = vbl.varbindAt(0);
        // The returned index name becomes the next pass's request name and is also the value
        // checked against the table prefix.
        index = varTemp.getRelativeName();
        String indexValue = varTemp.getStringValue();
        Trace.logInfo(traceTag + ":getServerInfo",
                      "Table Index Name = " + index + " Value = " + indexValue);
        // For example, "...dsServerTableIndex.3" still starts with indexTable and the row is kept.
        // A name from any other column or subtree fails the test, and the walk ends without adding
        // that row.
        if (!stillOnTable(indexTable, index))
        {
          break;
        }

        // RIP ID
        varTemp = vbl.varbindAt(1);
        ripId = varTemp.getRelativeName();
        byte[] ripIdBuffer = varTemp.getOctetStringValue();
        // Decode the octet string with the configured charset.
        String ripIdValue;
        // A charset the JVM cannot find throws here, and the outer catch turns that into a request
        // failure.
        ripIdValue = new String(ripIdBuffer, charsetName);
        Trace.logInfo(traceTag + ":getServerInfo",
                      "RIP ID Name = " + ripId + " Value = " + ripIdValue);

        // Switch Connected
        varTemp = vbl.varbindAt(2);
        switchChan = varTemp.getRelativeName();
        String switchConnected = varTemp.getStringValue();
        Trace.logInfo(traceTag + ":getServerInfo",
                      "Switch Connected = " + switchChan
                      + " Value = " + switchConnected);

        // Server Name
        varTemp = vbl.varbindAt(3);
        servName = varTemp.getRelativeName();
        byte[] servNameBuffer = varTemp.getOctetStringValue();
        // Decode the octet string with the configured charset.
        String servNameValue;
        servNameValue = new String(servNameBuffer, charsetName);
        Trace.logInfo(traceTag + ":getServerInfo",
                      "Server Name = " + servName + " Value = "
                      + servNameValue);

        // A switch value of "0" means not connected, and any other value means connected. The same
        // string is also parsed as an integer just below.
        boolean connected = true;
        if (switchConnected.equals("0"))
        {
          connected = false;
        }
        // A non-numeric index or switch value throws NumberFormatException, which the outer catch
        // turns into a request failure.
        AvrServerInfo serverInfo = new AvrServerInfo(Integer.parseInt(
            indexValue), ripIdValue, Integer.parseInt(switchConnected),
            servNameValue, connected);
        entriesVector.add(serverInfo);
        vbList.removeVarBinds();
        if (interactiveMode)
        {
          Trace.logError(traceTag + ":getServerInfo",
                         "<INVALID NUMBER OF BINDINGS RETURNED>"
                         + " Number: " + Integer.toHexString(vbl.size()));
          throw new ExceptionRequestFailed();
        }
      }

      // If the first response has already left the table, the result is an empty array rather than
      // null.
      AvrServerInfo[] entriesArray = new AvrServerInfo[entriesVector.size()];
      entriesVector.copyInto(entriesArray);
      return entriesArray;
    }
    catch (Exception e)
    {
      // Every failure raised inside the try is caught here, including an ExceptionRequestFailed
      // thrown above. It is logged with its cause and replaced by a new ExceptionRequestFailed
      // that carries no message.
      Trace.logError(traceTag + ":getServerInfo",
                     "Error occured retrieving server information.", e);
      throw new ExceptionRequestFailed();
    }
  }

  /**
  * Queries the specified appliance for Rip Info info.
  *
  * @param applianceName The name or IP address of the appliance to query.
  *
  * @return An AvrRipInfo entry for each row of the RIP table.
  *
  * @throws ExceptionRequestFailed If the appliance could not be queried.
  */
  public static AvrRipInfo[] getRipInfo(String applianceName)
    throws ExceptionRequestFailed
  {
    // Read once on entry, as in getServerInfo.
    boolean interactiveMode = AmpControllerAvr.interactiveMode;
    try
    {
      InetAddress address;
      address = InetAddress.getByName(applianceName);
      AidpSession session = new AidpSession(address);
      Vector entriesVector = new Vector();

      // The walk uses the same pattern as getServerInfo but with six columns. The RIP type and
      // status columns hold numbers that are later mapped to enum names.
      String tablePrefix = "valtarex.ds.dsManagement.dsPort.dsPortRipTable.dsPortRipTableEntry.";

      String index = new String(tablePrefix);
      index += "dsPortRipTableIndex.0";

      String iPort = new String(tablePrefix);
      iPort += "dsPortRipTableInputPort.0";

      String ripId = new String(tablePrefix);
      ripId += "dsPortRipTableRipId.0";

      String ripType = new String(tablePrefix);
      ripType += "dsPortRipTableRipType.0";

      String ripStat = new String(tablePrefix);
      ripStat += "dsPortRipTableRipStatus.0";

      String switchDet = new String(tablePrefix);
      switchDet += "dsPortRipTableSwitchDetected.0";

      // Base names with no instance suffix. The index name is used for the end-of-table test, and
      // the type and status names are used to look up MIB enum labels.
      String indexTable = new String(tablePrefix);
      indexTable += "dsPortRipTableIndex";

      String ripTypeType = new String(tablePrefix);
      ripTypeType += "dsPortRipTableRipType";

      String ripStatusType = new String(tablePrefix);
      ripStatusType += "dsPortRipTableRipStatus";

      boolean done = false;
      while (!done)
      {
        VarBind varIndex = new VarBind(index);
        VarBind varIPort = new VarBind(iPort);
        VarBind varRipId = new VarBind(ripId);
        VarBind varRipType = new VarBind(ripType);
        VarBind varRipStat = new VarBind(ripStat);
        VarBind varSwitchDet = new VarBind(switchDet);

        VarBindList vbList = new VarBindList();
        vbList.addVarBind(varIndex);
        vbList.addVarBind(varIPort);
        vbList.addVarBind(varRipId);
        vbList.addVarBind(varRipType);
        vbList.addVarBind(varRipStat);
        vbList.addVarBind(varSwitchDet);

        SnmpRequest request = new SnmpRequest(vbList, null, "",
                                             161, 0, 0);
        int error = session.snmpRequest(request);
        if (error != 0 ||
            request.getErrorStatus() != 0)
        {
          Trace.logInfo(traceTag + ":getRipInfo",
                        "Error requesting Rip Info."
                        + "AIDP Error = " + error
                        + "SNMP Error = " + request.getErrorStatusMessage());
          // As in getServerInfo, status 2 ends the walk with the rows read so far, and any other
          // status fails the call.
          if (request.getErrorStatus() != 2)
          {
            throw new ExceptionRequestFailed();
          }
          else
          {
            done = true;
            continue;
          }
        }
        VarBindList vbl = request.getVarBindList();
        // The six bindings are read by position, so any other count is rejected.
        if (vbl.size() != 6)
        {
          Trace.logError(traceTag + ":getRipInfo",
                         "<INVALID NUMBER OF BINDINGS RETURNED>"
                         + " Number: " + Integer.toHexString(vbl.size()));
          throw new ExceptionRequestFailed();
        }
        // table index
        index = vbl.varbindAt(0).getRelativeName();
        String indexValue = vbl.varbindAt(0).getStringValue();
        Trace.logInfo(traceTag + ":getRipInfo",
                      "Table Index Name = " + index + " Value = " + indexValue);
        // The walk ends once the returned index name falls outside dsPortRipTableIndex.
        if (!stillOnTable(indexTable, index))
        {
          break;
        }
        //port number
        iPort = vbl.varbindAt(1).getRelativeName();
        // The input port is read as a MIB integer here, while the index, type and status are read
        // as strings and parsed later.
        int portNumber = vbl.varbindAt(1).getIntegerValue();
        Trace.logInfo(traceTag + ":getRipInfo",
                      "Input Port = " + iPort + "=" + portNumber);
        //serial number
        ripId = vbl.varbindAt(2).getRelativeName();
        byte[] ripIdBuffer = vbl.varbindAt(2).getOctetStringValue();
        // Decode the octet string with the configured charset.
        String serialNumber;
        serialNumber = new String(ripIdBuffer, charsetName);
        Trace.logInfo(traceTag + ":getRipInfo",
                      "RIP ID = " + ripId + "=" + serialNumber);
        // ripType
        ripType = vbl.varbindAt(3).getRelativeName();
        String ripTypeValue = vbl.varbindAt(3).getStringValue();
        Trace.logInfo(traceTag + ":getRipInfo",
                      "RIP Type = " + ripType + "=" + ripTypeValue);
        // ripStatus
        ripStat = vbl.varbindAt(4).getRelativeName();
        String ripStatusValue = vbl.varbindAt(4).getStringValue();
        Trace.logInfo(traceTag + ":getRipInfo",
                      "RIP Status = " + ripStat + "=" + ripStatusValue);
        // switch detected
        switchDet = vbl.varbindAt(5).getRelativeName();
        String switchDetectedValue = vbl.varbindAt(5).getStringValue();
        Trace.logInfo(traceTag + ":getRipInfo",
                      "Switch Detected = " + switchDet + "=" +
                      switchDetectedValue);
        // The numeric type and status strings are parsed and mapped through MibEnum to their enum
        // names for this column. A non-numeric value throws and fails the whole call.
        String conType = MibEnum.getEnumForValue(ripTypeType,
            Integer.parseInt(ripTypeValue));
        String desc = MibEnum.getEnumForValue(ripStatusType,
                                              Integer.parseInt(ripStatusValue));
        // monitorName is equivalent to serialNumber for Rips
        AvrRipInfo fooRipInfo = new AvrRipInfo(Integer.parseInt(indexValue),
            portNumber, serialNumber,
            conType, desc, "",
            !switchDetectedValue.equals("1"), serialNumber);
        entriesVector.add(fooRipInfo);
        vbList.removeVarBinds();
        if (interactiveMode)
        {
          Trace.logError(traceTag + ":getRipInfo",
                         "<INVALID NUMBER OF BINDINGS RETURNED>"
                         + " Number: " + Integer.toHexString(vbl.size()));
          throw new ExceptionRequestFailed();
        }
      }

      AvrRipInfo[] entriesArray = new AvrRipInfo[entriesVector.size()];
      entriesVector.copyInto(entriesArray);
      return entriesArray;
    }
    catch (Exception e)
    {
      Trace.logError(traceTag + ":getRipInfo",
                     "Error occured retrieving Rip information.", e);
      throw new ExceptionRequestFailed();
    }
  }

  /**
   * Queries the specified appliance for the dsServerStatus value in the ValtarexDs mib.
   * 
   * @param adb The AidpSession
   * 
   * @return The dsServerStatus value.
   * 
   * @throws ExceptionRequestFailed If the value could not be retrieved.
   */
  public static int getApplianceStatus(AidpSession adb)
    throws ExceptionRequestFailed
  {
    // Sends a single get for dsServerStatus.0 on a session the caller already opened.
    try
    {
      String fileCreateStatusStr = new String("valtarex.ds.dsManagement.dsServer.");
      fileCreateStatusStr += "dsServerStatus.0";
      VarBind dsServerStatus = new VarBind(fileCreateStatusStr);

      // A false return is turned into an exception so that it takes the same logging and
      // localized-message path as every other failure.
      boolean response = adb.snmpGet(dsServerStatus);
      if (response == false)
      {
        throw new Exception();
      }

      // A value whose syntax is not an integer throws here and also reaches the catch below.
      return dsServerStatus.getIntegerValue();
    }
    catch (Exception e)
    {
      Trace.logError(traceTag, "Exception while retrieving appliance status:" +
                     e.getMessage(), e);
      // Every failure is reported with the same localized request-timed-out text, with the branded
      // appliance name filled in for {0}.
      String errMsg = MessageFormat.format(
          resources.getString("AvrAidpHelper_ASMP_Request_timed_out_"),
          applianceNameArgs);
      throw new ExceptionRequestFailed(errMsg);
    }
  }

  /**
   * Queries the specified appliance for the dsServerStatus value in the ValtarexDs mib.
   * 
   * @param adb The AidpSession
   * @param aidpErrorInfo If not empty, receives the AIDP error code in its first element.
   * 
   * @return The dsServerStatus value, or -1 if the AIDP request failed.
   * 
   * @throws ExceptionRequestFailed If the MIB name is unknown or the value has
   * an incompatible syntax.
   */
  public static int getApplianceStatus(AidpSession adb, int[] aidpErrorInfo) throws
      Exception
  {
    // Only the AIDP error code decides between the value and -1; the request's SNMP error status
    // is not examined. Any exception other than the two caught below propagates unchanged, as the
    // throws Exception clause allows.
    try
    {
      VarBind requestVarBind = new VarBind("valtarex.ds.dsManagement.dsServer.dsServerStatus.0");
      VarBindList requestVarBindList = new VarBindList();
      requestVarBindList.addVarBind(requestVarBind);
      SnmpRequest request = new SnmpRequest(
          requestVarBindList,
          null, "",
          160, 0, 0);
      int error = adb.snmpRequest(request);
      // Callers that do not need the code can pass null or an empty array.
      if (aidpErrorInfo != null && aidpErrorInfo.length > 0)
      {
        aidpErrorInfo[0] = error;
      }
      VarBindList vbl = request.getVarBindList();

      // The binding is fetched even when the request failed. When error is nonzero the ternary
      // returns -1 without calling getIntegerValue.
      VarBind vb = vbl.varbindAt(0);

      return (error == 0 ? vb.getIntegerValue() : -1);
    }
    catch (ExceptionUnknownMibName e)
    {
      Trace.logError(traceTag, "Exception: " + e.getMessage(), e);
    }
    catch (ExceptionVarBindIncompatibleSyntax ex)
    {
      Trace.logError(traceTag, "Exception: " + ex.getMessage(), ex);
    }

    // Reached only after one of the two catches above, and reports both as the same localized
    // failure.
    String errMsg = MessageFormat.format(
          resources.getString("AvrAidpHelper_ASMP_Request_timed_out_"),
          applianceNameArgs);
    throw new ExceptionRequestFailed(errMsg);
    
  }

  /**
   * Queries the specified appliance for the dsServerStatus value in the ValtarexDs mib.
   * 
   * @param applianceName The appliance HostName
   * 
   * @return return dsServerStatus.
   * 
   * @throws ExceptionRequestFailed If the value could not be retrieved.
   */
  public static int getApplianceStatus(String applianceName)
    throws ExceptionRequestFailed
  {
    // Opens a session just for this one query and delegates to the session overload.
    try
    {
      InetAddress address = InetAddress.getByName(applianceName);
      AidpSession adb = new AidpSession(address);
      return getApplianceStatus(adb);
    }
    catch (ExceptionRequestFailed ex)
    {
      // Rethrown as-is so that the delegate's localized message is not wrapped a second time.
      throw ex;
    }
    catch (Throwable th)
    {
      // Anything else, such as an unknown host or a session that cannot be created, is logged and
      // turned into the same localized failure.
      Trace.logError(traceTag, "Exception: " + th.getMessage(), th);
      String errMsg = MessageFormat.format(
          resources.getString("AvrAidpHelper_ASMP_Request_timed_out_"),
          applianceNameArgs);
      throw new ExceptionRequestFailed(errMsg);
    }
  }

  /**
   * Plain prefix test: for example, search "a.b.Index" matches actual "a.b.Index.7", but not
   * "a.b.RipId.1".
   */
  private static boolean stillOnTable(String search, String actual)
  {
    if (actual.startsWith(search))
    {
      return true;
    }
    else
    {
      return false;
    }
  }
}
