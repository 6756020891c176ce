package com.valtarex.lib.gui.renderers;

/**
 * List or table item holding a label and a checked state. Its toString gives the label shown by
 * the checkbox renderers.
 */
public class CheckableItem
{
	private String  text; 
	private boolean selected;
	
	public CheckableItem (String text)
	{
		this(text, false);
	}
	
	public CheckableItem (String text, boolean selected)
	{
		super();
		this.text     = text;
		this.selected = selected;
	}
	
	public void setSelected (boolean b)
	{
		selected = b;
	}
	
	public boolean isSelected()
	{
		return selected;
	}
	
	public String toString()
	{
		return text;
	}
}
