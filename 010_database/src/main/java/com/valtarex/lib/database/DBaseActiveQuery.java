package com.valtarex.lib.database;

import java.sql.ResultSet;
import java.sql.Statement;

/**
 * A query opened by <code>ThreadDBaseService</code> whose result set stays
 * open under its handle until it is closed.
 */
public class DBaseActiveQuery
{
	int queryHandle;
	String query;
	Statement statement;
	ResultSet resultSet;
	String requestorAddress;

	public DBaseActiveQuery(int queryHandle, String query, Statement statement,
							ResultSet resultSet, String requestorAddress)
	{
		this.queryHandle = queryHandle;
		this.query = query;
		this.statement = statement;
		this.resultSet = resultSet;
		this.requestorAddress = requestorAddress;
	}
	public int getQueryHandle()
	{
		return queryHandle;
	}
	public String getQuery()
	{
		return query;
	}
	public Statement getStatement()
	{
		return statement;
	}
	public ResultSet getResultSet()
	{
		return resultSet;
	}
	public String getRequestorAddress()
	{
		return requestorAddress;
	}
}
