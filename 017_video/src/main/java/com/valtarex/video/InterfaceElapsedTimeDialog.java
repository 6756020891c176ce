package com.valtarex.video;

/**
 * A dialog shown while a connection is being set up: it counts the seconds since it was shown and
 * has a cancel button the caller polls.
 */
interface InterfaceElapsedTimeDialog
{
	public int getDialogTime();
	public boolean checkCancelButton();
	public void setEnableCancelButton(boolean bEnable);
	public void setVisible(boolean bVisible);
	public boolean isDisplayable();
	public void dispose();
}
