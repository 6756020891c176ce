/*
 * Maps the JVM's os.name property to one of a few fixed names, caches the result in a static field
 * shared by both lookup methods, and answers the platform checks from that cache.
 */
package com.valtarex.lib.util;

public class OS
{
	protected static String osName = null;

	public static Object getOsId(){
        // Substring match on the lowercased name, so "SunOS" maps to Solaris; an unrecognised name
        // leaves the cache null, so every later call repeats the check and returns null.
        if (osName == null){
            String osNm = System.getProperty("os.name").toLowerCase();
            if (osNm.indexOf("window") != -1){
                osName = "Windows";
                return osName;
            }
            if (osNm.indexOf("linux") != -1){
                osName = "Linux";
                return osName;
            }
            if (osNm.indexOf("solaris") != -1){
                osName = "Solaris";
                return osName;
            }
            if (osNm.indexOf("sunos") != -1){
                osName = "Solaris";
                return osName;
            }
            if (osNm.indexOf("mac") != -1){
                osName = "MacIntosh";
            }
        }

        return osName;
    }

	public static Object getOsName()
	{
		// Stricter than getOsId: linux and solaris must match exactly and mac is not recognised,
		// but a value already cached by getOsId is returned as is.
		if(osName == null)
		{
			String osNm = System.getProperty("os.name");
			if(osNm.toLowerCase().indexOf("window") != -1)
			{
				osName = "Windows";
				return osName;
			}
			if(osNm.equalsIgnoreCase("linux"))
			{
				osName = "Linux";
				return osName;
			}
			if(osNm.equalsIgnoreCase("solaris"))
			{
				osName = "Solaris";
			}
		}
		return osName;
	}
	
	public static boolean isWindows() {
		// The catch turns the null result for an unrecognised system into false.
		try{
			return getOsId().equals("Windows");
		}catch(NullPointerException e){
			return false;
		}
	}
	
	public static boolean isSolaris() {
		try{
			return getOsId().equals("Solaris");
		}catch(NullPointerException e){
			return false;
		}
	}
	
	public static boolean isLinux() {
		try{
			return getOsId().equals("Linux");
		}catch(NullPointerException e){
			return false;
		}
	}

    public static boolean isMacIntosh() {
        try{
            return getOsId().equals("MacIntosh");
        }catch(NullPointerException e){
            return false;
        }
    }
}
