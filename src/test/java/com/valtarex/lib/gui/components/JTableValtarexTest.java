package com.valtarex.lib.gui.components;

import static org.junit.jupiter.api.Assertions.*;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** A sortable JTableValtarex sorts by a column, ascending then descending, with collated strings. */
class JTableValtarexTest
{
	@Test
	void sortsByColumn() throws Exception
	{
		Object[][] rows = { { "gamma", new Integer(2) }, { "alpha", new Integer(3) }, { "Beta", new Integer(1) } };
		final JTableValtarex table = new JTableValtarex(rows, new Object[] { "Name", "Count" }, 1);
		assertTrue(table.isSortable());
		assertTrue(table.getModel() instanceof TableModelColumnSorted);

		SwingUtilities.invokeAndWait(new Runnable() { public void run() { table.sortTableData(0); } });
		// Strings sort by the collator, ignoring case: alpha, Beta, gamma.
		assertEquals("alpha Beta gamma", column(table, 0));
		assertEquals(0, table.getLastClickedColumnNum());
		assertFalse(table.getNextSortDirection());
		// View row 0 is model row 1.
		assertEquals(1, table.mapIndex(0));

		SwingUtilities.invokeAndWait(new Runnable() { public void run() { table.sortTableData(0); } });
		assertEquals("gamma Beta alpha", column(table, 0));

		SwingUtilities.invokeAndWait(new Runnable() { public void run() { table.sortTableData(1); } });
		assertEquals("1 2 3", column(table, 1));
	}

	static String column(JTableValtarex table, int col)
	{
		StringBuffer sb = new StringBuffer();
		for (int r = 0; r < table.getRowCount(); r++)
			sb.append(r == 0 ? "" : " ").append(table.getValueAt(r, col));
		return sb.toString();
	}
}
