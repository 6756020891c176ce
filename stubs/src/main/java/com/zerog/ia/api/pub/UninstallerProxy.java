/*
 * Stand-in for the installer host's UninstallerProxy (com.zerog.ia.api.pub), which is not here.
 * The custom-code actions take it in uninstall() and call nothing on it.
 */
package com.zerog.ia.api.pub;

public class UninstallerProxy
{
}
