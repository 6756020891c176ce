package com.valtarex.lib.gui.propsheet;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.Callable;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** A property sheet's OK, Apply and Cancel over two pages, under Xvfb. */
class JDialogPropertySheetTest
{
	static class Page extends JPanel implements InterfacePropertySheetPanel
	{
		final String title;
		volatile boolean valid = true;
		volatile int ok, apply, destroy;

		Page(String title) { this.title = title; }
		public boolean onInit() { return true; }
		public void onSetActive() { }
		public boolean onOk() { ok++; return true; }
		public void onDestroy() { destroy++; }
		public boolean onApply() { apply++; return true; }
		public void onHelp() { }
		public boolean isPageValid() { return valid; }
		public String getTitle() { return title; }
		public String getTooltip() { return title; }
		public ImageIcon getIcon() { return null; }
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

	static JDialogPropertySheet show(JFrame frame, Page one, Page two) throws Exception
	{
		final JDialogPropertySheet sheet = new JDialogPropertySheet(frame, "Options");
		sheet.addPage(one);
		sheet.addPage(two);
		assertTrue(sheet.onInit());
		// The owner blocks its own input while the sheet is up, as the telnet frame does.
		frame.getGlassPane().setVisible(true);
		SwingUtilities.invokeAndWait(new Runnable() { public void run() { sheet.pack(); sheet.setVisible(true); } });
		return sheet;
	}

	@Test
	void applyOkAndCancel() throws Exception
	{
		JFrame frame = new JFrame("owner");
		frame.setBounds(0, 0, 300, 200);
		frame.setVisible(true);
		final Page one = new Page("One");
		final Page two = new Page("Two");
		final JDialogPropertySheet sheet = show(frame, one, two);

		sheet.setApplyButtonEnabled(true);
		waitFor(() -> sheet.jButtonApply.isEnabled());
		click(sheet.jButtonApply);
		waitFor(() -> one.apply == 1 && two.apply == 1 && !sheet.jButtonApply.isEnabled());
		assertTrue(sheet.isVisible());

		// An invalid page stops OK and is brought to the front.
		two.valid = false;
		click(sheet.jButtonOK);
		waitFor(() -> sheet.jTabbedPane.getSelectedIndex() == 1 && sheet.jButtonOK.isEnabled());
		assertEquals(0, one.ok);
		assertTrue(sheet.isVisible());

		two.valid = true;
		click(sheet.jButtonOK);
		waitFor(() -> !sheet.isVisible());
		assertEquals(1, one.ok);
		assertEquals(1, two.ok);
		waitFor(() -> one.destroy == 1 && two.destroy == 1);
		assertFalse(frame.getGlassPane().isVisible());

		final Page three = new Page("Three");
		final Page four = new Page("Four");
		final JDialogPropertySheet cancelled = show(frame, three, four);
		click(cancelled.jButtonCancel);
		waitFor(() -> !cancelled.isVisible() && three.destroy == 1 && four.destroy == 1);
		assertEquals(0, three.ok + three.apply + four.ok + four.apply);
		assertFalse(frame.getGlassPane().isVisible());
		frame.dispose();
	}
}
