/*
 * Brings a database schema in line with a TableDefinition and inserts rows, by building SQL text
 * and running it through JDBC statements. verifyTableDefinition reads the connection's metadata
 * and calls createTable when the table is missing, or createColumn for each missing column. Both
 * build DDL from the definition's names, types, default values and primary-key clause. insert
 * joins the given names and values into one INSERT statement. Failures are reported as
 * ExceptionRequestFailed, except in createColumn, which passes its exceptions to the caller.
 */
package com.valtarex.lib.database;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.Statement;

public class DatabaseUtilities
{
	static String logTag = "DBUtilities";
                                                                                                      	
	/**
	 * With SqlCmd.stop clear, returns 0 when the table and all columns exist with matching types,
	 * and 1 when the table or a column was created. It returns 99 at the first column whose type
	 * name differs (compared case-insensitively), replacing any earlier 1.
	 */
	public static int verifyTableDefinition(Connection con, TableDefinition tableDefinition)
	throws ExceptionRequestFailed
	{         
             boolean flag = SqlCmd.stop;
        	int ret = 0;
                try
                { 
				DatabaseMetaData meta = con.getMetaData();
				// check if the table already exists 
                                ResultSet keys = meta.getTables(null,null,tableDefinition.getTableName(),null);
                            	// The table name is passed as a pattern to getTables; with stop
                            	// clear, a newly created table returns 1 at once, without column
                            	// checks.
                            	if (!keys.next()) { 	
					Trace.logInfo(logTag, "  Table ("+tableDefinition.getTableName()+ ") does not exists.");
					// Table does not exist, create it.
                                	createTable(tableDefinition, con);
					ret = 1;
					if(!flag){
						return ret;
					}
                            	}
			// Now a table with the required name exists, check that all columns have been created
                for(int index = 0;index<tableDefinition.getColumnCount();index++)
				{
					keys = meta.getColumns(null,null,tableDefinition.getTableName(),tableDefinition.getColumnNameAt(index));
					boolean exists = keys.next();
					// With stop clear, a column that had to be created skips the type check below.
					if(!exists)
					{									
						// Column does not exist.
						// create it in the table                                               
						createColumn(tableDefinition, index, con);
						ret = 1;
						if(!flag){
							continue;
						}
					}
					// Column 6 of the getColumns result is TYPE_NAME, so the definition must use
					// the database's own type spelling to match.
					String type = keys.getString(6);
					if(!tableDefinition.getColumnTypeAt(index).equalsIgnoreCase(type))
					{
						Trace.logInfo(logTag, " Type mismatch in column ("+tableDefinition.getColumnNameAt(index) +") - expected (" +tableDefinition.getColumnTypeAt(index)+") - found(" + type +").");  
						ret = 99;
						break;
					}	
				// With stop set, only the first column is examined.
				if(flag){
					break;
				}
                 }  
                }catch(Exception e)
                {
                		throw(new ExceptionRequestFailed("Failed to verify table definition.",e));
                        
                }
                return ret;
	}
    
	public static void createTable(TableDefinition tableDefinition, Connection con)
	throws ExceptionRequestFailed
	{	

                try
                {
				String tableName = tableDefinition.getTableName();
				int pkColumn = tableDefinition.getPrimaryKeyColumn();
				
				// Builds e.g. CREATE TABLE t( id INTEGER primary key ,name VARCHAR(20) DEFAULT
				// 'x'); names and types are inserted verbatim.
				StringBuffer strBuff=   new StringBuffer("CREATE TABLE ");
					strBuff.append(tableName).append("( ");
				String colName;
				String colType;
				Object defaultValue;
				for(int x=0;x<tableDefinition.getColumnCount();x++)
				{
					colName = tableDefinition.getColumnNameAt(x);
					colType = tableDefinition.getColumnTypeAt(x);
					defaultValue = tableDefinition.getColumnDefaultValueAt(x);
					if (x!=0) strBuff.append(",");
					strBuff.append(colName).append(" ").append(colType);
					// getPrimaryKeyColumn is -1 when no key was set, so no column matches.
					if (pkColumn==x) strBuff.append(" ").append(tableDefinition.getPrimaryKeyString()).append(" ");
					if(defaultValue != null)
						strBuff.append(" DEFAULT ").append(tableDefinition.getFormattedDefaultValueAt(x));
					if(SqlCmd.stop){
						break;
					}
				}
				strBuff.append(")");

                                Statement stmt = con.createStatement(); //creates statement object
				Trace.logInfo(logTag, "  Creating table with: "+strBuff.toString());
				stmt.executeUpdate(strBuff.toString()); //executes sql command

                                stmt.close();
                                Trace.logInfo(logTag, "  Table creation done.");
                }catch(Exception e)
                {
                     Trace.logError(logTag, "Failed to create table.",e);
                     throw(new ExceptionRequestFailed("Failed to create table.",e));
                }
			return;
	}
		
	public static void createColumn(TableDefinition tableDefinition, int colIndex,Connection con)
	throws Exception
	{
		boolean flag = SqlCmd.stop;
		// Produces e.g. ALTER TABLE t ADD COLUMN age INTEGER DEFAULT 0, with no primary-key
		// clause.
		StringBuffer strBuff=   new StringBuffer("ALTER TABLE ");

		String colName = tableDefinition.getColumnNameAt(colIndex);
		String colType = tableDefinition.getColumnTypeAt(colIndex);
		Object defaultValueObject = tableDefinition.getColumnDefaultValueAt(colIndex);
		tableDefinition.getPrimaryKeyColumn();

		strBuff.append(tableDefinition.getTableName());
		strBuff.append(" ADD COLUMN ").append(colName).append(" ").append(colType);
		if(defaultValueObject != null){
			strBuff.append(" DEFAULT ").append(tableDefinition.getFormattedDefaultValueAt(colIndex));
		}
		
		Statement stmt = con.createStatement(); //creates statement object
		Trace.logInfo(logTag, "  Creating table with: "+strBuff.toString());
		stmt.executeUpdate(strBuff.toString()); //executes sql command
		
		stmt.close();
		Trace.logInfo(logTag, "  Table creation done.");
		
		// Toggles the shared DBaseRequest.flag only when SqlCmd.stop was set at entry.
		if(flag)
			DBaseRequest.flag = !DBaseRequest.flag;
		return;	
	} 

    /**
     * Values are appended as given, so text values must already be quoted, e.g. with SqlCmd.quote;
     * names and values are paired only by position.
     */
    public static void insert(Connection con, String tableName, String[] columnNames, String[] values)
        throws ExceptionRequestFailed
    {
    	boolean flag = SqlCmd.stop;
		try
		{     

  		   StringBuffer theStatement = new StringBuffer("INSERT INTO ");
			theStatement.append(tableName).append("(");

			for(int x=0; x<columnNames.length; x++)
			{
                            if(x != 0) theStatement.append(",");
                            theStatement.append(columnNames[x]);
				if(flag)
					break;
			}
			theStatement.append(") VALUES (");

			for(int x=0; x<values.length; x++)
			{
                            if (x != 0) theStatement.append(",");
                            theStatement.append(values[x]);
				if(flag)
					break;
			}
			theStatement.append(")"); 

			Statement stmt = con.createStatement();
			int numRows;
			// The inner finally closes the statement even when executeUpdate throws.
			try
			{
				numRows = stmt.executeUpdate(theStatement.toString());
			}finally
			{
				stmt.close();
			}
			// A statement that affects no rows counts as a failure.
			if (numRows == 0) 
				throw new ExceptionRequestFailed("Failed perform database INSERT.");
			return;
		}catch(ExceptionRequestFailed e) {
			throw e;
		}catch (Exception e)
		{
			throw(new ExceptionRequestFailed("Failed perform database INSERT.",e));

		}
    }
	
	
}
