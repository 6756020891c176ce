package com.valtarex.vm;

import com.valtarex.lib.util.ResourceManager;

import javax.swing.JFrame;

/**
 * Base of the virtual media windows (JFrameVirtualMedia and JFrameVM_Simple): the session and
 * local drives they show, and the calls the session makes on them.
 */
public abstract class abstractJFrameVM extends JFrame implements InterfaceDiskMappingListener, InterfaceLocalDriveChangeListener
{
	static final ResourceManager resources = ResourceManager.getManager("com.valtarex.vm.Res");

	/**
	 * Switches read throughout the package; they stay false, which keeps every loop and branch on
	 * its normal path.
	 */
	public static boolean H = false;
	public static boolean guard = false;
	public static boolean toggle = false;

	SessionParameters sessionParameters;
	LocalDrives localDrives;
	ApplianceSession session;
	/** The title passed by the caller. */
	String name;

	/** Joins the window to its running session. */
	public abstract void init(ApplianceSession applianceSession);

	/** Asks the user and, when confirmed, ends the session and closes the window. */
	public abstract boolean closeWindow();

	/** Shows the local drive with this drive number as read only. */
	public abstract void setReadOnly(int nDriveNumber);

	/** Enables or disables the reserve control, as the appliance allows. */
	public abstract void setReserveEnabled(boolean enable);

	/** Shows or hides the lock icon. */
	public abstract void setLockState(boolean locked);
}
