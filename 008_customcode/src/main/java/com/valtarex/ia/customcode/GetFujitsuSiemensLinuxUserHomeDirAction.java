/*
 * Stores the current user's home directory in $USER_HOME$, then sets $DB_EXIST$ to TRUE or FALSE
 * according to whether a vpdbase.script file exists in a fixed subfolder of that directory. The
 * path uses forward slashes, matching Unix-style systems.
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
public class GetFujitsuSiemensLinuxUserHomeDirAction
	extends CustomCodeAction
{

	public void install(InstallerProxy ip) throws InstallException
	{
		String userHomeDir = System.getProperty("user.home");
		Object previousValue = ip.setVariable("$USER_HOME$", userHomeDir);
		
		StringBuffer path = new StringBuffer();
		path=path.append(userHomeDir);

		// Appended directly to the home path, so the leading slash supplies the separator; for
		// example /home/user becomes /home/user/ followed by the subfolder and vpdbase.script.
		String brandedFileLoc =
			"/Fujitsu_Siemens_KVM_s3_Client/vpdbase.script";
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
	}
}
