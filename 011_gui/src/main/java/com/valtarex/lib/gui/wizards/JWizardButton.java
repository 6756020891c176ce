/*
 * Empty type whose only member is a no-argument constructor.
 */
package com.valtarex.lib.gui.wizards;

public class JWizardButton
{
	public JWizardButton()
	{
	}
}
