/*
 * Builds the list of font family names that appear both in a font.properties resource and among
 * the families installed in the local graphics environment. The constructor computes the list once
 * into aszFonts, and getInstance builds a fresh object, rereading the resource, on every call.
 * fontExists matches names by exact, case-sensitive comparison.
 */
package com.valtarex.telnet;

import com.valtarex.lib.debug.Trace;

import java.awt.GraphicsEnvironment;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

public class SupportedFonts {
    // Default name of Supported fonts property file.
    public String m_szFontPropertiesFileName = "font.properties";
    private static final String TRACE_CONTEXT = "SupportedFonts";
    public String[] aszFonts = null;

    public SupportedFonts() {
      // Field initializers finish before this body runs, so the default resource name is always
      // used here; changing the name later only affects explicit calls.
      aszFonts = getAllSupportedFonts();
    }

    // Get all supported fonts from font.properties inner-related
    // with system-supported font.
    public String[] getAllSupportedFonts() {
      Vector vFontNames = new Vector();
      String[] aszFonts;
      GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
      String[] fontArray =ge.getAvailableFontFamilyNames();

      // Check whether system-supported fonts present in font.properties. If
      // available then load in supported fonts array.
      try {
        // A relative resource name resolves against this class's package. If the resource is
        // missing, is is null and new InputStreamReader(null) throws NullPointerException, which
        // the first catch treats as end of file, giving an empty list.
        InputStream is = this.getClass().getResourceAsStream(m_szFontPropertiesFileName);
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        String line = "";
        // At end of stream readLine returns null and trim() throws NullPointerException; that
        // exception, not the null test, ends this loop. Because lines are trimmed, indented #
        // lines are skipped too.
        while((line = br.readLine().trim()) != null) {
          if(line.indexOf("#") == 0)
            continue;
          // Blank lines fail fontExists's empty check; a name listed twice is added twice.
          if(fontExists(fontArray, line))
            vFontNames.add(line);
        }
      }
      catch(NullPointerException npe) {
        Trace.logInfo(TRACE_CONTEXT, "Reached end of font.properties file");
      }
      catch(Exception ex) {
        Trace.logInfo(TRACE_CONTEXT, "Unable to open font.properties file");
        ex.printStackTrace();
        return new String[0];
      }

      aszFonts = new String[vFontNames.size()];
      for(int i = 0 ; i < aszFonts.length ; i++)
        aszFonts[i] = (String) vFontNames.elementAt(i);

      return aszFonts;
    } // getAllSupportedFonts


    /**
     * Scans linearly for an element equal to szPattern; a null or empty pattern or array gives
     * false. For example, "Monospaced" matches only the identical string and not "monospaced".
     */
    public boolean fontExists(String[] aszArray, String szPattern) {
      if(szPattern == null || szPattern.length() == 0)
        return false;
      if(aszArray == null || aszArray.length == 0)
        return false;
      for(int i = 0 ; i < aszArray.length ; i++)
        if(szPattern.compareTo(aszArray[i]) == 0)
          return true;

      return false;
    } // fontExists

    public static SupportedFonts getInstance() {
      return new SupportedFonts();
    }

} // class SupportedFonts
