/*
 * Reads an environment variable whose name is only known at install time. The installer variable
 * named by VERSION_ENV_VAR_NAME gives that name, which is wrapped in the installer's
 * lax.nl.env.exact_case. reference form. The wrapped reference is then expanded, and the result is
 * stored in the variable named by VERSION_ENV_VAR_VALUE.
 */
package com.valtarex.ia.customcode;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

/**
 * Get NetBAY Versions Environment Variable
 * 
 */
public class GetNetBAYVersionEnvironmentVariable
	extends CustomCodeAction
{
	private static final String VERSION_ENV_VAR_NAME =
		"$NETBAY_ENV_VAR_NAME$";

	private static final String VERSION_ENV_VAR_VALUE =
		"$NETBAY_ENV_VAR_VALUE$";

	public void install(InstallerProxy ip)
		throws InstallException
	{
		StringBuffer envString = new StringBuffer();
		// The opening $ and the closing $ appended below make the whole string a single variable
		// reference; for example the name ABC_VER gives $lax.nl.env.exact_case.ABC_VER$.
		envString=envString.append("$lax.nl.env.exact_case.");
		String brandedProductName = ip.substitute(VERSION_ENV_VAR_NAME);
		envString=envString.append(brandedProductName).append("$");
		String brandedEnvString = envString.toString();
		String value=ip.substitute(brandedEnvString);
		ip.setVariable(VERSION_ENV_VAR_VALUE, value);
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
