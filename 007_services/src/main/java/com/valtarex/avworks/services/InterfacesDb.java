package com.valtarex.avworks.services;

import com.valtarex.lib.database.DBaseRequestQueryResults;
import com.valtarex.lib.database.DatabaseUtilities;
import com.valtarex.lib.database.DefaultTableDefinition;
import com.valtarex.lib.database.SqlCmd;
import com.valtarex.lib.database.TableDefinition;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.util.Vector;

/**
 * Stores the interface connections of appliances.
 */
public class InterfacesDb {

   protected static DefaultTableDefinition interfacesTable =
      new DefaultTableDefinition("INTERFACES");

   static {
      interfacesTable.addColumn("ID", "INTEGER", null, true);
      interfacesTable.addColumn("APPLIANCE_ID", "INTEGER", null);
      interfacesTable.addColumn("PORT_NUM", "INTEGER", null);
      interfacesTable.addColumn("NAME", "VARCHAR", null);
      interfacesTable.addColumn("CONN_TYPE", "INTEGER", null);
      interfacesTable.addColumn("CONN_ID", "INTEGER", null);
   }

   public static TableDefinition getTableDefinition() {
      return interfacesTable;
   }


   /**
    * Adds interface information into the database and sets its ID.
    * @param in_interfaceInfo InterfaceInfo object of interface to register.
    * @return INT : ID assigned to this interface.
    * @throws ExceptionRequestFailed I/O error has occurred
    */
   public static int add(InterfaceInfo in_interfaceInfo) throws ExceptionRequestFailed {
      if (in_interfaceInfo == null) {
         Trace.logError("InterfacesDb:add", "Invalid argument");
         throw new ExceptionRequestFailed();
      }

      Trace.logInfo("InterfacesDb:add", "Interface=" + in_interfaceInfo.getName());

      int nPrimaryKey = 1;
      try {
         // The next ID is one past the current highest, so the first attempt tries MAX(ID)+1; if
         // the lookup fails, the search starts at 1 and relies on the retry loop below.
         nPrimaryKey = getMaxID() + 1;
         Trace.logInfo("InterfacesDb:add", "Maximum Interface ID is " + nPrimaryKey);
      }
      catch (ExceptionRequestFailed exc) {
         Trace.logInfo("InterfacesDb:add", "NOTE: Unable to obtain max ID");
      }

      // Up to five consecutive keys are tried, so a key taken between reading MAX(ID) and
      // inserting does not fail the add at once. With a maximum of 7, keys 8 through 12 are
      // attempted in order.
      for (int nNewKey = nPrimaryKey; nNewKey < (nPrimaryKey + 5); nNewKey++) {
         StringBuffer sqlCmd = new StringBuffer();
         sqlCmd.append("INSERT INTO INTERFACES ");

         sqlCmd.append("( ");
         sqlCmd.append("ID, ");
         sqlCmd.append("APPLIANCE_ID, ");
         sqlCmd.append("PORT_NUM, ");
         sqlCmd.append("NAME, ");
         sqlCmd.append("CONN_TYPE, ");
         sqlCmd.append("CONN_ID ");
         sqlCmd.append(") ");

         sqlCmd.append("VALUES");
         sqlCmd.append("( ");
         sqlCmd.append(Integer.toString(nNewKey) + ", ");
         sqlCmd.append(Integer.toString(in_interfaceInfo.getApplianceID()) + ", ");
         sqlCmd.append(Integer.toString(in_interfaceInfo.getPortNum()) + ", ");
         // The name is passed through SqlCmd.quote because it is the only text value in the
         // statement; the other values are integers written directly.
         sqlCmd.append(SqlCmd.quote(in_interfaceInfo.getName()) + ", ");
         sqlCmd.append(Integer.toString(in_interfaceInfo.getConnType()) + ", ");
         sqlCmd.append(Integer.toString(in_interfaceInfo.getConnID()) + "  ");
         sqlCmd.append(");");
         Trace.logInfo("InterfacesDb:add", "Execute SQL=" + sqlCmd.toString());

         // Exactly one affected row means this key was stored; any other count moves on to the
         // next candidate key.
         if (DatabaseSession.executeUpdate(sqlCmd.toString()) == 1)
            return nNewKey;

         // When debugBreak is set, only the first candidate key is tried before reporting failure.
         if (AVWorksBranding.debugBreak)
            break;
      }

      // Reached when every candidate key in the window was rejected, or after the single attempt
      // allowed under debugBreak.
      Trace.logError("InterfacesDb:add", "ERROR : Exceeded maximum retries");
      throw new ExceptionRequestFailed();

   }


   /**
    * Adds interface information into the database and sets its ID.
    * @param in_nApplianceID INT ID of the appliance having this interface
    * @param in_sName   corresponding interface name, which must be unique from other interfaces
    *                                  already on this appliance
    * @return INT : ID assigned to this interface.
    * @throws ExceptionRequestFailed I/O error occurred
    */
   public static int add(int in_nApplianceID, String in_sName) throws ExceptionRequestFailed {
      if (in_sName == null) {
         Trace.logError("InterfacesDb:add", "Invalid argument");
         throw new ExceptionRequestFailed();
      }

      Trace.logInfo("InterfacesDb:add", "Interface=" + in_sName);
      // The port number, connection type and connection ID all default to 0, and the ID passed
      // here is ignored because add assigns its own.
      return add(new InterfaceInfo(0, in_nApplianceID, 0, in_sName, 0, 0));
   }


   /**
    * Adds interface information into the database and sets its ID.
    * @param in_nApplianceID INT ID of the appliance having this interface
    * @param in_sName   corresponding interface name, which must be unique from other interfaces
    *                                  already on this appliance
    * @param in_nPortNum INT of the port of the appliance that this interface is connected to.
    * @return INT : ID assigned to this interface.
    * @throws ExceptionRequestFailed I/O error occurred.
    */
   public static int add(int in_nApplianceID,
                         String in_sName,
                         int in_nPortNum) throws ExceptionRequestFailed {
      if (in_sName == null) {
         Trace.logError("InterfacesDb:add", "Invalid argument");
         throw new ExceptionRequestFailed();
      }

      Trace.logInfo("InterfacesDb:add", "Interface=" + in_sName);
      // Connection type and connection ID default to 0; the ID is assigned by add.
      return add(new InterfaceInfo(0, in_nApplianceID, in_nPortNum, in_sName, 0, 0));
   }


   /**
    * @return INT : number of interfaces in the database.
    * @throws ExceptionRequestFailed I/O error occurred (db error).
    */
   public static int getCount() throws ExceptionRequestFailed {

      // The session is closed right after one result row is fetched, since an aggregate query
      // returns at most a single row.
      int nSession = DatabaseSession.executeQuery("SELECT COUNT(ID) FROM INTERFACES");
      DBaseRequestQueryResults results = DatabaseSession.getQueryResults(nSession, 1);
      DatabaseSession.closeQuery(nSession);

      // Anything other than one row is treated as a database error rather than a count of zero.
      if (results.getRowCount() != 1) {
         Trace.logError("InterfacesDb:getCount", "Unable to read maximum interface ID");
         throw new ExceptionRequestFailed();
      }

      results.nextRow();
      return results.getInt(1);
   }


   /**
    * @return INT : highest ID among the interfaces
    * @throws ExceptionRequestFailed I/O error occurred (db error).
    */
   public static int getMaxID() throws ExceptionRequestFailed {
      // The session is closed after fetching one row; MAX(ID) yields a single row even when the
      // table is empty.
      int nSession = DatabaseSession.executeQuery("SELECT MAX(ID) FROM INTERFACES");
      DBaseRequestQueryResults results = DatabaseSession.getQueryResults(nSession, 1);
      DatabaseSession.closeQuery(nSession);
      if (results.getRowCount() != 1)
         throw new ExceptionRequestFailed();

      results.nextRow();
      return results.getInt(1);
   }


   /**
    * Deletes interface info from the Interface database table.
    * @param in_anID array of ints with the IDs of interfaces to delete
    * @return boolean : true,if one or more interfaces deleted,false, if none were deleted
    */
   public static boolean delete(int[] in_anID) {

      String sSqlCmd = "DELETE FROM INTERFACES WHERE ID IN ( ";

      // Builds a comma separated ID list and closes the parenthesis after the last element, so ids
      // {3, 8} produce "IN ( 3, 8);".
      for (int nIndex = 0; nIndex < in_anID.length; nIndex++) {
         int nID = in_anID[nIndex];
         sSqlCmd = sSqlCmd + Integer.toString(nID);
         if (nIndex == in_anID.length - 1) {
            sSqlCmd = sSqlCmd + ");";
         }
         else {
            sSqlCmd = sSqlCmd + ", ";
         }
         // Under debugBreak only the first ID is appended.
         if (AVWorksBranding.debugBreak)
            break;
      }

      // Any failure is reported as false instead of being thrown, so callers cannot tell a
      // database error from nothing being deleted.
      try {
         return (DatabaseSession.executeUpdate(sSqlCmd) > 0);
      }
      catch (Exception ex) {
         return false;
      }
   }


   /**
    * Updates interface info for interface with given ID.
    * @param interfaceinfo  InterfaceInfo object with new data for the interface with matching ID.
    * @throws ExceptionRequestFailed I/O error ocurred (db error).
    */
   public static void modify(InterfaceInfo interfaceinfo) throws ExceptionRequestFailed {
      Trace.logInfo("InterfacesDb:modify", "ID =" + interfaceinfo.getID());
      Trace.logInfo("InterfacesDb:modify", "Name=" + interfaceinfo.getName());

      if (interfaceinfo == null) {
         Trace.logError("InterfacesDb:add", "Invalid argument");
         throw new ExceptionRequestFailed();
      }

      StringBuffer sqlCmd = new StringBuffer();
      sqlCmd.append("UPDATE INTERFACES SET ");
      sqlCmd.append("APPLIANCE_ID=" + Integer.toString(interfaceinfo.getApplianceID()) + ", ");
      sqlCmd.append("PORT_NUM=" + Integer.toString(interfaceinfo.getPortNum()) + ", ");
      sqlCmd.append("NAME=" + SqlCmd.quote(interfaceinfo.getName()) + ", ");
      sqlCmd.append("CONN_TYPE=" + Integer.toString(interfaceinfo.getConnType()) + ", ");
      sqlCmd.append("CONN_ID=" + Integer.toString(interfaceinfo.getConnID()) + "  ");
      // The ID only selects the row to update; it is not itself changed.
      sqlCmd.append(" WHERE (ID=" + Integer.toString(interfaceinfo.getID()) + ");");

      // Fewer than one updated row means no interface has this ID.
      if (DatabaseSession.executeUpdate(sqlCmd.toString()) < 1) {
         Trace.logError("InterfacesDb.modify", "ERROR : The interface was not found");
         throw new ExceptionRequestFailed();
      }
   }
   
   
   /**
    * Changes existing connections (connection type 1) FROM one connection ID TO another
    * @param fromid  connection ID to match
    * @param toid connection ID to set
    * @throws ExceptionRequestFailed error on query
    */
   public static void merge(int fromid, int toid)
      throws ExceptionRequestFailed {
	   Trace.logInfo("InterfacesDb:merge", "from =" + fromid + "; to =" + toid);

	   StringBuffer sqlCmd = new StringBuffer();
	   sqlCmd.append("UPDATE INTERFACES SET ");
	   sqlCmd.append("CONN_ID=" + toid);
	   // Only connections of type 1 are redirected; rows with other connection types that share
	   // the ID stay as they are.
	   sqlCmd.append(" WHERE (CONN_TYPE = 1");
	   sqlCmd.append(" AND CONN_ID=" + fromid + ");");
	   // Throws when no row had the old connection ID, so merging an ID that has no connections is
	   // reported as a failure.
	   if (DatabaseSession.executeUpdate(sqlCmd.toString()) < 1) {
		   Trace.logError("InterfacesDb.modify", "ERROR : The interface was not found");
		   throw new ExceptionRequestFailed();
	   }
	   return;
   }

   /**
    * @param in_nIfaceID INT ID of interface on appliance
    * @throws ExceptionNoValue cannot find interface
    * @throws ExceptionRequestFailed error occurred
    * @return InterfaceInfo reference of interface info corresponding to given ID
    */
   public static InterfaceInfo getInterfaceInfo(int in_nIfaceID) throws ExceptionRequestFailed, ExceptionNoValue {
      int nSession = DatabaseSession.executeQuery(
         "SELECT * FROM INTERFACES WHERE (ID=" + Integer.toString(in_nIfaceID) + ");");
      DBaseRequestQueryResults dbrqRS = DatabaseSession.getQueryResults(nSession, 1);
      DatabaseSession.closeQuery(nSession);

      // Zero or several matching rows are both reported as no value.
      if (dbrqRS.getRowCount() != 1) {
         Trace.logInfo("InterfacesDb:getInterfaceInfo", "NOTE : No value was available");
         throw new ExceptionNoValue();
      }

      dbrqRS.nextRow();
      int nID = dbrqRS.getInt("ID");
      int nAppID = dbrqRS.getInt("APPLIANCE_ID");
      int nPortNum = 0;
      String sName = dbrqRS.getString("NAME");
      int nConnType = dbrqRS.getInt("CONN_TYPE");
      int nConnID = dbrqRS.getInt("CONN_ID");

      // PORT_NUM is read separately so a row whose port cannot be read still loads, with port 0.
      try {
         nPortNum = dbrqRS.getInt("PORT_NUM");
      }
      catch (Exception ex) { // assume no port number defined, keep going
      }

      return new InterfaceInfo(nID, nAppID, nPortNum, sName, nConnType, nConnID);
   }


   /**
    * @param in_nApplID       INT ID of appliance having this interface
    * @param il_sInterfaceName the name of interface on appliance
    * @return InterfaceInfo reference of interface info corresponding to given appliance and name
    * @throws ExceptionNoValue cannot find interface
    * @throws ExceptionRequestFailed error occurred
    */
   public static InterfaceInfo getInterfaceInfo(int in_nApplID, String il_sInterfaceName)
      throws ExceptionNoValue, ExceptionRequestFailed {

      try {
         InterfaceInfo[] aInterfaceInfos =
            getInterfaceInfoList("WHERE (APPLIANCE_ID=" + Integer.toString(in_nApplID) + ")"
            + " AND (NAME=" + SqlCmd.quote(il_sInterfaceName) + ")");
         // A duplicate name on one appliance is reported as no value, the same as a missing one.
         if (aInterfaceInfos.length != 1)
            throw new ExceptionNoValue();
         return aInterfaceInfos[0];
      }
      catch (ExceptionNoValue exc) {
         Trace.logError("InterfacesDb.getInterfaceObjectFromDB()", "Interface Appl#"
            + in_nApplID + ", Rip#" + il_sInterfaceName + " does not exist in the database.",
            exc);
         throw exc;
      }
   }


   /**
    * @return InterfaceInfo[] array of all interfaces on all appliances in the database
    * @throws ExceptionNoValue     no values available for retrieval
    * @throws ExceptionRequestFailed error occurred
    */
   public static InterfaceInfo[] getInterfaceInfoList()
      throws ExceptionRequestFailed, ExceptionNoValue {
      return getInterfaceInfoList(null);
   }


   /**
    * @return InterfaceInfo[] a subset of available interfaces
    * @param in_sWhere the part of the SQL query that defines the subset of interfaces
    * @throws ExceptionNoValue     no values available for retrieval
    * @throws ExceptionRequestFailed error occurred
    */
   public static InterfaceInfo[] getInterfaceInfoList(String in_sWhere)
      throws ExceptionRequestFailed, ExceptionNoValue {

      // Rows are fetched three at a time from the open query session.
      final int X_nQueryRowLimit = 3;
      Vector vInterfaces = new Vector();

      String sQuery = null;
      // A null or empty clause selects the whole table; any other text is appended after the table
      // name as it is, so it must start with WHERE or another valid clause.
      if (in_sWhere == null || in_sWhere.length() == 0) {
         sQuery = "SELECT * FROM INTERFACES;";
      }
      else {
         sQuery = "SELECT * FROM INTERFACES " + in_sWhere + ";";
      }

      int nSession = DatabaseSession.executeQuery(sQuery);
      DBaseRequestQueryResults dbrqRS = null;

      do {

         dbrqRS = DatabaseSession.getQueryResults(nSession, X_nQueryRowLimit);
         int nRowCount = dbrqRS.getRowCount();

         // An empty batch means the previous batch ended exactly at the end of the results.
         if (nRowCount == 0)
            break;

         for (int nloop = 1; nloop <= nRowCount; nloop++) {
            dbrqRS.nextRow();
            int nID = dbrqRS.getInt("ID");
            int nAppID = dbrqRS.getInt("APPLIANCE_ID");
            int nPortNum = 0;
            String sName = dbrqRS.getString("NAME");
            int nConnType = dbrqRS.getInt("CONN_TYPE");
            int nConnID = dbrqRS.getInt("CONN_ID");

            // A missing or unreadable port leaves the port at 0 instead of dropping the row.
            try {
               nPortNum = dbrqRS.getInt("PORT_NUM");
            }
            catch (Exception ex) { // assume no port number defined, keep going
            }

            vInterfaces.add(new InterfaceInfo(nID, nAppID, nPortNum, sName, nConnType, nConnID));
            if (AVWorksBranding.debugBreak)
               break;
         }

      } while ((dbrqRS.getRowCount() >= X_nQueryRowLimit) && (!AVWorksBranding.debugBreak));

      DatabaseSession.closeQuery(nSession);

      // An empty result is signalled by ExceptionNoValue rather than an empty array.
      if (vInterfaces.size() == 0) {
         Trace.logInfo("InterfacesDb:getInterfaceInfoList",
            "NOTE : No values were available");
         throw new ExceptionNoValue();
      }

      InterfaceInfo[] aInterfaces = new InterfaceInfo[vInterfaces.size()];
      vInterfaces.copyInto(aInterfaces);
      return aInterfaces;
   }


   /**
    *
    * @return boolean true if the interfaces table was created.
    */
   public static boolean createInterfacesTable() {
      Trace.logInfo("InterfacesDb", "Creating INTERFACES table");
      try {
         // Uses the column layout defined in the static block, with ID declared as the key column.
         DatabaseUtilities.createTable(interfacesTable, AVWorksService.getConnection());
         return true;
      }
      catch (ExceptionRequestFailed exc) {
         Trace.logError("InterfacesDb", "Failed to create INTERFACES table");
         return false;
      }
   }


   /**
    *
    * @param in_nInterfaceID INT connection ID that connections are being searched for
    * @param in_nConnType INT connection type
    * @return INT number of interfaces with the given connection ID and type
    * @throws ExceptionRequestFailed error occurred
    */
   public static int getNumConnectedTo(int in_nInterfaceID, int in_nConnType)
      throws ExceptionRequestFailed {

      // The clause ends with its own semicolon, and getInterfaceInfoList appends another one after
      // it.
      try {
         return getInterfaceInfoList("WHERE (CONN_ID="
            + Integer.toString(in_nInterfaceID) + ")" + " AND"
            + " (CONN_TYPE=" + Integer.toString(in_nConnType) + ");").length;
      }
      catch (ExceptionNoValue exc) {
         Trace.logInfo("InterfacesDb",
            "Unable to get interface info.  No Value was available.");
         return 0;
      }
      catch (Exception exc) {
         Trace.logError("InterfacesDb",
            "Unable to get interface info.  Request Failed.");
         throw new ExceptionRequestFailed();
      }
   }

}
