package com.valtarex.protocols.snmp;

//! Class ExceptionVarBindInvalidFormat...
/*! This Class used for overriding exception
 */
public class ExceptionVarBindInvalidFormat extends Exception
 {
   //! Constructor as exception object.
   /*! @param(nFormat) code to specify format of a variable binding
    */
   public ExceptionVarBindInvalidFormat(int nFormat)
    {
            // The format code is kept as an int and printed in decimal by getMessage.
            m_nFormat = nFormat;
    }

   //! Overriding funtion to return exception message.
   public String getMessage()
    {
            StringBuffer szBuffer = new StringBuffer();
            szBuffer.append(m_szErrMsg);
            szBuffer.append("\nThe invalid format code was: ");
            szBuffer.append(m_nFormat);

            return szBuffer.toString();
    }

   private int m_nFormat; //!< variable to store format value
   private static final String m_szErrMsg = "Invalid OCTET STRING format code."; //!< const string to display invalid OCTET STRING format code message.
 }
