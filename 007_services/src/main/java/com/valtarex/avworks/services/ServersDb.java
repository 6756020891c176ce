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
 * Object for accessing server configuration from within the database.
 */
public class ServersDb {

  //---------------------------------------------------------------------------
  // Member Variables.
  protected static DefaultTableDefinition serversTable;

  //---------------------------------------------------------------------------
  // Initialization.
  static
  {
    //---- Build the SERVERS table definition.
    serversTable = new DefaultTableDefinition("SERVERS");
    serversTable.addColumn( "ID", "INTEGER", null, true);
    serversTable.addColumn( "NAME", "VARCHAR", null);
    serversTable.addColumn( "TYPE", "VARCHAR", null);
    serversTable.addColumn( "ICON", "VARCHAR", null);
    serversTable.addColumn( "CUSTOM_FIELD1", "VARCHAR", null);
    serversTable.addColumn( "CUSTOM_FIELD2", "VARCHAR", null);
    serversTable.addColumn( "CUSTOM_FIELD3", "VARCHAR", null);
    serversTable.addColumn( "BROWSER_URL", "VARCHAR", null);
    serversTable.addColumn( "DESCRIPTION", "VARCHAR", null);
    serversTable.addColumn( "CONTACT", "VARCHAR", null);
    serversTable.addColumn( "CONTACT_PHONE", "VARCHAR", null);
    serversTable.addColumn( "COMMENT", "VARCHAR", null);
    // CACHED_CRED defaults to 1 and APP_INDEX to 0 when createTable builds the table. add writes
    // both columns explicitly.
    serversTable.addColumn( "CACHED_CRED", "INTEGER", new Integer(1));
    //-- Holds the appliance MIB index.
    serversTable.addColumn( "APP_INDEX", "INTEGER", new Integer(0));
  }

  public static TableDefinition getTableDefinition( )
  {
    // The shared definition object is returned, so changes made through it affect
    // createServersTable and every query built with getColumnsString.
    return( serversTable);
  }

  //---------------------------------------------------------------------------
  // Member Methods.

  /**
   * Adds a new server to the list.  A new database server 
   * identifier is selected and returned if the data was successfully saved.
   * 
   * @param serverInfo  Server information for the new server.
   * 
   * @return  Returns the identifier of the new server.
   */
  public static int add(ServerInfo serverInfo)
    throws ExceptionRequestFailed
  {
    boolean           successful = AVWorksBranding.debugBreak;
    StringBuffer      cmd;
    int               nextServerID = 1;
    int               index;
    int               iSize;

    //--- Validate arguments.
    if(  serverInfo==null  )
    {
      Trace.logError( "ServersDb:add", "Invalid argument");
      throw( new ExceptionRequestFailed() );
    }
    Trace.logInfo( "ServersDb:add", "Server="+serverInfo.getName());
    Trace.logInfo( "ServersDb:add", "Type="+serverInfo.getType());

    //--- Make sure the name is unique.
    String newUniqueName = Unit.getUniqueName( serverInfo.getName() );
    // The caller's ServerInfo is renamed in place, so after add it carries the name actually
    // stored.
    if( !(newUniqueName.equals(serverInfo.getName()))  ){
      serverInfo.setName( newUniqueName);
    }
    Trace.logInfo( "ServersDb:add", "Unique Server Name="+newUniqueName);


    //--- Establish the server identifier for this new server.
    try{
      // IDs are chosen here as one past the current maximum, not by the database. If the maximum
      // cannot be read, the attempts start at 1.
      nextServerID = getMaxID() + 1;
      Trace.logInfo( "ServersDb:add", "Maximum Server ID is "+nextServerID);
    }catch(  ExceptionRequestFailed err)
    {
      //-- Start with 1 when the maximum identifier cannot be read.
      Trace.logInfo( "ServersDb:add", "NOTE: Unable to obtain max ID");
    }

    //---- Attempt to add this server information record.
    //    Up to 5 consecutive identifiers are tried.
    for(  index=(nextServerID),iSize=(nextServerID+5);
          index<iSize;
          ++index)
    {
      //---- Build the add server information SQL statement.
      cmd = new StringBuffer();
      try
      {
        //*** Always specify the columns. ***
        cmd.append("INSERT INTO SERVERS ");
        cmd.append("( ");
        cmd.append( "ID, ");
        cmd.append( "NAME, ");
        cmd.append( "TYPE, ");
        cmd.append( "ICON, ");
        cmd.append( "CUSTOM_FIELD1, ");
        cmd.append( "CUSTOM_FIELD2, ");
        cmd.append( "CUSTOM_FIELD3, ");
        cmd.append( "BROWSER_URL, ");
        cmd.append( "DESCRIPTION, ");
        cmd.append( "CONTACT, ");
        cmd.append( "CONTACT_PHONE, ");
        cmd.append( "COMMENT, ");
        cmd.append( "CACHED_CRED, ");
        cmd.append( "APP_INDEX ");
        cmd.append( ") ");

        //---- Add the value information for this record.
        cmd.append("VALUES");
        cmd.append("( ");
        cmd.append( Integer.toString(index)+", ");
        cmd.append( SqlCmd.quote( newUniqueName)+", ");
        cmd.append( SqlCmd.quote(serverInfo.getType())+", ");
        cmd.append( SqlCmd.quote(serverInfo.getIcon())+", ");
        cmd.append( SqlCmd.quote( serverInfo.getCustomField(1))+", ");
        cmd.append( SqlCmd.quote( serverInfo.getCustomField(2))+", ");
        cmd.append( SqlCmd.quote( serverInfo.getCustomField(3))+", ");
        cmd.append( SqlCmd.quote( serverInfo.getBrowserURL())+", ");
        cmd.append( SqlCmd.quote( serverInfo.getDescription())+", ");
        cmd.append( SqlCmd.quote( serverInfo.getContact())+", ");
        cmd.append( SqlCmd.quote( serverInfo.getContactPhone())+", ");
        cmd.append( SqlCmd.quote( serverInfo.getComment())+", ");
        cmd.append( Integer.toString(serverInfo.getCredentialsCacheMode())+", ");
        //-- The appliance index starts at -1.
        cmd.append( "-1");
        cmd.append(");");
      }catch(  ExceptionInvalidArgument err)
      {
        Trace.logError( "ServersDb:add", "ERROR : Invalid Argument");
        if( !successful) continue;
      }

      //---- Execute the SQL statement to add this new server.
      Trace.logInfo( "ServersDb:add", "Execute SQL="+cmd.toString());
      // With a maximum ID of 7, the attempts use 8 through 12. Any update count other than 1 moves
      // on to the next ID, and the ID that succeeded is returned.
      int updateCount = DatabaseSession.executeUpdate( cmd.toString());
      if(  updateCount==1  ){
        //-- Return the ID for this new server.
        return( index);
      }

      // When AVWorksBranding.debugBreak is set, only one insert is attempted before the method
      // gives up.
      if(  successful  ) break; 
    }

    //---- Report the device was not added.
    Trace.logError( "ServersDb:add", "ERROR : Exceeded maximum retries");
    // Reached only after every attempted insert returned a count other than 1, so the caller gets
    // an exception rather than an ID.
    throw( new ExceptionRequestFailed() );
  }

  /**
   * Obtains the current count of server devices defined.
   * A count of 0, indicates that no devices are defined.
   * 
   * @return  Returns the current count of devices defined.
   */
  public static int getCount( )
    throws ExceptionRequestFailed
  {
    int                        queryID;
    DBaseRequestQueryResults   results;

    //-- Query the database for the server count.
    queryID = DatabaseSession.executeQuery( "SELECT COUNT(ID) FROM SERVERS");

    //-- Read the query to validate its contents.
    results = DatabaseSession.getQueryResults( queryID, 1);
    // The query is closed before the row is read; the results object already holds the fetched
    // row.
    DatabaseSession.closeQuery( queryID);
    if(  results.getRowCount()!=1  )
    {
      Trace.logError( "ServersDb:getCount", "ERROR:Unable to read maximum server ID");
      throw( new ExceptionRequestFailed() );
    }

    results.nextRow();
    return( results.getInt(1));
  }

  /**
   * Obtains the current maximum server identifier.
   * 
   * @return  Returns the current maximum server identifier.
   */
  public static int getMaxID( )
    throws ExceptionRequestFailed
  {
    int                        queryID;
    DBaseRequestQueryResults   results;

    //---- Query the database for the maximum server identifier.
    queryID = DatabaseSession.executeQuery( "SELECT MAX(ID) FROM SERVERS");

    //---- Read the query to validate its contents.
    results = DatabaseSession.getQueryResults( queryID, 1);
    DatabaseSession.closeQuery( queryID);
    if(  results.getRowCount()!=1  ){
      throw( new ExceptionRequestFailed() );
    }
    results.nextRow();

    return( results.getInt(1));
  }

  /**
   * Tests to see if the provided name has already been used for 
   * a server.
   *
   * @param serverName  Desired device name.
   * 
   * @return  Returns 'true', if the name is already in use.
   *          Returns 'false', if the name is not in use.
   *          
   * @throws ExceptionRequestFailed  Thrown if an error occurs.
   */
  public static boolean isNameDefined( String serverName)
    throws ExceptionRequestFailed
  {
    // An ignoreID of 0 excludes no row unless a server has ID 0.
    return( isNameDefined( 0, serverName) );
  }

  /**
   * Tests to see if the provided name has already been used for 
   * a server.
   * 
   * @param ignoreID    Server ID to be ignored for uniqueness.
   *                    This value is typically for modification operations.
   *                    Use 0 when adding a new device.
   * @param serverName  Desired device name.
   * 
   * @return  Returns 'true', if the name is already in use.
   *          Returns 'false', if the name is not in use.
   *          
   * @throws ExceptionRequestFailed  Thrown if an error occurs.
   */
  public static boolean isNameDefined( int ignoreID, String serverName)
    throws ExceptionRequestFailed
  {
    String                     selectStatement;
    int                        queryID;
    DBaseRequestQueryResults   results;

    //-- Display the raw name.
    Trace.logInfo( "ServersDb:isNameDefined", "Name    ="+serverName);
    Trace.logInfo( "ServersDb:isNameDefined", "IgnoreID="+ignoreID);

    //-- Validate the device name.
    if(  (serverName==null)||(serverName.length()==0)  ){
      Trace.logError( "ServersDb:isNameDefined", "Invalid name argument");
      throw( new ExceptionRequestFailed() );
    }

    //-- Generate the SQL statement to determine if the name is used elsewhere.
    //   The comparison ignores case.
    selectStatement = "SELECT "+ "NAME" +" FROM "+"SERVERS"+" WHERE "+
                      "(UPPER(NAME)=" + SqlCmd.quote(serverName.toUpperCase()) + ")" +
                      " AND"+
                      " (ID!="+Integer.toString( ignoreID)+")"+
                      ";";
    Trace.logInfo( "ServersDb:isNameDefined", "Execute SQL="+selectStatement);

    // Both sides are upper-cased, so "Rack1" and "RACK1" count as the same name. The row whose ID
    // equals ignoreID is left out, which lets a server keep its own name.
    queryID = DatabaseSession.executeQuery( selectStatement);

    //---- Process the returned query.
    results = DatabaseSession.getQueryResults( queryID, 1);
    DatabaseSession.closeQuery( queryID);
    if(  results.getRowCount()>0  ){
      Trace.logInfo( "ServersDb:isNameDefined", "YES - Name exists");
      return( true);
    }else{
      //-- Report the device name does not exist.
      Trace.logInfo( "ServersDb:isNameDefined", "NO - Name DOES NOT exist");
      return( false);
    }
  }

  /**
   * Deletes the servers identified from the list of configured servers,
   * together with their folder mappings and session properties.
   * 
   * @param  serverIDs   Server IDs to be deleted.
   * 
   * @return  Returns the operation's success flag.
   */
  public static boolean delete( int serverIDs[])
  {
    boolean      debugBreak = AVWorksBranding.debugBreak;
    int          updateCount;
    StringBuffer cmd = new StringBuffer("DELETE FROM SERVERS WHERE ID IN ( ");
    StringBuffer cmd2 = new StringBuffer("DELETE FROM SERVER_CUSTOM_FOLDER_MAP WHERE SERVER_ID IN ( ");
    StringBuffer cmd3 = new StringBuffer("DELETE FROM SERVER_PROPERTIES WHERE SERVER_ID IN ( ");
    boolean      successful = true;

    // IDs are collected into three parallel IN lists, one per table. A batch is flushed when the
    // folder-map statement reaches 118 characters or the last ID is reached. That statement's
    // prefix is 58 characters, and a three-digit ID adds 5 characters with its ", ". So twelve IDs
    // bring it to 118 and the thirteenth closes the batch. An empty array runs no statement and
    // returns true; a null array throws NullPointerException.
    for (int i = 0; i < serverIDs.length; i++)
    {
      //-- Statements are executed in batches once they grow long enough,
      //   or when the last identifier is reached.
      if (cmd2.length() >= 118
          || i == serverIDs.length - 1)
      {
        // The ID that triggers the flush is the last one in its batch, so it closes the list with
        // " );" instead of ", ".
        cmd.append(serverIDs[i]).append(" );");
        cmd2.append(serverIDs[i]).append(" );");
        cmd3.append(serverIDs[i]).append(" );");

        try
        {
          //---- Remove the servers.
          Trace.logInfo("ServersDb:delete", "Deleting Servers ");
          Trace.logInfo("ServersDb:delete", cmd.toString());
          
          // Servers are deleted before their folder mappings and properties. If this statement
          // throws, the method returns false at once, and servers removed by earlier batches stay
          // deleted.
          updateCount = DatabaseSession.executeUpdate(cmd.toString());
          Trace.logInfo("ServersDb:delete", "Servers Deleted ="+updateCount);

          //---- Remove the folder mappings and session properties of these servers.
          if (updateCount > 0)
          {
            // Child rows are removed only when this batch deleted at least one server. A batch
            // that matched no server makes the call return false, but later batches still run.
            try
            {
              Trace.logInfo("ServersDb:delete", "Deleting Server Folder Mappings");
              Trace.logInfo("ServersDb:delete", cmd2.toString());
              updateCount = DatabaseSession.executeUpdate(cmd2.toString());
              Trace.logInfo("ServersDb:delete", "Folder Mappings Deleted ="+updateCount);

              Trace.logInfo("ServersDb:delete", "Deleting Session Properties associated with server");
              Trace.logInfo("ServersDb:delete", cmd3.toString());
              updateCount = DatabaseSession.executeUpdate(cmd3.toString());
              Trace.logInfo("ServersDb:delete", "Session Properties Deleted ="+updateCount);
            }
            catch (Exception e)
            {
              Trace.logError("ServersDb:delete", "Failed Server Information Delete", e);
              // A failure here is recorded and later batches still run; the servers of this batch
              // are already gone.
              successful = false;
            }
          }
          else
          {
            successful = false;
          }
        }
        catch( Exception err)
        {
          // -- Report unable to delete the server.
          Trace.logError( "ServersDb:delete", "Failed Server Delete", err);
          return( false);
        }

        // Each batch restarts from the same prefixes, which the 118-character threshold is
        // measured against.
        cmd = new StringBuffer("DELETE FROM SERVERS WHERE ID IN ( ");
        cmd2 = new StringBuffer("DELETE FROM SERVER_CUSTOM_FOLDER_MAP WHERE SERVER_ID IN ( ");
        cmd3 = new StringBuffer("DELETE FROM SERVER_PROPERTIES WHERE SERVER_ID IN ( ");
      }
      else
      {
        cmd.append(serverIDs[i]).append(", ");
        cmd2.append(serverIDs[i]).append(", ");
        cmd3.append(serverIDs[i]).append(", ");
      }

      // When AVWorksBranding.debugBreak is set, the loop ends after the first ID. With more than
      // one ID nothing has been flushed by then, so no statement runs and true is returned.
      if( debugBreak) {
        break;
      }
    }

    return(successful);
  }


  /**
   * Permits a server to be modified.
   * 
   * @param  newServerInfo  New server information to be updated.
   */
  public static void modify( ServerInfo  newServerInfo)
    throws ExceptionRequestFailed
  {
    StringBuffer      cmd;

    Trace.logInfo( "ServersDb:modify", "ID ="+newServerInfo.getID());
    Trace.logInfo( "ServersDb:modify", "Server="+newServerInfo.getName());
    Trace.logInfo( "ServersDb:modify", "Type="+newServerInfo.getType());

    //--- Validate arguments.
    if(  newServerInfo==null  )
    {
      Trace.logError( "ServersDb:add", "Invalid argument");
      throw( new ExceptionRequestFailed() );
    }

    //---- Build the update server SQL statement.
    cmd = new StringBuffer();
    try
    {
      //*** Always specify the columns. ***
      cmd.append("UPDATE SERVERS SET ");
      // NAME is written as given, with no uniqueness check, unlike add and rename. APP_INDEX is
      // left unchanged.
      cmd.append( "NAME="+SqlCmd.quote( newServerInfo.getName())+",");
      cmd.append( "TYPE="+SqlCmd.quote( newServerInfo.getType())+",");
      cmd.append( "ICON="+SqlCmd.quote( newServerInfo.getIcon())+",");
      cmd.append( "CUSTOM_FIELD1="+SqlCmd.quote( newServerInfo.getCustomField(1))+",");
      cmd.append( "CUSTOM_FIELD2="+SqlCmd.quote( newServerInfo.getCustomField(2))+",");
      cmd.append( "CUSTOM_FIELD3="+SqlCmd.quote( newServerInfo.getCustomField(3))+",");
      cmd.append( "BROWSER_URL="+SqlCmd.quote( newServerInfo.getBrowserURL())+",");
      cmd.append( "DESCRIPTION="+SqlCmd.quote( newServerInfo.getDescription())+",");
      cmd.append( "CONTACT="+SqlCmd.quote( newServerInfo.getContact())+",");
      cmd.append( "CONTACT_PHONE="+SqlCmd.quote( newServerInfo.getContactPhone())+",");
      cmd.append( "COMMENT="+SqlCmd.quote( newServerInfo.getComment())+",");
      cmd.append( "CACHED_CRED="+Integer.toString(newServerInfo.getCredentialsCacheMode())+" ");

      //--- Add the WHERE clause to complete the update.
      cmd.append( " WHERE (ID="+Integer.toString(newServerInfo.getID())+");");
    }catch(  ExceptionInvalidArgument err)
    {
      Trace.logError( "ServersDb:modify", "ERROR : Invalid Argument");
      throw( new ExceptionRequestFailed() );
    }

    //-- Execute the SQL statement to modify this server.
    int updateCount = DatabaseSession.executeUpdate( cmd.toString());
    // The row is found by newServerInfo.getID(); zero updated rows means no server has that ID.
    if( updateCount>=1){
      //-- Successful update of server.
      return;
    }

    //-- Report the server with this ID does not exist.
    Trace.logError( "ServersDb.modify", "ERROR : The server was not found");
    throw( new ExceptionRequestFailed() );
  }

  /**
   * Renames a server.  If the new name conflicts with an existing
   * server or appliance, a unique name is computed and used instead.
   * 
   * @param  serverID   ID of server to be renamed.
   * @param  newName    New name of the server.
   */
  public static void rename( int serverID, String newName)
    throws ExceptionRequestFailed
  {
    rename( serverID, newName, true);
  }

  /**
   * Renames a server.
   * 
   * If the new name conflicts with an existing server or appliance
   * and making it unique is allowed, a unique name will be computed
   * and used as the new name instead.
   * 
   * @param  serverID   ID of server to be renamed.
   * @param  newName    New name of the server.
   * @param  makeUnique  'true' if a unique name should be generated if a conflict occurs.
   *                     'false' if the server is left unchanged on a conflict.
   * 
   * @return  Returns 'true' if the device was renamed.
   *          Returns 'false' if the device was not renamed because of a conflict
   *          and a unique name was not generated.
   */
  public static boolean rename( int       serverID, 
                                String    newName, 
                                boolean   makeUnique)
    throws ExceptionRequestFailed
  {
    int           updateCount;
    String        oldName;
    String        newUniqueName;


    //-- Validate the device name.
    if(  newName==null  ){
      Trace.logError( "ServersDb:rename", "ERROR:Invalid name argument");
      throw( new ExceptionRequestFailed() );
    }

    //--------------------------------------------------------------
    //---- The name must be unique among 
    //     both appliances and servers.  
    oldName = "";
    // The server's own row is excluded from the server check, so renaming to its current name is
    // no conflict. Appliance names are checked with no exclusion. An empty name passes the null
    // test above but makes isNameDefined throw ExceptionRequestFailed.
    newUniqueName = newName;

    //-- Check if the device name already exists.
    if(  isNameDefined( serverID, newName)||
         AppliancesDb.isNameDefined( newName) )
    {
      //-- If unique names are not desired, the server is not renamed.
      if( makeUnique==false  ){
        Trace.logInfo( "ServersDb:rename", 
                       "Server not renamed, conflict and making unique not allowed");
        return( false);
      }

      //-- Generate a name which is unique on this device.
      newUniqueName = Unit.getUniqueName( newName);

      // When AVWorksBranding.debugBreak is set, the unique name is computed but the rename stops
      // and reports false.
      if( AVWorksBranding.debugBreak  ){
        Trace.logInfo( "ServersDb:rename",
                       "Server not renamed, conflict and making unique not allowed");
        return( false);
      }
    }

    Trace.logInfo( "ServersDb:rename", "Unique Server Name="+newUniqueName);
    
    //-- Generate the SQL statement to rename the device.
    StringBuffer cmd = new StringBuffer( "UPDATE SERVERS SET "+
               "NAME="+ SqlCmd.quote( newUniqueName) + " WHERE " + 
               "(ID="+Integer.toString( serverID)+")"+
               ";");

    //---- Execute the SQL statements to update this device.
    updateCount = DatabaseSession.executeUpdate( cmd.toString());
    // False is returned only for a refused conflict. No row with serverID raises
    // ExceptionRequestFailed instead.
    if( updateCount>=1  ){
      //-- Successful renaming of device.
      return( true);
    }

    //-- Report the device does not exist for a rename operation.
    Trace.logError( "ServersDb:rename", "ERROR:The old name was not found");
    throw( new ExceptionRequestFailed() );
  }

  /**
   * Obtains the ServerInfo information for the specified
   * server.  This information is extracted from the database table.
   * 
   * @param  serverID  server identifier.
   * 
   * @return  Returns the related server information for the server.
   * 
   * @throws ExceptionNoValue  Thrown if no server information is available.
   * @throws ExceptionRequestFailed  Thrown if a system error occurs.
   */
  public static ServerInfo getServerInfo( int serverID) 
    throws ExceptionRequestFailed, ExceptionNoValue
  {
    int                       queryID;
    DBaseRequestQueryResults  results;
    ServerInfo                serverInfo;
    String                    cmd;

    //-- Query the server information for the specified server.
    cmd = "SELECT * FROM SERVERS WHERE " + 
          "(ID=" + Integer.toString(serverID) + 
          ");";
    queryID = DatabaseSession.executeQuery( cmd);

    //-- Read the query to validate its contents.
    //   There should be 1 row for this query.
    results = DatabaseSession.getQueryResults( queryID, 1);
    DatabaseSession.closeQuery( queryID);
    // A missing server raises ExceptionNoValue here, while the appliance lookups return null.
    if(  results.getRowCount()!=1  ){
      Trace.logInfo( "ServersDb:getServerInfo", "No value was available");
      throw( new ExceptionNoValue() );
    }

    results.nextRow();
    serverInfo = createServerInfo(results);

    //-- Report the obtained server. 
    return( serverInfo);
  }

  /**
   * Finds the server information for the specified appliance and port.
   * 
   * @param applianceID   Identifier of desired appliance.
   * @param portNumber    Port identifier on the target device.
   * 
   * @return  Returns the serverInfo for this target device.
   *          A null value is returned if there is no matching server.
   */
  public static ServerInfo getServerInfo( int applianceID, int portNumber) 
    throws ExceptionRequestFailed
  {
    int                        queryID;
    DBaseRequestQueryResults   results;
    ServerInfo                 serverInfo;
    String                     cmd;
    String                     applianceIDStr;
    String                     portNumberStr;
    String                     connTypeStr;

    //---- Convert the identifier fields into strings.
    applianceIDStr = Integer.toString( applianceID);
    portNumberStr  = Integer.toString( portNumber);
    // Only INTERFACES rows with CONN_TYPE 1 are matched. Their CONN_ID is the server ID, and
    // anything other than one row gives null.
    connTypeStr    = Integer.toString( 1);

    //-- Find the server connected to the appliance port.
    cmd = "SELECT "+
          serversTable.getColumnsString()+
          " FROM SERVERS, INTERFACES "+
          " WHERE ( APPLIANCE_ID="+applianceIDStr+
            " AND PORT_NUM="+portNumberStr+
            " and CONN_TYPE="+connTypeStr+
            " AND SERVERS.ID=INTERFACES.CONN_ID"+
          " )";
    // getColumnsString limits the selection to the columns of the SERVERS definition, so
    // createServerInfo never reads INTERFACES columns such as NAME.
    queryID = DatabaseSession.executeQuery( cmd);

    //-- Read the query to validate its contents.
    //   There should be 1 row for this query.
    results = DatabaseSession.getQueryResults( queryID, 1);
    DatabaseSession.closeQuery( queryID);
    if(  results.getRowCount()!=1  ){
      Trace.logInfo( "ServersDb:getServerInfo", "No value was available");
      return( null);
    }

    results.nextRow();
    serverInfo = createServerInfo(results);

    //-- Report the obtained server info. 
    return( serverInfo);
  }

  /**
   * Finds the server information for the specified appliance name and port.
   * 
   * If the port number is zero, the server is looked up
   * through the interface with the appliance name itself.
   * 
   * @param  applianceName Name of desired appliance.
   * @param  portNumber    Port identifier on the target device.
   * 
   * @return  Returns the ServerInfo for this target device.
   *          A value of null is returned if there is no matching server info.
   */
  public static ServerInfo getServerInfo( String applianceName, int portNumber) 
    throws ExceptionRequestFailed
  {
    int                        queryID;
    DBaseRequestQueryResults   results;
    ServerInfo                 serverInfo;
    String                     cmd;
    String                     portNumberStr;
    String                     connTypeStr;

    //-- Convert the identifier fields into strings.
    portNumberStr  = Integer.toString( portNumber);
    connTypeStr    = Integer.toString( 1);

    // Port 0 matches the INTERFACES row that carries the appliance name itself, with CONN_TYPE 1.
    if(  portNumber==0  ){
      //-- No specific port is specified here.
      cmd = "SELECT "+
            serversTable.getColumnsString()+
            " FROM SERVERS, INTERFACES as LI"+
            " WHERE ( LI.NAME="+SqlCmd.quote( applianceName)+
               " AND CONN_TYPE="+connTypeStr+
               " AND SERVERS.ID= LI.CONN_ID"+
            " )";
    }else{
      //-- Build the SQL statement for obtaining a server for an interface used by an appliance.
      connTypeStr = Integer.toString( 2);
      // Any other port takes two hops. L1 is the CONN_TYPE 2 interface named after the appliance,
      // and its CONN_ID is used as the APPLIANCE_ID of L2. L2 is the interface at the given port,
      // whose CONN_ID is the server. connTypeStr is changed to 2 only on this path.
      cmd = "SELECT "+
            serversTable.getColumnsString()+
            " FROM SERVERS, INTERFACES as L1, INTERFACES as L2"+
            " WHERE ( L1.NAME="+SqlCmd.quote( applianceName)+
              " AND L1.CONN_TYPE="+connTypeStr+
              " AND L1.CONN_ID = L2.APPLIANCE_ID"+
              " AND L2.PORT_NUM="+portNumberStr+
              " AND SERVERS.ID= L2.CONN_ID"+
            " )";
    }
    queryID = DatabaseSession.executeQuery( cmd);

    //-- Read the query to validate its contents.
    //   There should be 1 row for this query.
    results = DatabaseSession.getQueryResults( queryID, 1);
    DatabaseSession.closeQuery( queryID);
    if(  results.getRowCount()!=1  ){
      Trace.logInfo( "ServersDb:getServerInfo", "No value was available");
      return( null);
    }

    results.nextRow();
    serverInfo = createServerInfo( results);

    //-- Report the obtained server description. 
    return( serverInfo);
  }

  /**
   * Finds the identifier of the server with the given name.
   * This query generates an error if multiple servers of the same name exist.
   * 
   * @param serverName    Name of the desired server.
   * 
   * @return  Returns the identifier of the server.
   *          Returns a value of zero (0) if there is no matching server name.
   */
  public static int getServerId( String serverName) 
    throws ExceptionRequestFailed
  {
    int                        rowCount;
    int                        queryID;
    int                        serverID;
    DBaseRequestQueryResults   results;
    String                     cmd;

    //-- Query the identifier for the specified server name.
    cmd = "SELECT ID FROM SERVERS WHERE " + 
          "(NAME=" + 
          SqlCmd.quote( serverName) + 
          ");";
    // Unlike isNameDefined, NAME is compared without UPPER, so the match follows the database's
    // own comparison of the stored text. No match returns 0 and more than one match throws.
    queryID = DatabaseSession.executeQuery( cmd);

    //-- Read the query to validate its contents.
    //   There should be only 1 row for this query.
    results = DatabaseSession.getQueryResults( queryID, 1);
    DatabaseSession.closeQuery( queryID);
    rowCount = results.getRowCount();
    if(  rowCount>1  ){
      Trace.logInfo( "ServersDb:getServerId", "Too many matches");
      throw( new ExceptionRequestFailed() );
    }
    if(  rowCount<=0  ){
      Trace.logInfo( "ServersDb:getServerId", "No server of requested name");
      return( 0);
    }

    results.nextRow();
    serverID = results.getInt(1);

    return( serverID);
  }

  /**
   * Creates a server description object from the current query row.
   * 
   * @param  results  Valid query result to be used to generate the server information.
   * 
   * @return  Returns a constructed server information response.
   * 
   * @throws ExceptionRequestFailed  Thrown if an illegal custom field is present.
   */
  public static ServerInfo createServerInfo( DBaseRequestQueryResults results)
    throws ExceptionRequestFailed
  {
    // results must already be positioned on a row with nextRow. Columns are read by name, so the
    // row may come from SELECT * or from a join limited to SERVERS columns.
    ServerInfo      newServerInfo;
    int             id;
    String          name;
    String          serverType;
    String          icon;
    String          custom1;
    String          custom2;
    String          custom3;
    String          browserURL;
    String          description;
    String          contact;
    String          contactPhone;
    String          comment;
    int             cachedCred;
        
    //---- Extract server information to fill in a record from the database.
    id           = results.getInt( "ID");
    name         = results.getString( "NAME");
    serverType   = results.getString( "TYPE");
    icon         = results.getString( "ICON");
    custom1      = results.getString( "CUSTOM_FIELD1");
    custom2      = results.getString( "CUSTOM_FIELD2");
    custom3      = results.getString( "CUSTOM_FIELD3");
    browserURL   = results.getString( "BROWSER_URL");
    description  = results.getString( "DESCRIPTION");
    contact      = results.getString( "CONTACT");
    contactPhone = results.getString( "CONTACT_PHONE");
    comment      = results.getString( "COMMENT");
    cachedCred   = results.getInt( "CACHED_CRED");
    //-- Read the appliance MIB index.
    int appIndex = results.getInt( "APP_INDEX");

    //---- Build a server entry for this device.
    newServerInfo = new ServerInfo( id, name, serverType, icon, appIndex);

    //---- Write the custom fields.
    try
    {
      newServerInfo.setCustomField( 1, custom1);
      newServerInfo.setCustomField( 2, custom2);
      newServerInfo.setCustomField( 3, custom3);
    }catch( ExceptionInvalidArgument err)
    {
      // A custom field rejected by ServerInfo is reported only as ExceptionRequestFailed, without
      // the original exception.
      throw( new ExceptionRequestFailed() );
    }

    //---- Write the remaining information.
    newServerInfo.setBrowserURL( browserURL);
    newServerInfo.setDescription( description);
    newServerInfo.setContact( contact);
    newServerInfo.setContactPhone( contactPhone);
    newServerInfo.setComment( comment);
    newServerInfo.setCredentialsCacheMode( cachedCred);

    return( newServerInfo);
  }
  
  /**
   * Get the browser URL.
   *
   */
  public static String getBrowserUrl(int serverId) 
    throws ExceptionRequestFailed
  {
    StringBuffer  cmd = new StringBuffer("SELECT ");
    String        browserUrl;
    int           queryId;

    // get the url from the Servers table:
    cmd.append("BROWSER_URL");
    cmd.append(" FROM ").append("SERVERS");
    cmd.append(" WHERE (ID=").append(Integer.toString(serverId));
    cmd.append(");");

    queryId = DatabaseSession.executeQuery(cmd.toString());
    DBaseRequestQueryResults results = DatabaseSession.getQueryResults(queryId, 1);
    DatabaseSession.closeQuery(queryId);
    // A missing server returns null instead of throwing.
    if (results.getRowCount() != 1)
    {
      return null;
    }
    results.nextRow();

    browserUrl = results.getString( 1);

    return( browserUrl);
  }
  
  /**
   * Sets the browser URL
   *
   */
  public static void setBrowserUrl( int serverId, String url)
    throws ExceptionRequestFailed
  {
  // The update must touch exactly one row, so an unknown serverId raises ExceptionRequestFailed.
  StringBuffer  cmd = new StringBuffer("UPDATE ");

    cmd.append("SERVERS");
    cmd.append(" SET ");
    cmd.append("BROWSER_URL");
    cmd.append( "=" + SqlCmd.quote( url));
    cmd.append(" WHERE (ID=").append(Integer.toString(serverId));
    cmd.append(");");

    //-- Execute the command to write the new URL.
    if(  DatabaseSession.executeUpdate( cmd.toString())!=1  ){
      throw( new ExceptionRequestFailed("Unable to save browser URL value to SERVERS table.") );
    }
  }

  /**
   * Sets the appliance MIB index.
   *
   */
  public static void setApplinaceMibIndex( int serverId, int value)
    throws ExceptionRequestFailed
  {
  // The update must touch exactly one row, so an unknown serverId raises ExceptionRequestFailed.
  StringBuffer  cmd = new StringBuffer("UPDATE ");

    cmd.append("SERVERS");
    cmd.append(" SET ");
    cmd.append("APP_INDEX");
    cmd.append( "=" + Integer.toString( value));
    cmd.append(" WHERE (ID=").append(Integer.toString(serverId));
    cmd.append(");");

    //-- Execute the command to write the new index.
    if(  DatabaseSession.executeUpdate( cmd.toString())!=1  ){
      throw( new ExceptionRequestFailed("Unable to save App Index value to SERVERS table.") );
    }
  }


  
  /**
   * Obtains all servers whose name match a given filter.
   * The filter must be of a valid SQL format.
   * For example, to examine all names containing "abc", you
   * would use "WHERE NAME LIKE '%abc%' ".  If you wish to search 
   * for all entries upto "xyz" sorted by TYPE, the filter would
   * be "WHERE TYPE<'xyz' ORDER BY SORT" to provide a sorted list.
   * 
   * @param  filter   Desired filter to limit the items returned.
   *                  Set to 'null' to use a blank filter.
   * 
   * @return  Returns the list of servers matching the filter.
   *
   * @throws ExceptionNoValue  Thrown if no servers are available.
   * @throws ExceptionRequestFailed  Thrown if a system error occurs.
   */
  public static ServerInfo[] getServerList( )
    throws ExceptionRequestFailed, ExceptionNoValue
  {
    return( getServerList( null) );
  }

  /**
   * The filter is appended unchanged after "SELECT * FROM SERVERS ", so it must carry its own
   * WHERE or ORDER BY keywords. Null or empty selects every row. When nothing matches,
   * ExceptionNoValue is thrown rather than an empty array returned.
   */
  public static ServerInfo[] getServerList( String filter)
    throws ExceptionRequestFailed, ExceptionNoValue
  {
    boolean                    successful = AVWorksBranding.debugBreak;
    ServerInfo                 serverInfo;
    int                        rowNumber;
    int                        rowCount;
    int                        queryID;
    DBaseRequestQueryResults   results;
    Vector                     serverList;
    String                     cmd;

    //---- Generate a query of the specified records.
    serverList = new Vector();
    if(  (filter==null)||(filter.length()==0)  ){
      //--- No filter at all generates a simple query.
      cmd = "SELECT * FROM SERVERS;";
    }else{
      //--- The filter limits the items generated from the query.
      cmd = "SELECT * FROM SERVERS "+filter+";";
    }
    queryID = DatabaseSession.executeQuery( cmd);

    //---- Process the returned query, 3 rows at a time.
    while( true){
      // Rows are fetched three at a time from the same open query, and a batch shorter than three
      // ends the loop. Seven rows are read as 3, 3 and 1; with six rows a third fetch returns 0
      // rows and breaks out.
      results = DatabaseSession.getQueryResults( queryID, 3);
      rowCount = results.getRowCount();
      if( rowCount==0  ){
        break;            //--- No more rows.
      }

      //---- Generate ServerInfo descriptors for each entry read.
      for( rowNumber=1; (rowNumber<=rowCount); ++rowNumber)
      {
        results.nextRow();
    
        //---- Extract server information to fill in a record 
        //     from the database.
        int    id           = results.getInt( "ID");
        String name         = results.getString( "NAME");
        String serverType   = results.getString( "TYPE");
        String icon         = results.getString( "ICON");
        String custom1      = results.getString( "CUSTOM_FIELD1");
        String custom2      = results.getString( "CUSTOM_FIELD2");
        String custom3      = results.getString( "CUSTOM_FIELD3");
        String browserURL   = results.getString( "BROWSER_URL");
        String description  = results.getString( "DESCRIPTION");
        String contact      = results.getString( "CONTACT");
        String contactPhone = results.getString( "CONTACT_PHONE");
        String comment      = results.getString( "COMMENT");
        int    cachedCred   = results.getInt( "CACHED_CRED");
        //-- Read the appliance MIB index.
        int appIndex = results.getInt( "APP_INDEX");

        //---- Build a server entry for this device.
        serverInfo = new ServerInfo( id, name, serverType, icon, appIndex);

        //---- Write the custom fields.
        try
        {
          serverInfo.setCustomField( 1, custom1);
          serverInfo.setCustomField( 2, custom2);
          serverInfo.setCustomField( 3, custom3);
        }catch( ExceptionInvalidArgument err)
        {
          throw( new ExceptionRequestFailed() );
        }

        //---- Write the remaining information.
        serverInfo.setBrowserURL( browserURL);
        serverInfo.setDescription( description);
        serverInfo.setContact( contact);
        serverInfo.setContactPhone( contactPhone);
        serverInfo.setComment( comment);
        serverInfo.setCredentialsCacheMode( cachedCred);

        //---- Add this server information.
        serverList.add( serverInfo);

        // When AVWorksBranding.debugBreak is set, only the first row is kept.
        if( successful ) break;
      }
        
      if( results.getRowCount()<3) break;     //-- Complete all queries.
      if( successful) break;
    }

    //-- Delete the results of the query.
    DatabaseSession.closeQuery( queryID);

    //-- Verify the server set for this query.
    if(  serverList.size()==0  )
    {
      Trace.logInfo( "ServersDb:getServerList", "No values were available");
      throw( new ExceptionNoValue() );
    }

    //---- Copy the list into an array.
    ServerInfo vmHubs[] = new ServerInfo[serverList.size()];
    // The array is sized to the list, as copyInto needs at least that many slots.
    serverList.copyInto( vmHubs);

    return( vmHubs);
  }

  /**
   * Creates the server configuration table.
   * 
   * @return  Returns 'true' if the creation was successful.
   */
  public static boolean createServersTable( )
  {
    Trace.logInfo( "ServersDb", "Creating SERVERS table");
    try{
      // Any failure is turned into false, and the exception itself is not logged.
      DatabaseUtilities.createTable( serversTable, AVWorksService.getConnection() );
      return( true);
    }catch( ExceptionRequestFailed err )
    {}
      
    //---- Unable to create the specified table.
    //     Report an internal error.
    Trace.logError( "ServersDb", "Failed to create SERVERS table");
    return( false);
  }
  
  /**
   * Get the server name based on the server id.
   *
   */
  public static String getServerName(int serverId) 
    throws ExceptionRequestFailed
  {
    StringBuffer  cmd = new StringBuffer("SELECT ");

    // get the name from the Servers table:
    cmd.append("NAME");
    cmd.append(" FROM ").append("SERVERS");
    cmd.append(" WHERE (ID=").append(Integer.toString(serverId));
    cmd.append(");");

    int queryId = DatabaseSession.executeQuery(cmd.toString());
    DBaseRequestQueryResults results = DatabaseSession.getQueryResults(queryId, 1);
    DatabaseSession.closeQuery(queryId);
    // A missing server returns null instead of throwing.
    if (results.getRowCount() != 1)
    {
      return null;
    }
    results.nextRow();

    return( results.getString( 1));
  }  
  
   /**
   * Get a value from the Servers table based on the server id.
   *
   */
  public static String getValue(int serverId, String columnName) 
    throws ExceptionRequestFailed
  {
    // columnName is placed into the SELECT without quoting, so it must first pass isColumnName. A
    // missing server returns null rather than throwing.
    StringBuffer  cmd = new StringBuffer("SELECT ");

    //-- Validate the column name.
    if(  !isColumnName( columnName)  ){
      Trace.logError( "ServersDb:getValue", "Invalid column name argument");
      throw( new ExceptionRequestFailed() );
    }

    // get the column value from the Servers table:
    cmd.append(columnName);
    cmd.append(" FROM SERVERS WHERE (");
    cmd.append("ID").append("=").append(Integer.toString(serverId));
    cmd.append(");");

    int queryId = DatabaseSession.executeQuery(cmd.toString());
    DBaseRequestQueryResults results = DatabaseSession.getQueryResults(queryId, 1);
    DatabaseSession.closeQuery(queryId);
    if (results.getRowCount() != 1)
    {
      return null;
    }
    results.nextRow();

    // The value is read back under the same column name that was selected.
    return( results.getString(columnName));
  }

  /**
   * Tests whether the text is a plain SQL column identifier.
   */
  private static boolean isColumnName( String name)
  {
    if(  (name==null)||(name.length()==0)  ){
      return( false);
    }
    for( int i=0; i<name.length(); ++i)
    {
      char c = name.charAt( i);
      // Letters and '_' are allowed anywhere, digits only after the first character. "APP_INDEX"
      // and "CUSTOM_FIELD1" pass; "1ID", "NAME;" and "ID, NAME" are rejected. Character.isLetter
      // also accepts non-ASCII letters.
      boolean valid = (c=='_') || Character.isLetter( c) ||
                      ((i>0) && Character.isDigit( c));
      if(  !valid  ){
        return( false);
      }
    }
    return( true);
  }
  
  /**
   * Changes the cache mode of one server, or of all servers
   * when the server id is -1.
   * 
   * @param serverId   Server to change, or -1 for all servers.
   * @param cacheMode  New cache mode.
   * 
   * @throws ExceptionRequestFailed  Thrown if the operation fails.
   */
  public static void setCacheMode( int serverId, int cacheMode)
    throws ExceptionRequestFailed
  {
    //---- Modify the cache mode field.
    StringBuffer cmd = new StringBuffer( "UPDATE SERVERS SET " );

    cmd.append( "CACHED_CRED" + "=" + Integer.toString( cacheMode) );

    // An ID of -1 omits the WHERE clause, so every server row is updated.
    if( serverId != -1 )
      cmd.append( " WHERE (ID="+Integer.toString( serverId)+");");

    Trace.logInfo( "ServersDb:setCacheMode", "query: " + cmd.toString() );
      
    // Zero updated rows is an error only for a single server; -1 on an empty table succeeds.
    if( DatabaseSession.executeUpdate( cmd.toString()) < 1 && serverId != -1 )
    {
      Trace.logError( "ServersDb:setCacheMode", "Failed to set cache mode for all devices!" );
      throw new ExceptionRequestFailed();
    }
  }

}
