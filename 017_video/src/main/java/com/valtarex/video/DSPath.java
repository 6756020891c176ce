/*
 * Turns a viewer path string made of tagged values such as a:, p:, r:, c:, d: and s: into the
 * connection settings for one host; the second constructor takes the same settings directly. The
 * parsing constructor finds each tag with indexOf and cuts its value with getStringParam or
 * getIntParam. It then checks how the values combine, and on any broken rule it shows a message
 * box through UserNotification and throws ExceptionRequestFailed. Several branches depend on
 * PanelToolbar.abortFlag, which is read at each call rather than stored. The getters return the
 * parsed values, and getDisplayName turns the server name, RIP Id, port and cascade channel into a
 * label for the login dialog.
 */
package com.valtarex.video;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.util.ResourceManager;

import java.text.MessageFormat;

public class DSPath {

  /**
   * Bundle that supplies the localised text for the message boxes and the display-name patterns;
   * each key is looked up by name when it is used.
   */
  static final ResourceManager resources = ResourceManager.getManager("com.valtarex.video.Res");

  private String ipAddress =    "";        // IP Address of host e.g. 192.168.66.20
  private int portNumber   =     0;        // Input port number at DS/ACS
  private String ripId     =    "";        // RIP Id string  e.g. 1LM46
  private int cascadeChannel =   0;        // Port number on cascaded device e.g. 1,2,3...
  private String deviceID    =   "";        // Device ID where viewer interface used.
  private String serverName  =   "";        //server name
  /**
   * No shown code changes this field, so getUCC returns true for objects built by either
   * constructor.
   */
  private boolean ucc        =  true;
  private boolean apcp       = false;      //APCP is used
  private String connectionType = "avsp-ssl";//default is encrypted AVSP
  private String deviceType =  "avsp";    //e.g. avsp, embeddedV1, embeddedV2
  /**
   * Stays 30 unless an l: tag parses as an integer.
   */
  private int loginTimeOut =    30;        //default login timeout is 30
  private boolean pppEnabled = false;
  private boolean   videoEncryptionEnabled = false;
  private boolean    showToolbar = true;
  /**
   *  Constructor generating a DSPath object from a "server pathname" string
   */
  //*****************************************************************************************************
  public DSPath(String szPath, String szIFaceViewer) throws ExceptionRequestFailed {

    int addr;
    // Read once here, so the whole parse sees a single value of the shared toolbar flag; when it
    // is non-zero, the else branch below throws after only the address has been parsed.
    int abortFlag = PanelToolbar.abortFlag;
    Trace.logInfo("VideoViewerTrace", "DSpath constructor szPath=" + szPath +
        " szIFaceViewer=" + szIFaceViewer);
    // Each tag is found by its first occurrence anywhere in the string, not by its position, so
    // tag letters followed by a colon inside an earlier value would be matched first.
    addr = szPath.indexOf("a:");
    if( addr < 0 ) {
       UserNotification.InvalidParameterMessageBox(resources.getString("DSPath_Address_not_found_in_path"));
       throw new ExceptionRequestFailed("Address not found in path");
    }
    // The value runs from just after a: to the first comma or space; e.g. for a:host1,p:3 the
    // address is host1.
    ipAddress = getStringParam(szPath.substring(addr + 2));
    Trace.logInfo("VideoViewerTrace", "DSpath constructor m_szIPAddress=" + ipAddress);
    if(abortFlag==0)
    {
      addr = szPath.indexOf("t:");
      if( addr >= 0 ) {
        // Without t: the type stays avsp, which makes a port or a RIP Id mandatory further down.
        deviceType = getStringParam(szPath.substring(addr + 2));
      }
      addr = szPath.indexOf("i:");
      if( addr >= 0 ) {
        connectionType = getStringParam(szPath.substring(addr + 2));
      }
      addr = szPath.indexOf("p:");         // Port specified? e.g. 192.168.66.20,1,p:1
      if( addr >= 0 ) {
        try {
          // For example, p:3,c:2 gives 3, while p:x or an empty value such as p:,r:1 throws
          // NumberFormatException, which is turned here into the user message and
          // ExceptionRequestFailed.
          portNumber = getIntParam(szPath.substring(addr + 2));
          Trace.logInfo("VideoViewerTrace", "DSpath constructor m_nPortNumber=" + portNumber);
        }
        catch (NumberFormatException e) {
          UserNotification.InvalidParameterMessageBox("Invalid port number found in path");
          throw new ExceptionRequestFailed("Invalid port number found in path");
        }
      }
      addr = szPath.indexOf("r:");         // RIP ID specified? e.g. 192.168.66.20,r:1LM46
      if( addr >= 0 ) {
        ripId = getStringParam(szPath.substring(addr + 2));
        Trace.logInfo("VideoViewerTrace", "DSpath constructor m_szRIPId=" + ripId);
        // A RIP Id of up to 13 characters is accepted; for a longer one the message appends the
        // actual length, e.g. 14.
        if( ripId.length() > 13 ) {
          UserNotification.InvalidParameterMessageBox(resources.getString("DSPath_RIPID_Wrong_Length") + String.valueOf(ripId.length()));
          throw new ExceptionRequestFailed("RIP ID wrong length");
        }
      }
      // Runs only after both p: and r: have been parsed; a port of 0 counts as not given, so p:0
      // together with r: passes this check.
      if( ((portNumber != 0) && (ripId.length() > 0)) ) {
        UserNotification.InvalidParameterMessageBox(
                                                     resources.getString("DSPath_RIP_ID_and_Input_Port_Mutually_Exclusive")
                                                     + resources.getString("DSPath_cannot_both_be_specified"));
        throw new ExceptionRequestFailed("Both RIP ID and port number specified in path");
      }
      // Only the avsp device type needs a target here; any other type may name neither a port nor
      // a RIP Id.
      if( ((portNumber == 0) && (ripId.length() == 0)) && (deviceType.compareToIgnoreCase("avsp") == 0) ) {
        UserNotification.InvalidParameterMessageBox(resources.getString("DSPath_RIP_ID_or_Input_Port_Not_Specified"));
        throw new ExceptionRequestFailed("Neither RIP ID or port number specified in path");
      }
      addr = szPath.indexOf("c:");         // Cascade channel specified?
      if( addr >= 0 ) {
        boolean valid = true;
        // The addr >= 1 test keeps charAt(addr-1) inside the string when the tag starts the path.
        // Only the first c: is examined, so when it follows another c, as in cc:, no cascade
        // channel is read even if a later c: exists.
        if (addr >= 1) {
          // ignore a "c:" that is preceded by 'c'
          if (szPath.charAt(addr-1) == 'c'){
            valid = false;
          }
        }
        if (valid) {
          try {
            cascadeChannel = getIntParam(szPath.substring(addr + 2));
            Trace.logInfo("VideoViewerTrace", "DSpath constructor m_nChannel=" + cascadeChannel);
          }
          catch (NumberFormatException e) {
            UserNotification.InvalidParameterMessageBox(resources.getString("DSPath_Invalid_channel"));
            throw new ExceptionRequestFailed("Invalid cascade channel number found in path");
          }
        }
      }
      addr = szPath.indexOf("d:");         // Device ID specified?  e.g. "192.168.66.20,d:256"
      if( addr >= 0 ) {
        deviceID = getStringParam(szPath.substring(addr + 2));
        Trace.logInfo("VideoViewerTrace", "DSpath constructor m_szDeviceID=" + deviceID);
      }
      // A non-empty viewer interface argument requires d:, so this check has to come after d: is
      // parsed.
      if( (szIFaceViewer.length() > 0) && ((deviceID.length() == 0)) ) {
        UserNotification.InvalidParameterMessageBox(resources.getString("DSPath_Viewer_Interface_No_Device_ID"));
        throw new ExceptionRequestFailed("Viewer interface specified but no device ID in path");
      }
      addr = szPath.indexOf("e:");          //APCP enabled? e.g. "192.168.66.20,e:1"
      if( addr >= 0 ) {
        try
        {
          // APCP is on only for the value 1; e:0 or e:2 leave it false.
          apcp = getIntParam(szPath.substring(addr + 2))==1;
        }
        catch (NumberFormatException e)
        {
          UserNotification.InvalidParameterMessageBox("Invalid APCP parameter found in path");
          throw new ExceptionRequestFailed("Invalid APCP parameter found in path");
        }
      }
      addr = szPath.indexOf("s:");          //Server Name non-blank may include spaces, contain '"' e.g. "s:blah"
      if( addr >= 0 ) {                  // also ["ccm con"] or [ccm con"]
        // Unlike the other tags, the server name takes the whole rest of the string, spaces and
        // commas included, so any tag written after s: becomes part of the name.
        serverName = szPath.substring(addr + 2);
        if (serverName.length() > 0)
        {
          // Quoted form: for s:"ccm con",x the leading quote is dropped, the last quote sits at
          // index 7 of ccm con",x, and the name becomes ccm con. Without a closing quote, only the
          // opening one is removed.
          if (serverName.charAt(0) == '"') // lose quote at start of name
          {
            serverName = serverName.substring(1);
            addr = serverName.lastIndexOf('"');
            if (addr >= 0) serverName = serverName.substring(0, addr); // drop everything from the last quote on
          }
        }
        Trace.logInfo("VideoViewerTrace", "DSpath constructor m_szServerName=" + serverName);
      }
      addr = szPath.indexOf("f:");          //Video Encryption Enabled? e.g. "192.168.66.20,f:video"
      if (addr >= 0)
      {
        // The whole remainder is compared, so f:video matches only when nothing follows it;
        // f:video,m:ppp leaves encryption off because the remainder is video,m:ppp.
        String szTemp = new String(szPath.substring(addr + 2));
        if (szTemp.compareToIgnoreCase("video")==0)
        {
           videoEncryptionEnabled = true;
           if(abortFlag!=0) videoEncryptionEnabled = false;
        }
        else
           videoEncryptionEnabled = false;
      }
      addr = szPath.indexOf("m:");          //PPP enabled? e.g. "192.168.66.20,m:ppp"
      if (addr >= 0)
      {
        // Uses the same whole-remainder match as f:, so m:ppp has to end the path to take effect.
        String szTemp = new String(szPath.substring(addr + 2));
        if (szTemp.compareToIgnoreCase("ppp")==0)
        {
           pppEnabled = true;
           if(abortFlag!=0) pppEnabled = false;
        }
        else
           pppEnabled = false;
      }
      addr = szPath.indexOf("b:");          //Show Toolbar? e.g. "192.168.66.20,b:disable
      if (addr >= 0)
      {
        // Uses the same whole-remainder test; any other value, including disable followed by more
        // tags, keeps the toolbar shown.
        String szTemp = new String(szPath.substring(addr + 2));
        if (szTemp.compareToIgnoreCase("disable")==0)
        {
           showToolbar = false;
           if(abortFlag!=0) showToolbar = true;
        }
        else
           showToolbar = true;
      }
      addr = szPath.indexOf("l:");         //timeout parameter
      if (addr >= 0)
      {
        String szParam = getStringParam( szPath.substring( addr + 2 ));
        try
        {
          // A missing or non-numeric value, e.g. l:abc, is ignored and leaves the default of 30;
          // unlike p:, c: and e:, no message is shown.
          loginTimeOut = Integer.valueOf( szParam ).intValue();
        }
        catch (Exception e)
        {
        }
     }
   }
   else
   {
      // Reached only when PanelToolbar.abortFlag is non-zero; at this point the address has been
      // parsed but no other tag has.
      UserNotification.InvalidParameterMessageBox(resources.getString("DSPath_Address_not_found_in_path"));
      throw new ExceptionRequestFailed("Address not found in path");
   }
 }

  /**
   * Constructor generating a DSPath object from its parts
   */
  //*****************************************************************************************************
  public DSPath(String ip_Address, String device_ID, String server_Name, boolean apcpEnabled) {
    // Does no parsing or validation: port, RIP Id and cascade channel stay 0 or empty, the device
    // type stays avsp and the connection type stays avsp-ssl.
    ipAddress = ip_Address;
    deviceID = device_ID;
    serverName = server_Name;
    apcp = apcpEnabled;
  }

  ///////////////////////////////////////////////////////////
  // Public methods . . .
  public final String getIPAddress() {
    return ipAddress;
  }

  public final int getPortNumber() {
    return portNumber;
  }

  public final String getRIPId() {
    return ripId;
  }

  public final int getCascadeChannel() {
    return cascadeChannel;
  }

  public final String getDeviceID() {
    return deviceID;
  }

  public final String getConnectionType() {
        return connectionType;
  }

  public final String getDeviceType() {
    return deviceType;
  }

  public final boolean isPPPEnabled() {
   return pppEnabled;
  }

  /**
   * True for embeddedV1 or embeddedV2 in any letter case, e.g. t:EMBEDDEDV2.
   */
  public final boolean isEmbeddedAppliance() {
       boolean retVal=false;
       if (     (deviceType.compareToIgnoreCase("embeddedV1") == 0)
             || (deviceType.compareToIgnoreCase("embeddedV2") == 0))
       {
           retVal = true;
       }
       return retVal;
  }

  /**
   * Uses the same test as isEmbeddedAppliance, so the two methods always agree.
   */
  public final boolean isConnectionTCP() { //connection to appliance is always over TCP for embedded appliances
     boolean retVal = false;
     if (     (deviceType.compareToIgnoreCase("embeddedV1") == 0) ||
              (deviceType.compareToIgnoreCase("embeddedV2") == 0)  )
     {
        retVal = true;
     }
     return retVal;
  }

  public final boolean isVideoEncryptionEnabled() {
    return videoEncryptionEnabled;
   }


  public final String getServerName() {
    // Returns the display label, not the raw s: value, so an empty server name yields a RIP Id, a
    // port or the default text instead.
    return getDisplayName();
  }

  public final boolean showToolbar() {
    return showToolbar;
}

// get login timeout
  public final int getLoginTimeOut() {
    return loginTimeOut;
  }

  /**
   *  get string parameter. terminator may be ',' or ' ' or EOS
   */
  //*****************************************************************************************************
  private String getStringParam(String szPath) {
    String szResult;
    int addr1;
    int addr2;
    int endaddr = 0;
    int abortFlag = PanelToolbar.abortFlag;
    // With PanelToolbar.abortFlag at zero, the result is the text before whichever of comma or
    // space comes first, or else the whole string; e.g. abc def,x gives abc, and a value that
    // starts with a comma gives an empty string.
    addr1 = szPath.indexOf(",");
    addr2 = szPath.indexOf(" ");
    if( (addr1 >= 0) && (addr2 >= 0) )// ',' and ' ' terminator
    {
      endaddr = addr1;
      if(addr1 > addr2) endaddr = addr2;
      if(abortFlag==0)
	      {
	       szResult = szPath.substring(0, endaddr);
	       return( szResult );
	      }
    }
    if( addr1 >= 0 )   // ',' terminator
      {
      endaddr =  addr1;
      if(abortFlag==0)
      {
        szResult = szPath.substring(0, endaddr);
        return( szResult );
      }
    }
    if( addr2 >= 0 )   // ' ' terminator
      {
      endaddr =  addr2;
      if(abortFlag!=0) endaddr = szPath.length(); //push on
    }
    else // EOS
    {
      endaddr = szPath.length();
    }
    // push on --- for any of the above
    szResult = szPath.substring(0, endaddr);
    return( szResult );
  }

  /**
   *  get integer parameter. terminator may be ',' or ' ' or EOS
   */
  //*****************************************************************************************************
  private int getIntParam(String szPath) throws NumberFormatException {
    int nResult;
    int addr1;
    int addr2;
    int abortFlag = PanelToolbar.abortFlag;
    // Cuts at the same terminators as getStringParam and parses with new Integer, so an empty or
    // non-digit value throws NumberFormatException for the caller to report; a leading minus sign
    // parses, and no range is checked.
    addr1 = szPath.indexOf(",");
    addr2 = szPath.indexOf(" ");
    if( (addr1 >= 0) && (addr2 >= 0) )// ',' and ' ' terminator
    {
      int endaddr1 = addr1;
      if(addr1 > addr2) endaddr1 = addr2;
      if(abortFlag==0)
	      {
	      Integer i = new Integer(szPath.substring(0, endaddr1)); // may be NumberFormatException
	      nResult = i.intValue();
          return( nResult );
          }
    }
    if( addr1 >= 0 )   // ',' terminator
      {
      if(abortFlag==0)
      {
        Integer i = new Integer(szPath.substring(0, addr1));    // may be NumberFormatException
        nResult = i.intValue();
        return( nResult );
      }
    }
    if( addr2 >= 0 ) // ' ' terminator
    {
      if(abortFlag!=0) addr2 = szPath.length(); //push on
    }
    else// EOS
    {
      addr2 = szPath.length();
    }
    // push on --- for any of the above
    Integer i = new Integer(szPath.substring(0, addr2));    // may be NumberFormatException
    nResult = i.intValue();
    return( nResult );
  }

  // get "server name" for display on login to server dialog.
  public String getDisplayName() {
    String szReturn = "";
    int abortFlag = PanelToolbar.abortFlag;
    String szTmp = serverName;
    // With abortFlag at zero, the label is chosen in priority order: server name, then RIP Id,
    // then port, then the default resource text; a cascade channel is added only when it is
    // greater than 0.
    if( szTmp.length() == 0 ) {
      if( ripId.length() > 0 ) {
        if( cascadeChannel > 0 ) {
          Object[] msgArgs = {
              ripId, Integer.toString(cascadeChannel)
          };
          // The DSPath_DisplayName_RIP pattern receives the RIP Id as argument 0 and the channel
          // as argument 1, e.g. for r:1LM46 together with c:2.
          szTmp = MessageFormat.format(resources.getString("DSPath_DisplayName_RIP"), msgArgs);
          if(abortFlag==0) return (szTmp);
        }
        szTmp = ripId;
        if(abortFlag==0) return (szTmp);
      }
      if( portNumber > 0 ) {
        if( cascadeChannel > 0 ) {
          Object[] msgArgs = {
              Integer.toString(portNumber), Integer.toString(cascadeChannel)
          };
          // The port label follows the same scheme, with the port as argument 0 and the channel as
          // argument 1; a port without a channel is shown as its bare number, e.g. 3.
          szTmp = MessageFormat.format(resources.getString("DSPath_DisplayName_Port"), msgArgs);
          if(abortFlag==0) return (szTmp);
        }
        szTmp = Integer.toString(portNumber);
        if(abortFlag==0) return (szTmp);
      }
      szTmp = resources.getString("DSPath_DisplayName_Default");
    }
    szReturn = szTmp;
    return (szReturn);
  }

  
  public boolean getUCC()
  {
	 return ucc; 
  }

  public boolean hasApcp()
  {
    return apcp;
  }

  public String toString()
  {
    // Joins server name, address, device ID, RIP Id, port and channel with underscores, in that
    // order; empty fields leave adjacent underscores, e.g. _host1___3_0.
    return serverName+"_"+ipAddress+"_"+deviceID+"_"+ripId+"_"+Integer.toString(portNumber)+"_"+Integer.toString(cascadeChannel);
  }
}
