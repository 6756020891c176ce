package com.valtarex.vm;

import static org.junit.jupiter.api.Assertions.*;

import com.valtarex.stubs.appliance.VmSessionServer;

import java.net.InetAddress;

import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The virtual media jobs, run from VirtualMedia.main against the stand-in appliance session on
 * 127.0.0.1:2068, through the window's own controls. One session serves the jobs in order.
 * Needs a display and libavmLinux.so on java.library.path (stubs/native/build.sh).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class VirtualMediaTest
{
	@TempDir
	static File dir;
	static File iso;
	static File img;
	static VmSessionServer appliance;
	static JFrameVirtualMedia frame;

	@BeforeAll
	static void launch() throws Exception
	{
		iso = image("test.iso", 32 * 2048);
		img = image("test.img", 128 * 512);
		appliance = new VmSessionServer(ProtocolAVMP.TCP_PORT, new int[] { 2, 1 });
		appliance.setCheckFile(0, iso);
		appliance.setCheckFile(1, img);
		appliance.start(InetAddress.getByName("127.0.0.1"));
		VirtualMedia.main(new String[] { "viewerType=virtualMedia", "tdid=vmtest1", "title=Lab",
				"path=a:127.0.0.1,p:1,d:vmtest1,s:\"Lab\",e:true,l:30" });
		for(Frame f : Frame.getFrames())
			if(f instanceof JFrameVirtualMedia && f.isVisible())
				frame = (JFrameVirtualMedia)f;
		assertNotNull(frame, "virtual media window shown");
	}

	@AfterAll
	static void stop()
	{
		appliance.stop();
	}

	@Test
	@Order(1)
	void mapIsoImageAndTheApplianceReadsTheFile() throws Exception
	{
		int row = addImage(iso);
		setMapped(row, true, null);
		assertTrue(appliance.waitForCheck(0, 10000));
		assertEquals(32, appliance.getBlocksChecked(0));
		assertEquals(0, appliance.getBlocksDiffering(0));
		assertEquals(2048, appliance.getBlockSize(0));
		assertTrue(appliance.isReadOnly(0));
	}

	@Test
	@Order(2)
	void detailsShowTheMappedDriveAndBytesRead() throws Exception
	{
		click(frame.detailsButton, null);
		assertTrue(frame.detailsTable.isShowing());
		Thread.sleep(500);
		JFrameVirtualMedia$TableModelDetails details = (JFrameVirtualMedia$TableModelDetails)frame.detailsTable.getModel();
		assertEquals(2, details.getRowCount());
		assertTrue(((JLabel)details.getValueAt(0, 1)).getText().startsWith(iso.getAbsolutePath()));
		assertEquals(String.valueOf(iso.length()), ((JLabel)details.getValueAt(0, 2)).getText());
		assertEquals(frame.resources.getString("JFrameVirtualMedia_NOT_MAPPED"), ((JLabel)details.getValueAt(1, 1)).getText());
	}

	@Test
	@Order(3)
	void imgIsMappedReadOnlyAndWritesAreRefused() throws Exception
	{
		int row = addImage(img);
		setMapped(row, true, null);
		assertTrue(appliance.waitForCheck(1, 10000));
		assertEquals(128, appliance.getBlocksChecked(1));
		assertEquals(0, appliance.getBlocksDiffering(1));
		assertTrue(appliance.isReadOnly(1));
		byte[] before = Files.readAllBytes(img.toPath());
		assertEquals(ProtocolAVMP.WRITE_PROTECTED, appliance.writeBlocks(1, 0, new byte[512]));
		assertArrayEquals(before, Files.readAllBytes(img.toPath()));
	}

	@Test
	@Order(4)
	void unmapAfterConfirming() throws Exception
	{
		int row = frame.localDrives.getIndexOfLocalDrive(frame.localDrives.getRemoteDriveToLocalDriveMapping(1));
		setMapped(row, false, JOptionPane.YES_OPTION);
		waitFor(() -> !appliance.isMapped(1));
		assertFalse(frame.localDrives.getLocalDriveByIndex(row).isMapped());
		assertEquals(1, frame.localDrives.getNumberOfMappedDrives());
	}

	@Test
	@Order(5)
	void fileOfTheWrongKindIsRefused() throws Exception
	{
		File txt = image("notes.txt", 100);
		int drives = frame.localDrives.getNumberLocalDrives();
		String[] message = new String[1];
		answerDialogs(txt, JOptionPane.OK_OPTION, message);
		click(frame.addImageButton, null);
		assertEquals(frame.resources.getString("JFrameVirtualMedia_UNKNOWN_FILE_TYPE"), message[0]);
		assertEquals(drives, frame.localDrives.getNumberLocalDrives());
	}

	@Test
	@Order(6)
	void usbResetIsSentAfterConfirming() throws Exception
	{
		click(frame.usbResetButton, JOptionPane.YES_OPTION);
		waitFor(() -> appliance.getUsbResets() == 1);
	}

	@Test
	@Order(7)
	void reserveOnceTheApplianceAllowsIt() throws Exception
	{
		assertFalse(frame.reserveCheckBox.isEnabled());
		appliance.sendOption(ProtocolAVMP.OPTION_RESERVE, true);
		waitFor(() -> frame.reserveCheckBox.getModel().isEnabled()); // the button model, which doClick reads, is enabled last
		click(frame.reserveCheckBox, null);
		waitFor(() -> appliance.isReserved());
	}

	@Test
	@Order(8)
	void secondLaunchForTheDeviceGoesToTheRunningSession() throws Exception
	{
		// as from another program: the launch listener of this one answers and takes the launch
		assertTrue(VirtualMedia.passToRunningProgram(new String[] { "tdid=vmtest1", "path=a:127.0.0.1,p:1" }));
		Thread.sleep(500);
		assertEquals(1, ApplianceSession.getSessions().size());
		int windows = 0;
		for(Frame f : Frame.getFrames())
			windows += f instanceof JFrameVirtualMedia && f.isVisible() ? 1 : 0;
		assertEquals(1, windows);
	}

	@Test
	@Order(9)
	void exitUnmapsAndEndsTheSession() throws Exception
	{
		ApplianceSession session = frame.session;
		click(frame.exitButton, JOptionPane.YES_OPTION);
		waitFor(() -> !appliance.isMapped(0) && !frame.isDisplayable());
		assertFalse(session.isSessionRunning());
		assertEquals(0, ApplianceSession.getSessions().size());
	}

	/** The drive library reads and writes image files, and locks a drive mapped for writing. */
	@Test
	@Order(10)
	void nativeLibraryReadsWritesAndLocks() throws Exception
	{
		InterfaceNativeLibrary lib = LocalDrives.getNativeLibrary();
		String path = image("disk.img", 4096).getAbsolutePath();
		int[] capacity = new int[2];
		assertEquals(1, lib.getFloppyCapacity(path, capacity));
		assertArrayEquals(new int[] { 8, 512 }, capacity);
		int handle = lib.openDrive(path, true, true);
		assertTrue(handle >= 0 && lib.isDeviceWritable(handle));
		assertEquals(-1, lib.openDrive(path, false, true), "locked while mapped for writing");
		byte[] data = new byte[512];
		new Random(7).nextBytes(data);
		lib.seekDrive(handle, 1024);
		assertEquals(512, lib.writeDrive(handle, data));
		byte[] back = new byte[512];
		lib.seekDrive(handle, 1024);
		assertEquals(512, lib.readDrive(handle, back));
		assertArrayEquals(data, back);
		lib.closeDrive(handle);
		int readOnly = lib.openDrive(path, false, true);
		assertFalse(lib.isDeviceWritable(readOnly));
		lib.closeDrive(readOnly);
	}

	// *************************************************************************

	static File image(String name, int size) throws Exception
	{
		byte[] data = new byte[size];
		new Random(size).nextBytes(data);
		File f = new File(dir, name);
		Files.write(f.toPath(), data);
		return f;
	}

	/** Adds the image through the Add Image button and its file chooser; returns its row. */
	static int addImage(File file) throws Exception
	{
		answerDialogs(file, null, null);
		click(frame.addImageButton, null);
		for(int row = 0; row < frame.clientTable.getRowCount(); ++row)
			if(((JFrameVirtualMedia$TableModelClient)frame.clientTable.getModel()).getLocalDrive(row).getName().equals(file.getAbsolutePath()))
				return row;
		fail(file + " not added");
		return -1;
	}

	/** Ticks or clears the Map box of a row, as a click on it does, answering the confirmation. */
	static void setMapped(int row, boolean map, Integer answer) throws Exception
	{
		answerDialogs(null, answer, null);
		SwingUtilities.invokeAndWait(() -> frame.clientTable.setValueAt(Boolean.valueOf(map), row, 0));
	}

	static void click(javax.swing.AbstractButton button, Integer answer) throws Exception
	{
		answerDialogs(null, answer, null);
		SwingUtilities.invokeAndWait(button::doClick);
	}

	/**
	 * On a thread of its own, waits for the next dialog: a file chooser gets the file and is
	 * approved, a message or confirmation gets the answer (its text goes to message[0]).
	 */
	static void answerDialogs(File file, Integer answer, String[] message)
	{
		if(file == null && answer == null)
			return;
		Thread t = new Thread(() -> {
			long end = System.currentTimeMillis() + 5000;
			while(System.currentTimeMillis() < end)
			{
				for(Window w : Window.getWindows())
				{
					if(!(w instanceof JDialog) || !w.isShowing())
						continue;
					JFileChooser chooser = find(w, JFileChooser.class);
					JOptionPane pane = find(w, JOptionPane.class);
					if(chooser != null && file != null)
					{
						SwingUtilities.invokeLater(() -> { chooser.setSelectedFile(file); chooser.approveSelection(); });
						if(answer == null)
							return;
						sleep(300);
					}
					else if(pane != null && answer != null)
					{
						if(message != null)
							message[0] = String.valueOf(pane.getMessage());
						SwingUtilities.invokeLater(() -> pane.setValue(answer));
						return;
					}
				}
				sleep(50);
			}
		});
		t.setDaemon(true);
		t.start();
	}

	static <T> T find(java.awt.Container c, Class<T> type)
	{
		for(java.awt.Component child : c.getComponents())
		{
			if(type.isInstance(child))
				return type.cast(child);
			if(child instanceof java.awt.Container)
			{
				T found = find((java.awt.Container)child, type);
				if(found != null)
					return found;
			}
		}
		return null;
	}

	static void waitFor(java.util.function.BooleanSupplier condition) throws Exception
	{
		long end = System.currentTimeMillis() + 10000;
		while(!condition.getAsBoolean())
		{
			assertTrue(System.currentTimeMillis() < end, "timed out");
			Thread.sleep(50);
		}
	}

	static void sleep(long ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch(InterruptedException e)
		{
		}
	}
}
