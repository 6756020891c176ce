package com.valtarex.avworks.services;

import com.valtarex.lib.database.DBaseRequestQueryResults;
import com.valtarex.lib.database.SqlCmd;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.util.Vector;

public class UnitsDb
{
    /**
     * Returns an array of unique appliance types that exist in the appliance
     * database.  The returned array will be sorted.
     *
     * @return An array of unique appliance types
     */
    public static String[] getUniqueApplianceTypes() throws ExceptionRequestFailed
    {
        String[] results;       // The list of unique appliance types

        // Query code variables
        int queryId;                                // This query's id
        DBaseRequestQueryResults queryResults;      // Results from the query
        int rowCount;                               // Number of rows in the resultset

        // Get the list of non-empty types that are in the appliance database.
        queryId = DatabaseSession.executeQuery("SELECT DISTINCT TYPE FROM APPLIANCES WHERE TYPE != '' AND AMP = 1;");
        Vector types = new Vector();
        do
        {
            // Rows are fetched 3 at a time. The loop condition relies on this same 3, so change
            // both together.
            queryResults = DatabaseSession.getQueryResults(queryId,3);
            rowCount = queryResults.getRowCount();
            if(rowCount == 0)
            {
                break;
            }
            // Row positions here are counted from 1. nextRow must be called before each read to
            // move onto that row.
            for(int i = 1;i <= rowCount;i++)
            {
                queryResults.nextRow();
                String type = queryResults.getString("TYPE");
                types.addElement(type);
                if(AVWorksBranding.debugBreak)
                {
                    break;
                }
            }
        }
        while(queryResults.getRowCount() >= 3 && !AVWorksBranding.debugBreak);
        // The query is closed once the rows have been read. If the database returns no rows, the
        // result is an empty array, not null.
        DatabaseSession.closeQuery(queryId);

        // Translate the list to an array
        results = new String[types.size()];
        types.copyInto(results);

        // The types should be in alphabetical order
        Sorter.sortStringArray(results, true);

        return(results);
    }

    /**
     * Returns an array of unique server types that exist in the server database.
     * The returned array will be sorted.
     *
     * @return An array of unique server types
     */
    public static String[] getUniqueServerTypes() throws ExceptionRequestFailed
    {
        String[] results;       // The list of unique server types

        // Query code variables
        int queryId;                                // This query's id
        DBaseRequestQueryResults queryResults;      // Results from the query
        int rowCount;                               // Number of rows in the resultset

        // Get the list of non-empty types that are in the server database.
        queryId = DatabaseSession.executeQuery("SELECT DISTINCT TYPE FROM SERVERS WHERE TYPE != '';");
        Vector types = new Vector();
        do
        {
            queryResults = DatabaseSession.getQueryResults(queryId,3);
            rowCount = queryResults.getRowCount();
            if(rowCount == 0)
            {
                break;
            }
            for(int i = 1;i <= rowCount;i++)
            {
                queryResults.nextRow();
                String type = queryResults.getString("TYPE");
                types.addElement(type);
                if(AVWorksBranding.debugBreak)
                {
                    break;
                }
            }
        }
        while(queryResults.getRowCount() >= 3 && !AVWorksBranding.debugBreak);
        DatabaseSession.closeQuery(queryId);

        // Translate the list to an array
        results = new String[types.size()];
        types.copyInto(results);

        // The types should be in alphabetical order
        Sorter.sortStringArray(results, true);

        return(results);
    }

    /**
     * Returns an array of unique custom field 1 values that exist in the device
     * database.  The returned array will be sorted.
     *
     * @return An array of unique custom field 1 values
     */
    public static String[] getUniqueCustomField1Values() throws ExceptionRequestFailed
    {
        String[] applianceResults;      // The list of unique appliance Custom Field 1 values
        String[] serverResults;         // The list of unique server Custom Field 1 values
        String[] results;               // The list of unique custom field 1 values

        // Query code variables
        int queryId;                                // This query's id
        DBaseRequestQueryResults queryResults;      // Results from the query
        int rowCount;                               // Number of rows in the resultset

        // Get the list of non-empty custom field 1 values that are in the appliance database.
        queryId = DatabaseSession.executeQuery("SELECT DISTINCT CUSTOM_FIELD1 FROM APPLIANCES WHERE CUSTOM_FIELD1 != '' AND AMP = 1;");
        Vector customFields = new Vector();
        do
        {
            queryResults = DatabaseSession.getQueryResults(queryId,3);
            rowCount = queryResults.getRowCount();
            if(rowCount == 0)
            {
                break;
            }
            for(int i = 1;i <= rowCount;i++)
            {
                queryResults.nextRow();
                String customField1 = queryResults.getString("CUSTOM_FIELD1");
                customFields.addElement(customField1);
                if(AVWorksBranding.debugBreak)
                {
                    break;
                }
            }
        }
        while(queryResults.getRowCount() >= 3 && !AVWorksBranding.debugBreak);
        DatabaseSession.closeQuery(queryId);

        // Translate the list of custom field 1 values for appliances to an array
        applianceResults = new String[customFields.size()];
        customFields.copyInto(applianceResults);

        // Get the list of custom field 1 values that are in the server database
        queryId = DatabaseSession.executeQuery("SELECT DISTINCT CUSTOM_FIELD1 FROM SERVERS WHERE CUSTOM_FIELD1 != '';");
        customFields = new Vector();
        do
        {
            queryResults = DatabaseSession.getQueryResults(queryId,3);
            rowCount = queryResults.getRowCount();
            if(rowCount == 0)
            {
                break;
            }
            for(int i = 1;i <= rowCount;i++)
            {
                queryResults.nextRow();
                String customField1 = queryResults.getString("CUSTOM_FIELD1");
                customFields.addElement(customField1);
                if(AVWorksBranding.debugBreak)
                {
                    break;
                }
            }
        }
        while(queryResults.getRowCount() >= 3 && !AVWorksBranding.debugBreak);
        DatabaseSession.closeQuery(queryId);

        // Translate the list of custom field 1 values for servers to an array
        serverResults = new String[customFields.size()];
        customFields.copyInto(serverResults);

        // Merge the two lists together.  This will also contain only
        // unique custom field 1 values
        results = mergeStringArrays(applianceResults, serverResults);

        // The custom field 1 values should be in alphabetical order
        Sorter.sortStringArray(results, true);

        return(results);
    }

    /**
     * Returns an array of unique custom field 2 values that exist in the device
     * database for the given custom field 1 value.  The returned array will be sorted.
     *
     * @param  customField1Value    The custom field 1 value the units must have
     * @return An array of unique custom field 2 values
     */
    public static String[] getUniqueCustomField2Values(String customField1Value) throws ExceptionRequestFailed
    {
        String[] applianceResults;      // The list of unique appliance Custom Field 2 values
        String[] serverResults;         // The list of unique server Custom Field 2 values
        String[] results;               // The list of unique custom field 2 values

        // Query code variables
        int queryId;                                // This query's id
        DBaseRequestQueryResults queryResults;      // Results from the query
        int rowCount;                               // Number of rows in the resultset

        // Verify arguments
        if(customField1Value == null || customField1Value.length() == 0)
        {
            throw(new ExceptionRequestFailed());
        }

        // Get the list of non-empty custom field 2 values that are in the appliance database.
        queryId = DatabaseSession.executeQuery(
            "SELECT DISTINCT CUSTOM_FIELD2 FROM APPLIANCES WHERE CUSTOM_FIELD1 = "+
            SqlCmd.quote(customField1Value)+" "+
            "AND CUSTOM_FIELD2 != '' "+
            "AND AMP = 1;"
        );
        Vector customFields = new Vector();
        do
        {
            queryResults = DatabaseSession.getQueryResults(queryId,3);
            rowCount = queryResults.getRowCount();
            if(rowCount == 0)
            {
                break;
            }
            for(int i = 1;i <= rowCount;i++)
            {
                queryResults.nextRow();
                String customField2 = queryResults.getString("CUSTOM_FIELD2");
                customFields.addElement(customField2);
                if(AVWorksBranding.debugBreak)
                {
                    break;
                }
            }
        }
        while(queryResults.getRowCount() >= 3 && !AVWorksBranding.debugBreak);
        DatabaseSession.closeQuery(queryId);

        // Translate the list of custom field 2 values for appliances to an array
        applianceResults = new String[customFields.size()];
        customFields.copyInto(applianceResults);

        // Get the list of custom field 2 values that are in the server database
        queryId = DatabaseSession.executeQuery(
            "SELECT DISTINCT CUSTOM_FIELD2 FROM SERVERS WHERE CUSTOM_FIELD1 = "+
            SqlCmd.quote(customField1Value)+" "+
            "AND CUSTOM_FIELD2 != '';"
        );
        customFields = new Vector();
        do
        {
            queryResults = DatabaseSession.getQueryResults(queryId,3);
            rowCount = queryResults.getRowCount();
            if(rowCount == 0)
            {
                break;
            }
            for(int i = 1;i <= rowCount;i++)
            {
                queryResults.nextRow();
                String customField2 = queryResults.getString("CUSTOM_FIELD2");
                customFields.addElement(customField2);
                if(AVWorksBranding.debugBreak)
                {
                    break;
                }
            }
        }
        while(queryResults.getRowCount() >= 3 && !AVWorksBranding.debugBreak);
        DatabaseSession.closeQuery(queryId);

        // Translate the list of custom field 2 values for servers to an array
        serverResults = new String[customFields.size()];
        customFields.copyInto(serverResults);

        // Merge the two lists together.  This will also contain only
        // unique custom field 2 values
        results = mergeStringArrays(applianceResults, serverResults);

        // The custom field 2 values should be in alphabetical order
        Sorter.sortStringArray(results, true);

        return(results);
    }

    /**
     * Returns an array of unique custom field 2 values that exist in the appliance
     * and server database.  The returned array will be sorted.
     *
     * @return An array of unique custom field 2 values
     */
    public static String[] getUniqueCustomField2Values() throws ExceptionRequestFailed
    {
        // The list of unique appliance Custom Field 2 values
        String[] applianceResults;

        // The list of unique server Custom Field 2 values
        String[] serverResults;

        // The list of unique custom field 2 values
        String[] results;

        // Query code variables
        // This query's id
        int queryId;

        // Results from the query
        DBaseRequestQueryResults queryResults;

        // Number of rows in the resultset
        int rowCount;

        // Get the list of non-empty custom field 2 values that are in the appliance database.
        queryId = DatabaseSession.executeQuery("SELECT DISTINCT CUSTOM_FIELD2 FROM APPLIANCES WHERE CUSTOM_FIELD2 != '' AND AMP = 1;");
        Vector customFields = new Vector();
        do
        {
            queryResults = DatabaseSession.getQueryResults(queryId,3);
            rowCount = queryResults.getRowCount();
            if(rowCount == 0)
            {
                break;
            }
            for(int i = 1;i <= rowCount;i++)
            {
                queryResults.nextRow();
                String customField2 = queryResults.getString("CUSTOM_FIELD2");
                customFields.addElement(customField2);
                if(AVWorksBranding.debugBreak)
                {
                    break;
                }
            }
        }
        while(queryResults.getRowCount() >= 3 && !AVWorksBranding.debugBreak);
        DatabaseSession.closeQuery(queryId);

        // Translate the list of custom field 2 values for appliances to an array
        applianceResults = new String[customFields.size()];
        customFields.copyInto(applianceResults);

        // Get the list of custom field 2 values that are in the server database
        queryId = DatabaseSession.executeQuery("SELECT DISTINCT CUSTOM_FIELD2 FROM SERVERS WHERE CUSTOM_FIELD2 != '';");
        customFields = new Vector();
        do
        {
            queryResults = DatabaseSession.getQueryResults(queryId,3);
            rowCount = queryResults.getRowCount();
            if(rowCount == 0)
            {
                break;
            }
            for(int i = 1;i <= rowCount;i++)
            {
                queryResults.nextRow();
                String customField2 = queryResults.getString("CUSTOM_FIELD2");
                customFields.addElement(customField2);
                if(AVWorksBranding.debugBreak)
                {
                    break;
                }
            }
        }
        while(queryResults.getRowCount() >= 3 && !AVWorksBranding.debugBreak);
        DatabaseSession.closeQuery(queryId);

        // Translate the list of custom field 2 values for servers to an array
        serverResults = new String[customFields.size()];
        customFields.copyInto(serverResults);

        // Merge the two lists together.  This will also contain only
        // unique custom field 2 values
        results = mergeStringArrays(applianceResults, serverResults);

        // The custom field 2 values should be in alphabetical order
        Sorter.sortStringArray(results, true);

        return(results);
    }

    /**
     * Returns an array of unique custom field3 values that exist in the device
     * database.  The returned array will be sorted.
     *
     * @return An array of unique custom field 3 values
     */
    public static String[] getUniqueCustomField3Values() throws ExceptionRequestFailed
    {
        String[] applianceResults;      // The list of unique appliance Custom Field 3 values
        String[] serverResults;         // The list of unique server Custom Field 3 values
        String[] results;               // The list of unique custom field 3 values

        // Query code variables
        int queryId;                                // This query's id
        DBaseRequestQueryResults queryResults;      // Results from the query
        int rowCount;                               // Number of rows in the resultset

        // Get the list of non-empty custom field 3 values that are in the appliance database.
        queryId = DatabaseSession.executeQuery("SELECT DISTINCT CUSTOM_FIELD3 FROM APPLIANCES WHERE CUSTOM_FIELD3 != '' AND AMP = 1;");
        Vector customFields = new Vector();
        do
        {
            queryResults = DatabaseSession.getQueryResults(queryId,3);
            rowCount = queryResults.getRowCount();
            if(rowCount == 0)
            {
                break;
            }
            for(int i = 1;i <= rowCount;i++)
            {
                queryResults.nextRow();
                String customField3 = queryResults.getString("CUSTOM_FIELD3");
                customFields.addElement(customField3);
                if(AVWorksBranding.debugBreak)
                {
                    break;
                }
            }
        }
        while(queryResults.getRowCount() >= 3 && !AVWorksBranding.debugBreak);
        DatabaseSession.closeQuery(queryId);

        // Translate the list of custom field 3 values for appliances to an array
        applianceResults = new String[customFields.size()];
        customFields.copyInto(applianceResults);

        // Get the list of custom field 3 values that are in the server database
        queryId = DatabaseSession.executeQuery("SELECT DISTINCT CUSTOM_FIELD3 FROM SERVERS WHERE CUSTOM_FIELD3 != '';");
        customFields = new Vector();
        do
        {
            queryResults = DatabaseSession.getQueryResults(queryId,3);
            rowCount = queryResults.getRowCount();
            if(rowCount == 0)
            {
                break;
            }
            for(int i = 1;i <= rowCount;i++)
            {
                queryResults.nextRow();
                String customField3 = queryResults.getString("CUSTOM_FIELD3");
                customFields.addElement(customField3);
                if(AVWorksBranding.debugBreak)
                {
                    break;
                }
            }
        }
        while(queryResults.getRowCount() >= 3 && !AVWorksBranding.debugBreak);
        DatabaseSession.closeQuery(queryId);

        // Translate the list of custom field 3 values for servers to an array
        serverResults = new String[customFields.size()];
        customFields.copyInto(serverResults);

        // Merge the two lists together.  This will also contain only
        // unique custom field 3 values
        results = mergeStringArrays(applianceResults, serverResults);

        // The custom field 3 values should be in alphabetical order
        Sorter.sortStringArray(results, true);

        return(results);
    }

    /**
     * Returns an array of names and ids of the child folders that exist inside
     * of the given folder.  Each row in the array will have two elements.  The first
     * element will be the name of the folder, the second element will be the id 
     * of the folder.  It is up to the caller of this member function to determine
     * which root folder this query should be for.
     *
     * @return An array of folders that exist in the given folder
     */
    public static String[][] getChildFoldersOfParent(String parentId) throws ExceptionRequestFailed
    {
        String[][] results;     // The array of folder names and ids

        // Query code variables
        int queryId;                                // This query's id
        DBaseRequestQueryResults queryResults;      // Results from the query
        int rowCount;                               // Number of rows in the resultset

        // Verify arguments
        if(parentId == null || parentId.length() == 0)
        {
            throw(new ExceptionRequestFailed());
        }

        // Get the list of folders that are in the database that have the given
        // parent id.  The list of folders will be sorted in ascending, case-
        // insensitive order
        queryId = DatabaseSession.executeQuery(
            "SELECT NAME,ID FROM CUSTOM_FOLDERS WHERE PARENT_ID = "+parseFolderId(parentId)+" "+
            "ORDER BY UPPER(NAME);"
        );
        Vector names = new Vector();
        do
        {
            queryResults = DatabaseSession.getQueryResults(queryId,3);
            rowCount = queryResults.getRowCount();
            if(rowCount == 0)
            {
                break;
            }
            for(int i = 1;i <= rowCount;i++)
            {
                queryResults.nextRow();
                String name = queryResults.getString("NAME");
                // Appending "" turns the int id into its decimal text form.
                String id = queryResults.getInt("ID")+"";
                names.addElement(new String[]{ name,id });
                if(AVWorksBranding.debugBreak)
                {
                    break;
                }
            }
        }
        while(queryResults.getRowCount() >= 3 && !AVWorksBranding.debugBreak);
        DatabaseSession.closeQuery(queryId);

        // Create the results array
        results = new String[names.size()][2];
        for(int i = 0;i < names.size();i++)
        {
            String[] nameIdRow = (String[])names.elementAt(i);
            results[i][0] = nameIdRow[0];
            results[i][1] = nameIdRow[1];
            if(AVWorksBranding.debugBreak)
            {
                break;
            }
        }

        return(results);
    }

    /**
     * Returns an array of units that exist in the folder with the given folder id.
     * This method will return an array of zero length if no units exist in the
     * given folder.
     *
     * @return An array of UnitInfo objects
     */
    public static UnitInfo[] getUnitsInFolder(String folderId) throws ExceptionRequestFailed
    {
        UnitInfo[] results;                         // The array of units to return

        // Query code variables
        int queryId;                                // This query's id
        DBaseRequestQueryResults queryResults;      // Results from the query
        int rowCount;                               // Number of rows in the resultset

        // Validate the arguments
        if(folderId == null || folderId.length() == 0)
        {
            throw(new ExceptionRequestFailed());
        }

        // Get any appliances that are in the given folder
        queryId = DatabaseSession.executeQuery(
            "SELECT * "+
            "FROM APPLIANCES,APPLIANCE_CUSTOM_FOLDER_MAP "+
            "WHERE APPLIANCE_ID = ID "+
            "AND FOLDER_ID = "+
                parseFolderId(folderId)+";"
        );
        Vector appliances = new Vector();
        do
        {
            queryResults = DatabaseSession.getQueryResults(queryId,3);
            rowCount = queryResults.getRowCount();
            if(rowCount == 0)
            {
                break;
            }
            for(int i = 1;i <= rowCount;i++)
            {
                queryResults.nextRow();
                ApplianceInfo applianceInfo = AppliancesDb.createApplianceInfo(queryResults);
                appliances.addElement(applianceInfo);
                if(AVWorksBranding.debugBreak)
                {
                    break;
                }
            }
        }
        while(queryResults.getRowCount() >= 3 && !AVWorksBranding.debugBreak);
        DatabaseSession.closeQuery(queryId);

        // Get any servers that are in the given folder
        queryId = DatabaseSession.executeQuery(
            "SELECT * "+
            "FROM SERVERS,SERVER_CUSTOM_FOLDER_MAP "+
            "WHERE SERVER_ID = ID "+
            "AND FOLDER_ID = "+
                parseFolderId(folderId)+";"
        );
        Vector servers = new Vector();
        do
        {
            queryResults = DatabaseSession.getQueryResults(queryId,3);
            rowCount = queryResults.getRowCount();
            if(rowCount == 0)
            {
                break;
            }
            for(int i = 1;i <= rowCount;i++)
            {
                queryResults.nextRow();
                ServerInfo serverInfo = ServersDb.createServerInfo(queryResults);
                servers.addElement(serverInfo);
                if(AVWorksBranding.debugBreak)
                {
                    break;
                }
            }
        }
        while(queryResults.getRowCount() >= 3 && !AVWorksBranding.debugBreak);
        DatabaseSession.closeQuery(queryId);

        // Copy the resulting units into a single array
        results = new UnitInfo[appliances.size()+servers.size()];
        int index = 0;          // The index into the results array of the next element to store
        while(appliances.size() != 0)
        {
            // remove(0) empties the vector as it copies, which is what ends this loop.
            results[index++] = (ApplianceInfo)appliances.remove(0);
            if(AVWorksBranding.debugBreak)
            {
                break;
            }
        }
        while(servers.size() != 0)
        {
            results[index++] = (ServerInfo)servers.remove(0);
            if(AVWorksBranding.debugBreak)
            {
                break;
            }
        }

        return(results);
    }

    /**
     * This internal member function will merge two string arrays into a single
     * string array.  The result holds all strings of the first array followed by
     * the strings of the second array that are not already present (ignoring case).
     *
     * @param   first       An array of strings
     * @param   second      An array of strings
     * @return  The merged array of strings
     */
    private static String[] mergeStringArrays(String first[],String second[])
    {
        String[] results;           // The array to return

        // Write the array into a vector
        Vector vector = new Vector();
        for(int i = 0;i < first.length;i++)
        {
            vector.add(first[i]);
            if(AVWorksBranding.debugBreak)
            {
                break;
            }
        }

        // Search for each string of the second array in the vector.  If a string is not
        // found, add it to the vector.
BContinue:
        for(int i = 0;i < second.length;i++)
        {
            // Search for a duplicate of this string in the vector
            boolean foundDuplicate = false;
BSearchDuplicates:
            for(int j = 0;j < vector.size();j++)
            {
                String vectorString = (String)vector.elementAt(j);
                // If a duplicate is found, then stop searching, we should
                // not add the current element to the vector
                if(second[i].equalsIgnoreCase(vectorString))
                {
                    foundDuplicate = true;
                    break BSearchDuplicates;
                }
            }
            if(foundDuplicate == false)
            {
                vector.add(second[i]);
            }
            if(AVWorksBranding.debugBreak)
            {
                break BContinue;
            }
        }

        // Create the array and return it
        results = new String[vector.size()];
        vector.copyInto(results);
        return(results);
    }

    /**
     * Returns a list of appliances by type
     * 
     * @param   typeOfUnits     The type of units to search for, if this value is null or empty then
     *                          all appliances will be searched.
     * @return  A list of appliances of the given type
     * @throws  ExceptionRequestFailed
     */
    public static UnitInfo[] getApplianceList(String typeOfUnits) throws ExceptionRequestFailed
    {
        UnitInfo[] applianceList; // Array of appliance objects to return

        ApplianceInfo[] applianceInfo;

        try
        {

            // A null or empty type means no filter, so all managed appliances are returned.
            if(typeOfUnits == null || typeOfUnits.length() == 0)
            {
                applianceInfo = AppliancesDb.getManagedAppliances();
            }
            else
            {
                // The type is quoted before it is put into the WHERE clause passed to
                // AppliancesDb.
                applianceInfo = AppliancesDb.getManagedAppliances("WHERE TYPE = " + SqlCmd.quote(typeOfUnits));
            }

            // transfer this to an unit object
            applianceList = new UnitInfo[applianceInfo.length];
            for(int i = 0; i < applianceInfo.length; i++)
            {
                applianceList[i] = (UnitInfo)applianceInfo[i];
                if(AVWorksBranding.debugBreak)
                {
                    break;
                }
            }
        }
        catch(ExceptionNoValue e1)
        {
            Trace.logInfo("JFrameExplorer:getAppliances", "no appliances in database");
            applianceList = new UnitInfo[0];
        }

        return applianceList;
    }

    /**
     * Returns a list of servers by type
     * 
     * @param   typeOfUnits     The type of units to search for, if this value is null or empty then
     *                          all servers will be searched.
     * @return  A list of servers of the given type
     * @throws  ExceptionRequestFailed
     */
    public static UnitInfo[] getServerList(String typeOfUnits) throws ExceptionRequestFailed
    {
        UnitInfo[] serverList; // Array of server objects to return

        ServerInfo[] serverInfo;

        try
        {

            if(typeOfUnits == null || typeOfUnits.length() == 0)
            {
                serverInfo = ServersDb.getServerList();
            }
            else
            {
                serverInfo = ServersDb.getServerList("WHERE TYPE = " + SqlCmd.quote(typeOfUnits));
            }

            // transfer this
            serverList = new UnitInfo[serverInfo.length];
            for(int i = 0; i < serverInfo.length; i++)
            {
                serverList[i] = (UnitInfo)serverInfo[i];
                if(AVWorksBranding.debugBreak)
                {
                    break;
                }
            }
        }
        catch(ExceptionNoValue e2)
        {
            Trace.logInfo("JFrameExplorer:getServers", "no servers in database");
            serverList = new UnitInfo[0];
        }

        return serverList;
    }

    /**
     * Gets a list of all managed appliances and all servers from the database.
     * 
     * @return  A list of units from the database (UnitInfo[] array)
     */
    public static UnitInfo[] getAllUnits() throws ExceptionRequestFailed
    {
        ApplianceInfo[] applianceInfo;
        ServerInfo[] serverInfo;
        UnitInfo[] unitList;

        // Each table is read on its own. An empty appliance table still allows servers to be
        // returned, and the reverse is also true.
        try
        {
            applianceInfo = AppliancesDb.getManagedAppliances();
        }
        catch (ExceptionNoValue e1)
        {
            applianceInfo = new ApplianceInfo[0];		// No units in database
        }

        try
        {
            serverInfo = ServersDb.getServerList();
        }
        catch (ExceptionNoValue e2)
        {
            serverInfo = new ServerInfo[0];				// No units in database
        }

        // create an array of merged unit infos from the appliances and servers. 
        // cast ApplianceInfo/ServerInfo to UnitInfo, and write into array
        int counter = 0;
        // The result lists appliances first, then servers. The counter carries on from the last
        // appliance slot.
        unitList = new UnitInfo[applianceInfo.length + serverInfo.length];
        for(int i = 0; i < applianceInfo.length; i++)
        {
            unitList[counter++] = (UnitInfo)applianceInfo[i];
            if (AVWorksBranding.debugBreak)
            {
                break;
            }
        }
        for(int j = 0; j < serverInfo.length; j++)
        {
            unitList[counter++] = (UnitInfo)serverInfo[j];
            if (AVWorksBranding.debugBreak)
            {
                break;
            }
        }

        return(unitList);
    }

    /**
     * Returns all units for the provided Custom Field 1/ Custom Field 2 combination
     * 
     * @param   customField1    The custom field 1 value
     * @param   customField2    The custom field 2 value
     * @return  An array of units that contain the custom field 1 / custom field 2
     *          combination of field values.
     */
    public static UnitInfo[] getCustomField2Units(String customField1, String customField2) throws ExceptionRequestFailed
    {

        // Validate
        if(customField1 == null || customField1.length() == 0 || customField2 == null || customField2.length() == 0)
        {
            throw(new ExceptionRequestFailed());
        }

        // create the where clause
        String where;
        where = "WHERE CUSTOM_FIELD1 = " + SqlCmd.quote(customField1) + " " + "AND CUSTOM_FIELD2 = " + SqlCmd.quote(customField2);

        // Get all the appliances in the custom field value
        ApplianceInfo[] applianceInfo;
        try
        {
            applianceInfo = AppliancesDb.getManagedAppliances(where);
        }
        catch (ExceptionNoValue e1)
        {
            applianceInfo = new ApplianceInfo[0];		// No units in database
        }

        // Get all servers in the custom field value
        ServerInfo[] serverInfo;
        try
        {
            serverInfo = ServersDb.getServerList(where);
        }
        catch (ExceptionNoValue e2)
        {
            serverInfo = new ServerInfo[0];			// No units in database
        }

        // create an array of merged unit infos from the appliances and servers. 
        // cast ApplianceInfo/ServerInfo to UnitInfo, and write into array
        int counter = 0;
        UnitInfo[] unitInfo = new UnitInfo[applianceInfo.length + serverInfo.length];
        for(int i = 0; i < applianceInfo.length; i++)
        {
            unitInfo[counter++] = (UnitInfo)applianceInfo[i];
            if(AVWorksBranding.debugBreak)
            {
                break;
            }
        }
        for(int j = 0; j < serverInfo.length; j++)
        {
            unitInfo[counter++] = (UnitInfo)serverInfo[j];
            if(AVWorksBranding.debugBreak)
            {
                break;
            }
        }

        return unitInfo;
    }

    /**
     * Returns all units for the provided Custom Field 1 combination
     * 
     * @param   customField1    The custom field 1 value
     * @return  An array of units that contain the custom field 1 value.
     */
    public static UnitInfo[] getCustomField1Units(String customField1) throws ExceptionRequestFailed
    {

        // Validate
        if(customField1 == null || customField1.length() == 0)
        {
            throw(new ExceptionRequestFailed());
        }

        // create the where clause
        String where;
        where = "WHERE CUSTOM_FIELD1 = " + SqlCmd.quote(customField1);

        // Get all the appliances in the custom field value
        ApplianceInfo[] applianceInfo;
        try
        {
            applianceInfo = AppliancesDb.getManagedAppliances(where);
        }
        catch(ExceptionNoValue e1)
        {
            applianceInfo = new ApplianceInfo[0];		// No units in database
        }

        // Get all servers in the custom field value
        ServerInfo[] serverInfo;
        try
        {
            serverInfo = ServersDb.getServerList(where);
        }
        catch(ExceptionNoValue e2)
        {
            serverInfo = new ServerInfo[0];			// No units in database
        }

        // create an array of merged unit infos from the appliances and servers. 
        // cast ApplianceInfo/ServerInfo to UnitInfo, and write into array
        int counter = 0;
        UnitInfo[] unitInfo = new UnitInfo[applianceInfo.length + serverInfo.length];
        for(int i = 0; i < applianceInfo.length; i++)
        {
            unitInfo[counter++] = (UnitInfo)applianceInfo[i];
            if(AVWorksBranding.debugBreak)
            {
                break;
            }
        }
        for(int j = 0; j < serverInfo.length; j++)
        {
            unitInfo[counter++] = (UnitInfo)serverInfo[j];
            if(AVWorksBranding.debugBreak)
            {
                break;
            }
        }

        return unitInfo;
    }

    /**
     * Returns the number of unique appliance types that exist in the appliance
     * database.
     *
     * @return The number of unique appliance types
     */
    public static int getApplianceTypeCount() throws ExceptionRequestFailed
    {
        int queryId;                // The ID of the query being executed
        int rowCount;               // Number of rows in the resultset
        int types;                  // The number of unique types found in the database

        // Count the non-empty unique types that are in the appliance database.
        queryId = DatabaseSession.executeQuery("SELECT DISTINCT TYPE FROM APPLIANCES WHERE TYPE != '' AND AMP = 1;");
        types = 0;
        do
        {
            // The page size of 3 must match the >= 3 test in the loop condition.
            rowCount = DatabaseSession.getQueryResults(queryId,3).getRowCount();
            types += rowCount;
        }
        while(rowCount >= 3 && !AVWorksBranding.debugBreak);
        DatabaseSession.closeQuery(queryId);

        return(types);
    }

    /**
     * Returns the number of unique server types that exist in the server database.
     *
     * @return The number of unique server types
     */
    public static int getServerTypeCount() throws ExceptionRequestFailed
    {
        // Passing null selects the branch that counts distinct non-empty types.
        return(UnitsDb.getServerCountForServerType(null));
    }

    /**
     * Returns the number of servers that are of the given server type.  If
     * the server type string is null or empty, then this function will return
     * the number of unique non-empty server types.
     *
     * @param   serverType      The type of server to search for.  If the type is null
     *                          or empty, the unique server types are counted instead.
     * @return  The number of servers with the given type
     */
    public static int getServerCountForServerType(String serverType) throws ExceptionRequestFailed
    {
        int queryId;                    // The query ID of the query being executed
        int rowCount;                   // The number of rows in the resultset
        int serverCount;                // The number of servers that match the given type
        String queryCommand;            // The SQL command that should be executed

        // If the server type is null, get the unique server types
        if(serverType == null || serverType.length() == 0)
        {
            queryCommand = "SELECT DISTINCT TYPE FROM SERVERS WHERE TYPE != '';";
        }
        else
        {
            // With a type given, every matching server row is returned, so the row count is the
            // number of servers of that type.
            queryCommand =
                "SELECT TYPE "+
                "FROM SERVERS "+
                "WHERE TYPE = "+
                    SqlCmd.quote(serverType)+";";
        }

        // Get the number of servers that match the given group
        queryId = DatabaseSession.executeQuery(queryCommand);
        serverCount = 0;
        do
        {
            // The count is built by adding up the page sizes. A final empty page adds 0.
            rowCount = DatabaseSession.getQueryResults(queryId,3).getRowCount();
            serverCount += rowCount;
        }
        while(rowCount >= 3 && !AVWorksBranding.debugBreak);
        DatabaseSession.closeQuery(queryId);

        return(serverCount);
    }

    /**
     * Deletes the server type with the given server type string.  Deletion of
     * the server type will result in all servers of the given type to have an
     * empty string as their server type value.
     *
     * @param   serverType      The type of server to delete
     * @return  The number of servers that were changed
     */
    public static int deleteServerType(String serverType) throws ExceptionRequestFailed
    {
        int updatedRows;            // The number of updated rows
        String queryCommand;        // The SQL query command that should be executed

        // Verify the arguments
        if(serverType == null || serverType.length() == 0)
        {
            throw(new ExceptionRequestFailed());
        }

        // We have to find all servers that have the given server type and
        // change that information to an empty string
        queryCommand =
            "UPDATE SERVERS "+
            "SET TYPE = '' "+
            "WHERE TYPE = "+
                SqlCmd.quote(serverType)+";";

        // Intitiate the update
        updatedRows = DatabaseSession.executeUpdate(queryCommand);

        // The return value is what executeUpdate reports for this UPDATE. It is not recomputed
        // here.
        return(updatedRows);
    }

    /**
     * Returns the number of units that have the given Custom Field 1 value.
     *
     * @param   customField1Value       The custom field 1 value to search for
     * @return  The number of units with the given custom field 1 value
     */
    public static int getUnitCountForCustomField1Value(String customField1Value) throws ExceptionRequestFailed
    {
        int queryId;                    // Query handle
        DBaseRequestQueryResults queryResults;      // The results from the database query

        // Verify the arguments
        if(customField1Value == null || customField1Value.length() == 0)
        {
            throw(new ExceptionRequestFailed());
        }

        // Get the number of appliances that have the given custom field 1 value
        queryId = DatabaseSession.executeQuery(
            "SELECT COUNT(*) FROM APPLIANCES "+
                "WHERE CUSTOM_FIELD1 = "+SqlCmd.quote(customField1Value)+" "+
                "AND AMP = 1;"
        );
        // COUNT(*) always returns exactly one row. Any other row count is treated as a failure.
        queryResults = DatabaseSession.getQueryResults(queryId,1);
        // The query is closed before the row is read. The count is then read from the results
        // already returned.
        DatabaseSession.closeQuery(queryId);
        if(queryResults.getRowCount() != 1)
        {
            throw(new ExceptionRequestFailed());
        }
        queryResults.nextRow();
        // Column 1 is the COUNT(*) value. Appliances are counted only when AMP = 1, and servers
        // below have no such filter.
        int applianceCount = queryResults.getInt(1);

        // Get the number of servers that have the given custom field 1 value
        queryId = DatabaseSession.executeQuery(
            "SELECT COUNT(*) FROM SERVERS "+
                "WHERE CUSTOM_FIELD1 = "+SqlCmd.quote(customField1Value)+";"
        );
        queryResults = DatabaseSession.getQueryResults(queryId,1);
        DatabaseSession.closeQuery(queryId);
        if(queryResults.getRowCount() != 1)
        {
            throw(new ExceptionRequestFailed());
        }
        queryResults.nextRow();
        int serverCount = queryResults.getInt(1);

        // This is a plain sum, so a value found on both an appliance and a server counts each unit
        // once.
        return(applianceCount+serverCount);
    }

    /**
     * Deletes the given custom field value from all records in the appliance and
     * server database.  Deleting the value will result in the units having an
     * emptied out value.
     *
     * @param   customField1Value       The custom field value that should be deleted
     * @return  The number of rows that were updated as a result of this delete request
     */
    public static int deleteCustomField1Value(String customField1Value) throws ExceptionRequestFailed
    {
        int rowsUpdated;                        // The total number of rows that were updated
        int tempRowsUpdated;                    // The return value from individual calls to update
        String updateCommand;                   // The string containing the complete update command

        // Verify the arguments
        if(customField1Value == null || customField1Value.length() == 0)
        {
            throw(new ExceptionRequestFailed());
        }

        // First, clear the value on any servers that have the given custom field 1 value
        updateCommand =
            "UPDATE SERVERS "+
            "SET CUSTOM_FIELD1 = '' "+
            "WHERE CUSTOM_FIELD1 = "+
                SqlCmd.quote(customField1Value)+";";
        // Clearing the value means setting it to an empty string. This UPDATE has no AMP filter,
        // so appliances of any AMP are also cleared below.
        rowsUpdated = DatabaseSession.executeUpdate(updateCommand);

        // Second, clear the value on any appliances that have the given custom field 1 value
        updateCommand =
            "UPDATE APPLIANCES "+
            "SET CUSTOM_FIELD1 = '' "+
            "WHERE CUSTOM_FIELD1 = "+
                SqlCmd.quote(customField1Value)+";";
        tempRowsUpdated = DatabaseSession.executeUpdate(updateCommand);
        // The total is servers plus appliances. For example, 4 servers and 2 appliances return 6.
        rowsUpdated += tempRowsUpdated;

        return(rowsUpdated);
    }

    /**
     * Returns the number of units that have the given Custom Field 1 and Custom
     * Field 2 values.
     *
     * @param   customField1Value       The custom field 1 value to search for
     * @param   customField2Value       The custom field 2 value to search for
     * @return  The number of units with the given custom field 1 and custom field 2 values
     */
    public static int getUnitCountForCustomField2Value(String customField1Value,String customField2Value) throws ExceptionRequestFailed
    {
        int queryId;                    // Query handle
        DBaseRequestQueryResults queryResults;      // The results from the database query

        // Verify the arguments
        if(customField1Value == null || customField1Value.length() == 0 || customField2Value == null || customField2Value.length() == 0)
        {
            throw(new ExceptionRequestFailed());
        }

        // Get the number of appliances that have the given custom field 1 and 2 values
        queryId = DatabaseSession.executeQuery(
            "SELECT COUNT(*) FROM APPLIANCES "+
                "WHERE CUSTOM_FIELD1 = "+SqlCmd.quote(customField1Value)+" "+
                "AND CUSTOM_FIELD2 = "+SqlCmd.quote(customField2Value)+" "+
                "AND AMP = 1;"
        );
        queryResults = DatabaseSession.getQueryResults(queryId,1);
        DatabaseSession.closeQuery(queryId);
        if(queryResults.getRowCount() != 1)
        {
            throw(new ExceptionRequestFailed());
        }
        queryResults.nextRow();
        int applianceCount = queryResults.getInt(1);

        // Get the number of servers that have the given custom field 1 and 2 values
        queryId = DatabaseSession.executeQuery(
            "SELECT COUNT(*) FROM SERVERS "+
                "WHERE CUSTOM_FIELD1 = "+SqlCmd.quote(customField1Value)+" "+
                "AND CUSTOM_FIELD2 = "+SqlCmd.quote(customField2Value)+";"
        );
        queryResults = DatabaseSession.getQueryResults(queryId,1);
        DatabaseSession.closeQuery(queryId);
        if(queryResults.getRowCount() != 1)
        {
            throw(new ExceptionRequestFailed());
        }
        queryResults.nextRow();
        int serverCount = queryResults.getInt(1);

        return(applianceCount+serverCount);
    }

    /**
     * Deletes the given custom field values from all records in the appliance and
     * server database.
     * Deleting the value will result in the appliance and servers having emptied out 
     * Custom Field 1 and Custom Field 2 values.
     *
     * @param   customField1Value       The custom field value that should be deleted
     * @param   customField2Value       The custom field value that should be deleted
     * @return  The number of appliances and servers that were updated
     * @throws  ExceptionRequestFailed
     */
    public static int deleteCustomField2Value(String customField1Value, String customField2Value) throws ExceptionRequestFailed
    {
        int rowsUpdated;                        // The total number of rows that were updated
        int tempRowsUpdated;                    // The return value from individual calls to update
        String updateCommand;                   // The string containing the complete update command

        // Verify the arguments
        if(customField1Value == null || customField1Value.length() == 0 || customField2Value == null || customField2Value.length() == 0)
        {
            throw(new ExceptionRequestFailed());
        }

        // First, clear the values on any servers that have the given custom field values
        updateCommand =
            "UPDATE SERVERS "+
            "SET CUSTOM_FIELD1 = '',"+
                "CUSTOM_FIELD2 = '' "+
            "WHERE CUSTOM_FIELD1 = "+
                SqlCmd.quote(customField1Value)+" "+
            "AND CUSTOM_FIELD2 = "+
                SqlCmd.quote(customField2Value)+";";
        rowsUpdated = DatabaseSession.executeUpdate(updateCommand);

        // Second, clear the values on any appliances that have the given custom field values
        updateCommand =
            "UPDATE APPLIANCES "+
            "SET CUSTOM_FIELD1 = '',"+
                "CUSTOM_FIELD2 = '' "+
            "WHERE CUSTOM_FIELD1 = "+
                SqlCmd.quote(customField1Value)+" "+
            "AND CUSTOM_FIELD2 = "+
                SqlCmd.quote(customField2Value)+";";
        tempRowsUpdated = DatabaseSession.executeUpdate(updateCommand);
        rowsUpdated += tempRowsUpdated;

        return(rowsUpdated);
    }

    /**
     * Returns the number of units that are in the given folder.  This member
     * function will count the number of servers and the number of appliances
     * the are in the given folder.
     *
     * @param   folderId        The id of the folder that should be searched
     * @return  The total number of units in the given folder
     * @throws  ExceptionRequestFailed
     */
    public static int getUnitCountForFolder(String folderId) throws ExceptionRequestFailed
    {
        int queryId;                // ID of query that is being executed
        DBaseRequestQueryResults queryResults;          // Results from the query

        // Verify the argument
        if(folderId == null || folderId.length() == 0)
        {
            throw(new ExceptionRequestFailed());
        }

        // Get the number of appliances that are in the given folder
        queryId = DatabaseSession.executeQuery(
            "SELECT COUNT(*) "+
            "FROM APPLIANCES,APPLIANCE_CUSTOM_FOLDER_MAP "+
            "WHERE APPLIANCE_ID = ID "+
            "AND FOLDER_ID = "+
                parseFolderId(folderId)+";"
        );
        // The single COUNT(*) row is checked before it is read.
        queryResults = DatabaseSession.getQueryResults(queryId,1);
        DatabaseSession.closeQuery(queryId);
        if(queryResults.getRowCount() != 1)
        {
            throw(new ExceptionRequestFailed());
        }
        queryResults.nextRow();
        int applianceCount = queryResults.getInt(1);

        // Get the number of servers that are in the given folder
        queryId = DatabaseSession.executeQuery(
            "SELECT COUNT(*) "+
            "FROM SERVERS,SERVER_CUSTOM_FOLDER_MAP "+
            "WHERE SERVER_ID = ID "+
            "AND FOLDER_ID = "+
                parseFolderId(folderId)+";"
        );
        queryResults = DatabaseSession.getQueryResults(queryId,1);
        DatabaseSession.closeQuery(queryId);
        if(queryResults.getRowCount() != 1)
        {
            throw(new ExceptionRequestFailed());
        }
        queryResults.nextRow();
        int serverCount = queryResults.getInt(1);

        return(applianceCount+serverCount);
    }

    /**
     * Deletes the folder with the given id from the database.
     *
     * @param   folderId        The id of the folder that should be deleted.
     * @throws  ExceptionRequestFailed
     */
    public static void deleteFolder(String folderId) throws ExceptionRequestFailed
    {
        boolean success;                // True if the deletion was successful

        // Verify the argument
        if(folderId == null || folderId.length() == 0)
        {
            throw(new ExceptionRequestFailed());
        }

        // Delete the folder
        int id  = Integer.parseInt(folderId);
        
        // A false return from CustomFoldersDb.delete is turned into ExceptionRequestFailed.
        success = CustomFoldersDb.delete(id,true);
        if(success == false)
        {
            throw(new ExceptionRequestFailed());
        }
    }

    /**
     * Deletes the appliances from the database
     * 
     * @param   units           The units to delete; only appliances are handled
     * @param   confirmDelete   Passed on to the managing module's delete call
     * @throws  ExceptionRequestFailed
     */
    public static void deleteAppliances(UnitInfo[] units, boolean confirmDelete) throws ExceptionRequestFailed
    {

        // Appliances are deleted one at a time through the module given by their NMM id. Any
        // exception stops the loop, so earlier deletions stay done, and it is logged and rethrown
        // as ExceptionRequestFailed.
        try
        {
			// loop through the units and delete
            for(int i = 0; i < units.length; i++)
            {
                UnitInfo unit = units[i];
				
                // Entries that are not appliances are skipped, so a mixed array can be passed.
                if(unit.isAppliance())
                {
                    NmmDb.getNmm(((ApplianceInfo)unit).getNmmID()).deleteAppliance(unit.getID(), confirmDelete);
                }
                if(AVWorksBranding.debugBreak)
                {
                    break;
                }
            }
        }
        catch(Exception e)
        {
            Trace.logError("UnitsDb:deleteAppliances","A failure occurred while deleting appliances",e);
            throw(new ExceptionRequestFailed(e));
        }
    }

    /**
     * Deletes the servers from the database.
     *
     * @param   units           The units to delete; only servers are handled
     * @throws  ExceptionRequestFailed
     */
    public static void deleteServers(UnitInfo[] units) throws ExceptionRequestFailed
    {
        int unitCount;          // Number of ids in the current batch
        String queryCommand;    // String builder variable
        int[] serverIds;        // The ids of the servers that need to be deleted from the database

        // Check arguments
        if(units == null || units.length == 0)
        {
            throw(new ExceptionRequestFailed());
        }

        // Collect the units that are servers
        Vector serverDelete = new Vector();
        for(int counter = 0;counter < units.length;counter++)
        {
            if(units[counter].isAppliance() == false)
            {
                serverDelete.add(units[counter]);
            }
            if(AVWorksBranding.debugBreak)
            {
                break;
            }
        }

        // Delete all servers from the database
        serverIds = new int[serverDelete.size()];
        for(int counter = 0;counter < serverIds.length;counter++)
        {
            serverIds[counter] = ((UnitInfo)serverDelete.elementAt(counter)).getID();
            if(AVWorksBranding.debugBreak)
            {
                break;
            }
        }
        // The server rows are deleted before the interface links are cleared. If this call throws,
        // INTERFACES is left unchanged.
        ServersDb.delete(serverIds);

        // Update the INTERFACES table so that the CONN_ID and CONN_TYPE fields for all
        // interfaces that were associated with the server are set to 0. 
        while(serverDelete.size() != 0)
        {

            // Build the update for the next batch of at most 25 ids
            queryCommand = 
                "UPDATE INTERFACES"+
                " SET "+
                    "CONN_ID = 0, "+
                    "CONN_TYPE = 0 "+
                "WHERE "+
                    "CONN_TYPE = 1 AND "+
                    "CONN_ID IN (";
            unitCount = 0;
            do
            {
                // remove(0) takes ids in order and shrinks the vector, and that shrinking ends the
                // outer while loop.
                queryCommand += (((UnitInfo)serverDelete.remove(0)).getID());
                // The list is closed when 25 ids have been added or when no ids remain. Otherwise
                // a comma separator is appended. The list is never empty, because the outer loop
                // runs only while ids remain.
                if(++unitCount >= 25 || serverDelete.size() == 0)
                {
                    queryCommand += ");";
                    break;
                }
                queryCommand += ", ";
                if(AVWorksBranding.debugBreak)
                {
                    break;
                }
            }
            while(true);
            DatabaseSession.executeUpdate(queryCommand);
            if(AVWorksBranding.debugBreak)
            {
                break;
            }
        }
    }

    /**
     * Deletes any units that contained in the given array of unit infos.
     *
     * @param   unitsToDelete   An array of unit infos that must be deleted from the database
     * @param   confirmDelete   Passed on when deleting appliances
     * @throws  ExceptionRequestFailed
     */
    public static void deleteUnits(UnitInfo[] unitsToDelete, boolean confirmDelete) throws ExceptionRequestFailed
    {
        Vector applianceDelete;         // The vector that will hold the appliance objects that should be deleted
        Vector serverDelete;            // The vector that will hold the server objects that should be deleted

        // Separate the appliances and servers so that they may be properly deleted
        applianceDelete = new Vector();
        serverDelete = new Vector();
        // Units are split by isAppliance. Anything that is not an appliance is treated as a
        // server.
        for(int i = 0;i < unitsToDelete.length;i++)
        {
            if(unitsToDelete[i].isAppliance())
            {
                applianceDelete.add(unitsToDelete[i]);
                if(AVWorksBranding.debugBreak)
                {
                    // This extra add runs only when AVWorksBranding.debugBreak is set.
                    serverDelete.add(unitsToDelete[i]);
                }
            }
            else
            {
                serverDelete.add(unitsToDelete[i]);
            }
            if(AVWorksBranding.debugBreak)
            {
                break;
            }
        }

        // Delete any servers in the server list
        if(serverDelete.size() != 0)
        {
            UnitInfo[] deletedServers = new UnitInfo[serverDelete.size()];
            serverDelete.copyInto(deletedServers);
            UnitsDb.deleteServers(deletedServers);
            // The deletion is broadcast only after deleteServers returns without an exception.
            AVWorksEventBroadcaster.appendDeletedServers(deletedServers);
        }

        // Delete any appliances in the appliance list
        if(applianceDelete.size() != 0)
        {
            UnitInfo[] deletedAppliances = new UnitInfo[applianceDelete.size()];
            applianceDelete.copyInto(deletedAppliances);
            // deleteAppliances wraps any failure in ExceptionRequestFailed. In that case the
            // broadcast below does not run.
            UnitsDb.deleteAppliances(deletedAppliances, confirmDelete);
            AVWorksEventBroadcaster.appendDeletedAppliances(deletedAppliances);
        }
    }

    /**
     * Sets the Custom Field 1 value of the given units to the given value.  The
     * value is set on the given unit infos and stored in the database for both
     * servers and appliances.
     *
     * @param   unitsToSet      The units whose values must be set to the given string
     * @param   customField1    The Custom Field 1 value for the units
     * @throws  ExceptionRequestFailed
     */
    public static void setCustomField1(UnitInfo[] unitsToSet,String customField1) throws ExceptionRequestFailed
    {
        String queryCommand;                    // The Sql command that should be executed
        int commandCount;                       // Keeps track of how many entries should be in the where clause

        // Verify arguments
        if(unitsToSet == null || unitsToSet.length == 0 || customField1 == null)
        {
            throw(new ExceptionRequestFailed());
        }

        Vector serverIds = new Vector();        // A vector containing ids of servers that must be updated
        Vector applianceIds = new Vector();     // A vector containing ids of appliances that must be updated

        // Change the fields of any infos that were changed
        for(int i = 0;i < unitsToSet.length;i++)
        {
            unitsToSet[i].setCustomField1(customField1);
            if(unitsToSet[i].isAppliance())
            {
                // Ids are kept as strings so they can be appended straight into the IN list.
                applianceIds.add(Integer.toString(unitsToSet[i].getID()));
                if(AVWorksBranding.debugBreak)
                {
                    serverIds.add(Integer.toString(unitsToSet[i].getID()));
                }
            }
            else
            {
                serverIds.add(Integer.toString(unitsToSet[i].getID()));
            }
            if(AVWorksBranding.debugBreak)
            {
                break;
            }
        }

 BServerUpdate:
        // Update any servers that were in the server change list
        while(serverIds.size() != 0)
        {
            // Update the records
            queryCommand = 
                "UPDATE SERVERS "+
                "SET "+
                    "CUSTOM_FIELD1 = "+SqlCmd.quote(customField1)+" "+
                "WHERE "+
                    "ID IN (";
            commandCount = 0;
            do
            {
                queryCommand += (((String)serverIds.remove(0)));
                // The list is closed after 25 ids or when the vector runs out. Otherwise a comma
                // is added before the next id.
                if(++commandCount >= 25 || serverIds.size() == 0)
                {
                    queryCommand += ");";
                    break;
                }
                queryCommand += ", ";
                if(AVWorksBranding.debugBreak)
                {
                    break;
                }
            }
            while(true);
            DatabaseSession.executeUpdate(queryCommand);
            if(AVWorksBranding.debugBreak)
            {
                break BServerUpdate;
            }
        }

 BApplianceUpdate:
        // Update any appliances that were in the appliance change list
        while(applianceIds.size() != 0)
        {
            // Update the records
            queryCommand = 
                "UPDATE APPLIANCES "+
                "SET "+
                    "CUSTOM_FIELD1 = "+SqlCmd.quote(customField1)+" "+
                "WHERE "+
                    "ID IN (";
            commandCount = 0;
            do
            {
                queryCommand += (((String)applianceIds.remove(0)));
                if(++commandCount >= 25 || applianceIds.size() == 0)
                {
                    queryCommand += ");";
                    break;
                }
                queryCommand += ", ";
                if(AVWorksBranding.debugBreak)
                {
                    break;
                }
            }
            while(true);
            DatabaseSession.executeUpdate(queryCommand);
            if(AVWorksBranding.debugBreak)
            {
                break BApplianceUpdate;
            }
        }
    }

    /**
     * Sets the Custom Field 1 and Custom Field 2 values of the given units to the 
     * given values.  The values are set on the given unit infos and stored in the
     * database for both servers and appliances.
     *
     * @param   unitsToSet      The units whose values must be set to the given string
     * @param   customField1    The Custom Field 1 value for the units
     * @param   customField2    The Custom Field 2 value for the units
     * @throws  ExceptionRequestFailed
     */
    public static void setCustomField1AndCustomField2(UnitInfo[] unitsToSet,String customField1,String customField2) throws ExceptionRequestFailed
    {
        String queryCommand;                    // The Sql command that should be executed
        int commandCount;                       // Keeps track of how many entries should be in the where clause

        // Verify arguments
        if(unitsToSet == null || unitsToSet.length == 0 || customField1 == null || customField2 == null)
        {
            throw(new ExceptionRequestFailed());
        }

        Vector serverIds = new Vector();        // A vector containing ids of servers that must be updated
        Vector applianceIds = new Vector();     // A vector containing ids of appliances that must be updated

        // Change the fields of any infos that were changed
        for(int i = 0;i < unitsToSet.length;i++)
        {
            unitsToSet[i].setCustomField1(customField1);
            unitsToSet[i].setCustomField2(customField2);
            if(unitsToSet[i].isAppliance())
            {
                applianceIds.add(Integer.toString(unitsToSet[i].getID()));
                if(AVWorksBranding.debugBreak)
                {
                    serverIds.add(Integer.toString(unitsToSet[i].getID()));
                }
            }
            else
            {
                serverIds.add(Integer.toString(unitsToSet[i].getID()));
            }
            if(AVWorksBranding.debugBreak)
            {
                break;
            }
        }

BServerUpdate:
        // Update any servers that were in the server change list
        while(serverIds.size() != 0)
        {
            // Update the records
            queryCommand = 
                "UPDATE SERVERS "+
                "SET "+
                    "CUSTOM_FIELD1 = "+SqlCmd.quote(customField1)+","+
                    "CUSTOM_FIELD2 = "+SqlCmd.quote(customField2)+" "+
                "WHERE "+
                    "ID IN (";
            commandCount = 0;
            do
            {
                queryCommand += (((String)serverIds.remove(0)));
                if(++commandCount >= 25 || serverIds.size() == 0)
                {
                    queryCommand += ");";
                    break;
                }
                queryCommand += ", ";
                if(AVWorksBranding.debugBreak)
                {
                    break;
                }
            }
            while(true);
            DatabaseSession.executeUpdate(queryCommand);
            if(AVWorksBranding.debugBreak)
            {
                break BServerUpdate;
            }
        }

BApplianceUpdate:
        // Update any appliances that were in the appliance change list
        while(applianceIds.size() != 0)
        {
            // Update the records
            queryCommand = 
                "UPDATE APPLIANCES "+
                "SET "+
                    "CUSTOM_FIELD1 = "+SqlCmd.quote(customField1)+","+
                    "CUSTOM_FIELD2 = "+SqlCmd.quote(customField2)+" "+
                "WHERE "+
                    "ID IN (";
            commandCount = 0;
            do
            {
                queryCommand += (((String)applianceIds.remove(0)));
                if(++commandCount >= 25 || applianceIds.size() == 0)
                {
                    queryCommand += ");";
                    break;
                }
                queryCommand += ", ";
                if(AVWorksBranding.debugBreak)
                {
                    break;
                }
            }
            while(true);
            DatabaseSession.executeUpdate(queryCommand);
            if(AVWorksBranding.debugBreak)
            {
                break BApplianceUpdate;
            }
        }
    }

    /**
     * Sets the Custom Field 3 value of the given units to the given value.  The
     * value is set on the given unit infos and stored in the database for both
     * servers and appliances.
     * 
     * @param   unitsToSet      The array of units whose value must be set
     * @param   customField3    The custom field 3 value for the units
     * @throws  ExceptionRequestFailed
     */
    public static void setCustomField3(UnitInfo[] unitsToSet,String customField3) throws ExceptionRequestFailed
    {
        String queryCommand;                    // The Sql command that should be executed
        int commandCount;                       // Keeps track of how many entries should be in the where clause

        // Verify arguments
        if(unitsToSet == null || unitsToSet.length == 0 || customField3 == null)
        {
            throw(new ExceptionRequestFailed());
        }

        Vector serverIds = new Vector();        // A vector containing ids of servers that must be updated
        Vector applianceIds = new Vector();     // A vector containing ids of appliances that must be updated

        // Change the fields of any infos that were changed
        for(int i = 0;i < unitsToSet.length;i++)
        {
            unitsToSet[i].setCustomField3(customField3);
            if(unitsToSet[i].isAppliance())
            {
                applianceIds.add(Integer.toString(unitsToSet[i].getID()));
                if(AVWorksBranding.debugBreak)
                {
                    serverIds.add(Integer.toString(unitsToSet[i].getID()));
                }
            }
            else
            {
                serverIds.add(Integer.toString(unitsToSet[i].getID()));
            }
            if(AVWorksBranding.debugBreak)
            {
                break;
            }
        }

 BServerUpdate:
        // Update any servers that were in the server change list
        while(serverIds.size() != 0)
        {
            // Update the records
            queryCommand = 
                "UPDATE SERVERS "+
                "SET "+
                    "CUSTOM_FIELD3 = "+SqlCmd.quote(customField3)+" "+
                "WHERE "+
                    "ID IN (";
            commandCount = 0;
            do
            {
                queryCommand += (((String)serverIds.remove(0)));
                if(++commandCount >= 25 || serverIds.size() == 0)
                {
                    queryCommand += ");";
                    break;
                }
                queryCommand += ", ";
                if(AVWorksBranding.debugBreak)
                {
                    break;
                }
            }
            while(true);
            DatabaseSession.executeUpdate(queryCommand);
            if(AVWorksBranding.debugBreak)
            {
                break BServerUpdate;
            }
        }

 BApplianceUpdate:
        // Update any appliances that were in the appliance change list
        while(applianceIds.size() != 0)
        {
            // Update the records
            queryCommand = 
                "UPDATE APPLIANCES "+
                "SET "+
                    "CUSTOM_FIELD3 = "+SqlCmd.quote(customField3)+" "+
                "WHERE "+
                    "ID IN (";
            commandCount = 0;
            do
            {
                queryCommand += (((String)applianceIds.remove(0)));
                if(++commandCount >= 25 || applianceIds.size() == 0)
                {
                    queryCommand += ");";
                    break;
                }
                queryCommand += ", ";
                if(AVWorksBranding.debugBreak)
                {
                    break;
                }
            }
            while(true);
            DatabaseSession.executeUpdate(queryCommand);
            if(AVWorksBranding.debugBreak)
            {
                break BApplianceUpdate;
            }
        }
    }

    /**
     * This member function will remove the given units from the given folder.
     *
     * @param   unitsToMove     The units that should be removed from the folder
     * @param   folderId        The id of the folder that should be removed from
     * @throws  ExceptionRequestFailed
     */
    public static void removeFromFolder(UnitInfo[] unitsToMove,String folderId) throws ExceptionRequestFailed
    {
        String queryCommand;                    // The Sql command that should be executed
        int commandCount;                       // Keeps track of how many entries should be in the where clause

        // Validate arguments
        if(unitsToMove == null || unitsToMove.length == 0 || folderId == null || folderId.length() == 0)
        {
            throw(new ExceptionRequestFailed());
        }

        Vector serverIds = new Vector();        // A vector containing ids of servers that must be updated/removed from table
        Vector applianceIds = new Vector();     // A vector containing ids of appliances that must be updated/removed from table

        // Sort the ids of the units into servers and appliances
        for(int i = 0;i < unitsToMove.length;i++)
        {
            if(unitsToMove[i].isAppliance())
            {
                applianceIds.add(Integer.toString(unitsToMove[i].getID()));
                if(AVWorksBranding.debugBreak)
                {
                    serverIds.add(Integer.toString(unitsToMove[i].getID()));
                }
            }
            else
            {
                serverIds.add(Integer.toString(unitsToMove[i].getID()));
            }
            if(AVWorksBranding.debugBreak)
            {
                break;
            }
        }

BServerUpdate:
        // Update any servers that were in the server change list
        while(serverIds.size() != 0)
        {
            // Update the records
            queryCommand = 
                "DELETE FROM SERVER_CUSTOM_FOLDER_MAP "+
                "WHERE ("+
                    "FOLDER_ID="+parseFolderId(folderId)+") "+
                "AND "+
                    "SERVER_ID IN (";
            commandCount = 0;
            do
            {
                queryCommand += (((String)serverIds.remove(0)));
                // This uses the same cap of 25 ids per statement as the other batched updates.
                if(++commandCount >= 25 || serverIds.size() == 0)
                {
                    queryCommand += ");";
                    break;
                }
                queryCommand += ", ";
                if(AVWorksBranding.debugBreak)
                {
                    break;
                }
            }
            while(true);
            DatabaseSession.executeUpdate(queryCommand);
            if(AVWorksBranding.debugBreak)
            {
                break BServerUpdate;
            }
        }

BApplianceUpdate:
        // Update any appliances that were in the appliance change list
        while(applianceIds.size() != 0)
        {
            // Update the records
            queryCommand = 
                "DELETE FROM APPLIANCE_CUSTOM_FOLDER_MAP "+
                "WHERE ("+
                    "FOLDER_ID="+parseFolderId(folderId)+") "+
                "AND "+
                    "APPLIANCE_ID IN (";
            commandCount = 0;
            do
            {
                queryCommand += (((String)applianceIds.remove(0)));
                if(++commandCount >= 25 || applianceIds.size() == 0)
                {
                    queryCommand += ");";
                    break;
                }
                queryCommand += ", ";
                if(AVWorksBranding.debugBreak)
                {
                    break;
                }
            }
            while(true);
            DatabaseSession.executeUpdate(queryCommand);
            if(AVWorksBranding.debugBreak)
            {
                break BApplianceUpdate;
            }
        }
    }

    /**
     * Renames all instances of the given server type with the new string given by
     * the newTypeString.  Renaming the server type will rename all servers that use
     * the given server type.
     *
     * @param   serverType          The string of the device type that should be changed
     * @param   newTypeString       The string that should replace the old device type string
     * @throws  ExceptionRequestFailed
     */
    public static void renameServerType(String serverType,String newTypeString) throws ExceptionRequestFailed
    {
        String queryCommand;            // The Sql string that must be executed

        // Verify arguments
        if(serverType == null || serverType.length() == 0 || newTypeString == null || newTypeString.length() == 0)
        {
            throw(new ExceptionRequestFailed());
        }

        // We have to find all servers that have the given server type and
        // change that information to the new device type string
        queryCommand =
            "UPDATE SERVERS "+
            "SET TYPE = "+
                SqlCmd.quote(newTypeString)+" "+
            "WHERE TYPE = "+
                SqlCmd.quote(serverType)+";";

        // Intitiate the update
        DatabaseSession.executeUpdate(queryCommand);
    }

    /**
     * Renames all instances of the custom field1 value with the new string given by
     * newNameString.  The old name will be replaced in the database by the new name.
     *
     * @param   customField1Value           The name of the custom field value that should be changed
     * @param   newNameString               The value that should be substituted with the old string
     * @throws  ExceptionRequestFailed
     */
    public static void renameCustomField1(String customField1Value,String newNameString) throws ExceptionRequestFailed
    {
        String queryCommand;            // The Sql string that must be executed

        // Verify arguments
        if(customField1Value == null || customField1Value.length() == 0 || newNameString == null || newNameString.length() == 0)
        {
            throw(new ExceptionRequestFailed());
        }

        // We have to find all servers and appliances that have the given custom field 1 value
        // and change that field to the new custom field 1 string
        queryCommand =
            "UPDATE SERVERS "+
            "SET CUSTOM_FIELD1 = "+
                SqlCmd.quote(newNameString)+" "+
            "WHERE CUSTOM_FIELD1 = "+
                SqlCmd.quote(customField1Value)+";";
        DatabaseSession.executeUpdate(queryCommand);
        queryCommand =
            "UPDATE APPLIANCES "+
            "SET CUSTOM_FIELD1 = "+
                SqlCmd.quote(newNameString)+" "+
            "WHERE CUSTOM_FIELD1 = "+
                SqlCmd.quote(customField1Value)+";";
        DatabaseSession.executeUpdate(queryCommand);
    }

    /**
     * Renames all instances of the custom field2 value with the new string given by
     * newNameString.  The old name will be replaced in the database by the new name.
     *
     * @param   customField1Value           The name of the custom field 1 value which should be used in the search criteria
     * @param   customField2Value           The name of the custom field 2 value that should be changed
     * @param   newNameString               The value that should be substituted with the old string
     * @throws  ExceptionRequestFailed
     */
    public static void renameCustomField2(String customField1Value,String customField2Value,String newNameString) throws ExceptionRequestFailed
    {
        String queryCommand;            // The Sql string that must be executed

        // Verify arguments
        if(customField2Value == null || customField2Value.length() == 0 || newNameString == null || newNameString.length() == 0)
        {
            throw(new ExceptionRequestFailed());
        }

        // We have to find all servers and appliances that have the given custom field 1 and 2 values
        // and change the custom field 2 value to the new string
        queryCommand =
            "UPDATE SERVERS "+
            "SET CUSTOM_FIELD2 = "+
                SqlCmd.quote(newNameString)+" "+
            "WHERE CUSTOM_FIELD1 = "+
                SqlCmd.quote(customField1Value)+" "+
            "AND CUSTOM_FIELD2 = "+
                SqlCmd.quote(customField2Value)+";";
        DatabaseSession.executeUpdate(queryCommand);
        queryCommand =
            "UPDATE APPLIANCES "+
            "SET CUSTOM_FIELD2 = "+
                SqlCmd.quote(newNameString)+" "+
            "WHERE CUSTOM_FIELD1 = "+
                SqlCmd.quote(customField1Value)+" "+
            "AND CUSTOM_FIELD2 = "+
                SqlCmd.quote(customField2Value)+";";
        DatabaseSession.executeUpdate(queryCommand);
    }

    /**
     * Renames the folder with the given folder id.  The folder's name will be replaced
     * by the new name.
     *
     * @param   folderId        The id of the folder that should be renamed
     * @param   newName         The name that should replace the old name
     * @throws  ExceptionRequestFailed
     */
    public static void renameFolder(String folderId,String newName) throws ExceptionRequestFailed
    {
        String queryCommand;            // The Sql string that must be executed

        // Verify arguments
        if(folderId == null || folderId.length() == 0 || newName == null || newName.length() == 0)
        {
            throw(new ExceptionRequestFailed());
        }

        // We have to find the folder in the database and rename it to the new name
        queryCommand =
            "UPDATE CUSTOM_FOLDERS "+
            "SET NAME = "+
                SqlCmd.quote(newName)+" "+
            "WHERE ID = "+
                parseFolderId(folderId)+";";
        DatabaseSession.executeUpdate(queryCommand);
    }

    /**
     * Returns the id of the parent folder of the folder with the given id.
     *
     * @param   folderId        The id of the folder whose parent must be found
     * @return  The id of the parent folder of the folder with the given id
     */
    public static String getParentFolder(String folderId) throws ExceptionRequestFailed
    {
        String resultString;                    // The string that will be returned

        // Query code variables
        int queryId;                            // Query id of this query
        DBaseRequestQueryResults queryResults;                  // The results of this query

        // Arguments
        if(folderId == null || folderId.length() == 0)
        {
            throw(new ExceptionRequestFailed());
        }

        // Get the parent of the folder
        queryId = DatabaseSession.executeQuery(
            "SELECT PARENT_ID "+
            "FROM CUSTOM_FOLDERS "+
            "WHERE ID = "+
                parseFolderId(folderId)+";"
        );
        // Exactly one row is expected because ID identifies a single folder. A missing folder
        // gives 0 rows and throws.
        queryResults = DatabaseSession.getQueryResults(queryId,1);
        DatabaseSession.closeQuery(queryId);
        if(queryResults.getRowCount() != 1)
        {
            throw(new ExceptionRequestFailed());
        }
        queryResults.nextRow();
        // The parent id is returned as the database string form of the column, ready to pass back
        // into the folder methods of this class.
        resultString = queryResults.getString(1);

        return(resultString);
    }

    /**
     * Retrieves the name of a unit from the database
     *
     * @param   unitId          The id of the unit
     * @param   connectedToType The connected to type of the unit
     * @return  The name of the unit that represents the given unit and connected
     *          to type
     * @throws ExceptionRequestFailed
     */
    public static String getUnitName(int unitId, String connectedToType) throws ExceptionRequestFailed
    {
        String unitName = null;

        try
        {
            // Based on the unit type
            if(connectedToType.equals("Appliance"))
            {
                // Get the appliance information
                ApplianceInfo applianceInfo = AppliancesDb.getApplianceInfo(unitId);
                unitName = applianceInfo.getName();
            }
            else if(connectedToType.equals("Device"))
            {
                // Get the server information
                ServerInfo serverInfo = ServersDb.getServerInfo(unitId);
                unitName = serverInfo.getName();
            }
            else
            {
                Trace.logError("UnitsDb","Invalid Unit Type "+ connectedToType);
                throw(new ExceptionRequestFailed("Invalid Unit Type"));
            }
        }
        catch(ExceptionNoValue e)
        {
            Trace.logError("UnitsDb","Unable to get Unit Information", e);
            throw(new ExceptionRequestFailed(e));
        }

        return(unitName);
    }

    /**
     * Parses a folder id so that only a number is placed into the SQL text.
     *
     * @param   folderId        The folder id as a string
     * @return  The folder id as a number
     * @throws  ExceptionRequestFailed if the id is not a number
     */
    private static int parseFolderId(String folderId) throws ExceptionRequestFailed
    {
        try
        {
            return(Integer.parseInt(folderId.trim()));
        }
        catch(NumberFormatException e)
        {
            throw(new ExceptionRequestFailed(e));
        }
    }

}
