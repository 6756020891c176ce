package com.valtarex.lib.database;

/**
 * Meta data of one column of a query result, as kept by
 * <code>DBaseRequestQueryResults</code>.
 */
public class ColumnInfo
{
	DBaseRequestQueryResults results;
	int columnIndex;
	int columnType;
	String columnTypeName;
	String columnLabel;

	public ColumnInfo(DBaseRequestQueryResults results, int columnIndex, int columnType,
					  String columnTypeName, String columnLabel)
	{
		this.results = results;
		this.columnIndex = columnIndex;
		this.columnType = columnType;
		this.columnTypeName = columnTypeName;
		this.columnLabel = columnLabel;
	}
	public int getColumnIndex()
	{
		return columnIndex;
	}
	public int getColumnType()
	{
		return columnType;
	}
	public String getColumnTypeName()
	{
		return columnTypeName;
	}
	public String getColumnLabel()
	{
		return columnLabel;
	}
}
