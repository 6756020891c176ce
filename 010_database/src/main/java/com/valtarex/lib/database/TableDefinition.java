package com.valtarex.lib.database;

/**
 * Describes the layout of one database table: its name, its columns with
 * their SQL types and default values, and its primary key column.
 * <code>DatabaseUtilities</code> uses it to create or complete a table.
 */
public interface TableDefinition
{
	public String getTableName();

	public int getColumnCount();

	public String getColumnNameAt(int index);

	public String getColumnTypeAt(int index);

	public Object getColumnDefaultValueAt(int index);

	public String getFormattedDefaultValueAt(int index);

	public int getPrimaryKeyColumn();

	public String getPrimaryKeyString();

	public String getColumnsString();
}
