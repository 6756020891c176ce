package com.valtarex.protocols.snmp;

//! Class ExceptionVarBindInvalidSyntax...
/*! This Class used for overriding exception
 */
public class ExceptionVarBindInvalidSyntax extends Exception
 {
   //! Constructor as exception object.
   /*! @param(nInvalidSyntax) code to specify invalid syntax
    */
   public ExceptionVarBindInvalidSyntax(int nInvalidSyntax)
    {
            // The syntax code is stored as given and printed in decimal by getMessage.
            m_nInvalidSyntax = nInvalidSyntax;
    }

   //! Overriding function
   public String getMessage()
    {
            StringBuffer szBuffer = new StringBuffer();
            szBuffer.append(m_szErrMsg);
            szBuffer.append("\nThe invalid syntax value was: ");
            szBuffer.append(m_nInvalidSyntax);
            return szBuffer.toString();
    }

    private int m_nInvalidSyntax; //!< variable to store invalid syntax code
    private static final String m_szErrMsg = "Syntax is not valid."; //!< const string to display syntax invalid message.
 }
