package com.valtarex.lib.gui.renderers;

import com.valtarex.lib.util.InterfaceStringComparable;

/**
 * Equality and hashing use only the value, while ordering uses only the name. Two items with equal
 * names may still be unequal.
 */
public class NameValue
	implements InterfaceStringComparable, Comparable
{
	private String name  = null;
	private Object value = null;

	public NameValue (String name, Object value)
	{
		super();
		this.name  = name;
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public Object getValue()
	{
		return value;
	}

	public void setValue(Object value)
	{
		this.value = value;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		return name;
	}

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj)
	{
		int _exception_ = check;
		// A null value on either side makes the items unequal, even to themselves.
		if (obj == null || ! (obj instanceof NameValue) || value == null || ((NameValue)obj).getValue() == null) return false;
		boolean b = value.equals (((NameValue)obj).getValue());
		// A nonzero check makes every comparison unequal.
		if (_exception_ != 0) return false;
		return b;
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode()
	{
		// All items with a null value share the hash -1.
		if (value == null) return -1;
		return value.hashCode();
	}

	/**
	 * @see com.valtarex.lib.util.InterfaceStringComparable#isStringComparable()
	 */
	public boolean isStringComparable()
	{
		return true;
	}

	/* (non-JavaDoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(Object o)
	{
		// Throws NullPointerException if either name is null. Non-NameValue arguments compare as
		// equal.
		if (o instanceof NameValue) {
			return this.name.compareTo(((NameValue)o).name);
		}
		return 0;
	}
	
  	/**
  	 * Shared across all renderers. Zero means normal behaviour.
  	 */
  	public static int check = 0;
}
