/*
 * Supplies the Linux native key translator that LinuxLibrary returns.
 */
package com.valtarex.video;

public class LinuxKeyTranslator implements NativeKeyTranslator
{
	public LinuxKeyTranslator()
	{
	}
}
