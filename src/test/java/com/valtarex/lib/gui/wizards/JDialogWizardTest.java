package com.valtarex.lib.gui.wizards;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Next, Back and Finish over pages that implement InterfaceWizardPanel, under Xvfb. */
class JDialogWizardTest
{
	/** A page that records its calls; page 1 leads to page 2, page 2 finishes once allowed. */
	static class Page extends JPanel implements InterfaceWizardPanel
	{
		final JDialogWizard wizard;
		final int id;
		int destroyed;
		volatile boolean finishAllowed;

		Page(JDialogWizard wizard, int id)
		{
			this.wizard = wizard;
			this.id = id;
		}
		public String getTitle() { return "Page " + id; }
		public int getID() { return id; }
		public void onInit() { }
		public void onSetActive()
		{
			wizard.setWizardButtons(id == 1 ? JDialogWizard.WIZARD_ENABLE_NEXT | JDialogWizard.WIZARD_ENABLE_CANCEL
				: JDialogWizard.WIZARD_ENABLE_BACK | JDialogWizard.WIZARD_ENABLE_FINISH | JDialogWizard.WIZARD_ENABLE_CANCEL);
		}
		public int onNext() { return 2; }
		public int onBack() { return wizard.getPreviousPageID(); }
		public boolean onFinish() { return finishAllowed; }
		public void onDestroy() { destroyed++; }
	}

	static void waitFor(Callable<Boolean> condition) throws Exception
	{
		for (int i = 0; i < 100 && !condition.call(); i++)
			Thread.sleep(50);
		assertTrue(condition.call());
	}

	static void click(final JButton button) throws Exception
	{
		SwingUtilities.invokeAndWait(new Runnable() { public void run() { button.doClick(); } });
	}

	@Test
	void nextBackFinish() throws Exception
	{
		JFrame frame = new JFrame("wizard test");
		frame.setBounds(50, 50, 500, 400);
		final JDialogWizard wizard = new JDialogWizard(frame);
		Page one = new Page(wizard, 1);
		final Page two = new Page(wizard, 2);
		wizard.addInteriorPage("One", "first page", null, one);
		wizard.addInteriorPage("Two", "second page", null, two);
		wizard.showPage(1);
		SwingUtilities.invokeLater(new Runnable() { public void run() { wizard.pack(); wizard.setVisible(true); } });
		waitFor(() -> wizard.isVisible() && "Page 1".equals(wizard.getTitle()) && wizard.nextButton.isEnabled());
		assertFalse(wizard.backButton.isEnabled());

		click(wizard.nextButton);
		waitFor(() -> "Page 2".equals(wizard.getTitle()) && wizard.backButton.isEnabled());
		assertEquals(1, wizard.getPreviousPageID());
		assertEquals("Finish", wizard.nextButton.getText());

		click(wizard.backButton);
		waitFor(() -> "Page 1".equals(wizard.getTitle()) && "Next >".equals(wizard.nextButton.getText()));
		assertEquals(-1, wizard.getPreviousPageID());

		click(wizard.nextButton);
		waitFor(() -> "Page 2".equals(wizard.getTitle()) && wizard.nextButton.isEnabled() && "Finish".equals(wizard.nextButton.getText()));
		// A page refusing to finish keeps the wizard open with its buttons back.
		click(wizard.nextButton);
		Thread.sleep(500);
		waitFor(() -> wizard.isVisible() && wizard.nextButton.isEnabled());
		assertEquals(0, two.destroyed);

		two.finishAllowed = true;
		click(wizard.nextButton);
		waitFor(() -> !wizard.isVisible());
		assertFalse(wizard.isCanceled());
		assertEquals(1, one.destroyed);
		assertEquals(1, two.destroyed);
		frame.dispose();
		wizard.dispose();
	}
}
