package com.valtarex.lib.debug;

/**
 * Holds the output destination switches read by Trace. All of them start off.
 */
public class TraceDestination {

    boolean consoleOutputEnabled;

    boolean fileOutputEnabled;

    boolean appendToFile;

    public TraceDestination()
    {
        consoleOutputEnabled = false;
        fileOutputEnabled = false;
        appendToFile = false;
    }

    public void enableConsoleOutput(boolean enable)
    {
        consoleOutputEnabled = enable;
    }

    /**
     * append says whether an existing log file is appended to rather than truncated.
     */
    public void enableFileOutput(boolean enable, boolean append)
    {
        fileOutputEnabled = enable;
        appendToFile = append;
    }

    /**
     * This is true when console or file output is on.
     */
    boolean isEnabled()
    {
        return consoleOutputEnabled || fileOutputEnabled;
    }

    boolean isConsoleOutputEnabled()
    {
        return consoleOutputEnabled;
    }

    boolean isFileOutputEnabled()
    {
        return fileOutputEnabled;
    }

}
