/*
 * Stores string key/value options as rows of the GLOBAL_OPTIONS table through DatabaseSession,
 * building SQL text with keys and values passed through SqlCmd.quote. Reads funnel into
 * getStringValue(key, default), which the throwing, integer and boolean getters wrap. setValue
 * reads the current value first, then returns when it is unchanged, inserts through add and doAdd
 * when the key is absent, or issues an UPDATE. Integers and booleans are stored as their string
 * forms and parsed on read. Each query is closed right after its rows are fetched.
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

public class OptionsDb {

	/**
	 * Its columns are declared in the static block below; createOptionsTable builds the table from
	 * this definition.
	 */
	protected static DefaultTableDefinition globalOptionsTable =
		new DefaultTableDefinition("GLOBAL_OPTIONS") {
	};

	static {
		globalOptionsTable.addColumn("ID", "INTEGER", null, true);
		globalOptionsTable.addColumn("KEY", "VARCHAR", null);
		globalOptionsTable.addColumn("VALUE", "VARCHAR", null);
		// doAdd inserts a null ID, so the key column numbers itself.
		globalOptionsTable.setPrimaryKeyString("IDENTITY");
		
	}

	public static TableDefinition getTableDefinition() {
		return globalOptionsTable;
	}

	private static void add (String key, String value) throws ExceptionRequestFailed {
		
        // Inserting never overwrites, so a key that already has a row makes add fail instead of
        // creating a duplicate.
        if (isOptionDefined( key )) 
        {
           Trace.logError("OptionsDb:add", "ERROR : Option already exists");
           throw new ExceptionRequestFailed();
        }
		
		doAdd(key, value);
	}

	private static void doAdd (String key, String value) throws ExceptionRequestFailed {
		
		if((key == null) || (key.length() == 0)) {
            Trace.logError("OptionsDb:add", "ERROR : Invalid key argument");
            throw new ExceptionRequestFailed();
        }

		StringBuffer addCmd = new StringBuffer();
	    addCmd.append("INSERT INTO GLOBAL_OPTIONS ");
	    addCmd.append("( ");
	    addCmd.append("ID, ");
	    addCmd.append("KEY, ");
	    addCmd.append("VALUE ");
	    addCmd.append(") ");
	    addCmd.append("VALUES");
	    addCmd.append("( null, ");
	    addCmd.append(SqlCmd.quote(key) + ", ");
	    addCmd.append(SqlCmd.quote(value) + " ");
	    addCmd.append(");");
	    
	    DatabaseSession.executeUpdate(addCmd.toString());
		
	}
	
	public static boolean isOptionDefined (String key) throws ExceptionRequestFailed
    {
        // One row is enough because only whether any row matches is needed.
        int maxRows = 1;
        
        if((key == null) || (key.length() == 0))
        {
            Trace.logError("OptionsDb:isOptionDefined", "ERROR : Invalid key argument");
            throw new ExceptionRequestFailed();
        }
        
        String queryCmd = "SELECT KEY FROM GLOBAL_OPTIONS WHERE (KEY=" + SqlCmd.quote( key ) + ");";
        
        int queryId = DatabaseSession.executeQuery( queryCmd );
        DBaseRequestQueryResults queryResult = DatabaseSession.getQueryResults( queryId , maxRows);
        // The results are already fetched into queryResult, so closing the query first does not
        // affect the row count read below.
        DatabaseSession.closeQuery( queryId );
        
        if(queryResult.getRowCount() > 0)
        {
            return true;
        }
        return false;
    }
	
	private static int getCount() throws ExceptionRequestFailed
    {
        int maxRows = 1;
        
        // COUNT returns a single row, so anything other than one row is reported as a failure
        // below.
        String queryCmd = "SELECT COUNT(ID) FROM GLOBAL_OPTIONS";
		
        int queryId = DatabaseSession.executeQuery( queryCmd );
        DBaseRequestQueryResults queryResult = DatabaseSession.getQueryResults( queryId , maxRows);
        DatabaseSession.closeQuery( queryId );
        if(queryResult.getRowCount() == 1)
        {
            queryResult.nextRow();
            // Reads the first column by 1-based position, which is the count.
            return queryResult.getInt(1);
        } 
		
        Trace.logError("OptionsDb:getCount", "ERROR : Unable to read max options count");
        throw new ExceptionRequestFailed();
    }

	public static void setValue(String key, String value) throws ExceptionRequestFailed {

		if((key == null) || (key.length() == 0))
		{
			Trace.logError("OptionsDb.setValue", "ERROR : Invalid key argument");
			throw new ExceptionRequestFailed();
		}
		
		try
		{
			// Skips the write when the stored text already equals the new value, for example "on"
			// stored and "on" given.
			String value2 = getStringValue(key);
			if(value2.equals(value)) return;
		}
		catch(ExceptionRequestFailed e)
		{
			// If the read failed and the new value is null, nothing is written; otherwise control
			// falls through to the UPDATE.
			if(value == null) return;
		}
		catch(ExceptionNoValue f)
		{
			// ExceptionNoValue is raised both when no row matches the key and when the row's VALUE
			// is null; either way add is called to insert the pair.
			Trace.logInfo("OptionsDb:setValue", "NOTE: Option doesn't exist - Calling add");
			add(key, value);
			return;
		}
	
		StringBuffer updateCmd = new StringBuffer();		
		updateCmd.append("UPDATE GLOBAL_OPTIONS SET ");
		updateCmd.append("VALUE=" +  SqlCmd.quote(value) + " ");
		updateCmd.append(" WHERE (KEY=" + SqlCmd.quote(key) + ");");
		int rowsAffected = DatabaseSession.executeUpdate(updateCmd.toString());
		
		// Zero affected rows means no row matched the key at update time, which is reported as a
		// failure.
		if (rowsAffected >= 1) 
			return;
		else 
		{
			Trace.logError("OptionsDb:setValue", 
				"ERROR : The option was not found");
			throw new ExceptionRequestFailed();
		}
	}

	public static void setValue(String key, int value) throws ExceptionRequestFailed {
		// The number is stored as its decimal text, which getIntegerValue parses back.
		setValue(key, Integer.toString(value));
	}

	public static void setValue(String key, boolean value) throws ExceptionRequestFailed {
		// Stored as the text "true" or "false", which getBooleanValue parses back.
		setValue(key, new Boolean(value).toString());
	}

	public static String getStringValue(String key) 
		throws ExceptionRequestFailed, ExceptionNoValue 
	{
		// Passing null as the default lets a null result stand for both a missing row and a null
		// VALUE.
		String option = OptionsDb.getStringValue(key, null);
		if(option == null)
		{
			Trace.logInfo("OptionsDb:getValue", "NOTE : No value was available");
			throw new ExceptionNoValue();
		}
		return option;
	}

	public static String getStringValue (String key, String defaultValue) throws ExceptionRequestFailed
    {
        int maxRows = 1;   // maximum number of rows to be returned
        
        if((key == null) || (key.length() == 0))
        {
            Trace.logError("OptionsDb:getStringValue", "ERROR : Invalid key argument");
            throw new ExceptionRequestFailed();
        }
        
        String queryCmd = "SELECT * FROM GLOBAL_OPTIONS WHERE (KEY=" + SqlCmd.quote(key) + ");";
        
        int queryId = DatabaseSession.executeQuery( queryCmd );
        DBaseRequestQueryResults queryResult = DatabaseSession.getQueryResults( queryId , maxRows);
        // Only one row was requested, so the query can be closed before the row is read.
        DatabaseSession.closeQuery( queryId );
        
        // Any result other than exactly one row falls through to the default.
        if(queryResult.getRowCount() == 1)
        {
            queryResult.nextRow();
            String value = queryResult.getString("VALUE");
            Trace.logInfo("OptionsDb:getStringValue", "Value=" + value);
            // A row whose VALUE column is null also yields the default.
            return (value == null) ? defaultValue : value;
        }
        
        Trace.logInfo("OptionsDb:getValue", "No value found for " + key +
                ", returning the specified default value: " + defaultValue);
        
        return defaultValue;
    }

	public static int getIntegerValue(String key) 
		throws NumberFormatException, ExceptionRequestFailed, ExceptionNoValue 
	{
		// A stored value that is not an integer, such as "abc", throws NumberFormatException.
		return Integer.parseInt(getStringValue(key));
	}

	public static int getIntegerValue(String key, int defaultValue) 
		throws NumberFormatException, ExceptionRequestFailed, ExceptionNoValue 
	{
		String option = OptionsDb.getStringValue(key, null);
		// The default covers only a missing key or a null value; stored non-numeric text still
		// throws.
		return ((option == null) ? defaultValue : Integer.parseInt(option));
	}

	public static boolean getBooleanValue (String key) throws ExceptionRequestFailed, ExceptionNoValue {
		String value = getStringValue(key);
		// Boolean parsing gives true only for "true", ignoring case, so any other text, such as
		// "yes", reads as false.
		return new Boolean(value).booleanValue();
	}

	public static boolean getBooleanValue(String key, boolean defaultValue) throws ExceptionRequestFailed {
		String option = OptionsDb.getStringValue(key, null);
		// The default applies only when no value is stored; other text still parses as false
		// unless it is "true".
		return ((option == null) ? defaultValue : new Boolean(option).booleanValue());
	}

	public static void removeValue (String key) throws ExceptionRequestFailed {

		// check for a valid key argument
		if((key == null) || (key.length() == 0))
		{
		    Trace.logError( "OptionsDb.removeValue", "ERROR : Invalid key argument [" + key + "]");
		    throw new ExceptionRequestFailed();
		}

		// construct the delete command
		StringBuffer deleteCmd = new StringBuffer();
	    
	    deleteCmd.append("DELETE FROM GLOBAL_OPTIONS WHERE ");
		deleteCmd.append("KEY = ");
		deleteCmd.append(SqlCmd.quote(key) + ";");
		
		int deleteCount = DatabaseSession.executeUpdate(deleteCmd.toString());
		
		// Zero deleted rows means the key was absent; more than one is only logged, and all of
		// those rows are gone.
		if(deleteCount <= 0)
		{
		    // the required record was not found
		    throw new ExceptionRequestFailed();
		}
		else if(deleteCount > 1)
		{
		    Trace.logError( "OptionsDb.removeValue", "There was more than one record in OptionsDB with Key = '" + key + "'");
		}
	}

	/**
	 * Returns all options with keys that match the given wildcard pattern.
	 * @param wildcardKey wildcard pattern
	 * @return array of matching options
	 * @throws ExceptionRequestFailed
	 */
	public static OptionInfo [] getOptionList(String wildcardKey) 
		throws ExceptionRequestFailed 
	{
		// Rows are pulled from the open query three at a time until it is exhausted.
		final int CHUNK_SIZE = 3;
		Vector entries;
		OptionInfo [] options = {};

		entries = new Vector();
		// A null or empty pattern returns the empty array without touching the database.
		if(wildcardKey != null && wildcardKey.length() > 0) 
		{
			// The pattern uses SQL LIKE wildcards, so for example "DISPLAY%" matches every key
			// starting with DISPLAY.
			String queryCmd = "SELECT * FROM GLOBAL_OPTIONS WHERE KEY LIKE " + 
				SqlCmd.quote(wildcardKey) + ";";
			int queryId = DatabaseSession.executeQuery(queryCmd);
			do {
				DBaseRequestQueryResults queryResult = 
					DatabaseSession.getQueryResults(queryId, CHUNK_SIZE);
				int rowCount = queryResult.getRowCount();
				// An empty chunk ends the loop, for example after two full chunks when exactly six
				// rows match.
				if(rowCount == 0) break;
				for(int i = 1; i <= rowCount; ++i) 
				{
					queryResult.nextRow();
					int id = queryResult.getInt("ID");
					String key = queryResult.getString("KEY");
					String value = queryResult.getString("VALUE");
					entries.add(new OptionInfo(id, key, value));
				}
				// A short chunk means no rows remain; seven matches arrive as 3, 3 and 1, and the
				// loop stops after the third.
				if(queryResult.getRowCount() < CHUNK_SIZE) 
				{
					break;
				}
			}
			while(true);
			// The query stays open across all the chunk fetches and is closed only once every
			// matching row has been read.
			DatabaseSession.closeQuery(queryId);
			options = new OptionInfo[entries.size()];
			entries.copyInto(options);
		}
		else 
		{
			Trace.logInfo("OptionsDb", 
					"Null or empty wildcard key passed to getOptionList()");
		}
		return options;
	}
	
	public static boolean createOptionsTable()
	{
		Trace.logInfo("OptionsDb", "Creating GLOBAL_OPTIONS table");
		
		try {
			// Creates the table from the definition built in the static block, using the service's
			// connection; on failure the error is logged and false is returned.
			DatabaseUtilities.createTable(globalOptionsTable, 
					AVWorksService.getConnection());
		}
		catch(ExceptionRequestFailed e) {
			Trace.logError("OptionsDb", "Failed to create GLOBAL_OPTIONS table");
			return false;
		}
		return true;	
	}
}
