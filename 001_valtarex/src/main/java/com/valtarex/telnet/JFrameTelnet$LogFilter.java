/*
 * File-chooser filter that shows directories and files whose extension after the last dot is log,
 * compared case-insensitively.
 */
package com.valtarex.telnet;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class JFrameTelnet$LogFilter
  extends FileFilter
{
   private final JFrameTelnet frame;

   public JFrameTelnet$LogFilter(JFrameTelnet frame)
   {
      this.frame = frame;
   }

   public boolean accept(File file)
   {
      if( file.isDirectory() ) return true;

      String extension = null;
      String fileName = file.getName();
      int idx = fileName.lastIndexOf('.');

      // A name with no dot, or one only at index 0, is rejected, so .log itself is hidden. A
      // trailing dot leaves the extension null, so notes. is rejected, while App.LOG passes.
      if( idx > 0 )
      {
        if( ( ( idx > 0 ) && ( idx < fileName.length() - 1 ) ) )
        {
          extension = fileName.substring( idx + 1 ).toLowerCase();
        }
      }
      else
        return false;

      if( extension != null && extension.compareTo( "log" ) == 0 ) return true;
      return false;
   }

   public String getDescription()
   {
      // return a '.' followed by whatever suffix may be used
      return ".log";
   }
}
