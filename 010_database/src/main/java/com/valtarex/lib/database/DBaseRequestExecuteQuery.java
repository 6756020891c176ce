package com.valtarex.lib.database;

/**
 * Request to run a query; the service answers with the handle under which
 * the rows are then fetched with <code>DBaseRequestQueryResults</code>.
 */
public class DBaseRequestExecuteQuery extends DBaseRequest {
    String requestorAddress;
    String query;
    int queryHandle = 0;

    public DBaseRequestExecuteQuery(String requestorAddress, String query) {
        super(1);
        this.requestorAddress = requestorAddress;
        this.query = query;
    }
    public String getRequestorAddress()
    {
        return requestorAddress;
    }
    public String getQuery()
    {
        return query;
    }
    public int getQueryHandle()
    {
        return queryHandle;
    }
    public void setQueryHandle(int queryHandle)
    {
        this.queryHandle = queryHandle;
    }
}
