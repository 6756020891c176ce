package com.valtarex.vm;

import java.io.File;
import java.text.MessageFormat;

import javax.swing.filechooser.FileFilter;

/**
 * Chooser filter for one image extension (".img" or ".iso"): shows folders, so the user can
 * navigate, and files whose lowercased name ends in the extension. Hidden entries are left out.
 */
public class FileFilterImage extends FileFilter
{
	private final String extension;

	public FileFilterImage(String extension)
	{
		super();
		this.extension = extension.toLowerCase();
	}

	public boolean accept(File f)
	{
		if(f.isHidden())
			return false;
		if(f.isDirectory())
			return true;
		return f.getName().toLowerCase().endsWith(extension);
	}

	public String getDescription()
	{
		return MessageFormat.format(abstractJFrameVM.resources.getString("FileFilterImage_DESCRIPTION"), new Object[] { extension });
	}
}
