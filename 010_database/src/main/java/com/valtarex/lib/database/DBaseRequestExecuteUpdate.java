package com.valtarex.lib.database;

/**
 * Request to run an SQL update command; the service answers with the
 * number of rows updated.
 */
public class DBaseRequestExecuteUpdate extends DBaseRequest {
    String requestorAddress;
    String sqlCommand;
    int rowsUpdated = 0;

    public DBaseRequestExecuteUpdate(String requestorAddress, String sqlCommand) {
        super(4);
        this.requestorAddress = requestorAddress;
        this.sqlCommand = sqlCommand;
    }
    public String getRequestorAddress()
    {
        return requestorAddress;
    }
    public String getSqlCommand()
    {
        return sqlCommand;
    }
    public int getRowsUpdated()
    {
        return rowsUpdated;
    }
    public void setRowsUpdated(int rowsUpdated)
    {
        this.rowsUpdated = rowsUpdated;
    }
}
