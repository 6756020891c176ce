package com.valtarex.avworks.services;

import com.valtarex.lib.database.DBaseRequest;
import com.valtarex.lib.database.ThreadDBaseService;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.io.File;
import java.sql.Connection;

/**
 * Static entry point to the services every part stands on: the embedded database, kept in the
 * files vpdbase.* of the branded folder in the user's home directory and served by one
 * ThreadDBaseService that runs all requests on a single connection.
 */
public class AVWorksService
{
    /** The database request thread; null while the database is shut down. */
    private static volatile ThreadDBaseService dbaseService = null;

    /** Folder of the database files; set by the first start. */
    private static String dbasePath = null;

    /**
     * Starts the database, creating it in an empty folder, and makes sure every table exists with
     * its columns. Does nothing while the database is running.
     * @throws ExceptionRequestFailed the database could not be opened or its tables not built
     */
    public static synchronized void start() throws ExceptionRequestFailed
    {
        if (dbaseService != null)
        {
            return;
        }

        dbasePath = System.getProperty("user.home") + File.separator + AVWorksBranding.getDBaseDirectoryName();
        new File(dbasePath).mkdirs();
        Trace.logInfo("AVWorksService", "Starting database in " + dbasePath);

        try
        {
            // An empty schema name in the metadata lookups of DatabaseUtilities means the default
            // schema; closing the connection writes the files and releases them.
            ThreadDBaseService service = new ThreadDBaseService("org.hsqldb.jdbc.JDBCDriver",
                "jdbc:hsqldb:file:" + dbasePath + File.separator + "vpdbase;default_schema=true;shutdown=true",
                "sa", "");
            service.start();
            dbaseService = service;
        }
        catch (Exception e)
        {
            Trace.logError("AVWorksService", "Unable to start the database", e);
            throw new ExceptionRequestFailed("Unable to start the database.", e);
        }

        DatabaseSession.verifyDatabaseStructure();
    }

    /**
     * Shuts the services down; the database files are written and closed.
     */
    public static void shutdown()
    {
        shutdownDBase();
    }

    /**
     * Stops the database request thread, which closes the connection and with it the database, so
     * that its files can be copied or replaced.
     */
    public static synchronized void shutdownDBase()
    {
        ThreadDBaseService service = dbaseService;
        dbaseService = null;
        if (service != null)
        {
            try
            {
                service.stopThreadAndWait(30 * 1000);
            }
            catch (ExceptionInvalidArgument e)
            {
                Trace.logError("AVWorksService", "Unable to stop the database", e);
            }
            Trace.logInfo("AVWorksService", "Database shut down");
        }
    }

    /**
     * Starts the database again after shutdownDBase, on the files now in the database folder.
     * @throws ExceptionRequestFailed the database could not be opened or its tables not built
     */
    public static void restartDBase() throws ExceptionRequestFailed
    {
        start();
    }

    /**
     * Hands a request to the database thread and waits for it.
     * @return true if the request was completed, false if it failed or the database is down
     */
    public static boolean requestDatabase(DBaseRequest request)
    {
        ThreadDBaseService service = dbaseService;
        if (service == null)
        {
            Trace.logError("AVWorksService", "Database request while the database is not running");
            return false;
        }
        return service.request(request);
    }

    /**
     * @return the connection of the database thread
     * @throws ExceptionRequestFailed the database is not running
     */
    public static Connection getConnection() throws ExceptionRequestFailed
    {
        ThreadDBaseService service = dbaseService;
        if (service == null)
        {
            throw new ExceptionRequestFailed("The database is not running.");
        }
        return service.getConnection();
    }

    /**
     * @return the folder holding the database files
     * @throws ExceptionRequestFailed the database has not been started yet
     */
    public static String getDBasePath() throws ExceptionRequestFailed
    {
        if (dbasePath == null)
        {
            throw new ExceptionRequestFailed("The database path is not set.");
        }
        return dbasePath;
    }
}
