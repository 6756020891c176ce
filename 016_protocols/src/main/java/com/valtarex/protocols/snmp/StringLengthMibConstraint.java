/*
 * Holds an inclusive minimum and maximum length and accepts only String values whose length lies
 * between them, so null and non-String values fail. Equal bounds, which MibbleLoader produces for
 * a single SIZE value, require an exact length.
 */
package com.valtarex.protocols.snmp;

public class StringLengthMibConstraint
	implements
		MibConstraint
{
	private int m_nMinLength;
	private int m_nMaxLength;

	public StringLengthMibConstraint(int nMinLength, int nMaxLength)
	{
		m_nMinLength = nMinLength;
		m_nMaxLength = nMaxLength;
	}

	public int getMinLength()
	{
		return m_nMinLength;
	}

	public int getMaxLength()
	{
		return m_nMaxLength;
	}

	public boolean isValid(Object value)
	{
		return value instanceof String
			&& ((String) value).length() >= getMinLength()
			&& ((String) value).length() <= getMaxLength();
	}

	/**
	 * Constraints that are equal share min and max, so their sums match; for example (0, 255)
	 * hashes to 255.
	 */
	public int hashCode()
	{
		return m_nMinLength + m_nMaxLength;
	}

	public boolean equals(Object o)
	{
		return o instanceof StringLengthMibConstraint
			&& ((StringLengthMibConstraint) o).m_nMinLength == m_nMinLength
			&& ((StringLengthMibConstraint) o).m_nMaxLength == m_nMaxLength;
	}
}
