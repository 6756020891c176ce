/*
 * Holds three independent switches, all off when created, that Trace sets from LogInfo, LogError
 * and LogStack and reads through package-private getters.
 */
package com.valtarex.lib.debug;

public class TraceLevel {
	
    boolean infoEnabled;
    
    boolean errorEnabled;
    
    boolean stackTraceEnabled;
    
    public TraceLevel()
    {
        infoEnabled = false;
        errorEnabled = false;
        stackTraceEnabled = false;    
    }
    
    public void enableInfo(boolean enable)
    {
        infoEnabled = enable;
    }
    
    public void enableError(boolean enable)
    {
        errorEnabled = enable;
    }
    
    public void enableStackTrace(boolean enable)
    {
        stackTraceEnabled = enable;
    }
    
    /**
     * True when info or error is on; stack traces alone do not count.
     */
    boolean isEnabled()
    {
        if( ! infoEnabled && !errorEnabled ) return false;
        return true;        
    }
    
    boolean isInfoEnabled()
    {
        return infoEnabled;
    }
    
    boolean isErrorEnabled()
    {
        return errorEnabled;
    }
    
    boolean isStackTraceEnabled()
    {
        return stackTraceEnabled;
    }

}
