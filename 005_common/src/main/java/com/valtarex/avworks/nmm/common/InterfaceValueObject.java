package com.valtarex.avworks.nmm.common;

/**
 * A value read from (or to be written to) an appliance, with the name it is known by.
 */
public interface InterfaceValueObject
{
	/**
	 * @return the name of the value, for SNMP values the MIB name with its instance
	 */
	String getName();

	/**
	 * @return the value: an Integer, Long, String, or a NameValue (label, Integer) for an
	 *         enumerated value
	 */
	Object getValue();

	/**
	 * Replaces the value, e.g. before the object is written back to the appliance.
	 */
	void setValue(Object value);

	/**
	 * @return the value as text
	 */
	String getString();

	/**
	 * @return the value as a number, or null if it is not a number
	 */
	Integer getInteger();

	/**
	 * @return the value as bytes (an octet string as it was sent), or null
	 */
	byte[] getByteArray();

	String toString();
}
