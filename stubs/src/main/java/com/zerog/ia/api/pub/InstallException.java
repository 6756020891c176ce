/*
 * Stand-in for the installer host's InstallException (com.zerog.ia.api.pub), which is not here.
 * The custom-code actions only declare it.
 */
package com.zerog.ia.api.pub;

public class InstallException extends Exception
{
}
