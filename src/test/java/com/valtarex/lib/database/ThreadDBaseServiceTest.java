package com.valtarex.lib.database;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The database request thread on the served HSQLDB: update, paged query, close. */
class ThreadDBaseServiceTest
{
	@Test
	void updatePagedQueryAndClose() throws Exception
	{
		String url = "jdbc:hsqldb:mem:dbservice";
		Connection setup = DriverManager.getConnection(url, "sa", "");
		Statement st = setup.createStatement();
		st.executeUpdate("CREATE TABLE NODEPROPERTIES(ID INTEGER PRIMARY KEY, KEY VARCHAR(40), VALUE VARCHAR(40))");
		PreparedStatement insert = setup.prepareStatement("INSERT INTO NODEPROPERTIES VALUES(?,?,?)");
		for (int i = 1; i <= 25; i++)
		{
			insert.setInt(1, i);
			insert.setString(2, "k" + i);
			insert.setString(3, "v" + i);
			insert.executeUpdate();
		}

		ThreadDBaseService service = new ThreadDBaseService("org.hsqldb.jdbc.JDBCDriver", url, "sa", "");
		service.start();
		try
		{
			DBaseRequestExecuteUpdate update = new DBaseRequestExecuteUpdate("", "UPDATE NODEPROPERTIES SET VALUE='changed' WHERE ID<=3");
			assertTrue(service.request(update));
			assertEquals(3, update.getRowsUpdated());

			DBaseRequestExecuteQuery query = new DBaseRequestExecuteQuery("test", "SELECT ID, VALUE FROM NODEPROPERTIES ORDER BY ID");
			assertTrue(service.request(query));
			int handle = query.getQueryHandle();

			// Pages of 10 rows continue where the last page stopped: 10, 10, 5, then 0.
			List pageSizes = new ArrayList();
			List values = new ArrayList();
			while (true)
			{
				DBaseRequestQueryResults page = new DBaseRequestQueryResults(handle, 10);
				assertTrue(service.request(page));
				pageSizes.add(new Integer(page.getRowCount()));
				if (page.getRowCount() == 0)
					break;
				assertEquals("VALUE", page.getColumnLabel(2));
				while (page.nextRow())
					values.add(page.getInt("ID") + "=" + page.getString("VALUE"));
			}
			assertEquals("[10, 10, 5, 0]", pageSizes.toString());
			assertEquals(25, values.size());
			assertEquals("1=changed", values.get(0));
			assertEquals("25=v25", values.get(24));

			assertTrue(service.request(new DBaseRequestCloseQuery(handle)));
			// A closed handle is unknown: the fetch fails with status 1.
			DBaseRequestQueryResults afterClose = new DBaseRequestQueryResults(handle, 10);
			assertFalse(service.request(afterClose));
			assertEquals(1, afterClose.getErrorStatus());
		}
		finally
		{
			service.stopThreadAndWait(5000);
		}
	}

	@Test
	void failedSqlIsReportedAndServiceKeepsRunning() throws Exception
	{
		ThreadDBaseService service = new ThreadDBaseService("org.hsqldb.jdbc.JDBCDriver", "jdbc:hsqldb:mem:dbfail", "sa", "");
		service.start();
		try
		{
			DBaseRequestExecuteUpdate bad = new DBaseRequestExecuteUpdate("", "UPDATE NO_SUCH_TABLE SET A=1");
			assertFalse(service.request(bad));
			assertEquals(2, bad.getErrorStatus());
			assertTrue(service.request(new DBaseRequestExecuteUpdate("", "CREATE TABLE T(A INTEGER)")));
		}
		finally
		{
			service.stopThreadAndWait(5000);
		}
	}
}
