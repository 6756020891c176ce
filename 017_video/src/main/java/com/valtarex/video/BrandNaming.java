package com.valtarex.video;

import com.valtarex.lib.util.ResourceManager;

import java.lang.reflect.Method;

import javax.swing.ImageIcon;

/**
 * Brand names and settings for the video viewer.
 * <P>
 * When the viewer runs inside the Explorer, the values come from
 * com.valtarex.avworks.services.AVWorksBranding, found on the classpath by reflection. A viewer
 * started from the command line, or one without that class, takes the names from the
 * com.valtarex.video.Res bundle and the given defaults for the settings.
 */
public class BrandNaming
{
	static final ResourceManager resources = ResourceManager.getManager("com.valtarex.video.Res");

	private static final String BRANDING_CLASS = "com.valtarex.avworks.services.AVWorksBranding";

	private static Object invoke(String szMethod, Class[] parameterTypes, Object[] args) throws Exception
	{
		Class cls = Class.forName(BRANDING_CLASS);
		Method method = cls.getMethod(szMethod, parameterTypes);
		return method.invoke(null, args);
	}

	/**
	 * The name of a server (a target device), singular or plural.
	 */
	public static String getServerName(boolean bStandAlone, boolean bSingular)
	{
		if (!bStandAlone)
		{
			try
			{
				return (String) invoke("getServerName", new Class[] { boolean.class }, new Object[] { Boolean.valueOf(bSingular) });
			}
			catch (Exception e)
			{
			}
		}
		return resources.getString(bSingular ? "BrandNaming_Standard_Server_Name" : "BrandNaming_Standard_Server_Name_Plural");
	}

	/**
	 * The name of an appliance, singular or plural.
	 */
	public static String getApplianceName(boolean bStandAlone, boolean bSingular)
	{
		if (!bStandAlone)
		{
			try
			{
				return (String) invoke("getApplianceName", new Class[] { boolean.class }, new Object[] { Boolean.valueOf(bSingular) });
			}
			catch (Exception e)
			{
			}
		}
		return resources.getString(bSingular ? "BrandNaming_Standard_Appliance_Name" : "BrandNaming_Standard_Appliance_Name_Plural");
	}

	public static String getString(String szKey, String szDefault)
	{
		try
		{
			return (String) invoke("getString", new Class[] { String.class, String.class }, new Object[] { szKey, szDefault });
		}
		catch (Exception e)
		{
			return szDefault;
		}
	}

	public static boolean getBoolean(String szKey, boolean bDefault)
	{
		try
		{
			return ((Boolean) invoke("getBoolean", new Class[] { String.class, boolean.class }, new Object[] { szKey, Boolean.valueOf(bDefault) })).booleanValue();
		}
		catch (Exception e)
		{
			return bDefault;
		}
	}

	/**
	 * The image of the About dialog, the branding item "VideoViewerAboutImage".
	 */
	public static ImageIcon getAboutImage(ImageIcon defaultImage)
	{
		try
		{
			return (ImageIcon) invoke("getImage", new Class[] { String.class, ImageIcon.class }, new Object[] { "VideoViewerAboutImage", defaultImage });
		}
		catch (Exception e)
		{
			return defaultImage;
		}
	}

	/**
	 * The macros a brand adds to the default macros, each as the three sections of its
	 * definition; none without branding.
	 */
	public static String[][] getBrandableVideoMacros()
	{
		try
		{
			return (String[][]) invoke("getBrandableVideoMacros", new Class[0], new Object[0]);
		}
		catch (Exception e)
		{
			return new String[0][];
		}
	}
}
