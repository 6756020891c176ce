/*
 * Stores the current user's home directory in $USER_HOME$, then sets $DB_EXIST$ to TRUE or FALSE
 * according to whether vpdbase.script exists in a fixed subfolder of that directory. The path uses
 * Windows backslashes. main() performs the same file check from the command line, first printing
 * the operating system name and version, and reports the result on the console instead of in
 * variables.
 */
package com.valtarex.ia.customcode;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

/**
 * Get Home Directory of User and Check if vpdbase.script Exists
 * 
 */
public class GetValtarexWin32UserHomeDirAction
	extends CustomCodeAction
{

	public void install(InstallerProxy ip)
		throws InstallException
	{
		String userHomeDir = System.getProperty("user.home");
		Object previousValue = ip.setVariable("$USER_HOME$", userHomeDir);
		
		StringBuffer path = new StringBuffer();
		path=path.append(userHomeDir);
				
		// The leading backslash supplies the separator after the home path; for example
		// C:\Users\name becomes C:\Users\name\ followed by the folder and vpdbase.script.
		String brandedFileLoc = "\\Valtarex AVWorks\\vpdbase.script";			
		path = path.append(brandedFileLoc);
				
		String fullPath = path.toString();
		
		File f = new File(fullPath);
		// Only existence is tested; the file is not opened or read.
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

	public static void main(String[] args)
	{
		
		// The OS name and version are printed to help tell which platform a console run happened
		// on.
		String OS = System.getProperty("os.name");
		System.out.println("OS = " + OS);
		
		String Version = System.getProperty("os.version");
		System.out.println("Version = " + Version);
		
		String userHomeDir = System.getProperty("user.home");
		System.out.println(userHomeDir);
		
		StringBuffer path = new StringBuffer();
		path=path.append(userHomeDir);
				
		// Same literal as install() uses, so this run checks the same file the installer would.
		String brandedDir = "\\Valtarex AVWorks\\vpdbase.script";			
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
