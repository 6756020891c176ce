package com.valtarex.vm;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.gui.LaunchBrowserHelp;

import javax.swing.JOptionPane;

/**
 * Helpers of the simple virtual media window.
 */
public class UtilityMethods
{
	/** Firmware-specific action that resets the USB (CCID) connection to the target. */
	public static final int RESET_CCID = 1;

	/**
	 * Tells the user why the read-only setting of this drive cannot be changed: it is mapped, a
	 * CD or image (always read only), or the administrator made all drives read only.
	 */
	public static void showInfoMessage(LocalDrive localDrive)
	{
		String message;
		int nType = localDrive.getType();
		if(localDrive.isMapped())
			message = abstractJFrameVM.resources.getString("JFrameVirtualMedia_READ_ONLY_STATUS_CANNOT_BE_CHANGED_WHILE_DRIVE_IS_MAPPED");
		else if(nType == 2 || nType == 5)
			message = abstractJFrameVM.resources.getString("JFrameVirtualMedia_CDS_ALWAYS_READ_ONLY");
		else if(nType == 6)
			message = abstractJFrameVM.resources.getString("JFrameVirtualMedia_FLOPPY_IMAGE_ALWAYS_READ_ONLY");
		else
			message = abstractJFrameVM.resources.getString("JFrameVirtualMedia_ALL_DRIVES_HAVE_BEEN_SET_TO_READ_ONLY_BY_ADMINISTRATOR");
		JOptionPane.showMessageDialog(null, message, abstractJFrameVM.resources.getString("JFrameVirtualMedia_READ_ONLY_CANNOT_BE_CHANGED"), JOptionPane.INFORMATION_MESSAGE);
	}

	/** Opens a help page in the browser. */
	public static void showHelpPage(String szPage)
	{
		try
		{
			LaunchBrowserHelp.showPage(szPage);
		}
		catch(Exception e)
		{
			Trace.logError("Help", "Failed to launch default browser", e);
		}
	}
}
