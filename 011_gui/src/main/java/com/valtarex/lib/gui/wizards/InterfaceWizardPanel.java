package com.valtarex.lib.gui.wizards;

/**
 * Implemented by every page of a JDialogWizard. The page must also be a
 * JPanel. The wizard calls onSetActive when it shows the page, onNext and
 * onBack when the user presses Next or Back (they return the ID of the page
 * to show, or -1 to stay), onFinish when the user presses Finish or Done
 * (false keeps the wizard open) and onDestroy on every page when the wizard
 * closes.
 */
public interface InterfaceWizardPanel
{
	/** @return the text shown in the wizard's title bar for this page */
	public String getTitle();

	/** @return the ID identifying this page in its wizard */
	public int getID();

	public void onInit();

	public void onSetActive();

	public int onNext();

	public int onBack();

	public boolean onFinish();

	public void onDestroy();
}
