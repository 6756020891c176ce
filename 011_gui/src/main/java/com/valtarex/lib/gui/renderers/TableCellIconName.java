package com.valtarex.lib.gui.renderers;

import com.valtarex.lib.debug.Trace;

/**
 * Cell value ordered by name followed directly by icon. For example, "ab" with "c" and "a" with
 * "bc" both give "abc" and compare equal.
 */
public class TableCellIconName
    implements Comparable
{
	private String  name = "";
	private String  icon = "";
	
	public TableCellIconName()
	{
		super();
	}

	public TableCellIconName(String name, String icon)
	{
		super();
		this.name = name;
		this.icon = icon;
	}

	public String getName()
	{
		return name;
	}

	public String getIcon()
	{
		return icon;
	}

	public void setName (String string)
	{
		name = string;
	}

	public void setIcon (String string)
	{
		icon = string;
	}

	public String toString()
	{
		return new StringBuffer().append (getName()).append (getIcon()).toString();
	}

	public int compareTo (Object object)
	{
		// Other types are logged and reported as equal rather than throwing.
		if (object instanceof TableCellIconName == false) {
			Trace.logError ("TableCellIconName: ", "Non-compatible type used in comparison");
			return 0;
		}
		if (object == this) return 0;
		return toString().compareTo (object.toString());
	}
}
