/*
 * Base for database requests: each request gets a unique id from a shared counter and a type code.
 * Its error status starts at 3 and becomes 0 when the request is marked completed, unless another
 * status was set first.
 */
package com.valtarex.lib.database;

public class DBaseRequest {
    private int requestType = 0;
    private static int nextId = 0;
    protected int  requestId;
    protected int  errorStatus;
    protected boolean completed = false;
    public static boolean 
					flag;
    DBaseRequest(int requestType) {
        requestId = getNextRequestId();
        this.requestType=requestType;
        errorStatus=3;
        setCompleted(false);
    }
    public int getRequestType()
    {
        return requestType;
    }
    public int getRequestId()
    {
        return requestId;
    }
    public int getErrorStatus()
    {
        return errorStatus;
    }
    public void setErrorStatus(int errorStatus)
    {
        this.errorStatus=errorStatus;
    }
    public void setCompleted(boolean completed)
    {
		if (completed && errorStatus == 3) setErrorStatus(0);
        this.completed = completed;
    }
    public boolean isCompleted()
    {
        return completed;
    }
    /**
     * Synchronized so that requests built at the same time never get the same id; ids start at 0.
     */
    private synchronized static int getNextRequestId() {
        return nextId++;
    }
}
