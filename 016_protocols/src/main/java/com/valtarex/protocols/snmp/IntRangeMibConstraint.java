/*
 * Accepts an int given as text or as a Number when it falls within an inclusive low..high range;
 * equality and hash code depend only on the two ends.
 */
package com.valtarex.protocols.snmp;

public class IntRangeMibConstraint implements MibConstraint
 {
   public IntRangeMibConstraint(int nLowEnd,int nHighEnd)
    {
	 m_nLowEnd = nLowEnd;
	 m_nHighEnd = nHighEnd;
    }

   public int getLow()
    {
	 return m_nLowEnd;
    }

   public int getHigh()
    {
	 return m_nHighEnd;
    }

   public boolean isValid(Object value)
    {
	  if ( value instanceof String )
	   {
       try
        {
	     // Text that is not a plain int, such as "3.5" or "", ends in the catch and is rejected.
	     int nVal = Integer.parseInt((String)value);

         // Both ends are inclusive: for 1..10, "10" passes and "11" fails.
         return ( nVal >= m_nLowEnd && nVal <= m_nHighEnd );
        }
       catch (NumberFormatException unused)
        {
         return false;
        }
     }
    else if (value instanceof Number)
     {
      // intValue truncates, so 10.7 passes in 1..10, while a Long outside the int range wraps
      // before the check.
      return ((Number)value).intValue() >= m_nLowEnd && ((Number)value).intValue() <= m_nHighEnd;
     }
    else
      return false;
    }

   public int hashCode() 
    {
	 return m_nLowEnd + m_nHighEnd;
    }

   public boolean equals(Object o)
    {
	 return o instanceof IntRangeMibConstraint && ((IntRangeMibConstraint)o).m_nLowEnd == m_nLowEnd && ((IntRangeMibConstraint)o).m_nHighEnd == m_nHighEnd;
    }

   private int m_nLowEnd;
   private int m_nHighEnd;
 }
