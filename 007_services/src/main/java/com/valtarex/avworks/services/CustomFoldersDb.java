package com.valtarex.avworks.services;

import com.valtarex.lib.database.DBaseRequestQueryResults;
import com.valtarex.lib.database.DatabaseUtilities;
import com.valtarex.lib.database.DefaultTableDefinition;
import com.valtarex.lib.database.SqlCmd;
import com.valtarex.lib.database.TableDefinition;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionAlreadyExists;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

/** Static class which handles custom folder table management in the database
 */
public class CustomFoldersDb 
{
    /** Table definition for custom folders.
     *  CUSTOM_FOLDERS( ID  (INTEGER), 
     *                  NAME (VARCHAR),
     *                  PARENT_ID (INTEGER) )
     */
    protected static DefaultTableDefinition customFolderTable = new DefaultTableDefinition( "CUSTOM_FOLDERS" );

    /** Table definition for mapping of appliances to folders
     *  FOLDER_ID      (INTEGER)
     *  NAME           (INTEGER)
     *  APPLIANCE_ID   (INTEGER)
     */
    protected static DefaultTableDefinition applianceCustomFolderMapTable;

    /** Table definition for server custom folder mapping
     *  FOLDER_ID      (INTEGER)
     *  NAME           (INTEGER)
     *  SERVER_ID   (INTEGER)
     */
    protected static DefaultTableDefinition serverCustomFolderMapTable;

    
    static
    {
        customFolderTable.addColumn( "ID", "INTEGER", null, true );
        customFolderTable.addColumn( "NAME", "VARCHAR", null );
        customFolderTable.addColumn( "PARENT_ID", "INTEGER", null );
        applianceCustomFolderMapTable = new DefaultTableDefinition( "APPLIANCE_CUSTOM_FOLDER_MAP" );
        applianceCustomFolderMapTable.addColumn( "FOLDER_ID", "INTEGER", null );
        applianceCustomFolderMapTable.addColumn( "NAME", "INTEGER", null );
        applianceCustomFolderMapTable.addColumn( "APPLIANCE_ID", "INTEGER", null );
        serverCustomFolderMapTable = new DefaultTableDefinition( "SERVER_CUSTOM_FOLDER_MAP" );
        serverCustomFolderMapTable.addColumn( "FOLDER_ID", "INTEGER", null );
        serverCustomFolderMapTable.addColumn( "NAME", "INTEGER", null );
        serverCustomFolderMapTable.addColumn( "SERVER_ID", "INTEGER", null );
    }
    
    
    /** Adds a new folder to the folder table.  Returns the folder ID of the new folder.
     *
     *  @param  parentId int, the ID of the parent folder.  If no parent exists, then this is 0.
     *  @param  name   String, the name of the folder
     *  @return int, the ID of the folder just added
     *  @throws ExceptionRequestFailed Invalid string argument, Database request failed
     */
    public static int add( int parentId, String name ) throws ExceptionRequestFailed
    {
        String sql;
        int i;
        int minIndex;
        int maxIndex;
        
        // Only a null name is refused here. An empty name is inserted as given, while
        // isNameDefined rejects an empty name.
        if( name == null )
        {
            Trace.logError( "CustomFoldersDb.add", "Invalid string argument" );
            throw new ExceptionRequestFailed();
        }

        Trace.logInfo( "CustomFoldersDb.add", "ParentID=" + parentId );
        Trace.logInfo( "CustomFoldersDb.add", "Name    =" + name );
        
        
        try
        {
            // The new ID starts one past the current maximum, so IDs only grow and a deleted
            // folder's ID is not reused while a higher one exists. If the table is empty or the
            // query fails, the search starts at 1.
            minIndex = getMaxID() + 1;
            Trace.logInfo( "CustomFoldersDb:add", "Maximum Folder ID is " + minIndex );
        }
        catch( ExceptionRequestFailed e )
        {
            Trace.logInfo( "CustomFoldersDb:add", "NOTE: Unable to obtain max ID" );
            minIndex = 1;
        }
        
        // At most five consecutive IDs are tried. Example: with a maximum ID of 41, the IDs 42
        // through 46 are attempted before giving up.
        maxIndex = minIndex + 5;
        
        i = minIndex;
        while( i < maxIndex )
        {
            sql = new String();
                
            sql += "INSERT INTO CUSTOM_FOLDERS ";
            sql += "( ";
            sql += "ID, ";
            sql += "NAME, ";
            sql += "PARENT_ID ";
            sql += ") ";
            sql += "VALUES";
            sql += "( ";
            sql += Integer.toString( i ) + ", ";
            // The name is passed through SqlCmd.quote before being placed in the statement. The ID
            // and parent are ints, so they go in as plain digits.
            sql += SqlCmd.quote( name ) + ", ";
            sql += Integer.toString( parentId ) + " ";
            sql += ");";
            
            Trace.logInfo( "CustomFoldersDb:add", "Execute SQL=" + sql );

            // The insert counts as a success only when exactly one row is written. Any other count
            // moves on to the next ID, so a collision with an ID taken between the max query and
            // the insert is retried rather than failing at once.
            if( DatabaseSession.executeUpdate( sql ) == 1 )
            {
                return i;
            }
            
            i++;
            // With debugBreak set, only the first candidate ID is tried before the failure below
            // is raised.
            if( AVWorksBranding.debugBreak == true )  // only one attempt in debug mode
            {
                break;
            }
        }

        // This is reached only when every candidate ID was refused. A database request that throws
        // instead leaves this method through its throws clause, without a retry.
        Trace.logError( "CustomFoldersDb:add", "ERROR : Exceeded maximum IDs" );
        throw new ExceptionRequestFailed();
    }

    /**  Retrieves the number of folders in the custom folder table.
     *   @return int, rows in table.
     *   @throws ExceptionRequestFailed Database request failed
     */ 
    public static int getCount() throws ExceptionRequestFailed
    {
        int queryHandle;
        DBaseRequestQueryResults results;
        String sql;
        
        sql = "SELECT COUNT(ID) FROM CUSTOM_FOLDERS";
        queryHandle = DatabaseSession.executeQuery( sql );
        // The minimum-row argument of 1 matches the single aggregate row that COUNT returns.
        results = DatabaseSession.getQueryResults( queryHandle, 1 );
        // The query handle is closed before the results are read, so the results must already hold
        // the row fetched by getQueryResults.
        DatabaseSession.closeQuery( queryHandle );
        
        // An aggregate query returns exactly one row, so any other row count is treated as a
        // failed request.
        if( results.getRowCount() != 1 )
        {
            Trace.logError( "CustomFoldersDb:getCount", "ERROR:Unable to read maximum folder ID" );
            throw new ExceptionRequestFailed();
        }

        results.nextRow();
        return results.getInt( 1 );
    }
    
    
    /**  Retrieves the maximum folder ID
     *   @return int, maximum ID
     *   @throws ExceptionRequestFailed Database request failed
     */ 
    public static int getMaxID() throws ExceptionRequestFailed
    {
        int queryHandle;
        DBaseRequestQueryResults results;
        String sql;
        
        sql = "SELECT MAX(ID) FROM CUSTOM_FOLDERS";
        queryHandle = DatabaseSession.executeQuery( sql );
        results = DatabaseSession.getQueryResults( queryHandle, 1 );
        DatabaseSession.closeQuery( queryHandle );
        
        // MAX over an empty table still yields one row, so an empty table does not trigger this
        // branch. The value then read depends on how getInt treats a null column.
        if( results.getRowCount() != 1 )
        {
            throw new ExceptionRequestFailed();
        }

        results.nextRow();
        return results.getInt( 1 );
    }
    

    
    
    /**  Deletes the specified folder ID from the folder table.
     *   If the boolean argument is 'true', then all children of this
     *   folder are removed also.  If the boolean argument is 'false', then
     *   the folder table is updated so that
     *   all children are reassigned to the root parent (0).
     *   The folder's appliance and server mappings are removed as well.
     *
     *   @param  folderID      int, folder ID
     *   @param  deleteChildren  boolean, delete the children (true) or move them (false)
     *   @return boolean, returns 'true' if the deletion was successful.
     */
    public static boolean delete( int folderID, boolean deleteChildren )
    {
        String sql;
        
        Trace.logInfo( "CustomFoldersDb:delete", "Delete folder ID=" + folderID );
        
        try
        {
            // Only direct children are removed, meaning rows whose PARENT_ID equals this folder.
            // Grandchildren keep a PARENT_ID that no longer names any row.
            if( deleteChildren )
            {
                sql = "DELETE FROM APPLIANCE_CUSTOM_FOLDER_MAP WHERE FOLDER_ID IN (SELECT ID FROM CUSTOM_FOLDERS WHERE PARENT_ID=" + folderID + ");";
                DatabaseSession.executeUpdate( sql );
                sql = "DELETE FROM SERVER_CUSTOM_FOLDER_MAP WHERE FOLDER_ID IN (SELECT ID FROM CUSTOM_FOLDERS WHERE PARENT_ID=" + folderID + ");";
                DatabaseSession.executeUpdate( sql );
                sql = "DELETE FROM CUSTOM_FOLDERS WHERE PARENT_ID=" + folderID + ";";
                Trace.logInfo( "CustomFoldersDb:delete", "Deleting Children" );
                int nChildrenDeleted = DatabaseSession.executeUpdate( sql );
                Trace.logInfo( "CustomFoldersDb:delete", nChildrenDeleted + " children were deleted" );
            }
            // in debug mode the children are also reassigned after deletion
            if( !deleteChildren || AVWorksBranding.debugBreak )
            {
                Trace.logInfo( "CustomFoldersDb:delete", "Removing parent for children" );
                // Reassigned children go under parent 0, the root value also used by add and
                // isNameDefined. Two children with the same name can end up side by side at the
                // root, because no name check is made here.
                sql = "UPDATE CUSTOM_FOLDERS SET PARENT_ID=0 WHERE PARENT_ID=" + folderID + ";";
                int nChildrenModified = DatabaseSession.executeUpdate( sql );
                Trace.logInfo( "CustomFoldersDb:delete", nChildrenModified + " children were updated" );
            }
            
            sql = "DELETE FROM CUSTOM_FOLDERS WHERE ID=" + folderID + ";";
            // A folder that does not exist returns false here. By then the children may already
            // have been deleted or moved, and this folder's own map rows are left untouched.
            if( DatabaseSession.executeUpdate( sql ) <= 0 )
            {
                return( false );
            }
            
            // Row counts from the map deletions are ignored, because a folder with no mappings is
            // normal.
            sql = "DELETE FROM APPLIANCE_CUSTOM_FOLDER_MAP WHERE FOLDER_ID=" + folderID + ";";
            DatabaseSession.executeUpdate( sql );
            sql = "DELETE FROM SERVER_CUSTOM_FOLDER_MAP WHERE FOLDER_ID=" + folderID + ";";
            DatabaseSession.executeUpdate( sql );
            return( true );
        }
        catch( Exception e )
        {
            return( false );
        }
    }
    

    /**  Checks the appliance folder table to see if the mapping exists
     *   @param  folderID     int, folder ID
     *   @param  applianceID  int, appliance ID
     *   @return boolean, true if the mapping exists, false otherwise
     *   @throws ExceptionRequestFailed Database request failed
     */
    public static boolean isApplianceMapDefined( int folderID, int applianceID ) throws ExceptionRequestFailed
    {
        int queryHandle;
        DBaseRequestQueryResults results;
        String sql;
        
        sql = "SELECT FOLDER_ID FROM APPLIANCE_CUSTOM_FOLDER_MAP WHERE";
        sql += " (FOLDER_ID=" + Integer.toString( folderID ) + ")";
        sql += " AND";
        sql += " (APPLIANCE_ID=" + Integer.toString( applianceID ) + ");";
        queryHandle = DatabaseSession.executeQuery( sql );
        results = DatabaseSession.getQueryResults( queryHandle, 1 );
        DatabaseSession.closeQuery( queryHandle );
        
        if( results.getRowCount() > 0 )
        {
            return( true );
        }
        else
        {
            return( false );
        }
    }
    

    /**  Creates an appliance--folder map table entry.
     *  
     *   @param  folderID     int, folder ID
     *   @param  applianceID  int, appliance ID
     *   @throws ExceptionRequestFailed Error mapping appliance to folder, Database request failed
     *   @throws ExceptionAlreadyExists Appliance already mapped to folder
     */
    public static void mapAppliance( int folderID, int applianceID ) throws ExceptionRequestFailed, ExceptionAlreadyExists
    {
        String sql;
        
        Trace.logInfo( "CustomFieldLabelsDb.mapAppliance", "Map Appliance " + applianceID + " to Folder " + folderID );
        // The existence check and the insert are separate requests, so two callers at the same
        // moment can both pass the check. Nothing shown here blocks the resulting duplicate row.
        if( isApplianceMapDefined( folderID, applianceID ) == false )
        {
            Trace.logInfo( "CustomFieldLabelsDb.mapAppliance", "Appliance map does not exist - adding..." );  
            sql = new String();
            sql += "INSERT INTO APPLIANCE_CUSTOM_FOLDER_MAP ";
            // Only FOLDER_ID and APPLIANCE_ID are supplied, so the NAME column of the map row is
            // left to its default.
            sql += "( FOLDER_ID, APPLIANCE_ID ) VALUES (";
            sql += folderID + ", ";
            sql += applianceID + " );";
            
            if( DatabaseSession.executeUpdate( sql ) >= 1 )
            {
                Trace.logInfo( "CustomFieldLabelsDb.mapAppliance", "Appliance successfully mapped to Folder" );
                return;
            }
            
            Trace.logError( "CustomFieldLabelsDb.mapAppliance", "Error mapping appliance to folder" );
            throw new ExceptionRequestFailed();
        }
        
        Trace.logError( "CustomFieldLabelsDb.mapAppliance", "Appliance already mapped to folder" );
        throw new ExceptionAlreadyExists();
    }    
    
    
    /**  Removes an appliance--folder map table entry.
     *  
     *   @param  folderID     int, folder ID
     *   @param  applianceID  int, appliance ID
     *   @throws ExceptionRequestFailed Error removing appliance to folder mapping, Database request failed
     *   @throws ExceptionNoValue Appliance is not mapped to folder given
     */
    public static void unmapAppliance( int folderID, int applianceID ) throws ExceptionRequestFailed, ExceptionNoValue
    {
        String sql;
        
        Trace.logInfo( "CustomFieldLabelsDb.unmapAppliance", "UnMap Appliance " + applianceID + " from Folder " + folderID );
        // A missing mapping raises ExceptionNoValue rather than doing nothing, so callers can tell
        // "not mapped" apart from a database failure.
        if( isApplianceMapDefined( folderID, applianceID ) == true )
        {
            Trace.logInfo( "CustomFieldLabelsDb.unmapAppliance", "Appliance map exists - removing..." );  
            sql = new String();
            sql += "DELETE FROM APPLIANCE_CUSTOM_FOLDER_MAP ";
            sql += " WHERE";
            sql += " (FOLDER_ID=" + folderID + ")";
            sql += " AND" ;
            sql += " (APPLIANCE_ID=" + applianceID + ");";
            
            // At least one deleted row counts as success. If duplicate pairs exist, all of them
            // are removed together.
            if( DatabaseSession.executeUpdate( sql ) >= 1 )
            {
                Trace.logInfo( "CustomFieldLabelsDb.unmapAppliance", "Successfully removed appliance mapping to Folder" );
                return;
            }
            
            Trace.logError( "CustomFieldLabelsDb.unmapAppliance", "Error removing appliance to folder mapping" );
            throw new ExceptionRequestFailed();
        }
        
        Trace.logError( "CustomFieldLabelsDb.unmapAppliance", "Appliance is not mapped to folder given" );
        throw new ExceptionNoValue();
    }    
    
    
    /**  Checks the server folder table to see if the mapping exists
     *   @param  folderID     int, folder ID
     *   @param  serverID  int, server ID
     *   @return boolean, true if the mapping exists, false otherwise
     *   @throws ExceptionRequestFailed Database request failed
     */
    public static boolean isServerMapDefined( int folderID, int serverID ) throws ExceptionRequestFailed
    {
        int queryHandle;
        DBaseRequestQueryResults results;
        String sql;
        
        sql = "SELECT FOLDER_ID FROM SERVER_CUSTOM_FOLDER_MAP WHERE";
        sql += " (FOLDER_ID=" + Integer.toString( folderID ) + ")";
        sql += " AND";
        sql += " (SERVER_ID=" + Integer.toString( serverID ) + ");";
        queryHandle = DatabaseSession.executeQuery( sql );
        results = DatabaseSession.getQueryResults( queryHandle, 1 );
        DatabaseSession.closeQuery( queryHandle );
        
        if( results.getRowCount() > 0 )
        {
            return( true );
        }
        else
        {
            return( false );
        }
    }
    
    /**  Creates a server--folder map table entry.
     *  
     *   @param  folderID     int, folder ID
     *   @param  serverID  int, server ID
     *   @throws ExceptionRequestFailed Error mapping server to folder, Database request failed
     *   @throws ExceptionAlreadyExists Server already mapped to folder
     */
    public static void mapServer( int folderID, int serverID ) throws ExceptionRequestFailed, ExceptionAlreadyExists
    {
        String sql;
        
        Trace.logInfo( "CustomFieldLabelsDb.mapServer", "Map Server " + serverID + " to Folder " + folderID );
        // The same check-then-insert sequence as mapAppliance. The existence query and the insert
        // are not atomic.
        if( isServerMapDefined( folderID, serverID ) == false )
        {
            Trace.logInfo( "CustomFieldLabelsDb.mapServer", "Server map does not exist - adding..." );  
            sql = new String();
            sql += "INSERT INTO SERVER_CUSTOM_FOLDER_MAP ";
            // Only FOLDER_ID and SERVER_ID are supplied, so the NAME column of the map row is left
            // to its default.
            sql += "( FOLDER_ID, SERVER_ID ) VALUES (";
            sql += folderID + ", ";
            sql += serverID + " );";
            
            if( DatabaseSession.executeUpdate( sql ) >= 1 )
            {
                Trace.logInfo( "CustomFieldLabelsDb.mapServer", "Server successfully mapped to Folder" );
                return;
            }
            
            Trace.logError( "CustomFieldLabelsDb.mapServer", "Error mapping server to folder" );
            throw new ExceptionRequestFailed();
        }
        
        Trace.logError( "CustomFieldLabelsDb.mapServer", "Server already mapped to folder" );
        throw new ExceptionAlreadyExists();
    }    
    
    
    /**  Removes a server--folder map table entry.
     *  
     *   @param  folderID     int, folder ID
     *   @param  serverID  int, server ID
     *   @throws ExceptionRequestFailed Error removing server to folder mapping, Database request failed
     *   @throws ExceptionNoValue Server is not mapped to folder given
     */
    public static void unmapServer( int folderID, int serverID ) throws ExceptionRequestFailed, ExceptionNoValue
    {
        String sql;
        
        Trace.logInfo( "CustomFieldLabelsDb.unmapServer", "UnMap Server " + serverID + " from Folder " + folderID );
        if( isServerMapDefined( folderID, serverID ) == true )
        {
            Trace.logInfo( "CustomFieldLabelsDb.unmapServer", "Server map exists - removing..." );  
            sql = new String();
            sql += "DELETE FROM SERVER_CUSTOM_FOLDER_MAP ";
            sql += " WHERE";
            sql += " (FOLDER_ID=" + folderID + ")";
            sql += " AND" ;
            sql += " (SERVER_ID=" + serverID + ");";
            
            if( DatabaseSession.executeUpdate( sql ) >= 1 )
            {
                Trace.logInfo( "CustomFieldLabelsDb.unmapServer", "Successfully removed server mapping to Folder" );
                return;
            }
            
            Trace.logError( "CustomFieldLabelsDb.unmapServer", "Error removing server to folder mapping" );
            throw new ExceptionRequestFailed();
        }
        
        Trace.logError( "CustomFieldLabelsDb.unmapServer", "Server is not mapped to folder given" );
        throw new ExceptionNoValue();
    }    
    
    
    /** Creates the customFolder database tables if they do not exist.
     *  @return boolean, returns 'true' if the operation was successful.<BR>  Returns 'false' otherwise.
     */
    public static boolean createFolderTables()
    {
        // Tables created before a failure stay in place. The result only reports whether all three
        // creations completed.
        boolean success = true;
        
        try
        {
            Trace.logError( "CustomFoldersDb", "Creating CUSTOM_FOLDERS table" );
            DatabaseUtilities.createTable( customFolderTable, AVWorksService.getConnection() );
            Trace.logError( "CustomFoldersDb", "Creating APPLIANCE_CUSTOM_FOLDER_MAP table" );
            DatabaseUtilities.createTable( applianceCustomFolderMapTable, AVWorksService.getConnection() );
            Trace.logError( "CustomFoldersDb", "Creating SERVER_CUSTOM_FOLDER_MAP table" );
            DatabaseUtilities.createTable( serverCustomFolderMapTable, AVWorksService.getConnection() );
        }
        catch( ExceptionRequestFailed e )
        {
            Trace.logError( "CustomFoldersDb", "Failed to create Folder tables" );
            success = false;
        }
        return( success );
    }
    
    public static boolean isNameDefined( int parentID, String name ) throws ExceptionRequestFailed
    {
        // Passing 0 as the ignore ID means no existing folder is excluded from the check, assuming
        // no folder has ID 0, which holds for IDs from add since they start at 1.
        return( isNameDefined( 0, parentID, name ) ); // 0 as the ignore ID
    }

    /**  Checks to see if a folder name is defined in the table under the specified parent.
     *
     *   @param  ignoreID   int, ID of the folder to be ignored.
     *   @param  parentID   int, parent folder ID
     *   @param  name       String, folder name
     *   @return boolean, true if the name is defined under the parent, 'false' otherwise
     *   @throws ExceptionRequestFailed Invalid name argument, Database request failed
     */
    public static boolean isNameDefined( int ignoreID, int parentID, String name ) throws ExceptionRequestFailed
    {
        String sql;
        int queryHandle;
        DBaseRequestQueryResults results;

        Trace.logInfo( "CustomFoldersDb:isNameDefined", "Name      =" + name );
        Trace.logInfo( "CustomFoldersDb:isNameDefined", "Parent ID =" + parentID );
        Trace.logInfo( "CustomFoldersDb:isNameDefined", "Ignore ID =" + ignoreID );

        // An empty name is rejected as an error rather than reported as "not defined".
        if( ( name == null )||( name.length() == 0 ) )
        {
            Trace.logError( "CustomFoldersDb:isNameDefined", "ERROR : Invalid name argument" );
            throw new ExceptionRequestFailed();
        }
        
        sql = "SELECT NAME FROM CUSTOM_FOLDERS WHERE";
        // Both sides are upper-cased, so the match ignores case: "Lab" collides with an existing
        // "LAB" under the same parent.
        sql += " (UPPER(NAME)=" + SqlCmd.quote( name.toUpperCase() ) + ")";
        sql += " AND";
        sql += " (PARENT_ID=" + Integer.toString( parentID ) + ")";
        sql += " AND";
        // ignoreID lets a folder be renamed to its own name, or to a different capitalisation of
        // it, without matching itself.
        sql += " (ID!=" + Integer.toString( ignoreID ) + ");";
        
        Trace.logInfo( "CustomFoldersDb:isNameDefined", "Execute SQL=" + sql );

        queryHandle = DatabaseSession.executeQuery( sql );
        results = DatabaseSession.getQueryResults( queryHandle, 1 );
        DatabaseSession.closeQuery( queryHandle );
        
        if( results.getRowCount() > 0 )
        {
            Trace.logInfo( "CustomFoldersDb:isNameDefined", "YES - Name exists" );
            return( true );
        }
        else
        {
            Trace.logInfo( "CustomFoldersDb:isNameDefined", "NO - Name DOES NOT exist" );
            return( false );
        }
    }
    
    
    /** Provides public access to the custom folder table design.
     *  @return TableDefinition, table design
     */
    public static TableDefinition getCustomFolderTableDefinition()
    {
        return customFolderTable;
    }
    
    
    /** Provides public access to the appliance--custom folder map table design
     *  @return TableDefinition, appliance--custom folder map table design
     */
    public static TableDefinition getApplianceCustomFolderTableDefinition()
    {
        return applianceCustomFolderMapTable;
    }
    
    
    /** Provides public access to the server--custom folder map table design
     *  @return TableDefinition, server--custom folder map table design
     */
    public static TableDefinition getServerCustomFolderTableDefinition()
    {
        return serverCustomFolderMapTable;
    }
}
