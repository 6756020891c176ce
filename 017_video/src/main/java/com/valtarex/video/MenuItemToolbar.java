package com.valtarex.video;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;

/**
 * A menu item of the video toolbar's drop-down menus: white, with an icon that changes on
 * rollover and an optional mnemonic (the first character of the given text).
 */
class MenuItemToolbar extends JMenuItem
{
	/**
	 * The icons are taken from the toolbar's icon set by index; an index below zero gives the
	 * item no icon.
	 */
	MenuItemToolbar(PanelToolbarNormal toolbar, String szText, int nIconIndex, int nRolloverIconIndex, String szMnemonic,
			javax.swing.KeyStroke accelerator)
	{
		this(szText, nIconIndex < 0 ? null : toolbar.getIcons().getIcon(nIconIndex),
				nRolloverIconIndex < 0 ? null : toolbar.getIcons().getRolloverIcon(nRolloverIconIndex), szMnemonic, accelerator);
	}

	MenuItemToolbar(PanelToolbarNormal toolbar, String szText, ImageIcon icon, ImageIcon rolloverIcon, String szMnemonic,
			javax.swing.KeyStroke accelerator)
	{
		this(szText, icon, rolloverIcon, szMnemonic, accelerator);
	}

	private MenuItemToolbar(String szText, Icon icon, Icon rolloverIcon, String szMnemonic, javax.swing.KeyStroke accelerator)
	{
		super(szText);
		if (icon == null)
		{
			icon = new ImageIcon(MenuItemToolbar.class.getResource("images/clear.gif"));
		}
		setIcon(icon);
		if (rolloverIcon != null)
		{
			setRolloverEnabled(true);
			setRolloverIcon(rolloverIcon);
		}
		if (szMnemonic != null && szMnemonic.length() > 0)
		{
			setMnemonic(szMnemonic.charAt(0));
		}
		if (accelerator != null)
		{
			setAccelerator(accelerator);
		}
		setBackground(Color.white);
	}
}
