package com.valtarex.avworks.explorer;

import com.valtarex.avworks.services.AVWorksBranding;
import com.valtarex.lib.exceptions.ExceptionNoValue;

import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.UIManager;

/**
 * The branded names and images the explorer shows, read through AVWorksBranding.
 */
public class BrandingInfo
{
	public static String getApplianceNameSingular()
	{
		return AVWorksBranding.getApplianceName(true);
	}

	public static String getApplianceNamePlural()
	{
		return AVWorksBranding.getApplianceName(false);
	}

	public static String getServerNameSingular()
	{
		return AVWorksBranding.getServerName(true);
	}

	public static String getServerNamePlural()
	{
		return AVWorksBranding.getServerName(false);
	}

	/**
	 * @throws ExceptionNoValue when the branding names no update address, or not a valid one
	 */
	public static URL getProductUpdateUrl() throws ExceptionNoValue
	{
		String url = AVWorksBranding.getString("ProductUpdateURL", null);
		if ((url == null) || (url.trim().length() == 0))
		{
			throw new ExceptionNoValue();
		}
		try
		{
			return new URL(url.trim());
		}
		catch (Exception e)
		{
			throw new ExceptionNoValue();
		}
	}

	public static Icon getGroupSelectorPaneTreeViewOpenIcon()
	{
		return getIcon("GroupSelectorPaneTreeViewOpenIcon", "Tree.openIcon");
	}

	public static Icon getGroupSelectorPaneTreeViewClosedIcon()
	{
		return getIcon("GroupSelectorPaneTreeViewClosedIcon", "Tree.closedIcon");
	}

	public static Icon getGroupSelectorPaneTreeViewLeafIcon()
	{
		return getIcon("GroupSelectorPaneTreeViewLeafIcon", "Tree.leafIcon");
	}

	/**
	 * The branded image, or the look and feel's tree icon when the branding has none.
	 */
	private static Icon getIcon(String brandKey, String uiKey)
	{
		ImageIcon icon = AVWorksBranding.getImage(brandKey, null);
		if (icon != null)
		{
			return icon;
		}
		return UIManager.getIcon(uiKey);
	}
}
