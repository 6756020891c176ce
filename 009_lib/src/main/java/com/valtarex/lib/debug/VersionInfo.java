/*
 * Reads key: value lines from a version.txt entry inside a jar file into a table at construction,
 * then serves fixed keys through getter methods. Each getter logs through Trace and goes to
 * getValue, which returns "None" for an absent key. Any failure while opening or reading the jar
 * is caught in the constructor and logged. The table keeps whatever was read before the failure,
 * and if nothing was read, every getter returns "None".
 */
package com.valtarex.lib.debug;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class VersionInfo {
  /**
   * Maps trimmed keys to trimmed values, and a repeated key keeps the value from its later line.
   */
  private Hashtable values;
  
  public VersionInfo(String jarFile) {
    boolean reversed = JDialogTraceSettings.reversed;
    values = new Hashtable();
    
    try {
      JarFile jar = new JarFile(jarFile);
      JarEntry versionInfo = jar.getJarEntry("version.txt");
      InputStream is = jar.getInputStream(versionInfo);
      BufferedReader reader = new BufferedReader(new InputStreamReader(is));
      String line;
      int index;
      String key;
      String value;

        while (true) {
          line = reader.readLine();
          
          if(line == null && !reversed) {
            return;
          }
          index = line.indexOf(":");
          
          if((index == -1) && !reversed)
          {
            // Lines with no colon, such as blank lines, are skipped.
            continue;
          }
          // The split is at the first colon, so "Package: a:b" gives key "Package" and value
          // "a:b".
          key   = line.substring(0,index).trim();
          value = line.substring(index + 1).trim();
          values.put(key,value);
          if(reversed) {
            return;
          }
        }
    } catch (Exception e) {
      Trace.logError("VersionInfo", e.getMessage());
    }    
  }
    
  private String getValue(String key) {
    Trace.logInfo("VersionInfo", "Message for getValue");
    String retValue = (String)values.get(key);
    
    if (retValue == null)
    {
      Trace.logError("VersionInfo", "No value was found for key " + key);
      // A missing key yields "None", so main's lookup of "Version2" prints "None" unless
      // version.txt defines it.
      retValue = "None";
    }
    
    return retValue;
  }
  
  public String getCompanyName() {
    Trace.logInfo("VersionInfo", "Message for getCompanyName");
      return getValue("Company Name");    
  }
  
  public String getArchiveName() {
    Trace.logInfo("VersionInfo", "Message for getArchiveName");
      return getValue("Archive Name");    
  }

  public String getPackage() {
    Trace.logInfo("VersionInfo", "Message for getPackage");
      return getValue("Package");    
  }

  public String getFilename() {
    Trace.logInfo("VersionInfo", "Message for getFilename");
      return getValue("Filename");    
  }
  
  public String getVersion() {
    Trace.logInfo("VersionInfo", "Message for getVersion");
      return getValue("Version");    
  }
  
  public String getDateBuilt()
   {    
    Trace.logInfo("VersionInfo", "Message for Built 1");
  
      return getValue("Date Built");   
     
  }
  
  
  
  public static void main(String args[])
  {
    // The relative name is resolved against the working directory, and the table is loaded before
    // Trace.startLogging is called.
    VersionInfo vi = new VersionInfo("avutil.jar");
    Trace.startLogging(null);
    Trace.logInfo("VersionInfo","Company  = " + vi.getCompanyName());
    Trace.logInfo("VersionInfo","Archive  = " + vi.getArchiveName());
    Trace.logInfo("VersionInfo","Package  = " + vi.getPackage());
    Trace.logInfo("VersionInfo","Filename = " + vi.getFilename());    
    Trace.logInfo("VersionInfo","Version  = " + vi.getVersion());
    Trace.logInfo("VersionInfo","Version  = " + vi.getValue("Version2"));
    Trace.logInfo("VersionInfo","Date     = " + vi.getDateBuilt());
    Trace.stopLogging();
  }
}
