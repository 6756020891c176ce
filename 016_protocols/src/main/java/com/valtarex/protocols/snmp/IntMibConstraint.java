/*
 * Accepts a value only when it matches one fixed int, given either as its exact decimal text or as
 * a Number.
 */
package com.valtarex.protocols.snmp;

public class IntMibConstraint implements MibConstraint
 {
   public IntMibConstraint(int nValue)
    {
	  m_nValue = nValue;
    }

   public int getValue()
    {
	  return m_nValue;
    }

   public boolean isValid(Object value)
    {
	  // The value may be given as a String or as a Number

      if ( value instanceof String ) 
	   {
        // The match is on exact text, so "05" or " 5" does not match 5.
        return value.equals(""+m_nValue);

	   }
      else if (value instanceof Number)
	   {
        // intValue truncates, so 5.9 matches 5.
        return ((Number)value).intValue() == m_nValue;
	   }
	  else
	   {
        return false;
	   }
    }

   public int hashCode()
    {
	  return m_nValue;
    }

   public boolean equals(Object o)
    {
	  return o instanceof IntMibConstraint && ((IntMibConstraint)o).m_nValue == m_nValue;
    }

   private int m_nValue;
 }
