/*
 * Exception holding a rejected enumeration value; getMessage prints a fixed text, then the value
 * on a new line, where null prints as "null".
 */
package com.valtarex.protocols.snmp;

public class ExceptionBadEnumValue extends Exception
 {
   public ExceptionBadEnumValue(String szEnumValue)
    {
      m_szEnumValue = szEnumValue;
    }

   public String getMessage()
    {
      StringBuffer sb = new StringBuffer();
      sb.append(m_szErrMsg);
      sb.append("\nThe enum value was: ");
      sb.append(m_szEnumValue);
      return sb.toString();
    }

   String m_szEnumValue;
   private static final String m_szErrMsg = "Invalid Enumeration value";
 }
