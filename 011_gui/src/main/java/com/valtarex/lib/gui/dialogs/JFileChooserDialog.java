package com.valtarex.lib.gui.dialogs;

import java.awt.Frame;
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * File chooser set up with a table of filters (file extension to description,
 * "*" for all files), the filter chosen first, a title, the approve button
 * text and the starting directory. An open chooser only accepts existing
 * files; a save chooser also accepts new names.
 */
public class JFileChooserDialog extends JFileChooser
{
	private boolean open;

	public JFileChooserDialog(Frame parent, Hashtable filters, String defaultExtension,
							  String title, String approveButtonText, boolean open,
							  String directory)
	{
		super(directory);
		this.open = open;
		setDialogTitle(title);
		setApproveButtonText(approveButtonText);
		setDialogType(open ? OPEN_DIALOG : SAVE_DIALOG);
		setAcceptAllFileFilterUsed(false);
		FileFilter defaultFilter = null;
		for (Enumeration keys = filters.keys(); keys.hasMoreElements(); )
		{
			String extension = (String)keys.nextElement();
			FileFilter filter = new ExtensionFileFilter(extension, (String)filters.get(extension));
			addChoosableFileFilter(filter);
			if (extension.equals(defaultExtension))
				defaultFilter = filter;
		}
		if (defaultFilter != null)
			setFileFilter(defaultFilter);
	}

	/**
	 * An open chooser stays up while the selected file does not exist.
	 */
	public void approveSelection()
	{
		File file = getSelectedFile();
		if (open && (file == null || !file.exists()))
			return;
		super.approveSelection();
	}

	/** Accepts directories and the files ending in "." plus the extension; "*" accepts all. */
	static class ExtensionFileFilter extends FileFilter
	{
		private String extension;
		private String description;

		ExtensionFileFilter(String extension, String description)
		{
			this.extension = extension;
			this.description = description;
		}

		public boolean accept(File file)
		{
			return file.isDirectory() || extension.equals("*")
				|| file.getName().toLowerCase().endsWith("." + extension.toLowerCase());
		}

		public String getDescription()
		{
			return description;
		}
	}
}
