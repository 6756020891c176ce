/*
 * File-chooser filter that accepts every file and directory, described by the localized All Files
 * string from JFrameTelnet's resource bundle.
 */
package com.valtarex.telnet;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class JFrameTelnet$AllFilesFilter
  extends FileFilter
{
   private final JFrameTelnet frame;

   public JFrameTelnet$AllFilesFilter(JFrameTelnet frame)
   {
      this.frame = frame;
   }

   public boolean accept(File f)
   {
      if( f.isDirectory() ) return true;

      return true;
   }

   public String getDescription()
   {
      return JFrameTelnet.resources.getString("JFrameTelnet_All_Files");
   }
}
