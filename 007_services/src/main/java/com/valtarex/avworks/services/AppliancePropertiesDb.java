/*
 * Keeps per-appliance key/value text properties in the APPLIANCE_PROPERTIES table by building SQL
 * strings and running them through DatabaseSession. The int, boolean and port-keyed setters and
 * getters convert to and from text and funnel into setValue(int,String,String) and
 * getStringValue(int,String,String). setValue first asks isPropertyDefined, then either updates
 * the row or inserts one through doAdd, which takes MAX(ID)+1 as the new row ID and tries up to
 * five consecutive IDs. Each query runs as executeQuery, getQueryResults, closeQuery. The list
 * methods read rows in batches of three, and the static propertiesTable layout is what
 * createAppliancePropertiesTable builds.
 */
package com.valtarex.avworks.services;

import com.valtarex.lib.database.DBaseRequestQueryResults;
import com.valtarex.lib.database.DatabaseUtilities;
import com.valtarex.lib.database.DefaultTableDefinition;
import com.valtarex.lib.database.SqlCmd;
import com.valtarex.lib.database.TableDefinition;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.util.Vector;

public class AppliancePropertiesDb
{
	
	//initialize table fields to use default table definition. 
	protected static DefaultTableDefinition propertiesTable = 
									new DefaultTableDefinition("APPLIANCE_PROPERTIES");
	/**
	 * Registers the four columns once at class load, before any method can hand propertiesTable to
	 * DatabaseUtilities; ID is the only column added with the extra true flag.
	 */
	static 
	{	
		propertiesTable.addColumn("ID", "INTEGER", null, true);
		propertiesTable.addColumn("APPLIANCE_ID", "INTEGER", null);
		propertiesTable.addColumn("KEY", "VARCHAR", null);
		propertiesTable.addColumn("VALUE", "VARCHAR", null);
	}
	
	/**
	 * Returns the shared static definition itself rather than a copy, so a caller that changes it
	 * also changes what createAppliancePropertiesTable builds.
	 */
	public static TableDefinition getTableDefinition()
	{
		return propertiesTable;
	}
	
	// /////////////////////////////////////////////////////////////////////////
	// Adds a new property and assigns it a new ID.
	//
	// nId APPLIANCE ID
	// szKey Key name
	// szValue Value
	//
	// /////////////////////////////////////////////////////////////////////////
	
	private static int add( int nId, String szKey, String szValue ) throws ExceptionRequestFailed
	{
		// Rejects a key this appliance already has; isPropertyDefined also throws on a null or
		// empty key, so a bad key fails here before doAdd runs.
		if (isPropertyDefined(nId, szKey) )
		{
			Trace.logError( "AppliancePropertiesDb", "ERROR : Property already exists");
			throw new com.valtarex.lib.exceptions.ExceptionRequestFailed();
		}

		return doAdd( nId, szKey, szValue );
	}
    // /////////////////////////////////////////////////////////////////////////
    // Performs the physical add to the database.
    //
    // nId APPLIANCE ID
    // szKey Key name
    // szValue Value
    //
    // /////////////////////////////////////////////////////////////////////////

	private static int doAdd( int nId, String szKey, String szValue ) throws ExceptionRequestFailed
	{
		// Stays 1 if the MAX(ID) lookup below fails, so inserts then start trying at ID 1.
		int idMax = 1;
		if( szKey == null || szKey.length( ) == 0 )
		{
			Trace.logError( "AppliancePropertiesDb", "ERROR : Invalid key argument");
			throw new com.valtarex.lib.exceptions.ExceptionRequestFailed();
		}

		try
		{
			// The new row ID is one past the largest existing one; with a current maximum of 41
			// the first attempt uses 42. A failed lookup is only logged, and the fallback of 1 is
			// kept.
			idMax = getMaxID( ) + 1;
		}
		catch (ExceptionRequestFailed ex)
		{
			Trace.logInfo( "AppliancePropertiesDb",  "NOTE: Unable to obtain max property ID" );
		}

		int i = idMax;
		// The loop covers IDs idMax through idMax+4; starting at 42 it tries 42, 43, 44, 45 and 46
		// and then gives up.
		int iMax = idMax + 5; //************ 5 RETRIES
		while( i < iMax )
		{
			StringBuffer sbCmd = new StringBuffer( );
			sbCmd.append( "INSERT INTO APPLIANCE_PROPERTIES " );
			sbCmd.append( "( " );
			sbCmd.append( "ID, " );
			sbCmd.append( "APPLIANCE_ID, " );
			sbCmd.append( "KEY, " );
			sbCmd.append( "VALUE " );
			sbCmd.append( ") " );
			sbCmd.append( "VALUES" );
			sbCmd.append( "( " );

			// Values are appended in the same order as the column list above: ID, APPLIANCE_ID,
			// KEY, VALUE; the two numbers go in unquoted.
			String str = Integer.toString(i) + ", ";
			sbCmd.append( str );

			str = Integer.toString(nId) + ", ";
			sbCmd.append(str);

			// Key and value are wrapped by SqlCmd.quote so they go into the statement as string
			// literals.
			str = SqlCmd.quote( szKey ) + ", ";// QUOTE STRING WITH SINGLE QUOTES
			sbCmd.append(str);

			str = SqlCmd.quote(szValue) + " ";
			sbCmd.append(str);

			sbCmd.append(");");
			String szCmd = sbCmd.toString( );

			// The insert succeeded if exactly one row was affected;
			// otherwise retry with the next ID.
			int rcInsertRecord = DatabaseSession.executeUpdate(szCmd);
			// Only a count of exactly one affected row counts as success and returns the ID used;
			// any other count moves on to the next ID.
			if (rcInsertRecord == 1)
				return i;
			i++;

			// With AVWorksBranding.debugBreak set, only a single ID is tried before falling
			// through to the failure below.
			if (AVWorksBranding.debugBreak) break;
		}

		// Exceeded the number of retries
		Trace.logError("AppliancePropertiesDb", "ERROR : Exceeded maximum retries");
		// Reached when every attempted ID failed to insert one row, whether that was five attempts
		// or the single attempt under debugBreak.
		throw new com.valtarex.lib.exceptions.ExceptionRequestFailed();
	}

	// /////////////////////////////////////////////////////////////////////////
	//
	// Removes the property with the given key from an appliance.
	//
	/////////////////////////////////////////////////////////////////////////

	public static void removeValue(int nId, String szKey) throws ExceptionRequestFailed
	{
		if( szKey == null || szKey.length( ) == 0 )
		{
			Trace.logError("AppliancePropertiesDb", "ERROR : Invalid key argument");
			throw new com.valtarex.lib.exceptions.ExceptionRequestFailed();
		}

		StringBuffer sbCmd = new StringBuffer( );
		sbCmd.append( "DELETE FROM APPLIANCE_PROPERTIES WHERE " );
		sbCmd.append( "APPLIANCE_ID = "); sbCmd.append( Integer.toString( nId ) + " " );
		sbCmd.append( "AND " );
		sbCmd.append( "KEY = "); sbCmd.append( SqlCmd.quote(szKey) + ";" );

		int rc = DatabaseSession.executeUpdate(sbCmd.toString());

		// Zero rows deleted means no property matched and is reported as a failure. More than one
		// row deleted still succeeds, since all matches were removed, but it is logged because
		// setValue checks for a key before inserting it.
		if (rc <= 0)
		{
			throw new com.valtarex.lib.exceptions.ExceptionRequestFailed();
		} 
		else if (rc > 1) 
		{
			Trace.logError("AppliancePropertiesDb.removeValue",
						"There was more than one record in ApplianceDB with ID = " + nId	+ " and Key = '" + szKey + "'");
		}
	}

    // /////////////////////////////////////////////////////////////////////////
    // Deletes all the property descriptions use this appliance ID.
    //
    // idAppliance - The unique id of the appliance
    //
    // /////////////////////////////////////////////////////////////////////////

    public static void  removeAllValues( int idAppliance ) throws ExceptionRequestFailed
    {

		// The affected-row count is ignored, so clearing an appliance that has no properties is
		// not an error.
		StringBuffer sbCmd = new StringBuffer( );
		sbCmd.append( "DELETE FROM APPLIANCE_PROPERTIES WHERE " );
		sbCmd.append( "APPLIANCE_ID = "); sbCmd.append(Integer.toString( idAppliance) +";" );
		String szCmd = sbCmd.toString( );

		DatabaseSession.executeUpdate(szCmd);
    }

    // /////////////////////////////////////////////////////////////////////////
    //
    // Looks for a property identified for the specified appliance with
    // the specified key. Returns true if it exists.
    //
    // /////////////////////////////////////////////////////////////////////////

    public static boolean isPropertyDefined( int nId, String szKey) throws ExceptionRequestFailed
    {
    	// The appliance ID is logged before the key is validated, so a call with a bad key still
    	// leaves this trace line.
    	Trace.logInfo( "AppliancePropertiesDb",  "nID="+ nId );
    	
    	if( szKey == null || szKey.length( ) == 0 )
    	{
    		Trace.logError( "AppliancePropertiesDb",  "ERROR : Invalid key argument" );
			throw new com.valtarex.lib.exceptions.ExceptionRequestFailed();
    	}
		Trace.logInfo( "AppliancePropertiesDb",  "KEY="+ szKey );

		String str               = null;
		StringBuffer sbSqlCmd = new StringBuffer( );
		sbSqlCmd.append( "SELECT KEY FROM APPLIANCE_PROPERTIES WHERE " );
		str                      = "(KEY=" + SqlCmd.quote(szKey) +")";
		sbSqlCmd.append( str );
		sbSqlCmd.append( " AND" );
		str                      = " (APPLIANCE_ID=" + Integer.toString(nId) + ");";
		sbSqlCmd.append( str );
		String szSqlCmd = sbSqlCmd.toString( );

	 	Trace.logInfo( "AppliancePropertiesDb",  "SQL QUERY="+ szSqlCmd );

	 	// Asks for a batch of one row, since a single match is enough to answer. The result object
	 	// is read only after the query has been closed.
	 	int qid = DatabaseSession.executeQuery( szSqlCmd );
		DBaseRequestQueryResults objQueryResults = DatabaseSession.getQueryResults( qid, 1 );
		DatabaseSession.closeQuery( qid );

		// Any positive row count means the key exists for this appliance; the value itself is not
		// read.
		if (objQueryResults.getRowCount() > 0)
		{
			Trace.logInfo( "AppliancePropertiesDb", "Key exists" );
			return true;
		}
		else
		{
			Trace.logInfo( "AppliancePropertiesDb", "Key does NOT exist" );
			return false;
		}
	}

    // /////////////////////////////////////////////////////////////////////////
    // Returns the maximum property ID currently assigned.
    //
    // RETURNS the maximum property ID
    //
    // /////////////////////////////////////////////////////////////////////////

    private static int getMaxID( )  throws ExceptionRequestFailed
    {
		int  nMax             = 0;
		String szSelectMaxCmd = "SELECT MAX(ID) FROM APPLIANCE_PROPERTIES";

		// create a new (possibly empty) cursor for the results of this query
		int qid = DatabaseSession.executeQuery( szSelectMaxCmd  );
		DBaseRequestQueryResults objQueryResults = DatabaseSession.getQueryResults( qid, 1);
		DatabaseSession.closeQuery( qid );
		
		// A MAX aggregate is expected to yield exactly one row. Any other count throws, and doAdd
		// catches that and falls back to ID 1.
		if( objQueryResults.getRowCount( ) != 1 )
		{
            throw new com.valtarex.lib.exceptions.ExceptionRequestFailed("Unable to read maximum property ID");
		}

		objQueryResults.nextRow( );
		nMax = objQueryResults.getInt(1);
		return nMax;
    }

	// /////////////////////////////////////////////////////////////////////////
	// Returns the count the number of APPLIANCE_PROPERTIES currently assigned.
	//
	// RETURNS the count of APPLIANCE_PROPERTIES
	//
	// /////////////////////////////////////////////////////////////////////////

	private static int getCount( )  throws ExceptionRequestFailed
	{
		// Uses the same query, fetch and close sequence as getMaxID, but counts the ID values
		// instead of taking the largest.
		String szSelectMaxCmd = "SELECT COUNT(ID) FROM APPLIANCE_PROPERTIES";

		// create a new (possibly empty) cursor for the results of this query
		int qid = DatabaseSession.executeQuery( szSelectMaxCmd  );
		DBaseRequestQueryResults objQueryResults = DatabaseSession.getQueryResults( qid, 1);
		DatabaseSession.closeQuery( qid );

		if( objQueryResults.getRowCount( ) != 1 )
		{
			Trace.logError("AppliancePropertiesDb", "ERROR : Unable to read max property count");
			throw new com.valtarex.lib.exceptions.ExceptionRequestFailed();
		}

		objQueryResults.nextRow();
		int nMax = objQueryResults.getInt(1);
		return nMax;
	}

    // /////////////////////////////////////////////////////////////////////////
    //
    // Sets the value of an Appliance properties based on its ID and key.
    // If the property does not exists it will be added.
    //
    // /////////////////////////////////////////////////////////////////////////

    public static void setValue( int nId, String szKey, String szValue ) throws ExceptionRequestFailed
    {
    	if( szKey == null || szKey.length( ) == 0 )
    	{
    		Trace.logError("AppliancePropertiesDb", "ERROR : Invalid key argument");
			throw new com.valtarex.lib.exceptions.ExceptionRequestFailed();
    	}

		// The existence check and the write are two separate statements. A missing key is inserted
		// through doAdd, skipping add's duplicate check because the check was just made.
		if (isPropertyDefined(nId, szKey ) == false)
		{
			Trace.logInfo("AppliancePropertiesDb", "NOTE: Property doesn't exist - Calling doAdd");
			doAdd ( nId, szKey, szValue );
		}
		else
		{
			StringBuffer sbSqlCmd = new StringBuffer();
			sbSqlCmd.append("UPDATE APPLIANCE_PROPERTIES SET ");

			// Only VALUE changes; the row ID and key stay as they were, matched on both key and
			// appliance ID.
			String str            = "VALUE=" + SqlCmd.quote(szValue) + " ";
			sbSqlCmd.append( str );

			str                   = " WHERE (KEY=" + SqlCmd.quote(szKey) + ")";
			sbSqlCmd.append(str);
			sbSqlCmd.append(" AND");

			str                   = " (APPLIANCE_ID=" + Integer.toString( nId ) + ");";
			sbSqlCmd.append(str);
			String szSqlCmd = sbSqlCmd.toString();

			int rc = DatabaseSession.executeUpdate(szSqlCmd);
			// A count below one means no row matched the key and appliance at the moment of the
			// update.
			if (rc < 1)
			{
				Trace.logError("AppliancePropertiesDb", "ERROR : The property was not found");
   				throw new com.valtarex.lib.exceptions.ExceptionRequestFailed();
			}
		}

    }// end method setValue( )
   
   /**
    * Stores the number as its decimal text, so 25 becomes "25" and can be read back with
    * getIntegerValue.
    */
   public static void setValue( int nId, String szKey, int nValue ) throws ExceptionRequestFailed
   {
        String szValue = Integer.toString( nValue );
        setValue( nId, szKey, szValue );
   }

   /**
    * Stores "true" or "false", which getBooleanValue parses back.
    */
   public static void setValue( int nId, String szKey, boolean bValue) throws ExceptionRequestFailed
   {
        String szValue = new Boolean(bValue).toString();
        setValue( nId, szKey, szValue );
   }

    // /////////////////////////////////////////////////////////////////////////
    //
    // Gets the string value of an Appliance property based on its ID and key.
    // If no value is available, ExceptionNoValue is thrown.
    //
    // /////////////////////////////////////////////////////////////////////////
  
    public static String getStringValue(int nId, String szKey ) throws ExceptionRequestFailed, com.valtarex.lib.exceptions.ExceptionNoValue
    {
    	// The three-argument overload returns null both when there is no row and when VALUE is
    	// NULL, and this overload turns either case into ExceptionNoValue.
    	String szValue = getStringValue( nId, szKey, null );
		if( szValue == null )
		{
			Trace.logInfo("AppliancePropertiesDb", "NOTE : No value was available");
     		throw new com.valtarex.lib.exceptions.ExceptionNoValue();
		}
		
		return szValue;
	}

    public static String getStringValue(int nId, String szKey, String szDefaultValue )
                                                throws ExceptionRequestFailed
    {
    	Trace.logInfo("AppliancePropertiesDb", "nID=" + Integer.toString(nId) );
    
		// The key is validated before any SQL is built, so a null or empty key throws instead of
		// returning the default.
		if( szKey == null || szKey.length( ) == 0 )
		{
			Trace.logError("AppliancePropertiesDb", "ERROR : Invalid key argument");
     		throw new com.valtarex.lib.exceptions.ExceptionRequestFailed();
		}
		Trace.logInfo("AppliancePropertiesDb", "Key="+ szKey );

		StringBuffer sbSqlcmd = new StringBuffer(  );
		sbSqlcmd.append( "SELECT * FROM APPLIANCE_PROPERTIES WHERE " );

		String str = "(KEY=" + SqlCmd.quote(szKey) + ")";
		sbSqlcmd.append( str );

		sbSqlcmd.append( " AND" );

		str = " (APPLIANCE_ID=" + Integer.toString( nId ) + ");";
		sbSqlcmd.append( str );
		String szSqlCmd = sbSqlcmd.toString( );
		
		Trace.logInfo("AppliancePropertiesDb", "SQK CMD=" + szSqlCmd );
		int qid = DatabaseSession.executeQuery( szSqlCmd );
		DBaseRequestQueryResults resultset = DatabaseSession.getQueryResults( qid, 1 );
		DatabaseSession.closeQuery( qid );
		
		// Anything other than exactly one row, including none, returns the caller's default.
		if( resultset.getRowCount( ) != 1 )
		{
			Trace.logInfo("AppliancePropertiesDb", "NOTE : No value was available" );
     		return( szDefaultValue );
		}

		resultset.nextRow( );
		// VALUE is read by column name from the SELECT * row. A NULL column also falls back to the
		// default below.
		String szValue = resultset.getString( "VALUE" );
		Trace.logInfo("AppliancePropertiesDb", "Value="+ szValue );
		String szReturnValue;
		if( szValue != null )
			szReturnValue = szValue;
		else
			szReturnValue = szDefaultValue;

		return( szReturnValue );
    }// end method getStringValue( )


   public static int getIntegerValue( int nId, String szKey ) throws NumberFormatException,
   	   			ExceptionRequestFailed,com.valtarex.lib.exceptions.ExceptionNoValue
   {
       // A missing property throws ExceptionNoValue here, before parsing. "25" parses to 25, while
       // "abc" throws NumberFormatException to the caller.
       String szValue = getStringValue( nId, szKey ) ;

	    Integer objValue = new Integer( szValue ) ;
	    return( objValue.intValue( ) ) ;
   }

   public static int getIntegerValue( int nId, String szKey, int nDefaultValue )
   				throws NumberFormatException, ExceptionRequestFailed
   {
       // The default applies only when the property is absent. A stored value that is not numeric
       // still throws NumberFormatException.
       String szValue = getStringValue( nId, szKey, null ) ;
       if( szValue != null )
       {
	        Integer objValue = new Integer( szValue ) ;
           
           return( objValue.intValue() ) ;
       }
       else
       {
       		return( nDefaultValue ) ;
       }
   }

   public static boolean getBooleanValue( int nId, String szKey ) throws ExceptionRequestFailed,com.valtarex.lib.exceptions.ExceptionNoValue
   {
   		String szValue = getStringValue( nId, szKey ) ;
		// new Boolean(String) yields true only for "true" in any letter case, so any other stored
		// text reads as false rather than failing.
		Boolean objValue = new Boolean( szValue ) ;
		return( objValue.booleanValue( ) ) ;
   }

   public static boolean getBooleanValue( int nId, String szKey, boolean bDefaultValue ) throws ExceptionRequestFailed
   {
       // Like the integer version, the default is used only when no value is stored; text other
       // than "true" still returns false.
       String szValue = getStringValue( nId, szKey, null ) ;
       if( szValue != null )
       {
           	Boolean objValue = new Boolean( szValue );
	        return( objValue.booleanValue( ) ) ;// INPLACE CONVERTION
       }
       else
       {
       		return( bDefaultValue ) ;//INPLACE CONVERSION
       }
   }


    /// ///////////////////////////////////////////////////////////////////////
    // Gets a string property for a port based on its ID and key.
    // If the property does not exist, the default value is returned
    ///// ///////////////////////////////////////////////////////////////////////
    
   public static String getPortStringValue(String szConnPath, String szPortKey, String szDefaultValue) 
   throws ExceptionRequestFailed
   {                                                       
   		// The connection path gives the appliance ID that owns the row, and the port part plus the
   		// port key are combined into one property key. Port properties therefore sit in the same
   		// table under their appliance's ID.
   		int      nAppId  = Unit.parsePortUnitIdForAppId( szConnPath );
   		String      nPortId = Unit.parsePortUnitIdForConnPath( szConnPath );
		String szKey    = Unit.createPreferenceKeyForPort( nPortId, szPortKey );

		return getStringValue( nAppId, szKey, szDefaultValue );
  }

    // //////////////////////////////////////////////////////////////////////////
    // Sets a string property for a port based on its ID and key.
    // If the propery does not exists, it will be added.
    //
    // //////////////////////////////////////////////////////////////////////////

    public static void setPortValue( String szConnPath, String szPortKey, String szValue )
                                                                                                   throws ExceptionRequestFailed {

        // Derives the appliance ID and key exactly as getPortStringValue does, so a value set here
        // is found there.
        int nAppId = Unit.parsePortUnitIdForAppId( szConnPath ) ;
        String nPortId = Unit.parsePortUnitIdForConnPath( szConnPath ) ;
        String szKey = Unit.createPreferenceKeyForPort( nPortId, szPortKey ) ;

        setValue( nAppId, szKey, szValue ) ;
    }

	// ///////////////////////////////////////////////////////////////
	//
	// Gets the appliance properties whose keys contain the wildcard
	// as an array of PropertyInfo
	//
	// ///////////////////////////////////////////////////////////////

	public static PropertyInfo[] getPropertyList( int nId, String szWildcard )
														  throws ExceptionRequestFailed
	{
		boolean debugBreak = AVWorksBranding.debugBreak;

		/* Fetch results in batches until none remain */
		Vector objVector = new Vector( );
		PropertyInfo objProperty = null;
		// A null or empty wildcard returns an empty array without querying the database.
		if( szWildcard != null && szWildcard.length( ) > 0 )
		{
			StringBuffer
			sbSqlCmd  = new StringBuffer( );
			// Selects every property of the appliance; the key filtering happens in Java below.
			sbSqlCmd.append( "SELECT * FROM APPLIANCE_PROPERTIES WHERE " );
			sbSqlCmd.append( "APPLIANCE_ID = ");
			sbSqlCmd.append( Integer.toString(nId) ).append(";");
			String szCmd = sbSqlCmd.toString();

			// create a new (possibly empty) cursor for the results of this query
			int qid = DatabaseSession.executeQuery( szCmd );
			// Rows come in batches of three, and the loop ends on an empty or short batch. With 7
			// rows the batches are 3, 3 and 1, and it stops after the 1; with 6 rows a final empty
			// batch ends it.
			do
			{
				DBaseRequestQueryResults objQueryResults = DatabaseSession.getQueryResults( qid, 3 );
				int nRows = objQueryResults.getRowCount( );

				if( nRows == 0 )
				{
					break;
				}

				for( int i = 1; i <= nRows; i++ )
				{
					objQueryResults.nextRow( );
					int idProperty = objQueryResults.getInt("ID");
					String  szKey   = objQueryResults.getString("KEY");
					String  szValue = objQueryResults.getString("VALUE");

					// Together the two tests mean the key contains the wildcard text anywhere.
					// "port" matches both "port1.speed" and "a.port". Characters such as * are
					// compared literally, not as patterns.
					if( szKey.startsWith( szWildcard ) || szKey.indexOf( szWildcard ) > 0 ) {
						objProperty = new PropertyInfo( idProperty, nId, szKey, szValue );
						objVector.add( objProperty );
					}

					// Under debugBreak only the first row of a batch is examined, and the outer
					// check stops after one batch.
					if (debugBreak) break;
				}

				// If at the end, will only have read the number remaining
				if( nRows < 3 )
				{
					break;
				}

				if (debugBreak) break;
			}
			while( true );
			// Unlike the single-row lookups, the query stays open until all batches have been
			// read.
			DatabaseSession.closeQuery( qid );
		}
		else
		{
			Trace.logInfo("AppliancePropertiesDb", "Null or empty wildcard key passed to getPropertyList()");
			return new PropertyInfo[0];
		}
		// Matches are copied in the order the database returned them; the array is empty when
		// nothing matched.
		PropertyInfo[] apProperties = new PropertyInfo[objVector.size( )];
		objVector.copyInto( apProperties );
		return apProperties;
	}


	// ///////////////////////////////////////////////////////////////
	//
	// Gets all the appliance properties as an array of PropertyInfo
	//
	/////////////////////////////////////////////////////////////////

	public static PropertyInfo[] getPropertyList( int nId )
														  throws ExceptionRequestFailed
	{
		boolean debugBreak = AVWorksBranding.debugBreak;

		/* Fetch results in batches until none remain */
		Vector objVector = new Vector( );
		PropertyInfo objProperty = null;
			StringBuffer
					sbSqlCmd  = new StringBuffer( );
			sbSqlCmd.append( "SELECT * FROM APPLIANCE_PROPERTIES WHERE " );
			sbSqlCmd.append( "APPLIANCE_ID = ");
			sbSqlCmd.append( Integer.toString(nId) ).append(";");

			String szCmd = sbSqlCmd.toString( );

			// create a new (possibly empty) cursor for the results of this query
			int qid = DatabaseSession.executeQuery( szCmd );
			// Uses the same batching of three as the wildcard version, but keeps every row of the
			// appliance.
			do
			{
				DBaseRequestQueryResults objQueryResults = DatabaseSession.getQueryResults( qid, 3 );
				int nRows = objQueryResults.getRowCount( );

				if( nRows == 0 )   {
					break;
				}

				for( int i = 1; i <= nRows; i++ )
				{
					objQueryResults.nextRow();
					int idProperty = objQueryResults.getInt("ID");

					String  szKey   = objQueryResults.getString("KEY");
					String  szValue = objQueryResults.getString("VALUE");

					objProperty = new PropertyInfo( idProperty, nId, szKey, szValue );
					objVector.add( objProperty );

					if (debugBreak) break;
				}

				// If at the end, will only have read the number remaining
				if( nRows < 3 )
				{
					break;
				}

				if (debugBreak) break;
			}
			while( true );
			DatabaseSession.closeQuery( qid );

	  PropertyInfo[] apProperties = new PropertyInfo[objVector.size( )];
	  objVector.copyInto( apProperties );
	  return apProperties;
	}
	
	/**
	 * Creates the APPLIANCE_PROPERTIES table.
	 * 
	 * @return true if created ok, false if the creation failed
	 */
	public static boolean createAppliancePropertiesTable()
	{
		boolean rv = true;
		
		Trace.logInfo("AppliancePropertiesDb", "Creating APPLIANCE_PROPERTIES table");
		
		try 
		{
			// Builds the table from the static propertiesTable layout on the service's connection.
			// Only ExceptionRequestFailed is caught, and it is reported through the false return
			// value instead of being thrown.
			DatabaseUtilities.createTable( propertiesTable, AVWorksService.getConnection() );
		}
		catch (ExceptionRequestFailed e) 
		{
			rv = false;
			Trace.logError("AppliancePropertiesDb", "Failed to create APPLIANCE_PROPERTIES table");
		}
		return rv;
	}

}
