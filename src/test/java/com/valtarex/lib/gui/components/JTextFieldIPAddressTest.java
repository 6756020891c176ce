package com.valtarex.lib.gui.components;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.valtarex.lib.exceptions.ExceptionInvalidArgument;

/** The IP address field refuses bad input with a message naming the field (under Xvfb). */
class JTextFieldIPAddressTest
{
	/** Acknowledges every message box that appears and records its text, as a user would. */
	static class MessageReader extends Thread
	{
		final List messages = new ArrayList();
		volatile boolean done;

		MessageReader() { setDaemon(true); start(); }

		public void run()
		{
			while (!done)
			{
				Window[] windows = Window.getWindows();
				for (int i = 0; i < windows.length; i++)
				{
					if (windows[i] instanceof JDialog && windows[i].isShowing())
					{
						JOptionPane pane = find(((JDialog)windows[i]).getContentPane());
						if (pane != null)
						{
							synchronized (messages) { messages.add(String.valueOf(pane.getMessage())); }
							pane.setValue(new Integer(JOptionPane.OK_OPTION));
							final Window box = windows[i]; // closed for sure, as the OK button does
							SwingUtilities.invokeLater(() -> box.setVisible(false));
						}
					}
				}
				try { Thread.sleep(50); } catch (InterruptedException e) { }
			}
		}

		static JOptionPane find(Container c)
		{
			Component[] children = c.getComponents();
			for (int i = 0; i < children.length; i++)
			{
				if (children[i] instanceof JOptionPane) return (JOptionPane)children[i];
				if (children[i] instanceof Container)
				{
					JOptionPane p = find((Container)children[i]);
					if (p != null) return p;
				}
			}
			return null;
		}

		String last() { synchronized (messages) { return messages.isEmpty() ? null : (String)messages.get(messages.size() - 1); } }
	}

	@Test
	void refusesBadAddresses() throws Exception
	{
		MessageReader reader = new MessageReader();
		try
		{
			JTextFieldIPAddress field = new JTextFieldIPAddress(0);
			field.setName("Gateway");

			field.setText("10.1.2.3");
			assertTrue(field.isDataValid());
			assertEquals("10.1.2.3", field.getIpAddress().toString());
			assertNull(reader.last());

			String[][] refused = {
				{ "127.0.0.1", "The Gateway field must not be the loopback address." },
				{ "0.0.0.0", "The Gateway field must not be the address 0.0.0.0." },
				{ "host..name", "The Gateway field must be a valid IP address or host name." },
				{ "10.1 .2.3", "The Gateway field must not contain spaces." },
			};
			for (int i = 0; i < refused.length; i++)
			{
				field.setText(refused[i][0]);
				assertFalse(field.isDataValid(), refused[i][0]);
				assertEquals(refused[i][1], reader.last());
			}
			field.setText("-bad-");
			assertThrows(ExceptionInvalidArgument.class, () -> field.getIpAddress());

			// IP-only style refuses host names; the empty field is refused only when required.
			JTextFieldIPAddress ipOnly = new JTextFieldIPAddress(0x03);
			ipOnly.setName("Address");
			ipOnly.setText("server.example");
			assertFalse(ipOnly.isDataValid());
			assertEquals("The Address field must be a valid IP address.", reader.last());
			ipOnly.setText("  ");
			assertFalse(ipOnly.isDataValid());
			field.setText("");
			assertTrue(field.isDataValid());
		}
		finally
		{
			reader.done = true;
		}
	}
}
