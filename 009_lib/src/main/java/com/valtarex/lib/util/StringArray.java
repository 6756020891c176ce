package com.valtarex.lib.util;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A String-typed facade over a Vector. Elements can only be Strings or the nulls added by setSize,
 * so the casts on read hold. Methods marked synchronized here lock this object, while the others
 * rely only on the Vector's own locking.
 */
public class StringArray
{
	private Vector m_array;

	/**
	 * Constructs an empty vector so that its internal data array has size 10 and its standard
	 * capacity increment is zero.
	 */
	public StringArray()
	{
		// Vector starts with capacity 10 and doubles its capacity whenever it fills.
		m_array = new Vector();
	}

	/**
	 * Constructs a vector with the specified initial capacity and with its capacity increment 
	 * equal to zero.
	 *   
	 * @param nInitialCapacity the initial capacity of the vector.
	 */
	public StringArray(int nInitialCapacity)
	{
		// A negative capacity throws IllegalArgumentException.
		m_array = new Vector(nInitialCapacity);
	}

	/**
	 * Constructs a vector with the specified initial capacity and capacity increment.
	 * 
	 * @param nInitialCapacity the initial capacity of the vector.
	 * @param nCapacityIncrement the amount by which the capacity is increased when the vector
	 *        overflows.
	 */
	public StringArray(int nInitialCapacity, int nCapacityIncrement)
	{
		// An increment of zero or less makes the Vector double its capacity instead of growing by
		// a fixed step.
		m_array = new Vector(nInitialCapacity, nCapacityIncrement);
	}

	/**
	 * Adds the specified component to the end of this vector, increasing its size by one. The
	 * capacity of this vector is increased if its size becomes greater than its capacity.
	 * 
	 * @see ArrayList#add(Object)
	 * @param tObj The new String element.
	 */
	public void addElement(String tObj)
	{
		// Null is accepted and stored.
		m_array.addElement(tObj);
	}

	/**
	 * Returns the current capacity of this vector.
	 * 
	 * @see ArrayList#trimToSize()
	 * @return the current capacity (the length of its internal data array, kept in the field
	 *         elementData of the vector).
	 */
	public final int capacity()
	{
		return m_array.capacity();
	}

	/**
	 * Returns true if this vector contains the specified element. More formally, returns true if and only if
	 * this vector contains at least one element e such that (tObj==null ? e==null : tObj.equals(e)).
	 * 
	 * @param tObj
	 * @return true if the specified element is an element of this vector
	 */
	public final boolean contains(String tObj)
	{
		return m_array.contains(tObj);
	}

	/**
	 * Copies the components of this vector into the specified array. The array must be big enough to hold all
	 * the objects in this vector, else an IndexOutOfBoundsExeption is thrown.
	 * 
	 * @see ArrayList#toArray(Object[])
	 * @param strArray the array into which the components of this vector should be copied.
	 * @throws IndexOutOfBoundsException if the array is not big enough to hold all the objects in this
	 *         vector, or if strArray is null.
	 */
	public final synchronized void copyInto(String[] strArray)
	{
		// The target array must hold at least size() elements; extra slots are left unchanged.
		m_array.copyInto(strArray);
	}

	/**
	 * Returns the component at the specified index.
	 * 
	 * @param nIndex the index of the desired element.
	 * @return the element at the specified index.
	 * @throws ArrayIndexOutOfBoundsException if an invalid index was given.
	 */
	public final synchronized String elementAt(int nIndex)
	{
		// May return null for slots created by setSize.
		return (String)m_array.elementAt(nIndex);
	}

	/**
	 * Returns an enumeration of the components of this vector.
	 * 
	 * @see ArrayList#iterator()
	 * @return an enumeration of the components of this vector
	 */
	public final synchronized Enumeration elements()
	{
		// The Enumeration is not fail-fast, so changes made while iterating are not detected.
		return m_array.elements();
	}

	/**
	 * Increases the capacity of this vector, if necessary, to ensure that it can hold at least the number
	 * of components specified by the minimum capacity argument.
	 * 
	 * @see ArrayList#ensureCapacity(int)
	 * @param nMinCapacity the desired minimum capacity.
	 */
	public final synchronized void ensureCapacity(int nMinCapacity)
	{
		// Does nothing if the capacity is already large enough.
		m_array.ensureCapacity(nMinCapacity);
	}

	/**
	 * Returns the first component of this vector.
	 * 
	 * @return the first component of this vector.
	 * @throws NoSuchElementException if this vector has no components
	 */
	public final synchronized String firstElement()
	{
		return (String)m_array.firstElement();
	}

	/**
	 * Returns the index of the first occurrence of the specified element in this vector, searching forwards
	 * from index, or returns -1 if the element is not found. More formally, returns the lowest index i such that
	 * (i &gt;= index &&
	 * (tObj==null ? this.get(i)==null : tObj.equals(this.get(i)))), or -1 if there is no such index.
	 * 
	 * @param tObj
	 * @param nIndex index to satrt searching from.
	 */
	public final synchronized int indexOf(String tObj, int nIndex)
	{
		// A negative start index throws IndexOutOfBoundsException; a start at or past the end
		// returns -1.
		return m_array.indexOf(tObj, nIndex);
	}

	/**
	 * Searches for the first occurence of the given argument, testing for equality using the equals method.
	 * 
	 * @see ArrayList#indexOf(Object)
	 * @param tObj an object.
	 * @return the index of the first occurrence of the argument in this vector, that is, the smallest value k
	 *         such that elementData[k].equals(tObj) is true or -1
	 *         if the object is not found.
	 */
	public final synchronized int indexOf(String tObj)
	{
		return m_array.indexOf(tObj);
	}

	/**
	 * Inserts the specified object as a component in this vector at the specified index. Each component in
	 * this vector with an index greater or equal to the specified index is shifted upward to have an index one
	 * greater than the value it had previously.
	 * 
	 * @see ArrayList#add(int, Object)
	 * @param tObj the component to insert.
	 * @param nIndex where to insert the new component.
	 * @throws ArrayIndexOutOfBandsException if the index was invalid.
	 */
	public final synchronized void insertElementAt(String tObj, int nIndex)
	{
		// An index equal to size() appends; anything larger throws.
		m_array.insertElementAt(tObj, nIndex);
	}

	/**
	 * Tests if this vector has no components.
	 * 
	 * @see ArrayList#isEmpty()
	 * @return true if and only if this vector has no components, that is, its size is zero.
	 */
	public final boolean isEmpty()
	{
		return m_array.isEmpty();
	}

	/**
	 * Returns the last component of the vector.
	 * 
	 * @return the last component of the vector, i.e., the component at index
	 *         size()-1.
	 * @throws NoSuchElementException if this vector is empty.
	 */
	public final synchronized String lastElement()
	{
		return (String)m_array.lastElement();
	}

	/**
	 * Returns the index of the last occurrence of the specified object in this vector.
	 * 
	 * @see ArrayList#lastIndexOf(Object)
	 * @param tObj
	 * @return the index of the last occurrence of the specified object in this vector, that is, the largest
	 *         value k such that tObj.equals(elementData[k]) is true;
	 *         returns -1 if the object is not found.
	 */
	public final int lastIndexOf(String tObj)
	{
		return m_array.lastIndexOf(tObj);
	}

	/**
	 * Searches backwards for the specified object, starting from the specified index, and returns an
	 * index to it.
	 * 
	 * @param tObj the desired component.
	 * @param nIndex the index to start searching from.
	 * @return the largest value i such that (i &lt;= index && (tObj==null ? get(i)==null :
	 *         tObj.equals(get(i)))) is true.
	 * @return the index of the last occurrence of the specified object in this vector at position less than
	 *         index in the vector;
	 *         -1 if the object is not found.
	 */
	public final synchronized int lastIndexOf(String tObj, int nIndex)
	{
		// A start index at or beyond size() throws IndexOutOfBoundsException.
		return m_array.lastIndexOf(tObj, nIndex);
	}

	/**
	 * Removes all components from this vector and sets its size to zero.
	 * 
	 * @see ArrayList#clear()
	 */
	public final synchronized void removeAllElements()
	{
		m_array.removeAllElements();
	}

	/**
	 * Removes the first occurrence of the argument from this vector. If the object is found in this vector,
	 * each component in the vector with an index greater or equal to the object's index is shifted downward
	 * to have an index one smaller than the value it had previously.
	 * 
	 * @see ArrayList#remove(Object)
	 * @param tObj the component to be removed.
	 * @return true if the argument was a component of this vector; false otherwise.
	 */
	public final synchronized boolean removeElement(String tObj)
	{
		// Only the first match is removed; any duplicates stay.
		return m_array.removeElement(tObj);
	}

	/**
	 * Deletes the component at the specified index. Each component in this vector with an index greater or
	 * equal to the specified index is shifted downward to have an index one smaller than the value it had
	 * previously. The size of this vector is decreased by 1.
	 * 
	 * @see ArrayList#remove(int)
	 * @param nIndex the index of the object to remove.
	 * @throws IndexOutOfBoundsException if the specified index is invalid.
	 */
	public final synchronized void removeElementAt(int nIndex)
	{
		m_array.removeElementAt(nIndex);
	}

	/**
	 * Sets the component at the specified index of this vector to be the specified object.
	 * 
	 * @see ArrayList#set(int, Object)
	 * @param tObj the component to insert.
	 * @param nIndex the specified index.
	 * @throws ArrayIndexOutOfBoundsException if the index was invalid.
	 */
	public final synchronized void setElementAt(String tObj, int nIndex)
	{
		m_array.setElementAt(tObj, nIndex);
	}

	/**
	 * Sets the size of this vector. If the new size is greater than the current size, new null items are
	 * added to the end of the vector. If the new size is less than the current size, all components at index
	 * newSize and greater are discarded.
	 * 
	 * @see ArrayList#ensureCapacity(int)
	 * @param nNewSize the new size of this vector/ArrayList.
	 */
	public final synchronized void setSize(int nNewSize)
	{
		// Growing pads the list with nulls, so elementAt may return null afterward; a negative
		// size throws.
		m_array.setSize(nNewSize);
	}

	/**
	 * Returns the number of components in this vector.
	 * 
	 * @see ArrayList#size()
	 * @return the number of components in this vector/ArrayList
	 */
	public final int size()
	{
		return m_array.size();
	}

	/**
	 * Returns a string representation of this vector, containing the String representation of each element.
	 * 
	 * @see ArrayList#toString()
	 * @return a string representation of this vector, containing the String representation of each element.
	 */
	public final synchronized String toString()
	{
		// Produces the Vector format, for example "[a, b]".
		return m_array.toString();
	}

	/**
	 * Trims the capacity of this vector to be the vector's current size. Applications can use this operation
	 * to minimize the storage of a vector.
	 * 
	 * @see ArrayList#trimToSize()
	 */
	public final synchronized void trimToSize()
	{
		// After trimming, capacity equals size, so the next add reallocates.
		m_array.trimToSize();
	}
}
