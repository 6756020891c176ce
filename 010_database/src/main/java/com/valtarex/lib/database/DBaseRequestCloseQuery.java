package com.valtarex.lib.database;

/**
 * Request to close the query opened under a handle.
 */
public class DBaseRequestCloseQuery extends DBaseRequest {
    int queryHandle;

    public DBaseRequestCloseQuery(int queryHandle) {
        super(3);
        this.queryHandle = queryHandle;
    }
    public int getQueryHandle()
    {
        return queryHandle;
    }
}
