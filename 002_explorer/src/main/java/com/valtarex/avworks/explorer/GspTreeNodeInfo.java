package com.valtarex.avworks.explorer;

import java.util.HashMap;

/**
 * User object of a group tree node: its type (1 to 14, see ExplorerTreeViewCreator), the name
 * shown in the tree and named values such as "FOLDER ID" or "Custom Field 1 Value".
 */
public class GspTreeNodeInfo
{
	private int type;
	private String name;
	private HashMap values = new HashMap();

	public GspTreeNodeInfo(int type, String name)
	{
		this.type = type;
		this.name = name;
	}

	public int getType()
	{
		return type;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public Object getValue(String key)
	{
		return values.get(key);
	}

	public void putValue(String key, String value)
	{
		values.put(key, value);
	}

	/**
	 * The tree renderer shows the node by this text.
	 */
	public String toString()
	{
		return name;
	}
}
