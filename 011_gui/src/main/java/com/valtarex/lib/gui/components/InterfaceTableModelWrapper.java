package com.valtarex.lib.gui.components;

import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * A table model that shows another (nested) model, listening to it for changes
 * and mapping its own row indices to the nested model's.
 */
public interface InterfaceTableModelWrapper extends TableModel, TableModelListener
{
	/** @return the wrapped model */
	public TableModel getNestedModel();

	/** @return the nested model's row index for the given row of this model */
	public int mapIndex(int rowIdx);
}
