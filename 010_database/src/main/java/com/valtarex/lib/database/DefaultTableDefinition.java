/*
 * Keeps a table's columns as three parallel lists of names, types and default values, one entry
 * per column at the same index. It also holds an optional primary-key column and the clause text
 * used for it. addColumn appends to all three lists and clears a cached comma-separated column
 * list, which getColumnsString rebuilds on demand.
 */
package com.valtarex.lib.database;

import java.util.List;
import java.util.Vector;

public class DefaultTableDefinition implements TableDefinition
{
	protected String tableName;
	protected List columnNames;
	protected List columnTypes;
	protected List defaultValues;
	protected int primaryKeyColumn = -1;
	protected String primaryKeyString = "primary key";
	protected String columnsString;
	
	public DefaultTableDefinition(String tableName)
	{
		this.tableName = tableName;
		columnNames = new Vector();
		columnTypes = new Vector();
		defaultValues = new Vector();
	}

	public String getTableName()
	{
		return tableName;
	}
                
	public int getColumnCount()
	{
		return columnNames.size();
	}
                
	public String getColumnNameAt(int index)
	{
		return (String)columnNames.get(index);
	}
                
	public String getColumnTypeAt(int index)
	{
		return (String)columnTypes.get(index);
	}

	public Object getColumnDefaultValueAt(int index)
	{
		return defaultValues.get(index);
	}
	
	public String getFormattedDefaultValueAt(int index)
	{
		Object defaultValue = defaultValues.get(index);
		// Callers must check for a null default first, since toString is called on it; numbers go
		// in unquoted and everything else through SqlCmd.quote.
		String value = defaultValue.toString();
		if(defaultValue instanceof Number){
			return value;
		}else{
			return SqlCmd.quote(value);
		}
	}
	
	public int getPrimaryKeyColumn()
	{
		return primaryKeyColumn;
	}
	
	public String getPrimaryKeyString()
	{
		return primaryKeyString;
	}
	
	public void setPrimaryKeyString(String primaryKeyString)
	{
		this.primaryKeyString = primaryKeyString;
	}
	
	public void addColumn(String columnName, String columnType, Object defaultValue)
	{
		addColumn(columnName, columnType, defaultValue, false);
	}
	
	public void addColumn(String columnName, String columnType, Object defaultValue, boolean primaryKey)
	{
		// The key index is the position the new column is about to take, e.g. 2 for a third
		// column; a later key column replaces it, so only one is kept.
		if(primaryKey)
			primaryKeyColumn = getColumnCount();
		
		columnNames.add(columnName);
		columnTypes.add(columnType);
		defaultValues.add(defaultValue);
		
		columnsString = null;
	}
	
	public String getColumnsString()
	{
		// With SqlCmd.stop set, the cached list holds only the first name.
		if(columnsString == null)
		{
			StringBuffer buffer = new StringBuffer();
			for(int x=0; x<getColumnCount(); x++)
			{
				if(x != 0) buffer.append(",");
				buffer.append(getColumnNameAt(x));
						if(SqlCmd.stop){
				  			break;
						}
			}
			columnsString = buffer.toString();
		}
		return columnsString;
	}
}
