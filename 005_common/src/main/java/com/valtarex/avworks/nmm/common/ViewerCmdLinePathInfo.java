package com.valtarex.avworks.nmm.common;

import com.valtarex.avworks.nmm.avr.AmpControllerAvr;
import com.valtarex.avworks.services.AVWorksBranding;

/**
 * Holds the target of a video viewer session and builds the "path=" command-line argument from it.
 */
public class ViewerCmdLinePathInfo 
{
    private String serverName;
    private boolean usingCacheCred = false;
    private boolean encrypted = false;
    private int applianceID;
    private String ipAddress;
    private String port;
    private String ripID;
    private String channel;
    private int deviceID;
    private int loginTimeout = 0;
    
    /**  
     * Constructor
     * 
     * @param newApplianceID
     * @param newIpAddress
     * @param newPort
     * @param newRipID
     * @param newChannel
     * @param newDeviceID
     * @param newServerName
     * @param newUsingCacheCred
     * @param newEncrypted
     */

   public ViewerCmdLinePathInfo(int newApplianceID, String newIpAddress, String newPort, String newRipID,
   String newChannel, int newDeviceID, String newServerName, boolean newUsingCacheCred, boolean newEncrypted)
   {
       applianceID = newApplianceID;
       ipAddress = newIpAddress;
       port = newPort;
       ripID = newRipID;
       channel = newChannel;
       deviceID = newDeviceID;
       serverName = newServerName;
       usingCacheCred = newUsingCacheCred;
       encrypted = newEncrypted;
   }
   
   /**
    * @return Returns the ApplianceID
    */
   public int getApplianceID()
   {
       return applianceID;
   }
   /**
    * @return Returns the ipAddress.
    */
   public String getIpAddress()
   {
       return ipAddress;
   }
   /**
    * @return Returns the port.
    */
   public String getPort()
   {
       return port;
   }
   /**
    * @return Returns the ripID.
    */
   public String getRipID()
   {
       return ripID;
   }
   /**
    * @return Returns the channel.
    */
   public String getChannel()
   {
       return channel;
   }
   /**
    * @param newChannel The channel to set.
    */
   public void setChannel(String newChannel)
   {
       channel = newChannel;
   }
   /**
    * @return Returns the deviceID.
    */
   public int getDeviceID()
   {
       return deviceID;
   }
   /**
    * @param newDeviceID The deviceID to set.
    */
   public void setDeviceID(int newDeviceID)
   {
       deviceID = newDeviceID;
   }
   /**
    * @return Returns the loginTimeout.
    */
   public int getLoginTimeout()
   {
       return loginTimeout;
   }
   /**
    * @param newTimeout The loginTimeout to set.
    */
   public void setLoginTimeout(int newTimeout)
   {
       loginTimeout = newTimeout;
   }
   /**
    * @return Returns the serverName.
    */
   public String getServerName()
   {
       return serverName;
   }
   /**
    * @param newServerName The serverName to set.
    */
   public void setServerName(String newServerName)
   {
       serverName = newServerName;
   }
   
   /**
    * Cache credentials or not
    * @return Returns the boolean value
    */
   public boolean isUsingCacheCred()
   {
       return usingCacheCred;
   }
   
   public String createPathArgument()
   {
       String newPortStr = null;
       String newChannelStr = null;
       String newLoginTimeoutStr = null;
       String newArgString = null;
       // Runs only once; the loop exists so the interactive-mode break at the end can leave it.
       for(int i = 0; i< 1;i++)
       {           
           newArgString = "path=a:" + ipAddress; 
           // Removes any non-digit prefix from the port. If the port contains no digits, no p:
           // field is added. A null port, ripID or channel throws a NullPointerException.
           for (int j = 0; j < port.length(); j++) 
           {
               if (Character.isDigit(port.charAt(j))){
                   newPortStr = port.substring(j);
                   newArgString += ",p:" + newPortStr;
                   break;
               }
            if(AmpControllerAvr.interactiveMode)  break;
           }
           
           if (ripID.length() > 0){
               newArgString += ",r:" + ripID;
           }
           
           // Channel prefixes are removed the same way, and no c: field is added when the channel
           // has no digits.
           for (int j = 0; j < channel.length(); j++) 
          {
              if (Character.isDigit(channel.charAt(j)))
              {
                  newChannelStr = channel.substring(j);
                  newArgString += ",c:" + newChannelStr;
                  break;
              }
            if(AmpControllerAvr.interactiveMode)  break;
           }
           
           //The device id
           newArgString += ",d:" + deviceID;
           
           //The server name (KVM name) 
           if (serverName.length() > 0)
               newArgString += ",s:" + "\"" + serverName + "\"";
               
           //encrypted or not
           newArgString += encrypted ?",e:1":",e:0" ;
           
           // cache credential
           if (AVWorksBranding.isCacheCredSupported())
           {
               newArgString += usingCacheCred ?",ucc:1":",ucc:0";
           }
           
           //timeout               
           newLoginTimeoutStr = String.valueOf(loginTimeout);
           newArgString += ",l:" + newLoginTimeoutStr ;
           
           if(AmpControllerAvr.interactiveMode)  break;
       }
       return newArgString;
   }
}
