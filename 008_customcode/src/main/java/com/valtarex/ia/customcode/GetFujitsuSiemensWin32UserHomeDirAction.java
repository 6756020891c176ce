/*
 * Stores the current user's home directory in $USER_HOME$, then sets $DB_EXIST$ to TRUE or FALSE
 * according to whether vpdbase.script exists in a fixed subfolder of that directory. The path uses
 * Windows backslashes. main() prints the home directory, a built path and the result, without
 * touching installer variables.
 */
package com.valtarex.ia.customcode;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

/**
 * Get Home Directory of User and Check if vpdbase.script Exists
 */
public class GetFujitsuSiemensWin32UserHomeDirAction
	extends CustomCodeAction
{

	public void install(InstallerProxy ip)
		throws InstallException
	{
		String userHomeDir = System.getProperty("user.home");
		Object previousValue = ip.setVariable("$USER_HOME$", userHomeDir);
		
		StringBuffer path = new StringBuffer();
		path=path.append(userHomeDir);
				
		// The leading backslash supplies the separator after the home path; the Java literal's
		// doubled backslashes are single backslashes in the path.
		String brandedFileLoc = "\\Fujitsu Siemens KVM s3 Client\\vpdbase.script";			
		path = path.append(brandedFileLoc);
				
		String fullPath = path.toString();
		
		File f = new File(fullPath);
		if ( f.exists() )
		{
			previousValue = ip.setVariable("$DB_EXIST$", "TRUE");
		}
		else
		{
			previousValue = ip.setVariable("$DB_EXIST$", "FALSE");
		}
		
	}
	
	public void uninstall(UninstallerProxy up)
		throws InstallException
	{
	}

	public String getInstallStatusMessage()
	{
		return "";
	}

	public String getUninstallStatusMessage()
	{
		return "";
	}

	/**
	 * Builds its path from its own literal and prints the result instead of setting $DB_EXIST$.
	 */
	public static void main(String[] args)
	{
		
		String userHomeDir = System.getProperty("user.home");
		System.out.println(userHomeDir);
		
		StringBuffer path = new StringBuffer();
		path=path.append(userHomeDir);
				
		String brandedDir = "\\Fujitsu Siemens KVM s2-Client\\vpdbase.script";			
		path = path.append(brandedDir);
				
		String fullPath = path.toString();
		System.out.println(fullPath);
		
		File f = new File(fullPath);
		if ( f.exists() )
		{
			System.out.println("DB_EXIST = TRUE");
		}
		else
		{
			System.out.println("DB_EXIST = FALSE");
		}
		
	}
}
