package com.valtarex.protocols.snmp;

//! Class ExceptionUnknownMibName...
/*! This Class used for overriding exception
 */
public class ExceptionUnknownMibName extends Exception
 {
   //! Constructor to get exception message.
   /*! @param(szMibObject) MIB Object string.
    */
   public ExceptionUnknownMibName(String szMibObject)
    {
            // The name is kept as given and shown in getMessage, so the name in the original form
            // it was looked up by can be seen.
            m_szMibObject = szMibObject;
    }

   //! Overriding funtion to return exception message.
   public String getMessage()
    {
            StringBuffer szBuffer = new StringBuffer();
            szBuffer.append(m_szErrMsg);
            szBuffer.append("\nThe object was: ");
            szBuffer.append(m_szMibObject);
            return szBuffer.toString();
    }

   String m_szMibObject; //!< String contains MIB Object. 
   private static final String m_szErrMsg = "Unknown MIB Object"; //!< const string to display unknown MIB object message.
 }
