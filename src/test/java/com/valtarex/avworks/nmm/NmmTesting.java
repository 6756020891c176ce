package com.valtarex.avworks.nmm;

import static org.junit.jupiter.api.Assertions.fail;

import com.valtarex.avworks.explorer.InstallNewProducts;
import com.valtarex.avworks.services.AVWorksService;
import com.valtarex.avworks.services.NmmDb;
import com.valtarex.lib.gui.dialogs.JDialogLogin;
import com.valtarex.protocols.snmp.SnmpHelper;
import com.valtarex.protocols.snmp.SnmpPeer;
import com.valtarex.protocols.snmp.SnmpResponse;
import com.valtarex.protocols.snmp.ThreadSnmpService;
import com.valtarex.protocols.snmp.VarBind;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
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

	/**
	 * A stand-in appliance run as the README runs it: its own program in a network namespace made
	 * for it (as root, with iproute2), on a documentation address of a /30 network that a veth pair
	 * joins to this side. Names and networks carry this JVM's process id, so parallel runs do not
	 * meet. Its values are read and set over SNMP, as a manager does.
	 */
	public static class StandIn
	{
		static int count = 0;

		/** The appliance's address; this side has the one before it, the network's broadcast the one after. */
		public final String address;
		final String namespace;

		Process process;

		/** Makes the namespace and the veth pair; start() runs the stand-in there. */
		public StandIn() throws Exception
		{
			int pid = Integer.parseInt(java.lang.management.ManagementFactory.getRuntimeMXBean().getName().split("@")[0]);
			int n = count++;
			int net = (pid % 32) * 8 + 4 * (n % 2);
			String link = "avw" + pid + (char)('a' + n);
			namespace = "avworks-" + pid + "-" + n;
			address = "198.51.100." + (net + 2);
			ip("netns", "add", namespace);
			ip("link", "add", link, "type", "veth", "peer", "name", link + "x", "netns", namespace);
			ip("addr", "add", "198.51.100." + (net + 1) + "/30", "brd", "+", "dev", link);
			ip("link", "set", link, "up");
			ip("netns", "exec", namespace, "ip", "addr", "add", address + "/30", "brd", "+", "dev", link + "x");
			ip("netns", "exec", namespace, "ip", "link", "set", link + "x", "up");
		}

		/** Starts the stand-in with the values file and waits until it listens. */
		public void start(File values) throws Exception
		{
			String classpath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
			process = new ProcessBuilder("ip", "netns", "exec", namespace, System.getProperty("java.home") + "/bin/java",
				"-Dappliance.address=" + address, "-cp", classpath, "com.valtarex.stubs.appliance.Appliance", values.getPath())
				.redirectErrorStream(true).start();
			java.io.BufferedReader out = new java.io.BufferedReader(new java.io.InputStreamReader(process.getInputStream(), "UTF-8"));
			StringBuilder said = new StringBuilder();
			for (String line = out.readLine(); line != null && !line.contains("listening on " + address); line = out.readLine())
				said.append(line).append('\n');
			if (!process.isAlive())
				fail("the stand-in did not start: " + said);
			Thread drain = new Thread(() -> { try { while (out.readLine() != null); } catch (Exception e) { } });
			drain.setDaemon(true);
			drain.start();
		}

		/** Runs ip with the arguments; fails with its output when it fails. */
		static void ip(String... args) throws Exception
		{
			List<String> command = new ArrayList<String>();
			command.add("ip");
			Collections.addAll(command, args);
			Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
			String output = new String(readAll(p.getInputStream()), "UTF-8");
			if (p.waitFor() != 0)
				fail(command + ": " + output);
		}

		static byte[] readAll(java.io.InputStream in) throws Exception
		{
			java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n = in.read(buffer); n >= 0; n = in.read(buffer))
				bytes.write(buffer, 0, n);
			return bytes.toByteArray();
		}

		/** The value of the MIB object (a name as the program writes it) as text; null when the appliance has none. */
		public String getValue(String name) throws Exception
		{
			ThreadSnmpService.startup(); // as SnmpMibAccess does
			SnmpResponse response = SnmpHelper.get(new VarBind(name), new SnmpPeer(InetAddress.getByName(address)));
			return response.hasError() ? null : response.getVarBindList().varbindAt(0).getStringValue();
		}

		/** Sets the MIB object to the number or text. */
		public void setValue(String name, String value) throws Exception
		{
			ThreadSnmpService.startup();
			VarBind vb = new VarBind(name);
			if (value.matches("[0-9]+"))
				vb.setIntegerValue(Integer.parseInt(value));
			else
				vb.setStringValue(value);
			if (SnmpHelper.set(vb, new SnmpPeer(InetAddress.getByName(address))).hasError())
				fail("the appliance refused " + name + " = " + value);
		}

		/** Ends the program and removes its namespace, and with it the veth pair. */
		public void stop() throws Exception
		{
			if (process != null)
			{
				process.destroy();
				process.waitFor();
			}
			ip("netns", "del", namespace);
		}
	}

	/**
	 * Answers the program's login prompt, when it shows, as a user does: types the user name and
	 * password and presses OK. True if a prompt was answered.
	 */
	public static boolean answerLogin(String user, String password) throws Exception
	{
		final boolean[] answered = new boolean[1];
		Runnable answer = () -> {
			for (java.awt.Window w : java.awt.Window.getWindows())
				if (w instanceof JDialogLogin && w.isShowing() && modalDialogsWait())
				{
					find((JDialogLogin)w, javax.swing.JPasswordField.class).setText(password);
					for (javax.swing.JTextField f : fields((JDialogLogin)w))
						if (!(f instanceof javax.swing.JPasswordField))
							f.setText(user);
					button((JDialogLogin)w, "OK").doClick();
					answered[0] = true;
				}
		};
		if (SwingUtilities.isEventDispatchThread())
			answer.run();
		else
			SwingUtilities.invokeAndWait(answer);
		return answered[0];
	}

	static List<javax.swing.JTextField> fields(Container c)
	{
		List<javax.swing.JTextField> fields = new ArrayList<javax.swing.JTextField>();
		for (Component child : c.getComponents())
			if (child instanceof javax.swing.JTextField)
				fields.add((javax.swing.JTextField)child);
			else if (child instanceof Container)
				fields.addAll(fields((Container)child));
		return fields;
	}

	/**
	 * True when each modal dialog that shows waits for its answer. A dialog shows before the thread
	 * that opened it enters its modal loop (java.awt.Dialog.show), and one closed in between leaves
	 * that thread waiting for good, so a test answers a box only once this holds.
	 */
	public static boolean modalDialogsWait()
	{
		int showing = 0;
		for (java.awt.Window w : java.awt.Window.getWindows())
			if (w instanceof java.awt.Dialog && ((java.awt.Dialog)w).isModal() && w.isShowing())
				showing++;
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (int i = 1; i < stack.length; i++)
				if (stack[i].getClassName().equals("java.awt.Dialog") && stack[i].getMethodName().equals("show")
						&& stack[i - 1].getClassName().equals("java.awt.WaitDispatchSupport"))
					showing--;
		return showing <= 0;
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
