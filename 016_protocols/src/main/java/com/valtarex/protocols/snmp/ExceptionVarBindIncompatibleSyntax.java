package com.valtarex.protocols.snmp;

//! Class ExceptionVarBindIncompatibleSyntax...
/*! This Class used for overriding exception
 */
public class ExceptionVarBindIncompatibleSyntax extends Exception
 {
   //! Constructor as exception object.
   /*! @param(nSyntax) syntax of the variable binding
    */
   public ExceptionVarBindIncompatibleSyntax(int nSyntax)
    {
            // The syntax code is stored as given; nothing checks whether it is known.
            m_nSyntax = nSyntax;
    }

   //! Overriding function
   public String getMessage()
    {
            StringBuffer szBuffer = new StringBuffer();
            szBuffer.append(m_szErrMsg);
            szBuffer.append("\nThe syntax of the variable binding is: ");
            szBuffer.append(m_nSyntax);
            return szBuffer.toString();
    }

    private int m_nSyntax; //!< integer stores syntax value
    private static final String m_szErrMsg = "Value and syntax mismatch."; //!< const string to display value and syntax mismatch message.
 }
