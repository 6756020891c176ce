package com.valtarex.lib.util;

import java.util.Comparator;

/**
 * Given another Comparator, switches parameters around before passing to the 
 * encapsulated comparator.
 */
public class ReverseComparator implements Comparator
{
	private Comparator delegate;

	/**
	 * Constructs a ReverseComparator to switch parameters around when looking up in delegate.
	 * 
	 * @param delegate Comparator to be used when looking for order.
	 */
	public ReverseComparator(Comparator delegate)
	{
		// The assertion is checked only when assertions are enabled; otherwise a null delegate
		// fails at the first compare.
		assert delegate != null;
		this.delegate = delegate;
	}

	/**
	 * Compares the comparable arguments... order is reversed from their natural order.
	 * 
	 * @param o1
	 * @param o2
	 * @return the appropriate comparator result.
	 * @exception ClassCastException if the arguments do not support a reverse comarison.
	 * @see Comparator#compare(Object, Object)
	 */
	public int compare(Object o1, Object o2)
	{
		// Swapping the arguments reverses the order: if the delegate ranks 1 before 2, this ranks
		// 2 before 1.
		return delegate.compare(o2, o1);
	}
}
