/*
 * Stores per-server key/value properties as rows of the SERVER_PROPERTIES table, with every value
 * kept as text. SQL is built as strings and run through DatabaseSession; each single-batch query
 * fetches its results and closes the cursor before the rows are read. setValue works as an upsert:
 * it checks isPropertyDefined, then either inserts through doAdd, which picks the next free ID
 * itself, or updates the existing row. Typed setters and getters convert ints and booleans to and
 * from text. The getters that take a default return it when the row is missing instead of
 * throwing.
 */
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

/********************************************************************************/

public class ServerPropertiesDb {

    /**
     * Column layout shared by createServerPropertiesTable and getTableDefinition; ID is the only
     * column added with the extra true flag.
     */
    protected static DefaultTableDefinition serverPropertiesTable =
		new DefaultTableDefinition("SERVER_PROPERTIES");

    static {
		serverPropertiesTable.addColumn("ID", "INTEGER", null, true);
		serverPropertiesTable.addColumn("SERVER_ID", "INTEGER", null);
		serverPropertiesTable.addColumn("KEY", "VARCHAR", null);
		serverPropertiesTable.addColumn("VALUE", "VARCHAR", null);
	}
    public static TableDefinition getTableDefinition()
    {
		return serverPropertiesTable;
	}

	/********************************************************************************/

	private static int add(int nServerId, String strKey, String strValue) throws ExceptionRequestFailed
	{
		// Refuses a key already stored for this server instead of creating a second row, then
		// inserts through doAdd.
		boolean bExists = ServerPropertiesDb.isPropertyDefined(nServerId, strKey);

		if (bExists == true) {
			Trace.logError("ServerPropertiesDb:add", "ERROR : Property already exists");
			throw new ExceptionRequestFailed();
		}
		return doAdd(nServerId, strKey, strValue);
	}

	/********************************************************************************/

	private static int doAdd(int nServerId, String strKey, String strValue) throws ExceptionRequestFailed
	{
		// Null or empty keys are rejected with ExceptionRequestFailed before any SQL is built.
		if ( (strKey != null) && (strKey.length() != 0) )
		{
			int nID = 1;
			int nMaxRetries = 5;

			try {
				// IDs are allocated here as the current maximum plus one; if the maximum cannot be
				// read, allocation starts from 1.
				nID = getMaxID() + 1;
			} catch (ExceptionRequestFailed re) {
				Trace.logInfo("ServerPropertiesDb", "NOTE: Unable to obtain max property ID");
			}

			int nCount = 0;
			// Each failed attempt moves to the next consecutive ID. With a maximum of 41 the
			// attempts use 42 through 46, and after five attempts the method throws.
			while (nCount < nMaxRetries)
			{
				int nRetVal = 0;
				int nTempID = nID + nCount;
				StringBuffer sqlcmd = new StringBuffer();

				sqlcmd.append("INSERT INTO SERVER_PROPERTIES ");
				sqlcmd.append("( ");
				sqlcmd.append("ID, ");
				sqlcmd.append("SERVER_ID, ");
				sqlcmd.append("KEY, ");
				sqlcmd.append("VALUE ");
				sqlcmd.append(") ");
				sqlcmd.append("VALUES");
				sqlcmd.append("( ");
				sqlcmd.append(Integer.toString(nTempID) + ", ");
				sqlcmd.append(Integer.toString(nServerId) + ", ");
				sqlcmd.append(SqlCmd.quote(strKey) + ", ");
				sqlcmd.append(SqlCmd.quote(strValue) + " ");
				sqlcmd.append(");");
				nRetVal = DatabaseSession.executeUpdate(sqlcmd.toString());

				// Success means exactly one row was inserted; the new row's ID is then returned.
				if (nRetVal == 1) return (nTempID);
				nCount ++;

				if (AVWorksBranding.debugBreak) break;
			}
			Trace.logError("ServerPropertiesDb:add", "ERROR : Exceeded maximum retries");
			throw new ExceptionRequestFailed();
		}
		Trace.logError("ServerPropertiesDb:add", "ERROR : Invalid key argument");
		throw new ExceptionRequestFailed();
	}

	/********************************************************************************/

	public static void removeValue(int nServerId, String strKey) throws ExceptionRequestFailed
	{
		if ( (strKey != null) && (strKey.length() != 0) )
		{
			StringBuffer sqlcmd = new StringBuffer();
			sqlcmd.append("DELETE FROM SERVER_PROPERTIES WHERE ");
			sqlcmd.append("SERVER_ID = ");
			sqlcmd.append(Integer.toString(nServerId) + " ");
			sqlcmd.append("AND KEY = ");
			sqlcmd.append(SqlCmd.quote(strKey) + ";");

			int nRet = DatabaseSession.executeUpdate(sqlcmd.toString());

			// Deleting nothing counts as failure, so removing an absent key throws. More than one
			// deleted row is only logged, since every matching row is gone either way.
			if (nRet <= 0)
				throw new ExceptionRequestFailed();
			if (nRet > 1)
			{
				Trace.logError("ServerPropertiesDb.removeValue",
					"There was more than one record in ServerDB with ID = " +
					nServerId + " and Key = '" + strKey + "'"
				);
			}
		}
		else
		{
			Trace.logError("ServerPropertiesDb", "ERROR : Invalid key argument");
			throw new ExceptionRequestFailed();
		}
	}
	/********************************************************************************/

	public static void removeExistingValue(int nServerId, String strKey)
	{
		// For callers that do not care whether the key existed: any ExceptionRequestFailed from
		// removeValue, including the one for an absent key, is swallowed.
		try
		{
			ServerPropertiesDb.removeValue(nServerId, strKey);
		}
		catch (ExceptionRequestFailed e)
		{

		}
	}


	/********************************************************************************/

	public static void removeAllValues(int nServerId) throws ExceptionRequestFailed
	{
		StringBuffer sqlcmd = new StringBuffer();
		sqlcmd.append("DELETE FROM SERVER_PROPERTIES WHERE ");
		sqlcmd.append("SERVER_ID = ");
		sqlcmd.append(Integer.toString(nServerId) + ";");
		// The affected-row count is ignored, so a server with no properties is not an error.
		DatabaseSession.executeUpdate(sqlcmd.toString());
	}

	/********************************************************************************/

	public static boolean isPropertyDefined(int nServerId, String strKey) throws ExceptionRequestFailed
	{
		Trace.logInfo("ServerPropertiesDb", "ServerID=" + nServerId);

		if ( (strKey != null) && (strKey.length() != 0) )
		{
			Trace.logInfo("ServerPropertiesDb", "KEY=" + strKey);
			String strQuery =
				"SELECT KEY FROM SERVER_PROPERTIES WHERE " +
				"(KEY=" + SqlCmd.quote(strKey) + ")" +
				" AND" +
				" (SERVER_ID=" + Integer.toString(nServerId) + ");";
			Trace.logInfo("ServerPropertiesDb", "SQL QUERY=" + strQuery);
			// The cursor is closed right after fetching, so only the fetched result object is read
			// afterwards.
			int nCursor = DatabaseSession.executeQuery(strQuery);
			DBaseRequestQueryResults res = DatabaseSession.getQueryResults(nCursor, 1);
			DatabaseSession.closeQuery(nCursor);

			// Any returned row counts as defined.
			if (res.getRowCount() > 0) {
				Trace.logInfo("ServerPropertiesDb", "Key exists");
				return true;
			}
			Trace.logInfo("ServerPropertiesDb", "Key eoes NOT exist");
			return false;
		}
		Trace.logError("ServerPropertiesDb:isPropertyDefined", "ERROR : Invalid key argument");
		throw new ExceptionRequestFailed();
	}

	/********************************************************************************/


	private static int getMaxID() throws ExceptionRequestFailed
	{
		// Feeds doAdd's ID allocation. Any result other than a single row throws, which doAdd
		// handles by starting from 1.
		int nCursor = DatabaseSession.executeQuery(
			"SELECT MAX(ID) FROM SERVER_PROPERTIES"
		);
		DBaseRequestQueryResults res = DatabaseSession.getQueryResults(nCursor, 1);
		DatabaseSession.closeQuery(nCursor);

		if (res.getRowCount() == 1) {
			res.nextRow();
			return res.getInt(1);
		}
		throw new ExceptionRequestFailed("Unable to read maximum property ID");
	}

	private static int getCount() throws ExceptionRequestFailed
	{
		int nCursor = DatabaseSession.executeQuery(
			"SELECT COUNT(ID) FROM SERVER_PROPERTIES"
		);
		DBaseRequestQueryResults res = DatabaseSession.getQueryResults(nCursor, 1);
		DatabaseSession.closeQuery(nCursor);

		if (res.getRowCount() == 1) {
			res.nextRow();
			return res.getInt(1);
		}
		Trace.logError("ServerPropertiesDb:getCount", "ERROR : Unable to read max property count");
		throw new ExceptionRequestFailed();
	}
	/********************************************************************************/

	public static void setValue(int nServerId, String strKey, String strValue) throws ExceptionRequestFailed
	{
		if ( (strKey != null) && (strKey.length() != 0) )
		{
			// The existence check decides between insert and update, so calling twice with one key
			// updates the row made by the first call instead of adding another.
			boolean bExists = ServerPropertiesDb.isPropertyDefined(nServerId, strKey);

			if (!bExists)
			{
				Trace.logInfo("ServerPropertiesDb:setValue", "NOTE: Property doesn't exist - Calling add");
                // Calls doAdd directly, because add would repeat the existence check just made.
                ServerPropertiesDb.doAdd(nServerId, strKey, strValue);
			}
			else
			{
			    StringBuffer sqlcmd = new StringBuffer();
                sqlcmd.append("UPDATE SERVER_PROPERTIES SET ");
                sqlcmd.append("VALUE=" + SqlCmd.quote(strValue) + " ");
                sqlcmd.append(" WHERE (KEY=" + SqlCmd.quote(strKey) + ")");
    			sqlcmd.append(" AND");
    			sqlcmd.append(" (SERVER_ID=" + Integer.toString(nServerId) + ");");
				int nRetVal = DatabaseSession.executeUpdate(sqlcmd.toString());
				// Zero rows updated after the check found the key means the row vanished in
				// between; this is reported as a failure.
				if (nRetVal < 1)
				{
					Trace.logError("ServerPropertiesDb:setValue", "ERROR : The property was not found");
					throw new ExceptionRequestFailed();
				}

			}
		}
		else
		{
			Trace.logError("ServerPropertiesDb.setValue", "ERROR : Invalid key argument");
			throw new ExceptionRequestFailed();
		}
	}
	/********************************************************************************/

	public static void setValue(int nServerId, String strKey, int nValue) throws ExceptionRequestFailed
	{

		// Integers are stored as decimal text, e.g. 23 becomes "23", which getIntegerValue parses
		// back.
		setValue(nServerId, strKey, Integer.toString(nValue));
	}

	public static void setValue(int nServerId, String strKey, boolean bValue) throws ExceptionRequestFailed
	{
		// Booleans are stored as "true" or "false", the forms getBooleanValue reads back.
		setValue(nServerId, strKey, new Boolean(bValue).toString());
	}


	/********************************************************************************/
	// Extract a String value from the ServerDB with associated ServerId and KEY.
	// Throws ExceptionNoValue if no value was found.
	/********************************************************************************/

	public static String getStringValue(int nServerId, String strKey) throws ExceptionRequestFailed, ExceptionNoValue
	{
		Trace.logInfo("ServerPropertiesDb", "ServerID=" + nServerId);

		if ( (strKey != null) && (strKey.length() != 0) )
		{
			Trace.logInfo("ServerPropertiesDb", "Key=" + strKey);
			String strQuery =
				"SELECT * FROM SERVER_PROPERTIES WHERE " +
				"(KEY=" + SqlCmd.quote(strKey) + ")" +
				" AND" +
				" (SERVER_ID=" + Integer.toString(nServerId) + ");";

			Trace.logInfo("ServerPropertiesDb", "SQK CMD=" + strQuery);
			int nCursor = DatabaseSession.executeQuery(strQuery);
			DBaseRequestQueryResults res = DatabaseSession.getQueryResults(nCursor, 1);
			DatabaseSession.closeQuery(nCursor);

			// Exactly one fetched row is required. Anything else raises ExceptionNoValue, which
			// the defaulting overload replaces with a returned default.
			if (res.getRowCount() != 1) {
				Trace.logInfo("ServerPropertiesDb", "NOTE : No value was available");
				throw new ExceptionNoValue();
			}
			res.nextRow();
			String strValue = res.getString("VALUE");
			Trace.logInfo("ServerPropertiesDb", "Value=" + strValue);
			return strValue;
		}
		Trace.logError("ServerPropertiesDb:getValue", "ERROR : Invalid key argument");
		throw new ExceptionRequestFailed();
	}

	/********************************************************************************/
	// Extract a String value from the ServerDB with associated ServerId and KEY.
	// Returns the given default String if no value was found. That method could be used
	// to check property existence.
	/********************************************************************************/

	public static String getStringValue(int nServerId, String strKey, String defaultValue) throws ExceptionRequestFailed
	{
		Trace.logInfo("ServerPropertiesDb", "ServerID=" + nServerId);
		if ( (strKey != null) && (strKey.length() != 0) )
		{
			Trace.logInfo("ServerPropertiesDb", "Key=" + strKey);
			String strQuery =
				"SELECT * FROM SERVER_PROPERTIES WHERE " +
				"(KEY=" + SqlCmd.quote(strKey) + ")" +
				" AND" +
				" (SERVER_ID=" + Integer.toString(nServerId) + ");";

			Trace.logInfo("ServerPropertiesDb", "SQK CMD=" + strQuery);
			int nCursor = DatabaseSession.executeQuery(strQuery);
			DBaseRequestQueryResults res = DatabaseSession.getQueryResults(nCursor, 1);
			DatabaseSession.closeQuery(nCursor);

			if (res.getRowCount() != 1) {
				Trace.logInfo("ServerPropertiesDb", "NOTE : No value was available");
				return defaultValue;
			}
			res.nextRow();
			String strValue = res.getString("VALUE");

			Trace.logInfo("ServerPropertiesDb", "Value=" + strValue);

			// A stored null VALUE is also replaced by the default, so callers cannot tell it apart
			// from a missing row.
			return strValue==null ? defaultValue : strValue;
		}
		Trace.logError("ServerPropertiesDb:getValue", "ERROR : Invalid key argument");
		throw new ExceptionRequestFailed();
	}

	/********************************************************************************/

	public static int getIntegerValue(int nServerId, String strKey) throws NumberFormatException, ExceptionRequestFailed, ExceptionNoValue
	{
		String strValue = getStringValue(nServerId, strKey);
		// Throws NumberFormatException when the stored text is not an integer.
		return Integer.parseInt(strValue);
	}

	/********************************************************************************/
	// Extract an int value from the ServerDB with associated ServerId and KEY.
	// Returns the given default int value if no value was found. That method could be used
	// to check property existence.
	/********************************************************************************/
	public static int getIntegerValue(int nServerId, String strKey, int intDefaultValue) throws NumberFormatException, ExceptionRequestFailed
	{
		// null is passed as the default so that a null result means no value, and only then is
		// intDefaultValue used. Stored text such as "abc" still throws NumberFormatException.
		String strValue = getStringValue(nServerId, strKey, null);

		return strValue==null? intDefaultValue : Integer.parseInt(strValue);
	}
	/********************************************************************************/


	public static boolean getBooleanValue(int nServerId, String strKey) throws  ExceptionRequestFailed, ExceptionNoValue
	{
		boolean bVal = false;
		String strValue = getStringValue(nServerId, strKey);
		// Boolean's string constructor gives true only for "true" in any letter case; any other
		// stored text reads as false.
		bVal = new Boolean(strValue).booleanValue();
		return bVal;
	}
	/********************************************************************************/

	public static boolean getBooleanValue(int nServerId, String strKey, boolean defaultValue) throws  ExceptionRequestFailed
	{
		boolean bVal = false;
		String strValue = getStringValue(nServerId, strKey, null);
		// The default applies only when nothing is stored; stored text other than "true" yields
		// false, not the default.
		return strValue==null? defaultValue: new Boolean(strValue).booleanValue();
	}

	/********************************************************************************/
	// Create the SERVER_PROPERTIES table from scratch
	// Returns true on success, false on failure.
	/********************************************************************************/

	public static boolean createServerPropertiesTable()
	{
		Trace.logInfo("ServerPropertiesDb", "Creating SERVER_PROPERTIES table");

		try {
			// On failure this logs and returns false instead of throwing.
			DatabaseUtilities.createTable(serverPropertiesTable, AVWorksService.getConnection());
		} catch (ExceptionRequestFailed e) {
			Trace.logError("ServerPropertiesDb", "Failed to create SERVER_PROPERTIES table");
			return false;
		}
		return true;
	}

/********************************************************************************/

	public static PropertyInfo[] getPropertyList(int nServerId, String key) throws ExceptionRequestFailed
	{
		int nCursor;
		boolean done = false;
		boolean done2 = false;
		int lastRow;
		Vector vProp = new Vector();
		DBaseRequestQueryResults results;

		if (AVWorksBranding.debugBreak) done = true;
		// A null or empty key returns an empty array without touching the database.
		if (key == null || key.length() <= 0)
		{
			Trace.logInfo("ServerPropertiesDb", "Null or empty wildcard key passed to getPropertyList()");
			return new PropertyInfo[0];
		}

		// All of the server's rows are fetched and then filtered in Java, not by SQL.
		String strQuery = "SELECT * FROM SERVER_PROPERTIES WHERE SERVER_ID = " +
						  Integer.toString(nServerId) + ";";

		nCursor = DatabaseSession.executeQuery(strQuery);
		do {
			// Rows are fetched three at a time from the open cursor. The outer loop stops on an
			// empty batch or after a batch of fewer than three.
			results = DatabaseSession.getQueryResults(nCursor, 3);
			lastRow = results.getRowCount();
			if (lastRow == 0) break;
			int row = 1;
			do {
				int id;
				String k;
				String v;

				results.nextRow();
				id = results.getInt("ID");
				k = results.getString("KEY");
				v = results.getString("VALUE");
				// Together these two tests accept any key that contains the text anywhere: with
				// key "TELNET", both "TELNET_PORT" and "USE_TELNET" match.
				if (k.startsWith(key) || k.indexOf(key) > 0)
					vProp.add(new PropertyInfo(id, nServerId, k, v));
				row++;
				if (AVWorksBranding.debugBreak) done2 = true;
				if (done2) break;
			} while (row <= lastRow);

		} while (!done && results.getRowCount() >= 3);

		// The cursor stays open across all batches and is closed only here.
		DatabaseSession.closeQuery(nCursor);
		PropertyInfo[] propertyArray = new PropertyInfo[vProp.size()];
		vProp.copyInto(propertyArray);
		return propertyArray;
	}

	/********************************************************************************/
}
