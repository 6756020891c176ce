/*
 * Checks whether the path held in the installer variable $DOES_FOLDER_EXIST_PATH$ exists and
 * stores TRUE or FALSE in $DOES_FOLDER_EXIST$ for later installer logic. main() runs the same test
 * from the command line against a folder under the current user's home directory and prints the
 * outcome.
 */
package com.valtarex.ia.customcode;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

/**
 * Logic to Check for the existence of a Folder
 * 
 */
public class DoesFolderExist
	extends CustomCodeAction
{
	private static final String DOES_FOLDER_EXIST_PATH_VAR = "$DOES_FOLDER_EXIST_PATH$";
	private static final String FOLDER_EXIST_VAR = "$DOES_FOLDER_EXIST$";

	
	/**
	 * 
	 * Logic to Check for the existence of a Folder.
	 * 
	 */
	public void install(InstallerProxy ip)
		throws InstallException
	{
			// The expanded value is used as the path; a relative value resolves against the
			// process working directory.
			String folderToFind = ip.substitute(DOES_FOLDER_EXIST_PATH_VAR);
			
			File f = new File(folderToFind);
			// exists() is true for any existing entry, so a regular file at that path also yields
			// TRUE.
			if ( f.exists() )
			{
				ip.setVariable(FOLDER_EXIST_VAR, "TRUE");
			}
			else
			{
				ip.setVariable(FOLDER_EXIST_VAR, "FALSE");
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
		
		String userHomeDir = System.getProperty("user.home");
		System.out.println(userHomeDir);
		
		StringBuffer path = new StringBuffer();
		path=path.append(userHomeDir);
				
		// Appended directly to the home path, so the leading backslash supplies the separator; for
		// example C:\Users\name becomes C:\Users\name\ followed by the folder name.
		String brandedDir = "\\Valtarex AVWorks";			
		path = path.append(brandedDir);
				
		String folderToFind = path.toString();
		System.out.println(folderToFind);
		
		File f = new File(folderToFind);
		if ( f.exists() )
		{
			System.out.println("Dir_Exist = TRUE");
		}
		else
		{
			System.out.println("Dir_EXIST = FALSE");
		}
		
	}
}
