package com.valtarex.avworks.services;

import com.valtarex.lib.database.DBaseRequestCloseQuery;
import com.valtarex.lib.database.DBaseRequestExecuteQuery;
import com.valtarex.lib.database.DBaseRequestExecuteUpdate;
import com.valtarex.lib.database.DBaseRequestQueryResults;
import com.valtarex.lib.database.DatabaseUtilities;
import com.valtarex.lib.database.DefaultTableDefinition;
import com.valtarex.lib.database.SqlCmd;
import com.valtarex.lib.database.TableDefinition;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.util.ResourceManager;

import java.sql.Connection;

/** Static methods which handle the database commands associated with configuration.
 */
public class DatabaseSession 
{
    /** Version table for the database when updating.  
     *
     */
    protected static DefaultTableDefinition versionTable = new DefaultTableDefinition( "DBASEVERSION" );
    
    static 
    {
        // The column default stays "Version 1.3", while a newly built table gets a "Version 1.5"
        // row below. The row written at creation, not this default, is what a new table starts
        // with.
        versionTable.addColumn( "VERSION", "VARCHAR", "Version 1.3" );
    }

    
    /**  Submits a sql query statement, returning the query handle.  
     */
    public static int executeQuery( String sql ) throws ExceptionRequestFailed
    {
        // The empty first argument to the request is passed through as given.
        DBaseRequestExecuteQuery request = new DBaseRequestExecuteQuery( "" , sql );
        if( AVWorksService.requestDatabase( request ) == false )
        {
            throw new ExceptionRequestFailed();
        }
        return( request.getQueryHandle() );
    }
    
    /** Retrieves the results from a previous request.
     @throws ExceptionRequestFailed Database request failed
     */
    public static DBaseRequestQueryResults getQueryResults( int queryHandle, int minRows ) throws ExceptionRequestFailed
    {
        DBaseRequestQueryResults request = new DBaseRequestQueryResults( queryHandle, minRows );
        if( AVWorksService.requestDatabase( request ) == false )
        {
            throw new ExceptionRequestFailed();
        }
        return( request );
    }
    

    /** Closes a query from a previous request.
     @param queryHandle Query to close
     @throws ExceptionRequestFailed Database request failed
     */
    public static void closeQuery( int queryHandle )throws ExceptionRequestFailed       
    {
        DBaseRequestCloseQuery request = new DBaseRequestCloseQuery( queryHandle );
        if( AVWorksService.requestDatabase( request ) == false )
        {
            throw new ExceptionRequestFailed();
        }
    }    
    
 
    /** Executes a table update.
     * @throws ExceptionRequestFailed Database request failed     
     */
     public static int executeUpdate( String sql ) throws ExceptionRequestFailed
    {
        DBaseRequestExecuteUpdate request = new DBaseRequestExecuteUpdate( "" , sql );
        if( AVWorksService.requestDatabase( request ) == false )
        {
            throw new ExceptionRequestFailed();
        }
        return( request.getRowsUpdated() );
    }    

     
    /**  Verifies that the database tables exist and are properly structured.
      *  If a table does not exist or has an incorrect
      *  structure, then it will be created.
      *
      * @throws ExceptionRequestFailed Failed to update database structure
      */
    public static void verifyDatabaseStructure() throws ExceptionRequestFailed
    {
        TableDefinition[]   tables;
        
        try
        {
            int tableIndex;
            String[] columnsToSet;
            String[] valuesToSet;
            Connection connect;  // Database Connection
            
            // The array size must match the number of entries filled in below. Adding a table
            // means enlarging it, because a null slot would be handed to verifyTableDefinition.
            tables = new TableDefinition[12];
            tables[0] = NmmDb.getTableDefinition();
            tables[1] = ProductsDb.getTableDefinition();
            tables[2] = AppliancesDb.getTableDefinition();
            tables[3] = ServersDb.getTableDefinition();
            tables[4] = InterfacesDb.getTableDefinition();
            tables[5] = CustomFieldLabelsDb.getTableDefinition();
            tables[6] = CustomFoldersDb.getCustomFolderTableDefinition();
            tables[7] = CustomFoldersDb.getApplianceCustomFolderTableDefinition();
            tables[8] = CustomFoldersDb.getServerCustomFolderTableDefinition();
            tables[9] = OptionsDb.getTableDefinition();
            tables[10] = ServerPropertiesDb.getTableDefinition();
            tables[11] = AppliancePropertiesDb.getTableDefinition();
 
            connect = AVWorksService.getConnection();
            
            for( tableIndex = 0; tableIndex < tables.length; tableIndex++ )
            {
                // 99 signals a verification error
                if( DatabaseUtilities.verifyTableDefinition( connect, tables[tableIndex] ) == 99 )
                {
                    throw new ExceptionRequestFailed( "Failed to update database structure." );
                }

                // With debugBreak set, only the first table is verified before the version table
                // is checked.
                if( AVWorksBranding.debugBreak == true )
                {
                    break;
                }
            }

            int nTable = DatabaseUtilities.verifyTableDefinition( connect, versionTable);
            Trace.logInfo( "DatabaseSession.verifyDatabaseStructure", "Building DBASEVERSION table returned " + nTable );

            if( nTable == 99 )
            {
                throw new ExceptionRequestFailed( "Failed to update database structure." );
            }
            else if  (nTable == 1 )
            {
                /*
                 * We need to insert a default row (version is varchar)
                 */
                String sTableName = versionTable.getTableName();
                columnsToSet = new String[1];
                columnsToSet[0] = versionTable.getColumnNameAt( 0 );
                valuesToSet = new String[1];
                valuesToSet[0] = SqlCmd.quote( "Version 1.5" );
                DatabaseUtilities.insert( connect, sTableName, columnsToSet, valuesToSet );

                // A new database starts with the default custom field labels (as Tools > Options
                // writes them), so their readers, such as the export, find labels 1 to 3 defined.
                ResourceManager labels = ResourceManager.getManager( "com.valtarex.avworks.explorer.Res" );
                String[] names = { "Site", "Department", "Location" };
                for( int i = 0; i < names.length; i++ )
                {
                    CustomFieldLabelsDb.setSingular( i + 1, labels.getString( "JPanelOptionsGeneral_" + names[i] ) );
                    CustomFieldLabelsDb.setPlural( i + 1, labels.getString( "JPanelOptionsGeneral_" + names[i] + "s" ) );
                }
            }
        }
        catch(ExceptionRequestFailed e)
        {
            // Rethrown as-is so its message is kept. The handler below wraps every other exception
            // in a new ExceptionRequestFailed.
            throw e;
        }
        catch(Exception ex)
        {
            Trace.logError("DatabaseSession", "Unable to verify database structure.", ex);
            throw new ExceptionRequestFailed("Unable to verify database structure.", ex);
        }
    }


   /** Sets current version of database tables.
    @param version Version to set 
    @throws ExceptionRequestFailed Database request failed
    */
    public static void setDatabaseVersion( String version ) throws ExceptionRequestFailed
    {
        String sql;
        // This updates every row in DBASEVERSION, which verifyDatabaseStructure fills with a
        // single row. An empty table is left empty, and the returned row count is ignored.
        sql = "UPDATE DBASEVERSION SET VERSION = " + SqlCmd.quote( version ) + ";";
        executeUpdate( sql );    
    }


}
