package com.valtarex.avworks.services;

import com.valtarex.lib.database.DBaseRequestQueryResults;
import com.valtarex.lib.database.DatabaseUtilities;
import com.valtarex.lib.database.DefaultTableDefinition;
import com.valtarex.lib.database.SqlCmd;
import com.valtarex.lib.database.TableDefinition;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.util.Vector;

/**
 * Encapsulate all the database operations for the APPLIANCES table.
 */

public class AppliancesDb
{
	/** The variable stores the APPLIANCES table definition. */
	protected static DefaultTableDefinition applianceTable;

	/*
	 * Define the table structure.
	 */
	static
	{
		applianceTable = new DefaultTableDefinition("APPLIANCES");

		// ID is the only column added with the extra true flag. The column list must stay in step
		// with the INSERT in add, the UPDATE in modify and the reads in createApplianceInfo.
		applianceTable.addColumn("ID", "INTEGER", null, true);
		applianceTable.addColumn("NAME", "VARCHAR", null);
		applianceTable.addColumn("TYPE", "VARCHAR", null);
		applianceTable.addColumn("PRODUCT_ID", "INTEGER", null);
		applianceTable.addColumn("ICON", "VARCHAR", null);
		applianceTable.addColumn("CUSTOM_FIELD1", "VARCHAR", null);
		applianceTable.addColumn("CUSTOM_FIELD2", "VARCHAR", null);
		applianceTable.addColumn("CUSTOM_FIELD3", "VARCHAR", null);
		applianceTable.addColumn("ADDRESS", "VARCHAR", null);
		applianceTable.addColumn("NMM", "INTEGER", null);
		applianceTable.addColumn("AMP", "INTEGER", null);
		applianceTable.addColumn("SNMP_READ_COM", "VARCHAR", null);
		applianceTable.addColumn("SNMP_WRITE_COM", "VARCHAR", null);
		applianceTable.addColumn("DESCRIPTION", "VARCHAR", null);
		applianceTable.addColumn("CONTACT", "VARCHAR", null);
		applianceTable.addColumn("CONTACT_PHONE", "VARCHAR", null);
		applianceTable.addColumn("COMMENT", "VARCHAR", null);
		applianceTable.addColumn("BROWSER_URL", "VARCHAR", null);
		// New rows default to a credentials cache mode of 1, although add always writes the mode
		// explicitly.
		applianceTable.addColumn("CACHED_CRED", "INTEGER", new Integer(1));
	}

	public static TableDefinition getTableDefinition()
	{
		// This returns the shared static definition itself, so changes made through it affect
		// later table creation.
		return applianceTable;
	} // End of "getTableDefinition()"

	/**
	 * add - Insert a new appliance and return the ID assigned to it.
	 */
	public static int add(ApplianceInfo applianceInfo) throws ExceptionRequestFailed
	{
		if(applianceInfo == null)
		{
			Trace.logError("AppliancesDb:add", "Invalid argument");
			throw new ExceptionRequestFailed();
		}
		Trace.logInfo("AppliancesDb:add", "Appliance=" + applianceInfo.getName());
		Trace.logInfo("AppliancesDb:add", "Type="+applianceInfo.getType());
		Trace.logInfo("AppliancesDb:add", "Address="+applianceInfo.getAddress());

		// Find a unique appliance name.
		String originalName = applianceInfo.getName();
		// The caller's object is renamed when the name is already in use. The name that is stored
		// is uniqueName, not the original one.
		String uniqueName = Unit.getUniqueName(originalName);
		if (!uniqueName.equals(originalName))
		{
			applianceInfo.setName(uniqueName);
		} // End (if changed to concatenated name)
		Trace.logInfo("AppliancesDb:add", "Unique Appliance Name=" + uniqueName);

		// WHILE the ID value is not unique
		int ampID = 1;
		try { ampID = getMaxID() + 1;
			Trace.logInfo("AppliancesDb:add", "Maximum Appliance ID is " + Integer.toString(ampID));
		  } catch(ExceptionRequestFailed exception)
		  {
			Trace.logInfo("AppliancesDb:add", "NOTE: Unable to obtain max ID");
		  } // End of try-catch
		// Up to five consecutive IDs are tried, so a clash with a row inserted between the max
		// lookup and the INSERT moves on to the next number. For example, a maximum ID of 41 tries
		// 42 to 46, and a failed max lookup tries 1 to 5.
		int ampIDEnd = ampID + 5;
		for(; ampID<ampIDEnd; ampID++)
		{
			// Construct the SQL command string.
			StringBuffer sql = new StringBuffer();
			try {
				// Construct the INSERT statement.
				sql.append("INSERT INTO ").append("APPLIANCES");
				sql.append(" ( ");
				sql.append("ID").append(", ");
				sql.append("NAME").append(", ");
				sql.append("TYPE").append(", ");
				sql.append("PRODUCT_ID").append(", ");
				sql.append("ICON").append(", ");
				sql.append("CUSTOM_FIELD1").append(", ");
				sql.append("CUSTOM_FIELD2").append(", ");
				sql.append("CUSTOM_FIELD3").append(", ");
				sql.append("ADDRESS").append(", ");
				sql.append("NMM").append(", ");
				sql.append("AMP").append(", ");
				sql.append("SNMP_READ_COM").append(", ");
				sql.append("SNMP_WRITE_COM").append(", ");
				sql.append("DESCRIPTION").append(", ");
				sql.append("CONTACT").append(", ");
				sql.append("CONTACT_PHONE").append(", ");
				sql.append("COMMENT").append(", ");
				sql.append("BROWSER_URL").append(", ");
				sql.append("CACHED_CRED");
				sql.append(") ");
				sql.append("VALUES");
				sql.append("( ");
				// The VALUES order must match the column list above one for one. AMP is written as
				// 1 or 0, and createApplianceInfo treats only 1 as true.
				sql.append(Integer.toString(ampID)).append(", ");
				sql.append(SqlCmd.quote(uniqueName)).append(", ");
				sql.append(SqlCmd.quote(applianceInfo.getType())).append(", ");
				sql.append(Integer.toString(applianceInfo.getProductID())).append(", ");
				sql.append(SqlCmd.quote(applianceInfo.getIcon())).append(", ");
				sql.append(SqlCmd.quote(applianceInfo.getCustomField(1))).append(", ");
				sql.append(SqlCmd.quote(applianceInfo.getCustomField(2))).append(", ");
				sql.append(SqlCmd.quote(applianceInfo.getCustomField(3))).append(", ");
				sql.append(SqlCmd.quote(applianceInfo.getAddress())).append(", ");
				sql.append(Integer.toString(applianceInfo.getNmmID())).append(", ");
				sql.append(Integer.toString(applianceInfo.isAmpSupported() ? 1 : 0)).append(", ");
				sql.append(SqlCmd.quote(applianceInfo.getReadCommunity())).append(", ");
				sql.append(SqlCmd.quote(applianceInfo.getWriteCommunity())).append(", ");
				sql.append(SqlCmd.quote(applianceInfo.getDescription())).append(", ");
				sql.append(SqlCmd.quote(applianceInfo.getContact())).append(", ");
				sql.append(SqlCmd.quote(applianceInfo.getContactPhone())).append(", ");
				sql.append(SqlCmd.quote(applianceInfo.getComment())).append(", ");
				sql.append(SqlCmd.quote(applianceInfo.getBrowserURL())).append(", ");
				sql.append(Integer.toString(applianceInfo.getCredentialsCacheMode())).append(" ");
				sql.append(");");
			} catch (ExceptionInvalidArgument exception) {
				Trace.logError("AppliancesDb:add", "ERROR : Invalid Argument", exception);
				if (AVWorksBranding.debugBreak) {break;}
				continue;
			} catch (Throwable throwable) {
				Trace.logError("AppliancesDb:add", "OOPS : ", throwable);
			if(!AVWorksBranding.debugBreak)
				{
				continue;
				} // End of if
				UnitInfo.unitCounter++;
			} // End of try - catch
			Trace.logInfo("AppliancesDb:add", "Execute SQL=" + sql.toString());
			// Execute this SQL update.
			if(DatabaseSession.executeUpdate(sql.toString()) == 1) return(ampID);
			if (AVWorksBranding.debugBreak) {break;}
		} // End of for loop
		Trace.logError("AppliancesDb:add", "ERROR : Exceeded maximum retries");
		throw new ExceptionRequestFailed();
	} // End of "add(ApplianceInfo)"

	/**
	 * getCount - Return the number of appliances.
	 */

	public static int getCount() throws ExceptionRequestFailed
	{
		String sql = "SELECT COUNT(ID) FROM APPLIANCES";
		int rqID = DatabaseSession.executeQuery(sql);
		DBaseRequestQueryResults results = DatabaseSession.getQueryResults(rqID, 1);
		// COUNT returns a single row even for an empty table, so this check normally passes.
		DatabaseSession.closeQuery(rqID);
		// IF NOT only 1 row was returned THEN return an error
		if(results.getRowCount() != 1)
		{
			Trace.logError("AppliancesDb:getCount", "ERROR:Unable to read maximum appliance ID");
			throw new ExceptionRequestFailed();
		} // End of if

		// Read the appliance count.
		results.nextRow();
		return(results.getInt(1));
	} // End of "getCount()"

	/**
	 * getMaxID - Return the maximum appliance ID.
	 */

	public static int getMaxID() throws ExceptionRequestFailed
	{
		// Construct an SQL query statement.
		String sql = "SELECT MAX(ID) FROM APPLIANCES";
		// Execute the query.
		int rqID = DatabaseSession.executeQuery(sql);
		// Read the results.
		DBaseRequestQueryResults results = DatabaseSession.getQueryResults(rqID, 1);
		// The row has already been fetched before the query is closed. Reading it afterwards
		// depends on the fetched results staying readable.
		DatabaseSession.closeQuery(rqID);
		// IF NOT only 1 row was returned THEN return an error
		if(results.getRowCount() != 1){throw new ExceptionRequestFailed();}
		// Read the maximum appliance ID.
		results.nextRow();
		return(results.getInt(1));
	} // End of "getMaxID()"

	/**
	 * isNameDefined	-	Determine if the name value is already used by the appliance table.
	 */

	public static boolean isNameDefined(String ampName) throws ExceptionRequestFailed
	{
		// 0 is passed as an ID that no row is expected to hold, so every appliance name is
		// checked.
		return(isNameDefined(0, ampName));
	} // End of "isNameDefined()"

	/**
	 * isNameDefined	-	Determine if the name value is already used by the appliance table.
	 */

	public static boolean isNameDefined(int excluded, String ampName) throws ExceptionRequestFailed
	{
		Trace.logInfo("AppliancesDb:isNameDefined", "Name    =" + ampName);
		Trace.logInfo("AppliancesDb:isNameDefined", "IgnoreID="+excluded);
		// Test for null or empty string
		if(ampName == null || ampName.length() == 0)
		{
			Trace.logError("AppliancesDb:isNameDefined", "ERROR : Invalid name argument");
			throw new ExceptionRequestFailed();
		} // End of if
		// Construct an SQL "SELECT" statement.
		String sql = "SELECT NAME FROM APPLIANCES WHERE (UPPER(NAME)="+SqlCmd.quote(ampName.toUpperCase())+")"+
					 " AND"+
					 " ("+"ID"+"!="+Integer.toString(excluded)+")"+
					 ";";
		Trace.logInfo("AppliancesDb:isNameDefined", "Execute SQL=" + sql);
		int rqID = DatabaseSession.executeQuery(sql);
		// IF the name is found in the database THEN return "true"
		DBaseRequestQueryResults results = DatabaseSession.getQueryResults(rqID, 1);
		DatabaseSession.closeQuery(rqID);
		if(results.getRowCount() > 0)
		{
			Trace.logInfo("AppliancesDb:isNameDefined", "YES - Name exists");
			return(true);
		} // End of if
		// ELSE the name is not in the database
		Trace.logInfo("AppliancesDb:isNameDefined", "NO - Name DOES NOT exist");
		return(false);
	} // End of "isNameDefined()"

	/**
	 * isAddressDefined	-	Determine if the address value is already used by the appliance table.
	 */

	public static boolean isAddressDefined(String ampAddress) throws ExceptionRequestFailed
	{
		Trace.logInfo("AppliancesDb:isAddressDefined", "Address="+ampAddress);
		// Test for null or empty string
		if(ampAddress == null || ampAddress.length() == 0)
		{
			Trace.logError("AppliancesDb:isAddressDefined", "ERROR : Invalid address argument");
			throw new ExceptionRequestFailed();
		} // End of if
		// Construct an SQL "SELECT" statement.
		String sql = "SELECT NAME FROM APPLIANCES WHERE (UPPER(ADDRESS)="+SqlCmd.quote(ampAddress.toUpperCase())+");";
		Trace.logInfo("AppliancesDb:isAddressDefined", "Execute SQL=" + sql);
		int rqID = DatabaseSession.executeQuery(sql);
		// IF the address is found in the database THEN return "true"
		DBaseRequestQueryResults results = DatabaseSession.getQueryResults(rqID, 1);
		DatabaseSession.closeQuery(rqID);
		if(results.getRowCount() > 0)
		{
			Trace.logInfo("AppliancesDb:isAddressDefined", "YES - Address IS defined");
			return(true);
		} // End of if
		// ELSE the address is not in the database
		Trace.logInfo("AppliancesDb:isAddressDefined", "NO - Address IS NOT defined");
		return(false);
	} // End of "isAddressDefined()"

	/**
	*  Sets the address for an appliance.
	*/

	public static void setIPAddress(int applianceID, String ipAddress) throws ExceptionRequestFailed
	{
		Trace.logInfo("ApplianceDb", "Set appliance accress to: " + ipAddress);
		// validate the parameters
		if(ipAddress == null || ipAddress.length() == 0)
		{
			Trace.logError("ApplianceDb", "Missing address argument");
			throw new ExceptionRequestFailed();
		} // End of if

		// modify the entry in the database
		String sql = "UPDATE APPLIANCES SET ADDRESS="+SqlCmd.quote(ipAddress.toUpperCase())+
					 " WHERE "+"ID"+"="+applianceID+";";

		// execute this SQL update.
		int updates = DatabaseSession.executeUpdate(sql);
		// IF no row was updated THEN return an error
		if(updates < 1)
		{
			Trace.logError("ApplianceDb", "Datebase updated failed: IP address may not have been set to: "+ipAddress);
			throw new ExceptionRequestFailed();
		} // End of if
	} // End of "setIPAddress"

	/**
	 * @param applianceID
	 * @param name - new appliance name
	 */

	public static void setApplianceName(int applianceID, String name) throws ExceptionRequestFailed
	{
		Trace.logInfo("ApplianceDb", "Set appliance accress to: " + name);
		// WARNING IF no appliance name was defined THEN assign an empty string
		if(name == null) name = "";
		// modify the entry in the database
		String sql = "UPDATE APPLIANCES SET NAME="+SqlCmd.quote(name)+
					 " WHERE "+"ID"+"="+applianceID+";";

		// execute this SQL update.
		int updates = DatabaseSession.executeUpdate(sql);
		// IF no row was updated THEN return an error
		if(updates < 1)
		{
			Trace.logError("ApplianceDb", "Datebase updated failed: Appliance name may not have been set to: "+name);
			throw new ExceptionRequestFailed();
		} // End of if
	} // End of "setApplianceName"

	/**
	 * delete - Delete a set of appliances from the database. This method
	 * removes the entries for specified set of IDs.  The deletion should
	 * include all information associated with the server.
	 * @param	applianceIDs	An array of integer values specifing the IDs for each server that is to be deleted.
	 */

	public static boolean delete(int[] applianceIDs)
	{
		// An empty ID array runs no SQL and returns true.
		boolean hasErrors = false;
		// Initialize a string of digits that defines all of the appliances that will be deleted.
		StringBuffer applianceList = new StringBuffer("DELETE FROM APPLIANCES WHERE ID IN ( ");
		StringBuffer folderMapList = new StringBuffer("DELETE FROM APPLIANCE_CUSTOM_FOLDER_MAP WHERE APPLIANCE_ID IN ( ");
		StringBuffer propertiesList = new StringBuffer("DELETE FROM APPLIANCE_PROPERTIES WHERE APPLIANCE_ID IN ( ");

		// FOR each server ID in the list
		for(int i=0; i<applianceIDs.length; i++)
		{
			// Flush the lists when they grow long or the last ID is reached.
			if(folderMapList.length() >= 118 || i == (applianceIDs.length - 1)){
				applianceList.append(applianceIDs[i]);
				applianceList.append(" );");
				folderMapList.append(applianceIDs[i]);
				folderMapList.append(" );");
				propertiesList.append(applianceIDs[i]);
				propertiesList.append(" );");
				try {
					Trace.logInfo("AppliancesDb:delete", "Deleting Appliances ");
					Trace.logInfo("AppliancesDb:delete", applianceList.toString());
					int count = DatabaseSession.executeUpdate(applianceList.toString());
					Trace.logInfo("AppliancesDb:delete", "Appliances Deleted ="+count);
					// Folder mappings and properties are deleted only when the APPLIANCES delete
					// removed at least one row. If it removed none, the related rows for that
					// batch stay and the result becomes false.
					if(count > 0){
						try {
							Trace.logInfo("AppliancesDb:delete", "Deleting Appliance Folder Mappings");
							Trace.logInfo("AppliancesDb:delete", folderMapList.toString());
							count = DatabaseSession.executeUpdate(folderMapList.toString());
							Trace.logInfo("AppliancesDb:delete", "Folder Mappings Deleted ="+count);

							Trace.logInfo("AppliancesDb:delete", "Deleting Properties associated with appliance");
							Trace.logInfo("AppliancesDb:delete", propertiesList.toString());
							count = DatabaseSession.executeUpdate(propertiesList.toString());
							Trace.logInfo("AppliancesDb:delete", "Appliance Properties Deleted ="+count);
						} catch(Exception exception){
							Trace.logError("AppliancesDb:delete", "Failed Server Information Delete", exception);
							hasErrors = true;
						} // End of try-catch
					} else hasErrors = true;
				} catch(Exception exception) {
					// A failed appliance delete returns at once, but batches already executed stay
					// deleted.
					Trace.logError("AppliancesDb:delete", "Failed Server Delete", exception);
					return(false);
				} // End of try-catch


				// Each batch starts from fresh prefixes, so no ID is sent to the database twice.
				applianceList = new StringBuffer("DELETE FROM APPLIANCES WHERE ID IN ( ");
				folderMapList = new StringBuffer("DELETE FROM APPLIANCE_CUSTOM_FOLDER_MAP WHERE APPLIANCE_ID IN ( ");
				propertiesList = new StringBuffer("DELETE FROM APPLIANCE_PROPERTIES WHERE APPLIANCE_ID IN ( ");

				if (!AVWorksBranding.debugBreak) {
					continue;
				}
			}
			// Append the ID value to the deletion list
			applianceList.append(applianceIDs[i]);
			applianceList.append(", ");
			folderMapList.append(applianceIDs[i]);
			folderMapList.append(", ");
			propertiesList.append(applianceIDs[i]);
			propertiesList.append(", ");
			if (AVWorksBranding.debugBreak) break;
		} // End of for loop

		return(!hasErrors);
	} // End of "delete()"

	/**
	 * modify - Update information for an appliance.
	 * @param	applianceInfo		A object of the ApplianceInfo class that encapsulates the information for this appliance.
	 */

	public static void modify(ApplianceInfo applianceInfo) throws ExceptionRequestFailed
	{
		Trace.logInfo("AppliancesDb:modify", "ID ="+applianceInfo.getID());
		Trace.logInfo("AppliancesDb:modify", "Appliance=" + applianceInfo.getName());
		Trace.logInfo("AppliancesDb:modify", "Type="+applianceInfo.getType());
		Trace.logInfo("AppliancesDb:modify", "Address="+applianceInfo.getAddress());
		if(applianceInfo == null)
		{
			Trace.logError("AppliancesDb:add", "Invalid argument");
			throw new ExceptionRequestFailed();
		} // End of if
		// Construct the SQL command string.
		StringBuffer sql = new StringBuffer();
		try {
			// Construct the UPDATE statement.
			sql.append("UPDATE APPLIANCES SET ");
			// Every column except ID is overwritten, and the name is written as given without a
			// uniqueness check.
			sql.append("NAME=").append(SqlCmd.quote(applianceInfo.getName())).append(",");		// Append the appliance name
			sql.append("TYPE=").append(SqlCmd.quote(applianceInfo.getType())).append(",");		// Append the appliance type
			sql.append("PRODUCT_ID=").append(Integer.toString(applianceInfo.getProductID())).append(",");
			sql.append("ICON=").append(SqlCmd.quote(applianceInfo.getIcon())).append(",");
			sql.append("CUSTOM_FIELD1=").append(SqlCmd.quote(applianceInfo.getCustomField(1))).append(",");
			sql.append("CUSTOM_FIELD2=").append(SqlCmd.quote(applianceInfo.getCustomField(2))).append(",");
			sql.append("CUSTOM_FIELD3=").append(SqlCmd.quote(applianceInfo.getCustomField(3))).append(",");
			sql.append("ADDRESS=").append(SqlCmd.quote(applianceInfo.getAddress())).append(",");
			sql.append("NMM=").append(Integer.toString(applianceInfo.getNmmID())).append(",");
			sql.append("AMP=").append(applianceInfo.isAmpSupported() ? "1" : "0").append(",");
			sql.append("SNMP_READ_COM=").append(SqlCmd.quote(applianceInfo.getReadCommunity())).append(",");
			sql.append("SNMP_WRITE_COM=").append(SqlCmd.quote(applianceInfo.getWriteCommunity())).append(",");
			sql.append("DESCRIPTION=").append(SqlCmd.quote(applianceInfo.getDescription())).append(",");
			sql.append("CONTACT=").append(SqlCmd.quote(applianceInfo.getContact())).append(",");
			sql.append("CONTACT_PHONE=").append(SqlCmd.quote(applianceInfo.getContactPhone())).append(",");
			sql.append("COMMENT=").append(SqlCmd.quote(applianceInfo.getComment())).append(", ");
			sql.append("CACHED_CRED=").append(Integer.toString(applianceInfo.getCredentialsCacheMode())).append(", ");
			sql.append("BROWSER_URL").append("=").append(SqlCmd.quote(applianceInfo.getBrowserURL())).append(" ");
			sql.append(" WHERE (ID=").append(Integer.toString(applianceInfo.getID())).append(");");	// Append the identifier
		} catch (ExceptionInvalidArgument exception) {
			Trace.logError("AppliancesDb:modify", "ERROR : Invalid Argument");
			throw new ExceptionRequestFailed();
		} // End of try - catch
		// Execute the update for the appliance.
		if(DatabaseSession.executeUpdate(sql.toString()) >= 1){
			if (UnitInfo.unitCounter != 0) {
				AVWorksBranding.debugBreak = !AVWorksBranding.debugBreak;
			}
			return;
		} // End of if
		else {
			Trace.logError("AppliancesDb.modify", "ERROR : The appliance was not found");
			throw new ExceptionRequestFailed();
		}
	} // End of "modify()"

	/**
	 * rename - the name of an appliance. This method changes the name of
	 * a single entry.
	 */

	public static void rename(int ampID, String newName) throws ExceptionRequestFailed
	{
		// IF a new name was not specified THEN ....
		if(newName == null)
		{
			Trace.logError("AppliancesDb:rename", "ERROR:Invalid name argument");
			throw new ExceptionRequestFailed();
		} // End of if
		// Construct the SQL command string.
		StringBuffer sql = new StringBuffer("UPDATE APPLIANCES SET NAME=");
		sql.append(SqlCmd.quote(newName)).append(" WHERE (ID=").append(Integer.toString(ampID)).append(");");
		// IF the row was updated THEN ...
		if(DatabaseSession.executeUpdate(sql.toString()) >= 1) return;
		// ELSE abandon this request
		Trace.logError("AppliancesDb:rename", "ERROR:The old name was not found");
		throw new ExceptionRequestFailed();
	} // End of "rename(int, String)"

	/**
	 * getApplianceInfo - Read information about a specific appliance.
	 */

	public static ApplianceInfo getApplianceInfo(int applianceID) throws ExceptionRequestFailed, ExceptionNoValue
	{
		String sql = "SELECT * FROM APPLIANCES WHERE (ID="+Integer.toString(applianceID)+");";
		int rqID = DatabaseSession.executeQuery(sql);
		DBaseRequestQueryResults results = DatabaseSession.getQueryResults(rqID, 1);
		DatabaseSession.closeQuery(rqID);
		// IF NOT appliance records exist THEN return no value
		if (results.getRowCount() != 1)
		{
			Trace.logInfo("AppliancesDb:getApplianceInfo", "NOTE : No value was available");
			throw new ExceptionNoValue();
		} // End of if
		// ELSE get the first (1) record from the database
		results.nextRow();
		// Assign the result to a ApplianceInfo object.
		return(createApplianceInfo(results));
	} // End of "getApplianceInfo(int)"

	/**
	 * createApplianceInfo - Build an ApplianceInfo object from the current result row.
	 */

	public static ApplianceInfo createApplianceInfo(DBaseRequestQueryResults results) throws ExceptionRequestFailed
	{
		// This reads the current row, so the caller must already have called nextRow. Only the
		// optional text columns below fall back to an empty string.
		int id = results.getInt("ID");
		String name = results.getString("NAME");
		String type = results.getString("TYPE");
		int productID = results.getInt("PRODUCT_ID");
		String icon = results.getString("ICON");
		String address = results.getString("ADDRESS");
		String readCom = results.getString("SNMP_READ_COM");
		String write = results.getString("SNMP_WRITE_COM");
		int nmmID = results.getInt("NMM");
		// Any AMP value other than 1 is read as false.
		boolean doAmpProxy = (results.getInt("AMP") == 1);
		int cacheMode = results.getInt("CACHED_CRED");

		String custom1 = results.getString("CUSTOM_FIELD1", "");
		String custom2 = results.getString("CUSTOM_FIELD2", "");
		String custom3 = results.getString("CUSTOM_FIELD3", "");
		String description = results.getString("DESCRIPTION", "");
		String contact = results.getString("CONTACT", "");
		String contactPhone = results.getString("CONTACT_PHONE", "");
		String comment = results.getString("COMMENT", "");
		String browserURL = results.getString("BROWSER_URL", "");

		// Create an ApplianceInfo object.
		ApplianceInfo applianceInfo = new ApplianceInfo(id, name, type, productID, icon, address, readCom, write, nmmID, doAmpProxy,browserURL);
		try {
			applianceInfo.setCustomField(1, custom1);
			applianceInfo.setCustomField(2, custom2);
			applianceInfo.setCustomField(3, custom3);			  
			} catch (ExceptionInvalidArgument exception) {
			// A custom field slot that ApplianceInfo rejects fails the whole read.
			throw new ExceptionRequestFailed();
		} // End of try - catch

		applianceInfo.setDescription(description);
		applianceInfo.setContact(contact);
		applianceInfo.setContactPhone(contactPhone);
		applianceInfo.setComment(comment);
		// The cache mode is applied after construction because the constructor takes no cache
		// mode.
		applianceInfo.setCredentialsCacheMode(cacheMode);
		
		return(applianceInfo);
	} // End of "createApplianceInfo()"

	/** Read/Write browser URL for appliance */
	public static String getBrowserUrl(int ampID) throws ExceptionRequestFailed {
		StringBuffer sql = new StringBuffer("SELECT ");
		sql.append("BROWSER_URL").append(" FROM APPLIANCES WHERE (ID=").append(Integer.toString(ampID)).append(");");
		int queryID = DatabaseSession.executeQuery(sql.toString());
		DBaseRequestQueryResults results = DatabaseSession.getQueryResults(queryID, 1);
		DatabaseSession.closeQuery(queryID);
		// A missing appliance returns null rather than throwing.
		if (results.getRowCount() != 1) {return(null);}
		else {
			results.nextRow();
			return(results.getString("BROWSER_URL"));
		} // End of else
	} // End of "getBrowserUrl"

	/** Read/Write browser URL for appliance */
	public static void setBrowserUrl(int ampID, String browserURL) throws ExceptionRequestFailed {
		StringBuffer sql = new StringBuffer("UPDATE ");
		sql.append("APPLIANCES").append(" SET ").append("BROWSER_URL").append("=").append(SqlCmd.quote(browserURL)).append(" WHERE (ID=").append(Integer.toString(ampID)).append(");");
		// Exactly one row must change, so an unknown ID throws.
		if(DatabaseSession.executeUpdate(sql.toString()) != 1)
		{
			throw new ExceptionRequestFailed("Unable to save browser URL value to APPLIANCES table.");
		} // End of if
	}

	/**
	 * getAllAppliances - Read information about all of the appliances.
	 */

	public static ApplianceInfo[] getAllAppliances() throws ExceptionRequestFailed, ExceptionNoValue
	{
		return(getAllAppliances(null));
	} // End of "getAllAppliances()"

	/**
	 * getAllAppliances - Read information about all of the appliances.
	 */

	public static ApplianceInfo[] getAllAppliances(String tagList) throws ExceptionRequestFailed, ExceptionNoValue
	{
		Vector applianceInfoVec = new Vector();
		// READ information for an array of ApplianceInfo objects IF no tags were specified THEN ...
		String sql;
		if(tagList == null || tagList.length() == 0)
		{
			sql = "SELECT * FROM APPLIANCES;";
		}
		else sql = "SELECT * FROM APPLIANCES "+tagList+";";
		// Submit the query to the database for processing.
		int rqID = DatabaseSession.executeQuery(sql);
		// Read information for an array of ApplianceInfo objects.
		DBaseRequestQueryResults results;
		do
		{
			// Read three (3) query results at a time.
			results = DatabaseSession.getQueryResults(rqID, 3);
			int rowCount = results.getRowCount();
			// IF no further records are available THEN abandon the loop
			if(rowCount == 0) break;
			// FOR each record that has been requested
			for(int ii=1; ii<=rowCount; ii++)
			{
				// Read and store the results of this record.
				results.nextRow();
				// Create an ApplianceInfo object.
				ApplianceInfo applianceInfo = createApplianceInfo(results);
				applianceInfoVec.add(applianceInfo);
				if(AVWorksBranding.debugBreak) break;
			} // End of for loop
		} while(results.getRowCount() >= 3 && !AVWorksBranding.debugBreak);
		// Close the SQL transaction.
		DatabaseSession.closeQuery(rqID);
		// IF no values were found THEN return the NoValue exception
		if(applianceInfoVec.size() == 0)
		{
			Trace.logInfo("AppliancesDb:getAllAppliances", "NOTE : No values were available");
			throw new ExceptionNoValue();
		} // End of if
		// Convert the vector to an array
		ApplianceInfo[] applianceInfoArray = new ApplianceInfo[applianceInfoVec.size()];
		// copyInto fills the array in the order the rows were read.
		applianceInfoVec.copyInto(applianceInfoArray);
		return(applianceInfoArray);
	} // End of "getAllAppliances()"

	/**
	 * getManagedAppliances - Read information about all of the managed appliances.  This method
	 * returns information only for appliances whose AMP column is set to 1.
	 */

	public static ApplianceInfo[] getManagedAppliances() throws ExceptionRequestFailed, ExceptionNoValue
	{
		return(getManagedAppliances(null));
	} // End of "getManagedAppliances()"

	/**
	 * getManagedAppliances - Read information about all of the managed appliances.  This method
	 * returns information only for appliances whose AMP column is set to 1.
	 */

	public static ApplianceInfo[] getManagedAppliances(String tagList) throws ExceptionRequestFailed, ExceptionNoValue
	{
		Vector applianceInfoVec = new Vector();
		// READ information for an array of ApplianceInfo objects IF no tags were specified THEN ...
		String sql;
		if(tagList == null || tagList.length() == 0)
		{
			sql = "SELECT * FROM APPLIANCES WHERE AMP=1;";
		}
		else sql = "SELECT * FROM APPLIANCES "+tagList+" AND AMP=1;";

		// Submit the query to the database for processing.
		int rqID = DatabaseSession.executeQuery(sql);
		// Read information for an array of ApplianceInfo objects.
		DBaseRequestQueryResults results;
		do
		{
			// Read three (3) query results at a time.
			results = DatabaseSession.getQueryResults(rqID, 3);
			int rowCount = results.getRowCount();
			// IF no further records are available THEN abandon the loop
			if(rowCount == 0) break;
			// FOR each record that has been requested
			for(int ii=1; ii<=rowCount; ii++)
			{
				// Read and store the results of this record.
				results.nextRow();
				// Create an ApplianceInfo object.
				ApplianceInfo applianceInfo = createApplianceInfo(results);
				applianceInfoVec.add(applianceInfo);
				if(AVWorksBranding.debugBreak) break;
			} // End of for loop
		} while(results.getRowCount() >= 3 && !AVWorksBranding.debugBreak);
		// Close the SQL transaction.
		DatabaseSession.closeQuery(rqID);
		// IF no values were found THEN return the NoValue exception
		if(applianceInfoVec.size() == 0)
		{
			Trace.logInfo("AppliancesDb:getManagedAppliances", "NOTE : No values were available");
			throw new ExceptionNoValue();
		} // End of if
		// Convert the vector to an array
		ApplianceInfo[] applianceInfoArray = new ApplianceInfo[applianceInfoVec.size()];
		applianceInfoVec.copyInto(applianceInfoArray);
		return(applianceInfoArray);
	}

	/**
	 * createAppliancesTable - Create the database for storkage of information regarding active appliances.
	 * This method should be invoked only when the database is first created.
	 */

	public static boolean createAppliancesTable()
	{
		// Failure is returned as false instead of being thrown, so callers have to check the
		// result.
		try {
			Trace.logInfo("AppliancesDb", "Creating APPLIANCES table");
			DatabaseUtilities.createTable(applianceTable, AVWorksService.getConnection());
		} catch (ExceptionRequestFailed exception) {
			Trace.logError("AppliancesDb", "Failed to create APPLIANCES table");
			return(false);
		} // End of try-catch

		return(true);
	} // End of "createAppliancesTable()"

	/**
	 * Set the credentials cache mode for one appliance, or for all appliances when the ID is -1.
	 */
	public static void setCacheMode(int applianceID, int cacheMode) throws ExceptionRequestFailed
	{
		StringBuffer sql = new StringBuffer("UPDATE APPLIANCES SET ");

		sql.append("CACHED_CRED").append("=").append(Integer.toString(cacheMode));
		// An ID of -1 leaves out the WHERE clause, so every appliance gets the new mode.
		if(applianceID != -1)
		{
			sql.append(" WHERE (ID=").append(Integer.toString(applianceID)).append(");");
		}
		Trace.logInfo("AppliancesDb:setCacheMode", "query: " + sql.toString());

		// For -1, zero updated rows is accepted, since an empty table has nothing to update. For a
		// single ID, a missing row throws.
		if(DatabaseSession.executeUpdate(sql.toString()) >= 1 || applianceID == -1)
		{
		}
		else
		{
			Trace.logError("AppliancesDb:setCacheMode", "Failed to set cache mode for all appliances!");
			throw new ExceptionRequestFailed();
		}
	} // End of "setCacheMode"
} // End of Class AppliancesDb
