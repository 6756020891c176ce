package com.valtarex.video;

import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.util.ResourceManager;

import java.text.MessageFormat;

import javax.swing.JOptionPane;

/**
 * UserNotification is class provides a single point of localization for any message box necessary.
 * 
 * 
 */
public class UserNotification
{
	/**
	 * All messages come from the com.valtarex.video.Res bundle, so texts are localized in one
	 * place.
	 */
	final static ResourceManager resources = ResourceManager.getManager("com.valtarex.video.Res");

	/**
	 * Display a Message Box reporting an incorrect launch parameter
	 */
	public static void InvalidParameterMessageBox(String invalidParameter)
	{
		Object[] messageArguments = { invalidParameter };
		// The bundle pattern uses {0} for the invalid parameter.
		String msg = MessageFormat.format(resources
				.getString("UserNotification_Launch_Parameters_Incorrect"), messageArguments);
		Message.show(null, msg);
	}

	/**
	 * Inform user that the server is not available for viewing
	 * 
	 * @param name
	 *            Name of server
	 * @param cause
	 *            Detailed cause of server not being available
	 */
	public static void ServerNotAvailableForViewing(String name, String cause)
	{
		Object[] messageArguments = { name, cause };
		// Pattern arguments: {0} server name, {1} cause.
		String msg = MessageFormat.format(resources
				.getString("UserNotification_SERVER_UNAVAILABLE_WITH_REASON"), messageArguments);
		Message.show(null, msg);
	}

	/**
	 * Inform user that the server is not available for viewing
	 * 
	 * @param name
	 *            Name of server
	 * @param username
	 *            User name of other viewer
	 * @param address
	 *            Client address of other viewer
	 */
	public static void ServerNotAvailableForViewing(String name, String username, String address)
	{
		Object[] messageArguments = { name, username, address };
		// Pattern arguments: {0} server name, {1} other viewer's user name, {2} client address.
		String msg = MessageFormat
				.format(resources
						.getString("UserNotification_SERVER_UNAVAILABLE_CURRENTLY_BEING_VIEWED"),
						messageArguments);
		Message.show(null, msg);
	}

	/**
	 * Inform the user that a server is not available for viewing.
	 * 
	 * @param name
	 *            Name of Server
	 * @param username
	 *            User name of User viewing server
	 * @param address
	 *            Client address of User viewing server
	 */
	public static void ServerNotAvailableForViewingChannelInUse(String name, String username,
			String address)
	{
		Object[] messageArguments = { name, username, address };
		// Same argument order as the being-viewed message: {0} name, {1} user name, {2} address.
		String msg = MessageFormat
				.format(resources.getString("UserNotification_SERVER_UNAVAILABLE_CHANNEL_IN_USE"),
						messageArguments);

		Message.show(null, msg);
	}

	/**
	 * Display a Message Box to ask the user if they want to preempt a user viewing a server
	 * 
	 * @param name
	 *            Name of the server being viewed
	 * @param username
	 *            User name of the user viewing the server
	 * @param ScanModeActive
	 *            flag passed to BrandNaming when building the dialog title
	 * @return true if the user chose yes
	 */
	public static boolean ServerNotAvailableCanBePreempted(String name, String username,
			boolean ScanModeActive)
	{
		Object[] messageArguments = { name, username };
		String msg = MessageFormat
				.format(resources
						.getString("UserNotification_SERVER_UNAVAILABLE_CURRENTLY_BEING_VIEWED_CAN_PREEMPT"),
						messageArguments);

		// The title's {0} is the server name built by BrandNaming from the scan-mode flag.
		Object[] titleArguments = { BrandNaming.getServerName(ScanModeActive, true) };
		String title = MessageFormat.format(resources
				.getString("UserNotification_Server_Not_Available_For_Viewing_Title"),
				titleArguments);
		// Closing the dialog or choosing No both return false; only Yes returns true.
		if (JOptionPane.showConfirmDialog(null, msg, title, JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION)
			return true;
		else
			return false;
	}
}
