package com.valtarex.lib.gui.renderers;

/**
 * Holds an icon resource path, a display name and an arbitrary value. None of them are checked for
 * null.
 */
public class IconNameValue
{
	private String icon     = null;
	private String name     = null;
	private Object value    = null;
	
	public IconNameValue(String icon, String name, Object value)
	{
		super();
		this.icon = icon;
		this.name = name;
		this.value= value;
	}
	
	public String getIcon()
	{
		return icon;
	}
	
	public String getName()
	{
		return name;
	}
	
	public Object getValue()
	{
		return value;
	}

}
