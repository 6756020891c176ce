package com.valtarex.video;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.gui.dialogs.JFileChooserDialog;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.util.ResourceManager;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

/**
 * Screen captures of the video panel (to the clipboard or to an image file) and the fixed
 * scaling of a session.
 */
class GuiUtils
{
	static final ResourceManager resources = ResourceManager.getManager("com.valtarex.video.Res");

	private static String s_szLastDirectory = null;

	/**
	 * The panel's picture at its full bitmap size, whatever the decimation.
	 */
	private BufferedImage capture(JPanelAppliance panel)
	{
		BufferedImage source = panel.getBufferedImage();
		if (source == null)
		{
			return null;
		}
		BufferedImage image = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_INT_RGB);
		image.getGraphics().drawImage(source, 0, 0, null);
		return image;
	}

	/**
	 * Puts the panel's picture on the system clipboard as an image.
	 */
	public void captureToClipboard(JPanelAppliance panel)
	{
		final BufferedImage image = capture(panel);
		if (image == null)
		{
			return;
		}
		try
		{
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new Transferable()
			{
				public DataFlavor[] getTransferDataFlavors()
				{
					return new DataFlavor[] { DataFlavor.imageFlavor };
				}

				public boolean isDataFlavorSupported(DataFlavor flavor)
				{
					return DataFlavor.imageFlavor.equals(flavor);
				}

				public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
				{
					if (!isDataFlavorSupported(flavor))
					{
						throw new UnsupportedFlavorException(flavor);
					}
					return (Image) image;
				}
			}, null);
		}
		catch (IllegalStateException e)
		{
			Trace.logError("VideoViewerTrace", "captureToClipboard " + e.getMessage(), e);
		}
	}

	/**
	 * Asks for a file name and writes the panel's picture to it, as a JPEG, PNG or BMP file by the
	 * chosen type (a name without extension gets the type's extension). The folder is offered
	 * again next time.
	 */
	public void captureToFile(JPanelAppliance panel)
	{
		BufferedImage image = capture(panel);
		if (image == null)
		{
			return;
		}
		Hashtable filters = new Hashtable();
		filters.put("jpg", resources.getString("GuiUtils_JPEG_Files"));
		filters.put("png", resources.getString("GuiUtils_PNG_Files"));
		filters.put("bmp", resources.getString("GuiUtils_BMP_Files"));
		Frame parent = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, panel);
		JFileChooserDialog chooser = new JFileChooserDialog(parent, filters, "jpg", resources.getString("GuiUtils_Capture_To_File"),
				resources.getString("GuiUtils_Save"), false, s_szLastDirectory);
		if (chooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION || chooser.getSelectedFile() == null)
		{
			return;
		}
		File file = chooser.getSelectedFile();
		String szName = file.getName().toLowerCase();
		int nDot = szName.lastIndexOf('.');
		String szExtension = nDot < 0 ? "" : szName.substring(nDot + 1);
		if (!filters.containsKey(szExtension))
		{
			szExtension = chooser.getFileFilter().getDescription().equals(filters.get("png")) ? "png"
					: chooser.getFileFilter().getDescription().equals(filters.get("bmp")) ? "bmp" : "jpg";
			file = new File(file.getPath() + "." + szExtension);
		}
		s_szLastDirectory = file.getParent();
		try
		{
			if (!ImageIO.write(image, szExtension.equals("jpg") ? "jpeg" : szExtension, file))
			{
				throw new IOException("no writer for " + szExtension);
			}
			Trace.logInfo("VideoViewerTrace", "captureToFile wrote " + file);
		}
		catch (IOException e)
		{
			Trace.logError("VideoViewerTrace", "captureToFile " + e.getMessage(), e);
			Message.show((Component) parent, resources.getString("GuiUtils_Capture_Failed") + " " + file);
		}
	}

	/**
	 * Sets the session to a fixed pane size (no decimation) or to auto scale, stores it and asks
	 * the appliance for video at that size.
	 */
	public void setScaling(ApplianceSession session, boolean bAutoScale, int nWidth, int nHeight)
	{
		try
		{
			ApplianceSessionInfo info = session.getPersistentData();
			info.setAutoScale(bAutoScale);
			info.setFullScale(false);
			info.setPanedWidth((short) nWidth);
			info.setPanedHeight((short) nHeight);
			if (!bAutoScale)
			{
				info.setDecimationFactor(1);
			}
			session.setPersistentData(info);
			// the new size goes out before the window's refresh, which the appliance would
			// otherwise answer at the old size, and that frame would size the window back
			session.cmdStartVideo();
			session.getApplianceWindow().resizeVideoWindow(nWidth, nHeight);
		}
		catch (Exception e)
		{
			Trace.logError("VideoViewerTrace", "setScaling " + e.getMessage(), e);
		}
	}
}
