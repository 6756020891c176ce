package com.valtarex.lib.gui.components;

/**
 * A table model that can sort its rows by a column.
 */
public interface InterfaceSortableTableModel
{
	/** Sorts by the given model column; sorting the same column again reverses the order. */
	public void sort(int column);

	/** @return the model column sorted by, or -1 */
	public int getSortColumn();

	/** @return whether the current sort is ascending */
	public boolean isAscending();
}
