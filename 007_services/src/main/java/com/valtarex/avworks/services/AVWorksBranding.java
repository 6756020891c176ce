package com.valtarex.avworks.services;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.gui.panels.BackgroundImage;

import java.awt.Color;
import java.awt.Image;
import java.awt.Insets;
import java.net.URL;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;

public class AVWorksBranding
{
    /**
     * Null until the static initializer loads the bundle, and it stays null if loading fails;
     * every getter then throws inside its own try and returns the caller's default.
     */
    static ResourceBundle bundle = null;

    // Debug flag read by the loops of this package; when set they stop after one pass.
    public static boolean debugBreak;

    static
    {
        // Any failure is only logged, so a missing Brand bundle never stops the class from
        // loading, and every branding value falls back to its built-in default.
        try
        {
            Trace.logInfo("Branding", "Loading Brand.properties resource bundle");
            bundle = ResourceBundle.getBundle("com.valtarex.avworks.branding.Brand");
            Trace.logInfo("Branding", "Successfully loaoded Brand.properties");
        }
        catch(Exception e)
        {
            Trace.logError("Branding", "FAILED TO LOAD com.valtarex.avworks.branding.Brand");
        }
    }

    /**
     * Obtain an String branding item.
     * @param aKey Name of the branding item to retrieve.
     * @param aDefault Default value to be returned if unable to get branding item.
     * @return Value of the branding item.
     */
    public static String getString(String aKey, String aDefault)
    {
        // A missing key, a null bundle and a null key all throw here and end up returning
        // aDefault, which may itself be null.
        try
        {
            return bundle.getString(aKey);
        }
        catch(Exception e)
        {
            Trace.logInfo("Branding", "NOTE: Default string returned");
            return aDefault;
        }
    }

    /**
     * Obtain an Color branding item.
     * @param aKey Name of the branding item to retrieve.
     * @param aDefault Default value to be returned if unable to get branding item.
     * @return Value of the branding item.
     */
    public static Color getColor(String aKey, Color aDefault)
    {
        try
        {
            // Color.decode takes decimal, hex ("0x" or "#") or octal text, so "#FF8000" gives red
            // 255, green 128, blue 0; text it cannot parse returns aDefault.
            return Color.decode(bundle.getString(aKey));
        }
        catch(Exception e)
        {
            Trace.logInfo("Branding", "NOTE: Default color returned");
            return aDefault;
        }
    }

    /**
     * Obtain an boolean branding item.
     * @param aKey Name of the branding item to retrieve.
     * @param aDefault Default value to be returned if unable to get branding item.
     * @return Value of the branding item.
     */
    public static boolean getBoolean(String aKey, boolean aDefault)
    {
        try
        {
            // Boolean.valueOf gives true only for "true" in any case; any other present value,
            // such as "yes", gives false rather than aDefault.
            return Boolean.valueOf(bundle.getString(aKey)).booleanValue();
        }
        catch(Exception e)
        {
            Trace.logInfo("Branding", "NOTE: Default boolean returned");
            return aDefault;
        }
    }

    /**
     * Obtain an int branding item.
     * @param aKey Name of the branding item to retrieve.
     * @param aDefault Default value to be returned if unable to get branding item.
     * @return Value of the branding item.
     */
    public static int getInteger(String aKey, int aDefault)
    {
        try
        {
            // A value with spaces, a decimal point or one outside int range fails to parse and
            // returns aDefault.
            return Integer.parseInt(bundle.getString(aKey));
        }
        catch(Exception e)
        {
            Trace.logInfo("Branding", "NOTE: Default value returned");
            return aDefault;
        }
    }

    /**
     * Obtain an Insets branding item.  Format of the value is "top, left, bottom, right".
     * @param aKey Name of the branding item to retrieve.
     * @param aDefault Default value to be returned if unable to get branding item.
     * @return Value of the branding item.
     */
    public static Insets getInset(String aKey, Insets aDefault)
    {
        // The flag is copied once, so a change made during the loop does not affect this call.
        boolean debugBreak = AVWorksBranding.debugBreak;

        try
        {
            String insetString = bundle.getString(aKey);
            Insets returnValue = new Insets(0, 0, 0, 0);

            // Counts every token read, including any after the fourth, so that the count check
            // below can reject the wrong number of values.
            int i = 0;

            // Tokens are not trimmed, so "1, 2, 3, 4" fails on " 2" and returns aDefault; the
            // value must be written as "1,2,3,4".
            StringTokenizer st = new StringTokenizer(insetString, ",");
            while(st.hasMoreTokens())
            {
                String token = st.nextToken();
                switch(i++)
                {
                    case 0:
                        returnValue.top = Integer.parseInt(token);
                        break;
                    case 1:
                        returnValue.left = Integer.parseInt(token);
                        break;
                    case 2:
                        returnValue.bottom = Integer.parseInt(token);
                        break;
                    case 3:
                        returnValue.right = Integer.parseInt(token);
                        break;
                }

                if(debugBreak) break;
            }

            // Three values, or five, give an i other than 4 and fall back to aDefault instead of
            // returning a partly filled Insets.
            if(i != 4)
            {
                throw new ExceptionRequestFailed();
            }

            return returnValue;
        }
        catch(Exception e)
        {
            Trace.logInfo("Branding", "NOTE: Default Insets returned");
            return aDefault;
        }
    }

    /**
     * Obtain an image branding item.
     * @param aKey Name of the branding item to retrieve.
     * @param aDefault Default value to be returned if unable to get branding item.
     * @return Value of the branding item.
     */
    public static ImageIcon getImage(String aKey, ImageIcon aDefault)
    {
        try
        {
            String imageURL = bundle.getString(aKey);
            // A relative name is resolved against the branding package, so "logo.gif" becomes
            // "/com/valtarex/avworks/branding/logo.gif"; a leading "/" makes the path absolute on
            // the classpath.
            if(!imageURL.startsWith("/"))
            {
                imageURL = "/com/valtarex/avworks/branding/" + imageURL;
            }

            URL resourceURL = loadClass("com.valtarex.avworks.services.AVWorksBranding").getResource(imageURL);
            // A missing resource gives a null URL; throwing sends it to the default instead of
            // building an empty icon.
            if(resourceURL == null)
            {
                throw new ExceptionRequestFailed();
            }
            return new ImageIcon(resourceURL);
        }
        catch(Exception e)
        {
            Trace.logInfo("Branding", "NOTE: Default image returned");
            return aDefault;
        }
    }

    /**
     * Obtain an image branding item for display within a BackgroundedPanel.
     * @param aKeyPrefix Prefix of the branding item to retrieve followed by incramenting numeral.
     * @return An array of BackgroundImages.
     */
    public static BackgroundImage[] getBackgroundImages(String aKeyPrefix)
    {
        boolean debugBreak = AVWorksBranding.debugBreak;

        Trace.logInfo("Branding", "getBackgroundImages");
        Vector v = new Vector();
        // At most 50 keys, numbered 0 to 49, are read. A missing key ends the list, so the numbers
        // must have no gaps.
        for(int i = 0; i < 50; i++)
        {
            String backgroundImageKeyID = aKeyPrefix + i;

            Trace.logInfo("Branding", "Getting key " + backgroundImageKeyID);

            try
            {
                // Get entry for this image from the properties file.
                String backgroundImageValue = bundle.getString(backgroundImageKeyID);
                Trace.logInfo("Branding", "Found Entry=" + backgroundImageValue);

                // An empty entry ends the list.
                if(backgroundImageValue.length() == 0)
                {
                    break;
                }

                int start = 0;
                int end = backgroundImageValue.indexOf(',');
                // An entry with fewer than three fields is skipped and the next index is tried; a
                // skip does not end the list.
                if(end == -1)
                {
                    continue;
                }

                // Extract Image Name from entry.
                String imageName = backgroundImageValue.substring(start, end).trim();
                start = end + 1;
                end = backgroundImageValue.indexOf(',', start);
                if(end == -1)
                {
                    continue;
                }

                // Extract Image Style from entry.
                String imageStyle = backgroundImageValue.substring(start, end).trim();
                start = end + 1;

                // Extract Image Position & Offset from entry.
                end = backgroundImageValue.indexOf(',', start);
                // Everything after the style is taken as the position unless another comma
                // follows, in which case it is cut back below.
                String imagePosition = backgroundImageValue.substring(start).trim();
                String imageOffsets = null;
                int offsetX = 0;
                int offsetY = 0;
                if(end > -1)
                {
                    // Offsets that are malformed or given as a single number are logged and left
                    // at 0, and the image is still added.
                    imageOffsets = backgroundImageValue.substring(end + 1).trim();
                    imagePosition = backgroundImageValue.substring(start, end).trim();

                    int offsetComma = imageOffsets.indexOf(',');
                    try
                    {
                        String offX = imageOffsets.substring(0, offsetComma).trim();
                        String offY = imageOffsets.substring(offsetComma + 1).trim();
                        offsetX = Integer.parseInt(offX);
                        offsetY = Integer.parseInt(offY);
                    }
                    catch(Exception e)
                    {
                        Trace.logInfo("Branding", "Error with Image Entry offsets");
                    }
                }

                // Attempt to load the image.
                if(!imageName.startsWith("/"))
                {
                    imageName = "/com/valtarex/avworks/branding/" + imageName;
                }

                Trace.logInfo("Branding", "ImageURL=" + imageName);

                URL imageURL = loadClass("com.valtarex.avworks.services.AVWorksBranding").getResource(imageName);
                if(imageURL == null)
                {
                    Trace.logInfo("Branding", "ImageURL NOT FOUND ");
                    // Caught by the generic handler below, which logs the entry and moves on to
                    // the next index rather than stopping.
                    throw new ExceptionRequestFailed();
                }

                Trace.logInfo("Branding", "Loading Image");
                ImageIcon imageIcon = new ImageIcon(imageURL);

                // Determine which style the image should be displayed in.
                int style = 1;
                if(imageStyle.equalsIgnoreCase("TILED"))
                {
                    style = 3;
                }
                else if(imageStyle.equalsIgnoreCase("STRETCHED"))
                {
                    style = 2;
                }
                else if(imageStyle.equalsIgnoreCase("NORMAL"))
                {
                    style = 1;
                }
                else
                {
                    Trace.logInfo("Branding", "Invalid Image Entry. Bad Style " + imageStyle);
                    continue;
                }

                // Determine which position the image should be displayed in.
                int position = 0;
                if(imagePosition.equalsIgnoreCase("NORTH"))
                {
                    position = 1;
                }
                else if(imagePosition.equalsIgnoreCase("NORTH_EAST"))
                {
                    position = 2;
                }
                else if(imagePosition.equalsIgnoreCase("EAST"))
                {
                    position = 3;
                }
                else if(imagePosition.equalsIgnoreCase("SOUTH_EAST"))
                {
                    position = 4;
                }
                else if(imagePosition.equalsIgnoreCase("SOUTH"))
                {
                    position = 5;
                }
                else if(imagePosition.equalsIgnoreCase("SOUTH_WEST"))
                {
                    position = 6;
                }
                else if(imagePosition.equalsIgnoreCase("WEST"))
                {
                    position = 7;
                }
                else if(imagePosition.equalsIgnoreCase("NORTH_WEST"))
                {
                    position = 8;
                }
                else if(imagePosition.equalsIgnoreCase("CENTER"))
                {
                    position = 0;
                }
                else
                {
                    Trace.logInfo("Branding", "Invalid Image Entry. Bad Position" + imagePosition);
                    continue;
                }

                // Note we only need to use the offset version of BackgroundImage if we have to
                if(offsetX != 0 || offsetY != 0)
                {
                    v.addElement(new BackgroundImage(imageIcon, style, position, offsetX, offsetY));
                }
                else
                {
                    v.addElement(new BackgroundImage(imageIcon, style, position));
                }
            }
            catch(MissingResourceException mre)
            {
                Trace.logInfo("Branding", "No more entries");
                break;
            }
            catch(Exception e)
            {
                Trace.logInfo("Branding", "Invalid Image Entry");
            }

            if(debugBreak) break;
        }

        // Copy vector into array.
        BackgroundImage[] returnValue = new BackgroundImage[v.size()];
        v.copyInto(returnValue);

        return returnValue;
    }

    /**
     * Get the application icon.
     * @return Application icon.
     */
    public static ImageIcon getApplicationIcon()
    {
        // The fallback icon is looked up relative to this class's package, and it is built even
        // when the branded icon exists.
        return(getImage("ApplicationIcon", new ImageIcon(AVWorksBranding.loadClass("com.valtarex.avworks.services.AVWorksBranding").getResource("compass16.gif"))));
    }

    /**
     * Get the Product Name.
     * @return Product name.
     */
    public static String getProductName()
    {
        return(getString("ProductName", "Acme AVWorks"));
    }

    /**
     * Get the licensed options support.
     * @return licensed options support.
     */
    public static String getLicensedOptionsSupport()
    {
        // Returned as text, so callers must compare the string themselves; "TRUE" and "true" are
        // not normalised here.
        return(getString("LicensedOptionsSupport", "false"));
    }

    /**
     * Get the number of licensed options key segments.
     * @return number of licensed options key segments.
     */
    public static int getLicensedOptionKeySegments()
    {
        return(getInteger("LicensedOptionsKeySegments", 5));
    }

    /**
     * Get the licensed options key segment length.
     * @return licensed options key segment length.
     */
    public static int getLicensedOptionKeyLength()
    {
        return(getInteger("LicensedOptionsKeyLength", 4));
    }

    /**
     * Get the LDAP authentication support.
     * @return LDAP authentication support.
     */
    public static String getLDAPAuthenticationSupport()
    {
        return(getString("LDAPAuthenticationSupport", "false"));
    }

    /**
     * Get the LDAP authentication only.
     * @return LDAP authentication only.
     */
    public static String getLDAPAuthenticationOnly()
    {
        return(getString("LDAPAuthenticationOnly", "false"));
    }

    /**
     * Get the brand name of the Appliance.
     * @param aSingular true if singular wanted, false if plural wanted
     * @return Appliance Naame.
     */
    public static String getApplianceName(boolean aSingular)
    {
        if(aSingular) return(getString("ApplianceNameSingular", "Appliance"));
        return(getString("ApplianceNamePlural", "Appliances"));
    }

    /**
     * Get the brand name of the Server.
     * @param aSingular true if singular wanted, false if plural wanted
     * @return Server Name.
     */
    public static String getServerName(boolean aSingular)
    {
        if(aSingular) return(getString("ServerNameSingular", "Server"));
        return(getString("ServerNamePlural", "Servers"));
    }

    /**
     * Get the brand name of the DSRIQ.
     * @param aSingular true if singular wanted, false if plural wanted
     * @return DSRIQ Name.
     */
    public static String getDsrIqName(boolean aSingular)
    {
        if(aSingular) return(getString("DsrIqNameSingular", "DSRIQ"));
        return(getString("DsrIqNamePlural", "DSRIQs"));
    }

    /**
     * Get the brand name of the CascadeSwitch.
     * @param aSingular true if singular wanted, false if plural wanted
     * @return CascadeSwitch Name.
     */
    public static String getCascadeSwitchName(boolean aSingular)
    {
        if(aSingular) return(getString("CascadeSwitchNameSingular", "Cascade Switch"));
        return(getString("CascadeSwitchNamePlural", "Cascade Switches"));
    }

    /**
     * Get the default macro group names.
     * @param aSingular not used
     * @return Default macro group names.
     */
    public static String[] getDefaultMacroGroups(boolean aSingular)
    {
        boolean debugBreak = AVWorksBranding.debugBreak;

        // Both space and comma separate names, so a group name cannot contain a space. An empty
        // value gives an empty array.
        StringTokenizer tokenizer = new StringTokenizer(getString("DefaultMacroGroups", "Windows Sun"), " ,");
        // The array is sized from the token count. If debugBreak stops the loop early, the
        // remaining slots stay null.
        String[] macros = new String[tokenizer.countTokens()];
        int index = 0;

        while (tokenizer.hasMoreElements()) 
        {
            macros[index++] = tokenizer.nextToken();

            if(debugBreak) break;
        }

        return macros;
    }

    /**
     * Get the database directory name.
     * @return Database directory name.
     */
    public static String getDBaseDirectoryName()
    {
        return(getString("DBaseDirectoryName", "Acme AVWorks"));
    }

    /**
     * Get the DirectDraw setting.
     * @return the DirectDraw setting.
     */
    public static boolean getDefaultDirectDraw()
    {
        return(getBoolean("DefaultDirectDraw", true));
    }

    /**
     * Get the DefaultAddressRange setting.
     * @return the DefaultAddressRange setting.
     */
    public static boolean getDefaultAddressRange()
    {
        return(getBoolean("DefaultDiscoverWizardAddressRange", true));
    }

    /**
     * Get the DisplaySearchNetworkAddressRange setting.
     * @return the DisplaySearchNetworkAddressRange setting.
     */
    public static boolean getDisplaySearchNetworkAddressRange()
    {
        return(getBoolean("DisplaySearchNetworkAddressRange", false));
    }


    public static String getCascadeSwitchFilterClass()
    {
        String filterClass = getString("CascadeSwitchFilterClass", "");
        // An empty value is reported as null, the same as a missing key, so callers test for null
        // only.
        return(filterClass.equals("") ? null : filterClass);
    }

    /**
     * Get the ClearOfflineRips setting.
     * @return the ClearOfflineRips setting.
     */
    public static boolean getClearOfflineRips()
    {
        return(getBoolean("ClearOfflineRips", false));
    }

    /**
     * Get the Interoperability feature setting.
     * @return the interoperability feature setting.
     */
    public static boolean getInteroperabilityFeature()
    {
        return(getBoolean("InteroperabilityFeature", false));
    }


    /**
     * Get the Preeemption Warning feature setting.
     * @return the Preeemption Warning feature setting.
     */
    public static boolean getPreemptionWarningFeature()
    {
        return(getBoolean("PreemptionWarningFeature", false));
    }

    /**
     * Get the copyright notice.
     * @return the copyright notice.
     */
    public static String getCopyrightNotice()
    {
        return(getString("CopyrightNotice", "Copyright \u00a9 1996-2006 Acme Corporation"));
    }

    /**
     * Get Video Viewer Macro Editor feature setting.
     * @return Macro Editor feature setting.
     */
    public static boolean isVideoViewerMacroEditorEnabled()
    {
        return(getBoolean("VideoViewerMacroEditor", true));
    }

    public static String[][] getBrandableVideoMacros()
    {
        boolean debugBreak = AVWorksBranding.debugBreak;

        int i = 0;
        // Keys are read from VideoViewerMacro0 upward until one is missing, so a gap ends the
        // list.
        String macro = getString("VideoViewerMacro"+i, null);

        final Vector macroList = new Vector();
        while(macro != null)
        {
            //Break up the string into sections.
            String[] macroSections = macro.split("(?<!\\\\);");
            // Every macro needs exactly three sections. The first bad one ends the scan, and later
            // macros are dropped, not skipped.
            if(macroSections.length != 3)
            {
                Trace.logError("Branding", "Invalid VideoMacro syntax", new java.lang.Exception("Invalid macro definition VideoViewerMacro" + i + "=" + macro));
                break;
            }
            else
            {
                macroList.add(macroSections);
            }

            i++;
            macro = getString("VideoViewerMacro"+i, null);

            if(debugBreak) break;
        }

        int numberOfMacros = macroList.size();

        String[][] macrosToReturn = new String[numberOfMacros][];
        for(int j = 0; j < numberOfMacros; j++)
        {
            macrosToReturn[j] = (String[])macroList.get(j);

            if(debugBreak) break;
        }

        return macrosToReturn;
    }

    /**
     * Get whether or not override admin feature is turned on.
     * @return Override admin setting.
     */
    public static String getOverrideAdminFeature()
    {
        return(getString("OverrideAdminUser", "false"));
    }


    /**
     * Get whether or not configure cache credentials are turned on.
     * @return true if cache creds are supported in AVWorks.
     */
    public static boolean isCacheCredSupported()
    {
        return(getBoolean("ConfigureCacheCredentials", false));
    }

    /**
     * Test routine.
     */
    public static void main(String[] args)
    {
        Trace.startLogging(null);

        Color c = AVWorksBranding.getColor("vspBackgroundColor", new Color(255,255,255));
        Trace.logInfo("Branding", "Red=" + c.getRed());
        Trace.logInfo("Branding", "Green=" + c.getGreen());
        Trace.logInfo("Branding", "Blue=" + c.getBlue());

        BackgroundImage[] backgroundImageArray = AVWorksBranding.getBackgroundImages("vspImage");
        Trace.logInfo("Branding", "Found " + backgroundImageArray.length + "images");

        for(int i = 0; i < backgroundImageArray.length; i++)
        {
            Image image = backgroundImageArray[i].getImage();
            Trace.logInfo("Branding", "Image " + i + "is " + image.toString());

            if(debugBreak) break;
        }

        AVWorksBranding.getBrandableVideoMacros();
    }

    /**
     * Get an Class which performs class loading of the invoking class.
     */
    static Class loadClass(String aClassName)
    {
        try
        {
            return(Class.forName(aClassName));
        }
        catch(ClassNotFoundException cnfe)
        {
        	NoClassDefFoundError ncdfe = new NoClassDefFoundError();
        	ncdfe.initCause(cnfe);
            throw(ncdfe);
        }
    }

}
