package com.valtarex.telnet;

import com.valtarex.lib.util.ResourceManager;

import java.io.File;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public class SerialConsoleViewerInfo{
    public static final String CNAME = "SerialConsoleViewerInfo";

    static ResourceManager res = ResourceManager.getManager("com.valtarex.telnet.Res");

    static int m_anVersion[] = {1,0,100,0};
    static String m_szVersion = "";
    static String m_szCopyright = "";

    /**
     * retrieve the version string from the avctTelnet manifest file
     */
    public static String getVersionString() {
        try
        {
            File                file  = new File("./avctTelnet.jar");
            JarFile             jarfile    = new JarFile(file);
            Manifest manifest = jarfile.getManifest();
            Attributes attributes = manifest.getMainAttributes();

            // Attributes.getValue returns null when Implementation-Version is absent, and string
            // concatenation then shows the text "null" after the localized prefix.
            m_szVersion = res.getString("SerialConsoleViewerInfo_Version") + " " +  attributes.getValue("Implementation-Version");
        }
        catch (Exception e)
        {
          // Also reached when the jar has no manifest, because getManifest then returns null and
          // the next call throws.
          m_szVersion = res.getString("SerialConsoleViewerInfo_Version") + " " + res.getString("SerialConsoleViewerInfo_Unknown");
        }

        return m_szVersion;
    } // getVersionString()


    /**
     * retrieve the copyright information the avctTelnet manifest file
     */
    public static String getCopyright() {
      try
      {
        File                file  = new File("./avctTelnet.jar");
        JarFile             jarfile    = new JarFile(file);
        Manifest manifest = jarfile.getManifest();
        Attributes attributes = manifest.getMainAttributes();
        // A missing attribute gives null here, while an unreadable jar gives an empty string.
        m_szCopyright = attributes.getValue("CopyrightNotice");
      }
      catch (Exception e)
      {
        m_szCopyright = "";
      }

      return m_szCopyright;
    } // getCopyright()

} // class SerialConsoleViewerInfo
