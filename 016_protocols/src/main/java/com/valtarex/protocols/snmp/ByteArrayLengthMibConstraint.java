/*
 * Checks a byte array's length against an inclusive minimum and maximum set at construction;
 * equality and hash code depend only on those two bounds.
 */
package com.valtarex.protocols.snmp;

public class ByteArrayLengthMibConstraint implements MibConstraint
 {
   public ByteArrayLengthMibConstraint(int nMinLength,int nMaxLength)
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
	  // its length should be with in the range
      byte [] abyVal = (byte[])value;
	  // A value that is not a byte[] fails the cast with ClassCastException. For bounds 1..4, a
	  // length of 4 passes and a length of 5 fails.
	  return ( abyVal.length >= getMinLength() && abyVal.length <= getMaxLength() );
    }

   public int hashCode()
    {
	  // The sum keeps equal constraints on equal hashes, though 1..4 and 2..3 also share 5.
	  return m_nMinLength + m_nMaxLength;
    }

   public boolean equals(Object o)
    {
	  return o instanceof ByteArrayLengthMibConstraint && ((ByteArrayLengthMibConstraint)o).m_nMinLength == m_nMinLength && ((ByteArrayLengthMibConstraint)o).m_nMaxLength == m_nMaxLength;
    }

   private int m_nMinLength;
   private int m_nMaxLength;
 }
