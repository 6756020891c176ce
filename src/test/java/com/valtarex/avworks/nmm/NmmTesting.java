package com.valtarex.avworks.nmm;

import static org.junit.jupiter.api.Assertions.fail;

import com.valtarex.avworks.explorer.InstallNewProducts;
import com.valtarex.avworks.services.AVWorksService;
import com.valtarex.avworks.services.NmmDb;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/** What the NMM tests share: the NMMs loaded as the Explorer loads them, and finding Swing parts. */
public class NmmTesting
{
	static final String[] DATA_FILES = { "nmm.dat", "products.dat", "config.dat" };

	static List<File> copied = new ArrayList<File>();

	/**
	 * Starts the services and installs the products and NMMs from the data files of the working
	 * folder (copied there from the shipped ones when missing), as the Explorer does.
	 */
	public static void loadNmms(JFrame explorer) throws Exception
	{
		for (String name : DATA_FILES)
		{
			File target = new File(name);
			if (!target.exists())
			{
				Files.copy(Paths.get("007_services/src/main/dist", name), target.toPath());
				copied.add(target);
			}
		}
		AVWorksService.start();
		InstallNewProducts.install();
		NmmDb.loadNmms(explorer);
	}

	/** Stops the services and removes the data files loadNmms copied. */
	public static void shutdown()
	{
		AVWorksService.shutdown();
		for (File f : copied)
			f.delete();
		copied.clear();
	}

	/** Waits up to 15 seconds for the condition, checked on the event thread. */
	public static void waitFor(Callable<Boolean> condition) throws Exception
	{
		for (int i = 0; i < 300; i++)
		{
			final boolean[] ok = new boolean[1];
			SwingUtilities.invokeAndWait(() -> {
				try
				{
					ok[0] = condition.call();
				}
				catch (Exception e)
				{
					ok[0] = false;
				}
			});
			if (ok[0])
				return;
			Thread.sleep(50);
		}
		fail("condition not met");
	}

	/** The showing button with the text in the container, or null. */
	public static AbstractButton button(Container c, String text)
	{
		for (Component child : c.getComponents())
		{
			if (child instanceof AbstractButton && text.equals(((AbstractButton)child).getText()) && child.isShowing())
				return (AbstractButton)child;
			if (child instanceof Container)
			{
				AbstractButton b = button((Container)child, text);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	/** The first part of the class in the container, or null. */
	public static <T> T find(Container c, Class<T> type)
	{
		for (Component child : c.getComponents())
		{
			if (type.isInstance(child))
				return type.cast(child);
			if (child instanceof Container)
			{
				T t = find((Container)child, type);
				if (t != null)
					return t;
			}
		}
		return null;
	}
}
