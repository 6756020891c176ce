package com.valtarex.vm;

import java.lang.reflect.Method;
import java.util.ResourceBundle;

/**
 * This class can query the toolkit for different names.
 * <P>
 * Names come from com.valtarex.avworks.services.AVWorksBranding when that class
 * is on the classpath, otherwise from the com.valtarex.vm.Res resource bundle.
 */
public class BrandNaming{

	/**
	 * The bundle loads when the class initializes, so a missing com.valtarex.vm.Res makes every
	 * method here fail.
	 */
	final static ResourceBundle bundle = 
    ResourceBundle.getBundle("com.valtarex.vm.Res");


  /**
   * Get the brand name.
   *
   * <P>This function will look for the AVWorksBranding class and invoke like shown below:
   * <P><pre>
   * Class cls = Class.forName("com.valtarex.avworks.services.AVWorksBranding");
   * Method mthd = cls.getMethod("getDsrIqName", new Class[]{boolean.class});
   * return (String) mthd.invoke(null, new Object[]{new Boolean(masterBrandFlag)});
   * </pre>
   *
   * <P>This way whenever the com.valtarex.avworks.services.AVWorksBranding is found on the classpath, it will be used for branding purposes.
   * Otherwise the default name from the resource bundle is returned.
   * @param masterBrandFlag The master brand flag turned on or off.
   * @return String The derived from brand name.
   */
  public static String getDsrIqName(boolean masterBrandFlag){
    // first try to use the AVWorksBranding - otherwise revert to default
    String val = "";
    // If the branding class, its method, or the call fails for any reason, the bundle default is
    // used instead.
    try{
      Class cls = Class.forName("com.valtarex.avworks.services.AVWorksBranding");
      Method mthd = cls.getMethod("getDsrIqName", new Class[]{boolean.class});
      // The value returned by the branding class is passed through unchanged, even when it is
      // null.
      return (String) mthd.invoke(null, new Object[]{new Boolean(masterBrandFlag)});
    }catch(Exception e){
    }
    val = bundle.getString("BrandNaming_Standard_DSRIQ_Name");
    return val;
  }

    /**
     * Get the server name.
     * @param masterBrandFlag The flag to decide if master branding should be used.
     * @return The name for Server.
     */
    public static String getServerName(boolean masterBrandFlag){
        String val = "";
        // Works the same way as getDsrIqName, with a different method name and bundle key.
        try{
            Class cls = Class.forName("com.valtarex.avworks.services.AVWorksBranding");
            Method mthd = cls.getMethod("getServerName", new Class[]{boolean.class});
            return (String) mthd.invoke(null, new Object[]{new Boolean(masterBrandFlag)});
        }catch(Exception e){
        }
        val = bundle.getString("BrandNaming_Standard_Server_Name");
        return val;
    }

  /**
   * Get the appliance name.
   * @param masterBrandFlag The flag to decide if master branding should be used.
   * @return The name for Appliance.
   */
  public static String getApplianceName(boolean masterBrandFlag){
    String val = "";
    // Works the same way as getDsrIqName, with a different method name and bundle key.
    try{
      Class cls = Class.forName("com.valtarex.avworks.services.AVWorksBranding");
      Method mthd = cls.getMethod("getApplianceName", new Class[]{boolean.class});
      return (String) mthd.invoke(null, new Object[]{new Boolean(masterBrandFlag)});
    }catch(Exception e){
    }
    val = bundle.getString("BrandNaming_Standard_Appliance_Name");
    return val;
  }

}
