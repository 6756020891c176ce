/*
 * Filters the Add Image file chooser: hidden files are dropped, directories stay so the user can
 * browse, and files are kept only when their lower-cased name ends with the ISO or IMG suffix from
 * resources.
 */
package com.valtarex.vm;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class JFrameVirtualMedia$FileFilterISO extends FileFilter
{
	private final JFrameVirtualMedia media;

	public JFrameVirtualMedia$FileFilterISO(JFrameVirtualMedia media)
	{
		super();
        this.media = media;
    }

	public boolean accept(File f)
	{
    	if(f.isHidden())
    		return false;
    	if(f.isDirectory())
    		return true;
    	// Lower-casing lets DISK.ISO match as well as disk.iso.
    	String strLowercaseFileName = f.getName().toLowerCase();
    	return strLowercaseFileName.endsWith(JFrameVirtualMedia.resources.getString("JFrameVirtualMedia_DOT_ISO")) || strLowercaseFileName.endsWith(JFrameVirtualMedia.resources.getString("JFrameVirtualMedia_DOT_IMG"));
    }

	public String getDescription()
  	{
		return JFrameVirtualMedia.resources.getString("JFrameVirtualMedia_DISK_IMAGE_FILE_ISO_IMG");
	}
}
