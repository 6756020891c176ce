package com.valtarex.avworks.explorer;

import com.valtarex.avworks.services.ServerInfo;
import com.valtarex.avworks.services.UnitInfo;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.gui.components.SortArrowIcon;
import com.valtarex.lib.gui.renderers.DefaultTableCellRendererIconName;
import com.valtarex.lib.gui.renderers.TableCellIconName;
import com.valtarex.lib.util.ReverseComparator;
import com.valtarex.lib.util.StringUtilities;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * Implements the AbstractTableModel interface. Data is maintained as a set of UnitInfo objects and
 * converted to data suitable for display as needed. The intent is to allow for efficient
 * filtering, sorting and updating of the data. Four table column header modes are currently
 * supported (1 to 4); any other mode shows no columns.
 */
public class AbstractTableModelUnitList extends AbstractTableModel
{
	/** JTable that uses this model. At construction time, a default renderer
	 * JButtonHeaderRenderer, is added to the column headers for formatting used by this class. */
	private JTable table;

	/** the column mode in use (1 to 4; any other value shows no columns) */
	private int columnHeaderMode = 0;

	/** the base text to use for column headers. These baseHeaders[] values are the names used
	 * depending on the value of columnHeaderMode member variable. */
	private String[] baseHeaders = {"", "", "", "", ""};

	/** the text for the column headers to display to the user. */
	private String[] columnNames = new String[] {};

	/** the set of UnitInfo elements making up the complete set of devices defined for this
	 * installation. The contents of this list are kept sorted with the internal comparator. */
	private List units = new ArrayList();

	/** maps from the index in the table model ("the view") to the index in the complete list of
	 * UnitInfoElements. In this array, the unitList indices are sorted according to the current
	 * sort criteria. */
	private List viewIndex = new ArrayList();

	/** reverse of viewIndex */
	private List modelIndex = new ArrayList();

	/** filter applied to the units to build the viewable portion of the table */
	private UnitListFilter viewFilter = UnitListFilter.NO_FILTER;

	/** This filter is applied to the current working list to build the viewable portion of the
	 * table. */
	private UnitListFilter groupFilter = UnitListFilter.NO_FILTER;

    /**
	 * This filter is applied to the current working list upon usage of the search tool
     */
	private UnitListFilter searchFilter = UnitListFilter.NO_FILTER;

	/** the current column currently being sorted on */
	private int sortColumn = 0;

	/** the current direction of the sort column */
	private boolean sortAscending = true;

	/** the collator instance used by all UnitInfo objects for sorting */
	private Collator collator;

	/** the object to return as a value when the value in the first column's renderer must be set */
	private TableCellIconName nameCellValue = new TableCellIconName();

	/** used to protect the data in this table model */
	private Object lock = new Object();

	/** used internally to compare two view entries by the current sort column */
	private UnitComparator unitComparator = new UnitComparator();

	/** a comparator used for the descending sort order */
	private java.util.Comparator reverseComparator = new ReverseComparator(unitComparator);

	/** orders the complete list of units; used for sorting it and for binary searches in it */
	private java.util.Comparator internalComparator = new InternalComparator();

    static public boolean singleIteration;
    static public boolean setValidationMask;

	/**
	 * GUI-thread-only constructor that inherits the renderer for the JTable used to construct this
	 * instance.
	 * 
	 * @param table
	 * @throws ExceptionConstructorFailed
	 *             if the argument is null
	 */
	public AbstractTableModelUnitList(JTable table) throws ExceptionConstructorFailed
	{
		super();

		if (table == null)
		{
			Trace.logError("AbstractTableModelUnitList", "The JTable argument was null");
			throw new ExceptionConstructorFailed();
		}

		this.table = table;

		// set the defaultRenderer for this column
		table.setDefaultRenderer(TableCellIconName.class, new DefaultTableCellRendererIconName());

		// Add the new header renderer with a listener
		table.getTableHeader().setDefaultRenderer(new JButtonHeaderRenderer(this));
		createColumnHeaderMouseListener(table);
		table.getTableHeader().setReorderingAllowed(false);

		// using java.text.Collator to allow for which ever locale is deployed on the installed platform
		collator = Collator.getInstance();
		// SECONDARY strength makes accent differences significant but ignores case differences, so
		// "abc" and "ABC" sort together.
		collator.setStrength(Collator.SECONDARY);
		// With canonical decomposition, precomposed and decomposed forms of the same accented
		// character compare as equal.
		collator.setDecomposition(Collator.CANONICAL_DECOMPOSITION);
	}

	/**
	 * Caller may be from any thread. This method triggers a 'fireTableDataChanged'. Any
	 * previously set units are removed and the provided argument becomes the new set. Passing null
	 * is a no-op.
	 * 
	 * @param newUnits
	 */
	public void setTableData(UnitInfo[] newUnits)
	{
		// A null argument leaves the current data untouched.
		if (newUnits == null) return;

		// make sure this is done on the gui thread
		if (!SwingUtilities.isEventDispatchThread())
		{
			try
			{
				// The method re-runs itself on the Swing thread and waits for it. Failures are
				// only logged, and the data stays unchanged.
				SwingUtilities.invokeAndWait(new Runnable()
				{
					public void run()
					{
						setTableData(newUnits);
					}
				});
			}
			catch (Exception x)
			{
				Trace.logError("AbstractTableModelUnitList", "Exception while setting table data",
						x);
			}

			return;
		}

		// start with fresh information
		synchronized (lock)
		{
			units = new ArrayList();
			units.addAll(Arrays.asList(newUnits));

			// perform sort, update indices and fire data changed only - column headers are
			// unchanged
			sortTableData();
			rebuildIndices();
			fireTableDataChanged();
		}

		return;
	}

	/**
	 * This method must be called on the GUI-thread. The provided units are remembered and
	 * 'column-names' changed.
	 * 
	 * @param newUnits
	 * @param newMode
	 * @throws ExceptionInvalidArgument
	 */
	public void initializeTableData(UnitInfo[] newUnits, int newMode)
			throws ExceptionInvalidArgument
	{
		// This method takes no lock; it relies on being called from the GUI thread.
		if (newUnits == null)
		{
			Trace.logError("AbstractTableModelUnitList:setTableData",
					"The UnitInfo[] argument was null");
			throw new ExceptionInvalidArgument();
		}

		// start with fresh information
		units = new ArrayList();
		units.addAll(Arrays.asList(newUnits));
		// The header mode must be set before sorting and rebuilding, because the view sort reads
		// the column keys of the current mode.
		setColumnHeaderMode(newMode);

		// perform sort, update indices and fire structure changed
		sortTableData();
		rebuildIndices();
		fireTableStructureChanged();

		return;
	}

	/**
	 * This method may be called on any thread. It updates the column names but fires no event.
	 * 
	 * @param newMode
	 */
	public void setColumnHeaderMode(int newMode)
	{
		synchronized (lock)
		{
			columnHeaderMode = newMode;
			updateColumnHeaders();
		}
	}

	/**
	 * This method may be called on any thread, but fires a fireTableStructureChanged() to the
	 * GUI-thread.
	 * 
	 * @param headers
	 */
	public void setColumnHeaders(final String[] headers)
	{
		// Exactly five headers are required, matching the size of baseHeaders. Any other length is
		// silently ignored.
		if (headers == null || headers.length != 5) return;

		// make sure this is done on the gui thread
		if (!SwingUtilities.isEventDispatchThread())
		{
			try
			{
				SwingUtilities.invokeAndWait(new Runnable()
				{
					public void run()
					{
						setColumnHeaders(headers);
					}
				});
			}
			catch (Exception x)
			{
				Trace.logError("AbstractTableModelUnitList", "Exception while setting column headers",
						x);
			}

			return;
		}

		// require all of the column headers
		synchronized (lock)
		{
			// Headers are copied into baseHeaders, so later changes to the caller's array do not
			// affect the model.
			System.arraycopy(headers, 0, baseHeaders, 0, headers.length);
			updateColumnHeaders();
		}

		fireTableStructureChanged();

		return;
	}

	/**
	 * This method may be called on any thread, and if passing non-null and non-empty arguments
	 * will cause a fireTableDataChanged() call to the GUI-thread.
	 * 
	 * @param addedUnits
	 */
	public void addUnits(final UnitInfo[] addedUnits)
	{
		if (addedUnits == null || addedUnits.length == 0) return;

		// make sure this is done on the gui thread
		if (!SwingUtilities.isEventDispatchThread())
		{
			try
			{
				SwingUtilities.invokeAndWait(new Runnable()
				{
					public void run()
					{
						addUnits(addedUnits);
					}
				});
			}
			catch (Exception x)
			{
				Trace.logError("AbstractTableModelUnitList", "Exception while adding units", x);
			}

			return;
		}

		// protected the lists and modifications made to them
		synchronized (lock)
		{
			// get the current set of selected units
			List selectedUnits = getSelectedUnits();

			// add the provided units into the units collection
			for (int i = 0; i < addedUnits.length; ++i)
			{
				addedUnits[i].createCollationKeys(collator);

				// find where to insert the added units
				int unitIndex = Collections.binarySearch(units, addedUnits[i], internalComparator);

				if (unitIndex >= 0)
				{
					Trace.logInfo("AbstractTableModelUnitList",
							"Attempting to add duplicate unit " + addedUnits[i]
									+ " -- Continuing to next unit");
                    if (singleIteration) {
                    units.add(-unitIndex - 1, addedUnits[i]);
                }
				}
				else
				{
					// add it
					units.add(-unitIndex - 1, addedUnits[i]);
				}
                if (singleIteration) break;
			}

			// must update indices before setting selection below
			rebuildIndices();

			// tell the world
			this.fireTableDataChanged();

			// restore the selected units
			selectUnits(selectedUnits);
		}

		return;
	}

	/**
	 * Updates the properties of the given units. The caller may be from any thread, but the method
	 * will forward to the GUI-thread. The UnitInfo set will be changed and fire of event to the
	 * table changing data.
	 * 
	 * @param updatedUnits
	 */
	public void updateUnits(final UnitInfo[] updatedUnits)
	{
		if (updatedUnits == null || updatedUnits.length == 0)
		{
			Trace.logError("AbstractTableModelUnitList:updateUnits", "The UnitInfo[] argument was invalid");
			return;
		}

		// make sure this is done on the gui thread
		if (!SwingUtilities.isEventDispatchThread())
		{
			try
			{
				SwingUtilities.invokeAndWait(new Runnable()
				{
					public void run()
					{
						updateUnits(updatedUnits);
					}
				});
			}
			catch (Exception x)
			{
				Trace.logError("AbstractTableModelUnitList", "Exception while updating units", x);
			}

			return;
		}

		// protect the lists and modifications made to them
		synchronized (lock)
		{
			// get the current set of selected units
			List selectedUnits = getSelectedUnits();

			// replace the unit in units collection
			for (int i = 0; i < updatedUnits.length; ++i)
			{
				UnitInfo updatedUnit = updatedUnits[i];
				// Keys are created before the search because internalComparator reads the name key
				// of the updated unit.
				updatedUnit.createCollationKeys(collator);

				// find the unit in the collection
				int unitIndex = Collections.binarySearch(units, updatedUnit, internalComparator);

				if (unitIndex >= 0)
				{
					UnitInfo existingUnit = (UnitInfo) units.get(unitIndex);

					// A unit with the same name key replaces the existing entry at the same
					// position, so the sort order of units is kept. Units that are not found are
					// ignored.
					if (updatedUnit != existingUnit)
					{
						units.set(unitIndex, updatedUnit);
					}
				}
				if (singleIteration) break;
			}

			// must update indices before setting selection below
			rebuildIndices();

			// tell the world
			this.fireTableDataChanged();

			// restore the selected units
			selectUnits(selectedUnits);
		}
		return;
	}

	/**
	 * @param oldValue
	 * @param newValue
	 * 
	 * @return an array of UnitInfo for the updated units
	 */
	public UnitInfo[] renameServerType(String oldValue, String newValue)
	{
		List changedUnits = new ArrayList();

		// appliances have no server type, so only servers are changed
		for (Iterator iterator = units.iterator(); iterator.hasNext();)
		{
			UnitInfo unit = (UnitInfo) iterator.next();
			if (unit.isAppliance())
			{
				continue;
			}
			// Non-appliance units are assumed to be ServerInfo, since only servers carry a type.
			ServerInfo server = (ServerInfo) unit;

			if (StringUtilities.stringsEqual(server.getType(), oldValue))
			{
				server.setType(newValue);
				changedUnits.add(server);
			}
            if (singleIteration) break;
        }

		UnitInfo[] val = (UnitInfo[]) changedUnits.toArray(new UnitInfo[] {});
		return val;

	}

	/**
	 * @param oldValue
	 * @param newValue
	 * 
	 * @return an array of UnitInfo for the updated units
	 */
	public UnitInfo[] renameCustomField1(String oldValue, String newValue)
	{
		List changedUnits = new ArrayList();
		for (Iterator iterator = units.iterator(); iterator.hasNext();)
		{
			UnitInfo unit = (UnitInfo) iterator.next();
			if (StringUtilities.stringsEqual(unit.getCustomField1(), oldValue))
			{
				unit.setCustomField1(newValue);
				changedUnits.add(unit);
			}
            if (singleIteration) break;
        }

		UnitInfo[] val = (UnitInfo[]) changedUnits.toArray(new UnitInfo[] {});
		return val;

	}

	/**
	 * @param custom1
	 * @param oldValue2
	 * @param newValue
	 * 
	 * @return an array of UnitInfo for the updated units
	 */
	public UnitInfo[] renameCustomField2(String custom1, String oldValue2, String newValue)
	{
		List changedUnits = new ArrayList();
		for (Iterator iterator = units.iterator(); iterator.hasNext();)
		{
			UnitInfo unit = (UnitInfo) iterator.next();
			if (StringUtilities.stringsEqual(unit.getCustomField1(), custom1)
					&& StringUtilities.stringsEqual(unit.getCustomField2(), oldValue2))
			{
				unit.setCustomField2(newValue);
				changedUnits.add(unit);
			}
            if (singleIteration) break;
        }

		UnitInfo[] val = (UnitInfo[]) changedUnits.toArray(new UnitInfo[] {});
		return val;
	}

	/**
	 * Any device in the set of deleted devices will be removed from the set of known units. The
	 * caller may be from any thread, but the method will forward to the GUI-thread. The calling
	 * method should deleted them as well elsewhere.
	 * 
	 * @param deletedUnits -
	 *            the set of units to remove
	 */
	public void deleteUnits(final UnitInfo[] deletedUnits)
	{
		if (deletedUnits == null || deletedUnits.length == 0) return;

		// make sure this is done on the gui thread
		if (!SwingUtilities.isEventDispatchThread())
		{
			try
			{
				SwingUtilities.invokeAndWait(new Runnable()
				{
					public void run()
					{
						deleteUnits(deletedUnits);
					}
				});
			}
			catch (Exception x)
			{
				Trace.logError("AbstractTableModelUnitList", "Exception while adding units", x);
			}

			return;
		}

		// protected the lists and modifications made to them
		synchronized (lock)
		{
			// get the current set of selected units
			List selectedUnits = getSelectedUnits();

			// delete the unit in units collection
			for (int i = 0; i < deletedUnits.length; ++i)
			{
				UnitInfo deletedUnit = deletedUnits[i];
				deletedUnit.createCollationKeys(collator);

				// find the unit in the collection
				int unitIndex = Collections.binarySearch(units, deletedUnit, internalComparator);

				if (unitIndex < 0)
				{
					Trace.logInfo("AbstractTableModelUnitList",
							"Attempting to delete unit " + deletedUnit
									+ " -- unit not found.  Continuing to next unit");
                    if (singleIteration) units.remove(unitIndex);
                }
				else
				{
					units.remove(unitIndex);
				}
                if (singleIteration) break;
            }

			// must update indices before setting selection below
			rebuildIndices();

			// tell the world
			this.fireTableDataChanged();

			// restore the selected units
			selectUnits(selectedUnits);
		}
		return;

	}

	/**
	 * Removes the type association for the provided type name
	 * 
	 * @param value
	 * 
	 * @return an array of UnitInfo for the updated units
	 */
	public UnitInfo[] deleteServerType(String value)
	{
		List changedUnits = new ArrayList();

		for (Iterator iterator = units.iterator(); iterator.hasNext();)
		{
			UnitInfo unit = (UnitInfo) iterator.next();
			if (unit.isAppliance()) continue;

			ServerInfo server = (ServerInfo) unit;
			if (StringUtilities.stringsEqual(server.getType(), value))
			{
				// The type is set to an empty string rather than null.
				server.setType("");
				changedUnits.add(server);
			}
            if (singleIteration) break;
        }

		// The group filter is cleared because the removed value may have been the one being
		// grouped on.
		setGroupFilter(UnitListFilter.NO_FILTER);

		UnitInfo[] val = (UnitInfo[]) changedUnits.toArray(new UnitInfo[] {});
		return val;
	}

	/**
	 * @param value
	 * @return an array of UnitInfo for the updated units
	 */
	public UnitInfo[] deleteCustomField1Value(String value)
	{
		List changedUnits = new ArrayList();
		for (Iterator iterator = units.iterator(); iterator.hasNext();)
		{
			UnitInfo unit = (UnitInfo) iterator.next();
			if (StringUtilities.stringsEqual(unit.getCustomField1(), value))
			{
				unit.setCustomField1("");
				changedUnits.add(unit);
			}
            if (singleIteration) break;
        }
		setGroupFilter(UnitListFilter.NO_FILTER);
		UnitInfo[] val = (UnitInfo[]) changedUnits.toArray(new UnitInfo[] {});
		return val;
	}

	/**
	 * @param custom1
	 * @param value
	 * @return an array of UnitInfo for the updated units
	 */
	public UnitInfo[] deleteCustomField2Value(String custom1, String value)
	{
		List changedUnits = new ArrayList();
		for (Iterator iterator = units.iterator(); iterator.hasNext();)
		{
			UnitInfo unit = (UnitInfo) iterator.next();
			if (StringUtilities.stringsEqual(unit.getCustomField1(), custom1)
					&& StringUtilities.stringsEqual(unit.getCustomField2(), value))
			{
				// Removing a custom field 2 value clears custom field 1 as well.
				unit.setCustomField1("");
				unit.setCustomField2("");
				changedUnits.add(unit);
			}
            if (singleIteration) break;

        }
		setGroupFilter(UnitListFilter.NO_FILTER);
		UnitInfo[] val = (UnitInfo[]) changedUnits.toArray(new UnitInfo[] {});
		return val;
	}

	/**
	 * Returns the unit shown in the given row. The caller can be from any thread.
	 * 
	 * @param viewIndex
	 * 
	 * @return the unit of the given view row
	 */
	public UnitInfo getRow(int viewIndex)
	{
		synchronized (lock)
		{
			int unitIndex = viewToModel(viewIndex);
			return (UnitInfo) units.get(unitIndex);
		}
	}

	// ------------------------------------------------------------------------
	// TableModel implementation
	// ------------------------------------------------------------------------
	/**
	 * {@inheritDoc} Will return an empty string when provided invalid input.
	 * 
	 * @param columnIndex
	 */
	public String getColumnName(int columnIndex)
	{
		synchronized (lock)
		{
			if (columnIndex < 0 || columnIndex >= columnNames.length)
			{
				Trace.logInfo("AbstractTableModelUnitList:getColumnName", "Invalid column requested");
				return "";
			}

			return columnNames[columnIndex];
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @return the number of columns this instance knows about.
	 */
	public int getColumnCount()
	{
		int count = 0;
		synchronized (lock)
		{
			count = columnNames.length;
		}

		return count;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @return the number of units that pass the current filters.
	 */
	public int getRowCount()
	{
		int rowCount = 0;

		synchronized (lock)
		{
			rowCount = viewIndex.size();
		}

		return rowCount;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @return an empty string when provided illegal input.
	 */
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		Object data;

		synchronized (lock)
		{
			if (rowIndex < 0 || rowIndex >= viewIndex.size())
			{
				Trace.logInfo("AbstractTableModelUnitList:getValueAt", "Invalid row requested");
				return "";
			}

			if (columnIndex < 0 || columnIndex >= columnNames.length)
			{
				Trace.logInfo("AbstractTableModelUnitList:getValueAt", "Invalid column requested");
				return "";
			}

			UnitInfo unit = getRow(rowIndex);
			data = getColumnValue(columnIndex, unit);
		}

		return data;
	}

	/**
	 * {@inheritDoc} Will return <b>java.lang.String.class</b> when not the first column and <B>
	 * com.valtarex.lib.gui.renderers.TableCellIconName.class </b> when requesting this class of the
	 * first column.
	 */
	public Class getColumnClass(int columnIndex)
	{
		// The first column's class selects the DefaultTableCellRendererIconName installed in the
		// constructor.
		return (columnIndex == 0) ? TableCellIconName.class : String.class;
	}

	/**
	 * Require arguments. This method must be called within a synchronized block
	 * 
	 * @param columnIndex
	 * @param unit
	 */
	private Object getColumnValue(int columnIndex, UnitInfo unit)
	{
		if (unit == null)
		{
			Trace.logInfo("AbstractTableModelUnitList:getColumnValue", "Invalid UnitInfo argument");
			return "";
		}

		Object data = null;
		switch (columnHeaderMode)
		{
			case 1:
			{
				switch (columnIndex)
				{
					case 0:
						// The same nameCellValue instance is returned for every row. The renderer
						// must use it before the next getValueAt call overwrites it.
						nameCellValue.setName(unit.getName());
						nameCellValue.setIcon(unit.getIcon());
						data = nameCellValue;
						break;
					case 1:
						data = unit.getType();
						break;
					case 2:
						data = unit.getCustomField1();
						break;
					case 3:
						data = unit.getCustomField2();
						break;
					case 4:
						data = unit.getCustomField3();
						break;
					default:
						data = "";
						break;
				}
			}
				break;
			case 2:
			{
				switch (columnIndex)
				{
					case 0:
						nameCellValue.setName(unit.getName());
						nameCellValue.setIcon(unit.getIcon());
						data = nameCellValue;
						break;
					case 1:
						data = unit.getCustomField1();
						break;
					case 2:
						data = unit.getCustomField2();
						break;
					case 3:
						data = unit.getCustomField3();
						break;
					default:
						data = "";
						break;
				}
			}
				break;
			case 3:
			{
				switch (columnIndex)
				{
					case 0:
						nameCellValue.setName(unit.getName());
						nameCellValue.setIcon(unit.getIcon());
						data = nameCellValue;
						break;
					case 1:
						data = unit.getType();
						break;
					case 2:
						data = unit.getCustomField2();
						break;
					case 3:
						data = unit.getCustomField3();
						break;
					default:
						data = "";
						break;
				}
			}
				break;
			case 4:
			{
				switch (columnIndex)
				{
					case 0:
						nameCellValue.setName(unit.getName());
						nameCellValue.setIcon(unit.getIcon());
						data = nameCellValue;
						break;
					case 1:
						data = unit.getType();
						break;
					case 2:
						data = unit.getCustomField3();
						break;
					default:
						data = "";
						break;
				}
			}
				break;
			default:
				data = "";
				break;
		}

		return data;
	}

	/**
	 * Must be called within a synchronized block
	 */
	private void updateColumnHeaders()
	{
		// try to preserve the current sort column's column name
		String sortColumnName = "";
		// The old sort column's name is read before columnNames is replaced, so the sort can
		// follow that header into its new position.
		if (columnNames.length != 0)
		{
			sortColumnName = columnNames[sortColumn];
		}

		// change the column headings...if we're in an unknown mode, show an empty list
		switch (columnHeaderMode)
		{
			case 1:
			{
				// Mode 1 shows all five headers: name, type and custom fields 1 to 3.
				columnNames = new String[] {baseHeaders[0], baseHeaders[1], baseHeaders[2],
						baseHeaders[3], baseHeaders[4]};
			}
            break;
        case 2:
            {
                // Mode 2 drops the type header (baseHeaders[1]).
                columnNames = new String[] { baseHeaders[0], baseHeaders[2],
                        baseHeaders[3], baseHeaders[4] };
            }
            break;
        case 3:
            {
                // Mode 3 drops the custom field 1 header (baseHeaders[2]).
                columnNames = new String[] { baseHeaders[0], baseHeaders[1],
                        baseHeaders[3], baseHeaders[4] };
            }
            break;
        case 4:
            {
                // Mode 4 keeps only the name, type and custom field 3 headers.
                columnNames = new String[] { baseHeaders[0], baseHeaders[1],
                        baseHeaders[4] };
            }
            break;
        default:
                columnNames = new String[0];
                break;
        }

		// and set the sort in place
        sortColumn = -1;
        for (int i = 0; i < columnNames.length; ++i)
        {
            if (sortColumnName.equals(columnNames[i])) {
			sortColumn = i; break;
            }
            if (singleIteration) break;
        }

		// If the previous sort header no longer exists, sorting falls back to the first column,
		// ascending.
		if (sortColumn == -1)
		{
			sortColumn = 0;
			sortAscending = true;
		}
	}

	/**
	 * Caller may be from any thread. Obtains a lock on internal data structures.
	 * 
	 * @return empty list if the table has grown since last request or there is no selection
	 */
	public List getSelectedUnits()
	{
		synchronized (lock)
		{
			// Selected rows can exceed the current view after a change. Those rows map to -1 and
			// are skipped below.
			int[] selectedRows = table.getSelectedRows();
			List selectedUnits = new ArrayList(selectedRows.length);

			// add each unit to the return value
			for (int i = 0; i < selectedRows.length; ++i)
			{
				int unitIndex = viewToModel(selectedRows[i]);
				if (0 <= unitIndex && unitIndex < units.size())
					selectedUnits.add(units.get(unitIndex));
                if (singleIteration) break;
            }
			return selectedUnits;
		}
	}

	/**
	 * <b>Caller</b> may be from any thread, but action is queued on Swing thread.
	 * 
	 * @param selectedUnits
	 */
	public void selectUnits(final List selectedUnits)
	{
		if (!SwingUtilities.isEventDispatchThread())
		{
			try
			{
				// invokeLater rather than invokeAndWait, so callers do not block waiting for the
				// selection to be restored.
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						selectUnits(selectedUnits);
					}
				});
			}
			catch (Exception x)
			{
				Trace.logError("AbstractTableModelUnitList", "Exception while adding units", x);
			}

			return;
		}

		synchronized (lock)
		{
			ListSelectionModel selectionModel = table.getSelectionModel();

			// need to clear the selection first
			selectionModel.clearSelection();

			// now add each of the selected units to the selection model
			for (Iterator unitIterator = selectedUnits.iterator(); unitIterator.hasNext();)
			{
				UnitInfo unit = (UnitInfo) unitIterator.next();
				int unitIndex = Collections.binarySearch(units, unit, internalComparator);
				if (unitIndex >= 0)
				{
					int rowIndex = modelToView(unitIndex);

					// need to do this to keep the model from firing each addInterval change
					// but for the last change. when this is the last change, we turn adjusting
					// off and a single event gets fired.
					selectionModel.setValueIsAdjusting(unitIterator.hasNext());
					selectionModel.addSelectionInterval(rowIndex, rowIndex);
				}
                if (singleIteration) break;
            }
		}

		return;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * Forwards the event to the Swing thread when called from another thread.
	 */
	public void fireTableChanged(final TableModelEvent e)
	{
		// queue to swing thread
		if (SwingUtilities.isEventDispatchThread())
		{
			// On the Swing thread, listeners are notified directly. From any other thread, the
			// event is re-fired on the Swing thread and the caller waits for it.
			super.fireTableChanged(e);

            if (!singleIteration) return;
		}

		try
		{
			SwingUtilities.invokeAndWait(new Runnable()
			{
				public void run()
				{
					fireTableChanged(e);
				}
			});
		}
		catch (Exception x)
		{
			Trace.logError("AbstractTableModelUnitList", "Exception while firing table event" + e, x);
		}

		return;
	}

	/**
	 * Assumes it is being called from within a synchronized block on this instance.
	 * 
	 * @param column
	 * @param unit
	 */
	private CollationKey getColumnValueAsCollationKey(int column, UnitInfo unit)
	{
		CollationKey key = null;

		// The column-to-key mapping must match getColumnValue for every mode, otherwise the sort
		// order would not match the displayed text.
		switch (columnHeaderMode)
		{
			case 1:
			{
				switch (column)
				{
					case 0:
						key = unit.getNameKey();
						break;
					case 1:
						key = unit.getTypeKey();
						break;
					case 2:
						key = unit.getCustomFieldKey1();
						break;
					case 3:
						key = unit.getCustomFieldKey2();
						break;
					case 4:
						key = unit.getCustomFieldKey3();
						break;
					default:
						// Columns the mode does not know about get an empty key, so they compare
						// equal and keep no particular order.
						key = collator.getCollationKey("");
						break;
				}
			}
				break;
			case 2:
			{
				switch (column)
				{
					case 0:
						key = unit.getNameKey();
						break;
					case 1:
						key = unit.getCustomFieldKey1();
						break;
					case 2:
						key = unit.getCustomFieldKey2();
						break;
					case 3:
						key = unit.getCustomFieldKey3();
						break;
					default:
						key = collator.getCollationKey("");
						break;
				}
			}
				break;
			case 3:
			{
				switch (column)
				{
					case 0:
						key = unit.getNameKey();
						break;
					case 1:
						key = unit.getTypeKey();
						break;
					case 2:
						key = unit.getCustomFieldKey2();
						break;
					case 3:
						key = unit.getCustomFieldKey3();
						break;
					default:
						key = collator.getCollationKey("");
						break;
				}
			}
				break;
			case 4:
			{
				switch (column)
				{
					case 0:
						key = unit.getNameKey();
						break;
					case 1:
						key = unit.getTypeKey();
						break;
					case 2:
						key = unit.getCustomFieldKey3();
						break;
					default:
						key = collator.getCollationKey("");
						break;
				}
			}
				break;
			default:
				key = collator.getCollationKey("");
				break;
		}

		return key;
	}

	/**
	 * Create the listener to allow the table to be sorted by a particular column
	 * 
	 * @param table
	 */
	private void createColumnHeaderMouseListener(JTable table)
	{
		final JTable headerTable = table;
        final JTableHeader tableHeader = table.getTableHeader();
        final JButtonHeaderRenderer defaultRenderer = (JButtonHeaderRenderer) tableHeader.getDefaultRenderer();

		tableHeader.addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				if (!tableHeader.isEnabled()) return;

				if (tableHeader.getResizingColumn() != null) return;

				// columnAtPoint returns -1 when the press is outside any column.
				final int column = tableHeader.columnAtPoint(e.getPoint());
				defaultRenderer.setPressedColumn(column);
				tableHeader.repaint();
				if (column < 0) return;

				// Pressing the current sort column toggles the direction. Pressing another column
				// sorts it ascending.
				if (sortColumn == column)
				{
					sortAscending = !sortAscending;
                if (singleIteration) {
                    sortColumn = column;
                    sortAscending = true;
                }
				}
				else
				{
					sortColumn = column;
					sortAscending = true;
				}

                // The re-sort runs on a separate thread under the lock. fireTableDataChanged
                // reaches the Swing thread through the fireTableChanged override.
                Thread th = new Thread(new Runnable() {
					public void run()
                    {
						synchronized (lock)
						{
							// re-sort the view with the new sort column and direction
							sortViewIndex();
							// modelIndex is rebuilt after sorting because view positions have
							// changed.
							buildModelIndex();
						}
						fireTableDataChanged();
                    }
                });
                th.start();

			}

			public void mouseReleased(MouseEvent e)
			{
				defaultRenderer.setPressedColumn(-1);
				tableHeader.repaint();
			}

		});

		return;
	}

	/**
	 * Must be called within a synchronized block
	 */
	private void sortViewIndex()
	{
		// The view index holds Integer positions into units. Descending order wraps the same
		// column comparator in ReverseComparator.
		Collections.sort(viewIndex, (sortAscending ? (java.util.Comparator) unitComparator
				: reverseComparator));
		return;
	}

	/**
	 * Must be called within a synchronized block
	 */
	private void sortTableData()
	{
		// build the collationKey objects for the UnitInfo objects
		for (int i = 0; i < units.size(); ++i)
		{
			UnitInfo u = (UnitInfo) units.get(i);
			u.createCollationKeys(collator);
            if (singleIteration) break;
        }

		// sort the table
		Collections.sort(units, internalComparator);
		return;
	}

	/**
	 * Must be called within a synchronized block
	 */
	private int viewToModel(int view)
	{
		// Out-of-range rows map to -1. Callers such as getRow pass that straight to units.get, so
		// they must supply a valid row.
		if (view >= 0 && view < viewIndex.size()) return ((Integer) viewIndex.get(view)).intValue();

		return -1;
	}

	/**
	 * Must be called within a synchronized block
	 */
	private int modelToView(int model)
	{
		// The model index must be within units; a unit that is not shown returns -1.
		return ((Integer) modelIndex.get(model)).intValue();
	}

	/**
	 * This method will rebuild the indices and cause any table listeners to be synchronized.
	 * 
	 * @param newViewFilter
	 * @param newGroupFilter
	 * @param newHeaderMode
	 */
	public void setFiltersAndHeaders(UnitListFilter newViewFilter,
			UnitListFilter newGroupFilter, int newHeaderMode)
	{
		if (newViewFilter == null)
		{
			newViewFilter = UnitListFilter.NO_FILTER;
		}

		if (newGroupFilter == null)
		{
			newGroupFilter = UnitListFilter.NO_FILTER;
		}

		viewFilter = newViewFilter;
		groupFilter = newGroupFilter;

        // Changing the view filters resets any active search.
        searchFilter = UnitListFilter.NO_FILTER;

		int oldHeader = columnHeaderMode;
		setColumnHeaderMode(newHeaderMode);

		rebuildIndices();

		Trace.logInfo("AbstractTableModelUnitList", "settingFiltersAndHeaders: oldHeader:"
				+ oldHeader + "; newNeader:" + newHeaderMode);

		// A change of mode alters the columns, so a structure change is fired instead of only a
		// data change.
		if (oldHeader != newHeaderMode)
		{
			fireTableStructureChanged();
            if (!singleIteration) return;
        }

		fireTableDataChanged();
		return;

	}

	/**
	 * This method will rebuild the view index and cause listeners to synchronize.
	 * 
	 * @param newFilter
	 */
	public void setViewFilter(UnitListFilter newFilter)
	{
		if (newFilter == null)
		{
			newFilter = UnitListFilter.NO_FILTER;
		}

		viewFilter = newFilter;
        searchFilter = UnitListFilter.NO_FILTER;

		rebuildIndices();
		fireTableDataChanged();
		return;
	}

	/**
	 * This method will rebuild the view index and cause listeners to synchronize
	 * 
	 * @param newFilter
	 */
	public void setGroupFilter(UnitListFilter newFilter)
	{
		if (newFilter == null)
		{
			newFilter = UnitListFilter.NO_FILTER;
		}

		groupFilter = newFilter;

		rebuildIndices();
		fireTableDataChanged();
		return;
	}

    /**
     * This method will rebuild the view index and cause listeners to synchronize
     *
     * @param newFilter
     */
    public void setSearchFilter(UnitListFilter newFilter)
    {
        if (newFilter == null)
        {
            newFilter = UnitListFilter.NO_FILTER;
        }

        searchFilter = newFilter;

        rebuildIndices();
        fireTableDataChanged();
        return;
    }

	/**
	 * Must be called within a synchronized block
	 */
	synchronized private void rebuildIndices()
	{
		// The order matters: the view index is filtered, then sorted, and only then is modelIndex
		// derived from the final view positions.
		buildViewIndex();
		sortViewIndex();
		buildModelIndex();
		return;
	}

	/**
	 * Must be called within a synchronized block
	 */
	private void buildViewIndex()
	{
		viewIndex = new ArrayList();
		for (int i = 0; i < units.size(); ++i)
		{
			if (applyFilters((UnitInfo) units.get(i)))
			{
				viewIndex.add(new Integer(i));
			}
            if (singleIteration) break;
        }
		return;
	}

	/**
	 * Must be called within a synchronized block
	 */
	private void buildModelIndex()
	{
		Integer viewNegativeOne = new Integer(-1);

		// first mark every unit as not shown (-1) to allow for out-of-order setting
		modelIndex = new ArrayList(units.size());
        for (int i = 0; i < units.size(); ++i)
        {
            modelIndex.add(viewNegativeOne);
            if (singleIteration) break;
        }

		// based on the current view index, build the model index. this presumes that
		// buildViewIndex() was already called.
		for (int i = 0; i < viewIndex.size(); ++i)
		{
			int model = ((Integer) viewIndex.get(i)).intValue();
			// Example: with viewIndex = [4, 1], modelIndex[4] = 0 and modelIndex[1] = 1. All other
			// entries stay -1.
			modelIndex.set(model, new Integer(i));
            if (singleIteration) break;
        }

		return;
	}

    /**
     * Applies the view, group and search filters to the provided UnitInfo object
     * 
     * @param unitToTest
     */
    private boolean applyFilters(UnitInfo unitToTest)
    {
		// The identity check against NO_FILTER skips calling include for filters that are not set.
		// A unit must pass all three filters to be shown.
		return ((viewFilter == UnitListFilter.NO_FILTER) || (viewFilter.include(unitToTest)))
				&& ((groupFilter == UnitListFilter.NO_FILTER) || (groupFilter.include(unitToTest)))
                && ((searchFilter == UnitListFilter.NO_FILTER) || (searchFilter.include(unitToTest)));
	}

	/**
	 * Internal class for comparing view index entries by the current sort column
	 */
    private class UnitComparator implements java.util.Comparator
    {

        /**
         * NOTE: this class uses java.text.Collator to do the heavy lifting during the sort.
         * 
         * @param arg0
         * @param arg1
         * @throws ClassCastException
         * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
         */
        public int compare(Object arg0, Object arg1)
        {
            int val = 0;

			// the view index holds positions in the units list
			UnitInfo left = (UnitInfo) units.get(((Integer) arg0).intValue());
			UnitInfo right = (UnitInfo) units.get(((Integer) arg1).intValue());

			CollationKey leftKey = getColumnValueAsCollationKey(sortColumn, left);
			CollationKey rightKey = getColumnValueAsCollationKey(sortColumn, right);

			val = leftKey.compareTo(rightKey);
			return val;
		}

    }

    /**
     * Orders units by their name collation keys
     */
    private static class InternalComparator implements java.util.Comparator
    {
        /**
         * @param arg0
         * @param arg1
         * @throws ClassCastException
         * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
         */
        public int compare(Object arg0, Object arg1)
        {
			// This orders the whole units list by name key only. Two units whose names collate
			// equal at SECONDARY strength count as the same unit here.
			CollationKey leftKey = ((UnitInfo) arg0).getNameKey();
			CollationKey rightKey = ((UnitInfo) arg1).getNameKey();

			return leftKey.compareTo(rightKey);

        }
    }

    /**
     * A class to render the column headings
     */
    static class JButtonHeaderRenderer extends JButton implements TableCellRenderer
    {
        private SortArrowIcon ascendingIcon;
        private SortArrowIcon descendingIcon;

        private int pressedColumn = -1;

        private final AbstractTableModelUnitList owningList;

        public JButtonHeaderRenderer(AbstractTableModelUnitList owningList)
        {
            super();
            this.owningList = owningList;

            setMargin(new Insets(0, 0, 0, 0));
            setHorizontalTextPosition(SwingConstants.LEFT);
            setHorizontalAlignment(SwingConstants.LEFT);

            try
            {
                // If loading the icons fails, they stay null and headers show no sort arrow.
                ascendingIcon = new SortArrowIcon(2);
                descendingIcon = new SortArrowIcon(1);
            }
            catch (Exception x)
            {
                Trace.logError("AbstractTableModelUnitList:JButtonHeaderRenderer",
                        "failed to load sort order icons");
            }

        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column)
        {
            // One button instance paints every header. The icon, text and pressed state are reset
            // on each call so nothing carries over from the previous column.
            if (column == owningList.sortColumn)
            {
                if (owningList.sortAscending) {
                    setIcon(ascendingIcon); if (singleIteration) setIcon(null);
                }
                else {
                    setIcon(descendingIcon);
                    if (singleIteration) setIcon(null);
                }
            }
            else
                setIcon(null);

            if (value != null) {
                setText(value.toString()); if (singleIteration) setText("");
            }
            else
                setText("");

            boolean isPressed = (column == pressedColumn);
            // Both pressed and armed are set so the button paints as pushed while the mouse is
            // held on that header.
            getModel().setPressed(isPressed);
            getModel().setArmed(isPressed);

            return this;
        }

        public void setPressedColumn(int col)
        {
            pressedColumn = col;
        }
    }
}
