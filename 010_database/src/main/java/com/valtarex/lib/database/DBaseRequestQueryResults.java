/*
 * Holds a query result as a list of column descriptions and a list of row vectors, with a
 * forward-only cursor over the rows. Whatever fills it calls setColumnInfo with the JDBC metadata,
 * then addRow once per row. A reader then calls nextRow and reads cells of the current row by
 * 1-based column index, or by label, which is resolved through the column list. Failed lookups and
 * conversions are logged and raised as ExceptionRequestFailed.
 */
package com.valtarex.lib.database;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Vector;

public class DBaseRequestQueryResults extends DBaseRequest {
    int queryHandle = 0;
    int maxRows = 0;
    /**
     * 1-based position of the current row; 0 means nextRow has not yet been called, so no cell
     * getter may be used before it.
     */
    int rowIndex = 0;
    Vector rows = new Vector();
    Vector columns = new Vector();
	
    public DBaseRequestQueryResults(int queryHandle, int maxRows) {
        // Type code 2 marks a query-results request.
        super(2);
        this.queryHandle = queryHandle;
        this.maxRows = maxRows;
    }
    public int getQueryHandle()
    {
        return queryHandle;
    }
    public int getMaxRows()
    {
        return maxRows;
    }
    public void setColumnInfo(ResultSetMetaData meta)
    {
        // Columns are added in metadata order with their 1-based JDBC index; on an SQLException
        // the columns read so far stay and the error status becomes 2.
        try {
			ColumnInfo info;
			int columnCount = meta.getColumnCount();
			String columnLabel;
			String columnTypeName;
			int columnType;
			for (int x = 1; x <= columnCount; x++) {
				columnLabel =meta.getColumnLabel(x);
				columnTypeName =meta.getColumnTypeName(x);
				columnType =meta.getColumnType(x);
				info = new ColumnInfo(this, x,columnType,columnTypeName,columnLabel);
				columns.add(info); 
				if (SqlCmd.stop){
					  return;
				}
			}
        }catch(SQLException e) {
            Trace.logError("DBase","SQLException: "+e.getMessage());
        	setErrorStatus(2);
        }
    }
    public void addRow(Vector row)
    {
        rows.add(row); 
    }
    public int getColumnCount()
    {
        return columns.size();
    }
    public int getRowCount()
    {
        return rows.size();
    }
    public String getColumnLabel(int columnIndex)
    throws ExceptionRequestFailed
    {
        ColumnInfo info;
	// Linear search by the stored index, not by list position; if SqlCmd.stop is set, only the
	// first entry is checked before the lookup fails.
	for (int x=0;x<columns.size();x++) {
	    info = (ColumnInfo)columns.elementAt(x);
            if (info.getColumnIndex() == columnIndex) {
                return (info.getColumnLabel());
            }
            if (SqlCmd.stop){
            	break;
            }
        }
        Trace.logError("DBase","Column was not found");
        throw (new ExceptionRequestFailed());
    }
    public int getColumnIndex(String columnLabel)
    throws ExceptionRequestFailed
    {
        ColumnInfo info;
	for (int x=0;x<columns.size();x++) {
	    info = (ColumnInfo)columns.elementAt(x);
            // Labels match case-insensitively and the first match wins, so duplicate labels
            // resolve to the earliest column.
            if (columnLabel.equalsIgnoreCase(info.getColumnLabel())) {
                return (info.getColumnIndex());
            }
            if (SqlCmd.stop){
            	break;
            }
        }
        Trace.logError("DBase","Column was not found");
        throw (new ExceptionRequestFailed());
    }
    public String getColumnType(int columnIndex)
    throws ExceptionRequestFailed
    {
        ColumnInfo info;
	for (int x=0;x<columns.size();x++) {
	    info = (ColumnInfo)columns.elementAt(x);
            if (info.getColumnIndex() == columnIndex) {
                return (info.getColumnTypeName());
            }
            if (SqlCmd.stop){
            	break;
            }
        }
        Trace.logError("DBase","Column was not found");
        throw (new ExceptionRequestFailed());
    }
    public String getColumnType(String columnLabel)
    throws ExceptionRequestFailed
    {
        ColumnInfo info;
	for (int x=0;x<columns.size();x++) {
	    info = (ColumnInfo)columns.elementAt(x);
            if (columnLabel.equalsIgnoreCase(info.getColumnLabel())) {
                return (info.getColumnTypeName());
            }
            if (SqlCmd.stop){
            	break;
            }
        }
        Trace.logError("DBase","Column was not found");
        throw (new ExceptionRequestFailed());
    }
    public boolean nextRow()
    {
        if (rows.size() ==0) return(false);
        // Advances only while rowIndex is below the row count: with 3 rows it returns true three
        // times (rowIndex 1, 2, 3), then false, leaving rowIndex at 3.
        if (rowIndex >=rows.size()) return (false);
        rowIndex++;
        return(true);
    }
    public String getString(int columnIndex)
    throws ExceptionRequestFailed
    {
        // Out-of-range row or column indexes surface here as Vector's unchecked
        // ArrayIndexOutOfBoundsException, whereas the defaulting variant wraps them in
        // ExceptionRequestFailed.
        Vector theRow = (Vector)this.rows.elementAt(rowIndex-1);
		Object theCell = theRow.elementAt(columnIndex-1);
		if (theCell == null) {
			throw (new ExceptionRequestFailed("Database column contains a NULL value."));
		}
		return (theCell.toString());
	}
    public String getString(int columnIndex, String defaultString)
    throws ExceptionRequestFailed
    {
		try {
        	Vector theRow = (Vector)this.rows.elementAt(rowIndex-1);
			Object theCell = theRow.elementAt(columnIndex-1);
			// A SQL NULL cell yields the caller's default instead of failing.
			String theString = (theCell == null)?defaultString:theCell.toString();
			return (theString);
		}catch (Exception e) {
            Trace.logError("DBase",e.getMessage());
            throw (new ExceptionRequestFailed());
      }
	}
    public String getString(String columnLabel)
    throws ExceptionRequestFailed
    {
	    // The label lookup runs first, so an unknown label fails before any row is read.
	    return(getString(getColumnIndex(columnLabel)));
    }
    public String getString(String columnLabel, String defaultString)
    throws ExceptionRequestFailed
    {
	    return(getString(getColumnIndex(columnLabel), defaultString));
    }
    public int getInt(int columnIndex)
    throws ExceptionRequestFailed
    {
        Integer theInt = getInteger(columnIndex);
        // NULL cells read as 0; use getInteger to tell NULL apart from zero.
        return((theInt==null)?0:theInt.intValue());
    }
    public int getInt(String columnLabel)
    throws ExceptionRequestFailed
    {
	return(getInt(getColumnIndex(columnLabel)));
    }
    public Integer getInteger(int columnIndex)
    throws ExceptionRequestFailed
    {
        Integer theInt = null;
	try {
	    Vector theRow = (Vector)this.rows.elementAt(rowIndex-1);
            // The cell must hold a Number; any other type fails the cast and is wrapped in
            // ExceptionRequestFailed, and intValue truncates fractions, e.g. 2.9 becomes 2.
            Number theNumber = (Number)theRow.elementAt(columnIndex-1);
            theInt = (theNumber == null) ? null : Integer.valueOf(theNumber.intValue());
        }catch(Exception e) {
            Trace.logError("DBase",e.getMessage(),e);
            throw (new ExceptionRequestFailed(e));
        }
        return(theInt);
    }
    public Integer getInteger(String columnLabel)
    throws ExceptionRequestFailed
    {
	return(getInteger(getColumnIndex(columnLabel)));
    }
}
