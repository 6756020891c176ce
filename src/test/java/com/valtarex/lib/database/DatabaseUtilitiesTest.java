package com.valtarex.lib.database;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

/** Table verification on the served HSQLDB: creates a table, adds a missing column, reports a type mismatch. */
class DatabaseUtilitiesTest
{
	@Test
	void verifyCreatesTableThenAddsMissingColumn() throws Exception
	{
		Connection con = DriverManager.getConnection("jdbc:hsqldb:mem:dbutil", "sa", "");
		DefaultTableDefinition table = new DefaultTableDefinition("SERVERS");
		table.addColumn("ID", "INTEGER", null, true);
		table.addColumn("NAME", "VARCHAR", null);

		assertEquals(1, DatabaseUtilities.verifyTableDefinition(con, table));
		assertEquals(0, DatabaseUtilities.verifyTableDefinition(con, table));

		// A later version of the table has a column with a default; existing rows get the default.
		DatabaseUtilities.insert(con, "SERVERS", new String[] {"ID", "NAME"}, new String[] {"1", SqlCmd.quote("it's")});
		table.addColumn("ADDRESS", "VARCHAR", "0.0.0.0");
		assertEquals(1, DatabaseUtilities.verifyTableDefinition(con, table));
		ResultSet rs = con.createStatement().executeQuery("SELECT NAME, ADDRESS FROM SERVERS WHERE ID=1");
		assertTrue(rs.next());
		assertEquals("it's", rs.getString(1));
		assertEquals("0.0.0.0", rs.getString(2));

		DefaultTableDefinition changed = new DefaultTableDefinition("SERVERS");
		changed.addColumn("ID", "VARCHAR", null, true);
		assertEquals(99, DatabaseUtilities.verifyTableDefinition(con, changed));
	}
}
