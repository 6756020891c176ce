package com.valtarex.lib.database;

import com.valtarex.lib.debug.Assert;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.util.BlockingQueue;
import com.valtarex.lib.util.ThreadContinuous;

import java.awt.Font;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * Thread that serializes database requests from other threads onto a
 * single JDBC connection.
 */
public class ThreadDBaseService extends ThreadContinuous
{
    // BlockingQueue used to queue up requests from all other threads.
    BlockingQueue requestQueue;

    // A queue where we save all database queries returned by the execute_query
    // command so they can later be operated on with the get_query_results
    // command.
    Vector activeQueries = new Vector();

    private final static int SECOND = 1000;
    private final static int REQUEST_TIMEOUT = 10; // seconds
    
    // Counter used to hand out query handles.
    private static int handleCounter = 0;
    
    // JDBC connection used by this service
    Connection connection = null;
    
    public ThreadDBaseService(String jdbcDriverName, String url, String user,
                              String password) throws ClassNotFoundException, SQLException
    {
        super(0);

        // The driver class must load before DriverManager can find a driver for the URL. Failing
        // to load is logged and then rethrown to the caller.
        Trace.logInfo("DBase", "Loading Driver " + jdbcDriverName + "...");
        try
        {
            // Load the JDBC Driver
            Class.forName(jdbcDriverName);
        }
        catch (ClassNotFoundException e)
        {
            Trace.logError("DBase", "Failed to load database driver");
            Trace.logError("DBase", e.getMessage());
            throw e;
        }
        Trace.logInfo("DBase", "Database driver loaded successfully");
        Trace.logInfo("DBase", "Connecting to database " + url + "...");
        
        // If the connection fails, the SQLException leaves the constructor before the request
        // queue is created, so no service object is returned.
        connection = DriverManager.getConnection(url, user, password);
        Trace.logInfo("DBase", "Successfully connected to database");
        
        // Create the blocking queue that all other threads use to send
        // requests to the database service
        requestQueue = new BlockingQueue();
    }
    
    /**
     * Takes the next request off the queue and dispatches it by its type.
     */
    protected void performTask()
    {
        DBaseRequest infoObj;
        try
        {
            // Database work blocks, so it must never run on the Swing event thread.
            Assert.isNotEventDispatchThread();
            
            // Wait for a request to come into our request queue.
            infoObj = (DBaseRequest)requestQueue.remove(SECOND);
            
            // Process request based on the type of object that we have.
            switch (infoObj.getRequestType())
            {
                case 1: // execute query
                    executeQuery((DBaseRequestExecuteQuery)infoObj);
                    break;
                    
                case 2: // query results
                    getQueryResults((DBaseRequestQueryResults)infoObj);
                    break;
                    
                case 3: // close query
                    closeQuery((DBaseRequestCloseQuery)infoObj);
                    break;
                    
                case 4: // execute update
                    executeUpdate((DBaseRequestExecuteUpdate)infoObj);
                    break;
            }
        }
        // If the remove() times out, it throws an ExceptionNoValue. If that
        // happens, we don't care. We just start the loop over again. This 
        // will allow this thread to stop whenever its shutdown flag is set.
        catch (ExceptionNoValue e)
        {
        }
        // If we get any other execption, something is seriously messed up.
        catch (Exception e)
        {
            // Any other failure, including a bad cast, is only logged. The thread keeps running,
            // and the waiting caller times out.
            Trace.logError("DBase", "Error processing database request - " +
                           "Exception:" + e.getMessage(), e);
        }
    }
    
    /**
     * This method is called by other threads to send us a request to perform
     * some database activity.
     */
    public boolean request(DBaseRequest infoObj)
    {
        try
        {
            synchronized (infoObj)
            {
                // Do some sanity checking on the infoObj
                Assert.isNotEventDispatchThread();
                
                // Place the request into this service's request queue.
                requestQueue.add(infoObj);
                
                // Wait for ThreadDBase thread to process request
                Trace.logInfo("DBase", "Waiting for DBase request " +
                              infoObj.getRequestId());
                // The caller holds this request's monitor from before it is queued, and wait()
                // releases it. The service thread can only enter its synchronized(infoObj) to
                // notify once this thread is waiting, so the wake-up cannot be lost. The timeout
                // is 10 * 1000 = 10000 ms.
                infoObj.wait(REQUEST_TIMEOUT * SECOND);
                
                // Make sure the request was removed from the requestQueue. If
                // the wait timed out, the request may still be in our queue
                requestQueue.removeElement(infoObj);
                
                // If request was completed, return success. Otherwise, return
                // and error;
                if (infoObj.isCompleted())
                {
                    Trace.logInfo("DBase", "DBase Request " +
                                  infoObj.getRequestId() +
                                  " completed successfully");
                    return true;
                }
                else
                {
                    Trace.logError("DBase", "Database request " +
                                   infoObj.getRequestId() +
                                   " failed after " +
                                   REQUEST_TIMEOUT +
                                   " sec time.");
                }
            }
        }
        catch(InterruptedException e)
        {
            Trace.logError("DBase", "Database request error - InterruptedException", e);
            // Status 4 marks an interrupted wait. The service code in this class sets 2 for SQL
            // failures and 1 for an unknown query handle.
            infoObj.setErrorStatus(4);
        }
        return false;
    }
    
    /**
     * This closes and forgets every active query opened by the given requestor. It does not check
     * whether that requestor still intends to use them.
     */
    public void cleanupQueries( String requestorAddress)
    {
        // Look through our list of active queries looking for any 
        // that have been initiated by the requestor address
        synchronized(activeQueries)
        {
            int i = 0;
            while (i < activeQueries.size())
            {
                DBaseActiveQuery aq =
                    (DBaseActiveQuery)activeQueries.elementAt(i);

                // requestorAddress must not be null, because it is the receiver of
                // equalsIgnoreCase. Addresses match regardless of case.
                if (requestorAddress.equalsIgnoreCase(aq.getRequestorAddress()))
                {
                    // The requestorAddress for this active query matches
                    // the address requesting the cleanup, so clean it up.
                    try
                    {
                        // Close the resultSet associated with this active quer
                        // and then close the Statement.
                        int queryHandle = aq.getQueryHandle();
                        Trace.logInfo("DBase", "Closing DBase ResultSet for Query Handle " +
                               Integer.toString(queryHandle) +
                               " (" + requestorAddress + ")");
                        // The ResultSet is closed before its Statement. If either close throws,
                        // the entry is still removed below, so a failed close is never retried.
                        aq.getResultSet().close();
                        Trace.logInfo("DBase", "DBase ResultSet Closed for Query Handle " +
                               Integer.toString(queryHandle) +
                               " (" + requestorAddress + ")");
                        Trace.logInfo("DBase", "Closing Statement for Query Handle " +
                               Integer.toString(queryHandle) +
                               " (" + requestorAddress + ")");
                        aq.getStatement().close();
                        Trace.logInfo("DBase", "DBase Statement closed for Query Handle " +
                               Integer.toString(queryHandle) +
                               " (" + requestorAddress + ")");
                    }
                    catch (SQLException e)
                    {
                    }
                    // Since removing an element from a vector will shift 
                    // all of the elements in the vector to lower indexes,
                    // we can't just increment the index (i++). Instead,
                    // we reset it to start all the way back at the beginning.
                    activeQueries.removeElementAt(i);
                    // Restarting from 0 after each removal rescans entries that were already
                    // checked. This costs time but never skips one.
                    i =0;
                }                    
                else
                {
                    // Since this didn't match, we will check the next entry.
                    i++;
                }    
            }
        }
        // Ask the garbage collector to clean up any resources we have 
        // freed up.
        System.gc();
    }
    
    protected void executeQuery(DBaseRequestExecuteQuery infoObj)
    {
        Assert.isNotEventDispatchThread();
        
        // A WHERE clause that ends in its own terminator gets a second one from the table's query.
        String query = infoObj.getQuery().replaceFirst(";(\\s*;)+\\s*$", ";");
        // The handle is taken before the query runs, so a query that fails still uses up a number.
        // Handles are shared by all instances through the static counter.
        int thisQueryHandle = getNextQueryHandle();
        Trace.logInfo("DBase", "EXECUTE_QUERY: request " +
                              infoObj.getRequestId() +
                              " assigned Query Handle " +
                              Integer.toString(thisQueryHandle));
        Trace.logInfo("DBase", "EXECUTE_QUERY:Query " +
                              Integer.toString(thisQueryHandle) +
                              " Query = " + query);
        Trace.logInfo("DBase", "EXECUTE_QUERY:Executing Request");
        
        try
        {
            // Run the query against the database
            Statement statement = connection.createStatement();
            ResultSet resultSet = statement.executeQuery(query);
            Trace.logInfo("DBase", "EXECUTE_QUERY:Request Executed");
            
            // Save the resultset on a queue to get picked up later by GET_QUERY.
            Trace.logInfo("DBase", "EXECUTE_QUERY:Saving ResultSet for Query Handle " +
                                  Integer.toString(thisQueryHandle));
            DBaseActiveQuery activeQuery = new DBaseActiveQuery(thisQueryHandle,
                                                                query,
                                                                statement,
                                                                resultSet,
                                                                infoObj.getRequestorAddress());
            // The entry is added without holding the activeQueries lock. It relies on Vector's own
            // per-call synchronization.
            activeQueries.addElement(activeQuery);
            Trace.logInfo("DBase", "EXECUTE_QUERY:Returning Query Handle " +
                                  Integer.toString(thisQueryHandle));
            infoObj.setQueryHandle(thisQueryHandle);
            infoObj.setCompleted(true);
        }
        catch (SQLException e)
        {
            Trace.logError("DBase", "EXECUTE_QUERY:SQL Exception");
            Trace.logError("DBase", "EXECUTE_QUERY:" + e.getMessage(), e);
            // On failure no handle is set and isCompleted() stays false, so request() returns
            // false.
            infoObj.setErrorStatus(2);
        }
        Trace.logInfo("DBase", "EXECUTE_QUERY:Notify requestor that we have finished");
        
        // Now let the requesting thread know that we have finished the query
        synchronized(infoObj)
        {
            infoObj.notify();
        }
    }
        
    protected void getQueryResults(DBaseRequestQueryResults infoObj)
    {
        int maxRows = infoObj.getMaxRows();
        int reqQueryHandle = infoObj.getQueryHandle();
        ResultSet resultSet = null;
        Trace.logInfo("DBase", "GET_QUERY:Query Handle=" +
                              Integer.toString(reqQueryHandle) +
                              " Max Rows=" +
                              Integer.toString(maxRows));
        
        // Find the active query in our list of active queries
        Trace.logInfo("DBase", "GET_QUERY:Query Handle=" +
                              Integer.toString(reqQueryHandle) +
                              " Searching for Handle in Active Query List");
        synchronized (activeQueries)
        {
            // The scan does not stop at the first match, so if a handle appeared twice the last
            // entry would win. Handles come from a counter, which makes that happen only after the
            // int wraps around.
            for (int i = 0; i < activeQueries.size(); i++)
            {
                DBaseActiveQuery query = 
                    (DBaseActiveQuery)activeQueries.elementAt(i);
                if (reqQueryHandle == query.getQueryHandle())
                {
                    resultSet = query.getResultSet();
                    Trace.logInfo("DBase", "GET_QUERY:Query Handle=" +
                                          Integer.toString(reqQueryHandle) +
                                          " Found ResultSet");
                }
            }
        }
        
        // If we were unable to find the result set we were looking for,
        // print an error and skip out.
        if (resultSet == null)
        {
            Trace.logError("DBase", "GET_QUERY:Query Handle=" +
                                  Integer.toString(reqQueryHandle) +
                                  " Unable to locate active query");
            // Status 1 means the handle is unknown, either never issued or already closed.
            infoObj.setErrorStatus(1);
        }
        else
        {
            try
            {
                ResultSetMetaData metaData = resultSet.getMetaData();
                int nColumns = metaData.getColumnCount();
                

                // Save off the column meta data so that someone can get
                // the field names and such later.
                infoObj.setColumnInfo(metaData);
                // The cursor is kept between calls, so each request continues where the last one
                // stopped. With maxRows 10 and 25 rows, calls return 10, 10, 5 and then 0 rows. A
                // maxRows of 0 or less returns no rows but still counts as completed.
                for (int currentRow = 1; currentRow <= maxRows; currentRow++)
                {
                    if (resultSet.next() == false)
                        break;
                    Vector row = new Vector();
                    for (int i = 1; i <= nColumns; i++)
                    {
                        // Read the field first so that wasNull() reflects it.
                        resultSet.getObject(i);
                        // wasNull() refers to the column read most recently, so the value must be
                        // fetched just before this check.
                        if ((resultSet.wasNull() == true))
                        {
                            row.add(null);
                        }
                        else
                        {
                            // The column is read a second time to store it. This relies on the
                            // driver allowing the same column to be read twice in a row.
                            row.add(resultSet.getObject(i));
                        }
                    }
                    // Rows are only added, never cleared, so a request object should be used for a
                    // single fetch.
                    infoObj.addRow(row);
                }
                infoObj.setCompleted(true);
            }
            catch (SQLException e)
            {
                Trace.logError("DBase", "GET_QUERY:SQL Exception");
                Trace.logError("DBase", "GET_QUERY:" + e.getMessage(), e);
                infoObj.setErrorStatus(2);
            }
        }
        Trace.logInfo("DBase", "GET_QUERY:Notify requestor that we have finished");
        
        // Now let the requesting thread know that we have finished returning rows
        // of data back to them
        synchronized(infoObj)
        {
            infoObj.notify();
        }
    }

    private void closeQuery(DBaseRequestCloseQuery infoObj)
    {
        int queryHandle = infoObj.getQueryHandle();
        synchronized (activeQueries)
        {
            for (int i = 0; i < activeQueries.size(); i++)
            {
                DBaseActiveQuery query = 
                    (DBaseActiveQuery)activeQueries.elementAt(i);
                // Handles are unique, so each outcome breaks out of the loop at the first match.
                // If the handle is not found, neither completed nor an error status is set, and
                // the caller sees an incomplete request.
                if (queryHandle == query.getQueryHandle())
                {
                    // If for some reason the resultSet or Statement didn't
                    // close correctly, we print a message to the log, set
                    // the error status and stop looking.
                    try
                    {
                        Trace.logInfo("DBase", "Closing ResultSet for Query Handle " +
                               Integer.toString(queryHandle));
                        query.getResultSet().close();
                        Trace.logInfo("DBase", "ResultSet Closed for Query Handle " +
                               Integer.toString(queryHandle));
                        Trace.logInfo("DBase", "Closing Statement for Query Handle " +
                               Integer.toString(queryHandle));
                        query.getStatement().close();
                        Trace.logInfo("DBase", "Statement Closed for Query Handle " +
                               Integer.toString(queryHandle));
                        // The entry is removed only after both closes succeed. If a close fails,
                        // the query stays listed, and cleanupQueries can still close it later.
                        activeQueries.removeElementAt(i);
                        infoObj.setCompleted(true);
                        break;
                    }
                    catch (SQLException e)
                    {
                        Trace.logError("DBase", "CLOSE_QUERY:SQL Exception" + " - " +
                                         e.getMessage(), e);
                        infoObj.setErrorStatus(2);
                        break;
                    }
                }
            }
        }
        Trace.logInfo("DBase", "CLOSE_QUERY:Notify requestor that we have finished");
        
        // Now let the requesting thread know that we have finished closing 
        // the query
        synchronized(infoObj)
        {
            infoObj.notify();
        }
        
    }
    
    protected void executeUpdate(DBaseRequestExecuteUpdate infoObj)
    {
        Assert.isNotEventDispatchThread();
        
        String sqlCommand = infoObj.getSqlCommand();
        Trace.logInfo("DBase", "EXECUTE_UPDATE:Command = " + sqlCommand);
        Trace.logInfo("DBase", "EXECUTE_UPDATE:Executing Request");
        
        try
        {
            // Run the update command against the database
            Statement stmt = connection.createStatement();
            try
            {
                // This Statement is not kept or listed anywhere once the row count has been read.
                int rowCount = stmt.executeUpdate(sqlCommand);
                Trace.logInfo("DBase", "EXECUTE_UPDATE:Request Executed.");
                
                // Return the number of updated rows to the requestor
                Trace.logInfo("DBase", "EXECUTE_UPDATE:Returning Updated Row Count " +
                                      Integer.toString(rowCount));
                infoObj.setRowsUpdated(rowCount);
                infoObj.setCompleted(true);
            }
            finally
            {
                stmt.close();
            }
        }
        catch (SQLException e)
        {
            Trace.logError("DBase", "EXECUTE_UPDATE:SQL Exception" + " - " + 
                             e.getMessage(), e);
            // On failure the row count is not set, so callers should check the request result
            // before reading it.
            infoObj.setErrorStatus(2);
        }
        Trace.logInfo("DBase", "EXECUTE_UPDATE:Notify requestor that we have finished");
        
        // Now let the requesting thread know that we have finished the query
        synchronized(infoObj)
        {
            infoObj.notify();
        }
    }
    
    protected void cleanup()
    {
        try
        {
            Trace.logInfo("DBase", "DBase cleanup is commiting JDBC changes");
            // Pending changes are committed before the connection is closed. If the commit throws,
            // the connection is still closed, and errors are ignored.
            try
            {
                connection.commit();
            }
            finally
            {
                Trace.logInfo("DBase", "DBase cleanup is closing JDBC connection");
                connection.close();
            }
        }
        catch (Exception e)
        {
            // Nothing to do, we are on our way out, no point throwing an error or
            // anything.
        }
    }
    
    // This method is used to generate internal handles that identify
    // active queries
    private static synchronized int getNextQueryHandle()
    {
        // The counter starts at 0, and the increment happens after the read. The first handle is
        // therefore 0, and the next call returns 1.
        return handleCounter++;
    }

    /**
     * This method can be used to get an interrogate the JDBC connection
     * that the DBase Service is using.  The DBaseService will return a
     * pointer to its internal connection.  This is different than
     * connecting a new connection using the same Connection 
     * String and Username and Password. 
     */
    public Connection getConnection()
    {
        // This is the same connection the service thread uses, shared rather than a separate one.
        // Work done on it is not serialized through the request queue.
        return connection;
    }
    
    public static void main(String[] args)
    {
        // Start up the logging
        Properties logProperties = new Properties();
        logProperties.setProperty("LogToConsole", "true");
        logProperties.setProperty("LogInfo", "true");
        logProperties.setProperty("LogError", "true");
        Trace.startLogging(null);
        
        JFrame frame = new JFrame();
        JLabel label = new JLabel();
        label.setFont( new Font("DialogInput",Font.BOLD,72) );
        frame.getContentPane().add( label );
        frame.setVisible(true);
        
        Trace.logError("DBase", "Test Error Message");
        
        // Start the multi-threaded dBaseService
        try
        {
            // This sets up a test run against the HypersonicSQL driver with user "sa" and an empty
            // password.
            ThreadDBaseService dataService = new ThreadDBaseService("org.hsql.jdbcDriver",
                                                          "jdbc:HypersonicSQL:test",
                                                          "sa",
                                                          "");
            dataService.start();

            String newValue = "'\u2730TEST VALUE\u2730\ufebe\u0e04'";
            
            StringBuffer sb = new StringBuffer();
            sb.append("UPDATE NODEPROPERTIES SET ");
            sb.append("KEY='Telnet Security',");
            sb.append("VALUE=" + newValue + " ");
            sb.append(" WHERE ID=1;");
            if (dataService.request(new DBaseRequestExecuteUpdate("", sb.toString())) == false)
            {
                Trace.logError("DBase", "DBase request error");
                return;
            }
        

            // Send the query request to the DBaseThread, and get back a query handle.
            DBaseRequestExecuteQuery infoObj;
            if ((dataService.request(infoObj = new DBaseRequestExecuteQuery("", "SELECT * FROM NODEPROPERTIES;"))) == false)
            {
                Trace.logError("DBase", "DBase request error");
                return;
            }
            int queryHandle = infoObj.getQueryHandle();
        
            // Get the query results, max 10 rows at a time
            DBaseRequestQueryResults results;
            boolean first = true;
            while (true)
            {
                // A new request object is used for each page of up to 10 rows, because a request
                // keeps the rows it has collected.
                results = new DBaseRequestQueryResults(queryHandle, 10);
        
                if ((dataService.request(results)) == false)
                {
                    Trace.logError("DBase", "DBase request error");
                    return;
                }
        
                // Get the number of rows returned
                int rowCount = results.getRowCount();
                // An empty page means the cursor has reached the end of the result set.
                if (rowCount == 0)
                {
                    break;
                }
                else
                {
                    for (int i = 1; i < rowCount; i++)
                    {
                        results.nextRow();
                        Trace.logInfo("DBase", results.getString(0));
                        Trace.logInfo("DBase", results.getString(1));
                        Trace.logInfo("DBase", results.getString(2));
                        if (first)
                        {
                            String sValue = results.getString(3);
                            Trace.logInfo("DBase", sValue);
                            
                            // The label shows one stored value from the first row that is printed.
                            // This lets the round trip be checked visually in the window.
                            label.setText(sValue);
                
                            first = false;
                        }
                    }
                }
            }
            
            // The query handle is never closed in this test, so its Statement and ResultSet stay
            // open until the connection is closed by cleanup.
            dataService.stopThreadAndWait(30);
        }
        catch (ExceptionInvalidArgument e)
        {
            Trace.logError("DBase", "DBASE request error - " +
                    "ExceptionInvalidArgument:" + e.getMessage());
        }
        catch (SQLException e)
        {
            Trace.logError("DBase", "DBASE request error - " +
                    "SQLException:" + e.getMessage());
        }
        catch (ClassNotFoundException e)
        {
            Trace.logError("DBase", "DBASE request error - " +
                    "ClassNotFoundException:" + e.getMessage());
        }
        catch (ExceptionRequestFailed e)
        {
            Trace.logError("DBase", "DBASE request error - " +
                    "RequestFailed:" + e.getMessage());
        }
    }
    
}
