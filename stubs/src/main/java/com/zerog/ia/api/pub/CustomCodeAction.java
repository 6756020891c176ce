/*
 * Stand-in for the installer host's CustomCodeAction (com.zerog.ia.api.pub), which is not here.
 * Only the members the custom-code actions in 008_customcode define and the host calls.
 */
package com.zerog.ia.api.pub;

public abstract class CustomCodeAction
{
	public abstract void install(InstallerProxy ip) throws InstallException;

	public abstract void uninstall(UninstallerProxy up) throws InstallException;

	public abstract String getInstallStatusMessage();

	public abstract String getUninstallStatusMessage();
}
