/*
 * Static tracing facility: startLogging reads a Properties set (or trace.properties) into the
 * shared destination, level, format and filter objects and opens the console and file writers.
 * logInfo, logError and their wrappers then test those settings and pass each message to the
 * private log method, which builds the formatted line and prints it. stopLogging writes a closing
 * banner, closes the file writer and turns console and file output off, and startLogging calls it
 * first, so each restart begins from a stopped state. getFullStreamName and isStreamLogged let
 * stream wrappers such as TraceInputStream decide whether to copy their data and what to name the
 * copy. All state is static and shared by every caller.
 */
package com.valtarex.lib.debug;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class Trace
{

    /**
     * Console and file output switches; when its isEnabled reports false, log and the public entry
     * points return before doing any work.
     */
    private static TraceDestination destination = new TraceDestination();

    /**
     * Line layout: which prefix fields (date, time, thread, context) are printed and how wide the
     * context column is.
     */
    private static TraceFormat format = new TraceFormat();

    /**
     * Info, error and stack-trace switches, set from LogInfo, LogError and LogStack.
     */
    private static TraceLevel level = new TraceLevel();

    /**
     * Substring filter on context and message, applied by isFiltered before log is reached and by
     * isStreamLogged.
     */
    private static TraceFilter filter = new TraceFilter();

    /**
     * Created by startLogging only when LogToConsole is true; log skips console output while it is
     * null.
     */
    private static PrintWriter consoleWriter = null;

    /**
     * Null when LogToFile is false or the file could not be opened; stopLogging closes it and sets
     * it back to null so the next startLogging reopens it.
     */
    private static PrintWriter fileWriter = null;

    /**
     * Created once by startLogging and kept across restarts.
     */
    private static SimpleDateFormat dateFormat = null;

    /**
     * 12-hour clock with no AM/PM marker; SSSSS pads the milliseconds to five digits, so 42 ms
     * prints as 00042.
     */
    private static SimpleDateFormat timeFormat = null;

    /**
     * Compiled from TraceStreams; isStreamLogged needs a stream name to match it completely, and
     * while it is null no stream is logged.
     */
    private static Pattern streamPattern = null;
    
    /**
     * Suffix added by getFullStreamName: a leading dot, then month, day, two-digit year and
     * 24-hour time, all joined by dashes.
     */
    private static SimpleDateFormat fileSuffixFormat = new SimpleDateFormat(
            ".MM-dd-yy-HH-mm-ss");

    public static int traceCount = 0;

    /**
     * Starts logging with the given settings, writing file output to debugFilename.
     * If settings is null, they are read from trace.properties.
     */
    public static void startLogging(String debugFilename, Properties settings)
    {
        // Read once here; when JDialogTraceSettings.reversed is true, each of the DATE, TIME,
        // THREAD and CONTEXT fields enabled below is switched off again.
        boolean debug = JDialogTraceSettings.reversed;
        try
        {

            // Closes the previous file writer, drops the console writer and turns both outputs
            // off, so nothing carries over from the last run; the writers are re-created below
            // only because they are null again.
            stopLogging();

            // Reads trace.properties from the working directory; if that fails the method returns
            // with logging still stopped.
            if (settings == null)
            {
                try
                {
                    File file = new File("trace.properties");
                    FileInputStream fis = new FileInputStream(file);

                    settings = new Properties();
                    settings.load(fis);
                    fis.close();
                }
                catch (Exception e)
                {
                    return;
                }
            }

            // *********************************************************************
            // DEFAULTS
            // *********************************************************************

            // LOG TO CONSOLE
            Boolean productionBoolean = new Boolean(settings.getProperty(
                    "LogToConsole", "false").trim());
            // Boolean parsing is true only for "true" in any case, so any other value means false;
            // the same value decides, through productionMode, whether the console writer is
            // created further down.
            destination.enableConsoleOutput(productionBoolean.booleanValue());
            boolean productionMode = productionBoolean.booleanValue();

            // LOG TO FILE
            Boolean logToFileBoolean = new Boolean(settings.getProperty(
                    "LogToFile", "false").trim());
            // AppendLogFile defaults to true, so an existing log file is extended unless the
            // property holds something other than "true".
            Boolean appendLogFileBoolean = new Boolean(settings.getProperty(
                    "AppendLogFile", "true").trim());
            destination.enableFileOutput(logToFileBoolean.booleanValue(),
                    appendLogFileBoolean.booleanValue());

            // DEBUG LEVEL INFO
            Boolean logInfoBoolean = new Boolean(settings.getProperty(
                    "LogInfo", "false").trim());
            // Info gates all output, the banners and error lines included, because log returns
            // early without it.
            level.enableInfo(logInfoBoolean.booleanValue());

            // DEBUG LEVEL ERROR
            Boolean logErrorBoolean = new Boolean(settings.getProperty(
                    "LogError", "false").trim());
            level.enableError(logErrorBoolean.booleanValue());

            // DEBUG LEVEL STACKTRACE
            Boolean logStackBoolean = new Boolean(settings.getProperty(
                    "LogStack", "false").trim());
            level.enableStackTrace(logStackBoolean.booleanValue());

            // DEBUG LEVEL ASSERT
            Boolean logAsserts = new Boolean(settings.getProperty("LogAssert",
                    "false").trim());
            // Handed to Assert only; it is not echoed in the settings banner below.
            Assert.setEnabled(logAsserts.booleanValue());

            // OUTPUT FIELDS
            String outputFieldsString = settings.getProperty("OutputFields",
                    "DATE TIME CLASS METHOD").trim();

            // CONTEXT WIDTH
            String contextWidthString = settings.getProperty("ContextWidth", "0").trim();
            // A non-numeric ContextWidth leaves the width from the previous configuration in
            // place, since format is shared static state.
            try
            {
                format.setContextWidth(Integer.parseInt(contextWidthString));
            }
            catch (Exception e)
            {
                // contextWidthString was non-numeric
            }



            // THIS ENABLES THE OUTPUT OF THE CURRENT DATE IN A TRACE.
            if (outputFieldsString.indexOf("DATE") != -1)
            {
                // Fields are found as substrings of OutputFields, so order and separators do not
                // matter; only DATE, TIME, THREAD and CONTEXT are looked for here.
                format.enableDate(true);
                if (debug)
                {
                    format.enableDate(false);
                }
            }
            else
            {
                format.enableDate(false);
            }

            // THIS ENABLES THE OUTPUT OF THE CURRENT TIME IN A TRACE.
            if (outputFieldsString.indexOf("TIME") != -1)
            {
                format.enableTime(true);
                if (debug)
                {
                    format.enableTime(false);
                }
            }
            else
            {
                format.enableTime(false);
            }

            // THIS ENABLES THE OUTPUT OF THE THREAD NAME IN A TRACE.
            if (outputFieldsString.indexOf("THREAD") != -1)
            {
                format.enableThread(true);
                if (debug)
                {
                    format.enableThread(false);
                }
            }
            else
            {
                format.enableThread(false);
            }

            // THIS ENABLES THE OUTPUT OF THE CONTEXT PASSED WITH EACH TRACE.
            if (outputFieldsString.indexOf("CONTEXT") != -1)
            {
                // With CONTEXT on, log prints each caller's context in parentheses, cut or padded
                // to ContextWidth when that width is above 5.
                format.enableContext(true);
                if (debug)
                {
                    format.enableContext(false);
                }
            }
            else
            {
                format.enableContext(false);
            }
            
            
            // FILTER OUT SPECIFIC TRACES
            
            // FILTER TYPE
            boolean enableFilter = false;
            boolean exclusiveFilter = false;
            String filterTypeString = settings.getProperty("FilterType",
                    "None").trim();
            // FilterType is compared ignoring case; any other value, including the default None,
            // leaves the filter off.
            if (filterTypeString.equalsIgnoreCase("inclusive"))
            {
                enableFilter = true;
                exclusiveFilter = false;
            }
            if (filterTypeString.equalsIgnoreCase("exclusive"))
            {
                enableFilter = true;
                exclusiveFilter = true;
            }
            filter.enableFilter(enableFilter, exclusiveFilter);

            // FILTER CONTEXT
            String filterContextString = settings.getProperty(
                    "FilterContextContains", "").trim();
            // An empty string is stored as it is; isFiltered treats an empty filter as absent.
            filter.setContextFilter(filterContextString);

            // FILTER MESSAGE
            String filterMessageString = settings.getProperty(
                    "FilterMessageContains", "").trim();
            filter.setMessageFilter(filterMessageString);
            
            
            // PATTERN OF STREAM NAMES WHOSE DATA IS LOGGED
            String traceStreams = settings.getProperty("TraceStreams");
            // When TraceStreams is absent, the pattern from an earlier call stays in effect.
            try
            {
                if (traceStreams != null)
                {
                    streamPattern = Pattern.compile(traceStreams);
                }
            }
            catch (PatternSyntaxException e)
            {
                Trace
                        .log("Error in TraceStreams: " + e);
            }

            // The console writer wraps System.out with autoflush, so each println is pushed out at
            // once.
            if (productionMode && (consoleWriter == null))
            {

                OutputStreamWriter writer = new OutputStreamWriter(System.out);
                BufferedWriter outputStream = new BufferedWriter(writer);
                consoleWriter = new PrintWriter(outputStream, true);
            }

            // If opening fails, fileWriter stays null and log writes nothing to a file, even
            // though file output is switched on.
            if (logToFileBoolean.booleanValue() && (fileWriter == null))
            {

                // Opening the File
                try
                {
                    // The append flag from AppendLogFile decides whether an existing file is
                    // extended or truncated.
                    FileOutputStream fileStream = new FileOutputStream(
                            debugFilename, appendLogFileBoolean.booleanValue());
                    BufferedOutputStream outputStream = new BufferedOutputStream(
                            fileStream);
                    fileWriter = new PrintWriter(outputStream, true);
                }
                catch (Exception e)
                {
                    fileWriter = null;
                }
            }

            if (dateFormat == null)
            {
                dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale
                        .getDefault());
            }

            if (timeFormat == null)
            {
                timeFormat = new SimpleDateFormat("hh:mm:ss:SSSSS", Locale
                        .getDefault());
            }

            // The banner goes through log(String), which skips filtering but still needs an
            // enabled destination and info level; with LogInfo false none of it is written.
            log("==============================================================================");
            Date today = new Date();
            log("TRACE DEBUG LOGGING STARTED - " + dateFormat.format(today));
            log("==============================================================================");

            log("Platform Information:");
            log("-----------------------------------------");
            log("   - OS           : " + System.getProperty("os.name"));
            log("   - Version      : " + System.getProperty("os.version"));
            log("   - Platform     : " + System.getProperty("os.arch"));
            log("   - JDK Version  : " + System.getProperty("java.version"));
            log("   - JDK Vendor   : " + System.getProperty("java.vendor"));
            log("");
            log("Debug Settings:");
            log("-----------------------------------------");
            log("   - LogToConsole : " + productionBoolean.toString());
            log("   - LogToFile    : " + logToFileBoolean.toString());
            log("   - AppendLogFile: " + appendLogFileBoolean.toString());
            log("   - LogInfo      : " + logInfoBoolean.toString());
            log("   - LogError     : " + logErrorBoolean.toString());
            log("   - LogStack     : " + logStackBoolean.toString());
            log("   - Filter       : " + String.valueOf(filter.isEnabled()));
            if (filter.isEnabled())
            {
                String typeString = "Inclusive";
                if (filter.isFilterExclusive())
                    typeString = "Exclusive";
                log("        Mode      : " + typeString);
                log("        Context   : " + filter.getContextFilter());
                log("        Message   : " + filter.getMessageFilter());
            }
            // Shows an empty value when no TraceStreams pattern has been compiled.
            log("   - Streams      : "
                    + (streamPattern == null ? "" : streamPattern.pattern()));
            log("==============================================================================");
            log("Trace Information :");
            log("==============================================================================");

        }
        catch (Exception e)
        {
        }
    }

    /**
     * Starts logging with the given settings, writing file output to trace.log.
     */
    public static void startLogging(Properties settings)
    {
        startLogging("trace.log", settings);
    }

    /**
     * Joins the name from getStreamName with the current time in fileSuffixFormat, so calls made
     * in different seconds give different names; TraceInputStream adds .istream to build its log
     * file name.
     */
    public static String getFullStreamName(String name, Object source)
    {
        return getStreamName(name, source)
                + fileSuffixFormat.format(new Date());
    }

    /**
     * Builds the name that the TraceStreams pattern is matched against: just name when source is
     * null, name-localHost_localPort-remoteHost_remotePort for a Socket, and name, a dash, and
     * source's toString() for anything else.
     */
    private static String getStreamName(String name, Object source)
    {
        if (source == null)
            return name;

        if (source instanceof Socket)
        {
            Socket socket = (Socket) source;
            return name + "-" + socket.getLocalAddress().getHostAddress()
                    + "_" + socket.getLocalPort() + "-"
                    + socket.getInetAddress().getHostAddress() + "_"
                    + socket.getPort();

        }

        return (name + "-" + source);

    }
    
    /**
     * True only when tracing is enabled, the name passes isFiltered with an empty message, and the
     * stream name without its time suffix fully matches streamPattern; with TraceStreams set to
     * db.* a stream named db with a null source is logged. With an inclusive message filter set,
     * the empty message never contains it, so no stream is logged.
     */
    public static boolean isStreamLogged(String name, Object source)
    {
    	return (isTraceEnabled() && (!isFiltered(name, "")) && 
    			(streamPattern != null) && streamPattern.matcher(getStreamName(name, source)).matches());
    }

    /**
     * Stop Writing Trace Data and Close the Log File
     */
    public static void stopLogging()
    {

        // The switches are turned off again after the try, so they end up off even when an
        // exception cut the block short.
        try
        {
            // Written before the writers are dropped, so the stop banner reaches the same outputs
            // as the trace.
            log("==============================================================================");
            Date today = new Date();
            log("TRACE DEBUG LOGGING STOPPED - " + dateFormat.format(today));
            log("==============================================================================");

            log("");

            // Flush and Close the Opened Files
            if (fileWriter != null)
            {
                // close flushes any buffered file output before the handle is dropped.
                fileWriter.close();
                fileWriter = null;
            }
            if (consoleWriter != null)
            {
                // Dropping the reference instead of closing it leaves System.out open, since
                // closing the PrintWriter would close the stream it wraps.
                consoleWriter = null;
            }

            destination.enableConsoleOutput(false);
            destination.enableFileOutput(false, false);
        }
        catch (Exception e)
        {
        }

        destination.enableConsoleOutput(false);
        destination.enableFileOutput(false, false);

    }

    /**
     * Builds one trace line from the enabled prefix fields and the message, and prints it to each
     * writer that exists and is enabled; for errors with stack traces on, a second block carries
     * the stack. It applies no filter: public callers run isFiltered first, and the internal
     * banner path skips it. Any exception inside is caught and ignored, so a call never throws.
     */
    private static void log(String context, String message, boolean error,
            Throwable ex)
    {
        try
        {
            if (!destination.isEnabled())
            {
                // Without an Enabled Destination We Don't Output
                return;
            }

            // This also applies to errors, so logError output needs LogInfo true as well as
            // LogError.
            if (!level.isInfoEnabled())
            {
                // If Info is Disabled, No Information Will Ever
                //     be Logged in the Trace.
                return;
            }

            // IF NO MESSAGE, DO NOTHING!
            if (context == null || message == null)
            {
                // A null context also ends the call, since the context column needs it.
                return;
            }

            // ADD DATE AND TIME INFORMATION IF NEEDED
            Date now = new Date();
            // Parts are appended in a fixed order (date, time, thread, context, then message),
            // each prefix followed by a space.
            StringBuffer content = new StringBuffer();

            if (format.isDateEnabled())
            {
                content.append(dateFormat.format(now));
                content.append(" ");
            }

            if (format.isTimeEnabled())
            {
                content.append(timeFormat.format(now));
                content.append(" ");
            }

            if (format.isThreadEnabled())
            {
                content.append(Thread.currentThread().getName());
                content.append(" ");
            }

            if (format.isContextEnabled())
            {
                int size = format.getContextWidth();
                // A width of 5 or less leaves the context unchanged; with width 10,
                // com.example.Foo (15 characters) becomes com.exam.. and Main is padded with six
                // spaces to 10.
                if (size > 5)
                {
                    if (context.length() > size)
                    {
                        // We use 2 characters for the ellipse
                        String temp = context.substring(0, size - 2);
                        context = temp + "..";
                    }
                    if (context.length() < size)
                    {
                        while (context.length() < size)
                        {
                            context = context + " ";
                        }
                    }
                }
                content.append("(");
                content.append(context);
                content.append(") ");
            }

            String stackData = "";

            // APPEND MESSAGE AND STACK TRACE IF NEEDED
            if (error)
            {
                // Error lines are marked with # ### on both sides and the message is upper-cased
                // before getPrintable, so disk full prints as # ### DISK FULL ### .
                content.append("# ### ");
                content.append(getPrintable(message.toUpperCase()));
                content.append(" ### ");

                if (level.isStackTraceEnabled())
                {
                    StringWriter stringWriter = new StringWriter();
                    PrintWriter printWriter = new PrintWriter(stringWriter);
                    if (ex == null)
                    {
                        // With no exception given, a new Throwable records the current call stack,
                        // including the logging frames, so the trace shows where the error was
                        // reported.
                        ex = new Throwable();
                    }
                    ex.printStackTrace(printWriter);
                    // stackData holds the whole multi-line printout and is printed as its own
                    // println after the line.
                    stackData = "# ### " + stringWriter.toString() + " ### ";
                }
            }
            else
            {
                // Info lines start with > and keep the message's original case.
                content.append("> ");
                content.append(getPrintable(message));
            }

            // OUTPUT THE TRACE DATA TO THE CONSOLE
            if (consoleWriter != null && destination.isConsoleOutputEnabled())
            {
                consoleWriter.println(content.toString());
                if (stackData.length() > 0)
                {
                    consoleWriter.println(stackData);
                }
            }

            // OUTPUT THE TRACE DATA TO THE FILE
            if (fileWriter != null && destination.isFileOutputEnabled())
            {
                // fileWriter is null when the file failed to open, even while file output is
                // switched on.
                fileWriter.println(content.toString());
                if (stackData.length() > 0)
                {
                    fileWriter.println(stackData);
                }
            }
        }
        catch (Exception e)
        {
        }

    }

    /**
     * Checks destination, info level and filter before calling log, so a filtered or disabled
     * message costs no formatting; log repeats the first two checks.
     */
    public static void logInfo(String context, String message)
    {
        if (!destination.isEnabled())
        {
            // Without an Enabled Destination We Don't Output
            return;
        }

        if (!level.isInfoEnabled())
        {
            // Without This We Don't Output
            return;
        }

        if (isFiltered(context, message))
        {
            // If we are in the case where we should filter this message out
            // then don't log it.
            return;
        }

        log(context, message, false, null);
    }

    /**
     * Same gates as logInfo but with the error level; because log also needs info, an error is
     * written only when LogError and LogInfo are both true. ex may be null, and log then records
     * the current stack if LogStack is on.
     */
    public static void logError(String context, String message, Throwable ex)
    {
        if (!destination.isEnabled())
        {
            // Without an Enabled Destination We Don't Output
            return;
        }

        if (!level.isErrorEnabled())
        {
            // Without This We Don't Output
            return;
        }

        if (isFiltered(context, message))
        {
            // If we are in the case where we should filter this message out
            // then don't log it.
            return;
        }

        log(context, message, true, ex);

    }

    public static void logError(String context, String message)
    {
        logError(context, message, null);
    }

    /**
     * Fine-grained info messages; they go through the same gates and filter as logInfo.
     */
    public static void logFine(String context, String message)
    {
        logInfo(context, message);
    }

    /**
     * Debug messages are info messages whose context is the class name of source (empty when
     * source is null).
     */
    public static void logDebug(Object source, String message)
    {
        logInfo(source == null ? "" : source.getClass().getName(), message);
    }

    public static void logDebug(String message)
    {
        logDebug(null, message);
    }

    /**
     * Debug output is written exactly when info tracing is, see isTraceEnabled.
     */
    public static boolean isDebugEnabled()
    {
        return isTraceEnabled();
    }

    /**
     * Internal path for the banners: empty context, no filter, info-style line.
     */
    private static void log(String message)
    {
        log("", message, false, null);
    }

    /**
     * Returns true when a message must be dropped. Both filters are trimmed and upper-cased and
     * looked for as substrings of the trimmed, upper-cased context and message, so matching
     * ignores case. An empty filter is ignored, and with both empty nothing is filtered.
     */
    private static boolean isFiltered(String context, String message)
    {
        // If the filter is not enabled, then there is nothing to filter against
        if (!filter.isEnabled())
        {
            return false;
        }

        String contextFilter = filter.getContextFilter().trim().toUpperCase();
        String messageFilter = filter.getMessageFilter().trim().toUpperCase();
        boolean exclusive = filter.isFilterExclusive();

        boolean filterContext = false;
        if (contextFilter.length() > 0)
        {
            if (context.trim().toUpperCase().indexOf(contextFilter) != -1)
            {
                filterContext = true;
            }
        }
        boolean filterMessage = false;
        if (messageFilter.length() > 0)
        {
            if (message.trim().toUpperCase().indexOf(messageFilter) != -1)
            {
                filterMessage = true;
            }
        }

        // If we are in exclusive mode, then we do not output messages that match
        //  all given filters.
        // If we are in inclusive mode, then we only output messages that match
        //  all given filters.

        if (exclusive)
        {
            // Exclusive mode drops a message only when every non-empty filter matches; with
            // context filter NET and message filter TIMEOUT, context net.Client with message read
            // timeout is dropped, while the same context with message closed is kept.
            if (contextFilter.length() > 0 && messageFilter.length() > 0)
            {
                if (context.trim().toUpperCase().indexOf(contextFilter) != -1
                        && message.trim().toUpperCase().indexOf(messageFilter) != -1)
                {
                    return true;
                }
            }
            else if (contextFilter.length() > 0)
            {
                if (context.trim().toUpperCase().indexOf(contextFilter) != -1)
                {
                    return true;
                }
            }
            else if (messageFilter.length() > 0)
            {
                if (message.trim().toUpperCase().indexOf(messageFilter) != -1)
                {
                    return true;
                }
            }
            return false;
        }
        else
        {
            // Inclusive mode drops a message when any non-empty filter fails to match, so only
            // messages matching all given filters pass; with the same filters, net.Client with
            // message closed is dropped.
            if (contextFilter.length() > 0 && messageFilter.length() > 0)
            {
                if (context.trim().toUpperCase().indexOf(contextFilter) == -1
                        || message.trim().toUpperCase().indexOf(messageFilter) == -1)
                {
                    return true;
                }
            }
            else if (contextFilter.length() > 0)
            {
                if (context.trim().toUpperCase().indexOf(contextFilter) == -1)
                {
                    return true;
                }
            }
            else if (messageFilter.length() > 0)
            {
                if (message.trim().toUpperCase().indexOf(messageFilter) == -1)
                {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Keeps each character whose low eight bits are printable ASCII (32 to 126) and writes any
     * other as <0xHH> with those low bits in two upper-case hex digits, so a newline becomes
     * <0x0A> and a tab <0x09>.
     */
    private static String getPrintable(String message)
    {
        StringBuffer printable = new StringBuffer();
        for (int i = 0; i < message.length(); i++)
        {
            int value = ((int) message.charAt(i)) & 0xFF;
            if (value >= 32 && value < 127)
            {
                printable.append(message.charAt(i));
            }
            else
            {
                String fragment = Integer.toHexString(value);
                // toHexString gives one digit below 16, so a leading 0 keeps every code two digits
                // wide.
                if (fragment.length() == 1)
                {
                    fragment = "0" + fragment;
                }
                printable.append("<0x");
                printable.append(fragment.toUpperCase());
                printable.append(">");
            }
        }
        return printable.toString();
    }

    
    /**
     * Prints a fresh Throwable's stack to text and reads it line by line, keeping the last line,
     * or the first when JDialogTraceSettings.reversed is true. A kept line that starts with at has
     * its first two characters removed and is cut before the opening parenthesis; any other line,
     * or an exception, gives an empty string.
     */
    private static String getCaller()
    {
        try
        {
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);

            Throwable ex = new Throwable();
            ex.printStackTrace(printWriter);

            String trace = stringWriter.toString();

            BufferedReader reader = new BufferedReader(new StringReader(trace));

            String line = "";
            String candidate = "";
            while ((line = reader.readLine()) != null)
            {
                candidate = line;
                if (JDialogTraceSettings.reversed)
                {
                    break;
                }
            }
            if (candidate.length() == 0) { return ""; }

            candidate = candidate.trim();

            if (candidate.startsWith("at "))
            {
                candidate = candidate.substring(2);
                int index = candidate.indexOf("(");
                if (index != -1)
                {
                    candidate = candidate.substring(0, index);
                }
                else
                {
                    candidate = "";
                }
            }
            else
            {
                candidate = "";
            }

            return candidate;
        }
        catch (Exception e)
        {
        }
        return "";
    }

    /**
     * Returns everything before the class part of a dotted class.method name: com.x.Y.run gives
     * com.x, while Y.run, .run or a name with no dot gives an empty string.
     */
    private static String getPackage(String name)
    {
        int index;
        index = name.lastIndexOf(".");
        if (index <= 0)
            return "";
        index = name.lastIndexOf(".", index - 1);
        if (index == -1)
            return "";

        return name.substring(0, index);
    }

    /**
     * Returns the segment between the last two dots, so com.x.Y.run gives Y; with fewer than two
     * dots, or only a leading dot, the whole name comes back unchanged.
     */
    private static String getClass(String name)
    {
        int index;
        int index2;

        index = name.lastIndexOf(".");
        if (index <= 0)
            return name;

        index2 = name.lastIndexOf(".", index - 1);
        if (index2 == -1)
            return name;

        return name.substring(index2 + 1, index);
    }

    /**
     * Returns the text after the last dot, so com.x.Y.run gives run; no dot, or a dot only at the
     * start, gives an empty string.
     */
    private static String getMethod(String name)
    {
        int index;
        index = name.lastIndexOf(".");
        if (index <= 0)
            return "";

        return name.substring(index + 1);
    }

    /**
     * This allows us to find out if tracing is enabled or not.
     * @return boolean indicating whether an output destination and info level
     *    tracing are both enabled. If false is returned, then any information
     *    passed to the trace will not be logged anywhere.
     */
    public static boolean isTraceEnabled()
    {
    	return (destination.isEnabled() && level.isInfoEnabled());    	
    }

}
