/*
 * Declares the package-scope contract for a video view window: size queries, setup through
 * initWindow and initToolbar, resizing, full-screen and single-cursor control, and notify methods
 * for changes to lock, reserve, manual video adjust dialog and VM availability state.
 */
package com.valtarex.video;

import java.awt.Component;
import java.awt.Frame;

interface InterfaceViewWindow
{
	public JPanelAppliance getPanelAppliance();
	public int getBitmapWidth();
	public int getBitmapHeight();
	public int getPixelArrayWidth();
	/**
	 * Takes the ApplianceSession together with width, height, short status, cellSize, xeus and
	 * session values and an int connection type.
	 */
	public void initWindow(ApplianceSession app, int w, int h, short status, short cellSize, short xeus, short session, int connType);
	public void initToolbar(ApplianceSession applianceSession);

	public void mouseAlign();
	public void repaintAppliance();
	public void terminate();
	public void bringWindowToTop();
	public boolean isVisible();
	public Component getViewComponent();
	public void enableScalingControls( boolean enable );
	public void activateSingleCursorMode(boolean b);
	public void resizeVideoWindow(int w, int h);
	/**
	 * This overload adds a position flag to the two-argument form.
	 */
	public void resizeVideoWindow(int w, int h, boolean position);
	public Frame getFrameWindow();
	public void fullScreenToggle();
	public boolean activateMenu();
	public boolean isSingleCursorActive();
	public void setConnectionType(int ct);
	public void notifyLockedModeChanged();
	public void notifyReserveModeChanged();
	public void notifyManualVideoAdjustDialogClosed();
	public void notifyVmAvailableChanged();
}
